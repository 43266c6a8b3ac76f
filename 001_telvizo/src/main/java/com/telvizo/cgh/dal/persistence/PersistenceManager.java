/*
 * Gives screens a single entry point for reading, writing and deleting entities in the database:
 * they name an entity and an attribute. getValue and setValue join the two into one switch key, so
 * a null attribute becomes "Entity/null". Each branch reads key, arg or value in its own way, runs
 * its SQL through the current JdbcTemplate, and returns a list, map or scalar shaped for its
 * caller. Database and JSON errors come out as CGHException, and an unknown pair as
 * IllegalArgumentException. Writes and deletes of microarrays and records evict RDBMSDiskCache
 * entries so later reads come from the database. The private helpers at the end serve the larger
 * branches, mainly the record search.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.entity.Annotation;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.RecordSearchCriteriaParameters;
import com.telvizo.cgh.dal.entity.RecordSpikeInDetails;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.cgh.dal.entity.SAFMappingsTemplateLog;
import com.telvizo.cgh.dal.entity.StdNotes;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.DatabaseQueryReader;
import com.telvizo.cgh.util.JSONUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.dna.workflow.entity.WorkflowEntity;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Array;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reads and writes the program's entities in the database: one branch for each (entity,
 * attribute) pair the program asks for.
 */
public class PersistenceManager {

    /**
     * Only isImportCompleteByLog logs here; every other method throws its failures.
     */
    private static final Logger objLogger = Logger.getLogger(PersistenceManager.class.getName());

    /**
     * Eager singleton. The class keeps no per-instance data, so sharing it behaves the same as
     * creating new ones.
     */
    private static final PersistenceManager reference = new PersistenceManager();

    /**
     * Shared Jackson mapper for reading and writing the JSON columns.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /** The entity type of disabled spike-in identifiers in cyto_disabled_entities. */
    static final String DISABLED_SPIKE_IN = "Spike-In";

    /** Jobs of this name prefix are the program's own, never shown. */
    private static final String NOT_DUMMY_JOB = "coalesce(w.name, '') not like 'DummyWorkflowJob%'";

    public static PersistenceManager getReference() {
        return reference;
    }

    /**
     * Keys, args and result types differ per branch, and callers cast the Object result to what
     * their branch returns. Only DataAccessException and JsonProcessingException are wrapped; a
     * wrong arg type, such as a non-List where a branch casts to List, throws ClassCastException
     * unwrapped.
     */
    public Object getValue(String entity, Object key, String attribute, Object arg)
            throws CGHException, IncompleteImportException {
        JdbcTemplate db = NewDatabaseConnectionManager.getJDBCTemplate();
        try {
            // Joining entity and attribute lets one string switch cover every pair. Because a null
            // attribute gives "Entity/null", some pairs carry two labels.
            switch (entity + "/" + attribute) {
            case "SpikeIn/GET_ALL_SPIKEIN_IDENTIFIERS_NAME":
                // A plain list in database order.
                return db.queryForList("select identifier from cyto_spikein", String.class);
            // The boolean placeholder is tested first: true lets every identifier through, while
            // false or null keeps only those not disabled. The result is sorted and may be changed
            // by the caller.
            case "SpikeIn/GET_ALL_ENABLE_SPIKEIN_IDENTIFIERS_NAME":
                // arg: whether the disabled identifiers are wanted too (false: only the enabled ones)
                return new ArrayList<String>(db.queryForList("select identifier from cyto_spikein where ? or identifier not in"
                        + " (select entityid from cyto_disabled_entities where entitytype = ?) order by identifier", String.class,
                        Boolean.TRUE.equals(arg), DISABLED_SPIKE_IN));
            // exists always yields one row, true or false.
            case "SpikeIn/FIND_SPIKEIN_IDENTIFIER_IS_DISABLED_IN_DB":
                // arg: the identifier; true when it is disabled
                return NewDatabaseConnectionManager.queryForObject("select exists (select 1 from cyto_disabled_entities"
                        + " where entitytype = ? and entityid = ?)", new Object[] { DISABLED_SPIKE_IN, arg }, Boolean.class,
                        Boolean.FALSE);
            case "SAF/GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES": {
                // attribute name -> the SAF column that holds it, in the default mapping template
                Map<String, String> mapping = new LinkedHashMap<String, String>();
                // LinkedHashMap keeps the query's attribute order; if an attribute repeats, its
                // last column wins.
                db.query("select attribute, safcolumn from cyto_saf_mapping_templates where is_default order by attribute",
                        rs -> {
                            mapping.put(rs.getString("attribute"), rs.getString("safcolumn"));
                        });
                return mapping;
            }
            // min returns one row even when nothing matches, holding null, so this gives the
            // smallest matching id in text order or null.
            case "Design/desigmbyamdid":
                // key: a LIKE pattern of design ids (an AMADID and '%'); the first match, or null
                return NewDatabaseConnectionManager.queryForObject("select min(id) from cyto_designs where id like ?",
                        new Object[] { key }, String.class, null);
            // An unknown design reads as false through the default.
            case "Design/issnp":
                return NewDatabaseConnectionManager.queryForObject("select issnp from cyto_designs where id = ?",
                        new Object[] { key }, Boolean.class, Boolean.FALSE);
            case "Design/isimported":
                // whether the design's probe data is imported; false for an unknown design
                return NewDatabaseConnectionManager.queryForObject("select isimported from cyto_designs where id = ?",
                        new Object[] { key }, Boolean.class, Boolean.FALSE);
            // The arg is not read here; every design id comes back in id order, in a list the
            // caller may change.
            case "Design/All":
                // arg {type: "GemlMaster", data: "getAllData"}: the grid templates, one per design
                return new ArrayList<String>(db.queryForList("select id from cyto_designs order by id", String.class));
            // An Integer, or null through the default for an unknown job.
            case "WorkflowStatus/state":
                // the job's state (0 and 1 while it waits or runs); null for an unknown job
                return NewDatabaseConnectionManager.queryForObject("select status from cyto_workflow_job where workflowid = ?",
                        new Object[] { key }, Integer.class, null);
            // Both the empty and the null attribute reach this branch; a null key is passed to
            // WorkflowJob as null.
            case "WorkflowStatus/":
            case "WorkflowStatus/null":
                // the job itself; null when there is none
                return WorkflowJob.getWorkflowJob(key == null ? null : key.toString());
            // A count rather than a boolean, so callers can tell several microarrays sharing a
            // name from a single one.
            case "WorkflowStatus/IS_MICROARRAY_WITH_GDN_PRESENT":
                // key: a global display name; the number of microarrays of that name
                return NewDatabaseConnectionManager.queryForObject("select count(*)::int from cyto_microarray where gdn = ?",
                        new Object[] { key }, Integer.class, 0);
            case "WorkflowStatus/IS_MICROARRAY_WITH_ID_PRESENT":
                // key: a microarray id; 1 when it is stored, 0 when not
                return NewDatabaseConnectionManager.queryForObject("select count(*)::int from cyto_microarray where id = ?",
                        new Object[] { key }, Integer.class, 0);
            // order by id with limit 1 makes the choice stable when several microarrays share the
            // name.
            case "WorkflowStatus/GET_DESIGN_ID_FOR_GDN":
                // key: a global display name; the design of the (first) microarray of that name, or null
                return NewDatabaseConnectionManager.queryForObject(
                        "select designid from cyto_microarray where gdn = ? order by id limit 1", new Object[] { key },
                        String.class, null);
            case "WorkflowStatus/GET_MICROARRAY_FOR_GDN":
                // Every microarray id with that name, in id order; empty when there is none.
                return new ArrayList<String>(db.queryForList("select id from cyto_microarray where gdn = ? order by id",
                        String.class, key));
            // Audit entries are linked to the job through its records' ids.
            case "WorkflowStatus/IS_TRIAGE_AUDIT_PRESENT_FOR_JOB_ID":
                // whether an audit (triage) log entry is stored for a record of the job
                return NewDatabaseConnectionManager.queryForObject("select exists (select 1 from cyto_record_audit_logs a"
                        + " join cyto_records r on (r.recordid = a.recordid) where r.workflowid = ?)", new Object[] { key },
                        Boolean.class, Boolean.FALSE);
            // NOT_DUMMY_JOB hides internal jobs. Rows come back as column-name maps in submission
            // order.
            case "WorkflowStatus/getWorkFlowIdStatus":
                // every job: maps with workflowid (String) and status (Integer)
                return db.queryForList("select w.workflowid, w.status from cyto_workflow_job w where " + NOT_DUMMY_JOB
                        + " order by w.submission_time");
            case "WorkflowStatus/getAllWorkflowsIds":
                return new ArrayList<String>(db.queryForList("select w.workflowid from cyto_workflow_job w where "
                        + NOT_DUMMY_JOB + " order by w.submission_time", String.class));
            case "WorkflowStatus/getWorkflowJobsCountForGDNList":
                // arg must be a map from job id to GDN.
                return getWorkflowJobsCountForGDNs(db, (Map<?, ?>) arg);
            case "WorkflowStatus/getAllJobsProperties":
                // arg is a list of job ids; jobs that are not found are missing from the result.
                return getJobsProperties(db, (List<?>) arg);
            case "WorkflowStatus/DNAx_WORKFLOW":
                // Throws CGHException when the job or its analysis method cannot be found.
                return getWorkflowEntity(key == null ? null : key.toString());
            // readJsonMap turns a missing row or null notes into null, not an empty map.
            case "Record/ALL_RECORD_ATTRIBUTES_VALUES":
                // arg: a record id; its record attributes (the editable ones, cyto_record_subresults.notes)
                return readJsonMap(NewDatabaseConnectionManager.queryForObject(
                        "select notes::text from cyto_record_subresults where recordid = ?", new Object[] { arg }, String.class,
                        null));
            case "Record/Spike-In":
                // arg is cast to Object[], so any other type throws ClassCastException.
                return getSpikeInProbes(key, (Object[]) arg);
            // Notes without text are skipped; id order stands for creation order.
            case "Record/ALL_NOTES_TEXT":
                // the texts of the record's notes, oldest first
                return new ArrayList<String>(db.queryForList("select note ->> 'text' from cyto_record_notes where recordid = ?"
                        + " and coalesce(note ->> 'text', '') <> '' order by id", String.class, key));
            case "Record/status": {
                // the stored QC result (IS_RECORD_PASSED) by record id: of every record for arg "All"
                HashMap<String, Object> status = new HashMap<String, Object>();
                // Only the exact text "All" reads every record; any other arg filters on key.
                boolean all = "All".equals(arg);
                // The where clause and its parameter array are chosen together, so the placeholder
                // count always matches. A record whose passed property is missing maps to null.
                db.query("select recordid, properties ->> 'IS_RECORD_PASSED' as passed from cyto_record_subresults"
                        + (all ? "" : " where recordid = ?"), rs -> {
                            status.put(rs.getString("recordid"), rs.getString("passed"));
                        }, all ? new Object[0] : new Object[] { key });
                return status;
            }
            case "Record/GET_PROPERTY_FOR_RECORD":
                // arg: the name of a property of the record (cyto_record_subresults.properties)
                return NewDatabaseConnectionManager.queryForObject(
                        "select properties ->> ? from cyto_record_subresults where recordid = ?", new Object[] { arg, key },
                        String.class, null);
            case "Record/RECORD_DATA_FOR_SAMPLE_REVIEW":
                // every record of a shown job: [record id, job id, state (Integer), microarray id]
                return db.query("select r.recordid, r.workflowid, r.state, r.arrayid from cyto_records r join cyto_workflow_job w"
                        + " on (w.workflowid = r.workflowid) where " + NOT_DUMMY_JOB + " order by w.submission_time, r.recordid",
                        (rs, i) -> new ArrayList<Object>(Arrays.asList(rs.getString("recordid"), rs.getString("workflowid"),
                                Integer.valueOf(rs.getInt("state")), rs.getString("arrayid"))));
            case "Record/RECORD_BY_ID":
                // A new Records object per call, so the lookup goes to the database.
                return new Records().getRecordById(key == null ? null : key.toString());
            case "Record/GET_RECORD_IDS_FOR_WF_JOB_IDS": {
                // arg: job ids; the (first) record id of each job, null for a job without records
                List<Object> recordIds = new ArrayList<Object>();
                for (Object jobId : (List<?>) arg) {
                    // One query per job, and the results line up with arg; min gives null for a
                    // job without records. Example: [j1, j2] where only j1 has records gives [its
                    // first record id, null].
                    recordIds.add(NewDatabaseConnectionManager.queryForObject(
                            "select min(recordid) from cyto_records where workflowid = ?", new Object[] { jobId }, String.class,
                            null));
                }
                return recordIds;
            }
            case "Record/GET_SIGNED_OFF_REPORTS_FOLDER_FOR_JOBIDS": {
                // arg: job ids; the folder of each job's signed-off reports where one is stored
                Map<String, String> folders = new HashMap<String, String>();
                for (Object jobId : (List<?>) arg) {
                    // A folder stored on the job's records, the highest if several carry one,
                    // takes precedence over the job's own property. Jobs with neither are left out
                    // of the map.
                    String folder = NewDatabaseConnectionManager.queryForObject("select coalesce((select max(s.properties ->>"
                            + " 'SignedOff_Reports') from cyto_records r join cyto_record_subresults s on (s.recordid = r.recordid)"
                            + " where r.workflowid = ?), (select properties ->> 'SignedOff_Reports' from cyto_workflow_job"
                            + " where workflowid = ?))", new Object[] { jobId, jobId }, String.class, null);
                    if (folder != null) {
                        folders.put(jobId.toString(), folder);
                    }
                }
                return folders;
            }
            case "Attributes/GET_ALL_CUSTOM_SAMPLE_AND_RECORD_ATTRIBUTE_NAMES":
                // union removes names found in both tables, and order by 1 sorts the combined
                // list.
                return new ArrayList<String>(db.queryForList("select name from cyto_microarray_attributes where iscustom"
                        + " union select name from cyto_application_attributes where recordattribute order by 1", String.class));
            // Each attribute carries only its name and editable set to true; its other settings
            // keep their defaults.
            case "Attributes/GET_ALL_EDITABLE_RECORD_ATTRIBUTES":
                // the record attributes a reviewer may fill in, newest first
                return db.query("select name from cyto_application_attributes where editable and recordattribute"
                        + " order by creationdate desc", (rs, i) -> {
                            MicroArrayAttribute editable = new MicroArrayAttribute(rs.getString("name"));
                            editable.setEditable(true);
                            return editable;
                        });
            case "Attributes/GET_ALL_ATTRIBUTES":
                return getAllAttributes(db);
            case "Annotation/GET_ALL_ENABLED_CLASSIFICATIONS":
                // Only enabled classifications are read, so the enabled flag passed on is always
                // true.
                return db.query("select id, name, enabled from cyto_annotations where enabled order by name",
                        (rs, i) -> new Annotation(rs.getString("id"), rs.getString("name"), rs.getBoolean("enabled")));
            case "StdNotes/All":
                // A new StdNotes per call, so the notes are read fresh.
                return new StdNotes().getAllStdNotes();
            case "MetricSet/GET_METRIC_SET_NAMES":
                // "name:owner" of each metric set
                return new ArrayList<String>(db.queryForList(
                        "select name || ':' || coalesce(owner, '') from cyto_metric_sets order by name", String.class));
            case "FE/GET_PROTOCOL_MAPPINGS": {
                // a design pattern ("<AMADID>X_1_1") -> the Feature Extraction protocol used for it
                Map<String, String> mappings = new HashMap<String, String>();
                // Unordered HashMap; if a pattern repeats, its last protocol wins.
                db.query("select designpattern, protocolname from cyto_fe_protocol_mappings", rs -> {
                    mappings.put(rs.getString("designpattern"), rs.getString("protocolname"));
                });
                return mappings;
            }
            case "RecordSearchQuery/GET_QUERY_NAMES":
                // the saved record searches, oldest first
                return new ArrayList<String>(db.queryForList("select name from cyto_record_search_queries"
                        + " order by creationdate, name", String.class));
            // order by (name = ?) desc puts a name match ahead of an id match when the key matches
            // two rows, and limit 1 keeps only that one.
            case "RecordSearchQuery/GET_DETAIL_BY_QUERY_ID":
                // key: the name (or id) of a saved search; its settings, null when it is gone
                return readJsonMap(NewDatabaseConnectionManager.queryForObject("select data::text from cyto_record_search_queries"
                        + " where name = ? or id = ? order by (name = ?) desc limit 1", new Object[] { key, key, key },
                        String.class, null));
            case "RecordSearchQuery/GET_ID_BY_NAME":
                // This branch reads the name from arg, not key.
                return NewDatabaseConnectionManager.queryForObject("select id from cyto_record_search_queries where name = ?",
                        new Object[] { arg }, String.class, null);
            case "RecordSearchQuery/IS_QUERY_PRESENT":
                // Case-insensitive, so "Search1" and "search1" count as the same name.
                return NewDatabaseConnectionManager.queryForObject(
                        "select exists (select 1 from cyto_record_search_queries where lower(name) = lower(?))",
                        new Object[] { key }, Boolean.class, Boolean.FALSE);
            case "RecordSearchQuery/GET_WORKFLOW_JOB_ID":
                // key: a record id; the job that produced it
                return NewDatabaseConnectionManager.queryForObject("select workflowid from cyto_records where recordid = ?",
                        new Object[] { key }, String.class, null);
            case "RecordSearchQuery/GET_ALL_RECORDS_FOR_SEARCH_QUERY":
                // A null key becomes the empty string, which selects every record through the base
                // query; arg is the String[] of settings.
                return getRecordsForSearchQuery(db, key == null ? "" : key.toString(), (String[]) arg);
            case "RecordSearchQuery/GET_WORKFLOW_JOB_IDS_BY_ATTRIBUTE":
            case "RecordSearchQuery/GET_RECORD_DATA_BY_ATTRIBUTE": {
                // key: "from$to$completedOnly$bySubmissionTime"; arg: the conditions
                String[] settings = (key == null ? "" : key.toString()).split("\\$", -1);
                @SuppressWarnings("unchecked")
                RecordSearchQueryCreator creator = new RecordSearchQueryCreator((List<RecordSearchCriteriaParameters>) arg,
                        setting(settings, 0), setting(settings, 1), Boolean.parseBoolean(setting(settings, 2)),
                        Boolean.parseBoolean(setting(settings, 3)));
                // Both attributes share the creator; only the query's shape and the result's form
                // differ.
                boolean idsOnly = attribute.equals("GET_WORKFLOW_JOB_IDS_BY_ATTRIBUTE");
                String sql = creator.getParameterizedQuery(idsOnly);
                if (idsOnly) {
                    // A flat list of job ids, bound with the creator's parameters.
                    return new ArrayList<String>(db.queryForList(sql, String.class, creator.getQueryParameters()));
                }
                // Otherwise the rows become the parallel lists of readRecordSearchRows.
                return readRecordSearchRows(db, sql, creator.getQueryParameters());
            }
            default:
                // Thrown as is, because IllegalArgumentException lies outside the caught types.
                throw new IllegalArgumentException("no value " + attribute + " of " + entity);
            }
        } catch (DataAccessException | JsonProcessingException e) {
            throw new CGHException(e);
        }
    }

    /**
     * Follows the same switch scheme as getValue; here value is usually the data written and key
     * the row it belongs to.
     */
    public void setValue(String entity, Object key, String attribute, Object value, Object arg) throws CGHException {
        JdbcTemplate db = NewDatabaseConnectionManager.getJDBCTemplate();
        try {
            switch (entity + "/" + attribute) {
            case "SAF/SAVE_SAF_ROWS": {
                // value: the SAFRowData rows to keep, one per array id
                @SuppressWarnings("unchecked")
                List<SAFRowData> rows = (List<SAFRowData>) value;
                for (SAFRowData row : rows) {
                    // Upsert on arrayid: a row for an existing array replaces all its fields, and
                    // the other columns go in as one JSON object.
                    db.update("insert into cyto_saf_rows (arrayid, filename, greensample, redsample, polarity, ferunstatus,"
                            + " attributes) values (?, ?, ?, ?, ?, ?, ?::jsonb) on conflict (arrayid) do update set"
                            + " filename = excluded.filename, greensample = excluded.greensample,"
                            + " redsample = excluded.redsample, polarity = excluded.polarity,"
                            + " ferunstatus = excluded.ferunstatus, attributes = excluded.attributes",
                            row.getArrayID(), row.getFileName(), row.getGreenSample(), row.getRedSample(), row.getPolarity(),
                            row.getFERunStatus(), new ObjectMapper().writeValueAsString(row.getOtherColumns()));
                }
                return;
            }
            case "MicroArray/":
            case "MicroArray/null": {
                // value: the microarray, saved with all its attributes
                MicroArray array = (MicroArray) value;
                new MicroArrays().saveMicroArray(array);
                // Evicted after the save so a later read rebuilds the microarray from the database
                // instead of using the old copy.
                RDBMSDiskCache.getInstance().delete("MicroArray", array.getId());
                return;
            }
            case "Attributes/":
            case "Attributes/null": {
                // value: attributes whose settings changed (editable and the sample attribute flags)
                @SuppressWarnings("unchecked")
                List<MicroArrayAttribute> attributes = (List<MicroArrayAttribute>) value;
                // A null list changes nothing.
                if (attributes == null) {
                    return;
                }
                for (MicroArrayAttribute changed : attributes) {
                    // Each attribute updates both tables by name; a name found in only one table
                    // just updates no row in the other.
                    db.update("update cyto_application_attributes set editable = ? where name = ?", changed.isEditable(),
                            changed.getName());
                    db.update("update cyto_microarray_attributes set editable = ?, readonly = ?, iscustom = ?,"
                            + " showinproperties = ?, filtercolumn = ?, showingroupby = ? where name = ?", changed.isEditable(),
                            changed.isReadOnly(), changed.isCustomAttribute(), changed.isShowInProperties(),
                            changed.isFilterColumn(), changed.isShowInGroupBy(), changed.getName());
                }
                return;
            }
            case "Attributes/UPDATE_ATTRIBUTES_LOGS_IN_DATABASE": {
                @SuppressWarnings("unchecked")
                List<SAFMappingsTemplateLog> logs = (List<SAFMappingsTemplateLog>) value;
                if (logs == null) {
                    return;
                }
                for (SAFMappingsTemplateLog log : logs) {
                    // A log without a date is stamped with the current time.
                    db.update("insert into cyto_attribute_logs (settingid, attributevalue, logtime, userid) values (?, ?, ?, ?)",
                            log.getSettingid(), log.getAttributeValue(),
                            new Timestamp(log.getDate() == null ? System.currentTimeMillis() : log.getDate().getTime()),
                            log.getUserid());
                }
                return;
            }
            case "WorkflowStatus/state":
                // value: the job's new state (4 aborted, see WorkflowJob)
                db.update("update cyto_workflow_job set status = ? where workflowid = ?", ((Number) value).intValue(), key);
                return;
            // Upsert that replaces the whole properties object rather than merging it, so keys
            // missing from value are dropped; a null value stores an empty object. The cached
            // record is evicted afterwards.
            case "Record/properties":
                // value: all properties of the record (cyto_record_subresults.properties)
                db.update("insert into cyto_record_subresults (recordid, properties) values (?, ?::jsonb)"
                        + " on conflict (recordid) do update set properties = excluded.properties", key,
                        mapper.writeValueAsString(value == null ? new HashMap<String, Object>() : value));
                RDBMSDiskCache.getInstance().delete("Record", key == null ? null : key.toString());
                return;
            case "Record/SAVE_EDITABLE_COLUMNS_DATA_IN_DB": {
                // value: record id -> (editable record attribute -> its value), added to the record's notes;
                // each changed value gets an entry in the record's audit log (old -> new)
                Map<?, ?> records = (Map<?, ?>) value;
                for (Map.Entry<?, ?> record : records.entrySet()) {
                    // Records mapped to null are skipped entirely: no audit entry and no write.
                    if (record.getValue() == null) {
                        continue;
                    }
                    for (Map.Entry<?, ?> edited : ((Map<?, ?>) record.getValue()).entrySet()) {
                        // The old value is read before the merge below so the audit entry can show
                        // it.
                        String old = NewDatabaseConnectionManager.queryForObject("select notes ->> ? from cyto_record_subresults"
                                + " where recordid = ?", new Object[] { edited.getKey(), record.getKey() }, String.class, null);
                        // Only a non-null value that differs from the stored text is audited.
                        // Example: stored "A" and new "B" for Comment logs "Comment: 'A' -> 'B'"
                        // after the separator; an unchanged or null value logs nothing.
                        if (edited.getValue() != null && !edited.getValue().equals(old)) {
                            db.update("insert into cyto_record_audit_logs (recordid, userid, entry) values (?, ?, ?)", record.getKey(),
                                    AbstractPersistenceType.getInstance().getOwnerId(), "Record Attribute Edited"
                                            + Record.LOG_SEPARATOR + edited.getKey() + ": '" + (old == null ? "" : old) + "' -> '"
                                            + edited.getValue() + "'");
                        }
                    }
                    // || merges the new keys into the existing notes, so attributes not in this
                    // edit keep their values; a record without a row gets one.
                    db.update("insert into cyto_record_subresults (recordid, notes) values (?, ?::jsonb)"
                            + " on conflict (recordid) do update set notes = cyto_record_subresults.notes || excluded.notes",
                            record.getKey(), mapper.writeValueAsString(record.getValue()));
                }
                return;
            }
            case "RecordSearchQuery/RENAME":
                // value is the new name and key the saved search's id.
                db.update("update cyto_record_search_queries set name = ? where id = ?", value, key);
                return;
            case "RecordSearchQuery/UPDATE_DATA":
                // key: the id of the saved search; arg: its new settings
                db.update("update cyto_record_search_queries set data = ?::jsonb where id = ?", mapper.writeValueAsString(arg),
                        key);
                return;
            case "RecordSearchQuery/SET_DATA_FOR_SEARCH_QUERY":
                // key: the name of a new saved search; arg: its settings
                db.update("insert into cyto_record_search_queries (id, name, owner, data) values (?, ?, ?, ?::jsonb)",
                        "RecordSearchQuery" + UUID.randomUUID().toString().replace("-", ""), key,
                        AbstractPersistenceType.getInstance().getOwnerId(), mapper.writeValueAsString(arg));
                return;
            default:
                throw new IllegalArgumentException("no value " + attribute + " of " + entity);
            }
        } catch (DataAccessException | JsonProcessingException e) {
            throw new CGHException(e);
        }
    }

    /** Deletes the entity of this kind with the id. */
    public void delete(String entity, String id) throws CGHException {
        JdbcTemplate db = NewDatabaseConnectionManager.getJDBCTemplate();
        try {
            // Only the listed kinds can be deleted; any other throws IllegalArgumentException
            // unwrapped.
            switch (entity) {
            case "WorkflowStatus":
                // the workflow job (its records stay)
                db.update("delete from cyto_workflow_job where workflowid = ?", id);
                return;
            case "MicroArray":
                // The statement text comes from DatabaseQueryReader by key; the cached microarray
                // is evicted afterwards.
                db.update(DatabaseQueryReader.getQueryForKey("dna.delete.microarray.by.id"), id);
                RDBMSDiskCache.getInstance().delete("MicroArray", id);
                return;
            case "RecordSearchQuery":
                db.update("delete from cyto_record_search_queries where id = ?", id);
                return;
            default:
                throw new IllegalArgumentException("cannot delete " + entity);
            }
        } catch (DataAccessException e) {
            throw new CGHException(e);
        }
    }

    /**
     * The ids of the entities whose import did not finish: designs whose probe data is not
     * imported and microarrays not marked import-complete.
     */
    public HashSet<String> getIncompleteEntities() {
        JdbcTemplate db = NewDatabaseConnectionManager.getJDBCTemplate();
        // Designs and microarrays share one set, so an id used by both appears once.
        HashSet<String> ids = new HashSet<String>(db.queryForList("select id from cyto_designs where not isimported", String.class));
        // Only an explicit false counts, compared without regard to case; microarrays that lack
        // the key entirely are not reported as incomplete.
        ids.addAll(db.queryForList("select id from cyto_microarray where lower(properties ->> ?) = 'false'", String.class,
                MicroArray.IMPORT_COMPLETE_KEY));
        return ids;
    }

    /**
     * Whether the import of the microarray finished by what was stored for it: its Feature
     * Extraction data (cyto_microarray_statparams). When it did and markComplete is set, the
     * microarray is marked import-complete, so that it says so itself from now on. False when the
     * database cannot be read.
     */
    public boolean isImportCompleteByLog(String microArrayId, boolean markComplete) {
        try {
            // The presence of any Feature Extraction row counts as complete.
            Boolean complete = NewDatabaseConnectionManager.queryForObject(
                    "select exists (select 1 from cyto_microarray_statparams where microid = ?)", new Object[] { microArrayId },
                    Boolean.class, Boolean.FALSE);
            if (Boolean.TRUE.equals(complete) && markComplete) {
                // Stores the text 'true' under the key, which takes the microarray out of
                // getIncompleteEntities, then evicts the cached copy so readers see the mark.
                NewDatabaseConnectionManager.getJDBCTemplate().update("update cyto_microarray set properties = properties"
                        + " || jsonb_build_object(?::text, 'true') where id = ?", MicroArray.IMPORT_COMPLETE_KEY, microArrayId);
                RDBMSDiskCache.getInstance().delete("MicroArray", microArrayId);
            }
            return Boolean.TRUE.equals(complete);
        } catch (DataAccessException e) {
            objLogger.error("Cannot read the import of microarray " + microArrayId, e);
            return false;
        }
    }

    // ---------------------------------------------------------------- helpers of the branches

    private static String setting(String[] settings, int index) {
        // Checks bounds so that a short key gives null instead of an exception.
        return index < settings.length && !"null".equals(settings[index]) ? settings[index] : null;
    }

    /** A JSON object as a map (HashMap); null for null text. */
    private static HashMap<String, Object> readJsonMap(String json) throws JsonProcessingException {
        if (json == null) {
            return null;
        }
        return mapper.readValue(json, new TypeReference<HashMap<String, Object>>() {
        });
    }

    /** arg {column, ignored, List.class}: the record's spike-in probes (only the column spikein_probes is kept so). */
    private static List<RecordSpikeInDetails> getSpikeInProbes(Object recordId, Object[] arg) throws JsonProcessingException {
        // Any other named column is rejected; a null arg or a null first element uses
        // spikein_probes.
        if (arg != null && arg.length > 0 && arg[0] != null && !"spikein_probes".equals(arg[0])) {
            throw new IllegalArgumentException("no spike-in column " + arg[0]);
        }
        String json = NewDatabaseConnectionManager.queryForObject(
                "select spikein_probes::text from cyto_record_subresults where recordid = ?", new Object[] { recordId },
                String.class, null);
        // A record without stored probes gives an empty list, not null.
        if (json == null) {
            return new ArrayList<RecordSpikeInDetails>();
        }
        @SuppressWarnings("unchecked")
        List<RecordSpikeInDetails> probes = (List<RecordSpikeInDetails>) JSONUtil.convertJSONToObject(json,
                new TypeReference<ArrayList<RecordSpikeInDetails>>() {
                });
        return probes;
    }

    /** job id -> number of jobs on microarrays of the job's global display name (arg: job id -> GDN). */
    private static Map<String, Integer> getWorkflowJobsCountForGDNs(JdbcTemplate db, Map<?, ?> jobGdns) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        Map<String, Integer> countByGdn = new HashMap<String, Integer>();
        for (Map.Entry<?, ?> entry : jobGdns.entrySet()) {
            String gdn = entry.getValue() == null ? null : entry.getValue().toString();
            Integer count = 0;
            // Null or empty GDNs count as 0 without a query. Each distinct GDN is queried once and
            // remembered for the rest of the loop. Example: {j1: S1, j2: S1, j3: null} runs one
            // query, and j3 gets 0.
            if (gdn != null && !gdn.isEmpty()) {
                count = countByGdn.get(gdn);
                if (count == null) {
                    count = NewDatabaseConnectionManager.queryForObject("select count(*)::int from cyto_workflow_job w"
                            + " join cyto_microarray m on (m.id = w.microarrayid) where m.gdn = ? and " + NOT_DUMMY_JOB,
                            new Object[] { gdn }, Integer.class, 0);
                    countByGdn.put(gdn, count);
                }
            }
            // Keys become text, so a null key becomes "null".
            counts.put(String.valueOf(entry.getKey()), count);
        }
        return counts;
    }

    /** job id -> its properties as texts (a map the caller may change), for the jobs that exist. */
    private static Map<String, Map<String, String>> getJobsProperties(JdbcTemplate db, List<?> jobIds)
            throws JsonProcessingException {
        // LinkedHashMap keeps the order of the given ids.
        Map<String, Map<String, String>> jobs = new LinkedHashMap<String, Map<String, String>>();
        for (Object jobId : jobIds) {
            List<String> json = db.queryForList("select properties::text from cyto_workflow_job where workflowid = ?",
                    String.class, jobId);
            // Jobs that are not found are left out instead of mapping to null.
            if (json.isEmpty()) {
                continue;
            }
            Map<String, String> properties = new HashMap<String, String>();
            // A null properties column gives an empty map; the values are flattened with toString.
            HashMap<String, Object> stored = readJsonMap(json.get(0));
            if (stored != null) {
                for (Map.Entry<String, Object> property : stored.entrySet()) {
                    properties.put(property.getKey(), property.getValue() == null ? null : property.getValue().toString());
                }
            }
            jobs.put(jobId.toString(), properties);
        }
        return jobs;
    }

    /** The job with the analysis method (workflow) it ran. */
    private static WorkflowEntity getWorkflowEntity(String jobId) throws CGHException {
        WorkflowJob job = WorkflowJob.getWorkflowJob(jobId);
        if (job == null) {
            throw new CGHException(new IllegalArgumentException("no workflow job " + jobId));
        }
        // The stored method id is tried first, and the name only when the id is missing or no
        // longer matches a method.
        Object methodId = job.getOtherSettings().get("ANALYSIS_METHOD_ID");
        Object methodName = job.getOtherSettings().get("ANALYSIS_METHOD_NAME");
        Workflows workflows = new Workflows();
        Workflow workflow = methodId == null ? null : workflows.getWorkflowById(methodId.toString());
        if (workflow == null && methodName != null) {
            workflow = workflows.getWorkflowByName(methodName.toString());
        }
        if (workflow == null) {
            throw new CGHException(new IllegalArgumentException("no analysis method of workflow job " + jobId));
        }
        return new WorkflowEntity(job, workflow);
    }

    /** Every sample attribute with its settings, in name order. */
    private static List<MicroArrayAttribute> getAllAttributes(JdbcTemplate db) {
        // The sample attributes come first, sorted by name, and the record attributes are appended
        // after them, sorted among themselves.
        List<MicroArrayAttribute> attributes = getSampleAttributes(db);
        // then the record attributes (cyto_application_attributes), e.g. the editable ones a reviewer fills in
        db.query("select name, editable from cyto_application_attributes where recordattribute and name not in"
                + " (select name from cyto_microarray_attributes) order by name", rs -> {
                    // Record attributes whose name is already a sample attribute are skipped, so
                    // each name appears once; these carry only a name and the editable flag.
                    MicroArrayAttribute attribute = new MicroArrayAttribute(rs.getString("name"));
                    attribute.setEditable(rs.getBoolean("editable"));
                    attributes.add(attribute);
                });
        return attributes;
    }

    private static List<MicroArrayAttribute> getSampleAttributes(JdbcTemplate db) {
        return db.query("select name, type, datatype, listofvalues, orderinsaftable, iscustom, readonly, editable,"
                + " showinproperties, filtercolumn, showingroupby from cyto_microarray_attributes order by name", (rs, i) -> {
                    ArrayList<String> values = null;
                    Array array = rs.getArray("listofvalues");
                    // A null SQL array leaves the value list null; otherwise the text array is
                    // copied into a list that can be changed.
                    if (array != null) {
                        values = new ArrayList<String>(Arrays.asList((String[]) array.getArray()));
                    }
                    MicroArrayAttribute attribute = new MicroArrayAttribute(rs.getString("name"), rs.getString("type"),
                            rs.getInt("datatype"), values);
                    attribute.setOrderInSAFTable(rs.getInt("orderinsaftable"));
                    attribute.setCustomAttribute(rs.getBoolean("iscustom"));
                    attribute.setReadOnly(rs.getBoolean("readonly"));
                    attribute.setEditable(rs.getBoolean("editable"));
                    attribute.setShowInProperties(rs.getBoolean("showinproperties"));
                    attribute.setFilterColumn(rs.getBoolean("filtercolumn"));
                    attribute.setShowInGroupBy(rs.getBoolean("showingroupby"));
                    return attribute;
                });
    }

    /**
     * The records of a record search: sql is the base search query (dna.get.all.records.for.search.query)
     * with the joins and conditions the dialog appended, or "" for every record. settings: {from, to
     * (dd-MMM-yyyy HH:mm:ss), by submission time, signed-off only}. Without signed-off only, records of
     * running, waiting, aborted and failed jobs are left out.
     */
    private static HashMap<String, List<String>> getRecordsForSearchQuery(JdbcTemplate db, String sql, String[] settings)
            throws CGHException {
        String base = DatabaseQueryReader.getQueryForKey("dna.get.all.records.for.search.query");
        // Blank sql means the base query itself. Anything else must begin with the trimmed base
        // text, or it is rejected before reaching the database.
        if (sql.trim().isEmpty()) {
            sql = base;
        } else if (!sql.startsWith(base.trim())) {
            throw new CGHException(new IllegalArgumentException("not a record search query: " + sql));
        }
        // Missing or short settings leave both flags false.
        boolean byTime = settings != null && settings.length > 2 && Boolean.parseBoolean(settings[2]);
        boolean signedOff = settings != null && settings.length > 3 && Boolean.parseBoolean(settings[3]);
        List<Object> args = new ArrayList<Object>();
        // The search is wrapped as subquery q, so the filters below apply to its columns whatever
        // joins it contains.
        StringBuilder query = new StringBuilder("select q.recordid, q.workflowid, q.gdn, q.method, q.userid, q.submission_time from (")
                .append(sql).append(") q where ");
        // Signed-off only keeps records in state 4; otherwise records of jobs with status 0, 1, 4
        // or 5 are excluded.
        query.append(signedOff ? "q.state = 4" : "q.status not in (0, 1, 4, 5)");
        if (byTime) {
            // Both bounds are strict, so a job submitted exactly at from or to is left out.
            query.append(" and q.submission_time > ? and q.submission_time < ?");
            args.add(RecordSearchQueryCreator.toTimestamp(settings[0]));
            args.add(RecordSearchQueryCreator.toTimestamp(settings[1]));
        }
        // Newest first, with the record id breaking ties.
        query.append(" order by q.submission_time desc, q.recordid");
        return readRecordSearchRows(db, query.toString(), args.toArray());
    }

    /**
     * The rows of a record search (recordid, workflowid, gdn, method, userid, submission_time) as
     * the search table takes them: parallel lists RECS, GDN, METHOD, USER, DATE (dd-MMM-yyyy) and
     * JOBS; an empty map when there is no row.
     */
    private static HashMap<String, List<String>> readRecordSearchRows(JdbcTemplate db, String sql, Object[] args) {
        List<String> records = new ArrayList<String>();
        List<String> gdns = new ArrayList<String>();
        List<String> methods = new ArrayList<String>();
        List<String> users = new ArrayList<String>();
        List<String> dates = new ArrayList<String>();
        List<String> jobs = new ArrayList<String>();
        // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.ENGLISH
        // fixes the three-letter month names.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // All six lists grow together for each row, so index n in every list belongs to the same
        // record.
        db.query(sql, rs -> {
            records.add(rs.getString("recordid"));
            jobs.add(rs.getString("workflowid"));
            // A null GDN or method becomes an empty string, and CGHUtil turns the stored user id
            // into a user name.
            gdns.add(rs.getString("gdn") == null ? "" : rs.getString("gdn"));
            methods.add(rs.getString("method") == null ? "" : rs.getString("method"));
            users.add(CGHUtil.getUserNameForPersonId(rs.getString("userid")));
            Timestamp time = rs.getTimestamp("submission_time");
            dates.add(time == null ? "" : format.format(time));
        }, args);
        HashMap<String, List<String>> data = new HashMap<String, List<String>>();
        // With no rows the map stays empty instead of holding empty lists.
        if (!records.isEmpty()) {
            data.put("RECS", records);
            data.put("GDN", gdns);
            data.put("METHOD", methods);
            data.put("USER", users);
            data.put("DATE", dates);
            data.put("JOBS", jobs);
        }
        return data;
    }
}
