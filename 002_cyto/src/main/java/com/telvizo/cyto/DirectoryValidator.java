/*
 * Loads a properties file and checks four directory settings: saf.dir and image.dir for read
 * access, and saf.archive.dir and image.archive.dir for write access. When a configured path fails
 * its check, the path is converted to backslash form and passed to
 * CGHUtil.getAbsolutePathForSharedLocation. The result is converted back to forward slashes and
 * checked again. Each resolved path that passes replaces its property value. The whole set is then
 * written back to the same file. The first directory that fails stops the run before anything is
 * written, and an AutoMsg-prefixed message is logged through Ant.
 */
package com.telvizo.cyto;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Task;

/**
 * This class will validate and set the directories mentioned in properties files.
 *
 */
public class DirectoryValidator extends Task {

    private static Logger objLogger = Logger.getLogger(DirectoryValidator.class.getName());

    //Installation Properties file location.
    private String propertyFile = null;


    /**
     * Returns the location of Installation Properties file.
     */
    public String getPropertyFile() {
        return propertyFile;
    }

    /**
     * Sets default properties file.
     *
     * @param propertyFile is the properties file
     */
    public void setPropertyFile(String propertyFile) {
        this.propertyFile = propertyFile;
    }


    /**
     * Runs the validation from the command line.
     *
     * @param args list of arguments for the method.
     */
    public static void main(String[] args) {
        objLogger.debug("DirectoryValidator main() started.");
        DirectoryValidator directoryValidator = new DirectoryValidator();
        objLogger.debug("Property file : " + args[0]);
        // The properties file path must be the first argument, and it is read before the try block
        // below.
        directoryValidator.setPropertyFile(args[0]);
        try {
            // execute catches its own exceptions, so this handler only logs anything else that
            // escapes.
            directoryValidator.execute();
        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e));
        }
        objLogger.debug("DirectoryValidator main() ended.");
    }

    /**
     * set the properties.
     */
    public void execute() {
        objLogger.debug("execute() started.");
        Properties props = new Properties();
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The same canonicalizing call is used again when writing, so the file that is read
            // and the file that is rewritten resolve to the same location.
            inputStream = new FileInputStream(CytoUtil.getCanonicalizedFile(null, propertyFile, false));
            props.load(inputStream);
            // The assignment inside each condition means a missing key skips that check entirely,
            // and the key stays absent from the stored file.
            String sourceDirectory = null;
            //Validate if source directory exists
            if ((sourceDirectory = props.getProperty("saf.dir")) != null) {
                // The path is first tested exactly as configured. A readable path is left
                // untouched, in its original slash form, and no shared-location lookup is done for
                // it.
                if ((!CGHUtil.canRead(sourceDirectory))) {
                    // For example, "a/b/saf" becomes "a\b\saf" before the lookup.
                    sourceDirectory = sourceDirectory.replace("/", "\\");
                    String absolutePathOfSharedLocation = CGHUtil
                            .getAbsolutePathForSharedLocation(sourceDirectory);
                    objLogger.debug("absolutePathOfSharedLocation : " + absolutePathOfSharedLocation);
                    // A null lookup result is treated as no access. Returning here skips the store
                    // step, so the file keeps all its original values, even those already replaced
                    // in memory.
                    if (absolutePathOfSharedLocation == null) {
                        logMessage("Do not have read access to : " + sourceDirectory);
                        objLogger.error("Do not have read access to : " + sourceDirectory);
                        return;
                    }
                    // The result is switched back to forward slashes, so both the retest and the
                    // stored value use that form.
                    absolutePathOfSharedLocation = absolutePathOfSharedLocation.replace("\\", "/");

                    if (!CGHUtil.canRead(absolutePathOfSharedLocation)) {
                        logMessage("Do not have read access to : " + absolutePathOfSharedLocation);
                        objLogger.error("Do not have read access to : "
                                + absolutePathOfSharedLocation);
                        return;
                    } else {
                        // This only updates the in-memory copy. It reaches disk only if all the
                        // checks that follow also pass.
                        props.setProperty("saf.dir", absolutePathOfSharedLocation);
                    }
                }
            }
            String sourceArchiveDirectory = null;
            // Validate if source archive directory exists
            if ((sourceArchiveDirectory = props.getProperty("saf.archive.dir")) != null) {
                // The archive directories are tested for write access, whereas the source and
                // image directories are tested for read access.
                if ((!CGHUtil.canWrite(sourceArchiveDirectory))) {
                    sourceArchiveDirectory = sourceArchiveDirectory.replace("/", "\\");
                    String absolutePathOfSharedLocation = CGHUtil
                            .getAbsolutePathForSharedLocation(sourceArchiveDirectory);
                    objLogger.debug("absolutePathOfSharedLocation : " + absolutePathOfSharedLocation);
                    if (absolutePathOfSharedLocation == null) {
                        logMessage("Do not have write access to : " + sourceArchiveDirectory);
                        objLogger.error("Do not have write access to : " + sourceArchiveDirectory);
                        return;
                    }
                    absolutePathOfSharedLocation = absolutePathOfSharedLocation.replace("\\", "/");
                    if (!CGHUtil.canWrite(absolutePathOfSharedLocation)) {
                        logMessage("Do not have write access to : " + absolutePathOfSharedLocation);
                        objLogger.error("Do not have write access to : "
                                + absolutePathOfSharedLocation);
                        return;
                    } else {
                        props.setProperty("saf.archive.dir", absolutePathOfSharedLocation);
                    }
                }
            }
            String imageDirectory = null;
            // Validate if image directory exists
            if ((imageDirectory = props.getProperty("image.dir")) != null) {
                // This follows the same read-check pattern as saf.dir, applied to the image
                // directory.
                if ((!CGHUtil.canRead(imageDirectory))) {
                    imageDirectory = imageDirectory.replace("/", "\\");
                    String absolutePathOfSharedLocation = CGHUtil
                            .getAbsolutePathForSharedLocation(imageDirectory);
                    objLogger.debug("absolutePathOfSharedLocation : " + absolutePathOfSharedLocation);
                    if (absolutePathOfSharedLocation == null) {
                        logMessage("Do not have read access to : " + imageDirectory);
                        objLogger.error("Do not have read access to : " + imageDirectory);
                        return;
                    }
                    absolutePathOfSharedLocation = absolutePathOfSharedLocation.replace("\\", "/");
                    if (!CGHUtil.canRead(absolutePathOfSharedLocation)) {
                        logMessage("Do not have read access to : " + absolutePathOfSharedLocation);
                        objLogger.error("Do not have read access to : "
                                + absolutePathOfSharedLocation);
                        return;
                    } else {
                        props.setProperty("image.dir", absolutePathOfSharedLocation);
                    }
                }
            }
            String imageArchiveDirectory = null;
            // Validate if image archive directory exists
            if ((imageArchiveDirectory = props.getProperty("image.archive.dir")) != null) {

                // This follows the same write-check pattern as saf.archive.dir, applied to the
                // image archive directory.
                if ((!CGHUtil.canWrite(imageArchiveDirectory))) {
                    imageArchiveDirectory = imageArchiveDirectory.replace("/", "\\");
                    String absolutePathOfSharedLocation = CGHUtil
                            .getAbsolutePathForSharedLocation(imageArchiveDirectory);
                    objLogger.debug("absolutePathOfSharedLocation : " + absolutePathOfSharedLocation);
                    if (absolutePathOfSharedLocation == null) {
                        logMessage("Do not have write access to : " + imageArchiveDirectory);
                        objLogger.error("Do not have write access to : " + imageArchiveDirectory);
                        return;
                    }
                    absolutePathOfSharedLocation = absolutePathOfSharedLocation.replace("\\", "/");
                    if (!CGHUtil.canWrite(absolutePathOfSharedLocation)) {
                        logMessage("Do not have write access to : " + absolutePathOfSharedLocation);
                        objLogger.error("Do not have write access to : "
                                + absolutePathOfSharedLocation);
                        return;
                    } else {
                        props.setProperty("image.archive.dir", absolutePathOfSharedLocation);
                    }
                }
            }
            // The output stream is opened only after every check has passed. Opening it truncates
            // the file, which is safe because props already holds everything that was loaded.
            outputStream = new FileOutputStream(CytoUtil.getCanonicalizedFile(null, propertyFile, false));
            // Properties.store writes the empty comment line and a timestamp line first. It does
            // not keep the original key order, and comments from the loaded file are lost because
            // load discards them.
            props.store(outputStream, "");
        } catch (FileNotFoundException fnfe) {
            objLogger.debug("Error (FileNotFoundException) occured in DirectoryValidator execute(): " + fnfe.getMessage());
            objLogger.error(new CGHException(1000, fnfe));
        } catch (IOException ioe) {
            objLogger.debug("Error (IOException) occured in DirectoryValidator execute(): " + ioe.getMessage());
            objLogger.error(new CGHException(1000, ioe));
        } catch (Exception e) {
            objLogger.debug("Error occured in DirectoryValidator execute(): " + e.getMessage());
            objLogger.error(new CGHException(1000, e));
        } finally {
            //close input stream
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    objLogger.error(new CGHException(1000, e));
                }
            }
            //close output stream
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    objLogger.error(new CGHException(1000, e));
                }
            }
        }
        objLogger.debug("execute() end.");
    }

    /**
     * Logs the message with the "AutoMsg" prefix while workspace flag 31756 is set.
     */
    private void logMessage(String message) {
        // The workspace flag is raised only around the single log call and cleared right after it,
        // so it covers just this one message.
        WorkSpace.getInstance().set(31756, true);
        log("AutoMsg" + message);
        WorkSpace.getInstance().set(31756, false);
    }
}
