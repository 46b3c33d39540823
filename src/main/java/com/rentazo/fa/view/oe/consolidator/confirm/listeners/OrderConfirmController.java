/*
 * Coordinates an order confirm view. It owns the OrderConfirmModel and switches its mode between
 * execute, cancel and replace. It also holds the grouping strategy and the field preferences for
 * each key class, and forwards events to OrderConfirmListener and OrderMergeListener objects.
 * Per-row selection, enable and check changes are batched: the first one queues a single task on
 * the AWT event queue, and later ones only raise flags on the pending tracker. When the task runs,
 * it fires at most one notification of each kind. After cleanup the listener lists and preference
 * mappings are empty.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.ActionGroupPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.columns.OrderFieldsPreferenceModel;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroupStrategy;
import com.rentazo.fa.view.oe.consolidator.confirm.group.DestBrokerGroupKey;
import com.rentazo.fa.view.oe.consolidator.confirm.group.SideActionGroupKey;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.OrderModificationException;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.OrderModificationGuard;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class OrderConfirmController
{
   /**
    * The same listener can be added more than once here, and isListener matches by identity. This
    * differs from mergeListeners, which removes duplicates.
    */
   private final List<OrderConfirmListener> listeners;
   private final List<OrderMergeListener> mergeListeners;
   private final OrderConfirmModel model = new OrderConfirmModel();
   /**
    * Keyed by group key class, and only the two classes filled in by createFieldPreferenceMappings
    * have an entry.
    */
   private final Map<Class<?>,OrderFieldsPreferenceModel> fieldPreferenceMapping;
   private OrderActionListenerManager actionListenerManager;
   /**
    * Non-null only from the first batched change until its queued task runs.
    */
   private OrderStateTracker pendingStateTracker;
   private OrderModificationGuard orderChangeValidator;

   /**
    * Moves a listener from one controller to another and returns newController, so a caller can
    * write ctrl = replace(listener, ctrl, next). When both controllers are the same instance
    * nothing changes, and either controller may be null.
    */
   public static OrderConfirmController replace(OrderConfirmListener listener,
                                                OrderConfirmController oldController,
                                                OrderConfirmController newController)
   {
      if(oldController != newController)
      {
         if(oldController != null)
         {
            if(oldController.isListener(listener))
               oldController.removeListener(listener);
         }
         if(newController != null)
         {
            // The check keeps the listener from being registered twice, because addListener does
            // not check.
            if(!newController.isListener(listener))
               newController.addListener(listener);
         }
      }
      return newController;
   }

   public OrderConfirmController()
   {
      listeners = new ArrayList<OrderConfirmListener>();
      mergeListeners = new ArrayList<OrderMergeListener>();
      fieldPreferenceMapping = createFieldPreferenceMappings();
   }

   private Map<Class<?>, OrderFieldsPreferenceModel> createFieldPreferenceMappings()
   {
      final Map<Class<?>, OrderFieldsPreferenceModel> map = new HashMap<Class<?>, OrderFieldsPreferenceModel>();
      map.put(SideActionGroupKey.class, new OrderFieldsPreferenceModel(SideActionGroupKey.class));
      map.put(DestBrokerGroupKey.class, new OrderFieldsPreferenceModel(DestBrokerGroupKey.class));
      return map;
   }

   public OrderConfirmModel getModel()
   {
      return model;
   }

   public List<OrderConfirmRow> getAvailableOrders()
   {
      return getModel().getAvailableOrders();
   }

   /**
    * Keeps the order of getAvailableOrders, filtered to rows whose isSelected returns true.
    */
   public List<OrderConfirmRow> getAvailableSelectedOrders()
   {
      final List<OrderConfirmRow> avail = getAvailableOrders();
      final List<OrderConfirmRow> selected = new ArrayList<OrderConfirmRow>(avail.size());
      for (OrderConfirmRow order : avail)
      {
         if(order.isSelected())
            selected.add(order);
      }
      return selected;
   }

   /**
    * Compares by reference, not by equals.
    */
   public boolean isListener(OrderConfirmListener listener)
   {
      for (OrderConfirmListener current : listeners)
      {
         if(current == listener)
            return true;
      }
      return false;
   }


   /**
    * A listener added twice is notified twice for each event.
    */
   public void addListener(OrderConfirmListener listener)
   {
      if(listener != null)
      {
         listeners.add(listener);
      }
   }

   public void removeListener(OrderConfirmListener listener)
   {
      if(listener != null)
      {
         listeners.remove(listener);
      }
   }

   /**
    * Merge listeners are kept free of duplicates using equals.
    */
   public void addMergeListener(OrderMergeListener listener)
   {
      if(listener != null && !mergeListeners.contains(listener))
         mergeListeners.add(listener);
   }

   public void removeMergeListener(OrderMergeListener listener)
   {
      if(listener != null)
         mergeListeners.remove(listener);
   }

   public void notifyOrdersMerged(OrderConfirmRow previous, OrderConfirmRow current)
   {
      for (OrderMergeListener listener : mergeListeners)
      {
         listener.ordersMerged(previous, current);
      }
   }

   /**
    * Listener callbacks receive the whole model rather than the row that changed.
    */
   private void notifySelectionChanged()
   {
      for (OrderConfirmListener listener : listeners)
      {
         listener.orderSelectionChanged(model);
      }
   }

   private void notifyCheckedChanged()
   {
      for (OrderConfirmListener listener : listeners)
      {
         listener.orderCheckedChanged(model);
      }
   }

   private void notifyEnabledChanged()
   {
      for (OrderConfirmListener listener : listeners)
      {
         listener.orderEnabledChanged(model);
      }
   }

   private void notifyModeChanged()
   {
      for (OrderConfirmListener listener : listeners)
      {
         listener.orderModeChanged(model);
      }
   }

   public void setReplaceMode()
   {
      setMode(9);
   }

   public void setExecuteMode()
   {
      setMode(1);
   }

   public void setCancelMode()
   {
      setMode(4);
   }

   public boolean isReplaceMode()
   {
      return getMode() == 9;
   }

   public boolean isExecuteMode()
   {
      return getMode() == 1;
   }

   public boolean isCancelMode()
   {
      return getMode() == 4;
   }

   // 1 = execute, 4 = cancel, 9 = replace; other modes are ignored
   public void setMode(int mode)
   {
      switch (mode)
      {
         case 1:
         case 4:
         case 9:
            // Mode listeners are notified on every accepted call, even when the mode already has
            // that value.
            setModeImpl(mode);
            break;
      }
   }

   public int getMode()
   {
      return model.getMode();
   }

   private void setModeImpl(int mode)
   {
      model.setMode(mode);
      notifyModeChanged();
   }

   /**
    * Fires selection, checked and enabled notifications immediately. Any batch already queued is
    * unaffected and still fires when its task runs.
    */
   public void updateOrderStates()
   {
      updateOrderState(new OrderStateTracker(true, true, true));
   }

   private void updateOrderState(OrderStateTracker tracker)
   {
      if(tracker != null)
         tracker.notifyChanges();
   }

   /**
    * Adds or removes orderKey so the set matches currentValue, and reports whether membership
    * changed. For example, with the key absent, true adds it and returns true, and a repeat call
    * returns false.
    */
   private boolean changeState(String orderKey, HashSet<String> state, boolean currentValue)
   {
      final boolean oldValue = state.contains(orderKey);
      if(currentValue)
      {
         state.add(orderKey);
      }
      else
      {
         state.remove(orderKey);
      }
      return oldValue != currentValue;
   }

   public void notifySelectionChanged(OrderConfirmRow order)
   {
      notifyStateChange(order, true, false, false);
   }

   public void notifyCheckChanged(OrderConfirmRow order)
   {
      notifyStateChange(order, false, false, true);
   }

   public void notifyEnableChanged(OrderConfirmRow order)
   {
      notifyStateChange(order, false, true, false);
   }

   private void notifyStateChange(OrderConfirmRow order, boolean selected, boolean enabled, boolean checked)
   {
      // For example, a selection change, a check change and another selection change within one
      // event pass create one tracker and one task. That task then notifies selection once and
      // checked once.
      if(pendingStateTracker == null)
      {
         pendingStateTracker = new OrderStateTracker();
         EventQueue.invokeLater(new Runnable(){
            public void run()
            {
               processPendingStateChanges();
            }
         });
      }

      pendingStateTracker.addSelection(selected);
      pendingStateTracker.addEnabled(enabled);
      pendingStateTracker.addCheckbox(checked);
   }

   private void processPendingStateChanges()
   {
      final OrderStateTracker tracker = pendingStateTracker;
      // The field is cleared before notifying. A change raised by a listener during notification
      // therefore starts a new batch instead of being folded into the one being processed.
      pendingStateTracker = null;

      updateOrderState(tracker);
   }

   public OrderActionListenerManager getActionListenerManager()
   {
      return actionListenerManager;
   }

   public void setActionListenerManager(OrderActionListenerManager actionListenerManager)
   {
      this.actionListenerManager = actionListenerManager;
   }

   /**
    * An inner class, so that notifyChanges can call the controller's private notify methods.
    */
   private class OrderStateTracker
   {
      private boolean enableChanged;
      private boolean selectionChanged;
      private boolean checkboxChanged;

      private OrderStateTracker()
      {
         this(false, false, false);
      }

      private OrderStateTracker(boolean enabled, boolean selection, boolean checkbox)
      {
         enableChanged = enabled;
         selectionChanged = selection;
         checkboxChanged = checkbox;
      }

      /**
       * Notifications go out in the order selection, checked, enabled.
       */
      private void notifyChanges()
      {
         if(selectionChanged)
         {
            OrderConfirmController.this.notifySelectionChanged();
         }
         if(checkboxChanged)
         {
            OrderConfirmController.this.notifyCheckedChanged();
         }
         if(enableChanged)
         {
            OrderConfirmController.this.notifyEnabledChanged();
         }
      }

      private void addEnabled(boolean b)
      {
         // Flags only go from false to true, and a tracker is replaced rather than reset.
         enableChanged = enableChanged || b;
      }

      private void addSelection(boolean b)
      {
         selectionChanged = selectionChanged || b;
      }

      private void addCheckbox(boolean b)
      {
         checkboxChanged = checkboxChanged || b;
      }
   }

   /**
    * Gives order type 4, the cancel code, to the selected rows among those passed in. No listener
    * is notified here.
    */
   public void cancelOrders(List<OrderConfirmRow> orderConfirmRows)
   {
      final List<OrderConfirmRow> selectedOrders = OrderConfirmModel.getSelectedOrderConfirmRows(orderConfirmRows);
      for (OrderConfirmRow selectedOrder : selectedOrders)
      {
         selectedOrder.setOrderType(4);
      }
   }

   public OrderModificationGuard getOrderChangeValidator()
   {
      return orderChangeValidator;
   }

   public void setOrderChangeValidator(OrderModificationGuard orderChangeValidator)
   {
      this.orderChangeValidator = orderChangeValidator;
   }

   public boolean validateChange(OrderConfirmRow order, int key, Object value)
      throws OrderModificationException
   {
      // With no validator every change is accepted. A validator may refuse a change by returning
      // false or by throwing OrderModificationException.
      return orderChangeValidator == null ? true : orderChangeValidator.validate(order, key, value);
   }

   public OrderFieldsPreferenceModel getFieldPreferences()
   {
      final ActionGroupStrategy strat = getGroupingStrategy();
      // A missing strategy or key class falls back to SideActionGroupKey. A SideGroupStrategy
      // yields the side preferences, while a key class that is not in the map yields null.
      Class<?> key = strat == null ? SideActionGroupKey.class : strat.getKeyClass();
      if(key == null)
         key = SideActionGroupKey.class;
      return fieldPreferenceMapping.get(key);
   }

   public ActionGroupStrategy getGroupingStrategy()
   {
      return model.getGroupingStrategy();
   }

   public void setGroupingStrategy(ActionGroupStrategy groupingStrategy)
   {
      model.setGroupingStrategy(groupingStrategy);
   }

   public void cleanupListenersForRegroup()
   {
      final ArrayList<OrderConfirmListener> listToRemove = new ArrayList<OrderConfirmListener>(0);
      // Panels are collected first and removed afterwards, because removing from listeners inside
      // this loop would make its iterator fail.
      for (final OrderConfirmListener listener : listeners)
      {
         if (listener instanceof ActionGroupPanel)
            listToRemove.add(listener);
      }
      for (final OrderConfirmListener listener : listToRemove)
      {
         listeners.remove(listener);
      }
   }

   public void cleanup()
   {
      if(actionListenerManager != null)
      {
         // The action listener manager clears and drops its own listeners before it is released.
         actionListenerManager.cleanup();
         actionListenerManager = null;
      }
      // With the tracker cleared, an already queued task finds nothing to process and notifies no
      // one.
      pendingStateTracker = null;
      orderChangeValidator = null;
      if(model != null)
         model.cleanup();
      if(listeners != null)
      {
         // Each listener gets its own cleanup call before the list is emptied.
         for (OrderConfirmListener modelListener : listeners)
         {
            modelListener.cleanup();
         }
         listeners.clear();
      }
      if(mergeListeners != null)
      {
         for (OrderMergeListener mergeListener : mergeListeners)
         {
            mergeListener.cleanup();
         }
         mergeListeners.clear();
      }
      if(fieldPreferenceMapping != null)
         fieldPreferenceMapping.clear();
   }
}
