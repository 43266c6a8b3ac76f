/*
 * Lists the report files of one record in a read-only table and previews the selected report as
 * text underneath. getReports builds an ordered map from report key to file out of the record's
 * properties. loadReports, called from showDataInDialog, fills the table model and the parallel
 * files list together; selecting row 0 fires the selection listener, which calls showSelected.
 * Because row i of the model and entry i of files always describe the same report, showSelected
 * and openSelected turn the view row into a model row before they index files.
 */
package com.telvizo.cgh.ui.components.dialogs;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.common.CGHConstants;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;

/**
 * The reports of one record: the files its properties name (REPORT_NAMES_MAP_DURING_WORKFLOW_EXECUTION,
 * "key:file name;key:file name", and TEXT_REPORT_FILE_PATH) in its output folder (the property
 * outPutFolder; the job's sample output folder when it has none). The chosen report's text is
 * shown below the list; "Open" opens it in the program the system gives its type.
 */
public class NewReportDialog extends CGHDialog {

    private static final Logger objLogger = Logger.getLogger(NewReportDialog.class.getName());

    /** Reports larger than this are not shown as text. */
    private static final long MAX_SHOWN_BYTES = 2L * 1024 * 1024;

    private final Record record;
    private final String jobId;
    private final String gdn;
    /** Position of the job in the review table. */
    private final int index;
    /**
     * Kept in the same order as the model's rows: entry i is the file of model row i. loadReports
     * fills both together so that this holds.
     */
    private final List<File> files = new ArrayList<File>();
    /**
     * No cell is editable, so the table only lists reports and selects them.
     */
    private final DefaultTableModel model = new DefaultTableModel(
            new Object[] { "Report", "File", "Size (KB)", "Modified" }, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JTextArea content = new JTextArea();
    private final JLabel header = new JLabel();

    /**
     * @param record the record whose reports are shown (null: none)
     * @param jobId its workflow job
     * @param gdn the global display name shown (the record's name when empty)
     * @param index the position of the job in the review table
     */
    public NewReportDialog(Record record, String jobId, String gdn, int index) {
        this.record = record;
        this.jobId = jobId;
        // When gdn is null or empty and there is a record, the record's name is used. Without a
        // record, the given gdn is kept as it is, even when it is null or empty.
        this.gdn = (gdn == null || gdn.isEmpty()) && record != null ? record.getName() : gdn;
        this.index = index;
    }

    @Override
    public void createUI(JPanel panel) {
        panel.setLayout(new BorderLayout(4, 4));
        panel.add(header, BorderLayout.NORTH);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only the settled event refreshes the preview; events fired while the selection is still
        // adjusting are ignored, so a file is not read again and again during a drag.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showSelected();
            }
        });
        content.setEditable(false);
        content.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // The table sits on top and the preview below. The divider starts 150 pixels down, and a
        // resize weight of 0.2 gives the table 20% of any extra height.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(content));
        split.setResizeWeight(0.2);
        split.setDividerLocation(150);
        panel.add(split, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton open = new JButton("Open");
        open.addActionListener(e -> openSelected());
        JButton close = new JButton(CGHMessages.getMessage(5009));
        close.addActionListener(e -> close());
        buttons.add(open);
        buttons.add(close);
        panel.add(buttons, BorderLayout.SOUTH);
    }

    /** The folder of the record's reports: its outPutFolder, else the job's sample output folder. */
    private File getReportFolder() {
        // Only reached with a non-null record, because getReports returns before calling this when
        // there is none.
        Object folder = record.getProperties().get(CGHConstants.OUT_PUT_FOLDER);
        if (folder != null) {
            return new File(folder.toString());
        }
        // Without its own folder, the path is rebuilt from the job as
        // JOB_OUTPUT_DIR/JOB_OUTPUT_FOLDER_NAME/Samples/<sample>. The sample folder is
        // SAMPLE_OUTPUT_DIR, or the display name when that property is absent. An unknown job
        // gives null, and then only the text report can be listed.
        WorkflowJob job = WorkflowJob.getWorkflowJob(jobId);
        if (job == null) {
            return null;
        }
        Map<String, Object> props = job.getProperties();
        Object sample = props.get("SAMPLE_OUTPUT_DIR") != null ? props.get("SAMPLE_OUTPUT_DIR") : gdn;
        return new File(props.get("JOB_OUTPUT_DIR") + File.separator + props.get("JOB_OUTPUT_FOLDER_NAME")
                + File.separator + "Samples" + File.separator + sample);
    }

    /** The reports the record's properties name, by report key, in its report folder. */
    Map<String, File> getReports() {
        // A LinkedHashMap keeps the order of the names in the property, so the table rows follow
        // that order.
        Map<String, File> reports = new LinkedHashMap<String, File>();
        if (record == null) {
            return reports;
        }
        File folder = getReportFolder();
        Object names = record.getProperties().get("REPORT_NAMES_MAP_DURING_WORKFLOW_EXECUTION");
        if (names != null && folder != null) {
            // Example: "PDF:rep.pdf;TXT:rep.txt" gives PDF -> folder/rep.pdf and TXT ->
            // folder/rep.txt. An entry with no colon (indexOf gives -1, so substring(0) is the
            // whole entry) or with the colon first is keyed by its file name. "PDF:" has an empty
            // name and is skipped. A repeated key replaces the earlier file.
            for (String keyAndName : names.toString().split(";")) {
                int colon = keyAndName.indexOf(':');
                String name = keyAndName.substring(colon + 1).trim();
                if (!name.isEmpty()) {
                    reports.put(colon > 0 ? keyAndName.substring(0, colon).trim() : name, new File(folder, name));
                }
            }
        }
        Object textReport = record.getProperties().get("TEXT_REPORT_FILE_PATH");
        // File equality compares the abstract paths, so the text report is treated as already
        // listed only when its path is written exactly as folder plus name. It is added even when
        // there is no name map or no folder.
        if (textReport != null && !reports.containsValue(new File(textReport.toString()))) {
            reports.put("TEXT_REPORT", new File(textReport.toString()));
        }
        return reports;
    }

    private void loadReports() {
        // Both are cleared together so that files and the model rows stay aligned when the dialog
        // is shown again.
        files.clear();
        model.setRowCount(0);
        for (Map.Entry<String, File> report : getReports().entrySet()) {
            File file = report.getValue();
            files.add(file);
            // The size is rounded up to whole KB: 1 byte and 1024 bytes both show 1, 1025 bytes
            // shows 2, and an empty file shows 0. A file that does not exist gets no size and
            // "missing" in place of a date.
            model.addRow(new Object[] { report.getKey(), file.getName(),
                    file.isFile() ? (file.length() + 1023) / 1024 : null,
                    file.isFile() ? new Date(file.lastModified()) : "missing" });
        }
        if (!files.isEmpty()) {
            // Selecting the first row fires the listener, which shows that report. With no rows
            // nothing fires, so the message is set here directly.
            table.setRowSelectionInterval(0, 0);
        } else {
            content.setText(record == null ? "No record." : "The record names no reports.");
        }
    }

    /** Shows the text of the chosen report. */
    private void showSelected() {
        int row = table.getSelectedRow();
        if (row < 0) {
            content.setText("");
            return;
        }
        // The view row is mapped to the model row, so the index into files stays right even if a
        // sorter reorders the view.
        File file = files.get(table.convertRowIndexToModel(row));
        if (!file.isFile()) {
            content.setText(file.getPath() + " does not exist.");
        } else if (file.length() > MAX_SHOWN_BYTES || file.getName().toLowerCase().endsWith(".pdf")) {
            content.setText(file.getPath() + "\nUse Open to see this report.");
        } else {
            try {
                // The whole file is read and decoded as UTF-8. Bytes that are not valid UTF-8
                // become replacement characters instead of failing. Only I/O errors reach the
                // catch.
                content.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                objLogger.error("Could not read the report " + file, e);
                content.setText(file.getPath() + "\n" + e.getMessage());
            }
        }
        // Moving the caret to the start makes the scroll pane show the top of the text rather than
        // its end.
        content.setCaretPosition(0);
    }

    /** The text shown of the chosen report. */
    public String getShownReport() {
        return content.getText();
    }

    /** The reports listed, as the table shows them. */
    public JTable getReportTable() {
        return table;
    }

    private void openSelected() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        File file = files.get(table.convertRowIndexToModel(row));
        try {
            // The desktop opens the file with the system's program for its type. Every failure is
            // logged and shown to the user; this includes a file that does not exist and a
            // platform without desktop support.
            Desktop.getDesktop().open(file);
        } catch (Exception e) {
            objLogger.error("Could not open " + file, e);
            CGHJOptionPane.showMessageDialog(dlg, file.getPath() + "\n" + e.getMessage(),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void showDataInDialog(WorkSpace workSpace) {
        // The header reads "<label>: <gdn>", then the record's analysis method name when there is
        // a record, then "#n" with n = index + 1. An index of 0 shows #1; a negative index shows
        // no number.
        header.setText(CGHMessages.getMessage(81397) + ": " + gdn
                + (record != null ? "    " + record.getAnalysisSettings().getMethodName() : "")
                + (index >= 0 ? "    #" + (index + 1) : ""));
        loadReports();
    }

    @Override
    public void setDataInWorkSpace(WorkSpace workSpace) {
    }

    @Override
    public String setDialogTitle() {
        return CGHMessages.getMessage(80101) + " - " + gdn;
    }

    @Override
    public Dimension getDialogSize() {
        return new Dimension(900, 600);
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
