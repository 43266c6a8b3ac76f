/*
 * Builds a Swing settings panel for a custom partner, where a signed-off sample's report zip
 * archive is either saved under a common storage folder or uploaded to the partner using a loaded
 * configuration and credentials. createUI assembles nested sub-panels, and their builder methods
 * assign the shared component fields that listeners, reloadSettings and createCurrentCPEntity read
 * later. reloadSettings rebuilds the whole UI and fills it from a JSON string held in the
 * workspace. savePanelSettingsToWorkspace validates the current values through a
 * CustomPartnerEntity and writes that JSON back under the same workspace key. Every edit calls
 * madeSettingDirty, which drives the caller's apply button and the local restore button.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.CustomPartnerEntity;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.BalloonTipBox;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jidesoft.grid.JideTable;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.OverlayableUtils;
import com.jidesoft.swing.PartialEtchedBorder;
import com.jidesoft.swing.PartialGradientLineBorder;

import de.centigrade.bizlaf.support.BizLafControl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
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
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Holds both the components and the edited state. Because reloadSettings rebuilds every component,
 * each component field points to a new instance after a reload, and outside references to old
 * components go stale.
 */
public class ConfigurationPanel_CustomPartner extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static Logger objLogger = Logger.getLogger(ConfigurationPanel_CustomPartner.class.getName());
    
    /**
     * icoLock is the eye button's normal icon and icoLockOpen its pressed icon, so the open lock
     * shows exactly while the token is displayed in clear text.
     */
    private static final ImageIcon icoLock = new ImageIcon(ImageResource.class.getResource("jideIcons/lockkey.png"));
    private static final ImageIcon icoLockOpen = new ImageIcon(ImageResource.class.getResource("jideIcons/lockkeyopen.png"));
    
    /**
     * Card names double as the radio buttons' component names, so the radio listener can show a
     * card by passing the source button's name to CardLayout.show.
     */
    private static final String CardOnlyZip = "OnlyZip";
    private static final String CardByConfig = "ByConfig";
    
    /**
     * Drawn under whichever upload-type radio button is selected; the radio listener moves it
     * between the two buttons. It is one static instance shared by every panel of this class.
     */
    private static Border radioBorder = new CompoundBorder(
                new PartialGradientLineBorder(new Color[]{Color.WHITE, Color.BLACK}, 1, 2),
                new EmptyBorder(3, 0, 4, 0) );
    
    /**
     * loadConfigFile requires each of these keys with a non-blank value and checks them in this
     * order; the first failure clears the whole loaded configuration. base_url also feeds the site
     * URL field in updateConfigIcon.
     */
    private static final List<String> EssentialKeys = Arrays.asList(
                new String[] {
                    "base_url",
                    "upload_endpoint",
                    "upload_content_type",
                    "auth_type",
                } );
    
    /**
     * Extensions the chooser filter accepts. They are compared case-sensitively with the text
     * after the last dot, so "vendor.txt" is listed while "vendor.TXT" is hidden.
     */
    private static final List<String> ConfigExt = Arrays.asList(new String[]{ "txt","config","properties" } );
    
    /**
     * One shared Dimension used as the preferred size of every field built by createTextField and
     * of the zip location field.
     */
    private Dimension dim = new Dimension(60, 30);
    /**
     * The last popup opened by showConfigPropertiesDetails, kept so that a second click on the
     * info button hides it instead of stacking another.
     */
    private JidePopup popup = null;
    
    /**
     * Parent folder of the last file picked in either chooser, so the next chooser opens in that
     * folder.
     */
    private String lastFileChooserLocation = "";
    /**
     * Becomes true once stored settings have been loaded or saved. Until then madeSettingDirty
     * leaves the restore button alone, since there is no stored state to return to.
     */
    private boolean previousResultPresent = false;
    /**
     * Folder under the persistence layer's common storage that always ends in a separator;
     * getZipLocationWithCommonStorage appends the partner name to it.
     */
    private String commonStorageLocation;
    
    /**
     * These component fields are reassigned every time createUI runs.
     */
    private JTextField txtPartnerName, txtZipLocation, txtSiteUrl, txtUserName;
    private JPasswordField txtUserPwd, txtApiToken;
    private JRadioButton radioConfig, radioZip, chkUserCred, chkAPIToken;
    private JButton applyBtn, btnTestConnection, btnRestore;
    private JideButton lblConfigConfirmer;
    
    /**
     * Authorization parameters from the last loaded file or stored entity. When it is empty,
     * updateConfigIcon shows the attention icon and a hint instead of a site URL.
     */
    private Properties vendorConfig = new Properties();

    /**
     * applyBtn_ belongs to the caller; this panel only enables and disables it. The storage folder
     * must be computed before createUI, because getLocalArchivePanel reads commonStorageLocation
     * to fill the zip location field.
     */
    public ConfigurationPanel_CustomPartner(JButton applyBtn_)
    {
        super();
        
        this.applyBtn = applyBtn_;

        String sLocation = AbstractPersistenceType.getInstance().getCommonStorageLocation() + "CustomPartners";
        // The appended name never ends in a separator, so one is always added here: a base of
        // /data/ gives /data/CustomPartners/.
        sLocation += sLocation.endsWith(File.separator) ? "" : File.separator;
        this.commonStorageLocation = sLocation;

        File dirCommonStorage = new File(commonStorageLocation);
        // mkdir creates only this last folder and not any missing parent folders.
        if (!dirCommonStorage.exists())
            dirCommonStorage.mkdir();

        createUI();
    }//end constructor

    /**
     * Places the name/type panel in column 0 and the archive contents list in column 1. The
     * fillers at column 10 and row 10 take all the extra weight, so the real panels stay packed at
     * the top left. The constructor calls this, and reloadSettings calls it again after removeAll.
     */
    private void createUI()
    {
        setLayout( new GridBagLayout() );
        
        this.add(getNameUploadTypePanel(), new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 0), 0, 0));
        
        this.add(getZipDetailsPanel(), new GridBagConstraints(
    			1, 0, 1, 1, 0.0, 0.0,
    			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
    			new Insets(10, 0, 5, 5), 0, 0));
        
        /* filler */
		this.add(Box.createHorizontalStrut(5), new GridBagConstraints(
				10, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		/* filler */
		this.add(Box.createVerticalStrut(5), new GridBagConstraints(
				0, 10, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,
				new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Creates txtPartnerName and both upload radios before calling getOptionsDetailsPanel. That
     * order matters because getLocalArchivePanel, getCredentialPanel and getTestConnectionPanel
     * read those fields while they build.
     */
    private JPanel getNameUploadTypePanel()
    {
        // Every key release marks the settings dirty and recomputes the zip folder from the name,
        // so the read-only location field follows the typing.
        txtPartnerName = createTextField("", 40, false, new KeyAdapter(){ 
				@Override
				public void keyReleased(KeyEvent e){
					madeSettingDirty(true);
					txtZipLocation.setText( getZipLocationWithCommonStorage() );
				} 
			});
        
        JLabel lblDetails = new JLabel("<html>"
            + "CytoGenomics can create a zip archive of reports for a signed off microarray sample and upload it to the custom partner site." + " <br> "
            + "Choose option <b>'" + "Save Report Archive Locally (No Upload)" + "'</b> to generate a zip archive and manually upload it to "
            + "custom partner site of your choice &nbsp; OR &nbsp;<br> "
            + "Choose option <b>'" + "Partner Configuration Details" + "'</b> to allow CytoGenomics to upload the zip to "
            + "the custom partner site after sample sign-off </html>" );
        lblDetails.setBorder( BorderFactory.createCompoundBorder( MainMenuTabs.Panel_South_Border, new EmptyBorder(5, 10, 8, 2) ) );
        
        radioZip = new JRadioButton("Save Report Archive Locally (No Upload)", false);
        radioZip.setName(CardOnlyZip);
        radioZip.setBorder(null);
        radioZip.setBorderPainted(true);
        radioZip.setFont(radioZip.getFont().deriveFont(Font.BOLD, 13f));
        BizLafControl.get().setStyle(radioZip, ":bizlaf:Dark");
        
        // radioConfig starts selected and carries radioBorder while radioZip has no border,
        // matching the configuration card that CardLayout shows first.
        radioConfig = new JRadioButton("Partner Configuration Details", true);
        radioConfig.setName(CardByConfig);
        radioConfig.setBorder(radioBorder);
        radioConfig.setBorderPainted(true);
        // Reuses radioZip's bold 13-point font; the credential radios and the test button copy it
        // as well.
        radioConfig.setFont(radioZip.getFont());
        BizLafControl.get().setStyle(radioConfig, ":bizlaf:Dark");
        
        // The group keeps at most one upload type selected at a time.
        ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(radioZip);
        typeGroup.add(radioConfig);
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder("Custom Partner Details"));
        panel.add(createLabel("Name of the Custom Partner : ", true), new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(txtPartnerName, new GridBagConstraints(2, 0, 3, 1, 1.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        
        panel.add(lblDetails, new GridBagConstraints(0,1, 5, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets(8, 0,0,0), 0,0));
        
        panel.add(radioZip, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 3, 5), 0, 0));
        panel.add(radioConfig, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 35, 3, 5), 0, 0));
        
        // Added after both radios exist, because getOptionsDetailsPanel registers its listener on
        // them during this call.
        panel.add(getOptionsDetailsPanel(), new GridBagConstraints(0, 3, 5, 1, 1.0, 0.0, GridBagConstraints.WEST, 
            GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 0), 0, 0));
        // btnTestConnection is created only here, after the cards. The radio listener that hides
        // it can run only on a later click, so the field is set by then.
        panel.add(getTestConnectionPanel(), new GridBagConstraints(0, 4, 5, 1, 0.0, 0.0,
        		GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,0,0,17),0,0));
        
        return panel;
    }
    
    private JPanel getTestConnectionPanel()
    {
    	// Leading and trailing spaces widen the button around its localized label.
    	btnTestConnection = new JButton("     " + CGHMessages.getMessage(31840) + "     ");
    	btnTestConnection.setMnemonic(KeyEvent.VK_T);
    	btnTestConnection.setFont( radioZip.getFont() );
    	btnTestConnection.setToolTipText("Application will make a test connection using current settings.");
    	// Validates and tests the current unsaved field values, not the stored settings.
    	btnTestConnection.addActionListener((e)->{ performTestConnection(); });
    	
    	btnRestore = new JButton("Restore Modified Settings");
    	btnRestore.setToolTipText("Restore to the settings stored in the application, before the current changes.");
    	// Discards unsaved edits by rebuilding the UI from the value stored in the workspace.
    	btnRestore.addActionListener((e)->{ reloadSettings(); });
    	
    	JPanel panel = new JPanel( new FlowLayout(FlowLayout.TRAILING, 5, 2));
    	panel.add(btnRestore);
    	panel.add(btnTestConnection);
    			    	
    	return panel;
    }

    /**
     * Holds the two option cards; the configuration card is added first, so it is the one shown
     * before any radio is clicked.
     */
    private Component getOptionsDetailsPanel()
    {
        final JPanel retPanel = new JPanel(new CardLayout(0, 0));
        retPanel.setBorder(new TitledBorder(""));
        
        ActionListener list = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The cast holds because this listener is registered only on radioZip and
                // radioConfig.
                JRadioButton src = (JRadioButton) e.getSource();
                ((CardLayout) retPanel.getLayout()).show(retPanel, src.getName());
                
                boolean isZip = src.equals(radioZip);
                radioZip.setBorder(isZip ? radioBorder : null);
                radioConfig.setBorder(isZip ? null : radioBorder);
                
                // Test connection applies only to uploading, so the button is hidden in
                // local-archive mode.
                btnTestConnection.setVisible( !isZip );
                
                // This also runs for the programmatic doClick calls in reloadSettings, which
                // afterwards reset the dirty state.
                madeSettingDirty(true);
            }
        };
        
        radioZip.addActionListener(list);
        radioConfig.addActionListener( list );
        
        retPanel.add( getPartnerConfigPanel(), CardByConfig );
        retPanel.add( getLocalArchivePanel(), CardOnlyZip );
        
        return retPanel;
    }
    
    private JPanel getLocalArchivePanel()
    {
        // Filled from the current partner name, so txtPartnerName must already exist. The field is
        // neither editable nor focusable, so the location changes only through the partner name.
        txtZipLocation = new JTextField(getZipLocationWithCommonStorage(), 60);
        txtZipLocation.setPreferredSize(dim);
        txtZipLocation.setEditable(false);
        txtZipLocation.setFocusable(false);
        BizLafControl.get().setStyle(txtZipLocation, ":bizlaf:Form");
        
        JLabel lblInfo = new JLabel("<html>* <i>" + "After sample sign-off, zip archive of sample report will be saved at above selected location." +"<br> &nbsp; "
            + "It will not be uploaded on the configured server of Custom Partner." + "</i></html>");
        lblInfo.setForeground(Color.GRAY);
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(createLabel("Report Zip Archive File Location : ", true), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        panel.add(txtZipLocation, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        
        panel.add(lblInfo, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, 
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 5, 2, 10), 0, 0));
       
        /* filler */
        panel.add(Box.createVerticalStrut(5), new GridBagConstraints(
            0, 2, 2, 1, 0.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,
            new Insets(3, 5, 2, 10), 0, 0));
        
        return panel;
    }
    
    private JPanel getPartnerConfigPanel()
    {
        // The URL is never typed by the user: the field is made read-only below, and
        // updateConfigIcon writes it from base_url of the loaded configuration.
        txtSiteUrl = createTextField("", 65, false, new KeyAdapter(){ 
				@Override
				public void keyReleased(KeyEvent e){
					madeSettingDirty(true);
				} 
			});
        
        txtSiteUrl.setEditable(false);
        
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(createLabel("Custom Partner Site URL : ", true), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 0, 0));
        panel.add(txtSiteUrl, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 5), 0, 0));

        panel.add(getCredentialPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 15, 0, 0), 0, 0));
        
        panel.add(getVendorConfigPanel(), new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
        
        return panel;
    }
    
    /**
     * Neither credential radio starts selected, so every credential input starts disabled until
     * one is chosen, either by the user or by doClick in reloadSettings.
     */
    private JPanel getCredentialPanel()
    {
        chkAPIToken = new JRadioButton("Use API Token", false);
        chkAPIToken.setFont( radioZip.getFont() );
        
        chkUserCred = new JRadioButton("Use API User Credentials", false);
        chkUserCred.setFont( radioZip.getFont() );
        
        ButtonGroup credGroup = new ButtonGroup();
        credGroup.add(chkUserCred);
        credGroup.add(chkAPIToken);
        
        KeyAdapter listener = new KeyAdapter(){ 
				@Override
				public void keyReleased(KeyEvent e){
					madeSettingDirty(true);
				} 
			};

        /* Token Details panel */
        JLabel lblToken = createLabel("Server API Token : ", false);
        // The cast holds because createTextField builds a JPasswordField whenever isPass is true.
        txtApiToken = (JPasswordField) createTextField("", 30, true, listener);
         
        final JideButton btnEye = new JideButton(icoLock);
        btnEye.setBorder(new EmptyBorder(3,3,3,3));
        btnEye.setToolTipText("Keep pressed to show the API Token value");
        btnEye.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Captures the default echo character so the release handler can restore it; an echo
        // character of 0 makes the password field show plain text while the button is held.
        final char echoChar = txtApiToken.getEchoChar();
        btnEye.setPressedIcon(icoLockOpen);
        btnEye.addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e){
					txtApiToken.setEchoChar((char)0);
				}
				
				// Swing delivers the release to the component that got the press, so the token is
				// masked again even if the pointer leaves the button before release.
				public void mouseReleased(MouseEvent e){
					txtApiToken.setEchoChar(echoChar);
				}
			});
        
        /* Server Credential Panel */
        JLabel lblUserName = createLabel( CGHMessages.getMessage("USERNAME") + " : " , false);
        JLabel lblPassword = createLabel( CGHMessages.getMessage("PASSWORD") + " : ", false);
        
        txtUserName = createTextField("", 25, false, listener);
        txtUserPwd = (JPasswordField) createTextField("", 25, true, listener);
                
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder("Upload Credentials"));
        
        panel.add(chkAPIToken,
                new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, 
            GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
        panel.add(lblToken,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 25, 0, 0), 0, 0));
        panel.add(txtApiToken,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
            GridBagConstraints.NONE, new Insets(3, 25, 0, 0), 0, 0));
        panel.add(btnEye, 
            new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
            new Insets(3, 2, 3, 0), 0, 0));
        
        // An empty label with a partial etched border, spanning rows 1 to 3, serves as the
        // vertical divider between the token column and the user credential column.
        JLabel lblSep = new JLabel("");
        lblSep.setBorder( new PartialEtchedBorder(8));
        panel.add(lblSep, new GridBagConstraints(3, 1, 1, 3, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, 
            new Insets(7, 25, 2, 10), 0, 0));
        
        /* Credential panel placing */
        panel.add(chkUserCred, 
                new GridBagConstraints(4, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
            GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
        
        panel.add(lblUserName, 
                new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
            GridBagConstraints.NONE, new Insets(10, 25, 0, 0), 0, 0));
        
        panel.add(lblPassword,
                new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
            GridBagConstraints.NONE, new Insets(7, 25, 0, 0), 0, 0));

        panel.add(txtUserName,
                new GridBagConstraints(5, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
            new Insets(10, 10, 0, 0), 0, 0));

        panel.add(txtUserPwd,
                new GridBagConstraints(5, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(7, 10, 0, 0), 0, 0));

        // Makes the user name and password editable when chkUserCred is selected, and the token
        // field otherwise. Values in the inputs not chosen are kept and are still copied into the
        // entity by createCurrentCPEntity.
        ActionListener alistener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                boolean isUserCred = chkUserCred.isSelected();
                lblUserName.setEnabled( isUserCred );
                lblPassword.setEnabled( isUserCred );
                txtUserName.setEditable( isUserCred );
                txtUserPwd.setEditable( isUserCred );
                
                lblToken.setEnabled( !isUserCred );
                txtApiToken.setEditable( !isUserCred );
                
                madeSettingDirty(true);
            }
        };
        
        chkAPIToken.addActionListener( alistener );
        chkUserCred.addActionListener( alistener );
        
        // Initial state with both credential modes disabled; it holds until one of the credential
        // radios fires the listener above.
        lblUserName.setEnabled(false);
        lblPassword.setEnabled(false);
        txtUserName.setEditable(false);
        txtUserPwd.setEditable(false);
        
        lblToken.setEnabled(false);
        txtApiToken.setEditable(false);
        
        return panel;
    }
    
    private JPanel getVendorConfigPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.setBorder( BorderFactory.createCompoundBorder( MainMenuTabs.Panel_North_Border_Etched, new EmptyBorder(3, 10, 2, 2) ) );
         
        // Starts with the attention icon; updateConfigIcon switches between the attention and
        // check icons.
        lblConfigConfirmer = new JideButton (OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
        lblConfigConfirmer.setBorder(new EmptyBorder(8,8,8,8));
        lblConfigConfirmer.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        lblConfigConfirmer.addMouseListener(new MouseAdapter()
		{
			// Shows the current tooltip text, which updateConfigIcon sets, in a balloon so the
			// hint can also be read with a click.
			public void mouseClicked(MouseEvent e) 
			{
				super.mouseClicked(e);		
				new BalloonTipBox(lblConfigConfirmer, lblConfigConfirmer.getToolTipText(), false).popupBalloonTipBox(3);
			}
		});
        
        JButton btnBuildConfig = new JButton("Load Configuration File"); 
        JButton btnCreateTemplate = new JButton("Get Example Config File");
        
        JideButton btnInfo = new JideButton( new ImageIcon(ImageResource.class.getResource("jideIcons/infocir.png")) );
        btnInfo.setBorder( new EmptyBorder(3,3,2,3) );
        btnInfo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        btnBuildConfig.addActionListener(e -> loadConfigFile());
        btnCreateTemplate.addActionListener(e -> createExampleConfigTemplate());
        
        // Toggles a popup table listing the keys and values of vendorConfig.
        btnInfo.addActionListener(e -> showConfigPropertiesDetails(btnInfo));
        
        panel.add(new JLabel("<html>" + " Authorization parameter configuration file should contain information like authorization type, content type, base url, upload endpoint" + " <br>"
            + " and few more details. User can create this configuration file by clicking option 'Get Example Config File' which will download" + " " + "<br>"
            + "a sample template to disk and then user can update values in it. Load this file in CytoGenomics using option 'Load Configuration File'." + " <br>"
            + "If the file parameters are valid, it will be shown in a green checked icon." + " </html>"), 
            new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, 
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
         
        panel.add(createLabel("Server Authorization Parameters Provided : ", true), new GridBagConstraints(0,1, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5,0,0,0),0,0));
        
        panel.add(lblConfigConfirmer, new GridBagConstraints(1,1, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5,10,0,0),0,0));
        
        panel.add(btnBuildConfig, new GridBagConstraints(2,1, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5,3,0,0),0,0));
        
        panel.add(btnInfo, new GridBagConstraints(3,1, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(15,2,0,0),0,0));
        
        panel.add(btnCreateTemplate, new GridBagConstraints(4,1, 1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(5,5,0,0),0,0));
        
        return panel;
    }
    
    /**
     * Derives the default archive folder from the partner name. Blank or null falls back to a
     * default name; otherwise surrounding whitespace is stripped and every character other than
     * letters, digits and whitespace is removed. For example, "North Lab #2 " becomes
     * commonStorageLocation + "North Lab 2".
     */
    private String getZipLocationWithCommonStorage()
    {
        String custName = txtPartnerName.getText();
        custName = (custName == null || custName.isBlank()) ? "Custom_Partner" : custName.strip();
        // This pass also removes the underscore of the default, so a blank name yields
        // commonStorageLocation + "CustomPartner".
        custName = custName.replaceAll("[^a-zA-Z0-9\\s]", ""); // strips any special characters

        return commonStorageLocation + custName;
    }
    
    /**
     * removeAll and createUI discard every component and listener and build fresh ones, which
     * drops unsaved edits. The stored JSON under workspace key 31916 is then mapped into the
     * fields. If the value is not a String, no data is loaded and previousResultPresent keeps its
     * current value.
     */
    public void reloadSettings()
    {
        removeAll();
        createUI();
       
        Object obj = WorkSpace.getInstance().get( 31916 );
        // The instanceof pattern already excludes null, so the second test is always true once the
        // pattern matches.
        if (obj instanceof String value && value != null){
            ObjectMapper mapper = new ObjectMapper();
            try {
                CustomPartnerEntity entity = mapper.readValue(value, CustomPartnerEntity.class);
                txtPartnerName.setText( entity.getCustomPartnerName() );
                // setSelected does not fire ActionListeners, so the card, borders and editability
                // are not updated by these calls; the doClick calls below apply them.
                radioZip.setSelected( entity.isToSaveLocally() );
                
                txtZipLocation.setText( entity.getStoragePath() );
                radioConfig.setSelected( entity.isToUploadToPartner() );
                
                txtSiteUrl.setText( entity.getSiteURL() );
                chkAPIToken.setSelected( entity.isUseAPITokenAuth() );
                txtApiToken.setText( entity.getApiTokenString() );
                
                chkUserCred.setSelected( entity.isUseUserCredAuth() );
                txtUserName.setText( entity.getUserNameString() );
                txtUserPwd.setText( entity.getUserPasswdString() );
                
                // Replaces the Properties instance with the one carried by the entity, so later
                // loads and clears act on that object.
                vendorConfig = entity.getVendorConfig();
                
                previousResultPresent = true;
            } catch (Exception e) {
                objLogger.error(new CGHException(e));
            }
        }
          
        // Runs after vendorConfig is assigned. It overwrites txtSiteUrl with base_url or with the
        // hint text, so the site URL restored above does not survive.
        updateConfigIcon();
        
        // trigger select for ui changes
        if(radioZip.isSelected()) radioZip.doClick();
        if(radioConfig.isSelected()) radioConfig.doClick();
        if(chkAPIToken.isSelected()) chkAPIToken.doClick();
        if(chkUserCred.isSelected()) chkUserCred.doClick();
        
        // Disables apply; restore is disabled too when stored settings exist.
        madeSettingDirty(false);
    }
    
    /**
     * Wraps the panel in a new scroll pane on every call. A Swing component has only one parent,
     * so the panel moves into the newest scroll pane.
     */
    public Component getUiPanel()
    {
        JScrollPane scroll = new JScrollPane(this);
        scroll.setBorder( null );
        return (Component) scroll;
    }
    
    /**
     * Snapshots every field into a new entity for saving and for the test connection. Password
     * characters are turned into Strings, and strip removes surrounding whitespace from each text
     * value. The panel's own vendorConfig object is handed over.
     */
    private CustomPartnerEntity createCurrentCPEntity()
    {
        CustomPartnerEntity entity = new CustomPartnerEntity();
        entity.setCustomPartnerName( txtPartnerName.getText().strip() );

        entity.setToSaveLocally( radioZip.isSelected() );
        entity.setStoragePath( txtZipLocation.getText().strip() );
        
        entity.setToUploadToPartner( radioConfig.isSelected() );
        entity.setSiteURL( txtSiteUrl.getText().strip() );
        
        entity.setUseAPITokenAuth( chkAPIToken.isSelected() );
        entity.setApiTokenString( new String( txtApiToken.getPassword() ).strip() );
        
        entity.setUseUserCredAuth( chkUserCred.isSelected() );
        entity.setUserNameString( txtUserName.getText().strip() );
        entity.setUserPasswdString( new String( txtUserPwd.getPassword() ).strip() );
        
        entity.setVendorConfig( this.vendorConfig );
        
        return entity;
    }
    
    /**
     * With isSaving false this does nothing and reports success. Otherwise it returns false when
     * validation or serialization fails, after showing the entity's error text or logging the
     * exception. On success restore is disabled, because the stored state now equals the fields;
     * the apply button is not touched here.
     */
    public boolean savePanelSettingsToWorkspace(boolean isSaving)
    {
        if ( !isSaving ) {
            return true;
        }
        
        // validation
        CustomPartnerEntity entity = createCurrentCPEntity();
        boolean valid = entity.validateSaving();
        if ( !valid ) {
            CGHJOptionPane.showMessageDialog( CGHUIManager.getParentComponent(), 
                "Custom Partner settings could not be saved. \n" + entity.getErrorString(),
                CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE );
        } else {
            ObjectMapper mapper = new ObjectMapper();
            try {
                String value  = mapper.writeValueAsString(entity);
                // This is the key reloadSettings reads, so the saved JSON is what the restore
                // button returns to.
                WorkSpace.getInstance().set( 31916, value );
                
                previousResultPresent = true;
                btnRestore.setEnabled(false);
            } catch (Exception e) {
                objLogger.error(new CGHException(e));
                valid = false;
            }
        }
        
        return valid;
    }
    
    /**
     * Enables or disables the caller's apply button. The restore button follows only once
     * previousResultPresent is true, so before any stored settings exist it keeps whatever state
     * it has.
     */
    private void madeSettingDirty(boolean value)
    {
        applyBtn.setEnabled( value );
        if (previousResultPresent)
            btnRestore.setEnabled( value );
    }
    
    /**
     * Reflects whether any configuration is loaded. An empty or null vendorConfig gives the
     * attention icon, the hint tooltip and gray italic hint text in the URL field; otherwise it
     * gives the check icon and base_url in black plain text.
     */
    private void updateConfigIcon()
    {
        if (vendorConfig == null || vendorConfig.isEmpty())
        {
            lblConfigConfirmer.setIcon(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
            lblConfigConfirmer.setToolTipText( "<html>" + "Please provide a valid Partner Authorization config file." + "<br> OR "
                    + "Click 'Get Example Config File' to get a sample config file on disk." + "</html>" );
            
            txtSiteUrl.setText("Set the 'base-url' key in the Server Authorization Parameter Configuration file");
            txtSiteUrl.setForeground(Color.GRAY);
            txtSiteUrl.setFont(txtSiteUrl.getFont().deriveFont(Font.ITALIC));
        }
        else
        {
            lblConfigConfirmer.setIcon(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_correct.png"));
            lblConfigConfirmer.setToolTipText( CGHMessages.getMessage(32250) );
            // Needs base_url to be present. loadConfigFile only keeps a configuration whose
            // base_url is non-blank, because any missing essential key empties it.
            txtSiteUrl.setText( vendorConfig.getProperty("base_url").strip() );
            
            txtSiteUrl.setForeground(Color.BLACK);
            txtSiteUrl.setFont(txtSiteUrl.getFont().deriveFont(Font.PLAIN));
        }
    }
    
    /**
     * Builds a JPasswordField when isPass is true, otherwise a plain JTextField. Each field gets
     * the shared preferred size, the form style and the key listener passed in.
     */
    private JTextField createTextField(String val, int length, boolean isPass, KeyListener keylist)
    {
        JTextField field = isPass ? new JPasswordField(val, length) : new JTextField(val, length);
        field.setPreferredSize(dim);
        BizLafControl.get().setStyle(field, ":bizlaf:Form");
        field.addKeyListener(keylist);
        
        return field;
    }
    
    /**
     * Applies the form-value style only to big labels; other labels keep the default look.
     */
    private JLabel createLabel(String value, boolean isBig)
    {
        JLabel lbl = new JLabel(value);
        if (isBig)
            BizLafControl.get().setStyle(lbl, ":bizlaf:FormValue");
        return lbl;
    }
    
    /**
     * The chooser picks single files only, with no all-files filter, so only folders and files
     * with a ConfigExt extension are listed. isSaving chooses the title and approve button text
     * for the template save, and the rest for loading.
     */
    private JFileChooser createFileChooser(boolean isSaving)
    {
        JFileChooser fileChooser = new JFileChooser(lastFileChooserLocation);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setAcceptAllFileFilterUsed(false);
        
        if (isSaving) {
            fileChooser.setDialogTitle("Save the Configuration file example on disk");
            fileChooser.setApproveButtonText( CGHMessages.getMessage(5022) );
        }
        else {
            fileChooser.setDialogTitle( CGHMessages.getMessage(32251) );
            fileChooser.setApproveButtonText( CGHMessages.getMessage(6169));
        }
        
        fileChooser.setFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                // Folders always pass so the user can navigate through them.
                if (f.isFile())
                {
                    // With no dot, lastIndexOf gives -1, so substring(0) compares the whole name;
                    // a file named just "config" is therefore accepted.
                    String ex = f.getName().substring(f.getName().lastIndexOf(".") + 1);
                    if (!ConfigExt.contains(ex))
                        return false;
                }
                return true;
            }

            @Override
            public String getDescription()
            {
                return CGHMessages.getMessage(32252);
            }
        });
        
        return fileChooser;
    }
    
    // returns success
    private boolean performTestConnection()
    {
    	CustomPartnerEntity entity = createCurrentCPEntity();
    	boolean valid = entity.validateSaving();
    	if (valid)
    	{
    		ConnectTo_CustomPartner con = new ConnectTo_CustomPartner();
    		if ( con.doTestConnection(entity) )
    			return true;
    	} else {
    		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "All required connection parameters are not provided. \n" + entity.getErrorString(),
                    "Test Connection - Parameter validation failed", JOptionPane.ERROR_MESSAGE);
    	}
    	
    	return false;
    }
    
    /*
     * Action methods
     */
    
    private void createExampleConfigTemplate()
    {
        JFileChooser fileChooser = createFileChooser(true);
        int result = fileChooser.showSaveDialog(this);

        if (result == JFileChooser.APPROVE_OPTION)
        {
            try {
                File destFile = fileChooser.getSelectedFile();
                lastFileChooserLocation = destFile.getParent();
                
                // Defaults to YES, so a new destination skips the overwrite prompt.
                int option = JOptionPane.YES_OPTION;
                if (destFile.exists())
                {
                    option = CGHJOptionPane.showConfirmDialog(CGHUIManager.frame, 
                    "The file '" + destFile.getName() + "' already exists.\nDo you want to replace the existing file?",
                    "File Already Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                }
                else
                {
                    /* add extension if user did not provide one */
                    String extn = FilenameUtils.getExtension(destFile.getName());
                    if (extn == null || extn.isBlank())
                        destFile = new File(destFile.getAbsolutePath() + ".properties");
                }
                
                // Answering NO to the overwrite prompt leaves the existing file untouched, and no
                // message follows.
                if (option == JOptionPane.YES_OPTION) {
                    File sourceFile = new File("config/Vendor_Config.properties");
                    FileUtils.copyFile(sourceFile, destFile);
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                            "Configuration file example saved to disk.", "File Saved - " + destFile.getName(), JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (IOException e) {
                objLogger.error(new CGHException(e));
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), "Configuration example file could not be saved.");
            }
        }
    }
    
    /**
     * Loads a chosen properties file into vendorConfig and accepts it only if every essential key
     * has a non-blank value. updateConfigIcon then shows the result.
     */
    private void loadConfigFile()
    {
        JFileChooser fileChooser = createFileChooser(false);
        int result = fileChooser.showOpenDialog(this);

        if (result == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile = fileChooser.getSelectedFile();
            lastFileChooserLocation = selectedFile.getParent();
            
            try (FileInputStream in = new FileInputStream(selectedFile) ) {

                // Marks the settings dirty before reading, so even a rejected file enables apply.
                madeSettingDirty(true);
                
                // Cleared first so keys from a previous file do not survive into this one.
                vendorConfig.clear();
                vendorConfig.load(in);
                // Properties.load skips whitespace before a value but keeps trailing whitespace;
                // stripping removes it so stored values and the base_url display carry no padding.
                for (Map.Entry entry : vendorConfig.entrySet()) 
                    entry.setValue(entry.getValue().toString().strip());
                
                for (String key : EssentialKeys) {
                    boolean existingFlag = vendorConfig.containsKey(key);
                    // A missing key makes valuePresent false as well.
                    boolean valuePresent = existingFlag 
                                    ? !vendorConfig.getProperty(key).isBlank() : existingFlag
                                    ;
                    
                    String msg = "";
                    if (!existingFlag)
                        msg = "Required key - (" + key + ") ";
                    else if (!valuePresent)
                        msg = "Value for required key - (" + key + ") ";
                    
                    // For example, a file with "base_url=" gives the message "Value for required
                    // key - (base_url) is not present…" and empties the configuration. The loop
                    // stops, so only the first problem is reported.
                    if (!existingFlag || !valuePresent) {
                        vendorConfig.clear();
                        msg +=  "is not present in the provided file.\n" 
                                + "Click 'Get Example Config File' to get a sample config file on disk. OR\nClick 'Restore Settings' to load pervious settings." + "\n"
                                ;
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), msg, 
                                "Required keys missing", JOptionPane.ERROR_MESSAGE);
                        break;
                    }
                }
                
                // Shows either the accepted configuration or the cleared state with its hint.
                updateConfigIcon();
            } catch (Exception e) {
                // Read errors are only logged, and vendorConfig may already have been cleared by
                // then.
                objLogger.error(new CGHException(e));
            }
        }
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void showConfigPropertiesDetails(JComponent attacher)
    {
        if (popup != null && popup.isPopupVisible()) {
            popup.hidePopup();
            return;
        }
        
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Key");
        model.addColumn("Value");
        
        if (vendorConfig != null) {
            for ( Map.Entry entry : vendorConfig.entrySet() ) {
                model.addRow( new Object[] { entry.getKey(), entry.getValue() } );
            }
        }
        
        JideTable tbl = new JideTable(model);
        CGHUtil.setCytoHeaderRendererForTable(tbl, false);
        tbl.getTableHeader().setReorderingAllowed(false);
        
        // Removing the default editor for Object makes every cell of the table read-only.
        tbl.setDefaultEditor(Object.class, null);
        tbl.setAutoCreateRowSorter(true);
        
        popup = new JidePopup();
        popup.setBorder(BorderFactory.createCompoundBorder( new LineBorder(Color.DARK_GRAY, 2), popup.getBorder()));
        // Fixed width of 476; height 200 for fewer than five rows and 300 otherwise.
        popup.setPreferredPopupSize(tbl.getRowCount() < 5 ? new Dimension (476, 200) : new Dimension( 476, 300));
        popup.getContentPane().add( createLabel("Details of the loaded configuration parameters for custom partner: ", true), BorderLayout.NORTH);
        popup.getContentPane().add( new JScrollPane(tbl), BorderLayout.CENTER);
        
        popup.setDefaultFocusComponent(tbl);
        popup.setOwner(attacher);
        popup.setResizable(true);
        popup.setMovable(true);
        popup.showPopup();
    }
    
    /**
     * Static, top-aligned HTML list of the documents bundled into the report archive.
     */
    private JPanel getZipDetailsPanel()
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(), new TitledBorder("")));
        BizLafControl.get().setStyle(panel, ":bizlaf:Calendar");
        panel.add(createLabel("Contents of bundled archive file :           ", true), BorderLayout.NORTH);
        
        JLabel lbl = createLabel(
                    "<html>\n" + 
                    "<ul>\n" + 
                    "<li>Cyto Report PDF</li>\n" +
                    "<li>Cyto Report XML</li>\n" +
                    "<li>CGH Interval Based Aberration Report &emsp;</li>\n" +
                    "<li>Aberration & LOH Report</li>\n" + 
                    "<li>LOH Report</li>\n" +
                    "<li>CGH Probe Based Aberration Report</li>\n" +
                    "<li>Loop Design Report</li>\n" +
                    "<li>CGH & SNP Fit PDF Report</li>\n" +
                    "<li>SNP Genotype Report</li>\n" +
                    "<li>Sample Attributes Properties</li>\n" + 
                    "<li>View Pane Images Folder</li>\n" +
                    "<li>MANIFEST.txt</li>\n" +
                    "</ul>\n" + 
                    "</html>\n", false);
        lbl.setVerticalTextPosition(JLabel.TOP);
        lbl.setVerticalAlignment(JLabel.TOP);
        
        panel.add(lbl, BorderLayout.CENTER);
        return panel;
    }
}//end class
