/*
 * Reuses the stacked triage view whole and changes only the window title, the record-limit
 * property (default 28) and the too-many-records message id, with its own singleton.
 */
package com.telvizo.cgh.stacked.singlecell;

import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;

/**
 * The triage view for single-cell records: the stacked view with its own window, title and
 * record limit. It and the stacked view are never open together.
 */
public class SingleCellTriage extends StackedTriageView {

    /**
     * Separate from the parent's static field, so the two getInstance methods return different
     * objects with their own mediators.
     */
    private static SingleCellTriage instance;

    protected SingleCellTriage() {
    }

    public static synchronized SingleCellTriage getInstance() {
        if (instance == null) {
            instance = new SingleCellTriage();
        }
        return instance;
    }

    @Override
    protected String getTitle() {
        return CGHMessages.getMessage(81746);
    }

    @Override
    protected int getMaxRecords() {
        return CGHUtil.getProperty("MAX_RECORDS_IN_SINGLE_CELL_TRIAGE", 28);
    }

    @Override
    protected int getMaxRecordsMessageId() {
        return 84351;
    }
}
