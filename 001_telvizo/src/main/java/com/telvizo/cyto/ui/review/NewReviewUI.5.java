package com.telvizo.cyto.ui.review;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.UIProperties;
import com.telvizo.cgh.util.CGHUtil;
import com.jidesoft.filter.FilterFactory;
import com.jidesoft.filter.FilterFactoryManager;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableCustomizer;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.grid.TableSplitPane;
import com.jidesoft.paging.PageNavigationSupport;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.PartialLineBorder;

import de.centigrade.agilentlaf.support.AgilentLafControl;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class NewReviewUI extends CGHDialog {
    private static WorkSpace ws = WorkSpace.getInstance();

    private SortableTable mandatoryTable;
    private SortableTable varyingTable;
    private ArrayList<String> selectedColumnList = null;
    private JTabbedPane tabbedPane;
    private SampleReviewTableModel reviewTableModel;
    private QuickTableFilterField filterField;
    private boolean isFirstTime = false;
    private Map<String,Boolean> quickFilterFieldSearchCriteria;
    private int[] quickFilterFieldColIndices;


    static class RowRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 2503993195461303487L;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            if (table != null) {
                if (column != 0) {
                    // Every column except the first is indented by two spaces.
                    value = "  " + value;

                }
                super.getTableCellRendererComponent(table, value, isSelected,
                        hasFocus, row, column);
            }
            // When the table is null the renderer is returned without being configured for this
            // cell.
            return this;
        }
    } // end of row renderer

    class StatusCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 4061136991384647841L;

        @Override
        public Component getTableCellRendererComponent(final JTable table,
                Object value, final boolean isSelected, final boolean hasFocus,
                final int row, final int column) {
            String htmlOn = "<html><font color=";
            String htmlOff = "</html>";
            if (value != null) {
                // The status text is wrapped in HTML so its colour follows the status: blue for
                // running, red for aborted or failed, black otherwise.
                if (value.equals("Running")) {
                    value = htmlOn + "blue><&nbsp &nbsp " + value + htmlOff;
                } else if (value.equals("Aborted") || value.equals("Failed")) {
                    value = htmlOn + "red><&nbsp &nbsp " + value + htmlOff;
                } else {
                    value = htmlOn + "black><&nbsp &nbsp " + value + htmlOff;
                    setForeground(Color.BLACK);
                }
                // Column 0 of the table must hold an Integer, because it is cast here to build the
                // tooltip.
                setToolTipText(getToolText((Integer) table.getValueAt(row, 0),
                        column, table.getRowCount()));
            }
            return super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
        }
    } // end of status cell renderer

    public TableSplitPane getSplitPane() {
        // This must run before the table models and headers are built so that their auto-filter
        // menus pick up the reduced factory set.
        modifyFilterFactoryManager();
        // The visible column selection is stored in the workspace as one pipe-separated string.
        selectedColumnList = CGHUtil.convertPipeSeparatorStringToArrayList((String) ws
                .get(31796));
        reviewTableModel = new SampleReviewTableModel(getSelectedColumnList(),
                this);

        filterField = new QuickTableFilterField(reviewTableModel){
            private static final long serialVersionUID = 1L;
            @Override
            protected JidePopupMenu createContextMenu() {
                 final JidePopupMenu popup = super.createContextMenu();
                 // Context menu entries are dropped by their component name, so these names must
                 // match the ones the library assigns.
                 for (Component component : popup.getComponents()) {
                     if (" ".equals(component.getName()) || CGHMessages.getMessage(81747).equals(component.getName()) || "No.".equals(component.getName()) || "Search.all".equals(component.getName())) {
                         popup.remove(component);
                     }
                 }
                 return popup;
            }

            @Override
            protected void setConfigurationChanged(boolean configurationChanged) {
                super.setConfigurationChanged(configurationChanged);
                // Every change to the search configuration, including the chosen columns, is
                // written back to the workspace so the next dialog reopens with it.
                quickFilterFieldColIndices = super.getSearchingColumnIndices();
                ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_FIELD_COLUMNS, quickFilterFieldColIndices);
            }

            @Override
            public void setCaseSensitive(boolean value) {
                super.setCaseSensitive(value);
                // The setting is persisted only when it differs from the stored value. The same
                // rule applies to the four setters below.
                if (quickFilterFieldSearchCriteria.containsKey("CASE_SENSITIVE") && quickFilterFieldSearchCriteria.get("CASE_SENSITIVE").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("CASE_SENSITIVE", value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            public void setWildcardEnabled(boolean value) {
                super.setWildcardEnabled(value);
                if (quickFilterFieldSearchCriteria.containsKey("WILDCARD") && quickFilterFieldSearchCriteria.get("WILDCARD").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("WILDCARD", value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            public void setRegexEnabled(boolean value) {
                super.setRegexEnabled(value);
                if (quickFilterFieldSearchCriteria.containsKey("REGEX") && quickFilterFieldSearchCriteria.get("REGEX").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("REGEX",value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            public void setFromStart(boolean value) {
                super.setFromStart(value);
                if (quickFilterFieldSearchCriteria.containsKey("FROM_START") && quickFilterFieldSearchCriteria.get("FROM_START").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("FROM_START",value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            public void setFromEnd(boolean value) {
                super.setFromEnd(value);
                if (quickFilterFieldSearchCriteria.containsKey("FROM_END") && quickFilterFieldSearchCriteria.get("FROM_END").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("FROM_END",value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            protected boolean compare(Object o, String value, int row, int column) {
                boolean compareResult;
                try {
                    if (reviewTableModel.getColumnName(column).equals("Date-Time"))  {
                        String o1 = o.toString().trim();
                        String o2 = value.trim();
                        if (!isCaseSensitive()) {
                            o1 = o1.toUpperCase();
                            o2 = o2.toUpperCase();
                        }
                    if (isFromStart() && isFromEnd()) {
                        compareResult = o1.equals(o2);
                    }else if (isFromStart() && !isFromEnd()) {
                        compareResult = o1.startsWith(o2);
                    }else {
                        compareResult = o1.contains(o2);
                    }
                    if (compareResult) {
                        return compareResult;}
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                return super.compare(o,value, row, column);
            }
        };
        filterField.setShowMismatchColor(true);
        Object obj = ws.get(CytoWorkspaceKeys.NEW_REVIEW_FILTER_FIELD_COLUMNS);
        // Indices saved from an earlier session are reused as they are.
        if (obj != null && obj instanceof int[]) {
            quickFilterFieldColIndices = (int[])obj;
            obj= null;
        } else {
            // Default search columns are the mandatory columns whose names match these five
            // messages, stored by their index in the mandatory list. If fewer match, the remaining
            // slots stay 0.
            int count = 0;
            quickFilterFieldColIndices = new int[5];
            for (int i=0; i< reviewTableModel.getMandatoryColumnList().size(); i++) {
                String columnName = reviewTableModel.getMandatoryColumnList().get(i);
                if ( columnName.equals(CGHMessages.getMessage(81397)) || columnName.equals(CGHMessages.getMessage(81250)) || columnName.equals(CGHMessages.getMessage(83184)) || columnName.equals(CGHMessages.getMessage(81257)) || columnName.equals(CGHMessages.getMessage(81075))) {
                    quickFilterFieldColIndices[count] = i;
                    count++;
                }
            }

        }
        filterField.setSearchingColumnIndices(quickFilterFieldColIndices);
        obj = ws.get(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA);
        if (obj != null && obj instanceof Map) {
            // The map is assigned before the setters below run, so a setter that restores an
            // already stored value returns early and does not write the workspace again. A missing
            // key is applied as false, then stored.
            quickFilterFieldSearchCriteria = (Map<String, Boolean>) obj;
            Boolean cg_obj = quickFilterFieldSearchCriteria.get("CASE_SENSITIVE");
            filterField.setCaseSensitive(cg_obj != null ? cg_obj.booleanValue() : false);
            cg_obj = quickFilterFieldSearchCriteria.get("WILDCARD");
            filterField.setWildcardEnabled(cg_obj != null ? cg_obj.booleanValue() : false);
            cg_obj = quickFilterFieldSearchCriteria.get("REGEX");
            filterField.setRegexEnabled(cg_obj != null ? cg_obj.booleanValue() : false);
            cg_obj = quickFilterFieldSearchCriteria.get("FROM_START");
            filterField.setFromStart(cg_obj != null ? cg_obj.booleanValue() : false);
            cg_obj = quickFilterFieldSearchCriteria.get("FROM_END");
            filterField.setFromEnd(cg_obj != null ? cg_obj.booleanValue() : false);
        } else {
            quickFilterFieldSearchCriteria = new HashMap<String,Boolean>();
        }

        filterField.setToolTipText(CGHMessages.getMessage(81095));
        FilterableTableModel filterableTableModel = new FilterableTableModel(
                filterField.getDisplayTableModel()){
            private static final long serialVersionUID = -495611172133017262L;
            // A custom filter is offered only for date, float and integer review columns, judged
            // by the column name.
            public boolean isAllowCustomFilter(int column) {
                String columnName = reviewTableModel.getColumnName(column);
                if (columnName != null && (CGHUtil.isCustomizeDateReviewColumn(columnName) || CGHUtil.isFloatReviewColumn(columnName) || CGHUtil.isIntegerReviewColumn(columnName))) {
                    return Boolean.TRUE;
                }else {
                    return Boolean.FALSE;
                }
            }

            public boolean isColumnAutoFilterable(int column) {
                // The first two columns never get an auto filter. On the second tab, the column
                // titled by message 81747 is excluded too.
                if (column == 0 || column == 1) {
                    return false;
                }
                if (tabbedPane.getSelectedIndex() == 1 && getColumnName(column).equals(CGHMessages.getMessage(81747))) {
                    return false;
                }
                return true;
            }
            public Object[] getPossibleValues(int columnIndex, Comparator comparator) {
                Object[] values = null;
                try {
                    // The glass pane is shown on the event thread and waited for before the column
                    // scan starts. The finally block removes it even when the wait fails, and in
                    // that case null is returned.
                    SwingUtilities.invokeAndWait(new Runnable(){
                        @Override
                        public void run() {
                            applyGlassPane();
                        }

                    });
                    values = loadDataForColumn(columnIndex);
                    return values;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    removeGlassPane();
                }
                return values;
            }
        };

        SortableTableModel sortableTableModel = new SortableTableModel(filterableTableModel){
            private static final long serialVersionUID = 5525188116947625062L;

            public boolean isColumnSortable(int column) {
                // Uses the same second-tab exclusion as auto filtering, so that column can be
                // neither filtered nor sorted there.
                if (tabbedPane.getSelectedIndex() == 1 && getColumnName(column).equals(CGHMessages.getMessage(81747))) {
                    return false;
                }
                return true;
            }
        };

        final TableSplitPane pane = new TableSplitPane(sortableTableModel){
            private static final long serialVersionUID = 1L;

            @Override
            protected TableScrollPane createTableScrollPane(
                    MultiTableModel tableModel, MultiTableModel multiTableModel,
                    MultiTableModel multiTableModel1, int i, boolean b) {
                // The last flag is always passed as true, whatever the caller asked.
                return super.createTableScrollPane(tableModel, multiTableModel, multiTableModel1, i, true);
            }

            public TableCustomizer getTableCustomizer() {
                return new TableCustomizer() {
                    public void customize(JTable table) {
                        if (table instanceof JideTable) {
                            ((JideTable) table).setNestedTableHeader(true);
                            NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
                            header.setAutoFilterEnabled(true);
                            header.setUseNativeHeaderRenderer(true);
                            header.setAllowMultipleValues(true);
                            header.setShowFilterIcon(true);
                            header.setShowFilterNameAsToolTip(true);
                        }
                    }
                };
            }

            @Override
            public void paint(Graphics g) {
                super.paint(g);
                // On the first paint after the flag is set, the page size is computed from the now
                // laid-out viewport, and the divider saved under key 31800 on mouse release is
                // restored.
                if (isFirstTime) {
                    updatePageSize(this);
                    isFirstTime = false;
                    Object position =  ws.get(31800);
                    if (position != null) {
                        setDividerLocation(0,
                                Integer.parseInt(position.toString()));
                    }

                }
            }
        };

        // Scroll pane 0 holds the mandatory columns and scroll pane 1 the varying ones. Both
        // tables share one mouse listener.
        mandatoryTable = (SortableTable) pane.getTableScrollPanes()[0]
                .getMainTable();
        varyingTable = (SortableTable) pane.getTableScrollPanes()[1]
                .getMainTable();
        ReviewTableMouseListener listener = new ReviewTableMouseListener();
        mandatoryTable.addMouseListener(listener);
        varyingTable.addMouseListener(listener);
        getMandatoryTable().setVariousRowHeights(true);
        getMandatoryTable().setRowHeight(25);
        getVaryingTable().setRowHeight(25);
        // hide cell content of both tables while the scroll bar is being dragged
        pane.getTableScrollPanes()[1].getVerticalScrollBar().addAdjustmentListener(
                new AdjustmentListener() {

                    @Override
                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        getMandatoryTable().setCellContentVisible(
                                !e.getValueIsAdjusting());
                        getVaryingTable().setCellContentVisible(
                                !e.getValueIsAdjusting());
                    }
                });

        pane.getTableScrollPanes()[0].addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent arg0) {
                // The page size is recomputed whenever the mandatory pane is resized.
                updatePageSize(pane);
            }
        });

        pane.getDividerAt(0).addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                // The divider position is saved only when the mouse is released, not while it is
                // dragged.
                ws.set(31800,
                        pane.getDividerLocation(0));
            }
        });
        pane.setDividerSize(1);
        TableScrollPane[] t = pane.getTableScrollPanes();
        if (t != null) {
            for (int i = 0; i < t.length; i++) {
                if (t[i] != null) {
                    AgilentLafControl.get().setStyle(t[i], ":bizlaf:NoBorders");
                    t[i].setBorder(new PartialLineBorder(
                            new Color(202, 200, 203),
                            1, 11));
                }
            }
        }
        // Scrolls one pixel per unit step.
        pane.getTableScrollPanes()[0].getVerticalScrollBar().setUnitIncrement(1);
        return pane;
    }

    /**
     * Collects the distinct non-null values of a model column. An empty table gives an empty
     * array.
     */
    private Object[] loadDataForColumn(int column) {
        Set os = new HashSet();
        Object[] values = null;
        int rowCount = reviewTableModel.getRowCount();
        for (int i = 0; i < rowCount; ++i) {
            Object value = reviewTableModel.getValueAt(i, column);
            if (value != null) {
                os.add(value);
            }
        }
        try {
            // A TreeSet sorts the values when they are mutually comparable. If it throws, for
            // example on mixed types, the values come back unsorted in hash order.
            TreeSet ts = new TreeSet(os);
            values = new Object[ts.size()];
            values = ts.toArray();
            return values;
        } catch (Exception e) {
            values = new Object[os.size()];
            values = os.toArray();
            return values;
        }
    }

    private void modifyFilterFactoryManager (){
        FilterFactoryManager manger = new FilterFactoryManager();
        @SuppressWarnings("rawtypes")
        Class[] classes = new Class[]{String.class, Integer.class ,Float.class , CustomizeDate.class, Double.class, Calendar.class, Boolean.class};
        List<String> remainsFilterFactory = new ArrayList<String>();
        Collections.addAll(remainsFilterFactory, "between","today", "yesterday", "thisWeek","thisMonth","thisYear","lastWeek","lastMonth",
                "lastYear","month 0","month 1","month 2","month 3","month 4","month 5","month 6","month 7","month 8","month 9","month 10",
                "month 11");
        for (int m = 0; m < classes.length ; m++) {
            Object filterFactories = FilterFactoryManager.getDefaultInstance().getFilterFactories(classes[m]);
            for (FilterFactory obj : (List<FilterFactory>)filterFactories) {
                // Only the listed date factories survive for CustomizeDate columns; every other
                // listed class keeps all of its factories. Classes not in the array get no
                // factories at all in the new manager.
                if ( (classes[m] == CustomizeDate.class && remainsFilterFactory.contains(obj.getName())) || classes[m] != CustomizeDate.class) {
                    manger.registerFilterFactory(classes[m], obj);
                }
            }
        }
        // This replaces the process-wide default, so it affects every filter UI that uses the
        // default manager, not just this dialog.
        FilterFactoryManager.setDefaultInstance(manger);
    }

    TableColumn tableColumn;
    public void setTableColumnWidth() {
        ReviewMandatoryTableColModel columnModel = new ReviewMandatoryTableColModel();
        // The new column model must be installed before columns are created from the model, so
        // that the widths and renderers below apply to the fresh columns.
        mandatoryTable.setColumnModel(columnModel);
        mandatoryTable.createDefaultColumnsFromModel();
        // Column 0 stays between 20 and 35 px wide, and column 1 is fixed at 50 px.
        mandatoryTable.getColumnModel().getColumn(0).setMaxWidth(35);
        mandatoryTable.getColumnModel().getColumn(0).setMinWidth(20);
        mandatoryTable.getColumnModel().getColumn(1).setMaxWidth(50);
        mandatoryTable.getColumnModel().getColumn(1).setMinWidth(50);
        RowRenderer renderer = new RowRenderer();
        TableColumnModel cm = mandatoryTable.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); ++i) {
            TableColumn c = cm.getColumn(i);
            // Every column gets the row renderer first. Column 1 and the status column then
            // replace it with their own renderer.
            c.setCellRenderer(renderer);
            if (i == 1) {
                c.setCellRenderer(new BooleanRenderer());
            }
            if (c.getHeaderValue().equals(CGHMessages.getMessage(81397))) {
                c.setMinWidth(160);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(81250))) {
                c.setMinWidth(100);
                c.setCellRenderer(new StatusCellRenderer());
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(83184))) {
                c.setMinWidth(200);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(83185))) {
                c.setMinWidth(150);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(83186))) {
                c.setMinWidth(100);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(80481))) {
                c.setMinWidth(100);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(81257))) {
                c.setMinWidth(200);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(81075))) {
                c.setMinWidth(200);
            }
        }

        mandatoryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        UIProperties.setProperties(mandatoryTable);

        tableColumn = mandatoryTable.getColumnModel().getColumn(1); // column 1 is the check box column
        ReviewCheckBoxHeader header = new ReviewCheckBoxHeader(this);
        tableColumn.setHeaderRenderer(header);

        varyingTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ReviewTableColumnModel colModel = new ReviewTableColumnModel();
        varyingTable.setColumnModel(colModel);
        varyingTable.createDefaultColumnsFromModel();
        UIProperties.setProperties(varyingTable);
        colModel.setColumnRenderer();
        // hide the last model column while the first tab is selected
        if (tabbedPane.getSelectedIndex() == 0) {
            colModel.setColumnVisible(colModel.getColumnByModelIndex(reviewTableModel.getColumnCount()-1), false);
        }
    }



    public void updatePageSize (TableSplitPane tableSplitPane) {
        // The viewport of the second scroll pane sizes both tables, so both pages always hold the
        // same number of rows.
        int tablePanelHeight = tableSplitPane.getTableScrollPanes()[1].getViewport()
                .getHeight();
        // Whole rows that fit in the viewport. For example, 520 px / 25 px gives 20, and the
        // partial row is dropped. A zero-height viewport gives a page size of 0.
        int pageSize = tablePanelHeight / getMandatoryTable().getRowHeight();
        PageNavigationSupport mandatoryModel = (PageNavigationSupport) TableModelWrapperUtils
                .getActualTableModel(getMandatoryTable().getModel(),
                        PageNavigationSupport.class);
        PageNavigationSupport varyingModel = (PageNavigationSupport) TableModelWrapperUtils
                .getActualTableModel(getVaryingTable().getModel(), PageNavigationSupport.class);
        // The page size is applied only when both models expose paging. Otherwise neither is
        // changed.
        if (mandatoryModel != null && varyingModel != null) {
            mandatoryModel.setPageSize(pageSize);
            varyingModel.setPageSize(pageSize);
        }

    }

    private JButton createButton(String title, int mnemonic,
            ActionListener handler) {
        JButton button = new JButton(title);
        button.setFocusable(false);
        button.setMnemonic(mnemonic);
        button.addActionListener(handler);
        return button;
    }

}
