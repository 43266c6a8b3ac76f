/*
 * Drives the run-workflow wizard and the Review page of a running TestProgram through Swing, then
 * checks both the visible tables and the database rows the actions leave behind. Before each test,
 * emptyStep clears the test rows and output folders, stores the samples' design and brings the
 * Workflow page back to an empty first step. The helpers find a showing table by its model class
 * and a button by its message text. perform clicks on the event thread and answers every window
 * that opens, collecting message texts for the assertions. All test data is marked by 'I ' names,
 * 'Lab_' job names and the array id I_MA_RE, which removeRows deletes before and after the class.
 */
package com.telvizo.cyto.ui.workflow;

import static com.telvizo.cgh.TestProgram.find;
import static com.telvizo.cgh.TestProgram.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cyto.ui.review.NewReviewUI;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.sampleutility.ui.SAFImporterFileChooserDialog;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Steps 2 and 3 of the run-workflow wizard and the re-analysis of stored arrays, driven on the
 * Workflow page as a user does it: the sample attribute file and the attribute table (Describe
 * Samples), the job names and their renaming (Summary), Review's Reanalyze run again; then the
 * rules of the sample attribute file's refusals and of the renaming.
 */
public class DescribeSummaryReanalyzeTest {

    /**
     * getAbsoluteFile resolves the relative path against the working directory, so the tests must
     * be run from the directory that holds 001_telvizo.
     */
    static final File SAMPLES = new File("001_telvizo/src/test/resources/samples").getAbsoluteFile();
    /**
     * The sample files imported on step 1. Their barcodes 252192410002 to 252192410004 are the
     * display names shown until the attribute file renames the rows, and the first file is the
     * path stored for the reanalyzed array.
     */
    static final String[] FE = { "US10000001_252192410002_S01_CGH.txt", "US10000001_252192410003_S01_CGH.txt",
            "US10000001_252192410004_S01_CGH.txt" };
    /**
     * Resolved under SAMPLES by perform when a chooser opens; applying it turns the three rows
     * into Patient A, B and C.
     */
    static final String SAF = "samples-attributes.txt";
    static final String DESIGN = "021924_20080101";
    /**
     * The header text of the display-name column, taken from the messages so column() finds it by
     * the same text the table shows.
     */
    static final String GDN = CGHMessages.getMessage(81397);
    /**
     * An SQL list of every display name the tests give to arrays, pasted into removeRows and the
     * job query so that only these arrays' rows are touched.
     */
    static final String GDNS = "('Patient A', 'Patient B', 'Patient C', 'I Reanalyzed', 'I Dup')";

    @BeforeClass
    public static void start() throws Exception {
        // Rows are removed before the application starts, so rows left by an earlier aborted run
        // are not loaded into it.
        removeRows();
        TestProgram.start();
    }

    @AfterClass
    public static void removeRows() {
        // Both subqueries select from tables deleted further down, so the deletes run from results
        // up to arrays; deleting the arrays first would leave every later subquery empty.
        String arrays = "(select id from cyto_microarray where gdn in " + GDNS + " or id = 'I_MA_RE')";
        String records = "(select recordid from cyto_records where arrayid in " + arrays + ")";
        sql("delete from cyto_record_results where recordid in " + records);
        sql("delete from cyto_record_subresults where recordid in " + records);
        sql("delete from cyto_records where arrayid in " + arrays);
        // Jobs without an array, such as the I_JOB_USED rows, are caught by name. In Java
        // "Lab\\_%" becomes Lab\_% in SQL, where the backslash makes the underscore a literal
        // character instead of a single-character wildcard.
        sql("delete from cyto_workflow_job where microarrayid in " + arrays + " or name like 'I %' or name like 'Lab\\_%'");
        sql("delete from cyto_microarray where id in " + arrays);
    }

    /** The output folders of the jobs the tests run. */
    static void removeFolders() throws Exception {
        for (String job : List.of("Lab_Male_Patient A_AUTO2", "Lab_Female_Patient B", "Lab_Unknown_Patient C_AUTO1", "I Second Run")) {
            File folder = new File(CGHUtil.getFEOutputPath(job, false));
            if (folder.exists()) {
                // Paths are deleted deepest first because File.delete fails on a directory that
                // still has entries; the try block closes the walk's stream.
                try (Stream<Path> paths = Files.walk(folder.toPath())) {
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
    }

    @AfterClass
    public static void end() throws Exception {
        removeFolders();
    }

    /** Each test starts on an empty step 1 of the Workflow page, with the sample files' design stored. */
    @Before
    public void emptyStep() throws Exception {
        removeRows();
        removeFolders();
        // on conflict do nothing keeps a single design row across repeated tests and runs.
        sql("insert into cyto_designs (id, name, genomebuild) values (?, '021924_D_F_20080101', 'hg19') on conflict do nothing", DESIGN);
        // Menu switching must happen on the event thread; onEdt takes a Callable, hence the null
        // return.
        onEdt(() -> {
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Workflow");
            return null;
        });
        // Two passes, each inside its own perform so any window a click opens gets answered; a
        // matching button that is not showing or not enabled is skipped.
        for (int step = 0; step < 2; step++) {
            perform(() -> {
                for (AbstractButton b : find(CGHUIManager.frame.getContentPane(), AbstractButton.class)) {
                    if (b.isShowing() && b.isEnabled() && CGHMessages.getMessage(81575).equals(b.getText())) {
                        b.doClick();
                    }
                }
            });
        }
        // Rows left on step 1 are all selected and removed with the 81068 button; this runs in
        // perform because the removal may ask for confirmation.
        perform(() -> {
            if (table(ImportSamplesTableModel.class).getRowCount() > 0) {
                table(ImportSamplesTableModel.class).selectAll();
                button(81068).doClick();
            }
        });
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void describeSamplesTakesTheAttributeFileCopiesCombosAndShowsChosenAttributes() throws Exception {
        toDescribeStep();
        // Before the attribute file is applied, each display name is the barcode taken from the
        // file name.
        assertEquals(List.of("252192410002", "252192410003", "252192410004"), column(GDN));

        // The chooser opened by 81591 receives SAF. The only message expected is pattern 80430
        // filled with the file name, 3 and 0.
        List<String> messages = perform(() -> button(81591).doClick(), SAF);
        assertEquals(List.of(CGHMessages.getPattern(80430, new Object[] { SAF, "3", "0" })), messages);
        assertEquals(List.of("Patient A", "Patient B", "Patient C"), column(GDN));
        assertEquals(List.of("Male", "Female", "Unknown"), column(CGHMessages.getMessage(80574)));
        assertEquals(List.of("Patient A DNA", "Female reference", "Patient C DNA"), column(CGHMessages.getMessage(83181)));
        // The 81726 column holds, per row, one of the header texts 83181 or 83182; only Patient
        // B's row shows 83182.
        assertEquals(List.of(CGHMessages.getMessage(83181), CGHMessages.getMessage(83182), CGHMessages.getMessage(83181)),
                column(CGHMessages.getMessage(81726)));
        SampleParameters samples = SampleParameters.getInstance();
        // Rows are also checked in SampleParameters directly, indexed from 0: row 1 (Patient B)
        // has polarity -1, and row 0 keeps the Sample Notes value from the file.
        assertEquals(-1, samples.getPolarity(1));
        assertEquals("gain expected on chr1", samples.getOtherValues(0).get("Sample Notes"));

        // a combo value chosen in one of the selected rows goes to all of them
        onEdt(() -> {
            JTable table = table(DescribeSampleTableModel.class);
            table.setRowSelectionInterval(1, 2);
            int gender = table.getColumnModel().getColumnIndex(CGHMessages.getMessage(80574));
            table.editCellAt(1, gender);
            ((JComboBox<?>) table.getEditorComponent()).setSelectedItem("Male");
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            return null;
        });
        assertEquals(List.of("Male", "Male", "Male"), column(CGHMessages.getMessage(80574)));
        assertEquals("Male", samples.getGender(2));

        // Show/Hide Attributes: Polarity added to the table
        assertFalse(headers().contains("Polarity"));
        // Every list in the dialog from 80532 is searched, but Polarity is picked only in a
        // showing list. break leaves only the inner loop, and 80164 is clicked whether or not
        // Polarity was found.
        perform(() -> button(80532).doClick(), dialog -> {
            for (JList<?> list : find(dialog, JList.class)) {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if ("Polarity".equals(list.getModel().getElementAt(i)) && list.isShowing()) {
                        list.setSelectedIndex(i);
                        click(dialog, 6033);
                        click(dialog, 80104);
                        break;
                    }
                }
            }
            click(dialog, 80164);
        });
        assertTrue(headers().toString(), headers().contains("Polarity"));
        // Values are shown through String.valueOf, so the model's polarities 1, -1 and 1 compare
        // as strings.
        assertEquals(List.of("1", "-1", "1"), column("Polarity"));

        // Next validates the table and shows the summary of the three samples
        perform(() -> button(80177).doClick());
        // The key set is sorted because a HashMap's key order is not fixed.
        assertEquals(List.of("Patient A", "Patient B", "Patient C"), new ArrayList<String>(summary().getJobNameMap().keySet().stream().sorted().toList()));
    }

    @Test
    public void summaryNamesJobsByDateOrSampleAttributesAndRenamesNamesInUseOnRun() throws Exception {
        toDescribeStep();
        perform(() -> button(81591).doClick(), SAF);
        perform(() -> button(80177).doClick());
        SummaryParamPanel summary = summary();
        String dated = onEdt(() -> summary.textJobName.getText());
        // The dated default is message 83300, an underscore, a two-digit day, a capitalized
        // three-letter month and a four-digit year, then an underscore, an hour of one or two
        // digits, and minutes and seconds joined by dots.
        assertTrue(dated, dated.matches(CGHMessages.getMessage(83300) + "_\\d{2}[A-Z][a-z]{2}\\d{4}_\\d{1,2}\\.\\d{2}\\.\\d{2}"));
        // With no attribute naming, all three samples share the one dated job name and each
        // sample's output name is its display name.
        assertEquals(Map.of("Patient A", dated, "Patient B", dated, "Patient C", dated), summary.getJobNameMap());
        assertEquals(Map.of("Patient A", "Patient A", "Patient B", "Patient B", "Patient C", "Patient C"),
                summary.getSampleOutputNameMap());

        // The workspace's settings map is changed in place. The old values are kept in before and
        // restored in finally; a key that was absent comes back as a key mapped to null.
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> settings = (HashMap<Object, Object>) WorkSpace.getInstance().get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
        Map<Object, Object> naming = new LinkedHashMap<Object, Object>();
        naming.put(CytoWorkspaceKeys.JOB_NAME_DIR_USE_SAMPLE_ATTRIBUTE, "true");
        // The job name becomes the prefix followed by the Gender and Global Display Name values,
        // joined by underscores and with no time stamp: for Patient A this gives Lab_Male_Patient
        // A.
        naming.put(CytoWorkspaceKeys.JOB_NAME_DIR_SAMPLE_ATTRS, "Gender:Global Display Name");
        naming.put(CytoWorkspaceKeys.JOB_NAME_DIR_USE_PREFIX_TEXT, "true");
        naming.put(CytoWorkspaceKeys.JOB_NAME_PREFIX_TEXT, "Lab");
        naming.put(CytoWorkspaceKeys.JOB_NAME_DIR_USE_TIME_STAMP, "false");
        naming.put(CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_USE_SAMPLE_ATTRS, "true");
        naming.put(CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_SAMPLE_ATTRS, "Green Sample");
        Map<Object, Object> before = new HashMap<Object, Object>();
        for (Object key : naming.keySet()) {
            before.put(key, settings.get(key));
        }
        settings.putAll(naming);
        try {
            // Leaving step 3 and pressing Next again rebuilds the summary from the changed
            // settings.
            perform(() -> button(81575).doClick());
            perform(() -> button(80177).doClick());
            assertEquals(Map.of("Patient A", "Lab_Male_Patient A", "Patient B", "Lab_Female_Patient B", "Patient C",
                    "Lab_Unknown_Patient C"), summary.getJobNameMap());
            assertEquals(Map.of("Patient A", "Patient A DNA", "Patient B", "Female reference", "Patient C", "Patient C DNA"),
                    summary.getSampleOutputNameMap());
            // With attribute naming on, the single job-name field is disabled.
            assertFalse(onEdt(() -> summary.textJobName.isEnabled()));

            // names in use (a job of that name, or its output folder) are offered the next free _AUTO<n>
            sql("insert into cyto_workflow_job (workflowid, status, name) values ('I_JOB_USED1', 3, 'Lab_Male_Patient A'),"
                    + " ('I_JOB_USED2', 3, 'Lab_Male_Patient A_AUTO1') on conflict do nothing");
            File folder = new File(CGHUtil.getFEOutputPath("Lab_Unknown_Patient C", false));
            folder.mkdirs();
            List<String> shown = new ArrayList<String>();
            // Run (80143) opens a dialog whose text components are collected before 9000 is
            // clicked; the folder is removed right after so later tests do not see it.
            perform(() -> button(80143).doClick(), dialog -> {
                for (JTextComponent text : find(dialog, JTextComponent.class)) {
                    shown.add(text.getText());
                }
                click(dialog, 9000);
            });
            folder.delete();
            // The first text shown must contain pattern 83299 filled with Patient A's old and new
            // names.
            assertTrue(shown.toString(), shown.get(0).contains(CGHMessages.getPattern(83299,
                    new String[] { "Lab_Male_Patient A", "Lab_Male_Patient A_AUTO2" })));
            assertEquals(Map.of("Patient A", "Lab_Male_Patient A_AUTO2", "Patient B", "Lab_Female_Patient B", "Patient C",
                    "Lab_Unknown_Patient C_AUTO1"), summary.getJobNameMap());
            // Run records the jobs under their new names, the run's folder named after the first
            String folderOfA = new File(CGHUtil.getFEOutputPath("Lab_Male_Patient A_AUTO2", true)).getPath();
            List<String> jobs = new ArrayList<String>();
            // ->> reads the JSON property as text, order by 1 sorts by display name so the list
            // order is fixed, and new File(...).getPath() normalizes separators before comparing.
            NewDatabaseConnectionManager.getJDBCTemplate().query("select m.gdn, w.name, w.properties ->> 'FE_OUTPUT_MODIFIED_FOLDER'"
                    + " from cyto_workflow_job w join cyto_microarray m on (m.id = w.microarrayid) where m.gdn in " + GDNS
                    + " order by 1", rs -> {
                        jobs.add(rs.getString(1) + " " + rs.getString(2) + " " + new File(rs.getString(3)).getPath());
                    });
            assertEquals(List.of("Patient A Lab_Male_Patient A_AUTO2 " + folderOfA, "Patient B Lab_Female_Patient B " + folderOfA,
                    "Patient C Lab_Unknown_Patient C_AUTO1 " + folderOfA), jobs);
        } finally {
            // The restore and the delete of the I_JOB_USED rows run even when an assertion fails;
            // the other rows are left to removeRows.
            settings.putAll(before);
            sql("delete from cyto_workflow_job where workflowid like 'I_JOB_USED%'");
        }
    }

    @Test
    public void reviewReanalyzeFillsStepOneWithTheStoredArrayAndRunsItAgain() throws Exception {
        // The stored array has status 3 and a File Path pointing at FE[0], with the JSON bound as
        // a parameter and cast to jsonb.
        sql("insert into cyto_microarray (id, name, gdn, polarity, designid, arrayid, gender, properties) values ('I_MA_RE',"
                + " 'I Reanalyzed', 'I Reanalyzed', '1', ?, '252192410002', 'Female', ?::jsonb) on conflict do nothing", DESIGN,
                "{\"Status\": \"3\", \"barcode\": \"252192410002\", \"File Path\": \"" + new File(SAMPLES, FE[0]) + "\"}");
        sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid, other_settings) values ('I_JOB_RE', 3,"
                + " 'I First Run', 'I_MA_RE', '{\"ANALYSIS_METHOD_ID\": \"Workflow13155557251312507542\"}') on conflict do nothing");
        // The record ties job I_JOB_RE to the array; per the note below, Review lists the job as
        // Analyzed because of it.
        sql("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name) values ('I_REC_RE', 'I_JOB_RE',"
                + " 'I_MA_RE', ?, 1, 'I Reanalyzed') on conflict do nothing", DESIGN);

        onEdt(() -> {
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review");
            return null;
        });
        NewReviewUI review = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance()
                .getCGHComponent("view_JideReviewDialog")).getViewComponent();
        // the job is listed, analyzed (from its record)
        for (int wait = 0; wait < 60 && !"Analyzed".equals(onEdt(() -> reviewStatus(review, "I_JOB_RE"))); wait++) {
            Thread.sleep(500);
            onEdt(() -> {
                review.refreshJobIds();
                review.updateTable();
                return null;
            });
        }
        assertEquals("Analyzed", onEdt(() -> reviewStatus(review, "I_JOB_RE")));
        // The job is marked checked directly, then 81099 is clicked. This must open no message and
        // must set IS_REANALYZE_SAMPLES in the workspace.
        List<String> messages = perform(() -> {
            review.checkedJobs.add("I_JOB_RE");
            button(81099).doClick();
        });
        assertEquals(List.of(), messages);
        assertEquals(Boolean.TRUE, WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES));

        // step 1 holds the stored array as an already imported row
        JTable rows = onEdt(() -> table(ImportSamplesTableModel.class));
        assertEquals(List.of("I Reanalyzed"), onEdt(() -> List.of(rows.getValueAt(0, 0))));
        assertEquals(1, rows.getRowCount());
        // The stored array appears as the single row of step 1, with type 0 in SampleParameters.
        assertEquals(Integer.valueOf(0), SampleParameters.getInstance().getType(0));
        onEdt(() -> {
            // the user opens the row's list and checks a method
            rows.editCellAt(0, 1);
            CheckBoxListExComboBox methods = find((Container) rows.getEditorComponent(), CheckBoxListExComboBox.class).get(0);
            methods.setPopupVisible(true);
            methods.setSelectedItem("Default Analysis Method - CGH");
            methods.setPopupVisible(false);
            if (rows.isEditing()) {
                rows.getCellEditor().stopCellEditing();
            }
            return null;
        });
        // Two presses of Next reach step 2 and then the summary, neither opening a message; in
        // between, step 2 shows the stored display name.
        assertEquals(List.of(), perform(() -> button(80177).doClick()));
        assertEquals(List.of("I Reanalyzed"), column(GDN));
        assertEquals(List.of(), perform(() -> button(80177).doClick()));
        onEdt(() -> {
            summary().textJobName.setText("I Second Run");
            return null;
        });
        // Run under the typed name must open no message. The new job is found as the array's job
        // other than I_JOB_RE, with workflow_type 5 and the chosen method's name in
        // other_settings.
        assertEquals(List.of(), perform(() -> button(80143).doClick()));
        assertEquals(List.of("I Second Run 5 Default Analysis Method - CGH"), NewDatabaseConnectionManager.getJDBCTemplate()
                .queryForList("select name || ' ' || workflow_type || ' ' || (other_settings ->> 'ANALYSIS_METHOD_NAME')"
                        + " from cyto_workflow_job where microarrayid = 'I_MA_RE' and workflowid <> 'I_JOB_RE'", String.class));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void sampleAttributeFilesAreRefusedWithoutArrayIdOrNameAndRowsWithBadValuesSkipped() throws Exception {
        toDescribeStep();
        // The chooser is built directly and its importFile is called without opening a window.
        // imported is an array so the lambda can set a value it captures.
        SAFImporterFileChooserDialog chooser = new SAFImporterFileChooserDialog();
        boolean[] imported = new boolean[1];

        // a needed column missing: nothing imported
        List<String> messages = perform(() -> imported[0] = importFile(chooser, new File(SAMPLES, "samples-attributes-no-array-id.txt")));
        assertFalse(imported[0]);
        assertEquals(List.of(CGHMessages.getMessage(84262) + "Array ID"), messages);
        // The second refusal names Global Display Name, and after both refusals the table still
        // shows the barcodes.
        File noName = saf("Array ID\tPolarity", "252192410002\t1");
        messages = perform(() -> imported[0] = importFile(chooser, noName));
        assertFalse(imported[0]);
        assertEquals(List.of(CGHMessages.getMessage(84262) + "Global Display Name"), messages);
        assertEquals(List.of("252192410002", "252192410003", "252192410004"), column(GDN));

        // a bad polarity and a name repeated in the file: those rows are skipped (after a confirmation)
        File badRows = saf("Array ID\tGlobal Display Name\tPolarity\tGender", "252192410002\tI Bad Polarity\t2\tMale",
                "252192410003\tI Dup\t1\tMale", "252192410004\tI Dup\t-1\tFemale");
        messages = perform(() -> importFile(chooser, badRows));
        // The first message starts with 31004 and is answered with its first option; 32277 and
        // 32278 must appear among the later messages.
        assertTrue(messages.toString(), messages.get(0).startsWith(CGHMessages.getMessage(31004)));
        assertTrue(messages.toString(), messages.containsAll(List.of(CGHMessages.getMessage(32277), CGHMessages.getMessage(32278))));
        assertEquals(List.of("252192410002", "I Dup", "252192410004"), column(GDN));

        // a gender not among its values, a special character, a name over 50 characters: no valid row
        File noValidRow = saf("Array ID\tGlobal Display Name\tPolarity\tGender", "252192410002\tI Gender\t1\tM",
                "252192410003\tI Slash/Name\t1\tMale", "252192410004\tI " + "L".repeat(50) + "\t1\tMale");
        messages = perform(() -> importFile(chooser, noValidRow));
        assertTrue(messages.toString(), messages.containsAll(List.of(CGHMessages.getMessage(32277), CGHMessages.getMessage(32279),
                CGHMessages.getMessage(31063))));
        assertEquals(List.of("252192410002", "I Dup", "252192410004"), column(GDN));
    }

    @Test
    public void jobNamesInUseAreRenamedToTheNextFreeAutoNumber() throws Exception {
        // Two 19-value rows are given straight to SampleParameters, skipping the import; the
        // samples are named I S0 and I S1.
        Object[][] rows = new Object[2][19];
        for (int i = 0; i < 2; i++) {
            rows[i] = new Object[] { "I S" + i, 1, 1, "", DESIGN, "hg19", "Ready", "25219241000" + i, "", "", "", "Green Sample (Cy3)",
                    5, " ", " ", "", false, null, null };
        }
        SampleParameters samples = SampleParameters.getInstance();
        samples.setSampleParameters(2, rows);
        // Taken names: I Rename, I Rename_AUTO1, I Other_AUTO1 and I Other_AUTO2.
        sql("insert into cyto_workflow_job (workflowid, status, name) values ('I_JOB_R1', 3, 'I Rename'), ('I_JOB_R2', 3,"
                + " 'I Rename_AUTO1'), ('I_JOB_R3', 3, 'I Other_AUTO1'), ('I_JOB_R4', 3, 'I Other_AUTO2') on conflict do nothing");
        try {
            // I S0 goes past the taken _AUTO1 to I Rename_AUTO2. I S1's name already ends in
            // _AUTO1, and the expected result is I Other_AUTO3, not a second suffix: the number
            // counts up past both taken suffixes of I Other.
            Map<String, String> names = new HashMap<String, String>(Map.of("I S0", "I Rename", "I S1", "I Other_AUTO1"));
            // The dialog gets a copy and the map itself; only the second map, names, is expected
            // to change in place.
            ConfirmJobNameExistsDialog dialog = new ConfirmJobNameExistsDialog(new HashMap<String, String>(names), names);
            onEdt(() -> {
                dialog.changeJobNameWithoutUserIntimation();
                return null;
            });
            assertEquals(Map.of("I S0", "I Rename_AUTO2", "I S1", "I Other_AUTO3"), names);
            assertTrue(dialog.isUserWantsToRename);
        } finally {
            // The two rows are removed even on failure; the jobs go with removeRows through the 'I
            // %' pattern.
            samples.removeElementByRow(new int[] { 0, 1 });
        }
    }

    // ------------------------------------------------------------------ driving the page

    /** Select Samples with the sample FE files, then Next to Describe Samples. */
    static void toDescribeStep() throws Exception {
        // The chooser opened by 81070 receives all three FE files; three rows must appear before
        // Next, which must open no message.
        perform(() -> button(81070).doClick(), FE);
        assertEquals(3, (int) onEdt(() -> table(ImportSamplesTableModel.class).getRowCount()));
        assertEquals(List.of(), perform(() -> button(80177).doClick()));
    }

    /** The Status Review shows for the job (on whichever page); null when it is not listed. */
    static Object reviewStatus(NewReviewUI review, String jobId) {
        // indexOf gives -1 when the job is not listed. The status column is found by header 81250
        // and turned into a model index, because the value is read from the model.
        int row = review.getJobIds().indexOf(jobId);
        int status = review.getMandatoryTable().getColumn(CGHMessages.getMessage(81250)).getModelIndex();
        return row < 0 ? null : review.getReviewTableModel().getValueAt(row, status);
    }

    /**
     * Wraps checked exceptions in AssertionError so that Runnable lambdas can call the import.
     */
    static boolean importFile(SAFImporterFileChooserDialog chooser, File file) {
        try {
            return chooser.importFile(file, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static File saf(String... lines) throws Exception {
        // The temp file is removed when the JVM exits; Files.write writes the lines as UTF-8, each
        // ending with the line separator.
        File file = File.createTempFile("saf", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), List.of(lines));
        return file;
    }

    static NewRunWorkflowDialog wizard() {
        return (NewRunWorkflowDialog) WorkSpace.getInstance().get(CytoWorkspaceKeys.RUN_WORKFLOW_DIALOG_NEW);
    }

    static SummaryParamPanel summary() {
        // The summary is the wizard's step3, taken from the wizard stored in the workspace under
        // RUN_WORKFLOW_DIALOG_NEW.
        return (SummaryParamPanel) wizard().step3;
    }

    /**
     * The first showing table whose model is an instance of the class; the showing check skips
     * tables of pages that are not displayed.
     */
    static JTable table(Class<?> model) {
        for (JTable table : find(CGHUIManager.frame.getContentPane(), JTable.class)) {
            if (model.isInstance(table.getModel()) && table.isShowing()) {
                return table;
            }
        }
        throw new AssertionError("no table of " + model.getSimpleName());
    }

    static List<String> headers() throws Exception {
        return onEdt(() -> {
            JTable table = table(DescribeSampleTableModel.class);
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < table.getColumnCount(); i++) {
                names.add(table.getColumnName(i));
            }
            return names;
        });
    }

    /** The values of the Describe Samples table's column of that header. */
    static List<String> column(String header) throws Exception {
        return onEdt(() -> {
            JTable table = table(DescribeSampleTableModel.class);
            // getColumnIndex throws IllegalArgumentException when no column has that header; rows
            // and columns are read in view order.
            int column = table.getColumnModel().getColumnIndex(header);
            List<String> values = new ArrayList<String>();
            for (int row = 0; row < table.getRowCount(); row++) {
                values.add(String.valueOf(table.getValueAt(row, column)));
            }
            return values;
        });
    }

    /**
     * The first showing button in the main frame with the message's text, whether or not it is
     * enabled; an AssertionError is thrown when none matches.
     */
    static AbstractButton button(int message) {
        for (AbstractButton b : find(CGHUIManager.frame.getContentPane(), AbstractButton.class)) {
            if (CGHMessages.getMessage(message).equals(b.getText()) && b.isShowing()) {
                return b;
            }
        }
        throw new AssertionError("no button " + CGHMessages.getMessage(message));
    }

    /**
     * The first enabled button in the container with that text is clicked; when none matches,
     * nothing happens.
     */
    static void click(Container dialog, int message) {
        for (AbstractButton b : find(dialog, AbstractButton.class)) {
            if (CGHMessages.getMessage(message).equals(b.getText()) && b.isEnabled()) {
                b.doClick();
                return;
            }
        }
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        List<T> result = new ArrayList<T>();
        Exception[] failure = new Exception[1];
        // invokeAndWait blocks until the call has run and cannot be called from the event thread
        // itself. An Exception from the call is caught there and rethrown on the calling thread;
        // Errors reach the caller wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return result.get(0);
    }

    static List<String> perform(Runnable action, String... files) throws Exception {
        // With no handler, windows that are neither choosers nor messages are disposed.
        return perform(action, null, files);
    }

    /**
     * Runs the action on the event thread and answers the windows it opens meanwhile: a file
     * chooser gets the sample files, a message is answered with its first choice (OK, Yes) and its
     * text returned (not that of the attribute mapping, a table); another dialog goes once to
     * other (else it is closed).
     */
    static List<String> perform(Runnable action, Consumer<Container> other, String... files) throws Exception {
        List<String> messages = new ArrayList<String>();
        // Holds the windows already passed to other, so each is handed over only once even when it
        // is looked at again.
        Set<Window> handled = new HashSet<Window>();
        TestProgram.answerDialogs(action, 600, w -> {
            Container content = w.getContentPane();
            List<JFileChooser> choosers = find(content, JFileChooser.class);
            List<JOptionPane> panes = find(content, JOptionPane.class);
            // The file names are resolved under SAMPLES. A multi-selection chooser gets them all;
            // otherwise it gets only the first.
            if (!choosers.isEmpty()) {
                File[] chosen = new File[files.length];
                for (int i = 0; i < files.length; i++) {
                    chosen[i] = new File(SAMPLES, files[i]);
                }
                if (choosers.get(0).isMultiSelectionEnabled()) {
                    choosers.get(0).setSelectedFiles(chosen);
                } else {
                    choosers.get(0).setSelectedFile(chosen[0]);
                }
                choosers.get(0).approveSelection();
            } else if (!panes.isEmpty()) {
                JOptionPane pane = panes.get(0);
                // A message whose content holds a JTable is answered but its text is not recorded.
                if (!(pane.getMessage() instanceof Container && !find((Container) pane.getMessage(), JTable.class).isEmpty())) {
                    messages.add(text(pane.getMessage()));
                }
                // The first of the pane's options, or OK_OPTION when the pane has none, closes the
                // message.
                pane.setValue(pane.getOptions() != null ? pane.getOptions()[0] : Integer.valueOf(JOptionPane.OK_OPTION));
            } else if (other != null) {
                // answered once, after this look (its buttons may open messages)
                if (handled.add(w)) {
                    // invokeLater runs the handler after this callback returns, so windows opened
                    // by its clicks are answered by later looks.
                    SwingUtilities.invokeLater(() -> other.accept(content));
                }
            } else {
                w.dispose();
            }
        });
        return messages;
    }

    /** The text of a message: a string, or the texts in a component. */
    static String text(Object message) {
        // Labels and text components are read in the order find returns them, each followed by a
        // newline; any other message becomes String.valueOf(message).
        if (message instanceof Container) {
            StringBuilder text = new StringBuilder();
            for (JComponent c : find((Container) message, JComponent.class)) {
                if (c instanceof JLabel) {
                    text.append(((JLabel) c).getText()).append('\n');
                } else if (c instanceof JTextComponent) {
                    text.append(((JTextComponent) c).getText()).append('\n');
                }
            }
            return text.toString();
        }
        return String.valueOf(message);
    }
}
