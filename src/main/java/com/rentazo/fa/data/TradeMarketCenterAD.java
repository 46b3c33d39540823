package com.rentazo.fa.data;

/**
* Class for holding the last trade market center attribute.
*/
public class TradeMarketCenterAD extends MarketCenterAD
{

   public TradeMarketCenterAD()
   {
   }
   
   /**
    * Constructor.
    * @param inID The attribute ID.
    */
   public TradeMarketCenterAD(int inID)
   {
      super(inID);
   }

   /**
    * Constructor.
    * @param parent Parent symbol data this attribute belongs to.
    * @param inID The attribute ID.
    */
   public TradeMarketCenterAD(SymbolData parent, int inID)
   {
      super(parent, inID);
   }
   
   /**
    * Get the current value of the attribute data.
    */
   @Override
    public Object getValue()
   {
      // Without a parent the result is an empty string and the stored value is left alone.
      String returnValue = "";

      SymbolData symbol = getParent();
      
      if(symbol != null)
      {
         // get new last trade center
         int newValue = symbol.getLastTradeCenter();
         
         // get chars for current center
         returnValue = getCenterString(newValue);
        
         // get previous value
         String tempValue = (String)super.getValue();
         
         // set new value if the center changed
         if((returnValue != null) && (!returnValue.equals(tempValue)))
         {
            // Writing only on change keeps setValue from running on every read.
            super.setValue(returnValue);
         }
      }      
      // A null center string is returned without being stored.
      return(returnValue);
   }
   
}
