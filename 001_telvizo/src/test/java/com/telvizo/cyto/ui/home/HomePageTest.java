/*
 * Checks the program as started through TestProgram, showing its Home page. The first test checks
 * the selected menu entry, the introduction panel, the three video panels, the launch pad's
 * buttons and its unlicensed label. The second test clicks a launch pad button and a video's play
 * label, then reads the links they open from the file named by the OPENED_LINKS environment
 * variable. The third test activates the introduction's Workflow hyperlink, expects an error
 * dialog, and checks that the menu stays on Home. selectedMenuEntry is shared by the first and
 * last tests.
 */
package com.telvizo.cyto.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static com.telvizo.cgh.TestProgram.find;

import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The program started through its main class, on its Home page. */
public class HomePageTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        TestProgram.start();
    }

    /**
     * Takes the name of the first selected toggle button under the content pane as the current
     * menu entry. It returns null when no toggle button is selected.
     */
    static String selectedMenuEntry() {
        for (JToggleButton b : find(CGHUIManager.frame.getContentPane(), JToggleButton.class)) {
            if (b.isSelected()) {
                return b.getName();
            }
        }
        return null;
    }

    @Test
    public void startsOnHomeWithIntroductionVideosLaunchPadAndUnlicensedLabel() {
        Container content = CGHUIManager.frame.getContentPane();
        assertTrue(CGHUIManager.frame.isShowing());
        assertEquals("Home", selectedMenuEntry());
        // Expects one introduction panel and exactly three video panels on the page.
        assertEquals(1, find(content, CollapsiblePanel_Introduction.class).size());
        assertEquals(3, find(content, VideoPanelViaProperties.class).size());
        CollapsiblePanel_LaunchPad launchPad = find(content, CollapsiblePanel_LaunchPad.class).get(0);
        List<String> apps = new ArrayList<String>();
        // Button texts are collected in the order find returns them. They are compared, in that
        // same order, with three looked-up messages.
        for (JButton b : find(launchPad, JButton.class)) {
            apps.add(b.getText());
        }
        assertEquals(List.of(CGHMessages.getMessage(83084), CGHMessages.getMessage(83085), CGHMessages.getMessage(80732)), apps);
        List<JLabel> labels = find(launchPad, JLabel.class);
        // The last label in the launch pad is taken as the unlicensed notice. Its text must match
        // the message, and it must be showing.
        JLabel unlicensed = labels.get(labels.size() - 1);
        assertEquals(CGHMessages.getMessage(82519), unlicensed.getText());
        assertTrue(unlicensed.isShowing());
    }

    @Test
    public void launchPadAndVideoHandTheirConfiguredLinksToTheBrowser() throws Exception {
        // The test expects each link handed to the browser to arrive as one line in this file.
        // Deleting the file first makes only this test's links count.
        Path opened = Path.of(System.getenv("OPENED_LINKS"));
        Files.deleteIfExists(opened);
        Container content = CGHUIManager.frame.getContentPane();
        // The first button in the launch pad and the first label of the first video panel are the
        // two click targets.
        JButton sureFish = find(find(content, CollapsiblePanel_LaunchPad.class).get(0), JButton.class).get(0);
        JLabel play = find(find(content, VideoPanelViaProperties.class).get(0), JLabel.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            sureFish.doClick();
            // A single click at (1, 1) with no modifiers, dispatched straight to the label so its
            // mouse listeners receive it without a real mouse.
            play.dispatchEvent(new MouseEvent(play, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
        // Polls every 100 ms, up to 50 times (about 5 s), until the file exists and holds two
        // lines.
        for (int i = 0; i < 50 && (!Files.exists(opened) || Files.readAllLines(opened).size() < 2); i++) {
            Thread.sleep(100);
        }
        // the two openers run side by side, so their order is not fixed
        assertEquals(Set.of(CGHUtil.getProperty("SURE_FISH_LINK", null), "https://www.vendor.example/videos/run-analysis-workflow"),
                Set.copyOf(Files.readAllLines(opened)));
    }

    @Test
    public void unlicensedWorkflowLinkShowsErrorAndStaysOnHome() throws Exception {
        JEditorPane intro = null;
        for (JEditorPane pane : find(CGHUIManager.frame.getContentPane(), JEditorPane.class)) {
            // Picks the editor pane whose HTML has a link to "Workflow". If several match, the
            // last one wins.
            if (pane.getText().contains("href=\"Workflow\"")) {
                intro = pane;
            }
        }
        assertNotNull(intro);
        final JEditorPane pane = intro;
        // invokeLater lets this thread go on to look for the dialog while the event thread handles
        // the link. Waiting here could hang if the dialog blocks until it is closed. The event
        // carries no URL, only the description "Workflow".
        SwingUtilities.invokeLater(() -> pane.fireHyperlinkUpdate(
                new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "Workflow")));
        JDialog error = null;
        // Polls every 100 ms, up to 100 times (about 10 s). On each pass it takes the last showing
        // JDialog among all windows.
        for (int i = 0; i < 100 && error == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    error = (JDialog) w;
                }
            }
        }
        assertNotNull(error);
        JOptionPane option = find(error.getContentPane(), JOptionPane.class).get(0);
        assertEquals(CGHMessages.getMessage(80583), option.getMessage());
        assertEquals(CGHMessages.getMessage(2005), error.getTitle());
        final JDialog shown = error;
        // The dialog is disposed on the event thread, and only then is the menu checked, so Home
        // must still be selected after the error.
        SwingUtilities.invokeAndWait(shown::dispose);
        assertEquals("Home", selectedMenuEntry());
    }
}
