/*
 * Builds a Swing panel for composing attribute-based record search criteria. Three tabbed source
 * lists (attributes, QC metrics and, when enabled, ploidy scores) feed rows into a five-column
 * table: delete checkbox, attribute, condition, value and logical operator. Each row's state lives
 * in five static maps keyed by row index. The cell renderers and editors read and write these maps
 * as the user edits. validate, computeRecordSearchCriteriaParameters and getSelectedConditionMap
 * read them back in index order 0..n-1, and removing rows renumbers the keys so they stay
 * consecutive. formAttributeSearchQuery builds the SQL text and stores its placeholder values,
 * which searchByAttributeForPagination then supplies, so formAttributeSearchQuery must run first.
 */
package com.telvizo.cyto.ui.review.search;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Annotation;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.RecordSearchCriteriaParameters;
import com.telvizo.cgh.dal.entity.StdNote;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.RecordSearchQueryCreator;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.metrics.cytometrics.QCMetricSettings;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.snp.misc.SNPConfig;
import com.jidesoft.swing.JideButton;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.ShadowSettings;
import com.jidesoft.tooltip.shadows.DropShadow;
import com.jidesoft.tooltip.shadows.LeftBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Is not itself a component; callers embed the panel returned by getAttributeSearchPanel.
 */
public class RSD_AttributePanel {

	/**
	 * Maps row index to attribute name. The map is static, so every instance of this panel shares
	 * the same row state. validate and computeRecordSearchCriteriaParameters treat its size as the
	 * number of criteria.
	 */
	private static Map<Integer, String> selectedAttribute = new HashMap<Integer, String>();
	/**
	 * Maps row index to the chosen condition. A null entry means none chosen yet; validate and the
	 * criteria builder treat it as "=".
	 */
	private static Map<Integer, String> selectedCondition = new HashMap<Integer, String>();
	/**
	 * Maps row index to the entered or picked value, written by ValueComboBoxEditor's listeners
	 * and its getCellEditorValue.
	 */
	private static Map<Integer, String> selectedValue = new HashMap<Integer, String>();
	/**
	 * Maps row index to the delete-checkbox state, mirrored by DeleteColumnRenderer and
	 * DeleteColumnEditor. It decides whether the remove link is enabled and whether the header
	 * checkbox shows ticked.
	 */
	private static Map<Integer, Boolean> selectedCheckBox = new HashMap<Integer, Boolean>();
	/**
	 * Maps row index to the operator joining this row to the next. A null entry becomes AND when
	 * the criteria are built.
	 */
	private static Map<Integer, String> selectedLogicalOperator = new HashMap<Integer, String>();

	/**
	 * Index of the delete-checkbox column, matching the blank first entry of the column names.
	 */
	private static int CHECKBOX_COLUMN =0;
	private final JTable attributeTable = new JTable();
	/**
	 * Created by getAttributePanel. Code throughout reads column 0 as the delete checkbox and
	 * column 1 as the attribute name by index.
	 */
	DefaultTableModel tableModel;

	/**
	 * Starts disabled and is enabled only while some row's checkbox reads as ticked.
	 */
	private JideButton btnRemoveRow;

	/**
	 * Cache of sample note titles, refetched only while it is null or empty.
	 */
	private List<String> sampleNotes = new ArrayList<String>();
	/**
	 * Cache of enabled classifications, refetched only while it is null or empty.
	 */
	private List<Annotation> annotationList = new ArrayList<Annotation>();
	private CGHPanel mainAttributePanel;
	/**
	 * Microarray attributes whose names getAttributes appends to the built-in attribute names.
	 */
	private MicroArrayAttribute[] attributes = CGHUtil.getMicroArrayAttributes();
	private JTabbedPane attrStatParamPane;
	private JList<String> attrList;
	private JList<String> qcMetricsList;
	private JList<String> ploidyScoresList;
	
	private JButton addAttributeBtn;
	private JButton addAllAttributeBtn;
	/**
	 * Loaded once in the constructor. It decides which attributes count as QC metrics, for
	 * condition choices, numeric validation and the QcMetric name prefix. It is also the source
	 * used to refill the QC tab.
	 */
	private List<String> qcMetricsOriginal;
	/**
	 * HTML summary of the last computed criteria; null until computeRecordSearchCriteriaParameters
	 * has run.
	 */
	private String selectedCrieria;

	/** The values of the "?" of the last query formAttributeSearchQuery built, in order. */
	private Object[] searchQueryValues = new Object[0];
	/**
	 * True when every row was ticked, through the header or row by row. The remove handler then
	 * clears the whole table in one step instead of deleting row by row.
	 */
	private boolean isHeaderClick = false;
	
	/**
	 * Attributes whose Value cell is a combo box of choices; every other attribute gets a text
	 * field.
	 */
	private List<String> comboBoxDisplayAttributes = new ArrayList<String>();
	/**
	 * Filled in the constructor. Both the condition renderer and the condition editor consult it
	 * before offering "contains".
	 */
	private List<String> containsNotAllowAttribute = new ArrayList<String>();
	/**
	 * Shared constraints that make a cell's combo box or text field fill its panel. GridBagLayout
	 * keeps its own copy of the constraints, so one instance can be reused for every cell.
	 */
	private GridBagConstraints GBC = new GridBagConstraints(
			0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 5, 1, 5), 0, 0);
	/**
	 * Fixed ploidy score names. Like qcMetricsOriginal, they decide condition choices and numeric
	 * validation, and they refill the ploidy tab.
	 */
	private List<String> ploidyScoresOriginal;
	/**
	 * Last balloon shown, kept so the next click can hide it before showing another.
	 */
	private BalloonTip moreInfoToolTip = null;

	/**
	 * Loads the QC and ploidy name lists and fills the combo-box and no-contains lists before
	 * createUI runs. The renderers and editors installed there consult these lists every time a
	 * cell paints.
	 */
	public RSD_AttributePanel(){
		qcMetricsOriginal = loadQcMetrics();
		ploidyScoresOriginal = loadPloidyScores();
		// Two attribute names come from message keys. The Value renderer, the Value editor and
		// populateRespectiveValues match them by the same keys and fill them with genotype
		// reference names.
		comboBoxDisplayAttributes.add(CGHMessages.getMessage(82651));
		comboBoxDisplayAttributes.add(CGHMessages.getMessage(82652));
		comboBoxDisplayAttributes.add("Aberration State");
		comboBoxDisplayAttributes.add("Aberration Type");
		comboBoxDisplayAttributes.add("Classifications");
		comboBoxDisplayAttributes.add("Sample Notes");
		comboBoxDisplayAttributes.add("Standard Notes");
		comboBoxDisplayAttributes.add("Suppressed");
		comboBoxDisplayAttributes.add("Gender");
		comboBoxDisplayAttributes.add("Polarity");
		comboBoxDisplayAttributes.add("ManualQCFlag");
		comboBoxDisplayAttributes.add("Dye Flip");
		comboBoxDisplayAttributes.add("QC Status");
		comboBoxDisplayAttributes.add("Observed Spike-In");
		comboBoxDisplayAttributes.add("Genome Build");
		comboBoxDisplayAttributes.add("Spike-In");
		comboBoxDisplayAttributes.add("isMultiPack");
		comboBoxDisplayAttributes.add("Model System");
		comboBoxDisplayAttributes.add("Expected Spike-In");
		comboBoxDisplayAttributes.add("Spike-In Result");
		comboBoxDisplayAttributes.add("Aberration in Chromosome");
		

		// These attributes will not show the "contains" condition.
		containsNotAllowAttribute.add("Aberration Size");
		containsNotAllowAttribute.add("Aberration State");
		containsNotAllowAttribute.add("Aberration Type");
		containsNotAllowAttribute.add("Classifications");
		containsNotAllowAttribute.add("No. of Probes");
		containsNotAllowAttribute.add("Sample Notes");
		containsNotAllowAttribute.add("Standard Notes");
		containsNotAllowAttribute.add("Suppressed");
		containsNotAllowAttribute.add("Mean log ratio");
		containsNotAllowAttribute.add("Spike-In Result");
		containsNotAllowAttribute.add("Genome Build");
		containsNotAllowAttribute.add("Aberration in Chromosome");
		containsNotAllowAttribute.add("Gender");
		containsNotAllowAttribute.add("ManualQCFlag");
		containsNotAllowAttribute.add("Model System");
		containsNotAllowAttribute.add("Polarity");
		containsNotAllowAttribute.add("isMultiPack");
		containsNotAllowAttribute.add("Dye Flip");
		createUI();

	}

	/**
	 * Lays out one row of three parts: the source tabs (weight 0.3), the Add buttons, and the
	 * criteria table (weight 0.7). Listeners are wired last because they need the buttons and
	 * lists the three builders create.
	 */
	private void createUI(){
		mainAttributePanel = new CGHPanel(new GridBagLayout());
		mainAttributePanel.setOpaque(false);
		mainAttributePanel.add(getAttributeTabPanel(),new GridBagConstraints(0,1,1,1,0.3,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,10,2,5),0,0));
		mainAttributePanel.add(getAddButtonPanel(),new GridBagConstraints(1,1,1,1,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(20,5,0,0),0,0));
		mainAttributePanel.add(getAttributePanel() ,new GridBagConstraints(2,1,1,1,0.7,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,10,2,2),0,0));
		setupListener();
	}

	/**
	 * Each tab's list wraps its own list in a TableSettingListModel; attributes and QC metrics are
	 * sorted, ploidy scores keep their source order. The ploidy tab exists only when CytoUtil
	 * reports ploidy scores enabled. A tab index therefore cannot identify a list, so callers
	 * match the tab title instead.
	 */
	private JComponent getAttributeTabPanel(){
		attrStatParamPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		attrList = new JList<String>();
		qcMetricsList = new JList<String>();
		ploidyScoresList = new JList<String>();
		List<String> list = getAttributes();
		Collections.sort(list);            
		attrList.setModel(new TableSettingListModel(list));
		// This first renderer draws items disabled. setColumnRenderer(true), reached later in
		// createUI through getAttributePanel, replaces it with an enabled one.
		attrList.setCellRenderer(new DisabledItemListCellRenderer(false));
		// loadQcMetrics returns a new list, so sorting it here leaves the order held in
		// qcMetricsOriginal untouched.
		List<String> qcMetricsList = loadQcMetrics();
		Collections.sort(qcMetricsList);
		this.qcMetricsList.setModel(new TableSettingListModel(qcMetricsList));
		this.qcMetricsList.setCellRenderer(new DisabledItemListCellRenderer(false));
		List<String> ploidyScores = loadPloidyScores();
		ploidyScoresList.setModel(new TableSettingListModel(ploidyScores));
		ploidyScoresList.setCellRenderer(new DisabledItemListCellRenderer(false));

		JScrollPane attrPane =new JScrollPane(attrList);
		JScrollPane qc_metricsPane =new JScrollPane(this.qcMetricsList);
		JScrollPane ploidyScoresPane =new JScrollPane(ploidyScoresList);

		attrStatParamPane.addTab(CGHMessages.getMessage(81233), attrPane);
		attrStatParamPane.addTab(CGHMessages.getMessage(83135), qc_metricsPane);
		if(CytoUtil.isCalculatePloidyScoresEnabled())
			attrStatParamPane.addTab(CGHMessages.getPattern(84377, new String[]{CGHMessages.getMessage(84391)}), ploidyScoresPane);
		return attrStatParamPane;
	}

	/**
	 * Reset Attribute and Qc metrics tabs values
	 */
	private void reInitializeAttributeTabValue() {

		// The models keep their list objects: each list is cleared and refilled in place.
		// Attributes are rebuilt from getAttributes, QC metrics from the stored original list, and
		// ploidy scores from ploidyScoresOriginal.
		TableSettingListModel model = (TableSettingListModel)attrList.getModel();
		TableSettingListModel qcMetricsModel = (TableSettingListModel)qcMetricsList.getModel();
		TableSettingListModel ploidyScoresModel = (TableSettingListModel)ploidyScoresList.getModel();

		model.removeAllElements();
		qcMetricsModel.removeAllElements();
		ploidyScoresModel.removeAllElements();

		attrList.clearSelection();
		qcMetricsList.clearSelection();
		ploidyScoresList.clearSelection();

		List<String> attributeList = getAttributes();
		for(String str : attributeList){
			model.addElement(str);
		}

		List<String> qcMetricTabList = getQCMetrics();
		for(String str : qcMetricTabList){
			qcMetricsModel.addElement(str);
		}

		for(String str : ploidyScoresOriginal) {
			ploidyScoresModel.addElement(str);
		}

		// Sorting the backing lists directly fires no list events, so the updateUI calls below
		// force the lists to repaint in the new order. Ploidy scores stay unsorted.
		Collections.sort(model.list);
		Collections.sort(qcMetricsModel.list);

		attrList.updateUI();
		qcMetricsList.updateUI();
		ploidyScoresList.updateUI();
	}

	/**
	 * Creates the Add and Add All buttons stacked vertically; setupListener attaches their actions
	 * later.
	 */
	private JPanel getAddButtonPanel(){
		JPanel addBtnPanel = new JPanel(new GridBagLayout());
		addBtnPanel.setOpaque(false);
		addAttributeBtn = new JButton(CGHMessages.getMessage(6033));
		addAllAttributeBtn = new JButton(CGHMessages.getMessage(6034));
		addBtnPanel.add(addAttributeBtn,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));
		addBtnPanel.add(addAllAttributeBtn,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		return addBtnPanel;
	}

	private List<String> getQCMetrics() {
		return qcMetricsOriginal;
	}

	/**
	 * Reads comma-separated metric names from the SAMPLE_REVIEW_TAB_QC_METRICS_NAMES property,
	 * falling back to the built-in list, and always appends QC Status. Dye Flip and QC Status land
	 * in this list, which is why validate exempts them from the numeric check.
	 */
	private List<String> loadQcMetrics() {
		List<String> qcMetricTabList = new ArrayList<String>();
		qcMetricTabList.addAll(Arrays.asList(SNPConfig.getProperty("SAMPLE_REVIEW_TAB_QC_METRICS_NAMES","IsGoodGrid,AnyColorPrcntFeatNonUnifOL,DerivativeLR_Spread,Dye Flip,gRepro,g_BGNoise,g_Signal2Noise,g_SignalIntensity,rRepro,r_BGNoise,r_Signal2Noise,r_SignalIntensity,RestrictionControl,LogRatioImbalance,StdDevLR,GC Correction Slope,DerivativeLR_Spread_Norm,Reference Correct,SNP Call Rate,Heterozygosity,Goodness of Fit (Diploid Region),Separability,Call Ambiguity,Clonal Fraction,cnLOH Fraction,Call Accuracy").split(",")));
		qcMetricTabList.add("QC Status");
		return qcMetricTabList;
	}

	/**
	 * Returns a fresh list on every call, so callers may sort or refill it. It holds the fixed
	 * built-in names, then every microarray attribute except those named Status and Spike-In.
	 */
	private List<String> getAttributes() {
		List<String> list = new ArrayList<String>();
		list.add("Aberration Size");
		list.add("Aberration State");
		list.add("Aberration Type");
		list.add("Classifications");
		list.add("Interval Notes");
		list.add("No. of Probes");
		list.add("Sample Notes");
		list.add("Standard Notes");
		list.add("Suppressed");
		list.add("Mean log ratio");
		list.add("Expected Spike-In");
		list.add("Observed Spike-In");
		list.add("Spike-In Result");
		list.add("Genome Build");
		list.add("Aberration in Chromosome");
		for(int i=0;i< attributes.length;i++){
			String atrName = attributes[i].getName();
			if(!atrName.equals("Status") && !atrName.equals("Spike-In")) {
				list.add(attributes[i].getName());
			}
		}
		return list;
	}
	
	/**
	 * Copies the fixed array into an ArrayList, because the array view from Arrays.asList cannot
	 * be cleared or refilled by the list model.
	 */
	private List<String> loadPloidyScores() {
		return new ArrayList<String>(Arrays.asList(QCMetricSettings.COLUMNS_PLOIDY));
	}

	public CGHPanel getAttributeSearchPanel(){
		return mainAttributePanel;
	}

	/**
	 * Builds the criteria table with an empty model and header labels. setColumnRenderer matches
	 * these labels by text to install each column's renderer and editor. The remove link and the
	 * info icon sit above the table.
	 */
	private CGHPanel getAttributePanel(){

		String[][] rowData = new String[0][0];
		// In addition to the Attributes, Condition, Value and Operator columns,
		// an additional column is needed so that the user can mark a row to be deleted

		String col[] = {"", "Attributes","Condition","Value","Operator"};

		tableModel = new DefaultTableModel(rowData, col){

			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column)
			{    
				// Only the Attributes column is read-only. The checkbox, Condition, Value and
				// Operator cells open the editors installed by setColumnRenderer.
				if(column==1){
					return false;
				}
				return true;
			}
		};

		attributeTable.setModel(tableModel);
		CGHUtil.setCytoHeaderRendererForTable(attributeTable,false);

		setColumnRenderer(true);

		JScrollPane tableScrollPane = new JScrollPane(attributeTable);
		attributeTable.getTableHeader().setReorderingAllowed(false);

		btnRemoveRow = new JideButton(CGHMessages.getMessage(83603));
		btnRemoveRow.setButtonStyle(JideButton.HYPERLINK_STYLE);
		btnRemoveRow.setForeground(Color.red);
		btnRemoveRow.setBorderPainted(false);
		btnRemoveRow.setOpaque(false);
		btnRemoveRow.setBorder(null);
		btnRemoveRow.setFocusable(false);
		btnRemoveRow.setFocusPainted(false);
		btnRemoveRow.setEnabled(false);

		final ImageIcon icon = new ImageIcon(ImageResource.class.getResource("jideIcons/sinfo_16x16.png"));
		final JLabel operatorNoteLabel = new JLabel("", icon, JLabel.LEFT);
		// Clicking the info icon shows the operator help message in a balloon at the click point.
		operatorNoteLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				getMoreInfoToolTip(e.getPoint(), CGHMessages.getMessage(84419), operatorNoteLabel);
			}
		});

		CGHPanel rightPanel = new CGHPanel(new GridBagLayout());
		rightPanel.setOpaque(false);
		
		rightPanel.add(btnRemoveRow, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		rightPanel.add(operatorNoteLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		rightPanel.add(tableScrollPane,new GridBagConstraints(0,1,2,1,1,1,GridBagConstraints.EAST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		
		return rightPanel;
	}

	/**
	 * Hides any previous balloon first, so only one stays visible; a null or empty message just
	 * hides it. Otherwise it builds a white label in a rounded balloon with a translucent black
	 * shadow and shows it relative to the icon label at the click point.
	 */
	private void getMoreInfoToolTip(Point point, String message, JLabel infoIconLabel) {
		if(moreInfoToolTip != null)
			moreInfoToolTip.hide();
		if(message == null || message.length() == 0) {
			return;
		}
		JLabel label = new JLabel(message);
		label.setForeground(Color.white);
		moreInfoToolTip = new BalloonTip(label);

		ShadowSettings shadowSettings = moreInfoToolTip.getShadowSettings();
		shadowSettings.setColor(Color.BLACK);
		shadowSettings.setOpacity(0.25f);

		RoundedRectangularBalloonShape roundedRectangularBalloonShape = new RoundedRectangularBalloonShape();
		roundedRectangularBalloonShape.setArrowLeftRatio(0.42d);
		roundedRectangularBalloonShape.setArrowRightRatio(0.48d);
		roundedRectangularBalloonShape.setVertexPosition(0.17d);
		roundedRectangularBalloonShape.setBalloonSizeRatio(0.83d);
		roundedRectangularBalloonShape.setCornerSize(15);
		roundedRectangularBalloonShape.setPosition(2);
		moreInfoToolTip.setBalloonShape(roundedRectangularBalloonShape);

		DropShadow dropShadowBorder = new LeftBottomDrop();
		dropShadowBorder.setXOffset(40);
		dropShadowBorder.setYOffset(40);
		dropShadowBorder.setScale(0.1d);
		moreInfoToolTip.show(infoIconLabel, point.x, point.y);
	}

	/**
	 * Utility method to check/uncheck all rows.
	 * 
	 * @param isSelectAll if <code>true</code> check all rows, otherwise uncheck them.
	 */
	private void selectDeselectAllRows(boolean isSelectAll){
		// Stops an open edit first so the editor cannot write its stale value back over the new
		// setting.
		if(attributeTable.isEditing()){
			attributeTable.getCellEditor().stopCellEditing();
		}

		for(int i=0;i<tableModel.getRowCount() ;i++){
			// Writes a Boolean into column 0. Other code reads this column through toString, so
			// Boolean values and text values both parse there.
			tableModel.setValueAt(isSelectAll, i, 0);
			selectedCheckBox.put(i, isSelectAll);
		}
	}
	
	private void setupListener(){
			// Deletes the ticked rows, or reports an error when no row is ticked.
			btnRemoveRow.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean entryExist = false;
				for(int i=0;i<tableModel.getRowCount() ;i++){
					// Any cell text other than "true" (case ignored) counts as unticked, including
					// the empty text of newly added rows.
					if(Boolean.parseBoolean(tableModel.getValueAt(i, 0).toString())){
						entryExist = true;						
					}
				}
				if(!entryExist){
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83608),CGHMessages.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
					return;

				}

				// When every row was ticked, removeAllRows(true) clears the table and the maps and
				// refills the source lists, so the renumbering below is skipped.
				if(isHeaderClick){
					removeAllRows(true);
					attributeTable.getColumnModel().getColumn(CHECKBOX_COLUMN).setHeaderValue(false);
					btnRemoveRow.setEnabled(false);
					isHeaderClick = false;
					return;
				}



				// Drops the map entries of ticked rows, which leaves gaps in the keys. For
				// example, with rows 0, 1 and 2 and row 1 ticked, keys 0 and 2 remain.
				for(int i=0;i< tableModel.getRowCount() ;i++){
					if(Boolean.parseBoolean(tableModel.getValueAt(i, 0).toString())){
						selectedAttribute.remove(i);
						selectedValue.remove(i);
						selectedCondition.remove(i);
						selectedCheckBox.remove(i);
						selectedLogicalOperator.remove(i);
					}
				}

				// Copies the surviving values into fresh maps under keys 0, 1, 2 and so on, in
				// each map's iteration order. In the example, key 2 becomes key 1, so the keys
				// again match the row indices after deletion.
				Map<Integer, String> tempSelectedAttribute = new HashMap<>();
				Map<Integer, String> tempSelectedCondition = new HashMap<>();
				Map<Integer, String> tempSelectedValue = new HashMap<>();
				Map<Integer, Boolean> tempSelectedCheckBox = new HashMap<>();
				Map<Integer, String> tempSelectedLogical = new HashMap<>();
				
				int count = 0;
				for (Map.Entry<Integer, String> entry : selectedAttribute.entrySet()) {
					String str= entry.getValue();
					tempSelectedAttribute.put(count ,str);
					count++;
				}

				count=0;
				for (Map.Entry<Integer, String> entry : selectedValue.entrySet()) {
					String str= entry.getValue();
					tempSelectedValue.put(count ,str);
					count++;
				}

				count=0;
				for (Map.Entry<Integer, String> entry : selectedCondition.entrySet()) {
					String str= entry.getValue();
					tempSelectedCondition.put(count ,str);
					count++;
				}

				count=0;
				for (Map.Entry<Integer, Boolean> entry : selectedCheckBox.entrySet()) {
					Boolean bVal= entry.getValue();
					tempSelectedCheckBox.put(count ,bVal);
					count++;
				}

				count=0;
				for (Map.Entry<Integer, String> entry : selectedLogicalOperator.entrySet()) {
					String str= entry.getValue();
					tempSelectedLogical.put(count, str);
					count++;
				}

				// Empties the static maps only after the temporary copies are built, then refills
				// them from those copies.
				clearValues();

				selectedAttribute.putAll(tempSelectedAttribute);
				selectedValue.putAll(tempSelectedValue);
				selectedCondition.putAll(tempSelectedCondition);
				selectedCheckBox.putAll(tempSelectedCheckBox);
				selectedLogicalOperator.putAll(tempSelectedLogical);

				// Repeatedly removes the first ticked row, rescanning from the top each time,
				// because a removal shifts the indices of every later row.
				int nextIndex = -1;
				while((nextIndex = getNextIndexToRemove()) != -1){
					tableModel.removeRow(nextIndex);
				}

				tableModel.fireTableDataChanged();

				// The link's state then follows whether any surviving entry in selectedCheckBox is
				// still true.
				btnRemoveRow.setEnabled(false);

				if(selectedCheckBox.containsValue(true)){
					btnRemoveRow.setEnabled(true);
				}
				else{
					btnRemoveRow.setEnabled(false);
				}				

				// Removing rows leaves the source lists unchanged; they are only re-sorted and
				// repainted.
				TableSettingListModel model = (TableSettingListModel)attrList.getModel();
				TableSettingListModel qcMetricsModel = (TableSettingListModel)qcMetricsList.getModel();

				Collections.sort(model.list);
				Collections.sort(qcMetricsModel.list);

				attrList.updateUI();
				qcMetricsList.updateUI();
				ploidyScoresList.updateUI();

				// Unticks the header checkbox, since no ticked rows remain.
				attributeTable.getColumnModel().getColumn(CHECKBOX_COLUMN).setHeaderValue(false);
			}
		});

		// Adds the selected items of whichever tab is visible.
		addAttributeBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addAttribute();
			}
		});

		// Appends every item of the visible tab's list, choosing the list by tab title as
		// changeSelection does.
		addAllAttributeBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				TableSettingListModel model = null;
				String titlePaneName = attrStatParamPane.getTitleAt(attrStatParamPane.getSelectedIndex());

				if(CGHMessages.getMessage(81233).equals(titlePaneName)){
					model = (TableSettingListModel)attrList.getModel();
				}else if(CGHMessages.getMessage(83135).equals(titlePaneName)){
					model = (TableSettingListModel)qcMetricsList.getModel();
				} else {
					model = (TableSettingListModel)ploidyScoresList.getModel();
				}

				boolean isRowAdded = false;
				int firstNewRow = tableModel.getRowCount();
				for(int i = 0; i < model.getList().size(); i++){
					String selectedItem =  model.getElementAt(i);
					// Each row gets empty checkbox text, the attribute name and an empty
					// condition. DefaultTableModel pads the missing Value and Operator cells with
					// null.
					tableModel.addRow(new String[]{"", selectedItem, ""});
					isRowAdded = true;
				}
				
				// Runs over the new rows only, so conditions, values and operators already
				// entered on earlier rows are kept.
				for( int i=firstNewRow; i< tableModel.getRowCount();i++){
					selectedAttribute.put(i,tableModel.getValueAt(i, 1).toString());
					selectedValue.put(i, null);
					selectedCondition.put(i, null);
					selectedLogicalOperator.put(i, null);
				}
				
				// New rows start unticked, so the header checkbox cannot stay ticked.
				if(isRowAdded) {
					attributeTable.getColumnModel().getColumn(CHECKBOX_COLUMN).setHeaderValue(false);
					isHeaderClick = false;
				}

				if(CGHMessages.getMessage(81233).equals(titlePaneName))
					attrList.clearSelection();
				else if(CGHMessages.getMessage(83135).equals(titlePaneName))
					qcMetricsList.clearSelection();
				else
					ploidyScoresList.clearSelection();

				tableModel.fireTableDataChanged();
				attrList.updateUI();
				qcMetricsList.updateUI();
				ploidyScoresList.updateUI();

				// The selection has just been cleared, so Add is disabled. changeSelection enables
				// it again once something is selected.
				addAttributeBtn.setEnabled(false);
			} 
		});
		
		// Double-clicking an item adds it at once; every click re-checks whether Add should be
		// enabled.
		MouseAdapter mouseA = new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount()==2){
					addAttribute();
				}
				changeSelection();
			}
		};
		
		attrList.addMouseListener(mouseA);
		qcMetricsList.addMouseListener(mouseA);
		ploidyScoresList.addMouseListener(mouseA);
		
		// Selection changes and tab switches also refresh Add, since its state depends on the
		// visible tab's selection.
		attrList.addListSelectionListener((a) -> changeSelection());
		qcMetricsList.addListSelectionListener((a) -> changeSelection());
		ploidyScoresList.addListSelectionListener((a) -> changeSelection());
		attrStatParamPane.addChangeListener((a) -> changeSelection());
		
		// Clicking the checkbox header toggles every row. The current header value is read as
		// text, and anything other than true counts as unticked.
		attributeTable.getTableHeader().addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				Point point = e.getPoint();
				int column = attributeTable.columnAtPoint(point);

				if (column == 0) {
					// An empty table has nothing to toggle.
					if(attributeTable.getRowCount()<=0) return;
					boolean isSelected=false;
					try{
						isSelected =  Boolean.parseBoolean(attributeTable.getColumnModel().getColumn(CHECKBOX_COLUMN).getHeaderValue().toString());
					}catch (Exception e2) {
						e2.printStackTrace();
					}
					attributeTable.getColumnModel().getColumn(CHECKBOX_COLUMN).setHeaderValue(!isSelected);
					// isHeaderClick mirrors the new header state, so the remove handler can clear
					// everything at once.
					isHeaderClick = !isSelected;
					selectDeselectAllRows(!isSelected);

					if(!isSelected)
						btnRemoveRow.setEnabled(true);
					else 
						btnRemoveRow.setEnabled(false);
					attributeTable.updateUI();
				}
			}
		});
	}

	/**
	 * Enables Add only when the list on the visible tab has at least one selected item. The list
	 * is found by tab title, and the last branch covers the ploidy tab.
	 */
	private void changeSelection() {
		JList<String> listToRead = null;
		String titlePaneName = attrStatParamPane.getTitleAt(attrStatParamPane.getSelectedIndex());

		if(CGHMessages.getMessage(81233).equals(titlePaneName)){
			listToRead = attrList;
		}else if(CGHMessages.getMessage(83135).equals(titlePaneName)){
			listToRead = qcMetricsList;
		} else {
			listToRead = ploidyScoresList;
		}
		addAttributeBtn.setEnabled(listToRead.getSelectedIndices().length != 0);
	}
	
	public void addAttribute(){
		// Commits any open cell edit before the row set changes.
		if(attributeTable.isEditing()){
			attributeTable.getCellEditor().stopCellEditing();
		}

		TableSettingListModel model = null;
		JList<String> attrList = null;
		String titlePaneName = attrStatParamPane.getTitleAt(attrStatParamPane.getSelectedIndex());

		if(CGHMessages.getMessage(81233).equals(titlePaneName)){
			model = (TableSettingListModel)this.attrList.getModel();
			attrList = this.attrList;
		}else if(CGHMessages.getMessage(83135).equals(titlePaneName)){
			model = (TableSettingListModel)qcMetricsList.getModel();
			attrList = qcMetricsList;
		} else {
			model = (TableSettingListModel)ploidyScoresList.getModel();
			attrList = ploidyScoresList;
		}

		int[] indices = attrList.getSelectedIndices();
		if(indices.length==0){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(83617),CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		boolean isRowAdded = false;
		// Walks the selection from last to first. For example, selected indices 1 and 4 add the
		// item at 4 before the item at 1. Each new row's map entries use its index, which is
		// always the last row.
		for(int i = indices.length-1 ; i >= 0  ; i--){
			String selectedItem =  model.getElementAt(indices[i]);
			// Column 0 receives the item name rather than a boolean, which parseBoolean reads as
			// unticked.
			tableModel.addRow(new String[]{selectedItem, selectedItem, ""});
			int currentRow = tableModel.getRowCount()-1;
			selectedAttribute.put(currentRow,selectedItem);
			// Null value, condition and operator mark the row as unfilled. The condition and
			// operator renderers store their defaults when the row first paints.
			selectedValue.put(currentRow, null);
			selectedCondition.put(currentRow, null);
			selectedLogicalOperator.put(currentRow, null);
			isRowAdded = true;
		}

		if(isRowAdded) {
			attributeTable.getColumnModel().getColumn(CHECKBOX_COLUMN).setHeaderValue(false);
			isHeaderClick = false;
			attributeTable.updateUI();
		}
		attrList.clearSelection();
		
		tableModel.fireTableDataChanged();
		attrList.updateUI();

		addAttributeBtn.setEnabled(false);
	}

	/**
	 * Returns the lowest row index whose checkbox cell reads as true, or -1 when no row is ticked.
	 */
	private int getNextIndexToRemove(){
		int toBeRemoveIndex = -1;
		for(int i=0;i< tableModel.getRowCount() ;i++){
			if(Boolean.parseBoolean(tableModel.getValueAt(i, 0).toString())){
				toBeRemoveIndex = i;
				break;
			}
		}
		return toBeRemoveIndex;
	}

	/**
	 * Validates the values
	 * 
	 * @return true if table values are all correct; otherwise, false
	 */
	public boolean validate(){

		// Fails unless there is at least one criterion and the attribute map holds exactly one
		// entry per table row. That is the precondition for reading entries by index 0..n-1 below.
		if(selectedAttribute == null || selectedAttribute.size() == 0 || selectedAttribute.size() != tableModel.getRowCount()) {
			showErrorMessage(CGHMessages.getMessage(83607));
			return false;
		}

		if(attributeTable.isEditing()){
			attributeTable.getCellEditor().stopCellEditing();
		}

		RecordSearchCriteriaParameters criteria;
		String conditionValue;
		List<RecordSearchCriteriaParameters> criterias = new ArrayList<RecordSearchCriteriaParameters>();
		// Checks rows in index order and stops at the first problem, after showing its message.
		// The checks run in this order: missing name, empty value, duplicate of an earlier row,
		// then the per-attribute format rules.
		for( int i = 0; i < selectedAttribute.size(); i++){
			conditionValue = selectedCondition.get(i);

			//set the value of select condition field.
			if(conditionValue == null){
				// The "=" default is stored back into the map, not only used here, so later reads
				// of selectedCondition see it too.
				conditionValue = "=";
				selectedCondition.put(i, conditionValue);
			}
			criteria = new RecordSearchCriteriaParameters(selectedAttribute.get(i), conditionValue, selectedValue.get(i), selectedLogicalOperator.get(i));
			if (criteria.getAttributeName() == null || criteria.getAttributeName().trim().isEmpty()) {
				return selectAttributeNamePlease();
			} else if (criteria.getValue() == null || criteria.getValue().toString().trim().isEmpty()) {
				return specifyAttributeValuePlease(criteria);
			} else if (criterias.contains(criteria)) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83605, new String[]{criteria.getAttributeName()}),CGHMessages.getMessage(81009),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else if (criteria.getAttributeName().equals("Aberration Size") && !validateAberrationSize(criteria.getValue().toString())) {
				return false;
			} else if (criteria.getAttributeName().equals("No. of Probes") && !validateNoOfProbes(criteria.getValue().toString())) {
				return false;
			} else if (criteria.getValue().toString().equals("NA") && (criteria.getCondition().toString().equals(">") || criteria.getCondition().toString().equals("<"))) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83622, new String[]{criteria.getAttributeName()}),
						CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
				return false;
			} else if((qcMetricsOriginal.contains(criteria.getAttributeName()) || ploidyScoresOriginal.contains(criteria.getAttributeName())) && !criteria.getAttributeName().equals("Dye Flip") && !criteria.getAttributeName().equals("QC Status") && !validateNumber(criteria.getValue().toString(), criteria.getAttributeName())) {
				return false;
			} else if (CGHUtil.checkSpecialCharsInNameForSpikeIn(criteria.getValue().toString()) && (criteria.getAttributeName().equals("Expected Spike-In") || criteria.getAttributeName().equals("Observed Spike-In"))) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83656, new String[]{criteria.getAttributeName()}), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				criterias.add(criteria);
			}
		}
		return true;
	}

	private void showErrorMessage(String message) {
		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), message, CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
	}

	private boolean specifyAttributeValuePlease(RecordSearchCriteriaParameters criteria) {
		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83606, new String[]{criteria.getAttributeName()}),
				CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	private boolean selectAttributeNamePlease() {
		showErrorMessage(CGHMessages.getMessage(83607));
		return false;
	}

	/**
	 * Builds the criteria, which also refreshes the HTML summary, and fetches through the
	 * persistence layer. The cache key joins from-time, to-time, the completed flag and the
	 * creation flag with $; for example, t1, t2, true, false gives "t1$t2$true$false". Returns a
	 * job-id list or a record map, depending on getWorkFlowIdsOnly, or null when the lookup
	 * throws.
	 */
	public Object searchByAttribute(String fromSubmissionTime, String toSubmissionTime, boolean searchSamplesByCreationTime, boolean searchSamplesByCompletedStatus, boolean getWorkFlowIdsOnly){
		List<RecordSearchCriteriaParameters> parameterList = computeRecordSearchCriteriaParameters();
		Object resultObject = null;
		try {
			String cacheKey = fromSubmissionTime + "$" + toSubmissionTime + "$" + String.valueOf(searchSamplesByCompletedStatus) + "$" + String.valueOf(searchSamplesByCreationTime);

			if(getWorkFlowIdsOnly) {
				resultObject = (List<String>) PersistenceManager.getReference().getValue("RecordSearchQuery",cacheKey, "GET_WORKFLOW_JOB_IDS_BY_ATTRIBUTE", parameterList);
			} else {
				resultObject = (Map<String, String>) PersistenceManager.getReference().getValue("RecordSearchQuery",cacheKey, "GET_RECORD_DATA_BY_ATTRIBUTE", parameterList);
			}
		} catch (CGHException | IncompleteImportException e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 * Turns the row maps into query parameters in row order. As a side effect it stores an HTML
	 * summary table in selectedCrieria for getSelectedCriteriaString. Display names are mapped to
	 * query names for the parameters and mapped back for the summary.
	 */
	private List<RecordSearchCriteriaParameters> computeRecordSearchCriteriaParameters() {

		if(attributeTable.isEditing()){
			attributeTable.getCellEditor().stopCellEditing();
		}

		List<RecordSearchCriteriaParameters> criteriaParameters = new ArrayList<RecordSearchCriteriaParameters>();

		StringBuilder msgBuilder = new StringBuilder("<html> <body>");

		msgBuilder.append(CGHMessages.getMessage(83639)+"<br>");
		msgBuilder.append("<table border='0'>");
		// Reads keys 0..size-1, so the maps must hold consecutive keys. A null value would make
		// the trim calls below throw; validate rejects such rows.
		for(int i = 0; i < selectedAttribute.size(); i++){
			String attrName = selectedAttribute.get(i);
			String condition = selectedCondition.get(i);
			String value = selectedValue.get(i);
			String logicalOperator = selectedLogicalOperator.get(i);
			if(condition == null){
				condition = "=";
			}
			if(logicalOperator == null){
				logicalOperator = "AND";
			}

			// "contains" goes to the query layer as iLike; the summary shows it as contains again.
			if(condition.equals("contains")){
				condition = "iLike";
			}

			if(attrName != null && attrName.equals("Expected Spike-In")){ // changed attribute name for 'Expected Spike-In'
				attrName = "User Spike-In";
			}

			if(attrName != null && attrName.equals("Observed Spike-In")){ // changed attribute name for 'Observed Spike-In'
				attrName = "Calculated Spike-In";
			}

			// Size and probe count values pass through trimmed and otherwise unchanged.
			if(attrName != null &&( attrName.equals("Aberration Size") || attrName.equals("No. of Probes")) ){
				criteriaParameters.add(new RecordSearchCriteriaParameters(attrName,
						condition,
						value.trim(), logicalOperator));
			}

			else if(attrName != null && getQCMetrics().contains(attrName)) {
				// QC metric names get a QcMetric prefix; for example, gRepro becomes
				// QcMetricgRepro.
				criteriaParameters.add(new RecordSearchCriteriaParameters("QcMetric" + attrName,
						condition,
						value.trim(), logicalOperator));
			}

			else if(attrName != null && (attrName.equals("Aberration in Chromosome")) ) {

				// chrX and chrY pass as X and Y. Any other chromosome passes as the integer
				// CGHUtil.getChrAsInt derives from the trimmed value.
				int chromosomeNo = CGHUtil.getChrAsInt(value.trim());
				if((value.equals("chrX")) || (value.equals("chrY")))
					criteriaParameters.add(new RecordSearchCriteriaParameters(attrName,
							condition,
							value.replace("chr", ""), logicalOperator));
				else
					criteriaParameters.add(new RecordSearchCriteriaParameters(attrName,
							condition,
							chromosomeNo + "", logicalOperator));

			}else {
				criteriaParameters.add(new RecordSearchCriteriaParameters(attrName,
						condition,
						value.trim(), logicalOperator));
			}

			// Escapes < and > for the HTML summary and shows iLike as contains.
			String tempCondition = condition;
			if(condition.equals("<"))
				tempCondition = "&lt";
			else if(condition.equals(">"))
				tempCondition = "&gt";
			else if(condition.equals("iLike"))
				tempCondition = "contains";

			if(attrName != null && attrName.equals("User Spike-In")){ // changed attribute name for 'Expected Spike-In'
				attrName = "Expected Spike-In";
			}

			if(attrName != null && attrName.equals("Calculated Spike-In")){ // changed attribute name for 'Observed Spike-In'
				attrName = "Observed Spike-In";
			}

			// Every row but the last shows its operator in a second cell. The last row's operator
			// is not shown, since no condition follows it.
			if((i+1) < selectedAttribute.size()){
				msgBuilder.append("<tr>");  
				msgBuilder.append("<td>" + attrName + " " + tempCondition + " " + value.trim() + "</td> <td>" + "&nbsp;&nbsp;&nbsp;" + logicalOperator +"</td>");
				msgBuilder.append("</tr>");
			}else{
				msgBuilder.append("<tr>");
				msgBuilder.append("<td>" + attrName + " "  + tempCondition + " " + value.trim() + "</td>" + " <td>" +"</td>");
				msgBuilder.append("</tr>");
			}
		}

		msgBuilder.append("</table>" + " </body> </html>");

		selectedCrieria = msgBuilder.toString();


		return criteriaParameters;

	}

	/**
	 * Returns null until a criteria computation has run.
	 */
	public String getSelectedCriteriaString(){
		return selectedCrieria;
	}

	/**
	 * Snapshots each row as [attribute, condition, value, operator] keyed by row index, the shape
	 * loadValuesFromSavedQuery reads back. Fields never set are null.
	 */
	public Map<Integer, List<String>> getSelectedConditionMap(){
		if(attributeTable.isEditing()){
			attributeTable.getCellEditor().stopCellEditing();
		}

		List<String> criteria;
		Map<Integer, List<String>> criteriaMap = new HashMap<Integer, List<String>>();
		for(int i = 0;i < tableModel.getRowCount(); i++){
			criteria = new ArrayList<String>();
			criteria.add(selectedAttribute.get(i));
			criteria.add(selectedCondition.get(i));
			criteria.add(selectedValue.get(i));
			criteria.add(selectedLogicalOperator.get(i));
			criteriaMap.put(i, criteria);

		}
		return criteriaMap;
	}

	/**
	 * Restores a map in the getSelectedConditionMap shape and ignores anything that is not a Map.
	 * Keys are parsed from their text, so Integer keys and String keys such as "2" both work. Each
	 * list needs at least four entries.
	 */
	public void loadValuesFromSavedQuery(Object criteriaMap) {
		if(null != criteriaMap && criteriaMap instanceof Map) {
			if(attributeTable.isEditing()){
				attributeTable.getCellEditor().stopCellEditing();
			}

			clearValues();

			Map<?, List<String>> map = (Map<?, List<String>>) criteriaMap;

			int rowCount = 0;
			for (Map.Entry<?, List<String>> entry : map.entrySet()) {
				int key = Integer.parseInt(entry.getKey().toString());
				List<String> conditionMap = map.get(entry.getKey());
				selectedAttribute.put(key, conditionMap.get(0));
				selectedCondition.put(key, conditionMap.get(1));
				selectedValue.put(key, conditionMap.get(2));
				selectedLogicalOperator.put(key, conditionMap.get(3));
				rowCount++;
			}

			// Drops all rows before rebuilding them from the restored maps.
			tableModel.setRowCount(0);
			
			// Refills the source lists to their full contents.
			reInitializeAttributeTabValue();
			TableSettingListModel model = (TableSettingListModel)attrList.getModel();
			TableSettingListModel attributeModel = (TableSettingListModel)qcMetricsList.getModel();

			// Rebuilds rows for indices 0..count-1, so saved keys must be consecutive from 0. The
			// checkbox cell starts as empty text, which reads as unticked.
			for(int i=0; i<rowCount;i++){
				String attribute = selectedAttribute.get(i);
				String condition = selectedCondition.get(i);
				String value = selectedValue.get(i);
				String operator = selectedLogicalOperator.get(i);
				tableModel.addRow(new String[]{"",attribute, condition, value, operator});
			}

			tableModel.fireTableDataChanged();
			attributeTable.updateUI();
			// Reinstalls enabled renderers and editors and re-enables the list renderers.
			setColumnRenderer(true);
		}

	}

	/**
	 * Accepts any trimmed text that Float.parseFloat understands, such as 1.5e3 or -2. Otherwise
	 * shows the empty-value or not-a-number message.
	 */
	private boolean validateAberrationSize(String size) {
		if(size == null || size.trim().length() ==0){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(81394, new String[]{"Aberration Size"}),CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try{
			Float.parseFloat(size.trim());
		}
		catch(NumberFormatException ex){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(81395, new String[]{"Aberration Size"}),CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Accepts NA or a float, then limits the digit count: at most six characters on each side of
	 * the first dot, or six in total without a dot. For example, 123456.5 passes while 1234567 and
	 * 0.1234567 fail. A sign counts toward the limit, so -123456 fails.
	 */
	private boolean validateNumber(String numberString, String title) {
		if(numberString == null || numberString.trim().length() ==0){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(81394, new String[]{title}),CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try{
			if(!numberString.trim().equals("NA")) {
				Float.parseFloat(numberString.trim());
			}
		}
		catch(NumberFormatException ex){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(81395, new String[]{title}),CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String value = numberString.trim();
		if(value.contains(".")) {
			if(value.substring(value.indexOf(".") + 1).length() > 6 || value.substring(0, value.indexOf(".")).length() > 6) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(83623, new String[]{value}),CGHMessages.getMessage(81009),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else if(value.length() > 6) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(83623, new String[]{value}),CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Requires a whole number that fits a long and is zero or more. For example, 10 passes, -1
	 * gets the negative-number message and 2.5 the not-a-number message.
	 */
	private boolean validateNoOfProbes(String noOfProbes) {

		long probeNo = 0;
		if(noOfProbes == null || noOfProbes.trim().length() ==0){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(81394, new String[]{"Probes"}),CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try{
			probeNo = Long.parseLong(noOfProbes.trim());
			if(probeNo >= 0)
				return true;
			else{
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(83416, new String[]{"Probes"}),CGHMessages.getMessage(81009),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		catch(NumberFormatException ex){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(81395, new String[]{"Probes"}),CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Installs each column's renderer and editor by matching header text. Any header that matches
	 * no name, such as the blank or Boolean first header, gets the checkbox renderer and editor.
	 * The flag enables or disables the rendered widgets and the list renderers; the editors are
	 * recreated either way.
	 */
	private void setColumnRenderer(boolean enableDisableFlag){

		if(attributeTable!=null){
			TableColumnModel tcm = attributeTable.getColumnModel();

			if(tcm!=null){
				TableColumn col = null;
				Object colHeader = null;
				for(int i = 0; i < tcm.getColumnCount();i++){
					col = tcm.getColumn(i);
					colHeader = col.getHeaderValue();
					if (colHeader.equals("Attributes")) {
						String columnName = "Attributes";
						col.setHeaderValue(columnName);
						// The Attributes column gets only a renderer, since the model marks it
						// read-only.
						col.setCellRenderer(new AttributeComboBoxRenderer(enableDisableFlag));
						col.setPreferredWidth(175);
					} else if (colHeader.equals("Condition")) {
						String columnName = "Condition";
						col.setHeaderValue(columnName);
						col.setCellRenderer(new ConditionsComboBoxRenderer(enableDisableFlag));
						col.setCellEditor(new ConditionsComboBoxEditor(new JComboBox<String>()));

						col.setPreferredWidth(100);
						col.setMaxWidth(140);
					} else if (colHeader.equals("Value")) {
						String columnName = "Value";

						col.setHeaderValue(columnName);
						col.setCellRenderer(new ValueComboBoxRenderer(enableDisableFlag));
						col.setCellEditor(new ValueComboBoxEditor(new JComboBox<String>()));
						col.setPreferredWidth(170);
					}
					else if (colHeader.equals("Operator")) {
						String columnName = "Operator";
						col.setHeaderValue(columnName);
						col.setCellRenderer(new LogicalOperatorComboBoxRenderer(enableDisableFlag));
						col.setCellEditor(new LogicalOperatorComboBoxEditor(new JComboBox<String>()));
						col.setPreferredWidth(80);
						col.setMaxWidth(110);
					}
					else{
						try {
							col.setCellRenderer(new DeleteColumnRenderer(enableDisableFlag));
							col.setCellEditor(new DeleteColumnEditor(new JCheckBox()));
							col.setPreferredWidth(25);
							col.setMinWidth(25);
							col.setMaxWidth(25);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				attributeTable.setColumnModel(tcm);
			}
			// Column 0's header draws as a checkbox whose state comes from the header value.
			attributeTable.getColumnModel().getColumn(CHECKBOX_COLUMN).setHeaderRenderer(new CheckBoxHeader(enableDisableFlag));
		}
		tableModel.fireTableDataChanged();
		attrList.setCellRenderer(new DisabledItemListCellRenderer(enableDisableFlag));
		qcMetricsList.setCellRenderer(new DisabledItemListCellRenderer(enableDisableFlag));
		ploidyScoresList.setCellRenderer(new DisabledItemListCellRenderer(enableDisableFlag));
	}

	/**
	 * Renders the attribute name as a centred label with the full name as its tooltip; one label
	 * is reused for every cell.
	 */
	class AttributeComboBoxRenderer implements TableCellRenderer {

		private JLabel lblText = new JLabel();

		public AttributeComboBoxRenderer(boolean isEnable) {
			lblText.setHorizontalTextPosition(SwingConstants.CENTER);
			lblText.setHorizontalAlignment(SwingConstants.CENTER);
			lblText.setEnabled(isEnable);
		}

		public Component getTableCellRendererComponent(JTable table, 
				Object value, boolean isSelected, 
				boolean hasFocus, int row, int column) {

			lblText.setText((String) value);
			lblText.setToolTipText(lblText.getText());
			return lblText;
		}
	}

	/**
	 * Builds each Value cell afresh from the maps: a combo box for attributes in
	 * comboBoxDisplayAttributes, otherwise a text field. The combo box is editable for the
	 * spike-in, genotype reference and QC Status attributes, so typed values can show. A row with
	 * no attribute gets an empty panel.
	 */
	class ValueComboBoxRenderer implements TableCellRenderer {

		JComboBox<String> comboBox;
		private JTextField txtValue;
		boolean isEnable = false;

		public ValueComboBoxRenderer(boolean isEnable) {
			this.isEnable = isEnable;
		}

		public Component getTableCellRendererComponent(JTable table, 
				Object value, boolean isSelected, 
				boolean hasFocus, int row, int column) {
			
			JPanel rendererPanel = new JPanel(new GridBagLayout());

			String selectedAttributeName = selectedAttribute.get(row );
			
			if(selectedAttributeName != null) {
				if(comboBoxDisplayAttributes.contains(selectedAttributeName)) {
					comboBox = new JComboBox<String>();
					comboBox.setEnabled(isEnable);
					//If Prototype value not set then it resizes the column according to the value i.e. it changes the size of column and related components resizes.
					comboBox.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXX");
					
					if ("Expected Spike-In".equals(selectedAttributeName) || "Observed Spike-In".equals(selectedAttributeName) || CGHMessages.getMessage(82651).equals(selectedAttributeName) || CGHMessages.getMessage(82652).equals(selectedAttributeName) || "QC Status".equals(selectedAttributeName)) {
						comboBox.setEditable(true);
					} else {
						comboBox.setEditable(false);
					}
					
					rendererPanel.add(comboBox,GBC);
				} else {
					txtValue = new JTextField(15);
					txtValue.setEnabled(isEnable);
					rendererPanel.add(txtValue,GBC);
				}
				
				// Fills the attribute's choices before the stored value is selected, so the
				// selection can match an item.
				populateRespectiveValues(selectedAttributeName, comboBox, txtValue);
				
				if(comboBoxDisplayAttributes.contains(selectedAttributeName)) {
					if (selectedValue.get(row) != null) {
						comboBox.setSelectedItem(selectedValue.get(row));
					} else {
						// With no stored value, the combo box shows an empty selection.
						comboBox.setSelectedIndex(-1);
					}
				} else {
					txtValue.setText(selectedValue.get(row));
				}
			}
			return rendererPanel;
		}
	}

	/**
	 * Builds a fresh combo box or text field per edit, as the renderer does. Listeners write
	 * changes straight into selectedValue, so the map holds the value before editing stops. row is
	 * kept for getCellEditorValue.
	 */
	class ValueComboBoxEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = -8084397375511559233L;
		protected JComboBox<String> comboBox;
		private JTextField txtValue;
		private int row;

		public ValueComboBoxEditor(JComboBox<String> comboBox)
		{
			super(comboBox);
			this.comboBox = comboBox;
		}

		public Component getTableCellEditorComponent(JTable table, 
				Object value, boolean isSelected, 
				int row, int column) {

			this.row = row;

			JPanel editorPanel = new JPanel(new GridBagLayout());
			String selectedAttributeName = selectedAttribute.get(row);

			if(selectedAttributeName != null) {
				if(comboBoxDisplayAttributes.contains(selectedAttributeName)) {
					comboBox = new JComboBox<String>();
					//If Prototype value not set then it resizes the column according to the value i.e. it changes the size of column and related components resizes.
					comboBox.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXX");
					
					if ("Expected Spike-In".equals(selectedAttributeName) || "Observed Spike-In".equals(selectedAttributeName)|| CGHMessages.getMessage(82651).equals(selectedAttributeName) || CGHMessages.getMessage(82652).equals(selectedAttributeName) || "QC Status".equals(selectedAttributeName)) {
						comboBox.setEditable(true);
					} else {
						comboBox.setEditable(false);
					}
					
					editorPanel.add(comboBox,GBC);
				} else {
					txtValue = new JTextField(15);
					editorPanel.add(txtValue,GBC);
				}
				
				populateRespectiveValues(selectedAttributeName, comboBox, txtValue);
				
				if(comboBoxDisplayAttributes.contains(selectedAttributeName)) {
					if(selectedValue.get(row) != null) {
						comboBox.setSelectedItem(selectedValue.get(row));
					} else {
						comboBox.setSelectedIndex(-1);
					}
				} else {
					txtValue.setText(selectedValue.get(row));
				}
			} 
			
			if(comboBox != null) {
				// Each item change stores the newly selected item for this row.
				comboBox.addItemListener(new ItemListener(){

					@Override
					public void itemStateChanged(ItemEvent e) {
						Object temp = ((JComboBox<?>)e.getSource()).getSelectedItem();
						String selectedVal = (String) temp;
						selectedValue.put(row, selectedVal );
					}
				});
			}
			
			if(txtValue != null) {
				// Each key release stores the whole text, so the map tracks typing as it happens.
				txtValue.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent arg0) {
						selectedValue.put(row, txtValue.getText());
					}
				});
			}

			return editorPanel;
		}


		/**
		 * For a combo attribute, returns the editor text when the box is editable (covering typed
		 * text not yet selected), otherwise the selected item, and stores it. For other
		 * attributes, returns the text field's text. Returns null when neither applies.
		 */
		public Object getCellEditorValue() {
			String selectedAttributeName = selectedAttribute.get(row);
			if(comboBox != null && selectedAttributeName != null && comboBoxDisplayAttributes.contains(selectedAttributeName)) {
				Object selectedItem = comboBox.isEditable() ? comboBox.getEditor().getItem() : comboBox.getSelectedItem();
				if(selectedItem != null) {
					selectedValue.put(row, (String)selectedItem);
					return selectedItem;
				}
			}
			if(txtValue != null) {
				String value = txtValue.getText();
				if(value != null) {
					return value;
				}
			}
			return null; 
		}
	}

	/**
	 * Offers = and != for most attributes, and adds < and > for size, probe count, mean log ratio
	 * and numeric QC or ploidy metrics. contains is appended unless the attribute is in
	 * containsNotAllowAttribute or is a QC or ploidy name; QC Status gets it back explicitly. For
	 * example, Aberration Size gives = != < >, QC Status gives = != contains, and Interval Notes
	 * gives = != contains.
	 */
	class ConditionsComboBoxRenderer implements TableCellRenderer {

		JComboBox<String> comboBox;
		boolean isEnable = false;

		public ConditionsComboBoxRenderer(boolean isEnable) {
			this.isEnable = isEnable;

		}

		public Component getTableCellRendererComponent(JTable table, 
				Object value, boolean isSelected, 
				boolean hasFocus, int row, int column) {

			JPanel rendererPanel = new JPanel(new GridBagLayout());

			comboBox = new JComboBox<String>();
			comboBox.setEnabled(isEnable);

			String selectedAttr = selectedAttribute.get(row );

			if(selectedAttr != null){
				if("Aberration Size".equals(selectedAttr)|| "No. of Probes".equals(selectedAttr) || "Mean log ratio".equals(selectedAttr) ) {
					comboBox.addItem("=");
					comboBox.addItem("!=");
					comboBox.addItem("<");
					comboBox.addItem(">");
				} else if(getQCMetrics().contains(selectedAttr) || ploidyScoresOriginal.contains(selectedAttr)){
					if("Dye Flip".equals(selectedAttr) || "QC Status".equals(selectedAttr)) {
						comboBox.addItem("=");
						comboBox.addItem("!=");
					} else {
						comboBox.addItem("=");
						comboBox.addItem("!=");
						comboBox.addItem("<");
						comboBox.addItem(">");
					}
				} else {
					comboBox.addItem("=");
					comboBox.addItem("!=");
				}
				
				if(!containsNotAllowAttribute.contains(selectedAttr) && !getQCMetrics().contains(selectedAttr) && !ploidyScoresOriginal.contains(selectedAttr)) {
					comboBox.addItem("contains");
				}
				
				if("QC Status".equals(selectedAttr)) {
					comboBox.addItem("contains");
				}
				// With no condition stored yet, the first choice, "=", is shown and also stored,
				// so painting a row fills in its default condition.
				String condVal = selectedCondition.get(row );
				if(condVal != null){
					comboBox.setSelectedItem(condVal);
				}else{
					comboBox.setSelectedIndex(0);
					selectedCondition.put(row, comboBox.getSelectedItem().toString());
				}
			}

			comboBox.setEditable(false);
			//If Prototype value not set then it resizes the column according to the value i.e. it changes the size of column and related components resizes.
			comboBox.setPrototypeDisplayValue("XXXXXXX");
			rendererPanel.add(comboBox,GBC);

			return rendererPanel;

		}
	}

	/**
	 * Builds the same choices as the renderer for the edited row and records each change in
	 * selectedCondition. Unlike the renderer, it does not store the default when none is set.
	 */
	class ConditionsComboBoxEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = -8084397375511559233L;
		protected JComboBox<String> comboBox;


		public ConditionsComboBoxEditor(JComboBox<String> comboBox)
		{
			super(comboBox);
			this.comboBox = comboBox;
		}

		public Component getTableCellEditorComponent(JTable table, 
				Object value, boolean isSelected, 
				int row, int column) {


			JPanel editorPanel = new JPanel(new GridBagLayout());


			comboBox = new JComboBox<String>();

			String selectedAttr = selectedAttribute.get(row );

			if(selectedAttr != null){
				if("Aberration Size".equals(selectedAttr)|| "No. of Probes".equals(selectedAttr) || "Mean log ratio".equals(selectedAttr)) {
					comboBox.addItem("=");
					comboBox.addItem("!=");
					comboBox.addItem("<");
					comboBox.addItem(">");
				} else if(getQCMetrics().contains(selectedAttr) || ploidyScoresOriginal.contains(selectedAttr)){
					if("Dye Flip".equals(selectedAttr) || "QC Status".equals(selectedAttr)) {
						comboBox.addItem("=");
						comboBox.addItem("!=");
					} else {
						comboBox.addItem("=");
						comboBox.addItem("!=");
						comboBox.addItem("<");
						comboBox.addItem(">");
					}
				} else {
					comboBox.addItem("=");
					comboBox.addItem("!=");
				}
				
				if(!containsNotAllowAttribute.contains(selectedAttr) && !getQCMetrics().contains(selectedAttr) && !ploidyScoresOriginal.contains(selectedAttr)) {
					comboBox.addItem("contains");
				}
				
				if("QC Status".equals(selectedAttr)) {
					comboBox.addItem("contains");
				}

				String condVal = selectedCondition.get(row );
				if(condVal != null){
					try{
						comboBox.setSelectedItem(condVal);
					}catch (Exception e) {

					}
				}else{
					comboBox.setSelectedIndex(0);
				}
			}

			comboBox.setEditable(false);
			//If Prototype value not set then it resizes the column according to the value i.e. it changes the size of column and related components resizes.
			comboBox.setPrototypeDisplayValue("XXXXXXX");
			// The listener is added after the items and initial selection are set, so those setup
			// steps write nothing into selectedCondition.
			setUpListeners(row);
			editorPanel.add(comboBox,GBC);

			return editorPanel;
		}
		
		public void setUpListeners(final int row){

			comboBox.addItemListener(new ItemListener(){

				@Override
				public void itemStateChanged(ItemEvent e) {
					Object temp = ((JComboBox<?>)e.getSource()).getSelectedItem();
					String selectedVal = (String) temp;
					selectedCondition.put(row, selectedVal );
				}
			});
		}

		/**
		 * JTable stores this selection in the model cell when editing stops.
		 */
		public Object getCellEditorValue()
		{
			return comboBox.getSelectedItem();
		}

		public void enableDisableComboBox(boolean flag){
			comboBox.setEnabled(flag);
		}

	}

	/**
	 * Draws a centred checkbox from the cell value and mirrors it into selectedCheckBox, so
	 * painting keeps that map in step with the model. A null value throws inside the try, leaving
	 * the box unticked and the map unchanged.
	 */
	class DeleteColumnRenderer implements TableCellRenderer {

		private JCheckBox checkBox;
		boolean isEnable = false;

		public DeleteColumnRenderer(boolean enable) {
			isEnable = enable;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			checkBox = new JCheckBox();
			checkBox.setEnabled(isEnable);
			try{
				checkBox.setSelected(Boolean.parseBoolean(value.toString()));
				selectedCheckBox.put(row, Boolean.parseBoolean(value.toString()));
			}catch (Exception e) {

			}
			panel.add(checkBox);
			return panel;
		}
	}

	/**
	 * Builds a new checkbox for each edit. Its listener updates selectedCheckBox, the remove link
	 * and the header checkbox.
	 */
	class DeleteColumnEditor extends DefaultCellEditor {

		private static final long serialVersionUID = -8342438860520922720L;
		private JCheckBox checkBox;

		public DeleteColumnEditor(JCheckBox checkBox) {
			super(checkBox);
			this.checkBox = checkBox;

		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int col) {
			
			if(attributeTable.isEditing()){
				attributeTable.getCellEditor().stopCellEditing();
			}

			checkBox = new JCheckBox();
			try{
				if(value instanceof String){
					checkBox.setSelected(Boolean.parseBoolean((String)value));
				}else  if(value instanceof Boolean){
					checkBox.setSelected(((Boolean)value).booleanValue());
				}
			}catch (Exception e) {

			}
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			panel.add(checkBox);
			
			checkBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// Ending the edit at once commits the new tick into the model through
					// getCellEditorValue, so one click is enough.
					if(attributeTable.isEditing()){
						attributeTable.getCellEditor().stopCellEditing();
					}
					
					selectedCheckBox.put(row, checkBox.isSelected());

					btnRemoveRow.setEnabled(false);

					if(selectedCheckBox.containsValue(true)){
						btnRemoveRow.setEnabled(true);
					}
					else{
						btnRemoveRow.setEnabled(false);
					}	
					
					// Ticks the header only when the map has one entry per row and all are true,
					// as with three rows all ticked. Any false, null or missing entry unticks it.
					// isHeaderClick follows, so in the all-ticked case the remove handler clears
					// the whole table.
					if(selectedCheckBox.size() == attributeTable.getRowCount() && !selectedCheckBox.containsValue(false) && !selectedCheckBox.containsValue(null)){
						attributeTable.getColumnModel().getColumn(CHECKBOX_COLUMN).setHeaderValue(true);
						isHeaderClick = true;
					} else {
						attributeTable.getColumnModel().getColumn(CHECKBOX_COLUMN).setHeaderValue(false);
						isHeaderClick = false;
					}
				}
			});

			return panel;

		}

		public Object getCellEditorValue() {
			return checkBox.isSelected();
		}
	}

	/**
	 * Empties all five shared maps; the table rows are left as they are.
	 */
	public void clearValues(){
		selectedAttribute.clear();
		selectedCondition.clear();
		selectedValue.clear();
		selectedCheckBox.clear();
		selectedLogicalOperator.clear();
	}

	/**
	 * Clears the maps and every row, refills the source lists, and reinstalls the renderers with
	 * the given enabled flag.
	 */
	public void removeAllRows(boolean isEnabledAll){
		clearValues();
		if(attributeTable.isEditing()){
			attributeTable.getCellEditor().stopCellEditing();
		}
		while(tableModel.getRowCount()>0)
			tableModel.removeRow(0);

		tableModel.fireTableDataChanged();
		attributeTable.updateUI();
		reInitializeAttributeTabValue();
		setColumnRenderer(isEnabledAll);
	}

	/**
	 * Fills a combo box with one attribute's choices. Several attributes get fixed lists; notes,
	 * classifications, spike-ins, genome builds and chromosomes come from lookups; the two
	 * message-keyed attributes get genotype reference names. Anything else gets the attribute's
	 * sorted value list with empty values shown as NA. Only this last branch checks for a null
	 * combo box, because text-field attributes reach only that branch.
	 */
	private void populateRespectiveValues(String selectedAttrName, 
			JComboBox<String> comboBox, JTextField txtValue) {

		WorkSpace workSpace=WorkSpace.getInstance();
		if(selectedAttrName.equals("Aberration State")) {
			comboBox.addItem("Added");
			comboBox.addItem("Edited");
			comboBox.addItem("Added_Edited");
		} else if(selectedAttrName.equals("Aberration Type")){
			populateCmbBoxAberrationType(comboBox);
		}
		else if(selectedAttrName.equals("Classifications")){
			populateCmbBoxClassification(comboBox);
		}
		else if(selectedAttrName.equals("Sample Notes")){
			populateCmbBoxSampleNote(comboBox);
		}
		else if(selectedAttrName.equals("Standard Notes")){
			populateCmbBoxStandardNote(comboBox);
		}
		else if(selectedAttrName.equals("Suppressed")){
			comboBox.addItem("Suppressed");
			comboBox.addItem("Un-Suppressed");
		}
		else if(selectedAttrName.equals("Dye Flip")){
			comboBox.addItem("Normal");
			comboBox.addItem("Flipped");
		}
		else if(selectedAttrName.equals("QC Status")){
			comboBox.addItem("Pass");
			comboBox.addItem("Evaluate");
		}
		else if(selectedAttrName.equals("Observed Spike-In")){
			comboBox.addItem("-");
			populateCmbBoxSpikeInIdentifier(comboBox);
		}
		else if(selectedAttrName.equals("Expected Spike-In")){
			populateCmbBoxSpikeInIdentifier(comboBox);
		}
		else if(selectedAttrName.equals("Spike-In Result")){
			comboBox.addItem("Matched");
			comboBox.addItem("No Match");
		}
		else if(selectedAttrName.equals("Genome Build")){
			populateCmbBoxGenomeBuild(comboBox);
		}
		else if(selectedAttrName.equals("Aberration in Chromosome")){
			populateCmbBoxChromosomes(comboBox);
		} 
		else if(selectedAttrName.equals(CGHMessages.getMessage(82651)) || selectedAttrName.equals(CGHMessages.getMessage(82652))) {
			// Reference names are sorted and empty names are skipped.
			ArrayList<String> genomicReferenceNames = workSpace.getGenotypeReferences().getAllGenotypesReferenceNames();
			if(genomicReferenceNames!=null){
				Collections.sort(genomicReferenceNames);
				for(int i=0;i<genomicReferenceNames.size();i++){
					if(!genomicReferenceNames.get(i).isEmpty()){
						comboBox.addItem(genomicReferenceNames.get(i));
					}
				}
			}
		} else {
			MicroArrayAttribute maArray = CGHUtil.getAttribute(selectedAttrName);
			if(maArray != null && maArray.getListOfValues() != null){
				ArrayList<String> list = maArray.getListOfValues();
				// Sorts the list returned by getListOfValues before adding its items.
				Collections.sort(list);
				for(int i=0;i< list.size();i++){
					if(comboBox != null)
						comboBox.addItem(!list.get(i).isEmpty()?list.get(i): "NA");
				}
			}
		}
	}

	private void populateCmbBoxGenomeBuild(JComboBox<String> comboBox) {
		String[] genomeBuildArray = AbstractPersistenceType.getInstance().getAllGenomeBuilds();
		for(String str : genomeBuildArray){
			comboBox.addItem(str);
		}
	}

	private void populateCmbBoxChromosomes(JComboBox<String> comboBox) {
		// Offers chr1 to chr22, chrX and chrY; computeRecordSearchCriteriaParameters converts the
		// picked label back for the query.
		String[] chromsomeList="chr1,chr2,chr3,chr4,chr5,chr6,chr7,chr8,chr9,chr10,chr11,chr12,chr13,chr14,chr15,chr16,chr17,chr18,chr19,chr20,chr21,chr22,chrX,chrY".split(",");
		for(String str : chromsomeList){
			comboBox.addItem(str);
		}
	}
	
	public void populateCmbBoxAberrationType(JComboBox<String> comboBox){
		comboBox.addItem("Amplification");
		comboBox.addItem("Deletion");
		comboBox.addItem("Gain");
		comboBox.addItem("Loss");
		comboBox.addItem("LOH");
	}

	/**
	 * Loads the enabled classifications once and caches them in annotationList; an empty result is
	 * fetched again next time. Disables the combo box when no names were added.
	 */
	public void populateCmbBoxClassification(JComboBox<String> comboBox){
		if(annotationList == null || annotationList.size() == 0){
			try {
				annotationList = (List<Annotation>) PersistenceManager.getReference().getValue("Annotation",null, "GET_ALL_ENABLED_CLASSIFICATIONS", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(annotationList != null && annotationList.size() > 0) {
			for(Annotation classification : annotationList)
				comboBox.addItem(classification.getName());
		}
		if(comboBox.getItemCount() == 0)
			comboBox.setEnabled(false);
	}

	/**
	 * Clears old items first. Sample note titles are cached in sampleNotes and refetched only
	 * while that cache is null or empty.
	 */
	public void populateCmbBoxSampleNote(JComboBox<String> comboBox) {
		comboBox.removeAllItems();
		if(sampleNotes == null || sampleNotes.size() == 0){
			sampleNotes = new ArrayList<String>();
			sampleNotes = AbstractPersistenceType.getInstance().getAllSampleNotesTitle();
		}

		if(sampleNotes != null && sampleNotes.size() > 0)
			for(String str : sampleNotes){
				comboBox.addItem(str);
			}
		if(comboBox.getItemCount() == 0)
			comboBox.setEnabled(false);
	}

	/**
	 * Queries all standard notes only when the workspace's getStdNotes is non-null. The names come
	 * from the persistence query, not from that workspace value.
	 */
	public void populateCmbBoxStandardNote(JComboBox<String> comboBox) {
		comboBox.removeAllItems();
		List<StdNote> allNotes = null;
		WorkSpace workspace = WorkSpace.getInstance();
		if(workspace.getStdNotes() != null){
			try {
				allNotes = (List<StdNote>) PersistenceManager.getReference().getValue("StdNotes", null, "All", null);
			} catch (CGHException | IncompleteImportException e) {
				e.printStackTrace();
			}
			if(allNotes != null){
				for(StdNote note : allNotes){
					comboBox.addItem(note.getName());
				}
			}
		}

		if(comboBox.getItemCount() == 0)
			comboBox.setEnabled(false);
	}

	/**
	 * Fetched on every call without caching. A failed lookup leaves whatever items the combo box
	 * already held, such as the "-" that Observed Spike-In adds first.
	 */
	private void populateCmbBoxSpikeInIdentifier(JComboBox<String> comboBox){
		List<String> spikeInIdentifiers = null;
		try {
			spikeInIdentifiers = (List<String>) PersistenceManager.getReference().getValue("SpikeIn",null, "GET_ALL_SPIKEIN_IDENTIFIERS_NAME", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(spikeInIdentifiers != null && spikeInIdentifiers.size() > 0){
			for(String identifier : spikeInIdentifiers){
				comboBox.addItem(identifier);
			}
		}
	}

	/**
	 * Draws column 0's header as a checkbox, ticked when the header value reads as true. The
	 * header click listener, the remove handler and the checkbox editor set that value.
	 */
	class CheckBoxHeader implements TableCellRenderer {

		private JCheckBox chkBox;
		private boolean isEnable = false;
		
		public CheckBoxHeader(boolean isEnable) {
			this.isEnable = isEnable;
		}
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			JPanel panel = new JPanel(new FlowLayout (FlowLayout.CENTER));
			chkBox = new JCheckBox();
			chkBox.setEnabled(isEnable);
			try{
				chkBox.setSelected(Boolean.parseBoolean(value.toString()));
			}catch(Exception e){
				e.printStackTrace();
			}
			panel.add(chkBox);
			return panel;
		}
	}

	/**
	 * List model over a caller-supplied list that it keeps rather than copies.
	 * reInitializeAttributeTabValue and the remove handler clear, refill and sort that list
	 * directly. Adding, removing and clearing fire no list events, which is why callers call
	 * updateUI afterwards.
	 */
	class TableSettingListModel extends AbstractListModel<String> {
		private static final long serialVersionUID = 1L;

		List<String> list;

		public TableSettingListModel(List<String> list){
			this.list = list;
		}

		public String getElementAt(int index) {
			return list.get(index);
		}

		public void addElement(Object obj) {
			list.add(obj.toString());
		}

		public int getSize () {
			return list.size();
		}

		public void removeAllElements(){
			list.clear();
		}

		public List<String> getList(){
			return list;
		}

		/**
		 * Moves each given index up one place, in the given order, against the list as left by the
		 * previous move. For example, {2,3} over [a,b,c,d] gives [a,c,d,b].
		 */
		public void moveUp(int[] rows) {
			for (int i = 0; i < rows.length; ++i) {
				int currentRow = rows[i];
				String row = getElementAt(currentRow);
				removeElement(currentRow);
				addElement(currentRow-1, row);
			}
			fireContentsChanged(this, rows[0], rows[rows.length-1]);
		}

		/**
		 * Moves each given index down one place, in the given order, against the list as left by
		 * the previous move.
		 */
		public void moveDown(int[] rows) {
			for (int i = 0; i < rows.length; ++i) {
				int currentRow = rows[i];
				String row = getElementAt(currentRow);
				removeElement(currentRow);
				addElement(currentRow + 1, row);
			}
			fireContentsChanged(this, rows[0], rows[rows.length-1]);
		}

		/**
		 * Moves the given rows to the front in the given order. For example, {2,3} over [a,b,c,d]
		 * gives [c,d,a,b].
		 */
		public void moveTop(int[] rows){
			for (int i=0; i < rows.length; ++i){
				int currentRow = rows[i];
				String row = getElementAt(currentRow);
				removeElement(currentRow);										
				addElement(i,row);
			}
			fireContentsChanged(this, rows[0], rows[rows.length-1]);
		}

		/**
		 * Takes the given rows from last to first and places each just before the items already
		 * moved to the end. For example, {0,1} over [a,b,c,d] gives [c,d,a,b].
		 */
		public void moveBottom(int[] rows) {						
			for (int i=0, size = rows.length; size > 0; --size, ++i){
				int currentRow = rows[size-1];
				String row = getElementAt(currentRow);
				removeElement(currentRow);										
				addElement(list.size()-i, row);
			}
			fireContentsChanged(this, rows[0], rows[rows.length-1]);

		}

		public void removeElement(int i) {
			list.remove(i);
		}

		public void addElement(int position,String str) {
			list.add(position,str);
		}
	}

	/**
	 * Prefixes each item with a space. When enabled it uses the list's selection or normal
	 * colours; when disabled it leaves the colours alone, so the whole list reads as disabled.
	 */
	class DisabledItemListCellRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {

		private static final long serialVersionUID = 1L;
		boolean isEnable;
		public DisabledItemListCellRenderer(boolean b) {
			isEnable = b;
			setEnabled(b);
		}

		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			setText(" " + (String) value);

			if(isEnable) {
				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}
			}
			return this;
		}
	}

	/**
	 * Shows AND and OR on every row but the last. A row with no operator yet shows AND and stores
	 * it, as the condition renderer does for "=".
	 */
	class LogicalOperatorComboBoxRenderer implements TableCellRenderer {

		JComboBox<String> comboBox;
		boolean isEnable = false;

		public LogicalOperatorComboBoxRenderer(boolean isEnable) {
			this.isEnable = isEnable;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			JPanel rendererPanel = new JPanel(new GridBagLayout());

			comboBox = new JComboBox<String>();
			// The last row has no following condition to combine with.
			if(row + 1 == table.getRowCount()) {
				comboBox.setEnabled(false);
			} else {
				comboBox.setEnabled(isEnable);
				comboBox.addItem("AND");
				comboBox.addItem("OR");
				String operatorVal = selectedLogicalOperator.get(row);
				if(operatorVal != null){
					comboBox.setSelectedItem(operatorVal);
				}else{
					comboBox.setSelectedIndex(0);
					selectedLogicalOperator.put(row, comboBox.getSelectedItem().toString());
				}
				comboBox.setEditable(false);
			}

			comboBox.setPrototypeDisplayValue("XXXX");
			rendererPanel.add(comboBox,GBC);

			return rendererPanel;
		}
	}

	/**
	 * Offers the same choices and records changes in selectedLogicalOperator through a listener
	 * added after setup, as ConditionsComboBoxEditor does.
	 */
	class LogicalOperatorComboBoxEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = -8084397375511559233L;
		protected JComboBox<String> comboBox;

		public LogicalOperatorComboBoxEditor(JComboBox<String> comboBox)
		{
			super(comboBox);
			this.comboBox = comboBox;
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected,
				int row, int column) {

			JPanel editorPanel = new JPanel(new GridBagLayout());

			comboBox = new JComboBox<String>();
			// The last row has no following condition to combine with.
			if(row + 1 == table.getRowCount()) {
				comboBox.setEnabled(false);
			} else {
				comboBox.setEnabled(true);
				comboBox.addItem("AND");
				comboBox.addItem("OR");
				String operatorVal = selectedLogicalOperator.get(row);
				if(operatorVal != null){
					comboBox.setSelectedItem(operatorVal);
				}else{
					comboBox.setSelectedIndex(0);
				}
				comboBox.setEditable(false);
			}

			comboBox.setPrototypeDisplayValue("XXXX");
			setUpListeners(row);
			editorPanel.add(comboBox,GBC);

			return editorPanel;
		}

		public void setUpListeners(final int row){

			comboBox.addItemListener(new ItemListener(){

				@Override
				public void itemStateChanged(ItemEvent e) {
					Object temp = ((JComboBox<?>)e.getSource()).getSelectedItem();
					String selectedVal = (String) temp;
					selectedLogicalOperator.put(row, selectedVal );
				}
			});
		}

		public Object getCellEditorValue()
		{
			return comboBox.getSelectedItem();
		}

		public void enableDisableComboBox(boolean flag){
			comboBox.setEnabled(flag);
		}
	}

	/**
	 * True when every row was ticked, through the header or through the checkbox editor.
	 */
	public boolean isHeaderClick() {
		return isHeaderClick;
	}

	public void setHeaderClick(boolean isHeaderClick) {
		this.isHeaderClick = isHeaderClick;
	}

	/**
	 * Builds the SQL text from the current criteria through RecordSearchQueryCreator and keeps its
	 * placeholder values for the pagination call. The completed-status and submission-time filters
	 * are appended only when the creator reports that some query part was appended.
	 */
	public String formAttributeSearchQuery(String fromSubmissionTime, String toSubmissionTime, boolean searchSamplesByCreationTime, boolean searchSamplesByCompletedStatus) {
		// Compute search criteria parameters
		List<RecordSearchCriteriaParameters> parameterList = computeRecordSearchCriteriaParameters();
		RecordSearchQueryCreator queryCreator = new RecordSearchQueryCreator(parameterList, fromSubmissionTime, toSubmissionTime, searchSamplesByCompletedStatus, searchSamplesByCreationTime);
		String subQuery = queryCreator.getFinalQueryForAttribute(true, searchSamplesByCreationTime);
		// The values must come from the same creator that produced subQuery, so their order
		// matches its placeholders.
		searchQueryValues = queryCreator.getFinalQueryParameters();
		boolean isAnyQueryAppended = queryCreator.isAnyQueryAppended();

		StringBuilder builder = new StringBuilder();
		builder.append(subQuery);
		
		if(isAnyQueryAppended) {
			// Search sample by complete status
			if(searchSamplesByCompletedStatus) {
				builder.append(" and r.state = 4 ");
			}
			// Filter samples by submission time
			if(searchSamplesByCreationTime) {
				// The two times are embedded as quoted literals rather than placeholders, so
				// searchQueryValues stays aligned with the creator's placeholders.
				builder.append(" and w.submission_time::timestamp >= '" + toSqlStringLiteralContent(fromSubmissionTime) + "'::timestamp and w.submission_time::timestamp <= '" + toSqlStringLiteralContent(toSubmissionTime) + "'::timestamp ");
				builder.append(" and w.status != 5 and w.status != 0 and w.status != 1 and w.status != 4  ");
			}
		}

		return builder.toString();
	}

	/**
	 * Doubles backslashes and single quotes; for example, a'b\c becomes a''b\\c. A null input
	 * gives null, which string concatenation writes as the text null.
	 */
	private static String toSqlStringLiteralContent(String value) {
		if(value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Runs the query built by formAttributeSearchQuery with its stored values, followed by the
	 * limit and offset values when given. Each result row comes back as a String.
	 */
	public Object searchByAttributeForPagination(String subQuery, Integer[] limitOffset) {
		if(limitOffset != null) {
			return NewDatabaseConnectionManager.queryForList(subQuery, getSearchQueryValues(limitOffset), String.class, new ArrayList<>());
		} else {
			return NewDatabaseConnectionManager.queryForList(subQuery, getSearchQueryValues(), String.class, new ArrayList<>());
		}
	}

	/** The values of the last query's "?" (formAttributeSearchQuery), then the given ones (LIMIT, OFFSET). */
	public Object[] getSearchQueryValues(Object... more) {
		// Copies the stored values into a new list, so the field's array is never altered, then
		// appends the extra values. For example, stored {x, y} with extras 10 and 20 gives {x, y,
		// 10, 20}.
		List<Object> values = new ArrayList<Object>(Arrays.asList(searchQueryValues));
		values.addAll(Arrays.asList(more));
		return values.toArray();
	}
}
