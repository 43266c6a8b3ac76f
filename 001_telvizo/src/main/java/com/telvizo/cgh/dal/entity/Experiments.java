/*
 * Reads and changes the experiment names in cyto_experiments and remembers, in memory only, which
 * experiment is selected. The name is the key for lookups, inserts and deletes, and
 * deleteExperiment clears the selection when it removes the selected name.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The experiments (named groups of submitted jobs, cyto_experiments) and the one selected.
 */
public class Experiments {

	/**
	 * deleteExperiment compares it with experiment names, so it holds a name; it lives only in
	 * this object and is never written to the database.
	 */
	private String selectedExperimentId;

	public List<String> getExperimentNames() {
		return new ArrayList<String>(NewDatabaseConnectionManager.getJDBCTemplate()
				.queryForList("select name from cyto_experiments order by name", String.class));
	}

	public boolean isExperimentExist(String name) {
		Integer n = NewDatabaseConnectionManager.queryForObject("select count(*) from cyto_experiments where name = ?",
				new Object[] { name }, Integer.class, 0);
		return n != null && n > 0;
	}

	/** Adds the experiment; nothing happens when it exists. */
	public void addExperiment(String name) {
		if (name != null) {
			// on conflict (name) requires a unique index on name, and it turns adding an existing
			// name into a silent no-op instead of an error.
			NewDatabaseConnectionManager.getJDBCTemplate()
					.update("insert into cyto_experiments (name) values (?) on conflict (name) do nothing", name);
		}
	}

	/** Removes the experiment; a null or unknown name does nothing. */
	public void deleteExperiment(String name) {
		if (name != null) {
			NewDatabaseConnectionManager.getJDBCTemplate().update("delete from cyto_experiments where name = ?", name);
			// Keeps the selection from pointing at a removed experiment; a different selection,
			// null included, is left as it is.
			if (name.equals(selectedExperimentId)) {
				selectedExperimentId = null;
			}
		}
	}

	public String getSelectedExperimentId() {
		return selectedExperimentId;
	}

	public void setSelectedExperimentId(String selectedExperimentId) {
		this.selectedExperimentId = selectedExperimentId;
	}
}
