/*
 * A dialog that gathers three connection settings from a chosen configuration file, plus a
 * username and password, then checks the connection or uploads a list of records and job names.
 * The file settings live in tempProperties, which showDataInDialog refills from the workspace and
 * browseForConfigFile replaces from a loaded file. The status label's tooltip doubles as the flag
 * telling the buttons whether all three settings are present. Check passes a map of workspace keys
 * to InterpretUtil and saves to the workspace only on status 4. Upload saves first, then puts the
 * records on the workspace for a command. Closing restores the panel selection saved when the data
 * was shown.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.BalloonTipBox;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.InterpretUtil;
import com.jidesoft.swing.OverlayableUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class InterpretLoginDialog extends CGHDialog {

	private static final Logger objLogger = Logger
			.getLogger(InterpretLoginDialog.class.getName());
	/**
	 * Records to upload, taken either from the workspace's sign-off list or from the caller;
	 * uploadToInterpret does nothing while this is null.
	 */
	private ArrayList<Record> recordList;
	private ArrayList<String> jobNameList;

	/**
	 * Holds only BENCH_AUTH_URL, CLIENT_KEY and CLIENT_SECRET, and is shared by showDataInDialog,
	 * browseForConfigFile, the check button and saveChangesToWorkspace.
	 */
	private Properties tempProperties = new Properties();
	private WorkSpace ws = WorkSpace.getInstance();

	private JTextField txtUserName;
	private JPasswordField txtPassword;
	/**
	 * The click handler and both buttons compare this label's tooltip with message 32249 to decide
	 * whether settings are incomplete, so its icon and tooltip must always be changed together.
	 */
	private JLabel overlayable;
	/**
	 * Built with the tooltip text current at creation, which is the attention message.
	 */
	private BalloonTipBox btb;

	/**
	 * Reads the record and job lists that the workspace holds after sign-off.
	 */
	public InterpretLoginDialog() {
		recordList = ws.getRecordsToSendListAfterSignOff();
		jobNameList = ws.getJobNameListAfterSignOff();
	}

	public InterpretLoginDialog(ArrayList<Record> recordList, ArrayList<String> jobNameList) {
		this.recordList = recordList;
		this.jobNameList = jobNameList;
	}
	
	@Override
	public Dimension getDialogSize() {
		// Resizable, but never smaller than the initial 380 by 240.
		this.dlg.setResizable(true);
		this.dlg.setMinimumSize(new Dimension(380, 240));
		return new Dimension(380, 240);
	}

	@Override
	public String setDialogTitle() {
		return CGHMessages.getPattern(31838, new String[] { "Alissa Interpret" });
	}

	@Override
	public void dialogClosing() {

	}

	@Override
	public void dialogClosed() {
		// Puts back the panel selection that showDataInDialog saved before overwriting it.
		WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
				WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
	}

	@Override
	public boolean closeOnSuccess() {
		// Returning false keeps the dialog open; the buttons close it themselves.
		return false;
	}

	@Override
	public void setDataInWorkSpace(WorkSpace ws) {

	}

	@Override
	public void showDataInDialog(WorkSpace ws) {
		// The current panel is saved before being overwritten; reversing these two lines would
		// save message 81054 instead, and dialogClosed would restore the wrong panel.
		ws.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, ws.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
		ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, CGHMessages.getMessage(81054));

		// Cleared so that settings from an earlier file or an earlier opening are not counted
		// below.
		tempProperties.clear();

		String bench_auth_url = (String) ws.get(31879);
		if (bench_auth_url != null && bench_auth_url.trim().length() > 0)
			tempProperties.put("BENCH_AUTH_URL", bench_auth_url.trim());

		String client_key = (String) ws.get(31886);
		if (client_key != null && client_key.trim().length() > 0)
			tempProperties.put("CLIENT_KEY", client_key.trim());

		String client_secret = (String) ws.get(31887);
		if (client_secret != null && client_secret.trim().length() > 0)
			tempProperties.put("CLIENT_SECRET", client_secret.trim());

		// Only three distinct keys can be put, so a size of at least 3 means all three workspace
		// values were non-blank; a blank secret, for example, leaves size 2 and the attention
		// icon.
		if (tempProperties.size() >= 3) {
			overlayable.setIcon(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_correct.png"));
			overlayable.setToolTipText(CGHMessages.getMessage(32250));
		} else {
			overlayable.setIcon(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
			overlayable.setToolTipText(CGHMessages.getMessage(32249));
		}

		String username = (String) ws.get(31880);
		// A null or blank value becomes the empty string; a non-blank value is shown untrimmed.
		username = (username == null || username.trim().length() <= 0) ? "" : username;
		txtUserName.setText(username);
		String pwd = (String) ws.get(31881);
		pwd = (pwd == null || pwd.trim().length() <= 0) ? "" : pwd;
		txtPassword.setText(pwd);
	}

	@Override
	public void createUI(JPanel pnl) {
		// showDataInDialog dereferences the fields built here, so this must run before it.
		pnl.setLayout(new BorderLayout());
		JPanel dbPanel = getLoginInfoPanel();
		JPanel buttonpanel = getButtonpanel();
		pnl.add(dbPanel, BorderLayout.CENTER);
		pnl.add(buttonpanel, BorderLayout.SOUTH);
		setUIManager(CGHUIManager.uiMgr);
	}

	private JPanel getLoginInfoPanel() {
		txtUserName = new JTextField("", 25);
		txtUserName.setPreferredSize(new Dimension(40, 25));
		txtPassword = new JPasswordField("", 25);
		txtPassword.setPreferredSize(new Dimension(40, 25));

		// Starts in the attention state until workspace values or a loaded file supply all three
		// settings.
		overlayable = new JLabel(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
		overlayable.setToolTipText(CGHMessages.getMessage(32249));

		btb = new BalloonTipBox(overlayable, overlayable.getToolTipText(), false);
		overlayable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// The balloon pops up only while the tooltip still shows the attention message.
				if (CGHMessages.getMessage(32249)
						.equalsIgnoreCase(overlayable.getToolTipText())) {
					btb.popupBalloonTipBox(3);
				}
			}
		});

		final JButton browseButton = new JButton(CGHMessages.getMessage(5131));
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				browseForConfigFile();
			}
		});

		JPanel pnl = new JPanel(new GridBagLayout());
		// Grid rows: row 1 holds the settings label, status icon and browse button; rows 2 and 3
		// hold username and password, whose fields span four columns.
		pnl.add(new JLabel(CGHMessages.getMessage(32248) + " : "),
				new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(10, 5, 0, 0), 0, 0));
		pnl.add(overlayable, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 5, 0, 0), 0, 0));
		pnl.add(browseButton, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));

		pnl.add(new JLabel(CGHMessages.getMessage("USERNAME") + " : "),
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(8, 5, 0, 0), 0, 0));
		pnl.add(txtUserName, new GridBagConstraints(1, 2, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(8, 10, 0, 0), 0, 0));

		pnl.add(new JLabel(CGHMessages.getMessage("PASSWORD") + " : "),
				new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(10, 5, 0, 0), 0, 0));
		pnl.add(txtPassword, new GridBagConstraints(1, 3, 4, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		// The leading FlowLayout keeps the grid at its preferred size, anchored left instead of
		// stretched.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		panel.add(pnl);
		TitledBorder tb = new TitledBorder(
				CGHMessages.getPattern(31838, new String[] { "Alissa Interpret" }));
		panel.setBorder(tb);
		return panel;
	}

	private JPanel getButtonpanel() {
		JButton bt_check = new JButton(CGHMessages.getMessage(31840));
		bt_check.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae_check) {
				// Do not check the connection when configuration file has not yet been found.
				if (CGHMessages.getMessage(32249)
						.equalsIgnoreCase(overlayable.getToolTipText())) {
					btb.popupBalloonTipBox(3);
					return;
				}

				// The glass pane blocks input and the wait cursor shows while the connection check
				// runs inside this listener.
				dlg.getGlassPane().setVisible(true);
				dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// Stays -1 if the check throws, so an exception produces the same warning as a -1
				// result.
				int status = -1;
				try {
					// Uses the same keys that saveChangesToWorkspace writes; username and password
					// are trimmed as they are when saving.
					Map<Integer, String> interpretConnectionMap = new HashMap<>();
					interpretConnectionMap.put(31879,
							tempProperties.getProperty("BENCH_AUTH_URL"));
					interpretConnectionMap.put(31886,
							tempProperties.getProperty("CLIENT_KEY"));
					interpretConnectionMap.put(31887,
							tempProperties.getProperty("CLIENT_SECRET"));
					interpretConnectionMap.put(31880,
							txtUserName.getText().trim());
					interpretConnectionMap.put(31881,
							new String(txtPassword.getText().trim()));

					status = InterpretUtil.checkInterpretConnection(interpretConnectionMap);
				} catch (Exception e) {
					objLogger.error(new CGHException(1000, e).toString());
				} finally {
					// Runs in finally so the cursor and glass pane are restored even when the
					// check fails.
					dlg.setCursor(Cursor.getDefaultCursor());
					dlg.getGlassPane().setVisible(false);
				}

				String modeString = null;
				// Only status 4 persists the settings, and saveChangesToWorkspace can still refuse
				// blank credentials with its own message.
				if (status == 4) {
					CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(31861),
							CGHMessages.getMessage(32254), JOptionPane.INFORMATION_MESSAGE);
					saveChangesToWorkspace();
				} else if (status == -1) {
					CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(31860),
							CGHMessages.getMessage(32254), JOptionPane.WARNING_MESSAGE);
				} else {
					// Statuses 1, 2, 3 and 5 each pick a text that is inserted into pattern 32214.
					if (status == 1)
						modeString = CGHMessages.getPattern(
								CGHMessages.getMessage(32256),
								new String[] { "Alissa Interpret" });
					if (status == 2)
						modeString = CGHMessages.getPattern(83307,
								new String[] { "Alissa Interpret" });
					if (status == 5)
						modeString = CGHMessages.getMessage(32255);
					if (status == 3)
						modeString = CGHMessages.getMessage(83305);
					String errorMess = CGHMessages.getPattern(32214, new String[] { modeString });
					CGHJOptionPane.showMessageDialog(dlg, errorMess, CGHMessages.getMessage(32254),
							JOptionPane.WARNING_MESSAGE);
				}
			}
		});

		JButton bt_upload = new JButton(CGHMessages.getMessage(31850));
		bt_upload.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae_check) {
				// Saving comes first, so a blank username or password stops the upload with a
				// message before the settings check runs.
				if (!saveChangesToWorkspace()) {
					return;
				}

				// Do not upload data when configuration file has not yet been found.
				if (CGHMessages.getMessage(32249)
						.equalsIgnoreCase(overlayable.getToolTipText())) {
					btb.popupBalloonTipBox(3);
					return;
				}

				uploadToInterpret();
				// Closes the dialog once uploadToInterpret returns.
				InterpretLoginDialog.this.close();
			}
		});
		
		JButton bt_close = new JButton(CGHMessages.getMessage(5123));
		bt_close.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae_close) {
				InterpretLoginDialog.this.close();
			}
		});

		JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		pnlButton.setBorder(MainMenuTabs.Panel_Rounded_Border);
		pnlButton.add(bt_check);
		pnlButton.add(bt_upload);
		pnlButton.add(bt_close);

		return pnlButton;
	}

	private void browseForConfigFile() {
		// Possible file extensions for Interpret configuration file.
		final List<String> configExt = Arrays.asList("txt,config,properties".split(","));

		final JFileChooser fc = new JFileChooser("");
		fc.setDialogTitle(CGHMessages.getMessage(32251));
		fc.setApproveButtonText(CGHMessages.getMessage(6169));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {
				return CGHMessages.getMessage(32252);
			}

			@Override
			public boolean accept(File f) {
				// Directories are always accepted so the user can navigate into them.
				if (f.isFile()) {
					// With no dot, lastIndexOf gives -1 and substring(0) is the whole name, so a
					// file named "config" is accepted.
					String extension = f.getName().substring(f.getName().lastIndexOf(".") + 1);
					if (!configExt.contains(extension)) {
						return false;
					}
				}
				return true;
			}
		});
		final int returnVal = fc.showOpenDialog(dlg);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String filePath = fc.getSelectedFile().getPath();
			// try-with-resources closes the stream. If the file cannot be opened, the clear is
			// skipped and the earlier settings remain, and the check below judges those.
			try (FileInputStream in = new FileInputStream(new File(filePath))) {
				tempProperties.clear();
				tempProperties.load(in);
			} catch (Exception e) {
				objLogger.error(new CGHException(e));
			}

			// Retrieve and validate Interpret configuration parameters from temporary properties object.
			String benchAuthUrlValue = tempProperties.getProperty("BENCH_AUTH_URL");
			String clientKeyValue = tempProperties.getProperty("CLIENT_KEY");
			String clientSecretValue = tempProperties.getProperty("CLIENT_SECRET");
			// All three values must be present and non-empty. The trimmed values are written back,
			// so later readers get trimmed settings.
			if (benchAuthUrlValue != null
					&& benchAuthUrlValue.length() > 0
					&& clientKeyValue != null
					&& clientKeyValue.length() > 0
					&& clientSecretValue != null
					&& clientSecretValue.length() > 0) {
				benchAuthUrlValue = benchAuthUrlValue.trim();
				tempProperties.put("BENCH_AUTH_URL", benchAuthUrlValue);
				
				clientKeyValue = clientKeyValue.trim();
				tempProperties.put("CLIENT_KEY", clientKeyValue);
				
				clientSecretValue = clientSecretValue.trim();
				tempProperties.put("CLIENT_SECRET", clientSecretValue);

				overlayable.setIcon(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_correct.png"));
				overlayable.setToolTipText(CGHMessages.getMessage(32250));
			} else {

				// Any missing value returns the label to the attention state, which blocks check
				// and upload.
				overlayable.setIcon(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
				overlayable.setToolTipText(CGHMessages.getMessage(32249));
			}
		}
	}

	private void uploadToInterpret() {
		if (recordList != null) {
			HashMap<Integer, ArrayList<?>> map = new HashMap<>();
			try {
				dlg.getGlassPane().setVisible(true);
				dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				WorkSpace ws = WorkSpace.getInstance();
				// The records and jobs sit on the workspace only while the command runs and are
				// removed after it returns.
				ws.set(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA, recordList);
				ws.set(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA, jobNameList);
				callCommand(new String[] { "UPLOAD_DATA_TO_INTERPRET_WITHOUT_AUTHENTICATION" });
				ws.remove(CytoWorkspaceKeys.RECORDS_TO_SEND_TO_CARTAGENIA);
				ws.remove(CytoWorkspaceKeys.JOBS_TO_SEND_TO_CARTAGENIA);

				// The index map is built only when workspace flag 21177 is true. Null records do
				// not use an index, so [r1, null, r2] gives keys 0 and 1.
				Object object = ws.get(21177);
				if (object != null && (Boolean) object) {
					HashMap<?, ?> uploadStatusMap = (HashMap<?, ?>) ws
							.get(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_STATUS_MAP);
					if (uploadStatusMap == null) {
						uploadStatusMap = new HashMap<>();
					}
					int i = 0;
					for (Record record : recordList) {
						if (record != null) {
							ArrayList<?> jobList = (ArrayList<?>) uploadStatusMap.get(record.getRecordId());
							map.put(i, jobList);
							i++;
						}
					}
				}
			} catch (Exception e) {
				// Failures are logged and reported with the same warning text the check button
				// shows for status -1.
				objLogger.error(new CGHException(1000, e).toString());
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(31860),
						CGHMessages.getMessage(32254), JOptionPane.WARNING_MESSAGE);
			} finally {
				dlg.setCursor(Cursor.getDefaultCursor());
				dlg.getGlassPane().setVisible(false);
			}
			// Closes the dialog whether the upload succeeded or failed.
			close();
		}
	}

	/**
	 * Save configuration entries and credentials.
	 * 
	 * @return True if required fields don't have a blank value. Otherwise, return false.
	 */
	private boolean saveChangesToWorkspace() {

		// When either trimmed field is empty, the method shows a message and returns before
		// writing anything to the workspace.
		String trimmedUsername = txtUserName.getText().trim();
		String trimmedPassword = new String(txtPassword.getPassword()).trim();
		if (trimmedUsername.length() == 0 || trimmedPassword.length() == 0) {
			String mess = CGHMessages.getPattern(31857, new String[] { "Fields" });
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), mess);
			return false;
		}

		// Credentials from Interpret configuration file.
		ws.set(31879, tempProperties.getProperty("BENCH_AUTH_URL"));
		ws.set(31886, tempProperties.getProperty("CLIENT_KEY"));
		ws.set(31887, tempProperties.getProperty("CLIENT_SECRET"));

		// User credentials.
		ws.set(31880, trimmedUsername);
		ws.set(31881, trimmedPassword);

		// Default Interpret preferences when not yet set.
		if (ws.get(31874) == null) {
			ws.set(31874, true);
		}
		if (ws.get(31876) == null) {
			ws.set(31876, true);
		}
		if (ws.get(31877) == null) {
			ws.set(31877, true);
		}
		if (ws.get(31878) == null) {
			ws.set(31878, true);
		}
		if (ws.get(31875) == null) {
			ws.set(31875, false);
		}
		if (ws.get(31914) == null) {
			// A missing entry in the default settings map becomes the string "null", which
			// parseBoolean turns into false.
			String uploadToInterpretDefault = String.valueOf(((HashMap<?, ?>) ws
					.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS)).get(CytoWorkspaceKeys.LOOPDES_UPLOAD_TO_INTERPRET));
			ws.set(31914, Boolean.parseBoolean(uploadToInterpretDefault));
		}
		if (ws.get(31915) == null) {
			ws.set(31915, true);
		}
		return true;
	}
}
