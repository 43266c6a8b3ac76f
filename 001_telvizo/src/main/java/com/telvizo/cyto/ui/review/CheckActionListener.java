/*
 * Handles the header check box of the review dialog's mandatory table by copying its checked state
 * into column 1 of each row shown. Each view row is mapped through the table's model wrappers to
 * its row in SampleReviewTableModel before the write, then the range is repainted; clicks the
 * dialog does not report as header clicks change nothing.
 */
package com.telvizo.cyto.ui.review;

import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * ActionListener for CheckBox.
 */
class CheckActionListener implements ActionListener {

	private NewReviewUI reviewDlg;

	public CheckActionListener(final NewReviewUI reviewDlg) {
		this.reviewDlg = reviewDlg;
	}

	/**
	 * Called when the event is generated.
	 * 
	 * @param e
	 *            event generated
	 */
	public void actionPerformed(final ActionEvent e) {
		final Object button = e.getSource();

		if (!(button instanceof AbstractButton))
			return;

		boolean selected = ((JCheckBox) button).isSelected();
		// Unwrapping to the PageNavigationSupport layer gives getActualRowAt a start model, from
		// which each view index is traced down to SampleReviewTableModel.
		TableModel tableModel = TableModelWrapperUtils.getActualTableModel(reviewDlg.getMandatoryTable().getModel(),
				PageNavigationSupport.class);
		int rowIdx = 0;
		if (selected) {
			if (reviewDlg.isHeaderClick()) {
				// The view's row count bounds the loop, so only rows the table currently shows are
				// changed.
				for (int i = 0; i < reviewDlg.getMandatoryTable().getRowCount(); i++) {
					rowIdx = TableModelWrapperUtils.getActualRowAt(tableModel, i, SampleReviewTableModel.class);
					reviewDlg.getReviewTableModel().setValueAt(selected, rowIdx, 1);

				}
				((AbstractTableModel) reviewDlg.getMandatoryTable().getModel()).fireTableRowsUpdated(0, reviewDlg
						.getReviewTableModel().getRowCount());
			}
		} else {
			if (reviewDlg.isHeaderClick()) {
				for (int i = 0; i < reviewDlg.getMandatoryTable().getRowCount(); i++) {
					rowIdx = TableModelWrapperUtils.getActualRowAt(tableModel, i, SampleReviewTableModel.class);
					reviewDlg.getReviewTableModel().setValueAt(selected, rowIdx, 1);

				}
				// Only unchecking refreshes the dialog's button visibility; checking leaves it as
				// it was.
				reviewDlg.updateButtonVisibilty();
				((AbstractTableModel) reviewDlg.getMandatoryTable().getModel()).fireTableRowsUpdated(0, reviewDlg
						.getReviewTableModel().getRowCount());
			}
		}
	}
}
