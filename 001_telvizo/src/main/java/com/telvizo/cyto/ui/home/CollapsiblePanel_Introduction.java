package com.telvizo.cyto.ui.home;

import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.Util;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.EditorKit;

/**
 * CollapsiblePanel_Introduction provides content for the Introduction and information panes on the Home page
 * 
 *
 */
public class CollapsiblePanel_Introduction extends JPanel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * class constructor 
	 */
	public CollapsiblePanel_Introduction(){
		AgilentLafControl.get().setStyle(this, ":agilentlaf:Light");
		createPanel();
	}
	
	/**
	 * create content for introduction panel
	 * @return this panel
	 */
	public JComponent createPanel(){
		
		JLabel banner_jl = null;
		try {
			// ImageIO.read returns a new image on each call, so the header text is drawn only onto
			// this panel's copy, never onto the bundled resource.
			final BufferedImage bi = ImageIO.read(ImageResource.class.getResource("jideIcons/homePage/Cyto_1440x300.png"));
				
			Graphics2D g2 = bi.createGraphics();
			g2.setFont(new Font("SansSerif", Font.BOLD, 26));
			g2.setColor(new Color(2, 97, 163));
			// Src replaces the image pixels under the text with the text color instead of blending
			// with them.
			g2.setComposite(AlphaComposite.Src);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			
			// write header on image
			g2.drawString(CGHMessages.getMessage(82516), 1120, 50);
			g2.drawString(CGHMessages.getMessage(82517), 1120, 80);
			g2.drawString(CGHMessages.getMessage(82518), 1120, 110);
			
			// get image icon
			banner_jl = new JLabel(new ImageIcon(bi), JLabel.LEFT);
			
		} catch (IOException e) {
			// A failed read leaves banner_jl null, and the panel is then built without a banner
			// row.
			e.printStackTrace();
		}
		
		CollapsiblePanes introPanel_ccp = load_IntroPanelFromXML();
		
		// add scroller for pane
		JScrollPane scrollPanes_jsp = new JScrollPane(introPanel_ccp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		AgilentLafControl.get().setStyle(scrollPanes_jsp, ":bizlaf:NoBorders");
		// A zero preferred size keeps the panes' full height out of the layout. The scroll pane
		// then takes its height from weighty 1.0 and scrolls instead of stretching the panel.
		scrollPanes_jsp.setPreferredSize(new Dimension());
		
		setLayout(new GridBagLayout());
		
		if(banner_jl != null){
			add(banner_jl, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER, 
					GridBagConstraints.HORIZONTAL, new Insets(5, 8, 0, 5), 0, 0));
		}
		add(scrollPanes_jsp, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, 
				GridBagConstraints.BOTH, new Insets(5, 10, 10, 5), 0, 0));
		
		return this;
	}
	
	/**
	 * loads information for Introduction panel, panes are collapsable.<br>
	 * Currently loaded by a properties files (HomePagePanels.config) 
	 * @return configured <code>.CollapsiblePanes</code>
	 */
	private CollapsiblePanes load_IntroPanelFromXML() {

		CollapsiblePanes introPanel_cps = null; 
		Properties prop;
		
		introPanel_cps = new CollapsiblePanes();
		AgilentLafControl.get().setStyle(introPanel_cps, ":agilentlaf:Primary");
		introPanel_cps.setOpaque(false);
		introPanel_cps.setGap(15);
		
		prop = new Properties();
		try {
			// The path is resolved against the working directory. A failed load leaves no panes.
			FileInputStream in = new FileInputStream("config/HomePagePanels.config");
			prop.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return introPanel_cps;
		}
		// get the panel count
		final int panelCount = Integer.parseInt((String) prop.get("PANEL_COUNT"));
		// PANELS_TO_EXPAND lists 1-based pane numbers compared as exact strings. For example,
		// "1,3" expands panes 1 and 3, but "1, 3" does not match pane 3.
		final List<String> panelExpand = Arrays.asList(((String) prop.get("PANELS_TO_EXPAND")).split(","));
		
		// Keys TITLE_i, HTML_i and HyperlinkListener_i are numbered from 1 to PANEL_COUNT.
		for (int i = 1; i <= panelCount; i++) {
			final String title_panel = (String) prop.get("TITLE_" + i);
			int messageID = 0;
			try{
				messageID = Integer.parseInt(title_panel);
			} catch (NumberFormatException e){}
			final String title = CGHMessages.getMessage(messageID);
			
			 // collapse/expand all other than those listed as to expand in config file
			final CollapsiblePane section = getCollapsiblePane(title, ! panelExpand.contains(i+""));
			
			final String text_panel = (String) prop.get("HTML_" + i);
			try{
				messageID = Integer.parseInt(text_panel);
			} catch (NumberFormatException e){}
			String text = CGHMessages.getMessage(messageID);
			
			// test for http text
			if(text.startsWith("http://") || text.startsWith("https://")){
				// The web pane is built once and kept in a static field of MainMenuTabs, so later
				// instances reuse it. It is attached only to the pane titled with message 83705.
				// Any other URL pane is added with no content.
				if(MainMenuTabs.agilentNewsUpdatePane == null){ // check for previous
					MainMenuTabs.agilentNewsUpdatePane = CytoUtil.getPaneForWebPage(text, true);
				}
				if(MainMenuTabs.agilentNewsUpdatePane != null && CGHMessages.getMessage(83705).equals(title)){
					section.setContentPane(MainMenuTabs.agilentNewsUpdatePane);
					section.setName(text);
				}
			}else{
				//test for links with images
				final String[] splitter_image = text.split("image:");
				String imagePath = null;
				if(splitter_image != null && splitter_image.length == 2){
					imagePath = ImageResource.class.getResource(splitter_image[1].trim()).toString();
					final String[] splitter_link = text.split("</a>");
					// check image set and link set
					if(imagePath != null && splitter_link.length == 2){
						text = splitter_link[0];
						text += "<image src=\""+imagePath+"\" width=\"30\" height=\"30\" border=\"0\"></a>";
					}
				}
				
				// On macOS, panes whose title contains message 82502 are skipped and never added.
				if(title.contains(CGHMessages.getMessage(82502)) && Util.isMacOS){
					continue; // next
				}
				
				section.setContentPane(getPaneForHTML(text,(String) prop.get("HyperlinkListener_" + i)));
			}
			introPanel_cps.add(section);
		}
		// addExpansion must follow the last add so the filler sits below every pane.
		introPanel_cps.addExpansion();
		return introPanel_cps;
	}
	
	/**
	 * create a <code>.CollapsiblePane</code> for Introduction page
	 * @param title_panel - <code>.String</code> title for pane
	 * @param bool - whether the pane starts collapsed
	 * @return configured <code>.CollapsiblePane</code>
	 */
	private CollapsiblePane getCollapsiblePane(final String title_panel, final boolean bool) {
		final CollapsiblePane cp = new CollapsiblePane(title_panel);
		AgilentLafControl.get().setStyle(cp, ":agilentlaf:Primary");
		cp.setContentAreaFilled(false);
		cp.setCollapsedPercentage(5);
		try {
			// true starts the pane collapsed.
			cp.setCollapsed(bool);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		return cp;
	}

	/**
	 * render a <code>.String</code> as html -- used for introduction panel
	 * @param text - <code>.String</code> to render
	 * @param hyperlinkListener - class name to use
	 * @return configured JEditorPane
	 */
	private JComponent getPaneForHTML(final String text, final String hyperlinkListener) {
		final JEditorPane textPane = new JEditorPane();
		textPane.setOpaque(false);
		textPane.setBackground(Color.white);
		final EditorKit kit = textPane.getEditorKitForContentType("text/html");
		textPane.setEditorKit(kit);
		textPane.setText(text);

		//resolve and set listener class
		if(hyperlinkListener != null && !hyperlinkListener.isEmpty()){
			try {
				// The named class needs a public no-arg constructor. A new instance is made for
				// each pane, and objects that are not HyperlinkListeners are ignored.
				final Object obj = Class.forName(hyperlinkListener).newInstance();
				if(obj instanceof HyperlinkListener){
					textPane.addHyperlinkListener((HyperlinkListener) obj);
				}
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The HTML kit fires hyperlink events only while the pane is not editable, so the listener
		// above depends on this line.
		textPane.setEditable(false);
		return textPane;
	}
}
