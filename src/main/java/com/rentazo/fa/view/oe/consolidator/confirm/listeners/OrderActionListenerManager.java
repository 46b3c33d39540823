package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;

import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Hub listener for tablemodels that the OE confirm panel needs to respond to.
 */
public class OrderActionListenerManager
   implements TableModelListener, ListSelectionListener
{

   private ArrayList<ConfirmPanelTableModelListener> listeners = new ArrayList<ConfirmPanelTableModelListener>();
   private OrderConfirmPanel view;
   private boolean enabled = true;

   public void addTableModelListener(ConfirmPanelTableModelListener listener)
   {
      if (listener != null)
         listeners.add(listener);
   }

   public void removeTableModelListener(ConfirmPanelTableModelListener listener)
   {
      if (listener != null)
         listeners.remove(listener);
   }

   /**
    * Events that arrive while listeners are running are dropped, not queued. This stops a
    * listener's own model edits from recursing back through every listener.
    */
   public void tableChanged(TableModelEvent e)
   {
      //return if the listener is currently processing an event - avoid loops and recursing events
      if (!enabled)
         return;

      enabled = false; //turn this off in case one of the listeners modifies the model
      for (ConfirmPanelTableModelListener listener : listeners)
      {
         // The current view is pushed before every event, so listeners never hold a stale panel.
         listener.setView(view);
         listener.tableChanged(e);
      }
      enabled = true;
   }

   public OrderConfirmPanel getView()
   {
      return view;
   }

   public void setView(OrderConfirmPanel view)
   {
      this.view = view;
   }

   /**
    * Selection events have no reentrancy guard.
    */
   public void valueChanged(ListSelectionEvent evt)
   {
      for (ConfirmPanelTableModelListener listener : listeners)
      {
         listener.setView(view);
         listener.valueChanged(evt);
      }
   }

   /**
    * Detaches the view from this manager and every listener, then drops the listener list.
    */
   public void cleanup()
   {
      setView(null);
      for (ConfirmPanelTableModelListener listener : listeners)
      {
         listener.setView(null);
      }
      listeners.clear();
      listeners = null;
   }
}
