/*
 * Holds a public static flag, false at start, that asks for an immediate gene-list reload.
 */
package com.telvizo.dna.navigator.nodetype.menuItemWorker;

/**
 * Deletes a gene list; the flag makes the navigator reload its gene lists at once.
 */
public class DeleteGenelistMenuItemWorker {

    public static boolean REFRESH_GENELIST_WITHOUT_TIME_CHECK = false;
}
