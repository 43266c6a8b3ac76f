/*
 * doJob reads the partner settings (JSON) and the record list from the workspace, picks the output
 * folder, and calls zip for each signed-off record. zip creates the archive, and add copies the
 * report tree into it. In the local case the job ends with a dialog. In the upload case it stores
 * the zip list in the workspace and then runs the upload command, which perform runs synchronously
 * through CGHUIManager.runCommand.
 */
package com.telvizo.cartagenia.workers;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.CustomPartnerEntity;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Zips the reports of each signed-off record of RECORDS_TO_SIGN_OFF for the custom partner of the
 * settings (workspace key 31916): one &lt;record name&gt;.zip of the reports in the record's signed-off report
 * folder (REPORT_PATH). Records not signed off are left out. When the partner takes uploads
 * (UPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF), the zips, made in a temporary folder, are listed in
 * ZIP_FILES_TO_BE_UPLOADED_ON_CUSTOM_PARTNER_AFTER_SIGN_OFF and the command
 * UPLOAD_REPORTS_ZIP_TO_CUSTOM_PARTNERS uploads them; otherwise they are saved in the partner's
 * folder and the user is told where.
 */
public class WCreateCustomPartnersZipFilesAfterSignOff extends Worker {

	private static Logger objLogger = Logger.getLogger(WCreateCustomPartnersZipFilesAfterSignOff.class.getName());

	/** What the Bench Lab CNV and Alissa Interpret uploads leave beside the reports: their settings (with credentials), log and answer. */
	private static final List<String> PARTNER_FILES = Arrays.asList("PartnersConfigFile.properties", "PartnersLog.log",
			"BenchLabCNV_Response.html");

	/**
	 * Returns false when the settings or records are missing, the settings do not parse, no record
	 * is signed off, or a folder or zip step fails. Returns true once the zips were saved or
	 * handed on. The suppression covers the unchecked cast of the workspace list to List<Record>.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean doJob() {
		WorkSpace ws = WorkSpace.getInstance();
		Object settings = ws.get(31916);
		Object records = ws.get(CytoWorkspaceKeys.RECORDS_TO_SIGN_OFF);
		if (settings == null || !(records instanceof List)) {
			return false;
		}
		CustomPartnerEntity partner;
		try {
			partner = new ObjectMapper().readValue(settings.toString(), CustomPartnerEntity.class);
		} catch (IOException e) {
			objLogger.error(new CGHException(e));
			return false;
		}
		boolean upload = Boolean.TRUE.equals(ws.get(CytoWorkspaceKeys.UPLOAD_TO_CUSTOM_PARTNER_AFTER_SIGN_OFF));
		ArrayList<File> zipFiles = new ArrayList<File>();
		try {
			// Each upload run gets a new temporary directory. The local folder is created here
			// when absent; a path that exists but is not a directory throws, since mkdirs then
			// fails.
			File folder = upload ? Files.createTempDirectory("CustomPartner").toFile() : localFolder(partner);
			if (!folder.isDirectory() && !folder.mkdirs()) {
				throw new IOException("Cannot make the folder " + folder);
			}
			for (Record record : (List<Record>) records) {
				// A signed-off record without reports throws from zip and ends the whole batch,
				// leaving the zips already written in the folder.
				if (record.isSignOut()) {
					zipFiles.add(zip(record, folder));
				}
			}
			if (zipFiles.isEmpty()) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(31872),
						CGHMessages.getPattern(31856, new String[] { partner.getCustomPartnerName() }),
						JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			if (!upload) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						zipFiles.size() + " report archive(s) saved in " + folder.getPath(),
						CGHMessages.getPattern(31856, new String[] { partner.getCustomPartnerName() }),
						JOptionPane.INFORMATION_MESSAGE);
				return true;
			}
		} catch (IOException e) {
			// Parse failures earlier are only logged, but errors from folder creation, missing
			// reports or zip writing also reach the user, as the exception text under title
			// message 2005.
			objLogger.error(new CGHException(e));
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), e.getMessage(),
					CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The list is stored before perform so it is in place when the upload command runs. This
		// job returns true whatever that command returns; its result is left under workspace key
		// 21177.
		ws.set(CytoWorkspaceKeys.ZIP_FILES_TO_BE_UPLOADED_ON_CUSTOM_PARTNER_AFTER_SIGN_OFF, zipFiles);
		CGHUIManager.getInstance().perform("UPLOAD_REPORTS_ZIP_TO_CUSTOM_PARTNERS", null);
		return true;
	}

	/** The partner's folder of saved archives: its storage path, else CustomPartners/&lt;name&gt; in the common storage. */
	private static File localFolder(CustomPartnerEntity partner) {
		String path = partner.getStoragePath();
		if (path == null || path.trim().isEmpty()) {
			// The common storage location is joined straight to "CustomPartners", with no
			// separator added between them.
			path = AbstractPersistenceType.getInstance().getCommonStorageLocation() + "CustomPartners" + File.separator
					+ partner.getCustomPartnerName();
		}
		return new File(path.trim());
	}

	/** &lt;record name&gt;.zip in the folder, of the reports in the record's signed-off report folder. */
	private static File zip(Record record, File folder) throws IOException {
		// The characters \ / : * ? " < > | become underscores, so record "A/B:1" gives A_B_1.zip.
		// Two names that map to the same file name write the same archive, and the later one
		// replaces the earlier.
		File zip = new File(folder, record.getName().replaceAll("[\\\\/:*?\"<>|]", "_") + ".zip");
		Object reportPath = record.getProperties().get("REPORT_PATH");
		File reports = reportPath == null ? null : new File(reportPath.toString());
		// list() is null when the path is not a readable directory; that case and an empty folder
		// both throw before the zip file is opened.
		String[] files = reports == null ? null : reports.list();
		if (files == null || files.length == 0) {
			throw new IOException("The signed-off record " + record.getName() + " has no reports");
		}
		// try-with-resources closes the archive even when add throws, so a partly written file can
		// stay behind.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			add(out, reports, "");
		}
		return zip;
	}

	/**
	 * Walks the folder depth first, naming each entry by its path under the report folder with /
	 * separators, such as sub/plot.png. The PARTNER_FILES names are skipped at any depth, and
	 * empty subfolders get no entry.
	 */
	private static void add(ZipOutputStream out, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				add(out, file, prefix + file.getName() + "/");
			} else if (!PARTNER_FILES.contains(file.getName())) {
				out.putNextEntry(new ZipEntry(prefix + file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
	}
}
