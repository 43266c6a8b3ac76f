/*
 * Looks up one FE protocol by name and returns it with its XML file read whole as UTF-8 text.
 */
package com.telvizo.fe.ui.utility;

import com.telvizo.cgh.application.worker.WFELauncher;
import com.telvizo.fe.dal.persistent.hibernate.FEProtocol;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Access to the Feature Extraction (FE) program's protocols. They are the XML files of the
 * Protocols folder of the FE program's folder, one a protocol, named after it.
 */
public class FEUtility {

	/** The protocol of that name; null when the FE program has none. */
	public FEProtocol getFEProtocolByName(String name) throws IOException {
		// "Protocols" is appended straight to the launcher's path, with no separator added, and
		// ".xml" to the name.
		File file = new File(WFELauncher.getFELocationPath() + "Protocols", name + ".xml");
		if (!file.isFile()) {
			// Anything but a regular file, including a folder of that name, gives null.
			return null;
		}
		return new FEProtocol(name, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
