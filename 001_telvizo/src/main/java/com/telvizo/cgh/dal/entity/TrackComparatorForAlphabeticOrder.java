/*
 * Compares tracks by getTrackName using compareToIgnoreCase, so names that differ only in case
 * sort as equal.
 */
package com.telvizo.cgh.dal.entity;

import java.util.Comparator;

/**
 * Orders Tracks by name, ignoring case.
 */
public class TrackComparatorForAlphabeticOrder implements Comparator<Track> {

    @Override
    public int compare(Track a, Track b) {
        return a.getTrackName().compareToIgnoreCase(b.getTrackName());
    }
}
