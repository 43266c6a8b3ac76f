/*
 * Stand-in for the AgilentLafControl of a proprietary look-and-feel (not served by any registry): it keeps
 * the style name a component is given, as the client property "AgilentLafStyle".
 */
package de.centigrade.agilentlaf.support;

import javax.swing.JComponent;

/**
 * get() returns one instance created when the class loads.
 */
public class AgilentLafControl {

    private static final AgilentLafControl INSTANCE = new AgilentLafControl();

    public static AgilentLafControl get() {
        return INSTANCE;
    }

    public void setStyle(JComponent component, String style) {
        component.putClientProperty("AgilentLafStyle", style);
    }
}
