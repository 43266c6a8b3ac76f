/*
 * Provides a table cell editor that lets the user tick several analysis methods for one sample row
 * in a check-box combo, with an info icon beside it. When editing starts,
 * getTableCellEditorComponent rebuilds the combo items from the workspace's workflows through
 * populateAnalysisMethodList, may put a special entry first, and reselects the cell's "; "-joined
 * value. On a one-off refresh request it first drops methods that are no longer listed. Each
 * selection change reaches itemStateChanged, which writes the joined names into table column 1 and
 * into SampleParameters; ticking the special entry opens the analysis method dialog and swaps in
 * any newly created method. Pressing the icon toggles a balloon, built by createToolTipContent and
 * getAnalysisMethodValue, that describes each ticked method.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Filter;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.dialogs.OpenAnalysisMethodsDialog;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.grid.CheckBoxListComboBoxCellEditor;
import com.jidesoft.grid.JideTable;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.ShadowSettings;
import com.jidesoft.tooltip.shadows.DropShadow;
import com.jidesoft.tooltip.shadows.LeftBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Custom JCombo to show the Analysis Method options in the Sample parameters panel grid.
 * @see NewImportSamplesParamPanel
 */
@SuppressWarnings("all")
public class AnalysisMethodComboBoxEditor extends CheckBoxListComboBoxCellEditor implements ItemListener, MouseListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Workspace singleton that supplies the workflows and filters read here and the keys written
	 * before the analysis method dialog runs.
	 */
	WorkSpace workSpace = WorkSpace.getInstance();
	/**
	 * Per-row sample data: read for the IVF flag, design file, design status and array id, and
	 * written with the chosen analysis methods.
	 */
	private SampleParameters sampleParameters = SampleParameters.getInstance();
	private URL resource = ImageResource.class.getResource("jideIcons/sinfo_16x16.png");
	/**
	 * Icon shown to the left of the combo; pressing it is the only mouse action handled, and it
	 * toggles the details balloon.
	 */
	private JLabel iconLabel = new JLabel(new ImageIcon(resource));
	/**
	 * Multi-select combo whose checked entries are the cell's analysis methods.
	 */
	private CheckBoxListExComboBox combo = new CheckBoxListExComboBox();
	/**
	 * Returned as the editor component, so the icon and combo are shown together inside the cell.
	 */
	private JPanel panel = new JPanel(new BorderLayout());
	/**
	 * Taken from the combo each time getTableCellEditorComponent runs; itemStateChanged refills it
	 * after the dialog, so it must already be set by then.
	 */
	private DefaultComboBoxModel comboModel;
	/**
	 * Table being edited; itemStateChanged reads its editing row to know which sample to update.
	 */
	private JideTable table;

	/**
	 * Balloon currently shown, or null once hideToolTip has run; toggleToolTip uses null or
	 * invisibility to decide whether to show a new one.
	 */
	private BalloonTip detailsBalloon;

	/**
	 * Replaced by createToolTipContent on every show and kept as a field so the balloon's popup
	 * can exclude it from closing on clicks.
	 */
	private JPanel shoDetailsPanel1 = new JPanel();
	/**
	 * Stored in the workspace under key 30217 just before the workflow list is rebuilt after the
	 * dialog.
	 */
	private static final String PANE_RUN_WORKFLOW = "Cyto Workflow";

	/**
	 * Ordered method names from the last populateAnalysisMethodList call; itemStateChanged
	 * compares a copy taken before the dialog with the rebuilt list to spot new methods.
	 */
	private ArrayList<String> analysisMethoList = new ArrayList<String>();

	/**
	 * True once focus has opened the popup; while true, losing focus reopens it, and
	 * itemStateChanged clears it on the first selection change.
	 */
	private boolean flag = false;
	/**
	 * Copied once from NewImportSamplesParamPanel.refreshAnalysisMethods; the first
	 * getTableCellEditorComponent call with it set prunes unavailable methods and resets both
	 * flags to false.
	 */
	private boolean refreshNeeded = false;
	/**
	 * the disabledAnalysisMethodIds
	 */
	Set<String> disabledAnalysisMethodIds = null;

	/**
	 * @param table it holds the parameter array data
	 * @see NewImportSamplesParamPanel
	 */
	public AnalysisMethodComboBoxEditor(JideTable table) {
		this.table = table;
		// These selection colours apply to the whole table, not just this editor's column.
		this.table.setSelectionBackground(new Color(181, 188, 199));
		this.table.setSelectionForeground(Color.black);
		panel.add(iconLabel, BorderLayout.WEST);
		panel.add(combo, BorderLayout.CENTER);
		// Registering this instance as item and mouse listener is what drives itemStateChanged and
		// mousePressed.
		combo.addItemListener(this);
		iconLabel.addMouseListener(this);
		// The static flag is a Boolean that may be null; unboxing null into the primitive field
		// would throw, so null leaves refreshNeeded false.
		if (NewImportSamplesParamPanel.refreshAnalysisMethods != null) {
			refreshNeeded = NewImportSamplesParamPanel.refreshAnalysisMethods;
		}

		// Opening the popup on focus means a single click into the cell shows the list at once.
		combo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent paramFocusEvent) {
				super.focusGained(paramFocusEvent);
				// An IllegalStateException while opening the popup is ignored, so focus handling
				// continues and flag stays unchanged.
				try {
					combo.setPopupVisible(true);
					flag = true;
				} catch (IllegalStateException exception) {
				}
			}

			@Override
			public void focusLost(FocusEvent paramFocusEvent) {
				super.focusLost(paramFocusEvent);
				// Until a selection is made, losing focus reopens the popup, keeping the list up.
				if (flag == true) {
					try {
						combo.setPopupVisible(true);
					} catch (IllegalStateException exception) {
					}
				}
			}
		});
		// Loaded once per editor instance from persistence for the entity type "Analysis Method".
		disabledAnalysisMethodIds = AbstractPersistenceType.getInstance().getAllDisabledEntity("Analysis Method");
	}

	@SuppressWarnings("unchecked")
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		// The model is emptied and refilled on every edit start, so the items match the workflows
		// present right now, not when the editor was built.
		comboModel = (DefaultComboBoxModel) combo.getModel();
		comboModel.removeAllElements();
		// IVF rows get only single-cell methods; see populateAnalysisMethodList.
		this.populateAnalysisMethodList(row, sampleParameters.isIVF(row));

		List<String> selectedObjList = new ArrayList<String>();

		for (int i = 0; i < analysisMethoList.size(); i++) {
			selectedObjList.add(analysisMethoList.get(i));
			comboModel.addElement(analysisMethoList.get(i));
		}

		// Clears any selection left from the row edited before, before this row's value is
		// applied.
		combo.setSelectedObjects(null);

		// The special entry goes at index 0 only for rows that are not single-cell; an IVF row,
		// for example, never gets it, so itemStateChanged can only see it first.
		if (!isSingleCell(sampleParameters.isIVF(row), sampleParameters.getDesignFile(row))) {
			combo.insertItemAt(CGHMessages.getMessage(81668), 0);
		}

		// Turning null into "" lets toString and split run; an empty value ends in
		// setSelectedIndex(-1) below.
		if (null == value) {
			value = "";
		}

		// Runs at most once per refresh request, because both the instance and the static flag are
		// cleared before the work is done.
		if (refreshNeeded) {
			NewImportSamplesParamPanel.refreshAnalysisMethods = false;
			refreshNeeded = false;
			// The cell holds names joined by "; ", e.g. "A; B" splits to ["A", "B"]; each name is
			// kept if still listed and counted as unavailable otherwise.
			String[] valuesToSelect = value.toString().split("; ");
			List<String> selectedAnalysisMethod = new ArrayList<String>();
			int analysisMethodsNotAvailable = 0;
			for (String val : valuesToSelect) {

				// to remove analysis methods that are no longer available
				if (!analysisMethoList.contains(val.trim())) {
					comboModel.removeElement(val);
					analysisMethodsNotAvailable++;
				} else {
					selectedAnalysisMethod.add(val);
				}
			}

			// If every stored name is gone, e.g. "A; B" with neither listed, or an empty value
			// whose split gives [""], the row gets the default method unless reanalyzedFileCount
			// is null or contains this row.
			if (analysisMethodsNotAvailable == valuesToSelect.length) {
				if (sampleParameters.reanalyzedFileCount != null
						&& !sampleParameters.reanalyzedFileCount.contains(row)) {
					value = NewImportSamplesParamPanel.getDefaultAnalysisMethod(sampleParameters.getDesignStatus(row),
							sampleParameters.getDesignFile(row), "", sampleParameters.getArrayId(row));
					table.setValueAt(value, row, column);
					sampleParameters.setAnalysisMethodById(value.toString(), row);

				}
			} else if (selectedAnalysisMethod.size() > 0 && analysisMethodsNotAvailable != 0) {
				Object[] selectedObj = selectedAnalysisMethod.toArray();
				combo.setSelectedObjects(selectedObj);
				String comboString = combo.convertElementToString(selectedObj);
				table.setValueAt(comboString, row, column);
				sampleParameters.setAnalysisMethodById(comboString, row);
			}

		}

		// The current value is converted and split on "; " to tick the matching entries; an empty
		// result clears the selection instead.
		String selectedValues = combo.convertElementToString(value);
		if (selectedValues != null && selectedValues.length() > 0) {
			String[] selectedValuesList = selectedValues.split("; ");
			combo.setSelectedObjects(selectedValuesList);
		} else {
			combo.setSelectedIndex(-1);
		}
		return panel;
	}

	/**
	 * Populate the list of analysis methods assigned to the combo
	 * <p>
	 * Global SNP methods come first, then global methods, single cell methods and the remaining methods.
	 * @param isIvf true for ivf design, in which case only single cell methods are listed.
	 */
	@SuppressWarnings("unchecked")
	public void populateAnalysisMethodList(int row, boolean isIvf) {
		// Workflow names come from a query parameterised with the application context name from
		// workspace key 21185 and the current user.
		Workflows allWorkflows = workSpace.getWorkflows();
		List<String> allWorkflowNames = allWorkflows.getWorkflowNamesWithProperties(
				new Object[] { false, CGHUtil.getApplicationContextName((Integer) workSpace.get(21185)),
						CGHUtil.getCurrentUser(), true });

		// Cleared before refilling, so callers that need the old contents must copy them first, as
		// itemStateChanged does.
		analysisMethoList.clear();

		ArrayList<String> globalList = new ArrayList<String>();
		ArrayList<String> globalSnpList = new ArrayList<String>();
		ArrayList<String> singleCellList = new ArrayList<String>();
		ArrayList<String> otherList = new ArrayList<String>();

		// Each name goes to exactly one group: single-cell methods always go to singleCellList
		// whatever their owner; otherwise owner "GLOBAL" with SNP settings goes to globalSnpList,
		// "GLOBAL" without them to globalList, and any other owner to otherList.
		for (String workflowName : allWorkflowNames) {
			Workflow workflow = allWorkflows.getWorkflowByName(workflowName);
			boolean isSNPSettingApplied = workflow.isSNPSettingApplied();

			if (!isSNPSettingApplied && "GLOBAL".equals(workflow.getOwner_id())) {
				if (!CytoUtil.isSingleCellMethod(workflowName)) {
					globalList.add(workflowName);
				} else {
					singleCellList.add(workflowName);
				}

			} else if (isSNPSettingApplied && "GLOBAL".equals(workflow.getOwner_id())) {
				if (!CytoUtil.isSingleCellMethod(workflowName)) {
					globalSnpList.add(workflowName);
				} else {
					singleCellList.add(workflowName);
				}

			} else {
				if (!CytoUtil.isSingleCellMethod(workflowName)) {
					otherList.add(workflowName);
				} else {
					singleCellList.add(workflowName);
				}
			}
		}

		// Order is SNP global, global, single-cell, then the rest, each group keeping the query's
		// order; an IVF row gets only the single-cell group.
		if (!isIvf) {
			analysisMethoList.addAll(globalSnpList);
			analysisMethoList.addAll(globalList);
			analysisMethoList.addAll(singleCellList);
			analysisMethoList.addAll(otherList);
		} else {
			analysisMethoList.addAll(singleCellList);
		}

	}

	private boolean isSingleCell(boolean isIvf, String designFile) {
		// IVF rows count as single-cell without looking at the design file.
		if (isIvf) {
			return true;
		}
		// The design file's prefix before the first "_" is tested, e.g. "12345_D_x" tests "12345";
		// no underscore (-1) or a leading one (0) gives false.
		int designSeperatorIndex = designFile.indexOf("_");
		if (designSeperatorIndex <= 0 || designSeperatorIndex >= designFile.length()) {
			return false;
		}
		if (CytoUtil.isSingleCellAmadid(designFile.substring(0, designSeperatorIndex))) {
			return true;
		}
		return false;
	}

	/**
	 * Obtain the selected item from JCombo
	 * @return the selected item
	 */
	@Override
	public Object getCellEditorValue() {
		// mousePressed casts this same call's result to Object[] to get the ticked entries.
		return combo.getSelectedItem();
	}

	private void toggleToolTip(final JLabel label, Object[] selObjctions, final int y) {
		// A second press while the balloon is visible hides it, so the icon works as an on/off
		// switch.
		if (detailsBalloon == null || !detailsBalloon.isVisible()) {
			showToolTip(label, selObjctions, y);
		} else {
			hideToolTip();
		}
	}

	/**
	 * Perform operations to create tool tip.
	 * @param lable It holds instance for JLabel
	 * @param selObjctions it holds the current selected objection
	 * @param y the y position
	 */
	private void showToolTip(final JLabel lable, Object[] selObjctions, double y) {
		RoundedRectangularBalloonShape balloonShape = new RoundedRectangularBalloonShape();
		DropShadow dropShadow = new LeftBottomDrop();
		// With nothing ticked, a null or empty array, no balloon is built and detailsBalloon keeps
		// its old value.
		if (selObjctions != null && selObjctions.length > 0) {

			// The content argument is built first and reassigns shoDetailsPanel1, so the excluded
			// component is the panel just made; clicks inside it, such as switching tabs, are kept
			// from closing the popup.
			detailsBalloon = new BalloonTip(createToolTipContent(selObjctions)) {
				private static final long serialVersionUID = 1L;
				@Override
				protected void customizePopup(JidePopup popup) {
					super.customizePopup(popup);
					popup.addExcludedComponent(shoDetailsPanel1);
				}
			};
			ShadowSettings ss = detailsBalloon.getShadowSettings();
			ss.setColor(Color.BLACK);
			ss.setOpacity(0.25f);
			((RoundedRectangularBalloonShape) balloonShape).setArrowLeftRatio(0.42);
			((RoundedRectangularBalloonShape) balloonShape).setArrowRightRatio(0.48);
			((RoundedRectangularBalloonShape) balloonShape).setVertexPosition(0.75);
			((RoundedRectangularBalloonShape) balloonShape).setBalloonSizeRatio(0.90);
			((RoundedRectangularBalloonShape) balloonShape).setCornerSize(7);
			// y is the click's screen y widened to double, so y / 1000 is real division: y = 500
			// gives a vertex position of 0.5 and y = 900 gives 0.1, while clicks at 360 or above
			// the line use position 3 and keep 0.75.
			if (y > 360) {
				((RoundedRectangularBalloonShape) balloonShape).setVertexPosition(1 - y / 1000);
				((RoundedRectangularBalloonShape) balloonShape).setPosition(1);
			} else {
				((RoundedRectangularBalloonShape) balloonShape).setPosition(3);
			}
			detailsBalloon.setBalloonShape(balloonShape);
			detailsBalloon.setPreferredSize(new Dimension(900, 600));
			dropShadow.setXOffset(40);
			dropShadow.setYOffset(40);
			dropShadow.setScale(0.1);
			// Shown anchored to the icon label, 10 pixels right and down from its corner.
			detailsBalloon.show(lable, 10, 10);
		}
	}

	/**
	 * Create a JLabel instance.
	 * @param labelValue the label content
	 * @param id the id . Note:it reads the following value 1,2. Based on the id style will be decided for label.
	 * @returns the label instance.
	 */
	private JLabel createLabel(final String labelValue, int id) {
		JLabel label = null;
		// Id 1 gives a bold heading; any other id gives a value row prefixed with ": ". The HTML
		// wrapper also lets the "<br>" separators from getAnalysisMethodValue render as line
		// breaks.
		if (id == 1) {
			label = new JLabel("<html><b>" + labelValue + "</b></html>");
		} else {
			label = new JLabel("<html>: " + labelValue + "</html>");
		}
		label.setHorizontalTextPosition(JLabel.LEFT);
		label.setHorizontalAlignment(JLabel.LEFT);
		return label;
	}

	/**
	 * Clearing the reference after hiding makes the next toggle build fresh content rather than
	 * reuse the old balloon.
	 */
	private void hideToolTip() {
		if (detailsBalloon != null) {
			detailsBalloon.hide();
			detailsBalloon = null;
		}
	}

	/**
	 * Perform operation for creating tool tip panel content.
	 * @param selObjctions it holds the current selected objection
	 */
	private JPanel createToolTipContent(Object[] selObjctions) {
		// A new panel is built on every call, so no labels from an earlier balloon remain.
		shoDetailsPanel1 = new JPanel();
		shoDetailsPanel1.setPreferredSize(new Dimension(500, 250));
		shoDetailsPanel1.setLayout(new GridBagLayout());
		AgilentLafControl.get().setStyle(shoDetailsPanel1, ":agilentlaf:Introduction");
		// Only used when more than one method is ticked; each method then gets its own tab.
		final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);

		JLabel lablanaMethodHead = null;
		JLabel valAnalyisMethodName = null;
		JLabel lablDescriptionHead = null;
		JLabel valDescription = null;

		JLabel labelDesignHead = null;
		JLabel valDesignFilter = null;
		JLabel labelIntraHead = null;
		JLabel valIntraArrayRep = null;
		JLabel labelColorSwapHead = null;
		JLabel valColorSwap = null;
		JLabel labelCentralizationHead = null;
		JLabel valCentralization = null;
		JLabel labelAberationHead = null;

		JLabel valABerationDetectionMethod = null;
		JLabel labelASCNLOHHead = null;
		JLabel valAberationRules = null;

		JLabel labelFilteringHead = null;
		JLabel valAberrationFiltering = null;
		JLabel labelGenomicBoundaryHead = null;
		JLabel valGenomicBoundary = null;

		// Each ticked name is looked up as a workflow and turned into ten heading and value label
		// pairs; the centralization heading uses message 80197 while its value is looked up with
		// 80881, the key getAnalysisMethodValue matches.
		for (Object object : selObjctions) {
			String analysisName = object.toString();
			Workflow wf = CGHUtil.getWorkflow(analysisName);
			lablanaMethodHead = createLabel(CGHMessages.getMessage(80876), 1);
			valAnalyisMethodName = createLabel(analysisName, 2);
			lablDescriptionHead = createLabel(CGHMessages.getMessage(80877), 1);
			valDescription = createLabel(wf.getDescrption(), 2);

			labelDesignHead = createLabel(CGHMessages.getMessage(80878), 1);
			valDesignFilter = createLabel(getAnalysisMethodValue(wf, CGHMessages.getMessage(80878)), 2);

			labelIntraHead = createLabel(CGHMessages.getMessage(80879), 1);
			valIntraArrayRep = createLabel(getAnalysisMethodValue(wf, CGHMessages.getMessage(80879)), 2);

			labelColorSwapHead = createLabel(CGHMessages.getMessage(80880), 1);
			valColorSwap = createLabel(getAnalysisMethodValue(wf, CGHMessages.getMessage(80880)), 2);

			labelCentralizationHead = createLabel(CGHMessages.getMessage(80197), 1);
			valCentralization = createLabel(getAnalysisMethodValue(wf, CGHMessages.getMessage(80881)), 2);

			labelAberationHead = createLabel(CGHMessages.getMessage(80882), 1);
			valABerationDetectionMethod = createLabel(getAnalysisMethodValue(wf, CGHMessages.getMessage(80882)), 2);

			labelASCNLOHHead = createLabel(CGHMessages.getMessage(80883), 1);
			valAberationRules = createLabel(getAnalysisMethodValue(wf, CGHMessages.getMessage(80883)), 2);

			labelFilteringHead = createLabel(CGHMessages.getMessage(80884), 1);
			valAberrationFiltering = createLabel(getAnalysisMethodValue(wf, CGHMessages.getMessage(80884)), 2);
			labelGenomicBoundaryHead = createLabel(CGHMessages.getMessage(83862), 1);
			valGenomicBoundary = createLabel(getAnalysisMethodValue(wf, CGHMessages.getMessage(83862)), 2);

			JPanel tabbedPanelData = null;
			// With one method the labels go straight into shoDetailsPanel1; with several they go
			// into a per-method panel that becomes a tab.
			if (selObjctions.length > 1) {
				tabbedPanelData = new JPanel();
				tabbedPanelData.setLayout(new GridBagLayout());
			}

			// Headings sit in column 0, rows 0 to 9, anchored top-left with a small weight and no
			// fill, so they keep their natural width.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.insets = new Insets(2, 3, 2, 3);
			gridBagConstraints1.weightx = 0.2;
			gridBagConstraints1.weighty = 0;
			gridBagConstraints1.fill = GridBagConstraints.NONE;
			if (selObjctions.length > 1 && tabbedPanelData != null) {
				gridBagConstraints1.gridx = 0;
				tabbedPanelData.add(lablanaMethodHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 1;
				tabbedPanelData.add(lablDescriptionHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 2;
				tabbedPanelData.add(labelDesignHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 3;
				tabbedPanelData.add(labelIntraHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 4;
				tabbedPanelData.add(labelColorSwapHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 5;
				tabbedPanelData.add(labelCentralizationHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 6;
				tabbedPanelData.add(labelAberationHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 7;
				tabbedPanelData.add(labelASCNLOHHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 8;
				tabbedPanelData.add(labelFilteringHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 9;
				tabbedPanelData.add(labelGenomicBoundaryHead, gridBagConstraints1);
			} else {
				gridBagConstraints1.gridx = 0;
				shoDetailsPanel1.add(lablanaMethodHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 1;
				shoDetailsPanel1.add(lablDescriptionHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 2;
				shoDetailsPanel1.add(labelDesignHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 3;
				shoDetailsPanel1.add(labelIntraHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 4;
				shoDetailsPanel1.add(labelColorSwapHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 5;
				shoDetailsPanel1.add(labelCentralizationHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 6;
				shoDetailsPanel1.add(labelAberationHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 7;
				shoDetailsPanel1.add(labelASCNLOHHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 8;
				shoDetailsPanel1.add(labelFilteringHead, gridBagConstraints1);
				gridBagConstraints1.gridy = 9;
				shoDetailsPanel1.add(labelGenomicBoundaryHead, gridBagConstraints1);
			}
			// Values sit in column 1 with weight 1.0 and horizontal fill, so they take the width
			// the headings leave.
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 0;
			gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			if (selObjctions.length > 1 && tabbedPanelData != null) {
				gridBagConstraints1.gridy = 0;
				tabbedPanelData.add(valAnalyisMethodName, gridBagConstraints1);
				gridBagConstraints1.gridy = 1;
				tabbedPanelData.add(valDescription, gridBagConstraints1);
				gridBagConstraints1.gridy = 2;
				tabbedPanelData.add(valDesignFilter, gridBagConstraints1);
				gridBagConstraints1.gridy = 3;
				tabbedPanelData.add(valIntraArrayRep, gridBagConstraints1);
				gridBagConstraints1.gridy = 4;
				tabbedPanelData.add(valColorSwap, gridBagConstraints1);
				gridBagConstraints1.gridy = 5;
				tabbedPanelData.add(valCentralization, gridBagConstraints1);
				gridBagConstraints1.gridy = 6;
				tabbedPanelData.add(valABerationDetectionMethod, gridBagConstraints1);
				gridBagConstraints1.gridy = 7;
				tabbedPanelData.add(valAberationRules, gridBagConstraints1);
				gridBagConstraints1.gridy = 8;
				tabbedPanelData.add(valAberrationFiltering, gridBagConstraints1);
				gridBagConstraints1.gridy = 9;
				tabbedPanelData.add(valGenomicBoundary, gridBagConstraints1);
			} else {
				gridBagConstraints1.gridy = 0;
				shoDetailsPanel1.add(valAnalyisMethodName, gridBagConstraints1);
				gridBagConstraints1.gridy = 1;
				shoDetailsPanel1.add(valDescription, gridBagConstraints1);
				gridBagConstraints1.gridy = 2;
				shoDetailsPanel1.add(valDesignFilter, gridBagConstraints1);
				gridBagConstraints1.gridy = 3;
				shoDetailsPanel1.add(valIntraArrayRep, gridBagConstraints1);
				gridBagConstraints1.gridy = 4;
				shoDetailsPanel1.add(valColorSwap, gridBagConstraints1);
				gridBagConstraints1.gridy = 5;
				shoDetailsPanel1.add(valCentralization, gridBagConstraints1);
				gridBagConstraints1.gridy = 6;
				shoDetailsPanel1.add(valABerationDetectionMethod, gridBagConstraints1);
				gridBagConstraints1.gridy = 7;
				shoDetailsPanel1.add(valAberationRules, gridBagConstraints1);
				gridBagConstraints1.gridy = 8;
				shoDetailsPanel1.add(valAberrationFiltering, gridBagConstraints1);
				gridBagConstraints1.gridy = 9;
				shoDetailsPanel1.add(valGenomicBoundary, gridBagConstraints1);
			}
			// The tab title is the method name, and the per-method panel is wrapped in a scroll
			// pane.
			if (selObjctions.length > 1) {
				tabbedPane.addTab(analysisName, new JScrollPane(tabbedPanelData));
			}
		}
		// The tabbed pane alone fills the whole panel at cell 0,0 with both-way fill.
		if (selObjctions.length > 1) {
			shoDetailsPanel1.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}

		return shoDetailsPanel1;
	}

	/**
	 * Preparing the analysis method value for each method of slected anaslysis method. Which is will be shown as the row
	 * label for additional information about the analysis methods.
	 * @param workflow it holds the workflow
	 * @param methodName it holds the heading of the section to describe
	 * @returns the prepared analysis method value.
	 */
	private String getAnalysisMethodValue(Workflow workflow, String methodName) {
		// The heading text picks one section, matched case-insensitively against message texts; a
		// heading that matches no section yields an empty string.
		StringBuilder analysisMethodVal = new StringBuilder();
		// Joins entries within one section as HTML line breaks with an indent, e.g. "Feature Level
		// Filter (x)<br>&nbsp; Array Level Filter (y)" when both of those flags are on.
		String lineSep = "<br>&nbsp; ";
		if (methodName.equalsIgnoreCase(CGHMessages.getMessage(80878))) {
			// Flags count as on only when the stored parameter equals "true" exactly; any other
			// value, including null, counts as off.
			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "DESIGN_FILTER_FLAG"))) {
				String dataplotId = CGHUtil.getWorkflowParamValueByKeyString(workflow, "APPLIED_DESIGN_LEVEL_FILTER_ID");
				Filter filter = workSpace.getFilters().getFilterById(dataplotId);

				analysisMethodVal.append("Design Level Filter" + " (" + filter.getName() + ")");
			}

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "FEATURE_FILTER_FLAG"))) {
				if (analysisMethodVal.length() != 0) {
					analysisMethodVal.append(lineSep);
				}

				String dataplotId = CGHUtil.getWorkflowParamValueByKeyString(workflow, "APPLIED_PROBE_LEVEL_FILTER_ID");
				Filter filter = workSpace.getFilters().getFilterById(dataplotId);
				analysisMethodVal.append("Feature Level Filter" + " (" + filter.getName() + ")");
			}

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "ARRAY_FILTER_FLAG"))) {
				if (analysisMethodVal.length() != 0) {
					analysisMethodVal.append(lineSep);
				}
				String dataplotId = CGHUtil.getWorkflowParamValueByKeyString(workflow, "APPLIED_ARRAY_LEVEL_FILTER_ID");
				Filter filter = workSpace.getFilters().getFilterById(dataplotId);
				analysisMethodVal.append("Array Level Filter" + " (" + filter.getName() + ")");
			}

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "METRIC_SET_FILTER_FLAG"))) {
				if (analysisMethodVal.length() != 0) {
					analysisMethodVal.append(lineSep);
				}
				String dataplotId = CGHUtil.getWorkflowParamValueByKeyString(workflow,
						"APPLIED_METRIC_SET_FILTER_ID");
				Filter filter = workSpace.getFilters().getFilterById(dataplotId);

				analysisMethodVal.append("Metric Set Filter" + " (" + filter.getName() + ")");
			}

			// With no flag on, the section reads "None" rather than staying empty.
			if (analysisMethodVal.length() == 0) {
				analysisMethodVal.append("None");
			}
		} else if (methodName.equalsIgnoreCase(CGHMessages.getMessage(80879))) {
			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "INTRA_ARRAY_FLAG"))) {
				analysisMethodVal.append("Intra-Array Replicates");
			} else {
				analysisMethodVal.append("None");
			}

		} else if (methodName.equalsIgnoreCase(CGHMessages.getMessage(80880))) {

			// Threshold values are inserted as stored, e.g. "Centralization (legacy) ( Threshold:
			// 6.0 )" for a stored "6.0".
			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "CENTRALIZATION_FLAG"))) {
				analysisMethodVal.append("Centralization (legacy)"
						+ " ( Threshold: "
						+ CGHUtil.getWorkflowParamValueByKeyString(workflow, "CENTRALIZATION_THRESHOLD")
						+ " )");
			}

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "GC_CORRECTION_FLAG"))) {
				if (analysisMethodVal.length() != 0) {
					analysisMethodVal.append(lineSep);
				}
				analysisMethodVal.append("GC Correction");
			}

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "DIPLOID_CENTRALIZATION_FLAG"))) {
				if (analysisMethodVal.length() != 0) {
					analysisMethodVal.append(lineSep);
				}
				analysisMethodVal.append("Diploid Peak Centralization");
			}

			if (analysisMethodVal.length() == 0) {
				analysisMethodVal.append("None");
			}
		} else if (methodName.equalsIgnoreCase(CGHMessages.getMessage(80881))) {
			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "ZSCORE_FLAG"))) {
				analysisMethodVal.append("Z Score");
			}

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "ADM1_FLAG"))) {
				if (analysisMethodVal.length() != 0) {
					analysisMethodVal.append(lineSep);
				}
				analysisMethodVal.append("ADM-1"
						+ " ( Threshold: "
						+ CGHUtil.getWorkflowParamValueByKeyString(workflow, "ADM1_ABERRATION_THRESHOLD")
						+ " )");
			}

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "ADM2_FLAG"))) {
				if (analysisMethodVal.length() != 0) {
					analysisMethodVal.append(lineSep);
				}
				analysisMethodVal.append("ADM-2"
						+ " ( Threshold: "
						+ CGHUtil.getWorkflowParamValueByKeyString(workflow, "ADM2_ABERRATION_THRESHOLD")
						+ " )");
			}

			if (analysisMethodVal.length() == 0) {
				analysisMethodVal.append("None");
			}
		} else if (methodName.equalsIgnoreCase(CGHMessages.getMessage(80882))) {
			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "ASCN_FLAG"))) {
				analysisMethodVal.append("SNP Copy Number"
						+ " ( Conf. Level: "
						+ CGHUtil.getWorkflowParamValueByKeyString(workflow, "ASCN_SNP_CONFIDENCE_THRESHOLD")
						+ " )");
			}

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "LOH_FLAG"))) {
				if (analysisMethodVal.length() != 0) {
					analysisMethodVal.append(lineSep);
				}
				analysisMethodVal.append("LOH"
						+ " ( Threshold: "
						+ CGHUtil.getWorkflowParamValueByKeyString(workflow, "LOH_THRESHOLD")
						+ " )");
			}

			if (analysisMethodVal.length() == 0) {
				analysisMethodVal.append("None");
			}
		} else if (methodName.equalsIgnoreCase(CGHMessages.getMessage(80883))) {

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "ABERRATION_FILTER_FLAG"))) {
				String dataplotId = CGHUtil.getWorkflowParamValueByKeyString(workflow,
						"APPLIED_ABERRATION_LEVEL_FILTER_ID");
				Filter filter = workSpace.getFilters().getFilterById(dataplotId);
				analysisMethodVal.append("Aberration Filter" + " (" + filter.getName() + ")");
			}

			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "LOH_FILTER_FLAG"))) {
				if (analysisMethodVal.length() != 0) {
					analysisMethodVal.append(lineSep);
				}
				String dataplotId = CGHUtil.getWorkflowParamValueByKeyString(workflow, "APPLIED_LOH_FILTER_ID");
				Filter filter = workSpace.getFilters().getFilterById(dataplotId);
				analysisMethodVal.append("LOH Filter" + " (" + filter.getName() + ")");
			}

			if (analysisMethodVal.length() == 0) {
				analysisMethodVal.append("None");
			}

		} else if (methodName.equalsIgnoreCase(CGHMessages.getMessage(80884))) {
			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "GENOMIC_BOUNDARY_FLAG"))) {
				analysisMethodVal.append("Applied");
			} else {
				analysisMethodVal.append("None");
			}
		} else if (methodName.equalsIgnoreCase(CGHMessages.getMessage(83862))) {
			// Gives "ON (name)" when the filter id resolves, "ON" when there is no id, an empty
			// string when the id is set but no filter matches, and "OFF" when the flag is off.
			if ("true".equals(CGHUtil.getWorkflowParamValueByKeyString(workflow, "GENOMIC_REGION_FILTERING"))) {

				final String filterId = CGHUtil.getWorkflowParamValueByKeyString(workflow,
						"APPLIED_POST_ABERRATION_FILTER_ID");
				if (filterId != null) {
					final Filter filter = workSpace.getFilters().getFilterById(filterId);
					if (filter != null) {
						analysisMethodVal.append("ON" + " (" + filter.getName() + ")");
					}
				} else {
					analysisMethodVal.append("ON");
				}
			} else {
				analysisMethodVal.append("OFF");
			}
		}

		return analysisMethodVal.toString();
	}

	/**
	 * Only presses are handled; clicks, entering, exiting and releases do nothing.
	 */
	@Override
	public void mouseClicked(MouseEvent event) {

	}

	@Override
	public void mouseEntered(MouseEvent event) {

	}

	@Override
	public void mouseExited(MouseEvent event) {

	}

	/**
	 * Toggles the details tooltip of the selected analysis methods when the info icon is pressed.
	 * @param event - Instance of MouseEvent
	 */
	@Override
	public void mousePressed(MouseEvent event) {
		// Only presses on the icon act; the screen y is passed on so showToolTip can shape the
		// balloon by where the click happened.
		if (event.getSource().equals(iconLabel)) {
			final int y = event.getYOnScreen();
			this.toggleToolTip(iconLabel, (Object[]) combo.getSelectedItem(), y);
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {

	}

	/**
	 * Invoked when an item has been selected or deselected. Stores the selected analysis methods for the editing row.
	 * If the first selected entry is the item that opens the analysis method dialog, the dialog is shown and a newly
	 * created analysis method is selected in its place.
	 * @param event - an ItemEvent
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		// The first selection change stops focusLost from reopening the popup.
		flag = false;
		if (event.getSource().equals(combo)) {
			// Once a change has happened the combo stops accepting focus, so the focusGained
			// handler can no longer fire for it.
			combo.setFocusable(false);

			final int row = table.getEditingRow();
			// The column is fixed at 1, so the value is always written to column 1 whichever
			// column holds this editor.
			final int col = 1;

			Object[] objects = combo.getSelectedObjects();

			// Nothing is written when there is no selection array or the table has no editing row.
			if (objects != null && row != -1 && col != -1) {
				Object[] prvsSelObjs = null;
				prvsSelObjs = combo.getSelectedObjects();
				// The special entry is acted on only when it is the first ticked object; otherwise
				// the selection is written as is below.
				if (prvsSelObjs.length > 0 && CGHMessages.getMessage(81668).equals(prvsSelObjs[0])) {
					// The table leaves edit mode before the dialog path runs.
					if (table.getEditingRow() != -1 && table.getEditingColumn() != -1) {
						table.getCellEditor(table.getEditingRow(), table.getEditingColumn()).stopCellEditing();
					}
					// if the select opens analysis method panel,
					// this flag will hold the newly created analysis methods.
					String selectedWorkflow = null;

					// Snapshot of the ticked entries, still holding the special entry at index 0;
					// the rebuilt selection is derived from it.
					Object[] currentSelecedObjects = combo.getSelectedObjects();

					try {
						// Without the privilege an error dialog appears, the dialog path is
						// skipped and selectedWorkflow stays null, so only the special entry is
						// unticked.
						if (this.checkPrivileges()) {
							// Records the selected and backup workflows and parameter sets as the
							// "last" values before the dialog may change them.
							this.saveOldWorkflowStatus();

							final OpenAnalysisMethodsDialog analysisMethodDialog = new OpenAnalysisMethodsDialog();
							workSpace.set(CytoWorkspaceKeys.IS_WORKFLOW_DIALOG, true);
							final Dimension dialogSize = analysisMethodDialog.getDialogSize();
							analysisMethodDialog.getContentPaneOfDialog().setSize(dialogSize);

							analysisMethodDialog.createWorkflowSteps(true);

							// After createWorkflowSteps returns, the model and workflow list are
							// rebuilt so methods created in the dialog appear.
							comboModel.removeAllElements();
							workSpace.set(30251, "RUN");
							workSpace.set(CytoWorkspaceKeys.IS_ANALYSIS_DIALOG, false);
							workSpace.set(30217, PANE_RUN_WORKFLOW);
							workSpace.set(30250, "FE");

							// Any name in the rebuilt list that was not in the copy becomes
							// selectedWorkflow; if several are new, the last in list order wins.
							final ArrayList<String> previousList = new ArrayList<String>();
							previousList.addAll(analysisMethoList);
							populateAnalysisMethodList(row, sampleParameters.isIVF(row));

							for (int i = 0; i < analysisMethoList.size(); i++) {
								comboModel.addElement(analysisMethoList.get(i));
								if (!previousList.contains(analysisMethoList.get(i))) {
									selectedWorkflow = analysisMethoList.get(i);
								}
							}

							// Restored at index 0 because the model was emptied and refilled
							// without it.
							combo.insertItemAt(CGHMessages.getMessage(81668), 0);

						}

						if (selectedWorkflow != null) {
							// If the new name equals the special entry's text, the row's default
							// method is used instead.
							if (CGHMessages.getMessage(81668).equalsIgnoreCase(selectedWorkflow)) {
								selectedWorkflow = (String) NewImportSamplesParamPanel.getDefaultAnalysisMethod(
										sampleParameters.getDesignStatus(row), sampleParameters.getDesignFile(row), "",
										sampleParameters.getArrayId(row));
							}
							// Drops the special entry and appends the new method, e.g. [special,
							// A, B] becomes [A, B, New].
							Object[] newObjects = new Object[currentSelecedObjects.length];
							int i = 1;
							while (i < currentSelecedObjects.length) {
								newObjects[i - 1] = currentSelecedObjects[i];

								i++;
							}
							newObjects[i - 1] = selectedWorkflow;
							combo.setSelectedObjects(newObjects);
						} else {
							// Without a new method the special entry is just removed, e.g.
							// [special, A] becomes [A], and [special] alone clears the selection.
							Object[] newObjects = new Object[currentSelecedObjects.length - 1];
							int i = 1;
							while (i < currentSelecedObjects.length) {
								newObjects[i - 1] = currentSelecedObjects[i];
								i++;
							}
							combo.setSelectedObjects(newObjects);
						}

						// Re-read so the written value reflects the rebuilt selection; if an
						// exception occurs earlier, the trace is printed and the selection read at
						// the start is written.
						objects = combo.getSelectedObjects();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Table column 1 and SampleParameters get the same string, which
				// getTableCellEditorComponent splits on "; " when editing starts again.
				String val = combo.convertElementToString(objects);
				table.setValueAt(val, row, col);
				sampleParameters.setAnalysisMethodById(val, row);
			}
		}

	}

	/**
	 * This method checks the privileges for the current user
	 * @return boolean returns true or false
	 */
	private boolean checkPrivileges() {
		// Needs the "Configure Settings" privilege; without it an error dialog is shown over the
		// main frame and false is returned.
		if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Configure Settings")) {
			CGHJOptionPane.showMessageDialog(StackedTriageView.getInstance().getFrameInstance(),
					CGHMessages.getPattern(84069, new Object[] { "Configure Settings" }),
					CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			return false;

		}

		return true;
	}

	/**
	 * Saves the current workflow selection as the last selected workflow status
	 */
	private void saveOldWorkflowStatus() {
		// Copies the current selected workflow, backup workflow and backup parameter sets into the
		// workspace's "last" slots.
		workSpace.setLastSelectedWorkflow(workSpace.getSelectedWorkflow());
		workSpace.setLastSelectedBackupWorkflow(workSpace.getBackupWorkflow());
		workSpace.setLastBackupParameterSets(workSpace.getBackupParameterSets());
	}
}
