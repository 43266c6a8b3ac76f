/*
 * Builds a record search dialog where the user picks one of four search types (interval, gene,
 * advanced attribute or all), adds date and sign-off filters, runs the search and sees the matches
 * in a sortable table. From that table, ticked or double-clicked records go to the triage view or
 * the QC metrics view. The form's state moves as a 17-slot Object array: getCurrentParameters
 * writes it and loadParameters reads it, and saved queries store the same values as a name-keyed
 * map. When SEARCH_DATA_FROM_SAMPLE_REVIEW_TABLE is on, goSearch runs a workflow-id query (or no
 * query) and fills rows from the NewReviewUI row map, paged by limit and offset; otherwise it runs
 * the _OLD queries without paging. Paging state lives in recordFoundCount, incrementor and
 * currentQuery: actionSearchButtonClicked resets it and the Next/Back buttons reuse it.
 */
package com.telvizo.cyto.ui.review.search;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.GenomeBuild;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.StdNotes;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.liteMultiSampleTriage.controller.MSTUtil;
import com.telvizo.cgh.metrics.cytometrics.QCMetricsViewDialog;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.NumericTextField;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.DatabaseQueryReader;
import com.telvizo.cgh.util.HeaderRenderer;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.telvizo.cyto.ui.review.CustomizeDate;
import com.telvizo.cyto.ui.review.NewReviewUI;
import com.telvizo.cyto.ui.review.SampleReviewRow;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialLineBorder;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.ShadowSettings;
import com.jidesoft.tooltip.shadows.LeftBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;
import com.toedter.calendar.JDateChooser;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Extends CGHDialog and fills its hooks. createUI builds the panels, showDataInDialog restores the
 * last settings, dialogClosing saves them and dialogClosed puts back the previous
 * F1_CURRENT_SELECTED_PANEL value. The table data, paging counters and the last-searched settings
 * snapshot are instance state shared by the action methods below.
 */
public class RecordSearchDialog_New extends CGHDialog {

    /** The Constant Border_FONT. */
    private final static Font Border_FONT = Font.decode("Dialog-ITALIC-12");

    /** The objLogger is instance of org.apache.log4j.Logger. */
    private static Logger objLogger = Logger.getLogger(RecordSearchDialog_New.class.getName());

    /** The Constant BACKGROUND_COLOR. */
    public static Color BACKGROUND_COLOR = new Color(243, 245, 248);

    /** The Constant LINE_BORDER. */
    public static PartialLineBorder LINE_BORDER = new PartialLineBorder(new Color(202, 200, 203), 1);

    /**
     * Read once when the class loads. True sends interval, gene, advanced and all searches through
     * the review-row path with LIMIT/OFFSET paging. False sends them through the _OLD queries,
     * attributeSearchPanel.searchByAttribute or GET_ALL_RECORDS_FOR_SEARCH_QUERY, none of which is
     * paged.
     */
    private static boolean searchDataFromSampleReviewTable = CGHUtil.getProperty("SEARCH_DATA_FROM_SAMPLE_REVIEW_TABLE", true);

    /** The ws. */
    private WorkSpace ws = WorkSpace.getInstance();

    /** The sdf. */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

    // Components default Query

    /** The combo query list. */
    private JComboBox<String> comboQueryList;

    /** The radio interval search. */
    private JRadioButton radioIntervalSearch;

    /** The radio gene search. */
    private JRadioButton radioGeneSearch;

    /** The radio advance search. */
    private JRadioButton radioAdvanceSearch;

    /** The radio all search. */
    private JRadioButton radioAllSearch;

    /** The combo gene name. */
    private JComboBox<String> comboGeneName;

    /** The combo chrs. */
    private JComboBox<String> comboChrs;

    /** The txt start. */
    private NumericTextField txtStart;

    /** The txt stop. */
    private NumericTextField txtStop;

    /** The radio contained intervals. */
    private JRadioButton radioContainedIntervals;

    /** The radio overlapping intervals. */
    private JRadioButton radioOverlappingIntervals;

    /** The chk record by date. */
    private JCheckBox chkRecordByDate;

    /** The combo record date. */
    private JComboBox<String> comboRecordDate;

    /** The date chooser from. */
    private JDateChooser dateChooserFrom;

    /** The date chooser to. */
    private JDateChooser dateChooserTo;

    /** The radio all records. */
    private JRadioButton radioAllRecords;

    /** The radio signed off records. */
    private JRadioButton radioSignedOffRecords;

    /** The attribute search panel. */
    private RSD_AttributePanel attributeSearchPanel;

    /** The record table. */
    private SortableTable recordTable;

    /** The record model. */
    private RSD_TableModel recordModel;

    /** The record data. */
    private HashMap<String, List<String>> recordData = null;

    /** The more info tool tip. */
    private BalloonTip moreInfoToolTip = null;

    /** The call from_ qc metrics. */
    private boolean callFrom_QCMetrics = false;

    /** The call from_ triage. */
    private boolean callFrom_Triage = false;

    /** The record found count. */
    private int recordFoundCount = 0;

    /** The lbl records found count. */
    private JLabel lblRecordsFoundCount;

    /** The reviewdlg. */
    private NewReviewUI reviewdlg;

    /** The next button. */
    private JButton nextButton;

    /** The back button. */
    private JButton backButton;

    /** The paginiation panel. */
    private JPanel paginiationPanel;

    /** The incrementor. */
    private int incrementor = 0;

    /** The search limit. */
    private NumericTextField searchLimit;

    /** The pagination record count label. */
    private JLabel paginationRecordCountLabel;

    /** The searched settings. */
    private Object[] searchedSettings = null;

    /** The current query. */
    private String currentQuery;

    /**
     * Instantiates a new record search dialog_ new.
     */
    public RecordSearchDialog_New() {
        // Starts in plain mode; the two-argument constructor can still switch on triage or QC mode
        // from workspace state.
        this(false, false);
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the global open flag when the instance is garbage-collected; the constructor sets
        // the same flag and dialogClosed clears it as well.
        super.finalize();
        CGHUtil.IS_SEARCH_OPEN = false;
    }

    /**
     * Instantiates a new record search dialog_ new.
     *
     * @param callFrom_Triage
     *            the call from_ triage
     * @param callFrom_QCMetrics
     *            the call from_ qc metrics
     */
    public RecordSearchDialog_New(boolean callFrom_Triage, boolean callFrom_QCMetrics) {
        // The global search-open flag is raised as soon as construction starts.
        CGHUtil.IS_SEARCH_OPEN = true;
        this.callFrom_Triage = callFrom_Triage;
        this.callFrom_QCMetrics = callFrom_QCMetrics;

        // A true RUNNING_FROM_MULTISAMPLE_TRIAGE workspace value forces triage mode even if the
        // caller passed false; null or false leaves the argument as given.
        Boolean isRunningFromMSTriage = (Boolean) WorkSpace.getInstance().get(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE);

        if (isRunningFromMSTriage != null && Boolean.TRUE.equals(isRunningFromMSTriage)) {
            this.callFrom_Triage = true;
        }
        // Whenever a QC metrics dialog is open, QC mode is switched on and triage mode off,
        // whatever the arguments said.
        if (com.telvizo.cgh.metrics.cytometrics.QCMetricsViewDialog.isQCDialogOpen) {
            this.callFrom_QCMetrics = true;
            this.callFrom_Triage = false;
        }

        // The review view registered as view_JideReviewDialog supplies the row map used by
        // sample-review searches and the checkedJobs list used to open triage. The cast means that
        // view must be registered before this dialog is built.
        CGHViews.CGHViewWrapper cghComponent = (CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog");
        reviewdlg = (NewReviewUI) cghComponent.getViewComponent();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telvizo.cgh.application.framework.CGHDialog#getDialogSize()
     */
    public Dimension getDialogSize() {
        // Sizes the dialog from the main frame: width is frame width minus 180, capped at 1200,
        // and height is frame height minus 20. For example, a 1600x900 frame gives 1200x880 and a
        // 1280x800 frame gives 1100x780.
        dlg.setResizable(true);
        Rectangle rect = CGHUIManager.frame.getBounds();
        int wid = rect.getSize().width - 180;
        if (wid > 1200)
            wid = 1200;
        int hgt = rect.getSize().height - 20;
        return new Dimension(wid, hgt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telvizo.cgh.application.framework.CGHDialog#setDialogTitle()
     */
    public String setDialogTitle() {
        return CGHMessages.getMessage(81400);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosing()
     */
    public void dialogClosing() {
        // Saves the current settings as previous-settings data only when no similar-interval
        // position is in the workspace, so a dialog opened for a similar-interval search leaves
        // the stored settings as they were.
        Object[] currentParams = (Object[]) ws.get(CytoWorkspaceKeys.SEARCH_SIMILAR_INTERVAL_POSITION);
        if (currentParams == null) {
            currentParams = (Object[]) getCurrentParameters(false);

            RSD_PrevDataLoader.saveToPreviousSettingsData(currentParams);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosed()
     */
    public void dialogClosed() {
        // Restores the F1 panel key that showDataInDialog saved; if the two calls do not pair up,
        // the key keeps the search dialog's value.
        CGHUtil.IS_SEARCH_OPEN = false;
        WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
            WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telvizo.cgh.application.framework.CGHDialog#closeOnSuccess()
     */
    public boolean closeOnSuccess() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telvizo.cgh.application.framework.CGHDialog#setDataInWorkSpace(com.telvizo.cgh.application.framework.WorkSpace)
     */
    @Override
    public void setDataInWorkSpace(WorkSpace ws_Temp) {

    }

    /*
     * (non-Javadoc)
     *
     * @see com.telvizo.cgh.application.framework.CGHDialog#showDataInDialog(com.telvizo.cgh.application.framework.WorkSpace)
     */
    @Override
    public void showDataInDialog(WorkSpace ws_Temp) {
        // Saves the current F1 panel key and sets this dialog's own, then fills the saved-query
        // combo and reapplies the previous settings. loadParameters may run a search straight away
        // when a similar-interval position is present.
        ws_Temp.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, ws_Temp.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
        ws_Temp.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "SampleReview|Search_Record");
        comboQueryList.setModel(RSD_PrevDataLoader.loadListOfSavedQueryNames());

        Object[] prevDataArr = RSD_PrevDataLoader.loadPreviousSettingsData();
        loadParameters(prevDataArr);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.telvizo.cgh.application.framework.CGHDialog#createUI(javax.swing.JPanel)
     */
    public void createUI(JPanel parentPanel) {

        // All panels are built before layout. createButtonPanel also creates the pagination panel,
        // and createResultPanel must run before loadTableListener because the listener attaches to
        // recordTable.
        JPanel queryPanel = createQueryPanel();
        JPanel datePanel = createDatePanel();
        JPanel conditionPanel = createSearchConditionsPanel();
        JScrollPane resultPanel = createResultPanel(null);
        JPanel searchButtonPanel = createSearchButtonPanel();
        JPanel bottomButtonPanel = createButtonPanel();

        parentPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 2), 0, 0);
        parentPanel.add(queryPanel, gridBagConstraints);

        // Rows 1 and 4 are the only ones with vertical weight, so extra height goes 20 percent to
        // the conditions panel and 80 percent to the results table.
        gridBagConstraints = new GridBagConstraints(0, 1, 1, 1, 1.0, 0.2, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0);
        parentPanel.add(conditionPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 0, 2), 0, 0);
        parentPanel.add(datePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0);
        parentPanel.add(searchButtonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints(0, 4, 1, 1, 1.0, 0.8, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0);
        parentPanel.add(resultPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 2), 0, 0);
        parentPanel.add(bottomButtonPanel, gridBagConstraints);

        loadTableListener();
    }

    /**
     * Creates the search button panel.
     *
     * @return the j panel
     */
    private JPanel createSearchButtonPanel() {
        // Builds the row holding Show/Hide Columns, the search size field, Clear and Search. The
        // size field feeds getSearchLimitValue: 0 means no paging, and any other value must pass
        // the 50 to 50000 check in validationsBeforeSearch.
        JPanel leftButtonPanel;
        JButton btnSearch;
        JButton btnShowHideColumns;
        ImageIcon btnImg;
        JLabel lblSearchSize;

        // SEARCH BUTTON
        btnImg = new ImageIcon(ImageResource.class.getResource("menubaricons/srch_16x16.png"));
        btnSearch = new JButton("<html><b>Searc<u>h</u> Records</b></html>", btnImg);
        btnShowHideColumns = new JButton("Show/Hide Columns");
        lblSearchSize = new JLabel("Search Size: ");
        searchLimit = new NumericTextField(6);
        lblSearchSize.setHorizontalTextPosition(JLabel.LEFT);
        // Default page size; validationsBeforeSearch also puts this value back whenever the
        // entered size is rejected.
        searchLimit.setText("5000");
        searchLimit.setPreferredSize(new Dimension(60, 22));
        btnSearch.setMnemonic(KeyEvent.VK_H);
        btnSearch.setFocusable(false);

        // Action Button
        btnSearch.addActionListener(evt -> actionSearchButtonClicked());
        btnShowHideColumns.addActionListener(evt -> actionShowHideColumns());

        JButton btnClearButton = new JButton(CGHMessages.getMessage(80492));
        btnClearButton.setFocusable(false);
        btnClearButton.setMnemonic(KeyEvent.VK_R);
        btnClearButton.addActionListener(evt -> actionClearButtonClicked());

        leftButtonPanel = new JPanel(new GridBagLayout());
        AgilentLafControl.get().setStyle(leftButtonPanel, ":bizlaf:Main");

        int gridy = 0;
        int gridx = 0;
        int gridw = 0;
        // GridBag Constraints
        int anchor = GridBagConstraints.WEST;
        int fill = GridBagConstraints.NONE;
        int insetleft = 0;
        int insetRight = 0;
        double weightx = 0.0;
        // gridh starts at 0, which GridBagConstraints treats as REMAINDER, for the first two
        // components; the size field then sets it to 1 for the rest.
        int gridh = 0;
        double weighty = 0;

        leftButtonPanel.add(btnShowHideColumns, new GridBagConstraints(gridx, gridy, 1, gridh, weightx, weighty, anchor, fill, new Insets(0, 0, 0, 0), 0, 0));

        leftButtonPanel.add(lblSearchSize, new GridBagConstraints(gridx = gridx + 1, gridy, 1, gridh, weightx, weighty, anchor, fill, new Insets(0, 5, 0, 0), 0, 0));
        // weightx 1.0 on the size field makes this column take the spare width, which pushes Clear
        // and Search to the right edge.
        leftButtonPanel.add(searchLimit, new GridBagConstraints(gridx = gridx + 1, gridy, 1, gridh = 1, weightx = 1.0, weighty, anchor, fill, new Insets(0, insetleft, 0, insetRight), 0, 0));

        // gridx + 2 leaves column 3 empty between the size field and Clear.
        leftButtonPanel.add(btnClearButton, new GridBagConstraints(gridx = gridx + 2, gridy, gridw = 1, gridh = 1, weightx = 0.0, weighty, GridBagConstraints.SOUTHEAST, fill, new Insets(1, 2, 1, 0), 0, 0));
        leftButtonPanel.add(btnSearch, new GridBagConstraints(gridx = gridx + 1, gridy, gridw, gridh, weightx, weighty, GridBagConstraints.SOUTHEAST, fill, new Insets(1, 2, 1, 2), 0, 0));

        return leftButtonPanel;
    }

    
    
    /**
     * Creates the result panel.
     *
     * @param recordData
     *            the record data
     * @return the j scroll pane
     */
    private JScrollPane createResultPanel(HashMap<String, List<String>> recordData) {

        // Called once from createUI with null data; later results go through refreshTable, which
        // swaps the model data rather than building a new table.
        recordModel = new RSD_TableModel(recordData);
        recordTable = new SortableTable(recordModel);
        // Column reordering is off, so the view's column order always matches the model's.
        recordTable.getTableHeader().setReorderingAllowed(false);
        setTableColumnRenderer();
        return new JScrollPane(recordTable);
    }

    /**
     * Sets the table column renderer.
     */
    private void setTableColumnRenderer() {

        // Reapplied after every data or column change, because a structure change lets the table
        // recreate its columns and drop custom widths and renderers. Default columns get fixed or
        // preferred widths chosen by header text; any other column gets a width from its header
        // length.
        List<String> defaultColumnList = Arrays.asList(RSD_TableModel.DEFAULT_COLUMNS);
        // loop for COLUMN SETTING
        for (int i = 0; i < recordTable.getColumnCount(); i++) {
            TableColumn column = recordTable.getColumnModel().getColumn(i);
            String key = column.getHeaderValue().toString();
            // Every column, default or added, gets a HeaderRenderer.
            column.setHeaderRenderer(new HeaderRenderer());
            if (defaultColumnList.contains(key)) {
                if (key.equals(CGHMessages.getMessage(80473))) {
                    column.setMinWidth(35);
                    column.setMaxWidth(35);

                } else if (key.equals("Select")) {

                    // The Select column is fixed at 45 pixels and is drawn and edited as a
                    // checkbox.
                    column.setMinWidth(45);
                    column.setMaxWidth(45);
                    column.setCellRenderer(new BooleanCheckBoxCellRenderer());
                    column.setCellEditor(new BooleanCheckBoxCellEditor());

                } else if (key.equals(CGHMessages.getMessage(81399))) {

                    column.setMinWidth(45);
                    column.setMaxWidth(45);
                } else if (key.equals(CGHMessages.getMessage(81398))) {
                    column.setMinWidth(75);
                    column.setMaxWidth(75);
                } else if (key.equals(CGHMessages.getMessage(81397))) {
                    column.setPreferredWidth(200);
                } else if (key.equals(CGHMessages.getMessage(80139))) {
                    column.setPreferredWidth(160);
                } else if (key.equals(CGHMessages.getMessage(81257))) {
                    column.setPreferredWidth(140);
                }
            } else {
                // Non-default columns get 7 pixels per header character, clamped to 60..140.
                // "Gender" gives 42, raised to 60; a 17-character header gives 119; a 25-character
                // header gives 175, cut to 140.
                int width = 7 * key.length();
                width = width < 60 ? 60 : (width > 140 ? 140 : width);
                column.setPreferredWidth(width);

            }

        }
    }

    /**
     * Creates the search conditions panel.
     *
     * @return the j panel
     */
    private JPanel createSearchConditionsPanel() {

        // The four search-type radios share one group, so at most one is selected; interval search
        // starts selected.
        radioIntervalSearch = new JRadioButton("Intervals in record", true);
        radioGeneSearch = new JRadioButton("Genes on intervals");
        radioAdvanceSearch = new JRadioButton("Advanced Search");
        radioAllSearch = new JRadioButton("All");
        ButtonGroup radioconditionSearch = new ButtonGroup();
        radioconditionSearch.add(radioIntervalSearch);
        radioconditionSearch.add(radioGeneSearch);
        radioconditionSearch.add(radioAdvanceSearch);
        radioconditionSearch.add(radioAllSearch);
        JPanel radioConditionPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 10));
        radioConditionPanel.setOpaque(false);

        JLabel lblSearchType = new JLabel("Search Type:");
        AgilentLafControl.get().setStyle(lblSearchType, ":agilentlaf:Bold");
        radioConditionPanel.add(lblSearchType);

        radioConditionPanel.add(radioIntervalSearch);
        radioConditionPanel.add(radioGeneSearch);
        radioConditionPanel.add(radioAdvanceSearch);
        radioConditionPanel.add(radioAllSearch);

        JPanel intervalPanel = createIntervalPanel();
        JPanel genePanel = createGenePanel();
        attributeSearchPanel = new RSD_AttributePanel();
        CGHPanel advanceConditionPanel = attributeSearchPanel.getAttributeSearchPanel();
        JPanel allPanel = createAllPanel();

        // Card names must match the strings the radio listeners pass to show. The advanced card is
        // the panel owned by attributeSearchPanel, which also builds the advanced queries later.
        final CardLayout cardLayout = new CardLayout();
        final JPanel cardPanel = new JPanel(cardLayout);
        cardPanel.setOpaque(false);

        cardPanel.add(intervalPanel, "INTERVAL");
        cardPanel.add(genePanel, "GENE");
        cardPanel.add(advanceConditionPanel, "ADVANCE");
        cardPanel.add(allPanel, "ALL");

        // Cards switch only on action events. setSelected alone does not fire them, so
        // loadParameters calls doClick after restoring a radio.
        radioIntervalSearch.addActionListener(evt -> cardLayout.show(cardPanel, "INTERVAL"));
        radioGeneSearch.addActionListener(evt -> cardLayout.show(cardPanel, "GENE"));
        radioAdvanceSearch.addActionListener(evt -> cardLayout.show(cardPanel, "ADVANCE"));
        radioAllSearch.addActionListener(evt -> cardLayout.show(cardPanel, "ALL"));

        JPanel searchConditionPanel = new JPanel(new BorderLayout());
        searchConditionPanel.setBackground(BACKGROUND_COLOR);
        searchConditionPanel.setBorder(new JideTitledBorder(LINE_BORDER, " Search By Conditions"));

        searchConditionPanel.add(radioConditionPanel, BorderLayout.NORTH);
        searchConditionPanel.add(cardPanel, BorderLayout.CENTER);

        return searchConditionPanel;
    }

    /**
     * Creates the all panel.
     *
     * @return the j panel
     */
    private JPanel createAllPanel() {
        // Holds only an explanatory border and a stretching strut; the All search needs no inputs
        // beyond the shared date and status filters.
        int gridx = 0;
        int gridy = 0;
        int gridw = 0;
        int gridh = 0;

        // GridBag Constraints
        double weightx = 0.0;
        double weighty = 0;
        JPanel allPanel = new JPanel(new GridBagLayout());
        String str = "Search all records only by their date-time and/or type, as specified in the settings below.";
        allPanel.setBorder(new TitledBorder(null, str, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Border_FONT, Color.DARK_GRAY));

        allPanel.add(Box.createHorizontalStrut(5),
            new GridBagConstraints(gridx, gridy, gridw = 1, gridh = 1, weightx = 1.0, weighty, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return allPanel;

    }

    /**
     * Creates the gene panel.
     *
     * @return the j panel
     */
    private JPanel createGenePanel() {
        // The gene names and the label text come from the workspace genome build at the moment
        // this panel is built; the combo is filled only here.
        JPanel genePanel = new JPanel(new GridBagLayout());
        String buidName = WorkSpace.getInstance().getBuidName();
        
        
        String str = "Search records by gene names overlapping detected aberrations in the sample.";
        genePanel.setBorder(new TitledBorder(null, str, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Border_FONT, Color.DARK_GRAY));
        JLabel lblGeneName = new JLabel(CGHMessages.getMessage(80813) + " (" + buidName + "): ");
        AgilentLafControl.get().setStyle(lblGeneName, ":agilentlaf:Bold");
        // getAllGeneNames returns a TreeSet, so the combo lists names sorted and without
        // duplicates.
        TreeSet<String> arrayList = GenomeBuild.getAllGeneNames(buidName);
        comboGeneName = new JComboBox<String>(arrayList.toArray(new String[0]));
        // Adds type-to-search to the non-editable combo, so a gene in a long list can be found by
        // typing.
        SearchableUtils.installSearchable(comboGeneName);
        comboGeneName.setEditable(false);
        comboGeneName.setPreferredSize(new Dimension(210, 30));

        AgilentLafControl.get().setStyle(comboGeneName, ":bizlaf:Separated");

        genePanel.add(lblGeneName, new GridBagConstraints(0, 0, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 30, 2, 0), 0, 0));
        genePanel.add(comboGeneName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 2, 0), 0, 0));
        final int gridx = 0;
        int gridy = 0;
        int gridw = 0;
        int gridh = 0;
        // GridBag Constraints
        double weightx = 0.0;
        double weighty = 0;
        genePanel.add(Box.createHorizontalStrut(5),
            new GridBagConstraints(gridx + 2, gridy, gridw = 1, gridh = 1, weightx = 1.0, weighty, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return genePanel;
    }

    /**
     * Creates the interval panel.
     *
     * @return the j panel
     */
    private JPanel createIntervalPanel() {
        // The chromosome, start and stop fields and the contained/overlapping choice feed
        // formIntervalSearchQuery, queryIntervalSearch_OLD and the more-info balloon.
        JLabel chromoLabel = new JLabel(CGHMessages.getMessage(80817) + ": ");
        JLabel startPosLabel = new JLabel(CGHMessages.getMessage(81381) + ": ");
        JLabel stopPosLabel = new JLabel(CGHMessages.getMessage(81382) + ": ");
        AgilentLafControl.get().setStyle(chromoLabel, ":agilentlaf:Bold");
        AgilentLafControl.get().setStyle(startPosLabel, ":agilentlaf:Bold");
        AgilentLafControl.get().setStyle(stopPosLabel, ":agilentlaf:Bold");
        // Chromosome names come from the workspace build; goSearch strips their first three
        // characters, e.g. "chr7" becomes "7", before using them in SQL.
        comboChrs = new JComboBox<String>(GenomeBuild.getAllChromosomes(WorkSpace.getInstance().getBuidName()));
        txtStart = new NumericTextField(Integer.MAX_VALUE);
        txtStop = new NumericTextField(Integer.MAX_VALUE);

        comboChrs.setPreferredSize(new Dimension(65, 30));
        AgilentLafControl.get().setStyle(comboChrs, ":bizlaf:Separated");

        comboChrs.setMinimumSize(comboChrs.getPreferredSize());
        txtStart.setPreferredSize(new Dimension(100, 27));
        txtStop.setPreferredSize(new Dimension(100, 27));

        JPanel intervalPanel = new JPanel(new GridBagLayout());
        String str = "Search records by aberrations intervals in specified genomic region for the sample.";
        intervalPanel.setBorder(new TitledBorder(null, str, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Border_FONT, Color.DARK_GRAY));

        intervalPanel.add(chromoLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 30, 0, 0), 0, 0));
        intervalPanel.add(comboChrs, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        intervalPanel.add(startPosLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0));
        intervalPanel.add(txtStart, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        intervalPanel.add(stopPosLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0));
        intervalPanel.add(txtStop, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 10), 0, 0));

        intervalPanel.add(Box.createHorizontalStrut(5),
            new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Contained is the default and matches only intervals lying wholly inside start..stop;
        // overlapping matches any intersection.
        radioContainedIntervals = new JRadioButton(CGHMessages.getMessage(81389), true);
        radioOverlappingIntervals = new JRadioButton(CGHMessages.getMessage(81390));
        ButtonGroup radioOverlap = new ButtonGroup();
        radioOverlap.add(radioContainedIntervals);
        radioOverlap.add(radioOverlappingIntervals);
        int gridw = 0;
        int gridh = 1;
        JLabel lblIntervalType = new JLabel(CGHMessages.getMessage(81388) + ": ");
        // Second GridBag row (y 1) under the position fields; here gridw is reused as the x
        // position and moves on by 2 for each radio.
        intervalPanel.add(lblIntervalType, new GridBagConstraints(gridw, gridh, 2, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 30, 0, 0), 0, 0));
        intervalPanel.add(radioContainedIntervals, new GridBagConstraints(gridw = gridw + 2, gridh, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        intervalPanel.add(radioOverlappingIntervals, new GridBagConstraints(gridw = gridw + 2, gridh, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));

        return intervalPanel;

    }

    /**
     * Creates the date panel.
     *
     * @return the j panel
     */
    private JPanel createDatePanel() {
        // Builds the date filter (checkbox, range combo, From/To pickers) and the All/Signed-off
        // status choice; every date control starts disabled until the checkbox is ticked.
        JPanel datePanel = new JPanel(new GridBagLayout());
        datePanel.setBackground(BACKGROUND_COLOR);
        datePanel.setBorder(new JideTitledBorder(LINE_BORDER, " Filter Search By"));
        // check box for filtering by record date
        String text = CGHMessages.getMessage(83411);
        chkRecordByDate = new JCheckBox(text);
        AgilentLafControl.get().setStyle(chkRecordByDate, ":agilentlaf:Bold");
        // Enables the range combo together with the checkbox. The date pickers follow the checkbox
        // only when the combo holds the entry that allows manual dates (message 83414); for other
        // entries the combo listener drives them.
        chkRecordByDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = chkRecordByDate.isSelected();
                comboRecordDate.setEnabled(selected);
                String item = (String) comboRecordDate.getSelectedItem();
                if (CGHMessages.getMessage(83414).equals(item)) {
                    dateChooserFrom.setEnabled(selected);
                    dateChooserTo.setEnabled(selected);
                }
            }
        });

        // Both listeners match the selected text against CGHMessages strings, not indexes, so the
        // entry order affects only the display.
        comboRecordDate = new JComboBox<String>();
        comboRecordDate.setEnabled(false);
        comboRecordDate.addItem(CGHMessages.getMessage(84128));// for today
        comboRecordDate.addItem(CGHMessages.getMessage(83412)); // for past week
        comboRecordDate.addItem(CGHMessages.getMessage(83413));// for past month
        comboRecordDate.addItem(CGHMessages.getMessage(83414));// for select date
        comboRecordDate.setPreferredSize(new Dimension(220, 30));
        comboRecordDate.setMinimumSize(new Dimension(100, 30));

        dateChooserFrom = new JDateChooser();
        dateChooserFrom.setEnabled(false);
        dateChooserTo = new JDateChooser();
        dateChooserTo.setEnabled(false);

        dateChooserFrom.setPreferredSize(new Dimension(110, 30));
        dateChooserTo.setPreferredSize(new Dimension(110, 30));

        // Fires on every setSelectedItem as well as on user choice, including the call in
        // loadParameters. For any entry other than the manual one it overwrites both pickers from
        // today's date, so saved From/To dates survive only with the manual entry.
        comboRecordDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String dateType = (String) comboRecordDate.getSelectedItem();
                if (CGHMessages.getMessage(83414).equals(dateType)) {
                    dateChooserFrom.setEnabled(true);
                    dateChooserTo.setEnabled(true);
                    dateChooserFrom.setDate(dateChooserFrom.getDate());
                    dateChooserTo.setDate(dateChooserTo.getDate());
                } else {
                    dateChooserFrom.setEnabled(false);
                    dateChooserTo.setEnabled(false);
                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    if (CGHMessages.getMessage(83412).equals(dateType)) {
                        dateChooserTo.setDate(cal.getTime());
                        // Past week: To is today and From is six days earlier. With To on the
                        // 10th, From is the 4th, seven calendar days counting both ends.
                        cal.add(Calendar.DATE, -(7 - 1));
                        dateChooserFrom.setDate(cal.getTime());
                    } else if (CGHMessages.getMessage(83413).equals(dateType)) {
                        dateChooserTo.setDate(cal.getTime());
                        // Past month: From is 29 days before To, which makes thirty calendar days
                        // counting both ends.
                        cal.add(Calendar.DATE, -(30 - 1));
                        dateChooserFrom.setDate(cal.getTime());
                    } else {
                        // Any other entry, including the first, sets From and To to today;
                        // goSearch then stretches that to the whole day with 00:00:00 and
                        // 24:00:00.
                        dateChooserFrom.setDate(cal.getTime());
                        dateChooserTo.setDate(cal.getTime());
                    }
                }
            }
        });

        /* from -> To */
        datePanel.add(chkRecordByDate, new GridBagConstraints(0, 0, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
        datePanel.add(comboRecordDate, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        datePanel.add(new JLabel("   From: "), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        datePanel.add(dateChooserFrom, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        datePanel.add(new JLabel("   To: "), new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        datePanel.add(dateChooserTo, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 25), 0, 0));

        // Get Record by status
        JLabel lblRecordStatus = new JLabel("<html><b>" + CGHMessages.getMessage(81391) + ":</b></html> ");
        AgilentLafControl.get().setStyle(chkRecordByDate, ":agilentlaf:Bold");
        // All records is the default. Signed-off keeps only Reviewed rows in the review-row filter
        // and adds signoff=true to the interval and gene SQL.
        radioAllRecords = new JRadioButton(CGHMessages.getMessage(81392), true);
        radioSignedOffRecords = new JRadioButton(CGHMessages.getMessage(81393));

        ButtonGroup m_buttonGroup = new ButtonGroup();
        m_buttonGroup.add(radioAllRecords);
        m_buttonGroup.add(radioSignedOffRecords);

        JPanel statusPanel = new JPanel(new GridBagLayout());
        statusPanel.setOpaque(false);
        statusPanel.setBorder(new PartialLineBorder(Color.gray, 1, 8));
        statusPanel.add(lblRecordStatus, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
        statusPanel.add(radioAllRecords, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 0, 0), 0, 0));
        statusPanel.add(radioSignedOffRecords, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));

        // gridwidth 0 is GridBagConstraints.REMAINDER, so this strut runs to the end of row 2 and
        // takes the spare width.
        statusPanel.add(Box.createHorizontalStrut(5), new GridBagConstraints(1, 2, 0, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        datePanel.add(statusPanel, new GridBagConstraints(7, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));

        return datePanel;
    }

 
    
     /**
      * Creates the query panel.
      *
      * @return the j panel
      */
     private JPanel createQueryPanel() {
         // Builds the saved-query row: a combo of saved query names plus Save, Save As, Rename and
         // Delete. Choosing a name loads and runs that query through
         // actionComboQuerySelectionChanged.
         JButton btnSaveQuery;
         JButton btnSaveAsQuery;
         JButton btnRenameQuery;
         JButton btnDeleteQuery;
         JLabel lblLoadQuery;
         JPanel queryPanel = new JPanel(new GridBagLayout());
         queryPanel.setBackground(BACKGROUND_COLOR);
         queryPanel.setBorder(new JideTitledBorder(LINE_BORDER, " Search By Query"));
         btnSaveQuery = new JButton(CGHMessages.getMessage(5022)); // Save
         btnSaveAsQuery = new JButton(CGHMessages.getMessage(10028)); // SAVE AS
         btnRenameQuery = new JButton(CGHMessages.getMessage(6158)); // rename
         btnDeleteQuery = new JButton(CGHMessages.getMessage(5012)); // delete
         btnSaveQuery.setMnemonic(KeyEvent.VK_S);
         btnSaveAsQuery.setMnemonic(KeyEvent.VK_A);
         btnRenameQuery.setMnemonic(KeyEvent.VK_E);
         btnDeleteQuery.setMnemonic(KeyEvent.VK_D);
         btnSaveQuery.setFocusable(false);
         btnSaveAsQuery.setFocusable(false);
         btnRenameQuery.setFocusable(false);
         btnDeleteQuery.setFocusable(false);

         lblLoadQuery = new JLabel("Load Query: ");
         AgilentLafControl.get().setStyle(lblLoadQuery, ":agilentlaf:Bold");
         comboQueryList = new JComboBox<String>();
         comboQueryList.setPreferredSize(new Dimension(350, 30));
         comboQueryList.setMinimumSize(new Dimension(150, 30));
         queryPanel.add(lblLoadQuery, new GridBagConstraints(0, 0, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 1, 0), 0, 0));
         queryPanel.add(comboQueryList, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 1, 5), 0, 0));

         // Added without constraints, so each button takes the default relative position to the
         // right of the previous component in the same row.
         queryPanel.add(btnSaveQuery);
         queryPanel.add(btnSaveAsQuery);
         queryPanel.add(btnRenameQuery);
         queryPanel.add(btnDeleteQuery);

         // The strut at column 8, with weightx 1.0, takes the spare width so the combo and buttons
         // stay packed at the left.
         queryPanel.add(Box.createHorizontalStrut(5),
             new GridBagConstraints(8, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, 0));

         // Action Listener Attach
         btnSaveQuery.addActionListener(evt -> actionSaveQuery());
         btnSaveAsQuery.addActionListener(evt -> actionSaveAsQuery());
         btnRenameQuery.addActionListener(evt -> actionRenameQuery());
         btnDeleteQuery.addActionListener(evt -> actionDeleteQuery());
         // JComboBox fires this on every setSelectedItem and setSelectedIndex, not only on user
         // choice. Saving, renaming or deleting a query therefore comes back into
         // actionComboQuerySelectionChanged with the newly selected name.
         comboQueryList.addActionListener(evt -> actionComboQuerySelectionChanged());
         return queryPanel;
     }

    /**
     * Creates the button panel.
     *
     * @return the j panel
     */
    private JPanel createButtonPanel() {
        // Builds the bottom bar: pagination controls, the match count label and the open/close
        // buttons. Which buttons show, and their labels, depend on the triage and QC flags set in
        // the constructor.
        JButton btnOpenTriage;
        JButton btnOpenQCMetrics;
        JButton btnClose;
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        JPanel Actionbuttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        // Must run before the layout below, which adds paginiationPanel, and before any search,
        // because setPaginationPanelVisibility and resetPaginationAttributes use its buttons.
        createPaginationPanel();
        // Report
        lblRecordsFoundCount = new JLabel("Number of matching records: " + recordFoundCount);
        btnOpenTriage = new JButton("Open in " + CGHMessages.getMessage(83453));

        btnOpenQCMetrics = new JButton("Open " + CGHMessages.getMessage(10020));

        btnClose = new JButton(CGHMessages.getMessage(5009));

        btnOpenTriage.setMnemonic(KeyEvent.VK_T);
        btnOpenQCMetrics.setMnemonic(KeyEvent.VK_M);
        btnClose.setMnemonic(KeyEvent.VK_C);

        lblRecordsFoundCount.setHorizontalTextPosition(JLabel.LEFT);
        AgilentLafControl.get().setStyle(lblRecordsFoundCount, ":agilentlaf:Bold");

        // Requires the Opening of Triage privilege; without it the user only gets an error dialog.
        btnOpenTriage.addActionListener(evt -> {

            if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage")) {
                actionOpenTriage(null, false);
            } else {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(84069, new Object[] { "Opening of Triage" }),
                    CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
            }
        });

        // The QC button checks the same Opening of Triage privilege string as the triage button.
        btnOpenQCMetrics.addActionListener(evt -> {
            if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage")) {

                actionOpenQCMetrics();
            } else {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(84069, new Object[] { "Opening of Triage" }),
                    CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
            }
        });

        btnClose.addActionListener(evt -> actionClose());

        // set properties and visibility , hide and show button according to callTriage and Qc metrics
        // Button open in Triage or add record in triage
        if (!callFrom_QCMetrics) {

            // Outside QC mode the triage button is shown, relabelled Add Record(s) in triage mode.
            // The QC button below is shown only outside triage mode, so with both flags false both
            // buttons appear, and with both true neither does.
            if (callFrom_Triage) {
                btnOpenTriage.setText("Add Record(s) in " + CGHMessages.getMessage(83453)); // add in triage
            }
            Actionbuttons.add(btnOpenTriage);
        }

        if (!callFrom_Triage) {
            if (callFrom_QCMetrics) {
                // add record in QC
                btnOpenQCMetrics.setText("Add Record(s) in " + CGHMessages.getMessage(10020));
            }
            Actionbuttons.add(btnOpenQCMetrics);
        }
        Actionbuttons.add(btnClose);
        int gridx = 0;
        int gridy = 0;
        int gridw = 0;
        int gridh = 0;

        // GridBag Constraints
        double weightx = 0.0;
        double weighty = 0;

        // Three columns: pagination (stretches), the count label (stretches, centred) and the
        // action buttons at their natural size.
        buttonPanel.add(paginiationPanel, new GridBagConstraints(gridx, gridy, gridw = 1, gridh = 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        buttonPanel.add(lblRecordsFoundCount, new GridBagConstraints(gridx + 1, gridy, gridw, gridh, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        buttonPanel.add(Actionbuttons, new GridBagConstraints(gridx + 2, gridy, gridw, gridh, weightx, weighty, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        return buttonPanel;
    }

   
    /**
     * Action combo query selection changed.
     *
     * @return the object
     */
    @SuppressWarnings("unchecked")
    private Object actionComboQuerySelectionChanged() {
        // Loads the chosen saved query from RecordSearchQuery as a name-keyed map, turns it into
        // the 17-slot settings array, applies it with loadParameters, then clears the table and
        // runs the search. If the query is missing, the name list is reloaded instead.
        String query = comboQueryList.getSelectedItem().toString();
        // The placeholder entry has no settings, so the method stops here and leaves the form
        // untouched.
        if ("Select Query".equals(query))
            return false;
        Map<String, Object> map = new HashMap<>();
        try {
            Object obj = PersistenceManager.getReference().getValue("RecordSearchQuery", query, "GET_DETAIL_BY_QUERY_ID",
                null);
            if (obj != null && obj instanceof Map) {
                map = (Map<String, Object>) obj;
            }
        } catch (CGHException | IncompleteImportException e) {
            e.printStackTrace();
        }
        // An empty map and a failed lookup both end up here, because map starts as an empty
        // HashMap and is replaced only by a Map result.
        if (map == null || map.isEmpty()) {
            String msg = "Query '" + query + "' was not found in database.\nSome user might have deleted it.";
            CGHJOptionPane.showMessageDialog(dlg, msg, "Query Missing", JOptionPane.WARNING_MESSAGE);
            comboQueryList.setModel(RSD_PrevDataLoader.loadListOfSavedQueryNames());
            comboQueryList.setSelectedIndex(0);
        } else {
            try {
                // Slots follow the layout described in getCurrentParameters. Slots 5 and 9 are not
                // stored in saved queries and are rebuilt as the negation of 4 and 8; for example,
                // Int_Contained false gives overlapping true.
                Object[] prevData = new Object[17];
                prevData[0] = map.get("IntervalSearch");
                prevData[1] = map.get("Int_Chr");
                prevData[2] = map.get("Int_Start");
                prevData[3] = map.get("Int_Stop");
                prevData[4] = map.get("Int_Contained");
                prevData[5] = !((boolean) prevData[4]); // Int_OverLap value will be opposite to that of Int_Contained
                prevData[6] = map.get("GeneSearch");
                prevData[7] = map.get("Gene");

                prevData[8] = map.get("AllRecords");
                prevData[9] = !((boolean) prevData[8]); // "SignOff" value will be opposite to that of "AllRecords"

                prevData[10] = map.get("DateSearch");
                prevData[11] = map.get("Date_Type");
                // Saved dates are dd-MMM-yyyy strings and become Date objects here; loadParameters
                // accepts either form in slots 12 and 13. A ParseException skips loadParameters
                // entirely, but the clear and search below still run with whatever the form holds.
                prevData[12] = sdf.parse((String) map.get("Date_From"));
                prevData[13] = sdf.parse((String) map.get("Date_To"));

                prevData[14] = map.get("AdvanceSearch");
                prevData[15] = map.get("Adv_Conditions");
                prevData[16] = map.get("AllSearch");
                loadParameters(prevData);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Clearing first drops the old rows; the search then resets paging and stores its own
            // settings snapshot.
            actionClearButtonClicked();
            actionSearchButtonClicked();
        }

        return true;
    }

    /**
     * Action delete query.
     *
     * @return the object
     */
    private Object actionDeleteQuery() {
        // Asks for confirmation, deletes the query found by name, reloads the name list and
        // selects the first entry, which fires the combo listener again.
        String queryName = comboQueryList.getSelectedItem().toString();
        if (isSelectedQueryValid(queryName)) {
            int option = CGHJOptionPane.showConfirmDialog(dlg, CGHMessages.getMessage(84083), CGHMessages.getMessage(5157), JOptionPane.YES_NO_OPTION);
            if (option == JOptionPane.YES_OPTION) {
                try {
                    // The id comes from a GET_ID_BY_NAME lookup; if that lookup throws,
                    // getRecordSearchIdByName returns an empty string and that string is passed to
                    // delete.
                    PersistenceManager.getReference().delete("RecordSearchQuery", getRecordSearchIdByName(queryName));
                    comboQueryList.setModel(RSD_PrevDataLoader.loadListOfSavedQueryNames());
                    comboQueryList.setSelectedIndex(0);
                } catch (CGHException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Action rename query.
     *
     * @return the object
     */
    private Object actionRenameQuery() {
        // Prompts for a new name until validateCriteriaName accepts it, then renames by id and
        // selects the new name, which fires the combo listener and reruns that query.
        String queryName = comboQueryList.getSelectedItem().toString();
        String changeTo = null;
        String criteriaName = null;
        if (isSelectedQueryValid(queryName)) {
            do {
                criteriaName = CGHJOptionPane.showInputDialog(dlg, "Enter new name for query '" + queryName + "':", CGHMessages.getMessage(83419), JOptionPane.QUESTION_MESSAGE);
                // Cancelling the prompt returns null rather than false; the button lambda ignores
                // the result either way.
                if (criteriaName == null)
                    return criteriaName;
            } while (!validateCriteriaName(criteriaName));
            // Validation checks the trimmed text and the stored name is trimmed too.
            // IS_QUERY_PRESENT rejects any existing name, including the query's current one.
            criteriaName = criteriaName.trim();
            String id;
            try {
                id = getRecordSearchIdByName(queryName);

                changeTo = criteriaName;
                PersistenceManager.getReference().setValue("RecordSearchQuery", id, "RENAME", changeTo, null);

                comboQueryList.setModel(RSD_PrevDataLoader.loadListOfSavedQueryNames());
                comboQueryList.setSelectedItem(criteriaName);
            } catch (CGHException e) {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }

    /**
     * Action save query.
     *
     * @return the object
     */
    @SuppressWarnings("unchecked")
    private Object actionSaveQuery() {
        // Saving runs the same checks as a search. If the placeholder is selected the call becomes
        // Save As; otherwise the selected query's stored map is replaced with the current
        // settings.
        if (validationsBeforeSearch()) {
            String queryName = comboQueryList.getSelectedItem().toString();
            // With no real query selected there is nothing to update, so the user is asked for a
            // new name instead.
            if ("Select Query".equals(queryName)) {
                return actionSaveAsQuery();
            }

            try {
                Map<String, Object> map = (Map<String, Object>) getCurrentParameters(true);
                // UPDATE_DATA is keyed by the id looked up from the selected name; the map from
                // getCurrentParameters(true) leaves out the derived slots 5 and 9.
                PersistenceManager.getReference().setValue("RecordSearchQuery", getRecordSearchIdByName(queryName), "UPDATE_DATA", 0, map);
                
                CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(84082), CGHMessages.getMessage(81006), JOptionPane.INFORMATION_MESSAGE);

            } catch (CGHException e1) {
                e1.printStackTrace();
            }
        } else
            return false;

        return true;
    }

    /**
     * Action save as query.
     *
     * @return the object
     */
    @SuppressWarnings("unchecked")
    private Object actionSaveAsQuery() {
        // Validates the form, prompts until a valid unused name is entered (cancel returns false),
        // stores the settings map under that name and selects it in the reloaded list.
        if (validationsBeforeSearch()) {
            try {
                String criteriaName = null;
                do {
                    criteriaName = CGHJOptionPane.showInputDialog(dlg, "Enter query name: ", CGHMessages.getMessage(83419), JOptionPane.QUESTION_MESSAGE);
                    if (criteriaName == null)
                        return false;
                } while (!validateCriteriaName(criteriaName));
                criteriaName = criteriaName.trim();

                Map<String, Object> map = (Map<String, Object>) getCurrentParameters(true);

                // SET_DATA_FOR_SEARCH_QUERY is keyed by the name; validateCriteriaName has already
                // rejected names that exist.
                PersistenceManager.getReference().setValue("RecordSearchQuery", criteriaName, "SET_DATA_FOR_SEARCH_QUERY", 0, map);

                comboQueryList.setModel(RSD_PrevDataLoader.loadListOfSavedQueryNames());
                // Selecting the new name fires actionComboQuerySelectionChanged, which reloads
                // these settings and runs the search.
                comboQueryList.setSelectedItem(criteriaName);
            } catch (CGHException e) {
                e.printStackTrace();
            }
        } else
            return false;
        return true;
    }

    /**
     * Load parameters.
     *
     * @param sb
     *            the sb
     * @return the object
     */
    private Object loadParameters(Object[] sb) {

        // Applies a 17-slot settings array (layout in getCurrentParameters) to the form. Any
        // failure, such as a missing or wrongly typed slot, is printed, leaves the form partly
        // applied and returns false.
        try {
            
            // A similar-interval position in the workspace takes priority. Its slots 0 to 2 give
            // chromosome, start and stop, both dates become today and a search runs at once; sb is
            // ignored in that case.
            Object[] tempSB = (Object[]) ws.get(CytoWorkspaceKeys.SEARCH_SIMILAR_INTERVAL_POSITION);
            if (tempSB != null) {
                radioIntervalSearch.setSelected(true);
                // setSelected does not fire the radio's action listener; doClick does, and that
                // shows the INTERVAL card.
                radioIntervalSearch.doClick();
                comboChrs.setSelectedItem(tempSB[0]);
                txtStart.setText(String.valueOf(tempSB[1]));
                txtStop.setText(String.valueOf(tempSB[2]));

                dateChooserFrom.setDate(new Date());
                dateChooserTo.setDate(new Date());
                actionSearchButtonClicked();

                return true;
            }
            // The radio values are set first; the doClick calls below then fire the card listeners
            // only for the radio that ended up selected.
            radioIntervalSearch.setSelected((boolean) sb[0]);
            comboChrs.setSelectedItem(sb[1]);
            txtStart.setText((String) sb[2]);
            txtStop.setText((String) sb[3]);
            radioContainedIntervals.setSelected((boolean) sb[4]);
            radioOverlappingIntervals.setSelected((boolean) sb[5]);
            radioGeneSearch.setSelected((boolean) sb[6]);
            comboGeneName.setSelectedItem(sb[7]);

            if (radioIntervalSearch.isSelected())
                radioIntervalSearch.doClick();
            if (radioGeneSearch.isSelected())
                radioGeneSearch.doClick();

            if (radioContainedIntervals.isSelected())
                radioContainedIntervals.doClick();
            if (radioOverlappingIntervals.isSelected())
                radioOverlappingIntervals.doClick();

            // Slots 8 and 9 are the All and Signed-off status radios, which share one group.
            radioAllRecords.setSelected((boolean) sb[8]);
            radioSignedOffRecords.setSelected((boolean) sb[9]);

            if (radioAllRecords.isSelected())
                radioAllRecords.doClick();
            if (radioSignedOffRecords.isSelected())
                radioSignedOffRecords.doClick();

            // set inverted here, the doClick below toggles it back and refreshes the date controls
            chkRecordByDate.setSelected(!Boolean.valueOf(sb[10].equals(Boolean.TRUE)));
            // The dates are set before the checkbox click; a parse or cast failure here is printed
            // and the pickers keep their old dates.
            try {
                if (sb[12] instanceof String) {
                    dateChooserFrom.setDate(sdf.parse((String) sb[12]));
                    dateChooserTo.setDate(sdf.parse((String) sb[13]));
                } else {
                    dateChooserFrom.setDate((Date) sb[12]);
                    dateChooserTo.setDate((Date) sb[13]);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            chkRecordByDate.doClick();

            // Setting the range entry fires the combo listener, which for any entry other than the
            // manual one replaces the dates restored above with dates computed from today.
            comboRecordDate.setSelectedItem(sb[11]);
            radioAdvanceSearch.setSelected((boolean) sb[14]);
            if (radioAdvanceSearch.isSelected())
                radioAdvanceSearch.doClick();
            try {
                // Slot 15 holds the advanced conditions; if they cannot be loaded, the advanced
                // panel is cleared instead.
                attributeSearchPanel.loadValuesFromSavedQuery(sb[15]);
            } catch (Exception e) {
                attributeSearchPanel.clearValues();
            }
            // The search-type radios are restored in the order 0, 6, 14, 16, so the last true slot
            // wins and its doClick leaves its card showing.
            radioAllSearch.setSelected((boolean) sb[16]);
            if (radioAllSearch.isSelected())
                radioAllSearch.doClick();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Gets the current parameters.
     *
     * @param isSaveQuery
     *            the is save query
     * @return the current parameters
     */
    private Object getCurrentParameters(boolean isSaveQuery) {

        // Snapshot of the form as a 17-slot array: 0 interval search, 1 chromosome, 2 start text,
        // 3 stop text, 4 contained, 5 overlapping, 6 gene search, 7 gene, 8 all records, 9 signed
        // off, 10 date filter on, 11 range entry, 12 and 13 From and To as dd-MMM-yyyy strings, 14
        // advanced search, 15 advanced conditions, 16 all search. loadParameters,
        // actionComboQuerySelectionChanged and checkIfSettingsAreIdentical all depend on this
        // order.
        Object[] currentSB = new Object[17];
        currentSB[0] = radioIntervalSearch.isSelected();
        currentSB[1] = comboChrs.getSelectedItem();
        currentSB[2] = txtStart.getText();
        currentSB[3] = txtStop.getText();

        currentSB[4] = radioContainedIntervals.isSelected();
        currentSB[5] = radioOverlappingIntervals.isSelected();

        currentSB[6] = radioGeneSearch.isSelected();
        currentSB[7] = comboGeneName.getSelectedItem();

        currentSB[8] = radioAllRecords.isSelected();
        currentSB[9] = radioSignedOffRecords.isSelected(); // signedOff

        currentSB[10] = chkRecordByDate.isSelected(); // dateSelected
        currentSB[11] = comboRecordDate.getSelectedItem();
        // Dates are stored formatted to the day, so two snapshots that differ only in time of day
        // compare equal in checkIfSettingsAreIdentical.
        currentSB[12] = sdf.format(dateChooserFrom.getDate());
        currentSB[13] = sdf.format(dateChooserTo.getDate());

        currentSB[14] = radioAdvanceSearch.isSelected();
        currentSB[15] = attributeSearchPanel.getSelectedConditionMap();
        currentSB[16] = radioAllSearch.isSelected();
        if (!isSaveQuery)
            return currentSB;

        // The saved-query form drops slots 5 and 9 and uses named keys.
        // actionComboQuerySelectionChanged rebuilds the array from these names, so the key
        // spellings on both sides must match.
        Map<String, Object> map = new HashMap<>();

        map.put("IntervalSearch", currentSB[0]);
        map.put("Int_Chr", currentSB[1]);
        map.put("Int_Start", currentSB[2]);
        map.put("Int_Stop", currentSB[3]);
        map.put("Int_Contained", currentSB[4]);

        map.put("GeneSearch", currentSB[6]);
        map.put("Gene", currentSB[7]);

        map.put("AllRecords", currentSB[8]);

        map.put("DateSearch", currentSB[10]);
        map.put("Date_Type", currentSB[11]);
        map.put("Date_From", currentSB[12]);
        map.put("Date_To", currentSB[13]);

        map.put("AdvanceSearch", currentSB[14]);
        map.put("Adv_Conditions", currentSB[15]);

        map.put("AllSearch", currentSB[16]);

        return map;

    }

    /**
     * Gets the record search id by name.
     *
     * @param criteriaName
     *            the criteria name
     * @return the record search id by name
     */
    private String getRecordSearchIdByName(String criteriaName) {
        // Returns the stored id for a query name; if the lookup throws, it returns the empty
        // string id started with.
        String id = "";
        try {
            Object obj = PersistenceManager.getReference().getValue("RecordSearchQuery", "", "GET_ID_BY_NAME", criteriaName);
            id = (String) obj;
        } catch (CGHException | IncompleteImportException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Checks if is selected query valid.
     *
     * @param query
     *            the query
     * @return true, if is selected query valid
     */
    private boolean isSelectedQueryValid(String query) {
        // Null, empty or the Select Query placeholder shows an error and returns false; any other
        // name is accepted without a database check.
        if (query == null || query.isEmpty() || "Select Query".equals(query))
            CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(84084), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
        else
            return true;
        return false;
    }

    /**
     * Validate criteria name.
     *
     * @param criteriaName
     *            the criteria name
     * @return true, if successful
     */
    private boolean validateCriteriaName(String criteriaName) {
        // Trims the name, then rejects in order: empty text, special characters per CGHUtil or an
        // @, more than 50 characters, and any name IS_QUERY_PRESENT reports as existing. Each
        // rejection shows its own error. Null returns false silently, but callers already treat
        // null as cancel before calling here.
        if (criteriaName != null)
            criteriaName = criteriaName.trim();
        if (criteriaName == null)
            return false;
        if (criteriaName.equals("") || criteriaName.length() == 0) {
            CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(83421), CGHMessages.getMessage(80126), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (CGHUtil.checkSpecialCharsInName(criteriaName) || criteriaName.contains("@")) {
            CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(30811), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Length is counted after trimming, so 50 visible characters pass even with surrounding
        // spaces.
        int max = 50;
        if (criteriaName.length() > max) {
            CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getPattern(83422, new Object[] { max }),
                CGHMessages.getMessage(80126), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // If the lookup fails, isQueryPresent stays false and the name is accepted.
        boolean isQueryPresent = false;
        try {
            Object obj = PersistenceManager.getReference().getValue("RecordSearchQuery", criteriaName, "IS_QUERY_PRESENT", null);
            if (obj instanceof Boolean)
                isQueryPresent = (boolean) obj;
        } catch (CGHException | IncompleteImportException e) {
            e.printStackTrace();
        }
        if (isQueryPresent) {
            CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getPattern(83420, new Object[] { criteriaName }), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Action close.
     *
     * @return the object
     */
    private Object actionClose() {
        // Saves settings through dialogClosing before closing; every successful hand-off to triage
        // or QC ends here.
        dialogClosing();
        close();
        return true;
    }

    /**
     * Action open qc metrics.
     *
     * @return the object
     */
    @SuppressWarnings("unchecked")
    private Object actionOpenQCMetrics() {

        // Outside QC mode, closes this dialog and opens a QC metrics dialog on the ticked records.
        // In QC mode, adds the ticked records to the workspace QC record list after a size-limit
        // prompt and a duplicate check. Every path returns false.
        ArrayList<String> list = recordModel.getCheckedRecordIds();
        if (list == null || list.isEmpty()) {
            String text = "Please select record(s) by clicking on checkbox column.";
            CGHJOptionPane.showMessageDialog(dlg, text, "Open QC-Metrics View", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Checking for limit of records shown in QC metrics
        int checkLimit = CGHUtil.getProperty("QC_METRICS_DIALOG_TO_BE_DISPLAYED_FOR_RECORDS", 5000);
        // Set when the merged list must be cut to checkLimit, which is the
        // QC_METRICS_DIALOG_TO_BE_DISPLAYED_FOR_RECORDS property (5000 by default).
        boolean iLimitExceeds = false;

        // The wait cursor is reset in finally, even if building or showing the QC dialog throws.
        if (!callFrom_QCMetrics) {
            try {
                CGHUIManager.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // This dialog closes before the QC dialog is built.
                actionClose();
                QCMetricsViewDialog qcdlg = new QCMetricsViewDialog(list);
                qcdlg.setShowAddRecord(true);
                qcdlg.display();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CGHUIManager.frame.setCursor(Cursor.getDefaultCursor());
            }
        } else {

            // The workspace list seeds a LinkedHashSet, so the merge below keeps the existing ids
            // first, in their order, and drops repeats.
            Object obj = ws.get(CytoWorkspaceKeys.QC_METRIC_RECORD_DATA);
            List<String> qc_list = null;
            // If list already exists within workspace , load from there
            LinkedHashSet<String> existingList = new LinkedHashSet<String>();
            if (obj instanceof List) {
                qc_list = (List<String>) obj;
                existingList.addAll((List<String>) obj);
            }
            int qc_list_size = 0;
            if (qc_list != null) {
                qc_list_size = qc_list.size();
            }
            // If new selection plus old selection exceeds the limit, slice list to the limit

            if (checkLimit < (qc_list_size + list.size())) {

                // Cancel leaves the workspace unchanged; OK continues and the list is cut later.
                Object[] args = new Object[] { checkLimit, checkLimit };
                String msg = CGHMessages.getPattern(83891, args);
                int response = CGHJOptionPane.showConfirmDialog(dlg, msg, CGHMessages.getMessage(83135), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

                if (JOptionPane.CANCEL_OPTION == response) {
                    return false;
                }

                iLimitExceeds = true;
            }

            // If any ticked record is already in the QC list, the whole add stops with an error
            // listing the name and method of each such record, and nothing is added.
            ArrayList<String> existingRecordsSelected = new ArrayList<String>();
            String name, methodName;
            for (int i = 0; i < list.size(); i++) {

                if (qc_list != null && qc_list.contains(list.get(i))) {
                    com.telvizo.cgh.dal.entity.Record record = ws.getRecords().getRecordById(list.get(i));

                    name = record.getName();
                    methodName = record.getAnalysisSettings().getMethodName();

                    existingRecordsSelected.add(CGHMessages.getPattern(83369, new Object[] { name, methodName }));
                }
            }
            if (!existingRecordsSelected.isEmpty()) {
                JLabel lbl = new JLabel(CGHMessages.getMessage(84240));

                JScrollPane scrollPane = CGHUtil.getTextAreaInScrollPane(existingRecordsSelected);
                scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                JPanel panel = new JPanel(new BorderLayout(2, 2));
                panel.add(lbl, BorderLayout.NORTH);
                panel.add(scrollPane, BorderLayout.CENTER);

                CGHJOptionPane.showMessageDialog(getDialogInstance(), panel, CGHMessages.getErrorMessage(2005), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Add new selection to existing ;

            existingList.addAll(list);
            // The merged list has the existing ids first, then the new ones in ticked order.
            List<String> sortedRecordWorkFlowIdList = new ArrayList<String>(existingList);

            // Truncation keeps the first checkLimit ids. With limit 5000, 4990 existing and 20
            // ticked, the merged 5010 are cut to 5000: all 4990 existing plus the first 10 new.
            if (iLimitExceeds)
                sortedRecordWorkFlowIdList = sortedRecordWorkFlowIdList.subList(0, checkLimit);

            // Removing the existing ids leaves only the additions (10 in that example), and only
            // those are stored under QC_METRIC_RECORD_DATA.
            if (qc_list != null)
                sortedRecordWorkFlowIdList.removeAll(qc_list);
            ws.set(CytoWorkspaceKeys.QC_METRIC_RECORD_DATA, sortedRecordWorkFlowIdList);

            actionClose();

        }
        return false;

    }

    /**
     * Action open triage.
     *
     * @param recordId
     *            the record id
     * @param isOpenByDoubleClick
     *            the is open by double click
     * @return the object
     */
    private Object actionOpenTriage(String recordId, boolean isOpenByDoubleClick) {
        // resetting tables selection
        WorkSpace.getInstance().set(CytoWorkspaceKeys.SELECTED_ADD_REMOVE_COLUMN_FOR_CGH_PROBE_TABLE, null);
        // Both probe-table column selections are cleared before any triage view opens.
        WorkSpace.getInstance().set(CytoWorkspaceKeys.SELECTED_ADD_REMOVE_COLUMN_FOR_SNP_PROBE_TABLE, null);
        // Opening Triage
        ArrayList<String> list = null;

        // A null recordId means the button path, which uses the ticked rows; a double-click passes
        // the clicked row's id.
        if (recordId == null) {
            list = recordModel.getCheckedRecordIds();
        } else {
            list = new ArrayList<>();
            list.add(recordId);
        }
        if (list != null && list.size() > 0) {
            // Only a double-click outside triage mode asks for confirmation. NO returns without
            // opening; closing the prompt any other way carries on.
            if (!callFrom_Triage && isOpenByDoubleClick) {
                String str = CGHMessages.getMessage(80605);
                int confirm = CGHJOptionPane.showConfirmDialog(dlg, str, CGHMessages.getMessage(81350), JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.NO_OPTION)
                    return false;
            }

            // The review view's checkedJobs is filled with workflow job ids before
            // openStackedTriageView, and is reset to empty both here and in finally, so it holds
            // ids only during this call.
            reviewdlg.checkedJobs = new ArrayList<String>();
            try {
                // A null or false from isStackedViewOpen takes the open-a-new-view branch; true
                // adds to the view that is already open.
                Boolean isStackedViewOpen = CGHUtil.isStackedViewOpen();
                if (isStackedViewOpen == null || !isStackedViewOpen) {// For Add records in case of not opened triage
                    // MAX_RECORDS_IN_MULTI_SAMPLE_TRIAGE (24 by default) caps a new view: 25
                    // ticked records show an error and nothing opens.
                    int allowed = CGHUtil.getProperty("MAX_RECORDS_IN_MULTI_SAMPLE_TRIAGE", 24);
                    if (list.size() > allowed) {
                        CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getPattern(83487, new Object[] { allowed }), CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            // Each record id is turned into its workflow job id; records whose
                            // lookup throws or returns null are skipped silently.
                            Object obj = PersistenceManager.getReference().getValue("RecordSearchQuery", list.get(i), "GET_WORKFLOW_JOB_ID", null);
                            if (obj != null) {
                                reviewdlg.checkedJobs.add((String) obj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // This dialog closes before the triage view opens.
                    actionClose();
                    reviewdlg.openStackedTriageView();
                } else {// For Add records in case of already opened triage

                    // Existing view: load each Record, keep those with a non-empty workflow job id
                    // and let the mediator validate the batch. Then add each record and reorganize
                    // the three views; a failed validation adds nothing and leaves this dialog
                    // open.
                    List<Record> recordList = new ArrayList<Record>();
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            Record r = null;
                            Object obj = PersistenceManager.getReference().getValue("Record", list.get(i), "RECORD_BY_ID", null);

                            if (obj instanceof Record) {
                                r = (Record) obj;
                                String jobId = r.getWorkflowJobId();
                                if (jobId != null && jobId.length() > 0)
                                    recordList.add(r);
                            }
                        } catch (CGHException | IncompleteImportException e) {
                            e.printStackTrace();
                        }
                    }
                    StackedTriageView stackedView = StackedTriageView.getInstance();
                    boolean status = stackedView.getStackedMediator().addMultipleRecordValidations(recordList);
                    if (!status) {
                        return false;
                    } else
                        for (Record record : recordList) {
                            stackedView.getStackedMediator().addRecord(record);
                        }
                    stackedView.getStackedMediator().action_reOrganize3Views();
                    // Close dialog
                    actionClose();
                    // Show messages
                    stackedView.virtualDiploidMessage(recordList, null);
                    stackedView.snpCallRateFailedMessage(recordList, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reviewdlg.checkedJobs = new ArrayList<String>();
            }
            return true;
        } else {
            String msg = "Please select record(s) by clicking on checkbox column. \nOr double-click on row to open triage view.";
            CGHJOptionPane.showMessageDialog(dlg, msg, "Open Triage View", JOptionPane.WARNING_MESSAGE);
            return false;
        }

    }

    /**
     * Action show hide columns.
     *
     * @return the object
     */
    @SuppressWarnings("unchecked")
    private Object actionShowHideColumns() {
        // Shows the column chooser. If its static isListChanged flag is set afterwards, reads the
        // chosen columns from the workspace, resets the model columns, fetches data for added
        // columns and rebuilds the table.
        RSD_ColumnSelectionDialog colSelectionDlg = new RSD_ColumnSelectionDialog();
        try {
            colSelectionDlg.display();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (RSD_ColumnSelectionDialog.isListChanged()) {
            ArrayList<String> selectedColumnList = (ArrayList<String>) ws.get(CytoWorkspaceKeys.ADDED_COLUMNS_IN_SEARCH_RECORD_DIALOG);
            recordModel.setColumns(selectedColumnList.toArray(new String[0]));
            populateDataForAddedAttributes(selectedColumnList);
            // The structure change recreates the table columns; refreshTable then reapplies widths
            // and renderers through setTableColumnRenderer.
            recordModel.fireTableStructureChanged();
            refreshTable(recordData);
        }

        return true;
    }

    /**
     * Action search button clicked.
     *
     * @return the object
     */
    private Object actionSearchButtonClicked() {

        // Starts a fresh search: paging goes back to page 0 with no count and no query, goSearch
        // runs, and the form is snapshotted so Next and Back can tell whether the settings changed
        // since.
        dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        long startTime = System.currentTimeMillis();// Check time
        resetPaginationAttributes(false);
        goSearch();
        // The snapshot is taken even when validation failed inside goSearch.
        searchedSettings = (Object[]) getCurrentParameters(false);

        CytoUtil.addLoggerForPerformanceMeasures(startTime, "search record");
        dlg.setCursor(Cursor.getDefaultCursor());

        return true;
    }

    /**
     * Action clear button clicked.
     *
     * @return the object
     */
    private Object actionClearButtonClicked() {
        // Empties the table and the count label and resets paging; the form settings stay as they
        // are.
        dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        refreshTable(null);
        resetPaginationAttributes(false);
        recordTable.repaint();
        dlg.setCursor(Cursor.getDefaultCursor());
        return true;
    }

    

    /**
     * Go search.
     */
    @SuppressWarnings("unchecked")
    private void goSearch() {
        // A failed check resets paging, which hides the Next/Back panel; the table keeps its old
        // rows.
        if (!validationsBeforeSearch()) {
            resetPaginationAttributes(false);
            return;
        }
        // Range strings cover whole days in dd-MMM-yyyy HH:mm:ss form. Parsing 24:00:00 gives
        // midnight at the start of the day after To, so every time on the To day is included. The
        // strings are built even when the date filter is off.
        String dateFrom = sdf.format(dateChooserFrom.getDate()) + " 00:00:00";
        String dateTo = sdf.format(dateChooserTo.getDate()) + " 24:00:00";
        // limitOffset is {limit, limit * incrementor}, or null when the search size is 0; its
        // offset picks the current page.
        Integer[] limitOffset = getLimitOffset();
        if (radioIntervalSearch.isSelected()) {
            String chrName = comboChrs.getSelectedItem().toString().substring(3);// remove chr
            // validationsBeforeSearch has already checked that start and stop are integers with
            // start < stop.
            int start = Integer.parseInt(txtStart.getText());
            int stop = Integer.parseInt(txtStop.getText());
            // With the flag off, the _OLD query returns all matches at once and recordFoundCount
            // stays 0, which keeps the pagination panel hidden.
            if (!searchDataFromSampleReviewTable)
                recordData = queryIntervalSearch_OLD(chrName, start, stop, dateFrom, dateTo);
            else {
                // Pagination
                if (recordFoundCount == 0) {
                    // Only the first page builds the query and counts matches. Next and Back keep
                    // recordFoundCount and reuse currentQuery, which by then may end with LIMIT ?
                    // OFFSET ?.
                    currentQuery = formIntervalSearchQuery(chrName, start, stop);
                    fetchTotalCount(currentQuery, limitOffset);
                }

                // A zero count skips the page query and leaves recordData null, which shows an
                // empty table.
                recordData = (recordFoundCount != 0) ? queryIntervalSearch(currentQuery, chrName, start, stop, dateFrom, dateTo, limitOffset) : null;
            }

        } else if (radioGeneSearch.isSelected()) {
            if (!searchDataFromSampleReviewTable)
                recordData = queryGeneSearch_OLD(dateFrom, dateTo);
            else {
                // Pagination
                if (recordFoundCount == 0) {
                    // Same first-page pattern as the interval search, with the query built from
                    // the gene's position in the build.
                    currentQuery = formGeneSearchQuery();
                    fetchTotalCount(currentQuery, limitOffset);
                }

                recordData = (recordFoundCount != 0) ? queryGeneSearch(currentQuery, dateFrom, dateTo, limitOffset) : null;
            }

        } else if (radioAdvanceSearch.isSelected()) {// advance search

            if (searchDataFromSampleReviewTable) {
                if (recordFoundCount == 0) {
                    // The advanced panel builds its own SQL from the date and status choices;
                    // fetchTotalCount binds the panel's getSearchQueryValues to it.
                    currentQuery = attributeSearchPanel.formAttributeSearchQuery(dateFrom, dateTo, chkRecordByDate.isSelected(), radioSignedOffRecords.isSelected());
                    fetchTotalCount(currentQuery, limitOffset);
                }
                boolean isSignedOff = radioSignedOffRecords.isSelected();
                if (recordFoundCount != 0) {

                    // The page of ids from the paged query is then filtered and formatted from the
                    // review rows, with or without the date bounds.
                    List<String> searchedRecordList = (List<String>) attributeSearchPanel.searchByAttributeForPagination(currentQuery, limitOffset);

                    if (chkRecordByDate.isSelected()) {
                        recordData = populateRecordSearchDatafromSampleReviewTable(searchedRecordList, dateFrom, dateTo, isSignedOff, !isSignedOff);
                    } else {
                        recordData = populateRecordSearchDatafromSampleReviewTable(searchedRecordList, isSignedOff, !isSignedOff);// withoutDate
                    }
                } else {
                    recordData = null;
                }
            } else {
                // Flag off: the advanced panel runs the whole search itself and returns the table
                // map.
                recordData = (HashMap<String, List<String>>) attributeSearchPanel.searchByAttribute(dateFrom, dateTo, radioSignedOffRecords.isSelected(), chkRecordByDate.isSelected(),
                    searchDataFromSampleReviewTable);
            }
        } else if (radioAllSearch.isSelected() || chkRecordByDate.isSelected() || radioAllRecords.isSelected() || radioSignedOffRecords.isSelected()) {
            // Fallback for the All search. One status radio always stays selected in its group, so
            // this branch runs whenever none of the other three search types is selected.
            try {
                String[] queryParam = new String[] { dateFrom, dateTo, String.valueOf(chkRecordByDate.isSelected()), String.valueOf(radioSignedOffRecords.isSelected()) };

                // Flag on: no SQL runs. The whole review-row map is scanned, counted, filtered,
                // sorted and paged inside populateRecordSearchDatafromSampleReviewTable.
                if (searchDataFromSampleReviewTable) {
                    boolean isSignedOff = radioSignedOffRecords.isSelected();
                    if (chkRecordByDate.isSelected()) {
                        recordData = populateRecordSearchDatafromSampleReviewTable(null, dateFrom, dateTo, isSignedOff, !isSignedOff);
                    } else {
                        recordData = populateRecordSearchDatafromSampleReviewTable(null, isSignedOff, !isSignedOff);// withoutDate
                    }
                } else {
                    // Flag off: the persistence layer returns the full result map for the date and
                    // status parameters, which are passed as strings.
                    Object obj = PersistenceManager.getReference().getValue("RecordSearchQuery", "", "GET_ALL_RECORDS_FOR_SEARCH_QUERY", queryParam);
                    if (obj instanceof HashMap) {
                        recordData = (HashMap<String, List<String>>) obj;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Visibility uses the recordFoundCount set during this search; the _OLD paths leave it at
        // 0, which hides the panel.
        setPaginationPanelVisibility();
        List<String> addedColList = (List<String>) WorkSpace.getInstance().get(CytoWorkspaceKeys.ADDED_COLUMNS_IN_SEARCH_RECORD_DIALOG);
        // Extra columns are fetched only when the saved column list has more than six entries, and
        // only for rows in the new recordData.
        if (addedColList != null && addedColList.size() > 6) {
            populateDataForAddedAttributes(addedColList);
        }

        refreshTable(recordData);
        // Any search that ends with no rows shows an information message, including a page change.
        if (recordTable.getRowCount() == 0) {
            CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(83425),
                CGHMessages.getMessage(7001), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Validations before search.
     *
     * @return true, if successful
     */
    private boolean validationsBeforeSearch() {
        // Checks run in order and stop at the first failure, each with its own message: search
        // size, then the fields of the selected search type, then the manual date range.
        int limit = getSearchLimitValue();
        // A blank size (-1), or a non-zero size outside 50..50000 per CytoUtil.isInRange, is reset
        // to 5000 with an error; 0 passes and turns paging off.
        if (limit == -1 || (limit != 0 && !CytoUtil.isInRange(Integer.valueOf(searchLimit.getText()).intValue(), 50, 50000))) {
            searchLimit.setText("5000");
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(84182, new String[] { "50", "50000" }), CGHMessages.getMessage(80106),
                JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (radioIntervalSearch.isSelected()) {
            // Interval search needs a chromosome, both positions, and start strictly below stop:
            // 100 and 100 fails. Text parseInt rejects, such as a value beyond int range, shows
            // message 32236.
            String chrName = (String) comboChrs.getSelectedItem();
            String startPos = txtStart.getText().trim();
            String stopPos = txtStop.getText().trim();

            if (chrName == null || chrName.trim().length() == 0) {
                warningMessage("Please select chromosome from dropdown.");
                return false;
            }
            if (startPos.length() == 0) {
                warningMessage("Start field is blank.");
                return false;
            }
            if (stopPos.length() == 0) {
                warningMessage("Stop field is blank.");
                return false;
            }
            try {
                int tempStart = Integer.parseInt(startPos);
                int tempStop = Integer.parseInt(stopPos);
                if (tempStart >= tempStop) {
                    warningMessage(CGHMessages.getMessage(81396));
                    return false;
                }
            } catch (Exception e) {

                warningMessage(CGHMessages.getMessage(32236));
                return false;
            }

        } else if (radioGeneSearch.isSelected()) {
            // Gene search needs a selected gene that formGeneSearchQuery can place in the current
            // build; an empty query string means no chromosome gave it a position.
            String gene = (String) comboGeneName.getSelectedItem();

            if (gene == null || gene.trim().length() == 0) {
                warningMessage("Please select a Gene name from the dropdown.");
                return (false);
            }
            if (formGeneSearchQuery().isEmpty()) { // the build no longer knows the gene: no query to run
                warningMessage("Gene '" + gene + "' is not found in genome build " + ws.getBuidName() + ".");
                return false;
            }
        } else if (radioAdvanceSearch.isSelected()) {
            // Advanced search hands its checks to the attribute panel.
            if (!attributeSearchPanel.validate())// advance search panel
                return false;
        }
        if (chkRecordByDate.isSelected()) {
            String record = (String) comboRecordDate.getSelectedItem();
            // Dates are checked only for the manual range entry, since the other entries compute
            // their dates in the combo listener. To must not be before From, so equal dates pass.
            if (CGHMessages.getMessage(83414).equals(record)) {
                Date dFrom = dateChooserFrom.getDate();
                Date dTo = dateChooserTo.getDate();
                if (dFrom == null) {
                    warningMessage(CGHMessages.getPattern(83510, new String[] { "From" }));
                    return false;
                }
                if (dTo == null) {
                    warningMessage(CGHMessages.getPattern(83510, new String[] { "To" }));
                    return false;
                }
                if (dTo.before(dFrom)) {
                    warningMessage(CGHMessages.getPattern(83424, new String[] { "Date" }));
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Warning message.
     *
     * @param message
     *            the message
     */
    private void warningMessage(String message) {
        CGHJOptionPane.showMessageDialog(dlg, message, CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Populate record search datafrom sample review table.
     *
     * @param searchedRecordList
     *            the searched record list
     * @param IsSignedOff
     *            the is signed off
     * @param isOwnerVoterNull
     *            the is owner voter null
     * @return the hash map
     */
    private HashMap<String, List<String>> populateRecordSearchDatafromSampleReviewTable(Object searchedRecordList, boolean IsSignedOff, boolean isOwnerVoterNull) {

        // Overload without a date range; null bounds switch the date filter off.
        return populateRecordSearchDatafromSampleReviewTable(searchedRecordList, null, null, IsSignedOff, isOwnerVoterNull);
    }

    /**
     * Populate record search datafrom sample review table.
     *
     * @param recordList
     *            the record identifier list
     * @param from_dateStr
     *            the from_date str
     * @param to_dateStr
     *            the to_date str
     * @param IsSignedOff
     *            the is signed off
     * @param isOwnerVoterNull
     *            return Records with Owner voter is Null.
     * @return the hash map
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, List<String>> populateRecordSearchDatafromSampleReviewTable(Object recordList, String from_dateStr, String to_dateStr, boolean IsSignedOff, boolean isOwnerVoterNull) {

        // Builds the table map from the review view's row map. Given a list of workflow ids, it
        // looks each one up and filters it. Given anything else, it scans every row, counts and
        // filters them, sorts newest first and keeps one page. Returns an empty map when nothing
        // matches and null if anything throws, such as a date string that does not parse.
        try {
            HashMap<String, List<String>> hmap = new HashMap<String, List<String>>();
            List<String> recordIDLIst = new ArrayList<String>();// list
            ArrayList<String> gdn_list = new ArrayList<String>();// list
            ArrayList<String> method_list = new ArrayList<String>();// list
            ArrayList<String> createdBy_list = new ArrayList<String>();
            ArrayList<String> date_list = new ArrayList<String>();
            List<String> jobIDList = new ArrayList<String>();

            // Filtering by date needs both bounds; the overload passes nulls.
            boolean byDate = from_dateStr != null && to_dateStr != null;
            Date startDate = null;
            Date endDate = null;
            if (byDate) {
                // Parses the goSearch strings; SimpleDateFormat is lenient by default, so 24:00:00
                // becomes 00:00:00 of the next day.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                startDate = dateFormat.parse(from_dateStr);
                endDate = dateFormat.parse(to_dateStr);
            }

            // List mode: ids come from a SQL page. Each id goes into JOBS before populateData
            // decides whether its row is kept.
            if (recordList instanceof List) {
                List<String> searchedRecordList = (List<String>) recordList;
                for (String recordId : searchedRecordList) {
                    jobIDList.add(recordId);
                    populateData((SampleReviewRow) reviewdlg.getReviewRowMap().get(recordId), recordIDLIst, gdn_list, method_list, createdBy_list, date_list, byDate, startDate, endDate, IsSignedOff, isOwnerVoterNull,
                        false);
                }
            } else {

                // Scan mode, used by the All search when the flag is on.
                Set<Map.Entry<String, SampleReviewRow>> jobList = reviewdlg.getReviewRowMap().entrySet();
                if (jobList != null && jobList.size() > 0) {

                    List<Map.Entry<String, SampleReviewRow>> filterjobIDList = new ArrayList<Map.Entry<String, SampleReviewRow>>(jobList);

                    // Statuses the first count accepts: Reviewed alone for signed-off, otherwise
                    // four statuses joined by semicolons. contains is a substring test on that
                    // joined text.
                    String allowedStatus = !IsSignedOff ? "Reviewed;Analyzed;Checked Out;Checked In" : "Reviewed";

                    // The first page sets a count by status alone; the assignment after the filter
                    // below always replaces it with the filtered size.
                    if (this.recordFoundCount == 0) {
                        this.recordFoundCount = (int) filterjobIDList.stream().filter(i -> {

                            SampleReviewRow value = i.getValue();
                            if (value != null)
                                return allowedStatus.contains(value.getStatus());
                            else
                                return false;
                        }).count();
                    }

                    Integer[] limitOffset = getLimitOffset();
                    int offset_index = 0;
                    int number_of_records = recordFoundCount;
                    List<Map.Entry<String, SampleReviewRow>> recordList_filterby_search = null;

                    // The full filter always runs. Paging applies only when a search size is set.
                    // With size 0, all filtered rows are added.
                    Date startdate_inLambda = startDate;
                    Date enddate_inLambda = endDate;

                    // The full filter runs over all rows on every page, using the same rules
                    // populateData applies. The date copies are effectively final so the lambda
                    // can use them.
                    recordList_filterby_search = filterjobIDList.stream().filter(i -> {
                        return validateSearchPanelConditions(i.getValue(), byDate, startdate_inLambda, enddate_inLambda, IsSignedOff, isOwnerVoterNull);
                    }).collect(Collectors.toList());

                    this.recordFoundCount = recordList_filterby_search.size() != this.recordFoundCount ? recordList_filterby_search.size() : this.recordFoundCount;
                    number_of_records = this.recordFoundCount;

                    // With paging, rows offset up to offset+limit-1 are taken, capped at the
                    // total. With limit 5000, incrementor 2 (offset 10000) and 12000 matches, that
                    // is rows 10000 to 11999.
                    if (limitOffset != null) {// Limit Query
                        int limit = limitOffset[0];
                        int offset = limitOffset[1];

                        // The size field stays locked while a paged result is shown;
                        // setPaginationPanelVisibility and resetPaginationAttributes unlock it.
                        searchLimit.setEnabled(false);

                        offset_index = offset;
                        number_of_records = offset + limit;
                        if (number_of_records > this.recordFoundCount)
                            number_of_records = this.recordFoundCount;
                    }

                    if (recordList_filterby_search != null && !recordList_filterby_search.isEmpty()) {
                        // The filtered list is sorted in place before slicing, so each page is a
                        // continuous run of the date order.
                        recordList_filterby_search = sortSearchedListByTime(recordList_filterby_search);
                        for (int i = offset_index; i < number_of_records; i++) {
                            try {
                                SampleReviewRow sampleReviewRow = recordList_filterby_search.get(i).getValue();
                                jobIDList.add(recordList_filterby_search.get(i).getKey());
                                populateData(sampleReviewRow, recordIDLIst, gdn_list, method_list, createdBy_list, date_list, byDate, startDate, endDate, IsSignedOff, isOwnerVoterNull, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            // Keys are written only when at least one row was kept; an empty map means no match,
            // and refreshTable shows 0 for it.
            if (!recordIDLIst.isEmpty()) {
                hmap.put("RECS", recordIDLIst);
                hmap.put("GDN", gdn_list);
                hmap.put("METHOD", method_list);
                hmap.put("USER", createdBy_list);
                hmap.put("DATE", date_list);
                hmap.put("JOBS", jobIDList);
            }
            return hmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Sort searched list by time.
     *
     * @param filterList
     *            the filter list
     * @return the list
     */
    private List<Map.Entry<String, SampleReviewRow>> sortSearchedListByTime(List<Map.Entry<String, SampleReviewRow>> filterList) {

        // Sorts in place by the rows' dates, comparing o2 against o1 to reverse compareWithTime's
        // order. Each row's getDate must be a CustomizeDate; a failure is printed and the list is
        // returned in whatever order the sort left it.
        try {
            Collections.sort(filterList, new Comparator<Map.Entry<String, SampleReviewRow>>() {
                @Override
                public int compare(Map.Entry<String, SampleReviewRow> o1, Map.Entry<String, SampleReviewRow> o2) {
                    CustomizeDate date1 = ((CustomizeDate) o2.getValue().getDate());
                    CustomizeDate date2 = ((CustomizeDate) o1.getValue().getDate());

                    return date1.compareWithTime(date2);// newest like descending order

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filterList;
    }

    /**
     * Populate data.
     *
     * @param sampleReviewRow
     *            the sample review row
     * @param recordIDLIst
     *            the record identifier list
     * @param gdn_list
     *            the gdn list
     * @param method_list
     *            the method list
     * @param createdBy_list
     *            the created by list
     * @param date_list
     *            the date list
     * @param byDate
     *            the by date
     * @param startDate
     *            the start date
     * @param endDate
     *            the end date
     * @param IsSignedOff
     *            the is signed off
     * @param isOwnerVoterNull
     *            the is owner voter null
     * @param alreadyfromSearched
     *            true if the row already passed the search conditions
     */
    private void populateData(SampleReviewRow sampleReviewRow, List<String> recordIDLIst, List<String> gdn_list, List<String> method_list, List<String> createdBy_list, List<String> date_list,
            boolean byDate, Date startDate, Date endDate, boolean IsSignedOff, boolean isOwnerVoterNull, boolean alreadyfromSearched) {
        // Adds one row to the parallel column lists when it passes the filters. A row with no
        // record id or no GDN adds nothing, so the five lists always grow together.
        if (sampleReviewRow == null || sampleReviewRow.getRecordID() == null)
            return;
        // Rows already filtered in scan mode skip a second check.
        boolean validate = alreadyfromSearched ? true : validateSearchPanelConditions(sampleReviewRow, byDate, startDate, endDate, IsSignedOff, isOwnerVoterNull);
        if (!validate)
            return;
        if (sampleReviewRow.getGDN() != null) {
            recordIDLIst.add(sampleReviewRow.getRecordID());
            gdn_list.add(sampleReviewRow.getGDN());
            method_list.add(sampleReviewRow.getAnalysisMethodName());
            // The stored user id is shown as a user name; a missing date becomes an empty string
            // so the DATE list stays aligned.
            createdBy_list.add(CGHUtil.getUserNameForPersonId(sampleReviewRow.getUser()));
            Date row_date = sampleReviewRow.getDate();
            if (row_date != null) {
                date_list.add(sdf.format(row_date));
            } else {
                date_list.add("");
            }
        }
    }

    /**
     * Validate search panel conditions.
     *
     * @param sampleReviewRow
     *            the sample review row
     * @param byDate
     *            the by date
     * @param startDate
     *            the start date
     * @param endDate
     *            the end date
     * @param isSignedOff
     *            the is signed off
     * @param isOwnerVoterNull
     *            the is owner voter null
     * @return true, if successful
     */
    private boolean validateSearchPanelConditions(SampleReviewRow sampleReviewRow, boolean byDate, Date startDate, Date endDate, boolean isSignedOff, boolean isOwnerVoterNull) {

        // Combines a date test and a status test. Date: the row date must be strictly after start
        // and strictly before end. Status: signed-off keeps only Reviewed; otherwise
        // isOwnerVoterNull removes Failed, Aborted, Waiting and Running rows; with both flags
        // false no status rule applies.
        boolean isValid = false;
        Date rowDate = sampleReviewRow.getDate();

        if (byDate) {
            // A null row date fails the date test. Because the test is strictly after start, a row
            // stamped exactly 00:00:00 on the From day is excluded.
            if (rowDate != null && rowDate.after(startDate) && rowDate.before(endDate)) {
                isValid = true;
            }
        } else {
            isValid = true;
        }

        // The status check can only narrow the result: a row that failed the date test stays
        // invalid.
        if (isSignedOff) {
            if (isValid) {
                if (sampleReviewRow.getStatus().equals("Reviewed"))
                    isValid = true;
                else
                    isValid = false;
            }

        } else {
            if (isOwnerVoterNull == true) {

                String status = sampleReviewRow.getStatus();
                if (status.equals("Failed") || status.equals("Aborted") || status.equals("Waiting") || status.equals("Running")) {
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Query interval search. OLD
     *
     * @param chrName
     *            the chr name
     * @param start
     *            the start
     * @param stop
     *            the stop
     * @param dateFrom
     *            the date from
     * @param dateTo
     *            the date to
     * @return the hash map
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, List<String>> queryIntervalSearch_OLD(String chrName, int start, int stop, String dateFrom, String dateTo) {

        // Appends a join and an interval condition to the base query read from the
        // dna.get.all.records.for.search.query key. The persistence layer then applies date and
        // status and returns the full table map.
        StringBuilder query = new StringBuilder();
        query.append(DatabaseQueryReader.getQueryForKey("dna.get.all.records.for.search.query")); // get all records query

        // Overlapping covers four cases: result start inside the range, stop inside, wholly
        // inside, or covering the range. A result 100..200 against 150..300 matches because its
        // stop is inside; contained mode rejects it.
        if (radioOverlappingIntervals.isSelected()) {
            query.append(
                "join cyto_record_results rr on (r.recordid = rr.recordid) where rr.chrname = '" + chrName + "' and ((rr.start >= " + start + " and rr.start <= " + stop + ") or (rr.stop >= " + start + " and rr.stop <= " + stop + ") or (rr.start >= " + start + " and rr.stop <= " + stop + ") or (rr.start <= " + start
                    + " and rr.stop >= " + stop + "))");
        } else {
            query.append("join cyto_record_results rr on (r.recordid = rr.recordid) where rr.chrname = '" + chrName + "' and (rr.start >= " + start + " and rr.stop <= " + stop + ")");
        }
        try {

            // Parameters are passed as strings: From, To, whether the date filter is on, and
            // whether only signed-off records are wanted.
            String[] queryParam = new String[] { dateFrom, dateTo, String.valueOf(chkRecordByDate.isSelected()), String.valueOf(radioSignedOffRecords.isSelected()) };
            Object obj = PersistenceManager.getReference().getValue("RecordSearchQuery", query.toString(), "GET_ALL_RECORDS_FOR_SEARCH_QUERY",
                queryParam);
            if (obj == null || !(obj instanceof HashMap))
                return null;

            HashMap<String, List<String>> mapData = (HashMap<String, List<String>>) obj;
            return mapData;
        } catch (CGHException | IncompleteImportException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Query interval search.
     *
     * @param query
     *            the query
     * @param chrName
     *            the chr name
     * @param start
     *            the start
     * @param stop
     *            the stop
     * @param dateFrom
     *            the date from
     * @param dateTo
     *            the date to
     * @param limitOffset
     *            the limit and offset, or null
     * @return the hash map
     */
    private HashMap<String, List<String>> queryIntervalSearch(String query, String chrName, int start, int stop, String dateFrom, String dateTo, Integer[] limitOffset) {
        // Runs the workflow-id query (one page when limitOffset is given) and turns the ids into
        // rows through the review-row map, filtering by date and status.
        try {

            boolean IsSignedOff = radioSignedOffRecords.isSelected();

            List<String> record_list = null;

            if (limitOffset != null) {
                // limitOffset supplies the values for the LIMIT ? OFFSET ? placeholders that
                // fetchTotalCount appended to the query.
                record_list = NewDatabaseConnectionManager.queryForList(query, limitOffset, String.class, new ArrayList<>());

            } else {
                record_list = NewDatabaseConnectionManager.queryForList(query, null, String.class, new ArrayList<>());
            }

            // Without the date filter the date strings are ignored, but status still filters,
            // either as signed-off or as the owner-voter exclusions.
            if (chkRecordByDate.isSelected()) {
                return populateRecordSearchDatafromSampleReviewTable(record_list, dateFrom, dateTo, IsSignedOff, !IsSignedOff);
            }

            return populateRecordSearchDatafromSampleReviewTable(record_list, IsSignedOff, !IsSignedOff);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Query gene search. //OLD
     *
     * @param startDate
     *            the start date
     * @param endDate
     *            the end date
     * @return the hash map
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, List<String>> queryGeneSearch_OLD(String startDate, String endDate) {

        // Builds a gene search from two base queries read by key. It collects the record ids whose
        // results overlap the gene on the first chromosome that places it, and appends them as a
        // quoted list followed by a closing bracket. Returns null when no ids are found.
        StringBuilder query = new StringBuilder();

        query.append(DatabaseQueryReader.getQueryForKey("dna.get.all.records.for.search.query"));
        query.append(DatabaseQueryReader.getQueryForKey("cyto.get.gene.name.rec"));
        StringBuilder geneNameRecord = new StringBuilder();
        String gdnName = comboGeneName.getSelectedItem().toString();
        if (gdnName != null) {

            String bid_name = ws.getBuidName();
            if (bid_name != null) {
                String[] chromoList = GenomeBuild.getAllChromosomes(bid_name);

                for (int i = 0; i < chromoList.length; i++) {
                    String chromo = chromoList[i];
                    try {
                        GenomeBuild genomedata = GenomeBuild.getGenomeBuild(bid_name, chromo);
                        if (genomedata != null) {
                            // Start and stop come back as doubles and are truncated to int for the
                            // SQL.
                            double[] startStopForSymbol = genomedata.getRefseqInfo().getStartStopForSymbol(gdnName);
                            if (startStopForSymbol != null) {
                                double dStartPt = startStopForSymbol[0];
                                double dEndPt = startStopForSymbol[1];
                                int vStartPt = (int) dStartPt;
                                int vEndPt = (int) dEndPt;
                                // Only a pair that is -1 at both ends counts as not found.
                                if (vStartPt != -1 || vEndPt != -1) {

                                    // Gene range g and result range r overlap if g's start or end
                                    // lies in r, or r's start or stop lies in g. Gene 1000..2000
                                    // with result 1500..3000 matches through the gene end.
                                    String subQuery = "select recordid from cyto_record_results where chrname = '" + chromo.substring(3) + "'" + " and (( " + vStartPt + ">= start and " + vStartPt + " <= stop or " + vEndPt + " >= start and " + vEndPt
                                        + "<= stop) or (start >= " + vStartPt + " and start <= " + vEndPt + ") or (stop >= " + vStartPt + " and stop <= " + vEndPt + "))";
                                    JdbcTemplate jdbcTemplate = NewDatabaseConnectionManager.getJDBCTemplate();

                                    List<String> recordID_list = jdbcTemplate.queryForList(subQuery, String.class);

                                    if (recordID_list != null && recordID_list.size() > 0) {
                                        // Ids a and b become 'a','b' followed by a comma; the
                                        // trailing comma is removed before the list is closed.
                                        String commaSeperatedIDs = "'" + String.join("','", recordID_list);
                                        geneNameRecord.append(commaSeperatedIDs + "',");
                                    }
                                    // The loop stops at the first chromosome that gives a
                                    // position, whether or not it had matching records.
                                    break;

                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String result = "";
        // Cuts at the last comma: "'a','b'," becomes "'a','b'".
        if (geneNameRecord != null && !geneNameRecord.toString().equals("")) {
            if (geneNameRecord != null && geneNameRecord.toString() != null) {
                int lastIndex = geneNameRecord.toString().lastIndexOf(",");
                if (lastIndex != -1) {
                    result = geneNameRecord.substring(0, lastIndex);
                }
            }
            query.append(result + ")");
        } else
            return null;

        try {

            String[] queryParam = new String[] { startDate, endDate, String.valueOf(chkRecordByDate.isSelected()), String.valueOf(radioSignedOffRecords.isSelected()) };
            Object obj = PersistenceManager.getReference().getValue("RecordSearchQuery", query.toString(), "GET_ALL_RECORDS_FOR_SEARCH_QUERY",
                queryParam);
            if (obj == null || !(obj instanceof HashMap))
                return null;

            HashMap<String, List<String>> mapData = (HashMap<String, List<String>>) obj;
            return mapData;
        } catch (CGHException | IncompleteImportException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Query gene search.
     *
     * @param query
     *            the query
     * @param startDate
     *            the start date
     * @param endDate
     *            the end date
     * @param limitOffset
     *            the limit and offset, or null
     * @return the hash map
     */
    private HashMap<String, List<String>> queryGeneSearch(String query, String startDate, String endDate, Integer[] limitOffset) {

        // Runs the gene workflow-id query (paged when limitOffset is given) and turns the ids into
        // rows through the review rows; formGeneSearchQuery has already put the signed-off filter
        // into the SQL.
        List<String> record_list = null;

        if (limitOffset != null) {
            // limitOffset binds the LIMIT ? OFFSET ? placeholders that fetchTotalCount added.
            record_list = NewDatabaseConnectionManager.queryForList(query, limitOffset, String.class, new ArrayList<>());

        } else {
            record_list = NewDatabaseConnectionManager.queryForList(query, null, String.class, new ArrayList<>());
        }
        try {

            boolean IsSignedOff = radioSignedOffRecords.isSelected();

            if (chkRecordByDate.isSelected()) {
                return populateRecordSearchDatafromSampleReviewTable(record_list, startDate, endDate, IsSignedOff, !IsSignedOff);
            }

            // Without the date filter both flags are false, so populateData applies no status
            // rule; with the date filter the usual signed-off or owner-voter rules apply.
            return populateRecordSearchDatafromSampleReviewTable(record_list, false, false);
            //here byDate =false,isOwnerVoter=false

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Refresh table.
     *
     * @param recordData
     *            the record data
     */
    private void refreshTable(HashMap<String, List<String>> recordData) {
        // Shows the count, stores the map as recordData, passes it to the model and reapplies
        // column settings. When paging is on and the total exceeds one page, the label shows
        // recordFoundCount; otherwise it shows the number of RECS entries, or 0.
        if (recordData != null && recordData.size() > 0) {
            Integer[] limitOffset = getLimitOffset();
            // limit
            if (limitOffset != null && recordFoundCount > limitOffset[0]) {
                lblRecordsFoundCount.setText(CGHMessages.getPattern(81408, new String[] { recordFoundCount + "" }));// count
            } else {
                List<String> recordIDList = recordData.get("RECS");
                if (recordIDList != null) {
                    lblRecordsFoundCount.setText(CGHMessages.getPattern(81408, new String[] { recordIDList.size() + "" }));
                } else {
                    lblRecordsFoundCount.setText(CGHMessages.getPattern(81408, new String[] { "0" }));
                }
            }

        } else {
            lblRecordsFoundCount.setText(CGHMessages.getPattern(81408, new String[] { "0" }));
        }
        // recordData is kept for later column additions; null clears the table.
        this.recordData = recordData;
        recordModel.setModelData(recordData);
        setTableColumnRenderer();
        recordTable.repaint();

    }

    /**
     * Populate data for added attributes.
     *
     * @param selectedColumnList
     *            the selected column list
     */
    private void populateDataForAddedAttributes(List<String> selectedColumnList) {
        // Adds one list per extra column to recordData, aligned with RECS, skipping default
        // columns and the internal keys; a column whose lookup fails gets no entry.
        if (recordData == null || recordData.isEmpty())
            return;

        List<String> record_list = recordData.get("RECS");
        List<String> job_list = recordData.get("JOBS");

        List<String> defaultColumnList = Arrays.asList(RSD_TableModel.DEFAULT_COLUMNS);
        ArrayList<String> excludedList = new ArrayList<String>();
        excludedList.add("RECS");
        excludedList.add("GDN");
        excludedList.add("METHOD");
        excludedList.add("USER");
        excludedList.add("DATE");

        for (int i = 0; i < selectedColumnList.size(); i++) {
            String key = selectedColumnList.get(i).trim();
            if (!defaultColumnList.contains(key) && !excludedList.contains(key)) {
                List<String> attributeForRecords = null;
                // Record attribute names are decided by CytoUtil;
                // populateExtraAttributesDataFromDatabase uses the flag to choose the record-notes
                // lookup.
                boolean isRecordAttribute = CytoUtil.getRecordAttributeNames().contains(key);// record attribute
                // fromSampleReview is false, so values come from the database by record id.
                attributeForRecords = getAttributeForRecords(record_list, job_list, selectedColumnList.get(i), isRecordAttribute, false);

                if (attributeForRecords != null) {
                    // Stored under the column name as chosen, untrimmed, while the exclusion
                    // checks above used the trimmed name.
                    recordData.put(selectedColumnList.get(i), attributeForRecords);
                }

            }
        }

    }

    /**
     * Gets the attribute for records.
     *
     * @param recordIDLIst
     *            the record id list
     * @param jobIDList
     *            the job id list
     * @param attribute
     *            the attribute
     * @param isRecordAttribute
     *            the is record attribute
     * @param fromSampleReview
     *            the from sample review
     * @return the attribute for records
     */
    private List<String> getAttributeForRecords(List<String> recordIDLIst, List<String> jobIDList, String attribute, boolean isRecordAttribute, boolean fromSampleReview) {

        // Chooses the source: review rows keyed by job id, or database lookups keyed by record id.
        // Any exception is logged and gives null.
        try {
            if (fromSampleReview) {

                List<String> result_sampleReviewRow = populateExtraAttributesDataFromSampleReviewRow(jobIDList, attribute);
                return result_sampleReviewRow;
            } else {
                List<String> result_dataBase = populateExtraAttributesDataFromDatabase(recordIDLIst, attribute, isRecordAttribute);
                return result_dataBase;
            }

        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e));
        }
        return null;
    }

    /**
     * Populate extra attributes data from sample review row.
     *
     * @param jobIDList
     *            the job id list
     * @param attributeName
     *            the attribute name
     * @return the list
     */
    private List<String> populateExtraAttributesDataFromSampleReviewRow(List<String> jobIDList, String attributeName) {
        // Builds one value per job id from the review-row map, in list order. NA and empty values
        // become empty strings, and the spike-in columns read slots 0, 1 and 2 of getSpikeIn, or
        // NA when it is null.
        List<String> recordToList = new ArrayList<String>();
        try {
            jobIDList.stream().forEach(i -> {
                if (i != null) {
                    SampleReviewRow rowData = (SampleReviewRow) reviewdlg.getReviewRowMap().get(i);// map

                    String[] spikeInDetails = null;
                    // getSpikeIn is called only for the three spike-in columns.
                    if (attributeName.equals("Expected Spike-In") || attributeName.equals("Observed Spike-In") || attributeName.equals("Spike-In Result"))
                        spikeInDetails = rowData.getSpikeIn();

                    switch (attributeName) {
                        case "Global Display Name":
                            recordToList.add(rowData.getGDN());
                            break;

                        case "Reference":
                            String reference = rowData.getReference();
                            if (reference == null || reference.isEmpty())
                                recordToList.add("");
                            else
                                recordToList.add(!reference.equals("NA") ? reference : "");
                            break;

                        case "Green Sample":
                            String greenSample = rowData.getGreenSample();
                            if (greenSample == null || greenSample.isEmpty())
                                recordToList.add("");
                            else
                                recordToList.add(!greenSample.equals("NA") ? greenSample : "");
                            break;
                        case "Red Sample":
                            String redSample = rowData.getRedSample();
                            if (redSample == null || redSample.isEmpty())
                                recordToList.add("");
                            else
                                recordToList.add(!redSample.equals("NA") ? redSample : "");
                            break;
                        case "Polarity":
                            String polarity = rowData.getPolarity();
                            if (polarity == null || polarity.isEmpty())
                                recordToList.add("");
                            else
                                recordToList.add(!polarity.equals("NA") ? polarity : "");
                            break;
                        case "Gender":
                            String gender = rowData.getGender();
                            if (gender == null || gender.isEmpty())
                                recordToList.add("");
                            else
                                recordToList.add(!gender.equals("NA") ? gender : "");
                            break;
                        case "Genome Build":
                            String genomebuild = rowData.getGenomebuild();
                            if (genomebuild == null || genomebuild.isEmpty())
                                recordToList.add("");
                            else
                                recordToList.add(!genomebuild.equals("NA") ? genomebuild : "");
                            break;

                        case "Expected Spike-In":
                            recordToList.add(spikeInDetails != null ? spikeInDetails[0] : "NA");
                            break;
                        case "Observed Spike-In":
                            recordToList.add(spikeInDetails != null ? spikeInDetails[1] : "NA");
                            break;

                        case "Spike-In Result":
                            recordToList.add(spikeInDetails != null ? spikeInDetails[2] : "NA");
                            break;

                        // Other attributes come from the review table model's attribute map for
                        // the row's array id, looked up by lower-cased name; a missing map or
                        // value gives an empty string.
                        default:
                            @SuppressWarnings("unchecked")
                            HashMap<String, String> micro_attr = (HashMap<String, String>) reviewdlg.getReviewTableModel().getArrayIdAttrbtMap().get(rowData.getArrayID());
                            String attrValue = null;
                            if (micro_attr != null) {

                                attrValue = micro_attr.get(attributeName.toLowerCase());
                                if (attrValue == null)
                                    attrValue = "";
                                recordToList.add(attrValue);
                            } else {
                                recordToList.add("");
                            }
                            break;
                    }

                }

            });

        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e));
        }
        return recordToList;
    }

    /**
     * Populate extra attributes data from database.
     *
     * @param recordIDList
     *            the record id list
     * @param attributeName
     *            the attribute name
     * @param attributeType
     *            the attribute type
     * @return the list
     */
    private List<String> populateExtraAttributesDataFromDatabase(List<String> recordIDList, String attributeName, boolean attributeType) {

        // Maps a column name to a fixed case number, runs one SQL over all record ids for that
        // case, and returns the values in recordIDList order, with empty strings for records that
        // have no row. Names not listed use the generic lookups at the end.
        int columnNum = -1;
        switch (attributeName) {

            case "Sample Notes":
                columnNum = 0;
                break;

            case "Expected Spike-In":
                columnNum = 1;
                break;

            case "Observed Spike-In":
                columnNum = 2;
                break;

            case "Spike-In Result":
                columnNum = 3;
                break;

            case "Audit History":
                columnNum = 11;
                break;

            case "Standard Notes":
                columnNum = 12;
                break;

            case "Reference":
                columnNum = 10;
                break;

            case "Genome Build":
                columnNum = 4;
                break;

            case "Array ID":
                columnNum = 5;
                break;

            case "Gender":
                columnNum = 6;
                break;

            case "Polarity":
                columnNum = 7;
                break;

            case "Red Sample":
                columnNum = 8;
                break;

            case "Green Sample":
                columnNum = 9;
                break;

            default:
                columnNum = -1;
                break;

        }

        // a failed lookup falls through to the next case, and finally to the generic attribute lookup below
        switch (columnNum) {

            case 0:// sample notes
                try {

                    // PostgreSQL's #>> returns the text at a JSON path; notes with empty text are
                    // left out.
                    String sql = "select recordid, note  #>> '{text}' from cyto_record_notes where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList) + ") and note  #>> '{text}' != ''";
                    Map<String, String> mapRecordNotes = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                // Several notes for one record are joined with a comma and a
                                // space, in result order.
                                String notes = mapRecordNotes.get(recordid);
                                if (notes == null)
                                    mapRecordNotes.put(recordid, rs.getString(2));
                                else {
                                    mapRecordNotes.put(recordid, notes + ", " + rs.getString(2));
                                }
                            }

                            return mapRecordNotes;
                        }
                    });

                    // The result list follows recordIDList rather than the SQL order, so it lines
                    // up with RECS.
                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = mapRecordNotes.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 1:// Spike-in expected
                try {

                    // Rows whose expected value is the text null are excluded; a later row for the
                    // same record replaces an earlier one.
                    String sql = "select recordid, expected_spikein from cyto_record_subresults where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList)
                        + ") and expected_spikein != 'null'";
                    Map<String, String> spikeInExpectedMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                spikeInExpectedMap.put(recordid, rs.getString(2));
                            }

                            return spikeInExpectedMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = spikeInExpectedMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 2:// Spike-in observed
                try {

                    String sql = "select recordid, observed_spikein from cyto_record_subresults where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList)
                        + ") and observed_spikein != 'null'";
                    Map<String, String> spikeInObservedMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                spikeInObservedMap.put(recordid, rs.getString(2));
                            }

                            return spikeInObservedMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = spikeInObservedMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 3:// Spike-in result
                try {

                    Map<String, String> spikeInResultMap = new HashMap<String, String>();
                    String sql = "select recordid, expected_spikein, observed_spikein from cyto_record_subresults where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList) + ")";

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                String expected = rs.getString(2);
                                String observed = rs.getString(3);
                                String value = null;
                                // When both values are non-null and at least one is non-empty,
                                // equal values give Matched and different ones No Match (A and A
                                // gives Matched, A and B gives No Match). Both empty gives an
                                // empty string; a null on either side stores null, shown as empty.
                                if ((expected != null && observed != null) && (!expected.equals("") || !observed.equals(""))) {
                                    if (expected.equals(observed))
                                        value = "Matched";
                                    else
                                        value = "No Match";
                                } else if ((expected != null && observed != null) && observed.contains(","))
                                    value = "Ambiguous";
                                else if (expected != null && observed != null && expected.isEmpty() && observed.isEmpty())
                                    value = "";
                                spikeInResultMap.put(recordid, value);
                            }

                            return spikeInResultMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = spikeInResultMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }

                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 4:// Genobuild
                try {
                    Map<String, String> genomeBuildMap = new HashMap<String, String>();
                    // The genome build is read from the record's design, joined through the
                    // records table.
                    String sql = "select recordid, genomebuild from cyto_designs d join cyto_records r on d.id = r.designid where d.id in (select designid from cyto_records where recordid in ("
                        + MSTUtil.getRecordIdListInStringFormat(recordIDList) + ")) ";

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                genomeBuildMap.put(recordid, rs.getString(2));
                            }

                            return genomeBuildMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = genomeBuildMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 5:// ArrayId
                try {
                    // The array id comes from the microarray joined through the record's arrayid.
                    String sql = "select recordid, m.arrayid from cyto_microarray m join cyto_records r on m.id = r.arrayid where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList) + ")";

                    Map<String, String> arrayIdMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                arrayIdMap.put(recordid, rs.getString(2));
                            }

                            return arrayIdMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = arrayIdMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }

                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 6:// Gender
                try {

                    // Empty genders are excluded and so show as empty.
                    String sql = "select recordid, m.gender from cyto_microarray m join cyto_records r on m.id = r.arrayid where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList)
                        + ") and gender != ''";
                    Map<String, String> genderMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                genderMap.put(recordid, rs.getString(2));
                            }

                            return genderMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = genderMap.get(recordid);
                        resultList.add(value == null ? "" : value);

                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 7:// Polarity column
                try {

                    String sql = "select recordid, m.polarity from cyto_microarray m join cyto_records r on m.id = r.arrayid where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList)
                        + ")";
                    Map<String, String> polarityMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                polarityMap.put(recordid, rs.getString(2));
                            }

                            return polarityMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = polarityMap.get(recordid);
                        resultList.add(value == null ? "" : value);

                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 8:// Red Sample
                try {
                    String sql = "select r.recordid, m.redsample from cyto_microarray m join cyto_records r on m.id = r.arrayid where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList) + ")";

                    Map<String, String> redSampleMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                redSampleMap.put(recordid, rs.getString(2));
                            }

                            return redSampleMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = redSampleMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 9:// Green Sample
                try {

                    String sql = "select r.recordid, m.greensample from cyto_microarray m join cyto_records r on m.id = r.arrayid where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList)
                        + ")";


                    Map<String, String> greenSampleMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                greenSampleMap.put(recordid, rs.getString(2));
                            }

                            return greenSampleMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = greenSampleMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 10:// Reference
                try {

                    String sql = "select recordid, m.polarity from cyto_microarray m join cyto_records r on m.id = r.arrayid where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList)
                        + ")";

                    Map<String, String> referenceMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                // Reference is derived from polarity: 1 gives Green Sample and -1
                                // gives Red Sample. Anything else, including a null that getInt
                                // reads as 0, leaves the cell empty.
                                int polarity = rs.getInt(2);
                                if (polarity == 1)
                                    referenceMap.put(recordid, "Green Sample");
                                else if (polarity == -1) {
                                    referenceMap.put(recordid, "Red Sample");
                                }
                            }

                            return referenceMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = referenceMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }

                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 11:// Audit history
                try {

                    // Reads the Audit History entry from the properties JSON; rows where it is the
                    // text null are excluded.
                    String sql = "select recordid, properties #>> '{Audit History}' from cyto_record_subresults where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList)
                        + ") and properties #>> '{Audit History}' != 'null'";
                    Map<String, String> auditHistoryMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                auditHistoryMap.put(recordid, rs.getString(2));
                            }

                            return auditHistoryMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = auditHistoryMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }
            case 12:// Standard notes
                try {

                    String sql = "select recordid, note  #>> '{stdNoteId}' from cyto_record_notes where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList)
                        + ") and note  #>> '{stdNoteId}' != ''";
                    Map<String, String> stdNotesMap = new HashMap<String, String>();

                    NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                        @Override
                        public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                            // Standard note ids are turned into names through the workspace
                            // StdNotes and joined per record, like sample notes.
                            StdNotes stdNotes = ws.getStdNotes();
                            while (rs.next()) {
                                String recordid = rs.getString(1);
                                String stdNoteName = stdNotes.getStdNoteName(rs.getString(2));
                                String notes = stdNotesMap.get(recordid);
                                stdNotesMap.put(recordid, notes == null ? stdNoteName : notes + ", " + stdNoteName);
                            }

                            return stdNotesMap;
                        }
                    });

                    List<String> resultList = new ArrayList<String>();
                    for (String recordid : recordIDList) {
                        String value = stdNotesMap.get(recordid);
                        resultList.add(value == null ? "" : value);
                    }
                    return resultList;
                } catch (Exception e) {
                    objLogger.error(new CGHException(1000, e));
                }

            default:
                break;
        }

        // other attributes: record notes or microarray properties
        String escapedName = attributeName.replace("'", "''");
        try {
            List<String> editableAttributeName = CytoUtil.getEditableAttributeName();
            // Record attributes, and names CytoUtil lists as editable, read the notes JSON of
            // cyto_record_subresults. If this lookup throws, the microarray lookup below is tried.
            if (attributeType || editableAttributeName != null && editableAttributeName.contains(attributeName)) {
                // Single quotes in the name were doubled into escapedName (a'b becomes a''b), so
                // the name stays inside the SQL literal.
                String sql = "select recordid, notes #>> '{ " + escapedName + "}' from cyto_record_subresults where recordid in (" + MSTUtil.getRecordIdListInStringFormat(recordIDList) + ")";
                Map<String, String> recordAttributeMap = new HashMap<String, String>();

                NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                    @Override
                    public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                        while (rs.next()) {
                            recordAttributeMap.put(rs.getString(1), rs.getString(2));
                        }

                        return recordAttributeMap;
                    }
                });

                List<String> resultList = new ArrayList<String>();
                for (String recordid : recordIDList) {
                    String value = recordAttributeMap.get(recordid);
                    resultList.add(value == null ? "" : value);
                }
                return resultList;
            }
        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e));
        }
        // Remaining names are read from the microarray properties JSON; a failure here returns
        // null and the column gets no data.
        try {
            Map<String, String> attributeMap = new HashMap<String, String>();
            String sql = "select r.recordid, m.properties #>> '{" + escapedName
                + "}' from cyto_microarray m join cyto_records r on m.id = r.arrayid where recordid in ("
                + MSTUtil.getRecordIdListInStringFormat(recordIDList) + ") and properties #>> '{" + escapedName + "}' != 'null'";

            NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor<Map<String, String>>() {

                @Override
                public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                    while (rs.next()) {
                        attributeMap.put(rs.getString(1), rs.getString(2));
                    }

                    return attributeMap;
                }
            });

            List<String> resultList = new ArrayList<String>();
            for (String recordid : recordIDList) {
                String value = attributeMap.get(recordid);
                resultList.add(value == null ? "" : value);
            }
            return resultList;
        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e));
            return null;
        }
    }

    /**
     * Load table listener.
     */
    private void loadTableListener() {

        // Handles every click on the table: the more-info column opens the balloon, other clicks
        // hide it, and a double-click opens triage when allowed.
        recordTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Selection colours are set again on each click.
                recordTable.setSelectionBackground(new Color(181, 188, 199));
                recordTable.setSelectionForeground(Color.black);

                recordTable.columnAtPoint(e.getPoint());
                // The column index becomes a model index and the row a model row, because sorting
                // changes only the view and recordModel.getRecordId expects model rows.
                int col = recordTable.convertColumnIndexToModel(recordTable.columnAtPoint(e.getPoint()));
                int row = recordTable.rowAtPoint(e.getPoint());
                // convert it to a model row as sorting doesn't affect the model
                row = TableModelWrapperUtils.getActualRowAt(recordTable.getModel(), row);

                // A click in the column headed by message 81399 shows details for that row and
                // ends handling here.
                if (CGHMessages.getMessage(81399).equals(recordTable.getColumnName(col))) {
                    showMoreInfoToolTip(recordModel.getRecordId(row), e.getPoint());
                    return;
                } else if (moreInfoToolTip != null)
                    moreInfoToolTip.hide();
                // A click in model column 1 ends here after hiding the balloon, so it never opens
                // triage.
                if (col == 1)
                    return;

                // A double-click opens triage only when there is no QC record list in the
                // workspace, the dialog is not in QC mode and the user has the Opening of Triage
                // privilege.
                Object obj = ws.get(CytoWorkspaceKeys.QC_METRIC_RECORD_DATA);
                if (e.getClickCount() >= 2 && obj == null) {
                    if (!callFrom_QCMetrics) {
                        if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage")) {
                            actionOpenTriage(recordModel.getRecordId(row), true);
                        } else {
                            CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getPattern(84069, new Object[] { "Opening of Triage" }), CGHMessages.getMessage(81009),
                                JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Show more info tool tip.
     *
     * @param recordId
     *            the record id
     * @param point
     *            the point
     */
    private void showMoreInfoToolTip(String recordId, Point point) {

        // Builds HTML text explaining why the record matched and shows it in a balloon at the
        // click point. Any previous balloon is hidden first, and a null id shows nothing.
        if (moreInfoToolTip != null)
            moreInfoToolTip.hide();
        if (recordId != null) {

            String moreInfo = CGHMessages.getMessage(83668);
            // Interval and gene text are built from the form's current values, which may differ
            // from those of the last search.
            if (radioIntervalSearch.isSelected()) {
                String chrNmae = comboChrs.getSelectedItem().toString();
                int startPos = Integer.parseInt(txtStart.getText());
                int stopPos = Integer.parseInt(txtStop.getText());
                moreInfo = AbstractPersistenceType.getInstance().getIntervalMoreInfo(chrNmae, startPos, stopPos, radioOverlappingIntervals.isSelected(), recordId);
            } else if (radioGeneSearch.isSelected()) {

                moreInfo = AbstractPersistenceType.getInstance().getIntervalMoreInfo(recordId, comboGeneName.getSelectedItem().toString());

            } else if (radioAdvanceSearch.isSelected()) {

                // Advanced search shows the panel's criteria text; the All search keeps the
                // default message.
                moreInfo = attributeSearchPanel.getSelectedCriteriaString();
            }
            if (chkRecordByDate.isSelected()) {
                String recordTypeText = comboRecordDate.getSelectedItem().toString();
                String dateRangeText = "";
                // The date line names the manual From and To dates, or the chosen range entry.
                if (CGHMessages.getMessage(83414).equals(recordTypeText)) {
                    dateRangeText = CGHMessages.getMessage(83677) + "From ''" + sdf.format(dateChooserFrom.getDate()) + "'' To ''" + sdf.format(dateChooserTo.getDate()) + "''"; // from
                } else {
                    dateRangeText = CGHMessages.getMessage(83677) + recordTypeText;
                }
                // Removing the closing body and html tags lets the date text land inside the
                // document before </html> is added back: text ending ...x</body></html> becomes
                // ...x, then the date text, then </html>.
                moreInfo = moreInfo.replace("</body>", "").replace("</html>", "") + dateRangeText + "</html>";
            }

            JPanel p = new JPanel(new GridBagLayout());

            // A read-only HTML editor pane inside a 470x100 scroll pane keeps long text
            // scrollable.
            JEditorPane label = new JEditorPane();
            label.setContentType("text/html");
            label.setEditable(false);
            label.setText(moreInfo);

            JScrollPane scrollPane = new JScrollPane(label);
            AgilentLafControl.get().setStyle(scrollPane, ":bizlaf:NoBorders");
            scrollPane.setPreferredSize(new Dimension(470, 100));
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            p.add(scrollPane);

            // Excluding the content panel from the popup keeps clicks inside the balloon from
            // closing it.
            moreInfoToolTip = new BalloonTip(p) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void customizePopup(JidePopup popup) {

                    super.customizePopup(popup);
                    popup.addExcludedComponent(p);
                }
            };

            ShadowSettings shadowSetting = moreInfoToolTip.getShadowSettings();
            shadowSetting.setColor(Color.BLACK);
            shadowSetting.setOpacity(0.25f);

            RoundedRectangularBalloonShape balloonshape = new RoundedRectangularBalloonShape();
            LeftBottomDrop shadow = new LeftBottomDrop();
            balloonshape.setArrowLeftRatio(0.42);
            balloonshape.setArrowRightRatio(0.48);
            balloonshape.setVertexPosition(1);
            balloonshape.setBalloonSizeRatio(0.75);
            balloonshape.setCornerSize(7);
            balloonshape.setPosition(1);

            moreInfoToolTip.setBalloonShape(balloonshape);
            shadow.setXOffset(40);
            shadow.setYOffset(40);
            shadow.setScale(0.1);
            // The balloon is anchored to the table at the click point.
            moreInfoToolTip.show(recordTable, point.x, point.y);

        }
    }

    /**
     * Form gene search query.
     *
     * @return the string
     */
    private String formGeneSearchQuery() {
        // Finds the first chromosome whose getRefseqInfo data gives the gene a start and stop, and
        // returns a workflow-id query for results overlapping it, using the same overlap rule as
        // queryGeneSearch_OLD. Returns an empty string when no chromosome places the gene, which
        // validationsBeforeSearch reports as not found.
        String query = new String();
        String gdnName = comboGeneName.getSelectedItem().toString();
        if (gdnName != null) {

            String bid_name = ws.getBuidName();
            if (bid_name != null) {
                String[] chromoList = GenomeBuild.getAllChromosomes(bid_name);

                for (int i = 0; i < chromoList.length; i++) {
                    String chromo = chromoList[i];
                    try {
                        GenomeBuild genomedata = GenomeBuild.getGenomeBuild(bid_name, chromo);
                        if (genomedata != null) {
                            double[] startStopForSymbol = genomedata.getRefseqInfo().getStartStopForSymbol(gdnName);
                            if (startStopForSymbol != null) {
                                double dStartPt = startStopForSymbol[0];
                                double dEndPt = startStopForSymbol[1];
                                int vStartPt = (int) dStartPt;
                                int vEndPt = (int) dEndPt;
                                if (vStartPt != -1 || vEndPt != -1) {

                                    query = "select distinct(r.workflowid) from cyto_records r join cyto_record_results i on (r.recordid = i.recordid) where chrname = '" + chromo.substring(3) + "'";

                                    // The signed-off filter goes into the SQL here, so
                                    // queryGeneSearch does not apply it again.
                                    if (radioSignedOffRecords.isSelected())
                                        query += " and i.signoff=true ";

                                    query += " and (( " + vStartPt + ">= start and " + vStartPt + " <= stop or " + vEndPt + " >= start and " + vEndPt + "<= stop) or (start >= " + vStartPt
                                        + " and start <= " + vEndPt + ") or (stop >= " + vStartPt + " and stop <= " + vEndPt + "))";

                                    return query;

                                }
                            }
                        }
                    } catch (CGHException | IncompleteImportException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return query;
    }

    /**
     * Form interval search query.
     *
     * @param chrName
     *            the chr name
     * @param start
     *            the start
     * @param stop
     *            the stop
     * @return the string
     */
    private String formIntervalSearchQuery(String chrName, int start, int stop) {
        // Builds the workflow-id query for interval search with the same contained and overlapping
        // rules as queryIntervalSearch_OLD, plus signoff=true for signed-off only. The select ...
        // from shape matters because fetchTotalCount splits the query on those words.
        StringBuilder query = new StringBuilder();
        query.append("select distinct(r.workflowid) from cyto_records r join cyto_record_results rr on (r.recordid = rr.recordid) ");

        if (radioOverlappingIntervals.isSelected()) {
            query.append(
                " where rr.chrname = '" + chrName + "' and ((rr.start >= " + start + " and rr.start <= " + stop + ") or (rr.stop >= " + start + " and rr.stop <= " + stop + ") or (rr.start >= " + start
                    + " and rr.stop <= " + stop + ") or (rr.start <= " + start + " and rr.stop >= " + stop + "))");
        } else {
            query.append(" where rr.chrname = '" + chrName + "' and (rr.start >= " + start + " and rr.stop <= " + stop + ")");
        }

        if (radioSignedOffRecords.isSelected())
            query.append(" and rr.signoff=true");
        return query.toString();
    }

    /*
     * Pagination, add panel at bottom Next and back Button
     */

    /**
     * Creates the pagination panel.
     */
    private void createPaginationPanel() {

        // Back, a range label and Next; the panel stays hidden until a search returns more matches
        // than one page.
        paginiationPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        nextButton = new JButton((new ImageIcon(ImageResource.class.getResource("jideIcons/ButtonArrowARight-16x16.png"))));
        backButton = new JButton((new ImageIcon(ImageResource.class.getResource("jideIcons/ButtonArrowALeft-16x16.png"))));
        paginationRecordCountLabel = new JLabel();
        nextButton.setText(CGHMessages.getMessage(80177)); // Next
        backButton.setText(CGHMessages.getMessage(81575)); // Back
        paginiationPanel.add(backButton);
        paginiationPanel.add(paginationRecordCountLabel);
        paginiationPanel.add(nextButton);
        // A mouse listener rather than an action listener, so clicks arrive even on disabled
        // buttons; the isEnabled checks below stop paging past either end.
        MouseAdapter ml = new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                Object src = e.getSource();

                // If the form changed since the last search, the user is asked to search again,
                // which restarts at page 0; answering no leaves the page as it was.
                if (!checkIfSettingsAreIdentical()) {
                    int confirm = CGHJOptionPane.showConfirmDialog(dlg, CGHMessages.getMessage(84183), CGHMessages.getMessage(5157), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (confirm == JOptionPane.YES_OPTION) {
                        actionSearchButtonClicked();// SearchAgain
                    }
                } else {

                    // Next and Back only move incrementor; goSearch reuses the stored query and
                    // count because recordFoundCount is not zero.
                    if (src.equals(nextButton) && nextButton.isEnabled()) {
                        incrementor++;
                        goSearch();
                    } else if (src.equals(backButton) && backButton.isEnabled()) {
                        incrementor--;
                        goSearch();
                    }
                }
            }
        };

        nextButton.addMouseListener(ml);
        backButton.addMouseListener(ml);
        paginiationPanel.setVisible(false);

    }

    /**
     * Sets the pagination panel visibility.
     */
    private void setPaginationPanelVisibility() {
        // Shows the panel when paging is on and the total exceeds one page, and sets the buttons
        // and the range label; otherwise hides the panel and unlocks the size field.
        Integer[] limitOffset = getLimitOffset();
        if (limitOffset != null) {
            int limit = limitOffset[0];
            int offset = limitOffset[1];

            if (recordFoundCount > limit) {
                int end = offset + limit;
                paginiationPanel.setVisible(true);
                // With limit 5000 and 12000 matches: page 0 shows 1 to 5000 with only Next
                // enabled; page 1 enables both; page 2 (offset 10000) gives end 15000, cut to
                // 12000, and shows 10001 to 12000 with only Back enabled.
                if (incrementor == 0) {
                    nextButton.setEnabled(true);
                    backButton.setEnabled(false);
                } else if (end >= recordFoundCount) {
                    end = recordFoundCount;
                    nextButton.setEnabled(false);
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(true);
                    nextButton.setEnabled(true);
                }
                paginationRecordCountLabel.setText(CGHMessages.getPattern(84181, new String[] { (offset + 1) + "", end + "" }));
                return;
            }
        }
        // With nothing to page, the panel is hidden and the size field unlocked.
        if (paginiationPanel != null) {
            paginiationPanel.setVisible(false);
            searchLimit.setEnabled(true);
        }
    }

    /**
     * Reset pagination attributes.
     *
     * @param isPaginationVisible
     *            whether the pagination panel stays visible
     */
    private void resetPaginationAttributes(boolean isPaginationVisible) {

        // Clears the paging state, so the next goSearch counts matches and builds its query again
        // starting at page 0.
        currentQuery = null;
        incrementor = 0;
        recordFoundCount = 0;
        searchLimit.setEnabled(true);
        if (paginiationPanel != null)
            paginiationPanel.setVisible(isPaginationVisible);

    }

    /**
     * Gets the search limit value.
     *
     * @return the search limit value
     */
    private int getSearchLimitValue() {
        // Blank text gives -1, which validationsBeforeSearch rejects; other text is parsed as an
        // int.
        String txt = searchLimit.getText();
        int limit = (txt == null || txt.isEmpty()) ? -1 : Integer.valueOf(txt).intValue();
        return limit;
    }

    /**
     * Gets the limit offset.
     *
     * @return the limit offset
     */
    private Integer[] getLimitOffset() {
        int limit = getSearchLimitValue();
        // Returns {limit, limit * incrementor}, e.g. limit 5000 on page 2 gives {5000, 10000}, or
        // null when limit is 0, meaning no paging.
        return limit != 0 ? new Integer[] { Integer.valueOf(limit), Integer.valueOf(limit * incrementor) } : null;

    }

    /**
     * Fetch total count.
     *
     * @param query
     *            the query
     * @param limitOffset
     *            the limit offset
     */
    private void fetchTotalCount(String query, Integer[] limitOffset) {
        // Builds a count query from the page query and stores the result in recordFoundCount. When
        // paging is on and the count is not zero, it also appends LIMIT ? OFFSET ? to currentQuery
        // for the page queries.
        String sqlQuery = "";
        sqlQuery += "select count( ";

        // The text between the first select and the first from becomes the count argument: "select
        // distinct(r.workflowid) from cyto_records r ..." gives "select count(
        // distinct(r.workflowid) ) from cyto_records r ...".
        sqlQuery += query.split("select")[1].split("from")[0] + ") ";
        sqlQuery += query.substring(query.indexOf("from"), query.length());
        // Advanced searches bind the attribute panel's query values; the interval and gene queries
        // have their values written into the text.
        recordFoundCount = NewDatabaseConnectionManager.queryForObject(sqlQuery, radioAdvanceSearch.isSelected() ? attributeSearchPanel.getSearchQueryValues() : null, Integer.class, 0);

        if (limitOffset != null && recordFoundCount != 0) {
            // The placeholders go onto currentQuery, not sqlQuery, so the count itself is never
            // paged; with no paging or no matches the query stays unpaged.
            currentQuery += " LIMIT ? OFFSET ? ";
            searchLimit.setEnabled(false);
        }

    }

    /**
     * Check if settings are identical.
     *
     * @return true, if successful
     */
    private boolean checkIfSettingsAreIdentical() {
        // Compares the current 17-slot snapshot with the one saved at the last search, element by
        // element and into nested arrays. A null snapshot never equals a new one, so paging before
        // any search prompts for a new search.
        if (!Arrays.deepEquals(searchedSettings, (Object[]) getCurrentParameters(false))) {

            return false;
        }
        return true;
    }
}
