/*
 * Tests of ValidateSAF, run through AntRun, reading a tab-separated sample attribute file and
 * storing valid rows in the database. Each test writes samples.txt, runs the task and checks both
 * the log messages and the rows stored for array ids that start with h4test. Template and
 * attribute rows are inserted directly with SQL to shape how columns map and are validated.
 * clean() clears the in-memory SAF data and deletes the marked rows before and after every test,
 * so one run never sees another's data.
 */
package com.telvizo.cyto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.TestProgram;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ValidateSAF run by Ant on sample attribute files the test writes; rows go to the database. */
public class ValidateSAFTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Running before each test as well as after clears rows left by a run that was aborted.
     */
    @Before
    @After
    public void clean() {
        CGHUtil.getSAFDataObject().clear();
        TestProgram.sql("delete from cyto_saf_rows where arrayid like 'h4test%'");
        TestProgram.sql("delete from cyto_saf_mapping_templates where safcolumn = 'h4 type'");
        TestProgram.sql("delete from cyto_microarray_attributes where name = 'h4 age'");
    }

    private AntRun validate(String text) throws Exception {
        // Every call rewrites the same samples.txt, so a second validate in one test replaces the
        // first file.
        File saf = new File(tmp.getRoot(), "samples.txt");
        Files.writeString(saf.toPath(), text);
        return new AntRun(tmp.getRoot(), "<validatesaf filename=\"" + saf + "\" userid=\"u\" username=\"u\" domain=\"d\"/>");
    }

    private static List<String> saved() {
        // ->> reads a JSON attribute as text. coalesce shows '-' when a row has no Sample Type.
        return NewDatabaseConnectionManager.getJDBCTemplate().queryForList("select arrayid || ' ' || polarity || ' '"
                + " || (attributes ->> 'Global Display Name') || ' ' || coalesce(attributes ->> 'Sample Type', '-')"
                + " from cyto_saf_rows where arrayid like 'h4test%' order by arrayid", String.class);
    }

    @Test
    public void aGoodFileIsSavedWithTheTemplatesAttributeNames() throws Exception {
        // The template maps the file column 'h4 type' to the attribute 'Sample Type', which is how
        // "blood" ends up under Sample Type.
        TestProgram.sql("insert into cyto_saf_mapping_templates (attribute, safcolumn, is_default) values ('Sample Type', 'h4 type', true)");
        AntRun run = validate("Global Display Name\tArray ID\tPolarity\th4 type\n"
                + "Sample A\th4test_1_1\t1\tblood\n\t\t\t\nSample B\th4test_1_2\t-1\tsaliva\n");
        assertTrue(run.log(), run.log().contains("AutoMsgAll rows imported successfully."));
        assertEquals(List.of("h4test_1_1 1 Sample A blood", "h4test_1_2 -1 Sample B saliva"), saved());

        // a header with an empty cell between two columns
        run = validate("Global Display Name\tArray ID\t\tPolarity\th4 type\nSample C\th4test_1_3\t\t1\tblood\n");
        assertTrue(run.log(), run.log().contains("AutoMsgAll rows imported successfully."));
        assertTrue(saved().contains("h4test_1_3 1 Sample C blood"));
    }

    @Test
    public void aFileWithoutPolarityIsNotImported() throws Exception {
        AntRun run = validate("Global Display Name\tArray ID\tGreen Sample\nSample A\th4test_2_1\tpatient\n");
        assertTrue(run.log(), run.log().contains(
                "AutoMsgMandatory column 'Polarity' is not present in SAF file, cannot import SAF file."));
        assertEquals(List.of(), saved());
    }

    @Test
    public void rowsThatBreakARuleAreSkippedAndNamed() throws Exception {
        // Registers 'h4 age' as an attribute with datatype 1, so "forty" fails its check while 40
        // passes.
        TestProgram.sql("insert into cyto_microarray_attributes (name, type, datatype) values ('h4 age', 'SINGLE_VALUED', 1)");
        AntRun run = validate("Global Display Name\tArray ID\tPolarity\th4 age\n"
                + "Sample A\th4test_3_1\t1\t40\nSample B\th4test_3_2\t2\t41\nSample A\th4test_3_3\t1\t42\n"
                + "Sample C\th4test_3_4\t-1\tforty\n");
        // Only the first row survives, and it shows '-' because 'h4 age' is not Sample Type. Row 2
        // has polarity 2, row 3 repeats Sample A, and row 4 has a non-numeric age.
        assertEquals(List.of("h4test_3_1 1 Sample A -"), saved());
        String log = run.log();
        // Row numbers count data rows from 1, so h4test_3_2 is reported as Row 2.
        assertTrue(log, log.contains("Row 2  Error: Polarity"));
        assertTrue(log, log.contains("Row 3  Error: Global Display Name already exists."));
        assertTrue(log, log.contains("Row 4  Error: h4 age"));
        assertFalse(log, log.contains("All rows imported successfully."));
    }
}
