package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.ParameterDialogManager;
import com.telvizo.chip.ui.components.dialogs.IParameterDialog;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Parameter panel of the workflow run parameter dialog.
 */
public interface IWorkflowRunParameterDialog
{
	/**
	 * Interface fields are implicitly public static final, so all implementations share this
	 * logger. It is named after IParameterDialog, so messages are logged under that category.
	 */
	static final Logger objLogger =  
		Logger.getLogger(IParameterDialog.class.getName());
	
	/**
	 * Get the name of the algorithm
	 * 
	 * @return algorithm name
	 */
	public String getAlgorithmName();
	
	/** 
	 * Get the panel containing the description.
	 * 
	 * @return description panel 
	 */
	public JPanel getPanelDescription();
	
	/**
	 * This method will only get the panel of parameters.
	 * 
	 * @return the panel with the parameters
	 */
	public JPanel getPanelParameter();

	/**
	 * Get the panel with the OK and Cancel buttons.
	 * 
	 * @return the panel with the OK and Cancel buttons.
	 */
	public JPanel getPanelOkCancel();
	
	/**
	 * Action performed when OK is clicked.
	 */
	public void actionOkClicked();
	
	/**
	 * Action performed when the Cancel is clicked.
	 */
	public void actionCancelClicked();
	
	/**
	 * Reset the panel to declare the workflow run parameters.
	 */
	public void resetPanelParameter();
	
	/**
	 * This method validates the parameter combination in the panel parameter.
	 * @return true when the combination is correct, false when not correct
	 */
	public boolean validateParmeters();
	
	/**
	 * Method to create the dialog using the xml file.
	 */
	public void loadFromXML();
	
	/**
	 * Will store the configuration as specified in the dialog.
	 * 
	 * @return true on success, false on error
	 */
	public boolean saveToXML();

	/**
	 * Return true when any of the parameters are changed.
	 * 
	 * @return true when changed
	 */
	public boolean isDirty();
	
	/** 
	 * Return an error string when a problem is found while loading 
	 * the xml with the parameter description. 
	 * 
	 * @return error string
	 */
	public String getErrorString();
	
	/**
	 * Set the manager
	 * 
	 * @param manager The dialog manager
	 */
	public void setManager( ParameterDialogManager manager );
	
	/**
	 * Get the manager
	 * 
	 * @return The dialog manager
	 */
	public ParameterDialogManager getManager();
	
	/**
	 * Do the specific initializations for the parameter values contained
	 * in the algorithm. 
	 */
	public void initParamValue();
	
	/**
	 * Validates the parameters of the panel.
	 * 
	 * @return true when everything is correct
	 */
	public boolean validateParmetersOnRun();
	
	/**
	 * Set the dirty status of the panel.
	 * 
	 * @param dirty True when dirty, false when not
	 */
	public void setDirty( boolean dirty );
	
	/**
	 * Initialize the components in the panel that do not receive a listener
	 * assigned through the xml file.
	 * 
	 * @param panel
	 */
	public void init( JPanel panel );
	
	public void initListeners();
}
