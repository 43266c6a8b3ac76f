/*
 * A plain mutable holder of one job's console fields. It is filled either by the full constructor
 * or by the setters after the no-argument one. Nothing is validated or copied.
 */
package com.telvizo.cgh.ui.components;

import java.util.Date;

/**
 * What the job console shows of one workflow job: its name, status, sample, type, user, analysis
 * method and submission time.
 */
public class WorkflowJobConsoleObject {

    private String jobId;
    private String jobName;
    /**
     * Stays 0 when the no-argument constructor is used and setStatus is never called.
     */
    private int status;
    private String globalDisplayName;
    /**
     * Stored and returned by reference, so a caller changing the Date later changes this object's
     * value.
     */
    private Date dateTime;
    private String type;
    private String userName;
    private String analysisMethod;

    /**
     * Leaves every text field and the date null.
     */
    public WorkflowJobConsoleObject() {
    }

    /**
     * Stores each argument as given, with no null checks.
     */
    public WorkflowJobConsoleObject(String jobId, String jobName, int status, String globalDisplayName, Date dateTime,
            String type, String userName, String analysisMethod) {
        this.jobId = jobId;
        this.jobName = jobName;
        this.status = status;
        this.globalDisplayName = globalDisplayName;
        this.dateTime = dateTime;
        this.type = type;
        this.userName = userName;
        this.analysisMethod = analysisMethod;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /** The job's state code, as cyto_workflow_job.status holds it. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGlobalDisplayName() {
        return globalDisplayName;
    }

    public void setGlobalDisplayName(String globalDisplayName) {
        this.globalDisplayName = globalDisplayName;
    }

    /** When the job was submitted. */
    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /** The job's kind as shown: Automated, Manual, Single Cell, ... */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAnalysisMethod() {
        return analysisMethod;
    }

    public void setAnalysisMethod(String analysisMethod) {
        this.analysisMethod = analysisMethod;
    }
}
