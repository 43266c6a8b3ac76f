package com.telvizo.cgh.ui.components;

import java.awt.Color;

/**
 * Colours and looks shared by the screens.
 */
public class UIProperties {

    public static Color BUTTON_BOUNDARY_COLOR = new Color(153, 153, 153);
}
