/*
 * Builds a properties file of report paths and settings for each record, runs an upload with it,
 * and writes the upload status back onto the record. The UI mode of doJob first checks each record
 * with validateReportsGeneratedForRecord, which leaves either a report folder or an error text at
 * index 0 of msgList. Only then does it call createCartageniaConfigProperties. That method fills
 * the shared static cartageniaProperties, stores it as PartnersConfigFile.properties and starts
 * one of two upload routes. In its finally block it calls setCartageniaUploadStatus, which for the
 * second target name also parses the upload log through storeCartageniaLog. The other mode walks
 * the workspace's current record list and either runs the same creation with values taken from the
 * workspace or only records a status.
 */
package com.telvizo.cartagenia.workers;

import com.telvizo.cartagenia.util.CartageniaXMLReader;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.common.CGHConstants;
import com.telvizo.cgh.dal.entity.AberrationRecord;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.InterpretUtil;
import com.telvizo.cgh.util.Util;
import com.telvizo.cyto.RunningCartageniaTargets;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdom2.Element;

public class WCartageniaConfigFileCreator extends Worker {

	/**
	 * Name of the XML attribute that holds the workspace key of the per-property upload checkbox.
	 */
	public static final String IS_SELECTED_FOR_UPLOAD_KEY = "isSelectedForUploadKey";
	/**
	 * Name of the child elements under the CartageniaConfigProperties element, one per property to
	 * write.
	 */
	public static final String PROPERTY = "property";
	public static final String USER_SETTING_VALIDATION_KEY = "userSettingValidationKey";
	public static final String USER_SETTING_VALUE_KEY = "userSettingValueKey";
	/**
	 * Name of the child element of the XML root whose property children drive
	 * createCartageniaConfigProperties.
	 */
	public static final String CARTAGENIA_CONFIG_PROPERTIES = "CartageniaConfigProperties";
	protected static final Logger objLogger = Logger.getLogger(WCartageniaConfigFileCreator.class.getName());
	/**
	 * Messages shared by all methods. validateReportsGeneratedForRecord appends its result here,
	 * and the upload routes and storeCartageniaLog append failure reasons. doJob reads index 0, so
	 * it clears the list or swaps it for a new one before each step that writes to it.
	 */
	public static java.util.ArrayList<String> msgList = new ArrayList<String>();
	private static WorkSpace workSpace = WorkSpace.getInstance();
	/**
	 * Shared by every call. It is cleared at the start of createCartageniaConfigProperties and
	 * filled there. Later startUploadProcesBENCH reads createZipFor from it, and the finally block
	 * reads the report entries from it.
	 */
	static Properties cartageniaProperties = new Properties();
	/**
	 * Set to false when a report path worked out in UI mode is missing. The finally block of
	 * createCartageniaConfigProperties reads it, and only on that failure path does it set it back
	 * to true.
	 */
	static boolean isReportFolderExist = true;

	@SuppressWarnings("unchecked")
	@Override
	public boolean doJob() {
		try {
			// upload from UI
			Object objCauseRunning = workSpace.get(CytoWorkspaceKeys.IS_UPLOAD_TO_CARTAGENIA_FROM_UI);

			if (objCauseRunning != null && (Boolean) objCauseRunning) {
				objLogger.debug("upload to cartagenia from UI");
				ArrayList<Record> recordList = (ArrayList<Record>) workSpace
						.get(CytoWorkspaceKeys.UPLOAD_CARTAGENIA_RECORD_LIST);

				if (recordList != null) {
					ArrayList<String> nameList = (ArrayList<String>) workSpace
							.get(CytoWorkspaceKeys.UPLOAD_CARTAGENIA_RECORD_NAME_LIST);
					HashMap<String, String> recordIdMapper = new HashMap<String, String>();

					// settings from XML file.
					HashMap<String, String> dataTobeUploaded = new HashMap<String, String>();
					HashMap<String, Integer> mapXMLTags = new HashMap<String, Integer>();
					LinkedHashMap<String, Boolean> sortedTagsMap = new LinkedHashMap<String, Boolean>();
					ArrayList<String> selectedRepType = new ArrayList<String>();
					// Fills the collections passed in, in place. Of these, this method later uses
					// only selectedRepType, the report letters the user chose.
					CartageniaXMLReader.getDataTobeUploadedOnCartagenia(dataTobeUploaded, mapXMLTags, sortedTagsMap, selectedRepType,
							recordIdMapper);
					HashMap<String, Object> uploadStatus = new HashMap<String, Object>();

					// Index into nameList that advances in step with recordList, so the two lists
					// must be parallel and nameList at least as long.
					int debugCntr = 0;

					for (Record record : recordList) {
						String fileName = nameList.get(debugCntr);
						boolean isValidate = false;
						int connectionStatus = 1;
						// Cleared so that the message written by the validation below lands at
						// index 0.
						msgList.clear();
						// When this returns true, index 0 holds the record's report folder. When
						// it returns false, index 0 holds the reason.
						isValidate = validateReportsGeneratedForRecord(record, msgList, selectedRepType, fileName);

						// Status row for the record: file name, global display name, a status
						// text, then an optional message and an optional reason.
						ArrayList<String> arrDetailedStatus = new ArrayList<String>();
						arrDetailedStatus.add(fileName);
						arrDetailedStatus.add(record.getMicroArray().getAttribute("Global Display Name"));
						String strMsg = CGHMessages.getMessage(31906);
						if (!isValidate) {
							arrDetailedStatus.add(strMsg);
							// When validation fails, the connection to the chosen target is also
							// tested. If that test fails, the message at index 0 is overwritten
							// with a connection failure pattern, so the row shows that instead of
							// the validation text.
							if (workSpace.get(CytoWorkspaceKeys.UPLOAD_RECORDS_TO).equals("Bench Lab CNV")) {
								String url = "";
								// These three workspace values are passed to testConnection as
								// url, user name and password. storeCartageniaLog reads the same
								// keys.
								url = String.valueOf(workSpace.get(31743));
								String userName = String.valueOf(workSpace.get(31744));
								String password = String.valueOf(workSpace.get(31745));

								boolean isvalidURLandUser = CGHUtil.testConnection(url, userName, password);
								if (!isvalidURLandUser) {
									connectionStatus = 0;
									msgList.set(0,
											CGHMessages.getPattern(83350, new String[] { "Bench Lab CNV" }));
								}
							} else {
								boolean isValidURLForInterpret = InterpretUtil.checkInterpretConnection();
								if (!isValidURLForInterpret) {
									connectionStatus = 0;
									msgList.set(0,
											CGHMessages.getPattern(83350, new String[] { "Alissa Interpret" }));
								}
							}
							arrDetailedStatus.add(msgList.get(0));
						} else {
							// The folder must be read before the list is replaced. The upload
							// routes append to msgList, and a fresh list makes index 0 the first
							// failure reason from this record's upload.
							String reportPath = msgList.get(0);
							msgList = new ArrayList<String>();
							boolean isSuccess = createCartageniaConfigProperties(record, reportPath, false);
							String strResponse = null;

							if (isSuccess) {
								strResponse = CGHMessages.getMessage(31854);
							} else {
								strResponse = CGHMessages.getMessage(31855);
							}
							arrDetailedStatus.add(strResponse);

							// Adds the first failure reason, if the upload left one.
							if (msgList != null && msgList.size() > 0) {
								arrDetailedStatus.add(msgList.get(0));
							}
							// The upload routes set this reason to an empty string before they
							// run, so a non-null value can be empty and is still appended.
							Object object = workSpace.get(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON);

							if (object != null) {
								arrDetailedStatus.add((String) object);
							}
						}
						// Rows are keyed by record id, so a duplicate id keeps only the last row.
						uploadStatus.put(record.getRecordId(), arrDetailedStatus);
						debugCntr++;
					}

					workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_STATUS_MAP, uploadStatus);

				}

			}

			else {
				// Read through Boolean.valueOf(toString()), so both a Boolean true and the string
				// "true" turn the upload on.
				Object objScanSelected = workSpace.get(31738);
				boolean isNewPartnersUpload = false;

				if (objScanSelected != null && Boolean.valueOf(objScanSelected.toString())) {
					objLogger.debug("upload to cartagenia select");
					isNewPartnersUpload = true;
				} else {
					objLogger.debug("upload to cartagenia not select");
				}

				if (isNewPartnersUpload) {
					// A second flag asks for extra checks. When validateReportsToUpload fails, the
					// first entry it returns is shown as a progress message and the upload is
					// cancelled for every record.
					Object objIsValidate = workSpace.get(31734);
					if (objIsValidate != null && Boolean.valueOf(objIsValidate.toString())) {

						HashMap<String, String> dataTobeUploaded = new HashMap<String, String>();
						HashMap<String, ArrayList<HashMap>> mapXMLTags = new HashMap<String, ArrayList<HashMap>>();
						ArrayList<String> arrDependentBoxes = new ArrayList<String>();

						if (!CGHUtil.validateReportsToUpload(false, false, dataTobeUploaded, mapXMLTags, arrDependentBoxes)) {
							if (!arrDependentBoxes.isEmpty()) {
								CGHUtil.setProgressMessage(arrDependentBoxes.get(0), 3);
							}
							isNewPartnersUpload = false; // do not start if validation fails
						}
					}
				}
				// Stays null when the workspace holds no path. createCartageniaConfigProperties
				// then skips all file work and returns false.
				String reportPath = null;
				Object objReportPath = workSpace.get(30274);
				if (objReportPath != null) {
					reportPath = objReportPath.toString();
				}
				Object objRecordList = workSpace.get(CytoWorkspaceKeys.CURRENT_RECORD_LIST);
				if (objRecordList != null) {
					List<Record> recordList = (List<Record>) objRecordList;
					if (recordList.size() > 0) {
						PersistenceManager pm = PersistenceManager.getReference();
						for (Record record : recordList) {
							if (record != null) {
								final Map properties = record.getProperties();
								final String recordId = record.getRecordId();
								if (properties != null) {
									// Records with a blank GeneratedReports value are only logged.
									// Neither upload nor status change happens for them.
									String generatedReports = (String) properties.get("GeneratedReports");

									if (generatedReports != null && generatedReports.trim().length() > 0) {

										objLogger.debug("generatedReports: " + generatedReports);

										// true makes createCartageniaConfigProperties take report
										// paths from the workspace keys named in the XML.
										if (isNewPartnersUpload) {

											createCartageniaConfigProperties(record, reportPath, true);
										} else {
											// With the upload off or cancelled, the record only
											// gets this status text, which is persisted at once.
											String strPartnersUploadStatus = CGHMessages.getMessage(31850);
											properties.put("Interpret Upload Status", strPartnersUploadStatus);
											pm.setValue("Record", recordId, "properties", properties, null);
											objLogger.debug(strPartnersUploadStatus + " set for record:" + recordId);
										}

									} else {
										objLogger.debug("for this record not a single report generated:" + recordId);
									}
								} else {
									objLogger.debug("for this record properties not found:" + recordId);
								}
							}
						}
					} else {
						objLogger.debug("No record found to set cartagenia upload status value1");
					}
				} else {
					objLogger.debug("N0 record found to set cartagenia upload status value2");
				}
			}

		} catch (CGHException e) {
			// A CGHException is wrapped and logged. doJob still returns true either way.
			objLogger.error(new CGHException(1000, e));
		} finally {
			workSpace.set(CytoWorkspaceKeys.IS_UPLOAD_TO_CARTAGENIA_FROM_UI, false);
		}
		return true;
	}

	/**
	 * Builds and stores the properties for one record, starts the upload and records the result.
	 * The flag true is used by the non-UI mode: paths come from workspace keys and progress
	 * messages are shown. The flag false is used by the UI mode: paths come from the report folder
	 * and GeneratedReports. The return value is the result of setCartageniaUploadStatus, unless an
	 * early return or the finally block returns false first.
	 */
	public static boolean createCartageniaConfigProperties(Record record, String reportPath, boolean useWorkSpaceValuesForReport) {
		// Without this clear, entries from the previous record would carry over into this record's
		// file.
		cartageniaProperties.clear();
		objLogger.debug("useWorkSpaceValuesForReport: " + useWorkSpaceValuesForReport);
		boolean isSuccess = false;

		String uploadTo = (String) WorkSpace.getInstance().get(CytoWorkspaceKeys.UPLOAD_RECORDS_TO);
		// A missing target setting means the default target. Every later check compares against
		// that value.
		if (uploadTo == null) {
			uploadTo = "Alissa Interpret";
		}

		if (useWorkSpaceValuesForReport) {
			CGHUtil.setProgressMessage(CGHMessages.getMessage(31863), 3);
		}

		int readcount = 0;

		objLogger.debug("createCartageniaConfigProperties() started for: " + record.getRecordId());
		Element cartageniaConfigElem = null;
		String folderNameForMicroArray = "";

		final String arrayID = record.getArrayID();
		String microarrayName = null;
		String regionCount = null;
		long difference = 0;
		String generatedReports = null;
		MicroArray microArrayByID = null;

		// logic for finding the region count
		Map properties = record.getProperties();
		if (properties != null) {
			regionCount = (String) properties.get("Nr_Of_Regions");

			if (regionCount == null) {
				regionCount = String.valueOf(0);
			}
			String strAuditHis = (String) properties.get("Audit History");
			String auditHis[] = null;
			if (strAuditHis != null) {
				auditHis = strAuditHis.split(",");
			}

			if (auditHis != null) {
				for (String string : auditHis) {
					if (string.contains("LOH")) {
						String[] split = string.split(":");

						long dpatchRegionCount = Integer.parseInt(split[1]);

						difference = dpatchRegionCount;
					}

				}

			}
			// A difference of 0, whether none was found or the entry held 0, leaves the stored
			// count as it is.
			if (difference != 0) {
				int parseInt = Integer.parseInt(regionCount);
				long temp = parseInt + difference;
				regionCount = String.valueOf(temp);

			}

			generatedReports = (String) properties.get("GeneratedReports");

		}

		// If the array, its microarray or the name is missing, the folder name stays empty and
		// output goes straight into reportPath.
		if (arrayID != null) {
			objLogger.debug("arrayID: " + arrayID);
			microArrayByID = workSpace.getMicroArrays().getMicroArrayByID(arrayID);
			if (microArrayByID != null) {
				objLogger.debug("microArrayByID: " + microArrayByID);
				microarrayName = microArrayByID.getName();
				if (microarrayName != null) {
					objLogger.debug("microarrayName: " + microarrayName);
					folderNameForMicroArray = CGHUtil.getFolderNameForMicroArrayAndJob(microArrayByID, record.getWorkflowJobId());
				}
			}
		}
		objLogger.debug("folderNameForMicroArray: " + folderNameForMicroArray);

		// On macOS backslashes become slashes. If the server is not macOS, the path is also mapped
		// to its local mount point.
		if (reportPath != null) {
			if (Util.isMacOS) {
				reportPath = reportPath.replace("\\", "/");
			}
			if (Util.isMacOS && !CGHUtil.getBooleanIsServerMacOS()) {
				reportPath = CytoUtil.getPathForMacAfterMount(CytoUtil.getFormattedPathForMac(reportPath));
			}

			File reportFile = new File(reportPath);
			// This return comes before the try, so no status is written and no upload starts for a
			// missing folder.
			if (!reportFile.exists()) {
				CGHUtil.setProgressMessage(CGHMessages.getMessage(31907) + " " + reportPath, 3);
				return false;
			}
			String reviewStatus = record.getRecordStatusForAberrationID();
			String strOutPutFilePath = null;
			// Records whose aberration status is "Reviewed" write straight into reportPath. Others
			// write into a per-microarray subfolder. Example: "/out/Samples/" plus "Arr1" gives
			// "/out/Samples/Arr1/". The concatenation relies on reportPath ending with a
			// separator.
			if (reviewStatus != null && reviewStatus.equals("Reviewed")) {
				strOutPutFilePath = reportPath;
			} else {
				strOutPutFilePath = reportPath + folderNameForMicroArray + File.separator;
			}
			String configFile = strOutPutFilePath + "PartnersConfigFile.properties";

			boolean isUploadSucess = false;

			try {
				Element root = CartageniaXMLReader.getRoot();
				if (root != null) {
					cartageniaConfigElem = root.getChild(CARTAGENIA_CONFIG_PROPERTIES);
					if (cartageniaConfigElem != null) {
						objLogger.debug("cartageniaConfigElem found");
						List<Element> propertyElementList = cartageniaConfigElem.getChildren(PROPERTY);
						if (propertyElementList != null && propertyElementList.size() > 0) {

							for (Element elem : propertyElementList) {
								if (elem != null) {
									String name = elem.getAttributeValue("name");
									String defaultValue = elem.getAttributeValue("defaultValue");
									String reportTypeKey = elem.getAttributeValue("reportTypeKey");
									String reportTypeValue = elem.getAttributeValue("reportTypeValue");
									String reportKey = elem.getAttributeValue("reportKey");
									String workspaceValueKey = elem.getAttributeValue("workspaceValueKey");
									String isSelectedForUploadKey = elem.getAttributeValue(IS_SELECTED_FOR_UPLOAD_KEY);
									String reportPathConstant = elem.getAttributeValue("reportPathConstant");
									String reportConstant = elem.getAttributeValue("reportConstant");
									// For "Reviewed" records the XML path constants of four
									// entries are replaced by their signed-off file or folder
									// names.
									String reviewStatus1 = record.getRecordStatusForAberrationID();
									if (reviewStatus1 != null && reviewStatus1.equals("Reviewed")) {
										if (name.equals("Interval_File")) {
											reportPathConstant = "IntervalBasedReport_Signed Off.xls";
										} else if (name.equals("Interval_LOH_File")) {
											reportPathConstant = "ABERRATION_&_LOH_INTERVAL_Signed Off.xls";
										} else if (name.equals("Probe_File")) {
											reportPathConstant = "ProbeBasedReport_Signed Off.xls";
										} else if (name.equals("Image_Folder")) {
											reportPathConstant = "Signed Off Images";
										}

									}
									String value = null;

									if (name != null && name.trim().length() > 0) {

										boolean isSelectedForUpload = true;
										boolean isReportSelected = true;
										String workspaceValue = null;

										objLogger.debug("isSelectedForUploadKey: " + isSelectedForUploadKey);

										// from user settings - dependent on
										// upload checkbox.
										if (isSelectedForUploadKey != null && isSelectedForUploadKey.trim().length() > 0) {
											Object objIsSelectedForUpload = workSpace.get(Integer.valueOf(isSelectedForUploadKey.trim()));
											if (objIsSelectedForUpload != null) {
												if (!Boolean.valueOf(objIsSelectedForUpload.toString())) {
													isSelectedForUpload = false;
												}
											}
										}
										// With the default target, an interval entry pointing at
										// the signed-off interval report is always selected. If it
										// was unchecked, it switches to the loop design report
										// only when the settings flag, that file and the feature
										// check all agree. Otherwise it keeps the interval report.
										if ("Alissa Interpret".equals(uploadTo) && name.equals("Interval_File")
												&& reportPathConstant.equals("IntervalBasedReport_Signed Off.xls")) {
											if (!isSelectedForUpload) {
												HashMap hmSettings = (HashMap) workSpace.get((CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS));
												Object objLoopDesignToInterpret = hmSettings
														.get(CytoWorkspaceKeys.LOOPDES_UPLOAD_TO_INTERPRET);
												File f = new File(reportPath + "LoopDesignReport_Signed Off.xls");
												if (objLoopDesignToInterpret != null
														&& Boolean.valueOf(objLoopDesignToInterpret.toString())
														&& f.exists()
														&& CytoUtil.isUploadLoopDesignReportToInterpretEnabled()) {
													reportPathConstant = "LoopDesignReport_Signed Off.xls";
													isSelectedForUpload = true;
												} else {
													reportPathConstant = "IntervalBasedReport_Signed Off.xls";
													isSelectedForUpload = true;
												}
											}
										}
										objLogger.debug("isSelectedForUpload: " + isSelectedForUpload);

										// The trimmed XML default is the starting value. The
										// name-specific rules below can replace it.
										if (defaultValue != null && defaultValue.trim().length() > 0) {
											value = defaultValue.trim();
										}
										objLogger.debug("defaultValue: " + defaultValue);

										// The two targets read different workspace keys. In
										// concatenation mode the listed microarray attributes are
										// joined with "_", and blank ones become "NA". Example:
										// "Sex;Barcode" with Sex "F" and no Barcode gives "F_NA".
										// Otherwise the stored display value is used, or the
										// microarray name. Any exception, such as unboxing a
										// missing flag, falls back to the microarray name.
										if (name.equalsIgnoreCase("Patient_ID") && microarrayName != null
												&& microarrayName.trim().length() > 0) {
											try {
												String strValueForPatientID = null;
												Object objPatientIdDisplayName = null;

												boolean isConcateAttributes = false;
												String selectedAttriutesForPatientID = "";
												if ("Alissa Interpret".equals(uploadTo)) {
													isConcateAttributes = (Boolean) workSpace.get(31883);
													selectedAttriutesForPatientID = (String) workSpace.get(31884);
													if (!isConcateAttributes) {
														objPatientIdDisplayName = workSpace.get(31885);
														if (objPatientIdDisplayName != null) {
															strValueForPatientID = (String) objPatientIdDisplayName;
														}
													}
												} else {
													isConcateAttributes = (Boolean) workSpace.get(31858);
													selectedAttriutesForPatientID = (String) workSpace.get(31859);
													if (!isConcateAttributes) {
														objPatientIdDisplayName = workSpace.get(31860);
														if (objPatientIdDisplayName != null) {
															strValueForPatientID = (String) objPatientIdDisplayName;
														}

													}
												}
												if (isConcateAttributes && microArrayByID != null) {
													String[] split = selectedAttriutesForPatientID.split(";");
													StringBuilder builder = new StringBuilder();

													for (int i = 0; i < split.length; i++) {

														String string = microArrayByID.getAttribute(split[i]);
														if (string != null && string.trim().length() > 0) {
															builder.append(string);
														} else {
															builder.append("NA");
														}
														if (i < split.length - 1) {
															builder.append("_");
														}

													}
													value = builder.toString();
												} else {
													if (strValueForPatientID != null
															&& strValueForPatientID.trim().length() > 0) {
														value = strValueForPatientID.trim();

													} else {

														value = microarrayName;
													}
												}

											} catch (Exception e) {
												e.printStackTrace();
												value = microarrayName;
											}
										}
										if (name.equalsIgnoreCase("Nr_Of_Regions") && regionCount != null
												&& regionCount.trim().length() > 0) {
											value = regionCount;
										}
										// The application property wins, and the XML default is
										// passed as its fallback.
										if (name.equalsIgnoreCase("Source_ID")) {
											value = CGHUtil.getProperty("CARTAGENIA_SOURCE_ID", defaultValue);
										}
										if (name.equalsIgnoreCase("Patient_Prefix") && microarrayName != null
												&& microarrayName.trim().length() > 0) {
											value = microarrayName;
										}

										// A null genome build leaves value null, so this entry is
										// not written to the file at all.
										if (name.equalsIgnoreCase("Genome_Build")) {
											value = record.getGenomeBuild();

										}

										if (useWorkSpaceValuesForReport) {
										
											objLogger.debug("reportKey: " + reportKey);

											// An unset report checkbox leaves the report selected.
											// Only a stored false deselects it.
											if (reportKey != null && reportKey.trim().length() > 0) {
												Object objIsReportSelected = workSpace.get(Integer.valueOf(reportKey.trim()));
												if (objIsReportSelected != null) {
													if (!Boolean.valueOf(objIsReportSelected.toString())) {
														isReportSelected = false;
													}
												}
											}

											objLogger.debug("isReportSelected: " + isReportSelected);

											String reportType = null;
											boolean getWorkSpaceValue = true;
											String reportTypeNamePattern = null;

											objLogger.debug("reportTypekey: " + reportTypeKey);
											if (reportTypeKey != null && reportTypeKey.trim().length() > 0) {
												Object objReportType = workSpace.get(Integer.valueOf(reportTypeKey.trim()));
												if (objReportType != null) {
													reportType = objReportType.toString();
												}
											}
											objLogger.debug("reportType: " + reportType);

											objLogger.debug("reportTypeValue: " + reportTypeValue);

											// The workspace path is used only if the XML's report
											// type text contains the chosen type. Example: chosen
											// type "completeReport" with an XML value starting
											// "intervalBased" matches and sets the
											// "_IntervalBasedReport" file-name suffix. If either
											// value is null, the check is skipped and the path is
											// used.
											if (reportType != null && reportTypeValue != null) {
												if (reportTypeValue.contains(reportType)) {
													if (reportType.equalsIgnoreCase("completeReport")) {
														if (reportTypeValue.startsWith("intervalBased")) {
															reportTypeNamePattern = "_IntervalBasedReport";
														} else if (reportTypeValue.startsWith("probeBased")) {
															reportTypeNamePattern = "_ProbeBasedReport";
														}
													}
													objLogger.debug("match found");
												} else {
													getWorkSpaceValue = false;
												}
											}

											objLogger.debug("getWorkSpaceValue: " + getWorkSpaceValue);

											objLogger.debug("workspaceValueKey: " + workspaceValueKey);

											if (getWorkSpaceValue && isReportSelected && (workspaceValueKey != null
													&& workspaceValueKey.trim().length() > 0)) {
												Object objWorkspaceValue = workSpace.get(Integer.valueOf(workspaceValueKey.trim()));
												workspaceValue = (String) objWorkspaceValue;
												objLogger.debug("org workspacevalue: "
														+ (name.trim().equalsIgnoreCase("password") ? "****" : workspaceValue));
												// Only report entries (those with a reportKey) go
												// through path resolution. Other entries keep the
												// workspace text as it is.
												if (reportKey != null && workspaceValue != null) {

													String originalWorkSpaceValue = workspaceValue;
													workspaceValue = originalWorkSpaceValue.trim();
													objLogger.debug("workspacevalue1: " + workspaceValue);
													File reprtFile = new File(originalWorkSpaceValue);

													if (!reprtFile.exists()) {
														objLogger.debug("report not present at: " + workspaceValue);

														boolean isValueAltered = true;
														// First fallback: drop ".xls" and, if that names a
														// folder, list every .xls file in it, joined with
														// commas. Example: a missing "/r/Rep.xls" with
														// "/r/Rep/a.xls" and "/r/Rep/b.xls" present gives
														// "/r/Rep/a.xls,/r/Rep/b.xls". An empty folder gives
														// the XML default.
														if (workspaceValue.endsWith(".xls")) {
															objLogger.debug("report path ends with xls");
															String substring = workspaceValue.substring(0, workspaceValue.lastIndexOf(".xls"));

															File reportFile1 = new File(substring);
															if (reportFile1.isDirectory()) {
																File[] listFiles = reportFile1.listFiles(new FilenameFilter() {

																	@Override
																	public boolean accept(File dir, String name) {
																		if (name.endsWith(".xls")) {
																			return true;
																		}
																		return false;
																	}
																});

																String xlsFiles = "";
																StringBuilder stringBuilder = new StringBuilder();
																for (File file : listFiles) {
																	stringBuilder.append(file.getAbsolutePath() + ",");
																}
																xlsFiles = stringBuilder.toString();
																// As on the UI path, a folder without .xls files
																// gives the XML default value.
																workspaceValue = xlsFiles.length() == 0 ? defaultValue
																		: xlsFiles.substring(0, xlsFiles.length() - 1);
																objLogger.debug("workspacevalue2: " + workspaceValue);
																isValueAltered = false;
															}
														}
														if (isValueAltered) {
															objLogger.debug("original Path:" + originalWorkSpaceValue);
															// Second fallback for complete reports: insert the
															// suffix before ".xls", so "/r/Rep.xls" becomes
															// "/r/Rep_IntervalBasedReport.xls". The result is
															// accepted if any file in the parent folder contains
															// the suffix, even if that exact file is absent.
															if (reportType != null && reportType
																	.equalsIgnoreCase("completeReport")) {
																workspaceValue = originalWorkSpaceValue.replace(".xls",
																		reportTypeNamePattern + ".xls");

																final String tempString = reportTypeNamePattern;
																File newFile = new File(workspaceValue);
																File parentDir = newFile.getParentFile();
																if (parentDir.exists()) {
																	String[] fileNames = parentDir.list(new FilenameFilter() {

																		@Override
																		public boolean accept(File dir, String name) {
																			if (name.contains(tempString)) {
																				return true;
																			}
																			return false;
																		}
																	});
																	if (fileNames != null && fileNames.length > 0) {
																		isValueAltered = false;
																		objLogger.debug("changed Path:" + workspaceValue);

																	}
																}

															}

															// Third fallback: the output folder plus the XML
															// path constant. If that file is missing, the
															// matching .xls files are searched for in the folder
															// named by the path without ".xls", or else in its
															// parent.
															if (isValueAltered) {
																workspaceValue = strOutPutFilePath;
																objLogger.debug("workspacevalue3: " + workspaceValue);

																if (reportPathConstant != null
																		&& reportPathConstant.trim().length() > 0) {

																	objLogger.debug("Adding report path Const:"
																			+ reportPathConstant + " to path:" + strOutPutFilePath);
																	workspaceValue = workspaceValue + reportPathConstant.trim();
																	objLogger.debug("workspacevalue4: " + workspaceValue);

																	// Match name is the constant without ".xls" and
																	// without any folder part. Example:
																	// "sub/ProbeBasedReport.xls" gives
																	// "ProbeBasedReport". A slash at index 0 is not
																	// stripped.
																	String tempReportNameForMatching = reportPathConstant
																			.replace(".xls", "");
																	objLogger.debug("reportName1:" + tempReportNameForMatching);
																	int indexOf = tempReportNameForMatching.lastIndexOf("/");
																	if (indexOf > 0) {
																		tempReportNameForMatching = tempReportNameForMatching
																				.substring(indexOf + 1);
																	}

																	final String reportName = tempReportNameForMatching;

																	objLogger.debug("workspacevalue:" + workspaceValue);
																	objLogger.debug("reportName:" + reportName);
																	File reportFile1 = new File(workspaceValue);
																	if (!reportFile1.exists()) {
																		if (workspaceValue.endsWith(".xls")) {

																			String substring = workspaceValue.substring(0,
																					workspaceValue.lastIndexOf(".xls"));
																			objLogger.debug("substring:" + substring);

																			reportFile1 = new File(substring);
																			if (reportFile1.isDirectory()) {
																				objLogger.debug("is directory substring:"
																						+ substring);
																				File[] listFiles = reportFile1
																						.listFiles(new FilenameFilter() {

																							@Override
																							public boolean accept(File dir,
																									String name) {
																								objLogger.debug("file Name:"
																										+ name);

																								if (name.contains(reportName)
																										&& name.endsWith(
																												".xls")) {
																									return true;
																								}
																								return false;
																							}
																						});

																				String xlsFiles = "";
																				StringBuilder stringBuilder = new StringBuilder();
																				for (File file : listFiles) {
																					stringBuilder
																							.append(file.getAbsolutePath()
																									+ ",");
																				}
																				xlsFiles = stringBuilder.toString();

																				workspaceValue = xlsFiles.length() == 0 ? defaultValue
																						: xlsFiles.substring(0, xlsFiles.length() - 1);
																				objLogger.debug("workspacevalue5: " + workspaceValue);
																			} else {
																				// try with parent directory
																				File parentFile = reportFile1
																						.getParentFile();
																				objLogger.debug("parentFile:"
																						+ parentFile.getAbsolutePath());
																				if (parentFile.isDirectory()) {
																					objLogger.debug(
																							"is Directry parentFile:"
																									+ parentFile.getAbsolutePath());
																					File[] listFiles = parentFile
																							.listFiles(new FilenameFilter() {

																								@Override
																								public boolean accept(File dir,
																										String name) {
																									objLogger.debug("file Name:"
																											+ name);

																									if (name.contains(reportName)
																											&& name.endsWith(
																													".xls")) {
																										return true;
																									}
																									return false;
																								}
																							});

																					String xlsFiles = "";
																					StringBuilder stringBuilder = new StringBuilder();
																					for (File file : listFiles) {
																						stringBuilder
																								.append(file.getAbsolutePath()
																										+ ",");
																					}
																					xlsFiles = stringBuilder.toString();

																					workspaceValue = xlsFiles.length() == 0 ? defaultValue
																							: xlsFiles.substring(0, xlsFiles.length() - 1);
																					objLogger.debug(
																							"workspacevalue6: " + workspaceValue);
																				}

																			}

																		}
																	}
																}
															}

														}
													} else {
														objLogger.debug("Report exits: " + originalWorkSpaceValue);
													}
												}
											}

											objLogger.debug("isSelectedForUpload: " + isSelectedForUpload);
											objLogger.debug("isReportSelected: " + isReportSelected);

											objLogger.debug("last workspacevalue: "
													+ (name.trim().equalsIgnoreCase("password") ? "****" : workspaceValue));

											// The workspace path wins over the default only when
											// the upload checkbox, the report checkbox and a
											// non-null value all agree. The password is written
											// encrypted, as on the UI path.
											if (isSelectedForUpload && isReportSelected && workspaceValue != null) {
												value = name.trim().equalsIgnoreCase("password")
														? CytoUtil.encryptPass(workspaceValue) : workspaceValue;
											}
										} else {
											// In UI mode a report entry is needed when its
											// constant is "C" and it is selected, or when
											// GeneratedReports contains its constant and it is
											// selected. Example: GeneratedReports "IP" with
											// constant "P" is needed.
											if (reportKey != null && reportKey.trim().length() > 0) {
												boolean isReportNeeded = false;
												if (reportConstant.equals("C") && isSelectedForUpload) {
													isReportNeeded = true;
												} else if (generatedReports != null && generatedReports.contains(reportConstant)
														&& isSelectedForUpload) {
													isReportNeeded = true;
												}

												if (isReportNeeded) {

													value = strOutPutFilePath;
													File checkReportExistForMinerva = new File(value);
													// The output folder must hold at least one file
													// whose name contains ".xls" or ".pdf". If it holds
													// none, the method returns false from inside the try
													// without writing the file or starting an upload.
													// The finally block still records the failed status
													// and may return false itself.
													if (checkReportExistForMinerva.exists()) {
														String[] fileList = checkReportExistForMinerva.list();
														boolean isExternalFilePresiny = false;
														for (String file : fileList) {
															if (file.contains(".xls") || file.contains(".pdf")) {
																isExternalFilePresiny = true;
															}
														}
														if (!isExternalFilePresiny) {
															workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON,
																	"No Reports to upload");
															return false;
														}
													}

													if (reportPathConstant != null && reportPathConstant.trim().length() > 0) {

														objLogger.debug("Adding report path Const:"
																+ reportPathConstant + " to path:" + strOutPutFilePath);
														value = value + reportPathConstant.trim();
													}
													// The folder part before the last slash is removed
													// only when that slash is not the first character.
													String reportName = reportConstant != null
															? reportPathConstant.replace(".xls", "") : "";
													objLogger.debug("reportName1:" + reportName);
													int indexOf = reportName.lastIndexOf("/");
													if (indexOf > 0) {
														reportName = reportName.substring(indexOf + 1);
													}
													final String reportNamefinal = reportName;

													if (Util.isMacOS && !CGHUtil.getBooleanIsServerMacOS()) {
														value = CytoUtil.getPathForMacAfterMount(
																CytoUtil.getFormattedPathForMac(value));
													}
													File reprtFile = new File(value);

													// Marks the missing report for the finally block. It
													// then tries the stripped-name folder (all .xls
													// files) or the parent folder (.xls files containing
													// the report name), and joins the matches with
													// commas.
													if (!reprtFile.exists()) {
														// if report is not
														// available.

														isReportFolderExist = false;
														boolean isValueAltered = true;
														if (value.endsWith(".xls")) {
															String substring = value.substring(0, value.lastIndexOf(".xls"));

															File reportFile1 = new File(substring);
															if (reportFile1.isDirectory()) {
																File[] listFiles = reportFile1.listFiles(new FilenameFilter() {

																	@Override
																	public boolean accept(File dir, String name) {
																		if (name.endsWith(".xls")) {
																			return true;
																		}
																		return false;
																	}
																});

																String xlsFiles = "";
																StringBuilder stringBuilder = new StringBuilder();
																for (File file : listFiles) {
																	stringBuilder.append(file.getAbsolutePath() + ",");
																}
																xlsFiles = stringBuilder.toString();
																if (xlsFiles.length() == 0) {
																	value = defaultValue;
																} else {
																	value = xlsFiles.substring(0, xlsFiles.length() - 1);

																}

																isValueAltered = false;
															} else {
																File reportFile2 = reprtFile.getParentFile();
																objLogger.debug("parentFile:"
																		+ reportFile2.getAbsolutePath());
																if (reportFile2.isDirectory()) {
																	objLogger.debug("is Directry parentFile:"
																			+ reportFile2.getAbsolutePath());
																	File[] listFiles = reportFile2.listFiles(new FilenameFilter() {

																		@Override
																		public boolean accept(File dir, String name) {
																			objLogger.debug("file Name:" + name);

																			if (name.contains(reportNamefinal)
																					&& name.endsWith(".xls")) {
																				return true;
																			}
																			return false;
																		}
																	});

																	String xlsFiles = "";
																	StringBuilder stringBuilder = new StringBuilder();
																	for (File file : listFiles) {
																		stringBuilder.append(file.getAbsolutePath() + ",");
																	}
																	xlsFiles = stringBuilder.toString();
																	if (xlsFiles.length() == 0) {
																		value = defaultValue;
																	} else {
																		value = xlsFiles.substring(0,
																				xlsFiles.length() - 1);

																	}
																	isValueAltered = false;
																}

															}
														}
														// Last resort: cut reportPath before "Samples", so
														// reportPath must contain it, and use the aberration
														// report there. Example: "/d/j/Samples/" gives
														// "/d/j/CGH_ABERRATION_REPORT.xls". If
														// GeneratedReports has "I" and this is the interval
														// entry, it becomes "..._IntervalBasedReport.xls".
														if (isValueAltered) {

															value = reportPath.substring(0, reportPath
																	.indexOf("Samples")) + "CGH_ABERRATION_REPORT.xls";

															if (reportPathConstant
																	.contains("IntervalBasedReport.xls")) {
																if (generatedReports != null
																		&& generatedReports.contains("I")) {

																	value = value.substring(0, value.indexOf(".xls"))
																			+ "_IntervalBasedReport.xls";

																}
															} else if (reportPathConstant
																	.contains("ProbeBasedReport.xls")) {
																if (generatedReports != null
																		&& generatedReports.contains("P")) {

																	value = value.substring(0, value.indexOf(".xls"))
																			+ "_ProbeBasedReport.xls";

																}
															}

														}
													}

												}
											} else if (workspaceValueKey != null
													&& workspaceValueKey.trim().length() > 0) {
												Object objWorkspaceValue = workSpace.get(Integer.valueOf(workspaceValueKey.trim()));
												workspaceValue = (String) objWorkspaceValue;
												if (workspaceValue != null) {
													// Both paths write the password encrypted.
													if (name.trim().equalsIgnoreCase("password")) {
														workspaceValue = CytoUtil.encryptPass(workspaceValue);

													}
													value = workspaceValue;
												}
											}
										}
										// Mount mapping is applied to every value on a macOS
										// client, not only to path entries.
										if (value != null) {
											if (Util.isMacOS && !CGHUtil.getBooleanIsServerMacOS()) {
												value = CytoUtil.getPathForMacAfterMount(value);
											}
											// For the second target name the request part is
											// appended to the URL value. For other targets the URL
											// stays as it is and the REST endpoint is stored as
											// its own UPLOAD_REST_END entry.
											if (name.trim().equals("url")) {
												if ("Bench Lab CNV".equals(uploadTo)) {
													value = value + CGHUtil.getProperty(
															"CARTAGENIA_UPLOAD_REQUEST_PART", "upload/agilent.html");
												} else {
													String uploadRestEnd = CGHUtil.getProperty("INTERPRET_UPLOAD_REQUEST_PART",
															"/interpret/api/1/integration/dataarchive");
													cartageniaProperties.setProperty("UPLOAD_REST_END", uploadRestEnd);
												}
											}
											// Any value that contains "Outdated" is written as
											// "NONE". The finally block treats "NONE" as an entry
											// that was not uploaded.
											if (value != null && !value.contains("Outdated")) {
												cartageniaProperties.setProperty(name.trim(), value);
											} else {
												cartageniaProperties.setProperty(name.trim(), "NONE");
											}
										}

									}
								}
							}

							// startUploadProcesBENCH reads this entry to name the target in its
							// messages.
							cartageniaProperties.setProperty("createZipFor", uploadTo);
							Object objRunQCTool = null;
							// Both QC entries apply only to the default target and need a stored
							// Boolean true. A path that does not exist is skipped, and errors are
							// logged and ignored.
							if ("Alissa Interpret".equals(uploadTo)) {
								objRunQCTool = workSpace.get(31878);
								if (Boolean.TRUE.equals(objRunQCTool)) {
									try {
										String qcReport = CGHUtil.getSnpFitReportPath(record);
										if (qcReport != null && !qcReport.isEmpty()
												&& new File(qcReport).exists()) {
											cartageniaProperties.setProperty("QC_Report_PDF", qcReport);
										}
									} catch (Exception ex) {
										objLogger.error(new CGHException(ex));
									}
								}
							}
							if ("Alissa Interpret".equals(uploadTo)) {
								objRunQCTool = workSpace.get(31915);
								if (Boolean.TRUE.equals(objRunQCTool)) {
									try {
										String qcReport = strOutPutFilePath + "Ploidy_Score_Report_Signed Off.xls";
										if (qcReport != null && !qcReport.isEmpty()
												&& new File(qcReport).exists()) {
											cartageniaProperties.setProperty("Ploidy_Score_Report", qcReport);
										}
									} catch (Exception ex) {
										objLogger.error(new CGHException(ex));
									}
								}
							}

							// store to file
							if (configFile != null) {
								if (Util.isMacOS && !CGHUtil.getBooleanIsServerMacOS()) {
									configFile = CytoUtil.getPathForMacAfterMount(CytoUtil.getFormattedPathForMac(configFile));
								}
								BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(configFile));
								Boolean isSignedRecord;

								// The signed-record flag comes from a different workspace key for
								// each target. When set, the sign-off PDF path is written, and its
								// XML path is the same name with ".pdf" swapped for ".xml".
								// Without a PDF path the fixed name "CytoReport.xml" is used.
								if (uploadTo.equals("Alissa Interpret")) {
									isSignedRecord = (Boolean) WorkSpace.getInstance().get(31874);
								} else {
									isSignedRecord = (Boolean) WorkSpace.getInstance().get(31739);
								}
								if (isSignedRecord != null && isSignedRecord) {
									String cytoReportPath = (String) record.getUpdatedProperties()
											.get("SIGN_OFF_RECORD_PATH");
									if (Util.isMacOS && !CGHUtil.getBooleanIsServerMacOS()) {
										cytoReportPath = CytoUtil.getPathForMacAfterMount(cytoReportPath);
									}
									String cytoReportXMLPath;

									if (cytoReportPath != null) {
										cartageniaProperties.setProperty("Cyto_Report_PDF", cytoReportPath);
										cytoReportXMLPath = cytoReportPath.replace(".pdf", ".xml");

									} else {
										cytoReportXMLPath = "CytoReport.xml";
									}
									cartageniaProperties.setProperty("Cyto_Report_XML_File", cytoReportXMLPath);
								}
								// Properties.store writes the comment line and a timestamp line
								// before the entries.
								cartageniaProperties.store(writer, uploadTo + " Configuration File");
								writer.close();
							}
						}

					}
				}
				if (useWorkSpaceValuesForReport) {
					CGHUtil.setProgressMessage(CGHMessages.getMessage(31864), 3);
				}

				// This runs even when the XML root or its config element is missing, in which case
				// no file was written for this record.
				if (uploadTo.equals("Alissa Interpret")) {
					isUploadSucess = startUploadProcessInterpret(strOutPutFilePath);
				} else {
					isUploadSucess = startUploadProcesBENCH(strOutPutFilePath);
				}

				objLogger.debug("createCartageniaConfigProperties() end");

			} catch (IOException e) {
				objLogger.error(new CGHException(1000, e).toString());
			} finally {

				// Runs on every path after the folder check, including the early return above. For
				// the second target name the result comes from the parsed upload log, not from the
				// upload itself.
				isSuccess = setCartageniaUploadStatus(record, isUploadSucess, strOutPutFilePath, uploadTo);
				Object isSelected = WorkSpace.getInstance().get(30561);

				boolean isSNPResultAvailable;
				AberrationRecord aberRecord;
				// With the stacked view open, log entries go to that view's selected record
				// instead of the record argument. Either one must be an AberrationRecord.
				if (CGHUtil.isStackedViewOpen()) {
					aberRecord = (AberrationRecord) StackedTriageView.getInstance().getStackedMediator()
							.getSelectedRecord();
					isSNPResultAvailable = aberRecord.isSNPResultAvailable();

				} else {
					aberRecord = (AberrationRecord) record;
					isSNPResultAvailable = aberRecord.isSNPResultAvailable();
				}

				// With this workspace flag set: on success, an after-sign-off entry is logged for
				// each report entry that is present and not "NONE", with the LOH report only when
				// SNP results exist. On failure, an entry is logged for each chosen report letter.
				if (isSelected != null && (Boolean) isSelected) {
					if (isSuccess) {
						String image = cartageniaProperties.getProperty("Image_Folder");
						String probe = cartageniaProperties.getProperty("Probe_File");
						String interval = cartageniaProperties.getProperty("Interval_File");
						String aberration = cartageniaProperties.getProperty("Interval_LOH_File");
						Object objIsAfterSignOff = WorkSpace.getInstance().get(CytoWorkspaceKeys.AFTER_SIGN_OFF);

						if (objIsAfterSignOff != null && (Boolean) objIsAfterSignOff) {
							if (image != null && !image.equalsIgnoreCase("NONE")) {
								aberRecord.addLog("AfterSignOff\u00ab\u00e2\u00e6Cyto Report (Chromosome images only)\u00ab\u00e2\u00e6 \u00ab\u00e2\u00e6"
										+ new Date().getTime() + "\u00ab\u00e2\u00e6");
							}
							if (probe != null && !probe.equalsIgnoreCase("NONE")) {
								aberRecord.addLog("AfterSignOff\u00ab\u00e2\u00e6CGH Probe Based Aberration Report\u00ab\u00e2\u00e6 \u00ab\u00e2\u00e6"
										+ new Date().getTime() + "\u00ab\u00e2\u00e6");
							}
							if (interval != null && !interval.equalsIgnoreCase("NONE")) {
								aberRecord.addLog("AfterSignOff\u00ab\u00e2\u00e6CGH Interval Based Aberration Report\u00ab\u00e2\u00e6 \u00ab\u00e2\u00e6"
										+ new Date().getTime() + "\u00ab\u00e2\u00e6");
							}
							if (isSNPResultAvailable && aberration != null && !aberration.equalsIgnoreCase("NONE")) {
								aberRecord.addLog("AfterSignOff\u00ab\u00e2\u00e6Aberration & LOH Report\u00ab\u00e2\u00e6 \u00ab\u00e2\u00e6"
										+ new Date().getTime() + "\u00ab\u00e2\u00e6");
							}

						}
					}

					else {
						ArrayList<String> list = (ArrayList<String>) WorkSpace.getInstance().getCartageniaSelectedReportsList();
						if (list != null) {
							for (String repType : list) {
								if (repType.equalsIgnoreCase("P")) {
									aberRecord.addLog("UploadtoCartageniaFailed\u00ab\u00e2\u00e6CGH Probe Based Aberration Report\u00ab\u00e2\u00e6 \u00ab\u00e2\u00e6"
											+ new Date().getTime() + "\u00ab\u00e2\u00e6");
								} else if (repType.equalsIgnoreCase("I")) {
									aberRecord.addLog("UploadtoCartageniaFailed\u00ab\u00e2\u00e6CGH Interval Based Aberration Report\u00ab\u00e2\u00e6 \u00ab\u00e2\u00e6"
											+ new Date().getTime() + "\u00ab\u00e2\u00e6");
								} else if (repType.equalsIgnoreCase("C")) {
									aberRecord.addLog("UploadtoCartageniaFailed\u00ab\u00e2\u00e6Cyto Report (Chromosome images only)\u00ab\u00e2\u00e6 \u00ab\u00e2\u00e6"
											+ new Date().getTime() + "\u00ab\u00e2\u00e6");
								} else {
									if (isSNPResultAvailable && repType.equalsIgnoreCase("L")) {
										aberRecord.addLog("UploadtoCartageniaFailed\u00ab\u00e2\u00e6Aberration & LOH Report\u00ab\u00e2\u00e6 \u00ab\u00e2\u00e6"
												+ new Date().getTime() + "\u00ab\u00e2\u00e6");
									}
								}

							}
						}
					}
				} else {
					// Without the flag, a failure caused by a missing report folder sets the
					// reason and resets the static flag. The return here overrides any return from
					// the try and skips the progress message below.
					if (!isSuccess && !isReportFolderExist) {
						workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON, "No Reports to upload");

						isReportFolderExist = true;
						return false;
					}
				}
				String msg = "";

				if (useWorkSpaceValuesForReport) {
					String status = "Failed";
					if (isSuccess) {
						status = "Successful";
						msg = CGHMessages.getPattern(31865, new String[] { status });
					} else {
						// On failure the first collected reason is shown, if there is one.
						// Otherwise a generic failed pattern is shown.
						if (msgList != null && !msgList.isEmpty()) {
							msg = msgList.get(0);
						} else {
							msg = CGHMessages.getPattern(31865, new String[] { status });
						}
					}

					CGHUtil.setProgressMessage(msg, 3);
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Runs the upload in this process through RunningCartageniaTargets with the output folder and
	 * job id. Codes 0 and 4 count as success. Any other code adds the reported failure reason to
	 * msgList and stores a reason text chosen by the code. Code 5 and unknown codes share one
	 * text.
	 */
	private static boolean startUploadProcessInterpret(String reportPath) {
		// Without a job id in the workspace, the literal "jobID" is passed.
		Object objJobId = workSpace.get(30239);
		String jobId = "jobID";
		if (objJobId != null) {
			jobId = objJobId.toString();
		}

		if (Util.isMacOS && !CGHUtil.getBooleanIsServerMacOS()) {
			reportPath = CytoUtil.getPathForMacAfterMount(CytoUtil.getFormattedPathForMac(reportPath));
		}
		boolean isSuccess = false;
		// Cleared first, so a reason left by an earlier record does not reach this record's status
		// row.
		workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON, "");

		try {
			RunningCartageniaTargets runningTargets = new RunningCartageniaTargets();

			int failureCode = runningTargets.execute(reportPath, jobId);

			if (0 != failureCode && 4 != failureCode) {

				msgList.add(runningTargets.getFailureReason());
				if (failureCode == -1) {
					objLogger.warn("Upload failed due to "
							+ CGHMessages.getPattern(83350, new String[] { "Alissa Interpret" }));
					workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON,
							CGHMessages.getPattern(83350, new String[] { "Alissa Interpret" }));
				} else if (failureCode == 1) {
					objLogger.warn("Upload failed due to "
							+ CGHMessages.getPattern(83306, new String[] { "Alissa Interpret" }));
					workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON,
							CGHMessages.getPattern(83306, new String[] { "Alissa Interpret" }));
				} else if (failureCode == 2) {
					objLogger.warn("Upload failed due to "
							+ CGHMessages.getPattern(83307, new String[] { "Alissa Interpret" }));
					workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON,
							CGHMessages.getPattern(83307, new String[] { "Alissa Interpret" }));
				} else if (failureCode == 3) {
					objLogger.warn("Upload failed due to " + CGHMessages.getMessage(83305));
					workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON, CGHMessages.getMessage(83380));
				}

				else if (failureCode == 5) {
					objLogger.warn("Upload failed may be due to unsupported archive content.");
					workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON, CGHMessages.getMessage(83308));
				}

				else {
					objLogger.warn("Upload failed for unknown reason. Please refer logs.");
					workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON, CGHMessages.getMessage(83308));
				}

			} else {
				isSuccess = true;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return isSuccess;
	}

	/**
	 * Starts a separate JVM that runs RunningCartageniaTargets. The java path, log4j argument and
	 * classpath come from the properties file named by PROCRESS_CONFIG_WORKFLOW, using the dev
	 * variants in developer mode. The output folder and job id are passed as arguments. Only exit
	 * code 0 counts as success. Codes -1, 1, 2, 3 and 5 set a reason, any other nonzero code
	 * leaves the reason empty, and msgList is not touched here.
	 */
	private static boolean startUploadProcesBENCH(String reportPath) {
		objLogger.debug("startUploadProces() started");
		boolean isSuccess = false;
		java.util.Properties properties = new Properties();
		try {
			String configPath = CGHUtil.getProperty("PROCRESS_CONFIG_WORKFLOW");
			properties = CGHUtil.loadPropertiesFile(configPath);

			List<String> arrStrCommand = new ArrayList<String>();
			final String JAVA = "JAVA";
			final String JAVA_DEV = "JAVA_DEV";
			final String CLASSPATH = "CLASSPATH";
			final String CLASSPATH_DEV = "CLASSPATH_DEV";
			final String LOG4J_CARTAGENIA_CONFIG = "LOG4J_CARTAGENIA_CONFIG";

			arrStrCommand.add(properties.getProperty(CGHUtil.isDeveloperMode() ? JAVA_DEV : JAVA));
			arrStrCommand.add("-Xmx512m");
			arrStrCommand.add(properties.getProperty(LOG4J_CARTAGENIA_CONFIG));
			arrStrCommand.add("-cp");
			arrStrCommand.add(properties.getProperty(CGHUtil.isDeveloperMode() ? CLASSPATH_DEV : CLASSPATH));
			arrStrCommand.add("com.telvizo.cyto.RunningCartageniaTargets");
			if (Util.isMacOS && !CGHUtil.getBooleanIsServerMacOS()) {
				reportPath = CytoUtil.getPathForMacAfterMount(CytoUtil.getFormattedPathForMac(reportPath));
			}
			arrStrCommand.add(reportPath);
			Object objJobId = workSpace.get(30239);
			String jobId = "jobID";
			if (objJobId != null) {
				jobId = objJobId.toString();
			}
			arrStrCommand.add(jobId);
			ProcessBuilder pb = new ProcessBuilder(arrStrCommand);
			pb.directory(new File(System.getProperty("user.dir")));
			objLogger.debug("*************before starting cartagenia upload process.");
			Process p = pb.start();
			// Both output streams are drained on their own threads so the child cannot block on a
			// full pipe while waitFor waits.
			StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");
			errorGobbler.start();
			outputGobbler.start();
			int exitValue = p.waitFor();
			workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON, "");

			// Read after the child exits. It holds the target stored when the properties file was
			// built.
			String strUploadType = (String) cartageniaProperties.get("createZipFor");

			if (0 == exitValue) {
				isSuccess = true;
			} else if (exitValue == -1) {
				objLogger.warn("Upload Fails due to " + CGHMessages.getPattern(83350, new String[] { strUploadType }));
				workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON,
						CGHMessages.getPattern(83350, new String[] { strUploadType }));

			} else if (exitValue == 1) {
				objLogger.warn("Upload Fails due to " + CGHMessages.getPattern(83306, new String[] { strUploadType }));
				workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON,
						CGHMessages.getPattern(83306, new String[] { strUploadType }));

			}

			else if (exitValue == 2) {
				objLogger.warn("Upload Fails due to " + CGHMessages.getPattern(83307, new String[] { strUploadType }));
				workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON,
						CGHMessages.getPattern(83307, new String[] { strUploadType }));
			} else if (exitValue == 3) {
				objLogger.warn("Upload Fails due to " + CGHMessages.getMessage(83305));
				workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON, CGHMessages.getMessage(83380));
			} else if (exitValue == 5) {
				objLogger.warn("Upload Fails");
				workSpace.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_REASON, CGHMessages.getMessage(83308));
			}
			objLogger.debug("*************after starting cartagenia upload process.");
		} catch (FileNotFoundException e) {
			objLogger.fatal(new CGHException(1001, e).toString());
			return isSuccess;
		} catch (IOException e) {
			objLogger.fatal(new CGHException(1001, e).toString());
			return isSuccess;
		} catch (InterruptedException e) {
			objLogger.fatal(new CGHException(1001, e).toString());
			return isSuccess;
		}

		objLogger.debug("startUploadProces() started");
		return isSuccess;
	}

	/**
	 * Persists the upload status text for the record under a property key chosen by target. For
	 * the second target name the result is replaced by the log check from storeCartageniaLog, so a
	 * clean exit still counts as failure unless the log reports success. On success an audit entry
	 * is also added and the triage logs are stored. Errors in that step are only logged.
	 */
	public static boolean setCartageniaUploadStatus(Record record, boolean isSuccess, String reportPath, String uploadTo) {
		objLogger.debug(CGHUtil.getDebugMsg(1130, "setCartageniaUploadStatus"));
		boolean _isSuccess = isSuccess;
		boolean _isCartagenia = false;
		final Map properties = record.getProperties();

		final String recordId = record.getRecordId();

		try {
			_isCartagenia = "Bench Lab CNV".equalsIgnoreCase(uploadTo);
			if (_isCartagenia) {
				// store cartagenia log
				_isSuccess = storeCartageniaLog(recordId, reportPath + "PartnersLog.log");
			}

			final PersistenceManager pm = PersistenceManager.getReference();
			if (_isSuccess) {
				String strPartnersUploadStatus = CGHMessages.getMessage(31852);
				properties.put(_isCartagenia ? "Bench Lab CNV Upload Status" : "Interpret Upload Status",
						strPartnersUploadStatus);
				record.setProperties(properties);

				// The change is saved through PersistenceManager under the record's id, not only
				// on the record object.
				pm.setValue("Record", recordId, "properties", properties, null);
				try {
					((AberrationRecord) record).addLog("UploadToPartners\u00ab\u00e2\u00e6"
							+ (_isCartagenia ? "Bench Lab CNV" : "Alissa Interpret") + "\u00ab\u00e2\u00e6\u00ab\u00e2\u00e6");
					((AberrationRecord) record).storeTriageLogs(record);
				} catch (Exception e) {
					objLogger.error("Error while storing audit log status for " + (_isCartagenia ? "Bench Lab CNV" : "Alissa Interpret"));
				}
				objLogger.debug("Upload to " + uploadTo + " " + strPartnersUploadStatus + " set for record:" + recordId);
			} else {
				String strPartnersUploadStatus = CGHMessages.getMessage(31851);
				properties.put(_isCartagenia ? "Bench Lab CNV Upload Status" : "Interpret Upload Status",
						strPartnersUploadStatus);
				record.setProperties(properties);
				pm.setValue("Record", recordId, "properties", properties, null);

				objLogger.warn("Upload to " + uploadTo + " " + strPartnersUploadStatus + " set for record:" + recordId);
			}
			objLogger.debug(CGHUtil.getDebugMsg(1131, "setCartageniaUploadStatus"));
		} catch (CGHException e) {
			objLogger.error(new CGHException(1000, e).toString());
		}
		return _isSuccess;
	}

	/**
	 * Reads the upload log file, keeps the useful lines, decides success from the status code, and
	 * stores the lines for the record. When APPEND_CARTAGENIA_LOG is set, earlier stored lines
	 * come first. A missing log file stores nothing and returns false.
	 */
	public static boolean storeCartageniaLog(String recordId, String logFileName) {
		boolean hasNoErrors = false;
		objLogger.debug(CGHUtil.getDebugMsg(1130, "storeCartageniaLog"));

		try {
			ArrayList<String> loglist = new ArrayList<String>();

			// add old log to the list
			boolean shouldAppendCartageniaLog = CGHUtil.getProperty("APPEND_CARTAGENIA_LOG", false);
			objLogger.debug("Finding log for record:" + recordId);
			if (shouldAppendCartageniaLog) {
				ArrayList<String> cartageniaLog = AbstractPersistenceType.getInstance().getCartageniaUploadLog(
						recordId, null);
				if (cartageniaLog != null) {
					objLogger.debug("log found for record:" + recordId);
					for (String msg : cartageniaLog) {
						loglist.add(msg);
					}
				}
			}
			objLogger.debug("reading log from logFilePath:" + logFileName);

			if (Util.isMacOS && !CGHUtil.getBooleanIsServerMacOS()) {
				logFileName = CytoUtil.getPathForMacAfterMount(logFileName);
			}

			File logFile = new File(logFileName);
			if (logFile.exists()) {
				// read the upload log file
				BufferedReader br = new BufferedReader(new FileReader(logFileName));
				// The default is kept when no status line is found, and 200 is not counted as
				// success below.
				String statusCode = "200";
				boolean bError = false;
				try {
					String temp = null;
					while ((temp = br.readLine()) != null) {

						String statusCodeString = CGHMessages.getMessage(31871);
						if (temp.contains(statusCodeString)) {
							// The code is the text after the status prefix and one more character.
							// Example: for a prefix P, the line P + " 202" gives "202". Reading
							// stops at the first status line, so any later lines are ignored.
							statusCode = temp.substring(statusCodeString.trim().length() + 1);
							loglist.add(temp);
							break;
						}

						else if (temp.startsWith("zip:")) {
							String msg1 = CGHMessages.getMessage(31866);
							String msg2 = CGHMessages.getMessage(31867);
							loglist.add(msg1);
							loglist.add(msg2);
						} else if (temp.startsWith("Building zip:") || temp.startsWith("upload:")
								|| temp.startsWith("Created dir:") || temp.contains("Trying to override old")) {
							// build output lines are skipped
						} else {
							// A line equal to the error message marks the upload as failed and is
							// also passed to msgList. The status code is then not evaluated.
							if (temp.equalsIgnoreCase(CGHMessages.getMessage(31868))) {
								bError = true;
								msgList.add(temp);
							}
							loglist.add(temp);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				br.close();
				if (!bError) {
					int code = 0;
					try {
						// A code that does not parse stays 0 and falls to the default case.
						code = Integer.valueOf(statusCode);
					} catch (NumberFormatException e) {
					}
					// Only 202 returns true. 404, 405 and 500 also test the connection with the
					// same workspace keys as doJob, to choose between a connection message and a
					// general one. 200 adds nothing. Other codes add a generic failure line.
					switch (code) {
					case 404:// not found
					case 405:// method not allowed
					case 500:// internal server error
						String msg = CGHMessages.getMessage(31870);
						String cartageniaConnectFailMsg = null;
						if (!CGHUtil.testConnection(String.valueOf(workSpace.get(31743)),
								String.valueOf(workSpace.get(31744)),
								String.valueOf(workSpace.get(31745)))) {
							cartageniaConnectFailMsg = CGHMessages.getPattern(83350, new String[] { "Bench Lab CNV" });
						} else {
							cartageniaConnectFailMsg = CGHMessages.getMessage(31943);

						}
						loglist.add(msg);
						loglist.add(cartageniaConnectFailMsg);
						msgList.add(cartageniaConnectFailMsg);
						break;

					case 202:// accepted
						hasNoErrors = true;
						String msgZip = CGHMessages.getMessage(31869);
						loglist.add(msgZip);
						break;
					case 200:
						break;
					default:
						loglist.add(CGHMessages.getMessage(31870));
						break;
					}
				}
				objLogger.debug("storing log to database:" + recordId);
				AbstractPersistenceType.getInstance().storeCartageniaUploadLog(recordId, "Bench Lab CNV", loglist);
			}
			objLogger.debug(CGHUtil.getDebugMsg(1131, "storeCartageniaLog"));
		} catch (FileNotFoundException e) {
			objLogger.error(new CGHException(1000, e).toString());
		} catch (IOException e) {
			objLogger.error(new CGHException(1000, e).toString());
		}
		return hasNoErrors;
	}

	/**
	 * Each check appends exactly one message to msgList and returns: a reason on failure, or the
	 * report folder on success. Checks in order: updated properties exist, GeneratedReports is not
	 * blank, some chosen report letter was generated, the folder exists. The msgList parameter
	 * shadows the static field, and doJob passes that same list.
	 */
	public static boolean validateReportsGeneratedForRecord(Record record, ArrayList<String> msgList,
			ArrayList<String> arrSelectedRepType, String fileName) {

		Map updatedProperties = record.getUpdatedProperties();
		boolean isValid = true;
		if (updatedProperties == null) {
			isValid = false;
			msgList.add(CGHMessages.getMessage(31877));
			return isValid;
		}

		String generatedReports = null;

		if (isValid) {
			generatedReports = (String) updatedProperties.get("GeneratedReports");
			if (generatedReports == null || generatedReports.trim().length() == 0) {
				isValid = false;
				msgList.add(CGHMessages.getMessage(31878));
				return isValid;
			}
		}

		if (isValid) {
			int isAnycheckboxValue = 0;
			// Example: GeneratedReports "IP" with chosen ["L"] counts 0 and fails. A choice that
			// contains "C" passes whatever was generated.
			for (String repType : arrSelectedRepType) {
				if (generatedReports.contains(repType)) {
					isAnycheckboxValue = isAnycheckboxValue + 1;
				}
			}
			// Stored before the check, so the failure log entries in
			// createCartageniaConfigProperties use this choice.
			WorkSpace.getInstance().setCartageniaSelectedReportsList(arrSelectedRepType);
			if (isAnycheckboxValue == 0 && !arrSelectedRepType.contains("C")) {
				isValid = false;
				msgList.add(CGHMessages.getMessage(31879));
				return isValid;
			}
		}
		String workFlowJobId = record.getWorkflowJobId();
		String outputFolder = null;
		String tempReportPath = null;

		// Records that are signed out use REPORT_PATH. An empty value is replaced by the common
		// storage path when one exists, otherwise it stays empty and fails the existence check.
		// Other records use the output folder property.
		if (record.isSignOut()) {

			tempReportPath = (String) updatedProperties.get("REPORT_PATH");

			if (tempReportPath != null && tempReportPath.length() == 0) {
				String commonStorageReportPath = CGHUtil.getCommonStorageReportPath(fileName, workFlowJobId);
				if (commonStorageReportPath != null) {
					tempReportPath = commonStorageReportPath;
				}
				if (Util.isMacOS) {
					tempReportPath = tempReportPath.replace("\\", "/");
				}

			}

		}
		else {
			Object objUpdated = updatedProperties.get(CGHConstants.OUT_PUT_FOLDER);
			outputFolder = (String) objUpdated;
		}

		if (outputFolder != null) {
			tempReportPath = outputFolder;
		}
		// Default folder when nothing is set. Example: output directory "/wf" and file "S1" give
		// "/wf/S1/Samples/".
		if (tempReportPath == null) {
			tempReportPath = CGHUtil.getWorkflowOutputDirectory();
			if (fileName != null) {
				tempReportPath = tempReportPath + File.separator + fileName + File.separator + "Samples" + File.separator;
			}
		}

		if (Util.isMacOS && !CGHUtil.getBooleanIsServerMacOS()) {
			tempReportPath = CytoUtil.getPathForMacAfterMount(CytoUtil.getFormattedPathForMac(tempReportPath));
		}
		File reportFile = new File(tempReportPath);
		if (!reportFile.exists()) {
			String msg = CGHMessages.getMessage(31907);
			isValid = false;
			msgList.add(msg);
			return isValid;
		}
		msgList.add(tempReportPath);
		return isValid;
	}

	/**
	 * Drains one stream of the child process line by line until end of stream, sending each line
	 * with its type prefix to stdout and the logger.
	 */
	static class StreamGobbler extends Thread {
		InputStream is;
		String type;

		StreamGobbler(InputStream is, String type) {
			this.is = is;
			this.type = type;
		}

		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					System.out.println(type + ">" + line);
					objLogger.info(type + ">" + line);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				objLogger.error(ioe);
			}
		}
	}

}
