/*
 * Holds one analysed record's columns, analysis settings and property map, and looks up the
 * microarray it came from lazily through MicroArrays. Records.mapRow fills an instance from one
 * joined row. Records.saveProperties and saveState write back the property map and the sign-off,
 * triage and state fields. arrayID and the cached microArray are kept in step: setting the id
 * drops the cache, and setting a non-null array takes its id. getSummary reads the audit log table
 * on every call, and equality and hashing use recordId alone.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An analysed record: the result of one workflow job on one microarray (a row of cyto_records,
 * with its properties from cyto_record_subresults). Records.getRecordById reads one.
 */
public class Record implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Record state (cyto_records.state) of a completed analysis. */
	public static final int STATE_COMPLETED = 4;
	/** Triage status of a record whose review is done. */
	public static final String REVIEWED = "Reviewed";
	/** Separator between the fields of an audit log entry. */
	public static final String LOG_SEPARATOR = "\u00ab\u00e2\u00e6";

	private String recordId;
	private String name;
	private String arrayID;
	private String designId;
	private String genomeBuild;
	private String workflowJobId;
	private int state;
	private boolean signOut;
	private boolean snpResultAvailable;
	private String triageRecordStatus;
	private Date creationTime;
	private AnalysisSettings analysisSettings;
	/**
	 * Starts empty rather than null; Records.mapRow replaces it through setProperties with the
	 * parsed JSON.
	 */
	private Map<String, Object> properties = new HashMap<String, Object>();
	/**
	 * Transient, so a deserialized record has no array cached and reads it again through arrayID
	 * on first use.
	 */
	private transient MicroArray microArray;

	public Record() {
	}

	public Record(String recordId) {
		this.recordId = recordId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/** The record's name; the global display name of its array when it has none. */
	public String getName() {
		// With no name, the array's global display name is used. If there is no arrayID or the
		// lookup finds nothing, the result is recordId, which may itself be null.
		if (name == null) {
			MicroArray array = getMicroArrayEntity();
			return array != null ? array.getAttribute(MicroArray.GLOBAL_DISPLAY_NAME) : recordId;
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The id of the microarray (cyto_microarray.id) the record was analysed from. */
	public String getArrayID() {
		return arrayID;
	}

	public void setArrayID(String arrayID) {
		this.arrayID = arrayID;
		// Drops the cached array so getMicroArrayEntity reads the one for the new id; without this
		// the old array would keep being returned.
		this.microArray = null;
	}

	/** The design identifier (AMADID_date); the AMADID is the part before the first "_". */
	public String getDesignId() {
		return designId;
	}

	public void setDesignId(String designId) {
		this.designId = designId;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public void setGenomeBuild(String genomeBuild) {
		this.genomeBuild = genomeBuild;
	}

	/** The id of the workflow job that produced the record. */
	public String getWorkflowJobId() {
		return workflowJobId;
	}

	public void setWorkflowJobId(String workflowJobId) {
		this.workflowJobId = workflowJobId;
	}

	/** The analysis state (4 completed). */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** Whether the record is signed off. */
	public boolean isSignOut() {
		return signOut;
	}

	public void setSignOut(boolean signOut) {
		this.signOut = signOut;
	}

	/** Whether the analysis produced SNP (copy-neutral LOH) results too. */
	public boolean isSNPResultAvailable() {
		return snpResultAvailable;
	}

	public void setSNPResultAvailable(boolean snpResultAvailable) {
		this.snpResultAvailable = snpResultAvailable;
	}

	/** The triage review status, e.g. "Reviewed"; null when triage has not started. */
	public String getTriageRecordStatus() {
		return triageRecordStatus;
	}

	public void setTriageRecordStatus(String triageRecordStatus) {
		this.triageRecordStatus = triageRecordStatus;
	}

	/** The review status of the record's aberrations: its triage status. */
	public String getRecordStatusForAberrationID() {
		return triageRecordStatus;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public AnalysisSettings getAnalysisSettings() {
		// When no settings are stored, every call builds a new empty AnalysisSettings, so changes
		// made to that object are not kept by the record.
		return analysisSettings != null ? analysisSettings : new AnalysisSettings(null, null);
	}

	public void setAnalysisSettings(AnalysisSettings analysisSettings) {
		this.analysisSettings = analysisSettings;
	}

	/** The stored properties of the record (live map; saving is the persistence layer's job). */
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		// A null argument becomes an empty map, so getProperties, getUpdatedProperties and
		// getSummary never see null.
		this.properties = properties != null ? properties : new HashMap<String, Object>();
	}

	/**
	 * The record's properties as they stand (report paths, GeneratedReports, REPORT_PATH and the
	 * like): the partner uploads read them from here.
	 */
	public Map<String, Object> getUpdatedProperties() {
		// Returns the same live map as getProperties; nothing is copied or reloaded.
		return properties;
	}

	/**
	 * The array the record was analysed from, read on first use; null when it is gone. It is a
	 * MicroArray (getMicroArrayEntity gives it with that type).
	 */
	public IMicroArray getMicroArray() {
		return getMicroArrayEntity();
	}

	/** The array the record was analysed from, read on first use; null when it is gone. */
	public MicroArray getMicroArrayEntity() {
		// Reads once per arrayID. A null lookup result is not cached, so each later call queries
		// again until an array is found.
		if (microArray == null && arrayID != null) {
			microArray = new MicroArrays().getMicroArrayByID(arrayID);
		}
		return microArray;
	}

	public void setMicroArray(MicroArray microArray) {
		this.microArray = microArray;
		// A null array clears the cache but leaves arrayID as it was, so the next
		// getMicroArrayEntity reads the array from the database again.
		if (microArray != null) {
			this.arrayID = microArray.getId();
		}
	}

	/**
	 * The record's audit trail: one line per stored log entry (time, user, then the entry's fields),
	 * oldest first, followed by the stored audit history counts when there are any.
	 */
	public String getSummary() {
		StringBuilder sb = new StringBuilder();
		// A new SimpleDateFormat is made per call because the class is not thread-safe. It prints
		// day, abbreviated month in the default locale, four-digit year and 24-hour time in the
		// default time zone.
		final SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		// Ordering by logtime and then id keeps entries that share a timestamp in a stable order.
		// Each line is the time, the user and the formatted entry, separated by two spaces.
		List<String> lines = NewDatabaseConnectionManager.getJDBCTemplate().query(
				"select logtime, userid, entry from cyto_record_audit_logs where recordid = ? order by logtime, id",
				(rs, i) -> format.format(rs.getTimestamp("logtime")) + "  " + rs.getString("userid") + "  "
						+ formatLogEntry(rs.getString("entry")),
				recordId);
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		Object history = properties.get("Audit History");
		// A missing or blank "Audit History" property adds nothing; any other value is appended
		// through its toString.
		if (history != null && history.toString().trim().length() > 0) {
			sb.append("Audit History: ").append(history).append('\n');
		}
		return sb.toString();
	}

	/** An entry's fields (separated by LOG_SEPARATOR) joined by spaces, empty fields left out. */
	static String formatLogEntry(String entry) {
		if (entry == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// String.split takes its argument as a regular expression. For example, fields "A", "  "
		// and "B " give "A B": blank parts are dropped and the others trimmed.
		for (String part : entry.split(LOG_SEPARATOR)) {
			if (part.trim().length() > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(part.trim());
			}
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Two records are equal only when both have the same non-null recordId; other fields are
		// ignored, and any Record subclass with that id matches.
		return o instanceof Record && recordId != null && recordId.equals(((Record) o).recordId);
	}

	@Override
	public int hashCode() {
		return recordId == null ? 0 : recordId.hashCode();
	}

	@Override
	public String toString() {
		// Returns the id alone, which may be null.
		return recordId;
	}
}
