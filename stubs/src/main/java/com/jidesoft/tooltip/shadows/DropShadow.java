/*
 * Stand-in for JIDE's tooltip DropShadow (commercial JIDE, not served by any registry): the offset
 * and scale of a drop shadow.
 */
package com.jidesoft.tooltip.shadows;

public class DropShadow {

    private int _xOffset;
    private int _yOffset;
    private double _scale = 1;

    public void setXOffset(int xOffset) {
        _xOffset = xOffset;
    }

    public void setYOffset(int yOffset) {
        _yOffset = yOffset;
    }

    public void setScale(double scale) {
        _scale = scale;
    }
}
