/*
 * Renders filter-table cells as text indented by two spaces, showing null as blank and the
 * sentinels Float.POSITIVE_INFINITY and Integer.MAX_VALUE as "NA", so 3.5f becomes "  3.5".
 */
package com.telvizo.cyto.ui.review;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class CustomFilterCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		if (value == null)
			value = "";
		else if (value instanceof Float && (Float) value == Float.POSITIVE_INFINITY || value instanceof Integer
				&& (Integer) value == Integer.MAX_VALUE)
			value = "NA";

		super.getTableCellRendererComponent(table, "  " + value, isSelected, hasFocus, row, column);
		return this;
	}
}
