package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * A probe ID list of the supporting files.
 */
public class ProbeIdList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;

    public ProbeIdList(String id, String name) {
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
