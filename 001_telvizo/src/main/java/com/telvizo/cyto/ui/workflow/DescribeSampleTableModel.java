/*
 * Serves sample rows from the shared SampleParameters singleton to a Swing table, one column per
 * header string. The constructor removes some "Spike-In" entries from each row's extra-value map,
 * then fixes the column headers and loads custom attribute names from persistence. getValueAt and
 * setValueAt choose a SampleParameters field by comparing the column header with localized message
 * texts, and any other header is read from or written to that row's extra-value map. Editability
 * is decided per cell and can record a row-to-column choice in the shared describeTableModelMap,
 * which later calls read back. Edits to the reference column and the polarity column each update
 * the other field.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the sample information table.
 */
public class DescribeSampleTableModel extends AbstractTableModel {

	public DescribeSampleTableModel(ArrayList<String> sampleHeaders, HashMap<String,String> statsParamTypes,boolean showReference) {
		
		// The sampleParameters field initializer has already run by this point, because instance
		// field initializers run before the constructor body.
		if(sampleParameters.getOtherValues() != null && 
				 sampleParameters.getOtherValues().size() > 0) {
			// Each element is one row's map; its "Spike-In" entry is dropped only when the
			// persistence lookup in islegalIdentifier returns true for that entry's value.
			sampleParameters.getOtherValues().forEach(action -> {
				if(action.containsKey("Spike-In")) {
					if(islegalIdentifier(action.get("Spike-In"))) {
						action.remove("Spike-In");
					}
				}
			});
			
		}		
		
		statsParamsTypeMap = statsParamTypes;
		this.showReference = showReference;
		// Must follow the assignment of showReference, because the mandatory list it builds
		// depends on that flag.
		initMandatoryColumnList(); // Mandatory columns are initialized
		String[] others = null;

		// Use the given headers, or the mandatory columns when none are given
		if (sampleHeaders != null && sampleHeaders.size() != 0) {
			// Copies the given headers into an array in their list order; an empty or null list
			// falls back to the mandatory columns.
			others = new String[sampleHeaders.size()];
			int counter = 0;
			for (String str : sampleHeaders) {
				others[counter++] = str;
			}
		} else {
			others = CGHUtil.convertArrayListToStringArray(mandatoryCols);
		}
		
		setColumns(others);
		try {
			// The result is cast without a check; if the lookup throws, the stack trace is printed
			// and the field stays null.
			sampleAndRecordAttributes = (ArrayList<String>) PersistenceManager.getReference().getValue("Attributes", null, "GET_ALL_CUSTOM_SAMPLE_AND_RECORD_ATTRIBUTE_NAMES", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return getColumns().length;
	}

	/**
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {

		// A null display name means no samples are loaded, so the table shows no rows.
		if (sampleParameters.globalDisplayName == null)
		{
			return 0;
		}
		else
		{
			return sampleParameters.getLength();
		}

	}
	
	/**
	 * Matches headers case-insensitively and returns the first match, or -1 when no header
	 * matches.
	 */
	public int getColumnIndex(String columnHeader)
	{
		for(int i = 0; i < columns.length; i ++)
		{
			if(columns[i].equalsIgnoreCase(columnHeader))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */

	@Override
	public Object getValueAt(int row, int col) {

		// Headers are matched case-sensitively against message texts, in a fixed order. Any
		// exception, including an out-of-range column index, makes the cell show an empty string.
		try
		{
			if (columns[col].equals(CGHMessages.getMessage(81250)))
		{
			return sampleParameters.getStatusByValue(sampleParameters.getStatus(row));
		}
		else if (columns[col].equals(CGHMessages.getMessage(81397)))
		{
			return sampleParameters.getGlobalDisplayNameById(row);
		}
		else if (columns[col].equals(CGHMessages.getMessage(81726)))
		{
			return sampleParameters.getReference(row);
		}
		else if (columns[col].equals(CGHMessages.getMessage(83181)))
		{
			return sampleParameters.getGreenSample(row);
		}
		else if (columns[col].equals(CGHMessages.getMessage(83182)))
		{
			return sampleParameters.getRedSample(row);
		}
		else if (columns[col].equals(CGHMessages.getMessage(80574)))
		{
			return sampleParameters.getGender(row);
		}
		else if (columns[col].equals(CGHMessages.getMessage(82653)))
		{
			return sampleParameters.getPolarity(row);
		}
		else if (columns[col].equals(CGHMessages.getMessage(83183)))
		{
			return sampleParameters.getArrayId(row);
		}
		else if (columns[col].equals(CGHMessages.getMessage(82643)))
		{
			return sampleParameters.getImageNote(row);
		}
		else
		{
			if (sampleParameters.otherValues.isEmpty()) {
				return "";
			} else {
				// Looks the row's extra map up by header text; a header with no entry in that map
				// gives null.
				return sampleParameters.getOtherValues(row).get(getColumnName(col).toString());
			}
		}
		}
		catch(Exception E)
		{
			return "";
		}


	}

	/**
	 * 
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */

	public Class<?> getColumnClass(int i) {
		// return value
		return Object.class;
	}

	/**
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int col) {
		return getColumns()[col];
	}

	/**
	 * 
	 * Sets the columns for the table.
	 * 
	 * @param a
	 *            Array of Strings representing the column headers.
	 */


	public void setColumns(String[] a) {
		this.columns = a;
	}

	/**
	 * 
	 * Returns the columns for the table.
	 * 
	 * @return
	 */
	public String[] getColumns() {
		return columns;
	}

	/**
	 * 
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		return checkEditableColumn(row, col);

	}

	/**
	 * Checks run in a fixed order: the three fixed read-only columns, then columns named in
	 * statsParamsTypeMap, then the rules for rows of type 0. Rows of every other type are editable
	 * everywhere else.
	 */
	private boolean checkEditableColumn(int row, int col) {
		boolean editable = false;

		String colName = columns[col];

		if (colName.equals(CGHMessages.getMessage(81397)) ||
				colName.equals(CGHMessages.getMessage(83183))
				|| colName.equals(CGHMessages.getMessage(81250))) {
			editable = false;

		}
		else if(isFromStatParams(col)){      
				editable = false;  
		} 
		else{
			if (sampleParameters.getType(row).equals(0)) {

				if(colName.equals("Spike-In")) {
					editable = false;
				}
				else if(sampleParameters.describeTableModelMap.containsKey(row) && sampleParameters.describeTableModelMap.get(row).equals(this.getColumnName(col))){
					editable = true;
				}
				else if(!isColValidforReanalyzedType(row,col,this.getColumnName(col))) {
					editable = false;
				}else{
					editable = true;
				}
				
			} else {
				editable = true;
			}

		}
		return editable;
	}

	
	private boolean isFromStatParams(int colIndex){
		if(statsParamsTypeMap.containsKey(this.getColumnName(colIndex))){
			return true;
		}
		return false;
	}
	/**
	 * Both sample cells must be non-null and blank after trimming. A header that is absent gives
	 * index -1, and getValueAt turns the resulting exception into "", so that cell counts as
	 * blank.
	 */
	private boolean isColValidforReanalyzedType(int row,int column, String colName) {
		if(	(getValueAt(row,this.getColumnIndex(CGHMessages.getMessage(83181))) != null 
				&& getValueAt(row,this.getColumnIndex(CGHMessages.getMessage(83182))) != null) 
				&& (getValueAt(row,this.getColumnIndex(CGHMessages.getMessage(83181))).toString().trim().isEmpty()
						&& getValueAt(row,this.getColumnIndex(CGHMessages.getMessage(83182))).toString().trim().isEmpty())) {
			// Polarity is compared as text, so only the integer values 1 and -1 match the
			// constants.
			if((String.valueOf(sampleParameters.getPolarity(row)).equals(POLARITY_ONE) && CGHMessages.getMessage(83181).equals(colName))) {
				sampleParameters.describeTableModelMap.put(row,colName);
				return true;
			}		else if((String.valueOf(sampleParameters.getPolarity(row)).equals(POLARITY_MINUS_ONE) && CGHMessages.getMessage(83182).equals(colName))) {
				sampleParameters.describeTableModelMap.put(row,colName);
				return true;
			}
			
		}
		return false;
			
	}

	/**
	 * 
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int col) {
		// After this step the value is always a trimmed String, or "" for null.
		if (value == null) {
			value = "";
		}
		else if (value != null)
		{
			value = value.toString().trim();
		}

		if (columns[col].equals(CGHMessages.getMessage(81250))) {
			sampleParameters.setStatus(sampleParameters.getStatusByValue(value.toString()), row);
		}else if(columns[col].equals(CGHMessages.getMessage(81397))){
			sampleParameters.setGlobalDisplayNameById(value.toString(), row);
		}
		else if (columns[col].equals(CGHMessages.getMessage(81726))) {
			sampleParameters.setReference(value.toString(), row);
			// The reference text also sets polarity. The message-83181 text or "Green Sample"
			// gives 1, the message-83182 text or "Red Sample" gives -1, and any other text also
			// gives 1.
			if (CGHMessages.getMessage(83181).equals(value.toString()) || "Green Sample".equals(value.toString())) {
				sampleParameters.setPolarity(Integer.parseInt(POLARITY_ONE), row);
			} else if (value.toString().equals(CGHMessages.getMessage(83182)) || "Red Sample".equals(value.toString())) {
				sampleParameters.setPolarity(Integer.parseInt(POLARITY_MINUS_ONE), row);
			} else {
				sampleParameters.setPolarity(1, row);
			}

		} else if (columns[col].equals(CGHMessages.getMessage(83181))) {
			sampleParameters.setGreenSample(value.toString(), row);
		} else if (columns[col].equals(CGHMessages.getMessage(83182))) {
			sampleParameters.setRedSample(value.toString(), row);
		} else if (columns[col].equals(CGHMessages.getMessage(80574))) {
			sampleParameters.setGender(value.toString(), row);
		} else if (columns[col].equals(CGHMessages.getMessage(82653))) {
			// Non-numeric text makes parseInt throw here, before the reference is changed.
			sampleParameters.setPolarity(Integer.parseInt(value.toString()),row);

			// The text "1" sets the reference to the message-83181 text, "-1" sets it to the
			// message-83182 text, and any other number clears it.
			if (value.equals(POLARITY_ONE) || value.equals(Integer.parseInt(POLARITY_ONE))) {
				sampleParameters.setReference(CGHMessages.getMessage(83181), row);
			} else if (value.equals(POLARITY_MINUS_ONE) || value.equals(Integer.parseInt(POLARITY_MINUS_ONE))) {
				sampleParameters.setReference(CGHMessages.getMessage(83182), row);
			} else {
				sampleParameters.setReference("", row);
			}
		} else if (columns[col].equals(CGHMessages.getMessage(83183))) {
			sampleParameters.setArrayId(value.toString(), row);
		}
		else if(columns[col].equals(CGHMessages.getMessage(82643))){
			sampleParameters.setImageNote(value.toString(), row);
		}
		else
		{
			// The row's extra map is changed in place and then stored back for that row.
			HashMap hm = (HashMap) sampleParameters.getOtherValues().get(row);
			hm.put(getColumnName(col), value);
			sampleParameters.setOtherValues(hm, row);

		}

		// Only this cell is reported as changed, even when the paired reference or polarity field
		// was also updated.
		fireTableCellUpdated(row, col);
	}

	/**
	 * With showReference the list has seven headers ending in "Spike-In"; without it, three.
	 */
	private void initMandatoryColumnList() {
		mandatoryCols = new ArrayList<String>();
		if(showReference) {
		mandatoryCols.add(CGHMessages.getMessage(81397));
		mandatoryCols.add(CGHMessages.getMessage(81726));

		mandatoryCols.add(CGHMessages.getMessage(83181));

		mandatoryCols.add(CGHMessages.getMessage(83182));
		mandatoryCols.add(CGHMessages.getMessage(81250));
		mandatoryCols.add(CGHMessages.getMessage(80574));
		mandatoryCols.add("Spike-In");}
		else {
			mandatoryCols.add(CGHMessages.getMessage(81397));
			mandatoryCols.add(CGHMessages.getMessage(81250));
			mandatoryCols.add(CGHMessages.getMessage(80574));
		}
	}
	/**
	 * Returns false when the persistence lookup throws.
	 */
	private boolean islegalIdentifier(String identifier) {
		boolean isLegalIdentifier = false;
	
		try {
		    isLegalIdentifier =  (Boolean)PersistenceManager.getReference().getValue("SpikeIn", "", "FIND_SPIKEIN_IDENTIFIER_IS_DISABLED_IN_DB", identifier);
		} catch ( CGHException | IncompleteImportException e) {
			e.printStackTrace();
		}

		return isLegalIdentifier;
	}
	/**
	 * The SampleParameters that contain all other information to display in the tables.
	 */
	private SampleParameters sampleParameters = SampleParameters.getInstance();

	/**
	 * Serializable
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Keys are column headers; any column named here is read-only.
	 */
	private HashMap<String,String> statsParamsTypeMap = null;
	private ArrayList<String>mandatoryCols=null;
	private String[] columns=null;
	boolean showReference = false;
	private ArrayList<String> sampleAndRecordAttributes;

	/**
	 * Constant for the polarity value for reference column in the table
	 */
	private static final String POLARITY_ONE = "1";
	/**
	 * Polarity constants are kept as text so they can be compared with String.valueOf(polarity)
	 * and parsed when stored.
	 */
	private static final String POLARITY_MINUS_ONE = "-1";

}
