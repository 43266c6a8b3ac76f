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
}
