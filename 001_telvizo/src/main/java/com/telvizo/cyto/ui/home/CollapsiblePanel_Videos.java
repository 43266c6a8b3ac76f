/*
 * Shows a non-collapsible titled pane with a scrollable list of video entries read from
 * config/help_videos.properties, kept in file order. Each key and value pair becomes a
 * VideoPanelViaProperties row with a play icon and a fixed "05:00" label. Horizontal separators
 * divide the rows, and the trailing one is removed. PropertiesOrdered records each key in a Vector
 * as it is put, so enumeration follows insertion order rather than hash order. Any exception is
 * printed, which leaves the list partly filled or empty.
 */
package com.telvizo.cyto.ui.home;

import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.ImageResource;
import com.jidesoft.pane.CollapsiblePane;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class CollapsiblePanel_Videos extends CollapsiblePane {
	
	public CollapsiblePanel_Videos() {
		super(CGHMessages.getMessage(82508));
		
		this.setCollapsible(false);
		AgilentLafControl.get().setStyle(this, ":agilentlaf:LightTitled");
		setLayout(new GridBagLayout());
		
		// create and add list of videos
		add(getVideoInfoListPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2,2,10,2), 0, 0));
	}

	/**
	 * builds a scrollable list of video panels from config/help_videos.properties
	 * @return scroll pane holding the video list
	 */
	private JComponent getVideoInfoListPanel(){

		JPanel panelToReturn_jp = new JPanel(new GridBagLayout());
		panelToReturn_jp.setOpaque(false);

		FileInputStream in = null;
		Properties videos;
		// Properties.load stores each entry through put, so the override below captures the order
		// in which lines appear in the file.
		videos = new PropertiesOrdered();	//A properties object which preserves ordering
		// Rows go at even gridy and separators at odd gridy. For three entries, rows sit at 0, 2
		// and 4, and separators at 1, 3 and 5.
		final GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2), 0, 0);
		// The wider 20 px side insets make separators shorter than the rows they divide.
		final GridBagConstraints gbc2 = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2,20,2,20), 0, 0);

		try {
			in = new FileInputStream("config/help_videos.properties");
			videos.load(in);
			Enumeration<?> videoEnum = videos.propertyNames();
			while(videoEnum.hasMoreElements()){
				final Object key = videoEnum.nextElement();
				final Object value = videos.get(key);
				panelToReturn_jp.add(new VideoPanelViaProperties(
						new ImageIcon(ImageResource.class.getResource(
								"jideIcons/homePage/play-large.png")), 
								(String) key,"05:00", (String) value), gbc);
				// The separator goes one row below the entry just added, then gbc skips two rows
				// to pass both.
				gbc2.gridy = gbc.gridy + 1 ;
				panelToReturn_jp.add(getSeparator(), gbc2);
				gbc.gridy += 2;
			}
		    // With no entries the count is 0, so remove(-1) throws, and the catch below absorbs
		    // it, leaving an empty list.
		    panelToReturn_jp.remove(panelToReturn_jp.getComponentCount() - 1); // removes last added separator so list has no trailing/hanging separator
			
		} catch (Exception e) { 
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The leading FlowLayout keeps the list at its preferred width on the left inside the
		// scroll pane.
		JPanel simple_jp = new JPanel(new FlowLayout(FlowLayout.LEADING));
		simple_jp.add(panelToReturn_jp);
		JScrollPane videoScrollable_jsp = new JScrollPane(simple_jp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		AgilentLafControl.get().setStyle(videoScrollable_jsp, ":bizlaf:NoBorders");
		return videoScrollable_jsp;
	}

	/**
	 * gets a separator
	 * @return horizontal separator
	 */
	private JSeparator getSeparator() {
		return new JSeparator(JSeparator.HORIZONTAL);
	}
	
	/**
	 * class to properly store sequence of videos
	 *
	 */
	public static class PropertiesOrdered extends Properties {

		/**
		 * Keys in insertion order. Only propertyNames uses this list, so keys() and keySet() still
		 * follow hash order.
		 */
		private Vector _names = new Vector();

		public Enumeration propertyNames() {
			return (_names.elements());
		}

		/**
		 * Re-putting an existing key moves it to the end. Keys A, B, A in that order enumerate as
		 * B, A.
		 */
		public Object put(Object key, Object value) {
			if (_names.contains(key)) {
				_names.remove(key);
			}
			_names.add(key);
			return (super.put(key, value));
		}

		/**
		 * Keeps the name list in step with the table so removed keys are not enumerated.
		 */
		public Object remove(Object key) {
			_names.remove(key);
			return (super.remove(key));
		}
	}
}
