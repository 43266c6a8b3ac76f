/*
 * A JPanel whose constructors pass straight through. It adds a style setter that delegates to the
 * look-and-feel control, and a static helper that makes any component's font bold or plain.
 */
package com.telvizo.cgh.ui.components;

import de.centigrade.bizlaf.BizLafControl;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The program's panel, styled through the look-and-feel's style names.
 */
public class CGHPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The style of a panel inside a page's tool bar area. */
    public static final String TOOLBAR_SUB_PANEL = ":bizlaf:ToolbarSubPanel";

    /** The style of the box that tells what a page or dialog is for. */
    public static final String DESCRIPTION_BOX = ":bizlaf:DescriptionBox";

    /** A panel with the default FlowLayout. */
    public CGHPanel() {
        super();
    }

    public CGHPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * Gives the same FlowLayout as the no-argument constructor, made explicit.
     */
    public static CGHPanel createNewPanel() {
        return new CGHPanel(new FlowLayout());
    }

    public void setBizLafStyle(String style) {
        // Takes style names such as the constants above and applies them through the
        // look-and-feel's shared control.
        BizLafControl.get().setStyle(this, style);
    }

    /**
     * Gives a component the font of its kind: 1 for a header, any other value for body text.
     */
    public static void setComponentProperties(JComponent component, int kind) {
        // deriveFont(int) keeps the family and size and replaces the style, so an italic font
        // becomes plain for any kind other than 1.
        component.setFont(component.getFont().deriveFont(kind == 1 ? Font.BOLD : Font.PLAIN));
    }
}
