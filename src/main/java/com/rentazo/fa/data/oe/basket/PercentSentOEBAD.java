package com.rentazo.fa.data.oe.basket;

public class PercentSentOEBAD extends PercentOEBAD
{
   public PercentSentOEBAD()
   {
      super();
   }

   public PercentSentOEBAD(final OEBasketAttributeDataID theID)
   {
      super(theID);
   }

   /**
    * Total Sent would be (FinalChild leaves + fills) / Total Order size
    *
    * @return The doubleValue value
    */
   @Override
   public double getDoubleValue()
   {
      // Leaves come only from final children, while fills come from this row or from its final
      // children. For example, 300 working plus 200 filled out of 1000 gives 0.5. A zero total
      // gives 0.
      double returnValue = 0.0;
      final double totalQuantity = getSiblingValue(BasketConstants.BLOTTER_ORDER_SIZE);
      if (0.0 != totalQuantity)
      {
         final double leavesSize = sumFinalChildren(BasketConstants.LEAVES_QUANTITY);
         final double filledSize = sumSiblingOrFinalChildren(BasketConstants.FILLED_QUANTITY);
         returnValue = (leavesSize + filledSize) / totalQuantity;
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
