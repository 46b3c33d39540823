/*
 * Keeps the column header heights of a tree table and a freeze table equal. The constructor adds
 * one shared column model listener to both tables, links each table back to this object, and
 * equalizes the heights once. After that, a column margin change in either model equalizes them
 * again. cleanup removes the listener and the back-links and drops the references.
 */
package com.rentazo.fa.view.tm.table;

import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * @description Listens to changes in the linked TableModels to capture relative changes.
 */

public class FreezeTableLink
{

  private TreeTMTable basketTable;
  private FreezeTMTable freezeTable;
  TableColumnModelListener listener;


  public enum LINK_MESSAGE
  {
    HEIGHT;
  }


  public FreezeTableLink(TreeTMTable iBasketTable, FreezeTMTable iFreezeTable)
  {
    basketTable = iBasketTable;
    freezeTable = iFreezeTable;

    listener = new TableColumnModelListener()
    {


      @Override
      public void columnAdded(TableColumnModelEvent e)
      {
      }

      @Override
      public void columnMarginChanged(ChangeEvent e)
      {
        // The same listener instance is on both column models, so a margin change in either table
        // re-syncs both headers.
        linkHeaderHeights();
      }

      @Override
      public void columnMoved(TableColumnModelEvent e)
      {

      }

      @Override
      public void columnRemoved(TableColumnModelEvent e)
      {

      }

      @Override
      public void columnSelectionChanged(ListSelectionEvent e)
      {

      }

    };


    basketTable.getColumnModel().addColumnModelListener(listener);
    freezeTable.getColumnModel().addColumnModelListener(listener);

    basketTable.setFreezeTableLink(this);
    freezeTable.setTableLinker(this);


    // Runs once here so the heights match before any margin event arrives.
    linkHeaderHeights();
  }

  /**
   * @description Determines which header is taller and then resets the header height on both the tables
   */

  private void linkHeaderHeights()
  {

    // Both tables take the larger height; for example, heights 20 and 34 leave both headers at 34.
    int maxHeight = Math.max(basketTable.calculateCurrentHeaderHeight(), freezeTable.calculateCurrentHeaderHeight());

    basketTable.setCurrentHeight(maxHeight);
    freezeTable.setCurrentHeight(maxHeight);

  }


  /**
   * @description Removes references for GC
   */
  public void cleanup()
  {

    TreeTMTable tempBasket = basketTable;
    FreezeTMTable tempFreeze = freezeTable;

    // Each field is nulled before its listener and link are removed, so a second cleanup call
    // skips both blocks.
    if (tempBasket != null)
    {
      basketTable = null;
      tempBasket.getColumnModel().removeColumnModelListener(listener);
      tempBasket.clearFreezeTableLink();
    }

    if (tempFreeze != null)
    {
      freezeTable = null;
      tempFreeze.getColumnModel().removeColumnModelListener(listener);
      tempFreeze.clearTableLink();
    }

    listener = null;
    tempBasket = null;
    tempFreeze = null;
  }

}
