/*
 * Opens the link through the Java desktop browse action, or runs xdg-open when that action is
 * unavailable, without waiting for it.
 */
package com.telvizo.labs.lsibeans;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a link in the user's web browser.
 */
public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI.create(url));
        } else {
            new ProcessBuilder("xdg-open", url).inheritIO().start();
        }
    }
}
