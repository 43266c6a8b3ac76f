/*
 * Collects a server URL, user name and password, lets the user test them, and uploads a list of
 * records with their job names. showDataInDialog saves the currently selected F1 panel and
 * replaces it, and dialogClosed restores it, so the two work as a pair. Entered credentials are
 * stored in the shared WorkSpace and read back to prefill the fields the next time the dialog
 * opens. Saving validates and stores them, then runs the upload through a workspace command. The
 * per-record results are gathered by position and handed to CartageniaStatusDialog, and this
 * dialog closes.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * Dialog for logging into Cartagenia.
 */
public class CartageniaLoginDialog extends CGHDialog
   {

   /** Logger for the class. */
   private static final Logger objLogger = Logger.getLogger(CartageniaLoginDialog.class.getName());

   /** The record list. */
   ArrayList<Record> recordList;

   /**
    * Shared workspace instance. It prefills and stores the credentials, and it carries the upload
    * inputs to the upload command and the results back.
    */
   WorkSpace     ws          = WorkSpace.getInstance();
   JLabel urlLabel;
   JLabel        userNameLable;
   JLabel        pwdLabel;
   JTextField    urlText;
   JTextField    userNametext;
   /**
    * The label and field members are assigned only in getLoginInfoPanel. saveChangesToWorkspace
    * and the button handlers therefore depend on createUI having run first.
    */
   JPasswordField pwdText;

   /** The job names of the records. */
   ArrayList<String> jobNameList;

   /** Default Constructor. */
   public CartageniaLoginDialog()
      {
      super();
      // With no arguments, the records and job names come from the lists the workspace keeps after
      // sign-off. If the record list is null, uploading does nothing.
      this.recordList = ws.getRecordsToSendListAfterSignOff();
      this.jobNameList = ws.getJobNameListAfterSignOff();
      }

   /**
    * Constructor.
    * 
    * @param recordToUpload The record list to upload to Cartagenia.
    * @param jobNames The names of the records.
    */
   public CartageniaLoginDialog(final ArrayList<Record> recordToUpload, final ArrayList<String> jobNames)
      {
      super();
      // Both lists are kept as given and are expected to line up by index, each job name belonging
      // to the record at the same position.
      this.recordList = recordToUpload;
      this.jobNameList = jobNames;
      }

   public boolean closeOnSuccess()
      {
      return false;
      }

   public void dialogClosed()
      {

      // Puts back the panel value that showDataInDialog saved. If showDataInDialog never ran,
      // whatever LAST_F1_CURRENT_SELECTED_PANEL last held is restored instead.
      WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
      }

   public void dialogClosing()
      {
      }

   @Override
   public Dimension getDialogSize()
      {
      // Relies on the inherited dlg existing when the size is requested. The minimum equals the
      // returned size, so the dialog can grow but never shrink below 600 by 200.
      dlg.setResizable(true);
      dlg.setMinimumSize(new Dimension(600, 200));
      return new Dimension(600, 200);
      }

   @Override
   public void setDataInWorkSpace(WorkSpace workSpace)
      {
      }

   @Override
   public String setDialogTitle()
      {
      String text = "Bench Lab CNV";
      return CGHMessages.getPattern(31838, new String[] { text });
      }

   @Override
   public void showDataInDialog(WorkSpace workSpace)
      {
      // Saves the current selection first, because the next line overwrites it and dialogClosed
      // needs the old value to restore.
      workSpace.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, workSpace.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
      workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, CGHMessages.getMessage(81054));
      }

   /**
    * Method to validate and save changes in workspace.
    * 
    * @return boolean : true if all fields are filled and saved in workspace
    */

   private boolean saveChangesToWorkspace()
      {
      String url = urlText.getText().trim();
      String userName = userNametext.getText().trim();
      // The password is turned into a String and trimmed like the other fields, so leading or
      // trailing spaces are never stored.
      String pwd = new String(pwdText.getPassword()).trim();

      // Any blank field, including one of only spaces, shows a single message and stores nothing,
      // leaving the earlier workspace values untouched.
      if (((url.length() == 0) || (userName.length() == 0) || (pwd.length() == 0)))
         {
         String msg = CGHMessages.getPattern(31857, new String[] { "Fields" });
         CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), msg);
         return false;
         }
      else
         {
         // getLoginInfoPanel reads these same three keys to prefill the fields, so stored values
         // reappear the next time the dialog opens.
         ws.set(31743, url);
         ws.set(31744, userName);
         ws.set(31745, pwd);
         return true;
         }

      }

   @Override
   public void createUI(JPanel basePanel)
      {
      basePanel.setLayout(new BorderLayout());

      // Building the login panel also creates the text fields that the button handlers read.
      JPanel loginInfoPanel = getLoginInfoPanel();
      JPanel buttonpanel = getButtonpanel();

      basePanel.add(loginInfoPanel, BorderLayout.CENTER);
      basePanel.add(buttonpanel, BorderLayout.SOUTH);
      setUIManager(CGHUIManager.uiMgr);
      }

   /**
    * Gets the dialog's main panel which consists of all text fields to enter url, user name, password the user wants to log in to in order
    * send records to.
    * 
    * @return the dialog's main panel
    */
   private JPanel getLoginInfoPanel()
      {
      // Each field is prefilled from the value stored by an earlier save. The cast expects a
      // String under each key.
      urlLabel = new JLabel(CGHMessages.getMessage(6202) + " : ");
      urlText = new JTextField(45);
      urlText.setMinimumSize(new Dimension(300, 25));
      urlText.setText((String) ws.get(31743));

      userNameLable = new JLabel(CGHMessages.getMessage("USERNAME") + " : ");
      userNametext = new JTextField(25);
      userNametext.setMinimumSize(new Dimension(200, 25));
      userNametext.setText((String) ws.get(31744));

      pwdLabel = new JLabel(CGHMessages.getMessage("PASSWORD") + " : ");
      pwdText = new JPasswordField(25);
      pwdText.setMinimumSize(new Dimension(200, 25));
      pwdText.setText((String) ws.get(31745));

      JPanel basePanel = new JPanel(new GridBagLayout());
      basePanel.setBorder(new TitledBorder(""));

      basePanel.add(urlLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
      // Only the URL field fills its cell horizontally. The user name and password fields keep
      // their own widths because their fill is NONE, while weightx 1.0 gives column 1 all the
      // extra width.
      basePanel.add(urlText, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
            0, 0));
      basePanel.add(userNameLable, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
      basePanel.add(userNametext, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
      basePanel.add(pwdLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
            0));
      basePanel.add(pwdText, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
            0));
      return basePanel;
      }

   /**
    * Creates the button panel.
    * 
    * @return the button panel
    */
   private JPanel getButtonpanel()
      {

      JButton testButton = new JButton(CGHMessages.getMessage(31840));
      testButton.addActionListener(new ActionListener()
         {

         public void actionPerformed(final ActionEvent e)
            {
            // The glass pane and wait cursor stay on while the test runs, and the finally block
            // turns both off even if the test throws.
            dlg.getGlassPane().setVisible(true);
            dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Stays -1 if the test throws, which leads to the generic failure message below.
            int testMessageCode = -1;

            try
               {
               testMessageCode = CGHUtil.testConnectionInDetail(urlText.getText().trim(), userNametext.getText().trim(), pwdText.getText().trim());
               }
            catch (Exception ex)
               {
               objLogger.error(new CGHException(1000, ex).toString());
               }
            finally
               {
               dlg.setCursor(Cursor.getDefaultCursor());
               dlg.getGlassPane().setVisible(false);
               }

            String msg = "";

            // Codes 0 and 4 mean the connection test succeeded
            if ((testMessageCode == 0) || (testMessageCode == 4))
               {
               msg = CGHMessages.getMessage(31861);
               // A passing test also stores the credentials. Its boolean result is ignored, so a
               // blank field also shows the validation message next to the success message.
               saveChangesToWorkspace();
               }
            else
               {
               String str = null;
               // Codes 1, 2 and 3 each pick a specific reason, which is then wrapped in pattern
               // 32214. For example, code 2 takes the 83307 text with "Bench Lab CNV" filled in.
               // Any other code, including -1 from a failed test, leaves str null and gets the
               // generic message.
               if (testMessageCode == 1)
                  {
                  str = CGHMessages.getPattern(83306, new String[] { "Bench Lab CNV" });
                  }
               else if (testMessageCode == 2)
                  {
                  str = CGHMessages.getPattern(83307, new String[] { "Bench Lab CNV" });
                  }
               else if (testMessageCode == 3)
                  {
                  str = CGHMessages.getMessage(83305);
                  }

               if (str != null)
                  {
                  msg = CGHMessages.getPattern(32214, new String[] { str });
                  }
               else
                  {
                  msg = CGHMessages.getPattern(83350, new String[] { "Bench Lab CNV" });
                  }
               }

            String title = CGHMessages.getMessage(31862);
            // The outcome is shown as an information message whether the test passed or failed.
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), msg, title, JOptionPane.INFORMATION_MESSAGE);
            }
         });

      JButton saveButton = new JButton(CGHMessages.getMessage(31850));

      saveButton.addActionListener(new ActionListener()
         {
         public void actionPerformed(final ActionEvent e)
            {
            // False means a field was blank. The message has already been shown, and returning
            // keeps the dialog open so the user can fill in the field.
            boolean isNewLoginPwdDiff = saveChangesToWorkspace();

            if (!isNewLoginPwdDiff)
               {
               return;
               }

            uploadToCartagenia();

            // Also runs when recordList is null and no upload happened, so a valid save always
            // ends with this dialog closed.
            close();
            }
         });

      JButton cancelButton = new JButton(CGHMessages.getMessage(5123));
      cancelButton.addActionListener(new ActionListener()
         {
         public void actionPerformed(final ActionEvent arg0)
            {
            close();
            }
         });

      // TRAILING alignment groups the buttons at the trailing edge in Test, Save, Cancel order.
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
      buttonPanel.add(testButton);
      buttonPanel.add(saveButton);
      buttonPanel.add(cancelButton);
      return buttonPanel;
      }

   /** Upload to cartagenia. */
   private void uploadToCartagenia()
      {

      // Without records nothing is uploaded and no status dialog appears.
      if (recordList != null)
         {
         // Maps each row index to that record's status list for CartageniaStatusDialog. It stays
         // empty if the upload reports no success, which gives a status table with no rows.
         HashMap<Integer, ArrayList<String>> status = new HashMap<Integer, ArrayList<String>>();
         try
            {
            dlg.getGlassPane().setVisible(true);
            dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The upload command's inputs travel through the workspace, so all of them must be set
            // before callCommand.
            ws.set(CytoWorkspaceKeys.IS_UPLOAD_TO_CARTAGENIA_FROM_UI, true);
            ws.set(CytoWorkspaceKeys.UPLOAD_CARTAGENIA_RECORD_LIST, recordList);
            ws.set(CytoWorkspaceKeys.UPLOAD_CARTAGENIA_RECORD_NAME_LIST, jobNameList);

            // Clearing the status map first means a map left by an earlier upload cannot be read
            // as this upload's result.
            ws.set(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_STATUS_MAP, null);
            ws.set(CytoWorkspaceKeys.UPLOAD_RECORDS_TO, "Bench Lab CNV");
            callCommand(new String[] { "UPLOAD_TO_CARTAGENIA" });
            // Key 21177 is read as the success flag after the command. A null or false value skips
            // collecting statuses.
            Object isSuccess = ws.get(21177);
            if(isSuccess != null && (boolean)isSuccess)
              {
                 HashMap<Integer, ArrayList<String>> uploadStatusList = (HashMap<Integer, ArrayList<String>>) ws
                       .get(CytoWorkspaceKeys.CARTAGENIA_UPLOAD_STATUS_MAP);
                                          
                 // Statuses are keyed by position in recordList, not by record id, so the third
                 // record becomes row 2. A record missing from the map gets a null entry, which
                 // the status table shows as blank cells. An exception here is caught below, and
                 // the rows filled so far are kept.
                 int i=0;
                 for (Record record : recordList)
                    {
                    ArrayList<String> recordStatus = uploadStatusList.get(record.getRecordId());
                    status.put(i, recordStatus);
                    i++;
                    }
              }
            }
         catch (Exception ex)
            {
            objLogger.error(new CGHException(1000, ex).toString());
            }
         finally
            {
            // Restores the cursor and hides the glass pane even when the upload throws.
            dlg.setCursor(Cursor.getDefaultCursor());
            dlg.getGlassPane().setVisible(false);
            }
         // The login dialog closes before the status dialog opens. The status dialog is shown even
         // when the upload failed.
         close();
         final CartageniaStatusDialog statusDialog = new CartageniaStatusDialog(status);

         try
            {
            statusDialog.display();
            }
         catch (final Exception ex)
            {
            objLogger.error(new CGHException(1000, ex).toString());
            }
         }

      }
   }
