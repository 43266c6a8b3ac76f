/*
 * Cell editor for display names that checks the text on every key typed or released while a cell
 * is being edited. A name without special characters is trimmed and written both to the table and,
 * by row, into SampleParameters, which then refreshes all display names. A name with special
 * characters has them stripped one at a time from the field, and a warning dialog is shown. Cells
 * in rows that SampleParameters marks as IVF open read-only.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TextFieldEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;
	SampleParameters sampleParameters = SampleParameters.getInstance();
	final JTable exptable;

	public TextFieldEditor(final JTextField textField, JTable table) {
		super(textField);

		textField.setEditable(true);
		this.exptable = table;
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		textField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent keyEvent) {
				checkForSplChar(keyEvent);
			}

			public void keyReleased(KeyEvent keyEvent) {
				checkForSplChar(keyEvent);
			}

			public void keyPressed(KeyEvent keyEvent) {
			}
		});

	}

	private void checkForSplChar(KeyEvent keyEvent) {
		SampleParameters instance = SampleParameters.getInstance();
		int row = exptable.getEditingRow();
		int column = exptable.getEditingColumn();
		// A row or column of -1 means no cell is being edited, so key events outside an edit are
		// ignored.
		if (row > -1 && column > -1) {
			JTextField textField = (JTextField) keyEvent.getSource();
			String name = textField.getText();
			if ("".equals(name)) {
				textField.setText("");
			} else if (!CGHUtil.checkSpecialCharsInName(name)) {
				name = name.trim();
				exptable.setValueAt(name, row, column);
				// The editing row index is passed as the sample id, so table rows must line up
				// with SampleParameters entries.
				instance.setGlobalDisplayNameById(name, row);
				instance.setAllGDNs();
			} else {
				// Removes one flagged character per pass and re-scans the text. For a
				// four-character name with a flagged character at index 2, the field keeps
				// characters 0, 1 and 3, and the loop then checks the result again.
				while (CytoUtil.getSpcialCharLocationInName(name) != -1) {
					int i = CytoUtil.getSpcialCharLocationInName(name);
					if (name.length() > 1) {
						textField.setText(name.substring(0, i) + name.substring(i + 1, name.length()));
					} else {
						textField.setText("");
					}
					name = textField.getText();
				}
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getMessage(80912));
			}
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		JTextField tableEditor = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row,
				column);
		// Calls toString on the cell value, so a null cell value cannot be edited here.
		String modifiedValue = value.toString();
		tableEditor.setEditable(true);
		tableEditor.setText(modifiedValue);
		if (sampleParameters.isIVF(row)) {
			tableEditor.setEditable(false);
		} else {
			tableEditor.setEditable(true);
		}
		return tableEditor;
	}

}
