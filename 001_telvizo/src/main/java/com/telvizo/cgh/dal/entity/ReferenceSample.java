/*
 * Adds a track id and a genotype id, both fixed at construction, to the id and name a
 * SupportingFile holds; ReferenceSamples builds one per table row.
 */
package com.telvizo.cgh.dal.entity;

/**
 * A reference sample, with the track and genotype reference it uses.
 */
public class ReferenceSample extends SupportingFile {

    private static final long serialVersionUID = 1L;

    private final String trackId;
    private final String genotypeId;

    public ReferenceSample(String id, String name, String trackId, String genotypeId) {
        super(id, name);
        this.trackId = trackId;
        this.genotypeId = genotypeId;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getGenotypeId() {
        return genotypeId;
    }
}
