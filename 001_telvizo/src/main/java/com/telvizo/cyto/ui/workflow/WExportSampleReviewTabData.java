/*
 * Exports the rows of the sample review table to a tab-separated text file: one header line, then
 * one line per exported record. The fields are filled from the shared WorkSpace when the worker is
 * constructed. doJob builds the header from the mandatory table columns and the selected column
 * groups, then passes each row whose status passes the filter to writeData, either only the
 * checked rows or all rows. writeData builds each line from values cached on the SampleReviewRow
 * or in the shared array attribute map, queries the database through the JDBC template on a miss,
 * and stores most results back into those caches for later rows. The column lists built in doJob
 * fix the cell order that writeData must repeat, and the workspace keys are removed once the file
 * is closed.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.RecordSpikeInDetails;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.JSONUtil;
import com.telvizo.cyto.ui.review.NewReviewUI;
import com.telvizo.cyto.ui.review.SampleReviewRow;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class WExportSampleReviewTabData extends Worker
{
    CGHViews.CGHViewWrapper reviewUI = (CGHViews.CGHViewWrapper) (Object) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog");
    String lastLocation = "";
    
    private static WorkSpace ws = WorkSpace.getInstance();
    private static Logger objLogger = Logger.getLogger(WExportSampleReviewTabData.class.getName());
    private BufferedWriter sampleReviewTableWriter = null;
    /**
     * Names of every column the user picked for export; doJob and writeData test membership
     * against it, so the list must be in the workspace before this worker is constructed.
     */
    private ArrayList<String> selectedColumnList = (ArrayList<String>) ws.get(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_SELECTED_COL_LIST);
    private Boolean isRecordsSelected = false;
    private SortableTable mandatoryTable = (SortableTable) ws.get(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_MANDATORY_TABLE);
    private NewReviewUI reviewDlg = (NewReviewUI) ws.get(CytoWorkspaceKeys.NEW_REVIEW_UI_DLG);
    /**
     * Cache keyed by array ID, each value mapping a lower-cased column name to text; writeData
     * reads it for microarray attributes, FE params and FE stats and puts fetched values back, so
     * later rows on the same array skip the query.
     */
    private HashMap<String,HashMap<String,String>> arrayIdAttrbtMap = reviewDlg.getReviewTableModel().getArrayIdAttrbtMap();
    /**
     * Job IDs in review-row order; writeData picks one by the row's 1-based number minus one and
     * uses it as the key into the review row map and into the per-job QC metrics map.
     */
    private List<String> jobIdList = reviewDlg.getJobIds();
    private List<String> statsParamReviewAttributeColumns = null;
    private List<String> feParamColumns = null;
    private List<String> modifiedFeParamColumns = null;
    private List<String> feStatsColumns = null;
    private List<String> qcMetricColumns = null;
    private List<String> modifiedMicroArrayColumns = null;
    private List<String> ploidyScoresColumns = null;
    /**
     * Target file and the two status options; the option flags may be null, which doJob treats as
     * false.
     */
    private String fileName = (String) ws.get(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_DATA_FILE);
    private Boolean includeRunningAndWaitingRecords = (Boolean) ws.get(CytoWorkspaceKeys.INCLUDE_RUNNING_AND_WAITING_RECORDS);
    private Boolean includeFailedRecords = (Boolean) ws.get(CytoWorkspaceKeys.INCLUDE_FAILED_RECORDS);

    private String lineSeparator  = System.getProperty("line.separator");

    private List<String> frequentlyUsedColumnsList = null;

    /**
     * Two markers for missing data: "NA" is written into missing spike-in, FE and QC cells and
     * also counts as a cache miss for row values, while the empty string is what the database
     * helpers return when nothing is found.
     */
    private final String valueNotAvailable = "NA";
    private final String valueNotAvailableForAttributes = "";
    
    public final String TAB = "\t";
    public final String DLRSD = "DLRSD";
    /**
     * Mandatory column names read from a pipe-separated string in the workspace; writeData loops
     * over its size for the mandatory cells, and the export methods look up the status column in
     * it.
     */
    private ArrayList<String> mandatoryColumnsList = CGHUtil.convertPipeSeparatorStringToArrayList((String) ws.get(31813));
    
    /**
     * Scratch value shared by the lookups in writeData; it is assigned just before each use, so
     * nothing carries over between cells.
     */
    private Object objVal = null;
    /**
     * Set in doJob when at least one editable or record attribute is exported; writeData writes
     * those cells only when it is true.
     */
    private boolean isEditableAttributeSelected = false;
    private List<String> editableAttribColumnsList = null;
    
    /**** This is the main method to perform the various operations in an order to export Sample Review data 
     * @return true *****/
    public boolean doJob()
    {
        try
        {
            // Opens the output file, replacing any existing content; if this throws, the
            // IOException catch logs it and the finally block still clears the workspace keys.
            sampleReviewTableWriter = new BufferedWriter(new FileWriter(fileName));
            
            long startTime = System.currentTimeMillis();
            
            int count = 0;
            StringBuilder headerString = new StringBuilder();
            // The header begins with an Index column that matches the first cell of each data
            // line, the record's 1-based number written by writeData.
            sampleReviewTableWriter.write("Index" + TAB);
            // Starts at 2 to leave out the two leading columns, the same two that writeData skips
            // with its mandatory loop starting at 2.
            for(int i=2; i < mandatoryTable.getColumnCount(); i++)
            {
                headerString.append(mandatoryTable.getColumnName(i) + TAB);
            }
            
            // Candidate list of frequently used columns; its order is the order of both the header
            // cells and the cells writeData appends, so any name added here needs a matching case
            // in both switches in writeData. One entry is taken from the message table and
            // compared as text.
            frequentlyUsedColumnsList = new ArrayList<>();
            
            frequentlyUsedColumnsList.add("Green Sample");
            frequentlyUsedColumnsList.add("Red Sample");
            frequentlyUsedColumnsList.add("Polarity");
            frequentlyUsedColumnsList.add("Reference");
            frequentlyUsedColumnsList.add(DLRSD);
            frequentlyUsedColumnsList.add("Expected Spike-In");
            frequentlyUsedColumnsList.add("Observed Spike-In");
            frequentlyUsedColumnsList.add("Spike-In Result");
            frequentlyUsedColumnsList.add("Audit History");
            frequentlyUsedColumnsList.add("Sample Notes");
            frequentlyUsedColumnsList.add("Array ID");
            
            frequentlyUsedColumnsList.add("Gender");
            frequentlyUsedColumnsList.add(CGHMessages.getMessage(80482));
            frequentlyUsedColumnsList.add("Spike-In Log Ratio");
            
            modifiedMicroArrayColumns = new ArrayList<>();
            statsParamReviewAttributeColumns = reviewDlg.getSelectedColumns("Attributes");
            
            // Drops each candidate the user did not select while keeping the order above;
            // List.remove removes only the first match, which is enough because each literal name
            // was added once.
            if(!selectedColumnList.contains("Green Sample"))
                frequentlyUsedColumnsList.remove("Green Sample");
            if(!selectedColumnList.contains("Red Sample"))
                frequentlyUsedColumnsList.remove("Red Sample");
            if(!selectedColumnList.contains("Polarity"))
                frequentlyUsedColumnsList.remove("Polarity");
            if(!selectedColumnList.contains("Reference"))
                frequentlyUsedColumnsList.remove("Reference");
            if(!selectedColumnList.contains(DLRSD))
                frequentlyUsedColumnsList.remove(DLRSD);
            if(!selectedColumnList.contains("Expected Spike-In"))
                frequentlyUsedColumnsList.remove("Expected Spike-In");
            if(!selectedColumnList.contains("Observed Spike-In"))
                frequentlyUsedColumnsList.remove("Observed Spike-In");
            if(!selectedColumnList.contains("Spike-In Result"))
                frequentlyUsedColumnsList.remove("Spike-In Result");
            if(!selectedColumnList.contains("Audit History"))
                frequentlyUsedColumnsList.remove("Audit History");
            if(!selectedColumnList.contains("Sample Notes"))
                frequentlyUsedColumnsList.remove("Sample Notes");
            if(!selectedColumnList.contains("Array ID"))
                frequentlyUsedColumnsList.remove("Array ID");
            
            if(!selectedColumnList.contains("Gender"))
                frequentlyUsedColumnsList.remove("Gender");
            if(!selectedColumnList.contains(CGHMessages.getMessage(80482)))
                frequentlyUsedColumnsList.remove(CGHMessages.getMessage(80482));
            if(!selectedColumnList.contains("Spike-In Log Ratio"))
                frequentlyUsedColumnsList.remove("Spike-In Log Ratio");            
            
           for(String str:frequentlyUsedColumnsList)
           {
               headerString.append(str + TAB);
           }

            // Keeps only the editable attributes the user selected; removal goes through the
            // iterator so the list can shrink while it is being walked.
            editableAttribColumnsList = CytoUtil.getEditableAttributeName();
            if(null != editableAttribColumnsList && !editableAttribColumnsList.isEmpty())
            {
                Iterator<String> itr = editableAttribColumnsList.iterator();
                while(itr.hasNext())
                {
                    String attrbtName = itr.next();
                    if(!selectedColumnList.contains(attrbtName))
                        itr.remove();
                }
            }
            // Record-level attribute names are appended after the editable ones when they are
            // selected and not already present, so a name found in both lists produces one column.
            List<String> userLevelAttribs = CytoUtil.getRecordAttributeNames();
           
            if(null != userLevelAttribs && !userLevelAttribs.isEmpty())
            {
                if(null == editableAttribColumnsList)
                    editableAttribColumnsList = new ArrayList<>();
                for(String str : userLevelAttribs)
                {
                if(!editableAttribColumnsList.contains(str) && (selectedColumnList.size() > 0) && 
                        selectedColumnList.contains(str))
                {
                    editableAttribColumnsList.add(str);
                }
               }
            }
            // Each exported attribute is taken out of the generic Attributes list so it is not
            // written twice, and the flag tells writeData to emit these cells.
            if (editableAttribColumnsList != null && editableAttribColumnsList.size() >= 1)
            {
                for (String str : editableAttribColumnsList)
                {
                    headerString.append(str + TAB);
                    statsParamReviewAttributeColumns.remove(str);
                    isEditableAttributeSelected = true;
                }
            }
            
            // The generic Attributes list loses the display name, DLRSD and every frequently used
            // column; what remains becomes the microarray attribute columns in
            // modifiedMicroArrayColumns, whose order writeData follows.
            statsParamReviewAttributeColumns.remove("Global Display Name");
            statsParamReviewAttributeColumns.remove(DLRSD);
            statsParamReviewAttributeColumns.removeAll(frequentlyUsedColumnsList);
            
            for(String str:statsParamReviewAttributeColumns)
            {
                headerString.append(str + TAB);
                modifiedMicroArrayColumns.add(str);
            }
            // DLRSD is removed from the FE param, FE stat and QC metric lists, so it is exported
            // only as a frequently used column. FE parameter header cells keep the selected names
            // as they are.
            feParamColumns = reviewDlg.getSelectedColumns("FE Params");
            modifiedFeParamColumns = new ArrayList<>();
            
            feParamColumns.remove(DLRSD);
            for(String str:feParamColumns)
            {
                headerString.append(str + TAB);
                if(str.equals("ColorMode") ||
                   str.equals("ComputerName")||
                   str.equals("DesignFileName")||
                   str.equals("ExtractionTime")||
                   str.equals("PatternName")||
                   str.equals("QCReportType")||
                   str.equals("ScanFileName")||
                   str.equals("UserName")||
                   str.equals("Version"))
                    str = "featureextractor_" + str.toLowerCase();
                modifiedFeParamColumns.add(str);
            }
            
            feStatsColumns = reviewDlg.getSelectedColumns("FE Stats");
            feStatsColumns.remove(DLRSD);
            for(String str:feStatsColumns)
            {
                headerString.append(str + TAB);
            }
            
            qcMetricColumns = reviewDlg.getSelectedColumns("QC Metrics");
            qcMetricColumns.remove(DLRSD);
            for(String str:qcMetricColumns)
            {
                headerString.append(str + TAB);
            }
            
            //--- Add the ploidy scores to the header string
            ploidyScoresColumns = reviewDlg.getSelectedColumns("PLOIDY_SCORES");
            // Ploidy score names go into the header unchanged; writeData derives their cache alias
            // and database path from the same names.
            for(String str : ploidyScoresColumns)
            {
                headerString.append(str + TAB);
            }
           
            // The header ends with a trailing tab, as each data line does, because every cell is
            // followed by TAB.
            sampleReviewTableWriter.write(headerString.toString());
            sampleReviewTableWriter.write(lineSeparator);
            
            int columnCount = mandatoryTable.getColumnCount() + selectedColumnList.size();
            List<Integer> columnIndexToSkipExportList = new ArrayList<>();
            IntStream.range(0, columnCount + 1).forEach(id ->
            {
                columnIndexToSkipExportList.add(id);});
            
            columnIndexToSkipExportList.remove(1);
            // Row values are read from the FilterableTableModel found under the table's model
            // wrappers; model column 1 holds the Boolean selection flag and column 0 the row
            // number that writeData turns into a jobIdList position.
            TableModel tableModel = TableModelWrapperUtils.getActualTableModel(mandatoryTable.getModel(),FilterableTableModel.class);
            int rowCount = tableModel.getRowCount();
            // A single checked row switches the export to checked rows only; the loop stops at the
            // first one found.
            for(int i=0; i<rowCount; i++)
            {
                Boolean isRowSelected = (Boolean)tableModel.getValueAt(i, 1);
                if(isRowSelected)
                {
                    isRecordsSelected = true;
                    break;
                }
            }
            
            try
            {
                // Status words joined into one string; a row passes when its status cell is a
                // substring of it. For example "Reviewed" always passes, while "Failed" passes
                // only when includeFailedRecords is true and FailedAborted has been appended.
                String exportRecordsFilter = "AnalyzedChecked InChecked OutReviewed";
                if(null != includeRunningAndWaitingRecords && includeRunningAndWaitingRecords)
                    exportRecordsFilter = exportRecordsFilter + "RunningWaiting";
                
                if(null != includeFailedRecords && includeFailedRecords)
                    exportRecordsFilter = exportRecordsFilter + "FailedAborted";
                
                // An exception that escapes either export path is printed here and ends the
                // export, and the writer is still closed in finally.
                if(isRecordsSelected)
                {
                    exportOnlySelectedData(rowCount,exportRecordsFilter,tableModel);
                }
                else
                {
                    exportAllData(rowCount,exportRecordsFilter,tableModel);
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            
            // Elapsed time in whole seconds by integer division, so an export shorter than one
            // second prints 0.
            long endTime = System.currentTimeMillis();
            long totalTime = (endTime-startTime)/1000;
            System.out.println("Performance Time To Export Sample Review Tab Data : " + totalTime + " Secs");
        }
        catch(IOException e)
        {
            objLogger.error(new CGHException(1000, e));
        }
       
        finally
        {
            if(sampleReviewTableWriter!=null)
            {
                try
                {
                    sampleReviewTableWriter.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Removes every input key after the file is closed, so a worker created later does not
            // see stale selections; this instance keeps the values its fields read at
            // construction.
            ws.remove(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_SELECTED_COL_LIST);
            ws.remove(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_TABLE_CACHE);
            ws.remove(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_MANDATORY_TABLE);
            ws.remove(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_DATA_FILE);
            ws.remove(CytoWorkspaceKeys.INCLUDE_RUNNING_AND_WAITING_RECORDS);
            ws.remove(CytoWorkspaceKeys.INCLUDE_FAILED_RECORDS);
            ws.remove(CytoWorkspaceKeys.NEW_REVIEW_UI_DLG);
        }
        return true;
    }

    /**** This method is to export the data for user selected Sample Review records ****/
    public void exportOnlySelectedData(int rowCount,String exportRecordsFilter,TableModel tableModelNew)
    {
        String jobId = null;
        String val;
        
        // Position of the status column among the mandatory names; it is a view index and is
        // converted to the model index for each read.
        int templateNameColumnIndex = mandatoryColumnsList.indexOf(CGHMessages.getMessage(81250));
        for(int i=0; i<rowCount; i++)
        {
            // This local flag is the row's own check box and hides the field of the same name,
            // which only records whether any row is checked.
            boolean isRecordsSelected = (Boolean)tableModelNew.getValueAt(i, 1);
            val = (String)tableModelNew.getValueAt(i,mandatoryTable.convertColumnIndexToModel(templateNameColumnIndex));
          
                // Both the status filter and the check box must pass; writeData receives a null
                // job ID and picks the real one itself from the row number.
                if( exportRecordsFilter.contains(val) && isRecordsSelected)
                {
                    try
                    {
                        writeData(i, jobId, tableModelNew);

                    }
			        catch (Exception e)
			        {
                 
   				        e.printStackTrace();
			        }
                }
        }
    }
    
    /**** This method is to export the data for all Sample Review records ****/
    public void exportAllData(int rowCount,String exportRecordsFilter,TableModel tableModelNew)
    {
        String jobId = null;
        String val;
        
      // Same status lookup as exportOnlySelectedData, but every row that passes the filter is
      // written, checked or not.
      int templateNameColumnIndex = mandatoryColumnsList.indexOf(CGHMessages.getMessage(81250));
        for(int i=0; i<rowCount; i++)
        {
                val = (String)tableModelNew.getValueAt(i, mandatoryTable.convertColumnIndexToModel(templateNameColumnIndex));
                if
                	(
                			exportRecordsFilter.contains(val)
                	)
                {
				// An exception from one row is printed and the loop continues with the next row.
				try
	                {
						writeData(i, jobId,tableModelNew);
	                 
	                }
	                catch (Exception e)
	                {
	   				e.printStackTrace();
	                }
            }
        }
    }

    /**
     * Builds and writes one tab-separated line for model row i in the header's group order: index,
     * mandatory cells, frequently used columns, editable attributes, microarray attributes, FE
     * params, FE stats, QC metrics and ploidy scores. Each value comes from the SampleReviewRow or
     * the shared caches first, and from the database only on a miss. Returns false without writing
     * when the row has no array ID; the callers here ignore the result.
     */
    private boolean writeData(int i,String jobId,TableModel tableModelNew)
    {

        try
        {
            StringBuilder dataString = new StringBuilder();

            // Model column 0 holds the row's 1-based number; for a value of 5 the job is
            // jobIdList.get(4) and the line starts with "5".
            int rowCount = ((Integer)tableModelNew.getValueAt(i, 0)) -1;
            
            String recordId;
            // When the list is missing or too short, jobId keeps the value passed in, which both
            // callers pass as null, and the row map is then looked up with that key.
            if(jobIdList !=null && rowCount < jobIdList.size()) 
                jobId = jobIdList.get(rowCount);
            
            // The row object is the main cache for this record; values fetched from the database
            // are stored back on it through its setters.
            SampleReviewRow row = (SampleReviewRow) reviewDlg.getReviewRowMap().get(jobId);

            dataString.append((rowCount + 1) + TAB);
            // Mandatory cells start at index 2, skipping the two leading columns, and each view
            // index is mapped to the model index so that a reordered view still reads the right
            // cell.
            for(int k=2; k < mandatoryColumnsList.size(); k++)
            {
                dataString.append(tableModelNew.getValueAt(i, mandatoryTable.convertColumnIndexToModel(k)) + TAB);
            }
          
            // Spike-in data is an array of expected, observed and result; when the row has none,
            // one query fills it from cyto_record_subresults and stores it on the row, so later
            // columns and later exports of the same row reuse it.
            String[] spikeInData = row.getSpikeIn();
        
            if (null == spikeInData)
            {
                String recId = row.getRecordID();
                if (recId != null)
                {
                    String sqlQuery = "select expected_spikein,observed_spikein, additional_info #>> '{Result}' from cyto_record_subresults where recordid = ?";
                    // The extractor reads only the first result row and returns null when there is
                    // none; a record without subresults leaves spikeInData null, so every spike-in
                    // cell becomes NA.
                    spikeInData = (String[]) NewDatabaseConnectionManager.getJDBCTemplate().query(sqlQuery, new Object[]{recId}, new ResultSetExtractor(){
                        @Override
                        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                            if (rs.next()){
                                String expectedSpikes = rs.getString(1);
                                String observedSpikes = rs.getString(2);
                                String spikeInResult = rs.getString(3);
                                return new String[]{expectedSpikes,observedSpikes,spikeInResult};
                            }else{
                                return null;
                            }
                        }
                    });
                    row.setSpikeIn(spikeInData);
                }
            }

                //block for parsing the frequently used columns, dlrsd data conversion and retrieval (Start)
            if(null != frequentlyUsedColumnsList)
            {
                for(String keyString : frequentlyUsedColumnsList)
                {
                int index = -1;
                    // Names are mapped to case numbers first, and the numbers drive the value
                    // lookup; a name without a case gets -1 and adds no cell, so each name in
                    // frequentlyUsedColumnsList needs a case here.
                    switch (keyString)
                    {
                            case "Green Sample":
                                    index = 0;
                                    break;
                            case "Red Sample":
                                    index = 1;
                                    break;
                            case "Polarity":
                                    index = 2;
                                    break;
                            case "Reference":
                                    index = 3;
                                    break;
                            case "Expected Spike-In":
                                    index = 4;
                                    break;
                            case "Observed Spike-In":
                                    index = 5;
                                    break;
                            case "Spike-In Result":
                                    index = 6;
                                    break;
                            case DLRSD:
                                            index = 7;
                                            break;
                            case "Gender":
                            	    index = 8;
                            	    break;
                            case "Array ID":
                                    index = 9;
                                    break;
                            case "Sample Notes":
                                    index = 10;
                                    break;
                            case "Audit History":
                                    index = 11;
                                    break;
                            // The literal list built in doJob does not contain this name; this
                            // case is reached only if another entry of that list equals this text.
                            case "Genome Build":
                                    index = 12;
                                    break;
                            case "Spike-In Log Ratio":
                                    index = 13;
                                    break;
                            default:
                                    index = -1;
                    }
                
                switch (index)
                {

                    case 0:
                        objVal = row.getGreenSample();
                        // Row values that are null or "NA" count as missing and are looked up in
                        // cyto_microarray by getFrequentlyUsedColumnsFromDB, which returns an
                        // empty string when nothing is found, so the cell is empty rather than NA.
                        dataString.append((objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getFrequentlyUsedColumnsFromDB(row, "Green Sample") + TAB));
                        break;
                    case 1:
                        objVal = row.getRedSample();
                        dataString.append((objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getFrequentlyUsedColumnsFromDB(row,"Red Sample") + TAB));
                        break;
                    case 2:
                        objVal = row.getPolarity();
                        dataString.append((objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getFrequentlyUsedColumnsFromDB(row,"Polarity") + TAB));
                        break;
                    case 3:
                        objVal = row.getReference();
                        dataString.append((objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getFrequentlyUsedColumnsFromDB(row,"Reference") + TAB));
                        break;
                    case 4:
                        // Spike-in cells take elements 0, 1 and 2 of the array built by the query,
                        // writing NA when the array or the element is null.
                        if(null != spikeInData && spikeInData.length>0)
                        {
                            dataString.append((spikeInData[0] != null ? spikeInData[0] + TAB : valueNotAvailable + TAB)); 
                        }
                        else
                            dataString.append(valueNotAvailable + TAB); 
                     break;
                    case 5:
                        if(null != spikeInData && spikeInData.length>0)
                        {
                            dataString.append(spikeInData[1] != null ? spikeInData[1] + TAB : valueNotAvailable + TAB);
                        }
                        else
                            dataString.append(valueNotAvailable + TAB );      
                     break;
                    case 6:
                        if(null != spikeInData && spikeInData.length>0)
                        {
                            dataString.append(spikeInData[2] != null ? spikeInData[2] + TAB : valueNotAvailable + TAB );
                        }
                        else
                            dataString.append(valueNotAvailable + TAB); 
                      break;
                    case 7:
                         // DLRSD is checked only for null, so a cached "NA" is written as it is
                         // instead of starting a lookup.
                         objVal = row.getDlrsd();
                         dataString.append(objVal!=null ? objVal + TAB : getFrequentlyUsedColumnsFromDB(row,DLRSD) + TAB);
                         break;
                    case 8:
                             objVal = row.getGender();
                             dataString.append(objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getFrequentlyUsedColumnsFromDB(row,"Gender") + TAB);
                             break;                             
                    case 9:
                                objVal = row.getSampleArrayId();
                                dataString.append(objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getFrequentlyUsedColumnsFromDB(row,"Array ID") + TAB);
                                break;
                    case 10:
                                objVal = row.getSampleNotes();
                                // Missing notes are loaded by getSampleNotesFromDB, which queries
                                // only for records not in Analyzed status and caches the joined
                                // text on the row.
                                dataString.append(objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getSampleNotesFromDB(row) + TAB);
                                break;
                   
                    case 11:
                                objVal = row.getAuditHistory();
                                // Audit history is not cached on the row; each missing value is
                                // fetched again by record ID.
                                dataString.append(objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getAuditHistoryDetail(row.getRecordID())+ TAB);
                                break;
                    case 12:
                        objVal = row.getGenomebuild();
                        // The build is found through the design of the record or array and cached
                        // on the row by the helper.
                        dataString.append(objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getGenomeBuildValueFromDB(row) + TAB);
                        break; 
                    case 13:
                        objVal = row.getSpikeInLogRatios();
                        // The log ratio text is computed from the spike-in probe details and
                        // cached on the row together with its tooltip text.
                        dataString.append(objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : getSpikeInLogRatioFromDB(row) + TAB);
                        break;    
                }
                        
                }
            }
            //frequently used columns data retrieval end
            
            // editable attributes fetching
            try
            {
                // Editable attribute cells follow the frequently used columns; a value missing
                // from the row's map is read from the notes JSON of the record's subresults, using
                // a one-element text array path such as {Color} for an attribute named Color.
                if(isEditableAttributeSelected && null != editableAttribColumnsList)  
                {
                    Map<String, String> attVlsMap = row.getEditableAttributesMap();
                    for (String att : editableAttribColumnsList)
                    {
                        if (null == attVlsMap || null == attVlsMap.get(att))
                        {
                            if (null == attVlsMap)
                                attVlsMap = new LinkedHashMap<>();
                            String sqlquery = "select notes #>> ?::text[] "
                                    + "from cyto_record_subresults where recordid = ?";
                            String attrVal = null;
                            try
                            {
                                attrVal = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sqlquery, new Object[]{"{" + att + "}", row.getRecordID()}, String.class);
                            }
                            catch (Exception e)
                            {
                                // Any query error, including no matching row, counts as a missing
                                // value.
                                attrVal = null;
                            }
                            // The fetched value, null included, goes into the map; when the row
                            // had no map, the new map is local and is discarded after this row.
                            attVlsMap.put(att, attrVal);
                        }
                      
                          objVal = attVlsMap.get(att);
                          // Missing and "NA" values become an empty cell here, unlike the NA
                          // written in the numeric groups.
                          dataString.append(objVal != null && !objVal.equals(valueNotAvailable) ? objVal + TAB : TAB);
                        
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            //arrayId fetching from the row
            String arrayId = row.getArrayID();
            // A row without an array ID is dropped here: the partly built line is discarded and
            // nothing is written for it.
            if (arrayId == null || arrayId.isEmpty())
                return false;
            
            //micro array attributes retrieving
             if (null != arrayIdAttrbtMap && !arrayIdAttrbtMap.isEmpty())
            {
                // Microarray attribute cells are written only when the shared cache holds at least
                // one array; when it is empty, this group adds no cells to the line, and neither
                // do the FE param and FE stat groups below.
                HashMap<String, String> microArrayAttrbtMap = arrayIdAttrbtMap.get(arrayId);
                
               if (microArrayAttrbtMap == null)
                    microArrayAttrbtMap = new HashMap<>();
                for (String microArraytColumnName : modifiedMicroArrayColumns)
                {
                    // Reference comes from the row; any other name is tried in the array's map
                    // first lower-cased, then as written.
                    if (microArraytColumnName.toLowerCase().equals("reference"))
                    {
                        objVal = row.getReference();
                    } else
                    {
                        objVal = microArrayAttrbtMap.get(microArraytColumnName.toLowerCase());
                        if (objVal == null)
                            objVal = microArrayAttrbtMap.get(microArraytColumnName);
                    }
                    // On a miss the column name becomes a SQL alias: spaces turn into underscores,
                    // Hyb'd By maps to Hybd_By, and any other non-word character is stripped, so
                    // "Scan Date" becomes Scan_Date. The value is read from the properties JSON by
                    // a key path that JSONUtil builds and that is bound as a parameter.
                    if (objVal == null)
                    {
                        String alias = microArraytColumnName;
                        if (alias.contains(" "))
                        {
                            alias = alias.replaceAll(" ", "_");
                        }
                        if (microArraytColumnName.equals("Hyb'd By"))
                        {
                            alias = "Hybd_By";
                        }
                        String sqlquery = "select properties #>> ?::text[] as "
                                + alias.replaceAll("[^\\w]", "")
                                +" from cyto_microarray where id = ?";
                        try
                        {
                            objVal = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sqlquery, new Object[]{JSONUtil.jsonKeyPath(microArraytColumnName), row.getArrayID()}, String.class);
                        }
                        catch (Exception e)
                        {
                            objVal = null;
                        }
                        // The result is cached under the lower-cased name, with NA for a failed
                        // lookup, so the next row on the same array reads NA from the map and
                        // writes an empty cell without querying again.
                        microArrayAttrbtMap.put(microArraytColumnName.toLowerCase(), objVal !=null ? objVal.toString() : valueNotAvailable);
                        arrayIdAttrbtMap.put(row.getArrayID(), microArrayAttrbtMap);
                    }
                    dataString.append(objVal!=null && !objVal.equals(valueNotAvailable) ? objVal + TAB : TAB);
                }
            }
               
            if (null != arrayIdAttrbtMap && !arrayIdAttrbtMap.isEmpty())
            {
                // FE parameter cells use the same per-array map; a cached value is written
                // directly, even a cached NA.
                HashMap<String, String> feParamsMap = arrayIdAttrbtMap.get(arrayId);
              
                for (String feParamColumnName : feParamColumns)
                {
                    String value = null;
                    if (feParamsMap != null)
                        value = feParamsMap.get(feParamColumnName.toLowerCase());
                    if (value == null)
                    {
                        String alias = feParamColumnName;
                        if (alias.contains(" "))
                        {
                            alias = alias.replaceAll(" ", "_");
                        }
                        if (feParamsMap == null)
                            feParamsMap = new HashMap<>();
                        // Nine parameter names are looked up under a FeatureExtractor_ prefix in
                        // the param JSON, and Protocol_Date under Protocol_date; the key path uses
                        // the renamed name while the SQL alias keeps the original.
                        if(feParamColumnName.equals("ColorMode") ||
                                feParamColumnName.equals("ComputerName")||
                                feParamColumnName.equals("DesignFileName")||
                                feParamColumnName.equals("ExtractionTime")||
                                feParamColumnName.equals("PatternName")||
                                feParamColumnName.equals("QCReportType")||
                                feParamColumnName.equals("ScanFileName")||
                                feParamColumnName.equals("UserName")||
                                feParamColumnName.equals("Version"))
                        {
                            feParamColumnName = "FeatureExtractor_" + feParamColumnName;
                        }
                        else  if(feParamColumnName.equals("Protocol_Date"))
                        {
                            feParamColumnName = "Protocol_date";
                        }
                       
                        
                        // The alias only names the result column; the JSON key path and the array
                        // ID are bound parameters.
                        String sqlquery = "select param #>> ?::text[] as " + alias.replaceAll("[^\\w]", "") +" from cyto_microarray_statparams where microid = ?";
                        try
                        {
                            objVal = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sqlquery, new Object[]{JSONUtil.jsonKeyPath(feParamColumnName), row.getArrayID()}, String.class);
                        }
                        catch (Exception e)
                        {
                            objVal = null;
                        }
                        // A missing value writes NA and is not cached, so each later row on the
                        // same array queries it again.
                        if (objVal == null)
                        {
                            dataString.append(valueNotAvailable + TAB);
                            continue;
                        }
                        // The value is stored under the lower-cased, possibly renamed name, and
                        // the map is put back for the array, so a map created here becomes part of
                        // the shared cache.
                        if (!feParamsMap.containsKey(feParamColumnName))
                            feParamsMap.put(feParamColumnName.toLowerCase(), objVal.toString());
                        arrayIdAttrbtMap.put(row.getArrayID(), feParamsMap);
                        dataString.append((objVal!=null ? objVal.toString() + TAB : valueNotAvailable + TAB));
                    } else
                    {
                        dataString.append((value!=null ? value + TAB : valueNotAvailable + TAB));
                    }
                }
            }

            if (null != arrayIdAttrbtMap && !arrayIdAttrbtMap.isEmpty())
            {
                // FE stat cells read the stat JSON of the same table and follow the same caching
                // rules as the FE params.
                HashMap<String, String> feStatsMap = arrayIdAttrbtMap.get(arrayId);
                String value;
                for (String feStatParamColumnName : feStatsColumns)
                {
                    value = null;
                    if (feStatsMap != null)
                        value = feStatsMap.get(feStatParamColumnName.toLowerCase());
                    if (value == null)
                    {
                        String alias = feStatParamColumnName;
                        if (alias.contains(" "))
                        {
                            alias = alias.replaceAll(" ", "_");
                        }
                        if (feStatsMap == null)
                            feStatsMap = new HashMap<>();
                        String sqlquery = "select stat #>> ?::text[] as " + alias.replaceAll("[^\\w]", "") + " from cyto_microarray_statparams where microid = ?";
                        String statKeyPath;
                        // DLRSD is looked up as DerivativeOfLogRatioSD in the stat JSON and, when
                        // that is absent, as DerivativeLR_Spread in the record's QC metrics.
                        if(feStatParamColumnName.equals(DLRSD))
                            statKeyPath = JSONUtil.jsonKeyPath("DerivativeOfLogRatioSD");
                        else
                            statKeyPath = JSONUtil.jsonKeyPath(feStatParamColumnName);
                        
                        try
                        {
                            objVal = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sqlquery, new Object[]{statKeyPath, row.getArrayID()}, String.class);
                        }
                        catch (Exception e)
                        {
                            objVal = null;
                        }
                        if(feStatParamColumnName.equals(DLRSD))
                        {
                            if(objVal == null )
                            {
                                try
                                {
                                    sqlquery = "select qcmetrics #>> '{DerivativeLR_Spread}' from cyto_record_subresults where recordid = ?";
                                    objVal = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sqlquery, new Object[]{row.getRecordID()}, String.class);
                                }
                                catch (Exception e)
                                {
                                    objVal = null;
                                }
                            }
                         }
                        if (objVal == null)
                        {
                            dataString.append(valueNotAvailable + TAB);
                            continue;
                        }
                        if (!feStatsMap.containsKey(feStatParamColumnName))
                            feStatsMap.put(feStatParamColumnName.toLowerCase(), objVal.toString());
                        arrayIdAttrbtMap.put(row.getArrayID(), feStatsMap);
                        dataString.append((objVal!=null ? objVal.toString() + TAB : valueNotAvailable + TAB));

                    }   else
                    {
                        dataString.append((value!=null ? value + TAB : valueNotAvailable + TAB));
                    }
                } 
            }

           // QC values are printed with exactly six decimals, no grouping and an English decimal
           // point whatever the default locale, so 0.12 becomes 0.120000 and 1234.5 becomes
           // 1234.500000.
           NumberFormat numberFormatter = NumberFormat.getInstance(Locale.ENGLISH);
           numberFormatter.setMaximumFractionDigits(6);
           numberFormatter.setMinimumFractionDigits(6);
           numberFormatter.setGroupingUsed(false);
            String qcvalue;
            HashMap<String, HashMap<String,String>> qcMetricsHashMap = row.getQcMetricsMap();
            // QC metrics are cached inside the row per job, keyed by job ID and then by
            // lower-cased name.
            HashMap<String,String> qcattrbtMap  = (null != qcMetricsHashMap ) ? qcMetricsHashMap.get(jobId) : null;
            
            
            for (String qcMetricsColumnName : qcMetricColumns)
            {
                qcvalue = null;
                if(qcattrbtMap != null)
                    qcvalue = qcattrbtMap.get(qcMetricsColumnName.toLowerCase());
                // On a miss the name becomes an alias with spaces turned into underscores and
                // parentheses removed, so "Signal (Red)" gives Signal_Red, before any other
                // non-word characters are stripped.
                if(qcvalue == null)
                { 
                    recordId = row.getRecordID();
                    String sqlquery = "";
                    
                    String alias = qcMetricsColumnName.trim();
                    if (alias.contains(" "))
                    {
                        alias = alias.replaceAll(" ", "_");
                    }
                    if (alias.contains("("))
                    {
                        alias = alias.replaceAll("\\(", "");
                    }
                    if (alias.contains(")"))
                    {
                        alias = alias.replaceAll("\\)", "");
                    }
                    HashMap<String, String> qcMetricsMap = new HashMap<>();
                    sqlquery = "select qcmetrics #>> ?::text[] as " + alias.replaceAll("[^\\w]", "") + " from cyto_record_subresults where recordid = ?";
                            try
                            {
                                objVal = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sqlquery, new Object[]{JSONUtil.jsonKeyPath(qcMetricsColumnName), recordId}, String.class);
                            }
                            catch (Exception e)
                            {
                                objVal = null;
                            }
                    if(objVal != null)
                    {
                        qcvalue = objVal.toString();
                        HashMap<String, HashMap<String,String>> stringHashMap = row.getQcMetricsMap();
                        
                        HashMap<String,String> rowQcMap = (null != stringHashMap) ? stringHashMap.get(jobId) : null;
                        
                        if(rowQcMap == null)
                            rowQcMap = new HashMap<>();
                        
                        try
                        {
                            // Only numeric text is reformatted; "NaN" parses to NaN and stays as
                            // text, and text that does not parse throws and is kept as read.
                            if(!Double.isNaN(Double.parseDouble(qcvalue)))
                                qcvalue = numberFormatter.format(Double.parseDouble(qcvalue));
                        }
                        catch(Exception e)
                        {
                            // not a number, the raw value is kept
                        }
                        
                        // DerivativeLR_Spread and DLRSD are both cached under the DLRSD key and
                        // other metrics under the lower-cased alias; the job map is then set back
                        // on the row.
                        if(qcMetricsColumnName.equals("DerivativeLR_Spread") || qcMetricsColumnName.equals(DLRSD))
                           rowQcMap.put(DLRSD,qcvalue);
                        else
                            rowQcMap.put(alias.toLowerCase(),qcvalue);
                        
                        if (stringHashMap == null)
                            stringHashMap = new HashMap<>();
                        stringHashMap.put(jobId, rowQcMap);
                        row.setQcMetricsMap(stringHashMap);
                        
                        // A value of "NaN" is written as NA.
                        dataString.append(qcvalue!= null && !qcvalue.equals("NaN") ? qcvalue + TAB : valueNotAvailable + TAB);
                    }
                    else
                    {
                        dataString.append(valueNotAvailable + TAB);
                    }
                }
                else
                {
                    // Cached values are parsed and reformatted to six decimals on every write.
                    // Text that is not a number is written as it is.
                    String cell = qcvalue;
                    try
                    {
                        // Non-numeric cached text makes parseDouble throw, and the catch keeps the
                        // raw text in cell.
                        if(qcvalue != null && !qcvalue.equals("NaN"))
                            cell = numberFormatter.format(Double.parseDouble(qcvalue));
                    }
                    catch(NumberFormatException e)
                    {
                        // not a number, the raw value is kept
                    }
                    dataString.append(qcvalue != null && !qcvalue.equals("NaN") ? cell + TAB : valueNotAvailable + TAB);
                }
            }
            
            // Ploidy scores are cached in a map on the row; the database path is the score's alias
            // and index from CytoUtil inside the ploidyScoresMap object of qcmetrics, so a score
            // at index 2 under alias X uses the path {X,2}.
            Map<String, String> ploidyScoresMap = row.getPloidyScoresMap();
            
            for(String psName : ploidyScoresColumns)
            {
                
                recordId = row.getRecordID();
                String sqlquery = "";
                     
                String alias = psName.trim();
                alias = alias.replace(" ", "_").replace("(", "").replace(")", "");
                // The lookup uses the alias as built, while new values are stored under its
                // lower-cased form.
                qcvalue = (null != ploidyScoresMap) ? ploidyScoresMap.get(alias) : null;
                
                if (null == qcvalue)
                {
                    if (null == ploidyScoresMap) ploidyScoresMap = new HashMap<>();
                    int idx = CytoUtil.getPloidyScoreIndex(psName);
                    String ploidyScoreAlias = CytoUtil.getPloidyScoreAlias(psName);
                    // get the ploidy scores
                    sqlquery = "select qcmetrics -> 'ploidyScoresMap' #>> ?::text[] as " + alias.replaceAll("[^\\w]", "") +
                               " from cyto_record_subresults where recordid = ?";
                    
                    try
                    {
                        objVal = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sqlquery, new Object[]{"{" + ploidyScoreAlias + "," + idx + "}", recordId}, String.class);
                    }
                    catch (Exception e)
                    {
                        objVal = null;
                    }
                    
                    // A found score is cached and written unformatted; the text NaN, which equals
                    // String.valueOf(Double.NaN), is written as NA.
                    if (null != objVal)
                    {
                        qcvalue = objVal.toString();
                        ploidyScoresMap.put(alias.toLowerCase(), qcvalue);
                        row.setPloidyScoresMap(ploidyScoresMap);
                        // append this PS before going on to the next one
                        dataString.append(!qcvalue.equals(String.valueOf(Double.NaN)) ? qcvalue + TAB : valueNotAvailable + TAB);
                    }
                    else
                    {
                        dataString.append(valueNotAvailable + TAB);
                    }
                }
                else dataString.append(qcvalue != null && !qcvalue.equals(String.valueOf(Double.NaN)) ? qcvalue + TAB : valueNotAvailable + TAB);
            }
            
            try
            {
                // Each line is written as soon as it is built, so rows already written stay in the
                // file if a later row fails.
                sampleReviewTableWriter.write(dataString.toString() + lineSeparator);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch(Exception e)
        {
            // Any other error drops this row's line; it is logged wrapped in a CGHException, and
            // the caller goes on with the next row.
            objLogger.error(new CGHException(1000, e));
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * Returns the genome build for a row from the row cache or through its design: the design ID
     * comes from cyto_records when the row has a record ID and from cyto_microarray otherwise, and
     * the build then comes from cyto_designs. A found build is cached on the row; a missing design
     * or build gives an empty string.
     */
    private String getGenomeBuildValueFromDB(SampleReviewRow row)
    {
        String genebuildValue = row.getGenomebuild();
        if(null != genebuildValue && !genebuildValue.isEmpty())
           return genebuildValue;
        
        String sqlQuery = "";

        String recordId = row.getRecordID();
        if(null != recordId && !recordId.isEmpty())
        {
            try
            {
                sqlQuery = "select designid from cyto_records where arrayid = ? and recordid = ?";
                
                String designID = (String) NewDatabaseConnectionManager.queryForObject(sqlQuery,new Object[]{row.getArrayID(), row.getRecordID()},String.class,valueNotAvailableForAttributes);
                if(null == designID)
                    return valueNotAvailableForAttributes;
                sqlQuery= "select genomebuild from cyto_designs where id = ?";
                
                String buildGenomeValue = (String) NewDatabaseConnectionManager.queryForObject(sqlQuery,new Object[]{designID},String.class,valueNotAvailableForAttributes);
                if(null == buildGenomeValue)
                    return valueNotAvailableForAttributes;
                row.setGenomebuild(buildGenomeValue);
                genebuildValue = buildGenomeValue;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return valueNotAvailableForAttributes;
            }
        }
        else
        {
            // Without a record ID the design is read from the array itself; this branch has no
            // catch, so a query exception here reaches writeData's outer handler.
            sqlQuery = "select designid from cyto_microarray where id = ?";
            String designID = (String) NewDatabaseConnectionManager.queryForObject(sqlQuery,new Object[]{row.getArrayID()},String.class,valueNotAvailableForAttributes);
            if(null == designID)
                return valueNotAvailableForAttributes;
            sqlQuery= "select genomebuild from cyto_designs where id = ?";
            
            String buildGenomeValue = (String) NewDatabaseConnectionManager.queryForObject(sqlQuery,new Object[]{designID},String.class,valueNotAvailableForAttributes);
            if(null == buildGenomeValue)
                return valueNotAvailableForAttributes;
            row.setGenomebuild(buildGenomeValue);
            genebuildValue = buildGenomeValue;
        }
        
        return genebuildValue;
    }   
    
    /**
     * Builds the Spike-In Log Ratio cell from the probes matching the expected or observed
     * spike-in, with a tooltip "observed - Observed; expected - Expected". For example, with
     * expected S1, observed S2 and a result that is neither Matched nor Ambiguous, probe S1 adds
     * ">=" plus its threshold to the expected part and probe S2 with log ratio 0.8 gives 0.800000,
     * so the cell is 0.800000. Both texts are cached on the row.
     */
    private String getSpikeInLogRatioFromDB(SampleReviewRow row)
    {
        // Log ratios use the same six-decimal English format as the QC cells, so 0.8 becomes
        // 0.800000.
        NumberFormat numberFormatter = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormatter.setMaximumFractionDigits(6);
        numberFormatter.setMinimumFractionDigits(6);
        numberFormatter.setGroupingUsed(false);
        String spikeInLogRatio = row.getSpikeInLogRatios();
        if(spikeInLogRatio != null && !spikeInLogRatio.isEmpty())
           return spikeInLogRatio;
        
        String recId = row.getRecordID();
         
        if (recId != null)
        {
         
            String expectedSpikes = null;
            String observedSpikes = null;
            String spikeInResult = null;
            Map<String, Object> spikeInDetailsMap;
            String tooltipText = "";
            String spikeInLogRatios = "";
            StringBuilder expectedSpikeBuilder = new StringBuilder();
            StringBuilder observeredSpikeBuilder = new StringBuilder();
            try
            {
                String sqlQuery = "select expected_spikein,observed_spikein,additional_info #>> '{Result}' as spikeinresult from cyto_record_subresults where recordid = ?";
                try
                {
                    // queryForMap throws unless exactly one row matches; the catch then leaves
                    // expected, observed and the result null, so the pairing pass below does not
                    // run.
                    spikeInDetailsMap = NewDatabaseConnectionManager.getJDBCTemplate().queryForMap(sqlQuery, new Object[]{recId});
                    if (spikeInDetailsMap != null && spikeInDetailsMap.size() > 0)
                    { 
                        expectedSpikes = (String) spikeInDetailsMap.get("expected_spikein");
                        observedSpikes = (String) spikeInDetailsMap.get("observed_spikein");
                        spikeInResult = (String) spikeInDetailsMap.get("spikeinresult");
                    }
                }
                catch (Exception e)
                {
                    expectedSpikes = null;
                    observedSpikes = null;
                }
                
                Map<String, List<String>> spikeinListMap = new LinkedHashMap<>();
                // Per-probe spike-in details of the record come from the persistence layer; each
                // provides an identifier, a threshold and a log ratio.
                List<RecordSpikeInDetails> spikeIns = (List<RecordSpikeInDetails>) PersistenceManager.getReference().getValue("Record", recId, "Spike-In", new Object[]{"spikein_probes", null, List.class});
                if (spikeIns != null && !spikeIns.isEmpty())
                {
                    for (RecordSpikeInDetails recordSpikeInDetails : spikeIns)
                    {
                       
                        String ident = recordSpikeInDetails.getIdentifier();

                        // For Ambiguous results the observed text may list several identifiers in
                        // any order, so a probe matches when its identifier occurs in that text;
                        // otherwise it must equal the observed text exactly.
                        boolean matched = false;
                        //for Ambiguous status spike ins order is not sorted
                        if (!"Ambiguous".equals(spikeInResult))
                        {
                            matched = ident.equals(observedSpikes);
                        }
                        else
                        {
                            matched = observedSpikes != null && observedSpikes.contains(ident);
                        }

                        if (ident.equals(expectedSpikes) || matched)
                        {
                            List<String> spkRatioList = spikeinListMap.get(ident);
                            if (spkRatioList == null)
                                spkRatioList = new ArrayList<>();

                            // The expected probe is shown by its threshold as ">=" plus the value
                            // and any other matching probe by its formatted log ratio; when
                            // expected is null, every match uses its log ratio.
                            String spkRatio = null;
                            if(expectedSpikes != null)
                                spkRatio = ident.equals(expectedSpikes) ? ">=" + recordSpikeInDetails.getThreshold(): numberFormatter.format(recordSpikeInDetails.getLogRatio());
                            else
                                spkRatio  = numberFormatter.format(recordSpikeInDetails.getLogRatio());
                            
                            spkRatioList.add(String.valueOf(spkRatio));
                            spikeinListMap.put(ident, spkRatioList);

                            // In this first pass the observed part collects the log ratio of every
                            // matching probe when the result is Matched, and of the expected probe
                            // when it is Ambiguous.
                            if (spikeInResult != null && spikeInResult.equals("Matched"))
                            {
                                observeredSpikeBuilder.append(numberFormatter.format(recordSpikeInDetails.getLogRatio()) + ", ");
                            }
                            else if (ident.equals(expectedSpikes) && spikeInResult != null && spikeInResult.equals("Ambiguous"))
                            {
                                observeredSpikeBuilder.append(numberFormatter.format(recordSpikeInDetails.getLogRatio()) + ", ");
                            }

                        }
                    }
                }
                
                String spikeInRatios = "";                
                boolean observedFound = false;
                if (spikeinListMap.size() > 0)
                {
                 
                    //construct expected,observed spike in ratios string
                    Iterator<Map.Entry<String, List<String>>> iterate = spikeinListMap.entrySet().iterator();

                    // The second pass runs only when both expected and observed are known; it
                    // sorts the collected texts into the expected and observed parts and sets
                    // observedFound when an observed value, or an expected one under a Matched
                    // result, is seen. Observed text with commas is split so each listed
                    // identifier counts.
                    if (expectedSpikes != null && observedSpikes != null)
                    {
                        while (iterate.hasNext()) {
                            Map.Entry<String, List<String>> entry = iterate.next();
                            String name = entry.getKey();
                            List<String> ratioList = entry.getValue();
                            if (ratioList != null)
                            {
                                for (String ratioVal : ratioList)
                                {
                                    if (name.equals(expectedSpikes))
                                    {
                                        expectedSpikeBuilder.append(ratioVal + ", ");
                                        if ("Matched".equals(spikeInResult))
                                            observedFound = true;
                                    }
                                    else if (name.equals(observedSpikes))
                                    {
                                        observeredSpikeBuilder.append(ratioVal + ", ");
                                        observedFound = true;
                                    }
                                    else
                                    {
                                        if (observedSpikes.contains(","))
                                        {
                                            List<String> observedList = Arrays.asList(observedSpikes.split(","));
                                            if (observedList != null && observedList.contains(name))
                                            {
                                                observeredSpikeBuilder.append(ratioVal + ", ");
                                                observedFound = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    String observedSpikeRatios = observeredSpikeBuilder.toString();
                    if (observedSpikeRatios != null && observedSpikeRatios.length() > 0)
                    {
                        // The trailing ", " separator is cut at its last occurrence, so "0.1, 0.2,
                        // " becomes "0.1, 0.2".
                        int in = observedSpikeRatios.lastIndexOf(", ");
                        if (in != -1)
                        {
                            observedSpikeRatios = observedSpikeRatios.substring(0, in);
                        }
                    } 

                    String expectedSpikeRatios = expectedSpikeBuilder.toString();
                    if (expectedSpikeRatios != null && expectedSpikeRatios.length() > 0)
                    {
                        int in = expectedSpikeRatios.lastIndexOf(", ");
                        if (in != -1)
                            expectedSpikeRatios = expectedSpikeRatios.substring(0, in);
                    }

                    // Without an observed value, NA is appended to the untrimmed observed builder
                    // and that same builder text becomes the cell, so the cell reads NA, or the
                    // first-pass values followed by NA.
                    if (observedFound)
                    {
                      
                        //spike in ratios string
                        spikeInRatios = observedSpikeRatios + " - Observed; " + expectedSpikeRatios + " - Expected";
                        
                    }
                    else
                        spikeInRatios = observeredSpikeBuilder.append("NA") + " - Observed; " + expectedSpikeRatios + " - Expected";

                    //spike in ratio 
                    spikeInLogRatios = observedFound ? observedSpikeRatios : observeredSpikeBuilder.toString();

                }

                // The tooltip and cell text are cached on the row; an empty cell text is cached
                // too, but the check at the top does not count it as a hit, so it is computed
                // again next time.
                tooltipText = spikeInRatios;
                row.setSpikeInLogRatiosToolTipText(tooltipText);
                row.setSpikeInLogRatios(spikeInLogRatios);
                spikeInLogRatio = spikeInLogRatios;
            }
            catch (CGHException e)
            {
                e.printStackTrace();
                return spikeInLogRatios;
            }
            catch (IncompleteImportException e)
            {
                e.printStackTrace();
                return spikeInLogRatios;
            }
            finally
            {
                // The builders are cleared only after the result strings were made, so this does
                // not change the returned value.
                expectedSpikeBuilder.delete(0, expectedSpikeBuilder.length());
                observeredSpikeBuilder.delete(0, observeredSpikeBuilder.length());
            }
        }else{
            
            // Without a record ID the cell is empty.
            return "";
            
        }
         
        return spikeInLogRatio;
    }
    
    
    /**
     * Reads the Audit History entry of the record's properties JSON; a missing row, a null value
     * or a query error all give an empty string, and nothing is cached.
     */
    private String getAuditHistoryDetail(String recordId)
    { 
        String auditHistoryValue = null;
        try
        {
            String sqlquery = "select properties #>> '{Audit History}' from cyto_record_subresults where recordid = ?";
            
                try
                {
                    auditHistoryValue = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sqlquery, new Object[]{recordId}, String.class);
                }
                catch (Exception e)
                {
                    auditHistoryValue = null;
                } 
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return valueNotAvailableForAttributes;
        }

        return auditHistoryValue != null ? auditHistoryValue : valueNotAvailableForAttributes;
    }
    
    
    /**
     * Notes are fetched only for records with a record ID and a status other than Analyzed; every
     * other row gets an empty string.
     */
    private String getSampleNotesFromDB(SampleReviewRow row)
    {
        String sampleNotesValue = valueNotAvailableForAttributes;
        String status = row.getStatus();
        if(status != null && !status.equals("Analyzed") &&  row.getRecordID() != null)
        {
            try
            {
                List<String> notesList = (List<String>) PersistenceManager.getReference().getValue("Record", row.getRecordID(), "ALL_NOTES_TEXT", null);
                if(notesList != null && notesList.size() > 0)
                {
                    StringBuilder notes = new StringBuilder();
                    for(String s : notesList)
                        notes.append(s+",");
                    // Notes are joined with commas and the final comma is dropped, so ["a", "b"]
                    // gives "a,b"; the text is cached on the row.
                    sampleNotesValue = notes.substring(0, notes.length()-1);
                    row.setSampleNotes(sampleNotesValue);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return sampleNotesValue;
    }
    
    
    /**
     * Falls back to cyto_microarray for a frequently used column by mapping display names to
     * column names: Array ID to arrayid, Green Sample to greensample, Red Sample to redsample, and
     * any other name lower-cased, such as Polarity to polarity. Reference is derived from polarity
     * instead.
     */
    private String getFrequentlyUsedColumnsFromDB(SampleReviewRow row,String columnName)
    {
        String value = valueNotAvailableForAttributes;
        try
        {
            if(columnName.equals("Array ID"))
            {
                columnName = "arrayid";
            }
            else if(columnName.equals("Green Sample"))
            {
                columnName = "greensample";
            }
            else if(columnName.equals("Red Sample"))
            {
               columnName = "redsample";
            }
            if(columnName.equals("Reference"))
            {
                String polarity = null;
                try
                {
                    polarity = (String) NewDatabaseConnectionManager.queryForObject("select polarity from cyto_microarray where id = ?",new Object[]{row.getArrayID()},String.class,valueNotAvailableForAttributes);
                }
                catch (Exception e)
                {
                    polarity = null;
                }  
                // Polarity 1 gives Green Sample and -1 gives Red Sample; any other or missing
                // value leaves the empty string.
                if(polarity != null && polarity.equals("1"))
                    value = "Green Sample";
                else if(polarity != null && polarity.equals("-1"))
                    value = "Red Sample"; 
                return value;
						
					}
            else
            {
                // The column name is placed in the SQL text while the array ID is bound; a failed
                // query or a missing row yields null, which is returned as an empty string.
                String sqlquery = "select "  + columnName.toLowerCase() + " from cyto_microarray where id = ?";
                try
                {
                    value = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sqlquery, new Object[]{row.getArrayID()}, String.class);
                }
                catch (Exception e)
                {
                    value = null;
                }  
					}
				}
		    catch (Exception e)
			{
			    e.printStackTrace();
			    return valueNotAvailableForAttributes;
			}	
        
        return value != null ? value : valueNotAvailableForAttributes;
    }
}
