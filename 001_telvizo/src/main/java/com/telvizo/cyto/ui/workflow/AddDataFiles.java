/*
 * Builds the rows of the sample import table from selected data files. It gathers file paths,
 * barcodes and display names, then reads each file's first three lines for the barcode, grid name,
 * genome build and date. From those it resolves a design identifier against the workspace designs
 * and any supplied design files, and asks the user about duplicate or already imported arrays.
 * setSelectedFiles and setSelectedSingleCellFEFiles fill the per-row field arrays and call
 * setParameters, which keeps rows whose importFlag is set and hands them to editColumnsDialog;
 * that method appends them to the shared SampleParameters singleton or, when fromAddDesign is set,
 * updates its rows marked "Not Found". refreshStatus later re-derives one stored row's status and
 * genome build after settings change, and array names pass between steps as the pipe-separated
 * CHANGE_ARRAY_NAMES workflow parameter.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.Designs;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.dialogs.DyeFlipDialog;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

public class AddDataFiles {

	/**
	 * Taken from the workspace when the object is built, so the panel must be registered before
	 * construction; setParameters clears it when there is no header to import.
	 */
	private NewImportSamplesParamPanel importSampleDialog = (NewImportSamplesParamPanel) WorkSpace.getInstance().get(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL);
	/**
	 * Shared table of all rows already imported; this class reads design status, display names and
	 * file paths from it and writes new or refreshed rows back into it.
	 */
	private SampleParameters sampleParameters = SampleParameters.getInstance();

	private WorkSpace workSpace = WorkSpace.getInstance();

	private static Logger logger = Logger.getLogger(AddDataFiles.class.getName());

	/** barcodes field. */
	private String[] barcodes = null;

	/** display names mapped for the arrays. */
	private String[] mappedSAFRows = null;

	/** filePath field. */
	private String[] filePaths = null;

	/** headers field. */
	private String[] headers = null;
	
	/** designIdentifiers field. */
	private String[] designIdentifiers = null;

	/** gridNames field. */
	private String[] gridNames = null;

	/** gridGenomeBuilds field. */
	private String[] gridGenomeBuilds = null;

	/** grid date field. */
	private String[] gridDates = null;

	/** genome builds as read from the files. */
	private String[] actualGridGenomeBuilds = null;

	/** design identifiers as read from the files. */
	private String[] actualDesignIdentifier = null;

	/** default genome build. */
	private String defaultGenomeBuild = null;

	/** All samples set of parameters stored. */
	private Object[][] tableValues;

	/** fromAddDesign field. */
	private boolean fromAddDesign = false;

	/** overwriteArrays field. */
	private boolean overwriteArrays = false;

	/** <code>allowAnalysisWithDiffDesignAsFE</code> field */
	private boolean allowAnalysisWithDiffDesignAsFE = false;

	/** <code>allowGBOtherThanDefault</code> field */
	private boolean allowGBOtherThanDefault = false;

    /**
     * Design identifier to the Object[] returned by CGHUtil.designFileFound; later code reads slot
     * 0 as the design file (path via toString or cast to File) and slot 1 as its genome build.
     */
    private HashMap<String, Object[]> designFiles; 
	/** imported sample header infos. */
	private HashMap<?, ?>[] sampleInfos = null;

	/** design file unique grid design ID and file location correspondance. */
	private HashMap<String, String> designFilePaths = new HashMap<String, String>();

	/** design file and which species of design mapping. */
	private HashMap<String, String> designSpecies = new HashMap<String, String>();

	/** design file and which genome of design mapping. */
	private HashMap<String, String> designGenomes = new HashMap<String, String>();

	/** design file and which type of design mapping. */
	private HashMap<String, String> designTypes = new HashMap<String, String>();

	/** design file and whether it is a snp design mapping. */
	private HashMap<String, String> isSNPDesigns = new HashMap<String, String>();

	/**
	 * Filled together with the five maps above by CGHUtil.setDesignForImport, all keyed by design
	 * identifier, and read back per row by setOtherValues.
	 */
	private HashMap<String, String> designGenomeBuild = new HashMap<String, String>();

	/** arrays to be imported flags. */
	private boolean[] importFlag = null;

	/**
	 * Instantiates a new import data files.
	 * 
	 * @param fromAddDesign boolean
	 */
	public AddDataFiles(final boolean fromAddDesign) {
		this.fromAddDesign = fromAddDesign;
		// When no default settings are in the workspace yet, they are loaded once and read again,
		// so the three values below come from the stored defaults.
		Object obj = workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		if (obj == null) {
			CGHUtil.loadDeafultSettingsToWorkspace();
			obj = workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		}

		// Fallback empty map: if the settings still cannot be found every lookup below returns
		// null and the fields keep their initial values (null build, both flags false).
		HashMap<String, Object> settings = new HashMap<String, Object>(15);

		if (obj != null) {
			settings = (HashMap<String, Object>) obj;
		}

		// Genome Build
		obj = (Object) settings.get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD);

		if (obj != null) {
			this.defaultGenomeBuild = obj.toString();
		}

		obj = (Object) settings.get(CytoWorkspaceKeys.ALLOW_ANALYSIS_WITH_DIFF_DESGN_AS_FE);
		if (obj != null) {
			// Boolean.parseBoolean yields true only for the text "true" in any case, so any other
			// stored value leaves the preference off.
			this.allowAnalysisWithDiffDesignAsFE = Boolean.parseBoolean(obj.toString());
		}

		obj = (Object) settings.get(CytoWorkspaceKeys.ALLOW_GENOME_BUILD_OTHER_THAN_DEFAULT);
		if (obj != null) {
			this.allowGBOtherThanDefault = Boolean.parseBoolean(obj.toString());
		}
	}

	/**
	 * Sets the selected files.
	 * 
	 * @param existingFiles the existing files
	 * @param isContinue the is continue
	 * @param headerFiles the header files
	 * @param designFilesList the design files
	 * @param barCodes the bar codes
	 * @param mappedSafRows the mapped safrows
	 * @param filePathsList the file paths list
	 * @param setParametersWarningMsgs pipe separated array names
	 * @return Object[][] values
	 */
	public Object[][] setSelectedFiles(final ArrayList<File> existingFiles,
			final boolean isContinue,
			final ArrayList<File> headerFiles,
			final ArrayList<File> designFilesList,
			final ArrayList<String> barCodes,
			final ArrayList<String> mappedSafRows,
			final ArrayList<String> filePathsList, String setParametersWarningMsgs) {
		// When non-empty this pipe-separated list, which ends with '|', is saved as the array
		// names instead of the header paths; "A|B|" is saved as "A|B".
		String arrayNameList = setParametersWarningMsgs;
		final int count = 0;

		// Only the null test is made on existingFiles; the header, barcode and name arrays are
		// built from the other lists.
		if (existingFiles != null) {
			String[] hdrs = null;
			
			hdrs = new String[headerFiles.size()];

			// List.toArray reuses the given array only if the list fits in it and otherwise
			// returns a new array of the list's size, so each field array ends up as long as its
			// source list.
			hdrs = filePathsList.toArray(hdrs);
			this.filePaths = new String[headerFiles.size()];
			this.filePaths = filePathsList.toArray(this.filePaths);

			this.barcodes = new String[headerFiles.size()];
			this.barcodes = barCodes.toArray(this.barcodes);

			this.mappedSAFRows = new String[headerFiles.size()];
			this.mappedSAFRows = mappedSafRows.toArray(this.mappedSAFRows);

			if (!designFilesList.isEmpty()) {
				CGHUtil.designFileFound(designFilesList,true);
			}
			// Only design files that exist on disk are handed to designFileFound for the design
			// map.
			ArrayList<String> designFilePaths = new ArrayList<String>();
			for (int i = 0; i < designFilesList.size(); i++) {
				if (((File) designFilesList.get(i)).exists()) {
					designFilePaths.add(designFilesList.get(i).getAbsolutePath());
				}
			}

			// With design files supplied, the rows to process are no longer the selected data
			// files but the rows already in SampleParameters whose design status is "Not Found";
			// for 5 rows of which 2 are "Not Found", headers, barcodes and names become 2 long. If
			// none is "Not Found" there is nothing to resolve and null is returned.
			if (!designFilesList.isEmpty()) {
				
				designFiles = CGHUtil.designFileFound(designFilePaths, false);
				int designCount = 0;
				for (int i = 0; i < sampleParameters.getLength(); i++) {
					if (sampleParameters.getDesignStatus(i).equals("Not Found")) {
						designCount += 1;
					}
				}
				if (designCount == 0) {
					return null;
				}
				hdrs = new String[designCount];
				barcodes = new String[designCount];
				mappedSAFRows = new String[designCount];
				int index = 0;
				for (int i = 0; i < sampleParameters.getLength(); i++) {
					if (sampleParameters.getDesignStatus(i).equals("Not Found")) {
						hdrs[index] = sampleParameters.getFilePath(i);
						barcodes[index] = sampleParameters.getArrayId(i);
						mappedSAFRows[index] = sampleParameters.getGlobalDisplayNameById(i);
						index++;
					}
				}
			}
			// count is 0, so this returns null when there is no header at all, which also keeps
			// the headers.length - 1 index below from going negative.
			if (hdrs.length == count) {
				return null;
			}
			headers = hdrs;

			StringBuilder arrayNames = new StringBuilder();
			// Joins the headers with '|' and no trailing separator: {"a","b","c"} becomes "a|b|c".
			for (int i = 0; i < headers.length - 1; i++) {
				arrayNames.append(headers[i] + "|");
			}
			arrayNames.append(headers[headers.length - 1]);
			// The substring keeps everything before the last '|', so the given list must contain
			// at least one '|'.
			if (arrayNameList.length() > 0) {
				CGHUtil.saveParameterInCurrentWorkflow(508, "CHANGE_ARRAY_NAMES",
						"CHANGE_ARRAY_NAMES", "String", arrayNameList.substring(0, arrayNameList.lastIndexOf("|")));
			} else {
				CGHUtil.saveParameterInCurrentWorkflow(508, "CHANGE_ARRAY_NAMES",
						"CHANGE_ARRAY_NAMES", "String", arrayNames.toString());
			}

			// Saving the names changes the selected workflow, so the backup copy is taken after
			// that save and the workflow is marked clean with the new value included.
			workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			workSpace.getSelectedWorkflow().setDirtyWorkflowFlag(false);

			// setParameters works on the headers, barcodes and mappedSAFRows fields set above, not
			// on its arguments, so they must be assigned before this call.
			return setParameters(false, designFilesList);
		}
		return null;
	}

	/**
	 *
	 * @param chipInfoFiles
	 * @param mappedSafRows
	 * @return
	 */
	public Object[][] setSelectedSingleCellFEFiles(final ArrayList<File> chipInfoFiles, final ArrayList<String> mappedSafRows, String setParametersWarningMsgs, ArrayList<File> designFiles, ArrayList<File> feFiles) {

		// Counts .txt files that no longer exist when the row loop reaches them; if every row
		// failed this way, the method returns null further down.
		int errCount = 0;
		String arrayNameList = "";
		StringBuilder arrayNames = new StringBuilder();
		if (chipInfoFiles != null) {

			final ArrayList<File> txtFiles = new ArrayList<File>();
			final ArrayList<File> xmlFiles = new ArrayList<File>();
			// .txt files are data rows and .xml files are design files, chosen by path suffix in any case.
			// Missing files and other suffixes are ignored.
			for (int i = 0; i < chipInfoFiles.size(); i++) {
				if (((File) chipInfoFiles.get(i)).exists()) {
					if (((File) chipInfoFiles.get(i)).getAbsolutePath().toLowerCase().endsWith("txt")) {
						txtFiles.add(chipInfoFiles.get(i));
					} else if (((File) chipInfoFiles.get(i)).getAbsolutePath().toLowerCase().endsWith("xml")) {
						xmlFiles.add(chipInfoFiles.get(i));
					}
				}
			}
			// Rows are the .txt files only; mappedSafRows is indexed by the position of a file
			// among the .txt files, so its order must match them.
			int rowCount = txtFiles.size();

			this.barcodes = new String[rowCount];

			String[] hdrs = new String[rowCount];
			this.mappedSAFRows = new String[rowCount];
			this.filePaths = new String[rowCount];

			// Next number handed out when a file yields no usable barcode or repeats the barcode
			// "1".
			int autoBeadNum = 1;

			for (int i = 0; i < rowCount; i++) {
				if (((File) txtFiles.get(i)).exists()) {
					hdrs[i] = ((File) txtFiles.get(i)).getAbsolutePath();
					filePaths[i] = ((File) txtFiles.get(i)).getAbsolutePath();

					String headerFile = hdrs[i];
					String beadNum;

					try {
						// looking for Bead Number or 1st word in filename

						beadNum = DyeFlipDialog.getBarcode(hdrs[i]);
						// Trace for barcodes "", "1", "1": the blank one gets "1" and the counter
						// becomes 2, the next "1" becomes "2" and the counter 3, the last becomes
						// "3". A first "1" while the counter is still 1 stays "1". A single space
						// counts as no barcode.
						if (beadNum == null || beadNum.length() == 0 || beadNum.equals(" ")) {
							beadNum = String.valueOf(autoBeadNum++);
						} else if (beadNum.equals("1")) {
							// repeated "1" barcodes get consecutive numbers
							if (autoBeadNum != 1) {
								beadNum = String.valueOf(autoBeadNum);
							}
							autoBeadNum = autoBeadNum + 1;
						}
						this.barcodes[i] = beadNum;

						this.mappedSAFRows[i] = mappedSafRows.get(i);
						// Names are collected with a trailing '|' each, which the save further
						// down strips by cutting at the last '|'.
						arrayNames.append(mappedSafRows.get(i));
						arrayNames.append("|");
						arrayNameList = arrayNames.toString();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// A file deleted since the filter is reported with message 10005 naming its
					// path; its slots stay null.
					final String[] parms = new String[1];
					parms[0] = ((File) txtFiles.get(i)).getAbsolutePath();
					errCount++;
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(10005, parms));
				}
			}

			if (!xmlFiles.isEmpty()) {
				CGHUtil.designFileFound(xmlFiles,true);
			}
			ArrayList<String> designFilePaths = new ArrayList<String>();
			for (int i = 0; i < xmlFiles.size(); i++) {
				if (((File) xmlFiles.get(i)).exists()) {
					designFilePaths.add(xmlFiles.get(i).getAbsolutePath());
				}
			}

			// As in setSelectedFiles, supplied design files switch the rows to the existing
			// SampleParameters rows whose design status is "Not Found", and none of them means
			// null.
			if (!xmlFiles.isEmpty()) {
				
				this.designFiles = CGHUtil.designFileFound(designFilePaths, false);
				int designCount = 0;
				for (int i = 0; i < sampleParameters.getLength(); i++) {
					if (sampleParameters.getDesignStatus(i).equals("Not Found")) {
						designCount += 1;
					}
				}
				if (designCount == 0) {
					return null;
				}
				hdrs = new String[designCount];
				barcodes = new String[designCount];
				mappedSAFRows = new String[designCount];
				int index = 0;
				for (int i = 0; i < sampleParameters.getLength(); i++) {
					if (sampleParameters.getDesignStatus(i).equals("Not Found")) {
						hdrs[index] = sampleParameters.getFilePath(i);
						barcodes[index] = sampleParameters.getArrayId(i);
						mappedSAFRows[index] = sampleParameters.getGlobalDisplayNameById(i);
						index++;
					}
				}
			}

			// With no .txt files both sides are 0 and null is returned, which also protects the
			// headers.length - 1 index below.
			if (hdrs.length == errCount) {
				return null;
			}
			headers = hdrs;

			// Header paths joined by '|' are only the fallback saved when no display name was
			// collected above.
			StringBuilder arrayNames1 = new StringBuilder();
			for (int i = 0; i < headers.length - 1; i++) {
				arrayNames1.append(headers[i] + "|");
			}
			arrayNames1.append(headers[headers.length - 1]);

			if (arrayNameList.length() > 0) {
				CGHUtil.saveParameterInCurrentWorkflow(508, "CHANGE_ARRAY_NAMES",
						"CHANGE_ARRAY_NAMES", "String", arrayNameList.substring(0, arrayNameList.lastIndexOf("|")));
			} else {
				CGHUtil.saveParameterInCurrentWorkflow(508, "CHANGE_ARRAY_NAMES",
						"CHANGE_ARRAY_NAMES", "String", arrayNames1.toString());
			}

			workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			workSpace.getSelectedWorkflow().setDirtyWorkflowFlag(false);
			// The .xml files picked out above act as the design file list for the design checks at
			// the end of setParameters.
			return setParameters(false, xmlFiles);
		}
		return null;
	}

	/**
	 * Sub method of to set the arrays parameters.
	 * 
	 * @param isContinue
	 *            boolean
	 * @param designFilesList
	 *            the design files
	 */
	private Object[][] setParameters(final boolean isContinue, final ArrayList<File> designFilesList) {

		// Set to 1 once a header problem is reported, so later header problems show no dialog and
		// the overwrite prompt and duplicate-barcode logging below are skipped.
		int noBarCodeErr = 0;
		// Receives the header path of each row that reaches the end of the row loop, or null from
		// the row-level catch; rows left by continue add nothing.
		ArrayList<String> designFileNameList = new ArrayList<String>();
		// Set true up front; each failure path below clears it, so the flag ends true only when
		// nothing failed along the way.
		workSpace.setImportArraysPresent(true);
		ArrayList<String> microarrays = new ArrayList<String>();
		int length = 0;
		// The design maps are rebuilt on every call, so CGHUtil.setDesignForImport only sees
		// designs resolved for this batch.
		designFilePaths = new HashMap<String, String>();
		designSpecies = new HashMap<String, String>();
		designGenomes = new HashMap<String, String>();
		designTypes = new HashMap<String, String>();
		isSNPDesigns = new HashMap<String, String>();
		designGenomeBuild = new HashMap<String, String>();
		if (headers != null) {
			length = headers.length;
		}
		this.importFlag = new boolean[length];

		// No header means nothing to import: the panel is cleared and the import flag reset before
		// returning null.
		if (length < 1) {
			importSampleDialog.clearAll();
			workSpace.setImportArraysPresent(false);
			logger.debug("Not a single file/header");
			return null;
		}

		final String[] arrayNames = new String[headers.length];
		String dispGdn = null;
		// The display name of a row is its mapped name when the mapped array has one, else the
		// barcode the caller supplied; this must run before barcodes is reallocated below.
		for (int i = 0; i < headers.length; i++) {
			dispGdn = null;
			if (mappedSAFRows != null && mappedSAFRows.length > 0 && mappedSAFRows[i] != null) {
				dispGdn = mappedSAFRows[i];
			} else {
				dispGdn = barcodes[i];
			}
			arrayNames[i] = dispGdn;
		}

		final HashMap<String, String> checkDublicates = new HashMap<String, String>();
		ArrayList<String> duplicateList = new ArrayList<String>();
		String dublicateNames = "";
		final StringBuilder arrayNamesList = new StringBuilder();
		// The first use of a name is remembered and each later use is recorded, so names A, B, A
		// give the duplicate list [A]. A null or blank name ends the whole call with null, showing
		// message 6008 unless isContinue is set.
		for (int i = 0; i < headers.length; i++) {
			String gdnBarcode = arrayNames[i];

			if (gdnBarcode != null && gdnBarcode.trim().length() != 0) {
				if (checkDublicates.get(gdnBarcode) != null) {
					arrayNamesList.append(gdnBarcode + ", ");
					duplicateList.add(gdnBarcode);
				} else {
					checkDublicates.put(gdnBarcode, gdnBarcode);
				}
			} else {
				workSpace.setImportArraysPresent(false);
				String details = CGHMessages.getMessage(6008);
				logger.debug("Array name cannot blank");
				if (isContinue) {
					return null;
				}
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), details);
				return null;
			}
		}
		dublicateNames = arrayNamesList.toString();
		// Cutting at the last comma drops the trailing ", ": "A, B, " becomes "A, B", split into
		// the trimmed items [A, B]. Both callers in this class pass isContinue false, so after the
		// warning the method goes on.
		if (!duplicateList.isEmpty() && !fromAddDesign) {
			dublicateNames = dublicateNames.substring(0, dublicateNames.lastIndexOf(","));
			String[] duplicateArrays2 = dublicateNames.split(",");
			ArrayList<String> items = new ArrayList<String>();
			for (String duplicateArr : duplicateArrays2) {
				items.add(duplicateArr.trim());
			}
			JLabel label3 = new JLabel(CGHMessages.getMessage(21048));
			JScrollPane textArea3 = CGHUtil.getTextAreaInScrollPane((List<String>) items);
			final JLabel errLbl = new JLabel("<html><br>Please use different name(s)<html>");
			JPanel arrayNamesScrollPane = new JPanel(new BorderLayout(2, 2));
			arrayNamesScrollPane.add(label3, BorderLayout.NORTH);
			arrayNamesScrollPane.add(errLbl, BorderLayout.SOUTH);
			arrayNamesScrollPane.add(textArea3, BorderLayout.CENTER);
			textArea3.setMinimumSize(new Dimension(300, 200));
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), arrayNamesScrollPane, CGHMessages.getErrorMessage(2004), JOptionPane.WARNING_MESSAGE);
			if (isContinue) {
				workSpace.setImportArraysPresent(false);
				return null;
			}
		}

		// Each new name is compared, ignoring case, with the global display name of every existing
		// row; each match is listed once per match in one error dialog.
		if (sampleParameters.getLength() != 0 && !fromAddDesign) {
			final int number = sampleParameters.getLength();

			final ArrayList<String> duplicateImportedArrays = new ArrayList<String>();
			for (int i = 0; i < arrayNames.length; i++) {
				for (int j = 0; j < number; j++) {
					if (sampleParameters.getGlobalDisplayNameById(j).equalsIgnoreCase(arrayNames[i])) {
						duplicateImportedArrays.add(sampleParameters.getGlobalDisplayNameById(j));
					}
				}
			}

			if (!duplicateImportedArrays.isEmpty()) {
				displayMessage(21048, 80918, duplicateImportedArrays);
			}

		}

		// Per-row arrays are reallocated to the header count; from here barcodes holds the
		// barcodes read from the files rather than those supplied by the caller.
		this.barcodes = new String[length];
		designIdentifiers = new String[length];
		this.sampleInfos = new HashMap[length];
		this.gridNames = new String[length];
		this.actualGridGenomeBuilds = new String[length];
		this.gridGenomeBuilds = new String[length];

		this.gridDates = new String[length];
		this.actualDesignIdentifier = new String[length];

		String barCodeArrayName = null;
		ArrayList<String> listNoSupportedDsgn = new ArrayList<String>();
		ArrayList<String> barcodeNoArrrayList = new ArrayList<String>();
		HashMap<String, ArrayList<String>> barcodeMap = new HashMap<String, ArrayList<String>>();
		ArrayList<String> barcodeList = null;
		String notSupportedAmadids = "";
		for (int i = 0; i < headers.length; i++) {
			try {
				String header = headers[i];
				String barCode = null;
				String gridName = null;
				String gridGenomeBuild = null;
				String gridDate = null;
				String gridIsGridFile = null;

				// A null header skips reading; the row continues with a null barcode and so ends
				// with importFlag false.
				if (header != null) {
					try {
						// The first line goes only to fetchSampleInfo; the second line holds
						// tab-separated column names and the third their values at the same
						// positions.
						BufferedReader reader = new BufferedReader(new FileReader(header));
						String line1 = null;
						String line2 = null;
						String line3 = null;
						try {
							// Read the first three lines of the file
							line1 = reader.readLine();
							line2 = reader.readLine();
							line3 = reader.readLine();
						} catch (Exception e) {
							e.printStackTrace();
						}
						reader.close();

						if (line2 != null && line3 != null) {
							sampleInfos[i] = CGHUtil.fetchSampleInfo(line1, line2, line3, false, 1);

							final String[] cols = line2.split("\t");
							final String[] vals = line3.split("\t");
							try {

								// Column names must match exactly except Grid_IsGridFile, which
								// ignores case.
								for (int j = 0; j < cols.length; j++) {
									String tempKey = cols[j];

									if (tempKey.equals("FeatureExtractor_Barcode")) {
										barCode = vals[j];
									} else if (tempKey.equals("Grid_Name")) {
										gridName = vals[j];
									} else if (tempKey.equals("Grid_GenomicBuild")) {
										gridGenomeBuild = vals[j];
									} else if (tempKey.equals("Grid_Date")) {
										gridDate = vals[j];
									} else if (tempKey.equalsIgnoreCase("Grid_IsGridFile")) {
										gridIsGridFile = vals[j];
									}
								}
							} catch (Exception e) {
								// Reached when the value line has fewer fields than the name line:
								// with six names, five values and the barcode in the sixth column,
								// vals[5] throws and, barcode being unset, message 5176 is chosen.
								// The first unset field among barcode, grid name and date picks
								// the message; if all three are already set the row goes on.
								e.printStackTrace();
								int messageCode = -1;
								if (barCode == null) {
									messageCode = 5176;
								} else if (gridName == null) {
									messageCode = 80354;
								} else if (gridDate == null) {
									messageCode = 80356;
								}

								if (messageCode != -1) {
									String details = CGHMessages.getMessage(messageCode);
									if (!isContinue) {
										CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), details);
										noBarCodeErr = 1;
									}
									// continue leaves importFlag false for this row and adds
									// nothing to designFileNameList.
									continue;
								}
							}
						}

						// A file with fewer than three lines has only a header block and yields no
						// row.
						if (line2 == null || line3 == null) {
							// Case: .txt (ChipInfo) contain only header Information.
							String details = CGHMessages.getMessage(5176);
							if (!isContinue && noBarCodeErr == 0) {
								noBarCodeErr = 1;
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), details);
							}
							continue;
						}

						// Blank values count as absent; only the first such problem across all
						// rows raises a dialog because noBarCodeErr is then 1.
						int messageCode = -1;
						if (barCode == null || barCode.trim().length() == 0) {
							messageCode = 81517;
						} else if (gridName == null || gridName.trim().length() == 0) {
							messageCode = 80354;
						} else if (gridDate == null || gridDate.trim().length() == 0) {
							messageCode = 80356;
						}

						if (messageCode != -1) {
							String details = CGHMessages.getMessage(messageCode);
							if (!isContinue && noBarCodeErr == 0) {
								noBarCodeErr = 1;
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), details);
							}
							continue;
						}

						// A row without sample info is logged as fatal but still imported.
						if (sampleInfos[i] == null) {
							String fillInExcep = CGHUtil.getDebugMsg(1010, "cannot read sampleInfo for array barcode.");

							logger.fatal(fillInExcep);
						}

						barcodes[i] = barCode;

						if (gridName != null) {
							// Only the text before the first '_' is kept: "012345_D_F" gives the
							// grid name "012345".
							String[] gridNames1 = gridName.split("_");
							this.gridNames[i] = gridNames1[0];
						}

						// A file without a genome build takes the default build; the text before
						// the first ':' is kept, so "hg19:extra" gives "hg19".
						if (gridGenomeBuild == null) {
							gridGenomeBuild = this.defaultGenomeBuild;

						}
						if (gridGenomeBuild != null) {

							String[] gridGenomeBuilds1 = gridGenomeBuild.split(":");
							this.actualGridGenomeBuilds[i] = gridGenomeBuilds1[0];
						}

						// Only the text before the first space is parsed. The patterns are tried
						// in order and the first that succeeds wins. "12-Mar-2010 10:00" parses
						// with the first pattern, and "03/04/2010" is read as month/day. If all
						// three fail, the ParseException from 661 reaches the catch at 802, which
						// logs it and skips the row.
						DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
						String tempDate = "";
						if (gridDate != null) {
							tempDate = gridDate.trim().split(" ")[0];
						}

						Date date = null;
						try {
							date = df.parse(tempDate);
						} catch (Exception e) {

							df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
							try {
								date = df.parse(tempDate);
							} catch (Exception e1) {
								df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
								date = df.parse(tempDate);
							}
						}

						// Rebuilds the parsed date as yyyyMMdd; Calendar.MONTH counts from 0,
						// hence the +1, so 3 March 2010 becomes "20100303".
						Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
						calendar.setTime(date);
						int day = calendar.get(Calendar.DATE);
						String stringDay = "" + day;
						if (stringDay.length() == 1) {
							stringDay = "0" + stringDay;
						}
						int month = calendar.get(Calendar.MONTH) + 1;
						String stringMonth = "" + month;
						if (stringMonth.length() == 1) {
							stringMonth = "0" + stringMonth;
						}
						String stringYear = "" + new SimpleDateFormat("yyyy", Locale.ENGLISH).format(date);
						this.gridDates[i] = (stringYear) + "" + (stringMonth) + "" + (stringDay);

						try {
							// Design identifier as written in the file, grid name and date joined
							// by '_', such as "012345_20100303"; stored later as the row's "Actual
							// Design Identifier".
							this.actualDesignIdentifier[i] = this.gridNames[i] + "_" + this.gridDates[i];
							
							// A grid name found, ignoring case, in the workspace list under
							// NON_SUPPORTED_AMADIDS is recorded with its header path and the row
							// is skipped; after the loop any such entry makes the whole call
							// return null.
							List supportedDesigns=(List)WorkSpace.getInstance().get(CytoWorkspaceKeys.NON_SUPPORTED_AMADIDS);
							if(supportedDesigns!=null){
								boolean isNotSupported =false;
								for(String amadid:(List<String>)supportedDesigns){
									if(amadid.equalsIgnoreCase(gridNames[i])){
										isNotSupported =true;
										notSupportedAmadids = notSupportedAmadids + "\n" + gridNames[i] + " (" + header + ")";
										break;
									}
									
								}
								
								if(isNotSupported){
									continue;
								}
								
							}
							
							// Status of the existing row at the same index, or null when this
							// index is past the existing rows.
							String status1 = getArrayDesignStatus(i);
							Designs designs = workSpace.getDesigns();
							// A row is resolved here when no identifier has been set for it in
							// this pass or its existing status is absent or "Not Found".
							if (designIdentifiers[i] == null || status1 == null || status1.equals("Not Found")) {
								// With this preference the default design for the grid name takes
								// precedence: grid "012345" with a default design replaces
								// "012345_20100303" by that design's id, and otherwise the file's
								// own identifier is kept.
								if (allowAnalysisWithDiffDesignAsFE) {

									// Case( Other Analysis with Import Preference flag true)

									designIdentifiers[i] = this.gridNames[i] + "_" + this.gridDates[i];

									Design designReference = designs.getDesignById(designIdentifiers[i]);
									Design defaultDesign = designs.getDefaultDesignForAmaded(this.gridNames[i]);

									if (null != defaultDesign) {
										designIdentifiers[i] = defaultDesign.getId();
									}
									if (designReference == null) {

										designReference = designs.getDefaultDesignForAmaded(this.gridNames[i]);
										if (designReference != null) {
											designIdentifiers[i] = designReference.getId();
										}

									}
								} else {
									designIdentifiers[i] = this.gridNames[i] + "_" + this.gridDates[i];

								}
								// A design already in the workspace supplies the genome build and
								// needs no file. Otherwise the default design for the amadid taken
								// from the barcode is used, and failing that the identifier
								// becomes amadid_date, the grid name becomes the amadid, and a
								// design file must be found.
								Design designReference = designs.getDesignById(designIdentifiers[i]);
								boolean matchingDesign = true;
								if (null != designReference) {

									this.gridGenomeBuilds[i] = designReference.getGenomeBuild();
									matchingDesign = false;
								} else {

									String amadid = CGHUtil.getAmadedFromBarcode(barcodes[i]);
									Design referenceDesign = designs.getDefaultDesignForAmaded(amadid);
									if (referenceDesign != null) {
										designIdentifiers[i] = referenceDesign.getId();
										gridGenomeBuilds[i] = referenceDesign.getGenomeBuild();
										matchingDesign = false;
									} else {
										designIdentifiers[i] = amadid + "_" + this.gridDates[i];
										gridNames[i] = amadid;
									}
								}

								// Design ids known to the persistence layer as incompletely
								// imported; a row pointing at one that needed no file lookup gets
								// its barcode cleared, so it is excluded and reported with message
								// 31829.
								HashSet incompleteSet = PersistenceManager.getReference().getIncompleteEntities();
								if (matchingDesign) {
									if (defaultGenomeBuild != null) {
										// checkForDesign returns the design file, genome build,
										// design type, SNP flag and resolved identifier in slots 0
										// to 4; the row's identifier and build are replaced by
										// those and the design is registered in the six design
										// maps under that identifier.
										Object[] status3 = CGHUtil.checkForDesign(designIdentifiers[i], designFiles);
										File file = (File) status3[0];
										if (file == null) {
											workSpace.setImportArraysPresent(false);
											CGHMessages.getPattern(30205, new String[]{designIdentifiers[i]});
										} else {

											gridGenomeBuilds[i] = status3[1].toString();
											String type = (String) status3[2];
											String isDesignSNP = (String) status3[3];
											designIdentifiers[i] = (String) status3[4];
											String speciesSNP = CGHUtil.getSpeciesForDesign(gridGenomeBuilds[i]);
											CGHUtil.setDesignForImport(designFilePaths, designSpecies, designGenomes,
													designTypes, isSNPDesigns, designGenomeBuild,
													designIdentifiers[i], file, gridGenomeBuilds[i], speciesSNP, type,
													isDesignSNP, gridNames[i] + "_" + gridGenomeBuilds[i]);
										}
									}
								} else if (incompleteSet.contains(designIdentifiers[i])) {
									workSpace.setImportArraysPresent(false);
									barcodes[i] = null;

								}
							} else {
								if (designs.getDesignById(designIdentifiers[i]) == null) {
									Object[] status3 = CGHUtil.checkForDesign(designIdentifiers[i], designFiles);
									File file = (File) status3[0];
									if (file != null) {
										gridGenomeBuilds[i] = status3[1].toString();
										String type = (String) status3[2];
										String isDesignSNP = (String) status3[3];
										designIdentifiers[i] = (String) status3[4];
										String speciesSNP = CGHUtil.getSpeciesForDesign(gridGenomeBuilds[i]);
										CGHUtil.setDesignForImport(designFilePaths, designSpecies, designGenomes,
												designTypes, isSNPDesigns, designGenomeBuild,
												designIdentifiers[i], file, gridGenomeBuilds[i], speciesSNP, type,
												isDesignSNP, gridNames[i] + "_" + gridGenomeBuilds[i]);
									}
								}
							}
						} catch (Exception e) {
							// Any failure while resolving the design reports message 30777 with
							// the identifier, unless isContinue, and skips the row.
							String details = CGHMessages.getPattern(30777, new String[]{designIdentifiers[i]});
							if (!isContinue) {
								CGHJOptionPane.showMessageDialog(CGHUIManager.frame, details);
							}
							continue;
						}

					} catch (FileNotFoundException e) {
						logger.error("File Not Found in Import Data Files Step ", e);
						e.printStackTrace();
					} catch (Exception e) {
						logger.error(new CGHException(1000, e).toString());
						e.printStackTrace();
						continue;
					}
				}
				// Short name of the file for the same-barcode report: "/data/run/A1.txt" gives
				// "A1", a header without a separator is kept whole, and a null header gives
				// "NewMicroArray".
				String barFileName = "NewMicroArray";
				if (header != null) {
					int tempIndex = header.lastIndexOf(System.getProperty("file.separator"));
					if (tempIndex > -1) {
						barFileName = header.substring(tempIndex + 1);
						int tempIndex1 = barFileName.lastIndexOf('.');
						if (tempIndex1 > -1) {
							barFileName = barFileName.substring(0, tempIndex1);
						}
					} else {
						barFileName = header;
					}
				}

				// Groups short file names by the barcode read from the file; groups with more than
				// one name are logged further down.
				barcodeList = barcodeMap.get(barCode);
				if (barcodeList == null) {
					barcodeList = new ArrayList<String>();
					barcodeMap.put(barCode, barcodeList);
				}
				barcodeList.add(barFileName);
				designFileNameList.add(header);

				// From here headers[i] holds the display name instead of the path;
				// designFileNameList keeps the path for this row.
				this.headers[i] = arrayNames[i];

				this.importFlag[i] = true;
				// A row is imported only with a barcode from which CGHUtil derives an amadid; rows
				// without a barcode are listed by design identifier, and rows whose barcode yields
				// no amadid by the first file name for that barcode plus ".txt".
				if (barcodes[i] == null) {
					this.importFlag[i] = false;
					if (!barcodeNoArrrayList.contains(designIdentifiers[i])) {
						barcodeNoArrrayList.add(designIdentifiers[i]);
					}

				} else {
					if (CGHUtil.getAmadedFromBarcode(barcodes[i]) == null) {
						this.importFlag[i] = false;
						barcodeList = barcodeMap.get(barcodes[i]);
						if (barcodeList != null && !barcodeList.isEmpty()) {
							barCodeArrayName = barcodeList.get(0);
							listNoSupportedDsgn.add(barCodeArrayName + ".txt");

						}

					}

				}
			} catch (Exception e) {
				if (headers.length > 1) {
					workSpace.setImportArraysPresent(false);
					String details = CGHMessages.getPattern(21382, new String[]{headers[i]});
					if (!isContinue) {
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), details);
					}
					designFileNameList.add(null);
				} else if (headers.length > 0) {
					workSpace.setImportArraysPresent(false);
					String details = CGHMessages.getPattern(21382, new String[]{headers[0]});
					if (!isContinue) {
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), details);
					}
					designFileNameList.add(null);
				}
			}
		}
		// Any unsupported grid name aborts the whole import with one error listing each grid name
		// and file.
		if(notSupportedAmadids.length() > 0){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					 CGHMessages.getMessage(81794)+notSupportedAmadids,
					 CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		if(!barcodeNoArrrayList .isEmpty()){
			displayMessage(31829, -1, barcodeNoArrrayList);
		}
		if (!listNoSupportedDsgn.isEmpty()) {
			displayMessage(80973, -1, listNoSupportedDsgn);

		}

		// Names here are never blank because a blank name returned earlier. The design id already
		// stored for each name is looked up; the same design goes to the overwrite list only if
		// overwriteArrays is set, and otherwise every name with a stored design is collected for
		// the prompt.
		if (!fromAddDesign) {
			ArrayList<String> arrays = new ArrayList<String>();
			ArrayList<String> overwrittenArrays = new ArrayList<String>();
			for (int i = 0; i < headers.length; i++) {
				String gdnBarcode = arrayNames[i];
				
				try {
					String designId = (String) PersistenceManager.getReference().getValue("WorkflowStatus",
							gdnBarcode.trim(), "GET_DESIGN_ID_FOR_GDN", null);
					if (designId != null && noBarCodeErr == 0) {
						if (designId.equals(designIdentifiers[i])) {
							if (overwriteArrays) {
								overwrittenArrays.add(gdnBarcode);
							} else if (!arrays.contains(gdnBarcode)) {
								arrays.add(gdnBarcode);
							}
						} else if (!arrays.contains(gdnBarcode)) {
							arrays.add(gdnBarcode);
						}
					}

				} catch (CGHException excep) {
					excep.printStackTrace();
				} catch (IncompleteImportException e) {
					e.printStackTrace();
				}

			}

			ArrayList<String> remainingFiles = (ArrayList<String>) designFileNameList.clone();

			if (!arrays.isEmpty() && noBarCodeErr == 0) {
				final String answers[] = { CGHMessages.getMessage(81413),
						CGHMessages.getMessage(21047) };

				JLabel label = new JLabel(CGHMessages.getMessage(21048));
				JScrollPane textArea = CGHUtil.getTextAreaInScrollPane((List<String>) arrays);
				JLabel message = new JLabel(CGHMessages.getMessage(80918));
				JPanel arrayNamesScrollPane = new JPanel(new BorderLayout(2, 2));
				arrayNamesScrollPane.add(label, BorderLayout.NORTH);
				arrayNamesScrollPane.add(message, BorderLayout.SOUTH);
				arrayNamesScrollPane.add(textArea, BorderLayout.CENTER);
				// showOptionDialog returns the index of the chosen answer, so NO_OPTION (1) is the
				// second answer and the first gives 0; closing the dialog returns -1 and falls to
				// the else branch with the first answer.
				int overwriteChoice = CGHJOptionPane.showOptionDialog(
						CGHUIManager.getParentComponent(),
						arrayNamesScrollPane,
						CGHMessages.getErrorMessage(5157),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						answers,
						answers[0]);

				// With the second answer the listed names are removed from CHANGE_ARRAY_NAMES,
				// their rows lose header and import flag, and their files leave remainingFiles;
				// the first null entry is removed for each row whose file slot is null, whether
				// listed or not.
				if (overwriteChoice == JOptionPane.NO_OPTION) {
					// Save the overwriteArraysFlag setting in the workflow
					CGHUtil.saveParameterInCurrentWorkflow(507, "CHANGE_ARRAY_NAMES_FLAG",
							"CHANGE_ARRAY_NAMES_FLAG", "String", "false");
					removeArrayNameFromChangedArrayNames((ArrayList<String>) arrays);
					for (int i = 0; i < headers.length; i++) {
						String arrayNode = headers[i];
						Object fileNode = designFileNameList.get(i);
						if (arrays.contains(arrayNode)) {
							headers[i] = null;
							if (fileNode == null) {
								remainingFiles.remove(fileNode);
							} else {
								remainingFiles.remove(fileNode.toString());
							}
							importFlag[i] = false;
						} else if (fileNode == null) {
							remainingFiles.remove(fileNode);
						}

					}

				} else {
					// Save the overwriteArraysFlag setting in the workflow
					workSpace.setImportArraysPresent(false);
					CGHUtil.saveParameterInCurrentWorkflow(507, "CHANGE_ARRAY_NAMES_FLAG",
							"CHANGE_ARRAY_NAMES_FLAG", "String", "true");

					if (isContinue) {
						final String details = "do not show Dialog.";

					}

				}
			} else if (!overwrittenArrays.isEmpty() && noBarCodeErr == 0) {
				CGHUtil.saveParameterInCurrentWorkflow(507, "CHANGE_ARRAY_NAMES_FLAG",
						"CHANGE_ARRAY_NAMES_FLAG", "String", "false");

				for (String arrayName : overwrittenArrays) {
					try {
						microarrays.addAll((List<String>) PersistenceManager.getReference().getValue(
								"WorkflowStatus", arrayName, "GET_MICROARRAY_FOR_GDN", null));

					} catch (CGHException excep) {
						excep.printStackTrace();
					} catch (IncompleteImportException e) {
						e.printStackTrace();
					}
				}
			}
			
			designFileNameList = remainingFiles;
			// A barcode read from several files is logged as message 10004 followed by the file
			// names, e.g. " A1 A2 Arrays with same barcode".
			Set key = barcodeMap.keySet();
			for (Object keyName : key) {
				barcodeList = barcodeMap.get(keyName);
				if (barcodeList != null && barcodeList.size() > 1 && noBarCodeErr == 0) {
					StringBuilder buffer = new StringBuilder(CGHMessages.getMessage(10004)); //$NON-NLS-1$
					for (int i = 0; i < barcodeList.size(); i++) {
						buffer.append(" " + barcodeList.get(i)); //$NON-NLS-1$
					}
					buffer.append(" Arrays with same barcode\n");
					logger.info(buffer.toString());
				}

			}
		}

		ArrayList<String> arrayList1 = new ArrayList<String>();
		ArrayList<String> barCodeList1 = new ArrayList<String>();
		ArrayList<String> designIdList1 = new ArrayList<String>();
		ArrayList<HashMap<?, ?>> sampleInfoAL = new ArrayList<HashMap<?, ?>>();
		ArrayList<String> mappedForTabel = new ArrayList<String>();
		ArrayList<String> designIdentifiersList = new ArrayList<String>();
		ArrayList<String> actualGridGenomeBuildsList = new ArrayList<String>();
		ArrayList<String> actualDesignIdentifiersList = new ArrayList<String>();
		ArrayList<String> gridNamesList = new ArrayList<String>();
		ArrayList<String> gridDatesList = new ArrayList<String>();
		// Keeps only rows with a non-blank name and the import flag set; designIdentifiersList
		// collects their genome builds, and a mapped name is added only when the mapped array
		// reaches that index.
		for (int i = 0; i < headers.length; i++) {
			if (headers[i] == null || headers[i].trim().length() == 0 || !this.importFlag[i]) {
				continue;
			}
			arrayList1.add(headers[i]);
			barCodeList1.add(barcodes[i]);
			designIdList1.add(designIdentifiers[i]);
			sampleInfoAL.add(sampleInfos[i]);
			designIdentifiersList.add(gridGenomeBuilds[i]);
			if (mappedSAFRows != null) {
				if (i < mappedSAFRows.length) {
					mappedForTabel.add(mappedSAFRows[i]);
				}
			}
			actualGridGenomeBuildsList.add(actualGridGenomeBuilds[i]);
			actualDesignIdentifiersList.add(actualDesignIdentifier[i]);
			gridNamesList.add(gridNames[i]);
			gridDatesList.add(gridDates[i]);
		}

		// With no row kept editColumnsDialog finds no set import flag and returns null, so
		// tableValues becomes null.
		if (arrayList1.isEmpty()) {
			updateSampleRefChannelValues();
			this.tableValues = editColumnsDialog(designFileNameList.toArray(new String[0]));
			workSpace.setImportArraysPresent(false);
		}
		if (!arrayList1.isEmpty()) {
			// The parallel arrays are rebuilt to the kept rows in their original order; headers
			// becomes the file list rather than the display names.
			this.headers = designFileNameList.toArray(new String[0]);
			this.actualGridGenomeBuilds = new String[actualGridGenomeBuildsList.size()];

			int count = 0;
			for (String actualGridName : actualGridGenomeBuildsList) {
				this.actualGridGenomeBuilds[count] = actualGridName;
				count += 1;
			}
			this.actualDesignIdentifier = new String[actualDesignIdentifiersList.size()];
			count = 0;
			for (String actualDesgnId : actualDesignIdentifiersList) {
				this.actualDesignIdentifier[count] = actualDesgnId;
				count += 1;
			}

			count = 0;
			// When no mapped name was collected mappedSAFRows keeps its previous per-header
			// contents.
			if (!mappedForTabel.isEmpty()) {
				int len = mappedForTabel.size();
				this.mappedSAFRows = new String[len];
				for (int k = 0; k < len - 1; k++) {
					mappedSAFRows[k] = mappedForTabel.get(k);
				}
				mappedSAFRows[len - 1] = mappedForTabel.get(len - 1);
			}
			this.barcodes = barCodeList1.toArray(new String[0]);

			this.designIdentifiers = designIdList1.toArray(new String[0]);
			this.gridNames = gridNamesList.toArray(new String[0]);
			this.gridDates = gridDatesList.toArray(new String[0]);
			// len is at least 1 because rows were kept; any missing genome build takes the default
			// build.
			int len = designIdentifiersList.size();
			for (int k = 0; k < len - 1; k++) {
				if (designIdentifiersList.get(k) == null) {
					designIdentifiersList.set(k, this.defaultGenomeBuild);
				}
			}
			if (designIdentifiersList.get(len - 1) == null) {
				designIdentifiersList.set(len - 1, this.defaultGenomeBuild);
			}
			this.gridGenomeBuilds = designIdentifiersList.toArray(new String[0]);

			// A saved CHANGE_ARRAY_NAMES such as "A|B" becomes two names; editColumnsDialog uses
			// the given array only for its length and for null checks, so either branch builds the
			// same kinds of rows.
			String value = CGHUtil.getParameterValueofCurrentWorkflow("CHANGE_ARRAY_NAMES");
			updateSampleRefChannelValues();
			if (value != null && value.length() >= 1) {
				String[] displayGDNs = CGHUtil.convertPipeSeperatedStringToStringArray(value);
				this.tableValues = this.editColumnsDialog(displayGDNs);
			} else {
				this.tableValues = editColumnsDialog(designFileNameList.toArray(new String[0]));
			}
			workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			workSpace.getSelectedWorkflow().setDirtyWorkflowFlag(false);

		}
		// Must run after editColumnsDialog, since it keeps only design entries that some row in
		// SampleParameters now refers to.
		removeNotNeededDesignFilePaths();

		// The design files given by the caller are scanned again, this time without the existence
		// filter. Each key is paired with the file at the same position in iteration order; a
		// supported key not kept in designFiles is listed in an info dialog. An unsupported key
		// resets its matching row to "Not Found" with an empty analysis method, and when no key is
		// found every file name is listed.
		if (designFilesList != null && !designFilesList.isEmpty()) {
			Set keys = CGHUtil.designFileFound(designFilesList, false).keySet();
			if (keys != null) {
				Iterator<String> iterator = keys.iterator();
				int i = 0;
				StringBuilder errorBuffer = new StringBuilder();
				HashMap<String, String> errorMap = new HashMap<String, String>();
				if (!keys.isEmpty()) {
					while (iterator.hasNext()) {
						String designName = (String) iterator.next();
						File fileObj = designFilesList.get(i);
						if (checkForSupportedAmadids(designFiles, designName,fileObj.getName())) {
							if (!designFiles.containsKey(designName)) {
								String labStr = designName;
								errorBuffer.append(labStr);
								errorBuffer.append("\n");
								String errorkey = designName.substring(1, designName.indexOf("_"));
								errorMap.put(errorkey, designFilesList.get(i).getName());
							}
						} else {
							int arrayNum = SampleParameters.getInstance().getDesignFile().indexOf(designName);
							if (arrayNum != -1) {
								SampleParameters.getInstance().setAnalysisMethodById("", arrayNum);
								SampleParameters.getInstance().setDesignStatus("Not Found", arrayNum);
							}
						}
						i++;
					}
				} else {
					for (i = 0; i < designFilesList.size(); i++) {
						String labStr = designFilesList.get(i).getName();
						errorBuffer.append(labStr);
						errorBuffer.append("\n");
					}
				}
				if (errorBuffer.length() != 0) {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(80358, new Object[]{errorBuffer.toString()}), "Info", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		return tableValues;
	}

	/**
	 * Checks whether the AMADID of the given design key is supported and reports unsupported ones.
	 *
	 * @param errorMap
	 * @return
	 */
	private boolean checkForSupportedAmadids(HashMap<String, Object[]> errorMap, String makeKey,String fileName) {

		// Returns false and shows error 81782 when the text of makeKey before its first '_',
		// trimmed, matches an entry of NON_SUPPORTED_AMADIDS ignoring case. makeKey and every key
		// of errorMap must contain '_', since substring(0, -1) throws.
		boolean isSupported = true;
		StringBuilder buffer = new StringBuilder();
		Set keys = errorMap.keySet();
		HashMap<String, String> map = new HashMap<String, String>();
		List<String> val = new ArrayList<String>();
		String sub = makeKey.substring(0, makeKey.indexOf("_")).trim();
		for (String key : (Set<String>) keys) {
			map.put(key, fileName);
			String folderName = key.substring(0, key.indexOf("_"));
			val.add(folderName);
		}

		ArrayList<String> supportedDesignFinder = (ArrayList<String>) WorkSpace.getInstance().get(CytoWorkspaceKeys.NON_SUPPORTED_AMADIDS);
		if (supportedDesignFinder != null) {
			for (String data : supportedDesignFinder) {
				if (data.equalsIgnoreCase(sub)) {
					buffer.append(sub + "  (" + fileName + ")\n");
					isSupported = false;
				}
			}
		}

		if (buffer.length() > 0) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getPattern(81782, new String[]{buffer.toString()}),
					CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
		}
		return isSupported;
	}

	/**
	 * Drops from designFiles every design that no row of SampleParameters uses as its design file,
	 * or every design when there are no rows; keys are gathered first and removed after the loop
	 * because removing while iterating the key set would throw ConcurrentModificationException.
	 */
	private void removeNotNeededDesignFilePaths() {
		ArrayList<String> localList = new ArrayList<String>();
		if (designFiles != null && designFiles.size() > 0) {
			int length = sampleParameters.getLength();
			if (length > 0) {
				ArrayList<String> sampleDesigns = new ArrayList<String>();
				for (int i = 0; i < length; i++) {
					String design = sampleParameters.getDesignFile(i);
					if (design != null) {
						sampleDesigns.add(design.toString());
					}
				}
				for (Object key : designFiles.keySet()) {
					if (!sampleDesigns.contains(key)) {
						localList.add((String) key);
					}
				}
			} else {
				for (Object key : designFiles.keySet()) {
					localList.add((String) key);
				}
			}

			for (int i = 0; i < localList.size(); i++) {
				designFiles.remove((Object) localList.get(i));
			}

			if (designFiles.size() > 0) {
				ArrayList<String> paths = new ArrayList<String>();
				for (Object key : designFiles.keySet()) {
					Object[] value = designFiles.get(key);
					if (value != null && value[0] != null) {
						paths.add(((File) value[0]).getAbsolutePath());
					}
				}

			}
		}

	}

	/**
	 * Rewrites CHANGE_ARRAY_NAMES without the given names. For each removed name, only the first
	 * saved name that contains it anywhere is dropped, and the remaining names keep their order.
	 */
	public void removeArrayNameFromChangedArrayNames(ArrayList<String> arrayList) {
		String[] gdns = convertStringValueToStringArrayOfCWF("CHANGE_ARRAY_NAMES");
		ArrayList<String> al11 = new ArrayList<String>();

		for (int i = 0; i < arrayList.size(); i++) {
			String removedGDN = arrayList.get(i);
			for (int j = 0; j < gdns.length; j++) {
				if (gdns[j].lastIndexOf(removedGDN) != -1) {
					al11.add(gdns[j]);
					break;
				}
			}
		}
		String[] remainingGdns = new String[gdns.length - al11.size()];
		int index = 0;
		for (int j = 0; j < gdns.length; j++) {
			if (!al11.contains(gdns[j])) {
				remainingGdns[index++] = gdns[j];
			}
		}
		CGHUtil.saveParameterInCurrentWorkflow(508, "CHANGE_ARRAY_NAMES",
				"CHANGE_ARRAY_NAMES", "String", CGHUtil.convertArrayToString(remainingGdns));

		workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
		workSpace.getSelectedWorkflow().setDirtyWorkflowFlag(false);
	}

	/**
	 * Reads the named parameter of the current workflow and splits it on '|', such as "A|B" into
	 * {"A","B"}.
	 */
	public static String[] convertStringValueToStringArrayOfCWF(String keyValue) {
		String[] values = null;
		values = CGHUtil.convertPipeSeperatedStringToStringArray(CGHUtil.getParameterValueofCurrentWorkflow(keyValue));

		return values;
	}

	/**
	 * Returns the design status of the existing row at index, or null when index is not below the
	 * row count; with 3 rows, index 5 gives null.
	 */
	private String getArrayDesignStatus(final int index) {
		String arrayDesignStatus = null;
		final int length = sampleParameters.getLength();
		if (length > 0) {
			if (length > index) {
				arrayDesignStatus = sampleParameters.getDesignStatus(index);

			}
		}
		return arrayDesignStatus;
	}

	/**
	 * Merges the current reference sample channel combinations into the stored ones.
	 */
	private void updateSampleRefChannelValues() {
		// Merges the current reference sample channel map into the stored one: a key without a
		// stored list, or with an empty one, takes the current list, and otherwise the current
		// entries are appended. Stored {R:[a]} with current {R:[b], S:[c]} gives {R:[a,b], S:[c]};
		// the merged map is written back only when not empty.
		final WorkSpace workspace = WorkSpace.getInstance();

		Object obj = workspace.get(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
		final Object obj1 = workspace.get(CytoWorkspaceKeys.IVF_REFERENCE_SAMPLE_CHANNEL_COMBINATION);

		Map<String, List<String>> currentRefSampleChannels = obj1 == null ? new LinkedHashMap<String, List<String>>()
				: (Map<String, List<String>>) obj1;

		if (obj != null) {
			final Map<String, List<String>> currentmap = (Map<String, List<String>>) obj;
			for (Map.Entry<String, List<String>> en : currentmap.entrySet()) {
				List<String> ls = currentRefSampleChannels.get(en.getKey());

				if (ls == null || ls.isEmpty()) {
					currentRefSampleChannels.put(en.getKey(), en.getValue());
				} else {
					ls.addAll(en.getValue());
					currentRefSampleChannels.put(en.getKey(), ls);
				}
			}
		}

		if (!currentRefSampleChannels.isEmpty()) {
			workspace.set(CytoWorkspaceKeys.IVF_REFERENCE_SAMPLE_CHANNEL_COMBINATION, currentRefSampleChannels);
		}
	}

	/**
	 * @param displayGDNs
	 */
	public Object[][] editColumnsDialog(final String[] displayGDNs) {
		// A null or empty name array yields null. Otherwise the row count becomes the number of
		// set import flags, and the file paths of unflagged rows are dropped in order.
		int length = 0;
		if (displayGDNs != null && displayGDNs.length > 0) {
			length = displayGDNs.length;
		}

		Object[][] obj = null;
		if (length > 0) {
			int len = 0;
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			for (int i = 0; i < importFlag.length; i++) {
				if (importFlag[i]) {
					len++;
				} else {
					indexList.add(i);
				}
			}
			if (!indexList.isEmpty()) {
				// drop the file paths of arrays that are not imported
				String[] tempPaths = filePaths;
				filePaths = new String[tempPaths.length - indexList.size()];
				int k = 0;
				int j = 0;
				// indexList is ascending, so one pass keeps the others: flags [T,F,T] with paths
				// [p0,p1,p2] give indexList [1] and paths [p0,p2].
				for (int i = 0; i < tempPaths.length; i++) {
					if (k >= indexList.size() || i != indexList.get(k)) {
						filePaths[j] = tempPaths[i];
						j++;
					} else {
						k++;
					}
				}
			}
			length = len;
		}

		if (length > 0) {

			// In add-design mode no rows are created. Existing rows marked "Not Found" are matched
			// in order, ignoring case, to the new names through k, and each match consumes the
			// next new row whether or not it is updated.
			if (this.fromAddDesign && displayGDNs != null) {
				if (designFiles == null || this.designFiles.isEmpty()) {
					return null;
				}
				int sampleLength = sampleParameters.getLength();
				int k = 0;
				for (int i = 0; i < sampleLength; i++) {

					if (sampleParameters.getDesignStatus(i).equals("Not Found") && k < displayGDNs.length
							&& sampleParameters.getGlobalDisplayNameById(i)
							.equalsIgnoreCase(this.mappedSAFRows[k])) {
						// Status rule shared with the branch below: a known design whose id
						// differs from grid name and date (a default design was chosen) is
						// "Ready", an identical one "Already Present". An unknown one is "Not
						// Found", or "Path Provided" when designFiles has it with the same genome
						// build.
						Design desgnObject = workSpace.getDesigns().getDesignById(designIdentifiers[k]);
						String array_design_status = "";
						if (desgnObject != null) {
							if (!(designIdentifiers[k].equals(this.gridNames[k] + "_" + this.gridDates[k]))) {
								array_design_status = "Ready";
							} else {
								array_design_status = "Already Present";
							}
						} else {
							array_design_status = "Not Found";
							if (this.designFiles != null && this.designFiles.size() > 0) {

								Object[] value = this.designFiles.get(designIdentifiers[k]);
								if (value != null) {
									if (value[1].equals(this.gridGenomeBuilds[k])) {
										array_design_status = "Path Provided";
									}

								}

							}
						}
						String peakfolderPath = "";
						Object[] obj1 = null;
						if (this.designFiles != null) {
							obj1 = this.designFiles.get(designIdentifiers[k]);
							if (obj1 != null) {
								peakfolderPath = obj1[0].toString();
							}
						}

						// A row is updated only when other genome builds are allowed, or when its
						// build equals the default and a design file entry exists; otherwise it
						// keeps its "Not Found" state.
						if ((allowGBOtherThanDefault || (this.defaultGenomeBuild.equals(this.gridGenomeBuilds[k]) && obj1 != null))) {
							setOtherValues(i, designFilePaths, designSpecies, designGenomes, designTypes, isSNPDesigns, designGenomeBuild);

							Object defaultAnalysisMethod = NewImportSamplesParamPanel
									.getDefaultAnalysisMethod(array_design_status, designIdentifiers[k], "",
											sampleParameters.getArrayId(i));

							sampleParameters.refreshDesignStatus(peakfolderPath, this.designIdentifiers[k], this.gridGenomeBuilds[k], array_design_status, defaultAnalysisMethod, i);

							k++;
						} else {
							k++;

						}
					}
				}

			} else {
				// Pads designIdentifiers with nulls to the row count: length 3 with two
				// identifiers gives [d0, d1, null].
				HashMap<Integer, Integer> designMap = new HashMap<Integer, Integer>();
				if (designIdentifiers == null) {
					designIdentifiers = new String[length];
				} else if (designIdentifiers.length < length) {
					String[] tempDesignIdentifiers = designIdentifiers;
					designIdentifiers = new String[length];
					for (int i = 0; i < length; i++) {

						if (i < tempDesignIdentifiers.length) {
							designIdentifiers[i] = tempDesignIdentifiers[i];
						} else {
							designIdentifiers[i] = null;
						}
					}
				}

				final int[] fe_valid = new int[length];
				for (int i = 0; i < length; i++) {
					fe_valid[i] = 1;
				}
				Object[][] data = new Object[length][19];
				int i = 0;

				boolean isCurrentRefVisible = false;
				// Column 16 of every new row is true only when the workspace holds Boolean true
				// under IS_IVF_CURRENT_SAMPLE.
				Object obj1 = WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE);
				if (obj1 != null) {
					final boolean b = (Boolean) obj1;
					if (b) {
						isCurrentRefVisible = true;
					}
				}

				for (i = 0; i < length; i++) {
					String array_design_status = "";
					Design desgnObject = workSpace.getDesigns().getDesignById(this.designIdentifiers[i]);
					String amadid = CGHUtil.getAmadedFromBarcode(this.barcodes[i]);
					Design refObj = WorkSpace.getInstance().getDesigns()
							.getDefaultDesignForAmaded(amadid);
					// A known design whose barcode amadid has no default design is still shown
					// "Not Found" and its genome build reset to the default.
					if (desgnObject != null && refObj == null) {
						array_design_status = "Not Found";
						this.gridGenomeBuilds[i] = this.defaultGenomeBuild;
					} else if (desgnObject != null) {
						if (!(designIdentifiers[i].equals(this.gridNames[i] + "_" + this.gridDates[i]))) {
							array_design_status = "Ready";
						} else {
							array_design_status = "Already Present";
						}
					} else {
						array_design_status = "Not Found";
						if (this.designFiles != null && this.designFiles.size() > 0) {

							Object[] value = this.designFiles.get(designIdentifiers[i]);
							if (value != null) {
								if (value[1].equals(this.gridGenomeBuilds[i])) {
									array_design_status = "Path Provided";
								}

							}

						}

						// reuse the design of an existing type 1 array with the same AMADID
						if (sampleParameters.getCount(1) != 0) {

							for (int j = 0; j < sampleParameters.getLength(); j++) {

								if (sampleParameters.getType(j).equals(1)) {

									String[] a = designIdentifiers[i].split("_");
									String[] b = sampleParameters.getDesignFile(j).split("_");

									if (a[0].equals(b[0])
											&& (sampleParameters.getDesignStatus(j).equals("Path Provided"))) {
										array_design_status = "Path Provided";
										designIdentifiers[i] = sampleParameters.getDesignFile(j);
										gridGenomeBuilds[i] = sampleParameters.getGenomeBuild(j);
										designMap.put((sampleParameters.getLength() + i), j);
										break;
									}
								}
							}
						}

					}

					String tempName = "";

					String displayGridName;
					// The barcode is shown only when there is no mapped name and the name array
					// has an entry at this index; otherwise the mapped name is shown, which may be
					// null.
					if (this.mappedSAFRows[i] == null && (displayGDNs != null && displayGDNs[i] != null)) {
						displayGridName = this.barcodes[i];
					} else {
						displayGridName = this.mappedSAFRows[i];
					}

					// Each row has 19 columns: display name, two fixed 1s, analysis method, design
					// id, genome build, status and barcode, then three empty strings, "Green
					// Sample (Cy3)", 5, two spaces, the file path, the current-reference flag and
					// two nulls.
					data[i][0] = displayGridName;

					data[i][1] = 1;
					data[i][2] = fe_valid[i];
					data[i][3] = NewImportSamplesParamPanel.getDefaultAnalysisMethod(array_design_status, designIdentifiers[i], "",
							displayGridName);
					data[i][4] = designIdentifiers[i];
					data[i][5] = this.gridGenomeBuilds[i];
					data[i][6] = array_design_status;
					data[i][7] = barcodes[i];
					data[i][8] = tempName;
					data[i][9] = tempName;
					data[i][10] = tempName;
					data[i][11] = "Green Sample (Cy3)";
					data[i][12] = 5;

					data[i][13] = " ";
					data[i][14] = " ";
					// file path
					data[i][15] = filePaths[i];
					if (isCurrentRefVisible) {
						data[i][16] = true;
					} else {
						data[i][16] = false;
					}
					data[i][17] = null;
					data[i][18] = null;
				}
				obj = sampleParameters.setSampleParameters(length, data);

				// the new rows are appended at the end of the sample parameters
				for (int k = 0, index = sampleParameters.getLength() - length; k < length;) {
					sampleParameters.setOtherValues("Actual Grid Genome Build", this.actualGridGenomeBuilds[k], index);
					sampleParameters.setOtherValues("Actual Design Identifier", this.actualDesignIdentifier[k++], index);

					if (!designMap.isEmpty() && designMap.containsKey(index)) {
						// copy the design information of the matching existing array
						sampleParameters.setDesignInfo(designMap.get(index), index);

					}

					index += 1;
				}

			}

		}
		return obj;
	}

	/**
	 * Sets the other values.
	 *
	 * @param i
	 *            int
	 * @param paths
	 *            HashMap<String,String>
	 * @param spcies
	 *            HashMap<String,String>
	 * @param genomes
	 *            HashMap<String,String>
	 * @param types
	 *            HashMap<String,String>
	 * @param isSNPs
	 *            HashMap<String,String>
	 * @param genomeBuilds
	 *            HashMap<String,String>
	 */
	private void setOtherValues(final int i, final HashMap<String, String> paths, final HashMap<String, String> spcies,
			final HashMap<String, String> genomes, final HashMap<String, String> types, final HashMap<String, String> isSNPs,
			final HashMap<String, String> genomeBuilds) {
		// Writes seven design entries for row i, each formatted by getMapValue, when the design
		// identifier of the new row found by getSelectedFERow is a key of paths; nothing is
		// written when paths is empty or no new row matches.
		int arrayNo = getSelectedFERow(i);
		if (paths.isEmpty()) {
			return;
		}
		final Set<String> set = paths.keySet();

		String designidentifier = "";

		if (arrayNo >= 0 && arrayNo < designIdentifiers.length) {
			designidentifier = designIdentifiers[arrayNo];
		}

		if (set.contains(designidentifier)) {

			sampleParameters.setOtherValues("WF_FILES_DESIGN_IMPORT", paths.get(designidentifier), i);
			sampleParameters.setOtherValues("WF_AXON_DESIGN_SPECIES", getMapValue(spcies, designidentifier),
					i);
			sampleParameters.setOtherValues("WF_AXON_DESIGN_GENOMES", getMapValue(genomes, designidentifier),
					i);

			sampleParameters.setOtherValues("WF_DESIGN_TYPES", getMapValue(types, designidentifier), i);
			sampleParameters.setOtherValues("WF_IS_SNP_DESIGNS", getMapValue(isSNPs, designidentifier), i);
			sampleParameters.setOtherValues("WF_DESIGN_GENOME_BUILDS",
					getMapValue(genomeBuilds, designidentifier), i);

			sampleParameters.setOtherValues("WF_DESIGN_ID_FILE_MAP", getMapValue(paths, designidentifier), i);
		}

	}

	/**
	 * Returns the index of the design identifier whose AMADID matches the design of the given row.
	 *
	 * @param indx int
	 * @return int
	 */
	private int getSelectedFERow(final int indx) {

		// Returns the index of the first design identifier whose text before '_' equals that of
		// row indx's design file, else -1. Design "012345_20100303" against identifiers ["999_x",
		// "012345_y"] gives 1.
		String str = sampleParameters.getDesignFile(indx).split("_")[0];

		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < designIdentifiers.length; i++) {
			String[] str1 = designIdentifiers[i].split("_");
			list.add(str1[0]);

		}
		int index = list.indexOf(str);

		return index;
	}

	/**
	 * Gets the map value.
	 *
	 * @param map
	 *            HashMap<String,String>
	 * @param key
	 *            String
	 * @return String
	 */
	private String getMapValue(final HashMap<String, String> map, final String key) {
		// Joins key and value as "key|value####"; string concatenation turns a null value into
		// "null", so key "D1" with value "hg19" gives "D1|hg19####".
		return key + "|" + (String) map.get(key) + "####";
	}

	/**
	 * Refresh status.
	 *
	 * @param rowNum
	 *            int
	 */
	public boolean refreshStatus(final int rowNum) {
		// Returns whether the row's genome build and status were rewritten. Nothing changes unless
		// the workspace holds Boolean true under GLOBAL_SETTINGS_CHANGED, DESIGN_IMPORTED or
		// IS_DEFAULT_DESIGN_CHANGED.
		boolean desgnChanged = false;
		boolean globalSettings = false;
		boolean preferncesFile = false;
		if (workSpace.get(CytoWorkspaceKeys.GLOBAL_SETTINGS_CHANGED) != null
				&& workSpace.get(CytoWorkspaceKeys.GLOBAL_SETTINGS_CHANGED).equals(true)) {
			globalSettings = true;
		}
		if (workSpace.get(CytoWorkspaceKeys.DESIGN_IMPORTED) != null
				&& workSpace.get(CytoWorkspaceKeys.DESIGN_IMPORTED).equals(true)) {
			preferncesFile = true;
		}
		if (workSpace.get(CytoWorkspaceKeys.IS_DEFAULT_DESIGN_CHANGED) != null
				&& workSpace.get(CytoWorkspaceKeys.IS_DEFAULT_DESIGN_CHANGED).equals(true)) {

			preferncesFile = true;
		}
		String globalDisplayName = "";
		if (globalSettings || preferncesFile) {

			String genomeBuild = null;
			Designs design1 = workSpace.getDesigns();
			String status = "Ready";
			HashMap<?, ?> otherValues = sampleParameters.getOtherValues(rowNum);
			genomeBuild = (String) otherValues.get("Actual Grid Genome Build");

			String design = (String) otherValues.get("Actual Design Identifier");
		
			// globalDisplayName becomes the id of the default design for the amadid from the row's
			// barcode, and stays "" when there is none.
			String id = CGHUtil.getAmadedFromBarcode(sampleParameters.getArrayId(rowNum));

			Design refObj = design1.getDefaultDesignForAmaded(id);

			if (refObj != null) {
				globalDisplayName = refObj.getId();
			}

			// Without the different-design preference, the row is "Not Found" with the default
			// build unless its actual design identifier equals that default design id; with no
			// default design, "" never matches a non-empty identifier.
			if (!allowAnalysisWithDiffDesignAsFE) {

				if (!(globalDisplayName.equals(design))) {
					status = "Not Found";
					genomeBuild = this.defaultGenomeBuild;
					desgnChanged = true;
				}

			} else if (!allowGBOtherThanDefault) {

				genomeBuild = sampleParameters.getGenomeBuild(rowNum);
				if (!genomeBuild.equals(defaultGenomeBuild)) {
					status = "Not Found";
					genomeBuild = this.defaultGenomeBuild;
					desgnChanged = true;
				}

			} else {

				// With both preferences, a row without a default design is "Path Provided" if a
				// design file was recorded for it and "Not Found" otherwise. With a default design
				// the row is "Ready", takes that design when its own is unknown, and uses the
				// build from getAssocicatedGenomeBuild; this mode always reports a change.
				if (globalDisplayName.isEmpty()) {

					if (null != otherValues.get("WF_FILES_DESIGN_IMPORT")) {
						genomeBuild = (String) otherValues.get("Actual Grid Genome Build");
						status = "Path Provided";
					} else {
						status = "Not Found";
						genomeBuild = this.defaultGenomeBuild;
					}

				} else {

					if (workSpace.getDesigns().getDesignById(design) == null) {
						sampleParameters.setDesignFile(globalDisplayName, rowNum);

					}

					genomeBuild = getAssocicatedGenomeBuild(rowNum, sampleParameters.getArrayId(rowNum));
					status = "Ready";

				}

				desgnChanged = true;

			}
			if (desgnChanged) {
				// An analysis method the user already set is kept; only an empty one is replaced
				// by the default for the new status.
				if (sampleParameters.getAnalysisMethod(rowNum).isEmpty()) {

					Object res = NewImportSamplesParamPanel.getDefaultAnalysisMethod(status, globalDisplayName, "",
							sampleParameters.getArrayId(rowNum));
					sampleParameters.setAnalysisMethodById((String) res, rowNum);
				}
				sampleParameters.setGenomeBuild(genomeBuild, rowNum);
				sampleParameters.setDesignStatus(status, rowNum);
			}
		}
		return desgnChanged;

	}

	/**
	 *
	 * @param rowNum
	 * @param barcode
	 * @return
	 */
	private String getAssocicatedGenomeBuild(int rowNum, String barcode) {
		String act_design;

		// Genome build of the default design for the barcode's amadid; otherwise the default
		// settings are reloaded and the default build read, where concatenation with "" gives
		// "null" when no build is set.
		String amadid = CGHUtil.getAmadedFromBarcode(barcode);
		Design refObj = workSpace.getDesigns().getDefaultDesignForAmaded(amadid);
		if (refObj != null) {
			act_design = refObj.getGenomeBuild();
		} else {
			CGHUtil.loadDeafultSettingsToWorkspace();
			act_design = ((HashMap<?, ?>) workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS))
					.get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD) + "";
		}
		return act_design;

	}

	/**
	 * Display message.
	 *
	 * @param titleLabel
	 *            int
	 * @param footerLabel
	 *            int
	 * @param tempList
	 *            List<String>
	 */
	public void displayMessage(final int titleLabel, final int footerLabel, final ArrayList<String> tempList) {
		// Builds one error dialog titled with message 2005: the title message at the top when
		// titleLabel is not -1, the list in a scroll pane in the centre, and message 80918 at the
		// bottom for any footerLabel other than -1, whatever its value.
		final JPanel arrayNamesScrollPane = new JPanel(new BorderLayout(2, 2));
		if (titleLabel != -1) {
			JLabel label = new JLabel(CGHMessages.getMessage(titleLabel));
			arrayNamesScrollPane.add(label, BorderLayout.NORTH);
		}

		if (footerLabel != -1) {
			JLabel errLbl = new JLabel(CGHMessages.getMessage(80918));
			arrayNamesScrollPane.add(errLbl, BorderLayout.SOUTH);

		}

		JScrollPane textArea = CGHUtil.getTextAreaInScrollPane(tempList);
		arrayNamesScrollPane.add(textArea, BorderLayout.CENTER);
		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), arrayNamesScrollPane, CGHMessages.getErrorMessage(2005),
				JOptionPane.ERROR_MESSAGE);

	}

}
