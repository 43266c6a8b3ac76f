/*
 * Stand-in for JIDE Grids' QuickTreeFilterField (commercial JIDE, not served by any registry): a
 * text field that filters a tree model; getDisplayTreeModel() shows only the nodes whose text
 * contains the typed text (ignoring case), with their parents.
 */
package com.jidesoft.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.jidesoft.swing.LabeledTextField;

public class QuickTreeFilterField extends LabeledTextField {

    private static final long serialVersionUID = 1L;

    private static final Color MISMATCH_COLOR = new Color(255, 200, 200);

    private final FilteredTreeModel _displayModel;
    private final Timer _timer;
    private JTree _tree;
    private boolean _hideEmptyParentNode;
    private boolean _showMismatchColor;

    public QuickTreeFilterField(TreeModel model) {
        _displayModel = new FilteredTreeModel(model);
        _timer = new Timer(300, e -> applyFilter());
        _timer.setRepeats(false);
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                _timer.restart();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                _timer.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                _timer.restart();
            }
        });
    }

    /** The model showing only the matching nodes and their parents. */
    public TreeModel getDisplayTreeModel() {
        return _displayModel;
    }

    /** With true a parent none of whose children match is hidden even when its own text matches. */
    public void setHideEmptyParentNode(boolean hideEmptyParentNode) {
        _hideEmptyParentNode = hideEmptyParentNode;
        applyFilter();
    }

    public void setShowMismatchColor(boolean showMismatchColor) {
        _showMismatchColor = showMismatchColor;
        applyFilter();
    }

    /** The tree showing the display model; it is expanded to show the matches. */
    public void setTree(JTree tree) {
        _tree = tree;
    }

    private void applyFilter() {
        String text = getText() == null ? "" : getText().trim().toUpperCase();
        _displayModel.setFilter(text.isEmpty() ? null : text);
        if (_tree != null && !text.isEmpty()) {
            TreeUtils.expandAll(_tree);
        }
        boolean mismatch = _showMismatchColor && !text.isEmpty() && _displayModel.getRoot() != null
                && _displayModel.getChildCount(_displayModel.getRoot()) == 0;
        getTextField().setBackground(mismatch ? MISMATCH_COLOR : UIManager.getColor("TextField.background"));
    }

    /** Shows the nodes of a tree model that match the filter; the nodes are those of the model. */
    private class FilteredTreeModel implements TreeModel, TreeModelListener {

        private final TreeModel _model;
        private final EventListenerList _listeners = new EventListenerList();
        private String _filter;
        /** The kept children of each kept parent while filtering. */
        private final Map<Object, List<Object>> _children = new HashMap<Object, List<Object>>();

        FilteredTreeModel(TreeModel model) {
            _model = model;
            model.addTreeModelListener(this);
        }

        void setFilter(String filter) {
            _filter = filter;
            rebuild();
            Object root = getRoot();
            if (root != null) {
                fire(new TreeModelEvent(this, new TreePath(root)), TreeModelListener::treeStructureChanged);
            }
        }

        private void rebuild() {
            _children.clear();
            if (_filter != null && getRoot() != null) {
                keep(getRoot());
            }
        }

        /** Collects the kept children of the node; true when the node itself is kept. */
        private boolean keep(Object node) {
            List<Object> kept = new ArrayList<Object>();
            for (int i = 0; i < _model.getChildCount(node); i++) {
                Object child = _model.getChild(node, i);
                if (keep(child)) {
                    kept.add(child);
                }
            }
            _children.put(node, kept);
            if (!kept.isEmpty()) {
                return true;
            }
            boolean matches = String.valueOf(node).toUpperCase().contains(_filter);
            return matches && !(_hideEmptyParentNode && !_model.isLeaf(node));
        }

        @Override
        public Object getRoot() {
            return _model.getRoot();
        }

        @Override
        public Object getChild(Object parent, int index) {
            return _filter == null ? _model.getChild(parent, index) : children(parent).get(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return _filter == null ? _model.getChildCount(parent) : children(parent).size();
        }

        @Override
        public boolean isLeaf(Object node) {
            return _model.isLeaf(node);
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            _model.valueForPathChanged(path, newValue);
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return _filter == null ? _model.getIndexOfChild(parent, child) : children(parent).indexOf(child);
        }

        private List<Object> children(Object parent) {
            List<Object> children = _children.get(parent);
            return children == null ? new ArrayList<Object>() : children;
        }

        @Override
        public void addTreeModelListener(TreeModelListener listener) {
            _listeners.add(TreeModelListener.class, listener);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener listener) {
            _listeners.remove(TreeModelListener.class, listener);
        }

        @Override
        public void treeNodesChanged(TreeModelEvent e) {
            forward(e, TreeModelListener::treeNodesChanged);
        }

        @Override
        public void treeNodesInserted(TreeModelEvent e) {
            forward(e, TreeModelListener::treeNodesInserted);
        }

        @Override
        public void treeNodesRemoved(TreeModelEvent e) {
            forward(e, TreeModelListener::treeNodesRemoved);
        }

        @Override
        public void treeStructureChanged(TreeModelEvent e) {
            forward(e, TreeModelListener::treeStructureChanged);
        }

        /** Passes a change of the model on as it is; while filtering the whole tree is rebuilt. */
        private void forward(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> call) {
            if (_filter != null) {
                setFilter(_filter);
                return;
            }
            fire(new TreeModelEvent(this, e.getTreePath(), e.getChildIndices(), e.getChildren()), call);
        }

        private void fire(TreeModelEvent event, BiConsumer<TreeModelListener, TreeModelEvent> call) {
            for (TreeModelListener listener : _listeners.getListeners(TreeModelListener.class)) {
                call.accept(listener, event);
            }
        }
    }
}
