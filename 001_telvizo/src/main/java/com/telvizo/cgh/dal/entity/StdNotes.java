/*
 * Reads standard notes from cyto_std_notes on every call. A lookup by id either scans the full
 * list sorted by name or asks the database for one name.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard notes in the database (cyto_std_notes).
 */
public class StdNotes {

	public List<StdNote> getAllStdNotes() {
		return new ArrayList<StdNote>(NewDatabaseConnectionManager.getJDBCTemplate().query(
				"select id, name, text from cyto_std_notes order by name",
				(rs, i) -> new StdNote(rs.getString("id"), rs.getString("name"), rs.getString("text"))));
	}

	public StdNote getStdNoteById(String id) {
		// Loads every note and compares ids in name order, returning the first match; a null id
		// matches nothing and gives null.
		for (StdNote note : getAllStdNotes()) {
			if (note.getId().equals(id)) {
				return note;
			}
		}
		return null;
	}

	/** The name of the note with the id; null when there is none. */
	public String getStdNoteName(String id) {
		if (id == null) {
			return null;
		}
		return NewDatabaseConnectionManager.queryForObject("select name from cyto_std_notes where id = ?", new Object[] { id },
				String.class, null);
	}

	public int size() {
		// A null count is reported as 0.
		Integer n = NewDatabaseConnectionManager.queryForObject("select count(*) from cyto_std_notes", null, Integer.class, 0);
		return n == null ? 0 : n;
	}
}
