/*
 * Stand-in for JIDE Grids' TableSplitPane (commercial JIDE, not served by any registry): shows one
 * MultiTableModel as side-by-side tables, one per table index (getTableIndex), that share the
 * model, the row selection, the vertical scrolling and the height of their column headers.
 */
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import com.jidesoft.swing.JideSplitPane;

public class TableSplitPane extends JideSplitPane {

    private static final long serialVersionUID = 1L;

    private final TableScrollPane[] _tableScrollPanes;

    public TableSplitPane(MultiTableModel model) {
        super(HORIZONTAL_SPLIT);
        int count = 1;
        for (int column = 0; column < model.getColumnCount(); column++) {
            count = Math.max(count, model.getTableIndex(column) + 1);
        }
        _tableScrollPanes = new TableScrollPane[count];
        TableCustomizer customizer = getTableCustomizer();
        for (int i = 0; i < count; i++) {
            TableScrollPane scrollPane = createTableScrollPane(model, null, null, i, true);
            JTable table = scrollPane.getMainTable();
            if (i > 0) {
                table.setSelectionModel(_tableScrollPanes[0].getMainTable().getSelectionModel());
                scrollPane.getVerticalScrollBar().setModel(_tableScrollPanes[0].getVerticalScrollBar().getModel());
                _tableScrollPanes[i - 1].setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            }
            if (customizer != null) {
                customizer.customize(table);
            }
            scrollPane.setColumnHeaderView(table.getTableHeader());
            _tableScrollPanes[i] = scrollPane;
            addPane(scrollPane);
        }
    }

    /**
     * Creates the scroll pane of the table showing the columns of tableIndex; the header and footer
     * models are not used here. A sortable table is a SortableTable, otherwise a JideTable.
     */
    protected TableScrollPane createTableScrollPane(MultiTableModel tableModel, MultiTableModel headerModel,
            MultiTableModel footerModel, int tableIndex, boolean sortable) {
        JideTable table = sortable ? new SortableTable(tableModel) : new JideTable(tableModel);
        table.setTableIndex(tableIndex);
        return new TableScrollPane(table);
    }

    /** Sets up each table after it is created; null for none. */
    public TableCustomizer getTableCustomizer() {
        return null;
    }

    public TableScrollPane[] getTableScrollPanes() {
        return _tableScrollPanes;
    }

    /** Lays out every table's scroll pane again, so that their column headers keep one height. */
    @Override
    public void doLayout() {
        if (_tableScrollPanes != null) {
            for (TableScrollPane pane : _tableScrollPanes) {
                if (pane != null) {
                    pane.invalidate();
                }
            }
        }
        super.doLayout();
    }
}
