/*
 * An Ant task, also runnable from main, that blocks until a workflow job stops being active.
 * execute reads new_job_id from job_id_output.properties in the working directory, then polls the
 * job's state through PersistenceManager every 8 seconds. It returns when the state is neither 0
 * nor 1 or when WorkflowStatus/Start.cfg under installedDir no longer exists.
 */
package com.telvizo.cyto;

import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CytoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Task;

public class WaitToCompleteWorkflow extends Task
{
	private static Logger objLogger = Logger.getLogger(WaitToCompleteWorkflow.class.getName());

	/**
	 * Set by the setter, but replaced by new_job_id when the properties file has that key.
	 */
	private String jobID;

	/**
	 * Prefix joined directly to WorkflowStatus/Start.cfg, so it needs a trailing separator unless
	 * empty, when the path is relative to the working directory.
	 */
	private String installedDir = "";

	public String getInstalledDir() {
		return installedDir;
	}
	public void setInstalledDir(String installedDir) {
		this.installedDir = installedDir;
	}
	
	public String getJobID()
	{
		return jobID;
	}

	public void setJobID(String jobID)
	{
		this.jobID = jobID;
	}

	public static void main(String args[]) {
		objLogger.debug("WaitToCompleteWorkflow main() method started");
		WaitToCompleteWorkflow wac = new WaitToCompleteWorkflow();
		if (args.length > 0) {
			wac.setInstalledDir(args[0]);
			objLogger.debug("args[0]:=" + args[0]);
		}
		wac.execute();
		objLogger.debug("WaitToCompleteWorkflow main() method end");
	}

	public void execute() {
		objLogger.debug("WaitToCompleteWorkflow execute() method started");
		try {
			boolean isComplete = false;
			Properties props = new Properties();
			objLogger.debug("loading job_id_output.properties started");
			FileInputStream fis = null;
			try {
				// A missing file throws here, the outer catch logs it, and execute returns without
				// waiting.
				fis = new FileInputStream("job_id_output.properties");
				props.load(fis);
			}
			finally {
				if (fis != null) {
					fis.close(); // close the fis
				}
			}
			String new_job_id = props.getProperty("new_job_id");
			if (new_job_id != null) {
				this.jobID = new_job_id;
			}
			while (!isComplete) {
				int jobStatus = getJobStatus();
				// keep waiting only while the job is in state 0 or 1 and Start.cfg exists
				boolean isActive = jobStatus == 0 ||
						jobStatus == 1;
				File importOrderFile = CytoUtil.getCanonicalizedFile(null,
						installedDir + "WorkflowStatus/Start.cfg",
						false);
				// State 1 with Start.cfg present keeps waiting; state 2, or -1 from a failed
				// lookup, ends the loop at once.
				isComplete = !isActive || !importOrderFile.exists();
				try {
					if (isComplete) {
						break;
					}
					else {
						Thread.sleep(8000);
						// Wait for next cycle for job to complete 
					}
				}
				catch (InterruptedException e) {
					// An interrupt is only logged and polling resumes, since isComplete is still
					// false.
					objLogger.error(new CGHException(1000, e));
				}
			}
		}
		catch (Exception e1) {
			objLogger.error(new CGHException(1000, e1));
		}
		objLogger.debug("WaitToCompleteWorkflow execute() method end");
	}

	public int getJobStatus()
		{
			objLogger.debug("getJobStatus execute() method started");
			// Returned when the lookup throws CGHException or IncompleteImportException, which
			// execute treats as finished.
			int result = -1;
	
			try
			{
				PersistenceManager pm = PersistenceManager.getReference();
				result = ((Integer) pm.getValue("WorkflowStatus", jobID, "state", null)).intValue();
			}
			catch (CGHException | IncompleteImportException e)
			{
				e.printStackTrace();
			}
	
			return result;
	
		}

}
