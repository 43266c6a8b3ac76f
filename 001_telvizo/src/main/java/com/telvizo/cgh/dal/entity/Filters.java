/*
 * Reads the data filters from cyto_filters and builds a Filter from each row's id, name and type;
 * the full list is ordered by name.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The data filters in the database (cyto_filters).
 */
public class Filters {

	public List<Filter> getAllFilters() {
		return new ArrayList<Filter>(NewDatabaseConnectionManager.getJDBCTemplate().query(
				"select id, name, type from cyto_filters order by name",
				(rs, i) -> new Filter(rs.getString("id"), rs.getString("name"), rs.getString("type"))));
	}

	/**
	 * The filter with the id. An id that names no stored filter gives a filter whose name is the
	 * id, so a method naming a removed filter still shows something; null only for a null id.
	 */
	public Filter getFilterById(String id) {
		if (id == null) {
			return null;
		}
		List<Filter> list = NewDatabaseConnectionManager.getJDBCTemplate().query(
				"select id, name, type from cyto_filters where id = ?",
				(rs, i) -> new Filter(rs.getString("id"), rs.getString("name"), rs.getString("type")), id);
		// For an unknown id such as "f7" this returns a Filter whose id and name are both "f7" and
		// whose type is null, so callers must allow a null getType().
		return list.isEmpty() ? new Filter(id, id, null) : list.get(0);
	}
}
