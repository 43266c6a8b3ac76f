package com.telvizo.cgh.application.framework;

/**
 * Manager of the parameter panels of a parameter dialog. The workflow wizard's steps accept one
 * (IWorkflowRunParameterDialog.setManager) but run without it: their getManager() returns null.
 */
public class ParameterDialogManager {
}
