/*
 * An Apache Ant task that gathers report files listed in a properties config into one target
 * folder under fixed names, copies an image folder into it, and writes a key=value manifest
 * describing them. execute loads the config, calls copyReportsToZip for each report key, and each
 * call records its target file names in the shared map; createManifestFile then writes that map
 * into the folder. The properties and the map are instance fields that are never cleared, so a
 * second execute on the same object keeps the earlier entries.
 */
package com.telvizo.cyto;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Task;

/**
 * 
 * 
 * Creates a zip folder for distribution of CGH reports to Cartagenia
 * 
 * 
 *
 */
public class ZipFolderCreator extends Task {

	private static final Logger objLogger = Logger
			.getLogger(ZipFolderCreator.class.getName());

	private String cartageniaConfigFilePath;
	private String zipPath;
	/**
	 * Image conversion runs only when this is set and differs from the one value checked in
	 * copyReportsToZip; null also skips it.
	 */
	private  String creatingZipFor;
	/**
	 * Loaded in execute and read by every helper; load adds keys to what is already there.
	 */
	Properties configProperties = new Properties();
	/**
	 * Maps a manifest key to one file name or a comma-joined list of names; null values are
	 * skipped when the manifest is written.
	 */
	HashMap<String, String> mainfestFileContent = new HashMap<String, String>();
	/**
	 * Set at the start of execute; every destination file is resolved under it, so the helpers
	 * must not run before that.
	 */
	private File zipFolder;

	public void setCreatingZipFor(String creatingZipFor) {
		this.creatingZipFor = creatingZipFor;
	}
	public String getCreatingZipFor() {
		return creatingZipFor;
	}
	public String getCartageniaConfigFilePath() {
		return cartageniaConfigFilePath;
	}

	public void setCartageniaConfigFilePath(String cartageniaConfigFilePath) {
		this.cartageniaConfigFilePath = cartageniaConfigFilePath;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	public void execute() {
		objLogger.debug("execute() Started");
		objLogger.debug("zipPath: " + this.zipPath);
		objLogger.debug("cartageniaConfigFilePath: "
				+ cartageniaConfigFilePath);
		// zipPath and cartageniaConfigFilePath must be set first; a null path throws a
		// NullPointerException, which the IOException handler below does not catch.
		zipFolder = new File(zipPath);
		String APP_TYPE = CGHUtil.APPLICATION_NAME;
		// When this setting is on, a fixed application type replaces the application name in the
		// manifest.
		if((CGHUtil.getProperty("OVERRIDE_APP_TYPE_FOR_INTERPRET", false))){
			APP_TYPE = "Agilent CytoGenomics";
		}
		mainfestFileContent.put("APP_TYPE",APP_TYPE);
		FileInputStream fileInputStream = null;
		try {
			// Reading the Cartagenia config File
			objLogger.debug("load cartageniaConfig File:"
					+ cartageniaConfigFilePath);
			fileInputStream = new FileInputStream(cartageniaConfigFilePath);
			// If the config file cannot be read, the IOException goes to the catch below, so
			// nothing is copied and no manifest is written.
			configProperties.load(fileInputStream);
			String patientID = configProperties.getProperty("Patient_ID");
			// With no prefix the names become, for example, "Interval_.xls".
			String patientPrefix = configProperties.getProperty("Patient_Prefix","");
			String sourceID = configProperties.getProperty("Source_ID");
			
			// Report files that are missing or set to NONE are left out of the manifest and zip
			if(configProperties.getProperty("Interval_File") != null && !configProperties.get("Interval_File").equals("NONE"))
				copyReportsToZip("Interval_File", "Interval_"+patientPrefix+".xls");
			if(configProperties.getProperty("Probe_File") != null && !configProperties.get("Probe_File").equals("NONE"))
				copyReportsToZip("Probe_File", "Probe_"+patientPrefix+".xls");
			if(configProperties.getProperty("Interval_LOH_File") != null && !configProperties.get("Interval_LOH_File").equals("NONE"))
				copyReportsToZip("Interval_LOH_File", "LOH_"+patientPrefix+".xls");
			// Always called; copyReportsToZip itself skips a missing or NONE folder, and the null
			// name keeps it out of the manifest.
			copyReportsToZip("Image_Folder", null);
			// Unlike the keys above, NONE is not filtered here; copyReportsToZip skips the copy
			// but still records the target name.
			if(configProperties.getProperty("QC_Report_PDF")!=null){
				copyReportsToZip("QC_Report_PDF", "CGHSNP_FIT_"+patientPrefix+".pdf");
			}
			// Both keys must be present; the two puts store single names, replacing any
			// comma-joined part list copyReportsToZip stored.
			if((configProperties.getProperty("Cyto_Report_PDF")!=null)&&(configProperties.getProperty("Cyto_Report_XML_File")!=null)){
				copyReportsToZip("Cyto_Report_PDF", "CytoReport_"+patientPrefix+".pdf");
				copyReportsToZip("Cyto_Report_XML_File", "CytoReport_"+patientPrefix+".xml");
				mainfestFileContent.put("Cyto_Report_PDF", "CytoReport_"+patientPrefix+".pdf");
				mainfestFileContent.put("Cyto_Report_XML_File", "CytoReport_"+patientPrefix+".xml");
			}
			String genomeBuild = configProperties.getProperty("Genome_Build");
			// Nr_Of_Regions defaults to "0"; a missing Genome_Build or Patient_ID is stored as
			// null and later left out of the manifest.
			String nrOfRegions = configProperties.getProperty(
					"Nr_Of_Regions", "0");
			mainfestFileContent.put("Genome_Build", genomeBuild);
			mainfestFileContent.put("Nr_Of_Regions", nrOfRegions);
			mainfestFileContent.put("Patient_ID", patientID);
			/*
			 * Spec: if condition checks that sourceID should not be null and
			 * length should be #0. If SourceID is not available/null, it
			 * should not sent in meta file
			 */
			if ( (sourceID != null) && (sourceID.trim().length() > 0)) {
				mainfestFileContent.put("Source_ID", sourceID.trim());
			}
			createManifestFile();

		} catch (IOException e) {
			// Errors are logged under code 1000 and not rethrown, so the Ant build goes on.
			objLogger.error(new CGHException(
					1000, e).toString());
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
		objLogger.debug("execute() end");
	}

	/**
	 * Writes the collected manifest entries as key=value lines into the zip folder.
	 */
	private void createManifestFile() {
		objLogger.debug("createManifestFile() started");
		
		// Meta file name comes from property meta_filename
		String metaFileName = configProperties.getProperty("meta_filename","MANIFEST.txt");
		File manifestFile = CytoUtil.getCanonicalizedFile(zipFolder, metaFileName, false);
		// The writer below appends, so deleting first keeps lines from an earlier run out of the
		// file; delete also returns false when no file exists yet.
		if(!manifestFile.delete()){
			objLogger.debug("manifest file will not be deleted.");
		}
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;

		try {
			fileWriter = new FileWriter(manifestFile, StandardCharsets.UTF_8, true);
			bufferedWriter = new BufferedWriter(fileWriter);

			// HashMap iteration order is unspecified, so the manifest line order can vary between
			// runs. Entries with a null value are skipped, because contains is called on it.
			for (Map.Entry<String, String> entry : mainfestFileContent.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				objLogger.debug("key: " + key + " value: " + value);
				if (value == null) {
					continue;
				}
				// A comma list gives one line per part, such as "Interval_File=Interval_Pchr1.xls"
				// and "Interval_File=Interval_Pchr2.xls".
				if (value.contains(",")) {
					String[] fileNames = value.split(",");
					if (fileNames != null && fileNames.length > 0) {
						for (String split : fileNames) {
							objLogger.debug(key + "=" + split);
							bufferedWriter.write(key + "=" + split + "\n");
						}
					}
				} else {
					objLogger.debug(key + "=" + value);
					bufferedWriter.write(key + "=" + value + "\n");
				}
			}
		} catch (IOException e) {
			objLogger.error(new CGHException(
					1000, e).toString());
		} finally {
			// Flushing must come before fileWriter is closed, or lines still in the buffer would
			// never reach the file.
			if (bufferedWriter != null) {
				try {
					bufferedWriter.flush();
				} catch (IOException e) {
					objLogger
							.error(new CGHException(
									1000, e)
									.toString());
				}
			}
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					objLogger
							.error(new CGHException(
									1000, e)
									.toString());
				}
			}
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					objLogger
							.error(new CGHException(
									1000, e)
									.toString());
				}
			}
		}
		objLogger.debug("createManifestFile() end");
	}

	/**
	 * @param maniFestFileKey
	 * @param fileName
	 */
	private void copyReportsToZip(String maniFestFileKey, String fileName) {
		// Copies each existing comma-separated source path into zipFolder under a name built from
		// fileName, or copies a whole image folder, then records the resulting names in the
		// manifest map.
		objLogger.debug("copyReportsToZip() started for: " + maniFestFileKey);
		// Counts only parts whose input exists, so a missing file leaves no gap in the _part
		// numbers.
		int count = 1;
		String value = configProperties.getProperty(maniFestFileKey);
		StringBuilder multipleFileName = new StringBuilder();
		
		// With a single part this stays the manifest value, since no copied file name is appended.
		multipleFileName.append(fileName);
		if (value != null && !value.equals("NONE")) {
			if (!maniFestFileKey.equalsIgnoreCase("Image_Folder")) {
				/**
				 * If the property key has multiple files This code will copy
				 * all the files at the zip Folder Multiple files are comma +
				 * separated
				 */
				String[] parValues = value.split(",");
				if (parValues != null && parValues.length > 0) {
					// A single part is copied under fileName unchanged.
					String targetFileName = fileName;
					for (String split : parValues) {
						File inputFile = CytoUtil.getCanonicalizedFile(null, split, false);
						// A missing input is skipped without a log entry and does not advance
						// count.
						if (inputFile.exists()) {
							if (parValues.length > 1) {
								/**
								 * If the property key has multiple files
								 * append count to the file name of target
								 * folder
								 */

								if(split.contains("chr")) {
									// The text from the last "chr" onward replaces the extension:
									// fileName "Interval_P.xls" with part "/d/s_chr1.xls" gives
									// "Interval_Pchr1.xls".
									targetFileName = fileName.replace(".xls", "")
											+ split.substring(split
											.lastIndexOf("chr"));
								}else {
									// For the second existing part, "Interval_P.xls" becomes
									// "Interval_P_part2.xls".
									targetFileName = fileName.replace(".xls",
											"_part"+count+ ".xls");
								}
								// The parts replace fileName, which no copied file has, so two
								// parts give "Interval_Pchr1.xls,Interval_Pchr2.xls".
								if (count == 1) {
									multipleFileName.setLength(0);
								} else {
									multipleFileName.append(",");
								}
								multipleFileName.append(targetFileName);
							}
							File destination = CytoUtil.getCanonicalizedFile(
									zipFolder, targetFileName, false);
							try {
								CGHUtil.copyFile(inputFile, destination);
							} catch (IOException e) {
								// A failed copy is logged and the loop continues; count still
								// advances and the name stays in the list.
								objLogger.error(new CGHException(
										1000, e)
										.toString());
							}
							count = count + 1;
						}
					}
				}
			} else {
				File folder = CytoUtil.getCanonicalizedFile(null, value, true);
				// Images always go into an "Images" subfolder of zipFolder.
				File destination = CytoUtil.getCanonicalizedFile(zipFolder, "Images", true);
				try {
					copyDirectory(folder, destination);
					if(getCreatingZipFor() !=null && !getCreatingZipFor().equals("Alissa Interpret")){
							// Adjusts the copied images to the Cartagenia format
							CytoUtil.convertImageAsPerCartagenia(destination);
					}
				} catch (IOException e) {
					objLogger.error(new CGHException(
							1000, e).toString());
				}
			}
		} else {
			objLogger.debug("value for maniFestFileKey is NONE");
		}
		// Only named reports reach the manifest; even for a missing or NONE value the initial
		// fileName is recorded.
		if (fileName != null) {
			String fileNameComma = multipleFileName.toString();
			mainfestFileContent.put(maniFestFileKey, fileNameComma);
			objLogger.debug("Added to Map:" + maniFestFileKey + " value:"
					+ fileNameComma);
		}

	}

	/**
	 * @param source
	 * @param destination
	 * @throws IOException
	 */
	private void copyDirectory(File source, File destination)
			throws IOException {

		// Copies a file or directory tree recursively; each level's directory is created before
		// its children are copied, and mkdir makes only one level.
		if (source.isDirectory()) {
			if (!destination.exists()) {
				boolean flag = destination.mkdir();
				objLogger.debug("File " + destination.getName()
						+ " created in copyDirectory() API? = " + flag);
			}

			// list returns null on an I/O error, in which case nothing under this directory is
			// copied.
			String files[] = source.list();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String fileName =files[i];
					// Strip the sign-off marker from the copied file names
					if(fileName.contains("_Signed Off")){
						fileName = fileName.replace("_Signed Off", "");
					}
					// The source keeps the original name; only the destination uses the stripped
					// one.
					File srcFile = new File(source, files[i]);
					File destFile = new File(destination, fileName);
					copyDirectory(srcFile, destFile);
				}
			}

		} else {
			// A plain file is copied directly, including when the configured image path is itself
			// a file.
			CGHUtil.copyFile(source, destination);
		}

	}
}
