/*
 * A JTable whose rows can be sorted by clicking a header, keeping a typed reference to its
 * IntervalTableModel so that callers reach the interval counts without casting.
 */
package com.telvizo.cgh.stacked;

import javax.swing.JTable;

/**
 * The intervals view of a triage view.
 */
public class IntervalTable extends JTable {

    private static final long serialVersionUID = 1L;

    private final IntervalTableModel tableModel;

    IntervalTable(IntervalTableModel tableModel) {
        super(tableModel);
        this.tableModel = tableModel;
        setAutoCreateRowSorter(true);
    }

    public IntervalTableModel getTableModel() {
        return tableModel;
    }
}
