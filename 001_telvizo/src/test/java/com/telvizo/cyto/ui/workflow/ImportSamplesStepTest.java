/*
 * Drives the first step of the run-workflow wizard through its real Swing widgets against a live
 * database, then checks the table, the shared SampleParameters state and the stored rows. Every
 * click and cell edit runs on the event thread through SwingUtilities.invokeAndWait, while perform
 * answers the file choosers, messages and dialogs that an action opens. The class setup and
 * teardown record and restore the design and workflow rows that the tests insert. Before each
 * test, emptyStep returns the page to an empty table, so each test begins by choosing files with
 * selectSamples.
 */
package com.telvizo.cyto.ui.workflow;

import static com.telvizo.cgh.TestProgram.find;
import static com.telvizo.cgh.TestProgram.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Step 1 of the run-workflow wizard, driven as a user does it on the Workflow page: Select Samples
 * with the sample FE files and scan image, Add Design, Remove, Auto Rename, Next and Run, and the
 * analysis methods of a row; then the rules these rest on.
 */
public class ImportSamplesStepTest {

    /**
     * Sample files are resolved against this absolute directory, both in the file chooser and in
     * expected message text.
     */
    static final File SAMPLES = new File("001_telvizo/src/test/resources/samples").getAbsoluteFile();
    static final String FE1 = "US10000001_252192410002_S01_CGH.txt";
    static final String FE2 = "US10000001_252192410003_S01_CGH.txt";
    static final String IMAGE = "US10000001_252192410001_S01.tif";
    static final String DESIGN_FILE = "021924_D_F_20080101.xml";
    static final String DESIGN = "021924_20080101";

    /** Whether the sample design was in the database before these tests (other tests use it too). */
    static boolean designWasStored;

    @BeforeClass
    public static void start() throws Exception {
        // Must run before removeRows, because removeRows reads this flag; otherwise a design that
        // already existed would be deleted at setup.
        designWasStored = NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(
                "select count(*)::int from cyto_designs where id = ?", Integer.class, DESIGN) > 0;
        // Clears rows left by an earlier interrupted run before the program starts; if the design
        // existed before, the insert in storeDesign is a no-op.
        removeRows();
        TestProgram.start();
        // Switches the main menu to the Workflow page, so that the sample table and its buttons
        // are showing for table() and button().
        SwingUtilities.invokeAndWait(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Workflow"));
    }

    @AfterClass
    public static void removeRows() {
        // Puts the design back into the state found at setup, since
        // feFilesGiveARowEachAndAddDesignStoresTheirDesign deletes it and other tests insert it.
        if (designWasStored) {
            storeDesign();
        } else {
            sql("delete from cyto_designs where id = ?", DESIGN);
        }
        sql("delete from cyto_microarray where id like 'H_TEST%'");
        sql("delete from cyto_default_settings where value = 'WorkflowHTestOne'");
        sql("delete from cyto_workflows where id like 'WorkflowHTest%'");
    }

    /** Each test starts from an empty step 1: every row selected and removed. */
    @Before
    public void emptyStep() throws Exception {
        // Two passes, each on the event thread, click every showing, enabled button with that
        // text, so a button that becomes enabled only after the first pass's clicks is also
        // pressed.
        for (int step = 0; step < 2; step++) {
            SwingUtilities.invokeAndWait(() -> {
                for (AbstractButton b : find(CGHUIManager.frame.getContentPane(), AbstractButton.class)) {
                    if (b.isShowing() && b.isEnabled() && CGHMessages.getMessage(81575).equals(b.getText())) {
                        b.doClick();
                    }
                }
            });
        }
        // Selecting all rows and clicking Remove empties the table whatever the previous test left
        // in it.
        SwingUtilities.invokeAndWait(() -> {
            if (table().getRowCount() > 0) {
                table().selectAll();
                button(CGHMessages.getMessage(81068)).doClick();
            }
        });
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void feFilesGiveARowEachAndAddDesignStoresTheirDesign() throws Exception {
        // Deleting the design first makes every row start as "Not Found", which Next must refuse.
        sql("delete from cyto_designs where id = ?", DESIGN);
        // An empty list means no message dialog opened; column 0 shows the barcode taken from the
        // file name, e.g. 252192410002 from US10000001_252192410002_S01_CGH.txt.
        assertEquals(List.of(), selectSamples(FE1, FE2, "US10000001_252192410004_S01_CGH.txt"));
        assertEquals(List.of("252192410002", "252192410003", "252192410004"), column(0));
        assertEquals(List.of(DESIGN, DESIGN, DESIGN), column(2));
        assertEquals(List.of("Not Found", "Not Found", "Not Found"), statuses());
        assertFalse("Next with a design missing", next());

        // Add Design, answered with the design XML, stores the design, turns every row to "Already
        // Present" and fills in the design's default method.
        assertEquals(List.of(), perform(() -> button(CGHMessages.getMessage(81067)).doClick(), DESIGN_FILE));
        assertEquals(List.of("Already Present", "Already Present", "Already Present"), statuses());
        assertEquals(List.of("Default Analysis Method - CGH", "Default Analysis Method - CGH", "Default Analysis Method - CGH"), column(1));
        assertEquals("021924_D_F_20080101 hg19 CGH", NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(
                "select name || ' ' || genomebuild || ' ' || type from cyto_designs where id = ?", String.class, DESIGN));

        // Removing the middle row shifts the rows below it up, so the table keeps barcodes ...0002
        // and ...0004 at rows 0 and 1, which are then named.
        SwingUtilities.invokeAndWait(() -> {
            table().setRowSelectionInterval(1, 1);
            button(CGHMessages.getMessage(81068)).doClick();
        });
        assertEquals(List.of("252192410002", "252192410004"), column(0));
        type(0, "H Sample 2");
        type(1, "H Sample 4");
        assertTrue("Next", next());
    }

    @Test
    public void imageRowIsRefusedAtRunForWantOfTheFELicence() throws Exception {
        storeDesign();
        // FE_LOCATION_PATH is pointed at a temporary directory that holds only an empty
        // FeNoWindows.exe.
        File fe = Files.createTempDirectory("fe").toFile();
        new File(fe, "FeNoWindows.exe").createNewFile();
        CGHUtil.setProperty("FE_LOCATION_PATH", fe.getPath());

        // A .tif file whose name carries no barcode is refused with a message that starts with
        // pattern 80440 filled with its full path, and no row is added.
        List<String> refused = selectSamples("no-barcode.tif");
        assertEquals(1, refused.size());
        assertTrue(refused.get(0), refused.get(0).startsWith(CGHMessages.getPattern(80440, new Object[] { new File(SAMPLES, "no-barcode.tif").getPath() })));
        assertEquals(0, table().getRowCount());

        // The pack dialog of this import is answered with 2 arrays; the finally block restores 1
        // even if the import fails, so later imports are not affected.
        packs = 2;
        try {
            assertEquals(List.of(), selectSamples(IMAGE));
        } finally {
            packs = 1;
        }
        // One slide image yields one row per pack, with array ids ending _1_1 and _1_2.
        assertEquals(List.of("252192410001_1_1", "252192410001_1_2"), SampleParameters.getInstance().getArrayId());
        assertEquals(List.of(DESIGN, DESIGN), column(2));
        assertEquals(List.of("Ready", "Ready"), statuses());
        assertEquals(List.of(2, 2), SampleParameters.getInstance().getType());

        AbstractButton next = button(CGHMessages.getMessage(80177));
        List<String> messages = new ArrayList<String>();
        // Next is clicked at most three times and stops as soon as message 81495 appears; perform
        // closes every message each click opens.
        for (int step = 0; step < 3 && !messages.contains(CGHMessages.getMessage(81495)); step++) {
            messages.addAll(perform(() -> next.doClick()));
        }
        assertTrue(messages.toString(), messages.contains(CGHMessages.getMessage(81495)));
        // The refusal must leave no job stored under either the array id or the name of this
        // slide.
        assertEquals(Integer.valueOf(0), NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(
                "select count(*)::int from cyto_workflow_job where microarrayid like '252192410001%' or name like '252192410001%'", Integer.class));
    }

    @Test
    public void rowMethodsListThePublishedMethodsWithTheDesignDefault() throws Exception {
        storeDesign();
        // Inserts one published and one unpublished CGH method; only the published one may appear
        // in the row's method list.
        sql("insert into cyto_workflows (id, name, type, owner_id, published, description, parameters) values"
                + " ('WorkflowHTestOne', 'H Test Method', 'CGH', 'GLOBAL', true, 'For design 021924', '{\"DESIGN_FILTER_FLAG\": \"false\"}'),"
                + " ('WorkflowHTestDraft', 'H Test Draft', 'CGH', 'GLOBAL', false, 'Not published', '{}')");
        // the design's default method (setting "<design name>X_1_1")
        sql("insert into cyto_default_settings (key, value) select name || 'X_1_1', 'WorkflowHTestOne' from cyto_designs where id = ?", DESIGN);
        // With the design's default setting pointing at WorkflowHTestOne, a new row shows that
        // method in column 1.
        selectSamples(FE1);
        assertEquals(List.of("H Test Method"), column(1));

        // One-element arrays let the event-thread lambda hand the editor's combo box and its items
        // back to the test thread.
        JComboBox<?>[] combo = new JComboBox<?>[1];
        List<Object> items = new ArrayList<Object>();
        SwingUtilities.invokeAndWait(() -> {
            table().editCellAt(0, 1);
            combo[0] = find((Container) table().getEditorComponent(), JComboBox.class).get(0);
            for (int i = 0; i < combo[0].getItemCount(); i++) {
                items.add(combo[0].getItemAt(i));
            }
        });
        // The first item is always message 81668; the published methods follow, and drafts and
        // DefaultDummyWorkflow are left out.
        assertEquals(CGHMessages.getMessage(81668), items.get(0));
        assertTrue(items.toString(), items.containsAll(List.of("Default Analysis Method - CGH", "Default Analysis Method - CGH+SNP", "H Test Method")));
        assertFalse(items.toString(), items.contains("H Test Draft") || items.contains("DefaultDummyWorkflow"));

        // the info icon shows the settings of the row's method
        List<String> tip = new ArrayList<String>();
        // The press is delivered straight to the icon's mouse listeners, not through the event
        // queue, so no real pointer is needed.
        SwingUtilities.invokeAndWait(() -> {
            JLabel icon = find((Container) table().getEditorComponent(), JLabel.class).get(0);
            for (java.awt.event.MouseListener l : icon.getMouseListeners()) {
                l.mousePressed(new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            }
        });
        // Waits half a second before reading the labels of every showing window.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    for (JLabel label : find(w, JLabel.class)) {
                        tip.add(label.getText());
                    }
                }
            }
        });
        assertTrue(tip.toString(), tip.contains("<html>: H Test Method</html>") && tip.contains("<html>: For design 021924</html>"));

        // the first entry opens the analysis methods with their settings
        List<String> seen = new ArrayList<String>();
        // Selecting the first entry opens a dialog; perform collects its list entries and
        // first-column table values into seen, then confirms it.
        perform(() -> {
            combo[0].showPopup();
            combo[0].setSelectedItem(CGHMessages.getMessage(81668));
        }, seen);
        assertTrue(seen.toString(), seen.containsAll(List.of("H Test Method", "Default Analysis Method - CGH", "DESIGN_FILTER_FLAG")));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void designIsPresentNotFoundOrReadFromItsXml() throws Exception {
        // designFileFound maps each design id read from the XML to an array whose index 1 holds
        // the genome build.
        HashMap<String, Object[]> designs = CGHUtil.designFileFound(List.of(new File(SAMPLES, DESIGN_FILE)), false);
        assertEquals(List.of(DESIGN), new ArrayList<String>(designs.keySet()));
        assertEquals("hg19", designs.get(DESIGN)[1]);
        // checkForDesign returns the matching design file at index 0 and the design id at index 4.
        Object[] found = CGHUtil.checkForDesign(DESIGN, designs);
        assertEquals(new File(SAMPLES, DESIGN_FILE), found[0]);
        assertEquals(DESIGN, found[4]);
        // another date of the same AMADID is served by the file; another AMADID is not
        assertEquals(DESIGN, CGHUtil.checkForDesign("021924_20100101", designs)[4]);
        // When no file serves the id, index 0 is null but index 4 still echoes the requested id.
        Object[] missing = CGHUtil.checkForDesign("012345_20080101", designs);
        assertNull(missing[0]);
        assertEquals("012345_20080101", missing[4]);
        // an FE file is not a design file
        assertTrue(CGHUtil.designFileFound(List.of(new File(SAMPLES, FE1)), false).isEmpty());

        // a design already in the database is present at once
        storeDesign();
        // With the design already stored, a new row is "Already Present" without any Add Design
        // step.
        selectSamples(FE1);
        assertEquals(List.of("Already Present"), statuses());
    }

    @Test
    public void nextRefusesRepeatedOrMalformedNames() throws Exception {
        storeDesign();
        selectSamples(FE1, FE2);
        type(0, "H Sample 1");
        type(1, "H Sample 2");
        assertTrue(next());

        // Renaming row 1 to the same name as row 0 makes Next fail, and the first message contains
        // text 81078.
        type(1, "H Sample 1");
        assertEquals(List.of("H Sample 1", "H Sample 1"), column(0));
        List<String> messages = new ArrayList<String>();
        assertFalse(next(messages));
        assertTrue(messages.toString(), messages.get(0).contains(CGHMessages.getMessage(81078)));

        type(1, "H Sample 2");
        assertTrue(next());
        // Writes the name for id 1 straight into SampleParameters, bypassing the table editor,
        // since Next checks that shared state.
        SampleParameters.getInstance().setGlobalDisplayNameById("H Sample/2", 1);
        messages.clear();
        assertFalse(next(messages));
        assertTrue(messages.toString(), messages.get(0).contains(CGHMessages.getMessage(32272)));

        // A 51-character name is refused with message 80932 as the only message.
        SampleParameters.getInstance().setGlobalDisplayNameById("S".repeat(51), 1);
        messages.clear();
        assertFalse(next(messages));
        assertEquals(List.of(CGHMessages.getMessage(80932)), messages);
    }

    @Test
    public void autoRenameNumbersPastTheNamesInUse() throws Exception {
        storeDesign();
        // Stored arrays already use HS and HS_AUTO2, so auto rename has to number past 2.
        sql("insert into cyto_microarray (id, gdn, designid) values ('H_TEST1', 'HS', ?), ('H_TEST2', 'HS_AUTO2', ?)", DESIGN, DESIGN);
        selectSamples(FE1, FE2, "US10000001_252192410004_S01_CGH.txt");
        type(0, "HS");
        type(1, "HT");
        type(2, "HT");
        perform(() -> button(CGHMessages.getMessage(81469)).doClick());
        // HS is stored with up to _AUTO2; of two rows HT the first is renamed
        assertEquals(List.of("HS_AUTO3", "HT_AUTO1", "HT"), column(0));
        assertEquals(List.of("HS_AUTO3", "HT_AUTO1", "HT"), SampleParameters.getInstance().getGlobalDisplayName());
        assertTrue(next());
    }

    // ------------------------------------------------------------------ driving the page

    static void storeDesign() {
        // "on conflict do nothing" lets every test call this whether or not the design is already
        // stored; type is not set here.
        sql("insert into cyto_designs (id, name, genomebuild) values (?, '021924_D_F_20080101', 'hg19') on conflict do nothing", DESIGN);
    }

    static NewImportSamplesParamPanel panel() {
        // The panel is fetched from the WorkSpace registry rather than from the component tree.
        return (NewImportSamplesParamPanel) WorkSpace.getInstance().get(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL);
    }

    static JTable table() {
        // Only a showing table backed by ImportSamplesTableModel counts, so tables in dialogs or
        // on hidden pages are skipped; finding none fails the test with an AssertionError.
        for (JTable table : find(CGHUIManager.frame.getContentPane(), JTable.class)) {
            if (table.getModel() instanceof ImportSamplesTableModel && table.isShowing()) {
                return table;
            }
        }
        throw new AssertionError("no sample table");
    }

    static AbstractButton button(String text) {
        // Matches the exact button text and returns the first showing match, so hidden buttons
        // with the same label are ignored.
        for (AbstractButton b : find(CGHUIManager.frame.getContentPane(), AbstractButton.class)) {
            if (text.equals(b.getText()) && b.isShowing()) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Types the name into the row's Global Display Name cell. */
    static void type(int row, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The edit starts, the text is set, and synthetic key releases reach every key
            // listener, as typing would; stopCellEditing then commits the text to the model.
            table().editCellAt(row, 0);
            JTextField field = (JTextField) table().getEditorComponent();
            field.setText(name);
            for (java.awt.event.KeyListener l : field.getKeyListeners()) {
                l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
            }
            table().getCellEditor().stopCellEditing();
        });
    }

    /** What Next checks on this step (the panel's enableSaveButton(false)), its messages closed. */
    static boolean next(List<String> messages) throws Exception {
        // A one-element array carries the result out of the lambda; the result is what
        // enableSaveButton(false) returns, and any message it raises is closed and collected.
        boolean[] valid = new boolean[1];
        messages.addAll(perform(() -> valid[0] = panel().enableSaveButton(false)));
        return valid[0];
    }

    /**
     * Same check as next(List), with the messages discarded.
     */
    static boolean next() throws Exception {
        List<String> messages = new ArrayList<String>();
        boolean valid = next(messages);
        return valid;
    }

    static List<String> selectSamples(String... files) throws Exception {
        // Clicks the select button and answers its file chooser with the named sample files; the
        // returned list holds the texts of any messages shown.
        return perform(() -> button(CGHMessages.getMessage(81070)).doClick(), files);
    }

    /** The arrays (packs) a slide carries, as answered in the pack dialog of an image import. */
    static int packs = 1;

    /**
     * The list of dialog entries is created here and dropped, so callers only receive the
     * messages.
     */
    static List<String> perform(Runnable action, String... files) throws Exception {
        return perform(action, new ArrayList<String>(), files);
    }

    /**
     * Runs the action on the event thread and answers the windows it opens meanwhile: a file
     * chooser gets the sample files, a message is closed (its text returned), another dialog is
     * read (its list entries go to seen) and confirmed with OK or Close.
     */
    static List<String> perform(Runnable action, List<String> seen, String... files) throws Exception {
        List<String> messages = new ArrayList<String>();
        // Each window the action opens goes to this callback; a window with a file chooser is
        // answered first, even if it also holds a message pane.
        TestProgram.answerDialogs(action, 600, w -> {
            Container content = w.getContentPane();
            List<JFileChooser> choosers = find(content, JFileChooser.class);
            List<JOptionPane> panes = find(content, JOptionPane.class);
            if (!choosers.isEmpty()) {
                // Names are resolved against SAMPLES, then selected together and approved as one
                // choice.
                File[] chosen = new File[files.length];
                for (int i = 0; i < files.length; i++) {
                    chosen[i] = new File(SAMPLES, files[i]);
                }
                choosers.get(0).setSelectedFiles(chosen);
                choosers.get(0).approveSelection();
            } else if (!panes.isEmpty()) {
                // A message is recorded and its window disposed without pressing any of its
                // buttons.
                messages.add(text(panes.get(0).getMessage()));
                w.dispose();
            } else {
                for (JList<?> list : find(content, JList.class)) {
                    for (int i = 0; i < list.getModel().getSize(); i++) {
                        seen.add(String.valueOf(list.getModel().getElementAt(i)));
                    }
                }
                for (JTable table : find(content, JTable.class)) {
                    for (int row = 0; row < table.getRowCount(); row++) {
                        seen.add(String.valueOf(table.getValueAt(row, 0)));
                    }
                }
                for (JTable table : find(content, JTable.class)) {
                    // A three-column table whose third column is headed "Packs" receives the
                    // current packs value in every row, before the confirm button below is
                    // clicked, so the dialog reads that value.
                    if (table.getColumnCount() == 3 && "Packs".equals(table.getColumnName(2))) {
                        for (int row = 0; row < table.getRowCount(); row++) {
                            table.setValueAt(packs, row, 2);
                        }
                    }
                }
                for (AbstractButton b : find(content, AbstractButton.class)) {
                    // Clicks every button whose text is message 5122 or 5009, the dialog's OK or
                    // Close.
                    if (List.of(CGHMessages.getMessage(5122), CGHMessages.getMessage(5009)).contains(b.getText())) {
                        b.doClick();
                    }
                }
            }
        });
        return messages;
    }

    /** The text of a message: a string, or the texts in a component. */
    static String text(Object message) {
        // For a component message, the texts of its labels and text components are joined, each
        // followed by a newline, in the order find returns them; any other message goes through
        // String.valueOf, so null becomes "null".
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

    static List<String> column(int column) throws Exception {
        List<String> values = new ArrayList<String>();
        // The cells are read on the event thread and turned into strings, so a null cell reads as
        // "null".
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table().getRowCount(); row++) {
                values.add(String.valueOf(table().getValueAt(row, column)));
            }
        });
        return values;
    }

    /**
     * Statuses come from SampleParameters by row index, not from the table, and are read on the
     * calling thread.
     */
    static List<String> statuses() {
        List<String> values = new ArrayList<String>();
        for (int row = 0; row < SampleParameters.getInstance().getLength(); row++) {
            values.add(SampleParameters.getInstance().getDesignStatus(row));
        }
        return values;
    }
}
