/*
 * Rebuilds the genotype branch of the navigator from the workspace's genotype references, sorted
 * alphabetically, with one node per non-null reference holding its name and id. It has no event
 * flags, so new data shows only once 10000 ms have passed since the last rebuild.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.dal.entity.GenotypeComparatorForAphabeticalOrder;
import com.telvizo.cgh.dal.entity.GenotypeReference;
import com.telvizo.cgh.dal.entity.GenotypeReferences;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.dna.navigator.navigatorDataWorker.AbstractNavigatorDataWorker;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

public class NavigatorWorker_Genotypes extends AbstractNavigatorDataWorker {
	private static final Logger logger = Logger.getLogger(NavigatorWorker_Genotypes.class.getName());
	private long lastUpdate;

	public NavigatorWorker_Genotypes() {
		super(new CGHDefaultMutableTreeNode(CGHMessages.getMessage(31615), null, 30));
	}

	@Override
  public boolean doJob(CGHDefaultMutableTreeNode currentNode) {
		try {
			if (isRefreshTimeTooSmall()) {
				return true;
			}
			
			root.removeAllChildren();
			
			GenotypeReferences grs = ws.getGenotypeReferences();
			if(grs != null){
				ArrayList lgr = grs.getAllGenotypeReference();
				// Any non-empty list is shown, including one with a single entry.
				if(lgr != null && lgr.size() > 0){
					// The sort runs on the list returned by CGHUtil.deepCopy rather than on lgr
					// itself.
					ArrayList lgrClone = (ArrayList)CGHUtil.deepCopy(lgr);
					Collections.sort(lgrClone, new GenotypeComparatorForAphabeticalOrder());
					for(int i = 0; i < lgrClone.size() ; i++){
						GenotypeReference gr = (GenotypeReference)lgrClone.get(i);
						// Null entries are skipped instead of failing the whole rebuild.
						if(gr != null){
							CGHDefaultMutableTreeNode grNode = new CGHDefaultMutableTreeNode(gr.getName(), gr.getId(), 31);
							root.add(grNode);
						}
					}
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
	 * Returns true for up to 10000 ms after a finished rebuild. Because lastUpdate starts at 0,
	 * the first call rebuilds.
	 */
	private boolean isRefreshTimeTooSmall() {
		return System.currentTimeMillis() - lastUpdate <= 10000;
	}
}
