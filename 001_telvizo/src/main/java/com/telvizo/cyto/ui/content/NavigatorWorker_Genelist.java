/*
 * Refills the gene list branch of the navigator from the workspace's gene lists, with one child
 * node per list sorted alphabetically and carrying the list name and id. doJob rebuilds only when
 * isRefreshTimeTooSmall allows it.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.worker.GeneListImporterWorker;
import com.telvizo.cgh.dal.entity.GeneList;
import com.telvizo.cgh.dal.entity.GeneListComparatorForAlphabeticalOrder;
import com.telvizo.cgh.dal.entity.GeneLists;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.dna.navigator.navigatorDataWorker.AbstractNavigatorDataWorker;
import com.telvizo.dna.navigator.nodetype.menuItemWorker.DeleteGenelistMenuItemWorker;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

public class NavigatorWorker_Genelist extends AbstractNavigatorDataWorker {
	private static final Logger logger = Logger.getLogger(NavigatorWorker_Genelist.class.getName());
	/**
	 * Time of the last finished rebuild in milliseconds. It starts at 0, so the first call is
	 * never held back by the time check.
	 */
	private long lastUpdate;

	public NavigatorWorker_Genelist() {
		super(new CGHDefaultMutableTreeNode(CGHMessages.getMessage(6111), null, 20));
	}

	@Override
  public boolean doJob(CGHDefaultMutableTreeNode currentNode) {
		try {
			if (isRefreshTimeTooSmall()) {
				return true;
			}
			
			root.removeAllChildren();
			GeneLists currentGeneLists = ws.getListOfGeneList();
			// A null or empty collection leaves root with no children.
			if(currentGeneLists != null && currentGeneLists.size() > 0){
				ArrayList genelistList = currentGeneLists.getGeneListList();
				// The sort works in place on the list that getGeneListList returns.
				Collections.sort(genelistList, new GeneListComparatorForAlphabeticalOrder());
				for(int i = 0; i <genelistList.size() ; i++){
					GeneList gl = (GeneList)genelistList.get(i);
					CGHDefaultMutableTreeNode glNode = new CGHDefaultMutableTreeNode(gl.getName(), gl.getId(), 21);
					root.add(glNode);
				}
			}
			
			lastUpdate = System.currentTimeMillis();
			return true;
		} catch (Exception e) {
			logger.error(new CGHException(1000, e));
			return false;
		}
	}

	/**
	 * A delete flag or an import flag forces a refresh and is reset when read. The delete flag is
	 * checked first, so if both are set, the import flag also forces the following call. With
	 * neither flag set, refreshes within 10 s of lastUpdate are skipped.
	 */
	private boolean isRefreshTimeTooSmall() {
		if(DeleteGenelistMenuItemWorker.REFRESH_GENELIST_WITHOUT_TIME_CHECK){
			DeleteGenelistMenuItemWorker.REFRESH_GENELIST_WITHOUT_TIME_CHECK = false;
			return false;
		}
		if(GeneListImporterWorker.NEW_GENELIST_IMPORTED){
			GeneListImporterWorker.NEW_GENELIST_IMPORTED = false;
			return false;
		}
		return System.currentTimeMillis() - lastUpdate <= 10000;
	}
}
