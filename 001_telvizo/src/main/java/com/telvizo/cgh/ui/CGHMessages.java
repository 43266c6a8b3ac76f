/*
 * Looks up texts by key in one resource bundle, loaded on first use, and always formats them with
 * MessageFormat. Int ids are turned into string keys, so id 83453 looks up the key "83453".
 */
package com.telvizo.cgh.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts the program shows, read from one bundle (CGHMessages.properties) by message id.
 * Every text is a MessageFormat pattern.
 */
public class CGHMessages {

    private static ResourceBundle bundle;

    public static void loadResourceBundle() {
        bundle = ResourceBundle.getBundle("com.telvizo.cgh.ui.CGHMessages");
    }

    public static String getMessage(int id) {
        return getMessage(String.valueOf(id));
    }

    public static String getMessage(String key) {
        // Even with no arguments the text goes through MessageFormat, so single quotes in a bundle
        // text act as quoting and placeholders such as {0} come out as written.
        return getPattern(key, new Object[0]);
    }

    public static String getErrorMessage(int id) {
        return getMessage(id);
    }

    public static String getPattern(int id, Object[] args) {
        return getPattern(String.valueOf(id), args);
    }

    public static String getPattern(String key, Object[] args) {
        // Loaded on the first lookup when loadResourceBundle was not called before.
        if (bundle == null) {
            loadResourceBundle();
        }
        try {
            return MessageFormat.format(bundle.getString(key), args);
        } catch (MissingResourceException e) {
            // A missing key returns the key itself, so the id shows instead of an exception.
            return key;
        }
    }
}
