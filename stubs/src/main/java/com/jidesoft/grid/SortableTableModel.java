/*
 * Stand-in for JIDE Grids' SortableTableModel (commercial JIDE, not served by any registry): shows
 * the rows of another model sorted by its sorting columns.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableModel;

public class SortableTableModel extends TableModelWrapper implements ISortableTableModel {

    private static final long serialVersionUID = 1L;

    private final List<SortItem> _sortItems = new ArrayList<SortItem>();

    public SortableTableModel(TableModel model) {
        super(model);
    }

    @Override
    public boolean isColumnSortable(int column) {
        // Every column is sortable in this stub, unlike JIDE's SortableTableModel, where
        // setColumnSortable can mark single columns as not sortable.
        return true;
    }

    @Override
    public List<SortItem> getSortingColumns() {
        return new ArrayList<SortItem>(_sortItems);
    }

    @Override
    public void sortColumn(int column, boolean reset, boolean ascending) {
        if (reset) {
            _sortItems.clear();
        }
        removeItem(column);
        _sortItems.add(new SortItem(column, ascending));
        reindex();
        fireTableDataChanged();
    }

    /** A header click: unsorted, then ascending, then descending, then unsorted again. */
    void toggleSortColumn(int column, boolean reset) {
        SortItem item = removeItem(column);
        if (reset) {
            _sortItems.clear();
        }
        if (item == null || item.isAscending()) {
            _sortItems.add(new SortItem(column, item == null));
        }
        reindex();
        fireTableDataChanged();
    }

    private SortItem removeItem(int column) {
        for (SortItem item : _sortItems) {
            if (item.getColumn() == column) {
                _sortItems.remove(item);
                return item;
            }
        }
        return null;
    }

    @Override
    protected void columnsChanged() {
        _sortItems.clear();
    }

    @Override
    protected void reindex() {
        if (_sortItems.isEmpty()) {
            _indexes = null;
            return;
        }
        Integer[] rows = new Integer[_model.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        Arrays.sort(rows, new Comparator<Integer>() {
            @Override
            public int compare(Integer r1, Integer r2) {
                for (SortItem item : _sortItems) {
                    if (item.getColumn() >= _model.getColumnCount()) {
                        continue;
                    }
                    int result = compareValues(_model.getValueAt(r1, item.getColumn()), _model.getValueAt(r2, item.getColumn()));
                    if (result != 0) {
                        return item.isAscending() ? result : -result;
                    }
                }
                return 0;
            }
        });
        _indexes = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            _indexes[i] = rows[i];
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
            return ((Comparable) o1).compareTo(o2);
        }
        return o1.toString().compareToIgnoreCase(o2.toString());
    }
}
