package com.telvizo.cyto;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CytoUtil;

import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Task;

/**
 * This class has been created to customize the delete task provided by ANT.
 * This class deletes a file.
 */

public class DeleteFileTask extends Task {

    private static Logger objLogger = Logger.getLogger(DeleteFileTask.class.getName());

    //the file which needs to be deleted.
    private String fileToDelete = null;

    /**
     * Returns the name of the file that the delete task should delete.
     *
     * @return the name of the file to delete
     */
    public String getFileToDelete() {
        return fileToDelete;
    }

    /**
     * Sets the name of the file that the delete task should delete.
     *
     * @param fileToDelete the name of the file to delete
     */
    public void setFileToDelete(String fileToDelete) {
        this.fileToDelete = fileToDelete;
    }


    /**
     * Runs the task from the command line.
     *
     * @param args list of arguments for the method.
     */
    public static void main(String[] args) {
        DeleteFileTask dft = new DeleteFileTask();
        try {
            objLogger.debug("DeleteFileTask main() method started");
            //get the location of the file to be deleted as the first argument
            if (args.length >= 1 && args[0] != null) {
                dft.setFileToDelete(args[0]);
                objLogger.debug("args[0]:=" + args[0]);
                dft.execute();
            }
            objLogger.debug("DeleteFileTask main() method end");
        } catch (Exception e) {
            dft.log("Unable to delete file: " + dft.fileToDelete);
            objLogger.error(e);
            objLogger.error("Unable to delete file: " + dft.fileToDelete);
        }
    }

    /**
     * delete file from the folder
     */
    public void execute() {
        try {
            objLogger.debug("DeleteFileTask execute() method started");
            if (fileToDelete != null) {
                // Files.delete throws NoSuchFileException for a missing file and
                // DirectoryNotEmptyException for a non-empty directory. These and other
                // IOExceptions end in the catch below, so the build is not failed.
                Files.delete(CytoUtil.getCanonicalizedFile(null, fileToDelete, false).toPath());
            }
            objLogger.debug("DeleteFileTask execute() method end");
        } catch (Exception e) {
            // Only this message reaches the Ant log, with the AutoMsg prefix. The debug and error
            // entries go to log4j only.
            logMessage("Unable to delete file " + fileToDelete + ", Please close the file if it is opened.");
            objLogger.debug("File " + fileToDelete + "  is not deleted.");
            objLogger.error(new CGHException(e));
        }
    }

    /**
     * Logs the message with the "AutoMsg" prefix while workspace flag 31756 is set.
     */
    private void logMessage(String message) {
        // The flag is set only around the single log call, so later log output does not carry it.
        WorkSpace.getInstance().set(31756, true);
        log("AutoMsg" + message);
        WorkSpace.getInstance().set(31756, false);
    }
}
