/*
 * Keeps one window that shows a set of records together. display() builds the window lazily and
 * frameClosed() tears it down. A StackedMediator holds the records and a
 * StackedDockableFrameManager supplies the content pane. setRecords called before display replaces
 * the mediator's records, while the window is open it appends them one by one. Closing disposes
 * the window, clears the records and resets the workspace flag RUNNING_FROM_MULTISAMPLE_TRIAGE, so
 * the next display starts empty. The two record checks each collect record names and show one
 * dialog, only when at least one name was found.
 */
package com.telvizo.cgh.stacked;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;

/**
 * The stacked (multi-sample) triage view: a window showing several records together, in three
 * views (the records, their intervals, the selected record's details). One at a time.
 */
public class StackedTriageView {

    private static final Logger objLogger = Logger.getLogger(StackedTriageView.class.getName());

    /**
     * Lazily created by getInstance; a subclass keeps its own static instance, so this field only
     * ever holds a plain StackedTriageView.
     */
    private static StackedTriageView instance;

    /**
     * Both helpers receive this view as field initializers, before the constructor body runs, and
     * are kept across closing and reopening; only the JFrame is replaced.
     */
    private final StackedMediator mediator = new StackedMediator(this);
    private final StackedDockableFrameManager frameManager = new StackedDockableFrameManager(this);
    /**
     * Null while the window is closed; isOpen and getFrameInstance go by this.
     */
    private JFrame frame;

    protected StackedTriageView() {
    }

    /**
     * Synchronized so two threads calling at once cannot create two views.
     */
    public static synchronized StackedTriageView getInstance() {
        if (instance == null) {
            instance = new StackedTriageView();
        }
        return instance;
    }

    /** The window's title. */
    protected String getTitle() {
        return CGHMessages.getMessage(83453);
    }

    /** How many records the view may hold. */
    protected int getMaxRecords() {
        // 24 is passed as the default when the property is not set.
        return CGHUtil.getProperty("MAX_RECORDS_IN_MULTI_SAMPLE_TRIAGE", 24);
    }

    /** The message (with the limit as {0}) shown when too many records are asked for. */
    protected int getMaxRecordsMessageId() {
        return 83487;
    }

    public boolean isOpen() {
        return frame != null;
    }

    /**
     * The records the view shows when it is next displayed. While the view is open they are added
     * to those it shows.
     */
    public void setRecords(ArrayList<Record> records) {
        // Records passed while open go through addRecord, so the ones already shown stay; a null
        // list while open falls to the else branch and reaches mediator.setRecords(null).
        if (isOpen() && records != null) {
            for (Record record : records) {
                mediator.addRecord(record);
            }
        } else {
            mediator.setRecords(records);
        }
    }

    /** Opens the view's window on the records set. */
    public void display() {
        // The frame is built only on the first display after a close; later calls reuse it and
        // only re-lay out and raise it.
        if (frame == null) {
            frame = new JFrame(getTitle());
            // The title-bar close is routed to frameClosed so the records and workspace flag are
            // reset as well, not just the window hidden.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    frameClosed();
                }
            });
            frame.setContentPane(frameManager.getContentPane());
            frame.setSize(new Dimension(1100, 750));
            frame.setLocationRelativeTo(CGHUIManager.frame);
        }
        // Re-laying out the three views on every display picks up records set since the previous
        // call.
        mediator.action_reOrganize3Views();
        frame.setVisible(true);
        frame.toFront();
    }

    /** Closes the window and forgets its records. */
    public void frameClosed() {
        if (frame != null) {
            // Disposing and nulling the frame makes the next display build a new one; when already
            // closed, the call only clears the records and flag again.
            frame.dispose();
            frame = null;
        }
        // The mediator gets an empty list here, not null.
        mediator.setRecords(new ArrayList<Record>());
        WorkSpace.getInstance().set(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE, false);
    }

    /** The view's window; the main frame while the view is closed. */
    public JFrame getFrameInstance() {
        // Dialogs of this view are parented on this, so while the view is closed they centre on
        // the main frame.
        return frame != null ? frame : CGHUIManager.frame;
    }

    public StackedMediator getStackedMediator() {
        return mediator;
    }

    public StackedDockableFrameManager getStackedDockableFrameManager() {
        return frameManager;
    }

    /**
     * Tells which of the records were analysed with diploid peak centralization (the workflow
     * key DIPLOID_CENTRALIZATION_FLAG), whose log ratios are centred on a virtual diploid level.
     * @param parent the message's parent; the view's window when null
     */
    public void virtualDiploidMessage(List<Record> records, Component parent) {
        // Workflows is built once per call and each record's workflow is looked up by method id;
        // records with no method id or no matching workflow are skipped.
        List<String> names = new ArrayList<String>();
        Workflows workflows = new Workflows();
        for (Record record : records) {
            String methodId = record.getAnalysisSettings().getMethodId();
            Workflow workflow = methodId != null ? workflows.getWorkflowById(methodId) : null;
            // Only the text "true", in any case, counts; a missing key gives null, which
            // equalsIgnoreCase treats as no match.
            if (workflow != null && "true".equalsIgnoreCase(workflow.getKeyValue("DIPLOID_CENTRALIZATION_FLAG"))) {
                names.add(record.getName());
            }
        }
        showRecordList(parent, "These records were centralized on a virtual diploid level:", names,
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Warns of the SNP records whose stored "SNP Call Rate" QC metric is below
     * SNP_CALL_RATE_THRESHOLD (a fraction, 0.9 by default; rates stored as percentages are
     * compared as fractions).
     * @param parent the message's parent; the view's window when null
     */
    public void snpCallRateFailedMessage(List<Record> records, Component parent) {
        // 0.9 stays when the property is not a number, and the parse error is logged.
        double threshold = 0.9;
        try {
            threshold = Double.parseDouble(CGHUtil.getProperty("SNP_CALL_RATE_THRESHOLD", "0.9"));
        } catch (NumberFormatException e) {
            objLogger.error("SNP_CALL_RATE_THRESHOLD is not a number", e);
        }
        List<String> names = new ArrayList<String>();
        for (Record record : records) {
            // Records without SNP results are skipped before any query is made.
            if (!record.isSNPResultAvailable()) {
                continue;
            }
            // One query per record; when null comes back the record is neither listed nor counted
            // as failed.
            String rate = NewDatabaseConnectionManager.queryForObject(
                    "select qcmetrics ->> 'SNP Call Rate' from cyto_record_subresults where recordid = ?",
                    new Object[] { record.getRecordId() }, String.class, null);
            try {
                if (rate != null) {
                    double value = Double.parseDouble(rate);
                    // Values above 1 are taken as percentages: 85 becomes 0.85 and, against 0.9,
                    // is listed as "name (85)", while 0.95 passes; exactly 1 is read as a
                    // fraction.
                    if ((value > 1 ? value / 100 : value) < threshold) {
                        names.add(record.getName() + " (" + rate + ")");
                    }
                }
            } catch (NumberFormatException e) {
                // An unparsable rate is only logged at debug level; the record is not listed and
                // the loop goes on.
                objLogger.debug("SNP call rate of record " + record.getRecordId() + " is not a number: " + rate);
            }
        }
        showRecordList(parent, "The SNP call rate of these records is below " + threshold + ":", names,
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Nothing is shown when no name was collected; otherwise one name per line follows the text,
     * under the view's title.
     */
    private void showRecordList(Component parent, String text, List<String> names, int type) {
        if (!names.isEmpty()) {
            CGHJOptionPane.showMessageDialog(parent != null ? parent : getFrameInstance(),
                    text + "\n" + String.join("\n", names), getTitle(), type);
        }
    }
}
