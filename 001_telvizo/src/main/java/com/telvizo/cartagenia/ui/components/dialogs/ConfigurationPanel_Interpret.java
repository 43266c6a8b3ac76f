/*
 * Builds a scrollable settings panel for connecting to a remote report service and choosing which
 * reports are uploaded and where. Connection values (auth URL, client key, client secret) are read
 * from a browsed properties file into tempProperties. The user name and password are typed in. The
 * test button is enabled only while all three connection values are present. Listeners on every
 * control enable the caller's apply button and keep at least one report selected. reloadSettings
 * fills the controls from the WorkSpace singleton, and savePanelSettingsToWorkspace validates the
 * folder options and writes everything back under numeric keys. Both need the controls that the
 * constructor builds.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.BalloonTipBox;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.InterpretUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.swing.OverlayableUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * The apply button is owned by the enclosing dialog. This class only ever enables it, on any user
 * edit; it never disables it.
 */
public class ConfigurationPanel_Interpret extends JPanel {

		private JTextField txtUserName;
		private JTextField textFolderName;
		private JPasswordField txtPassword;
        /**
         * Each report checkbox is saved under its own workspace key and is restored by
         * reloadSettings with a default of true, except the probe-based report, which defaults to
         * false.
         */
        private JCheckBox chkCytoReport;
        private JCheckBox chkIntervalBased;
        private JCheckBox chkAbrLOH;
        private JCheckBox chkQCPDF;
        private JCheckBox chkProbeBased;
        private JCheckBox chkAutoUpload;
        private JCheckBox chkLoopDesign;
        private JCheckBox chkPloidyScore;
        private JRadioButton radioAttributeFolderName;
        private JRadioButton radioTextFolderName;

        /**
         * Enabled and disabled together with comboBoxAttributes, both by the radio listener and by
         * reloadSettings.
         */
        private JLabel lblAttributeWarning;
        private CheckBoxListExComboBox comboBoxAttributes;
        
        private JButton buttonTestConnection;
        
        /**
         * Its icon and tool tip together show whether all three connection values are loaded. The
         * tool tip text also serves as state for the click handler that pops the balloon.
         */
        private JLabel overlayLabel;
        
        /**
         * Shared settings store, read and written through numeric keys. The same keys are also
         * used for the credential map in testInterpretConnection.
         */
        private WorkSpace ws = WorkSpace.getInstance();
        
        private JButton applyBtn;
        
		private static Logger objLogger = Logger.getLogger(ConfigurationPanel_Interpret.class.getName());
		/**
		 * Preferred size shared by the user name, password and folder name text fields.
		 */
		private Dimension dim = new Dimension(40,25);
        private static final long serialVersionUID = 1L;
        
        /**
         * Holds only BENCH_AUTH_URL, CLIENT_KEY and CLIENT_SECRET. It is cleared before every file
         * load or reload, and it is read by the test, save and overlay logic.
         */
        private Properties tempProperties = new Properties();
        /**
         * Matched with List.contains, so the extension check is case-sensitive: "a.properties"
         * passes, "a.TXT" does not.
         */
        private List<String> configExt = Arrays.asList("txt,config,properties".split(","));
		
		/**
		 * createUI builds every control and wires its listeners, so reloadSettings and
		 * savePanelSettingsToWorkspace can be called once this returns.
		 */
		public ConfigurationPanel_Interpret(JButton applyBtn) {
			lblAttributeWarning = new JLabel(CGHMessages.getMessage(32238));
			overlayLabel = new JLabel(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
			this.applyBtn = applyBtn;
			this.createUI();
		}

	/**
	 * Wraps this panel in a new borderless scroll pane on each call.
	 */
	public JScrollPane getUiPanel(){
		JScrollPane panel = new JScrollPane(this);
		panel.setBorder(null);
		return panel;
	}

	/**
	 * The three builders create the checkboxes and text fields that setActionListeners attaches
	 * to, so they must run before it. Layout: message row across two columns, credentials and
	 * report choices side by side, auto-upload across both columns.
	 */
	private void createUI() {
			
			JPanel pnlCredential = getCredentialPanel();
			JPanel pnlReportsToUpload = getReportsToUploadPanel();
			JPanel pnlAutoUpload = getAutoUploadPanel();
			
			JLabel lblInfoMsg = new JLabel(CGHMessages.getMessage(32258));
			
			// Must follow the three builder calls above; earlier, the checkbox and text field
			// fields would still be null.
			this.setActionListeners();
			
			this.setLayout(new GridBagLayout());
			this.add(lblInfoMsg,new GridBagConstraints(0, 0, 2,1, 0, 0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
			this.add(pnlCredential,new GridBagConstraints(0, 1, 1,1, 0, 0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 2, 0, 0), 0, 0));
			this.add(pnlReportsToUpload,new GridBagConstraints(1, 1, 1,1, 0, 0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 2, 0, 0), 0, 0));
			this.add(pnlAutoUpload,new GridBagConstraints(0, 2, 2,1, 0, 0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1, 2, 0, 0), 0, 0));
			// This strut is the only cell with weights of 1, so it takes all extra space and keeps
			// the real content packed at the top left.
			this.add(Box.createVerticalStrut(5),new GridBagConstraints(2, 3, 1,1, 1, 1,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			
    }
	
	
	/**
	 * Generates panel for accepting alissa interpret credential.
	 */
	private JPanel getCredentialPanel(){
			
			// Created here rather than in the constructor; setActionListeners later adds key
			// listeners to both fields.
			this.txtUserName = new JTextField("", 25);
			this.txtUserName.setPreferredSize(dim);
			this.txtPassword = new JPasswordField("", 25);
			this.txtPassword.setPreferredSize(dim);
			
			
			buttonTestConnection = new JButton(CGHMessages.getMessage(31840));
			buttonTestConnection.setMnemonic('T');
			// Starts disabled. browseForConfigFile and reloadSettings enable it only when all
			// three connection values are non-empty.
			buttonTestConnection.setEnabled(false);
			buttonTestConnection.addActionListener(new ActionListener(){
				
				public void actionPerformed(ActionEvent evt){
					// Either "Change Admin Settings" or "Send to Partners" is enough to test the connection
					if (!(UserPrivilegesUtil.isCurrentUserHasPrvlg("Change Admin Settings")) && !(UserPrivilegesUtil.isCurrentUserHasPrvlg("Send to Partners"))) {
						// Reached only when both privileges are missing, so both inner checks are
						// true and the user sees two error dialogs in turn, one per missing
						// privilege, before the return.
						if (!(UserPrivilegesUtil.isCurrentUserHasPrvlg("Change Admin Settings"))) {
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), 
									CGHMessages.getPattern(84069, new Object[]{"Change Admin Settings"}), CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);
						}
						if (!(UserPrivilegesUtil.isCurrentUserHasPrvlg("Send to Partners"))) {
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), 
									CGHMessages.getPattern(84069, new Object[]{"Send to Partners"}), CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);
						}
						return ;
					}
					
					// The outcome is shown by the dialogs that testInterpretConnection opens
					// itself; its boolean result is discarded here.
					testInterpretConnection();
				}
			});

			
			// Starts with the attention icon and tool tip. Browsing and reloading later swap both
			// together to the correct or attention state.
			overlayLabel = new JLabel(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
			overlayLabel.setToolTipText(CGHMessages.getMessage(32249));
			final BalloonTipBox btb = new BalloonTipBox(overlayLabel, overlayLabel.getToolTipText(), false);
			overlayLabel.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e) {
             		super.mouseClicked(e);

             		// The balloon pops up only while the tool tip is the attention message, that
             		// is, while connection values are incomplete. Once a good file is loaded the
             		// tip changes and clicks do nothing.
             		if(CGHMessages.getMessage(32249).equalsIgnoreCase(overlayLabel.getToolTipText())){
             			btb.popupBalloonTipBox(3);
             		}
             	}
			});
			
			JButton buttonBrowse = new JButton(CGHMessages.getMessage(5131));
			buttonBrowse.addActionListener(e-> browseForConfigFile());
	
			JPanel infopanel = new JPanel(new GridBagLayout());
			// Grid rows: 0 heading across four columns, 1 file label, status icon and browse
			// button, 2 and 3 user name and password, 5 the test button.
			infopanel.add(new JLabel(CGHMessages.getPattern(31837,new String[]{"Alissa Interpret"})),new GridBagConstraints(0, 0,4, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		
			infopanel.add(new JLabel(CGHMessages.getMessage(32248)+" : "),new GridBagConstraints(0, 1, 2, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
			infopanel.add(overlayLabel,new GridBagConstraints(2, 1,1,1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
			infopanel.add(buttonBrowse, new GridBagConstraints(3,1,1,1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
			
			
			infopanel.add(new JLabel(CGHMessages.getMessage("USERNAME")+" : "),new GridBagConstraints(0, 2, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 5, 0, 0), 0, 0));
			infopanel.add(txtUserName,new GridBagConstraints(1, 2,4, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 10, 0, 0), 0, 0));
			
			infopanel.add(new JLabel(CGHMessages.getMessage("PASSWORD")+" : "),new GridBagConstraints(0, 3, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
			infopanel.add(txtPassword,new GridBagConstraints(1, 3, 4,1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		
			infopanel.add(buttonTestConnection,new GridBagConstraints(1, 5,3,1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

			// A leading FlowLayout keeps the inner grid at its preferred size and aligned left
			// instead of stretched by the outer GridBagLayout.
			JPanel pnlCredential = new JPanel(new FlowLayout(FlowLayout.LEADING));
			pnlCredential.add(infopanel);
			pnlCredential.setBorder(new TitledBorder(CGHMessages.getPattern(31838,new String[]{"Alissa Interpret"})));
			
			return pnlCredential;
	}
	
	/**
	 * Generates panel for reports to upload Panel
	 */
	private JPanel getReportsToUploadPanel(){

		// The shared listener identifies the clicked box by comparing label texts, so
		// chkIntervalBased and chkLoopDesign must keep texts that differ from each other.
		chkCytoReport = new JCheckBox("Cyto Report");
		chkIntervalBased = new JCheckBox("CGH Interval Based Aberration Report");
		chkAbrLOH = new JCheckBox("Aberration & LOH Report");
		chkQCPDF = new JCheckBox("QC CGH&SNP Fit Report");
		chkProbeBased = new JCheckBox("CGH Probe Based Aberration Report");
		chkLoopDesign = new JCheckBox("Instead upload Loop Design Report (if available)");
		chkPloidyScore = new JCheckBox(CGHMessages.getMessage(84400));
		
		JPanel infopanel = new JPanel(new GridBagLayout());
		infopanel.add(new JLabel(CGHMessages.getPattern(31942,new String[]{"Alissa Interpret"})),new GridBagConstraints(0, 0, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
		
		infopanel.add(chkCytoReport,new GridBagConstraints(0, 1, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		infopanel.add(chkIntervalBased,new GridBagConstraints(0, 2, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		
		// appears only when uploading the loop design report to Interpret is enabled
		if(CytoUtil.isUploadLoopDesignReportToInterpretEnabled()) {
			// Indented by a larger left inset to sit under the interval-based report. When the
			// flag is off the box is not shown, but it still exists, and its state is still saved
			// and counted by the selection rules.
			infopanel.add(chkLoopDesign,new GridBagConstraints(0, 3, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 30, 0, 10), 0, 0));
		}
		
		infopanel.add(chkAbrLOH,new GridBagConstraints(0, 4, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		infopanel.add(chkQCPDF,new GridBagConstraints(0, 5, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		infopanel.add(chkProbeBased,new GridBagConstraints(0, 6, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		// Added at row 7 only when the flag is on; as with loop design, its state is still read
		// and saved either way.
		if(CytoUtil.isCalculatePloidyScoresEnabled()) {
			infopanel.add(chkPloidyScore,new GridBagConstraints(0, 7, 1, 1, 0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));			
		}
		JPanel pnlReportsToUpload = new JPanel(new FlowLayout(FlowLayout.LEADING));
		pnlReportsToUpload.add(infopanel);
		pnlReportsToUpload.setBorder(new TitledBorder(CGHMessages.getPattern(31839,new String[]{"Alissa Interpret"})));
		
		return pnlReportsToUpload;
			
	}
	
	
	private JPanel getAutoUploadPanel(){

		// Only enables the apply button when clicked; its value is stored as a Boolean by
		// savePanelSettingsToWorkspace.
		chkAutoUpload = new JCheckBox(CGHMessages.getMessage(80860));
		
		JLabel lblMessage = new JLabel(CGHMessages.getMessage(84197));
		JPanel infopanel = new JPanel(new GridBagLayout());
		infopanel.add(chkAutoUpload,new GridBagConstraints(0, 0, 1, 1, 1,0, GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(1, 5, 0, 5), 0, 0));
		
		// If building the folder options throws, the stack trace is printed and the panel is laid
		// out without that row; the message label still follows at row 2.
		try {
			infopanel.add(getInterpretFolderOptions(),new GridBagConstraints(0, 1, 1, 1, 0,0, GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		infopanel.add(lblMessage,new GridBagConstraints(0, 2, 1, 1, 0,0, GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 5), 0, 0));
		
		JPanel pnlAutoUpload = new JPanel(new FlowLayout(FlowLayout.LEADING));
		pnlAutoUpload.add(infopanel);
		pnlAutoUpload.setBorder(new TitledBorder(CGHMessages.getMessage(80857)));
		
		return pnlAutoUpload;
			
	}
	
	/**
	 * Offers two exclusive ways to name the upload folder: from attributes chosen in a
	 * multi-select combo, selected by default, or from typed text. The two radio buttons switch
	 * which input is enabled.
	 */
	private Component getInterpretFolderOptions() {
		JPanel cPanel = new JPanel(new GridBagLayout());
		cPanel.setOpaque(false);

		// Create UI Components
		this.radioAttributeFolderName = new JRadioButton(CGHMessages.getMessage(32239), true);
		this.radioTextFolderName = new JRadioButton(CGHMessages.getMessage(32240));

		// The attribute list is filled once, when the panel is built; reloadSettings only changes
		// which entries are selected.
		comboBoxAttributes = new CheckBoxListExComboBox(CGHUtil.getMicroArrayAttributeNames(true));
		textFolderName = new JTextField(26);
		textFolderName.setPreferredSize(dim);
		// Setting the preferred, minimum and maximum sizes to the same value fixes the combo at
		// 245 by 28 regardless of the attribute name lengths.
		Dimension comboBoxDimension = new Dimension(245, 28);
		comboBoxAttributes.setPreferredSize(comboBoxDimension);
		comboBoxAttributes.setMaximumSize(comboBoxDimension);
		comboBoxAttributes.setMinimumSize(comboBoxDimension);

		// The group makes the radios exclusive, so at most one of the two radio branches below
		// applies, and validateInterpretFolderOptions checks just one mode.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioAttributeFolderName);
		buttonGroup.add(radioTextFolderName);

		// Add Listener
		ActionListener actionListener = new ActionListener() {
			// One listener serves both radios and the combo. The event source picks the branch,
			// and the radio branches also require the source to be selected.
			public void actionPerformed(ActionEvent event) {
				if (event.getSource().equals(radioAttributeFolderName)
						&& (radioAttributeFolderName.isSelected())) {
					comboBoxAttributes.setEnabled(true);
					lblAttributeWarning.setEnabled(true);
					textFolderName.setEnabled(false);
					applyBtn.setEnabled(true);
				} else if (event.getSource().equals(radioTextFolderName)
						&& (radioTextFolderName.isSelected())) {
					comboBoxAttributes.setEnabled(false);
					lblAttributeWarning.setEnabled(false);
					textFolderName.setEnabled(true);
					applyBtn.setEnabled(true);
				} else if (event.getSource().equals(comboBoxAttributes)) {
					// get the saved attribute selection
					String fromWorkSpace = (ws.get(31884) == null) ? "Global Display Name"
							: (String) ws.get(31884);
					// Compares the current selection with the saved one in the format
					// savePanelSettingsToWorkspace writes. For example, a saved "X" becomes "X;",
					// and a selection of [X, Y] gives "X;Y;", which differs and enables apply. The
					// comparison ignores case but not order.
					Object[] selectedObjects = comboBoxAttributes
							.getSelectedObjects();
					StringBuilder currentValues = new StringBuilder();
					for (int i = 0; i < selectedObjects.length; i++) {
						currentValues.append(selectedObjects[i].toString()
								+ ";");
					}

					// Add a ; at the end
					if (!fromWorkSpace.endsWith(";")) {
						fromWorkSpace += ";";
					}

					// Now compare the values
					if (!fromWorkSpace.equalsIgnoreCase(currentValues
							.toString())) {
						// Reverting to the saved selection never disables apply again, once it is
						// on.
						applyBtn.setEnabled(true);
					}
				}
			}
		};

		// Enable apply button on text change
		textFolderName.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				// Compared with equals, so case matters: with nothing saved, typing "reports"
				// differs from the default "Reports" and enables apply.
				String originalText = (ws.get(31885) == null) ? "Reports"
						: (String) ws.get(31885);
				if (!originalText.equals(textFolderName.getText())) {
					applyBtn.setEnabled(true);
				}
			}
		});

		this.radioTextFolderName.addActionListener(actionListener);
		this.radioAttributeFolderName.addActionListener(actionListener);
		this.comboBoxAttributes.addActionListener(actionListener);

		// Add Components
		cPanel.setBorder(MainMenuTabs.Panel_Rounded_Border);
		// Grid: row 0 heading across three columns, row 1 attribute radio, combo and hint, row 3
		// text radio, field and hint.
		cPanel.add(new JLabel(CGHMessages.getMessage(32241)),
				new GridBagConstraints(0, 0, 3, 1, 1, 0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 3, 0, 2), 0, 0));

		JLabel labelInfoForBox = new JLabel(CGHMessages.getMessage(32242));
		JLabel labelInfoForText = new JLabel(CGHMessages.getMessage(32243));

		// Both hint labels share one italic 10-point font derived from the label's default font.
		Font tempFont = labelInfoForBox.getFont();
		tempFont = tempFont.deriveFont(Font.ITALIC, 10);
		labelInfoForBox.setFont(tempFont);
		labelInfoForText.setFont(tempFont);

		cPanel.add(radioAttributeFolderName, new GridBagConstraints(0, 1, 1, 1,
				0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 0), 0, 0));
		cPanel.add(comboBoxAttributes, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 0, 5), 0, 0));
		cPanel.add(labelInfoForBox, new GridBagConstraints(2, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						4, 0, 5), 0, 0));
		cPanel.add(radioTextFolderName, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 0), 0, 0));
		cPanel.add(textFolderName, new GridBagConstraints(1, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						8, 5, 5), 0, 0));
		cPanel.add(labelInfoForText, new GridBagConstraints(2, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						4, 2, 5), 0, 0));

		return cPanel;
	}
	
	/**
	 * One listener is registered on all seven report checkboxes. It casts the event source to
	 * JCheckBox, so it must only be added to checkboxes.
	 */
	private void setActionListeners() {

		ActionListener actionListener = new ActionListener(){

			public void actionPerformed(ActionEvent event) {
					// Apply is enabled first, even when the rules below then undo the click.
					applyBtn.setEnabled(true);
					
					String currentChkBoxSrcTxt = ((JCheckBox)event.getSource()).getText();
					
					// When the flag is on, clicking either box sets the other to the opposite
					// state, so exactly one of the pair stays selected. For example, unchecking
					// interval-based checks loop design.
					if(CytoUtil.isUploadLoopDesignReportToInterpretEnabled()) {
						/*
						 * selecting main report will make the loop design report deselect and vice-versa.
						 * Can't uncheck both of them. 
						 */
						if (chkIntervalBased.getText().equals(currentChkBoxSrcTxt)) {
							chkLoopDesign.setSelected(!chkIntervalBased.isSelected());
						} else if (chkLoopDesign.getText().equals(currentChkBoxSrcTxt)) {
							chkIntervalBased.setSelected(!chkLoopDesign.isSelected());		
						}
					}

					/* 
					 * At least one should be selected even for Cyto Reports
					 */
					if(!chkCytoReport.isSelected() && !chkIntervalBased.isSelected() && !chkAbrLOH.isSelected()
							&& !chkQCPDF.isSelected() && !chkProbeBased.isSelected() && !chkLoopDesign.isSelected() && !chkPloidyScore.isSelected()){
							// When every box, including loop design and ploidy even if they are
							// hidden, is cleared, the error is shown and the box just clicked is
							// re-checked, undoing the click. The return skips the aberration rule.
							CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80459), CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);

							((JCheckBox)event.getSource()).setSelected(true);
							return;
					}
					
					
					/*
					 * Any one of the aberration reports should be selected for upload,
					 * the loop design report included
					 */
					else if(!(chkAbrLOH.isSelected() || chkIntervalBased.isSelected() || chkLoopDesign.isSelected() )){
						// Within this branch chkIntervalBased is never selected, so the message
						// always names the interval-based report.
						String otherReportName = !chkIntervalBased.isSelected() ? 
								"CGH Interval Based Aberration Report" : "Loop Design Report";  
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "One of the two aberration reports should be selected for upload. \n 1. "+ otherReportName +"\n 2. Aberration & LOH Report",CGHMessages.getMessage(81082), CGHJOptionPane.WARNING_MESSAGE);
						// If the click was on Aberration & LOH it is re-checked. Any other click
						// re-checks interval-based, even when loop design was the box unchecked.
						JCheckBox rootChkBox = (JCheckBox)event.getSource();
						if(rootChkBox.equals(chkAbrLOH)){
							rootChkBox.setSelected(true);
						} else {
							chkIntervalBased.setSelected(true);
						}
						
					
						
					}
					
				}
		};
		
		this.chkCytoReport.addActionListener(actionListener);
		this.chkIntervalBased.addActionListener(actionListener);
		this.chkAbrLOH.addActionListener(actionListener);
		this.chkQCPDF.addActionListener(actionListener);
		this.chkProbeBased.addActionListener(actionListener);
		this.chkLoopDesign.addActionListener(actionListener);
		this.chkPloidyScore.addActionListener(actionListener);
		
		this.chkAutoUpload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					// The auto-upload choice has no dependent rule; it only marks the panel as
					// changed.
					applyBtn.setEnabled(true);
			}
		});

		// Any released key, including navigation keys, enables apply for the user name and
		// password fields.
		KeyAdapter txtKeyAdapter = new KeyAdapter(){
			public void keyReleased(KeyEvent ke){
				applyBtn.setEnabled(true);	
			}
		};
		
		this.txtUserName.addKeyListener(txtKeyAdapter);
		this.txtPassword.addKeyListener(txtKeyAdapter);
		
	}

	private void browseForConfigFile() {

		JFileChooser fileChooser = new JFileChooser("");
		fileChooser.setDialogTitle(CGHMessages.getMessage(32251));
		fileChooser.setApproveButtonText(CGHMessages.getMessage(6169));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileFilter(new FileFilter() {
			public String getDescription() {
				return CGHMessages.getMessage(32252);
			}

			// Directories are always accepted so the user can navigate. For files, the text after
			// the last dot is checked, so "conn.properties" passes, and a name without a dot is
			// compared as a whole, so "notes" fails.
			public boolean accept(File f) {
				if (f.isFile()) {
					String extension = f.getName().substring(f.getName().lastIndexOf(".") + 1);
					if (!configExt.contains(extension)) {
						return false;
					}
				}
				return true;
			}
		});

		// Nothing changes unless the user approves a file.
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			String fName = fileChooser.getSelectedFile().getPath();

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(fName));

				// Properties are cleared only after the stream opens. If opening fails, the
				// earlier values stay; if loading fails after the clear, some or all keys may be
				// missing and the checks below fall to the attention state.
				applyBtn.setEnabled(true);
				tempProperties.clear();
				tempProperties.load(fis);
			} catch (Exception e) {
				objLogger.error(new CGHException(e));
			} finally {
				if (fis != null) {
					try {
						// Close failures are ignored; the properties are already loaded or the
						// failure was logged.
						fis.close();
					} catch (Exception e2) {
						// do nothing
					}
				}
			}
			
			String AUTH_URL=tempProperties.getProperty("BENCH_AUTH_URL");
			String CLIENT_KEY=tempProperties.getProperty("CLIENT_KEY");
			String CLIENT_SECRET=tempProperties.getProperty("CLIENT_SECRET");
			
			// All three keys must be present and non-empty. Trimmed copies then replace the raw
			// values, so later tests and saves use the trimmed text.
			if((AUTH_URL != null && AUTH_URL.length() > 0) && (CLIENT_KEY != null && CLIENT_KEY.length()>0) 
					&& (CLIENT_SECRET != null && CLIENT_SECRET.length() > 0)){
				tempProperties.put("BENCH_AUTH_URL",AUTH_URL.trim());
				tempProperties.put("CLIENT_KEY",CLIENT_KEY.trim());
				tempProperties.put("CLIENT_SECRET",CLIENT_SECRET.trim());
				
				overlayLabel.setIcon(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_correct.png"));
				overlayLabel.setToolTipText(CGHMessages.getMessage(32250));
				
				buttonTestConnection.setEnabled(true);
			} else {
				overlayLabel.setIcon(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
				overlayLabel.setToolTipText(CGHMessages.getMessage(32249));
				
				buttonTestConnection.setEnabled(false);
			}
		}
	}
	
	/**
	 * Requires a non-blank user name and then password after trimming, and names only the first
	 * one missing in the warning. If a connection value is missing it returns false without a
	 * dialog. True is returned only for response code 4.
	 */
	private boolean testInterpretConnection() {

		String userName = txtUserName.getText().trim();
		String password = String.valueOf(txtPassword.getPassword()).trim();
		String errMsg = null;
		if (userName.length() == 0)
			errMsg = CGHMessages.getMessage("USERNAME");
		else if (password.length() == 0)
			errMsg = CGHMessages.getMessage("PASSWORD");

		if (errMsg != null) {
			CGHJOptionPane.showMessageDialog(
					CGHUIManager.getParentComponent(),
					CGHMessages.getPattern(31857, new String[] { errMsg }),
					CGHMessages.getMessage(31862),
					CGHJOptionPane.WARNING_MESSAGE);

			return false;
		}

		String AUTH_URL = tempProperties.getProperty("BENCH_AUTH_URL");
		String CLIENT_KEY = tempProperties.getProperty("CLIENT_KEY");
		String CLIENT_SECRET = tempProperties.getProperty("CLIENT_SECRET");

		if ((AUTH_URL != null && AUTH_URL.length() > 0) && (CLIENT_KEY != null && CLIENT_KEY.length() > 0)
				&& (CLIENT_SECRET != null && CLIENT_SECRET.length() > 0)) {

			// Keyed by the same numeric keys the workspace uses for these values, which is the
			// form checkInterpretConnection receives.
			Map credentialMap = new HashMap<>();
			credentialMap.put(31879, AUTH_URL);
			credentialMap.put(31886, CLIENT_KEY);
			credentialMap.put(31887, CLIENT_SECRET);

			credentialMap.put(31880, userName);
			credentialMap.put(31881, password);

			// Stays -1 when the call throws, which leads to the warning branch below.
			int responseCode = -1;
			try {

				// The glass pane and wait cursor are shown while the check runs on the calling
				// thread, which for the test button is the event thread, so the window stays
				// blocked until it returns.
				CGHUIManager.frame.getGlassPane().setVisible(true);
				CGHUIManager.frame.getGlassPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				CGHUIManager.frame.invalidate();

				responseCode = InterpretUtil
						.checkInterpretConnection(credentialMap);

			} catch (Exception e) {
				objLogger.error(new CGHException(1000, e).toString());
			} finally {
				// Runs whether or not the check throws, so the glass pane and wait cursor are
				// always removed.
				CGHUIManager.frame.getGlassPane().setVisible(false);
				CGHUIManager.frame.getGlassPane().setCursor(
						Cursor.getDefaultCursor());
				CGHUIManager.frame.revalidate();
				setCursor(Cursor.getDefaultCursor());
			}

			String detailMsg = null;
			if (responseCode == 4) {
				CGHJOptionPane.showMessageDialog(this, CGHMessages
						.getMessage(31861), CGHMessages.getMessage(32254),
						CGHJOptionPane.INFORMATION_MESSAGE);
				return true;
			} else if (responseCode == -1) {
				CGHJOptionPane.showMessageDialog(this, CGHMessages
						.getMessage(31860), CGHMessages.getMessage(32254),
						CGHJOptionPane.WARNING_MESSAGE);
			} else {

				// Codes 1, 2, 3 and 5 each pick a detail message. Any other code leaves detailMsg
				// null in the pattern argument.
				if (responseCode == 1) {
					detailMsg = CGHMessages.getPattern(CGHMessages
							.getMessage(32256),
							new String[] { "Alissa Interpret" });
				}

				if (responseCode == 2) {
					detailMsg = CGHMessages.getPattern(83307,
							new String[] { "Alissa Interpret" });
				}

				if (responseCode == 5) {
					detailMsg = CGHMessages.getMessage(32255);
				}

				if (responseCode == 3) {
					detailMsg = CGHMessages.getMessage(83305);
				}

				CGHJOptionPane.showMessageDialog(this, CGHMessages
						.getPattern(32214, new String[] { detailMsg }),
						CGHMessages.getMessage(32254),
						CGHJOptionPane.WARNING_MESSAGE);
			}

			return false;
		}

		return false;
	}
	/**
	 * This will save the panel settings to workspace
	 */
	public boolean savePanelSettingsToWorkspace() {		
		
		// Validation runs first and returns false before anything is written, so a rejected folder
		// option leaves the workspace untouched.
		if (!validateInterpretFolderOptions()) {
			return false;
		}
		
		ws.set(31883, radioAttributeFolderName.isSelected());
		ws.set(31885, textFolderName.getText().trim());
		// Joined with a trailing ';' after every element, for example [A, B] gives "A;B;".
		// reloadSettings splits this back and the combo listener compares against it.
		Object[] objects = comboBoxAttributes.getSelectedObjects();
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < objects.length; i++) {
			temp.append(objects[i].toString() + ";");
		}
		ws.set(31884, temp.toString());
		ws.set(31882, chkAutoUpload.isSelected());
		
		// Written straight from tempProperties, so a key that was never loaded is stored as null.
		ws.set(31879, tempProperties.getProperty("BENCH_AUTH_URL"));
		ws.set(31886,tempProperties.getProperty("CLIENT_KEY"));
		ws.set(31887,tempProperties.getProperty("CLIENT_SECRET"));
		
		ws.set(31880, txtUserName.getText().trim());
		ws.set(31881, new String(txtPassword.getPassword()).trim());
				
		ws.set(31874, chkCytoReport.isSelected());
		ws.set(31876, chkIntervalBased.isSelected());
		ws.set(31877, chkAbrLOH.isSelected());
		ws.set(31878, chkQCPDF.isSelected());
		ws.set(31875, chkProbeBased.isSelected());
		ws.set(31914, chkLoopDesign.isSelected());
		ws.set(31915, chkPloidyScore.isSelected());

		
		/*
		 * COMMON_DEFAULT_SETTINGS holds user specific settings along with the WorkSpace settings;
		 * the loop design choice is saved to the database, not just kept in the WS.
		 */
		HashMap ddsHashMap = (HashMap) ws.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		// Loop design is kept both under its workspace key and in the common defaults map saved to
		// the database. reloadSettings takes the value from the map.
		ddsHashMap.put(CytoWorkspaceKeys.LOOPDES_UPLOAD_TO_INTERPRET, chkLoopDesign.isSelected());
		CGHUtil.saveDeafultSettingsToDatabase(ddsHashMap);
		
		return true;
	}
	
	/**
	 * Restores connection values first, then the credential fields, report boxes, loop design
	 * override, auto-upload and folder options. The overlay and test button are updated from what
	 * was found.
	 */
	public void reloadSettings() {	
	
		tempProperties.clear();
		
		String AUTH_URL = (String) ws.get(31879);
		// Blank or missing values are skipped rather than stored as empty, so the size check below
		// counts only usable values.
		if (AUTH_URL != null && AUTH_URL.trim().length() > 0) {
			tempProperties.put("BENCH_AUTH_URL", AUTH_URL.trim());
		}

		String CLIENT_KEY = (String) ws.get(31886);
		if (CLIENT_KEY != null && CLIENT_KEY.trim().length() > 0) {
			tempProperties.put("CLIENT_KEY", CLIENT_KEY.trim());
		}

		String CLIENT_SECRET = (String) ws.get(31887);
		if (CLIENT_SECRET != null && CLIENT_SECRET.trim().length() > 0) {
			tempProperties.put("CLIENT_SECRET", CLIENT_SECRET.trim());
		}

		// tempProperties was cleared and only these three keys can be added, so a size of 3 means
		// all three are present.
		if (tempProperties.size() >= 3) {
			overlayLabel.setIcon(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_correct.png"));
			overlayLabel.setToolTipText(CGHMessages.getMessage(32250));

			buttonTestConnection.setEnabled(true);
		} else {
			overlayLabel.setIcon(OverlayableUtils
					.getPredefinedOverlayIcon("icons/overlay_attention.png"));
			overlayLabel.setToolTipText(CGHMessages.getMessage(32249));

			buttonTestConnection.setEnabled(false);
		}
		
		// get username from workspace
		String userName = (String) ws.get(31880);
		userName = userName != null && userName.trim().length() > 0 ? userName
				: "";
		txtUserName.setText(userName);

		// get password from workspace
		String password = (String) ws.get(31881);
		password = password != null && password.trim().length() > 0 ? password
				: "";
		txtPassword.setText(password);
		
		
		Object o1 = ws.get(31874);
		Object o2 = ws.get(31876);
		Object o3 = ws.get(31877);
		Object o4 = ws.get(31878);
		Object o5 = ws.get(31875);
		Object o6 = ws.get(31914);
		Object o7 = ws.get(31915);
		
		// A missing or non-Boolean entry falls back to true for every box except probe-based,
		// which falls back to false.
		chkCytoReport.setSelected(o1 instanceof Boolean ? ((Boolean) o1).booleanValue() : true);
		chkIntervalBased.setSelected(o2 instanceof Boolean ? ((Boolean) o2).booleanValue() : true);
		chkAbrLOH.setSelected(o3 instanceof Boolean ? ((Boolean) o3).booleanValue() : true);
		chkQCPDF.setSelected(o4 instanceof Boolean ? ((Boolean) o4).booleanValue() : true);
		chkProbeBased.setSelected(o5 instanceof Boolean ? ((Boolean) o5).booleanValue() : false);
		chkLoopDesign.setSelected(o6 instanceof Boolean ? ((Boolean) o6).booleanValue() : true);
		chkPloidyScore.setSelected(o7 instanceof Boolean ? ((Boolean) o7).booleanValue() : true);	
		
		HashMap hashmap = (HashMap) ws.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		// Overrides the loop design value just read from its own key. A Boolean is used as is, a
		// String goes through Boolean.parseBoolean, so "TRUE" gives true, and anything else gives
		// false.
		Object dspLoopDesignRprt = hashmap.get(CytoWorkspaceKeys.LOOPDES_UPLOAD_TO_INTERPRET);
		Boolean displayLoopDesignRprt = false;
		if (dspLoopDesignRprt instanceof Boolean) {
			displayLoopDesignRprt = (Boolean) dspLoopDesignRprt;
		} else if (dspLoopDesignRprt instanceof String) {
			displayLoopDesignRprt = Boolean.parseBoolean(dspLoopDesignRprt.toString());
		} 
		chkLoopDesign.setSelected(displayLoopDesignRprt);
		// Interval-based is set opposite to loop design, so after a reload exactly one of the pair
		// is selected whatever the flag.
		chkIntervalBased.setSelected(!chkLoopDesign.isSelected());
		
		Object autoUpload = ws.get(31882);
		if (autoUpload instanceof Boolean) {
			// Anything other than a Boolean, including a missing value, leaves auto-upload off.
			chkAutoUpload.setSelected(((Boolean) autoUpload).booleanValue());
		} else {
			chkAutoUpload.setSelected(false);
		}
		
		// Default to Use the Microarray Attributes
		boolean folderBySpecificAttributes = !(ws.get(31883) == null) ? ((Boolean) ws.get(31883)).booleanValue() : true;
		// With nothing saved, the attribute mode is chosen. A saved value is cast to Boolean
		// directly.
		radioAttributeFolderName.setSelected(folderBySpecificAttributes);
		radioTextFolderName.setSelected(!folderBySpecificAttributes);
		// setSelected fires no action event, so the radio listener does not run here. These enable
		// states repeat what it would set.
		comboBoxAttributes.setEnabled(folderBySpecificAttributes);
		textFolderName.setEnabled(!folderBySpecificAttributes);
		lblAttributeWarning.setEnabled(folderBySpecificAttributes);

		String tempText = !(ws.get(31885) == null) ? (String) ws.get(31885) : "Reports";
		textFolderName.setText(tempText);

		String tempValues = !(ws.get(31884) == null) ? (String) ws.get(31884) : "Global Display Name";
		// String.split drops trailing empty strings, so "A;B;" gives [A, B]. Without a saved value
		// a single default attribute is selected.
		String[] tempSelected = tempValues.split(";");
		comboBoxAttributes.setSelectedObjects(tempSelected);

	}
	
	/**
	 * Attribute mode needs 1 to 3 selected entries. Text mode needs non-blank text with no special
	 * characters, as checked by CGHUtil, no comma, and at most 150 characters after trimming. Each
	 * failure shows one error dialog and returns false.
	 */
	private boolean validateInterpretFolderOptions() {

		boolean isValid = true;
		if (radioAttributeFolderName.isSelected()) {
			int[] selectedObjects = comboBoxAttributes.getSelectedIndices();
			if (selectedObjects.length <= 0) {
				CGHJOptionPane.showMessageDialog(
						this,
						CGHMessages.getMessage(32244),
						CGHMessages.getMessage(83648),
						CGHJOptionPane.ERROR_MESSAGE);
				isValid = false;
			} else if (selectedObjects.length > 3) {
				CGHJOptionPane.showMessageDialog(this, CGHMessages
						.getMessage(83649), CGHMessages
						.getMessage(83648), CGHJOptionPane.ERROR_MESSAGE);
				isValid = false;
			}
		}

		if (radioTextFolderName.isSelected()) {
			String tempVal = textFolderName.getText();
			// The rules run in order and stop at the first failure: "" gets the empty message,
			// "a,b" the character message, and 151 characters the length message.
			if (tempVal == null || tempVal.trim().isEmpty()) {
				CGHJOptionPane
						.showMessageDialog(
								this,
								CGHMessages
										.getPattern(32245,
												new String[] { "Alissa Interpret" }),
								CGHMessages.getMessage(83648),
								CGHJOptionPane.ERROR_MESSAGE);
				isValid = false;
			} else if (CGHUtil
					.checkSpecialCharsInAttributeNameForCreatingFolder(tempVal)
					|| tempVal.contains(",")) {
				CGHJOptionPane.showMessageDialog(this, CGHMessages
						.getMessage(32246), CGHMessages
						.getMessage(83648), CGHJOptionPane.ERROR_MESSAGE);
				isValid = false;
			} else if (tempVal.trim().length() > 150) {
				CGHJOptionPane.showMessageDialog(this, CGHMessages
						.getMessage(32247), CGHMessages
						.getMessage(83648), CGHJOptionPane.ERROR_MESSAGE);
				isValid = false;
			}
		}
		return isValid;
	}
}
