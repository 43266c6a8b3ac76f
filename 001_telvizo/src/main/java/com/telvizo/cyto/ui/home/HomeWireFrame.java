/*
 * Lays out the application's home page as a CGHDialog. An introduction panel fills the left,
 * videos sit above the launch pad on the right, and the shared status bar strip runs across the
 * bottom. The dialog takes its size from the main frame. When data is shown, it turns off lazy
 * loading, points the progress bar at this dialog and records the home page as the current panel
 * in the workspace.
 */
package com.telvizo.cyto.ui.home;

import com.telvizo.cgh.application.framework.ApplicationStatusBarStrip;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Class for the home page.
 */
public class HomeWireFrame extends CGHDialog {

    @Override
    public boolean closeOnSuccess() {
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
        // The size is read from the main frame's bounds on each call, so the dialog matches the
        // frame as it is at that moment.
        return CGHUIManager.frame.getBounds().getSize();
    }

    @Override
    public void setDataInWorkSpace(WorkSpace params) {

    }

       @Override
    public String setDialogTitle() {
        return CGHUtil.APPLICATION_NAME + " - Home Page";
    }

    @Override
    public void showDataInDialog(WorkSpace workSpace) {
        setLazyLoading(false);
        CGHUIManager.setProgressBarParentComponent(dlg);
        // The workspace entry names the current page as "Home|Sub_Home".
        workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Home|Sub_Home");
    }

    @Override
    public void createUI(JPanel panel) {
        panel.setLayout(new GridBagLayout());

        JPanel panelIntro = getPanel_Introduction();
	JPanel panelVid = getPanel_Videos();
	JPanel panelLaunchPad = getPanel_LaunchPad();

	JPanel PnlSplt = new JPanel(new BorderLayout(10, 8));
	PnlSplt.setOpaque(false);
	PnlSplt.add(panelVid, BorderLayout.CENTER);
	PnlSplt.add(panelLaunchPad, BorderLayout.SOUTH);

	PnlSplt.setMinimumSize(new Dimension(470, 400));
	PnlSplt.setMaximumSize(new Dimension(800, 2000));

        // The introduction spans grid columns 0–4 and the right stack spans columns 5–6. Extra
        // width is split by weightx, 0.8 to 0.2, so of 500 spare pixels about 400 go left and 100
        // go right.
        panel.add(panelIntro, new GridBagConstraints(0, 0, 5, 1, 0.8, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(7, 10, 2, 3), 0, 0));

        panel.add(PnlSplt, new GridBagConstraints(5, 0, 2, 1, 0.2, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(7, 5, 2, 10), 0, 0));

	 // The strip is a single shared instance. Adding it here moves it out of any container that
	 // held it before, since a Swing component has only one parent.
	 ApplicationStatusBarStrip statusBarStrip =	ApplicationStatusBarStrip.getInstance();
	 statusBarStrip.setBorder(BorderFactory.createEmptyBorder());

	panel.add(statusBarStrip,
			new GridBagConstraints(0, 1, 7, 1, 1.0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));

    }

    public JPanel getPanel_Introduction() {
        return new CollapsiblePanel_Introduction();
    }
    
    public JPanel getPanel_Videos() {
        return new CollapsiblePanel_Videos();
    }
    public JPanel getPanel_LaunchPad() {
        return new CollapsiblePanel_LaunchPad();
    }
    

    public JPanel getPanel_Support() {
        return new CollapsiblePanel_Support();
    }
}
