/*
 * Gives every wizard step the same build order: a fresh GridBagLayout panel, then the step's init
 * on it, then its listeners.
 */
package com.telvizo.cyto.ui.workflow;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import com.telvizo.cgh.ui.components.CGHPanel;

/**
 * Base of the steps of the run-workflow wizard. It holds the step's panel (jp) and builds it in
 * createUI(). The constructor does not build the panel: a subclass calls createUI() from its own
 * constructor, once its fields are initialised.
 */
public abstract class AbstractIWorkflowRunParameterDialog implements IWorkflowRunParameterDialog {

	/** The panel of the step, filled by init(JPanel). */
	protected JPanel jp;

	/**
	 * Creates the step's panel, lets the subclass fill it (init) and attach its listeners
	 * (initListeners).
	 */
	protected void createUI() {
		jp = new CGHPanel(new GridBagLayout());
		init(jp);
		// Listeners come after init, so they can reach the components init added; calling createUI
		// again replaces jp.
		initListeners();
	}
}
