/*
 * Reads and writes cyto_microarray rows through the JDBC template: mapRow turns each row into a
 * MicroArray, and saveMicroArray turns a MicroArray back into a row. Attributes are stored in two
 * places. Those listed in MicroArray.COLUMN_ATTRIBUTES have their own columns, and all of them go
 * into the jsonb properties column, which is read as text and parsed with one shared Jackson
 * ObjectMapper.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The imported microarrays (cyto_microarray), looked up by id, name or attribute value, and saved
 * back.
 */
public class MicroArrays {

	private static Logger objLogger = Logger.getLogger(MicroArrays.class.getName());

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * properties is cast to text so it can be read with getString and parsed by Jackson.
	 */
	private static final String SELECT = "select id, name, gdn, polarity, designid, arrayid, greensample, redsample, gender, dlrsd, "
			+ "properties::text as properties from cyto_microarray";

	static MicroArray mapRow(ResultSet rs, int i) throws SQLException {
		MicroArray array = new MicroArray(rs.getString("id"), rs.getString("name"), rs.getString("designid"));
		String json = rs.getString("properties");
		if (json != null) {
			try {
				// Values of any JSON type are stored as their String.valueOf text, so the number 3
				// becomes "3"; null values are skipped because Properties cannot hold them.
				Map<String, Object> props = MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
				});
				for (Map.Entry<String, Object> e : props.entrySet()) {
					if (e.getValue() != null) {
						array.getAttributes().setProperty(e.getKey(), String.valueOf(e.getValue()));
					}
				}
			} catch (Exception e) {
				objLogger.error("Properties of microarray " + array.getId() + " unreadable: " + e);
			}
		}
		// Columns are copied after the JSON, so a column value overrides a properties entry of the
		// same name.
		for (Map.Entry<String, String> e : MicroArray.COLUMN_ATTRIBUTES.entrySet()) {
			String value = rs.getString(e.getValue());
			if (value != null) {
				array.getAttributes().setProperty(e.getKey(), value);
			}
		}
		return array;
	}

	public List<MicroArray> getAllMicroArrays() {
		return new ArrayList<MicroArray>(NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " order by id",
				MicroArrays::mapRow));
	}

	public MicroArray getMicroArrayByID(String id) {
		if (id == null) {
			return null;
		}
		List<MicroArray> list = NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " where id = ?",
				MicroArrays::mapRow, id);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The arrays whose name or global display name is the given one. */
	public ArrayList<MicroArray> getMicroArraysByName(String name) {
		// The gdn match applies only to rows with a null name, matching MicroArray.getName's
		// fallback; a null argument matches nothing, because = null is never true in SQL.
		return new ArrayList<MicroArray>(NewDatabaseConnectionManager.getJDBCTemplate().query(
				SELECT + " where name = ? or (name is null and gdn = ?) order by id", MicroArrays::mapRow, name, name));
	}

	/** The arrays whose attribute has the value; null when there is none. */
	public MicroArray[] getMicroArrayByAttribute(String attribute, String value) {
		if (attribute == null || value == null) {
			return null;
		}
		// An attribute listed in COLUMN_ATTRIBUTES is searched in its own column, whose name is
		// joined into the SQL text; any other attribute is looked up in the jsonb properties with
		// ->>, with the attribute name bound as a parameter.
		String column = MicroArray.COLUMN_ATTRIBUTES.get(attribute);
		List<MicroArray> list;
		if (column != null) {
			list = NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " where " + column + " = ? order by id",
					MicroArrays::mapRow, value);
		} else {
			list = NewDatabaseConnectionManager.getJDBCTemplate().query(
					SELECT + " where properties ->> ? = ? order by id", MicroArrays::mapRow, attribute, value);
		}
		// No match gives null rather than an empty array, so callers must check for null.
		return list.isEmpty() ? null : list.toArray(new MicroArray[0]);
	}

	/** Inserts or updates the array, its plain columns and its other attributes (as properties). */
	public void saveMicroArray(MicroArray array) {
		// Every attribute, the column ones and the import-complete flag included, goes into props,
		// so column values are saved both in their columns and in the properties.
		Properties attributes = array.getAttributes();
		Map<String, String> props = new HashMap<String, String>();
		for (String key : attributes.stringPropertyNames()) {
			props.put(key, attributes.getProperty(key));
		}
		String json;
		try {
			json = MAPPER.writeValueAsString(props);
		} catch (Exception e) {
			json = "{}";
		}
		// Upsert on id: a new id is inserted, while an existing row has all its columns and its
		// properties replaced, not merged; getName falls back to the global display name, so that
		// value may be stored as the name.
		NewDatabaseConnectionManager.getJDBCTemplate().update(
				"insert into cyto_microarray (id, name, gdn, polarity, designid, arrayid, greensample, redsample, gender, dlrsd, properties) "
						+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?::jsonb) on conflict (id) do update set name = excluded.name, "
						+ "gdn = excluded.gdn, polarity = excluded.polarity, designid = excluded.designid, arrayid = excluded.arrayid, "
						+ "greensample = excluded.greensample, redsample = excluded.redsample, gender = excluded.gender, "
						+ "dlrsd = excluded.dlrsd, properties = excluded.properties",
				array.getId(), array.getName(), array.getAttribute(MicroArray.GLOBAL_DISPLAY_NAME), array.getAttribute("Polarity"),
				array.getDesignIdentifier(), array.getAttribute(MicroArray.ARRAY_ID), array.getAttribute("Green Sample"),
				array.getAttribute("Red Sample"), array.getAttribute("Gender"), array.getAttribute("DLRSD"), json);
	}

	public void deleteMicroArray(String id) {
		// A null or unknown id deletes nothing.
		NewDatabaseConnectionManager.getJDBCTemplate().update("delete from cyto_microarray where id = ?", id);
	}

	public int size() {
		Integer n = NewDatabaseConnectionManager.queryForObject("select count(*) from cyto_microarray", null, Integer.class, 0);
		return n == null ? 0 : n;
	}
}
