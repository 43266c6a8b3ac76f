/*
 * Stand-in for JIDE Grids' ISortableTableModel (commercial JIDE, not served by any registry): a
 * table model whose rows can be sorted by one or more columns.
 */
package com.jidesoft.grid;

import java.util.List;

public interface ISortableTableModel {

    /** The sorting columns, the first one sorting first. */
    List<SortItem> getSortingColumns();

    /** Sorts by the column; with reset the other sorting columns are dropped first. */
    void sortColumn(int column, boolean reset, boolean ascending);

    boolean isColumnSortable(int column);

    /** One sorting column and its direction. */
    class SortItem {
        private final int _column;
        private final boolean _ascending;

        public SortItem(int column, boolean ascending) {
            _column = column;
            _ascending = ascending;
        }

        public int getColumn() {
            return _column;
        }

        public boolean isAscending() {
            return _ascending;
        }
    }
}
