/*
 * Rebuilds the probe ID list branch of the navigator from the workspace's unique probe ID lists,
 * sorted alphabetically, with one node per non-null list holding its name and id. Refreshes are
 * limited to one per 10 s unless an import flag or a deletion flag forces one.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.worker.ProbeIdListImporterWorker;
import com.telvizo.cgh.dal.entity.ProbeIdList;
import com.telvizo.cgh.dal.entity.ProbeIdListComparatorForAlphabeticalOrder;
import com.telvizo.cgh.dal.entity.ProbeIdLists;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.dna.navigator.navigatorDataWorker.AbstractNavigatorDataWorker;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

public class NavigatorWorker_ProbeIDList extends AbstractNavigatorDataWorker{
	
	private final static Logger logger = Logger.getLogger(NavigatorWorker_ProbeIDList.class.getName());
	private long lastUpdate;

	public NavigatorWorker_ProbeIDList() {
		super(new CGHDefaultMutableTreeNode(CGHMessages.getMessage(32017), null, 32));
	}

	@Override
        public boolean doJob(CGHDefaultMutableTreeNode currentNode) {
		try {
			if (isRefreshTimeTooSmall()) {
				return true;
			}
			
			root.removeAllChildren();
			ProbeIdLists probeIdListObj = ws.getProbeIdLists();
			if(probeIdListObj != null){
				ArrayList allProbeIdList = probeIdListObj.getUniqueProbeIdList();
				if(allProbeIdList != null && allProbeIdList.size() >= 1){
					// getUniqueProbeIdList is called a second time here, its result is passed to
					// CGHUtil.deepCopy, and the sort runs on what deepCopy returns.
					ArrayList allProbeIdListClone = (ArrayList)CGHUtil.deepCopy(probeIdListObj.getUniqueProbeIdList());
					Collections.sort(allProbeIdListClone, new ProbeIdListComparatorForAlphabeticalOrder());
					for(int i = 0 ; i < allProbeIdListClone.size() ; i++){
						ProbeIdList pil = (ProbeIdList)allProbeIdListClone.get(i);
						if(pil != null){
							CGHDefaultMutableTreeNode probeIdNode = new CGHDefaultMutableTreeNode(pil.getName(), pil.getId(), 33);
							root.add(probeIdNode);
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
	 * The import flag is checked first. If both flags are set, only the import flag is reset now,
	 * and the deletion flag forces the next call as well.
	 */
	private boolean isRefreshTimeTooSmall() {
		if(ProbeIdListImporterWorker.NEW_PROBE_ID_LIST_IMPORTED){
			ProbeIdListImporterWorker.NEW_PROBE_ID_LIST_IMPORTED = false;
			return false;
		}
		
		// Unlike doJob, this does not check getProbeIdLists for null. An exception here reaches
		// the catch in doJob, which logs it and returns false.
		if(ws.getProbeIdLists().isProbeIdListDeleted()){
			ws.getProbeIdLists().setProbeIdListDeleted(false);
			return false;
		}
		return System.currentTimeMillis() - lastUpdate <= 10000;
	}
}
