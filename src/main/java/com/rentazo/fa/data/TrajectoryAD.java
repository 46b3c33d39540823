package com.rentazo.fa.data;

/**
* Class for holding the trade trend (trajectory) of a symbol.
*/
public class TrajectoryAD extends StringAD
{
   
   /**
    * Add dependency fields for trades not received.
    */
   private boolean checkAddDependentField = true;
   
   /**
    * Reused buffer for the recent trade values. It is cleared before each fill, so slots beyond
    * the returned count stay 0.
    */
   private long[] lastTrades = new long[11]; 

   /**
    * Trend unknown value
    */
   public final static int TREND_UNKNOWN = -99;
   
   /**
    * Trend up value
    */
   public final static int TREND_UP = 1;
   
   /**
    * Trend down value
    */
   public final static int TREND_DOWN = -1;
   
   /**
    * Trend same value
    */
   public final static int TREND_SAME = 0;
   
   public TrajectoryAD()
   {
   }
   
   /**
    * Constructor.
    * @param inID The attribute ID.
    */
   public TrajectoryAD(int inID)
   {
      super(inID);
   }

   /**
    * Constructor.
    * @param parent Parent symbol data this attribute belongs to.
    * @param inID The attribute ID.
    */
   public TrajectoryAD(SymbolData parent, int inID)
   {
      super(parent, inID);
   }
   
   /**
    * Get the current value of the attribute data.
    */
   @Override public Object getValue()
   {
      // get parent symbol data
      SymbolData sd = getParent();

      if(sd == null)
      {
         return("");
      }
      
      // Field 116 of the parent is read as its TradeAD.
      TradeAD tradeattr = (TradeAD)sd.getAttribute(116);
      
      if(tradeattr != null)
      {
         // sync the last update time with the trade
         setLastUpdateLocalTime(tradeattr.getLastUpdateLocalTime());
      }
      
      // always empty; the trend is read through getLatestTrend()
     return("");
   }

   /**
    * Returns TREND_UNKNOWN when there is no parent, no trade attribute or fewer than two trades.
    * TREND_SAME is never returned, because ties are resolved to up or down.
    */
   public int getLatestTrend()
   {
      int iRetVal = TREND_UNKNOWN;
      
      // get parent symbol data
      SymbolData sd = getParent();
      
      if(sd != null)
      {
         // verify that the dependent fields are added correctly
         verifyDependentFieldsAdded(sd);
         
         TradeAD tradeattr = (TradeAD)sd.getAttribute(116);
         if(tradeattr != null)
         {
            // clear
            for(int loop = 0; loop < lastTrades.length; ++loop)
            {
               lastTrades[loop] = 0L;
            }
            
            // get latest trades
            int iNumLastTrades = tradeattr.getLastTrades(lastTrades);
            
            // Index 0 is treated as newer than index 1, so values {105, 104} give TREND_UP. The
            // first differing pair decides the trend.
            for(int loop = 0; loop < (iNumLastTrades - 1); ++loop)
            {
               if(lastTrades[loop] > lastTrades[loop + 1])
               {
                  // trending up
                  iRetVal = TREND_UP;
                  break;
               }
               else if (lastTrades[loop] < lastTrades[loop + 1])
               {
                  // trending down
                  iRetVal = TREND_DOWN;
                  break;
               }
               else
               {
                  // trend neutral so far
                  iRetVal = TREND_SAME;
               }
            }
            
            // All compared trades were equal, so the last unsaved change of the trade attribute
            // picks the direction.
            if(iRetVal == TREND_SAME)
            {
               // check if this is an up trend or down trend
               boolean bIsUpTrend = tradeattr.getIsLastNotSavedChangeUp();
               if(bIsUpTrend)
               {
                  iRetVal = TREND_UP;
               }
               else
               {
                  iRetVal = TREND_DOWN;
               }
            }
         }
      }
      return(iRetVal);
   }
   
   /**
    * This method will verify if the underlying dependent field (ie not calculated) was requested and is active
    * @param sd The symbol data to query and work off of
    */
   private void verifyDependentFieldsAdded(SymbolData sd)
   {
      // Runs at most once per instance, and only after the basic request is complete. The flag is
      // cleared first, so a missing field id is not retried.
      if(this.checkAddDependentField && sd != null && sd.isRequestCompleteBasic())
      {
         this.checkAddDependentField = false;
         
         SymbolAttributeData sad = sd.getAttribute(3858);
         if(sad == null)
         {
            // not top level field => lets add it
            FieldID fid = FieldIDList.get(3858);
            
            if(fid != null)
            {
               sd.addNewAttributeID(fid);
            }
         }
      }
   }
   
   /**
    * {@inheritDoc}<br>
    */
   @Override public boolean getHasValueReturned()
   {
      return(true);
   }

}
