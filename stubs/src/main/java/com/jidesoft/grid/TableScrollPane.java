/*
 * Stand-in for JIDE Grids' TableScrollPane (commercial JIDE, not served by any registry): the
 * scroll pane of one table of a TableSplitPane.
 */
package com.jidesoft.grid;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TableScrollPane extends JScrollPane {

    private static final long serialVersionUID = 1L;

    private final JTable _mainTable;

    public TableScrollPane(JTable mainTable) {
        super(mainTable);
        _mainTable = mainTable;
    }

    public JTable getMainTable() {
        return _mainTable;
    }
}
