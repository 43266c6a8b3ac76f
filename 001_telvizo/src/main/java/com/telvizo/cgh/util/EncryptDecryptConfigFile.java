/*
 * Reads a file, decrypts its entire text with CytoUtil.decryptPass and parses the result as
 * properties; a read or parse failure gives null instead of an exception.
 */
package com.telvizo.cgh.util;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Reads the program's encrypted settings files: a properties file whose whole text was encrypted
 * with CytoUtil.encryptPass.
 */
public class EncryptDecryptConfigFile {

    /** The settings of the encrypted file; null when it cannot be read or decrypted. */
    public static Properties decryptPropertiesFile(String path) {
        try {
            Properties properties = new Properties();
            properties.load(new StringReader(CytoUtil.decryptPass(Files.readString(Paths.get(path)))));
            return properties;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
