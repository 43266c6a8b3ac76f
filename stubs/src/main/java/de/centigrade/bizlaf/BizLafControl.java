/*
 * Stand-in for the BizLafControl of a proprietary look-and-feel (not served by any registry): it keeps
 * the style name a component is given, as the client property "BizLafStyle".
 */
package de.centigrade.bizlaf;

import javax.swing.JComponent;

/**
 * get() returns one instance made at class load.
 */
public class BizLafControl {

    private static final BizLafControl INSTANCE = new BizLafControl();

    public static BizLafControl get() {
        return INSTANCE;
    }

    public void setStyle(JComponent component, String style) {
        component.putClientProperty("BizLafStyle", style);
    }
}
