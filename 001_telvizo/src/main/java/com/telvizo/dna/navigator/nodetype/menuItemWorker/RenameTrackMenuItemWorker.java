/*
 * Holds a public static flag, initially false, that marks a track rename.
 */
package com.telvizo.dna.navigator.nodetype.menuItemWorker;

/**
 * Renames a track; the flag tells the navigator that one was renamed.
 */
public class RenameTrackMenuItemWorker {

    public static boolean TRACK_RENAMED = false;
}
