/*
 * Adds selected image files to the current workflow as new sample rows. setSelectedFiles drops
 * files whose names match images already listed, saves the remaining paths as a pipe-joined
 * workflow parameter, and runs checkForDesign and checkCroppingStatus on that parameter before
 * showing the pack-info dialog. It then builds one row per sample, either from the IVF reference
 * combination in the workspace or from the pipe-separated pack-info counts. editColumnsDialog
 * turns those rows into SampleParameters entries and saves the association keys. The fields
 * imageNames and imageFilePath are filled by setSelectedFiles and read by editColumnsDialog, so
 * rows must be built before that call.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.SingleCellDataStructure;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHProgressThreadWithotCancelButton;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.ui.SamplePackInfoDialog;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Holds the WorkSpace and SampleParameters singletons plus the per-import arrays; the arrays are
 * rewritten on every import, so one instance should not build two imports at once.
 */
public class AddImageFiles {

	private static Logger logger = Logger.getLogger(AddImageFiles.class.getName());

	private WorkSpace workSpace = WorkSpace.getInstance();

	private SampleParameters sampleParameters = SampleParameters.getInstance();

	/**
	 * Bare image names, one per sample row, index-aligned with imageFilePath and the amaded id
	 * array passed to editColumnsDialog.
	 */
	private String[] imageNames = null;

	/**
	 * Full image paths for the same rows; several rows share one path when a slide holds more than
	 * one barcode.
	 */
	private String[] imageFilePath = null;

	/**
	 * Filled by loadGTNamesAndProtocols; editColumnsDialog builds a choice array from it with
	 * autoDetermine placed first.
	 */
	private List<String> gemlList;

	private List<String> protocolList;

	/**
	 * Sentinel that heads the design and protocol choice arrays built in editColumnsDialog.
	 */
	private static final String autoDetermine = "<Auto Determine>";

	/**
	 * Returned by getAssocicatedGT when no default design matches; editColumnsDialog and
	 * refreshStatus compare against it to set the status "Not Found".
	 */
	public static final String needToImportDesign = "Need to import design file";

	/**
	 * Loads the design and protocol lists at construction so they are ready before
	 * editColumnsDialog reads them.
	 */
	public AddImageFiles() {
		loadGTNamesAndProtocols();
	}

	/**
	 * Returns the rows produced by SampleParameters.setSampleParameters, or null when the FE
	 * executable is missing, imagefiles is null, a check fails, no new file remains, or no rows
	 * are built; imagefiles must hold at least one file because the first path is stored as
	 * FE_IMPORT_PATH.
	 */
	public Object[][] setSelectedFiles(ArrayList<File> imagefiles, CGHProgressThreadWithotCancelButton progrssBarthread) {

		// Check if Fe Location path entered
		if ( !isFEpathSet() || imagefiles == null )
			return null;

		String[] fileNames = null;
		String[] files = null;
		ArrayList<String> imageName = new ArrayList<String>();
		String imagePath = "";
		// Collects the paths of entries already typed as images (type 2), so the new selection can
		// be checked against them.
		for ( int i = 0; i < sampleParameters.getLength(); i++ ) {
			if ( sampleParameters.getType(i).equals(2) ) {
				imageName.add(sampleParameters.getFilePath(i));
			}
		}
		boolean dupsarefound = false;
		StringBuilder duplicateFileNamesBuilder = new StringBuilder();

		ArrayList<String> filesAL = new ArrayList<String>();
		ArrayList<String> existingImageNamesAL = new ArrayList<String>();

		for ( int i = 0; i < imageName.size(); i++ ) {
			existingImageNamesAL.add(NewImportSamplesParamPanel.getNameWithoutPath(imageName.get(i)));
		}

		// Files are compared by the value getNameWithoutPath returns, so a new file matching an
		// existing image's name is reported and skipped; new files are only compared with listed
		// images, not with each other.
		for ( int i = 0; i < imagefiles.size(); i++ ) {
			if ( !existingImageNamesAL.contains(NewImportSamplesParamPanel.getNameWithoutPath(imagefiles.get(i).getAbsolutePath())) ) {
				// Builds a pipe-joined list with a trailing pipe, e.g. "a.tif|b.tif|", which
				// checkForDesign and checkCroppingStatus later split back into paths.
				imagePath = imagePath + imagefiles.get(i).getAbsolutePath() + "|";

				filesAL.add(imagefiles.get(i).getAbsolutePath());
			} else {
				duplicateFileNamesBuilder.append("\n" + imagefiles.get(i).getAbsolutePath());
				dupsarefound = true;
			}
		}

		files = new String[filesAL.size()];
		for ( int i = 0; i < filesAL.size(); i++ ) {
			files[i] = filesAL.get(i);
		}

		// The duplicate dialog is informational only; the import goes on with the files that were
		// not duplicates.
		if ( dupsarefound == true && duplicateFileNamesBuilder.length() != 0 ) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.frame, CGHMessages.getMessage(31018) + duplicateFileNamesBuilder + "\n", CGHMessages.getMessage(31019),
					JOptionPane.ERROR_MESSAGE);
		}

		// Stores the first selected path even when that file was skipped as a duplicate.
		CGHUtil.saveParameterInCurrentWorkflow(501, "FE_IMPORT_PATH", "FE_IMPORT_PATH", "String", imagefiles.get(0).getAbsolutePath());
		// imagePath is empty only when every selected file was a duplicate, in which case the
		// final else branch just snapshots the workflow.
		if ( imagePath != null && imagePath.length() > 0 ) {
			// Must be saved before checkForDesign and checkCroppingStatus, since both read the
			// file list back from this parameter instead of taking it as an argument.
			CGHUtil.saveParameterInCurrentWorkflow(501, "WS_CURRENT_IMAGE_IMPORT", "WS_CURRENT_IMAGE_IMPORT", "STRING", imagePath);
			if ( !checkForDesign() ) {

				// On a failed check the pending list is cleared, a backup copy of the workflow is
				// stored and the dirty flag is reset, the same clean-up the success path performs
				// before building rows.
				CGHUtil.saveParameterInCurrentWorkflow(501, "WS_CURRENT_IMAGE_IMPORT", "WS_CURRENT_IMAGE_IMPORT", "STRING", "");
				workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
				workSpace.getSelectedWorkflow().setDirtyWorkflowFlag(false);
				return null;
			}
			if ( !checkCroppingStatus() ) {
				CGHUtil.saveParameterInCurrentWorkflow(501, "WS_CURRENT_IMAGE_IMPORT", "WS_CURRENT_IMAGE_IMPORT", "STRING", "");
				workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
				workSpace.getSelectedWorkflow().setDirtyWorkflowFlag(false);
				return null;
			}

			// The progress thread is stopped before the dialog opens; any exception from showing
			// the dialog is swallowed, so the import continues without it.
			SamplePackInfoDialog samplePackInfoDialog = new SamplePackInfoDialog();
			try {
				if ( progrssBarthread != null ) {
					progrssBarthread.Stop();
				}
				samplePackInfoDialog.setFEFileAnalysis(false);
				samplePackInfoDialog.display();
			} catch ( Exception e ) {
			}

			workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			workSpace.getSelectedWorkflow().setDirtyWorkflowFlag(false);
			this.getBusyCursor();
			CGHUtil.setProgressMessage(CGHMessages.getMessage(81600));
			String imagePackInfo = null;
			String[] packInfoArray = null;
			StringTokenizer stringTokenizer;
			int totalImages = 0;
			int numChannels = 0;
			String refSampleBarcodes = "";
			String uniqueBarcode;
			int numOfBarcodesPerSlide;

			// The flag may be stored as a Boolean or a String; Boolean.valueOf on its text accepts
			// either, and anything other than "true" (ignoring case) selects the pack-info branch.
			Object objIvf = (Object) workSpace.get(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE);

			if ( objIvf != null && Boolean.valueOf(objIvf.toString()) ) {
				// Get the IVF Reference Sample Channel Combination
				Object objIvfCombination = (Object) workSpace.get(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
				if ( objIvfCombination != null ) {
					// The map key is the amaded id and the value lists its cells; the total is
					// counted first to size the parallel arrays, with null lists counting zero.
					Set<Map.Entry<String, List<SingleCellDataStructure>>> setIvfCombination = ( (Map<String, List<SingleCellDataStructure>>) objIvfCombination )
							.entrySet();
					int totalScs = 0;
					for ( Map.Entry<String, List<SingleCellDataStructure>> entry : setIvfCombination ) {
						totalScs += entry.getValue() != null ? entry.getValue().size() : 0;
					}
					int total = totalScs;
					String totalStr = total + "";
					String[] imBarcodes = new String[total];
					String[] imageNamesList = new String[total];
					String[] imPath = new String[total];
					boolean[] ifReference = new boolean[total];
					List<String> referenceToShow = new ArrayList<String>();
					List<String> baseName = new ArrayList<String>();
					String[] amadedList = new String[total];

					int index = 0;
					String imageNameforIVF = null;
					// Form List of IVF and Non IVF Image Names, Barcodes,
					// AmadeDs, ImagePaths in parallel fashion
					for ( Map.Entry<String, List<SingleCellDataStructure>> setEntry : setIvfCombination ) {
						List<SingleCellDataStructure> singleChannelList = setEntry.getValue();
						String amadedId = setEntry.getKey();
						if ( singleChannelList != null ) {
							for ( SingleCellDataStructure scds : singleChannelList ) {
								String displayName = null;
								String referenceInfo = null;
								if ( scds.isIvf() ) {
									ifReference[index] = true;
									displayName = scds.getGlobalDisplayName();
									// Splits a name such as "S1_Vs_R2_A": the text before the last
									// "_Vs" ("S1") becomes the base name, removing "S1_Vs_" leaves
									// "R2_A", and the part before its last underscore ("R2")
									// becomes the reference shown; that remainder must contain an
									// underscore.
									if ( displayName.contains("_Vs") ) {
										uniqueBarcode = displayName.substring(0, displayName.lastIndexOf("_Vs"));
										baseName.add(uniqueBarcode);
										referenceInfo = displayName.replace(uniqueBarcode + "_Vs_", "");
										uniqueBarcode = referenceInfo.substring(0, referenceInfo.lastIndexOf("_"));
										referenceToShow.add(uniqueBarcode);
									} else { // general IVF
										// An IVF cell without "_Vs" adds nothing to
										// referenceToShow or baseName, and stays flagged as
										// reference only while this property is true (its default
										// here).
										boolean visible = CGHUtil.getProperty("SHOW_SINGLE_CELL_ANALYSIS_METHODS_FOR_REFERENCE_WORKFLOW", true);
										if ( !visible ) {
											ifReference[index] = false;
										}
									}

									// IVF rows keep the map key as their amaded id, while non-IVF
									// rows use their display name as the id.
									amadedId = setEntry.getKey();
								} else {
									displayName = scds.getGlobalDisplayName();
									ifReference[index] = false;
									referenceToShow.add(null);
									baseName.add(null);
									amadedId = displayName;
								}
								imageNameforIVF = NewImportSamplesParamPanel.getNameWithoutPath(scds.getTifffile());
								imageNamesList[index] = imageNameforIVF;
								imBarcodes[index] = displayName;
								amadedList[index] = amadedId;
								imPath[index++] = scds.getTifffile();

							}
						} else {
							// No data
						}
					}
					// Update Image lists
					imageNames = imageNamesList;
					// The fields are set here because editColumnsDialog reads imageNames and
					// imageFilePath by row index rather than taking them as arguments.
					fileNames = amadedList;
					imageFilePath = imPath;
					// Save Image Lists in Workspace
					updateSampleRefChannelValues(true);
					return editColumnsDialog(fileNames, imBarcodes, ifReference, referenceToShow, baseName);

				}
			} else {
				// Pack info is a pipe-separated list of barcode counts, one per selected image;
				// "1|4" yields totalImages 5 and numChannels 2.
				imagePackInfo = CGHUtil.getParameterValueofCurrentWorkflow("CURRENT_IMAGE_PACK_INFO");

				if ( imagePackInfo != null && imagePackInfo.length() > 0 ) {

					stringTokenizer = new StringTokenizer(imagePackInfo, "|");
					packInfoArray = new String[stringTokenizer.countTokens()];

					int j = 0;
					while ( stringTokenizer.hasMoreElements() ) {
						packInfoArray[j] = (String) stringTokenizer.nextElement();
						totalImages = totalImages + Integer.parseInt(packInfoArray[j]);
						j++;
					}
					numChannels = j;
				}
				if ( packInfoArray != null ) {
					int k = 0;
					fileNames = new String[totalImages];
					imageNames = new String[totalImages];
					imageFilePath = new String[totalImages];
					for ( int i = 0; i < numChannels; i++ ) {
						// files is indexed by pack-info position, so the pack info must not list
						// more entries than there are new files.
						uniqueBarcode = UtilityUtil.getBarcodeFromImage(files[i]);

						numOfBarcodesPerSlide = Integer.parseInt(packInfoArray[i]);

						for ( int m = 0; m < numOfBarcodesPerSlide; m++ ) {
							refSampleBarcodes = "";

							// A single-barcode slide uses the plain barcode; otherwise the 1-based
							// position from getSlidePosition is appended. For "1|4" with files f0
							// and f1, row 0 gets f0's barcode and rows 1 to 4 get f1's barcode
							// plus positions 1 to 4, all pointing at f1.
							if ( numOfBarcodesPerSlide == 1 ) {
								refSampleBarcodes = uniqueBarcode;
							} else {
								refSampleBarcodes = uniqueBarcode + CytoUtil.getSlidePosition(numOfBarcodesPerSlide, m + 1);
							}

							imageNames[k] = NewImportSamplesParamPanel.getNameWithoutPath(files[i]);

							fileNames[k] = refSampleBarcodes;
							imageFilePath[k] = files[i];

							k++;
						}
					}

					// Save Image Lists in Workspace
					updateSampleRefChannelValues(false);
					return editColumnsDialog(fileNames, null, null, null, null);
				}
			}
			this.getDefaultCursor();
		} else {
			// Reached when every selected file was a duplicate: only the workflow snapshot and
			// dirty-flag reset happen and null is returned.
			workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			workSpace.getSelectedWorkflow().setDirtyWorkflowFlag(false);
		}
		return null;
	}

	/**
	 * This method is to display a busy cursor
	 */
	private void getBusyCursor() {
		// The glass pane is hidden so it does not catch input; the wait cursor set on the frame is
		// the one the user sees.
		JFrame jframe = CGHUIManager.frame;
		jframe.getGlassPane().setVisible(false);
		jframe.getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		jframe.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * This method is to display a default cursor
	 */
	private void getDefaultCursor() {

		JFrame jframe = CGHUIManager.frame;
		jframe.getGlassPane().setVisible(false);
		jframe.getGlassPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jframe.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * This method merges the current reference sample channel combination into the stored reference sample channel combination of the workspace
	 * 
	 * @param isIvfToggel
	 */
	private void updateSampleRefChannelValues(boolean isIvfToggel) {
		Object objIvfCombination = (Object) workSpace.get(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
		Object objRSCombination = (Object) workSpace.get(CytoWorkspaceKeys.IVF_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
		Map<String, List<SingleCellDataStructure>> mapRS;
		if ( objRSCombination == null ) {
			mapRS = new LinkedHashMap<String, List<SingleCellDataStructure>>();
		} else {
			mapRS = (Map<String, List<SingleCellDataStructure>>) objRSCombination;
		}
		if ( objIvfCombination != null ) {
			Map<String, List<SingleCellDataStructure>> setIvfCombination = ( (Map<String, List<SingleCellDataStructure>>) objIvfCombination );
			mapRS.putAll(setIvfCombination);
		}
		workSpace.set(CytoWorkspaceKeys.IVF_REFERENCE_SAMPLE_CHANNEL_COMBINATION, mapRS);
	}

	private boolean isFEpathSet() {

		// The executable name is joined to the location with a separator; when the file is absent
		// message 80663 is shown and false is returned.
		String FENoWindowFileNameWithPath = UtilityUtil.getFELocationPath() + File.separator + "FeNoWindows.exe";

		File file = new File(FENoWindowFileNameWithPath);

		if ( file.exists() ) {
			return true;
		}

		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80663));
		return false;
	}

	/* check for design in DB and imported or not */
	private boolean checkForDesign() {

		// Reads the paths saved by setSelectedFiles; the first file with a missing or unreadable
		// barcode ends the check at once with an error dialog.
		String[] arrayPaths = CGHUtil.convertPipeSeperatedStringToStringArray(CGHUtil.getParameterValueofCurrentWorkflow("WS_CURRENT_IMAGE_IMPORT"));
		File imageFile = null;
		String barcode = "";

		boolean isDesignPresent = false;
		String ImageNotImportedDesign = "";
		String qcNonsupportedDesign = "";
		if ( arrayPaths != null ) {
			for ( int s = 0; s < arrayPaths.length; s++ ) {

				imageFile = new File(arrayPaths[s]);
				barcode = UtilityUtil.getBarcodeFromImage(arrayPaths[s]);

				// The barcode reader can return error text instead of a barcode, so text naming
				// the path as not a TIFF file or with an unreadable header, and "NOBARCODE", are
				// all treated as a missing barcode.
				if ( ( barcode == null ) || ( barcode.length() <= 0 ) || barcode.contains(arrayPaths[s] + ": Not a TIFF file") || barcode.contains(arrayPaths[s] + ": Cannot read TIFF header") || barcode.equals("NOBARCODE") ) {
					//Image missing barcode
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(80440, new Object[] { arrayPaths[s] }) + "\n"
							+ "Image missing barcode.", CGHMessages.getMessage(80439), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				try {
					String designName = CGHUtil.getDesignIdentifier(barcode);
					boolean found = false;

					if ( designName != null ) {
						// Designs on the non-supported list (matched ignoring case) are collected
						// for one message and the file is skipped without a database lookup.
						List<String> nonsupportedAmadeds = (List<String>) workSpace.get(CytoWorkspaceKeys.NON_SUPPORTED_AMADIDS);
						if ( nonsupportedAmadeds != null ) {
							for ( String ans : nonsupportedAmadeds ) {
								if ( ans.equalsIgnoreCase(designName) ) {
									qcNonsupportedDesign += "\n" + designName + " (" + arrayPaths[s] + ")";
									found = true;
									break;
								}
							}
							if ( found ) {
								continue;
							}
						}
					}

					Design[] designArray = (Design[]) workSpace.getDesigns().getAllDesignsByName(designName);

					if ( designArray != null && designArray.length > 0 ) {
						isDesignPresent = true;
						// Reads the isimported flag of the first design with this name; when it is
						// false the file name is recorded and the loop stops, so later files are
						// not checked.
						if ( !((Boolean) PersistenceManager.getReference().getValue(Design.class.getSimpleName(), ((Design) designArray[0]).getId(), "isimported", null)) ) {
							if ( ImageNotImportedDesign.trim().length() == 0 ) {
								ImageNotImportedDesign += imageFile.getName();
								break;
							} else {
								ImageNotImportedDesign = ImageNotImportedDesign + "," + "\n" + imageFile.getName();
								break;
							}

						}
					} else {
						// A design name with no stored design is recorded and the loop moves on to
						// the next file.
						if ( ImageNotImportedDesign.trim().length() == 0 ) {
							ImageNotImportedDesign += imageFile.getName();
						} else {
							ImageNotImportedDesign = ImageNotImportedDesign + "," + "\n" + imageFile.getName();
						}

					}

				} catch ( CGHException | IncompleteImportException e ) {
					// Lookup errors are only logged; that file adds to neither message, so it does
					// not block the import.
					logger.error(new CGHException(1000, e).toString());

				}
			}
		}

		// Non-supported designs are reported first; when any exist, the not-imported message is
		// not shown.
		if ( qcNonsupportedDesign.length() > 0 ) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(81794) + qcNonsupportedDesign, CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if ( ImageNotImportedDesign.trim().length() > 0 ) {
			// isDesignPresent is true if any checked file's design was found in the store, which
			// picks message 80942 over 80669.
			if ( !isDesignPresent ) {

				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(80669, new Object[] { ImageNotImportedDesign }),
						CGHMessages.getMessage(31940), JOptionPane.INFORMATION_MESSAGE);
			} else {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(80942, new Object[] { ImageNotImportedDesign }),
						CGHMessages.getMessage(31940), JOptionPane.INFORMATION_MESSAGE);
			}

			return false;
		}

		// Runs only when every file passed, just before returning true.
		CGHUtil.updateDesignDefaultGEMLProperty();

		return true;
	}

	public String getGlobalDisplayNameFor(String displayName, String amadedId) {
		// Example: image "img.tif" and amaded id "ABC_1_2" give "img.tif_1_2"; an id with fewer
		// than two underscores adds nothing.
		return ( displayName + getPackInfoFromArrayID(amadedId) );
	}

	private String getPackInfoFromArrayID(String amadedId) {

		String packInfo = "";
		// Keeps the text from the second-to-last underscore on: "ABC_1_2" gives "_1_2", while
		// "ABC_1" and "ABC" give "".
		int start_idx = amadedId.lastIndexOf("_");

		if ( start_idx != -1 ) {
			int next_idx = amadedId.substring(0, start_idx).lastIndexOf("_");
			if ( next_idx != -1 ) {
				packInfo = amadedId.substring(next_idx);
			} else {
				packInfo = "";
			}
		}
		return packInfo;
	}

	/**
	 * Returns null when amadedIds is null or empty; otherwise the 15-column array is replaced by
	 * what setSampleParameters returns. imageFilePath must have at least as many entries as
	 * amadedIds, while a shorter imageNames falls back to a blank name.
	 */
	public Object[][] editColumnsDialog(String[] amadedIds, String[] displayNames, boolean[] ifReference, List<String> referenceToShow, List<String> baseName) {
		int noOfChannelsFe = 0;
		Object[][] temp = null;
		if ( amadedIds != null && amadedIds.length > 0 ) {
			noOfChannelsFe = amadedIds.length;
		}
		if ( noOfChannelsFe > 0 ) {

			temp = new Object[noOfChannelsFe][15];

			if ( amadedIds != null ) {

				HashSet<Integer> ambiguousImageInitialSetting = new HashSet<Integer>();
				String[] arrayIds = new String[amadedIds.length];
				String[] arrayIdsWithPackInfo = new String[amadedIds.length];
				for ( int j = 0; j < amadedIds.length; j++ ) {
					arrayIds[j] = amadedIds[j];
					String imageName = "";
					if ( ( imageNames != null ) && ( imageNames.length > j ) ) {
						imageName = imageNames[j];
					}
					if ( displayNames != null ) {
						arrayIdsWithPackInfo[j] = displayNames[j];
					} else {
						arrayIdsWithPackInfo[j] = getGlobalDisplayNameFor(imageName, arrayIds[j]);
					}
				}

				// init application data for file type defs
				Object[][] data = new Object[amadedIds.length][19];
				String[] actualDesignNames = new String[amadedIds.length];
				for ( int e = 0; e < amadedIds.length; e++ ) {
					// The design is looked up per row using that row's image path as the fallback
					// barcode source; the result drives both the status and the default analysis
					// method.
					String designName = getAssocicatedGT(arrayIds[e], imageFilePath[e]);
					String status = "Ready";
					actualDesignNames[e] = designName;

					if ( designName.equals(needToImportDesign) ) {
						status = "Not Found";
					}

					if ( displayNames != null ) {
						data[e][0] = displayNames[e];
					} else {
						data[e][0] = arrayIds[e];
					}

					// Columns 1, 2, 8 to 12 and 14 receive the same fixed values for every
					// imported row.
					data[e][1] = 2;
					data[e][2] = 1;
					data[e][3] = NewImportSamplesParamPanel.getDefaultAnalysisMethod("Ready", designName, "", arrayIds[e]);

					data[e][4] = designName;
					data[e][5] = getAssocicatedGenomeBuild(e, arrayIds[e]);
					data[e][6] = status;
					data[e][7] = arrayIds[e]; //amaded id is SAMPLE_ID
					data[e][8] = "";
					data[e][9] = "";
					data[e][10] = "";
					data[e][11] = "Green Sample (Cy3)";
					data[e][12] = 6;

					if ( ( imageNames != null ) && ( imageNames.length > e ) ) {
						data[e][13] = imageNames[e];
					} else {
						data[e][13] = " ";
					}

					data[e][14] = " ";
					data[e][15] = imageFilePath[e];
					// set isIvf, reference sample and base name parameter of the imported sample
					if ( ifReference != null ) {
						data[e][16] = ifReference[e];
						if ( referenceToShow.size() - 1 >= e ) {
							data[e][17] = referenceToShow.get(e);
						}

						if ( baseName.size() - 1 >= e ) {
							data[e][18] = baseName.get(e);
						}
					} else {
						data[e][16] = false;
						data[e][17] = null;
						data[e][18] = null;
					}

				}

				// The new rows sit at the end of SampleParameters, so the first one is at length
				// minus the row count; with 7 rows after adding 3, the actual design names go to
				// rows 4, 5 and 6.
				temp = sampleParameters.setSampleParameters(noOfChannelsFe, data);
				int l = 0;
				int m = sampleParameters.getLength() - noOfChannelsFe;
				while ( l < noOfChannelsFe ) {
					sampleParameters.setOtherValues("Actual Design Identifier", actualDesignNames[l++], m);
					m++;
				}

				if ( !ambiguousImageInitialSetting.isEmpty() ) {
					String msg = CGHMessages.getMessage(31405);
					boolean isReplacAllWarning = false;
					if ( ambiguousImageInitialSetting.contains(0) ) {
						msg = msg + CGHMessages.getMessage(31406);
						isReplacAllWarning = true;
					}
					if ( ambiguousImageInitialSetting.contains(1) ) {
						if ( isReplacAllWarning ) {
							msg = msg + "\n " + CGHMessages.getMessage(31408);
						}
						msg = msg + CGHMessages.getMessage(31407);
					}

					msg = msg + ".";
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), msg, CGHMessages.getMessage(31404), JOptionPane.INFORMATION_MESSAGE);
				}

				String[] gemlListArr = null;
				String[] protocolListArr = null;
				int index = 0;

				gemlListArr = new String[gemlList.size() + 1];
				gemlListArr[0] = AddImageFiles.autoDetermine;
				for ( int i = 1; i <= gemlList.size(); i++ ) {
					gemlListArr[i] = gemlList.get(i - 1);
				}
				{
					protocolListArr = new String[protocolList.size() + 1];
					protocolListArr[0] = AddImageFiles.autoDetermine;
					for ( index = 0; index < protocolList.size(); index++ ) {
						protocolListArr[index + 1] = protocolList.get(index);

					}
				}

				// Persists the association keys after the new rows exist, since savekeys reads
				// values back from SampleParameters.
				savekeys();

			}

		}
		return temp;
	}

	private String getAssocicatedGenomeBuild(int j, String amadedId) {
		String designName = null;
		// Strips the last two underscore segments from the id and maps the rest to an amaded;
		// without a default design the genome build comes from the default settings, which are
		// loaded into the workspace first.
		String mappedString = CGHUtil.getAmadedFromBarcode(getNameWithoutArrayID(amadedId));
		Design design = (Design) workSpace.getDesigns().getDefaultDesignForAmaded(mappedString);
		if ( design != null ) {
			designName = design.getGenomeBuild();
			return designName;
		} else {
			//genome build from default setting
			CGHUtil.loadDeafultSettingsToWorkspace();
			HashMap<String, String> constants = (HashMap<String, String>) workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
			return ( constants.get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD) ) + "";
		}

	}

	private String getAssocicatedGT(int j, String amadedId) {
		// Uses the image path stored for row j as the fallback barcode source.
		return getAssocicatedGT(amadedId, sampleParameters.getFilePath(j));
	}

	private String getAssocicatedGT(String amadedId, String imageFile) {
		String designName = null;
		// First tries the array id with its pack suffix removed. If no default design maps to it,
		// tries the barcode read from the given image.
		String mappedString = CGHUtil.getAmadedFromBarcode(getNameWithoutArrayID(amadedId));
		Design design = (Design) workSpace.getDesigns().getDefaultDesignForAmaded(mappedString);
		if ( design != null ) {
			designName = design.getId();
			return designName;
		}

		/* If not found.. Get design based on the Barcode of the image. */
		if ( imageFile != null ) {
			String imageBarcode = UtilityUtil.getBarcodeFromImage(imageFile);
			mappedString = CGHUtil.getAmadedFromBarcode(imageBarcode);
			design = workSpace.getDesigns().getDefaultDesignForAmaded(mappedString);
			if ( design != null ) {
				designName = design.getId();
				return designName;
			}
		}

		// Sentinel result when neither the id nor the image barcode maps to a default design.
		return needToImportDesign;
	}

	private String getNameWithoutArrayID(String siblingName) {
		// Drops up to two trailing underscore segments: "ABC_1_2" becomes "ABC", "ABC_1" becomes
		// "ABC", and "ABC" is returned unchanged.
		int start_idx = siblingName.lastIndexOf("_");
		String newName = siblingName;
		if ( start_idx != -1 ) {
			newName = newName.substring(0, start_idx);
			start_idx = newName.lastIndexOf("_");
			if ( start_idx != -1 ) {
				newName = newName.substring(0, start_idx);
			}
		}
		return newName;
	}

	public void loadGTNamesAndProtocols() {

		try {
			// Check for DB Objects
			if ( AbstractPersistenceType.getInstance().isRDBMS() ) {
				Map<String, Object> predicates = new HashMap<String, Object>();
				predicates.put("type", "GemlMaster");
				predicates.put("data", "getAllData");
				predicates.put("parameters", null);
				try {
					gemlList = (List<String>) PersistenceManager.getReference().getValue(Design.class.getSimpleName(), null, "All", predicates);
				} catch ( CGHException | IncompleteImportException e ) {
					// If the design query fails, only the trace is printed and gemlList keeps its
					// previous value while protocolList is still loaded.
					e.printStackTrace();
				}
				protocolList = CGHDBUtil.getAllProtocolNames();
			} // Check for FileSystem objects and FeNoWindows exits
			else if ( CheckIfFeNoWindowsExists() ) {
				gemlList = UtilityUtil.getGridTemplateList();
				protocolList = UtilityUtil.getProtocolList();
			} // If FeNoWIndows not found then empty lists
			else {
				gemlList = new ArrayList<String>();
				protocolList = new ArrayList<String>();
			}
		} catch ( RuntimeException e ) {
			// any runtime error return empty lists
			gemlList = new ArrayList<String>();
			protocolList = new ArrayList<String>();
		}
	}

	private boolean CheckIfFeNoWindowsExists() {

		String Path = UtilityUtil.getFELocationPath();
		// Adds a separator only when the location does not already end in one; unlike isFEpathSet,
		// no dialog is shown.
		if ( !Path.endsWith("/") && !Path.endsWith("\\") ) {
			Path = Path + File.separator;
		}
		File file = new File(Path + "FeNoWindows.exe");
		if ( file.exists() ) {
			return true;
		} else {
			return false;
		}

	}

	public void savekeys() {
		// Each key is saved in workflow 501 with the image-type (2) value that SampleParameters
		// holds under the same key.
		add("ARRAYID_IMPORT_FE");
		add("IMAGE_LIST_FE");
		add("IMAGE_PACK_INFO");
		add("WS_IMAGE_FILES_FE_IMPORT");

		add("GT_ASSOCIATION_FE");

		add("PROTOCOL_ASSOCIATION_FE");
		add("SAMPLE_ID_ASSOCIATION_FE");

		add("GLOBAL_DISP_NAME_ASSOCIATION_FE");
		add("IS_GLOBAL_DISP_NAME_CHANGED");
		add("IMAGE_NOTES_ASSOCIATION_FE");

	}

	private void add(String key) {
		String temp = key;
		CGHUtil.saveParameterInCurrentWorkflow(501, temp, temp, "String", sampleParameters.getOtherValuesByType(2, temp));
	}

	public String[] getListofImageFiles() {

		// The array is sized by getCount(2) and filled with the paths of type-2 rows, so the two
		// must agree on which rows are images.
		String[] items = new String[sampleParameters.getCount(2)];
		int index = 0;
		for ( int i = 0; i < sampleParameters.getLength(); i++ ) {
			if ( sampleParameters.getType(i).equals(2) ) {
				items[index++] = sampleParameters.getFilePath(i);
			}
		}
		return items;
	}

	/**
	 * Returns true only when the recomputed status differs from the stored one; then design,
	 * genome build and status are rewritten, and the analysis method is set only when it is empty,
	 * so a chosen method is kept.
	 */
	public boolean refreshStatus(int j) {
		boolean change = false;
		String designName = getAssocicatedGT(j, sampleParameters.getArrayId(j));
		String status = "Ready";

		if ( designName.equals(needToImportDesign) ) {
			status = "Not Found";
		}
		if ( status.equals(sampleParameters.getDesignStatus(j)) ) {
			return change;
		} else {
			change = true;
			/* Set analysis type */
			if ( sampleParameters.getAnalysisMethod(j).isEmpty() ) {
				String analysisMethod = (String) NewImportSamplesParamPanel.getDefaultAnalysisMethod(status, designName, "",
						sampleParameters.getArrayId(j));
				sampleParameters.setAnalysisMethodById(analysisMethod, j);
			}

			sampleParameters.setDesignFile(designName, j);
			sampleParameters.setGenomeBuild(getAssocicatedGenomeBuild(j, sampleParameters.getArrayId(j)), j);

			sampleParameters.setDesignStatus(status, j);
		}

		return change;
	}

	/**
	 * This method is to Check if the Images are Cropped and throw a Warning Message
	 * 
	 * @return false if any of the images is cropped
	 */
	private boolean checkCroppingStatus() {
		String[] arrayPaths = null;
		ArrayList<String> files = new ArrayList<String>();
		// Reads the same pending list as checkForDesign; a blank parameter yields no files and the
		// check passes.
		String imagePath = (CGHUtil.getParameterValueofCurrentWorkflow("WS_CURRENT_IMAGE_IMPORT"));
		if ( ( imagePath != null ) && ( imagePath.trim().length() > 0 ) ) {
			arrayPaths = CGHUtil.convertPipeSeperatedStringToStringArray(imagePath);
		}
		if ( arrayPaths != null ) {
			for ( int s = 0; s < arrayPaths.length; s++ ) {
				files.add(arrayPaths[s]);
			}
		}
		String[] files2 = files.toArray(new String[0]);
		String imageNames = "";
		for ( int j = 0; j < files2.length; j++ ) {
			boolean status = UtilityUtil.checkIfImageIsCropped(files2[j]);
			// Cropped images are collected into one tab-and-comma separated list, so a single
			// dialog reports all of them before false is returned.
			if ( status ) {
				if ( imageNames.isEmpty() ) {
					imageNames = files2[j] + " \t ";
					continue;
				}
				imageNames = imageNames + ",\n" + files2[j] + " \t ";
			}
		}
		if ( imageNames.trim().length() > 0 ) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(81796, new Object[] { imageNames }), CGHMessages.getMessage(81797),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
