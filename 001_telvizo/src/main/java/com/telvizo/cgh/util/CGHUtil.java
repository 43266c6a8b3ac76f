/*
 * Static helpers shared across the program. They read the properties file settings, apply proxy
 * settings and test a sign-in to an upload partner, and keep sample attribute lists in memory and
 * in the database. They also convert pipe- and comma-separated text, check names, track workflow
 * jobs, read design files and barcodes, build output folder paths and load and store the common
 * default settings. Much of the state is static and shared: the loaded Properties, the attribute
 * arrays, the map of followed jobs, the progress label and several public flags, so every screen
 * sees the same values. getProperty loads the settings file lazily, and saveAttributeList writes
 * back the array that getMicroArrayAttributes read last.
 */
package com.telvizo.cgh.util;

import com.telvizo.cartagenia.util.CartageniaXMLReader;
import com.telvizo.cgh.application.framework.ApplicationStatusBarStrip;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.WorkflowJobConsoleObject;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The program's settings (config/CGHAnalytics.properties) and shared helpers.
 */
public class CGHUtil {

    public static final String APPLICATION_NAME = "CGH Analytics";

    /** Set when the designs' default design files changed, so the navigator rebuilds its designs. */
    public static boolean GEML_DEFAULT_CHANGED_FOR_A_DESIGN = false;

    private static final Logger objLogger = Logger.getLogger(CGHUtil.class.getName());

    /**
     * One Properties object holds every setting: the loaded files plus any setProperty changes,
     * which are lost at exit.
     */
    private static final Properties properties = new Properties();

    /** Whether a settings file was loaded; getProperty loads the usual one on first use if not. */
    private static boolean loaded;

    /** The rows of sample attribute files read so far, shared by the sample screens and tasks. */
    private static final ArrayList<SAFRowData> safData = new ArrayList<SAFRowData>();

    /** The attributes that getMicroArrayAttributes read last. */
    private static MicroArrayAttribute[] microArrayAttributes = new MicroArrayAttribute[0];

    /** Loads config/CGHAnalytics.properties from the working directory. */
    public static void loadCGHProperties() {
        // The path is relative, so it resolves against the process's working directory.
        loadCGHProperties("config/CGHAnalytics.properties");
    }

    /** Loads the settings file, over the settings loaded before. */
    public static void loadCGHProperties(String path) {
        // Loading merges into the existing settings: a second file adds and replaces keys but
        // removes none. A missing or unreadable file throws UncheckedIOException and leaves loaded
        // unchanged.
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
            loaded = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String getProperty(String key, String defaultValue) {
        // The first read loads the usual file. If that file is missing, the UncheckedIOException
        // reaches the caller, and because loaded stays false every later read tries again.
        if (!loaded) {
            loadCGHProperties();
        }
        return properties.getProperty(key, defaultValue);
    }

    /** The setting as true or false; the default when it is not set. */
    public static boolean getProperty(String key, boolean defaultValue) {
        // The cast picks the String overload. Only "true" in any case, after trimming, is true;
        // "yes" or "1" give false rather than the default.
        String value = getProperty(key, (String) null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /** Sets a setting for this run (the settings file is not changed). */
    public static void setProperty(String key, String value) {
        // Changes are in memory only; a later loadCGHProperties of a file with the same key
        // overwrites them.
        properties.setProperty(key, value);
    }

    public static void clearProperty(String key) {
        // After removal, reads of the key fall back to the caller's default.
        properties.remove(key);
    }

    /** The debug text of message id (1130 method start, 1131 method end) for the method. */
    public static String getDebugMsg(int id, String method) {
        return CGHMessages.getPattern(id, new Object[] { method });
    }

    /**
     * Keeps the designs and their genome builds (the default design file of each) in the property
     * DESIGN_DEFAULT_GEML, and raises GEML_DEFAULT_CHANGED_FOR_A_DESIGN when they changed since the
     * last call.
     */
    public static void updateDesignDefaultGEMLProperty() {
        // Each design becomes "id=genomebuild", and the pairs are joined by commas in id order, so
        // any added, removed or rebuilt design changes the text.
        String designs = String.join(",", NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                "select id || '=' || genomebuild from cyto_designs order by id", String.class));
        // Properties.setProperty returns the previous value, so the flag is raised only when a
        // value existed and differs. The first call of a run just stores the text, and this method
        // only ever sets the flag to true.
        Object previous = properties.setProperty("DESIGN_DEFAULT_GEML", designs);
        if (previous != null && !Objects.equals(previous, designs)) {
            GEML_DEFAULT_CHANGED_FOR_A_DESIGN = true;
        }
    }

    /** A copy of a serializable object and everything it holds. */
    public static Object deepCopy(Object object) throws IOException, ClassNotFoundException {
        // The object is copied by writing it with Java serialization to memory and reading it
        // back. Everything reachable must be Serializable, or a NotSerializableException (an
        // IOException) is thrown; transient fields come back with default values.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    /** Copies the file to the target file, replacing it. */
    public static void copyFile(File source, File target) throws IOException {
        // Copies the bytes but not the file's attributes. A target whose parent folder is missing
        // gives an IOException.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static boolean canRead(String path) {
        return new File(path).canRead();
    }

    public static boolean canWrite(String path) {
        return new File(path).canWrite();
    }

    /**
     * The local absolute path of a folder written with Windows separators (as shared locations are
     * set), or null when no such folder can be reached from here.
     */
    public static String getAbsolutePathForSharedLocation(String path) {
        // Backslashes become slashes, so "data\shared\run1" is looked up as "data/shared/run1". A
        // relative path resolves against the working directory, and the absolute form is returned
        // only when that path exists.
        File folder = new File(path.replace('\\', '/'));
        return folder.exists() ? folder.getAbsolutePath() : null;
    }

    /** Deletes the file, or the folder with all it holds; a path that does not exist is left. */
    public static void deleteFile(String path) {
        // deleteQuietly swallows every failure, so the caller is not told whether anything was
        // deleted.
        FileUtils.deleteQuietly(new File(path));
    }

    /** The keys of the proxy settings. */
    private static final String[] PROXY_KEYS = { "useProxy", "proxyDomain", "proxyHost", "proxyPort", "proxyUser",
            "proxyPassword" };

    /**
     * The proxy settings (useProxy, proxyDomain, proxyHost, proxyPort, proxyUser, proxyPassword: the
     * user's settings, else the settings file), applied to the program's HTTP and HTTPS connections
     * when useProxy is true and removed from them otherwise.
     */
    public static HashMap<String, String> getSetProxySetting() {
        // Each key takes the user's setting, with the settings file value (or "") passed as the
        // default.
        HashMap<String, String> proxy = new HashMap<String, String>();
        for (String key : PROXY_KEYS) {
            proxy.put(key, UserSettings.getProperty(key, getProperty(key, "")));
        }
        // Only "true" in any case switches the proxy on.
        boolean useProxy = Boolean.parseBoolean(proxy.get("useProxy"));
        for (String scheme : new String[] { "http", "https" }) {
            if (useProxy) {
                // HttpURLConnection reads these system properties for new connections, so the
                // change affects every later HTTP and HTTPS connection in the JVM.
                System.setProperty(scheme + ".proxyHost", proxy.get("proxyHost"));
                System.setProperty(scheme + ".proxyPort", proxy.get("proxyPort"));
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
        // With the proxy off, the sign-in for the proxy is removed as well.
        setProxyAuthenticator(useProxy ? proxy : null);
        return proxy;
    }

    /** The authenticator set for the proxy sign-in; null when none is set. */
    private static Authenticator proxyAuthenticator;

    /** Answers the proxy's requests for a sign-in with the proxy user of the settings (none when null). */
    private static synchronized void setProxyAuthenticator(final HashMap<String, String> proxy) {
        // With no user, or with the proxy off (passed as null), this method's authenticator is
        // removed; the JVM default is cleared only when it is still that authenticator, so one set
        // elsewhere is left alone.
        final String user = proxy == null ? "" : proxy.get("proxyUser");
        if (user == null || user.length() == 0) {
            if (proxyAuthenticator != null && Authenticator.getDefault() == proxyAuthenticator) {
                Authenticator.setDefault(null);
            }
            proxyAuthenticator = null;
            return;
        }
        String domain = proxy.get("proxyDomain");
        final String account = domain == null || domain.length() == 0 ? user : domain + "\\" + user;
        final char[] password = String.valueOf(proxy.get("proxyPassword")).toCharArray();
        proxyAuthenticator = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Only proxy requests get the account. A server asking for its own sign-in gets
                // null, so these credentials are sent only to the proxy.
                return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(account, password) : null;
            }
        };
        // The default Authenticator is JVM-wide, so it answers for every connection the program
        // makes.
        Authenticator.setDefault(proxyAuthenticator);
    }

    /**
     * Keeps the proxy settings (keys as getSetProxySetting gives them) in the user's settings; saved
     * with UserSettings.save. False, with a message, when the proxy is used without a host or a port
     * from 1 to 65535.
     */
    public static boolean setProxySetting(HashMap<String, String> proxy) {
        // The host and port are checked only when the proxy is switched on; with it off, any
        // values are stored.
        if (Boolean.parseBoolean(proxy.get("useProxy"))) {
            String host = proxy.get("proxyHost");
            int port;
            try {
                // The port text is trimmed, and anything that is not an int counts as 0 and fails
                // the range check. Example: "8080 " passes; "80a", "" and "70000" fail.
                port = Integer.parseInt(String.valueOf(proxy.get("proxyPort")).trim());
            } catch (NumberFormatException e) {
                port = 0;
            }
            if (host == null || host.trim().length() == 0 || port < 1 || port > 65535) {
                showMessage(CGHMessages.getMessage(83305), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        for (String key : PROXY_KEYS) {
            String value = proxy.get(key);
            // Values are stored trimmed and nulls as "", and only after the check passed, so the
            // next getSetProxySetting reads back exactly these texts.
            UserSettings.setProperty(key, value == null ? "" : value.trim());
        }
        return true;
    }

    /**
     * Signs in to Bench Lab CNV at url (a POST of the form fields username and password): 4 when
     * the server accepts the account, 1 when it refuses it (401, 403), 3 when a proxy asks for its
     * own sign-in (407), 2 for any other answer or an address that cannot be reached, -1 when the
     * server does not answer in time.
     */
    public static int testConnectionInDetailForCartageniaUpload(String url, String user, String pwd) {
        // Applies the current proxy settings first, so the test goes through the configured proxy
        // and its sign-in.
        getSetProxySetting();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 30-second limits for connecting and for reading; when either runs out, a
            // SocketTimeoutException gives -1.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The form is URL-encoded in UTF-8, with a null user or password sent as empty.
            // Example: user "a b" and password "x&y" give "username=a+b&password=x%26y".
            String form = "username=" + URLEncoder.encode(Objects.toString(user, ""), StandardCharsets.UTF_8)
                    + "&password=" + URLEncoder.encode(Objects.toString(pwd, ""), StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as accepted. Any other code, such as 500, gives 2 unless it is 401
            // or 403 (1) or 407 (3).
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code == 200) {
                return 4;
            }
            return code == 401 || code == 403 ? 1 : code == 407 ? 3 : 2;
        } catch (SocketTimeoutException e) {
            return -1;
        } catch (IOException | IllegalArgumentException e) {
            return 2;
        }
    }

    /** Whether the program runs its cytogenomics workflows (setting CYTO_WORKFLOWS_ENABLED, on by default). */
    public static boolean isEnabled_CytoGenomics() {
        // An unset key keeps the workflows on; any set value other than "true" turns them off.
        return getProperty("CYTO_WORKFLOWS_ENABLED", true);
    }

    /** The sample attributes in the database, by name, with those made in this run and not saved yet. */
    public static MicroArrayAttribute[] getMicroArrayAttributes() {
        // Reads every attribute, ordered by name, and replaces the cached array as a whole, so
        // each call sees the database's current rows. Attributes made in this run and still
        // missing from the database are then added after them.
        microArrayAttributes = NewDatabaseConnectionManager.getJDBCTemplate().query(
                "select name, type, datatype, listofvalues, orderinsaftable, iscustom, readonly, editable, showinproperties,"
                        + " filtercolumn, showingroupby from cyto_microarray_attributes order by name", (rs, i) -> {
                    // listofvalues is an SQL array. A null column gives a null value list;
                    // otherwise the attribute gets a new, changeable list copied from the array's
                    // text elements.
                    Array values = rs.getArray("listofvalues");
                    MicroArrayAttribute attribute = new MicroArrayAttribute(rs.getString("name"), rs.getString("type"),
                            rs.getInt("datatype"),
                            values == null ? null : new ArrayList<String>(Arrays.asList((String[]) values.getArray())));
                    attribute.setOrderInSAFTable(rs.getInt("orderinsaftable"));
                    attribute.setCustomAttribute(rs.getBoolean("iscustom"));
                    attribute.setReadOnly(rs.getBoolean("readonly"));
                    attribute.setEditable(rs.getBoolean("editable"));
                    attribute.setShowInProperties(rs.getBoolean("showinproperties"));
                    attribute.setFilterColumn(rs.getBoolean("filtercolumn"));
                    attribute.setShowInGroupBy(rs.getBoolean("showingroupby"));
                    return attribute;
                }).toArray(new MicroArrayAttribute[0]);
        // pendingAttributes is the lock that guards both the pending list and the merge of its
        // entries into the cached array.
        synchronized (pendingAttributes) {
            addPendingAttributes();
        }
        return microArrayAttributes;
    }

    /** Adds the attributes made in this run and not saved yet to those read last; called holding pendingAttributes. */
    private static void addPendingAttributes() {
        // A pending attribute is appended only when no attribute read from the database has the
        // same exact name, so a saved attribute wins over an unsaved one of that name.
        List<MicroArrayAttribute> all = new ArrayList<MicroArrayAttribute>(Arrays.asList(microArrayAttributes));
        for (MicroArrayAttribute pending : pendingAttributes) {
            if (findAttribute(microArrayAttributes, pending.getName()) == null) {
                all.add(pending);
            }
        }
        microArrayAttributes = all.toArray(new MicroArrayAttribute[0]);
    }

    /**
     * Writes the attributes that getMicroArrayAttributes read last (with the new ones added since)
     * back to the database.
     */
    public static void saveAttributeList() {
        // Merging and clearing under one lock means an attribute added at the same time is either
        // merged now or stays pending for the next call.
        synchronized (pendingAttributes) {
            addPendingAttributes();
            pendingAttributes.clear();
        }
        for (MicroArrayAttribute attribute : microArrayAttributes) {
            // One upsert per attribute, keyed by name: existing rows get every column replaced and
            // new rows are inserted. Nothing is deleted, so an attribute missing from the array
            // stays in the table.
            NewDatabaseConnectionManager.getJDBCTemplate().update(
                    "insert into cyto_microarray_attributes (name, type, datatype, listofvalues, orderinsaftable, iscustom,"
                            + " readonly, editable, showinproperties, filtercolumn, showingroupby)"
                            + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                            + " on conflict (name) do update set type = excluded.type, datatype = excluded.datatype,"
                            + " listofvalues = excluded.listofvalues, orderinsaftable = excluded.orderinsaftable,"
                            + " iscustom = excluded.iscustom, readonly = excluded.readonly, editable = excluded.editable,"
                            + " showinproperties = excluded.showinproperties, filtercolumn = excluded.filtercolumn,"
                            + " showingroupby = excluded.showingroupby",
                    ps -> {
                        ps.setString(1, attribute.getName());
                        ps.setString(2, attribute.getType());
                        ps.setInt(3, attribute.getDataType());
                        // A null value list stores SQL NULL; otherwise a text array is built on
                        // the statement's own connection.
                        ps.setArray(4, attribute.getListOfValues() == null ? null
                                : ps.getConnection().createArrayOf("text", attribute.getListOfValues().toArray()));
                        ps.setInt(5, attribute.getOrderInSAFTable());
                        ps.setBoolean(6, attribute.isCustomAttribute());
                        ps.setBoolean(7, attribute.isReadOnly());
                        ps.setBoolean(8, attribute.isEditable());
                        ps.setBoolean(9, attribute.isShowInProperties());
                        ps.setBoolean(10, attribute.isFilterColumn());
                        ps.setBoolean(11, attribute.isShowInGroupBy());
                    });
        }
    }

    /** The rows of sample attribute files read so far (one list, shared). */
    public static ArrayList<SAFRowData> getSAFDataObject() {
        // The same list object is returned every time; callers change it in place and see each
        // other's changes.
        return safData;
    }

    /**
     * Whether the Global Display Name can be given to the row: no other of the rows has it (unless
     * ivf, as IVF samples share one), nor do the existing names when they are given.
     */
    public static boolean validateGlobalDisplayName(ArrayList<SAFRowData> rows, SAFRowData row, String gdn, boolean ivf,
            List<String> existingNames) {
        // Existing names are checked first and apply even with ivf. The comparison is exact and
        // case-sensitive.
        if (existingNames != null && existingNames.contains(gdn)) {
            return false;
        }
        for (SAFRowData other : rows) {
            // The row itself is skipped by identity, so checking a row's current name again does
            // not clash with itself. With ivf this loop never rejects, so only existingNames can.
            if (!ivf && other != row && gdn.equals(other.getOtherColumns().get("Global Display Name"))) {
                return false;
            }
        }
        return true;
    }

    /** Saves the rows marked valid (white, colour 2) to the database. */
    public static void saveOnlySAFDataForWhiteRows(ArrayList<SAFRowData> rows) {
        ArrayList<SAFRowData> whiteRows = new ArrayList<SAFRowData>();
        for (SAFRowData row : rows) {
            if (row.getColor() == 2) {
                whiteRows.add(row);
            }
        }
        // The persistence call is made even when no row is white, with an empty list.
        try {
            PersistenceManager.getReference().setValue("SAF", "", "SAVE_SAF_ROWS", whiteRows, null);
        } catch (CGHException e) {
            // The checked CGHException is wrapped, so callers receive an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Calls the public static method of that name and argument count; null when the call fails. */
    public static Object runExternalUtil(String className, String method, Object[] args) {
        try {
            // The first public method with that name and parameter count is called, whatever its
            // parameter types, taken in getMethods order, which is unspecified. An exception
            // thrown inside the called method arrives as an InvocationTargetException; it is
            // logged and gives null, as does a missing class or method.
            for (Method candidate : Class.forName(className).getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(null, args);
                }
            }
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            objLogger.warn("Cannot call " + className + "." + method, e);
        }
        return null;
    }

    // ---------------------------------------------------------------- settings

    /** The setting, or null when it is not set. */
    public static String getProperty(String key) {
        return getProperty(key, (String) null);
    }

    /** The setting as a whole number; the default when it is not set or not a number. */
    public static int getProperty(String key, int defaultValue) {
        // Example: " 42 " gives 42, while "4.2" or "abc" gives the default.
        String value = getProperty(key, (String) null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Reads the properties file at path. */
    public static Properties loadPropertiesFile(String path) throws IOException {
        // Returns a new Properties that is not merged into the program's settings. A missing file
        // throws FileNotFoundException.
        Properties loadedProperties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            loadedProperties.load(in);
        }
        return loadedProperties;
    }

    /** Whether the program runs from its development tree (setting DEVELOPER_MODE, off by default). */
    public static boolean isDeveloperMode() {
        return getProperty("DEVELOPER_MODE", false);
    }

    /**
     * Whether the server holding the common storage is a Mac (setting SERVER_IS_MAC_OS, off by
     * default); when not, a Mac client reaches its folders through mounted shares.
     */
    public static boolean getBooleanIsServerMacOS() {
        return getProperty("SERVER_IS_MAC_OS", false);
    }

    // ---------------------------------------------------------------- conversions

    /** The parts of a "|"-separated text (empty parts dropped); an empty list for null or "". */
    public static ArrayList<String> convertPipeSeparatorStringToArrayList(String text) {
        ArrayList<String> list = new ArrayList<String>();
        if (text != null) {
            // split takes a regular expression, so "|" is escaped. Example: "a||b|" gives [a, b],
            // because the empty parts are dropped.
            for (String part : text.split("\\|")) {
                if (part.length() > 0) {
                    list.add(part);
                }
            }
        }
        return list;
    }

    /**
     * The parts of a "|"-separated text (empty parts kept); null for null, no parts for "". A "|"
     * at the end closes the last part, as in lists written item + "|" ("a|b|" gives a and b).
     */
    public static String[] convertPipeSeperatedStringToStringArray(String text) {
        if (text == null) {
            return null;
        }
        // Only one trailing "|" is removed, so "a|b||" gives a, b and an empty last part.
        if (text.endsWith("|")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() == 0) {
            return new String[0];
        }
        // The -1 limit keeps empty parts inside and at the end; for example, "a||b" gives a, "",
        // b.
        return text.split("\\|", -1);
    }

    /** The items joined with "|"; "" for null or no items. */
    public static String convertArrayListToString(List<String> list) {
        // A null item is written as the text "null".
        return list == null ? "" : String.join("|", list);
    }

    /** The items joined with "|"; "" for null or no items. */
    public static String convertArrayToString(String[] array) {
        return array == null ? "" : String.join("|", array);
    }

    /** The items joined with "|"; "" for null or no items. */
    public static String convertStringArrayToString(String[] array) {
        return convertArrayToString(array);
    }

    /** The items as an array. */
    public static String[] convertArrayListToStringArray(List<String> list) {
        return list == null ? new String[0] : list.toArray(new String[0]);
    }

    /** The items joined with ","; convertStringToList reads them back. */
    public static String convertListToString(List<String> list) {
        // An item that holds a comma, or blanks at its ends, does not come back unchanged, because
        // convertStringToList splits on every comma and trims.
        return list == null ? "" : String.join(",", list);
    }

    /** The parts of a ","-separated text, trimmed, empty ones dropped; an empty list for null. */
    public static ArrayList<String> convertStringToList(String text) {
        ArrayList<String> list = new ArrayList<String>();
        if (text != null) {
            // Example: " a, ,b " gives [a, b].
            for (String part : text.split(",")) {
                if (part.trim().length() > 0) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    /**
     * The map written as entries "key|value####" one after another (the rows' entries may be
     * joined by "|"): key to value, the value "null" read as null. An empty map for null or "".
     */
    public static HashMap<String, String> convertStringToHashMap(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (text == null) {
            return map;
        }
        // Example: "k1|v1####|k2|null####" gives k1 -> v1 and k2 -> null. Leading pipes left over
        // from joined rows are stripped, and the value is everything after the first "|", so it
        // may itself hold "|". An entry without a key before its "|" is skipped.
        for (String entry : text.split("####")) {
            while (entry.startsWith("|")) {
                entry = entry.substring(1);
            }
            int separator = entry.indexOf('|');
            if (separator > 0) {
                String value = entry.substring(separator + 1);
                map.put(entry.substring(0, separator), "null".equals(value) ? null : value);
            }
        }
        return map;
    }

    /** The numbers as an int array. */
    public static int[] arrayListToIntArray(List<Integer> list) {
        // A null list gives an empty array.
        int[] array = new int[list == null ? 0 : list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * The path with its separators turned into this system's: "\\" into "/" on a Mac (and Linux),
     * "/" into "\\" on Windows. Null for null.
     */
    public static String convertForwardToBackwardSlashForMac(String path) {
        if (path == null) {
            return null;
        }
        // The direction is decided by this JVM's File.separatorChar: "a/b\c" gives "a\b\c" on
        // Windows and "a/b/c" elsewhere.
        return File.separatorChar == '\\' ? path.replace('/', '\\') : path.replace('\\', '/');
    }

    /**
     * The number of a chromosome name ("chr7" or "7" give 7): X is 23, Y 24, M (MT) 25; -1 when the
     * name is no chromosome.
     */
    public static int getChrAsInt(String chromosome) {
        if (chromosome == null) {
            return -1;
        }
        String name = chromosome.trim();
        // Whitespace is trimmed first and the "chr" prefix is matched in any case: " ChrX " gives
        // 23, "chrMT" 25 and "chr7" 7.
        if (name.toLowerCase().startsWith("chr")) {
            name = name.substring(3);
        }
        switch (name.toUpperCase()) {
        case "X":
            return 23;
        case "Y":
            return 24;
        case "M":
        case "MT":
            return 25;
        default:
            // Any integer parses as it is, so "0", "99" or "-3" come back unchanged, while
            // "chr7_random" gives -1.
            try {
                return Integer.parseInt(name);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    // ---------------------------------------------------------------- name checks (true: the name is bad)

    /** The characters no name may hold, as names become file and folder names. */
    public static final String SPECIAL_CHARS_IN_NAME = "\\/:*?\"<>|";

    /** Whether text holds one of chars or a control character (tab, line break, ...). */
    private static boolean containsAnyOf(String text, String chars) {
        if (text == null) {
            return false;
        }
        // Null text holds nothing forbidden. isISOControl covers U+0000 to U+001F and U+007F to
        // U+009F, so tabs and line breaks are always rejected, whatever chars holds.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (chars.indexOf(c) >= 0 || Character.isISOControl(c)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the name (a Global Display Name, a query name, ...) holds a special character. */
    public static boolean checkSpecialCharsInName(String name) {
        // Backslash, slash, colon, star, question mark, double quote, angle brackets and pipe,
        // none of which Windows allows in file names.
        return containsAnyOf(name, SPECIAL_CHARS_IN_NAME);
    }

    /** Whether the job or output folder name holds a special character. */
    public static boolean checkSpecialCharsInNameForJobName(String name) {
        return containsAnyOf(name, SPECIAL_CHARS_IN_NAME);
    }

    /** Whether the attribute value, used in folder names, holds a special character. */
    public static boolean checkSpecialCharsInAttributeNameForCreatingFolder(String name) {
        return containsAnyOf(name, SPECIAL_CHARS_IN_NAME);
    }

    /**
     * Whether the value of an editable attribute holds a character it may not: "|" (which separates
     * values), a tab or a line break.
     */
    public static boolean checkSpecialCharsInEditableAttribute(String value) {
        // Only "|" and control characters are refused here; other characters such as "/" or ":"
        // are allowed.
        return containsAnyOf(value, "|");
    }

    /** Whether the spike-in identifier searched for holds a special character or a quote. */
    public static boolean checkSpecialCharsInNameForSpikeIn(String name) {
        // The single quote and "%" are added to the usual set, so "50%" or "O'x" are rejected.
        return containsAnyOf(name, SPECIAL_CHARS_IN_NAME + "'%");
    }

    // ---------------------------------------------------------------- workflows (analysis methods)

    /**
     * The jobs submitted in this run that are followed until they end: job id to its workflow state
     * (0 running, 1 waiting, 2 cancelled, 3 completed, 4 aborted, 5 failed, 6 completed with error).
     */
    private static final Map<String, Integer> WF_CONDITION_MAP = new ConcurrentHashMap<String, Integer>();

    /** The jobs followed in this run, job id to workflow state (live). */
    public static Map<String, Integer> getWFConditionMap() {
        // Returns the live map, not a copy. Being a ConcurrentHashMap, it can be read and changed
        // from worker and event threads without extra locking.
        return WF_CONDITION_MAP;
    }

    /**
     * Sets a parameter of the selected workflow; id, name and type describe the parameter (its
     * number, label and value type) and are not kept. Nothing happens when no workflow is selected.
     */
    public static void saveParameterInCurrentWorkflow(int id, String key, String name, String type, String value) {
        Workflow workflow = WorkSpace.getInstance().getSelectedWorkflow();
        if (workflow != null) {
            workflow.setKeyValue(key, value);
        }
    }

    /** The parameter of the selected workflow; null when it has none or no workflow is selected. */
    public static String getParameterValueofCurrentWorkflow(String key) {
        return getWorkflowParamValueByKeyString(WorkSpace.getInstance().getSelectedWorkflow(), key);
    }

    /** The parameter of the workflow; null when it has none or the workflow is null. */
    public static String getWorkflowParamValueByKeyString(Workflow workflow, String key) {
        return workflow == null ? null : workflow.getKeyValue(key);
    }

    /** A copy of the selected workflow with its own parameters (the backup); null when none is selected. */
    public static Workflow getCopyofSelectedWorkflow() {
        Workflow workflow = WorkSpace.getInstance().getSelectedWorkflow();
        return workflow == null ? null : workflow.copy();
    }

    /** Stores the workflow and its parameters in the database. */
    public static void saveParameters(Workflow workflow) {
        if (workflow != null) {
            WorkSpace.getInstance().getWorkflows().saveWorkflow(workflow);
        }
    }

    /** The workflow (analysis method) of that name, surrounding blanks ignored; null when there is none. */
    public static Workflow getWorkflow(String name) {
        return name == null ? null : WorkSpace.getInstance().getWorkflows().getWorkflowByName(name.trim());
    }

    /** The published analysis methods of the program's application context. */
    public static List<Workflow> getAllPublishedAnalysisMethods() {
        List<Workflow> published = new ArrayList<Workflow>();
        // Only workflows of the context's type are scanned and then filtered to the published
        // ones, in the order getWorkflowListByType returns.
        String context = getApplicationContextName((Integer) WorkSpace.getInstance().get(21185));
        for (Workflow workflow : WorkSpace.getInstance().getWorkflows().getWorkflowListByType(context)) {
            if (workflow.isPublished()) {
                published.add(workflow);
            }
        }
        return published;
    }

    /**
     * The application context (the type of its analysis methods) of the instrument: the setting
     * APPLICATION_CONTEXT_&lt;instrument&gt;, otherwise "CGH", which every instrument of this program
     * runs.
     */
    public static String getApplicationContextName(Integer instrument) {
        // Example: instrument 3 reads APPLICATION_CONTEXT_3. An unset or blank value, or a null
        // instrument, gives "CGH"; a set value is trimmed.
        String context = instrument == null ? null : getProperty("APPLICATION_CONTEXT_" + instrument);
        return context == null || context.trim().length() == 0 ? "CGH" : context.trim();
    }

    /** The signed-in user (the workspace's USER_ID, else the owner the database knows). */
    public static String getCurrentUser() {
        Object user = WorkSpace.getInstance().get(CytoWorkspaceKeys.USER_ID);
        return user != null ? user.toString() : AbstractPersistenceType.getInstance().getOwnerId();
    }

    /**
     * Whether the selected workflow can be run now: one is selected and the user holds the
     * "Workflow Submission" privilege (told otherwise).
     */
    public static boolean canRunWorkflow() {
        // A missing selection is refused silently; only a missing privilege shows a message.
        if (WorkSpace.getInstance().getSelectedWorkflow() == null) {
            return false;
        }
        String privilege = "Workflow Submission";
        if (!UserPrivilegesUtil.isCurrentUserHasPrvlg(privilege)) {
            showMessage(CGHMessages.getPattern(84069, new Object[] { privilege }), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /** Shows the message over the main frame; only logs it when the program has no frame (batch runs). */
    private static void showMessage(String message, int type) {
        // Without a main frame, or when headless, the message is only logged, so batch code can
        // run these checks without waiting on a dialog.
        if (CGHUIManager.frame == null || GraphicsEnvironment.isHeadless()) {
            objLogger.warn(message);
            return;
        }
        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), message, APPLICATION_NAME, type);
    }

    /** Drops the jobs that ended (cancelled, completed, aborted, failed) or are gone from the jobs followed. */
    public static void removeAllCompletedFailedWorkflowsFromWFConditionMap() {
        // Loops over a snapshot of the keys, so entries can be removed during the loop. Each
        // followed job costs one query.
        for (String jobId : new ArrayList<String>(WF_CONDITION_MAP.keySet())) {
            Integer state = NewDatabaseConnectionManager.queryForObject(
                    "select status from cyto_workflow_job where workflowid = ?", new Object[] { jobId }, Integer.class, null);
            // A job gone from the table, or in states 2 to 6, is dropped; states 0 and 1 stay with
            // their latest value. Example: state 1 keeps the job with value 1, and state 3 removes
            // it.
            if (state == null || (state >= 2 && state <= 6)) {
                WF_CONDITION_MAP.remove(jobId);
            } else {
                WF_CONDITION_MAP.put(jobId, state);
            }
        }
    }

    /** Drops the jobs from the jobs followed. */
    public static void removeWorkflowFromWFMap(String[] jobIds) {
        if (jobIds != null) {
            for (String jobId : jobIds) {
                if (jobId != null) {
                    WF_CONDITION_MAP.remove(jobId);
                }
            }
        }
    }

    /** Shows the jobs: the Review page of the main menu, where submitted jobs are followed. */
    public static void showJobMonitor() {
        // Does nothing before the UI manager exists.
        if (CGHUIManager.getInstance() != null) {
            CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Review");
        }
    }

    /** Whether a Feature Extraction licence was granted in this run (see LicenseManager). */
    public static boolean getFELicenseStatus() {
        return LicenseManager.isFELicensed();
    }

    /**
     * The Feature Extraction output folder of the job: under the selected workflow's
     * FE_UTILAPP_FE_OUTPUT_PATH (the workflow output directory when it has none), with its Samples
     * folder when samplesFolder.
     */
    public static String getFEOutputPath(String jobName, boolean samplesFolder) {
        String base = getParameterValueofCurrentWorkflow("FE_UTILAPP_FE_OUTPUT_PATH");
        if (base == null || base.trim().length() == 0) {
            base = getWorkflowOutputDirectory();
        }
        // Example: base "/fe/out" and job "J1" give "/fe/out/J1", or "/fe/out/J1/Samples/" with
        // samplesFolder. withSeparator avoids a doubled separator when the base already ends in
        // one.
        String path = withSeparator(base) + jobName;
        return samplesFolder ? path + File.separator + "Samples" + File.separator : path;
    }

    /** The path with one separator at its end. */
    private static String withSeparator(String path) {
        // Either kind of slash counts as an ending separator, so "C:\out\" and "/out/" are left
        // unchanged.
        return path.endsWith("/") || path.endsWith("\\") ? path : path + File.separator;
    }

    // ---------------------------------------------------------------- designs and barcodes

    /**
     * The AMADID (design number) in an array barcode: the barcode is a run of at least 10 digits
     * ("25", the AMADID without its leading zero, then the slide number, e.g. 252192410001 for
     * 021924); text around it (a scanner prefix, a pack suffix) is ignored. Null when there is no
     * such barcode.
     */
    public static String getAmadedFromBarcode(String barcode) {
        if (barcode == null) {
            return null;
        }
        // The first run of 10 or more digits is used: its first two digits are dropped without
        // being checked, the next five are kept and a leading 0 is added. Example:
        // "SG12345678_252192410001_S01" skips the 8-digit run and gives "021924".
        Matcher digits = Pattern.compile("\\d{10,}").matcher(barcode);
        return digits.find() ? "0" + digits.group().substring(2, 7) : null;
    }

    /** The AMADID (design name) of the array barcode; CGHException when it holds none. */
    public static String getDesignIdentifier(String barcode) throws CGHException {
        String amadid = getAmadedFromBarcode(barcode);
        if (amadid == null) {
            throw new CGHException(new IllegalArgumentException("No design in the barcode " + barcode));
        }
        return amadid;
    }

    /**
     * The species whose genome the build is of: Homo sapiens for hg and GRCh builds, Mus musculus for
     * mm and GRCm, Rattus norvegicus for rn; "" for others.
     */
    public static String getSpeciesForDesign(String genomeBuild) {
        // Case-insensitive prefix tests, in order: "GRCh38" gives Homo sapiens, "mm10" Mus
        // musculus and "rn6" Rattus norvegicus; null or "dm6" gives "".
        String build = genomeBuild == null ? "" : genomeBuild.trim().toLowerCase();
        if (build.startsWith("hg") || build.startsWith("grch")) {
            return "Homo sapiens";
        }
        if (build.startsWith("mm") || build.startsWith("grcm")) {
            return "Mus musculus";
        }
        return build.startsWith("rn") ? "Rattus norvegicus" : "";
    }

    /**
     * Reads the design files (File objects or paths) and returns, by design identifier, what
     * describes each: {File, genome build, type, "true"/"false" SNP design, species}. A file that is
     * missing or names no design is left out, and told to the user when showErrors.
     * <p>
     * A design file is XML. Its first elements give the design by attributes (names compared ignoring
     * case and "_"): identifier (or id), else name (the AMADID) and date (made yyyyMMdd); genomebuild
     * (or build); type (CGH by default); issnp (or snp; an SNP type counts too); species. What the
     * XML does not name comes from the file name, as in 021924_D_F_20080101.xml (identifier
     * 021924_20080101); the build then defaults to the common default genome build.
     */
    public static HashMap<String, Object[]> designFileFound(List<?> files, boolean showErrors) {
        HashMap<String, Object[]> designs = new HashMap<String, Object[]>();
        for (Object item : files) {
            // Items that are not File objects are turned into paths through String.valueOf.
            File file = item instanceof File ? (File) item : new File(String.valueOf(item));
            Object[] design = readDesignFile(file);
            if (design == null) {
                if (showErrors) {
                    showMessage(CGHMessages.getPattern(30777, new Object[] { file.getName() }), JOptionPane.ERROR_MESSAGE);
                }
                continue;
            }
            // Keyed by the identifier at index 5 of readDesignFile's array; copyOf drops it, so
            // callers get the five documented fields. A later file with the same identifier
            // replaces an earlier one.
            designs.put((String) design[5], Arrays.copyOf(design, 5));
        }
        return designs;
    }

    /** {File, build, type, isSNP, species, identifier} of the design file; null when it names none. */
    private static Object[] readDesignFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        Map<String, String> found = readDesignAttributes(file);
        if (found == null) {
            return null;
        }
        // The extension is cut at the last dot: "021924_D_F_20080101.xml" gives the parts [021924,
        // D, F, 20080101].
        String fileName = file.getName().replaceFirst("\\.[^.]*$", "");
        String[] parts = fileName.split("_");
        String id = found.get("identifier") != null ? found.get("identifier") : found.get("id");
        // The AMADID falls back to the first part of the name and the date to the last. A date
        // attribute keeps only its digits, so "2008-01-01" becomes "20080101".
        String amadid = found.get("name") != null ? found.get("name") : parts[0];
        String date = found.get("date") != null ? found.get("date").replaceAll("\\D", "") : parts[parts.length - 1];
        // An identifier is built only from an 8-digit date that came from the XML or from a name
        // with more than one part, so a one-part name such as "021924.xml" does not use its AMADID
        // as a date.
        if (id == null && (found.get("date") != null || parts.length > 1) && date.matches("\\d{8}")) {
            id = amadid + "_" + date;
        }
        // Whatever its source, an identifier needs a "_" after its first character, so an XML id
        // of "021924" alone rejects the file.
        if (id == null || id.indexOf('_') <= 0) {
            return null;
        }
        String build = found.get("genomebuild") != null ? found.get("genomebuild") : found.get("build");
        if (build == null) {
            build = getDefaultGenomeBuild();
        }
        String type = found.get("type") != null ? found.get("type") : "CGH";
        String snp = found.get("issnp") != null ? found.get("issnp") : found.get("snp");
        // The design counts as SNP when the flag reads "true" in any case, or when the type
        // mentions SNP in any case, as in "CGH+SNP".
        boolean isSNP = Boolean.parseBoolean(snp) || type.toUpperCase().contains("SNP");
        String species = found.get("species") != null ? found.get("species") : getSpeciesForDesign(build);
        return new Object[] { file, build, type, Boolean.toString(isSNP), species, id };
    }

    /** The names of the attributes a design file may give, lower case without "_". */
    private static final List<String> DESIGN_ATTRIBUTES = Arrays.asList("identifier", "id", "name", "date", "genomebuild",
            "build", "type", "issnp", "snp", "species");

    /**
     * The design attributes of the first 200 elements of the XML file (the first value of each
     * name wins); null when the file is not XML.
     */
    private static Map<String, String> readDesignAttributes(File file) {
        Map<String, String> found = new HashMap<String, String>();
        // DTD support and external entities are switched off before reading, so the reader neither
        // loads DTDs nor expands external entities.
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try (InputStream in = new FileInputStream(file)) {
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            int elements = 0;
            // Reading stops after 200 start elements, so large files are not read to the end.
            while (reader.hasNext() && elements < 200) {
                if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                    elements++;
                    for (int a = 0; a < reader.getAttributeCount(); a++) {
                        // Attribute names are compared without "_" and in lower case, so
                        // "Genome_Build" matches genomebuild.
                        String name = reader.getAttributeLocalName(a).replace("_", "").toLowerCase();
                        if (DESIGN_ATTRIBUTES.contains(name) && !found.containsKey(name)) {
                            found.put(name, reader.getAttributeValue(a).trim());
                        }
                    }
                }
            }
            reader.close();
            return found;
        } catch (IOException | XMLStreamException e) {
            objLogger.warn("Not a design file: " + file, e);
            return null;
        }
    }

    /** The default genome build of the common default settings (setting DEFAULT_GENOME_BUILD, else hg19). */
    private static String getDefaultGenomeBuild() {
        Object settings = WorkSpace.getInstance().get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
        // Uses the build in the workspace's common default settings when they hold one; otherwise
        // the settings file value, else hg19.
        Object build = settings instanceof Map ? ((Map<?, ?>) settings).get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD) : null;
        return build != null ? build.toString() : getProperty("DEFAULT_GENOME_BUILD", "hg19");
    }

    /**
     * The design file given for the design identifier: {File, genome build, type, "true"/"false"
     * SNP design, identifier}. A file of another date of the same AMADID serves when none has that
     * identifier (its identifier is returned); all null but the identifier when none serves.
     */
    public static Object[] checkForDesign(String designId, HashMap<String, Object[]> designFiles) {
        // The default result has no file, build or type, SNP "false", and the identifier that was
        // asked for.
        Object[] result = new Object[] { null, null, null, "false", designId };
        if (designId == null || designFiles == null) {
            return result;
        }
        // An exact identifier match is preferred.
        String key = designFiles.containsKey(designId) ? designId : null;
        String amadid = designId.split("_")[0];
        // Failing an exact match, the alphabetically first identifier with the same AMADID (the
        // part before the first "_", compared ignoring case) is used. The TreeSet makes the choice
        // repeatable. Example: for "021924_20090101" with files 021924_20080101 and
        // 021924_20100101, the 2008 file serves.
        for (String candidate : new java.util.TreeSet<String>(designFiles.keySet())) {
            if (key == null && candidate.split("_")[0].equalsIgnoreCase(amadid)) {
                key = candidate;
            }
        }
        Object[] design = key == null ? null : designFiles.get(key);
        if (design != null) {
            // Short arrays are padded with type "CGH" and SNP "false". Index 4 of the result is
            // the key that was used, not the species.
            result = new Object[] { design[0], design[1], design.length > 2 ? design[2] : "CGH",
                    design.length > 3 ? design[3] : "false", key };
        }
        return result;
    }

    /**
     * Records the design file to import for the design identifier: its path, species, genome build,
     * type, SNP flag and grid name with build ("&lt;AMADID&gt;_&lt;build&gt;"), each in its map under
     * the identifier; and stores the design (named after its file) when the database lacks it, so
     * that it serves the arrays and shows in Configure.
     */
    public static void setDesignForImport(HashMap<String, String> paths, HashMap<String, String> species,
            HashMap<String, String> genomes, HashMap<String, String> types, HashMap<String, String> isSNPs,
            HashMap<String, String> genomeBuilds, String designId, File file, String genomeBuild, String designSpecies,
            String type, String isSNP, String gridNameBuild) {
        // The file is recorded by its absolute path.
        paths.put(designId, file.getAbsolutePath());
        species.put(designId, designSpecies);
        genomes.put(designId, genomeBuild);
        types.put(designId, type);
        isSNPs.put(designId, isSNP);
        genomeBuilds.put(designId, gridNameBuild);
        // "on conflict do nothing" leaves an existing design row untouched, so for a known design
        // only the maps change. A null type is stored as "CGH", and the name is the file name
        // without its extension.
        NewDatabaseConnectionManager.getJDBCTemplate().update(
                "insert into cyto_designs (id, name, genomebuild, type, species, issnp) values (?, ?, ?, ?, ?, ?)"
                        + " on conflict (id) do nothing",
                designId, file.getName().replaceFirst("\\.[^.]*$", ""), genomeBuild, type == null ? "CGH" : type,
                designSpecies, Boolean.parseBoolean(isSNP));
    }

    /**
     * The values of a Feature Extraction text file's header: names (line 2) to values (line 3),
     * tab-separated, the first skip columns (the row labels, such as FEPARAMS and DATA) left out.
     * When typed, values of columns that line 1 types as integer or float become Integer or Double.
     * Null when a line is missing.
     */
    public static HashMap<String, Object> fetchSampleInfo(String types, String names, String values, boolean typed,
            int skip) {
        if (names == null || values == null) {
            return null;
        }
        // The -1 limit keeps empty columns, so positions line up across the three lines. A missing
        // type line treats every column as text.
        String[] typeColumns = types == null ? new String[0] : types.split("\t", -1);
        String[] nameColumns = names.split("\t", -1);
        String[] valueColumns = values.split("\t", -1);
        HashMap<String, Object> info = new LinkedHashMap<String, Object>();
        // Example with skip 1: types "TYPE\ttext\tinteger", names "FEPARAMS\tName\tCount" and
        // values "DATA\tS1\t7" give Name -> "S1" and Count -> 7 (an Integer when typed). A value
        // line that is too short gives "". A repeated name keeps its first position with the last
        // value.
        for (int i = Math.max(skip, 0); i < nameColumns.length; i++) {
            String value = i < valueColumns.length ? valueColumns[i] : "";
            String type = i < typeColumns.length ? typeColumns[i].toLowerCase() : "text";
            info.put(nameColumns[i], typed ? typedValue(type, value) : value);
        }
        return info;
    }

    private static Object typedValue(String type, String value) {
        try {
            // Types match by prefix, so "int" and "integer" give Integer and "float" or "double"
            // give Double. A number that does not parse, such as "NA", stays text.
            if (type.startsWith("int")) {
                return Integer.valueOf(value.trim());
            }
            if (type.startsWith("float") || type.startsWith("double")) {
                return Double.valueOf(value.trim());
            }
        } catch (NumberFormatException e) {
            // kept as text
        }
        return value;
    }

    // ---------------------------------------------------------------- screens

    /** Whether the record search dialog is open. */
    public static boolean IS_SEARCH_OPEN = false;

    /** The progress message shown last (see setProgressMessage). */
    private static volatile String progressMessage = "";

    /** The label on the main frame's status strip that shows progress messages. */
    private static JLabel progressLabel;

    /** Shows the progress message on the status strip until the next one. */
    public static void setProgressMessage(String message) {
        setProgressMessage(message, 0);
    }

    /**
     * Shows the progress message on the status strip (and logs it); after seconds seconds it is
     * cleared, unless another came meanwhile (0: it stays until the next one).
     */
    public static void setProgressMessage(final String message, int seconds) {
        final String text = message == null ? "" : message;
        // The message is stored and logged even when headless, so getProgressMessage works in
        // batch runs.
        progressMessage = text;
        objLogger.info(text);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // The label is updated through invokeLater, because callers may be on any thread.
        SwingUtilities.invokeLater(() -> showProgress(text));
        if (seconds > 0) {
            Timer timer = new Timer(seconds * 1000, e -> {
                // The Swing Timer fires once on the event thread. The check compares references,
                // so the message is cleared only while this call's String is still the current
                // one.
                if (progressMessage == text) {
                    progressMessage = "";
                    showProgress("");
                }
            });
            timer.setRepeats(false);
            timer.start();
        }
    }

    /** The progress message shown last; "" when none is shown. */
    public static String getProgressMessage() {
        return progressMessage;
    }

    private static void showProgress(String text) {
        // The label is made and added to the status strip on first use only; later calls only
        // change its text.
        if (progressLabel == null) {
            progressLabel = new JLabel();
            progressLabel.setName("progressMessage");
            ApplicationStatusBarStrip.getInstance().add(progressLabel);
        }
        progressLabel.setText(text);
        ApplicationStatusBarStrip.getInstance().revalidate();
    }

    /** A read-only text area listing the items one a line, in a scroll pane. */
    public static JScrollPane getTextAreaInScrollPane(List<String> items) {
        JTextArea area = new JTextArea(items == null ? "" : String.join("\n", items));
        area.setEditable(false);
        area.setCaretPosition(0);
        // The height is the item count limited to 1 to 8 rows: 3 items give 3 rows, and 20 items
        // give 8 rows with a scroll bar.
        area.setRows(Math.min(Math.max(items == null ? 1 : items.size(), 1), 8));
        area.setColumns(30);
        area.setBackground(UIManager.getColor("Panel.background"));
        return new JScrollPane(area);
    }

    /**
     * Gives the table's header the program's header renderer (bold, centred, editable attributes in
     * blue): as the header's default renderer when forAllColumns, so columns made later get it too;
     * otherwise on each column the table has now.
     */
    public static void setHeaderRendererForTable(JTable table, boolean forAllColumns) {
        if (table == null) {
            return;
        }
        HeaderRenderer renderer = new HeaderRenderer();
        if (forAllColumns && table.getTableHeader() != null) {
            // As the header's default renderer it also covers columns added later.
            table.getTableHeader().setDefaultRenderer(renderer);
        }
        // Columns that exist now always get the renderer directly, even with forAllColumns,
        // because a column's own header renderer takes precedence over the header's default.
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setHeaderRenderer(renderer);
        }
    }

    /** The cytogenomics screens' header renderer; see setHeaderRendererForTable. */
    public static void setCytoHeaderRendererForTable(JTable table, boolean forAllColumns) {
        setHeaderRendererForTable(table, forAllColumns);
    }

    /** Whether the stacked (multi-sample) triage view is open. */
    public static boolean isStackedViewOpen() {
        return StackedTriageView.getInstance().isOpen();
    }

    // ---------------------------------------------------------------- review table

    /** Whether the review column (named in the workspace list under listKey) holds such values. */
    private static boolean isInColumnList(int listKey, String columnName) {
        Object list = WorkSpace.getInstance().get(listKey);
        // Gives false when the workspace holds no list under the key or the name is null; names
        // must match exactly.
        return columnName != null && list instanceof List && ((List<?>) list).contains(columnName);
    }

    /** Whether the review column holds decimal numbers. */
    public static boolean isFloatReviewColumn(String columnName) {
        return isInColumnList(CytoWorkspaceKeys.FLOAT_REVIEW_COLUMN_LIST, columnName);
    }

    /** Whether the review column holds whole numbers. */
    public static boolean isIntegerReviewColumn(String columnName) {
        return isInColumnList(CytoWorkspaceKeys.INTEGER_REVIEW_COLUMN_LIST, columnName);
    }

    /** Whether the review column holds dates. */
    public static boolean isCustomizeDateReviewColumn(String columnName) {
        return isInColumnList(CytoWorkspaceKeys.CUSTOMIZE_DATE_REVIEW_COLUMN_LIST, columnName);
    }

    /**
     * The review status of a record by its state (cyto_records.state): 0 and 1 Analyzed, 2 Checked
     * In, 3 Checked Out, 4 Reviewed (signed off, the state the record search takes for completed).
     * "" for no record (null) or another state, so that the job's own status is shown.
     */
    public static String getStatusForRecord(Integer state) {
        if (state == null) {
            return "";
        }
        switch (state) {
        case 0:
        case 1:
            return "Analyzed";
        case 2:
            return "Checked In";
        case 3:
            return "Checked Out";
        case 4:
            return "Reviewed";
        default:
            return "";
        }
    }

    /** The name of the user with the person id (the sign-in name); "" for null. */
    public static String getUserNameForPersonId(String personId) {
        if (personId == null) {
            return "";
        }
        return NewDatabaseConnectionManager.queryForObject("select username from cyto_users where username = ?",
                new Object[] { personId }, String.class, personId);
    }

    /** What the job console shows of the workflow job; null when there is no such job. */
    public static WorkflowJobConsoleObject getWorkflowJobConsoleForJob(String jobId) {
        WorkflowJob job = WorkflowJob.getWorkflowJob(jobId);
        if (job == null) {
            return null;
        }
        // The display name is the job's GLOBAL_DISPLAY_NAME, or else the one looked up for its
        // microarray.
        Object gdn = job.getProperties().get("GLOBAL_DISPLAY_NAME");
        if (gdn == null && job.getMicroArrayId() != null) {
            gdn = NewDatabaseConnectionManager.queryForObject("select gdn from cyto_microarray where id = ?",
                    new Object[] { job.getMicroArrayId() }, String.class, null);
        }
        Object method = job.getOtherSettings().get("ANALYSIS_METHOD_NAME");
        // The user column shows the name looked up for the job's user id, or "" when there is no
        // user.
        return new WorkflowJobConsoleObject(jobId, job.getName(), job.getStatus(), gdn == null ? null : gdn.toString(),
                job.getSubmissionTime(), getWorkflowTypeName(job.getWorkflowType()),
                job.getUserId() == null ? "" : getUserNameForPersonId(job.getUserId()),
                method == null ? "" : method.toString());
    }

    /** The name of a job's workflow type. */
    private static String getWorkflowTypeName(int type) {
        // Only types 1, 2, 4, 5 and 6 have their own names; any other number, 0 or 3 for example,
        // shows Manual_Reassigned.
        switch (type) {
        case 1:
            return "Automated";
        case 2:
            return "Manual";
        case 4:
            return "Single Cell Reference";
        case 5:
            return "Reanalyzed";
        case 6:
            return "Single Cell";
        default:
            return "Manual_Reassigned";
        }
    }

    /** The records the workflow job produced (an ArrayList). */
    public static List<Record> getRecordsForJob(String jobId) {
        return WorkSpace.getInstance().getRecords().getRecordsForJob(jobId);
    }

    /** The records of each workflow job, by job id, in the order of the ids. */
    public static Map<String, List<Record>> getRecordsForJob(ArrayList<String> jobIds) {
        // The LinkedHashMap keeps the order of the ids. A repeated id is looked up again and keeps
        // its first position.
        Map<String, List<Record>> records = new LinkedHashMap<String, List<Record>>();
        if (jobIds != null) {
            for (String jobId : jobIds) {
                records.put(jobId, getRecordsForJob(jobId));
            }
        }
        return records;
    }

    // ---------------------------------------------------------------- common storage and output folders

    /** The common storage location with a separator at its end; null when none is set. */
    private static String getCommonStorage() {
        String location = AbstractPersistenceType.getInstance().getCommonStorageLocation();
        // A blank location counts as unset. A set location is trimmed and ends with one separator,
        // so callers can append folder names directly.
        return location == null || location.trim().length() == 0 ? null : withSeparator(location.trim());
    }

    /** The folder path with a separator at its end, the folder made when missing. */
    private static String folder(String path) {
        File folder = new File(path);
        // A failure of mkdirs is only logged; the path is still returned with its separator, so
        // callers may get a folder that does not exist.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            objLogger.warn("Cannot make the folder " + path);
        }
        return withSeparator(path);
    }

    /** Whether the common storage location is set and can be written to. */
    public static boolean isCommonStoragePathAccessible() {
        String location = getCommonStorage();
        if (location == null) {
            return false;
        }
        File folder = new File(location);
        // The check makes the folder when it is missing, and is true only when the folder exists
        // afterwards and is writable.
        return (folder.isDirectory() || folder.mkdirs()) && folder.canWrite();
    }

    /**
     * The folder the jobs write their output to: the setting WORKFLOW_OUTPUT_DIRECTORY, else
     * Workflow_Reports in the common storage; with a separator at its end, made when missing. Null
     * when neither is set.
     */
    public static String getWorkflowOutputDirectory() {
        // Example: with no WORKFLOW_OUTPUT_DIRECTORY and storage "/store", the result is
        // "/store/Workflow_Reports/", and that folder is made.
        String directory = getProperty("WORKFLOW_OUTPUT_DIRECTORY");
        if (directory != null && directory.trim().length() > 0) {
            return folder(directory.trim());
        }
        String location = getCommonStorage();
        return location == null ? null : folder(location + "Workflow_Reports");
    }

    /**
     * The folder of the signed-off reports: SignedOff_Reports in the common storage, with a separator
     * at its end, made when missing; null when no common storage is set.
     */
    public static String getSignedOffReportDirectory() {
        String location = getCommonStorage();
        return location == null ? null : folder(location + "SignedOff_Reports");
    }

    /**
     * The folder of a job's signed-off reports in the common storage:
     * SignedOff_Reports/&lt;job folder name&gt;_&lt;job id&gt;; null when no common storage is set.
     */
    public static String getCommonStorageReportPath(String jobFolderName, String jobId) {
        String reports = getSignedOffReportDirectory();
        // Unlike getSignedOffReportDirectory, this path has no separator at its end and its folder
        // is not made. Example: "Run1" and id "42" give "<storage>/SignedOff_Reports/Run1_42".
        return reports == null ? null : reports + jobFolderName + "_" + jobId;
    }

    /**
     * The name of the microarray's sample folder in the job's output: the job's SAMPLE_OUTPUT_DIR,
     * else its GLOBAL_DISPLAY_NAME, else the microarray's name.
     */
    public static String getFolderNameForMicroArrayAndJob(MicroArray microArray, String jobId) {
        WorkflowJob job = WorkflowJob.getWorkflowJob(jobId);
        Object folder = null;
        // An unknown job skips straight to the microarray's name, and a null microarray then gives
        // null.
        if (job != null) {
            folder = job.getProperties().get("SAMPLE_OUTPUT_DIR");
            if (folder == null) {
                folder = job.getProperties().get("GLOBAL_DISPLAY_NAME");
            }
        }
        if (folder == null && microArray != null) {
            folder = microArray.getName();
        }
        return folder == null ? null : folder.toString();
    }

    /** The path of the record's SNP fit (QC) report: its property SNP_FIT_REPORT_PATH; null when it has none. */
    public static String getSnpFitReportPath(Record record) {
        Object path = record == null ? null : record.getProperties().get("SNP_FIT_REPORT_PATH");
        return path == null ? null : path.toString();
    }

    /** Whether the folder has no sub-folder; false when it is no folder. */
    private static boolean hasNoSubFolder(String path) {
        // listFiles returns null for a path that is not a folder or cannot be read, which gives
        // false. An empty folder, or one holding only files, gives true.
        File[] entries = path == null ? null : new File(path).listFiles();
        if (entries == null) {
            return false;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                return false;
            }
        }
        return true;
    }

    /** Whether a job's Samples folder holds no sample folder any more. */
    public static boolean isSamplesFolderEmpty(String samplesPath) {
        return hasNoSubFolder(samplesPath);
    }

    /** Whether a job's output folder holds no folder any more (its Samples folder is gone). */
    public static boolean isOutputFolderEmpty(String outputPath) {
        return hasNoSubFolder(outputPath);
    }

    // ---------------------------------------------------------------- sample attributes

    /** Attributes made in this run (from new sample attribute file columns) not yet saved. */
    private static final List<MicroArrayAttribute> pendingAttributes = new ArrayList<MicroArrayAttribute>();

    /**
     * The name match is exact and case-sensitive, and the first match wins.
     */
    private static MicroArrayAttribute findAttribute(MicroArrayAttribute[] attributes, String name) {
        for (MicroArrayAttribute attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /** The sample attribute of that name (saved or made in this run); null when there is none. */
    public static MicroArrayAttribute getAttribute(String name) {
        // Goes through getMicroArrayAttributes, so every lookup reads the database again and
        // replaces the cached array.
        return name == null ? null : findAttribute(getMicroArrayAttributes(), name);
    }

    /**
     * Takes a new attribute into the attributes: it offers the values typed so far (none yet), is
     * listed by getMicroArrayAttributes and is stored by the next saveAttributeList.
     */
    public static void setListOfValuesForAttrib(MicroArrayAttribute attribute) {
        // A null list becomes an empty, changeable one, so that values can be added to it later.
        if (attribute.getListOfValues() == null) {
            attribute.setListOfValues(new ArrayList<String>());
        }
        synchronized (pendingAttributes) {
            // A name already pending is ignored, so the first attribute added under a name is the
            // one kept.
            if (findAttribute(pendingAttributes.toArray(new MicroArrayAttribute[0]), attribute.getName()) == null) {
                pendingAttributes.add(attribute);
            }
        }
    }

    /** The names of the sample attributes, in alphabetical order when sorted, otherwise in sample attribute table order. */
    public static String[] getMicroArrayAttributeNames(boolean sorted) {
        // Cloned so that sorting does not reorder the cached array that saveAttributeList writes.
        MicroArrayAttribute[] attributes = getMicroArrayAttributes().clone();
        if (!sorted) {
            // The table order uses the absolute order value, so -3 sorts with 3. Arrays.sort on
            // objects is stable, so attributes with equal order keep the name order of the query,
            // with pending ones after them.
            Arrays.sort(attributes, (a, b) -> Integer.compare(Math.abs(a.getOrderInSAFTable()), Math.abs(b.getOrderInSAFTable())));
        }
        String[] names = new String[attributes.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = attributes[i].getName();
        }
        if (sorted) {
            // Names are sorted ignoring case, so "age" comes before "Batch".
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        }
        return names;
    }

    /**
     * Offers the genotype references as values of the attributes that name a sample's reference
     * (Green Sample, Red Sample and Reference), after the values they already offer.
     */
    public static void addGenotypeReferencesToArrtibutes(MicroArrayAttribute[] attributes) {
        List<String> references = WorkSpace.getInstance().getGenotypeReferences().getAllGenotypesReferenceNames();
        List<String> referenceAttributes = Arrays.asList(CGHMessages.getMessage(82651), CGHMessages.getMessage(82652),
                "Green Sample", "Red Sample", "Reference");
        for (MicroArrayAttribute attribute : attributes) {
            if (referenceAttributes.contains(attribute.getName())) {
                // The value list is copied before adding, so a shared list is not changed in
                // place. Existing values keep their order and new references follow, with no
                // duplicates.
                ArrayList<String> values = attribute.getListOfValues() == null ? new ArrayList<String>()
                        : new ArrayList<String>(attribute.getListOfValues());
                for (String reference : references) {
                    if (!values.contains(reference)) {
                        values.add(reference);
                    }
                }
                attribute.setListOfValues(values);
            }
        }
    }

    // ---------------------------------------------------------------- common default settings

    /** The prefix of a stored settings key that is a CytoWorkspaceKeys constant (by its name). */
    private static final String WORKSPACE_KEY_PREFIX = "CytoWorkspaceKeys.";

    /** The stored form of a settings key: a CytoWorkspaceKeys constant by name, other ints as #n, texts as they are. */
    private static String settingsKeyToText(Object key) {
        // An Integer equal to a public int field of CytoWorkspaceKeys is stored under that field's
        // name; when two constants share a value, the first in getFields order is used. An Integer
        // that matches no constant is stored as "#123", and any other key as its text.
        if (key instanceof Integer) {
            for (Field field : CytoWorkspaceKeys.class.getFields()) {
                try {
                    if (field.getType() == int.class && key.equals(field.getInt(null))) {
                        return WORKSPACE_KEY_PREFIX + field.getName();
                    }
                } catch (IllegalAccessException e) {
                    // public constants are always readable
                }
            }
            return "#" + key;
        }
        return String.valueOf(key);
    }

    /** The settings key of its stored form; null for a constant that no longer exists. */
    private static Object settingsKeyFromText(String text) {
        // Constants are resolved by name when the settings are loaded, so a stored setting still
        // finds its constant when the constant's int value changes. A renamed or removed constant
        // gives null, and its row is skipped.
        if (text.startsWith(WORKSPACE_KEY_PREFIX)) {
            try {
                return CytoWorkspaceKeys.class.getField(text.substring(WORKSPACE_KEY_PREFIX.length())).getInt(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        // "#-5" gives -5; other text, such as "CGH" or a design identifier, stays a String key.
        if (text.matches("#-?\\d+")) {
            return Integer.valueOf(text.substring(1));
        }
        return text;
    }

    /**
     * Reads the common default settings (cyto_default_settings) into a HashMap under the workspace
     * key COMMON_DEFAULT_SETTINGS: the CytoWorkspaceKeys settings under their int keys, design
     * identifiers and "CGH"/"SNP" to analysis method ids, each value a text or true/false as saved.
     * When no default genome build is saved, DEFAULT_GENOME_BUILD of the settings file (else hg19)
     * is used.
     */
    public static void loadDeafultSettingsToWorkspace() {
        HashMap<Object, Object> settings = new HashMap<Object, Object>();
        try {
            // A failure of the query is logged, and the map keeps whatever rows were read before
            // it, so the workspace always receives a map.
            NewDatabaseConnectionManager.getJDBCTemplate().query("select key, value, isboolean from cyto_default_settings",
                    rs -> {
                        Object key = settingsKeyFromText(rs.getString("key"));
                        String value = rs.getString("value");
                        if (key != null) {
                            // Rows flagged isboolean become Boolean, with only "true" in any case
                            // being true; other rows stay text.
                            settings.put(key, rs.getBoolean("isboolean") ? (Object) Boolean.valueOf(value) : value);
                        }
                    });
        } catch (RuntimeException e) {
            objLogger.error("Cannot read the default settings", e);
        }
        // Filled here so that getDefaultGenomeBuild and readers of the map always find a build.
        if (settings.get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD) == null) {
            settings.put(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD, getProperty("DEFAULT_GENOME_BUILD", "hg19"));
        }
        WorkSpace.getInstance().set(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS, settings);
    }

    /** Stores the common default settings (the map loadDeafultSettingsToWorkspace reads back); null values are removed. */
    public static void saveDeafultSettingsToDatabase(HashMap<?, ?> settings) {
        if (settings == null) {
            return;
        }
        // Each entry is a separate statement: a null value deletes its row and any other value is
        // upserted as text. Keys that are absent from the map stay in the table.
        for (Map.Entry<?, ?> entry : settings.entrySet()) {
            String key = settingsKeyToText(entry.getKey());
            Object value = entry.getValue();
            if (value == null) {
                NewDatabaseConnectionManager.getJDBCTemplate().update("delete from cyto_default_settings where key = ?", key);
            } else {
                NewDatabaseConnectionManager.getJDBCTemplate().update(
                        "insert into cyto_default_settings (key, value, isboolean) values (?, ?, ?)"
                                + " on conflict (key) do update set value = excluded.value, isboolean = excluded.isboolean",
                        key, value.toString(), value instanceof Boolean);
            }
        }
    }

    /**
     * Removes the microarrays that the failed or aborted jobs were importing: each job's microarray
     * whose import did not complete (IS_IMPORT_COPMPLETE) and that no record uses. With
     * deleteFolders, their folders in the common storage (MicroArrays/&lt;id&gt;) go too.
     */
    public static void removeMicroArraysForFailedWorkflow(boolean deleteFolders, String[] jobIds) {
        if (jobIds == null) {
            return;
        }
        for (String jobId : jobIds) {
            // One query per job; a job with no microarray, or an unknown job, is skipped.
            String microArrayId = NewDatabaseConnectionManager.queryForObject(
                    "select microarrayid from cyto_workflow_job where workflowid = ?", new Object[] { jobId }, String.class,
                    null);
            if (microArrayId == null) {
                continue;
            }
            // A single guarded delete: the row goes only when IS_IMPORT_COPMPLETE is not "true" (a
            // missing flag counts as "false") and no record uses the array. update returns the
            // number of rows removed.
            int removed = NewDatabaseConnectionManager.getJDBCTemplate().update(
                    "delete from cyto_microarray where id = ? and coalesce(properties ->> 'IS_IMPORT_COPMPLETE', 'false') <> 'true'"
                            + " and not exists (select 1 from cyto_records where arrayid = ?)",
                    microArrayId, microArrayId);
            // Folders are deleted only for arrays removed by this call, and only when a common
            // storage is set.
            String location = removed > 0 && deleteFolders ? getCommonStorage() : null;
            if (location != null) {
                deleteFile(location + "MicroArrays" + File.separator + microArrayId);
            }
        }
    }

    // ---------------------------------------------------------------- partners

    /**
     * Tests the Bench Lab CNV account at its address (see testConnectionInDetailForCartageniaUpload):
     * 4 when it signs in, 1 wrong user name or password, 2 the address cannot be reached (or is
     * empty), 3 the proxy refuses, -1 no answer in time.
     */
    public static int testConnectionInDetail(String url, String user, String password) {
        // An empty address gives 2 without any network access.
        if (url == null || url.trim().length() == 0) {
            return 2;
        }
        return testConnectionInDetailForCartageniaUpload(url.trim(), user, password);
    }

    /** Whether the Bench Lab CNV account signs in at its address. */
    public static boolean testConnection(String url, String user, String password) {
        return testConnectionInDetail(url, user, password) == 4;
    }

    /**
     * Checks the settings of the partner chosen for upload (UPLOAD_RECORDS_TO: Bench Lab CNV, else
     * Alissa Interpret) before reports are sent: the address, user and password are set (with
     * testConnection, the Bench Lab CNV account also signs in), at least one report type is
     * chosen, and the sample folder is named by at least one attribute or by a text without
     * special characters. Each problem is added to messages (the first is shown when
     * showMessages). Fills uploadData with the sign-in values (url, username, password) and
     * xmlTags with the partner's configuration properties (property name to the attributes of each
     * of its elements in the partner's DataSet XML).
     */
    public static boolean validateReportsToUpload(boolean testConnection, boolean showMessages,
            HashMap<String, String> uploadData, HashMap<String, ArrayList<HashMap>> xmlTags, ArrayList<String> messages) {
        WorkSpace ws = WorkSpace.getInstance();
        // UPLOAD_RECORDS_TO must equal the first partner's name exactly; any other value, or none,
        // selects the second partner and its workspace keys.
        boolean bench = "Bench Lab CNV".equals(ws.get(CytoWorkspaceKeys.UPLOAD_RECORDS_TO));
        String partner = bench ? "Bench Lab CNV" : "Alissa Interpret";
        // The workspace keys of the chosen partner's url, username and password, read in that
        // order into uploadData under the names below.
        int[] login = bench ? new int[] { 31743, 31744, 31745 } : new int[] { 31879, 31880, 31881 };
        int[] reports = bench ? new int[] { 31739, 31740, 31741, 31742 }
                : new int[] { 31874, 31875, 31876, 31877, 31878, 31914, 31915 };
        int[] folder = bench ? new int[] { 31858, 31859, 31860 } : new int[] { 31883, 31884, 31885 };
        String[] names = { "url", "username", "password" };
        boolean complete = true;
        for (int i = 0; i < login.length; i++) {
            Object value = ws.get(login[i]);
            // Values are stored trimmed, with null as "". complete stays true only when all three
            // are set and not blank.
            uploadData.put(names[i], value == null ? "" : value.toString().trim());
            complete &= value != null && value.toString().trim().length() > 0;
        }
        // The sign-in test runs only for the first partner, and only when all three values are
        // set, because || stops at !complete. A single message covers both missing values and a
        // failed sign-in.
        if (!complete || (testConnection && bench
                && !testConnection(uploadData.get("url"), uploadData.get("username"), uploadData.get("password")))) {
            messages.add(CGHMessages.getPattern(83350, new Object[] { partner }));
        }
        boolean anyReport = false;
        for (int key : reports) {
            // At least one report-type key must read "true". A missing value becomes the text
            // "null", which parses as false.
            anyReport |= Boolean.parseBoolean(String.valueOf(ws.get(key)));
        }
        if (!anyReport) {
            messages.add(CGHMessages.getMessage(80459));
        }
        // When the flag under folder[0] is true, the attribute list under folder[1] must name at
        // least one attribute; "null" and ";" are removed before the blank test, so ";null;"
        // counts as empty. Otherwise a text under folder[2] must hold no special character.
        if (Boolean.parseBoolean(String.valueOf(ws.get(folder[0])))) {
            if (String.valueOf(ws.get(folder[1])).replace("null", "").replace(";", "").trim().length() == 0) {
                messages.add(CGHMessages.getMessage(32244));
            }
        } else if (ws.get(folder[2]) != null && checkSpecialCharsInAttributeNameForCreatingFolder(ws.get(folder[2]).toString())) {
            messages.add(CGHMessages.getMessage(32246));
        }
        // The configuration properties are read even when problems were found, so xmlTags is
        // filled either way.
        readConfigurationProperties(xmlTags);
        if (showMessages && !messages.isEmpty()) {
            // Only the first problem is shown; all of them stay in messages for the caller.
            showMessage(messages.get(0), JOptionPane.ERROR_MESSAGE);
        }
        return messages.isEmpty();
    }

    /** The partner's configuration properties of its DataSet XML: name to the attributes of each element. */
    @SuppressWarnings("rawtypes")
    private static void readConfigurationProperties(HashMap<String, ArrayList<HashMap>> xmlTags) {
        org.jdom2.Element root = CartageniaXMLReader.getRoot();
        // With no root or no configuration element, xmlTags is left unchanged.
        org.jdom2.Element properties = root == null ? null : root.getChild("CartageniaConfigProperties");
        if (properties == null) {
            return;
        }
        for (org.jdom2.Element property : properties.getChildren("property")) {
            HashMap<String, String> attributes = new HashMap<String, String>();
            for (org.jdom2.Attribute attribute : property.getAttributes()) {
                attributes.put(attribute.getName(), attribute.getValue());
            }
            String name = property.getAttributeValue("name");
            if (name != null) {
                // Several property elements may share a name. Each adds its own attribute map to
                // that name's list, in document order, and an element without a name is skipped.
                xmlTags.computeIfAbsent(name, k -> new ArrayList<HashMap>()).add(attributes);
            }
        }
    }
}
