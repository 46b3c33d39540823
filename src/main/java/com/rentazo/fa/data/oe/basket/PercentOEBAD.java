/*
 * Shows a fractional double as a percentage: toString multiplies by 100 and formats with at most
 * two decimals through one DecimalFormat shared by all instances, so 0.123456 prints as 12.35 and
 * 0.5 as 50.
 */
package com.rentazo.fa.data.oe.basket;

import java.text.DecimalFormat;

public class PercentOEBAD extends DoubleOEBAD
{
   static DecimalFormat percentFormat = new DecimalFormat();

   static
   {
      percentFormat.setMaximumFractionDigits(2);
   }

   public PercentOEBAD()
   {
      super();
   }

   public PercentOEBAD(final OEBasketAttributeDataID theID)
   {
      super(theID);
   }

   @Override
   public String toString()
   {
      double thisDoubleValue = getDoubleValue();
      thisDoubleValue *= 100.0;
      return (percentFormat.format(thisDoubleValue));
   }

}
