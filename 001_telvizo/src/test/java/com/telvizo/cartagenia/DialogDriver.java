/*
 * A daemon thread polls every 300 ms and, on the event thread, looks for one showing JDialog it
 * has not handled yet. It records the dialog's texts in seen, then uses invokeLater to schedule
 * either the answer of the first registered title part the title holds or an OK click. Tests
 * register answers with on, start the thread, read seen through seen() while it runs, and stop it
 * with finish.
 */
package com.telvizo.cartagenia;

import static com.telvizo.cgh.TestProgram.find;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the modal dialogs the program opens during a test, as a user would: each dialog whose
 * title holds a given text gets its answer; any other one is closed with its OK (or closed). The
 * titles and texts of all dialogs seen are kept.
 */
class DialogDriver extends Thread {

    /**
     * Kept in registration order, which decides the answer when several title parts match; putting
     * a title part again replaces its answer in its old place.
     */
    private final Map<String, Consumer<JDialog>> answers = new LinkedHashMap<String, Consumer<JDialog>>();
    /**
     * Written on the event thread and read by the test thread, both under this object's lock.
     */
    final List<String> seen = new ArrayList<String>();
    /**
     * Used only inside answerOne, which always runs on the event thread.
     */
    private final List<JDialog> handled = new ArrayList<JDialog>();
    private volatile boolean stop;

    DialogDriver() {
        // A daemon thread, so a driver left running does not keep the JVM alive.
        setDaemon(true);
    }

    DialogDriver on(String titlePart, Consumer<JDialog> answer) {
        answers.put(titlePart, answer);
        return this;
    }

    /** Answers the dialog by clicking the first button found whose text holds one of the texts. */
    static Consumer<JDialog> click(String... buttonTexts) {
        return dialog -> {
            // Texts are tried in order; clickIn's IllegalStateException means that no showing
            // button holds that text. When none is found, the dialog is disposed.
            for (String text : buttonTexts) {
                try {
                    clickIn(dialog, text);
                    return;
                } catch (IllegalStateException e) {
                    // try the next
                }
            }
            dialog.dispose();
        };
    }

    static void clickIn(Component root, String buttonText) {
        for (AbstractButton button : find((java.awt.Container) root, AbstractButton.class)) {
            // Matching is by substring, so "OK" also matches a longer button text that holds it;
            // the first match in find's order wins.
            if (button.getText() != null && button.getText().trim().contains(buttonText) && button.isShowing()) {
                button.doClick();
                return;
            }
        }
        throw new IllegalStateException("no button " + buttonText);
    }

    /** The title and the texts a dialog shows. */
    static String text(JDialog dialog) {
        // Example: a dialog titled "Upload Status" with one label gives the title, then " | " and
        // the label's text; a null title gives "null".
        StringBuilder text = new StringBuilder(String.valueOf(dialog.getTitle()));
        for (JOptionPane pane : find(dialog.getContentPane(), JOptionPane.class)) {
            text.append(" | ").append(pane.getMessage());
        }
        for (JLabel label : find(dialog.getContentPane(), JLabel.class)) {
            text.append(" | ").append(label.getText());
        }
        for (JTextComponent field : find(dialog.getContentPane(), JTextComponent.class)) {
            text.append(" | ").append(field.getText());
        }
        for (javax.swing.JTable table : find(dialog.getContentPane(), javax.swing.JTable.class)) {
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    text.append(" | ").append(table.getValueAt(row, column));
                }
            }
        }
        return text.toString();
    }

    void finish() {
        stop = true;
    }

    synchronized List<String> seen() {
        return new ArrayList<String>(seen);
    }

    @Override
    public void run() {
        // stop is volatile so the test thread's finish is seen here; the loop ends after the
        // current sleep and pass.
        while (!stop) {
            try {
                Thread.sleep(300);
                // invokeAndWait keeps each pass on the event thread, where Swing components may be
                // read; an exception is printed and polling goes on.
                SwingUtilities.invokeAndWait(this::answerOne);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void answerOne() {
        for (Window window : Window.getWindows()) {
            if (!(window instanceof JDialog) || !window.isShowing() || handled.contains(window)) {
                continue;
            }
            JDialog dialog = (JDialog) window;
            // Marked before it is answered, so the next pass does not answer it again while it is
            // still showing.
            handled.add(dialog);
            String text = text(dialog);
            synchronized (this) {
                seen.add(text);
            }
            // Only one dialog is handled a pass. The answer is queued rather than run here,
            // because a click that opens another modal dialog would block this invokeAndWait and
            // with it the whole driver.
            for (Map.Entry<String, Consumer<JDialog>> answer : answers.entrySet()) {
                if (String.valueOf(dialog.getTitle()).contains(answer.getKey())) {
                    // answered after this check returns, as the dialog's own events are
                    SwingUtilities.invokeLater(() -> answer.getValue().accept(dialog));
                    return;
                }
            }
            // A dialog with no registered title part gets its OK, or is disposed when it has no OK
            // button.
            SwingUtilities.invokeLater(() -> {
                try {
                    clickIn(dialog, "OK");
                } catch (IllegalStateException e) {
                    dialog.dispose();
                }
            });
            return;
        }
        // a dialog shown again (the same window) is answered again
        handled.removeIf(dialog -> !dialog.isShowing());
    }
}
