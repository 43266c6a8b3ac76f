package com.telvizo.cyto.ui.review;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.ConsolePaneManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Experiments;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.RDBMSDiskCache;
import com.telvizo.cgh.dal.persistence.SerializationUtil;
import com.telvizo.cgh.dal.persistence.SerializedWorkflowStatusDAO;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.DatabaseQueryReader;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

public class NewReviewUI extends CGHDialog {

    private static Logger objLogger = (Logger) Logger.getLogger(NewReviewUI.class.getName());
    private static WorkSpace ws = WorkSpace.getInstance();
    private SortableTable mandatoryTable;

    private List<String> jobIds = null;
    private boolean jobDeleted;
   
   
    private Map<String, SampleReviewRow> reviewRowMap = new LinkedHashMap();
    private boolean selectAllButtonClicked = false;
    
    
    private List<String> failedToDeleteWFOutputFolderRecordIds=new ArrayList<String>();
    
  

   /**
     * @return the isSelectAllButtonClicked
     */
    public boolean isSelectAllButtonClicked() {
        return selectAllButtonClicked;
    }

    /**
     * @param isSelectAllButtonClicked the isSelectAllButtonClicked to set
     */
    public void setSelectAllButtonClicked(boolean isSelectAllButtonClicked) {
        this.selectAllButtonClicked = isSelectAllButtonClicked;
    }

    
   
    /**
     * Deletes the job and removes its row from the review table.
     */
  
    private void deleteJob(String jobID) {

        boolean canDelete = actionCloseTab(jobID);
        if (canDelete) {
            jobDeleted = true;
            SampleReviewTableModel model = (SampleReviewTableModel) TableModelWrapperUtils.getActualTableModel(mandatoryTable.getModel(), SampleReviewTableModel.class);
            model.deleteRow(jobID);
        }

    }

    private void addRecordLogEntry(List<SampleReviewRow> rowsToDelete) {

        if (rowsToDelete != null) {
            List<String> recordIds = new ArrayList<String>();
            String query_record_ids = "select recordid,designid from cyto_records where recordid in (";
            // Collects record ids as it filters, so recordIds and allValidRows hold the same rows
            // in the same order. Rows with a null record id are left out of both, which keeps
            // batch index i pointing at the row whose id was bound.
            final List<SampleReviewRow> allValidRows = rowsToDelete.stream().filter(recordRow -> {
                if (recordRow.getRecordID() != null) {
                    recordIds.add(recordRow.getRecordID());
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
            // bind the record ids as parameters; an empty list keeps a valid "in ('')" clause
            String placeholders = recordIds.isEmpty() ? "''" : String.join(",", Collections.nCopies(recordIds.size(), "?"));
            // With three ids the query ends in "in (?,?,?)", and recordIds.toArray() binds them in
            // that order.
            query_record_ids = query_record_ids + placeholders + ")";

            final Map<String, String> recordIdDesignIDMap = (Map<String, String>) NewDatabaseConnectionManager.getJDBCTemplate()
                    .query(query_record_ids, recordIds.toArray(), new ResultSetExtractor() {
                        @Override
                        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                            Map<String, String> recordIdDesignIDMap = new LinkedHashMap();
                            while (rs.next()) {
                                recordIdDesignIDMap.put(rs.getString(1), rs.getString(2));
                            }
                            return recordIdDesignIDMap;
                        }
                    });

            try {
                NewDatabaseConnectionManager.getJDBCTemplate().batchUpdate(DatabaseQueryReader
                        .getQueryForKey("dna.insert.record.log"), new BatchPreparedStatementSetter() {

                            @Override
                            public void setValues(PreparedStatement ps, int i)
                                    throws SQLException {
                                SampleReviewRow sampleReviewRow = allValidRows.get(i);
                                String designID = "";
                                if (recordIdDesignIDMap != null && !recordIdDesignIDMap.isEmpty()) {
                                    // designID stays "" only when the lookup returned no rows at
                                    // all.
                                    designID = recordIdDesignIDMap.get(sampleReviewRow.getRecordID());
                                }
                                ps.setTimestamp(1, new Timestamp(Calendar.getInstance(Locale.ENGLISH).getTime().getTime()));

                                ps.setString(2, designID + " " + sampleReviewRow.getGenomebuild() + " " + sampleReviewRow.getGDN());
                                ps.setString(3, sampleReviewRow.getUser());
                                ps.setString(4, CGHMessages.getMessage(81094));
                                ps.setString(5, sampleReviewRow.getJobName());
                            }

                            @Override
                            public int getBatchSize() {
                                // This equals allValidRows.size(), so setValues never reads past
                                // the end of that list.
                                return recordIds.size();
                            }
                        });
            } catch (Exception e) {
                objLogger.error(e.getMessage());
            }
        }
    }

    //delete records from DB and the micro array folders from common storage
    private void deleteMicroArrays(List<String> selectedArrayIds) {
        String commonStoragePath = AbstractPersistenceType.getInstance().getCommonStoragePathFromNewDB();
        String microArrayDir = commonStoragePath + File.separator + "MicroArrays" + File.separator;
        deleteMicroArraysFromDB(selectedArrayIds);
        // The filter deletes the folder for every id, not only the ones it keeps. A failed folder
        // delete is printed, and the loop goes on.
        List<String> snpArrays = selectedArrayIds.stream()
                .filter(id ->  {
                    try {
                        FileUtils.deleteDirectory(new File(microArrayDir + id));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // Only ids starting with "MicroArrayWrapper" also have an SNP entry, e.g.
                    // "MicroArrayWrapper7" becomes "SNP#MicroArrayWrapper7".
                    return id.startsWith("MicroArrayWrapper");
                }).map(id -> "SNP#" + id)
                .collect(Collectors.toList());
        deleteMicroArraysFromDB(snpArrays);
             
    }

    private void deleteMicroArraysFromDB(List<String> selectedArrayIds) {
       
        NewDatabaseConnectionManager.getJDBCTemplate().batchUpdate(DatabaseQueryReader.getQueryForKey("dna.delete.microarray.by.id"), new BatchPreparedStatementSetter() {

            public void setValues(PreparedStatement ps, int i) throws SQLException {
                String id = selectedArrayIds.get(i);
                ps.setString(1, id);
                // The cache entry is evicted while parameters are being set, before the batch
                // runs, so it is gone even if the batch later fails.
                RDBMSDiskCache cache = RDBMSDiskCache.getInstance();
                cache.delete("MicroArray", id);
            }

            public int getBatchSize() {
                return selectedArrayIds.size();
            }
        });
       
        
    }

    private void deleteJob(List<String> jobIds) {

        // Jobs whose output folders could not be deleted are listed in
        // failedToDeleteWFOutputFolderRecordIds after this call.
        deleteJobOutputFoldersInBulk(jobIds);

        if (!this.failedToDeleteWFOutputFolderRecordIds.isEmpty())
        {
            objLogger.debug("Exception occured while deleting the Job output folder for jobs :"+ failedToDeleteWFOutputFolderRecordIds.toString());
            // Changes the caller's list in place, so jobIds must be mutable. Jobs whose folders
            // survived keep their table rows and DB records.
            jobIds.removeAll(failedToDeleteWFOutputFolderRecordIds);
            // Cleared so the next bulk delete starts with an empty failure list.
            this.failedToDeleteWFOutputFolderRecordIds.clear();
        }

        SampleReviewTableModel model = (SampleReviewTableModel) TableModelWrapperUtils.getActualTableModel(mandatoryTable.getModel(), SampleReviewTableModel.class);
        // Table rows are removed before the DB delete, and a failed batch does not bring them
        // back.
        jobIds.forEach(model::deleteRow);

        try {
            NewDatabaseConnectionManager.getJDBCTemplate().batchUpdate(DatabaseQueryReader
                    .getQueryForKey("dna.get.cyto.delete.workflow.job"), new BatchPreparedStatementSetter() {

                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    String sampleId = jobIds.get(i);
                    ps.setString(1, sampleId);
                }

                public int getBatchSize() {
                    return jobIds.size();
                }
            });
        } catch (Exception e) {
            objLogger.error("Exception occured while deleting jobs from DB " + e.getMessage());
        }

        // Drops the processed ids from the dialog's own job id list.
        getJobIds().removeAll(jobIds);
    }

    private int getConfirmation() {
        // Overwritten by the dialog result; the YES_NO_OPTION dialog returns the option the user
        // picked.
        int optionSelected = JOptionPane.NO_OPTION;
        Component componentParent = CGHUIManager.getParentComponent();
        optionSelected = CGHJOptionPane.showConfirmDialog(componentParent,
                CGHMessages.getMessage(80852),
                CGHMessages.getMessage(80109),
                JOptionPane.YES_NO_OPTION);
        return optionSelected;
    }

    private boolean actionAbortjob(String jobIdToAbort) {

        try {
            //change the workflow state
            PersistenceManager.getReference().setValue("WorkflowStatus", jobIdToAbort, "state", 4, null);
            // The kill request is an empty marker file for the job, created only if it is not
            // already there.
            killProcess(jobIdToAbort);

        } catch (CGHException ex) {
            objLogger.error("Error occured while chaning State.");
            objLogger.error(new CGHException(1000, ex));
        } finally {
            // In finally, so experiment cleanup runs even when the state change throws. The method
            // always returns true.
            deleteExperiment(jobIdToAbort);
        }

        return true;
    }

    protected void deleteExperiment(String jobId) {
        try {
            //Deleting corresponding experiment details            
            CGHUtil.removeMicroArraysForFailedWorkflow(true, new String[]{jobId});
            cleanFolders(jobId);
        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e));
        }
    }

    protected void cleanFolders(String jobId) {
        CGHUtil.removeWorkflowFromWFMap(new String[]{jobId});
    }

    protected void killProcess(String jobId) {
        String filePath = SerializationUtil.getBinaryFileName(
                10, jobId, "killProcess");
        File killProcess = new File(filePath);

        try {
            if (!killProcess.exists()) {
                killProcess.createNewFile();
            }
        } catch (Exception e) {
            objLogger.error("killProcess file for workflow " + jobId + " not created "+e);
            objLogger.error(new CGHException(1000, e));
        }
    }

    private boolean actionCloseTab(String jobID) {
        boolean canRemove = false;

        // jobID must be a key in reviewRowMap with a non-null status, or this throws
        // NullPointerException.
        SampleReviewRow sampleReviewRow = reviewRowMap.get(jobID);
        String status = sampleReviewRow.getStatus();

        // Waiting jobs drop their experiment from the workspace, then return early so
        // deleteWorkflowJob runs only once.
        if (status.equals("Waiting")) {
            try {
                String expName = (String) AbstractPersistenceType.getInstance().getWorkflowStatusDAO().getValue(jobID, "expName", null);
                Experiments experiments = ws.getExperiments();
                if (experiments != null) {
                    experiments.deleteExperiment(expName);
                }
                deleteExperiment(jobID);
            } catch (Exception ex) {
                objLogger.error(ex);
            }
            deleteWorkflowJob(jobID);
            canRemove = true;
            return canRemove;
        } else if (status.equals("Completed") || status.equals("Running") || status.equals("Waiting")) {
            //Do Nothing            
            canRemove = true;

        } else {
            // Statuses other than Waiting, Completed and Running also have their experiment data
            // removed.
            deleteExperiment(jobID);
            canRemove = true;

        }
        // Every path removes the workflow job, and the method always returns true.
        deleteWorkflowJob(jobID);
        return canRemove;
    }

    public static void deleteWorkflowJob(String jobId) {
        try {
            ConsolePaneManager consoleManager = ConsolePaneManager.getInstance();
            // The job leaves the workflow map and console before its persisted data is touched.
            CGHUtil.removeWorkflowFromWFMap(new String[]{jobId});
            consoleManager.removeConsolePanel(jobId);

            WorkflowJob workflowJob = (WorkflowJob) PersistenceManager.getReference().getValue("WorkflowStatus", jobId, "", null);
            if (workflowJob != null) {
                try {

                    // A folder failure is only logged, so the job record and serialized status are
                    // still deleted.
                    deleteWorkflowOutputFolders(workflowJob);
                } catch (Exception e) {
                    objLogger.error("Error while deleting workflow-output folder:" + jobId + " " + e);
                    e.printStackTrace();
                }
            }

            if (workflowJob != null) {
                workflowJob.delete();
            }
            SerializedWorkflowStatusDAO workflowStatusDAO = new SerializedWorkflowStatusDAO();
            // The serialized status is deleted even when no WorkflowJob was found.
            workflowStatusDAO.delete(jobId);
        } catch (Exception e) {
            objLogger.error("Error while deleting job:" + jobId + " " + e);
            e.printStackTrace();
        }
    }

    public static void deleteWorkflowOutputFolders(WorkflowJob workflowJob) {

        Map jobProperties = null;
        try {
            jobProperties = workflowJob.getProperties();
        } catch (Exception e2) {
            e2.printStackTrace();

        }
        if (jobProperties == null) {
            objLogger.error("JobProperties=null for job " + workflowJob.getJobId());
            return;
        }

        String sampeName;

        // The sample folder name falls back to GLOBAL_DISPLAY_NAME when SAMPLE_OUTPUT_DIR is not
        // set.
        if (jobProperties.get("SAMPLE_OUTPUT_DIR") == null) {
            sampeName = (String) jobProperties.get("GLOBAL_DISPLAY_NAME");
        } else {
            sampeName = (String) jobProperties.get("SAMPLE_OUTPUT_DIR");

        }
        // With JOB_OUTPUT_DIR "/data", JOB_OUTPUT_FOLDER_NAME "Run1" and sample "S1" this gives
        // "/data/Run1/Samples/S1".
        String folderPath = CGHUtil.convertForwardToBackwardSlashForMac((String) jobProperties.get("JOB_OUTPUT_DIR") + "/" + (String) jobProperties.get("JOB_OUTPUT_FOLDER_NAME") + "/Samples/" + sampeName);

        String rootReportPath = CGHUtil.convertForwardToBackwardSlashForMac(CGHUtil.getCommonStorageReportPath(workflowJob.getName(), workflowJob.getJobId()));
        String reportPath = CGHUtil.convertForwardToBackwardSlashForMac(rootReportPath + "/" + (String) jobProperties.get("GLOBAL_DISPLAY_NAME"));

        String SamplesPath = CGHUtil.convertForwardToBackwardSlashForMac((String) jobProperties.get("JOB_OUTPUT_DIR") + "/" + (String) jobProperties.get("JOB_OUTPUT_FOLDER_NAME") + "/Samples");

        // Inner folders are deleted before outer ones, so the emptiness checks on Samples and the
        // output folder see the earlier deletions.
        if (folderPath != null) {
            CGHUtil.deleteFile(folderPath);
        }
        // Samples is removed only once no other sample folder is left in it.
        if (SamplesPath != null && CGHUtil.isSamplesFolderEmpty(SamplesPath)) {
            CGHUtil.deleteFile(SamplesPath);
        }

        if (rootReportPath != null) {
            CGHUtil.deleteFile(reportPath);
        }

        String outputFolderPath = CGHUtil.convertForwardToBackwardSlashForMac((String) jobProperties.get("JOB_OUTPUT_DIR") + "/" + (String) jobProperties.get("JOB_OUTPUT_FOLDER_NAME"));
        if (outputFolderPath != null && CGHUtil.isOutputFolderEmpty(outputFolderPath)) {
            CGHUtil.deleteFile(outputFolderPath);
        }

        // The root report folder is deleted only if it lists at least one entry and none is a
        // subfolder other than "Signed Off Images". An empty or unreadable folder is kept.
        int subFolderCount = 0;
        if (rootReportPath != null) {
            File folder = new File(rootReportPath);
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null && listOfFiles.length > 0) {
                for (File file : listOfFiles) {
                    if (file.isDirectory() && !file.getName().equals("Signed Off Images")) {
                        subFolderCount++;
                    }
                }
                if (subFolderCount == 0) {
                    CGHUtil.deleteFile(rootReportPath);
                }
            }
        }

    }

    /**
     * This form removes only the sample folder and the SignedOff_Reports path; the Samples, output
     * and report folders are left in place.
     */
    public static void deleteWorkflowOutputFolders(String jobId, Map<String, String> jobProperties) {
        if (jobProperties == null) {
            objLogger.error("JobProperties=null for job " + jobId);
            return;
        }
        String sampeName;
        if (jobProperties.get("SAMPLE_OUTPUT_DIR") == null) {
            sampeName = jobProperties.get("GLOBAL_DISPLAY_NAME");
        } else {
            sampeName = jobProperties.get("SAMPLE_OUTPUT_DIR");
        }
        String samplePath = CGHUtil.convertForwardToBackwardSlashForMac(jobProperties.get("JOB_OUTPUT_DIR") + "/" + jobProperties.get("JOB_OUTPUT_FOLDER_NAME") + "/Samples/" + sampeName);
        if (samplePath != null) {
            CGHUtil.deleteFile(samplePath);
        }

        // Absent when the job has no signed-off reports; a delete failure is logged and not
        // thrown.
        String signedOffRepPath = jobProperties.get("SignedOff_Reports");
        if (signedOffRepPath != null) {
            try {
                CGHUtil.deleteFile(CGHUtil.convertForwardToBackwardSlashForMac(signedOffRepPath));
            } catch (Exception ex) {
                objLogger.error(new CGHException(ex));
            }
        }

    }

}
