/*
 * Holds a public static flag, false at start, that marks a gene-list rename.
 */
package com.telvizo.dna.navigator.nodetype.menuItemWorker;

/**
 * Renames a gene list; the flag tells the navigator that one was renamed.
 */
public class RenameGenelistMenuItemWoker {

    public static boolean GENELIST_RENAMED = false;
}
