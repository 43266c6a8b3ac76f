package com.telvizo.cgh.application.framework;

import com.telvizo.cgh.dal.entity.GeneLists;
import com.telvizo.cgh.dal.entity.GenotypeReferences;
import com.telvizo.cgh.dal.entity.ProbeIdLists;
import com.telvizo.cgh.dal.entity.ReferenceSamples;
import com.telvizo.cgh.dal.entity.Tracks;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's one store of shared values, keyed by the ints of CytoWorkspaceKeys and the
 * literal keys the screens use.
 */
public class WorkSpace {

    private static final WorkSpace INSTANCE = new WorkSpace();

    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

    /** The supporting files, each read from the database when asked for. */
    private final GeneLists geneLists = new GeneLists();
    private final GenotypeReferences genotypeReferences = new GenotypeReferences();
    private final ProbeIdLists probeIdLists = new ProbeIdLists();
    private final ReferenceSamples referenceSamples = new ReferenceSamples();
    private final Tracks tracks = new Tracks();

    public static WorkSpace getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(int key) {
        return values.get(key);
    }

    public synchronized void set(int key, Object value) {
        values.put(key, value);
    }

    public synchronized Object remove(int key) {
        return values.remove(key);
    }

    public GeneLists getListOfGeneList() {
        return geneLists;
    }

    public GenotypeReferences getGenotypeReferences() {
        return genotypeReferences;
    }

    public ProbeIdLists getProbeIdLists() {
        return probeIdLists;
    }

    public ReferenceSamples getReferenceSamples() {
        return referenceSamples;
    }

    public Tracks getTracks() {
        return tracks;
    }
}
