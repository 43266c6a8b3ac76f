/*
 * Routes clicked hyperlinks on the home intro tab to main-menu switches, gated by the license
 * check and by the workspace technician flag; each refused or unmatched link shows the same error
 * dialog (message 80583, title 2005).
 */
package com.telvizo.cyto.ui.home;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHLicenseUtil;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class IntroTabHyperlinkListener implements HyperlinkListener{
	public void hyperlinkUpdate(HyperlinkEvent e) {
        // Hover events are ignored, so only a click acts.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        	if(CGHLicenseUtil.isValidLicense()){
        		WorkSpace workSpace = WorkSpace.getInstance();
        		// The link's description names the target menu; "Configure" is honoured only when
        		// AUTH_IS_ONLY_TECHNICIAN holds false, otherwise it falls to the error branch.
        		if (("Workflow").equals(e.getDescription())){
        			CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Workflow");
        		}else if ((("Configure").equals(e.getDescription())) && !(Boolean) workSpace.get(CytoWorkspaceKeys.AUTH_IS_ONLY_TECHNICIAN)) {
        			CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Configure");
        		} else {
        			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80583), CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
        		}
			} else {
    			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80583), CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
    		}
        }
    }
}
