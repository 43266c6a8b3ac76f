/*
 * Stand-in for JIDE's tooltip ShadowSettings (commercial JIDE, not served by any registry): the
 * colour and opacity of a balloon tip's shadow, here used for its outline.
 */
package com.jidesoft.tooltip;

import java.awt.Color;

public class ShadowSettings {

    private Color _color = Color.BLACK;
    private float _opacity = 0.5f;

    public Color getColor() {
        return _color;
    }

    public void setColor(Color color) {
        _color = color;
    }

    public float getOpacity() {
        return _opacity;
    }

    public void setOpacity(float opacity) {
        _opacity = opacity;
    }
}
