/*
 * Extends JTree so that a double click with a selection scrolls each selected path into view and
 * stores the selected paths in workspace slot 0.
 */
package com.telvizo.dna.navigator;

import com.telvizo.cgh.application.framework.WorkSpace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The navigator's tree. A double click opens the selected nodes: they are shown, and kept in the
 * workspace (key 0) as the navigator's selection.
 */
public class DefaultNavigatorPanelTree extends JTree {

    private static final long serialVersionUID = 1L;

    public DefaultNavigatorPanelTree(TreeModel model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // getSelectionPaths returns null when nothing is selected, so a double click with
                // no selection does nothing.
                if (e.getClickCount() == 2 && getSelectionPaths() != null) {
                    doubleClickHandler(getSelectionPaths());
                }
            }
        });
    }

    public void doubleClickHandler(TreePath[] paths) {
        for (TreePath path : paths) {
            scrollPathToVisible(path);
        }
        // The array itself is stored, after the scrolling, not a copy.
        WorkSpace.getInstance().set(0, paths);
    }
}
