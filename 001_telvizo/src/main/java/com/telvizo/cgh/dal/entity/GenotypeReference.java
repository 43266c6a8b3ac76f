/*
 * A SupportingFile with only an id and a name; it adds no fields or behaviour.
 */
package com.telvizo.cgh.dal.entity;

/**
 * A genotype reference of the supporting files.
 */
public class GenotypeReference extends SupportingFile {

    private static final long serialVersionUID = 1L;

    public GenotypeReference(String id, String name) {
        super(id, name);
    }
}
