/*
 * Checks the experiment table rows held in the shared SampleParameters instance before a workflow
 * run, and shows a dialog for each problem it finds. The constructor reads the common default
 * settings from the WorkSpace once and keeps three of them in fields that the global build check
 * relies on. validate either runs the checks in a fixed order and stops at the first one that
 * fails, or, on a refresh, only updates the run dialog. Row index i in the table and index i in
 * sampleParameters are taken to mean the same assay. Some checks also write back to shared state:
 * the import panel's invalid rows, reset analysis methods, and the workspace do-not-show list.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.DesignWrapper;
import com.telvizo.cgh.dal.entity.Designs;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.jidesoft.grid.JideTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.LineBorder;

/**
 * UI validation Util for experiment table
 */
public class ValidateTableData {
	/**
	 * Most loops take their bound from this table's row count, but read the row values from
	 * sampleParameters at the same index.
	 */
	JideTable experimentTable;
	SampleParameters sampleParameters = SampleParameters.getInstance();
	WorkSpace workSpace = WorkSpace.getInstance();
	/**
	 * If the settings hold no value, the constructor leaves these at false, false and null.
	 */
	boolean allowGBOtherThanDefault = false;
	boolean allowAnalysisWithDiffDesignAsFE = false;
	String defaultGenomeBuild = null;
	/**
	 * Created again each time checkDesignFileforArrays has rows to report, and read by that
	 * dialog's listener.
	 */
	JCheckBox doNotShowCheck = null;

	public ValidateTableData(JideTable experimentTable) {
		this.experimentTable = experimentTable;

		// If the settings are missing, defaults are loaded into the workspace and read again; if
		// they are still missing, an empty map is used and every field keeps its default.
		Object objCommonSettings = workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);

		if (objCommonSettings == null) {
			CGHUtil.loadDeafultSettingsToWorkspace();
			objCommonSettings = workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		}

		HashMap<Object, Object> hmSettings = new HashMap<Object, Object>(15);

		if (objCommonSettings != null) {
			// The unchecked cast assumes the workspace stores a HashMap under this key; any other
			// type throws ClassCastException here.
			hmSettings = (HashMap<Object, Object>) objCommonSettings;
		}

		Object genomeobj = hmSettings.get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD);
		if (genomeobj != null) {
			defaultGenomeBuild = genomeobj.toString();
		}

		Object blnotherThanDefault = hmSettings.get(CytoWorkspaceKeys.ALLOW_GENOME_BUILD_OTHER_THAN_DEFAULT);
		if (blnotherThanDefault != null) {
			// parseBoolean gives true only for the text "true" in any case; any other text gives
			// false.
			allowGBOtherThanDefault = Boolean.parseBoolean(blnotherThanDefault.toString());
		}

		Object blDiffDesignAsFE = hmSettings.get(CytoWorkspaceKeys.ALLOW_ANALYSIS_WITH_DIFF_DESGN_AS_FE);
		if (blDiffDesignAsFE != null) {
			allowAnalysisWithDiffDesignAsFE = Boolean.parseBoolean(blDiffDesignAsFE.toString());
		}
	}

	/**
	 * This method validates the background table data,returns true if UI
	 * data(sampleParameters) is valid
	 * 
	 * @param isUpdateTextOnly
	 *            (set as true if method called from pane refresh so that it
	 *            will return ealrly)
	 * @return
	 */
	public boolean validate(boolean isUpdateTextOnly) {
		// On the full path, each check shows its own dialog and the method returns at the first
		// failure, so this order decides which problem the user sees first.
		if (!isUpdateTextOnly) {

			// An empty table fails the full check but passes the refresh path below.
			if (experimentTable.getRowCount() == 0) {
				return false;

			}
			if (!globalSettingFollowed()) {
				return false;
			}
			if (!isGDNContainsSpclChar()) {
				return false;
			}
			if (!isDuplicateName()) {
				return false;
			}
			// This check returns true when it finds problems, the opposite sense to the checks
			// around it, so its result is not negated.
			if (isDuplicateElement()) {
				return false;
			}
			if (!isDesignPresent()) {
				return false;
			}
			if (!isNonCGHData()) {
				return false;
			}
			if (!this.isValidAnalysisMethod()) {
				return false;
			}
			// The privilege check runs after every data check, so data problems are reported
			// before a missing privilege.
			if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Workflow Submission")) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(84069, new Object[] { "Workflow Submission" }),
						CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Only informs the user; it never changes the result.
			checkDesignFileforArrays();
		} else { // isUpdateTextOnly flag true then return
			if (experimentTable.getRowCount() == 0) {
				return true;
			}

			// The refresh path only enables Next and shows the row count, and does so only when a
			// run dialog is registered in the workspace.
			NewRunWorkflowDialog dialog = (NewRunWorkflowDialog) WorkSpace.getInstance().get(CytoWorkspaceKeys.RUN_WORKFLOW_DIALOG_NEW);
			if (dialog != null) {
				dialog.enableNextButton(true);
				dialog.setLabelText(experimentTable.getRowCount());
			}
		}

		return true;
	}

	/**
	 * Compares the last underscore segment of each row's design file with the last segment of its
	 * "Actual Design Identifier". For example, "111_abc" against "111_def" compares "abc" with
	 * "def"; they differ, so the row's name is listed unless the prefix "111" is on the
	 * do-not-show list.
	 */
	private void checkDesignFileforArrays() {
		 int rowQuantity = sampleParameters.getLength();
		 Object obj = workSpace.get(CytoWorkspaceKeys.DO_NOT_SHOW_FE_EXTRACTION_MESSAGE_FOR_ARRAYIDS);
		 // The do-not-show list is kept in the workspace as one string; the listener below edits
		 // this list copy and writes it back.
		 final ArrayList<String> doNotShowArrayList = obj == null? new ArrayList<>() : CGHUtil.convertStringToList(obj.toString());
		 ArrayList<String> arrayListGdnFile = new ArrayList<>();
		 final ArrayList<String> amadidList = new ArrayList<>();
		 for (int row = 0; row < rowQuantity; row++) {
			 // Type 2 rows have no design to compare and are skipped.
			 if (sampleParameters.getType(row).equals(Integer.valueOf(2))) {
				 continue;
			 } 
			 String dsignFileName = sampleParameters.getDesignFile(row);
			 String[] dsignFileNameArr = dsignFileName.split("_");
			 // A name with no underscore gives a one-element array, so the whole name is used.
			 dsignFileName = dsignFileNameArr[dsignFileNameArr.length -1];
             String actualDesignNameAnUrl = (String) sampleParameters.getOtherValues(row).get("Actual Design Identifier");
             if(actualDesignNameAnUrl != null){
            	 String[] actualDesignFileNameArr = actualDesignNameAnUrl.split("_");
            	 String actualDesignFileName = actualDesignFileNameArr[actualDesignFileNameArr.length -1];
            	 String amadid = actualDesignNameAnUrl.split("_")[0];
            	 if(actualDesignNameAnUrl != null && !dsignFileName.equalsIgnoreCase(actualDesignFileName) && !doNotShowArrayList.contains(amadid)){
            		 arrayListGdnFile.add(sampleParameters.getGlobalDisplayNameById(row));
            		 amadidList.add(amadid);
            	 }
             }
		 }
		 
		 // Builds a numbered list with a line break between entries, so two names "a" and "b"
		 // become "1. a<br/>2. b".
		 if(!arrayListGdnFile.isEmpty()){
			 StringBuilder gdnsList = new StringBuilder();
			 int size = arrayListGdnFile.size();
			 for(int i=0; i<size; i++){
				String gdn = arrayListGdnFile.get(i);
				gdnsList.append((i+1)+ ". " +gdn);
				if(i+1<size) gdnsList.append("<br/>");
			 }
			 doNotShowCheck = new JCheckBox(CGHMessages.getMessage(83130));
			 // Each toggle is saved to the workspace at once. Selecting adds every prefix from
			 // this dialog; clearing removes one occurrence of each, since
			 // ArrayList.remove(Object) drops only the first match.
			 doNotShowCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (doNotShowCheck.isSelected()) {
							doNotShowArrayList.addAll(amadidList);
							workSpace.set(CytoWorkspaceKeys.DO_NOT_SHOW_FE_EXTRACTION_MESSAGE_FOR_ARRAYIDS, CGHUtil.convertListToString(doNotShowArrayList));
						} else {
							if (amadidList != null && !amadidList.isEmpty()) {
								for(String amadid : amadidList){
									doNotShowArrayList.remove(amadid);
								}
							}
							workSpace.set(CytoWorkspaceKeys.DO_NOT_SHOW_FE_EXTRACTION_MESSAGE_FOR_ARRAYIDS, CGHUtil.convertListToString(doNotShowArrayList));
						}
					}
				});
			 String msg = CGHMessages.getPattern(80463,
	                    new Object[]{gdnsList.toString()});
		 	 // Fewer than 10 names are shown inline; 10 or more go in a 600 by 200 scroll pane so
		 	 // the dialog stays a usable size.
		 	 if(arrayListGdnFile.size()<10){
		 		Object[] msgObjects = {msg, doNotShowCheck};
		 		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
		 				msgObjects, CGHMessages.getMessage(6131),
		                    JOptionPane.INFORMATION_MESSAGE);
		 	 }else{
		 		final int MESSAGE_WIDTH = 600; // Prefered message box width.
		 		final int MESSAGE_HEIGHT = 200; // Prefered message box height.
		 		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		 		JLabel label = new JLabel();
		 		label.setText(msg);
		 		panel.add(label);				
		 		JScrollPane scrollPane = new JScrollPane(panel);
		 		// Removing the scrollbar border set by the look and feel.
		 		scrollPane.setLayout(new ScrollPaneLayout());
		 		scrollPane.setBorder(null);
		 		scrollPane.setBackground(null);
		 		scrollPane.setOpaque(true);
		 		scrollPane.setPreferredSize(new Dimension(MESSAGE_WIDTH,
		 				MESSAGE_HEIGHT));
		 		Object[] msgObjs = { scrollPane, doNotShowCheck };
		 		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
		 				msgObjs, CGHMessages.getMessage(6131),
		                    JOptionPane.INFORMATION_MESSAGE);
		 	}
		 }
	}

	/** Validate whether the settings followed are in line with the Global Build Settings.*/
	private boolean globalSettingFollowed() {
		// designNotPresentList and designAvailability gather design prefixes that break the build
		// settings; dsgnPresentAmadidExtracted gathers both kinds, and the second loop below runs
		// only when it is empty.
		StringBuilder designNotPresentList = new StringBuilder("");
		StringBuilder dsgnPresentAmadidExtracted = new StringBuilder("");
		StringBuilder designAvailability = new StringBuilder("");
		boolean isDsgnPresent = true;
		int rowCount = sampleParameters.getLength();
		String DesignMadid;
		ArrayList<String> availableDsgnsId = new ArrayList<>();
		// Only the part before the first underscore of each design ID is kept, so rows are matched
		// by prefix alone.
		List<String> list = WorkSpace.getInstance().getDesigns().getAllDesignIDS();
		for (int i = 0; i < list.size(); i++) {
			availableDsgnsId.add(list.get(i).split("_")[0]);
		}
		Designs designs = workSpace.getDesigns();
		for (int count = 0; count < rowCount; count++) {
			if (sampleParameters.getType(count).equals(Integer.valueOf(2))) {
				continue;
			}
			String status = sampleParameters.getDesignStatus(count);

			// Only rows of type 0 or 1, or rows whose design status is null or "Not Found", are
			// looked at.
			if (null == status || status.equalsIgnoreCase("Not Found")
					|| sampleParameters.getType(count).equals(Integer.valueOf(0)) || sampleParameters.getType(count).equals(Integer.valueOf(1))) {
				if(!dsgnPresentAmadidExtracted.toString().equals("")){
					dsgnPresentAmadidExtracted.append(", ");
				}

				DesignMadid = sampleParameters.getDesignFile(count).split("_")[0];
				// Once any row's prefix is missing, isDsgnPresent stays false, and no later row
				// adds to the lists.
				if(!availableDsgnsId.contains(DesignMadid)){
					isDsgnPresent = false;
				}

				String buildName = (String) sampleParameters.getOtherValues(count).get("Actual Grid Genome Build");

				// When other builds are allowed but analysis with a different design is not, a row
				// whose actual build differs from the default is recorded as a build mismatch.
				if (!allowAnalysisWithDiffDesignAsFE && allowGBOtherThanDefault && buildName != null && isDsgnPresent == true) {
					if (!defaultGenomeBuild.equals(buildName)) {
						if (!designAvailability.toString().equals("")) {
							designAvailability.append(", ");
						}
						designAvailability.append(DesignMadid);
						dsgnPresentAmadidExtracted.append(DesignMadid);
					}
				}
				// A row on the default build whose prefix has a default design is recorded in
				// designNotPresentList, which also makes the check fail.
				if (!allowAnalysisWithDiffDesignAsFE && buildName != null && isDsgnPresent == true) {
					if (defaultGenomeBuild.equals(buildName)) {
						if (null != designs.getDefaultDesignForAmaded(DesignMadid)) {
							if (!designNotPresentList.toString().toString().equals("")) {
								designNotPresentList.append(", ");
							}
							designNotPresentList.append(DesignMadid);
							dsgnPresentAmadidExtracted.append(DesignMadid);
						}
					}
				}
			}
		}
		// The check passes when nothing was recorded or when some design prefix is missing;
		// otherwise one error dialog is shown and it returns false.
		if ((designNotPresentList.toString().equals("") && designAvailability.toString().equals(""))
				|| isDsgnPresent == false) {

			// check for each file in sample parameters
			if (dsgnPresentAmadidExtracted.toString().trim().equals("") && isDsgnPresent == true) {
				// This second pass covers every row, type 2 included. When other builds are not
				// allowed, the first row whose build differs from the default, or whose status is
				// "Not Found", shows an error naming both builds.
				for (int count = 0; count < rowCount; count++) {
					String fileGenomeBuild = sampleParameters.getGenomeBuild(count);
					if (!allowGBOtherThanDefault && (!defaultGenomeBuild.equals(fileGenomeBuild)
							|| sampleParameters.getDesignStatus(count).equals("Not Found"))) {
						String message = CGHMessages.getPattern(80359, new String[] { fileGenomeBuild, defaultGenomeBuild });
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), message,
								CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
						String doNotShowDialog = "do not show Dialog.";
						return false;
					}
				}
			}
			return true;
		} else {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80360),
					CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * To check whether the selected analysis methods fit the design of each
	 * assay.<br/>
	 * Displays a message for any mismatch found.<br/>
	 * returns false if an assay has no analysis method or has an invalid one.
	 * 
	 * @return
	 */
	private boolean isValidAnalysisMethod() {
		// msg keeps only the last message set, and one dialog is shown after all rows. The result
		// becomes false only for an empty method or for a SNP method on a design that is not SNP.
		String msg = "";
		boolean isValidMethod = true;
		int rowCount = experimentTable.getRowCount();
		Workflow workflow = null;
		NewImportSamplesParamPanel importSamplePanel = (NewImportSamplesParamPanel) WorkSpace.getInstance().get(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL);
		// This runs first because it may clear the method of IVF rows; those rows then reach the
		// empty-method check below and fail.
		checkSingleCellAnalysisMethodValidation();
		for (int count = 0; count < rowCount; count++) {
			// The first row with no method ends the loop with the empty-method error.
			if (sampleParameters.getAnalysisMethod(count).equals("")) {
				isValidMethod = false;
				msg = CGHMessages.getMessage(80915);
				break;
			}
			Design design = WorkSpace.getInstance().getDesigns().getDesignById(sampleParameters.getDesignFile(count));
			// A row can hold several methods, so "A; B" is checked as "A" and "B".
			String[] methodNames = sampleParameters.getAnalysisMethod(count).split("; ");

			for (String currentMethodName : methodNames) {
				workflow = CGHUtil.getWorkflow(currentMethodName);
				if (design != null && workflow != null) {
					if (design instanceof DesignWrapper) { // SNP Design
						// A SNP design with a non-SNP method sets a warning and marks the row, but
						// leaves the result unchanged.
						if (!workflow.isSNPSettingApplied() && isValidMethod) {
							isValidMethod = true;
							msg = CGHMessages.getMessage(80916);
							if (importSamplePanel != null) {
								importSamplePanel.setInvalidRows(String.valueOf(count));
							}
						}

					} else { // Cyto Design
						if (workflow.isSNPSettingApplied()) {
							isValidMethod = false;
							msg = CGHMessages.getMessage(80933);
							if (importSamplePanel != null) {
								importSamplePanel.setInvalidRows(String.valueOf(count));
							}
						}
					}
				}
				// The ploidy notice is set only when no other message has been set yet; it is not
				// one of the error messages below.
				if (msg.isBlank() && workflow != null && workflow.isSNPSettingApplied()) {
					String isSelPloidyEnabled = workflow.getKeyValue("CALCULATE_PLOIDY_SCORE");
					if (isSelPloidyEnabled != null && Boolean.parseBoolean(isSelPloidyEnabled)) {
						msg = CGHMessages.getPattern(84401, new String[] { CGHMessages.getMessage(84402) });
					}
				}
			}
			// For designs given by path, the SNP flag comes from the "WF_IS_SNP_DESIGNS" map. A
			// design missing from that map skips the check, and a missing flag counts as false.
			if (sampleParameters.getDesignStatus(count).equals("Path Provided")) {
				HashMap<String, String> designNameisSnp = CGHUtil.convertStringToHashMap(sampleParameters.getOtherValuesByType(Integer.valueOf(1), "WF_IS_SNP_DESIGNS"));
				boolean isDesignSNP;
				if (designNameisSnp != null && designNameisSnp.containsKey(sampleParameters.getDesignFile(count))) {
					String isSnpFlag = designNameisSnp.get(sampleParameters.getDesignFile(count));
					if (isSnpFlag == null) {
						isSnpFlag = "false";
					}
					isDesignSNP = Boolean.valueOf(isSnpFlag);
				} else {
					continue;
				}

				for (String currentMethodName : methodNames) {
					workflow = CGHUtil.getWorkflow(currentMethodName);
					if (isDesignSNP) {
						if (null != workflow && !workflow.isSNPSettingApplied() && isValidMethod) {
							isValidMethod = true;
							msg = CGHMessages.getMessage(80916);
							if (importSamplePanel != null) {
								importSamplePanel.setInvalidRows(String.valueOf(count));
							}
						}

					} else {
						if (null != workflow && workflow.isSNPSettingApplied()) {
							isValidMethod = false;
							msg = CGHMessages.getMessage(80933);
							if (importSamplePanel != null) {
								importSamplePanel.setInvalidRows(String.valueOf(count));
							}
						}
					}
				}
			}
		}

		// Messages are matched by text, ignoring case; only the empty-method and SNP-on-non-SNP
		// messages are shown as errors, and any other message as a warning.
		if (!msg.equals("")) {
			boolean isError = false;
			if (msg.equalsIgnoreCase(CGHMessages.getMessage(80933))) {
				isError = true; // Show Error Dialog
			}
			if (msg.equalsIgnoreCase(CGHMessages.getMessage(80915))) {
				isError = true; // Show Error Dialog
			}
			showMsg(msg, "", null, isError);
		}
		return isValidMethod;

	}

	/**
	 * To check whether design is present for each assay.<br/>
	 * If its not available , it displays a message and returns
	 * false .<br/>
	 * returns true if design is available.
	 * 
	 * @return
	 */
	private boolean isDesignPresent() {

		// Type 0 rows are skipped; the first other row whose status is "Not Found" shows an error
		// and fails the check.
		int rowCount = experimentTable.getRowCount();
		if (rowCount > 0) {
			for (int count = 0; count < rowCount; count++) {
				if (sampleParameters.getType(count).equals(Integer.valueOf(0))) {
					continue;
				}				
				if (sampleParameters.getDesignStatus(count).equalsIgnoreCase("Not Found")) {
					showMsg(CGHMessages.getMessage(80917), "", null, true);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * To check whether any assay uses a design file whose design type is not CGH.<br/>
	 * If so, it displays the names of those design files and returns
	 * false .<br/>
	 * returns true if all checked assays have a CGH design file.
	 * 
	 * @return
	 */
	private boolean isNonCGHData() {

		// Names of non-CGH design files, with duplicates removed, in the order they first appear.
		ArrayList<String> nonCGHDesigns = new ArrayList<String>();
		int rowCount = experimentTable.getRowCount();
		if (rowCount > 0) {
			
			HashMap<String, String> designNameTypes = CGHUtil.convertStringToHashMap(sampleParameters.getOtherValuesByType(Integer.valueOf(1), "WF_DESIGN_TYPES"));			
		    boolean isNonCGH = false;
			for (int count = 0; count < rowCount; count++) {
				Integer type = sampleParameters.getType(count);
				
				// Applies only to "Path Provided" rows of types other than 0 and 2. A design
				// missing from the type map gives null, which does not equal "CGH" and so counts
				// as non-CGH.
				if (0 != type.intValue() && 2 != type.intValue() &&
						sampleParameters.getDesignStatus(count).equalsIgnoreCase("Path Provided") && 
						!"CGH".equalsIgnoreCase(designNameTypes.get(sampleParameters.getDesignFile(count)))) {
					String designFile = sampleParameters.getDesignFile(count);	
					if(!nonCGHDesigns.contains(designFile)){
						nonCGHDesigns.add(designFile);
					}
					isNonCGH = true;
				}							
			}
			if(isNonCGH){
				showMsg(CGHMessages.getMessage(80955), "", nonCGHDesigns, true);
				return false;
			}
		}
		return true;
	}

	/**
	 * To check whether repeated global display names are present in table.<br/>
	 * If present, it displays the repeated global display names and returns
	 * true .<br/>
	 * returns false if no repeated name is present.
	 * 
	 * @return
	 */
	public boolean isDuplicateElement() {

		// The names are shown in an error dialog, while isDuplicateName below uses a warning
		// dialog with a different header.
		ArrayList<String> gloabalNamesWithDuplicateValues = sampleParameters.getRepeatedGDNs();
		if (gloabalNamesWithDuplicateValues != null && !gloabalNamesWithDuplicateValues.isEmpty()) {
			showMsg(CGHMessages.getMessage(21048),
					CGHMessages.getMessage(81078), gloabalNamesWithDuplicateValues, true);
			return true;
		}
		return false;
	}

	/**
	 * To check whether duplicate global display name is present in table.<br/>
	 * If present, it displays the name of the duplicate global
	 * display names and returns false .<br/>
	 * returns true if duplicate is not available.
	 * 
	 * @return
	 */
	public boolean isDuplicateName() {

		ArrayList<String> gloabalNamesWithDuplicateValues = sampleParameters.getDuplicateGDNs();
		if (gloabalNamesWithDuplicateValues != null && !gloabalNamesWithDuplicateValues.isEmpty()) {
			showMsg(CGHMessages.getMessage(21048),
					CGHMessages.getMessage(81079), gloabalNamesWithDuplicateValues, false);
			return false;
		}
		return true;
	}

	/** To check whether GDN contains any special character.<br/>
	 * If it contains , it displays the names and returns false .<br/>
	 * returns true if GDN doesn't contain any special character. */
	public boolean isGDNContainsSpclChar() {

		// The listed names come straight from sampleParameters, and a null or empty list passes.
		ArrayList<String> specialCharFiles = sampleParameters.getGDNsContainingSpclChar();
		if (specialCharFiles != null && !specialCharFiles.isEmpty()) {

			showMsg(CGHMessages.getMessage(32272),
					CGHMessages.getMessage(80912), specialCharFiles, false);
			return false;
		}
		return true;
	}

	/**
	 * This method validates the designs of the table data, returns true if a
	 * design is found for every row
	 * 
	 * @return
	 */
	public boolean validateDesigns() {
		// Unlike validate, this shows no dialog and checks every row, including type 2.
		boolean isDesignValid = true;
		int rowCount = experimentTable.getRowCount();
		// If the table and the parameters disagree in length, the panel is refreshed and the
		// parameters' length is used; with no panel, the table count is kept.
		if (rowCount != sampleParameters.getLength()) {
			NewImportSamplesParamPanel importSamplePanel = (NewImportSamplesParamPanel) WorkSpace.getInstance()
					.get(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL);
			if (importSamplePanel != null) {
				importSamplePanel.refreshTableData();
				rowCount = sampleParameters.getLength();
			}
		}
		if (rowCount > 0) {
			for (int count = 0; count < rowCount; count++) {
				String status = sampleParameters.getDesignStatus(count);
				if (null == status || status.equalsIgnoreCase("Not Found")) {
					isDesignValid = false;
				}
			}
		}
		return isDesignValid;
	}

	/**
	 * Validate the View Image selection
	 * 
	 * @param selectedRows
	 * @return whether file is of imageType or not.
	 */
	public boolean validateViewImage(int[] selectedRows) {

		// Returns false for an empty table or a multi-row selection. With no selection, it returns
		// true if any row is type 2; with one selected row, only if that row is type 2.
		int row = experimentTable.getRowCount();

		if (row <= 0) {
			return false;
		} else if (selectedRows.length > 1) {
			return false;
		}

		else if (selectedRows.length == 0) {
			int sampleLen = sampleParameters.getLength();
			for (int i = 0; i < sampleLen; i++) {

				if (sampleParameters.getType(i).equals(Integer.valueOf(2))) {
					return true;
				}
			}
		} else if (sampleParameters.getType(selectedRows[0]).equals(Integer.valueOf(2))) {
			return true;
		}
		return false;
	}

	/**
	 * Show error message dialog
	 * 
	 * @param errorMsg
	 * @param errorHeader
	 * @param ErrorValues
	 * @param isError
	 */
	private void showMsg(String errorMsg, String errorHeader, ArrayList<String> ErrorValues, boolean isError) {
		// The message goes at the top, the optional list in the centre, and the header label at
		// the bottom when it is not empty. isError picks the error or warning icon and title.
		JPanel errMsgPanel = new JPanel(new BorderLayout(2, 2));

		JLabel errMsgLbl = new JLabel(errorMsg);
		errMsgPanel.add(errMsgLbl, BorderLayout.NORTH);
		if (ErrorValues != null) {
			errMsgPanel.add(getTextAreaInScrollPane(ErrorValues), BorderLayout.CENTER);
		}
		if (!errorHeader.equals("")) {
			errMsgPanel.add(new JLabel(errorHeader), BorderLayout.SOUTH);
		}

		if (isError) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), errMsgPanel,
					CGHMessages.getErrorMessage(2005), JOptionPane.ERROR_MESSAGE);
		} else {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), errMsgPanel,
					CGHMessages.getErrorMessage(2004), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Show all the invalid Names in a text area with vertical scroll bar
	 * 
	 * @param names
	 * @return
	 */
	public static JScrollPane getTextAreaInScrollPane(ArrayList<String> names) {
		JScrollPane messageAreaScrollpane;
		// The area is 5 rows by 7 columns with one name per line. Setting the caret to 0 makes the
		// scroll pane open at the first name, not the last.
		JTextArea textComp = new JTextArea("", 5, 7);
		textComp.setEditable(false);
		textComp.setOpaque(false);
		textComp.setBorder(new LineBorder(new Color(200, 200, 200), 1));

		for (String name : names) {
			textComp.append(name.toString());
			textComp.append("\n");
		}
		textComp.setCaretPosition(0);
		messageAreaScrollpane = new JScrollPane(textComp);
		messageAreaScrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		messageAreaScrollpane.setBorder(null);
		return messageAreaScrollpane;

	}

	/**
	 * For rows whose design prefix counts as single-cell, a null, empty or recommended method is
	 * skipped and any other method sets the warning. A non-single-cell method on an IVF row is
	 * also cleared. At most one warning dialog is shown for all rows.
	 */
	private void checkSingleCellAnalysisMethodValidation() {

		String amadid = null;
		boolean isAllValid = true;
		String design = null;
		String[] designNameArray = null;
		for (int count = 0; count < sampleParameters.getLength(); count++) {
			design = sampleParameters.getDesignFile(count);
			if( design != null ) {
				designNameArray = design.split("_");
			}
			if (designNameArray != null && designNameArray.length != 0)
				amadid = designNameArray[0];
			
			if (amadid != null && CytoUtil.isSingleCellAmadid(amadid)) {
				String analysisMethod = sampleParameters.getAnalysisMethod(count);
				if ((analysisMethod == null) || (analysisMethod.length() == 0) || (analysisMethod.equalsIgnoreCase("Single Cell Recommended Analysis Method"))) {
					continue;
				}					
				if (!CytoUtil.isSingleCellMethod(analysisMethod)) {
					if(sampleParameters.isIVF(count)){
						sampleParameters.setAnalysisMethodById("", count); // Reset analysis method
					}
				}
				// Any method other than the recommended one triggers the warning.
				isAllValid = false;
			}
		}
		if (!isAllValid) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getMessage(83379),
					CGHMessages.getMessage(2004), JOptionPane.WARNING_MESSAGE);
		}
	}

}
