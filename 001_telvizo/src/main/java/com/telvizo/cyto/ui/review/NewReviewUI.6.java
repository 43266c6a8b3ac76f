package com.telvizo.cyto.ui.review;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.liteMultiSampleTriage.controller.MSTUtil;
import com.telvizo.cgh.metrics.cytometrics.QCMetricsViewDialog;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.stacked.singlecell.SingleCellTriage;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.Jide.multiSampleTriage.util.MultiSampleUtil;
import com.telvizo.cgh.ui.components.dialogs.NewReportDialog;
import com.telvizo.cgh.ui.components.dialogs.ViewSummaryDialog;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.paging.PageNavigationBar;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import org.apache.log4j.Logger;

/**
 * Review dialog holding the job selection. checkedJobs lists the checked job ids, and each action
 * reads it; reviewRowMap maps a job id to its row.
 */
public class NewReviewUI extends CGHDialog {
    private static Logger objLogger = Logger.getLogger(NewReviewUI.class.getName());
    private PageNavigationBar pageNavigationBar;
    private CGHPanel buttonContainerPanel;
    private JButton CGHSNPPlotBtn;
    private JButton reportsBtn;
    private JButton reanalyzeBtn;
    private JButton partnersBtn;
    private JButton searchButton;
    private JButton QCMetricsBtn;
    private JButton stackedTriage;
    private JButton stackedSingleCellTriage;
    /**
     * The main frame's glass pane is the busy indicator. Each action makes it opaque with a wait
     * cursor, and its finally block restores it on every exit, including early returns.
     */
    JComponent managerGlassPane = (JComponent) CGHUIManager.frame.getGlassPane();
    /**
     * Job ids in check order. It is cleared only after a triage view or report dialog has been
     * opened successfully, so after a failure the selection stays for a retry.
     */
    public ArrayList<String> checkedJobs = new ArrayList<>();
    private static WorkSpace ws = WorkSpace.getInstance();

    /**
     * LinkedHashMap keeps the rows in insertion order. Lookups use job ids, and a job id with no
     * row here gives a null row.
     */
    private Map<String, SampleReviewRow> reviewRowMap = new LinkedHashMap<>();
    private SortableTable varyingTable;


    /**
     * Initializes the button panel
     */
    public CGHPanel getbuttonPanel() {
        ReviewButtonsActionListener actionListener = new ReviewButtonsActionListener();

        stackedTriage = createButton(CGHMessages.getMessage(83453), KeyEvent.VK_T, actionListener);
        CGHSNPPlotBtn = createButton(CGHMessages.getMessage(81098), KeyEvent.VK_C, actionListener);
        reportsBtn = createButton(CGHMessages.getMessage(80101), KeyEvent.VK_V, actionListener);
        QCMetricsBtn = createButton(CGHMessages.getMessage(10020), KeyEvent.VK_Q, actionListener);
        reanalyzeBtn = createButton(CGHMessages.getMessage(81099), KeyEvent.VK_R, actionListener);
        partnersBtn = createButton(CGHMessages.getMessage(81064), KeyEvent.VK_P, actionListener);
        searchButton = createButton(CGHMessages.getMessage(81401), KeyEvent.VK_H, actionListener);
        stackedSingleCellTriage = createButton(CGHMessages.getMessage(81746), KeyEvent.VK_Z, actionListener);


        // Navigation text type from the workspace; only 1 and 2 are accepted, 2 is the default
        int pageNavigationBarTextType = 2;
        try {
            // A value that is not an Integer throws here and the empty catch keeps the default of
            // 2.
            Integer pageNavigationBarTextTypeStr = (Integer) ws.get(31861);
            if (pageNavigationBarTextTypeStr != null) {
                pageNavigationBarTextType = pageNavigationBarTextTypeStr;
                if (pageNavigationBarTextType != 1 && pageNavigationBarTextType != 2) {
                    pageNavigationBarTextType = 2;
                }
            } else {
                pageNavigationBarTextType = 2;
            }
        } catch (Exception e) {
        }
        // The static varying bar is replaced each time this panel is built.
        ReviewPageNavigationBar.varyingPageNavigationBar = new PageNavigationBar(varyingTable);
        ReviewPageNavigationBar.varyingPageNavigationBar.getNavigationField().setType(pageNavigationBarTextType);
        pageNavigationBar = new ReviewPageNavigationBar(this);
        pageNavigationBar.getNavigationField().setType(pageNavigationBarTextType);

        // Spinner width by screen width: 1366 gives 150, 1440 gives 180, 1920 gives 240.
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;
        int pageNavigationBarSpinnerWidth;

        if (width < 1400) {
            pageNavigationBarSpinnerWidth = 150;
        } else if (width < 1500) {
            pageNavigationBarSpinnerWidth = 180;
        } else {
            pageNavigationBarSpinnerWidth = 240;
        }

        pageNavigationBar.getNavigationField().setPreferredSize(new Dimension(pageNavigationBarSpinnerWidth,
                pageNavigationBar.getNavigationField().getHeight()));

        buttonContainerPanel = CGHPanel.createNewPanel();
        buttonContainerPanel.setBorder(MainMenuTabs.Panel_Rounded_Border);
        buttonContainerPanel.setLayout(new BorderLayout());


        JPanel panel = new JPanel(new GridBagLayout());
        pageNavigationBar.setBorder(MainMenuTabs.Panel_Rounded_Border);
        int x = 0, y = 0;
        Insets insets = new Insets(3, 0, 2, 2);
        // Only the navigation bar has horizontal weight, so it takes the spare width and the
        // buttons stay packed at the east. The ++x order below is the left-to-right button order.
        panel.add(pageNavigationBar, new GridBagConstraints(x, y, 1, 1, 1D, 0D, GridBagConstraints.WEST, 0, new Insets(3, 2, 2, 4), 0, 0));

        panel.add(stackedTriage, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(CGHSNPPlotBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(reportsBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        // The separator fills vertically with weight 1 so that it spans the row height; it splits
        // the first three buttons from the rest.
        panel.add(new JSeparator(SwingConstants.VERTICAL), new GridBagConstraints(++x, y, 1, 1, 0D, 1D, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 1, 4, 1), 0, 0));
        panel.add(stackedSingleCellTriage, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(QCMetricsBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(reanalyzeBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(partnersBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(searchButton, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));

        // The row never wraps. A narrow window scrolls it horizontally instead.
        JScrollPane innerSP = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        AgilentLafControl.get().setStyle(innerSP, ":bizlaf:PlainDark");
        //set scroll bar size as 10 px
        innerSP.getHorizontalScrollBar().setPreferredSize(new Dimension(0, 10));

        // The viewport's minimum is pinned to its preferred size so that the layout cannot shrink
        // the button row below it.
        Dimension preferredSize = innerSP.getViewport().getPreferredSize();
        if(preferredSize != null) innerSP.getViewport().setMinimumSize(preferredSize);
        buttonContainerPanel.add(innerSP);

        return buttonContainerPanel;
    }
    /**
     * Open Single Cell Triage View
     */
    public void openSingleCellTriageView() {
        SingleCellTriage singleCellTriage = SingleCellTriage.getInstance();
        // Only one triage view may be open at a time. This one is refused while itself or the
        // stacked view is open.
        if (singleCellTriage.isOpen() || CGHUtil.isStackedViewOpen()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83515),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {


            managerGlassPane.setOpaque(true);
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The limit is checked against the number of checked jobs. With the default of 28,
            // selecting 29 jobs is refused before any record is loaded.
            int maxRecordsCount = CGHUtil.getProperty("MAX_RECORDS_IN_SINGLE_CELL_TRIAGE", 28);

            //Check if the record count is less than maximum limit
            if (getCheckedJobs().size() > maxRecordsCount) {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(84351, new Object[]{maxRecordsCount}),
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                return;
            }
            ArrayList<com.telvizo.cgh.dal.entity.Record> recordsToLoadInTriage = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
            // One record per job: only the first record of each job's list is loaded. A job with
            // an empty list throws here, and the outer catch logs it.
            Map<?, ?> jobIdVsRecordList = CGHUtil.getRecordsForJob(getCheckedJobs());
            Set<? extends Map.Entry<?, ?>> entries = jobIdVsRecordList.entrySet();
            for (Iterator<? extends Map.Entry<?, ?>> iterator = entries.iterator(); iterator.hasNext(); ) {
                Map.Entry<?, ?> entry = iterator.next();
                List<?> recordsArrayList = (List<?>) entry.getValue();
                com.telvizo.cgh.dal.entity.Record record = (com.telvizo.cgh.dal.entity.Record) recordsArrayList.get(0);
                recordsToLoadInTriage.add(record);
            }

            // Returning here still runs finally, which restores the cursors.
            if (recordsToLoadInTriage.isEmpty()) {
                return;
            }

            // Check if the records are of the same genome build.
            if (MultiSampleUtil.isOfSameGenomeBuild(recordsToLoadInTriage)) {
                // The dialog closes itself before the view opens, but only when its parent is not
                // the main frame.
                if (!dlg.getParent().equals(CGHUIManager.frame)) {
                    this.close();
                }
                // Workspace flags are set before setRecords and display so that the view sees them
                // while it loads.
                ws.set(30244, false);
                ws.set(30402, true);

                ws.set(CytoWorkspaceKeys.CREATE_NEW_INTERVAL_CACHE, true);
                ws.set(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE, true);
                try {

                    singleCellTriage.setRecords(recordsToLoadInTriage);
                    System.out.println("Open Single Cell Triage: " + MSTUtil.getRecordListInStringFormat(recordsToLoadInTriage));
                    singleCellTriage.display();
                    checkedJobs.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    objLogger.error(new CGHException(e));
                    // On failure the view is told it closed, so its open state does not block the
                    // next attempt.
                    if (singleCellTriage != null) {
                        singleCellTriage.frameClosed();
                    }
                }
            } else {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83500),
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            objLogger.error(new CGHException(e));
        } finally {
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            managerGlassPane.setOpaque(false);
            managerGlassPane.setVisible(false);
            managerGlassPane.invalidate();
            this.getPane().setCursor(Cursor.getDefaultCursor());
        }
    }


    /**
     * Open Stacked Triage View
     */
    public void openStackedTriageView() {

        StackedTriageView msTriage = StackedTriageView.getInstance();
        // Mirror of the single-cell check: refused while either triage view is open.
        if (msTriage.isOpen() || SingleCellTriage.getInstance().isOpen()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83515),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {


            managerGlassPane.setOpaque(true);
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Same pre-check as the single-cell view, with a default limit of 24.
            int maxRecordsCount = CGHUtil.getProperty("MAX_RECORDS_IN_MULTI_SAMPLE_TRIAGE", 24);

            //Check if the record count is less than maximum limit
            if (getCheckedJobs().size() > maxRecordsCount) {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83487, new Object[]{maxRecordsCount}),
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                return;
            }
            ArrayList<com.telvizo.cgh.dal.entity.Record> recordsToLoadInTriage = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
            Map<?, ?> jobIdVsRecordList = CGHUtil.getRecordsForJob(getCheckedJobs());
            Set<? extends Map.Entry<?, ?>> entries = jobIdVsRecordList.entrySet();
            for (Iterator<? extends Map.Entry<?, ?>> iterator = entries.iterator(); iterator.hasNext(); ) {
                Map.Entry<?, ?> entry = iterator.next();
                List<?> recordsArrayList = (List<?>) entry.getValue();
                com.telvizo.cgh.dal.entity.Record record = (com.telvizo.cgh.dal.entity.Record) recordsArrayList.get(0);
                recordsToLoadInTriage.add(record);
            }

            if (recordsToLoadInTriage.isEmpty()) {
                return;
            }

            // Check if the records are of the same genome build.
            if (MultiSampleUtil.isOfSameGenomeBuild(recordsToLoadInTriage)) {
                // Re-reads the limit and checks it against the one-record-per-job list before
                // anything is closed or flagged.
                maxRecordsCount = CGHUtil.getProperty("MAX_RECORDS_IN_MULTI_SAMPLE_TRIAGE", 24);
                if (recordsToLoadInTriage.size() > maxRecordsCount) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83487, new Object[]{maxRecordsCount}),
                            CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (!dlg.getParent().equals(CGHUIManager.frame)) {
                    this.close();
                }
                ws.set(30244, false);
                ws.set(30402, true);

                ws.set(CytoWorkspaceKeys.CREATE_NEW_INTERVAL_CACHE, true);
                ws.set(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE, true);
                try {

                    msTriage.setRecords(recordsToLoadInTriage);
                    System.out.println("Open MST Triage: " + MSTUtil.getRecordListInStringFormat(recordsToLoadInTriage));
                    msTriage.display();
                    checkedJobs.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    objLogger.error(new CGHException(e));
                    msTriage.frameClosed();
                }
            } else {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83500),
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            objLogger.error(new CGHException(e));
        } finally {
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            managerGlassPane.setOpaque(false);
            managerGlassPane.setVisible(false);
            managerGlassPane.invalidate();
            this.getPane().setCursor(Cursor.getDefaultCursor());
        }
    }

    /*
        Opens the QC Metrics Dialog
     */
    private void openQCMetricDialog() {

        try {
            long t1 = System.currentTimeMillis();

            managerGlassPane.setOpaque(true);
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Jobs in these states, or with a null status, are left out of QC metrics. A checked
            // id with no row throws here, and the outer catch reports it.
            HashSet<String> excludedStatusList = new HashSet<>();
            excludedStatusList.add("Running");
            excludedStatusList.add("Waiting");
            excludedStatusList.add("Failed");
            excludedStatusList.add("Aborted");

            ArrayList<String> selected = new ArrayList<>();
            checkedJobs.forEach(chkdJobId -> {
                String status = reviewRowMap.get(chkdJobId).getStatus();
                if (status != null && !excludedStatusList.contains(status)) {
                    selected.add(chkdJobId);
                }
            });

            if (!selected.isEmpty()) {
                int recordsProcessed = selected.size();
                // A result of -1 cancels. Any other value is how many selected jobs to keep, taken
                // from the front. For example, 30 selected and 20 returned keeps the first 20 in
                // check order.
                int rowstoProcess = CytoUtil.validateNumberOfRecordsInQCMetricDialog(
                        recordsProcessed);
                if (rowstoProcess != -1) {
                    List<String> rSelectedRecords;

                    if (rowstoProcess == recordsProcessed) {
                        rSelectedRecords = selected;
                    } else {
                        rSelectedRecords = selected
                                .stream()
                                .limit(rowstoProcess)
                                .collect(Collectors.toList());
                    }

                    List<Long> recordIdList = (List) PersistenceManager.getReference().getValue(com.telvizo.cgh.dal.entity.Record.class.getSimpleName(),
                            null, "GET_RECORD_IDS_FOR_WF_JOB_IDS", rSelectedRecords);
                    // Drop null record ids
                    recordIdList = recordIdList.stream()
                            .filter(recId -> recId != null)
                            .collect(Collectors.toList());
                    CytoUtil.addLoggerForPerformanceMeasures(t1,
                            "perform operation before ");

                    QCMetricsViewDialog qcmetricsdlg = new QCMetricsViewDialog(recordIdList);
                    qcmetricsdlg.setShowAddRecord(true);
                    qcmetricsdlg.display();
                    // Key 31849 is removed right after display and again in finally, so every exit
                    // path clears it.
                    ws.remove(31849);
                }
            } else {
                String errorMsg = CGHMessages.getMessage(80851);
                // 80851 when nothing was checked; 84247 when jobs were checked but all were
                // excluded by status.
                if (!checkedJobs.isEmpty())
                    errorMsg = CGHMessages.getMessage(84247);

                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                        errorMsg,
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                // Returning here still runs finally, which clears the workspace keys and restores
                // the cursors.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            objLogger.error("Error while showing QC Metrics dialog");
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(81736),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
        } finally {
            ws.set(10007, null);
            ws.remove(31849);
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            managerGlassPane.setOpaque(false);
            managerGlassPane.setVisible(false);
            managerGlassPane.invalidate();
            this.getPane().setCursor(Cursor.getDefaultCursor());

        }
    }

    /**
     * Finds records through the first checked job, not through the argument. The argument only
     * selects the row, which supplies the GDN, and the case index. With no checked jobs, get(0)
     * throws and the inner catch only prints it, so no dialog appears.
     */
    public void openReport(final String recordWorkFlowStatusLID) {
        objLogger.debug(CGHUtil.getDebugMsg(1130, "openReport"));
        CGHDialog reviewDlg = null;
        boolean isALreadyCalled = false;
        try {
            Object oCGHComponent = CGHUIManager.getInstance().getCGHComponent(
                    "view_JideReviewDialog");
            reviewDlg = (CGHDialog) ((CGHViews.CGHViewWrapper) oCGHComponent).getViewComponent();
            reviewDlg.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                ArrayList<com.telvizo.cgh.dal.entity.Record> recordList = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil.getRecordsForJob(checkedJobs.get(0));
                com.telvizo.cgh.dal.entity.Record recordWrapper = null;

                // With several records for the job the user picks one. The choice is read back
                // from the workspace after display returns.
                if (recordList.size() > 1) {
                    // put values in workspace
                    try {
                        // The selection index is cleared first so that a choice left from an
                        // earlier dialog is not read back after this one. The multiple-records
                        // flag is false here and true in showRecordSelectionDlg.
                        ws.set(CytoWorkspaceKeys.SELECTION_DIALOG_FOR_MULTIPLE_RECORDS,
                                false);
                        ws.set(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS,
                                null);
                        // open the dialog
                        RecordSelectionDialogForTriage recordList1 = new RecordSelectionDialogForTriage(recordList, true);
                        recordList1.display();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ArrayList<String> selectedRecordLIDs = (ArrayList<String>) ws
                            .get(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS);
                    if (selectedRecordLIDs != null) {
                        String recordID = selectedRecordLIDs.get(0);
                        recordWrapper = ws.getRecords().getRecordById(recordID);
                    }
                    isALreadyCalled = true;
                } else if (!recordList.isEmpty()) {
                    recordWrapper = recordList.get(0);
                }
                // This is the same as "!isALreadyCalled || recordWrapper != null". The report is
                // skipped only when the selection dialog was shown and nothing was chosen. With
                // zero or one record it opens anyway, with a null record when the list is empty.
                if ((isALreadyCalled && recordWrapper != null) || !isALreadyCalled) {
                    SampleReviewRow jrWrapper = reviewRowMap.get(recordWorkFlowStatusLID);
                    // A missing row makes this throw, and the inner catch only prints the
                    // exception.
                    String gdn = jrWrapper.getGDN();

                    // The GDN is replaced by the chosen record's microarray name only on the
                    // selection-dialog path. If no microarray matches the id, the row's GDN stays.
                    if (isALreadyCalled && recordWrapper != null) {
                        String recordMAID = recordWrapper.getArrayID();
                        MicroArray ma = ws.getMicroArrays().getMicroArrayByID(recordMAID);
                        if (ma != null) {
                            gdn = ma.getName();
                        }
                    }
                    checkedJobs.clear();
                    if (gdn == null) {
                        gdn = "";
                    }
                    // Position of the job in getJobIds(), or -1 if it is absent.
                    int caseCounter = getJobIds().indexOf(recordWorkFlowStatusLID);
                    new NewReportDialog(recordWrapper, recordWorkFlowStatusLID, gdn, caseCounter).display();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e));
            CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(81100),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
        } finally {
            if (reviewDlg != null) {
                reviewDlg.getPane().setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Only jobs with more than one record are offered, so single-record jobs never appear in the
     * result. Returns null when no selection was stored. Otherwise it returns the chosen records
     * that resolve by id, and that list can be empty.
     */
    public ArrayList<com.telvizo.cgh.dal.entity.Record> showRecordSelectionDlg(ArrayList<String> selectedJobIds, boolean isReport) {
        ws.set(CytoWorkspaceKeys.SELECTION_DIALOG_FOR_MULTIPLE_RECORDS, true);
        ws.set(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS, null);

        ArrayList<com.telvizo.cgh.dal.entity.Record> recordList = new ArrayList<>();
        ArrayList<com.telvizo.cgh.dal.entity.Record> recordToProcess = new ArrayList<>();

        for (String jobId : selectedJobIds) {
            ArrayList<com.telvizo.cgh.dal.entity.Record> recordListForJob = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil.getRecordsForJob(jobId);
            if (recordListForJob.size() > 1) {
                recordList.addAll(recordListForJob);
            }
        }
        try {
            RecordSelectionDialogForTriage recordListObj = new RecordSelectionDialogForTriage(recordList, isReport);
            recordListObj.display();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayList<String> selectedRecordLIDs = (ArrayList<String>) ws
                .get(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS);
        if (selectedRecordLIDs != null) {
            for (String recordID : selectedRecordLIDs) {
                com.telvizo.cgh.dal.entity.Record recordWrapper = ws.getRecords().getRecordById(recordID);
                if (recordWrapper != null) {
                    recordToProcess.add(recordWrapper);
                }
            }
            return recordToProcess;
        } else
            return null;
    }

    /**
     * Errors are only logged; the user sees no message.
     */
    public void openSampleSummaryDialog(String jobIdStr) {
        try {
            ViewSummaryDialog svd = new ViewSummaryDialog(jobIdStr);
            svd.display();
        } catch (Exception ex) {
            objLogger.error(new CGHException(1000, ex).toString());
        }
    }

}
