/*
 * Holds a public static flag, initially false, that marks a probe-ID-list rename.
 */
package com.telvizo.dna.navigator.nodetype.menuItemWorker;

/**
 * Renames a probe ID list; the flag tells the navigator that one was renamed.
 */
public class RenameProbeIdListMenuItemWoker {

    public static boolean PROBE_ID_LIST_RENAMED = false;
}
