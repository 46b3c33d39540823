/*
 * Checks whether a table row or cell holds data marked as coming from Bloomberg, and holds the
 * warning text shown about exporting such data. For a row, the code first finds the row's
 * SymbolData according to the kind of table model, then checks that symbol's source attribute. For
 * a cell, it checks the cell object's field id with NBloombergConnection.
 */
package com.rentazo.fa.view.common.ui;

import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NBloombergConnection;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import javax.swing.table.TableModel;

public class BloomberExportPrintHelper
{
   public static final String BBG_EXPORT_WARNING = "Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.";

   /**
    * Tries model types in order: a QuoteTableModel symbol, an OELogTableModel row adaptor's
    * symbol, a DefaultEventTableModel tree node's first symbol, and otherwise a scan of the row's
    * cells. Returns null when none yields a symbol.
    */
   private static SymbolData getRowSymbolData(int row, TableModel tableModel)
   {
         SymbolData sd = null;
         if((tableModel instanceof QuoteTableModel))
         {
            sd = ((QuoteTableModel)tableModel).getSymbolAt(row);
         }
         else
         if((tableModel instanceof OELogTableModel))
         {
            MessageTableRowAdaptor rowAdaptor = ((OELogTableModel)tableModel).getRow(row);
            if(rowAdaptor != null)
            {
               sd = rowAdaptor.getSymbolData();
            }
         }
         else if((tableModel instanceof DefaultEventTableModel))
         {
            // Every element of this model is expected to be a TreeTableNode; any other type makes
            // the cast fail.
            TreeTableNode tableNode = (TreeTableNode)((DefaultEventTableModel)tableModel).getElementAt(row);
            if((tableNode != null) && tableNode.firstSymbolData().isPresent() )
            {
               sd = tableNode.firstSymbolData().get();
            }
         }
         else
         {
            // Scans columns left to right and uses the parent of the first SymbolAttributeData
            // cell found.
            for(int col=0;col<tableModel.getColumnCount();col++)
            {
               Object cellObject = tableModel.getValueAt(row, col);
               if(cellObject instanceof SymbolAttributeData)
               {
                  SymbolAttributeData attr = (SymbolAttributeData)cellObject;
                  sd = attr.getParent();
                  break;
               }
            }
         }
        return sd;
   }   
   
   public static boolean isBloombergSymbol(int row, TableModel tableModel)
   {
       return isBloombergSymbol(getRowSymbolData(row, tableModel));
   }
   
   /**
    * False for a null symbol or a missing attribute 4151. Otherwise true only when its text equals
    * "External" or "External (Delayed)", ignoring case, so "external" matches but "External
    * (Realtime)" does not.
    */
   public static boolean isBloombergSymbol(SymbolData sd)
   {
       if(sd != null)
       {
          StringAD mdSource = (StringAD)sd.getAttribute(4151) ;
          if(mdSource != null)
          {
             return mdSource.toString().equalsIgnoreCase("External (Delayed)") ||
                mdSource.toString().equalsIgnoreCase("External");
          }
       }
       return false;
   }
   
   public static boolean isBloombergField(Object cellObject)
   {
      // SymbolAttributeData uses the one-argument check, while ColumnValue and OEField pass an
      // extra true. Any other object, including null, gives false.
      if(cellObject instanceof SymbolAttributeData)
      {
         SymbolAttributeData attr = (SymbolAttributeData)cellObject;
         return NBloombergConnection.isBloombergField(attr.getID().getAttributeID());
      }
      else if (cellObject instanceof ColumnValue )
      {
            return NBloombergConnection.isBloombergField(((ColumnValue)cellObject).getField().getID(),true);
      }else if (cellObject instanceof OEField )
      {
            return NBloombergConnection.isBloombergField(((OEField)cellObject).getID(),true);
      }

      return false;
   }

}
