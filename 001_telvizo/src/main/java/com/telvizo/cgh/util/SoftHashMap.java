/*
 * Keeps values softly reachable, plus a bounded most-recently-read list that holds some of them
 * strongly. Values sit in a HashMap of SoftReference entries tied to one ReferenceQueue, and most
 * accesses first drain that queue and drop keys whose values were collected. Public methods are
 * synchronized on the map. Only get updates the read list, so a value just put stays soft until it
 * is read.
 */
package com.telvizo.cgh.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are held through soft references, so that the garbage collector may drop
 * them when memory runs short; a dropped value reads as absent. The values read most recently (as
 * many as the hard size) are also held strongly, so they stay.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, Entry<K, V>> map = new HashMap<K, Entry<K, V>>();
    private final ReferenceQueue<V> queue = new ReferenceQueue<V>();
    /** The values read last, newest first. */
    private final LinkedList<V> hardCache = new LinkedList<V>();
    private final int hardSize;

    /** A map that holds its 100 last read values strongly. */
    public SoftHashMap() {
        this(100);
    }

    /** A map that holds its hardSize last read values strongly (none with 0). */
    public SoftHashMap(int hardSize) {
        this.hardSize = Math.max(0, hardSize);
    }

    private static class Entry<K, V> extends SoftReference<V> {
        /**
         * The key is kept in the reference so that a collected value, polled from the queue, can
         * be traced back to its map entry.
         */
        private final K key;

        Entry(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    /** Forgets the keys whose values were collected. */
    @SuppressWarnings("unchecked")
    private void expunge() {
        Entry<K, V> entry;
        while ((entry = (Entry<K, V>) queue.poll()) != null) {
            // Removes the key only if it still maps to this very reference. After a put replaced a
            // value, the old reference may be queued later and must not drop the newer entry.
            if (map.get(entry.key) == entry) {
                map.remove(entry.key);
            }
        }
    }

    @Override
    public synchronized V get(Object key) {
        expunge();
        Entry<K, V> entry = map.get(key);
        if (entry == null) {
            return null;
        }
        V value = entry.get();
        if (value == null) {
            map.remove(key);
            return null;
        }
        if (hardSize > 0) {
            // LinkedList.remove compares by equals and scans the list, so a read costs up to
            // hardSize steps. With hardSize 2, reading A, B and then C leaves [C, B], and A is
            // held only softly again.
            hardCache.remove(value);
            hardCache.addFirst(value);
            if (hardCache.size() > hardSize) {
                hardCache.removeLast();
            }
        }
        return value;
    }

    @Override
    public synchronized V put(K key, V value) {
        expunge();
        Entry<K, V> old = map.put(key, new Entry<K, V>(key, value, queue));
        return old == null ? null : old.get();
    }

    @Override
    public synchronized V remove(Object key) {
        expunge();
        Entry<K, V> old = map.remove(key);
        return old == null ? null : old.get();
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        // Goes through get, so a containsKey check also moves the value to the front of the read
        // list.
        return get(key) != null;
    }

    @Override
    public synchronized void clear() {
        hardCache.clear();
        map.clear();
        expunge();
    }

    @Override
    public synchronized int size() {
        expunge();
        return map.size();
    }

    /** A snapshot of the entries whose values are still held. */
    @Override
    public synchronized Set<Map.Entry<K, V>> entrySet() {
        // The returned set is a copy: later changes to the map do not show in it, and changes to
        // it do not reach the map. AbstractMap's keySet and values iterate over such copies too.
        expunge();
        Set<Map.Entry<K, V>> entries = new HashSet<Map.Entry<K, V>>();
        for (Map.Entry<K, Entry<K, V>> entry : map.entrySet()) {
            V value = entry.getValue().get();
            if (value != null) {
                entries.add(new AbstractMap.SimpleEntry<K, V>(entry.getKey(), value));
            }
        }
        return entries;
    }
}
