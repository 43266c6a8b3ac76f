/*
 * Lists the records waiting to be signed off, with a tick box per row, and signs off the ticked
 * ones when the sign-off button is pressed. showDataInDialog resets both outcome keys to empty
 * lists, then fills the private record list and the table model from the workspace, one row per
 * record in the same order. The button handler walks the list and the rows together, updates each
 * ticked record in memory, in its reports and in the database, and writes the names and job ids
 * that succeeded back to the workspace. Cancel closes without signing anything, so the outcome
 * lists stay empty.
 */
package com.telvizo.cgh.liteMultiSampleTriage.controller.menu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.AberrationRecord;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.SignedOffReports;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * Signs off the records in the workspace key RECORDS_TO_SIGN_OFF: the user unticks any to leave
 * out. The names and job ids of the records signed off are left in SUCESSFULLY_SIGNED_OFF_JOB_NAME
 * and SUCESSFULLY_SIGNED_OFF_JOB_IDS (empty when nothing was).
 */
public class MSTMultipleReportSelectionDialog extends CGHDialog {

    private static final Logger objLogger = Logger.getLogger(MSTMultipleReportSelectionDialog.class.getName());

    /**
     * Only used as the dialog title.
     */
    private final String mode;
    /**
     * Index i here is row i of the model; the table has no row sorter, so view rows, model rows
     * and this list stay in the same order.
     */
    private final List<Record> records = new ArrayList<Record>();
    private final DefaultTableModel model = new DefaultTableModel(
            new Object[] { "", "Name", "Analysis Method", "Reports", "Triage Status", "Signed Off" }, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public Class<?> getColumnClass(int column) {
            // Columns 0 (the tick) and 5 (already signed off) report Boolean so that JTable draws
            // them as check boxes; every other column is plain text.
            return column == 0 || column == 5 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the tick box can be changed; the "Signed Off" box is display only.
            return column == 0;
        }
    };

    /** @param mode the action, shown as the title (e.g. "Sign Off/Unlock/Undo Checkout Records") */
    public MSTMultipleReportSelectionDialog(String mode) {
        this.mode = mode;
    }

    @Override
    public void createUI(JPanel panel) {
        panel.setLayout(new BorderLayout(4, 4));
        JTable table = new JTable(model);
        table.getColumnModel().getColumn(0).setMaxWidth(30);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton signOff = new JButton(CGHMessages.getMessage(83321));
        signOff.addActionListener(e -> {
            // A click on a tick box may still be in its cell editor; stopping the edit commits it
            // to the model so signOffChecked reads the value the user last set.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            signOffChecked();
            close();
        });
        JButton cancel = new JButton(CGHMessages.getMessage(5123));
        cancel.addActionListener(e -> close());
        buttons.add(signOff);
        buttons.add(cancel);
        panel.add(buttons, BorderLayout.SOUTH);
    }

    /** Signs off the ticked records and stores the outcome in the workspace. */
    private void signOffChecked() {
        List<String> names = new ArrayList<String>();
        List<String> jobIds = new ArrayList<String>();
        Records store = new Records();
        for (int i = 0; i < records.size(); i++) {
            Record record = records.get(i);
            // Rows that are unticked, or hold anything other than Boolean.TRUE, are skipped.
            if (!Boolean.TRUE.equals(model.getValueAt(i, 0))) {
                continue;
            }
            // The old state and status are kept so that a failure further down can put the
            // record's in-memory fields back.
            int oldState = record.getState();
            String oldStatus = record.getTriageRecordStatus();
            try {
                record.setSignOut(true);
                record.setTriageRecordStatus(Record.REVIEWED);
                // state 4: the review table shows the record as "Reviewed" (CGHUtil.getStatusForRecord)
                record.setState(Record.STATE_COMPLETED);
                // the signed-off reports the partners and Zip Files send
                SignedOffReports.write(record);
                // Runs after the sign-off flag, status and state are set on the record, so what
                // saveState stores from the record already carries them; the update after it sets
                // signoff on the record's cyto_record_results rows.
                store.saveState(record);
                NewDatabaseConnectionManager.getJDBCTemplate()
                        .update("update cyto_record_results set signoff = true where recordid = ?", record.getRecordId());
                // Only aberration records get a "Signed Off" entry in their triage log, and that
                // log is stored straight away.
                if (record instanceof AberrationRecord) {
                    ((AberrationRecord) record).addLog("Signed Off" + Record.LOG_SEPARATOR + record.getName());
                    ((AberrationRecord) record).storeTriageLogs(record);
                }
                // A record reaches the outcome lists only when every step above has finished
                // without an exception.
                names.add(record.getName());
                jobIds.add(record.getWorkflowJobId());
            } catch (Exception e) {
                record.setSignOut(false);
                record.setState(oldState);
                record.setTriageRecordStatus(oldStatus);
                objLogger.error("Could not sign off record " + record.getRecordId(), e);
            }
        }
        // Both keys are always written, as empty lists when nothing was ticked or every sign-off
        // failed.
        WorkSpace.getInstance().set(CytoWorkspaceKeys.SUCESSFULLY_SIGNED_OFF_JOB_NAME, names);
        WorkSpace.getInstance().set(CytoWorkspaceKeys.SUCESSFULLY_SIGNED_OFF_JOB_IDS, jobIds);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void showDataInDialog(WorkSpace workSpace) {
        // The outcome is emptied before the records are shown, so a dialog closed with Cancel
        // leaves no results from an earlier run.
        workSpace.set(CytoWorkspaceKeys.SUCESSFULLY_SIGNED_OFF_JOB_NAME, new ArrayList<String>());
        workSpace.set(CytoWorkspaceKeys.SUCESSFULLY_SIGNED_OFF_JOB_IDS, new ArrayList<String>());
        records.clear();
        model.setRowCount(0);
        Object toSignOff = workSpace.get(CytoWorkspaceKeys.RECORDS_TO_SIGN_OFF);
        // Anything other than a List under the key leaves the dialog with no rows.
        if (toSignOff instanceof List) {
            records.addAll((List<Record>) toSignOff);
        }
        for (Record record : records) {
            // Records that are not yet signed off start ticked; records that already are start
            // unticked, with column 5 showing true.
            model.addRow(new Object[] { !record.isSignOut(), record.getName(),
                    record.getAnalysisSettings().getMethodName(), reports(record), record.getTriageRecordStatus(),
                    record.isSignOut() });
        }
    }

    /** The names of the record's reports: those of its analysis, and the signed-off ones. */
    private static String reports(Record record) {
        List<String> names = new ArrayList<String>();
        Object analysis = record.getProperties().get("TEXT_REPORT_FILE_PATH");
        if (analysis != null) {
            // Only the file name is shown, without its folder.
            names.add(new java.io.File(analysis.toString()).getName());
        }
        Object signedOff = record.getProperties().get("REPORT_PATH");
        // File.list returns null when the path is not a readable directory, and then only the
        // analysis report is listed; otherwise the folder's entries are added in sorted order.
        String[] files = signedOff == null ? null : new java.io.File(signedOff.toString()).list();
        if (files != null) {
            java.util.Arrays.sort(files);
            names.addAll(java.util.Arrays.asList(files));
        }
        return String.join(", ", names);
    }

    @Override
    public void setDataInWorkSpace(WorkSpace workSpace) {
    }

    @Override
    public String setDialogTitle() {
        return mode;
    }

    @Override
    public Dimension getDialogSize() {
        return new Dimension(700, 400);
    }

    @Override
    public boolean closeOnSuccess() {
        // Returning false leaves closing to the button handlers, which call close themselves.
        return false;
    }

    @Override
    public void dialogClosing() {
    }

    @Override
    public void dialogClosed() {
    }
}
