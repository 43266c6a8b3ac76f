/*
 * Stand-in for JIDE Grids' BooleanCheckBoxCellRenderer (commercial JIDE, not served by any
 * registry): shows a Boolean cell as a centred check box.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class BooleanCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    /** The editor context of cells shown with this renderer. */
    public static final EditorContext CONTEXT = new EditorContext("BooleanCheckBox");

    public BooleanCheckBoxCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(false);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setSelected(Boolean.TRUE.equals(value));
        return this;
    }
}
