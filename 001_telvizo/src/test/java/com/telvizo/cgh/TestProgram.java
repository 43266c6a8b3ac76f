package com.telvizo.cgh;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/** Starts the program through its main class for a test, and finds what it shows. */
public class TestProgram {

    public static void start() throws Exception {
        Agilent_CytoGenomics.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Runs SQL with its parameters on the program's database. */
    public static void sql(String sql, Object... args) {
        NewDatabaseConnectionManager.getJDBCTemplate().update(sql, args);
    }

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
}
