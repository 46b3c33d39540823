/*
 * Lets the user pick a file, map its columns in a table-import dialog to six allocation fields,
 * and turns each selected row into an FxAllocation. Rows that pass isEntryValid are returned; each
 * other row adds a message to the caller's errors list.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.fa.view.tableimport.TableImportDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public class FxAllocationUtils
{
     public static List<FxAllocation> importAllocations(Component parent, List<String> errors)
     {
          // Each name becomes a string column definition. The dialog's selected columns are later
          // matched back to these names by title.
          final String[] colNames = new String[]
          {
               "Account",
                    "Side",
                    "Ccy Amount",
                    "Ccy",
                    "Contra",
                    "Tenor"
          };
          final TIColumnDefinitions colDefs = new TIColumnDefinitions();
          for (String colName : colNames)
          {
               colDefs.addDefinition(new TIColumnDefinitionEntry(colName, TIColumnDefinitionEntry.TIColumnDefinitionType.STRING, true, false, false));
          }

          final List<FxAllocation> allocs = new ArrayList<FxAllocation>();

          // A null result skips the dialog and returns an empty list. The list is also empty when
          // the dialog closes without OK.
          String data = ViewUtil.fileDialog((Container) parent);
          if (data != null)
          {
               final TableImportDialog dlg = new TableImportDialog((Container) parent, colDefs, data);
               dlg.setResizable(true);
               dlg.setVisible(true);
               if (dlg.getOkButtonClicked())
               {
                    TIColumnDefinitionEntry[] columns = dlg.getSelectedColumns();
                    List<String> entries[] = dlg.getSelectedRowData();
                    int lineCount = 1;

                    for (int row = dlg.getStartingRow(); row < entries.length; row++)
                    {
                         final FxAllocation alloc = new FxAllocation();
                         // Columns whose title matches none of the names are ignored. If two
                         // columns share a title, the later column's value wins.
                         for (int col = 0; col < columns.length; col++)
                         {
                              if (columns[col].getTitle().equals(colNames[0]))
                                   alloc.setAccount(entries[row].get(col));
                              else if (columns[col].getTitle().equals(colNames[1]))
                                   alloc.setSide(entries[row].get(col));
                              else if (columns[col].getTitle().equals(colNames[2]))
                                   alloc.setAmountString(entries[row].get(col));
                              else if (columns[col].getTitle().equals(colNames[3]))
                                   alloc.setCcy(entries[row].get(col));
                              else if (columns[col].getTitle().equals(colNames[4]))
                                   alloc.setContra(entries[row].get(col));
                              else if (columns[col].getTitle().equals(colNames[5]))
                                   alloc.setTenor(entries[row].get(col));
                         }
                         StringBuffer sb = new StringBuffer();
                         if (alloc.isEntryValid(sb))
                         {
                              allocs.add(alloc);
                         }
                         else
                         {
                              // Each invalid row adds one entry holding the validator's text, so
                              // the caller must pass a non-null list that can be modified.
                              errors.add("Line #" + lineCount + " - \r\n" + sb.toString() + "\r\n");
                         }
                         lineCount++;
                    }
               }
          }
          return allocs;
     }

}
