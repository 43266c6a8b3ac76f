/*
 * Imports a tab-separated SAF file into the in-memory sample parameter rows. doJob reads the
 * column map, the skip count and the file name from the workspace, then calls setUp. setUp reads
 * each data line, matches it to a sample row through getRowByArrayIDAndName, then checks and
 * stages it through overWriteSampleParameters and ValidateRow, keeping accepted values in rowMap.
 * Staged values are written into SampleParameters only after the whole file is read and the user
 * accepts the invalid-row and special-character dialogs. The counters and error flags held in
 * fields feed the summary dialogs that doJob shows afterwards.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.application.worker.SAFFileReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.apache.log4j.Logger;

/**
 * doJob runs the whole import. It rebuilds invalideRows, mandatoryCols and attributeTypeMap each
 * time, but never resets the counters, rowMap, GDNList, specialCharacterMap or the flags, so a
 * second run on the same instance keeps values from the first.
 */
public class WSAFDataImporterNew extends Worker {

	static Logger logger = Logger.getLogger(WSAFDataImporterNew.class.getName());
	/**
	 * Maps each SAF column name to its zero-based position in a tab-split line; its size is the
	 * column count expected on each line.
	 */
	private HashMap<String, Integer> safColMap = null;

	private String fileName = null;

	/**
	 * Number of lines passed over before the header line.
	 */
	private int linesToSkip = 0;
	/**
	 * Rows that passed validation and were staged. Several file rows can stage onto one sample
	 * row, and doJob reconciles this against rowMap.size().
	 */
	private int validRows=0;
	/**
	 * Rows with no matching sample row, plus the excess of validRows over staged sample rows that
	 * doJob adds.
	 */
	private int skippedRows=0;

	/**
	 * Attribute definitions by name, filled at the start of doJob. ValidateRow type-checks extra
	 * columns against them, and attributes created during setUp are never added here.
	 */
	private HashMap<String,MicroArrayAttribute>microArrayAttributes=new HashMap<String,MicroArrayAttribute>();
	/**
	 * Maps a row number (rowCount) to the failing attribute, with message text appended for global
	 * display name errors. A later put for the same row replaces the earlier one.
	 */
	private HashMap<Integer, String>invalideRows;
	/**
	 * Maps a row number to the folder-name attribute whose value holds special characters. These
	 * rows are listed in their own dialog, apart from invalideRows.
	 */
	private HashMap<Integer, String>specialCharacterMap=new HashMap<Integer, String>();
	private SampleParameters sampleParameters=SampleParameters.getInstance();
	/**
	 * Names of FE stats and FE params columns; such columns are read from the file but never
	 * staged in rowMap.
	 */
	private HashMap<String,String>attributeTypeMap;
	/**
	 * Columns left out of the extra-column test for type 0 rows and out of data type validation.
	 */
	private ArrayList<String> mandatoryCols;
	//<row index, <attributeName, attributeValue>>
	private HashMap<Integer,HashMap<String,String>> rowMap= new HashMap<Integer,HashMap<String,String>>();
	/**
	 * Global display names already accepted from this file; validateGlobalDisplayName rejects any
	 * repeat of them.
	 */
	ArrayList<String>GDNList=new ArrayList<String>();
	/**
	 * Reason text set by validateGlobalDisplayName and read by ValidateRow straight after that
	 * call, so the two must stay in that order.
	 */
	String gdnErrorMsg="";

	/**
	 * Raised by ValidateRow; doJob shows one dialog for each raised flag before its summary.
	 */
	private boolean invalidGDN=false;
	private boolean invalidPolarity=false;
	private boolean invalidGender=false;

	@Override
	public boolean doJob() {
		// Its toString lists entries as message 31005, the row number plus one, message 31006 and
		// the attribute, so rowCount 2 prints as 3. setUp's own dialog prints i-1 instead.
		invalideRows=new HashMap<Integer, String>(){
			private static final long serialVersionUID = 1L;

			@Override
			public String toString(){
				StringBuilder sb = new StringBuilder();
				String row = CGHMessages.getMessage(31005);
				String errorMessage = CGHMessages.getMessage(31006);

				for(Integer i : WSAFDataImporterNew.this.invalideRows.keySet()) {
					String invalidAttrib = WSAFDataImporterNew.this.invalideRows.get(i);
					sb.append(row + (i + 1) + errorMessage + invalidAttrib + "\n");
				}
				return sb.toString();
			}
		};

		MicroArrayAttribute[] fileAttributes = CGHUtil.getMicroArrayAttributes();
		for (int i = 0; i < fileAttributes.length; i++) {
			MicroArrayAttribute attrib = fileAttributes[i];
			microArrayAttributes.put(attrib.getName(),attrib);
		}

		logger.debug(CGHUtil.getDebugMsg(1130, "doJob"));
		WorkSpace workspace=WorkSpace.getInstance();
		// linesToSkip is unboxed from the workspace, so key 500009 must hold an Integer before
		// this job runs.
		safColMap = (HashMap<String, Integer>)workspace.get(500008);
		linesToSkip = (Integer) workspace.get(500009);
		fileName = (String) workspace.get(500011);
		// Both lists are built before the null file name check, so they exist even when the job
		// returns early.
		initStatParams();
		initMandatoryColumnList();

		// A missing file name is the only case where doJob returns false. Declined dialogs, empty
		// files and file errors all end with true.
		if (fileName==null) {
			logger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
			return false;
		}

		try {
			// setUp returns false for a file with no data line or a declined dialog, and then
			// nothing further is shown here.
			if (setUp(fileName)) {

				// When no row was staged, a dialog is shown for each raised flag, followed by
				// message 31063.
				if(validRows==0){
					if(invalidGDN){
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
							.getMessage(32277), CGHMessages.getMessage(6131),
									JOptionPane.INFORMATION_MESSAGE);
					}

					if(invalidPolarity){
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
							.getMessage(32278), CGHMessages.getMessage(6131),
									JOptionPane.INFORMATION_MESSAGE);
					}

					if(invalidGender){
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
							.getMessage(32279), CGHMessages.getMessage(6131),
									JOptionPane.INFORMATION_MESSAGE);
					}


					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
							.getMessage(31063), CGHMessages.getMessage(6131),
									JOptionPane.INFORMATION_MESSAGE);
				}else{
					File f = new File(fileName);
					// rowMap is keyed by sample row index, so file rows that staged onto the same
					// sample row count once there. For example, validRows 5 with rowMap size 4
					// adds 1 to skippedRows.
					int temp = validRows-(rowMap.size());
					if(temp > 0){
						skippedRows+=temp ;
					}

					if(invalidGDN){
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
								.getMessage(32277), CGHMessages.getMessage(6131),
										JOptionPane.INFORMATION_MESSAGE);
					}

					if(invalidPolarity){
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
								.getMessage(32278), CGHMessages.getMessage(6131),
										JOptionPane.INFORMATION_MESSAGE);
					}

					if(invalidGender){
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
							.getMessage(32279), CGHMessages.getMessage(6131),
									JOptionPane.INFORMATION_MESSAGE);
					}
					
					// Pattern 80430 receives the file name without its directory, the number of
					// sample rows updated, and skippedRows.
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
							.getMessage(CGHMessages.getPattern(80430,new Object[]{f.getName(),Integer.toString(rowMap.size()),Integer.toString(skippedRows)})), CGHMessages.getMessage(6131),
									JOptionPane.INFORMATION_MESSAGE);
				}

			}

		} catch (ArrayIndexOutOfBoundsException excArr) {
			// Array index errors from setUp are logged and rethrown as NullPointerException, so
			// they reach the caller. File errors below are only logged and fall through to return
			// true.
			logger.error("Err occured while writing data to SAF objects file: "+ excArr);
			excArr.printStackTrace();
			throw new NullPointerException("Setup unsuccessful, failed to write data");
		}
		catch (FileNotFoundException exc) {
			logger.error("Err occured while writing data to SAF file: "+ exc);
			exc.printStackTrace();
		} catch (IOException e) {
			logger.error("Err occured while writing data to SAF file: "+ e);
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * Columns whose meaning is fixed for every SAF row; they are left out of the type checks and,
	 * for type 0 rows, out of staging.
	 */
	private void initMandatoryColumnList() {
		mandatoryCols=new ArrayList<String>();
		mandatoryCols.add("Array ID");
		mandatoryCols.add("Global Display Name");
		mandatoryCols.add("Red Sample");
		mandatoryCols.add("Green Sample");
		mandatoryCols.add("Status");
		mandatoryCols.add("Polarity");
		mandatoryCols.add("Reference");
		mandatoryCols.add("Gender");
	}

	/**
	 * Builds attributeTypeMap from the persistence layer's stats list (flag true) and params list
	 * (flag false), tagging each name with its group.
	 */
	public void initStatParams(){
		attributeTypeMap=new HashMap<String,String>(); // <attributeName,type>
		ArrayList<String> fEStatsAttributes=(ArrayList<String>) AbstractPersistenceType.getInstance().getStatsParamList(true);
		ArrayList<String> fEParamAttributes=(ArrayList<String>) AbstractPersistenceType.getInstance().getStatsParamList(false);

		// Attributes excluded from the FE param list
		fEParamAttributes.remove("ArrayID");
		// ArrayID, Author and ExtractionName are dropped from the params so that those columns are
		// not kept out of staging.
		if(fEParamAttributes.contains("Author"))
			fEParamAttributes.remove("Author");
		if(fEParamAttributes.contains("ExtractionName"))
			fEParamAttributes.remove("ExtractionName");

		// The long stats name is swapped for DLRSD, the name setUp reads, so a DLRSD column is
		// never staged.
		if(fEStatsAttributes.contains("DerivativeOfLogRatioSD"))
			fEStatsAttributes.remove("DerivativeOfLogRatioSD");
		fEStatsAttributes.add("DLRSD");

		for(String stat:fEStatsAttributes){
			attributeTypeMap.put(stat, "FE Stats");
		}
		for(String param:fEParamAttributes){
			attributeTypeMap.put(param, "FE Params");
		}

	}

	/**
	 * Stages each valid row in rowMap, then asks the user about invalid rows and special
	 * characters. Only if the user accepts both is rowMap written into SampleParameters.
	 */
	private boolean setUp(String fileName)
			throws ArrayIndexOutOfBoundsException, FileNotFoundException,
			IOException {
		String sLine = "";
		String[] v = null;
		String delim = "\t";
		SAFFileReader safFileReader = new SAFFileReader(fileName);
		// The loop below reads linesToSkip+2 lines: the skipped lines, the header and the first
		// data line, which stays in sLine. With linesToSkip 0, two lines are read and rowCount
		// starts at 2.
		int rowCount = 0;
		// The row counter keeps counting on from the skipped header lines
		for(; rowCount<=linesToSkip+1; rowCount++){
			sLine = safFileReader.readLine();
		}
		// A null here means the file ended before any data line.
		if (sLine == null) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
					.getMessage(83340), CGHMessages.getMessage(6131),
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		while (sLine != null) {

			// String.split drops trailing empty strings, so a line whose last cells are empty
			// yields fewer values than safColMap has columns.
			v = sLine.split(delim);
			int colLength = v.length;
			if(colLength != safColMap.size()){

				String[] copy = v;

				// Counts leading blank cells and stops at the first filled one. nullCount equals
				// colLength only when every cell is blank or the split result is empty.
				int nullCount = 0;
				for(int i=0;i<colLength;i++){
					if(!(copy[i]==null || (copy[i].trim().length() <=0))){
						break;
					}
					else{
						nullCount++;
					}
				}

				// Skip lines that contain only blank values
				if(nullCount == colLength){
					// Blank lines are skipped without advancing rowCount, so the rows after them
					// get lower numbers than their place in the file.
					sLine = safFileReader.readLine();
					continue;
				}

				// Pads short lines with empty strings and cuts long ones, so v always has
				// safColMap.size() entries.
				v = new String[safColMap.size()];
				int j=0;
				for(int i=0; i<safColMap.size(); i++){
					if(i<copy.length){
						v[j++] = copy[i];
					}
					else{
						v[j++] = "";
					}
				}
			}

			//<attrib name,atrribute value>
			HashMap<String,Object> map=new HashMap<String,Object>();
			// These four columns are read first and are skipped by the loop below.
			if(safColMap.get("Array ID")!=null)
				map.put("Array ID",v[safColMap.get("Array ID")].trim());
			if(safColMap.get("Green Sample")!=null)
				map.put("Green Sample",v[safColMap.get("Green Sample")].trim());
			if(safColMap.get("Red Sample")!=null)
				map.put("Red Sample",v[safColMap.get("Red Sample")].trim());
			if(safColMap.get("Polarity")!=null)
				map.put("Polarity",v[safColMap.get("Polarity")].trim());
			// Putting attrib values and attrib name in hashmap.

			for(Object key:safColMap.keySet()){
				Object obj=safColMap.get(key);
				// These five columns are stored as read, with no attribute lookup.
				if(key.toString().equalsIgnoreCase("Reference") 
						|| key.toString().equalsIgnoreCase("Sample Notes") 
						|| key.toString().equalsIgnoreCase("Genome Build")
						|| key.toString().equalsIgnoreCase("DLRSD")
						|| key.toString().equalsIgnoreCase("Spike-In")){
					map.put(key.toString(), v[Integer.parseInt(obj.toString())].trim());

				}else{
					if(key.toString().equals("Array ID") || key.toString().equals("Green Sample") ||
							key.toString().equals("Red Sample") || key.toString().equals("Polarity")){
						continue;
					}
					else{
						// A column with no known attribute gets a new definition that is shown in
						// properties, filter and group-by, is editable, and has its list of values
						// set by CGHUtil.
						if(CGHUtil.getAttribute(key.toString())==null){
							MicroArrayAttribute attrib=new MicroArrayAttribute(key.toString());
							attrib.setShowInProperties(true);
							attrib.setFilterColumn(true);
							attrib.setReadOnly(false);
							attrib.setShowInGroupBy(true);
							CGHUtil.setListOfValuesForAttrib(attrib);
						}
						// colLength is the length before padding, so cells past the end of the
						// original line are stored as empty.
						if(Integer.parseInt(obj.toString())<colLength){
							map.put(key.toString(), v[Integer.parseInt(obj.toString())].trim());
						}else{
							map.put(key.toString(), "");
						}
						// Status is replaced with the Integer 0 after every such column. Since
						// Global Display Name falls in this branch, every row that gets past the
						// lookup below has Status 0, whatever the file held.
						map.put("Status", 0);
					}
				}
			}


			String arrayId = null;
			boolean alreadyImportedRow=false;
			// toString is called on both Array ID and Global Display Name here, so both must be in
			// map. rowInfo holds the matched sample row index as a string.
			ArrayList<Object> rowInfo = getRowByArrayIDAndName(map.get("Array ID").toString(),
					map.get("Global Display Name").toString());

			if(rowInfo != null){
				arrayId=(String)rowInfo.get(0);
				alreadyImportedRow = true;
			}else{
				sLine = safFileReader.readLine();
				rowCount++;
			}

			if(alreadyImportedRow){
				Boolean found=false;
				// Looks for the matched row's array ID in the SampleParameters array ID list,
				// ignoring case. If it is absent, the row is recorded as invalid with message
				// 31242 and dropped.
				for(String key:(ArrayList<String>)sampleParameters.getArrayId()){
					if(key.equalsIgnoreCase(sampleParameters.getArrayId(Integer.parseInt(arrayId)))){
						found = true;
					}
				}
				if(!found){
					sLine = safFileReader.readLine();
					invalideRows.put(rowCount, "Global Display Name"+CGHMessages
							.getMessage(31242));
					rowCount++;
					continue;
				}
			}

			// For a matched row this validates and stages; it returns true only when something was
			// staged.
			boolean itemFound=overWriteSampleParameters(arrayId,map,rowCount);

			if(itemFound){
				validRows++;
			}

			// Unmatched rows already advanced sLine and rowCount above, so the loop continues
			// straight away.
			if(!alreadyImportedRow){
				skippedRows++;
				continue;						
			}
			sLine = safFileReader.readLine();
			rowCount++;
			
		}

		safFileReader.close();

		// Rows are listed as rowCount minus one, so with linesToSkip 0 the first data line is
		// listed as 1. Any answer other than Yes abandons the import with nothing written.
		if(invalideRows.size()>0){
			StringBuilder sb=new StringBuilder();
			for(Integer i:invalideRows.keySet()){
				String invalidAttrib=invalideRows.get(i);
				sb.append(CGHMessages.getMessage(31005)+(i-1)+" --> "+CGHMessages.getMessage(31006)+invalidAttrib+"\n\n");
			}
			JPanel panel = new JPanel(new BorderLayout());
			JTextArea textArea = new JTextArea(20,35);
			textArea.setEditable(false);
			textArea.setWrapStyleWord(true);
			textArea.setBackground(Color.white);
			textArea.setText(sb.toString());
			panel.add(new JLabel(CGHMessages.getMessage(31004)),BorderLayout.NORTH);
			JScrollPane scrollPane = new JScrollPane(textArea);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			panel.add(scrollPane,BorderLayout.SOUTH);
			int confirm = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),panel,
					CGHMessages.getMessage(5157), JOptionPane.YES_NO_OPTION);
			if(confirm != JOptionPane.YES_OPTION){
				return false;
			}
		}

		// Special-character rows use the same numbering and need a second Yes before anything is
		// written.
		if(specialCharacterMap.size()>0){
			StringBuilder spclChars=new StringBuilder();
			spclChars.append(CGHMessages.getMessage(81500));
			String arrayIdString = CGHMessages.getMessage(31005);
			String specialChars = CGHMessages.getMessage(31006);
			for(Integer i: specialCharacterMap.keySet()){
				String invalidAttrb=specialCharacterMap.get(i);
				spclChars.append(arrayIdString +(i-1)+" "+specialChars+ ""+invalidAttrb+"\n");
			}
			spclChars.append(CGHMessages.getMessage(10125));
			int confirm = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(), spclChars.toString(),CGHMessages.getMessage(5157),
					JOptionPane.YES_NO_OPTION);
			if(confirm != JOptionPane.YES_OPTION){
				return false;
			}
		}

		// Overwriting the Samples Parameters object
		if(!rowMap.isEmpty()){
			// Staged values are written only now, after both confirmations, by calling
			// setValueByKey on each staged sample row index.
			for(Integer currentArrayId:rowMap.keySet()){
				HashMap<String,String> currentRow= rowMap.get(currentArrayId);
				if(currentRow!=null && !currentRow.isEmpty()){
					Set<String> keys = currentRow.keySet();
					for(String key:keys){
						if(key!=null){
							// For IVF rows the Array ID key writes back the row's current array
							// ID, so the file cannot change it.
							if((key.equals("Array ID")) && sampleParameters.isIVF(currentArrayId)){
								sampleParameters.setValueByKey(key, sampleParameters.getArrayId(currentArrayId), currentArrayId);
							}else{
								sampleParameters.setValueByKey(key, currentRow.get(key), currentArrayId);
							}
						}
					}
				}
			}
			try{
				// Refreshes the describe-samples panel if one is registered and clears
				// IS_FROM_DESCRIBE_SAMPLES. A failure here is only logged, and the import still
				// returns true.
				DescribeSamplesParamPanel panel=(DescribeSamplesParamPanel)WorkSpace.getInstance()
						.get(CytoWorkspaceKeys.DESCRIBE_SAMPLE_PARAM_PANEL);
				if(panel!=null){
					panel.refreshData();
					WorkSpace.getInstance().set(CytoWorkspaceKeys.IS_FROM_DESCRIBE_SAMPLES, false);
				}
			}
			catch(Exception ex){
				logger.error(ex);
			}
		}
		return true;
	}

	/* Checks whether the row has any column other than the mandatory ones,
	 * IsMultiPack and ManualQCFlag.
	 */
	private boolean isValidForAlreadyImportedType(HashMap<String,Object> map){
		// For example, a file row with a Sample Notes column qualifies, while one holding only
		// mandatory columns, IsMultiPack and ManualQCFlag does not.
		boolean valid=false;
		for(String key:map.keySet()){
			if(!mandatoryCols.contains(key) && !key.equalsIgnoreCase("IsMultiPack") 
					&& !key.equalsIgnoreCase("ManualQCFlag")){
				valid=true;
				break;
			}
		}
		return valid;
	}

	/* Collects the SAF row values for the matching sample parameter row into rowMap;
	 * they are applied to the sample parameters after the whole file has been read.
	 */
	private boolean overWriteSampleParameters(
			String matchedRowId, HashMap<String,Object> safMap,  int rowCount) {

		// Stages the row for the first sample row it applies to and returns true, or returns false
		// when validation fails. If no row applies, it returns found, which stays false.
		boolean valid = true;
		String safArrayId = safMap.get("Array ID")
				.toString();
		String safGlobalDisplayName = safMap.get(
				"Global Display Name").toString();

		Boolean found=false;
		Iterator<String> i=safColMap.keySet().iterator();

		// With a null matchedRowId the loop body does nothing, so unmatched file rows return
		// false.
		for(int rowId=0; rowId<sampleParameters.getLength(); rowId++){
			HashMap<String,String> rowMapTemp= new HashMap<String,String>();
			if(matchedRowId != null){
				// For an IVF match, sample rows are compared by global display name ignoring case,
				// and the type comes from the matched row. Otherwise rows are compared by array ID
				// ignoring case, and each row supplies its own type.
				Boolean isIVFRow = sampleParameters.isIVF(Integer.parseInt(matchedRowId));
				if(isIVFRow!=null && isIVFRow)
				{
					boolean isTypeZero=false;
					if(sampleParameters.getGlobalDisplayNameById(rowId).equalsIgnoreCase(safGlobalDisplayName)){

						if(sampleParameters.getType(Integer.parseInt(matchedRowId)).equals(0)){
							isTypeZero = true;
						}

						// A type 0 row is staged only when the file row has an extra column;
						// otherwise the case is logged and the search goes on to the next sample
						// row.
						if(!isTypeZero || (isTypeZero && isValidForAlreadyImportedType(safMap))){
							valid = ValidateRow(safMap, rowCount, true,matchedRowId,isTypeZero);

							if(valid){
								// The key iterator is created once per call and used up here,
								// which works because the method returns right after staging.
								while(i.hasNext()){
									Object obj=i.next();
									if(isStatParamCol(obj.toString())) continue;
									if(isTypeZero){
										if(!mandatoryCols.contains(obj.toString())
												&& !obj.toString().equalsIgnoreCase("IsMultiPack") 
												&& !obj.toString().equalsIgnoreCase("ManualQCFlag")){
											// Type 0 rows stage only their extra columns, so the
											// mandatory values stay as they are.
											rowMapTemp.put(obj.toString(), safMap.get(obj.toString()).toString());
										}
									}else{
										rowMapTemp.put(obj.toString(), safMap.get(obj.toString()).toString());
									}
								}
								// Staged under rowId, the row found by name, which may differ from
								// matchedRowId.
								rowMap.put(rowId, rowMapTemp);
								sampleParameters.displayAll(sampleParameters.getLength(),"setValues");
								return true;
							}
							else{
								logger.error("SAF Line no: "+Integer.toString(rowId)+" skipped due to validation failed...");
								return false;
							}
						}
						else{
							logger.error("SAF Line no: "+Integer.toString(rowId)+" skipped due to row is of type already imported...");
						}
					}
				}
				else if(sampleParameters.getArrayId(rowId).equalsIgnoreCase(safArrayId)){

					boolean isTypeZero=false;

					if(sampleParameters.getType(rowId).equals(0)){
						isTypeZero = true;
					}


					if(!isTypeZero || (isTypeZero && isValidForAlreadyImportedType(safMap))){
						valid = ValidateRow(safMap, rowCount, true,matchedRowId,isTypeZero);

						if(valid){
							while(i.hasNext()){
								Object obj=i.next();
								if(isStatParamCol(obj.toString())) continue;

								if(isTypeZero){
									if(!mandatoryCols.contains(obj.toString()) 
											&& !obj.toString().equalsIgnoreCase("IsMultiPack") 
											&& !obj.toString().equalsIgnoreCase("ManualQCFlag")){
										rowMapTemp.put(obj.toString(), safMap.get(obj.toString()).toString());
									}

								}
								else{
									// Non-IVF rows keep their array ID, and a missing or empty
									// value is staged as an empty string.
									if(!obj.toString().equals("Array ID")){
										String value="";
										if(safMap.get(obj.toString())!=null && safMap.get(obj.toString()).toString().length()>0){
											value=safMap.get(obj.toString()).toString();
										}
										rowMapTemp.put(obj.toString(), value);
									}
								}
							}
							rowMap.put(rowId, rowMapTemp);
							sampleParameters.displayAll(sampleParameters.getLength(),"setValues");
							return true;
						}
						else{
							logger.error("SAF Line no: "+Integer.toString(rowId)+" skipped due to validation failed...");
							return false;
						}

					}
					else{
						logger.error("SAF Line no: "+Integer.toString(rowId)+" skipped due to row is of type already imported...");
					}
				}
			}
		}
		return found;
	}

	/**
	 * True for FE stats and FE params column names, which staging leaves out.
	 */
	private boolean isStatParamCol(String attributeName){
		if(attributeTypeMap.containsKey(attributeName))
			return true;
		return false;
	}

	/**
	 * Stops at the first failed check and records the row in invalideRows or specialCharacterMap.
	 * It also raises the matching flag for polarity, global display name and gender failures.
	 */
	private boolean ValidateRow(HashMap<String,Object> map,Integer rowNum,boolean overWrite,String rowId,boolean isTypeZero){

		boolean valid=true;

		// Type 0 rows skip the checks on the mandatory columns
		if(!isTypeZero){

			// A missing Array ID is recorded without raising a flag, so doJob shows no specific
			// dialog for it.
			if(map.get("Array ID").toString()==null || map.get("Array ID").toString().equals("")){
				invalideRows.put(rowNum, "Array ID");
				return false;
			}

			if(map.get("Polarity").toString()==null || map.get("Polarity").toString().equals("")){
				invalidPolarity=true;
				valid=false;
				invalideRows.put(rowNum, "Polarity");
				return valid;
			}

			String checkPolarity=map.get("Polarity").toString();
			// Polarity must be exactly "1" or "-1"; values such as "+1" or "1.0" fail.
			if(!(checkPolarity.equals("1") || checkPolarity.equals("-1"))){
				invalidPolarity=true;
				valid=false;
				invalideRows.put(rowNum, "Polarity");
				return valid;
			}


			valid=true;
			if(map.get("Global Display Name").toString()==null || map.get("Global Display Name").toString().equals("")){
				invalidGDN=true;
				valid=false;
				invalideRows.put(rowNum, "Global Display Name"+CGHMessages
						.getMessage(31243));
				return valid;
			}else{
				// A rejected name is listed with the reason text left in gdnErrorMsg.
				valid=validateGlobalDisplayName(map.get("Global Display Name").toString(),map.get("Array ID").toString());
				if(!valid){
					invalidGDN=true;
					invalideRows.put(rowNum, "Global Display Name"+gdnErrorMsg);
					return valid;
				}
			}

			// Attributes used for sample output folder names must not contain special characters
			String sampleAttrsForCreateFolder =  (String) ((HashMap<String,Object>)WorkSpace.getInstance().get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS)).get(CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_SAMPLE_ATTRS);
			// The setting is a colon-separated list of attribute names, such as "Red Sample:Array
			// ID". The first listed value holding special characters sends the row to
			// specialCharacterMap instead of invalideRows.
			if(sampleAttrsForCreateFolder != null){
				String[] sampleAttrs = sampleAttrsForCreateFolder.split(":");
				for(int i=0; i<sampleAttrs.length; i++){	
					String attribute = sampleAttrs[i];	
					if(map.containsKey(attribute)){
						Object value = map.get(attribute);
						if(value != null){
							boolean status = CGHUtil.checkSpecialCharsInAttributeNameForCreatingFolder(value.toString().trim());
							if(status){
								valid = false;
								specialCharacterMap.put(rowNum, attribute);
								return valid;
							}
						}
					}
				}
			}
		}

		
		// The gender check applies to type 0 rows too. The value must match an entry in the Gender
		// attribute's list exactly, including case, and the check is skipped when either value is
		// null.
		if(map.get("Gender")!=null){
			String gender=(String)map.get("Gender");
			ArrayList<String> list=CGHUtil.getAttribute("Gender").getListOfValues();
			boolean found=false;
			if(list != null && gender!=null){

				for(String genderString:list){
					if(gender.equals(genderString)){
						found=true;
					}
				}
				if(!found){
					valid=false;
					invalideRows.put(rowNum, "Gender");
					invalidGender=true;
					return valid;
				}

			}
		}


		// Status holds an Integer but is mandatory, so the String cast below sees only file text.
		String[] attributes=getOtherColumns(map);

		for(int i=0;i<attributes.length;i++){
			String attribute=attributes[i];
			String attributeValue=(String)map.get(attribute);
			MicroArrayAttribute propertyAttribute = microArrayAttributes.get(attribute);
			// Columns with no value, or with no attribute in the doJob snapshot, are not
			// type-checked.
			if(!(attributeValue==null || propertyAttribute==null)){

				if(!UtilityUtil.isValueValidForDataType(attributeValue, propertyAttribute.getDataType(), propertyAttribute.getType(), propertyAttribute.getListOfValues())){
					valid=false;
					invalideRows.put(rowNum, attribute);
					return valid;
				}
			}
		}

		return valid;
	}

	/**
	 * Returns the keys of map that are not in mandatoryCols, in the map's iteration order.
	 */
	private String[] getOtherColumns(HashMap<String,Object> map){
		Iterator<String> iter=map.keySet().iterator();
		ArrayList<String> temp=new ArrayList<String>();
		while(iter.hasNext()){
			Object obj=iter.next();
			if(mandatoryCols.contains(obj.toString())) continue;
			temp.add(obj.toString());
		}
		return CGHUtil.convertArrayListToStringArray(temp);
	}

	// Returns the row index in the Sample Parameters object and whether the
	// global display name matched as well, or null when no row matches
	private ArrayList<Object> getRowByArrayIDAndName(String safArrayId,String safGlobalDisplayName){
		ArrayList<String>globalDisplayName=new ArrayList<String>();
		ArrayList<String>globalDisplayNameAndSafArrayId=new ArrayList<String>();
		String arrayID="";
		String globalDisplayNameString="";
		// Scans sample rows in order. An IVF row reached before an exact match ends the scan, as
		// does an exact match on array ID (case-sensitive) and name (ignoring case). For example,
		// with rows 0 A/x and 1 A/y, file row A/y gives ["1", true] and A/z gives ["0", false].
		for(int i=0;i<sampleParameters.getLength();i++){
			globalDisplayNameString=sampleParameters.getGlobalDisplayNameById(i);
			arrayID=sampleParameters.getArrayId(i);
			if(sampleParameters.isIVF(i)){
				globalDisplayNameAndSafArrayId.add(""+i);
				globalDisplayName.add(""+i);
				break;
			}else if(arrayID.equals(safArrayId)){
				if(safGlobalDisplayName.equalsIgnoreCase(globalDisplayNameString)){
					globalDisplayNameAndSafArrayId.add(""+i);
					break;
				}else{
					globalDisplayName.add(""+i);
				}
			}
		}
		// setUp reads only the index at position 0; the flag sits at position 1.
		String result=null;
		Boolean isIVFRow=null;
		if(globalDisplayNameAndSafArrayId.size()>0){
			result=globalDisplayNameAndSafArrayId.get(0);
			isIVFRow=true;
		}else if(globalDisplayName.size()>0){
			result=globalDisplayName.get(0);
			isIVFRow=false;
		}
		if(result!=null){
			ArrayList<Object> rowInfo = new ArrayList<Object>();
			rowInfo.add(result);
			rowInfo.add(isIVFRow);
			return rowInfo;
		}else{
			return null;
		}
	}

	/**
	 * Returns false with gdnErrorMsg set. Message 31204 means the name is taken by a loaded
	 * microarray, by a sample row with another array ID, or earlier in this file. Message 80932
	 * means longer than 50 characters, and 80912 means special characters.
	 */
	private boolean validateGlobalDisplayName(String globalDisplayName, String arrayId){

		boolean validGlobalDisplayName=true;

		// Loaded microarrays are looked up by the trimmed name, and any hit makes the name
		// invalid.
		ArrayList<MicroArray> microArrays = WorkSpace.getInstance().getMicroArrays().getMicroArraysByName(globalDisplayName.trim());
		MicroArray microArray=null;
		if(microArrays.size() > 0){
			microArray=microArrays.get(0);
		}

		if(microArray!=null){
			validGlobalDisplayName=false;
		}

		int count = 0;
		for(int rowId = 0; rowId < sampleParameters.getLength(); rowId++){
			// For IVF rows the name is located through its position in the global display name
			// list. For other rows, a case-sensitive name match on a row with a different array ID
			// counts as a clash.
			if(sampleParameters.isIVF(rowId)){
				int index = sampleParameters.getGlobalDisplayName().indexOf(globalDisplayName);
				if(index != -1){
					if(! sampleParameters.getGlobalDisplayNameById(index).equals(globalDisplayName)){
						count++;
					}
				}
			}
			else{
				if(sampleParameters.getGlobalDisplayNameById(rowId).equals(globalDisplayName)){
					if(!sampleParameters.getArrayId(rowId).equals(arrayId)){
						count++;
					}
				}
			}
		}
		if(count >= 1){
			validGlobalDisplayName = false;
		}

		// Names repeated within the file are not allowed
		if(validGlobalDisplayName){
			// Only names without special characters are remembered. A name stored here counts as
			// used even if the length check rejects it below, so a later repeat of it gets 31204.
			if(!CGHUtil.checkSpecialCharsInName(globalDisplayName)){				
				if(GDNList.contains(globalDisplayName)){
					validGlobalDisplayName=false;
				}else{
					GDNList.add(globalDisplayName);
				}
			}
		}

		if (validGlobalDisplayName==false) {
			gdnErrorMsg="\n"+CGHMessages.getMessage(31204);
		}
		else if(globalDisplayName.length() > 50 ){
			// Reached only by names that passed the checks above; for example, a 51-character name
			// gets message 80932.
			validGlobalDisplayName = false;
			gdnErrorMsg="\n"+CGHMessages.getMessage(80932);
		}
		else if(globalDisplayName != "" &&  CGHUtil.checkSpecialCharsInName(globalDisplayName)){
			validGlobalDisplayName = false;
			gdnErrorMsg="\n"+CGHMessages.getMessage(80912);
		}

		return validGlobalDisplayName;
	}

	/**
	 * Strips the directory and the last extension, but only when the platform separator occurs: on
	 * Unix "/data/run1.saf" becomes "run1" while "run1.saf" is returned unchanged. Null is
	 * returned as null.
	 */
	public String getNameWithoutPath(String tempFile){
		String retVal=tempFile;
		if(tempFile != null){
			int sepIdx = tempFile.lastIndexOf(System.getProperty("file.separator"));
			if (sepIdx > -1) {
				retVal = tempFile.substring(sepIdx + 1);
				int extIdx = retVal.lastIndexOf(".");
				if(extIdx > -1){
					retVal = retVal.substring(0,extIdx) ;
				}
			}
		}
		return retVal;
	}

}
