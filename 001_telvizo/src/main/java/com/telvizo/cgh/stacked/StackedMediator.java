/*
 * Holds the records of a triage view and the selected one, and tells the frame manager what to
 * show. setRecords and addRecord only change the list; action_reOrganize3Views pushes the list and
 * the selection to the views, and setSelectedRecord refreshes only the details and intervals. When
 * nothing is selected the first record stands in as the selection.
 */
package com.telvizo.cgh.stacked;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.Jide.multiSampleTriage.util.MultiSampleUtil;

/**
 * Keeps the records of a triage view and which of them is selected, and tells the views to
 * follow.
 */
public class StackedMediator {

    private final StackedTriageView view;
    private final List<Record> records = new ArrayList<Record>();
    private Record selectedRecord;

    StackedMediator(StackedTriageView view) {
        this.view = view;
    }

    void setRecords(List<Record> newRecords) {
        records.clear();
        // The selection is dropped along with the old records, so the first new record becomes the
        // effective selection.
        selectedRecord = null;
        if (newRecords != null) {
            for (Record record : newRecords) {
                // Goes through addRecord, so null entries and duplicates in the new list are
                // skipped.
                addRecord(record);
            }
        }
    }

    /** The records in the view, in the order they were added. */
    public Collection<Record> getRecords() {
        return Collections.unmodifiableList(records);
    }

    /** The record selected in the records view; the first record when none is. */
    public Record getSelectedRecord() {
        // The first record stands in when nothing is selected; with no records the result is null.
        if (selectedRecord == null && !records.isEmpty()) {
            return records.get(0);
        }
        return selectedRecord;
    }

    void setSelectedRecord(Record record) {
        selectedRecord = record;
        // The frame gets the effective selection, so setting null shows the first record.
        view.getStackedDockableFrameManager().showRecord(getSelectedRecord());
    }

    /** Adds the record unless it is already in the view. */
    public void addRecord(Record record) {
        // Duplicates are found with equals, and null is never added.
        if (record != null && !records.contains(record)) {
            records.add(record);
        }
    }

    /**
     * Whether the records may join the view: together with those shown they stay within the
     * view's limit and share one genome build. Otherwise says why and returns false.
     */
    public boolean addMultipleRecordValidations(List<Record> newRecords) {
        // The shown records and the new ones are merged without duplicates before checking: with 3
        // shown, 2 new of which one is already shown and a limit of 4, the merged list holds 4 and
        // passes.
        List<Record> all = new ArrayList<Record>(records);
        for (Record record : newRecords) {
            if (!all.contains(record)) {
                all.add(record);
            }
        }
        int max = view.getMaxRecords();
        // The message names the view's limit; nothing is added here either way.
        if (all.size() > max) {
            CGHJOptionPane.showMessageDialog(view.getFrameInstance(),
                    CGHMessages.getPattern(view.getMaxRecordsMessageId(), new Object[] { max }),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!MultiSampleUtil.isOfSameGenomeBuild(all)) {
            CGHJOptionPane.showMessageDialog(view.getFrameInstance(), CGHMessages.getMessage(83500),
                    CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /** Refills the three views (records, details, intervals of the selected one) from the records held. */
    public void action_reOrganize3Views() {
        // A selection that is no longer among the records is dropped, so the first record is shown
        // in its place.
        if (selectedRecord != null && !records.contains(selectedRecord)) {
            selectedRecord = null;
        }
        view.getStackedDockableFrameManager().reload(records, getSelectedRecord());
    }
}
