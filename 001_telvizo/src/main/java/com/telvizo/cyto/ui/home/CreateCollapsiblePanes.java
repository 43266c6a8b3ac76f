/*
 * Builds the Swing parts of the home page's collapsible sections: a clickable header that toggles
 * a given CollapsiblePane, and several content bodies. Each body builder fills a CGHPanel with
 * white-text labels, and in two cases adds a button that switches the main menu. It then hands the
 * panel to repositionPanel, which restyles it and wraps it in a transparent GridBagLayout holder.
 * getPaneForHTML does the same for an HTML body and can attach a hyperlink listener created by
 * reflection from a class name. All members are static, and the two icons are loaded once when the
 * class initializes.
 */
package com.telvizo.cyto.ui.home;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.UIProperties;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideLabel;
import com.jidesoft.swing.PartialEtchedBorder;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkListener;

public class CreateCollapsiblePanes {
	/**
	 * Icons are looked up relative to ImageResource's package and shared by every header;
	 * imageDrop marks an expanded pane and imageOpen a collapsed one.
	 */
	private static final ImageIcon imageDrop = new ImageIcon(ImageResource.class.getResource("jideIcons/Collapse.png"));
	private static final ImageIcon imageOpen = new ImageIcon(ImageResource.class.getResource("jideIcons/Expand.png"));
	private static final Color FONT_COLOR = Color.white;

	/**
	 * To create a title pane.
	 * 
	 * @param title
	 *            the title to be set to the title pane
	 * @param pane
	 *            the collapsible pane to be expanded or collapsed by title pane
	 * @return title pane retrieved
	 */
	public static CGHPanel createTitlePane(String title, final CollapsiblePane pane) {

		// title
		CGHPanel pnlCollapsibleT = CGHPanel.createNewPanel();
		pnlCollapsibleT.setBizLafStyle(":bizlaf:FooterBar");
		pnlCollapsibleT.setLayout(new BorderLayout());
		JLabel lblT = new JLabel(" " + title);
		// The starting icon follows the pane's current state, so a pane that starts collapsed gets
		// imageOpen from the beginning.
		final JLabel lblIcon = new JLabel(pane.isCollapsed() ? imageOpen : imageDrop);
		// A fixed 40x20 preferred size keeps the icon a steady width at the EAST edge, whatever
		// the title length.
		lblIcon.setPreferredSize(new Dimension(40, 20));

		CGHPanel.setComponentProperties(lblT, 1);

		// The listener is on the header panel and not on the pane, so the pane's state is changed
		// only through this header.
		pnlCollapsibleT.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					// b holds the state before the toggle. If b is true, the pane was collapsed
					// and is now expanded, so it shows imageDrop; if false, it is now collapsed
					// and shows imageOpen.
					boolean b = pane.isCollapsed();
					pane.setCollapsed(!b);
					if (b) {
						lblIcon.setIcon(imageDrop);
					} else {
						lblIcon.setIcon(imageOpen);
					}
				} catch (Exception exc) {
					// If setCollapsed throws, the trace is printed and the icon is left as it was.
					exc.printStackTrace();
				}
			}
		});

		pnlCollapsibleT.setBorder(new PartialLineBorder(UIProperties.BUTTON_BOUNDARY_COLOR, 1, 13));
		lblT.setForeground(Color.white);

		pnlCollapsibleT.add(lblT, BorderLayout.CENTER);
		pnlCollapsibleT.add(lblIcon, BorderLayout.EAST);

		return pnlCollapsibleT;
	}

	/**
	 * Restyles the given panel and gives it an etched border, then makes it the only cell of a
	 * transparent GridBagLayout holder. The holder stretches it in both directions, with 8 px on
	 * the left and 5 px on the right. Callers receive the holder, not the panel they passed in.
	 */
	private static CGHPanel repositionPanel(CGHPanel panel) {
		panel.setBizLafStyle(":bizlaf:Inverted");

		panel.setBorder(new PartialEtchedBorder(1, 14));
		CGHPanel panelR = new CGHPanel(new GridBagLayout());
		panelR.setOpaque(false);
		panelR.add(panel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 8, 0, 5), 0, 0));

		return panelR;
	}

	/**
	 * Four description lines, stacked top to bottom by the Y_AXIS BoxLayout, each styled with
	 * property set 2 and white text.
	 */
	public static Component pane_KeyFiles() {
		CGHPanel panel = CGHPanel.createNewPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JideLabel lbl1 = new JideLabel(
				" Design files (Details of all the probes and spot location that are in your microarray.");
		JideLabel lbl2 = new JideLabel(" Tiff images (output from microarray scanner).");
		JideLabel lbl3 = new JideLabel(" FE output txt file (feature extracted data from tiff images).");
		JideLabel lbl4 = new JideLabel(" Genotype reference file (genotype of the SNP probes in reference sample)");

		CGHPanel.setComponentProperties(lbl1, 2);
		CGHPanel.setComponentProperties(lbl2, 2);
		CGHPanel.setComponentProperties(lbl3, 2);
		CGHPanel.setComponentProperties(lbl4, 2);

		lbl1.setForeground(FONT_COLOR);
		lbl2.setForeground(FONT_COLOR);
		lbl3.setForeground(FONT_COLOR);
		lbl4.setForeground(FONT_COLOR);

		panel.add(lbl1);
		panel.add(lbl2);
		panel.add(lbl3);
		panel.add(lbl4);

		return repositionPanel(panel);
	}

	/**
	 * Three description lines sit in CENTER, and a row aligned to the leading edge sits in SOUTH.
	 * That row holds a prompt and a button that switches the main menu to "Configure".
	 */
	public static Component pane_AnalysisTemplate() {
		CGHPanel panel = CGHPanel.createNewPanel();
		panel.setLayout(new BorderLayout());

		JideLabel lbl5 = new JideLabel(
				" Import the proper design and go to the Configure Settings tab for all the configuration settings, configure");
		JideLabel lbl6 = new JideLabel(
				" classification, customize analysis method,customize report setting, configure tracks, customize view settings,");
		JideLabel lbl7 = new JideLabel(" configure notes, customize client settings in the application.");
		JideLabel lbl8 = new JideLabel("Start configuring you application to get started.");

		final JButton btn = new JButton("Configure...", new ImageIcon(ImageResource.class
				.getResource("jideIcons/Tools-16x16.png")));
		btn.setPreferredSize(new Dimension(110, 25));
		btn.setBorder(BorderFactory.createRaisedBevelBorder());
		// The manager singleton and its menu bar are looked up on each click, not when the pane is
		// built.
		btn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Configure");
			}
		});
		// The inner panels are transparent and have no border, so the restyled outer panel shows
		// through behind the labels.
		JPanel panelC = new JPanel();
		panelC.setBorder(null);
		panelC.setOpaque(false);
		panelC.setLayout(new BoxLayout(panelC, BoxLayout.Y_AXIS));
		panelC.add(lbl5);
		panelC.add(lbl6);
		panelC.add(lbl7);

		JPanel panelS = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panelS.setBorder(null);
		panelS.setOpaque(false);

		panelS.add(lbl8);
		panelS.add(btn);

		CGHPanel.setComponentProperties(lbl5, 2);
		CGHPanel.setComponentProperties(lbl6, 2);
		CGHPanel.setComponentProperties(lbl7, 2);
		CGHPanel.setComponentProperties(lbl8, 2);

		lbl5.setForeground(FONT_COLOR);
		lbl6.setForeground(FONT_COLOR);
		lbl7.setForeground(FONT_COLOR);
		lbl8.setForeground(FONT_COLOR);
		panel.add(panelC, BorderLayout.CENTER);
		panel.add(panelS, BorderLayout.SOUTH);

		return repositionPanel(panel);
	}

	/**
	 * Same structure as pane_AnalysisTemplate, but the button switches the main menu to
	 * "Workflow".
	 */
	public static Component pane_RunManualWorkflow() {
		CGHPanel panel = CGHPanel.createNewPanel();
		panel.setLayout(new BorderLayout());

		JideLabel lbl9 = new JideLabel(
				" Go to the Analysis Workflow tab and import either Tiff or Txt files, the corresponding design files and ");
		JideLabel lbl10 = new JideLabel(" verify/modify the analysis method assigned by the software.");
		JideLabel lbl11 = new JideLabel(" Describe sample attributes and assiociate reference file and Run.");
		JideLabel lbl12 = new JideLabel("Start analyzing a sample using manual workflow.");

		final JButton btn = new JButton("Analyze Sample", new ImageIcon(ImageResource.class
				.getResource("jideIcons/FlowChart-16x16.png")));
		btn.setPreferredSize(new Dimension(140, 25));
		btn.setBorder(BorderFactory.createRaisedBevelBorder());
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CGHUIManager.getInstance().getCytoUpdatedMenuBar().inDirectlyChangeMainMenuSelection("Workflow");
			}
		});
		JPanel panelC = new JPanel();
		panelC.setBorder(null);
		panelC.setOpaque(false);
		panelC.setLayout(new BoxLayout(panelC, BoxLayout.Y_AXIS));
		panelC.add(lbl9);
		panelC.add(lbl10);
		panelC.add(lbl11);

		JPanel panelS = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panelS.setBorder(null);
		panelS.setOpaque(false);

		panelS.add(lbl12);
		panelS.add(btn);

		CGHPanel.setComponentProperties(lbl9, 2);
		CGHPanel.setComponentProperties(lbl10, 2);
		CGHPanel.setComponentProperties(lbl11, 2);
		CGHPanel.setComponentProperties(lbl12, 2);

		lbl9.setForeground(FONT_COLOR);
		lbl10.setForeground(FONT_COLOR);
		lbl11.setForeground(FONT_COLOR);
		lbl12.setForeground(FONT_COLOR);

		panel.add(panelC, BorderLayout.CENTER);
		panel.add(panelS, BorderLayout.SOUTH);

		return repositionPanel(panel);
	}

	/**
	 * Two description lines only, with no action button.
	 */
	public static Component pane_TriageView() {

		CGHPanel panel = CGHPanel.createNewPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JideLabel lbl13 = new JideLabel(
				" Go to  Sample Review tab to select your analyzed sample,view it in triage view and classify calls.");
		JideLabel lbl14 = new JideLabel(" You can also look into QC metrics of your sample from the review tab.");

		CGHPanel.setComponentProperties(lbl13, 2);
		CGHPanel.setComponentProperties(lbl14, 2);

		lbl13.setForeground(FONT_COLOR);
		lbl14.setForeground(FONT_COLOR);

		panel.add(lbl13);
		panel.add(lbl14);

		return repositionPanel(panel);
	}

	/**
	 * Two description lines only, with no action button.
	 */
	public static Component pane_AutoProcessing() {
		CGHPanel panel = CGHPanel.createNewPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JideLabel lbl15 = new JideLabel(
				" Setup input and output folders for workflow to feature extract Tiffs and create reports.");
		JideLabel lbl16 = new JideLabel(" Start Auto processing to run in the background and monitor it at all times.");

		CGHPanel.setComponentProperties(lbl15, 2);
		CGHPanel.setComponentProperties(lbl16, 2);

		lbl15.setForeground(FONT_COLOR);
		lbl16.setForeground(FONT_COLOR);

		panel.add(lbl15);
		panel.add(lbl16);

		return repositionPanel(panel);
	}

	/**
	 * Shows the given HTML in a read-only JEditorPane, wrapped the same way as the other bodies. A
	 * null or empty listenerClassName skips the listener step.
	 */
	public static JComponent getPaneForHTML(String html, String listenerClassName) {
		CGHPanel panel = CGHPanel.createNewPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JEditorPane editorPane = null;
		editorPane = new JEditorPane();
		// JEditorPane fires hyperlink events only while it is not editable, so this line is what
		// lets an attached listener receive clicks.
		editorPane.setEditable(false);
		// The HTML editor kit is set before setText so the string is parsed as HTML rather than
		// shown as plain text.
		editorPane.setEditorKit(editorPane.getEditorKitForContentType("text/html"));
		editorPane.setText(html);
		// optional hyperlink listener, instantiated reflectively from its class name
		if (listenerClassName != null && !listenerClassName.isEmpty())
			try {
				Class<?> listenerClass = Class.forName(listenerClassName);
				// The class needs an accessible no-argument constructor. An instance that is not a
				// HyperlinkListener is dropped without notice, and lookup or instantiation errors
				// are printed while the pane is still returned with no listener.
				Object newInstance = listenerClass.newInstance();
				if (newInstance instanceof HyperlinkListener)
					editorPane.addHyperlinkListener((HyperlinkListener) newInstance);
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		panel.add(editorPane);
		return repositionPanel(panel);
	}
}
