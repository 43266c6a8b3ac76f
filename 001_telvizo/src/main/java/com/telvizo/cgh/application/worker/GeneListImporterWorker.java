/*
 * Holds one public static flag shared across the whole program; it starts false and stays as last
 * set.
 */
package com.telvizo.cgh.application.worker;

/**
 * Imports gene lists; the flag tells the navigator that one was imported.
 */
public class GeneListImporterWorker {

    public static boolean NEW_GENELIST_IMPORTED = false;
}
