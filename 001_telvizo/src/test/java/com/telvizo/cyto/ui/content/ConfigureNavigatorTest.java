/*
 * Checks the Configure page's navigator tree after the database has been seeded with two designs,
 * three microarrays, a track, a gene list, a spike-in and a genotype reference. The class setup
 * clears old rows, inserts the new ones, switches the menu to Configure on the event thread, and
 * then keeps the workspace's main tree in a static field. The child and children helpers walk that
 * tree's model by each node's toString. The test first checks where every seeded item sits, then
 * types into the quick filter field and checks which nodes remain.
 */
package com.telvizo.cyto.ui.content;

import static com.telvizo.cgh.TestProgram.find;
import static com.telvizo.cgh.TestProgram.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.jidesoft.tree.QuickTreeFilterField;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Configure page's navigator, filled from the database. */
public class ConfigureNavigatorTest {

    /**
     * Set once in the class setup and read by every helper. It is only valid after the Configure
     * page has opened.
     */
    private static JTree tree;

    @BeforeClass
    public static void fillDatabaseAndOpenConfigure() throws Exception {
        TestProgram.start();
        // Clearing first keeps rows from an earlier run that ended early from duplicating these
        // inserts.
        removeRows();
        sql("insert into cyto_designs (id, name, genomebuild) values ('TD_000001', 'Test Design A', 'hg19'), ('TD_000002', 'TestDesignB', 'hg38')");
        // TMA2 has polarity '-1' and the other two have '1'. The test expects only GDN-A2 to
        // report a flipped array.
        sql("insert into cyto_microarray (id, gdn, polarity, designid) values ('TMA1', 'GDN-A1', '1', 'TD_000001'), "
                + "('TMA2', 'GDN-A2', '-1', 'TD_000001'), ('TMA3', 'GDN-B1', '1', 'TD_000002')");
        sql("insert into cyto_tracks (id, name) values ('TT1', 'Test Track')");
        sql("insert into cyto_genelists (id, name) values ('TG1', 'Test Genes')");
        sql("insert into cyto_spikein (identifier) values ('Test SpikeIn')");
        sql("insert into cyto_genotype_references (id, name) values ('TGR1', 'Test Genotype')");
        SwingUtilities.invokeAndWait(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Configure"));
        tree = (JTree) WorkSpace.getInstance().get(CytoWorkspaceKeys.MAIN_TREE);
    }

    @AfterClass
    public static void removeRows() {
        // Covers the TD and TMA ids inserted in the setup, along with the single track, gene list,
        // spike-in and genotype rows.
        sql("delete from cyto_microarray where id like 'TMA%'");
        sql("delete from cyto_designs where id like 'TD_%'");
        sql("delete from cyto_tracks where id = 'TT1'");
        sql("delete from cyto_genelists where id = 'TG1'");
        sql("delete from cyto_spikein where identifier = 'Test SpikeIn'");
        sql("delete from cyto_genotype_references where id = 'TGR1'");
    }

    /**
     * A linear scan over the model's children that returns the first child whose text equals the
     * name. If none matches, it throws AssertionError naming both the child and the parent, so a
     * missing node fails the test at the point of lookup.
     */
    private static Object child(Object parent, String name) {
        TreeModel model = tree.getModel();
        for (int i = 0; i < model.getChildCount(parent); i++) {
            if (model.getChild(parent, i).toString().equals(name)) {
                return model.getChild(parent, i);
            }
        }
        throw new AssertionError(name + " not under " + parent);
    }

    /**
     * Returns the children's texts in model order, or an empty list for a leaf.
     */
    private static List<String> children(Object parent) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tree.getModel().getChildCount(parent); i++) {
            names.add(tree.getModel().getChild(parent, i).toString());
        }
        return names;
    }

    @Test
    public void showsEachSupportingFileUnderItsHeadingAndFilters() throws Exception {
        Object root = tree.getModel().getRoot();
        // Arrays are grouped first under the design's name and genome build, then under the design
        // id. For example, 'Test Design A' with 'hg19' becomes the node "Test Design A_hg19", and
        // TD_000001 sits below it.
        Object arrays = child(root, CGHMessages.getMessage(32134));
        Object designA = child(child(arrays, "Test Design A_hg19"), "TD_000001");
        assertEquals(List.of("GDN-A1", "GDN-A2"), children(designA));
        // GDN-A2 was inserted with polarity '-1' and reads as flipped, while GDN-A1, inserted with
        // '1', does not.
        assertTrue(((CGHDefaultMutableTreeNode) child(designA, "GDN-A2")).isArrayFlipped());
        assertTrue(!((CGHDefaultMutableTreeNode) child(designA, "GDN-A1")).isArrayFlipped());
        assertEquals(List.of("GDN-B1"), children(child(child(arrays, "TestDesignB_hg38"), "TD_000002")));
        // These lookups are made only for the AssertionError that child throws when the track,
        // gene list or spike-in is missing from its heading.
        child(child(root, CGHMessages.getMessage(30254)), "Test Track");
        child(child(root, CGHMessages.getMessage(6111)), "Test Genes");
        child(child(root, "Spike-In List"), "Test SpikeIn");
        // a single genotype reference is shown too
        assertEquals(List.of("Test Genotype"), children(child(root, CGHMessages.getMessage(31615))));

        // The first filter field found under the frame's content pane is the one that filters this
        // tree.
        QuickTreeFilterField field = find(CGHUIManager.frame.getContentPane(), QuickTreeFilterField.class).get(0);
        // The text is lower case while the node is GDN-A2, so the assertions below also show that
        // matching ignores case.
        SwingUtilities.invokeAndWait(() -> field.setText("gdn-a2"));
        Thread.sleep(1000);
        // The empty task runs only after every event queued before it, so any filter updates
        // posted during the sleep have been handled before the tree is read.
        SwingUtilities.invokeAndWait(() -> { });
        // After filtering, only the matching array and its ancestors remain: the arrays heading,
        // design A's group and GDN-A2. Other headings, design B and GDN-A1 are gone.
        assertEquals(List.of(CGHMessages.getMessage(32134)), children(root));
        assertEquals(List.of("Test Design A_hg19"), children(arrays));
        assertEquals(List.of("GDN-A2"), children(designA));
    }
}
