package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.exception.CGHException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Class to read values from ZipConfig.properties
 * 
 */
public final class ZipConfigReader {
    private static Logger objLogger = Logger.getLogger(ZipConfigReader.class.getName());

    private static ZipConfigReader configReader = null;

    /**
     * Static and filled once, on the first getInstance call. Every caller shares this same
     * Properties object, so changes made through getConfigProperties are seen everywhere.
     */
    private static Properties configProperties = new Properties();

    /*
     * ========================================================== CONSTRUCTOR
     * ========================================================== NOTE: Made
     * constructor private since this is a Singleton class. =
     * ==========================================================
     */
    private ZipConfigReader() {
	// The instance is published before loading, so getInstance returns it even if loading fails.
	configReader = this;
	loadProperties();
	objLogger.debug("ZipConfigReader initialised");
    }

    /*
     * ========================================================== GET INSTANCE
     * ========================================================== NOTE: Added
     * this static method to enable only one instance of the class inline with
     * Singleton pattern.
     * ==========================================================
     */

    public static ZipConfigReader getInstance() {
	if (configReader == null)
	    new ZipConfigReader();

	return configReader;
    }

    /*
     * ========================================================== loadProperties
     * ========================================================== NOTE: Loads
     * ZipConfig.properties.
     * ==========================================================
     */
    private void loadProperties() {
	FileInputStream fis = null;
	try {
	    // Resolved against the process working directory.
	    fis = new FileInputStream("config/ZipConfig.properties");
	    configProperties.load(fis);
	} catch (Exception e) {
	    // On a load failure only an error is logged. The properties stay empty, so each lookup
	    // returns its supplied default, which the zip export passes as "false".
	    objLogger.error(new CGHException(1000, e));
	} finally {
	    try {
		if (fis != null) {
		    fis.close();
		}
	    } catch (IOException ie) {
		objLogger.error(new CGHException(
			1000, ie));
	    }
	}
    }// end of loadProperties

    /*
     * ========================================================== GET CONFIG
     * PROPERTIES
     * ========================================================== NOTE: Get
     * method to access config properties this class
     * ==========================================================
     */
    public Properties getConfigProperties() {
	return configProperties;
    }

}
