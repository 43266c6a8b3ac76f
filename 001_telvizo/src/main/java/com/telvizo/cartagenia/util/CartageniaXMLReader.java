/*
 * Reads an XML dataset configuration with JDOM and turns its Dataset and Login sections into
 * upload choices and login values for a partner upload. getRoot() chooses the file from the
 * UPLOAD_RECORDS_TO workspace entry and parses it into the shared static root. Both public readers
 * call it, so each call parses the file again. getDataTobeUploadedOnCartagenia walks the Data
 * children and fills caller-supplied maps, while setLoginInfo reads the url, username and password
 * children. Where a workspace value is present it overrides the XML default, and the resulting
 * values are copied into UserSettings under each element's userSettingKey attribute.
 */
package com.telvizo.cartagenia.util;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.UserSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class CartageniaXMLReader {
	public final static String WORKSPACE_VALUE_KEY = "workspaceValueKey";
	public final static String REPORT_CONSTANT = "reportConstant";
	private static Logger objLogger = Logger.getLogger(CartageniaXMLReader.class.getName());
	public final static String DATASET = "Dataset";
	public final static String URL = "url";
	public final static String USERNAME = "username";
	public final static String LOGIN = "Login";
	public final static String DEFAULT_UPLOAD_VALUE= "defaultUploadValue";
	public final static String USER_SETTING_KEY= "userSettingKey";
	public final static String DEFAULT_VALUE= "defaultValue";
	public final static String REPORT_KEY = "reportKey";
	/**
	 * Last successfully parsed root element, shared by every caller; a failed parse leaves it
	 * unchanged, so getRoot(String) then returns the earlier document, or null if none was ever
	 * read.
	 */
	private static Element root = null;
	public final static String REPORT_TYPE_VALUE = "reportTypeValue";
	public final static String REPORT_TYPE_KEY = "reportTypeKey";

	
	/**
	 * Chooses the config file from the UPLOAD_RECORDS_TO workspace value: "Bench Lab CNV" selects
	 * Cartagenia_DataSet.xml, any other non-null value selects Interpret_DataSet.xml, and a
	 * missing value passes null, which getRoot(String) also maps to Cartagenia_DataSet.xml.
	 */
	public static Element getRoot() {
		WorkSpace workSpace = WorkSpace.getInstance();
		String configFile = null;
		if(workSpace.get(CytoWorkspaceKeys.UPLOAD_RECORDS_TO) != null){
			if (workSpace.get(CytoWorkspaceKeys.UPLOAD_RECORDS_TO).equals("Bench Lab CNV")) {
				configFile = "config/Cartagenia_DataSet.xml";
			} else {
				configFile = "config/Interpret_DataSet.xml";
			}
		}
		return getRoot(configFile);
	}
	
	/**
	 * Get the Root element of the XMl file
	 * @param configFile - the xml file to read, or null for the default file
	 * @return Root element of XMl File
	 */
	public static Element getRoot(String configFile) {
		objLogger.debug("getRoot() started");
		try {
			objLogger.debug("root is null");
			SAXBuilder builder;
			// Disable external entities to prevent XML External Entity (XXE) injection
			builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setExpandEntities(false);
			String hg19FileUniversal = null;
			// A null argument falls back to the Cartagenia dataset file; the path is relative, so
			// it resolves against the process working directory.
			String config = configFile==null?"config/Cartagenia_DataSet.xml":configFile;
			hg19FileUniversal = config;
			objLogger.debug("reading file:" + hg19FileUniversal);
			root = builder.build(new File(hg19FileUniversal)).getRootElement();
		} catch (JDOMException | IOException e) {
			objLogger.error("Error while reading Cartagenia xml file");
			objLogger.error(new CGHException(e));
		}
		objLogger.debug("getRoot() end");

		return root;
	}
	
	/**
	 * Get the data which needs to be upload to partner
	 * 
	 * @param userSettingKeys
	 *            - the user settings corresponding to the xml data
	 * @param workspaceKeys
	 *            - the workspace settings corresponding to the xml data
	 * @param uploadDefaults
	 *            - the defaults which needs to uploaded to partner
	 * @param reportConstants
	 *            - the report constants of the data selected for upload
	 * @param workflowKeys
	 *            - the workflow keys corresponding to the xml data
	 */
	public static void getDataTobeUploadedOnCartagenia(HashMap<String, String> userSettingKeys, HashMap<String, Integer> workspaceKeys, LinkedHashMap<String, Boolean> uploadDefaults, ArrayList<String> reportConstants,HashMap<String, String> workflowKeys) {
		getDataTobeUploadedOnCartagenia(userSettingKeys, workspaceKeys,uploadDefaults, reportConstants, workflowKeys, true);
	}
	
	/**
	 * Get the data which needs to be upload to partner
	 * 
	 * @param userSettingKeys
	 *            - the user settings corresponding to the xml data
	 * @param workspaceKeys
	 *            - the workspace settings corresponding to the xml data
	 * @param uploadDefaults
	 *            - the defaults which needs to uploaded to partner
	 * @param reportConstants
	 *            - the report constants of the data selected for upload
	 * @param workflowKeys
	 *            - the workflow keys corresponding to the xml data
	 */
	public static void getDataTobeUploadedOnCartagenia(HashMap<String, String> userSettingKeys, HashMap<String, Integer> workspaceKeys, LinkedHashMap<String, Boolean> uploadDefaults, ArrayList<String> reportConstants,HashMap<String, String> workflowKeys, Boolean uploadDefault) {
		objLogger.debug("getDataTobeUploadedOnCartagenia() started");
		// The output collections are cleared so each call reflects only the current XML;
		// workspaceKeys and workflowKeys are not cleared and must be non-null, since entries are
		// put into them directly.
		if (reportConstants != null) {
			reportConstants.clear();
		} else {
			reportConstants = new ArrayList<String>();
		}
		if (userSettingKeys != null) {
			userSettingKeys.clear();
		}
		if (uploadDefaults != null) {
			uploadDefaults.clear();
		} else {
			uploadDefaults = new LinkedHashMap<String, Boolean>();
		}

		WorkSpace workSpace = WorkSpace.getInstance();
		Element elements = getRoot();
		if (elements != null) {
			Element element = elements.getChild(CartageniaXMLReader.DATASET);
			if (element != null) {
				List<Element> childrens = element.getChildren("Data");
				if (childrens != null && !childrens.isEmpty()) {
					for (Element child1 : childrens) {
						if (child1 != null) {
							String name = child1.getAttributeValue("name");
							// Data elements without a non-blank name attribute are skipped and add
							// nothing to any map.
							if (name != null && name.trim().length() > 0) {
								name = name.trim();
								// The upload flag starts false, is replaced by the
								// defaultUploadValue attribute, and then by the workspace value if
								// one exists; Boolean.valueOf gives true only for "true" in any
								// letter case, so text such as "yes" reads as false.
								Boolean uploadDefaultvalue = false;
								String uValue = child1.getAttributeValue(CartageniaXMLReader.DEFAULT_UPLOAD_VALUE);
								if (uValue != null && uValue.trim().length() > 0) {
									uploadDefaultvalue = Boolean.valueOf(uValue.trim());
								}
								
								
								String workSpaceKeyValue = child1.getAttributeValue(CartageniaXMLReader.WORKSPACE_VALUE_KEY);
								if (workSpaceKeyValue != null && workSpaceKeyValue.trim().length() > 0) {
									// The key text is not trimmed, so any non-numeric text,
									// including surrounding spaces, throws NumberFormatException
									// out of this method.
									Integer wkey = Integer.valueOf(workSpaceKeyValue);
									workspaceKeys.put(name, wkey);
									// A stored workspace value wins over the XML default; when
									// none is stored the default is written back, so later calls
									// see it. Example: defaultUploadValue="true" with nothing
									// stored at the key sets the workspace entry to true and the
									// flag to true; if the workspace already holds false, the flag
									// is false.
									Object wvalue = workSpace.get(wkey);
									if (wvalue != null) {
										uploadDefaultvalue = Boolean.valueOf(workSpace.get(wkey).toString());
									} else {
										workSpace.set(wkey, uploadDefaultvalue);
									}
								}

								String userSettings = getSetUserSettingKey(userSettingKeys, child1, name);
								if (userSettings != null) {
									UserSettings.setProperty(userSettings, uploadDefaultvalue);
								}
								String wKey = child1.getAttributeValue("workflowKey");
								if(wKey != null && wKey.trim().length()>0) {
									workflowKeys.put(name, wKey);
								}
								
								uploadDefaults.put(name, uploadDefaultvalue);
								// Report constants are gathered only for entries whose final flag
								// is true, in document order, without removing duplicates.
								if (uploadDefaultvalue) {
									String rConstant = child1.getAttributeValue(CartageniaXMLReader.REPORT_CONSTANT);
									if (rConstant != null) {
										reportConstants.add(rConstant.trim());
									}
								}
							}
						}
					}
				}
			}
		}

		objLogger.debug("getDataTobeUploadedOnCartagenia() end");

	}
	
	/**
	 * Records the trimmed userSettingKey attribute of child under key in userSettingKeys and
	 * returns it; returns null, leaving the map unchanged, when child is null or the attribute is
	 * missing or blank.
	 */
	private static String getSetUserSettingKey(HashMap<String, String> userSettingKeys, Element child, String key) {
		String userSettingKey = null;

		if (child != null) {
			String userSettingValue = child.getAttributeValue(CartageniaXMLReader.USER_SETTING_KEY);
			if (userSettingValue != null && userSettingValue.trim().length() > 0) {
				userSettingValue = userSettingValue.trim();
				userSettingKey = userSettingValue;
				userSettingKeys.put(key, userSettingKey);
			}
		}
		return userSettingKey;

	}

	/**
	 * Set the login related information
	 * 
	 * @param userSettingKeys
	 *            - the user settings corresponding to the xml data
	 * @param workspaceKeys
	 *            - the workspace settings corresponding to the xml data
	 * @param loginValues - partner url, username and password
	 */
	public static void setLoginInfo(HashMap<String, String> userSettingKeys, HashMap<String, Integer> workspaceKeys, HashMap<String, String> loginValues) {

		objLogger.debug("setLoginInfo() started");

		WorkSpace workSpace = WorkSpace.getInstance();
		Element elements = getRoot();
		if (elements != null) {
			Element ele = elements.getChild(CartageniaXMLReader.LOGIN);
			if (ele != null) {
				// For url, the workspace value at the element's key is used; if it is empty or no
				// key is given, a non-blank defaultValue attribute is stored in loginValues
				// instead, though UserSettings still receives the workspace value.
				Element url = ele.getChild(CartageniaXMLReader.URL);
				Integer key = null;
				String uValue = "";
				if (url != null) {
					String workSpaceKey = url.getAttributeValue(CartageniaXMLReader.WORKSPACE_VALUE_KEY);
					if (workSpaceKey != null && workSpaceKey.trim().length() > 0) {
						key = Integer.valueOf(workSpaceKey);
						workspaceKeys.put(CartageniaXMLReader.URL, key);
						Object val = workSpace.get(key);
						uValue = "";
						if (val != null) {
							uValue = val.toString();
						}
						loginValues.put(CartageniaXMLReader.URL, uValue);
					}

					String userSettings = getSetUserSettingKey(userSettingKeys, url, CartageniaXMLReader.URL);
					UserSettings.setProperty(userSettings, uValue);

					if ((uValue == null || uValue.trim().length() == 0)) {
						String defaultValue = url.getAttributeValue(CartageniaXMLReader.DEFAULT_VALUE);
						if (defaultValue != null && defaultValue.trim().length() > 0) {
							defaultValue = defaultValue.trim();
							loginValues.put(CartageniaXMLReader.URL, defaultValue);
						}
					}
				}

				// Username and password follow the same pattern as url but have no defaultValue
				// fallback, and uValue is reset first so a value read for url is never reused.
				Element username = ele.getChild(CartageniaXMLReader.USERNAME);
				uValue = "";
				if (username != null) {
					String workSpaceKey = username.getAttributeValue(CartageniaXMLReader.WORKSPACE_VALUE_KEY);
					if (workSpaceKey != null && workSpaceKey.trim().length() > 0) {
						key = Integer.valueOf(workSpaceKey);
						workspaceKeys.put(CartageniaXMLReader.USERNAME, key);
						Object val = workSpace.get(key);
						uValue = "";
						if (val != null) {
							uValue = val.toString();
						}
						loginValues.put(CartageniaXMLReader.USERNAME, uValue);
					}
				}
				// Runs even when the child element is absent; getSetUserSettingKey then returns
				// null and records nothing.
				String userSettings = getSetUserSettingKey(userSettingKeys, username, CartageniaXMLReader.USERNAME);
				UserSettings.setProperty(userSettings, uValue);

				Element password = ele.getChild("password");
				uValue = "";
				if (password != null) {
					String workSpaceKey = password.getAttributeValue(CartageniaXMLReader.WORKSPACE_VALUE_KEY);
					if (workSpaceKey != null && workSpaceKey.trim().length() > 0) {
						key = Integer.valueOf(workSpaceKey);
						workspaceKeys.put("password", key);
						Object val = workSpace.get(key);
						uValue = "";
						if (val != null) {
							uValue = val.toString();
						}
						loginValues.put("password", uValue);
					}
				}
				userSettings = getSetUserSettingKey(userSettingKeys, password, "password");
				UserSettings.setProperty(userSettings, uValue);
			}
		}

		objLogger.debug("setLoginInfo() end");
	}
}
