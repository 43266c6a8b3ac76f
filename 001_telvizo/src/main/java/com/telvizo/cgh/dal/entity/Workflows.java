/*
 * Loads and saves analysis methods held in the cyto_workflows table through the shared
 * JdbcTemplate. Every reader sends its rows through mapRow, which copies the columns into a
 * Workflow, turns the JSON parameters into text values and clears the dirty flag. saveWorkflow
 * goes the other way with an upsert keyed on id, and it clears the flag too. Nothing is cached, so
 * each call sees the table as it is at that moment. The name filter builds on the full and by-type
 * listings.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The analysis methods (workflows) in the database (cyto_workflows), looked up by id, name or type.
 * Each lookup reads the table, so it sees methods saved since.
 */
public class Workflows {

	/**
	 * Used only to report parameter JSON that cannot be parsed.
	 */
	private static Logger objLogger = Logger.getLogger(Workflows.class.getName());

	/**
	 * Every lookup shares this column list, so mapRow always finds the same columns. The
	 * parameters column is cast to text so it arrives as a JSON string Jackson can read, and
	 * callers append their own where and order clauses.
	 */
	private static final String SELECT = "select id, name, type, owner_id, description, shared, published, snpsettingapplied, "
			+ "parameters::text as parameters from cyto_workflows";

	/**
	 * One mapper serves every row read and every save.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * JdbcTemplate row mapper; the row index i is not used. The boolean columns read as false when
	 * they are SQL null, as ResultSet.getBoolean does.
	 */
	static Workflow mapRow(ResultSet rs, int i) throws SQLException {
		Workflow workflow = new Workflow(rs.getString("id"), rs.getString("name"), rs.getString("type"));
		workflow.setOwner_id(rs.getString("owner_id"));
		workflow.setDescrption(rs.getString("description"));
		workflow.setShared(rs.getBoolean("shared"));
		workflow.setPublished(rs.getBoolean("published"));
		workflow.setSNPSettingApplied(rs.getBoolean("snpsettingapplied"));
		String json = rs.getString("parameters");
		// A null parameters column leaves the parameters as the constructor set them. Unreadable
		// JSON is logged and also leaves them, so one bad row does not fail the whole query.
		if (json != null) {
			try {
				Map<String, Object> params = MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
				});
				for (Map.Entry<String, Object> e : params.entrySet()) {
					// Every value is flattened to text with String.valueOf: the number 5 becomes
					// "5" and true becomes "true", while a JSON null stays null.
					workflow.getParameters().put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
				}
			} catch (Exception e) {
				objLogger.error("Parameters of workflow " + workflow.getId() + " unreadable: " + e);
			}
		}
		// Cleared last, after all the setters, so a workflow fresh from the database counts as
		// unchanged whatever the setters did to the flag.
		workflow.setDirtyWorkflowFlag(false);
		return workflow;
	}

	/** Every method, ordered by name. */
	public List<Workflow> getAllWorkflows() {
		// Copied into a new ArrayList so the caller gets a list of its own to change.
		return new ArrayList<Workflow>(NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " order by name",
				Workflows::mapRow));
	}

	public Workflow getWorkflowById(String id) {
		if (id == null) {
			return null;
		}
		List<Workflow> list = NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " where id = ?",
				Workflows::mapRow, id);
		// Returns the first row, or null for an unknown id.
		return list.isEmpty() ? null : list.get(0);
	}

	public Workflow getWorkflowByName(String name) {
		if (name == null) {
			return null;
		}
		// With no order by, the database decides which of several rows with the same name comes
		// first.
		List<Workflow> list = NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " where name = ?",
				Workflows::mapRow, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The methods of one type (application context, e.g. "CGH"), compared ignoring case. */
	public List<Workflow> getWorkflowListByType(String type) {
		// A null type yields an empty list without a query. Using lower() on both sides makes
		// "cgh" match "CGH".
		if (type == null) {
			return new ArrayList<Workflow>();
		}
		return new ArrayList<Workflow>(NewDatabaseConnectionManager.getJDBCTemplate().query(
				SELECT + " where lower(type) = lower(?) order by name", Workflows::mapRow, type));
	}

	/**
	 * The names of the methods a user can use. The argument holds {Boolean includeOthersPrivate,
	 * String type, String user, Boolean publishedOnly}: methods of the type (any type when null) that
	 * are global, shared or the user's own (or anybody's when includeOthersPrivate), published ones
	 * only when publishedOnly.
	 */
	public List<String> getWorkflowNamesWithProperties(Object[] properties) {
		// Each element is optional: a null or short array leaves the missing flags false and type
		// and user null. Element 1 is cast to String, so any other type there throws
		// ClassCastException. Example: {false, "CGH", "user1", true} keeps the published CGH
		// methods that are global, shared or owned by user1.
		boolean includeOthersPrivate = properties != null && properties.length > 0 && Boolean.TRUE.equals(properties[0]);
		String type = properties != null && properties.length > 1 ? (String) properties[1] : null;
		String user = properties != null && properties.length > 2 && properties[2] != null ? properties[2].toString() : null;
		boolean publishedOnly = properties != null && properties.length > 3 && Boolean.TRUE.equals(properties[3]);
		List<String> names = new ArrayList<String>();
		for (Workflow workflow : type == null ? getAllWorkflows() : getWorkflowListByType(type)) {
			// The published-only filter runs before the visibility test and applies to every
			// owner, including the user.
			if (publishedOnly && !workflow.isPublished()) {
				continue;
			}
			// Another user's private method stays hidden unless includeOthersPrivate is set.
			boolean visible = includeOthersPrivate || Workflow.GLOBAL_OWNER.equals(workflow.getOwner_id())
					|| workflow.isShared() || (user != null && user.equals(workflow.getOwner_id()));
			if (visible) {
				names.add(workflow.getName());
			}
		}
		return names;
	}

	/** Inserts or updates the method with its parameters. */
	public void saveWorkflow(Workflow workflow) {
		String json;
		try {
			json = MAPPER.writeValueAsString(workflow.getParameters());
		} catch (Exception e) {
			// If the parameters cannot be serialized, the row is written with an empty object, so
			// the save still goes through without them.
			json = "{}";
		}
		// Upsert on id: a new id inserts a row, and an existing id has every column overwritten,
		// including the whole parameters object.
		NewDatabaseConnectionManager.getJDBCTemplate().update(
				"insert into cyto_workflows (id, name, type, owner_id, description, shared, published, snpsettingapplied, parameters) "
						+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?::jsonb) on conflict (id) do update set name = excluded.name, "
						+ "type = excluded.type, owner_id = excluded.owner_id, description = excluded.description, "
						+ "shared = excluded.shared, published = excluded.published, "
						+ "snpsettingapplied = excluded.snpsettingapplied, parameters = excluded.parameters",
				workflow.getId(), workflow.getName(), workflow.getType(), workflow.getOwner_id(), workflow.getDescrption(),
				workflow.isShared(), workflow.isPublished(), workflow.isSNPSettingApplied(), json);
		// Reached only when the update did not throw, so a failed save leaves the workflow marked
		// dirty.
		workflow.setDirtyWorkflowFlag(false);
	}

	public int size() {
		// The default of 0 covers a missing result, and the null check covers a null return.
		Integer n = NewDatabaseConnectionManager.queryForObject("select count(*) from cyto_workflows", null,
				Integer.class, 0);
		return n == null ? 0 : n;
	}
}
