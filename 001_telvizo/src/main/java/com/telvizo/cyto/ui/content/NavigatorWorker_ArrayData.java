/*
 * Rebuilds a navigator tree of array designs from the cyto_designs and cyto_microarray tables. The
 * tree has one node per distinct design name and genome build, one child per design id under it,
 * and one leaf per microarray that is not an SNP entry under each design id. doJob first asks
 * isRefreshTimeTooSmall whether to skip the refresh. When it rebuilds, it clears root, runs one
 * query per level and fills tooltips with design and sample counts, then may call
 * setSelectedNodeIntoWorkSpace to store a default selection in the workspace. The static counters
 * carry the microarray total across calls and instances.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.worker.WDeleteDesign;
import com.telvizo.cgh.application.worker.WDesignUpdateComplete;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.dna.navigator.navigatorDataWorker.AbstractNavigatorDataWorker;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.postgresql.util.PGobject;
import org.springframework.util.LinkedCaseInsensitiveMap;

public class NavigatorWorker_ArrayData extends AbstractNavigatorDataWorker {

	private static final Logger logger = Logger.getLogger(NavigatorWorker_ArrayData.class.getName());

    /**
     * Total microarrays counted by the latest rebuild, while previousMACount keeps the total of
     * the rebuild before it. Both are static, so every instance shares them.
     */
    protected static int currentMACount = 0;
    protected static int previousMACount = 0;

	/**
	 * Time of the last finished rebuild in milliseconds. It starts at 0, so the first doJob call
	 * rebuilds, and it is not updated when a rebuild throws.
	 */
	private long lastUpdate;

	public NavigatorWorker_ArrayData() {
		super(new CGHDefaultMutableTreeNode(CGHMessages.getMessage(32134), null, 1000));
	}

	@Override
    public boolean doJob(CGHDefaultMutableTreeNode currentNode) {
		try {
			if (isRefreshTimeTooSmall()) {
				// A skipped refresh still reports success and leaves the existing tree untouched.
				return true;
			}
            // The old total is saved before zeroing, because the loop below adds each design id's
            // sample count back into currentMACount.
            previousMACount = currentMACount;
            currentMACount = 0;
			root.removeAllChildren();
			
			// Each row comes back as a single PostgreSQL row value under the key "row", which is
			// read below as a PGobject.
			String getDistinctDesignQuery = "select distinct(name,genomebuild) from cyto_designs order by (name,genomebuild)  ASC";
			List listOfdesignNames = NewDatabaseConnectionManager.getJDBCTemplate().queryForList(getDistinctDesignQuery);
			
			if(listOfdesignNames != null){
			    int designCounter = 0;
				for (Iterator rowIterator = listOfdesignNames.iterator(); rowIterator.hasNext();) {
					LinkedCaseInsensitiveMap rowMap = (LinkedCaseInsensitiveMap) rowIterator.next();
                    PGobject pgobject = (PGobject) rowMap.get("row");
                    String str = pgobject.getValue();
                    if (str == null) str = "";
                    // the row value has the form "(name,genomebuild)"
                    int index = str.indexOf(",");
                    // For "(abc,hg19)": index is 4, name "abc", genomicBuild "hg19". PostgreSQL quotes
                    // a field holding spaces, as in ("my design",hg19); the quotes are dropped. A null
                    // value becomes "", for which substring throws and the outer catch ends the refresh.
                    String genomicBuild = str.substring(index+1, str.length()-1).replace("\"", "");
                    String name = str.substring(1, index).replace("\"", "");

					CGHDefaultMutableTreeNode designNameNode = new CGHDefaultMutableTreeNode(name+"_"+genomicBuild, null, 1003);
					
					// Several design ids can share one name and genome build, and each gets its
					// own child node in ascending id order.
					String designIdQuery = "select id from cyto_designs where genomebuild=? and name=? order by id  ASC";
					List listOfDesignIds = NewDatabaseConnectionManager.getJDBCTemplate().queryForList(designIdQuery, new Object[] { genomicBuild, name });
                    int sampleCounter = 0;
					if(listOfDesignIds != null){
						for (Iterator rowIterator2 = listOfDesignIds.iterator(); rowIterator2.hasNext();) {
							LinkedCaseInsensitiveMap rowMap2 = (LinkedCaseInsensitiveMap) rowIterator2.next();
							String designId = (String) rowMap2.get("id");
							
							CGHDefaultMutableTreeNode designIdNode = new CGHDefaultMutableTreeNode(designId, null, 1001);
                            // Rows whose id starts with SNP are left out, and each remaining gdn
                            // becomes a leaf that is flagged as flipped when polarity is the
                            // string "-1".
                            String designSgeIdQuery = "select gdn,polarity from cyto_microarray where id not like 'SNP%' and designid=? order by gdn ASC";
                            List designSgeIdsList = NewDatabaseConnectionManager.getJDBCTemplate().queryForList(designSgeIdQuery, new Object[] { designId });
                            if (designSgeIdsList != null) {
                                for (Iterator rowIterator3 = designSgeIdsList.iterator(); rowIterator3.hasNext();) {
                                    LinkedCaseInsensitiveMap rowMap3 = (LinkedCaseInsensitiveMap) rowIterator3.next();
                                    String sgeId = (String) rowMap3.get("gdn");
                                    CGHDefaultMutableTreeNode sgeNode = new CGHDefaultMutableTreeNode(sgeId, null, 1002);
                                    sgeNode.setArrayFlipped("-1".equals(rowMap3.get("polarity")));
                                    designIdNode.add(sgeNode);
                                }
                            }
                            // Example: two design ids with 3 and 5 arrays get tooltips of 3 and 5,
                            // the name node gets sampleCounter 8, and 8 is added to
                            // currentMACount.
                            int samples = designSgeIdsList != null ? designSgeIdsList.size() : 0;
                            currentMACount += samples;
                            sampleCounter += samples;
                            designIdNode.setToolTipText("<html><p>" + designId + "<br/>Sample Count: " + samples);
                            designNameNode.add(designIdNode);
						}
                        }
                    int designsize = listOfDesignIds != null ? listOfDesignIds.size() : 0;
					designCounter += designsize;
                    designNameNode.setToolTipText("<html>" + name + "_" + genomicBuild + "<br/>Design Count: " + designsize + "<br/>Sample Count: " + sampleCounter);
					root.add(designNameNode);
				}
                root.setToolTipText("<html>Design Count: " + designCounter + "<br/>Sample Count: " + currentMACount);
			}
			
			// The timestamp is set only after the whole tree is built, and before the selection
			// step.
			lastUpdate = System.currentTimeMillis();
			// A default selection is written only when none is stored yet, when slot 0 of the
			// workspace is empty, or when a design or sample was deleted since the last rebuild.
			if((ws.get(CytoWorkspaceKeys.DEFAULT_NODE) == null) || (ws.get(CytoWorkspaceKeys.IS_DESIGN_DELETED) != null) ||
                    (ws.get(CytoWorkspaceKeys.IS_SAMPLE_DELETED) != null) || (ws.get(0) == null)){
                setSelectedNodeIntoWorkSpace(currentNode);
			}
            // Both deletion flags are cleared afterwards so that later rebuilds do not replace the
            // selection again.
            ws.set(CytoWorkspaceKeys.IS_SAMPLE_DELETED, null);
            ws.set(CytoWorkspaceKeys.IS_DESIGN_DELETED, null);
			return true;
		} catch (Exception e) {
			logger.error(new CGHException(1000, e));
			return false;
		}
	}

	/**
	 * Each of three one-shot flags forces a refresh and is cleared when it is read. Only the first
	 * set flag is consumed per call, so another flag that is still set forces the next call too.
	 * With no flag set, a call within 10000 ms of lastUpdate is skipped: with lastUpdate 50000, a
	 * call at 58000 skips and a call at 61000 rebuilds.
	 */
	private boolean isRefreshTimeTooSmall() {
		
		if(WDesignUpdateComplete.DESIGN_UPDATED_FROM_EARRAY){
			WDesignUpdateComplete.DESIGN_UPDATED_FROM_EARRAY = false;
			return false;
		}
		
		if(CGHUtil.GEML_DEFAULT_CHANGED_FOR_A_DESIGN){
			CGHUtil.GEML_DEFAULT_CHANGED_FOR_A_DESIGN = false;
			return false;
		}
		
		if(WDeleteDesign.isDesignDeleted()){
			WDeleteDesign.setDesignDeleted(false);
			return false;
		}
		
		return System.currentTimeMillis() - lastUpdate <= 10000;
	}
	
	/**
	 * Selects the first leaf below the first child of currentNode, and a child with no children is
	 * itself that leaf. If the leaf is a microarray node (type 1002), its design id parent is
	 * selected instead. The one-path array is stored under both slot 0 and DEFAULT_NODE.
	 */
	private void setSelectedNodeIntoWorkSpace(CGHDefaultMutableTreeNode currentNode){
		if(currentNode != null){
			CGHDefaultMutableTreeNode topNode = null;
			try{
				// getFirstChild throws NoSuchElementException when the node has no children, so an
				// empty tree leaves the selection unchanged.
				topNode = (CGHDefaultMutableTreeNode) currentNode.getFirstChild();
			}catch(NoSuchElementException e){
				return;
			}
			
			if(topNode != null){
				CGHDefaultMutableTreeNode topLeaf = null;
				topLeaf = (CGHDefaultMutableTreeNode)topNode.getFirstLeaf();
				if(topLeaf.getType() == 1002)
					topLeaf = (CGHDefaultMutableTreeNode)topLeaf.getParent();
				TreePath newTreePath = new TreePath(topLeaf.getPath());
				TreePath[] selectedNodes = {newTreePath};
				
				ws.set(0, selectedNodes);
				ws.set(CytoWorkspaceKeys.DEFAULT_NODE, selectedNodes);
			}
		}
	}
}
