/*
 * Rebuilds a navigator tree branch of spike-in names. Each doJob call clears the inherited root's
 * children, fetches the names from the persistence layer, sorts them, and adds one leaf per name.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.dna.navigator.navigatorDataWorker.AbstractNavigatorDataWorker;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class NavigatorWorker_Spikeins extends AbstractNavigatorDataWorker {
	
	private static final Logger logger = Logger.getLogger(NavigatorWorker_Spikeins.class.getName());
	
	public NavigatorWorker_Spikeins() {
		super(new CGHDefaultMutableTreeNode(
				"Spike-In List",
				null,
				34));  
	}

    @Override
	public boolean doJob(CGHDefaultMutableTreeNode clickedNode) {

		try {
			// Clearing first means a repeated call replaces the earlier list rather than appending
			// to it.
			root.removeAllChildren();

			List<String> list = (List<String>)PersistenceManager.getReference().getValue("SpikeIn", null, "GET_ALL_SPIKEIN_IDENTIFIERS_NAME", null);

			// A null or empty result leaves the root childless and still returns true.
			if(null != list && list.size() > 0) {

			    Collections.sort(list);

			    for (String name : list) {

			    	CGHDefaultMutableTreeNode SpikeInNode = new CGHDefaultMutableTreeNode(name, "", 35);
			    	root.add(SpikeInNode);
				}
			}
			
		} catch(Exception ex) {
			// Any failure is logged and reported as false, possibly after the root was already
			// cleared.
			logger.error(new CGHException(1000, ex));
			return false;
		}
		
		return true;
	}
}
