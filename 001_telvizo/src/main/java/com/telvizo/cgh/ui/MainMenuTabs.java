package com.telvizo.cgh.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * What the main menu's pages share.
 */
public class MainMenuTabs {

    /** The news pane of the home page, built once. */
    public static JComponent agilentNewsUpdatePane;

    /** Tells the user the program is not licensed; empty when it is. */
    public static JLabel unLicensedLabel = new JLabel();
}
