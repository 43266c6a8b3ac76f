/*
 * Page navigation bar for the review table. It keeps the table's row selection and its check-box
 * header in step with paging. Page moves and record moves that cross a page boundary select row 0
 * and recompute the header check box from column 1 of the rows now shown. Paging data is not built
 * here: createPageTableModel hands back the PageNavigationSupport of the static
 * varyingPageNavigationBar, so that field must be set before the bar creates its model. The bar
 * also listens to its own mouse wheel, stepping one record per notch or one page with Ctrl, Meta
 * or block scrolling.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHViews;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.paging.PageNavigationBar;
import com.jidesoft.paging.PageNavigationField;
import com.jidesoft.paging.PageNavigationSupport;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.LabeledTextField;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableModel;

/**
 * Page navigation bar of the review table. Moving to another page, by keyboard
 * or by the navigation bar, selects the first row of the review table.
 */
public class ReviewPageNavigationBar extends PageNavigationBar implements
        MouseWheelListener {
    
    /**
     * generated serialVersionUID
     */
    private static final long serialVersionUID = 7980546045970686200L;
    /**
     * Shared bar whose PageNavigationSupport every instance of this class reuses instead of
     * building its own.
     */
    protected static PageNavigationBar varyingPageNavigationBar;
    /**
     * One record per wheel notch; a page step multiplies it by the page size.
     */
    private int unitToScroll = 1;
    /**
     * Review view whose table and header this bar updates; updateHeaderCheckBox looks it up
     * through CGHUIManager when it is null.
     */
    private NewReviewUI reviewdlg = null;

    public ReviewPageNavigationBar(NewReviewUI dlg) {
        super(dlg.getMandatoryTable());
        this.reviewdlg = dlg;
    }

    @Override
    protected PageNavigationSupport createPageTableModel(TableModel model, int pageSize) {
        // Ignores model and pageSize and returns the shared support, so paging state is shared
        // with varyingPageNavigationBar.
        return ReviewPageNavigationBar.varyingPageNavigationBar.getPageNavigationSupport();
    }

    @Override
    protected PageNavigationField createNavigationField() {
        PageNavigationField _pageNavigationField = new PageNavigationField() {
            /**
             * generated serialVersionUID
             */
            private static final long serialVersionUID = 1L;

            @Override
            protected JidePopupMenu createContextMenu() {
                // The default menu is built first, then every entry that is not a
                // JCheckBoxMenuItem is removed. The loop walks the array copy from getComponents,
                // so removing items while iterating is harmless.
                JidePopupMenu menu = super.createContextMenu();
                Component[] components = menu.getComponents();
                for (Component component : components) {
                    if (!(component instanceof JCheckBoxMenuItem)) {
                        menu.remove(component);
                    }
                }
                return menu;
            }

            @Override
            protected void showContextMenu() {
                // A disabled field shows no menu at all.
                if (isEnabled()) {
                    JPopupMenu contextMenu = createContextMenu();
                    customizePopupMenu(contextMenu);
                    LabeledTextField.PopupMenuCustomizer customizer = getPopupMenuCustomizer();
                    if (customizer != null && contextMenu != null) {
                        customizer.customize(this, contextMenu);
                    }
                    if (contextMenu != null && contextMenu.getComponentCount() > 0) {
                        Point location = _label.getLocation();
                        // The menu opens above the label: with the label at y = 5 and a height of
                        // 20, y becomes 5 - 20 - 30 = -45. The x offset is 1 pixel without an
                        // icon, or half the icon width, for example 8 for a 16-pixel icon.
                        int y = location.y - _label.getHeight() - 30;
                        contextMenu.show(this,
                                location.x + (_label.getIcon() == null ? 1 : _label.getIcon().getIconWidth() / 2), y);
                    }
                }
            }
        };
        return _pageNavigationField;
    }

    @Override
    protected void updateNavigationField() {
        // Can be called before the field exists, and then does nothing.
        if (_pageNavigationField == null) {
            return;
        }
        _pageNavigationField.setEnabled(isEnabled());
        String text;
        // without focus show "current of total", with focus only the editable number
        if (!_pageNavigationField.getTextField().hasFocus()) {
            // Type 1 shows pages, as the template name shows; any other type shows records.
            if (_pageNavigationField.getType() == 1) {
                String template = getResourceString("PageNavigationBar.currentPageOfTotal");
                int pageCount = _pageNavigationSupport.getPageCount();
                // The shown page is currentPage + 1, capped at the page count, and a negative
                // count prints "?". For example, currentPage 2 with 5 pages gives page 3 of 5.
                text = MessageFormat.format(template, Integer.valueOf(Math
                        .min(pageCount, _pageNavigationSupport.getCurrentPage() + 1)),
                        pageCount < 0 ? "?" : Integer.valueOf(pageCount));
                _pageNavigationField.setText(text);
            } else {
                String template = getResourceString("PageNavigationBar.currentRecordOfTotal");
                int selectedRecordIndex = getSelectedRecordIndex();
                int totalRecordCount = _pageNavigationSupport.getTotalRecordCount();
                // With records present but no row selected, the first row counts as current.
                if (selectedRecordIndex == -1 && totalRecordCount > 0) {
                    selectedRecordIndex = 0;
                }
                // Absolute record number = page * pageSize + row + 1. For example, page 2, size
                // 20, row 4 gives 45. It shows 0 when there is no current page or no records.
                text = MessageFormat.format(template,
                        Integer.valueOf(_pageNavigationSupport.getCurrentPage() >= 0 && totalRecordCount > 0
                                ? _pageNavigationSupport.getCurrentPage() * _pageNavigationSupport.getPageSize() + selectedRecordIndex + 1 : 0),
                        totalRecordCount < 0 ? "?" : Integer.valueOf(totalRecordCount));
                _pageNavigationField.setText(text);
            }
            // Stores the field's current type in the workspace under key 31861 each time the
            // unfocused text is refreshed.
            WorkSpace.getInstance().set(31861, _pageNavigationField.getType());
        } else {
            // While focused, only the bare number is shown so the user can type a new one.
            // selectAll below makes typing replace it.
            if (_pageNavigationField.getType() == 1) {
                text = _pageNavigationSupport.getCurrentPage() + 1 + "";
                _pageNavigationField.setText(text);
            } else {
                int selectedRecordIndex = getSelectedRecordIndex();
                // Unlike the unfocused branch, -1 becomes 0 here even when there are no records.
                if (selectedRecordIndex == -1) {
                    selectedRecordIndex = 0;
                }
                text = _pageNavigationSupport.getCurrentPage() * _pageNavigationSupport.getPageSize()
                        + selectedRecordIndex + 1 + "";
                _pageNavigationField.setText(text);
            }
            _pageNavigationField.getTextField().selectAll();
        }
    }

    @Override
    protected AbstractButton createButton(Action a) {
        AbstractButton button = super.createButton(a);
        // Tooltips set by the superclass are removed from every navigation button.
        button.setToolTipText(null);
        return button;
    }
    
    public void clearRowSelectionOfTable() {
        // The table is reached through the registered review view, not through reviewdlg. Row 0 is
        // selected again right after clearing, so the first row of the current page ends up
        // selected.
        CGHViews.CGHViewWrapper reviewPane = (CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog");
        NewReviewUI pane = (NewReviewUI) reviewPane.getViewComponent();
        pane.getMandatoryTable().clearSelection();
        pane.getMandatoryTable().addRowSelectionInterval(0, 0);
    }
    
    @Override
    public void lastPage() {
        // The superclass moves the page first, so the selection and header below apply to the new
        // page's rows.
        super.lastPage();
        clearRowSelectionOfTable();
        updateHeaderCheckBox();
    }
    
    @Override
    public void nextPage() {
        // Same order as lastPage: page change, then select row 0, then recompute the header.
        super.nextPage();
        clearRowSelectionOfTable();
        updateHeaderCheckBox();
    }
    
    @Override
    public void firstPage() {
        super.firstPage();
        clearRowSelectionOfTable();
        updateHeaderCheckBox();
    }
    
    @Override
    public void previousPage() {
        super.previousPage();
        clearRowSelectionOfTable();
        updateHeaderCheckBox();
    }
    
    @Override
    public void nextRecord() {
        super.nextRecord();
        // Reset only when the new record starts a page. With page size 20, moving from record 19
        // to 20 gives 20 % 20 == 0.
        if (getCurrentRecord() % getPageSize() == 0) {
            clearRowSelectionOfTable();
            updateHeaderCheckBox();
        }
    }
    
    @Override
    public void firstRecord() {
        super.firstRecord();
        clearRowSelectionOfTable();
        updateHeaderCheckBox();
    }
    
    @Override
    public void previousRecord() {
        super.previousRecord();
        
        // getCurrentRecord() return current record number, but array start from
        // 0,
        // so the current page end record is current_record%pagesize=(page_size-1)
        if (getCurrentRecord() % getPageSize() == getPageSize() - 1) {
            // Only the header is refreshed; the row selection is not reset. With page size 20,
            // moving back from 20 to 19 gives 19 % 20 == 19, the last row of the earlier page.
            updateHeaderCheckBox();
        }
    }
    
    @Override
    public void lastRecord() {
        super.lastRecord();
        // Jumping to the last record refreshes the header but leaves the selection as the
        // superclass set it.
        updateHeaderCheckBox();
    }
    
    public void updateHeaderCheckBox() {
        // The header is checked only when no row in column 1 holds false. Null cells are skipped,
        // so an empty table or one with only null flags also yields a checked header.
        boolean show = true;
        if (reviewdlg == null) {
        	reviewdlg = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent(
                "view_JideReviewDialog")).getViewComponent();
        }
        SortableTable table = reviewdlg.getMandatoryTable();
        // Column 1 is the view column that holds the Boolean check flags.
        int col = 1;
        int rows = table.getRowCount();
        for (int i = 0; i < rows; i++) {
            Boolean value = (Boolean) table.getValueAt(i, col);
            if (value != null && (!value.booleanValue())) {
                show = false;
                break;
            }
        }
        ReviewCheckBoxHeader headerRenderer = (ReviewCheckBoxHeader) reviewdlg.getCheckTableColumn()
                .getHeaderRenderer();
        reviewdlg.setHeaderClick(false); // just set header not cause event
        if (show) {
            // setHeaderClick(false) above runs first so that this programmatic change is not
            // treated as a user click on the header.
            headerRenderer.rendererComponent.setSelected(true);
        } else {
            headerRenderer.rendererComponent.setSelected(false);
        }
        // Re-creates the header's UI so the changed check box is repainted.
        table.getTableHeader().updateUI();
    }
    
    int getUnitsToScroll() {
        return unitToScroll;
    }
    
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        int units = getUnitsToScroll();
        
        switch (e.getScrollType()) {
        case MouseWheelEvent.WHEEL_UNIT_SCROLL:
            // Positive units scroll forward. With Ctrl or Meta held, the step is a whole page:
            // from record 7 with page size 20 the target is 27.
            if (e.getUnitsToScroll() > 0) {
                if (e.isControlDown() || e.isMetaDown()) { // ctrl + wheel for a
                                                       // large
                    // scroll
                    gotoRecord(getCurrentRecord() + units * _pageNavigationSupport.getPageSize());
                } else {
                    gotoRecord(getCurrentRecord() + units);
                }
            } else {
                if (e.isControlDown() || e.isMetaDown()) { // ctrl + wheel for a
                                                       // large
                    // scroll
                    gotoRecord(getCurrentRecord() - units * _pageNavigationSupport.getPageSize());
                } else {
                    gotoRecord(getCurrentRecord() - units);
                }
            }
            break;
        // Block scrolling always moves by a page, with or without modifiers.
        case MouseWheelEvent.WHEEL_BLOCK_SCROLL:
            if (e.getUnitsToScroll() > 0) {
                gotoRecord(getCurrentRecord() + units * _pageNavigationSupport.getPageSize());
            } else {
                gotoRecord(getCurrentRecord() - units * _pageNavigationSupport.getPageSize());
            }
            break;
        }
        // After any wheel move the header is recomputed, but the row selection is not reset.
        updateHeaderCheckBox();
    }
    
    @Override
    protected MouseWheelListener createMouseWheelListener() {
        // The bar itself is the listener, so wheel events reach mouseWheelMoved above.
        return this;
    }
}
