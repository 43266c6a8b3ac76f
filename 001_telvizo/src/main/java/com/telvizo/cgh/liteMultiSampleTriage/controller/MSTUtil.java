/*
 * Turns record lists into single strings: a readable comma-separated list for log lines, and a
 * quoted, comma-separated list of ids to place inside an SQL in clause. Both methods are static
 * and keep no state, and the class cannot be instantiated.
 */
package com.telvizo.cgh.liteMultiSampleTriage.controller;

import java.util.List;

import com.telvizo.cgh.dal.entity.Record;

/**
 * Text forms of record lists, for logs and for SQL "in (...)" lists.
 */
public final class MSTUtil {

    private MSTUtil() {
    }

    /** The records as "name (record id)", comma separated, for the log. */
    public static String getRecordListInStringFormat(List<Record> records) {
        StringBuilder sb = new StringBuilder();
        if (records != null) {
            for (Record record : records) {
                // The separator goes before every entry except the first, so two records give "a
                // (1), b (2)" with no trailing comma; a null list or an empty list gives "".
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(record == null ? "null" : record.getName() + " (" + record.getRecordId() + ")");
            }
        }
        return sb.toString();
    }

    /**
     * The ids quoted for an SQL "in (...)" list: 'a','b'. Quotes inside an id are doubled. An empty
     * or null list gives '' so that "in ('')" stays valid and matches nothing.
     */
    public static String getRecordIdListInStringFormat(List<String> recordIds) {
        if (recordIds == null || recordIds.isEmpty()) {
            return "''";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : recordIds) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // A null id becomes the empty literal and each quote is doubled, so the ids a'b and
            // null give 'a''b',''.
            sb.append('\'').append(id == null ? "" : id.replace("'", "''")).append('\'');
        }
        return sb.toString();
    }
}
