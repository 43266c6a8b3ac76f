/*
 * Static colours and overloaded setProperties methods that give labels, buttons, tables and scroll
 * panes one common look. The colour fields are public and mutable. They are read at the moment a
 * component is styled, so changing one affects only components styled afterwards.
 */
package com.telvizo.cgh.ui.components;

import com.telvizo.cgh.ui.MainMenuTabs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Colours and looks shared by the screens.
 */
public class UIProperties {

    /**
     * Read when a button is styled; the border built from it keeps the colour it had then.
     */
    public static Color BUTTON_BOUNDARY_COLOR = new Color(153, 153, 153);

    /** The grid lines of the tables. */
    public static Color TABLE_GRID_COLOR = new Color(215, 215, 215);

    /** The background of the selected rows of the tables. */
    public static Color TABLE_SELECTION_COLOR = new Color(184, 207, 229);

    /** The height of a table row, in pixels. */
    public static final int TABLE_ROW_HEIGHT = 25;

    /** The font styles a label can have. */
    public enum LABELSTYLE {
        PLAIN, BOLD, ITALIC
    }

    /** Gives the label the font style. */
    public static void setProperties(JLabel label, LABELSTYLE style) {
        // A null style matches neither test and falls to PLAIN.
        int fontStyle = style == LABELSTYLE.BOLD ? Font.BOLD : style == LABELSTYLE.ITALIC ? Font.ITALIC : Font.PLAIN;
        label.setFont(label.getFont().deriveFont(fontStyle));
    }

    /**
     * Gives the button the program's look: a thin boundary line, no focus ring, and a bold text when
     * it is the dialog's main action.
     */
    public static void setProperties(JButton button, boolean mainAction) {
        button.setFocusPainted(false);
        button.setMargin(new Insets(2, 10, 2, 10));
        // A one-pixel line in BUTTON_BOUNDARY_COLOR around 3 pixels of padding above and below and
        // 10 at the sides.
        button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(BUTTON_BOUNDARY_COLOR),
                BorderFactory.createEmptyBorder(3, 10, 3, 10)));
        // Bold for the main action and plain otherwise, keeping the font's family and size.
        button.setFont(button.getFont().deriveFont(mainAction ? Font.BOLD : Font.PLAIN));
    }

    /** Gives the table the program's look: row height, grid lines and selection colours. */
    public static void setProperties(JTable table) {
        table.setRowHeight(TABLE_ROW_HEIGHT);
        table.setGridColor(TABLE_GRID_COLOR);
        table.setShowGrid(true);
        table.setSelectionBackground(TABLE_SELECTION_COLOR);
        table.setSelectionForeground(Color.BLACK);
        // The table stretches to the scroll pane's height, so the empty area below the last row is
        // table background.
        table.setFillsViewportHeight(true);
    }

    /** Gives the scroll pane the program's look: the rounded line and a white view. */
    public static void setProperties(JScrollPane scrollPane) {
        // Every scroll pane styled here shares this one border object from MainMenuTabs.
        scrollPane.setBorder(MainMenuTabs.Panel_Rounded_Border);
        scrollPane.getViewport().setBackground(Color.WHITE);
    }
}
