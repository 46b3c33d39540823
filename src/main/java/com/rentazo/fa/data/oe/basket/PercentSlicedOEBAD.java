package com.rentazo.fa.data.oe.basket;

public class PercentSlicedOEBAD extends PercentOEBAD
{
   public PercentSlicedOEBAD()
   {
      super();
   }

   public PercentSlicedOEBAD(final OEBasketAttributeDataID theID)
   {
      super(theID);
   }

   /**
    * Sliced order size / total order size; returns 0 when the total is 0.
    *
    * @return The doubleValue value
    */
   @Override
   public double getDoubleValue()
   {
      // For example, level-2 order sizes of 400 and 100 against a total of 1000 give 0.5. A zero
      // total gives 0 instead of dividing by zero.
      double returnValue = 0.0;
      final double totalQuantity = getSiblingValue(BasketConstants.BLOTTER_ORDER_SIZE);
      if (0.0 != totalQuantity)
      {
         // sums the order sizes of the items at level 2
         final double orderSize = sumAttributesAtLevel(BasketConstants.ORDER_SIZE, 2);
         returnValue = orderSize / totalQuantity;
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
