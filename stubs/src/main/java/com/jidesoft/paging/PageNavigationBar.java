/*
 * Stand-in for JIDE Grids' PageNavigationBar (commercial JIDE, not served by any registry): makes a
 * table show one page of its rows at a time and offers first, previous, next and last buttons
 * (by page, or by record when the field shows records), a field showing the current page or
 * record of the total that goes to a typed number, and paging by the mouse wheel over the table.
 */
package com.jidesoft.paging;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import com.jidesoft.grid.TableModelWrapper;
import com.jidesoft.swing.JideButton;

public class PageNavigationBar extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_PAGE_SIZE = 50;

    protected PageNavigationSupport _pageNavigationSupport;
    protected PageNavigationField _pageNavigationField;
    private final JTable _table;
    /** First, previous, next and last. */
    private final AbstractButton[] _buttons = new AbstractButton[4];

    public PageNavigationBar(JTable table) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        _table = table;
        TableModel model = table.getModel();
        _pageNavigationSupport = createPageTableModel(model, DEFAULT_PAGE_SIZE);
        if (_pageNavigationSupport instanceof TableModel) {
            if (_pageNavigationSupport != model) {
                table.setModel((TableModel) _pageNavigationSupport);
            }
            ((TableModel) _pageNavigationSupport).addTableModelListener(e -> refresh());
        }
        add(_buttons[0] = createButton(action("<<", "First", this::firstPage, this::firstRecord)));
        add(_buttons[1] = createButton(action("<", "Previous", this::previousPage, this::previousRecord)));
        _pageNavigationField = createNavigationField();
        _pageNavigationField.setColumns(12);
        _pageNavigationField.getTextField().addActionListener(e -> gotoTypedNumber());
        _pageNavigationField.getTextField().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                updateNavigationField();
            }

            @Override
            public void focusLost(FocusEvent e) {
                updateNavigationField();
            }
        });
        _pageNavigationField.addPropertyChangeListener("type", e -> refresh());
        add(_pageNavigationField);
        add(_buttons[2] = createButton(action(">", "Next", this::nextPage, this::nextRecord)));
        add(_buttons[3] = createButton(action(">>", "Last", this::lastPage, this::lastRecord)));
        table.getSelectionModel().addListSelectionListener(e -> updateNavigationField());
        table.addMouseWheelListener(createMouseWheelListener());
        refresh();
    }

    /** The paging model put between the table and its model. */
    protected PageNavigationSupport createPageTableModel(TableModel model, int pageSize) {
        return new PageTableModel(model, pageSize);
    }

    protected PageNavigationField createNavigationField() {
        return new PageNavigationField();
    }

    protected AbstractButton createButton(Action action) {
        return new JideButton(action);
    }

    /** Moves by one record per wheel step. */
    protected MouseWheelListener createMouseWheelListener() {
        return e -> gotoRecord(getCurrentRecord() + (e.getWheelRotation() > 0 ? 1 : -1));
    }

    public PageNavigationSupport getPageNavigationSupport() {
        return _pageNavigationSupport;
    }

    public PageNavigationField getNavigationField() {
        return _pageNavigationField;
    }

    /** Shows "current of total" in the field, or only the number while it is being edited. */
    protected void updateNavigationField() {
        if (_pageNavigationField == null) {
            return;
        }
        _pageNavigationField.setEnabled(isEnabled());
        PageNavigationSupport support = _pageNavigationSupport;
        int current = isPageType() ? support.getCurrentPage() + 1 : getCurrentRecord() + 1;
        int total = isPageType() ? support.getPageCount() : support.getTotalRecordCount();
        current = Math.min(current, total);
        if (_pageNavigationField.getTextField().hasFocus()) {
            _pageNavigationField.setText(String.valueOf(current));
            _pageNavigationField.getTextField().selectAll();
        } else {
            _pageNavigationField.setText(MessageFormat.format(getResourceString(isPageType()
                    ? "PageNavigationBar.currentPageOfTotal" : "PageNavigationBar.currentRecordOfTotal"), current, total));
        }
    }

    /**
     * Returns fixed English patterns for the two field keys, and the key itself for any other key;
     * JIDE instead looks these texts up in its resource bundles, so there they follow the locale.
     */
    protected String getResourceString(String key) {
        if ("PageNavigationBar.currentPageOfTotal".equals(key)) {
            return "Page {0} of {1}";
        }
        if ("PageNavigationBar.currentRecordOfTotal".equals(key)) {
            return "Record {0} of {1}";
        }
        return key;
    }

    public int getPageSize() {
        return _pageNavigationSupport.getPageSize();
    }

    /** The selected row of the page, or -1. */
    public int getSelectedRecordIndex() {
        return _table.getSelectedRow();
    }

    /** The record, from 0, of the selected row, or of the first row of the page. */
    public int getCurrentRecord() {
        return _pageNavigationSupport.getCurrentPage() * getPageSize() + Math.max(0, getSelectedRecordIndex());
    }

    /** Shows the page of the record, from 0, and selects its row. */
    public void gotoRecord(int record) {
        int total = _pageNavigationSupport.getTotalRecordCount();
        if (total <= 0) {
            return;
        }
        record = Math.max(0, Math.min(total - 1, record));
        _pageNavigationSupport.setCurrentPage(record / getPageSize());
        int row = record % getPageSize();
        if (row < _table.getRowCount()) {
            _table.setRowSelectionInterval(row, row);
            _table.scrollRectToVisible(_table.getCellRect(row, 0, true));
        }
    }

    public void firstPage() {
        _pageNavigationSupport.setCurrentPage(0);
    }

    public void previousPage() {
        _pageNavigationSupport.setCurrentPage(_pageNavigationSupport.getCurrentPage() - 1);
    }

    public void nextPage() {
        _pageNavigationSupport.setCurrentPage(_pageNavigationSupport.getCurrentPage() + 1);
    }

    public void lastPage() {
        _pageNavigationSupport.setCurrentPage(_pageNavigationSupport.getPageCount() - 1);
    }

    public void firstRecord() {
        gotoRecord(0);
    }

    public void previousRecord() {
        gotoRecord(getCurrentRecord() - 1);
    }

    public void nextRecord() {
        gotoRecord(getCurrentRecord() + 1);
    }

    public void lastRecord() {
        gotoRecord(_pageNavigationSupport.getTotalRecordCount() - 1);
    }

    private boolean isPageType() {
        return _pageNavigationField == null || _pageNavigationField.getType() == PageNavigationField.TYPE_PAGE;
    }

    private void gotoTypedNumber() {
        try {
            int number = Integer.parseInt(_pageNavigationField.getText().trim()) - 1;
            if (isPageType()) {
                _pageNavigationSupport.setCurrentPage(number);
            } else {
                gotoRecord(number);
            }
        } catch (NumberFormatException e) {
            // anything but a number leaves the page as it is
        }
        _table.requestFocusInWindow();
    }

    private void refresh() {
        updateNavigationField();
        int page = _pageNavigationSupport.getCurrentPage();
        int count = _pageNavigationSupport.getPageCount();
        for (int i = 0; i < _buttons.length; i++) {
            if (_buttons[i] != null) {
                _buttons[i].setEnabled(!isPageType() || (i < 2 ? page > 0 : page < count - 1));
            }
        }
    }

    /** A button action moving by page, or by record when the field shows records. */
    private Action action(String text, String toolTip, final Runnable byPage, final Runnable byRecord) {
        AbstractAction action = new AbstractAction(text) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                (isPageType() ? byPage : byRecord).run();
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, toolTip);
        return action;
    }

    /** Shows the rows of a model one page at a time. */
    private static class PageTableModel extends TableModelWrapper implements PageNavigationSupport {

        private static final long serialVersionUID = 1L;

        private int _pageSize;
        private int _currentPage;

        PageTableModel(TableModel model, int pageSize) {
            super(model);
            _pageSize = Math.max(1, pageSize);
        }

        @Override
        public int getCurrentPage() {
            return _currentPage;
        }

        @Override
        public void setCurrentPage(int page) {
            page = Math.max(0, Math.min(getPageCount() - 1, page));
            if (page != _currentPage) {
                _currentPage = page;
                fireTableDataChanged();
            }
        }

        @Override
        public int getPageSize() {
            return _pageSize;
        }

        /** A size below 1 counts as 1. */
        @Override
        public void setPageSize(int pageSize) {
            pageSize = Math.max(1, pageSize);
            if (pageSize != _pageSize) {
                _pageSize = pageSize;
                reindex();
                fireTableDataChanged();
            }
        }

        @Override
        public int getPageCount() {
            return (getTotalRecordCount() + _pageSize - 1) / _pageSize;
        }

        @Override
        public int getTotalRecordCount() {
            return _model.getRowCount();
        }

        @Override
        protected void reindex() {
            _currentPage = Math.max(0, Math.min(getPageCount() - 1, _currentPage));
        }

        @Override
        public int getRowCount() {
            return Math.max(0, Math.min(_pageSize, getTotalRecordCount() - _currentPage * _pageSize));
        }

        @Override
        public int getActualRowAt(int row) {
            return row >= 0 && row < getRowCount() ? _currentPage * _pageSize + row : -1;
        }
    }
}
