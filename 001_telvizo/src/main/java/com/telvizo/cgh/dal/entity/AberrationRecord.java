/*
 * Buffers audit entries in a list guarded by this object's monitor. storeTriageLogs takes a copy
 * of the list and clears it under that lock, then inserts each entry outside the lock. Entries
 * added during the inserts stay pending for the next call.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A record with aberration results, the kind the database holds. It also keeps the audit (triage)
 * log entries made for it until storeTriageLogs writes them to cyto_record_audit_logs.
 */
public class AberrationRecord extends Record {

	private static final long serialVersionUID = 1L;

	/**
	 * Guarded by this object's monitor; it is only read or changed inside synchronized code.
	 */
	private final List<String> pendingLogs = new ArrayList<String>();

	public AberrationRecord() {
	}

	public AberrationRecord(String recordId) {
		super(recordId);
	}

	/** Adds an audit log entry (fields separated by Record.LOG_SEPARATOR); stored by storeTriageLogs. */
	public synchronized void addLog(String log) {
		// A null entry is ignored.
		if (log != null) {
			pendingLogs.add(log);
		}
	}

	/** The entries added and not stored yet. */
	public synchronized List<String> getPendingLogs() {
		// A copy, so callers cannot change the pending list.
		return new ArrayList<String>(pendingLogs);
	}

	/**
	 * Stores the pending audit entries of the given record (this one when it is not an
	 * AberrationRecord) under its id, with the time and the current user, and clears them.
	 */
	public void storeTriageLogs(Record record) {
		// When record is null or not an AberrationRecord, this object's entries are stored. When
		// record is a plain Record, they go under its id.
		AberrationRecord source = record instanceof AberrationRecord ? (AberrationRecord) record : this;
		String recordId = record != null && record.getRecordId() != null ? record.getRecordId() : getRecordId();
		List<String> logs;
		synchronized (source) {
			logs = new ArrayList<String>(source.pendingLogs);
			// Cleared before the inserts; if an insert throws, the exception leaves the method and
			// the entries not yet inserted are no longer pending.
			source.pendingLogs.clear();
		}
		// The operating-system user name of this process is recorded as the user.
		String user = System.getProperty("user.name");
		for (String log : logs) {
			NewDatabaseConnectionManager.getJDBCTemplate().update(
					"insert into cyto_record_audit_logs (recordid, logtime, userid, entry) values (?, ?, ?, ?)", recordId,
					new Timestamp(System.currentTimeMillis()), user, log);
		}
	}
}
