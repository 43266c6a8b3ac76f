/*
 * Adapts a caller-owned ArrayList of names to Swing's list model. Each change edits that list in
 * place and then fires the matching event. The move methods take ascending row indices and move
 * elements by removing and inserting them.
 */
package com.telvizo.cyto.ui.review;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * List model of the column lists of the Show/Hide attributes dialog (ReviewTableSettingDialog):
 * the columns shown and the attributes, FE params, FE stats, QC metrics and ploidy scores that
 * can be added. It works on the list it is given, so the dialog's list follows every change.
 */
public class TableSettingListModel extends AbstractListModel<String> {

	private static final long serialVersionUID = 1L;

	private final ArrayList<String> list;

	public TableSettingListModel(ArrayList<String> list) {
		// A null list gets a new empty one, which no caller shares.
		this.list = list == null ? new ArrayList<String>() : list;
	}

	public ArrayList<String> getList() {
		return list;
	}

	@Override
	public String getElementAt(int index) {
		return list.get(index);
	}

	@Override
	public int getSize() {
		return list.size();
	}

	public void addElement(Object element) {
		// Items are stored as their text, so any object is kept as its toString().
		list.add(element.toString());
		fireIntervalAdded(this, list.size() - 1, list.size() - 1);
	}

	public void removeElement(Object element) {
		// Removes only the first entry with the same text; unknown text changes nothing and fires
		// no event.
		int index = list.indexOf(element.toString());
		if (index != -1) {
			list.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}

	public void removeAllElements() {
		int size = list.size();
		list.clear();
		// No event is fired for an empty list, since it has no valid interval.
		if (size > 0) {
			fireIntervalRemoved(this, 0, size - 1);
		}
	}

	/** Moves each of the given rows (ascending, the first above 0) one place up. */
	public void moveUp(int[] rows) {
		for (int row : rows) {
			// Example: rows {2,3} in [a,b,c,d] give [a,c,b,d], then [a,c,d,b].
			list.add(row - 1, list.remove(row));
		}
		fireContentsChanged(this, rows[0] - 1, rows[rows.length - 1]);
	}

	/** Moves each of the given rows (ascending, the last above the end) one place down. */
	public void moveDown(int[] rows) {
		// Going from the last row down keeps a moved row from landing on one not yet moved; rows
		// {0,1} in [a,b,c,d] give [c,a,b,d].
		for (int i = rows.length - 1; i >= 0; i--) {
			list.add(rows[i] + 1, list.remove(rows[i]));
		}
		fireContentsChanged(this, rows[0], rows[rows.length - 1] + 1);
	}

	/**
	 * Moves the given rows (ascending) to the top, in their order. In Describe Samples the first
	 * mandatoryCount columns stay at the top and the rows go just below them.
	 */
	public void moveTop(int[] rows, boolean isDescribeSample, int mandatoryCount) {
		int top = isDescribeSample ? mandatoryCount : 0;
		for (int i = 0; i < rows.length; i++) {
			// Each later row keeps its index, because one element left from above it and one was
			// inserted above it. Rows {2,4} in [a,b,c,d,e] give [c,e,a,b,d].
			list.add(top + i, list.remove(rows[i]));
		}
		fireContentsChanged(this, top, rows[rows.length - 1]);
	}

	/** Moves the given rows (ascending) to the bottom, in their order. */
	public void moveBottom(int[] rows) {
		for (int i = rows.length - 1; i >= 0; i--) {
			String element = list.remove(rows[i]);
			// Each element goes just above those already moved down; rows {1,3} in [a,b,c,d,e]
			// give [a,c,e,b,d].
			list.add(list.size() - (rows.length - 1 - i), element);
		}
		fireContentsChanged(this, rows[0], list.size() - 1);
	}
}
