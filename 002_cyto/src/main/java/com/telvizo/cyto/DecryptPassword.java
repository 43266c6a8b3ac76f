package com.telvizo.cyto;

import com.telvizo.cgh.util.CytoUtil;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * <code>DecryptPassword</code> is a task that calls the {@link CytoUtil} to decrypt
 * the database.password property of the ant project.
 * 
 */
public class DecryptPassword extends Task {

	/**
	 * Replaces the database.password property with its decrypted value
	 */
	public void execute() {
		Project project = getProject();
		String value = project.getProperty("database.password");
		// An unset or empty password is left as is. If decryption fails, the property keeps its
		// encrypted value.
		if (value != null && value.length() > 0) {
			try {
				project.setProperty("database.password", CytoUtil.decryptPass(value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
}
