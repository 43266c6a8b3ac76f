package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * A gene list of the supporting files.
 */
public class GeneList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;

    public GeneList(String id, String name) {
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
