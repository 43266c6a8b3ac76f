/*
 * Stand-in helper for JIDE Grids' table model wrappers (commercial JIDE, not served by any
 * registry): shows the rows of another model through a row index map, so that sorting, filtering
 * and paging can be stacked and each row traced back by TableModelWrapperUtils.
 */
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import com.jidesoft.converter.ConverterContext;

public abstract class TableModelWrapper extends AbstractTableModel implements MultiTableModel, TableModelListener {

    private static final long serialVersionUID = 1L;

    protected final TableModel _model;
    /** Rows of the wrapped model in display order; null shows every row in its own order. */
    protected int[] _indexes;

    protected TableModelWrapper(TableModel model) {
        _model = model;
        model.addTableModelListener(this);
    }

    public TableModel getActualModel() {
        return _model;
    }

    /** The row of the wrapped model shown at the given row, or -1. */
    public int getActualRowAt(int row) {
        if (_indexes == null) {
            return row;
        }
        return row >= 0 && row < _indexes.length ? _indexes[row] : -1;
    }

    /** Rebuilds the row map from the wrapped model. */
    protected void reindex() {
    }

    /** Called before reindexing when the wrapped model's columns changed. */
    protected void columnsChanged() {
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            columnsChanged();
            reindex();
            fireTableStructureChanged();
        } else if (e.getType() == TableModelEvent.UPDATE && e.getLastRow() != Integer.MAX_VALUE) {
            // Cell edits keep the row map; the whole view is repainted.
            int count = getRowCount();
            if (count > 0) {
                fireTableChanged(new TableModelEvent(this, 0, count - 1, e.getColumn()));
            }
        } else {
            reindex();
            fireTableDataChanged();
        }
    }

    @Override
    public int getRowCount() {
        return _indexes == null ? _model.getRowCount() : _indexes.length;
    }

    @Override
    public int getColumnCount() {
        return _model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return _model.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return _model.getValueAt(getActualRowAt(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        _model.setValueAt(value, getActualRowAt(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return _model.isCellEditable(getActualRowAt(row), column);
    }

    @Override
    public int getTableIndex(int columnIndex) {
        return _model instanceof MultiTableModel ? ((MultiTableModel) _model).getTableIndex(columnIndex) : 0;
    }

    @Override
    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
        return _model instanceof MultiTableModel
                ? ((MultiTableModel) _model).getConverterContextAt(getActualRowAt(rowIndex), columnIndex) : null;
    }
}
