/*
 * Integration tests that open the record screens reached from the Review page's buttons. They run
 * against rows the class inserts into the database. start boots the program, removes leftover L_
 * rows and writes an interval report into a temporary folder. It then inserts designs, arrays,
 * jobs, records, QC subresults and intervals, switches the main menu to Review, and polls until
 * the page has loaded the three jobs. Each test ticks job rows through the page's table model and
 * clicks a page button with checkAndClick, waits for the resulting window or dialog, and reads its
 * tables on the event thread through onEdt. closeScreens runs after every test and puts the shared
 * singletons and the checked-job set back to a closed, empty state.
 */
package com.telvizo.cgh.stacked;

import static com.telvizo.cgh.TestProgram.find;
import static com.telvizo.cgh.TestProgram.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.metrics.cytometrics.QCMetricsViewDialog;
import com.telvizo.cgh.stacked.singlecell.SingleCellTriage;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.components.dialogs.CGHSNPPlotWindow;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cyto.ui.review.NewReviewUI;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * The record screens the Review page's buttons open, on jobs and records the test inserts: L_JOB1
 * (one CGH record with two gains and a loss and an interval report), L_JOB2 (two records) and
 * L_JOB3 (an SNP record with loss-of-heterozygosity intervals).
 */
public class RecordScreensTest {

    /**
     * The Review page component, fetched once in start and shared by every test; tests read and
     * change it only on the event thread.
     */
    private static NewReviewUI review;
    /**
     * Folder named in L_REC1's outPutFolder property; it holds the interval report that the
     * Reports dialog lists and displays.
     */
    private static File reportFolder;

    @BeforeClass
    public static void start() throws Exception {
        TestProgram.start();
        // Run first as well as after the class, so rows left by an earlier run that stopped before
        // its @AfterClass do not collide with or add to the inserts below.
        removeRows();
        reportFolder = Files.createTempDirectory("L_reports").toFile();
        // A header line plus one Gain row; reportsListsAndShowsTheRecordsReport later looks for
        // this row's text in the dialog's text area.
        Files.write(new File(reportFolder, "L_GDN1_Intervals.txt").toPath(),
                "AberrationNo\tChromosome\tStart\tStop\tType\n1\tchr1\t1000000\t5000000\tGain\n".getBytes());
        sql("insert into cyto_designs (id, name, genomebuild) values ('L_D1', 'L CGH', 'hg19')");
        // The only design marked issnp; only L_MA3 uses it, so L_JOB3's record L_REC3 is the SNP
        // record.
        sql("insert into cyto_designs (id, name, genomebuild, issnp) values ('L_D2', 'L SNP', 'hg19', true)");
        // Each triple is the microarray id, its global display name and its design; the id is
        // reused as the arrayid column.
        for (String[] a : new String[][] { { "L_MA1", "L_GDN1", "L_D1" }, { "L_MA2A", "L_GDN2A", "L_D1" },
                { "L_MA2B", "L_GDN2B", "L_D1" }, { "L_MA3", "L_GDN3", "L_D2" } }) {
            sql("insert into cyto_microarray (id, gdn, designid, arrayid) values (?, ?, ?, ?)", a[0], a[1], a[2], a[0]);
        }
        // One array per job, all with status 3 and the same analysis method name in
        // other_settings; L_JOB2's second array L_MA2B is tied to the job only through record
        // L_REC2B.
        for (String[] j : new String[][] { { "L_JOB1", "L_MA1" }, { "L_JOB2", "L_MA2A" }, { "L_JOB3", "L_MA3" } }) {
            sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid, other_settings) values (?, 3, ?, ?,"
                    + " '{\"ANALYSIS_METHOD_NAME\":\"L Method\"}')", j[0], j[0], j[1]);
        }
        // Backslashes in the folder path become forward slashes so that the path stays a valid
        // JSON string, since a lone backslash would start an escape and break the jsonb cast.
        record("L_REC1", "L_JOB1", "L_MA1", "L_D1", false, "{\"DerivativeLR_Spread\":0.151}",
                "{\"outPutFolder\":\"" + reportFolder.getPath().replace("\\", "/")
                        + "\",\"REPORT_NAMES_MAP_DURING_WORKFLOW_EXECUTION\":\"INTERVAL_REPORT:L_GDN1_Intervals.txt\"}");
        record("L_REC2A", "L_JOB2", "L_MA2A", "L_D1", false, "{\"DerivativeLR_Spread\":0.2}", "{}");
        record("L_REC2B", "L_JOB2", "L_MA2B", "L_D1", false, "{\"DerivativeLR_Spread\":0.3}", "{}");
        // The SNP record starts with IS_AOH_PERCENTAGE_CALCULATED "false";
        // thePlotOfAnSnpRecordStoresItsAohPercentage expects opening its plot to turn it to
        // "true".
        record("L_REC3", "L_JOB3", "L_MA3", "L_D2", true, "{\"DerivativeLR_Spread\":0.12}",
                "{\"IS_AOH_PERCENTAGE_CALCULATED\":\"false\"}");
        // L_REC1 gets chromosomes 1, 7 and X in this order, with two Gains and one Loss, which the
        // stacked triage test expects as "Gain: 2   Loss: 1" and amplitudes 0.6, -0.8, 0.4.
        interval("L_REC1", "1", 1000000, 5000000, "Gain", 0.6);
        interval("L_REC1", "7", 20000000, 30000000, "Loss", -0.8);
        interval("L_REC1", "X", 1000000, 2000000, "Gain", 0.4);
        interval("L_REC2A", "2", 1000000, 2000000, "Loss", -0.5);
        interval("L_REC2B", "3", 1000000, 2000000, "Gain", 0.5);
        // 2 x 28810333 bases of LOH (one overlap counted once): 2% of the hg19 autosomes
        interval("L_REC3", "1", 1, 28810333, "LOH", 0);
        // Lies wholly inside the first chr1 interval, so the AOH total is unchanged by it.
        interval("L_REC3", "1", 1000, 2000, "LOH", 0);
        // 38810333 - 10000001 + 1 = 28810333 bases, the same length as the chr1 interval, which
        // gives the 2 x 28810333 total.
        interval("L_REC3", "2", 10000001, 38810333, "LOH", 0);

        // Runs on the event thread and waits, so the page is switched before its component is
        // fetched below.
        SwingUtilities.invokeAndWait(
                () -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review"));
        review = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance()
                .getCGHComponent("view_JideReviewDialog")).getViewComponent();
        // The page fills its job list and row map after the menu switch returns, so start polls
        // both until all three jobs appear; each check runs on the event thread.
        waitFor(() -> onEdt(() -> review.getJobIds().containsAll(List.of("L_JOB1", "L_JOB2", "L_JOB3"))
                && review.getReviewRowMap().keySet().containsAll(List.of("L_JOB1", "L_JOB2", "L_JOB3"))));
    }

    /**
     * Inserts the record in state 0 with its name taken from the id by replacing REC with GDN
     * (L_REC2A becomes L_GDN2A), then its subresult row. qc and props must be valid JSON or the
     * ::jsonb casts fail.
     */
    private static void record(String id, String job, String array, String design, boolean snp, String qc, String props) {
        sql("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name, snpresult)"
                + " values (?, ?, ?, ?, 0, ?, ?)", id, job, array, design, id.replace("REC", "GDN"), snp);
        sql("insert into cyto_record_subresults (recordid, qcmetrics, properties) values (?, ?::jsonb, ?::jsonb)", id, qc,
                props);
    }

    /**
     * One aberration row with a fixed probe count of 5; logRatio goes to amplitude, which the
     * interval table shows as Mean Log Ratio.
     */
    private static void interval(String record, String chr, long start, long stop, String type, double logRatio) {
        sql("insert into cyto_record_results (recordid, chrname, start, stop, aberration_type, probes, amplitude)"
                + " values (?, ?, ?, ?, ?, 5, ?)", record, chr, start, stop, type, logRatio);
    }

    /**
     * Rows that refer to records go before records, and records, jobs and arrays before designs.
     * In 'L\_%' the underscore is escaped, so only ids starting with the literal "L_" match; a
     * bare _ would match any single character after L.
     */
    @AfterClass
    public static void removeRows() {
        sql("delete from cyto_record_results where recordid like 'L\\_%'");
        sql("delete from cyto_record_subresults where recordid like 'L\\_%'");
        sql("delete from cyto_records where recordid like 'L\\_%'");
        sql("delete from cyto_workflow_job where workflowid like 'L\\_%'");
        sql("delete from cyto_microarray where id like 'L\\_%'");
        sql("delete from cyto_designs where id like 'L\\_%'");
    }

    @After
    public void closeScreens() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                // The main frame is skipped so that its own buttons are never clicked.
                if (window.isShowing() && window != CGHUIManager.frame) {
                    // A dialog is searched through its content pane, any other window through
                    // itself.
                    for (JButton close : find(window instanceof JDialog ? ((JDialog) window).getContentPane()
                            : (Container) window, JButton.class)) {
                        // These two texts are the ones the tests themselves use to close the QC
                        // dialog and to cancel the record choice; any showing window's button with
                        // either text is clicked.
                        if (close.getText().trim().equals(CGHMessages.getMessage(5009))
                                || close.getText().trim().equals(CGHMessages.getMessage(5123))) {
                            close.doClick();
                        }
                    }
                }
            }
            // Both triage views are singletons reached through getInstance, and later tests wait
            // on isOpen, so one left open would make the next wait pass at once.
            if (StackedTriageView.getInstance().isOpen()) {
                StackedTriageView.getInstance().frameClosed();
            }
            if (SingleCellTriage.getInstance().isOpen()) {
                SingleCellTriage.getInstance().frameClosed();
            }
            // Plot windows are disposed directly rather than through a button.
            for (Window window : Window.getWindows()) {
                if (window instanceof CGHSNPPlotWindow) {
                    window.dispose();
                }
            }
            // Cleared so that the next test's check starts from no checked jobs.
            review.getCheckedJobs().clear();
        });
    }

    // ---------------------------------------------------------------- helpers

    private static <T> T onEdt(Callable<T> callable) throws Exception {
        // invokeAndWait takes a Runnable, which can neither return a value nor throw a checked
        // exception, so the result and any Exception are carried out through the two references
        // and the exception is rethrown on the calling thread. Errors such as failed assertions
        // are not caught here; invokeAndWait passes them back wrapped in an
        // InvocationTargetException, which still fails the test.
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Same polling, with a generic message on timeout.
        waitFor(condition, () -> "waited in vain");
    }

    private static void waitFor(Callable<Boolean> condition, java.util.function.Supplier<String> failure) throws Exception {
        // Up to 80 checks 250 ms apart, about 20 seconds, then an AssertionError carrying
        // failure's text. The condition is checked before the first sleep, so one that already
        // holds returns at once; an exception from the condition ends the wait instead of being
        // retried.
        for (int i = 0; i < 80; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(250);
        }
        throw new AssertionError(failure.get());
    }

    /** The showing window that matches, waited for. */
    private static <T extends Window> T window(Class<T> type, Predicate<T> match) throws Exception {
        // Every poll first rebuilds the list of what is showing, so a timeout message names what
        // was on screen. The first showing window of the type that passes match is kept in found.
        AtomicReference<T> found = new AtomicReference<T>();
        AtomicReference<List<String>> shown = new AtomicReference<List<String>>(new ArrayList<String>());
        waitFor(() -> onEdt(() -> {
            shown.get().clear();
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    // Dialogs are listed by title, other windows by component name.
                    shown.get().add(window instanceof JDialog ? ((JDialog) window).getTitle() : window.getName());
                }
            }
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing() && match.test(type.cast(window))) {
                    found.set(type.cast(window));
                    return true;
                }
            }
            return false;
        }), () -> "showing: " + shown.get());
        return found.get();
    }

    private static JDialog dialog(String title) throws Exception {
        // Matches the exact title; a title that is only similar keeps the wait going until it
        // times out.
        return window(JDialog.class, d -> title.equals(d.getTitle()));
    }

    /** Checks the jobs' rows, as a click in the check column does, and clicks the page's button. */
    private static void checkAndClick(int buttonMessage, String... jobIds) throws Exception {
        // Ticking the rows and finding the button happen on the event thread. The click is only
        // posted with invokeLater: a button that opens a modal dialog does not return until that
        // dialog closes, so clicking inside invokeAndWait would block the test before it could
        // find and answer the dialog.
        AbstractButton button = onEdt(() -> {
            check(jobIds);
            return button(review.getPane(), CGHMessages.getMessage(buttonMessage));
        });
        SwingUtilities.invokeLater(button::doClick);
    }

    private static void check(String... jobIds) {
        // The model row is the job's index in getJobIds, and column 1 is the check column; earlier
        // checks are dropped first, so only the given jobs stay checked.
        review.getCheckedJobs().clear();
        for (String jobId : jobIds) {
            review.getReviewTableModel().setValueAt(true, review.getJobIds().indexOf(jobId), 1);
        }
    }

    private static AbstractButton button(Container root, String text) {
        // The first button anywhere under root whose trimmed text matches is returned; buttons
        // with null text are skipped.
        for (AbstractButton button : find(root, AbstractButton.class)) {
            if (button.getText() != null && button.getText().trim().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static List<Object> column(JTable table, String name) {
        List<Object> values = new ArrayList<Object>();
        // getColumnIndex throws IllegalArgumentException when no column has that identifier;
        // values are read in view row order.
        int column = table.getColumnModel().getColumnIndex(name);
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add(table.getValueAt(row, column));
        }
        return values;
    }

    private static JTable table(Container root) {
        // The first table found under root; an IndexOutOfBoundsException follows when there is
        // none.
        return find(root, JTable.class).get(0);
    }

    // ---------------------------------------------------------------- the screens

    @Test
    public void stackedTriageShowsTheRecordAndItsIntervalsCountedByType() throws Exception {
        // The button with message 83453 is expected to open StackedTriageView for the checked job.
        checkAndClick(83453, "L_JOB1");
        StackedTriageView view = StackedTriageView.getInstance();
        waitFor(() -> onEdt(view::isOpen));
        onEdt(() -> {
            StackedDockableFrameManager frames = view.getStackedDockableFrameManager();
            // One record, shown under the name record() gave it.
            assertEquals(List.of("L_GDN1"), column(frames.getRecordTable(), "Name"));
            JTable intervals = frames.getIntervalTable();
            assertEquals(List.of("1", "7", "X"), column(intervals, "Chromosome"));
            assertEquals(List.of("Gain", "Loss", "Gain"), column(intervals, "Type"));
            assertEquals(List.of(0.6, -0.8, 0.4), column(intervals, "Mean Log Ratio"));
            // Counted from L_REC1's three intervals: two Gains, one Loss.
            assertEquals("Gain: 2   Loss: 1", frames.getClassificationCountText());
            // with the view open, records join those shown (as the record search adds them)
            List<Record> more = List.of(WorkSpace.getInstance().getRecords().getRecordById("L_REC2A"));
            // Validation, addRecord and reorganising the three views are called in the order the
            // record search uses them.
            assertTrue(view.getStackedMediator().addMultipleRecordValidations(more));
            more.forEach(view.getStackedMediator()::addRecord);
            view.getStackedMediator().action_reOrganize3Views();
            assertEquals(List.of("L_GDN1", "L_GDN2A"), column(frames.getRecordTable(), "Name"));
            // Selecting the second row, L_GDN2A, switches the count to that record's single chr2
            // Loss.
            frames.getRecordTable().setRowSelectionInterval(1, 1);
            assertEquals("Loss: 1", frames.getClassificationCountText());
            return null;
        });
    }

    @Test
    public void singleCellTriageShowsTheJobsFirstRecord() throws Exception {
        // L_JOB2 has two records; the single-cell view is expected to show only the first,
        // L_GDN2A.
        checkAndClick(81746, "L_JOB2");
        SingleCellTriage view = SingleCellTriage.getInstance();
        waitFor(() -> onEdt(view::isOpen));
        onEdt(() -> {
            // The frame's title is the same message as the button's text.
            assertEquals(CGHMessages.getMessage(81746), ((JFrame) view.getFrameInstance()).getTitle());
            assertEquals(List.of("L_GDN2A"), column(view.getStackedDockableFrameManager().getRecordTable(), "Name"));
            assertEquals("Loss: 1", view.getStackedDockableFrameManager().getClassificationCountText());
            return null;
        });
        // Opening the single-cell view must not open the stacked one as well.
        assertFalse(StackedTriageView.getInstance().isOpen());
    }

    @Test
    public void qcMetricsListsTheCheckedJobsRecords() throws Exception {
        // Two jobs with one record each give two rows, whose DerivativeLR_Spread values come from
        // each record's qcmetrics JSON (0.151 for L_REC1, 0.12 for L_REC3).
        checkAndClick(10020, "L_JOB1", "L_JOB3");
        JDialog dialog = dialog(CGHMessages.getMessage(83135));
        onEdt(() -> {
            JTable table = table(dialog.getContentPane());
            assertEquals(List.of("L_GDN1", "L_GDN3"), column(table, "Name"));
            assertEquals(List.of(0.151, 0.12), column(table, "DerivativeLR_Spread"));
            return null;
        });
        // The static flag is true while the QC dialog is open and is cleared when its close button
        // is clicked.
        assertTrue(QCMetricsViewDialog.isQCDialogOpen);
        onEdt(() -> {
            button(dialog.getContentPane(), CGHMessages.getMessage(5009)).doClick();
            return null;
        });
        assertFalse(QCMetricsViewDialog.isQCDialogOpen);
    }

    @Test
    public void reportsListsAndShowsTheRecordsReport() throws Exception {
        // A job with one record opens Reports directly, with the title message + " - " + the
        // record name.
        checkAndClick(80101, "L_JOB1");
        JDialog dialog = dialog(CGHMessages.getMessage(80101) + " - L_GDN1");
        onEdt(() -> {
            JTable table = table(dialog.getContentPane());
            // Report key and file name are the two sides of the colon in L_REC1's
            // REPORT_NAMES_MAP_DURING_WORKFLOW_EXECUTION property.
            assertEquals(List.of("INTERVAL_REPORT"), column(table, "Report"));
            assertEquals(List.of("L_GDN1_Intervals.txt"), column(table, "File"));
            // The first text area shows the report file's content read from reportFolder.
            String shown = find(dialog.getContentPane(), javax.swing.JTextArea.class).get(0).getText();
            assertTrue(shown, shown.contains("1\tchr1\t1000000\t5000000\tGain"));
            return null;
        });
    }

    @Test
    public void cghSnpPlotDrawsTheIntervalsByLogRatioAlongTheGenome() throws Exception {
        checkAndClick(81098, "L_JOB1");
        CGHSNPPlotWindow window = window(CGHSNPPlotWindow.class, w -> true);
        // Read off the event thread, right after the window is found showing.
        assertEquals("L_REC1", window.getRecord().getRecordId());
        onEdt(() -> {
            CGHSNPPlotWindow.GenomePlot plot = window.getPlot();
            assertEquals(3, plot.getIntervals().size());
            // The plot is sized and painted into an off-screen image so that single pixels can be
            // read; its position on screen plays no part.
            plot.setSize(1000, 400);
            BufferedImage image = new BufferedImage(1000, 400, BufferedImage.TYPE_INT_RGB);
            plot.paint(image.getGraphics());
            // The pixel checked lies halfway between the x of the gain's start and end on
            // chromosome 1, at the y of its amplitude 0.6; the loss is checked the same way on
            // chromosome 7 at -0.8.
            int gainX = (plot.xOf("1", 1000000) + plot.xOf("1", 5000000)) / 2;
            int lossX = (plot.xOf("7", 20000000) + plot.xOf("7", 30000000)) / 2;
            assertEquals(CGHSNPPlotWindow.GAIN_COLOR, new Color(image.getRGB(gainX, plot.yOf(0.6))));
            assertEquals(CGHSNPPlotWindow.LOSS_COLOR, new Color(image.getRGB(lossX, plot.yOf(-0.8))));
            // y grows downwards, so a positive log ratio is drawn above the zero line and a
            // negative one below it.
            assertTrue(plot.yOf(0.6) < plot.yOf(0) && plot.yOf(-0.8) > plot.yOf(0));
            return null;
        });
    }

    @Test
    public void aJobWithSeveralRecordsAsksWhichRecordFirst() throws Exception {
        // Reports: one record by radio buttons
        checkAndClick(80101, "L_JOB2");
        // With two records in L_JOB2, Reports first asks for a record in the dialog with message
        // 81063, which offers one radio button per record and no check boxes.
        JDialog selection = dialog(CGHMessages.getMessage(81063));
        onEdt(() -> {
            List<JRadioButton> radios = find(selection.getContentPane(), JRadioButton.class);
            assertEquals(2, radios.size());
            assertTrue(find(selection.getContentPane(), JCheckBox.class).isEmpty());
            // The second radio is L_GDN2B. Its confirm click is posted with invokeLater because
            // the report dialog that follows may be modal and would block this event-thread call.
            radios.get(1).setSelected(true);
            SwingUtilities.invokeLater(() -> button(selection.getContentPane(), CGHMessages.getMessage(5122)).doClick());
            return null;
        });
        dialog(CGHMessages.getMessage(80101) + " - L_GDN2B");
    }

    @Test
    public void cancellingTheRecordChoiceOpensNothing() throws Exception {
        // The plot button on a two-record job also asks for a record first.
        checkAndClick(81098, "L_JOB2");
        JDialog selection = dialog(CGHMessages.getMessage(81063));
        onEdt(() -> {
            button(selection.getContentPane(), CGHMessages.getMessage(5123)).doClick();
            return null;
        });
        // The checked jobs are emptied once the choice is cancelled; the extra 500 ms gives a plot
        // window that would open late time to appear before none is asserted.
        waitFor(() -> onEdt(() -> review.getCheckedJobs().isEmpty()));
        Thread.sleep(500);
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                assertFalse(window instanceof CGHSNPPlotWindow && window.isShowing());
            }
            return null;
        });
    }

    @Test
    public void severalRecordsArePickedByCheckBoxes() throws Exception {
        // a second job on the same two arrays: each of its records has a box of its own
        record("L_REC4A", "L_JOB4", "L_MA2A", "L_D1", false, "{}", "{}");
        record("L_REC4B", "L_JOB4", "L_MA2B", "L_D1", false, "{}", "{}");
        AtomicReference<List<Record>> chosen = new AtomicReference<List<Record>>();
        // Posted with invokeLater because the call returns the chosen records only after its
        // dialog closes; the result lands in chosen.
        SwingUtilities.invokeLater(() -> chosen
                .set(review.showRecordSelectionDlg(new ArrayList<String>(List.of("L_JOB1", "L_JOB2", "L_JOB4")), false)));
        JDialog selection = dialog(CGHMessages.getMessage(81063));
        onEdt(() -> {
            List<JCheckBox> boxes = find(selection.getContentPane(), JCheckBox.class);
            // Three jobs but four boxes: only the records of L_JOB2 and L_JOB4, which have two
            // each, get boxes, and L_REC1 is neither boxed nor returned.
            assertEquals(4, boxes.size());
            boxes.forEach(box -> box.setSelected(true));
            button(selection.getContentPane(), CGHMessages.getMessage(5122)).doClick();
            return null;
        });
        // The dialog call has returned once chosen is set; the L_JOB4 rows are then removed before
        // the order is asserted.
        waitFor(() -> chosen.get() != null);
        sql("delete from cyto_record_subresults where recordid like 'L\\_REC4%'");
        sql("delete from cyto_records where recordid like 'L\\_REC4%'");
        List<String> ids = new ArrayList<String>();
        chosen.get().forEach(r -> ids.add(r.getRecordId()));
        // Records come paired by array, both on L_MA2A first and then both on L_MA2B, not grouped
        // by job.
        assertEquals(List.of("L_REC2A", "L_REC4A", "L_REC2B", "L_REC4B"), ids);
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void theClassificationCountFollowsTheStoredIntervals() throws Exception {
        checkAndClick(83453, "L_JOB1");
        StackedTriageView view = StackedTriageView.getInstance();
        waitFor(() -> onEdt(view::isOpen));
        // chr7 is turned from Loss to Gain in the database only; the count after recalculating
        // reads 3 Gains, so it follows the stored rows and not the table already shown.
        sql("update cyto_record_results set aberration_type = 'Gain' where recordid = 'L_REC1' and chrname = '7'");
        try {
            onEdt(() -> {
                view.getStackedDockableFrameManager().getIntervalTable().getTableModel().reCalculateClassificationCount();
                assertEquals("Gain: 3", view.getStackedDockableFrameManager().getClassificationCountText());
                return null;
            });
        } finally {
            // Restored even when the assertion fails, so later tests see L_REC1's original Loss.
            sql("update cyto_record_results set aberration_type = 'Loss' where recordid = 'L_REC1' and chrname = '7'");
        }
    }

    @Test
    public void qcMetricsAsksBeforeShowingMoreRecordsThanItsLimit() throws Exception {
        // 3 records are under the limit and come back unchanged with no question asked.
        int limit = onEdt(() -> CytoUtil.validateNumberOfRecordsInQCMetricDialog(3));
        assertEquals(3, limit);
        // 1000 records bring up the "QC Metrics" question: Cancel gives -1, OK gives 50.
        for (String answer : new String[] { "Cancel", "OK" }) {
            AtomicReference<Integer> kept = new AtomicReference<Integer>();
            // Posted with invokeLater because the question is modal and the method returns only
            // after it is answered.
            SwingUtilities.invokeLater(() -> kept.set(CytoUtil.validateNumberOfRecordsInQCMetricDialog(1000)));
            JDialog question = window(JDialog.class, d -> "QC Metrics".equals(d.getTitle()));
            onEdt(() -> {
                button(question.getContentPane(), answer).doClick();
                return null;
            });
            waitFor(() -> kept.get() != null);
            assertEquals(answer.equals("OK") ? 50 : -1, kept.get().intValue());
        }
    }

    @Test
    public void reportsAndPlotAreRefusedWithTwoJobsChecked() throws Exception {
        onEdt(() -> {
            AbstractButton reports = button(review.getPane(), CGHMessages.getMessage(80101));
            AbstractButton plot = button(review.getPane(), CGHMessages.getMessage(81098));
            // With two jobs checked, Reports and plot are disabled; unticking L_JOB2 through the
            // model enables both again.
            check("L_JOB1", "L_JOB2");
            assertFalse(reports.isEnabled());
            assertFalse(plot.isEnabled());
            review.getReviewTableModel().setValueAt(false, review.getJobIds().indexOf("L_JOB2"), 1);
            assertTrue(reports.isEnabled());
            assertTrue(plot.isEnabled());
            return null;
        });
    }

    @Test
    public void thePlotOfAnSnpRecordStoresItsAohPercentage() throws Exception {
        // Plotting the SNP record is expected to write its AOH percentage into qcmetrics under
        // aohpercentageMap.AOH.
        checkAndClick(81098, "L_JOB3");
        window(CGHSNPPlotWindow.class, w -> true);
        Double aoh = NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(
                "select (qcmetrics #>> '{aohpercentageMap,AOH}')::double precision from cyto_record_subresults"
                        + " where recordid = 'L_REC3'", Double.class);
        assertNotNull(aoh);
        // 100 x 57620666 / 2881033286 is about 2.0 percent; the tolerance allows only rounding.
        assertEquals(100.0 * (2 * 28810333L) / 2881033286L, aoh, 1e-9);
        assertEquals("true", WorkSpace.getInstance().getRecords().getRecordById("L_REC3").getProperties()
                .get("IS_AOH_PERCENTAGE_CALCULATED"));
    }
}
