/*
 * Drives the Review page's record search dialog end to end against a real database. Class setup
 * inserts M_-prefixed designs, records, jobs and intervals with SQL, starts the program, switches
 * to Review and waits until its rows have loaded. Each test opens the dialog through the Review
 * page's Search button, sets its controls on the Swing event thread, clicks Search and compares
 * the sorted M_ GDNs in the result table. Modal messages are answered by polling for a showing
 * JOptionPane. After each test any leftover message, the dialog and the triage view are closed,
 * and after the class every M_ row is deleted again.
 */
package com.telvizo.cyto.ui.review.search;

import static com.telvizo.cgh.TestProgram.find;
import static com.telvizo.cgh.TestProgram.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.metrics.cytometrics.QCMetricsViewDialog;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.components.NumericTextField;
import com.telvizo.cyto.ui.review.NewReviewUI;
import com.telvizo.cyto.ui.review.SampleReviewRow;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.jidesoft.grid.SortableTable;
import com.toedter.calendar.JDateChooser;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The record search (Search on the Review page), driven through its dialog as a user does it, on
 * M_ records: M_R1 (analyzed, today; chr17 7.5-7.7 Mb Gain, classified M_Pathogenic), M_R2 (signed
 * off, 3 days ago; chr17 7.58-7.8 Mb Loss), M_R3 (analyzed, 20 days ago; chr2 Gain, M_Benign),
 * M_R4 (analyzed, 60 days ago; Loss, M_Pathogenic); each also has chr21:100-200. M_P01..M_P55
 * (100 days ago) have chrY:10-20, for paging. M_JL1..M_JL10 (GDN L_GDN1..10) come while Review is
 * shown, with chr3:5000-6000.
 */
public class RecordSearchTest {

    /**
     * Number of chrY paging records; more than the page size of 50 used by the paging test, so a
     * search over them gives one full page of 50 and a second page of 5.
     */
    private static final int PAGED = 55;
    /**
     * Number of jobs job8 adds while Review is already shown, each with GDN L_GDN1..L_GDN10.
     */
    private static final int LATE = 10;
    /**
     * The Review view, looked up once in start; its row map shows when the rows, and later the
     * late jobs, have loaded.
     */
    private static NewReviewUI review;
    /**
     * The search dialog of the running test, set by openSearch; the lookup helpers search only
     * inside it, and closeWindows sets it back to null.
     */
    private static JDialog dialog;

    @BeforeClass
    public static void start() throws Exception {
        // the analyzed records are in the database when the program starts
        removeRows();
        sql("insert into cyto_designs (id, name, genomebuild) values ('M_D19', 'M Design', 'hg19')");
        sql("insert into cyto_annotations (id, name) values ('M_A1', 'M_Pathogenic'), ('M_A2', 'M_Benign')");
        // Record 2 is the only one given state 4; the class comment lists M_R2 as the signed-off
        // record.
        insertRecord("1", 1, 0);
        insertRecord("2", 4, 3);
        insertRecord("3", 1, 20);
        insertRecord("4", 1, 60);
        interval("M_R1", "17", 7500000, 7700000, "Gain", "M_Pathogenic", false);
        interval("M_R2", "17", 7580000, 7800000, "Loss", null, true);
        interval("M_R3", "2", 1000, 2000, "Gain", "M_Benign", false);
        interval("M_R4", "21", 300, 400, "Loss", "M_Pathogenic", false);
        // Every main record also gets chr21:100-200, with signoff true only on M_R2, so M_R2 still
        // has only signed-off intervals.
        for (int i = 1; i <= 4; i++) {
            interval("M_R" + i, "21", 100, 200, null, null, i == 2);
        }
        for (int i = 1; i <= PAGED; i++) {
            // Gives ids P01..P55, so the rows become M_RP01, M_JP01 and M_GDNP01; the two digits
            // keep them in order when sorted as text.
            String id = String.format("P%02d", i);
            insertRecord(id, 1, 100);
            interval("M_R" + id, "Y", 10, 20, "Gain", null, false);
        }
        // The records must exist before the program starts, because Review reads them when it
        // first loads.
        TestProgram.start();
        // the review columns the user chose before, as the workspace keeps them
        WorkSpace.getInstance().set(31796, "Gender");
        // The menu change runs on the event thread, and invokeAndWait returns only after the
        // switch has been made.
        SwingUtilities.invokeAndWait(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review"));
        review = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog")).getViewComponent();
        // Polls for at most 120 × 500 ms, about a minute, because Review fills its rows in the
        // background after the switch.
        for (int wait = 0; wait < 120 && !loaded(); wait++) {
            Thread.sleep(500);
        }
        assertTrue("the review rows are loaded", loaded());
    }

    /**
     * True once the rows of M_J1, M_J4 and the last paging job M_JP55 all have a GDN and a date.
     * M_J1 is the newest job, M_J4 the oldest main one, and M_JP55 the last one inserted, so
     * together they cover the whole range that was loaded.
     */
    private static boolean loaded() throws Exception {
        return onEdt(() -> {
            for (String job : Arrays.asList("M_J1", "M_J4", "M_JP55")) {
                SampleReviewRow row = review.getReviewRowMap().get(job);
                if (row == null || row.getGDN() == null || row.getDate() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Inserts one analyzed record as three linked rows: microarray M_MA<id>, workflow job M_J<id>
     * with status 3, submitted the given number of days before now, and record M_R<id>. All three
     * carry the name M_GDN<id>, which is what the result table shows.
     */
    private static void insertRecord(String id, int state, int daysAgo) {
        sql("insert into cyto_microarray (id, gdn, polarity, designid, arrayid) values (?, ?, '1', 'M_D19', ?)", "M_MA" + id,
                "M_GDN" + id, "M_MA" + id);
        sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid, submission_time, userid) values (?, 3, ?, ?,"
                + " now() - make_interval(days => ?), 'M_user')", "M_J" + id, "M_GDN" + id, "M_MA" + id, daysAgo);
        sql("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name) values (?, ?, ?, 'M_D19', ?, ?)",
                "M_R" + id, "M_J" + id, "M_MA" + id, state, "M_GDN" + id);
    }

    /**
     * Adds one result interval to a record; a null type or classification is stored as null, and
     * signoff marks the interval as signed off.
     */
    private static void interval(String record, String chr, int start, int stop, String type, String classification,
            boolean signoff) {
        sql("insert into cyto_record_results (recordid, chrname, start, stop, aberration_type, classification, signoff)"
                + " values (?, ?, ?, ?, ?, ?, ?)", record, chr, start, stop, type, classification, signoff);
    }

    @AfterClass
    public static void removeRows() {
        // Child tables are emptied before records, jobs, microarrays and designs, so no row is
        // left pointing at a deleted one.
        sql("delete from cyto_record_results where recordid like 'M\\_%'");
        sql("delete from cyto_record_subresults where recordid like 'M\\_%'");
        sql("delete from cyto_record_notes where recordid like 'M\\_%'");
        sql("delete from cyto_std_notes where id like 'M\\_%'");
        sql("delete from cyto_records where recordid like 'M\\_%'");
        sql("delete from cyto_workflow_job where workflowid like 'M\\_%'");
        sql("delete from cyto_microarray where id like 'M\\_%'");
        sql("delete from cyto_designs where id like 'M\\_%'");
        sql("delete from cyto_annotations where id like 'M\\_%'");
        sql("delete from cyto_genes where symbol like 'M\\_%'");
        sql("delete from cyto_record_search_queries where name like 'M\\_%'");
    }

    @After
    public void closeWindows() throws Exception {
        // any message left open, then the search dialog
        for (int i = 0; i < 5 && answer(JOptionPane.OK_OPTION, null, 0) != null; i++) {
        }
        if (dialog != null && dialog.isShowing()) {
            // Closes the search dialog through its own button, so the dialog goes through its
            // normal closing steps.
            act(() -> button(dialog, CGHMessages.getMessage(5009)).doClick());
        }
        if (StackedTriageView.getInstance().isOpen()) {
            act(() -> StackedTriageView.getInstance().frameClosed());
        }
        // The next test starts without a dialog, and the helpers fail until openSearch sets one
        // again.
        dialog = null;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void job1IntervalSearchFindsTheRecordsWithAnIntervalInTheRegion() throws Exception {
        // The chr17 range 7.4-7.75 Mb wholly contains M_R1's 7.5-7.7 Mb interval. It only overlaps
        // M_R2's 7.58-7.8 Mb interval, whose stop lies beyond the range, so M_GDN2 appears only
        // with overlapping on.
        openSearch();
        interval("chr17", "7400000", "7750000", false);
        assertEquals(List.of("M_GDN1"), search());
        interval("chr17", "7400000", "7750000", true);
        assertEquals(List.of("M_GDN1", "M_GDN2"), search());
        // a chromosome with no gene of the build is offered too
        interval("chr2", "1", "5000", false);
        assertEquals(List.of("M_GDN3"), search());
    }

    @Test
    public void job2GeneSearchFindsTheRecordsWithAnIntervalOnTheGene() throws Exception {
        openSearch();
        act(() -> radio("Genes on intervals").doClick());
        // The gene combo box is found by an item it offers; the next check expects a label naming
        // the design's build, hg19, to be shown.
        JComboBox<?> genes = combo("TP53");
        assertTrue(onEdt(() -> ((JLabel) find(dialog, JLabel.class).stream()
                .filter(l -> l.getText() != null && l.getText().contains("(hg19)")).findFirst().orElse(null)) != null));
        act(() -> genes.setSelectedItem("TP53"));
        assertEquals(List.of("M_GDN1", "M_GDN2"), search());
        act(() -> genes.setSelectedItem("BRCA1"));
        assertEquals(List.of(), search());
        // An empty result leaves a message open, and it is answered here so it cannot get in the
        // way of closeWindows.
        assertEquals(CGHMessages.getMessage(83425), answer(JOptionPane.OK_OPTION, null, 10));
    }

    @Test
    public void job3AdvancedSearchFindsTheRecordsMeetingTheConditions() throws Exception {
        openSearch();
        act(() -> radio("Advanced Search").doClick());
        clearConditions();
        // M_R1 and M_R4 are the only records with an M_Pathogenic interval.
        addCondition("Classifications", "=", "M_Pathogenic", null);
        assertEquals(List.of("M_GDN1", "M_GDN4"), search());

        // remove the checked row, then one on the spike-in the record's subresults hold
        clearConditions();
        // Row count 0 proves that clearing removed the Classifications row that was checked.
        JTable conditions = conditionTable();
        assertEquals(0, (int) onEdt(() -> conditions.getRowCount()));
        // Only M_R3 gets this subresult, so the spike-in condition must look in
        // cyto_record_subresults.
        sql("insert into cyto_record_subresults (recordid, expected_spikein) values ('M_R3', 'M_SPIKE')");
        addCondition("Expected Spike-In", "=", "M_SPIKE", null);
        assertEquals(List.of("M_GDN3"), search());

        // a standard note written on the record
        clearConditions();
        sql("insert into cyto_std_notes (id, name) values ('M_SN1', 'M_Note')");
        // The note is stored as JSON that points at the standard note by id, so the search has to
        // resolve M_SN1 to its name M_Note.
        sql("insert into cyto_record_notes (recordid, note) values ('M_R4', '{\"stdNoteId\": \"M_SN1\"}')");
        addCondition("Standard Notes", "=", "M_Note", null);
        assertEquals(List.of("M_GDN4"), search());
    }

    @Test
    public void job4AllRecordsFilteredByDateAndSignOffWithColumnsAndTheInfoBalloon() throws Exception {
        openSearch();
        act(() -> radio("All").doClick());
        // containsAll instead of equals, because the listing may also hold records other than the
        // ones checked here.
        assertTrue(search().containsAll(List.of("M_GDN1", "M_GDN2", "M_GDN3", "M_GDN4", "M_GDNP01")));
        // a size of 0 turns paging off and lists every record as well
        act(() -> textFields().get(2).setText("0"));
        assertTrue(search().containsAll(List.of("M_GDN1", "M_GDN4", "M_GDNP01", "M_GDNP" + PAGED)));
        act(() -> textFields().get(2).setText("5000"));

        // Turns the date filter on. The preset date choices that follow widen step by step: today
        // finds only M_R1 (0 days old), the next adds M_R2 (3 days), and the next adds M_R3 (20
        // days).
        act(() -> checkBox(CGHMessages.getMessage(83411)).doClick());
        JComboBox<?> dates = combo(CGHMessages.getMessage(84128));
        act(() -> dates.setSelectedItem(CGHMessages.getMessage(84128)));
        assertEquals(List.of("M_GDN1"), search());
        act(() -> dates.setSelectedItem(CGHMessages.getMessage(83412)));
        assertEquals(List.of("M_GDN1", "M_GDN2"), search());
        act(() -> dates.setSelectedItem(CGHMessages.getMessage(83413)));
        assertEquals(List.of("M_GDN1", "M_GDN2", "M_GDN3"), search());
        act(() -> dates.setSelectedItem(CGHMessages.getMessage(83414)));
        // Custom range from 25 to 15 days ago: only M_R3, submitted 20 days ago, falls inside it.
        List<JDateChooser> choosers = onEdt(() -> find(dialog, JDateChooser.class));
        act(() -> {
            choosers.get(0).setDate(daysAgo(25));
            choosers.get(1).setDate(daysAgo(15));
        });
        assertEquals(List.of("M_GDN3"), search());
        // A stop of 30 days ago is earlier than the start of 25 days ago, so the search is refused
        // with the date message and not run.
        act(() -> choosers.get(1).setDate(daysAgo(30)));
        search();
        assertEquals(CGHMessages.getPattern(83424, new String[] { "Date" }), answer(JOptionPane.OK_OPTION, null, 10));

        // Turns the date filter off again and picks a status radio. Only M_GDN2 is expected, the
        // one record whose intervals are all signed off.
        act(() -> checkBox(CGHMessages.getMessage(83411)).doClick());
        act(() -> radio(CGHMessages.getMessage(81393)).doClick());
        assertEquals(List.of("M_GDN2"), search());

        // Clear empties the table
        act(() -> button(dialog, CGHMessages.getMessage(80492)).doClick());
        assertEquals(0, (int) onEdt(() -> results().getRowCount()));

        // Show/Hide Columns: a sixth extra column is refused, Genome Build is shown
        act(() -> radio(CGHMessages.getMessage(81392)).doClick());
        interval("chr17", "7400000", "7750000", false);
        assertEquals(List.of("M_GDN1"), search());
        act(() -> button(dialog, "Show/Hide Columns").doClick());
        JDialog columns = waitForDialog("Select attributes to show as table columns.");
        JTable choices = onEdt(() -> find(columns.getContentPane(), JTable.class).get(0));
        act(() -> {
            // Six attributes are checked, one more than the limit the refusal message states.
            for (int row = 0; row < 6; row++) {
                choices.setValueAt(Boolean.TRUE, row, 1);
            }
        });
        act(() -> button(columns, CGHMessages.getMessage(5122)).doClick());
        assertEquals("Maximum 5 attributes can be added", answer(JOptionPane.OK_OPTION, null, 10));
        act(() -> {
            for (int row = 0; row < choices.getRowCount(); row++) {
                // Afterwards only the Genome Build row is checked: column 0 holds the attribute
                // name and column 1 its check box.
                choices.setValueAt("Genome Build".equals(choices.getValueAt(row, 0)), row, 1);
            }
        });
        act(() -> button(columns, CGHMessages.getMessage(5122)).doClick());
        // Both records use design M_D19, whose genomebuild is hg19.
        assertEquals(List.of("hg19"), column("Genome Build"));

        // the info icon's balloon tells the record's intervals in the region
        JTable table = results();
        // Clicks inside row 0's info cell, which is M_GDN1's, at 5 pixels from its corner, using a
        // dispatched click event.
        act(() -> {
            int col = table.getColumnModel().getColumnIndex(CGHMessages.getMessage(81399));
            Rectangle cell = table.getCellRect(0, col, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 5, cell.y + 5, 1, false));
        });
        // The balloon is found as the first showing JEditorPane in any window.
        String balloon = onEdt(() -> {
            for (Window window : Window.getWindows()) {
                for (JEditorPane pane : find(window, JEditorPane.class)) {
                    if (pane.isShowing()) {
                        return pane.getText();
                    }
                }
            }
            return null;
        });
        assertNotNull(balloon);
        // Expects M_R1's chr17 bounds and not M_R2's stop of 7800000, so the balloon lists only
        // the clicked record's intervals in the region.
        assertTrue(balloon, balloon.contains("7500000") && balloon.contains("7700000") && !balloon.contains("7800000"));
    }

    @Test
    public void job5CheckedRecordsOpenInTriageAndInQcMetrics() throws Exception {
        openSearch();
        interval("chr17", "7400000", "7750000", true);
        assertEquals(List.of("M_GDN1", "M_GDN2"), search());
        // Column 1 of the results is the check box column; rows 0 and 1 are the two records found.
        act(() -> results().setValueAt(Boolean.TRUE, 0, 1));
        act(() -> results().setValueAt(Boolean.TRUE, 1, 1));
        act(() -> button(dialog, "Open " + CGHMessages.getMessage(10020)).doClick());
        JDialog qc = waitForDialog(CGHMessages.getMessage(83135));
        // Opening the QC metrics hides the search dialog.
        assertFalse(dialog.isShowing());
        assertTrue(QCMetricsViewDialog.isQCDialogOpen);
        // Closed by a WINDOW_CLOSING event, so the dialog runs its own close handling.
        act(() -> qc.dispatchEvent(new java.awt.event.WindowEvent(qc, java.awt.event.WindowEvent.WINDOW_CLOSING)));

        openSearch();
        assertEquals(List.of("M_GDN1", "M_GDN2"), search());
        // The reopened dialog is checked on row 1 only; the triage view must then hold M_R2 alone.
        act(() -> results().setValueAt(Boolean.TRUE, 1, 1));
        act(() -> button(dialog, "Open in " + CGHMessages.getMessage(83453)).doClick());
        // Triage opens in the background, so this polls up to 40 × 250 ms.
        for (int wait = 0; wait < 40 && !StackedTriageView.getInstance().isOpen(); wait++) {
            Thread.sleep(250);
        }
        assertFalse(dialog.isShowing());
        assertTrue(StackedTriageView.getInstance().isOpen());
        assertEquals(List.of("M_R2"), triageRecords());
    }

    @Test
    public void job5ADoubleClickOpensTriageOnThatRecord() throws Exception {
        openSearch();
        interval("chr17", "7400000", "7750000", false);
        assertEquals(List.of("M_GDN1"), search());
        act(() -> {
            JTable table = results();
            Rectangle cell = table.getCellRect(0, 2, true);
            // Click count 2 makes this a double click on column 2 of M_GDN1's row; the
            // confirmation it raises is answered with YES.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 5,
                    cell.y + 5, 2, false));
        });
        assertEquals(CGHMessages.getMessage(80605), answer(JOptionPane.YES_OPTION, null, 10));
        for (int wait = 0; wait < 40 && !StackedTriageView.getInstance().isOpen(); wait++) {
            Thread.sleep(250);
        }
        assertTrue(StackedTriageView.getInstance().isOpen());
        assertEquals(List.of("M_R1"), triageRecords());
    }

    @Test
    public void job6SavedQueriesAreKeptInTheDatabase() throws Exception {
        openSearch();
        interval("chr17", "7400000", "7750000", true);
        // Save As, with the refusals of an empty and a used name on the way
        sql("insert into cyto_record_search_queries (id, name) values ('M_Q0', 'M_used')");
        act(() -> button(dialog, CGHMessages.getMessage(10028)).doClick());
        // A name of one blank is refused as empty, and the name prompt then shows again.
        assertEquals("Enter query name: ", answer(JOptionPane.OK_OPTION, " ", 10));
        assertEquals(CGHMessages.getMessage(83421), answer(JOptionPane.OK_OPTION, null, 10));
        assertEquals("Enter query name: ", answer(JOptionPane.OK_OPTION, "m_USED", 10));
        assertEquals(CGHMessages.getPattern(83420, new Object[] { "m_USED" }), answer(JOptionPane.OK_OPTION, null, 10));
        assertEquals("Enter query name: ", answer(JOptionPane.OK_OPTION, "M_chr17", 10));
        assertEquals("M_chr17", onEdt(() -> combo("Select Query").getSelectedItem()));
        // The saved settings are JSON in the data column; Int_Stop holds the stop field as text.
        assertEquals("7750000", savedValue("M_chr17", "Int_Stop"));

        // Save keeps the changed settings under the same name
        act(() -> textFields().get(1).setText("7790000"));
        act(() -> button(dialog, CGHMessages.getMessage(5022)).doClick());
        assertEquals(CGHMessages.getMessage(84082), answer(JOptionPane.OK_OPTION, null, 10));
        assertEquals("7790000", savedValue("M_chr17", "Int_Stop"));

        // Rename, then Load on a fresh dialog runs the query
        act(() -> button(dialog, CGHMessages.getMessage(6158)).doClick());
        // The rename prompt's message names the current query.
        assertTrue(answer(JOptionPane.OK_OPTION, "M_chr17b", 10).contains("M_chr17"));
        assertEquals("7790000", savedValue("M_chr17b", "Int_Stop"));
        act(() -> button(dialog, CGHMessages.getMessage(5009)).doClick());
        openSearch();
        // All is picked first, so the Intervals radio being selected afterwards can only come from
        // loading the query.
        act(() -> radio("All").doClick());
        // Selecting a saved query loads its settings and runs it, so the results are read without
        // clicking Search.
        act(() -> combo("Select Query").setSelectedItem("M_chr17b"));
        assertTrue(onEdt(() -> radio("Intervals in record").isSelected()));
        assertEquals("7790000", onEdt(() -> textFields().get(1).getText()));
        assertEquals(List.of("M_GDN1", "M_GDN2"), shown());

        // Delete asks, then removes it
        act(() -> button(dialog, CGHMessages.getMessage(5012)).doClick());
        assertEquals(CGHMessages.getMessage(84083), answer(JOptionPane.YES_OPTION, null, 10));
        // Counts every query renamed from M_chr17, so neither M_chr17 nor M_chr17b may be left.
        assertEquals(0, (int) NewDatabaseConnectionManager.queryForObject(
                "select count(*) from cyto_record_search_queries where name like 'M\\_chr17%'", null, Integer.class, -1));
        assertFalse(onEdt(() -> {
            JComboBox<?> queries = combo("Select Query");
            for (int i = 0; i < queries.getItemCount(); i++) {
                if (String.valueOf(queries.getItemAt(i)).startsWith("M_chr17")) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void job7TheLastSettingsComeBackWhenTheDialogOpensAgain() throws Exception {
        openSearch();
        interval("chr17", "7400000", "7750000", true);
        act(() -> radio(CGHMessages.getMessage(81393)).doClick());
        act(() -> button(dialog, CGHMessages.getMessage(5009)).doClick());
        openSearch();
        assertTrue(onEdt(() -> radio("Intervals in record").isSelected()));
        // The chromosome combo box is the one offering chr1.
        assertEquals("chr17", onEdt(() -> combo("chr1").getSelectedItem()));
        assertEquals(List.of("7400000", "7750000"), onEdt(() -> List.of(textFields().get(0).getText(), textFields().get(1).getText())));
        assertTrue(onEdt(() -> radio(CGHMessages.getMessage(81390)).isSelected()));
        assertTrue(onEdt(() -> radio(CGHMessages.getMessage(81393)).isSelected()));
        act(() -> radio(CGHMessages.getMessage(81392)).doClick());
    }

    @Test
    public void job8JobsAnalyzedAfterReviewLoadedAreFoundThoughTheTableDrewNone() throws Exception {
        // running jobs a refresh brings to Review after its rows, on a page not drawn
        for (int i = 1; i <= LATE; i++) {
            sql("insert into cyto_microarray (id, gdn, polarity, designid, arrayid) values (?, ?, '1', 'M_D19', ?)", "M_MAL" + i,
                    "L_GDN" + i, "M_MAL" + i);
            sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid, userid) values (?, 0, ?, ?, 'M_user')",
                    "M_JL" + i, "L_GDN" + i, "M_MAL" + i);
        }
        // Waits up to 60 × 500 ms for a refresh to list the last late job.
        for (int wait = 0; wait < 60 && !onEdt(() -> review.getReviewRowMap().containsKey("M_JL" + LATE)); wait++) {
            Thread.sleep(500);
        }
        // Each late job now gets a record, the analyzed status 3 and one chr3 interval at
        // 5000-6000.
        for (int i = 1; i <= LATE; i++) {
            sql("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name) values (?, ?, ?, 'M_D19', 1, ?)",
                    "M_RL" + i, "M_JL" + i, "M_MAL" + i, "L_GDN" + i);
            sql("update cyto_workflow_job set status = 3 where workflowid = ?", "M_JL" + i);
            interval("M_RL" + i, "3", 5000, 6000, "Gain", null, false);
        }
        // Waits until a refresh has tied the first late job's row to its record and GDN.
        for (int wait = 0; wait < 60 && !onEdt(() -> "M_RL1".equals(review.getReviewRowMap().get("M_JL1").getRecordID())
                && review.getReviewRowMap().get("M_JL1").getGDN() != null); wait++) {
            Thread.sleep(500);
        }
        openSearch();
        act(() -> radio("All").doClick());
        search();
        // Every late record must be found, although Review never drew their rows.
        assertEquals(LATE, late());
        // The region 5500-5600 lies inside every late interval 5000-6000, so overlapping finds all
        // ten again.
        interval("chr3", "5500", "5600", true);
        search();
        assertEquals(LATE, late());
    }

    /** The L_ GDNs the results show. */
    private static long late() throws Exception {
        // Reads the GDN column itself, because shown keeps only M_ GDNs.
        return column(CGHMessages.getMessage(81397)).stream().filter(gdn -> String.valueOf(gdn).startsWith("L_GDN")).count();
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void containedNeedsBothEndsInsideOverlappingOneBase() throws Exception {
        openSearch();
        // M_R1 is 7500000-7700000: its end inside the range is enough to overlap
        interval("chr17", "7700000", "7750000", false);
        assertEquals(List.of(), search());
        answer(JOptionPane.OK_OPTION, null, 10);
        // With overlapping on, the shared base 7700000 is enough for M_R1, which shows that the
        // bounds are inclusive.
        interval("chr17", "7700000", "7750000", true);
        assertEquals(List.of("M_GDN1", "M_GDN2"), search());
        // One base past M_R1's stop drops it; M_R2, which spans 7580000-7800000, still overlaps.
        interval("chr17", "7700001", "7750000", true);
        assertEquals(List.of("M_GDN2"), search());
        // A range equal to M_R1's bounds contains it, so contained also uses inclusive ends.
        interval("chr17", "7500000", "7700000", false);
        assertEquals(List.of("M_GDN1"), search());
    }

    @Test
    public void aStopBeforeTheStartIsRefused() throws Exception {
        openSearch();
        // Both a stop before the start and a stop equal to the start give the same refusal.
        interval("chr17", "7750000", "7400000", true);
        search();
        assertEquals(CGHMessages.getMessage(81396), answer(JOptionPane.OK_OPTION, null, 10));
        interval("chr17", "7400000", "7400000", true);
        search();
        assertEquals(CGHMessages.getMessage(81396), answer(JOptionPane.OK_OPTION, null, 10));
    }

    @Test
    public void aGeneUnknownToTheBuildIsRefused() throws Exception {
        // The gene exists while the dialog opens, so the combo box offers it. Deleting it before
        // the search shows the gene is looked up again when Search runs.
        sql("insert into cyto_genes (genomebuild, chromosome, symbol, start, stop) values ('hg19', 'chr17', 'M_GONE', 7500000, 7600000)");
        openSearch();
        act(() -> radio("Genes on intervals").doClick());
        act(() -> combo("TP53").setSelectedItem("M_GONE"));
        sql("delete from cyto_genes where symbol = 'M_GONE'");
        search();
        String refusal = answer(JOptionPane.OK_OPTION, null, 10);
        assertNotNull("refused", refusal);
        assertTrue(refusal, refusal.contains("M_GONE"));
        assertEquals(0, (int) onEdt(() -> results().getRowCount()));
    }

    @Test
    public void advancedConditionsJoinWithAndOrOr() throws Exception {
        openSearch();
        act(() -> radio("Advanced Search").doClick());
        clearConditions();
        // Gain AND M_Pathogenic matches only M_R1: M_R4 is Loss and M_R3 is M_Benign.
        addCondition("Aberration Type", "=", "Gain", "AND");
        addCondition("Classifications", "=", "M_Pathogenic", null);
        assertEquals(List.of("M_GDN1"), search());
        JTable conditions = conditionTable();
        act(() -> {
            // Row 0's operator (column 4) joins it to the next condition. With OR, M_R3 and the P
            // records (Gain) and M_R4 (M_Pathogenic) join M_R1. M_R2 is Loss and unclassified, so
            // it stays out.
            conditions.editCellAt(0, 4);
            JComboBox<?> operator = find((Container) conditions.getEditorComponent(), JComboBox.class).get(0);
            operator.setSelectedItem("OR");
            conditions.getCellEditor().stopCellEditing();
        });
        List<String> found = search();
        assertTrue(found.toString(), found.containsAll(List.of("M_GDN1", "M_GDN3", "M_GDN4", "M_GDNP01")));
        assertFalse(found.contains("M_GDN2"));
    }

    @Test
    public void pagingShowsMoreResultsThanAPagePageByPage() throws Exception {
        openSearch();
        // chrY 1-100 contains every paging record's 10-20 interval, so 55 match.
        interval("chrY", "1", "100", false);
        act(() -> textFields().get(2).setText("50"));
        List<String> first = search();
        assertEquals(50, first.size());
        // The count label reports the total of 55, not the 50 shown.
        assertEquals(CGHMessages.getPattern(81408, new String[] { String.valueOf(PAGED) }), label("81408"));
        JButton next = button(dialog, CGHMessages.getMessage(80177));
        JButton back = button(dialog, CGHMessages.getMessage(81575));
        assertTrue(onEdt(() -> next.isShowing() && next.isEnabled() && !back.isEnabled()));
        // A MOUSE_CLICKED event reaches the button's mouse listeners, not its action listeners,
        // which need a press and release.
        click(next);
        List<String> second = shown();
        assertEquals(PAGED - 50, second.size());
        assertTrue(onEdt(() -> !next.isEnabled() && back.isEnabled()));
        List<String> all = new ArrayList<String>(first);
        all.addAll(second);
        // 50 + 5 distinct GDNs prove the pages neither overlap nor skip a record.
        assertEquals(PAGED, all.stream().distinct().count());
        click(back);
        assertEquals(first, shown());
        // the size is locked while a paged result is shown; a size below 50 is refused
        assertFalse(onEdt(() -> textFields().get(2).isEnabled()));
        // Clear ends the paged result, and only then can the size field be changed.
        act(() -> button(dialog, CGHMessages.getMessage(80492)).doClick());
        act(() -> textFields().get(2).setText("20"));
        search();
        // A size of 20 is refused with the allowed range of 50 to 50000.
        assertEquals(CGHMessages.getPattern(84182, new String[] { "50", "50000" }), answer(JOptionPane.OK_OPTION, null, 10));
    }

    // ------------------------------------------------------------------ driving the dialog

    /** Clicks Search on the Review page and waits for the search dialog. */
    private static void openSearch() throws Exception {
        // The button must be showing, because another container may hold a button with the same
        // text.
        JButton search = onEdt(() -> {
            for (JButton b : find(CGHUIManager.frame.getContentPane(), JButton.class)) {
                if (CGHMessages.getMessage(81401).equals(b.getText()) && b.isShowing()) {
                    return b;
                }
            }
            return null;
        });
        assertNotNull("the Review page's Search button", search);
        act(() -> search.doClick());
        dialog = waitForDialog(CGHMessages.getMessage(81400));
    }

    private static JDialog waitForDialog(String title) throws Exception {
        // Polls for up to 100 × 100 ms, about 10 s, for a showing JDialog whose title matches
        // exactly.
        for (int wait = 0; wait < 100; wait++) {
            JDialog found = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                        return (JDialog) window;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Runs the action on the event thread without waiting for the modal dialogs it may open. */
    private static void act(Runnable action) throws Exception {
        SwingUtilities.invokeLater(action);
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Runs the call on the event thread and returns its result. A thrown Exception is rethrown as
     * is on the calling thread; an Error such as an AssertionError reaches invokeAndWait and comes
     * out wrapped in an InvocationTargetException.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Answers the message dialog shown (typing the input first, if any) and gives its message;
     * null when none shows within the tenths of seconds.
     */
    private static String answer(int option, String input, int tenths) throws Exception {
        // Checks tenths + 1 times at 100 ms: 10 waits about one second, and 0 makes a single
        // check.
        for (int wait = 0; wait <= tenths; wait++) {
            String message = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        List<JOptionPane> panes = find(((JDialog) window).getContentPane(), JOptionPane.class);
                        if (!panes.isEmpty()) {
                            JOptionPane pane = panes.get(0);
                            if (input != null) {
                                // The input is set before the value, so an input dialog returns
                                // the typed text.
                                pane.setInputValue(input);
                            }
                            // Setting the option pane's value closes the dialog it shows in and
                            // returns that option to the code that opened it.
                            pane.setValue(option);
                            return String.valueOf(pane.getMessage());
                        }
                    }
                }
                return null;
            });
            if (message != null) {
                // Lets the closing dialog and the code waiting for its answer run before the
                // caller goes on.
                SwingUtilities.invokeAndWait(() -> { });
                return message;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Returns the first button in the container whose text matches exactly, and fails the test if
     * there is none.
     */
    private static JButton button(Container in, String text) {
        for (JButton b : find(in, JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static JRadioButton radio(String text) {
        return (JRadioButton) named(JRadioButton.class, text);
    }

    private static JCheckBox checkBox(String text) {
        return (JCheckBox) named(JCheckBox.class, text);
    }

    /**
     * Searches only the current dialog's content pane, matching the button's full text exactly.
     */
    private static AbstractButton named(Class<? extends AbstractButton> type, String text) {
        for (AbstractButton b : find(dialog.getContentPane(), type)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    /** The combo box of the dialog that offers the item. */
    private static JComboBox<?> combo(String item) {
        for (JComboBox<?> box : find(dialog.getContentPane(), JComboBox.class)) {
            for (int i = 0; i < box.getItemCount(); i++) {
                if (item.equals(box.getItemAt(i))) {
                    return box;
                }
            }
        }
        throw new AssertionError("no combo box with " + item);
    }

    /** Start, stop and the search size. */
    private static List<NumericTextField> textFields() {
        return find(dialog.getContentPane(), NumericTextField.class);
    }

    /**
     * All steps run in one event-thread action. The Intervals radio is clicked first, and the
     * region radio picks overlapping or contained.
     */
    private static void interval(String chr, String start, String stop, boolean overlapping) throws Exception {
        act(() -> {
            radio("Intervals in record").doClick();
            combo("chr1").setSelectedItem(chr);
            textFields().get(0).setText(start);
            textFields().get(1).setText(stop);
            radio(CGHMessages.getMessage(overlapping ? 81390 : 81389)).doClick();
        });
    }

    /** Clicks Search; the M_ GDNs the results show, in their order. */
    private static List<String> search() throws Exception {
        // The Search button's text is HTML and is matched literally, markup included.
        act(() -> named(JButton.class, "<html><b>Searc<u>h</u> Records</b></html>").doClick());
        return shown();
    }

    private static List<String> shown() throws Exception {
        List<String> gdns = new ArrayList<String>();
        for (Object gdn : column(CGHMessages.getMessage(81397))) {
            if (gdn != null && gdn.toString().startsWith("M_")) {
                gdns.add(gdn.toString());
            }
        }
        // Sorted in natural order so the checks do not depend on the table's row order; for
        // example M_GDN4 sorts before M_GDNP01, since '4' comes before 'P'.
        gdns.sort(null);
        return gdns;
    }

    private static List<Object> column(String name) throws Exception {
        return onEdt(() -> {
            JTable table = results();
            List<Object> values = new ArrayList<Object>();
            // getColumnIndex throws IllegalArgumentException when no column has the name, and
            // onEdt passes it on.
            int col = table.getColumnModel().getColumnIndex(name);
            for (int row = 0; row < table.getRowCount(); row++) {
                values.add(table.getValueAt(row, col));
            }
            return values;
        });
    }

    private static JTable results() {
        // The first SortableTable in the dialog is taken as the result table.
        return find(dialog.getContentPane(), SortableTable.class).get(0);
    }

    private static String label(String messageId) throws Exception {
        // The count message filled with an empty string gives the text before the count, which
        // matches the label whatever count follows.
        String prefix = CGHMessages.getPattern(81408, new String[] { "" });
        return onEdt(() -> {
            for (JLabel l : find(dialog.getContentPane(), JLabel.class)) {
                if (l.getText() != null && l.getText().startsWith(prefix)) {
                    return l.getText();
                }
            }
            return null;
        });
    }

    private static void click(JButton b) throws Exception {
        act(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 3, 3, 1, false)));
    }

    private static JTable conditionTable() throws Exception {
        return onEdt(() -> {
            for (JTable table : find(dialog.getContentPane(), JTable.class)) {
                // The condition table is told apart from the result table by its 5 columns with
                // Attributes in column 1.
                if (table.getColumnCount() == 5 && "Attributes".equals(table.getColumnName(1))) {
                    return table;
                }
            }
            return null;
        });
    }

    /** Picks the attribute in the Attributes list, adds it, then edits its condition, value and operator. */
    private static void addCondition(String attribute, String condition, String value, String operator) throws Exception {
        act(() -> {
            // Selects the list entry equal to the attribute and clicks the add button; the new
            // condition row is the table's last.
            JList<?> list = find(dialog.getContentPane(), JList.class).get(0);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (attribute.equals(list.getModel().getElementAt(i))) {
                    list.setSelectedIndex(i);
                }
            }
            button(dialog, CGHMessages.getMessage(6033)).doClick();
        });
        JTable table = conditionTable();
        int row = onEdt(() -> table.getRowCount() - 1);
        act(() -> edit(table, row, 2, condition));
        act(() -> edit(table, row, 3, value));
        // The last condition needs no operator, so null skips column 4.
        if (operator != null) {
            act(() -> edit(table, row, 4, operator));
        }
    }

    /** Checks every condition row and removes the checked rows. */
    private static void clearConditions() throws Exception {
        JTable table = conditionTable();
        // The row count is read once; the rows are only checked here and are removed together by
        // the single button click at the end.
        int rows = onEdt(() -> table.getRowCount());
        if (rows == 0) {
            return;
        }
        for (int row = 0; row < rows; row++) {
            int r = row;
            act(() -> {
                // Column 0 holds the row's check box, which is clicked through the cell editor.
                table.editCellAt(r, 0);
                find((Container) table.getEditorComponent(), JCheckBox.class).get(0).doClick();
            });
        }
        act(() -> button(dialog, CGHMessages.getMessage(83603)).doClick());
    }

    /**
     * Edits one cell through its editor, choosing the value in a combo box editor or typing it
     * into a text field, then commits it with stopCellEditing.
     */
    private static void edit(JTable table, int row, int column, String value) {
        table.editCellAt(row, column);
        Container editor = (Container) table.getEditorComponent();
        List<JComboBox> boxes = find(editor, JComboBox.class);
        if (!boxes.isEmpty()) {
            boxes.get(0).setSelectedItem(value);
        } else {
            JTextField field = find(editor, JTextField.class).get(0);
            field.setText(value);
            // setText fires no key events, so a KEY_RELEASED is dispatched for any key listener
            // the editor uses to take the typed value.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
        }
        table.getCellEditor().stopCellEditing();
    }

    private static String savedValue(String query, String key) {
        // Uses PostgreSQL's ->> operator to read the key's value as text from the data JSON of the
        // named query.
        return NewDatabaseConnectionManager.queryForObject("select data ->> ? from cyto_record_search_queries where name = ?",
                new Object[] { key, query }, String.class, null);
    }

    /**
     * The record ids the triage view's mediator holds, in its order.
     */
    private static List<String> triageRecords() throws Exception {
        return onEdt(() -> {
            List<String> ids = new ArrayList<String>();
            for (Record record : StackedTriageView.getInstance().getStackedMediator().getRecords()) {
                ids.add(record.getRecordId());
            }
            return ids;
        });
    }

    private static java.util.Date daysAgo(int days) {
        // Keeps the current time of day and moves only the date back, so 25 days ago is earlier
        // than M_R3's submission 20 days ago.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return cal.getTime();
    }
}
