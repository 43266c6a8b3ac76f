package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * A genotype reference of the supporting files.
 */
public class GenotypeReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;

    public GenotypeReference(String id, String name) {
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
