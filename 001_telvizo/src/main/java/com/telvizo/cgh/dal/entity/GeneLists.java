/*
 * Reads every gene list, as an id and a name, from cyto_genelists in no set order.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;

/**
 * The gene lists in the database.
 */
public class GeneLists {

    public int size() {
        // Counts by loading every row, so each call runs the full query and builds every GeneList.
        return getGeneListList().size();
    }

    public ArrayList<GeneList> getGeneListList() {
        return new ArrayList<GeneList>(NewDatabaseConnectionManager.getJDBCTemplate().query(
                "select id, name from cyto_genelists", (rs, i) -> new GeneList(rs.getString("id"), rs.getString("name"))));
    }
}
