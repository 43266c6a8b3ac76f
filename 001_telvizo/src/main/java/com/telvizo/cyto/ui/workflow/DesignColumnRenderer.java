/*
 * Draws a cell as its value followed by the row's genome build, with an overlay icon to its west.
 * The icon is the attention icon when the row's design status is "Not Found" and the correct icon
 * otherwise. Both icons and the text label are built once in the constructor and reused, while the
 * overlay panel is rebuilt on every call. Colors follow whether the row is among the table's
 * selected rows.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.SampleParameters;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.OverlayableUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class DesignColumnRenderer extends DefaultOverlayable implements TableCellRenderer {

	/**
	 * Serializable
	 */
	private static final long serialVersionUID = 1L;

	// The SampleParameters that contain all other information to display in the
	// tables.
	SampleParameters sampleParameters;

	DefaultOverlayable panel;
	JLabel correctIcon;
	JLabel attentionIcon;
	

	JLabel label;
	/**
	 * Constructor
	 */
	DesignColumnRenderer() {
		this.sampleParameters = SampleParameters.getInstance();
		panel = new DefaultOverlayable();
		correctIcon = new JLabel(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_correct.png"));
		attentionIcon = new JLabel(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
		label =  new JLabel();
		label.setOpaque(false);
		panel.setOpaque(true);

	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {

		StringBuilder sb = new StringBuilder();
		sb.append(value.toString());
		String genomeBuild = sampleParameters.getGenomeBuild(row);
		// The three named builds are matched ignoring case and appended in lower case, so "HG19"
		// shows as " - hg19"; any other build is appended unchanged.
		if (genomeBuild != null) {
			if (genomeBuild.equalsIgnoreCase("hg18")) {

				sb.append(" - hg18");
			} else if (genomeBuild.equalsIgnoreCase("hg19"))
				sb.append(" - hg19");
			else if(genomeBuild.equalsIgnoreCase("hg38")) {
				sb.append(" - hg38");
			} else {
				sb.append(" - " + genomeBuild);
			}
		} else {
			value = "";

		}
		// The leading spaces leave room for the overlay icon on the west side.
		label.setText("    " + sb.toString());
		String status = sampleParameters.getDesignStatus(row);
		// The literal text "null" is treated as an empty status and so gets the correct icon.
		if(status.equalsIgnoreCase("null")){
			status ="";
		}
		if(status.equalsIgnoreCase("Not Found"))
			panel = new DefaultOverlayable(label, attentionIcon, SwingConstants.WEST);
		else
			panel = new DefaultOverlayable(label, correctIcon, SwingConstants.WEST);

		panel.setOpaque(true);

		// Selection is decided from the table's selected rows, not the isSelected argument, so
		// every cell in a selected row is highlighted.
		if (isRowSelected(table, row)) {
			label.setForeground(table.getSelectionForeground());
			panel.setBackground(table.getSelectionBackground());
		} else {
			label.setForeground(table.getForeground());
			panel.setBackground(table.getBackground());
		}

		return panel;
	}

	/**
	 * Scans the selected rows linearly and stops at the first match; no selection gives false.
	 */
	static public Boolean isRowSelected(JTable table, int target) {
		int selected = 0;
		boolean isSelected = false;
		int[] rows = table.getSelectedRows();

		if (rows != null && rows.length > 0) {
			for (int i = 0; i < rows.length; i++) {
				selected = rows[i];
				if (target == selected) {
					isSelected = true;
					break;
				}
			}
		}
		return isSelected;
	}
}
