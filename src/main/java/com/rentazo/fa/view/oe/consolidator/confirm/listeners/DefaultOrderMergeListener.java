/*
 * Carries a merged order's state over to its replacement row. The new row is added to its
 * controller's model and takes the previous row's checked and selected flags. Its enabled flag is
 * copied as well, except in replace mode. In replace mode the row is enabled only if field 37 of
 * its forwarding message is positive.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;

public class DefaultOrderMergeListener
   implements OrderMergeListener
{
   public void ordersMerged(OrderConfirmRow previous, OrderConfirmRow current)
   {
      //copy info from previous to current
      OrderConfirmController ctrl = current.getController();
      ctrl.getModel().addOrder(current);
      current.setChecked(previous.isChecked(), true);
      current.setSelected(previous.isSelected());

      boolean enabled = getNewEnabledValue(previous, current);
      current.setEnabled(enabled);
   }

   private boolean getNewEnabledValue(OrderConfirmRow previous, OrderConfirmRow current)
   {
      final OrderConfirmController ctrl = previous.getController();
      // The mode comes from the previous row's controller, not the current row's controller.
      if(!ctrl.isReplaceMode())
         return previous.isEnabled();

      final int leaves = getLeaves(current);
      return leaves > 0;
   }

   private int getLeaves(OrderConfirmRow order)
   {
      int sharesLeaves = 0;
      // 37 = leaves field of the forwarding message
      final OEField sharesLeavesField = order.getForwardingMessage().getField(37);
      // A missing or non-OEFieldLong field counts as 0, which disables the row in replace mode.
      if (sharesLeavesField instanceof OEFieldLong)
         sharesLeaves = ((OEFieldLong)sharesLeavesField).getInteger();
      return sharesLeaves;
   }

   public void cleanup()
   {
      //no state to clear
   }
}
