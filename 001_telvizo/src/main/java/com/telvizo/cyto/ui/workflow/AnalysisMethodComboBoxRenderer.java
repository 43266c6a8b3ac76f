/*
 * Renders the analysis method cell of the sample table as a check-box combo box with an info icon
 * on its left. For editable cells it reads the row's methods from SampleParameters and drops any
 * whose workflow is disabled. It writes the filtered list back to the row when that differs. Rows
 * with no method, or none left after filtering, get a gray italic placeholder combo. Non-editable
 * cells fall back to a plain DefaultTableCellRenderer.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.ImageResource;
import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.swing.CheckBoxListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class AnalysisMethodComboBoxRenderer extends CheckBoxListCellRenderer implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	SampleParameters sampleParameters = SampleParameters.getInstance();
	WorkSpace workSpace = WorkSpace.getInstance();

	final TableCellRenderer defaultRenderer;

	private CheckBoxListExComboBox combo = new CheckBoxListExComboBox();
	private URL resource = ImageResource.class
			.getResource("jideIcons/sinfo_16x16.png");
	private JLabel iconLabel = new JLabel(new ImageIcon(resource));
	/**
	 * Loaded once in the constructor, so methods disabled later are not filtered out by this
	 * instance.
	 */
	private Set<String> disabledAnalysisMethodIds = null;

	public AnalysisMethodComboBoxRenderer() {
		defaultRenderer = new DefaultTableCellRenderer();
		setOpaque(true);
		setLayout(new BorderLayout());
		add(iconLabel, BorderLayout.WEST);
		add(combo, BorderLayout.CENTER);
		setMinimumSize(new Dimension(100, 18));
		disabledAnalysisMethodIds = AbstractPersistenceType.getInstance().getAllDisabledEntity("Analysis Method");
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		if (table != null && table.isCellEditable(row, column)) {
			String selectedAnalysisMethod = sampleParameters
					.getAnalysisMethod(row);
			String message = CGHMessages
					.getMessage(83770);
			if (selectedAnalysisMethod == null
					|| selectedAnalysisMethod.equals("")) {
				return defaultCombo(message);
			} else {
				// The cell value is turned into text and split on "; " (limit -1 keeps trailing
				// empty names); for "M1; M2" with M2's workflow disabled the result is "M1", while
				// names with no matching workflow are kept.
				String[] selectedItems = combo.convertElementToString(value).split(
						"; ", -1);
				List<String> allSelectedMethods = new ArrayList<String>();
				// keep only the methods that are not disabled
				for (String eachAnalysisMethodName : selectedItems) {
					Workflow selectedWorkflow = workSpace.getWorkflows()
							.getWorkflowByName(
									String.valueOf(eachAnalysisMethodName.trim()));
					if ((disabledAnalysisMethodIds == null || selectedWorkflow == null || !disabledAnalysisMethodIds.contains(selectedWorkflow.getId()))) {
						allSelectedMethods.add(eachAnalysisMethodName.trim());
					}
				}
				String selectedMethodName = String.join("; ", allSelectedMethods);

				// The comparison ignores case, so only a list that differs beyond case is written
				// back; painting the cell can thus change the row's stored method.
				if (!selectedAnalysisMethod.equalsIgnoreCase(selectedMethodName)) {
					sampleParameters.setAnalysisMethodById(selectedMethodName, row);
				}
				
				if (allSelectedMethods.isEmpty())
					return defaultCombo(message);
				// The model is reset to the single joined string on each paint, so the combo shows
				// one line; an Object[] value selects each kept name, any other value selects the
				// joined string.
				combo.setModel(new DefaultComboBoxModel());
				combo.addItem(selectedMethodName);
				if (value instanceof Object[]) {
					Object[] selectedAnalysisMethodsArray = allSelectedMethods.toArray(new String[allSelectedMethods.size()]);
					combo.setSelectedObjects(selectedAnalysisMethodsArray);
				} else {
					combo.setSelectedItem(selectedMethodName);
				}

				if (isSelected) {
					setForeground(table.getSelectionForeground());
					super.setBackground(table.getSelectionBackground());
				} else {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
				}
				return this;
			}

		}
		return defaultRenderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
	}

	private Component defaultCombo(String message) {
		// The single item is a font, color and text triple that ComplexCellRenderer draws as the
		// gray italic placeholder.
		final Object[][] rowData = {{
				new Font("SansSerif", Font.ITALIC, 12), Color.GRAY, message } };
		JComboBox	msgFont = new JComboBox(rowData);
		msgFont.setPreferredSize(new Dimension(90, 17));
		msgFont.setRenderer(new DescribeSamplesParamPanel.ComplexCellRenderer());

		return msgFont;
	}

}
