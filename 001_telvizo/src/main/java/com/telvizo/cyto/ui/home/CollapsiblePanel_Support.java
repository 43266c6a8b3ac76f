/*
 * Builds a "Support" pane that stays expanded. The constructor sets the title, turns off
 * collapsing and applies a look-and-feel style, then calls createPanel. createPanel uses
 * GridBagLayout to place three sub-panels and a vertical filler. The icons and label prefixes are
 * public constants.
 */
package com.telvizo.cyto.ui.home;

import com.telvizo.cgh.ui.components.ImageResource;
import com.jidesoft.pane.CollapsiblePane;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class CollapsiblePanel_Support extends CollapsiblePane {

   /**
    * Each icon path is resolved against the package of ImageResource, because Class.getResource
    * treats a path without a leading slash as package-relative. The icons load once, when the
    * class is initialized.
    */
   public static final ImageIcon ICON_FEEDBACK = new ImageIcon(ImageResource.class
         .getResource("jideIcons/homePage/surefish-mini-icon.png"));
   public static final ImageIcon ICON_CONTACT_SUPPORT = new ImageIcon(ImageResource.class
         .getResource("jideIcons/homePage/suredesign-mini-icon.png"));
   public static final ImageIcon ICON_UN_LICENSE_STATUS = new ImageIcon(ImageResource.class
         .getResource("jideIcons/homePage/cytogenomics-mini-icon.png"));
   
   public static final ImageIcon ICON_LICENSE_STATUS = new ImageIcon(ImageResource.class
         .getResource("jideIcons/homePage/cytogenomics-mini-icon.png"));

   /**
    * Each label prefix ends with a colon and a space, so a value can be appended directly.
    */
   public static final String NAME_FEEDBACK = "Feedback: ";
   public static final String CONTACT_SUPPORT = "Contact Support: ";
   public static final String NAME_LICENSE_STATUS = "License Status: ";


	public CollapsiblePanel_Support() {
		super("Support");
		// With collapsing disabled, the content always stays visible and the title bar does not
		// toggle it.
		this.setCollapsible(false);
		
		//Set the Look and Feel
		AgilentLafControl.get().setStyle(this, ":agilentlaf:LightTitled");
		
		//Create the panel content
		createPanel();
		
	}
	
	/**
	 * Layout and add components in the panel
	 */
	private void createPanel() {
		// The layout is set before any add call so that GridBagLayout interprets each
		// GridBagConstraints argument.
		this.setLayout(new GridBagLayout());
	      
	      //Add components
	      this.add(getFeedback(),  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
	            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

	      this.add(getContactSupport(),  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
	            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
	      
	      this.add(getLicenseStatus(),  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
	            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
	      
	      // Filler
	      this.add(Box.createVerticalStrut(5), new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
	            GridBagConstraints.VERTICAL, new Insets(1, 3, 0, 3), 0, 0));
	}
	

	/**
	 * Builds a new empty panel on each call, so each caller gets a distinct component.
	 */
	private Component getLicenseStatus() {
		JPanel comp = new JPanel();
		return comp;
	}

	private Component getContactSupport() {
		JPanel comp = new JPanel();
		return comp;
	}

	private Component getFeedback() {
		JPanel comp = new JPanel();
		return comp;
	}

}
