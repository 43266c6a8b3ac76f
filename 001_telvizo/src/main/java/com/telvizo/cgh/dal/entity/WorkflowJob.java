/*
 * Maps one cyto_workflow_job row to an object and back. The static getWorkflowJob and
 * getAllWorkflowJobs run SELECT and build each job with mapRow, which parses the two JSON columns
 * through readJson. save upserts every column, writing the two maps as jsonb, and delete removes
 * the row by workflowid. The maps are live, so edits made through getOtherSettings or
 * getProperties reach the database only on the next save. Unreadable JSON never stops a read: the
 * map comes back empty and the error is logged.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A submitted workflow job (a row of cyto_workflow_job): one analysis of one microarray. Its
 * properties hold the output folders (JOB_OUTPUT_DIR, JOB_OUTPUT_FOLDER_NAME, SAMPLE_OUTPUT_DIR,
 * GLOBAL_DISPLAY_NAME, SignedOff_Reports, ...); other_settings the analysis settings
 * (ANALYSIS_METHOD_NAME, expName, ...).
 */
public class WorkflowJob implements Serializable {

	private static final long serialVersionUID = 1L;

	private static Logger objLogger = Logger.getLogger(WorkflowJob.class.getName());

	/**
	 * An ObjectMapper is thread-safe once configured, so this static instance is shared by all
	 * jobs.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Job states (cyto_workflow_job.status), as the review screen names them. */
	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_WAITING = 1;
	public static final int STATUS_CANCELLED = 2;
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_ABORTED = 4;
	public static final int STATUS_FAILED = 5;
	public static final int STATUS_COMPLETED_WITH_ERROR = 6;

	/**
	 * other_settings and properties are cast to text so that JDBC hands them to Jackson as
	 * strings.
	 */
	private static final String SELECT = "select workflowid, name, microarrayid, status, submission_time, completion_time, userid, "
			+ "workflow_type, other_settings::text as other_settings, properties::text as properties from cyto_workflow_job";

	private String jobId;
	private String name;
	private String microArrayId;
	private int status;
	private Date submissionTime;
	private Date completionTime;
	private String userId;
	private int workflowType;
	/**
	 * Never null: mapRow through readJson, and setOtherSettings, always supply an empty map in
	 * place of null; the same holds for properties.
	 */
	private Map<String, Object> otherSettings = new HashMap<String, Object>();
	private Map<String, Object> properties = new HashMap<String, Object>();

	public WorkflowJob() {
	}

	public WorkflowJob(String jobId, String name) {
		this.jobId = jobId;
		this.name = name;
	}

	/** The job with the id, read from the database; null when there is none. */
	public static WorkflowJob getWorkflowJob(String jobId) {
		if (jobId == null) {
			return null;
		}
		// Only the first matching row is used; an empty result gives null.
		List<WorkflowJob> list = NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " where workflowid = ?",
				WorkflowJob::mapRow, jobId);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every job, in submission order. */
	public static List<WorkflowJob> getAllWorkflowJobs() {
		// Returns the template's list without copying it. In ascending PostgreSQL order, rows with
		// a null submission_time come last.
		return NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " order by submission_time", WorkflowJob::mapRow);
	}

	static WorkflowJob mapRow(ResultSet rs, int i) throws SQLException {
		WorkflowJob job = new WorkflowJob(rs.getString("workflowid"), rs.getString("name"));
		job.microArrayId = rs.getString("microarrayid");
		// getInt returns 0 for SQL null, so a missing status reads as STATUS_RUNNING and a missing
		// type as 0.
		job.status = rs.getInt("status");
		job.submissionTime = rs.getTimestamp("submission_time");
		job.completionTime = rs.getTimestamp("completion_time");
		job.userId = rs.getString("userid");
		job.workflowType = rs.getInt("workflow_type");
		// The job id is passed only so that a parse error can name the job in the log.
		job.otherSettings = readJson(rs.getString("other_settings"), job.jobId);
		job.properties = readJson(rs.getString("properties"), job.jobId);
		return job;
	}

	private static Map<String, Object> readJson(String json, String jobId) {
		if (json == null) {
			return new HashMap<String, Object>();
		}
		try {
			// The anonymous TypeReference subclass carries the generic type, so Jackson builds a
			// HashMap with String keys.
			return MAPPER.readValue(json, new TypeReference<HashMap<String, Object>>() {
			});
		} catch (Exception e) {
			// Any parse failure, including JSON that is not an object, is logged and answered with
			// an empty map.
			objLogger.error("Settings of job " + jobId + " unreadable: " + e);
			return new HashMap<String, Object>();
		}
	}

	/** Inserts or updates the job row. */
	public void save() {
		String other;
		String props;
		try {
			other = MAPPER.writeValueAsString(otherSettings);
			props = MAPPER.writeValueAsString(properties);
		} catch (Exception e) {
			// If either map fails to serialize, both columns are written as "{}", replacing what
			// the row held; unlike Records.saveProperties, the save still goes ahead.
			other = "{}";
			props = "{}";
		}
		// The upsert needs workflowid to be unique. An existing row has every listed column
		// overwritten, so fields left null here become null in the database. Dates become
		// java.sql.Timestamp to keep the time of day, and null times stay null.
		NewDatabaseConnectionManager.getJDBCTemplate().update(
				"insert into cyto_workflow_job (workflowid, name, microarrayid, status, submission_time, completion_time, userid, "
						+ "workflow_type, other_settings, properties) values (?, ?, ?, ?, ?, ?, ?, ?, ?::jsonb, ?::jsonb) "
						+ "on conflict (workflowid) do update set name = excluded.name, microarrayid = excluded.microarrayid, "
						+ "status = excluded.status, submission_time = excluded.submission_time, "
						+ "completion_time = excluded.completion_time, userid = excluded.userid, "
						+ "workflow_type = excluded.workflow_type, other_settings = excluded.other_settings, "
						+ "properties = excluded.properties",
				jobId, name, microArrayId, status,
				submissionTime == null ? null : new java.sql.Timestamp(submissionTime.getTime()),
				completionTime == null ? null : new java.sql.Timestamp(completionTime.getTime()), userId, workflowType, other,
				props);
	}

	/** Removes the job row from the database. */
	public void delete() {
		// Deletes only the job row; any record rows that point at this workflowid are left alone
		// here.
		NewDatabaseConnectionManager.getJDBCTemplate().update("delete from cyto_workflow_job where workflowid = ?", jobId);
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMicroArrayId() {
		return microArrayId;
	}

	public void setMicroArrayId(String microArrayId) {
		this.microArrayId = microArrayId;
	}

	/** 0 running, 1 waiting, 2 cancelled, 3 completed, 4 aborted, 5 failed, 6 completed with error. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getSubmissionTime() {
		return submissionTime;
	}

	public void setSubmissionTime(Date submissionTime) {
		this.submissionTime = submissionTime;
	}

	public Date getCompletionTime() {
		return completionTime;
	}

	public void setCompletionTime(Date completionTime) {
		this.completionTime = completionTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** 1 Automated, 2 Manual, 4 Single Cell Reference, 5 Reanalyzed, 6 Single Cell. */
	public int getWorkflowType() {
		return workflowType;
	}

	public void setWorkflowType(int workflowType) {
		this.workflowType = workflowType;
	}

	/** The analysis settings of the job (live map). */
	public Map<String, Object> getOtherSettings() {
		return otherSettings;
	}

	public void setOtherSettings(Map<String, Object> otherSettings) {
		// A null argument becomes an empty map, so save always has a map to serialize.
		this.otherSettings = otherSettings != null ? otherSettings : new HashMap<String, Object>();
	}

	/** The job's properties: its output folders and names (live map). */
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		// A null argument becomes an empty map, so save and callers of getProperties never see
		// null.
		this.properties = properties != null ? properties : new HashMap<String, Object>();
	}

	@Override
	public String toString() {
		// Returns the name alone, possibly null.
		return name;
	}
}
