/*
 * Holds a public static flag, false at start, that asks for an immediate track reload.
 */
package com.telvizo.dna.navigator.nodetype.menuItemWorker;

/**
 * Deletes a track; the flag makes the navigator reload its tracks at once.
 */
public class DeleteTrackMenuItemWorker {

    public static boolean REFRESH_TRACK_WITHOUT_TIME_CHECK = false;
}
