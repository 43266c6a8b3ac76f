package com.telvizo.cgh.dal.persistence;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Queries of the database that the program makes outside PersistenceManager's entities.
 */
public class AbstractPersistenceType {

    private static final AbstractPersistenceType instance = new AbstractPersistenceType();

    public static AbstractPersistenceType getInstance() {
        return instance;
    }

    private JdbcTemplate db() {
        return NewDatabaseConnectionManager.getJDBCTemplate();
    }

    /** The owner of what the program writes: the signed-in user (the OS login name, see CGHAnalyticsApp). */
    public String getOwnerId() {
        return System.getProperty("user.name");
    }

    public List<String> getAllSingleCellReferences() {
        return db().queryForList("select name from cyto_singlecell_references", String.class);
    }
}
