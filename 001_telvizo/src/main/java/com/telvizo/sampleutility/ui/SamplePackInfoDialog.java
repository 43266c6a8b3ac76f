/*
 * Lists the slides of the current import in a three-column table with one pack count per row,
 * every row starting at 1. showDataInDialog fills the table from a '|'-separated workflow
 * parameter chosen by the FE flag, so that flag must be set before the data is shown. OK joins the
 * counts in row order into the pack parameter, while Cancel and closing the window store an empty
 * string. The answered flag links the buttons to dialogClosing so that a close does not overwrite
 * what a button stored.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.dialogs.DyeFlipDialog;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Asks, for each slide being imported, how many arrays (packs) it carries: 1, 2, 4 or 8. A slide
 * of several packs gives one sample a pack. The slides are the images of the workflow parameter
 * WS_CURRENT_IMAGE_IMPORT, or in FE file analysis the single-cell FE files of
 * WS_CURRENT_IVF_FE_IMPORT (one array each).
 * <p>
 * OK stores the counts, in slide order joined with "|", in the workflow parameter
 * CURRENT_IMAGE_PACK_INFO; Cancel stores "", which stops the import. The samples are imported
 * as ordinary (not single-cell reference) samples: IS_IVF_CURRENT_SAMPLE is set to false and no
 * reference combination is chosen.
 */
public class SamplePackInfoDialog extends CGHDialog {

	private static final Logger objLogger = Logger.getLogger(SamplePackInfoDialog.class.getName());

	/**
	 * The counts offered by the Packs editor; PACKS[0] is the value every row starts with.
	 */
	private static final Integer[] PACKS = {1, 2, 4, 8};
	private static final int PACK_COLUMN = 2;

	/**
	 * Read by the model's isCellEditable, so in FE mode no count can be changed and every file
	 * stays at 1.
	 */
	private boolean feFileAnalysis;
	/** Whether OK or Cancel was chosen. */
	private boolean answered;
	private final List<String> files = new ArrayList<String>();
	/**
	 * The columns are file name, barcode and count, the last at PACK_COLUMN = 2.
	 */
	private final DefaultTableModel tableModel = new DefaultTableModel(new Object[] {"File", "Barcode", "Packs"}, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == PACK_COLUMN && !feFileAnalysis;
		}
	};

	public SamplePackInfoDialog() {
		super();
	}

	/** True when the files are single-cell FE files, false when they are scanned images. */
	public void setFEFileAnalysis(boolean feFileAnalysis) {
		this.feFileAnalysis = feFileAnalysis;
	}

	@Override
	public void createUI(JPanel panel) {
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JTable table = new JTable(tableModel);
		table.getColumnModel().getColumn(PACK_COLUMN).setCellEditor(new DefaultCellEditor(new JComboBox<Integer>(PACKS)));
		table.getColumnModel().getColumn(PACK_COLUMN).setPreferredWidth(60);
		table.getColumnModel().getColumn(0).setPreferredWidth(300);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(CGHMessages.getMessage(5122));
		JButton cancel = new JButton(CGHMessages.getMessage(5123));
		ok.addActionListener(e -> {
			// Commits a count still being picked, so the last change reaches the model before it
			// is read.
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			StringBuilder packInfo = new StringBuilder();
			// Example: three slides set to 1, 4 and 2 give "1|4|2"; a table with no rows gives "",
			// the same value Cancel stores.
			for (int row = 0; row < tableModel.getRowCount(); row++) {
				if (row > 0) {
					packInfo.append('|');
				}
				packInfo.append(tableModel.getValueAt(row, PACK_COLUMN));
			}
			savePackInfo(packInfo.toString());
			// Set before close, so dialogClosing does not replace the counts just saved.
			answered = true;
			close();
		});
		cancel.addActionListener(e -> {
			savePackInfo("");
			answered = true;
			close();
		});
		buttons.add(ok);
		buttons.add(cancel);
		panel.add(buttons, BorderLayout.SOUTH);
	}

	/** Lists the slides to import, each with its barcode and one pack. */
	@Override
	public void showDataInDialog(WorkSpace workSpace) {
		// Cleared first so that showing the dialog again lists each slide only once.
		files.clear();
		tableModel.setRowCount(0);
		String key = feFileAnalysis ? "WS_CURRENT_IVF_FE_IMPORT" : "WS_CURRENT_IMAGE_IMPORT";
		String list = CGHUtil.getParameterValueofCurrentWorkflow(key);
		if (list != null) {
			// The '|' is escaped because split takes a regex; a blank entry, such as one between
			// two '|', adds no row.
			for (String file : list.split("\\|")) {
				if (file.trim().length() > 0) {
					files.add(file);
					// files keeps the full paths in row order, while the table shows only the
					// name.
					tableModel.addRow(new Object[] {new File(file).getName(), barcode(file), PACKS[0]});
				}
			}
		}
	}

	private String barcode(String file) {
		if (!feFileAnalysis) {
			return UtilityUtil.getBarcodeFromImage(file);
		}
		// An FE file whose barcode cannot be read is still listed, with a blank barcode.
		try {
			return DyeFlipDialog.getBarcode(file);
		} catch (IOException e) {
			objLogger.error("Cannot read the barcode of " + file, e);
			return "";
		}
	}

	private void savePackInfo(String packInfo) {
		CGHUtil.saveParameterInCurrentWorkflow(501, "CURRENT_IMAGE_PACK_INFO", "CURRENT_IMAGE_PACK_INFO", "String", packInfo);
		WorkSpace workSpace = WorkSpace.getInstance();
		workSpace.set(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE, false);
		workSpace.set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION, null);
	}

	@Override
	public void setDataInWorkSpace(WorkSpace workSpace) {
	}

	@Override
	public String setDialogTitle() {
		return CGHMessages.getMessage(81576);
	}

	@Override
	public Dimension getDialogSize() {
		return new Dimension(600, 350);
	}

	@Override
	public boolean closeOnSuccess() {
		return true;
	}

	/** Closing the window is a Cancel. */
	@Override
	public void dialogClosing() {
		// Skipped after OK or Cancel, which have already saved their value.
		if (!answered) {
			savePackInfo("");
		}
	}

	@Override
	public void dialogClosed() {
	}
}
