/*
 * Opens a SAF for reading line by line in a charset taken from settings. Two shared static flags
 * drive a single retry in the other charset.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.util.CGHUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a sample attribute file (SAF) line by line, in the charset of the setting
 * ENCODING_CHARSET_FOR_IMPORTING_SAF (UTF8 by default). A reader made while secondAttempt is set
 * reads in the other of UTF8 and Shift-JIS, and leaves no attempt after it.
 */
public class SAFFileReader {

    /** Whether a second reading in the other charset may still be tried. */
    public static boolean isAttemptLeft = true;

    /** Set to make the next reader the second attempt. */
    public static boolean secondAttempt = false;

    private final BufferedReader reader;

    public SAFFileReader(String fileName) throws IOException {
        String charset = CGHUtil.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF", "UTF8");
        if (secondAttempt) {
            // Any setting other than exactly "UTF8" switches to UTF8, so a setting of "UTF-8"
            // retries in the same encoding.
            charset = "UTF8".equals(charset) ? "Shift-JIS" : "UTF8";
            secondAttempt = false;
            // Both flags change before the file is opened, so the retry is used up even if opening
            // fails.
            isAttemptLeft = false;
        }
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), charset));
    }

    /** The next line, or null at the end of the file. */
    public String readLine() throws IOException {
        return reader.readLine();
    }

    public void close() throws IOException {
        reader.close();
    }
}
