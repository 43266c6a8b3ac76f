package com.telvizo.cgh.dal.entity;

/**
 * A reference sample, with the track and genotype reference it uses.
 */
public class ReferenceSample {

    private final String id;
    private final String name;
    private final String trackId;
    private final String genotypeId;

    public ReferenceSample(String id, String name, String trackId, String genotypeId) {
        this.id = id;
        this.name = name;
        this.trackId = trackId;
        this.genotypeId = genotypeId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getGenotypeId() {
        return genotypeId;
    }
}
