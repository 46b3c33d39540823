/*
 * Notified with the replaced row and the replacing row when orders merge. cleanup runs during
 * controller cleanup.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;

public interface OrderMergeListener
{
   void ordersMerged(OrderConfirmRow previous, OrderConfirmRow current);
   void cleanup();
}
