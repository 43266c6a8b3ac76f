/*
 * Builds a plain-text summary of one workflow job and shows it read-only in a scrolling text area.
 * getSummary reads the job, its other settings and its properties, looks up the microarray's
 * display name in the database, and appends each of the job's records. showDataInDialog puts the
 * text in the area with the caret at the top. The dialog only reads; setDataInWorkSpace is empty.
 */
package com.telvizo.cgh.ui.components.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * The summary of a workflow job that has no report to show (running, waiting, failed or
 * aborted): its state, times, settings and output folders, and the audit trail of its records.
 */
public class ViewSummaryDialog extends CGHDialog {

    private static final Logger objLogger = Logger.getLogger(ViewSummaryDialog.class.getName());

    /**
     * Indexed by the job's status number, from 0 (Running) to 6 (Completed with error); any other
     * number prints NA.
     */
    private static final String[] STATES = { "Running", "Waiting", "Cancelled", "Completed", "Aborted", "Failed",
            "Completed with error" };

    private final String jobId;
    private final JTextArea text = new JTextArea();

    public ViewSummaryDialog(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public void createUI(JPanel panel) {
        panel.setLayout(new BorderLayout(4, 4));
        text.setEditable(false);
        panel.add(new JScrollPane(text), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton close = new JButton(CGHMessages.getMessage(5009));
        close.addActionListener(e -> close());
        buttons.add(close);
        panel.add(buttons, BorderLayout.SOUTH);
    }

    /** The job's summary as the database holds it. */
    private String getSummary() {
        WorkflowJob job = WorkflowJob.getWorkflowJob(jobId);
        if (job == null) {
            // An unknown job still gives a one-line summary holding the id that was asked for.
            return "Job ID: " + jobId + "\n";
        }
        // Day, English month abbreviation, four-digit year and 24-hour time. The Locale keeps
        // month names in English whatever the system language.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        // Copies are made so that removing the keys already printed above does not change the
        // job's own maps, and those keys are not printed a second time by appendMap.
        Map<String, Object> settings = new LinkedHashMap<String, Object>(job.getOtherSettings());
        Map<String, Object> properties = new LinkedHashMap<String, Object>(job.getProperties());
        StringBuilder sb = new StringBuilder();
        sb.append("Job Name: ").append(job.getName()).append('\n');
        sb.append("Job ID: ").append(job.getJobId()).append('\n');
        sb.append("Arrays: ").append(getArrays(job)).append('\n');
        Object method = settings.remove("ANALYSIS_METHOD_NAME");
        sb.append("Analysis Method: ").append(method == null ? "" : method).append('\n');
        int status = job.getStatus();
        // Checking the range keeps an unexpected status from indexing outside STATES.
        sb.append("Status: ").append(status >= 0 && status < STATES.length ? STATES[status] : "NA").append('\n');
        sb.append("User: ").append(job.getUserId() == null ? "" : job.getUserId()).append('\n');
        sb.append("Submitted: ").append(job.getSubmissionTime() == null ? "" : format.format(job.getSubmissionTime())).append('\n');
        sb.append("Completed: ").append(job.getCompletionTime() == null ? "" : format.format(job.getCompletionTime())).append('\n');
        Object outputDir = properties.remove("JOB_OUTPUT_DIR");
        Object outputName = properties.remove("JOB_OUTPUT_FOLDER_NAME");
        // With no directory the line is blank, with a directory but no folder name it is the
        // directory alone, and otherwise the two are joined by File. Example: "/data/out" and
        // "Job1" give "/data/out/Job1" on a system that uses "/".
        sb.append("Output Folder: ").append(outputDir == null ? "" : outputName == null ? outputDir
                : new File(outputDir.toString(), outputName.toString()).getPath()).append('\n');
        // The remaining settings come first, then the remaining properties, one "key: value" line
        // each, in their maps' order.
        appendMap(sb, settings);
        appendMap(sb, properties);
        // A failure while reading the records is logged, and the summary built so far is still
        // returned and shown.
        try {
            List<Record> records = CGHUtil.getRecordsForJob(jobId);
            for (Record record : records) {
                // Each record gets a blank line, then "name (id)", then its own summary text.
                sb.append('\n').append(record.getName()).append(" (").append(record.getRecordId()).append(")\n");
                sb.append(record.getSummary());
            }
        } catch (Exception e) {
            objLogger.error("Could not read the records of job " + jobId, e);
        }
        return sb.toString();
    }

    /** The job's microarray: its id and global display name. */
    private static String getArrays(WorkflowJob job) {
        String arrayId = job.getMicroArrayId();
        if (arrayId == null) {
            return "";
        }
        String gdn = NewDatabaseConnectionManager.queryForObject("select gdn from cyto_microarray where id = ?",
                new Object[] { arrayId }, String.class, null);
        // When no display name comes back, only the id is shown; otherwise the text is "id (gdn)".
        return gdn == null ? arrayId : arrayId + " (" + gdn + ")";
    }

    private static void appendMap(StringBuilder sb, Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
    }

    @Override
    public void showDataInDialog(WorkSpace workSpace) {
        text.setText(getSummary());
        // The caret goes to the start so the top of the summary is visible.
        text.setCaretPosition(0);
    }

    @Override
    public void setDataInWorkSpace(WorkSpace workSpace) {
    }

    @Override
    public String setDialogTitle() {
        return CGHMessages.getMessage(81073);
    }

    @Override
    public Dimension getDialogSize() {
        return new Dimension(700, 500);
    }

    @Override
    public boolean closeOnSuccess() {
        return false;
    }

    @Override
    public void dialogClosing() {
    }

    @Override
    public void dialogClosed() {
    }
}
