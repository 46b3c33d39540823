/*
 * Renders a Strategy cell as its total cost, in basis points when the inherited doBasisPoints flag
 * is set, using the shared formatter that shows up to four decimals.
 */
package com.rentazo.fa.view.oe.pretrade.renderers;

import com.rentazo.fa.view.oe.pretrade.Strategy;

public class TotalCostCellRenderer extends PretradeTableCellRenderer
{

   @Override
   public void setValue(final Object value)
   {
      if (value instanceof Strategy)
      {
         final Strategy strategy = (Strategy) value;

         double spreadCost = strategy.getTotalCost(doBasisPoints);
         String spreadCostText = formatter.format(spreadCost);
         setText(spreadCostText);
      }

   }

}
