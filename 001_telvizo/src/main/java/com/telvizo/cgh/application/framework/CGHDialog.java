/*
 * A screen shows in one of two ways. Embedded, MainMenuPage.showInFrame calls loadData, which
 * fills it from the workspace. As a dialog, display() moves the same pane into dlg and blocks
 * until close. callCommand stores the user's input in the workspace, runs commands by name through
 * CGHUIManager, and may then close the dialog.
 */
package com.telvizo.cgh.application.framework;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import com.telvizo.cgh.ui.components.CGHJOptionPane;

/**
 * A screen of the program. The main frame embeds its panel as a page of the main menu; display()
 * opens it as a modal dialog (dlg) instead.
 */
public abstract class CGHDialog extends MainMenuPage {

    protected JDialog dlg;

    /**
     * Closing the window goes through close(), so dialogClosing and dialogClosed run around
     * dispose instead of Swing disposing it directly. The owner is whatever CGHUIManager.frame
     * holds when the subclass is constructed.
     */
    public CGHDialog() {
        dlg = new JDialog(CGHUIManager.frame, true);
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /** Fills the screen from the workspace each time it is shown. */
    public abstract void showDataInDialog(WorkSpace workSpace);

    /** Puts what the user entered into the workspace before a command runs. */
    public abstract void setDataInWorkSpace(WorkSpace workSpace);

    public abstract String setDialogTitle();

    public abstract Dimension getDialogSize();

    /** Whether the dialog closes once its commands succeed. */
    public abstract boolean closeOnSuccess();

    public abstract void dialogClosing();

    public abstract void dialogClosed();

    /**
     * callCommand does not consult it.
     */
    public boolean validateDialog() {
        return true;
    }

    /** Called before the main menu leaves this page, to keep unsaved edits. */
    public void callSaveOnDirty() {
    }

    /**
     * Asks whether to save the screen's unsaved changes before leaving it.
     * @return 0 (JOptionPane.YES_OPTION) to save, any other value to discard them
     */
    public int displayUnsavedStateMessage(String title, String message) {
        return CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(), message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    public JDialog getDialogInstance() {
        return dlg;
    }

    public void setUIManager(CGHUIManager uiManager) {
        // one frame, one manager: CGHUIManager.uiMgr
    }

    @Override
    void loadData() {
        showDataInDialog(WorkSpace.getInstance());
    }

    /** Opens the screen as a modal dialog; returns when it is closed. */
    public void display() {
        // A Swing component has one parent, so adding the pane here takes it out of the main
        // frame's page; the menu bar adds it back when that page is shown again.
        dlg.getContentPane().add(getPane(), BorderLayout.CENTER);
        showDataInDialog(WorkSpace.getInstance());
        dlg.setTitle(setDialogTitle());
        Dimension size = getDialogSize();
        // A null size lets pack() size the dialog to its contents.
        if (size != null) {
            dlg.setSize(size);
        } else {
            dlg.pack();
        }
        dlg.setLocationRelativeTo(CGHUIManager.getParentComponent());
        // The dialog is modal, so setVisible blocks until close() disposes it.
        dlg.setVisible(true);
    }

    public void close() {
        dialogClosing();
        dlg.dispose();
        dialogClosed();
    }

    /**
     * Runs the named commands in turn, after the dialog has put its data into the workspace. Stops
     * at the first that fails; closes the dialog when all succeed and closeOnSuccess() asks for it.
     */
    public void callCommand(String[] commands) {
        WorkSpace workSpace = WorkSpace.getInstance();
        // Input is stored once, before the first command. A command returning false stops the rest
        // and leaves the dialog open.
        setDataInWorkSpace(workSpace);
        for (String command : commands) {
            if (!CGHUIManager.runCommand(command)) {
                return;
            }
        }
        // An embedded screen's dialog was never shown, so it is not closed here.
        if (closeOnSuccess() && dlg.isVisible()) {
            close();
        }
    }

    public GridBagConstraints getConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx,
            double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) {
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets,
                ipadx, ipady);
    }
}
