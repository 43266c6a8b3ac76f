/*
 * Stand-in for JIDE Grids' JideTable (commercial JIDE, not served by any registry): a JTable that
 * can use a NestedTableHeader, hide its cell contents while scrolling, and, inside a
 * TableSplitPane, show only the columns of one table index of a MultiTableModel.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JideTable extends JTable {

    private static final long serialVersionUID = 1L;

    /** Table index of the MultiTableModel columns shown; null shows every column. */
    private Integer _tableIndex;
    private boolean _cellContentVisible = true;
    private boolean _variousRowHeights;
    private final JLabel _blankCell = new JLabel();

    public JideTable(TableModel model) {
        super(model);
    }

    public void setNestedTableHeader(boolean nested) {
        if (nested != getTableHeader() instanceof NestedTableHeader) {
            setTableHeader(nested ? new NestedTableHeader(getColumnModel()) : createDefaultTableHeader());
        }
    }

    /** Rows may have heights of their own (setRowHeight(row, height)). */
    public void setVariousRowHeights(boolean variousRowHeights) {
        _variousRowHeights = variousRowHeights;
    }

    public boolean isVariousRowHeights() {
        return _variousRowHeights;
    }

    /** With false the cells are painted empty, as while a scroll bar is dragged. */
    public void setCellContentVisible(boolean visible) {
        if (_cellContentVisible != visible) {
            _cellContentVisible = visible;
            repaint();
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        if (_cellContentVisible) {
            return component;
        }
        _blankCell.setOpaque(true);
        _blankCell.setBackground(component.getBackground());
        return _blankCell;
    }

    void setTableIndex(int tableIndex) {
        _tableIndex = tableIndex;
        createDefaultColumnsFromModel();
    }

    @Override
    public void createDefaultColumnsFromModel() {
        TableModel model = getModel();
        if (_tableIndex == null || !(model instanceof MultiTableModel)) {
            super.createDefaultColumnsFromModel();
            return;
        }
        TableColumnModel columnModel = getColumnModel();
        while (columnModel.getColumnCount() > 0) {
            columnModel.removeColumn(columnModel.getColumn(0));
        }
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (((MultiTableModel) model).getTableIndex(i) == _tableIndex) {
                addColumn(new TableColumn(i));
            }
        }
    }
}
