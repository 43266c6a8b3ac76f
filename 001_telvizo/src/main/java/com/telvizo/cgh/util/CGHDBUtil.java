/*
 * Queries the names of all Feature Extraction protocols from the database, sorted by name, and
 * returns them as a new list.
 */
package com.telvizo.cgh.util;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups of the Feature Extraction set-up kept in the database.
 */
public class CGHDBUtil {

    /** The names of the Feature Extraction protocols (cyto_fe_protocols), in name order. */
    public static List<String> getAllProtocolNames() {
        // Copying into an ArrayList gives callers a list they can change without touching what the
        // query returned.
        return new ArrayList<String>(NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                "select name from cyto_fe_protocols order by name", String.class));
    }
}
