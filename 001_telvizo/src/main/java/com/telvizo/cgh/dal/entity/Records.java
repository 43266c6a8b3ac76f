/*
 * Reads records with one joined query, SELECT, and turns each row into an AberrationRecord through
 * mapRow; the lookups only add a where clause and an order. The left joins keep records that have
 * no design, subresult row or job, and leave those columns null. saveProperties writes the
 * property map back as jsonb, and saveState updates the sign-off, triage and state columns;
 * neither touches the other's data. Every call goes to the database through
 * NewDatabaseConnectionManager's JDBC template.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The analysed records in the database (cyto_records, with their properties from
 * cyto_record_subresults, the genome build of their design and the analysis method of their job).
 * Records come back as AberrationRecord.
 */
public class Records {

	private static Logger objLogger = Logger.getLogger(Records.class.getName());

	/**
	 * An ObjectMapper is thread-safe once configured, so one shared instance serves all reads and
	 * writes.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * The ->> operator pulls the method id and name out of the job's other_settings JSON as text,
	 * and properties::text hands the jsonb to Jackson as a string.
	 */
	private static final String SELECT = "select r.recordid, r.name, r.workflowid, r.arrayid, r.designid, r.state, r.signoff, "
			+ "r.snpresult, r.triage_status, r.creation_time, d.genomebuild, s.properties::text as properties, "
			+ "w.other_settings ->> 'ANALYSIS_METHOD_ID' as methodid, w.other_settings ->> 'ANALYSIS_METHOD_NAME' as methodname "
			+ "from cyto_records r left join cyto_designs d on d.id = r.designid "
			+ "left join cyto_record_subresults s on s.recordid = r.recordid "
			+ "left join cyto_workflow_job w on w.workflowid = r.workflowid";

	static Record mapRow(ResultSet rs, int i) throws SQLException {
		AberrationRecord record = new AberrationRecord(rs.getString("recordid"));
		record.setName(rs.getString("name"));
		record.setWorkflowJobId(rs.getString("workflowid"));
		// setArrayID also clears any cached array, so the record reads its MicroArray lazily on
		// first use.
		record.setArrayID(rs.getString("arrayid"));
		record.setDesignId(rs.getString("designid"));
		// getInt and getBoolean return 0 and false for SQL null, so a missing state reads as 0 and
		// a missing flag as not set.
		record.setState(rs.getInt("state"));
		record.setSignOut(rs.getBoolean("signoff"));
		record.setSNPResultAvailable(rs.getBoolean("snpresult"));
		record.setTriageRecordStatus(rs.getString("triage_status"));
		record.setCreationTime(rs.getTimestamp("creation_time"));
		record.setGenomeBuild(rs.getString("genomebuild"));
		// Built even when no job row joined; both values are then null.
		record.setAnalysisSettings(new AnalysisSettings(rs.getString("methodid"), rs.getString("methodname")));
		String json = rs.getString("properties");
		Map<String, Object> properties = new HashMap<String, Object>();
		if (json != null) {
			try {
				properties = MAPPER.readValue(json, new TypeReference<HashMap<String, Object>>() {
				});
			} catch (Exception e) {
				// Unreadable JSON is logged, and the record keeps an empty property map instead of
				// failing the whole query.
				objLogger.error("Properties of record " + record.getRecordId() + " unreadable: " + e);
			}
		}
		record.setProperties(properties);
		return record;
	}

	/** The record with the id; null when there is none. */
	public Record getRecordById(String recordId) {
		if (recordId == null) {
			return null;
		}
		// Only the first matching row is used.
		List<Record> list = NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " where r.recordid = ?",
				Records::mapRow, recordId);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The records a workflow job produced, in record id order. */
	public List<Record> getRecordsForJob(String jobId) {
		// The rows are copied into a new ArrayList, so the caller may change the list.
		return new ArrayList<Record>(NewDatabaseConnectionManager.getJDBCTemplate().query(
				SELECT + " where r.workflowid = ? order by r.recordid", Records::mapRow, jobId));
	}

	/** The records of a microarray (cyto_microarray.id). */
	public List<Record> getRecordsForMicroArray(String arrayId) {
		return new ArrayList<Record>(NewDatabaseConnectionManager.getJDBCTemplate().query(
				SELECT + " where r.arrayid = ? order by r.recordid", Records::mapRow, arrayId));
	}

	/** Stores the record's properties (cyto_record_subresults.properties), creating the row if needed. */
	public void saveProperties(Record record) {
		String json;
		try {
			// If serialization fails, the error is logged and nothing is written, so the stored
			// properties stay as they were.
			json = MAPPER.writeValueAsString(record.getProperties());
		} catch (Exception e) {
			objLogger.error("Properties of record " + record.getRecordId() + " not serializable: " + e);
			return;
		}
		// The upsert needs a unique constraint on cyto_record_subresults.recordid. ?::jsonb casts
		// the JSON text, and an existing row has its properties replaced whole, not merged.
		NewDatabaseConnectionManager.getJDBCTemplate().update(
				"insert into cyto_record_subresults (recordid, properties) values (?, ?::jsonb) "
						+ "on conflict (recordid) do update set properties = excluded.properties",
				record.getRecordId(), json);
	}

	/** Stores the sign-off and triage state of the record. */
	public void saveState(Record record) {
		// An id with no row updates nothing and raises no error here; name, array and the other
		// columns are left untouched.
		NewDatabaseConnectionManager.getJDBCTemplate().update(
				"update cyto_records set signoff = ?, triage_status = ?, state = ? where recordid = ?", record.isSignOut(),
				record.getTriageRecordStatus(), record.getState(), record.getRecordId());
	}

	public int size() {
		Integer n = NewDatabaseConnectionManager.queryForObject("select count(*) from cyto_records", null, Integer.class, 0);
		// The null check makes size return 0 when queryForObject yields null.
		return n == null ? 0 : n;
	}
}
