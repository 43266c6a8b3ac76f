/*
 * Renders navigator nodes with the default label, icon and colours, then adds each node's tooltip
 * and an italic font for flipped arrays.
 */
package com.telvizo.dna.navigator;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a navigator node with its tooltip; a microarray scanned with its dyes flipped is shown in
 * italics.
 */
public class DefaultCGHNavigatorTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof CGHDefaultMutableTreeNode) {
            CGHDefaultMutableTreeNode node = (CGHDefaultMutableTreeNode) value;
            setToolTipText(node.getToolTipText());
            // This one component is returned for every row, so the font is derived from the tree's
            // font on each call and no style carries over from the previous row.
            setFont(tree.getFont().deriveFont(node.isArrayFlipped() ? Font.ITALIC : Font.PLAIN));
        }
        return this;
    }
}
