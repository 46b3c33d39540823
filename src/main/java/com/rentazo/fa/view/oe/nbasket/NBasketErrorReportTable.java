/*
 * Displays basket problems as a two-column table of row number and error text inside a scroll
 * pane. The private model keeps its columns as a sorted list of column IDs and its rows as a list
 * of BasketErrorRow values. addData appends, sortData orders by row number and clearTable empties
 * the list, and each fires a change event so the table repaints. cleanup drops the model, so it
 * must be the last call on the panel.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class NBasketErrorReportTable extends JPanel
{
   private static final long serialVersionUID = 1L;

   public static final String ROW_COLUMN_STRING = NBasketFrame.theStringBundle.getString("BERT_Row");
   public static final String ERROR_COLUMN_STRING = NBasketFrame.theStringBundle.getString("BERT_Error");

   private BasketErrorReportTableModel model;

   public NBasketErrorReportTable()
   {
      addComponents();
   }

   public void addData(int problemRow, String problemDescription)
   {
      model.addRow(new BasketErrorRow(problemRow, problemDescription));
   }

   public void sortData()
   {
      model.sortRowData();
   }

   public void clearTable()
   {
      model.clearTable();
   }

   private void addComponents()
   {

      JPanel mainPanel = new JPanel(new BorderLayout());

      model = new BasketErrorReportTableModel();
      NTable errorTable = new NTable(model);
      JScrollPane scrollPane = new JScrollPane(errorTable);

      model = (BasketErrorReportTableModel) errorTable.getModel();

      errorTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      errorTable.setColumnSelectionAllowed(false);
      // Must be set before the addColumn calls below. Each of them fires a structure change, and
      // with this flag the table rebuilds its columns from the model.
      errorTable.setAutoCreateColumnsFromModel(true);
      errorTable.setFont(LAFSettings.getDialogFont());
      NSwingUtils.initRowHeight(errorTable, LAFSettings.getDialogFont());

      // The model starts with no columns. These two calls create the row and error columns, which
      // is why getColumn(0) and getColumn(1) are valid only afterwards.
      model.addColumn(BasketErrorReportTableModel.ROW_INDEX);
      model.addColumn(BasketErrorReportTableModel.DESCRIPTION_INDEX);

      TableColumn rowColumn = errorTable.getColumnModel().getColumn(0);
      TableColumn descriptionColumn = errorTable.getColumnModel().getColumn(1);
      rowColumn.setPreferredWidth(ScaleUtil.deriveSize(50));
      descriptionColumn.setPreferredWidth(ScaleUtil.deriveSize(630));

      mainPanel.add(scrollPane, BorderLayout.CENTER);

      setLayout(new BorderLayout());
      add(mainPanel, BorderLayout.CENTER);
   }

   public void cleanup()
   {
      // A second call finds the model null and does nothing. After cleanup, addData, sortData and
      // clearTable have no model to use.
      if (model != null)
      {
         model.clearTable();
         model = null;
      }
   }

   private class BasketErrorReportTableModel extends AbstractTableModel
   {
      private static final long serialVersionUID = 1L;

      public static final int ROW_INDEX = 0;
      public static final int DESCRIPTION_INDEX = 1;
      public static final int NUM_COLS = 2;
      /**
       * Kept sorted ascending and free of duplicates by addColumn; a column's display position is
       * its index in this list.
       */
      private NIntVector columnIDs = new NIntVector();

      private List<BasketErrorRow> rowData = new ArrayList<BasketErrorRow>();

      public BasketErrorReportTableModel()
      {

      }

      public void clearTable()
      {
         rowData.clear();
         fireTableDataChanged();
      }

      public void addRow(BasketErrorRow errorRow)
      {
         rowData.add(errorRow);
         fireTableDataChanged();
      }

      /**
       * Sorts in place and fires a table data change event.
       */
      public void sortRowData()
      {
         Collections.sort(rowData, new BasketErrorRowComparator());
         fireTableDataChanged();
      }

      private int columnIndex(int columnID)
      {
         int foundIndex = -1;

         // Stops at the first match; -1 means the ID is not present.
         for (int i = 0; (i < columnIDs.size()) && (foundIndex == -1); ++i)
         {
            int cIDInteger = columnIDs.elementAt(i);

            if (cIDInteger == columnID)
            {
               foundIndex = i;
            }
         }

         return foundIndex;
      }

      private boolean columnExists(int columnID)
      {
         boolean bExists = false;

         int columnIndex = columnIndex(columnID);

         if (columnIndex != -1)
         {
            bExists = true;
         }

         return bExists;
      }

      /**
       * Adding an existing ID does nothing. Otherwise the ID goes before the first larger one, so
       * adding 0 to [1] gives [0, 1], and adding 1 to [0] appends it.
       */
      public void addColumn(int columnID)
      {
         if (!columnExists(columnID))
         {
            int insertIndex = columnIDs.size();

            for (int i = 0; i < columnIDs.size(); ++i)
            {
               int intID = columnIDs.elementAt(i);

               if (columnID < intID)
               {
                  insertIndex = i;
                  break;
               }
            }

            columnIDs.insertElementAt(columnID, insertIndex);
            fireTableStructureChanged();
         }
      }

      public int getColumnID(int column)
      {
         return columnIDs.elementAt(column);
      }

      public String getColumnName(int columnIndex)
      {
         int columnID = getColumnID(columnIndex);
         String returnString = null;

         switch (columnID)
         {
            case ROW_INDEX:
               returnString = ROW_COLUMN_STRING;
               break;
            case DESCRIPTION_INDEX:
               returnString = ERROR_COLUMN_STRING;
               break;
            // An unknown ID leaves the header null.
            default:
         }

         return returnString;
      }

      public int getColumnCount()
      {
         return columnIDs.size();
      }

      public int getRowCount()
      {
         return rowData.size();
      }

      public Object getValueAt(int rowIndex, int columnIndex)
      {
         BasketErrorRow row = rowData.get(rowIndex);

         // Switches on the display position against the ID constants. This works because IDs 0 and
         // 1 are both present and sorted, so each sits at its own position.
         switch (columnIndex)
         {
            case ROW_INDEX:
               int rowNo = row.getRowNum();
               // Row number 0 shows as an empty cell; any other number is returned as an Integer.
               return (rowNo == 0 ? "" : rowNo);
            case DESCRIPTION_INDEX:
               return row.getDescription();
            default:
               return null;
         }
      }
   }

   private class BasketErrorRow
   {
      private int rowNum;

      private String description;

      public BasketErrorRow(int rowNum, String description)
      {
         this.rowNum = rowNum;
         this.description = description;
      }

      public int getRowNum()
      {
         return rowNum;
      }

      public String getDescription()
      {
         return description;
      }
   }

   /**
    * Orders by row number ascending. Collections.sort is stable, so errors for the same row keep
    * the order in which they were added.
    */
   private static class BasketErrorRowComparator implements Comparator<BasketErrorRow>
   {
      public int compare(BasketErrorRow o1, BasketErrorRow o2)
      {
         if (o1.getRowNum() > o2.getRowNum())
         {
            return 1;
         }
         else if (o1.getRowNum() < o2.getRowNum())
         {
            return -1;
         }
         else
         {
            return 0;
         }
      }
   }
}
