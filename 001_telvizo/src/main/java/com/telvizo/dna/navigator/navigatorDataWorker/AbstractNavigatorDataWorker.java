/*
 * Base for workers that rebuild the children of one navigator node; a subclass implements doJob
 * and reads the node and the workspace from shared fields.
 */
package com.telvizo.dna.navigator.navigatorDataWorker;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.framework.WorkSpace;

/**
 * Fills one top-level node of the navigator tree with its supporting files.
 */
public abstract class AbstractNavigatorDataWorker {

    protected CGHDefaultMutableTreeNode root;
    /**
     * Fetched once, when the worker is built.
     */
    protected WorkSpace ws = WorkSpace.getInstance();

    public AbstractNavigatorDataWorker(CGHDefaultMutableTreeNode root) {
        this.root = root;
    }

    public CGHDefaultMutableTreeNode getRoot() {
        return root;
    }

    /**
     * Rebuilds the children of the worker's node.
     * @return false when that failed
     */
    public abstract boolean doJob(CGHDefaultMutableTreeNode currentNode);
}
