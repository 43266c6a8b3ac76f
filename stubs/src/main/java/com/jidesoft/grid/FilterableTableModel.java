/*
 * Stand-in for JIDE Grids' FilterableTableModel (commercial JIDE, not served by any registry):
 * shows only the rows of another model that its column filters (and a quick filter field's text)
 * accept, and tells its listeners when the filters change.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.swing.table.TableModel;

public class FilterableTableModel extends TableModelWrapper {

    private static final long serialVersionUID = 1L;

    private final Map<Integer, Predicate<Object>> _filters = new LinkedHashMap<Integer, Predicate<Object>>();
    private final Map<Integer, String> _filterNames = new LinkedHashMap<Integer, String>();
    /** Row test of a quick filter field, on rows of the wrapped model; null accepts all. */
    IntPredicate _rowFilter;

    public FilterableTableModel(TableModel model) {
        super(model);
        reindex();
    }

    /** Whether the column's filter menu offers the filters of the FilterFactoryManager. */
    public boolean isAllowCustomFilter(int column) {
        return true;
    }

    public boolean isColumnAutoFilterable(int column) {
        return true;
    }

    /** The distinct values of the column, for its filter menu. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object[] getPossibleValues(int columnIndex, Comparator comparator) {
        Set<Object> values = new LinkedHashSet<Object>();
        for (int row = 0; row < _model.getRowCount(); row++) {
            Object value = _model.getValueAt(row, columnIndex);
            if (value != null) {
                values.add(value);
            }
        }
        Object[] array = values.toArray();
        try {
            Arrays.sort(array, comparator);
        } catch (RuntimeException e) {
            // values that do not compare keep their order
        }
        return array;
    }

    public boolean hasFilter(int column) {
        return _filters.containsKey(column);
    }

    /** Drops every column filter; refresh() then shows the rows again. */
    public void clearFilters() {
        _filters.clear();
        _filterNames.clear();
        fireFilterChanged(-1);
    }

    /** Applies the filters again. */
    public void refresh() {
        reindex();
        fireTableDataChanged();
    }

    public void addFilterableTableModelListener(FilterableTableModelListener listener) {
        listenerList.add(FilterableTableModelListener.class, listener);
    }

    /** Sets the filter of a column, or removes it when filter is null. */
    void setColumnFilter(int column, String name, Predicate<Object> filter) {
        if (filter == null) {
            _filters.remove(column);
            _filterNames.remove(column);
        } else {
            _filters.put(column, filter);
            _filterNames.put(column, name);
        }
        refresh();
        fireFilterChanged(column);
    }

    String getFilterName(int column) {
        return _filterNames.get(column);
    }

    private void fireFilterChanged(int column) {
        FilterableTableModelEvent event = new FilterableTableModelEvent(this, column);
        for (FilterableTableModelListener listener : listenerList.getListeners(FilterableTableModelListener.class)) {
            listener.filterableTableModelChanged(event);
        }
    }

    @Override
    protected void reindex() {
        if (_filters.isEmpty() && _rowFilter == null) {
            _indexes = null;
            return;
        }
        List<Integer> rows = new ArrayList<Integer>();
        for (int row = 0; row < _model.getRowCount(); row++) {
            if (accept(row)) {
                rows.add(row);
            }
        }
        _indexes = new int[rows.size()];
        for (int i = 0; i < _indexes.length; i++) {
            _indexes[i] = rows.get(i);
        }
    }

    private boolean accept(int row) {
        for (Map.Entry<Integer, Predicate<Object>> filter : _filters.entrySet()) {
            if (filter.getKey() < _model.getColumnCount() && !filter.getValue().test(_model.getValueAt(row, filter.getKey()))) {
                return false;
            }
        }
        return _rowFilter == null || _rowFilter.test(row);
    }
}
