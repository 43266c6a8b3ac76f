/*
 * Keeps the record search dialog's last-used settings as a 17-slot Object array, backed by the
 * shared WorkSpace singleton, and builds the combo-box model of saved query names from
 * PersistenceManager. loadPreviousSettingsData reads each slot from its own workspace key and puts
 * a default in place of any key that is absent. saveToPreviousSettingsData writes the slots back
 * under the same keys. Both methods and their callers must agree on slot order. Slots 5 and 9 are
 * rebuilt on load as negations of slots 4 and 8, so they are never saved.
 */
package com.telvizo.cyto.ui.review.search;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Loads and stores the previously used search settings in the workspace.
 */
public class RSD_PrevDataLoader {
	/**
	 * Array length both methods depend on; save silently ignores arrays of any other length, so
	 * adding a slot means changing this value and both methods together.
	 */
	public static final int Stored_Variable_Size = 17;

	/*
	 * (non-Javadoc)
	 * 
	 * Returns DefaultComboBoxModel to be loaded in the search combobox.
	 */
	public static DefaultComboBoxModel loadListOfSavedQueryNames() {
		List<String> list = new ArrayList<>();
		// Placeholder at index 0, so saved names start at index 1 and the model is never empty,
		// even when the lookup fails or returns nothing.
		list.add("Select Query");
		try {
			Object object_result = PersistenceManager.getReference().getValue("RecordSearchQuery", null, "GET_QUERY_NAMES", null);
			if (object_result != null && object_result instanceof List<?>) {
				// Reverses the returned list in place before copying it, so names are shown in the
				// reverse of the order persistence returns them.
				Collections.reverse((List<String>) object_result);
				list.addAll((List<String>) object_result);
			}
		} catch (CGHException | IncompleteImportException e) {
			// Failures are only printed; the model then holds just the placeholder.
			e.printStackTrace();
		}
		return new DefaultComboBoxModel<>(list.toArray(new String[0]));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Load previous stored data from the workspace.
	 */
	public static Object[] loadPreviousSettingsData() {
		Object[] dataToStore = new Object[Stored_Variable_Size];
		WorkSpace workspace = WorkSpace.getInstance();

		// Interval search defaults to selected when nothing is stored, while the gene, date,
		// advanced and all-search flags default to false.
		dataToStore[0] = (workspace.get(CytoWorkspaceKeys.INTERVAL_SEARCH_SELECTED) == null) ? Boolean.TRUE : workspace.get(CytoWorkspaceKeys.INTERVAL_SEARCH_SELECTED);
		dataToStore[1] = workspace.get(CytoWorkspaceKeys.INTERVAL_SEARCH_CHR);
		dataToStore[2] = (workspace.get(CytoWorkspaceKeys.INTERVAL_SEARCH_START) == null) ? "" :workspace.get(CytoWorkspaceKeys.INTERVAL_SEARCH_START);
		dataToStore[3] = (workspace.get(CytoWorkspaceKeys.INTERVAL_SEARCH_STOP) == null) ? "" : workspace.get(CytoWorkspaceKeys.INTERVAL_SEARCH_STOP);
		// The stored value may be an Integer 1 or 0, or a Boolean written back by save from slot
		// 4; both forms are normalized to a Boolean here.
		Object checkBoxCEntricInterval=workspace.get(CytoWorkspaceKeys.INTERVAL_SEARCH_FALL_IN_TYPE);

		if (checkBoxCEntricInterval == null)
			checkBoxCEntricInterval = Boolean.TRUE;

		/* If 1, load the first checkBox : INTERVAL_SEARCH_FALL_IN_TYPE */
		if (checkBoxCEntricInterval.equals((Integer) 1))
			checkBoxCEntricInterval = Boolean.TRUE;
		/* If 0, load the second checkBox : INTERVAL_SEARCH_FALL_NOT_IN_TYPE */
		if (checkBoxCEntricInterval.equals((Integer) 0))
			checkBoxCEntricInterval = Boolean.FALSE;

		// FALL_IN
		dataToStore[4] = checkBoxCEntricInterval;
		// FALL_NOT_IN
		dataToStore[5] = !((Boolean) checkBoxCEntricInterval);

		dataToStore[6] = (workspace.get(CytoWorkspaceKeys.GENE_SEARCH_SELECTED) == null) ? Boolean.FALSE : workspace.get(CytoWorkspaceKeys.GENE_SEARCH_SELECTED);
		dataToStore[7] = workspace.get(CytoWorkspaceKeys.GENE_SEARCH_GENE_NAME);
		
		// Same normalization as the interval fall-in flag, and a missing value again defaults to
		// TRUE.
		Object checkBoxGeneRecord=workspace.get(CytoWorkspaceKeys.INTERVAL_GENE_RECORD_TYPE);
		
		if (checkBoxGeneRecord == null)
			checkBoxGeneRecord = Boolean.TRUE;

		/* If 1, load the first checkBox */
		if (checkBoxGeneRecord.equals((Integer) 1))
			checkBoxGeneRecord = Boolean.TRUE;
		/* If 0, load the second checkBox */
		if (checkBoxGeneRecord.equals((Integer) 0))
			checkBoxGeneRecord = Boolean.FALSE;
				
		dataToStore[8] = checkBoxGeneRecord;
		dataToStore[9] = !((Boolean) checkBoxGeneRecord);

		Object searchByDate = workspace.get(CytoWorkspaceKeys.SEARCH_BY_DATE);
		dataToStore[10] = (searchByDate == null) ? Boolean.FALSE : searchByDate;
		Object dateType = workspace.get(CytoWorkspaceKeys.SEARCH_BY_DATE_TYPE);
		// Without a stored date type, the localized text from the message catalogue is used as the
		// default selection.
		dataToStore[11] = (dateType == null) ? CGHMessages.getMessage(84128) : dateType;
		Object dateFrom = workspace.get(CytoWorkspaceKeys.SEARCH_BY_DATE_FROM);
		// Missing dates default to the current time at the moment of loading, not to a fixed date.
		dataToStore[12] = (dateFrom == null) ? new Date() : dateFrom;
		Object dataTo = workspace.get(CytoWorkspaceKeys.SEARCH_BY_DATE_TO);
		dataToStore[13] = (dataTo == null) ? new Date() : dataTo;

		dataToStore[14] = (workspace.get(CytoWorkspaceKeys.ADV_SEARCH_SELECTED) == null) ? Boolean.FALSE : workspace.get(CytoWorkspaceKeys.ADV_SEARCH_SELECTED);
		dataToStore[15] = workspace.get(CytoWorkspaceKeys.ADV_SEARCH_CONDITIONS);
		dataToStore[16] = (workspace.get(CytoWorkspaceKeys.ALL_SEARCH_SELECTED) == null) ? Boolean.FALSE : workspace.get(CytoWorkspaceKeys.ALL_SEARCH_SELECTED);

		return dataToStore;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Helper method to save previous used data to the workspace.
	 */
	public static void saveToPreviousSettingsData(Object[] dataToStore) {
		// Null or wrongly sized arrays are ignored with no error, and the workspace keeps its
		// earlier values.
		if (dataToStore != null && dataToStore.length == Stored_Variable_Size) {
			WorkSpace workspace = WorkSpace.getInstance();
			workspace.set(CytoWorkspaceKeys.INTERVAL_SEARCH_SELECTED, dataToStore[0]);
			workspace.set(CytoWorkspaceKeys.INTERVAL_SEARCH_CHR, dataToStore[1]);
			workspace.set(CytoWorkspaceKeys.INTERVAL_SEARCH_START, dataToStore[2]);
			workspace.set(CytoWorkspaceKeys.INTERVAL_SEARCH_STOP, dataToStore[3]);
			// Only the fall-in flag is stored; slot 5 is dropped because load recomputes it as the
			// negation of this value.
			workspace.set(CytoWorkspaceKeys.INTERVAL_SEARCH_FALL_IN_TYPE, dataToStore[4]);

			workspace.set(CytoWorkspaceKeys.GENE_SEARCH_SELECTED, dataToStore[6]);
			workspace.set(CytoWorkspaceKeys.GENE_SEARCH_GENE_NAME, dataToStore[7]);
			// Slot 9 is likewise dropped, since it is derived from slot 8 on load.
			workspace.set(CytoWorkspaceKeys.INTERVAL_GENE_RECORD_TYPE, dataToStore[8]);

			workspace.set(CytoWorkspaceKeys.SEARCH_BY_DATE, dataToStore[10]);
			workspace.set(CytoWorkspaceKeys.SEARCH_BY_DATE_TYPE, dataToStore[11]);
			workspace.set(CytoWorkspaceKeys.SEARCH_BY_DATE_FROM, dataToStore[12]);
			workspace.set(CytoWorkspaceKeys.SEARCH_BY_DATE_TO, dataToStore[13]);

			workspace.set(CytoWorkspaceKeys.ADV_SEARCH_SELECTED, dataToStore[14]);
			workspace.set(CytoWorkspaceKeys.ADV_SEARCH_CONDITIONS, dataToStore[15]);

			workspace.set(CytoWorkspaceKeys.ALL_SEARCH_SELECTED, dataToStore[16]);
		}
	}
}
