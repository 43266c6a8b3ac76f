/*
 * Moves a fixed list of partner settings, driven by the KEYS table, between the WorkSpace
 * singleton and UserSettings. keepWorkspaceSettings copies workspace values out before the user
 * settings are saved, and loadIntoWorkspace copies them back at start-up, turning check-box values
 * into Booleans. prepareUploadProcess separately writes a properties file describing how to launch
 * the upload child process with this JVM and class path. It records that file's location in the
 * program's properties under PROCRESS_CONFIG_WORKFLOW.
 */
package com.telvizo.cgh.util;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The partner settings of the Admin page (Bench Lab CNV, Alissa Interpret, Custom Partner), which
 * the screens keep in the workspace: kept in the user's settings when these are saved, and put back
 * in the workspace when the program starts. Also prepares the settings of the child process that
 * uploads to Bench Lab CNV.
 */
public class PartnerSettings {

	private static final Logger objLogger = Logger.getLogger(PartnerSettings.class.getName());

	/** Workspace key, user setting, and whether the value is true/false (else text). */
	private static final Object[][] KEYS = {
			// Bench Lab CNV: address, user, password, report check boxes, upload after sign-off,
			// folder named by attributes / the attributes / the folder text
			{ 31743, "BenchLabCNV.url", false }, { 31744, "BenchLabCNV.user", false },
			{ 31745, "BenchLabCNV.password", false }, { 31739, "BenchLabCNV.cytoReport", true },
			{ 31740, "BenchLabCNV.probeReport", true }, { 31741, "BenchLabCNV.intervalReport", true },
			{ 31742, "BenchLabCNV.aberrationLOHReport", true },
			{ CytoWorkspaceKeys.AFTER_SIGN_OFF, "BenchLabCNV.uploadAfterSignOff", true },
			{ 31858, "BenchLabCNV.folderByAttributes", true }, { 31859, "BenchLabCNV.folderAttributes", false },
			{ 31860, "BenchLabCNV.folderText", false },
			// Alissa Interpret: the settings file's address, client key and secret, user, password,
			// reports, upload after sign-off, folder
			{ 31879, "AlissaInterpret.url", false }, { 31886, "AlissaInterpret.clientKey", false },
			{ 31887, "AlissaInterpret.clientSecretPassword", false }, { 31880, "AlissaInterpret.user", false },
			{ 31881, "AlissaInterpret.password", false }, { 31874, "AlissaInterpret.cytoReport", true },
			{ 31875, "AlissaInterpret.probeReport", true }, { 31876, "AlissaInterpret.intervalReport", true },
			{ 31877, "AlissaInterpret.aberrationLOHReport", true }, { 31878, "AlissaInterpret.qcReport", true },
			{ 31914, "AlissaInterpret.loopDesignReport", true }, { 31915, "AlissaInterpret.ploidyReport", true },
			{ 31882, "AlissaInterpret.uploadAfterSignOff", true },
			{ 31883, "AlissaInterpret.folderByAttributes", true },
			{ 31884, "AlissaInterpret.folderAttributes", false }, { 31885, "AlissaInterpret.folderText", false },
			// Custom Partner: its settings as JSON (with its token or password, so kept encrypted)
			{ 31916, "CustomPartner.settingsWithPassword", false } };

	/** Copies the partner settings of the workspace into the user's settings (saved with them). */
	public static void keepWorkspaceSettings() {
		WorkSpace ws = WorkSpace.getInstance();
		// Each KEYS row is read as {Integer workspace key, String setting name, Boolean flag}; a
		// row of another shape fails here with a ClassCastException at run time.
		for (Object[] key : KEYS) {
			// Every key is copied, absent ones as null. Other values go in as their toString text,
			// e.g. Boolean.TRUE as "true".
			Object value = ws.get((Integer) key[0]);
			UserSettings.setProperty((String) key[1], value == null ? null : value.toString());
		}
	}

	/**
	 * Puts the partner settings kept in the user's settings into the workspace, with the common
	 * default settings (COMMON_DEFAULT_SETTINGS) the Interpret settings and uploads read.
	 */
	public static void loadIntoWorkspace() {
		WorkSpace ws = WorkSpace.getInstance();
		// The common default settings are loaded only when the workspace does not hold them yet,
		// so an earlier load is not repeated.
		if (ws.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS) == null) {
			CGHUtil.loadDeafultSettingsToWorkspace();
		}
		for (Object[] key : KEYS) {
			String value = UserSettings.getProperty((String) key[1]);
			if (value != null) {
				// Flagged rows become Booleans through Boolean.valueOf, so only "true" in any
				// letter case gives true, while "yes" or "1" gives false. Other rows stay text,
				// and a setting never kept leaves the workspace value as it is.
				ws.set((Integer) key[0], (Boolean) key[2] ? (Object) Boolean.valueOf(value) : value);
			}
		}
	}

	/**
	 * Unless the settings name one (PROCRESS_CONFIG_WORKFLOW), writes the settings of the Bench Lab
	 * CNV upload process (temp/PartnerUploadProcess.properties: this Java, the program's class path,
	 * its log4j settings) and names it for this run.
	 */
	public static void prepareUploadProcess() {
		// A non-blank value, whether configured or set by an earlier call in this run, skips the
		// whole step, so the file is written at most once while that property holds.
		if (CGHUtil.getProperty("PROCRESS_CONFIG_WORKFLOW", "").trim().length() > 0) {
			return;
		}
		Properties process = new Properties();
		// The child runs with the same Java installation as this program; the same value fills
		// both the normal and the _DEV entries.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		String classPath = getClassPath();
		// A file URI resolved against the working directory, the URL form log4j's configuration
		// property takes.
		String log4j = "-Dlog4j.configuration=" + new File("config/PartnersLog4j.properties").toURI();
		process.setProperty("JAVA", java);
		process.setProperty("JAVA_DEV", java);
		process.setProperty("CLASSPATH", classPath);
		process.setProperty("CLASSPATH_DEV", classPath);
		process.setProperty("LOG4J_CARTAGENIA_CONFIG", log4j);
		File file = new File("temp", "PartnerUploadProcess.properties");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			process.store(out, "The Bench Lab CNV upload process");
			// The path is recorded only after the file was stored, so a failed write leaves the
			// property unset and the next call tries again.
			CGHUtil.setProperty("PROCRESS_CONFIG_WORKFLOW", file.getAbsolutePath());
		} catch (IOException e) {
			objLogger.error("Cannot write " + file, e);
		}
	}

	/** The class path the program was loaded from. */
	private static String getClassPath() {
		ClassLoader loader = PartnerSettings.class.getClassLoader();
		// On Java 9 and later the application class loader is not a URLClassLoader, so the
		// java.class.path property is used instead.
		if (loader instanceof URLClassLoader) {
			List<String> paths = new ArrayList<String>();
			for (URL url : ((URLClassLoader) loader).getURLs()) {
				try {
					paths.add(new File(url.toURI()).getPath());
				} catch (URISyntaxException | IllegalArgumentException e) {
					// A URL that is not a valid URI falls back to its raw path, which may keep
					// percent escapes such as %20.
					paths.add(url.getPath());
				}
			}
			if (!paths.isEmpty()) {
				return String.join(File.pathSeparator, paths);
			}
		}
		return System.getProperty("java.class.path");
	}
}
