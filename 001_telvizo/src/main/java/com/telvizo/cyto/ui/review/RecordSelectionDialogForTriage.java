/*
 * Shows a scrollable list of the given records, one button per record whose microarray is found,
 * labelled by array name and barcode and ordered by barcode, and hands the chosen record ids to
 * the workspace. createUI reads the workspace flag for multiple selection to choose check boxes or
 * a radio group, fills the barcode maps, then builds the button pane whose OK and Cancel listeners
 * read those buttons. OK stores the list of selected record ids under the review key and closes,
 * unless nothing is chosen in multipack-only mode, where a warning keeps the dialog open. Cancel
 * closes and stores null under that key.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.UIProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * RecordSelectionDialog to allow user to select one or multiple records for triage
 *
 */
public class RecordSelectionDialogForTriage extends CGHDialog {

    /**
     * barcodeRecordIdMap keeps every record id of a barcode in list order, so records that share
     * a barcode each get a button of their own.
     */
    private ArrayList<Record> recordList;
    /**
     * Radio group for single mode; rebuilt on each createUI call and read by the OK listener.
     */
    private ButtonGroup grp;
    /**
     * Read from the workspace in createUI; picks check boxes (true) or radio buttons (false), both
     * when building the buttons and when collecting the selection.
     */
    private boolean isMultipleRecord;
    /**
     * Created only in multiple mode, with one slot per shown button in sorted barcode order.
     */
    private JCheckBox[] recordCheckBox = null;
    /**
     * Holds record ids taken from the buttons' action commands, not positions; cleared at the
     * start of each OK press.
     */
    private ArrayList<String> selectedRecordIndices = new ArrayList<String>();
    /**
     * When true, pressing OK with nothing selected shows a warning instead of closing.
     */
    boolean isOnlyMultipack;
    private HashMap<String, ArrayList<String>> barcodeRecordIdMap = new HashMap<String, ArrayList<String>>();

    public RecordSelectionDialogForTriage(
            ArrayList<Record> recordList,
            boolean isOnlyMultipack) {
        super();
        this.recordList = recordList;
        this.isOnlyMultipack = isOnlyMultipack;
    }

    @Override
    public boolean closeOnSuccess() {
        // The dialog is closed by the close() calls in the OK and Cancel listeners.
        return false;
    }

    @Override
    public void dialogClosed() {
    }

    @Override
    public void dialogClosing() {
    }

    @Override
    public Dimension getDialogSize() {
        // Makes the dialog resizable as a side effect of the size query, so the user can resize it
        // from 350 by 390.
        dlg.setResizable(true);
        return new Dimension(350, 390);
    }

    @Override
    public void setDataInWorkSpace(WorkSpace workSpace) {
    }

    @Override
    public String setDialogTitle() {
        return CGHMessages.getMessage(81063);
    }

    @Override
    public void showDataInDialog(WorkSpace workSpace) {
    }

    @Override
    public void createUI(JPanel UI_Manager) {
        CGHPanel recordselectionpanel = CGHPanel.createNewPanel();
        recordselectionpanel.setLayout(new GridBagLayout());
        recordselectionpanel.setBorder(new TitledBorder(CGHMessages.getMessage(81063)));
        GridBagConstraints constr = new GridBagConstraints();
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.weightx = 1;
        constr.insets = new Insets(10, 10, 5, 5);
        JLabel selectRecordInfo = new JLabel(CGHMessages.getMessage(81063));
        selectRecordInfo.setLabelFor(recordselectionpanel);
        constr.weighty = 1;
        constr.gridx = 0;
        constr.gridy = 0;

        int recordSize = recordList.size();

        grp = new ButtonGroup();
        // The multiple-selection flag must be set to a Boolean in this workspace before the dialog
        // is built; unboxing a missing value throws a NullPointerException.
        WorkSpace workSpace = WorkSpace.getInstance();

        // Check boxes for multiple selection, radio buttons otherwise
        isMultipleRecord = (Boolean) workSpace.get(CytoWorkspaceKeys.SELECTION_DIALOG_FOR_MULTIPLE_RECORDS);

        // One entry per record with a known microarray, so a barcode repeats once for each record
        // on that array; records whose array is not found get no button.
        ArrayList<String> microArrayBarCode = new ArrayList<String>();
        HashMap<String, String> barcodeArrayNameMap = new HashMap<String, String>();

        for (int i = 0; i < recordSize; i++) {
            Record record = recordList.get(i);
            MicroArray microArray = workSpace.getMicroArrays().getMicroArrayByID(record.getArrayID());
            if (microArray != null) {
                String barCode = microArray.getBarCode();
                microArrayBarCode.add(barCode);
                // If records on different arrays share a barcode, the last name put here is the
                // one used in the label.
                barcodeArrayNameMap.put(barCode, microArray.getName());
                // Keeps the ids of each barcode in recordList order; the labelling loop below
                // relies on that order.
                barcodeRecordIdMap.computeIfAbsent(barCode, k -> new ArrayList<String>()).add(record.getRecordId());
            }
        }
        JRadioButton[] recordRadioButton = null;
        if(isMultipleRecord) {
            recordCheckBox = new JCheckBox[microArrayBarCode.size()];
        } else {
            recordRadioButton = new JRadioButton[microArrayBarCode.size()];
        }
        // Sort the barcodes in ascending order
        Collections.sort(microArrayBarCode);

        for (int i = 0; i < microArrayBarCode.size(); i++) {
            // The label has the form "name (barcode)". Records of the same array share it, so
            // each button carries its own record id, the n-th button of a barcode its n-th record.
            String barCode = microArrayBarCode.get(i);
            // Sorting makes equal barcodes contiguous, so i minus the first index of the barcode
            // is the offset within its run. Example: records r1, r2, r3 on barcodes B, A, B give
            // the map B to [r1, r3] and the sorted list A, B, B; i=1 gives offset 0 and r1, and
            // i=2 gives offset 1 and r3.
            String recordId = barcodeRecordIdMap.get(barCode).get(i - microArrayBarCode.indexOf(barCode));
            if (isMultipleRecord) {
                recordCheckBox[i] = new JCheckBox(barcodeArrayNameMap.get(barCode) + " (" + barCode + ")");
                recordCheckBox[i].setActionCommand(recordId);
            } else {
                recordRadioButton[i] = new JRadioButton(barcodeArrayNameMap.get(barCode) + " (" + barCode + ")");
                recordRadioButton[i].setActionCommand(recordId);
            }
            // Buttons fill one grid row each, starting at row 1.
            constr.gridy = i + 1;
            if (isMultipleRecord) {
                recordselectionpanel.add(recordCheckBox[i], constr);
            } else {
                recordselectionpanel.add(recordRadioButton[i], constr);
                grp.add(recordRadioButton[i]);
            }
        }
        // recordRadioButton is non-null here because single mode created it; the length check
        // skips preselection when no record had an array.
        if (!isMultipleRecord && recordRadioButton.length > 0) {
            // The first button is the lowest barcode. Preselecting it means grp.getSelection() is
            // non-null when OK is pressed in single mode with at least one button.
            grp.setSelected(recordRadioButton[0].getModel(), true);
        }

        JScrollPane scrollPane = new JScrollPane(recordselectionpanel);
        scrollPane.setPreferredSize(new Dimension(300, 300));
        UIProperties.setProperties(scrollPane);

        JPanel addSystemDialog = new JPanel(new BorderLayout());
        addSystemDialog.add(scrollPane, BorderLayout.CENTER);
        // Passes the button count so the OK listener scans exactly the created check boxes.
        addSystemDialog.add(getButtonPane(microArrayBarCode.size()), BorderLayout.SOUTH);
        UI_Manager.setOpaque(false);

        // Add the record panel and the button panel to the dialog
        UI_Manager.setLayout(new BorderLayout());
        UI_Manager.add(addSystemDialog);
    }

    private JPanel getButtonPane(final int numberOfRadioButton) {
        JButton okButton = new JButton();
        okButton.setText("  " + CGHMessages.getMessage(5122) + "  ");
        JButton cancelButton = new JButton();
        cancelButton.setText(CGHMessages.getMessage(5123));

        final JPanel buttonPane = new JPanel(new FlowLayout(
                FlowLayout.TRAILING));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {

                // Starts from empty so that a press following a rejected one does not keep earlier
                // ids.
                selectedRecordIndices.clear();
                if (!isMultipleRecord) {
                    for (Enumeration<AbstractButton> radioButtons = grp.getElements(); radioButtons.hasMoreElements();) {
                        AbstractButton temp = radioButtons.nextElement();
                        // getSelection() is non-null here because the first button was
                        // preselected, and clicking a radio button in a group cannot clear the
                        // selection.
                        if (grp.getSelection().equals(temp.getModel())) {
                            selectedRecordIndices.add(temp.getActionCommand());
                            // At most one radio button is selected, so the search stops at the
                            // first match.
                            break;
                        }
                    }
                }
                else {
                    for (int i = 0; i < numberOfRadioButton; i++) {
                        if (recordCheckBox[i].isSelected()) {
                            selectedRecordIndices.add(recordCheckBox[i].getActionCommand());
                        }
                    }
                }

                // Warn when no record is selected for a multipack-only selection
                if(selectedRecordIndices.isEmpty() && isOnlyMultipack){
                    // The dialog stays open so the user can still pick a record.
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                            CGHMessages.getMessage(80851),CGHMessages.getMessage(2001), 2);
                }
                else{
                    // Outside multipack-only mode an empty list is stored when nothing is checked,
                    // which a reader can tell apart from the null that Cancel stores.
                    WorkSpace.getInstance().set(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS, selectedRecordIndices);
                    close();
                }
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                close();
                // null marks a cancelled dialog, as opposed to the possibly empty list that OK
                // stores.
                WorkSpace.getInstance().set(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS, null);
            }
        });
        buttonPane.setOpaque(false);
        return buttonPane;
    }
}
