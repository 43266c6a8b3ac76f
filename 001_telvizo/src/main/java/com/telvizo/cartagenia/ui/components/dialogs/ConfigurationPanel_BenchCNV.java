/*
 * Builds the settings panel for uploading reports to the Bench Lab CNV server and moves its values
 * to and from the shared WorkSpace store. The constructor lays out three bordered sections (server
 * credentials, report types, auto-upload with folder naming) and then attaches listeners that
 * enable the caller's Apply button whenever the user edits something. reloadSettings fills the
 * widgets from WorkSpace keys, using defaults for unset keys. savePanelSettingsToWorkspace
 * validates the folder options first and writes every widget back only if they pass. A separate
 * button checks the typed credentials against the server.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.jidesoft.combobox.CheckBoxListExComboBox;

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

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * Widgets are created by the private builder methods during construction and are read later by
 * reloadSettings and savePanelSettingsToWorkspace, so both of those need a constructed panel.
 */
public class ConfigurationPanel_BenchCNV extends JPanel{
	
	private JTextField txtURL;
	private JTextField txtUserName;
	private JTextField textFolderName;
	private JPasswordField txtPassword;
	
	private JCheckBox chkCytoReport;
	private JCheckBox chkIntervalBased;
	private JCheckBox chkAbrLOH;
	private JCheckBox chkProbeBased;
	private JCheckBox chkAutoUpload;
	
	private JRadioButton radioAttributeFolderName;
	private JRadioButton radioTextFolderName;
	private CheckBoxListExComboBox comboBoxAttributes;
	
	/**
	 * Supplied by the owning dialog; this panel only ever enables it, never disables it, so the
	 * owner decides when it goes back to disabled.
	 */
	private JButton applyBtn;
	
	/**
	 * Created at declaration rather than in a builder because both the auto-upload panel and the
	 * folder-mode listener use it, and its enabled state follows whether attribute-based folder
	 * naming is selected.
	 */
	private JLabel lblAttributeWarning = new JLabel(CGHMessages.getMessage(32238));

	private WorkSpace ws = WorkSpace.getInstance();
	private static Logger objLogger = Logger.getLogger(ConfigurationPanel_BenchCNV.class.getName());
    /**
     * Shared preferred size for every text field; an explicit preferred size takes the place of
     * the column-based size that JTextField would otherwise compute.
     */
    private Dimension dim = new Dimension(40, 25);
	private static final long serialVersionUID = 1L;
	
	public ConfigurationPanel_BenchCNV(JButton applyBtn) {
		
        this.applyBtn = applyBtn;
	    createUI();
	}
	
	/**
	 * Each call wraps this panel in a new borderless scroll pane; a Swing component has only one
	 * parent, so a second call moves the panel into the newer pane.
	 */
	public JScrollPane getUiPanel() {
		JScrollPane sp = new JScrollPane(this);
		sp.setBorder(null);
		return sp;
	}
	
	/**
	 * The section builders must run before setActionListeners, because that method attaches
	 * listeners to the check boxes and text fields the builders create; reversing the order would
	 * throw a NullPointerException.
	 */
	private void createUI() {
		JPanel credentialsPanel = getCredentialPanel();
		JPanel reportsToUploadPanel = getReportsToUploadPanel();
		JPanel autoUploadPanel = getAutoUploadPanel();
		JLabel lblInfo = new JLabel(CGHMessages.getMessage(32258));
		
		setActionListeners();
		
		this.setLayout(new GridBagLayout());
		// Row 0 holds the info label across two columns, row 1 puts credentials and report types
		// side by side, and row 2 holds the auto-upload section across both columns.
		this.add (lblInfo, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));

		this.add (credentialsPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 2, 0, 0), 0, 0));
		this.add (reportsToUploadPanel, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 2, 0, 0), 0, 0));
		this.add (autoUploadPanel, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1, 2, 0, 0), 0, 0));
		// The strut in column 2, row 3 is the only cell with weight 1 in both directions, so it
		// takes all spare space and keeps the sections pinned to the top-left.
		this.add (Box.createVerticalStrut(5), new GridBagConstraints(2, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	
	}
	
	private JPanel getCredentialPanel() {
		txtURL = new JTextField("", 40);
		txtURL.setPreferredSize(dim);
		txtUserName = new JTextField("", 25);
		txtUserName.setPreferredSize(dim);
		txtPassword = new JPasswordField("", 25);
		txtPassword.setPreferredSize(dim);

		JButton btnTestConnection = new JButton(CGHMessages.getMessage(31840));
		btnTestConnection.setMnemonic(KeyEvent.VK_T);
		
		btnTestConnection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The test runs if the user has either privilege. Only a user missing both reaches
				// this branch, so both inner checks are true there and two error dialogs appear,
				// one per privilege.
				if (UserPrivilegesUtil
						.isCurrentUserHasPrvlg("Change Admin Settings") == false
						&& UserPrivilegesUtil
								.isCurrentUserHasPrvlg("Send to Partners") == false) {
					if (UserPrivilegesUtil
							.isCurrentUserHasPrvlg("Change Admin Settings") == false) {
						CGHJOptionPane.showMessageDialog(
								CGHUIManager.getParentComponent(),
								CGHMessages.getPattern(
										84069, new Object[] { "Change Admin Settings"}),
								CGHMessages.getMessage(81009),
								JOptionPane.ERROR_MESSAGE);
					}
					if (UserPrivilegesUtil
							.isCurrentUserHasPrvlg("Send to Partners") == false) {
						CGHJOptionPane.showMessageDialog(
								CGHUIManager.getParentComponent(),
								CGHMessages.getPattern(
										84069, new Object[] { "Send to Partners"}),
								CGHMessages.getMessage(81009),
								JOptionPane.ERROR_MESSAGE);
					}
				}
				else {
					// Its boolean result is ignored here; any outcome is reported to the user
					// through dialogs inside the method.
					testCartageniaConnection();
				}
			}
		});


		// Two-column grid: the heading spans both columns, then label/field pairs for URL, user
		// name and password, with the test button in column 1 below them.
		JPanel credentialsPanel = new JPanel(new GridBagLayout());
		credentialsPanel.add(new JLabel(CGHMessages.getPattern(31837, new String[]{"Bench Lab CNV"})), new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		credentialsPanel.add(new JLabel(CGHMessages.getMessage(6202) + " : "), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		credentialsPanel.add(txtURL, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		credentialsPanel.add(new JLabel(CGHMessages.getMessage("USERNAME") + " : "), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		credentialsPanel.add(txtUserName, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		credentialsPanel.add(new JLabel(CGHMessages.getMessage("PASSWORD") + " : "), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		credentialsPanel.add(txtPassword, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		credentialsPanel.add(btnTestConnection, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 25, 0, 0), 0, 0));
		
		// The leading-aligned FlowLayout wrapper keeps the grid at its preferred size inside the
		// titled border instead of stretching it.
		JPanel panelHolder = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panelHolder.add(credentialsPanel);
		panelHolder.setBorder(new TitledBorder (CGHMessages.getPattern(31838, new String[]{"Bench Lab CNV"})));
		
		return panelHolder;
	}
	
	/**
	 * The four check boxes map one to one onto the workspace flags that reloadSettings reads and
	 * savePanelSettingsToWorkspace writes; setActionListeners keeps at least one of them checked.
	 */
	private JPanel getReportsToUploadPanel() {
		chkCytoReport = new JCheckBox("Cyto Report");
		chkIntervalBased = new JCheckBox("CGH Interval Based Aberration Report");
		chkAbrLOH = new JCheckBox("Aberration & LOH Report");
        chkProbeBased = new JCheckBox("CGH Probe Based Aberration Report");

		JPanel reportsToUploadPanel = new JPanel(new GridBagLayout());
		reportsToUploadPanel.add(new JLabel(CGHMessages.getPattern(31942, new String[]{"Bench Lab CNV"})), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
		reportsToUploadPanel.add(chkCytoReport, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		reportsToUploadPanel.add(chkIntervalBased, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		reportsToUploadPanel.add(chkAbrLOH, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		reportsToUploadPanel.add(chkProbeBased, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));

		JPanel panelHolder = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panelHolder.add(reportsToUploadPanel);
		panelHolder.setBorder(new TitledBorder (CGHMessages.getPattern(31839, new String[]{"Bench Lab CNV"})));
		
		return panelHolder;
	}
	
	/**
	 * Stacks the auto-upload check box, the folder-naming options, the attribute warning label and
	 * an info label in a single column.
	 */
	private JPanel getAutoUploadPanel() {
		JLabel lbl = new JLabel(CGHMessages.getMessage(84196));
		chkAutoUpload = new JCheckBox(CGHMessages.getMessage(80860));

		JPanel autoExportPanel = new JPanel(new GridBagLayout());
		autoExportPanel.add(chkAutoUpload, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 0, 5), 0, 0));
		autoExportPanel.add(getCartageniaFolderOptions(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 0, 5), 0, 0));
		autoExportPanel.add(lblAttributeWarning, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 13, 0, 5), 0, 0));
		autoExportPanel.add(lbl, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 2, 5), 0, 0));

		JPanel panelHolder = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panelHolder.add(autoExportPanel);
		panelHolder.setBorder(new TitledBorder (CGHMessages.getMessage(80857)));
		
		return panelHolder;
	}
	
	/**
	 * Builds the two mutually exclusive folder-naming modes: folder names from selected microarray
	 * attributes (the combo box) or from fixed text (the text field). The attribute mode starts
	 * selected here, but reloadSettings then applies the stored choice.
	 */
	private Component getCartageniaFolderOptions() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		radioAttributeFolderName = new JRadioButton(CGHMessages.getMessage(32239), true);
		radioTextFolderName = new JRadioButton(CGHMessages.getMessage(32240));
		// The attribute names come from CGHUtil when the panel is built, so attributes added later
		// appear only in a newly created panel.
		comboBoxAttributes = new CheckBoxListExComboBox(CGHUtil.getMicroArrayAttributeNames(true));
		
		textFolderName = new JTextField(26);
		textFolderName.setPreferredSize(dim);
		
		// Preferred, minimum and maximum are all set to the same size so GridBagLayout cannot
		// resize the combo box as the selection text changes.
		Dimension compDimensions = new Dimension(245, 28); 
		comboBoxAttributes.setPreferredSize(compDimensions);
		comboBoxAttributes.setMaximumSize(compDimensions);
		comboBoxAttributes.setMinimumSize(compDimensions);

		ButtonGroup group = new ButtonGroup();
		group.add(radioAttributeFolderName);
		group.add(radioTextFolderName);

		// One listener serves both radio buttons and the combo box, dispatching on the event
		// source.
		ActionListener listener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Radio branches: the selected mode's input is enabled and the other's disabled.
				// The warning label follows the combo box, and Apply is enabled because the mode
				// changed.
				if(e.getSource().equals(radioAttributeFolderName)) {
					if (radioAttributeFolderName.isSelected())
					{
						comboBoxAttributes.setEnabled(true);
						lblAttributeWarning.setEnabled(true);
						textFolderName.setEnabled(false);
						applyBtn.setEnabled(true);
					}
				} 
				else if(e.getSource().equals(radioTextFolderName)) {
					if (radioTextFolderName.isSelected())
					{
						comboBoxAttributes.setEnabled(false);
						lblAttributeWarning.setEnabled(false);
						textFolderName.setEnabled(true);
						applyBtn.setEnabled(true);
					}
				}
				else if(e.getSource().equals(comboBoxAttributes)) {
					// Enables Apply only if the current selection differs from the saved one.
					// Example: a saved value of "Global Display Name" becomes "Global Display
					// Name;" and matches a selection of that single item, which is built the same
					// way with a trailing ";", so Apply stays as it was.
					String attributes = (ws.get(31859) == null) ? "Global Display Name" : (String) ws.get(31859);
					Object[] attriItemsSelected = comboBoxAttributes.getSelectedObjects();
					StringBuilder attriItemsText = new StringBuilder();

					for (int i = 0; i < attriItemsSelected.length; i++) {
						attriItemsText.append(attriItemsSelected[i].toString() + ";");
					}

					if (!attributes.endsWith(";"))
						attributes += ";";
					// The comparison ignores case and is order-sensitive, so the same items in a
					// different order count as a change.
					if(!attributes.equalsIgnoreCase(attriItemsText.toString()))
					{
						applyBtn.setEnabled(true);
					}
				}
				
			}
		};
		
		textFolderName.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				// Compares against the saved folder name, defaulting to "Reports" as
				// reloadSettings does, so typing that restores the saved text does not turn Apply
				// on. It also never turns Apply off.
				String prevFolderName = ws.get(31860) == null ? "Reports" : (String) ws.get(31860);
				if(!prevFolderName.equals(textFolderName.getText()))
				{
					applyBtn.setEnabled(true);
				}
			}
		});

		radioTextFolderName.addActionListener(listener);
		radioAttributeFolderName.addActionListener(listener);
		comboBoxAttributes.addActionListener(listener);
		panel.setBorder(MainMenuTabs.Panel_Rounded_Border);
		JLabel hdr1Lbl = new JLabel(CGHMessages.getMessage(32241));
		panel.add(hdr1Lbl, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 0, 2), 0, 0));
		
		JLabel hdr1Alert = new JLabel(CGHMessages.getMessage(32242));
		JLabel hdr2Alert = new JLabel(CGHMessages.getMessage(32243));
		
		// Both hint labels share one 10-point italic font derived from the first label's font.
		Font fnt = hdr1Alert.getFont().deriveFont(Font.ITALIC, 10);
		hdr1Alert.setFont(fnt);
		hdr2Alert.setFont(fnt);

		panel.add(radioAttributeFolderName, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		panel.add(comboBoxAttributes, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(hdr1Alert, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 4, 0, 5), 0, 0));
		
		// Row 2 is left empty; GridBagLayout gives an empty row no height, so the text option sits
		// directly below the attribute option.
		panel.add(radioTextFolderName, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(textFolderName, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 8, 5, 5), 0, 0));
		panel.add(hdr2Alert, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 4, 2, 5), 0, 0));

		return panel;
	}
	
	private void setActionListeners() {
		// Any report check box click enables Apply. If that click cleared the last checked box, an
		// error is shown and the same box is re-checked, so at least one of the four report types
		// always stays selected.
		ActionListener listener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				applyBtn.setEnabled(true);
				if(!chkCytoReport.isSelected() && !chkIntervalBased.isSelected() && !chkAbrLOH.isSelected() && !chkProbeBased.isSelected())
				{
					CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(80459),
							CGHMessages.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
					((JCheckBox) e.getSource()).setSelected(true);
				}
			}
		};
		
		chkCytoReport.addActionListener(listener);
		chkIntervalBased.addActionListener(listener);
		chkAbrLOH.addActionListener(listener);
		chkProbeBased.addActionListener(listener);
		
		chkAutoUpload.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				applyBtn.setEnabled(true);
			}
		});
		
		// Every key release in the credential fields enables Apply, including keys that don't
		// change the text, such as arrow keys.
		KeyAdapter keyListener = new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				applyBtn.setEnabled(true);
			}
		};
		
		txtURL.addKeyListener(keyListener);
		txtUserName.addKeyListener(keyListener);
		txtPassword.addKeyListener(keyListener);
	}
	
	/**
	 * Returns false without contacting the server when a field is blank after trimming. The fields
	 * are checked in the order URL, user name, password, and only the first blank one is named in
	 * the warning.
	 */
	private boolean testCartageniaConnection()
	{
		String url = txtURL.getText().trim();
		String username = txtUserName.getText().trim();
		String password = new String(txtPassword.getPassword()).trim();

		String strField = null;
		if (url.length() == 0)
			strField = CGHMessages.getMessage(6202);
		else if (username.length() == 0)
			strField = CGHMessages.getMessage("USERNAME");
		else if (password.length() == 0)
			strField = CGHMessages.getMessage("PASSWORD");

		if (strField != null) {
			CGHJOptionPane.showMessageDialog(	CGHUIManager.getParentComponent(),
			                                	CGHMessages.getPattern(31857, new String[]{strField}),
												CGHMessages.getMessage(31862),
												JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		int returnValue = 0;

		try {
			// The glass pane with a wait cursor covers the frame while testConnectionInDetail runs
			// on the calling thread. The finally block removes it whatever happens, so a failing
			// call cannot leave the frame covered.
			CGHUIManager.frame.getGlassPane().setVisible(true);
			CGHUIManager.frame.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			CGHUIManager.frame.invalidate();
			
			returnValue = CGHUtil.testConnectionInDetail(url, username, password);
		}
		catch (Exception e) {
			// Exceptions are logged and not rethrown, so the result dialog below is still shown.
			objLogger.error(new CGHException(1000, e).toString());
		}
		finally {
			CGHUIManager.frame.getGlassPane().setVisible(false);
			CGHUIManager.frame.getGlassPane().setCursor(Cursor.getDefaultCursor());
			CGHUIManager.frame.revalidate();
			setCursor(Cursor.getDefaultCursor());
		}

		String str = "";
		// Maps the result code to a message: 0 and 4 give the same message, 1, 2 and 3 each give a
		// specific error wrapped in a common pattern, and any other value gives a generic server
		// message.
		if (returnValue == 4 || returnValue == 0) {
			str = CGHMessages.getMessage(31861);
		}else {
			String strError = null;
			if (returnValue == 1)
				strError = CGHMessages.getPattern(83306, new String[]{"Bench Lab CNV"});
			else if (returnValue == 2)
				strError = CGHMessages.getPattern(83307, new String[]{"Bench Lab CNV"});
			else if (returnValue == 3)
				strError = CGHMessages.getMessage(83305);

			if (strError != null)
				str = CGHMessages.getPattern(32214, new String[]{strError});
			else
				str = CGHMessages.getPattern(83350, new String[]{"Bench Lab CNV"});
		}
		CGHJOptionPane.showMessageDialog(	CGHUIManager.getParentComponent(),
				                            str,
                                            CGHMessages.getMessage(31862),
                                            JOptionPane.INFORMATION_MESSAGE);
		
		// Reached after any completed test, whatever result code came back, so true here only
		// means the fields were filled in.
		return true;
	}

	/**
	 * Validation runs before any write, so an invalid folder option leaves every workspace key
	 * unchanged. The method then returns false so the caller can keep the dialog open.
	 */
	public boolean savePanelSettingsToWorkspace() {
		if (!validateCartageniaFolderOptions()) {
			// On failure the combo selection and folder text are restored from the workspace,
			// treating null or empty as the defaults "Global Display Name" and "Reports". The
			// radio buttons and other widgets keep what the user entered.
			String attributes = (String) ws.get(31859);
			if (attributes == null || attributes.isEmpty()) {
				attributes = "Global Display Name";
			}
			String[] splitAttrs = attributes.split(";");
			comboBoxAttributes.setSelectedObjects(splitAttrs);
			String folderName = (String) ws.get(31860);
			if (folderName == null || folderName.isEmpty()) {
				folderName = "Reports";
			}
			textFolderName.setText(folderName);
			return false;
		}
		
		ws.set(31858, radioAttributeFolderName.isSelected());
		ws.set(31860, textFolderName.getText().trim());
		
		// Each selected attribute is followed by ";", so selecting A and B stores "A;B;".
		// reloadSettings splits this back into [A, B] because String.split drops trailing empty
		// strings.
		Object[] attriItemsSelected = comboBoxAttributes.getSelectedObjects();
		StringBuilder attriItemsText = new StringBuilder();

		for (int i = 0; i < attriItemsSelected.length; i++) {
			attriItemsText.append(attriItemsSelected[i].toString() + ";");
		}

		ws.set(31859, attriItemsText.toString());
		// Credentials are stored trimmed, and the password is stored as plain text in the
		// workspace like the other values.
		ws.set(CytoWorkspaceKeys.AFTER_SIGN_OFF, chkAutoUpload.isSelected());

		ws.set(31743, txtURL.getText().trim());
		ws.set(31744, txtUserName.getText().trim());
		ws.set(31745, new String(txtPassword.getPassword()).trim());

		ws.set(31739, chkCytoReport.isSelected());
		ws.set(31741, chkIntervalBased.isSelected());
		ws.set(31742, chkAbrLOH.isSelected());
		ws.set(31740, chkProbeBased.isSelected());

		return true;
	}
	
	/**
	 * Fills every widget from the workspace, with defaults for missing keys: the first three
	 * report types are on and the probe-based one off, auto-upload is off, attribute naming is on,
	 * the folder name is "Reports" and the attribute is "Global Display Name". Setting selection
	 * programmatically fires no ActionEvents, so reloading does not itself enable Apply.
	 */
	public void reloadSettings() {
		String benchLabCNVURL = (String) ws.get(31743);
		// A blank or missing URL falls back to a built-in default server address, while a blank
		// user name or password falls back to an empty field.
		benchLabCNVURL = benchLabCNVURL != null && benchLabCNVURL.trim().length() > 0 ? benchLabCNVURL : "https://server.vendor.example/customer/authenticate/";

		txtURL.setText(benchLabCNVURL);

		String benchLabCNVUserName = (String) ws.get(31744);
		benchLabCNVUserName = benchLabCNVUserName != null && benchLabCNVUserName.trim().length() > 0 ? benchLabCNVUserName : "";
		txtUserName.setText(benchLabCNVUserName);

		String benchLabCNVPassword  = (String) ws.get(31745);
		benchLabCNVPassword = benchLabCNVPassword != null && benchLabCNVPassword.trim().length() > 0 ? benchLabCNVPassword : "";
		txtPassword.setText(benchLabCNVPassword);
		
		Object obj = ws.get(31739); 
		Object objInterval = ws.get(31741); 
		Object objAbrLoh = ws.get(31742);
		Object objProbeBased = ws.get(31740);

		// instanceof also filters out null, so a missing or non-Boolean value gets that check
		// box's default.
		chkCytoReport.setSelected(obj instanceof Boolean ? (Boolean) obj : true);
		chkIntervalBased.setSelected(objInterval instanceof Boolean ? (Boolean) objInterval : true);
		chkAbrLOH.setSelected(objAbrLoh instanceof Boolean ? (Boolean) objAbrLoh : true);
		chkProbeBased.setSelected(objProbeBased instanceof Boolean ? (Boolean) objProbeBased : false);
		
		Object afterSignOff = ws.get(CytoWorkspaceKeys.AFTER_SIGN_OFF);
		if (afterSignOff instanceof Boolean)
			chkAutoUpload.setSelected((Boolean) afterSignOff);
		else
			chkAutoUpload.setSelected(false);
		
		// Unlike the checks above, a non-null value that is not a Boolean would throw a
		// ClassCastException here.
		boolean isAttriSelected = ws.get(31858) == null ? true : (Boolean) ws.get(31858);
		radioAttributeFolderName.setSelected(isAttriSelected);
		radioTextFolderName.setSelected(!isAttriSelected);
		comboBoxAttributes.setEnabled(isAttriSelected);
		textFolderName.setEnabled(!isAttriSelected);
		lblAttributeWarning.setEnabled(isAttriSelected);

		// Only null triggers the defaults here, so a saved empty string is shown as empty, and an
		// empty attribute string splits into a single empty item.
		String folderName = (ws.get(31860) == null) ? "Reports" : (String) ws.get(31860);
		textFolderName.setText(folderName);

		String attributes = (ws.get(31859) == null) ? "Global Display Name" : (String) ws.get(31859);
		String[] splitAttrs = attributes.split(";");
		comboBoxAttributes.setSelectedObjects(splitAttrs);
	}
	
	/**
	 * All failing checks show a dialog and clear the result. Attribute mode needs one to three
	 * attributes, for example four selected fails. Text mode needs non-blank text with no special
	 * or comma characters and at most 150 characters after trimming. At most one dialog appears,
	 * because the branches are if/else chains and the radio group allows only one mode.
	 */
	private boolean validateCartageniaFolderOptions()
	{
		boolean isSuccess = true;
		if (radioAttributeFolderName.isSelected()) {
			int[] arrIndexes = comboBoxAttributes.getSelectedIndices();
			if (arrIndexes.length <= 0) {
				CGHJOptionPane.showMessageDialog(
						this,
						CGHMessages.getMessage(32244),
						CGHMessages.getMessage(83648),
						JOptionPane.ERROR_MESSAGE);
				isSuccess = false;
			}
			else if (arrIndexes.length > 3)
			{
				CGHJOptionPane.showMessageDialog(
						this,
						CGHMessages.getMessage(83649),
						CGHMessages.getMessage(83648),
						JOptionPane.ERROR_MESSAGE);
				isSuccess = false;	
			}
		}
		if (radioTextFolderName.isSelected()) {
			String text = textFolderName.getText();
			if (text == null || text.trim().isEmpty()) {
				CGHJOptionPane.showMessageDialog(
						this,
						CGHMessages.getPattern(32245, new String[] { "Bench Lab CNV"}),
						CGHMessages.getMessage(83648),
						JOptionPane.ERROR_MESSAGE);
				isSuccess = false;
			} else if (CGHUtil.checkSpecialCharsInAttributeNameForCreatingFolder(text) || text.contains(",")) {
				CGHJOptionPane.showMessageDialog(
						this,
						CGHMessages.getMessage(32246),
						CGHMessages.getMessage(83648),
						JOptionPane.ERROR_MESSAGE);
				isSuccess = false;
			}
			else if (text.trim().length() > 150) {
				CGHJOptionPane.showMessageDialog(
						this,
						CGHMessages.getMessage(32247),
						CGHMessages.getMessage(83648),
						JOptionPane.ERROR_MESSAGE);
				isSuccess = false;
			}

		}
		return isSuccess;
	}
}
