/*
 * Builds PostgreSQL text-array path literals for the #>> operator, and converts between JSON text
 * and Java objects through one shared Jackson ObjectMapper.
 */
package com.telvizo.cgh.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON helpers for the jsonb columns: key paths for PostgreSQL's #>> operator, and reading and
 * writing JSON text.
 */
public class JSONUtil {

    /**
     * All callers share one mapper; an ObjectMapper that is not reconfigured can read and write
     * from several threads, and nothing here reconfigures it.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * The PostgreSQL text-array literal of the path to one top-level key, e.g. {"Hyb Date"} for
     * "Hyb Date": a double quote or backslash in the key is escaped with a backslash. It is bound
     * as a text[] value (#>> CAST(? AS text[])) or written inside a quoted literal.
     */
    public static String jsonKeyPath(String key) {
        // Delegates to the varargs form with a one-element array, so a single key and a path of
        // one key give the same literal.
        return jsonKeyPath(new String[] { key });
    }

    /** The text-array literal of a path of keys, e.g. {"ploidyScoresMap","2"}. */
    public static String jsonKeyPath(String... keys) {
        StringBuilder path = new StringBuilder("{");
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                path.append(',');
            }
            // A null key is written as an empty key, two quotes with nothing between them; an
            // empty keys array gives {}.
            String key = keys[i] == null ? "" : keys[i];
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again: the key a\"b becomes a\\\"b.
            path.append('"').append(key.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return path.append('}').toString();
    }

    /** The JSON text read into the given type, e.g. new TypeReference<List<RecordSpikeInDetails>>() {}. */
    public static Object convertJSONToObject(String json, TypeReference<?> type) throws JsonProcessingException {
        return mapper.readValue(json, type);
    }

    /** The JSON text read into the given class. */
    public static <T> T convertJSONToObject(String json, Class<T> type) throws JsonProcessingException {
        return mapper.readValue(json, type);
    }

    /** The object written as JSON text. */
    public static String convertObjectToJSON(Object object) throws JsonProcessingException {
        return mapper.writeValueAsString(object);
    }
}
