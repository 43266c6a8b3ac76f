/*
 * Pairs a probe ID list's id and name, keeping storage and accessors from SupportingFile
 * unchanged.
 */
package com.telvizo.cgh.dal.entity;

/**
 * A probe ID list of the supporting files.
 */
public class ProbeIdList extends SupportingFile {

    private static final long serialVersionUID = 1L;

    public ProbeIdList(String id, String name) {
        super(id, name);
    }
}
