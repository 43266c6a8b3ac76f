/*
 * Lets the user choose and order the columns shown either in the sample review table or in the
 * Describe Samples table; the constructor flag picks the mode. createUI first fills five lists of
 * available names and attributeTypeMap, which records the group of each name. It then reads the
 * saved pipe-separated selection from the WorkSpace, takes already-selected names out of the
 * available lists, and wraps every list in a TableSettingListModel. Add, remove, double-click and
 * move actions shift names between the available models and selectedAttrModel, using
 * attributeTypeMap to send a removed name back to its own group, and they enable Save. Save writes
 * the selection back to WorkSpace keys, where createUI finds it on the next opening, and refreshes
 * either the review view or the Describe Samples panel.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.AttributesLog;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.metrics.cytometrics.QCMetricSettings;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cyto.ui.workflow.DescribeSamplesParamPanel;
import com.telvizo.snp.misc.SNPConfig;

import de.centigrade.bizlaf.BizLafControl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Class ReviewTableSettingDialog.
 * This dialog enables user to choose attributes to be
 * shown in the Sample review table.
 * The class performs all the required logic calculations
 * and creates the final String which it passes on back to
 * the calling class through the WorkSpace object.
 */

public class ReviewTableSettingDialog extends CGHDialog {
	
	/** Tabbed Pane object. */
	JTabbedPane attrStatParamPane;
	
	/** List to keep Microarray attributes. */
	private JList<String> attrList;
	
	/** List to keep Statistical attributes. */
	private JList<String> statList;
	
	/** List to keep FE parameter attributes. */
	private JList<String> paramList;
	
	/** List for QC metrics. */
	private JList<String> qcMetricsList;
	
	/** List for Ploidy Scores. */
	private JList<String> ploidyScoresList;
	

	/** selected attributes. */
	private JList<String> selectionList;
	
	/** model for the selected attributes list. */
	TableSettingListModel selectedAttrModel = null;
	
	/**
	 * Maps each available name to its group label ("Attributes", "FE Stats", "FE Params", "QC
	 * Metrics" or "PLOIDY_SCORES"); the remove actions look a name up here to decide which
	 * available list gets it back. initMicroarrayAttributes creates it and the other init methods
	 * add to it, so a name put by a later method takes that method's label.
	 */
	HashMap<String,String> attributeTypeMap; 
	
	/** The microarray attribute array */
	private ArrayList<String> microArrayAttributeList = null; 
	
	/** The stat array */
	private ArrayList<String> stats = null; 
	
	/** The _param array */
	private ArrayList<String> params = null;
	
	/** The metrics array */
	private ArrayList<String> metrics = null; 
	
	/** The ploidyScores list */
	private ArrayList<String> ploidyScores = null; 
	
	
	/** The Common attribute List */
	private ArrayList<String> commonAttrList = new ArrayList<String>();
	
	/** Contains all the parameters selected by the user */
	ArrayList<String> selectedColumnList;
	
	/** Flag field for Describe Samples case */
	private boolean isFromDescribeSample;
	
	/**
	 * Raw pipe-separated selection read from the WorkSpace in createUI before it is split into
	 * selectedColumnList.
	 */
	private String selectedColumns = "";
	
	/**
	 * Constructor.
	 */
	public ReviewTableSettingDialog(boolean isFromDescriotionScreen){
		// True selects Describe Samples mode, which changes the WorkSpace keys read and written,
		// the tabs shown and the mandatory-column rules in every action.
		this.isFromDescribeSample = isFromDescriotionScreen;
	}
	
	/**
	 * Instance field initializers run before the constructor body, so these buttons exist before
	 * createUI; Save starts disabled there and is enabled by edits.
	 */
	JButton saveBtn = new JButton(CGHMessages.getMessage(80104));
	JButton cancel = new JButton(CGHMessages.getMessage(80164));
	ArrayList<String> addedAttrList =new ArrayList<String>();
	ArrayList<AttributesLog> logList=new ArrayList<AttributesLog>();
	Date date = new Date();
	
	@Override
	public void dialogClosing() {
	}

	/**
	 * Empty body, so the calls from initStatParams and the Save handler leave the dialog's state
	 * unchanged; saving works from selectedColumnList directly.
	 */
	public void setSelectedColumnList(ArrayList<String> arrList){}
	public ArrayList<String> getSelectedColumnList(){
		return null;
	}

	/**
	 * Returns false; the Save handler keeps the dialog open and only the Cancel button disposes
	 * it.
	 */
	@Override
	public boolean closeOnSuccess() {
		return false;
	}
	
	/**
	 * @return the dialog size
	 */
	@Override
	public Dimension getDialogSize() {
		return null;
	}

	/**
	 * @param workSpace workspace containing data and results in this dialog
	 */
	@Override
	public void setDataInWorkSpace(WorkSpace workSpace) {
	}
	
	/**
	 * @return the dialog title
	 */
	@Override
	public String setDialogTitle() {
		return CGHMessages.getMessage(80532);
	}

	/**
	 * @param workSpace workspace for this dialog
	 */
	@Override
	public void showDataInDialog(WorkSpace workSpace) {
		// Copies the current F1 panel key into the LAST_ key before overwriting it with this
		// dialog's id, so dialogClosed can put the previous value back; reversing these two steps
		// would lose the earlier value.
		workSpace.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL,workSpace.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
		workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,"SampleReview|ShowHide_Attributes");
	}
	
	@Override
	public void dialogClosed() {
		// Restores the F1 panel key saved in showDataInDialog.
		WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
	}

	@Override
	public void createUI(JPanel panel) {
		// Initialize and set data required
		WorkSpace instance = WorkSpace.getInstance();
		// Gives the outer panel the same toolbar sub-panel style used for the selected list's
		// scroll pane below.
		BizLafControl.get().setStyle(panel, CGHPanel.TOOLBAR_SUB_PANEL);
		// initMicroarrayAttributes must run first because it creates attributeTypeMap, into which
		// the next three calls put their names; the filtering below also needs all five lists to
		// exist already.
		initMicroarrayAttributes();
		initStatParams();
		initQCMetrics();
		initPloidyScores();
		
		attrStatParamPane = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);
		attrList = new JList<String>();
		statList = new JList<String>();
		paramList = new JList<String>();
		qcMetricsList = new JList<String>();
		ploidyScoresList = new JList<String>();
		selectionList = new JList<String>();
		final JButton addAllBtn = new JButton();
		final JButton addBtn = new JButton();
		final JButton removeBtn = new JButton();
		final JButton removeAllBtn = new JButton();
		// Single-interval selection keeps the selected rows contiguous, which the move handlers
		// rely on when they shift the selected indices by one or renumber them.
		selectionList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// Describe Samples mode reads the list that saveChangesInDescribeSamples stored under
		// 31799 when the reference column is shown, and under 31846 otherwise; when nothing is
		// stored it starts from the mandatory columns.
		if(isFromDescribeSample)
		{
			if(showReferenceColumn()){
				selectedColumns=(String)instance.get(31799);
			}else{
				selectedColumns=(String)instance.get(31846);				
			}
			// A null or empty string means nothing was saved yet, which leads to the
			// mandatory-column default below.
			if(selectedColumns != null && selectedColumns.length() > 0) {
				selectedColumnList = new ArrayList<String>();
				// Splits the pipe-separated string and copies its parts one by one into the fresh
				// list.
				ArrayList<String>j =CGHUtil.convertPipeSeparatorStringToArrayList(selectedColumns);
				if(j!=null && j.size()>0){
					for(String s: j){
						selectedColumnList.add(s); 
					}
				}
			}else{
				// getMandatoryCols returns a new list on every call, so this selection can be
				// edited without touching the default.
				selectedColumnList = getMandatoryCols();
			}

		}else{
			// Review mode reads the string that saveChangesInSampleReview writes under 31796; a
			// null result from the conversion is replaced by an empty list below.
			selectedColumns = (String)instance.get(31796);
			selectedColumnList = CGHUtil.convertPipeSeparatorStringToArrayList(selectedColumns);
		}
		if(selectedColumnList!=null){
			for(String selectedCol:selectedColumnList){
				// These three names are kept in the selection, but no available list is changed
				// for them.
				if(selectedCol.equals("FE QC Report") || 
						selectedCol.equals("CGH&SNP Fit") || 
						selectedCol.equals("CGH&SNP QC Flag"))
					continue;
				// Takes these three names out of the available attributes; this runs on every
				// pass, and later passes change nothing because removing a missing item leaves the
				// list as it is.
				if(isFromDescribeSample && showReferenceColumn()){
				microArrayAttributeList.remove(CGHMessages.getMessage(81726));
				microArrayAttributeList.remove(CGHMessages.getMessage(82651));
				microArrayAttributeList.remove(CGHMessages.getMessage(82652));	
				}
				// Removes the selected name from the available list of its group so it is not
				// offered twice. A selected 83181 or 83182 also hides its paired name 82651 or
				// 82652, the same pairs that saveChangesInDescribeSamples swaps.
				if(attributeTypeMap.get(selectedCol) !=null && (attributeTypeMap.get(selectedCol)).equals("Attributes")){
					microArrayAttributeList.remove(selectedCol);
					if(selectedCol.equals(CGHMessages.getMessage(83181))){
						microArrayAttributeList.remove(CGHMessages.getMessage(82651));	
					}else if(selectedCol.equals(CGHMessages.getMessage(83182))){
						microArrayAttributeList.remove(CGHMessages.getMessage(82652));
					}
				}else if(attributeTypeMap.get(selectedCol) != null && (attributeTypeMap.get(selectedCol)).equals("FE Stats")){
					// Names with no entry in attributeTypeMap match no branch and stay only in the
					// selection.
					stats.remove(selectedCol);
				}else if(attributeTypeMap.get(selectedCol) != null  && (attributeTypeMap.get(selectedCol)).equals("FE Params")){
					params.remove(selectedCol);
				}else if(attributeTypeMap.get(selectedCol) != null  && (attributeTypeMap.get(selectedCol)).equals("QC Metrics")){
					metrics.remove(selectedCol);
				}else if(attributeTypeMap.get(selectedCol) != null  && (attributeTypeMap.get(selectedCol)).equals("PLOIDY_SCORES")){
					ploidyScores.remove(selectedCol);
				}
			}
		}else{
			// With no saved selection the dialog starts with an empty selected list.
			selectedColumnList=new ArrayList<String> ();
		}
		
		// The models are built only after the filtering above, so each available tab shows only
		// names that are not yet selected.
		selectedAttrModel = new TableSettingListModel(selectedColumnList);
		selectionList.setModel(selectedAttrModel);
		attrList.setModel(new TableSettingListModel(microArrayAttributeList));
		statList.setModel(new TableSettingListModel(stats));
		paramList.setModel(new TableSettingListModel(params));
		qcMetricsList.setModel(new TableSettingListModel(metrics));
		ploidyScoresList.setModel(new TableSettingListModel(ploidyScores));
		// Names in this list are sent back to both the stats and the QC metrics lists when
		// removed, rather than to a single group.
		commonAttrList.add("LogRatioImbalance");
		commonAttrList.add(CGHMessages.getMessage(82546));
		// One shared listener serves all six lists; it tells them apart by the event source and
		// acts only on double-clicks.
		ListMouseListener listMouseListener = new ListMouseListener();
		attrList.addMouseListener(listMouseListener);
		selectionList.addMouseListener(listMouseListener);
		statList.addMouseListener(listMouseListener);
		paramList.addMouseListener(listMouseListener);
		qcMetricsList.addMouseListener(listMouseListener);
		ploidyScoresList.addMouseListener(listMouseListener);

		attrStatParamPane.addTab(CGHMessages.getMessage(81233),new JScrollPane(attrList));
		// Describe Samples mode shows only the attributes tab; the other lists are still built and
		// filtered but are not reachable.
		if (!isFromDescribeSample){
			attrStatParamPane.addTab(CGHMessages.getMessage(81594),new JScrollPane(paramList));
			attrStatParamPane.addTab(CGHMessages.getMessage(81595),new JScrollPane(statList));
			attrStatParamPane.addTab(CGHMessages.getMessage(83135),new JScrollPane(qcMetricsList));
			// The ploidy tab is added only when the feature is enabled; addButtonClicked treats
			// any tab title it does not recognise as the ploidy tab.
			if (CytoUtil.isCalculatePloidyScoresEnabled()){
				attrStatParamPane.addTab(CGHMessages.getPattern(84377, new String[] {CGHMessages.getMessage(84391)}),new JScrollPane(ploidyScoresList));
			}
		}
		final JScrollPane selectedAttrPane = new JScrollPane(selectionList);
		BizLafControl.get().setStyle(selectedAttrPane, CGHPanel.TOOLBAR_SUB_PANEL);


		CGHPanel buttonPanel = CGHPanel.createNewPanel();
		// Four rows of equal height stacked vertically: add, add all, remove, remove all.
		buttonPanel.setLayout(new GridLayout(4,1,5,5));
		buttonPanel.add(addBtn);
		buttonPanel.add(addAllBtn);
		buttonPanel.add(removeBtn);
		buttonPanel.add(removeAllBtn);

		final CGHPanel upDownbuttonPanel = CGHPanel.createNewPanel();
		upDownbuttonPanel.setLayout(new GridLayout(4,1,1,5));
		final JButton moveUp = new JButton("\u02C4");
		final JButton moveDown = new JButton("\u02C5");
		final JButton moveTop = new JButton();
		moveTop.setPreferredSize(new Dimension(28,31));
		// Icons are looked up relative to the ImageResource class; url is reused for the bottom
		// icon after the top icon has been built from it.
		URL url = ImageResource.class
		.getResource("jideIcons/top.png");
		moveTop.setIcon(new ImageIcon(url)); 
		url = ImageResource.class
		.getResource("jideIcons/bottom.png");
		final JButton moveBottom = new JButton();
		moveBottom.setPreferredSize(new Dimension(28,31));
		moveBottom.setIcon(new ImageIcon(url));
		upDownbuttonPanel.add(moveTop);
		upDownbuttonPanel.add(moveUp);
		upDownbuttonPanel.add(moveDown);
		upDownbuttonPanel.add(moveBottom);

		addAllBtn.setText(CGHMessages.getMessage(6034));
		addBtn.setText(CGHMessages.getMessage(6033));
		removeBtn.setText(CGHMessages.getMessage(6031));
		removeAllBtn.setText(CGHMessages.getMessage(6032));
		attrStatParamPane.setPreferredSize(new Dimension(290,250));
		selectedAttrPane.setPreferredSize(new Dimension(230, 250));
		final CGHPanel listPanel = CGHPanel.createNewPanel();
		listPanel.setLayout(new FlowLayout());
		panel.setLayout(new GridBagLayout());


		final CGHPanel buttonPanel1 = CGHPanel.createNewPanel();
		buttonPanel1.setLayout(new BorderLayout());

		// Save stays disabled until an edit enables it, and the Save handler disables it again
		// after storing.
		saveBtn.setEnabled(false);
		final CGHPanel buttonPanel2 = CGHPanel.createNewPanel();
		buttonPanel2.setLayout(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel2.add(saveBtn);
		buttonPanel2.add(cancel);

		buttonPanel1.add(buttonPanel2, BorderLayout.EAST);
		// Stores the selection for the current mode, confirms with a message and disables Save; in
		// review mode it then rebuilds the view's column type map and reloads its table data in
		// the background.
		saveBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
						
						setSelectedColumnList(selectedAttrModel.getList());
						if(!isFromDescribeSample)
						{
							saveChangesInSampleReview();
						}else{
							saveChangesInDescribeSamples();
						}
						String message=isFromDescribeSample? "Selected attributes are saved.": CGHMessages.getMessage(80967);
						CGHJOptionPane.showMessageDialog(com.telvizo.cgh.application.framework.CGHUIManager.getParentComponent(),message);
						saveBtn.setEnabled(false);
						dlg.repaint();	
						if(!isFromDescribeSample){
							// Finds the review view through its registered component id and
							// unwraps it from its view wrapper.
							NewReviewUI view = (NewReviewUI)((CGHViews.CGHViewWrapper)CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog")).getViewComponent();
							view.populateColumnTypeMap(view.getSelectedColumnList());
							view.loadSampleReviewTableDataInBackground(false);
						}
					}
				});
		
		cancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				dlg.dispose();
			}
		});
		
		moveUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				// Moves the contiguous selected block up by one row and keeps it selected and
				// visible; nothing happens when nothing is selected or the block already starts at
				// row 0.
				int[] selectedIndices = (selectionList).getSelectedIndices();
				int size = selectedIndices.length;
				if (size != 0 && selectedIndices[0] != 0) {
					// In Describe Samples mode a block starting right below the mandatory columns
					// cannot move up; with 3 mandatory columns, selection [3,4] stays put while
					// [5,6] becomes [4,5].
					if(!isFromDescribeSample||selectedIndices[0]!=getMandatoryCols().size()){//In Describe Samples the mandatory columns stay fixed at the top
						selectionList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
						selectedAttrModel.moveUp(selectedIndices);
						// Shifts every selected index by one so the same items stay selected after
						// the model has moved them.
						for(int t =0;t<selectedIndices.length;t++){
							selectedIndices[t] --;
						}
						selectionList.setSelectedIndices(selectedIndices);
						selectionList.ensureIndexIsVisible(selectedIndices[0]);
						saveBtn.setEnabled(true);
					}
				}
			}

		});
		moveDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				int size;
				int[] selectedIndices = (selectionList).getSelectedIndices();
				size = selectedIndices.length;
				// Nothing happens when the last selected row is already the last row; with 8 rows,
				// [6,7] stays while [5,6] becomes [6,7].
				if (size != 0 && (selectedIndices[size - 1] != selectedAttrModel.getSize() - 1)) {
						selectionList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
						selectedAttrModel.moveDown(selectedIndices);
						for (int u = 0; u < selectedIndices.length; u++) {
							selectedIndices[u] ++;
						}
						selectionList.setSelectedIndices(selectedIndices);
						selectionList.ensureIndexIsVisible(selectedIndices[0]);
						saveBtn.setEnabled(true);
					}
			}

		});
		moveTop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				int size;
				int[] selectedIndices = (selectionList).getSelectedIndices();
				size = selectedIndices.length;
				// Only a block that does not start at row 0 is moved to the top.
				if (size != 0 && selectedIndices[0] != 0) {
					selectionList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
					// In Describe Samples mode the block goes right after the mandatory columns,
					// so with 3 mandatory columns two selected rows end up at 3 and 4; in review
					// mode they end up at 0 and 1.
					int num= getMandatoryCols().size();
					selectedAttrModel.moveTop(selectedIndices, isFromDescribeSample, num);
					for (int u = 0; u < selectedIndices.length; u++) {
						selectedIndices[u] = isFromDescribeSample? num+u: u;
					}
					selectionList.setSelectedIndices(selectedIndices);
					selectionList.ensureIndexIsVisible(selectedIndices[0]);
					saveBtn.setEnabled(true);
				}
			}
		});
		moveBottom.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				int size;
				int[] selectedIndices = (selectionList).getSelectedIndices();
				size = selectedIndices.length;
				// The check looks only at the first selected index.
				if (size != 0 && selectedIndices[0] != selectedAttrModel.getSize()-1) {
					selectionList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
					selectedAttrModel.moveBottom(selectedIndices);
					for(int u = 0; u < selectedIndices.length; u++){
						// Renumbers the selection to the last rows counted back from the end; with
						// 10 entries and 3 selected rows the indices become 9, 8 and 7.
						selectedIndices[u] = selectedColumnList.size() - u - 1;
						}
					selectionList.setSelectedIndices(selectedIndices);
					selectionList.ensureIndexIsVisible(selectedIndices[0]);
					saveBtn.setEnabled(true);
				}
			}
		});
		selectionList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent arg0) {
				// Only Describe Samples mode reacts: if any selected value is a mandatory column,
				// the remove and move buttons are disabled, and otherwise they are enabled.
				if (isFromDescribeSample) {
					Object t;
					int[] selectedIndices1 = null;
					boolean isMandatoryCol = false;
					JList<?> l = (JList<?>)arg0.getSource();
					selectedIndices1 = l.getSelectedIndices();
					if(selectedIndices1!=null)
					{
						for(int i =0;i<selectedIndices1.length;i++){
							// Reads the selected values at each position; their count matches the
							// number of selected indices.
							t = l.getSelectedValues()[i];
							String currCol = t.toString();
							if(getMandatoryCols().contains(currCol)){
								isMandatoryCol = true;
							}
						}
						setEnableButtons(!isMandatoryCol);
						if(isMandatoryCol){
							int y = 0;
						}
					}
				}
			}

			// The add buttons are not touched here, so adding stays possible while a mandatory
			// column is selected.
			private void setEnableButtons(final boolean b) {
				removeAllBtn.setEnabled(b);
				removeBtn.setEnabled(b);
				moveUp.setEnabled(b);
				moveDown.setEnabled(b);
				moveTop.setEnabled(b);
				moveBottom.setEnabled(b);
			}
		});


		listPanel.add(attrStatParamPane);
		listPanel.add(buttonPanel);
		listPanel.add(selectedAttrPane);
		listPanel.add(upDownbuttonPanel);
		// Grid layout: the two labels sit in row 0, the lists and buttons span both columns in row
		// 1, and Save and Cancel sit in row 2.
		panel.add(new JLabel("Available Attributes :"),new GridBagConstraints(0, 0, 1, 1, 1.0,0.0, GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets(5, 20, 0, 1), 0, 0));
		panel.add(new JLabel("Selected Attributes :"),new GridBagConstraints(1, 0, 1, 1, 1.0,0.0, GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets(5, 60, 0, 1), 0, 0));
		panel.add(listPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1, 10, 0, 5), 0, 0));
		panel.add(buttonPanel1, new GridBagConstraints(0, 2, 2, 1, 0.0,0.0, GridBagConstraints.NORTHEAST,GridBagConstraints.HORIZONTAL,new Insets(0, 0, 0, 10), 0, 0));
		// Add moves only the rows selected in the current tab, while Add All moves the whole tab;
		// both enable Save even when nothing moved.
		addBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				addButtonClicked(true);
				saveBtn.setEnabled(true);
			}

		});
		addAllBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				addButtonClicked(false);

				saveBtn.setEnabled(true);
			}

		});
		removeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				removeButtonClicked();
				saveBtn.setEnabled(true);
			}

		});
		removeAllBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				removeAllButtonClicked();
				saveBtn.setEnabled(true);
			}

		});
	}

	/**
	 * Save changes in the Sample review table.
	 */
	public void saveChangesInSampleReview() {
		WorkSpace instance=WorkSpace.getInstance();					
		// Joins the selection into the same separated form that createUI splits again.
		String SelectColumns =CGHUtil.convertArrayListToString(selectedColumnList);
		// Keeps the previous 31796 value under 31801 before overwriting it, so the earlier
		// selection stays available.
		instance.set(31801,(String) instance.get(31796));
		instance.set(31796,SelectColumns);
		NewReviewUI view = (NewReviewUI)((CGHViews.CGHViewWrapper)CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog")).getViewComponent();
		// Asks the review view to update its table after the new value is stored.
		view.updateTable();
	}

	/**
	 * Save changes in Describe Samples.
	 */
	public void saveChangesInDescribeSamples() {
		String SelectColumns =CGHUtil.convertArrayListToString(selectedColumnList);
		ArrayList<String> refreshColumns =new ArrayList<String>();
		for(String s : selectedColumnList ){
			if(s.equals(CGHMessages.getMessage(81726)) || s.equals(CGHMessages.getMessage(82651)) || s.equals(CGHMessages.getMessage(82652))){
				continue;
			}
			refreshColumns.add(s);
		}
		String selectedColumnsforDisplay=CGHUtil.convertArrayListToString(refreshColumns);
		
       //Start: To put the selected Spike-in attributes in the last block of the selected attributes  
		ArrayList<String> displaylist = new ArrayList<String>();
		// Builds the display order: the seven reference-mode mandatory names always come first,
		// then the other selected names in their current order, with 82651 and 82652 left out.
		displaylist.add(CGHMessages.getMessage(81397));
		displaylist.add(CGHMessages.getMessage(81726));
		displaylist.add(CGHMessages.getMessage(83181));
		displaylist.add(CGHMessages.getMessage(83182));
		displaylist.add(CGHMessages.getMessage(81250));
		displaylist.add(CGHMessages.getMessage(80574));
		displaylist.add("Spike-In");
		// Works on a copy so selectedColumnList keeps its order and contents.
		ArrayList<String> SpikeInlist = new ArrayList<String>(selectedColumnList);
		// removeAll drops every occurrence of the fixed names, so they appear only once, in the
		// leading block.
		SpikeInlist.removeAll(displaylist);
		SpikeInlist.remove(CGHMessages.getMessage(82651));
		SpikeInlist.remove(CGHMessages.getMessage(82652));
		// Example: the selection [81397, A, 82651, B] gives the seven fixed names followed by A
		// and B.
		displaylist.addAll(SpikeInlist);
		String selectedColumnsforDisplayFinal =CGHUtil.convertArrayListToString(displaylist);
		//End: To put the selected Spike-in attributes in the last block of the selected attributes
		
		//Start: To create the SAF table list for other things exception display
		ArrayList<String> editablelist = new ArrayList<String>();
		// Builds the second list: the four non-reference mandatory names come first, then the
		// remaining selection, in which the paired names have been swapped in place.
		editablelist.add(CGHMessages.getMessage(81397));
		editablelist.add(CGHMessages.getMessage(81250));
		editablelist.add(CGHMessages.getMessage(80574));
		editablelist.add("Spike-In");
		
		ArrayList<String> SpikeInList1 = new ArrayList<String>(selectedColumnList);
		
		// Replace the displayed Spike-In column names with their attribute names, keeping their position
		if(selectedColumnList.contains(CGHMessages.getMessage(82651))){
			// Swaps the name at the same index, so for [A, 82651, B] the result is [A, 83181, B];
			// the 82652 block below does the same with 83182.
			int ind=SpikeInList1.indexOf(CGHMessages.getMessage(82651));
			SpikeInList1.remove(CGHMessages.getMessage(82651));
			SpikeInList1.add(ind, CGHMessages.getMessage(83181));
		}
		if(selectedColumnList.contains(CGHMessages.getMessage(82652))){
			int ind=SpikeInList1.indexOf(CGHMessages.getMessage(82652));
			SpikeInList1.remove(CGHMessages.getMessage(82652));
			SpikeInList1.add(ind, CGHMessages.getMessage(83182));
		}
		
		// After this, [81397, 81250, 80574, Spike-In, A, 82651, B] gives the final list [81397,
		// 81250, 80574, Spike-In, A, 83181, B].
		SpikeInList1.removeAll(editablelist);
		editablelist.addAll(SpikeInList1);
		
		String absoluteSelectedColumns =CGHUtil.convertArrayListToString(editablelist);
		//End: To create the SAF table list for other things exception display
		
		WorkSpace.getInstance().set(31799,selectedColumnsforDisplayFinal);
		// The display list goes under 31799 and the second list under 31846; createUI reads back
		// whichever one showReferenceColumn selects.
		WorkSpace.getInstance().set(31846,absoluteSelectedColumns);
		// The panel may be missing from the WorkSpace, in which case only the stored strings
		// change.
		DescribeSamplesParamPanel panel = (DescribeSamplesParamPanel)WorkSpace.getInstance().get(CytoWorkspaceKeys.DESCRIBE_SAMPLE_PARAM_PANEL);
		if(panel!=null){
			// Clears the panel's last edited column when it is not in the new display string, then
			// refreshes; the test is a substring search over the joined string.
			if(!selectedColumnsforDisplayFinal.contains(panel.lastEditedColumnName)){
				panel.lastEditedColumnName = "";
			}
			panel.refreshData();
		}
		String selectedATTRColumnsCommaSepareated =new String();
		selectedATTRColumnsCommaSepareated=CGHUtil.convertArrayListToString(selectedColumnList);
	}

	/**
	 * Removes existing rows from microarray atrribute list and displays
	 * the new list.
	 * @param selectedAttr the selected attr
	 */
	public void removeFromAttributeList(final ArrayList<String> selectedAttr) {
		// Removing a name that is not in the list changes nothing.
		for (int i = 0; i < selectedAttr.size(); i++) {
			String attr = selectedAttr.get(i);
			microArrayAttributeList.remove(attr);
		}
		// Installs a new model over the updated list in place of the old one.
		attrList.setModel(new TableSettingListModel(microArrayAttributeList));

		selectionList.updateUI();
	}

	/**
	 * This method is called when add button is clicked.
	 */
	public void addButtonClicked(boolean addOnlySelected) {
		TableSettingListModel model = null;
		JList listGroup = null;
		// Picks the source list from the current tab's title; a title that matches none of the
		// four messages falls through to the ploidy list.
		String attrMode = attrStatParamPane.getTitleAt(attrStatParamPane.getSelectedIndex());
		if (CGHMessages.getMessage(81233).equals(attrMode)) {
			model = (TableSettingListModel)attrList.getModel();
			listGroup = attrList;
		}
		else if (CGHMessages.getMessage(81594).equals(attrMode)){
			model = (TableSettingListModel)paramList.getModel();
			listGroup = paramList;
		}
		else if (CGHMessages.getMessage(81595).equals(attrMode)) {
			model = (TableSettingListModel)statList.getModel();
			listGroup = statList;
		}
		else if (CGHMessages.getMessage(83135).equals(attrMode)) {
			model = (TableSettingListModel)qcMetricsList.getModel();
			listGroup = qcMetricsList;
		}
		else{
			model = (TableSettingListModel) ploidyScoresList.getModel();
			listGroup = ploidyScoresList;
		}
		// Walks the selected indices from last to first so that removing a row never shifts rows
		// still to be visited. With [1,3], row 3 goes first; going the other way, index 3 would
		// then point at the old row 4.
		if (addOnlySelected) {
			int[] selectedIndices = (listGroup).getSelectedIndices();
			int u = selectedIndices.length - 1;
			while (u >= 0) {
				Object elementToRemove = model.getElementAt(selectedIndices[u]);
				if (!(selectedAttrModel.getList()).contains(elementToRemove.toString())) {
					selectedAttrModel.addElement(elementToRemove);
					model.removeElement(elementToRemove);
					u--;
					continue;
				}
				// A name already in the selection stays in its available list, and an error
				// message names it.
				CGHJOptionPane
				.showMessageDialog(dlg, CGHMessages.getPattern(
						"ATTRIBUTE_NAME_EXISTS", new Object[] {
								elementToRemove }), CGHMessages
								.getMessage(2005), JOptionPane.ERROR_MESSAGE);
				u--;
			}
		}
		else {
			// Add All copies every name not yet selected, then empties the whole source list,
			// including names skipped because they were already selected.
			int size = model.getSize();
			for (int i = 0; i < size; i++) {
				Object elementToAdd = model.getElementAt(i);
				if (!(selectedAttrModel.getList()).contains(elementToAdd.toString())) {
					selectedAttrModel.addElement(elementToAdd);
				}
			}
			model.removeAllElements();
		}
		selectionList.updateUI();
		listGroup.updateUI();
	}

	/**
	 * This method is called when remove button is clicked.
	 */
	public void removeButtonClicked() {
		TableSettingListModel model = null;
		// Walks backwards for the same index-shift reason as in addButtonClicked.
		int[] selectedIndices = (selectionList).getSelectedIndices();
		int u = selectedIndices.length - 1;
		while (u >= 0) {
			Object elementToRemove = selectedAttrModel.getElementAt(selectedIndices[u]);
			// In Describe Samples mode, meeting either fixed name stops the whole loop: rows above
			// it stay selected, rows below it have already been moved, and the lists are not
			// refreshed.
			if (isFromDescribeSample && (elementToRemove.toString().equals("Global Display Name") || elementToRemove.toString().equalsIgnoreCase("Status"))) {
					return;
			}
			// Each name that is not common goes back to the list of its group; a name with no
			// group is simply dropped from the selection.
			if (!commonAttrList.contains(elementToRemove.toString())) {
				// QC metrics are matched against message 83135 here, while the other groups are
				// matched against literal labels.
				String listType = attributeTypeMap.get(elementToRemove.toString());
				if(listType != null){
					if (listType.equals("Attributes")) {
						model = (TableSettingListModel)attrList.getModel();
					}
					else if (listType.equals("FE Params")){
						model = (TableSettingListModel)paramList.getModel();
					}
					else if (listType.equals("FE Stats")) {
						model = (TableSettingListModel)statList.getModel();
					}
					else if (CGHMessages.getMessage(83135).equals(listType)) {
						model = (TableSettingListModel)qcMetricsList.getModel();
					}
					else{
						// Any group label not matched above is treated as a ploidy score.
						model = (TableSettingListModel) ploidyScoresList.getModel();
					}
					model.addElement(elementToRemove.toString());
				}

				selectedAttrModel.removeElement(elementToRemove);
				u--;
			}
			else{
				// A common name is offered back to both the stats and the QC metrics lists; it
				// leaves the selection only when at least one of them did not already contain it.
				if (!((TableSettingListModel)statList.getModel()).getList().contains(elementToRemove)) {
					((TableSettingListModel)statList.getModel()).addElement(elementToRemove.toString());
					selectedAttrModel.removeElement(elementToRemove);
				}
				if (!((TableSettingListModel)qcMetricsList.getModel()).getList().contains(elementToRemove)) {
					((TableSettingListModel)qcMetricsList.getModel()).addElement(elementToRemove.toString());
					selectedAttrModel.removeElement(elementToRemove);
				}
				u--;
			}
		}
		selectionList.updateUI();
		attrList.updateUI();
		statList.updateUI();
		paramList.updateUI();
		qcMetricsList.updateUI();
		ploidyScoresList.updateUI();
	}

	/**
	 * This method is called when remove all button is clicked.
	 *
	 */
	public void removeAllButtonClicked() {
		TableSettingListModel model = null;
		// Fetched once before the loop, since getMandatoryCols builds a new list on every call.
		ArrayList<String> mandatoryCols = getMandatoryCols();
		int u = 0;
		// The first pass only returns names to their lists; the selection is cleared afterwards in
		// a single step, so indices stay stable during the loop.
		while (u < selectedAttrModel.getSize()) {
			Object elementToRemove = selectedAttrModel.getElementAt(u);
			String elementToRemoveStr = elementToRemove.toString();
			String listType = attributeTypeMap.get(elementToRemove
					.toString());
			// In Describe Samples mode mandatory names are skipped here and added back after the
			// clear.
			if (!isFromDescribeSample
					|| isFromDescribeSample && !mandatoryCols.contains(elementToRemoveStr)) {

				// In Describe Samples mode an unmapped name becomes "", which reaches the last
				// branch and is added to the ploidy list; in review mode it stays null and is not
				// added anywhere.
				if (listType == null && isFromDescribeSample)
					listType = "";
				
				if (!this.commonAttrList.contains(elementToRemoveStr)) {
					if ("Attributes".equals(listType)) {
						model = (TableSettingListModel) attrList.getModel();
					} else if ("FE Params".equals(listType)) {
						model = (TableSettingListModel) paramList.getModel();
					} else if ("FE Stats".equals(listType)) {
						model = (TableSettingListModel) statList.getModel();
					} else if (CGHMessages.getMessage(83135)
							.equals(listType)) {

						model = (TableSettingListModel) this.qcMetricsList
						.getModel();
					} else {
						model = (TableSettingListModel) ploidyScoresList
						.getModel();
					}
					// The null check skips the add for names without a group, even though a model
					// was picked in the else branch.
					if (listType != null)
						model.addElement(elementToRemoveStr);
				} else {
					// Common names return to the stats and QC metrics lists, each only if it is
					// not already there.
					if (!((TableSettingListModel) statList.getModel())
							.getList().contains(elementToRemoveStr)) {
						((TableSettingListModel) statList.getModel())
						.addElement(elementToRemoveStr);
					}

					if (!((TableSettingListModel) qcMetricsList.getModel())
							.getList().contains(elementToRemoveStr)) {
						((TableSettingListModel) this.qcMetricsList
								.getModel())
								.addElement(elementToRemoveStr);
					}
				}
			}
			++u;
		}
		// After the clear, Describe Samples mode puts the mandatory columns back in their fixed
		// order; review mode leaves the selection empty.
		selectedAttrModel.removeAllElements();
		if(isFromDescribeSample){
			for(String s: getMandatoryCols()){
				selectedAttrModel.addElement(s);
			}
			selectionList.setModel(selectedAttrModel);		
		}
		selectionList.updateUI();
		attrList.updateUI();
		statList.updateUI();
		paramList.updateUI();
		qcMetricsList.updateUI();
		ploidyScoresList.updateUI();
	}


	/**
	 * Inits the microarray attributes.
	 */
	public void initMicroarrayAttributes() {
		// A fresh map is created here, so this method must run before initStatParams,
		// initQCMetrics and initPloidyScores, which only add to it.
		attributeTypeMap = new HashMap<String,String>();
		ArrayList<String> CustomAttributeList = new ArrayList<String>();
		MicroArrayAttribute[] microArrayAttributes = CGHUtil.getMicroArrayAttributes();
		List<MicroArrayAttribute> listOfAttributes = null;
		// Sorts by the absolute value of the SAF table order, so an entry with order -3 comes
		// after one with 2 and before one with 4; equal absolute values compare as equal.
		Arrays.sort(microArrayAttributes,new Comparator<MicroArrayAttribute>(){
			public int compare(MicroArrayAttribute o1, MicroArrayAttribute o2) {
				if(Math.abs(o1.getOrderInSAFTable()) < Math.abs(o2.getOrderInSAFTable())) {
					return -1;
				}else if(Math.abs(o1.getOrderInSAFTable()) == Math.abs(o2.getOrderInSAFTable())){
					return 0;
				}
				return 1;
			}
		});
		CGHUtil.addGenotypeReferencesToArrtibutes(microArrayAttributes);

		microArrayAttributeList = new ArrayList<String>();
		
		NewReviewUI view = (NewReviewUI)((CGHViews.CGHViewWrapper)CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog")).getViewComponent();
		try {
			// Loads every attribute from persistence and sorts the list by name, which fixes the
			// order of the attributes tab; failures are only printed.
			listOfAttributes = (List<MicroArrayAttribute>) PersistenceManager.getReference().getValue("Attributes",null, "GET_ALL_ATTRIBUTES", null);
		Collections.sort(listOfAttributes,new Comparator<MicroArrayAttribute>() {

				public int compare(MicroArrayAttribute obj1,
						MicroArrayAttribute obj2) {
					return obj1.getName().compareTo(obj2.getName());
				}
			});
		} catch (CGHException e1) {
			e1.printStackTrace();
		} catch (IncompleteImportException e1) {
			e1.printStackTrace();
		}
		for (MicroArrayAttribute microArrayAttribute : listOfAttributes) {

			String attrName = microArrayAttribute.getName();
				// "Global Display Name" and any case form of "status" are left out of the
				// available list; Describe Samples mode adds them to the map further down.
				if(attrName.equals("Global Display Name") || attrName.equalsIgnoreCase("status")) {
					continue;
				}
			microArrayAttributeList.add(attrName);
			attributeTypeMap.put(attrName,"Attributes");
			// Custom attribute names are collected and stored in the WorkSpace at the end.
			if(microArrayAttribute.isCustomAttribute())
				CustomAttributeList.add(attrName);
		}
		// Review mode adds fixed extra column names as attributes, drops "Spike-In", and passes
		// the map to the review table model so the view can look up the group of each column.
		if(!isFromDescribeSample){
			microArrayAttributeList.add("Reference");
			attributeTypeMap.put("Reference","Attributes");
			microArrayAttributeList.add("Sample Notes");
			attributeTypeMap.put("Sample Notes","Attributes");
			microArrayAttributeList.add("Genome Build");
			attributeTypeMap.put("Genome Build","Attributes");
			microArrayAttributeList.add("Expected Spike-In");
			attributeTypeMap.put("Expected Spike-In","Attributes");
			microArrayAttributeList.add("Observed Spike-In");
			attributeTypeMap.put("Observed Spike-In","Attributes");
			microArrayAttributeList.add("Spike-In Result");
			attributeTypeMap.put("Spike-In Result","Attributes");
			microArrayAttributeList.add("Spike-In Log Ratio");
			attributeTypeMap.put("Spike-In Log Ratio","Attributes");
			microArrayAttributeList.remove("Spike-In");
			attributeTypeMap.remove("Spike-In");
			microArrayAttributeList.add("Audit History");
			attributeTypeMap.put("Audit History","Attributes");
			view.getReviewTableModel().setAttributeTypeMap(attributeTypeMap);
		}else{
			// Describe Samples mode inserts 81726 as the second entry, maps the two fixed names so
			// the remove actions can find them, and adds "Spike-In" only if the attribute list did
			// not already contain it.
			microArrayAttributeList.add(1,CGHMessages.getMessage(81726));
			attributeTypeMap.put("Reference","Attributes");
			if(!attributeTypeMap.containsKey("Global Display Name"))
			attributeTypeMap.put("Global Display Name","Attributes");
			if(!attributeTypeMap.containsKey("Status"))
			attributeTypeMap.put("Status","Attributes");
			if(!attributeTypeMap.containsKey("Spike-In")) {
				microArrayAttributeList.add("Spike-In");
				attributeTypeMap.put("Spike-In","Attributes");
			}
			// The paired names are given a group in the map but are not added to the available
			// list.
			attributeTypeMap.put(CGHMessages.getMessage(83181),"Attributes");
			attributeTypeMap.put(CGHMessages.getMessage(83182),"Attributes");
		}

		// Stores the custom attribute names, which may be an empty list, in the WorkSpace.
		WorkSpace.getInstance().set(CytoWorkspaceKeys.SELECTED_ATTRIBUTES,CustomAttributeList);
	}
	
	/**
	 * Gets the mandatory cols.
	 * @return mandatory columns, depending on whether the reference column is shown
	 */
	private ArrayList<String> getMandatoryCols(){
		// Seven names with the reference column and three without; the shorter list is the first,
		// fifth and sixth names of the longer one, and both keep the order used for the fixed
		// blocks in saveChangesInDescribeSamples.
		ArrayList<String> mandatoryCols= new ArrayList<String> ();
		if(showReferenceColumn())
		{
			mandatoryCols.add(CGHMessages.getMessage(81397));
			mandatoryCols.add(CGHMessages.getMessage(81726));
			mandatoryCols.add(CGHMessages.getMessage(83181));
			mandatoryCols.add(CGHMessages.getMessage(83182));
			mandatoryCols.add(CGHMessages.getMessage(81250));
			mandatoryCols.add(CGHMessages.getMessage(80574));
			mandatoryCols.add("Spike-In");
		}else{
			mandatoryCols.add(CGHMessages.getMessage(81397));
			mandatoryCols.add(CGHMessages.getMessage(81250));
			mandatoryCols.add(CGHMessages.getMessage(80574));
		}
		return mandatoryCols;
	}
	
	/**
	 * Inits the stat params.
	 */
	public void initStatParams() {
		// true fetches the stats list and false the parameter list; both are cast to ArrayList so
		// they can be edited below.
		stats = (ArrayList<String>)AbstractPersistenceType.getInstance()
		.getStatsParamList(true);
		params = (ArrayList<String>)AbstractPersistenceType.getInstance()
		.getStatsParamList(false);
		this.setSelectedColumnList(new ArrayList<String>());
		// removing unwanted values from the fetched parameter list
		params.remove("ArrayID");
		if (params.contains("Author")) {
			params.remove("Author");
		}
		if (params.contains("ExtractionName")) {
			params.remove("ExtractionName");
		}
		if(stats.contains("DerivativeOfLogRatioSD")){
			stats.remove("DerivativeOfLogRatioSD");
		}
		if(stats.contains("StdDevLR")){
			stats.remove("StdDevLR");
		}
		// Drops "Waviness" and adds "DLRSD"; the list is sorted later, so the position of this add
		// does not matter.
		stats.remove("Waviness");
		stats.add("DLRSD");

		// Maps the names before sorting; the map does not depend on order, and QC metrics or
		// ploidy names put later take over any shared keys.
		for (String string : stats) {
			attributeTypeMap.put(string,"FE Stats");
		}

		for (String string : params) {
			attributeTypeMap.put(string,"FE Params");
		}
		// Case-insensitive sorting gives the tab order shown to the user.
		Collections.sort(stats,String.CASE_INSENSITIVE_ORDER);
		Collections.sort(params,String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * Inits the QC metrics.
	 */
	public void initQCMetrics() {
		metrics = new ArrayList<String>();
		// Reads a comma-separated name list from configuration, falling back to the built-in
		// default when the property is absent.
		String qcMetrics = SNPConfig.getProperty(
				"SAMPLE_REVIEW_TAB_QC_METRICS_NAMES", 
				"IsGoodGrid,AnyColorPrcntFeatNonUnifOL,DerivativeLR_Spread,Dye Flip,gRepro,g_BGNoise,g_Signal2Noise,g_SignalIntensity,rRepro,r_BGNoise,r_Signal2Noise,r_SignalIntensity,RestrictionControl," +
				"LogRatioImbalance,StdDevLR,GC Correction Slope,DerivativeLR_Spread_Norm,Reference Correct,SNP Call Rate,Heterozygosity,Goodness of Fit (Diploid Region),Separability,Call Ambiguity,Clonal Fraction,cnLOH Fraction,Call Accuracy");
		// Splits on commas without trimming, so any spaces next to a comma stay part of the name;
		// the configured order is kept unsorted.
		String[] metricsList = qcMetrics.split(",");
		if (metrics!=null){
			for(String metricName :metricsList){
				attributeTypeMap.put(metricName,"QC Metrics");
				metrics.add(metricName);
			}
		}		
	}

	/**
	 * Inits the Ploidy Scores.
	 */
	private void initPloidyScores() {
		// Copies the constant array into a new ArrayList so names can be removed from it when they
		// are selected.
		ploidyScores = new ArrayList<String>(Arrays.asList(
				QCMetricSettings.COLUMNS_PLOIDY));
		for (String s: ploidyScores)
			attributeTypeMap.put(s,"PLOIDY_SCORES");
	}

	/**
	 * Show reference column.
	 *
	 * @return false if the first sample is IVF, true otherwise
	 */
	private boolean showReferenceColumn()  {
		// Defaults to true, so the reference column is shown whenever no IVF flags exist and
		// hidden only when isIVF(0) reports the first sample as IVF.
		boolean result = true;
		SampleParameters samParam = SampleParameters.getInstance();
		if (samParam.isIvfs == null) {
			result = true;
		}
		else if (samParam.isIvfs != null && samParam.isIVF(0)) {
			result = false;
		}
		return result;
	}

	/**
	 * Utility method,it helps to fill the AttributeLog Object.
	 *
	 * @param settingsId the settings id
	 * @param attrVal the attr val
	 * @param date the date
	 * @return the attributes log object
	 */
	public AttributesLog getAttributesLogObject(final String settingsId,final String attrVal, final Date date) {
		// Fills a log record with the given setting, value and date plus the owner id from the
		// persistence layer.
		AttributesLog attributesLog = new AttributesLog();
		attributesLog.setSettingid(settingsId);
		attributesLog.setAttributeValue(attrVal);
		attributesLog.setDate(date);
		attributesLog.setUserid(AbstractPersistenceType.getInstance().getOwnerId());
		return attributesLog;
	}

	/**
	 * Moves double-clicked entries between the available lists
	 * and the selected attributes list.
	 */
	private class ListMouseListener extends MouseAdapter {
		
		@Override
		public void mouseClicked(final MouseEvent mouseEvent) {
			// Acts only on double-clicks; single clicks just change the selection.
			if (mouseEvent.getClickCount() == 2) {
				// Double-clicking the attributes list moves its selected rows into the selection
				// from last to first, without the duplicate check used for the other lists.
				if (mouseEvent.getSource() == attrList) {
					int[] selectedIndices = (attrList).getSelectedIndices();
					TableSettingListModel model = (TableSettingListModel)attrList.getModel();
					int u = selectedIndices.length - 1;
					while (u >= 0) {
						Object elementToRemove = model.getElementAt(selectedIndices[u]);
						selectedAttrModel.addElement(elementToRemove);
						model.removeElement(elementToRemove);
						u--;
					}
					selectionList.updateUI();
					attrList.updateUI();
				}
				else if (mouseEvent.getSource() == statList) {
					int[] selectedIndices = (statList).getSelectedIndices();
					TableSettingListModel model = (TableSettingListModel)statList.getModel();
					int u = selectedIndices.length - 1;
					while (u >= 0) {
						Object elementToRemove = model.getElementAt(selectedIndices[u]);
						// Same move-or-warn logic as addButtonClicked: a duplicate stays in the
						// source list, and an error dialog names it.
						if (!(selectedAttrModel.getList()).contains(elementToRemove.toString())) {
							selectedAttrModel.addElement(elementToRemove);
							model.removeElement(elementToRemove);
							u--;
							continue;
						}
						CGHJOptionPane
						.showMessageDialog(dlg, CGHMessages.getPattern(
								"ATTRIBUTE_NAME_EXISTS", new Object[] {
										elementToRemove }), CGHMessages
										.getMessage(2005), JOptionPane.ERROR_MESSAGE);
						u--;
					}
					selectionList.updateUI();
					statList.updateUI();
				}
				else if (mouseEvent.getSource() == paramList) {
					int[] selectedIndices = (paramList).getSelectedIndices();
					TableSettingListModel model = (TableSettingListModel)paramList.getModel();
					int u = selectedIndices.length - 1;
					while (u >= 0) {
						Object elementToRemove = model.getElementAt(selectedIndices[u]);
						if (!(selectedAttrModel.getList()).contains(elementToRemove.toString())) {
							selectedAttrModel.addElement(elementToRemove);
							model.removeElement(elementToRemove);
							u--;
							continue;
						}
						CGHJOptionPane
						.showMessageDialog(dlg, CGHMessages.getPattern(
								"ATTRIBUTE_NAME_EXISTS", new Object[] {
										elementToRemove }), CGHMessages
										.getMessage(2005), JOptionPane.ERROR_MESSAGE);
						u--;
					}
					selectionList.updateUI();
					paramList.updateUI();
				}
				else if (mouseEvent.getSource() == selectionList) {
					int[] selectedIndices = (selectionList).getSelectedIndices();
					TableSettingListModel model = null;
					ArrayList<String> mandatoryCols = getMandatoryCols();
					int u = selectedIndices.length - 1;
					while (u >= 0) {
						Object elementToRemove = selectedAttrModel.getElementAt(selectedIndices[u]);
						// In Describe Samples mode a mandatory name ends the handler at once,
						// skipping the refreshes and the Save enabling below.
						if(isFromDescribeSample && mandatoryCols.contains(elementToRemove))
							return;
						String listType = attributeTypeMap.get(elementToRemove.toString());
						// Unlike removeButtonClicked, a name with no group here falls through to
						// the last branch and is added to the ploidy list.
						if (!commonAttrList.contains((elementToRemove.toString()))) {
							if (listType != null && listType.equals("Attributes")) {
								model = (TableSettingListModel)attrList.getModel();
							}
							else if (listType != null && listType.equals("FE Params")) {
								model = (TableSettingListModel)paramList.getModel();
							}
							else if (listType != null && listType.equals("FE Stats")) {
								model = (TableSettingListModel)statList.getModel();
							}
							else if (CGHMessages.getMessage(83135).equals(listType)) {
								model = (TableSettingListModel)qcMetricsList.getModel();
							}
							else{
								model = (TableSettingListModel) ploidyScoresList.getModel();
							}
							model.addElement(elementToRemove);
							selectedAttrModel.removeElement(elementToRemove);
							u--;
						}else{
							// A common name goes back to the stats and QC metrics lists when they
							// lack it, and it leaves the selection only when one of those adds
							// happens.
							if (!((TableSettingListModel)statList.getModel()).getList().contains(elementToRemove)) {
								((TableSettingListModel)statList.getModel()).addElement(elementToRemove.toString());
								selectedAttrModel.removeElement(elementToRemove);
							}
							if (!((TableSettingListModel)qcMetricsList.getModel()).getList().contains(elementToRemove)) {
								((TableSettingListModel)qcMetricsList.getModel()).addElement(elementToRemove.toString());
								selectedAttrModel.removeElement(elementToRemove);
							}
							u--;
						}
					}
					selectionList.updateUI();
					attrList.updateUI();
					statList.updateUI();
					paramList.updateUI();
					qcMetricsList.updateUI();
					ploidyScoresList.updateUI();
				} else if (mouseEvent.getSource() == qcMetricsList) {
					int[] selectedIndices = (qcMetricsList).getSelectedIndices();
					TableSettingListModel model = (TableSettingListModel)qcMetricsList.getModel();
					int u = selectedIndices.length - 1;
					while (u >= 0) {
						Object elementToRemove = model.getElementAt(selectedIndices[u]);
						if (!(selectedAttrModel.getList()).contains(elementToRemove.toString())) {
							selectedAttrModel.addElement(elementToRemove);
							model.removeElement(elementToRemove);
							u--;
							continue;
						}
						CGHJOptionPane
						.showMessageDialog(dlg, CGHMessages.getPattern(
								"ATTRIBUTE_NAME_EXISTS", new Object[] {
										elementToRemove }), CGHMessages
										.getMessage(2005), JOptionPane.ERROR_MESSAGE);
						u--;
					}
					selectionList.updateUI();
					qcMetricsList.updateUI();
				} 
				else if (mouseEvent.getSource() == ploidyScoresList) {
					int[] selectedIndices = (ploidyScoresList).getSelectedIndices();
					TableSettingListModel model = (TableSettingListModel) ploidyScoresList.getModel();
					int u = selectedIndices.length - 1;
					while (u >= 0) {
						Object currentSelectedElement = model.getElementAt(selectedIndices[u]);
						if (!(selectedAttrModel.getList()).contains(currentSelectedElement.toString())) {
							selectedAttrModel.addElement(currentSelectedElement);
							model.removeElement(currentSelectedElement);
							u--;
							continue;
						}
						CGHJOptionPane
						.showMessageDialog(dlg, CGHMessages.getPattern(
								"ATTRIBUTE_NAME_EXISTS", new Object[] {
										currentSelectedElement }), CGHMessages
										.getMessage(2005), JOptionPane.ERROR_MESSAGE);
						u--;
					}
					selectionList.updateUI();
					ploidyScoresList.updateUI();
				}
				// Any double-click on any of the lists enables Save, even when nothing moved.
				saveBtn.setEnabled(true);
			}
		}
	}

}
