/*
 * Runs the same upload preparation as the other upload worker, but with a different destination
 * label in the workspace. Records and job names come from explicit workspace keys, or from the
 * sign-off lists when both keys are empty. The config-file creator worker is then run. When the
 * initialized flag is true, each record's status list is stored under its position in the list.
 * That index map is published afterward, even after a failure.
 */
package com.telvizo.cartagenia.workers;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class WUploadDataToInterpretWithoutAuthentication extends Worker
{
	
	private static Logger objLogger = Logger
			.getLogger(WUploadDataToInterpretWithoutAuthentication.class
					.getName());

	@Override
	public boolean doJob()
	{
		WorkSpace ws = WorkSpace.getInstance();
		ArrayList<Record> recordsToSendList = null;
		ArrayList<String> jobNamesList = null;
		HashMap<Integer, List<String>> recordsMap = null;

		// The sign-off lists are used only when both explicit keys are null.
		if (ws.get(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA) == null
				&& ws.get(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA) == null)
		{
			// The casts assume `ArrayList` and run before the try, so a mismatch is not caught
			// here.
			recordsToSendList = (ArrayList<Record>) ws
					.getRecordsToSendListAfterSignOff();
			jobNamesList = (ArrayList<String>) ws.getJobNameListAfterSignOff();
		}
		else
		{
			recordsToSendList = (ArrayList<Record>) ws
					.get(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA);
			jobNamesList = (ArrayList<String>) ws
					.get(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA);
		}
		// A null record list leaves every workspace key unchanged.
		if (recordsToSendList != null)
		{
			recordsMap = new HashMap<Integer, List<String>>();
			try
			{
				CGHUIManager.frame.setCursor(Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR));
				ws.set(CytoWorkspaceKeys.IS_UPLOAD_TO_CARTAGENIA_FROM_UI, true);
				ws.set(CytoWorkspaceKeys.UPLOAD_CARTAGENIA_RECORD_LIST,
						recordsToSendList);
				ws.set(CytoWorkspaceKeys.UPLOAD_CARTAGENIA_RECORD_NAME_LIST,
						jobNamesList);

				// Cleared first, so a status map read after the creator runs comes from this run.
				ws.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_STATUS_MAP, null);
				ws.set(CytoWorkspaceKeys.UPLOAD_RECORDS_TO, "Alissa Interpret");
				WCartageniaConfigFileCreator objCartageniaConfigFileCreator = new WCartageniaConfigFileCreator();
				// The keys above, including the destination label, must be set before this call;
				// its return value is ignored.
				objCartageniaConfigFileCreator.doJob();

				// Workspace key 21177: upload initialized flag
				Object obj = ws
						.get(21177);
				if (obj != null && (Boolean) obj == true)
				{
					HashMap<String, List<String>> statusMap = (HashMap<String, List<String>>) ws
							.get(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_STATUS_MAP);

					List<String> statusList = null;

					int count = 0;

					// Position keys follow list order; for example, the second record's statuses
					// go under 1.
					for (Record record : recordsToSendList)
					{
						statusList = statusMap.get(record.getRecordId());
						recordsMap.put(count, statusList);
						count++;
					}
				}
			}
			catch (Exception e)
			{
				// The error is logged only, and the partly built map is still published below.
				objLogger.error(new CGHException(
						1000, e)
						.toString());

			}
			finally
			{
				CGHUIManager.frame.setCursor(Cursor.getDefaultCursor());
			}

			// Workspace key 31832: per-record upload status map
			WorkSpace.getInstance().set(
					31832, recordsMap);
		}
		return true;
	}
}
