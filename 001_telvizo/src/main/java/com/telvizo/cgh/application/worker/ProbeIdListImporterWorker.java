/*
 * Holds one public static flag shared across the whole program; it starts false and stays as last
 * set until reset.
 */
package com.telvizo.cgh.application.worker;

/**
 * Imports probe ID lists; the flag tells the navigator that one was imported.
 */
public class ProbeIdListImporterWorker {

    public static boolean NEW_PROBE_ID_LIST_IMPORTED = false;
}
