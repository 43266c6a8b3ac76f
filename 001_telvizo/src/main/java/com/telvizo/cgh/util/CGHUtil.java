package com.telvizo.cgh.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings (config/CGHAnalytics.properties) and shared helpers.
 */
public class CGHUtil {

    public static final String APPLICATION_NAME = "CGH Analytics";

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
}
