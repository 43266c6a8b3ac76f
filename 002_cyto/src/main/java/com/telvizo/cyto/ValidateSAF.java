/*
 * Validates a tab-separated sample attribute file, run from a command line or as an Ant task, and
 * stores the rows that pass. execute registers a temporary user profile, loads properties and
 * messages, then runs valiateSAFFile. That method sniffs the file encoding, cleans and optionally
 * remaps the header names, and checks them against the default mapping template and the mandatory
 * columns. It then checks each data row and collects the rows that pass.
 * validateMandotoryColumnValue and checkIfMappingIsCorrect share state with it through instance
 * fields and static flags on SAFFileReader, and checkIfMappingIsCorrect can re-enter
 * valiateSAFFile once for a second read.
 */
package com.telvizo.cyto;

import com.telvizo.auth.beans.AuthUserProfileBean;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.ReferenceSamples;
import com.telvizo.cgh.dal.entity.SAFMappingsTemplateLog;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.earray.common.util.CommonConstants;
import com.telvizo.earray.platform.util.SpringFramework;
import com.telvizo.sampleutility.application.worker.SAFFileReader;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Task;

/**
 * As an Ant Task, attributes in a build file reach the setters below and Ant invokes execute; main
 * offers the same path from a command line.
 */
public class ValidateSAF extends Task {

	private static Logger objLogger = Logger.getLogger(ValidateSAF.class.getName());

	private String fileName = null;
	private String userId;
	private String userName;
	private String domain;
	private boolean useAutoColMapping = false;
	private String autoColumnMappingFileName = null;
	private String microArrayNamesFileName = null;
	ArrayList<String> addedAttrList = new ArrayList<String>();
	/**
	 * Reference sample names from the workspace, reloaded for each row in
	 * validateMandotoryColumnValue; if that load throws, the list from an earlier row stays in
	 * use.
	 */
	private ArrayList<String> genoTypeReferenceList = null;
	/**
	 * Written only by checkIfMappingIsCorrect, which maps template display names to header
	 * indexes; valiateSAFFile works on a local map of the same name that hides this field.
	 */
	private  HashMap<String, Integer> columnNameIndexMap = new HashMap<String, Integer>();
	/**
	 * First header index for each column name in non-cyto mode; for headers A, B, A it holds A=0,
	 * while the index maps end with A=2.
	 */
	private HashMap<String,Integer> tempMap = new HashMap<String,Integer>();
	/**
	 * Template column names not found in the header, collected by checkIfMappingIsCorrect and
	 * listed in its error message.
	 */
	private ArrayList<String> columnMappingList = new ArrayList<String>();
	/**
	 * Header names in file order, non-cyto mode only, duplicates included; its size is the width
	 * that short data rows are padded to.
	 */
	private List<String> columnNamesList = new ArrayList<String>();
	/**
	 * Set once checkIfMappingIsCorrect's nested re-read finishes, and cleared after the
	 * missing-columns error is logged.
	 */
	private boolean secondAttemptCompleted = true;
	private boolean enableCytoGenomics;
	
	public ValidateSAF() {
		super();
		// Read once here; it picks between the two header bookkeeping modes and decides whether
		// checkIfMappingIsCorrect runs at all.
		enableCytoGenomics=CGHUtil.isEnabled_CytoGenomics();
	}

	public boolean isUseAutoColMapping() {
		return useAutoColMapping;
	}

	public void setUseAutoColMapping(boolean useAutoColMapping) {
		this.useAutoColMapping = useAutoColMapping;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setFileName(String path) {
		this.fileName = path;
	}

	public void setAutoColumnMappingFileName(String fname) {
		this.autoColumnMappingFileName = fname;
	}

	public String getAutoColumnMappingFileName() {
		return this.autoColumnMappingFileName;
	}

	public void setMicroArrayNamesFileName(String fname) {
		this.microArrayNamesFileName = fname;
	}

	public String getMicroArrayNamesFileName() {
		return this.microArrayNamesFileName;
	}

	public static void main(String[] args) {
		objLogger.debug("ValidateSAF main() method started");
		ValidateSAF objValidateSAF = new ValidateSAF();
		// When any argument is given, all seven are read by position (SAF file, microarray names
		// file, mapping file, user id, user name, domain, auto-mapping flag), so fewer than seven
		// throws ArrayIndexOutOfBoundsException. Boolean.valueOf turns anything but a
		// case-insensitive "true" into false.
		if (args.length > 0) {
			objValidateSAF.setFileName(args[0]);
			objValidateSAF.setMicroArrayNamesFileName(args[1]);
			objValidateSAF.setAutoColumnMappingFileName(args[2]);
			objValidateSAF.setUserId(args[3]);
			objValidateSAF.setUserName(args[4]);
			objValidateSAF.setDomain(args[5]);
			objValidateSAF.setUseAutoColMapping(Boolean.valueOf(args[6]));
		}
		objValidateSAF.execute();
		objLogger.debug("ValidateSAF main() method end");

	}

	/**
	 * Builds a profile bean from userId, userName and domain and registers it in the Spring
	 * application context as earrayUserProfile; execute calls this before loading properties and
	 * validating.
	 */
	private void createUserBean() {

		objLogger.debug("createUserBean() started");

		AuthUserProfileBean userBean = new AuthUserProfileBean();
		userBean.setLicenseAccepted(true);
		userBean.setApplicationType(CommonConstants.APPLICATIONTYPEENUM.CGH.name());
		userBean.setCurrentDomainId("");
		userBean.setCurrentDomainName("");
		userBean.setCurrentTab("HOME");

		userBean.setUserId(userId);
		userBean.setPersonId(userId);
		userBean.setInCollaboration(false);
		userBean.setUserFirstName(userName);
		userBean.setUserLastName("temp");
		userBean.setUserFullName("tempFull");
		userBean.setUniqueId(userId);
		userBean.setApplicationUsrId(userId);
		userBean.setUserDomain(domain);
		userBean.setUserName(userName);
		userBean.setUserPassword(userName);
		SpringFramework.getInstance().addToApplicationContext("earrayUserProfile", userBean);

		objLogger.debug("createUserBean() end");
	}

	/**
	 * Validates fileName and stores the rows that pass, in a fixed order: encoding sniff, header
	 * cleanup, template and mandatory-column checks, column renaming, then the row loop. Any early
	 * return skips the row loop and stores nothing. The finally block clears the encoding property
	 * however the method leaves, including from a nested call made by checkIfMappingIsCorrect.
	 */
	@SuppressWarnings({"unchecked", "resource"})
	public void valiateSAFFile() {
		objLogger.debug("valiateSAFFile() started");

		BufferedReader bufferedReader = null;
		try {
			// Reads only the first line with the configured charset, UTF8 by default. If that line
			// contains the Unicode replacement character, the bytes did not decode, so the
			// property switches to Shift-JIS for the rest of the run. A failure here is only
			// printed, and the property keeps its value.
			try{
				bufferedReader = new BufferedReader(new InputStreamReader(
						new FileInputStream(CytoUtil.getCanonicalizedFile(null, fileName, false)), CGHUtil.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF","UTF8")));

				String header = bufferedReader.readLine();
				if((header != null) && header.contains("\ufffd")){
					CGHUtil.setProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF", "Shift-JIS");
				}else{
					CGHUtil.setProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF", "UTF8");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try{
					if(bufferedReader != null)
						bufferedReader.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}

			// The header is read again through SAFFileReader; the same reader then serves the data
			// rows, so the row loop starts at the line after the header.
			SAFFileReader reader = new SAFFileReader(fileName);
			String altattr = null;
			String line = reader.readLine();
			String mapped = "";
			HashMap<String, String> colMapping = new HashMap<String, String>();
			HashMap<String, Integer> columnNameIndexMap = new HashMap<String, Integer>();
			ArrayList<String> microarraynamesList = null;
			if (line != null) {
				String[] words = line.split("\t");
				// The mapping file holds one key=value pair per line; lines without '=' are
				// skipped, and "a=b=c" maps a to b and drops the rest.
				if (useAutoColMapping == true) {
					objLogger
					.debug("Loading autoColumnMappingFileName: "
							+ autoColumnMappingFileName);
					if (autoColumnMappingFileName != null) {
						try (BufferedReader br = new BufferedReader(new FileReader(
								CytoUtil.getCanonicalizedFile(null, autoColumnMappingFileName, false)))) {
							String ln = br.readLine();
							while (ln != null) {
								String[] columnMappings = ln.split("=");
								if (columnMappings != null
										&& columnMappings.length >= 2
										&& columnMappings[0] != null
										&& columnMappings[1] != null) {
									objLogger.debug(columnMappings[0] + " with "
											+ columnMappings[1]);
									colMapping.put(columnMappings[0],
											columnMappings[1]);
								}
								ln = br.readLine();
							}
						}
					}
				}

				// Each line of this file is one name, kept untrimmed; a data row whose Global
				// Display Name equals one of them exactly is rejected later.
				if (microArrayNamesFileName != null) {
					microarraynamesList = new ArrayList<String>();
					try (BufferedReader br = new BufferedReader(new FileReader(
							CytoUtil.getCanonicalizedFile(null, microArrayNamesFileName, false)))) {
						String ln = br.readLine();
						while (ln != null) {
							microarraynamesList.add(ln);
							ln = br.readLine();
						}
					}
				}

				for (int i = 0; i < words.length; i++) {
					altattr = null;
					// A leading three-byte UTF-8 mark is cut off and the rest decoded again.
					// Otherwise a first cell that begins with '?' (byte 63) loses that one
					// character, so "?Array ID" becomes "Array ID". Any other cell is kept as is,
					// and every result is then trimmed.
					byte[] value = words[i].getBytes(CGHUtil.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF","UTF8"));
					if ((value.length >= 3 && value[0]==(byte)0xef && value[1]==(byte)0xbb && value[2]==(byte)0xbf)) {
						// the BOM sequence is present
						ByteBuffer buf = ByteBuffer.wrap(value);
						byte[] bytes = new byte[3];
						buf.get(bytes, 0, bytes.length);
						bytes = new byte[value.length - 3];
						buf.get(bytes, 0, bytes.length);
						altattr = new String(bytes, CGHUtil.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF","UTF8"));
					} else if (i == 0 && value.length > 0 && value[0] == 63) {
						altattr = words[i];

						if (altattr != null && altattr.startsWith("?")) {
							altattr = altattr.substring(1,altattr.length());
						}
					} else {
						altattr = words[i];

					}
					altattr = (altattr != null ? altattr.trim() : "");
					// The lookup key is the header text plus "_Mapped": with the line
					// "Sample_Mapped=Global Display Name", a header "Sample" becomes "Global
					// Display Name". Headers with no entry keep their names.
					if (useAutoColMapping == true
							&& altattr != null) {
						mapped = colMapping.get(altattr + "_Mapped");
						if (mapped != null) {
							objLogger.debug("mappedColName:" + mapped);
							altattr = mapped;
						}
					}

					// For duplicate header names the later index wins in columnNameIndexMap, while
					// tempMap keeps the first.
					if(!enableCytoGenomics)
					{
						if (!tempMap.containsKey(altattr)) {
							tempMap.put(altattr, i);
						}
						columnNamesList.add(altattr);
						columnNameIndexMap.put(altattr, i);
					}
					else
					{
						columnNameIndexMap.put(altattr, i);
					}
					columnNameIndexMap.put(altattr, i);

				}

				// Template entries map a display name (the key) to the header the file must carry
				// (the value). If the lookup throws, the map stays null and the missing-attribute
				// check finds nothing missing.
				Map<String, String> safAttributeColumnMappingofdefaultFromDB = null;

				try {
					safAttributeColumnMappingofdefaultFromDB = (Map<String, String>) PersistenceManager.getReference().getValue("SAF", "", "GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES", null);
				} catch (CGHException e) {
					e.printStackTrace();
				} catch (IncompleteImportException e) {
					e.printStackTrace();
				}
				List<String> missingAttributes = new ArrayList<String>();
				if (safAttributeColumnMappingofdefaultFromDB != null && ! safAttributeColumnMappingofdefaultFromDB.isEmpty()) {
					Set<Entry<String, String>> entries = safAttributeColumnMappingofdefaultFromDB.entrySet();
					for (Entry<String, String> entry : entries) {
						String columnName = entry.getValue();
						objLogger.debug("template attribute " + columnName);
						if (!columnNameIndexMap.keySet().contains(columnName)) {
							missingAttributes.add(columnName);
						}
					}
				}
				// Any template column absent from the header stops the run here, and the names go
				// only to the debug log, not through logMessage.
				if (missingAttributes.size() > 0) {
					objLogger.debug("Sample attribute mapping template requires below attributes as columns in SAF file for it to be imported. Please add below attributes as new columns in SAF file or modify sample attribute mapping template.");
					missingAttributes.forEach(attr -> objLogger.debug(attr));
					return;
				} else {
					objLogger.debug("safAttributeColumnMappingofdefaultFromDB "+safAttributeColumnMappingofdefaultFromDB);
					objLogger.debug("columnNameIndexMap "+columnNameIndexMap);


					// In cyto mode the template check in checkIfMappingIsCorrect is skipped and
					// only the mandatory columns are required.
					if (enableCytoGenomics || checkIfMappingIsCorrect()) {     
						if(!checkMandotoryColumnPresent(columnNameIndexMap))
						{
							return;
						}
						// Renames each template column to its display name and keeps its index.
						// With the entry Global Display Name -> Sample Name and Sample Name at
						// index 3, the map ends with Global Display Name=3 and no Sample Name key.
						// The mandatory check ran before this rename, so mandatory names must
						// already be in the header or come from the auto mapping.
						if(safAttributeColumnMappingofdefaultFromDB != null) {
							safAttributeColumnMappingofdefaultFromDB.forEach((k, v) -> {
								if (columnNameIndexMap.containsKey(v)) {
									Integer i = columnNameIndexMap.get(v);
									columnNameIndexMap.remove(v);
									columnNameIndexMap.put(k, i);
								}
							});
						}
						objLogger.debug("new---columnNameIndexMap "+columnNameIndexMap);
						Iterator<String> attributesName = columnNameIndexMap.keySet().iterator();

						// take existing attributes from database for validation
						HashMap<String, MicroArrayAttribute> existingAttribute = new HashMap<String, MicroArrayAttribute>();
						// Indexed by attribute name so the row loop can fetch each column's type,
						// data type and allowed values.
						MicroArrayAttribute safUIEntityObject[] = CGHUtil.getMicroArrayAttributes();
						for (int index = 0; index < safUIEntityObject.length; index++) {
							MicroArrayAttribute attributes = safUIEntityObject[index];
							existingAttribute.put(attributes.getName(),
									attributes);
						}

						int newAttributeCount = 0;
						while (attributesName.hasNext()) {
							String name = attributesName.next();
							objLogger.debug("attribute Name:" + name);
							if (!name.equals("Array ID")
									&& !name.equals("Green Sample")
									&& !name.equals("Red Sample")
									&& !name.equals("Polarity")
									&& !name.equalsIgnoreCase("Spike-In")) {

								MicroArrayAttribute mAttribute = existingAttribute.get(name);

							}

						}
						if (newAttributeCount != 0) {
							objLogger.debug("save attributes");
							CGHUtil.saveAttributeList();
							WorkSpace.getInstance().set(
									CytoWorkspaceKeys.SELECTED_ATTRIBUTES,
									addedAttrList);
							ArrayList<SAFMappingsTemplateLog> safLog = new ArrayList<SAFMappingsTemplateLog>();
							for (int i = 0; i < addedAttrList.size(); i++) {
								safLog.add(getAttributesLogObject(
										"SAF Import via automation",
										addedAttrList.get(i), new Date()));
							}
							try {
								PersistenceManager.getReference().setValue("SAF",
										"", "UPDATE_SAF_LOGS_IN_DATABASE", safLog,
										null);
							} catch (CGHException e) {
								e.printStackTrace();
							}
							safLog.clear();
							newAttributeCount = 0;
						}

						// Holds one message per row number; a later error on the same row replaces
						// the earlier one.
						HashMap<Integer, String> notValidRows = new HashMap<Integer, String>();
						String row = reader.readLine();
						// rowNum is 1 for the first data row. Blank rows are skipped without
						// advancing it, so reported numbers count only non-blank rows.
						int rowNum = 1;
						int passedRowsCount = 0;
						// Seeded from CGHUtil.getSAFDataObject; rows accepted below are appended,
						// so later Global Display Name checks also see earlier rows of this file.
						ArrayList<SAFRowData> listOfSAFRowData = CGHUtil.getSAFDataObject();
						while (row != null) {
							String[] wordsinRow = row.split("\t");

							int rowLength = wordsinRow.length;
							// flag counts leading blank cells and stops at the first non-blank
							// one, so it equals rowLength only when every cell is blank, and such
							// a row is skipped.
							int flag = 0;
							for (int i = 0; i < rowLength; i++) {
								if (wordsinRow[i] != null
										&& wordsinRow[i].trim().length() <= 0) {
									flag++;
									continue;
								}
								break;
							}
							if (flag == rowLength) {
								row = reader.readLine();
								continue;
							}
							// String.split drops trailing empty fields, so a row ending in empty
							// cells can come back shorter than the header. With five columns,
							// "a\tb\tc" is rebuilt as a, b, c, "", "", with the kept values
							// trimmed. In cyto mode the width is the number of distinct column
							// names. Rows already at full width keep their cells untrimmed.
							if(!enableCytoGenomics)
							{
								//if number of columns and rows are different then rows are split in a wrong manner. So fix here. 
								if(rowLength != columnNamesList.size()){
									String temp[] = wordsinRow;
									int i = 0;
									wordsinRow =  new String[columnNamesList.size()];
									for(i=0;i<columnNamesList.size() ; i++){
										if(i < temp.length){
											wordsinRow[i] = temp[i].trim();
										}else{
											wordsinRow[i] = "" ;
										}
									}
								}					
							}else
							{
								if(rowLength != columnNameIndexMap.size()){
									String temp[] = wordsinRow;
									int i = 0;
									wordsinRow =  new String[columnNameIndexMap.size()];
									for(i=0;i<columnNameIndexMap.size() ; i++){
										if(i < temp.length){
											wordsinRow[i] = temp[i].trim();
										}else{
											wordsinRow[i] = "" ;
										}
									}
								}					
							}
							// A rejected row already has its message in notValidRows, so the
							// reader just moves on and rowNum advances.
							boolean validSAFRowInfo = validateMandotoryColumnValue(wordsinRow,columnNameIndexMap,rowNum,notValidRows);
							if(!validSAFRowInfo){
								row = reader.readLine();
								rowNum++;
								continue;
							}
							SAFRowData safData = new SAFRowData();

							// The Global Display Name index exists because
							// checkMandotoryColumnPresent passed. The trimmed value must be at
							// most 50 characters, must not appear in the microarray names file,
							// and must pass CGHUtil.validateGlobalDisplayName against the rows
							// collected so far. Each failure records a message and skips the row.
							String gdnvalue = wordsinRow[columnNameIndexMap.get("Global Display Name")].trim();
							safData.setOtherColumns("Global Display Name", gdnvalue);

							if(gdnvalue.length() > 50){
								String globalDisplayNameBlank = CGHMessages.getMessage(32143);									
								notValidRows.put(rowNum, globalDisplayNameBlank);
								row = reader.readLine();
								rowNum++;
								continue;
							}

							if(microarraynamesList != null && microarraynamesList.contains(gdnvalue)){
								String errorMsg = "Global Display Name" + CGHMessages.getMessage(31242);
								notValidRows.put(rowNum, errorMsg);
								row = reader.readLine();
								rowNum++;
								continue;
							}

							boolean validateGDNvalue = CGHUtil.validateGlobalDisplayName(listOfSAFRowData,safData,gdnvalue,false,null);
							if(!validateGDNvalue)	{
								String errorMsg = "Global Display Name" + CGHMessages.getMessage(31242);
								notValidRows.put(rowNum, errorMsg);
								row = reader.readLine();
								rowNum++;
								continue;	
							}
							// The stored name is the SAF file's name without its last extension,
							// so "batch1.saf.txt" gives "batch1.saf"; the name needs a dot for
							// lastIndexOf to give a usable end.
							File safFile = CytoUtil.getCanonicalizedFile(null, fileName, false);
							String safFileName = safFile.getName();

							safData.setFileName(safFileName.substring(0, safFileName.lastIndexOf(".")));
							if (columnNameIndexMap.get("Array ID") != null) {
								safData.setArrayID(wordsinRow[columnNameIndexMap.get("Array ID")].trim());

							}
							if (columnNameIndexMap.get("Green Sample") != null) {
								safData.setGreenSample(wordsinRow[columnNameIndexMap.get("Green Sample")].trim());
							}
							if (columnNameIndexMap.get("Red Sample") != null) {
								safData.setRedSample(wordsinRow[columnNameIndexMap.get("Red Sample")].trim());
							}
							if (columnNameIndexMap.get("Polarity") != null) {
								safData.setPolarity(wordsinRow[columnNameIndexMap.get("Polarity")].trim());
							}
							safData.setColor(2);
							// Every column but the four fixed ones is copied into the row's other
							// columns. A value over 500 characters marks the row invalid but is
							// still set. Indexes at or past rowLength, the split length before
							// padding, get "". For the fixed columns columnValue stays "", so the
							// type check below skips them.
							Set<Entry<String, Integer>> entries = columnNameIndexMap.entrySet();
							Entry<String, Integer> entry;
							for (Iterator<Entry<String, Integer>> it = entries.iterator(); it.hasNext();) {
								entry = it.next();
								String columnName = entry.getKey();
								int columnIndex = entry.getValue();
								String columnValue = "";
								if (!columnName.equals("Array ID")
										&& !columnName.equals("Green Sample")
										&& !columnName.equals("Red Sample")
										&& !columnName.equals("Polarity")) {

									if (columnIndex < rowLength) {
										columnValue = wordsinRow[columnIndex].trim();
										if (columnValue != null && columnValue.length() > 500) {
											String errorMsg = columnName + " " + CGHMessages.getMessage(32265);
											notValidRows.put(rowNum, errorMsg);
											validSAFRowInfo = false;
										}
										
										safData.setOtherColumns(columnName,columnValue);
									} else {
										safData.setOtherColumns(columnName, "");
									}
									safData.setFERunStatus(0);
								}
								if (columnValue.trim().length() == 0)
									continue;
								// Only columns that match a known attribute are type-checked,
								// through UtilityUtil.isValueValidForDataType called by name. A
								// null result counts as valid, and the first failure records the
								// column name and ends the column loop.
								MicroArrayAttribute nAtt = existingAttribute.get(columnName);
								if (nAtt == null)
									continue;
								String category = nAtt.getType();
								int dataType = nAtt.getDataType();
								ArrayList<String> tmpval = nAtt.getListOfValues();
								Object resval = CGHUtil.runExternalUtil("com.telvizo.sampleutility.application.utility.UtilityUtil",
										"isValueValidForDataType", new Object[] { columnValue, dataType, category, tmpval });
								boolean valueValid = true;
								if (resval != null) {
									valueValid = Boolean.valueOf(resval.toString());
								}
								if (resval != null && !valueValid) {
									notValidRows.put(rowNum, columnName);
									validSAFRowInfo=false;
									break;
								}
							}
							// The next line is read before the validity check, so a rejected row
							// still advances the reader and rowNum.
							row = reader.readLine();
							rowNum++;
							if (!validSAFRowInfo)
								continue;
							listOfSAFRowData.add(safData);
							passedRowsCount++;
						}
						reader.close();
						// The reader is closed, and the collected list, including any rows it
						// already held, is passed on only after every line has been read.
						CGHUtil.saveOnlySAFDataForWhiteRows(listOfSAFRowData);
						// Each error line joins rowStr, the row number, a space, columnText and
						// the stored text, in whatever order the HashMap iterates. A file with no
						// errors and no passed rows logs nothing here.
						if(notValidRows.size() > 0)
						{
							/*
							 * at least one invalid row found. now log result.
							 */
							String incorrectSAF = CGHMessages.getMessage(31004);
							logMessage(incorrectSAF);
							String rowStr = CGHMessages.getMessage(31005);
							String columnText = CGHMessages.getMessage(31006);
							Set<Entry<Integer, String>> rows = notValidRows.entrySet();
							for(Entry<Integer, String> r : rows)
							{
								int rownumber = r.getKey();
								String errorMsg = r.getValue();
								String msg = rowStr+rownumber+ " "+columnText+errorMsg;
								logMessage(msg);
							}		
						}else if(passedRowsCount > 0)
						{
							String msg = "All rows imported successfully.";
							logMessage(msg);
						}
					} else {
						return;
					}
				}
			}
			objLogger.debug("valiateSAFFile() end");
		} catch (IOException e) {
			objLogger.error(new CGHException(1000,e));
		} finally {
			CGHUtil.clearProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF");
		}
	}
	
	/**
	 * Builds one log entry for an attribute. The user id comes from the workspace's USER_ID entry
	 * and falls back to the persistence layer's owner id when that entry is null.
	 */
	public SAFMappingsTemplateLog getAttributesLogObject(String settingid,
			String attributeValue, Date date) {
		SAFMappingsTemplateLog safTemplateAttLog = new SAFMappingsTemplateLog();
		String userId = (String) WorkSpace.getInstance().get(
				CytoWorkspaceKeys.USER_ID);
		safTemplateAttLog.setSettingid(settingid);
		safTemplateAttLog.setAttributeValue(attributeValue);
		safTemplateAttLog.setDate(date);
		if (userId != null) {
			safTemplateAttLog.setUserid(userId);
		} else {
			safTemplateAttLog.setUserid(AbstractPersistenceType.getInstance()
					.getOwnerId());
		}
		return safTemplateAttLog;
	}
	
	/**
	 * Checks the mandatory columns in the order Global Display Name, Array ID, Polarity and logs
	 * only the first one missing; with both Array ID and Polarity absent, only Array ID is named.
	 */
	private boolean checkMandotoryColumnPresent(HashMap<String, Integer> columnIndexMap) {
		Integer globalDisplayNameIndex = columnIndexMap.get("Global Display Name");
		Integer arrayIdIndex = columnIndexMap.get("Array ID");	
		Integer polarityIndex = columnIndexMap.get("Polarity");	
		boolean isMandotoryColumnPresent = true;
		String missingColumnName = null;
		if(globalDisplayNameIndex == null){
			isMandotoryColumnPresent = false;
			missingColumnName = "Global Display Name";
		}else if(arrayIdIndex == null){
			isMandotoryColumnPresent = false;
			missingColumnName = "Array ID";
		}else if(polarityIndex == null){
			isMandotoryColumnPresent = false;	
			missingColumnName = "Polarity";
		}
		if(!isMandotoryColumnPresent)
		{
			logMessage("Mandatory column '"+missingColumnName+"' is not present in SAF file, cannot import SAF file.");
		}
		return isMandotoryColumnPresent;
	}

	/**
	 * Checks one row's mandatory values, records the failing column in notValidRows and returns
	 * false at the first problem. Values are not trimmed here, so a cell of spaces counts as
	 * present unless padding already trimmed the row.
	 */
	private boolean validateMandotoryColumnValue(String[] wordsinRow,
			HashMap<String, Integer> columnNameIndexMap, int rowNum, HashMap<Integer, String> notValidRows) {
		objLogger.debug("validateMandotoryColumnValue() started");
		try {
			String arrayID = wordsinRow[columnNameIndexMap.get("Array ID")];	
			if(arrayID == null || arrayID.isEmpty()){
				notValidRows.put(rowNum, "Array ID");
				objLogger.warn("Missing arrayID on rowNo: "+rowNum);
				return false;
			}
			
			String gdn = wordsinRow[columnNameIndexMap.get("Global Display Name")];	
			if(gdn == null || gdn.isEmpty()){
				notValidRows.put(rowNum, "Global Display Name");
				objLogger.warn("Missing GDN for arrayID: "+ arrayID);
				return false;
			}
			String polarity = wordsinRow[columnNameIndexMap.get("Polarity")];	
			if(polarity == null || polarity.isEmpty()){
				notValidRows.put(rowNum, "Polarity");
				objLogger.warn("Missing Polarity for arrayID: "+ arrayID);
				return false;
			}	
			
			//Checking Polarity column for 1 or -1 and also for Japanese OS (where "1" or "-1" will  automatically be converted to "１" or "－１"  so we will check for "１" or "－１")
			if(polarity.equalsIgnoreCase("\uff11") || polarity.equals("\uff0d\uff11")) {
				notValidRows.put(rowNum, "Polarity");
				objLogger.warn("Polarity set on Japanese OS is not accepted for arrayID: "+ arrayID);
				return false;
			}
			
			// Only the integers 1 and -1 pass: "+1" parses to 1 and passes, while "1.0" throws and
			// fails.
			try {
				int x = Integer.parseInt(polarity);
				if(x != -1 && x != 1){
					notValidRows.put(rowNum, "Polarity");
					objLogger.warn("Polarity not set to 1 or -1 arrayID: "+ arrayID);
					return false;
				}
			} catch (NumberFormatException nfe) {
				notValidRows.put(rowNum, "Polarity");
				objLogger.warn("Polarity not set to 1 or -1 arrayID: "+ arrayID);
				return false;
			}
			
			
			//if it is SNP design then it should have one geno ref name value in green or red sample cells
			//could have in any column but for now using green and red sample columns
			
			//TODO - make it better for other diagnostic designs 
			boolean hasGenoTypeReferenceSample = true;
			// Characters 2 to 6 of the array id, with "0" in front and "%" after, form the lookup
			// key, so "AB12345_X" gives "012345%". If the id is shorter than 7 characters or a
			// lookup throws, hasGenoTypeReferenceSample stays true and the reference check below
			// still runs.
			String designid;
			try{
				designid = arrayID.substring(2, 7);
				objLogger.debug("Checking SNP design array id: " +arrayID + "     amadid: "+designid);
			    designid = "0"+designid+"%";
		    
				designid = (String) PersistenceManager.getReference().getValue("Design", designid, "desigmbyamdid", null);
				hasGenoTypeReferenceSample = (boolean) PersistenceManager.getReference().getValue("Design", designid, "issnp", null);
				objLogger.debug(arrayID + " is from a snp design: " +hasGenoTypeReferenceSample);
			}catch(Exception e){
				e.printStackTrace();
				objLogger.error("error while doing substring arrayID "+arrayID +"to get design id "+e.getMessage());
			}

			if(!hasGenoTypeReferenceSample){
				//we dont have to check anything. 
				objLogger.debug("validateMandotoryColumnValue() end: true for arrayID: "+arrayID);
				return true;
			}
			else {
				ReferenceSamples referenceSamples;
				try {
					// Reloaded for every row; if the workspace call throws, the list from an
					// earlier row stays in genoTypeReferenceList.
					referenceSamples = WorkSpace.getInstance().getReferenceSamples();
					genoTypeReferenceList = referenceSamples!=null ?referenceSamples.getNamesOfReferenceSample() : null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(genoTypeReferenceList == null){
					//means reference samples not defined or do not have any valid names  for current user.
					//nothing to validate. return
					objLogger.debug("validateMandotoryColumnValue() end: true for arrayID: "+arrayID);
					return true;
				}				

				// Polarity 1 requires the Green Sample cell to be a reference sample name, and -1
				// requires the Red Sample cell. A missing column, or an index outside the row,
				// counts as absent and fails the row.
				if(Integer.parseInt(polarity) == 1)
				{
					Integer greenSampleColNum = columnNameIndexMap.get("Green Sample");
					String greenSampleValue = null;
					if(greenSampleColNum != null && greenSampleColNum >= 0 && greenSampleColNum < wordsinRow.length ) {
						greenSampleValue = wordsinRow[greenSampleColNum];
					}
					if(greenSampleValue == null || !genoTypeReferenceList.contains(greenSampleValue)){
						notValidRows.put(rowNum, "Green Sample");
						objLogger.warn("Green Sample missing or not valid genotype reference for arrayID: "+ arrayID);
						return false;
					}
				} else {
					Integer redSampleColNum = columnNameIndexMap.get("Red Sample");
					String redSampleValue = null;
					if(redSampleColNum != null && redSampleColNum >= 0 && redSampleColNum < wordsinRow.length ) {
						redSampleValue = wordsinRow[redSampleColNum];
					}
					if(redSampleValue == null || !genoTypeReferenceList.contains(redSampleValue)){
						notValidRows.put(rowNum, "Red Sample");
						objLogger.warn("Red Sample missing or not valid genotype reference for arrayID: "+ arrayID);
						return false;
					}
				}
			}

			objLogger.debug("validateMandotoryColumnValue() end: true for arrayID: "+arrayID);
			return true;
		} catch (Exception e) {
			objLogger.error("Error validating SAF info for rowNo "+rowNum +"  "+ e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Setup must come before validation, since valiateSAFFile reads the properties and messages
	 * loaded here. Any exception is logged wrapped in a CGHException and not rethrown.
	 */
	public void execute() {
		objLogger.debug("ValidateSAF execute() method started");
		try {

			createUserBean();
			CGHUtil.loadCGHProperties("config/CGHAnalytics.properties");
			CGHMessages.loadResourceBundle();
			valiateSAFFile();
		} catch (Exception e) {
			objLogger.error(new CGHException(
					1000, e));
		}

		objLogger.debug("ValidateSAF execute() method end");
	}

	/**
	 * Writes msg to the Ant log with the prefix "AutoMsg", setting workspace key 31756 to true
	 * only for the duration of that call.
	 */
	public void logMessage(String msg)
	{
		objLogger.debug("logMessage() msg:"+msg);
		WorkSpace.getInstance().set(31756,true);
		log("AutoMsg"+msg);
		WorkSpace.getInstance().set(31756,false);
	}

	/**
	 * Non-cyto check that every template column appears in the header, using tempMap from the
	 * header pass. Present columns go into the field columnNameIndexMap under their display names,
	 * and missing ones into columnMappingList.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkIfMappingIsCorrect() {
		HashMap<String ,Integer> tempMap1 = new HashMap<String,Integer>(tempMap);
		int flag = 0;
		Map<String,String> safAttributeColumnMappingofdefaultFromDB = null;

		try {
			safAttributeColumnMappingofdefaultFromDB  = (Map<String, String>) PersistenceManager.getReference().getValue("SAF", "", "GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(safAttributeColumnMappingofdefaultFromDB != null && safAttributeColumnMappingofdefaultFromDB.size() != 0) {
			Set<Entry<String, String>> entries = safAttributeColumnMappingofdefaultFromDB.entrySet();
			for (Entry<String, String> entry : entries) {
				String displayName = entry.getKey().trim();
				String columnName = entry.getValue().trim();
				if(!tempMap.containsKey(columnName)){
					columnMappingList.add(columnName);
				}
				else{
					int colIndex = tempMap1.get(columnName);
					columnNameIndexMap.put(displayName, colIndex);
				}
			}
		}

		if(columnMappingList.size() == 0){
			flag++;
		}

		// On a first miss for a non-.xls file, this sets SAFFileReader.secondAttempt and runs
		// valiateSAFFile again as a nested call, which shares and refills these fields. If that
		// nested run leaves columnMappingList empty, flag is still 0 and this call ends by
		// returning false.
		if(columnMappingList.size() > 0 && SAFFileReader.isAttemptLeft && !fileName.toLowerCase().endsWith(".xls")){
			SAFFileReader.secondAttempt = true;
			columnMappingList.clear();
			valiateSAFFile();
			secondAttemptCompleted = true;
		}

		if((secondAttemptCompleted && columnMappingList.size() > 0) || ((columnMappingList.size() > 0) && fileName.toLowerCase().endsWith(".xls"))){
			String columnMappingString = "";
			for(String columnMapping : columnMappingList){
				columnMappingString = columnMappingString + columnMapping +  ",";
			}
			// Joins the names with commas and drops the last one, so [A, B] gives "A,B";
			// isAttemptLeft is reset for the next file.
			columnMappingString = columnMappingString.substring(0,columnMappingString.lastIndexOf(","));
			logMessage(CGHMessages.getMessage(84262)+"["+columnMappingString+"]");
			SAFFileReader.isAttemptLeft = true;
			flag = 0;
			secondAttemptCompleted = false;
			return false;
		}

		// Passes when no template column was missing, and also for any .xls file that reaches this
		// point; isAttemptLeft is reset either way.
		if(flag == 1 || fileName.toLowerCase().endsWith(".xls")){
			SAFFileReader.isAttemptLeft = true;
			flag = 0;
			return true;
		}

		return false;
	}
}
