/*
 * For each job checked in the review dialog, writes one zip per record into the folder held in the
 * workspace, naming each zip after the record's array barcode. For each record it gathers the
 * sample output folder and the common report folder, and creates the log-ratio text file through
 * two save workers when that file is missing. It then writes the files that ZipConfigReader's
 * properties or the record's report names allow. Counts of records and jobs that were skipped or
 * not created decide which summary dialog is posted to the Swing event thread. doJob clears
 * zipFailed, and createZip sets it only when an IOException ends the export.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.WSaveDesignDataFromTables;
import com.telvizo.cgh.application.worker.WSaveQCMetricsForGGX;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.CghDAO;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 
 * This class zip all the workflow results and reports
 * 
 */
public class WExportReportsToZip extends Worker {
    private static Logger objLogger = Logger.getLogger(WExportReportsToZip.class.getName());

    /**
     * Set only in the IOException handler of createZip and cleared at the start of each doJob, so
     * it reflects the latest run.
     */
    private boolean zipFailed;

    /**
     * @see com.telvizo.cgh.application.worker.Worker#doJob()
     */
    @Override
    public boolean doJob() {
        // Failures are handled inside createZip; an I/O error while zipping makes the worker report failure.
        zipFailed = false;
        createZip();
        // A CGHException is caught and printed inside createZip and still yields true. Runtime
        // exceptions, such as the one from a missing overwrite flag, are not caught and leave this
        // method.
        return !zipFailed;
    }

    private void createZip() {
        // Also receives a barcode when finishing or reopening that record's zip raises
        // ZipException; the summary dialog reads this list.
        ArrayList<String> jobsSkipped = new ArrayList<String>();// Barcodes
                                                                // skipped
                                                                // because the
                                                                // zip file
                                                                // already
                                                                // exists or
                                                                // is empty
        CghDAO workFlowStatusDAO = AbstractPersistenceType.getInstance().getWorkflowStatusDAO();
        BufferedWriter out = null;
        WorkSpace obj = WorkSpace.getInstance();
        // These streams are reassigned for each record and closed inside the loop; they are
        // declared here only so every iteration can share them.
        FileOutputStream dest = null;
        BufferedOutputStream buff = null;
        ZipOutputStream out1 = null;
        try {

            // Unboxed straight into a boolean, so the workspace must hold this flag. A missing
            // value throws NullPointerException before any zip is made.
            boolean overwriteZip = (Boolean) obj.get(CytoWorkspaceKeys.OVERWRITE_ZIP_FILE_CHECK);
            Object objFilePathForZip = obj.get(CytoWorkspaceKeys.FILE_PATH_FOR_ZIP);
            String filePath = "";
            // With no target folder in the workspace, nothing is exported, no dialog is shown and
            // the selected experiment is left as it is.
            if (objFilePathForZip != null) {
                filePath = (String) objFilePathForZip;
                NewReviewUI jideReviewDialog = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog")).getViewComponent();
                ArrayList<String> jobs = new ArrayList<String>(); // List of
                                                                  // jobs
                jobs.addAll(jideReviewDialog.getCheckedJobs());
                String jobIDs = "";
                String jobStatus = "";
                // Advanced once per job that has records, not once per record, and not for jobs
                // without records. Example with three checked jobs where the second has no
                // records: messages for the first job's records show 1 and those for the third
                // show 2, each out of 3.
                int i = 1;// Counter to show the progress message for each job

                // filesOrJobsNotCreated counts records whose micro array is missing plus jobs with
                // no records. totalJobcount counts those too, as well as every record that was
                // skipped or zipped, so both counters mix records and jobs in one unit.
                int filesOrJobsNotCreated = 0;
                int totalJobcount = 0;
                for (Iterator iter = jobs.iterator(); iter.hasNext();) {
                    jobIDs = (String) iter.next();
                    // The result is cast to ArrayList, so getRecordsForJob must return one.
                    ArrayList<Record> recordsForJob = (ArrayList<Record>) CGHUtil.getRecordsForJob(jobIDs);
                    jobStatus = null;
                    if (!recordsForJob.isEmpty()) {
                        String barCode = "";
                        String folderNameForMicroArrayAndJob = null;
                        String outPutFolder = null;
                        String storagePathForReports = null;
                        for (Record record : recordsForJob) {

                            MicroArray microArrayByID2 = obj.getMicroArrays().getMicroArrayByID(record.getArrayID());
                            if (microArrayByID2 != null) {
                                barCode = microArrayByID2.getBarCode();
                                CGHUtil.setProgressMessage(CGHMessages.getMessage(32195) + " " + barCode + " ( " + i + CGHMessages.getMessage(80173) + jobs.size() + " )");
                            } else {
                                /*
                                 * No micro array (and so no barcode) for this
                                 * record; count it as not created and move on
                                 * to the next record.
                                 */
                                ++filesOrJobsNotCreated;
                                ++totalJobcount;
                                continue;
                            }
                            // Looked up again for every record of the job. A null result throws on
                            // the next line and ends the export, because only IOException and
                            // CGHException are caught.
                            Map jobPropertiesMap = (Map) workFlowStatusDAO.getValue(jobIDs, "WORKFLOW_JOB_PROPERTIES", null);
                            String outputFolderName = (String) jobPropertiesMap.get("JOB_OUTPUT_FOLDER_NAME");
                            folderNameForMicroArrayAndJob = CGHUtil.getFolderNameForMicroArrayAndJob(microArrayByID2, jobIDs);
                            String JOB_OUTPUT_DIR = (String) jobPropertiesMap.get("JOB_OUTPUT_DIR");
                            outPutFolder = (String) record.getProperties().get("outPutFolder");
                            String folderPath = null;
                            // The stored folder is used only when it is set and missing on disk,
                            // after an attempt to relocate it. When it is null or still exists,
                            // the path is built from the job's output directory and output folder
                            // name instead.
                            if (outPutFolder != null && !new File(outPutFolder).exists()) {
                                /*
                                 * The stored output folder is missing; try to
                                 * resolve it under the current workflow output
                                 * directory.
                                 */
                                String searchString = "Workflow_Reports\\";
                                // The search is for a literal backslash-separated segment, so
                                // paths stored with forward slashes are not relocated. Example: a
                                // stored "D:\old\Workflow_Reports\JobA" and an output directory of
                                // "E:\data\Workflow_Reports\" give
                                // "E:\data\Workflow_Reports\JobA". When that path exists, it
                                // replaces the stored value in the record's properties.
                                int indexOfSearchString = outPutFolder.indexOf(searchString);
                                if (indexOfSearchString != -1) {
                                    String possibleOutputDirPath = CGHUtil.getWorkflowOutputDirectory();
                                    String workFolderOutPutPath = possibleOutputDirPath.replace(searchString, outPutFolder.substring(indexOfSearchString));
                                    if (new File(workFolderOutPutPath).exists()) {
                                        record.getProperties().put("outPutFolder", workFolderOutPutPath);
                                        outPutFolder = workFolderOutPutPath;
                                    }
                                }
                                // Used even when relocation failed; that folder is then absent and
                                // adds no files below.
                                folderPath = outPutFolder + File.separator + folderNameForMicroArrayAndJob;
                            } else {
                                folderPath = JOB_OUTPUT_DIR + "/" + outputFolderName + "/Samples/" + folderNameForMicroArrayAndJob + "/";
                            }
                            // Folder where the log-ratio file is looked for and, when it is
                            // missing, written.
                            String tempfolderPath = folderPath + File.separator + CGHMessages.getMessage(83189) + File.separator;
                            ArrayList<File> files = new ArrayList<File>();
                            File folderPathFile = new File(folderPath);
                            // Missing folders are simply left out, so a record can end up with an
                            // empty file list.
                            if (folderPathFile.exists()) { // Checks if the
                                                           // folder with the
                                                           // specified Job name
                                                           // exists
                                files.add(folderPathFile);
                            }

                            storagePathForReports = null;
                            // Records judged old by isRecordOld with 2.5f take their reports from
                            // the migrated-job storage path; all others use the job's common
                            // storage report path.
                            if (CytoUtil.isRecordOld(record, 2.5f)) {
                                storagePathForReports = CytoUtil.getCommonStoragePathForMigratedJobs(record);
                            } else {
                                storagePathForReports = CGHUtil.getCommonStorageReportPath(outputFolderName, jobIDs);
                            }

                            File jobAndSampleCcommonFolder = new File(storagePathForReports);

                            if (jobAndSampleCcommonFolder.exists()) {// Checks
                                                                     // if
                                                                     // the
                                                                     // foder of
                                                                     // job
                                                                     // and
                                                                     // sample
                                                                     // comman
                                                                     // pdfes
                                                                     // for
                                                                     // the
                                                                     // specified
                                                                     // Job name
                                                                     // exists
                                files.add(jobAndSampleCcommonFolder);
                            }
                            /* Check if zip file aldready exists or not. */
                            String zipFilePath = filePath + File.separator + barCode + ".zip";
                            File zipFile = new File(zipFilePath);
                            boolean fileExists = zipFile.exists();
                            if (fileExists) {
                                // A skipped record still counts toward totalJobcount, which keeps
                                // the all-skipped dialog case reachable.
                                if (!overwriteZip) {
                                    jobsSkipped.add(barCode);
                                    // //Continue to next job only if
                                    // "Overwrite Zip file" check box is
                                    // unselected else overwrite the zip file
                                    // which is aldready existing.
                                    ++totalJobcount;
                                    continue;
                                } else {
                                    /* Overwrite the zip file if exists */
                                    zipFile.delete();
                                }

                            }
                            String tempFileName = tempfolderPath + "CGH_Log_Ratio_" + barCode + ".txt";
                            File tempFileObj = new File(tempFileName);
                            // The log-ratio file is created only once; an existing one is reused
                            // as it is.
                            if (!tempFileObj.exists()) {
                                try {
                                    WSaveDesignDataFromTables wSaveDesignDataFromTables = new WSaveDesignDataFromTables();
                                    String designId = record.getDesignId();
                                    // These workspace entries receive the record's design id, the
                                    // full log-ratio file path and its folder just before the save
                                    // workers run.
                                    obj.set(31765, designId);
                                    obj.set(3107, tempfolderPath + "CGH_Log_Ratio_" + barCode + ".txt");
                                    obj.set(3106, tempfolderPath);
                                    wSaveDesignDataFromTables.doJob(record, true);
                                    WSaveQCMetricsForGGX wSaveQCMetricsForGGXObj = new WSaveQCMetricsForGGX();
                                    wSaveQCMetricsForGGXObj.doJob(record, barCode);
                                } catch (Exception e) {
                                    // Errors from either worker are only logged; the zip is still
                                    // built from whatever files exist.
                                    objLogger.error("can't write the CGH_Log_Ratio.txt for barcode: " + barCode);
                                }
                            }
                            /*
                             * If the record contains the list of report names
                             * generated for the job, it is used to include the
                             * excel report files in the zip file.
                             */
                            List<String> reportNamesList = new ArrayList<String>();
                            Map propertyMap = record.getProperties();
                            if (propertyMap != null) {
                                String pdfIndicatorMaintainedDuringWorkflowExecution = (String) propertyMap.get("REPORT_NAMES_MAP_DURING_WORKFLOW_EXECUTION");
                                if (pdfIndicatorMaintainedDuringWorkflowExecution != null) {
                                    // The value is expected as entries joined by ";", each with
                                    // ":" between its parts, and only the second part is kept.
                                    // Example: "Summary:Report_A;Detail:Report_B" gives Report_A
                                    // and Report_B, which are later matched against the base names
                                    // of .xls files.
                                    String[] reportNamesArray = pdfIndicatorMaintainedDuringWorkflowExecution.split(";");
                                    if (reportNamesArray != null && reportNamesArray.length > 0) {
                                        for (String nameAndFormatAssociated : reportNamesArray) {
                                            String[] keyAndValue = nameAndFormatAssociated.split(":");
                                            if (keyAndValue != null && keyAndValue.length > 0) {
                                                reportNamesList.add(keyAndValue[1]);
                                            }
                                        }
                                    }
                                }
                            }

                            dest = new FileOutputStream(zipFilePath); // Creates
                                                                      // new file
                                                                      // if file
                                                                      // does
                                                                      // not
                                                                      // exists
                                                                      // and
                                                                      // overwites
                                                                      // file of
                                                                      // same
                                                                      // name if
                                                                      // it
                                                                      // already
                                                                      // exists
                            buff = new BufferedOutputStream(dest);
                            out1 = new ZipOutputStream(buff);
                            // Every collected folder is walked, and the entries written carry no
                            // folder path.
                            makeZipRecursive(files, out1, barCode, reportNamesList);
                            try {
                                // The streams are finished and closed before the same path is
                                // reopened as a ZipFile, so the entry count is read from a
                                // complete file.
                                out1.finish();
                                buff.close();
                                dest.close();
                                out1.close();
                                ZipFile zip = new ZipFile(zipFilePath);
                                int count = zip.size();
                                if (count == 0) {// delete the file if there are
                                                 // no files in the job zip
                                                 // folder
                                    jobsSkipped.add(barCode);
                                    zipFile.delete();
                                }
                                zip.close();
                            } catch (ZipException e) {
                                buff.close();
                                dest.close();
                                jobsSkipped.add(barCode);
                                zipFile.delete();
                            }
                            ++totalJobcount;
                        }
                        i++;
                    } else {
                        ++filesOrJobsNotCreated;
                        ++totalJobcount;
                    }
                }
                // Copied into final locals so the anonymous Runnable can read them.
                final int failedOrAborted = filesOrJobsNotCreated;
                final int jobcount = totalJobcount;
                // The summary is shown later on the Swing event thread, after all jobs are done.
                SwingUtilities.invokeLater(new Runnable() {
                    // Show the job skipped info to the users
                    @Override
                    public void run() {
                        // The cases are tried in order. Example: with no checked jobs, 0 == 0
                        // selects the first message. With two records, one zipped and one skipped
                        // as existing, there are 0 failed and 2 counted, so none of the first
                        // three cases match and the skipped barcode is listed.
                        if (failedOrAborted == jobcount) {
                            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(81003), CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);
                        } else if ((jobsSkipped.size() + failedOrAborted) == jobcount) {
                            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(81001), CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);
                        } else if (jobsSkipped.size() == 0) {
                            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80999), CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            // Barcodes are listed one per line as HTML in a label inside a scroll
                            // pane with a fixed preferred size, so a long list scrolls instead of
                            // growing the dialog.
                            String text = "<html>";
                            String aboutMessage = CGHMessages.getMessage(80998);
                            for (Iterator iterator = jobsSkipped.iterator(); iterator.hasNext();) {
                                text += "&nbsp;" + (String) iterator.next() + "<br/>";
                            }
                            text += "</html>";
                            JPanel panel = new JPanel();
                            panel.setLayout(new BorderLayout());
                            JLabel label = new JLabel(aboutMessage);
                            JLabel displayLabel = new JLabel(text);
                            displayLabel.setVerticalAlignment(JLabel.TOP);
                            JScrollPane scrollPane = new JScrollPane(displayLabel);
                            scrollPane.setBorder(null);
                            scrollPane.setLayout(new ScrollPaneLayout());
                            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                            scrollPane.setOpaque(true);
                            scrollPane.setPreferredSize(new Dimension(100, 80));
                            panel.add(label, java.awt.BorderLayout.NORTH);
                            panel.add(scrollPane, java.awt.BorderLayout.CENTER);
                            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), panel, CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                });

                /*
                 * set the experiment id to NULL
                 */
                obj.getExperiments().setSelectedExperimentId(null);
            }
        } catch (IOException e) {
            // Any IOException, whether from opening, closing or reopening a zip, lands here. It
            // stops processing of all remaining records and jobs, and no summary dialog is shown.
            zipFailed = true;
            final String errorText = "Error while zipping the reports: " + e.getMessage();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), errorText, CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
                }
            });

            /*
             * set the experiment id to NULL
			 */
            try {
                // The selected experiment is cleared here too, and a fixed error text is written
                // to a fixed file on drive C. Failures in these steps are only printed.
                obj.getExperiments().setSelectedExperimentId(null);
                //Create the file in C drive
                File errorFile = new File("C:" + File.separator + "CGHError.txt") ;
                //Write to the file
                out = new BufferedWriter(new FileWriter(errorFile));
                out.write("Error while zipping the reports");
                out.close();
            } catch (Exception e1) {
                e.printStackTrace();
            }
        } catch (CGHException e) {
            // A CGHException is only printed: zipFailed stays false, no dialog appears and the
            // selected experiment is not cleared.
            e.printStackTrace();
        }

    }

    /**
     * This method is used to get the list of files recursively in the directory
     * 
     * @param files
     *            files to be included in the zip
     * @param out1
     *            instance of ZipOutputStream
     * @param barCode
     *            barcode of the sample of the particular job for which the zip
     *            has to be made
     * @param reportNames
     *            names of the reports generated for the workflow, used to
     *            include the excel report files
     */
    private void makeZipRecursive(ArrayList<File> files, ZipOutputStream out1,
	    String barCode, List<String> reportNames) {
	// One 1024-byte buffer is reused for every file in this call; each recursive call makes its
	// own.
	byte[] buf = new byte[1024];// Zip buffer size
	boolean includeThisFile = true;
	File fileTobeConsiderd = null;

	for (Iterator filesIterator = files.iterator(); filesIterator
		.hasNext();) {
	    fileTobeConsiderd = (File) filesIterator.next();
	    // Directories are never zipped themselves. The excluded ones skip their whole subtree, and
	    // all others are recursed into.
	    if (fileTobeConsiderd.isDirectory()) {// Checks if selected file is
						  // a directory or not
		String interNalFolder1 = fileTobeConsiderd.getName();
		/*
		 * "FE File", sample log, images and log folders are not added
		 * to the zip file.
		 */
		if (interNalFolder1.equals(CGHMessages
			.getMessage("FEFile"))
			|| interNalFolder1.equals("Sample Log")
			|| interNalFolder1.equals("Images")
			|| interNalFolder1
				.equals(CGHMessages.getMessage(83190))) {
		    continue;
		}

		// listFiles returns null on an I/O error; both that and an empty folder give an empty
		// list.
		File[] internalFiles = fileTobeConsiderd.listFiles();
		ArrayList<File> internalFileList = new ArrayList<File>();
		if (internalFiles != null && internalFiles.length > 0) {
		    internalFileList.addAll(Arrays.asList(internalFiles));
		}
		makeZipRecursive(internalFileList, out1, barCode,
			reportNames);
		continue;
	    } else {
		/*
		 * include all pdf and from the config reader configuration
		 * file
		 */
		String folderName1 = fileTobeConsiderd.getName();
		// Splits the name at dots and keeps the first part, with spaces turned into underscores,
		// as the key for the config lookup; only the second part is checked as the extension.
		// Example: "Sample Report.pdf" gives the key "Sample_Report" and the extension "pdf".
		String[] folderNameArray = folderName1.split("\\.");
		String fileName = folderNameArray[0].replaceAll(" ", "_");
		String includeReport = "false";
		// All PDFs share one switch, the "Cyto_Report" property, except names starting with
		// "CGH&SNP", which fall through to the per-name lookup. A missing property means false.
		if (folderNameArray.length > 1
			&& folderNameArray[1].equalsIgnoreCase("pdf")
			&& !folderNameArray[0].startsWith("CGH&SNP")) {
		    includeReport = ZipConfigReader.getInstance()
			    .getConfigProperties().getProperty(
				    "Cyto_Report", "false");
		} else {
		    // Text files carrying the barcode are zipped without it
		    if (folderNameArray.length > 1
			    && folderNameArray[1].equalsIgnoreCase("txt")
			    && fileName.contains(barCode)
			    && fileName.lastIndexOf(barCode) > 0) {
			fileName = fileName.substring(0,
				fileName.lastIndexOf(barCode) - 1);
			folderName1 = fileName + ".txt";
		    }

		    includeReport = ZipConfigReader.getInstance()
			    .getConfigProperties().getProperty(fileName,
				    "false");
		}
		// Only the text "true", in any case, includes the file.
		includeThisFile = Boolean.parseBoolean(includeReport);
		/**
		 * To include the excel report files in the zip
		 */
		if (folderNameArray.length > 1
			&& folderNameArray[1].equalsIgnoreCase("xls")
			&& !includeThisFile) {
		    includeThisFile = reportNames.contains(fileName);
		}
		/**
		 * It will not write files which are not there in config
		 * property file
		 */
		if (!includeThisFile)
		    continue;

		FileInputStream in = null;
		try {
		    in = new FileInputStream(fileTobeConsiderd
			    .getAbsolutePath());
		    // Entry names are bare file names, so the folder structure is flattened. A second file
		    // with the same name makes putNextEntry throw ZipException, which the catch below
		    // prints before moving on to the next file.
		    out1.putNextEntry(new ZipEntry(folderName1));
		    int temp = 0;
		    while ((temp = in.read(buf)) > 0) {
			out1.write(buf, 0, temp);
		    }
		    out1.closeEntry();// Closes the ZipEntry object
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    // The input file is closed whatever happened, and an error while closing it is
		    // ignored.
		    try {
			if (in != null)
			    in.close();
		    } catch (IOException e) {
		    }
		}

	    }
	}

    }
}
