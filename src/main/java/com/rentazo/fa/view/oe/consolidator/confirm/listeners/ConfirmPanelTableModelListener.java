/*
 * Base class for listeners that take both table-model and list-selection events on behalf of an
 * order confirm panel.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;

import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

public abstract class ConfirmPanelTableModelListener
   implements TableModelListener, ListSelectionListener
{

   /**
    * OrderActionListenerManager sets this before each event it forwards, and it may be null.
    */
   protected OrderConfirmPanel view;

   public OrderConfirmPanel getView()
   {
      return view;
   }

   public void setView(OrderConfirmPanel view)
   {
      this.view = view;
   }
}
