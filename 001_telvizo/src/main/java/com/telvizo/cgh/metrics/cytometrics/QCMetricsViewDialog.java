/*
 * Shows one row per record id with the record's name, analysis method, QC status, every configured
 * QC metric and, when any record has them, the three ploidy scores. All rows are rebuilt by
 * loadRows, which reads the stored metrics JSON and the pass flag for all ids in one query and
 * then builds columns and rows from the configured metric names. "Add Records" hands the current
 * ids to the record search through the workspace, merges the ids that come back into the id set
 * and reloads. The static isQCDialogOpen flag is set while the dialog is shown and cleared when it
 * closes.
 */
package com.telvizo.cgh.metrics.cytometrics;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cyto.ui.review.search.RecordSearchDialog_New;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * The QC metrics of the chosen records, one row per record, as stored in
 * cyto_record_subresults.qcmetrics. "Add Records" opens the record search in QC mode: the search
 * reads the ids already shown from, and hands the ids it adds back through, the workspace key
 * QC_METRIC_RECORD_DATA.
 */
public class QCMetricsViewDialog extends CGHDialog {

    private static final Logger objLogger = Logger.getLogger(QCMetricsViewDialog.class.getName());

    /** Whether a QC metrics view is open; the record search then works in QC mode. */
    public static boolean isQCDialogOpen = false;

    /**
     * Ids are kept as strings in insertion order without duplicates, so the Long 5 and the String
     * "5" give a single row, and rows appear in the order the ids were added.
     */
    private final Set<String> recordIds = new LinkedHashSet<String>();
    /**
     * Kept in a field so the setter can be called before createUI builds the button, which then
     * reads it.
     */
    private boolean showAddRecord;
    private final DefaultTableModel model = new DefaultTableModel() {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            // The table is read only; it only shows values.
            return false;
        }
    };
    private JButton addRecordButton;

    /** @param recordIds the record ids (String or Long) to show */
    public QCMetricsViewDialog(List<?> recordIds) {
        // A null list gives an empty dialog, and null elements are skipped.
        if (recordIds != null) {
            for (Object id : recordIds) {
                if (id != null) {
                    this.recordIds.add(String.valueOf(id));
                }
            }
        }
    }

    /** Whether the "Add Records" button is shown. */
    public void setShowAddRecord(boolean showAddRecord) {
        this.showAddRecord = showAddRecord;
        // The button exists only after createUI, so before that the value is only stored.
        if (addRecordButton != null) {
            addRecordButton.setVisible(showAddRecord);
        }
    }

    @Override
    public void createUI(JPanel panel) {
        panel.setLayout(new BorderLayout(4, 4));
        JTable table = new JTable(model);
        // DefaultTableModel reports every column as Object, so the sorter compares cell values by
        // their string form and, for example, 10 sorts before 9.
        table.setAutoCreateRowSorter(true);
        // With auto resize off, the many metric columns keep their widths and the table scrolls
        // sideways instead of squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addRecordButton = new JButton("Add Records");
        addRecordButton.setVisible(showAddRecord);
        addRecordButton.addActionListener(e -> addRecords());
        JButton closeButton = new JButton(CGHMessages.getMessage(5009));
        closeButton.addActionListener(e -> close());
        buttons.add(addRecordButton);
        buttons.add(closeButton);
        panel.add(buttons, BorderLayout.SOUTH);
    }

    /** Lets the user pick more records in the record search and adds them to the table. */
    private void addRecords() {
        WorkSpace ws = WorkSpace.getInstance();
        // The search reads the ids already shown from this key, and the ids it adds are read back
        // from the same key below.
        ws.set(CytoWorkspaceKeys.QC_METRIC_RECORD_DATA, new ArrayList<String>(recordIds));
        try {
            // The key is read back only after display returns.
            new RecordSearchDialog_New(false, true).display();
            Object added = ws.get(CytoWorkspaceKeys.QC_METRIC_RECORD_DATA);
            if (added instanceof List) {
                for (Object id : (List<?>) added) {
                    // Adding to the set ignores ids that are already shown, so nothing appears
                    // twice.
                    recordIds.add(String.valueOf(id));
                }
            }
        } catch (Exception e) {
            objLogger.error("Could not add records to the QC metrics view", e);
        } finally {
            // The key is removed even when the search fails, so no stale ids are left in the
            // workspace.
            ws.remove(CytoWorkspaceKeys.QC_METRIC_RECORD_DATA);
        }
        // The table is reloaded even after a failure, so it always matches the current id set.
        loadRows();
    }

    /** Reads the records' QC metrics and fills the table. */
    private void loadRows() {
        Map<String, Map<String, Object>> metricsByRecord = new HashMap<String, Map<String, Object>>();
        Map<String, String> passedByRecord = new HashMap<String, String>();
        if (!recordIds.isEmpty()) {
            final ObjectMapper mapper = new ObjectMapper();
            // All ids travel as one bind parameter that the database splits back into a set, so
            // the ids 12 and 7 are sent as "12,7" and one query covers any number of records.
            NewDatabaseConnectionManager.getJDBCTemplate().query(
                    "select recordid, qcmetrics::text as qc, properties ->> 'IS_RECORD_PASSED' as passed"
                            + " from cyto_record_subresults where recordid in (select unnest(string_to_array(?, ',')))",
                    rs -> {
                        String qc = rs.getString("qc");
                        Map<String, Object> metrics = new HashMap<String, Object>();
                        // A null qcmetrics column gives an empty map; unreadable JSON is logged
                        // and also leaves the empty map, so the record still gets a row with blank
                        // metric cells.
                        if (qc != null) {
                            try {
                                metrics = mapper.readValue(qc, new TypeReference<Map<String, Object>>() {
                                });
                            } catch (Exception e) {
                                objLogger.error("Unreadable QC metrics of record " + rs.getString("recordid"), e);
                            }
                        }
                        // Ids with no row in cyto_record_subresults get no entry in either map;
                        // the row loop below falls back to an empty metrics map and a null pass
                        // value for them.
                        metricsByRecord.put(rs.getString("recordid"), metrics);
                        passedByRecord.put(rs.getString("recordid"), rs.getString("passed"));
                    }, String.join(",", recordIds));
        }

        List<String> metricNames = QCMetricSettings.getQCMetricNames();
        // The ploidy columns are added only when at least one record's metrics hold a
        // ploidyScoresMap that is a Map; otherwise all three columns are left out.
        boolean anyPloidy = false;
        for (Map<String, Object> metrics : metricsByRecord.values()) {
            anyPloidy |= metrics.get("ploidyScoresMap") instanceof Map;
        }
        Vector<String> columns = new Vector<String>();
        columns.add("Name");
        columns.add("Analysis Method");
        columns.add("QC Status");
        columns.addAll(metricNames);
        if (anyPloidy) {
            for (String ploidy : QCMetricSettings.COLUMNS_PLOIDY) {
                columns.add(ploidy);
            }
        }

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        for (String recordId : recordIds) {
            // The name and method come from the records loaded in the workspace; an id not found
            // there shows the id as its name and an empty method.
            Record record = WorkSpace.getInstance().getRecords().getRecordById(recordId);
            Map<String, Object> metrics = metricsByRecord.containsKey(recordId) ? metricsByRecord.get(recordId)
                    : new HashMap<String, Object>();
            Vector<Object> row = new Vector<Object>();
            row.add(record != null ? record.getName() : recordId);
            row.add(record != null ? record.getAnalysisSettings().getMethodName() : null);
            // The raw pass value is handed over as it is, null included, for records without
            // subresults.
            row.add(CytoUtil.getQCFlagValue(passedByRecord.get(recordId)));
            for (String metric : metricNames) {
                // A metric missing from the record's JSON gives an empty cell.
                row.add(metrics.get(metric));
            }
            if (anyPloidy) {
                Object ploidyMap = metrics.get("ploidyScoresMap");
                for (String ploidy : QCMetricSettings.COLUMNS_PLOIDY) {
                    Object value = null;
                    if (ploidyMap instanceof Map) {
                        // Each ploidy column picks an element by index from the list stored under
                        // its alias; with a list [0.1, 0.8, 0.1] and index 1 the cell shows 0.8. A
                        // missing map, a value that is not a list, or an index outside the list
                        // leaves the cell empty.
                        Object scores = ((Map<?, ?>) ploidyMap).get(CytoUtil.getPloidyScoreAlias(ploidy));
                        int index = CytoUtil.getPloidyScoreIndex(ploidy);
                        if (scores instanceof List && index >= 0 && index < ((List<?>) scores).size()) {
                            value = ((List<?>) scores).get(index);
                        }
                    }
                    row.add(value);
                }
            }
            rows.add(row);
        }
        // The columns and rows are replaced together, so the column set may change between loads,
        // for example when an added record brings the first ploidy scores.
        model.setDataVector(rows, columns);
    }

    @Override
    public void showDataInDialog(WorkSpace workSpace) {
        // The flag is set before the rows load, so a record search opened from this dialog runs in
        // QC mode.
        isQCDialogOpen = true;
        loadRows();
    }

    @Override
    public void setDataInWorkSpace(WorkSpace workSpace) {
    }

    @Override
    public String setDialogTitle() {
        return CGHMessages.getMessage(83135);
    }

    @Override
    public Dimension getDialogSize() {
        return new Dimension(1000, 500);
    }

    @Override
    public boolean closeOnSuccess() {
        return false;
    }

    @Override
    public void dialogClosing() {
        // The flag is cleared while the window closes, so later record searches run in their
        // normal mode.
        isQCDialogOpen = false;
    }

    @Override
    public void dialogClosed() {
        // The key is removed once more after the dialog has closed.
        WorkSpace.getInstance().remove(CytoWorkspaceKeys.QC_METRIC_RECORD_DATA);
    }
}
