/*
 * Stand-in for JIDE Grids' FilterableTableModelEvent (commercial JIDE, not served by any registry):
 * tells that the filters of a column of a FilterableTableModel changed.
 */
package com.jidesoft.grid;

import java.util.EventObject;

public class FilterableTableModelEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int _column;

    /** column is -1 when the change is not about one column, as when all filters are cleared. */
    public FilterableTableModelEvent(FilterableTableModel source, int column) {
        super(source);
        _column = column;
    }

    public int getColumn() {
        return _column;
    }
}
