/*
 * Stand-in for JIDE's TreeUtils (commercial JIDE Grids, not served by any registry): expands all
 * rows of a tree, and saves and restores its expanded paths and its selection. A saved path is
 * found again in the tree's current model by its nodes, or else by their text, so that it
 * survives a reload that rebuilt the nodes.
 */
package com.jidesoft.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * expandAll re-reads getRowCount each pass, so rows revealed by an expansion are reached. The load
 * methods resolve each saved path with findPath, which walks from the current root taking the same
 * child object, else the first child with equal toString, and skips the path at the first miss.
 */
public class TreeUtils {

    public static void expandAll(JTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /** The expanded paths of the tree. */
    public static Enumeration<TreePath> saveExpansionStateByTreePath(JTree tree) {
        Object root = tree.getModel().getRoot();
        Enumeration<TreePath> paths = root == null ? null : tree.getExpandedDescendants(new TreePath(root));
        return paths == null ? Collections.<TreePath>emptyEnumeration() : paths;
    }

    /** Expands the saved paths that the tree still holds. */
    public static void loadExpansionStateByTreePath(JTree tree, Enumeration<?> expansionState) {
        if (expansionState == null) {
            return;
        }
        while (expansionState.hasMoreElements()) {
            TreePath path = findPath(tree.getModel(), (TreePath) expansionState.nextElement());
            if (path != null) {
                tree.expandPath(path);
            }
        }
    }

    public static TreePath[] saveSelection(JTree tree) {
        return tree.getSelectionPaths();
    }

    /** Selects the saved paths that the tree still holds. */
    public static void loadSelection(JTree tree, TreePath[] selection) {
        if (selection == null) {
            return;
        }
        List<TreePath> paths = new ArrayList<TreePath>();
        for (TreePath saved : selection) {
            TreePath path = findPath(tree.getModel(), saved);
            if (path != null) {
                paths.add(path);
            }
        }
        tree.setSelectionPaths(paths.toArray(new TreePath[0]));
    }

    private static TreePath findPath(TreeModel model, TreePath saved) {
        Object node = model.getRoot();
        if (node == null) {
            return null;
        }
        TreePath path = new TreePath(node);
        for (int i = 1; i < saved.getPathCount(); i++) {
            Object wanted = saved.getPathComponent(i);
            Object found = null;
            for (int c = 0; c < model.getChildCount(node) && found == null; c++) {
                Object child = model.getChild(node, c);
                if (child == wanted) {
                    found = child;
                }
            }
            for (int c = 0; c < model.getChildCount(node) && found == null; c++) {
                Object child = model.getChild(node, c);
                if (String.valueOf(child).equals(String.valueOf(wanted))) {
                    found = child;
                }
            }
            if (found == null) {
                return null;
            }
            node = found;
            path = path.pathByAddingChild(node);
        }
        return path;
    }
}
