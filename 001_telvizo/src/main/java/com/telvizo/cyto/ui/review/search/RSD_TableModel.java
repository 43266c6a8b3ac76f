/*
 * Supplies the rows of a record search result table from a map of column name to per-row value
 * lists, where the list under "RECS" holds record ids and fixes the row count. Columns come from
 * the WorkSpace list written by RSD_ColumnSelectionDialog, or else from DEFAULT_COLUMNS. Because
 * that list always starts with the defaults, positions 0 to 6 keep fixed meanings: 0 is the row
 * number, 1 is a checkbox and 6 is an info icon, while the other columns are looked up by header.
 * Checked rows are kept as row indices and turned into record ids on request.
 */
package com.telvizo.cyto.ui.review.search;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.ImageResource;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class RSD_TableModel extends DefaultTableModel {

	private static final long serialVersionUID = 4285490776914391896L;

	private static ImageIcon infoImage;
	static {
		URL infoImgURL = ImageResource.class.getResource("jideIcons/sinfo_16x16.png");
		infoImage = new ImageIcon(infoImgURL);
	}

	/**
	 * Entries 2 to 5 are the header keys that setModelData renames incoming data to, so lookups by
	 * header find those values.
	 */
	public static String[] DEFAULT_COLUMNS = {
			CGHMessages.getMessage(80473), "Select",
			CGHMessages.getMessage(81397),
		    CGHMessages.getMessage(80139),
		    CGHMessages.getMessage(81257),
			CGHMessages.getMessage(81398),
			CGHMessages.getMessage(81399)
	};

    private String[] columns = DEFAULT_COLUMNS;
    private HashMap<String, List<String>> data;
    private ArrayList<Integer> checkedRecords;
    
    public RSD_TableModel(HashMap<String, List<String>> data) {
        super();
        
        // A null or empty map still gets an empty map and checked list, so getRowCount returns 0
        // and setValueAt has a list to update.
        if (data == null || data.isEmpty()) {
            this.data = new HashMap<String, List<String>>();
            checkedRecords = new ArrayList<Integer>();
        }
        else {
        	setModelData(data);
        }

        @SuppressWarnings("unchecked")
		List<String> list = (List<String>) WorkSpace.getInstance().get(CytoWorkspaceKeys.ADDED_COLUMNS_IN_SEARCH_RECORD_DIALOG);
        if (list != null && !list.isEmpty()) {
        	columns = list.toArray(new String[] {});
        }
    }
    
	@Override
	public int getRowCount() {
		if (data != null && !data.isEmpty()) {
            List<String> list = data.get("RECS");
            if (list != null)
            	return list.size();
		}
		return 0;
	}
	
	public String getRecordId(int row) {
        if (row >= 0 && data != null && !data.isEmpty()) {
            List<String> list = data.get("RECS");
            if (list != null && list.size() > row)
                return list.get(row);
        }
        return null;
	}
	
	/**
	 * Returns null rather than an empty list when nothing is checked, and skips rows that have no
	 * record id. Example: checking row 2 and then row 0 gives the ids at RECS positions 2 and 0,
	 * in that order.
	 */
	public ArrayList<String> getCheckedRecordIds() {
		if (checkedRecords != null && !checkedRecords.isEmpty()) {
			ArrayList<String> recIds = new ArrayList<String>();
			for (int i=0; i<checkedRecords.size(); i++) {
				String recId = getRecordId(checkedRecords.get(i));
				if (recId != null)
					recIds.add(recId);
			}
			return recIds;
		}
		return null;
	}
	
	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}
	
	/**
	 * Types are fixed by position, so appended attribute columns past index 6 render as String.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
	        case 0: return Integer.class;
	        case 1: return Boolean.class;
	        case 2: return String.class;
	        case 3: return String.class;
	        case 4: return String.class;
	        case 5: return String.class;
	        case 6: return ImageIcon.class;
        }
	    return String.class;
	}
	
	@Override
    public boolean isCellEditable(int row, int column) {
        if (column == 1) {
            return true;
        }
        else {
            return false;
        }
    }
	
	@Override
	public Object getValueAt(int row, int column) {
	    if (column == 1) {
	        return checkedRecords.contains(row);
	    }
	    else if (column == 0) {
	    	// Row numbers shown to the user are 1-based.
	    	return (row+1);
	    }
	    else if (column == 6) {
			return infoImage;
	    }
        // Every other column is looked up by its header text. A missing or too-short list shows an
        // empty string.
        List<String> list = data.get(getColumnName(column));
        if (list != null && list.size() > row)
            return list.get(row);
        return "";
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int column) {
	    if (column == 1) {
	        // Removing by Integer.valueOf removes the row number as a value, not as a list
	        // position. The indexOf test keeps a row from being added twice.
	        int indexOf = checkedRecords.indexOf(row);
	        boolean selected = Boolean.TRUE.equals(aValue);
	        if (selected && indexOf < 0)
	            checkedRecords.add(row);
	        else if (!selected && indexOf >= 0)
	            checkedRecords.remove(Integer.valueOf(row));
	    }
	}

	public void setColumns(String[] columns) {
		this.columns = columns;
	}

	/**
	 * The passed map is changed in place: the GDN, METHOD, USER and DATE lists move to their
	 * header-text keys. All checks are cleared because the old row indices would not match the new
	 * rows.
	 */
	public void setModelData(HashMap<String, List<String>> data) {
		this.data = data;
	    if (checkedRecords == null)
	    	checkedRecords = new ArrayList<Integer>();
	    else
	    	checkedRecords.clear();
	    if (this.data != null) {
		    List<String> list = this.data.remove("GDN");
		    if (list != null)
		    	this.data.put(CGHMessages.getMessage(81397), list);
		    list = this.data.remove("METHOD");
		    if (list != null)
		    	this.data.put(CGHMessages.getMessage(80139), list);
		    list = this.data.remove("USER");
		    if (list != null)
		    	this.data.put(CGHMessages.getMessage(81257), list);
		    list = this.data.remove("DATE");
		    if (list != null)
		    	this.data.put(CGHMessages.getMessage(81398), list);
		    
	    }
		fireTableDataChanged();
	}

}
