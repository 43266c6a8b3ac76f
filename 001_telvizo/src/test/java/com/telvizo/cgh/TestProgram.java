/*
 * Gives tests a way into the program. start launches it through its main class, and sql writes to
 * its database. find collects components of a type under a container. answerDialogs runs an action
 * on the event thread while the test thread answers the dialogs that action opens.
 */
package com.telvizo.cgh;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Starts the program through its main class for a test, and finds what it shows. */
public class TestProgram {

    public static void start() throws Exception {
        Agilent_CytoGenomics.main(new String[0]);
        // The empty task waits until the events queued before it, such as those main posted, have
        // run, so the first windows exist when start returns.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Runs SQL with its parameters on the program's database. */
    public static void sql(String sql, Object... args) {
        NewDatabaseConnectionManager.getJDBCTemplate().update(sql, args);
    }

    /**
     * Searches depth first, adding each match before the matches inside it; the root itself is
     * never tested.
     */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Runs the action on the event thread and, until it ends (at most the given tenths of a
     * second), hands each showing dialog to the answer on the event thread, as a user answers the
     * modal dialogs the action opens.
     */
    public static void answerDialogs(Runnable action, int tenths, Consumer<JDialog> answer) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                done.set(true);
            }
        });
        // Modal dialogs keep dispatching events while the action waits in them, so these
        // invokeAndWait calls still run. Each poll takes 100 ms, so 30 tenths allows about three
        // seconds.
        for (int wait = 0; wait < tenths && !done.get(); wait++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        answer.accept((JDialog) w);
                    }
                }
            });
        }
        assertTrue("the action did not end", done.get());
    }
}
