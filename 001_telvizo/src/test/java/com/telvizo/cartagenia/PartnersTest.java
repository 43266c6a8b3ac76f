/*
 * Runs the application against a local PartnerServer, which stores what it receives in a temporary
 * uploads folder, and drives Review > Send to Partners and the Admin partner pages through their
 * real dialogs. Each test writes a numbered job into the database and the output folders and puts
 * partner settings into the WorkSpace. It then starts a DialogDriver whose answers play the user,
 * clicks the button on the event thread, and polls with waitFor until the driver has seen the
 * expected message. The static driver field links the current driver to waitFor's failure message
 * and to closeDialogs, which runs after every test.
 */
package com.telvizo.cartagenia;

import static com.telvizo.cartagenia.DialogDriver.click;
import static com.telvizo.cartagenia.DialogDriver.clickIn;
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
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cyto.ui.review.NewReviewUI;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telvizo.cartagenia.ui.components.dialogs.ConfigurationPanel_BenchCNV;
import com.telvizo.cartagenia.ui.components.dialogs.ConfigurationPanel_CustomPartner;

import partnerserver.PartnerServer;

/**
 * Review > Send to Partners on checked jobs, against the partner stand-in: signing the records off,
 * then Bench Lab CNV, Alissa Interpret, a custom partner, or zip files.
 */
public class PartnersTest {

    private static File tmp;
    private static File uploads;
    private static PartnerServer server;
    private static String base;
    private static NewReviewUI review;

    @BeforeClass
    public static void start() throws Exception {
        // Everything the tests write (uploads, user settings, common storage and job outputs)
        // lives under this folder.
        tmp = Files.createTempDirectory("N_partners").toFile();
        uploads = new File(tmp, "uploads");
        CGHUtil.loadCGHProperties();
        // Set before TestProgram.start, so the program keeps user settings and common storage in
        // the temporary folder.
        CGHUtil.setProperty("USER_SETTINGS_FILE", new File(tmp, "UserSettings.properties").getPath());
        CGHUtil.setProperty("COMMON_STORAGE_LOCATION", new File(tmp, "storage").getPath());
        server = new PartnerServer(0, uploads);
        base = "http://127.0.0.1:" + server.getPort();
        TestProgram.start();
        // Also run at start, so rows left by an interrupted earlier run do not clash with the
        // fixed N_ ids.
        removeRows();
        sql("insert into cyto_designs (id, name, genomebuild) values ('N_D1', 'N Design', 'hg19')");
        SwingUtilities.invokeAndWait(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review"));
        review = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_JideReviewDialog"))
                .getViewComponent();
    }

    @AfterClass
    public static void removeRows() {
        // The backslash escapes LIKE's wildcard _, so only ids beginning with N_ match, not every
        // id beginning with N.
        sql("delete from cyto_record_results where recordid like 'N\\_%'");
        sql("delete from cyto_record_subresults where recordid like 'N\\_%'");
        sql("delete from cyto_record_audit_logs where recordid like 'N\\_%'");
        sql("delete from cyto_partner_upload_logs where recordid like 'N\\_%'");
        sql("delete from cyto_records where recordid like 'N\\_%'");
        sql("delete from cyto_workflow_job where workflowid like 'N\\_%'");
        sql("delete from cyto_microarray where id like 'N\\_%'");
        sql("delete from cyto_designs where id = 'N_D1'");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clearUploads() throws Exception {
        // Each test starts with no uploads folder, so uploaded() sees only that test's files.
        org.apache.commons.io.FileUtils.deleteDirectory(uploads);
    }

    /** Lets the test's driver answer what is still open (at most 2 minutes), then stops it. */
    @org.junit.After
    public void closeDialogs() throws Exception {
        // Only tests that set the static driver wait here; a dialog still open after the wait
        // fails the test with the list of what was seen.
        if (driver != null) {
            waitFor(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
                    .noneMatch(window -> window instanceof JDialog && window.isShowing()));
            driver.finish();
            // Cleared so that a later test's waitFor message does not list this driver's dialogs.
            driver = null;
        }
    }

    /** An analysed job with one record (two intervals) and its report in its sample folder; its job id. */
    static String job(String n) throws Exception {
        // Example: job("3") makes output/N_Job3/Samples/N_GDN3 and the rows N_MA3 (barcode N_BC3),
        // N_JOB3 and N_REC3, and returns "N_JOB3". Each test uses its own number so that rows do
        // not collide within a run.
        File out = new File(tmp, "output");
        File sample = new File(out, "N_Job" + n + "/Samples/N_GDN" + n);
        sample.mkdirs();
        Files.writeString(new File(sample, "N_GDN" + n + "_Intervals.txt").toPath(), "chr1\t100\t900\tGain\n");
        Files.write(new File(sample, "CGH_Report.pdf").toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.ISO_8859_1));
        // The JSON is bound as text and cast to jsonb in the SQL.
        sql("insert into cyto_microarray (id, gdn, name, polarity, designid, arrayid, properties) values (?, ?, ?, '1', 'N_D1', ?, ?::jsonb)",
                "N_MA" + n, "N_GDN" + n, "N_GDN" + n, "N_MA" + n, "{\"barcode\": \"N_BC" + n + "\", \"Status\": \"4\"}");
        // The output properties name the folder and subfolders just made, so the program looks for
        // the files where they were written.
        sql("insert into cyto_workflow_job (workflowid, status, name, microarrayid, properties) values (?, 3, ?, ?, ?::jsonb)",
                "N_JOB" + n, "N_GDN" + n, "N_MA" + n, "{\"JOB_OUTPUT_DIR\": \"" + out.getPath() + "\", \"JOB_OUTPUT_FOLDER_NAME\": \"N_Job"
                        + n + "\", \"SAMPLE_OUTPUT_DIR\": \"N_GDN" + n + "\"}");
        // Inserted without a signoff value; the tests in which the user does not sign off expect
        // it to read false.
        sql("insert into cyto_records (recordid, workflowid, arrayid, designid, state, name) values (?, ?, ?, 'N_D1', 0, ?)",
                "N_REC" + n, "N_JOB" + n, "N_MA" + n, "N_GDN" + n);
        sql("insert into cyto_record_subresults (recordid, properties) values (?, ?::jsonb)", "N_REC" + n,
                "{\"outPutFolder\": \"" + sample.getPath() + "\", \"TEXT_REPORT_FILE_PATH\": \"" + sample.getPath() + "/N_GDN" + n
                        + "_Intervals.txt\"}");
        // Two result rows: a gain on chromosome 1 and a loss on X.
        sql("insert into cyto_record_results (recordid, chrname, start, stop, aberration_type, probes, amplitude) values"
                + " (?, '1', 100, 900, 'Gain', 4, 0.5), (?, 'X', 50, 700, 'Loss', 3, -0.6)", "N_REC" + n, "N_REC" + n);
        return "N_JOB" + n;
    }

    static Object db(String sql, Object... args) {
        // queryForObject needs exactly one row with one column and throws when the query returns
        // none or several.
        return NewDatabaseConnectionManager.getJDBCTemplate().queryForObject(sql, Object.class, args);
    }

    static void ws(int key, Object value) {
        WorkSpace.getInstance().set(key, value);
    }

    /** The Bench Lab CNV settings, as the Admin page keeps them. */
    static void benchSettings(String password) {
        // The URL is the local server's Bench path; the password is a parameter so a test can pass
        // a wrong one.
        ws(31743, base + PartnerServer.BENCH_PATH);
        ws(31744, PartnerServer.BENCH_USER);
        ws(31745, password);
        ws(31739, true);
        ws(31741, true);
        ws(31742, true);
        ws(31740, false);
        ws(31858, true);
        ws(31859, "Global Display Name;");
    }

    /** The answers of a user choosing the partner and signing the records off. */
    static DialogDriver sendTo(String partnerRadio) {
        // Stored in the static field so that waitFor and closeDialogs use it. Title parts are
        // checked in this order, and the first one found in a title wins; a dialog titled with
        // message 83321 gets Yes, or OK when it has no Yes.
        return driver = new DialogDriver().on(CGHMessages.getMessage(81064), dialog -> {
            clickIn(dialog, partnerRadio);
            clickIn(dialog, "OK");
        }).on("Sign Off/Unlock", click(CGHMessages.getMessage(83321))).on(CGHMessages.getMessage(83321), dialog -> {
            try {
                clickIn(dialog, "Yes");
            } catch (IllegalStateException e) {
                clickIn(dialog, "OK");
            }
        }).on("Upload Status", click(CGHMessages.getMessage(5009), "OK"));
    }

    /** Waits (at most 2 minutes) until the Review page lists the jobs, ticks them and clicks Send to Partners. */
    static void clickSendToPartners(String... jobs) throws Exception {
        SwingUtilities.invokeAndWait(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review"));
        // Polls until the page's row map holds every job, as rows made by this test may not be
        // listed at once.
        waitFor(() -> review.getReviewRowMap().keySet().containsAll(Arrays.asList(jobs)));
        // Replaced rather than added to, so jobs ticked by an earlier test are not sent again.
        SwingUtilities.invokeAndWait(() -> {
            review.checkedJobs.clear();
            review.checkedJobs.addAll(Arrays.asList(jobs));
        });
        // invokeLater rather than invokeAndWait, because the click opens modal dialogs that would
        // keep this thread waiting until the driver had closed them all. An exception thrown here
        // goes to the event thread, so a missing button shows up as a waitFor timeout.
        SwingUtilities.invokeLater(() -> {
            for (JButton button : find(CGHUIManager.frame.getContentPane(), JButton.class)) {
                if (CGHMessages.getMessage(81064).equals(button.getText())) {
                    button.doClick();
                    return;
                }
            }
            throw new IllegalStateException("no Send to Partners button");
        });
    }

    /** The dialogs of the test, shown when a wait fails. */
    private static DialogDriver driver;

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 240 polls of 500 ms give the 2 minutes. The condition is called once more for the
        // assertion, so it must be cheap and free of side effects.
        for (int i = 0; i < 240 && !condition.call(); i++) {
            Thread.sleep(500);
        }
        assertTrue("waited 2 minutes; dialogs: " + (driver == null ? "" : driver.seen()), condition.call());
    }

    static String[] uploaded() {
        String[] names = uploads.list();
        // list() gives null while the folder does not exist, e.g. after clearUploads and before
        // any upload.
        return names == null ? new String[0] : names;
    }

    static boolean uploaded(String partner) {
        // Matches file names that hold the partner between hyphens, such as "-BenchLabCNV-".
        return Arrays.stream(uploaded()).anyMatch(name -> name.contains("-" + partner + "-"));
    }

    /** Whether the driver has seen a dialog whose texts hold the text. */
    static Callable<Boolean> saw(DialogDriver driver, String text) {
        // Reads a fresh copy of seen on each call, so it can run on the test thread while the
        // driver adds texts.
        return () -> driver.seen().stream().anyMatch(seen -> seen.contains(text));
    }

    @Test
    public void benchLabCNVGetsTheSignedOffRecord() throws Exception {
        String job = job("1");
        benchSettings(PartnerServer.BENCH_PASSWORD);
        // getPattern fills the partner name into message 81065, the text of the button sendTo
        // clicks in the partner choice dialog.
        DialogDriver driver = sendTo(CGHMessages.getPattern(81065, new String[] { "Bench Lab CNV" }));
        driver.start();
        clickSendToPartners(job);
        // Waiting for this message first keeps the assertions below from running before the upload
        // has ended.
        waitFor(saw(driver, CGHMessages.getPattern(31856, new String[] { "Bench Lab CNV" })));
        assertEquals(true, db("select signoff from cyto_records where recordid = 'N_REC1'"));
        assertTrue(Arrays.toString(uploaded()), uploaded("BenchLabCNV"));
        assertEquals(CGHMessages.getMessage(31852), db("select properties ->> 'Bench Lab CNV Upload Status' from"
                + " cyto_record_subresults where recordid = 'N_REC1'"));
        // count(*) comes back from the database as a Long, hence the cast.
        assertTrue((Long) db("select count(*) from cyto_partner_upload_logs where recordid = 'N_REC1' and partner = 'Bench Lab CNV'") > 0);
    }

    /** The Interpret settings, as the Admin page keeps them from its settings file and fields. */
    static void interpretSettings() {
        // Unlike the Bench URL, the Interpret address is the server's base with no path added.
        ws(31879, base);
        ws(31886, PartnerServer.INTERPRET_CLIENT_KEY);
        ws(31887, PartnerServer.INTERPRET_CLIENT_SECRET);
        ws(31880, PartnerServer.INTERPRET_USER);
        ws(31881, PartnerServer.INTERPRET_PASSWORD);
        ws(31874, true);
        ws(31876, true);
        ws(31877, true);
        ws(31875, false);
        ws(31883, true);
        ws(31884, "Global Display Name;");
    }

    @Test
    public void alissaInterpretGetsTheSignedOffRecord() throws Exception {
        String job = job("2");
        interpretSettings();
        DialogDriver driver = sendTo(CGHMessages.getPattern(81065, new String[] { "Alissa Interpret" }));
        driver.start();
        clickSendToPartners(job);
        waitFor(saw(driver, CGHMessages.getPattern(31856, new String[] { "Alissa Interpret" })));
        assertTrue(Arrays.toString(uploaded()), uploaded("AlissaInterpret"));
        assertEquals(CGHMessages.getMessage(31852), db("select properties ->> 'Interpret Upload Status' from"
                + " cyto_record_subresults where recordid = 'N_REC2'"));
    }

    /** A custom partner that takes uploads with the stand-in's token, or saves in the folder; its settings are valid. */
    static void customPartnerSettings(boolean upload, File folder) throws Exception {
        com.telvizo.cgh.dal.entity.CustomPartnerEntity partner = new com.telvizo.cgh.dal.entity.CustomPartnerEntity();
        partner.setCustomPartnerName("N Partner");
        // Uploading and saving locally are set as opposites, so one flag makes either kind of
        // partner.
        partner.setToUploadToPartner(upload);
        partner.setToSaveLocally(!upload);
        partner.setStoragePath(folder == null ? "" : folder.getPath());
        partner.setUseAPITokenAuth(true);
        partner.setApiTokenString(PartnerServer.CUSTOM_TOKEN);
        java.util.Properties vendor = new java.util.Properties();
        // Loaded from the edited config text, so the partner's base_url points at the local
        // server.
        vendor.load(new java.io.StringReader(vendorConfig()));
        partner.setVendorConfig(vendor);
        // validateSaving must pass before the settings are stored; its error text becomes the
        // failure message.
        assertTrue(partner.getErrorString(), partner.validateSaving());
        ws(31916, new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(partner));
    }

    /** config/Vendor_Config.properties, with the test stand-in's address. */
    static String vendorConfig() throws Exception {
        // Without DOTALL, .* stops at the end of the line, so only the base_url line is replaced;
        // the file is read from the working directory.
        return Files.readString(new File("config/Vendor_Config.properties").toPath())
                .replaceAll("base_url=.*", "base_url=" + base + "/custom");
    }

    @Test
    public void customPartnerGetsTheZipOfTheSignedOffRecord() throws Exception {
        String job = job("3");
        customPartnerSettings(true, null);
        DialogDriver driver = sendTo(CGHMessages.getMessage(84428));
        driver.start();
        clickSendToPartners(job);
        waitFor(saw(driver, CGHMessages.getPattern(31856, new String[] { "N Partner" })));
        assertTrue(Arrays.toString(uploaded()), uploaded("CustomPartner"));
        // The driver keeps every dialog's texts, so the partner's reply code can still be checked
        // after the wait.
        assertTrue(driver.seen().toString(), saw(driver, "Response Code - 201").call());
    }

    @Test
    public void customPartnerSavesTheReportsLocallyInAFolderNotMadeYet() throws Exception {
        // sent to Bench Lab CNV first, whose settings file stays in the signed-off folder
        String job = job("4");
        benchSettings(PartnerServer.BENCH_PASSWORD);
        DialogDriver driver = sendTo(CGHMessages.getPattern(81065, new String[] { "Bench Lab CNV" }));
        driver.start();
        clickSendToPartners(job);
        // The Bench status being written shows that the first send has ended before the second one
        // starts.
        waitFor(() -> db("select properties ->> 'Bench Lab CNV Upload Status' from cyto_record_subresults where recordid = 'N_REC4'") != null);

        // the settings Apply keeps for a partner saving in the folder the Admin page proposes, not made yet
        File folder = new File(tmp, "storage/CustomPartners/N Local Partner");
        // The folder is only named here, not created; the send must make it.
        customPartnerSettings(false, folder);
        // Same title part as sendTo's first answer, so this replaces that answer in place while
        // the other answers stay as they were.
        driver.on(CGHMessages.getMessage(81064), dialog -> {
            clickIn(dialog, CGHMessages.getMessage(84428));
            clickIn(dialog, "OK");
        });
        clickSendToPartners(job);
        waitFor(saw(driver, "report archive(s) saved in"));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(folder, "N_GDN4.zip"))) {
            assertTrue(zip.getEntry("IntervalBasedReport_Signed Off.xls") != null);
            assertTrue(zip.getEntry("PartnersConfigFile.properties") == null);
        }
        assertFalse(uploaded("CustomPartner"));
    }

    /** The answers of a user zipping the checked jobs' reports into the folder. */
    static DialogDriver zipTo(File folder, boolean overwrite) {
        // Picks the button of message 81066, then, in the file chooser dialog, sets every checkbox
        // inside the chooser to the overwrite choice before selecting the folder.
        return driver = new DialogDriver().on(CGHMessages.getMessage(81064), dialog -> {
            clickIn(dialog, CGHMessages.getMessage(81066));
            clickIn(dialog, "OK");
        }).on(CGHMessages.getMessage(32181), dialog -> {
            JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class).get(0);
            for (JCheckBox box : find(chooser, JCheckBox.class)) {
                box.setSelected(overwrite);
            }
            chooser.setSelectedFile(folder);
            // approveSelection closes the chooser as if its approve button had been clicked.
            chooser.approveSelection();
        });
    }

    @Test
    public void zipFilesMakesABarcodeZipOfTheRecordsReports() throws Exception {
        String job = job("5");
        File folder = new File(tmp, "zips5");
        folder.mkdirs();
        DialogDriver driver = zipTo(folder, false);
        driver.start();
        clickSendToPartners(job);
        waitFor(saw(driver, CGHMessages.getMessage(80999)));
        // The zip is named after the barcode N_BC5, not after the sample name.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(folder, "N_BC5.zip"))) {
            assertTrue(zip.getEntry("CGH_Report.pdf") != null);
        }
        // Zipping leaves the record not signed off.
        assertEquals(false, db("select signoff from cyto_records where recordid = 'N_REC5'"));
    }

    @Test
    public void anExistingZipIsKeptUnlessOverwritingIsChosen() throws Exception {
        String job = job("6");
        File folder = new File(tmp, "zips6");
        folder.mkdirs();
        File zip = new File(folder, "N_BC6.zip");
        // This content is not a zip, so opening the file with ZipFile later proves it was
        // rewritten.
        Files.writeString(zip.toPath(), "old");
        DialogDriver driver = zipTo(folder, false);
        driver.start();
        clickSendToPartners(job);
        waitFor(saw(driver, CGHMessages.getMessage(81001)));
        // Stops the first driver before a second one is started for the same dialogs.
        closeDialogs();
        assertEquals("old", Files.readString(zip.toPath()));

        driver = zipTo(folder, true);
        driver.start();
        clickSendToPartners(job);
        waitFor(saw(driver, CGHMessages.getMessage(80999)));
        try (java.util.zip.ZipFile written = new java.util.zip.ZipFile(zip)) {
            assertTrue(written.getEntry("CGH_Report.pdf") != null);
        }
    }

    @Test
    public void wrongBenchCredentialsOpenTheLoginDialogWithItsResultCode() throws Exception {
        String job = job("7");
        benchSettings("wrong");
        DialogDriver driver = sendTo(CGHMessages.getPattern(81065, new String[] { "Bench Lab CNV" }));
        // Added after sendTo's answers, so it is checked last; a title that also held an earlier
        // part would get that answer instead.
        driver.on(CGHMessages.getPattern(31838, new String[] { "Bench Lab CNV" }), dialog -> {
            clickIn(dialog, CGHMessages.getMessage(31840));
            clickIn(dialog, CGHMessages.getMessage(5123));
        });
        driver.start();
        clickSendToPartners(job);
        // the Test of the login dialog: result code 1, wrong user name or password
        waitFor(saw(driver, CGHMessages.getPattern(83306, new String[] { "Bench Lab CNV" })));
        // Waits until the page has cleared its checked jobs; by then no file may have been
        // uploaded.
        waitFor(() -> review.checkedJobs.isEmpty());
        assertEquals(0, uploaded().length);
    }

    @Test
    public void wrongInterpretCredentialsOpenTheLoginDialogWhichThenUploads() throws Exception {
        String job = job("9");
        interpretSettings();
        // Overrides only the password interpretSettings set, so the first login fails.
        ws(31881, "wrong");
        DialogDriver driver = sendTo(CGHMessages.getPattern(81065, new String[] { "Alissa Interpret" }));
        driver.on(CGHMessages.getPattern(31838, new String[] { "Alissa Interpret" }), dialog -> {
            clickIn(dialog, CGHMessages.getMessage(31840));
            // The first password field in the dialog gets the right password before the second
            // 31840 click.
            find(dialog.getContentPane(), javax.swing.JPasswordField.class).get(0).setText(PartnerServer.INTERPRET_PASSWORD);
            clickIn(dialog, CGHMessages.getMessage(31840));
            clickIn(dialog, CGHMessages.getMessage(31850));
            // The 5123 button is clicked only when the 31850 click has left the dialog open.
            if (dialog.isShowing()) {
                clickIn(dialog, CGHMessages.getMessage(5123));
            }
        });
        driver.start();
        clickSendToPartners(job);
        // Check: result code 1, wrong user name or password; then the right one connects and uploads
        waitFor(saw(driver, CGHMessages.getMessage(32256)));
        waitFor(saw(driver, CGHMessages.getPattern(31856, new String[] { "Alissa Interpret" })));
        assertTrue(driver.seen().toString(), saw(driver, CGHMessages.getMessage(31861)).call());
        assertTrue(Arrays.toString(uploaded()), uploaded("AlissaInterpret"));
    }

    @Test
    public void recordsTheUserDoesNotSignOffAreNotSent() throws Exception {
        String job = job("8");
        benchSettings(PartnerServer.BENCH_PASSWORD);
        // No Upload Status answer is registered; any dialog not listed gets its OK.
        DialogDriver driver = new DialogDriver().on(CGHMessages.getMessage(81064), dialog -> {
            clickIn(dialog, CGHMessages.getPattern(81065, new String[] { "Bench Lab CNV" }));
            clickIn(dialog, "OK");
        }).on(CGHMessages.getMessage(83321), click("No"));
        // Also stored in the static field, so that closeDialogs waits for it and stops it.
        DialogDriver shown = PartnersTest.driver = driver;
        driver.start();
        clickSendToPartners(job);
        waitFor(saw(shown, CGHMessages.getMessage(83321)));
        closeDialogs();
        assertEquals(false, db("select signoff from cyto_records where recordid = 'N_REC8'"));
        assertEquals(0, uploaded().length);
    }

    /** Runs the action later on the event thread (it may open modal dialogs). */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    static void releaseKey(javax.swing.JComponent field) {
        // setText fires no key events, so each key listener is called directly with a synthetic
        // release of 'a', and the panel reacts as if the text had been typed.
        for (java.awt.event.KeyListener listener : field.getKeyListeners()) {
            listener.keyReleased(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_A, 'a'));
        }
    }

    /** The Admin page's Apply button. */
    static AbstractButton apply() {
        Object admin = ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent("view_PartnersConfigurationDialog"))
                .getViewComponent();
        // Read by reflection from the Admin view's private applyBtn and asserted enabled before
        // anyone clicks it.
        AbstractButton apply = (AbstractButton) member(admin, "applyBtn");
        assertTrue("Apply is enabled", apply.isEnabled());
        return apply;
    }

    /** The panel's text field of that name. */
    static javax.swing.JTextField field(Object panel, String name) {
        return (javax.swing.JTextField) member(panel, name);
    }

    /** The object's member of that name. */
    static Object member(Object panel, String name) {
        try {
            // getDeclaredField looks only in the object's own class, not its superclasses; a
            // missing field becomes an unchecked IllegalStateException so that lambdas can call
            // this.
            java.lang.reflect.Field field = panel.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(panel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text fields (not password fields) of the panel, in order. */
    static List<javax.swing.JTextField> textFields(java.awt.Container panel) {
        List<javax.swing.JTextField> fields = find(panel, javax.swing.JTextField.class);
        // JPasswordField extends JTextField, so find also returns password fields.
        fields.removeIf(field -> field instanceof javax.swing.JPasswordField);
        return fields;
    }

    static javax.swing.JTabbedPane openAdmin() throws Exception {
        SwingUtilities.invokeAndWait(() -> CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Admin"));
        // Searched after the menu switch has returned; the first showing tabbed pane is taken as
        // the Admin tabs.
        for (javax.swing.JTabbedPane tabs : find(CGHUIManager.frame.getContentPane(), javax.swing.JTabbedPane.class)) {
            if (tabs.isShowing()) {
                return tabs;
            }
        }
        throw new IllegalStateException("no Admin tabs");
    }

    /** Chooses the file in the file chooser dialog. */
    static java.util.function.Consumer<JDialog> choose(File file) {
        return dialog -> {
            JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    @Test
    public void adminKeepsThePartnerSettings() throws Exception {
        File vendor = new File(tmp, "N_vendor.properties");
        Files.writeString(vendor.toPath(), vendorConfig());
        driver = new DialogDriver().on(CGHMessages.getMessage(31880), click("Yes")).on(CGHMessages.getMessage(32251), choose(vendor));
        driver.start();
        javax.swing.JTabbedPane tabs = openAdmin();
        ConfigurationPanel_BenchCNV bench = find(tabs, ConfigurationPanel_BenchCNV.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            tabs.setSelectedIndex(1);
            field(bench, "txtURL").setText(base + PartnerServer.BENCH_PATH);
            field(bench, "txtUserName").setText(PartnerServer.BENCH_USER);
            field(bench, "txtPassword").setText(PartnerServer.BENCH_PASSWORD);
            releaseKey(field(bench, "txtURL"));
        });
        // Run later because the connection test opens a dialog, which the driver answers.
        later(() -> clickIn(bench, CGHMessages.getMessage(31840)));
        waitFor(saw(driver, CGHMessages.getMessage(31861)));
        // leaving the tab with unsaved edits asks; Yes saves them
        later(() -> tabs.setSelectedIndex(3));
        waitFor(saw(driver, CGHMessages.getMessage(84431)));
        assertEquals(base + PartnerServer.BENCH_PATH, WorkSpace.getInstance().get(31743));

        ConfigurationPanel_CustomPartner custom = find(tabs, ConfigurationPanel_CustomPartner.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            tabs.setSelectedIndex(3);
            clickIn(custom, "Partner Configuration Details");
            field(custom, "txtPartnerName").setText("N Admin Partner");
            releaseKey(field(custom, "txtPartnerName"));
        });
        later(() -> clickIn(custom, "Load Configuration File"));
        // Loading goes through the file chooser the driver answers; the wait ends when a field
        // shows the address vendorConfig wrote.
        waitFor(() -> find(custom, javax.swing.JTextField.class).stream().anyMatch(f -> f.getText().equals(base + "/custom")));
        SwingUtilities.invokeAndWait(() -> {
            clickIn(custom, "Use API Token");
            javax.swing.JPasswordField token = (javax.swing.JPasswordField) field(custom, "txtApiToken");
            token.setText(PartnerServer.CUSTOM_TOKEN);
            releaseKey(token);
        });
        later(() -> clickIn(custom, CGHMessages.getMessage(31840)));
        waitFor(saw(driver, "Test connection established successfully"));
        // Message 84431 was already seen after the Bench save, so the wait below also needs a new
        // dialog beyond this count.
        int saved = driver.seen().size();
        AbstractButton apply = apply();
        later(apply::doClick);
        waitFor(() -> driver.seen().size() > saved && saw(driver, CGHMessages.getMessage(84431)).call());
        closeDialogs();
        assertTrue(String.valueOf(WorkSpace.getInstance().get(31916)).contains("N Admin Partner"));

        // kept in the user's settings file (passwords encrypted), and back in the workspace on start
        java.util.Properties file = new java.util.Properties();
        try (java.io.Reader in = Files.newBufferedReader(com.telvizo.cgh.util.UserSettings.getSettingsFile().toPath())) {
            file.load(in);
        }
        assertEquals(base + PartnerServer.BENCH_PATH, file.getProperty("BenchLabCNV.url"));
        // The stored password must not contain the plain text.
        assertFalse(file.getProperty("BenchLabCNV.password").contains(PartnerServer.BENCH_PASSWORD));
        WorkSpace.getInstance().remove(31743);
        WorkSpace.getInstance().remove(31916);
        // The keys were removed first, so it is the reload, not the earlier values, that puts them
        // back.
        com.telvizo.cgh.util.PartnerSettings.loadIntoWorkspace();
        assertEquals(base + PartnerServer.BENCH_PATH, WorkSpace.getInstance().get(31743));
        assertTrue(String.valueOf(WorkSpace.getInstance().get(31916)).contains("N Admin Partner"));
    }

    @Test
    public void theFolderNameTextMustFollowItsRules() throws Exception {
        driver = new DialogDriver();
        driver.start();
        javax.swing.JTabbedPane tabs = openAdmin();
        ConfigurationPanel_BenchCNV bench = find(tabs, ConfigurationPanel_BenchCNV.class).get(0);
        String before = String.valueOf(WorkSpace.getInstance().get(31860));
        // A comma, an asterisk and a 151-character name, each of which must be refused.
        String[] names = { "N,folder", "N_folder*", "N".repeat(151) };
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            SwingUtilities.invokeAndWait(() -> {
                tabs.setSelectedIndex(1);
                clickIn(bench, CGHMessages.getMessage(32240));
                javax.swing.JTextField folder = field(bench, "textFolderName");
                folder.setText(name);
                releaseKey(folder);
            });
            AbstractButton apply = apply();
            later(apply::doClick);
            // Refusals add up in seen, so the Apply with index i is done once i + 1 texts start
            // with message 83648.
            int refused = i + 1;
            waitFor(() -> driver.seen().stream().filter(seen -> seen.startsWith(CGHMessages.getMessage(83648))).count() == refused);
            // Waits for the driver to close the refusal, so the next edit starts with no dialog
            // open.
            waitFor(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
                    .noneMatch(window -> window instanceof JDialog && window.isShowing()));
            // A refused name leaves key 31860 as it was.
            assertEquals(before, String.valueOf(WorkSpace.getInstance().get(31860)));
        }
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTextField folder = field(bench, "textFolderName");
            folder.setText("N Folder");
            releaseKey(folder);
        });
        AbstractButton apply = apply();
        later(apply::doClick);
        waitFor(saw(driver, CGHMessages.getMessage(84431)));
        assertEquals("N Folder", WorkSpace.getInstance().get(31860));
        assertEquals(false, WorkSpace.getInstance().get(31858));
    }

    @Test
    public void aPartnerSettingsFileWithoutARequiredKeyIsRefused() throws Exception {
        File vendor = new File(tmp, "N_no_auth.properties");
        // (?m) makes ^ and $ match at each line, so only the auth_type line is emptied.
        Files.writeString(vendor.toPath(), vendorConfig().replaceAll("(?m)^auth_type=.*$", ""));
        driver = new DialogDriver().on(CGHMessages.getMessage(32251), choose(vendor));
        driver.start();
        javax.swing.JTabbedPane tabs = openAdmin();
        ConfigurationPanel_CustomPartner custom = find(tabs, ConfigurationPanel_CustomPartner.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            tabs.setSelectedIndex(3);
            clickIn(custom, "Partner Configuration Details");
        });
        later(() -> clickIn(custom, "Load Configuration File"));
        waitFor(saw(driver, "Required key - (auth_type)"));
        // The refused file leaves the panel's vendorConfig empty.
        assertTrue(((java.util.Properties) member(custom, "vendorConfig")).isEmpty());
    }
}
