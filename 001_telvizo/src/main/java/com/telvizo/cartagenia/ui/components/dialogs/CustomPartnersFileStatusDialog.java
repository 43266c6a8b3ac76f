/*
 * Shows the per-file upload results for a custom partner in a four-column table. The constructor
 * reads the result map and the partner name from the WorkSpace, so both keys must be stored before
 * the dialog is built, and dialogClosed removes them again. The inner table model turns each map
 * entry into a row. The table's renderer adds tooltips to the response column so that long
 * response texts can be read in full.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This Dialog shows the upload status of each file sent to a custom partner
 */
@SuppressWarnings("serial")
public class CustomPartnersFileStatusDialog extends CGHDialog {

	/**
	 * Maps a row index to the probe name, status and response. The model looks rows up by index,
	 * so the keys must run from 0 without gaps.
	 */
	private HashMap<Integer,ArrayList<String>> data;
	private String customPartnerName;

	public CustomPartnersFileStatusDialog() {
		data = (HashMap<Integer,ArrayList<String>>)WorkSpace.getInstance().get(CytoWorkspaceKeys.CUSTOM_PARTNER_RESPONSE_MAP);
		customPartnerName = (String)WorkSpace.getInstance().get(CytoWorkspaceKeys.CUSTOM_PARTNER_ENTITY_NAME);
	}

	@Override
	public String setDialogTitle() {
		return CGHMessages.getPattern(31856 , new String[] {customPartnerName});		
	}

	@Override
	public Dimension getDialogSize() {
		// Uses 900x300 while the stacked view is open. If that check throws, the exception is
		// ignored and the taller 900x400 size is used.
		try {
		if(CGHUtil.isStackedViewOpen()) {
			return new Dimension(900,300);
		}
		}
		catch (Exception e) {

		}
		return new Dimension(900,400);		
	}

	@Override
	public boolean closeOnSuccess() {
		return true;
	}

	@Override
	public void dialogClosed() {
		// Clearing both keys stops a later dialog's constructor from reading this run's results.
		WorkSpace.getInstance().remove(CytoWorkspaceKeys.CUSTOM_PARTNER_RESPONSE_MAP);
		WorkSpace.getInstance().remove(CytoWorkspaceKeys.CUSTOM_PARTNER_ENTITY_NAME);
	}

	@Override
	public void dialogClosing() {
	
	}

	@Override
	public void createUI(JPanel content) {
		dlg.setResizable(true);

		JTable table = new JTable () {

			private static final long serialVersionUID = -5669038332335673899L;

			// Only the response column, index 3, gets a tooltip holding its cell text, and an
			// empty cell gets none. Other columns clear the tooltip because Swing reuses one
			// renderer component across cells. The cast assumes the renderer component is a
			// JLabel.
			@Override
			public Component prepareRenderer(TableCellRenderer renderer,
					int Index_row, int Index_col) {
				Component comp = super.prepareRenderer(renderer, Index_row, Index_col);
				if(comp instanceof JComponent) {
					JComponent jComp = (JComponent)comp;
					if (Index_col == 3) {
						String text = ((JLabel)jComp).getText();
						jComp.setToolTipText(text.isEmpty() ? null : text);
					}
					else {
						jComp.setToolTipText(null);
					}
				}
				return comp;
			}

		};
		TableModel tableModel = new CustomPartnersTableModel();
		table.setModel(tableModel);
		TableColumnModel colModel = table.getColumnModel();
		table.getTableHeader().setReorderingAllowed(false);
		// Column 0 holds only the serial number, so it is fixed at 25 pixels, while the response
		// column keeps at least 330 pixels.
		TableColumn column = colModel.getColumn(0);
		column.setPreferredWidth(25);
		column.setMaxWidth(25);
		column = colModel.getColumn(3);
		column.setPreferredWidth(330);
		column.setMinWidth(330);
		column = colModel.getColumn(2);
		column.setPreferredWidth(225);		
		// Rows of 50 pixels leave room for longer status and response text.
		table.setRowHeight(50);
		CGHUtil.setHeaderRendererForTable(table, false);
		JScrollPane scrollPan = new JScrollPane(table,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JButton btnClose = new JButton(CGHMessages.getMessage(5009));
		btnClose.setMnemonic(KeyEvent.VK_C);
		btnClose.addActionListener((l) -> {
			close();
		});

		//Defining Constraint on Layout of Model
		content.setLayout(new GridBagLayout());
		content.add(scrollPan, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(2,2,2,2), 0, 0));	
		content.add(btnClose, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,2,4,4), 0, 0));
	}
	/**
	 * Column 0 is computed as rowIndex + 1. Columns 1 to 3 read element columnIndex - 1 of the
	 * row's list, so column 2 shows element 1, the status. A missing row or a short list gives an
	 * empty string instead of throwing.
	 */
	class CustomPartnersTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 5768820066695566397L;
		private String[] columnNames = {	
				CGHMessages.getMessage(81245),
				CGHMessages.getMessage(81397),
				CGHMessages.getMessage(81660),
				CGHMessages.getMessage(81661)}; // Serial NUmber, Probe Name, Upload Status, Response
		public String[] getAllColumnNames()
		{	
			return columnNames;
		}
		public int getColumnCount() 
		{
			return columnNames.length;
		}
		public String getColumnName(int col)
		{
			return columnNames[col];
		}
		public int getRowCount() 
		{
			// A null map gives an empty table instead of failing.
			if(data != null) 
				return data.size();
			return 0;
		}
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			if (data != null && data.size() > rowIndex) 
			{
				if (columnIndex == 0) 
				{
					return rowIndex + 1;
				}
				else 
				{
					ArrayList<String> fields = data.get(rowIndex);
					if (fields != null && fields.size() > columnIndex - 1) 
					{
						return fields.get(columnIndex - 1);
					}
				}
			}
			return "";
		}
	}
	@Override
	public void showDataInDialog(WorkSpace ws) {
	}

	@Override
	public void setDataInWorkSpace(WorkSpace ws) {
	}

}
