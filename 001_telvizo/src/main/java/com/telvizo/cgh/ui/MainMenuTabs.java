package com.telvizo.cgh.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * What the main menu's pages share.
 */
public class MainMenuTabs {

    /** The news pane of the home page, built once. */
    public static JComponent agilentNewsUpdatePane;

    /** Tells the user the program is not licensed; empty when it is. */
    public static JLabel unLicensedLabel = new JLabel();

    /** The rounded line around the pages' panels. */
    public static Border Panel_Rounded_Border = BorderFactory.createLineBorder(Color.GRAY, 1, true);
}
