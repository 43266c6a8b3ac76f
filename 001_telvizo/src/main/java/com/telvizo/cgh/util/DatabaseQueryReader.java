/*
 * Maps query keys to SQL text, loaded lazily from one properties resource on the class path beside
 * this class and kept for the rest of the run; an unknown key raises an exception instead of
 * returning null.
 */
package com.telvizo.cgh.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The program's named SQL queries, read once from the resource DatabaseQueries.properties next
 * to this class (key = SQL; values are bound as ? parameters by the callers).
 */
public class DatabaseQueryReader {

    private static final String RESOURCE = "DatabaseQueries.properties";

    private static Properties queries;

    /**
     * Synchronized so that concurrent first callers load the resource only once; if loading
     * throws, queries stays null and the next call tries again.
     */
    private static synchronized Properties getQueries() {
        if (queries == null) {
            Properties loaded = new Properties();
            try (InputStream in = DatabaseQueryReader.class.getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    throw new IllegalStateException("no resource " + RESOURCE + " next to " + DatabaseQueryReader.class.getName());
                }
                loaded.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            queries = loaded;
        }
        return queries;
    }

    /** The SQL of the named query, e.g. "dna.delete.microarray.by.id". */
    public static String getQueryForKey(String key) {
        String query = getQueries().getProperty(key);
        // An unknown key fails here rather than passing null SQL on to the database.
        if (query == null) {
            throw new IllegalArgumentException("no database query " + key);
        }
        return query;
    }
}
