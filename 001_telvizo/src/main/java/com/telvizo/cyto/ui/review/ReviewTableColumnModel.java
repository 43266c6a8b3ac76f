/*
 * Column model that can hide columns and show them again in their old position. allTableColumns
 * keeps every added column in display order, while the inherited tableColumns holds only the
 * visible ones. Hiding removes a column from the visible list only, and removeColumn drops it from
 * both. moveColumn mirrors each move into the full list and saves the header order in the
 * WorkSpace under key 31796. setColumnRenderer picks a renderer and width for each visible column
 * by its header text.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CGHViews;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Table column model that keeps hidden columns so they can be shown again
 */
public class ReviewTableColumnModel extends DefaultTableColumnModel {
    
    /**
     * generated serialVersionUID
     */
    private static final long serialVersionUID = -438280999980369061L;
    
    /**
     * Full ordered list, hidden columns included. Visible columns are kept in the same relative
     * order.
     */
    protected Vector allTableColumns = new Vector();
    
    private ArrayList<String> colList = new ArrayList<String>();
    private NewReviewUI reviewDlg = null;

    /**
     * Looks up the registered review view, so that view must exist before this model is created.
     */
    ReviewTableColumnModel() {
        reviewDlg = (NewReviewUI) ((CGHViews.CGHViewWrapper) CGHUIManager.getInstance().getCGHComponent(
                "view_JideReviewDialog")).getViewComponent();
    }
    
    public void setColumnVisible(TableColumn column, boolean visible) {
        if (!visible) {
            // Only the visible list loses the column; allTableColumns still holds it, so it can be
            // shown again.
            super.removeColumn(column);
        } else {
            // Walks both lists together; t1Index counts the visible columns that come before the
            // target in full order, which gives its insert position. For example, with full
            // [A,B,C], visible [A,C] and showing B: A matches, so t1Index = 1. B is then appended
            // to give [A,C,B] and moved from 2 to 1, giving [A,B,C].
            int t1Index = 0;
            int t1Size = this.tableColumns.size();
            int t2Size = allTableColumns.size();
            TableColumn t1e = null;
            for (int i = 0; i < t2Size;) {
                TableColumn t2e = (TableColumn) allTableColumns.get(i);
                if (t1Index < t1Size) {
                    t1e = tableColumns.get(t1Index);
                } else {
                    t1e = null;
                }
                if (t2e == column) {
                    // A column that is already visible at that position is left alone.
                    if (t1e != column) {
                        // The super calls keep allTableColumns and the saved order unchanged.
                        super.addColumn(column);
                        super.moveColumn(this.tableColumns.size() - 1, t1Index);
                    }
                    break;
                }
                if (t2e == t1e) {
                    t1Index++;
                }
                i = i + 1;
            }
        }
        
    }
    
    public void setAllColumnsVisible() {
        int size = allTableColumns.size();
        TableColumn t1e = null;
        // Fills gaps in full-list order. For example, with full [A,B,C] and visible [C]: at i = 0,
        // A is added and moved to 0, giving [A,C]. At i = 1, B is added and moved to 1, giving
        // [A,B,C]. At i = 2, C already matches.
        for (int i = 0; i < size; i++) {
            if (i < tableColumns.size()) {
                t1e = tableColumns.get(i);
            } else {
                t1e = null;
            }
            TableColumn t2e = (TableColumn) allTableColumns.get(i);
            if (t1e != t2e) {
                super.addColumn(t2e);
                super.moveColumn(tableColumns.size() - 1, i);
            }
        }
    }
    
    public TableColumn getColumnByModelIndex(int modelIndex) {
        // Searches hidden columns too; returns null when no column has that model index.
        for (int i = 0; i < allTableColumns.size(); i++) {
            TableColumn tc = (TableColumn) allTableColumns.elementAt(i);
            if (tc.getModelIndex() == modelIndex) {
                return tc;
            }
        }
        return null;
    }
    
    public boolean isColumnVisible(TableColumn column) {
        // True only for columns currently shown.
        return (tableColumns.indexOf(column) >= 0);
    }
    
    @Override
    public void addColumn(TableColumn column) {
        // New columns go at the end of both lists.
        allTableColumns.addElement(column);
        super.addColumn(column);
    }
    
    @Override
    public void removeColumn(TableColumn column) {
        // A column not in the full list is still passed on to super.removeColumn.
        int columnIndex = allTableColumns.indexOf(column);
        if (columnIndex != -1) {
            allTableColumns.removeElementAt(columnIndex);
        }
        super.removeColumn(column);
    }
    
    @Override
    public void moveColumn(int columnIndex, int newIndex) {
        // Both indexes are checked against the visible count only.
        if (columnIndex < 0 || columnIndex >= getColumnCount() || newIndex < 0 || newIndex >= getColumnCount()) {
            throw new IllegalArgumentException("moveColumn() - Index out of range");
        }
        TableColumn column = this.tableColumns.get(columnIndex);
        TableColumn column2 = this.tableColumns.get(newIndex);
        // The moved column takes its target's index in the full list, so hidden columns keep their
        // slots. For example, with full [A,H,B,C] (H hidden) and visible [A,B,C], moving 0 to 2
        // makes the full list [H,B,C,A] and the visible list [B,C,A].
        int index1 = allTableColumns.indexOf(column);
        int index2 = allTableColumns.indexOf(column2);
        if (columnIndex!=newIndex){
            
            allTableColumns.removeElementAt(index1);
            allTableColumns.insertElementAt(column, index2);
        }
        super.moveColumn(columnIndex, newIndex);
        // store the column order in the workspace
        colList.clear();
        // The header texts are read from allTableColumns in order, joined by CGHUtil and stored in
        // the workspace, even when the column did not move.
        for (int i = 0; i < allTableColumns.size() - 1; i++) {
            TableColumn tmpColumn = (TableColumn) allTableColumns.get(i);
            colList.add(tmpColumn.getHeaderValue().toString());
        }
        String colStr = CGHUtil.convertArrayListToString(colList);
        WorkSpace.getInstance().set(31796, colStr);
    }
    
    public int getColumnCount(boolean onlyVisible) {
        // true gives the visible count, false the full count.
        return onlyVisible ? this.tableColumns.size() : this.allTableColumns.size();
    }
    
    public Enumeration getColumns(boolean onlyVisible) {
        // The enumeration walks the live Vector, so it should not be used while columns change.
        return onlyVisible ? this.tableColumns.elements() : this.allTableColumns.elements();
    }
    
    public int getColumnIndex(Object identifier, boolean onlyVisible) {
        if (identifier == null) {
            throw new IllegalArgumentException("Identifier is null");
        }
        // The returned index refers to the chosen list. An unknown identifier throws rather than
        // returning -1.
        Vector tmp = onlyVisible ? this.tableColumns : this.allTableColumns;
        int size = tmp.size();
        for (int i = 0; i < size; i++) {
            TableColumn column = (TableColumn) tmp.get(i);
            if (identifier.equals(column.getIdentifier())) {
                return i;
            }
        }
        throw new IllegalArgumentException("Identifier not found");
    }
    
    // TODO implement index must in all columns scope
    public TableColumn getColumn(int index, boolean onlyVisible) {
        return this.tableColumns.elementAt(index);
    }
    
    // set the cell renderer of each column
    public void setColumnRenderer() {
        // The no-argument getColumnCount counts only visible columns, so hidden columns keep their
        // previous renderers.
        int count = getColumnCount();
        // One row renderer is shared by every default column, and the single text field below
        // backs the editor of every editable column.
        RowRendererVaryingTable jisRenderer = new RowRendererVaryingTable();
        List editableAttributeNameList = CytoUtil.getEditableAttributeName();
        // editor for the editable attribute cells
        JTextField textfiled = new JTextField();
        textfiled.setBorder(new LineBorder(Color.yellow, 2));
        textfiled.setOpaque(true);
        textfiled.setBackground(Color.white);
        for (int i = 0; i < count; i++) {
            TableColumn column = getColumn(i);
            String headerValue = column.getHeaderValue().toString();
            // The image column is recognised by its localized header text and given a minimum
            // width of 800.
            if (headerValue.equals(CGHMessages.getMessage(81747))) {
                column.setCellRenderer(new ImageRenderer());
                column.setMinWidth(800);
            } else if (CGHUtil.isFloatReviewColumn(headerValue)|| CGHUtil.isCustomizeDateReviewColumn(headerValue)||CGHUtil.isIntegerReviewColumn(headerValue)) {
                column.setCellRenderer(new CustomFilterCellRenderer());
                column.setMinWidth(130);
            } else if (editableAttributeNameList != null && editableAttributeNameList.contains(headerValue)) {
                column.setCellRenderer(new EditableAttributesRenderer(reviewDlg));
                column.setCellEditor(new DefaultCellEditor(textfiled));
                column.setMinWidth(130);
            } else {
                column.setCellRenderer(jisRenderer);
                column.setMinWidth(130);
            }
        }
    }
}
