package com.telvizo.cyto.ui.review;

import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer.
 */
class EditableAttributesRenderer extends DefaultTableCellRenderer {
	private static Color colorYellow = new Color(-210);
	private NewReviewUI reviewDlg;

	EditableAttributesRenderer(NewReviewUI reviewDlg) {
		this.reviewDlg = reviewDlg;
	}

	/**
	 * Returns the default table cell renderer.
	 * 
	 * @param table
	 *            the <code>JTable</code>
	 * @param value
	 *            the value to assign to the cell at <code>[row, column]</code>
	 * @param isSelected
	 *            true if cell is selected
	 * @param isFocus
	 *            true if cell has focus
	 * @param row
	 *            the row of the cell to render
	 * @param column
	 *            the column of the cell to render
	 * @return the default table cell renderer
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocus,
			int row, int column) {
		// the yellow set below for an edited cell would otherwise stay for every later cell
		setBackground(null);
		JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, isFocus, row, column);

		// Without a dialog the cell is rendered plainly.
		if (reviewDlg == null)
			return c;
		try {

			// Paging state is read from the static varying-table navigation bar, not from the
			// table passed in.
			int currentPageNo = ReviewPageNavigationBar.varyingPageNavigationBar.getPageNavigationSupport()
					.getCurrentPage();
			int pageSize = ReviewPageNavigationBar.varyingPageNavigationBar.getPageNavigationSupport().getPageSize();
			int rowIndex = TableModelWrapperUtils.getActualRowAt(TableModelWrapperUtils.getActualTableModel(reviewDlg
					.getVaryingTable().getModel(), PageNavigationSupport.class), row, SampleReviewTableModel.class);
			String colName = table.getColumnName(column);
			List<String> jobIdsToShow = (reviewDlg).getJobIds();

			// getActualRowAt has already mapped the row through the page to the absolute index
			int selectedRowIndx = rowIndex;
			// Rows past the end of the job id list, or with no job id or review row, render
			// plainly.
			if (selectedRowIndx > jobIdsToShow.size() - 1)
				return c;

			String jobId = jobIdsToShow.get(selectedRowIndx);
			if (jobId == null)
				return c;

			SampleReviewRow sampleRow = (SampleReviewRow) reviewDlg.getReviewRowMap().get(jobId);
			if (sampleRow == null)
				return c;

			// Edited attribute cells get the yellow background and are wrapped in a panel.
			if (sampleRow.isEdited() && sampleRow.getEditableAttributes().contains(colName)) {
				c.setBackground(colorYellow);
				JPanel label = new JPanel(new BorderLayout());
				label.add(c);
				return label;
			}
		} catch (Exception e) {
			// Any failure above becomes this exception, and the original cause is dropped.
			throw new IllegalArgumentException("Index not found");
		}

		return c;
	}
}
