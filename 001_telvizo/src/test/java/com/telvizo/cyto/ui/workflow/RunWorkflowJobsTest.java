/*
 * Drives the Workflow page against the database, checking submitted jobs and what the analysis
 * engine makes of them. Arrays are submitted through the wizard's buttons, directly through
 * NewRunWorkflowDialog.onRun, or as waiting job rows inserted by SQL; endState then polls
 * cyto_workflow_job until the job leaves the waiting and running states, and the test checks the
 * rows and report files that resulted. Swing state is touched only inside invokeAndWait, while all
 * sleeping and waiting happens on the test thread, so the event thread stays free to process
 * clicks and dialogs. removeRows runs both before and after the class and deletes everything tied
 * to G9_ or wizard GDNs, plus the designs added here. The tests share the SampleParameters and
 * WorkSpace singletons, so each test first returns to the Workflow page and clears the samples.
 */
package com.telvizo.cyto.ui.workflow;

import static com.telvizo.cgh.TestProgram.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cyto.ui.review.NewReviewUI;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.jidesoft.paging.PageNavigationSupport;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The wizard's Run: CREATE_JOB_PER_ARRAY records one waiting job per array, and the analysis
 * engine (the stand-in started with the program) turns each into an analysed record.
 */
public class RunWorkflowJobsTest {

    /**
     * Resolved against the working directory, so the tests assume they run from the folder that
     * holds 001_telvizo; feRow and feCopy build the sample paths from it.
     */
    static final File SAMPLES = new File("001_telvizo/src/test/resources/samples").getAbsoluteFile();
    /**
     * The wizard test checks that the job stored exactly this name, and analyse concatenates it
     * into a JSON literal, so it must not contain a double quote.
     */
    static final String METHOD = "Default Analysis Method - CGH";
    /** The barcodes (and so the GDNs) of the arrays the wizard test submits. */
    static final String[] WIZARD_GDNS = { "252192419902", "252192419904" };
    /**
     * The design id the wizard test expects its arrays to get from the sample FE files.
     */
    static final String DESIGN = "021924_20080101";
    /**
     * True only when start inserted DESIGN itself (update returned 1), so removeRows deletes that
     * design only then and leaves a row that already existed.
     */
    static boolean designAdded;

    /**
     * Holds the FE copies, known.txt and the job output folders of all tests; the rule deletes it
     * after the class, which is why removeRows leaves folders under its root alone.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // The program must be running before any SQL or UI call here; removeRows then clears rows
        // left by an earlier run that stopped before its AfterClass.
        TestProgram.start();
        removeRows();
        // TD_G9 is the design that feRow and analyse give their arrays; on conflict do nothing
        // stops a leftover row from failing the insert.
        sql("insert into cyto_designs (id, name, genomebuild) values ('TD_G9', 'G9 Design', 'hg19') on conflict do nothing");
        // the design of the sample FE files, as Add Design stores it
        designAdded = db().update("insert into cyto_designs (id, name, genomebuild) values (?, '021924', 'hg19') on conflict do nothing",
                DESIGN) == 1;
        SwingUtilities.invokeAndWait(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Workflow"));
    }

    @Before
    public void onTheWorkflowPageWithoutSamples() throws Exception {
        // SampleParameters is a singleton a previous test may have filled, so each test starts
        // with no samples on the Workflow page.
        SwingUtilities.invokeAndWait(() -> {
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Workflow");
            SampleParameters.getInstance().clearAll();
        });
    }

    @AfterClass
    public static void removeRows() throws Exception {
        // Subquery reused by every step below: the arrays this class made, either G9_ GDNs (the
        // backslash makes the underscore literal, since LIKE would otherwise let it match any one
        // character) or the wizard barcodes.
        String arrays = "select id from cyto_microarray where gdn like 'G9\\_%' or gdn in ('" + String.join("', '", WIZARD_GDNS) + "')";
        // Output folders are found through the jobs' JSON properties, so they must be deleted
        // before the job rows that hold their paths.
        for (Map<String, Object> job : db().queryForList("select properties ->> 'JOB_OUTPUT_DIR' as dir, properties ->>"
                + " 'JOB_OUTPUT_FOLDER_NAME' as name from cyto_workflow_job where microarrayid in (" + arrays + ")")) {
            // A job lacking either key made no folder to delete, and folders under the temporary
            // root are left for the ClassRule to remove.
            if (job.get("dir") != null && job.get("name") != null && !tmp.getRoot().getPath().equals(job.get("dir"))) {
                FileUtils.deleteDirectory(new File((String) job.get("dir"), (String) job.get("name")));
            }
        }
        // Records are reached through their arrays, so this subquery only finds them while the
        // arrays still exist.
        String records = "select recordid from cyto_records where arrayid in (" + arrays + ")";
        // Deletes run from child to parent: results and subresults by record, then records, jobs
        // and stat parameters by array, then the arrays themselves.
        sql("delete from cyto_record_results where recordid in (" + records + ")");
        sql("delete from cyto_record_subresults where recordid in (" + records + ")");
        sql("delete from cyto_records where arrayid in (" + arrays + ")");
        sql("delete from cyto_workflow_job where microarrayid in (" + arrays + ")");
        sql("delete from cyto_microarray_statparams where microid in (" + arrays + ")");
        sql("delete from cyto_microarray where id in (" + arrays + ")");
        // TD_G9 is always removed; DESIGN only when start added it.
        sql("delete from cyto_designs where id = 'TD_G9'");
        if (designAdded) {
            sql("delete from cyto_designs where id = ?", DESIGN);
        }
        // run points FE_UTILAPP_FE_OUTPUT_PATH at the temporary root; that key and
        // FE_OUTPUT_MODIFIED_FOLDER are cleared and saved so the workflow does not keep pointing
        // into a deleted folder.
        Workflow workflow = WorkSpace.getInstance().getSelectedWorkflow();
        if (workflow != null) {
            workflow.setKeyValue("FE_UTILAPP_FE_OUTPUT_PATH", null);
            workflow.setKeyValue("FE_OUTPUT_MODIFIED_FOLDER", null);
            CGHUtil.saveParameters(workflow);
        }
    }

    static JdbcTemplate db() {
        return NewDatabaseConnectionManager.getJDBCTemplate();
    }

    /**
     * One sample row in the positional layout setSampleParameters reads: index 0 is the GDN that
     * run keys job and output names on, index 3 is the method name (varied in
     * aFailedSubmissionRemovesTheRowsItMade), and the file path is built from SAMPLES.
     */
    static Object[] feRow(String gdn, String method, String file) {
        return new Object[] { gdn, 1, 1, method, "TD_G9", "hg19", "Ready", gdn + "_barcode", "green " + gdn, "red " + gdn,
                "Male", "Green Sample (Cy3)", 5, "", "", new File(SAMPLES, file).getPath(), false, null, null };
    }

    /** Fills the wizard's samples and step 3's names, then submits them as NewRunWorkflowDialog's Run does (onRun); returns its result. */
    static boolean run(Object[]... rows) throws Exception {
        NewRunWorkflowDialog dialog = (NewRunWorkflowDialog) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance()
                .getCGHComponent("view_NewRunWorkflowDialog")).getViewComponent();
        // The lambda cannot assign a local variable, so it writes into this one-element array;
        // invokeAndWait returns only after the lambda has set it.
        boolean[] result = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            SampleParameters.getInstance().setSampleParameters(rows.length, rows);
            // Every row gets the job name G9Job and an output folder named after its own GDN.
            Map<String, String> jobs = new HashMap<String, String>();
            Map<String, String> outputs = new HashMap<String, String>();
            for (Object[] row : rows) {
                jobs.put((String) row[0], "G9Job");
                outputs.put((String) row[0], (String) row[0]);
            }
            WorkSpace ws = WorkSpace.getInstance();
            ws.set(CytoWorkspaceKeys.WORKFLOW_JOB_NAME, "G9Job");
            ws.set(CytoWorkspaceKeys.JOB_NAME, jobs);
            ws.set(CytoWorkspaceKeys.SAMPLE_OUTPUT_NAME, outputs);
            ws.set(CytoWorkspaceKeys.WORKFLOW_JOB_DESC, "G9 run");
            // Cleared so that ids left by an earlier submission are not read as this run's.
            ws.set(CytoWorkspaceKeys.NEW_WORKFLOW_ID, null);
            // The output root is the temporary folder, so removeRows leaves these job folders to
            // the ClassRule.
            CGHUtil.saveParameterInCurrentWorkflow(501, "FE_UTILAPP_FE_OUTPUT_PATH", "FE_UTILAPP_FE_OUTPUT_PATH", "String",
                    tmp.getRoot().getPath());
            result[0] = dialog.onRun();
        });
        return result[0];
    }

    /** The job's state once it left waiting and running (at most 30 s). */
    static int endState(String jobId) throws Exception {
        // 60 polls 500 ms apart give the 30 s limit. A job still waiting (1) or running (0) after
        // that returns -1, which no assertion here accepts. Example: a job the engine finishes on
        // its next 3 s poll returns 3 after about six sleeps.
        for (int wait = 0; wait < 60; wait++) {
            // Throws if no job has this id; a null status would also throw when it is unboxed to
            // int.
            int state = db().queryForObject("select status from cyto_workflow_job where workflowid = ?", Integer.class, jobId);
            if (state != 0 && state != 1) {
                return state;
            }
            Thread.sleep(500);
        }
        return -1;
    }

    /** Clicks the shown button of that text; chooses the files in a file chooser it opens and closes the messages it shows (returned). */
    static List<String> click(String text, File... files) throws Exception {
        // Filled only inside invokeAndWait, so the test thread sees every message once each call
        // returns.
        List<String> messages = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractButton b : TestProgram.find(CGHUIManager.frame.getContentPane(), AbstractButton.class)) {
                if (text.equals(b.getText()) && b.isShowing()) {
                    // The click is queued with invokeLater rather than run here: a click that
                    // opens a modal dialog would block this invokeAndWait until the dialog closed,
                    // and the test thread could then never close it.
                    SwingUtilities.invokeLater(b::doClick);
                    return;
                }
            }
            // Reached only when no showing button has exactly this text.
            throw new AssertionError("no button " + text);
        });
        // With no files there is no chooser to answer, so that step counts as already done.
        boolean chosen = files.length == 0;
        // Always runs all 30 rounds of 100 ms (about 3 s) rather than stopping after the chooser,
        // so message boxes that appear later are still recorded and closed.
        for (int wait = 0; wait < 30; wait++) {
            Thread.sleep(100);
            boolean[] done = { chosen };
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (!w.isShowing() || !(w instanceof JDialog)) {
                        continue;
                    }
                    Container pane = ((JDialog) w).getContentPane();
                    List<JFileChooser> choosers = TestProgram.find(pane, JFileChooser.class);
                    List<JOptionPane> panes = TestProgram.find(pane, JOptionPane.class);
                    // Only the first chooser seen is answered; done carries over between rounds
                    // through chosen, so a chooser still showing in a later round is not answered
                    // twice.
                    if (!choosers.isEmpty() && !done[0]) {
                        choosers.get(0).setSelectedFiles(files);
                        choosers.get(0).approveSelection();
                        done[0] = true;
                    } else if (!panes.isEmpty()) {
                        // Each message box is recorded and its dialog disposed, so an empty list
                        // means no message appeared in the 3 s.
                        messages.add(String.valueOf(panes.get(0).getMessage()));
                        w.dispose();
                    }
                }
            });
            chosen = done[0];
        }
        return messages;
    }

    /** A copy of a sample FE file with another barcode (so its arrays are new to the database). */
    static File feCopy(String barcode, String newBarcode) throws Exception {
        // The copy keeps the sample's file-name pattern with the new barcode, and replace swaps
        // every occurrence of the old barcode in the text, so the arrays it describes are new to
        // the database.
        File copy = new File(tmp.getRoot(), "US10000001_" + newBarcode + "_S01_CGH.txt");
        Files.writeString(copy.toPath(), Files.readString(new File(SAMPLES, "US10000001_" + barcode + "_S01_CGH.txt").toPath())
                .replace(barcode, newBarcode));
        return copy;
    }

    /**
     * The button texts come from CGHMessages. The first click gets the two FE copies for its file
     * chooser, and no click may show a message box. Key 21177 is cleared before the last click, so
     * finding TRUE afterwards proves that click set it.
     */
    @Test
    public void runGivesOneJobPerArrayListedInReviewAndEachTurnsAnalyzedWithARecord() throws Exception {
        // 2: a gain on chr2 and a loss on chr3; 4: a gain on chrX
        assertEquals(List.of(), click(CGHMessages.getMessage(81070), feCopy("252192410002", WIZARD_GDNS[0]),
                feCopy("252192410004", WIZARD_GDNS[1])));
        // Both copies were loaded as samples.
        assertEquals(2, SampleParameters.getInstance().getLength());
        assertEquals(List.of(), click(CGHMessages.getMessage(80177)));
        assertEquals(List.of(), click(CGHMessages.getMessage(80177)));
        WorkSpace.getInstance().set(21177, null);
        assertEquals(List.of(), click(CGHMessages.getMessage(80143)));
        assertEquals(Boolean.TRUE, WorkSpace.getInstance().get(21177));

        @SuppressWarnings("unchecked")
        List<String> jobIds = (List<String>) WorkSpace.getInstance().get(CytoWorkspaceKeys.NEW_WORKFLOW_ID);
        // One job per array, so the two files give two job ids.
        assertEquals(2, jobIds.size());
        List<String> gdns = new ArrayList<String>();
        for (String jobId : jobIds) {
            Map<String, Object> job = db().queryForMap("select w.name, w.userid, w.other_settings ->> 'ANALYSIS_METHOD_NAME' as method,"
                    + " w.properties ->> 'FE_OUTPUT_MODIFIED_FOLDER' as folder, m.gdn, m.designid, m.properties ->> 'File Path' as file"
                    + " from cyto_workflow_job w join cyto_microarray m on (m.id = w.microarrayid) where w.workflowid = ?", jobId);
            gdns.add((String) job.get("gdn"));
            assertEquals(System.getProperty("user.name"), job.get("userid"));
            assertEquals(METHOD, job.get("method"));
            assertEquals("021924_20080101", job.get("designid"));
            // The job's folder must end in separator, job name, separator, Samples, separator.
            assertTrue(String.valueOf(job.get("folder")), String.valueOf(job.get("folder")).endsWith(
                    File.separator + job.get("name") + File.separator + "Samples" + File.separator));
            assertTrue(new File((String) job.get("file")).isFile());
            // Each job must reach 3 (COMPLETED in AnalysisEngine) within 30 s.
            assertEquals(3, endState(jobId));
        }
        // Job ids need not come in GDN order, so the GDNs are sorted; WIZARD_GDNS is already
        // ascending.
        assertEquals(List.of(WIZARD_GDNS), gdns.stream().sorted().collect(Collectors.toList()));
        List<String> intervals = db().queryForList("select m.gdn || ' ' || rr.chrname || ' ' || rr.aberration_type from cyto_records r"
                + " join cyto_microarray m on (m.id = r.arrayid) join cyto_record_results rr on (rr.recordid = r.recordid)"
                + " where m.gdn in (?, ?) order by m.gdn, rr.chrname", String.class, (Object[]) WIZARD_GDNS);
        // Rows are ordered by GDN and then chromosome name as text, so 2 comes before 3 within the
        // first array.
        assertEquals(List.of(WIZARD_GDNS[0] + " 2 Gain", WIZARD_GDNS[0] + " 3 Loss", WIZARD_GDNS[1] + " X Gain"), intervals);
        for (String gdn : WIZARD_GDNS) {
            String report = db().queryForObject("select s.properties ->> 'TEXT_REPORT_FILE_PATH' from cyto_records r join"
                    + " cyto_microarray m on (m.id = r.arrayid) join cyto_record_subresults s on (s.recordid = r.recordid)"
                    + " where m.gdn = ?", String.class, gdn);
            // The report must exist inside the sample's own folder, which is named after its GDN.
            assertTrue(report, new File(report).isFile() && new File(report).getParentFile().getName().equals(gdn));
        }

        // Run opened the job monitor (Review): it lists both jobs, Analyzed after its refresh
        NewReviewUI review = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance()
                .getCGHComponent("view_JideReviewDialog")).getViewComponent();
        // Polls for up to 30 s, until both wanted lines have been seen in the review table.
        List<String> shown = new ArrayList<String>();
        List<String> wanted = List.of(WIZARD_GDNS[0] + " Analyzed", WIZARD_GDNS[1] + " Analyzed");
        for (int wait = 0; wait < 60 && !shown.containsAll(wanted); wait++) {
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> {
                JTable table = review.getMandatoryTable();
                PageNavigationSupport pages = review.getPageNavigationBar().getPageNavigationSupport();
                shown.clear();
                // Every page is scanned because the table is paged. When the table is not showing,
                // nothing is collected and the wait goes on.
                for (int page = 0; page < pages.getPageCount() && table.isShowing(); page++) {
                    pages.setCurrentPage(page);
                    for (int row = 0; row < table.getRowCount(); row++) {
                        StringBuilder text = new StringBuilder();
                        for (int column = 0; column < table.getColumnCount(); column++) {
                            Object value = table.getValueAt(row, column);
                            // Only GDN and Analyzed cells are kept, so a finished wizard array
                            // reads as "252192419902 Analyzed", while other rows give strings that
                            // are not in wanted.
                            if (List.of(WIZARD_GDNS).contains(value) || "Analyzed".equals(value)) {
                                text.append(text.length() > 0 ? " " : "").append(value);
                            }
                        }
                        shown.add(text.toString());
                    }
                }
                // Returns to page 0 so that every round starts from the same page.
                pages.setCurrentPage(0);
            });
        }
        assertTrue(shown.toString(), shown.containsAll(wanted));
    }

    @Test
    public void aFailedSubmissionRemovesTheRowsItMade() throws Exception {
        // The second row names a method that does not exist, so onRun returns false; the first row
        // is valid, so the checks below show that its rows are removed as well.
        assertFalse(run(feRow("G9_C", METHOD, "US10000001_252192410003_S01_CGH.txt"),
                feRow("G9_D", "No Such Method", "US10000001_252192410003_S01_CGH.txt")));
        // Must be FALSE after the failed run, the opposite of its value after the wizard's
        // successful submit; a null here would throw when unboxed.
        assertFalse((Boolean) WorkSpace.getInstance().get(21177));
        assertEquals(0, (int) db().queryForObject("select count(*)::int from cyto_microarray where gdn in ('G9_C', 'G9_D')", Integer.class));
        // Jobs are counted by GLOBAL_DISPLAY_NAME because no array remains to join them on.
        assertEquals(0, (int) db().queryForObject("select count(*)::int from cyto_workflow_job where properties ->> 'GLOBAL_DISPLAY_NAME'"
                + " in ('G9_C', 'G9_D')", Integer.class));
    }

    /** Submits a job on the FE text, as the command records it, and waits for the engine; returns the job id. */
    static String analyse(String gdn, File fe) throws Exception {
        // Bypasses the UI. The job goes in with status 1 (WAITING in AnalysisEngine), an array and
        // a JOB_OUTPUT_DIR, which the engine's query requires before it takes a job. The GDN must
        // start with G9_ so that removeRows finds these rows.
        String array = "TMA_" + gdn;
        sql("insert into cyto_microarray (id, gdn, designid, properties) values (?, ?, 'TD_G9', jsonb_build_object('File Path', ?::text))",
                array, gdn, fe.getPath());
        // The output folder becomes <tmp>/K/Samples/<gdn>; the ids are JOB_ and TMA_ plus the GDN,
        // so reusing a GDN fails until removeRows has run.
        sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid, other_settings, properties) values (?, 1, ?, ?,"
                + " '{\"ANALYSIS_METHOD_NAME\": \"" + METHOD + "\"}', jsonb_build_object('JOB_OUTPUT_DIR', ?::text,"
                + " 'JOB_OUTPUT_FOLDER_NAME', 'K', 'SAMPLE_OUTPUT_DIR', ?::text))", "JOB_" + gdn, gdn, array,
                tmp.getRoot().getPath(), gdn);
        return "JOB_" + gdn;
    }

    @Test
    public void theEngineComputesDlrsdAndCallsRunsOfThreeOnOneChromosome() throws Exception {
        // genome order: chr1 0 .3 .4 .5 0 | chr2 -.3 -.3 -.3 .3 .3 | chr3 .3 0 (the file lists chr3 first)
        // differences .3 .1 .1 -.5 -.3 0 0 .6 0 0 -.3: mean 0, squares 0.9, SD sqrt(0.9/10) = 0.3,
        // DLRSD 0.3 / sqrt(2) = 0.212132
        String[][] probes = { { "3", "100", "0.3" }, { "3", "200", "0" }, { "1", "100", "0" }, { "1", "200", "0.3" },
                { "1", "300", "0.4" }, { "1", "400", "0.5" }, { "1", "500", "0" }, { "2", "100", "-0.3" },
                { "2", "200", "-0.3" }, { "2", "300", "-0.3" }, { "2", "400", "0.3" }, { "2", "500", "0.3" } };
        // The feature numbered 0 has ControlType 1 and must be left out; its 3.0 would otherwise
        // add large differences and change the DLRSD.
        StringBuilder fe = new StringBuilder("TYPE\ttext\nFEPARAMS\tFeatureExtractor_Barcode\nDATA\t252192410099\n*\n"
                + "TYPE\tfloat\nSTATS\tgDarkOffsetAverage\nDATA\t20.5\n*\n"
                + "TYPE\tinteger\tinteger\ttext\ttext\tfloat\nFEATURES\tFeatureNum\tControlType\tProbeName\tSystematicName\tLogRatio\n"
                + "DATA\t0\t1\tBright\tcontrol\t3.0\n");
        for (int i = 0; i < probes.length; i++) {
            long start = Long.parseLong(probes[i][1]);
            // Each probe spans 60 bases, from start to start + 59, so the chr1 run from 200 to 400
            // gives the interval 200-459.
            fe.append("DATA\t" + (i + 1) + "\t0\tP" + i + "\tchr" + probes[i][0] + ":" + start + "-" + (start + 59) + "\t" + probes[i][2] + "\n");
        }
        File file = tmp.newFile("known.txt");
        Files.writeString(file.toPath(), fe);
        String job = analyse("G9_K", file);
        assertEquals(3, endState(job));
        String record = db().queryForObject("select recordid from cyto_records where workflowid = ?", String.class, job);
        // sqrt(0.045) = 0.2121320..., stored rounded to six decimals.
        assertEquals("0.212132", db().queryForObject("select qcmetrics ->> 'DerivativeLR_Spread' from cyto_record_subresults where recordid = ?",
                String.class, record));
        assertEquals("Analyzed", CGHUtil.getStatusForRecord(db().queryForObject("select state from cyto_records where recordid = ?",
                Integer.class, record)));
        List<String> intervals = db().queryForList("select chrname || ' ' || start || ' ' || stop || ' ' || aberration_type || ' '"
                + " || probes || ' ' || amplitude from cyto_record_results where recordid = ? order by chrname", String.class, record);
        // chr1 .3 .4 .5 are three probes above 0.25 with mean 0.4, and chr2's three -.3 are below
        // -0.25. chr2's two .3 and chr3's single .3 form runs shorter than three, so they give no
        // interval.
        assertEquals(List.of("1 200 459 Gain 3 0.4", "2 100 359 Loss 3 -0.3"), intervals);
        String report = db().queryForObject("select properties ->> 'TEXT_REPORT_FILE_PATH' from cyto_record_subresults where recordid = ?",
                String.class, record);
        // The report writes amplitudes with four decimals and prefixes chromosomes with chr.
        assertEquals(List.of("AberrationNo\tChromosome\tStart\tStop\tType\tProbes\tAmplitude", "1\tchr1\t200\t459\tGain\t3\t0.4000",
                "2\tchr2\t100\t359\tLoss\t3\t-0.3000"), Files.readAllLines(new File(report).toPath()));
    }

    @Test
    public void aJobWhoseFeFileCannotBeReadEndsFailed() throws Exception {
        // Nothing is written at this path, so reading the file fails: the job must end in 5
        // (FAILED in AnalysisEngine) and no record may be made.
        String job = analyse("G9_F", new File(tmp.getRoot(), "missing.txt"));
        assertEquals(5, endState(job));
        assertEquals(0, (int) db().queryForObject("select count(*)::int from cyto_records where workflowid = ?", Integer.class, job));
    }
}
