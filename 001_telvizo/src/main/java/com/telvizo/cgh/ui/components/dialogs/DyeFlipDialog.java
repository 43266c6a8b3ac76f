/*
 * Reads the array barcode of a Feature Extraction text file from its header and falls back to the
 * file name when the header has none. The class only holds this static lookup and cannot be
 * created.
 */
package com.telvizo.cgh.ui.components.dialogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Dye flip of Feature Extraction (FE) files: the barcode that identifies the array of an FE file.
 */
public class DyeFlipDialog {

	private DyeFlipDialog() {
	}

	/**
	 * The barcode of an FE text file: the value of FeatureExtractor_Barcode in its header (the
	 * second line names the header fields, the third holds their values). A file without one gives
	 * the first word of its name, the part before the first "_", " " or ".".
	 */
	public static String getBarcode(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			reader.readLine();
			String names = reader.readLine();
			String values = reader.readLine();
			if (names != null && values != null) {
				String[] cols = names.split("\t");
				String[] vals = values.split("\t");
				// Columns are paired by position, and only as far as both lines reach, so a short
				// value line is never indexed past its end. A blank barcode value counts as
				// absent.
				for (int i = 0; i < cols.length && i < vals.length; i++) {
					if ("FeatureExtractor_Barcode".equals(cols[i]) && vals[i].trim().length() > 0) {
						return vals[i].trim();
					}
				}
			}
		} finally {
			// close runs on every path, including the early return of a found barcode.
			reader.close();
		}
		String name = new File(path).getName();
		// A name beginning with a separator gives an empty first word, which is returned as it is.
		// Only a name made of nothing but separators splits into no words, and then the whole name
		// is returned.
		String[] words = name.split("[_ .]");
		return words.length > 0 ? words[0] : name;
	}
}
