package com.telvizo.cgh.util;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

/**
 * Helpers shared by the screens.
 */
public class CytoUtil {

    /**
     * A read-only pane showing the web page; the page loads in the background.
     * @param scrollable whether the pane comes in a scroll pane
     */
    public static JComponent getPaneForWebPage(final String url, boolean scrollable) {
        final JEditorPane page = new JEditorPane();
        page.setEditable(false);
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws IOException {
                page.setPage(url);
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (Exception e) {
                    page.setText(url);
                }
            }
        }.execute();
        return scrollable ? new JScrollPane(page) : page;
    }
}
