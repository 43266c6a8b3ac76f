/*
 * A constant holder only; the private constructor prevents instances.
 */
package com.telvizo.cgh.common;

/**
 * Names shared by several parts of the program.
 */
public final class CGHConstants {

    /** Key, in a record's (updated) properties, of the folder its reports were written to. */
    public static final String OUT_PUT_FOLDER = "outPutFolder";

    private CGHConstants() {
    }
}
