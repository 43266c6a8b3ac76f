package com.telvizo.sampleutility.application.utility;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Helpers for the samples: the barcode of a scanned image, the check of an attribute value.
 */
public class UtilityUtil {

    /** The TIFF tag DocumentName, which holds the barcode of the scanned slide. */
    private static final int DOCUMENT_NAME = 269;

    /** The TIFF field type ASCII. */
    private static final int ASCII = 2;

    /**
     * The barcode of a scanned microarray image: the text of the TIFF tag DocumentName (269) of its
     * first image, trimmed. "NOBARCODE" when the tag is missing or empty; "path: Not a TIFF file"
     * when the file is no (classic) TIFF, "path: Cannot read TIFF header" when it cannot be read.
     */
    public static String getBarcodeFromImage(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[8];
            int length = file.read(header);
            ByteOrder order;
            if (length < 2) {
                return path + ": Cannot read TIFF header";
            } else if (header[0] == 'I' && header[1] == 'I') {
                order = ByteOrder.LITTLE_ENDIAN;
            } else if (header[0] == 'M' && header[1] == 'M') {
                order = ByteOrder.BIG_ENDIAN;
            } else {
                return path + ": Not a TIFF file";
            }
            if (length < 8) {
                return path + ": Cannot read TIFF header";
            }
            ByteBuffer head = ByteBuffer.wrap(header).order(order);
            if (head.getShort(2) != 42) {
                return path + ": Not a TIFF file";
            }
            file.seek(head.getInt(4) & 0xffffffffL);
            byte[] count = new byte[2];
            file.readFully(count);
            byte[] entries = new byte[12 * (ByteBuffer.wrap(count).order(order).getShort() & 0xffff)];
            file.readFully(entries);
            ByteBuffer entry = ByteBuffer.wrap(entries).order(order);
            for (int at = 0; at < entries.length; at += 12) {
                if ((entry.getShort(at) & 0xffff) == DOCUMENT_NAME && entry.getShort(at + 2) == ASCII) {
                    byte[] text = new byte[entry.getInt(at + 4)];
                    if (text.length <= 4) {
                        System.arraycopy(entries, at + 8, text, 0, text.length);
                    } else {
                        file.seek(entry.getInt(at + 8) & 0xffffffffL);
                        file.readFully(text);
                    }
                    String barcode = new String(text, StandardCharsets.US_ASCII).replace("\0", "").trim();
                    return barcode.isEmpty() ? "NOBARCODE" : barcode;
                }
            }
            return "NOBARCODE";
        } catch (IOException e) {
            return path + ": Cannot read TIFF header";
        }
    }

    /**
     * Whether the value suits the attribute: for the type FIX_MULTI_VALUED it must be one of the
     * attribute's values; for data type 1 a whole number, for data type 2 a number; any other data
     * type takes any text.
     */
    public static boolean isValueValidForDataType(String value, int dataType, String type, ArrayList<String> listOfValues) {
        if ("FIX_MULTI_VALUED".equals(type) && listOfValues != null && !listOfValues.contains(value)) {
            return false;
        }
        try {
            if (dataType == 1) {
                Long.parseLong(value.trim());
            } else if (dataType == 2) {
                Double.parseDouble(value.trim());
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
