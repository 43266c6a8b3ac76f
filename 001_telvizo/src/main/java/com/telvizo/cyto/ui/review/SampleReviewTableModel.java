/*
 * Supplies every cell of the sample review table, where each row is one workflow job from the
 * enclosing NewReviewUI's job id list. getValueAt finds the SampleReviewRow cached for that job,
 * and for most columns it queries the database only when the row lacks the value, then stores the
 * result back on the row. The constructor fills attributeTypeMap, which sorts each dynamic column
 * into attribute, FE stats, FE params, QC metric or ploidy-score kinds, and then fixes the column
 * order through oraganizeColumns. setValueAt records checkbox selection and unsaved attribute
 * edits in the row and the dialog. isCellEditable allows an attribute edit only once for each
 * setDoubleClicked(true). While the dialog reports its data as loaded in background, most branches
 * skip their lookups and return only what is already cached.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.RecordSpikeInDetails;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.jide.converter.CustomizeFloatConverter;
import com.telvizo.cgh.jide.converter.CustomizeIntegerConverter;
import com.telvizo.cgh.metrics.cytometrics.QCMetricSettings;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.WorkflowJobConsoleObject;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.JSONUtil;
import com.telvizo.cgh.util.SoftHashMap;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.snp.misc.SNPConfig;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * A SampleReviewTableModel extends the AbstractTableModel class to implement its own model for the sample review table
 * It overrides the functions getRowCount(), getColumnCount() , getValueAt() as needed
 * and also methods such as getColumnClass(), getColumnName() and isCellEditable()
 * depending on the review table requirements
 */
public class SampleReviewTableModel extends AbstractTableModel implements MultiTableModel {

    /**
     * Used to log jobs missing from the database and failures while loading the FE stats and
     * params lists.
     */
    private static Logger                                   objLogger                                   = Logger.getLogger
                                                                                                                (SampleReviewTableModel.class.getName());
    private static final long                               serialVersionUID                            = 1L;
    /**
     * Headers in display order: the first ten slots hold the mandatory columns, user-selected
     * columns start at index 10, and the last slot is the genome view. getColumnCount,
     * getColumnName, getColumnClass and getValueAt all index into this array, so it must be set
     * before the table asks for anything.
     */
    private String[]                                        columns                                       = null; // Contains all the user selected column names
    private NewReviewUI                                     reviewdlg                                     = null; // ReviewTableModel is not a top level graphics component. It needs a reference of the enclosing dialog(parent) to do things like calling setDirty() on it every time there is a change made to the editable metakey columns of the table
    /**
     * Mandatory header names, filled by oraganizeColumns either from the workspace or from the
     * built-in defaults.
     */
    private ArrayList<String>                               mandatoryColumnList                         = null;
    private WorkSpace                                       workSpace                                       = WorkSpace
                                                                                                                        .getInstance();
    /**
     * Maps a column name to its kind: "Attributes", "FE Stats", "FE Params", "QC Metrics" or
     * "PLOIDY_SCORES". getValueAt uses the kind to pick the JSON column to query, and to decide
     * whether a missing value shows as an empty string (attributes) or "NA" (everything else).
     */
    private HashMap<String, String>                         attributeTypeMap                          = new HashMap<String, String>();
    /**
     * Per-array cache: array id to a map of lower-cased attribute name to value. An empty string
     * stored here marks a value already known to be absent after the import completed, so it is
     * not queried again.
     */
    private HashMap<String, HashMap<String, String>>         arrayIdAttrbtMap                             = new HashMap<String, HashMap<String, String>>();
    /**
     * QC metric column names from initQCMetrics; a column in this list is read from the record's
     * qcmetrics JSON in cyto_record_subresults.
     */
    private List<String>                                    metrics                                     = null;
    /**
     * Ploidy score column names from initPloidyScores; such columns are read from the
     * ploidyScoresMap inside qcmetrics.
     */
    private List<String>                                    ploidyScores                                  = null;
    /**
     * Soft-valued cache whose only key is "QCStatus", holding the record-id-to-status map used by
     * getQCStatus; the entry can vanish under memory pressure, which simply causes a reload.
     */
    private transient SoftHashMap                           softmap                                         = null;
    /**
     * The three date formats below serve formatCellValueToActualType: day-month-year with seconds
     * is the general pattern, and the other two are tied to two specific date columns. All use the
     * English locale, so month names parse the same on any system locale.
     */
    private DateFormat                                      dateFormatHoursMinutesSecond                   =
                                                                          new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
                                                                          Locale.ENGLISH);
    private DateFormat                                      dateFormatHoursMinutes                       =
                                                                          new SimpleDateFormat("dd-MMM-yyyy HH:mm",
                                                                          Locale.ENGLISH);
    private DateFormat                                      monthDateYearHoursMinutesSecondFormat        =
                                                                          new SimpleDateFormat("MM-dd-yyyy HH:mm:ss",
                                                                          Locale.ENGLISH);
    /**
     * Names of user-editable attribute columns, supplied from outside through
     * setEditableAttributes; this field is null until that call.
     */
    private List<String>                                    editableAttributes                            = null;
    /**
     * Names from cyto_application_attributes whose id starts with "String"; the fallback branch of
     * getValueAt does not look these up in record notes.
     */
    private List<String>                                    agilentAttributeNames                         = null;
    /**
     * Fixed-point format configured in the constructor; QC metric values and spike-in log ratios
     * are turned into strings through it.
     */
    private NumberFormat                                    numformat                                       =
                                                                      NumberFormat.getInstance(Locale.ENGLISH);
    /**
     * Upper limit on the character length of a value typed into an editable attribute cell;
     * setValueAt rejects anything longer.
     */
    private int                                             MAXIMUM_LENGTH_FOR_EDITABLE_ATTRIBUTES        =
                                                                          4000;
    /**
     * One-shot flag: the dialog sets it, and isCellEditable clears it the first time it grants an
     * edit.
     */
    private boolean                                         isDoubleClicked                                 =
                                                                    false;
    /**
     * Job statuses for which the record id, notes and audit history are not fetched, and for which
     * import is treated as complete.
     */
    private List<String>                                    statusSkipAttrFetch                           =
                                                                          Arrays.asList("Failed", "Aborted", "Waiting");
    /**
     * Array id to Boolean, remembering which arrays have already had their first complete import
     * reported once as incomplete by isImportComplete.
     */
    private SoftHashMap                                     isValueFetchedAfterImportComplete            =
                                                                          new SoftHashMap();

    /**
     * Constructor
     *
     * @param columnNames    ArrayList of the column names as selected by the user
     * @param objReviewDlg    reference of the enclosing Review Dialog
     */
    public SampleReviewTableModel(ArrayList<String> columnNames, NewReviewUI objReviewDlg) {
        
        // Exactly six fraction digits with no grouping, so 1234.5 becomes "1234.500000" and 0.1
        // becomes "0.100000".
        numformat.setMaximumFractionDigits(6);
        numformat.setMinimumFractionDigits(6);
        numformat.setGroupingUsed(false);

        // Instantiate the soft HashMap
        softmap = new SoftHashMap(0);
        // The dialog reference must be set before oraganizeColumns runs, because that method hands
        // the mandatory column list to the dialog.
        this.reviewdlg = objReviewDlg;
        // Order matters: each init call writes into attributeTypeMap, so a name that appears in
        // more than one source keeps the kind from the last call. Ploidy scores beat QC metrics,
        // which beat FE params, then FE stats, then microarray attributes.
        initMicroarrayAttributes();
        initStatParams();
        initQCMetrics();
        initPloidyScores();
        // A null list is treated as empty, which leaves only the mandatory columns and the genome
        // view column.
        if (columnNames == null)
            columnNames = new ArrayList<String>();
        this.setColumns(oraganizeColumns(columnNames));
        /**
         * Register converters
         */
        ObjectConverterManager.initDefaultConverter();
        // Registers the float and integer converters for the whole process with JIDE's
        // ObjectConverterManager, under the same contexts that getConverterContextAt returns for
        // float and integer columns.
        ObjectConverterManager.registerConverter(Float.class, new CustomizeFloatConverter(),
            CustomizeFloatConverter.CONTEXT);
        ObjectConverterManager.registerConverter(Integer.class, new CustomizeIntegerConverter(),
            CustomizeIntegerConverter.CONTEXT);

        // Loaded once here; the list is not refreshed while the model lives.
        agilentAttributeNames =  getAgilentAttributeNames();
      }
    
    public List<String> getAgilentAttributeNames() {
        // Runs a fresh query on every call; the constructor keeps the result in a field.
        return NewDatabaseConnectionManager.getJDBCTemplate().queryForList("select name from cyto_application_attributes where id like 'String%'", String.class);
    }

    /**
    * @return the editableAttributes
    */
   public List<String> getEditableAttributes() {
       return editableAttributes;
   }

   /**
    * @param editableAttributes the editableAttributes to set
    */
   public void setEditableAttributes(List<String> editableAttributes) {
       this.editableAttributes = editableAttributes;
   }

 
    @Override
    public int getColumnCount() {
        // Counts every slot of the columns array, including the two leading unnamed columns and
        // the trailing genome view.
        return getColumns().length;
    }
    
    @Override
    public int getRowCount() {
        // The row count follows the dialog's job id list. When that list is null, refreshJobIds is
        // asked to rebuild it, and the count it returns is used.
        if(reviewdlg.getJobIds() != null )
            return reviewdlg.getJobIds().size();
        return reviewdlg.refreshJobIds();
    }

    
    /**
     * @return the attributeTypeMap
     */
    public HashMap<String, String> getAttributeTypeMap() {
        return attributeTypeMap;
    }
    /**
     * @param attributeTypeMap the attributeTypeMap to set
     */
    public void setAttributeTypeMap(HashMap<String, String> attributeTypeMap) {
        this.attributeTypeMap = attributeTypeMap;
    }
    /**
     * @return the arrayIdAttrbtMap
     */
    public HashMap<String, HashMap<String, String>> getArrayIdAttrbtMap() {
        return arrayIdAttrbtMap;
    }

 /**
  * This method overrides the AbstractTableModel.getValueAt(int,int) method to return the value of the cell denoted by the row,column arguments
  *
  * @param rowIndex        integer row index
  * @param columnIndex    integer column index
  * @return                object is the table's cell value
  */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index maps to a job id through the dialog's list; an index beyond the list
        // leaves jobId null, so the row lookup below finds nothing.
        String jobId = null;
        List<String> jobIdList = reviewdlg.getJobIds();
        if(jobIdList != null && rowIndex < jobIdList.size())
            jobId = jobIdList.get(rowIndex);
        SampleReviewRow rowValue = reviewdlg.getReviewRowMap().get(jobId);

        // A row is filled from the workflow job console when there is no cached row or it has no
        // global display name yet. Only a newly created row gets its status set and adds that
        // status to the dialog's status list.
        if ((rowValue == null) || (rowValue.getGDN() == null)) {
            WorkflowJobConsoleObject jobObj = CGHUtil.getWorkflowJobConsoleForJob(jobId);
            if (rowValue == null && jobObj != null) {
                // Populate the reviewRowsArrayList with the skeletal data for review row for this record
                rowValue = new SampleReviewRow();
                rowValue.setStatus(reviewdlg.getWorkflowStateString(jobObj.getStatus()));
                reviewdlg.getRecordStatusListForSampleReview().add(jobObj.getStatus());
            }
            // Copies the job's display name, date, name, type, user and analysis method onto the
            // row, and stores the row in the dialog map so later cells of the same job use the
            // cache.
            if (jobObj != null) {
                rowValue.setGDN(jobObj.getGlobalDisplayName());
                Date date = jobObj.getDateTime();
                rowValue.setDate(date != null ? new CustomizeDate(date.getTime()) : null);
                rowValue.setJobName(jobObj.getJobName());
                rowValue.setType(jobObj.getType());
                rowValue.setUser(jobObj.getUserName());
                rowValue.setAnalysisMethodName(jobObj.getAnalysisMethod());
                reviewdlg.getReviewRowMap().put(jobId, rowValue);
            } else {
                // Without a job object the cell is empty when there is no job id or no cached row.
                // A cached row that only lacks a display name still goes on to the column lookup.
                if (jobId == null)
                    return "";

                objLogger.error("ReviewTableModel: jobID = " + jobId +
                                " did not find the job in database. RowIndex:" + rowIndex);
                if (rowValue == null)
                    return "";
            }
        }

        // Every branch below chooses its value by header text, not by position, except the first
        // two columns.
        String columnName = columns[columnIndex];
        String recordId = rowValue.getRecordID();
        String status = rowValue.getStatus();
        //Fetch record ID only if it is not already fetched and job is not in Failed,Aborted and Waiting state
        if((recordId == null || recordId.isEmpty()) && status != null && !statusSkipAttrFetch.contains(status)) {
            recordId = (String) NewDatabaseConnectionManager.queryForObject("select recordid from cyto_records where workflowid = '"+jobId+"'",
                null,String.class,"");
            rowValue.setRecordID(recordId);
        }
        String arrayId = rowValue.getArrayID();

        //Store array ID in the review row
        if(arrayId == null || arrayId.isEmpty()) {
            // The array id comes from cyto_records and falls back to the workflow job's microarray
            // id. It is stored only when non-empty, so an empty result is queried again on the
            // next call.
            arrayId = (String) NewDatabaseConnectionManager.queryForObject("select arrayid from cyto_records where workflowid = '"+jobId+"'",
                null,String.class,"");
            if(arrayId == null || arrayId.isEmpty()) {
                arrayId = (String) NewDatabaseConnectionManager.queryForObject("select microarrayid from cyto_workflow_job where workflowid = '"+jobId+"'",
                    null,String.class,"");
            }
            if(null != arrayId && !arrayId.isEmpty())
                rowValue.setArrayID(arrayId);
        }
        // Column 0 shows a 1-based row number, so row index 4 displays 5.
        if (columnIndex == 0) {
            return rowIndex + 1;
        }

        // Return the row select value
        if (columnIndex == 1) {
            // The checkbox column reflects whether the dialog's checked-jobs list contains this
            // job.
            if (reviewdlg.getCheckedJobs().contains(jobId)) {
                return true;
            } else {
                return false;
            }
        }

        // Return the status of the record
        if (columnName.equals(CGHMessages.getMessage(81250))) {
            if (status != null) {
              //Completed jobs are displayed as Failed
                if(status.equals("Completed")) {
                    status = "Failed";
                    rowValue.setStatus(status);
                }
                return status;
            }
        }

        // Return the GDN for the record
        else if (columnName.equals(CGHMessages.getMessage(81397))) {
            String gdn = rowValue.getGDN();
            return gdn != null ? gdn : "";
        }

        // Return the job name of the record
        else if (columnName.equals(CGHMessages.getMessage(81075))) {
            return rowValue.getJobName();
        }

        // Return the analysis method of the record
        else if (columnName.equals(CGHMessages.getMessage(83184))) {
            return rowValue.getAnalysisMethodName();
        }

        // Return the analysis by name of the record
        else if (columnName.equals(CGHMessages.getMessage(81257))) {
            String userId = rowValue.getUser();
            // The row holds a person id, which is turned into a user name on every call; the name
            // itself is not cached.
            return userId != null ? CGHUtil.getUserNameForPersonId(userId) : "";
        }

        // Return the last modified time of the record
        else if (columnName.equals(CGHMessages.getMessage(83185))) {
            Date date = rowValue.getDate();
            return date != null ? date : "";
        }

        // Return the type of the record
        else if (columnName.equals(CGHMessages.getMessage(80481))) {
            return rowValue.getType();
        }

        // Return the Quality Control Status for the record
        else if (columnName.equals(CGHMessages.getMessage(83186))) {
            // "Evaluate" and "Evaluate()" are never kept on the row and display as empty, so such
            // records are asked for their status again on each paint. Any other status is cached
            // and returned directly.
            String qcStatus = rowValue.getQCStatus();
            if(qcStatus != null && (qcStatus.equals("Evaluate") || qcStatus.equals("Evaluate()")))
                qcStatus = null;
            if (qcStatus != null && !qcStatus.isEmpty())
                return qcStatus;
            else if(recordId != null) {
                qcStatus = getQCStatus(recordId);
                if(!qcStatus.equals("Evaluate()") && !qcStatus.equals("Evaluate"))
                    rowValue.setQCStatus(qcStatus);
            }
            return qcStatus != null && !(qcStatus.equals("Evaluate()") || qcStatus.equals("Evaluate")) ? qcStatus : "";
        }

        // Reference
        else if (columnName.equals(CGHMessages.getMessage(81726))) {
            String reference = rowValue.getReference();
            // Outside background loading, a missing reference is derived from the array's
            // polarity: "1" gives "Green Sample", "-1" gives "Red Sample". Any other polarity or a
            // failed query yields null, which shows as empty and is queried again next time. A
            // cached "NA" shows as empty.
            if (!reviewdlg.isDataLoadedInBackGround) {
              if (reference == null || (reference.isEmpty())) {
                try {
                  String polarity = (String)NewDatabaseConnectionManager.queryForObject("select polarity from cyto_microarray where id = '"+arrayId+"'",null,String.class,"");
                  if (polarity != null && polarity.equals("1"))
                    reference = "Green Sample";
                  else if (polarity != null && polarity.equals("-1"))
                    reference = "Red Sample";
                } catch (Exception e) {
                  reference = null;
                }
                rowValue.setReference(reference);
              } else {
                reference = !reference.equals("NA") ? reference : "";
              }
            }
            return reference != null ? reference : "";
        }
        //Sample Notes
        else if (columnName.equals(CGHMessages.getMessage(80327))) {
          // Notes for "Reviewed" rows come from the cache. For other statuses not in the skip list
          // and not "Analyzed", notes are fetched, joined with commas and cached. Any remaining
          // status falls through to an empty cell.
          if(status != null && (status.equals("Reviewed")) && rowValue.getSampleNotes()!= null)
            return rowValue.getSampleNotes();

          else if(status != null && !statusSkipAttrFetch.contains(status) && !status.equals("Analyzed") && recordId != null) {
            try {
              List<String> notes = (List<String>) PersistenceManager.getReference().getValue("Record",recordId, "ALL_NOTES_TEXT", null);
              if(notes!= null && !notes.isEmpty()) {
                StringBuilder notesValue =  new StringBuilder();
                for(String note:notes){
                  notesValue.append(note+",");
                }
                // Drops the trailing comma, so notes ["a", "b"] become "a,b".
                String notesData = notesValue.substring(0, notesValue.length()-1);
                rowValue.setSampleNotes(notesData);
                return notesData;
              }
              else {
                rowValue.setSampleNotes("");
                return "";
              }
            }
            catch(Exception e) {
              e.printStackTrace();
              return "";
            }
          }
        }

        //Genome Build
        else if (columnName.equals(CGHMessages.getMessage(80482))) {
          // The genome build is found through a design id, taken from the record when a record id
          // exists and otherwise from the microarray. A missing design or build shows "NA" and is
          // not cached, so it is queried again on every call.
          String genomeBuild = rowValue.getGenomebuild();
          if (!reviewdlg.isDataLoadedInBackGround) {
            if (genomeBuild == null || genomeBuild.isEmpty()) {
              String recNum = recordId;
              if (recNum != null && !recNum.isEmpty()) {
                try {
                  String designId =  (String)NewDatabaseConnectionManager.queryForObject("select designid from cyto_records where arrayid = '"+arrayId+"' and recordid = '"+recordId+"'",null,String.class,"");
                  if (designId == null) {
                    genomeBuild = "NA";
                  } else {
                    genomeBuild =  (String)NewDatabaseConnectionManager.queryForObject("select genomebuild from cyto_designs where id = '"+designId+"'",null,String.class,"");
                    if (genomeBuild == null) {
                      genomeBuild = "NA";
                    } else {
                      rowValue.setGenomebuild(genomeBuild);
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  genomeBuild = "NA";
                }
              } else {
                String designId = (String)NewDatabaseConnectionManager.queryForObject("select designid from cyto_microarray where id = '"+arrayId+"'",null,String.class,"");
                if (designId != null) {
                  genomeBuild = (String)NewDatabaseConnectionManager.queryForObject("select genomebuild from cyto_designs where id = '"+designId+"'",null,String.class,"");
                  if (genomeBuild == null) {
                    genomeBuild = "NA";
                  } else {
                    rowValue.setGenomebuild(genomeBuild);
                  }
                } else {
                  genomeBuild = "NA";
                }
              }
            }
          } else {
            // During background loading only the cached build is shown, or an empty string.
            genomeBuild = genomeBuild != null ? genomeBuild : "";
          }
          return genomeBuild;
        }

        //Expected SpikeIn, Observed SpikeIn and Spikein Result
        else if (columnName.equals("Expected Spike-In") || columnName.equals("Observed Spike-In") || columnName.equals("Spike-In Result")) {
          // The row caches a three-element array holding the expected value, the observed value
          // and the result, read by position; a null element shows as "NA".
          String spikeIn[] = rowValue.getSpikeIn();
          if (!reviewdlg.isDataLoadedInBackGround) {
            // Import completeness is forced true for skipped statuses; otherwise it is checked
            // again unless the row already knows it is true. isImportComplete reports an array's
            // first complete sighting as incomplete once.
            Boolean isImportComplete = rowValue.isImportComplete();
            if(statusSkipAttrFetch.contains(status)) {
              isImportComplete = true;
            }
            if (isImportComplete == null || !isImportComplete) {
              isImportComplete = isImportComplete(rowValue);
            }
            // The cached array is trusted once its expected value is known or the import is
            // complete; otherwise it is fetched again, so values written during import appear.
            if(spikeIn != null && (spikeIn[0] != null || isImportComplete)) {
              if (columnName.equals("Expected Spike-In")) {
                return spikeIn[0] == null ? "NA" : spikeIn[0] ;
              }
              else if(columnName.equals("Observed Spike-In")) {
                return spikeIn[1]  == null ? "NA" : spikeIn[1] ;
              }
              else if(columnName.equals("Spike-In Result")) {
                return spikeIn[2]  == null ? "NA" : spikeIn[2] ;
              }
            }
            if (recordId == null) {
              return "NA";
            } else {
              // The third column takes the "Result" key from additional_info through the JSON path
              // operator. The extractor reads only the first row and returns null when there is
              // none; that null is cached, shows "NA" and causes a new fetch next time.
              String sql = "select expected_spikein,observed_spikein, additional_info #>> '{Result}' from cyto_record_subresults where recordid = ?";
              String[] spikeInValue = (String[]) NewDatabaseConnectionManager.getJDBCTemplate().query(sql, new ResultSetExtractor() {
                public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                  if (rs.next()) {
                    String expeSpkeIn = rs.getString(1);
                    String obsSpkeIn = rs.getString(2);
                    String spikeInResult = rs.getString(3);
                    return new String[] {expeSpkeIn, obsSpkeIn, spikeInResult};
                  }
                  return null;
                }
              }, recordId);
              rowValue.setSpikeIn(spikeInValue);
              if(spikeInValue != null) {
                if (columnName.equals("Expected Spike-In")) {
                  return spikeInValue[0] == null ? "NA" : spikeInValue[0];
                } else if(columnName.equals("Observed Spike-In")) {
                  return spikeInValue[1] == null ? "NA" : spikeInValue[1];
                } else if(columnName.equals("Spike-In Result")) {
                  return spikeInValue[2] == null ? "NA" : spikeInValue[2];
                }
              }
              return "NA";
            }
          } else {
            // During background loading, cached positions are shown and missing ones are empty
            // rather than "NA".
            if(spikeIn != null) {
              if (columnName.equals("Expected Spike-In")) {
                return spikeIn[0] == null ? "" : spikeIn[0] ;
              }
              else if(columnName.equals("Observed Spike-In")) {
                return spikeIn[1] == null ? "" : spikeIn[1] ;
              }
              else if(columnName.equals("Spike-In Result")) {
                return spikeIn[2] == null ? "" : spikeIn[2] ;
              }

            }
            return "";
          }
        }

        //Spike-in log ratios
        else if(columnName.equals("Spike-In Log Ratio")) {
          // The log ratio cell lists the log ratios of the observed spike-in probes, and its
          // tooltip reads "observed - Observed; expected - Expected". The value is rebuilt
          // whenever the cached value is empty.
          String spikeInLogRatios = rowValue.getSpikeInLogRatios();
          if (!reviewdlg.isDataLoadedInBackGround) {
            if(spikeInLogRatios == null || spikeInLogRatios.isEmpty()) {
              if (recordId == null) {
                return spikeInLogRatios != null ? spikeInLogRatios : "";
              } else {
                String spikeInLogRatioToolTip = "";
                String spikeInLogRatioValue = "";
                StringBuilder splikeInProbes = new StringBuilder();
                StringBuilder derivedSpikeInProbes = new StringBuilder();
                try{
                  // The expected value, observed value and result come from the dialog's
                  // per-record column data when present, otherwise from cyto_record_subresults. A
                  // failed query leaves the expected and observed values null, which makes every
                  // probe fail the match below.
                  Map<String, Map<String, String>> recordColumnsDataList = reviewdlg.getRecordColumnsDataList();
                  Map<String, String> rowDataColumnValues = recordColumnsDataList.get(recordId);
                  String expected_spikeinValue = null;
                  String observed_spikeinValue = null;
                  String spikeInResultValue = null;
                  if(rowDataColumnValues != null) {
                    expected_spikeinValue = rowDataColumnValues.get("Expected Spike-In");
                    observed_spikeinValue = rowDataColumnValues.get("Observed Spike-In");
                    spikeInResultValue = rowDataColumnValues.get("Spike-In Result");
                  } else {
                    try {
                      Map<String, Object> rowData = NewDatabaseConnectionManager.getJDBCTemplate().queryForMap("select expected_spikein,observed_spikein,additional_info #>> '{Result}' as spikeinresult from cyto_record_subresults where recordid = ?", recordId);
                      if (rowData != null && rowData.size()>0) {
                        expected_spikeinValue = (String) rowData.get("expected_spikein");
                        observed_spikeinValue = (String) rowData.get("observed_spikein");
                        spikeInResultValue = (String) rowData.get("spikeinresult");
                      }
                    } catch (Exception e) {
                      expected_spikeinValue = null;
                      observed_spikeinValue = null;
                    }
                  }
                  // Collects the entries of matching probes in first-seen order, keyed by probe
                  // identifier. The expected probe contributes ">=" followed by its threshold; any
                  // other matching probe contributes its log ratio with six decimals.
                  Map<String, List<String>> derivedSpkInProbe = new LinkedHashMap<>();
                  List<RecordSpikeInDetails> spkInLst = (List<RecordSpikeInDetails>) PersistenceManager.getReference().getValue("Record",recordId, "Spike-In", new Object[]{"spikein_probes",null,List.class});
                  boolean isExpSpikeIn ;
                  if(spkInLst != null && spkInLst.size() >0) {
                    for(RecordSpikeInDetails spkInListLogRatios:spkInLst) {
                      boolean flag;
                      // The observed value must equal the probe identifier, except when the result
                      // is "Ambiguous". In that case a substring test is used, since the observed
                      // value can then name several probes.
                      if(!"Ambiguous".equals(spikeInResultValue)) {
                        flag = observed_spikeinValue != null && observed_spikeinValue.equals(spkInListLogRatios.getIdentifier());
                      } else {
                        flag = observed_spikeinValue != null && observed_spikeinValue.contains(spkInListLogRatios.getIdentifier());
                      }

                      if((expected_spikeinValue != null && expected_spikeinValue.equals(spkInListLogRatios.getIdentifier())) || flag)
                      {
                        List<String> derivedProbeList =  derivedSpkInProbe.get(spkInListLogRatios.getIdentifier());
                        if(derivedProbeList == null)
                          derivedProbeList = new ArrayList<String>();
                        isExpSpikeIn = expected_spikeinValue != null ? expected_spikeinValue.equals(spkInListLogRatios.getIdentifier()) : false;
                        derivedProbeList.add(String.valueOf(isExpSpikeIn ? ">="+spkInListLogRatios.getThreshold () : numformat.format(spkInListLogRatios.getLogRatio())));
                        derivedSpkInProbe.put(spkInListLogRatios.getIdentifier(), derivedProbeList);
                        // During collection, a "Matched" result appends every matching probe's log
                        // ratio to the observed list at once, and an "Ambiguous" result appends
                        // only the expected probe's log ratio.
                        if(spikeInResultValue != null && spikeInResultValue.equals("Matched")) {
                          derivedSpikeInProbes.append(numformat.format(spkInListLogRatios.getLogRatio())+", ");
                        }
                        else if(isExpSpikeIn && spikeInResultValue != null && spikeInResultValue.equals("Ambiguous"))
                        {
                          derivedSpikeInProbes.append(numformat.format(spkInListLogRatios.getLogRatio())+", ");
                        }

                      }
                    }
                  }
                  boolean expectedSpikeInFound = false;

                  if(derivedSpkInProbe.size()>0) {
                    Iterator<Map.Entry<String, List<String>>> derivedSpkInProbeList = derivedSpkInProbe.entrySet()
                        .iterator();
                    // Second pass, only when both the expected and observed values are known. The
                    // expected key's entries go to the expected list. The observed key's entries,
                    // or those of a key named in a comma-separated observed value, go to the
                    // observed list and mark an observed probe as found.
                    if (expected_spikeinValue != null && observed_spikeinValue != null) {
                      while (derivedSpkInProbeList.hasNext()) {
                        Map.Entry<String, List<String>> derivedProbeEntry = derivedSpkInProbeList.next();
                        String key = derivedProbeEntry.getKey();
                        List<String> values = derivedProbeEntry.getValue();
                        for (String value : values) {
                          if (key.equals(expected_spikeinValue)) {
                            splikeInProbes.append(value + ", ");
                            if("Matched".equals(spikeInResultValue))
                                expectedSpikeInFound = true;
                          } else if (key.equals(observed_spikeinValue)) {
                            derivedSpikeInProbes.append(value + ", ");
                            expectedSpikeInFound = true;
                          }   else if(observed_spikeinValue.contains(",")) {
                            List<String> observedSpkInArray = Arrays.asList(((String)observed_spikeinValue).split(","));
                            if(observedSpkInArray != null && observedSpkInArray.contains(key)) {
                              derivedSpikeInProbes.append(value + ", ");
                              expectedSpikeInFound = true;
                            }
                          }
                        }
                      }
                    }
                    // Removes the final ", " separator from each list, so "0.250000, " becomes
                    // "0.250000".
                    String derivedSpkInProbe1 = derivedSpikeInProbes.toString() ;
                    if(null != derivedSpkInProbe1 && derivedSpkInProbe1.length() > 0){
                      int idx = derivedSpkInProbe1.lastIndexOf(", ");
                      if(idx!=-1) {
                        derivedSpkInProbe1 =  derivedSpkInProbe1.substring(0, idx);
                      }
                    }
                    String spkInProbes = splikeInProbes.toString();
                    if(null != spkInProbes && spkInProbes.length() > 0){
                      int idx = spkInProbes.lastIndexOf(", ");
                      if(idx!=-1) {
                        spkInProbes =  spkInProbes.substring(0, idx);
                      }
                    }
                    // Example: expected E1 with threshold t, observed O1 with log ratio 0.25,
                    // result neither "Matched" nor "Ambiguous". The tooltip becomes "0.250000 -
                    // Observed; >=t - Expected" and the value "0.250000". When nothing observed is
                    // found, "NA" is appended to the observed builder itself, so both the tooltip
                    // and the value carry it.
                    spikeInLogRatioToolTip = !expectedSpikeInFound ? derivedSpikeInProbes.append("NA") + " - Observed; " + spkInProbes + " - Expected" :  derivedSpkInProbe1 + " - Observed; " + spkInProbes + " - Expected"  ;
                    spikeInLogRatioValue = expectedSpikeInFound ? derivedSpkInProbe1 : derivedSpikeInProbes.toString() ;
                  }
                  // An empty value is replaced by "NA" when the observed value is empty or "NA";
                  // with a null observed value it stays empty.
                  spikeInLogRatioValue = (spikeInLogRatioValue != null && spikeInLogRatioValue.isEmpty() && observed_spikeinValue != null && (observed_spikeinValue.isEmpty() || observed_spikeinValue.equals("NA"))) ? "NA" : spikeInLogRatioValue;
                  // Both strings are cached on the row; an empty value is built again on the next
                  // call.
                  rowValue.setSpikeInLogRatiosToolTipText(spikeInLogRatioToolTip);
                  rowValue.setSpikeInLogRatios(spikeInLogRatioValue);

                } catch (CGHException e) {
                  e.printStackTrace();
                } catch (IncompleteImportException e) {
                  e.printStackTrace();
                } finally {
                  // Clears the builders only after their text has been copied into the cached
                  // strings.
                  splikeInProbes.delete(0, splikeInProbes.length());
                  derivedSpikeInProbes.delete(0, derivedSpikeInProbes.length());
                }
                // If a persistence exception cut the work short, this is still the initial empty
                // string.
                return spikeInLogRatioValue;
              }
            } else {
              return spikeInLogRatios;
            }
          } else {
            return spikeInLogRatios != null ? spikeInLogRatios : "";
          }
        }

        // Genome view
        else if (columnName.equals(CGHMessages.getMessage(81747))) {
            // Rendered only when the job has exactly one record, and generated afresh on every
            // call.
            List<com.telvizo.cgh.dal.entity.Record> records = CGHUtil.getRecordsForJob(jobId);
            if(records.size() ==1 ){
                return CytoUtil.generateGenomeViewForRecord(records.get(0), rowIndex);
            }
            return "";
        }

        // MicroArray ID
        else if(columnName.equals("Array ID")){
                String displayArrayId = rowValue.getSampleArrayId();

            // A cached array id is reused unless it is empty or starts with "MicroArray" or
            // "SNP#MicroArray"; those are replaced by the arrayid column of cyto_microarray and
            // cached.
            if(displayArrayId != null && !displayArrayId.isEmpty() && !displayArrayId.startsWith("MicroArray") && !displayArrayId.startsWith("SNP#MicroArray"))
            return displayArrayId;
            displayArrayId = (String)NewDatabaseConnectionManager.queryForObject("select arrayid from cyto_microarray where id = '"+arrayId+"'",null,String.class,"");
            rowValue.setSampleArrayId(displayArrayId);

            return displayArrayId != null ? displayArrayId : "";
            }

        else if(columnName.equals("Green Sample") || columnName.equals("Red Sample") || columnName.equals("Polarity") || columnName.equals("Gender") || columnName.equals("DLRSD")) {
            if (columnName.equals("Green Sample")) {
              String greenSampleName = rowValue.getGreenSample();
              if (!reviewdlg.isDataLoadedInBackGround) {
                // Green sample, red sample and gender follow one rule: a cached value other than
                // "NA" is reused only once the import is complete. Otherwise the value is read
                // again from cyto_microarray and cached, including a null result.
                if (greenSampleName != null && !greenSampleName.equals("NA")) {
                  Boolean isImportComplete = rowValue.isImportComplete();
                  if (statusSkipAttrFetch.contains(status)) {
                    isImportComplete = true;
                  }
                  if (isImportComplete == null || !isImportComplete) {
                    isImportComplete = isImportComplete(rowValue);
                  }
                  if (isImportComplete) {
                    return greenSampleName;
                  }
                }
                greenSampleName = (String) NewDatabaseConnectionManager.queryForObject("select greensample from cyto_microarray where id = '"+arrayId+"'",null,String.class,"");
                rowValue.setGreenSample(greenSampleName);
              }
              return greenSampleName != null ? greenSampleName : "";
            }
            else if(columnName.equals("Red Sample"))
            {
              String redSampleName = rowValue.getRedSample();
              if (!reviewdlg.isDataLoadedInBackGround) {
                if (redSampleName != null && !redSampleName.equals("NA")) {
                  Boolean isImportComplete = rowValue.isImportComplete();
                  if (statusSkipAttrFetch.contains(status)) {
                    isImportComplete = true;
                  }
                  if (isImportComplete == null || !isImportComplete) {
                    isImportComplete = isImportComplete(rowValue);
                  }
                  if (isImportComplete) {
                    return redSampleName;
                  }
                }
                redSampleName = (String) NewDatabaseConnectionManager.queryForObject("select redsample from cyto_microarray where id = '"+arrayId+"'",null,String.class,"");
                rowValue.setRedSample(redSampleName);
              }
              return redSampleName != null ? redSampleName : "";
            }
            else if(columnName.equals("Polarity"))
            {
              String polarityValue = rowValue.getPolarity();
              if (!reviewdlg.isDataLoadedInBackGround) {
                // Polarity is reused when it is cached as a non-empty value other than "NA";
                // otherwise it is read again and cached.
                if (polarityValue == null || polarityValue.isEmpty() || polarityValue.equals("NA")) {
                  polarityValue =  (String)NewDatabaseConnectionManager.queryForObject("select polarity from cyto_microarray where id = '"+arrayId+"'",null,String.class,"");
                  rowValue.setPolarity(polarityValue);
                } else {
                  return polarityValue;
                }
              }
              return polarityValue != null ? polarityValue : "";
            }
            else if(columnName.equals("Gender"))
            {
              String genderValue = rowValue.getGender();
              if (!reviewdlg.isDataLoadedInBackGround) {
                if (genderValue != null && !genderValue.equals("NA")) {
                  Boolean isImportComplete = rowValue.isImportComplete();
                  if(statusSkipAttrFetch.contains(status)){
                    isImportComplete = true;
                  }
                  if (isImportComplete == null || !isImportComplete) {
                    isImportComplete = isImportComplete(rowValue);
                  }
                  if (isImportComplete) {
                    return genderValue;
                  }
                }
                genderValue = (String) NewDatabaseConnectionManager.queryForObject("select gender from cyto_microarray where id = '"+arrayId+"'",null,String.class,"");
                rowValue.setGender(genderValue);
              }
              return genderValue != null ? genderValue : "";
            } else if(columnName.equals("DLRSD")) {
              String dlrsdValue = rowValue.getDlrsd();
              if (!reviewdlg.isDataLoadedInBackGround) {
                // A cached DLRSD is formatted as its column type. For a skipped status with
                // nothing cached the cell is empty. Otherwise the value is fetched, and a blank
                // result is stored as null so it is fetched again later.
                if(dlrsdValue != null && !(dlrsdValue.equals("NA")))
                  return formatCellValueToActualType(dlrsdValue,columnName);
                else if((dlrsdValue == null || dlrsdValue.equals("NA")) && statusSkipAttrFetch.contains(status))
                  return "";
                else {
                  dlrsdValue = (String) NewDatabaseConnectionManager.queryForObject("select dlrsd from cyto_microarray where id = '"+arrayId+"'",null,String.class,"");
                  rowValue.setDlrsd(dlrsdValue != null? (dlrsdValue.isBlank() ? null : dlrsdValue) : dlrsdValue);
                  return dlrsdValue != null ? formatCellValueToActualType(dlrsdValue,columnName) : "";
                }
              }
              return dlrsdValue != null ? formatCellValueToActualType(dlrsdValue,columnName) : "";
            }
        }

        else if(metrics != null && metrics.contains(columnName)) {
            String metricVal = null;
            String colName = "";
            // QC metrics are first sought in the row's per-job metrics map, then in
            // cyto_record_subresults, and a fetched value is stored back in that map.
            if (!reviewdlg.isDataLoadedInBackGround) {
              if(rowValue.getQcMetricsMap() != null){
                HashMap<String, String>  recordMetricsMap = rowValue.getQcMetricsMap().get(jobId);
                // The cache key is the header with spaces turned into underscores and brackets
                // removed, then lower-cased. For example, "Goodness of Fit (Diploid Region)"
                // becomes "goodness_of_fit_diploid_region". "DerivativeLR_Spread" and "DLRSD"
                // share the key "DLRSD".
                colName = columnName.replace(" ","_").replace("(","").replace(")", "");
                metricVal = recordMetricsMap.get(colName.equals("DerivativeLR_Spread") || colName.equals("DLRSD") ? "DLRSD" : colName.toLowerCase());
                // A cached "NA" returns the not-available text at once. Any other cached value
                // skips the query and is formatted by the final return.
                if(metricVal != null && metricVal.equals("NA")) {
                  String notAvaialable = "Attributes".equals(attributeTypeMap.get(columnName)) ? "" : "NA";
                  return metricVal != null && !metricVal.isEmpty() && !metricVal.equals("null") && !metricVal.equals(String.valueOf(Double.NaN)) ?
                    formatCellValueToActualType(metricVal,columnName) : notAvaialable;
                }
              }
              if(metricVal == null) {
                String value = "";
                try {
                  // This name additionally turns "/" into "_", so the later cache key for a header
                  // containing a slash differs from the key used in the cache lookup above.
                  colName = columnName.trim().replace(" ","_").replace("(","").replace(")", "").replace("/","_");
                  String sql = "";
                  Object[] sqlArgs;
                  // "AOH/cnLOH Percentage" reads the AOH entry of aohpercentageMap, rounded to six
                  // decimals in SQL. Every other metric uses the JSON key path that JSONUtil
                  // builds from the header.
                  if("AOH/cnLOH Percentage".equals(columnName)) {
                    sql = "select ROUND((qcmetrics -> 'aohpercentageMap' ->> 'AOH')::numeric,6) as "+colName+" from cyto_record_subresults where recordid = ?";
                    sqlArgs = new Object[] {recordId};
                  }
                  else {
                    String attibutesJsonKey = JSONUtil.jsonKeyPath(columnName);
                    sql = "select qcmetrics #>> CAST(? AS text[]) from cyto_record_subresults where recordid = ?";
                    sqlArgs = new Object[] {attibutesJsonKey, recordId};
                  }
                  metricVal = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sql,String.class,sqlArgs);
                  if(metricVal != null) {
                    HashMap<String, HashMap<String, String>> recordMetricsMapList = rowValue.getQcMetricsMap();
                    if(recordMetricsMapList == null)
                      recordMetricsMapList = new HashMap<String, HashMap<String,String>>();
                    HashMap<String, String>  recordMetricsMap = recordMetricsMapList.get(jobId);
                    if(recordMetricsMap == null)
                      recordMetricsMap = new HashMap<String, String>();
                    try {
                      // Numeric results are reformatted to six decimals, so "0.1" becomes
                      // "0.100000". Non-numeric text such as a word, and "NaN", are kept as they
                      // are; the final return shows "NaN" as not available.
                      if(!Double.isNaN(Double.parseDouble(metricVal))){
                        value = numformat.format(Double.parseDouble(metricVal));
                      }
                      else {
                        value = metricVal;
                      }
                    } catch(Exception e) {
                      value = metricVal;
                    }
                    metricVal = value;
                    // The value is cached under the lower-cased underscore name, or "DLRSD" for
                    // the two derivative-spread headers.
                    String metricKey = columnName.equals("DerivativeLR_Spread") || columnName.equals("DLRSD") ?  "DLRSD" : colName.toLowerCase() ;
                    recordMetricsMap.put(metricKey,value);
                    recordMetricsMapList.put(jobId, recordMetricsMap);
                    rowValue.setQcMetricsMap(recordMetricsMapList);

                  }
                } catch(Exception e) {
                  metricVal = null;
                }
              }
            }
           // Null, empty, "null" and "NaN" all count as missing. They show as an empty string for
           // attribute-kind columns and as "NA" otherwise.
           String notAvaialable = "Attributes".equals(attributeTypeMap.get(columnName)) ? "" : "NA";
           return metricVal != null && !metricVal.isEmpty() && !metricVal.equals("null") && !metricVal.equals(String.valueOf(Double.NaN)) ?
             formatCellValueToActualType(metricVal,columnName) : notAvaialable;
        } else if(ploidyScores != null && ploidyScores.contains(columnName)) {
            String ploidyScoreVal = null;
            String attrbtVal = columnName.trim();
            if (!reviewdlg.isDataLoadedInBackGround) {
              // Ploidy scores are cached on the row under the lower-cased underscore form of the
              // header, in the same way as QC metrics.
              Map<String, String> ploidyScoreMap = rowValue.getPloidyScoresMap();
              String colName = attrbtVal.replace(" ","_").replace("(","").replace(")", "");

              if(ploidyScoreMap != null){
                ploidyScoreVal = ploidyScoreMap.get(colName.toLowerCase());
              }
              if(ploidyScoreVal == null) {
                try {
                  int ploidyScoreIdx = CytoUtil.getPloidyScoreIndex(attrbtVal);
                  String alias = CytoUtil.getPloidyScoreAlias(attrbtVal);
                  String sql = "select qcmetrics -> 'ploidyScoresMap' #>> CAST(? AS text[]) from cyto_record_subresults where recordid = ?";
                  // The JSON path is a two-element array made of CytoUtil's alias for the score
                  // and the score's index within that alias.
                  ploidyScoreVal = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sql,String.class,"{"+alias+","+ploidyScoreIdx+"}",recordId);
                  if(ploidyScoreVal != null) {
                    if(ploidyScoreMap == null)
                      ploidyScoreMap = new HashMap<String, String>();
                    ploidyScoreMap.put(colName.toLowerCase(),ploidyScoreVal);
                    rowValue.setPloidyScoresMap(ploidyScoreMap);
                  }
                } catch(Exception e) {
                  ploidyScoreVal = null;
                }
              }
            }
            // A missing ploidy score always shows "NA", whatever its kind.
            String notAvaialable = "NA";
            return ploidyScoreVal != null && !ploidyScoreVal.isEmpty() && !ploidyScoreVal.equals("null") && !ploidyScoreVal.equals(String.valueOf(Double.NaN)) ?
              formatCellValueToActualType(ploidyScoreVal,columnName) : notAvaialable;
          }
        else if (columnName.equals("Audit History")) {
          // Cached audit history is reused except for "Checked In" and "Checked Out" jobs, which
          // are fetched again. An empty history is not cached and the cell falls through to empty.
          if(status != null && (!status.equals("Checked In") && !status.equals("Checked Out")) && rowValue.getAuditHistory() != null ){
            return rowValue.getAuditHistory();
          }
          else if(status != null && !statusSkipAttrFetch.contains(status) && recordId != null &&  !recordId.isEmpty() ) {
            String auditHistoryValue = getAuditHistoryDetail(recordId);
            if(!auditHistoryValue.isEmpty()) {
              rowValue.setAuditHistory(auditHistoryValue);
              return auditHistoryValue;
            }
          }
        }else if(getEditableAttributes().contains(columnName)){
          // Editable attribute cells combine the stored value from record notes with any unsaved
          // edit held on the row.
          String columnAttributeValue = null;
          try {
            if (attributeTypeMap != null && attributeTypeMap.get(columnName) != null && attributeTypeMap.get(columnName).equals("Attributes")) {
              if(editableAttributes != null && editableAttributes.contains(columnName)) {
                String colName = columnName;
                String sql = "select notes #>> CAST(? AS text[]) from cyto_record_subresults where recordid = ?";
                try {
                  // The header is used as a single-element JSON path into the notes column; a
                  // failed query counts as no stored value.
                  columnAttributeValue = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sql,String.class,"{"+colName+"}",recordId);
                } catch(Exception e) {
                  columnAttributeValue = null;
                }
              }
              Map<String, String> valueForEditableAttributeMap = rowValue.getEditableAttributesMap();
              // Once the row holds edits for this column, an edited value wins over a null stored
              // value, or over an empty or differing stored value when the row is flagged as
              // edited.
              if((valueForEditableAttributeMap != null && valueForEditableAttributeMap.size()>0) && (rowValue.getEditableAttributes().contains(columnName))) { //get value from map if cell value is edited but not saved to database
                if(columnAttributeValue == null || (columnAttributeValue.isEmpty() && rowValue.isEdited()))
                  columnAttributeValue =  valueForEditableAttributeMap.get(columnName);
                else if(columnAttributeValue != null && !(columnAttributeValue.equals(valueForEditableAttributeMap.get(columnName))) && rowValue.isEdited()) {
                  columnAttributeValue =  valueForEditableAttributeMap.get(columnName);
                }
              } else { //put value to map if it is not edited but already present in database
                // Without edits for this column, a stored value is copied into the row's edit map,
                // creating the map when it is missing.
                if(columnAttributeValue != null) {
                  if(rowValue.getEditableAttributesMap() == null) {
                    Map<String, String> valueMap =  new HashMap<>();
                    valueMap.put(columnName, columnAttributeValue);
                    rowValue.setEditableAttributesMap(valueMap);
                  }
                  else{
                    valueForEditableAttributeMap = rowValue.getEditableAttributesMap();
                    valueForEditableAttributeMap.put(columnName, columnAttributeValue);
                  }
                }
              }
              // Still empty after both sources: read from the microarray's properties JSON.
              if(columnAttributeValue==null || columnAttributeValue.isEmpty())  {//Get value from property if value is neither edited nor present in cyto_record_subresults
                String colName = columnName.replaceAll("[^\\w]","");
                String sql;
                // A header whose cleaned name starts with a digit gets no column alias, since an
                // unquoted SQL identifier cannot begin with a digit.
                if(colName.matches("[0-9].*")) {
                  sql = "select properties #>> CAST(? AS text[]) from cyto_microarray where id = ?";
                }
                else {
                  sql = "select properties #>> CAST(? AS text[]) as "+colName+" from cyto_microarray where id = ?";
                }
                columnAttributeValue = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sql,String.class,JSONUtil.jsonKeyPath(columnName),arrayId);
              }
            }
          } catch(Exception e) {
            // Any failure in this branch shows an empty cell.
            columnAttributeValue = null;
          }
          return columnAttributeValue != null ? columnAttributeValue : "";
        } else {//check FE params, FE stats or attribute value
            String columnAttributeValue = null;
            String attrbtVal = columnName;
            if (!reviewdlg.isDataLoadedInBackGround) {
                try {
                  if (attributeTypeMap != null && attributeTypeMap.get(attrbtVal) != null
                          && attributeTypeMap.get(attrbtVal).equals("Attributes")) {
                    // For attribute-kind columns that are neither editable nor in the application
                    // attribute list, a value found in the record's notes is returned at once.
                    if (editableAttributes != null && !editableAttributes.contains(attrbtVal) && agilentAttributeNames != null && !agilentAttributeNames.contains(attrbtVal)) {
                        try {
                            String colName = columnName;
                            String sql = "select notes #>> CAST(? AS text[]) from cyto_record_subresults where recordid = ?";
                            columnAttributeValue = (String) NewDatabaseConnectionManager.getJDBCTemplate()
                                    .queryForObject(sql, String.class, "{" + colName + "}", recordId);
                           if (columnAttributeValue != null)
                                 return columnAttributeValue;
                        } catch (Exception e) {
                            columnAttributeValue = null;
                        }
                    }
                  }
                    // Next comes the per-array cache. A non-empty cached value skips every query
                    // and is formatted by the final return.
                    HashMap<String, String> attributeListByMicroArrayID = getArrayIdAttrbtMap().get(arrayId);
                    if (attributeListByMicroArrayID != null) {
                        // These nine feature-extraction names are stored and looked up with a
                        // "FeatureExtractor_" prefix.
                        if (columnName.equals("ColorMode")
                                || columnName.equals("ComputerName")
                                || columnName.equals("DesignFileName")
                                || columnName.equals("ExtractionTime")
                                || columnName.equals("PatternName")
                                || columnName.equals("QCReportType")
                                || columnName.equals("ScanFileName")
                                || columnName.equals("UserName")
                                || columnName.equals("Version")) {
                            columnName = "FeatureExtractor_" + columnName;
                        }
                        columnAttributeValue = attributeListByMicroArrayID.get(columnName.toLowerCase());
                        // A cached empty string means the value was already found missing after
                        // import, so the not-available text is returned without querying.
                        if (columnAttributeValue != null && columnAttributeValue.equals("")) {
                            String notAvaialable = "Attributes".equals(attributeTypeMap.get(columnName)) ? columnAttributeValue : "NA";
                            return columnAttributeValue != null && !columnAttributeValue.isEmpty() && !columnAttributeValue.equals("null") ?
                                    formatCellValueToActualType(columnAttributeValue, columnName) : notAvaialable;
                        }
                    }
                    String sql = null;
                    Object[] sqlArgs = null;
                    if (columnAttributeValue == null) {
                        // "Hyb'd By" maps to "Hybd_By"; for attribute columns, non-word characters
                        // are removed again below before the name is used as an alias.
                        String colName = columnName.replace(" ", "_");
                        if (columnName.equals("Hyb'd By")) {
                            colName = "Hybd_By";
                        }
                        // The kind picks the JSON source. FE params come from the param JSON of
                        // cyto_microarray_statparams, with "Protocol_Date" read as
                        // "Protocol_date". FE stats come from the stat JSON, with "DLRSD" read as
                        // "DerivativeOfLogRatioSD". Attributes come from the properties JSON of
                        // cyto_microarray.
                        if (attributeTypeMap.get(attrbtVal).equals("FE Params")) {
                            if (columnName.equals("ColorMode")
                                    || columnName.equals("ComputerName")
                                    || columnName.equals("DesignFileName")
                                    || columnName.equals("ExtractionTime")
                                    || columnName.equals("PatternName")
                                    || columnName.equals("QCReportType")
                                    || columnName.equals("ScanFileName")
                                    || columnName.equals("UserName")
                                    || columnName.equals("Version")) {
                                columnName = "FeatureExtractor_" + columnName;
                            } else if (columnName.equals("Protocol_Date")) {
                                columnName = "Protocol_date";
                            }
                            String attibutesJsonKey = JSONUtil.jsonKeyPath(columnName);
                            sql = "select param #>> CAST(? AS text[]) from cyto_microarray_statparams where microid = ?";
                            sqlArgs = new Object[] {attibutesJsonKey, arrayId};
                        } else if (attributeTypeMap.get(attrbtVal).equals("FE Stats")) {
                            if (columnName.equals("DLRSD")) {
                                String attibutesJsonKey = JSONUtil.jsonKeyPath("DerivativeOfLogRatioSD");
                                sql = "select stat #>> CAST(? AS text[]) from cyto_microarray_statparams where microid = ?";
                                sqlArgs = new Object[] {attibutesJsonKey, arrayId};
                            } else {
                                String attibutesJsonKey = JSONUtil.jsonKeyPath(columnName);
                                sql = "select stat #>> CAST(? AS text[]) from cyto_microarray_statparams where microid = ?";
                                sqlArgs = new Object[] {attibutesJsonKey, arrayId};
                            }
                        } else if (attributeTypeMap.get(attrbtVal).equals("Attributes")) {
                            String attibutesJsonKey = null;

                            colName = colName.replaceAll("[^\\w]", "");
                            if (colName.matches("[0-9].*")) {
                                attibutesJsonKey = JSONUtil.jsonKeyPath(columnName);
                                sql = "select properties #>> CAST(? AS text[]) from cyto_microarray where id = ?";
                            } else {
                                attibutesJsonKey = JSONUtil.jsonKeyPath(columnName);
                                sql = "select properties #>> CAST(? AS text[]) as " + colName + " from cyto_microarray where id = ?";
                            }
                            sqlArgs = new Object[] {attibutesJsonKey, arrayId};
                        }
                        columnAttributeValue = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sql, String.class, sqlArgs);
                        // A DLRSD missing from the stats falls back to DerivativeLR_Spread in the
                        // record's qcmetrics.
                        if (columnName.equals("DLRSD") && columnAttributeValue == null) {
                            try {
                                String sql1 = "select qcmetrics #>> '{DerivativeLR_Spread}' from cyto_record_subresults where recordid = ?";
                                columnAttributeValue = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sql1, String.class, recordId);
                            } catch (Exception e) {
                                columnAttributeValue = null;
                            }
                        }
                        Boolean isImportComplete = rowValue.isImportComplete();
                        if(statusSkipAttrFetch.contains(status)){
                          isImportComplete = true;
                        }
                        if (isImportComplete == null || !isImportComplete) {
                          isImportComplete =   isImportComplete(rowValue);
                        }

                        // Absence is cached as an empty string only once import is complete, so
                        // values still being imported are queried again later.
                        if (isImportComplete && columnAttributeValue == null) {
                          if(columnName.contains("FeatureExtractor_"))  {
                              attributeListByMicroArrayID.put(columnName.toLowerCase(),"");
                            }
                            else {
                              attributeListByMicroArrayID.put(attrbtVal.toLowerCase(),"");
                            }

                        }
                        if (columnAttributeValue != null) {
                            if (attributeListByMicroArrayID == null)
                                attributeListByMicroArrayID = new HashMap<String, String>();
                            // A found value is stored under the prefixed name for
                            // feature-extraction fields and under the plain lower-cased header
                            // otherwise; then the array's map is put back into the cache.
                            if (!attributeListByMicroArrayID.containsKey(columnName.toLowerCase()) || !attributeListByMicroArrayID.containsKey(attrbtVal.toLowerCase())) {
                              if(columnName.contains("FeatureExtractor_")) {
                                attributeListByMicroArrayID.put(columnName.toLowerCase(), columnAttributeValue);
                              }
                              else {
                                attributeListByMicroArrayID.put(attrbtVal.toLowerCase(), columnAttributeValue);
                              }
                            }
                            getArrayIdAttrbtMap().put(arrayId, attributeListByMicroArrayID);
                        }
                    }
                }
              catch(Exception e){
                // Any exception in the lookup, for example from a column with no kind in
                // attributeTypeMap, turns into an empty value and so into the not-available text.
                columnAttributeValue = "";
              }
              String notAvaialable = "Attributes".equals(attributeTypeMap.get(columnName)) ? "" : "NA";
              return columnAttributeValue != null && !columnAttributeValue.isEmpty() && !columnAttributeValue.equals("null") ?
                formatCellValueToActualType(columnAttributeValue,columnName) : notAvaialable;
            }
        }
        // Reached by branches that return nothing, such as a null status or notes and audit
        // history for statuses that are not fetched.
        return "";
    }

    /**
     * This method is called by JTable to set the value of the cell of the table at a particular position as denoted by rowindex and columnIndex
     *
     * @param valueDisplayed    The value displayed in the cell
     * @param rowIndex            the row index at which the cell is to updated
     * @param columnIndex        the column index at which the cell is to be updated
     */
    @Override
    public void setValueAt(Object valueDisplayed, int rowIndex, int columnIndex) {

        // Column 1 stores checkbox selection and editable attribute columns store unsaved edits;
        // other columns ignore the value.
        String colName = getColumnName(columnIndex);

        /**
         * Update the row select value
         */
        if (columnIndex == 1 && !reviewdlg.isSelectAllButtonClicked()) {
            // Checkbox changes are ignored while the dialog's select-all action is running;
            // rowIndex is used directly as an index into the job list.
            int row = rowIndex;
            String jobId = reviewdlg.getJobIds().get(row);
            if ((Boolean) valueDisplayed == true) {
                boolean flag = true;
                if (!reviewdlg.getCheckedJobs().contains(jobId))
                    reviewdlg.getCheckedJobs().add(jobId);
                // After a check, every visible row of the mandatory table is mapped through the
                // paging wrapper to its model row and its checkbox is read back through
                // getValueAt. The header checkbox is ticked only if none is unchecked.
                TableModel model = TableModelWrapperUtils.getActualTableModel(
                                                            reviewdlg.getMandatoryTable().getModel(),PageNavigationSupport.class);
                int lastRowDel = reviewdlg.getMandatoryTable().getRowCount();
                for (int i=0; i < lastRowDel; i++) {
                    int actualRow = TableModelWrapperUtils.getActualRowAt(model, i,SampleReviewTableModel.class);

                    int rowSelect = 1; // Check for the "Select" column value for all the rows
                    boolean val = (Boolean) (getValueAt(actualRow,rowSelect));
                    if (val == false) {
                        //If all the records have selected value as true then only change the value of header checkbox else false
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    ReviewCheckBoxHeader rcb = ((ReviewCheckBoxHeader) reviewdlg.getCheckTableColumn().getHeaderRenderer());
                    reviewdlg.setHeaderClick(false);
                    rcb.rendererComponent.setSelected(true);
                }
            } else {
                // Unchecking any row always clears the header checkbox.
                reviewdlg.getCheckedJobs().remove(jobId);
                ReviewCheckBoxHeader rcb = ((ReviewCheckBoxHeader) reviewdlg.getCheckTableColumn().getHeaderRenderer());
                reviewdlg.setHeaderClick(false);
                rcb.rendererComponent.setSelected(false);
            }
            // Afterwards the dialog buttons are refreshed, and the select-all box follows
            // checkIfAllRowsSelected, which counts only rows that pass the filter.
            reviewdlg.updateButtonVisibilty();
            if(checkIfAllRowsSelected())
                reviewdlg.setSelectAllCheckbox(true);
            else
                reviewdlg.setSelectAllCheckbox(false);
        }else if(getEditableAttributes() != null && getEditableAttributes().contains(colName)){
            // The varying table's editing row is mapped to its model row, and the edit is applied
            // only when that equals rowIndex.
            TableModel actualModel = TableModelWrapperUtils
                .getActualTableModel(reviewdlg.getVaryingTable().getModel(), PageNavigationSupport.class);
            int actualRow = TableModelWrapperUtils.getActualRowAt(actualModel, reviewdlg.getVaryingTable().getEditingRow(),SampleReviewTableModel.class);

            // The old value is read through getValueAt, so it may come from the database or from
            // an earlier unsaved edit.
            Object oldobj = (Object)getValueAt(rowIndex,columnIndex);
            //if value is same as old value that should not be updated
            if(valueDisplayed != null && oldobj != null && valueDisplayed.toString().equals(oldobj.toString())) {
              return;
            }

            // A value of 4001 characters is rejected with an error dialog and nothing is stored;
            // 4000 characters pass.
            if(valueDisplayed != null && valueDisplayed.toString().length() > MAXIMUM_LENGTH_FOR_EDITABLE_ATTRIBUTES) {
               CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(84106),CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
               return;
            }
            // Values containing characters refused by CGHUtil.checkSpecialCharsInEditableAttribute
            // are rejected in the same way.
            if(valueDisplayed != null  && CGHUtil.checkSpecialCharsInEditableAttribute(valueDisplayed.toString())) {
              CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(83795),CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
              return;
          }

          String jobId = null;
         List<String> jobIdList = reviewdlg.getJobIds();
         if(jobIdList != null && rowIndex < jobIdList.size())
             jobId = jobIdList.get(rowIndex);
          SampleReviewRow rowValue = reviewdlg.getReviewRowMap().get(jobId);
          if(rowValue != null && (actualRow == rowIndex))
          {
              // Shows the save button and marks the dialog dirty before recording the edit.
              reviewdlg.displaySaveUserChangesButton(true);
              reviewdlg.setDirty(true);
              // The row's edit map is what getValueAt prefers over the stored value for edited
              // cells.
              Map<String, String> valueForEditableAttributeMap = rowValue.getEditableAttributesMap();
              if(valueForEditableAttributeMap == null)
                  valueForEditableAttributeMap = new LinkedHashMap<>();
                valueForEditableAttributeMap.put(getColumnName(columnIndex), valueDisplayed.toString());
              rowValue.setEditableAttributesMap(valueForEditableAttributeMap);
              
              // The dialog collects edits across rows in a map of record id to column name to new
              // value.
              Map<String, Map<String, String>> editableAttribRecordMap = reviewdlg.getEditableAttributeRecordMap();
              if(editableAttribRecordMap == null)
                  editableAttribRecordMap = new LinkedHashMap<>();
              
              Map<String, String> editableAtrribValMap = editableAttribRecordMap.get(rowValue.getRecordID());
              if(editableAtrribValMap == null)
                  editableAtrribValMap = new LinkedHashMap<>();
              
              editableAtrribValMap.put(getColumnName(columnIndex), valueDisplayed.toString());
              editableAttribRecordMap.put(rowValue.getRecordID(), editableAtrribValMap);
              reviewdlg.setEditableAttributeRecordMap(editableAttribRecordMap);
              // The edited flag and the row's edited-column list make getValueAt return the edited
              // value. The column is appended only when the row already has such a list.
              rowValue.setEdited(true);
              List<String> editableAttributesList = rowValue.getEditableAttributes();
                if (editableAttributesList != null && !editableAttributesList.contains(getColumnName(columnIndex))) {
                  editableAttributesList.add(getColumnName(columnIndex));
                    rowValue.setEditableAttributes(editableAttributesList);
              }
              // Keeps the value shown before this edit; a second edit of the same cell replaces
              // it.
              Map<String, String> oldValueForEditableAttribute = rowValue.getOldValueForEditableAttribute();
              if(oldValueForEditableAttribute == null)
                  oldValueForEditableAttribute = new LinkedHashMap<>();
              oldValueForEditableAttribute.put(getColumnName(columnIndex), oldobj.toString());
              rowValue.setOldValueForEditableAttribute(oldValueForEditableAttribute);
              // Notifies listeners using the model row, which equals rowIndex at this point.
              fireTableCellUpdated(actualRow,columnIndex);
          }
        }
    }

    public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
        // A cell's class never depends on its row; it is always the column class.
        return getColumnClass(columnIndex);
    }

    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
      // Float and integer columns get the contexts registered in the constructor; every other
      // column gets no converter context.
      String columnName = getColumnName(columnIndex);

      if( CGHUtil.isFloatReviewColumn(columnName)) {
        return CustomizeFloatConverter.CONTEXT;
      }
      if( CGHUtil.isIntegerReviewColumn(columnName)) {
        return CustomizeIntegerConverter.CONTEXT;
      }
      return null;
    }

    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
        // Only the checkbox column gets a dedicated editor context.
        if (columnIndex == 1) {
            return BooleanCheckBoxCellRenderer.CONTEXT;
        }

        return null;
    }

    public int getColumnType(int columnIndex) {
        // Returns 0 for every column, so all columns share one column type.
        return 0;
    }

    @Override
    public int getTableIndex(int columnIndex) {
        // Columns 0 to 9, the ten mandatory slots, belong to table 0, and all later columns belong
        // to table 1.
        if (columnIndex < 10) {
            return 0;
        }
        return 1;
    }

    /**
     * The select column is always editable. Editable attribute columns are editable after a double click,
     * for users with the check-in/check-out privilege, when the job is not running, waiting, failed or aborted.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The job's row and status must already be cached, which getValueAt does when the cell is
        // first painted.
        String jobId = null;
        List<String> jobIdList = reviewdlg.getJobIds();
        if(jobIdList != null && rowIndex < jobIdList.size())
            jobId = jobIdList.get(rowIndex);
        SampleReviewRow rowValue = reviewdlg.getReviewRowMap().get(jobId);
        String status = rowValue.getStatus();
        boolean isRunning = status.equals("Running");
        boolean isInQueue = status.equals("Waiting");
        boolean isFailed = status.equals("Failed");
        boolean isAborted = status.equals("Aborted");

        // The checkbox column is always editable. Any other column is editable only for an
        // editable attribute, while the flag is set, the job is not running, waiting, failed or
        // aborted, and the user has the "Checkin/Checkout Records" privilege. Granting clears the
        // flag, so a later call returns false until the next double click.
        if (columnIndex == 1)
            return true;
        else if (isDoubleClicked()  && !isRunning && !isInQueue && !isFailed && !isAborted && getEditableAttributes() != null && getEditableAttributes().contains(getColumnName(columnIndex)) && UserPrivilegesUtil.isCurrentUserHasPrvlg("Checkin/Checkout Records")) {
            setDoubleClicked(false);
            return true;
        }
        return false;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // A negative index yields an empty name instead of an array lookup.
        if (columnIndex >= 0) {
            String column = getColumns()[columnIndex];
            return column;
        }
        return "";
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The classes resolved here are the types formatCellValueToActualType produces for each
        // kind of column, so sorting and rendering see matching types.
        String columnName = columns[columnIndex];

        // Return the Class instance for the select column to override the default rendering behavior in the super class
        if (columnIndex == 1)
            return Boolean.class;

        // Column 0 and integer review columns are Integer; the checkbox test above runs first, so
        // column 1 is always Boolean.
        if (columnIndex == 0 || CGHUtil.isIntegerReviewColumn(columnName)) {
            return Integer.class;
        }


        // Return the Class instance for the any Date data type column to return a CustomizeDate object rather than a Date object
        if( CGHUtil.isCustomizeDateReviewColumn(columnName)) {
            return CustomizeDate.class;
        }

        if( CGHUtil.isFloatReviewColumn(columnName)) {
            return Float.class;
        }

        return Object.class;
    }

    public ArrayList<String> getMandatoryColumnList(){
    	// Created empty on first access when oraganizeColumns has not filled it.
    	if(mandatoryColumnList == null){
    		mandatoryColumnList = new ArrayList<String>();
    	}
    	return mandatoryColumnList;
    }
    
    /**
     * Returns true if all rows are selected false otherwise
     */
	public boolean checkIfAllRowsSelected() {

		// The table model is unwrapped only down to the filter layer, so only rows passing the
		// current filter are checked; with no such rows the result is true.
		TableModel actualMandatoryTbModel = TableModelWrapperUtils.getActualTableModel(reviewdlg.getMandatoryTable().getModel(),FilterableTableModel.class);
		int rowCount = actualMandatoryTbModel.getRowCount();
		for (int r = 0; r < rowCount; r++) {
			int actRow = TableModelWrapperUtils.getActualRowAt(actualMandatoryTbModel, r,SampleReviewTableModel.class);
            // Reads each checkbox through the dialog's review table model rather than through this
            // instance.
            boolean val = (Boolean)(reviewdlg.getReviewTableModel().getValueAt(actRow,1));
            if (val == false) {
                return false;
            }
       }
		return true;
    }

    /**
     * Given an ArrayList function organises it into an array of strings.
     * It fills the first columns of the array with the mandatory columns to be displayed in the review table
     * The rest of the columns' names is simply copied over from the ArrayList
     * The mandatory column names are taken from the workspace if they are available there
     * Otherwise mandatory columns get their default values, which are then stored in the workspace.
     *
     * @param arraylist ArrayList of type String is converted into an array of Strings for rendering in th table model
     * @return keys String array denoting the table headers
     */
    public String[]     oraganizeColumns(ArrayList<String> arraylist) {

        // Take the columns names as selected by the user into the metaKeys as passed to the function from the parent dialog
        Object[] metaKeys = arraylist.toArray();

        // Create a new array to store the mandatory columns along with the above user selected columns
        String[] keys = new String[metaKeys.length + 11];

        // The array has room for ten mandatory slots, the user columns and the genome view. Three
        // user columns give length 14: slots 0 to 9 mandatory, 10 to 12 user columns and 13 genome
        // view.
        mandatoryColumnList = CGHUtil.convertPipeSeparatorStringToArrayList((String) workSpace.get(31813));
        if(mandatoryColumnList == null || mandatoryColumnList.isEmpty()){
        	// The defaults put single-space headers in slots 0 and 1 for the row number and
        	// checkbox columns. The default list is saved back to the workspace as a string, so
        	// later models read it from there.
        	keys[0] = " ";
        	keys[1] = " ";
        	keys[2] = CGHMessages.getMessage(81397);
        	keys[3] = CGHMessages.getMessage(81250);
        	keys[4] = CGHMessages.getMessage(83184);
        	keys[5] = CGHMessages.getMessage(83185);
        	keys[6] = CGHMessages.getMessage(83186);
        	keys[7] = CGHMessages.getMessage(80481);
        	keys[8] = CGHMessages.getMessage(81257);
        	keys[9] = CGHMessages.getMessage(81075); 
        	mandatoryColumnList = new ArrayList<String>();
        	for (int i = 0; i < 10; i++) {
        		mandatoryColumnList.add(keys[i]);
        	}
        	String strAllColumns = CGHUtil.convertArrayListToString(mandatoryColumnList); 
        	workSpace.set(31813, strAllColumns);
        } else {
            // A stored list is copied into the leading slots in its saved order.
            for(int i = 0; i < mandatoryColumnList.size(); i++) {
                keys[i] = mandatoryColumnList.get(i);
            }
        }
        // The dialog receives the same list that fills the leading slots.
        reviewdlg.setMandatoryColumns(mandatoryColumnList);
        for (int i = 0; i < metaKeys.length; i++) {
            // Copy over the user selected columns to the remaining array slots
            keys[i + 10] = metaKeys[i].toString();
        }

        // Add the genome view column to the end of the columns array
        keys[(keys.length - 1)] = CGHMessages.getMessage(81747); // GENOME VIEW LABEL

        return keys;
    }

    /**
     * Sets the columns string array as needed
     *
     * @param str    String array denoting the table headers
     */
    public void setColumns(String[] str) {
        // Replaces the header array wholesale; the caller must fire a structure change for the
        // table to notice.
        columns = str;
    }

    public String[] getColumns() {
        return columns;
    }

    /**
     * Registers each microarray attribute, apart from the global display name and status,
     * with the type "Attributes" in the attributeTypeMap
     */
    public void initMicroarrayAttributes() {
        // Sorts by the absolute value of each attribute's order, so orders -3, 1 and 2 come out as
        // 1, 2, -3.
        MicroArrayAttribute[] microArrayAttributes = CGHUtil.getMicroArrayAttributes();
        Arrays.sort(microArrayAttributes, new Comparator<MicroArrayAttribute>() {
            public int compare(MicroArrayAttribute obj1, MicroArrayAttribute obj2) {
                int a1 = obj1.getOrderInSAFTable();
                a1 = Math.abs(a1);
                int a2 = obj2.getOrderInSAFTable();
                a2 = Math.abs(a2);
                return a1 < a2 ? -1 : a1 == a2 ? 0 : 1;
            }
        });

        // Genotype references are added after sorting, so they keep the position that call gives
        // them.
        CGHUtil.addGenotypeReferencesToArrtibutes(microArrayAttributes);

        for (MicroArrayAttribute microArrayAttribute : microArrayAttributes) {
            // The global display name and status (any case) are skipped, since they have their own
            // mandatory columns.
            if (microArrayAttribute.getName().equals("Global Display Name") || microArrayAttribute.getName().equalsIgnoreCase("status")) {
                continue;
            } else {
                attributeTypeMap.put(microArrayAttribute.getName(), "Attributes");
            }
        }
        // Reference is always an attribute kind, even when the microarray attribute list does not
        // contain it.
        attributeTypeMap.put("Reference","Attributes");
    }
    
    public void initStatParams() {

        // FE Stats
        try {
            // The list fetched with true becomes FE stats, with DerivativeOfLogRatioSD renamed to
            // DLRSD. A failure is logged and leaves the stats kinds out.
            ArrayList<String> statsParamList = (ArrayList<String>) AbstractPersistenceType.getInstance().getStatsParamList(true);
            statsParamList.remove("DerivativeOfLogRatioSD");
            statsParamList.add("DLRSD");
            Collections.sort(statsParamList);
            for (String statName : statsParamList) {
                attributeTypeMap.put(statName, "FE Stats");
            }
        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e)); // CGH Exception
        }

        // FE Params
        try {
            // The list fetched with false becomes FE params, minus ArrayID, Author and
            // ExtractionName. A failure is logged in the same way.
            ArrayList<String> statsParamList = (ArrayList<String>) AbstractPersistenceType.getInstance().getStatsParamList(false);
            statsParamList.remove("ArrayID");
            statsParamList.remove("Author");
            statsParamList.remove("ExtractionName");
            Collections.sort(statsParamList);
            for (String statName : statsParamList) {
                attributeTypeMap.put(statName, "FE Params");
            }
        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e)); // CGH Exception
        }
    }
    public void initQCMetrics() {
        metrics = new ArrayList<>();
        // The metric list comes from the SAMPLE_REVIEW_TAB_QC_METRICS_NAMES property, or from the
        // built-in default, split on commas with names kept exactly as written, spaces included.
        String[] arrTypes = SNPConfig.getProperty("SAMPLE_REVIEW_TAB_QC_METRICS_NAMES","IsGoodGrid,AnyColorPrcntFeatNonUnifOL,DerivativeLR_Spread,Dye Flip,gRepro,g_BGNoise,g_Signal2Noise,g_SignalIntensity,rRepro,r_BGNoise,r_Signal2Noise,r_SignalIntensity,RestrictionControl,LogRatioImbalance,StdDevLR,GC Correction Slope,DerivativeLR_Spread_Norm,Reference Correct,SNP Call Rate,Heterozygosity,Goodness of Fit (Diploid Region),Separability,Call Ambiguity,Clonal Fraction,cnLOH Fraction,Call Accuracy").split(",");
        // The list was created on the line above, so this condition always holds.
        if (metrics != null) {
            for (String arrType : arrTypes) {
                attributeTypeMap.put(arrType, "QC Metrics");
                metrics.add(arrType);
            }
        }
    }

    public void initPloidyScores() {
        ploidyScores = new ArrayList<>();
        // Every ploidy column from QCMetricSettings becomes a ploidy-score kind and is listed for
        // getValueAt's ploidy branch.
        for (String ploidyScoresType : QCMetricSettings.COLUMNS_PLOIDY) {
            attributeTypeMap.put(ploidyScoresType, "PLOIDY_SCORES");
            ploidyScores.add(ploidyScoresType);
        }
    }
    /**
    * Retrieves the status of the specified record
    * 
    * @param recordId    the CGH internal ID corresponding to this record
    * @return QC status (OK or evaluate) info for this quality control record
    */
    public String getQCStatus(String recordId) {
        String qcstatus = null;
        // The status map is loaded once, by a status query for the record passed while the cache
        // is empty, and is then shared by all records until the soft cache drops it. A failed load
        // caches null.
        Map<String, Object> map = (HashMap<String, Object>) softmap.get("QCStatus");
        if (map == null) {
            synchronized (recordId) {
                if (map == null) {
                    try {
                        map = (HashMap<String, Object>) PersistenceManager.getReference().getValue("Record",recordId,"status", "All");
                    } catch (CGHException e) {
                        e.printStackTrace();
                    } catch (IncompleteImportException e) {
                        e.printStackTrace();
                    }
                    softmap.put("QCStatus", map);
                }
            }
        }
        // A record found in the map is turned into a display flag by CytoUtil.getQCFlagValue.
        if (map != null) {
            qcstatus = (String) map.get(recordId);
            if (qcstatus != null)
                return CytoUtil.getQCFlagValue(qcstatus);
        }
        try {
            // A record missing from the map is asked for its IS_RECORD_PASSED property, which is
            // added to the map for later calls. An exception gives "Evaluate", which getValueAt
            // never caches.
            String value = (String) PersistenceManager.getReference().getValue("Record",recordId,"GET_PROPERTY_FOR_RECORD", "IS_RECORD_PASSED");
            if (map != null)
                map.put(recordId, value);
            return CytoUtil.getQCFlagValue(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Evaluate";
    }
    /**
      * Parse the cell value to its actual (original) data type
      *
      * Float, integer and date columns get a Float, Integer or CustomizeDate value;
      * other columns keep the string value
      */
     private Object formatCellValueToActualType(String cellValue,String colName) {
       // Non-matching columns, null and "null" keep the string as given.
       Object formatedObjVal = cellValue;

       // In a float column, "2.5" becomes 2.5f, "" becomes null, and "NA" becomes positive
       // infinity, which compares greater than every finite value. A non-numeric string throws
       // NumberFormatException to the caller.
       if(cellValue != null && !cellValue.equals("null") && CGHUtil.isFloatReviewColumn(colName)) {
          if (cellValue != null && !cellValue.isEmpty() && !cellValue.equals("NA")) {
            formatedObjVal = Float.valueOf(cellValue);
          }
          else if (cellValue.isEmpty()) {
            formatedObjVal = (Float) null;
          }
          else if(cellValue.equals("NA")) {
            formatedObjVal = Float.POSITIVE_INFINITY;
          }
       }
       else if(cellValue != null && !cellValue.equals("null") && CGHUtil.isIntegerReviewColumn(colName)) {
         // Integer columns follow the same rule, with "NA" becoming Integer.MAX_VALUE.
         if (cellValue != null && !cellValue.isEmpty() && !cellValue.equals("NA")) {
           formatedObjVal = Integer.valueOf(cellValue);
         }
         else if (cellValue.isEmpty()) {
           formatedObjVal = (Integer) null;
         }
         else if(cellValue.equals("NA")) {
           formatedObjVal = Integer.MAX_VALUE;
         }
       }
       else if(cellValue != null && !cellValue.equals("null") && CGHUtil.isCustomizeDateReviewColumn(colName)) {
         if (cellValue != null && !cellValue.isEmpty() && !cellValue.equals("NA")) {
           CustomizeDate custDate = null;
           try {
           Date objDate = null;
             // Two date columns picked by message key have their own patterns. Others try
             // day-month-year with seconds and then the Date(String) constructor. A ParseException
             // leaves the cell null.
             if(colName.equalsIgnoreCase(CGHMessages.getMessage(82662))) {
               objDate = dateFormatHoursMinutes.parse(cellValue);
             } else if(colName.equalsIgnoreCase(CGHMessages.getMessage(82670))) {
                 objDate = monthDateYearHoursMinutesSecondFormat.parse(cellValue);
             }
             else {
               try {
                 objDate = dateFormatHoursMinutesSecond.parse(cellValue);
               }catch (Exception e) {
                 objDate = new Date(cellValue);
               }
             }
             custDate = new CustomizeDate(objDate.getTime());
           } catch (ParseException e) {
                    e.printStackTrace();
           }
           formatedObjVal = custDate;
         }
         else if(cellValue.isEmpty()) {
           // An empty date becomes null, while "NA" stays as the string "NA".
           formatedObjVal = (CustomizeDate) null;
         }
       }

       return formatedObjVal;
     }

       /**
        * Removes the parameter row from review table
        * @param jobId the job whose row is removed
        */
       public boolean deleteRow(String jobId) {
           // Does nothing and returns false for an unknown job.
           if(reviewdlg.getJobIds().contains(jobId)) {
               SortableTableModel actualModel = (SortableTableModel) TableModelWrapperUtils.getActualTableModel(reviewdlg.getMandatoryTable().getModel(), SortableTableModel.class);
               // The selected view rows are mapped to model rows and sorted in descending order,
               // so removing the highest index first leaves the lower indices valid.
               List<Integer> selectedRowsList = Arrays.stream(reviewdlg.getMandatoryTable().getSelectedRows()).map(i -> TableModelWrapperUtils.getActualRowAt(actualModel, i)).boxed().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
               reviewdlg.removeRows(selectedRowsList);
               (reviewdlg.getJobIds()).remove(jobId);
               // The job id is removed before the change event so getRowCount already reflects the
               // smaller list; the cached row is dropped afterwards.
               fireTableDataChanged();
               reviewdlg.getReviewRowMap().remove(jobId);
               return true;

           }
           return false;
       }

       private String getAuditHistoryDetail(String recID) {
           // Returns an empty string both when the record has no audit history and when the query
           // fails.
           String auditHistoryData = "";
           String sql = "select properties #>> '{Audit History}' from cyto_record_subresults where recordid = ?";
           try {
               auditHistoryData =   (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sql,String.class,recID);
               auditHistoryData =   auditHistoryData != null ? auditHistoryData : "";
               return auditHistoryData;
           } catch (Exception e) {
               e.printStackTrace();
           }
           return auditHistoryData;
       }

    public boolean isDoubleClicked() {
        return isDoubleClicked;
    }

    /**
     * Set by the dialog before an edit attempt; isCellEditable clears it when it grants the edit.
     */
    public void setDoubleClicked(boolean isDoubleClicked) {
        this.isDoubleClicked = isDoubleClicked;
    }

  private boolean isImportComplete(SampleReviewRow rowValue) {
    // Reads the import flag from the array's properties JSON; a missing row or any query failure
    // counts as not complete.
    String arrayID = rowValue.getArrayID();
    String sql1 = "select properties #>> '{IS_IMPORT_COPMPLETE}' from cyto_microarray where id = ?";
    boolean isImportComplete = false;
    try {
      isImportComplete = (Boolean) NewDatabaseConnectionManager.getJDBCTemplate()
          .queryForObject(sql1, Boolean.class, arrayID);
    } catch (Exception e) {
      isImportComplete = false;
    }
    // The first time an import is seen as complete, report it as incomplete once so cached values are fetched again
    if (Boolean.TRUE.equals(isImportComplete) && (isValueFetchedAfterImportComplete.get(arrayID) == null || !(Boolean) isValueFetchedAfterImportComplete.get(arrayID))) {
      isValueFetchedAfterImportComplete.put(arrayID, true);
      isImportComplete = false;
    }
    // The result is stored on the row so getValueAt can skip this query once it is true.
    rowValue.setImportComplete(isImportComplete);
    return isImportComplete;
  }
}
