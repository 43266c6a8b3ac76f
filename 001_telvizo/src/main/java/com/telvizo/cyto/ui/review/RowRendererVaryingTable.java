/*
 * Renders each cell's value as text, indented by two spaces, with the default renderer's selection
 * and focus handling.
 */
package com.telvizo.cyto.ui.review;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RowRendererVaryingTable extends DefaultTableCellRenderer
{

	private static final long serialVersionUID = 6975371506925096327L;

	@Override
	public Component getTableCellRendererComponent(JTable iTable, Object iObject, boolean iBoolean, boolean focus, int iIndexRow, int iIndexColumn)
	{
		// String concatenation turns null into the text "null", so empty cells show padded "null".
		final String tempValue = "  " + iObject;
		super.getTableCellRendererComponent(iTable, tempValue, iBoolean, focus, iIndexRow, iIndexColumn);
		return this;
	}

}
