/*
 * A SupportingFile whose getTrackName returns getName; TrackComparatorForAlphabeticOrder sorts by
 * that value.
 */
package com.telvizo.cgh.dal.entity;

/**
 * A track of the supporting files.
 */
public class Track extends SupportingFile {

    private static final long serialVersionUID = 1L;

    public Track(String id, String name) {
        super(id, name);
    }

    public String getTrackName() {
        return getName();
    }
}
