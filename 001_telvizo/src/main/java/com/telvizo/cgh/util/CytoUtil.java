/*
 * Static helpers shared by the screens: Swing pieces, encrypted storage of passwords, reading
 * Feature Extraction files, settings lookups, path conversion for a Mac and drawing of the review
 * table's genome view. Settings come from CGHUtil.getProperty, data from
 * NewDatabaseConnectionManager, and user messages go through CGHJOptionPane parented on
 * CGHUIManager's component. getAmadidOfFEFile reads a design id from a file and feeds both
 * isSingleCellAmadid and checkForDesignInFEFile. Two pieces of state are shared across calls: the
 * set of jobs whose reports are running, which checkIfReportsAreBeingGenerated reads and which
 * needs each reportGenerationStarted to be paired with reportGenerationFinished, and a bounded
 * cache of genome view images that generateGenomeViewForRecord fills.
 */
package com.telvizo.cgh.util;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Helpers shared by the screens.
 */
public class CytoUtil {

    /** The key of the passwords the program stores (AES-128). */
    private static final byte[] PASS_KEY = "tvz.cyto.pw.key1".getBytes(StandardCharsets.US_ASCII);

    /** The length of the random IV written before each encrypted password. */
    private static final int IV_LENGTH = 12;

    /**
     * Shared by every method: file and database read errors are logged here rather than thrown,
     * and the performance timings go out at debug level.
     */
    private static Logger objLogger = Logger.getLogger(CytoUtil.class.getName());

    /** The element of a ploidy score's array that holds the score. */
    private static final int PLOIDY_SCORE_INDEX = 0;

    /** Grid_Name="..." in a Feature Extraction XML file. */
    private static final Pattern GRID_NAME_IN_XML = Pattern.compile("Grid_Name\\s*=\\s*\"([^\"]*)\"");

    /** The jobs whose reports are being generated. */
    private static final Set<String> REPORTS_BEING_GENERATED = ConcurrentHashMap.newKeySet();

    /** The chromosomes of the genome view and their lengths in Mb (GRCh38). */
    private static final String[] CHROMOSOMES = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "X", "Y" };
    /**
     * Paired by index with CHROMOSOMES, so both arrays must keep the same order and length;
     * drawGenomeView scales each bar against element 0, the longest, so chromosome 1 takes the
     * full bar height.
     */
    private static final double[] CHROMOSOME_MB = { 248.96, 242.19, 198.30, 190.21, 181.54, 170.81, 159.35, 145.14,
            138.39, 133.80, 135.09, 133.28, 114.36, 107.04, 101.99, 90.34, 83.26, 80.37, 58.62, 64.44, 46.71, 50.82,
            156.04, 57.23 };
    /**
     * Split evenly over the 24 chromosomes: 480 / 24 gives a 20 pixel slot each.
     */
    private static final int GENOME_VIEW_WIDTH = 480;
    /**
     * drawGenomeView keeps 18 pixels for the top margin and the labels, leaving bars of at most 77
     * pixels.
     */
    private static final int GENOME_VIEW_HEIGHT = 95;
    private static final Color ABERRATION_COLOR = new Color(200, 30, 30);

    /** The genome views drawn lately, by record and row colour; the oldest go first. */
    private static final Map<String, BufferedImage> GENOME_VIEWS = Collections.synchronizedMap(
            new LinkedHashMap<String, BufferedImage>(64, 0.75f, true) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
                    // Runs after each put; the map was built in access order, so the eldest is the
                    // image least recently read or stored, and going past 200 entries drops it. A
                    // get in access order reorders the map, which is why reads also go through the
                    // synchronized wrapper.
                    return size() > 200;
                }
            });

    /**
     * A read-only pane showing the web page; the page loads in the background.
     * @param scrollable whether the pane comes in a scroll pane
     */
    public static JComponent getPaneForWebPage(final String url, boolean scrollable) {
        // Created and returned at once on the calling thread; the worker only fills it in later.
        final JEditorPane page = new JEditorPane();
        page.setEditable(false);
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws IOException {
                // Runs on the worker thread so a slow or unreachable address does not keep the
                // caller waiting; a failure to load throws here.
                page.setPage(url);
                return null;
            }

            @Override
            protected void done() {
                // done runs on the event thread, and get rethrows whatever doInBackground threw.
                try {
                    get();
                } catch (Exception e) {
                    // On failure the pane shows the address as plain text instead of staying
                    // blank.
                    page.setText(url);
                }
            }
        }.execute();
        // The same pane object is returned either way, so the worker's later update shows up in
        // whichever wrapper is displayed.
        return scrollable ? new JScrollPane(page) : page;
    }

    /**
     * The password encrypted for storing in a settings file: AES-GCM with the program's key, a new
     * random IV before the cipher text, all as Base64 text. decryptPass reads it back.
     */
    public static String encryptPass(String password) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per call, so encrypting the same password twice gives different
            // texts; decryptPass takes the IV back from the first 12 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag: doFinal appends 16 tag bytes to the cipher text.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASS_KEY, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // Layout is IV, then cipher text, then tag; for an 8-character ASCII password that is
            // 12 + 8 + 16 = 36 bytes, which Base64 turns into 48 characters.
            byte[] text = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, text, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, text, IV_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(text);
        } catch (GeneralSecurityException e) {
            // Wrapped unchecked so that callers need not declare the security exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** The password that encryptPass encrypted; IllegalArgumentException for any other text. */
    public static String decryptPass(String encrypted) {
        try {
            // Trimming drops whitespace around the stored value, such as a line end read from a
            // settings file; text that is not Base64 already fails here with
            // IllegalArgumentException, the same type as below.
            byte[] text = Base64.getDecoder().decode(encrypted.trim());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read from the first 12 decoded bytes; a decoded text shorter than that is
            // refused by GCMParameterSpec with IllegalArgumentException.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASS_KEY, "AES"), new GCMParameterSpec(128, text, 0, IV_LENGTH));
            // doFinal checks the tag, so altered text or text sealed under another key raises
            // AEADBadTagException, a GeneralSecurityException, which the catch below reports as
            // not a password of the program.
            return new String(cipher.doFinal(text, IV_LENGTH, text.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not a password encrypted by the program", e);
        }
    }

    /**
     * The canonical file of child in parent (a File or a path; null for child alone, against the
     * working directory); the absolute one when it cannot be canonicalized. dir tells that the path
     * names a folder; both resolve alike.
     */
    public static File getCanonicalizedFile(Object parent, String child, boolean dir) {
        // toString gives the path of parent whether it is a File or a String.
        File file = parent == null ? new File(child) : new File(parent.toString(), child);
        try {
            // Canonicalizing resolves "." and ".." segments and links; it can fail with
            // IOException, for example on a malformed path.
            return file.getCanonicalFile();
        } catch (IOException e) {
            // The fallback is absolute but unresolved, so callers always get a non-null File.
            return file.getAbsoluteFile();
        }
    }

    /**
     * Turns the report images in the folder (and its subfolders) into the format Bench Lab CNV
     * takes: each image that is not a PNG is rewritten as a PNG of the same name.
     */
    public static void convertImageAsPerCartagenia(File folder) throws IOException {
        // listFiles gives null when folder is not a readable directory; nothing is converted then.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // Subfolders are handled depth first, each converted in place.
                convertImageAsPerCartagenia(file);
            } else if (!name.toLowerCase().endsWith(".png")) {
                // ImageIO.read gives null when no reader knows the file's format, so files that
                // are not images are left alone.
                BufferedImage image = ImageIO.read(file);
                int dot = name.lastIndexOf('.');
                // "plot.jpg" becomes "plot.png" and "chart" with no dot becomes "chart.png"; an
                // existing PNG of that name is written over.
                File png = new File(folder, (dot < 0 ? name : name.substring(0, dot)) + ".png");
                // The original is deleted only after write reports that a PNG writer handled the
                // image, so a failed write keeps the source.
                if (image != null && ImageIO.write(image, "png", png)) {
                    Files.delete(file.toPath());
                }
            }
        }
    }

    // ---- description boxes and small checks ----

    /**
     * The box at the top of a page or dialog that says what it is for: the title in bold and,
     * when given, the description under it.
     */
    public static JPanel createDescriptionBoxes(String title, String description) {
        CGHPanel box = new CGHPanel(new GridBagLayout());
        box.setBizLafStyle(CGHPanel.DESCRIPTION_BOX);
        box.setBorder(MainMenuTabs.Panel_Rounded_Border);
        JLabel titleLabel = new JLabel(title == null ? "" : title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        // One column: title in row 0 and description in row 1, with weightx 1 so both stretch
        // across the box; the title's bottom inset is 10 when it stands alone so the padding
        // matches, and 2 when the description follows closely.
        box.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, description == null ? 10 : 2, 5), 0, 0));
        if (description != null) {
            box.add(new JLabel(description), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 10, 10, 5), 0, 0));
        }
        return box;
    }

    /** Whether value lies between min and max, both included. */
    public static boolean isInRange(int value, int min, int max) {
        // When min is greater than max no value passes; isInRange(5, 1, 5) is true.
        return value >= min && value <= max;
    }

    /** Logs at debug level how long the step took since startMillis. */
    public static void addLoggerForPerformanceMeasures(long startMillis, String step) {
        // The elapsed time is taken when this runs, so call it right after the step ends.
        objLogger.debug("Performance: " + step + " took " + (System.currentTimeMillis() - startMillis) + " ms");
    }

    /** The person id of the signed-in user, as the jobs record it (cyto_workflow_job.userid). */
    public static String getPersonIdForCurrentUser() {
        return AbstractPersistenceType.getInstance().getOwnerId();
    }

    /**
     * The position suffix of array number position (from 1) on a slide of packCount arrays, as the
     * scanner names them: row and column on a slide of at most four arrays a row. For 8 arrays,
     * position 6 gives "_2_2"; for 2 arrays, position 2 gives "_1_2".
     */
    public static String getSlidePosition(int packCount, int position) {
        // Columns are capped at 4 and kept at least 1, so a packCount of 0 or less cannot divide
        // by zero; for 24 arrays position 9 gives row 8 / 4 + 1 = 3 and column 8 % 4 + 1 = 1, so
        // "_3_1".
        int columns = Math.max(1, Math.min(packCount, 4));
        return "_" + ((position - 1) / columns + 1) + "_" + ((position - 1) % columns + 1);
    }

    /**
     * The index of the first special character of the name, one of those checkSpecialCharsInName
     * refuses (CGHUtil.SPECIAL_CHARS_IN_NAME); -1 when it has none.
     */
    public static int getSpcialCharLocationInName(String name) {
        // The loop condition covers a null name, which gives -1.
        for (int i = 0; name != null && i < name.length(); i++) {
            if (CGHUtil.SPECIAL_CHARS_IN_NAME.indexOf(name.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** The value of the attribute for the sample of that Global Display Name in the samples being set up; null when there is none. */
    public static String getValuesFromSampleParameter(String attributeName, String globalDisplayName) {
        SampleParameters samples = SampleParameters.getInstance();
        // The index in the display name list is used as the attribute row, so both lists must be
        // in the same order; with duplicate names the first match wins.
        int row = samples.getGlobalDisplayName().indexOf(globalDisplayName);
        return row < 0 ? null : samples.getAttribute(attributeName, row);
    }

    // ---- settings ----

    /** Whether the ploidy scores are offered (setting CALCULATE_PLOIDY_SCORES_ENABLED, on by default). */
    public static boolean isCalculatePloidyScoresEnabled() {
        return CGHUtil.getProperty("CALCULATE_PLOIDY_SCORES_ENABLED", true);
    }

    /** Whether the loop design report may go to Alissa Interpret (setting UPLOAD_LOOP_DESIGN_REPORT_TO_INTERPRET, off by default). */
    public static boolean isUploadLoopDesignReportToInterpretEnabled() {
        return CGHUtil.getProperty("UPLOAD_LOOP_DESIGN_REPORT_TO_INTERPRET", false);
    }

    // ---- single cell ----

    /**
     * Whether the design (an AMADID, or a design name that starts with one before "_") is a single
     * cell design: one of the comma-separated AMADIDs of the setting SINGLE_CELL_AMADIDS.
     */
    public static boolean isSingleCellAmadid(String amadid) {
        // Null or blank designs are never single cell.
        if (amadid == null || amadid.trim().isEmpty()) {
            return false;
        }
        String id = amadid.trim();
        // The cut needs "_" after the first character, so "012345_X" gives "012345" while a
        // leading "_" leaves the id whole.
        if (id.indexOf('_') > 0) {
            id = id.substring(0, id.indexOf('_'));
        }
        // Read on every call, so a changed setting applies at once; empty entries such as those
        // from ",," are skipped, and an empty setting matches nothing.
        for (String singleCell : CGHUtil.getProperty("SINGLE_CELL_AMADIDS", "").split(",")) {
            if (!singleCell.trim().isEmpty() && singleCell.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the analysis method of that name is a single cell method: its name says "Single Cell". */
    public static boolean isSingleCellMethod(String methodName) {
        // Lowercasing first makes the match ignore case.
        return methodName != null && methodName.toLowerCase().contains("single cell");
    }

    /** Whether the Feature Extraction file (text or XML) is of a single cell design. */
    public static boolean isSingleCellSupportedFEFile(String path) {
        return isSingleCellAmadid(getAmadidOfFEFile(path));
    }

    /**
     * Whether the designs of all the Feature Extraction files are in the database, so their
     * samples can be set up without importing a design first.
     */
    public static boolean checkForDesignInFEFile(List<String> paths) {
        // Stops at the first file whose design is missing or unreadable; an empty list gives true.
        for (String path : paths) {
            String amadid = getAmadidOfFEFile(path);
            if (amadid == null) {
                return false;
            }
            // Counts an exact id or an id followed by "_"; the backslash makes the underscore
            // literal, since LIKE otherwise reads "_" as any one character.
            Integer count = NewDatabaseConnectionManager.queryForObject(
                    "select count(*)::int from cyto_designs where id = ? or id like ?",
                    new Object[] { amadid, amadid + "\\_%" }, Integer.class, 0);
            // Null and zero both count as a missing design.
            if (count == null || count == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The AMADID of a Feature Extraction file: its Grid_Name up to the first "_". A text file
     * names its parameters on the FEPARAMS line and gives their values on the DATA line after it;
     * an XML file holds Grid_Name as an attribute. Null when the file has none or cannot be read.
     */
    static String getAmadidOfFEFile(String path) {
        String gridName = null;
        try {
            // The extension check ignores case, so ".XML" files take the XML path too.
            if (path.toLowerCase().endsWith(".xml")) {
                gridName = getGridNameOfXmlFEFile(path);
            } else {
                gridName = getGridNameOfTextFEFile(path);
            }
        } catch (IOException e) {
            // A read error is logged and the file is treated as having no design.
            objLogger.error("Cannot read the Feature Extraction file " + path, e);
        }
        if (gridName == null || gridName.trim().isEmpty()) {
            return null;
        }
        gridName = gridName.trim();
        // A Grid_Name of "012345_D_F" gives "012345"; a name without "_" after its first character
        // is returned whole.
        return gridName.indexOf('_') > 0 ? gridName.substring(0, gridName.indexOf('_')) : gridName;
    }

    private static String getGridNameOfTextFEFile(String path) throws IOException {
        // ISO-8859-1 maps every byte to a character, so bytes that are not valid in another
        // encoding cannot make the read fail.
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.ISO_8859_1)) {
            String line;
            // Only the first 10 lines are searched; a FEPARAMS line further down is not found and
            // gives null.
            for (int lineNo = 0; lineNo < 10 && (line = reader.readLine()) != null; lineNo++) {
                if (line.startsWith("FEPARAMS")) {
                    // The column is found by its header, and the very next line holds the values
                    // in the same tab-separated order.
                    int column = Arrays.asList(line.split("\t")).indexOf("Grid_Name");
                    String values = reader.readLine();
                    String[] data = values == null ? new String[0] : values.split("\t");
                    // A header without Grid_Name, or a values line too short for that column,
                    // gives null.
                    return column >= 0 && column < data.length ? data[column] : null;
                }
            }
        }
        return null;
    }

    private static String getGridNameOfXmlFEFile(String path) throws IOException {
        // Only the first 64 KiB are read, so Grid_Name must appear in that part; readNBytes
        // returns fewer bytes for a shorter file and 0 for an empty one, which then gives no
        // match.
        byte[] head = new byte[65536];
        int length;
        try (InputStream in = new FileInputStream(path)) {
            length = in.readNBytes(head, 0, head.length);
        }
        // The capture is the text between the quotes; the pattern allows no quote inside the
        // value.
        Matcher matcher = GRID_NAME_IN_XML.matcher(new String(head, 0, length, StandardCharsets.ISO_8859_1));
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Whether samples for IVF (single cell) and other samples would be mixed, which a run cannot
     * do; if so, it tells the user. The samples already set up count too when samples is given.
     * @param ivf whether IVF samples are being added
     * @param nonIvf whether other samples are being added
     */
    public static boolean isIVFNonIVFWorkflosPresent(SampleParameters samples, boolean ivf, boolean nonIvf) {
        // The rows already set up are ORed into the flags, so one IVF row plus nonIvf set is
        // enough to count as mixed; null skips this.
        if (samples != null) {
            for (int row = 0; row < samples.getLength(); row++) {
                if (samples.isIVF(row)) {
                    ivf = true;
                } else {
                    nonIvf = true;
                }
            }
        }
        if (ivf && nonIvf) {
            // The dialog is shown before returning true, so callers only need to stop.
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    "Single cell (IVF) samples and other samples cannot be analyzed together.\n"
                            + "Please select samples of one kind only.",
                    "Mixed samples", JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    // ---- review ----

    /** The names of the editable record attributes, in a list the caller may change. */
    public static List<String> getEditableAttributeName() {
        // The query's result is copied into a new list, so changes by the caller stay local; the
        // flags are compared as the text 'true'.
        return new ArrayList<String>(NewDatabaseConnectionManager.queryForList(
                "select name from cyto_application_attributes where editable = 'true' and recordattribute = 'true' order by name",
                new Object[0], String.class, new ArrayList<String>()));
    }

    /** The names of the record attributes (attributes kept per record, not per microarray). */
    public static List<String> getRecordAttributeNames() {
        return new ArrayList<String>(NewDatabaseConnectionManager.queryForList(
                "select name from cyto_application_attributes where recordattribute = 'true' order by name",
                new Object[0], String.class, new ArrayList<String>()));
    }

    /** The QC status shown for the record's IS_RECORD_PASSED value: "Pass" for true, otherwise "Evaluate". */
    public static String getQCFlagValue(String isRecordPassed) {
        if (isRecordPassed == null) {
            return "Evaluate";
        }
        String value = isRecordPassed.trim();
        // "true" or "Pass" in any case gives "Pass"; "false", "Fail" and the empty string give
        // "Evaluate".
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("Pass") ? "Pass" : "Evaluate";
    }

    /**
     * The key of a ploidy score in a record's qcmetrics.ploidyScoresMap: the score's column name,
     * trimmed. Its value is an array whose element getPloidyScoreIndex is the score.
     */
    public static String getPloidyScoreAlias(String ploidyScoreName) {
        return ploidyScoreName.trim();
    }

    /** The element of the ploidy score's array in ploidyScoresMap that holds the score: the first. */
    public static int getPloidyScoreIndex(String ploidyScoreName) {
        return PLOIDY_SCORE_INDEX;
    }

    /**
     * How many of the selected records the QC metrics dialog opens: all of them when they are no
     * more than the setting MAX_RECORDS_IN_QC_METRIC_DIALOG (50); otherwise the user chooses the
     * first that many, or -1 to cancel.
     */
    public static int validateNumberOfRecordsInQCMetricDialog(int selected) {
        // A setting that is blank or not a whole number falls back to 50.
        int max = getIntProperty("MAX_RECORDS_IN_QC_METRIC_DIALOG", 50);
        if (selected <= max) {
            return selected;
        }
        int answer = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),
                "The QC metrics can be shown for at most " + max + " records; " + selected + " are selected.\n"
                        + "Show the first " + max + " records?",
                "QC Metrics", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        // With 120 selected and a limit of 50, OK gives 50; Cancel or closing the dialog gives -1.
        return answer == JOptionPane.OK_OPTION ? max : -1;
    }

    /** Tells that report generation for jobId started; the sign-off waits until it finished. */
    public static void reportGenerationStarted(String jobId) {
        // Kept as a set, so starting one job twice and finishing it once clears it; a start with
        // no matching finish, even after a failure, leaves checkIfReportsAreBeingGenerated saying
        // wait until the program restarts.
        REPORTS_BEING_GENERATED.add(jobId);
    }

    /** Tells that report generation for jobId finished (or failed). */
    public static void reportGenerationFinished(String jobId) {
        REPORTS_BEING_GENERATED.remove(jobId);
    }

    /** Whether reports are being generated; if so, tells the user to wait. */
    public static boolean checkIfReportsAreBeingGenerated() {
        // Any job at all blocks, not only jobs of the current record.
        if (REPORTS_BEING_GENERATED.isEmpty()) {
            return false;
        }
        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                "Reports are being generated. Please wait until they are finished and try again.",
                "Reports being generated", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }

    /**
     * Whether another program has the file open (and locked), so it cannot be written; if so and
     * showMessage is set, tells the user to close it. A file that does not exist is not open.
     */
    public static boolean isFileOpened(File file, boolean showMessage) {
        // Checked first because opening in "rw" mode would create a missing file.
        if (!file.exists()) {
            return false;
        }
        boolean opened;
        // Another program's lock makes tryLock give null, an exclusive hold can make the open
        // itself fail with IOException, and a lock held elsewhere in this JVM raises
        // OverlappingFileLockException; all of these count as open. The lock is released as the
        // try block ends.
        try (RandomAccessFile access = new RandomAccessFile(file, "rw"); FileLock lock = access.getChannel().tryLock()) {
            opened = lock == null;
        } catch (IOException | OverlappingFileLockException e) {
            opened = true;
        }
        if (opened && showMessage) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    "The file " + file.getName() + " is open in another program.\nPlease close it and try again.",
                    "File in use", JOptionPane.WARNING_MESSAGE);
        }
        return opened;
    }

    /**
     * Whether the record was analyzed by a program version older than version: its property
     * SOFTWARE_VERSION (e.g. "2.0.1"), which records migrated from older versions carry. A record
     * without it is current.
     */
    public static boolean isRecordOld(Record record, float version) {
        // A record with no properties is treated like one without a version: current.
        Object recordVersion = record.getProperties() == null ? null : record.getProperties().get("SOFTWARE_VERSION");
        if (recordVersion == null) {
            return false;
        }
        // Only the leading major.minor number is compared: "2.0.1" gives 2.0, which is older than
        // 2.1; a value that starts with anything else, such as "v2", does not match and counts as
        // current.
        Matcher matcher = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)").matcher(recordVersion.toString());
        return matcher.find() && Float.parseFloat(matcher.group(1)) < version;
    }

    /** Where the job-level reports of a record migrated from an older version are kept: MigratedJobs/<job id>/ in the common storage. */
    public static String getCommonStoragePathForMigratedJobs(Record record) {
        // Ends with a separator so that file names can be appended directly.
        return AbstractPersistenceType.getInstance().getCommonStorageLocation() + "MigratedJobs" + File.separator
                + record.getWorkflowJobId() + File.separator;
    }

    /**
     * A picture of the record's aberrations over the genome, for the review table's Genome View
     * column: the chromosomes 1 to 22, X and Y as bars, to scale, with each aberration interval of
     * the record (cyto_record_results) marked on its chromosome. Rows alternate their background
     * like the table's.
     */
    public static BufferedImage generateGenomeViewForRecord(Record record, int row) {
        // The key holds the row's parity because even and odd rows have different backgrounds, so
        // one record can have two cached images.
        String key = record.getRecordId() + "|" + (row % 2);
        BufferedImage image = GENOME_VIEWS.get(key);
        if (image == null) {
            // Only a cache miss reads the database and draws.
            image = drawGenomeView(readIntervals(record.getRecordId()), row % 2 == 0 ? Color.WHITE : MainMenuTabs.Table_Row_Colored);
            GENOME_VIEWS.put(key, image);
        }
        return image;
    }

    /** The record's aberration intervals, {start, stop} by chromosome name (without "chr"). */
    private static Map<String, List<long[]>> readIntervals(String recordId) {
        Map<String, List<long[]>> intervals = new HashMap<String, List<long[]>>();
        try {
            NewDatabaseConnectionManager.getJDBCTemplate().query(
                    "select chrname, start, stop from cyto_record_results where recordid = ?",
                    (RowCallbackHandler) resultSet -> {
                        // The "chr" prefix is removed ignoring case, so "chrX", "CHRX" and "X" all
                        // map to "X", the names CHROMOSOMES uses.
                        String chr = resultSet.getString(1).replaceFirst("^(?i)chr", "");
                        intervals.computeIfAbsent(chr, c -> new ArrayList<long[]>())
                                .add(new long[] { resultSet.getLong(2), resultSet.getLong(3) });
                    }, recordId);
        } catch (RuntimeException e) {
            // On a database error the intervals read so far, possibly none, are drawn, giving bare
            // bars.
            objLogger.error("Cannot read the intervals of record " + recordId, e);
        }
        return intervals;
    }

    private static BufferedImage drawGenomeView(Map<String, List<long[]>> intervals, Color background) {
        BufferedImage image = new BufferedImage(GENOME_VIEW_WIDTH, GENOME_VIEW_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, GENOME_VIEW_WIDTH, GENOME_VIEW_HEIGHT);
        g.setFont(g.getFont().deriveFont(9f));
        int slot = GENOME_VIEW_WIDTH / CHROMOSOMES.length;
        int top = 4;
        int barHeight = GENOME_VIEW_HEIGHT - 18;
        for (int i = 0; i < CHROMOSOMES.length; i++) {
            // Centres the 6-pixel bar in its 20-pixel slot: chromosome 3 starts at 2 * 20 + 10 - 3
            // = 47.
            int x = i * slot + slot / 2 - 3;
            // Chromosome 21 gets (int) (77 * 46.71 / 248.96) = 14 pixels.
            int height = (int) (barHeight * CHROMOSOME_MB[i] / CHROMOSOME_MB[0]);
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(x, top, 6, height);
            g.setColor(ABERRATION_COLOR);
            // Intervals on chromosome names missing from CHROMOSOMES are never drawn.
            for (long[] interval : intervals.getOrDefault(CHROMOSOMES[i], new ArrayList<long[]>())) {
                // The position is a fraction of the chromosome's length in bases, capped at 1 so
                // that intervals past the end stop at the bar's foot; on chromosome 1 a start of
                // 124,480,000 is half of 248.96 Mb and gives y = 4 + 38 = 42.
                int y1 = top + (int) (height * Math.min(1.0, interval[0] / (CHROMOSOME_MB[i] * 1e6)));
                int y2 = top + (int) (height * Math.min(1.0, interval[1] / (CHROMOSOME_MB[i] * 1e6)));
                // 10 pixels wide from 2 pixels left of the bar, so the mark stands out on both
                // sides; at least 1 pixel tall so short intervals still show.
                g.fillRect(x - 2, y1, 10, Math.max(1, y2 - y1));
            }
            g.setColor(Color.DARK_GRAY);
            // Labels sit at the left of each slot on a baseline 3 pixels above the bottom edge.
            g.drawString(CHROMOSOMES[i], i * slot + 1, GENOME_VIEW_HEIGHT - 3);
        }
        g.dispose();
        return image;
    }

    // ---- paths on a Mac that uses the server's shared folders ----

    /**
     * A server path written the way a Mac reads it: forward slashes, and one slash between
     * folders ("\\server\share\a" becomes "//server/share/a").
     */
    public static String getFormattedPathForMac(String path) {
        if (path == null) {
            return null;
        }
        String formatted = path.replace('\\', '/');
        // Remembered before collapsing, since collapsing would shrink the leading "//" too.
        boolean network = formatted.startsWith("//");
        formatted = formatted.replaceAll("/{2,}", "/");
        // "\\server\share\a" becomes "//server/share/a", then "/server/share/a", then gets its
        // second slash back; "C:\a\\b" becomes "C:/a/b".
        return network ? "/" + formatted : formatted;
    }

    /**
     * The path on the Mac of a path on the Windows server, whose shared folders are mounted in the
     * folder of the setting MAC_MOUNT_FOLDER (/Volumes): "//server/share/a" and "D:/share/a" become
     * "/Volumes/share/a". Any other text stays as it is.
     */
    public static String getPathForMacAfterMount(String path) {
        if (path == null) {
            return null;
        }
        // Trailing slashes are trimmed so that joining with "/" gives exactly one.
        String mount = CGHUtil.getProperty("MAC_MOUNT_FOLDER", "/Volumes").replaceAll("/+$", "");
        String formatted = path.replace('\\', '/');
        // The server name is dropped and the share is kept: "\\srv\data\x" becomes
        // "/Volumes/data/x".
        Matcher network = Pattern.compile("^//[^/]+/(.+)$").matcher(formatted);
        if (network.matches()) {
            return mount + "/" + network.group(1);
        }
        // The drive letter and colon are dropped, so "D:\share\a" becomes "/Volumes/share/a".
        Matcher drive = Pattern.compile("^[A-Za-z]:/+(.+)$").matcher(formatted);
        if (drive.matches()) {
            return mount + "/" + drive.group(1);
        }
        // The unchanged input comes back, with any backslashes still in it.
        return path;
    }

    private static int getIntProperty(String key, int defaultValue) {
        try {
            // The default goes in as text and is parsed like the setting, so a blank or
            // non-numeric value falls back to defaultValue.
            return Integer.parseInt(CGHUtil.getProperty(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
