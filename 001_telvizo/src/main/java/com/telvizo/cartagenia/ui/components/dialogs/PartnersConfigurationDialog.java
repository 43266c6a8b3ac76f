/*
 * Builds a tabbed admin dialog in which proxy settings sit beside three partner configuration
 * panels, all sharing one apply button whose enabled state marks unsaved edits. Edits in any tab
 * enable the button. Pressing it, or switching tabs while it is enabled, leads to applySetting,
 * which writes the proxy map through CGHUtil, asks each panel to save, and persists UserSettings.
 * createUI must run before showDataInDialog, because it builds the fields and panels that
 * showDataInDialog reloads. While the dialog is shown, the workspace's F1 panel key points at the
 * partners page, and the previous value is restored on close.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.telvizo.cgh.util.UserSettings;

import de.centigrade.agilentlaf.support.AgilentLafControl;
import de.centigrade.bizlaf.BizLafControl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PartnersConfigurationDialog extends CGHDialog {
	/**
	 * Shared with all three partner panels; enabled means "there are unsaved changes", and save
	 * prompts and the success path key off it.
	 */
	private JButton applyBtn;
	private JTextField proxyHost;
	private JTextField proxyDomain;
	private JTextField proxyPort;
	private JTextField proxyUser;
	private JPasswordField proxyPassword;
	private JCheckBox useProxySetting;
	private ConfigurationPanel_BenchCNV uiBench;
	private ConfigurationPanel_Interpret uiInterpret;
	private ConfigurationPanel_CustomPartner uiGeneric;
	private JTabbedPane partnersTabPane = null;
	/**
	 * Index of the tab selected before the current change: 0 proxy, 1 bench, 2 interpret, 3
	 * custom. It is updated only after callSaveOnDirty runs, so during a switch it still names the
	 * tab being left.
	 */
	private int previousTabIndex = 0;

	//-------------------------------------
	//  constructor(s):
	//-------------------------------------
	public PartnersConfigurationDialog() {
		applyBtn = new JButton(CGHMessages.getMessage(6046));
	}

	public boolean closeOnSuccess() { return false; }

	public void dialogClosed() {
		// Restores the F1 panel value that showDataInDialog stored before replacing it.
		WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, 
				WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));        
	}

	public void dialogClosing() {
	}

	public Dimension getDialogSize() {
		return new Dimension(800, 300);
	}

	public void setDataInWorkSpace(WorkSpace workspace) {
	}

	public String setDialogTitle() {
		return null;
	}

	public void showDataInDialog(WorkSpace ws) {
		// The button is disabled before reloading, so the dialog opens with no pending changes.
		setLazyLoading(false);
		applyBtn.setEnabled(false);
		loadProxySettingValues();

		// Saves the caller's current F1 panel so dialogClosed can put it back, then points it at
		// the partners admin page.
		ws.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, 
				ws.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
		ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Admin|Sub_Partners");   

		uiBench.reloadSettings(); 
		uiInterpret.reloadSettings();
		uiGeneric.reloadSettings();
	}

	public void createUI(JPanel mainPanel) {
		mainPanel.removeAll();
		mainPanel.setLayout(new BorderLayout(2, 2));
		BizLafControl.get().setStyle(mainPanel, CGHPanel.TOOLBAR_SUB_PANEL);


		setUIManager(CGHUIManager.getInstance());
		partnersTabPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		AgilentLafControl.get().setStyle(partnersTabPane, ":agilentlaf:Secondary");        
		// Disabled before any tab is added, so any change event fired while tabs are inserted
		// finds the button off, skips the prompt and never reaches the panels that are still null.
		applyBtn.setEnabled(false);

		partnersTabPane.addChangeListener(new ChangeListener() {	
			@Override
			public void stateChanged(ChangeEvent e) {	
				// Runs the unsaved-changes check before previousTabIndex moves, so the prompt and
				// save refer to the tab being left.
				callSaveOnDirty();
				previousTabIndex = partnersTabPane.getSelectedIndex(); 
			}
		});
		
		partnersTabPane.add("Proxy", getProxySettingPanel());
		uiBench = new ConfigurationPanel_BenchCNV(applyBtn);
		partnersTabPane.add(CGHMessages.getMessage(31836), uiBench.getUiPanel());
		
		uiInterpret = new ConfigurationPanel_Interpret(applyBtn);
		partnersTabPane.add("Alissa Interpret", uiInterpret.getUiPanel());
		
   uiGeneric = new ConfigurationPanel_CustomPartner(applyBtn);
   partnersTabPane.add("Custom Partner", uiGeneric.getUiPanel());
		
		mainPanel.add(CytoUtil.createDescriptionBoxes(CGHMessages.getMessage(81659), null), BorderLayout.PAGE_START);
		mainPanel.add(partnersTabPane, BorderLayout.CENTER);
		mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);
	}

	
	//----------------------------------
	// Methods to create panels
	//----------------------------------
	private JPanel getButtonPanel() {
		// Registered each time this method runs. createUI calls it once, so one listener exists
		// per UI build.
		applyBtn.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Both privileges are required to save. Otherwise one error dialog is shown per
				// missing privilege, so a user lacking both sees two messages.
				if( UserPrivilegesUtil.isCurrentUserHasPrvlg("Change Admin Settings")  && 
					UserPrivilegesUtil.isCurrentUserHasPrvlg("Send to Partners") ) {
					applySetting();
				} else {
					//The user is missing privileges
					if( !UserPrivilegesUtil.isCurrentUserHasPrvlg("Change Admin Settings") )
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), 
								CGHMessages.getPattern(84069, new Object[] {"Change Admin Settings"}), 
								CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
					
					if( !UserPrivilegesUtil.isCurrentUserHasPrvlg("Send to Partners") )
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), 
								CGHMessages.getPattern(84069, new Object[] {"Send to Partners"}), 
								CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		applyBtn.setEnabled(false);
		applyBtn.setMnemonic(KeyEvent.VK_P);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(applyBtn);
		panel.setBorder(MainMenuTabs.Panel_North_Border);
		return panel;
	}
	
	public boolean applySetting() {
		// Keys here must match those read back in loadProxySettingValues. All text values are
		// trimmed, including the password.
		HashMap<String, String> proxyMp = new HashMap<String, String>();
		proxyMp.put("useProxy", Boolean.toString(useProxySetting.isSelected()));
		proxyMp.put("proxyDomain", proxyDomain.getText().trim());
		proxyMp.put("proxyHost", proxyHost.getText().trim());
		proxyMp.put("proxyPort", proxyPort.getText().trim());
		proxyMp.put("proxyUser", proxyUser.getText().trim());
		proxyMp.put("proxyPassword", new String(proxyPassword.getPassword()).trim());
		// Proxy Setting
		boolean proxyDone = CGHUtil.setProxySetting(proxyMp);
		CGHUtil.getSetProxySetting();
		// Bench CNV
		boolean benchDone = uiBench.savePanelSettingsToWorkspace();
		// Interpret
		boolean interpretDone = uiInterpret.savePanelSettingsToWorkspace();
		// Custom tab
		boolean customDone = uiGeneric.savePanelSettingsToWorkspace( previousTabIndex==3 );
		
		UserSettings.save();
		
		// Success needs all four saves. On failure the button stays enabled, so the edits remain
		// marked unsaved.
		boolean done = proxyDone && benchDone && interpretDone && customDone;
		if (done) {
			applyBtn.setEnabled(false);        	
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(84431));
		}
		return done;
	}

	public void callSaveOnDirty() {
		// validateDialog returns true only when a save ran and fully succeeded; otherwise
		// setDataInWorkSpace is called, which does nothing in this class.
		if (!validateDialog()) {
			setDataInWorkSpace(WorkSpace.getInstance());	
		}
		// Whatever the outcome, the button ends disabled, so after a tab switch a declined or
		// failed save is no longer flagged as pending.
		applyBtn.setEnabled(false);
	}

	public boolean validateDialog() {
		boolean proxyDone = false;

		// Only prompt when there are unsaved changes
		if (applyBtn.isEnabled()) {
			if (UserPrivilegesUtil.isCurrentUserHasPrvlg("Change Admin Settings")) {
				int value = 0;
				// Picks the prompt text by the tab being left. For example, leaving the Bench tab
				// (index 1) with edits shows message 31884; index 3 or any other value uses 32305.
				if (previousTabIndex == 0 ) {
					value = displayUnsavedStateMessage(CGHMessages.getMessage(31880), CGHMessages.getMessage(32270));
				} else if (previousTabIndex == 1) {
					value = displayUnsavedStateMessage(CGHMessages.getMessage(31880), CGHMessages.getMessage(31884));
				} else if (previousTabIndex == 2) {
					value = displayUnsavedStateMessage(CGHMessages.getMessage(31880), CGHMessages.getMessage(32271));
				} else {
					value = displayUnsavedStateMessage(CGHMessages.getMessage(31880), CGHMessages.getMessage(32305));
				}
				// A return of 0 saves everything; any other answer discards edits by reloading all
				// four tabs from stored settings.
				if (0 == value) {
					proxyDone = applySetting();
				} else {
					loadProxySettingValues();
					uiBench.reloadSettings(); 
					uiInterpret.reloadSettings();
					uiGeneric.reloadSettings();
					applyBtn.setEnabled(false);
				}
			} else {
				// Without the admin privilege the user is not prompted; the pending flag is simply
				// cleared and the edited values stay in the fields.
				applyBtn.setEnabled(false);
			}

			if (proxyDone)
				applyBtn.setEnabled(false);
		}
		return proxyDone;
	}
	

	private JScrollPane getProxySettingPanel() {
		useProxySetting = new JCheckBox(CGHMessages.getMessage(31885));
		useProxySetting.setName("useProxy");
		// Toggling the checkbox marks the dialog dirty and enables or disables the five proxy
		// fields to match.
		useProxySetting.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent ae) {
				JCheckBox useProxy = (JCheckBox)ae.getSource();
				// The name is always set to "useProxy" above, so this check passes for this
				// checkbox.
				if (useProxy.getName() != null) {
					boolean useProxySetting = useProxy.isSelected();
					applyBtn.setEnabled(true);
					enableProxySetting(useProxySetting);
				}        
			}    
		});

		proxyHost = new JTextField(35);
		proxyDomain = new JTextField(25);
		proxyPort = new JTextField(25);
		proxyUser = new JTextField(25);
		proxyPassword = new JPasswordField(25);


		// Fields start disabled; loadProxySettingValues enables them when the stored useProxy
		// value is true.
		proxyHost.setEnabled(false);
		proxyDomain.setEnabled(false);
		proxyPort.setEnabled(false);
		proxyUser.setEnabled(false);
		proxyPassword.setEnabled(false);

		// Any key release in a proxy field enables apply, including keys that do not change the
		// text.
		KeyAdapter keyListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent ke) {
				applyBtn.setEnabled(true);
			}
		};

		proxyHost.addKeyListener(keyListener);
		proxyDomain.addKeyListener(keyListener);
		proxyPort.addKeyListener(keyListener);
		proxyUser.addKeyListener(keyListener);
		proxyPassword.addKeyListener(keyListener);

		loadProxySettingValues();

		JLabel note = new JLabel(CGHMessages.getMessage(31941));
		JLabel domain = new JLabel(CGHMessages.getMessage(31886)); 
		JLabel host = new JLabel(CGHMessages.getMessage(31887)); 
		JLabel port = new JLabel(CGHMessages.getMessage(31888));
		JLabel user = new JLabel(CGHMessages.getMessage(31889));
		JLabel pass = new JLabel(CGHMessages.getMessage(31890));

		note.setPreferredSize(new Dimension(600, 70));
		int y = 0;

		JPanel proxySettingPanel = new JPanel(new GridBagLayout());
		proxySettingPanel.setBorder(new TitledBorder(CGHMessages.getMessage(31891)));
		// y advances after each field, so each label and its field share a row: note at 0,
		// checkbox at 1, then host, domain, port, user and password at rows 2 to 6.
		proxySettingPanel.add(note, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,5,0,0), 0, 0));
		proxySettingPanel.add(useProxySetting, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,5,5,0), 0, 0));
		proxySettingPanel.add(host, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 0, 0), 0, 0));
		proxySettingPanel.add(proxyHost, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 8, 0, 0), 0, 0));
		proxySettingPanel.add(domain, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 0, 0), 0, 0));
		proxySettingPanel.add(proxyDomain, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 8, 0, 0), 0, 0));
		proxySettingPanel.add(port, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 0, 0), 0, 0));
		proxySettingPanel.add(proxyPort, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 8, 0, 0), 0, 0));
		proxySettingPanel.add(user, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 0, 0), 0, 0));
		proxySettingPanel.add(proxyUser, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 8, 0, 0), 0, 0));
		proxySettingPanel.add(pass, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 25, 20, 0), 0, 0));
		proxySettingPanel.add(proxyPassword, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 8, 20, 0), 0, 0));

		JPanel summaryPanel = new JPanel(new GridBagLayout());
		summaryPanel.add(proxySettingPanel, new GridBagConstraints(0, 0, 1, 1, 0.0 /*weightx*/, 0.0 /* wieghty */, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// The strut takes all extra weight, so the form stays pinned to the top-left corner
		// instead of being centred.
		summaryPanel.add(Box.createVerticalStrut(5), new GridBagConstraints(0, 1, 1, 1, 1.0 /*weightx*/, 1.0 /* wieghty */, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Wrapped in a scroll pane so the form stays reachable within the fixed 800x300 dialog
		// size.
		JScrollPane scrollPane = new JScrollPane(summaryPanel);
		scrollPane.setBorder(null);
		return scrollPane;
	}

	/**
	 * Only the text fields change; the checkbox always stays enabled so the proxy can be turned
	 * back on.
	 */
	private void enableProxySetting(boolean enableProxy) {
		proxyDomain.setEnabled(enableProxy);
		proxyHost.setEnabled(enableProxy);
		proxyPort.setEnabled(enableProxy);
		proxyUser.setEnabled(enableProxy);
		proxyPassword.setEnabled(enableProxy);
	}

	@SuppressWarnings("unchecked")
	private void loadProxySettingValues() {
		// Fields are cleared before loading, so a key missing from the map or holding only spaces
		// leaves its field blank rather than keeping an old value.
		HashMap<String,String> proxyMap = CGHUtil.getSetProxySetting();
		// Clear 
		proxyDomain.setText("");
		proxyHost.setText("");
		proxyPort.setText("");
		proxyUser.setText("");
		proxyPassword.setText("");

		// Load the value from hashmap to display.
		if (proxyMap != null && proxyMap.size() > 0) {
			String useProxy = proxyMap.get("useProxy");
			// When useProxy is absent or blank, the checkbox and field enablement keep their
			// previous state. Boolean.valueOf gives true only for "true" in any letter case; any
			// other text unchecks the box and disables the fields.
			if (useProxy != null && useProxy.trim().length() > 0) {
				Boolean selected = Boolean.valueOf(useProxy);
				useProxySetting.setSelected(selected);
				enableProxySetting(selected);
			}

			String domain = proxyMap.get("proxyDomain");
			if (domain != null && domain.trim().length() > 0)
				proxyDomain.setText(domain.trim());

			String host = proxyMap.get("proxyHost");
			if (host != null  && host.trim().length() > 0)
				proxyHost.setText(host.trim());

			String port = proxyMap.get("proxyPort");
			if (port != null  && port.trim().length() > 0)
				proxyPort.setText(port.trim());

			String user = proxyMap.get("proxyUser");
			if (user != null  && user.trim().length() > 0)
				proxyUser.setText(user.trim());

			String pass = proxyMap.get("proxyPassword");
			// A stored password made only of spaces leaves the password field empty, like every
			// other field here.
			if (pass != null  && pass.trim().length() > 0) 
				proxyPassword.setText(pass.trim());
		}        
	}
}
