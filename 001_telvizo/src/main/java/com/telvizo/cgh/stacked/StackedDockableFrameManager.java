/*
 * Builds a triage view's window: the records table and a text view of the selected record's
 * details side by side, above the selected record's intervals and their count by type. It keeps a
 * list of records in the same order as the rows of the records table. A click on a row is passed
 * to the mediator, which calls showRecord back to fill the details and the intervals. reload
 * refills everything from the mediator's records and, while it runs, turns off that selection
 * callback.
 */
package com.telvizo.cgh.stacked;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import com.telvizo.cgh.dal.entity.Record;

/**
 * Lays out the three views of a triage view: the records, the selected record's details, and its
 * intervals with their count by type.
 */
public class StackedDockableFrameManager {

    private static final Logger objLogger = Logger.getLogger(StackedDockableFrameManager.class.getName());

    private static final String[] RECORD_COLUMNS = { "Name", "Genome Build", "Design", "Analysis Method",
            "Triage Status", "Signed Off" };

    private final StackedTriageView view;
    /**
     * Row i of recordModel shows record i of this list; the table has no row sorter, so the
     * selected view row can be used as an index here.
     */
    private final List<Record> shownRecords = new ArrayList<Record>();
    private final DefaultTableModel recordModel = new DefaultTableModel(RECORD_COLUMNS, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable recordTable = new JTable(recordModel);
    private final JTextArea details = new JTextArea();
    private final IntervalTable intervalTable = new IntervalTable(new IntervalTableModel());
    private final JLabel countLabel = new JLabel(" ");
    private JSplitPane topSplit;
    private JSplitPane mainSplit;
    /**
     * True while reload refills the table, so selection events caused by clearing and reselecting
     * rows are not passed back to the mediator.
     */
    private boolean reloading;

    StackedDockableFrameManager(StackedTriageView view) {
        this.view = view;
        recordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        recordTable.getSelectionModel().addListSelectionListener(e -> {
            int row = recordTable.getSelectedRow();
            // Events from a selection still being dragged and cleared selections (row -1) are
            // ignored.
            if (!e.getValueIsAdjusting() && !reloading && row >= 0) {
                view.getStackedMediator().setSelectedRecord(shownRecords.get(row));
            }
        });
        details.setEditable(false);
        // Every change of the interval model, including the one fired after a failed query,
        // rewrites the count label.
        intervalTable.getTableModel().addTableModelListener(
                e -> countLabel.setText(intervalTable.getTableModel().getClassificationCountText()));
    }

    /** The window's content: records and details above, the selected record's intervals below. */
    JPanel getContentPane() {
        // The split panes exist only once this has run; reload checks topSplit before adjusting
        // them.
        topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(recordTable), new JScrollPane(details));
        JPanel intervals = new JPanel(new BorderLayout());
        intervals.add(countLabel, BorderLayout.NORTH);
        intervals.add(new JScrollPane(intervalTable), BorderLayout.CENTER);
        mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topSplit, intervals);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(mainSplit, BorderLayout.CENTER);
        return panel;
    }

    public IntervalTable getIntervalTable() {
        return intervalTable;
    }

    /** The records view. */
    public JTable getRecordTable() {
        return recordTable;
    }

    /** The count of the intervals shown, by type, as the window shows it. */
    public String getClassificationCountText() {
        // Read from the label, so it matches the window: a single space before the first load and
        // "No intervals" when none are shown.
        return countLabel.getText();
    }

    /** Refills the views from the records and puts the dividers back in place. */
    void reload(List<Record> records, Record selected) {
        reloading = true;
        try {
            shownRecords.clear();
            shownRecords.addAll(records);
            recordModel.setRowCount(0);
            for (Record record : records) {
                recordModel.addRow(new Object[] { record.getName(), record.getGenomeBuild(), record.getDesignId(),
                        record.getAnalysisSettings().getMethodName(), record.getTriageRecordStatus(),
                        record.isSignOut() });
            }
            // indexOf compares with equals; a null selection or one not in the list selects no
            // row, although showRecord below still shows that record.
            int index = records.indexOf(selected);
            if (index >= 0) {
                recordTable.setRowSelectionInterval(index, index);
            }
        } finally {
            reloading = false;
        }
        // Runs after the flag is cleared, because a reselected row fires no event that the
        // listener passes on.
        showRecord(selected);
        if (topSplit != null) {
            // When the window is resized, 60% of the extra width goes to the records table and 35%
            // of the extra height to the upper half; the dividers are then moved back to their
            // preferred places.
            topSplit.setResizeWeight(0.6);
            mainSplit.setResizeWeight(0.35);
            topSplit.resetToPreferredSizes();
            mainSplit.resetToPreferredSizes();
        }
    }

    /** Shows the record's details and intervals. */
    void showRecord(Record record) {
        showDetails(record);
        try {
            // A failed interval read is logged and leaves the details view filled; the interval
            // model has already emptied its rows and notified the table.
            intervalTable.getTableModel().load(record);
        } catch (Exception e) {
            objLogger.error("Could not read the intervals of record " + (record != null ? record.getRecordId() : null), e);
        }
    }

    /** Shows the record's stored data and audit trail in the details view. */
    private void showDetails(Record record) {
        // A null record clears the details; the interval model shows no rows for null.
        if (record == null) {
            details.setText("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Name: ").append(record.getName()).append('\n');
        sb.append("Record ID: ").append(record.getRecordId()).append('\n');
        sb.append("Array ID: ").append(record.getArrayID()).append('\n');
        sb.append("Job ID: ").append(record.getWorkflowJobId()).append('\n');
        sb.append("Genome Build: ").append(record.getGenomeBuild()).append('\n');
        sb.append("Design: ").append(record.getDesignId()).append('\n');
        sb.append("Analysis Method: ").append(record.getAnalysisSettings().getMethodName()).append('\n');
        sb.append("Triage Status: ").append(record.getTriageRecordStatus() != null ? record.getTriageRecordStatus() : "")
                .append('\n');
        sb.append("Signed Off: ").append(record.isSignOut()).append('\n');
        // Every stored property follows the fixed fields, in the map's own order.
        for (Map.Entry<String, Object> property : record.getProperties().entrySet()) {
            sb.append(property.getKey()).append(": ").append(property.getValue()).append('\n');
        }
        try {
            String summary = record.getSummary();
            if (summary != null && !summary.isEmpty()) {
                sb.append('\n').append(summary);
            }
        } catch (Exception e) {
            // If the audit trail cannot be read, the error is logged and the details are shown
            // without it.
            objLogger.error("Could not read the audit trail of record " + record.getRecordId(), e);
        }
        details.setText(sb.toString());
        // Moves the caret to the start so the text is shown from the top and not scrolled to its
        // end.
        details.setCaretPosition(0);
    }
}
