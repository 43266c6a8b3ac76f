/*
 * Tests of report uploads against a local PartnerServer that listens on a free port and stores
 * accepted files in a temporary folder. PostXdTask is run through AntRun. RunningCartageniaTargets
 * is driven directly through execute() and main() for the Bench Lab CNV and Alissa Interpret
 * settings. Every test starts a server before it runs and stops it afterwards, together with the
 * temp/ folders named after the unique job. The uploaded() helper checks that exactly one file was
 * kept and lists the zip entries inside it.
 */
package com.telvizo.cyto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import partnerserver.PartnerServer;

/** Reports posted to the partner server stand-in: by PostXdTask, and by RunningCartageniaTargets per partner. */
public class PartnerUploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PartnerServer server;
    private File uploads;
    private String base;
    /**
     * nanoTime makes the job name unique, so each test works in its own temp/BenchCNV and
     * temp/Interpret folders.
     */
    private final String job = "h4-test-" + System.nanoTime();

    @Before
    public void startServer() throws Exception {
        uploads = tmp.newFolder("uploads");
        // Port 0 lets the server pick a free port, and base is built from the port it actually
        // got.
        server = new PartnerServer(0, uploads);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
        // These folders are relative to the working directory, not the temporary folder, so they
        // must be removed here.
        CGHUtil.deleteFile("temp/BenchCNV/" + job);
        CGHUtil.deleteFile("temp/Interpret/" + job);
    }

    /** The names of the entries of the one file the stand-in kept, which must start with prefix. */
    private List<String> uploaded(String prefix) throws Exception {
        File[] kept = uploads.listFiles();
        // Exactly one kept file is required. A second upload or a missing one fails here before
        // any zip is opened.
        assertEquals(Arrays.toString(kept), 1, kept.length);
        assertTrue(kept[0].getName(), kept[0].getName().startsWith(prefix));
        List<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(kept[0])) {
            for (ZipEntry entry : zip.stream().toArray(ZipEntry[]::new)) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    /** A record folder holding its report and a PartnersConfigFile.properties for the partner. */
    private String recordFolder(String partnerSettings) throws Exception {
        // newFolder fails if the folder already exists, so each test may call recordFolder only
        // once.
        File folder = tmp.newFolder("record");
        File report = new File(folder, "interval.xls");
        Files.writeString(report.toPath(), "chr1\t100\t200\n");
        Files.writeString(new File(folder, "PartnersConfigFile.properties").toPath(), "Patient_ID=P-1\nPatient_Prefix=S1\n"
                + "Genome_Build=hg19\nInterval_File=" + report + "\n" + partnerSettings);
        // The trailing slash is part of the folder argument that execute and main are given.
        return folder + "/";
    }

    @Test
    public void postXdTaskPostsTheFileWithTheDecryptedPassword() throws Exception {
        File zip = new File(tmp.getRoot(), "report.zip");
        // These 22 bytes must open as a zip with no entries, as the later uploaded(...).isEmpty()
        // check requires.
        Files.write(zip.toPath(), new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        // sampleDir is static and shared. It decides where BenchLabCNV_Response.html is written,
        // which is checked below.
        RunningCartageniaTargets.sampleDir = tmp.getRoot().getPath();
        // The template has two placeholders: the name of the property that receives the response
        // code, and the encrypted password.
        String post = "<postxdtask to=\"" + base + PartnerServer.BENCH_UPLOAD_PATH + "\" attachment=\"" + zip
                + "\" property=\"%s\"><prop name=\"username\" value=\"benchuser\"/><prop name=\"password\" value=\"%s\"/></postxdtask>";
        AntRun run = new AntRun(tmp.getRoot(), String.format(post, "good", CytoUtil.encryptPass(PartnerServer.BENCH_PASSWORD))
                + String.format(post, "wrong", CytoUtil.encryptPass("guess")));
        assertEquals("202", run.project.getProperty("good"));
        assertEquals("401", run.project.getProperty("wrong"));
        // Only the post with the right password is kept, under a name that starts with
        // 1-BenchLabCNV- and the attachment name.
        assertTrue(uploaded("1-BenchLabCNV-report.zip").isEmpty());
        assertTrue(Files.readString(new File(tmp.getRoot(), "BenchLabCNV_Response.html").toPath()).contains("Upload accepted"));
    }

    @Test
    public void aRecordFolderIsUploadedToBenchLabCnv() throws Exception {
        String folder = recordFolder("createZipFor=Bench Lab CNV\nurl=" + base + PartnerServer.BENCH_UPLOAD_PATH
                + "\nusername=benchuser\npassword=" + CytoUtil.encryptPass(PartnerServer.BENCH_PASSWORD) + "\n");
        // When the upload goes through, execute returns 4, and the zip holds the renamed interval
        // file and the manifest.
        assertEquals(4, new RunningCartageniaTargets().execute(folder, job));
        assertEquals(List.of("Interval_S1.xls", "MANIFEST.txt"), uploaded("1-BenchLabCNV-S1.zip"));
        assertTrue(Files.readString(new File(folder, "PartnersLog.log").toPath()).contains("Response Code = 202"));
    }

    @Test
    public void wrongBenchLabCnvCredentialsStopBeforeTheUpload() throws Exception {
        String folder = recordFolder("createZipFor=Bench Lab CNV\nurl=" + base + PartnerServer.BENCH_UPLOAD_PATH
                + "\nusername=benchuser\npassword=" + CytoUtil.encryptPass("guess") + "\n");
        // Rejected credentials return 1, and nothing reaches the uploads folder.
        assertEquals(1, new RunningCartageniaTargets().execute(folder, job));
        assertEquals(0, uploads.list().length);
    }

    private String interpretSettings(String password) {
        // Interpret takes its upload path from UPLOAD_REST_END, separate from the base url, and
        // signs in with a client key and secret as well as the user's password.
        return "createZipFor=Alissa Interpret\nurl=" + base + "\nUPLOAD_REST_END=" + PartnerServer.INTERPRET_UPLOAD_PATH
                + "\nCLIENT_KEY=interpret-client\nCLIENT_SECRET=interpret-secret\nusername=interpretuser\npassword="
                + CytoUtil.encryptPass(password) + "\n";
    }

    @Test
    public void aRecordFolderIsUploadedToAlissaInterpretByMain() throws Exception {
        RunningCartageniaTargets.main(new String[] { recordFolder(interpretSettings(PartnerServer.INTERPRET_PASSWORD)), job });
        assertEquals(List.of("Interval_S1.xls", "MANIFEST.txt"), uploaded("1-AlissaInterpret-Interpret.zip"));
    }

    @Test
    public void aRefusedInterpretSignInFailsTheUpload() throws Exception {
        RunningCartageniaTargets targets = new RunningCartageniaTargets();
        // A refused sign-in returns 5, and the failure reason carries the server's 401 status.
        assertEquals(5, targets.execute(recordFolder(interpretSettings("guess")), job));
        assertTrue(targets.getFailureReason(), targets.getFailureReason().contains("Status Code - 401"));
        assertEquals(0, uploads.list().length);
    }
}
