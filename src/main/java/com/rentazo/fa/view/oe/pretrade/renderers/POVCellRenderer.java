/*
 * Renders a Strategy cell as its POV fraction shown as a percent with two decimals, e.g. 0.125
 * shows as "12.50%"; any other value yields an empty cell.
 */
package com.rentazo.fa.view.oe.pretrade.renderers;

import com.rentazo.fa.view.oe.pretrade.Strategy;

public class POVCellRenderer extends PretradeTableCellRenderer
{

   @Override
   public void setValue(final Object value)
   {
      // make sure we always clear the existing text
      setText("");

      if (value instanceof Strategy)
      {
         final Strategy strategy = (Strategy) value;

         double pov = strategy.getPOV();
         String strPOV = String.format("%.2f%%", pov * 100);
         setText(strPOV);
      }

   }

}
