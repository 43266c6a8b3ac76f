/*
 * Stand-in for JIDE Grids' MultiTableModel (commercial JIDE, not served by any registry): a table
 * model whose columns are spread over several side-by-side tables, as TableSplitPane shows them.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

import com.jidesoft.converter.ConverterContext;

public interface MultiTableModel extends TableModel {

    /** The table, counted from 0 at the left, that shows the column. */
    int getTableIndex(int columnIndex);

    /** The context used to turn the cell value into text, or null for the default one. */
    ConverterContext getConverterContextAt(int rowIndex, int columnIndex);
}
