/*
 * Finds a free replacement for each job name that already has output, shows the old and new names
 * in a dialog, and on confirmation writes the replacements into the caller's output-name map and
 * the workspace. Both createUI and changeJobNameWithoutUserIntimation fill
 * newJobNameMapForWorkflow by the same numbering rule. Each candidate is checked against the
 * output folder, the job database and the names this instance has already handed out.
 * changeJobName then walks the sample parameter rows and copies those names by display name into
 * orgWorkflowOutput, so it must run only after one of the two has filled the map. Cancel only
 * calls close, leaving isUserWantsToRename false.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.UIProperties;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog window for confirming to rename of jobnames if it's already exists in
 * output folder.
 */
class ConfirmJobNameExistsDialog extends CGHDialog
{
	/**
	 * Every name this instance has handed out, kept across calls so that two conflicting entries
	 * never receive the same replacement.
	 */
	List<String> alreadyGivenNames = null;
	/**
	 * Conflicting job names keyed by display name, as passed to the constructor; the code here
	 * only reads it.
	 */
	Map<String, String> jobNameExistMapForWorkflow;

	/**
	 * Replacement names under the same display-name keys; createUI or
	 * changeJobNameWithoutUserIntimation builds it anew, and changeJobName reads it.
	 */
	Map<String, String> newJobNameMapForWorkflow;

	/** output name without conflictions, keyed by display name */
	public Map<String, String> orgWorkflowOutput;

	/**
	 * Only changeJobName sets this to true; the cancel button leaves it false.
	 */
	public boolean isUserWantsToRename = false;
	
	/**
	 * Suffix placed between a base name and a retry number, e.g. Run_AUTO2.
	 */
	public static final String AUTO = "_AUTO";

	public ConfirmJobNameExistsDialog(Map<String, String> jobNameExistMap,
			Map<String, String> orgWorkflowOutput)
	{
		// Only the reference is stored, so changeJobName updates the caller's map in place.
		this.jobNameExistMapForWorkflow = jobNameExistMap;
		this.orgWorkflowOutput = orgWorkflowOutput;
		alreadyGivenNames = new ArrayList<String>();
	}

	@Override
	@SuppressWarnings("serial")
	public void createUI(JPanel panelComponent)
	{
		final Dimension dlgSize = new Dimension(530, 270);
		panelComponent.setOpaque(false);
		panelComponent.setLayout(new GridBagLayout());
		panelComponent.setPreferredSize(dlgSize);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		final Dimension dlgTextArea = new Dimension(500, 120);

		// Text Area containing condition list.
		final JTextArea jobNameList = new JTextArea();
		// to get new jobname. this jobname is auto provided from application
		newJobNameMapForWorkflow = new HashMap<String, String>();
		// A name ending in _AUTO plus a number continues from that number, and any other name
		// starts at _AUTO1. For example, Run_AUTO3 becomes Run_AUTO4 with base Run, and Run
		// becomes Run_AUTO1 with base Run. If that candidate is taken, the loop below tries
		// Run_AUTO2, Run_AUTO3 and so on from the same base.
		for (Map.Entry<String, String> entry : jobNameExistMapForWorkflow
				.entrySet())
		{
			// initial value
			int tryCount = 1;

			String getJobName = entry.getValue();
			// the name without its _AUTO<n> suffix, which the retries number anew
			String baseName = getJobName;

			if (getJobName.contains(AUTO))
			{
				String trycount = getJobName.substring(getJobName
						.lastIndexOf(AUTO) + AUTO.length());
				// If the text after the last _AUTO is not a number, e.g. Run_AUTOx, the name and
				// base stay as they are and the count stays 1. The first retry then yields
				// Run_AUTOx_AUTO2.
				try
				{
					tryCount = Integer.parseInt(trycount);
					// user provided jobname ...code reaches here..so need to
					// increment
					tryCount++;
					baseName = getJobName.substring(0, getJobName.lastIndexOf(AUTO));
					getJobName = baseName + AUTO + tryCount;
				}
				catch (Exception e)
				{
					// keep the initial count
				}
			}
			else
			{
				getJobName += AUTO + tryCount;
			}

			// A candidate is rejected when an output file or a database job of that name exists,
			// or when an earlier entry already received it.
			while (checkOutputFileExixts(getJobName)
					|| alreadyGivenNames.contains(getJobName))
			{
				tryCount++;
				getJobName = baseName + AUTO + tryCount;
			}

			// Recording the name here keeps later entries, and later calls on this instance, from
			// choosing it again.
			alreadyGivenNames.add(getJobName);
			newJobNameMapForWorkflow.put(entry.getKey(), getJobName);
		}
		StringBuilder jobnameList = new StringBuilder("");

		List<String> listOfusedjobNames = new ArrayList<String>(); 

		// Each old name is listed once: when several display names share an old job name, only the
		// first one met in iteration shows its replacement.
		for (Map.Entry<String, String> entry : jobNameExistMapForWorkflow
				.entrySet())
		{
			boolean isPresent = false;
			for (String usedJobName : listOfusedjobNames)
			{

				if (entry.getValue().equals(usedJobName))
				{
					isPresent = true;
				}
			}
			if (!isPresent)
			{
				// Message 83299 is filled with the old name and its new name, and each line ends
				// with a quote and a newline.
				jobnameList.append(CGHMessages.getPattern(
						83299,
						new String[] { entry.getValue(),
								newJobNameMapForWorkflow.get(entry.getKey()) })
						+ "'\n");
				listOfusedjobNames.add(entry.getValue());
			}
		}

		jobNameList.setText(jobnameList.toString());
		jobNameList.setEditable(false);

		final JLabel label1 = new JLabel(CGHMessages
				.getMessage(83287));

		final JButton showName = new JButton(CGHMessages
				.getMessage(9000));

		final JButton cancelButton = new JButton(CGHMessages
				.getMessage(9002));

		// The confirm button applies the replacements through changeJobName, which closes the
		// dialog itself.
		showName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeJobName();
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});

		UIProperties.setProperties(label1, UIProperties.LABELSTYLE.PLAIN);
		UIProperties.setProperties(showName, false);
		UIProperties.setProperties(cancelButton, false);

		JScrollPane jobNameScroller = new JScrollPane(jobNameList);
		jobNameScroller
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jobNameScroller
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jobNameScroller.setPreferredSize(dlgTextArea);

		// The label and text area span three columns. The buttons sit in columns 1 and 2 of row 5,
		// and only the confirm button takes horizontal weight, which pushes both to the right.
		panelComponent.add(label1, new GridBagConstraints(0, 0, 3, 1, 0.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 0), 0, 0));
		panelComponent.add(jobNameScroller, new GridBagConstraints(0,
				1, 3, 1, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

		panelComponent.add(showName, new GridBagConstraints(1, 5, 1, 1,
				1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));

		panelComponent.add(cancelButton, new GridBagConstraints(2, 5, 1, 1,
				0.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 2), 0, 0));

		// The icon file name comes from the TRAY_ICON_IMAGE property, falling back to
		// tray_icon_cyto.png, and is resolved relative to ImageResource.
		dlg.setIconImage(Toolkit.getDefaultToolkit().createImage(
				ImageResource.class.getResource(CGHUtil.getProperty(
						"TRAY_ICON_IMAGE", "tray_icon_cyto.png"))));
	}

	/**
	 * This method checks whether output file names are already exists or not.
	 * 
	 * @param outPutFileName
	 * @return
	 */
	private boolean checkOutputFileExixts(String outPutFileName)
	{

		String filePath = CGHUtil.getFEOutputPath(outPutFileName, false);
		File tryFile = new File(filePath);
		// If outputfilename is already exists then this will return true or else
		// false
		if (tryFile.exists())
		{
			// An existing file settles the answer without a database query.
			return true;
		}

		// a job of that name in the database uses it too, as SummaryParamPanel checks
		return AbstractPersistenceType.getInstance().isJobExist(outPutFileName);
	}

	/**
	 * Copies replacement names into orgWorkflowOutput row by row, then publishes that map in the
	 * workspace under JOB_NAME. It requires newJobNameMapForWorkflow to have been filled first.
	 */
	public void changeJobName()
	{

		HashMap<String, Object> commonSettings = (HashMap<String, Object>) WorkSpace
				.getInstance().get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);

		SampleParameters sampleParams = SampleParameters.getInstance();
		String prevArrayID = "";
		String outPutFileName="",Jobnamefordetect="",nextProbeOutput="";
		
			// Rows are walked in SampleParameters order, and prevArrayID and nextProbeOutput carry
			// state from one row to the next.
			for (int i = 0; i < sampleParams.getArrayId().size(); i++)
			{
				String userArrayId = UtilityUtil.getArrayIdFromParameters(
						sampleParams.isIVF(i), sampleParams.getArrayId(i),
						sampleParams.getFilePath(i));
				String displayName = sampleParams.getGlobalDisplayNameById(i);
				// A new array ID clears the carried name, so a name never passes to rows of
				// another array.
				if (!userArrayId.equals(prevArrayID))
				{
					nextProbeOutput = "";
				}
				// Type 2 rows share a name along runs of equal array IDs: rows of the same array
				// that have no replacement of their own reuse the replacement found on an earlier
				// row. For example, row A with replacement X followed by row A without one maps
				// both display names to X.
				if (sampleParams.getType(i).intValue() == 2)
				{

					if (newJobNameMapForWorkflow.get(displayName) != null)
					{
						nextProbeOutput = newJobNameMapForWorkflow
								.get(displayName);
						Jobnamefordetect = nextProbeOutput.toString();
						orgWorkflowOutput.put(displayName, Jobnamefordetect);
					}

					// rows of the same array as the previous row share its output name
					if (userArrayId.equals(prevArrayID)
							&& nextProbeOutput != null && !nextProbeOutput.equals(""))
					{
						orgWorkflowOutput
								.put(displayName, nextProbeOutput);
					}
				}
				else
				{
					// The workspace setting is read as a string and counts only when it parses as
					// true. In both branches, a display name that has a replacement is mapped to
					// it.
					if (commonSettings
							.get(CytoWorkspaceKeys.JOB_NAME_DIR_USE_SAMPLE_ATTRIBUTE) != null
							&& Boolean.parseBoolean((String) commonSettings
									.get(CytoWorkspaceKeys.JOB_NAME_DIR_USE_SAMPLE_ATTRIBUTE)) == true)
					{
						if (newJobNameMapForWorkflow.get(displayName) != null)
						{
							outPutFileName = newJobNameMapForWorkflow
									.get(displayName);
							orgWorkflowOutput.put(displayName, outPutFileName);
						}
					}
					else
					{
						// The name is reset for each row so that an earlier row's name is never
						// reused, and an empty replacement is skipped.
						outPutFileName = "";
						if (newJobNameMapForWorkflow.get(displayName) != null)
						{
							outPutFileName = newJobNameMapForWorkflow
									.get(displayName);
						}
						if (!outPutFileName.equals(""))
						{
							orgWorkflowOutput.put(displayName, outPutFileName);
						}
					}
				}
				prevArrayID = userArrayId;
			}

		// The caller's map, now holding the replacements, becomes the workspace's JOB_NAME value.
		WorkSpace.getInstance()
				.set(CytoWorkspaceKeys.JOB_NAME, orgWorkflowOutput);

		isUserWantsToRename = true;
		close();
	}
	
	/*
	 * Renames the conflicting job names automatically, without asking the user.
	 */
	public void changeJobNameWithoutUserIntimation()
	{
		// Uses the same numbering rule as createUI without showing anything. Because
		// alreadyGivenNames is shared, names from an earlier createUI on this instance are
		// excluded as well.
		newJobNameMapForWorkflow = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : jobNameExistMapForWorkflow
				.entrySet())
		{
			
			int tryCount = 1;
			String getJobName = entry.getValue();
			// the name without its _AUTO<n> suffix, which the retries number anew
			String baseName = getJobName;

			if (getJobName.contains(AUTO))
			{
				String trycount = getJobName.substring(getJobName
						.lastIndexOf(AUTO) + AUTO.length());
				try
				{
					tryCount = Integer.parseInt(trycount);
					// user provided jobname ...code reaches here..so need to
					// increment
					tryCount++;
					baseName = getJobName.substring(0, getJobName.lastIndexOf(AUTO));
					getJobName = baseName + AUTO + tryCount;
				}
				catch (Exception e)
				{
					// keep the initial count
				}
			}
			else
			{
				getJobName += AUTO + tryCount;
			}

			while (checkOutputFileExixts(getJobName)
					|| alreadyGivenNames.contains(getJobName))
			{
				tryCount++;
				getJobName = baseName + AUTO + tryCount;
			}

			alreadyGivenNames.add(getJobName);
			newJobNameMapForWorkflow.put(entry.getKey(), getJobName);
		}
		// Applies the names at once, which also sets isUserWantsToRename and closes.
		changeJobName();
	}

	@Override
	public boolean closeOnSuccess()
	{
		return false;
	}

	@Override
	public String setDialogTitle()
	{
		return (CGHMessages
				.getMessage(83288));
	}

	@Override
	public Dimension getDialogSize()
	{
		return null;
	}

	@Override
	public void showDataInDialog(WorkSpace workSpace)
	{

	}

	@Override
	public void setDataInWorkSpace(WorkSpace workSpace)
	{

	}

	@Override
	public void dialogClosing()
	{

	}

	@Override
	public void dialogClosed()
	{

	}
}
