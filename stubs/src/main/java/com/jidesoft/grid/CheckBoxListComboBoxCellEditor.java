/*
 * Stand-in for JIDE Grids' CheckBoxListComboBoxCellEditor (commercial JIDE, not served by any
 * registry): edits a cell with a CheckBoxListExComboBox; the value is the array of chosen items.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import com.jidesoft.combobox.CheckBoxListExComboBox;

public class CheckBoxListComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    private final CheckBoxListExComboBox _comboBox = new CheckBoxListExComboBox();

    /** Checks the items of the value, an array or a "; "-joined text. */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        _comboBox.setSelectedObjects(value instanceof Object[] ? (Object[]) value
                : value == null || value.toString().isEmpty() ? null : value.toString().split("; "));
        return _comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        return _comboBox.getSelectedObjects();
    }
}
