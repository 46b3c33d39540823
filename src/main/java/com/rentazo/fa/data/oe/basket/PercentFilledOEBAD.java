package com.rentazo.fa.data.oe.basket;

public class PercentFilledOEBAD extends PercentOEBAD
{
   public PercentFilledOEBAD()
   {
      super();
   }

   public PercentFilledOEBAD(final OEBasketAttributeDataID theID)
   {
      super(theID);
   }

   /**
    * Filled quantity / order size; returns 0 when the order size is 0.
    *
    * @return The doubleValue value
    */
   @Override
   public double getDoubleValue()
   {
      // Result is a fraction, not a percent. For example, 250 filled of 1000 gives 0.25, shown as
      // "25". The zero check returns 0 instead of dividing by zero.
      double returnValue = 0.0;
      final double orderSize = getSiblingValue(BasketConstants.BLOTTER_ORDER_SIZE);
      if (0.0 != orderSize)
      {
         final double filledSize = getSiblingValue(BasketConstants.FILLED_QUANTITY);
         returnValue = filledSize / orderSize;
      }
      return (returnValue);
   }

   /**
    * Returns the doubleValue.
    *
    * @return The value value
    */
   @Override
   public Object getValue()
   {
      return getDoubleValue();
   }

}
