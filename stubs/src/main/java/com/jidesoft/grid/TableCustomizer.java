/*
 * Stand-in for JIDE Grids' TableCustomizer (commercial JIDE, not served by any registry): sets up
 * each table a TableSplitPane creates.
 */
package com.jidesoft.grid;

import javax.swing.JTable;

public interface TableCustomizer {

    void customize(JTable table);
}
