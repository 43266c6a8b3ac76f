/*
 * Reads designs from cyto_designs through NewDatabaseConnectionManager's JDBC template, and mapRow
 * turns each row into a Design or a DesignWrapper. The queries that build whole designs share the
 * SELECT column list, so a column read in mapRow must be listed there as well. Lookups by AMADID
 * match either the name column or the identifiers that start with the AMADID and an underscore.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The designs in the database (cyto_designs), looked up by identifier, name (AMADID) and AMADID
 * default. SNP designs come back as DesignWrapper.
 */
public class Designs {

	private static final String SELECT = "select id, name, genomebuild, type, species, issnp, isimported, is_default from cyto_designs";

	/**
	 * Has the (row, index) shape of a Spring RowMapper so it can be passed as Designs::mapRow; the
	 * index is not used.
	 */
	static Design mapRow(ResultSet rs, int i) throws SQLException {
		// Only the issnp column picks the class, and isSNP later reports that choice.
		Design design = rs.getBoolean("issnp") ? new DesignWrapper() : new Design();
		design.setId(rs.getString("id"));
		design.setName(rs.getString("name"));
		design.setGenomeBuild(rs.getString("genomebuild"));
		design.setType(rs.getString("type"));
		design.setSpecies(rs.getString("species"));
		design.setImported(rs.getBoolean("isimported"));
		design.setDefaultDesign(rs.getBoolean("is_default"));
		return design;
	}

	/** The AMADID of a design identifier: the part before the first "_". */
	public static String getAmadid(String designId) {
		if (designId == null) {
			return null;
		}
		// For "123_456_789" this gives "123"; an identifier without an underscore is returned
		// whole.
		int index = designId.indexOf('_');
		return index < 0 ? designId : designId.substring(0, index);
	}

	public List<Design> getAllDesigns() {
		return new ArrayList<Design>(NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " order by id",
				Designs::mapRow));
	}

	public Design getDesignById(String id) {
		if (id == null) {
			return null;
		}
		List<Design> list = NewDatabaseConnectionManager.getJDBCTemplate().query(SELECT + " where id = ?", Designs::mapRow,
				id);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The design used for arrays of an AMADID: the one marked default, else the latest identifier
	 * of that AMADID; null when none is registered.
	 */
	public Design getDefaultDesignForAmaded(String amadid) {
		if (amadid == null) {
			return null;
		}
		// The underscore is escaped because an unescaped _ in LIKE matches any single character:
		// for amadid 123 the pattern 123\_% matches 123_456 but not 1234. Sorting by is_default
		// desc, then id desc, puts a default design first and otherwise the highest identifier in
		// text order.
		List<Design> list = NewDatabaseConnectionManager.getJDBCTemplate().query(
				SELECT + " where name = ? or id like ? order by is_default desc, id desc", Designs::mapRow, amadid,
				amadid + "\\_%");
		return list.isEmpty() ? null : list.get(0);
	}

	public List<String> getAllDesignIDS() {
		return new ArrayList<String>(NewDatabaseConnectionManager.getJDBCTemplate()
				.queryForList("select id from cyto_designs order by id", String.class));
	}

	/**
	 * The designs of a name (or of an AMADID: identifiers AMADID_...), newest identifier first; an
	 * empty array when none.
	 */
	public Design[] getAllDesignsByName(String name) {
		// Matches in the same way as getDefaultDesignForAmaded but keeps every row and orders only
		// by id, so a default design is not moved to the front.
		if (name == null) {
			return new Design[0];
		}
		List<Design> list = NewDatabaseConnectionManager.getJDBCTemplate().query(
				SELECT + " where name = ? or id like ? order by id desc", Designs::mapRow, name, name + "\\_%");
		return list.toArray(new Design[0]);
	}

	public int size() {
		Integer n = NewDatabaseConnectionManager.queryForObject("select count(*) from cyto_designs", null, Integer.class, 0);
		// A null count is treated as zero.
		return n == null ? 0 : n;
	}
}
