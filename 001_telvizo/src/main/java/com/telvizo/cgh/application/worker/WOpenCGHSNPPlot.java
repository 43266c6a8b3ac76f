/*
 * Takes the object stored under MANUAL_REASSIGN_RECORD, checks that it is a Record, and shows a
 * new plot window for it. The job returns true as soon as the window is visible, without waiting
 * for it to close.
 */
package com.telvizo.cgh.application.worker;

import org.apache.log4j.Logger;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.dialogs.CGHSNPPlotWindow;

/**
 * The command MANUALLY_REASSIGN_PEAKS_DIALOG: opens the CGH/SNP plot of the record in the
 * workspace key MANUAL_REASSIGN_RECORD.
 */
public class WOpenCGHSNPPlot extends Worker {

    private static final Logger objLogger = Logger.getLogger(WOpenCGHSNPPlot.class.getName());

    @Override
    public boolean doJob() {
        Object record = WorkSpace.getInstance().get(CytoWorkspaceKeys.MANUAL_REASSIGN_RECORD);
        // instanceof is also false for null, so a missing key and a wrong type both log and return
        // false.
        if (!(record instanceof Record)) {
            objLogger.error("No record to plot");
            return false;
        }
        new CGHSNPPlotWindow((Record) record).setVisible(true);
        return true;
    }
}
