package com.telvizo.cyto.ui.review;

import com.telvizo.cartagenia.ui.components.dialogs.CartageniaLoginDialog;
import com.telvizo.cartagenia.ui.components.dialogs.InterpretLoginDialog;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.CustomPartnerEntity;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.WorkflowJobConsoleObject;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.InterpretUtil;
import com.telvizo.cyto.ui.review.search.RecordSearchDialog_New;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.ISortableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationBar;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import org.apache.log4j.Logger;

public class NewReviewUI extends CGHDialog {
    private static Logger objLogger = Logger.getLogger(com.telvizo.cyto.ui.review.NewReviewUI.class.getName());

    private static WorkSpace ws = WorkSpace.getInstance();

    private SortableTable mandatoryTable;
    private SortableTable varyingTable;

    // all job ids shown in sample review
    private List<String> jobIds = null;
    private ArrayList<String> selectedColumnList = null;
    /**
     * This list is public and mutable; sendToPartners clears it when it finishes.
     */
    public ArrayList<String> checkedJobs = new ArrayList<String>();
    private JButton CGHSNPPlotBtn;
    private JButton reportsBtn;
    private PageNavigationBar pageNavigationBar;
    private SampleReviewTableModel reviewTableModel;
    private boolean isHeaderClick;

    private ArrayList<String> mandatoryColumns = new ArrayList<String>();
    /**
     * Keyed by job id. Rows are looked up here using the ids in checkedJobs and jobIds.
     */
    private Map<String, SampleReviewRow> reviewRowMap = new LinkedHashMap<String, SampleReviewRow>();
    JComponent managerGlassPane = (JComponent) CGHUIManager.frame.getGlassPane();
    private static String lastLocation = "";
    private Thread statPramThread = null;
    private Thread workflowJobDataThread = null;
    private Thread microArrayAttributesThread = null;
    private Thread qcMetricsThread = null;
    public static boolean IS_UserActionInitiated = false;
    TableColumn tableColumn;
    /**
     * Uploads the records of the checked jobs to the named destination. A job is sent only once
     * its array ID is known, and a single-record job only when its row status is Reviewed.
     */
    private void sendToPartners(String destination, int maxRecordsAccepted) {
        ws.set(CytoWorkspaceKeys.UPLOAD_RECORDS_TO, destination);
        objLogger.debug(CGHUtil.getDebugMsg(1130, "sendToInterpret"));
        // Shows a wait cursor over both the main frame and this dialog; the finally block removes
        // both.
        managerGlassPane.setOpaque(true);
        managerGlassPane.setCursor(Cursor
                .getPredefinedCursor(Cursor.WAIT_CURSOR));
        managerGlassPane.setOpaque(false);
        managerGlassPane.setVisible(true);
        managerGlassPane.invalidate();
        ((JComponent) dlg.getGlassPane()).setOpaque(true);
        this.dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ((JComponent) dlg.getGlassPane()).setOpaque(false);
        this.dlg.getGlassPane().setVisible(true);
        this.dlg.invalidate();
        try {
            // An empty selection fails this test too and gets the same error naming the maximum.
            if (checkedJobs.size() <= maxRecordsAccepted && checkedJobs.size() > 0) {
                ArrayList<com.telvizo.cgh.dal.entity.Record> records = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
                ArrayList<String> jobNames = new ArrayList<String>();
                ArrayList<String> jobsWithMultipleRecords = new ArrayList<String>();
                ArrayList<String> GDNsOfContraintRecords = new ArrayList<String>();
               for (String jobId : checkedJobs) {
                    // Every checked job is expected to have a row in reviewRowMap. Any exception
                    // inside the try is logged by the outer catch.
                    SampleReviewRow row = reviewRowMap.get(jobId);

                    // can only upload job if array id has been determined after feature extraction
                    if (row.getArrayID() == null)  {
                        GDNsOfContraintRecords.add(row.getGDN());
                        continue;
                    }

                    ArrayList<com.telvizo.cgh.dal.entity.Record> tempRecords = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil.getRecordsForJob(jobId);
                    com.telvizo.cgh.dal.entity.Record record = null;
                    // A job with no records adds nothing to records but still contributes its job
                    // name below, so jobNames and records need not line up one to one.
                    if (!tempRecords.isEmpty()){
                        // Jobs with several records are not status-checked here; their chosen
                        // records are checked one by one after the selection dialog.
                        if (tempRecords.size()>1)
                            jobsWithMultipleRecords.add(jobId);
                        else {
                            if (!(row.getStatus().equals("Reviewed"))) { //Make sure its results have been reviewed in sample review
                                GDNsOfContraintRecords.add(row.getGDN());
                                // Skipping here also leaves this job's name out of jobNames.
                                continue;
                            }
                            record = (com.telvizo.cgh.dal.entity.Record) tempRecords.get(0);
                            records.add(record);
                        }

                    }
                    // get the job name
                    WorkflowJobConsoleObject wfJobConObj = CGHUtil.getWorkflowJobConsoleForJob(jobId);
                    if (wfJobConObj != null){
                        jobNames.add(wfJobConObj.getJobName());
                    }
                }
               // let the user pick among the records of jobs that have more than one record
                boolean select = false;
                if (!jobsWithMultipleRecords.isEmpty()){
                    // The flag is true only when every checked job has several records.
                    if ((checkedJobs.size()) == jobsWithMultipleRecords.size())
                        select = true;
                    ArrayList<com.telvizo.cgh.dal.entity.Record> tempRec = showRecordSelectionDlg(jobsWithMultipleRecords, select);
                    if (tempRec != null) {
                        for (com.telvizo.cgh.dal.entity.Record r : tempRec){
                            // Null records and records that are not Reviewed are dropped. A
                            // rejected record adds its array ID to the same list as the GDNs, so
                            // both count toward the warnings below.
                            if (r == null || !("Reviewed".equals(r.getTriageRecordStatus()))) {
                                if (r != null)
                                    GDNsOfContraintRecords.add(r.getArrayID());
                                continue;
                            }
                            records.add(r);
                        }
                    }
                    // A null result ends the upload with no message; the finally block still
                    // clears the selection and the cursors.
                    if (tempRec == null)
                        return;
                }
                 // Exactly one rejected job with nothing left to send gets its own message.
                 // Otherwise any rejection shows the general warning, and the upload goes on only
                 // if some records remain.
                 if(GDNsOfContraintRecords.size()==1 && records.size() == 0) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager
                                    .getParentComponent(), CGHMessages
                                    .getPattern(32198, new String[]{destination}),
                            CGHMessages.getMessage(2004),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                else if (GDNsOfContraintRecords.size() > 0) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager
                                    .getParentComponent(), CGHMessages
                                    .getPattern(32197, new String[]{destination}),
                            CGHMessages.getMessage(2004),
                            JOptionPane.WARNING_MESSAGE);
                     if(records.size()==0)
                        return;
                }


                // This list is empty here only when no job was rejected, for example when every
                // checked job had no records.
                if (records.size() > 0) { //Check if records list is empty
                    // Destinations are matched ignoring case; any other name sends nothing and
                    // shows no message.
                    if ("Bench Lab CNV".equalsIgnoreCase(destination)) {

                        String publicKey = (String) ws
                                .get(31743);
                        String secretKey = (String) ws
                                .get(31744);
                        String cartageniaURL = (String) ws
                                .get(31745);

                        // Null settings become empty strings, and all three are trimmed before the
                        // connection test.
                        if (CGHUtil
                                .testConnection(
                                        publicKey == null ? "" : publicKey.trim(),
                                        secretKey == null ? "" : secretKey.trim(),
                                        cartageniaURL == null ? "" : cartageniaURL
                                                .trim())) {
                            ws.set(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA, records);
                            ws.set(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA, jobNames);
                            // The records and job names reach the command through the workspace
                            // and are removed right after, so they do not linger into the next
                            // upload.
                            callCommand(new String[]{"UPLOAD_DATA_TO_CARTAGENIA_WITHOUT_AUTHENTICATION"});
                            ws.remove(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA);
                            ws.remove(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA);
                        } else {
                            // Without a working connection, the login dialog receives the records
                            // directly instead of through the workspace keys.
                            CartageniaLoginDialog dlg = new CartageniaLoginDialog(records, jobNames);
                            dlg.display();
                        }
                    } else if ("Alissa Interpret".equalsIgnoreCase(destination)) {
                        int checkResult = InterpretUtil.checkInterpretConnectionWithMessage();
                        // Only a result of 4 uploads directly; every other result opens the login
                        // dialog.
                        if (checkResult == 4) {
                            // The Interpret upload reuses the Cartagenia workspace keys.
                            ws.set(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA, records);
                            ws.set(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA, jobNames);
                            callCommand(new String[]{"UPLOAD_DATA_TO_INTERPRET_WITHOUT_AUTHENTICATION"});
                            ws.remove(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA);
                            ws.remove(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA);
                        } else {
                            InterpretLoginDialog dialog = new InterpretLoginDialog(records, jobNames);
                            dialog.display();
                        }
                    }else if("Custom Partner".equalsIgnoreCase(destination)){
                        // Unlike the other destinations, this branch gathers every record of every
                        // checked job again instead of using the filtered records list. The
                        // array-id and Reviewed checks above only decide whether this branch is
                        // reached at all.
                        Object result = ws.get(31916);
                        if (result != null){
                            List<com.telvizo.cgh.dal.entity.Record> rec4job = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
                            for (String jobid : checkedJobs){
                                rec4job.addAll(CGHUtil.getRecordsForJob(jobid));
                            }
                            // Only a String value is read, as JSON, into a CustomPartnerEntity. A
                            // value of any other type ends the branch with no message, and a parse
                            // failure is only logged.
                            if (result instanceof String){
                                try{
                                    ObjectMapper mapper = new ObjectMapper();
                                    CustomPartnerEntity  partnerEntity = mapper.readValue((String)result, CustomPartnerEntity.class);
                                    WorkSpace.getInstance().set(CytoWorkspaceKeys.RECORDS_TO_SIGN_OFF, rec4job);
                                    WorkSpace.getInstance().set(CytoWorkspaceKeys.UPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF, partnerEntity.isToUploadToPartner());
                                    callCommand(new String[]{"CREATE_CUSTOM_PARTNERS_REPORTS_ZIP_FILES_AFTER_SIGN_OFF"});
                                }catch (Exception e){
                                    objLogger.error(new CGHException(e));
                                }
                            }
                        } else {
                            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(84430), CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                        }

                    }
                } else {
                        String title = CGHMessages.getPattern(31856, new String[]{destination});
                        String msg = CGHMessages.getMessage(31872);
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                msg, title, JOptionPane.INFORMATION_MESSAGE);
                    }
            } else {
                String title = CGHMessages.getMessage(2005);
                String msg = CGHMessages.getPattern(84432, new Object[]{"" + maxRecordsAccepted});
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                        msg, title, JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            objLogger.error(new CGHException(ex));
        } finally {
            // This runs on every path, including the early returns and caught exceptions. The
            // checked selection is always consumed, and the wait cursors on both glass panes are
            // always cleared.
            checkedJobs.clear();
            managerGlassPane.setVisible(false);
            managerGlassPane.setCursor(Cursor.getDefaultCursor());
            dlg.setCursor(Cursor.getDefaultCursor());
            dlg.getGlassPane().setVisible(false);
        }

    }
    public void updateTable() {
        // The sort state is read before the columns are replaced, so its indexes still refer to
        // the old column order.
        List<?> sortCols1 = ((SortableTableModel) TableModelWrapperUtils.getActualTableModel(mandatoryTable.getModel(), SortableTableModel.class)).getSortingColumns();
        String sortCols = (String) ws.get(31801);
        ArrayList<String> sortList = null;
        if (sortCols != null) {
            sortList = CGHUtil.convertPipeSeparatorStringToArrayList(sortCols);
        }

        selectedColumnList = CGHUtil.convertPipeSeparatorStringToArrayList((String) ws.get(31796));
        Object[] temp = selectedColumnList.toArray();
        // There are ten mandatory slots plus one notes slot. For example, three selected columns
        // give a length of 14, with the selected columns at 10 to 12 and notes at 13.
        String[] arrayColumns = new String[temp.length + 11];
        ArrayList<String> mandatoryColList = CGHUtil.convertPipeSeparatorStringToArrayList((String) ws.get(31813));
        // Column order: the ten mandatory columns, then the selected columns, then the notes column

        if (mandatoryColList == null || mandatoryColList.isEmpty()) {
            arrayColumns[0] = "";
            arrayColumns[1] = "";
            arrayColumns[2] = CGHMessages.getMessage(81397);
            arrayColumns[3] = CGHMessages.getMessage(81250);
            arrayColumns[4] = CGHMessages.getMessage(83184);
            arrayColumns[5] = CGHMessages.getMessage(83185);
            arrayColumns[6] = CGHMessages.getMessage(83186);
            arrayColumns[7] = CGHMessages.getMessage(80481);
            arrayColumns[8] = CGHMessages.getMessage(81257);
            arrayColumns[9] = CGHMessages.getMessage(81075);
        } else {
            // The stored mandatory list is expected to hold at most ten names. Any slot below
            // index 10 that it leaves unfilled stays null.
            for (int i = 0; i < mandatoryColList.size(); i++) {
                arrayColumns[i] = mandatoryColList.get(i);
            }
        }
        
        for (int i = 0; i < temp.length; i++) {
            arrayColumns[i + 10] = temp[i].toString();
        }

        arrayColumns[arrayColumns.length - 1] = CGHMessages.getMessage(81747);

        reviewTableModel.setColumns(arrayColumns);

        ((FilterableTableModel) TableModelWrapperUtils
                .getActualTableModel(mandatoryTable.getModel(),
                        FilterableTableModel.class))
                .fireTableStructureChanged();
        ((FilterableTableModel) TableModelWrapperUtils
                .getActualTableModel(varyingTable.getModel(),
                        FilterableTableModel.class))
                .fireTableStructureChanged();
        // do auto sorting , need to do get table model every time, otherwise
        // will do sorting on old model
        SortableTableModel model = (SortableTableModel) TableModelWrapperUtils
                .getActualTableModel(mandatoryTable.getModel(),
                        SortableTableModel.class);
        setTableColumnWidth();

        // selected columns start at index 10; map their old sort position to the new column order
        for (Iterator<?> iter = sortCols1.iterator(); iter.hasNext(); ) {
            ISortableTableModel.SortItem element = (ISortableTableModel.SortItem) iter.next();
            int index = element.getColumn();
            boolean ascending = element.isAscending();
            // Old sort indexes above 9 point into the previous selected list from key 31801. For
            // example, with an old list of A|B|C, a sort on 12 means C; if the new list is C|A,
            // that sort moves to column 10. A column that is no longer selected loses its sort,
            // and with no stored list all sorts on selected columns are dropped.
            if (index > 9) {
                if (sortList != null) {
                    String s = (String) sortList.get(index
                            - 10);
                    int pos = selectedColumnList.indexOf(s);
                    if (pos != -1) {
                        // Passing false for reset adds this column to the existing sort instead of
                        // replacing it, so a multi-column sort comes back in its old order.
                        model.sortColumn(pos + 10, false,
                                ascending);
                    }
                }
            } else {
                model.sortColumn(index, false, ascending);
            }
        }
    }

    // collects the not yet signed-out records of the checked jobs; jobs with several records go through the record selection dialog
    private List<Record> getRecordsToSignOff() {
        List<Record> records = new ArrayList<Record>();
        List<String> listOfRecordsId = getCheckedJobs();
        Iterator<String> iter = listOfRecordsId.iterator();
        ArrayList<String> multipleRecordsSelected = new ArrayList<String>();
        while (iter.hasNext()) {
            String jobId = iter.next();
            SampleReviewRow row = this.reviewRowMap.get(jobId);
            // Any checked job without an array ID aborts the whole collection with an error. The
            // method then returns null rather than an empty list, before any selection dialog is
            // shown.
            if (row.getArrayID() == null)
            {
                CGHJOptionPane.showMessageDialog(CGHUIManager
                                .getParentComponent(), CGHMessages
                                .getMessage(83616),
                        CGHMessages.getMessage(2005),
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }
            try {
                List<com.telvizo.cgh.dal.entity.Record> tempRecords = CGHUtil.getRecordsForJob(jobId);
                Record record = null;
                if (!tempRecords.isEmpty()){
                    if (tempRecords.size()>1) {
                        multipleRecordsSelected.add(jobId);
                        continue;
                    }
                    else
                        record = (Record) tempRecords.get(0);
                }
                // Records already signed out are left out. No Reviewed check is made here.
                if (record != null && !record.isSignOut()) {
                    records.add(record);
                }
            } catch (Exception e) {
                // A failure for one job is printed and that job is skipped; the remaining jobs are
                // still collected.
                e.printStackTrace();
            }

        }
        boolean select = false;
        ArrayList<Record> tempRec = null;
        if (!multipleRecordsSelected.isEmpty()){
            // The flag is true only when every checked job has several records.
            if ((checkedJobs.size()) == multipleRecordsSelected.size())
                select = true;
            tempRec = showRecordSelectionDlg(multipleRecordsSelected, select);
            // A null selection adds nothing. Signed-out records among the chosen ones are removed
            // before the rest are added.
            if (tempRec != null){
                List<Record> signedOut = new ArrayList<Record>();
                for (Record r : tempRec){
                    if (r.isSignOut()){
                        signedOut.add(r);
                    }
                }
                if (signedOut.size() > 0)
                    tempRec.removeAll(signedOut);
                records.addAll(tempRec);
            }
        }

        return records;
    }

    private void calling_Interval_Gene_SearchDialog() {
        try {
            // This uses the same wait-cursor handling as sendToPartners; the cursors are restored
            // in finally even if the dialog throws.
            managerGlassPane.setOpaque(true);
            managerGlassPane.setCursor(Cursor
                    .getPredefinedCursor(Cursor.WAIT_CURSOR));
            managerGlassPane.setOpaque(false);
            managerGlassPane.setVisible(true);
            managerGlassPane.invalidate();
            ((JComponent) dlg.getGlassPane()).setOpaque(true);
            this.dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ((JComponent) dlg.getGlassPane()).setOpaque(false);
            this.dlg.getGlassPane().setVisible(true);
            this.dlg.invalidate();

            RecordSearchDialog_New dialog = new RecordSearchDialog_New(false,false);
            dialog.display();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            managerGlassPane.setVisible(false);
            managerGlassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            this.dlg.setCursor(Cursor.getDefaultCursor());
            this.dlg.getGlassPane().setVisible(false);
        }
    }

    public void updateButtonVisibilty() {
        // There is nothing to update before the buttons have been created.
        if (this.reportsBtn == null)
            return;

        // Both buttons are enabled for zero or one checked job and disabled for more.
        if (getCheckedJobs().size() <= 1) {
            this.reportsBtn.setEnabled(true);
            this.CGHSNPPlotBtn.setEnabled(true);

        } else {
            this.reportsBtn.setEnabled(false);
            this.CGHSNPPlotBtn.setEnabled(false);
        }
    }


    public SortableTable getMandatoryTable() {
        return mandatoryTable;
    }


    public ArrayList<String> getMandatoryColumns() {
        return mandatoryColumns;
    }

    public void setMandatoryColumns(ArrayList<String> mandatoryColumns) {
        this.mandatoryColumns = mandatoryColumns;
    }

    public List<String> getJobIds() {
        return jobIds;
    }

    public int refreshJobIds() {
        List<String> headerList = null;
        try {
            // A failed query falls back to an empty list.
            headerList = (List<String>) PersistenceManager.getReference().getValue("WorkflowStatus", null, "getAllWorkflowsIds", null);
        } catch (CGHException e) {
            e.printStackTrace();
            headerList = new ArrayList<String>();
        } catch (IncompleteImportException e) {
            e.printStackTrace();
            headerList = new ArrayList<String>();
        }
        // While a user action is in progress, the freshly read ids are discarded and the current
        // list is kept, so the returned count may belong to the previous list.
        if (!IS_UserActionInitiated)
            jobIds = headerList;
        return getJobIds().size();
    }

    public ArrayList<String> getCheckedJobs() {
        return checkedJobs;
    }

    public ArrayList<String> getSelectedColumnList() {
        return selectedColumnList;
    }

    public SampleReviewTableModel getReviewTableModel() {
        return reviewTableModel;
    }

    public SortableTable getVaryingTable() {
        return varyingTable;
    }

    public PageNavigationBar getPageNavigationBar() {
        return pageNavigationBar;
    }

    public boolean isHeaderClick() {
        return isHeaderClick;
    }

    public void setHeaderClick(boolean isHeaderClick) {
        this.isHeaderClick = isHeaderClick;
    }

    public TableColumn getCheckTableColumn() {
        return tableColumn;
    }

    public void setCheckTableColum(TableColumn column) {
        this.tableColumn = column;
    }
    // tooltip for the Status column of rows whose job is no longer in progress
    public String getToolText(int row, int col, int tableId) {
        // Rows are indexed from 1 here, so row 1 maps to the first job id.
        String jobId = this.getJobIds().get(row - 1);
        SampleReviewRow r = this.reviewRowMap.get(jobId);
        String status = r.getStatus();
        if (this.mandatoryColumns != null && this.mandatoryColumns.size() > col
                && this.mandatoryColumns.get(col).equals(
                "Status")) {
            // Jobs in these states get null, meaning no tooltip. The message is shown only for
            // other statuses and only in the Status column.
            if (status.equals("Running") || status.equals("Failed") || status.equals("Aborted") || status.equals("Waiting") || status.equals("Analyzed"))
                return null;
            return CGHMessages.getMessage(84124);
        }
        return null;
    }

    private void exportBtnClicked() {
        // Export is refused with a warning while any of the four background threads is still
        // alive.
        if (statPramThread != null && statPramThread.isAlive() || qcMetricsThread != null && qcMetricsThread.isAlive() ||
                microArrayAttributesThread != null && microArrayAttributesThread.isAlive() || workflowJobDataThread != null && workflowJobDataThread.isAlive()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager
                            .getParentComponent(), CGHMessages
                            .getMessage(84115),
                    CGHMessages.getMessage(81082),
                    JOptionPane.WARNING_MESSAGE);
        } else {
            // These keys are set before the chooser opens, so they stay set even when the user
            // cancels.
            ws.set(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_SELECTED_COL_LIST, getSelectedColumnList());
            ws.set(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_TABLE_CACHE, getReviewTableModel());
            ws.set(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_MANDATORY_TABLE, mandatoryTable);
            ws.set(CytoWorkspaceKeys.NEW_REVIEW_UI_DLG, this);
            boolean isOpened = false;
            JFileChooser fc = new JFileChooser(lastLocation) {
                @Override
                public void approveSelection() {

                    File f = getSelectedFile();
                    String name = "";
                    // A name containing ".txt" anywhere is kept as it is; otherwise ".txt" is
                    // appended, so "data" becomes "data.txt".
                    if (f.getName().contains(".txt"))
                        name = "";
                    else
                        name = ".txt";
                    if (new File(f.getAbsolutePath() + name).exists()) {
                        int result = CGHJOptionPane
                                .showConfirmDialog(this,
                                        "Are you sure you want to overwrite existing file?",
                                        "Existing file",
                                        JOptionPane.YES_NO_CANCEL_OPTION);
                        // Yes saves the file. No and closing the confirmation keep the chooser
                        // open, and Cancel closes the chooser without saving.
                        switch (result) {
                            case JOptionPane.YES_OPTION:
                                super.approveSelection();
                                return;
                            case JOptionPane.NO_OPTION:
                                return;
                            case JOptionPane.CANCEL_OPTION:
                                cancelSelection();
                                return;
                            case JOptionPane.CLOSED_OPTION:
                                return;
                        }
                    }
                    super.approveSelection();
                }
            };

            final JCheckBox jcbRunning = new JCheckBox(CGHMessages.getMessage(84116));
            final JCheckBox jcbFailed = new JCheckBox(CGHMessages.getMessage(84117));
            jcbFailed.setSelected(false);
            jcbRunning.setSelected(false);
            // The component at index 2 is moved into a new panel, with the checkboxes laid out
            // below it, and the panel is then put back at index 2.
            Component c = fc.getComponent(2);//2 is index of comp showing file types and status
            JPanel jp = new JPanel();
            jp.setLayout(new GridBagLayout());
            jp.add(c, new GridBagConstraints(0, 0, 3, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            jp.add(new JLabel("Also Export: "), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
            jp.add(jcbRunning, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));
            jp.add(jcbFailed, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 2, 5), 0, 0));
            fc.add(jp, 2);
            FileFilter filter = new FileFilter() {

                @Override
                public String getDescription() {
                    return ".txt";
                }

                @Override
                public boolean accept(File f) {
                    // Every file is listed; the filter only supplies the ".txt" description.
                    return true;
                }
            };
            fc.setFileFilter(filter);
            fc.setDialogTitle("Select name and location of the file for the data to be exported");
            Component comp = CGHUIManager.getParentComponent();
            int i = fc.showSaveDialog(comp);
            File f = fc.getSelectedFile();
            String name;
            File exportedFile = null;
            if (null != f) {
                if (f.getName().contains(".txt"))
                    name = "";
                else
                    name = ".txt";
                // This applies the same extension rule as approveSelection, so the file checked
                // and written matches the one confirmed.
                exportedFile = new File(f.getAbsolutePath() + name);
                isOpened = CytoUtil.isFileOpened(exportedFile, true);
            }
            // When the target is reported as opened, nothing is exported.
            if (i == JFileChooser.APPROVE_OPTION && isOpened == false && exportedFile != null) {
                // Overwriting was already confirmed in the chooser, so the old file is deleted
                // first.
                if (exportedFile.exists())
                    exportedFile.delete();
                // lastLocation is static, so the last export folder is reused by every instance of
                // this dialog.
                lastLocation = exportedFile.getParent();
                // Unchecked boxes leave these keys as they are.
                if (jcbRunning.isSelected())
                    ws.set(CytoWorkspaceKeys.INCLUDE_RUNNING_AND_WAITING_RECORDS, true);
                if (jcbFailed.isSelected())
                    ws.set(CytoWorkspaceKeys.INCLUDE_FAILED_RECORDS, true);
                ws.set(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_DATA_FILE, exportedFile.getAbsolutePath());
                CGHUIManager.uiMgr.perform("EXPORT_SAMPLE_REVIEW", this);

                CGHJOptionPane.showMessageDialog(CGHUIManager
                                .getParentComponent(),
                        "Sample Review Data exported successfully to file \n "
                                + exportedFile.getAbsolutePath());
            }

        }
    }

}
