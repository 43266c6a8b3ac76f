package com.telvizo.cyto;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import java.io.File;

import org.apache.tools.ant.Task;

/**
 * Reads the barcode from an image file and stores it in a property.
 *
 */
public class FindAmadid extends Task {

	private File file = null;
	private String property = null;

	/**
	 * Location of file to search
	 * @param file file to scan
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Property to set to
	 * @param property name to set
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * Testing 
	 * @param args
	 */
	@SuppressWarnings("nls")
	public static void main(String[] args) {
		// Neither file nor property is set, so execute stops at the null check.
		FindAmadid task = new FindAmadid();
		task.execute();
	}

	/**
	 * Reads the barcode from the file into the property
	 */
	@SuppressWarnings("nls")
	@Override
	public void execute() {

		log("Inside execute");
		// Both attributes are required. Otherwise nothing is read and the property stays unset.
		if (property != null && file != null) {
			log("Passed null check");
			try {
				// On any failure the property is left unset and the error is only logged, so the
				// build continues.
				getProject().setProperty(property, UtilityUtil.getBarcodeFromImage(file.getAbsolutePath()));
			} catch (Exception e) {
				log(new CGHException(1000, e).toString());
			}
			log("done");
		}

	}
	
}
