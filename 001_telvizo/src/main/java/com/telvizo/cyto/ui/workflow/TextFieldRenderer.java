/*
 * Draws the global display name cell with one reused StyledLabel, adding a red style when the
 * row's type is not 0 and its name is repeated. A name counts as repeated when the row is in the
 * duplicate or repeated GDN row sets, or when its trimmed text equals the text of an earlier row
 * ignoring case. Each render also writes the trimmed shown name back into SampleParameters. A
 * focus listener ends cell editing when the label loses focus. A property and the IVF flags decide
 * whether the label is shown enabled.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.util.CGHUtil;
import com.jidesoft.grid.JideTable;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer that marks rows containing duplicate Global Display Names
 * in red.
 */
public class TextFieldRenderer extends JLabel implements TableCellRenderer {

	/**
	 * Serializable
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The SampleParameters that contain all other information to display in the
	 * tables.
	 */
	private SampleParameters sampleParameters;

	StyledLabel label;
	JideTable experimentTable;
	private boolean focusListenerAdded;

	/**
	 * Constructor
	 * 
	 */
	public TextFieldRenderer(JideTable experimentTable) {
		label = new StyledLabel();
		sampleParameters = SampleParameters.getInstance();
		this.experimentTable = experimentTable;
		label.setOpaque(true);
		this.setOpaque(true);
	}

	/**
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {

		 // Style ranges are cleared on every call because the same label draws every cell.
		 label.clearStyleRanges();
		 label.addStyleRange(new StyleRange(0, Color.BLACK));

			if(!sampleParameters.getType(row).equals(0)){
				if (((sampleParameters.getDuplicateGDNRows() != null && sampleParameters.getDuplicateGDNRows().contains(row))
				|| (sampleParameters.getRepeatedGDNRows() != null && sampleParameters.getRepeatedGDNRows().contains(row)))
				) {
					label.addStyleRange(new StyleRange(0, Color.BLACK, 4, Color.RED));
				}

				// Mark a GDN that already appears in an earlier row in red.
				if (row > 0) {
					// Checks every earlier row in the same column. Example: if row 0 holds "
					// Sample A" and row 2 holds "sample a", row 2 turns red.
					for (int i = 0; i < row; i++) {
						if (((String) table.getValueAt(row, col)).trim()
								.equalsIgnoreCase(((String) table.getValueAt(i, col)).trim())) {
							label.addStyleRange(new StyleRange(0, Color.BLACK, 4, Color.RED));
							break;
						}
					}
				}
			}
		// An empty cell shows the stored display name for the row instead.
		if (value.equals("")) {
			value = sampleParameters.getGlobalDisplayNameById(row);
		}
		label.setText(" " + (String) value);
		// Rendering writes the trimmed name back to the model, so displayed and stored names stay
		// the same.
		sampleParameters.setGlobalDisplayNameById(((String) value).trim(), row);

		if (isRowSelected(table, row)) {
			label.setForeground(table.getSelectionForeground());
			label.setBackground(table.getSelectionBackground());
		} else {
			label.setForeground(table.getForeground());
			label.setBackground(table.getBackground());
		}

		// The listener is added only once per renderer and keeps the table passed on that first
		// call.
		if (!focusListenerAdded) {
		label.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
			}
		});
		focusListenerAdded = true;
		}

		 // The property defaults to true when it is not set.
		 if (CGHUtil.getProperty("SHOW_SINGLE_CELL_ANALYSIS_METHODS_FOR_REFERENCE_WORKFLOW", true)) {
				// IVF rows are shown disabled
				if (sampleParameters.isIVF(row)) {
					label.setEnabled(false);
				} else {
					label.setEnabled(true);
				}
			} else {
				// Disabled when this row or any row of the table is IVF
				if (sampleParameters.isIVF(row) || sampleParameters.isIvfs.contains(Boolean.TRUE)) {
					label.setEnabled(false);
				}else {
					label.setEnabled(true);
				}
			}

		return label;
	}

	/**
	 * Same linear scan as in DesignColumnRenderer: true only when target is among the selected
	 * rows.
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
