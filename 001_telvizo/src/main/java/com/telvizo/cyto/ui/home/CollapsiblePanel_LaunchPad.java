/*
 * Builds a fixed, non-collapsible titled pane holding three launch buttons that each open a web
 * page in the system browser. The constructor sets the title from the message catalog, fills
 * appGroup, then lays the panel out. That order matters, since createPanel adds nothing while
 * appGroup is null or empty. A click on a button compares its stored name with the three name
 * constants and calls the matching launcher. The launcher reads a link from a property, falling
 * back to a built-in default.
 */
package com.telvizo.cyto.ui.home;

import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.labs.lsibeans.BrowserLauncher;
import com.jidesoft.pane.CollapsiblePane;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CollapsiblePanel_LaunchPad extends CollapsiblePane{
	
	/**
	 * Icons are loaded once, when the class initialises, from the image resource path, and every
	 * instance shares them.
	 */
	public static final ImageIcon ICON_SUREFISH = new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/surefish-mini-icon.png"));
	
	public static final ImageIcon ICON_SUREDESIGN = new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/suredesign-mini-icon.png"));
	
	public static final ImageIcon ICON_SURECALL = new ImageIcon(ImageResource.class.getResource("jideIcons/homePage/surecall-mini-icon.png"));
	
	/**
	 * These names serve both as button text and as the keys actionPerformed uses to choose a
	 * launcher, so changing a message changes both.
	 */
	public static final String NAME_SUREFISH = CGHMessages.getMessage(83084);
	
	public static final String NAME_SUREDESIGN = CGHMessages.getMessage(80732);
	
	public static final String NAME_SURECALL = CGHMessages.getMessage(83085);
	
	public ArrayList<LaunchApplication> appGroup;
	
	public CollapsiblePanel_LaunchPad() {
		super(CGHMessages.getMessage(82514));
		this.setCollapsible(false);
		AgilentLafControl.get().setStyle(this, ":agilentlaf:LightTitled");
		// Must run before createPanel, which reads appGroup to decide whether to build any
		// content.
		load_AppGroup();
		createPanel();
	}
	
	private void load_AppGroup(){
		appGroup = new ArrayList<CollapsiblePanel_LaunchPad.LaunchApplication>();
		appGroup.add(new LaunchApplication(NAME_SUREFISH, ICON_SUREFISH));
		appGroup.add(new LaunchApplication(NAME_SURECALL, ICON_SURECALL));
		appGroup.add(new LaunchApplication(NAME_SUREDESIGN, ICON_SUREDESIGN));
	}
	
	public void createPanel(){
		// With no applications, the pane gets no layout, no buttons and no licence label.
		if(appGroup != null && !appGroup.isEmpty()){
			setLayout(new BorderLayout());
			// Leading flow with a 30 px horizontal gap and a 10 px vertical gap, so buttons wrap
			// onto new rows when the pane is narrow.
			JPanel panelContainer_jp = new JPanel(new FlowLayout(FlowLayout.LEADING, 30, 10));
			panelContainer_jp.setOpaque(false);
			// populate panel with links
			for(LaunchApplication app: appGroup){
				if(app != null){
					panelContainer_jp.add(app);
				}
			}
			// This label is shared through a static field, so the styling below changes it for
			// every container that uses it. Adding it here also removes it from any earlier Swing
			// parent.
			JLabel unLicensedLabel = MainMenuTabs.unLicensedLabel;
			unLicensedLabel.setForeground(Color.red);
			unLicensedLabel.setBorder(null);
			unLicensedLabel.setFont(unLicensedLabel.getFont().deriveFont(Font.BOLD));
			add(panelContainer_jp, BorderLayout.CENTER);
			add(unLicensedLabel, BorderLayout.SOUTH);
		}
	}
	
	private void launch_SureDesign(){
		
		try {
			// The property key lets configuration override the link. An IOException from the
			// launcher is only printed, so the click shows no error to the user.
			BrowserLauncher.openURL(CGHUtil.getProperty("SURE_DESIGN_LINK", "http://www.vendor.example/genomics/suredesign"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void launch_SureFISH(){
		
		try {
			BrowserLauncher.openURL(CGHUtil.getProperty("SURE_FISH_LINK", "https://store.vendor.example/store/surefish-home.jsp"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private void launch_SureCall(){
		
		try {
			BrowserLauncher.openURL(CGHUtil.getProperty("SURE_CALL_LINK", "https://www.vendor.example/en/product/next-generation-sequencing/hybridization-based-next-generation-sequencing-ngs/ngs-software/surecall-232880"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * extends <code>.JButton</code> to provide an on click action for name given in constructor
	 *
	 */
	private class LaunchApplication extends JButton implements ActionListener{
		
		/**
		 * Held so actionPerformed can match the button against the name constants.
		 */
		private String appName;
		
		/**
		 * Text sits centred below the icon, and the button registers itself as its own action
		 * listener.
		 */
		public LaunchApplication(String name, ImageIcon icon){
			appName = name;
			setText(name);
			setIcon(icon);
			this.setForeground(new Color(0, 102, 204));
			setHorizontalAlignment(JButton.CENTER);
			setHorizontalTextPosition(JButton.CENTER);
			setVerticalTextPosition(JButton.BOTTOM);
			addActionListener(this);
			// Switches to a hand cursor on hover and restores the default cursor on exit, so the
			// buttons read as links.
			addMouseListener(new MouseAdapter() {
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseExited(MouseEvent e) {
					JButton btn = (JButton) e.getSource();
					btn.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseEntered(MouseEvent e) {
					JButton btn = (JButton) e.getSource();
					btn.setCursor(new Cursor(Cursor.HAND_CURSOR));	
				}
			});
			setRolloverEnabled(true);
		}

		/*
		 * (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			
			// launch app
			if(NAME_SUREFISH.equals(appName)){
				// A name equal to none of the constants falls through every branch and the click
				// does nothing.
				launch_SureFISH();
			}
			else if(NAME_SUREDESIGN.equals(appName)){
				launch_SureDesign();
			}
			else if(NAME_SURECALL.equals(appName)){
				launch_SureCall();
			}	
		}
	}
}
