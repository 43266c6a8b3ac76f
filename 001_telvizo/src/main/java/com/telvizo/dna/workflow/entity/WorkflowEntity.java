/*
 * Pairs a workflow job with its workflow in an immutable holder; both references are fixed at
 * construction and returned as given, and either may be null.
 */
package com.telvizo.dna.workflow.entity;

import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.WorkflowJob;

/**
 * A workflow job together with the workflow (analysis method) it runs.
 */
public class WorkflowEntity {

    private final WorkflowJob workflowJob;
    private final Workflow workflow;

    public WorkflowEntity(WorkflowJob workflowJob, Workflow workflow) {
        this.workflowJob = workflowJob;
        this.workflow = workflow;
    }

    public WorkflowJob getWorkflowJob() {
        return workflowJob;
    }

    /** The workflow the job runs; null when it is no longer known. */
    public Workflow getWorkflow() {
        return workflow;
    }
}
