/*
 * Presents a two-column checklist of record attributes and stores the checked ones, appended after
 * the default search-result columns, as the column list in the shared WorkSpace. The constructor
 * seeds the current selection from that WorkSpace entry, or from the defaults when none is stored.
 * createUI then builds the table model from that selection, so it has to run after construction
 * and before OK can be pressed. On OK, the checked rows are merged into a fresh default list,
 * capped at five additions, and written back only when the result differs from the starting list.
 * The static change flag records the outcome for callers to read after the dialog closes.
 */
package com.telvizo.cyto.ui.review.search;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class RSD_ColumnSelectionDialog extends CGHDialog {

    private ArrayList<String> originalSelectedAttributes;

    /**
     * Static, so every instance shares it; it holds the last outcome until the next dialog is
     * constructed, which resets it to false.
     */
    private static boolean isListChanged = false;

    private RSD_ColSel_TableModel model;

    public RSD_ColumnSelectionDialog() {
        // A stored list is used by reference. It already begins with the default columns because
        // actionOK always builds on loadDefaultList.
        ArrayList<String> list = (ArrayList<String>) WorkSpace.getInstance().get(CytoWorkspaceKeys.ADDED_COLUMNS_IN_SEARCH_RECORD_DIALOG);
        if (list != null) {
            originalSelectedAttributes = list;
        }
        else {
            originalSelectedAttributes = loadDefaultList();
        }
        isListChanged = false;
    }

    /**
     * Returns a new mutable list on each call, so callers can append to it without touching
     * DEFAULT_COLUMNS.
     */
    private ArrayList<String> loadDefaultList() {
        ArrayList<String> defaultList = new ArrayList<String>();
        defaultList.addAll(Arrays.asList(RSD_TableModel.DEFAULT_COLUMNS));
        return defaultList;
    }

    public static boolean isListChanged() {
        return isListChanged;
    }

    @Override
    public Dimension getDialogSize() {
        dlg.setResizable(true);
        return new Dimension(350, 500);
    }

    @Override
    public String setDialogTitle() {
        return "Select attributes to show as table columns.";
    }

    @Override
    public void dialogClosing() {
    }

    @Override
    public void dialogClosed() {
    }

    @Override
    public boolean closeOnSuccess() {
        return false;
    }

    @Override
    public void setDataInWorkSpace(WorkSpace space) {
    }

    @Override
    public void showDataInDialog(WorkSpace space) {
    }

    @Override
    public void createUI(JPanel panel) {
        // The five-attribute limit stated here is enforced only in actionOK.
        JLabel instLabel = new JLabel(" Select maximum of 5 attribute as columns");
        AgilentLafControl.get().setStyle(instLabel, ":agilentlaf:Bold");

        panel.setLayout(new BorderLayout(5, 5));
        panel.add(instLabel, BorderLayout.NORTH);
        panel.add(getTablePanel(), BorderLayout.CENTER);
        panel.add(getButtonPanel(), BorderLayout.SOUTH);
    }

    private JPanel getButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton okButton = new JButton(CGHMessages.getMessage(5122));
        JButton cancelButton = new JButton(CGHMessages.getMessage(5123));
        cancelButton.addActionListener(e -> {
            close();
        });

        okButton.addActionListener(e -> {
            actionOK();
        });

        panel.add(okButton);
        panel.add(cancelButton);

        return panel;
    }

    /**
     * Returns false without closing when the limit is exceeded, so the user can uncheck rows and
     * press OK again; otherwise it closes the dialog and returns true. The button listener ignores
     * the returned value.
     */
    private Object actionOK() {
        // Starting from the defaults rather than the previous selection means an unchecked row
        // drops out, while default columns can never be dropped or duplicated.
        ArrayList<String> list = loadDefaultList();
        int count = 1;
        // dataMap is a LinkedHashMap filled in row order, so added columns follow the table's row
        // order. Example: checking "Reference" and "Audit History" appends them in that order and
        // leaves count at 3.
        for (Data data : model.getDataMap().values()) {
            if (Boolean.TRUE.equals(data.getAttributeValue())) {
                int indexOf = list.indexOf(data.getAttributeName());
                if (indexOf == -1) {
                    list.add(data.getAttributeName());
                    count++;
                }
            }
        }
        // count starts at 1, so anything above 6 means more than 5 attributes were added
        if (count > 6) {
            // The dialog stays open and nothing is stored.
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Maximum 5 attributes can be added", CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // ArrayList.equals compares element by element in order, so the same attributes in the
        // same order count as unchanged and the WorkSpace entry is left alone.
        if (list.equals(originalSelectedAttributes)) {
            isListChanged = false;
            close();
            return true;
        }
        // RSD_TableModel reads this entry when it is next constructed to choose its columns.
        WorkSpace.getInstance().set(CytoWorkspaceKeys.ADDED_COLUMNS_IN_SEARCH_RECORD_DIALOG, list);
        isListChanged = true;
        close();
        return true;
    }

    private Component getTablePanel() {
        // The model is built from the selection loaded in the constructor, and actionOK reads its
        // rows through this field.
        model = new RSD_ColSel_TableModel(originalSelectedAttributes);
        JTable table = new JTable(model);
        CGHUtil.setCytoHeaderRendererForTable(table, true);
        table.setRowHeight(24);
        table.setFillsViewportHeight(true);
        // getColumn finds the column by its header text, so this key must match the second entry
        // of the model's columnNames.
        table.getColumn(CGHMessages.getMessage(6169)).setCellRenderer(new SelectCheckBoxCellRenderer());

        JScrollPane scrollpane = new JScrollPane(table);
        return scrollpane;
    }

    private class Data {

        private String attributeName;
        private Boolean attributeValue;

        public Data(String name, Boolean attributeValue) {
            super();
            setAttributeName(name);
            this.attributeValue = attributeValue;
        }

        public void setAttributeValue(Boolean b) {
            attributeValue = b;

        }

        public String getAttributeName() {
            return attributeName;
        }

        public Boolean getAttributeValue() {
            return attributeValue;
        }

        public void setAttributeName(String attributeName) {
            this.attributeName = attributeName;
        }
    }

    /**
     * Rows are keyed by position 0..n-1, so dataMap.get(rowIndex) is a direct row lookup.
     */
    private class RSD_ColSel_TableModel extends AbstractTableModel {
        private LinkedHashMap<Integer, Data> dataMap = new LinkedHashMap<>();
        private static final long serialVersionUID = 1L;
        private String[] columnNames = { CGHMessages.getMessage(81090), CGHMessages.getMessage(6169) };

        public LinkedHashMap<Integer, Data> getDataMap() {
            return dataMap;
        }

        /**
         * Builds the rows from eight fixed names followed by the microarray attribute names,
         * skipping "Status" and "Spike-In". Each row starts checked when its name is in
         * addedColumns.
         */
        public RSD_ColSel_TableModel(ArrayList<String> addedColumns) {
            super();
            List<String> rsrColNames = new ArrayList<>();
            rsrColNames.add("Reference");
            rsrColNames.add("Sample Notes");
            rsrColNames.add("Standard Notes");
            rsrColNames.add("Expected Spike-In");
            rsrColNames.add("Observed Spike-In");
            rsrColNames.add("Spike-In Result");
            rsrColNames.add("Genome Build");
            rsrColNames.add("Audit History");

            MicroArrayAttribute[] attributes = CGHUtil.getMicroArrayAttributes();
            for (MicroArrayAttribute attribute : attributes) {
                String attributeName = attribute.getName();
                if (!attributeName.equals("Status") && !attributeName.equals("Spike-In")) {
                    rsrColNames.add(attributeName);
                }
            }

            for (int i = 0; i < rsrColNames.size(); i++) {
                String name = rsrColNames.get(i);
                Boolean value = addedColumns.contains(name);
                Data data = new Data(name, value);
                dataMap.put(i, data);
            }
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return dataMap.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int colIndex) {
            if (colIndex == 1) {
                // The "Global Display Name" row is locked, and the renderer also draws its
                // checkbox disabled because it asks isCellEditable.
                if (dataMap.get(rowIndex).getAttributeName().equals("Global Display Name")) {
                    return false;
                }
                else {
                    return true;
                }

            }
            return false;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Takes the class from row 0, which gives String for the name column and Boolean for
            // the checkbox column.
            return getValueAt(0, columnIndex).getClass();
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Only column 1 is editable, so the value is the checkbox's Boolean.
            dataMap.get(rowIndex).setAttributeValue((Boolean) aValue);
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return dataMap.get(rowIndex).getAttributeName();
            }
            else {
                return dataMap.get(rowIndex).getAttributeValue();
            }
        }
    }

    /**
     * A single checkbox instance is reconfigured and returned for every cell.
     */
    private class SelectCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

        private static final long serialVersionUID = -90756175285098027L;

        public SelectCheckBoxCellRenderer() {
            this.setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Unselected rows alternate between white and the shared row colour; selected rows
            // take the table's selection background.
            if (!isSelected) {
                if (row % 2 == 0) {
                    this.setBackground(Color.WHITE);
                }
                else {
                    this.setBackground(MainMenuTabs.Table_Row_Colored);
                }
                this.setForeground(Color.white);
            }
            else {
                this.setBackground(table.getSelectionBackground());
            }
            this.setSelected((Boolean) value);
            this.setEnabled(table.isCellEditable(row, column));
            return this;
        }
    }
}
