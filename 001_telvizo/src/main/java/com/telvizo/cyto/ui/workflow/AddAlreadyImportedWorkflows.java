/*
 * Builds the sample table shown when arrays that are already imported are reanalyzed.
 * reanalyzeSamples reads the pipe-separated array ids and analysis method ids from the workspace.
 * It returns null with a warning when no selected array has a non-expression design, and otherwise
 * hands the ids to setTableValues. That method drops ids the workspace does not know, together
 * with their record ids, and builds one 19-column row per kept array. It then updates the selected
 * and reanalyzed id lists and registers the rows with SampleParameters. Last, it stores each
 * array's extra attributes, merged with its record's attribute values, at the sample indexes that
 * follow the rows already present.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class to add already imported workflows to workflow list.
 */

public class AddAlreadyImportedWorkflows {

    private WorkSpace workSpace = WorkSpace.getInstance();
    SampleParameters sampleParameters = SampleParameters.getInstance();
    /**
     * Attribute names that already have their own table column, so setTableValues leaves them out
     * of each sample's extra values map; filled by initKeyList.
     */
    private ArrayList<String> keyList = new ArrayList<String>();
    private static Logger objLogger = Logger.getLogger(AddAlreadyImportedWorkflows.class.getName());


    /**
     * Adds already imported workflows
     */
    public Object[][] reanalyzeSamples() {

        // Adds 11 keys in the key list.
        initKeyList();
        // Both values are pipe-separated strings such as "A1|A2"; with no selected arrays the
        // method returns null without showing any dialog.
        String arrArrayIds = (String)workSpace.get(CytoWorkspaceKeys.SELECTED_ARRAY_IDS);
        String allPipeSeparatedMethodIds = (String) workSpace.get(CytoWorkspaceKeys.SELECTED_ANALYSIS_METHODS);
        if (null != arrArrayIds) {
            String[] arrayIds = CGHUtil.convertPipeSeperatedStringToStringArray(arrArrayIds); // Array ID string
            String[] analysisMethodIds = CGHUtil.convertPipeSeperatedStringToStringArray(allPipeSeparatedMethodIds);
            if (arrayIds != null && arrayIds.length > 0 && analysisMethodIds != null && analysisMethodIds.length > 0) {

				/* throw warning if only expression arrays are selected */
				boolean anyNonExpressionArray = false;
				MicroArrays allArrays = workSpace.getMicroArrays();
				// The loop stops at the first found array whose design type is not "expression"
				// (compared case-insensitively); ids missing from the workspace count for neither
				// side, so a selection of only unknown ids also gets the warning.
				for (int i = 0; i < arrayIds.length && !anyNonExpressionArray; i++) {
					MicroArray oMicroArray = allArrays.getMicroArrayByID(arrayIds[i]);
					if (oMicroArray != null && !"expression".equalsIgnoreCase(oMicroArray.getDesign().getType()))
						anyNonExpressionArray = true;
				}
				if (!anyNonExpressionArray) {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
							.getMessage(30653));
					return null;
				}

				/* clear the selected analysis method ids */
                Boolean isAnalysisTypeFound;

                List<Workflow> availableWorkflows = workSpace.getWorkflows().getWorkflowListByType(
                                                            CGHUtil.getApplicationContextName((Integer) workSpace.get(21185)));
                if (availableWorkflows != null) {
                    // Whether or not a workflow id matches, each entry is set to "", so when the
                    // workflow list is non-null every row's column 3 starts empty; when it is null
                    // the ids pass through unchanged.
                    for (int k = 0; k < analysisMethodIds.length; k++) {
                        isAnalysisTypeFound = false;
                        String analysisName = analysisMethodIds[k];
                        for (int i = 0; i < availableWorkflows.size(); i++) {
                            if (null != analysisName && analysisName.equals(availableWorkflows.get(i).getId())) {
                                isAnalysisTypeFound = true;
                                analysisMethodIds[k] = "";
                            }
                        }

                        if (!isAnalysisTypeFound)
                            analysisMethodIds[k] = "";
                    }
                }

                return setTableValues(arrayIds, analysisMethodIds);
            }
        }
        return null;
    }

    /**
     * Appends to the instance list on every call, so the filtering in setTableValues depends on
     * reanalyzeSamples having run this first.
     */
    private void initKeyList() {
        keyList.add("Global Display Name");
        keyList.add("Polarity");
        keyList.add("Reference");
        keyList.add("Green Sample");
        keyList.add("Red Sample");
        keyList.add("Gender");
        keyList.add("Image Name");
        keyList.add("Image Note");
        keyList.add("Status");
        keyList.add("Array ID");
        keyList.add("barcode");
    }

    /**
     * This method received the array ids and analysis method ids that are used for re analyze or normalize samples.
     * This method internally calls the setSampleParameters() method of Sample Parameters.
     *
     * @param arrayIds
     * @param analysisMethodIds
     */
    private Object[][] setTableValues(String[] arrayIds, String[] analysisMethodIds) {
        int numberOfRows = arrayIds.length;
        // Number of samples already held by SampleParameters; the extra values of the new rows are
        // stored from this index on, after the existing ones.
        int previousCount = sampleParameters.getLength();
        boolean success = true;

        //get all microarrays.
        MicroArrays arrList = workSpace.getMicroArrays();
        String id = null;
        final List<String> arrIDList = new ArrayList<String>(Arrays.asList(arrayIds));

        // first check if array exist it in the database. If not exist remove row and show message.
        for (int j = 0; j < numberOfRows; j++) {
            // Each id missing from the workspace is removed by value from arrIDList (its first
            // occurrence) and lowers numberOfRows by one, so later loops read only arrIDList
            // entries.
            id = arrayIds[j];
            MicroArray arr = arrList.getMicroArrayByID(id);
            if (null == arr) {
                success = false;
                String remove = arrayIds[j];
                numberOfRows--;
                arrIDList.remove(remove);
            }
        }
        // the arrays kept are the ones selected from now on, their records in the same order
        workSpace.set(CytoWorkspaceKeys.SELECTED_ARRAY_IDS, CGHUtil.convertArrayListToString(arrIDList));
        String[] selectedRecords = CGHUtil.convertPipeSeperatedStringToStringArray((String) workSpace
                .get(CytoWorkspaceKeys.SELECTED_RECORD_IDS));
        if (!success && selectedRecords != null) {
            List<String> keptRecords = new ArrayList<String>();
            // Record ids are paired with array ids by position: arrays "A|B|C" with records
            // "r1|r2|r3" and B missing give arrays "A|C" and records "r1|r3".
            for (int j = 0; j < arrayIds.length && j < selectedRecords.length; j++) {
                if (arrIDList.contains(arrayIds[j])) {
                    keptRecords.add(selectedRecords[j]);
                }
            }
            workSpace.set(CytoWorkspaceKeys.SELECTED_RECORD_IDS, CGHUtil.convertArrayListToString(keptRecords));
        }

        if (!success) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages
                    .getMessage(32154));
        }

        // Columns: 0 display name, 3 analysis method, 7 barcode, 8 and 9 sample names, 10 gender,
        // 11 dye label, 12 to 15 status, image name, image note and file path, 16 single-dye flag;
        // 17 and 18 stay null.
        Object[][] cellData = new Object[numberOfRows][19];
        StringBuilder builder = new StringBuilder();
        String[] recordids = CGHUtil.convertPipeSeperatedStringToStringArray((String) workSpace
                .get(CytoWorkspaceKeys.SELECTED_RECORD_IDS));
        //set the Arr Data with array parameter.
        for (int i = 0; i < numberOfRows; i++) {
            String ID = arrIDList.get(i);
            MicroArray arr = arrList.getMicroArrayByID(ID);
            // Runs before column 12 reads Status, so the column shows the rewritten value.
            overwriteStatusFieldinMicroarray(arr); // update the Status
            String notSeleted = "Ready";
            String genomeBuildName = arr.getDesign().getGenomeBuild();
            String greenSample = arr.getAttribute("Green Sample");
            String redSample = arr.getAttribute("Red Sample");
            String dispName = arr.getAttribute("Global Display Name");
            // The global display name is shown only when it contains "_M"; otherwise the array's
            // own name is used.
            boolean isGivenName = dispName.contains("_M");
            String displayname = arr.getName();
            if (isGivenName) {
                displayname = dispName;
            }
            cellData[i][0] = displayname;
            cellData[i][1] = 0;
            cellData[i][2] = arr.getAttribute("Polarity");
            cellData[i][3] = analysisMethodIds[i];
            cellData[i][4] = arr.getDesignIdentifier();
            cellData[i][5] = genomeBuildName;
            cellData[i][6] = notSeleted;
            cellData[i][7] = arr.getAttribute("barcode");
            cellData[i][8] = (greenSample == null) ? "" : greenSample;
            cellData[i][9] = (redSample == null) ? "" : redSample;
            cellData[i][10] = arr.getAttributes().getProperty("Gender");
            // Polarity "1" gives the green Cy3 label, "-1" the red Cy5 label, and any other value
            // an empty cell.
            if (arr.getAttribute("Polarity").equals("1"))
                cellData[i][11] = "Green Sample (Cy3)";
            else if (arr.getAttribute("Polarity").equals("-1"))
                cellData[i][11] = "Red Sample (Cy5)";
            else
                cellData[i][11] = "";
            cellData[i][12] = arr.getAttributes().getProperty("Status");
            cellData[i][13] = arr.getAttributes().getProperty("Image Name");
            cellData[i][14] = arr.getAttributes().getProperty("Image Note");
            cellData[i][15] = arr.getAttributes().getProperty("File Path");

            boolean isSingleDye = false;
            // The record is taken by row index from the pruned record list; the flag is true only
            // when the design name is a single-cell amadid and the record's method is single-cell,
            // and any exception during the lookup leaves it false.
            String recordId = (recordids != null && i < recordids.length) ? recordids[i] : null;
            try {
                com.telvizo.cgh.dal.entity.Record record = WorkSpace.getInstance().getRecords().getRecordById(recordId);
                Design design = record.getMicroArray().getDesign();
                String methodName = record.getAnalysisSettings().getMethodName();
                if (CytoUtil.isSingleCellAmadid(design.getName()) && (CytoUtil.isSingleCellMethod(methodName)))
                    isSingleDye = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            cellData[i][16] = isSingleDye;
            cellData[i][17] = null;
            cellData[i][18] = null;
        }

        // When getCount(0) is non-zero, the kept input ids are appended to the earlier reanalyzed
        // list and stored under both keys. For example, "A|B" plus {C} gives "A|B|C".
        if (sampleParameters.getCount(0) != 0) {
            // store in work space
            String[] ids = new String[0];
            if (null != workSpace.get(CytoWorkspaceKeys.REANALYZED_ARRAY_IDS)) {
                // prevoiusly re analyzed list exist.
                ids = CGHUtil.convertPipeSeperatedStringToStringArray((String) workSpace
                        .get(CytoWorkspaceKeys.REANALYZED_ARRAY_IDS));
            }
            ArrayList<String> arrayIdlist = new ArrayList<String>(arrayIds.length + ids.length);
            arrayIdlist.addAll(Arrays.asList(ids));
            arrayIdlist.addAll(arrIDList);
            // Every element except the last is followed by "|", and the last one is appended on
            // its own, so there is no trailing separator. The list is never empty because the
            // earlier reanalyzed rows that getCount(0) counts are in it.
            for (int k = 0; k < arrayIdlist.size() - 1; k++) {
                builder.append(arrayIdlist.get(k));
                builder.append("|");
            }
            builder.append(arrayIdlist.get(arrayIdlist.size() - 1));
            workSpace.set(CytoWorkspaceKeys.REANALYZED_ARRAY_IDS, builder.toString());
            workSpace.set(CytoWorkspaceKeys.SELECTED_ARRAY_IDS, builder.toString());
        } else {
            // With no earlier reanalyzed rows, the reanalyzed list becomes just the kept selection
            // written above.
            workSpace.set(CytoWorkspaceKeys.REANALYZED_ARRAY_IDS, workSpace
                    .get(CytoWorkspaceKeys.SELECTED_ARRAY_IDS));
        }
        //create new data table.
        Object[][] cellDataProcessed = sampleParameters.setSampleParameters(cellData.length, cellData);
        int count = previousCount;
        for (int i = 0; i < numberOfRows; i++) {
            MicroArray arr = arrList.getMicroArrayByID(arrIDList.get(i));
            Properties props = arr.getAttributes();
            Set keys = props.keySet();
            String[] allRecordId = CGHUtil.convertPipeSeperatedStringToStringArray((String) WorkSpace.getInstance().get(
                    CytoWorkspaceKeys.SELECTED_RECORD_IDS));
            // count starts at previousCount and rises by one per row, so row i fills the extra
            // values map at index previousCount + i.
            HashMap hashMap = sampleParameters.getOtherValues(count);
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                Object key = it.next();
                // Attributes shown in their own columns are skipped; all others go into the map.
                if (!(keyList.contains(key))) {
                    // Check for SpikeIn
                    if (key.equals("Spike-In")) {
                        // A Spike-In value is dropped only when the row's record maps to this same
                        // array, the identifier list loads, and the value either is not a known
                        // spike-in name or differs from the record's own Spike-In property; if the
                        // list fails to load, the value is kept.
                        String spikeInPropValue = (String) props.get(key);
                        if(null != spikeInPropValue && null != allRecordId && i < allRecordId.length) {
                            // Check if it belongs to same records
                            com.telvizo.cgh.dal.entity.Record rec = WorkSpace.getInstance().getRecords().getRecordById(allRecordId[i]);
                            if(null != rec) {
                                // MicroArray id.
                                String mapedArrayId = rec.getArrayID();
                                if(null != mapedArrayId && mapedArrayId.equals(arr.getId())) {
                                    //check spikeIn's name
                                    List<String> spkIns = null;
                                    try {
                                        spkIns = (List<String>) PersistenceManager.getReference().getValue("SpikeIn", null, "GET_ALL_SPIKEIN_IDENTIFIERS_NAME", null);
                                    } catch (CGHException | IncompleteImportException e) {
                                        e.printStackTrace();
                                    }
                                    // skip unknown spike in names and values differing from the record spike in value
                                    if(null != spkIns && (!spkIns.contains(spikeInPropValue)
                                            || !spikeInPropValue.equals(rec.getProperties().get("Spike-In")))) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                    hashMap.put(key.toString(), props.get(key));
                }
            }
            try {
                // Record attribute values are put after the array attributes, so a key present in
                // both ends with the record's value; any failure, including no record id for this
                // row, is logged and the row keeps only the array attributes.
                HashMap<String, Object> recordAttributeValuesMap = (HashMap<String, Object>) PersistenceManager
                        .getReference().getValue("Record", null,
                                "ALL_RECORD_ATTRIBUTES_VALUES", allRecordId[i]);
                if (recordAttributeValuesMap != null)
                    hashMap.putAll(recordAttributeValuesMap);
            } catch (Exception e) {
                objLogger.error(new CGHException(e));
            }
            sampleParameters.setOtherValues(hashMap, count++);
        }
        return cellDataProcessed;
    }

    /**
     * @param arr a single microarray object
     */
    private void overwriteStatusFieldinMicroarray(MicroArray arr) {

        // Status "4" is left alone; any other value is replaced with the numeric status for
        // "Imported" and the array is persisted, and a persistence failure is only printed while
        // the in-memory change stays.
        if (arr.getAttributes().getProperty("Status").equalsIgnoreCase("4") == false) {
            arr.getAttributes().setProperty("Status", "" + sampleParameters.getStatusByValue("Imported"));
            try {
                PersistenceManager.getReference().setValue("MicroArray", arr.getId(), "", arr,
                        null);
            } catch (CGHException e) {
                e.printStackTrace();
            }
        }
    }
}
