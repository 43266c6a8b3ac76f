package com.telvizo.cyto.ui.review;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.ConsolePaneManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.SerializedWorkflowStatusDAO;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.snp.misc.SNPConfig;
import com.jidesoft.grid.SortableTable;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class NewReviewUI extends CGHDialog {

	private static Logger objLogger = Logger.getLogger(NewReviewUI.class.getName());
	private static WorkSpace ws = WorkSpace.getInstance();
	private SortableTable varyingTable;
	private Map<String, List<String>> columnTypeMap = new LinkedHashMap<>();
	private JCheckBox selectAllRecords = new JCheckBox(CGHMessages.getMessage(83650));
	private Map<String, SampleReviewRow> reviewRowMap = new LinkedHashMap<String, SampleReviewRow>();
	private Map<String, Map<String, String>> editableAttributeRecordMap = new LinkedHashMap<String, Map<String, String>>();
	private List<String> jobIdsForSampleReview = new ArrayList<>();
	private List<String> microArrayIdsForSampleReview = new ArrayList<>();
	private List<String> recordIdsForSampleReview = new ArrayList<>();
	private List<Integer> recordStatusListForSampleReview = new ArrayList<>();
	private Map<String, Map<String, Object>> recordColumnsDataList = new LinkedHashMap<>();
	private JLabel loadingDataLabel = new JLabel("");
	private boolean isDirty = false;
	private List<String> failedToDeleteWFOutputFolderRecordIds=new ArrayList<String>();
	private ExecutorService folderDeleteThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	
	private void showFileChooserDlg() {
		JFileChooser chooser = new JFileChooser();

		chooser.setApproveButtonText(CGHMessages.getMessage("EXPORT"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle(CGHMessages.getMessage(32181)); // dialog title
		// Retrieve zip file path from workspace..
		Object objFile = ws.get(CytoWorkspaceKeys.FILE_PATH_FOR_ZIP);

		// Retrieve 'overwrite file' check box value from the workspace..
		boolean bIsChecked = false;
		Object objAppend = ws.get(CytoWorkspaceKeys.OVERWRITE_ZIP_FILE_CHECK);
		if ((objAppend != null) && ((Boolean) objAppend)) {
			bIsChecked = true;
		}

		// Add "overwrite file" check box to end of file dialog
		JCheckBox overwriteCheckBox = new JCheckBox("Overwrite if file exists");
		overwriteCheckBox.setSelected(bIsChecked);

		// The chooser's third child is wrapped in a panel with the overwrite box and the note,
		// then put back at the same index. This depends on the child order of the chooser's
		// default layout.
		Component c = chooser.getComponent(2);
		JPanel temp = new JPanel();
		temp.setLayout(new GridBagLayout());
		temp.add(c, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		temp.add(overwriteCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.2, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		JLabel fsNote = new JLabel(CGHMessages.getMessage(81000));
		fsNote.setForeground(Color.RED);
		temp.add(fsNote,new GridBagConstraints(0, 2, 1, 1, 1.0, 0.2, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		chooser.add(temp, 2);

		if (objFile != null) {
			File file = new File((String) objFile);
			chooser.setCurrentDirectory(file);
		}

		int retval = chooser.showDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage("EXPORT"));
		if (retval == JFileChooser.APPROVE_OPTION) {
			File selectedFile = chooser.getSelectedFile();
			String sPath = selectedFile.getAbsolutePath();
			// A name that does not exist yet is taken as a folder, and the directory is created
			// below.
			if (!selectedFile.isDirectory()) {

				// A name typed into the text box is treated as a directory:
				// make sure the path ends with a separator.
				boolean isDir = sPath.endsWith("/") || sPath.endsWith("\\");

				if (!isDir) {
					sPath += File.separator;
				}
			}

			File outputDirectory = new File(sPath);
			if (!outputDirectory.exists()) {
				outputDirectory.mkdirs();
			}
			// Save file path and overwrite check box value to the workspace
			ws.set(CytoWorkspaceKeys.FILE_PATH_FOR_ZIP, sPath);
			ws.set(CytoWorkspaceKeys.OVERWRITE_ZIP_FILE_CHECK, overwriteCheckBox.isSelected());

			// Check that the output path is writable
			if(!CGHUtil.canWrite(sPath)) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getPattern(80450, new Object[]{sPath}),
						CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
				return;

			}		

			// Runs only after the folder exists and passed the write check.
			callCommand(new String[] { "ZIP_REPORTS" });
		}

	}

	public LinkedHashMap<String, SampleReviewRow> getReviewRowMap() {
		// The cast holds because the field is initialised to a LinkedHashMap and the setter only
		// accepts one.
		return (LinkedHashMap<String, SampleReviewRow>) reviewRowMap;
	}

	public void setReviewRowMap(LinkedHashMap<String, SampleReviewRow> reviewRowMap) {
		this.reviewRowMap = reviewRowMap;
	}

	public Map<String, Map<String, String>> getEditableAttributeRecordMap() {
		return editableAttributeRecordMap;
	}

	public void setEditableAttributeRecordMap(Map<String, Map<String, String>> editableAttributeRecordMap) {
		this.editableAttributeRecordMap = editableAttributeRecordMap;
	}

	public JLabel getLoadingDataLabel() {
		return loadingDataLabel;
	}

	private void initFloatColumnsList() {
		List<String> floatcolumnsList = new ArrayList<>();
		floatcolumnsList = AbstractPersistenceType.getInstance().getFEAttributesNamesByType("float");
		// When the lookup returns null, null is stored in the workspace as the float column list.
		if (floatcolumnsList != null) {
			if (floatcolumnsList.contains("DerivativeOfLogRatioSD")) {
				floatcolumnsList.remove("DerivativeOfLogRatioSD");
			}
			floatcolumnsList.add(CGHMessages.getMessage(82892));

			// QC metric names come from configuration, with the comma-separated default used when
			// the property is absent.
			String[] qcMetricsNamesArray = SNPConfig.getProperty("SAMPLE_REVIEW_TAB_QC_METRICS_NAMES",
					"IsGoodGrid,AnyColorPrcntFeatNonUnifOL,DerivativeLR_Spread,Dye Flip,gRepro,g_BGNoise,g_Signal2Noise,g_SignalIntensity,rRepro,r_BGNoise,r_Signal2Noise,r_SignalIntensity,RestrictionControl,LogRatioImbalance,StdDevLR,GC Correction Slope,DerivativeLR_Spread_Norm,Reference Correct,SNP Call Rate,Heterozygosity,Goodness of Fit (Diploid Region),Separability,Call Ambiguity,Clonal Fraction,cnLOH Fraction,Call Accuracy")
					.split(",");
			for (String qcMetricsName : qcMetricsNamesArray) {
				floatcolumnsList.add(qcMetricsName);
			}

			// "Dye Flip" is not shown as a review column.
			floatcolumnsList.remove("Dye Flip");

		}
		ws.set(CytoWorkspaceKeys.FLOAT_REVIEW_COLUMN_LIST, floatcolumnsList);
	}

	private void initIntegerColumnsList() {
		List<String> integerColumnsList = new ArrayList<>();
		integerColumnsList = AbstractPersistenceType.getInstance().getFEAttributesNamesByType("int");

		if (integerColumnsList != null) {
			if (integerColumnsList.contains("FeatureExtractor QCReportType")) {
				integerColumnsList.remove("FeatureExtractor QCReportType");
			}
			integerColumnsList.add(CGHMessages.getMessage(82659));

			integerColumnsList.remove(CGHMessages.getMessage(82795));

		}
		ws.set(CytoWorkspaceKeys.INTEGER_REVIEW_COLUMN_LIST, integerColumnsList);
	}

	private void initCustomizeDateList() {
		List<String> customizeDateColumnsList = new ArrayList<>();
		customizeDateColumnsList = AbstractPersistenceType.getInstance().getFEAttributesNamesByType("date");
		if (customizeDateColumnsList != null) {
			if (customizeDateColumnsList.contains("FeatureExtractor ExtractionTime")) {
				customizeDateColumnsList.remove("FeatureExtractor ExtractionTime");
			}
			customizeDateColumnsList.add(CGHMessages.getMessage(82657));
			customizeDateColumnsList.add(CGHMessages.getMessage(83185));
		}
		ws.set(CytoWorkspaceKeys.CUSTOMIZE_DATE_REVIEW_COLUMN_LIST, customizeDateColumnsList);
	}

	public void setSelectAllCheckbox(Boolean selected) {
		if (this.selectAllRecords != null) {
			this.selectAllRecords.setSelected(selected);
			// The checkbox label follows the selection state.
			if (selected) {
				this.selectAllRecords.setText(CGHMessages.getMessage(83661));
			} else {
				this.selectAllRecords.setText(CGHMessages.getMessage(83650));
			}
		}
	}

	public void populateColumnTypeMap(List<String> colList) {
		// Each call replaces all five buckets, so columns from an earlier call are dropped.
		columnTypeMap.put("Attributes", new ArrayList<>());
		columnTypeMap.put("FE Params", new ArrayList<>());
		columnTypeMap.put("FE Stats", new ArrayList<>());
		columnTypeMap.put("QC Metrics", new ArrayList<>());
		columnTypeMap.put("PLOIDY_SCORES", new ArrayList<>());
		for (String colName : colList) {
			// Sample Notes and Audit History are not added here
			if (!colName.equals("Sample Notes") && !colName.equals("Audit History")) { 
				// Columns without a recorded type go to "Attributes". Any recorded type must be
				// one of the five keys above, otherwise get returns null and add throws.
				String type = (String) getReviewTableModel().getAttributeTypeMap().get(colName);
				type = (type == null) ? "Attributes" : type;
				columnTypeMap.get(type).add(colName);
			}
		}
	}

	public List<String> getSelectedColumns(String searchKey) {
		return columnTypeMap.get(searchKey);
	}

	public List<String> getJobIdsForSampleReview() {
		return jobIdsForSampleReview;
	}

	public void setJobIdsForSampleReview(List<String> jobIdsForSampleReview) {
		this.jobIdsForSampleReview = jobIdsForSampleReview;
	}

	public List<String> getMicroArrayIdsForSampleReview() {
		return microArrayIdsForSampleReview;
	}

	public void setMicroArrayIdsForSampleReview(List<String> microArrayIdsForSampleReview) {
		this.microArrayIdsForSampleReview = microArrayIdsForSampleReview;
	}

	public List<String> getRecordIdsForSampleReview() {
		return recordIdsForSampleReview;
	}

	public void setRecordIdsForSampleReview(List<String> recordIdsForSampleReview) {
		this.recordIdsForSampleReview = recordIdsForSampleReview;
	}

	public List<Integer> getRecordStatusListForSampleReview() {
		return recordStatusListForSampleReview;
	}

	public void setRecordStatusListForSampleReview(List<Integer> recordStatusListForSampleReview) {
		this.recordStatusListForSampleReview = recordStatusListForSampleReview;
	}

	public Map<String, Map<String, Object>> getRecordColumnsDataList() {
		return recordColumnsDataList;
	}

	public void setRecordColumnsDataList(Map<String, Map<String, Object>> recordColumnsDataList) {
		this.recordColumnsDataList = recordColumnsDataList;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	/**
	 * Rows are removed by index one at a time, so each removal shifts every later index down by
	 * one. The caller's order decides which entries go; for example, rows [1, 3] in that order
	 * removes the old rows 1 and 4. Any exception stops the loop, leaves the lists partly trimmed
	 * and is only logged.
	 */
	public void removeRows(List<Integer> rowsToDelete) {

		try {
			for (Integer row : rowsToDelete) {
				if (row < jobIdsForSampleReview.size())
					jobIdsForSampleReview.remove((int) row);

				if (row < microArrayIdsForSampleReview.size())
					microArrayIdsForSampleReview.remove((int) row);

				if (row < recordStatusListForSampleReview.size())
					recordStatusListForSampleReview.remove((int) row);

				// This entry must be removed before the record id at the same index is removed,
				// because the map is keyed by that id.
				if (row < recordColumnsDataList.size())
					recordColumnsDataList.remove(recordIdsForSampleReview.get((int) row));

				if (row < recordIdsForSampleReview.size())
					recordIdsForSampleReview.remove((int) row);
			}
		} catch (Exception e) {
			objLogger.error("Exception while deleting jobids for sample review " + e.getMessage());
		}

	}

	private boolean deleteJobOutputFoldersInBulk(List<String> jobIdsToDelete) {
		ConsolePaneManager cpm = ConsolePaneManager.getInstance();
		try {
			// Every id must have an entry in reviewRowMap; a missing one throws here, the method
			// returns false and nothing is queued.
			List<String> waitingJobs = jobIdsToDelete.stream()
					.filter(k -> reviewRowMap.get(k).getStatus().equals("Waiting"))
					.collect(Collectors.toList());
			if (waitingJobs != null && !waitingJobs.isEmpty()) {
				for (String jobId : waitingJobs) {
					// Waiting jobs are deleted through deleteExperiment in the background, in
					// addition to the per-job status deletion below.
					folderDeleteThreadPool.submit(() -> {
						deleteExperiment(jobId);
					});
				}
			}
			Map<String, Map<String, String>> jobStatus = null;
			try {
				jobStatus = (Map<String, Map<String, String>>) PersistenceManager.getReference().getValue(
						"WorkflowStatus", null,
						"getAllJobsProperties", jobIdsToDelete);
			} catch (CGHException | IncompleteImportException e) {
				e.printStackTrace();
			}
			
			// jobStatus may be null
			Set<Map.Entry<String, Map<String, String>>> jobIds = jobStatus!=null ? jobStatus.entrySet() : new HashSet<Map.Entry<String,Map<String,String>>>();
			Set<String> outputDirs = new HashSet<>();
			Map<String, String> signedOffFolderMap = Collections.emptyMap();
			try {
				List<String> reviewedJobs = jobIdsToDelete.stream()
						.filter(k -> reviewRowMap.get(k).getStatus().equals("Reviewed"))
						.collect(Collectors.toList());
				if (!reviewedJobs.isEmpty()) {
					signedOffFolderMap = (Map<String, String>) PersistenceManager.getReference().getValue(
							"Record", null,
							"GET_SIGNED_OFF_REPORTS_FOLDER_FOR_JOBIDS", reviewedJobs);
				}
			} catch (CGHException | IncompleteImportException e) {
				objLogger.error(new CGHException(e));
			}
			
			// The latch counts one per job returned by the status lookup. Each job task counts
			// down even when its deletion fails. When the lookup returned null, the count is zero
			// and the cleanup tasks below do not wait.
			CountDownLatch latch = new CountDownLatch(jobIds.size());
			for (Map.Entry<String, Map<String, String>> jobProperties : jobIds) {
				String jobId = jobProperties.getKey();
				Map<String, String> props = jobProperties.getValue();
				String workflowOutputDir = props.get("JOB_OUTPUT_DIR");
				// A recorded output directory that no longer exists is replaced by the current
				// workflow output directory. The same props map is then handed to the deletion
				// task.
				if (workflowOutputDir != null) {
					File workflowOutputDir_ = new File(workflowOutputDir);
					if (!workflowOutputDir_.exists()) {
						workflowOutputDir = CGHUtil.getWorkflowOutputDirectory();
						props.put("JOB_OUTPUT_DIR", workflowOutputDir);
					}
				}
				String outputFolder = props.get("JOB_OUTPUT_FOLDER_NAME");
				outputDirs.add(workflowOutputDir + File.separator + outputFolder);
				
				//If we can't find the SignedOffFolder, simply update it with the default path
				String signedOffRptFolder = signedOffFolderMap != null ? signedOffFolderMap.get(jobId) : null;
				if (signedOffRptFolder != null) {
					File signedOffRptFolder_ = new File(signedOffRptFolder);
					if (!signedOffRptFolder_.exists()) {
						signedOffRptFolder = CGHUtil.getCommonStorageReportPath(reviewRowMap.get(jobId).getJobName(), jobId);
					}
				}
				props.put("SignedOff_Reports", signedOffRptFolder);
				
				// Every job task is queued before the tasks that wait on the latch. With a
				// fixed-size FIFO pool, the waiters therefore start only after all job tasks have
				// started, and cannot hold every thread while job tasks are still queued.
				folderDeleteThreadPool.submit(() -> {
					try {
						cpm.removeConsolePanel(jobId);
						if (jobId != null && props != null) {
							deleteWorkflowOutputFolders(jobId, props);
							(new SerializedWorkflowStatusDAO()).delete(jobId);
						}
					} catch (Exception e) {
						failedToDeleteWFOutputFolderRecordIds.add(jobId);
						objLogger.error("Error while deleting Workflow Job : " + jobId , e);
					}
					latch.countDown();
				});
			}

			for (String dir : outputDirs) {
				folderDeleteThreadPool.submit(() -> {
					try {
						latch.await();
					} catch (InterruptedException e) {
						objLogger.error(new CGHException(e));
					}
					try (Stream<Path> walk = Files.walk(Paths.get(dir))) {
						// Reverse path order visits children before their parents, so a directory
						// emptied by an earlier deletion is seen after its contents are gone. Only
						// directories can match; files are never selected on their own.
						walk.sorted(Comparator.reverseOrder()).map(Path::toFile).filter(f -> {
							if (f.isDirectory()) {
								try {
									List<File> ff = Arrays.asList(f.listFiles());
									// A "Samples" directory is removed only when it holds no
									// subdirectories. Its files go with it, because forceDelete
									// removes contents recursively.
									if ("Samples".equals(f.getName())) {
										return ff.stream().allMatch(k -> {
											return !k.isDirectory();
										});
									} else {
										// Other directories are removed when they are empty or
										// hold nothing but FE_Common_Extracts or its zip.
										return ff.isEmpty() || ff.stream().allMatch(t -> {
											String name = t.getName();
											return name.equals("FE_Common_Extracts")
													|| name.equals("FE_Common_Extracts.zip");
										});
									}
								} catch (Exception e) {
									objLogger.error(new CGHException(e));
								}
							}
							return false;
						}).forEach(f -> {
							try {
								// A parent may already have taken this entry with it, so a
								// vanished entry is ignored.
								FileUtils.forceDelete(f);
							} catch (FileNotFoundException e) {
								// No Action Requires
							} catch (IOException e) {
								objLogger.error(new CGHException(e));
							}
						});
						;
					} catch (NoSuchFileException e) {
						// No Action Requires
					} catch (Exception e) {
						objLogger.error(new CGHException(e));
					}
				});
			}
			folderDeleteThreadPool.submit(() -> {
				try {
					latch.await();
				} catch (InterruptedException e) {
					objLogger.error(new CGHException(e));
				}
				// After all jobs finish, only empty directories under the signed-off report root
				// are pruned, deepest first.
				try (Stream<Path> walk = Files.walk(Paths.get(CGHUtil.getSignedOffReportDirectory()))) {
					walk.sorted(Comparator.reverseOrder())
							.filter(f -> {
								if (Files.isDirectory(f)) {
									try (Stream<Path> stream = Files.list(f)) {
										return stream.findFirst().isPresent() == false;
									} catch (IOException e) {
										objLogger.error(new CGHException(e));
									}
								}
								return false;
							}).forEach(f -> {
								try {
									Files.deleteIfExists(f);
								} catch (IOException e) {
									objLogger.error(new CGHException(e));
								}
							});
				} catch (Exception e) {
					objLogger.error(new CGHException(e));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// True means the deletions were queued, not that they completed. Per-job failures are
		// collected in failedToDeleteWFOutputFolderRecordIds.
		return true;
	}

	private void cancelSaveChanges() {

		// Stopping the active editor first commits any in-progress edit into the editable map
		// before it is read.
		if (varyingTable != null && varyingTable.getCellEditor() != null) {
			varyingTable.getCellEditor().stopCellEditing();
		}
		Map<String, Map<String, String>> editableAttributeRecordMap = getEditableAttributeRecordMap();
		if (editableAttributeRecordMap == null || editableAttributeRecordMap.size() == 0) {
			return;
		}

		try {
			Set<String> recordIdSet = editableAttributeRecordMap.keySet();
			if (recordIdSet != null && recordIdSet.size() > 0) {
				for (String recordId : recordIdSet) {
					try {

						// Single quotes are doubled so the record id stays inside the SQL string
						// literal.
						String workflowSelectQuery = "select workflowid from cyto_records"
								+ " where recordid = '" + recordId.replace("'", "''") + "'";
						String workflowId = (String) NewDatabaseConnectionManager.getJDBCTemplate()
								.queryForObject(workflowSelectQuery, String.class);

						// Review rows are keyed by workflow id, so each record id is first mapped
						// to its workflow. A failed lookup skips only that record.
						SampleReviewRow reviewRow = getReviewRowMap().get(workflowId);
						if (reviewRow != null) {
							reviewRow.setEdited(false);
							reviewRow.getEditableAttributes().clear();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			editableAttributeRecordMap.clear();
			setEditableAttributeRecordMap(editableAttributeRecordMap);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			setDirty(false);
			displaySaveUserChangesButton(false);
		}

	}

	private void saveUserNotes() {

		if (varyingTable != null && varyingTable.getCellEditor() != null) {
			varyingTable.getCellEditor().stopCellEditing();
		}

		Map<String, Map<String, String>> editableAttributeRecordMap = getEditableAttributeRecordMap();
		if (editableAttributeRecordMap == null || editableAttributeRecordMap.size() == 0) {
			return;
		}

		try {
			Set<String> recordIdSet = editableAttributeRecordMap.keySet();
			List<String> attributeList = CytoUtil.getEditableAttributeName();
			Set<String> savedAttributes = new LinkedHashSet<String>();
			if (recordIdSet != null && recordIdSet.size() > 0) {
				for (String attribute : attributeList) {
					// The workflow lookup below runs once for each attribute and record pair that
					// has a note.
					for (String recordId : recordIdSet) {

						Map<String, String> attributeNotesMap = editableAttributeRecordMap.get(recordId);
						if (attributeNotesMap != null && attributeNotesMap.get(attribute) != null) {
							savedAttributes.add(attribute);
							String currentNote = (String) attributeNotesMap.get(attribute);
							// The attribute name is placed inside a JSON path literal, so its
							// quotes are doubled as well.
							String selectQuery = "select notes #>> '{" + attribute.replace("'", "''") + "}' from "
									+ "cyto_record_subresults where recordid = '"
									+ recordId.replace("'", "''") + "'";
							String savedNote = (String) NewDatabaseConnectionManager.getJDBCTemplate()
									.queryForObject(selectQuery, String.class);
							if (savedNote != null && currentNote != null) {
								if (!savedNote.equalsIgnoreCase(currentNote)) {
									attributeNotesMap.put(attribute, currentNote);
									editableAttributeRecordMap.put(recordId, attributeNotesMap);
								}
							}

							String workflowSelectQuery = "select workflowid from "
									+ "cyto_records where recordid = '" + recordId.replace("'", "''") + "'";
							String workflowId = (String) NewDatabaseConnectionManager.getJDBCTemplate()
									.queryForObject(workflowSelectQuery, String.class);

							SampleReviewRow reviewRow = (SampleReviewRow) getReviewRowMap().get(workflowId);
							if (reviewRow != null) {
								reviewRow.setEdited(false);
								reviewRow.getEditableAttributes().remove(attribute);
							}

						}

					}
				}

				// The whole map is saved, including records whose notes match what is stored.
				PersistenceManager.getReference().setValue("Record", "",
						"SAVE_EDITABLE_COLUMNS_DATA_IN_DB", editableAttributeRecordMap, null);

				editableAttributeRecordMap.clear();
				setEditableAttributeRecordMap(editableAttributeRecordMap);

				String attributes = "";
				for (String string : savedAttributes) {
					attributes = attributes + string + ",";

				}
				// The last character is cut to drop the trailing comma; for example, "A,B,"
				// becomes "A,B". An empty attribute set makes substring throw, which leads to the
				// error message.
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						"User changes saved successfully for attribute '"
								+ attributes.substring(0, attributes.length() - 1) + "'");
				setDirty(false);
				savedAttributes.clear();
				attributes = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					"User changes  were not saved. \nPlease try again.", CGHMessages.getMessage(2005),
					JOptionPane.ERROR_MESSAGE);
			// Dirty is cleared on failure too, so the edits remain in the map but are no longer
			// flagged.
			setDirty(false);
		} finally {
			displaySaveUserChangesButton(false);
		}
	}

}
