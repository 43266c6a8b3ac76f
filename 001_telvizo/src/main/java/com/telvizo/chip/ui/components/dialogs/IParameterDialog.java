package com.telvizo.chip.ui.components.dialogs;

/**
 * A panel of parameters shown in a parameter dialog. The workflow wizard's steps
 * (IWorkflowRunParameterDialog) log under this type's name.
 */
public interface IParameterDialog {
}
