/*
 * Holds platform-wide constants; the application-type enum has CGH as its only value.
 */
package com.telvizo.earray.common.util;

/**
 * Constants shared by the platform's applications.
 */
public class CommonConstants {

    /** The applications of the platform. */
    public enum APPLICATIONTYPEENUM {
        CGH
    }
}
