/*
 * Prepares the workspace for an upload of records and runs the config-file creator worker. It then
 * collects upload statuses for each record by position. Records and job names come from two
 * explicit workspace keys, or from the lists kept after sign-off when both keys are empty. If the
 * initialized flag is true after the creator runs, each record's status list is looked up by
 * record id and stored under its index. That index map is published even if the upload step fails,
 * and a wait cursor is shown throughout and always restored.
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

public class WUploadDataToCartageniaWithoutAuthentication extends Worker
{
    private static Logger objLogger = Logger
            .getLogger(WUploadDataToCartageniaWithoutAuthentication.class
                    .getName());

    @Override
    public boolean doJob()
    {
        WorkSpace ws = WorkSpace.getInstance();
        ArrayList<Record> recordsToSendList = null;
        ArrayList<String> jobNamesList = null;
        HashMap<Integer, List<String>> recordsMap = null;

        // Both keys must be null to fall back to the sign-off lists; if only one is set, the other
        // is read as null from the workspace.
        if (ws.get(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA) == null
                && ws.get(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA) == null)
        {
            // These casts sit outside the try, so a list that is not an `ArrayList` throws here,
            // before any workspace key is set.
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
        // With no records, nothing is set and the status key is left unchanged.
        if (recordsToSendList != null)
        {
            // Created before the try so that a map, possibly empty or partly filled, is still
            // published after a failure.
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

                // Cleared before the creator runs, so any status map read below was set during
                // this run.
                ws.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_STATUS_MAP, null);
                // This destination label is the only value that differs from the sibling worker
                // that uploads to the other destination.
                ws.set(CytoWorkspaceKeys.UPLOAD_RECORDS_TO, "Bench Lab CNV");
                WCartageniaConfigFileCreator objCartageniaConfigFileCreator = new WCartageniaConfigFileCreator();
                // Runs synchronously and its return value is ignored; the keys set above must
                // already be in place.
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

                    // Statuses are keyed by position: three records give keys 0, 1 and 2, and a
                    // record with no entry maps to null.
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
                // Any exception is logged and not rethrown, including a missing status map or a
                // non-Boolean flag.
                objLogger.error(new CGHException(
                        1000, e)
                        .toString());

            }
            finally
            {
                // Restores the cursor whether the upload step succeeded or threw.
                CGHUIManager.frame.setCursor(Cursor.getDefaultCursor());
            }

            // Workspace key 31832: per-record upload status map
            WorkSpace.getInstance().set(
                    31832, recordsMap);
        }
        return true;
    }
}
