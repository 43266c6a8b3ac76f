/*
 * A SupportingFile with only an id and a name; it adds nothing of its own.
 */
package com.telvizo.cgh.dal.entity;

/**
 * A gene list of the supporting files.
 */
public class GeneList extends SupportingFile {

    private static final long serialVersionUID = 1L;

    public GeneList(String id, String name) {
        super(id, name);
    }
}
