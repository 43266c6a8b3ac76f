/*
 * Lets the user pick a tab-separated sample attribute file and the number of header lines before
 * its name row, reads that row, and shows a table where each column is given an attribute. Each
 * attribute is prefilled from the stored default mapping template or from the column's own name.
 * The resulting attribute-to-index map, the skip count and the absolute path are written into the
 * shared WorkSpace, and then WSAFDataImporterNew runs and reads them from there. The two-argument
 * importFile skips the table and maps each column by its own name. The chosen folder is kept in a
 * static field for the next chooser.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cyto.ui.workflow.WSAFDataImporterNew;
import com.telvizo.sampleutility.application.worker.SAFFileReader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Chooses the sample attribute file (SAF) to import into the Describe Samples step, and imports
 * it. An SAF is a tab-separated text file: after the header lines to skip comes the row of column
 * names, then one row a sample. The user maps each column to an attribute ("Array ID" and
 * "Global Display Name" are needed).
 * <p>
 * The import (WSAFDataImporterNew) reads the workspace keys 500011 (the file), 500009 (the header
 * lines to skip) and 500008 (attribute name to column index).
 */
public class SAFImporterFileChooserDialog {

	private static final Logger objLogger = Logger.getLogger(SAFImporterFileChooserDialog.class.getName());

	/** Workspace keys of the column map, of the lines to skip and of the file. */
	public static final int SAF_COLUMN_MAP = 500008;
	public static final int SAF_LINES_TO_SKIP = 500009;
	public static final int SAF_FILE_NAME = 500011;

	/**
	 * Both names must be keys of the final map or importFile refuses the file; they also head the
	 * attribute choices, in this order.
	 */
	private static final String[] MANDATORY_COLUMNS = {"Array ID", "Global Display Name"};

	/** The folder of the last file chosen. */
	private static File lastFolder;

	/**
	 * Opens the file chooser (with the header lines to skip), then the table of the file's columns
	 * with the attribute each maps to; a file chosen and mapped is imported.
	 */
	public void display() throws IOException {
		// lastFolder is null until a file has been chosen once, and JFileChooser then opens at its
		// default folder.
		JFileChooser chooser = new JFileChooser(lastFolder);
		chooser.setDialogTitle(CGHMessages.getMessage(81591));
		chooser.setFileFilter(new FileNameExtensionFilter("Sample attribute file (*.txt, *.tsv)", "txt", "tsv"));
		// The skip count starts at 0 and is bounded to 0..1000 in steps of 1; it is read only
		// after the chooser closes with Approve.
		SpinnerNumberModel skipModel = new SpinnerNumberModel(0, 0, 1000, 1);
		JPanel skip = new JPanel(new BorderLayout(2, 2));
		skip.add(new JLabel("Header lines to skip"), BorderLayout.NORTH);
		skip.add(new JSpinner(skipModel), BorderLayout.CENTER);
		JPanel accessory = new JPanel(new BorderLayout());
		accessory.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		accessory.add(skip, BorderLayout.NORTH);
		chooser.setAccessory(accessory);
		// Any result but Approve (Cancel, closing the window, an error) ends here with nothing
		// read or imported.
		if (chooser.showOpenDialog(CGHUIManager.getParentComponent()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		// Kept before the file is read, so the next chooser opens in this folder even when the
		// read or the mapping fails.
		lastFolder = file.getParentFile();
		int linesToSkip = skipModel.getNumber().intValue();
		// readColumnNames gives the names in file order, so table row i is column index i; an
		// IOException from the read goes to the caller.
		HashMap<String, Integer> columns = chooseAttributes(readColumnNames(file.getAbsolutePath(), linesToSkip));
		// null means the user cancelled or mapped one attribute twice; for the latter a message
		// has already been shown.
		if (columns != null) {
			importFile(file, linesToSkip, columns);
		}
	}

	/**
	 * Shows the file's columns, each with the attribute it maps to: the attribute the default SAF
	 * mapping template gives the column, else the attribute of the column's name (a new attribute
	 * when there is none). The user may pick another attribute or type a new name.
	 * @return attribute name to column index; null when cancelled or an attribute is mapped twice
	 */
	HashMap<String, Integer> chooseAttributes(List<String> names) {
		Map<String, String> template = new HashMap<String, String>();
		try {
			// The template comes as attribute to column name and is inverted below so it can be
			// looked up by column name; if two attributes name the same column, the one iterated
			// last wins. A null result or a failed lookup throws inside the try and leaves the
			// template empty, so every row then starts with its own column name.
			Map<?, ?> attributeToColumn = (Map<?, ?>) PersistenceManager.getReference().getValue("SAF", "",
					"GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES", null);
			for (Map.Entry<?, ?> entry : attributeToColumn.entrySet()) {
				template.put(String.valueOf(entry.getValue()), String.valueOf(entry.getKey()));
			}
		} catch (Exception e) {
			objLogger.error("No default SAF mapping template: " + e);
		}
		// LinkedHashSet keeps the mandatory names first and drops repeats from the later sources
		// while keeping first-seen order.
		Set<String> choices = new LinkedHashSet<String>(Arrays.asList(MANDATORY_COLUMNS));
		choices.addAll(Arrays.asList(CGHUtil.getMicroArrayAttributeNames(false)));
		choices.addAll(Arrays.asList("Reference", "Sample Notes", "Genome Build", "DLRSD", "Spike-In"));
		Object[][] rows = new Object[names.size()][];
		for (int i = 0; i < rows.length; i++) {
			// Example: a column "Barcode" that the template maps to "Array ID" starts as "Array
			// ID"; a column absent from the template starts with its own name.
			String attribute = template.get(names.get(i));
			rows[i] = new Object[] { names.get(i), attribute != null ? attribute : names.get(i) };
		}
		// Only the Attribute column is editable; the column names stay as read.
		DefaultTableModel model = new DefaultTableModel(rows, new Object[] { "Column", "Attribute" }) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 1;
			}
		};
		JTable table = new JTable(model);
		JComboBox<String> attributes = new JComboBox<String>(choices.toArray(new String[0]));
		// With the combo editable, a typed name not in the list is taken as is and becomes a new
		// attribute in the returned map.
		attributes.setEditable(true);
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(attributes));
		table.setRowHeight(22);
		JScrollPane scroll = new JScrollPane(table);
		// The height grows 22 pixels a row plus 40 and is capped at 300: 5 columns give 150, while
		// 20 would give 480 and get 300.
		scroll.setPreferredSize(new Dimension(420, Math.min(300, 40 + 22 * rows.length)));
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		panel.add(new JLabel("Attribute of each column of the file:"), BorderLayout.NORTH);
		panel.add(scroll, BorderLayout.CENTER);
		if (CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(), panel, CGHMessages.getMessage(81591),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return null;
		}
		// Commits an edit still open when OK is pressed; without this, the value being typed in
		// the last cell would not reach the model.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		HashMap<String, Integer> columns = new HashMap<String, Integer>();
		for (int i = 0; i < rows.length; i++) {
			Object chosen = model.getValueAt(i, 1);
			// A null or blank cell falls back to the column name.
			String attribute = chosen == null || chosen.toString().trim().isEmpty() ? names.get(i) : chosen.toString().trim();
			// put returns the earlier index when the attribute already has one, for example when
			// two columns both named "Sample" are left at their defaults; the whole mapping is
			// then refused rather than keeping either column.
			if (columns.put(attribute, i) != null) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						"The attribute " + attribute + " is mapped to more than one column.", CGHMessages.getMessage(81591),
						JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		return columns;
	}

	/**
	 * Maps the columns of the file and imports it.
	 * @return the import's result; false when the file lacks a needed column
	 */
	public boolean importFile(File file, int linesToSkip) throws IOException {
		// readColumns maps each non-blank name to its first index, so the header must already use
		// attribute names such as "Array ID".
		return importFile(file, linesToSkip, readColumns(file.getAbsolutePath(), linesToSkip));
	}

	/**
	 * Imports the file with its columns mapped to attributes (attribute name to column index).
	 * @return the import's result; false when Array ID or Global Display Name is not mapped
	 */
	public boolean importFile(File file, int linesToSkip, HashMap<String, Integer> columns) {
		// Collected in MANDATORY_COLUMNS order so that one message lists every missing name, e.g.
		// "Array ID, Global Display Name" when neither is mapped.
		List<String> missing = new ArrayList<String>();
		for (String column : MANDATORY_COLUMNS) {
			if (!columns.containsKey(column)) {
				missing.add(column);
			}
		}
		if (!missing.isEmpty()) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getMessage(84262) + String.join(", ", missing), CGHMessages.getMessage(81591),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The importer reads its input from these three keys, so all must be set before doJob; a
		// later import overwrites them.
		WorkSpace workSpace = WorkSpace.getInstance();
		workSpace.set(SAF_COLUMN_MAP, columns);
		workSpace.set(SAF_LINES_TO_SKIP, linesToSkip);
		workSpace.set(SAF_FILE_NAME, file.getAbsolutePath());
		objLogger.info("Importing the sample attribute file " + file.getAbsolutePath());
		return new WSAFDataImporterNew().doJob();
	}

	/** The columns of the file's name row (after the lines to skip): name to index. */
	static HashMap<String, Integer> readColumns(String fileName, int linesToSkip) throws IOException {
		HashMap<String, Integer> columns = new HashMap<String, Integer>();
		List<String> names = readColumnNames(fileName, linesToSkip);
		for (int i = 0; i < names.size(); i++) {
			// Blank names are skipped and a repeated name keeps its first index: for the names A,
			// blank, A, B the map is A=0, B=3.
			if (names.get(i).length() > 0 && !columns.containsKey(names.get(i))) {
				columns.put(names.get(i), i);
			}
		}
		return columns;
	}

	/** The names in the file's name row (after the lines to skip), in their order. */
	static List<String> readColumnNames(String fileName, int linesToSkip) throws IOException {
		List<String> columns = new ArrayList<String>();
		SAFFileReader reader = new SAFFileReader(fileName);
		try {
			String line = null;
			// Reads linesToSkip + 1 lines so that the last one read is the name row: with 2 lines
			// to skip it is the third line. When that last read gives null, the list stays empty.
			for (int i = 0; i <= linesToSkip; i++) {
				line = reader.readLine();
			}
			if (line != null) {
				// String.split drops trailing empty strings, so empty columns at the end of the
				// row are not listed, while empty ones between names are kept as blank names.
				for (String name : line.split("\t")) {
					// Removes any Unicode byte order mark before a name and trims spaces, so names
					// can match the template and MANDATORY_COLUMNS.
					columns.add(name.replace("\uFEFF", "").trim());
				}
			}
		} finally {
			// Closed in finally so the reader is released even when a read throws.
			reader.close();
		}
		return columns;
	}
}
