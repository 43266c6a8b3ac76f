/*
 * Loads the properties file lazily on the first lookup and keeps it for the rest of the run, so
 * later edits to the file are not seen. Every lookup goes through the synchronized getter, so
 * concurrent first calls load it only once.
 */
package com.telvizo.snp.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The SNP settings, read once from config/SNPConfig.properties in the working directory. A
 * missing file or key gives the caller's default.
 */
public class SNPConfig {

    private static Logger objLogger = Logger.getLogger(SNPConfig.class.getName());

    /** The settings file, relative to the working directory. */
    public static final String CONFIG_FILE = "config/SNPConfig.properties";

    private static Properties properties;

    private static synchronized Properties getProperties() {
        // Set even when the file is missing or unreadable, so an empty Properties then makes every
        // lookup return its default, and the file is never tried again.
        if (properties == null) {
            properties = new Properties();
            File file = new File(CONFIG_FILE);
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                } catch (IOException e) {
                    objLogger.error("Cannot read " + CONFIG_FILE, e);
                }
            }
        }
        return properties;
    }

    /** The trimmed value of the key, or defaultValue when it is missing or blank. */
    public static String getProperty(String key, String defaultValue) {
        String value = getProperties().getProperty(key);
        // Example: " 5 " gives "5"; "  " gives defaultValue.
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }
}
