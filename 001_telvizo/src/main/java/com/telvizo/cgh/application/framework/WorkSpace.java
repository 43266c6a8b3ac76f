package com.telvizo.cgh.application.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's one store of shared values, keyed by the ints of CytoWorkspaceKeys and the
 * literal keys the screens use.
 */
public class WorkSpace {

    private static final WorkSpace INSTANCE = new WorkSpace();

    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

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
}
