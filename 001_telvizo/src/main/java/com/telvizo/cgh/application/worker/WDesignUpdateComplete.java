/*
 * Holds one public static flag shared program-wide; it starts false and keeps its last value.
 */
package com.telvizo.cgh.application.worker;

/**
 * Ends a design update; the flag tells the navigator that designs were updated.
 */
public class WDesignUpdateComplete {

    public static boolean DESIGN_UPDATED_FROM_EARRAY = false;
}
