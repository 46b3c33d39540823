/*
 * Renders a Strategy cell as the strategy's name; other values leave the previous text in place.
 */
package com.rentazo.fa.view.oe.pretrade.renderers;

import com.rentazo.fa.view.oe.pretrade.Strategy;

public class StrategyNameCellRenderer extends PretradeTableCellRenderer
{

   @Override
   public void setValue(final Object value)
   {
      if (value instanceof Strategy)
      {
         final Strategy strategy = (Strategy) value;
         setText(strategy.getName());
      }

   }

}
