/*
 * Hands out one shared panel: getInstance creates it on the first call and returns that same
 * instance afterwards, with no synchronization around the check.
 */
package com.telvizo.cgh.application.framework;

import javax.swing.JPanel;

/**
 * The strip along the foot of the home page.
 */
public class ApplicationStatusBarStrip extends JPanel {

    private static final long serialVersionUID = 1L;

    private static ApplicationStatusBarStrip instance;

    public static ApplicationStatusBarStrip getInstance() {
        if (instance == null) {
            instance = new ApplicationStatusBarStrip();
        }
        return instance;
    }
}
