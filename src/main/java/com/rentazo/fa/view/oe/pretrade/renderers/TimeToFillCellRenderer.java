/*
 * Renders a Strategy's time to fill, taken as minutes, as hours and minutes, e.g. 135 shows as "2h
 * 15m" and 45 as "0h 45m".
 */
package com.rentazo.fa.view.oe.pretrade.renderers;

import com.rentazo.fa.view.oe.pretrade.Strategy;

public class TimeToFillCellRenderer extends PretradeTableCellRenderer
{

   @Override
   public void setValue(final Object value)
   {
      if (value instanceof Strategy)
      {
         final Strategy strategy = (Strategy) value;
         long timeToFillMinutes = strategy.getTimeToFill();
         long hours = timeToFillMinutes / 60;
         long minutes = timeToFillMinutes % 60;
         setText(hours + "h" + " " + minutes + "m");
      }

   }

}
