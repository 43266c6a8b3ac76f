/*
 * An immutable id and name pair that ProbeIdList, ReferenceSample, StdNote and Track extend. It
 * defines no equals or hashCode, so instances compare by identity.
 */
package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * A supporting file of the navigator: its id and name.
 */
public class SupportingFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;

    public SupportingFile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
