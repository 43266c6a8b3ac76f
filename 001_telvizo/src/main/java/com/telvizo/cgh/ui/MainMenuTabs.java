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

    /** A line along the top of a panel that follows another one. */
    public static Border Panel_North_Border = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY);

    /** An etched line along the top of a panel. */
    public static Border Panel_North_Border_Etched = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY), BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));

    /** A line along the bottom of a panel that another one follows. */
    public static Border Panel_South_Border = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY);

    /** The background of every other row of the tables. */
    public static Color Table_Row_Colored = new Color(235, 241, 250);
}
