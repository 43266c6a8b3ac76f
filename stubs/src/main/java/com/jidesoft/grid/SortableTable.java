/*
 * Stand-in for JIDE Grids' SortableTable (commercial JIDE, not served by any registry): a JideTable
 * whose rows are sorted by clicking a column header (ascending, descending, unsorted; with Ctrl
 * the column is added to the sorting columns; a click an earlier header listener consumed does not
 * sort). A model without a SortableTableModel in its chain is wrapped in one.
 */
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class SortableTable extends JideTable {

    private static final long serialVersionUID = 1L;

    /** Set on first use: JTable installs its header before this class's fields are initialized. */
    private MouseAdapter _headerListener;

    public SortableTable(TableModel model) {
        super(model);
    }

    @Override
    public void setModel(TableModel model) {
        if (TableModelWrapperUtils.getActualTableModel(model, SortableTableModel.class) == null) {
            model = new SortableTableModel(model);
        }
        super.setModel(model);
    }

    @Override
    public void setTableHeader(JTableHeader header) {
        if (_headerListener == null) {
            _headerListener = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    sortByHeaderClick(e);
                }
            };
        }
        if (getTableHeader() != null) {
            getTableHeader().removeMouseListener(_headerListener);
        }
        super.setTableHeader(header);
        if (header != null) {
            header.addMouseListener(_headerListener);
        }
    }

    private void sortByHeaderClick(MouseEvent e) {
        JTableHeader header = getTableHeader();
        if (e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || header.getCursor().getType() != java.awt.Cursor.DEFAULT_CURSOR
                || header instanceof NestedTableHeader && ((NestedTableHeader) header).isFilterButtonAt(e.getPoint())) {
            return;
        }
        int column = header.columnAtPoint(e.getPoint());
        SortableTableModel model = (SortableTableModel) TableModelWrapperUtils.getActualTableModel(getModel(), SortableTableModel.class);
        if (column < 0 || model == null) {
            return;
        }
        int modelColumn = convertColumnIndexToModel(column);
        if (model.isColumnSortable(modelColumn)) {
            model.toggleSortColumn(modelColumn, !e.isControlDown());
        }
    }
}
