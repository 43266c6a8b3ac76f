/*
 * Reads every row of cyto_probeidlists into ProbeIdList objects on each call, with no caching. It
 * also carries a deleted flag that callers set and read themselves.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.ArrayList;

/**
 * The probe ID lists in the database.
 */
public class ProbeIdLists {

    /**
     * The query never touches this flag; it holds only what setProbeIdListDeleted was last given,
     * and is false until then.
     */
    private boolean probeIdListDeleted;

    /**
     * Returns a new mutable ArrayList. The SQL has no order by, so row order is unspecified; sort
     * with ProbeIdListComparatorForAlphabeticalOrder when order matters.
     */
    public ArrayList<ProbeIdList> getUniqueProbeIdList() {
        return new ArrayList<ProbeIdList>(NewDatabaseConnectionManager.getJDBCTemplate().query(
                "select id, name from cyto_probeidlists", (rs, i) -> new ProbeIdList(rs.getString("id"), rs.getString("name"))));
    }

    public boolean isProbeIdListDeleted() {
        return probeIdListDeleted;
    }

    public void setProbeIdListDeleted(boolean probeIdListDeleted) {
        this.probeIdListDeleted = probeIdListDeleted;
    }
}
