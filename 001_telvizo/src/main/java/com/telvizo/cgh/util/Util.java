/*
 * Tells whether the JVM reports a macOS system; the check is read once, at class load.
 */
package com.telvizo.cgh.util;

/**
 * Facts about the machine the program runs on.
 */
public class Util {

    public static final boolean isMacOS = System.getProperty("os.name").toLowerCase().startsWith("mac");
}
