/*
 * Stand-in for JIDE's tooltip RoundedRectangularBalloonShape (commercial JIDE, not served by any
 * registry): the look of a rounded balloon and of its arrow; BalloonTip rounds its corners by it.
 */
package com.jidesoft.tooltip.shapes;

public class RoundedRectangularBalloonShape {

    private double _arrowLeftRatio;
    private double _arrowRightRatio;
    private double _vertexPosition;
    private double _balloonSizeRatio;
    private int _cornerSize = 10;
    private int _position;

    public void setArrowLeftRatio(double arrowLeftRatio) {
        _arrowLeftRatio = arrowLeftRatio;
    }

    public void setArrowRightRatio(double arrowRightRatio) {
        _arrowRightRatio = arrowRightRatio;
    }

    public void setVertexPosition(double vertexPosition) {
        _vertexPosition = vertexPosition;
    }

    public void setBalloonSizeRatio(double balloonSizeRatio) {
        _balloonSizeRatio = balloonSizeRatio;
    }

    public int getCornerSize() {
        return _cornerSize;
    }

    public void setCornerSize(int cornerSize) {
        _cornerSize = cornerSize;
    }

    /** The side of the balloon the arrow is on. */
    public void setPosition(int position) {
        _position = position;
    }
}
