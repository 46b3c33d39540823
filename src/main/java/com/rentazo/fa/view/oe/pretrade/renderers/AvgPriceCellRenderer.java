/*
 * Renders a Strategy cell as its expected average price with two decimals, e.g. 101.456 shows as
 * "101.46"; other values leave the text unchanged.
 */
package com.rentazo.fa.view.oe.pretrade.renderers;

import com.rentazo.fa.view.oe.pretrade.Strategy;

public class AvgPriceCellRenderer extends PretradeTableCellRenderer
{

   @Override
   public void setValue(final Object value)
   {
      if (value instanceof Strategy)
      {
         final Strategy strategy = (Strategy) value;

         double avgPx = strategy.getExpectedAveragePrice();

         String avgPxText = String.format("%.2f", avgPx);
         setText(avgPxText);
      }

   }

}
