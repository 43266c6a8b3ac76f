package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
            case "SAF/GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES": {
                // attribute name -> the SAF column that holds it, in the default mapping template
                Map<String, String> mapping = new LinkedHashMap<String, String>();
                db.query("select attribute, safcolumn from cyto_saf_mapping_templates where is_default order by attribute",
                        rs -> {
                            mapping.put(rs.getString("attribute"), rs.getString("safcolumn"));
                        });
                return mapping;
            }
            case "Design/desigmbyamdid":
                // key: a LIKE pattern of design ids (an AMADID and '%'); the first match, or null
                return NewDatabaseConnectionManager.queryForObject("select min(id) from cyto_designs where id like ?",
                        new Object[] { key }, String.class, null);
            case "Design/issnp":
                return NewDatabaseConnectionManager.queryForObject("select issnp from cyto_designs where id = ?",
                        new Object[] { key }, Boolean.class, Boolean.FALSE);
            case "WorkflowStatus/state":
                // the job's state (0 and 1 while it waits or runs); null for an unknown job
                return NewDatabaseConnectionManager.queryForObject("select status from cyto_workflow_job where workflowid = ?",
                        new Object[] { key }, Integer.class, null);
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
            case "SAF/SAVE_SAF_ROWS": {
                // value: the SAFRowData rows to keep, one per array id
                @SuppressWarnings("unchecked")
                List<SAFRowData> rows = (List<SAFRowData>) value;
                for (SAFRowData row : rows) {
                    db.update("insert into cyto_saf_rows (arrayid, filename, greensample, redsample, polarity, ferunstatus,"
                            + " attributes) values (?, ?, ?, ?, ?, ?, ?::jsonb) on conflict (arrayid) do update set"
                            + " filename = excluded.filename, greensample = excluded.greensample,"
                            + " redsample = excluded.redsample, polarity = excluded.polarity,"
                            + " ferunstatus = excluded.ferunstatus, attributes = excluded.attributes",
                            row.getArrayID(), row.getFileName(), row.getGreenSample(), row.getRedSample(), row.getPolarity(),
                            row.getFERunStatus(), new ObjectMapper().writeValueAsString(row.getOtherColumns()));
                }
                return;
            }
            default:
                throw new IllegalArgumentException("no value " + attribute + " of " + entity);
            }
        } catch (DataAccessException | JsonProcessingException e) {
            throw new CGHException(e);
        }
    }
}
