/*
 * Receives order confirm state changes. Every callback gets the whole OrderConfirmModel, and
 * cleanup runs when the controller is cleaned up.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmModel;

public interface OrderConfirmListener
{
   void orderSelectionChanged(OrderConfirmModel model);
   void orderCheckedChanged(OrderConfirmModel model);
   void orderEnabledChanged(OrderConfirmModel model);
   void orderModeChanged(OrderConfirmModel model);

   void cleanup();
}
