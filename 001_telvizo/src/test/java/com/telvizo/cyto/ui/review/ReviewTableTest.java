/*
 * Drives the Review page's sample table through the running program and checks what it shows. A
 * one-time setup seeds J_-prefixed database rows and a saved column choice, opens the page, and
 * keeps its view in a static field that every test and helper reads. Before each test the page is
 * reset to the first tab, the first page, the J_GDN quick search, no checked rows and no column
 * filter. The tests run in name order on the one shared page, so a test that changes lasting
 * state, such as column order, puts it back. Every read or change of Swing state goes through
 * onEdt or edt, and values filled in by background loads are polled with waitFor.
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
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableSplitPane;
import com.jidesoft.paging.PageNavigationSupport;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.StyledLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The Sample Review table of the Review page: the jobs and records it loads with their states, the
 * background loads of the selected columns, its tabs, paging, filters and check boxes; Show/Hide
 * columns; Export; the balloon tips. Jobs J_JOB01..J_JOB36 are analysed (J_JOB02 reviewed), J_JOB37
 * runs, J_JOB38 failed and J_JOB39 waits (no array, so the analysis stand-in leaves it waiting; a row
 * without an array is never exported).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReviewTableTest {

    /**
     * Jobs 1 to 36 each get a record and a subresult row, so this many rows count as analysed; the
     * plain export must list exactly this many J_ rows.
     */
    static final int ANALYZED = 36;
    /**
     * Jobs 1 to 39 carry the display names J_GDN01 to J_GDN39, so the J_GDN quick search leaves
     * exactly this many rows; J_JOB40 is named J_OTHER40 and falls outside it.
     */
    static final int ALL = 39;
    /** The columns shown when the page opens: an attribute, an FE statistic, a QC metric, a ploidy score, the tips' columns. */
    static final String COLUMNS = "Gender|TotalNumFeatures|DerivativeLR_Spread|Diploid Score|Sample Notes|Spike-In Log Ratio";

    /**
     * A class rule, so one temporary folder holds every export file of the run and is removed
     * once, after the last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The page's view, looked up once in start(); every helper reaches tables, bars and models
     * through it, so it must be set before any test runs.
     */
    static NewReviewUI review;

    @BeforeClass
    public static void start() throws Exception {
        // The program is started before any row is written or any view is looked up.
        TestProgram.start();
        // Deleting first clears J_ rows that an earlier run which stopped early may have left, so
        // the counts below see only this run's rows.
        removeRows();
        sql("insert into cyto_designs (id, name, genomebuild) values ('J_D1', 'J Design', 'hg19')");
        // Inserts one array for each i from 1 to 38. to_char(i, 'FM00') zero-pads the id, so i = 5
        // gives J_MA05 and gdn J_GDN05, while arrayid and name use the bare number (J_BC5,
        // J_GDN5). Even i gives Male and odd i Female, which is why J_GDN01 is expected to read
        // Female and J_GDN02 Male.
        sql("insert into cyto_microarray (id, gdn, polarity, designid, arrayid, name, greensample, redsample, gender, properties)"
                + " select 'J_MA' || to_char(i, 'FM00'), 'J_GDN' || to_char(i, 'FM00'), '1', 'J_D1', 'J_BC' || i, 'J_GDN' || i,"
                + " 'Green' || i, 'Red' || i, case when i % 2 = 0 then 'Male' else 'Female' end,"
                + " jsonb_build_object('IS_IMPORT_COPMPLETE', 'true', 'Gender', case when i % 2 = 0 then 'Male' else 'Female' end)"
                + " from generate_series(1, 38) i");
        // Gives each of the 38 arrays a protocol name parameter and a TotalNumFeatures statistic
        // of 1000 + i. Array 1 therefore reads 1001, and the Show/Hide test finds Protocol_Name
        // CGH_J1.
        sql("insert into cyto_microarray_statparams (microid, param, stat) select 'J_MA' || to_char(i, 'FM00'),"
                + " jsonb_build_object('Protocol_Name', 'CGH_J' || i), jsonb_build_object('TotalNumFeatures', 1000 + i)"
                + " from generate_series(1, 38) i");
        // Inserts thirty-nine jobs. The first case gives jobs 37, 38 and 39 their own statuses and
        // all other jobs one shared status. Job 39 gets no array id because the second case has no
        // else. Each submission time is i minutes past a fixed start, so every job has a distinct,
        // increasing time. Display names use the zero-padded number, which is how the tests look
        // them up.
        sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid, userid, workflow_type, other_settings, properties,"
                + " submission_time) select 'J_JOB' || to_char(i, 'FM00'), case i when 37 then 0 when 38 then 5 when 39 then 1 else 3 end,"
                + " 'J Job ' || i, case when i < 39 then 'J_MA' || to_char(i, 'FM00') end, 'J_user', 2,"
                + " '{\"ANALYSIS_METHOD_NAME\": \"J Method\"}', jsonb_build_object('GLOBAL_DISPLAY_NAME', 'J_GDN' || to_char(i, 'FM00')),"
                + " timestamp '2020-01-01 10:00' + i * interval '1 minute' from generate_series(1, 39) i");
        // Records exist only for jobs 1 to ANALYZED; J_REC02 alone gets a different state, which
        // the table is expected to show as Reviewed.
        sql("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name) select 'J_REC' || to_char(i, 'FM00'),"
                + " 'J_JOB' || to_char(i, 'FM00'), 'J_MA' || to_char(i, 'FM00'), 'J_D1', case i when 2 then 4 else 0 end, 'J_GDN' || i"
                + " from generate_series(1, " + ANALYZED + ") i");
        // For each record this sets a QC metric of 0.15 + i/100 and a Diploid Score of 0.5 + i/100
        // (record 1: 0.16 and 0.51). It also sets a passed flag and one spike-in probe with log
        // ratio 0.8 and threshold 0.5, which the balloon test reads back. Dividing by 100.0 keeps
        // the sum in floating point; i/100 would be integer division and give 0.
        sql("insert into cyto_record_subresults (recordid, expected_spikein, observed_spikein, additional_info, qcmetrics, properties,"
                + " spikein_probes) select 'J_REC' || to_char(i, 'FM00'), 'SP1', 'SP1', '{\"Result\": \"Matched\"}',"
                + " jsonb_build_object('DerivativeLR_Spread', (0.15 + i / 100.0)::float8, 'ploidyScoresMap', jsonb_build_object('Diploid Score',"
                + " jsonb_build_array((0.5 + i / 100.0)::float8))), '{\"IS_RECORD_PASSED\": \"true\"}',"
                + " '[{\"identifier\": \"SP1\", \"logRatio\": 0.8, \"threshold\": 0.5}]' from generate_series(1, " + ANALYZED + ") i");
        // a job the quick search leaves out: only the background loads fill its row
        sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid, userid, properties) values ('J_JOB40', 3, 'J Job 40',"
                + " 'J_MA40', 'J_user', '{\"GLOBAL_DISPLAY_NAME\": \"J_OTHER40\"}')");
        // J_MA40 is set up with gender Male here, a TotalNumFeatures of 1040 and QC values of 0.55
        // and 0.9 below: the values the hidden-row check reads.
        sql("insert into cyto_microarray (id, gdn, polarity, designid, arrayid, gender) values ('J_MA40', 'J_OTHER40', '1', 'J_D1',"
                + " 'J_BC40', 'Male')");
        sql("insert into cyto_microarray_statparams (microid, stat) values ('J_MA40', '{\"TotalNumFeatures\": 1040}')");
        sql("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name) values ('J_REC40', 'J_JOB40', 'J_MA40',"
                + " 'J_D1', 0, 'J_OTHER40')");
        sql("insert into cyto_record_subresults (recordid, qcmetrics) values ('J_REC40', '{\"DerivativeLR_Spread\": 0.55,"
                + " \"ploidyScoresMap\": {\"Diploid Score\": [0.9]}}')");
        sql("insert into cyto_record_results (recordid, chrname, start, stop, aberration_type) values"
                + " ('J_REC01', '1', 10000000, 40000000, 'Gain'), ('J_REC01', 'X', 50000000, 90000000, 'Loss')");
        // The only note; its text holds two sentences, which the balloon test expects on separate
        // lines.
        sql("insert into cyto_record_notes (recordid, note) values ('J_REC02', '{\"text\": \"Low yield. Run again\"}')");
        // the columns the user chose before, as the workspace keeps them
        WorkSpace.getInstance().set(31796, COLUMNS);
        // The menu switch runs on the event thread and is waited for, so the view lookup on the
        // next line comes after it.
        SwingUtilities.invokeAndWait(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review"));
        // The registered component is a wrapper; getViewComponent() yields the NewReviewUI that
        // the tests drive.
        review = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog"))
                .getViewComponent();
    }

    @AfterClass
    public static void removeRows() {
        // Runs both before the inserts and after the last test. In LIKE 'J\_%' (the Java literal
        // doubles the backslash) the underscore is escaped, since it would otherwise match any
        // character, so only ids starting with the two characters J_ are removed. Tables that
        // point at records, jobs and arrays are emptied before those tables.
        sql("delete from cyto_record_results where recordid like 'J\\_%'");
        sql("delete from cyto_record_notes where recordid like 'J\\_%'");
        sql("delete from cyto_record_subresults where recordid like 'J\\_%'");
        sql("delete from cyto_records where recordid like 'J\\_%'");
        sql("delete from cyto_workflow_job where workflowid like 'J\\_%'");
        sql("delete from cyto_microarray_statparams where microid like 'J\\_%'");
        sql("delete from cyto_microarray where id like 'J\\_%'");
        sql("delete from cyto_designs where id like 'J\\_%'");
    }

    /** On the Review page, its first tab, the J_ rows only (typed in the quick search field), none checked, no column filter. */
    @Before
    public void onlyTheJRows() throws Exception {
        // Disposing dialogs first keeps a modal box left by a failed test from getting in the way
        // of the page setup below.
        closeDialogs();
        onEdt(() -> {
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review");
            tabs().setSelectedIndex(0);
            // The table's model is a stack of wrappers; this finds the FilterableTableModel inside
            // it, whose refresh() below reapplies the filters after they are cleared.
            FilterableTableModel filters = (FilterableTableModel) TableModelWrapperUtils
                    .getActualTableModel(review.getMandatoryTable().getModel(), FilterableTableModel.class);
            // The clear button is clicked only when it is enabled, which happens while a column
            // filter from an earlier test is still on.
            if (button(CGHMessages.getMessage(81347)).isEnabled()) {
                button(CGHMessages.getMessage(81347)).doClick();
            }
            filters.refresh();
            // The quick search text narrows the rows to the 39 J_GDN names, the count the wait
            // below expects.
            one(QuickTableFilterField.class).setText("J_GDN");
            return null;
        });
        // The filter applies later, so the count is polled; on a time-out the message carries the
        // last count seen.
        waitFor("the J_ rows", () -> support().getTotalRecordCount() == ALL, () -> support().getTotalRecordCount() + " rows");
        edt(() -> review.getPageNavigationBar().firstPage());
        // J_GDN01 is on the first page, so a non-null status cell shows that the page has been
        // filled.
        waitFor("J_GDN01", () -> cell("J_GDN01", 81250) != null, () -> "page " + support().getCurrentPage());
        onEdt(() -> {
            // Type 2 makes the navigation field read records ("Record 1 of 39"), which the paging
            // test checks first; there, type 1 makes it read pages.
            review.getPageNavigationBar().getNavigationField().setType(2);
            // The select-all box toggles. If rows are still checked after one click, that click
            // checked everything, so a second click clears them.
            if (review.getCheckedJobs().size() > 0) {
                click(one(JCheckBox.class, CGHMessages.getMessage(83650), CGHMessages.getMessage(83661)));
                if (review.getCheckedJobs().size() > 0) {
                    click(one(JCheckBox.class, CGHMessages.getMessage(83650), CGHMessages.getMessage(83661)));
                }
            }
            return null;
        });
    }

    // ------------------------------------------------------------------ job 1: the table

    @Test
    public void theTableShowsEachJobWithItsStateAndTheLoadedColumns() throws Exception {
        // cell() finds a column by its message title, so these checks pass wherever the column
        // sits in the mandatory table.
        assertEquals("Analyzed", cell("J_GDN01", 81250));
        assertEquals("Reviewed", cell("J_GDN02", 81250));
        assertEquals("J Method", cell("J_GDN01", 83184));
        assertEquals("J_user", cell("J_GDN01", 81257));
        assertEquals("J Job 1", cell("J_GDN01", 81075));
        // the background loads: attribute, FE statistic, QC metric, ploidy score
        waitFor("the loaded columns", () -> "Female".equals(varying("J_GDN01", "Gender"))
                && number(varying("J_GDN01", "TotalNumFeatures")) == 1001
                && number(varying("J_GDN01", "DerivativeLR_Spread")) == 0.16
                && number(varying("J_GDN01", "Diploid Score")) == 0.51);
        // Read without waiting, after the wait above has seen J_GDN01's loaded values arrive.
        assertEquals("Male", varying("J_GDN02", "Gender"));
        // loaded in the background for a row not shown
        SampleReviewRow hidden = review.getReviewRowMap().get("J_JOB40");
        // J_JOB40 is outside the quick search, so its values can only be read from the row map and
        // the model's maps. Keys there are lower case, with a space turned into an underscore
        // (Diploid Score becomes diploid_score). The QC value is kept as text with six places, so
        // 0.55 becomes 0.550000. The third argument prints all four values if the wait times out.
        waitFor("the background loads", () -> "Male".equals(hidden.getGender())
                && "1040".equals(review.getReviewTableModel().getArrayIdAttrbtMap().get("J_MA40").get("totalnumfeatures"))
                && hidden.getQcMetricsMap() != null && "0.550000".equals(hidden.getQcMetricsMap().get("J_JOB40").get("derivativelr_spread"))
                && hidden.getPloidyScoresMap() != null && "0.9".equals(hidden.getPloidyScoresMap().get("diploid_score")),
                () -> hidden.getGender() + " " + review.getReviewTableModel().getArrayIdAttrbtMap().get("J_MA40") + " "
                        + hidden.getQcMetricsMap() + " " + hidden.getPloidyScoresMap());
        // the rows of the two tables line up
        assertEquals(onEdt(() -> rowTop(review.getMandatoryTable(), 0)), onEdt(() -> rowTop(review.getVaryingTable(), 0)));

        // the jobs without records show their job's state, which follows the database
        edt(() -> review.getPageNavigationBar().lastPage());
        // Jobs 37 to 39 have no records and come after the 36 analysed ones, so they sit on the
        // last page.
        assertEquals("Running", cell("J_GDN37", 81250));
        assertEquals("Failed", cell("J_GDN38", 81250));
        assertEquals("Waiting", cell("J_GDN39", 81250));
        // Only the database changes here, yet the new state must reach the row. The wait polls
        // until the page's refresh brings it in, and refreshState describes the refresh and its
        // threads if it never does.
        sql("update cyto_workflow_job set status = 5 where workflowid = 'J_JOB37'");
        waitFor("the refreshed state", () -> "Failed".equals(lastPageCell("J_GDN37")), ReviewTableTest::refreshState);
        sql("update cyto_workflow_job set status = 0 where workflowid = 'J_JOB37'");
        waitFor("the refreshed state", () -> "Running".equals(lastPageCell("J_GDN37")), ReviewTableTest::refreshState);

        // the Genome View tab shows each record's genome view, the Attributes tab does not
        edt(() -> review.getPageNavigationBar().firstPage());
        edt(() -> tabs().setSelectedIndex(1));
        // On tab 1 the varying table keeps a single column, the genome view image.
        assertEquals(List.of(CGHMessages.getMessage(81747)), onEdt(() -> columns(review.getVaryingTable())));
        Object genomeView = varying("J_GDN01", CGHMessages.getMessage(81747));
        // The message includes the value, so a failure shows what the cell held instead of an
        // image.
        assertTrue(String.valueOf(genomeView), genomeView instanceof BufferedImage);
        assertTrue(onEdt(() -> review.getVaryingTable().getCellRenderer(0, 0)) instanceof ImageRenderer);
        // The image rows are 100 pixels high, and the mandatory table is expected to use the same
        // height so that the rows of the two tables stay side by side.
        assertEquals(100, (int) onEdt(() -> review.getMandatoryTable().getRowHeight()));
        edt(() -> tabs().setSelectedIndex(0));
        // Returning to tab 0 drops the image column and brings back the chosen columns, such as
        // Gender.
        assertFalse(onEdt(() -> columns(review.getVaryingTable())).contains(CGHMessages.getMessage(81747)));
        assertTrue(onEdt(() -> columns(review.getVaryingTable())).contains("Gender"));
    }

    @Test
    public void theCheckBoxHeaderAndSelectAllCheckTheRows() throws Exception {
        // back on the page after another one (the table's columns are set up again)
        edt(() -> {
            // Leaving for Home and coming back makes the page set up its columns again, and the
            // check box column must survive that.
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Home");
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review");
        });
        int pageRows = onEdt(() -> review.getMandatoryTable().getRowCount());
        clickHeaderBox();
        // The header box checks only the rows of the current page, so the checked count equals the
        // page's row count, not ALL.
        assertEquals(pageRows, onEdt(() -> review.getCheckedJobs().size()).intValue());
        // Column 1 of the mandatory table holds the check boxes.
        assertEquals(Boolean.TRUE, onEdt(() -> review.getMandatoryTable().getValueAt(0, 1)));
        // a row's box unchecked unchecks the header's; the header's checks the page again
        edt(() -> review.getMandatoryTable().setValueAt(false, 0, 1));
        assertEquals(pageRows - 1, onEdt(() -> review.getCheckedJobs().size()).intValue());
        clickHeaderBox();
        assertEquals(pageRows, onEdt(() -> review.getCheckedJobs().size()).intValue());

        // The box's text switches between two messages, so it is looked up by either one; after
        // checking, it reads message 83661.
        JCheckBox selectAll = onEdt(() -> one(JCheckBox.class, CGHMessages.getMessage(83650), CGHMessages.getMessage(83661)));
        edt(() -> click(selectAll));
        // every row the filters leave, on every page
        assertEquals(ALL, onEdt(() -> review.getCheckedJobs().size()).intValue());
        assertEquals(CGHMessages.getMessage(83661), onEdt(selectAll::getText));
        edt(() -> click(selectAll));
        assertEquals(0, onEdt(() -> review.getCheckedJobs().size()).intValue());
    }

    @Test
    public void theMandatoryColumnOrderAndTheSplitPositionAreRemembered() throws Exception {
        // moveColumn(3, 2) moves the view column at index 3 to index 2. For two neighbours this is
        // a swap, so the same call at the end puts them back.
        onEdt(() -> {
            TableColumnModel columns = review.getMandatoryTable().getColumnModel();
            // dragging the Status header before Global Display Name
            columns.moveColumn(3, 2);
            return null;
        });
        // The workspace keeps the mandatory column order as titles joined by "|", so the moved
        // pair appears side by side in the new order.
        String order = (String) WorkSpace.getInstance().get(31813);
        assertTrue(order, order.contains(CGHMessages.getMessage(81250) + "|" + CGHMessages.getMessage(81397)));

        TableSplitPane split = onEdt(() -> one(TableSplitPane.class));
        onEdt(() -> {
            // The location is set and then a mouse release is sent on the divider. The 200 set
            // afterwards, with no release, must not be stored, so only the release saves the
            // location.
            split.setDividerLocation(0, 310);
            Component divider = split.getDividerAt(0);
            divider.dispatchEvent(new MouseEvent(divider, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false,
                    MouseEvent.BUTTON1));
            split.setDividerLocation(0, 200);
            return null;
        });
        // The stored value may come back as text or as a number, so it is parsed from its string
        // form.
        assertEquals(310, Integer.parseInt(String.valueOf(WorkSpace.getInstance().get(31800))));

        // leaving the page and coming back
        onEdt(() -> {
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Home");
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review");
            return null;
        });
        // The divider may be restored some time after the return to the page, so its location is
        // polled.
        waitFor("the divider back at 310", () -> onEdt(() -> split.getDividerLocation(0)) == 310);
        List<String> shown = onEdt(() -> columns(review.getMandatoryTable()));
        // The moved order survives the page being set up again, and the cells still carry their
        // values.
        assertEquals(shown.toString(), CGHMessages.getMessage(81250), shown.get(2));
        assertEquals(CGHMessages.getMessage(81397), shown.get(3));
        assertEquals("Analyzed", cell("J_GDN01", 81250));
        onEdt(() -> {
            // back to the order the other tests expect
            review.getMandatoryTable().getColumnModel().moveColumn(3, 2);
            review.updateTable();
            return null;
        });
    }

    // ------------------------------------------------------------------ the rules of paging and filtering

    @Test
    public void pagingShowsOnePageOfTheFilteredRowsAtATime() throws Exception {
        PageNavigationSupport support = support();
        // The page size is whatever fits on tab 0; the check only needs it to make at least two
        // pages.
        int pageSize = support.getPageSize();
        assertTrue("a page of " + pageSize + " rows", pageSize > 1 && pageSize < ALL);
        // Ceiling division: with a page of 20 rows, (39 + 19) / 20 = 2 pages.
        assertEquals((ALL + pageSize - 1) / pageSize, support.getPageCount());
        assertEquals(pageSize, (int) onEdt(() -> review.getMandatoryTable().getRowCount()));
        // The field reads records because @Before sets its type to 2.
        assertEquals("Record 1 of " + ALL, onEdt(() -> review.getPageNavigationBar().getNavigationField().getText()));
        // A height above 10 pixels shows that the field is laid out and not collapsed.
        assertTrue(onEdt(() -> review.getPageNavigationBar().getNavigationField().getHeight()) > 10);

        // the next page button (pages shown in the field)
        onEdt(() -> {
            // Type 1 switches the field to pages before the ">" button is clicked.
            review.getPageNavigationBar().getNavigationField().setType(1);
            buttonIn(review.getPageNavigationBar(), ">").doClick();
            return null;
        });
        // getCurrentPage() counts from 0: after one ">" it is 1 while the field shows "Page 2".
        assertEquals(1, support.getCurrentPage());
        // Rows come in J_GDN order, so page 2 starts at number pageSize + 1, padded to two digits:
        // with 20 rows per page, J_GDN21.
        assertEquals("J_GDN" + String.format("%02d", pageSize + 1), onEdt(() -> review.getMandatoryTable().getValueAt(0, gdnColumn())));
        assertEquals("Page 2 of " + support.getPageCount(), onEdt(() -> review.getPageNavigationBar().getNavigationField().getText()));

        // the mouse wheel moves a record, with Ctrl a page
        // (read in the same event as the wheel: a refresh of the rows clears the selection)
        assertEquals(List.of(1, 1 + pageSize), onEdt(() -> {
            // All of this happens in one event. The wheel without Ctrl moves the current record to
            // 1, and with Ctrl it moves a whole page to 1 + pageSize. That lands on the second
            // page, hence the getCurrentPage() of 1 below.
            review.getPageNavigationBar().firstPage();
            wheel(review.getMandatoryTable(), false);
            int record = review.getPageNavigationBar().getCurrentRecord();
            wheel(review.getMandatoryTable(), true);
            return List.of(record, review.getPageNavigationBar().getCurrentRecord());
        }));
        assertEquals(1, support.getCurrentPage());

        // the page size follows the row height: rows of 100 on the Genome View tab
        edt(() -> tabs().setSelectedIndex(1));
        // Tab 1's rows are 100 pixels high, so fewer fit and the page size drops; the varying
        // table still shows a full page of that size.
        int genomePageSize = support.getPageSize();
        assertTrue(genomePageSize + " of " + pageSize, genomePageSize < pageSize);
        assertEquals(genomePageSize, (int) onEdt(() -> review.getVaryingTable().getRowCount()));
        edt(() -> tabs().setSelectedIndex(0));
        // Back on tab 0, the former page size returns.
        assertEquals(pageSize, support.getPageSize());
    }

    @Test
    public void aColumnFilterNarrowsTheRowsUntilItIsCleared() throws Exception {
        StyledLabel applied = onEdt(() -> label(CGHMessages.getMessage(81092)));
        // With no column filter, the label shows three spaces, message 81092, and then message
        // 31047.
        assertEquals("   " + CGHMessages.getMessage(81092) + " " + CGHMessages.getMessage(31047), applied.getText());
        // the quick search field matches a part of the text of the searched columns
        onEdt(() -> {
            // "J_GDN1" matches only J_GDN10 to J_GDN19, which is 10 rows; J_GDN01 does not contain
            // it because of the zero.
            one(QuickTableFilterField.class).setText("J_GDN1");
            return null;
        });
        waitFor("the quick search", () -> support().getTotalRecordCount() == 10);
        onEdt(() -> {
            one(QuickTableFilterField.class).setText("J_GDN");
            return null;
        });
        waitFor("the quick search", () -> support().getTotalRecordCount() == ALL);

        // the Status header's filter button: only Reviewed
        pickInHeaderFilter(CGHMessages.getMessage(81250), "Reviewed");
        // Only J_REC02 is in the Reviewed state, so one row remains.
        waitFor("the filtered rows", () -> support().getTotalRecordCount() == 1);
        assertEquals("J_GDN02", onEdt(() -> review.getMandatoryTable().getValueAt(0, gdnColumn())));
        // The label now names the filtered column.
        assertEquals("   " + CGHMessages.getMessage(81092) + " " + CGHMessages.getMessage(81250), onEdt(applied::getText));
        AbstractButton clear = onEdt(() -> button(CGHMessages.getMessage(81347)));
        assertTrue(onEdt(clear::isEnabled));

        onEdt(() -> {
            clear.doClick();
            return null;
        });
        // The count is read without waiting, so clearing must be done by the time the click
        // returns.
        assertEquals(ALL, support().getTotalRecordCount());
        assertEquals("   " + CGHMessages.getMessage(81092) + " " + CGHMessages.getMessage(31047), onEdt(applied::getText));
        assertFalse(onEdt(clear::isEnabled));
    }

    // ------------------------------------------------------------------ job 2: Show/Hide columns

    @Test
    public void showHideColumnsSavesTheChosenColumnsAndCancelChangesNothing() throws Exception {
        JDialog dialog = openShowHide();
        onEdt(() -> {
            JTabbedPane lists = one(dialog, JTabbedPane.class);
            // The tab titles are fixed text here, not messages; each tab holds one list of columns
            // that can be added.
            assertEquals(List.of("Attributes", "FE Params", "FE Stats", "QC Metrics", "Ploidy Scores"), titles(lists));
            // Each add (message 6033) moves the chosen value into the list of chosen columns,
            // which is the last JList in the dialog.
            choose(lists, 0, "Green Sample");
            buttonIn(dialog, CGHMessages.getMessage(6033)).doClick();
            choose(lists, 1, "Protocol_Name");
            buttonIn(dialog, CGHMessages.getMessage(6033)).doClick();
            // the added column up, before Green Sample
            JList<String> selected = listsIn(dialog).get(listsIn(dialog).size() - 1);
            // Protocol_Name is added last and so sits after Green Sample; one press of the
            // up-arrowhead button moves it one place earlier.
            selected.setSelectedValue("Protocol_Name", true);
            buttonIn(dialog, "\u02C4").doClick();
            return null;
        });
        // The save button's handler shows a modal message box, so the button is clicked later on
        // the event thread while this thread finds the box and answers it.
        clickAndAnswer(buttonIn(dialog, CGHMessages.getMessage(80104)), CGHMessages.getMessage(80967));
        String saved = (String) WorkSpace.getInstance().get(31796);
        // The chosen columns are saved under the same workspace key that start() set, with the two
        // new ones at the end in their new order.
        assertTrue(saved, saved.endsWith("|Protocol_Name|Green Sample"));
        waitFor("the new columns", () -> "Green1".equals(varying("J_GDN01", "Green Sample"))
                && "CGH_J1".equals(varying("J_GDN01", "Protocol_Name")));
        onEdt(() -> {
            // Message 80164 closes the dialog after the save.
            buttonIn(dialog, CGHMessages.getMessage(80164)).doClick();
            return null;
        });
        assertFalse(dialog.isShowing());
        edt(() -> {
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Home");
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review");
        });
        List<String> varying = onEdt(() -> columns(review.getVaryingTable()));
        // After the page is set up again, the two new columns stay adjacent in the saved order.
        assertTrue(varying.toString(), varying.indexOf("Protocol_Name") == varying.indexOf("Green Sample") - 1);

        // Remove All, then Cancel
        List<String> shown = onEdt(() -> columns(review.getVaryingTable()));
        JDialog again = openShowHide();
        onEdt(() -> {
            // Remove All (message 6032) empties the chosen list; Cancel must then leave both the
            // saved value and the table's columns as they were.
            buttonIn(again, CGHMessages.getMessage(6032)).doClick();
            assertEquals(0, listsIn(again).get(listsIn(again).size() - 1).getModel().getSize());
            buttonIn(again, CGHMessages.getMessage(80164)).doClick();
            return null;
        });
        assertFalse(again.isShowing());
        assertEquals(saved, WorkSpace.getInstance().get(31796));
        assertEquals(shown, onEdt(() -> columns(review.getVaryingTable())));
    }

    // ------------------------------------------------------------------ job 3: Export

    @Test
    public void exportWritesTheTableAsTabSeparatedText() throws Exception {
        List<String> lines = export(false, false);
        // The first line is the header: Index, then the GDN column, then the rest. A value is
        // therefore found by the index of its title in the header.
        List<String> header = Arrays.asList(lines.get(0).split("\t"));
        assertEquals("Index", header.get(0));
        assertEquals(CGHMessages.getMessage(81397), header.get(1));
        assertTrue(header.toString(), header.containsAll(List.of("Gender", "TotalNumFeatures", "DerivativeLR_Spread", "Diploid Score")));
        // The -1 limit keeps empty trailing cells, so every index taken from the header is in
        // range.
        List<String> first = Arrays.asList(line(lines, "J_GDN01").split("\t", -1));
        assertEquals("J_GDN01", first.get(1));
        assertEquals("Analyzed", first.get(header.indexOf(CGHMessages.getMessage(81250))));
        assertEquals("J Method", first.get(header.indexOf(CGHMessages.getMessage(83184))));
        assertEquals("Female", first.get(header.indexOf("Gender")));
        assertEquals("1001", first.get(header.indexOf("TotalNumFeatures")));
        assertEquals("Reviewed", line(lines, "J_GDN02").split("\t")[header.indexOf(CGHMessages.getMessage(81250))]);
    }

    @Test
    public void exportLeavesOutRunningWaitingAndFailedJobsUnlessAsked() throws Exception {
        List<String> plain = export(false, false);
        // By default only the analysed jobs 1 to 36 are exported; running, failed and waiting jobs
        // are left out.
        assertEquals(ANALYZED, jRows(plain).size());
        assertTrue(jRows(plain).contains("J_GDN36"));
        assertFalse(jRows(plain).contains("J_GDN37"));
        assertFalse(jRows(plain).contains("J_GDN38"));

        // Each "Also export" box adds only its own state: running adds J_GDN37, failed adds
        // J_GDN38.
        List<String> running = export(true, false);
        assertTrue(jRows(running).contains("J_GDN37"));
        assertFalse(jRows(running).contains("J_GDN38"));

        List<String> failed = export(false, true);
        assertTrue(jRows(failed).contains("J_GDN38"));
        assertFalse(jRows(failed).contains("J_GDN37"));

        // with rows checked, only those
        onEdt(() -> {
            // The row is checked through the model, at the job's index in getJobIds(), so its page
            // need not be shown. With any row checked, the export lists only the checked rows;
            // @Before unchecks it for the next test.
            review.getReviewTableModel().setValueAt(true, review.getJobIds().indexOf("J_JOB05"), 1);
            return null;
        });
        assertEquals(List.of("J_GDN05"), jRows(export(false, false)));
    }

    // ------------------------------------------------------------------ job 8: balloon tips

    @Test
    public void sampleNotesAndSpikeInCellsShowTheirBalloonTips() throws Exception {
        // Notes load in the background, so the cell is polled before it is clicked.
        waitFor("the notes", () -> "Low yield. Run again".equals(varying("J_GDN02", "Sample Notes")));
        onEdt(() -> {
            clickCell("J_GDN02", "Sample Notes");
            return null;
        });
        String notes = waitForBalloon("Low yield");
        // (?s) lets . match across lines. The tip is HTML with a <br> after each sentence, and the
        // full stop is not kept.
        assertTrue(notes, notes.matches("(?s).*Low yield\\s*<br>\\s*Run again\\s*<br>.*"));

        // The probe's logRatio of 0.8 shows with six places.
        waitFor("the log ratios", () -> "0.800000".equals(varying("J_GDN01", "Spike-In Log Ratio")));
        onEdt(() -> {
            clickCell("J_GDN01", "Spike-In Log Ratio");
            return null;
        });
        String ratios = waitForBalloon("Log Ratio");
        assertTrue(ratios, ratios.contains("Observed Log Ratio - 0.800000"));
        // The threshold 0.5 appears after an HTML-escaped ">=", so the check looks for &gt;.
        assertTrue(ratios, ratios.contains("Expected Log Ratio - &gt;=0.5"));
    }

    // ------------------------------------------------------------------ helpers

    static <T> T onEdt(Callable<T> work) throws Exception {
        // These holders carry the result and any checked exception out of the event thread, and
        // the exception is rethrown on the calling thread as it was. An Error such as
        // AssertionError is not caught here; invokeAndWait passes it on wrapped in an
        // InvocationTargetException.
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    static void edt(Runnable work) throws Exception {
        SwingUtilities.invokeAndWait(work);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, () -> "");
    }

    static void waitFor(String what, Callable<Boolean> condition, Callable<String> state) throws Exception {
        // At most 120 tries, 250 ms apart, so a wait gives up after about 30 seconds. The
        // condition runs on the calling thread, so a condition that reads Swing state goes through
        // onEdt itself.
        for (int i = 0; i < 120; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(250);
        }
        // state is called only on a time-out, so it may build a costly dump.
        throw new AssertionError("timed out waiting for " + what + " " + state.call());
    }

    /** The Status cell of the GDN on the last page. */
    static Object lastPageCell(String gdn) throws Exception {
        // J_GDN37 is only on the last page, so each poll moves there before reading the cell.
        edt(() -> review.getPageNavigationBar().lastPage());
        return cell(gdn, 81250);
    }

    static String refreshState() {
        StringBuilder threads = new StringBuilder();
        // Collects every thread whose stack passes through NewReviewUI, so a time-out shows what
        // the refresh is doing.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement element : thread.getValue()) {
                if (element.getClassName().startsWith("com.telvizo.cyto.ui.review.NewReviewUI")) {
                    threads.append(thread.getKey().getName()).append(Arrays.toString(thread.getValue())).append("\n");
                    break;
                }
            }
        }
        // Also prints the auto-refresh flag, the job's status in the row map, two workspace values
        // and the selected tab.
        return "refreshing " + NewReviewUI.isAutoRefreshing() + " row " + review.getReviewRowMap().get("J_JOB37").getStatus()
                + " page " + WorkSpace.getInstance().get(30246) + "/" + WorkSpace.getInstance().get(30219) + " tab "
                + tabs().getSelectedIndex() + "\n" + threads;
    }

    static JTabbedPane tabs() {
        for (JTabbedPane tabs : find(review.getPane(), JTabbedPane.class)) {
            // The page's tabbed pane is the one with exactly two tabs whose first title is message
            // 81090; any other tabbed pane under the page is skipped.
            if (tabs.getTabCount() == 2 && CGHMessages.getMessage(81090).equals(tabs.getTitleAt(0))) {
                return tabs;
            }
        }
        throw new AssertionError("no tabs");
    }

    static <T extends Component> T one(Class<T> type) {
        return one(review.getPane(), type);
    }

    static <T extends Component> T one(Container root, Class<T> type) {
        List<T> found = find(root, type);
        // Exactly one component of the type must be found; the assertion fails on none or on
        // several.
        assertEquals(type.getSimpleName(), 1, found.size());
        return found.get(0);
    }

    static <T extends AbstractButton> T one(Class<T> type, String... texts) {
        for (T button : find(review.getPane(), type)) {
            // Returns the first button whose whole text equals any of the given texts.
            if (Arrays.asList(texts).contains(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no " + Arrays.toString(texts));
    }

    static AbstractButton button(String text) {
        return one(AbstractButton.class, text);
    }

    static AbstractButton buttonIn(Container root, String text) {
        for (AbstractButton button : find(root, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static StyledLabel label(String start) {
        for (StyledLabel label : find(review.getPane(), StyledLabel.class)) {
            // Leading spaces are ignored when matching, since the label's text starts with three
            // of them.
            if (label.getText() != null && label.getText().trim().startsWith(start)) {
                return label;
            }
        }
        throw new AssertionError("no label " + start);
    }

    static PageNavigationSupport support() {
        return review.getPageNavigationBar().getPageNavigationSupport();
    }

    static List<String> columns(JTable table) {
        List<String> names = new ArrayList<String>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            names.add(table.getColumnName(c));
        }
        return names;
    }

    /** Where the table's row starts on the screen. */
    static int rowTop(JTable table, int row) {
        // Converting to screen coordinates lets the rows of two different tables be compared.
        Point top = table.getCellRect(row, 0, true).getLocation();
        SwingUtilities.convertPointToScreen(top, table);
        return top.y;
    }

    static int gdnColumn() {
        // Looked up on every call, because moving columns changes the index.
        return columns(review.getMandatoryTable()).indexOf(CGHMessages.getMessage(81397));
    }

    /** The page row showing the GDN, -1 when the current page does not show it. */
    static int row(String gdn) {
        JTable table = review.getMandatoryTable();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Only the rows of the current page are searched.
            if (gdn.equals(table.getValueAt(row, gdnColumn()))) {
                return row;
            }
        }
        return -1;
    }

    /** The mandatory table's cell of the row of the GDN in the column titled by the message, null when not shown. */
    static Object cell(String gdn, int message) throws Exception {
        return onEdt(() -> {
            int row = row(gdn);
            int column = columns(review.getMandatoryTable()).indexOf(CGHMessages.getMessage(message));
            // Null comes back both when the row is on another page and when the column is not
            // shown, so a wait on it keeps polling.
            return row < 0 || column < 0 ? null : review.getMandatoryTable().getValueAt(row, column);
        });
    }

    static Object varying(String gdn, String column) throws Exception {
        return onEdt(() -> {
            int row = row(gdn);
            int index = columns(review.getVaryingTable()).indexOf(column);
            return row < 0 || index < 0 ? null : review.getVaryingTable().getValueAt(row, index);
        });
    }

    /** The cell's number (to 6 places), NaN when it shows none. */
    static double number(Object value) {
        try {
            // Rounding to six places makes floating sums compare exactly: 0.15 + 0.01 is read back
            // as 0.16. A null or non-numeric cell gives NaN, which equals nothing, so a wait on it
            // keeps going.
            return Math.round(Double.parseDouble(String.valueOf(value)) * 1e6) / 1e6;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static void click(Component component) {
        click(component, 4, 4);
    }

    static void click(Component component, int x, int y) {
        long now = System.currentTimeMillis();
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
            // Sends pressed, released and clicked in that order with one time stamp; the button
            // mask is set for press and release and left empty for the click.
            component.dispatchEvent(new MouseEvent(component, id, now, id == MouseEvent.MOUSE_CLICKED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
                    x, y, 1, false, MouseEvent.BUTTON1));
        }
    }

    /** Moves the mouse over the header's check box (the header paints itself again), then clicks it. */
    static void clickHeaderBox() throws Exception {
        NestedTableHeader header = onEdt(() -> (NestedTableHeader) review.getMandatoryTable().getTableHeader());
        Rectangle box = onEdt(() -> header.getHeaderRect(1));
        // The point is 8 pixels into the header of the check box column, at half its height, where
        // the box is expected.
        int x = box.x + 8;
        int y = box.y + box.height / 2;
        edt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false)));
        // An empty task queued after the move waits until the events the move queued, such as the
        // repaint, have run, and only then is the click sent.
        edt(() -> { });
        edt(() -> click(header, x, y));
    }

    static void clickCell(String gdn, String column) {
        JTable table = review.getVaryingTable();
        // Clicks 5 pixels inside the cell. The row must be on the current page, since row()
        // returns -1 otherwise.
        Rectangle cell = table.getCellRect(row(gdn), columns(table).indexOf(column), true);
        click(table, cell.x + 5, cell.y + 5);
    }

    static void wheel(JTable table, boolean control) {
        // One notch forward in unit scrolling (3 units), with Ctrl when asked.
        table.dispatchEvent(new MouseWheelEvent(table, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
                control ? MouseEvent.CTRL_DOWN_MASK : 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
    }

    static List<String> titles(JTabbedPane tabs) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    static List<JList<String>> listsIn(Container root) {
        List<JList<String>> lists = new ArrayList<JList<String>>();
        // find() returns raw JList values, so the cast to lists of String is unchecked.
        for (JList<?> list : find(root, JList.class)) {
            lists.add((JList<String>) list);
        }
        return lists;
    }

    /** Selects the value in the list of the tab. */
    @SuppressWarnings("unchecked")
    static void choose(JTabbedPane tabs, int tab, String value) {
        tabs.setSelectedIndex(tab);
        // Only the first list inside the chosen tab is used.
        JList<String> list = (JList<String>) find((Container) tabs.getComponentAt(tab), JList.class).get(0);
        list.setSelectedValue(value, true);
        // setSelectedValue selects nothing for a value that is not in the list, so this assertion
        // catches an absent column name.
        assertEquals(value, list.getSelectedValue());
    }

    /** The visible dialog holding a component of the type, waiting for it. */
    static JDialog dialogWith(Class<? extends Component> type) throws Exception {
        return dialogWhere(type.getSimpleName(), dialog -> !find(dialog, type).isEmpty());
    }

    static JDialog dialogWhere(String what, Predicate<JDialog> test) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        waitFor("a dialog with " + what, () -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Only showing dialogs count, and the first one that passes the test is kept.
                if (window instanceof JDialog && window.isShowing() && test.test((JDialog) window)) {
                    found.set((JDialog) window);
                    return true;
                }
            }
            return false;
        }));
        return found.get();
    }

    /** Closes the message boxes and dialogs a failed test may have left open. */
    static void closeDialogs() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    window.dispose();
                }
            }
            return null;
        });
    }

    /** Clicks the button (later, its handler may block in a modal box) and answers the message box showing the text with OK. */
    static void clickAndAnswer(AbstractButton button, String message) throws Exception {
        // invokeLater is used rather than invokeAndWait because the click's handler may wait on a
        // modal box, and this thread must stay free to answer it.
        SwingUtilities.invokeLater(button::doClick);
        answer(message);
    }

    static void answer(String message) throws Exception {
        JDialog box = dialogWith(JOptionPane.class);
        JOptionPane pane = find(box, JOptionPane.class).get(0);
        assertTrue(String.valueOf(pane.getMessage()), String.valueOf(pane.getMessage()).contains(message));
        onEdt(() -> {
            // The box is answered by setting the pane's value; the wait below checks that the
            // dialog then closes.
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        waitFor("the message box to close", () -> !box.isShowing());
    }

    static JDialog openShowHide() throws Exception {
        AbstractButton showHide = onEdt(() -> button(CGHMessages.getMessage(81093)));
        // Clicked later for the same reason as in clickAndAnswer; the dialog is recognised by a
        // tab titled message 81594.
        SwingUtilities.invokeLater(showHide::doClick);
        return dialogWhere("the column lists", dialog -> {
            for (JTabbedPane tabs : find(dialog, JTabbedPane.class)) {
                if (titles(tabs).contains(CGHMessages.getMessage(81594))) {
                    return true;
                }
            }
            return false;
        });
    }

    static void pickInHeaderFilter(String column, String value) throws Exception {
        onEdt(() -> {
            NestedTableHeader header = (NestedTableHeader) review.getMandatoryTable().getTableHeader();
            Rectangle rect = header.getHeaderRect(columns(review.getMandatoryTable()).indexOf(column));
            // The point is 10 pixels from the right edge of the column's header, half way down,
            // where its filter button sits.
            Point button = new Point(rect.x + rect.width - 10, rect.y + rect.height / 2);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    MouseEvent.BUTTON1_DOWN_MASK, button.x, button.y, 1, false, MouseEvent.BUTTON1));
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, button.x,
                    button.y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        AtomicReference<JPopupMenu> menu = new AtomicReference<JPopupMenu>();
        waitFor("the filter menu", () -> onEdt(() -> {
            // The popup shows later, so the menu selection path is polled for a showing
            // JPopupMenu.
            for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath()) {
                if (element instanceof JPopupMenu && ((JPopupMenu) element).isShowing()) {
                    menu.set((JPopupMenu) element);
                    return true;
                }
            }
            return false;
        }));
        onEdt(() -> {
            CheckBoxList values = find(menu.get(), CheckBoxList.class).get(0);
            // Checks the value in the popup's check box list; OK then applies the filter.
            values.addCheckBoxListSelectedValue(value, false);
            buttonIn(menu.get(), "OK").doClick();
            return null;
        });
    }

    /** Exports through the Export button, with the "Also export" choices; the file's lines. */
    static List<String> export(boolean running, boolean failed) throws Exception {
        // nanoTime gives each export in the shared folder a new file name.
        File file = new File(tmp.getRoot(), "review-" + System.nanoTime() + ".txt");
        AbstractButton exportButton = onEdt(() -> button(CGHMessages.getMessage("EXPORT")));
        // Only a MOUSE_CLICKED event is sent to the Export button, and it is sent later on the
        // event thread, since the chooser that follows is modal.
        SwingUtilities.invokeLater(() -> exportButton.dispatchEvent(new MouseEvent(exportButton, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        JDialog chooserDialog = dialogWith(JFileChooser.class);
        onEdt(() -> {
            JFileChooser chooser = find(chooserDialog, JFileChooser.class).get(0);
            for (JCheckBox box : find(chooser, JCheckBox.class)) {
                if (box.getText().equals(CGHMessages.getMessage(84116))) {
                    box.setSelected(running);
                } else if (box.getText().equals(CGHMessages.getMessage(84117))) {
                    box.setSelected(failed);
                }
            }
            // The name is given without .txt; the export is expected to add it, because the file
            // read back keeps the extension and the closing message must name its full path.
            chooser.setSelectedFile(new File(file.getPath().replaceFirst("\\.txt$", "")));
            chooser.approveSelection();
            return null;
        });
        answer(file.getAbsolutePath());
        // Read with the platform's default charset.
        return Files.readAllLines(file.toPath(), Charset.defaultCharset());
    }

    static String line(List<String> lines, String gdn) {
        for (String line : lines) {
            // Column 1 holds the GDN; lines with fewer than two cells are skipped.
            if (line.split("\t").length > 1 && line.split("\t")[1].equals(gdn)) {
                return line;
            }
        }
        throw new AssertionError("no line for " + gdn);
    }

    /** The GDNs of the J_ lines of an export. */
    static List<String> jRows(List<String> lines) {
        List<String> gdns = new ArrayList<String>();
        // The header line is skipped, and only GDNs starting with J_GDN count, which leaves out
        // rows from other data in the database.
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t");
            if (cells.length > 1 && cells[1].startsWith("J_GDN")) {
                gdns.add(cells[1]);
            }
        }
        return gdns;
    }

    /** The text of the balloon tip showing the text. */
    static String waitForBalloon(String text) throws Exception {
        AtomicReference<String> shown = new AtomicReference<String>();
        waitFor("a balloon tip with " + text, () -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    for (JEditorPane pane : find(window, JEditorPane.class)) {
                        // Checks the text of every showing JEditorPane in any showing window.
                        if (pane.isShowing() && pane.getText().contains(text)) {
                            shown.set(pane.getText());
                            return true;
                        }
                    }
                }
            }
            // Also searches the main frame's layered pane, for a tip shown there rather than in a
            // window of its own.
            for (JEditorPane pane : find(CGHUIManager.frame.getLayeredPane(), JEditorPane.class)) {
                if (pane.isShowing() && pane.getText().contains(text)) {
                    shown.set(pane.getText());
                    return true;
                }
            }
            return false;
        }));
        return shown.get();
    }
}
