package com.telvizo.cyto;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Task;

/**
 * Ant task that copies a file into a target folder.
 * If a file of the same name already exists there, a timestamp is added to the new file name.
 */
public class CopyFileTask extends Task {

    private static Logger objLogger = Logger.getLogger(CopyFileTask.class.getName());

    //source file path
    private String sourceFile = null;

    //destination folder path
    private String targetFile = null;

    /**
     * Returns the file to copy.
     */
    public String getSourceFile() {
        return sourceFile;
    }

    /**
     * Sets the file to copy.
     */
    public void setSourceFile(String sourceFile) {
        this.sourceFile = sourceFile;
    }

    /**
     * Returns the copy target directory.
     */
    public String getTargetFile() {
        return targetFile;
    }

    /**
     * Sets the copy target directory.
     */
    public void setTargetFile(String targetFile) {
        this.targetFile = targetFile;
    }

    /**
     * Runs the task from the command line.
     *
     * @param args list of arguments for the method.
     */
    public static void main(String[] args) {
        objLogger.debug("CopyFileTask main() method started");
        CopyFileTask cft = new CopyFileTask();
        /**
         * Providing source location in args[0] and destination location in args[1]
         */
        if (args.length >= 2 && args[0] != null && args[1] != null) {
            cft.setSourceFile(args[0]);
            objLogger.debug("args[0]:=" + args[0]);
            cft.setTargetFile(args[1]);
            objLogger.debug("args[1]:=" + args[1]);
            cft.execute();
        }
        objLogger.debug("CopyFileTask main() method end");
    }

    /**
     * copy file from one folder to another.
     */
    public void execute() {
        objLogger.debug("CopyFileTask execute() method started");
        try {
            // Nothing is copied when either path is unset, and no message is logged in that case.
            if (sourceFile != null && targetFile != null) {
                File srcFile = CytoUtil.getCanonicalizedFile(null, sourceFile, false);
                File tgtFile = CytoUtil.getCanonicalizedFile(targetFile, srcFile.getName(), false);
                // Retries until the candidate name is free. Each candidate is built from the
                // source name, not from the previous candidate, so only one suffix is ever added.
                while (tgtFile.exists()) {
                    //get the extension of the file
                    String fileName = srcFile.getName();
                    // The split is at the last dot, so "scan.tar.gz" becomes
                    // "scan.tar_<nanos>.gz". A name with no dot, such as "README", gets the suffix
                    // at the end and an empty extension.
                    int extIndex = fileName.lastIndexOf('.');
                    if (extIndex < 0) {
                        extIndex = fileName.length();
                    }
                    String baseName = fileName.substring(0, extIndex);
                    String ext = fileName.substring(extIndex);
                    //create new file name
                    fileName = baseName + "_" + System.nanoTime() + ext;
                    //get a new file
                    tgtFile = CytoUtil.getCanonicalizedFile(targetFile, fileName, false);
                }
                //copy source file to target file
                CGHUtil.copyFile(srcFile, tgtFile);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the calling Ant build continues after a
            // failed copy.
            objLogger.error(new CGHException(1000, e));
        }
        objLogger.debug("CopyFileTask execute() method end");
    }
}
