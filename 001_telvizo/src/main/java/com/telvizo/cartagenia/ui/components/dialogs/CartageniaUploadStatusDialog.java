/*
 * Shows the stored upload log of one record in a read-only, word-wrapping text area, with the
 * status text appended to the title. When that status matches message 31851, ignoring case, a
 * Retry button opens CartageniaLoginDialog for just this record and its job name. It then reloads
 * the log and closes this dialog. The log is read from the persistence layer by record id each
 * time it is shown.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * Dialog which shows the Cartagenia upload log of a record.
 *
 */
public class CartageniaUploadStatusDialog extends CGHDialog
   {

   /** Logger for the class. */
   protected static final Logger objLogger = Logger.getLogger(
      CartageniaUploadStatusDialog
         .class
         .getName());

   /** The value. */
   String value     = null;
   /**
    * Taken from the record in the constructor. Both log lookups are skipped when it is null.
    */
   String recordID  = null;
   Record record    = null;
   String jobName   = null;

   /**
    * Constructor.
    *
    * @param value
    *           the value to display
    * @param record
    *           the record
    * @param jobName
    *           the job name
    */
   public CartageniaUploadStatusDialog(final String value, final Record record, final String jobName)
      {
      super();
      this.value = value;
      this.record = record;
      // The record must not be null, since its id is read here at once.
      this.recordID = record.getRecordId();
      this.jobName = jobName;

      }

   public boolean closeOnSuccess()
      {
      return false;
      }

   public void dialogClosed()
      {
      }

   public void dialogClosing()
      {
      }

   @Override
   public Dimension getDialogSize()
      {
      dlg.setResizable(true);
      return new Dimension(600, 400);
      }

   @Override
   public void setDataInWorkSpace(WorkSpace workSpace)
      {
      }

   @Override
   public String setDialogTitle()
      {
      String title = CGHMessages.getMessage(31853);
      if (value != null)
         {
         // A null value leaves the title as the plain message text, with no trailing space.
         title += " " + value;
         }
      return title;
      }

   @Override
   public void showDataInDialog(WorkSpace workSpace)
      {
      }

   @Override
   public void createUI(final JPanel basePanel)
      {
      basePanel.setLayout(new BorderLayout());
      final JTextArea textarea = new JTextArea();
      textarea.setWrapStyleWord(true);
      textarea.setLineWrap(true);
      textarea.setAutoscrolls(true);
      textarea.setEditable(false);
      textarea.setDoubleBuffered(true);
      textarea.setBackground(new Color(255, 255, 225));
      textarea.setText("");

      if (recordID != null)
         {
         // The second argument is passed as null. Each returned string becomes one line of the
         // text area, and a null result leaves the area empty.
         ArrayList<String> log = AbstractPersistenceType.getInstance().getCartageniaUploadLog(recordID, null);
         if (log != null)
            {
            objLogger.debug("log found for record:" + recordID);
            for (String ss : log)
               {
               textarea.append(ss + "\n");
               }
            }
         }
      textarea.setBackground(Color.white);

      // No horizontal scroll bar is needed because the text area wraps long lines at word
      // boundaries.
      final JScrollPane scrollPane = new JScrollPane(textarea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setBorder(null);
      scrollPane.setBackground(Color.WHITE);
      basePanel.add(scrollPane, BorderLayout.CENTER);

      final JPanel panel = new JPanel();
      // Retry is offered only for this one status text. Every other status gets just the Close
      // button.
      if (value != null && value.equalsIgnoreCase(CGHMessages.getMessage(31851)))
         {
         final JButton retryButton = new JButton(CGHMessages.getMessage(31847));
         retryButton.addActionListener(new ActionListener()
            {
            public void actionPerformed(final ActionEvent e)
               {
               // The login dialog receives one-element lists, so only this record is uploaded,
               // with its job name at the same index.
               ArrayList<Record> recordsToUpload = new ArrayList<Record>();
               recordsToUpload.add(record);
               ArrayList<String> jobNames = new ArrayList<String>();
               jobNames.add(jobName);
               CartageniaLoginDialog dlg = new CartageniaLoginDialog(recordsToUpload, jobNames);
               try
                  {
                  dlg.display();
                  // After the login dialog's display() returns, the area is cleared and the log
                  // read again.
                  textarea.setText("");
                  ArrayList<String> log = null;
                  if (recordID != null)
                     {
                     log = AbstractPersistenceType.getInstance().getCartageniaUploadLog(recordID, null);
                     if (log != null)
                        {
                        objLogger.debug("log found for record:" + recordID);
                        for (String ss : log)
                           {
                           textarea.append(ss + "\n");
                           }
                        }
                     }
                  }
               catch (Exception ex)
                  {
                  objLogger.error(new CGHException(1000, ex).toString());
                  }
               finally
                  {
                  // This dialog closes after a retry whether or not the retry threw.
                  close();
                  }

               }
            });

         panel.add(retryButton);
         }
      final JButton closeButton = new JButton(CGHMessages.getMessage(5009));
      closeButton.addActionListener(event -> close());
      panel.add(closeButton);
      basePanel.add(panel, BorderLayout.SOUTH);
      }

   }
