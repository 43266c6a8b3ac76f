/*
 * Stand-in for JIDE's CheckBoxListExComboBox (commercial JIDE Grids, not served by any registry): a
 * combo box whose popup list has a check box per item, so that several items can be chosen; it
 * shows and returns the chosen items (getSelectedItem() gives them as an array).
 */
package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;

public class CheckBoxListExComboBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;

    /** The chosen items, in the order they were chosen. */
    private final List<Object> _checked = new ArrayList<Object>();
    /** Keeps the popup open after a click on an item of its list. */
    private boolean _keepPopup;

    public CheckBoxListExComboBox() {
        this(new Object[0]);
    }

    public CheckBoxListExComboBox(Object[] items) {
        super(items);
        init();
    }

    @SuppressWarnings("unchecked")
    public CheckBoxListExComboBox(Vector<?> items) {
        super((Vector<Object>) items);
        init();
    }

    private void init() {
        // In this mode the arrow keys move through the list without choosing.
        putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        final DefaultListCellRenderer textRenderer = new DefaultListCellRenderer();
        final JCheckBox checkBox = new JCheckBox();
        setRenderer(new ListCellRenderer<Object>() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                if (index < 0) {
                    return textRenderer.getListCellRendererComponent(list, convertElementToString(value), index, isSelected, cellHasFocus);
                }
                checkBox.setText(value == null ? "" : value.toString());
                checkBox.setSelected(_checked.contains(value));
                checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
                checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
                return checkBox;
            }
        });
    }

    /** Chooses the given items only; null or an empty array chooses none. */
    public void setSelectedObjects(Object[] objects) {
        _checked.clear();
        if (objects != null) {
            for (Object object : objects) {
                if (object != null && !_checked.contains(object)) {
                    _checked.add(object);
                }
            }
        }
        repaint();
    }

    /** The chosen items, those of the list in list order, then any others. */
    @Override
    public Object[] getSelectedObjects() {
        List<Object> selected = new ArrayList<Object>();
        if (_checked == null) {
            return selected.toArray(); // while JComboBox's constructor installs the look and feel
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (_checked.contains(getItemAt(i)) && !selected.contains(getItemAt(i))) {
                selected.add(getItemAt(i));
            }
        }
        for (Object object : _checked) {
            if (!selected.contains(object)) {
                selected.add(object);
            }
        }
        return selected.toArray();
    }

    /** The list positions of the chosen items. */
    public int[] getSelectedIndices() {
        int[] indices = new int[getItemCount()];
        int count = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (_checked.contains(getItemAt(i))) {
                indices[count++] = i;
            }
        }
        return Arrays.copyOf(indices, count);
    }

    @Override
    public Object getSelectedItem() {
        return getSelectedObjects();
    }

    /**
     * A click on an item of the open list checks or unchecks it and tells the item and action
     * listeners; otherwise the item becomes the only chosen one.
     */
    @Override
    public void setSelectedItem(Object item) {
        if (isPopupVisible() && item != null) {
            boolean checked = !_checked.remove(item);
            if (checked) {
                _checked.add(item);
            }
            _keepPopup = true;
            SwingUtilities.invokeLater(() -> _keepPopup = false);
            repaint();
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item,
                    checked ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
            fireActionEvent();
        } else {
            setSelectedObjects(item == null ? null : new Object[] { item });
        }
    }

    /** The list model's own selection is not the choice: it tells no listener. */
    @Override
    protected void selectedItemChanged() {
    }

    /**
     * Only repaints in this stub. JComboBox's own contentsChanged calls selectedItemChanged and
     * fires an action event when the model's selected item has changed, and neither happens here.
     */
    @Override
    public void contentsChanged(ListDataEvent e) {
        repaint();
    }

    @Override
    public void setPopupVisible(boolean visible) {
        if (!visible && _keepPopup) {
            _keepPopup = false;
            return;
        }
        super.setPopupVisible(visible);
    }

    /** The text of a value: the items of an array joined by "; ", "" for null. */
    public String convertElementToString(Object value) {
        if (value instanceof Object[]) {
            StringBuilder text = new StringBuilder();
            for (Object object : (Object[]) value) {
                text.append(text.length() > 0 ? "; " : "").append(object);
            }
            return text.toString();
        }
        return value == null ? "" : value.toString();
    }
}
