/*
 * Lists the analysis methods (workflows) available to the current user and shows the stored
 * settings of the one picked. createWorkflowSteps records whether the Run Workflow page opened the
 * dialog and then calls display. showDataInDialog fills the name list from the workspace's
 * workflows and makes the first selection. The list's selection listener calls showMethod, which
 * looks the workflow up again by name and refills the labels and the parameter table. Nothing is
 * written back: setDataInWorkSpace is empty.
 */
package com.telvizo.cgh.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The analysis methods (workflows) the current user can use in the program's application
 * context, and the stored settings of the one selected: its type, owner, whether it is shared or
 * published, whether SNP settings apply, its description and each of its parameters.
 */
public class OpenAnalysisMethodsDialog extends CGHDialog {

	/**
	 * Only names are kept in the list; showMethod fetches the workflow by name from the workspace
	 * each time the selection changes.
	 */
	private final DefaultListModel<String> methodNames = new DefaultListModel<String>();
	private final JList<String> methodList = new JList<String>(methodNames);
	private final JLabel typeLabel = new JLabel();
	private final JLabel ownerLabel = new JLabel();
	private final JLabel stateLabel = new JLabel();
	private final JLabel descriptionLabel = new JLabel();
	/**
	 * No cell is editable, so the parameter table only displays values.
	 */
	private final DefaultTableModel settings = new DefaultTableModel(new Object[] {"Setting", "Value"}, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	/** Whether the dialog was opened from the Run Workflow page. */
	private boolean fromRunWorkflow;

	public OpenAnalysisMethodsDialog() {
		super();
	}

	/** The content pane of the dialog window. */
	public Container getContentPaneOfDialog() {
		return dlg.getContentPane();
	}

	/**
	 * Lists the analysis methods and shows the dialog; returns when it is closed.
	 * @param fromRunWorkflow true when opened from the Run Workflow page: the method of the
	 *            selected workflow is selected first
	 */
	public void createWorkflowSteps(boolean fromRunWorkflow) {
		// Set before display(), because showDataInDialog reads this flag when it chooses the first
		// selection.
		this.fromRunWorkflow = fromRunWorkflow;
		display();
	}

	@Override
	public void createUI(JPanel panel) {
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		methodList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Only the settled selection event updates the details, not the events fired while the
		// selection is still adjusting.
		methodList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				showMethod(methodList.getSelectedValue());
			}
		});
		JPanel details = new JPanel(new BorderLayout(5, 5));
		// Four rows holding type, owner, state and description, stacked with 2-pixel gaps.
		JPanel properties = new JPanel(new GridLayout(4, 1, 2, 2));
		properties.add(typeLabel);
		properties.add(ownerLabel);
		properties.add(stateLabel);
		properties.add(descriptionLabel);
		details.add(properties, BorderLayout.NORTH);
		details.add(new JScrollPane(new JTable(settings)), BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(methodList), details);
		split.setDividerLocation(250);
		panel.add(split, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton closeButton = new JButton(CGHMessages.getMessage(5009));
		closeButton.addActionListener(e -> close());
		buttons.add(closeButton);
		panel.add(buttons, BorderLayout.SOUTH);
	}

	@Override
	public void showDataInDialog(WorkSpace workSpace) {
		methodNames.clear();
		Workflows workflows = workSpace.getWorkflows();
		// The filter array holds false, the context name that getApplicationContextName derives
		// from workspace value 21185, the current user and false. Its meaning is set by
		// getWorkflowNamesWithProperties, and the names keep the order it returns.
		for (String name : workflows.getWorkflowNamesWithProperties(new Object[] {false,
				CGHUtil.getApplicationContextName((Integer) workSpace.get(21185)), CGHUtil.getCurrentUser(), false})) {
			methodNames.addElement(name);
		}
		Workflow selected = workSpace.getSelectedWorkflow();
		// When opened from Run Workflow, the workflow already selected there is picked, but only
		// when its name is in the list; otherwise the first method is picked. An empty list fires
		// no selection event, so the details are cleared directly.
		if (fromRunWorkflow && selected != null && methodNames.contains(selected.getName())) {
			methodList.setSelectedValue(selected.getName(), true);
		} else if (!methodNames.isEmpty()) {
			methodList.setSelectedIndex(0);
		} else {
			showMethod(null);
		}
	}

	/** Shows the stored settings of the method of that name. */
	private void showMethod(String name) {
		// The table is emptied first, so a missing workflow leaves the table blank as well as the
		// labels.
		settings.setRowCount(0);
		// A null name comes from an empty or cleared selection, because getSelectedValue then
		// returns null.
		Workflow workflow = name == null ? null : WorkSpace.getInstance().getWorkflows().getWorkflowByName(name);
		if (workflow == null) {
			typeLabel.setText("");
			ownerLabel.setText("");
			stateLabel.setText("");
			descriptionLabel.setText("");
			return;
		}
		typeLabel.setText("Type: " + workflow.getType());
		ownerLabel.setText("Owner: " + workflow.getOwner_id());
		// Example: a workflow that is published, not shared and has SNP settings applied shows
		// "Published, SNP settings".
		stateLabel.setText((workflow.isPublished() ? "Published" : "Not published")
				+ (workflow.isShared() ? ", shared" : "") + (workflow.isSNPSettingApplied() ? ", SNP settings" : ""));
		descriptionLabel.setText(workflow.getDescrption() == null ? "" : workflow.getDescrption());
		// One row per parameter, in the order the parameter map iterates.
		for (Map.Entry<String, String> parameter : workflow.getParameters().entrySet()) {
			settings.addRow(new Object[] {parameter.getKey(), parameter.getValue()});
		}
	}

	@Override
	public void setDataInWorkSpace(WorkSpace workSpace) {
	}

	@Override
	public String setDialogTitle() {
		// Every "..." in the message text is removed, so the title has no ellipsis.
		return CGHMessages.getMessage(81668).replace("...", "");
	}

	@Override
	public Dimension getDialogSize() {
		return new Dimension(800, 550);
	}

	@Override
	public boolean closeOnSuccess() {
		return true;
	}

	@Override
	public void dialogClosing() {
	}

	@Override
	public void dialogClosed() {
	}
}
