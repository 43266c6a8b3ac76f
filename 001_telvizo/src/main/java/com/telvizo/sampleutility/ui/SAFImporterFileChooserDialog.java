package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cyto.ui.workflow.WSAFDataImporterNew;
import com.telvizo.sampleutility.application.worker.SAFFileReader;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * Chooses the sample attribute file (SAF) to import into the Describe Samples step, and imports
 * it. An SAF is a tab-separated text file: after the header lines to skip comes the row of column
 * names, each an attribute name ("Array ID" and "Global Display Name" are needed), then one row a
 * sample.
 * <p>
 * The import (WSAFDataImporterNew) reads the workspace keys 500011 (the file), 500009 (the header
 * lines to skip) and 500008 (column name to column index).
 */
public class SAFImporterFileChooserDialog {

	private static final Logger objLogger = Logger.getLogger(SAFImporterFileChooserDialog.class.getName());

	/** Workspace keys of the column map, of the lines to skip and of the file. */
	public static final int SAF_COLUMN_MAP = 500008;
	public static final int SAF_LINES_TO_SKIP = 500009;
	public static final int SAF_FILE_NAME = 500011;

	private static final String[] MANDATORY_COLUMNS = {"Array ID", "Global Display Name"};

	/** The folder of the last file chosen. */
	private static File lastFolder;

	/** Opens the file chooser; an approved file is imported. */
	public void display() throws IOException {
		JFileChooser chooser = new JFileChooser(lastFolder);
		chooser.setDialogTitle(CGHMessages.getMessage(81591));
		chooser.setFileFilter(new FileNameExtensionFilter("Sample attribute file (*.txt, *.tsv)", "txt", "tsv"));
		SpinnerNumberModel skipModel = new SpinnerNumberModel(0, 0, 1000, 1);
		JPanel accessory = new JPanel(new BorderLayout(2, 2));
		accessory.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		accessory.add(new JLabel("Header lines to skip"), BorderLayout.NORTH);
		accessory.add(new JSpinner(skipModel), BorderLayout.CENTER);
		chooser.setAccessory(accessory);
		if (chooser.showOpenDialog(CGHUIManager.getParentComponent()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		lastFolder = file.getParentFile();
		importFile(file, skipModel.getNumber().intValue());
	}

	/**
	 * Maps the columns of the file and imports it.
	 * @return the import's result; false when the file lacks a needed column
	 */
	public boolean importFile(File file, int linesToSkip) throws IOException {
		HashMap<String, Integer> columns = readColumns(file.getAbsolutePath(), linesToSkip);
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
		SAFFileReader reader = new SAFFileReader(fileName);
		try {
			String line = null;
			for (int i = 0; i <= linesToSkip; i++) {
				line = reader.readLine();
			}
			if (line != null) {
				String[] names = line.split("\t");
				for (int i = 0; i < names.length; i++) {
					String name = names[i].replace("\uFEFF", "").trim();
					if (name.length() > 0 && !columns.containsKey(name)) {
						columns.put(name, i);
					}
				}
			}
		} finally {
			reader.close();
		}
		return columns;
	}
}
