/*
 * Gives pages lazy construction and loading. getPane builds the panel through createUI on its
 * first call. showInFrame calls loadData according to the lazyLoading flag and whether the page
 * was shown before.
 */
package com.telvizo.cgh.application.framework;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * What the main frame shows as a page of the main menu: a panel built once, whose data is loaded
 * when the page is shown.
 */
abstract class MainMenuPage {

    private JPanel pane;
    private boolean lazyLoading = true;
    private boolean shown;

    /** Builds the page's components into the panel. */
    public abstract void createUI(JPanel panel);

    /** Loads the page's data. */
    abstract void loadData();

    /**
     * With lazy loading (the default) the data is loaded only the first time the page is shown;
     * without it, each time.
     */
    public void setLazyLoading(boolean lazyLoading) {
        this.lazyLoading = lazyLoading;
    }

    /** The page's panel, built on first use. */
    public JComponent getPane() {
        if (pane == null) {
            pane = new JPanel();
            createUI(pane);
        }
        return pane;
    }

    /** Shows the page in the main frame. */
    void showInFrame() {
        // Builds the panel before loadData, so createUI's components exist when the data is filled
        // in.
        getPane();
        // shown is set before loadData, so under lazy loading a page whose load throws still
        // counts as shown and is not loaded again.
        if (!shown || !lazyLoading) {
            shown = true;
            loadData();
        }
    }
}
