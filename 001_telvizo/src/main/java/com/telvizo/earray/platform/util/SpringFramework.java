/*
 * Keeps one eagerly created registry that maps names to shared objects in a ConcurrentHashMap, so
 * several threads may register at once.
 */
package com.telvizo.earray.platform.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's application context: the shared objects (beans) of the program, by name.
 */
public class SpringFramework {

    private static final SpringFramework instance = new SpringFramework();

    private final Map<String, Object> beans = new ConcurrentHashMap<String, Object>();

    public static SpringFramework getInstance() {
        return instance;
    }

    /** Registers the object under the name, in place of any earlier one. */
    public void addToApplicationContext(String name, Object bean) {
        // ConcurrentHashMap rejects null, so a null name or bean throws NullPointerException.
        beans.put(name, bean);
    }
}
