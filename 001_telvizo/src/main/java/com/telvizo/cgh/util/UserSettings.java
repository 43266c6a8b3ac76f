/*
 * Keeps the user's settings in one Properties object. It is read from the settings file on first
 * use, changed in memory, and written back only by save. Every access calls load() first, under
 * the class lock, so the file's values are in place before any get or set. Values whose lowercased
 * key contains "password" are encrypted through CytoUtil on set and decrypted on get.
 */
package com.telvizo.cgh.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The settings of the user signed in to this computer, kept between runs in the file named by the
 * setting USER_SETTINGS_FILE (by default .cghanalytics/UserSettings.properties in the user's home
 * folder). Values whose key names a password are kept encrypted.
 */
public class UserSettings {

    private static final Logger objLogger = Logger.getLogger(UserSettings.class.getName());

    /**
     * All settings as they are held in the file, with secret values still encrypted; guarded by
     * the class lock.
     */
    private static final Properties settings = new Properties();

    /**
     * Set once the file has been tried, even if reading failed, so a broken file is not reread and
     * the settings start empty.
     */
    private static boolean loaded;

    /** The file the settings are kept in. */
    public static File getSettingsFile() {
        String defaultPath = System.getProperty("user.home") + File.separator + ".cghanalytics" + File.separator
                + "UserSettings.properties";
        // CGHUtil's USER_SETTINGS_FILE wins over the home-folder default, and the path is worked
        // out again on every call.
        return new File(CGHUtil.getProperty("USER_SETTINGS_FILE", defaultPath));
    }

    /** Reads the settings file the first time a setting is used; a missing file means no settings. */
    private static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        File file = getSettingsFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch (IOException e) {
                objLogger.error("Cannot read the user settings " + file, e);
            }
        }
    }

    /**
     * The test ignores case: "DbPassword" and "PASSWORD_FE" are both secret.
     */
    private static boolean isSecret(String key) {
        return key.toLowerCase().contains("password");
    }

    /** The setting, or null when it is not set. */
    public static synchronized String getProperty(String key) {
        return getProperty(key, null);
    }

    /** The setting, or defaultValue when it is not set. */
    public static synchronized String getProperty(String key, String defaultValue) {
        load();
        // Properties rejects a null key, so a null key reads as unset.
        String value = key == null ? null : settings.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        // An empty secret is returned as it is; no decryption is tried.
        if (isSecret(key) && value.length() > 0) {
            try {
                return CytoUtil.decryptPass(value);
            } catch (IllegalArgumentException e) {
                // A stored value that cannot be decrypted counts as unset.
                return defaultValue;
            }
        }
        return value;
    }

    /** The setting as true or false; defaultValue when it is not set. */
    public static boolean getProperty(String key, boolean defaultValue) {
        // The cast picks the String overload, not this boolean one.
        String value = getProperty(key, (String) null);
        // " TRUE " reads as true; any other text, such as "yes", reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /** Sets the setting (kept on save); a null key is ignored, a null value removes the setting. */
    public static synchronized void setProperty(String key, String value) {
        if (key == null) {
            return;
        }
        // Loading first keeps a later first load from overwriting this change with the file's old
        // value.
        load();
        if (value == null) {
            settings.remove(key);
        } else {
            // Empty secrets are stored unencrypted, to match the read side.
            settings.setProperty(key, isSecret(key) && value.length() > 0 ? CytoUtil.encryptPass(value) : value);
        }
    }

    /** Sets the setting to "true" or "false"; a null key is ignored, a null value removes it. */
    public static void setProperty(String key, Boolean value) {
        setProperty(key, value == null ? null : value.toString());
    }

    /** Writes the settings (with the partner settings of the workspace) to the settings file; false when it cannot be written. */
    public static synchronized boolean save() {
        load();
        // Runs before the store, so any setting it sets is written in this same save.
        PartnerSettings.keepWorkspaceSettings();
        File file = getSettingsFile();
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) {
            // The result is not checked; a folder that cannot be made shows up as the write's
            // IOException.
            folder.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, "User settings");
            return true;
        } catch (IOException e) {
            objLogger.error("Cannot write the user settings " + file, e);
            return false;
        }
    }
}
