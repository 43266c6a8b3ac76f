/*
 * Checks that switching the main menu to Workflow, Review and Admin shows each page with the
 * expected contents. The class setup clears any leftover rows, then seeds one design, one
 * microarray, one job and one record, all with P1 ids. removeRows also runs after the class and
 * deletes those rows again. The open helper switches pages on the event thread and waits for the
 * switch, so each test inspects components only after the new page has been set up.
 */
package com.telvizo.cyto.ui;

import static com.telvizo.cgh.TestProgram.find;
import static com.telvizo.cgh.TestProgram.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cyto.ui.review.NewReviewUI;
import com.telvizo.cyto.ui.workflow.ImportSamplesTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Workflow, Review and Admin pages open from the main menu with what the database holds. */
public class MainPagesTest {

    @BeforeClass
    public static void start() throws Exception {
        TestProgram.start();
        // Clearing first means rows left behind by an earlier run that stopped before its
        // @AfterClass cannot duplicate the ones inserted below.
        removeRows();
        sql("insert into cyto_designs (id, name, genomebuild) values ('TD_P1', 'Pages Design', 'hg19')");
        sql("insert into cyto_microarray (id, gdn, polarity, designid, arrayid) values ('TMA_P1', 'GDN-P1', '1', 'TD_P1', 'TMA_P1')");
        // The job and the record are named after the array's gdn, GDN-P1, which is the value the
        // Review test later looks for in the review table.
        sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid) values ('JOB_P1', 2, 'GDN-P1', 'TMA_P1')");
        sql("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name) values ('REC_P1', 'JOB_P1', 'TMA_P1', 'TD_P1', 1, 'GDN-P1')");
    }

    @AfterClass
    public static void removeRows() {
        // Deletes run in the reverse order of the inserts in start: records first, designs last.
        // The same method is also called at the start of the class setup.
        sql("delete from cyto_records where recordid = 'REC_P1'");
        sql("delete from cyto_workflow_job where workflowid = 'JOB_P1'");
        sql("delete from cyto_microarray where id = 'TMA_P1'");
        sql("delete from cyto_designs where id = 'TD_P1'");
    }

    private static void open(String page) throws Exception {
        // Swing components are changed only on the event thread. invokeAndWait also blocks until
        // the menu change has been handled, so the page has switched before the caller looks at
        // it.
        SwingUtilities.invokeAndWait(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection(page));
    }

    @Test
    public void workflowShowsTheWizardOnItsFirstStep() throws Exception {
        open("Workflow");
        List<JTable> sampleTables = new ArrayList<JTable>();
        for (JTable table : find(CGHUIManager.frame.getContentPane(), JTable.class)) {
            // Other pages may keep their own hidden sample tables, so only a showing table counts.
            // Exactly one must show, and it has no rows on the wizard's first step.
            if (table.getModel() instanceof ImportSamplesTableModel && table.isShowing()) {
                sampleTables.add(table);
            }
        }
        assertEquals(1, sampleTables.size());
        assertEquals(0, sampleTables.get(0).getRowCount());
    }

    @Test
    public void reviewListsTheJobsInTheDatabase() throws Exception {
        open("Review");
        // The component registered as view_JideReviewDialog is a view wrapper, and the review page
        // is the component it wraps.
        NewReviewUI review = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance()
                .getCGHComponent("view_JideReviewDialog")).getViewComponent();
        List<Object> shown = new ArrayList<Object>();
        // Polls every 500 ms, up to 60 times (about 30 s), because the rows may reach the table
        // only after the page has opened. The loop stops as soon as GDN-P1 is among the values.
        for (int wait = 0; wait < 60 && !shown.contains("GDN-P1"); wait++) {
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> {
                // the model behind the paged table: every job, not only the first page's
                TableModel table = review.getReviewTableModel();
                // Each pass starts empty, so shown holds only the latest snapshot of every cell.
                shown.clear();
                for (int row = 0; row < table.getRowCount(); row++) {
                    for (int column = 0; column < table.getColumnCount(); column++) {
                        shown.add(table.getValueAt(row, column));
                    }
                }
            });
        }
        // The collected values are the failure message, so a failing run shows what the table did
        // list.
        assertTrue(shown.toString(), shown.contains("GDN-P1"));
    }

    @Test
    public void adminShowsThePartnerSettingsTabs() throws Exception {
        open("Admin");
        List<String> titles = new ArrayList<String>();
        for (JTabbedPane tabs : find(CGHUIManager.frame.getContentPane(), JTabbedPane.class)) {
            // Only tab panes on the showing page contribute titles, in tab order, so tabs from
            // other pages cannot enter the list.
            if (tabs.isShowing()) {
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    titles.add(tabs.getTitleAt(i));
                }
            }
        }
        // One expected title is looked up by message number, so the check follows the program's
        // message table rather than a fixed string.
        assertEquals(List.of("Proxy", CGHMessages.getMessage(31836), "Alissa Interpret", "Custom Partner"), titles);
    }
}
