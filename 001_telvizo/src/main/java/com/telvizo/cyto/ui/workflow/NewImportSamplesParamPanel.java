/*
 * Builds and drives the sample-import step of a run wizard: the user picks sample files (txt, tif)
 * or design files (xml) in a file chooser, and each chosen file becomes a table row of display
 * name, analysis method and design file. Row data lives in two places, the SampleParameters
 * singleton and the table model; refreshTableData copies the former into the latter, while the
 * table-model listener writes analysis-method edits back the other way. popupFileChooser
 * classifies files into importType codes (1 for txt/xml data files, 2 for images), hands row
 * building to AddDataFiles or AddImageFiles, and then revalidates through enableSaveButton. The
 * flags fromAddDesign, tableModelListenerIsChanging and tableUpdated coordinate the listeners, and
 * shared state such as selected array ids, IVF reference combinations and default settings passes
 * through WorkSpace keys.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.ParameterDialogManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.SingleCellDataStructure;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.WFELauncher;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.DesignWrapper;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.UIProperties;
import com.telvizo.cgh.ui.components.dialogs.DyeFlipDialog;
import com.telvizo.cgh.util.CGHProgressThreadWithotCancelButton;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.telvizo.cgh.util.Util;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.ui.SamplePackInfoDialog;
import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.grid.JideTable;

import de.centigrade.bizlaf.BizLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * This panel allows the user to add arrays, assign designs to the arrays, modify analysis methods and remove
 * arrays.
 */
public class NewImportSamplesParamPanel extends AbstractIWorkflowRunParameterDialog {

	/**
	 * Design status values kept per row in SampleParameters: refreshModelStatus turns READY into
	 * NOT_FOUND, getDefaultAnalysisMethod returns the given name unchanged for NOT_FOUND, and
	 * validateParmeters acts only on PATH_PROVIDED rows.
	 */
	public static final String READY="Ready";
	public static final String ALREADY_PRESENT="Already Present";
	public static final String NOT_FOUND="Not Found";
	public static final String PATH_PROVIDED="Path Provided";
	public static final String NOT_ALLOWED = "Not Allowed";
	/**
	 * Suffix that renameArray appends before a counter, as in 'S1_AUTO3'.
	 */
	public static final String AUTO = "_AUTO";
	/**
	 * Placeholder design value that validateGridTemplate compares against;
	 * getDefaultAnalysisMethod and refreshModelStatus check the same text as a literal.
	 */
	public static String needToImportDesign = "Need to import design file";
	/**
	 * Matches the position of the analysis method column set up in setTreeModel.
	 */
	public static final int ANALYSIS_METHOD_COLUMN_NO=1;
	/**
	 * Keys into the default settings whose values are the default workflow ids; validateParmeters
	 * also stores these texts themselves as a design's default.
	 */
	public static final String DEFAULT_ANALYSIS_METHOD_SNP="SNP";
	public static final String DEFAULT_ANALYSIS_METHOD_CGH="CGH";

	private WorkSpace workSpace = WorkSpace.getInstance();
	private boolean dirty;
	/**
	 * These flags and defaultGenomeBuild are filled from the default settings in initParamValue; a
	 * missing key leaves the field as it was.
	 */
	boolean allowGBOtherThanDefault = false;
	boolean allowAnalysisWithDiffDesignAsFE = false;
    String defaultGenomeBuild = null;
	
	/**
	 * Converts between the analysis-method cell value and its '; '-joined text, and holds the list
	 * built by populateAnalysisMethodList.
	 */
	private CheckBoxListExComboBox analysisMethodComboBox; 

	/**
	 * One entry per imported row: 1 for txt/xml data files, 2 for image files, while
	 * SampleParameters also uses type 0. It is null after reSetAll until checkImportType or the
	 * remove handler rebuilds it.
	 */
	ArrayList<Integer> importType = new ArrayList();
	/**
	 * Set to a fixed marker text by validateParmetersOnRun after it has shown its own error
	 * dialog, and cleared by initParamValue; getErrorString returns it.
	 */
	private String errorString;

	JButton renameArrayButton = new JButton();
	JButton removeButton = new JButton();
	private JButton selectSamples;
	JButton viewImage = new JButton();
	private JButton addDesignButton = new JButton();
	/**
	 * True from the add-design click until that import finishes; while it is set, the table-model
	 * listener ignores events and popupFileChooser refreshes rows in place.
	 */
	boolean fromAddDesign=false;
	/**
	 * Reset to 0 by setTreeModel.
	 */
	public int selectedRow = 0;
	SampleParameters sampleParameters = SampleParameters.getInstance();
	private JCheckBox rememberCheckbox = new JCheckBox(CGHMessages.getMessage(83834));
	/**
	 * Static flag that setTreeModel sets to true.
	 */
	public static Boolean refreshAnalysisMethods = false;
	/**
	 * Row data last built for the model, three columns per row; null when SampleParameters has no
	 * rows.
	 */
	Object[][] tableValues;

	
	/**
	 * Snapshot of the selection taken by the selection listener and consumed and cleared by the
	 * table-model listener.
	 */
	private int[] tableSelectedRows = null;
	/**
	 * Raised while the table-model listener writes values back, so the events those writes fire
	 * are ignored.
	 */
	boolean tableModelListenerIsChanging = false;
	/**
	 * Set by the selection listener so the model listener keeps that snapshot instead of
	 * re-reading the selection.
	 */
	boolean tableUpdated = false;
	private Set<String> invalidRows = new HashSet<String>(); // A set of strings containing the row numbers that have invalid data, used for highlight in background color
	private static final Color YELLOW_COLOR = new Color(255, 255, 46); // yellow color, for the background color of invalid cells.

	/**
	 * Starts with no rows; addDataToTable swaps in new row arrays.
	 */
	ImportSamplesTableModel tableModel = new ImportSamplesTableModel(new Object [][] {});
	
	JideTable experimentTable;

	/**
	 * Creates the table with a renderer that decorates the display-name column, then calls
	 * createUI and initParamValue; initParamValue reads experimentTable and the combo box, so both
	 * must exist before it runs.
	 */
	public NewImportSamplesParamPanel() {
		analysisMethodComboBox=new CheckBoxListExComboBox();
		experimentTable = new JideTable(tableModel){
			private static final long serialVersionUID = 1L;
			
			// Runs for every painted cell. For column 0 it sets tooltips and the invalid-row
			// background, and when painting row 0 or any row whose index is a multiple of 25 it
			// rescans the whole table to decide whether renameArrayButton is enabled, so that
			// quadratic scan runs a few times per repaint rather than once per row.
			public Component prepareRenderer(TableCellRenderer renderer,
                    int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				JComponent jc = (JComponent)c;
				
				// Setting the tool tip for GDN rows for SCAN
				if ((column == 0) && (row >0) &&
					(sampleParameters.getRepeatedGDNRows().contains(row))){
					jc.setToolTipText(CGHMessages.getMessage(32138));
				} 
				// Invalid rows are stored as strings, so the row index goes through String.valueOf
				// before the lookup; setInvalidRows fills the set and enableSaveButton clears it.
				if ((column == 0) && (getInvalidRows()) != null &&
						(getInvalidRows().contains(String.valueOf(row))))
				{
					// Setting the background color to yellow if it has invalid character
					jc.setBackground(YELLOW_COLOR);
				}
				//  set tooltip for GDN column
				if (column == 0) {
					if (sampleParameters.getDuplicateGDNRows().contains(row)) {
						jc.setToolTipText(CGHMessages.getPattern(10007, new String[] {getValueAt(row, column).toString()}));
					} else if (sampleParameters.getType(row).equals(0)) {
	                	jc.setToolTipText(CGHMessages.getMessage(80913));
					}  else {
						jc.setToolTipText(null);
					}
                }
				// Check if the renameArrayButton needs to be displayed
				 //check for the first or for one of the 25 row changes
				if ((row == 0 || row%25 == 0) && column==0 ){
					
					// toEnable turns true if any row that is not type 0 is in SampleParameters'
					// duplicate or repeated row sets, or matches an earlier row after trimming and
					// ignoring case; for example rows 'A' and ' a ' enable the button on the check
					// of row 1.
					boolean toEnable = false;
					int j = experimentTable.getRowCount();
					for (int i = 0; i < j; i++) {
						
						int rowNoToCheck = i; // rows to check for duplicates
						
						// Type-0 rows are never considered here, whether or not they repeat a
						// name.
						if (!sampleParameters.getType(rowNoToCheck).equals(0)) {


							// for SCAN it shows the rename button, if there is any GDN repeated in any row.
							if ((sampleParameters.getDuplicateGDNRows() != null) &&
								 sampleParameters.getDuplicateGDNRows().contains(rowNoToCheck) ||
								(sampleParameters.getRepeatedGDNRows() != null) && 
								 sampleParameters.getRepeatedGDNRows().contains(rowNoToCheck)) {
								toEnable = true;
							} 
							
							// for FE it shows the rename button, if there is any typed in row for GDNs.
							if (rowNoToCheck > 0) {
								// Each row is compared only with earlier rows, so every pair is
								// checked once, and the break stops at the first match.
								for (int k = 0; k < rowNoToCheck; k++) {							
									// rows to compare against for duplicates
									if (((String) (experimentTable.getValueAt(rowNoToCheck,0))).trim()
									   .equalsIgnoreCase(((String) experimentTable.getValueAt(k,0)).trim())) { 
										toEnable = true;
										break;	    						
									}
								}
							}
						} 
					}
					renameArrayButton.setEnabled(toEnable);
				}
				return c;
			}
		};
		createUI();
		initParamValue();
	}

	/**
	 * This method displays the paramPanel.
	 */
	public JPanel getPanelParameter() {
		initParamValue();
		// Flow change during reanalyze
		if (null != workSpace.get(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES) && !workSpace.get(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES).equals(false) && workSpace.get(CytoWorkspaceKeys.IS_REANALYZED_DONE).equals(false)){
			AddAlreadyImportedWorkflows addAlreadyImportedWorkflows = new AddAlreadyImportedWorkflows();
			Object[][] objTableDatas = addAlreadyImportedWorkflows.reanalyzeSamples();
			addDataToTable(objTableDatas);	
			enableButtons(experimentTable.getSelectedRows());
			
			enableSaveButton(true);
			workSpace.set(CytoWorkspaceKeys.IS_REANALYZED_DONE,true);	
		}
		// End of flow change
		refreshTableData();
		return jp;
	}
	
	/*
	 * Builds the contents of this param panel.
	 */
	public void init(JPanel jp) {
		
		jp.setLayout(new GridBagLayout());
		GridBagConstraints constraints = null;
		JPanel jp1 = null;
		

				// tableUpdated is set on every selection event, adjusting ones included, so the
				// model listener knows the selection moved; the row snapshot itself is taken only
				// on the final, non-adjusting event.
				experimentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				tableUpdated = true;
				if (e.getValueIsAdjusting()) {
					return;
				}
				tableSelectedRows = experimentTable.getSelectedRows();
				enableButtons(tableSelectedRows);
			}

		});

		// Propagates an edit of the Analysis Method cell to the selected rows. Events are ignored
		// while the listener itself writes values (tableModelListenerIsChanging) and while a
		// design import runs (fromAddDesign), because both fire model events that are not user
		// edits.
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent evt) {
				if (!tableModelListenerIsChanging && !fromAddDesign) {
					// If a selection event arrived since the last edit, its snapshot is kept and
					// the flag consumed; otherwise the current selection is read now.
					if (tableUpdated == true) {
						tableUpdated = false;
					} else {
						tableSelectedRows = experimentTable.getSelectedRows();   //Getting selected rows from the table.
					}
					
					// Get value from the comboBox
					int selectedRow = evt.getFirstRow();
				    int col = evt.getColumn();
				    
					// Any column other than Analysis Method is ignored. A whole-table change
					// carries column -1 (TableModelEvent.ALL_COLUMNS), and if the model's
					// getColumnName throws for that index the catch below drops the event.
					try {
						if (!tableModel.getColumnName(col).equalsIgnoreCase("Analysis Method")) {
							return;
						} else {
							// table selection cleared, hence the change is ignored
							if (tableSelectedRows==null) {
								return;
							}
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						return;
					}
				     // Raised before the writes below, so the setValueAt calls, which fire further
				     // model events, return early from this listener.
				     tableModelListenerIsChanging = true;
					Object obj = tableModel.getValueAt(selectedRow, col);
					// The cell holds the combo box's selected elements; convertElementToString
					// joins them with '; ', which is why the result is split on that separator.
					String analysisMethod = analysisMethodComboBox.convertElementToString(obj);
					String[] methods = analysisMethod.split("; ");
					//remove default analysis method from string.
					if (methods.length > 0) {
						// When the first entry equals message 81668 it is dropped and the rest
						// rejoined: for 'X; M1; M2' with X that message, the builder yields 'M1;
						// M2; ' and the last two characters are cut, giving 'M1; M2'. If X was the
						// only entry, the result is an empty string.
						if (CGHMessages.getMessage(81668).equals(methods[0].trim()))
						{
							StringBuilder modifiedMethodString = new StringBuilder();
							for (int i= 1;i<methods.length;i++) {
								modifiedMethodString.append(methods[i]);
								modifiedMethodString.append("; ");
							}
							analysisMethod = modifiedMethodString.toString();
							if (analysisMethod.length() > 0)
								analysisMethod = analysisMethod.substring(0, analysisMethod.length()-2);
						}
						
					}
					
					// With several rows selected, every selected row gets the same value in both
					// the model and SampleParameters; with one row selected, the value is written
					// only if that row is the one being edited.
					if (tableSelectedRows.length > 1) {
						for (int i : tableSelectedRows) {
							tableModel.setValueAt(analysisMethod, i, col);
							sampleParameters.setValueByKey(tableModel.getColumnName(col), analysisMethod, i);
						}
					} else {
						// only one row selected: apply the change only to the row being edited
						for (int i : tableSelectedRows) {
							if (experimentTable.getEditingRow() == i) {
								tableModel.setValueAt(analysisMethod, i, col);
								sampleParameters.setValueByKey(tableModel.getColumnName(col), analysisMethod, i);
							}
						}
					}
					// The snapshot is consumed so the next edit starts from a fresh selection, and
					// the guard is lowered only after all writes are done.
					tableSelectedRows = null;
				    tableModelListenerIsChanging = false;
				} else{
					return;
				}
			}
		});
		
		jp1 = getPanelDescription();
		
		constraints =  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1, 5, 0, 5), 0, 0);
		jp.add(jp1, constraints);
		
		jp1 = getImportSamplePanel();
		
		constraints =  new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0); 
		jp.add(jp1, constraints);
		
		jp1 = getTablePanel();
		
		constraints =  new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0);
		jp.add(jp1,constraints);
		WorkSpace.getInstance().set(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL, this);
		 BizLafControl.get().setStyle(jp, CGHPanel.TOOLBAR_SUB_PANEL);
	}
	
	
	
	/**
	 * Creates the four table buttons disabled, with labels, mnemonics and icons, sets the table to
	 * multi-row selection without column reordering, and puts a hint label on the left and the
	 * buttons on the right of one row above the scroll pane. The two sub-panels share grid cell
	 * (0,0) and are told apart only by their WEST and EAST anchors.
	 */
	private JPanel getTablePanel() {
		
		URL imgURLAddDesign = ImageResource.class.getResource("addDesignIcon.png");
		URL imgURLDelete = ImageResource.class.getResource("deleteIcon.png");
		URL imgURLViewImage = ImageResource.class.getResource("viewImageIcon.png");
		setButtonProperties(addDesignButton,CGHMessages.getMessage(81067),KeyEvent.VK_A,new ImageIcon(imgURLAddDesign));
		setButtonProperties(removeButton,CGHMessages.getMessage(81068),KeyEvent.VK_D,new ImageIcon(imgURLDelete));
		setButtonProperties(viewImage,CGHMessages.getMessage(81069),KeyEvent.VK_V,new ImageIcon(imgURLViewImage));
		setButtonProperties(renameArrayButton,CGHMessages.getMessage(81469),KeyEvent.VK_R,new ImageIcon(imgURLViewImage));
		
		JLabel label = new JLabel(CGHMessages.getMessage(80983));
		// On macOS a different hint text is shown, and further down the view-image button is left
		// out of the layout.
		if(Util.isMacOS){
			label = new JLabel(CGHMessages.getMessage(80993));
		}
		label.setForeground(new Color(27,106, 164));
		
		CGHUtil.setHeaderRendererForTable(experimentTable, false);
		experimentTable.setAutoResizeMode(JideTable.AUTO_RESIZE_ALL_COLUMNS);
		experimentTable.getTableHeader().setResizingAllowed(true);
	    experimentTable.getTableHeader().setReorderingAllowed(false);
	    experimentTable.setShowGrid(true);
	    experimentTable.setPreferredScrollableViewportSize(new Dimension(700,20));
	   
		experimentTable.setRowSelectionAllowed(true);
		experimentTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// A RowMouseListener is attached to the table and another to its scroll pane, so mouse
		// events on either reach one.
		experimentTable.addMouseListener(new RowMouseListener(experimentTable,true));
		JScrollPane sp = new JScrollPane(experimentTable);
		sp.addMouseListener(new RowMouseListener(experimentTable,true));
		sp.setBorder(MainMenuTabs.Panel_Rounded_Border);
		
		JPanel jp1 = new JPanel(new GridBagLayout());
		
		jp1.setOpaque(false);
		
		CGHPanel jp2 = CGHPanel.createNewPanel();
		CGHPanel jp3 = CGHPanel.createNewPanel();
		jp2.setLayout(new GridBagLayout());
		jp3.setLayout(new GridBagLayout());
		
		jp1.add(sp, new GridBagConstraints(0,1,5,2,1.0,0.4d,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		jp1.add(jp3, new GridBagConstraints(0,0,2,1,1.00,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		jp1.add(jp2, new GridBagConstraints(0,0,2,1,1.00,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		jp3.add(label, new GridBagConstraints(2,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,2,0,5),0,0));
		jp2.add(renameArrayButton, new GridBagConstraints(3,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,1,0,1),0,0));
		if(!Util.isMacOS)
			jp2.add(viewImage, new GridBagConstraints(4,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,1,0,1),0,0));
		jp2.add(addDesignButton, new GridBagConstraints(5,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,1,0,1),0,0));
		jp2.add(removeButton, new GridBagConstraints(6,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(2,1,0,0),0,0));
		
		return jp1;
	}

	/**
	 * Every button starts disabled; enableButtons and the table renderer turn them on later. The
	 * text position is set twice, and the later RIGHT setting is the one in effect, placing the
	 * label to the right of the icon.
	 */
	private void setButtonProperties(JButton button,String label,int mnemonic,ImageIcon img) {
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setText(label);
		button.setMaximumSize(new Dimension(50,5));
		button.setEnabled(false);
		button.setMnemonic(mnemonic);
		button.setIcon(img);
		button.setHorizontalTextPosition(SwingConstants.RIGHT);
		button.setFocusable(false);
	}	 
   
	
	/**
	 * Creates the selectSamples button itself, so initListeners, which attaches a listener to that
	 * button, has to run after this method.
	 */
	private JPanel getImportSamplePanel() {
		JPanel jp = null;
		JPanel jp3 = new JPanel();
		jp3.setOpaque(false);
		jp3.setLayout(new GridBagLayout());
		selectSamples = new JButton(CGHMessages.getMessage(81070));
			selectSamples.setFocusable(false);
			JLabel jl2 = new JLabel(CGHMessages.getMessage(81071));
			
			jp3.add(jl2, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(10,5,0,2),0,0));
			
			
			jp3.add(selectSamples, new GridBagConstraints(2,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,2,0,4),0,0));
			UIProperties.setProperties(jl2, UIProperties.LABELSTYLE.PLAIN);
			UIProperties.setProperties(selectSamples, false);
			jp = jp3;
		return jp;
	}
	
	/**
	 * Gives new display names to table rows whose name is in the given list, skipping type-0 rows.
	 * A name already in the database becomes name + _AUTO + n, where n starts one above the
	 * highest stored auto-rename count and grows until the database reports no sample with that
	 * name; the candidate is then bumped further while another table row holds it. Each new name
	 * goes to the table and to SampleParameters, and setAllGDNs runs once at the end.
	 */
	private void renameArray(List<String>toRenameDuplicateList) {
		int exisitingCount = 0;
		for(int i = 0; i < experimentTable.getRowCount(); i++) {
			String GDN = (String)experimentTable.getValueAt(i,0);
			if(toRenameDuplicateList.contains(GDN)) {
					String newGDN = GDN;
					// The counter restarts at 1 for every row, so a name that is only repeated
					// inside the table, not in the database, starts at _AUTO1.
					exisitingCount = 1;
					if(!sampleParameters.getType(i).equals(0)) {
						try {
							// The persistence lookup returns a count of stored samples with this
							// name; the cast expects an Integer result.
							if ((Integer)PersistenceManager.getReference().getValue("WorkflowStatus", newGDN.trim(), "IS_MICROARRAY_WITH_GDN_PRESENT", null) > 0) {						
								exisitingCount = AbstractPersistenceType.getInstance().getHighestAutoRenamCount(newGDN+AUTO);
								exisitingCount++;
								// Example: with 'S1' in the database and a highest count of 2, the
								// first candidate is 'S1_AUTO3'; if that also exists, 'S1_AUTO4'
								// is tried, and so on until the status is 0.
								while (true) {
									newGDN = GDN+AUTO+exisitingCount;
									int status = (Integer)PersistenceManager.getReference().getValue("WorkflowStatus", newGDN.trim(), "IS_MICROARRAY_WITH_GDN_PRESENT", null);
									exisitingCount++;
									if(status == 0 ){
										break;
									}
								}
							}
						} catch (CGHException e1) {
							// A failed lookup is only printed, and the row goes on with whatever
							// candidate name it had reached.
							e1.printStackTrace();
						} catch (IncompleteImportException e1) {
							e1.printStackTrace();
						}
						// Trace for two rows both named 'A' and not in the database: row 0 finds
						// row 1 equal to 'A' and becomes 'A_AUTO1'; row 1 then finds no other row
						// named 'A' and keeps 'A'. In this case only row 0 is renamed.
						for (int j = 0; j< experimentTable.getRowCount();j++) {
							if (((String)experimentTable.getValueAt(j,0)).equals(newGDN)) { 
								if(i != j) {
									while(true) {
										newGDN = GDN+AUTO+exisitingCount;
										exisitingCount++;
										if(!(isArrayNamePresentInTable(newGDN, j))){      // check if the new GDN is not present in table
											break;	 
										}
									}
								} // if i!= j - different Rows
							} // if value == newGDN
						} //for j loop - loop for duplicate values on table
						experimentTable.setValueAt(newGDN, i,0);
						sampleParameters.setGlobalDisplayNameById(newGDN, i);
					}
			} //if toreanamelist
		}// for i
		sampleParameters.setAllGDNs();
	}
	
	/**
	 * Exact, case-sensitive match of column 0 against the name in any row except curRowNo; it
	 * stops at the first hit.
	 */
	private boolean isArrayNamePresentInTable(String name , int curRowNo) {
		boolean exists = false;
		int j = experimentTable.getRowCount();
		for (int i = 0; i < j; i++) {
			if (((String)experimentTable.getValueAt(i,0)).equals(name)) { 
				if(curRowNo != i) {
					exists = true;
					break;
				}
			}
		} //for loop till end of table
		return exists;
	} // isArrayNamePresentInTable
	
	/**
	 * Attaches the action listeners of the rename, remove, view-image, add-design and
	 * select-samples buttons; selectSamples is created in getImportSamplePanel, so this must run
	 * after the panel is built.
	 */
	public void initListeners() {
		
		 // Collects names to rename from two sources: names that already exist in the database
		 // (trimmed) and names that occur more than once in the table (exact text). Example: rows
		 // 'A', 'A', 'B' with 'B' in the database give the list ['B', 'A']. If the list is empty,
		 // SampleParameters' duplicate name and row sets are cleared instead.
		 renameArrayButton.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
				 // Commits any open cell edit first, so the names read from the table include the
				 // value being typed.
				 stopEditing();
				 int rowCount = experimentTable.getRowCount();
				 ArrayList<String> duplicateList = new ArrayList<String>();
				// if there are samples with GDNs that already exists in StatusTable rename gdn with same name 						
					for(int i=0;i < rowCount; i++){
						String newGDN = ((String)experimentTable.getValueAt(i,0));
						try {
							if ((Integer)PersistenceManager.getReference().getValue("WorkflowStatus", newGDN.trim(), "IS_MICROARRAY_WITH_GDN_PRESENT", null) > 0) {
								duplicateList.add(newGDN.trim());
							} 
						} catch (CGHException e1) {
							e1.printStackTrace();
						} catch (IncompleteImportException e1) {
							e1.printStackTrace();
						}
					} // for i

					// dupGDNs is the list of names seen so far; a name already in it is a repeat.
					List<String> dupGDNs = new ArrayList<String>();
					// FE duplicate GDN check. put into a list, check if it is already present in duplicateList. else add the present one to dup list and add its name to the list
					for (int i=0;i < rowCount; i++){
						String newGDN = ((String)experimentTable.getValueAt(i,0));
						if(dupGDNs.contains(newGDN)){
						// Check if the duplicate list contains the newGDN if it does not we add name to duplicate List
							if (!duplicateList.contains(newGDN))
								duplicateList.add(newGDN);
						} else {
							dupGDNs.add(newGDN);
						}
					}	// end of for i
					
					if(duplicateList.size() > 0) {
							renameArray(duplicateList);
					} else {
						// Reset the values for duplicateGDNRows for SCAN/BEADChip
						if (sampleParameters.getDuplicateGDNs() != null) { 
							sampleParameters.getDuplicateGDNs().clear();
						}
						if (sampleParameters.getDuplicateGDNRows() != null) {
							sampleParameters.getDuplicateGDNRows().clear();
						}
					}
			}
		 });
				 
		// Removes the selected rows. For IVF single-cell imports (row 0 IVF and type 2) with only
		// part of the table selected, the selection grows to all rows sharing the selected array
		// ids once the user confirms. Removing every row resets the panel, the wizard's next
		// button and the IVF workspace keys; otherwise the rows leave the selected-array-id lists,
		// SampleParameters and the model, in that order. Afterwards importType is rebuilt from
		// SampleParameters and the counters, buttons and job name and description are reset.
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopEditing();
				int[] selectedRows = experimentTable.getSelectedRows();
				int[] deleteRows;
				if ((selectedRows.length>0)  && selectedRows.length<experimentTable.getRowCount()
						&& (sampleParameters.isIVF(0)) && (sampleParameters.getType(0) == 2)) {
					deleteRows = getRowsToBeDeletedForSingleCell(selectedRows);
				} else {
					deleteRows = selectedRows;
				}
				
				
				if(deleteRows != null && deleteRows.length >0) {
					// Display names are captured before anything is removed, because
					// deleteIVFParameters needs them after SampleParameters has been cleared or
					// shortened.
					List<String> tempGDNs = new ArrayList<String>();
					for(int i : deleteRows) {			
						String gdn = (String) sampleParameters.getGlobalDisplayName().get(i);
						tempGDNs.add(gdn);
					}
					// Deleting as many rows as SampleParameters holds is handled as deleting
					// everything.
					if(deleteRows.length == sampleParameters.getLength()) {
						reSetAll( ); 		
						NewRunWorkflowDialog runWizard = (NewRunWorkflowDialog)workSpace.get(CytoWorkspaceKeys.RUN_WORKFLOW_DIALOG_NEW);
						if (runWizard != null) {
							runWizard.enableNextButton(false);
						}
						tableModel.clearTable();
						sampleParameters.clearAll(); 
						selectSamples.setEnabled(true);
						if (null != workSpace.get(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES) && workSpace.get(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES).equals(true)){
							workSpace.set(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES, false);
						}
						deleteIVFParameters(tempGDNs);
						workSpace.set(CytoWorkspaceKeys.IVF_REFERENCE_SAMPLE_CHANNEL_COMBINATION,null);
						workSpace.set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION,null);
						workSpace.set(CytoWorkspaceKeys.IS_IVF_SAMPLE, false);
						workSpace.set(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE, false);
					} else {
					 if (1 == 1) {
						// The actual-row mapping reads SampleParameters, so it is computed before
						// removeElementByRow changes it.
						removeReanalyzedRowsFromTable(sampleParameters.getActualRow(deleteRows, 0));
						sampleParameters.removeElementByRow(deleteRows);
						tableModel.deleteRows(deleteRows);
						WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());  // synch to deleted rows after delete, as removed rows can cause dirty otherwise 
						if(WorkSpace.getInstance().getSelectedWorkflow() != null) {
							WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false) ;
						}
						deleteIVFParameters(tempGDNs);
				     }
				   }
				 }
				// reSetAll may have left importType null, so it is recreated before being refilled
				// from SampleParameters' types.
				if(importType == null) {
					importType = new ArrayList();
				} else {
					importType.clear();
				}
				if(sampleParameters.getType() != null) {
					importType.addAll(sampleParameters.getType());
				}
				enableButtons(experimentTable.getSelectedRows());
				experimentTable.clearSelection();
				enableSaveButton(true); // this is used to remove the error if a wrong entry was made earlier.
				fromAddDesign = false;
				if(experimentTable.getRowCount() == 0)
					renameArrayButton.setEnabled(false);
				int totalCount = experimentTable.getRowCount();
				JLabel totalSlidesLabel = NewRunWorkflowDialog.getLabel();
				if (totalSlidesLabel != null) {
					totalSlidesLabel.setText(CGHMessages.getPattern(81473, new Integer[] {totalCount}));
				}
				// The workspace count is updated here even when the label is absent, unlike the
				// file-chooser path, which sets it only together with the label.
				workSpace.set(CytoWorkspaceKeys.NO_OF_SELECETED_SAMPLES, totalCount);
				workSpace.set(CytoWorkspaceKeys.JOB_NAME,null);
				workSpace.set(CytoWorkspaceKeys.JOB_DESCRIPTION,null);
				
			}
		});//removebutton
		
		// Opens the image behind the selected row with an external program: the row is mapped to
		// an index among image rows, and the image file at that index in AddImageFiles' list is
		// passed to the program under WFELauncher.getFELocationPath() with an openimagefile
		// command. Nothing is opened when the IMAGE_PACK_INFO parameter is missing or empty, and
		// any failure is logged.
		viewImage.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				int selectedRow = experimentTable.getSelectedRow();

				// With no row selected, an error dialog is shown instead.
				if (experimentTable.getSelectedRow() == -1) {
					String message = CGHMessages.getMessage(80921);
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), message,CGHMessages.getMessage(2005),JOptionPane.ERROR_MESSAGE);
					return;
				}

				try {
					// getActualRow with type 2 turns the table row into an index among image rows,
					// the same index used into the image file list below.
					selectedRow = sampleParameters.getActualRow(selectedRow, 2);
					
					String[] imageFileArray=null;
					String packInfoToCheck = sampleParameters.getOtherValuesByType(2, "IMAGE_PACK_INFO");
					if(packInfoToCheck !=null && packInfoToCheck.length()>= 1) {
						imageFileArray=CGHUtil.convertPipeSeperatedStringToStringArray(packInfoToCheck);
						
					}
					
					if (imageFileArray != null) {
						int counter = 0;
						
						
						for (String temp : imageFileArray) {
							counter = counter + Integer.parseInt(temp);
							if (counter > selectedRow) {
								break;
							}
						}
						AddImageFiles dataFiles =  new AddImageFiles();
						String[] fileArray = dataFiles.getListofImageFiles();
						String fileNameToOpen = fileArray[selectedRow];
						
						String cmdCreateSessionDir = "\""+WFELauncher.getFELocationPath()+ "FeNoWindows.exe" + "\"" + " -c openimagefile \""+fileNameToOpen+"\"";

						Runtime.getRuntime().exec(cmdCreateSessionDir);
						
					} 
				
				}catch(Exception exception) {
					objLogger.error(new CGHException(1000, exception));
					exception.printStackTrace();
				}
			}
		});

		//addPackButton
		addDesignButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (CGHUtil.isCommonStoragePathAccessible()) {
					fromAddDesign = true;
					popupFileChooser(false);
				}
				else {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(84095),CGHMessages.getMessage(2004),JOptionPane.WARNING_MESSAGE);
				}
			} 
		});

		//selectSamples
		selectSamples.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Workflow Submission")) {
					try {
						stopEditing();
					} catch (ArrayIndexOutOfBoundsException exp) {
						refreshTableData();
				    	stopEditing();
					}
					ValidateTableData validateTableData = new ValidateTableData(experimentTable);
					if (validateTableData.isDuplicateName()){
						fromAddDesign = false;
						popupFileChooser(true);
					}
				} else {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(84069,new Object[] {"Workflow Submission"} ),CGHMessages.getMessage(81009),JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}// initListeners
	
	/**
	 * Asks the user to confirm deleting all rows that share the array ids of the selected rows,
	 * used for single cell (IVF) samples.
	 * @param rows the selected rows
	 * @return the rows to delete, or an empty array if the user declined
	 */
	private int[] getRowsToBeDeletedForSingleCell(int[] rows) {

		// Holds array ids; as a set, each id appears once however many of its rows were selected.
		Set<String> gdns = new HashSet<String>();
		for (int i = 0; i < rows.length; i++) {
			gdns.add(sampleParameters.getArrayId(rows[i]));
		}
		JPanel panel = new JPanel(new BorderLayout());

		JTextArea jTextArea = new JTextArea(3, 10);
		jTextArea.setEditable(false);
		jTextArea.setWrapStyleWord(true);
		jTextArea.setBackground(Color.white);
		jTextArea.setText(String.join("\n",gdns));
		panel.add(new JLabel(CGHMessages.getMessage(84352)), BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(jTextArea);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		panel.add(scrollPane, BorderLayout.SOUTH);
		int val = CGHJOptionPane.showOptionDialog(CGHUIManager.getParentComponent(), panel, CGHMessages.getMessage(84353),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
						new String[] { CGHMessages.getMessage(84353), CGHMessages.getMessage(84354) },
						CGHMessages.getMessage(84354));

		// Index 1 is the second option, which is also the preselected one, and -1 means the dialog
		// was closed; both cancel the delete.
		if ((val == 1) || (val == -1))
			return new int[0];

		// Each id contributes every row from its first to its last occurrence in the array-id
		// list, inclusive, so the rows of one id are expected to be contiguous. Example: ids [a,
		// a, b, b, b] with row 3 selected give rows 2, 3 and 4, returned in ascending order.
		Set<Integer> actualRows = new HashSet<Integer>();
		ArrayList<String> arrayIds = sampleParameters.getArrayId();
		for (String gdn : gdns) {
			actualRows.addAll(IntStream.rangeClosed(arrayIds.indexOf(gdn), arrayIds.lastIndexOf(gdn)).boxed()
					.collect(Collectors.toList()));
		}
		return actualRows.stream().sorted().mapToInt(s -> s).toArray();
	}
	/**
	 * Drops the single-cell structures whose display name is among the deleted names from every
	 * list in the IVF reference map, and removes each one's external reference entry from
	 * persistence. Matches are gathered in toDelete and removed after the loop rather than during
	 * the for-each over the same list, and the map is then stored back. A null or empty name list
	 * does nothing.
	 */
	private void deleteIVFParameters(List<String> deletedGDNs){
		if (deletedGDNs == null ||deletedGDNs.size() == 0  ){
			return ;
		}
		Object ivfReferenceSamplesObject = WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
		if (ivfReferenceSamplesObject != null) {
			Map<String, List<SingleCellDataStructure>> resultMap = (Map<String, List<SingleCellDataStructure>>) ivfReferenceSamplesObject;
			for (Map.Entry<String, List<SingleCellDataStructure>> resultEntry : resultMap.entrySet()) {
				List<SingleCellDataStructure> singleCellStructures = resultEntry.getValue();
				List<SingleCellDataStructure> toDelete = new ArrayList<SingleCellDataStructure>();
				for (SingleCellDataStructure singleCellStructure : singleCellStructures) {
					if (deletedGDNs.contains(singleCellStructure.getGlobalDisplayName())) {
						toDelete.add(singleCellStructure);
						AbstractPersistenceType.getInstance().removeExternalReferenceParameterGDNEntry(singleCellStructure.getGlobalDisplayName());
					}
				}
				if (toDelete.size() > 0) {
					singleCellStructures.removeAll(toDelete);
				}
			}
			WorkSpace.getInstance().set(CytoWorkspaceKeys.IVF_REFERENCE_SAMPLE_CHANNEL_COMBINATION,resultMap); // set result map of selected files
		}
	}
	
	/**
	 * Commits the active cell edit so the model holds the typed value; nothing happens when no
	 * cell is being edited.
	 */
	public void stopEditing() {
		if ((experimentTable != null) && (experimentTable.getEditingRow() != -1) && (experimentTable.getEditingColumn() != -1)) {
			experimentTable.getCellEditor(experimentTable.getEditingRow(), experimentTable.getEditingColumn()).stopCellEditing();
		}
	}

	/**
	 * Installs the given array as the model's rows without copying it, refreshes SampleParameters'
	 * row-type map and fires a full data change, which reaches the table-model listener as an
	 * all-columns event.
	 */
	private void addDataToTable(Object[][] existingTableData) {
		tableModel.rowData = existingTableData;
		sampleParameters.refreshRowTypeHashMap();
		tableModel.fireTableDataChanged();
		experimentTable.validate();
		experimentTable.repaint();
	}

	/**
	 * Opens a multi-select file chooser in sample mode (true: txt and tif, txt only on macOS) or
	 * design mode (false: xml), starting in the remembered default folder. Chosen files are sorted
	 * into data files, images and single-cell data files, the mixing rules are checked, and
	 * AddDataFiles and AddImageFiles build the rows; each rejected case shows a message,
	 * revalidates and returns. The finally block restores the cursor and updates the sample count.
	 */
	private void popupFileChooser(boolean fileSelectionValue) {
		String defaultPath = null;
		if (fileSelectionValue) {
			defaultPath = (String) workSpace.get(CytoWorkspaceKeys.DEFAULT_ARRAY_INPUT_PATH);
		} else {
			defaultPath = (String) workSpace.get(CytoWorkspaceKeys.DEFAULT_DESIGN_INPUT_PATH);
		}
		if (defaultPath == null) {
			defaultPath = "";
		}
		// A missing default path falls back to an empty string before the chooser is created.
		final JFileChooser chooser = new JFileChooser(defaultPath);
		
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		rememberCheckbox.setSelected(false);
		// Takes the chooser's child at index 2 and re-adds it at the same position, wrapped in a
		// panel with the remember checkbox, so the layout depends on the chooser's own child
		// order.
		Component currentSelectionChangeComponent = chooser.getComponent(2);

		JPanel jp = new JPanel();
		jp.setLayout(new GridBagLayout());
		
		jp.add(currentSelectionChangeComponent, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		jp.add(rememberCheckbox,  new GridBagConstraints(0,1,1,1,0.0,0.2,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		if(Util.isMacOS){
			JLabel redNote = new JLabel(CGHMessages.getMessage(84305));
			redNote.setIcon(new ImageIcon(ImageResource.class.getResource("warning.gif")));
			redNote.setFont(redNote.getFont().deriveFont(Font.PLAIN, 10f));
			redNote.setForeground(Color.red);
			jp.add(redNote,  new GridBagConstraints(0,2,1,1,0.0,0.2,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(5,0,0,0),0,0));
		}
		chooser.add(jp, 2);

		// The filter tests the end of the lowercase name without a dot, and folders are always
		// accepted so the user can navigate.
		chooser.setFileFilter(new FileFilter() {	
			public boolean accept(File file) {
				String filename = file.getName().toLowerCase();
				if(fileSelectionValue) {
					if(Util.isMacOS) { // for mac show only txt files
						if (file.isDirectory()  || filename.endsWith("txt"))
							return true;
						else
							return false;
					}
					if (file.isDirectory()  || filename.endsWith("txt") || filename.endsWith("tif"))
							return true;
						else
							return false;
					}
					else {
						if (file.isDirectory()  || filename.endsWith("xml"))
							return true;
						else
							return false;
						}
			}

			public String getDescription() {

				if(fileSelectionValue)
				{	
					if(!Util.isMacOS)
					 return CGHMessages.getMessage(80909);
					else
					return CGHMessages.getMessage(80970);
				}
				else
					return CGHMessages.getMessage(80910);
			}
		});

		int returnVal = chooser.showOpenDialog(CGHUIManager.getParentComponent());

		if (returnVal == JFileChooser.APPROVE_OPTION) 
		{
			File[] selectedFiles = chooser.getSelectedFiles();
			// Remembering stores the parent folder of getSelectedFile as the default for the
			// current mode; with several files chosen, that is the folder of whichever file the
			// chooser reports as selected.
			if (rememberCheckbox.isSelected()) {
				try {
					if (fileSelectionValue){
						workSpace.set(CytoWorkspaceKeys.DEFAULT_ARRAY_INPUT_PATH, chooser.getSelectedFile().getParentFile().getAbsolutePath());
					}
					else{
						workSpace.set(CytoWorkspaceKeys.DEFAULT_DESIGN_INPUT_PATH, chooser.getSelectedFile().getParentFile().getAbsolutePath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ArrayList<File> imageFileList = new ArrayList<File>();
			ArrayList<File> fileList = new ArrayList<File>();
			ArrayList<File> allList = new ArrayList<File>();
			ArrayList<File> fileListSC = new ArrayList<File>();
			int countFEFiles = 0;
			int cntImages = 0;
			int countSCfile = 0;
			int countSCAmadid = 0;
			ArrayList<String> imageFiles = new ArrayList<String>();
			// The wait cursor set here is reset in the finally block below, on early returns as
			// well.
			CGHUIManager.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			try {

			new AddDataFiles(fromAddDesign);
			ArrayList<File> listofscan = new ArrayList<File>();
			ArrayList<String> listOfLibNos = new ArrayList<String>();
			ArrayList<String> listOfGDNsScan = new ArrayList<String>();
			ArrayList<String> listOfFullScanFileNames = new ArrayList<String>();
			// libCounter supplies fallback library numbers for txt files whose barcode cannot be
			// read.
			int libCounter = 1; // Counter for the library number.
			StringBuilder beadChipFilePath = new StringBuilder();
			String strBeadChipFilePath = "";
			for (int i = 0; i<selectedFiles.length; i++) {
				// A file that no longer exists stops the whole import with an error; nothing has
				// been handed to the row builders at that point.
				if (!selectedFiles[i].exists()) {
					String toDisplayMsg = "Selected file is not valid.\n"
							+ " File: '" + selectedFiles[i].getName() + "'";
					CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(), toDisplayMsg,
							CGHMessages.getMessage(31803),
							JOptionPane.ERROR_MESSAGE);
					if (enableSaveButton(true)) {
						workSpace.set(
								CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL,
								this);
					}
					enableButtons(experimentTable.getSelectedRows());
					return;
				}
				if(importType == null) {
					importType = new ArrayList<Integer>();
				}
				// In sample mode, txt files become data rows (type 1) and tif/tiff images become
				// image rows (type 2); any other ending gets no entry at all.
				if(fileSelectionValue) {
					// SCAN format (txt) files
					if(selectedFiles[i].getAbsolutePath().toLowerCase().endsWith("txt")) {
						importType.add(1);
						if (CytoUtil.isSingleCellSupportedFEFile(selectedFiles[i].getAbsolutePath())) {
							countSCfile++;
							fileListSC.add(selectedFiles[i]);
						}
						allList.add(selectedFiles[i]);
						countFEFiles++;
						listofscan.add(selectedFiles[i]);
						
						// for scan generating single LibraryFile for all the FileNames.
						String strFullFileName = selectedFiles[i].getAbsolutePath();
						String strRandomLibNo = "";
						try{
							 strRandomLibNo = DyeFlipDialog.getBarcode(selectedFiles[i].getAbsolutePath());
						}catch(IOException e){
							e.printStackTrace();
						}
						// if error while getting the Randomlibno setting to default.
						if (strRandomLibNo == null || strRandomLibNo.equals(" ")) {
							strRandomLibNo = String.valueOf(libCounter++);
						} else if (strRandomLibNo.equals("1")) {
							if (libCounter != 1)
								strRandomLibNo = String.valueOf(libCounter);
							libCounter++;
						}
						
						// Added to libnumber to the full Path name under header "FEPath".
						String strScanFilePath = "";
						String strGDN = strRandomLibNo;
						String recoverGdn = strGDN;

						listOfLibNos.add(strRandomLibNo);
						// getName has no folder part, so getNameWithoutPath returns it unchanged
						// and the whole file name is replaced by the library number:
						// '/data/s1.txt' with number '2' becomes '/data/2'. These paths are joined
						// with '|' into strBeadChipFilePath.
						strScanFilePath = (strFullFileName).replace(getNameWithoutPath(selectedFiles[i].getName()), strGDN);
						listOfGDNsScan.add(recoverGdn);				
						listOfFullScanFileNames.add(selectedFiles[i].getAbsolutePath());
						// Adding the full Path name to the string and creating BeadChip file
						beadChipFilePath.append(strScanFilePath);
						beadChipFilePath.append("|");
						// Creating a single Library file.
						strBeadChipFilePath = beadChipFilePath.toString();
						continue;	
					} else if (selectedFiles[i].getAbsolutePath().toLowerCase().endsWith("tif") || selectedFiles[i].getAbsolutePath().toLowerCase().endsWith("tiff")) {
						cntImages++;
						imageFiles.add(selectedFiles[i].getAbsolutePath());
						importType.add(2);
						imageFileList.add(selectedFiles[i]);
					}
					// Checks for (xml) FE file
				} else {
					if(selectedFiles[i].getAbsolutePath().toLowerCase().endsWith("xml")) {
						importType.add(1);
						if (CytoUtil.isSingleCellSupportedFEFile(selectedFiles[i].getAbsolutePath())) {
							countSCfile++;
							fileListSC.add(selectedFiles[i]);
						}
						allList.add(selectedFiles[i]);
						countFEFiles++;
						fileList.add(selectedFiles[i]);
						continue;
					} else {
					// if file is not a valid image file then stop
						if(!(selectedFiles[i].getAbsolutePath().toLowerCase().endsWith("tif") || selectedFiles[i].getAbsolutePath().toLowerCase().endsWith("tiff"))){
							String[] args = {selectedFiles[i].getAbsolutePath()};
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
									CGHMessages.getPattern(10005, args));
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80592),CGHMessages.getMessage(31803),JOptionPane.ERROR_MESSAGE);
							if (enableSaveButton(true)) {
								workSpace.set(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL, this);
							}
							enableButtons(experimentTable.getSelectedRows());
							return;
						}
						cntImages++;
						imageFiles.add(selectedFiles[i].getAbsolutePath());
						importType.add(2);
						imageFileList.add(selectedFiles[i]);
					}
				}
			}
			// Brings importType in line with SampleParameters before the mixing checks.
			checkImportType();
			
			// Image barcodes are resolved to design identifiers only when both images and
			// single-cell data files were chosen, counting those that are single-cell designs.
			if (cntImages > 0 && countSCfile > 0) {
				for (int i = 0; i < imageFiles.size(); i++) {
					String barcode = UtilityUtil.getBarcodeFromImage(imageFiles.get(i));
					String amadid = null;
					if (barcode != null) {
						try {
							amadid = CGHUtil.getDesignIdentifier(barcode);
							if (CytoUtil.isSingleCellAmadid(amadid)) {
								countSCAmadid++;
							}
						} catch (CGHException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Validation : single cell files cannot be imported together with single cell images
			if (countSCfile > 0 && countSCAmadid > 0) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getMessage(83881),
						CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
				if (enableSaveButton(true)) {
					workSpace.set(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL,
							this);
				}
				enableButtons(experimentTable.getSelectedRows());
				return;
			} 
			// The paths of the single-cell data files, each followed by '|', are saved into the
			// current workflow as WS_CURRENT_IVF_FE_IMPORT.
			if (countSCfile > 0) {
				StringBuilder scanPathToSetinWorkspace = new StringBuilder();
				for (int i =0 ; i < fileListSC.size(); i++) {
					scanPathToSetinWorkspace.append(fileListSC.get(i).getAbsolutePath());
					scanPathToSetinWorkspace.append("|"); 
				}
				CGHUtil.saveParameterInCurrentWorkflow(501, "WS_CURRENT_IVF_FE_IMPORT", "WS_CURRENT_IVF_FE_IMPORT",
						"STRING", scanPathToSetinWorkspace.toString());
			}
			// Taken only when no images were chosen and every data file is a single-cell file. If
			// the files carry design information, the pack-info dialog runs first; an IVF sample
			// then builds its rows from the reference combination in the workspace and returns
			// early, while otherwise a blank CURRENT_IMAGE_PACK_INFO sets countFEFiles to 0 so the
			// generic data-file path below is skipped.
			if (cntImages == 0 && countSCfile > 0 && countSCfile == countFEFiles) {
				List<String> supportedFEFiles = new ArrayList<String>();
				for (File file : fileListSC) {
					supportedFEFiles.add(file.getAbsolutePath());
				}
				if (CytoUtil.checkForDesignInFEFile(supportedFEFiles)) {
					SamplePackInfoDialog samplePackInfoDialog = new SamplePackInfoDialog();
					try {
						samplePackInfoDialog.setFEFileAnalysis(true);
						samplePackInfoDialog.display();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Object currentCombination = WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
					if (WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE) != null && Boolean.valueOf(WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE).toString())) {
						// Without a current combination the import ends here with no rows added;
						// the finally block still resets the cursor.
						if (currentCombination == null) {
							return;
						} 
						AddDataFiles singleCellDataFiles = new AddDataFiles(fromAddDesign);
						ArrayList<File> referenceFiles = new ArrayList<File>();
						Object referenceCombination = WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
						if (referenceCombination != null) {
							String barcode = "";
							ArrayList<String> referenceGDNs = new ArrayList<String>();
							// Collects the reference files and display names of every structure in
							// the combination; the barcode kept is the one from the last structure
							// visited.
							for (Map.Entry<?, ?> entry : ((Map<?, ?>) referenceCombination).entrySet()) {
								for (SingleCellDataStructure singleCellStructure : (List<SingleCellDataStructure>) entry.getValue()) {
									barcode = singleCellStructure.getBarCode();
									referenceFiles.add(new File(singleCellStructure.getRefFile()));
									referenceGDNs.add(singleCellStructure.getGlobalDisplayName());
								}
							}
							tableValues = singleCellDataFiles.setSelectedSingleCellFEFiles(referenceFiles, referenceGDNs, barcode, referenceFiles, fileList);
							if (tableValues != null && !fromAddDesign) {
								addDataToTable(tableValues);
							} else if (fromAddDesign) {
								tableModel.fireTableDataChanged();
								tableModel.refreshAnalysisMethodColumn();
								setTreeModel();
								fromAddDesign = false;
							}
							WorkSpace.getInstance().set(CytoWorkspaceKeys.SINGLECELL_GDNS, null);
							WorkSpace.getInstance().set(30274, null);
							if (enableSaveButton(true)) {
								workSpace.set(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL, this);
							}
							enableButtons(experimentTable.getSelectedRows());
							return;
						}
					} else {
						// Checking the Image_pack_info length 
						String packList;
						packList = CGHUtil.getParameterValueofCurrentWorkflow("CURRENT_IMAGE_PACK_INFO");
						if (packList != null && packList.trim().length() == 0) {
							countFEFiles = 0;
						}
					}
				} 
			}
			
			// Generic data-file path: it stops if CytoUtil reports an IVF/non-IVF mix, otherwise
			// builds rows from all chosen data files. In sample import the new rows replace the
			// model's data; during a design import the model is refreshed in place, the
			// analysis-method column recomputed, the column setup reinstalled and fromAddDesign
			// cleared.
			if (countFEFiles > 0) {
				AddDataFiles addDataFile = new AddDataFiles(fromAddDesign);
				boolean checkForMixImport = false;
				// Compatibility is checked only when at least one data file is not a single-cell
				// file.
				boolean checkForCompatibleFiles = countFEFiles - countSCfile > 0;
				if(CytoUtil.isIVFNonIVFWorkflosPresent(sampleParameters,checkForMixImport,checkForCompatibleFiles)) {
					if (enableSaveButton(true)) {
						workSpace.set(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL,this);
					}
					enableButtons(experimentTable.getSelectedRows());
					return;
				}
				List<String> arrayIDs = new ArrayList<String>();
				if (tableValues != null) {
					for (int i = 0; i < tableValues.length; i++) {
						arrayIDs.add(tableValues[i][0].toString());
					}
				}
				tableValues = addDataFile.setSelectedFiles(allList,false,listofscan,fileList,listOfLibNos,listOfGDNsScan,listOfFullScanFileNames,strBeadChipFilePath);
				if (tableValues != null && fromAddDesign == false) {
					addDataToTable(tableValues);
				} else if (fromAddDesign == true) {
					tableModel.fireTableDataChanged();
					tableModel.refreshAnalysisMethodColumn();
					setTreeModel();
					fromAddDesign = false;
				}
			}
			// Image import runs with a progress window and a visible glass pane under a wait
			// cursor; the finally block stops the progress window and restores the cursors even if
			// row building throws.
			if (cntImages > 0) {
				CGHUtil.setProgressMessage(CGHMessages
						.getMessage(81576)
						+ "...");
				CGHUIManager.frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				JFrame mdiframe = CGHUIManager.frame;
				((JComponent) mdiframe.getGlassPane()).setOpaque(true);
				mdiframe.getGlassPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				mdiframe.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				((JComponent) mdiframe.getGlassPane()).setOpaque(false);
				mdiframe.getGlassPane().setVisible(true);
				mdiframe.invalidate();
				CGHProgressThreadWithotCancelButton progressThread = new CGHProgressThreadWithotCancelButton(
						CGHUIManager.frame);
				progressThread
						.display(CGHMessages.getMessage(81577));
				try {
					AddImageFiles dataFiles = new AddImageFiles();
					tableValues = dataFiles.setSelectedFiles(imageFileList,progressThread);
					if (tableValues != null) {
							addDataToTable(tableValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (progressThread != null) {
						progressThread.Stop();
						mdiframe.getGlassPane().setVisible(false);
						mdiframe.getGlassPane().setCursor(
								Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						mdiframe.setCursor(Cursor
								.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			}
			// Final validation shows its messages, and only when it passes does the panel register
			// itself in the workspace again.
			if (enableSaveButton(true)) {
				workSpace.set(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL, this);
			}
			enableButtons(experimentTable.getSelectedRows());
			

			} finally {
				CGHUIManager.frame.setCursor(Cursor.getDefaultCursor());
				int totalCount = experimentTable.getRowCount();
				JLabel totalSlidesLabel = NewRunWorkflowDialog.getLabel();
				if (totalSlidesLabel != null) {
					totalSlidesLabel.setText(CGHMessages.getPattern(81473, new Integer[] {totalCount}));
					workSpace.set(CytoWorkspaceKeys.NO_OF_SELECETED_SAMPLES, totalCount);

				}
			}
		}
	}

	/**
	 * Keeps the row-type lists consistent. If the table and SampleParameters' type list differ in
	 * length, the type list is rebuilt with one getType entry per table row; then, if importType's
	 * size differs from SampleParameters' length, importType is replaced by the stored types, so
	 * SampleParameters wins over entries appended in popupFileChooser. A null importType is
	 * recreated from the stored types.
	 */
	private void checkImportType() {
		if (importType != null)
		{
			// If table is empty and sample parameters are there -len 0
			boolean toSetFromTable = ((experimentTable != null)&&(sampleParameters.getLength() !=0) && (experimentTable.getRowCount() != sampleParameters.type.size()) );
			if  ( toSetFromTable) {
				 ArrayList gdnTypeSet = new ArrayList();
				 for (int i = 0 ;i < experimentTable.getRowCount();i++) {
					 gdnTypeSet.add(sampleParameters.getType(i));
				 }
				 sampleParameters.type = gdnTypeSet;
			} 
			// importType may have not been updated earlier, setting to values from sampleParameter
			if (importType.size() != sampleParameters.getLength()) {
				 ArrayList gdnTypeSet = new ArrayList();
				 for (int i = 0 ;i < sampleParameters.getLength();i++) {
					 gdnTypeSet.add(sampleParameters.getType(i));
				 }
				importType = gdnTypeSet;
			}	
		} else {
			importType = new ArrayList();
			if(sampleParameters.getType() !=  null) {
				importType.addAll(sampleParameters.getType());
			}
		}	
	}
	
	/**
	 * Clears the error text, loads default settings into the workspace if absent, and reads the
	 * default genome build and two permission flags from them. It then rebuilds the table, commits
	 * edits, refreshes row statuses, fires a full change, reinstalls the column setup and updates
	 * the buttons.
	 */
	public void initParamValue() {
		errorString=null;
		Object deafultSettings=workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		if (deafultSettings == null) {
			CGHUtil.loadDeafultSettingsToWorkspace();
			deafultSettings=workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		}
		HashMap<String,Object> defaultValues = new HashMap<String, Object>(15);
		// If the settings still cannot be loaded, an empty map is used, so the lookups below
		// return null and the fields keep their values.
		if (deafultSettings != null)
			defaultValues = (HashMap<String, Object>) deafultSettings;
		
		Object defaultGenome = defaultValues.get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD);
		if (defaultGenome != null)
			defaultGenomeBuild = defaultGenome.toString();
		Object allowGBOther = defaultValues.get(CytoWorkspaceKeys.ALLOW_GENOME_BUILD_OTHER_THAN_DEFAULT);
		if (allowGBOther != null)
			allowGBOtherThanDefault = Boolean.parseBoolean(allowGBOther.toString());
		Object allowAnalysisDiff = defaultValues.get(CytoWorkspaceKeys.ALLOW_ANALYSIS_WITH_DIFF_DESGN_AS_FE);
		if (allowAnalysisDiff != null)
			allowAnalysisWithDiffDesignAsFE = Boolean.parseBoolean(allowAnalysisDiff.toString());
		refreshTableData();
		stopEditing();
		refreshModelStatus();
		tableModel.fireTableDataChanged();
		setTreeModel();
		enableButtons(experimentTable.getSelectedRows());
	}
	

	/**
	 * Rechecks each row against the current workspace. A READY design the workspace no longer
	 * knows falls back to the row's 'Actual Design Identifier', if any, and becomes NOT_FOUND.
	 * Each row's status is then refreshed by type, and its analysis methods are reset to the
	 * default when none exists as a workflow or its design mapping changed, or trimmed to the
	 * existing ones when only some are missing. The workspace change flags are cleared at the end.
	 */
	private void refreshModelStatus() {
		boolean isChanged = false;

		ArrayList<String> changedDesigns = null;
		Object list = workSpace.get(CytoWorkspaceKeys.DESIGN_MAPPING_CHANGED_FOR);
		if (list != null && list instanceof ArrayList) {
			changedDesigns = (ArrayList<String>)list;
		}
		
    	Workflows workflows = workSpace.getWorkflows();

		for(int currentRow=0; currentRow< sampleParameters.getLength(); currentRow++) {
			isChanged = false;
			String designFilename = sampleParameters.getDesignFile(currentRow);
			if ((designFilename != null) && (sampleParameters.getDesignStatus(currentRow).equals(NewImportSamplesParamPanel.READY)) && (workSpace.getDesigns().getDesignById(designFilename) == null)) {
				HashMap<String,Object> otherValues = sampleParameters.getOtherValues(currentRow);
				if (otherValues != null && otherValues.get("Actual Design Identifier") != null ) {
					sampleParameters.setDesignFile(otherValues.get("Actual Design Identifier").toString(), currentRow);
				}
				sampleParameters.setDesignStatus(NewImportSamplesParamPanel.NOT_FOUND, currentRow);
			}
			if(sampleParameters.getType(currentRow).equals(1)) {
				new AddDataFiles(true).refreshStatus(currentRow);
			} else if(sampleParameters.getType(currentRow).equals(2)) {
				new AddImageFiles().refreshStatus(currentRow);
			}
			
			// if any changed values can affect design mapping. we reset the current design mapping, hence reset analysis methods 
			String designFile = sampleParameters.getDesignFile(currentRow);
			if (!sampleParameters.getType(currentRow).equals(0) && designFile!= null &&  !designFile.equalsIgnoreCase("Need to import design file")) {
				// The design identifier is the design file up to its last underscore, e.g.
				// 'D100_1' gives 'D100', matched against DESIGN_MAPPING_CHANGED_FOR.
				String designIdentifier = designFile.substring(0,designFile.lastIndexOf("_"));
				if (changedDesigns != null && changedDesigns.contains(designIdentifier)) {
					isChanged = true;
				}
			}
			// if any of the analysis methods doesnot existing, we reset, as they are user selected 
			String[] analysisMethods = sampleParameters.getAnalysisMethod(currentRow).split("; ");
			ArrayList<String> validAnalysisMethods = new ArrayList<String>();
			// Example: 'M1; Old' where only M1 is a known workflow gives unAvailable 1 of 2, so
			// the row keeps just 'M1'; with both unknown it takes the default branch.
			int unAvailable = 0;
			for (String analysisMethod : analysisMethods) {
				if (workflows.getWorkflowByName(analysisMethod.trim()) == null) {
					unAvailable ++;
				} else {
					validAnalysisMethods.add(analysisMethod);
				}
			}

			if ((unAvailable == analysisMethods.length) || isChanged) {
					// if none of the analysis methods present, set the default based on design for rows that are not reanalyzed.
					if (sampleParameters.reanalyzedFileCount!= null && !sampleParameters.reanalyzedFileCount.contains(currentRow)) {
						Object defaultAnalysisMethod = getDefaultAnalysisMethod(sampleParameters.getDesignStatus(currentRow), sampleParameters.getDesignFile(currentRow),"");
						sampleParameters.setAnalysisMethodById(defaultAnalysisMethod.toString(),currentRow);
					}
			} else { // else set available methods.
				// Nothing is written when all methods exist, leaving the row untouched.
				if (validAnalysisMethods.size() > 0 && unAvailable != 0) {
					Object[] analysisMethodArray = validAnalysisMethods.toArray();
					String methodString = analysisMethodComboBox.convertElementToString(analysisMethodArray);
					sampleParameters.setAnalysisMethodById(methodString, currentRow);
				}
			}
		}
		workSpace.set(CytoWorkspaceKeys.GLOBAL_SETTINGS_CHANGED,false);
		workSpace.set(CytoWorkspaceKeys.DESIGN_MAPPING_CHANGED_FOR,null);
		}





	public void actionCancelClicked() { 
		
	}

	public void actionOkClicked() {
		
	}

	/**
	 * The name comes with a leading space and is also the title of the description box.
	 */
	public String getAlgorithmName() {
		return " "+CGHMessages.getMessage(80914);
	}

	public ParameterDialogManager getManager() {
		return null;
	}

	
	public JPanel getPanelDescription() {
		return CytoUtil.createDescriptionBoxes(getAlgorithmName(), CGHMessages.getMessage(32114));
	}

	public JPanel getPanelOkCancel() {
		return null;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void loadFromXML() {
		
	}

	/**
	 * Resetting the panel is the same as clearAll, which also blanks the import parameters of the
	 * current workflow.
	 */
	public void resetPanelParameter() {
		
		clearAll();
	}

	public boolean saveToXML() {
		return false;
	}

	public void setDirty(boolean changed) {
		dirty= changed;
	}

	public void setManager(ParameterDialogManager man) {
		
	}

	/**
	 * Validates before leaving the step and returns false to block it. Image rows require a
	 * non-empty ARRAYID_IMPORT_FE parameter. For data rows, an empty display name wipes all rows
	 * and fails; rows whose design was given by path store a default analysis method for their
	 * design identifier, saved to the workspace and database when anything changed. With data
	 * rows, the backup workflow is then resynced and the dirty flag cleared, and the wait cursor
	 * is reset in finally.
	 */
	public boolean validateParmeters() {
		CGHUIManager.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if ((importType.contains(2)) && (CGHUtil
					.getParameterValueofCurrentWorkflow("ARRAYID_IMPORT_FE") == null || CGHUtil
					.getParameterValueofCurrentWorkflow("ARRAYID_IMPORT_FE")
					.length() < 1)) {
				return false;
			}

			if (importType.contains(1)) {
	
				if(sampleParameters.getLength()!=0){
					int len = sampleParameters.getLength();
					boolean isChanged = false;

					Object deafultSettings=workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
					if (deafultSettings == null) {
						CGHUtil.loadDeafultSettingsToWorkspace();
						deafultSettings=workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
					}
					HashMap<String,Object> defaultValues = new HashMap<String, Object>(15);
					// When the settings exist, defaultValues is the workspace's own map, so the
					// puts below change it directly before it is stored again.
					if (deafultSettings != null)
						defaultValues = (HashMap<String, Object>) deafultSettings;
					
					for (int i = 0; i < len; i++) {
						String gdn = sampleParameters.getGlobalDisplayNameById(i);
						if ((null == gdn) || gdn.isEmpty()) {
							reSetAll();
							tableModel.clearTable();
							workSpace.setImportArraysPresent(false);
							return false;
						} 
						
						// Only rows whose design path was provided update the default analysis method of the design.
						if (sampleParameters.getDesignStatus(i).equals(PATH_PROVIDED)) {
							String designFile = sampleParameters.getDesignFile(i);
							// Example: design file 'D100_1' yields identifier 'D100'; if the row's
							// first method 'M1' is a published workflow with id 'W7', the entry
							// D100 to W7 is stored.
							String designIdentifier = designFile.substring(0,designFile.lastIndexOf("_"));
							if (designIdentifier != null) {
								isChanged = true;
								List<Workflow> publishedAnalysisMethods = CGHUtil.getAllPublishedAnalysisMethods();
								List<String> publishedAnalysisMethodIds = new ArrayList<String>();
								for(Workflow analysisMethod:publishedAnalysisMethods) {
									publishedAnalysisMethodIds.add(analysisMethod.getId());
								}
								
								String[] analysisMethods = sampleParameters.getAnalysisMethod(i).split("; ");
								if (workSpace.getWorkflows().getWorkflowByName(analysisMethods[0].trim()) != null && publishedAnalysisMethodIds.contains(workSpace.getWorkflows().getWorkflowByName(analysisMethods[0].trim()).getId())) 
									defaultValues.put(designIdentifier,workSpace.getWorkflows().getWorkflowByName(analysisMethods[0].trim()).getId());
								else {
									boolean isSNP = false;
									String checkSnp = null;
									HashMap<String,String> wfIsSnpDesign = CGHUtil.convertStringToHashMap(sampleParameters.getOtherValuesByType(1,"WF_IS_SNP_DESIGNS"));
									if (null != wfIsSnpDesign && wfIsSnpDesign.containsKey(designFile)) {
										checkSnp = wfIsSnpDesign.get(designFile);
									}
									isSNP = Boolean.valueOf((checkSnp != null) ? checkSnp : "false");
									
									if (!isSNP)				
										defaultValues.put(designIdentifier,DEFAULT_ANALYSIS_METHOD_CGH);
									else
										defaultValues.put(designIdentifier,DEFAULT_ANALYSIS_METHOD_SNP);
								}
							}
						}
					}
					if (isChanged)
					{
						workSpace.set(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS, defaultValues);
						CGHUtil.saveDeafultSettingsToDatabase(defaultValues);
					}
				}
				
				WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());  // sync backup with latest state after page change 
				WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false) ;
			}

			return true;
		} finally {
			CGHUIManager.frame.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Returns the design identifier derived from the sample name of the first image row whose
	 * design is still the import placeholder, or null when every image row has a design or there
	 * are no rows.
	 */
	private String validateGridTemplate() {
		String invalidAmadid = null;
		int rowCount = sampleParameters.getLength();
		if (rowCount > 0) {
			for (int i = 0; i < rowCount; i++) {
				if (sampleParameters.getType(i).equals(2)) {
					String samplename = sampleParameters.getArrayId(i);
	
					String designFile = sampleParameters.getDesignFile(i);
					
					if (designFile.equals(needToImportDesign)) {
						// getNameWithoutArrayID drops the last two underscore parts of the sample
						// name, e.g. 'B123_1_2' gives 'B123', before the identifier is derived
						// from it.
						return CGHUtil.getAmadedFromBarcode(getNameWithoutArrayID(samplename));
					} 
				}
			}
			return invalidAmadid;
		} else {
			return invalidAmadid;
		}
	}

	/**
	 * Run-time validation. savekeys is called first; when image rows exist, it checks grid
	 * templates, names already in the database and names repeated in
	 * GLOBAL_DISP_NAME_ASSOCIATION_FE, each failure showing its own dialog and setting errorString
	 * to a fixed marker text. validateParmeters then decides, and a null importType passes.
	 */
	public boolean validateParmetersOnRun() {

	     new AddImageFiles().savekeys();
	     
		 
		if (importType != null) {
			if (importType.contains(2)) {
				String invalidGrids = validateGridTemplate();
				if (invalidGrids != null) {
					String toDisplayMsg = CGHMessages.getPattern(80360,new String[]{invalidGrids});
					CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(), toDisplayMsg,
							CGHMessages.getMessage(2005),
							JOptionPane.ERROR_MESSAGE);
					errorString = "do not show Dialog.";
					return false;
				}
			
				//For validating against duplicated GDNs.
				ArrayList<String> duplicateList = new ArrayList<String>();
				HashSet<String> gdnH = new HashSet<String>();
				
				HashSet<String> duplicateGDNSet = new HashSet<String>();
				// Validation fails if any GDN already exists in the database or is repeated in the list
				String listofGDNS = CGHUtil.getParameterValueofCurrentWorkflow("GLOBAL_DISP_NAME_ASSOCIATION_FE");
				if (listofGDNS != null) {
					String[] listofGDNSArray = CGHUtil.convertPipeSeperatedStringToStringArray(listofGDNS);
					for (int i = 0; i < listofGDNSArray.length; i++) {
						try {
							// The database check uses the trimmed name, while the repeat check
							// below compares names as stored.
							if ((Integer)PersistenceManager.getReference().getValue("WorkflowStatus", listofGDNSArray[i].trim(), "IS_MICROARRAY_WITH_GDN_PRESENT", null) > 0) {
								// if gdn already exists
								if(!duplicateList.contains(listofGDNSArray[i]))
									duplicateList.add(listofGDNSArray[i]);
							}
						} catch (CGHException e) {
							e.printStackTrace();
						} catch (IncompleteImportException e) {
							e.printStackTrace();
						}
						if(!gdnH.contains(listofGDNSArray[i])){// if not present in array
							gdnH.add(listofGDNSArray[i]);		
						} else {
							duplicateGDNSet.add(listofGDNSArray[i]);
						}
					}
					if(duplicateList.size() > 0) {
						String toDisplayMsg = "<html>"+CGHMessages.getMessage(21048);
						for (int i = 0; i<duplicateList.size();i++) {
							toDisplayMsg = toDisplayMsg.concat("<br>").concat(duplicateList.get(i));
						}
						toDisplayMsg = toDisplayMsg + CGHMessages.getMessage(31432);
						CGHJOptionPane.showMessageDialog(
								CGHUIManager.getParentComponent(), toDisplayMsg,
								CGHMessages.getMessage(2005),
								JOptionPane.ERROR_MESSAGE);
						errorString = "do not show Dialog.";
						return false;
					}
					// A set smaller than the list means some name repeats. Example: [A, B, A, A]
					// gives a set of size 2 against 4 entries and a repeat set {A}; the names are
					// joined with commas and the last comma removed, giving 'A'.
					if(gdnH.size() < listofGDNSArray.length) {
						String toDisplayMsg =  "<html>";
						StringBuilder sb = new StringBuilder();
						for (String gdnV : duplicateGDNSet)
						{ 
							  sb.append(gdnV);
							  sb.append(",");
						}
						String dupGDNList = sb.toString();
						dupGDNList = dupGDNList.substring(0,dupGDNList.lastIndexOf(","));
						
						toDisplayMsg = toDisplayMsg + CGHMessages.getPattern(10008, new String[] {dupGDNList});
						
						CGHJOptionPane.showMessageDialog(
								CGHUIManager.getParentComponent(), 
								toDisplayMsg,
								CGHMessages.getMessage(2005),
								JOptionPane.ERROR_MESSAGE);
						errorString = "do not show Dialog.";
						return false;
					}
				}
			}
			return validateParmeters();
		}
		return true;
	}

	public String getErrorString() {
		return errorString;
	}
	
	/**
	 * Row indexes are kept as strings, matching the String.valueOf(row) lookup in the renderer.
	 */
	public Set<String> getInvalidRows() {		
		return invalidRows;
		}
	public void setInvalidRows (String s) {
		invalidRows.add(s);
	}
	
	
	/**
	 * Blanks the listed import parameters in the current workflow, sets EXECUTE_WF_PER_ARRAY to
	 * true, clears the panel state and table, resyncs the backup workflow and clears the selected
	 * workflow's dirty flag.
	 */
	public void clearAll() {
		workSpace.setImportArraysPresent(false);
		CGHUtil.saveParameterInCurrentWorkflow(501, "ARRAYID_IMPORT_FE", "ARRAYID_IMPORT_FE", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "WS_IMAGE_FILES_FE_IMPORT", "WS_IMAGE_FILES_FE_IMPORT", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "SAMPLE_ID_ASSOCIATION_FE", "SAMPLE_ID_ASSOCIATION_FE", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "IMAGE_LIST_FE", "IMAGE_LIST_FE", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "IMAGE_PACK_INFO", "IMAGE_PACK_INFO", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "GLOBAL_DISP_NAME_ASSOCIATION_FE", "GLOBAL_DISP_NAME_ASSOCIATION_FE", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "IS_GLOBAL_DISP_NAME_CHANGED", "IS_GLOBAL_DISP_NAME_CHANGED", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "PROTOCOL_ASSOCIATION_FE", "PROTOCOL_ASSOCIATION_FE", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "GT_ASSOCIATION_FE", "GT_ASSOCIATION_FE", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "WF_IMAGE_IMPORT_RED_SAMPLE", "WF_IMAGE_IMPORT_RED_SAMPLE", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(501, "WF_IMAGE_IMPORT_GREEN_SAMPLE", "WF_IMAGE_IMPORT_GREEN_SAMPLE", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(511, "IMAGE_NOTES_ASSOCIATION_FE", "IMAGE_NOTES_ASSOCIATION_FE", "String","");
		CGHUtil.saveParameterInCurrentWorkflow(443, "EXECUTE_WF_PER_ARRAY", "EXECUTE_WF_PER_ARRAY", "boolean","true");
		CGHUtil.saveParameterInCurrentWorkflow(501,"WS_CURRENT_IVF_FE_IMPORT", "WS_CURRENT_IVF_FE_IMPORT", "STRING", "");
		
		reSetAll();
		tableModel.clearTable();
		experimentTable.repaint();
		WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
		WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false) ;
	}
	

	/**reSetAll
	 * clears the import types, the reanalyzed and selected array ids, the table and the sample parameters.
	 */
	private void reSetAll( ) {	
		// importType becomes null; checkImportType and the remove handler recreate it from
		// SampleParameters when needed.
		importType = null;
		workSpace.set(CytoWorkspaceKeys.REANALYZED_ARRAY_IDS,"");
		workSpace.set(CytoWorkspaceKeys.SELECTED_ARRAY_IDS,"");
		tableModel.clearTable();
		sampleParameters.clearAll();
	}
	
	/**
	 * Removes the given positions from the SELECTED_ARRAY_IDS list and writes the result to both
	 * SELECTED_ARRAY_IDS and REANALYZED_ARRAY_IDS. Positions must be ascending and distinct,
	 * because each removal shifts later entries left and so the i-th position is reduced by i.
	 * Example: [1, 3] on [a, b, c, d] removes b, then position 2 (d), leaving [a, c]. A computed
	 * -1 is treated as 0, and null or empty input does nothing.
	 */
	private void removeReanalyzedRowsFromTable(int[] rowIndexTable ){
		
		if (null != rowIndexTable && rowIndexTable.length != 0){
			List<String> modifieldsamplesForAutoAnalyzed ;
			String[] selectedArrayIds = CGHUtil.convertPipeSeperatedStringToStringArray((String)workSpace.get(CytoWorkspaceKeys.SELECTED_ARRAY_IDS));
			modifieldsamplesForAutoAnalyzed = new LinkedList<String>();
			for (int i=0; i<selectedArrayIds.length ;i++) {
				modifieldsamplesForAutoAnalyzed.add(selectedArrayIds[i]);
			}
	
			int temp;
			for (int i=0; i<rowIndexTable.length; i++) {
				temp = rowIndexTable[i] -i;
				if (temp == -1) {
					temp = 0; 
				}
				modifieldsamplesForAutoAnalyzed.remove(temp);
			}
	
			workSpace.set(CytoWorkspaceKeys.REANALYZED_ARRAY_IDS,CGHUtil.convertStringArrayToString((String[])(modifieldsamplesForAutoAnalyzed.toArray(new String[modifieldsamplesForAutoAnalyzed.size()]))));
			workSpace.set(CytoWorkspaceKeys.SELECTED_ARRAY_IDS,CGHUtil.convertStringArrayToString((String[])(modifieldsamplesForAutoAnalyzed.toArray(new String[modifieldsamplesForAutoAnalyzed.size()]))));
		}
	}
	/**
	 * Chooses a row's analysis method from its design. NOT_FOUND returns the given name untouched.
	 * Otherwise the design's entry in the default settings, a '; '-separated list of workflow ids,
	 * is turned into names; with no entry, DesignWrapper designs get the SNP default and others
	 * the CGH default. If that leaves an empty name and the design is not the import placeholder,
	 * single-cell designs get a fixed single-cell name and others a CGH or SNP default from
	 * WF_IS_SNP_DESIGNS, with fixed fallback ids.
	 */
	public static Object getDefaultAnalysisMethod(String toCheckCondition,String designFile, Object AnalysisMethodName) {
		if (!toCheckCondition.equals(NOT_FOUND)) {
			Object deafultSettings=WorkSpace.getInstance().get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
			if (deafultSettings == null) {
				CGHUtil.loadDeafultSettingsToWorkspace();
				deafultSettings=WorkSpace.getInstance().get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
			}
			HashMap<String,Object> defaultValues = new HashMap<String, Object>(15);
			if (deafultSettings != null)
				defaultValues = (HashMap<String, Object>) deafultSettings;
			
			Design aDesign = (Design)WorkSpace.getInstance().getDesigns().getDesignById(designFile);
			String defaultAnalysisMethods = null;
			if (aDesign != null) {
				  defaultAnalysisMethods = (String)defaultValues.get(aDesign.getName());
					if (defaultAnalysisMethods != null) {
						String []analysisMethods = defaultAnalysisMethods.split("; ");
						// Several ids are appended to the given name with '; ' between them; a
						// failed lookup resets the name to empty and the loop carries on, so 'W1;
						// bad; W2' ends as just the name of W2.
						if (analysisMethods.length > 1) {
							for (String analysisMethod : analysisMethods) {
								try {
									if (AnalysisMethodName.equals("")) {
										AnalysisMethodName = AnalysisMethodName.toString()+WorkSpace.getInstance().getWorkflows().getWorkflowById(analysisMethod.trim()).getName();
									} else {
										AnalysisMethodName = AnalysisMethodName.toString()+"; "+WorkSpace.getInstance().getWorkflows().getWorkflowById(analysisMethod.trim()).getName();
									}
								} catch(Exception e) {
									AnalysisMethodName = "";
								}
							}
						} else {
							try {
								AnalysisMethodName = WorkSpace.getInstance().getWorkflows().getWorkflowById(defaultAnalysisMethods).getName();
							} catch(Exception e) {
								AnalysisMethodName = "";
							}
						}
					} else {
						if (aDesign instanceof DesignWrapper) 
						{
							String workflowId = (String)defaultValues.get(DEFAULT_ANALYSIS_METHOD_SNP);
							Workflow wf = WorkSpace.getInstance().getWorkflows().getWorkflowById(workflowId);
							AnalysisMethodName = wf != null? wf.getName(): "";
						} else {
							String workflowId = (String)defaultValues.get(DEFAULT_ANALYSIS_METHOD_CGH);
							Workflow wf = WorkSpace.getInstance().getWorkflows().getWorkflowById(workflowId);
							AnalysisMethodName = wf != null? wf.getName(): "";
						}

					}
			}
			if (AnalysisMethodName.equals("") && !designFile.equals("Need to import design file") ) { 
				try {
					// The design file's prefix up to its first underscore decides whether it is a
					// single-cell design.
					if (CytoUtil.isSingleCellAmadid(designFile.substring(0,designFile.indexOf("_")))) {
					AnalysisMethodName = "Single Cell Recommended Analysis Method";
					} 
		
				} catch(Exception e) {
					e.printStackTrace();
				}
				if (AnalysisMethodName.equals("") ) {
					boolean isSNP = false;
					
					HashMap<String,String> wfIsSnpDesign = CGHUtil.convertStringToHashMap(SampleParameters.getInstance().getOtherValuesByType(1,"WF_IS_SNP_DESIGNS"));
					if (null != wfIsSnpDesign && wfIsSnpDesign.containsKey(designFile)) {
						String checkSnp= wfIsSnpDesign.get(designFile);
						isSNP = Boolean.valueOf((checkSnp != null) ? checkSnp : "false");
						
						if (!isSNP)	{							
							String cghWorkflowId = (String)defaultValues.get(DEFAULT_ANALYSIS_METHOD_CGH);
							if (cghWorkflowId == null) cghWorkflowId = "Workflow13155557251312507542";
							AnalysisMethodName=WorkSpace.getInstance().getWorkflows().getWorkflowById(cghWorkflowId).getName();
						} else {
							String snpWorkflowId = (String)defaultValues.get(DEFAULT_ANALYSIS_METHOD_SNP);
							if (snpWorkflowId == null) snpWorkflowId = "Workflow131555580613713245261";
							AnalysisMethodName=WorkSpace.getInstance().getWorkflows().getWorkflowById(snpWorkflowId).getName();
						}
					} else {
						String cghWorkflowId = (String)defaultValues.get(DEFAULT_ANALYSIS_METHOD_CGH);
						if (cghWorkflowId== null) cghWorkflowId = "Workflow13155557251312507542";
						AnalysisMethodName=WorkSpace.getInstance().getWorkflows().getWorkflowById(cghWorkflowId).getName();
					}
				}
		  }
			// Single-cell designs are forced to the single-cell name whenever the chosen method is
			// not a single-cell method, overriding any default found above.
			if (CytoUtil.isSingleCellAmadid(designFile.substring(0, designFile.indexOf("_")))) 
			{
				if (!CytoUtil.isSingleCellMethod(AnalysisMethodName.toString())) { 
					AnalysisMethodName = "Single Cell Recommended Analysis Method";
				}
			}
			if (AnalysisMethodName == null) {
				String cghWorkflowId = (String)defaultValues.get(DEFAULT_ANALYSIS_METHOD_CGH);
				if (cghWorkflowId== null) cghWorkflowId = "Workflow13155557251312507542";
				AnalysisMethodName=WorkSpace.getInstance().getWorkflows().getWorkflowById(cghWorkflowId).getName();				
			}
		}
		return AnalysisMethodName;
	}

	/* Method to get the default analysisMethod name based on designfile and the persisted default analysis methods
	 * @param toCheckCondition: design status, designFile: design file name, AnalysisMethodName: initial analysis method name,
	 *        analysisMethodRowID: id whose suffix after the first "_" selects the default entry
	 * @return the analysis method name(s)
	 */
	
	public static Object getDefaultAnalysisMethod(String toCheckCondition,String designFile, Object AnalysisMethodName,String analysisMethodRowID) {
		// The row id's text from its first underscore onward, prefixed by 'X', becomes a key
		// suffix, and an id without an underscore uses 'X_1_1'. Example: 'R5_2_1' gives 'X_2_1',
		// so design 'D1' is looked up as 'D1X_2_1'.
		int idx = analysisMethodRowID.indexOf("_");
		String suffixRef;
		if (idx == -1 ) 
		{
			suffixRef = "X" + "_1_1" ;
		} else 
		{
			suffixRef = "X" + analysisMethodRowID.substring(idx);
		}
		if (!toCheckCondition.equals(NOT_FOUND)) {
			
			// Unlike the three-argument version, the defaults come from the persisted
			// default-method map rather than the workspace settings, and there are no fixed
			// fallback ids.
			HashMap<String,String> defaultValues = (HashMap<String, String>) AbstractPersistenceType.getInstance().getDefaultAnalysisMethods(); 
			Design aDesign = (Design)WorkSpace.getInstance().getDesigns().getDesignById(designFile);
			String defaultAnalysisMethods = null;
			if (aDesign != null) {
				  defaultAnalysisMethods = (String)defaultValues.get(aDesign.getName()+ suffixRef);
					if (defaultAnalysisMethods != null) {
						String []analysisMethods = defaultAnalysisMethods.split("; ");
						if (analysisMethods.length > 1) {
							for (String analysisMethod : analysisMethods) {
								try {
									if (AnalysisMethodName.equals("")) {
										AnalysisMethodName = AnalysisMethodName.toString()+WorkSpace.getInstance().getWorkflows().getWorkflowById(analysisMethod.trim()).getName();
									} else {
										AnalysisMethodName = AnalysisMethodName.toString()+"; "+WorkSpace.getInstance().getWorkflows().getWorkflowById(analysisMethod.trim()).getName();
									}
								} catch(Exception e) {
									AnalysisMethodName = "";
								}
							}
						} else {
							try {
								AnalysisMethodName = WorkSpace.getInstance().getWorkflows().getWorkflowById(defaultAnalysisMethods).getName();
							} catch(Exception e) {
								AnalysisMethodName = "";
							}
						}
					} else {
					    // With no stored entry, non-wrapper designs take the CGH default unless
					    // they are single-cell designs, which get no default here; wrapper designs
					    // take the SNP default.
					    if (!(aDesign instanceof DesignWrapper)) { //for cyto and cgh
							if (!CytoUtil.isSingleCellAmadid(designFile.substring(0, designFile.indexOf("_")))) {
								defaultAnalysisMethods = defaultValues.get(DEFAULT_ANALYSIS_METHOD_CGH);
							}
						} else {
							defaultAnalysisMethods = defaultValues.get(DEFAULT_ANALYSIS_METHOD_SNP);
						}
						if (defaultAnalysisMethods !=null) {
							AnalysisMethodName = WorkSpace.getInstance().getWorkflows().getWorkflowById(defaultAnalysisMethods).getName();
							}
					}
			}
			if (AnalysisMethodName.equals("") && !designFile.equals("Need to import design file") ) { 
				try {
					if (CytoUtil.isSingleCellAmadid(designFile.substring(0,designFile.indexOf("_")))) {
					AnalysisMethodName = "Single Cell Recommended Analysis Method";
					} 
		
				} catch(Exception e) {
					e.printStackTrace();
				}
				if (AnalysisMethodName.equals("") ) {
					boolean isSNP = false;
					
					HashMap<String,String> wfIsSnpDesign = CGHUtil.convertStringToHashMap(SampleParameters.getInstance().getOtherValuesByType(1,"WF_IS_SNP_DESIGNS"));
					if (null != wfIsSnpDesign && wfIsSnpDesign.containsKey(designFile)) {
						String checkSnp= wfIsSnpDesign.get(designFile);
						isSNP = Boolean.valueOf((checkSnp != null) ? checkSnp : "false");
						if (!isSNP)				
							defaultAnalysisMethods = defaultValues.get(DEFAULT_ANALYSIS_METHOD_CGH);
						else
							defaultAnalysisMethods = defaultValues.get(DEFAULT_ANALYSIS_METHOD_SNP);
					} else {
						defaultAnalysisMethods = defaultValues.get(DEFAULT_ANALYSIS_METHOD_CGH);
					}
					AnalysisMethodName=WorkSpace.getInstance().getWorkflows().getWorkflowById(defaultAnalysisMethods).getName();
				}
		  }
			// As in the other overload, single-cell designs end with a single-cell method.
			if (CytoUtil.isSingleCellAmadid(designFile.substring(0, designFile.indexOf("_")))) 
			{
				if (!CytoUtil.isSingleCellMethod(AnalysisMethodName.toString())) { 
					AnalysisMethodName = "Single Cell Recommended Analysis Method";
				}
			}
			if (AnalysisMethodName == null) {
				defaultAnalysisMethods = defaultValues.get(DEFAULT_ANALYSIS_METHOD_CGH);	
				AnalysisMethodName=WorkSpace.getInstance().getWorkflows().getWorkflowById(defaultAnalysisMethods).getName();				
			}
		}
		return AnalysisMethodName;
	}
	
	private String getNameWithoutArrayID(String name) {
		int index = name.lastIndexOf("_");
		if (index != -1) {
			name = name.substring(0,index);
			index = name.lastIndexOf("_");
			name = name.substring(0,index);
		}
		return name;
	}
	
	/**
	 * Appends the pack suffix of beadChipFilePath to name. getPackInfoFromArrayID returns the text
	 * from the second-to-last underscore to the end: 'p/x_1_2' gives '_1_2', so 'S' becomes
	 * 'S_1_2'; with fewer than two underscores the suffix is empty.
	 */
	public String getGlobalDisplayNameFor(String name, String beadChipFilePath) {
		return (name + getPackInfoFromArrayID(beadChipFilePath));
	}

	private String getPackInfoFromArrayID(String beadChipFilePath) {
		String packInfo = "";
		int index = beadChipFilePath.lastIndexOf("_");
		if (index != -1) {
			String tmp = beadChipFilePath.substring(0,index);
			int index1 = tmp.lastIndexOf("_");
			if (index1 != -1) {
				packInfo = beadChipFilePath.substring(index1);
			} else {
				packInfo = "";
			}
		}
		return packInfo;
	}

	/**
	 * Returns the part after the last platform file separator with its extension removed, e.g.
	 * '/a/b.txt' gives 'b' where the separator is '/'. A name without a separator comes back
	 * unchanged, extension included, and null stays null.
	 */
	public static String getNameWithoutPath(String fileName) {
		String strLibNo = fileName;
		if (fileName != null) {
			int lastSlashIndex = fileName.lastIndexOf(System.getProperty("file.separator"));
			if (lastSlashIndex > -1) {
				strLibNo = fileName.substring(lastSlashIndex + 1);
				int extIndex = strLibNo.lastIndexOf(".");
				if (extIndex > -1) {
					strLibNo = strLibNo.substring(0,extIndex);
				}
			} else
				return fileName;
		}
		return strLibNo;
	}
	
	/**
	 * Copies every SampleParameters row into a new three-column array (display name, analysis
	 * method, design file) and installs it in the model. With no rows, tableValues becomes null
	 * and the model keeps whatever it had.
	 */
	public void refreshTableData() {
		int length = sampleParameters.getLength();
		if (length != 0) {
			tableValues = new Object[length][3];
			for(int i=0; i<length; i++) {
				tableValues[i][0] = sampleParameters.getGlobalDisplayNameById(i);
				tableValues[i][1] = sampleParameters.getAnalysisMethod(i);
				tableValues[i][2] = sampleParameters.getDesignFile(i);
		    }
			addDataToTable(tableValues);
		} else 	
			tableValues = null;
		
	}	
	
	/**
	 * Installs header texts, editors and renderers for the three columns and sets the row height;
	 * the model must already have three columns. It also sets the static refreshAnalysisMethods
	 * flag and resets selectedRow to 0.
	 */
	private void setTreeModel() {
		refreshAnalysisMethods = true;
		
		experimentTable.setRowHeight(25);
		TableColumnModel colModel = experimentTable.getColumnModel();
		int columnAt = 0;
		colModel.getColumn(columnAt).setHeaderValue(CGHMessages.getMessage(81397));
		colModel.getColumn(columnAt).setCellEditor(new TextFieldEditor(new JTextField(), experimentTable));
		colModel.getColumn(columnAt).setCellRenderer(new TextFieldRenderer(experimentTable));
		colModel.getColumn(columnAt).setPreferredWidth(60);
		columnAt= columnAt+1;
		colModel.getColumn(columnAt).setHeaderValue(CGHMessages.getMessage(80876));
		colModel.getColumn(columnAt).setResizable(false);
		colModel.getColumn(columnAt).setWidth(70);
		colModel.getColumn(columnAt).setCellEditor(new AnalysisMethodComboBoxEditor(experimentTable));
		colModel.getColumn(columnAt).setCellRenderer(new AnalysisMethodComboBoxRenderer());
		columnAt= columnAt+1;
		colModel.getColumn(columnAt).setHeaderValue(CGHMessages.getMessage(6096));
		colModel.getColumn(columnAt).setResizable(false);
		colModel.getColumn(columnAt).setWidth(70);
		colModel.getColumn(columnAt).setCellRenderer(new DesignColumnRenderer());
		selectedRow = 0;
	}
	
	/**
	 * Refills the combo box with the names of CGH-type workflows whose type equals the application
	 * context name read from workspace key 21185.
	 */
	public void populateAnalysisMethodList() {
		analysisMethodComboBox.removeAllItems();
		List<Workflow> workflows = (List<Workflow>) (List) workSpace.getWorkflows().getWorkflowListByType("CGH");
		for (Workflow workflow : workflows) {
			if(workflow.getType().equalsIgnoreCase(CGHUtil.getApplicationContextName((Integer) workSpace.get(21185)))) {
					analysisMethodComboBox.addItem(workflow.getName());
			}
		}
	}
	
	/**
	 * Revalidates the rows and returns whether saving may proceed. A display name over 50
	 * characters fails at once with a message. Otherwise the table is rebuilt, importType synced,
	 * invalid rows cleared and ValidateTableData run; with messages off and a passing result,
	 * checkArraysPresent must pass as well.
	 */
	public boolean enableSaveButton(boolean toShowMessage) {
		stopEditing();
		boolean btnStatus = false;
		if(!checkGDNLengthValidation()) {
			return btnStatus;
		}
		refreshTableData();
		
		checkImportType();
		invalidRows.clear(); // Used to highlight invalid
		btnStatus = new ValidateTableData(experimentTable).validate(toShowMessage);
		if (toShowMessage == false && btnStatus) { // to check if arrays are in db
			return checkArraysPresent();
		}
		return btnStatus;
	}
	
	/**
	 * For type-0 rows, checks each array id of WF_INPUT_ARRAYS in the database and collects the
	 * display name at the same position in WF_HEADERS_FE_IMPORT for each missing id. All rows
	 * carrying those names are removed after an error message, and the count label and backup
	 * workflow are updated. Returns false only when rows had to be removed and none remain, and
	 * true otherwise, including when there are no type-0 rows.
	 */
	private boolean checkArraysPresent() {
		if( sampleParameters.getCount(0) == 0)
			return true;
		String arrayIDs = sampleParameters.getOtherValuesByType(0, "WF_INPUT_ARRAYS");
		String[] displayNames = CGHUtil.convertPipeSeperatedStringToStringArray(sampleParameters.getOtherValuesByType(0, "WF_HEADERS_FE_IMPORT"));
		String[] arrayIdList = CGHUtil.convertPipeSeperatedStringToStringArray(arrayIDs);
		StringBuilder invalidArrayID = new StringBuilder();
		if(null != arrayIdList){
			for(int i = 0; i < arrayIdList.length; i++) {
				try {
					int status = (Integer)PersistenceManager.getReference().getValue("WorkflowStatus", arrayIdList[i], "IS_MICROARRAY_WITH_ID_PRESENT",null);
					if (status == 0) {
						invalidArrayID.append(displayNames[i]);
						invalidArrayID.append("|");	
					} 
						
				} catch (CGHException e) {
					e.printStackTrace();
				} catch (IncompleteImportException e) {
					e.printStackTrace();
				}
			}
			
			if ((invalidArrayID.length() != 0)) {
				// The trailing '|' is dropped before splitting, and the names pass through a set
				// so each missing name is handled once.
				if (((invalidArrayID.length()-1) == (invalidArrayID).lastIndexOf("|"))) {
					invalidArrayID.deleteCharAt(invalidArrayID.length()-1);					
				}
				
				String[] invalidSamples = CGHUtil.convertPipeSeperatedStringToStringArray(invalidArrayID.toString());
				Set<String> temp = new HashSet<String>();
				for(int i=0; i< invalidSamples.length; i++) {
					temp.add(invalidSamples[i]);
				}
				
				String[] invalidSamplesList = (String[])temp.toArray(new String[0]);
	
				ArrayList<Integer> rowToDelete = new ArrayList<Integer>(invalidSamplesList.length);
				ArrayList antigdns = (ArrayList)sampleParameters.getGlobalDisplayName();
				for (int i= 0; i<invalidSamplesList.length;i++) {
					for (int row=0; row < antigdns.size(); row++) {					
						if(invalidSamplesList[i].equals(antigdns.get(row))) {
							rowToDelete.add(row);
						}
					}
				}
				// Rows are sorted ascending because removeReanalyzedRowsFromTable reduces each
				// position by the number already removed.
				Collections.sort(rowToDelete);
				int[] rowsTobeDeleted = CGHUtil.arrayListToIntArray(rowToDelete);
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), 
						CGHMessages.getMessage(80936)
						, CGHMessages.getMessage(2005), 
				JOptionPane.ERROR_MESSAGE); 
				removeReanalyzedRowsFromTable(sampleParameters.getActualRow(rowsTobeDeleted, 0));
				
				sampleParameters.removeElementByRow(rowsTobeDeleted);
				tableModel.deleteRows(rowsTobeDeleted);
				int totalCount = experimentTable.getRowCount();
				JLabel totalSlidesLabel = NewRunWorkflowDialog.getLabel();
				if (totalSlidesLabel != null) {
					totalSlidesLabel.setText(CGHMessages.getPattern(81473, new Integer[] {totalCount}));
				}
				workSpace.set(CytoWorkspaceKeys.NO_OF_SELECETED_SAMPLES, totalCount );
				WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());  // synch to deleted rows after delete, as removed rows can cause dirty otherwise 
				if(WorkSpace.getInstance().getSelectedWorkflow() != null) {
					WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false) ;
				}
				if (sampleParameters.getLength() == 0) {
					NewRunWorkflowDialog runWizard = (NewRunWorkflowDialog)workSpace.get(CytoWorkspaceKeys.RUN_WORKFLOW_DIALOG_NEW);
					if (runWizard != null) {
						runWizard.enableNextButton(false);  // deletion should reset all to false
					}
					return false;
				}
			}		
		}
		return true;
	}
	
	// to check length of GDN
	private boolean checkGDNLengthValidation() {
		boolean isValid = true;
		for (int i = 0; i < sampleParameters.getLength(); i++) {
			String gdnName = sampleParameters.getGlobalDisplayNameById(i);
			if(gdnName.length() > 50) {
				isValid =false;
				break;
			}
		}
		if(isValid == false) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80932), CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
		} 
		return isValid;
	}
	
	/**
	 * Remove is enabled whenever any row is selected, add-design when validateDesigns returns
	 * false, and view-image as validateViewImage decides for the given rows; the argument only
	 * feeds that last check.
	 */
	public void enableButtons(int[] selectedRows) {
	if (experimentTable.getSelectedRowCount() > 0) {
			removeButton.setEnabled(true);
		}
		else {
			removeButton.setEnabled(false);
		}
		ValidateTableData validatetableData = new ValidateTableData(experimentTable);
		addDesignButton.setEnabled(!validatetableData.validateDesigns());
		viewImage.setEnabled(validatetableData.validateViewImage(selectedRows));
	}

}
