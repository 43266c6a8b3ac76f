package com.telvizo.cgh.util;

import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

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
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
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
import java.util.List;
import java.util.Objects;
import java.util.Properties;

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

    private static final Properties properties = new Properties();

    /** Whether a settings file was loaded; getProperty loads the usual one on first use if not. */
    private static boolean loaded;

    /** The rows of sample attribute files read so far, shared by the sample screens and tasks. */
    private static final ArrayList<SAFRowData> safData = new ArrayList<SAFRowData>();

    /** The attributes that getMicroArrayAttributes read last. */
    private static MicroArrayAttribute[] microArrayAttributes = new MicroArrayAttribute[0];

    /** Loads config/CGHAnalytics.properties from the working directory. */
    public static void loadCGHProperties() {
        loadCGHProperties("config/CGHAnalytics.properties");
    }

    /** Loads the settings file, over the settings loaded before. */
    public static void loadCGHProperties(String path) {
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
            loaded = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String getProperty(String key, String defaultValue) {
        if (!loaded) {
            loadCGHProperties();
        }
        return properties.getProperty(key, defaultValue);
    }

    /** The setting as true or false; the default when it is not set. */
    public static boolean getProperty(String key, boolean defaultValue) {
        String value = getProperty(key, (String) null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /** Sets a setting for this run (the settings file is not changed). */
    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public static void clearProperty(String key) {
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
        String designs = String.join(",", NewDatabaseConnectionManager.getJDBCTemplate().queryForList(
                "select id || '=' || genomebuild from cyto_designs order by id", String.class));
        Object previous = properties.setProperty("DESIGN_DEFAULT_GEML", designs);
        if (previous != null && !Objects.equals(previous, designs)) {
            GEML_DEFAULT_CHANGED_FOR_A_DESIGN = true;
        }
    }

    /** A copy of a serializable object and everything it holds. */
    public static Object deepCopy(Object object) throws IOException, ClassNotFoundException {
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
        File folder = new File(path.replace('\\', '/'));
        return folder.exists() ? folder.getAbsolutePath() : null;
    }

    /** Deletes the file, or the folder with all it holds; a path that does not exist is left. */
    public static void deleteFile(String path) {
        FileUtils.deleteQuietly(new File(path));
    }

    /**
     * The proxy settings (useProxy, proxyHost, proxyPort), applied to the program's HTTP and HTTPS
     * connections when useProxy is true and removed from them otherwise.
     */
    public static HashMap<String, String> getSetProxySetting() {
        HashMap<String, String> proxy = new HashMap<String, String>();
        for (String key : new String[] { "useProxy", "proxyHost", "proxyPort" }) {
            proxy.put(key, getProperty(key, ""));
        }
        for (String scheme : new String[] { "http", "https" }) {
            if (Boolean.parseBoolean(proxy.get("useProxy"))) {
                System.setProperty(scheme + ".proxyHost", proxy.get("proxyHost"));
                System.setProperty(scheme + ".proxyPort", proxy.get("proxyPort"));
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
        return proxy;
    }

    /**
     * Signs in to Bench Lab CNV at url (a POST of the form fields username and password): 4 when
     * the server accepts the account, 1 when it refuses it (401, 403), 3 when a proxy asks for its
     * own sign-in (407), 2 for any other answer or an address that cannot be reached, -1 when the
     * server does not answer in time.
     */
    public static int testConnectionInDetailForCartageniaUpload(String url, String user, String pwd) {
        getSetProxySetting();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "username=" + URLEncoder.encode(Objects.toString(user, ""), StandardCharsets.UTF_8)
                    + "&password=" + URLEncoder.encode(Objects.toString(pwd, ""), StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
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
        return getProperty("CYTO_WORKFLOWS_ENABLED", true);
    }

    /** The sample attributes in the database, by name. */
    public static MicroArrayAttribute[] getMicroArrayAttributes() {
        microArrayAttributes = NewDatabaseConnectionManager.getJDBCTemplate().query(
                "select name, type, datatype, listofvalues from cyto_microarray_attributes order by name", (rs, i) -> {
                    Array values = rs.getArray("listofvalues");
                    return new MicroArrayAttribute(rs.getString("name"), rs.getString("type"), rs.getInt("datatype"),
                            values == null ? null : new ArrayList<String>(Arrays.asList((String[]) values.getArray())));
                }).toArray(new MicroArrayAttribute[0]);
        return microArrayAttributes;
    }

    /** Writes the attributes that getMicroArrayAttributes read last back to the database. */
    public static void saveAttributeList() {
        for (MicroArrayAttribute attribute : microArrayAttributes) {
            NewDatabaseConnectionManager.getJDBCTemplate().update(
                    "insert into cyto_microarray_attributes (name, type, datatype, listofvalues) values (?, ?, ?, ?)"
                            + " on conflict (name) do update set type = excluded.type, datatype = excluded.datatype,"
                            + " listofvalues = excluded.listofvalues",
                    ps -> {
                        ps.setString(1, attribute.getName());
                        ps.setString(2, attribute.getType());
                        ps.setInt(3, attribute.getDataType());
                        ps.setArray(4, attribute.getListOfValues() == null ? null
                                : ps.getConnection().createArrayOf("text", attribute.getListOfValues().toArray()));
                    });
        }
    }

    /** The rows of sample attribute files read so far (one list, shared). */
    public static ArrayList<SAFRowData> getSAFDataObject() {
        return safData;
    }

    /**
     * Whether the Global Display Name can be given to the row: no other of the rows has it (unless
     * ivf, as IVF samples share one), nor do the existing names when they are given.
     */
    public static boolean validateGlobalDisplayName(ArrayList<SAFRowData> rows, SAFRowData row, String gdn, boolean ivf,
            List<String> existingNames) {
        if (existingNames != null && existingNames.contains(gdn)) {
            return false;
        }
        for (SAFRowData other : rows) {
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
        try {
            PersistenceManager.getReference().setValue("SAF", "", "SAVE_SAF_ROWS", whiteRows, null);
        } catch (CGHException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the public static method of that name and argument count; null when the call fails. */
    public static Object runExternalUtil(String className, String method, Object[] args) {
        try {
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
}
