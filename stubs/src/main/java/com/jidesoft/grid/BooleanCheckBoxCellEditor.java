/*
 * Stand-in for JIDE Grids' BooleanCheckBoxCellEditor (commercial JIDE, not served by any
 * registry): edits a Boolean cell with a centred check box.
 */
package com.jidesoft.grid;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanCheckBoxCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    public BooleanCheckBoxCellEditor() {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
