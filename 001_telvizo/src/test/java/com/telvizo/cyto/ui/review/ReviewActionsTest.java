/*
 * Integration tests that drive the Review page the way a user does, through synthetic mouse
 * events, buttons and menu items. start clears K_ rows, boots the program and records the user. It
 * creates an output folder, a design and an editable record attribute, shows that attribute
 * through the column dialog, and filters the table to K_GDN_ rows. Each test inserts jobs with
 * job() and waits with show() until the page's own refresh lists them. It checks rows with click,
 * triggers actions through perform, which answers the dialogs they raise and returns their texts,
 * and then checks the database with status, count and note. openReview runs before each test and
 * reopens the page with no job checked.
 */
package com.telvizo.cyto.ui.review;

import static com.telvizo.cgh.TestProgram.find;
import static com.telvizo.cgh.TestProgram.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cyto.ui.workflow.ImportSamplesTableModel;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Review page's own actions on the jobs of its table, driven as a user does them: editing an
 * editable record attribute (saved, cancelled, or asked for on leaving the page), Abort/Delete,
 * the job and audit summaries, and Reanalyze; then the rules they rest on.
 */
public class ReviewActionsTest {

    /**
     * Passed to perform as answers; each is set as an option pane's value.
     */
    static final int YES = JOptionPane.YES_OPTION;
    static final int NO = JOptionPane.NO_OPTION;
    /**
     * The attribute row's name, which is also the column header in the varying table and the key
     * in the record's notes JSON.
     */
    static final String ATTRIBUTE = "K_Comment";
    /**
     * Written into each job's other_settings; the name must reappear in the job summary.
     */
    static final String METHOD_ID = "Workflow13155557251312507542";
    static final String METHOD = "Default Analysis Method - CGH";

    static NewReviewUI review;
    static String user;
    /**
     * JOB_OUTPUT_DIR of every job; each job's folder K_Run_x lies under it.
     */
    static File output;

    @BeforeClass
    public static void start() throws Exception {
        // Runs before TestProgram.start; output is still null here, and FileUtils.deleteQuietly
        // accepts null.
        removeRows();
        TestProgram.start();
        // The logged-in user, who owns most of the test jobs; the privileges test switches it and
        // sets it back.
        user = (String) WorkSpace.getInstance().get(CytoWorkspaceKeys.USER_ID);
        output = Files.createTempDirectory("K_review").toFile();
        sql("insert into cyto_designs (id, name, genomebuild) values ('K_D1', 'K_Design', 'hg19')");
        // editable and recordattribute are both true, so the attribute can be edited per record.
        sql("insert into cyto_application_attributes (id, name, editable, recordattribute) values ('K_ATTR', ?, true, true)", ATTRIBUTE);
        open("Review");
        review = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog"))
                .getViewComponent();
        // the editable attribute shown through Show/Hide Columns, the table narrowed to these jobs
        AtomicBoolean saved = new AtomicBoolean();
        // Any dialog from the Show/Hide Columns button goes to this handler. When a list contains
        // ATTRIBUTE, it selects it, moves it with button 6033 and saves, and sets saved so that
        // any later dialog is only disposed. A dialog where no list holds it is disposed as well.
        perform(() -> button(CGHMessages.getMessage(81093)).doClick(), dialog -> {
            for (JList<?> list : saved.get() ? new ArrayList<JList>() : find(dialog.getContentPane(), JList.class)) {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (ATTRIBUTE.equals(list.getModel().getElementAt(i))) {
                        list.setSelectedIndex(i);
                        buttonIn(dialog.getContentPane(), CGHMessages.getMessage(6033)).doClick();
                        // Save shows its message, answered by perform
                        AbstractButton save = buttonIn(dialog.getContentPane(), CGHMessages.getMessage(80104));
                        // Posted with invokeLater because Save shows a message; clicking it
                        // directly would block inside the handler before perform could answer.
                        SwingUtilities.invokeLater(save::doClick);
                        saved.set(true);
                        return;
                    }
                }
            }
            dialog.dispose();
        });
        // Narrows the table to rows containing K_GDN_, so other data in the database does not push
        // the test jobs onto other pages.
        SwingUtilities.invokeAndWait(() -> find(review.getPane(), QuickTableFilterField.class).get(0).setText("K_GDN_"));
    }

    @AfterClass
    public static void removeRows() {
        // Same escaped-prefix deletes as in setup, plus the test users and privileges and the
        // output folder.
        sql("delete from cyto_record_audit_logs where recordid like 'K\\_%'");
        sql("delete from cyto_record_subresults where recordid like 'K\\_%'");
        sql("delete from cyto_records where recordid like 'K\\_%'");
        sql("delete from cyto_record_logs where jobname like 'K\\_%'");
        sql("delete from cyto_workflow_job where workflowid like 'K\\_%'");
        sql("delete from cyto_microarray where id like 'K\\_%'");
        sql("delete from cyto_designs where id like 'K\\_%'");
        sql("delete from cyto_application_attributes where id like 'K\\_%'");
        sql("delete from cyto_user_privileges where username like 'K\\_%'");
        sql("delete from cyto_users where username like 'K\\_%'");
        FileUtils.deleteQuietly(output);
    }

    @Before
    public void openReview() throws Exception {
        // A test may leave the page, for example through menu("Home"), so every test starts by
        // opening it again.
        open("Review");
        // no job left checked by an earlier test
        SwingUtilities.invokeAndWait(() -> review.getCheckedJobs().clear());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void editedAttributeTurnsYellowAndIsSavedWithAnAuditEntryOrRestored() throws Exception {
        job("E", 3, user, true);
        show("K_JOB_E", "Analyzed");

        // An edit raises no dialog, so the list is empty; the cell turns yellow and the red Save
        // Changes button appears.
        assertEquals(List.of(), perform(() -> edit("K_JOB_E", "first note")));
        assertTrue(yellow("K_JOB_E"));
        AbstractButton save = saveChanges();
        assertTrue(save.isVisible());
        // Yes to question 80334 saves the value, then shows a success message naming the
        // attribute.
        assertEquals(List.of(CGHMessages.getMessage(80334), "User changes saved successfully for attribute '" + ATTRIBUTE + "'"),
                perform(save::doClick, YES));
        assertEquals("first note", note("K_REC_E"));
        // The audit entry holds the attribute's old and new value, '' -> 'first note', after the
        // stored separator characters.
        assertEquals("Record Attribute Edited\u00ab\u00e2\u00e6K_Comment: '' -> 'first note'", NewDatabaseConnectionManager
                .getJDBCTemplate().queryForObject("select max(entry) from cyto_record_audit_logs where recordid = 'K_REC_E'", String.class));
        assertFalse(yellow("K_JOB_E"));
        assertFalse(save.isVisible());

        // No: the edit is dropped and the stored value shows again
        perform(() -> edit("K_JOB_E", "second note"));
        assertEquals("second note", cell("K_JOB_E"));
        // No drops the edit: the cell shows the stored "first note" again and the database keeps
        // it.
        assertEquals(List.of(CGHMessages.getMessage(80334)), perform(save::doClick, NO));
        assertEquals("first note", cell("K_JOB_E"));
        assertFalse(yellow("K_JOB_E"));
        assertEquals("first note", note("K_REC_E"));

        // leaving the page with an unsaved edit asks first
        perform(() -> edit("K_JOB_E", "third note"));
        // Leaving for Home with an unsaved edit raises question 84097, and Yes saves before the
        // page changes.
        assertEquals(List.of(CGHMessages.getMessage(84097), "User changes saved successfully for attribute '" + ATTRIBUTE + "'"),
                perform(() -> menu("Home"), YES));
        assertEquals("third note", note("K_REC_E"));
        open("Review");
    }

    @Test
    public void abortDeleteAbortsARunningJobAndDeletesAFinishedOneWithItsRecordsArrayAndFolders() throws Exception {
        // Job R runs (status 0) without a record; job D is finished (status 3) with one. D's
        // output folder gets a sample folder and file, so its removal can be seen.
        job("R", 0, user, false);
        job("D", 3, user, true);
        File sample = new File(output, "K_Run_D/Samples/K_GDN_D");
        sample.mkdirs();
        new File(sample, "K_GDN_D_Intervals.txt").createNewFile();
        show("K_JOB_R", "Running");
        show("K_JOB_D", "Analyzed");

        // closing the question about the sample's last job deletes nothing
        check("K_JOB_D");
        // Yes, then a closed question: D keeps status 3 and nothing is deleted.
        perform(() -> button(CGHMessages.getMessage(81795)).doClick(), YES, JOptionPane.CLOSED_OPTION);
        assertEquals(Integer.valueOf(3), status("K_JOB_D"));

        check("K_JOB_R");
        check("K_JOB_D");
        List<String> messages = perform(() -> button(CGHMessages.getMessage(81795)).doClick(), YES, YES);
        // Three messages in order, the middle one naming the sample K_GDN_D padded with spaces.
        assertEquals(List.of(CGHMessages.getMessage(80852), CGHMessages.getPattern(80904, new String[] { " K_GDN_D " }),
                CGHMessages.getMessage(80934)), messages);

        // R is aborted to status 4. D's job, record, subresult and array rows go, but its one
        // record log row remains.
        assertEquals(Integer.valueOf(4), status("K_JOB_R"));
        assertEquals(null, status("K_JOB_D"));
        assertEquals(0, count("select count(*) from cyto_records where workflowid = 'K_JOB_D'"));
        assertEquals(0, count("select count(*) from cyto_record_subresults where recordid = 'K_REC_D'"));
        assertEquals(0, count("select count(*) from cyto_microarray where id = 'K_MA_D'"));
        assertEquals(1, count("select count(*) from cyto_record_logs where jobname = 'K_Job_D'"));
        // The folder is removed after the action returns, so it is polled up to 50 times 200 ms,
        // about 10 seconds.
        for (int wait = 0; wait < 50 && new File(output, "K_Run_D").exists(); wait++) {
            Thread.sleep(200);
        }
        assertFalse(new File(output, "K_Run_D").exists());
        show("K_JOB_R", "Aborted");
        SwingUtilities.invokeAndWait(() -> assertEquals(-1, viewRow("K_JOB_D")));
    }

    @Test
    public void summariesShowTheRecordsAuditTrailAndTheJobAsTheDatabaseHoldsIt() throws Exception {
        job("S", 3, user, true);
        // An audit row inserted directly, as another user's entry.
        sql("insert into cyto_record_audit_logs (recordid, userid, entry) values ('K_REC_S', 'K_auditor', 'Checked In\u00ab\u00e2\u00e6K audit entry')");
        job("F", 5, user, false);
        show("K_JOB_S", "Analyzed");
        show("K_JOB_F", "Failed");

        // right-click on the record's Status cell, then the menu's Show Audit Trail Summary
        SwingUtilities.invokeAndWait(() -> click(review.getMandatoryTable(), "K_JOB_S", CGHMessages.getMessage(81250), MouseEvent.BUTTON3, 1));
        List<String> audit = perform(() -> {
            for (Window w : Window.getWindows()) {
                for (JMenuItem item : find(w, JMenuItem.class)) {
                    if (item.isShowing() && CGHMessages.getMessage(84088).equals(item.getText())) {
                        item.doClick();
                    }
                }
            }
        });
        assertEquals(audit.toString(), 1, audit.size());
        // The summary has no option pane, so perform returns its text areas' text; the stored
        // separator shows as a space and two spaces follow the user.
        assertTrue(audit.get(0), audit.get(0).contains("K_auditor  Checked In K audit entry"));

        // double-click on the failed job's row
        List<String> summary = perform(() -> click(review.getMandatoryTable(), "K_JOB_F", CGHMessages.getMessage(81397), MouseEvent.BUTTON1, 2));
        assertEquals(summary.toString(), 1, summary.size());
        for (String line : List.of("Job Name: K_Job_F", "Job ID: K_JOB_F", "Arrays: K_MA_F (K_GDN_F)", "Analysis Method: " + METHOD,
                "Status: Failed", "User: " + user, "Output Folder: " + new File(output, "K_Run_F").getPath())) {
            // Each expected line must end with a newline, so "Status: Failed" cannot match a
            // longer status.
            assertTrue(summary.get(0), summary.get(0).contains(line + "\n"));
        }

        // Reports on the failed job, checked alone, shows its summary too
        SwingUtilities.invokeAndWait(() -> review.getCheckedJobs().clear());
        check("K_JOB_F");
        assertEquals(summary, perform(() -> button(CGHMessages.getMessage(80101)).doClick()));
    }

    @Test
    public void reanalyzeHandsTheCheckedJobsArraysToStepOneOfTheWorkflow() throws Exception {
        job("Z", 3, user, true);
        show("K_JOB_Z", "Analyzed");
        check("K_JOB_Z");
        // Reanalyze (81099) raises no dialog and switches to the workflow page.
        assertEquals(List.of(), perform(() -> button(CGHMessages.getMessage(81099)).doClick()));
        List<Object> rows = new ArrayList<Object>();
        SwingUtilities.invokeAndWait(() -> {
            for (JTable table : find(CGHUIManager.frame.getContentPane(), JTable.class)) {
                // Only a showing table with the import model is read; its first column holds each
                // array's global display name.
                if (table.getModel() instanceof ImportSamplesTableModel && table.isShowing()) {
                    for (int row = 0; row < table.getRowCount(); row++) {
                        rows.add(table.getValueAt(row, 0));
                    }
                }
            }
        });
        assertEquals(List.of("K_GDN_Z"), rows);
        assertEquals(Boolean.TRUE, WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES));

        // a second round adds to the rows; an array deleted meanwhile leaves the selection too
        open("Review");
        job("Y", 3, user, true);
        job("G", 3, user, true);
        show("K_JOB_Y", "Analyzed");
        show("K_JOB_G", "Analyzed");
        // G's array is deleted after G is inserted, so G is checked without an array.
        sql("delete from cyto_microarray where id = 'K_MA_G'");
        check("K_JOB_Y");
        check("K_JOB_G");
        assertEquals(List.of(CGHMessages.getMessage(32154)), perform(() -> button(CGHMessages.getMessage(81099)).doClick()));
        // Arrays are pipe-joined; Z from the first round stays, Y is added, and G is dropped with
        // message 32154.
        assertEquals("K_MA_Z|K_MA_Y", WorkSpace.getInstance().get(CytoWorkspaceKeys.SELECTED_ARRAY_IDS));
        open("Review");
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void editsOver4000CharactersOrWithSpecialCharactersAreRefused() throws Exception {
        job("T", 3, user, true);
        show("K_JOB_T", "Analyzed");
        // 4001 characters are refused with 84106, and a value with '|' with 83795; both leave the
        // cell empty, uncoloured and the page not dirty.
        assertEquals(List.of(CGHMessages.getMessage(84106)), perform(() -> edit("K_JOB_T", "x".repeat(4001))));
        assertEquals(List.of(CGHMessages.getMessage(83795)), perform(() -> edit("K_JOB_T", "a|b")));
        assertEquals("", cell("K_JOB_T"));
        assertFalse(yellow("K_JOB_T"));
        assertFalse(review.isDirty());
        // 4000 characters are taken
        perform(() -> edit("K_JOB_T", "y".repeat(4000)));
        assertTrue(yellow("K_JOB_T"));
        // The accepted edit is answered No, so no later test is asked about it on leaving.
        perform(() -> saveChanges().doClick(), NO);
    }

    @Test
    public void waitingJobsAreAbortedFinishedOnesDeletedAndOtherUsersRunningJobsKept() throws Exception {
        // W waits (status 1, no array), X failed (5), and O runs (0) under another user.
        job("W", 1, user, false);
        job("X", 5, user, false);
        job("O", 0, "K_other_user", false);
        show("K_JOB_W", "Waiting");
        show("K_JOB_X", "Failed");
        show("K_JOB_O", "Running");
        check("K_JOB_W");
        check("K_JOB_X");
        check("K_JOB_O");
        List<String> messages = perform(() -> button(CGHMessages.getMessage(81795)).doClick(), YES, YES);
        // The last message is 80908; W is aborted to 4, X is deleted with its array, and O keeps
        // status 0.
        assertEquals(CGHMessages.getMessage(80908), messages.get(messages.size() - 1));
        assertEquals(Integer.valueOf(4), status("K_JOB_W"));
        assertEquals(null, status("K_JOB_X"));
        assertEquals(0, count("select count(*) from cyto_microarray where id = 'K_MA_X'"));
        assertEquals(Integer.valueOf(0), status("K_JOB_O"));
        show("K_JOB_W", "Aborted");
    }

    @Test
    public void anEditOnALaterPageTurnsItsOwnCellYellow() throws Exception {
        // Sixty jobs make the table span more than one page.
        for (int i = 0; i < 60; i++) {
            job("N" + i, 3, user, true);
        }
        int[] row = { -1 };
        // Rows arrive with the page's own refresh, so each of up to 120 polls, 250 ms apart, turns
        // to the last page and looks for N59 there.
        for (int wait = 0; wait < 120 && row[0] < 0; wait++) {
            Thread.sleep(250);
            SwingUtilities.invokeAndWait(() -> {
                // the last page, as the bar's >> turns to it
                PageNavigationSupport pages = review.getPageNavigationBar().getPageNavigationSupport();
                pages.setCurrentPage(pages.getPageCount() - 1);
                row[0] = viewRow("K_JOB_N59");
            });
        }
        show("K_JOB_N59", "Analyzed");
        // A current page above 0 confirms that the row is not on the first page.
        SwingUtilities.invokeAndWait(() -> assertTrue(review.getPageNavigationBar().getPageNavigationSupport().getCurrentPage() > 0));
        perform(() -> edit("K_JOB_N59", "paged note"));
        assertTrue(yellow("K_JOB_N59"));
        perform(() -> saveChanges().doClick(), NO);
        assertFalse(yellow("K_JOB_N59"));
    }

    @Test
    public void withoutTheirPrivilegesCellsAreNotEditedAndJobsNotAbortedOrDeleted() throws Exception {
        job("P", 0, user, false);
        job("Q", 3, user, true);
        show("K_JOB_P", "Running");
        show("K_JOB_Q", "Analyzed");
        // K_reviewer holds only the 'Opening of Triage' privilege.
        sql("insert into cyto_users (username) values ('K_reviewer')");
        sql("insert into cyto_user_privileges (username, privilege) values ('K_reviewer', 'Opening of Triage')");
        // The workspace user is switched for the checks below; finally restores it so that later
        // tests act as the real user.
        WorkSpace.getInstance().set(CytoWorkspaceKeys.USER_ID, "K_reviewer");
        try {
            perform(() -> click(review.getVaryingTable(), "K_JOB_Q", ATTRIBUTE, MouseEvent.BUTTON1, 2));
            // The double-click on the attribute cell must not start an editor.
            assertFalse(review.getVaryingTable().isEditing());

            check("K_JOB_P");
            check("K_JOB_Q");
            assertEquals(List.of(CGHMessages.getPattern(84069, new Object[] { "Abort/Delete Workflows" })),
                    perform(() -> button(CGHMessages.getMessage(81795)).doClick(), YES, YES));
            assertTrue(review.getCheckedJobs().isEmpty());
            assertEquals(Integer.valueOf(0), status("K_JOB_P"));
            assertEquals(Integer.valueOf(3), status("K_JOB_Q"));
        } finally {
            WorkSpace.getInstance().set(CytoWorkspaceKeys.USER_ID, user);
        }
    }

    // ------------------------------------------------------------------ data

    /**
     * A job K_JOB_x of state status and its microarray K_MA_x (global display name K_GDN_x); with a
     * record K_REC_x when analysed. A waiting job has no microarray, so no analysis engine takes it.
     */
    static void job(String x, int status, String owner, boolean record) {
        String array = status == 1 ? null : "K_MA_" + x;
        if (array != null) {
            sql("insert into cyto_microarray (id, name, gdn, polarity, designid, arrayid, properties) values (?, ?, ?, '1', 'K_D1', ?,"
                    + " ?::jsonb)", array, "K_GDN_" + x, "K_GDN_" + x, array, "{\"Status\": \"4\", \"IS_IMPORT_COPMPLETE\": \"true\"}");
        }
        // The job row points at the array (null for status 1) and carries the output folder, the
        // folder name K_Run_x and the display name in properties, and the method in
        // other_settings.
        sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid, userid, properties, other_settings)"
                + " values (?, ?, ?, ?, ?, ?::jsonb, ?::jsonb)", "K_JOB_" + x, status, "K_Job_" + x, array, owner,
                "{\"JOB_OUTPUT_DIR\": \"" + output.getPath() + "\", \"JOB_OUTPUT_FOLDER_NAME\": \"K_Run_" + x
                        + "\", \"GLOBAL_DISPLAY_NAME\": \"K_GDN_" + x + "\"}",
                "{\"ANALYSIS_METHOD_ID\": \"" + METHOD_ID + "\", \"ANALYSIS_METHOD_NAME\": \"" + METHOD + "\"}");
        // A record gets an empty subresult row as well, which note() and the edit-save path use.
        if (record) {
            sql("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name) values (?, ?, ?, 'K_D1', 0, ?)",
                    "K_REC_" + x, "K_JOB_" + x, array, "K_GDN_" + x);
            sql("insert into cyto_record_subresults (recordid) values (?)", "K_REC_" + x);
        }
    }

    static Integer status(String jobId) {
        List<Integer> status = NewDatabaseConnectionManager.getJDBCTemplate()
                .queryForList("select status from cyto_workflow_job where workflowid = ?", Integer.class, jobId);
        // null when the job row is gone, which is how the tests detect a delete.
        return status.isEmpty() ? null : status.get(0);
    }

    static int count(String sql) {
        // queryForObject needs exactly one row, which count(*) always gives.
        return NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sql, Integer.class);
    }

    static String note(String recordId) {
        // ->> reads the ATTRIBUTE key of the notes JSON as text; the result is null when the key
        // is absent.
        return NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(
                "select notes ->> ? from cyto_record_subresults where recordid = ?", String.class, ATTRIBUTE, recordId);
    }

    // ------------------------------------------------------------------ driving the page

    static void open(String page) throws Exception {
        // Runs on the event thread and waits; the test that leaves the page calls menu() inside
        // perform instead, so its question can be answered.
        SwingUtilities.invokeAndWait(() -> menu(page));
    }

    static void menu(String page) {
        CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection(page);
    }

    /** Waits until the job's row shows with the status (the page refreshes itself). */
    static void show(String jobId, String status) throws Exception {
        String[] shown = new String[1];
        // Up to 120 polls 250 ms apart, about 30 seconds; shown stays null while the row is not on
        // the current page.
        for (int wait = 0; wait < 120 && !status.equals(shown[0]); wait++) {
            Thread.sleep(250);
            SwingUtilities.invokeAndWait(() -> {
                int row = viewRow(jobId);
                // The status is read as text from the column whose header is message 81250.
                shown[0] = row < 0 ? null : String.valueOf(review.getMandatoryTable().getValueAt(row, column(review.getMandatoryTable(), CGHMessages.getMessage(81250))));
            });
        }
        assertEquals(jobId, status, shown[0]);
    }

    /** The view row of the job in the mandatory table (the varying table has the same rows); -1 when not shown. */
    static int viewRow(String jobId) {
        // Each view row on the current page is mapped through the table's model wrappers to a row
        // of SampleReviewTableModel, whose index into getJobIds gives the job. Jobs on other pages
        // are not found, and the mapping's negative results are skipped.
        JTable table = review.getMandatoryTable();
        for (int row = 0; row < table.getRowCount(); row++) {
            int modelRow = TableModelWrapperUtils.getActualRowAt(
                    TableModelWrapperUtils.getActualTableModel(table.getModel(), PageNavigationSupport.class), row, SampleReviewTableModel.class);
            if (modelRow >= 0 && modelRow < review.getJobIds().size() && jobId.equals(review.getJobIds().get(modelRow))) {
                return row;
            }
        }
        return -1;
    }

    static int column(JTable table, String name) {
        // Matched by header text, not by identifier.
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (name.equals(table.getColumnName(column))) {
                return column;
            }
        }
        throw new AssertionError("no column " + name);
    }

    /** A mouse click on the job's cell of the column, as the table's mouse listeners get it. */
    static void click(JTable table, String jobId, String columnName, int button, int count) {
        // The click lands at the centre of the cell, found through viewRow; a job not shown gives
        // row -1.
        Rectangle cell = table.getCellRect(viewRow(jobId), column(table, columnName), true);
        int modifiers = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        // A single MOUSE_CLICKED event is dispatched with no press or release and popup trigger
        // false, so only listeners on clicked events react; count 2 is a double-click. It must run
        // on the event thread.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers, (int) cell.getCenterX(),
                (int) cell.getCenterY(), count, false, button));
    }

    /** Checks the job as a click on its Global Display Name does. */
    static void check(String jobId) throws Exception {
        // Clicking the Global Display Name cell (81397) toggles the job's check. The assertion
        // runs after the click, outside the event thread.
        SwingUtilities.invokeAndWait(() -> click(review.getMandatoryTable(), jobId, CGHMessages.getMessage(81397), MouseEvent.BUTTON1, 1));
        assertTrue(review.getCheckedJobs().contains(jobId));
    }

    /** Double-click on the job's attribute cell, the text typed, Enter. */
    static void edit(String jobId, String text) {
        JTable table = review.getVaryingTable();
        // The double-click starts the cell editor, which is expected to be a text component.
        click(table, jobId, ATTRIBUTE, MouseEvent.BUTTON1, 2);
        ((JTextComponent) table.getEditorComponent()).setText(text);
        // Commits the edit, which may raise a refusal message, so callers run edit inside perform.
        table.getCellEditor().stopCellEditing();
    }

    static String cell(String jobId) throws Exception {
        Object[] value = new Object[1];
        SwingUtilities.invokeAndWait(() -> value[0] = review.getVaryingTable().getValueAt(viewRow(jobId), column(review.getVaryingTable(), ATTRIBUTE)));
        // String.valueOf turns an empty cell's null into "null".
        return String.valueOf(value[0]);
    }

    /** Whether the job's attribute cell is drawn yellow (edited, not saved). */
    static boolean yellow(String jobId) throws Exception {
        boolean[] yellow = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            JTable table = review.getVaryingTable();
            int row = viewRow(jobId);
            int column = column(table, ATTRIBUTE);
            // prepareRenderer gives the renderer as configured for this cell, so its background is
            // the colour the table would paint.
            Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            // A renderer that is not a label is searched for its first label.
            JLabel label = c instanceof JLabel ? (JLabel) c : find((Container) c, JLabel.class).get(0);
            yellow[0] = new Color(-210).equals(label.getBackground());
        });
        return yellow[0];
    }

    /** The red Save Changes button that an edit shows. */
    static AbstractButton saveChanges() {
        // Matches the exact HTML text of the button, with the message in bold.
        return button("<html><b>" + CGHMessages.getMessage(32235) + "</b></html>");
    }

    static AbstractButton button(String text) {
        return buttonIn(CGHUIManager.frame.getContentPane(), text);
    }

    static AbstractButton buttonIn(Container root, String text) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            // Exact text and showing, with no trimming, so a hidden button with the same text is
            // skipped.
            if (text.equals(b.getText()) && b.isShowing()) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    interface DialogHandler {
        void handle(JDialog dialog);
    }

    static List<String> perform(Runnable action, Integer... answers) throws Exception {
        // No handler: a dialog without an option pane has its text areas read and is disposed.
        return perform(action, null, answers);
    }

    /**
     * Runs the action on the event thread and answers the dialogs it opens: a message or question
     * gets the next answer (OK when none is left) and its text is returned; any other dialog is
     * given to the handler, or its text areas are returned and it is closed.
     */
    static List<String> perform(Runnable action, DialogHandler handler, Integer... answers) throws Exception {
        List<String> texts = new ArrayList<String>();
        // Answers are used in order, one per option pane.
        LinkedList<Integer> left = new LinkedList<Integer>(Arrays.asList(answers));
        TestProgram.answerDialogs(action, 300, w -> {
            Container content = w.getContentPane();
            List<JOptionPane> panes = find(content, JOptionPane.class);
            if (!panes.isEmpty()) {
                Object message = panes.get(0).getMessage();
                // A message that is not a String is expected to be a container whose first label
                // holds the text.
                texts.add(message instanceof String ? (String) message : String.valueOf(find((Container) message, JLabel.class).get(0).getText()));
                // Setting the pane's value closes a standard option dialog and makes its show call
                // return that answer.
                panes.get(0).setValue(left.isEmpty() ? JOptionPane.OK_OPTION : left.removeFirst());
            } else if (handler != null) {
                handler.handle(w);
            } else {
                StringBuilder text = new StringBuilder();
                // Text areas are joined with nothing between them.
                for (JTextComponent area : find(content, javax.swing.JTextArea.class)) {
                    text.append(area.getText());
                }
                texts.add(text.toString());
                w.dispose();
            }
        });
        return texts;
    }
}
