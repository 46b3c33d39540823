/*
 * Renders a Strategy cell as its market impact, fetched in basis points or not according to the
 * inherited doBasisPoints flag, and formatted by the shared formatter that shows up to four
 * decimals.
 */
package com.rentazo.fa.view.oe.pretrade.renderers;

import com.rentazo.fa.view.oe.pretrade.Strategy;

public class MarketImpactCellRenderer extends PretradeTableCellRenderer
{

   @Override
   public void setValue(final Object value)
   {
      if (value instanceof Strategy)
      {
         final Strategy strategy = (Strategy) value;

         double spreadCost = strategy.getMarketImpact(doBasisPoints);
         String spreadCostText = formatter.format(spreadCost);
         setText(spreadCostText);
      }

   }

}
