package com.telvizo.cgh.ui.components.dialogs;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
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
import com.telvizo.cgh.util.CGHUtil;

/**
 * The reports of one record: the files in its job's sample output folder, the job's common report
 * folder, its signed-off reports folder and the record's own output folder. A file opens in the
 * program the system gives its type.
 */
public class NewReportDialog extends CGHDialog {

    private static final Logger objLogger = Logger.getLogger(NewReportDialog.class.getName());

    private final Record record;
    private final String jobId;
    private final String gdn;
    /** Position of the job in the review table. */
    private final int index;
    private final List<File> files = new ArrayList<File>();
    private final DefaultTableModel model = new DefaultTableModel(
            new Object[] { "Report", "Folder", "Size (KB)", "Modified" }, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JLabel header = new JLabel();

    /**
     * @param record the record whose reports are shown (may be null: the job's folders only)
     * @param jobId its workflow job
     * @param gdn the global display name shown
     * @param index the position of the job in the review table
     */
    public NewReportDialog(Record record, String jobId, String gdn, int index) {
        this.record = record;
        this.jobId = jobId;
        this.gdn = gdn;
        this.index = index;
    }

    @Override
    public void createUI(JPanel panel) {
        panel.setLayout(new BorderLayout(4, 4));
        panel.add(header, BorderLayout.NORTH);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    openSelected();
                }
            }
        });
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton open = new JButton("Open");
        open.addActionListener(e -> openSelected());
        JButton close = new JButton(CGHMessages.getMessage(5009));
        close.addActionListener(e -> close());
        buttons.add(open);
        buttons.add(close);
        panel.add(buttons, BorderLayout.SOUTH);
    }

    /** The folders that hold the record's reports, those that exist. */
    private Set<File> getReportFolders() {
        Set<File> folders = new LinkedHashSet<File>();
        WorkflowJob job = WorkflowJob.getWorkflowJob(jobId);
        if (job != null) {
            Map<String, Object> props = job.getProperties();
            Object sample = props.get("SAMPLE_OUTPUT_DIR") != null ? props.get("SAMPLE_OUTPUT_DIR")
                    : props.get("GLOBAL_DISPLAY_NAME");
            if (props.get("JOB_OUTPUT_DIR") != null) {
                folders.add(new File(props.get("JOB_OUTPUT_DIR") + "/" + props.get("JOB_OUTPUT_FOLDER_NAME")
                        + "/Samples/" + sample));
            }
            String common = CGHUtil.getCommonStorageReportPath(job.getName(), jobId);
            if (common != null) {
                folders.add(new File(common + "/" + props.get("GLOBAL_DISPLAY_NAME")));
            }
            if (props.get("SignedOff_Reports") != null) {
                folders.add(new File(String.valueOf(props.get("SignedOff_Reports"))));
            }
        }
        if (record != null && record.getProperties().get(CGHConstants.OUT_PUT_FOLDER) != null) {
            folders.add(new File(String.valueOf(record.getProperties().get(CGHConstants.OUT_PUT_FOLDER))));
        }
        folders.removeIf(f -> !f.isDirectory());
        return folders;
    }

    private void loadReports() {
        files.clear();
        model.setRowCount(0);
        for (File folder : getReportFolders()) {
            try (Stream<Path> paths = Files.walk(folder.toPath(), 3)) {
                for (Path path : paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    File file = path.toFile();
                    files.add(file);
                    model.addRow(new Object[] { file.getName(), file.getParent(), (file.length() + 1023) / 1024,
                            new Date(file.lastModified()) });
                }
            } catch (IOException e) {
                objLogger.error("Could not list the reports in " + folder, e);
            }
        }
    }

    private void openSelected() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        File file = files.get(table.convertRowIndexToModel(row));
        try {
            Desktop.getDesktop().open(file);
        } catch (Exception e) {
            objLogger.error("Could not open " + file, e);
            CGHJOptionPane.showMessageDialog(dlg, file.getPath() + "\n" + e.getMessage(),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void showDataInDialog(WorkSpace workSpace) {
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
        return new Dimension(900, 450);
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
