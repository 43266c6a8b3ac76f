/*
 * Queries cyto_reference_samples on every call. It returns either full ReferenceSample objects in
 * unspecified row order or just the names, sorted by the database.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;

/**
 * The reference samples in the database.
 */
public class ReferenceSamples {

    public ArrayList<ReferenceSample> getAllReferenceSamples() {
        return new ArrayList<ReferenceSample>(NewDatabaseConnectionManager.getJDBCTemplate().query(
                "select id, name, trackid, genotypeid from cyto_reference_samples",
                (rs, i) -> new ReferenceSample(rs.getString("id"), rs.getString("name"), rs.getString("trackid"),
                        rs.getString("genotypeid"))));
    }

    /** The names of the reference samples; null when there is none. */
    public ArrayList<String> getNamesOfReferenceSample() {
        ArrayList<String> names = new ArrayList<String>(NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                "select name from cyto_reference_samples order by name", String.class));
        // An empty table gives null, not an empty list, so callers must check for null before
        // iterating.
        return names.isEmpty() ? null : names;
    }
}
