/*
 * Holds one public static flag shared program-wide; it starts false and keeps its last value.
 */
package com.telvizo.cgh.application.worker;

/**
 * Imports tracks; the flag tells the navigator that one was imported.
 */
public class TrackImporterWorker {

    public static boolean NEW_TRACK_IMPORTED = false;
}
