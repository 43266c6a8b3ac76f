/*
 * Writes and reads Java-serialized objects as files <base>/<kind>/<id>/<name>.bin, with the base
 * folder looked up anew on every call. Writing goes through getBinaryFileName, which creates the
 * object's folder. Reading and deleting use getObjectDirectory, which does not, so reading an
 * object never written gives null. Each file holds a single object, replaced whole on each write.
 */
package com.telvizo.cgh.dal.persistence;

import com.telvizo.cgh.util.CGHUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Files in which the program keeps objects between runs, outside the database: one folder per
 * kind of object, one folder per object id in it, one file per name. The base folder is the
 * setting SERIALIZATION_DIR, or "serialized" in the program's data folder (~/.cyto).
 */
public class SerializationUtil {

    private static final Logger objLogger = Logger.getLogger(SerializationUtil.class.getName());

    /** The kind of the running workflows' status files (their kill requests, progress). */
    public static final int WORKFLOW_STATUS = 10;

    /** The base folder of all serialized objects. */
    public static String getSerializationDirectory() {
        // Read on every call, so changing the setting moves later reads and writes but not files
        // already written. A blank setting counts as none.
        String dir = CGHUtil.getProperty("SERIALIZATION_DIR", (String) null);
        if (dir == null || dir.trim().isEmpty()) {
            dir = System.getProperty("user.home") + File.separator + ".cyto" + File.separator + "serialized";
        }
        return dir;
    }

    /** The folder of one object of the given kind, e.g. <base>/10/<jobId>; not created here. */
    public static File getObjectDirectory(int type, String id) {
        // The kind and id go into the path as given; a null id becomes a folder named "null".
        return new File(getSerializationDirectory() + File.separator + type + File.separator + id);
    }

    /**
     * The path of the file that holds the named part of an object, e.g. <base>/10/<jobId>/killProcess.bin
     * for the kill request of a workflow job. Its folder is created, so the file can be written.
     */
    public static String getBinaryFileName(int type, String id, String name) {
        File folder = getObjectDirectory(type, id);
        // A folder that cannot be made is only logged; the write that follows then fails when it
        // opens the file.
        if (!folder.exists() && !folder.mkdirs()) {
            objLogger.error("could not create " + folder);
        }
        return new File(folder, name + ".bin").getPath();
    }

    /** Writes the object to the named file of the object. */
    public static void serialize(int type, String id, String name, Serializable object) throws IOException {
        // Opening the file truncates it, so the old object is gone before the new one is written.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getBinaryFileName(type, id, name)))) {
            out.writeObject(object);
        }
    }

    /** The object kept in the named file of the object; null when there is none. */
    public static Object deserialize(int type, String id, String name) throws IOException, ClassNotFoundException {
        File file = new File(getObjectDirectory(type, id), name + ".bin");
        // Checked without creating the folder, so reading leaves nothing behind on disk.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A damaged file gives IOException, and an object whose class cannot be loaded gives
            // ClassNotFoundException.
            return in.readObject();
        }
    }

    /** Deletes all files of the object; true when none is left. */
    public static boolean delete(int type, String id) {
        File folder = getObjectDirectory(type, id);
        if (!folder.exists()) {
            return true;
        }
        // Only the files directly in the folder are deleted; a subfolder stays and makes the final
        // folder.delete fail. listFiles gives null on an I/O error, and then only the folder
        // itself is tried.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // A file that cannot be deleted is logged, the rest are still tried, and the
                // folder then stays, so false is returned.
                if (!file.delete()) {
                    objLogger.error("could not delete " + file);
                }
            }
        }
        return folder.delete();
    }
}
