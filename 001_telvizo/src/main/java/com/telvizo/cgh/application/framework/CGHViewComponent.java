package com.telvizo.cgh.application.framework;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A view the main frame shows as a page of the main menu; display() refreshes it.
 */
public abstract class CGHViewComponent {

    private JPanel pane;
    private boolean lazyLoading = true;
    private boolean shown;

    public abstract void createUI(JPanel panel);

    public abstract void print(Graphics2D g, Rectangle2D pageFormat);

    /** Fills the view with its data. */
    public abstract void display() throws Exception;

    /**
     * With lazy loading (the default) the view is filled only the first time it is shown;
     * without it, each time.
     */
    public void setLazyLoading(boolean lazyLoading) {
        this.lazyLoading = lazyLoading;
    }

    /** The view's state; 5005 would hold its refresh back, which this frame never asks for. */
    public int getStatus() {
        return 0;
    }

    /** The view's panel, built on first use. */
    public JComponent getPane() {
        if (pane == null) {
            pane = new JPanel();
            createUI(pane);
        }
        return pane;
    }

    /** Shows the view as a page of the main frame. */
    void showInFrame() {
        getPane();
        if (!shown || !lazyLoading) {
            shown = true;
            try {
                display();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
