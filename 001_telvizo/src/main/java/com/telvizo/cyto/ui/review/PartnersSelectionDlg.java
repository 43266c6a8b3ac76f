/*
 * Shows a dialog where the user picks one of four report destinations, sets how report folders are
 * named for two of them, and records the choice in the shared WorkSpace under numeric keys. The
 * framework calls createUI first to build the widgets, then showDataInDialog to restore earlier
 * choices from the workspace, and later dialogClosed. The partner radio buttons drive a CardLayout
 * so each destination shows its own options card. The OK handler validates the chosen card, writes
 * its options and a closed-on-OK flag, and closes the dialog. The caller then reads the result
 * through getSelection.
 */
package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.util.CGHUtil;
import com.jidesoft.combobox.CheckBoxListExComboBox;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class PartnersSelectionDlg extends CGHDialog {

	/**
	 * These constants act as radio names, card keys and stored workspace values. The one exception
	 * is the archive option: its card key is GGX, but dialogClosing and the OK handler store the
	 * literal "Zip Files" instead.
	 */
	private final String CARTAGENIA_BENCH = "Bench Lab CNV";
	private final String ALISSA_INTERPRET = "Alissa Interpret";
	private final String GGX = "GGx";
	private final String CUSTOM_PARTNER = "Custom Partner";
	
	/**
	 * Fetched once at construction. showDataInDialog and setDataInWorkSpace take a parameter of
	 * the same name that shadows this field inside them.
	 */
	private WorkSpace ws = WorkSpace.getInstance();
	/**
	 * Stays null until OK passes validation. It is set back to null on cancel or on a failed
	 * validation, so a null from getSelection means nothing was confirmed.
	 */
	private String selection = null;
	
	private JRadioButton radioCartagenia;
	private JRadioButton radioGGX;
	private JRadioButton radioInterpret;
	private JRadioButton radioCustomPartner;
	
	/**
	 * Job ids whose records are checked for genome build. This must be non-null before createUI
	 * runs, because both the bench and interpret option panels iterate over it; an empty list just
	 * keeps both build warnings hidden.
	 */
	private List<String> checkedJobs = null;
	
	/**
	 * The cart_ and intp_ widgets mirror each other. In each set, the folder radio chooses between
	 * naming by checked attributes (combo box plus warning label) and naming by free text, and the
	 * two kinds of input are always enabled in opposition.
	 */
	private JRadioButton cart_radioAttributeFolderName;
	private JRadioButton cart_radioTextFolderName;
	private CheckBoxListExComboBox cart_comboBoxAttributes ;
	private JTextField cart_textFolderName ;
	private JLabel cart_lblAttributeWarning ;
	private JRadioButton intp_radioAttributeFolderName ;
	private JRadioButton intp_radioTextFolderName ;
	private CheckBoxListExComboBox intp_comboBoxAttributes ;
	private JTextField intp_textFolderName ;
	private JLabel intp_lblAttributeWarning ;
	
	/**
	 * Stores the job list only; no widget exists until the framework calls createUI.
	 */
	public PartnersSelectionDlg(List<String> checkedJobs) {
		this.checkedJobs=checkedJobs;
		
	}

	@Override
	public Dimension getDialogSize() {
		// The radio listener reapplies this size each time a partner is chosen, so switching cards
		// never leaves the dialog resized.
		return new Dimension(750,375);
	}

	@Override
	public String setDialogTitle() {
		return CGHMessages.getMessage(81064);
	}

	@Override
	public void dialogClosing() {
		// Maps the selected partner radio to its stored value. If no radio is selected, null is
		// written to key 31857. This runs on both the OK path and the cancel path, so cancel still
		// records whichever partner radio is currently on.
		String partnerName = null;
		if (radioCartagenia.isSelected())
			partnerName = CARTAGENIA_BENCH;
		else if (radioInterpret.isSelected())
			partnerName = ALISSA_INTERPRET;
		else if (radioGGX.isSelected())
			partnerName = "Zip Files";
		else if (radioCustomPartner.isSelected())
			partnerName = CUSTOM_PARTNER;
		// workspace key of the selected partner name
		ws.set(31857, partnerName);
	}

	@Override
	public void dialogClosed() {
		// Restores the F1 panel that showDataInDialog saved before highlighting this dialog. That
		// method must have run first, or the LAST_ key holds whatever an earlier dialog left
		// there.
		ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, ws.get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
		
	}

	@Override
	public boolean closeOnSuccess() {
		// Returning false means the framework does not close the dialog on its own; only the
		// explicit close() calls in the button handlers and saveSelectionSettings do.
		return false;
	}

	@Override
	public void setDataInWorkSpace(WorkSpace ws) {
		//currently window data changes are all handled in close Action

	}
	
	@Override
	public void showDataInDialog(WorkSpace ws) {
		//Selects the previously chosen partner
		Object obj = ws.get(31857);
		// doClick is used instead of setSelected so the partner listener also fires, switching the
		// card, resizing and bolding the label. A stored value that matches no branch leaves the
		// bench radio selected as created.
		if (	obj != null) {
			if(obj.equals("Zip Files"))
				radioGGX.doClick();
			if(obj.equals(CARTAGENIA_BENCH))
				radioCartagenia.doClick();
			if(obj.equals(ALISSA_INTERPRET))
				radioInterpret.doClick();
			if(obj.equals(CUSTOM_PARTNER))
				radioCustomPartner.doClick();
		}
		
		//Options the last selected by the user
		//initialize Cart Options (31858: is attribute folder, 31859: attribute names, 31860: text folder name)
		boolean isAttributeFolder = ws.get(31858) == null ? true : (Boolean) ws.get(31858);
		cart_radioAttributeFolderName.setSelected(isAttributeFolder);
		cart_radioTextFolderName.setSelected(!isAttributeFolder);
		cart_comboBoxAttributes.setEnabled(isAttributeFolder);
		cart_textFolderName.setEnabled(!isAttributeFolder);
		cart_lblAttributeWarning.setEnabled(isAttributeFolder);
		// The text field defaults to "Reports" when no folder name has been stored yet.
		String _tFldrName = (String) ws.get(31860);
		cart_textFolderName.setText(_tFldrName == null ? "Reports" : _tFldrName);
		String _aFldrName = (String) ws.get(31859);
		_aFldrName = _aFldrName == null ? "Global Display Name" : _aFldrName;
		// Saved attribute lists end with ';', so "Global Display Name;Other;" splits into two
		// names, because String.split drops the trailing empty string.
		cart_comboBoxAttributes.setSelectedObjects(_aFldrName.split(";"));
		
		//initialize Intp options (31883: is attribute folder, 31884: attribute names, 31885: text folder name)
		isAttributeFolder = ws.get(31883) == null ? true : (Boolean) ws.get(31883);
		intp_radioAttributeFolderName.setSelected(isAttributeFolder);
		intp_radioTextFolderName.setSelected(!isAttributeFolder);
		intp_comboBoxAttributes.setEnabled(isAttributeFolder);
		intp_textFolderName.setEnabled(!isAttributeFolder);
		intp_lblAttributeWarning.setEnabled(isAttributeFolder);
		_tFldrName = (String) ws.get(31885);
		intp_textFolderName.setText(_tFldrName == null ? "Reports" : _tFldrName);
		
		_aFldrName = (String) ws.get(31884);
		// Unlike the bench block above, an empty stored string also falls back to the default
		// here, so a saved "" never yields a one-element array holding an empty name.
		_aFldrName = (_aFldrName == null || _aFldrName.isEmpty()) ? "Global Display Name" : _aFldrName ;
		intp_comboBoxAttributes.setSelectedObjects(_aFldrName.split(";"));

		
		// Save the current F1 menu
		ws.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL,
				ws.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
		
		// Highlight the "Send to Partners" panel
		ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
				"SampleReview|Send2Partners");

	}

	@Override
	public void createUI(JPanel dialogPanel) {
		
		// The bench radio starts selected to match the card shown first at the end of the card
		// setup.
		radioCartagenia = new JRadioButton(CGHMessages.getPattern(81065, new String[]{CARTAGENIA_BENCH}),true);
		radioInterpret = new JRadioButton(CGHMessages.getPattern(81065, new String[]{ALISSA_INTERPRET}),false);
		radioGGX = new JRadioButton(CGHMessages.getMessage(81066)+"\u2122",false);
		radioCustomPartner = new JRadioButton(CGHMessages.getMessage(84428),false);

		
		// Both fonts are taken from the archive radio before any font is changed, so fontPlain is
		// the look-and-feel default that unselected radios return to.
		final Font fontPlain = radioGGX.getFont();
		final Font fontBold = fontPlain.deriveFont(Font.BOLD);
		
		// Each radio's name must equal the key its card is added under, because the listener
		// passes getName() straight to CardLayout.show; a mismatch would leave the card unchanged.
		radioCartagenia.setName(CARTAGENIA_BENCH);
		radioInterpret.setName(ALISSA_INTERPRET);
		radioGGX.setName(GGX);
		radioCustomPartner.setName(CUSTOM_PARTNER);
		
		// Grouping makes the four partner radios mutually exclusive, so the if/else chains
		// elsewhere see at most one selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(radioCartagenia);
		bg.add(radioInterpret);
		bg.add(radioGGX);
		bg.add(radioCustomPartner);
		
		final JPanel GGx = panelGGxOptions();
		final JPanel Bench = panelCartageniaOptions();
		final JPanel Intp = panelInterpretOptions();
		final JPanel Custom_Partner = panelCustomPartnersOptions();
		
		
		// Cards are keyed by the same strings used as radio names; the archive card uses GGX, not
		// the stored "Zip Files".
		final CardLayout cardLayout = new CardLayout(0, 0);
		final JPanel cardPanel = new JPanel(cardLayout); 
		cardPanel.add(GGX, GGx);
		cardPanel.add(CARTAGENIA_BENCH, Bench);
		cardPanel.add(ALISSA_INTERPRET, Intp);
		cardPanel.add(CUSTOM_PARTNER, Custom_Partner);
		cardLayout.show(cardPanel, CARTAGENIA_BENCH);

		
		ActionListener listener = new ActionListener() {
			 
			  @Override
			  public void actionPerformed(ActionEvent e) {
			    // The cast holds because this listener is added only to the four partner radios.
			    final JRadioButton button = (JRadioButton) e.getSource();
			    //Resize the parent dialog if already visible
				cardLayout.show(cardPanel, button.getName());
				// The new card may have a different preferred size, so the fixed size is reapplied
				// and the dialog is re-centered on the main frame.
				dlg.setSize(getDialogSize());
				dlg.setLocationRelativeTo(CGHUIManager.frame);
				
				// Only the selected partner gets the bold font; the other three are reset to
				// fontPlain, so exactly one label is bold after any click.
				if(radioGGX.isSelected())
					radioGGX.setFont(fontBold);
				else
					// reset it
					radioGGX.setFont(fontPlain);

				if(radioCartagenia.isSelected())
					radioCartagenia.setFont(fontBold);				
				else
					// reset it
					radioCartagenia.setFont(fontPlain);
				
				if(radioInterpret.isSelected())
					radioInterpret.setFont(fontBold);				
				else
					// reset it
					radioInterpret.setFont(fontPlain);
				
				if(radioCustomPartner.isSelected())
					radioCustomPartner.setFont(fontBold);				
				else
					// reset it
					radioCustomPartner.setFont(fontPlain);
				
			  }	
		};
		
		radioCartagenia.addActionListener(listener);
		radioInterpret.addActionListener(listener);
		radioGGX.addActionListener(listener);	
		radioCustomPartner.addActionListener(listener);
		
		JPanel JPanelRadio = new JPanel(new GridBagLayout());
		JLabel lblSelectLabel = new JLabel("Select Partner : ", SwingConstants.LEFT);
		AgilentLafControl.get().setStyle(lblSelectLabel,":agilentlaf:Bold");
		
		// The grid places the label in column 0, the bench and archive radios in row 0, and the
		// interpret and custom radios in row 1 under them.
		JPanelRadio.add(lblSelectLabel, getConstraints(0, 0, 1, 1,0.0,0.0, GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(20,10,15,20),0,0));
		JPanelRadio.add(radioCartagenia, getConstraints(1, 0, 1, 1,0.0,0.0, GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(20,20,15, 10),0,0));
		JPanelRadio.add(radioGGX, getConstraints(2, 0, 1, 1,0.0,0.0, GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(20,20,15, 10),0,0));
		JPanelRadio.add(radioInterpret, getConstraints(1, 1, 1, 1,1.0,0.0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,20,15,10),0,0));
		JPanelRadio.add(radioCustomPartner, getConstraints(2, 1, 1, 1,1.0,0.0, GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,20,15,10),0,0));
		JPanelRadio.setBorder(MainMenuTabs.Panel_Rounded_Border);
		AgilentLafControl.get().setStyle(JPanelRadio,":bizlaf:ToolBar");

		
		// The radio strip sits on top and the card area fills the rest, so only the card part
		// changes when the partner changes.
		JPanel cardsPanel = new JPanel(new BorderLayout(2,2));
		cardsPanel.setBorder(new TitledBorder(""));
		cardsPanel.add(JPanelRadio,BorderLayout.NORTH);
		cardsPanel.add(cardPanel,BorderLayout.CENTER);
	
		// Upper Panel
		CGHPanel descriptionPanel = CGHPanel.createNewPanel();
		descriptionPanel.setLayout(new GridBagLayout());
		descriptionPanel.setBizLafStyle(CGHPanel.DESCRIPTION_BOX);
		descriptionPanel.setBorder(MainMenuTabs.Panel_Rounded_Border);
		JLabel lblTitle = new JLabel(CGHMessages.getMessage(80997));
		AgilentLafControl.get().setStyle(lblTitle,":agilentlaf:Bold");
		descriptionPanel.add(lblTitle,new GridBagConstraints(0, 0, 1, 1, 1, 1, 
					 			GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(10, 10, 10, 5), 0, 0));
		
		// Dialog
		dialogPanel.setLayout(new BorderLayout());
		dialogPanel.add(descriptionPanel,BorderLayout.NORTH);
		dialogPanel.add(cardsPanel,BorderLayout.CENTER);
		dialogPanel.add(getButtonPanel(),BorderLayout.SOUTH);
	}

	/**
	 * Shows only an explanatory label; saveSelectionSettings stores no folder options for this
	 * partner, only the closed-on-OK flag and the partner name.
	 */
	private JPanel panelCustomPartnersOptions() {
		JPanel panel = new JPanel(new BorderLayout(2,2));
		panel.setOpaque(false);
		panel.setBorder(MainMenuTabs.Panel_Rounded_Border);
		panel.add(new JLabel("All available reports generated for selected sample(s) will be archived to a file.", SwingConstants.CENTER),BorderLayout.CENTER);
		return panel;
	}


	/**
	 * Like the custom card, this has no inputs, so choosing it on OK always passes straight to
	 * closing.
	 */
	private JPanel panelGGxOptions() {
		JPanel panel = new JPanel(new BorderLayout(2,2));
		panel.setOpaque(false);
		panel.setBorder(MainMenuTabs.Panel_Rounded_Border);
		panel.add(new JLabel("All reports generated for selected sample(s) will be archived to a file.", SwingConstants.CENTER),BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Creates the cart_ widgets assigned to the fields. createUI must call this before
	 * showDataInDialog touches them.
	 */
	private JPanel panelCartageniaOptions() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(MainMenuTabs.Panel_Rounded_Border);
		panel.setOpaque(false);

		cart_lblAttributeWarning = new JLabel(CGHMessages.getMessage(32238));
		JLabel lblETAWarning = new JLabel(CGHMessages.getMessage(84196));
		
		cart_radioAttributeFolderName = new JRadioButton(CGHMessages.getMessage(32239),true);
		cart_radioTextFolderName = new JRadioButton(CGHMessages.getMessage(32240));
		
		// The checked-list entries come from CGHUtil.getMicroArrayAttributeNames(true);
		// showDataInDialog later checks entries by matching stored names.
		cart_comboBoxAttributes = new CheckBoxListExComboBox(CGHUtil
				.getMicroArrayAttributeNames(true));
		
		cart_textFolderName = new JTextField(26);
		cart_textFolderName.setPreferredSize(new Dimension(245, 28));
		Dimension d = new Dimension(245, 30);
		cart_comboBoxAttributes.setPreferredSize(d);
		cart_comboBoxAttributes.setMaximumSize(d);
		cart_comboBoxAttributes.setMinimumSize(d);

		ButtonGroup bg = new ButtonGroup();
		bg.add(cart_radioAttributeFolderName);
		bg.add(cart_radioTextFolderName);
		
		ActionListener listener = new ActionListener() {
			 
			  @Override
			  public void actionPerformed(ActionEvent e) {
			     // Both the source and its selected state are tested, so a click on an already
			     // selected radio leaves the enabled states unchanged.
			     if(e.getSource().equals(cart_radioAttributeFolderName) && cart_radioAttributeFolderName.isSelected()) {
			    	 cart_comboBoxAttributes.setEnabled(true);
			    	 cart_lblAttributeWarning.setEnabled(true);
			    	 cart_textFolderName.setEnabled(false);
			     }
			     else if(e.getSource().equals(cart_radioTextFolderName) && cart_radioTextFolderName.isSelected()) {
			    	 cart_comboBoxAttributes.setEnabled(false);
			    	 cart_lblAttributeWarning.setEnabled(false);
			    	 cart_textFolderName.setEnabled(true);
			     }
			  }
			};
			
			cart_radioTextFolderName.addActionListener(listener);
			cart_radioAttributeFolderName.addActionListener(listener);

		
		panel.add(new JLabel("<html><b>Bench Lab CNV:</b></html>"),new GridBagConstraints(0, 0, 3, 1, 1.0, 0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(5,10,0,2), 0, 0));
		panel.add(new JLabel(CGHMessages.getMessage(32241)),new GridBagConstraints(0, 1, 3, 1, 1.0, 0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(5,30,0,2), 0, 0));
		JLabel lblAttributeFolder1 = new JLabel(CGHMessages.getMessage(32242));
		JLabel lblTextFolder1 = new JLabel(CGHMessages.getMessage(32243));
		Font f = lblAttributeFolder1.getFont();
		// One 10-point plain font is shared by the hint labels and both warnings, keeping them
		// smaller than the radio text.
		f = f.deriveFont(Font.PLAIN, 10f);
		lblAttributeFolder1.setFont(f);
		lblTextFolder1.setFont(f);
		cart_lblAttributeWarning.setFont(f);
		lblETAWarning.setFont(f);
		panel.add(cart_radioAttributeFolderName,new GridBagConstraints(0, 2, 1, 1, 0, 0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(3,40, 0, 0), 0, 0));
		panel.add(cart_comboBoxAttributes,new GridBagConstraints(1, 2, 1, 1, 0, 0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(3,5,0,5), 0, 0));
		panel.add(lblAttributeFolder1,new GridBagConstraints(2, 2, 1, 1, 0, 0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(3,4,0,5), 0, 0));
		
		panel.add(cart_radioTextFolderName,new GridBagConstraints(0, 3, 1, 1, 0, 0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(3,40,5,0), 0, 0));
		panel.add(cart_textFolderName,new GridBagConstraints(1, 3, 1, 1, 0, 0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(3,8,5,5), 0, 0));
		panel.add(lblTextFolder1,new GridBagConstraints(2, 3, 1, 1, 0, 0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(3,4,2,5), 0, 0));
		
		panel.add(cart_lblAttributeWarning,new GridBagConstraints(0, 4, 3, 1, 1, 0,GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,new Insets(3,30,0,5), 0, 0));
		panel.add(lblETAWarning,new GridBagConstraints(0, 5, 3, 1, 1, 0,GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,new Insets(3,24,2,5), 0, 0));
		
		JLabel lb = new JLabel(CGHMessages.getMessage(32258));
		panel.add(lb,new GridBagConstraints(0, 6, 3, 1, 1.0, 0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,new Insets(5, 5, 3, 5), 0, 0));
		
		// show the warning only if any checked job uses the hg38 build
		boolean hg38Exists =false;
		// Only the first record of each job is read for its build; a job with no records counts as
		// having none. The loop stops at the first hg38 job found.
		for(String jid:checkedJobs) {
		ArrayList<Record> records = (ArrayList<Record>) CGHUtil.getRecordsForJob(jid);
		String build = records.isEmpty() ? null : records.get(0).getGenomeBuild();
		if( build !=null && build.equals("hg38")) {
			hg38Exists = true;
			break;
		}
	}
		
		// Left hidden unless some checked job is on hg38; the label still occupies its grid row
		// either way.
		lblETAWarning.setVisible(hg38Exists);
	return panel;
	}

	/**
	 * Creates the intp_ widgets that showDataInDialog, the validator and saveSelectionSettings
	 * read, and returns the interpret card.
	 */
	private JPanel panelInterpretOptions() {
		intp_lblAttributeWarning = new JLabel(CGHMessages.getMessage(32238));
		JLabel lblETAWarning = new JLabel(CGHMessages.getMessage(84197));
		
		intp_radioAttributeFolderName = new JRadioButton(CGHMessages.getMessage(32239),true);
		intp_radioTextFolderName = new JRadioButton(CGHMessages.getMessage(32240));
		
		intp_comboBoxAttributes = new CheckBoxListExComboBox(CGHUtil
				.getMicroArrayAttributeNames(true));
		
		intp_textFolderName = new JTextField(26);
		intp_textFolderName.setPreferredSize(new Dimension(245, 28));
		Dimension d = new Dimension(245, 30);
		intp_comboBoxAttributes.setPreferredSize(d);
		intp_comboBoxAttributes.setMaximumSize(d);
		intp_comboBoxAttributes.setMinimumSize(d);

		ButtonGroup bg = new ButtonGroup();
		bg.add(intp_radioAttributeFolderName);
		bg.add(intp_radioTextFolderName);
		
		ActionListener listener = new ActionListener() {
			 
			  @Override
			  public void actionPerformed(ActionEvent e) {
			     // This mirrors the bench listener: the attribute radio enables the combo box and
			     // warning and disables the text field, and the text radio does the reverse.
			     if(e.getSource().equals(intp_radioAttributeFolderName) && intp_radioAttributeFolderName.isSelected()) {
			    	 intp_comboBoxAttributes.setEnabled(true);
			    	 intp_lblAttributeWarning.setEnabled(true);
			    	 intp_textFolderName.setEnabled(false);
			     }
			     else if(e.getSource().equals(intp_radioTextFolderName) && intp_radioTextFolderName.isSelected()) {
			    	 intp_comboBoxAttributes.setEnabled(false);
			    	 intp_lblAttributeWarning.setEnabled(false);
			    	 intp_textFolderName.setEnabled(true);
			     }
			  }
			};
			
			intp_radioTextFolderName.addActionListener(listener);
			intp_radioAttributeFolderName.addActionListener(listener);

			
			
			
		Font f = lblETAWarning.getFont();
		f = f.deriveFont(Font.PLAIN, 10f);
		lblETAWarning.setFont(f);
		// show the warning only if any checked job uses the hg18 or hg17 build
		boolean hg18Exists =false;
		// Same scan as the bench card, but it flags hg18 or hg17, again from each job's first
		// record only.
		for(String jid:checkedJobs) {
		ArrayList<Record> records = (ArrayList<Record>) CGHUtil.getRecordsForJob(jid);
		String build = records.isEmpty() ? null : records.get(0).getGenomeBuild();
		if( build !=null && (build.equals("hg18") || build.equals("hg17")) ) {
			hg18Exists = true;
			break;
		}
	}
		
		lblETAWarning.setVisible(hg18Exists);
		JLabel lb = new JLabel(CGHMessages.getMessage(32258));
		// The build warning sits on top, the description in the centre and the shared footer label
		// at the bottom.
		JPanel panelIntp= new JPanel(new BorderLayout(2,2));
		panelIntp.setOpaque(false);
		panelIntp.setBorder(MainMenuTabs.Panel_Rounded_Border);
		panelIntp.add(lblETAWarning,BorderLayout.NORTH);
		panelIntp.add(new JLabel("Signed-Off reports for the sample(s) will be uploaded to Alissa Interpret server.", SwingConstants.CENTER),BorderLayout.CENTER);
		panelIntp.add(lb,BorderLayout.SOUTH);
	return panelIntp;
	}

	
	private JPanel getButtonPanel() {
		// TRAILING alignment puts OK then Cancel at the right edge; the spaces around the OK text
		// widen that button.
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		final JButton okBtn = new JButton("   "+CGHMessages.getMessage(5122)+"   ");
		okBtn.setMnemonic(KeyEvent.VK_O);
		JButton btnCancel = new JButton(CGHMessages.getMessage(80109));
		btnCancel.setMnemonic(KeyEvent.VK_C);
		btnPanel.add(okBtn);
		btnPanel.add(btnCancel);
		
		ActionListener buttonlistener = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {				
				JButton clickedButton = (JButton)e.getSource();
				
				// On OK the partner is mapped exactly as dialogClosing does, but into the
				// selection field, before validation and saving.
				if (clickedButton.equals(okBtn)) {
					//save the options to workspace
					if(radioCartagenia.isSelected())
						selection = CARTAGENIA_BENCH;
					else if(radioInterpret.isSelected())
						selection = ALISSA_INTERPRET;
					else if(radioGGX.isSelected())
						selection = "Zip Files";
					else if (radioCustomPartner.isSelected())
						selection = CUSTOM_PARTNER;

					// This may return without closing, which leaves the dialog open for the user
					// to fix invalid folder options.
					saveSelectionSettings();
					
				} else if (clickedButton.equals(btnCancel)) {
					
					// Cancel clears selection but still runs dialogClosing, so key 31857 is
					// updated even though getSelection returns null.
					selection  = null;
					dialogClosing();
					close();
				}
			}
		};
		okBtn.addActionListener(buttonlistener);
		btnCancel.addActionListener(buttonlistener);
		return btnPanel;
	}
	
	/**
	 * Only the two partners with folder options are validated and saved. A validation failure sets
	 * selection back to null and returns before the flag and close, so nothing is written. The
	 * archive and custom choices skip straight to the flag, dialogClosing and close.
	 */
	private void saveSelectionSettings() {
		//Save options and close dialog or return if not validated
		if(ALISSA_INTERPRET.equals(selection)) {
			if(!validateInterpretFolderOptions()) {	
				selection  = null;
				return;
			}

			// All three option keys are written even when only one naming mode is active, so the
			// inactive mode's values are kept for next time.
			ws.set(31883, intp_radioAttributeFolderName.isSelected());
			ws.set(31885, intp_textFolderName.getText().trim());

			// Checked names are joined with a trailing ';'; for example, "A" and "B" become
			// "A;B;", which showDataInDialog splits back into two names.
			Object[] checkedObjects = intp_comboBoxAttributes.getSelectedObjects();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < checkedObjects.length; i++) {
				sb.append(checkedObjects[i].toString() + ";");
			}

			ws.set(31884, sb.toString());

			
			
		} else if(CARTAGENIA_BENCH.equals(selection)) {
			if(!validateCartageniaFolderOptions()) {
				selection  = null;
				return;
			}
			ws.set(31858, cart_radioAttributeFolderName.isSelected());
			ws.set(31860, cart_textFolderName.getText().trim());
			
			Object[] checkedObjects = cart_comboBoxAttributes.getSelectedObjects();
			StringBuilder sb = new StringBuilder();
			for (int i =0; i<checkedObjects.length;i++) {
				sb.append(checkedObjects[i].toString()+";");
			}
			ws.set(31859, sb.toString());
		}
		
		// This flag is set on every OK that passes validation, whatever partner was chosen.
		ws.set(CytoWorkspaceKeys.IS_CARTAGENIA_AND_ZIP_SELECTION_DIALOG_CLOSED_ON_OK_ACTION, true);
		dialogClosing();
		close();
	}	
	
	/**
	 * Non-null only after an OK that passed validation; cancel or a failed check leaves null.
	 */
	public String getSelection() {
		return selection;
	}

	@Override
	public boolean validateDialog() {
		// Always true because the real checks run in the OK handler through the two folder-option
		// validators.
		return true;
	}

	
	/**
	 * Because the two folder radios are grouped, only one of the two checks below runs. Attribute
	 * mode needs one to three checked names; for example, four checked shows message 83649 and
	 * returns false. Text mode needs a non-blank name with no special characters or commas and at
	 * most 150 characters once trimmed. Each failure shows an error dialog over dlg.
	 */
	private boolean validateInterpretFolderOptions() {

		boolean retCode = true;

		if (intp_radioAttributeFolderName.isSelected()) {

		    int[] indices = intp_comboBoxAttributes.getSelectedIndices();
		    
			if (indices.length <= 0  ) {

				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(32244), 
				    			 CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);

				retCode = false;
			} else if (indices.length > 3) {
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(83649), 
		    			 CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);
				retCode = false;
			}
		}
		if (intp_radioTextFolderName.isSelected()) {

			String text = intp_textFolderName.getText();
			
			// Whitespace-only input counts as empty, which matches the trimmed value
			// saveSelectionSettings stores.
			if (text == null || text.trim().isEmpty()) {
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getPattern(32245, 
									new String[] { "Alissa Interpret" }), 
						CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);
				retCode = false;

			} else if (CGHUtil.checkSpecialCharsInAttributeNameForCreatingFolder(text) || text.contains(",")) {

				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(32246), 
						CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);
			
				retCode = false;
			} else if (text.trim().length() > 150) {
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(32247), 
						CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);
				retCode = false;
			}
		}

		return retCode;
	}
	
	
	/**
	 * Same rules as the interpret validator, applied to the cart_ widgets; only the partner name
	 * in the empty-name message differs.
	 */
	private boolean validateCartageniaFolderOptions() {

		boolean retCode = true;

		if (cart_radioAttributeFolderName.isSelected()) {

		    int[] indices = cart_comboBoxAttributes.getSelectedIndices();
		    
			if (indices.length <= 0  ) {

				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(32244), 
				    			 CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);

				retCode = false;
			} else if (indices.length > 3) {
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(83649), 
		    			 CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);
				retCode = false;
			}
		}
		if (cart_radioTextFolderName.isSelected()) {

			String text = cart_textFolderName.getText();
			// A blank name fails here first, so the special-character and length checks only ever
			// see non-blank text.
			if (text == null || text.trim().isEmpty()) {
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getPattern(32245, 
									new String[] { "Bench Lab CNV" }), 
										 CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);
				retCode = false;

			} else if (CGHUtil.checkSpecialCharsInAttributeNameForCreatingFolder(text) || text.contains(",")) {

				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(32246), 
						CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);
			
				retCode = false;
			} else if (text.trim().length() > 150) {
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(32247), 
						CGHMessages.getMessage(83648),CGHJOptionPane.ERROR_MESSAGE);
				retCode = false;
			}
		}

		return retCode;
	}
}
