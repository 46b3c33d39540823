/*
 * Renders a Strategy cell as its expected range, high first and low second, each with two
 * decimals, e.g. high 10.5 and low 9.754 show as "10.50 - 9.75"; non-Strategy values leave the
 * text as it was.
 */
package com.rentazo.fa.view.oe.pretrade.renderers;

import com.rentazo.fa.view.oe.pretrade.Range;
import com.rentazo.fa.view.oe.pretrade.Strategy;

public class ExpectedRangeCellRenderer extends PretradeTableCellRenderer
{

   @Override
   public void setValue(final Object value)
   {
      if (value instanceof Strategy)
      {
         final Strategy strategy = (Strategy) value;

         final Range range = strategy.getExpectedRange();

         double high = range.getHigh();
         double low = range.getLow();

         String rangeText = String.format("%.2f - %.2f", range.getHigh(), range.getLow());
         setText(rangeText);
      }

   }

}
