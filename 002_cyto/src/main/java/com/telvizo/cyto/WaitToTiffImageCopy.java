/*
 * An Ant task, also runnable from main with the file path as args[0], that waits until a TIFF file
 * can be renamed onto itself, taken as the sign that no other process holds it. main loads
 * config/WaitForTiffcopy.properties through decryptPropertiesFile before execute.
 * waitforTifftoCopy reads the wait limit in minutes from WAIT_FOR_TIFF_TO_COPY, then polls every 5
 * seconds and stops once the limit is passed. When run as an Ant task, properties stays null and
 * the 30-minute default applies.
 */
package com.telvizo.cyto;

import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.EncryptDecryptConfigFile;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Task;

public class WaitToTiffImageCopy extends Task
{

	private static Logger objLogger = Logger.getLogger(WaitToTiffImageCopy.class.getName());
	private String fileName = null;
	/**
	 * Loaded only by main; cleared and set to null once the wait limit is read, so a later call
	 * uses the default.
	 */
	private Properties properties;

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public static void main(String[] args)
	{
		try
		{
			objLogger.debug("WaitToTiffImageCopy main() method started");
			WaitToTiffImageCopy wtTiff = new WaitToTiffImageCopy();
			if (args.length > 0)
			{
				wtTiff.setFileName(args[0]); // fileName
			}
			
			wtTiff.loadConfigFile();
			wtTiff.execute();
			objLogger.debug("WaitToTiffImageCopy main() method end");
		}
		catch (Exception e)
		{
			objLogger.error("Error in WaitToTiffImageCopy ");
			e.printStackTrace();
		}
		
	}

	private void loadConfigFile()
	{
		properties = EncryptDecryptConfigFile.decryptPropertiesFile("config/WaitForTiffcopy.properties");
	}
	
	

	/**
	 * Wait for the TIFF image copy to the input directory to finish
	 */
	public void waitforTifftoCopy()
	{

		objLogger.debug("In Wait to Tiff image copy : " + fileName);
		boolean iswaiting = true;
		// fileName must be set first; it is resolved once and the same File is polled each cycle.
		File f = CytoUtil.getCanonicalizedFile(null, fileName, false);
		
		int attempts = 0;

		int waitforTifftoCopyMins = 30; // default wait timer
		String waitforTiffCopy = null;
		if (properties != null)
		{
			waitforTiffCopy = (String) properties.get("WAIT_FOR_TIFF_TO_COPY");
		}
		objLogger.debug("WAIT_FOR_TIFF_TO_COPY : " + waitforTiffCopy);
		// A missing, non-numeric, zero or negative value falls back to 30 minutes.
		if (waitforTiffCopy != null)
		{
			try
			{
				waitforTifftoCopyMins = Integer.parseInt(waitforTiffCopy);
				if (waitforTifftoCopyMins <= 0)
				{
					waitforTifftoCopyMins = 30;
				}
			}
			catch (Exception ex)
			{
				objLogger.debug("Exception while waitforTifftoCopyMins : " + ex.getMessage());
				waitforTifftoCopyMins = 30;
			}

		}
		if (properties != null)
		{
			properties.clear();
		}
		properties = null;

		objLogger.debug("waitforTifftoCopyMins : " + waitforTifftoCopyMins);
		
		
		int MAX_ATTEMPTS = 360;
		try {
			// Five-second polls: 30 minutes gives 30*60/5 = 360, and since the loop checks while
			// attempts <= 360, the file is tested up to 361 times.
			MAX_ATTEMPTS = waitforTifftoCopyMins * 60 / 5;
		}
		catch (Exception ex) {
			objLogger.debug("Error while calculating waiting time for tiff copy. Using default atempts : " + MAX_ATTEMPTS);
		}
		objLogger.debug("Application will wait for "+( (MAX_ATTEMPTS*5)/60 )+" mins to copy tiff image to input directory");
		while (iswaiting)
		{
			// On timeout the loop just ends; the caller gets no exception or status saying the
			// file never became ready.
			if (attempts > MAX_ATTEMPTS)
			{
				int exitCode = 0;
				break;
			}
		
			try {
				// Renaming the file onto its own path is the readiness test; a false result or an
				// exception counts as still in use.
				if (f.renameTo(f)) {
					objLogger.debug(f.getName()+ " is ready to use for FE extraction");
					iswaiting = false;
				}
				else {
					objLogger.debug(attempts+". File "+f.getName()+ " is still being used by another process.....");
					iswaiting = true;
				}
			}
		    catch (Exception e) {
		    	objLogger.debug("File "+f.getName()+ " is still being used by another process.....Actual message : " + e.getMessage());
		    	iswaiting = true;
		    }
			if (iswaiting)
			{
				try
				{
					Thread.sleep(5000L); // Wait 5 secs before checking again
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			attempts++;
		}
	}

	public void execute()
		{
		objLogger.debug("WaitToTiffImageCopy execute() method started");
		
			waitforTifftoCopy();
			
		objLogger.debug("WaitToTiffImageCopy execute() method end");

		
		}


}
