/*
 * Stand-in for JIDE Grids' FilterableTableModelListener (commercial JIDE, not served by any
 * registry): listens to filter changes of a FilterableTableModel.
 */
package com.jidesoft.grid;

import java.util.EventListener;

public interface FilterableTableModelListener extends EventListener {

    void filterableTableModelChanged(FilterableTableModelEvent event);
}
