/*
 * Adapts refreshable views to the main menu: loadData calls display() and prints any exception's
 * stack trace, so a failing view still switches pages.
 */
package com.telvizo.cgh.application.framework;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A view the main frame shows as a page of the main menu; display() refreshes it.
 */
public abstract class CGHViewComponent extends MainMenuPage {

    public abstract void print(Graphics2D g, Rectangle2D pageFormat);

    /** Fills the view with its data. */
    public abstract void display() throws Exception;

    /** The view's state; 5005 would hold its refresh back, which this frame never asks for. */
    public int getStatus() {
        // Always 0 here; subclasses may override it.
        return 0;
    }

    @Override
    void loadData() {
        try {
            display();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
