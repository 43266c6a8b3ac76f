/*
 * Stand-in for JIDE's tooltip LeftBottomDrop (commercial JIDE, not served by any registry): a drop
 * shadow cast to the left and bottom.
 */
package com.jidesoft.tooltip.shadows;

public class LeftBottomDrop extends DropShadow {
}
