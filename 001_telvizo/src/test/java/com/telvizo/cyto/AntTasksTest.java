/*
 * Tests of the custom Ant tasks. Each test writes input files into a fresh JUnit temporary folder
 * and runs a snippet of build-file XML through AntRun with that folder as its base. It then checks
 * the project's properties, the files left on disk, or the collected log text. The temporary
 * folder is the only state, and each test gets its own.
 */
package com.telvizo.cyto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.util.CytoUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file tasks of 002_cyto, each run by Ant from a build file on files the test makes. */
public class AntTasksTest {

    /**
     * A new folder for each test, deleted after it, so files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String text) throws Exception {
        // Parent folders are created so that names such as "in/scan.tif" or
        // "reports/sample_chr1.xls" work.
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void decryptPasswordMakesTheEncryptedDatabasePasswordPlain() throws Exception {
        // The encrypted form goes into database.password, and decryptpassword is expected to
        // replace it with the plain text; the non-ASCII ä checks that the round trip keeps
        // characters beyond ASCII.
        AntRun run = new AntRun(tmp.getRoot(), "<property name=\"database.password\" value=\""
                + CytoUtil.encryptPass("s3cret p\u00e4ss") + "\"/><decryptpassword/>");
        assertEquals("s3cret p\u00e4ss", run.project.getProperty("database.password"));
    }

    @Test
    public void directoryValidatorResolvesWindowsStyleFoldersAndKeepsTheFileWhenOneIsMissing() throws Exception {
        File saf = tmp.newFolder("saf");
        File archive = tmp.newFolder("archive");
        // Slashes become backslashes and then every backslash is doubled, because a properties
        // file reads a backslash as an escape; /tmp/x/saf is written as \\tmp\\x\\saf and read
        // back as \tmp\x\saf.
        String windows = saf.getPath().replace('/', '\\').replace("\\", "\\\\");
        File good = file("good.properties", "saf.dir=" + windows + "\nsaf.archive.dir=" + archive.getPath() + "\n");
        // image.dir names a folder that does not exist.
        File bad = file("bad.properties", "saf.dir=" + saf.getPath() + "\nimage.dir=" + tmp.getRoot() + "/none\n");
        AntRun run = new AntRun(tmp.getRoot(), "<directoryvalidator propertyfile=\"" + good + "\"/>"
                + "<directoryvalidator propertyfile=\"" + bad + "\"/>");
        // The good file is expected to be rewritten with saf.dir in the platform's form; the bad
        // one must stay byte for byte as written.
        List<String> lines = Files.readAllLines(good.toPath());
        assertTrue(lines.toString(), lines.contains("saf.dir=" + saf.getPath()));
        assertTrue(lines.contains("saf.archive.dir=" + archive.getPath()));
        assertEquals("saf.dir=" + saf.getPath() + "\nimage.dir=" + tmp.getRoot() + "/none\n", Files.readString(bad.toPath()));
        // The missing folder is reported with its path in backslash form.
        assertTrue(run.log(), run.log().contains("AutoMsgDo not have read access to : " + tmp.getRoot().getPath().replace('/', '\\') + "\\none"));
    }

    @Test
    public void findAmadidReadsTheBarcodeOfATiffImage() throws Exception {
        // A TIFF with a barcode, one without (null), and a text file with a .tif name.
        File scan = AntRun.tiff(new File(tmp.getRoot(), "scan.tif"), "252192410001");
        File plain = AntRun.tiff(new File(tmp.getRoot(), "plain.tif"), null);
        File text = file("notes.tif", "not an image");
        AntRun run = new AntRun(tmp.getRoot(), "<findamadid file=\"" + scan + "\" property=\"a\"/>"
                + "<findamadid file=\"" + plain + "\" property=\"b\"/><findamadid file=\"" + text + "\" property=\"c\"/>");
        assertEquals("252192410001", run.project.getProperty("a"));
        assertEquals("NOBARCODE", run.project.getProperty("b"));
        // For a file that is not an image, the property receives an error text instead of a
        // barcode.
        assertEquals(text + ": Not a TIFF file", run.project.getProperty("c"));
    }

    /**
     * The timeout turns a task that never sees the file as free into a failure instead of a hang.
     */
    @Test(timeout = 20000)
    public void waitToTiffImageCopyReturnsOnceTheImageIsFree() throws Exception {
        File scan = AntRun.tiff(new File(tmp.getRoot(), "scan.tif"), "1");
        new AntRun(tmp.getRoot(), "<waittotiffimagecopy filename=\"" + scan + "\"/>");
        assertTrue(scan.exists());
    }

    @Test
    public void copyFileTaskAddsATimeToTheNameOfASecondCopy() throws Exception {
        File source = file("in/scan.tif", "image");
        File archive = tmp.newFolder("archive");
        // The same copy is run twice into the same archive folder.
        String copy = "<copyfiletask sourcefile=\"" + source + "\" targetfile=\"" + archive + "\"/>";
        new AntRun(tmp.getRoot(), copy + copy);
        String[] names = archive.list();
        // Sorting puts "scan.tif" first because '.' (0x2E) comes before '_' (0x5F).
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertEquals("scan.tif", names[0]);
        // The second copy keeps the content, with digits inserted between an underscore and the
        // extension.
        assertTrue(names[1], names[1].matches("scan_\\d+\\.tif"));
        assertEquals("image", Files.readString(new File(archive, names[1]).toPath()));
    }

    @Test
    public void deleteFileTaskDeletesAndTellsWhenItCannot() throws Exception {
        File scan = file("scan.tif", "image");
        // The second delete finds the file already gone and is expected to log the message below.
        AntRun run = new AntRun(tmp.getRoot(), "<deletefiletask filetodelete=\"" + scan + "\"/>"
                + "<deletefiletask filetodelete=\"" + scan + "\"/>");
        assertFalse(scan.exists());
        assertTrue(run.log(), run.log().contains(
                "AutoMsgUnable to delete file " + scan + ", Please close the file if it is opened."));
    }

    @Test
    public void zipFolderCreatorGathersTheReportsAndWritesTheManifest() throws Exception {
        File part1 = file("reports/sample_chr1.xls", "one");
        File part2 = file("reports/sample_chr2.xls", "two");
        File probes = file("reports/probes.xls", "probes");
        // The image name carries a " _Signed Off" style suffix; it is expected in the zip as
        // Images/genome.png.
        AntRun.tiff(new File(tmp.newFolder("reports", "images"), "genome_Signed Off.tif"), "1");
        // Prefix S7, two interval parts given as one comma-separated value, and NONE for the LOH
        // file.
        File config = file("PartnersConfigFile.properties", "Patient_ID=P-7\nPatient_Prefix=S7\nGenome_Build=hg19\n"
                + "Interval_File=" + part1 + "," + part2 + "\nProbe_File=" + probes + "\nInterval_LOH_File=NONE\n"
                + "Image_Folder=" + tmp.getRoot() + "/reports/images\n");
        File zip = tmp.newFolder("zip");
        new AntRun(tmp.getRoot(), "<zipfoldercreator cartageniaconfigfilepath=\"" + config + "\" zippath=\"" + zip
                + "\" creatingzipfor=\"Bench Lab CNV\"/>");
        // Each part keeps its chr suffix under the prefix: sample_chr2.xls becomes
        // Interval_S7chr2.xls.
        assertEquals("two", Files.readString(new File(zip, "Interval_S7chr2.xls").toPath()));
        assertEquals("probes", Files.readString(new File(zip, "Probe_S7.xls").toPath()));
        assertTrue(new File(zip, "Images/genome.png").exists());
        List<String> manifest = Files.readAllLines(new File(zip, "MANIFEST.txt").toPath());
        assertTrue(manifest.toString(), manifest.containsAll(Arrays.asList("Patient_ID=P-7", "Genome_Build=hg19",
                "Nr_Of_Regions=0", "Interval_File=Interval_S7chr1.xls", "Interval_File=Interval_S7chr2.xls",
                "Probe_File=Probe_S7.xls")));
        // The parts get one manifest line each and no combined entry.
        assertFalse(manifest.toString(), manifest.contains("Interval_File=Interval_S7.xls"));

        // a settings file without a patient id still gets its manifest
        File noPatient = file("NoPatient.properties", "Genome_Build=hg38\nProbe_File=" + probes + "\nImage_Folder="
                + tmp.getRoot() + "/reports/images\n");
        File zip2 = tmp.newFolder("zip2");
        new AntRun(tmp.getRoot(), "<zipfoldercreator cartageniaconfigfilepath=\"" + noPatient + "\" zippath=\"" + zip2
                + "\" creatingzipfor=\"Bench Lab CNV\"/>");
        manifest = Files.readAllLines(new File(zip2, "MANIFEST.txt").toPath());
        assertTrue(manifest.toString(), manifest.containsAll(Arrays.asList("Genome_Build=hg38", "Probe_File=Probe_.xls")));
    }

    @Test
    public void antLoggerShowsOnlyEchoAndAutoMsgMessages() throws Exception {
        // The custom AntLogger is passed in; the delete and findamadid calls target files that do
        // not exist, so they produce messages to filter.
        AntRun run = new AntRun(tmp.getRoot(), "<echo>plain echo</echo><deletefiletask filetodelete=\"none.txt\"/>"
                + "<findamadid file=\"none.tif\" property=\"p\"/>", new AntLogger());
        String shown = run.log();
        // (?s) lets . match line breaks; each shown message is expected right after a "] ".
        assertTrue(shown, shown.matches("(?s).*\\] plain echo.*"));
        assertTrue(shown, shown.matches("(?s).*\\] Unable to delete file none.txt, Please close.*"));
        // AutoMsg messages are shown with their prefix removed, and the tasks' "Inside execute"
        // lines are not shown.
        assertFalse(shown, shown.contains("AutoMsg"));
        assertFalse(shown, shown.contains("Inside execute"));
        assertTrue(shown, shown.contains("Workflow completed successfully"));
    }
}
