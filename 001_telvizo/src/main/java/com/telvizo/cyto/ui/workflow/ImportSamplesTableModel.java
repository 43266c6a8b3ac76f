/*
 * Backs the import-samples table with an in-memory array of rows and three columns whose headers
 * come from localized messages. Cell values are read and written straight through that array, and
 * each change fires the matching table event so views repaint. Edit rules and the analysis-method
 * refresh both read per-row data from the SampleParameters singleton, so table row indexes are
 * used as indexes into that singleton. Deleting rows rebuilds the array without the removed rows,
 * and removing every row resets it to null.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.ui.CGHMessages;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

public class ImportSamplesTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Null means an empty table: row count is 0 and getValueAt returns an empty string.
	 */
	Object[][] rowData;
	public static final int GLOBAL_DISPLAY_NAME_COLUMN_INDEX = 0;
	public static final int ANALYSIS_METHOD_COLUMN_INDEX = 1;
	public static final int DESIGN_COLUMN_INDEX = 2;
	protected String[] columnNames = {CGHMessages.getMessage(81397),
    								  CGHMessages.getMessage(80876),
    								  CGHMessages.getMessage(6096)};
	
	public ImportSamplesTableModel(Object[][]rowData) {
		this.rowData = rowData;
	}
	
	public ImportSamplesTableModel() {
	}
	
	/*
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}
	
	/*
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		if(rowData != null)
			return rowData.length;
		return 0;
	}
	
	/*
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int col) {
		if(rowData == null)
			return "";
		Object[] rowObject = rowData[row];
		if(rowObject == null)
			return "";
		return rowObject[col];
	}
	
	@Override
	public void setValueAt(Object obj, int row, int col) {
		if(rowData != null) {
			// Only the display-name column rejects null or whitespace-only input; the old value is
			// kept and no event fires.
			if(col == 0)
				if( (obj == null) || (obj.toString().trim().length() == 0))
					return;
			rowData[row][col] = obj;
			this.fireTableCellUpdated(row, col);
		}
	}
	
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Takes the column type from the analysis-method value in the first row, so the renderer
		// and editor match that object's class.
		if(columnIndex == 1) {
			return getValueAt(0, ANALYSIS_METHOD_COLUMN_INDEX).getClass();
		}
		return super.getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Display names are locked for rows whose SampleParameters type equals 0; the
		// analysis-method column is editable on every row, and the design column never is.
		if((columnIndex == GLOBAL_DISPLAY_NAME_COLUMN_INDEX) && ((SampleParameters.getInstance().getType(rowIndex).equals(
				0))))
			return false;
		else if ((columnIndex != GLOBAL_DISPLAY_NAME_COLUMN_INDEX) && (columnIndex != ANALYSIS_METHOD_COLUMN_INDEX))
			return false;
		else
			return true;
	}

	public void clearTable() {
		rowData = null;
		this.fireTableDataChanged();
	}

	public void deleteRows(int[] selectedRows) {
		if( (selectedRows != null) && (selectedRows.length > 0) ) {
			// Sorts the caller's array in place. Indexes at or past the row count are dropped, so
			// with 4 rows and selection {3, 1, 7} the sorted array is {1, 3, 7}, two rows are
			// removed, and rows 0 and 2 remain.
			Arrays.sort(selectedRows);
			int refSampleCount = 0;
			ArrayList<Integer> rowsToBeDeleted = new ArrayList<Integer>();
			for(int i = 0; i < selectedRows.length; i++) {
				if(selectedRows[i] < getRowCount()) {
					refSampleCount++;
					rowsToBeDeleted.add(selectedRows[i]);
				}
			}
			
			if(refSampleCount > 0) {
				// When every row is selected, clearTable nulls the array instead of building a
				// zero-length one.
				if(refSampleCount < getRowCount()) {
					Object[][] leftOverRowData = new Object[getRowCount() - refSampleCount][];
					int j = 0;
					for(int i = 0; i < getRowCount(); i++) {
						if(!rowsToBeDeleted.contains(i))
							leftOverRowData[j++]=rowData[i];
					}
					rowData = leftOverRowData;
					this.fireTableDataChanged();
				} else {
					clearTable();
				}
			}
		}
	}
	
	public void refreshAnalysisMethodColumn() {
		// Loops over the SampleParameters length rather than the row count, and each setValueAt
		// fires its own cell-update event.
		for(int i = 0; i < SampleParameters.getInstance().getLength(); i++) {
			setValueAt(SampleParameters.getInstance().getAnalysisMethod(i), i, ANALYSIS_METHOD_COLUMN_INDEX);
		}
	}
	
}
