/*
 * Stand-in for JIDE's CollapsiblePanes (commercial JIDE, not served by any registry): a column
 * of CollapsiblePane with a gap between them and a filler below. Only the members the program
 * calls.
 */
package com.jidesoft.pane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Scrollable;

public class CollapsiblePanes extends JPanel implements Scrollable {

    private static final long serialVersionUID = 1L;

    private int gap;

    public CollapsiblePanes() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    @Override
    public Component add(Component comp) {
        if (getComponentCount() > 0) {
            super.add(Box.createVerticalStrut(gap));
        }
        return super.add(comp);
    }

    /** Adds the filler that takes the space left below the panes. */
    public void addExpansion() {
        super.add(Box.createVerticalGlue());
    }

    /** In a scroll pane the panes take the viewport's width and scroll only up and down. */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return visibleRect.height;
    }
}
