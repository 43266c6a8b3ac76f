/*
 * Extends the Swing tree node with the name as its user object, plus an id and type fixed at
 * construction. It also carries two mutable attributes, a flipped-dye flag and tooltip text, which
 * start false and null.
 */
package com.telvizo.cgh.application.framework;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the navigator tree: its name (shown and filtered on), the id of what it stands for,
 * and its type (the kind of supporting file).
 */
public class CGHDefaultMutableTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final int type;
    private boolean arrayFlipped;
    private String toolTipText;

    /**
     * The two-argument form gives type 0.
     */
    public CGHDefaultMutableTreeNode(String name, String id) {
        this(name, id, 0);
    }

    public CGHDefaultMutableTreeNode(String name, String id, int type) {
        super(name);
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /** Whether the node is a microarray scanned with its dyes flipped (polarity -1). */
    public boolean isArrayFlipped() {
        return arrayFlipped;
    }

    /**
     * Nothing here derives the flag from a polarity value; callers set it.
     */
    public void setArrayFlipped(boolean arrayFlipped) {
        this.arrayFlipped = arrayFlipped;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }
}
