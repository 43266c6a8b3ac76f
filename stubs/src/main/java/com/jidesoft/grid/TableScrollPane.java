/*
 * Stand-in for JIDE Grids' TableScrollPane (commercial JIDE, not served by any registry): the
 * scroll pane of one table of a TableSplitPane. Inside a TableSplitPane its column header is as
 * high as the highest header of the split pane's tables, so that their rows line up.
 */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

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

    @Override
    protected JViewport createViewport() {
        return new JViewport() {
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                if (this == getColumnHeader() && TableScrollPane.this.getParent() instanceof TableSplitPane) {
                    for (TableScrollPane pane : ((TableSplitPane) TableScrollPane.this.getParent()).getTableScrollPanes()) {
                        Component header = pane == null || pane.getColumnHeader() == null ? null
                                : pane.getColumnHeader().getView();
                        if (header != null) {
                            size.height = Math.max(size.height, header.getPreferredSize().height);
                        }
                    }
                }
                return size;
            }
        };
    }
}
