/*
 * Tree model for the main navigator, kept as one lazily created instance whose root holds the
 * top-level nodes of seven navigator data workers. Each worker fills its own subtree in doJob.
 * resetDataWorkers reruns every worker and reloads a subtree only when its leaf count changed or a
 * rename, delete or default-change flag calls for it, while resetDataWorkersBlind reloads all of
 * them. Both restore the JTree's expansion state after reloading.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.dialogs.TrackSettingDialog;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.dna.navigator.navigatorDataWorker.AbstractNavigatorDataWorker;
import com.telvizo.dna.navigator.nodetype.menuItemWorker.RenameGenelistMenuItemWoker;
import com.telvizo.dna.navigator.nodetype.menuItemWorker.RenameProbeIdListMenuItemWoker;
import com.telvizo.dna.navigator.nodetype.menuItemWorker.RenameTrackMenuItemWorker;
import com.jidesoft.tree.TreeUtils;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This model is for the Main Navigator Panel
 *
 */
public class DataTreeModel extends DefaultTreeModel {
	private static final long serialVersionUID = 9024884465523490224L;
	private CGHDefaultMutableTreeNode root;
	/**
	 * Order matters: a worker's index is the row expanded after its reload and selects its branch
	 * in resetDataWorkers.
	 */
	AbstractNavigatorDataWorker[] dataWorkers;

	private static DataTreeModel selfObject = null;

	/**
	 * Created on first use with a root labelled by a message string; later calls return the same
	 * model, so every view shares one tree.
	 */
	public static DataTreeModel getInstance() {
		if (selfObject == null) {
			CGHDefaultMutableTreeNode rootNode = new CGHDefaultMutableTreeNode(CGHMessages.getMessage(32155), null);
			selfObject = new DataTreeModel(rootNode);
		}
		return selfObject;
	}

	private DataTreeModel(CGHDefaultMutableTreeNode root) {
		super(root);
		this.root = root;
		createDataWorkers();
	}

	/***************************************************************************
	 * This is where you decide which trees to build
	 **************************************************************************/
	public void createDataWorkers() {
		dataWorkers = new AbstractNavigatorDataWorker[7];

		dataWorkers[0] = new NavigatorWorker_ArrayData();
		dataWorkers[1] = new NavigatorWorker_ProbeIDList();
		dataWorkers[2] = new NavigatorWorker_Tracks();
		dataWorkers[3] = new NavigatorWorker_Genelist();
		dataWorkers[4] = new NavigatorWorker_Genotypes();
		dataWorkers[5] = new NavigatorWorker_Spikeins();
		dataWorkers[6] = new NavigatorWorker_SingleCellReferences();
		
		for (int i = 0; i < dataWorkers.length; i++) {
			this.root.add(dataWorkers[i].getRoot());
		}
	}
	
	public void resetDataWorkers(JTree tree) {
		if (dataWorkers != null) {
			// Expansion and selection are captured before any reload, because reloading a node
			// collapses its descendants in the JTree.
			Enumeration treePathEnum = TreeUtils.saveExpansionStateByTreePath(tree);
			TreePath[] treePaths = TreeUtils.saveSelection(tree);
			for (int i = 0; i < dataWorkers.length; i++) {
				CGHDefaultMutableTreeNode rootNode = dataWorkers[i].getRoot();
				int currentLeafCount = rootNode.getLeafCount();
				dataWorkers[i].doJob(rootNode);
				// A changed leaf count always triggers a reload; otherwise the index decides:
				// worker 0 reloads on a changed GEML default or differing previous and current MA
				// counts, 1 and 2 always reload after clearing their rename and delete flags, 3
				// only when a gene list was renamed, and 4 to 6 always. Example: if worker 3 keeps
				// 12 leaves and GENELIST_RENAMED is false, its subtree is left as is.
				if(rootNode.getLeafCount() != currentLeafCount) {
					selfObject.reload(tree, rootNode, i);
				}else {
					if(i == 0) {
						if(CGHUtil.GEML_DEFAULT_CHANGED_FOR_A_DESIGN || NavigatorWorker_ArrayData.previousMACount != NavigatorWorker_ArrayData.currentMACount) {
							CGHUtil.GEML_DEFAULT_CHANGED_FOR_A_DESIGN = false;
							selfObject.reload(tree, rootNode, i);
						}
					}else if(i == 1) {
						RenameProbeIdListMenuItemWoker.PROBE_ID_LIST_RENAMED = false;
						selfObject.reload(tree, rootNode, i);
					}else if(i == 2) {
						RenameTrackMenuItemWorker.TRACK_RENAMED = false;
						TrackSettingDialog.TRACK_DELETED = false;
						selfObject.reload(tree, rootNode, i);
					}else if(i == 3) {
						if(RenameGenelistMenuItemWoker.GENELIST_RENAMED) {
							RenameGenelistMenuItemWoker.GENELIST_RENAMED = false;
							selfObject.reload(tree, rootNode, i);
						}
					}else {
						selfObject.reload(tree, rootNode, i);
					}
				}
			}
			TreeUtils.loadExpansionStateByTreePath(tree, treePathEnum);
			TreeUtils.loadSelection(tree, treePaths);
		}
	}

	/**
	 * Reloads one worker's subtree in the model and expands visible row i of the tree.
	 */
	private void reload(JTree tree, CGHDefaultMutableTreeNode rootNode, int i) {
		selfObject.reload(rootNode);
		tree.expandRow(i);
	}
	
	/**
	 * Full refresh: every worker reruns and every subtree reloads without change checks; expansion
	 * is restored but selection is not.
	 */
	public void resetDataWorkersBlind(JTree tree) {
		if (dataWorkers != null) {
			Enumeration treePathEnum = TreeUtils.saveExpansionStateByTreePath(tree);
			for (int i = 0; i < dataWorkers.length; i++) {
				CGHDefaultMutableTreeNode rootNode = dataWorkers[i].getRoot();
				dataWorkers[i].doJob(rootNode);
				selfObject.reload(tree, rootNode, i);
			}
			TreeUtils.loadExpansionStateByTreePath(tree, treePathEnum);
		}
	}
}
