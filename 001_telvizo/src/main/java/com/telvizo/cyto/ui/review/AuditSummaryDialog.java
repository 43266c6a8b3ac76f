/*
 * Shows a job's audit summary as read-only text. createUI builds a scrolling text area and a
 * Cancel button. showDataInDialog then reads a job id from the shared WorkSpace instance, fetches
 * that job's records and copies the first record's summary into the area. Because area stays null
 * until createUI has run, createUI must be called before showDataInDialog.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog showing the audit trail summary of a job
 */
public class AuditSummaryDialog extends CGHDialog {

    /**
     * Text area that shows the summary; createUI creates it and showDataInDialog fills it.
     */
    JTextArea area = null;

    /* (non-Javadoc)
     * @see com.telvizo.cgh.application.framework.CGHDialog#closeOnSuccess()
     */
    @Override
    public boolean closeOnSuccess() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosed()
     */
    @Override
    public void dialogClosed() {

    }

    /* (non-Javadoc)
     * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosing()
     */
    @Override
    public void dialogClosing() {

    }

    /* (non-Javadoc)
     * @see com.telvizo.cgh.application.framework.CGHDialog#getDialogSize()
     */
    @Override
    public Dimension getDialogSize() {
        // No explicit size is given here; the only size hint in this class is the scroll pane's
        // preferred 700 x 500 set in createUI.
        return null;

    }

    /* (non-Javadoc)
     * @see com.telvizo.cgh.application.framework.CGHDialog#setDataInWorkSpace(com.telvizo.cgh.application.framework.WorkSpace)
     */
    @Override
    public void setDataInWorkSpace(WorkSpace workSpace) {

    }

    /* (non-Javadoc)
     * @see com.telvizo.cgh.application.framework.CGHDialog#setDialogTitle()
     */
    @Override
    public String setDialogTitle() {

        // The title is looked up in the message catalog by its numeric key.
        return CGHMessages.getMessage(81357);
    }

    /* (non-Javadoc)
     * @see com.telvizo.cgh.application.framework.CGHDialog#showDataInDialog(com.telvizo.cgh.application.framework.WorkSpace)
     */
    @Override
    public void showDataInDialog(WorkSpace workSpace) {
        // The job id is read from the shared WorkSpace singleton, not from the workSpace argument.
        // A null id leaves the area with whatever text it already holds.
        String selectItem = (String)WorkSpace.getInstance().get(CytoWorkspaceKeys.JOB_ID_TO_SHOW_AUDIT_TRAIL);
        if (selectItem != null) {
            ArrayList records = (ArrayList)CGHUtil.getRecordsForJob(selectItem);
            // With no records the area is left unchanged; with several records only the first
            // one's summary is shown.
            if (!records.isEmpty()) {
                String auditInfo = ((Record)records.get(0)).getSummary();
                area.setText(auditInfo);

            }
        }

    }

    /* (non-Javadoc)
     * @see com.telvizo.cgh.application.framework.CGHDialog#createUI(javax.swing.JPanel)
     */
    @Override
    public void createUI(JPanel contentPane) {
        contentPane.setLayout(new BorderLayout());

        area = new JTextArea();
        // Read-only, so the summary can be scrolled and selected but not changed.
        area.setEditable(false);
        JScrollPane audit_scroll = new JScrollPane(area);
        // Both scroll bars are always shown, even when the text fits.
        audit_scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        audit_scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        audit_scroll.setPreferredSize(new Dimension(700, 500));
        contentPane.add(audit_scroll, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        JButton cancel = new JButton(CGHMessages.getMessage(31529));
        cancel.setMnemonic('C');
        // Cancel only closes the dialog; nothing is written back.
        cancel.addActionListener(e -> AuditSummaryDialog.this.close());
        buttonPanel.add(cancel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(2, 10, 2, 2), 0, 0));
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        // Resizing is allowed, and the scroll pane grows with the window because it sits in
        // BorderLayout.CENTER.
        dlg.setResizable(true);
    }
}
