/*
 * Shows one table row per sample in a run-workflow wizard step, lets the user edit reference,
 * sample, gender and attribute cells, and copies those values into the shared SampleParameters
 * singleton. initParamValue builds the attribute-category maps, reads the visible column names
 * from the WorkSpace and installs a fresh DescribeSampleTableModel with per-column editors and
 * renderers. Editors write each choice to both the table and SampleParameters, and a model
 * listener copies a combo edit to the other selected rows. enableSaveButton copies the cells back,
 * runs a chain of checks that mark rows in invalidRows (painted by prepareRenderer) and set
 * errorKey, then stores joined sample strings in the current workflow.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.ParameterDialogManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.DesignWrapper;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.Workflow;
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
import com.telvizo.cgh.ui.components.dialogs.loopdesign.LoopDesignUtil;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.Util;
import com.telvizo.cyto.ui.review.ReviewTableSettingDialog;
import com.telvizo.sampleutility.ui.SAFImporterFileChooserDialog;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself in the WorkSpace under DESCRIBE_SAMPLE_PARAM_PANEL so other code can reach it.
 * Most ParameterDialog hooks here are empty or return fixed values; the checks that can block the
 * wizard run through enableSaveButton.
 */
public class DescribeSamplesParamPanel extends AbstractIWorkflowRunParameterDialog {

	/**
	 * View positions that validateRow treats as the green and red sample columns for rows that are
	 * not IVF. It renames those columns to the attribute names of messages 82651 and 82652 before
	 * checking them, whatever their header says.
	 */
	private int GREEN_SAMPLE_COL_INDEX = 2;
	private int RED_SAMPLE_COL_INDEX = 3; 
	

	/**
	 * Placeholder text that ComboCellRenderer shows when a combo cell has no usable value and no
	 * more specific hint applies.
	 */
	private static final String SELECT = "Select";
	private static final String SELECT_REFERENCE = CGHMessages.getMessage( 81669 );
	private static final String OPTIONAL = CGHMessages.getMessage( 81670 );

	/**
	 * Compared with getDesignStatus; when it matches, the SNP-design flag comes from the
	 * WF_IS_SNP_DESIGNS map rather than from a loaded Design.
	 */
	public static final String PATH_PROVIDED = "Path Provided";

	/**
	 * Parsed with Integer.parseInt to compare against getPolarity and getStatusByValue results,
	 * and shown as the value of the column titled by message 82653.
	 */
	private static final String POLARITY_ONE = "1";
	
	private static final String POLARITY_MINUS_ONE = "-1";
	
	WorkSpace workSpace = WorkSpace.getInstance();
	SampleParameters sampleParameters = SampleParameters.getInstance();
	/**
	 * Background that prepareRenderer paints on column 0 of every row listed in invalidRows.
	 */
	private static final Color YELLOW_COLOR = new Color( -210 );

	/**
	 * Only written through setDirty and read through isDirty; nothing in this class changes it on
	 * its own.
	 */
	private boolean dirty;
	
	/**
	 * Set true when a combo editor or its text field gains focus. While it is true, focusLost
	 * keeps the popup open. Selections, button actions and enableSaveButton reset it to false so
	 * the popup can close.
	 */
	private boolean focusGainToComboBox=false;

	/**
	 * Message key of the last failed check; 0 means there is nothing to report. enableSaveButton
	 * shows the dialog for it and then resets it to 0.
	 */
	private int errorKey=0;

	/**
	 * Set by the editors when they start. mousePressed compares it with the editing column so that
	 * a ctrl-click extends the row selection only within that column.
	 */
	public String lastEditedColumnName="";
		
	private JButton importSampleAttributeFileButton=new JButton();
	private JButton showHideAttributeButton=new JButton();
		
	private JScrollPane tableScrollPane;
	/**
	 * Maps a column or attribute name to its category: "Attributes", "FE Stats" or "FE Params".
	 * The "Attributes" entries decide which cells get attribute validation and attribute editors.
	 */
	private HashMap<String,String> attributeTypeMap;			
	/**
	 * Holds only the stats and params entries; it is passed to the table model.
	 */
	private HashMap<String,String> statParamsTypeMap;
	
	/**
	 * Row indexes stored as strings, for example "3". Filled by the validation steps and replaced
	 * with an empty set by initInvalidRowsSet.
	 */
	private Set<String> invalidRows = new HashSet<String>();
	/**
	 * Names listed in the error dialog. Depending on the failed check these are column headers or
	 * attribute names.
	 */
	private Set<String> incorrectColumnList = new HashSet<String>();
		
	/**
	 * Visible column names parsed from a pipe-separated WorkSpace string, read under key 31799 or
	 * 31846.
	 */
	private ArrayList<String> selectedColumnList=null;

	/**
	 * Selected rows captured when a selection settles or a combo value is chosen. The model
	 * listener applies an edit to these rows and then sets the field back to null.
	 */
	private int[] tableSelectedRows  =null;
	
	/**
	 * Gate for the model listener: while true, change events are ignored. It starts true and every
	 * settled selection sets it true again. Combo editors set it to false right after writing the
	 * edited cell, so the next change event on a combo column triggers the copy to the selected
	 * rows.
	 */
	boolean tableModelListenerIsChanging=true;

	/**
	 * Headers of the columns registered with the last argument of addToTableColumnModel set to
	 * true; the bulk copy reacts only to these columns.
	 */
	private Set<String> comboBoxTypeColumnList=new HashSet<String>();

	private DescribeSampleTableModel tableModel=null;
	
	/**
	 * true means the reference-related columns are shown. This picks WorkSpace key 31799 instead
	 * of 31846 and widens the leading columns copied in saveSampleParameterValues.
	 */
	private boolean showReferencColumn = false;
	/**
	 * View indexes of the columns headed by messages 83181 and 83182, found again by scanning the
	 * headers whenever they are needed.
	 */
	private int greenSampleIndex = 0;
	private int redSampleIndex = 0;

	/**
	 * Sample values that passed isValid. enableSaveButton resets this list before each full
	 * validation.
	 */
	private List<String> validSamplesList = new ArrayList<String>();
	/**
	 * Display names of loop-design rows whose workflow applies SNP settings. The caller clears it
	 * after showing the warning.
	 */
	private List<String> loopDesignSamplesList = new ArrayList<String>();	
			
	public DescribeSamplesParamPanel() {
		super();
		// initParamValue runs here, so the model, editors and listeners exist as soon as the panel
		// is constructed.
		createUI();
		initParamValue();
		importSampleAttributeFileButton.setFocusable(false);
		showHideAttributeButton.setFocusable(false);
	}

	/**
	 * Field initialisers run in textual order before the constructor body, so tableModel is still
	 * null here. JTable then creates its own empty default model, which addDataToTable replaces by
	 * calling setModel.
	 */
	JTable experimentTable=new JTable(tableModel){

		private static final long serialVersionUID = 1L;

		public Component prepareRenderer(javax.swing.table.TableCellRenderer renderer,int row, int column) { 
			// The renderer has already set its colours; only column 0 of a flagged row is
			// overridden. Example: with invalidRows {"3"}, only cell (3,0) turns YELLOW_COLOR.
			Component c = super.prepareRenderer(renderer, row, column); 
			JComponent jc = (JComponent)c; 

			// highlight the first cell of invalid rows
			if(column==0){
				if(getInvalidRows()!=null && getInvalidRows().contains(String.valueOf(row))){
					jc.setBackground(YELLOW_COLOR); 
				}
			}
			return c;
		}
	};

	/**
	 * Replaces the set instead of clearing it. Any reference obtained earlier through
	 * getInvalidRows keeps the old contents.
	 */
	public void initInvalidRowsSet(){
		invalidRows=new HashSet<String>();
	}

	public Set<String> getInvalidRows() {
		return invalidRows;
	}

	public void setInvalidRows(String row) {
		// Duplicate row strings collapse, so marking a row twice has no further effect.
		this.invalidRows.add(row);
	}
	public ArrayList<String> getSelectedColumnList() {
		return selectedColumnList;
	}
	public void setSelectedColumnList(ArrayList<String> selectedColumnList) {
		this.selectedColumnList = selectedColumnList;
	}
	public String getAlgorithmName() {
		// A single space is prepended to the message text.
		return " "+CGHMessages.getMessage( 80246 );
	}

	public String getErrorString() {

		return null;
	}

	@Override
	public JPanel getPanelDescription() {
		return (JPanel)CytoUtil.createDescriptionBoxes(getAlgorithmName(),CGHMessages.getMessage( 32115 ));
	}

	@Override
	public JPanel getPanelParameter() {
		// The maps, invalid-row set and table model are rebuilt on every request, so earlier row
		// highlights are lost.
		initParamValue();
		return jp;
	}

	public void init(JPanel jp) {	
		// The description box sits in grid row 0 with no vertical weight. The sample panel sits in
		// grid row 1 with weighty 1.0 and takes the remaining height.
		jp.setLayout(new GridBagLayout());
		JPanel panelI=null;
		GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 1.0,0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1, 5, 0, 5), 0, 0);
		jp.add(getPanelDescription(), gbc1);
		GridBagConstraints gbc2 = new GridBagConstraints(0, 1, 1, 1, 1.0,1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0);
		JPanel panelI4 = getDescribeSamplePanel();
		jp.add(panelI4, gbc2);
		WorkSpace.getInstance().set(CytoWorkspaceKeys.DESCRIBE_SAMPLE_PARAM_PANEL, this);
		BizLafControl.get().setStyle(jp, CGHPanel.TOOLBAR_SUB_PANEL);
	}
	
	/** Builds the panel holding the sample table and its toolbar buttons. */
	private JPanel getDescribeSamplePanel() {

		URL importSampleAttributeFileIconImage = ImageResource.class.getResource("importSampleAttributeFileIcon.png");
		URL showHideAttributeIcon = ImageResource.class.getResource("showHideAttributeIcon.png");
		
		setButtonProperties(importSampleAttributeFileButton,CGHMessages.getMessage( 81591 ),KeyEvent.VK_I,new ImageIcon(importSampleAttributeFileIconImage));
		setButtonProperties(showHideAttributeButton,CGHMessages.getMessage( 80532 ),KeyEvent.VK_S,new ImageIcon(showHideAttributeIcon));

		
		// macOS gets a different hint message key.
		JLabel label = new JLabel( CGHMessages.getMessage( 80983 ));
		if (Util.isMacOS) {
			label = new JLabel( CGHMessages.getMessage( 80993 ));
		}
		label.setForeground( new Color(27, 106, 164) );
		
		// With auto-resize off, columns keep the widths set in addToTableColumnModel and the pane
		// scrolls horizontally instead of squeezing them.
		experimentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		CGHUtil.setHeaderRendererForTable(experimentTable, true);
		experimentTable.setCellSelectionEnabled(true);
		experimentTable.getTableHeader().setResizingAllowed(true);
		experimentTable.getTableHeader().setReorderingAllowed(false);
		experimentTable.setShowGrid(true);
		experimentTable.setSelectionBackground(new Color(182,186,197));
		experimentTable.setPreferredScrollableViewportSize(new Dimension(700, 20));
	

		CGHPanel tablePanelToAddHeader = CGHPanel.createNewPanel();
		tablePanelToAddHeader.setLayout(new GridBagLayout());

		GridBagConstraints headerPanelConstraints = new GridBagConstraints();
		headerPanelConstraints.gridx = 0;
		headerPanelConstraints.gridy = 0;
		headerPanelConstraints.fill = GridBagConstraints.BOTH;
		headerPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
		headerPanelConstraints.weightx = 1;
		headerPanelConstraints.weighty = 1;

		// The table is wrapped in a panel instead of being the viewport view. JScrollPane
		// therefore does not add the header itself, and it is installed explicitly below.
		tablePanelToAddHeader.add(experimentTable, headerPanelConstraints);
		
		tableScrollPane=new JScrollPane (tablePanelToAddHeader);

		tableScrollPane.setColumnHeaderView(experimentTable.getTableHeader());
		BizLafControl.get().setStyle(tableScrollPane, ":bizlaf:ToolBar");
		tableScrollPane.setBorder( MainMenuTabs.Panel_Rounded_Border);
		
		// Same choice of WorkSpace key as checkColumns, depending on the current
		// showReferencColumn.
		String experimentTableSAFIncludedValues = "";
		if(showReferencColumn){ 
			experimentTableSAFIncludedValues = (String) workSpace.get( 31799 );
		}else{
			experimentTableSAFIncludedValues = (String) workSpace.get( 31846 );
		}

		selectedColumnList = CGHUtil.convertPipeSeparatorStringToArrayList(experimentTableSAFIncludedValues);
		
		CGHPanel PanelMain = CGHPanel.createNewPanel();
				
		CGHPanel Panelassociation = CGHPanel.createNewPanel();
		CGHPanel Panelbutton = CGHPanel.createNewPanel();

		
		PanelMain.setLayout(new GridBagLayout());

		Panelassociation.setLayout(new GridBagLayout());
		Panelbutton.setLayout(new GridBagLayout());

		PanelMain.add(tableScrollPane,  new GridBagConstraints(0, 1, 5, 2, 1.0,0.4,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		// Panelassociation and Panelbutton share grid cell (0,0). One is anchored EAST and the
		// other WEST, so the hint label sits on the left and the buttons on the right of the same
		// row above the table.
		PanelMain.add(Panelassociation,  new GridBagConstraints(0, 0, 2, 1, 1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		PanelMain.add(Panelbutton,  new GridBagConstraints(0, 0, 2, 1, 1.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));


		Panelbutton.add(label,new GridBagConstraints(2, 0, 1, 1, 0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

		Panelassociation.add(importSampleAttributeFileButton,new GridBagConstraints(4, 0, 1, 1, 0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 1, 0, 1), 0, 0));
		Panelassociation.add(showHideAttributeButton,new GridBagConstraints(5, 0, 1, 1, 0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 1, 0, 0), 0, 0));

		
		return PanelMain;
	}


	private void setButtonProperties(JButton button,String toolTipMsg,int mnemonic,ImageIcon imageIcon) {
		// The text position is set twice; the later RIGHT setting wins and puts the text to the
		// right of the icon. The string passed as toolTipMsg becomes the visible button text.
		button.setHorizontalTextPosition(SwingUtilities.CENTER);
		button.setText(toolTipMsg);
		button.setEnabled(true);
		button.setMnemonic(mnemonic);
		button.setIcon(imageIcon);
		button.setHorizontalTextPosition(SwingUtilities.RIGHT);
		button.setFocusable(false);
	}
	

	/**
	 * Both handlers stop an active cell edit first, so a half-typed value reaches the model before
	 * the other dialog opens. Exceptions from the dialogs are printed and not rethrown.
	 */
	public void initListeners() {
		
		showHideAttributeButton.addActionListener( 
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							if ( experimentTable.isEditing() ) {
								experimentTable.getCellEditor().stopCellEditing();
							}
							focusGainToComboBox = false;
							ReviewTableSettingDialog showHideAttributesDialog = new ReviewTableSettingDialog(true);
							showHideAttributesDialog.display();
							// Rebuilds the model and columns from the WorkSpace column list once
							// the show/hide dialog returns.
							refreshData();
							experimentTable.validate();
							experimentTable.repaint();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}
		);

		importSampleAttributeFileButton.addActionListener( 
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if ( experimentTable.isEditing() ) {
							experimentTable.getCellEditor().stopCellEditing();
						}
						focusGainToComboBox = false;
						// Copies the table into SampleParameters without validation, so current
						// edits are kept while the SAF file chooser runs.
						saveSampleParameterValues(false);
						workSpace.set( CytoWorkspaceKeys.IS_FROM_DESCRIBE_SAMPLES, true );
						SAFImporterFileChooserDialog safImporterFileChooserDialog = new SAFImporterFileChooserDialog();
						try {
							safImporterFileChooserDialog.display();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
		);
	}

	/**
	 * The order matters. initMicroarrayAttributes creates attributeTypeMap and initStatParams adds
	 * to it, so swapping the two calls would drop the stats and params categories. The column list
	 * must be set before addDataToTable builds the model.
	 */
	public void initParamValue() {
		initMicroarrayAttributes();
		initStatParams();
		initInvalidRowsSet();
		
		selectedColumnList=checkColumns();
		WorkSpace.getInstance().set(CytoWorkspaceKeys.DESCRIBE_SAMPLE_PARAM_PANEL, this);
		addDataToTable();
		
	}
	
	/**
	 * Creates a new model from the current column list and installs it, refreshes the header
	 * renderer, configures column editors through setTreeModel, and then attaches the mouse,
	 * selection and model listeners.
	 */
	private void addDataToTable(){
		showReferencColumn = showRefereceColoumn();
	
		tableModel =new DescribeSampleTableModel(getSelectedColumnList(),statParamsTypeMap, showReferencColumn);

		experimentTable.setModel(tableModel);
		CGHUtil.setHeaderRendererForTable(experimentTable, false);		
		setTreeModel();

		
		experimentTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {}

			@Override
			public void mousePressed(MouseEvent me) {
				// Ctrl-press while a cell is being edited in the last edited column adds the
				// editing row to the selection, building up the rows that a later combo choice is
				// copied to.
				if(me.isControlDown()){
					int j = experimentTable.getEditingColumn();
					if(j!=-1){
						String name = experimentTable.getColumnName(j);
						if (lastEditedColumnName.equalsIgnoreCase(name)) {
							int i = experimentTable.getEditingRow();
							experimentTable.addRowSelectionInterval(i, i);
						}
					}
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {}

			@Override
			public void mouseEntered(MouseEvent e) {}

			@Override
			public void mouseClicked(MouseEvent e) {
				experimentTable.setSelectionBackground(new Color(181,188,199));
				experimentTable.setSelectionForeground(Color.BLACK);
			}
		});
	
		experimentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				// Waits until the selection stops adjusting. Closing the gate here keeps the
				// selection change itself from triggering a copy until an editor opens it again.
				if (lse.getValueIsAdjusting()) {
					return;
				}
				
				tableSelectedRows = experimentTable.getSelectedRows();
				tableModelListenerIsChanging=true;
			}
		});
		
		tableModel.addTableModelListener(new TableModelListener(){

			@Override
			public void tableChanged(TableModelEvent tme) {
				
				if(tableModelListenerIsChanging)return;

				// getColumn returns TableModelEvent.ALL_COLUMNS (-1) for whole-row or structure
				// events; the catch below makes those end the handler.
				int i = tme.getFirstRow();
				int j = tme.getColumn();
				
				try{
					if(comboBoxTypeColumnList.contains(tableModel.getColumnName(j))){
						if(tableSelectedRows ==null)return;
					}else{
						return;
					}
				}catch(ArrayIndexOutOfBoundsException e){
					return;
				}
				// Closed before the setValueAt calls below so that their own change events do not
				// run this handler again.
				tableModelListenerIsChanging=true;
				String value = tableModel.getValueAt(i, j).toString();
				// The scan stops at whichever of the two headers comes first, so each event
				// updates only one of greenSampleIndex and redSampleIndex.
				Enumeration e = experimentTable.getColumnModel().getColumns();  
				int m =0;
				while(e.hasMoreElements()) {  
					TableColumn tc =(TableColumn)e.nextElement();
					if(tc.getHeaderValue().equals(CGHMessages.getMessage(83181))) {
						greenSampleIndex = m;
						break;
					}
					if(tc.getHeaderValue().equals(CGHMessages.getMessage(83182))) {
						redSampleIndex = m;
						break;
					}
					m++;
				}
			
				// Example: selected rows {1,2,4} where row 2 has type 0. Rows 1 and 4 receive the
				// value, are revalidated and are written to SampleParameters under the column
				// name.
				for(int row:tableSelectedRows){
					// not to update if disabled 
					if(sampleParameters.getType(row)==0){
						continue;
					}
					
					tableModel.setValueAt(value, row, j);
					validateRow(row,value);
					sampleParameters.setValueByKey(tableModel.getColumnName(j), value,row);
				}
			
				// Dropping the snapshot means another edit is copied only after a new selection or
				// combo choice captures rows again.
				tableSelectedRows=null;
				tableModelListenerIsChanging=false;
			}
		});				
				
	}
	
	public void initMicroarrayAttributes(){
		attributeTypeMap=new HashMap<String,String>(); 

		MicroArrayAttribute[] map;
		map=CGHUtil.getMicroArrayAttributes();
				
		
		// Sorts by the absolute value of getOrderInSAFTable, so -2 and 2 compare equal. Example:
		// orders 5, -2, 1 become 1, -2, 5.
		Arrays.sort(map, new Comparator<MicroArrayAttribute>() {
			public int compare(MicroArrayAttribute obj1, MicroArrayAttribute obj2) {
				return (Math.abs(obj1.getOrderInSAFTable()) < Math.abs(obj2.getOrderInSAFTable()) ? -1 : (Math.abs(obj1
						.getOrderInSAFTable()) == Math.abs(obj2.getOrderInSAFTable()) ? 0 : 1));
			}
		});	
		
		// Called on the sorted array before the names are read, so its effect on the array is
		// included in the loop below.
		CGHUtil.addGenotypeReferencesToArrtibutes(map);
		
		MicroArrayAttribute[] objArray=map;
		List<String> list=new ArrayList<String>();
		for (MicroArrayAttribute obj : objArray) {
			list.add(obj.getName());
			attributeTypeMap.put(obj.getName(), "Attributes");
		}
		
	}
	
	/**
	 * Stats names come from getStatsParamList(true) and params names from
	 * getStatsParamList(false). remove and add act directly on the returned lists, which are cast
	 * to ArrayList.
	 */
	public void initStatParams(){
		statParamsTypeMap=new HashMap<String,String>(); 
		
		List<String> list=(ArrayList<String>)AbstractPersistenceType.getInstance().getStatsParamList(true);
		List<String> labelsParams=(ArrayList<String>)AbstractPersistenceType.getInstance().getStatsParamList(false);
		
		// ArrayID, Author and ExtractionName are kept out of the params category; removing an
		// absent element is a no-op.
		labelsParams.remove("ArrayID");
		
		if(labelsParams.contains("Author")){
			labelsParams.remove("Author");						
		}
		
		if(labelsParams.contains("ExtractionName")){
			labelsParams.remove("ExtractionName");						
		}
			
		if(list.contains("DerivativeOfLogRatioSD")){
			list.remove("DerivativeOfLogRatioSD");			
		}
		// DLRSD is added whether or not DerivativeOfLogRatioSD was present.
		list.add("DLRSD");
		
		// A name found in several sources keeps the category written last: params override stats,
		// and both override "Attributes".
		for (String s : list) {
			attributeTypeMap.put(s, "FE Stats");
			statParamsTypeMap.put(s, "FE Stats");
		}
		
		for (String s : labelsParams) {
			attributeTypeMap.put(s, "FE Params");
			statParamsTypeMap.put(s, "FE Params");
		}
		
	}

	private ArrayList<String> checkColumns() {
		//get the selected columns of the experiment table from the workspace
		String experimentTableSAFIncludedValues = "";
		// Also refreshes showReferencColumn, which addDataToTable and saveSampleParameterValues
		// later read.
		showReferencColumn = showRefereceColoumn();
			if(showReferencColumn){
			experimentTableSAFIncludedValues = (String) workSpace.get( 31799 );
		}else{
			experimentTableSAFIncludedValues = (String) workSpace.get( 31846 );
		}
		
		return CGHUtil.convertPipeSeparatorStringToArrayList(experimentTableSAFIncludedValues);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void refreshData(){
		String experimentTableSAFIncludedValues = "";
		
		// Uses the current showReferencColumn without recomputing it. addDataToTable recomputes it
		// after the column list has been read.
		if(showReferencColumn){
			experimentTableSAFIncludedValues = (String) workSpace.get( 31799 );
		}else{
			experimentTableSAFIncludedValues = (String) workSpace.get( 31846 );
		}
		
		selectedColumnList = CGHUtil.convertPipeSeparatorStringToArrayList(experimentTableSAFIncludedValues);
		// Fired on the model that is about to be replaced; addDataToTable then builds a fresh one.
		tableModel.fireTableStructureChanged();
		addDataToTable();	
	}
	
	public void resetPanelParameter() {

	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean validateParmeters() {
		
		return true;
	}

	@Override
	public boolean validateParmetersOnRun() {
		
		return true;
	}

	@Override
	public void actionCancelClicked() {
		
	}
	
	@Override
	public void actionOkClicked() {
		
	}

	@Override
	public ParameterDialogManager getManager() {
		return null;
	}

	@Override
	public JPanel getPanelOkCancel() {
		return null;
	}

	@Override
	public void loadFromXML() {
		
	}

	@Override
	public boolean saveToXML() {
		return false;
	}

	@Override
	public void setManager(ParameterDialogManager pManager) {
	
	}

	public boolean saveSampleParameterValues(boolean validate){
			// Returns false at once for an empty table, so the step cannot complete without
			// samples.
			int tableRowCount = experimentTable.getRowCount();
		int i=0, j=0;
		if(tableRowCount>0){
			// The loops run j <= colCount, so they cover columns 0 to 2 when the reference columns
			// are hidden and columns 0 to 5 when they are shown.
			int colCount = 2;
			if(showReferencColumn){
				colCount = 5;
			}
		
		//save the parameters into the sampleParameters
			for (i = 0; i < tableRowCount; i++) {
				// Rows with type 0 are not copied back.
				if(sampleParameters.getType(i).equals(0))continue;
				for (j = 0; j <= colCount; j++) { 
					saveValue(i,j);
				} j=0;		
			}
			
		   // The import path stops here, after the copy and before any checks.
		   if(!validate){
		    return true;
		    }
			boolean isValid = true;
	
			Set<String> tempIncorrectColumnList=new HashSet<String>();
			
		//validate for blank values
			for (i = 0; i < tableRowCount; i++) { 
				for(j=0;j<=colCount;j++){				
					if(!checkforBlankValues(i, j, true)){
						isValid = false;
						tempIncorrectColumnList.add(experimentTable.getColumnName(j).toString());
					}				
				}j = 0;
			}
			
			if(!isValid){
				incorrectColumnList=tempIncorrectColumnList;
				errorKey=80961;
				return isValid;
			}

		//validate associated green or red sample
			boolean tempIsValid=true;
			Set<String> invalidRowsForReference=new HashSet<String>();

			String str="";
			// Stops at the first row whose reference sample fails. The dialog then lists the
			// column label that validGreenRedSample returned, under errorKey 80960.
			for (i = 0; i < sampleParameters.getLength(); i++) { 
				str=validGreenRedSample(i, true);
				String[] arr=CGHUtil.convertPipeSeperatedStringToStringArray(str);
				if(arr[1].equalsIgnoreCase("false")){
					invalidRowsForReference.add(arr[0]);
					tempIsValid=false;
					break;
				}
			}
			
			if(!tempIsValid){
				incorrectColumnList=invalidRowsForReference;
				errorKey=80960;
				return tempIsValid;
			}

			// Check the condition: Loop Design checked && WF.consists SNP enable then show warning message.
			boolean displayMessageOfSnpForLoopDesign = CGHUtil.getProperty( "ALLOW_SNP_SETTINGS_IN_LOOP_DESIGN", false );
			String isLoopDesignChecked = (String) LoopDesignUtil.getGlobalLoopDesignSettings().get( "Is_Loop_Design_Sample" );
			// Shown only when the ALLOW_SNP_SETTINGS_IN_LOOP_DESIGN property is false and the
			// global loop-design flag is "true". It is a warning only; validation carries on
			// afterwards.
			if( !displayMessageOfSnpForLoopDesign && "true".equalsIgnoreCase(isLoopDesignChecked) ) {
				if( checkSNPSettingsForLoopDesign() ){
					StringBuffer message = new StringBuffer();
					for (Iterator<String> iterator = loopDesignSamplesList.iterator(); iterator.hasNext();) {
						String sampleName = iterator.next();
						message.append(sampleName).append( "\n");
					}
					loopDesignSamplesList.clear();
					JTextArea tarea= new JTextArea( message.toString(), 4, 10 );
					tarea.setEditable( false );
					JScrollPane jScrollPane = new JScrollPane(tarea);
					jScrollPane.setBorder(null);
					JPanel panelToDisplayMsg = new JPanel( new BorderLayout( 5, 5 ) );
					panelToDisplayMsg.add(new JLabel(CGHMessages.getMessage( 84416 )),BorderLayout.NORTH);
					panelToDisplayMsg.add(jScrollPane,BorderLayout.SOUTH);
					CGHJOptionPane.showMessageDialog( CGHUIManager.getParentComponent(), panelToDisplayMsg, CGHMessages.getMessage( 2004 ), JOptionPane.WARNING_MESSAGE );
				}
			}
			
			// Unlike the previous check, this one visits every enabled row, so every failing row
			// is marked before the save ends with errorKey 84373.
			tempIsValid = true;
			Map<String,String> globalMap=LoopDesignUtil.getGlobalLoopDesignSettings();
			for (i = 0; i < sampleParameters.getLength(); i++) {
				if(sampleParameters.getType(i)==0){
					continue;
				}
				String[] arr=validateRowsForLoopDesign(i, globalMap);
				if(arr[1].equalsIgnoreCase("false")){
					invalidRowsForReference.add(arr[0]);
					setInvalidRows(String.valueOf(i));
					tempIsValid=false;
					
				}
			}

			if(!tempIsValid){
				incorrectColumnList=invalidRowsForReference;
				errorKey=84373;
				return tempIsValid;
			}
			
			// if checks ploidy checkbox enabled than genders are required
			if( !areRowsValidForCalculatePloidy() ){
				int ret = CGHJOptionPane.showConfirmDialog( CGHUIManager.getParentComponent(), CGHMessages.getPattern(84401, new String[]{CGHMessages.getMessage(84403)}), CGHMessages.getMessage( 2004 ), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
				if(ret == JOptionPane.NO_OPTION || ret == JOptionPane.CLOSED_OPTION ) {
					return false;
				}
			}
			
			if( !specialCharacterValidation() ){
				return false;
			}

			StringBuilder greenSampleForSNP = new StringBuilder();
			StringBuilder redSampleForSNP = new StringBuilder();
			 
			// Only rows of type 2 contribute. An empty value becomes two spaces so that positions
			// stay aligned, and the last row is appended without a separator.
			for(int k=0; k<sampleParameters.getLength()-1; k++){	
				if(sampleParameters.getType(k).equals(2)){
					String temp ="";
					temp = sampleParameters.getGreenSample(k);
					temp = temp.equals("")?"  ":temp;
					greenSampleForSNP.append(temp).append("|");
					temp = sampleParameters.getRedSample(k);
					temp = temp.equals("")?"  ":temp;
					redSampleForSNP.append(temp).append("|");
				}
			}
			if(sampleParameters.getType(sampleParameters.getLength()-1).equals(2)){
				String temp ="";
				temp = sampleParameters.getGreenSample(sampleParameters.getLength()-1);
				temp = temp.equals("")?"  ":temp;
				greenSampleForSNP.append(temp );
				temp = sampleParameters.getRedSample(sampleParameters.getLength()-1);
				temp = temp.equals("")?"  ":temp;
				redSampleForSNP.append(temp );
			}
			
			// Example: types [2,2,1] with greens "A","B" give "A|B|" after the loop, and the
			// trailing pipe is cut to "A|B". Types [2,1,2] with greens "A", x, "" give "A|  ",
			// which is kept as it is.
			if(greenSampleForSNP.length()!=0 && greenSampleForSNP.length()-1 == greenSampleForSNP.lastIndexOf("|"))
				greenSampleForSNP.deleteCharAt(greenSampleForSNP.length()-1);
			if(redSampleForSNP.length()!=0 && redSampleForSNP.length()-1 == redSampleForSNP.lastIndexOf("|"))
				redSampleForSNP.deleteCharAt(redSampleForSNP.length()-1);
			
			// Stored as String parameters of the current workflow under 501.
			CGHUtil.saveParameterInCurrentWorkflow(501, "WF_IMAGE_IMPORT_RED_SAMPLE","WF_IMAGE_IMPORT_RED_SAMPLE","String",redSampleForSNP.toString());
			CGHUtil.saveParameterInCurrentWorkflow(501, "WF_IMAGE_IMPORT_GREEN_SAMPLE","WF_IMAGE_IMPORT_GREEN_SAMPLE","String",greenSampleForSNP.toString());

			return true;
		}
		
		return false;
	}
	
	/**
	 * Shows the message for key, the scrollable name list in the centre, and message 80958 below
	 * it.
	 */
	private void showMsg(int key, Set<String> incorrectColumnList2) {
		JLabel lblMsg=new JLabel(CGHMessages.getMessage(key));
		JScrollPane tarea=getTextAreaInScrollPane(incorrectColumnList2);
		JLabel lblMsg2=new JLabel(CGHMessages.getMessage( 80958 ));
		JPanel panelToShow=new JPanel( new BorderLayout( 2, 2 ) );
		panelToShow.add(lblMsg,BorderLayout.NORTH);
		panelToShow.add(lblMsg2,BorderLayout.SOUTH);
		panelToShow.add(tarea,BorderLayout.CENTER);
			
		CGHJOptionPane.showMessageDialog( CGHUIManager.getParentComponent(), panelToShow, CGHMessages.getErrorMessage( 2005 ), JOptionPane.ERROR_MESSAGE);
	}

	private String[] validateRowsForLoopDesign(int row,Map<String,String> globalMap) {
		
		// getMap flattens the row's fixed fields and other values into one map keyed by column
		// name.
		HashMap<String, Object> otherValues=getMap(row);
		String isLoop=otherValues!=null?(String)otherValues.get("Is_Loop_Design_Sample"):null;
		boolean isLoopDesign = false;
		
		// The loop flag counts as set for "true", "Yes" or "ON" in any case.
		if(isLoop!=null && ( "true".equalsIgnoreCase(isLoop)||"Yes".equalsIgnoreCase(isLoop) ||"ON".equalsIgnoreCase(isLoop))) {
			isLoopDesign = true;
		}
		
		if(isLoopDesign){
			// The global settings LDS_PA_1 and LDS_PA_2 name the two attributes a loop-design row
			// must fill. Example: if LDS_PA_1 maps to "P1" and the row's "P1" is blank, the result
			// is {"P1","false"}. Whitespace-only values count as blank.
			String key=globalMap.get("LDS_PA_1");	
			String value =(String)otherValues.get(key);
			if(value ==null || value.isBlank() ){
				return new String[]{key,"false"};
			}
			key =globalMap.get("LDS_PA_2");	
			value =(String)otherValues.get(key);
			if(value ==null || value.isBlank()){
				return new String[]{key,"false"};
			}
		}
			
		// A row that passes, or one that is not marked as loop design, yields {"","true"}.
		return new String[]{"","true"};
	}

	/**
	 * Marks the rows whose workflow calculates the ploidy score
	 * but whose gender is neither male nor female.
	 * @return true if no row is invalid
	 */
	private boolean areRowsValidForCalculatePloidy() {
		for (int i = 0; i < sampleParameters.getLength(); i++) {
			String[] runWorkflows = sampleParameters.getAnalysisMethod(i).split("; ");
			boolean isCalculatePloidyChecked = false;
			// Workflows are separated by "; ". The flag is overwritten for each workflow with SNP
			// settings, so the last such workflow decides.
			for( String workflow : runWorkflows ) {
				Workflow wf = CGHUtil.getWorkflow(workflow);
				if( wf != null && wf.isSNPSettingApplied() ) {
					isCalculatePloidyChecked = Boolean.parseBoolean( wf.getKeyValue("CALCULATE_PLOIDY_SCORE"));
				}
			}
			String gender = sampleParameters.getGender(i);				
			if( isCalculatePloidyChecked && !"Male".equals(gender) && !"Female".equals(gender)){
				setInvalidRows(String.valueOf(i));
			}
		}
		// Uses the whole invalidRows set, so rows marked by any earlier step also make this return
		// false.
		return invalidRows.isEmpty();
	}
	
	private boolean checkSNPSettingsForLoopDesign(){
				
		for (int i = 0; i < sampleParameters.getLength(); i++) {
			String[] runWorkflows = sampleParameters.getAnalysisMethod(i).split("; ");
			// Reads the row map from sampleParameters.otherValues directly and casts it to
			// HashMap<String,String>.
			String isLoopDesignChecked = ((HashMap<String, String>)sampleParameters.otherValues.get(i)).get("Is_Loop_Design_Sample");
			
			if( isLoopDesignChecked != null && ( isLoopDesignChecked.equalsIgnoreCase("true")||isLoopDesignChecked.equalsIgnoreCase("Yes") ||isLoopDesignChecked.equalsIgnoreCase("ON") ) ) {
				boolean isWFSNPSettingApplied = false;				
				for( String workflow : runWorkflows ) {
					Workflow wf = CGHUtil.getWorkflow(workflow);
					if( wf != null && wf.isSNPSettingApplied() ) {
						isWFSNPSettingApplied = true;
						break;
					}
				}
				
				if( isWFSNPSettingApplied ) {
					loopDesignSamplesList.add((String)sampleParameters.getGlobalDisplayName().get(i));
				}
			}
		}
		
			// Entries are only added here; a non-empty list also holds names from earlier calls
			// until the caller clears it.
			return !loopDesignSamplesList.isEmpty();
		
		
	}
	
	/**Checks the reference sample of a row against the genotype references.
	 * Invalid rows are marked when addInvalid is true.
	 * Returns "column|true" or "column|false".*/
	private String validGreenRedSample(int rowIndex,boolean addInvalid){
		// If no header matches, the counter ends equal to the column count, so the
		// "getColumnCount() >" guards below skip that colour.
		Enumeration columns = experimentTable.getColumnModel().getColumns();  
		int i =0;
		while(columns.hasMoreElements()) {  
			TableColumn tc =(TableColumn)columns.nextElement();
			if(tc.getHeaderValue().equals(CGHMessages.getMessage(83181))) {
				 greenSampleIndex = i;
				break;
			}
			i++;
		}
		
		int j =0;
		Enumeration columns2 = experimentTable.getColumnModel().getColumns();
		while(columns2.hasMoreElements()){
			TableColumn tc2 = (TableColumn)columns2.nextElement();
			if(tc2.getHeaderValue().equals(CGHMessages.getMessage(83182))){
				redSampleIndex = j;
				break;
			}
			j++;
		}
		
		// A row is checked against the green column only when its reference equals message 83181,
		// and against the red column only for message 83182. A red failure overwrites the result
		// text of a green one.
		String result = "Green Sample"+"|"+"true";
		if(experimentTable.getColumnCount() > greenSampleIndex) {							
			String sample = sampleParameters.getReference(rowIndex);
			if (sample.equals(CGHMessages.getMessage(83181))){
				if(!isValid((String)experimentTable.getValueAt(rowIndex, greenSampleIndex), CGHMessages.getMessage(82651),rowIndex)) {
					if(addInvalid){
						setInvalidRows(String.valueOf(rowIndex));
					}
					result = CGHMessages.getMessage(82651)+"|"+"false";
										
				} else {
					// Values that pass are remembered once each in validSamplesList.
					if(!validSamplesList.contains((String)experimentTable.getValueAt(rowIndex, greenSampleIndex))){
						validSamplesList.add((String)experimentTable.getValueAt(rowIndex, greenSampleIndex));
					}
				}
			} 
		}
		
		if(experimentTable.getColumnCount() > redSampleIndex) {
			String sample = sampleParameters.getReference(rowIndex);
			if (sample.equals(CGHMessages.getMessage(83182))){
				if(!isValid((String)experimentTable.getValueAt(rowIndex, redSampleIndex), CGHMessages.getMessage(83182),rowIndex)){
					if(addInvalid){
						setInvalidRows(String.valueOf(rowIndex));
					}

					result = CGHMessages.getMessage(82652)+"|"+"false";
					
				} else {
					if(!validSamplesList.contains((String)experimentTable.getValueAt(rowIndex, greenSampleIndex))){
						validSamplesList.add((String)experimentTable.getValueAt(rowIndex, greenSampleIndex));
					}
				}
			}
		}
		
		return result;
	}
	
	private boolean isValid(String referenceValue, String refType,int rowIndex) {
		
		String designId = sampleParameters.getDesignFile(rowIndex);
		Design design = workSpace.getDesigns().getDesignById(designId);
		 
		// A loaded design needs a genotype reference name only if it is a DesignWrapper and the
		// row's workflows apply SNP settings. Any other loaded design passes.
		if (design != null ) { 
			boolean snpSettingAppliedWF = isAnalysisMethodWithSNPSetting(sampleParameters.getAnalysisMethod(rowIndex));
			if ((Object) design instanceof DesignWrapper && snpSettingAppliedWF) {
				if(!workSpace.getGenotypeReferences().getAllGenotypesReferenceNames().contains(referenceValue)) {
					return false;
				}
			}
		}
		else if (sampleParameters.getDesignStatus(rowIndex).equals(PATH_PROVIDED)) {
			String snpDesignValue = (String) CGHUtil.convertStringToHashMap(sampleParameters.getOtherValuesByType(1, "WF_IS_SNP_DESIGNS")).get(sampleParameters.getDesignFile(rowIndex));
			boolean snpDesign = Boolean.valueOf(snpDesignValue != null ? snpDesignValue : "false"); 
			if(snpDesign && !workSpace.getGenotypeReferences().getAllGenotypesReferenceNames().contains(referenceValue)) {
				return false;
			}
		}
		return true;
	}
	
	
	private boolean checkforBlankValues(int i,int j,boolean addInvalid) {
			boolean isValid= true;
			String nameColumn = experimentTable.getColumnName(j);
			
			// The status text is mapped through getStatusByValue; -1 makes the cell invalid, but
			// the row is not added to invalidRows.
			if (nameColumn.equals(CGHMessages.getMessage(81250))) {
				int result = sampleParameters.getStatusByValue(experimentTable.getValueAt(i, j).toString());
				if( result == Integer.parseInt(POLARITY_MINUS_ONE) ) {
					isValid = false;
				}

			}else {
				// The remaining blank checks apply only to rows whose design is a DesignWrapper.
				// The green column (82651) is required only when the reference is message 83181,
				// and the red column (82652) only for message 83182.
				if( (Object) workSpace.getDesigns().getDesignById(sampleParameters.getDesignFile(i)) instanceof DesignWrapper){
					String currentVal = (String)experimentTable.getValueAt(i, j);
					if (nameColumn.equals(CGHMessages.getMessage(81726))) {
						if (currentVal.equals("")) {
							isValid = false;
							if(addInvalid){
								setInvalidRows(String.valueOf(i));
							}
						}

					} else if (nameColumn.equals(CGHMessages.getMessage(82651))) {
						if ((sampleParameters.getReference(i).equals(CGHMessages.getMessage(83181)))) {
							if (currentVal.equals("")) {
								isValid = false;
								if(addInvalid){
									setInvalidRows(String.valueOf(i));
								}
							}
						}

					} else if (nameColumn.equals(CGHMessages.getMessage(82652))) {
						if ((sampleParameters.getReference(i).equals(CGHMessages.getMessage(83182)))) {
							if (currentVal.equals("")) {
								isValid = false;
								if(addInvalid){
									setInvalidRows(String.valueOf(i));
								}
							}
						}
					} 						

				} 
				
			}
			
			return isValid;

		}
	
	/**
	 * Reports whether a row's design counts as SNP. A loaded DesignWrapper needs an SNP workflow;
	 * otherwise a path-only design uses the WF_IS_SNP_DESIGNS flag. Any exception makes the result
	 * true.
	 */
	public boolean isSNPAppiledForWF(int rowIndex){
		try{
			boolean snpDesign = false;
			boolean snpSettingAppliedWF = false;
			Design design = workSpace.getDesigns().getDesignById(sampleParameters.getDesignFile(rowIndex));
			snpSettingAppliedWF = isAnalysisMethodWithSNPSetting(sampleParameters.getAnalysisMethod(rowIndex));
			if ((Object) design instanceof DesignWrapper && snpSettingAppliedWF) {
				snpDesign = true;
			}else if (sampleParameters.getDesignStatus(rowIndex).equals(PATH_PROVIDED)) {
				String snpDesignValue = (String) CGHUtil.convertStringToHashMap(sampleParameters.getOtherValuesByType(1, "WF_IS_SNP_DESIGNS")).get(sampleParameters.getDesignFile(rowIndex));
				snpDesign = Boolean.valueOf(snpDesignValue != null ? snpDesignValue : "false");
			}
			if(!snpDesign)return false;
		}catch (Exception e) {
			return true;
		}
		return true;
	}
	
	private boolean isAnalysisMethodWithSNPSetting(String analysisMethodsString) {
		boolean isSNPSetting=false;
		
		// Returns at the first workflow with SNP settings. A null or empty method string gives
		// false.
		if( analysisMethodsString != null && analysisMethodsString.length() > 0 ) {
			String[] analysisMethods = analysisMethodsString.split("; ");
			for( String analysisMethod : analysisMethods ) {
				Workflow wf = workSpace.getWorkflows().getWorkflowByName(analysisMethod.trim());
				isSNPSetting = wf.isSNPSettingApplied();
				if( isSNPSetting ) {
					return isSNPSetting;
				}
			}
		}
		
		return isSNPSetting;
	}

	private boolean specialCharacterValidation(){
		int i;
		boolean isValidSpecialChars = true;
		
		Set<String> tempIncorrectColumnList=new HashSet<String>();

		 i = 0;
		// Under SNP workflows these four attribute names get the folder-name character check even
		// when they are not output-directory attributes.
		String[] attributes = "Reference:Green Sample:Red Sample:Gender".split(":");
		MicroArrayAttribute ma = CGHUtil.getAttribute("Green Sample");
		ArrayList<String> listOfValues = ma.getListOfValues();
		// COMMON_DEFAULT_SETTINGS must hold a HashMap in the WorkSpace. Its output-directory
		// attribute list is colon-separated, and if that setting is missing no attribute is
		// checked on that basis.
		String commonSettings = (String) ((HashMap<?, ?>) WorkSpace.getInstance()
				.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS)).get(CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_SAMPLE_ATTRS);
		HashSet<String> outputDirAttributes=new HashSet<String>();
		if (commonSettings != null) {
			String[] commonSetArray = commonSettings.split(":");							
			for (int k = 0; k < commonSetArray.length; k++) {
				outputDirAttributes.add(commonSetArray[k]);
			}
		}
		
		HashSet<String> attributeSet = new HashSet<String>(Arrays.asList(attributes));
		

		for (i = 0; i < sampleParameters.getLength(); i++) {
			String colValue ;
			HashMap<String, Object> otherValues=getMap(i);
			if(otherValues==null)otherValues=new HashMap<String, Object>();
			Iterator iterator = otherValues.keySet().iterator();	
			while(iterator.hasNext()) {
				colValue = iterator.next().toString();
				Object value = otherValues.get(colValue);						
				// Only non-blank values of names in the "Attributes" category are checked.
				if( value==null ||( value.toString().trim().equals("") )|| !attributeTypeMap.containsKey(colValue) || !attributeTypeMap.get(colValue).equals("Attributes")  )continue;
		
				// Check if the value is present in dropdown pick list.
				if((colValue.equals(CGHMessages.getMessage(82651)) || colValue.equals(CGHMessages.getMessage(82652)) )&& listOfValues.contains(value))
						continue;
			
				if(outputDirAttributes.contains(colValue)){
					if(CGHUtil.checkSpecialCharsInAttributeNameForCreatingFolder(value.toString().trim())) {
						isValidSpecialChars = false;
						tempIncorrectColumnList.add(colValue);
						setInvalidRows(String.valueOf(i));
					}
				}
							
				if (isSNPAppiledForWF(i) && attributeSet.contains(colValue)) {
					if(CGHUtil.checkSpecialCharsInAttributeNameForCreatingFolder(value.toString().trim())) {
						isValidSpecialChars = false;
						tempIncorrectColumnList.add(colValue);
						setInvalidRows(String.valueOf(i));
					}
				}
			}
		}
		// All rows are checked before the result is known, so the dialog lists every offending
		// attribute name under errorKey 80956.
		if(!isValidSpecialChars){
			incorrectColumnList=tempIncorrectColumnList;
			errorKey = 80956;
		}
		
		return isValidSpecialChars;
	}
	private HashMap<String, Object> getMap(int i) {
		if(sampleParameters.getLength()>=i){
			HashMap<String,Object> otherValues=new HashMap<String,Object>();
			// The fixed fields go in first, so an other-value with the same key replaces them.
			otherValues.put(CGHMessages.getMessage(82651),sampleParameters.getGreenSample(i));
			otherValues.put(CGHMessages.getMessage(82652),sampleParameters.getRedSample(i));
			otherValues.put(CGHMessages.getMessage(82643),sampleParameters.getImageNote(i));
			otherValues.put("Image Name",sampleParameters.getImageName(i));
			otherValues.put(CGHMessages.getMessage(80574),sampleParameters.getGender(i));
			HashMap<String, String> otherValuesMap= sampleParameters.getOtherValues(i);
			Iterator<String> iterator = otherValuesMap.keySet().iterator();
			while(iterator.hasNext()) {
				String colValue = iterator.next().toString();
				otherValues.put(colValue, otherValuesMap.get( colValue) );
			}
			return otherValues;
		}
		return null;
	}

	private void saveValue(int row, int column) {
			String value;
			String nameColumn = experimentTable.getColumnName(column);
			
			// Writes one table cell back into SampleParameters according to its header. Null cells
			// become "", and headers not matched below are not saved.
			if (nameColumn.equals(CGHMessages.getMessage(81250))) {
					int result =  sampleParameters.getStatusByValue(experimentTable.getValueAt(row, column).toString());
					sampleParameters.setStatus( result, row);
					
			}else {
				value = (String)experimentTable.getValueAt(row, column);
					value = value==null?"":value;
					int pol = 1;
					if (nameColumn.equals(CGHMessages.getMessage(81397))) {
						sampleParameters.setGlobalDisplayNameById(value, row);		
					} else if (nameColumn.equals(CGHMessages.getMessage(82651))) {
						sampleParameters.setGreenSample(value, row);		
					}  else if (nameColumn.equals(CGHMessages.getMessage(82652))) {
						sampleParameters.setRedSample(value, row);		
					}else if (nameColumn.equals(CGHMessages.getMessage(81726))) {
					sampleParameters.setReference(value, row);
					// The polarity is 1 when the reference equals message 83181 or the literal
					// "Green Sample", and -1 otherwise. For example, an empty reference gives -1.
					pol = (CGHMessages.getMessage(83181).equals(value) || "Green Sample".equals(value))?Integer.parseInt("1"):Integer.parseInt("-1");
					sampleParameters.setPolarity(pol, row);		
				} else if (nameColumn.equals(CGHMessages.getMessage(80574))) {
					sampleParameters.setGender(value, row);		
				}																
			}													
	}

	public boolean enableSaveButton(boolean nextButton){
		
		// Clears the per-run state, stops editing so the value being typed reaches the model, and
		// then runs the full validating save.
		validSamplesList = new ArrayList<String>();
		focusGainToComboBox=false;
			if ( experimentTable.isEditing() ) {
				experimentTable.getCellEditor().stopCellEditing();
			}
			initInvalidRowsSet();
			if (saveSampleParameterValues(true)){
				saveKeysforImageSample();
				// The wizard's Next button is enabled only if the run dialog has registered itself
				// in the WorkSpace.
				NewRunWorkflowDialog tempDialog = (NewRunWorkflowDialog)workSpace.get(CytoWorkspaceKeys.RUN_WORKFLOW_DIALOG_NEW);
				if(tempDialog != null)tempDialog.enableNextButton(true);
				return true;
			}else{
				// The repaint makes the new invalid-row highlights visible. The error dialog is
				// skipped when errorKey is still 0, as after a declined ploidy prompt.
				experimentTable.repaint();
				if(errorKey!=0)
				showMsg(errorKey,incorrectColumnList);
				incorrectColumnList=new HashSet<String>();
				errorKey=0;
				return false;
			} 
		
	}

	/**
	 * Live check of one row after a bulk copy. The row's highlight is removed only if every column
	 * from index 2 on passes. An empty header returns early and leaves the highlight as it was.
	 */
	public void validateRow(int r,Object value){
		
		if ( experimentTable.isEditing() ) {
			experimentTable.getCellEditor().stopCellEditing();
		}
		boolean isValid = true;
  
        MicroArrayAttribute ma = CGHUtil.getAttribute("Green Sample");
        ArrayList<String> listOfValues = ma.getListOfValues();
        String commonSettings = (String) ((HashMap<?, ?>) WorkSpace.getInstance()
				.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS)).get(CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_SAMPLE_ATTRS);
        // Splits the colon-separated output-directory attribute list; here the setting is used
        // without a null check.
        String[] commonSetArray = commonSettings.split(":");
		List<String> commonSetList = Arrays.asList(commonSetArray);

		for (int j = 2; j < experimentTable.getColumnCount(); j++) {
			String nameColumn = experimentTable.getColumnName(j);
			String colValue = "";
    		if(experimentTable.getValueAt(r, j)!=null){
    			colValue = experimentTable.getValueAt(r, j).toString().trim();
    		}
    		
    		if(nameColumn==null || nameColumn.equals("")) return;
			if (!sampleParameters.isIVF(r)) {
				if (j == GREEN_SAMPLE_COL_INDEX) {
					nameColumn = CGHMessages.getMessage(82651);
				}
				if (j == RED_SAMPLE_COL_INDEX) {
					nameColumn = CGHMessages.getMessage(82652);
				}
			}

			// Columns 2 to 5 are first saved back and then blank-checked without marking the row;
			// a blank stops the loop and leaves the row flagged.
			if (j <= 5) {
				saveValue(r, j);
				if (!checkforBlankValues(r, j, false)) {
					isValid = false;
					break;
				}
			}
			if(attributeTypeMap.containsKey(nameColumn) && attributeTypeMap.get(nameColumn).equals("Attributes")){
				
				// attribute values are limited to 50 characters
				if(colValue.length()>50){
					isValid = false;
					setInvalidRows(String.valueOf(r));
					break;
				}				
			}
			
			String[] arr;
			// Green or red sample columns go through validGreenRedSample, which marks the row
			// itself on failure.
			if ((nameColumn.equals(CGHMessages.getMessage(82651))) || (nameColumn.equals(CGHMessages.getMessage(82652)))) {
				String str = validGreenRedSample(r,true);
				arr = CGHUtil.convertPipeSeperatedStringToStringArray(str);

				if (arr[1].equalsIgnoreCase("false")) {
					isValid = false;	
					break;
				}			
			}
				if (attributeTypeMap.containsKey(nameColumn) && attributeTypeMap.get(nameColumn).equals("Attributes")) {
					int flag = 0;
					if ( colValue.equals("") || colValue.trim().length() == 0 )continue;	
					// Check if the value is present in dropdown pick list.
					if(nameColumn.equals(CGHMessages.getMessage(82651)) || nameColumn.equals(CGHMessages.getMessage(82652)))
						if(listOfValues.contains(colValue)) {
							flag = 1;
						}
						if(flag == 0) {
							// Check for spl char
							if(commonSetList.contains(nameColumn) || isSNPAppiledForWF(r)){
								if(CGHUtil.checkSpecialCharsInAttributeNameForCreatingFolder(colValue.toString().trim())) {
									isValid = false;	
									setInvalidRows(String.valueOf(r));
									break;
								}
							}
						}
				}
		}
		if( isValid ) {
			invalidRows.remove(String.valueOf(r));
		}
		
	}
	
	private void saveKeysforImageSample(){
		/**storing global disp name, image notes into workflow*/
		CGHUtil.saveParameterInCurrentWorkflow(501,"GLOBAL_DISP_NAME_ASSOCIATION_FE", "GLOBAL_DISP_NAME_ASSOCIATION_FE", "String", sampleParameters.getOtherValuesByType( 2, "GLOBAL_DISP_NAME_ASSOCIATION_FE"));
		CGHUtil.saveParameterInCurrentWorkflow(501,"IMAGE_NOTES_ASSOCIATION_FE", "IMAGE_NOTES_ASSOCIATION_FE", "String", sampleParameters.getOtherValuesByType( 2, "IMAGE_NOTES_ASSOCIATION_FE"));
	}	
	
	public Boolean isRowSelected(JTable table,int row){
		// Reads experimentTable's selection whatever table is passed in.
		int rows[] = experimentTable.getSelectedRows();
		boolean isSelected = false;
		if(rows!=null && rows.length>0){
			for(int i=0;i<rows.length;i++){
				if(row==rows[i]){
					isSelected =true;
					break;
				}
			}
		}
		return isSelected;
	}
	
	/**
	 * Lists one name per line. The caret is moved to 0 so the list shows from its first entry, and
	 * the vertical scroll bar is always visible.
	 */
	public static JScrollPane getTextAreaInScrollPane(Set<String> columnList) {
		JTextArea details = new JTextArea("", 5, 7);
		details.setEditable(false);
		details.setOpaque(false);
		details.setBorder(new LineBorder(new Color(200, 200, 200), 1));
		for (Iterator<String> iterator = columnList.iterator(); iterator.hasNext();) {
			String element = iterator.next();
			details.append(element.toString());
			details.append("\n");
		}
		details.setCaretPosition(0);
		JScrollPane userDetailsPane = new JScrollPane(details);
		userDetailsPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		userDetailsPane.setBorder(null);

		return userDetailsPane;
	}

	/**
	 * Gives each column its header, widths, editor and renderer according to its header. Columns
	 * registered with a true last argument take part in the bulk copy.
	 */
	private void setTreeModel() {
		experimentTable.setRowHeight(25);	
		TableColumnModel tcm = experimentTable.getColumnModel();

		for(int i = 0;  i < experimentTable.getColumnCount(); i++){
			if(experimentTable.getColumnName(i).equals(CGHMessages.getMessage(81397))){
				addToTableColumnModel(tcm, i, CGHMessages.getMessage(81397),true,230,280,
						new MyTextFieldEditor(), new MyTextFieldRenderer(),false);
					
			}else if(experimentTable.getColumnName(i).equals(CGHMessages.getMessage(81250))){
				addToTableColumnModel(tcm, i, CGHMessages.getMessage(81250),false,80,80,
						new MyTextFieldEditor(), new MyTextFieldRenderer(),false);
			}  else if(experimentTable.getColumnName(i).equals(CGHMessages.getMessage(80574))){
				TableCellEditor T = new ValueCellEditor(new JComboBox());
				addToTableColumnModel(tcm, i, CGHMessages.getMessage(80574),false,80,80,
				T,  new ComboCellRenderer(),true);

			}else if(experimentTable.getColumnName(i).equals(CGHMessages.getMessage(81726))){
				addToTableColumnModel(tcm, i, CGHMessages.getMessage(81726),true,100,100,
						new ComboEditor(new JComboBox<Object>(),experimentTable), new ComboCellRenderer(),true);
			}  else if(experimentTable.getColumnName(i).equals(CGHMessages.getMessage(83181))){
				addToTableColumnModel(tcm, i, CGHMessages.getMessage(83181),true,100,100,
						new ComboEditor(new JComboBox<Object>(),experimentTable), new ComboCellRenderer(),true);
			} else if(experimentTable.getColumnName(i).equals(CGHMessages.getMessage(83182))){
				addToTableColumnModel(tcm, i, CGHMessages.getMessage(83182),true,100,100,
						new ComboEditor(new JComboBox<Object>(),experimentTable), new ComboCellRenderer(),true);
			} else if(experimentTable.getColumnName(i).equals(CGHMessages.getMessage(82653))){
				addToTableColumnModel(tcm, i, CGHMessages.getMessage(82653),true,80,80,
						new ComboEditor(new JComboBox<Object>(),experimentTable), new ComboCellRenderer(),true);
			} else if(experimentTable.getColumnName(i).equals("Spike-In")){
				addToTableColumnModel(tcm, i, "Spike-In",true,100,100,
						new ComboEditor(new JComboBox<Object>(),experimentTable), new ComboCellRenderer(),true);
			}
			else {
				String name = experimentTable.getColumnName(i);
				if (attributeTypeMap.containsKey(name) && attributeTypeMap.get(name).equals("Attributes")) {
					MicroArrayAttribute attribute=CGHUtil.getAttribute(name);
					String disType=attribute.getType();
					// MULTI_VALUED and FIX_MULTI_VALUED attributes get combo editors; other
					// attributes get text editors, and columns that are not attributes get the
					// plain text editor.
					if("MULTI_VALUED".equals(disType) || "FIX_MULTI_VALUED".equals(disType)){
						addToTableColumnModel(tcm, i, name,true,100,100,
								new ValueCellEditor(new JComboBox<Object>()),new ComboCellRenderer(),true);	
					}else{
						addToTableColumnModel(tcm, i, name,true,100,100,
								new ValueCellEditor( new JTextField()), new MyTextFieldRenderer(),false);	
					}
				}else{
					addToTableColumnModel(tcm, i, name,true,100,100,
							new MyTextFieldEditor(), new MyTextFieldRenderer(),false);
				}
			}
		}					
	}
		
	public void addToTableColumnModel(TableColumnModel tableColumnModel, int columnIndex,
			String columnName, boolean resizable, int minreadth, int preferredread,
			TableCellEditor tableCellEditor, TableCellRenderer tableCellRenderer,boolean setReadOnly) {
		tableColumnModel.getColumn(columnIndex).setHeaderValue(columnName);
		tableColumnModel.getColumn(columnIndex).setResizable(resizable);
		tableColumnModel.getColumn(columnIndex).setMinWidth(minreadth);
		tableColumnModel.getColumn(columnIndex).setPreferredWidth(preferredread);
		tableColumnModel.getColumn(columnIndex).setCellEditor(tableCellEditor);
		tableColumnModel.getColumn(columnIndex).setCellRenderer(tableCellRenderer);
		if(setReadOnly){
			comboBoxTypeColumnList.add(columnName);
		}
	}
	
	/**
	 * Decided from the first row only. The columns are hidden when isIvfs exists and row 0 is IVF,
	 * and shown otherwise, including when isIvfs is null.
	 */
	public boolean showRefereceColoumn(){
		boolean isShowRefereceColoumn = true;
		if(sampleParameters.isIvfs == null ){
			isShowRefereceColoumn = true;
		} else if(sampleParameters.isIvfs !=null && sampleParameters.isIVF(0) ){
			isShowRefereceColoumn = false;
		}
		return isShowRefereceColoumn;
	}
	
	/**
	 * Plain text-field editor. Its overload taking a SortableTable also records the column name in
	 * lastEditedColumnName.
	 */
	public class MyTextFieldEditor extends DefaultCellEditor {
		
		private static final long serialVersionUID = 1L;
		public MyTextFieldEditor() {
			super(new JTextField());
		}
		
		public Component getTableCellEditorComponent(SortableTable table, Object value, boolean isSelected, int row, int column) {

			JTextField TF = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
			TF.setText(TF.getText());
			lastEditedColumnName = table.getColumnName(column);
			
			TF.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e){
					
				}
			});
			
			return TF;
		}
	}

	/**
	 * One StyledLabel is reused for every cell it paints, so each call must set the text and
	 * colours again.
	 */
	public class MyTextFieldRenderer extends JLabel implements TableCellRenderer{
		
		private static final long serialVersionUID = 1L;
		
		StyledLabel label=new StyledLabel();
		public MyTextFieldRenderer() {
			label.setOpaque(true);
			this.setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				
			label.addStyleRange(new StyleRange(0, Color.BLACK));
			
			if(value==null){
				value="";
			}
			String nameColumn = table.getColumnName(column);
			if(nameColumn.equals(CGHMessages.getMessage(81397))) {
				label.setText((String)value);
			} else if(nameColumn.equals(CGHMessages.getMessage(81250))){
				label.setText(value.toString() );
			} else {
				label.setText(value.toString());
			}
			// Colours follow whether the whole row is selected, not the isSelected flag, so every
			// cell of a selected row is shown highlighted.
			if (isRowSelected(table ,row)) {
				label.setForeground(table.getSelectionForeground());
				label.setBackground(table.getSelectionBackground());
			}else{
				label.setForeground(table.getForeground());
				label.setBackground(table.getBackground());
			}
			
			label.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e){
					
				}
			});
			
			return label;
		
		}
		
		public Boolean isRowSelected(JTable table,int row){
			int rows[] = table.getSelectedRows();
			boolean isSelected = false;
			if(rows!=null && rows.length>0){
				for(int i=0;i<rows.length;i++){
					if(row==rows[i]){
						isSelected =true;
						break;
					}
				}
			}
			return isSelected;
		}
		
	}
	
	/**
	 * Combo editor for the reference, sample and fixed-list columns. Its focus listeners keep the
	 * popup open while focusGainToComboBox is true.
	 */
	class ComboEditor extends DefaultCellEditor{

		private static final long serialVersionUID = 1L;
		JTable table;

		public ComboEditor(final JComboBox cb,JTable table) {
			super(cb);
			this.table=table;
			cb.addItemListener(new java.awt.event.ItemListener() {
				// Shows the wait cursor, writes the selection into the edited cell and into
				// SampleParameters, opens the bulk-copy gate and captures the selected rows, then
				// restores the cursor and locks the combo.
				public void itemStateChanged(ItemEvent e) {
					CGHUIManager.frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					focusGainToComboBox=false;
					
					tableModelListenerIsChanging=true;
					JComboBox source = (JComboBox) e.getSource();
				
					int r = ComboEditor.this.table.getEditingRow(); 
					int c = ComboEditor.this.table.getEditingColumn();
					Object selectedObj=source.getSelectedItem();
					if(selectedObj!=null && r!=-1 && c!=-1){
						ComboEditor.this.table.setValueAt(selectedObj.toString() , r, c);
						sampleParameters.setValueByKey(ComboEditor.this.table.getColumnName(c), selectedObj.toString(),r);
						tableModelListenerIsChanging=false;
						tableSelectedRows = experimentTable.getSelectedRows();
					}					
					source.setEditable(false);
					CGHUIManager.frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});

			cb.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e){
					super.focusGained(e);
					try{
						cb.setPopupVisible(true);
						focusGainToComboBox=true;
					}catch(IllegalStateException ie){
						//Ignored exception
					}
				}

				public void focusLost(FocusEvent e){
					try{
						if(focusGainToComboBox==true){
							cb.setPopupVisible(true);
						}else{
							cb.setPopupVisible(false);
						}
					}catch(IllegalStateException ie){
						//Ignored exception
					}
				}
			});

		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) 
		{

			final JComboBox cb = (JComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);
			lastEditedColumnName = this.table.getColumnName(column);
			ArrayList<String> comboList = new ArrayList<String>();
			String columnName = table.getColumnName(column);
			// The green and red column headers (83181, 83182) are mapped to the attribute names
			// 82651 and 82652 before the list of choices is picked.
			if(columnName.equals(CGHMessages.getMessage(83181))) {					
				columnName = CGHMessages.getMessage(82651);
			} else if(columnName.equals(CGHMessages.getMessage(83182))) {					
				columnName = CGHMessages.getMessage(82652);
			}
			if (columnName.equals(CGHMessages.getMessage(82651)) || columnName.equals(CGHMessages.getMessage(82652))) {
				// Genotype reference names are offered sorted, with up to 12 rows visible in the
				// popup.
				cb.setMaximumRowCount(12);
					comboList = workSpace.getGenotypeReferences().getAllGenotypesReferenceNames();
					Collections.sort(comboList);					
			} else if(columnName.equals( CGHMessages.getMessage(81726))){
				comboList.add( CGHMessages.getMessage( 83181 ) );
				comboList.add( CGHMessages.getMessage( 83182 ) );
			}  else if(columnName.equals("Spike-In")){
				List<String> listSpikein = null;
				
					// If the lookup throws, the error is printed and the list of choices stays
					// empty.
					try {
						listSpikein = (List<String>)PersistenceManager.getReference().getValue( "SpikeIn",null, "GET_ALL_ENABLE_SPIKEIN_IDENTIFIERS_NAME", false);
				} catch (CGHException e) {
					e.printStackTrace();
				}catch (IncompleteImportException e) {
					e.printStackTrace();
				}	
				if(listSpikein!=null && listSpikein.size()>0) {
					for(String obj:listSpikein){
						comboList.add(String.valueOf(obj));
					}
					Collections.sort(comboList);					
				}
				} else{
					// Any other column uses the attribute's own list of values.
					comboList = CGHUtil.getAttribute(columnName).getListOfValues();					
			}
			
			JTextField tf = (JTextField) cb.getEditor().getEditorComponent();
			tf.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e){
					super.focusGained(e);
					try{
						cb . setPopupVisible( true );
						focusGainToComboBox=true;
					}catch(IllegalStateException ie){
						//Ignored exception
					}
				}

				public void focusLost(FocusEvent e){
					try{
						if(focusGainToComboBox==true){
							cb.setPopupVisible(true);
						}else{
							cb.setPopupVisible(false);
						}
					}catch(IllegalStateException ie){
						//Ignored exception
					}
				}
			});
			
			tf.addKeyListener(new   KeyAdapter() {
				public void keyPressed(KeyEvent keyEvent) {
					super.keyPressed( keyEvent );
					// Enter commits the typed text as the selection, moves focus on, hides the
					// popup and ends editing.
					if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
						cb.setSelectedItem(tf.getText());
						tf.transferFocus();
						cb.hidePopup();
						fireEditingStopped();
					}
				}
			});
			
			cb.removeAllItems();
			cb.setModel(new DefaultComboBoxModel<Object>(comboList.toArray()));
			
			// A current value missing from the list is added so that it stays selectable. An empty
			// value is shown as an explicit "" entry.
			if(null != value && !value.toString().trim().isEmpty() ) {
				cb.removeItem( "" );
				if(comboList.indexOf(value.toString()) == -1){
					cb.addItem( value );
				}
				cb.setSelectedItem( value );
			}else {
				cb.addItem( "" );
				cb.setSelectedItem( "" );
			}
			// The reference, Spike-In and 82653 columns allow only listed choices; other combo
			// columns accept typed text.
			if(columnName.equals(CGHMessages.getMessage(82653)) || columnName.equals(CGHMessages.getMessage(81726)) || columnName.equals( "Spike-In" )){
				cb.setEditable(false);
			}else {
				cb.setEditable(true);
			}
			return cb;
		}
	}
	
	private class ComboCellRenderer extends JComboBox implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		final TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
		ComboCellRenderer() {
			super();
			setOpaque(true);
		}

		@SuppressWarnings("unchecked")
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// Cells that cannot be edited fall back to the default table renderer.
			if ((table != null) && (table.isCellEditable(row, column))) {
				if (table.getColumnName(column).equals(CGHMessages.getMessage(80574)) && (value==null || value.toString().trim().isEmpty())) {
					return defaultCombo(null);
					
				}else if (table.getColumnName(column).equals(CGHMessages.getMessage(82653))) {
					// The 82653 column shows a polarity derived from the reference: "1" for
					// messages 82651 or 83181, "-1" for 82652 or 83182, and the SELECT hint
					// otherwise.
					if(sampleParameters.getReference(row).equals(CGHMessages.getMessage(82651)) || sampleParameters.getReference(row).equals(CGHMessages.getMessage(83181))){
						value = POLARITY_ONE;
					} else if (sampleParameters.getReference(row).trim().equals(CGHMessages.getMessage(82652)) || sampleParameters.getReference(row).equals(CGHMessages.getMessage(83182))){
						value = POLARITY_MINUS_ONE;	
					} else {
						return defaultCombo(SELECT);
					}
				}
				
				// The reference column is shown from the stored polarity (1 gives message 83181,
				// -1 gives 83182) rather than from the cell value.
				if (table.getColumnName(column).equals(CGHMessages.getMessage(81726))) {					
					if (sampleParameters.getPolarity(row) == Integer.parseInt(POLARITY_ONE)) {						
						value = CGHMessages.getMessage(83181);
					} else if (sampleParameters.getPolarity(row) == Integer.parseInt(POLARITY_MINUS_ONE)) {						
						value = CGHMessages.getMessage(83182);
					} else {
						return defaultCombo(SELECT);
					}
				}
				
				// Hints for empty sample cells. Example: an SNP row whose reference is message
				// 83182 shows OPTIONAL in the green column and SELECT_REFERENCE in the red one. A
				// row that does not count as SNP shows OPTIONAL in both.
				if (table.getColumnName(column).equals(CGHMessages.getMessage(83181)) && (value==null || value.toString().trim().isEmpty())) {
					if (!isSNPAppiledForWF(row)) {
						return defaultCombo(OPTIONAL); 
					} else if (sampleParameters.getReference(row).equals(CGHMessages.getMessage(83181))) {
						return defaultCombo(SELECT_REFERENCE);
					} else if (sampleParameters.getReference(row).equals(CGHMessages.getMessage(83182))) {
						return defaultCombo(OPTIONAL);
					} else {
						return defaultCombo(SELECT);
					}
				}
				if (table.getColumnName(column).equals(CGHMessages.getMessage(83182)) && (value==null || value.toString().trim().isEmpty())) {
					if (!isSNPAppiledForWF(row)) {
						return defaultCombo(OPTIONAL); 
					} else if (sampleParameters.getReference(row).equals(CGHMessages.getMessage(83181))) {
						return defaultCombo(OPTIONAL);
					} else if (sampleParameters.getReference(row).equals(CGHMessages.getMessage(83182))) {
						return defaultCombo(SELECT_REFERENCE);
					} else {
						return defaultCombo(SELECT);
					}
				}				
				// A one-item model shows the value without offering other choices while the cell
				// is only painted.
				this.setModel(new DefaultComboBoxModel<Object>(new Object[]{value}));
				this.setSelectedItem(value);
				Boolean isRowSelected = isRowSelected(table ,row);
				if(Boolean.TRUE.equals(isRowSelected)){ 
					this.setForeground(table.getSelectionForeground());
					this.setBackground(table.getSelectionBackground());
				} else{
					this.setForeground(table.getForeground());
					this.setBackground(table.getBackground());
				}
			    return this;
			}
			return defaultRenderer.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
		}

		private Component defaultCombo(String message) {
			// The single item is an array of italic font, grey colour and text, which
			// ComplexCellRenderer unpacks. A new combo is built on every call.
			Object rowData[][] = { { new Font("SansSerif", Font.ITALIC, 12),Color.GRAY, message } };
			JComboBox combo = new JComboBox<Object>(rowData);
			combo.setPreferredSize(new Dimension(17, 90));
			
			combo.setRenderer(new ComplexCellRenderer());
			return combo;
		}
	}
	
	static class ComplexCellRenderer implements ListCellRenderer {
		protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Font font = null;
			Color color = null;
			String text = null;
			JLabel renderer = (JLabel) defaultRenderer
			.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Array items supply their own font, colour and text; any other value is drawn as
			// empty text in the list's font. The colour is not applied to a selected item.
			if(value instanceof Object[]) {
				Object values[] = (Object[]) value;
				font = (Font) values[0];
				color = (Color) values[1];
				text = (String) values[2];
			} else {
				font = list.getFont();
				color = list.getForeground();
				text = "";
			}
			if(!isSelected) {
				renderer.setForeground(color);
			}
			renderer.setText(text);
			renderer.setFont(font);
			return renderer;
		}		
	}

	private class ValueCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		public ValueCellEditor(final JComboBox cb) {
			super(cb);		
			cb.setEditable(true);
			cb.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e){
					super.focusGained(e);
					try{
						cb.setPopupVisible(true);
						focusGainToComboBox=true;
					}catch(IllegalStateException ie){
						//Ignored exception
					}
				}

				public void focusLost(FocusEvent e){
					try{
					if(focusGainToComboBox==true){
						cb.setPopupVisible(true);
					}else{
						cb.setPopupVisible(false);
					}
					}catch(IllegalStateException ie){
						//Ignored exception
					}
				}
			});
			// A selection made with a non-null action command is written to the cell and to
			// SampleParameters, the bulk-copy gate opens, the selected rows are captured and the
			// combo is locked.
			cb.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {
					focusGainToComboBox=false;
					
					tableModelListenerIsChanging=true;
					JComboBox source = (JComboBox) ae.getSource();
					
					if(ae.getActionCommand() != null){
						int r = experimentTable.getEditingRow();
						int c = experimentTable.getEditingColumn();
						Object selectedObj=source.getSelectedItem();
						if(selectedObj!=null && r!=-1 && c!=-1){
							experimentTable.setValueAt(selectedObj.toString() , r, c);
							sampleParameters.setValueByKey(experimentTable.getColumnName(c), selectedObj.toString(),r);
							
							tableModelListenerIsChanging=false;
							tableSelectedRows = experimentTable.getSelectedRows();
						}
						source.setEditable(false);
					}
				}
			});
		}
		
		public ValueCellEditor(JTextField TF){
			super(TF);
			TF.setEditable(true);
		}

		public Component getTableCellEditorComponent(JTable table,Object value, boolean isSelected, int row, int column) {
			
			String colName=table.getColumnName(column);
			MicroArrayAttribute attribute=CGHUtil.getAttribute(colName);
			String dislayValue="";
			if(value!=null){
				dislayValue = value.toString();
			}
			
			// Delegation passes the column's model index instead of the view column.
			int index =table.getColumn(colName).getModelIndex();
			
			// Both list types load the attribute's values. MULTI_VALUED also accepts typed text,
			// while FIX_MULTI_VALUED allows only the listed values.
			if( "MULTI_VALUED".equals(attribute.getType())|| "FIX_MULTI_VALUED".equals(attribute.getType())) {
				ArrayList<String> comboList = attribute.getListOfValues();
				final JComboBox cb = (JComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, index);
				cb.removeAllItems();
				int i=0;
				while(comboList!=null && i<comboList.size()){
					cb.addItem(comboList.get(i++));
				}
				cb.setSelectedItem(dislayValue);
				if("MULTI_VALUED".equals(attribute.getType())){
					cb.setEditable(true);
				}else{
					cb.setEditable(false);
				}
				return cb;
			}else if( "SINGLE_VALUED".equals(attribute.getType()) ){
				JTextField TF = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, index);
				TF.setText(dislayValue);
				TF.setEditable(true);
				// Read-only single-valued attributes get a disabled text field.
				if( attribute.isReadOnly() ) {
					TF.setEnabled(false);
				} else {
					TF.setEnabled(true);
				}
				return TF;
			}else if( "DYNAMIC_VALUED".equals(attribute.getType()) ){
				return super.getTableCellEditorComponent(table, value, isSelected, row, index);
			}else{			
			return super.getTableCellEditorComponent(table, value, isSelected, row, index);
			}
		}
	}
}
