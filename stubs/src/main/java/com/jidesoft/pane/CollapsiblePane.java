/*
 * Stand-in for JIDE's CollapsiblePane (commercial JIDE, not served by any registry): a titled
 * pane whose body shows or hides when its title is clicked. Only the members the program calls.
 */
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CollapsiblePane extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel titleLabel;
    private Container contentPane = new JPanel();
    private boolean collapsible = true;
    private boolean collapsed;
    private int collapsedPercentage;
    private boolean bodyDelegation;

    public CollapsiblePane(String title) {
        super(new BorderLayout());
        titleLabel = new JLabel(title);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        titleLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (collapsible) {
                    try {
                        setCollapsed(!collapsed);
                    } catch (PropertyVetoException ex) {
                        // not vetoed here
                    }
                }
            }
        });
        super.addImpl(titleLabel, BorderLayout.NORTH, -1);
        super.addImpl(contentPane, BorderLayout.CENTER, -1);
        bodyDelegation = true;
    }

    /** After construction, layout and children go to the body, as callers that extend it expect. */
    @Override
    public void setLayout(LayoutManager mgr) {
        if (bodyDelegation) {
            contentPane.setLayout(mgr);
        } else {
            super.setLayout(mgr);
        }
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (bodyDelegation) {
            contentPane.add(comp, constraints, index);
        } else {
            super.addImpl(comp, constraints, index);
        }
    }

    @Override
    public void remove(Component comp) {
        if (bodyDelegation && comp.getParent() == contentPane) {
            contentPane.remove(comp);
        } else {
            super.remove(comp);
        }
    }

    /** In a column of panes each keeps its own height. */
    @Override
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

    public void setContentPane(Container content) {
        super.remove(contentPane);
        contentPane = content;
        super.addImpl(content, BorderLayout.CENTER, -1);
        content.setVisible(!collapsed);
        revalidate();
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) throws PropertyVetoException {
        this.collapsed = collapsed;
        contentPane.setVisible(!collapsed);
        revalidate();
        repaint();
    }

    public void setContentAreaFilled(boolean filled) {
        setOpaque(filled);
    }

    public void setCollapsedPercentage(int percentage) {
        this.collapsedPercentage = percentage;
    }
}
