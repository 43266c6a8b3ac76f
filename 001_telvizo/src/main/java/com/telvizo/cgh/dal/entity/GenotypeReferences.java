/*
 * Reads genotype references from cyto_genotype_references, either as id-and-name objects or as a
 * sorted list of names.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;

/**
 * The genotype references in the database.
 */
public class GenotypeReferences {

    /**
     * There is no order by, so the list comes back in whatever order the database returns.
     */
    public ArrayList<GenotypeReference> getAllGenotypeReference() {
        return new ArrayList<GenotypeReference>(NewDatabaseConnectionManager.getJDBCTemplate().query(
                "select id, name from cyto_genotype_references",
                (rs, i) -> new GenotypeReference(rs.getString("id"), rs.getString("name"))));
    }

    public GenotypeReference getGenotypeReferenceWithId(String id) {
        // Loads every reference and scans for the id instead of querying by it; no match, or a
        // null id, gives null.
        for (GenotypeReference reference : getAllGenotypeReference()) {
            if (reference.getId().equals(id)) {
                return reference;
            }
        }
        return null;
    }

    /** The names of every genotype reference, in name order. */
    public ArrayList<String> getAllGenotypesReferenceNames() {
        return new ArrayList<String>(NewDatabaseConnectionManager.getJDBCTemplate()
                .queryForList("select name from cyto_genotype_references order by name", String.class));
    }
}
