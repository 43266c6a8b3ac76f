/*
 * Adds only a serial id to JOptionPane, so its static dialog methods are JOptionPane's own.
 */
package com.telvizo.cgh.ui.components;

import javax.swing.JOptionPane;

/**
 * The program's message dialogs.
 */
public class CGHJOptionPane extends JOptionPane {

    private static final long serialVersionUID = 1L;
}
