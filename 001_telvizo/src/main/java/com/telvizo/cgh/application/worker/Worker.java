package com.telvizo.cgh.application.worker;

/**
 * A job run by name through the command registry (CGHUIManager.perform, CGHDialog.callCommand).
 */
public abstract class Worker {

    /**
     * Runs the job.
     * @return true when it succeeded
     */
    public abstract boolean doJob();
}
