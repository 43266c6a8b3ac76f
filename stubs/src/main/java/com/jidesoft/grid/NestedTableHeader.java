/*
 * Stand-in for JIDE Grids' NestedTableHeader (commercial JIDE, not served by any registry): a table
 * header that, with auto filter on, gives each filterable column a filter button at its right
 * edge. The button opens a menu of the column's values (and of the FilterFactoryManager's filters
 * where custom filters are allowed) that sets the column filter of the table's FilterableTableModel.
 * It paints itself again as the mouse moves over it (as the rollover of the header does).
 */
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.filter.FilterFactory;
import com.jidesoft.filter.FilterFactoryManager;
import com.jidesoft.swing.CheckBoxList;

public class NestedTableHeader extends JTableHeader {

    private static final long serialVersionUID = 1L;

    private static final int BUTTON_WIDTH = 14;

    private boolean _autoFilterEnabled;
    private boolean _useNativeHeaderRenderer;
    private boolean _allowMultipleValues;
    private boolean _showFilterIcon;
    private boolean _showFilterNameAsToolTip;

    public NestedTableHeader(TableColumnModel columnModel) {
        super(columnModel);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && isFilterButtonAt(e.getPoint())) {
                    showFilterMenu(columnAtPoint(e.getPoint()));
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                repaint();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setAutoFilterEnabled(boolean autoFilterEnabled) {
        _autoFilterEnabled = autoFilterEnabled;
        repaint();
    }

    public void setUseNativeHeaderRenderer(boolean useNativeHeaderRenderer) {
        // The flag is only stored and nothing in this stub reads it, whereas in JIDE it makes the
        // header paint its columns with the look and feel's own header renderer.
        _useNativeHeaderRenderer = useNativeHeaderRenderer;
    }

    public boolean isUseNativeHeaderRenderer() {
        return _useNativeHeaderRenderer;
    }

    /** With true a column filter may accept several values. */
    public void setAllowMultipleValues(boolean allowMultipleValues) {
        _allowMultipleValues = allowMultipleValues;
    }

    public void setShowFilterIcon(boolean showFilterIcon) {
        _showFilterIcon = showFilterIcon;
        repaint();
    }

    public void setShowFilterNameAsToolTip(boolean showFilterNameAsToolTip) {
        _showFilterNameAsToolTip = showFilterNameAsToolTip;
    }

    private FilterableTableModel getFilterableModel() {
        return table == null ? null
                : (FilterableTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), FilterableTableModel.class);
    }

    private boolean isFilterable(int viewColumn) {
        FilterableTableModel model = getFilterableModel();
        return _autoFilterEnabled && model != null && viewColumn >= 0
                && model.isColumnAutoFilterable(table.convertColumnIndexToModel(viewColumn));
    }

    /** Whether the point is on the filter button of a column. */
    boolean isFilterButtonAt(Point point) {
        int column = columnAtPoint(point);
        if (!isFilterable(column)) {
            return false;
        }
        Rectangle rect = getHeaderRect(column);
        return point.x >= rect.x + rect.width - BUTTON_WIDTH - 3 && point.x < rect.x + rect.width - 3;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!_showFilterIcon || table == null) {
            return;
        }
        FilterableTableModel model = getFilterableModel();
        for (int column = 0; column < getColumnModel().getColumnCount(); column++) {
            if (isFilterable(column)) {
                Rectangle rect = getHeaderRect(column);
                int x = rect.x + rect.width - BUTTON_WIDTH + 1;
                int y = rect.y + rect.height / 2 - 2;
                int[] xs = { x, x + 8, x + 4 };
                int[] ys = { y, y, y + 5 };
                g.setColor(model.hasFilter(table.convertColumnIndexToModel(column))
                        ? table.getSelectionBackground().darker() : getForeground());
                g.fillPolygon(xs, ys, 3);
            }
        }
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        int column = columnAtPoint(event.getPoint());
        FilterableTableModel model = getFilterableModel();
        if (_showFilterNameAsToolTip && column >= 0 && model != null) {
            String name = model.getFilterName(table.convertColumnIndexToModel(column));
            if (name != null) {
                return name;
            }
        }
        return super.getToolTipText(event);
    }

    private void showFilterMenu(final int viewColumn) {
        final FilterableTableModel model = getFilterableModel();
        final int column = table.convertColumnIndexToModel(viewColumn);
        // The values are read off the event thread: a model may wait on the event thread for them.
        new Thread(() -> {
            final Object[] values = model.getPossibleValues(column, null);
            SwingUtilities.invokeLater(() -> showFilterMenu(model, viewColumn, column, values == null ? new Object[0] : values));
        }, "Column filter values").start();
    }

    private void showFilterMenu(final FilterableTableModel model, int viewColumn, final int column, Object[] values) {
        final JPopupMenu menu = new JPopupMenu();
        JMenuItem all = new JMenuItem("(All)");
        all.addActionListener(e -> model.setColumnFilter(column, null, null));
        menu.add(all);
        if (model.isAllowCustomFilter(column)) {
            List<FilterFactory> factories = FilterFactoryManager.getDefaultInstance().getFilterFactories(model.getColumnClass(column));
            for (final FilterFactory factory : factories) {
                JMenuItem item = new JMenuItem(factory.getName());
                item.addActionListener(e -> applyFactory(model, column, factory));
                menu.add(item);
            }
        }
        menu.addSeparator();
        if (_allowMultipleValues) {
            final CheckBoxList list = new CheckBoxList(values);
            JScrollPane scrollPane = new JScrollPane(list);
            scrollPane.setPreferredSize(new Dimension(Math.max(150, getHeaderRect(viewColumn).width), Math.min(250, 20 + 18 * values.length)));
            JButton ok = new JButton("OK");
            ok.addActionListener(e -> {
                menu.setVisible(false);
                Object[] selected = list.getCheckBoxListSelectedValues();
                if (selected.length > 0) {
                    Set<Object> accepted = new HashSet<Object>(Arrays.asList(selected));
                    model.setColumnFilter(column, join(selected), accepted::contains);
                }
            });
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(scrollPane);
            panel.add(ok, BorderLayout.SOUTH);
            menu.add(panel);
        } else {
            for (final Object value : values) {
                JMenuItem item = new JMenuItem(value.toString());
                item.addActionListener(e -> model.setColumnFilter(column, value.toString(), value::equals));
                menu.add(item);
            }
        }
        Rectangle rect = getHeaderRect(viewColumn);
        menu.show(this, rect.x + rect.width - BUTTON_WIDTH, rect.y + rect.height);
    }

    /** Asks for the values the filter needs, in the column's own type, and applies it. */
    private void applyFactory(FilterableTableModel model, int column, FilterFactory factory) {
        Object[] parameters = new Object[factory.getParameterCount()];
        for (int i = 0; i < parameters.length; i++) {
            String text = JOptionPane.showInputDialog(this, factory.getName() + " (" + (i + 1) + "/" + parameters.length + ")");
            if (text == null) {
                return;
            }
            for (Class<?> type = model.getColumnClass(column); parameters[i] == null && type != null && type != Object.class; type = type.getSuperclass()) {
                parameters[i] = ObjectConverterManager.fromString(text, type);
            }
            if (parameters[i] == null) {
                parameters[i] = text;
            }
        }
        model.setColumnFilter(column, factory.getName() + (parameters.length > 0 ? " " + join(parameters) : ""),
                factory.createFilter(parameters));
    }

    private static String join(Object[] values) {
        StringBuilder text = new StringBuilder();
        for (Object value : values) {
            text.append(text.length() > 0 ? ", " : "").append(value);
        }
        return text.toString();
    }
}
