/*
 * Shows a read-only table with one row per uploaded record. Each row holds a running number
 * followed by up to four status strings from the list stored for that row. The data is a map from
 * zero-based row index to a string list. It is either given to the constructor or read from
 * workspace key 31832, which dialogClosed removes. The title names the upload target that the
 * workspace holds under UPLOAD_RECORDS_TO.
 */
package com.telvizo.cartagenia.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The Dialog to provide the status of uploading to Cartagenia.
 * 
 */
public class CartageniaStatusDialog extends CGHDialog
   {
   /** Status. */
   private HashMap<Integer, ArrayList<String>> data = null;

   WorkSpace ws = WorkSpace.getInstance();

   /**
    * Default Constructor.
    */
   public CartageniaStatusDialog()
      {
      // With nothing under key 31832, an empty map is used, giving a table with no rows.
      HashMap<Integer, ArrayList<String>> temp = (HashMap<Integer, ArrayList<String>>) WorkSpace.getInstance().get(31832);
      if (temp != null)
         {
         data = (HashMap<Integer, ArrayList<String>>) temp;
         }
      else
         {
         data = new HashMap<Integer, ArrayList<String>>();
         }
      }

   /**
    * Constructor.
    * 
    * @param dlgData The status
    */
   public CartageniaStatusDialog(final HashMap<Integer, ArrayList<String>> dlgData)
      {
      // Stored as given. A null map still works, because the table model checks for it and shows
      // zero rows.
      data = dlgData;
      }

   public boolean closeOnSuccess()
      {
      return true;
      }

   public void dialogClosed()
      {
      //Removing status from workspace
      WorkSpace.getInstance().remove(31832);
      }

   public void dialogClosing()
      {
      }

   @Override
   public Dimension getDialogSize()
      {
      try
         {
         // The height is 300 while the stacked view is open and 400 otherwise. An exception from
         // the check is ignored and gives 400.
         if (CGHUtil.isStackedViewOpen())
            {
            return new Dimension(900, 300);
            }
         }
      catch (Exception e)
         {
         }
      return new Dimension(900, 400);
      }

   @Override
   public void setDataInWorkSpace(WorkSpace workSpace)
      {
      }

   @Override
   public String setDialogTitle()
      {
      // Any other value, including none, gives the "Alissa Interpret" title.
      if ("Bench Lab CNV".equals(ws.get(CytoWorkspaceKeys.UPLOAD_RECORDS_TO)))
         {
         return CGHMessages.getPattern(31856, new String[] { "Bench Lab CNV" });
         }

      return CGHMessages.getPattern(31856, new String[] { "Alissa Interpret" });
      }

   @Override
   public void showDataInDialog(WorkSpace workSpace)
      {
      }

   @Override
   public void createUI(final JPanel basePanel)
      {
      dlg.setResizable(true);

      final JTable table = new JTable()
         {
            @Override
            public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column)
               {
               Component component = super.prepareRenderer(renderer, row, column);
               if (component instanceof JComponent)
                  {
                  JComponent jc = (JComponent) component;

                  // Tooltip shows the full text of the last column
                  final int column_num = 4;
                  if (column == column_num)
                     {
                     // The cast assumes the renderer for column 4 is a JLabel. An empty text gives
                     // no tooltip at all.
                     String tooltip = ((JLabel) jc).getText();
                     jc.setToolTipText(
                        tooltip.isEmpty() ? null : tooltip);
                     }
                  else
                     {
                     // Renderer components are reused across cells, so the tooltip must be cleared
                     // here, or a column 4 tooltip would carry over to other columns.
                     jc.setToolTipText(null);
                     }
                  }
               return component;
               }
         };

      table.setModel(new CartageniaTableModel());
      final TableColumnModel cm = table.getColumnModel();
      table.getTableHeader().setReorderingAllowed(false);
      // Column 0 holds only the row number, so it is capped at 25 pixels. Column 4 always keeps at
      // least 330.
      final TableColumn column = cm.getColumn(0);

      column.setPreferredWidth(25);
      column.setMaxWidth(25);

      final TableColumn recordStatus = cm.getColumn(4);
      recordStatus.setPreferredWidth(330);
      recordStatus.setMinWidth(330);

      table.setRowHeight(70);

      CGHUtil.setHeaderRendererForTable(table, false);

      final JScrollPane sp = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      final JButton closeButton = new JButton(CGHMessages.getMessage(5009));
      closeButton.setMnemonic(KeyEvent.VK_C);
      closeButton.addActionListener(event -> close());
      basePanel.setLayout(new GridBagLayout());
      // Anchor 10 is GridBagConstraints.CENTER and 13 is EAST. The table fills the panel, and the
      // Close button sits at the right below it.
      basePanel.add(sp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 10, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
      basePanel.add(closeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 13, GridBagConstraints.NONE, new Insets(2, 2, 4, 4), 0, 0));
      }

   /**
    * Table model for the status dialog.
    */
   class CartageniaTableModel extends AbstractTableModel
      {
      /**
       * SerialNumber.
       */
      private static final long serialVersionUID = 5768820066695566397L;

      /**
       * Five names give five columns: column 0 is the row number, and columns 1 to 4 show list
       * entries 0 to 3.
       */
      private String[] columnNames = { CGHMessages.getMessage(81245), CGHMessages.getMessage(81475), CGHMessages.getMessage(81397), CGHMessages.getMessage(81660), CGHMessages.getMessage(81661) };

      public int getColumnCount()
         {
         return columnNames.length;
         }

      @Override
      public String getColumnName(final int column)
         {
         return columnNames[column];
         }

      public String[] getAllColumnNames()
         {
         return columnNames;
         }

      public int getRowCount()
         {
         if (data != null)
            {
            // One row per map entry. Rows are looked up by keys 0 to size minus 1, so the map is
            // expected to use exactly those keys.
            return data.size();
            }
         return 0;
         }

      public Object getValueAt(final int row, final int column)
         {
         if (data != null)
            {
            if (data.size() > row)
               {
               if (column == 0)
                  {
                  // Row numbers start at 1, so row 0 displays 1.
                  return row + 1;
                  }

               // The int row is boxed to an Integer key. A missing key, or a list too short for
               // the column, gives an empty string; for example, column 4 with a three-item list
               // needs index 3 and shows nothing.
               ArrayList<String> rowData = data.get(row);
               if (rowData != null)
                  {
                  if (rowData.size() > (column - 1))
                     {
                     return rowData.get(column - 1);
                     }
                  }
               }
            }
         return "";
         }
      }
   }
