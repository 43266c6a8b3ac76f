package com.telvizo.cyto.ui.review;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.SAFMappingsTemplateLog;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.HeaderRenderer;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationBar;
import com.jidesoft.swing.StyledLabel;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import org.apache.log4j.Logger;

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
    private Map<String,Map<String,Object>> recordColumnsDataList = new LinkedHashMap<String,Map<String,Object>>();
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
	private List<String> failedToDeleteWFOutputFolderRecordIds = new ArrayList<>();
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
        String editedValue = null;
        int editingRow = 0;
        int editingColumn = 0;
        // commit the cell being edited and remember its value
        if (varyingTable != null && varyingTable.getCellEditor() != null) {
            editingRow = varyingTable.getEditingRow();
            editingColumn = varyingTable.getEditingColumn();
            // The varying table's columns follow the mandatory ones in the shared model. For
            // example, with 5 mandatory columns, varying column 2 is model column 7. The value is
            // read before editing is stopped.
            editedValue = String.valueOf(reviewTableModel.getValueAt(editingRow, mandatoryTable.getColumnCount() + editingColumn));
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
                                editedValue = editedValue != null ? editedValue
                                        : (String) row.getOldValueForEditableAttribute().get(attributeName);
                                editableAttributesMap.put(attributeName, editedValue);
                                reviewTableModel.setValueAt(editedValue, editingRow, mandatoryTable.getColumnCount() + editingColumn);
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
}
