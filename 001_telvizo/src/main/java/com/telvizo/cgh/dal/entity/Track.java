package com.telvizo.cgh.dal.entity;

import java.io.Serializable;

/**
 * A track of the supporting files.
 */
public class Track implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;

    public Track(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getTrackName() {
        return name;
    }
}
