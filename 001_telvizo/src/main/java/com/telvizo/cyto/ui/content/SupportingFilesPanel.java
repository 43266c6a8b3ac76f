/*
 * Swing view that shows the navigator tree from DataTreeModel under a quick filter field and
 * refreshes it on display. createUI must build the search panel before the tree, because the tree
 * is built on the filter field's display model and then attached back to the field. display reruns
 * the data workers, with a full reload after F5 and a changed-only reload otherwise. It then
 * restores the selected path stored in the workspace and passes it to the tree's double-click
 * handler. Top-level expand and collapse events are mirrored into workspace flags.
 */
package com.telvizo.cyto.ui.content;

import com.telvizo.cgh.application.framework.CGHViewComponent;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.dna.navigator.DefaultCGHNavigatorTreeCellRenderer;
import com.telvizo.dna.navigator.DefaultNavigatorPanelTree;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.jidesoft.tree.TreeUtils;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public class SupportingFilesPanel extends CGHViewComponent {

	private DataTreeModel treeModel;
	private JTree mainTree;
	private QuickTreeFilterField field;
	/**
	 * Set by the F5 key listener and cleared by display, so only the next display call after F5
	 * does a full reload.
	 */
	private boolean F5_Pressed = false;
	private WorkSpace ws =  WorkSpace.getInstance();

	@Override
	public void createUI(JPanel _panel) {
		_panel.setLayout(new BorderLayout(3, 3));
		_panel.add(createSearchPanel(), BorderLayout.NORTH);
		_panel.add(createTreeNavigatorPanel(), BorderLayout.CENTER);
	}

	@Override
	public void print(Graphics2D g, Rectangle2D pf) {}

	private Component createSearchPanel() {
		JPanel searchPanel = new JPanel(new GridBagLayout());
		// The filter field wraps the shared model; the tree below shows the field's filtered view,
		// so typing in the field hides nonmatching nodes and their emptied parents.
		treeModel = DataTreeModel.getInstance();
		field = new QuickTreeFilterField(treeModel);

		field.setHintText(CGHMessages.getMessage(81062));
		field.setHideEmptyParentNode(true);
		field.setAutoscrolls(true);
		field.setShowHintTextWhenFocused(true);
		field.setShowMismatchColor(true);
		field.setPreferredSize(new Dimension(100, 25));

		searchPanel.add(new JLabel(CGHMessages.getMessage(81061)), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 2), 0, 0));
		searchPanel.add(field, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 1, 0, 2), 0, 0));
		return searchPanel;
	}

	private JComponent createTreeNavigatorPanel() {
		mainTree = new DefaultNavigatorPanelTree(field.getDisplayTreeModel());
		mainTree.setCellRenderer(new DefaultCGHNavigatorTreeCellRenderer());
		mainTree.setRootVisible(false);
		mainTree.setShowsRootHandles(true);
		mainTree.setExpandsSelectedPaths(true);
		// Remember the expansion state of the top level navigator nodes
		mainTree.addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// Nodes are matched by their displayed text against message strings, so only those
				// five labels update a flag; any other node is ignored.
				Object nodeName = event.getPath().getLastPathComponent();
				if(nodeName.toString().equals(CGHMessages.getMessage(32134))) {
					ws.set(31814, true);
				}else if(nodeName.toString().equals(CGHMessages.getMessage(32017))) {
					ws.set(31815, true);
				}else if(nodeName.toString().equals(CGHMessages.getMessage(30254))) {
					ws.set(31816, true);
				}else if(nodeName.toString().equals(CGHMessages.getMessage(6111))) {
					ws.set(31817, true);
				}else if(nodeName.toString().equals(CGHMessages.getMessage(31615))) {
					ws.set(31818, true);
				}
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				Object nodeName = event.getPath().getLastPathComponent();
				if(nodeName.toString().equals(CGHMessages.getMessage(32134))) {
					ws.set(31814, false);
				}else if(nodeName.toString().equals(CGHMessages.getMessage(32017))) {
					ws.set(31815, false);
				}else if(nodeName.toString().equals(CGHMessages.getMessage(30254))) {
					ws.set(31816, false);
				}else if(nodeName.toString().equals(CGHMessages.getMessage(6111))) {
					ws.set(31817, false);
				}else if(nodeName.toString().equals(CGHMessages.getMessage(31615))) {
					ws.set(31818, false);
				}
			}
		});
		// Everything is expanded once at build time; later reloads restore the saved expansion
		// state instead.
		TreeUtils.expandAll(mainTree);
		field.setTree(mainTree);

		SearchableUtils.installSearchable(mainTree);

		JScrollPane scroll = new JScrollPane(mainTree);
		AgilentLafControl.get().setStyle(scroll, ":bizlaf:NoBorders");
		ws.set(CytoWorkspaceKeys.MAIN_TREE, mainTree);
		scroll.setBorder(MainMenuTabs.Panel_Rounded_Border);
		
		KeyAdapter keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				// F5 forces a full rebuild; exceptions from display are printed and swallowed so
				// the key handler does not propagate them.
				if(evt.getKeyCode() == KeyEvent.VK_F5) {
					try {
						F5_Pressed = true;
						display();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		mainTree.addKeyListener(keyListener);
		return scroll;
	}

	@Override
	public void display() throws Exception {
		setLazyLoading(false);
		// Status 5005 skips the whole refresh, including selection restoring and flag clearing.
		if (5005 != this
				.getStatus()) {
			
			CGHUtil.updateDesignDefaultGEMLProperty();
			if(F5_Pressed) {
				/* On F5 key, reload every node of the tree */
				treeModel.resetDataWorkersBlind(mainTree);
				F5_Pressed = false;
			}else {
				/* Reload only the nodes whose content changed */
				long startTime = System.currentTimeMillis();
				treeModel.resetDataWorkers(mainTree);
				long endTime = System.currentTimeMillis();
				System.out.println((endTime - startTime) + " milliSecs :: Time to load Supporting Files Tree");
			}
			
			// Workspace entry 0 holds the last selected paths; when absent, row 0 is selected and
			// that path is saved, so later displays reopen the same node.
			TreePath[] selectPaths = (TreePath[]) ws
					.get(0);
			if (selectPaths == null || selectPaths[0] == null) {
				mainTree.setSelectionRow(0);
				TreePath[] paths = { mainTree.getSelectionPath() };
				selectPaths = paths;
				ws.set(0, selectPaths);
			}
			mainTree.expandPath(selectPaths[0]);
			mainTree.setSelectionPath(selectPaths[0]);
			DefaultNavigatorPanelTree navigatorTree = (DefaultNavigatorPanelTree) mainTree;
			// Hands the restored selection to the tree's double-click handler, as if the user had
			// double-clicked it.
			navigatorTree.doubleClickHandler(selectPaths);
			ToolTipManager.sharedInstance().registerComponent(mainTree);
			ToolTipManager.sharedInstance().setEnabled(true);
			
			Object lastPanelSelected = ws.get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL);
			if(lastPanelSelected == null || !lastPanelSelected.equals("Content_Main")) {
				ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Content_Main");
			}
			
			// Both deletion markers are reset to null only after the tree has been refreshed and
			// the selection restored.
			ws.set(CytoWorkspaceKeys.IS_DESIGN_DELETED, null);
			ws.set(CytoWorkspaceKeys.IS_SAMPLE_DELETED, null);

		}
	}
}
