package com.telvizo.cyto.ui.review;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jidesoft.filter.FilterFactory;
import com.jidesoft.filter.FilterFactoryManager;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.FilterableTableModelEvent;
import com.jidesoft.grid.FilterableTableModelListener;
import com.jidesoft.grid.ISortableTableModel;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableCustomizer;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.grid.TableSplitPane;
import com.jidesoft.paging.PageNavigationBar;
import com.jidesoft.paging.PageNavigationSupport;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.PartialLineBorder;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.telvizo.cartagenia.ui.components.dialogs.CartageniaLoginDialog;
import com.telvizo.cartagenia.ui.components.dialogs.InterpretLoginDialog;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.ConsolePaneManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.WCalculateAOHPercentagesForOldRecords;
import com.telvizo.cgh.dal.entity.CustomPartnerEntity;
import com.telvizo.cgh.dal.entity.Experiments;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.SAFMappingsTemplateLog;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.RDBMSDiskCache;
import com.telvizo.cgh.dal.persistence.SerializationUtil;
import com.telvizo.cgh.dal.persistence.SerializedWorkflowStatusDAO;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.liteMultiSampleTriage.controller.MSTUtil;
import com.telvizo.cgh.liteMultiSampleTriage.controller.menu.MSTMultipleReportSelectionDialog;
import com.telvizo.cgh.metrics.cytometrics.QCMetricsViewDialog;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.stacked.singlecell.SingleCellTriage;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.Jide.multiSampleTriage.util.MultiSampleUtil;
import com.telvizo.cgh.ui.components.UIProperties;
import com.telvizo.cgh.ui.components.WorkflowJobConsoleObject;
import com.telvizo.cgh.ui.components.dialogs.NewReportDialog;
import com.telvizo.cgh.ui.components.dialogs.ViewSummaryDialog;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.DatabaseQueryReader;
import com.telvizo.cgh.util.HeaderRenderer;
import com.telvizo.cgh.util.InterpretUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.telvizo.cyto.ui.review.search.RecordSearchDialog_New;
import com.telvizo.cyto.ui.workflow.NewRunWorkflowDialog;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.dna.workflow.entity.WorkflowEntity;
import com.telvizo.snp.misc.SNPConfig;
import de.centigrade.agilentlaf.support.AgilentLafControl;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;

public class NewReviewUI extends CGHDialog {
    private static Logger objLogger           = Logger.getLogger(NewReviewUI.class.getName());
    /**
     * Pause between auto-refresh passes in milliseconds; it defaults to 8000 when the property is
     * not set.
     */
    private static int    autoRefreshDelay    = CGHUtil.getProperty("SAMPLE_REVIEW_AUTO_REFRESH_DELAY", 8000);
    private static boolean isAutoRefreshing    = false;
    private static boolean isStarted           = false;
    private static WorkSpace ws = WorkSpace.getInstance();
    private SortableTable  mandatoryTable      ;
    private SortableTable  varyingTable        ;
    private List<String>   jobIds              = null;
    private ArrayList<String>   selectedColumnList   = null;
    private Map<String, List<String>> columnTypeMap = new LinkedHashMap<String, List<String>>();
    // List used to store job ids only for which checkboxes are checked
    public ArrayList<String>  checkedJobs  = new ArrayList<String>();
    private ArrayList<String> oldCheckedJobs = new ArrayList<String>();
    private JButton			 CGHSNPPlotBtn;
    private JButton			 reportsBtn;
    private JButton			 reanalyzeBtn;
    private JButton			 partnersBtn;
    private JButton			 showHideBtn;
    private JButton			 searchButton;
    private JButton			 QCMetricsBtn;
    private JButton          stackedTriage;
    private JButton          stackedSingleCellTriage;
    private JButton			 saveUserNotesBtn;
    private JCheckBox        selectAllRecords = new JCheckBox(CGHMessages.getMessage(83650));
    private PageNavigationBar pageNavigationBar;
    private JTabbedPane       tabbedPane;
    private CGHPanel          tabContainerPanel;
    private CGHPanel 	      buttonContainerPanel;
    private CGHPanel		  searchPanel;
    private CGHPanel 		  tableContainer    = new CGHPanel(new GridBagLayout());
    private CGHPanel		  filterPanel       = new CGHPanel();
    private SampleReviewTableModel reviewTableModel;
    private StyledLabel 	  appliedFilterLbl;
    private QuickTableFilterField filterField;
    private static URL   resource = ImageResource.class.getResource("jideIcons/attributeTab.png");
	private static URL   genomeResource = ImageResource.class.getResource("jideIcons/genomeTab.png");
	private boolean 	 isHeaderClick;
    private JButton		 clearFilterBtn = new JButton(CGHMessages.getMessage(81347));
    private ArrayList<String> mandatoryColumns = new ArrayList<String>();
    private boolean 			isFirstTime = false;
    public boolean                isDataLoadedInBackGround = true;
    private static boolean        isFirstTimeForRecord     = true;
    private int notCompletedjobs;
    private boolean jobDeleted;
    public static Font automatedFont = new Font("", Font.BOLD | Font.ITALIC,13);
    public static Font reRunFont     = new Font("", Font.BOLD,13);
    private Map<String, SampleReviewRow> reviewRowMap = new LinkedHashMap<String, SampleReviewRow>();
    private Map<String, Map<String, String>> editableAttributeRecordMap = new LinkedHashMap<String, Map<String, String>>();
    private List<String> jobIdsForSampleReview                       = new ArrayList<String>();
    private List<String> microArrayIdsForSampleReview                = new ArrayList<String>();
    private List<String> recordIdsForSampleReview                    = new ArrayList<String>();
    private List<Integer> recordStatusListForSampleReview            = new ArrayList<Integer>();
    private Map<String,Map<String,String>> recordColumnsDataList = new LinkedHashMap<String,Map<String,String>>();
    private WUpdateRecordsForSampleReviewTab wupdateRecords   = new WUpdateRecordsForSampleReviewTab();
    private Component glassPane = null;
    JComponent managerGlassPane = (JComponent) CGHUIManager.frame.getGlassPane();
    private Map<String,Boolean> quickFilterFieldSearchCriteria;
    private int[] quickFilterFieldColIndices;
    private boolean selectAllButtonClicked = false;
    private JLabel loadingDataLabel = new JLabel("");
    private static String lastLocation = "";
    private boolean isDirty = false;
    
	private Thread statPramThread          = null;
	private Thread workflowJobDataThread   = null;
	private Thread microArrayAttributesThread  = null;
	private Thread qcMetricsThread         = null;
	private Thread ploidyScoresThread      = null;
	public static boolean IS_UserActionInitiated = false;
	private List<String> failedToDeleteWFOutputFolderRecordIds = Collections.synchronizedList(new ArrayList<>());
	private Map<String, Integer> reanalyzedJobsMap = null;
    /**
     * The pool is sized to the number of available processors.
     */
    private ExecutorService folderDeleteThreadPool=Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    TableColumn tableColumn;
    
    
    public void updateStatus() {
        // Skipped while the review table is not on screen, so a hidden dialog is not refreshed.
        if (isShowingPanel()) {
            updateData();
        }
    }
    
    
    private void updateData() {
        try {
        	// Nothing to refresh until the job list has been loaded.
        	if(jobIds == null) {
        		return;
        	}
            int size1 = jobIds.size();
            int size2 = refreshJobIds();
            //jobs checked before getting removed, hence getting re-selected as such checked jobs are not added in new refresh jobs list
            oldCheckedJobs.clear();
            oldCheckedJobs.addAll(checkedJobs);

            // Loop over the copy so that removing from checkedJobs does not disturb the iteration.
            for (String jobId : oldCheckedJobs) {
                if (!jobIds.contains(jobId))
                    checkedJobs.remove(jobId);
            }
            wupdateRecords.doJob(true, this);
            
            if (size1!=size2) {
                // Row shift applied when reselecting. For example, 10 jobs growing to 12 gives an
                // offset of 2, so a job found at index 3 is reselected at row 5.
                final int offset = size2 - size1;
                SwingUtilities.invokeLater(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        int[] rows = mandatoryTable.getSelectedRows();
                        ((AbstractTableModel) TableModelWrapperUtils.
                        		getActualTableModel(mandatoryTable.getModel(),
                        				SampleReviewTableModel.class)).fireTableDataChanged();
                        // getting Original SelectedItem before Refresh.
                        ArrayList<String> selectedJobId = new ArrayList<String>();
                        for (int row : rows) {
                            selectedJobId.add(jobIds.get(row));
                        }
                        if (rows.length > 0 && rows[0] < jobIds.size()) {
                            //corresponding selectedJobId need to change if
                            //there is add or remove of jobs from review in between
                            for (int ii = 0, kk = 0; ii < rows.length; ii++) {

                                int actualRow = jobIds.indexOf(selectedJobId.get(kk));
                                if (actualRow != -1) {
                                    // The shifted row is selected only when it is not -1 and is
                                    // below the table's current row count.
                                    if (actualRow + offset != -1 && (actualRow + offset) < mandatoryTable.getRowCount()) {
                                        mandatoryTable.addRowSelectionInterval(actualRow + offset, actualRow + offset);
                                    }
                                }
                                kk++;
                            }
                        }
                    }
                });
            }else if(mandatoryTable.getRowCount() >= 1){
				// Plain repaint when the count is unchanged, skipped while a user action is in
				// progress.
				if(!IS_UserActionInitiated ) {
					mandatoryTable.repaint();
		            varyingTable.repaint();
				}
			}
        }
        catch (Exception e) {
            e.printStackTrace();
    }
    }    

    

    public void initRecords(){
    	
    	// Selected columns are stored as one pipe-separated string; when none is stored, the
    	// column type map is left unchanged.
    	String selectedColumns = (String) ws.get(31796);
        if (selectedColumns != null) {
            selectedColumnList = CGHUtil.convertPipeSeparatorStringToArrayList(selectedColumns);
            populateColumnTypeMap(selectedColumnList);
        }
        
        callCommand(new String[]{"UPDATE_RECORDS_FOR_NEW_SAMPLE_REVIEW"});
                
		loadSampleReviewTableDataInBackground(true);
				
		isFirstTimeForRecord = false;
    }
    
    public void loadSampleReviewTableDataInBackground(boolean run){
    	
    	
		// A one-shot timer runs the label update on the event dispatch thread, and the loader
		// threads are started from there.
		Timer timer = new Timer(10, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				
				if(loadingDataLabel != null){
					loadingDataLabel.setText("Updating records for sample review tab...");
					loadingDataLabel.setIcon(new ImageIcon(ImageResource.class.getResource("wait.gif")));
				}			
				
				NewReviewUI.this.isDataLoadedInBackGround = true;
				// When run is false, the workflow job data is not reloaded; the other four loaders
				// always run.
				if(run) loadWorkflowJobDataInBackground();
				loadMicroArrayAttributesDataInBackground();
				loadQCMetricsDataInBackground();
				loadStatParamsInBackground();
				loadPloidyScoresDataInBackground();
			}
		});
		timer.setInitialDelay(10);
		timer.setRepeats(false);
		timer.start();
    
    }
    
    private void loadWorkflowJobDataInBackground(){
    	workflowJobDataThread = new Thread( new Runnable() {
							            public void run() {
							            	wupdateRecords.loadWorkflowJobColumnDataFromNewDB(NewReviewUI.this);	                
							            workflowJobDataThread = null;
							                hideLoadingLabel();
							            }
							        });
	    workflowJobDataThread.start();			
    }
    
	
	private void loadMicroArrayAttributesDataInBackground(){
		microArrayAttributesThread = new Thread( new Runnable() {
							            public void run() {
							            	wupdateRecords.loadMicroArrayAttributesFromNewDB(NewReviewUI.this);
							            	microArrayAttributesThread = null;
							                hideLoadingLabel();
							            }
							
							        });
								 microArrayAttributesThread.start();
	}

	private void loadStatParamsInBackground(){
		statPramThread = new Thread( new Runnable() {
						            public void run() {
						            	wupdateRecords.loadStatsParamsFromNewDB(NewReviewUI.this);	                
						            	statPramThread = null;
						            	hideLoadingLabel();
						            } 
						        });
					statPramThread.start();
	}
    
    private void loadQCMetricsDataInBackground(){
    	qcMetricsThread = new Thread( new Runnable() {
						            public void run() {
						            	wupdateRecords.loadQCMetricsFromNewDB(NewReviewUI.this);
						            	qcMetricsThread = null;
						            	hideLoadingLabel();
						            }
						        });
		qcMetricsThread.start();
    }
    
	private void loadPloidyScoresDataInBackground() {
		ploidyScoresThread = new Thread(() -> {
			wupdateRecords.loadPloidyScoresFromNewDB(NewReviewUI.this);
			ploidyScoresThread = null;
			hideLoadingLabel();
		});
		ploidyScoresThread.start();
	}
   
    
    
    /**
     * Each loader thread nulls its own field before calling this, so the label is cleared only by
     * the last of the four checked threads to finish.
     */
    private void hideLoadingLabel(){
    	
    	if(workflowJobDataThread != null && workflowJobDataThread.isAlive()) {
    		return;
    	}
    	if(microArrayAttributesThread != null && microArrayAttributesThread.isAlive()) {
    		return;
    	}
    	if(statPramThread != null && statPramThread.isAlive()) {
    		return;
    	}
    	if(qcMetricsThread != null && qcMetricsThread.isAlive()) {
    		return;
    	}
    	
		if(loadingDataLabel != null){
			loadingDataLabel.setText(null);
			loadingDataLabel.setIcon(null);
			loadingDataLabel.validate();
			loadingDataLabel.repaint();
			// Reset only when the label exists; it stays true while any checked loader is still
			// running.
			NewReviewUI.this.isDataLoadedInBackGround = false;
		}
    }
    
    


    
    public static boolean isAutoRefreshing() {
        return isAutoRefreshing;
    }


	
    public void setAutoRefreshing(boolean autoRefreshing) {
        boolean oldValue = isAutoRefreshing;
        isAutoRefreshing = autoRefreshing;
        // Start a loop only on a false-to-true change and only when no loop is already running.
        // Both flags are static, so they are shared by every instance.
        if (oldValue!=autoRefreshing && autoRefreshing && !isStarted) {
            startAutoRefresh();
        }
    }
    
    



    private static void startAutoRefresh() {
        new Thread(new Runnable() {
        	@Override
            public void run() {
                try {
                    CGHUIManager cghManager = CGHUIManager.getInstance();
                    CGHViews.CGHViewWrapper cghViewWrapper = (CGHViews.CGHViewWrapper) cghManager.getCGHComponent("view_JideReviewDialog");
                    // With no registered review view there is nothing to refresh, so the started
                    // flag is cleared and the thread ends.
                    if (cghViewWrapper == null){
                    	objLogger.warn("reviewUI ==null; Could not start AutoRefresh on new review UI.");
                    	NewReviewUI.isStarted = false;
                    	return;
                    }
                    CGHDialog reviewUI = (CGHDialog)cghViewWrapper.getViewComponent();
                    objLogger.info("startAutoRefresh started");
                    NewReviewUI.isStarted = true;
                    // The do-while refreshes at least once. The flag is read only after each
                    // sleep, so stopping can take up to autoRefreshDelay ms.
                    do {
                    	if (CGHUIManager.IS_CGHUIMANAGER_CREATED) {
                    	((NewReviewUI) reviewUI).updateStatus();
                    	}
                        Thread.sleep(autoRefreshDelay);
                    } while (isAutoRefreshing);

                    objLogger.info("startAutoRefresh stopped");
                    NewReviewUI.isStarted = false;
                }
                catch (Exception e) {
                    objLogger.warn("Could not start AutoRefresh on New review UI.\n"+e);
                    e.printStackTrace();
                    // Cleared on every exit path so that a later setAutoRefreshing(true) can start
                    // a new loop.
                    NewReviewUI.isStarted = false;
                    
                }
            }
        }).start();
    }
    
    private boolean isShowingPanel() {
        String reviewTab = "Review";
        String subReviewTab = "sub_review";
        // Refresh only while the main tab is Review, the sub tab is sub_review, and the first
        // inner tab is selected.
        if (!((String) ws.get(30246)).equalsIgnoreCase(reviewTab)) {
            return false;
        }
        String subTab = (String) ws.get(30219);
        if (subTab != null && subTab.equalsIgnoreCase(subReviewTab) && tabbedPane.getSelectedIndex() == 0) {
            return true;
        }
        return false;
    }
    
    public String getWorkflowStateString(int state) {
        String stateString;
        // Workflow state codes 0 to 6 map to names; any other code gives "NA".
        switch (state) {
            case 0:
                stateString = "Running";
                break;
            case 1:
                stateString = "Waiting";
                break;
            case 2:
                stateString = "Cancelled";
                break;
            case 3:
                stateString = "Completed";
                break;
            case 4:
                stateString = "Aborted";
                break;
            case 5:
                stateString = "Failed";
                break;
            case 6:
                stateString = "Completed with error";
                break;
            default:
                stateString = "NA";
                break;
        }
        return stateString;
    }
    
    public boolean closeOnSuccess() {
        return false;
    }
    
    public void dialogClosed() {}
    
    public void dialogClosing() {}
    
    public Dimension getDialogSize() {
        Object isInView = ws.get(CytoWorkspaceKeys.IS_IN_VIEW);
        // Default size. When IS_IN_VIEW is false, the width follows the frame instead. For
        // example, a frame 1280 wide gives 1210 x 700.
        Dimension dimension = new Dimension(750, 515);
        if (isInView != null && !(Boolean) isInView) {
            Rectangle bounds = CGHUIManager.frame.getBounds();
            dimension = new Dimension(bounds.width - 70, 700);
        }
        return dimension;
    }
    
    public void setDataInWorkSpace(WorkSpace space) {}
    
    public String setDialogTitle() {
        return null;
    }
    
    public void callSaveOnDirty() {
        // commit the cell being edited
        if (varyingTable != null && varyingTable.getCellEditor() != null) {
            varyingTable.getCellEditor().stopCellEditing();
        }
        if (isDirty()) {
            // Answer 0 saves the notes; any other answer discards the pending edits.
            if (0 == displayUnsavedStateMessage(CGHMessages.getMessage(84148), CGHMessages.getMessage(84097))) {
                saveUserNotes();
            } else {
                // discard the unsaved changes of the edited records
                List<String> editableAttributes = CytoUtil.getEditableAttributeName();
                displaySaveUserChangesButton(false);
                setDirty(false);
                Iterator<String> iterator = getEditableAttributeRecordMap().keySet().iterator();
                while (iterator.hasNext()) {
                    // Keys of the edited-record map are record ids, while reviewRowMap is keyed by
                    // workflow id, so each record id is looked up in the database.
                    String workflowId = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(
                            "select workflowid from cyto_records where recordid = ?", new Object[]{iterator.next()},
                            String.class);
                    SampleReviewRow row = getReviewRowMap().get(workflowId);
                    if (row != null) {
                        row.setEdited(false);
                        Map editableAttributesMap = row.getEditableAttributesMap();
                        for (String attributeName : editableAttributes) {
                            if (editableAttributesMap != null && editableAttributesMap.containsKey(attributeName)) {
                                // With the row no longer edited, the table shows the stored value again.
                                editableAttributesMap.put(attributeName, (String) row.getOldValueForEditableAttribute().get(attributeName));
                                row.getEditableAttributes().remove(attributeName);
                            }
                        }
                    }
                }
                // The map is emptied so that no discarded edit is picked up by a later save.
                getEditableAttributeRecordMap().clear();
                setEditableAttributeRecordMap(getEditableAttributeRecordMap());
            }
        }
    }
    
    
    public void showDataInDialog(WorkSpace space) {
		NewReviewUI.this.setLazyLoading(false);
		// An empty table gets its quick filter text cleared.
		if(mandatoryTable!= null && mandatoryTable.getRowCount() == 0){
		        	   filterField.setText("");
		}
        updateCheckedJobs();
        
    	List<String> editableAttributes = CytoUtil.getEditableAttributeName();
    	
    	// Static flag, so this first-load work runs only once for all instances; initRecords
    	// clears it.
    	if(isFirstTimeForRecord) {
    		initRecords();
		    	    		try{
		    	    			boolean isMultipleAttributesAllowed = CGHUtil.getProperty("ALLOW_MULTIPLE_EDITABLE_RECORD_ATTRIBUTES", false);
		    	    			
		    	    			int editableAttributesCount = editableAttributes.size();
		    	    			// When only one editable record attribute is allowed, the most
		    	    			// recently created one stays editable and every other one is made
		    	    			// non-editable, with one log entry each.
		    	    			if(!isMultipleAttributesAllowed && editableAttributesCount >1 ) {
		    	    				Map key = null;
		    	    				List<MicroArrayAttribute> microArrayAttributes = 
		    	    						(List<MicroArrayAttribute>) PersistenceManager
		    	    						.getReference().getValue("Attributes", key, "GET_ALL_EDITABLE_RECORD_ATTRIBUTES", null);
		    	    						List<SAFMappingsTemplateLog> logs = new ArrayList<SAFMappingsTemplateLog>();
		    	    				String name = null;
		    	    				try {
		    	    					name = (String) NewDatabaseConnectionManager.getJDBCTemplate().queryForObject("select name from cyto_application_attributes where editable = 'true' and recordattribute = 'true' order by creationdate desc limit 1", String.class);
		    	    				}catch(Exception e) {
		    	    					// If the lookup fails, name stays null and no attribute is
		    	    					// changed.
		    	    					name = null;
		    	    				}
		    	    				
		    	    					if(name != null) {
		    	    						if(microArrayAttributes != null && microArrayAttributes.size() > 0) {
		    	    							for(MicroArrayAttribute m: microArrayAttributes) {
		    	    								if(!m.getName().equals(name)) {
		    	    									m.setEditable(false);
		    	    									SAFMappingsTemplateLog log1 = getSampleAttributeLogObject("Non-Editable Attribute", m.getName(), new Date(), "", "");
		    	    									logs.add(log1);
		    	    								}
		    	    							}
		    	    						}
		    	    						PersistenceManager.getReference().setValue("Attributes", "", null, microArrayAttributes, null);
		    	    						PersistenceManager.getReference().setValue("Attributes", "", "UPDATE_ATTRIBUTES_LOGS_IN_DATABASE", logs, null);
		    	    					}
		    	    			}
		    	    		}catch(Exception e) {
		    	    			// Failures here are logged and do not stop the dialog from
		    	    			// showing.
		    	    			objLogger.error("Problem while setting other attributes non-editable");
		    	    		}
    	}
    	
    	setAutoRefreshing(true);
    	
    	int currentTab = tabbedPane.getSelectedIndex();
    	// Switch back to the first tab, because isShowingPanel lets auto refresh update the table
    	// only when index 0 is selected.
    	if(currentTab == 1){
    		tabbedPane.setSelectedIndex(0);
    	}
    	
    	this.isFirstTime = true;
    	updateTable();
    	if(editableAttributes != null){
    		reviewTableModel.setEditableAttributes(editableAttributes);   
    		HeaderRenderer.refreshEditableAttributes();
       	}
    	
    	ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "SampleReview|Sub_Review");
    	objLogger.debug(CGHUtil.getDebugMsg(1130, "showDataInDialog"));
    }
    
    public SAFMappingsTemplateLog getSampleAttributeLogObject(String settingId, String value, Date date, String oldValue, String newValue){
    	SAFMappingsTemplateLog log = new SAFMappingsTemplateLog();
    	log.setSettingid(settingId);
    	log.setAttributeValue(value);
    	log.setDate(date);
    	// The entry is stamped with the current owner id from the persistence layer.
    	log.setUserid(AbstractPersistenceType.getInstance().getOwnerId());       	
    	return log;
    }
    
    
    public void updateCheckedJobs(){
        // drop checked jobs that are no longer listed
        for(int i=0; i<checkedJobs.size(); i++){
            String jobId= checkedJobs.get(i);
            if(!jobIds.contains(jobId)){
                checkedJobs.remove(jobId);
                // Step back so that the element moved into slot i by the removal is still checked.
                i--;
            }
        }
        this.updateButtonVisibilty();
    }


    
    /**
	 * Blocks mouse input on the dialog and shows the wait cursor.
	 */
    public void applyGlassPane(){
		this.glassPane = this.getPane().getRootPane().getGlassPane();
		
		this.glassPane.addMouseListener(glassPaneMouseListener);
		dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		glassPane.setVisible(true);
		this.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
    
	/**
	 * Shared by all instances. Press, release and click events are consumed, while enter and exit
	 * events pass through.
	 */
	private static MouseListener glassPaneMouseListener = new MouseListener() {

		@Override
		public void mouseReleased(MouseEvent e) {
			e.consume();
		}
		
		@Override
		public void mousePressed(MouseEvent e) {
			e.consume();
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
		}
		
		@Override
		public void mouseEntered(MouseEvent e) {
		}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			e.consume();
		}
	};
	
	
	public void removeGlassPane(){
		// Does nothing unless applyGlassPane has set the glass pane and dlg exists.
		if(null != this.glassPane &&  null != dlg){
			this.glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			dlg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			this.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
			this.glassPane.setVisible(false);
			// Removes the listener added by applyGlassPane so the pane stops swallowing clicks.
			this.glassPane.removeMouseListener(glassPaneMouseListener);
			dlg.validate();
		}
		
	}



	public void createUI(JPanel panel) {
		// initialize Filterable column lists
		try {
			initFloatColumnsList();
			initCustomizeDateList();
			initIntegerColumnsList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		panel.setDoubleBuffered(true);

		panel.setLayout( new GridBagLayout());
		
		panel.add(getDescriptionPanel(),getConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 2, 0, 2),0,0));
		panel.add(getTabbedPane(),getConstraints(0, 1, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(2, 2, 2, 2),0,0));	
		panel.add(this.getbuttonPanel(),getConstraints(0, 2, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 2, 2, 2),0,0));
		
		// Column widths are set after the tables exist in the tabbed pane.
		setTableColumnWidth();
	}
	

	/**
	 * Holds the welcome panel 
	 */
	public JPanel getDescriptionPanel() {
		return CytoUtil.createDescriptionBoxes(CGHMessages
				.getMessage(80980), null);
	}
	
	
	/**
	 * Creates a search panel to filter specified columns in the table 
	 * @return CGHPanel
	 */
	public CGHPanel getSearchPanel() {
		// filterField must already be assigned before this is called.
		filterField.setHintText(CGHMessages.getMessage(81089));
		filterField.setObjectConverterManagerEnabled(true);
		searchPanel = CGHPanel.createNewPanel();
		searchPanel.setLayout(new BorderLayout());

		searchPanel.add(this.filterField);
		return searchPanel;
	}

	/**
	 * Initializes review table
	 * 
	 * @return CGHPanel
	 */
	public CGHPanel getTabbedPane() {
		
		TableSplitPane splitPane = getSplitPane();
		// Put the first split-pane divider at 200 px.
		splitPane.setDividerLocation(0, 200);
		
		
		// tableContainer's component 0 must stay this split pane; the tab listener casts it back.
		tableContainer.add(splitPane, new GridBagConstraints( 0, // gridX
				0, // gridY
				1, // gridWidth
				1, // gridHeight
				1.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0));
		
		CGHPanel panel = new CGHPanel();
		panel.setLayout(new BorderLayout());
		panel.add(getFilterInfoPanel(true),BorderLayout.NORTH);
		panel.add(tableContainer, BorderLayout.CENTER);
		tabbedPane = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);
		
		// style the tabbed pane with the secondary style
		AgilentLafControl.get().setStyle(tabbedPane, ":agilentlaf:Secondary");
		
		
		tabbedPane.addTab(CGHMessages.getMessage(81090),
				new ImageIcon(resource), panel);
		tabbedPane.addTab(CGHMessages.getMessage(81091),
				new ImageIcon(genomeResource), new CGHPanel());

		tabContainerPanel = new CGHPanel();
		tabContainerPanel.setLayout(new CustomLayout());
		
		tabContainerPanel.add(getSearchPanel());
		tabContainerPanel.add(tabbedPane);
		
		// Change Listener to move the table between tabs and update the page size
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
							
				
				// Show the wait cursor while rows, columns and page size are rebuilt; it is reset
				// at the end.
				tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				TableSplitPane splitPane = (TableSplitPane)tableContainer.getComponent(0);
			
				// Read the viewport height before the table moves to the other tab, while it still
				// shows the size laid out for the current tab.
				int tableHeight =  splitPane.getTableScrollPanes()[0].getViewport().getHeight();
				if (tabbedPane.getSelectedIndex() == 1) {
					// A Swing component has only one parent, so the filter-info panel and
					// tableContainer are moved from tab 0 into tab 1 rather than shared. Component
					// 0 of the tab panel is the filter-info panel added first in getTabbedPane.
					CGHPanel cPanel1 = (CGHPanel) tabbedPane.getComponentAt(0);
					CGHPanel panel = (CGHPanel) cPanel1.getComponent(0);
					cPanel1.remove(panel);

					CGHPanel cPanel2 = (CGHPanel) tabbedPane.getComponentAt(1);
					cPanel2.setLayout(new BorderLayout());

					cPanel2.add(panel, BorderLayout.NORTH);
					cPanel2.add(tableContainer, BorderLayout.CENTER);
					mandatoryTable.setRowHeight(100);
					varyingTable.setRowHeight(100);
				
					// Page size is the visible height divided by the row height, using integer
					// division. For example, 500 px / 100 gives 5 rows, and at 25 px the same
					// height gives 20. A viewport shorter than one row gives 0.
					int numRows = tableHeight / getMandatoryTable().getRowHeight();
					
					PageNavigationSupport support = (PageNavigationSupport) TableModelWrapperUtils
					.getActualTableModel(getMandatoryTable().getModel(),PageNavigationSupport.class);
					
					support.setPageSize(numRows);
					ReviewTableColumnModel columnModel = null;

					// Show only one column in Genome View
					String selectedColumnIndex = (String) ws
					.get(31796);
					selectedColumnList = CGHUtil
					.convertPipeSeparatorStringToArrayList(selectedColumnIndex);					
					columnModel = (ReviewTableColumnModel) varyingTable.getColumnModel();
					
																	
					// Hide one varying column per entry in the pipe-separated list, starting at
					// model index 10, then show the last model column, which is visible only on
					// this tab.
					for(int i=0; i< (selectedColumnList.size()); i++){
						columnModel.setColumnVisible(columnModel.getColumnByModelIndex(i+10), false);						
					}
					columnModel.setColumnVisible(columnModel.getColumnByModelIndex(reviewTableModel.getColumnCount()-1), true);
					
					// disable the show/hide button 
					showHideBtn.setEnabled(false);	
					mandatoryTable.clearSelection();

				} else {
					// Move the shared panels back to tab 0 and restore 25 px rows, all varying
					// columns, and the hidden last column.
					CGHPanel cPanel1 = (CGHPanel) tabbedPane.getComponentAt(1);
					CGHPanel panel = (CGHPanel) cPanel1.getComponent(0);

					cPanel1.remove(panel);
					CGHPanel cPanel2 = (CGHPanel) tabbedPane.getComponentAt(0);

					cPanel2.setLayout(new BorderLayout());

					cPanel2.add(panel, BorderLayout.NORTH);
					cPanel2.add(tableContainer, BorderLayout.CENTER);

					mandatoryTable.setRowHeight(25);
					varyingTable.setRowHeight(25);
					
					int numRows = tableHeight / getMandatoryTable().getRowHeight();
					PageNavigationSupport support = (PageNavigationSupport) TableModelWrapperUtils
					.getActualTableModel(getMandatoryTable()
							.getModel(),
							PageNavigationSupport.class);
					support.setPageSize(numRows);
					
					ReviewTableColumnModel columnModel = (ReviewTableColumnModel) varyingTable
					.getColumnModel();
					columnModel.setAllColumnsVisible();
					columnModel.setColumnVisible(columnModel.getColumnByModelIndex(reviewTableModel.getColumnCount()-1), false);					
					
					// enable the show/hide button 
					showHideBtn.setEnabled(true);
				}

				buttonContainerPanel.updateUI();
				
				/*
				 * update the check box in header whenever tab change event occurs
				 */
				ReviewPageNavigationBar bar = (ReviewPageNavigationBar)pageNavigationBar;
				
				bar.updateHeaderCheckBox();
				tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

		});

		/*
		 * update the label to show the filter that has been applied.
		 * Adds filterable change listener.
		 * When the first filter is applied enable the clear filter button.
		 */
		TableModel model = TableModelWrapperUtils.getActualTableModel(mandatoryTable.getModel(), FilterableTableModel.class);
		((FilterableTableModel)model).addFilterableTableModelListener(new FilterableTableModelListener() {
			public void filterableTableModelChanged(FilterableTableModelEvent event) {
			
				// Only events tied to a real column update the label; events with a negative
				// column are ignored.
				if ((event.getColumn()) >= 0) {
					String text = appliedFilterLbl.getText();
					if (((FilterableTableModel) event.getSource()).hasFilter(event.getColumn())) {
						//if there was no filter applied and user applied the filter first
						
						if(text.equals("   "+CGHMessages.getMessage(81092)+" "+CGHMessages.getMessage(31047))){
							appliedFilterLbl.setText("   "+CGHMessages.getMessage(81092)+" "+model.getColumnName(event.getColumn()));
							appliedFilterLbl.updateUI();
							clearFilterBtn.setEnabled(true);
							
						} else if( text.lastIndexOf(model.getColumnName(event.getColumn())) ==-1) {				
						
							appliedFilterLbl.setText(text + ", "+model.getColumnName(event.getColumn()));
							appliedFilterLbl.updateUI();
						}
											
					} else {

						int index = text.lastIndexOf(model.getColumnName(event.getColumn()));

						// When a comma follows the removed name, cut from the name through that
						// comma. Otherwise it is the last entry, so the two characters before it
						// (the ", " separator) are also dropped.
						int secondaryindex = text.indexOf(",", index);
						if (secondaryindex != -1) {
							appliedFilterLbl.setText(text.substring(0, index) + text.substring(secondaryindex + 1, text.length()));
							appliedFilterLbl.updateUI();
						} else {

							appliedFilterLbl.setText(text.substring(0, index - 2));

							// If only the prefix remains, restore the no-filter text and disable
							// the clear button.
							if(CGHMessages.getMessage(81092).trim().equals((text.substring(0, index)).trim())) {
								appliedFilterLbl.setText("   "+CGHMessages.getMessage(81092)+" "+CGHMessages.getMessage(31047));
								//if Clear Filter button is Enabled and last filter is deleted disable the clear filter button. 
								clearFilterBtn.setEnabled(false);
							}
							appliedFilterLbl.updateUI();
						}						
					}	
					
					// Navigation, repaint and refresh errors are printed so the label update above
					// still stands.
					try {
						ReviewPageNavigationBar bar = (ReviewPageNavigationBar) pageNavigationBar;
						bar.updateNavigationField();
						
						mandatoryTable.repaint();
						varyingTable.repaint();
						
						// refresh the filtered table model
						((FilterableTableModel) model).refresh();
					} catch (Exception e) {
						e.printStackTrace();
					}
					//update the filter panel
					filterPanel.updateUI();
				}
			}
		});
	
		// special style for sub panels
		tableContainer.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		
		panel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		tabContainerPanel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		
		return tabContainerPanel;
	}
	

	
	public void displaySaveUserChangesButton(boolean selected) {
		saveUserNotesBtn.setVisible(selected);
		// Revalidate the parent so the layout reflects the visibility change; the button must
		// already be added to a container.
		saveUserNotesBtn.getParent().validate();
	}
	
	
	/**
	 * Panel with the button and filter status messages
	 * 
	 * @param fresh
	 *            not used
	 * @return the panel holding the filter status and the buttons
	 */
	public CGHPanel getFilterInfoPanel(boolean fresh) {
		showHideBtn = new JButton(CGHMessages.getMessage(81093));
		JButton abortDeleteBtn = new JButton(CGHMessages.getMessage(81795));
		JButton exportBtn = new JButton(CGHMessages.getMessage("EXPORT"));
		ImageIcon icon = new ImageIcon(ImageResource.class.getResource("jideIcons/DisketteBlack.png"));
		saveUserNotesBtn = new JButton("<html><b>" + CGHMessages.getMessage(32235) + "</b></html>", icon);

		exportBtn.setPreferredSize(new Dimension(100, 32));
		showHideBtn.setMnemonic(KeyEvent.VK_A);
		abortDeleteBtn.setMnemonic(KeyEvent.VK_C);
		clearFilterBtn.setMnemonic(KeyEvent.VK_F);
		exportBtn.setMnemonic(KeyEvent.VK_E);
		saveUserNotesBtn.setPreferredSize(new Dimension(200, 32));
		saveUserNotesBtn.setForeground(Color.red);
		exportBtn.setFocusable(false);
		showHideBtn.setFocusable(false);
		abortDeleteBtn.setFocusable(false);
		clearFilterBtn.setFocusable(false);
		// Clear filter is enabled only while a filter is applied.
		clearFilterBtn.setEnabled(false);
		appliedFilterLbl = new StyledLabel();
		appliedFilterLbl.setText(
				"   " + CGHMessages.getMessage(81092) + " " + CGHMessages.getMessage(31047));
		// The style ranges use fixed character offsets, 0 to 20 bold and 21 to 40 plain,
		// regardless of the message text's length.
		appliedFilterLbl.addStyleRange(new StyleRange(0, 20, Font.BOLD, new Color(25, 25, 25)));
		appliedFilterLbl.addStyleRange(new StyleRange(21, 40, Font.PLAIN, Color.black));

		// filterPanel is a field, so it is emptied first to avoid duplicate components when this
		// method runs again.
		filterPanel.removeAll();
		filterPanel.add(appliedFilterLbl);
		filterPanel.add(clearFilterBtn);
		filterPanel.add(selectAllRecords);
		
		CGHPanel loadingPanel = CGHPanel.createNewPanel();
		loadingPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		loadingPanel.add(loadingDataLabel);

		CGHPanel mainPanel;

		CGHPanel buttonPanel = new CGHPanel(new FlowLayout(FlowLayout.TRAILING, 3, 5));
		abortDeleteBtn.setPreferredSize(new Dimension(120, 32));
		showHideBtn.setPreferredSize(new Dimension(190, 32));
		buttonPanel.add(abortDeleteBtn);
		buttonPanel.add(showHideBtn);
		buttonPanel.add(exportBtn);
		buttonPanel.add(saveUserNotesBtn);
		
		// The save notes button starts hidden.
		saveUserNotesBtn.setVisible(false);
		
		mainPanel = new CGHPanel(new GridBagLayout());
		// filterPanel and loadingPanel share grid cell (0,0). The 450 pixel left inset places the
		// loading text to the right of the filter controls.
		mainPanel.add(filterPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(loadingPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 450, 0, 0), 0, 0));
		mainPanel.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		clearFilterBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				TableModel model = getMandatoryTable().getModel();
				TableModel tmodel = TableModelWrapperUtils.getActualTableModel(model, FilterableTableModel.class);
				((FilterableTableModel) tmodel).clearFilters();
				((FilterableTableModel) tmodel).refresh();

				appliedFilterLbl.setText(
						"   " + CGHMessages.getMessage(81092) + " " + CGHMessages.getMessage(31047));
				clearFilterBtn.setEnabled(false);
				// Clearing the filters can show rows that are not checked, so the select-all box
				// is recomputed.
				boolean isSelectAll = getReviewTableModel().checkIfAllRowsSelected();
        		NewReviewUI.this.setSelectAllCheckbox(isSelectAll);
			}
		});

		showHideBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					ReviewTableSettingDialog dialog = new ReviewTableSettingDialog(false);
					dialog.display();

					getMandatoryTable().validate();
					getMandatoryTable().repaint();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		exportBtn.addMouseListener(new MouseAdapter() {
			 
			public void mouseClicked(MouseEvent e) {
				
				// Export needs at least one row in the table.
				boolean isTableHasRows = (mandatoryTable != null && mandatoryTable.getRowCount() > 0);
				
				if (isTableHasRows){
					exportBtnClicked();
				} else {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Data is not available for export.");
				}
			}
		});
		
		saveUserNotesBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean isTableHasRows = (mandatoryTable != null && mandatoryTable.getRowCount() > 0);
				int option = -1;
				if (isTableHasRows){
					
					// Yes saves the notes, No discards the changes, and Cancel or closing the
					// dialog leaves everything as it is.
					option = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(80334), "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

					/** user clicks Yes option */
					if (option == JOptionPane.YES_OPTION) {
						saveUserNotes();
					/** user clicks No option */	
					} else if (option == JOptionPane.NO_OPTION) {
						cancelSaveChanges();
					}
				} else {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "No data present.");
				}
			}
		});
		
		abortDeleteBtn.addActionListener(new ActionListener() {

			private boolean jobsByOtherUser;

			/**
			 * request to abort or delete the checked jobs, invoked when user clicks the Abort/Delete button
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Without the privilege nothing is touched, but the checked list is still cleared.
				if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Abort/Delete Workflows")) {
					String userId = CytoUtil.getPersonIdForCurrentUser();
					String job;
					jobsByOtherUser = false;
					boolean checkedOut = false;
					boolean others = false;
					boolean reviewed = false;

					// no job selected
					if (checkedJobs.isEmpty()) {
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
								CGHMessages.getMessage(80851), CGHMessages.getMessage(80109),
								JOptionPane.WARNING_MESSAGE);
					} else {
						// if stacked view is opened check whether job is part of Stacked View
						if (CGHUtil.isStackedViewOpen()) {
							List<String> collectRecordIdlist = StackedTriageView.getInstance().getStackedMediator()
									.getRecords().stream().map(r -> r.getRecordId()).collect(Collectors.toList());
							String filteredRecord = checkedJobs.stream()
									.map(j -> reviewRowMap.get(j).getRecordID())
									.filter(rId -> collectRecordIdlist.contains(rId))
									.findFirst().orElse(null);
							if (filteredRecord != null) {
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
										CGHMessages.getMessage(83527),
										CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
						int confDialog = getConfirmation();
						// check for "Yes" option in confirmation dialog
						if (confDialog == 0) {
							long startTimeDeleteRecords = System.currentTimeMillis();
							TableModel model = getMandatoryTable().getModel();
							TableModel tmodel = TableModelWrapperUtils.getActualTableModel(model,
									FilterableTableModel.class);
							// With one row left in the filtered view, filters are cleared first
							// and the label is reset, so the table is not left filtered to
							// nothing.
							if (tmodel != null && tmodel.getRowCount() == 1) {
								((FilterableTableModel) tmodel).clearFilters();
								((FilterableTableModel) tmodel).refresh();

								appliedFilterLbl.setText(
										"   " + CGHMessages.getMessage(81092) + " " + CGHMessages.getMessage(31047));
								clearFilterBtn.setEnabled(false);
							}
							getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

							// pending delete map to store the jobs which are deleted only after
							// a further confirmation
							Map<Integer, String> pendingDeleteMap = new HashMap<Integer, String>();

							jobDeleted = false;

							// Snapshot of the checked jobs. The indexes stored in pendingDeleteMap
							// refer to this list, and checkedJobs is cleared afterwards.
							ArrayList<String> currentCheckedList = new ArrayList<String>(checkedJobs);
							reanalyzedJobsMap = new HashMap<String, Integer>();
							Set<String> filteredDeleteeJobs = new HashSet<String>();
							/*
							 * to find count of workflow jobs of each GDN checked for delete
							 */
							Map<String, Integer> countMap = new HashMap<String, Integer>();
							HashMap<String, String> inMap = new HashMap<String, String>();
							currentCheckedList.forEach(jid -> {
								inMap.put(jid, reviewRowMap.get(jid).getGDN());
							});
							// If the count query fails, countMap stays empty and every job falls
							// to the jobCount 0 path.
							try {
							countMap = (Map<String, Integer>) PersistenceManager.getReference()
									.getValue("WorkflowStatus", null, "getWorkflowJobsCountForGDNList", inMap);
							}catch(Exception e1) {
								e1.printStackTrace();
							}

							for (int index = 0; index < currentCheckedList.size(); index++) {
								job = currentCheckedList.get(index);
								SampleReviewRow reviewRow = reviewRowMap.get(job);
								String status = reviewRow.getStatus();
								String gdnId = reviewRow.getGDN();
								// Running count of checked jobs seen so far for each GDN. The
								// per-GDN comparison below relies on it growing one job at a time.
								if (reanalyzedJobsMap.containsKey(gdnId)) {
									reanalyzedJobsMap.put(gdnId, reanalyzedJobsMap.get(gdnId) + 1);
								} else {
									reanalyzedJobsMap.put(gdnId, 1);
								}
								// Waiting or Running jobs are aborted instead of deleted, and only
								// by their own user. Jobs of other users are skipped and reported
								// after the loop.
								if (status.equals("Waiting") || status.equals("Running")) {
									ws.set(CytoWorkspaceKeys.IS_CURRENT_JOB_ANALYZED, Boolean.valueOf(false));

									String userID = reviewRow.getUser();
									// Falls back to the User column, found through the job's
									// position in getJobIds().
									if (userID == null) {
										int userRow = getJobIds().indexOf(job);
										int userColumn = mandatoryTable.getColumn("User").getModelIndex();
										userID = (String) reviewTableModel.getValueAt(userRow, userColumn);
									}
									// check on the matching user
									if (userId.equals(userID)) {
										jobDeleted = actionAbortjob(job);
										if ("Single Cell".equals(reviewRow.getType())
												|| "Single Cell Reference".equals(reviewRow.getType())) {
											AbstractPersistenceType.getInstance()
													.removeExternalReferenceParameterGDNEntry(reviewRow.getGDN());
										}
									} else {
										jobsByOtherUser = true;
									}
								} else {

								// record is not checked out
							if (! status.equals("Checked Out")) {
								boolean isPendingDeleteFlow = false;
								int jobCount;
								// A job missing from countMap throws on unboxing and is treated as
								// 0. With a non-empty GDN, 0 never exceeds the running count, so
								// the job becomes pending.
								try {
									jobCount = countMap.get(job);
								}catch(Exception ex) {
									jobCount=0;
								}

							// A GDN with a single workflow job is always pending, whatever else is
							// checked.
							if (jobCount == 1) {
								pendingDeleteMap.put(index, gdnId + "|" + job);
								filteredDeleteeJobs.add(job);
							} else if (gdnId == null || gdnId.isEmpty()) {
								deleteJob(currentCheckedList.get(index));
								if ("Single Cell".equals(reviewRow.getType())
										|| "Single Cell Reference".equals(reviewRow.getType())) {
									AbstractPersistenceType.getInstance().removeExternalReferenceParameterGDNEntry(
											gdnId);
								}
							} else if (jobCount > reanalyzedJobsMap.get(gdnId)) {
								filteredDeleteeJobs.add(job);
							} else {
								pendingDeleteMap.put(index, gdnId + "|" + job);
								filteredDeleteeJobs.add(job);
							}

									// a deleted reviewed record changes the
									// classification counts in stacked view
									if (status.equals("Reviewed")) {
										reviewed = true;
									}
								} else {
									if (reviewRowMap.get(currentCheckedList.get(index)).getStatus()
											.equals("Checked Out")) {
										checkedOut = true;
									} else {
										others = true;
									}
								}
							}
							}

							String pendingDeleteRows = "";
							String gdnId = "";
							StringBuilder pendingDeleteRowString = null;
							JScrollPane pendingJobsScroller = null;
							JLabel headerPanelLabel = null;
							JLabel listPanelLabel = null;
							boolean deletePendingRecords = true;
							int option;
							String pendingDeleteTitle = "";
							pendingDeleteRows = "";
							int pendingRecordsCount = 0;

							pendingDeleteTitle += CGHMessages.getMessage(80941);
							pendingDeleteRowString = new StringBuilder("<html>");

							// Each entry is "gdn|job". Only the GDN part is listed. After the loop
							// pendingDeleteRows holds the last GDN seen, which the single-record
							// dialog shows. When no jobs are pending it stays empty and the dialog
							// is skipped.
							for (Map.Entry<Integer, String> obj : pendingDeleteMap.entrySet()) {
								pendingDeleteRows = obj.getValue();
								gdnId = pendingDeleteRows;
								int index = pendingDeleteRows.indexOf("|");
								if (index != -1) {
									gdnId = gdnId.substring(0, index);
								}
								pendingDeleteRows = " " + gdnId + " ";

								pendingDeleteRowString.append("&nbsp;" + pendingDeleteRows + "<br/>");
								pendingRecordsCount = pendingRecordsCount + 1;
							}
							pendingDeleteRowString.append("</html>");

							final JPanel labelPanel = new JPanel();
							labelPanel.setLayout(new BorderLayout());

							JPanel headerPanel = new JPanel();
							headerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
							headerPanelLabel = new JLabel(pendingDeleteTitle);

							listPanelLabel = new JLabel(pendingDeleteRowString.toString());
							listPanelLabel.setVerticalAlignment(JLabel.TOP);

							headerPanel.add(headerPanelLabel);

							pendingJobsScroller = new JScrollPane(listPanelLabel);
							pendingJobsScroller.setBorder(null);
							pendingJobsScroller.setLayout(new ScrollPaneLayout());
							pendingJobsScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
							pendingJobsScroller.setOpaque(true);

							pendingJobsScroller.setPreferredSize(new Dimension(100, 80));

							labelPanel.add(headerPanel, BorderLayout.NORTH);
							labelPanel.add(pendingJobsScroller, BorderLayout.CENTER);

							deletePendingRecords = true;
							if (!pendingDeleteRows.isEmpty()) {
								if (pendingRecordsCount == 1) {
									option = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),
											CGHMessages.getPattern(80904, new String[] { pendingDeleteRows }),
											CGHMessages.getMessage(80905), JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE);
								} else {
									option = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),
											labelPanel, CGHMessages.getMessage(80905), JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE);
								}

								// Only an explicit Yes keeps deletion on. No, or closing the
								// dialog, turns it off.
								if (option == JOptionPane.YES_OPTION) {
									deletePendingRecords = true;
								} else {
									deletePendingRecords = false;
								}
							}
							if (deletePendingRecords) {
								// Pending jobs are also in filteredDeleteeJobs. Answering No to
								// (or closing) the pending dialog therefore cancels the whole batch, not just
								// the pending records.
								if (!filteredDeleteeJobs.isEmpty()) {
									try {
										// Auto refresh is paused during the batch and restored in
										// finally, even if a delete throws.
										setAutoRefreshing(false);

										// time in millis for performance measurement logging
										long startTime = System.currentTimeMillis();
										
										//Sample review rows for batch delete records
										List<SampleReviewRow> deleteRows = filteredDeleteeJobs.stream().map(j -> reviewRowMap.get(j)).collect(Collectors.toList());
										//below list holds the array ids of the pending delete records
										List<String> arrayJobsList = Collections.emptyList();
										
										if (pendingDeleteMap!=null && pendingDeleteMap.size()>0) {
											// Pend delete records
											// collecting the array IDs of the pending delete records
											arrayJobsList = pendingDeleteMap.keySet().stream().map(k -> {
												String nm = "";
												String val = pendingDeleteMap.get(k);
												int kidx = val.indexOf("|");
												if (kidx !=-1) {
													nm= val.substring(kidx+1, val.length());
												}
												return reviewRowMap.get(nm).getArrayID();
											}).collect(Collectors.toList());
										}
										
										//batch processing sample review records
										addRecordLogEntry(deleteRows);
										deleteJob(new ArrayList<String>(filteredDeleteeJobs));
										if(!arrayJobsList.isEmpty()) {
											deleteMicroArrays(arrayJobsList);
										}

										// Logging performance measurement
										CytoUtil.addLoggerForPerformanceMeasures(startTime, "Batch delete in sample review");

										SampleReviewTableModel srtModel = (SampleReviewTableModel) TableModelWrapperUtils.getActualTableModel(mandatoryTable.getModel(), SampleReviewTableModel.class);
										srtModel.fireTableDataChanged();
									} catch (Exception ex) {
										ex.printStackTrace();
									} finally {
										setAutoRefreshing(true);
									}
								}
							}
							// Once the delete was confirmed, the header checkbox and checkedJobs
							// are reset whatever the outcome.
							ReviewCheckBoxHeader saveEditHeader = (ReviewCheckBoxHeader) getCheckTableColumn()
									.getHeaderRenderer();
							setHeaderClick(false);
							saveEditHeader.rendererComponent.setSelected(false);
							checkedJobs.clear();

							getPane().setCursor(Cursor.getDefaultCursor());
							// The error message wins over the success message when both apply. The
							// navigation bar and the stacked view counts are updated only on the
							// success path.
							if (others || jobsByOtherUser || checkedOut) {
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
										CGHMessages.getMessage(80908),
										CGHMessages.getMessage(31803), JOptionPane.ERROR_MESSAGE);
							} else if (jobDeleted) {
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
										CGHMessages.getMessage(80934),
										CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);

								((ReviewPageNavigationBar) pageNavigationBar).updateNavigationField();

								mandatoryTable.repaint();
								varyingTable.repaint();

								// update the numbers in stacked view
								if (reviewed && CGHUtil.isStackedViewOpen()) {
									try {
										StackedTriageView.getInstance().getStackedDockableFrameManager()
												.getIntervalTable().getTableModel().reCalculateClassificationCount();
									} catch (Exception e1) {
										objLogger.error(new CGHException(e1));
									}
								}
								
								// Logging performance measurement
								CytoUtil.addLoggerForPerformanceMeasures(startTimeDeleteRecords, "delete record(s)");

							}

						}
					}
					updateButtonVisibilty();
				} else {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(84069, new Object[] { "Abort/Delete Workflows" }),
							CGHMessages.getMessage(81009),JOptionPane.ERROR_MESSAGE);
					checkedJobs.clear();
				}
			}
			
		});
		
		selectAllRecords.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				
			}

			@Override
			public void mouseExited(MouseEvent e) {
				
			}

			@Override
			public void mousePressed(MouseEvent e) {
				Object source = e.getSource();
				if (source instanceof JCheckBox) {
					JCheckBox selectAllBox = (JCheckBox) source;
					// mousePressed runs before the checkbox toggles, so the new state is the
					// opposite of the current one.
					boolean isSelect = !selectAllBox.isSelected();
					ArrayList<String> indices = null;
			        String jobId = null;
			        
					// The flag is raised only while the rows are updated in bulk.
					setSelectAllButtonClicked(true);
					TableModel tmodel = TableModelWrapperUtils
							.getActualTableModel(mandatoryTable.getModel(),
									FilterableTableModel.class);
					
					int index = -1;
					// The copy of the previous selection keeps a job from being added twice when
					// selecting all.
					Set<String> list = new HashSet<String>();
					if (checkedJobs != null) {
						list.addAll(checkedJobs);
					}
					
					// Only rows visible through the filter are checked or unchecked. Hidden rows
					// keep their state.
					for (int i = 0; i < tmodel.getRowCount(); i++) {
						/**
						 * isSelect being true decides to check off all the rows
						 * by default.
						 */
						tmodel.setValueAt(isSelect, i, 1);
						// Converts the filtered row to its row in SampleReviewTableModel, which
						// indexes getJobIds().
						index = TableModelWrapperUtils.getActualRowAt(tmodel, i,
								SampleReviewTableModel.class);
						
						jobId = getJobIds().get(index);
	
						if (isSelect && (!list.contains(jobId))) {
	
							getCheckedJobs().add(jobId);
						} else if (!isSelect) {
							getCheckedJobs().remove(jobId);
						}
					}
					list.clear();
					list = null;

					indices = null;
					setSelectAllButtonClicked(false);
					ReviewCheckBoxHeader saveEditHeader = (ReviewCheckBoxHeader) getCheckTableColumn()
							.getHeaderRenderer();
					setHeaderClick(false);
					saveEditHeader.rendererComponent.setSelected(isSelect);
		            
		        	updateButtonVisibilty();

					mandatoryTable.getTableHeader().updateUI();
					mandatoryTable.repaint();
					if (isSelect) {
						selectAllRecords.setText(CGHMessages.getMessage(83661));
					} else {
						selectAllRecords.setText(CGHMessages.getMessage(83650));
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				
			}
			
		});

		buttonPanel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		filterPanel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		mainPanel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		return mainPanel;
	}


    
  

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




    public TableSplitPane getSplitPane() {
        // This must run before the table models and headers are built so that their auto-filter
        // menus pick up the reduced factory set.
        modifyFilterFactoryManager();
        // The visible column selection is stored in the workspace as one pipe-separated string.
        selectedColumnList = CGHUtil.convertPipeSeparatorStringToArrayList((String) ws
                .get(31796));
        reviewTableModel = new SampleReviewTableModel(getSelectedColumnList(),
                this);

        filterField = new QuickTableFilterField(reviewTableModel){
            private static final long serialVersionUID = 1L;
            @Override
            protected JidePopupMenu createContextMenu() {
                 final JidePopupMenu popup = super.createContextMenu();
                 // Context menu entries are dropped by their component name, so these names must
                 // match the ones the library assigns.
                 for (Component component : popup.getComponents()) {
                     if (" ".equals(component.getName()) || CGHMessages.getMessage(81747).equals(component.getName()) || "No.".equals(component.getName()) || "Search.all".equals(component.getName())) {
                         popup.remove(component);
                     }
                 }
                 return popup;
            }

            @Override
            protected void setConfigurationChanged(boolean configurationChanged) {
                super.setConfigurationChanged(configurationChanged);
                // Every change to the search configuration, including the chosen columns, is
                // written back to the workspace so the next dialog reopens with it.
                quickFilterFieldColIndices = super.getSearchingColumnIndices();
                ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_FIELD_COLUMNS, quickFilterFieldColIndices);
            }

            @Override
            public void setCaseSensitive(boolean value) {
                super.setCaseSensitive(value);
                // The setting is persisted only when it differs from the stored value. The same
                // rule applies to the four setters below.
                if (quickFilterFieldSearchCriteria.containsKey("CASE_SENSITIVE") && quickFilterFieldSearchCriteria.get("CASE_SENSITIVE").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("CASE_SENSITIVE", value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            public void setWildcardEnabled(boolean value) {
                super.setWildcardEnabled(value);
                if (quickFilterFieldSearchCriteria.containsKey("WILDCARD") && quickFilterFieldSearchCriteria.get("WILDCARD").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("WILDCARD", value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            public void setRegexEnabled(boolean value) {
                super.setRegexEnabled(value);
                if (quickFilterFieldSearchCriteria.containsKey("REGEX") && quickFilterFieldSearchCriteria.get("REGEX").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("REGEX",value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            public void setFromStart(boolean value) {
                super.setFromStart(value);
                if (quickFilterFieldSearchCriteria.containsKey("FROM_START") && quickFilterFieldSearchCriteria.get("FROM_START").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("FROM_START",value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            public void setFromEnd(boolean value) {
                super.setFromEnd(value);
                if (quickFilterFieldSearchCriteria.containsKey("FROM_END") && quickFilterFieldSearchCriteria.get("FROM_END").equals(value)) {
                    return;
                } else {
                    quickFilterFieldSearchCriteria.put("FROM_END",value);
                    ws.set(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA, quickFilterFieldSearchCriteria);
                }
            }

            @Override
            protected boolean compare(Object o, String value, int row, int column) {
                boolean compareResult;
                try {
                    if (reviewTableModel.getColumnName(column).equals("Date-Time"))  {
                        String o1 = o.toString().trim();
                        String o2 = value.trim();
                        if (!isCaseSensitive()) {
                            o1 = o1.toUpperCase();
                            o2 = o2.toUpperCase();
                        }
                    if (isFromStart() && isFromEnd()) {
                        compareResult = o1.equals(o2);
                    }else if (isFromStart() && !isFromEnd()) {
                        compareResult = o1.startsWith(o2);
                    }else {
                        compareResult = o1.contains(o2);
                    }
                    if (compareResult) {
                        return compareResult;}
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                return super.compare(o,value, row, column);
            }
        };
        filterField.setShowMismatchColor(true);
        Object obj = ws.get(CytoWorkspaceKeys.NEW_REVIEW_FILTER_FIELD_COLUMNS);
        // Indices saved from an earlier session are reused as they are.
        if (obj != null && obj instanceof int[]) {
            quickFilterFieldColIndices = (int[])obj;
            obj= null;
        } else {
            // Default search columns are the mandatory columns whose names match these five
            // messages, stored by their index in the mandatory list. If fewer match, the remaining
            // slots stay 0.
            int count = 0;
            quickFilterFieldColIndices = new int[5];
            for (int i=0; i< reviewTableModel.getMandatoryColumnList().size(); i++) {
                String columnName = reviewTableModel.getMandatoryColumnList().get(i);
                if ( columnName.equals(CGHMessages.getMessage(81397)) || columnName.equals(CGHMessages.getMessage(81250)) || columnName.equals(CGHMessages.getMessage(83184)) || columnName.equals(CGHMessages.getMessage(81257)) || columnName.equals(CGHMessages.getMessage(81075))) {
                    quickFilterFieldColIndices[count] = i;
                    count++;
                }
            }

        }
        filterField.setSearchingColumnIndices(quickFilterFieldColIndices);
        obj = ws.get(CytoWorkspaceKeys.NEW_REVIEW_FILTER_SEARCH_CRITERIA);
        if (obj != null && obj instanceof Map) {
            // The map is assigned before the setters below run, so a setter that restores an
            // already stored value returns early and does not write the workspace again. A missing
            // key is applied as false, then stored.
            quickFilterFieldSearchCriteria = (Map<String, Boolean>) obj;
            Boolean cg_obj = quickFilterFieldSearchCriteria.get("CASE_SENSITIVE");
            filterField.setCaseSensitive(cg_obj != null ? cg_obj.booleanValue() : false);
            cg_obj = quickFilterFieldSearchCriteria.get("WILDCARD");
            filterField.setWildcardEnabled(cg_obj != null ? cg_obj.booleanValue() : false);
            cg_obj = quickFilterFieldSearchCriteria.get("REGEX");
            filterField.setRegexEnabled(cg_obj != null ? cg_obj.booleanValue() : false);
            cg_obj = quickFilterFieldSearchCriteria.get("FROM_START");
            filterField.setFromStart(cg_obj != null ? cg_obj.booleanValue() : false);
            cg_obj = quickFilterFieldSearchCriteria.get("FROM_END");
            filterField.setFromEnd(cg_obj != null ? cg_obj.booleanValue() : false);
        } else {
            quickFilterFieldSearchCriteria = new HashMap<String,Boolean>();
        }

        filterField.setToolTipText(CGHMessages.getMessage(81095));
        FilterableTableModel filterableTableModel = new FilterableTableModel(
                filterField.getDisplayTableModel()){
            private static final long serialVersionUID = -495611172133017262L;
            // A custom filter is offered only for date, float and integer review columns, judged
            // by the column name.
            public boolean isAllowCustomFilter(int column) {
                String columnName = reviewTableModel.getColumnName(column);
                if (columnName != null && (CGHUtil.isCustomizeDateReviewColumn(columnName) || CGHUtil.isFloatReviewColumn(columnName) || CGHUtil.isIntegerReviewColumn(columnName))) {
                    return Boolean.TRUE;
                }else {
                    return Boolean.FALSE;
                }
            }

            public boolean isColumnAutoFilterable(int column) {
                // The first two columns never get an auto filter. On the second tab, the column
                // titled by message 81747 is excluded too.
                if (column == 0 || column == 1) {
                    return false;
                }
                if (tabbedPane.getSelectedIndex() == 1 && getColumnName(column).equals(CGHMessages.getMessage(81747))) {
                    return false;
                }
                return true;
            }
            public Object[] getPossibleValues(int columnIndex, Comparator comparator) {
                Object[] values = null;
                try {
                    // The glass pane is shown on the event thread and waited for before the column
                    // scan starts. The finally block removes it even when the wait fails, and in
                    // that case null is returned.
                    SwingUtilities.invokeAndWait(new Runnable(){
                        @Override
                        public void run() {
                            applyGlassPane();
                        }

                    });
                    values = loadDataForColumn(columnIndex);
                    return values;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    removeGlassPane();
                }
                return values;
            }
        };

        SortableTableModel sortableTableModel = new SortableTableModel(filterableTableModel){
            private static final long serialVersionUID = 5525188116947625062L;

            public boolean isColumnSortable(int column) {
                // Uses the same second-tab exclusion as auto filtering, so that column can be
                // neither filtered nor sorted there.
                if (tabbedPane.getSelectedIndex() == 1 && getColumnName(column).equals(CGHMessages.getMessage(81747))) {
                    return false;
                }
                return true;
            }
        };

        final TableSplitPane pane = new TableSplitPane(sortableTableModel){
            private static final long serialVersionUID = 1L;

            @Override
            protected TableScrollPane createTableScrollPane(
                    MultiTableModel tableModel, MultiTableModel multiTableModel,
                    MultiTableModel multiTableModel1, int i, boolean b) {
                // The last flag is always passed as true, whatever the caller asked.
                return super.createTableScrollPane(tableModel, multiTableModel, multiTableModel1, i, true);
            }

            public TableCustomizer getTableCustomizer() {
                return new TableCustomizer() {
                    public void customize(JTable table) {
                        if (table instanceof JideTable) {
                            ((JideTable) table).setNestedTableHeader(true);
                            NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
                            header.setAutoFilterEnabled(true);
                            header.setUseNativeHeaderRenderer(true);
                            header.setAllowMultipleValues(true);
                            header.setShowFilterIcon(true);
                            header.setShowFilterNameAsToolTip(true);
                        }
                    }
                };
            }

            @Override
            public void paint(Graphics g) {
                super.paint(g);
                // On the first paint after the flag is set, the page size is computed from the now
                // laid-out viewport, and the divider saved under key 31800 on mouse release is
                // restored.
                if (isFirstTime) {
                    updatePageSize(this);
                    isFirstTime = false;
                    Object position =  ws.get(31800);
                    if (position != null) {
                        setDividerLocation(0,
                                Integer.parseInt(position.toString()));
                    }

                }
            }
        };

        // Scroll pane 0 holds the mandatory columns and scroll pane 1 the varying ones. Both
        // tables share one mouse listener.
        mandatoryTable = (SortableTable) pane.getTableScrollPanes()[0]
                .getMainTable();
        varyingTable = (SortableTable) pane.getTableScrollPanes()[1]
                .getMainTable();
        ReviewTableMouseListener listener = new ReviewTableMouseListener();
        mandatoryTable.addMouseListener(listener);
        varyingTable.addMouseListener(listener);
        getMandatoryTable().setVariousRowHeights(true);
        getMandatoryTable().setRowHeight(25);
        getVaryingTable().setRowHeight(25);
        // hide cell content of both tables while the scroll bar is being dragged
        pane.getTableScrollPanes()[1].getVerticalScrollBar().addAdjustmentListener(
                new AdjustmentListener() {

                    @Override
                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        getMandatoryTable().setCellContentVisible(
                                !e.getValueIsAdjusting());
                        getVaryingTable().setCellContentVisible(
                                !e.getValueIsAdjusting());
                    }
                });

        pane.getTableScrollPanes()[0].addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent arg0) {
                // The page size is recomputed whenever the mandatory pane is resized.
                updatePageSize(pane);
            }
        });

        pane.getDividerAt(0).addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                // The divider position is saved only when the mouse is released, not while it is
                // dragged.
                ws.set(31800,
                        pane.getDividerLocation(0));
            }
        });
        pane.setDividerSize(1);
        TableScrollPane[] t = pane.getTableScrollPanes();
        if (t != null) {
            for (int i = 0; i < t.length; i++) {
                if (t[i] != null) {
                    AgilentLafControl.get().setStyle(t[i], ":bizlaf:NoBorders");
                    t[i].setBorder(new PartialLineBorder(
                            new Color(202, 200, 203),
                            1, 11));
                }
            }
        }
        // Scrolls one pixel per unit step.
        pane.getTableScrollPanes()[0].getVerticalScrollBar().setUnitIncrement(1);
        return pane;
    }

    /**
     * Collects the distinct non-null values of a model column. An empty table gives an empty
     * array.
     */
    private Object[] loadDataForColumn(int column) {
        Set os = new HashSet();
        Object[] values = null;
        int rowCount = reviewTableModel.getRowCount();
        for (int i = 0; i < rowCount; ++i) {
            Object value = reviewTableModel.getValueAt(i, column);
            if (value != null) {
                os.add(value);
            }
        }
        try {
            // A TreeSet sorts the values when they are mutually comparable. If it throws, for
            // example on mixed types, the values come back unsorted in hash order.
            TreeSet ts = new TreeSet(os);
            values = new Object[ts.size()];
            values = ts.toArray();
            return values;
        } catch (Exception e) {
            values = new Object[os.size()];
            values = os.toArray();
            return values;
        }
    }

    private void modifyFilterFactoryManager (){
        FilterFactoryManager manger = new FilterFactoryManager();
        @SuppressWarnings("rawtypes")
        Class[] classes = new Class[]{String.class, Integer.class ,Float.class , CustomizeDate.class, Double.class, Calendar.class, Boolean.class};
        List<String> remainsFilterFactory = new ArrayList<String>();
        Collections.addAll(remainsFilterFactory, "between","today", "yesterday", "thisWeek","thisMonth","thisYear","lastWeek","lastMonth",
                "lastYear","month 0","month 1","month 2","month 3","month 4","month 5","month 6","month 7","month 8","month 9","month 10",
                "month 11");
        for (int m = 0; m < classes.length ; m++) {
            Object filterFactories = FilterFactoryManager.getDefaultInstance().getFilterFactories(classes[m]);
            for (FilterFactory obj : (List<FilterFactory>)filterFactories) {
                // Only the listed date factories survive for CustomizeDate columns; every other
                // listed class keeps all of its factories. Classes not in the array get no
                // factories at all in the new manager.
                if ( (classes[m] == CustomizeDate.class && remainsFilterFactory.contains(obj.getName())) || classes[m] != CustomizeDate.class) {
                    manger.registerFilterFactory(classes[m], obj);
                }
            }
        }
        // This replaces the process-wide default, so it affects every filter UI that uses the
        // default manager, not just this dialog.
        FilterFactoryManager.setDefaultInstance(manger);
    }

    public void setTableColumnWidth() {
        ReviewMandatoryTableColModel columnModel = new ReviewMandatoryTableColModel();
        // The new column model must be installed before columns are created from the model, so
        // that the widths and renderers below apply to the fresh columns.
        mandatoryTable.setColumnModel(columnModel);
        mandatoryTable.createDefaultColumnsFromModel();
        // Column 0 stays between 20 and 35 px wide, and column 1 is fixed at 50 px.
        mandatoryTable.getColumnModel().getColumn(0).setMaxWidth(35);
        mandatoryTable.getColumnModel().getColumn(0).setMinWidth(20);
        mandatoryTable.getColumnModel().getColumn(1).setMaxWidth(50);
        mandatoryTable.getColumnModel().getColumn(1).setMinWidth(50);
        RowRenderer renderer = new RowRenderer();
        TableColumnModel cm = mandatoryTable.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); ++i) {
            TableColumn c = cm.getColumn(i);
            // Every column gets the row renderer first. Column 1 and the status column then
            // replace it with their own renderer.
            c.setCellRenderer(renderer);
            if (i == 1) {
                c.setCellRenderer(new BooleanRenderer());
            }
            if (c.getHeaderValue().equals(CGHMessages.getMessage(81397))) {
                c.setMinWidth(160);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(81250))) {
                c.setMinWidth(100);
                c.setCellRenderer(new StatusCellRenderer());
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(83184))) {
                c.setMinWidth(200);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(83185))) {
                c.setMinWidth(150);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(83186))) {
                c.setMinWidth(100);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(80481))) {
                c.setMinWidth(100);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(81257))) {
                c.setMinWidth(200);
            } else if (c.getHeaderValue().equals(CGHMessages.getMessage(81075))) {
                c.setMinWidth(200);
            }
        }

        mandatoryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        UIProperties.setProperties(mandatoryTable);

        tableColumn = mandatoryTable.getColumnModel().getColumn(1); // column 1 is the check box column
        ReviewCheckBoxHeader header = new ReviewCheckBoxHeader(this);
        tableColumn.setHeaderRenderer(header);

        varyingTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ReviewTableColumnModel colModel = new ReviewTableColumnModel();
        varyingTable.setColumnModel(colModel);
        varyingTable.createDefaultColumnsFromModel();
        UIProperties.setProperties(varyingTable);
        colModel.setColumnRenderer();
        // hide the last model column while the first tab is selected
        if (tabbedPane.getSelectedIndex() == 0) {
            colModel.setColumnVisible(colModel.getColumnByModelIndex(reviewTableModel.getColumnCount()-1), false);
        }
    }



    public void updatePageSize (TableSplitPane tableSplitPane) {
        // The viewport of the second scroll pane sizes both tables, so both pages always hold the
        // same number of rows.
        int tablePanelHeight = tableSplitPane.getTableScrollPanes()[1].getViewport()
                .getHeight();
        // Whole rows that fit in the viewport. For example, 520 px / 25 px gives 20, and the
        // partial row is dropped. A zero-height viewport gives a page size of 0.
        int pageSize = tablePanelHeight / getMandatoryTable().getRowHeight();
        PageNavigationSupport mandatoryModel = (PageNavigationSupport) TableModelWrapperUtils
                .getActualTableModel(getMandatoryTable().getModel(),
                        PageNavigationSupport.class);
        PageNavigationSupport varyingModel = (PageNavigationSupport) TableModelWrapperUtils
                .getActualTableModel(getVaryingTable().getModel(), PageNavigationSupport.class);
        // The page size is applied only when both models expose paging. Otherwise neither is
        // changed.
        if (mandatoryModel != null && varyingModel != null) {
            mandatoryModel.setPageSize(pageSize);
            varyingModel.setPageSize(pageSize);
        }

    }

    private JButton createButton(String title, int mnemonic,
            ActionListener handler) {
        JButton button = new JButton(title);
        button.setFocusable(false);
        button.setMnemonic(mnemonic);
        button.addActionListener(handler);
        return button;
    }



    /**
     * Initializes the button panel
     */
    public CGHPanel getbuttonPanel() {
        ReviewButtonsActionListener actionListener = new ReviewButtonsActionListener();

        stackedTriage = createButton(CGHMessages.getMessage(83453), KeyEvent.VK_T, actionListener);
        CGHSNPPlotBtn = createButton(CGHMessages.getMessage(81098), KeyEvent.VK_C, actionListener);
        reportsBtn = createButton(CGHMessages.getMessage(80101), KeyEvent.VK_V, actionListener);
        QCMetricsBtn = createButton(CGHMessages.getMessage(10020), KeyEvent.VK_Q, actionListener);
        reanalyzeBtn = createButton(CGHMessages.getMessage(81099), KeyEvent.VK_R, actionListener);
        partnersBtn = createButton(CGHMessages.getMessage(81064), KeyEvent.VK_P, actionListener);
        searchButton = createButton(CGHMessages.getMessage(81401), KeyEvent.VK_H, actionListener);
        stackedSingleCellTriage = createButton(CGHMessages.getMessage(81746), KeyEvent.VK_Z, actionListener);


        // Navigation text type from the workspace; only 1 and 2 are accepted, 2 is the default
        int pageNavigationBarTextType = 2;
        try {
            // A value that is not an Integer throws here and the empty catch keeps the default of
            // 2.
            Integer pageNavigationBarTextTypeStr = (Integer) ws.get(31861);
            if (pageNavigationBarTextTypeStr != null) {
                pageNavigationBarTextType = pageNavigationBarTextTypeStr;
                if (pageNavigationBarTextType != 1 && pageNavigationBarTextType != 2) {
                    pageNavigationBarTextType = 2;
                }
            } else {
                pageNavigationBarTextType = 2;
            }
        } catch (Exception e) {
        }
        // The static varying bar is replaced each time this panel is built.
        ReviewPageNavigationBar.varyingPageNavigationBar = new PageNavigationBar(varyingTable);
        ReviewPageNavigationBar.varyingPageNavigationBar.getNavigationField().setType(pageNavigationBarTextType);
        pageNavigationBar = new ReviewPageNavigationBar(this);
        pageNavigationBar.getNavigationField().setType(pageNavigationBarTextType);

        // Spinner width by screen width: 1366 gives 150, 1440 gives 180, 1920 gives 240.
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;
        int pageNavigationBarSpinnerWidth;

        if (width < 1400) {
            pageNavigationBarSpinnerWidth = 150;
        } else if (width < 1500) {
            pageNavigationBarSpinnerWidth = 180;
        } else {
            pageNavigationBarSpinnerWidth = 240;
        }

        pageNavigationBar.getNavigationField().setPreferredSize(new Dimension(pageNavigationBarSpinnerWidth,
                pageNavigationBar.getNavigationField().getHeight()));

        buttonContainerPanel = CGHPanel.createNewPanel();
        buttonContainerPanel.setBorder(MainMenuTabs.Panel_Rounded_Border);
        buttonContainerPanel.setLayout(new BorderLayout());


        JPanel panel = new JPanel(new GridBagLayout());
        pageNavigationBar.setBorder(MainMenuTabs.Panel_Rounded_Border);
        int x = 0, y = 0;
        Insets insets = new Insets(3, 0, 2, 2);
        // Only the navigation bar has horizontal weight, so it takes the spare width and the
        // buttons stay packed at the east. The ++x order below is the left-to-right button order.
        panel.add(pageNavigationBar, new GridBagConstraints(x, y, 1, 1, 1D, 0D, GridBagConstraints.WEST, 0, new Insets(3, 2, 2, 4), 0, 0));

        panel.add(stackedTriage, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(CGHSNPPlotBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(reportsBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        // The separator fills vertically with weight 1 so that it spans the row height; it splits
        // the first three buttons from the rest.
        panel.add(new JSeparator(SwingConstants.VERTICAL), new GridBagConstraints(++x, y, 1, 1, 0D, 1D, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 1, 4, 1), 0, 0));
        panel.add(stackedSingleCellTriage, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(QCMetricsBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(reanalyzeBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(partnersBtn, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));
        panel.add(searchButton, new GridBagConstraints(++x, y, 1, 1, 0D, 0D, GridBagConstraints.EAST, 0, insets, 0, 0));

        // The row never wraps. A narrow window scrolls it horizontally instead.
        JScrollPane innerSP = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        AgilentLafControl.get().setStyle(innerSP, ":bizlaf:PlainDark");
        //set scroll bar size as 10 px
        innerSP.getHorizontalScrollBar().setPreferredSize(new Dimension(0, 10));

        // The viewport's minimum is pinned to its preferred size so that the layout cannot shrink
        // the button row below it.
        Dimension preferredSize = innerSP.getViewport().getPreferredSize();
        if(preferredSize != null) innerSP.getViewport().setMinimumSize(preferredSize);
        buttonContainerPanel.add(innerSP);

        return buttonContainerPanel;
    }
    /**
     * Open Single Cell Triage View
     */
    public void openSingleCellTriageView() {
        SingleCellTriage singleCellTriage = SingleCellTriage.getInstance();
        // Only one triage view may be open at a time. This one is refused while itself or the
        // stacked view is open.
        if (singleCellTriage.isOpen() || CGHUtil.isStackedViewOpen()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83515),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {


            managerGlassPane.setOpaque(true);
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The limit is checked against the number of checked jobs. With the default of 28,
            // selecting 29 jobs is refused before any record is loaded.
            int maxRecordsCount = CGHUtil.getProperty("MAX_RECORDS_IN_SINGLE_CELL_TRIAGE", 28);

            //Check if the record count is less than maximum limit
            if (getCheckedJobs().size() > maxRecordsCount) {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(84351, new Object[]{maxRecordsCount}),
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                return;
            }
            ArrayList<com.telvizo.cgh.dal.entity.Record> recordsToLoadInTriage = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
            // One record per job: only the first record of each job's list is loaded. A job with
            // an empty list throws here, and the outer catch logs it.
            Map<?, ?> jobIdVsRecordList = CGHUtil.getRecordsForJob(getCheckedJobs());
            Set<? extends Map.Entry<?, ?>> entries = jobIdVsRecordList.entrySet();
            for (Iterator<? extends Map.Entry<?, ?>> iterator = entries.iterator(); iterator.hasNext(); ) {
                Map.Entry<?, ?> entry = iterator.next();
                List<?> recordsArrayList = (List<?>) entry.getValue();
                com.telvizo.cgh.dal.entity.Record record = (com.telvizo.cgh.dal.entity.Record) recordsArrayList.get(0);
                recordsToLoadInTriage.add(record);
            }

            // Returning here still runs finally, which restores the cursors.
            if (recordsToLoadInTriage.isEmpty()) {
                return;
            }

            // Check if the records are of the same genome build.
            if (MultiSampleUtil.isOfSameGenomeBuild(recordsToLoadInTriage)) {
                // The dialog closes itself before the view opens, but only when its parent is not
                // the main frame.
                if (!dlg.getParent().equals(CGHUIManager.frame)) {
                    this.close();
                }
                // Workspace flags are set before setRecords and display so that the view sees them
                // while it loads.
                ws.set(30244, false);
                ws.set(30402, true);

                ws.set(CytoWorkspaceKeys.CREATE_NEW_INTERVAL_CACHE, true);
                ws.set(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE, true);
                try {

                    singleCellTriage.setRecords(recordsToLoadInTriage);
                    System.out.println("Open Single Cell Triage: " + MSTUtil.getRecordListInStringFormat(recordsToLoadInTriage));
                    singleCellTriage.display();
                    checkedJobs.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    objLogger.error(new CGHException(e));
                    // On failure the view is told it closed, so its open state does not block the
                    // next attempt.
                    if (singleCellTriage != null) {
                        singleCellTriage.frameClosed();
                    }
                }
            } else {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83500),
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            objLogger.error(new CGHException(e));
        } finally {
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            managerGlassPane.setOpaque(false);
            managerGlassPane.setVisible(false);
            managerGlassPane.invalidate();
            this.getPane().setCursor(Cursor.getDefaultCursor());
        }
    }


    /**
     * Open Stacked Triage View
     */
    public void openStackedTriageView() {

        StackedTriageView msTriage = StackedTriageView.getInstance();
        // Mirror of the single-cell check: refused while either triage view is open.
        if (msTriage.isOpen() || SingleCellTriage.getInstance().isOpen()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83515),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {


            managerGlassPane.setOpaque(true);
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Same pre-check as the single-cell view, with a default limit of 24.
            int maxRecordsCount = CGHUtil.getProperty("MAX_RECORDS_IN_MULTI_SAMPLE_TRIAGE", 24);

            //Check if the record count is less than maximum limit
            if (getCheckedJobs().size() > maxRecordsCount) {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83487, new Object[]{maxRecordsCount}),
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                return;
            }
            ArrayList<com.telvizo.cgh.dal.entity.Record> recordsToLoadInTriage = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
            Map<?, ?> jobIdVsRecordList = CGHUtil.getRecordsForJob(getCheckedJobs());
            Set<? extends Map.Entry<?, ?>> entries = jobIdVsRecordList.entrySet();
            for (Iterator<? extends Map.Entry<?, ?>> iterator = entries.iterator(); iterator.hasNext(); ) {
                Map.Entry<?, ?> entry = iterator.next();
                List<?> recordsArrayList = (List<?>) entry.getValue();
                com.telvizo.cgh.dal.entity.Record record = (com.telvizo.cgh.dal.entity.Record) recordsArrayList.get(0);
                recordsToLoadInTriage.add(record);
            }

            if (recordsToLoadInTriage.isEmpty()) {
                return;
            }

            // Check if the records are of the same genome build.
            if (MultiSampleUtil.isOfSameGenomeBuild(recordsToLoadInTriage)) {
                // Re-reads the limit and checks it against the one-record-per-job list before
                // anything is closed or flagged.
                maxRecordsCount = CGHUtil.getProperty("MAX_RECORDS_IN_MULTI_SAMPLE_TRIAGE", 24);
                if (recordsToLoadInTriage.size() > maxRecordsCount) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83487, new Object[]{maxRecordsCount}),
                            CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (!dlg.getParent().equals(CGHUIManager.frame)) {
                    this.close();
                }
                ws.set(30244, false);
                ws.set(30402, true);

                ws.set(CytoWorkspaceKeys.CREATE_NEW_INTERVAL_CACHE, true);
                ws.set(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE, true);
                try {

                    msTriage.setRecords(recordsToLoadInTriage);
                    System.out.println("Open MST Triage: " + MSTUtil.getRecordListInStringFormat(recordsToLoadInTriage));
                    msTriage.display();
                    checkedJobs.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    objLogger.error(new CGHException(e));
                    msTriage.frameClosed();
                }
            } else {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83500),
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            objLogger.error(new CGHException(e));
        } finally {
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            managerGlassPane.setOpaque(false);
            managerGlassPane.setVisible(false);
            managerGlassPane.invalidate();
            this.getPane().setCursor(Cursor.getDefaultCursor());
        }
    }

    /*
        Opens the QC Metrics Dialog
     */
    private void openQCMetricDialog() {

        try {
            long t1 = System.currentTimeMillis();

            managerGlassPane.setOpaque(true);
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Jobs in these states, or with a null status, are left out of QC metrics. A checked
            // id with no row throws here, and the outer catch reports it.
            HashSet<String> excludedStatusList = new HashSet<>();
            excludedStatusList.add("Running");
            excludedStatusList.add("Waiting");
            excludedStatusList.add("Failed");
            excludedStatusList.add("Aborted");

            ArrayList<String> selected = new ArrayList<>();
            checkedJobs.forEach(chkdJobId -> {
                String status = reviewRowMap.get(chkdJobId).getStatus();
                if (status != null && !excludedStatusList.contains(status)) {
                    selected.add(chkdJobId);
                }
            });

            if (!selected.isEmpty()) {
                int recordsProcessed = selected.size();
                // A result of -1 cancels. Any other value is how many selected jobs to keep, taken
                // from the front. For example, 30 selected and 20 returned keeps the first 20 in
                // check order.
                int rowstoProcess = CytoUtil.validateNumberOfRecordsInQCMetricDialog(
                        recordsProcessed);
                if (rowstoProcess != -1) {
                    List<String> rSelectedRecords;

                    if (rowstoProcess == recordsProcessed) {
                        rSelectedRecords = selected;
                    } else {
                        rSelectedRecords = selected
                                .stream()
                                .limit(rowstoProcess)
                                .collect(Collectors.toList());
                    }

                    List<Object> recordIdList = (List) PersistenceManager.getReference().getValue(com.telvizo.cgh.dal.entity.Record.class.getSimpleName(),
                            null, "GET_RECORD_IDS_FOR_WF_JOB_IDS", rSelectedRecords);
                    // Drop null record ids
                    recordIdList = recordIdList.stream()
                            .filter(recId -> recId != null)
                            .collect(Collectors.toList());
                    CytoUtil.addLoggerForPerformanceMeasures(t1,
                            "perform operation before ");

                    QCMetricsViewDialog qcmetricsdlg = new QCMetricsViewDialog(recordIdList);
                    qcmetricsdlg.setShowAddRecord(true);
                    qcmetricsdlg.display();
                    // Key 31849 is removed right after display and again in finally, so every exit
                    // path clears it.
                    ws.remove(31849);
                }
            } else {
                String errorMsg = CGHMessages.getMessage(80851);
                // 80851 when nothing was checked; 84247 when jobs were checked but all were
                // excluded by status.
                if (!checkedJobs.isEmpty())
                    errorMsg = CGHMessages.getMessage(84247);

                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                        errorMsg,
                        CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                // Returning here still runs finally, which clears the workspace keys and restores
                // the cursors.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            objLogger.error("Error while showing QC Metrics dialog");
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(81736),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
        } finally {
            ws.set(10007, null);
            ws.remove(31849);
            managerGlassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            managerGlassPane.setOpaque(false);
            managerGlassPane.setVisible(false);
            managerGlassPane.invalidate();
            this.getPane().setCursor(Cursor.getDefaultCursor());

        }
    }

    /**
     * Finds records through the first checked job, not through the argument. The argument only
     * selects the row, which supplies the GDN, and the case index. With no checked jobs, get(0)
     * throws and the inner catch only prints it, so no dialog appears.
     */
    public void openReport(final String recordWorkFlowStatusLID) {
        objLogger.debug(CGHUtil.getDebugMsg(1130, "openReport"));
        CGHDialog reviewDlg = null;
        boolean isALreadyCalled = false;
        try {
            Object oCGHComponent = CGHUIManager.getInstance().getCGHComponent(
                    "view_JideReviewDialog");
            reviewDlg = (CGHDialog) ((CGHViews.CGHViewWrapper) oCGHComponent).getViewComponent();
            reviewDlg.getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                ArrayList<com.telvizo.cgh.dal.entity.Record> recordList = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil.getRecordsForJob(checkedJobs.get(0));
                com.telvizo.cgh.dal.entity.Record recordWrapper = null;

                // With several records for the job the user picks one. The choice is read back
                // from the workspace after display returns.
                if (recordList.size() > 1) {
                    // put values in workspace
                    try {
                        // The selection index is cleared first so that a choice left from an
                        // earlier dialog is not read back after this one. The multiple-records
                        // flag is false here and true in showRecordSelectionDlg.
                        ws.set(CytoWorkspaceKeys.SELECTION_DIALOG_FOR_MULTIPLE_RECORDS,
                                false);
                        ws.set(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS,
                                null);
                        // open the dialog
                        RecordSelectionDialogForTriage recordList1 = new RecordSelectionDialogForTriage(recordList, true);
                        recordList1.display();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ArrayList<String> selectedRecordLIDs = (ArrayList<String>) ws
                            .get(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS);
                    if (selectedRecordLIDs != null) {
                        String recordID = selectedRecordLIDs.get(0);
                        recordWrapper = ws.getRecords().getRecordById(recordID);
                    }
                    isALreadyCalled = true;
                } else if (!recordList.isEmpty()) {
                    recordWrapper = recordList.get(0);
                }
                // This is the same as "!isALreadyCalled || recordWrapper != null". The report is
                // skipped only when the selection dialog was shown and nothing was chosen. With
                // zero or one record it opens anyway, with a null record when the list is empty.
                if ((isALreadyCalled && recordWrapper != null) || !isALreadyCalled) {
                    SampleReviewRow jrWrapper = reviewRowMap.get(recordWorkFlowStatusLID);
                    // A missing row makes this throw, and the inner catch only prints the
                    // exception.
                    String gdn = jrWrapper.getGDN();

                    // The GDN is replaced by the chosen record's microarray name only on the
                    // selection-dialog path. If no microarray matches the id, the row's GDN stays.
                    if (isALreadyCalled && recordWrapper != null) {
                        String recordMAID = recordWrapper.getArrayID();
                        MicroArray ma = ws.getMicroArrays().getMicroArrayByID(recordMAID);
                        if (ma != null) {
                            gdn = ma.getName();
                        }
                    }
                    checkedJobs.clear();
                    if (gdn == null) {
                        gdn = "";
                    }
                    // Position of the job in getJobIds(), or -1 if it is absent.
                    int caseCounter = getJobIds().indexOf(recordWorkFlowStatusLID);
                    new NewReportDialog(recordWrapper, recordWorkFlowStatusLID, gdn, caseCounter).display();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            objLogger.error(new CGHException(1000, e));
            CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(81100),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
        } finally {
            if (reviewDlg != null) {
                reviewDlg.getPane().setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Only jobs with more than one record are offered, so single-record jobs never appear in the
     * result. Returns null when no selection was stored. Otherwise it returns the chosen records
     * that resolve by id, and that list can be empty.
     */
    public ArrayList<com.telvizo.cgh.dal.entity.Record> showRecordSelectionDlg(ArrayList<String> selectedJobIds, boolean isReport) {
        ws.set(CytoWorkspaceKeys.SELECTION_DIALOG_FOR_MULTIPLE_RECORDS, true);
        ws.set(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS, null);

        ArrayList<com.telvizo.cgh.dal.entity.Record> recordList = new ArrayList<>();
        ArrayList<com.telvizo.cgh.dal.entity.Record> recordToProcess = new ArrayList<>();

        for (String jobId : selectedJobIds) {
            ArrayList<com.telvizo.cgh.dal.entity.Record> recordListForJob = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil.getRecordsForJob(jobId);
            if (recordListForJob.size() > 1) {
                recordList.addAll(recordListForJob);
            }
        }
        try {
            RecordSelectionDialogForTriage recordListObj = new RecordSelectionDialogForTriage(recordList, isReport);
            recordListObj.display();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayList<String> selectedRecordLIDs = (ArrayList<String>) ws
                .get(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS);
        if (selectedRecordLIDs != null) {
            for (String recordID : selectedRecordLIDs) {
                com.telvizo.cgh.dal.entity.Record recordWrapper = ws.getRecords().getRecordById(recordID);
                if (recordWrapper != null) {
                    recordToProcess.add(recordWrapper);
                }
            }
            return recordToProcess;
        } else
            return null;
    }

    /**
     * Errors are only logged; the user sees no message.
     */
    public void openSampleSummaryDialog(String jobIdStr) {
        try {
            ViewSummaryDialog svd = new ViewSummaryDialog(jobIdStr);
            svd.display();
        } catch (Exception ex) {
            objLogger.error(new CGHException(1000, ex).toString());
        }
    }


	/**
	 * Method which takes care of when All the selected jobs needs to be
	 * re-analyzed
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void reanalyzeSelectedJobs() {
		objLogger.debug(CGHUtil.getDebugMsg(1130, "reanalyzeSelectedJobs"));

		if (!checkedJobs.isEmpty()) {
			PersistenceManager pm = PersistenceManager.getReference();
			String arrayIds = "";
			String analyDnaMethds = "";
			String selectedRecordsForReanalyze = "";
			// Reset on each call because the field outlives a single reanalyze attempt.
			notCompletedjobs = 0;
			int notCompletedJobCount = 0;
			String failedJobs = "";
			String notCompletedjobsText = "";
			Boolean isBolnkGDNPresent = false;
			String staus = "";
			ArrayList<String> failedJobsList = new ArrayList<String>();

			ArrayList<String> multiRecordJobs = new ArrayList<String>();
			ArrayList<String> selectedRecordIds = new ArrayList<String>();
			boolean allJobsSelected = false;

			// check multi records for each job
			for (int i = 0; i < checkedJobs.size(); i++) {
				ArrayList<com.telvizo.cgh.dal.entity.Record> recordsForJob = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
						.getRecordsForJob(checkedJobs.get(i));
				if (recordsForJob.size() > 1)
					multiRecordJobs.add(checkedJobs.get(i));
			}
			ArrayList<com.telvizo.cgh.dal.entity.Record> selectedRecord = null;
			// if multi records job present in selection then show dropdown for
			// every each such job
			if (multiRecordJobs.size() > 0) {
				// allJobsSelected is true only when every checked job has more than one record.
				if (checkedJobs.size() == multiRecordJobs.size())
					allJobsSelected = true;
				selectedRecord = showRecordSelectionDlg(multiRecordJobs,
						allJobsSelected);
				if (selectedRecord != null) {
					for (com.telvizo.cgh.dal.entity.Record rec : selectedRecord) {
						selectedRecordIds.add(rec.getRecordId());
					}
				}
				// if clicked on cancel then return
				if (selectedRecord == null)
					return;
			}

			String nonSupporetdAmaid = "";
			List<Object> ivfTypeMicorArrays = new ArrayList<Object>();
			for (int i = 0; i < checkedJobs.size(); i++) {
				int jobRow = getJobIds().indexOf(checkedJobs.get(i));
				int modelIndex = this.mandatoryTable.getColumn(
						"Global Display Name")
						.getModelIndex();

				String currentGDN = (String) reviewTableModel.getValueAt(
						jobRow, modelIndex);
				// An empty name replaces null so the lookup and message text below never see null.
				// The flag makes the blank-name error win over the failed-jobs message.
				if (currentGDN == null) {
					currentGDN = "";
					isBolnkGDNPresent = true;
				}

				int modelIndex1 = this.mandatoryTable.getColumn(
						"Status").getModelIndex();
				staus = (String) reviewTableModel.getValueAt(jobRow,
						modelIndex1);
				if ("Failed".equalsIgnoreCase(staus)
						|| "Aborted".equalsIgnoreCase(staus)) {
					MicroArray previousFailedMicroArray[] = ws
							.getMicroArrays().getMicroArrayByAttribute(
									"Global Display Name",
									currentGDN);
					if (previousFailedMicroArray != null
							&& previousFailedMicroArray[0] != null) {
						// A failed or aborted array can be rerun only if its import finished,
						// judged either by the array itself or by the import log. Otherwise it is
						// listed as failed.
						if (previousFailedMicroArray[0].isImportComplete()
								|| pm.isImportCompleteByLog(
										previousFailedMicroArray[0].getId(),
										true)) {
							int modelIndex2 = this.mandatoryTable
									.getColumn(
											"Analysis Method")
									.getModelIndex();
							String analysisMethod = (String) reviewTableModel
									.getValueAt(jobRow, modelIndex2);

							if (analysisMethod == null) {
								analysisMethod = "";
							}
							Workflow wf = ws.getWorkflows()
									.getWorkflowByName(analysisMethod);
							if (wf != null) {
								analysisMethod = wf.getId();
							}
							// The failed path leaves the separator off only when this is the last
							// checked job. The other paths always end an entry with "|".
							if (i != (checkedJobs.size() - 1)) {
								arrayIds = arrayIds.concat(
										previousFailedMicroArray[0].getId())
										.concat("|");
								analyDnaMethds = analyDnaMethds.concat(
										analysisMethod).concat("|");
							} else {
								arrayIds = arrayIds
										.concat(previousFailedMicroArray[0].getId());
								analyDnaMethds = analyDnaMethds
										.concat(analysisMethod);
							}
						} else {
							if (failedJobs.equals("")) {
								failedJobs = "\" " + currentGDN + " \"";
							} else {
								failedJobs += " , " + "\" " + currentGDN + " "
										+ "\"";
							}
							failedJobsList.add(currentGDN);
						}
					} else {
						// A failed job with no matching microarray is reported as failed and also
						// counted as not completed, so it counts toward the all-not-completed
						// check below.
						notCompletedjobs++;
						if (failedJobs.equals("")) {
							failedJobs = "\" " + currentGDN + " \"";
						} else {
							failedJobs += " , " + "\" " + currentGDN + " "
									+ "\"";
						}
						failedJobsList.add(currentGDN);
					}
				} else if ("Running".equalsIgnoreCase(staus)
						|| "Waiting".equalsIgnoreCase(staus)) {
					notCompletedjobs++;
					notCompletedJobCount++;
					notCompletedjobsText = notCompletedjobsText
							+ notCompletedJobCount + ". " + currentGDN + "<br/>";
				} else {
					String workflowId = "";
					try {
						// If the lookup throws, workflowId stays "" and an empty method entry is
						// still appended for this array.
						workflowId = ((WorkflowEntity) pm.getValue(
								"WorkflowStatus",
								checkedJobs.get(i),
								"DNAx_WORKFLOW",
								null)).getWorkflow().getId().toString();
					} catch (CGHException ce) {
						ce.printStackTrace();
					} catch (IncompleteImportException ince) {
						ince.printStackTrace();
					}

					ArrayList<com.telvizo.cgh.dal.entity.Record> records = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
							.getRecordsForJob(checkedJobs.get(i));
					if (records.isEmpty())
						continue;

					if (records.size() > 1) {
						for (com.telvizo.cgh.dal.entity.Record rec : records) {
							// For jobs with several records, only records picked in the selection
							// dialog are reanalyzed.
							if (selectedRecordIds.contains(rec.getRecordId())) {
								// Array ids, methods and record ids are appended together, so the
								// nth entry of each pipe string describes the same array.
								arrayIds = arrayIds.concat(rec.getArrayID())
										.concat("|");
								analyDnaMethds = analyDnaMethds.concat(
										workflowId).concat("|");
								selectedRecordsForReanalyze = selectedRecordsForReanalyze
										.concat(rec.getRecordId()).concat("|");
							}
						}
					} else {
						com.telvizo.cgh.dal.entity.Record rec = records.get(0);
						arrayIds = arrayIds.concat(rec.getArrayID()).concat("|");
						analyDnaMethds = analyDnaMethds.concat(workflowId)
								.concat("|");
						selectedRecordsForReanalyze = selectedRecordsForReanalyze
								.concat(rec.getRecordId()).concat("|");
					}

				}
				// check if any record which is coming to reanalyze
				// is a non supported record.

				ArrayList<com.telvizo.cgh.dal.entity.Record> recordsToSignOff = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
						.getRecordsForJob(checkedJobs.get(i));
				for (com.telvizo.cgh.dal.entity.Record record : recordsToSignOff) {
					// The AMAD id is the design id up to the first "_". One unsupported record
					// anywhere in the selection aborts the whole reanalysis after the loop.
					String amadId = record.getDesignId().split("_")[0];
					ArrayList<String> listOfAmadIds = (ArrayList<String>) WorkSpace
							.getInstance().get(
									CytoWorkspaceKeys.NON_SUPPORTED_AMADIDS);
					if (listOfAmadIds != null) {
						boolean isNotSupported = false;
						for (String amad : listOfAmadIds) {
							if (amad.equalsIgnoreCase(amadId)) {
								nonSupporetdAmaid += "\n" + amadId;
								isNotSupported = true;
								break;
							}
						}
						if (isNotSupported) {
							continue;
						}
					}
					if (record
							.getProperties()
							.get(
									"IVF_IMAGE_GROUP_KEY") != null) {
						try {
							ivfTypeMicorArrays.add(record
									.getMicroArray()
									.getAttribute(
											"Global Display Name"));
						} catch (CGHException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (nonSupporetdAmaid.length() > 0) {
				CGHJOptionPane
						.showMessageDialog(
								CGHUIManager.getParentComponent(),
								CGHMessages.getMessage(81794) + nonSupporetdAmaid,
								CGHMessages.getMessage(81009),
								0);
				return;
			} else {

				// Non-IVF jobs are inferred from there being more checked jobs than IVF entries. A
				// true result means the mix is refused and nothing is reanalyzed.
				if (CytoUtil.isIVFNonIVFWorkflosPresent(null,
						ivfTypeMicorArrays.size() > 0,
						checkedJobs.size() - ivfTypeMicorArrays.size() > 0)) {
					return;
				}
			}

			if (isBolnkGDNPresent) {
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), CGHMessages
						.getMessage(80969), CGHMessages
						.getErrorMessage(2005),
						0);
			} else if (!failedJobs.equals("")) {
				// A blank name is wrapped as quote, two spaces, quote (" " + "" + " "), so this
				// finds a failed job whose Global Display Name was empty and shows the general
				// message instead of a list.
				if (failedJobs.contains("\"  \"")) {
					showMessage(CGHMessages.getMessage(80977), null);
				} else if (!failedJobsList.isEmpty()) {
					showMessage(CGHMessages.getMessage(80976), failedJobsList);
				}
			}
			if (!notCompletedjobsText.equals("")) {

				String message = CGHMessages.getPattern(80906,
						new Object[] { notCompletedjobsText });
				// Up to 10 not-completed jobs fit in a plain dialog. From 11 on, the list goes
				// into a 600x200 scroll pane.
				if (notCompletedJobCount < 11) {
					CGHJOptionPane.showMessageDialog(CGHUIManager
							.getParentComponent(), message, CGHMessages
							.getErrorMessage(2005),
							0);
				} else {
					CGHPanel panel = CGHPanel.createNewPanel();
					panel.setLayout(new FlowLayout(FlowLayout.LEADING));

					JLabel label = new JLabel();
					label.setText(message);
					panel.add(label);
					JScrollPane scrollPane = new JScrollPane(panel);
					scrollPane.setLayout(new ScrollPaneLayout());
					scrollPane.setBorder(null);
					scrollPane.setBackground(null);
					scrollPane.setOpaque(true);
					Dimension scrollPaneSize = new Dimension(600, 200);
					scrollPane.setPreferredSize(scrollPaneSize);

					CGHJOptionPane.showMessageDialog(CGHUIManager
							.getParentComponent(), scrollPane, CGHMessages
							.getErrorMessage(2005),
							0);
				}
			}
			// If All the jobs are running or Waiting state return
			if (checkedJobs.size() == notCompletedjobs) {
				return;
			}
			// we are keeping no. of selected samples global.
			JLabel infoLabel = NewRunWorkflowDialog.getLabel();
			if (infoLabel != null) {
				try {
					String preText = infoLabel.getText();
					// The label is expected to read like "Selected: 3": splitting on ":" gives "
					// 3", splitting that on " " gives ["", "3"], so texts[1] holds the running
					// count. Any other shape throws, and the count and the workspace are left
					// unchanged.
					String[] texts = preText.split(":");
					preText = texts[1];
					texts = preText.split(" ");
					int actualSelectedSamples = Integer.parseInt(texts[1]);
					int selectedSamples = CGHUtil
							.convertPipeSeparatorStringToArrayList(arrayIds)
							.size();

					// Adds one sample per pipe-separated array id gathered here to the count
					// already shown, so several reanalyze rounds accumulate.
					actualSelectedSamples += selectedSamples;
					String pattern = CGHMessages.getPattern(81473,
							new Object[] { actualSelectedSamples });
					infoLabel.setText(pattern);
					ws.set(CytoWorkspaceKeys.NO_OF_SELECETED_SAMPLES,
							actualSelectedSamples);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// The selection is cleared before the workspace is handed over, even when no array id
			// was collected.
			checkedJobs.clear();
			// Reanalyze state is published, and the menu switched to Workflow, only when at least
			// one array id was gathered.
			if (!(arrayIds.equals(""))) {
				ws.set(CytoWorkspaceKeys.SELECTED_ARRAY_IDS, arrayIds);
				ws.set(CytoWorkspaceKeys.SELECTED_ANALYSIS_METHODS,
						analyDnaMethds);
				ws.set(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES, true);
				ws.set(CytoWorkspaceKeys.IS_REANALYZED_DONE, false);
				ws
						.set(
								CytoWorkspaceKeys.SELECTED_RECORD_IDS,
								selectedRecordsForReanalyze);
				if (!(ws.get(30246).toString()).equalsIgnoreCase("Review")) {
					ws.set(30246, "Review");
				}
				CGHUIManager
						.getInstance()
						.getCytoUpdatedMenuBar()
						.inDirectlyChangeMainMenuSelection(
								"Workflow");
			}
		}
	}

	/**
	 * Shows message on top and, when a list is given, the names in a scrolling area below it.
	 */
	public void showMessage(String message, ArrayList<String> listItemNames) {
		JLabel msgLabel = new JLabel(message);
		JPanel panel = new JPanel(new BorderLayout(2, 2));
		if (listItemNames != null)
			panel
					.add(CGHUtil.getTextAreaInScrollPane(listItemNames),
							BorderLayout.CENTER);
		panel.add(msgLabel, BorderLayout.NORTH);
		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
				panel, CGHMessages.getErrorMessage(2005),
				0);

	}

	/**
	 * Method which takes care of when only One job is selected and selection Is
	 * Cgh Snp Pot
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void openCGHSNPPlot() {

		objLogger.debug(CGHUtil.getDebugMsg(1130, "openCGHSNPPlot"));

		// Requires at least one checked job that is present in reviewRowMap. The selection is
		// cleared at once, so it is consumed even when the plot is refused.
		String currentJobId = checkedJobs.get(0);
		checkedJobs.clear();
		SampleReviewRow jobRow = reviewRowMap.get(currentJobId);

		String staus = jobRow.getStatus();
		// These comparisons are case-sensitive, unlike the status checks in reanalyzeSelectedJobs.
		if (staus.equals("Running") || staus.equals("Waiting")
				|| staus.equals("Failed") || staus.equals("Aborted")) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getMessage(80856), CGHMessages
							.getMessage(2005), 0);

		} else {
			managerGlassPane.setOpaque(true);
			managerGlassPane.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				ws.set(CytoWorkspaceKeys.MANUAL_FIT_CALLED, true);
				ArrayList<com.telvizo.cgh.dal.entity.Record> records = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
						.getRecordsForJob(currentJobId);

				if (!records.isEmpty()) {
					if (records.size() > 1) {
						try {
							ws
									.set(
											CytoWorkspaceKeys.SELECTION_DIALOG_FOR_MULTIPLE_RECORDS,
											false);
							// Cleared before the dialog opens so a choice left from an earlier
							// dialog is not reused. Null afterwards means the user cancelled.
							ws.set(
									CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS,
									null);
							RecordSelectionDialogForTriage recordSelectionDialogForTriage = new RecordSelectionDialogForTriage(
									records, true);
							recordSelectionDialogForTriage.display();

						} catch (Exception e) {
							e.printStackTrace();
						}

						ArrayList<String> selectedRedordsIndex = (ArrayList<String>) ws
								.get(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS);
						if (selectedRedordsIndex != null) {
							String recordId = selectedRedordsIndex.get(0);
							com.telvizo.cgh.dal.entity.Record r = ws
									.getRecords().getRecordById(recordId);
							records = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
							records.add(r);
						} else {
							// A cancelled choice leaves rec null, so nothing is opened.
							records = null;
						}
					}

					com.telvizo.cgh.dal.entity.Record rec = null;
					if (records != null) {
						rec = records.get(0);
					}

					if (rec != null) {
						try {
							// AOH percentages are computed on demand only for SNP records whose
							// flag is missing or "false".
							if (rec.isSNPResultAvailable()
									&& (rec.getProperties().get(
											"IS_AOH_PERCENTAGE_CALCULATED") == null || ((String) rec
											.getProperties().get(
													"IS_AOH_PERCENTAGE_CALCULATED"))
											.equalsIgnoreCase("false"))) {
								List<String> recordIds = new ArrayList<String>();
								recordIds.add(rec.getRecordId());
								new WCalculateAOHPercentagesForOldRecords(
										recordIds).doJob();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (ws.getMicroArrays().getMicroArrayByID(rec
								.getArrayID()) != null) {
							// These workspace flags are raised only around the reassign command
							// and lowered right after it returns.
							ws.set(30561, true);
							ws.set(
									CytoWorkspaceKeys.MANUAL_REASSIGN_RECORD,
									rec);
							ws.set(30556, rec.getArrayID());
							ws.set(
									CytoWorkspaceKeys.OPEN_CGH_SNP_FIT_FROM_SAMPLE_REVIEW,
									true);
							callCommand(new String[] { "MANUALLY_REASSIGN_PEAKS_DIALOG" });
							ws.set(30561, false);
							ws.set(
									CytoWorkspaceKeys.OPEN_CGH_SNP_FIT_FROM_SAMPLE_REVIEW,
									false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Always drops the wait cursor overlay, including when an exception occurred.
				managerGlassPane.setOpaque(false);
				managerGlassPane.setVisible(false);
				managerGlassPane.invalidate();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void calling_SendToPartners() {
		if (!UserPrivilegesUtil
				.isCurrentUserHasPrvlg("Send to Partners")) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getPattern(84069, new Object[] { "Send to Partners" }),
					CGHMessages.getMessage(81009), 0);
			checkedJobs.clear();
			return;
		}
		try {
			// sign off the checked records if the user agrees
			List<com.telvizo.cgh.dal.entity.Record> list = getRecordsToSignOff();
			// Null means the user declined signing off, so the selection is dropped and nothing is
			// sent.
			if (list == null) {
				checkedJobs.clear();
				return;
			}
			PartnersSelectionDlg partnersdlg = new PartnersSelectionDlg(
					checkedJobs);
			partnersdlg.getDialogInstance().setModalityType(
					Dialog.ModalityType.DOCUMENT_MODAL);
			// Reset before display so the flag read after it reflects only this dialog's closing.
			ws.set(CytoWorkspaceKeys.IS_CARTAGENIA_AND_ZIP_SELECTION_DIALOG_CLOSED_ON_OK_ACTION,
					false);
			partnersdlg.display();
			String selectedPartner = partnersdlg.getSelection();

			if (selectedPartner != null) {
				if ("Zip Files"
						.equalsIgnoreCase(selectedPartner)) {
					// A single job is zipped only if it has records and is not running. Multiple
					// jobs go straight to the file chooser.
					if (checkedJobs.size() == 1) {
						String jobId = checkedJobs.get(0);
						ArrayList<com.telvizo.cgh.dal.entity.Record> records = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
								.getRecordsForJob(jobId);
						SampleReviewRow jobRow = reviewRowMap.get(jobId);
						if (records.isEmpty()
								|| "Running"
										.equals(jobRow.getStatus())) {
							CGHJOptionPane.showMessageDialog(CGHUIManager
									.getParentComponent(), CGHMessages
									.getMessage(81003), CGHMessages
									.getMessage(2005),
									0);
						} else {
							showFileChooserDlg();
						}
					} else
						showFileChooserDlg();
				} else {
					Boolean isRunningFromMultisample = (Boolean) ws
							.get(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE);
					// From multi-sample triage no sign-off or sending happens here. The method
					// returns early and leaves checkedJobs as they are.
					if (list != null && list.size() > 0
							&& isRunningFromMultisample != null
							&& isRunningFromMultisample) {
						Boolean isPartnerSelectionDialogClosedOnOk = (Boolean) ws
								.get(CytoWorkspaceKeys.IS_CARTAGENIA_AND_ZIP_SELECTION_DIALOG_CLOSED_ON_OK_ACTION);

						if (isPartnerSelectionDialogClosedOnOk != null
								&& isPartnerSelectionDialogClosedOnOk) {
							CGHJOptionPane.showMessageDialog(CGHUIManager
									.getParentComponent(), CGHMessages
									.getPattern(83657,
											new String[] { selectedPartner }),
									CGHMessages.getMessage(2005),
									0);
							return;
						} else {
							return;
						}
					} else {
						// The property can override the default limit of 24 records.
						int maxRecordsToSignOff = CGHUtil
								.getProperty(
										"MAXIMUM_RECORDS_TO_SIGN_OFF_TOGETHER", 24);
						if (list != null && list.size() > maxRecordsToSignOff) {
							CGHJOptionPane.showMessageDialog(
									CGHUIManager.getParentComponent(),
									CGHMessages.getPattern(83370,
											new Object[] { "" + maxRecordsToSignOff }),
									CGHMessages.getMessage(2005),
									0);
							return;
						}
						if (list != null && list.size() > 0) {
							// Sending only proceeds when sign-off reports that at least one record
							// was signed off.
							if (!performSignOff(list))
								return;
						}
						sendToPartners(selectedPartner, maxRecordsToSignOff);
					}
				}
			}
			checkedJobs.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private boolean performSignOff(List<com.telvizo.cgh.dal.entity.Record> recordsToSignOff) {
		// No sign-off starts while reports are still being generated.
		if (CytoUtil.checkIfReportsAreBeingGenerated())
			return false;
		StringBuilder sb = new StringBuilder();
		for (com.telvizo.cgh.dal.entity.Record r : recordsToSignOff) {
			if (sb.length() > 0) {
				sb.append(",\n ");
			}
			try {
				sb.append(r.getMicroArray().getAttribute(
						"Global Display Name"));
			} catch (CGHException e) {
				e.printStackTrace();
			}
		}

		JTextArea ta = new JTextArea(6, 50);
		ta.setText(CGHMessages.getPattern(83320, new Object[] { sb.toString() }));
		ta.setEditable(false);
		ta.setCaretPosition(0);
		JScrollPane scrollPane1 = new JScrollPane(ta);

		if (CGHJOptionPane.showConfirmDialog(CGHUIManager
				.getParentComponent(), scrollPane1, CGHMessages
				.getMessage(83321), 0) == 0) {
			// The privilege is checked only after the user confirms.
			if (!UserPrivilegesUtil
					.isCurrentUserHasPrvlg("Sign Off/Unlock/Undo Checkout Records")) {
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), CGHMessages.getPattern(84069,
						new Object[] { "Sign Off/Unlock/Undo Checkout Records" }),
						CGHMessages.getMessage(81009),
						0);
				return false;
			}
			// Set the list of records to work spaces which are to be signed off
			// and open signed off dialog .
			ws.set(CytoWorkspaceKeys.RECORDS_TO_SIGN_OFF,
					recordsToSignOff);
			long startTime = System.currentTimeMillis();
			try {
				MSTMultipleReportSelectionDialog mstSingleRecord = new MSTMultipleReportSelectionDialog(
						"Sign Off/Unlock/Undo Checkout Records");
				mstSingleRecord.display();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			List<String> arrayNamesList = (List<String>) ws
					.get(CytoWorkspaceKeys.SUCESSFULLY_SIGNED_OFF_JOB_NAME);

			if (arrayNamesList != null && arrayNamesList.size() > 0) {
				ArrayList<String> jobIds = getCheckedJobs();
				ArrayList<String> allGlobalDispNames = new ArrayList<String>();

				Iterator iterator = jobIds.iterator();
				while (iterator.hasNext()) {
					String jobId = (String) iterator.next();
					SampleReviewRow jobRow = reviewRowMap.get(jobId);
					allGlobalDispNames.add(jobRow.getGDN());
				}
				StringBuilder recreaodJobs = new StringBuilder();
				for (String name : arrayNamesList) {
					if (recreaodJobs.length() != 0)
						recreaodJobs.append(",\n");
					recreaodJobs.append(name);
				}
				JTextArea ta1 = new JTextArea(6, 50);
				ta1.setText(CGHMessages.getPattern(83368,
						new Object[] { recreaodJobs.toString() }));
				ta1.setEditable(false);
				ta1.setBackground(Color.white);
				JScrollPane scrollPane = new JScrollPane(ta1);
				ta1.setCaretPosition(0);
				JPanel messagePanel = new JPanel(new BorderLayout(2, 2));
				messagePanel.add(scrollPane, BorderLayout.CENTER);
				messagePanel.add(new JLabel(CGHMessages.getMessage(84304)),
						BorderLayout.SOUTH);

				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), messagePanel, CGHMessages
						.getMessage(83321), 1);

				List<String> jobNames = (List<String>) ws
						.get(CytoWorkspaceKeys.SUCESSFULLY_SIGNED_OFF_JOB_IDS);
				// Every signed-off job id must have a row in reviewRowMap, or this loop throws.
				for (String jobId : jobNames) {
					SampleReviewRow jobRow = reviewRowMap.get(jobId);
					jobRow.setStatus("Reviewed");
				}
				CytoUtil.addLoggerForPerformanceMeasures(startTime,
						"sign-off record(s)");
				return true;
			} else {
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), "No records were signed off.",
						CGHMessages.getMessage(83321),
						1);
				checkedJobs.clear();
				return false;
			}
		} else
			return false;
	}
    /**
     * Uploads the records of the checked jobs to the named destination. A job is sent only once
     * its array ID is known, and a single-record job only when its row status is Reviewed.
     */
    private void sendToPartners(String destination, int maxRecordsAccepted) {
        ws.set(CytoWorkspaceKeys.UPLOAD_RECORDS_TO, destination);
        objLogger.debug(CGHUtil.getDebugMsg(1130, "sendToInterpret"));
        // Shows a wait cursor over both the main frame and this dialog; the finally block removes
        // both.
        managerGlassPane.setOpaque(true);
        managerGlassPane.setCursor(Cursor
                .getPredefinedCursor(Cursor.WAIT_CURSOR));
        managerGlassPane.setOpaque(false);
        managerGlassPane.setVisible(true);
        managerGlassPane.invalidate();
        ((JComponent) dlg.getGlassPane()).setOpaque(true);
        this.dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ((JComponent) dlg.getGlassPane()).setOpaque(false);
        this.dlg.getGlassPane().setVisible(true);
        this.dlg.invalidate();
        try {
            // An empty selection fails this test too and gets the same error naming the maximum.
            if (checkedJobs.size() <= maxRecordsAccepted && checkedJobs.size() > 0) {
                ArrayList<com.telvizo.cgh.dal.entity.Record> records = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
                ArrayList<String> jobNames = new ArrayList<String>();
                ArrayList<String> jobsWithMultipleRecords = new ArrayList<String>();
                ArrayList<String> GDNsOfContraintRecords = new ArrayList<String>();
               for (String jobId : checkedJobs) {
                    // Every checked job is expected to have a row in reviewRowMap. Any exception
                    // inside the try is logged by the outer catch.
                    SampleReviewRow row = reviewRowMap.get(jobId);

                    // can only upload job if array id has been determined after feature extraction
                    if (row.getArrayID() == null)  {
                        GDNsOfContraintRecords.add(row.getGDN());
                        continue;
                    }

                    ArrayList<com.telvizo.cgh.dal.entity.Record> tempRecords = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil.getRecordsForJob(jobId);
                    com.telvizo.cgh.dal.entity.Record record = null;
                    // A job with no records adds nothing to records but still contributes its job
                    // name below, so jobNames and records need not line up one to one.
                    if (!tempRecords.isEmpty()){
                        // Jobs with several records are not status-checked here; their chosen
                        // records are checked one by one after the selection dialog.
                        if (tempRecords.size()>1)
                            jobsWithMultipleRecords.add(jobId);
                        else {
                            if (!(row.getStatus().equals("Reviewed"))) { //Make sure its results have been reviewed in sample review
                                GDNsOfContraintRecords.add(row.getGDN());
                                // Skipping here also leaves this job's name out of jobNames.
                                continue;
                            }
                            record = (com.telvizo.cgh.dal.entity.Record) tempRecords.get(0);
                            records.add(record);
                        }

                    }
                    // get the job name
                    WorkflowJobConsoleObject wfJobConObj = CGHUtil.getWorkflowJobConsoleForJob(jobId);
                    if (wfJobConObj != null){
                        jobNames.add(wfJobConObj.getJobName());
                    }
                }
               // let the user pick among the records of jobs that have more than one record
                boolean select = false;
                if (!jobsWithMultipleRecords.isEmpty()){
                    // The flag is true only when every checked job has several records.
                    if ((checkedJobs.size()) == jobsWithMultipleRecords.size())
                        select = true;
                    ArrayList<com.telvizo.cgh.dal.entity.Record> tempRec = showRecordSelectionDlg(jobsWithMultipleRecords, select);
                    if (tempRec != null) {
                        for (com.telvizo.cgh.dal.entity.Record r : tempRec){
                            // Null records and records that are not Reviewed are dropped. A
                            // rejected record adds its array ID to the same list as the GDNs, so
                            // both count toward the warnings below.
                            if (r == null || !("Reviewed".equals(r.getTriageRecordStatus()))) {
                                if (r != null)
                                    GDNsOfContraintRecords.add(r.getArrayID());
                                continue;
                            }
                            records.add(r);
                        }
                    }
                    // A null result ends the upload with no message; the finally block still
                    // clears the selection and the cursors.
                    if (tempRec == null)
                        return;
                }
                 // Exactly one rejected job with nothing left to send gets its own message.
                 // Otherwise any rejection shows the general warning, and the upload goes on only
                 // if some records remain.
                 if(GDNsOfContraintRecords.size()==1 && records.size() == 0) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager
                                    .getParentComponent(), CGHMessages
                                    .getPattern(32198, new String[]{destination}),
                            CGHMessages.getMessage(2004),
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                else if (GDNsOfContraintRecords.size() > 0) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager
                                    .getParentComponent(), CGHMessages
                                    .getPattern(32197, new String[]{destination}),
                            CGHMessages.getMessage(2004),
                            JOptionPane.WARNING_MESSAGE);
                     if(records.size()==0)
                        return;
                }


                // This list is empty here only when no job was rejected, for example when every
                // checked job had no records.
                if (records.size() > 0) { //Check if records list is empty
                    // Destinations are matched ignoring case; any other name sends nothing and
                    // shows no message.
                    if ("Bench Lab CNV".equalsIgnoreCase(destination)) {

                        String publicKey = (String) ws
                                .get(31743);
                        String secretKey = (String) ws
                                .get(31744);
                        String cartageniaURL = (String) ws
                                .get(31745);

                        // Null settings become empty strings, and all three are trimmed before the
                        // connection test.
                        if (CGHUtil
                                .testConnection(
                                        publicKey == null ? "" : publicKey.trim(),
                                        secretKey == null ? "" : secretKey.trim(),
                                        cartageniaURL == null ? "" : cartageniaURL
                                                .trim())) {
                            ws.set(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA, records);
                            ws.set(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA, jobNames);
                            // The records and job names reach the command through the workspace
                            // and are removed right after, so they do not linger into the next
                            // upload.
                            callCommand(new String[]{"UPLOAD_DATA_TO_CARTAGENIA_WITHOUT_AUTHENTICATION"});
                            ws.remove(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA);
                            ws.remove(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA);
                        } else {
                            // Without a working connection, the login dialog receives the records
                            // directly instead of through the workspace keys.
                            CartageniaLoginDialog dlg = new CartageniaLoginDialog(records, jobNames);
                            dlg.display();
                        }
                    } else if ("Alissa Interpret".equalsIgnoreCase(destination)) {
                        int checkResult = InterpretUtil.checkInterpretConnectionWithMessage();
                        // Only a result of 4 uploads directly; every other result opens the login
                        // dialog.
                        if (checkResult == 4) {
                            // The Interpret upload reuses the Cartagenia workspace keys.
                            ws.set(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA, records);
                            ws.set(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA, jobNames);
                            callCommand(new String[]{"UPLOAD_DATA_TO_INTERPRET_WITHOUT_AUTHENTICATION"});
                            ws.remove(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA);
                            ws.remove(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA);
                        } else {
                            InterpretLoginDialog dialog = new InterpretLoginDialog(records, jobNames);
                            dialog.display();
                        }
                    }else if("Custom Partner".equalsIgnoreCase(destination)){
                        // Unlike the other destinations, this branch gathers every record of every
                        // checked job again instead of using the filtered records list. The
                        // array-id and Reviewed checks above only decide whether this branch is
                        // reached at all.
                        Object result = ws.get(31916);
                        if (result != null){
                            List<com.telvizo.cgh.dal.entity.Record> rec4job = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
                            for (String jobid : checkedJobs){
                                rec4job.addAll(CGHUtil.getRecordsForJob(jobid));
                            }
                            // Only a String value is read, as JSON, into a CustomPartnerEntity. A
                            // value of any other type ends the branch with no message, and a parse
                            // failure is only logged.
                            if (result instanceof String){
                                try{
                                    ObjectMapper mapper = new ObjectMapper();
                                    CustomPartnerEntity  partnerEntity = mapper.readValue((String)result, CustomPartnerEntity.class);
                                    WorkSpace.getInstance().set(CytoWorkspaceKeys.RECORDS_TO_SIGN_OFF, rec4job);
                                    WorkSpace.getInstance().set(CytoWorkspaceKeys.UPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF, partnerEntity.isToUploadToPartner());
                                    callCommand(new String[]{"CREATE_CUSTOM_PARTNERS_REPORTS_ZIP_FILES_AFTER_SIGN_OFF"});
                                }catch (Exception e){
                                    objLogger.error(new CGHException(e));
                                }
                            }
                        } else {
                            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(84430), CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
                        }

                    }
                } else {
                        String title = CGHMessages.getPattern(31856, new String[]{destination});
                        String msg = CGHMessages.getMessage(31872);
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                msg, title, JOptionPane.INFORMATION_MESSAGE);
                    }
            } else {
                String title = CGHMessages.getMessage(2005);
                String msg = CGHMessages.getPattern(84432, new Object[]{"" + maxRecordsAccepted});
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                        msg, title, JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            objLogger.error(new CGHException(ex));
        } finally {
            // This runs on every path, including the early returns and caught exceptions. The
            // checked selection is always consumed, and the wait cursors on both glass panes are
            // always cleared.
            checkedJobs.clear();
            managerGlassPane.setVisible(false);
            managerGlassPane.setCursor(Cursor.getDefaultCursor());
            dlg.setCursor(Cursor.getDefaultCursor());
            dlg.getGlassPane().setVisible(false);
        }

    }
    public void updateTable() {
        // The sort state is read before the columns are replaced, so its indexes still refer to
        // the old column order.
        List<?> sortCols1 = ((SortableTableModel) TableModelWrapperUtils.getActualTableModel(mandatoryTable.getModel(), SortableTableModel.class)).getSortingColumns();
        String sortCols = (String) ws.get(31801);
        ArrayList<String> sortList = null;
        if (sortCols != null) {
            sortList = CGHUtil.convertPipeSeparatorStringToArrayList(sortCols);
        }

        selectedColumnList = CGHUtil.convertPipeSeparatorStringToArrayList((String) ws.get(31796));
        Object[] temp = selectedColumnList.toArray();
        // There are ten mandatory slots plus one notes slot. For example, three selected columns
        // give a length of 14, with the selected columns at 10 to 12 and notes at 13.
        String[] arrayColumns = new String[temp.length + 11];
        ArrayList<String> mandatoryColList = CGHUtil.convertPipeSeparatorStringToArrayList((String) ws.get(31813));
        // Column order: the ten mandatory columns, then the selected columns, then the notes column

        if (mandatoryColList == null || mandatoryColList.isEmpty()) {
            arrayColumns[0] = "";
            arrayColumns[1] = "";
            arrayColumns[2] = CGHMessages.getMessage(81397);
            arrayColumns[3] = CGHMessages.getMessage(81250);
            arrayColumns[4] = CGHMessages.getMessage(83184);
            arrayColumns[5] = CGHMessages.getMessage(83185);
            arrayColumns[6] = CGHMessages.getMessage(83186);
            arrayColumns[7] = CGHMessages.getMessage(80481);
            arrayColumns[8] = CGHMessages.getMessage(81257);
            arrayColumns[9] = CGHMessages.getMessage(81075);
        } else {
            // The stored mandatory list is expected to hold at most ten names. Any slot below
            // index 10 that it leaves unfilled stays null.
            for (int i = 0; i < mandatoryColList.size(); i++) {
                arrayColumns[i] = mandatoryColList.get(i);
            }
        }
        
        for (int i = 0; i < temp.length; i++) {
            arrayColumns[i + 10] = temp[i].toString();
        }

        arrayColumns[arrayColumns.length - 1] = CGHMessages.getMessage(81747);

        reviewTableModel.setColumns(arrayColumns);

        ((FilterableTableModel) TableModelWrapperUtils
                .getActualTableModel(mandatoryTable.getModel(),
                        FilterableTableModel.class))
                .fireTableStructureChanged();
        ((FilterableTableModel) TableModelWrapperUtils
                .getActualTableModel(varyingTable.getModel(),
                        FilterableTableModel.class))
                .fireTableStructureChanged();
        // do auto sorting , need to do get table model every time, otherwise
        // will do sorting on old model
        SortableTableModel model = (SortableTableModel) TableModelWrapperUtils
                .getActualTableModel(mandatoryTable.getModel(),
                        SortableTableModel.class);
        setTableColumnWidth();

        // selected columns start at index 10; map their old sort position to the new column order
        for (Iterator<?> iter = sortCols1.iterator(); iter.hasNext(); ) {
            ISortableTableModel.SortItem element = (ISortableTableModel.SortItem) iter.next();
            int index = element.getColumn();
            boolean ascending = element.isAscending();
            // Old sort indexes above 9 point into the previous selected list from key 31801. For
            // example, with an old list of A|B|C, a sort on 12 means C; if the new list is C|A,
            // that sort moves to column 10. A column that is no longer selected loses its sort,
            // and with no stored list all sorts on selected columns are dropped.
            if (index > 9) {
                if (sortList != null) {
                    String s = (String) sortList.get(index
                            - 10);
                    int pos = selectedColumnList.indexOf(s);
                    if (pos != -1) {
                        // Passing false for reset adds this column to the existing sort instead of
                        // replacing it, so a multi-column sort comes back in its old order.
                        model.sortColumn(pos + 10, false,
                                ascending);
                    }
                }
            } else {
                model.sortColumn(index, false, ascending);
            }
        }
    }

    // collects the not yet signed-out records of the checked jobs; jobs with several records go through the record selection dialog
    private List<Record> getRecordsToSignOff() {
        List<Record> records = new ArrayList<Record>();
        List<String> listOfRecordsId = getCheckedJobs();
        Iterator<String> iter = listOfRecordsId.iterator();
        ArrayList<String> multipleRecordsSelected = new ArrayList<String>();
        while (iter.hasNext()) {
            String jobId = iter.next();
            SampleReviewRow row = this.reviewRowMap.get(jobId);
            // Any checked job without an array ID aborts the whole collection with an error. The
            // method then returns null rather than an empty list, before any selection dialog is
            // shown.
            if (row.getArrayID() == null)
            {
                CGHJOptionPane.showMessageDialog(CGHUIManager
                                .getParentComponent(), CGHMessages
                                .getMessage(83616),
                        CGHMessages.getMessage(2005),
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }
            try {
                List<com.telvizo.cgh.dal.entity.Record> tempRecords = CGHUtil.getRecordsForJob(jobId);
                Record record = null;
                if (!tempRecords.isEmpty()){
                    if (tempRecords.size()>1) {
                        multipleRecordsSelected.add(jobId);
                        continue;
                    }
                    else
                        record = (Record) tempRecords.get(0);
                }
                // Records already signed out are left out. No Reviewed check is made here.
                if (record != null && !record.isSignOut()) {
                    records.add(record);
                }
            } catch (Exception e) {
                // A failure for one job is printed and that job is skipped; the remaining jobs are
                // still collected.
                e.printStackTrace();
            }

        }
        boolean select = false;
        ArrayList<Record> tempRec = null;
        if (!multipleRecordsSelected.isEmpty()){
            // The flag is true only when every checked job has several records.
            if ((checkedJobs.size()) == multipleRecordsSelected.size())
                select = true;
            tempRec = showRecordSelectionDlg(multipleRecordsSelected, select);
            // A null selection adds nothing. Signed-out records among the chosen ones are removed
            // before the rest are added.
            if (tempRec != null){
                List<Record> signedOut = new ArrayList<Record>();
                for (Record r : tempRec){
                    if (r.isSignOut()){
                        signedOut.add(r);
                    }
                }
                if (signedOut.size() > 0)
                    tempRec.removeAll(signedOut);
                records.addAll(tempRec);
            }
        }

        return records;
    }

    private void calling_Interval_Gene_SearchDialog() {
        try {
            // This uses the same wait-cursor handling as sendToPartners; the cursors are restored
            // in finally even if the dialog throws.
            managerGlassPane.setOpaque(true);
            managerGlassPane.setCursor(Cursor
                    .getPredefinedCursor(Cursor.WAIT_CURSOR));
            managerGlassPane.setOpaque(false);
            managerGlassPane.setVisible(true);
            managerGlassPane.invalidate();
            ((JComponent) dlg.getGlassPane()).setOpaque(true);
            this.dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ((JComponent) dlg.getGlassPane()).setOpaque(false);
            this.dlg.getGlassPane().setVisible(true);
            this.dlg.invalidate();

            RecordSearchDialog_New dialog = new RecordSearchDialog_New(false,false);
            dialog.display();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            managerGlassPane.setVisible(false);
            managerGlassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            this.dlg.setCursor(Cursor.getDefaultCursor());
            this.dlg.getGlassPane().setVisible(false);
        }
    }

    public void updateButtonVisibilty() {
        // There is nothing to update before the buttons have been created.
        if (this.reportsBtn == null)
            return;

        // Both buttons are enabled for zero or one checked job and disabled for more.
        if (getCheckedJobs().size() <= 1) {
            this.reportsBtn.setEnabled(true);
            this.CGHSNPPlotBtn.setEnabled(true);

        } else {
            this.reportsBtn.setEnabled(false);
            this.CGHSNPPlotBtn.setEnabled(false);
        }
    }


    public SortableTable getMandatoryTable() {
        return mandatoryTable;
    }


    public ArrayList<String> getMandatoryColumns() {
        return mandatoryColumns;
    }

    public void setMandatoryColumns(ArrayList<String> mandatoryColumns) {
        this.mandatoryColumns = mandatoryColumns;
    }

    public List<String> getJobIds() {
        return jobIds;
    }

    public int refreshJobIds() {
        List<String> headerList = null;
        try {
            // A failed query falls back to an empty list.
            headerList = (List<String>) PersistenceManager.getReference().getValue("WorkflowStatus", null, "getAllWorkflowsIds", null);
        } catch (CGHException e) {
            e.printStackTrace();
            headerList = new ArrayList<String>();
        } catch (IncompleteImportException e) {
            e.printStackTrace();
            headerList = new ArrayList<String>();
        }
        // While a user action is in progress, the freshly read ids are discarded and the current
        // list is kept, so the returned count may belong to the previous list.
        if (!IS_UserActionInitiated)
            jobIds = headerList;
        return getJobIds().size();
    }

    public ArrayList<String> getCheckedJobs() {
        return checkedJobs;
    }

    public ArrayList<String> getSelectedColumnList() {
        return selectedColumnList;
    }

    public SampleReviewTableModel getReviewTableModel() {
        return reviewTableModel;
    }

    public SortableTable getVaryingTable() {
        return varyingTable;
    }

    public PageNavigationBar getPageNavigationBar() {
        return pageNavigationBar;
    }

    public boolean isHeaderClick() {
        return isHeaderClick;
    }

    public void setHeaderClick(boolean isHeaderClick) {
        this.isHeaderClick = isHeaderClick;
    }

    public TableColumn getCheckTableColumn() {
        return tableColumn;
    }

    public void setCheckTableColum(TableColumn column) {
        this.tableColumn = column;
    }
    // tooltip for the Status column of rows whose job is no longer in progress
    public String getToolText(int row, int col, int tableId) {
        // Rows are indexed from 1 here, so row 1 maps to the first job id.
        String jobId = this.getJobIds().get(row - 1);
        SampleReviewRow r = this.reviewRowMap.get(jobId);
        String status = r.getStatus();
        if (this.mandatoryColumns != null && this.mandatoryColumns.size() > col
                && this.mandatoryColumns.get(col).equals(
                "Status")) {
            // Jobs in these states get null, meaning no tooltip. The message is shown only for
            // other statuses and only in the Status column.
            if (status.equals("Running") || status.equals("Failed") || status.equals("Aborted") || status.equals("Waiting") || status.equals("Analyzed"))
                return null;
            return CGHMessages.getMessage(84124);
        }
        return null;
    }

    private void exportBtnClicked() {
        // Export is refused with a warning while any of the four background threads is still
        // alive.
        if (statPramThread != null && statPramThread.isAlive() || qcMetricsThread != null && qcMetricsThread.isAlive() ||
                microArrayAttributesThread != null && microArrayAttributesThread.isAlive() || workflowJobDataThread != null && workflowJobDataThread.isAlive()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager
                            .getParentComponent(), CGHMessages
                            .getMessage(84115),
                    CGHMessages.getMessage(81082),
                    JOptionPane.WARNING_MESSAGE);
        } else {
            // These keys are set before the chooser opens, so they stay set even when the user
            // cancels.
            ws.set(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_SELECTED_COL_LIST, getSelectedColumnList());
            ws.set(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_TABLE_CACHE, getReviewTableModel());
            ws.set(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_MANDATORY_TABLE, mandatoryTable);
            ws.set(CytoWorkspaceKeys.NEW_REVIEW_UI_DLG, this);
            boolean isOpened = false;
            JFileChooser fc = new JFileChooser(lastLocation) {
                @Override
                public void approveSelection() {

                    File f = getSelectedFile();
                    String name = "";
                    // A name containing ".txt" anywhere is kept as it is; otherwise ".txt" is
                    // appended, so "data" becomes "data.txt".
                    if (f.getName().contains(".txt"))
                        name = "";
                    else
                        name = ".txt";
                    if (new File(f.getAbsolutePath() + name).exists()) {
                        int result = CGHJOptionPane
                                .showConfirmDialog(this,
                                        "Are you sure you want to overwrite existing file?",
                                        "Existing file",
                                        JOptionPane.YES_NO_CANCEL_OPTION);
                        // Yes saves the file. No and closing the confirmation keep the chooser
                        // open, and Cancel closes the chooser without saving.
                        switch (result) {
                            case JOptionPane.YES_OPTION:
                                super.approveSelection();
                                return;
                            case JOptionPane.NO_OPTION:
                                return;
                            case JOptionPane.CANCEL_OPTION:
                                cancelSelection();
                                return;
                            case JOptionPane.CLOSED_OPTION:
                                return;
                        }
                    }
                    super.approveSelection();
                }
            };

            final JCheckBox jcbRunning = new JCheckBox(CGHMessages.getMessage(84116));
            final JCheckBox jcbFailed = new JCheckBox(CGHMessages.getMessage(84117));
            jcbFailed.setSelected(false);
            jcbRunning.setSelected(false);
            // The component at index 2 is moved into a new panel, with the checkboxes laid out
            // below it, and the panel is then put back at index 2.
            Component c = fc.getComponent(2);//2 is index of comp showing file types and status
            JPanel jp = new JPanel();
            jp.setLayout(new GridBagLayout());
            jp.add(c, new GridBagConstraints(0, 0, 3, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            jp.add(new JLabel("Also Export: "), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
            jp.add(jcbRunning, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 2, 0), 0, 0));
            jp.add(jcbFailed, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 2, 5), 0, 0));
            fc.add(jp, 2);
            FileFilter filter = new FileFilter() {

                @Override
                public String getDescription() {
                    return ".txt";
                }

                @Override
                public boolean accept(File f) {
                    // Every file is listed; the filter only supplies the ".txt" description.
                    return true;
                }
            };
            fc.setFileFilter(filter);
            fc.setDialogTitle("Select name and location of the file for the data to be exported");
            Component comp = CGHUIManager.getParentComponent();
            int i = fc.showSaveDialog(comp);
            File f = fc.getSelectedFile();
            String name;
            File exportedFile = null;
            if (null != f) {
                if (f.getName().contains(".txt"))
                    name = "";
                else
                    name = ".txt";
                // This applies the same extension rule as approveSelection, so the file checked
                // and written matches the one confirmed.
                exportedFile = new File(f.getAbsolutePath() + name);
                isOpened = CytoUtil.isFileOpened(exportedFile, true);
            }
            // When the target is reported as opened, nothing is exported.
            if (i == JFileChooser.APPROVE_OPTION && isOpened == false && exportedFile != null) {
                // Overwriting was already confirmed in the chooser, so the old file is deleted
                // first.
                if (exportedFile.exists())
                    exportedFile.delete();
                // lastLocation is static, so the last export folder is reused by every instance of
                // this dialog.
                lastLocation = exportedFile.getParent();
                // Unchecked boxes leave these keys as they are.
                if (jcbRunning.isSelected())
                    ws.set(CytoWorkspaceKeys.INCLUDE_RUNNING_AND_WAITING_RECORDS, true);
                if (jcbFailed.isSelected())
                    ws.set(CytoWorkspaceKeys.INCLUDE_FAILED_RECORDS, true);
                ws.set(CytoWorkspaceKeys.EXPORT_SAMPLEREVIEW_DATA_FILE, exportedFile.getAbsolutePath());
                CGHUIManager.uiMgr.perform("EXPORT_SAMPLE_REVIEW", this);

                CGHJOptionPane.showMessageDialog(CGHUIManager
                                .getParentComponent(),
                        "Sample Review Data exported successfully to file \n "
                                + exportedFile.getAbsolutePath());
            }

        }
    }


	
	private void showFileChooserDlg() {
		JFileChooser chooser = new JFileChooser();

		chooser.setApproveButtonText(CGHMessages.getMessage("EXPORT"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle(CGHMessages.getMessage(32181)); // dialog title
		// Retrieve zip file path from workspace..
		Object objFile = ws.get(CytoWorkspaceKeys.FILE_PATH_FOR_ZIP);

		// Retrieve 'overwrite file' check box value from the workspace..
		boolean bIsChecked = false;
		Object objAppend = ws.get(CytoWorkspaceKeys.OVERWRITE_ZIP_FILE_CHECK);
		if ((objAppend != null) && ((Boolean) objAppend)) {
			bIsChecked = true;
		}

		// Add "overwrite file" check box to end of file dialog
		JCheckBox overwriteCheckBox = new JCheckBox("Overwrite if file exists");
		overwriteCheckBox.setSelected(bIsChecked);

		// The chooser's third child is wrapped in a panel with the overwrite box and the note,
		// then put back at the same index. This depends on the child order of the chooser's
		// default layout.
		Component c = chooser.getComponent(2);
		JPanel temp = new JPanel();
		temp.setLayout(new GridBagLayout());
		temp.add(c, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		temp.add(overwriteCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.2, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		JLabel fsNote = new JLabel(CGHMessages.getMessage(81000));
		fsNote.setForeground(Color.RED);
		temp.add(fsNote,new GridBagConstraints(0, 2, 1, 1, 1.0, 0.2, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		chooser.add(temp, 2);

		if (objFile != null) {
			File file = new File((String) objFile);
			chooser.setCurrentDirectory(file);
		}

		int retval = chooser.showDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage("EXPORT"));
		if (retval == JFileChooser.APPROVE_OPTION) {
			File selectedFile = chooser.getSelectedFile();
			String sPath = selectedFile.getAbsolutePath();
			// A name that does not exist yet is taken as a folder, and the directory is created
			// below.
			if (!selectedFile.isDirectory()) {

				// A name typed into the text box is treated as a directory:
				// make sure the path ends with a separator.
				boolean isDir = sPath.endsWith("/") || sPath.endsWith("\\");

				if (!isDir) {
					sPath += File.separator;
				}
			}

			File outputDirectory = new File(sPath);
			if (!outputDirectory.exists()) {
				outputDirectory.mkdirs();
			}
			// Save file path and overwrite check box value to the workspace
			ws.set(CytoWorkspaceKeys.FILE_PATH_FOR_ZIP, sPath);
			ws.set(CytoWorkspaceKeys.OVERWRITE_ZIP_FILE_CHECK, overwriteCheckBox.isSelected());

			// Check that the output path is writable
			if(!CGHUtil.canWrite(sPath)) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getPattern(80450, new Object[]{sPath}),
						CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
				return;

			}		

			// Runs only after the folder exists and passed the write check.
			callCommand(new String[] { "ZIP_REPORTS" });
		}

	}

	public LinkedHashMap<String, SampleReviewRow> getReviewRowMap() {
		// The cast holds because the field is initialised to a LinkedHashMap and the setter only
		// accepts one.
		return (LinkedHashMap<String, SampleReviewRow>) reviewRowMap;
	}

	public void setReviewRowMap(LinkedHashMap<String, SampleReviewRow> reviewRowMap) {
		this.reviewRowMap = reviewRowMap;
	}

	public Map<String, Map<String, String>> getEditableAttributeRecordMap() {
		return editableAttributeRecordMap;
	}

	public void setEditableAttributeRecordMap(Map<String, Map<String, String>> editableAttributeRecordMap) {
		this.editableAttributeRecordMap = editableAttributeRecordMap;
	}

	public JLabel getLoadingDataLabel() {
		return loadingDataLabel;
	}

	private void initFloatColumnsList() {
		List<String> floatcolumnsList = new ArrayList<>();
		floatcolumnsList = AbstractPersistenceType.getInstance().getFEAttributesNamesByType("float");
		// When the lookup returns null, null is stored in the workspace as the float column list.
		if (floatcolumnsList != null) {
			if (floatcolumnsList.contains("DerivativeOfLogRatioSD")) {
				floatcolumnsList.remove("DerivativeOfLogRatioSD");
			}
			floatcolumnsList.add(CGHMessages.getMessage(82892));

			// QC metric names come from configuration, with the comma-separated default used when
			// the property is absent.
			String[] qcMetricsNamesArray = SNPConfig.getProperty("SAMPLE_REVIEW_TAB_QC_METRICS_NAMES",
					"IsGoodGrid,AnyColorPrcntFeatNonUnifOL,DerivativeLR_Spread,Dye Flip,gRepro,g_BGNoise,g_Signal2Noise,g_SignalIntensity,rRepro,r_BGNoise,r_Signal2Noise,r_SignalIntensity,RestrictionControl,LogRatioImbalance,StdDevLR,GC Correction Slope,DerivativeLR_Spread_Norm,Reference Correct,SNP Call Rate,Heterozygosity,Goodness of Fit (Diploid Region),Separability,Call Ambiguity,Clonal Fraction,cnLOH Fraction,Call Accuracy")
					.split(",");
			for (String qcMetricsName : qcMetricsNamesArray) {
				floatcolumnsList.add(qcMetricsName);
			}

			// "Dye Flip" is not shown as a review column.
			floatcolumnsList.remove("Dye Flip");

		}
		ws.set(CytoWorkspaceKeys.FLOAT_REVIEW_COLUMN_LIST, floatcolumnsList);
	}

	private void initIntegerColumnsList() {
		List<String> integerColumnsList = new ArrayList<>();
		integerColumnsList = AbstractPersistenceType.getInstance().getFEAttributesNamesByType("int");

		if (integerColumnsList != null) {
			if (integerColumnsList.contains("FeatureExtractor QCReportType")) {
				integerColumnsList.remove("FeatureExtractor QCReportType");
			}
			integerColumnsList.add(CGHMessages.getMessage(82659));

			integerColumnsList.remove(CGHMessages.getMessage(82795));

		}
		ws.set(CytoWorkspaceKeys.INTEGER_REVIEW_COLUMN_LIST, integerColumnsList);
	}

	private void initCustomizeDateList() {
		List<String> customizeDateColumnsList = new ArrayList<>();
		customizeDateColumnsList = AbstractPersistenceType.getInstance().getFEAttributesNamesByType("date");
		if (customizeDateColumnsList != null) {
			if (customizeDateColumnsList.contains("FeatureExtractor ExtractionTime")) {
				customizeDateColumnsList.remove("FeatureExtractor ExtractionTime");
			}
			customizeDateColumnsList.add(CGHMessages.getMessage(82657));
			customizeDateColumnsList.add(CGHMessages.getMessage(83185));
		}
		ws.set(CytoWorkspaceKeys.CUSTOMIZE_DATE_REVIEW_COLUMN_LIST, customizeDateColumnsList);
	}

	public void setSelectAllCheckbox(Boolean selected) {
		if (this.selectAllRecords != null) {
			this.selectAllRecords.setSelected(selected);
			// The checkbox label follows the selection state.
			if (selected) {
				this.selectAllRecords.setText(CGHMessages.getMessage(83661));
			} else {
				this.selectAllRecords.setText(CGHMessages.getMessage(83650));
			}
		}
	}

	public void populateColumnTypeMap(List<String> colList) {
		// Each call replaces all five buckets, so columns from an earlier call are dropped.
		columnTypeMap.put("Attributes", new ArrayList<>());
		columnTypeMap.put("FE Params", new ArrayList<>());
		columnTypeMap.put("FE Stats", new ArrayList<>());
		columnTypeMap.put("QC Metrics", new ArrayList<>());
		columnTypeMap.put("PLOIDY_SCORES", new ArrayList<>());
		for (String colName : colList) {
			// Sample Notes and Audit History are not added here
			if (!colName.equals("Sample Notes") && !colName.equals("Audit History")) { 
				// Columns without a recorded type go to "Attributes". Any recorded type must be
				// one of the five keys above, otherwise get returns null and add throws.
				String type = (String) getReviewTableModel().getAttributeTypeMap().get(colName);
				type = (type == null) ? "Attributes" : type;
				columnTypeMap.get(type).add(colName);
			}
		}
	}

	public List<String> getSelectedColumns(String searchKey) {
		return columnTypeMap.get(searchKey);
	}

	public List<String> getJobIdsForSampleReview() {
		return jobIdsForSampleReview;
	}

	public void setJobIdsForSampleReview(List<String> jobIdsForSampleReview) {
		this.jobIdsForSampleReview = jobIdsForSampleReview;
	}

	public List<String> getMicroArrayIdsForSampleReview() {
		return microArrayIdsForSampleReview;
	}

	public void setMicroArrayIdsForSampleReview(List<String> microArrayIdsForSampleReview) {
		this.microArrayIdsForSampleReview = microArrayIdsForSampleReview;
	}

	public List<String> getRecordIdsForSampleReview() {
		return recordIdsForSampleReview;
	}

	public void setRecordIdsForSampleReview(List<String> recordIdsForSampleReview) {
		this.recordIdsForSampleReview = recordIdsForSampleReview;
	}

	public List<Integer> getRecordStatusListForSampleReview() {
		return recordStatusListForSampleReview;
	}

	public void setRecordStatusListForSampleReview(List<Integer> recordStatusListForSampleReview) {
		this.recordStatusListForSampleReview = recordStatusListForSampleReview;
	}

	public Map<String, Map<String, String>> getRecordColumnsDataList() {
		return recordColumnsDataList;
	}

	public void setRecordColumnsDataList(Map<String, Map<String, String>> recordColumnsDataList) {
		this.recordColumnsDataList = recordColumnsDataList;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	/**
	 * Rows are removed by index one at a time, so each removal shifts every later index down by
	 * one. The caller's order decides which entries go; for example, rows [1, 3] in that order
	 * removes the old rows 1 and 4. Any exception stops the loop, leaves the lists partly trimmed
	 * and is only logged.
	 */
	public void removeRows(List<Integer> rowsToDelete) {

		try {
			for (Integer row : rowsToDelete) {
				if (row < jobIdsForSampleReview.size())
					jobIdsForSampleReview.remove((int) row);

				if (row < microArrayIdsForSampleReview.size())
					microArrayIdsForSampleReview.remove((int) row);

				if (row < recordStatusListForSampleReview.size())
					recordStatusListForSampleReview.remove((int) row);

				// This entry must be removed before the record id at the same index is removed,
				// because the map is keyed by that id.
				if (row < recordColumnsDataList.size())
					recordColumnsDataList.remove(recordIdsForSampleReview.get((int) row));

				if (row < recordIdsForSampleReview.size())
					recordIdsForSampleReview.remove((int) row);
			}
		} catch (Exception e) {
			objLogger.error("Exception while deleting jobids for sample review " + e.getMessage());
		}

	}

	private boolean deleteJobOutputFoldersInBulk(List<String> jobIdsToDelete) {
		ConsolePaneManager cpm = ConsolePaneManager.getInstance();
		try {
			// Every id must have an entry in reviewRowMap; a missing one throws here, the method
			// returns false and nothing is queued.
			List<String> waitingJobs = jobIdsToDelete.stream()
					.filter(k -> reviewRowMap.get(k).getStatus().equals("Waiting"))
					.collect(Collectors.toList());
			if (waitingJobs != null && !waitingJobs.isEmpty()) {
				for (String jobId : waitingJobs) {
					// Waiting jobs are deleted through deleteExperiment in the background, in
					// addition to the per-job status deletion below.
					folderDeleteThreadPool.submit(() -> {
						deleteExperiment(jobId);
					});
				}
			}
			Map<String, Map<String, String>> jobStatus = null;
			try {
				jobStatus = (Map<String, Map<String, String>>) PersistenceManager.getReference().getValue(
						"WorkflowStatus", null,
						"getAllJobsProperties", jobIdsToDelete);
			} catch (CGHException | IncompleteImportException e) {
				e.printStackTrace();
			}
			
			// jobStatus may be null
			Set<Map.Entry<String, Map<String, String>>> jobIds = jobStatus!=null ? jobStatus.entrySet() : new HashSet<Map.Entry<String,Map<String,String>>>();
			Set<String> outputDirs = new HashSet<>();
			Map<String, String> signedOffFolderMap = Collections.emptyMap();
			try {
				List<String> reviewedJobs = jobIdsToDelete.stream()
						.filter(k -> reviewRowMap.get(k).getStatus().equals("Reviewed"))
						.collect(Collectors.toList());
				if (!reviewedJobs.isEmpty()) {
					signedOffFolderMap = (Map<String, String>) PersistenceManager.getReference().getValue(
							"Record", null,
							"GET_SIGNED_OFF_REPORTS_FOLDER_FOR_JOBIDS", reviewedJobs);
				}
			} catch (CGHException | IncompleteImportException e) {
				objLogger.error(new CGHException(e));
			}
			
			// The latch counts one per job returned by the status lookup. Each job task counts
			// down even when its deletion fails. When the lookup returned null, the count is zero
			// and the cleanup tasks below do not wait.
			CountDownLatch latch = new CountDownLatch(jobIds.size());
			for (Map.Entry<String, Map<String, String>> jobProperties : jobIds) {
				String jobId = jobProperties.getKey();
				Map<String, String> props = jobProperties.getValue();
				String workflowOutputDir = props.get("JOB_OUTPUT_DIR");
				// A recorded output directory that no longer exists is replaced by the current
				// workflow output directory. The same props map is then handed to the deletion
				// task.
				if (workflowOutputDir != null) {
					File workflowOutputDir_ = new File(workflowOutputDir);
					if (!workflowOutputDir_.exists()) {
						workflowOutputDir = CGHUtil.getWorkflowOutputDirectory();
						props.put("JOB_OUTPUT_DIR", workflowOutputDir);
					}
				}
				String outputFolder = props.get("JOB_OUTPUT_FOLDER_NAME");
				outputDirs.add(workflowOutputDir + File.separator + outputFolder);
				
				//If we can't find the SignedOffFolder, simply update it with the default path
				String signedOffRptFolder = signedOffFolderMap != null ? signedOffFolderMap.get(jobId) : null;
				if (signedOffRptFolder != null) {
					File signedOffRptFolder_ = new File(signedOffRptFolder);
					if (!signedOffRptFolder_.exists()) {
						signedOffRptFolder = CGHUtil.getCommonStorageReportPath(reviewRowMap.get(jobId).getJobName(), jobId);
					}
				}
				props.put("SignedOff_Reports", signedOffRptFolder);
				
				// Every job task is queued before the tasks that wait on the latch. With a
				// fixed-size FIFO pool, the waiters therefore start only after all job tasks have
				// started, and cannot hold every thread while job tasks are still queued.
				folderDeleteThreadPool.submit(() -> {
					try {
						cpm.removeConsolePanel(jobId);
						if (jobId != null && props != null) {
							deleteWorkflowOutputFolders(jobId, props);
							(new SerializedWorkflowStatusDAO()).delete(jobId);
						}
					} catch (Exception e) {
						failedToDeleteWFOutputFolderRecordIds.add(jobId);
						objLogger.error("Error while deleting Workflow Job : " + jobId , e);
					}
					latch.countDown();
				});
			}

			for (String dir : outputDirs) {
				folderDeleteThreadPool.submit(() -> {
					try {
						latch.await();
					} catch (InterruptedException e) {
						objLogger.error(new CGHException(e));
					}
					try (Stream<Path> walk = Files.walk(Paths.get(dir))) {
						// Reverse path order visits children before their parents, so a directory
						// emptied by an earlier deletion is seen after its contents are gone. Only
						// directories can match; files are never selected on their own.
						walk.sorted(Comparator.reverseOrder()).map(Path::toFile).filter(f -> {
							if (f.isDirectory()) {
								try {
									List<File> ff = Arrays.asList(f.listFiles());
									// A "Samples" directory is removed only when it holds no
									// subdirectories. Its files go with it, because forceDelete
									// removes contents recursively.
									if ("Samples".equals(f.getName())) {
										return ff.stream().allMatch(k -> {
											return !k.isDirectory();
										});
									} else {
										// Other directories are removed when they are empty or
										// hold nothing but FE_Common_Extracts or its zip.
										return ff.isEmpty() || ff.stream().allMatch(t -> {
											String name = t.getName();
											return name.equals("FE_Common_Extracts")
													|| name.equals("FE_Common_Extracts.zip");
										});
									}
								} catch (Exception e) {
									objLogger.error(new CGHException(e));
								}
							}
							return false;
						}).forEach(f -> {
							try {
								// A parent may already have taken this entry with it, so a
								// vanished entry is ignored.
								FileUtils.forceDelete(f);
							} catch (FileNotFoundException e) {
								// No Action Requires
							} catch (IOException e) {
								objLogger.error(new CGHException(e));
							}
						});
						;
					} catch (NoSuchFileException e) {
						// No Action Requires
					} catch (Exception e) {
						objLogger.error(new CGHException(e));
					}
				});
			}
			folderDeleteThreadPool.submit(() -> {
				try {
					latch.await();
				} catch (InterruptedException e) {
					objLogger.error(new CGHException(e));
				}
				// After all jobs finish, only empty directories under the signed-off report root
				// are pruned, deepest first.
				try (Stream<Path> walk = Files.walk(Paths.get(CGHUtil.getSignedOffReportDirectory()))) {
					walk.sorted(Comparator.reverseOrder())
							.filter(f -> {
								if (Files.isDirectory(f)) {
									try (Stream<Path> stream = Files.list(f)) {
										return stream.findFirst().isPresent() == false;
									} catch (IOException e) {
										objLogger.error(new CGHException(e));
									}
								}
								return false;
							}).forEach(f -> {
								try {
									Files.deleteIfExists(f);
								} catch (IOException e) {
									objLogger.error(new CGHException(e));
								}
							});
				} catch (Exception e) {
					objLogger.error(new CGHException(e));
				}
			});
			latch.await();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// True means the job deletions completed and the folder cleanup was queued. Per-job
		// failures are collected in failedToDeleteWFOutputFolderRecordIds.
		return true;
	}

	private void cancelSaveChanges() {

		// Stopping the active editor first commits any in-progress edit into the editable map
		// before it is read.
		if (varyingTable != null && varyingTable.getCellEditor() != null) {
			varyingTable.getCellEditor().stopCellEditing();
		}
		Map<String, Map<String, String>> editableAttributeRecordMap = getEditableAttributeRecordMap();
		if (editableAttributeRecordMap == null || editableAttributeRecordMap.size() == 0) {
			return;
		}

		try {
			Set<String> recordIdSet = editableAttributeRecordMap.keySet();
			if (recordIdSet != null && recordIdSet.size() > 0) {
				for (String recordId : recordIdSet) {
					try {

						// Single quotes are doubled so the record id stays inside the SQL string
						// literal.
						String workflowSelectQuery = "select workflowid from cyto_records"
								+ " where recordid = '" + recordId.replace("'", "''") + "'";
						String workflowId = (String) NewDatabaseConnectionManager.getJDBCTemplate()
								.queryForObject(workflowSelectQuery, String.class);

						// Review rows are keyed by workflow id, so each record id is first mapped
						// to its workflow. A failed lookup skips only that record.
						SampleReviewRow reviewRow = getReviewRowMap().get(workflowId);
						if (reviewRow != null) {
							reviewRow.setEdited(false);
							reviewRow.getEditableAttributes().clear();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			editableAttributeRecordMap.clear();
			setEditableAttributeRecordMap(editableAttributeRecordMap);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			setDirty(false);
			displaySaveUserChangesButton(false);
		}

	}

	private void saveUserNotes() {

		if (varyingTable != null && varyingTable.getCellEditor() != null) {
			varyingTable.getCellEditor().stopCellEditing();
		}

		Map<String, Map<String, String>> editableAttributeRecordMap = getEditableAttributeRecordMap();
		if (editableAttributeRecordMap == null || editableAttributeRecordMap.size() == 0) {
			return;
		}

		try {
			Set<String> recordIdSet = editableAttributeRecordMap.keySet();
			List<String> attributeList = CytoUtil.getEditableAttributeName();
			Set<String> savedAttributes = new LinkedHashSet<String>();
			if (recordIdSet != null && recordIdSet.size() > 0) {
				for (String attribute : attributeList) {
					// The workflow lookup below runs once for each attribute and record pair that
					// has a note.
					for (String recordId : recordIdSet) {

						Map<String, String> attributeNotesMap = editableAttributeRecordMap.get(recordId);
						if (attributeNotesMap != null && attributeNotesMap.get(attribute) != null) {
							savedAttributes.add(attribute);
							String currentNote = (String) attributeNotesMap.get(attribute);
							// The attribute name is placed inside a JSON path literal, so its
							// quotes are doubled as well.
							String selectQuery = "select notes #>> '{" + attribute.replace("'", "''") + "}' from "
									+ "cyto_record_subresults where recordid = '"
									+ recordId.replace("'", "''") + "'";
							String savedNote = (String) NewDatabaseConnectionManager.getJDBCTemplate()
									.queryForObject(selectQuery, String.class);
							if (savedNote != null && currentNote != null) {
								if (!savedNote.equalsIgnoreCase(currentNote)) {
									attributeNotesMap.put(attribute, currentNote);
									editableAttributeRecordMap.put(recordId, attributeNotesMap);
								}
							}

							String workflowSelectQuery = "select workflowid from "
									+ "cyto_records where recordid = '" + recordId.replace("'", "''") + "'";
							String workflowId = (String) NewDatabaseConnectionManager.getJDBCTemplate()
									.queryForObject(workflowSelectQuery, String.class);

							SampleReviewRow reviewRow = (SampleReviewRow) getReviewRowMap().get(workflowId);
							if (reviewRow != null) {
								reviewRow.setEdited(false);
								reviewRow.getEditableAttributes().remove(attribute);
							}

						}

					}
				}

				// The whole map is saved, including records whose notes match what is stored.
				PersistenceManager.getReference().setValue("Record", "",
						"SAVE_EDITABLE_COLUMNS_DATA_IN_DB", editableAttributeRecordMap, null);

				editableAttributeRecordMap.clear();
				setEditableAttributeRecordMap(editableAttributeRecordMap);

				String attributes = "";
				for (String string : savedAttributes) {
					attributes = attributes + string + ",";

				}
				// The last character is cut to drop the trailing comma; for example, "A,B,"
				// becomes "A,B". An empty attribute set makes substring throw, which leads to the
				// error message.
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						"User changes saved successfully for attribute '"
								+ attributes.substring(0, attributes.length() - 1) + "'");
				setDirty(false);
				savedAttributes.clear();
				attributes = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					"User changes  were not saved. \nPlease try again.", CGHMessages.getMessage(2005),
					JOptionPane.ERROR_MESSAGE);
			// Dirty is cleared on failure too, so the edits remain in the map but are no longer
			// flagged.
			setDirty(false);
		} finally {
			displaySaveUserChangesButton(false);
		}
	}

	
	/**
	 * Shared handler for the review toolbar buttons. Every job in checkedJobs must be a key in
	 * reviewRowMap, because the status lookups dereference the row without a null check.
	 */
	private class ReviewButtonsActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (checkedJobs.size() > 0) {
				// Auto-refresh is paused while an action runs and turned back on at the end of the
				// handled branch. A denied privilege returns before that point.
				setAutoRefreshing(false);

				if (e.getSource().equals(CGHSNPPlotBtn)) {
					if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage")) {
						CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(84069,
								new Object[] { "Opening of Triage" }),
							CGHMessages.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
						// A denied privilege also drops the current selection, so the user has to
						// re-check rows before retrying.
						checkedJobs.clear();
						return;
					}
					
					openCGHSNPPlot();
					checkedJobs.clear();
				} else if (e.getSource().equals(reportsBtn)) {
					// Only the first checked job is opened here. Any further checked jobs are
					// ignored and cleared.
					String status = reviewRowMap.get(checkedJobs.get(0)).getStatus();

					// Jobs that are not finished (Running, Waiting, Failed or Aborted) have no
					// report, so their sample summary is shown instead.
					if (status.equals("Running")|| status.equals("Failed") || status.equals("Aborted") || status.equals("Waiting")) {
						openSampleSummaryDialog(checkedJobs.get(0));
					} else {
						openReport(checkedJobs.get(0));
					}
					checkedJobs.clear();
				} else if (e.getSource().equals(stackedTriage) || e.getSource().equals(stackedSingleCellTriage)) {
					try {
						if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage")) {
							CGHJOptionPane.showMessageDialog(
								CGHUIManager.getParentComponent(),
								CGHMessages.getPattern(84069,
									new Object[] { "Opening of Triage" }),
								CGHMessages.getMessage(81009),
								JOptionPane.ERROR_MESSAGE);
							checkedJobs.clear();
							return;
						}
						
						boolean available = true;
						// A single unfinished job blocks the whole stacked view. None of the
						// checked jobs are opened in that case.
						for (String checkedJob : checkedJobs) {
							String status = reviewRowMap.get(checkedJob).getStatus();
							if (status.equals("Running") || status.equals("Waiting") || status.equals("Failed") || status.equals("Aborted") ) {
								available = false;
								break;
							}
						}
						if (!available) {
							CGHJOptionPane.showMessageDialog(
				 					CGHUIManager.getParentComponent(),
				 					CGHMessages.getMessage(80856),
				 					CGHMessages.getMessage(2005),
				 					JOptionPane.ERROR_MESSAGE);
							checkedJobs.clear();
						} else {
							if (e.getSource().equals(stackedSingleCellTriage)) {
								openSingleCellTriageView();
							} else {
								openStackedTriageView();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (e.getSource().equals(reanalyzeBtn)) {
					if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Workflow Submission")) {
						CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(84069,
								new Object[] { "Workflow Submission" }),
							CGHMessages.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
						checkedJobs.clear();
						return;
					}
					
					reanalyzeSelectedJobs();
					checkedJobs.clear();
				} else if (e.getSource().equals(searchButton)) {
					calling_Interval_Gene_SearchDialog();
					checkedJobs.clear();
				} else if (e.getSource().equals(partnersBtn)) {
					// Unlike the other buttons, sending to partners leaves checkedJobs untouched.
					calling_SendToPartners();
				} else if (e.getSource().equals(QCMetricsBtn)) {
					if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage")) {
						CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(84069,
								new Object[] { "Opening of Triage" }),
							CGHMessages.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
						checkedJobs.clear();
						return;
					}
					
					openQCMetricDialog();
					checkedJobs.clear();
				}
				setAutoRefreshing(true);
				// Unticks the header "select all" box after any completed action.
				ReviewCheckBoxHeader rCBH = (ReviewCheckBoxHeader) getCheckTableColumn().getHeaderRenderer();
				setHeaderClick(false);
				rCBH.rendererComponent.setSelected(false);
				updateButtonVisibilty();
			} else {
				// With nothing checked, only the search button still works. Every other button
				// reports an error that is titled with its own label.
				if (!e.getSource().equals(searchButton)) {
					String text = ((JButton) e.getSource()).getText();
					String messageInfo = CGHMessages.getMessage(80851);
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), messageInfo, CGHMessages.getMessage(2005) + " Opening " + text,
							JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					calling_Interval_Gene_SearchDialog();
				}
			}
			// Keeps the select-all checkbox consistent with an empty selection.
			if (checkedJobs.size() == 0) {
				setSelectAllCheckbox(false);
			}
		}
	}

	/**
	 * Places the search panel at the top right, beside the tab strip, with the tabbed pane filling
	 * the rest.
	 */
	private class CustomLayout implements LayoutManager {

		@Override
		public void removeLayoutComponent(Component arg0) {
		}

		@Override
		public void addLayoutComponent(String arg0, Component arg1) {
		}

		@Override
		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right;
            int height = parent.getHeight() - insets.top - insets.bottom;
			Dimension searchPanelSize = searchPanel.getPreferredSize();
			// The search panel is inset 5 px from the right and top edges and is made 5 px taller
			// than its preferred height.
			searchPanel.setBounds(insets.left + width - searchPanelSize.width - 5, insets.top + 5, searchPanelSize.width,
				searchPanelSize.height + 5);

			int tabsHeight = getTabsHeight();
			// The tabbed pane moves down only by the amount the search panel is taller than the
			// tab strip. For example, with a 40 px panel and 25 px tabs it starts 15 + 3 px down
			// and loses 15 px of height.
			int searchPanelHeight = searchPanel.getHeight() - tabsHeight;
			if (searchPanelHeight < 0) {
				tabbedPane.setBounds(insets.left, insets.top + 3, width, height);
			} else {
				tabbedPane.setBounds(insets.left, insets.top + searchPanelHeight + 3, width, height - searchPanelHeight);
			}
		}

		/**
		 * Height of the tallest tab. Tabs whose bounds are null are skipped.
		 */
		private int getTabsHeight() {
			int retVal = 0;
			int numTabs = tabbedPane.getTabCount();
			for (int ii = 0; ii < numTabs; ii++) {
				Rectangle rc = tabbedPane.getBoundsAt(ii);
				if (rc != null) {
					retVal = Math.max(retVal, rc.height);
				}
			}
			return Math.max(retVal, 0);
		}

		/**
		 * Sum of all tab widths, so the preferred width can fit the tabs and the search panel side
		 * by side.
		 */
		private int getTabsWidth() {
			int retVal = 0;
			int numTabs = tabbedPane.getTabCount();
			for (int ii = 0; ii < numTabs; ii++) {
				Rectangle rc = tabbedPane.getBoundsAt(ii);
				if (rc != null) {
					retVal += rc.width;
				}
			}

			return Math.max(retVal, 0);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			Insets insets = parent.getInsets();
			Dimension searchPanelSize = searchPanel.getMinimumSize();
			Dimension tabbedPaneSize = tabbedPane.getMinimumSize();
			return new Dimension(Math.max(searchPanelSize.width, tabbedPaneSize.width) + insets.left + insets.right, Math
				.max(searchPanelSize.height, tabbedPaneSize.height)
				+ insets.top + insets.bottom);
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			Insets insets = parent.getInsets();
			Dimension searchPanelSize = searchPanel.getPreferredSize();
			int tabsWidth = getTabsWidth();
			// This uses the pane's current size, not its preferred size.
			Dimension tabbedPaneSize = tabbedPane.getSize();
			return new Dimension(Math.max(searchPanelSize.width + tabsWidth, tabbedPaneSize.width) + insets.left + insets.right, Math
				.max(searchPanelSize.height, tabbedPaneSize.height)
				+ insets.top + insets.bottom);
		}
	}

	static class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 2503993195461303487L;
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// With a null table, the renderer is returned unconfigured.
			if (table != null) {
				// indent every column but the first
				if (column != 0)
					value = "  " + value;

				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			}
			return this;
		}
	}

	static class BooleanRenderer extends JCheckBox implements TableCellRenderer, javax.swing.plaf.UIResource {
		private static final long serialVersionUID = -9156306098910435190L;
		private final Border noFocusBorder = new EmptyBorder(3, 2, 2, 2);
		private final Color selColor = new Color(182, 186, 197);

		public BooleanRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorderPainted(true);
			setOpaque(true);
			setBorderPaintedFlat(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(selColor);
			} else {
				// Unselected rows alternate between white and the shared colored-row shade.
				setBackground((row % 2 == 0) ? Color.WHITE : MainMenuTabs.Table_Row_Colored);
			}
			// A null value renders as unchecked.
			setSelected((value != null && ((Boolean) value).booleanValue()));
			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}
			return this;
		}
	}

	class StatusCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 4061136991384647841L;
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The status text is wrapped in HTML so Running shows blue, Aborted and Failed show
			// red, and anything else shows black.
			String colorStart = "<html><font color=", colorEnd = "</html>";

			if(value != null) {
				if (value.equals("Running"))
					value = colorStart + "blue><&nbsp &nbsp " + value + colorEnd;
				else if ((value.equals("Aborted") || value.equals("Failed")))
					value = colorStart + "red><&nbsp &nbsp " + value + colorEnd;
				else {
					value = colorStart + "black><&nbsp &nbsp " + value + colorEnd;
					setForeground(Color.BLACK);
				}
				// The model value in view column 0 must be an Integer, because the tooltip is
				// keyed by it.
				setToolTipText(NewReviewUI.this.getToolText((Integer) table.getValueAt(row, 0), column, table.getRowCount()));
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	class ReviewMandatoryTableColModel extends DefaultTableColumnModel {
		private static final long serialVersionUID = 432553346927665378L;

		@Override
		public void moveColumn(int old, int newColNo) {
			// Columns 0 and 1 are pinned. Moves from or into them are ignored.
			if (old != 0 && old != 1) {
				if (newColNo != 0 && newColNo != 1) {
					super.moveColumn(old, newColNo);
					mandatoryTable.convertColumnIndexToView(newColNo);
					mandatoryTable.convertColumnIndexToView(old);

					Enumeration cols = getColumns();
					int i = 0;

					mandatoryColumns.clear();
					// Stores at most the first 10 header names, in view order, under workspace key
					// 31813.
					while (cols.hasMoreElements() && i < 10) {
						TableColumn tb = (TableColumn) cols.nextElement();
						mandatoryColumns.add(tb.getHeaderValue().toString());
						i++;
					}
					String mandatoryColumnString = CGHUtil.convertArrayListToString(mandatoryColumns);
					ws.set(31813, mandatoryColumnString);
				}
			}
		}
	}
	
}
