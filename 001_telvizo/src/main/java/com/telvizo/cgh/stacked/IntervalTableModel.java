package com.telvizo.cgh.stacked;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * The intervals (rows of cyto_record_results) of the records in a triage view, each with how
 * other, signed-off records classified the intervals they have overlapping it.
 */
public class IntervalTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /** The columns shown: the record's name, the interval's stored columns, the count. */
    private static final String[] KEYS = { "name", "chrname", "start", "stop", "aberration_type", "classification",
            "probes", "amplitude", "signoff", "counts" };
    private static final String[] LABELS = { "Record", "Chr", "Start", "Stop", "Type", "Classification", "Probes",
            "Amplitude", "Signed Off", "Classified in Signed-off Records" };
    private static final Class<?>[] CLASSES = { String.class, String.class, Long.class, Long.class, String.class,
            String.class, Integer.class, Double.class, Boolean.class, String.class };

    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private final List<Record> records = new ArrayList<Record>();

    /** Reads the intervals of the records, by record, chromosome (1-22, X, Y) and start. */
    void load(List<Record> newRecords) {
        records.clear();
        records.addAll(newRecords);
        rows.clear();
        for (Record record : records) {
            List<Map<String, Object>> intervals = NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                    "select id, chrname, start, stop, aberration_type, classification, probes, amplitude, signoff"
                            + " from cyto_record_results where recordid = ? order by case when chrname ~ '^[0-9]+$'"
                            + " then lpad(chrname, 2, '0') else chrname end, start",
                    record.getRecordId());
            for (Map<String, Object> interval : intervals) {
                interval.put("name", record.getName());
                rows.add(interval);
            }
        }
        reCalculateClassificationCount();
    }

    /**
     * Counts again, for each interval, the other signed-off records with an overlapping interval
     * on the same chromosome, by the classification given there (signing off or deleting records
     * changes the counts), e.g. "Benign: 3, Pathogenic: 1".
     */
    public void reCalculateClassificationCount() {
        Map<Long, StringBuilder> counts = new HashMap<Long, StringBuilder>();
        for (Record record : records) {
            NewDatabaseConnectionManager.getJDBCTemplate().query(
                    "select a.id, b.classification, count(distinct b.recordid) as n from cyto_record_results a"
                            + " join cyto_record_results b on b.chrname = a.chrname and b.start <= a.stop"
                            + " and b.stop >= a.start and b.signoff = true and b.recordid <> a.recordid"
                            + " and b.classification is not null"
                            + " where a.recordid = ? group by a.id, b.classification order by a.id, b.classification",
                    rs -> {
                        StringBuilder text = counts.computeIfAbsent(rs.getLong("id"), id -> new StringBuilder());
                        text.append(text.length() > 0 ? ", " : "").append(rs.getString("classification"))
                                .append(": ").append(rs.getLong("n"));
                    }, record.getRecordId());
        }
        for (Map<String, Object> row : rows) {
            Object id = row.get("id");
            StringBuilder text = id instanceof Number ? counts.get(((Number) id).longValue()) : null;
            row.put("counts", text != null ? text.toString() : "");
        }
        fireTableDataChanged();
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
        return rows.get(row).get(KEYS[column]);
    }
}
