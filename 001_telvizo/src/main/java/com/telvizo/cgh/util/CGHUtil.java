package com.telvizo.cgh.util;

import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;
import java.util.Properties;

/**
 * The program's settings (config/CGHAnalytics.properties) and shared helpers.
 */
public class CGHUtil {

    public static final String APPLICATION_NAME = "CGH Analytics";

    /** Set when the designs' default design files changed, so the navigator rebuilds its designs. */
    public static boolean GEML_DEFAULT_CHANGED_FOR_A_DESIGN = false;

    private static final Properties properties = new Properties();

    /** Loads config/CGHAnalytics.properties from the working directory. */
    public static void loadCGHProperties() throws IOException {
        try (InputStream in = new FileInputStream("config/CGHAnalytics.properties")) {
            properties.load(in);
        }
    }

    public static String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Keeps the designs and their genome builds (the default design file of each) in the property
     * DESIGN_DEFAULT_GEML, and raises GEML_DEFAULT_CHANGED_FOR_A_DESIGN when they changed since the
     * last call.
     */
    public static void updateDesignDefaultGEMLProperty() {
        String designs = String.join(",", NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                "select id || '=' || genomebuild from cyto_designs order by id", String.class));
        Object previous = properties.setProperty("DESIGN_DEFAULT_GEML", designs);
        if (previous != null && !Objects.equals(previous, designs)) {
            GEML_DEFAULT_CHANGED_FOR_A_DESIGN = true;
        }
    }

    /** A copy of a serializable object and everything it holds. */
    public static Object deepCopy(Object object) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }
}
