/*
 * Builds the single main frame and routes commands. The constructor registers this instance as
 * uiMgr, builds the menu bar and selects Home. Each menu selection looks up its PAGES entry,
 * creates the screen by reflection on first use, caches it in views and shows it as a card.
 * runCommand instantiates the Worker registered under a command name, records its result under
 * workspace key 21177, and on success opens that command's result dialog. A second instance would
 * replace the static frame and uiMgr.
 */
package com.telvizo.cgh.application.framework;

import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The main frame: the main menu on top and the page of the selected menu entry below it. It also
 * runs the commands the screens call by name.
 */
public class CGHUIManager {

    /**
     * Set by the constructor; until then getParentComponent and getInstance return null.
     */
    public static JFrame frame;
    public static CGHUIManager uiMgr;
    public static boolean IS_CGHUIMANAGER_CREATED = false;

    private static Component progressBarParentComponent;

    /** Workspace key of the result of the last command. */
    private static final int COMMAND_RESULT = 21177;

    /** The command registry: command name to the Worker class that does it. */
    private static final Map<String, String> COMMANDS = new HashMap<String, String>();
    static {
        // Classes are named as strings and loaded on each run, so a misspelt name fails only at
        // run time, as a printed stack trace and a false result.
        COMMANDS.put("UPDATE_RECORDS_FOR_NEW_SAMPLE_REVIEW", "com.telvizo.cyto.ui.review.WUpdateRecordsForSampleReviewTab");
        COMMANDS.put("ZIP_REPORTS", "com.telvizo.cyto.ui.review.WExportReportsToZip");
        COMMANDS.put("EXPORT_SAMPLE_REVIEW", "com.telvizo.cyto.ui.workflow.WExportSampleReviewTabData");
        COMMANDS.put("MANUALLY_REASSIGN_PEAKS_DIALOG", "com.telvizo.cgh.application.worker.WOpenCGHSNPPlot");
        COMMANDS.put("CREATE_JOB_PER_ARRAY", "com.telvizo.cgh.application.worker.WCreateJobPerArray");
        COMMANDS.put("UPLOAD_TO_CARTAGENIA", "com.telvizo.cartagenia.workers.WCartageniaConfigFileCreator");
        COMMANDS.put("UPLOAD_DATA_TO_CARTAGENIA_WITHOUT_AUTHENTICATION",
                "com.telvizo.cartagenia.workers.WUploadDataToCartageniaWithoutAuthentication");
        COMMANDS.put("UPLOAD_DATA_TO_INTERPRET_WITHOUT_AUTHENTICATION",
                "com.telvizo.cartagenia.workers.WUploadDataToInterpretWithoutAuthentication");
        COMMANDS.put("CREATE_CUSTOM_PARTNERS_REPORTS_ZIP_FILES_AFTER_SIGN_OFF",
                "com.telvizo.cartagenia.workers.WCreateCustomPartnersZipFilesAfterSignOff");
        COMMANDS.put("UPLOAD_REPORTS_ZIP_TO_CUSTOM_PARTNERS", "com.telvizo.cartagenia.workers.WUploadReportsZipToCustomPartners");
    }

    /** The dialogs that show a command's results when it succeeded: command name to CGHDialog class. */
    private static final Map<String, String> RESULT_DIALOGS = new HashMap<String, String>();
    static {
        // Only commands that return true get their dialog; commands missing here show none.
        RESULT_DIALOGS.put("UPLOAD_DATA_TO_CARTAGENIA_WITHOUT_AUTHENTICATION",
                "com.telvizo.cartagenia.ui.components.dialogs.CartageniaStatusDialog");
        RESULT_DIALOGS.put("UPLOAD_DATA_TO_INTERPRET_WITHOUT_AUTHENTICATION",
                "com.telvizo.cartagenia.ui.components.dialogs.CartageniaStatusDialog");
        RESULT_DIALOGS.put("UPLOAD_REPORTS_ZIP_TO_CUSTOM_PARTNERS",
                "com.telvizo.cartagenia.ui.components.dialogs.CustomPartnersFileStatusDialog");
    }

    /** The main menu's entries: name, class of the page, view key. */
    private static final String[][] PAGES = {
        {"Home", "com.telvizo.cyto.ui.home.HomeWireFrame", "view_HomeWireFrame"},
        {"Workflow", "com.telvizo.cyto.ui.workflow.NewRunWorkflowDialog", "view_NewRunWorkflowDialog"},
        {"Review", "com.telvizo.cyto.ui.review.NewReviewUI", "view_JideReviewDialog"},
        {"Configure", "com.telvizo.cyto.ui.content.SupportingFilesPanel", "view_SupportingFilesPanel"},
        {"Admin", "com.telvizo.cartagenia.ui.components.dialogs.PartnersConfigurationDialog", "view_PartnersConfigurationDialog"},
    };

    /**
     * Holds one screen per view key for the manager's lifetime, so a page keeps its state across
     * switches.
     */
    private final Map<String, CGHViews.CGHViewWrapper> views = new HashMap<String, CGHViews.CGHViewWrapper>();
    /**
     * Built during field initialization, before the constructor body runs, so it reads the
     * technician flag the workspace holds at that moment.
     */
    private final CytoUpdatedMenuBar menuBar = new CytoUpdatedMenuBar();

    public CGHUIManager() {
        uiMgr = this;
        frame = new JFrame(CGHUtil.APPLICATION_NAME);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(menuBar.toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(menuBar.pages, BorderLayout.CENTER);
        frame.setSize(1280, 800);
        // Set before Home is selected, so the Home screen's construction and data load run with
        // the flag already true.
        IS_CGHUIMANAGER_CREATED = true;
        menuBar.inDirectlyChangeMainMenuSelection("Home");
    }

    public static CGHUIManager getInstance() {
        return uiMgr;
    }

    public static Component getParentComponent() {
        return frame;
    }

    public static void setProgressBarParentComponent(Component component) {
        progressBarParentComponent = component;
    }

    public CytoUpdatedMenuBar getCytoUpdatedMenuBar() {
        return menuBar;
    }

    /** The view of the given key, its screen made on first request; null for an unknown key. */
    public Object getCGHComponent(String viewKey) {
        // The view key is column 2; for example, "view_JideReviewDialog" gives the Review screen's
        // wrapper, built if needed.
        String[] page = page(2, viewKey);
        return page == null ? null : view(page);
    }

    /** The entry of PAGES whose given column holds the value. */
    private static String[] page(int column, String value) {
        // Linear search: the first match wins, and no match gives null.
        for (String[] page : PAGES) {
            if (page[column].equals(value)) {
                return page;
            }
        }
        return null;
    }

    private CGHViews.CGHViewWrapper view(String[] page) {
        CGHViews.CGHViewWrapper view = views.get(page[2]);
        if (view == null) {
            Object screen;
            try {
                // A class that cannot be loaded or built becomes an empty panel. That panel is
                // cached, so the class is not tried again.
                screen = Class.forName(page[1]).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                // that page is not in this build: it stays empty
                screen = new JPanel();
            }
            view = new CGHViews.CGHViewWrapper(screen);
            views.put(page[2], view);
        }
        return view;
    }

    /** Runs the named command; the argument is not used by the registered workers. */
    public void perform(String command, Object arg) {
        runCommand(command);
    }

    /**
     * Runs the Worker registered under the name and keeps its result under workspace key 21177 (true
     * while it runs: the command started); when it succeeded, shows its results dialog if it has one.
     */
    static boolean runCommand(String command) {
        boolean result = false;
        // Set to true first so code run by the worker reads the command as started.
        WorkSpace.getInstance().set(COMMAND_RESULT, true);
        try {
            // An unknown name makes COMMANDS.get return null; Class.forName then throws
            // NullPointerException, and the result stays false. Exceptions other than the caught
            // ones pass through and leave the key at true.
            Worker worker = (Worker) Class.forName(COMMANDS.get(command)).getDeclaredConstructor().newInstance();
            result = worker.doJob();
        } catch (ReflectiveOperationException | NullPointerException e) {
            e.printStackTrace();
        }
        WorkSpace.getInstance().set(COMMAND_RESULT, result);
        // The result dialog is modal, so runCommand returns only after the user closes it.
        if (result && RESULT_DIALOGS.containsKey(command)) {
            try {
                ((CGHDialog) Class.forName(RESULT_DIALOGS.get(command)).getDeclaredConstructor().newInstance()).display();
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** The main menu: one toggle button a page, and the pages in a card layout. */
    public class CytoUpdatedMenuBar {

        private final JToolBar toolBar = new JToolBar();
        private final JPanel pages = new JPanel(new CardLayout());
        private final Map<String, JToggleButton> buttons = new LinkedHashMap<String, JToggleButton>();
        private String selection;

        CytoUpdatedMenuBar() {
            toolBar.setFloatable(false);
            // The group keeps one entry selected at a time: selecting a button deselects the
            // others.
            ButtonGroup group = new ButtonGroup();
            for (String[] page : PAGES) {
                final String name = page[0];
                JToggleButton button = new JToggleButton(name);
                button.setName(name);
                button.addActionListener(e -> inDirectlyChangeMainMenuSelection(name));
                group.add(button);
                toolBar.add(button);
                buttons.put(name, button);
            }
            Object onlyTechnician = WorkSpace.getInstance().get(CytoWorkspaceKeys.AUTH_IS_ONLY_TECHNICIAN);
            // Disabled only when the flag is Boolean TRUE. The flag is read once, so later changes
            // to it do not affect the button.
            buttons.get("Configure").setEnabled(!Boolean.TRUE.equals(onlyTechnician));
        }

        /** Shows the page of the given main-menu entry, as if the user had chosen it. */
        public void inDirectlyChangeMainMenuSelection(String name) {
            String[] page = page(0, name);
            // The page being left gets callSaveOnDirty when it is a CGHDialog, even when the same
            // entry is chosen again.
            if (selection != null) {
                Object current = view(page(0, selection)).getViewComponent();
                if (current instanceof CGHDialog) {
                    ((CGHDialog) current).callSaveOnDirty();
                }
            }
            Object screen = view(page).getViewComponent();
            // Pages that are not a MainMenuPage, such as the empty placeholder, are shown as they
            // are.
            Component panel = screen instanceof MainMenuPage ? ((MainMenuPage) screen).getPane() : (Component) screen;
            // Adds a page on first show, and again after CGHDialog.display has moved its pane into
            // a dialog.
            if (panel.getParent() != pages) {
                pages.add(panel, name);
            }
            ((CardLayout) pages.getLayout()).show(pages, name);
            buttons.get(name).setSelected(true);
            selection = name;
            // the shown main-menu entry (30246) and its sub tab (30219), read by the pages
            WorkSpace.getInstance().set(30246, name);
            WorkSpace.getInstance().set(30219, "sub_" + name.toLowerCase());
            // Loads data on first show, or every time for pages without lazy loading.
            if (screen instanceof MainMenuPage) {
                ((MainMenuPage) screen).showInFrame();
            }
            pages.revalidate();
        }
    }
}
