package com.telvizo.cyto.ui.review;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.WCalculateAOHPercentagesForOldRecords;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.liteMultiSampleTriage.controller.menu.MSTMultipleReportSelectionDialog;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.telvizo.cyto.ui.workflow.NewRunWorkflowDialog;
import com.telvizo.dna.workflow.entity.WorkflowEntity;
import com.jidesoft.grid.SortableTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneLayout;
import org.apache.log4j.Logger;

public class NewReviewUI extends CGHDialog {
	private static Logger objLogger = Logger.getLogger(NewReviewUI.class
			.getName());
	private static WorkSpace ws = WorkSpace.getInstance();

	private SortableTable mandatoryTable;

	public ArrayList<String> checkedJobs = new ArrayList<String>();

	private SampleReviewTableModel reviewTableModel;

	private int notCompletedjobs;

	// mapping of JobId/RecordId and row for easy search
	private Map<String, SampleReviewRow> reviewRowMap = new LinkedHashMap<String, SampleReviewRow>();

	/**
	 * Read once at construction, so the main frame must exist before this dialog is created.
	 */
	JComponent managerGlassPane = (JComponent) CGHUIManager.frame
			.getGlassPane();

	/**
	 * Method which takes care of when All the selected jobs needs to be
	 * re-analyzed
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void reanalyzeSelectedJobs() {
		objLogger.debug(CGHUtil.getDebugMsg(1130, "reanalyzeSelectedJobs"));

		if (!checkedJobs.isEmpty()) {
			PersistenceManager pm = PersistenceManager.getReference();
			String arrayIds = "";
			String analyDnaMethds = "";
			String selectedRecordsForReanalyze = "";
			// Reset on each call because the field outlives a single reanalyze attempt.
			notCompletedjobs = 0;
			int notCompletedJobCount = 0;
			String failedJobs = "";
			String notCompletedjobsText = "";
			Boolean isBolnkGDNPresent = false;
			String staus = "";
			ArrayList<String> failedJobsList = new ArrayList<String>();

			ArrayList<String> multiRecordJobs = new ArrayList<String>();
			ArrayList<String> selectedRecordIds = new ArrayList<String>();
			boolean allJobsSelected = false;

			// check multi records for each job
			for (int i = 0; i < checkedJobs.size(); i++) {
				ArrayList<com.telvizo.cgh.dal.entity.Record> recordsForJob = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
						.getRecordsForJob(checkedJobs.get(i));
				if (recordsForJob.size() > 1)
					multiRecordJobs.add(checkedJobs.get(i));
			}
			ArrayList<com.telvizo.cgh.dal.entity.Record> selectedRecord = null;
			// if multi records job present in selection then show dropdown for
			// every each such job
			if (multiRecordJobs.size() > 0) {
				// allJobsSelected is true only when every checked job has more than one record.
				if (checkedJobs.size() == multiRecordJobs.size())
					allJobsSelected = true;
				selectedRecord = showRecordSelectionDlg(multiRecordJobs,
						allJobsSelected);
				if (selectedRecord != null) {
					for (com.telvizo.cgh.dal.entity.Record rec : selectedRecord) {
						selectedRecordIds.add(rec.getRecordId());
					}
				}
				// if clicked on cancel then return
				if (selectedRecord == null)
					return;
			}

			String nonSupporetdAmaid = "";
			List<Object> ivfTypeMicorArrays = new ArrayList<Object>();
			for (int i = 0; i < checkedJobs.size(); i++) {
				int jobRow = getJobIds().indexOf(checkedJobs.get(i));
				int modelIndex = this.mandatoryTable.getColumn(
						"Global Display Name")
						.getModelIndex();

				String currentGDN = (String) reviewTableModel.getValueAt(
						jobRow, modelIndex);
				// An empty name replaces null so the lookup and message text below never see null.
				// The flag makes the blank-name error win over the failed-jobs message.
				if (currentGDN == null) {
					currentGDN = "";
					isBolnkGDNPresent = true;
				}

				int modelIndex1 = this.mandatoryTable.getColumn(
						"Status").getModelIndex();
				staus = (String) reviewTableModel.getValueAt(jobRow,
						modelIndex1);
				if ("Failed".equalsIgnoreCase(staus)
						|| "Aborted".equalsIgnoreCase(staus)) {
					MicroArray previousFailedMicroArray[] = ws
							.getMicroArrays().getMicroArrayByAttribute(
									"Global Display Name",
									currentGDN);
					if (previousFailedMicroArray != null
							&& previousFailedMicroArray[0] != null) {
						// A failed or aborted array can be rerun only if its import finished,
						// judged either by the array itself or by the import log. Otherwise it is
						// listed as failed.
						if (previousFailedMicroArray[0].isImportComplete()
								|| pm.isImportCompleteByLog(
										previousFailedMicroArray[0].getId(),
										true)) {
							int modelIndex2 = this.mandatoryTable
									.getColumn(
											"Analysis Method")
									.getModelIndex();
							String analysisMethod = (String) reviewTableModel
									.getValueAt(jobRow, modelIndex2);

							if (analysisMethod == null) {
								analysisMethod = "";
							}
							Workflow wf = ws.getWorkflows()
									.getWorkflowByName(analysisMethod);
							if (wf != null) {
								analysisMethod = wf.getId();
							}
							// The failed path leaves the separator off only when this is the last
							// checked job. The other paths always end an entry with "|".
							if (i != (checkedJobs.size() - 1)) {
								arrayIds = arrayIds.concat(
										previousFailedMicroArray[0].getId())
										.concat("|");
								analyDnaMethds = analyDnaMethds.concat(
										analysisMethod).concat("|");
							} else {
								arrayIds = arrayIds
										.concat(previousFailedMicroArray[0].getId());
								analyDnaMethds = analyDnaMethds
										.concat(analysisMethod);
							}
						} else {
							if (failedJobs.equals("")) {
								failedJobs = "\" " + currentGDN + " \"";
							} else {
								failedJobs += " , " + "\" " + currentGDN + " "
										+ "\"";
							}
							failedJobsList.add(currentGDN);
						}
					} else {
						// A failed job with no matching microarray is reported as failed and also
						// counted as not completed, so it counts toward the all-not-completed
						// check below.
						notCompletedjobs++;
						if (failedJobs.equals("")) {
							failedJobs = "\" " + currentGDN + " \"";
						} else {
							failedJobs += " , " + "\" " + currentGDN + " "
									+ "\"";
						}
						failedJobsList.add(currentGDN);
					}
				} else if ("Running".equalsIgnoreCase(staus)
						|| "Waiting".equalsIgnoreCase(staus)) {
					notCompletedjobs++;
					notCompletedJobCount++;
					notCompletedjobsText = notCompletedjobsText
							+ notCompletedJobCount + ". " + currentGDN + "<br/>";
				} else {
					String workflowId = "";
					try {
						// If the lookup throws, workflowId stays "" and an empty method entry is
						// still appended for this array.
						workflowId = ((WorkflowEntity) pm.getValue(
								"WorkflowStatus",
								checkedJobs.get(i),
								"DNAx_WORKFLOW",
								null)).getWorkflow().getId().toString();
					} catch (CGHException ce) {
						ce.printStackTrace();
					} catch (IncompleteImportException ince) {
						ince.printStackTrace();
					}

					ArrayList<com.telvizo.cgh.dal.entity.Record> records = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
							.getRecordsForJob(checkedJobs.get(i));
					if (records.isEmpty())
						continue;

					if (records.size() > 1) {
						for (com.telvizo.cgh.dal.entity.Record rec : records) {
							// For jobs with several records, only records picked in the selection
							// dialog are reanalyzed.
							if (selectedRecordIds.contains(rec.getRecordId())) {
								// Array ids, methods and record ids are appended together, so the
								// nth entry of each pipe string describes the same array.
								arrayIds = arrayIds.concat(rec.getArrayID())
										.concat("|");
								analyDnaMethds = analyDnaMethds.concat(
										workflowId).concat("|");
								selectedRecordsForReanalyze = selectedRecordsForReanalyze
										.concat(rec.getRecordId()).concat("|");
							}
						}
					} else {
						com.telvizo.cgh.dal.entity.Record rec = records.get(0);
						arrayIds = arrayIds.concat(rec.getArrayID()).concat("|");
						analyDnaMethds = analyDnaMethds.concat(workflowId)
								.concat("|");
						selectedRecordsForReanalyze = selectedRecordsForReanalyze
								.concat(rec.getRecordId()).concat("|");
					}

				}
				// check if any record which is coming to reanalyze
				// is a non supported record.

				ArrayList<com.telvizo.cgh.dal.entity.Record> recordsToSignOff = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
						.getRecordsForJob(checkedJobs.get(i));
				for (com.telvizo.cgh.dal.entity.Record record : recordsToSignOff) {
					// The AMAD id is the design id up to the first "_". One unsupported record
					// anywhere in the selection aborts the whole reanalysis after the loop.
					String amadId = record.getDesignId().split("_")[0];
					ArrayList<String> listOfAmadIds = (ArrayList<String>) WorkSpace
							.getInstance().get(
									CytoWorkspaceKeys.NON_SUPPORTED_AMADIDS);
					if (listOfAmadIds != null) {
						boolean isNotSupported = false;
						for (String amad : listOfAmadIds) {
							if (amad.equalsIgnoreCase(amadId)) {
								nonSupporetdAmaid += "\n" + amadId;
								isNotSupported = true;
								break;
							}
						}
						if (isNotSupported) {
							continue;
						}
					}
					if (record
							.getProperties()
							.get(
									"IVF_IMAGE_GROUP_KEY") != null) {
						try {
							ivfTypeMicorArrays.add(record
									.getMicroArray()
									.getAttribute(
											"Global Display Name"));
						} catch (CGHException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (nonSupporetdAmaid.length() > 0) {
				CGHJOptionPane
						.showMessageDialog(
								CGHUIManager.getParentComponent(),
								CGHMessages.getMessage(81794) + nonSupporetdAmaid,
								CGHMessages.getMessage(81009),
								0);
				return;
			} else {

				// Non-IVF jobs are inferred from there being more checked jobs than IVF entries. A
				// true result means the mix is refused and nothing is reanalyzed.
				if (CytoUtil.isIVFNonIVFWorkflosPresent(null,
						ivfTypeMicorArrays.size() > 0,
						checkedJobs.size() - ivfTypeMicorArrays.size() > 0)) {
					return;
				}
			}

			if (isBolnkGDNPresent) {
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), CGHMessages
						.getMessage(80969), CGHMessages
						.getErrorMessage(2005),
						0);
			} else if (!failedJobs.equals("")) {
				// A blank name is wrapped as quote, two spaces, quote (" " + "" + " "), so this
				// finds a failed job whose Global Display Name was empty and shows the general
				// message instead of a list.
				if (failedJobs.contains("\"  \"")) {
					showMessage(CGHMessages.getMessage(80977), null);
				} else if (!failedJobsList.isEmpty()) {
					showMessage(CGHMessages.getMessage(80976), failedJobsList);
				}
			}
			if (!notCompletedjobsText.equals("")) {

				String message = CGHMessages.getPattern(80906,
						new Object[] { notCompletedjobsText });
				// Up to 10 not-completed jobs fit in a plain dialog. From 11 on, the list goes
				// into a 600x200 scroll pane.
				if (notCompletedJobCount < 11) {
					CGHJOptionPane.showMessageDialog(CGHUIManager
							.getParentComponent(), message, CGHMessages
							.getErrorMessage(2005),
							0);
				} else {
					CGHPanel panel = CGHPanel.createNewPanel();
					panel.setLayout(new FlowLayout(FlowLayout.LEADING));

					JLabel label = new JLabel();
					label.setText(message);
					panel.add(label);
					JScrollPane scrollPane = new JScrollPane(panel);
					scrollPane.setLayout(new ScrollPaneLayout());
					scrollPane.setBorder(null);
					scrollPane.setBackground(null);
					scrollPane.setOpaque(true);
					Dimension scrollPaneSize = new Dimension(600, 200);
					scrollPane.setPreferredSize(scrollPaneSize);

					CGHJOptionPane.showMessageDialog(CGHUIManager
							.getParentComponent(), scrollPane, CGHMessages
							.getErrorMessage(2005),
							0);
				}
			}
			// If All the jobs are running or Waiting state return
			if (checkedJobs.size() == notCompletedjobs) {
				return;
			}
			// we are keeping no. of selected samples global.
			JLabel infoLabel = NewRunWorkflowDialog.getLabel();
			if (infoLabel != null) {
				try {
					String preText = infoLabel.getText();
					// The label is expected to read like "Selected: 3": splitting on ":" gives "
					// 3", splitting that on " " gives ["", "3"], so texts[1] holds the running
					// count. Any other shape throws, and the count and the workspace are left
					// unchanged.
					String[] texts = preText.split(":");
					preText = texts[1];
					texts = preText.split(" ");
					int actualSelectedSamples = Integer.parseInt(texts[1]);
					int selectedSamples = CGHUtil
							.convertPipeSeparatorStringToArrayList(arrayIds)
							.size();

					// Adds one sample per pipe-separated array id gathered here to the count
					// already shown, so several reanalyze rounds accumulate.
					actualSelectedSamples += selectedSamples;
					String pattern = CGHMessages.getPattern(81473,
							new Object[] { actualSelectedSamples });
					infoLabel.setText(pattern);
					ws.set(CytoWorkspaceKeys.NO_OF_SELECETED_SAMPLES,
							actualSelectedSamples);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// The selection is cleared before the workspace is handed over, even when no array id
			// was collected.
			checkedJobs.clear();
			// Reanalyze state is published, and the menu switched to Workflow, only when at least
			// one array id was gathered.
			if (!(arrayIds.equals(""))) {
				ws.set(CytoWorkspaceKeys.SELECTED_ARRAY_IDS, arrayIds);
				ws.set(CytoWorkspaceKeys.SELECTED_ANALYSIS_METHODS,
						analyDnaMethds);
				ws.set(CytoWorkspaceKeys.IS_REANALYZE_SAMPLES, true);
				ws.set(CytoWorkspaceKeys.IS_REANALYZED_DONE, false);
				ws
						.set(
								CytoWorkspaceKeys.SELECTED_RECORD_IDS,
								selectedRecordsForReanalyze);
				if (!(ws.get(30246).toString()).equalsIgnoreCase("Review")) {
					ws.set(30246, "Review");
				}
				CGHUIManager
						.getInstance()
						.getCytoUpdatedMenuBar()
						.inDirectlyChangeMainMenuSelection(
								"Workflow");
			}
		}
	}

	/**
	 * Shows message on top and, when a list is given, the names in a scrolling area below it.
	 */
	public void showMessage(String message, ArrayList<String> listItemNames) {
		JLabel msgLabel = new JLabel(message);
		JPanel panel = new JPanel(new BorderLayout(2, 2));
		if (listItemNames != null)
			panel
					.add(CGHUtil.getTextAreaInScrollPane(listItemNames),
							BorderLayout.CENTER);
		panel.add(msgLabel, BorderLayout.NORTH);
		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
				panel, CGHMessages.getErrorMessage(2005),
				0);

	}

	/**
	 * Method which takes care of when only One job is selected and selection Is
	 * Cgh Snp Pot
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void openCGHSNPPlot() {

		objLogger.debug(CGHUtil.getDebugMsg(1130, "openCGHSNPPlot"));

		// Requires at least one checked job that is present in reviewRowMap. The selection is
		// cleared at once, so it is consumed even when the plot is refused.
		String currentJobId = checkedJobs.get(0);
		checkedJobs.clear();
		SampleReviewRow jobRow = reviewRowMap.get(currentJobId);

		String staus = jobRow.getStatus();
		// These comparisons are case-sensitive, unlike the status checks in reanalyzeSelectedJobs.
		if (staus.equals("Running") || staus.equals("Waiting")
				|| staus.equals("Failed") || staus.equals("Aborted")) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getMessage(80856), CGHMessages
							.getMessage(2005), 0);

		} else {
			managerGlassPane.setOpaque(true);
			managerGlassPane.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				ws.set(CytoWorkspaceKeys.MANUAL_FIT_CALLED, true);
				ArrayList<com.telvizo.cgh.dal.entity.Record> records = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
						.getRecordsForJob(currentJobId);

				if (!records.isEmpty()) {
					if (records.size() > 1) {
						try {
							ws
									.set(
											CytoWorkspaceKeys.SELECTION_DIALOG_FOR_MULTIPLE_RECORDS,
											false);
							// Cleared before the dialog opens so a choice left from an earlier
							// dialog is not reused. Null afterwards means the user cancelled.
							ws.set(
									CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS,
									null);
							RecordSelectionDialogForTriage recordSelectionDialogForTriage = new RecordSelectionDialogForTriage(
									records, true);
							recordSelectionDialogForTriage.display();

						} catch (Exception e) {
							e.printStackTrace();
						}

						ArrayList<String> selectedRedordsIndex = (ArrayList<String>) ws
								.get(CytoWorkspaceKeys.SELECTED_RECORD_INDEX_FOR_REVIEW_BUTTONS);
						if (selectedRedordsIndex != null) {
							String recordId = selectedRedordsIndex.get(0);
							com.telvizo.cgh.dal.entity.Record r = ws
									.getRecords().getRecordById(recordId);
							records = new ArrayList<com.telvizo.cgh.dal.entity.Record>();
							records.add(r);
						} else {
							// A cancelled choice leaves rec null, so nothing is opened.
							records = null;
						}
					}

					com.telvizo.cgh.dal.entity.Record rec = null;
					if (records != null) {
						rec = records.get(0);
					}

					if (rec != null) {
						try {
							// AOH percentages are computed on demand only for SNP records whose
							// flag is missing or "false".
							if (rec.isSNPResultAvailable()
									&& (rec.getProperties().get(
											"IS_AOH_PERCENTAGE_CALCULATED") == null || ((String) rec
											.getProperties().get(
													"IS_AOH_PERCENTAGE_CALCULATED"))
											.equalsIgnoreCase("false"))) {
								List<String> recordIds = new ArrayList<String>();
								recordIds.add(rec.getRecordId());
								new WCalculateAOHPercentagesForOldRecords(
										recordIds).doJob();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (ws.getMicroArrays().getMicroArrayByID(rec
								.getArrayID()) != null) {
							// These workspace flags are raised only around the reassign command
							// and lowered right after it returns.
							ws.set(30561, true);
							ws.set(
									CytoWorkspaceKeys.MANUAL_REASSIGN_RECORD,
									rec);
							ws.set(30556, rec.getArrayID());
							ws.set(
									CytoWorkspaceKeys.OPEN_CGH_SNP_FIT_FROM_SAMPLE_REVIEW,
									true);
							callCommand(new String[] { "MANUALLY_REASSIGN_PEAKS_DIALOG" });
							ws.set(30561, false);
							ws.set(
									CytoWorkspaceKeys.OPEN_CGH_SNP_FIT_FROM_SAMPLE_REVIEW,
									false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Always drops the wait cursor overlay, including when an exception occurred.
				managerGlassPane.setOpaque(false);
				managerGlassPane.setVisible(false);
				managerGlassPane.invalidate();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void calling_SendToPartners() {
		if (!UserPrivilegesUtil
				.isCurrentUserHasPrvlg("Send to Partners")) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getPattern(84069, new Object[] { "Send to Partners" }),
					CGHMessages.getMessage(81009), 0);
			checkedJobs.clear();
			return;
		}
		try {
			// sign off the checked records if the user agrees
			List<com.telvizo.cgh.dal.entity.Record> list = getRecordsToSignOff();
			// Null means the user declined signing off, so the selection is dropped and nothing is
			// sent.
			if (list == null) {
				checkedJobs.clear();
				return;
			}
			PartnersSelectionDlg partnersdlg = new PartnersSelectionDlg(
					checkedJobs);
			partnersdlg.getDialogInstance().setModalityType(
					Dialog.ModalityType.DOCUMENT_MODAL);
			// Reset before display so the flag read after it reflects only this dialog's closing.
			ws.set(CytoWorkspaceKeys.IS_CARTAGENIA_AND_ZIP_SELECTION_DIALOG_CLOSED_ON_OK_ACTION,
					false);
			partnersdlg.display();
			String selectedPartner = partnersdlg.getSelection();

			if (selectedPartner != null) {
				if ("Zip Files"
						.equalsIgnoreCase(selectedPartner)) {
					// A single job is zipped only if it has records and is not running. Multiple
					// jobs go straight to the file chooser.
					if (checkedJobs.size() == 1) {
						String jobId = checkedJobs.get(0);
						ArrayList<com.telvizo.cgh.dal.entity.Record> records = (ArrayList<com.telvizo.cgh.dal.entity.Record>) CGHUtil
								.getRecordsForJob(jobId);
						SampleReviewRow jobRow = reviewRowMap.get(jobId);
						if (records.isEmpty()
								|| "Running"
										.equals(jobRow.getStatus())) {
							CGHJOptionPane.showMessageDialog(CGHUIManager
									.getParentComponent(), CGHMessages
									.getMessage(81003), CGHMessages
									.getMessage(2005),
									0);
						} else {
							showFileChooserDlg();
						}
					} else
						showFileChooserDlg();
				} else {
					Boolean isRunningFromMultisample = (Boolean) ws
							.get(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE);
					// From multi-sample triage no sign-off or sending happens here. The method
					// returns early and leaves checkedJobs as they are.
					if (list != null && list.size() > 0
							&& isRunningFromMultisample != null
							&& isRunningFromMultisample) {
						Boolean isPartnerSelectionDialogClosedOnOk = (Boolean) ws
								.get(CytoWorkspaceKeys.IS_CARTAGENIA_AND_ZIP_SELECTION_DIALOG_CLOSED_ON_OK_ACTION);

						if (isPartnerSelectionDialogClosedOnOk != null
								&& isPartnerSelectionDialogClosedOnOk) {
							CGHJOptionPane.showMessageDialog(CGHUIManager
									.getParentComponent(), CGHMessages
									.getPattern(83657,
											new String[] { selectedPartner }),
									CGHMessages.getMessage(2005),
									0);
							return;
						} else {
							return;
						}
					} else {
						// The property can override the default limit of 24 records.
						int maxRecordsToSignOff = CGHUtil
								.getProperty(
										"MAXIMUM_RECORDS_TO_SIGN_OFF_TOGETHER", 24);
						if (list != null && list.size() > maxRecordsToSignOff) {
							CGHJOptionPane.showMessageDialog(
									CGHUIManager.getParentComponent(),
									CGHMessages.getPattern(83370,
											new Object[] { "" + maxRecordsToSignOff }),
									CGHMessages.getMessage(2005),
									0);
							return;
						}
						if (list != null && list.size() > 0) {
							// Sending only proceeds when sign-off reports that at least one record
							// was signed off.
							if (!performSignOff(list))
								return;
						}
						sendToPartners(selectedPartner, maxRecordsToSignOff);
					}
				}
			}
			checkedJobs.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private boolean performSignOff(List<com.telvizo.cgh.dal.entity.Record> recordsToSignOff) {
		// No sign-off starts while reports are still being generated.
		if (CytoUtil.checkIfReportsAreBeingGenerated())
			return false;
		StringBuilder sb = new StringBuilder();
		for (com.telvizo.cgh.dal.entity.Record r : recordsToSignOff) {
			if (sb.length() > 0) {
				sb.append(",\n ");
			}
			try {
				sb.append(r.getMicroArray().getAttribute(
						"Global Display Name"));
			} catch (CGHException e) {
				e.printStackTrace();
			}
		}

		JTextArea ta = new JTextArea(6, 50);
		ta.setText(CGHMessages.getPattern(83320, new Object[] { sb.toString() }));
		ta.setEditable(false);
		ta.setCaretPosition(0);
		JScrollPane scrollPane1 = new JScrollPane(ta);

		if (CGHJOptionPane.showConfirmDialog(CGHUIManager
				.getParentComponent(), scrollPane1, CGHMessages
				.getMessage(83321), 0) == 0) {
			// The privilege is checked only after the user confirms.
			if (!UserPrivilegesUtil
					.isCurrentUserHasPrvlg("Sign Off/Unlock/Undo Checkout Records")) {
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), CGHMessages.getPattern(84069,
						new Object[] { "Sign Off/Unlock/Undo Checkout Records" }),
						CGHMessages.getMessage(81009),
						0);
				return false;
			}
			// Set the list of records to work spaces which are to be signed off
			// and open signed off dialog .
			ws.set(CytoWorkspaceKeys.RECORDS_TO_SIGN_OFF,
					recordsToSignOff);
			long startTime = System.currentTimeMillis();
			try {
				MSTMultipleReportSelectionDialog mstSingleRecord = new MSTMultipleReportSelectionDialog(
						"Sign Off/Unlock/Undo Checkout Records");
				mstSingleRecord.display();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			List<String> arrayNamesList = (List<String>) ws
					.get(CytoWorkspaceKeys.SUCESSFULLY_SIGNED_OFF_JOB_NAME);

			if (arrayNamesList != null && arrayNamesList.size() > 0) {
				ArrayList<String> jobIds = getCheckedJobs();
				ArrayList<String> allGlobalDispNames = new ArrayList<String>();

				Iterator iterator = jobIds.iterator();
				while (iterator.hasNext()) {
					String jobId = (String) iterator.next();
					SampleReviewRow jobRow = reviewRowMap.get(jobId);
					allGlobalDispNames.add(jobRow.getGDN());
				}
				StringBuilder recreaodJobs = new StringBuilder();
				for (String name : arrayNamesList) {
					if (recreaodJobs.length() != 0)
						recreaodJobs.append(",\n");
					recreaodJobs.append(name);
				}
				JTextArea ta1 = new JTextArea(6, 50);
				ta1.setText(CGHMessages.getPattern(83368,
						new Object[] { recreaodJobs.toString() }));
				ta1.setEditable(false);
				ta1.setBackground(Color.white);
				JScrollPane scrollPane = new JScrollPane(ta1);
				ta1.setCaretPosition(0);
				JPanel messagePanel = new JPanel(new BorderLayout(2, 2));
				messagePanel.add(scrollPane, BorderLayout.CENTER);
				messagePanel.add(new JLabel(CGHMessages.getMessage(84304)),
						BorderLayout.SOUTH);

				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), messagePanel, CGHMessages
						.getMessage(83321), 1);

				List<String> jobNames = (List<String>) ws
						.get(CytoWorkspaceKeys.SUCESSFULLY_SIGNED_OFF_JOB_IDS);
				// Every signed-off job id must have a row in reviewRowMap, or this loop throws.
				for (String jobId : jobNames) {
					SampleReviewRow jobRow = reviewRowMap.get(jobId);
					jobRow.setStatus("Reviewed");
				}
				CytoUtil.addLoggerForPerformanceMeasures(startTime,
						"sign-off record(s)");
				return true;
			} else {
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), "No records were signed off.",
						CGHMessages.getMessage(83321),
						1);
				checkedJobs.clear();
				return false;
			}
		} else
			return false;
	}
}
