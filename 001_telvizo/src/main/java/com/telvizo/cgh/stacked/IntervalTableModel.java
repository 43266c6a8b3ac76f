/*
 * Table model over the intervals of one record, read directly from cyto_record_results through
 * JDBC. load sets the record and reads again; reCalculateClassificationCount replaces the rows,
 * counts them by aberration type and always fires a full data change, which the frame uses to
 * refresh both the table and its count label. Each column is looked up through three arrays that
 * share the same column index.
 */
package com.telvizo.cgh.stacked;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * The intervals (rows of cyto_record_results) of the record selected in a triage view, and how
 * many of them there are of each type (Gain, Loss, ...).
 */
public class IntervalTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /** The columns shown: the interval's stored columns (amplitude is the mean log ratio). */
    private static final String[] KEYS = { "chrname", "start", "stop", "aberration_type", "probes", "amplitude" };
    /**
     * LABELS and CLASSES must stay aligned with KEYS, index by index, because a single column
     * number indexes all three.
     */
    private static final String[] LABELS = { "Chromosome", "Start", "Stop", "Type", "Probes", "Mean Log Ratio" };
    private static final Class<?>[] CLASSES = { String.class, Long.class, Long.class, String.class, Integer.class,
            Double.class };

    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    /**
     * A TreeMap, so the count text lists the types in alphabetical order.
     */
    private final Map<String, Integer> classificationCount = new TreeMap<String, Integer>();
    private Record record;

    /** Shows the intervals of the record (none for null). */
    void load(Record record) {
        this.record = record;
        reCalculateClassificationCount();
    }

    /**
     * Reads the shown record's intervals again (by chromosome 1-22, X, Y and start; none once the
     * record is deleted) and counts them by type.
     */
    public void reCalculateClassificationCount() {
        rows.clear();
        classificationCount.clear();
        try {
            if (record != null) {
                // Numeric chromosome names are padded to two digits, so "2" sorts as "02" before
                // "10"; other names such as X and Y are compared as text and follow the digits.
                // Intervals on the same chromosome are ordered by start.
                rows.addAll(NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                        "select chrname, start, stop, aberration_type, probes, amplitude from cyto_record_results"
                                + " where recordid = ? order by case when chrname ~ '^[0-9]+$' then lpad(chrname, 2, '0')"
                                + " else chrname end, start",
                        record.getRecordId()));
            }
            for (Map<String, Object> row : rows) {
                Object type = row.get("aberration_type");
                // A null type is counted under the empty name, so Gain, Gain, Loss, null gives
                // {=1, Gain=2, Loss=1}.
                classificationCount.merge(type == null ? "" : type.toString(), 1, Integer::sum);
            }
        } finally {
            // the table and the counts follow the rows, also when the query failed and they are empty
            fireTableDataChanged();
        }
    }

    /** The number of shown intervals of each type, by type name. */
    public Map<String, Integer> getClassificationCount() {
        // A read-only view that reflects the counts of the latest load, not a copy.
        return Collections.unmodifiableMap(classificationCount);
    }

    /** The counts as shown above the table, e.g. "Gain: 2   Loss: 1". */
    String getClassificationCountText() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Integer> count : classificationCount.entrySet()) {
            // Three spaces separate the entries, and the TreeMap order decides their order.
            text.append(text.length() > 0 ? "   " : "").append(count.getKey()).append(": ").append(count.getValue());
        }
        // With no rows, for example when no record is chosen or the query failed, the text is "No
        // intervals".
        return text.length() > 0 ? text.toString() : "No intervals";
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        return LABELS[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return CLASSES[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Reads the cell by column key from the row map, so a stored value that is null gives an
        // empty cell.
        return rows.get(row).get(KEYS[column]);
    }
}
