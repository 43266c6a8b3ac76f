/*
 * Reads a few fields from classic TIFF scans by hand. The 8-byte header gives the byte order and
 * the offset of the first directory. Each 12-byte directory entry holds a tag, a type, a count,
 * and either the value itself or the offset of the value. From these the class reports a slide's
 * barcode and whether a scan is cropped. It also checks attribute values, derives per-sample array
 * IDs and lists the Feature Extraction program's XML files.
 */
package com.telvizo.sampleutility.application.utility;

import com.telvizo.cgh.util.CGHUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for the samples: the barcode and cropping of a scanned image, the check of an attribute
 * value, the array IDs of a run and the Feature Extraction program's folder and files.
 */
public class UtilityUtil {

    /** The TIFF tag DocumentName, which holds the barcode of the scanned slide. */
    private static final int DOCUMENT_NAME = 269;

    /** The TIFF field type ASCII. */
    private static final int ASCII = 2;

    /** The TIFF tags XPosition and YPosition: where the image starts on the page (the slide). */
    private static final int X_POSITION = 286;
    private static final int Y_POSITION = 287;

    /** The TIFF field type RATIONAL (two unsigned 32-bit numbers). */
    private static final int RATIONAL = 5;

    /**
     * The barcode of a scanned microarray image: the text of the TIFF tag DocumentName (269) of its
     * first image, trimmed. "NOBARCODE" when the tag is missing or empty; "path: Not a TIFF file"
     * when the file is no (classic) TIFF, "path: Cannot read TIFF header" when it cannot be read.
     */
    public static String getBarcodeFromImage(String path) {
        // A missing file makes the constructor throw, which ends in the "Cannot read TIFF header"
        // text.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[8];
            int length = file.read(header);
            ByteOrder order;
            // Fewer than two bytes cannot show a byte order; "II" marks little-endian and "MM"
            // big-endian.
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
            // 42 is TIFF's identifying number, so any other value, BigTIFF's included, stops here.
            if (head.getShort(2) != 42) {
                return path + ": Not a TIFF file";
            }
            // The offset is unsigned, so it is widened before seeking; an offset past the end of
            // the file makes readFully throw.
            file.seek(head.getInt(4) & 0xffffffffL);
            byte[] count = new byte[2];
            file.readFully(count);
            // The entry count is an unsigned 16-bit number; 3 entries mean 36 bytes to read.
            byte[] entries = new byte[12 * (ByteBuffer.wrap(count).order(order).getShort() & 0xffff)];
            file.readFully(entries);
            ByteBuffer entry = ByteBuffer.wrap(entries).order(order);
            for (int at = 0; at < entries.length; at += 12) {
                // Only the first directory, which describes the first image, is searched, and only
                // a DocumentName of ASCII type counts.
                if ((entry.getShort(at) & 0xffff) == DOCUMENT_NAME && entry.getShort(at + 2) == ASCII) {
                    byte[] text = new byte[entry.getInt(at + 4)];
                    // Up to four bytes sit inside the entry's value field; longer text lies at the
                    // offset held there. Example: count 4 with bytes A, B, 1, NUL is read in place
                    // and becomes "AB1".
                    if (text.length <= 4) {
                        System.arraycopy(entries, at + 8, text, 0, text.length);
                    } else {
                        file.seek(entry.getInt(at + 8) & 0xffffffffL);
                        file.readFully(text);
                    }
                    // NUL terminators and outer spaces are dropped, so a tag holding only these is
                    // treated as missing.
                    String barcode = new String(text, StandardCharsets.US_ASCII).replace("\0", "").trim();
                    return barcode.isEmpty() ? "NOBARCODE" : barcode;
                }
            }
            return "NOBARCODE";
        } catch (IOException e) {
            // Any read failure, even one after the header, reports the header message.
            return path + ": Cannot read TIFF header";
        }
    }

    /**
     * Whether the value suits the attribute: for the type FIX_MULTI_VALUED it must be one of the
     * attribute's values; for data type 1 a whole number, for data type 2 a number; any other data
     * type takes any text.
     */
    public static boolean isValueValidForDataType(String value, int dataType, String type, ArrayList<String> listOfValues) {
        // The list check runs first and is skipped when no list is given; a listed value must
        // still pass the data type check.
        if ("FIX_MULTI_VALUED".equals(type) && listOfValues != null && !listOfValues.contains(value)) {
            return false;
        }
        try {
            // Values are trimmed: " 12 " passes type 1, while "1.5" fails type 1 but passes type
            // 2.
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

    /**
     * Whether the scanned image is a cropped part of the slide, not the whole scan: its first
     * image says it starts away from the slide's corner (the TIFF tags XPosition 286 or
     * YPosition 287 above 0). False for a file that is no TIFF or cannot be read.
     */
    public static boolean checkIfImageIsCropped(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // A null directory, for a file that is no TIFF, skips the loop and gives false.
            ByteBuffer entries = readFirstDirectory(file);
            for (int at = 0; entries != null && at < entries.limit(); at += 12) {
                int tag = entries.getShort(at) & 0xffff;
                // A rational never fits in the four-byte value field, so it is always read at its
                // offset.
                if ((tag == X_POSITION || tag == Y_POSITION) && entries.getShort(at + 2) == RATIONAL) {
                    byte[] rational = new byte[8];
                    file.seek(entries.getInt(at + 8) & 0xffffffffL);
                    file.readFully(rational);
                    ByteBuffer value = ByteBuffer.wrap(rational).order(entries.order());
                    long numerator = value.getInt(0) & 0xffffffffL;
                    // Example: an XPosition of 3/1 means cropped; 0/1, or a zero denominator, does
                    // not.
                    if (numerator > 0 && value.getInt(4) != 0) {
                        return true;
                    }
                }
            }
            return false;
        } catch (IOException e) {
            // A short or unreadable file, including one whose directory lies past its end, gives
            // false.
            return false;
        }
    }

    /** The 12-byte entries of the first image directory of a (classic) TIFF file, in its byte order; null when it is no TIFF. */
    private static ByteBuffer readFirstDirectory(RandomAccessFile file) throws IOException {
        byte[] header = new byte[8];
        // Unlike getBarcodeFromImage, any header shorter than eight bytes simply means no TIFF.
        if (file.read(header) < 8) {
            return null;
        }
        ByteOrder order;
        if (header[0] == 'I' && header[1] == 'I') {
            order = ByteOrder.LITTLE_ENDIAN;
        } else if (header[0] == 'M' && header[1] == 'M') {
            order = ByteOrder.BIG_ENDIAN;
        } else {
            return null;
        }
        ByteBuffer head = ByteBuffer.wrap(header).order(order);
        if (head.getShort(2) != 42) {
            return null;
        }
        // Uses the same layout as getBarcodeFromImage: an unsigned offset, an unsigned entry count
        // and 12 bytes per entry.
        file.seek(head.getInt(4) & 0xffffffffL);
        byte[] count = new byte[2];
        file.readFully(count);
        byte[] entries = new byte[12 * (ByteBuffer.wrap(count).order(order).getShort() & 0xffff)];
        file.readFully(entries);
        return ByteBuffer.wrap(entries).order(order);
    }

    /**
     * The ID that tells the arrays of a run apart. A single cell (IVF) sample has a Feature
     * Extraction file of its own on an array shared with others, so its ID is the file's name
     * without extension; any other sample keeps its array ID. Never null.
     */
    public static String getArrayIdFromParameters(boolean ivf, String arrayId, String filePath) {
        // A blank path falls back to the array ID, even for IVF samples.
        if (ivf && filePath != null && !filePath.trim().isEmpty()) {
            String name = new File(filePath.trim()).getName();
            // Only the last extension is cut: "/data/S01.v2.txt" gives "S01.v2". A name whose only
            // dot comes first, like ".s01", is kept whole.
            return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        }
        // A null array ID becomes an empty string.
        return arrayId == null ? "" : arrayId;
    }

    /** The folder of the Feature Extraction program (setting FE_LOCATION_PATH, by default FeatureExtraction in the working directory). */
    public static String getFELocationPath() {
        // The relative default resolves against the process's working directory.
        return CGHUtil.getProperty("FE_LOCATION_PATH", "FeatureExtraction");
    }

    /** The names of the grid templates that come with the Feature Extraction program (its GridTemplates folder). */
    public static List<String> getGridTemplateList() {
        return getXmlFileNames(new File(getFELocationPath(), "GridTemplates"));
    }

    /** The names of the protocols that come with the Feature Extraction program (its Protocols folder). */
    public static List<String> getProtocolList() {
        return getXmlFileNames(new File(getFELocationPath(), "Protocols"));
    }

    /** The names, without ".xml", of the XML files in the folder, sorted; empty when it has none. */
    private static List<String> getXmlFileNames(File folder) {
        List<String> names = new ArrayList<String>();
        // The extension test ignores case, so "Grid.XML" is listed as "Grid".
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
        // listFiles gives null for a missing or unreadable folder, which leaves the list empty.
        if (files != null) {
            for (File file : files) {
                names.add(file.getName().substring(0, file.getName().length() - 4));
            }
        }
        // Natural String order, so capitals sort before lower case.
        Collections.sort(names);
        return names;
    }
}
