package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reads and writes the program's entities in the database: one branch for each (entity,
 * attribute) pair the program asks for.
 */
public class PersistenceManager {

    private static final PersistenceManager reference = new PersistenceManager();

    public static PersistenceManager getReference() {
        return reference;
    }

    public Object getValue(String entity, Object key, String attribute, Object arg)
            throws CGHException, IncompleteImportException {
        JdbcTemplate db = NewDatabaseConnectionManager.getJDBCTemplate();
        try {
            switch (entity + "/" + attribute) {
            case "SpikeIn/GET_ALL_SPIKEIN_IDENTIFIERS_NAME":
                return db.queryForList("select identifier from cyto_spikein", String.class);
            default:
                throw new IllegalArgumentException("no value " + attribute + " of " + entity);
            }
        } catch (DataAccessException e) {
            throw new CGHException(e);
        }
    }

    public void setValue(String entity, Object key, String attribute, Object value, Object arg) throws CGHException {
        JdbcTemplate db = NewDatabaseConnectionManager.getJDBCTemplate();
        try {
            switch (entity + "/" + attribute) {
            default:
                throw new IllegalArgumentException("no value " + attribute + " of " + entity);
            }
        } catch (DataAccessException e) {
            throw new CGHException(e);
        }
    }
}
