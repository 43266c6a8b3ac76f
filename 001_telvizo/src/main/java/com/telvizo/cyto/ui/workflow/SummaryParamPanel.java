/*
 * Builds the summary step of a workflow run and checks it before the run starts. The constructor
 * creates the job-name field and a description area, and every key release in that area copies its
 * text into the shared WorkSpace. init lays out a description box above the summary grid.
 * initParamValue (called through getPanelParameter) reads the SampleParameters singleton and the
 * workspace default settings, fills a table of samples and analysis methods, and builds two maps
 * keyed by global display name: output names and job names. validateRunDialogParameters reads
 * those maps, so initParamValue must run first; it renames clashing job names through
 * ConfirmJobNameExistsDialog, checks lengths and characters, and only then writes the maps and
 * description to the workspace.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.ParameterDialogManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.SingleCellDataStructure;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.fe.dal.persistent.hibernate.FEProtocol;
import com.telvizo.fe.ui.utility.FEUtility;
import com.telvizo.fe.xmlparser.feprotocol.Protocol;
import com.telvizo.fe.xmlparser.feprotocol.ProtocolParser;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import de.centigrade.agilentlaf.support.AgilentLafControl;
import de.centigrade.bizlaf.BizLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * This class creates the Summary screen of the workflow.
 */

@SuppressWarnings({ "serial", "rawtypes" })
public class SummaryParamPanel extends AbstractIWorkflowRunParameterDialog {
	// Display name to job name for each sample whose job already exists in persistence or whose
	// output folder is already on disk; rebuilt on every call of checkOutputFileExixtsForJobName
	// and handed to the rename dialog.
	private Map<String, String> outputFileExistsListForJobName=null;
	// Display name to job name for each sample whose job name repeats one already checked earlier
	// in the same run; these are renamed without asking the user.
	private Map<String, String> autoChangeJobNameList=null;
	// Display name to output name, replaced by a new map on each initParamValue call, so
	// getSampleOutputNameMap returns null until that method has run once.
	private Map<String, String> sampleOutputNameMap=null;
	// Display name to job name, with the same lifecycle as sampleOutputNameMap; validation merges
	// renamed entries into it with putAll, which overwrites the existing keys.
	private Map<String, String> JobNameMap=null;
	// When it is non-empty and the job-name field is enabled, initParamValue shows this text
	// instead of the generated name, so an edit survives when the panel is rebuilt.
	public String jobNameEditedText=null;
	private boolean dirty;
	private String errorString;
	JTextField textJobName;
	private JTextArea descripton;
	// Shared singleton: this panel reads the default settings and cached protocols from it and
	// writes the job name, description and both maps into it.
	private WorkSpace workSpace = WorkSpace.getInstance();

	// Holds one row per sample and analysis method; it is emptied and refilled on each
	// initParamValue call.
	private CGHPanel panelImportedSamplesValuePanel;
	// The final confirmation dialog appears only while this is true; every failing exit and the
	// dialog itself set it back to false.
	private boolean runClicked = false;
	// Its fixed size is set in initParamValue from the number of samples.
	private JScrollPane scroll;
	private JPanel scrollcontainer;
	/**
	 * Constructor to create the Summary panel of the Workflow
	 * 
	 */
	public SummaryParamPanel() {
		// These components are created here, before createUI and init, because getSummaryPanel
		// places these same instances instead of building new ones.
		textJobName=new JTextField();
		descripton = new JTextArea(6, 34);
		// Copying the text on each key release lets initParamValue restore what the user typed
		// when the step is shown again.
		descripton.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {				
				workSpace.set(CytoWorkspaceKeys.JOB_DESCRIPTION, descripton
						.getText());
			}
		});

		// Rows are added later with the name in grid column 0 and the method in column 1.
		panelImportedSamplesValuePanel = CGHPanel.createNewPanel();
		panelImportedSamplesValuePanel.setBorder(null);
		panelImportedSamplesValuePanel.setLayout(new GridBagLayout());
		createUI();
	}
	
	

	@Override
	public String getAlgorithmName() {
		return CGHMessages.getMessage(81073);
	}

	@Override
	public String getErrorString() {
		return errorString;
	}
	
	@Override
	public JPanel getPanelDescription() {
	        return CytoUtil.createDescriptionBoxes(getAlgorithmName(), CGHMessages.getMessage(80962));
	}

	@Override
	public JPanel getPanelParameter() {
		// The content is recomputed every time the panel is requested, so it reflects the current
		// samples and settings; jp is the inherited parameter panel.
		initParamValue();
		return jp;
	}

	@Override
	public void init(JPanel parentPanel) {
		
		JLabel labelSummaryPanelHeader = null;
		parentPanel.setLayout(new GridBagLayout());

		// The description box sits in row 0 with weighty 0, so it keeps its height while row 1
		// takes all extra vertical space.
		GridBagConstraints gbcPanelDescription = new GridBagConstraints(0, 0,
				1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(1, 5, 0, 5), 0, 0);
		parentPanel.add(getPanelDescription(), gbcPanelDescription);

		GridBagConstraints gbcSummaryPanel = new GridBagConstraints(0, 1, 1, 1,
				1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0,
				0);
		CGHPanel summaryPanel = getSummaryPanel();
		parentPanel.add(summaryPanel, gbcSummaryPanel);
		BizLafControl.get().setStyle(parentPanel,
				CGHPanel.TOOLBAR_SUB_PANEL);

	}

	// Uses a two-column grid: labels are anchored right in column 0 and inputs fill column 1. Row
	// 0 holds the job name, row 1 the description, and rows 2 to 3 the sample table; a strut in
	// row 5 absorbs the leftover height.
	private CGHPanel getSummaryPanel() {
		CGHPanel summaryPanel = CGHPanel.createNewPanel();
		summaryPanel.setLayout(new GridBagLayout());
		
		// Each label's text comes from the message catalogue; the one given " :" is placed in row
		// 0 beside the job-name field.
		JLabel jobName_js = new JLabel(CGHMessages.getMessage(81074));
		JLabel jblNewLabel = new JLabel(
				CGHMessages.getMessage(81075) + " :"); 
		JLabel jobDescriptionLabel = new JLabel(CGHMessages.getMessage(81076));

		AgilentLafControl.get().setStyle(jobName_js,
				":agilentlaf:LargeBold");
		AgilentLafControl.get().setStyle(jblNewLabel,
				":agilentlaf:LargeBold");
		AgilentLafControl.get().setStyle(jobDescriptionLabel,
				":agilentlaf:LargeBold");

//descripton of job is here
		CGHPanel jobDescriptionPane = CGHPanel.createNewPanel();
		jobDescriptionPane.setLayout(new BorderLayout());
		

		// The scroll pane lets long descriptions scroll inside the 6 by 34 text area instead of
		// growing the grid.
		JScrollPane jobDescrptionScrollPane = new JScrollPane(descripton);
		jobDescrptionScrollPane.setBorder(null);
	
		jobDescriptionPane.add(jobDescrptionScrollPane);
		
		// Adding the components to the workflow panel using grid layout
		summaryPanel.add(jblNewLabel, new GridBagConstraints(0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0)); // JobNameLabel
		summaryPanel.add(jobDescriptionLabel, new GridBagConstraints(0, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		summaryPanel.add(jobName_js, new GridBagConstraints(0, 2, 1, 2, 0.0,
				0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(10, 5, 5, 5), 0, 0));

		
		// The weighty of 1.0 on this strut takes up the spare height, which keeps the rows above
		// it packed at the top.
		Component horiz_start = Box.createVerticalStrut(5);
		summaryPanel.add(horiz_start, new GridBagConstraints(0, 5, 1, 1,
				0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL, new Insets(1, 3, 0, 3), 0, 0));


		CGHPanel scrollpanel = CGHPanel.createNewPanel();
		scrollpanel.setLayout(new BorderLayout());
		// PAGE_START keeps the sample rows at the top instead of stretching them when the viewport
		// is taller than the rows.
		scrollpanel.add(panelImportedSamplesValuePanel, BorderLayout.PAGE_START);
		
		scroll = new JScrollPane(scrollpanel);
		scroll.setBorder(null);
		scrollcontainer=CGHPanel.createNewPanel();
		scrollcontainer.setLayout(new BorderLayout());
		scrollcontainer.add(scroll);
		
	// Gives the field a preferred width of 385 and a height of 25 pixels; the HORIZONTAL fill
	// below can still widen it.
	textJobName.setPreferredSize(new Dimension(385,25));
	textJobName.requestFocus();
	summaryPanel.add(textJobName, new GridBagConstraints(1, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 6, 5, 5), 0, 0)); // JobNameField				

		// description of job is here
		summaryPanel.add(jobDescriptionPane, new GridBagConstraints(1, 1, 1,
				1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 5, 5, 5), 0, 0));
	    // Spans grid rows 2 and 3 with weights of 0.2, so the sample table gets some of the extra
	    // width and height.
	    summaryPanel.add(scrollcontainer, new GridBagConstraints(1, 2, 1, 2, 0.2,
				0.2, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
				new Insets(10, 5, 5, 5), 0, 0));
	    
	    summaryPanel.setBorder(MainMenuTabs.Panel_Rounded_Border);
		return summaryPanel;
	}
                    
	
	// No listeners are added here; the description listener is attached in the constructor.
	@Override
	public void initListeners() {		
	}

	@Override
	public void initParamValue() {
		// Declared outside the loop because after the first loop it holds the number of display
		// names, which sets the height of the scroll pane.
		int i=0;
		// The default-settings map must be present in the workspace; its values are Strings, and
		// the flags are parsed with Boolean.parseBoolean, which gives false for null or any text
		// other than "true".
		Map commonSettingMap = (HashMap) workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		boolean isJobNamePrefixSet = Boolean.parseBoolean((String)commonSettingMap.get(CytoWorkspaceKeys.JOB_NAME_DIR_USE_PREFIX_TEXT));
		boolean isUseJobNameSample=false;
		// Get the prefix added to job name depending on the option selected in the Preferences.
		String jobNamePrefix = (String)commonSettingMap.get(CytoWorkspaceKeys.JOB_NAME_PREFIX_TEXT);		
		sampleOutputNameMap = new HashMap<String, String>();
		JobNameMap = new HashMap<String, String>();
		errorString="";
		SampleParameters params = SampleParameters.getInstance();		
		int samplevalue=0;
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Clearing the panel first stops repeated calls from adding the same rows twice.
		panelImportedSamplesValuePanel.removeAll();			
		for (; i < params.getGlobalDisplayName().size(); i++) {			
			// The methods string is split on "; ", so one sample with "A; B" gives two rows that
			// both show the sample name; i counts samples, not rows.
			String[] exList = params.getAnalysisMethod(i).split("; ");			
			for (String exlList1 : exList) {
				JLabel nameLabel = new JLabel(params.getGlobalDisplayNameById(i));
				JLabel methodLabel = new JLabel(exlList1);
				CGHPanel.setComponentProperties(nameLabel, SwingConstants.LEFT);
				CGHPanel.setComponentProperties(methodLabel, SwingConstants.LEFT);
				// gridx and weightx are set again for each row (0.1 for the name, 0.9 for the
				// method), and gridy moves down one row per method.
				c.gridx = 0;
				c.weightx = .1;			
				c.insets = new Insets(2, 12, 2, 2);
				panelImportedSamplesValuePanel.add(nameLabel,c);
				c.gridx = 1;
				c.weightx = .9;
				panelImportedSamplesValuePanel.add(methodLabel, c);
				c.gridy++;			
			}			

		}
		// Height depends on the sample count: 1 sample gives 50 px, 2 to 10 give 26 px each (4
		// samples give 104 px), and more than 10 are capped at 220 px with scrolling; 0 samples
		// give 0 px.
		if(i==1){
			scroll.setMaximumSize(new Dimension(600,50));
			scroll.setMinimumSize(new Dimension(600,50));
			scroll.setPreferredSize(new Dimension(600,50));}
		else if(i<=10){
			scroll.setMaximumSize(new Dimension(600,i*26));
			scroll.setMinimumSize(new Dimension(600,i*26));	
			scroll.setPreferredSize(new Dimension(600,i*26));
		}else{
			scroll.setMaximumSize(new Dimension(600,220));
			scroll.setMinimumSize(new Dimension(600,220));
			scroll.setPreferredSize(new Dimension(600,220));}
		
		scroll.updateUI();
		
		// The date is formatted in English as dd/MMM/yyyy and split on "/", giving day,
		// three-letter month and four-digit year, which are joined without separators in the
		// fallback job name.
		String dte = new SimpleDateFormat("dd/MMM/yyyy",Locale.ENGLISH)
		.format(new Date());
		
		String[] datestr = dte.split("/");
		// The calendar is read once, so every date-based job name built in this call carries the
		// same time.
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);	
		
		SimpleDateFormat sdf = new SimpleDateFormat("H.mm.ss",Locale.ENGLISH);
		String defaultJobName="";
		// the job name is kept across samples while it is generated from
		// sample attributes for the same array id
		String jobname="";
		
		// To keep track of whether any of jobNames have been generated from
		// SampleAttributes
		boolean jobNameGeneratedFromSampleAttr=false;
		// Stays false on every path here and is stored in the workspace under APPEND_JOB_COUNT.
		boolean appendJobCount=false;
		// Array id of the previous sample; consecutive samples on the same array reuse one name
		// built from attributes.
		String preArrayId="";
		
		// Second pass: one output name and one job name per sample.
		for (i = 0; i < params.getLength(); i++) {
			int sampleType = params.getType(i);
																				
				
				String outputFileName="";				
				 // samplevalue and jobnamevalue are per-sample flags that stay 0 until the first
				 // non-null attribute is taken, then become 1 so that later values get a "_"
				 // separator.
				 samplevalue=0;
				// variables used for the generation of job names
				 int jobnamevalue=0;
				
				// The effective array id is derived from the IVF flag, the stored array id and the
				// file path.
				String arrayID = UtilityUtil.getArrayIdFromParameters(params.isIVF(i), params.getArrayId(i), params.getFilePath(i));
				String globalDisplayName = params.getGlobalDisplayNameById(i);
				
				
				
			// adding the sample attributes to the output folder if the
			// option is selected
				Map defaultSettings = commonSettingMap;	
			/* added the code for considering  sample Id  from sample attributes out put option*/
			if(defaultSettings.get(CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_USE_SAMPLE_ATTRS) != null)
				{
					
					String sampleOutputAttrDirs = (String) defaultSettings.get(CytoWorkspaceKeys.SAMPLE_OUTPUT_DIR_SAMPLE_ATTRS);
					String strsampleoutput[] = sampleOutputAttrDirs.split(":");
					
					if (!strsampleoutput[0].equals("")) {
						// attribute names are separated by ':'
						for (int k = 0; k < strsampleoutput.length; k++) {
							String key = strsampleoutput[k];
							String attrVal = params.getAttribute(key,i);
							if (attrVal != null && samplevalue!=0) {
								outputFileName += "_" + attrVal;
							} else if (attrVal != null && samplevalue==0) {
								
								outputFileName = attrVal;
								samplevalue=1;
										}
						}
											}
				}
				
				
				/*added the code for considering Sample Name from sample attributes for job Naming*/
			
				if(defaultSettings.get(CytoWorkspaceKeys.JOB_NAME_DIR_USE_SAMPLE_ATTRIBUTE) != null &&
						Boolean.parseBoolean((String) defaultSettings.get(CytoWorkspaceKeys.JOB_NAME_DIR_USE_SAMPLE_ATTRIBUTE))){
					isUseJobNameSample=true;
					//check if arrayid is continuously matching or not.
					if(!preArrayId.equals(arrayID)){
						jobNameGeneratedFromSampleAttr=false;
					}					
					//generating job names
					if(sampleType==2  && jobNameGeneratedFromSampleAttr==false){
						jobname="";
						// get the attribute names from workspace
						String jobNameAttrs = (String)defaultSettings.get(CytoWorkspaceKeys.JOB_NAME_DIR_SAMPLE_ATTRS);
						String jobNameSampleAttributes[]=jobNameAttrs.split(":");	
						// An empty attribute list skips naming, which leaves jobnamevalue at 0 and
						// leads to the date-based fallback.
						if (!jobNameSampleAttributes[0].equals("")) {
							
							for (int k = 0; k < jobNameSampleAttributes.length; k++) {
								String key = jobNameSampleAttributes[k];
								// fetch the attribute value from param
								String attrVal = params.getAttribute(key,i);
							// add the attribute value to job name
								if (attrVal != null && jobnamevalue!=0) {
									jobname +="_" +attrVal;
								} else if (attrVal != null && jobnamevalue==0) {
									jobnamevalue=1;
									jobname = attrVal;
											}
							}		
							jobNameGeneratedFromSampleAttr=true;								
						}		
					}else if(jobNameGeneratedFromSampleAttr==true){
						jobnamevalue=1;
					}else if(jobNameGeneratedFromSampleAttr==false){
						jobname="";
						// get the attribute names from workspace
						String jobNameAttrs = (String)defaultSettings.get(CytoWorkspaceKeys.JOB_NAME_DIR_SAMPLE_ATTRS);
						String jobNameSampleAttributes[]=jobNameAttrs.split(":");	
						if (!jobNameSampleAttributes[0].equals("")) {
							
							for (int k = 0; k < jobNameSampleAttributes.length; k++) {
								String key = jobNameSampleAttributes[k];
								// fetch the attribute value from param
								String attrVal = params.getAttribute(key,i);
							// add the attribute value to job name
								
								
								if (attrVal != null && jobnamevalue!=0) {
									jobname +="_" +attrVal;
								} else if (attrVal != null && jobnamevalue==0) {
									jobnamevalue=1;
									jobname = attrVal;
											}
							}		
							}		
						
					}
					
					// preArrayId is only updated while naming from attributes is enabled.
					preArrayId=arrayID;
				}
				
				// With no usable output attributes, the output name falls back to the global
				// display name.
				if(samplevalue==0){
					outputFileName=globalDisplayName;		
				}
				// The fallback is the catalogue text, "_", day+month+year, "_", and the time as
				// H.mm.ss. The field is enabled only for this date-based name, and because this
				// runs for each sample, the last sample decides whether the field is enabled.
				if(jobnamevalue==0){
					textJobName.setEnabled(true);
					jobname = CGHMessages.getMessage(83300)+"_"+datestr[0]+datestr[1]+datestr[2]+"_"
					+ sdf.format(cal.getTime());
					
				}else{
					textJobName.setEnabled(false);					
				}

				String jobName="";
				
				// Keyed by display name, so a repeated display name overwrites the earlier entry.
				sampleOutputNameMap.put(params.getGlobalDisplayNameById(i),outputFileName);
				
				// prepend Job Prefix to Job name if
				// jobNamePrefix is set and
				// jobname is generated from sample atributes and
				// job naming from sample attributes is enabled
				if(isJobNamePrefixSet && jobnamevalue!=0 && isUseJobNameSample){					
					jobName = jobNamePrefix+"_"+jobname;
					JobNameMap.put(params.getGlobalDisplayNameById(i),jobName);	
				}
				else{
					jobName = jobname;
					JobNameMap.put(params.getGlobalDisplayNameById(i),jobName);
				}
				
			} 
							
			
			/* code added to add jobname to text box */
			String sampleJobName=null;
			/* Adding edited job name.. to retain on arrowklick */
			if(textJobName.isEnabled() && jobNameEditedText!=null
					&& !jobNameEditedText.equals("")){
				// Otherwise the field shows the first sample's job name (index 0) and the
				// workspace gets that same value.
				sampleJobName=jobNameEditedText;
				}else{
					sampleJobName=JobNameMap.get(params.getGlobalDisplayNameById(0));
				}
			textJobName.setText(sampleJobName);
			workSpace.set(CytoWorkspaceKeys.WORKFLOW_JOB_NAME, sampleJobName);
			workSpace.set(CytoWorkspaceKeys.APPEND_JOB_COUNT, appendJobCount);
			// A description typed earlier is restored; if there is none, the description defaults
			// to the job name shown.
			String jobDescription = (String) workSpace.get(CytoWorkspaceKeys.JOB_DESCRIPTION);
			if(jobDescription == null)
				descripton.setText(sampleJobName);
			else
				descripton.setText(jobDescription);
		textJobName.updateUI();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void resetPanelParameter() {

	}

	@Override
	public void setDirty(boolean status) {

		dirty = status;
	}

	@Override
	public boolean validateParmeters() {
		return false;
	}
	
	@Override
	public boolean validateParmetersOnRun() {
		// Run-time validation runs the full sequence in validateRunDialogParameters.
		return validateRunDialogParameters();
	}

	@Override
	public void actionCancelClicked() {
		
	}

	@Override
	public void actionOkClicked() {
		
	}

	@Override
	public ParameterDialogManager getManager() {
		return null;
	}

	@Override
	public JPanel getPanelOkCancel() {
		return null;
	}

	@Override
	public void loadFromXML() {
		
	}

	@Override
	public boolean saveToXML() {
		return false;
	}

	@Override
	public void setManager(ParameterDialogManager manager) {
		
	}
	
	// Reads the live text area, unlike WORKFLOW_JOB_DESC, which is written only after validation
	// passes.
	public  String getJobDescription()
	{
		return descripton.getText();
	}
	// Returns the map built by the last initParamValue call, which is null before the first call
	// and may already hold renamed entries.
	public Map<String, String> getSampleOutputNameMap() {
		return sampleOutputNameMap;
	}



	public Map<String, String> getJobNameMap() {
		return JobNameMap;
	}


	// Checks run in order: existing microarrays, description length, existing job names and output
	// folders, duplicates, output and job names, workspace writes, external references, then
	// confirmation. The first failure shows an error dialog and returns false. The workspace
	// writes happen before the external reference check, so those values stay stored even when
	// that check fails.
	public boolean validateRunDialogParameters() {		
		
	
		SampleParameters params = SampleParameters.getInstance();
		ArrayList<String> globalDisplayName = params.getGlobalDisplayName();
		ArrayList<Integer> access = params.getType();		
		boolean bcmeExists=false;
		ArrayList<Integer> bcmesampleIndices = new ArrayList<Integer>();
		ArrayList<MicroArray> microarray = null;
		MicroArrays metaMicroarrays= workSpace.getMicroArrays();		
		// Each sample whose type is not 0 is looked up by its trimmed display name; any non-null
		// MicroArray in the result counts as already existing.
		for (int sample = 0; sample < globalDisplayName.size(); sample++) {
			if (0 != access.get(sample)) {				
				String sampleName = (String) globalDisplayName.get(sample);						
				
				if (metaMicroarrays != null) {					
					microarray = metaMicroarrays.getMicroArraysByName(sampleName.trim());
				}
				if (microarray != null) {
					boolean bcmeArrayExists = false;
					for (MicroArray sampleMA : microarray) {
						if (sampleMA != null) {
							bcmeArrayExists = true;							
							break;
						}
					}
					if (bcmeArrayExists) {
						bcmesampleIndices.add(sample);
						bcmeExists = true;
					}
				}

			}
		}
		// All clashing display names are joined with two spaces into one argument of a single
		// message.
		if (bcmeExists && bcmesampleIndices.size()>0) {					
			String SAMPLE_ALREADY_EXISTS="";
			for (int i : bcmesampleIndices)
			{
				SAMPLE_ALREADY_EXISTS += (String)globalDisplayName.get(i) + "  ";
			}
			Object msgObject[] = {SAMPLE_ALREADY_EXISTS};
			String displayMsg = CGHMessages.getPattern(80930, msgObject);
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					displayMsg, CGHMessages.getMessage(2005),
					JOptionPane.ERROR_MESSAGE);
			runClicked = false;
			return false;
		}		
		
		String descpString = descripton.getText();		
		// A description of exactly 1000 characters passes; 1001 characters is rejected.
		if (descpString != null && descpString.length() > 1000) {
			CGHJOptionPane.showMessageDialog(new JPanel(),
					CGHMessages.getMessage(80472),
					CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			runClicked = false;
			return false;
		}
		
		//Check if FE output file exixts, if exists prompt to change the Job name
		boolean[] result=checkOutputFileExixtsForJobName();
		boolean isOutputFileExists=result[0];
		boolean isJobNameChanged=false;	
		// If the user declines to rename, false is returned so the settings can be changed;
		// otherwise the renamed names overwrite the map entries. An exception is only logged, and
		// validation goes on with the names unchanged.
		if(isOutputFileExists){
			try {			
			    ConfirmJobNameExistsDialog dlgConfirmJobNameExists = new ConfirmJobNameExistsDialog(outputFileExistsListForJobName,JobNameMap);
				dlgConfirmJobNameExists.display();
				
				/* if User wants to change the settings then we have to return
				 * If Cancel pressed, the complete settings will be re-applied. 
				 */
				if(!dlgConfirmJobNameExists.isUserWantsToRename){
					return false;
				}
				
				/*
				 * Here user has wished to change the workflow output names, if so, change has been done 
				 * to the  workflow output but we have to change the job name in the JobName HashMap.
				 */
				JobNameMap.putAll(dlgConfirmJobNameExists.orgWorkflowOutput); 
				isJobNameChanged=true; // user has changed the job name so set the flag
				} catch (Exception e) {
					objLogger.error(e.getMessage());				
				} 

			}	
		// Duplicate job names are changed automatically, unless the user
		// has already changed the job names manually.
        if(isJobNameChanged==false && result[1]){
			try {		
				 ConfirmJobNameExistsDialog dlgConfirmJobNameExistsforSampleAttributes = new ConfirmJobNameExistsDialog(autoChangeJobNameList,JobNameMap);
				 dlgConfirmJobNameExistsforSampleAttributes.changeJobNameWithoutUserIntimation();
				 JobNameMap.putAll(dlgConfirmJobNameExistsforSampleAttributes.orgWorkflowOutput);	
				}catch (Exception e) {
					objLogger.error(e.getMessage());				
				}
			}
	    
		//	Set sample name and job name in workspace
		for (Map.Entry<String, String> entry : sampleOutputNameMap.entrySet()) {	
			String outputName=(String) entry.getValue();
			String jobName=JobNameMap.get(entry.getKey());
			// If sample name empty, alert user
			if (outputName == null
					|| outputName.trim().equals("")
					|| jobName==null
					|| jobName.trim().equals("")) {
				CGHJOptionPane.showMessageDialog(new JPanel(),
						CGHMessages.getMessage(80263),
						CGHMessages.getMessage(81009),
						JOptionPane.ERROR_MESSAGE);
				runClicked = false;
				return false;
			}
			else if((outputName.length()<=75)){
				// Check if sample names contains special characters.
				if(CGHUtil.checkSpecialCharsInNameForJobName(outputName)){
					// Alert the user
					String[] msgArgs = {entry.getKey()};
					String displayMessage = CGHMessages.getPattern(83344, msgArgs);
					CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							displayMessage,CGHMessages.getMessage(2005),
							JOptionPane.ERROR_MESSAGE);
					runClicked = false;
					return false;
				}					
				
				// Check if job names contains special characters.
				if((jobName.length()<=75)){
				if(CGHUtil.checkSpecialCharsInNameForJobName(jobName)){
					// Alert the user
					String[] msgArgs = {entry.getKey()};
					String displayMessage = CGHMessages.getPattern(80931, msgArgs);
					CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							displayMessage,CGHMessages.getMessage(2005),
							JOptionPane.ERROR_MESSAGE);
					runClicked = false;
					return false;
				}		
				}else{
					String msg;
					String args[] = {(String) entry.getKey(),"75"};
					msg = CGHMessages.getPattern(80911, args);
					CGHJOptionPane.showMessageDialog(new JPanel(), msg,
							CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);			
					runClicked = false;
					return false;
				}
			}
			else{
				String msg;
				String args[] = {(String) entry.getKey(),"75"};
				msg = CGHMessages.getPattern(83343, args);
				CGHJOptionPane.showMessageDialog(new JPanel(), msg,
						CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);			
				runClicked = false;
				return false;
			}
		}	
		// These values are written only after every name has passed.
		workSpace.set(CytoWorkspaceKeys.SAMPLE_OUTPUT_NAME, sampleOutputNameMap);
		workSpace.set(CytoWorkspaceKeys.JOB_NAME, JobNameMap);
		workSpace.set(CytoWorkspaceKeys.WORKFLOW_JOB_DESC, descripton.getText());
		
		try
		{
			// An exception inside the reference check is logged and treated as a pass; only an
			// explicit false stops the run.
			if (!validateSingleCellExternalReference())
				return false;
		}
		catch(Exception e)
		{
			objLogger.error(new CGHException(1000, e));
		}
		
		
		// Ask the user for confirmation before running
		if(runClicked){			
			runClicked = false;
						
				String options[] = {CGHMessages.getMessage(83302),CGHMessages.getMessage(83303)};
				int selectedOption = CGHJOptionPane.showOptionDialog(
						CGHUIManager.getParentComponent(),
						CGHMessages.getMessage(83301),
						CGHMessages.getErrorMessage(5157),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						options,
						options[0]) ;
				
				if(selectedOption != JOptionPane.OK_OPTION)
					return false;
					// Else, its OK. Continue.			
			
		}
		return true;
	}

	
	// Collects design-file prefixes whose FE protocol has a metric set missing from the stored
	// metric-set names. For every type-2 sample, all design files are scanned; the key is the text
	// before the first "_" (for example "ABC_12.xml" gives "ABC"), and it is empty when there is
	// no "_" or it comes first. The key plus a fixed suffix is looked up in the protocol mappings.
	// Protocols not yet cached are loaded, parsed and stored back into PROTOCOL_LIST. A metric set
	// is accepted if the names contain it as is or with either of two fixed suffixes; because the
	// result is a set, repeated keys collapse.
	private Set<String> getInValidAmadidList(){
	SampleParameters params = SampleParameters.getInstance();
	Set<String> inValidTypeSet = new HashSet<String>();
	List feProtDataAll =null;
	try {
	// A lookup failure is only printed, which leaves feProtDataAll null.
	feProtDataAll = (List)PersistenceManager.getReference().getValue( "MetricSet", null, "GET_METRIC_SET_NAMES", null);
	}catch (CGHException | IncompleteImportException e) {
	e.printStackTrace();
	}
	
	HashMap protocolDataMap = new HashMap();	
	Object obj = workSpace.get(CytoWorkspaceKeys.PROTOCOL_LIST);
	if(obj != null){
	protocolDataMap =(HashMap)obj;
	}
	
	//FE prot name.and file name Map
	Map feProtNameFileNameToProtocolNameMap = null;
	try {	
		feProtNameFileNameToProtocolNameMap = (Map)PersistenceManager.getReference().getValue( "FE", null, "GET_PROTOCOL_MAPPINGS", null);
	} catch (Exception e) {		
		e.printStackTrace();
	}
	
	if(feProtNameFileNameToProtocolNameMap!= null && feProtNameFileNameToProtocolNameMap.size() > 0){
	List sampleIDArray = params.getArrayId();
	for(int i=0; i<sampleIDArray.size(); i++){
	if(params.getType(i) == 2){
	List files = params.getDesignFile();
	Iterator<String> iterator = files.iterator();
	while (iterator.hasNext()) {
	String designFile = iterator.next();
	String key = "";
	int idx = designFile.indexOf("_");
	if(idx > 0 && idx < designFile.length()){
	key = designFile.substring(0,idx);
	}
	String protocolName = (String)feProtNameFileNameToProtocolNameMap.get(key+ "X_1_1");
	if(protocolName!=null){
	if(protocolDataMap.keySet() != null && !protocolDataMap.keySet().contains(protocolName)){
		try{
	    FEUtility feUtil  = new FEUtility();
	    FEProtocol temp = feUtil.getFEProtocolByName(protocolName);
	    if(temp != null){
	    	ProtocolParser parser = new ProtocolParser();
	    	Protocol protocol = parser.getProtocolData(temp.getXmlFile());
	    	if(protocol != null){
	    		protocolDataMap.put(protocolName, protocol);
	    		workSpace.set(CytoWorkspaceKeys.PROTOCOL_LIST, protocolDataMap);
	    	}
	    }else{
	    	System.out.println("FEProtocol not found for name : " + protocolName);
	    }
		}catch (Exception e) {
			System.out.println("Exception occured while reloading fe protocol table " + e);
		}
	}
			
	if(protocolDataMap.get(protocolName) != null){
	String atributValue = (((Protocol)protocolDataMap.get(protocolName))).getMetricSet();
	if(atributValue == null || !(feProtDataAll.contains(atributValue) || feProtDataAll.contains(atributValue+ ":Agilent") || feProtDataAll.contains(atributValue+":"))){
	inValidTypeSet.add(key);
	}					
	}			
	
	}
	}
	}
	}
	}
	return inValidTypeSet;
	}
	// Lists each element of the set on its own line in a read-only, transparent text area with a
	// light grey border; the caret is set to 0 so the view opens at the first line, and the
	// vertical scrollbar is always shown.
	public static JScrollPane getTextAreaInScrollPane(Set<String> protocolSet) {
	String protocolName = "";
	JTextArea textArea = new JTextArea(protocolName,5,7);
	textArea.setEditable(false);
	textArea.setOpaque(false);
	textArea.setBorder(new LineBorder(new Color(200,200,200), 1));
	Iterator<String> it = protocolSet.iterator();
	while(it.hasNext()){
	protocolName = (String)it.next();
	textArea.append(protocolName.toString());
	textArea.append("\n");
	}
	textArea.setCaretPosition(0);
	JScrollPane scrollPane = new JScrollPane(textArea);
	scrollPane.setVerticalScrollBarPolicy(
	JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	scrollPane.setBorder(null);
	return scrollPane;
	}		
	
	// Any exception from the persistence lookup is reported as "job does not exist".
	private boolean checkExistingJob(String jobName) {
		try{
            return AbstractPersistenceType.getInstance().isJobExist(jobName);
		} catch (Exception e) {
		  return false;
		}
	}

	
	// Walks the samples in order. A type-2 sample is checked only when its array id differs from
	// the previous type-2 sample's id, since samples on one array share a name. A non-type-2
	// sample is checked every time while attribute naming is on; otherwise only the first one is
	// checked. Each checked name is compared with the names checked before it, and a match goes to
	// autoChangeJobNameList; an existing job or output folder puts the name in
	// outputFileExistsListForJobName. For example, samples 0 and 1 on array X are checked once,
	// and sample 2 on array Y with sample 0's name is listed as a duplicate.
	private boolean[] checkOutputFileExixtsForJobName(){	
		Map defaultSettings = (HashMap)WorkSpace.getInstance().get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);	
		outputFileExistsListForJobName=new HashMap<String, String>();
		autoChangeJobNameList=new HashMap<String, String>();
		boolean isOutputFileExists=false;
		List<String> arrayIdsToBeChanged=new ArrayList<String>();
		SampleParameters params = SampleParameters.getInstance();	
		String preArrayID="";		
		List arrayIDArray = params.getArrayId();
		// set once an import sample has been checked
		boolean importSampleChecked=false;
		List checkedToChangeJobname=new ArrayList();
		boolean isJobNameChanged=false;
		boolean jobNameFromSampleAttr=false;

		for (int i = 0; i < arrayIDArray.size(); i++) {	
			String globalDisplayName = params.getGlobalDisplayNameById(i);
			String jobName = JobNameMap.get(globalDisplayName);
			// The output folder path comes from CGHUtil using the sample's job name from
			// JobNameMap.
			String outputDirPath=CGHUtil.getFEOutputPath(jobName,false);
			String arrayID = UtilityUtil.getArrayIdFromParameters(params.isIVF(i), params.getArrayId(i), params.getFilePath(i));
			if (params.getType(i) == 2){//check array id only for iba data			
			importSampleChecked=true;
			if(!arrayID.equals(preArrayID) || i==0) {
				
				// Checking if duplicate job name exists
				if(checkedToChangeJobname.size() > 0 ){
					Iterator it=checkedToChangeJobname.iterator();
					while(it.hasNext()){
						int index=((Integer) it.next()).intValue();
						String gname=	params.getGlobalDisplayNameById(index);
						String jname=JobNameMap.get(gname);
						if(jname.equals(jobName)){
							autoChangeJobNameList.put(globalDisplayName, JobNameMap.get(globalDisplayName));
							isJobNameChanged=true;	
						}
					}
				}				
				
				if(checkExistingJob(JobNameMap.get(globalDisplayName)) || new File(outputDirPath).exists()){
					isOutputFileExists=true;
					outputFileExistsListForJobName.put(globalDisplayName, JobNameMap.get(globalDisplayName));
					arrayIdsToBeChanged.add(arrayID);
					}	
				checkedToChangeJobname.add(Integer.valueOf(i));					
			}				
		
		// Only type-2 samples update preArrayID, so samples of other types in between do not break
		// a run of one array.
		preArrayID=arrayID;
		}		
			
		else if(defaultSettings.get(CytoWorkspaceKeys.JOB_NAME_DIR_USE_SAMPLE_ATTRIBUTE) != null &&
				Boolean.parseBoolean((String) defaultSettings.get(CytoWorkspaceKeys.JOB_NAME_DIR_USE_SAMPLE_ATTRIBUTE))){
				
			// Duplicates are compared only after at least one type-2 sample has been checked.
			if(checkedToChangeJobname.size() >0 && importSampleChecked==true){
				Iterator it=checkedToChangeJobname.iterator();
				while(it.hasNext()){
					int index=((Integer) it.next()).intValue();
					String gname=	params.getGlobalDisplayNameById(index);
					String jname=JobNameMap.get(gname);
					if(jname.equals(jobName)){
						autoChangeJobNameList.put(globalDisplayName, JobNameMap.get(globalDisplayName));
						isJobNameChanged=true;	
					}
				}
			}
			
			if(new File(outputDirPath).exists() || checkExistingJob(JobNameMap.get(globalDisplayName))){
				isOutputFileExists=true;				
				outputFileExistsListForJobName.put(globalDisplayName, JobNameMap.get(globalDisplayName));
				arrayIdsToBeChanged.add(arrayID);
			}
			checkedToChangeJobname.add(Integer.valueOf(i));		
			
		}else if(jobNameFromSampleAttr==false){
			if(checkedToChangeJobname.size()>0 && importSampleChecked==true){
				Iterator it=checkedToChangeJobname.iterator();
				while(it.hasNext()){
					int index=((Integer) it.next()).intValue();
					String gname=	params.getGlobalDisplayNameById(index);
					String jname=JobNameMap.get(gname);
					if(jname.equals(jobName)){
						autoChangeJobNameList.put(globalDisplayName, JobNameMap.get(globalDisplayName));
						isJobNameChanged=true;	
					}
				}
			}		
		
			if(new File(outputDirPath).exists() || checkExistingJob(JobNameMap.get(globalDisplayName))){
				isOutputFileExists=true;				
				outputFileExistsListForJobName.put(globalDisplayName, JobNameMap.get(globalDisplayName));
				arrayIdsToBeChanged.add(arrayID);
			}
			checkedToChangeJobname.add(Integer.valueOf(i));		
			// Set after the first non-type-2 sample, so later ones skip this branch.
			jobNameFromSampleAttr=true;
		}
	}
		return new boolean[]{isOutputFileExists,isJobNameChanged};
			
		}
	// Gathers every non-null external reference id from the IVF reference map, along with the
	// display names of the samples that use it and its name; when several entries share an id, the
	// last one seen supplies the name. Each id is checked in persistence. All missing ids are
	// reported in one dialog, with names joined by ", " and sample names joined by ",<br> ", and
	// the method then returns false. Hash-set order makes the order in the message unspecified.
	private boolean validateSingleCellExternalReference()
	{
		//validating external reference value
		Set<String> externalReferencesSet = new HashSet<String>();		
		Map<String, List<String>> eroupName = new HashMap<String, List<String>>();
		Map<String, String> externalReferencesNameSet = new HashMap<String, String>();
		
		Object mapObj = workSpace.get(CytoWorkspaceKeys.IVF_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
		if(mapObj!= null)
		{
			Map<String,List<SingleCellDataStructure>> refSampleChannelStructureMap = (Map<String,List<SingleCellDataStructure>>)mapObj;
			Iterator<String> keys = refSampleChannelStructureMap.keySet().iterator();
			while (keys.hasNext()) {
				String amadid = (String) keys.next();
				List<SingleCellDataStructure> singleCellList = refSampleChannelStructureMap.get(amadid);
				for(SingleCellDataStructure strcut : singleCellList){
		
					String uuid = strcut.getExternalReference();
					if(uuid != null)
					{
						externalReferencesSet.add(uuid);
						List<String> displayNameList = eroupName.get(uuid);
						if(displayNameList == null){
		
							displayNameList = new ArrayList<String>();
						}
						displayNameList.add(strcut.getGlobalDisplayName());
						eroupName.put(uuid, displayNameList);
						externalReferencesNameSet.put(uuid, strcut.getExternalReferenceName());
					}
				}
			}	
		}
			
		Set<String> invalidUUIDSet = new HashSet<String>();
		java.util.Iterator<String> iter = externalReferencesSet.iterator();
		while(iter.hasNext())
		{
			String uuid  = iter.next();
			if(!AbstractPersistenceType.getInstance().isExternalReferenceExists(uuid))
				invalidUUIDSet.add(uuid);
		}

		if(invalidUUIDSet.size()>0){
			StringBuilder errorMsg = new StringBuilder();
			StringBuilder samplesWithErrEgroups = new StringBuilder();
			for(String uuid: invalidUUIDSet)
			{
				if(!errorMsg.toString().isEmpty())
				{
					errorMsg.append(", "+externalReferencesNameSet.get(uuid));
				}else{
					errorMsg.append(externalReferencesNameSet.get(uuid));
				
				}
				List<String> displayNameList = eroupName.get(uuid);
				if(displayNameList != null){
		
					for(String globalname:displayNameList)
					{
						if(!samplesWithErrEgroups.toString().isEmpty())
						{
							samplesWithErrEgroups.append(",<br> "+globalname);
						
						}else{
							samplesWithErrEgroups.append(globalname );
						
						}
					
					}
				}
					
			}
				CGHJOptionPane.showMessageDialog(new JPanel(), CGHMessages.getPattern(83807,
						 new String[]{errorMsg.toString(),samplesWithErrEgroups.toString()}),
							CGHMessages.getMessage(81009), CGHJOptionPane.ERROR_MESSAGE);			
					
					return false;
				
	
		}//error msg for external reference validation  end here		
		
		return true;
	}
	
}
