/*
 * Drives a three-step wizard that imports samples, describes them and submits the selected default
 * workflow as jobs. createUI builds the chevron sidebar, a parameter area and the Back/Next
 * footer, then wires the buttons. showDataInDialog resets the wizard to step 1 and loads the
 * workflow named by the DEFAULT_WORKFLOW_NAME property. Next validates the current step through
 * paramDialog and beforNext and stores sample and workflow parameters; on step 3 it calls
 * runWorkflow, whose onRun issues the CREATE_JOB_PER_ARRAY command. The step number, the workflow
 * and the sample-count label are static, and most results pass between methods through the
 * WorkSpace singleton and SampleParameters.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.LicenseManager;
import com.telvizo.cgh.util.UserSettings;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Wizard dialog for running a workflow in three steps: import samples,
 * describe samples and run the workflow. Navigation is done with the back
 * and next/run buttons.
 */

public class NewRunWorkflowDialog extends CGHDialog {

	/**
	 * Wizard position, 1 to 3. It is static, so every instance and the static accessors share one
	 * value. Next increments it after validating and Back decrements it, and both branch on the
	 * value read before the change.
	 */
	public static int currentStep = 1;
	public static int currentMOuseOver = 0;
	JButton nextButton;
	JButton backButton;
	IWorkflowRunParameterDialog step1;
	IWorkflowRunParameterDialog step2;
	IWorkflowRunParameterDialog step3;
	/**
	 * Workflow loaded by selectRunWorkflow. beforNext returns false while it is null, and
	 * runWorkflow uses its id and name.
	 */
	public static Workflow dummyWorkflow;
	WorkSpace workSpace = WorkSpace.getInstance();
	/**
	 * Sidebar image showing the current step's chevron. Next and Back swap its icon before the
	 * step number changes.
	 */
	JLabel comp = new JLabel(chevron1);
	/**
	 * Panel whose validateParmetersOnRun is checked by beforNext and on Run. It is moved to step1,
	 * step2 or step3 as the wizard advances or goes back.
	 */
	private IWorkflowRunParameterDialog paramDialog = null;
	/**
	 * Set in onRun from the workflow's IMPORT_DATA_FILES_FLAG. When true, the import panel is
	 * reset after a job command succeeds.
	 */
	private boolean isImportFEData;
	private static ImageIcon chevron1, chevron2, chevron3;
	private static ImageIcon iconNEXT, iconBACK, iconRUN;
	private final String NEXT = CGHMessages.getMessage(80177);
	private final String BACK = CGHMessages.getMessage(81575);
	private static Logger objLogger = Logger.getLogger(NewRunWorkflowDialog.class.getName());
	/**
	 * Sample-count text built in createBottomButtonPanel. It is static so getLabel can hand it
	 * out, and updateReferenceLabel copies its text into the footer.
	 */
	private static JLabel label = null;
	private JLabel referenceFileLabel = new JLabel(); // reference shown on footer
	/**
	 * Name of the workflow loaded when the dialog is shown and again after each submitted run.
	 */
	public static String workflowName;
	static {
		try {
			// An exception while building any icon is printed and the rest of the try block is
			// skipped, but the workflow name below is still read.
			URL CHEVRON_IMPORT_SAMPLES = ImageResource.class.getResource("jideIcons/homePage/chevron_ImportSamples.png");
			URL CHEVRON_DESC_SAMPLES = ImageResource.class.getResource("jideIcons/homePage/chevron_DescribeSamples.png");
			URL CHEVRON_RUN_WORKFLOW = ImageResource.class.getResource("jideIcons/homePage/chevron_RunWorkflow.png");

			chevron1 = new ImageIcon(CHEVRON_IMPORT_SAMPLES);
			chevron2 = new ImageIcon(CHEVRON_DESC_SAMPLES);
			chevron3 = new ImageIcon(CHEVRON_RUN_WORKFLOW);

			iconNEXT = new ImageIcon(ImageResource.class.getResource("jideIcons/ButtonArrowARight-16x16.png"));
			iconBACK = new ImageIcon(ImageResource.class.getResource("jideIcons/ButtonArrowALeft-16x16.png"));
			iconRUN = new ImageIcon(ImageResource.class.getResource("jideIcons/ButtonArrowBRight-16x16.png"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		workflowName = CGHUtil.getProperty("DEFAULT_WORKFLOW_NAME", "DefaultDummyWorkflow");
	}

	public static JLabel getLabel() {
		return label;
	}

	JPanel navigationButtonPanel;
	JPanel parameterPanelContainer;

	/**
	 * This will be called when the dialog is launched. This will set the title
	 * of the dialog.
	 */
	public String setDialogTitle() {
		return CGHMessages.getMessage(81072);
	}

	/**
	 * We dont need this method. Hence left blank.
	 */
	public void setDataInWorkSpace(WorkSpace aWorkspace) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.telvizo.cgh.application.framework.CGHDialog#showDataInDialog(com
	 * .agilent.cgh.application.framework.WorkSpace)
	 */
	public void showDataInDialog(WorkSpace aWorkspace) {
		// Returns the wizard to step 1 each time it is shown. It selects the default workflow,
		// which also points paramDialog at step1, shows the import panel, clears the design-import
		// flags and hides Back. It uses the panels and buttons built in createUI, so createUI must
		// run first.
		setLazyLoading(false);		
		CGHUtil.updateDesignDefaultGEMLProperty();
		setCurrentStep(1);
		navigationButtonPanel.paintImmediately(navigationButtonPanel.getBounds());
		workSpace.set(30251, "RUN");
		WorkSpace.getInstance().set(CytoWorkspaceKeys.IS_ANALYSIS_DIALOG, false);
		WorkSpace.getInstance().set(30217, "Cyto Workflow");
		WorkSpace.getInstance().set(30250, "FE");
		String selectedWorkflow = workflowName;
		this.selectRunWorkflow(selectedWorkflow);
		
		showParameterPanel(step1.getPanelParameter());

		workSpace.set(CytoWorkspaceKeys.DESIGN_IMPORTED, false);
		workSpace.set(CytoWorkspaceKeys.IS_DEFAULT_DESIGN_CHANGED,false);
		backButton.setVisible(false);
		nextButton.setText(NEXT);
		nextButton.setIcon(iconNEXT);	
		nextButton.setMnemonic(KeyEvent.VK_N);
		comp.setIcon(chevron1);
		// Step 2 selects the plain footer text, without the second line that steps 1 and 3 add.
		updateReferenceLabel(2);	
		aWorkspace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Import_Samples");		
		
	}

	public static int getCurrentStep() {
		return currentStep;
	}

	public static void setCurrentStep(int currentStep) {
		NewRunWorkflowDialog.currentStep = currentStep;
	}

	/**
	 * This method will create the UI of this dialog
	 * 
	 * @param aPanel
	 */
	public void createUI(JPanel aPanel) {
		// The three step panels exist before the layout is built, so the listeners and
		// showDataInDialog can use them. createBottomButtonPanel creates the static label and both
		// buttons that setupListners and the final setEnabled rely on.
		this.step1 = new NewImportSamplesParamPanel();
		this.step2 = new DescribeSamplesParamPanel();
		this.step3 = new SummaryParamPanel();		
		aPanel.setOpaque(false);
		aPanel.setLayout(new BorderLayout());
		aPanel.add(this.createNavigationButtonPanel(), BorderLayout.WEST);
		aPanel.add(this.createParameterPanel(), BorderLayout.CENTER);
		aPanel.add(this.createBottomButtonPanel(), BorderLayout.SOUTH);
		navigationButtonPanel.paintImmediately(navigationButtonPanel.getBounds());
		WorkSpace ws = WorkSpace.getInstance();
		ws.set(CytoWorkspaceKeys.RUN_WORKFLOW_DIALOG_NEW,this);
		this.setupListners();
		// Next stays disabled until enableNextButton(true) is called.
		nextButton.setEnabled(false);	
	}
	
	/**
	 * Disabling Next also resets the footer count to zero through setLabelText(0). Enabling it
	 * leaves the text as it is.
	 */
	public void enableNextButton(boolean enableButton){
		if(!enableButton){
			setLabelText(0);
		}
		nextButton.setEnabled(enableButton);
	}
	
	/**
	 * Formats the count into the shared label, then refreshes the footer in its plain single-line
	 * form.
	 */
	public void setLabelText(int value){
		label.setText(CGHMessages.getPattern(81473, new Integer[] { value }));
		updateReferenceLabel(2);
	}

	/**
	 * @param dummyWorkflow
	 *            the dummyWorkflow to set
	 */
	public static void setDummyWorkflow(Workflow dummyWorkflow) {
		NewRunWorkflowDialog.dummyWorkflow = dummyWorkflow;
	}

	/**
	 * This method will select the workflow to run
	 * 
	 * @param workflowName
	 */
	public void selectRunWorkflow(String workflowName) {

		// Looks the name up among the workspace workflows and makes it both the selected workflow
		// and dummyWorkflow. It forces FE_ANALYSIS_PROCESS to true and takes a backup copy both
		// before and after that save.
		Workflow selectedWorkflow = null;

		setDummyWorkflow(workSpace.getWorkflows().getWorkflowByName(workflowName));
		selectedWorkflow = dummyWorkflow;

		workSpace.setSelectedWorkflow(selectedWorkflow);

		workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
		// Marks the workflow as an analysis run. saveWorkflow then takes a new backup copy that
		// includes this value and clears the dirty flag.
		CGHUtil.saveParameterInCurrentWorkflow(3, "FE_ANALYSIS_PROCESS", "Analysis Application", "boolean", "true");
		saveWorkflow();

		workSpace.set(CytoWorkspaceKeys.CURRENT_SELECTED_WORKFLOW, dummyWorkflow.getName());
		// Read right after the line above writes it, so the previous and current entries hold the
		// same name.
		workSpace.set(CytoWorkspaceKeys.PREVIOUS_SELECTED_WORKFLOW, workSpace.get(CytoWorkspaceKeys.CURRENT_SELECTED_WORKFLOW));
		workSpace.set(CytoWorkspaceKeys.FROM_ANALYZE, true);
		// Validation restarts from the import panel.
		paramDialog = step1;
	}

	/**
	 * Does nothing until a workflow has been selected. Otherwise it refreshes the backup copy of
	 * the selected workflow and clears dummyWorkflow's dirty flag.
	 */
	private void saveWorkflow() {
		if (dummyWorkflow != null) {
			workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			dummyWorkflow.setDirtyWorkflowFlag(false);
		}

	}

	private void setupListners() {
		// Next goes through nextClicked, which either advances a step or, on step 3, runs the
		// workflow.
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent eve) {
				nextClicked();
			}

		});
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent eve) {

				// Back picks the chevron of the previous step from the step it is leaving: leaving
				// 3 shows step 2, leaving 2 shows step 1, and any other value shows step 3.
				if (currentStep == 3)
					comp.setIcon(chevron2);

				else if (currentStep == 2)
					comp.setIcon(chevron1);
				else
					comp.setIcon(chevron3);

				// Uses the step being left, so returning from step 3 gives the two-line footer and
				// returning from step 2 gives the plain one.
				updateReferenceLabel(currentStep);

				// The typed job name is stored, trimmed, in jobNameEditedText before the summary
				// panel is left. The Run path sets it back to null after submission.
				if (currentStep == 3) {
					String jobName = ((SummaryParamPanel) step3).textJobName.getText();
					((SummaryParamPanel) step3).jobNameEditedText = jobName.trim();
					paramDialog = step2;

				}

				nextButton.setText(NEXT);
				nextButton.setIcon(iconNEXT);
				nextButton.setMnemonic(KeyEvent.VK_N);
				// Leaving step 2 lands on step 1, which has no earlier step, so Back is disabled
				// and hidden. Both checks run before the decrement, so at most one of the two
				// branches fires per click.
				if (currentStep == 2) {
					backButton.setEnabled(false);
					backButton.setVisible(false);
					paramDialog = step1;
				}

				currentStep--;

				// Only steps 1 and 2 can be the target here, because Back is hidden on step 1.
				switch (currentStep) {
				case 1:
					workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Import_Samples");
					showParameterPanel(step1.getPanelParameter());
					break;
				case 2:
					workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Describe_Samples");
					showParameterPanel(step2.getPanelParameter());
					break;
				}
				// paintImmediately redraws the sidebar at once, so the new chevron appears without
				// waiting for the repaint queue.
				navigationButtonPanel.paintImmediately(navigationButtonPanel.getBounds());

			}

		});
	}
	
	/**
	 * Copies the count label into the footer. Steps 1 and 3 wrap it in HTML with a second, gray
	 * line of message text; any other step shows the label text alone. label must already exist,
	 * and createBottomButtonPanel creates it before its own call.
	 */
	protected void updateReferenceLabel(int step){	
		
		String reference = label.getText();
		if(step == 1 || step == 3){
			referenceFileLabel.setText("<html><font color = \"#080808\">" + reference + "</font><br/><font color = \"#484848\">"+  CGHMessages.getMessage(84107) + "</font></html>");
		}else {
			referenceFileLabel.setText(reference);
		}
		referenceFileLabel.updateUI();
	}
	

	/**
	 * Advances the wizard or, on step 3, submits the run. Every failed check returns early, before
	 * Back is shown and before currentStep changes.
	 */
	private void nextClicked() {
		if (currentStep == 1) {		
			comp.setIcon(chevron2);	
		}

		else if (currentStep == 2) {

			comp.setIcon(chevron3);
		} else {

			comp.setIcon(chevron1);
		}

		// Shared default settings. When it is null, step 2 skips the attribute-based checks and
		// step 3 treats the time-stamp setting as true.
		HashMap map = (HashMap) workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		if (currentStep == 1) {
			// The import panel can refuse to let step 1 be left. After that, beforNext validates
			// it as paramDialog.
			NewImportSamplesParamPanel importSamplesPanel = (NewImportSamplesParamPanel) WorkSpace.getInstance().get(CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL);
			if (importSamplesPanel != null) {
				if (!importSamplesPanel.enableSaveButton(false)) {
					return;
				}
			}
			if (!beforNext()) {
				return;
			}			
			saveWorkflow();
			paramDialog = step2;
			// Each sample gets the workflow for its analysis method, stored under
			// ANALYSIS_METHOD_FOR_IMPORT_SAMPLE in its other values.
			SampleParameters sampleParam = SampleParameters.getInstance();
			for (int i = 0; i < sampleParam.getLength(); i++) {
				Workflow analysisWorkflow = CGHUtil.getWorkflow(sampleParam.getAnalysisMethod(i));
				sampleParam.getOtherValues(i).put("ANALYSIS_METHOD_FOR_IMPORT_SAMPLE", analysisWorkflow);
			}
			workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Describe_Samples");
		}
		if (currentStep == 2) {
		    	SampleParameters sampleParams = SampleParameters.getInstance();
			DescribeSamplesParamPanel describeSamplPanel = (DescribeSamplesParamPanel) WorkSpace.getInstance().get(CytoWorkspaceKeys.DESCRIBE_SAMPLE_PARAM_PANEL);
			if (describeSamplPanel != null) {
				if (!describeSamplPanel.enableSaveButton(false)) {
					return;
				}
			}
			// Set when a sample with SNP applied lacks the sample name on the side the reference
			// does not occupy. It is checked after the attribute checks.
			boolean isSNPAlgorithm = false;
			if (null != map) {
				String listOfAttrSelect = null;
				// The sample count comes from the display-name list, and that list's indexes drive
				// every per-sample lookup below.
				int numberOfSamples = sampleParams.getGlobalDisplayName().size();

				/**
				 * Sample output directory names built from sample attributes
				 * must be complete and unique per image
				 **/
				String strIsUseSampleAttr = (String) map.get(CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_USE_SAMPLE_ATTRS);

				// Runs only when the setting is the exact string true. Attribute names are
				// colon-separated, e.g. Name:Slot. For each sample the values are joined with a
				// trailing bar, e.g. S1|A|, and grouped by image name.
				if (strIsUseSampleAttr != null && strIsUseSampleAttr.equals("true")) {

					String strSampleOutPutAttrs = (String) map.get(CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_SAMPLE_ATTRS);
					if (strSampleOutPutAttrs != null) {
						String[] attrs = strSampleOutPutAttrs.split(":");
						StringBuilder sb;
						String sampleOutPutAttrString;
						String keyStringIndex;
						boolean mandatoryAttrPresent = true;
						HashMap toCheck = new HashMap();
						String listOfAttrIsSelected = "";
						String listOfAttrMandatory = "";
						boolean sameFileExist = false;

						ArrayList values = null;

						for (int i = 0; i < numberOfSamples; i++) {
							sampleOutPutAttrString = "";
							String imageName = sampleParams.getImageName(i);
							int imageID = i;

							for (String attrName : attrs) {

								String attrVal = null;

								attrVal = CytoUtil.getValuesFromSampleParameter(attrName, (String) sampleParams.getGlobalDisplayName().get(i));

								// A value that is null, empty or the text null marks the attribute
								// as missing. Its name is appended, followed by a comma and a
								// space, unless the list already contains it.
								if (attrVal == null || "".endsWith(attrVal) || "null".equals(attrVal)) {

									mandatoryAttrPresent = false;

									if (!listOfAttrIsSelected.contains(attrName)) {
										listOfAttrIsSelected += attrName + ", ";
									}

								}
								// A missing value still enters the key, as null|, but the check
								// after the loop returns before any keys are compared.
								sampleOutPutAttrString += attrVal + "|";
							}

							keyStringIndex = sampleOutPutAttrString + "";

							// Only indexes found in getImageFileCount are grouped. All other
							// samples take no part in the duplicate check.
							if (sampleParams.getImageFileCount().contains(imageID)) {

								if (toCheck.get(imageName) == null) {
									toCheck.put(imageName, new ArrayList<String>());
								}
								values = (ArrayList) toCheck.get(imageName);
								values.add(keyStringIndex);
							}
						}
						if (!mandatoryAttrPresent) {
							// Cuts the trailing separator, so "Name, Slot, " becomes "Name, Slot".
							listOfAttrIsSelected = listOfAttrIsSelected.substring(0, listOfAttrIsSelected.lastIndexOf(","));
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getPattern(80610, new String[] { listOfAttrIsSelected }), CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						// For each image, every key is compared with the keys after it. Two
						// samples on img1 both keyed S1|A| stop the search and raise the error.
						// Keys on different images never clash.
						Set<Map.Entry> entries = toCheck.entrySet();
						for (Iterator<Map.Entry> e = entries.iterator(); e.hasNext();) {
							Map.Entry entry = e.next();
							values = (ArrayList) entry.getValue();

							int counteri = 0;
							int counterj = 0;
							for (Iterator<String> e1 = values.iterator(); e1.hasNext();) {
								String val = e1.next();
								// counterj starts at counteri and skips that same index, so each
								// pair is compared once.
								for (counterj = counteri; counterj < values.size(); counterj++) {
									if (counteri != counterj && val.equals((String) values.get(counterj))) {
										sb = new StringBuilder();
										// The message names the configured attributes, e.g. (Name
										// , Slot), not the clashing values.
										sb.append(attrs[0]);
										for (int k = 1; k < attrs.length; k++) {
											sb.append(" , " + attrs[k]);
										}
										listOfAttrSelect = sb.toString();
										if (!listOfAttrSelect.trim().equals("")) {
											listOfAttrSelect = "(" + listOfAttrSelect + ")";
										}
										sameFileExist = true;
										break;
									}
								}
								counteri++;
								if (sameFileExist) {
									break;
								}
							}

							if (sameFileExist) {
								break;
							}

						}

						if (sameFileExist) {
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(80612,
							    new Object[] { listOfAttrSelect }), CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}

				/**
				 * Job names built from sample attributes must be complete and
				 * unique
				 **/
				String strIsUseSampleAttrForJobName = (String) map.get(CytoWorkspaceKeys.JOB_NAME_DIR_USE_SAMPLE_ATTRIBUTE);

				// Uses the same scheme as the output-directory check, but all keys go into one
				// list. Any two equal keys therefore clash, whatever image they belong to.
				if (strIsUseSampleAttrForJobName != null && strIsUseSampleAttrForJobName.equals("true")) {
					String strJobNameOutPutAttrs = (String) map.get(CytoWorkspaceKeys.JOB_NAME_DIR_SAMPLE_ATTRS);

					if (strJobNameOutPutAttrs != null) {
						// Counts the samples kept for the current array id and is reset when the
						// id changes.
						int countForMultiDye = 0;
						String[] attrs = strJobNameOutPutAttrs.split(":");
						String JobNameOutPutAttrString;
						boolean mandatoryAttrPresent = true;
						boolean sameFileExist = false;
						StringBuilder sb;
						String listOfAttrIsSelected = "";
						listOfAttrSelect = null;
						HashMap toCheck = new HashMap();
						ArrayList values = new ArrayList();
						String oldArrayId = "";
						String arrayId;
						String keyStringIndex = "";

						for (int i = 0; i < numberOfSamples; i++) {
							JobNameOutPutAttrString = "";
							int type = sampleParams.getType(i);
							boolean isIVF = sampleParams.isIVF(i);
							//unique file Path
							arrayId = sampleParams.getArrayId(i);
							String file_path = sampleParams.getFilePath(i);
							// The id is resolved from the IVF flag, the raw id and the file path.
							// It is then compared with the id of the last kept sample.
							arrayId = UtilityUtil.getArrayIdFromParameters(isIVF, arrayId, file_path);
      
							if (!arrayId.equals(oldArrayId)) {
								countForMultiDye = 0;
							}

							// Type 2 samples after the first on the same array are skipped, so one
							// array yields one key. Example: samples 0 and 1 are both type 2 on
							// array A. Sample 0 resets the count and is kept; sample 1 sees count
							// 1 and is skipped. Samples of any other type are all kept.
							if (!(type == 2 && countForMultiDye > 0)) {
								for (String attrName : attrs) {

									String attrVal = null;

									attrVal = CytoUtil.getValuesFromSampleParameter(attrName, (String) sampleParams.getGlobalDisplayName().get(i));

									if (attrVal == null || "".endsWith(attrVal) || "null".equals(attrVal)) {

										mandatoryAttrPresent = false;

										if (!listOfAttrIsSelected.contains(attrName)) {
											listOfAttrIsSelected += attrName + ", ";
										}

									}
									JobNameOutPutAttrString += attrVal + "|";
								}

								keyStringIndex = JobNameOutPutAttrString + "";
								values.add(keyStringIndex);
								oldArrayId = arrayId;
								countForMultiDye++;
							}
						}

						if (!mandatoryAttrPresent) {
							listOfAttrIsSelected = listOfAttrIsSelected.substring(0, listOfAttrIsSelected.lastIndexOf(","));
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83296,
							    new String[] { listOfAttrIsSelected }), CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						// Searches the whole list pairwise for duplicates, with the same early
						// exit as the output-directory check.
						int counteri = 0;
						int counterj = 0;
						for (Iterator<String> e1 = values.iterator(); e1.hasNext();) {
							String val = e1.next();
							for (counterj = counteri; counterj < values.size(); counterj++) {
								if (counteri != counterj && val.equals((String) values.get(counterj))) {
									sb = new StringBuilder();
									sb.append(attrs[0]);
									for (int k = 1; k < attrs.length; k++) {
										sb.append(" , " + attrs[k]);
									}
									listOfAttrSelect = sb.toString();
									if (!listOfAttrSelect.trim().equals("")) {
										listOfAttrSelect = "(" + listOfAttrSelect + ")";
									}
									sameFileExist = true;
									break;
								}
							}
							counteri++;
							if (sameFileExist) {
								break;
							}
						}

						if (sameFileExist) {
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getPattern(83297,
							    new Object[] { listOfAttrSelect }), CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
							return;
						}

					}
				}

			}
			boolean isValueAdded = false;

			String redSample = null;
			String greenSample = null;
			// Stops at the first SNP sample whose opposite-channel name is empty or only spaces.
			// When the reference equals message 83181, the green sample name is checked; otherwise
			// the red one is.
			for (int i = 0; i < sampleParams.getGlobalDisplayName().size(); i++) {
				boolean snpAppiedForWorkflow = false;
				if (describeSamplPanel != null) {
					snpAppiedForWorkflow = describeSamplPanel.isSNPAppiledForWF(i);
				}
				if (snpAppiedForWorkflow) {
					if (sampleParams.getReference(i).equals(CGHMessages.getMessage(83181))) {
						// isValueAdded ends true only when every character is a space, so an entry
						// of three spaces counts as empty.
						char value[] = sampleParams.getGreenSample(i).toCharArray();
						isValueAdded = true;
						for (int j = 0; j < value.length; j++) {
							if (value[j] != ' ') {
								isValueAdded = false;
								break;
							}
						}
						if ((sampleParams.getGreenSample(i).equals("")) || isValueAdded) {
							isSNPAlgorithm = true;
							break;

						}
					} else {
						char value[] = sampleParams.getRedSample(i).toCharArray();
						isValueAdded = true;
						for (int j = 0; j < value.length; j++) {
							if (value[j] != ' ') {
								isValueAdded = false;
								break;
							}
						}
						if ((sampleParams.getRedSample(i).equals("")) || isValueAdded) {
							isSNPAlgorithm = true;
							break;

						}
					}

				}
			}

			// Shows the algorithm name from the describe panel, or an empty name when that panel
			// is not registered, and stays on step 2.
			if (isSNPAlgorithm) {
			    String algorithmName="";
			    if(describeSamplPanel!=null)
			    algorithmName = describeSamplPanel.getAlgorithmName();
			    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), 
			    		CGHMessages.getPattern(30201, new String[] { algorithmName }), 
			    		"", JOptionPane.INFORMATION_MESSAGE);
				return;
				

			}
			// Only after beforNext passes are the analysis methods saved and Next relabeled as
			// Run, with its own icon and mnemonic R.
			if (beforNext()) {
				updateAndSavePArameters();
				saveWorkflow();
				nextButton.setText(CGHMessages.getMessage(80143));
				nextButton.setIcon(iconRUN);
				nextButton.setMnemonic(KeyEvent.VK_R);
				paramDialog = step3;
				workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Run_Workflow");
			} else {
				return;
			}
		}
		// Reached after step 1 or 2 validates, or on step 3; in each case Back becomes usable.
		backButton.setEnabled(true);
		backButton.setVisible(true);
		// Called with the step being left, so leaving step 1 shows the two-line footer and leaving
		// step 2 the plain one.
		updateReferenceLabel(currentStep);
		if (currentStep == 3) {
			// saving user settings on click of Run
			UserSettings.save();
			int i =0;
			// A missing settings map or key counts as true. Any other string is parsed, so only
			// true, ignoring case, keeps the flag on.
			String str = map != null ? (String) map.get(CytoWorkspaceKeys.JOB_NAME_DIR_USE_TIME_STAMP) : null;
			boolean useDateTime = false;
			if (str != null) {
				useDateTime = Boolean.parseBoolean(str);
			} else {
				useDateTime = true;
			}
			String jobName = ((SummaryParamPanel) step3).textJobName.getText();
			jobName =jobName.trim();	
			Map jobNameMap = ((SummaryParamPanel) step3).getJobNameMap();
			
			// When the flag is on, every entry of the summary panel's job-name map is overwritten
			// with the typed name. Otherwise the map keeps its per-sample values.
			if (useDateTime){
			Set<Map.Entry> entries = jobNameMap.entrySet();
			for (Iterator<Map.Entry> e = entries.iterator(); e.hasNext();) {
		            Map.Entry entry = e.next();
		              jobNameMap.put(entry.getKey(), jobName);
			}
			}
			 
			HashMap commonMap = (HashMap) workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);

			boolean isCIFExist = false;
			Object val = commonMap != null ? commonMap.get(CytoWorkspaceKeys.COPY_FILES_OF_JOB_FOLDER) : null;
			if (val != null) {
				String strCIFExist = (String) val;
				isCIFExist = Boolean.parseBoolean(strCIFExist);
			}
			// A copy folder that is missing or not writable only shows a warning; the run
			// continues.
			if (isCIFExist) {
				val = commonMap.get(CytoWorkspaceKeys.COPY_FILES_OF_JOB_FOLDER_PATH);
				String strCIFPath = (String) val;
				File f = new File(strCIFPath);
				if (!f.exists() || !CGHUtil.canWrite(strCIFPath)) {
					String msg = CGHMessages.getPattern(83598, new String[] { strCIFPath });
					String title = CGHMessages.getMessage(83398);
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), msg, title,
					    JOptionPane.WARNING_MESSAGE);
				}
			}

			// If the summary panel fails validation here, the click ends with no message from this
			// method.
			if (paramDialog.validateParmetersOnRun()) {

				boolean isFELicenseRequired = false;
				String feFeatureExtractionXML = SampleParameters.getInstance().getOtherValuesByType(
				    2, "IMAGE_LIST_FE");
				// Any non-empty IMAGE_LIST_FE value for type 2 means an FE license is needed.
				if (feFeatureExtractionXML.length() > 0) {
					isFELicenseRequired = true;
				}
				if ((isFELicenseRequired) && (!CGHUtil.getFELicenseStatus())) {
					// The instrument number is read from the workspace as an Integer. A failed
					// license assignment shows an error and stops the run.
					int instrumentNumber = (Integer) workSpace.get(21185);
					LicenseManager licenseManager = new LicenseManager(instrumentNumber);
					if (licenseManager.setLicenseToFE()) {

					} else {
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						    CGHMessages.getMessage(81495), CGHMessages.getMessage(81208), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}

				// a name already in use is renamed by the validation: the new one names the run
				Object renamed = jobNameMap.get(SampleParameters.getInstance().getGlobalDisplayNameById(0));
				// Sample 0's entry is used when present; otherwise the typed name is.
				workSpace.set(CytoWorkspaceKeys.WORKFLOW_JOB_NAME, renamed != null ? renamed.toString() : jobName);
				workSpace.set(CytoWorkspaceKeys.JOB_NAME, jobNameMap);
				workSpace.set(CytoWorkspaceKeys.SAMPLE_OUTPUT_NAME, ((SummaryParamPanel) step3).getSampleOutputNameMap());
				workSpace.set(CytoWorkspaceKeys.WORKFLOW_JOB_DESC, ((SummaryParamPanel) step3).getJobDescription());
				String workflowDir = CGHUtil.getWorkflowOutputDirectory();
				// A null directory skips the check; an unwritable one stops the run with an error.
				if ((null != workflowDir) && (!CGHUtil.canWrite(workflowDir))) {
					String title = CGHMessages.getMessage(2005);
					String param = CGHMessages.getMessage(80239);
					String msg = CGHMessages.getMessage(80586)
					    + CGHMessages.getPattern(80450, new Object[] { param });
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), msg, title,
					    JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Parameters are saved again right before runWorkflow, which reads them from the
				// current workflow.
				updateAndSavePArameters();
				saveWorkflow();
				// runWorkflow may close the dialog. The edited job name is cleared after it
				// returns, whether or not the run succeeded.
				this.runWorkflow();
				((SummaryParamPanel) step3).jobNameEditedText = null;
			}
		} else {

			// Only steps 1 and 2 reach here, so the step becomes 2 or 3.
			currentStep++;
			switch (currentStep) {
			case 2:
				showParameterPanel(step2.getPanelParameter());
				break;
			case 3:
				showParameterPanel(step3.getPanelParameter());
				break;
			}
			navigationButtonPanel.paintImmediately(navigationButtonPanel.getBounds());
		}

	}

	/**
	 * Puts the buttons back in their step 1 state after a submitted run and resets the import
	 * panel. DESIGN_IMPORTED is set to false only when it is absent.
	 */
	private void initValues() {
		if (workSpace.get(CytoWorkspaceKeys.DESIGN_IMPORTED) == null) {
			workSpace.set(CytoWorkspaceKeys.DESIGN_IMPORTED, false);
		}
		backButton.setVisible(false);
		nextButton.setEnabled(false);
		nextButton.setText(NEXT);
		nextButton.setIcon(iconNEXT);
		nextButton.setMnemonic(KeyEvent.VK_N);
		step1.resetPanelParameter();
	}

	/**
	 * Saves the type 2 WF_ANALYSIS_METHODS value from SampleParameters into the current workflow.
	 */
	private void updateAndSavePArameters() {
		SampleParameters sampleParameters = SampleParameters.getInstance();
		String displayName = "";
		String polarity = "";
		String redSample = "";
		String greenSample = "";
		int i = 0;
		for (i = 0; i < sampleParameters.getGlobalDisplayName().size() - 1; i++) {
			displayName = displayName.concat(sampleParameters.getGlobalDisplayNameById(i)).concat("|");
			polarity = polarity.concat("" + sampleParameters.getPolarity(i)).concat("|");
			redSample = redSample.concat(sampleParameters.getRedSample(i)).concat("|");
			greenSample = greenSample.concat(sampleParameters.getGreenSample(i)).concat("|");
		}

		displayName += sampleParameters.getGlobalDisplayNameById(i);
		polarity += sampleParameters.getPolarity(i);
		redSample += sampleParameters.getRedSample(i);
		greenSample += sampleParameters.getGreenSample(i);

		CGHUtil.saveParameterInCurrentWorkflow(510, "WF_ANALYSIS_METHODS", "WF_ANALYSIS_METHODS", "String", sampleParameters.getOtherValuesByType(2, "WF_ANALYSIS_METHODS"));

	}

	private void runWorkflow() {
		// Records the workflow id, then runs beforNext again. At step 3 this clears the reanalyze
		// flag and prunes finished workflows from the condition map. The dialog then closes and
		// shared report paths are redirected before onRun submits the job.
		workSpace.set(CytoWorkspaceKeys.LAST_RUN_WORKFLOW, dummyWorkflow.getId());
		if (beforNext()) {
			close();
			String wfFeFilesMappedToSafRow = CGHUtil.getParameterValueofCurrentWorkflow("WF_FE_FILES_MAPPED_SAF_ROW");
			System.out.println("WF_FE_FILES_MAPPED_SAF_ROW=" + wfFeFilesMappedToSafRow);
			 changeReportPathsforPublicWF();
			workSpace.set(CytoWorkspaceKeys.NEW_WORKFLOW_ID, null);
			workSpace.set(CytoWorkspaceKeys.ANALYZE_SELECTED, true);
			workSpace.set(CytoWorkspaceKeys.FROM_ANALYZE, false);
			workSpace.set(CytoWorkspaceKeys.CURRENT_SELECTED_WORKFLOW, dummyWorkflow);
			// On success the job monitor opens and the wizard is reset for another run: the
			// default workflow is reselected, the selection and job keys are cleared, the buttons
			// return to their step 1 state and the count is set to 0.
			if (this.onRun()) {
				objLogger.debug("Job submitted & Redirected to sample review");
				CGHUtil.showJobMonitor();
				selectRunWorkflow(workflowName);
				workSpace.set(CytoWorkspaceKeys.SELECTED_ARRAY_IDS, null);
				workSpace.set(CytoWorkspaceKeys.REANALYZED_ARRAY_IDS, null);
				workSpace.set(CytoWorkspaceKeys.SELECTED_RECORD_IDS, null);
				this.initValues();
				JLabel countTxt = getLabel();
				if (countTxt != null) {
					countTxt.setText(CGHMessages.getPattern(81473, new Integer[] { 0 }));
					workSpace.set(CytoWorkspaceKeys.NO_OF_SELECETED_SAMPLES, 0);
				}
				workSpace.set(CytoWorkspaceKeys.JOB_NAME, null);
				workSpace.set(CytoWorkspaceKeys.JOB_DESCRIPTION, null);
			} else {
				// On failure, each id in NEW_WORKFLOW_ID whose WorkflowStatus record carries this
				// workflow's name is deleted. A persistence exception ends this cleanup with
				// nothing reported.
				Object objNewWorkflows = workSpace.get(CytoWorkspaceKeys.NEW_WORKFLOW_ID);
				if (objNewWorkflows != null) {
					ArrayList<String> newWorkflowIds = (ArrayList<String>) objNewWorkflows;
					if (newWorkflowIds.size() > 0) {
						try {
							PersistenceManager pm = PersistenceManager.getReference();
							for (String workflowId : newWorkflowIds) {
								WorkflowJob wfJob = (WorkflowJob) pm.getValue("WorkflowStatus", workflowId, "", null);
								if (wfJob != null && wfJob.getName().equals(dummyWorkflow.getName())) {
									pm.delete("WorkflowStatus", workflowId);
								}
							}
						} catch (CGHException e) {
						} catch (IncompleteImportException e) {
						}
					}
				}
			}
		}

	}

	/**
         * Used to run the workflow
         */
	protected boolean onRun() {
		// Gives the experiment a name ending in System.nanoTime(), e.g. wfexperiment_123456789. It
		// then saves every parameter and refreshes the backup before canRunWorkflow decides; a
		// false answer stops before any job command.
		Workflow workflow = workSpace.getSelectedWorkflow();
		CGHUtil.saveParameterInCurrentWorkflow(400, "NEW_EXPERIMENT_NAME", "NEW_EXPERIMENT_NAME", "String",
		    "wfexperiment_" + System.nanoTime());
		CGHUtil.saveParameters(workflow);
		workSpace.set(30038, true);
		workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
		// Check if run can be performed
		if (!CGHUtil.canRunWorkflow()) {
			return false;
		}

		String jobName = (String) workSpace.get(CytoWorkspaceKeys.WORKFLOW_JOB_NAME);

		// Example: output path /data/out and job Run1 give /data/out/Run1/Samples/, using the
		// platform separator.
		String outputFolderPath = CGHUtil.getParameterValueofCurrentWorkflow("FE_UTILAPP_FE_OUTPUT_PATH") + File.separator + jobName
		    + File.separator + "Samples" + File.separator;
		CGHUtil.saveParameterInCurrentWorkflow(501, "FE_OUTPUT_MODIFIED_FOLDER", "FE_OUTPUT_MODIFIED_FOLDER", "String",
		    outputFolderPath);

		workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
		workflow.setDirtyWorkflowFlag(false);

		String action = "CREATE_JOB_PER_ARRAY";

		// The command reports its outcome in workspace key 21177 as a Boolean, and a false result
		// is returned to runWorkflow as it is.
		super.callCommand(new String[] { action });

		Boolean result = (Boolean) workSpace.get(21177);
		if (!result) {
			return result;
		}

		this.isImportFEData = Boolean.parseBoolean(CGHUtil.getWorkflowParamValueByKeyString(dummyWorkflow,
		    "IMPORT_DATA_FILES_FLAG"));

		// After the job command succeeds, an import-enabled workflow resets the import panel,
		// reusing step1 when it exists.
		if (isImportFEData) {
			this.paramDialog = step1 != null ? step1 : new NewImportSamplesParamPanel();
			this.paramDialog.resetPanelParameter();
		}

		String isImageFileNameAdded = (String) CGHUtil.getParameterValueofCurrentWorkflow("FE_SAMPLE_IMAGES");
		// When FE_SAMPLE_IMAGES is true, all import and design lists are blanked and saved and the
		// backup is refreshed, leaving them empty for the next run.
		if (isImageFileNameAdded != null && Boolean.valueOf(isImageFileNameAdded)) {
			CGHUtil.saveParameterInCurrentWorkflow(501, "WF_FILES_FE_IMPORT", "WF_FILES_FE_IMPORT", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(502, "WF_HEADERS_FE_IMPORT", "WF_HEADERS_FE_IMPORT", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(503, "WF_POLARITIES_FE_IMPORT", "WF_POLARITIES_FE_IMPORT", "String",
			    "");
			CGHUtil.saveParameterInCurrentWorkflow(504, "WF_BARCODES_FE_IMPORT", "WF_BARCODES_FE_IMPORT", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(505, "WF_AMADIDS_FE_IMPORT", "WF_AMADIDS_FE_IMPORT", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(506, "WF_SAMPLEINFOS_FE_IMPORT", "WF_SAMPLEINFOS_FE_IMPORT",
			    "String", "");

			CGHUtil.saveParameterInCurrentWorkflow(702, "WF_DESIGN_IDS", "WF_DESIGN_IDS", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(703, "AXON_DESIGN_GENOMES", "AXON_DESIGN_GENOMES", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(1000, "IMPORT_ARGUMENTS", "IMPORT_ARGUMENTS", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(1001, "MICROARRAY_IDS_TO_IMPORT_IN_WF",
			    "MICROARRAY_IDS_TO_IMPORT_IN_WF", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(701, "WF_FILES_DESIGN_IMPORT", "WF_FILES_DESIGN_IMPORT", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(515, "WF_DESIGN_FILE_PATHS", "WF_DESIGN_FILE_PATHS", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(801, "WF_DESIGN_TYPES", "WF_DESIGN_TYPES", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(801, "WF_AXON_DESIGN_SPECIES", "WF_AXON_DESIGN_SPECIES", "String",
			    "");
			CGHUtil.saveParameterInCurrentWorkflow(801, "WF_AXON_DESIGN_GENOMES", "WF_AXON_DESIGN_GENOMES", "String",
			    "");
			CGHUtil.saveParameterInCurrentWorkflow(801, "WF_DESIGN_ID_FILE_MAP", "WF_DESIGN_ID_FILE_MAP", "String", "");
			CGHUtil.saveParameterInCurrentWorkflow(1002, "WF_DESIGN_IDS_TO_VERIFY_STATUS",
			    "WF_DESIGN_IDS_TO_VERIFY_STATUS", "String",
			    "");
			CGHUtil.saveParameters(workflow);
			workSpace.setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			workflow.setDirtyWorkflowFlag(false);
		}
		return true;
	}

	/**
	 * Points the report and output paths of a shared workflow to the workflow
	 * output directory
	 */
	private void changeReportPathsforPublicWF() {
		try {
			Workflow workflow = (Workflow) WorkSpace.getInstance().getSelectedWorkflow();
			String workflowOutPutDirectory = CGHUtil.getWorkflowOutputDirectory();
			// Only shared workflows are changed: each report path and the FE output path are set
			// to the workflow output directory. An exception leaves the remaining paths unchanged.
			if (workflow.isShared()) {
				// for text summary report
				CGHUtil.saveParameterInCurrentWorkflow(441, "TEXT_REPORT_FILE_PATH", "TEXT_REPORT_FILE_PATH", "String",
				    workflowOutPutDirectory);
				CGHUtil.saveParameterInCurrentWorkflow(99, "CYTO_PDF_REPORT_FILE_PATH", "CYTO_PDF_REPORT_FILE_PATH", "String",
				    workflowOutPutDirectory);
				CGHUtil.saveParameterInCurrentWorkflow(99, "SNP_GENOTYPE_REPORT_FILE_PATH", "Report File Name", "String",
				    workflowOutPutDirectory);
				CGHUtil.saveParameterInCurrentWorkflow(99, "SNP_INTERVAL_REPORT_FILE_PATH", "Report File Name", "String",
				    workflowOutPutDirectory);

				CGHUtil.saveParameterInCurrentWorkflow(501, "FE_UTILAPP_FE_OUTPUT_PATH", "FE_UTILAPP_FE_OUTPUT_PATH", "String",
				    workflowOutPutDirectory);

			}
		} catch (Exception exp) {
		}
	}

	/**
	 * @return Returns true if the parameters of the current step are valid
	 */
	public boolean beforNext() {
		// Leaving step 3 turns off a set reanalyze flag; other steps leave it as it is.
		if (null != workSpace.get(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES) && workSpace.get(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES).equals(true)) {
			if (currentStep == 3) {
				workSpace.set(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES, false);
			}
		}
		// With no workflow selected, no step may advance.
		if (dummyWorkflow != null) {

			if (currentStep == 3) {
				CGHUtil.removeAllCompletedFailedWorkflowsFromWFConditionMap();
			}
			if (!this.preConditionCheck()) {
				return false;
			}

			// A null error text shows a generic message with the panel's algorithm name. The text
			// "do not show Dialog.", in any letter case, suppresses the message. Any other text is
			// shown as it is.
			if (!paramDialog.validateParmetersOnRun()) {
				String errorMsg = paramDialog.getErrorString();
				if (errorMsg == null) {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					    CGHMessages.getPattern(30201, new String[] { paramDialog.getAlgorithmName() }));
				} else {
					if (!"do not show Dialog.".equalsIgnoreCase(errorMsg)) {
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), errorMsg);
					}
				}

				return false;
			}
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Performs the precondition check before moving to the next tab/panel
	 * 
	 * @return
	 */
	private boolean preConditionCheck() {
		// Always true, so beforNext depends only on the workflow and paramDialog checks.
		return true;
	}

	/**
	 * Shows the workflow parameter panel in UI
	 * 
	 * @param panelParameter
	 */
	private void showParameterPanel(JPanel panelParameter) {
		// Replaces the container's single child, then calls validate and repaint so the new panel
		// is laid out and drawn.
		parameterPanelContainer.removeAll();
		parameterPanelContainer.add(panelParameter);
		parameterPanelContainer.validate();
		parameterPanelContainer.repaint();
	}

	/**
	 * This method creates the Back/Next panel
	 * 
	 * @return
	 */
	private JPanel createBottomButtonPanel() {
		int sampleCount=0;
		// The label and the workspace count start at 0. The label must exist before
		// updateReferenceLabel reads its text below.
		label = new JLabel(CGHMessages.getPattern(81473, new Integer[] { sampleCount }));
		workSpace.set(CytoWorkspaceKeys.NO_OF_SELECETED_SAMPLES, sampleCount);
		backButton = new JButton(BACK, iconBACK);
		nextButton = new JButton(NEXT, iconNEXT);

		backButton.setFocusable(false);
		nextButton.setFocusable(false);
		nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
		// Back starts disabled, and Next shows its text to the left of the arrow icon.
		backButton.setEnabled(false);

		backButton.setPreferredSize(new Dimension(130, 35));
		nextButton.setPreferredSize(new Dimension(160, 35));

		JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 5));
		leftPanel.add(backButton);
		leftPanel.add(nextButton);
		backButton.setMnemonic(KeyEvent.VK_B);
		nextButton.setMnemonic(KeyEvent.VK_N);

		JPanel panelBottom = new JPanel(new BorderLayout(5, 5));
		updateReferenceLabel(2);
		panelBottom.add(Box.createHorizontalStrut(95), BorderLayout.WEST); 
		panelBottom.add(referenceFileLabel, BorderLayout.CENTER); // reference shown on footer
		panelBottom.add(leftPanel, BorderLayout.EAST);
		return panelBottom;

	}

	/**
	 * Creates the navigation button panel for the dialog
	 * 
	 * @return
	 */
	private JPanel createNavigationButtonPanel() {
		navigationButtonPanel = new JPanel();
		navigationButtonPanel.setLayout(new BorderLayout());
		JPanel comonentPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		AgilentLafControl.get().setStyle(comonentPanel, ":agilentlaf:Sidebar");

		comonentPanel.setOpaque(false);
		comonentPanel.add(comp);
		navigationButtonPanel.add(comonentPanel);		
		return navigationButtonPanel;
	}

	/**
	 * Creates the parameter panel for the dialog
	 * 
	 * @return
	 */
	private JPanel createParameterPanel() {
		parameterPanelContainer = new JPanel(new BorderLayout());
		parameterPanelContainer.setOpaque(false);
		return parameterPanelContainer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.telvizo.cgh.application.framework.CGHDialog#getDialogSize()
	 */
	public Dimension getDialogSize() {
		return new Dimension(900, 600);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosed()
	 */
	public void dialogClosed() {

	}

	public boolean closeOnSuccess() {
		// False; a successful Run closes the dialog itself through close() in runWorkflow.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosing()
	 */
	public void dialogClosing() {

	}

}
