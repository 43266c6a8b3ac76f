/*
 * Answers the program's miscellaneous database questions that fall outside PersistenceManager's
 * entity switch: settings, Feature Extraction attribute names, single cell references, partner
 * upload logs, aberration summaries and workflow job values. Callers reach one shared instance
 * through getInstance. Every method fetches the JdbcTemplate from NewDatabaseConnectionManager at
 * call time instead of holding one, so no rows are cached here. Most reads return fresh lists the
 * caller may change. Some failures are logged and turned into empty or fallback results, while the
 * job DAO wraps its failures in CGHException.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.JSONUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Queries of the database that the program makes outside PersistenceManager's entities.
 */
public class AbstractPersistenceType {

    /**
     * Logs the read and update failures that are swallowed below instead of thrown.
     */
    private static final Logger objLogger = Logger.getLogger(AbstractPersistenceType.class.getName());

    /**
     * Created eagerly. The implicit public constructor means other code can still create more
     * instances with new.
     */
    private static final AbstractPersistenceType instance = new AbstractPersistenceType();

    /** The default settings key (cyto_default_settings) and settings-file key of the common storage location. */
    public static final String COMMON_STORAGE_LOCATION = "COMMON_STORAGE_LOCATION";

    /**
     * An instance of the inner non-static class, bound to this object so its queries can reach
     * db(); every caller gets this same DAO.
     */
    private final CghDAO workflowStatusDAO = new WorkflowStatusDAO();

    public static AbstractPersistenceType getInstance() {
        return instance;
    }

    /**
     * Fetched anew on every use, so the connection manager decides which template is current.
     */
    private JdbcTemplate db() {
        return NewDatabaseConnectionManager.getJDBCTemplate();
    }

    /** The owner of what the program writes: the signed-in user (the OS login name, see CGHAnalyticsApp). */
    public String getOwnerId() {
        // Reads the JVM property on every call.
        return System.getProperty("user.name");
    }

    public List<String> getAllSingleCellReferences() {
        // No order by, so the order is whatever the database returns.
        return db().queryForList("select name from cyto_singlecell_references", String.class);
    }

    /** Whether the program keeps its objects in a database (always: PostgreSQL), not in files. */
    public boolean isRDBMS() {
        return true;
    }

    // ---------------------------------------------------------------- workflow jobs

    /** Reads and writes the stored values of workflow jobs (cyto_workflow_job) by job id and key. */
    public CghDAO getWorkflowStatusDAO() {
        return workflowStatusDAO;
    }

    /** Whether a workflow job of this name (job name) was submitted already. */
    public boolean isJobExist(String jobName) {
        // A count with a default of 0 when there is no result. Any positive count means true, so
        // several jobs with the same name also count as existing.
        Integer count = NewDatabaseConnectionManager.queryForObject(
                "select count(*)::int from cyto_workflow_job where name = ?", new Object[] { jobName }, Integer.class, 0);
        return count != null && count > 0;
    }

    /**
     * The highest number N of the microarrays whose global display name is the prefix followed by
     * N (e.g. "S1_AUTO3" for prefix "S1_AUTO"); 0 when there is none.
     */
    public int getHighestAutoRenamCount(String prefix) {
        int highest = 0;
        // The LIKE only narrows the candidates and the suffix check below decides. Escaping stops
        // an underscore in the prefix from matching any single character.
        List<String> gdns = db().queryForList("select gdn from cyto_microarray where gdn like ? escape '!'", String.class,
                likePrefix(prefix));
        for (String gdn : gdns) {
            // Every returned name starts with the prefix, so the rest is what follows it.
            String rest = gdn.substring(prefix.length());
            // Only one to nine digits pass, so parseInt cannot overflow; a bare prefix, a suffix
            // like "3a" or a ten-digit suffix is skipped. Example: prefix "S1_AUTO" with S1_AUTO3
            // and S1_AUTO12 stored gives 12.
            if (rest.matches("[0-9]{1,9}")) {
                highest = Math.max(highest, Integer.parseInt(rest));
            }
        }
        return highest;
    }

    /** A LIKE pattern matching texts that start with the prefix ('!' escapes % and _). */
    static String likePrefix(String prefix) {
        // '!' is escaped first; otherwise the '!' added before % and _ would be doubled as well.
        // Example: "S1_AUTO" becomes "S1!_AUTO%".
        return prefix.replace("!", "!!").replace("%", "!%").replace("_", "!_") + "%";
    }

    // ---------------------------------------------------------------- settings

    /**
     * The ids of the disabled entities of a kind, e.g. the analysis methods ("Analysis Method")
     * that may no longer be chosen.
     */
    public Set<String> getAllDisabledEntity(String entityType) {
        // A set, so duplicate rows collapse. An unknown entity type gives an empty set.
        return new HashSet<String>(db().queryForList(
                "select entityid from cyto_disabled_entities where entitytype = ?", String.class, entityType));
    }

    /**
     * The stored default settings that are texts (cyto_default_settings), among them each design
     * name with its suffix (e.g. "021924X_1_1") to its default analysis method ids joined with "; ".
     */
    public HashMap<String, String> getDefaultAnalysisMethods() {
        HashMap<String, String> defaults = new HashMap<String, String>();
        try {
            // Only rows flagged as not boolean are read. If a key repeats, its last value wins.
            db().query("select key, value from cyto_default_settings where not isboolean", rs -> {
                defaults.put(rs.getString("key"), rs.getString("value"));
            });
        } catch (DataAccessException e) {
            // A failed read is logged, and whatever rows were read before the failure are still
            // returned, possibly none.
            objLogger.error("Cannot read the default settings", e);
        }
        return defaults;
    }

    /**
     * The common storage folder, ending with a separator: the stored default setting
     * COMMON_STORAGE_LOCATION, else the setting of that name in the settings file, else the folder
     * CytoCommonStorage in the user's home folder.
     */
    public String getCommonStorageLocation() {
        String location = getCommonStoragePathFromNewDB();
        // Both separators are accepted because the stored value may use either. The stored form
        // only ends with one when it is a lone root, so usually File.separator is appended:
        // "/data/common" becomes "/data/common/".
        return location.endsWith("/") || location.endsWith("\\") ? location : location + File.separator;
    }

    /** The common storage folder as stored (see getCommonStorageLocation), without a separator at its end. */
    public String getCommonStoragePathFromNewDB() {
        String location = null;
        try {
            // The last argument is the default when no row is found. A read error is logged and
            // the lookup falls through to the settings file.
            location = NewDatabaseConnectionManager.queryForObject("select value from cyto_default_settings where key = ?",
                    new Object[] { COMMON_STORAGE_LOCATION }, String.class, null);
        } catch (DataAccessException e) {
            objLogger.warn("Cannot read the stored common storage location: " + e.getMessage());
        }
        // A blank value counts as missing, so an empty stored setting also falls back.
        if (location == null || location.trim().isEmpty()) {
            location = CGHUtil.getProperty(COMMON_STORAGE_LOCATION, (String) null);
        }
        if (location == null || location.trim().isEmpty()) {
            location = System.getProperty("user.home") + File.separator + "CytoCommonStorage";
        }
        location = location.trim();
        // Strips every trailing separator but keeps a lone "/" or "\", so "D:\common\\" becomes
        // "D:\common" while a root stays usable.
        while (location.length() > 1 && (location.endsWith("/") || location.endsWith("\\"))) {
            location = location.substring(0, location.length() - 1);
        }
        return location;
    }

    // ---------------------------------------------------------------- Feature Extraction attributes

    /**
     * The names of the Feature Extraction statistics (stats true) or parameters (false) that the
     * sample screens offer as columns, in name order. A new list the caller may change.
     */
    public List<String> getStatsParamList(boolean stats) {
        // The category column holds "stat" or "param" for the two kinds.
        return new ArrayList<String>(db().queryForList(
                "select name from cyto_fe_attributes where category = ? order by name", String.class,
                stats ? "stat" : "param"));
    }

    /**
     * The column names of the Feature Extraction statistics and parameters of a data type
     * ("float", "int", "date"), as the review table shows them; a new list the caller may change.
     */
    public List<String> getFEAttributesNamesByType(String type) {
        // order by 1 sorts by the shown name: the display name where there is one, otherwise the
        // raw name.
        return new ArrayList<String>(db().queryForList(
                "select coalesce(displayname, name) from cyto_fe_attributes where datatype = ? order by 1", String.class,
                type));
    }

    // ---------------------------------------------------------------- single cell references

    /** Whether the external (single cell) reference with this id (or name) is still stored. */
    public boolean isExternalReferenceExists(String referenceId) {
        // The same value is bound to both placeholders, so either an id or a name matches.
        Integer count = NewDatabaseConnectionManager.queryForObject(
                "select count(*)::int from cyto_singlecell_references where id = ? or name = ?",
                new Object[] { referenceId, referenceId }, Integer.class, 0);
        return count != null && count > 0;
    }

    /** Removes the array of this global display name from the arrays the external references were built from. */
    public void removeExternalReferenceParameterGDNEntry(String gdn) {
        if (gdn == null) {
            return;
        }
        try {
            // Only rows that contain the name are touched, and array_remove drops every occurrence
            // of it from those rows.
            db().update("update cyto_singlecell_references set gdns = array_remove(gdns, ?) where ? = any(gdns)", gdn, gdn);
        } catch (DataAccessException e) {
            // Logged, not thrown, so callers carry on as if the entry were removed.
            objLogger.error("Cannot remove " + gdn + " from the single cell references", e);
        }
    }

    // ---------------------------------------------------------------- records

    /** The genome builds of the designs, in name order. */
    public String[] getAllGenomeBuilds() {
        // distinct and the null filter keep one entry per build. toArray(new String[0]) sizes the
        // array to the list.
        return db().queryForList("select distinct genomebuild from cyto_designs where genomebuild is not null order by 1",
                String.class).toArray(new String[0]);
    }

    /** The titles of the sample notes written on records, in title order. */
    public List<String> getAllSampleNotesTitle() {
        // coalesce excludes null and empty titles alike, and distinct lists each title once.
        return new ArrayList<String>(db().queryForList(
                "select distinct note ->> 'title' from cyto_record_notes where coalesce(note ->> 'title', '') <> '' order by 1",
                String.class));
    }

    /**
     * The log of the record's uploads to a partner (the partner's name, e.g. "Bench Lab CNV"; any
     * partner when null), line by line, oldest upload first; null when there is none.
     */
    public ArrayList<String> getCartageniaUploadLog(String recordId, String partner) {
        ArrayList<String> lines = new ArrayList<String>();
        // "cast(? as text) is null" lets a null partner skip the partner condition; the partner is
        // bound twice because there are two placeholders. Lines written in one store share a
        // timestamp, so id keeps them in order.
        db().query("select line from cyto_partner_upload_logs where recordid = ? and (cast(? as text) is null or partner = ?)"
                + " order by logtime, id", rs -> {
                    lines.add(rs.getString("line"));
                }, recordId, partner, partner);
        // null, not an empty list, tells callers there is no log.
        return lines.isEmpty() ? null : lines;
    }

    /** Keeps the lines as the record's log of its uploads to the partner, in place of the one kept before. */
    public void storeCartageniaUploadLog(String recordId, String partner, List<String> lines) {
        if (lines == null) {
            return;
        }
        // The old log for this record and partner is deleted first, so the new lines replace it
        // instead of adding to it. A null list returns before this step and keeps the old log.
        db().update("delete from cyto_partner_upload_logs where recordid = ? and partner = ?", recordId, partner);
        // One timestamp for the whole batch, so the reading order within it comes from the row
        // ids.
        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
        for (String line : lines) {
            db().update("insert into cyto_partner_upload_logs (recordid, partner, logtime, line) values (?, ?, ?, ?)",
                    recordId, partner, now, line);
        }
    }

    /**
     * A short HTML description of the record's aberrations on the chromosome ("chr1" or "1") that
     * overlap the interval (overlap true) or lie inside it (false).
     */
    public String getIntervalMoreInfo(String chromosome, int start, int stop, boolean overlap, String recordId) {
        // A leading "chr" is stripped so that "chr1" and "1" both match the stored chrname; a null
        // chromosome becomes empty.
        String chr = chromosome == null ? "" : chromosome.trim().replaceFirst("^chr", "");
        String condition = overlap ? "start <= ? and stop >= ?" : "start >= ? and stop <= ?";
        // The overlap test binds stop before start: a stored aberration overlaps when it starts at
        // or before the interval's stop and ends at or after its start. Example: for interval
        // 100-200, the aberration 150-300 overlaps but is not within.
        Object[] args = overlap ? new Object[] { recordId, chr, stop, start } : new Object[] { recordId, chr, start, stop };
        String title = (overlap ? "Aberrations overlapping " : "Aberrations within ") + "chr" + chr + ":" + start + "-" + stop;
        return aberrationsHtml(title, "recordid = ? and chrname = ? and " + condition, args);
    }

    /** A short HTML description of the record's aberrations that overlap the gene (by symbol) in the record's genome build. */
    public String getIntervalMoreInfo(String recordId, String gene) {
        // The gene is reached through the record's design and its genome build, so the same symbol
        // in another build is ignored. The gene's positions must overlap the aberration.
        return aberrationsHtml("Aberrations overlapping gene " + gene,
                "rr.recordid = ? and exists (select 1 from cyto_genes g join cyto_designs d on d.genomebuild = g.genomebuild"
                        + " join cyto_records r on r.designid = d.id where r.recordid = rr.recordid and g.symbol = ?"
                        + " and g.chromosome = 'chr' || rr.chrname and g.start <= rr.stop and g.stop >= rr.start)",
                new Object[] { recordId, gene });
    }

    /**
     * The where text is appended after the table aliased rr, and args must match its placeholders
     * in order.
     */
    private String aberrationsHtml(String title, String where, Object[] args) {
        StringBuilder html = new StringBuilder("<html><body><b>").append(escapeHtml(title)).append("</b>");
        html.append("<table border='0'><tr><th>Chr</th><th>Start</th><th>Stop</th><th>Type</th><th>Probes</th>"
                + "<th>Mean log ratio</th></tr>");
        // A one-element array lets the row callback, which can only capture effectively final
        // variables, count the rows.
        int[] count = { 0 };
        db().query("select rr.chrname, rr.start, rr.stop, rr.aberration_type, rr.probes, rr.amplitude from cyto_record_results rr"
                + " where " + where + " order by rr.start", rs -> {
                    count[0]++;
                    html.append("<tr><td>chr").append(escapeHtml(rs.getString("chrname"))).append("</td><td>")
                            .append(rs.getLong("start")).append("</td><td>").append(rs.getLong("stop")).append("</td><td>")
                            .append(escapeHtml(rs.getString("aberration_type"))).append("</td><td>")
                            .append(rs.getObject("probes") == null ? "" : String.valueOf(rs.getInt("probes")))
                            .append("</td><td>")
                            .append(rs.getObject("amplitude") == null ? "" : String.format("%.4f", rs.getDouble("amplitude")))
                            .append("</td></tr>");
                }, args);
        html.append("</table>");
        // With no rows, the table keeps only its header row and the message follows it.
        if (count[0] == 0) {
            html.append("No aberration found.<br>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escapeHtml(String text) {
        // & is replaced first so the entities added for < and > are not escaped a second time.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The stored values of workflow jobs: "WORKFLOW_JOB_PROPERTIES" gives the job's properties (its
     * output folders), "expName" the experiment it was submitted in, any other key the job's
     * analysis setting (other_settings) or property of that name.
     */
    private class WorkflowStatusDAO implements CghDAO {

        @Override
        public Object getValue(String jobId, String key, Object arg) throws CGHException {
            try {
                // The properties JSON becomes a HashMap. A job with no properties, or an unknown
                // job, gives an empty map rather than null.
                if ("WORKFLOW_JOB_PROPERTIES".equals(key)) {
                    String json = NewDatabaseConnectionManager.queryForObject(
                            "select properties::text from cyto_workflow_job where workflowid = ?", new Object[] { jobId },
                            String.class, null);
                    return json == null ? new HashMap<String, Object>() : JSONUtil.convertJSONToObject(json, HashMap.class);
                }
                if ("expName".equals(key)) {
                    // Falls back to the job's name when no expName setting is stored.
                    return NewDatabaseConnectionManager.queryForObject(
                            "select coalesce(other_settings ->> 'expName', name) from cyto_workflow_job where workflowid = ?",
                            new Object[] { jobId }, String.class, null);
                }
                // A setting with the key wins over a property with the same key; null when neither
                // exists or the job is unknown.
                return NewDatabaseConnectionManager.queryForObject(
                        "select coalesce(other_settings ->> ?, properties ->> ?) from cyto_workflow_job where workflowid = ?",
                        new Object[] { key, key, jobId }, String.class, null);
            } catch (DataAccessException | java.io.IOException e) {
                // Database and JSON failures are wrapped so that callers handle only CGHException.
                throw new CGHException(e);
            }
        }

        /** Sets the job's analysis setting (other_settings) of this key; a null value removes it. */
        @Override
        public void setValue(String jobId, String key, Object value) throws CGHException {
            try {
                if (value == null) {
                    // The jsonb minus operator removes the key; an unknown job updates no row.
                    db().update("update cyto_workflow_job set other_settings = other_settings - ? where workflowid = ?", key,
                            jobId);
                } else {
                    // || merges the pair in and replaces any earlier value of the key. The value
                    // is stored as text through String.valueOf, so 3 comes back as "3".
                    db().update("update cyto_workflow_job set other_settings = other_settings || jsonb_build_object(?::text, ?::text)"
                            + " where workflowid = ?", key, String.valueOf(value), jobId);
                }
            } catch (DataAccessException e) {
                throw new CGHException(e);
            }
        }

        @Override
        public void delete(String jobId) throws CGHException {
            try {
                // Only the job row is deleted here.
                db().update("delete from cyto_workflow_job where workflowid = ?", jobId);
            } catch (DataAccessException e) {
                throw new CGHException(e);
            }
        }
    }
}
