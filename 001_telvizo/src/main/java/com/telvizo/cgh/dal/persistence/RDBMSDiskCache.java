/*
 * Keeps one shared in-memory map per entity kind, each a SoftHashMap from id to entity, made on
 * first use by of and never removed. get, put, delete and clear all reach that map through of. A
 * null id reads as absent and is never stored, and put ignores a null value, so a null from get
 * only means nothing is kept.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.util.SoftHashMap;

import java.util.HashMap;
import java.util.Map;

/**
 * The entities read from the database, kept by kind and id so that they are read once; the
 * memory they take may be reclaimed (SoftHashMap). Whatever changes or deletes an entity in the
 * database drops it here.
 */
public class RDBMSDiskCache {

    private static final RDBMSDiskCache instance = new RDBMSDiskCache();

    private final Map<String, SoftHashMap<String, Object>> entities = new HashMap<String, SoftHashMap<String, Object>>();

    public static RDBMSDiskCache getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads that use a kind for the first time at once get a single map,
     * not two.
     */
    private synchronized SoftHashMap<String, Object> of(String entity) {
        SoftHashMap<String, Object> cache = entities.get(entity);
        if (cache == null) {
            cache = new SoftHashMap<String, Object>(0);
            entities.put(entity, cache);
        }
        return cache;
    }

    /** The entity of this kind ("Record", "MicroArray", ...) and id kept here; null when none is. */
    public Object get(String entity, String id) {
        return id == null ? null : of(entity).get(id);
    }

    public void put(String entity, String id, Object value) {
        if (id != null && value != null) {
            of(entity).put(id, value);
        }
    }

    /** Drops the entity of this kind and id. */
    public void delete(String entity, String id) {
        if (id != null) {
            of(entity).remove(id);
        }
    }

    /** Drops every entity of this kind. */
    public void clear(String entity) {
        // A kind never used before gets an empty map here first, so clearing it is harmless.
        of(entity).clear();
    }
}
