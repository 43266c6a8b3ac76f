/*
 * Starts the program in a fixed order. Properties and messages load first, since signIn reads
 * properties and later steps show messages. signIn then fills the user keys of the workspace,
 * which the main menu reads when CGHUIManager builds it, so the frame is made last, on the Swing
 * event thread.
 */
package com.telvizo.cgh;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.util.CGHLicenseUtil;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.PartnerSettings;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Starts the program: settings, messages, the signed-in user, then the main frame on Home.
 */
public class CGHAnalyticsApp {

    public static void main(String[] args) throws Exception {
        CGHUtil.loadCGHProperties();
        CGHMessages.loadResourceBundle();
        signIn();
        analysisengine.AnalysisEngine.start();
        partnerserver.PartnerServer.startWithProgram(CGHUtil.getProperty("PARTNER_SERVER_PORT"));
        PartnerSettings.loadIntoWorkspace();
        PartnerSettings.prepareUploadProcess();
        if (!CGHLicenseUtil.isValidLicense()) {
            MainMenuTabs.unLicensedLabel.setText(CGHMessages.getMessage(82519));
        }
        // invokeAndWait makes main return only once the frame is built and visible; an exception
        // thrown there reaches main's caller wrapped.
        SwingUtilities.invokeAndWait(() -> {
            new CGHUIManager();
            CGHUIManager.frame.setVisible(true);
        });
    }

    /**
     * Sign-in stand-in (no sign-in service here): the user is the OS login name, a technician only
     * unless the database says otherwise.
     */
    private static void signIn() {
        // The operating-system login name serves as both the workspace user ID and the database
        // username queried below.
        String user = System.getProperty("user.name");
        WorkSpace workSpace = WorkSpace.getInstance();
        workSpace.set(CytoWorkspaceKeys.USER_ID, user);
        // the instrument the program runs for (its application context, see CGHUtil.getApplicationContextName)
        workSpace.set(21185, CGHUtil.getProperty("INSTRUMENT", 0));
        // whether a right-click on a job's Status cell in Review offers the record's audit trail
        workSpace.set(CytoWorkspaceKeys.IS_SHOW_AUDIT_TRIAGE_HISTORY, CGHUtil.getProperty("SHOW_AUDIT_TRIAGE_HISTORY", true));
        // the Review columns chosen with Show/Hide Columns: none yet
        workSpace.set(31796, "");
        // With no row for the login name the list is empty and the user counts as technician only,
        // which disables Configure in the main menu.
        List<Boolean> onlyTechnician = NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                "select is_only_technician from cyto_users where username = ?", Boolean.class, user);
        workSpace.set(CytoWorkspaceKeys.AUTH_IS_ONLY_TECHNICIAN, onlyTechnician.isEmpty() || onlyTechnician.get(0));
    }
}
