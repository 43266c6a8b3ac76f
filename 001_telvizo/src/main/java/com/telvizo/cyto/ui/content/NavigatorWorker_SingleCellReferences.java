/*
 * Rebuilds the single-cell reference branch of the navigator from the persistence layer's list of
 * reference names, sorted in natural order. It has no lastUpdate or refresh check, so every doJob
 * call clears root and queries again.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.dna.navigator.navigatorDataWorker.AbstractNavigatorDataWorker;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class NavigatorWorker_SingleCellReferences extends AbstractNavigatorDataWorker {
	private static final Logger logger = Logger.getLogger(NavigatorWorker_SingleCellReferences.class.getName());

	public NavigatorWorker_SingleCellReferences() {
		// The root label is a fixed string rather than one taken from CGHMessages.
		super(new CGHDefaultMutableTreeNode("SingleCell References", null, 36));
	}

    @Override
    public boolean doJob(CGHDefaultMutableTreeNode currentNode) {
        try {
            root.removeAllChildren();

            List allSingleCellReferences = AbstractPersistenceType.getInstance().getAllSingleCellReferences();

            if (allSingleCellReferences != null && allSingleCellReferences.size() > 0) {
                // The list returned by getAllSingleCellReferences is sorted in place.
                Collections.sort(allSingleCellReferences);
                for (Iterator iterator = allSingleCellReferences.iterator(); iterator.hasNext();) {
                    String singleCell = (String) iterator.next();
                    // Null entries get no node, and each other name becomes a child of type 37
                    // with no id.
                    if (singleCell == null)
                        continue;

                    CGHDefaultMutableTreeNode trackNode = new CGHDefaultMutableTreeNode(singleCell, null,
                            37);
                    root.add(trackNode);
                }
            }
            return true;
        }
        catch (Exception e) {
            logger.error(new CGHException(1000, e));
            return false;
        }
    }

}
