package com.rentazo.fa.data;

import com.rentazo.fa.data.chart.BarData;

import java.io.Serializable;
import java.util.Date;

/**           
* Class for holding information that can be associated with a change to Trade/Bid/Ask information.
*/
public class TradeBidAskInfo implements Serializable
{
   protected SymbolData symbolData; //the new data (trade/bid/ask) belongs to this symbol data
   protected int type; //trade, bid, or ask?
   protected String symbol; //the symbol this data relates to
   protected PriceAD price; //the new price
   protected LongAD size; //the new size
   protected DoubleAD sizeF; //the new fractional size
   protected int timeStamp; //time the price/size was generated
   protected boolean isNewInfo = false; //is this new info that has not been gotten yet?
   protected int center; //market center the update came from
   
   // sell/buy broker info
   private String buyBroker = ""; //the new broker of the buyer
   private String sellBroker = ""; //the new broker of the seller
   
   //these constants are used to represent trade/bid/ask data

   public static final int TRADE = 0x00000001;
   /**
    * The type is a bit set: besides BID and ASK, isBid also accepts bit 0x2 and isAsk accepts bit
    * 0x4, so one type value can test true for several kinds.
    */
   public static final int BID = 0x00000008;
   public static final int ASK = 0x00000010;
   
   public static final int FORM_T = 0x00000020;
   
   public static final int ECN_TRADE = 0x00000040;
   
   public static final int VOLUME_ONLY_TRADE = 0x00000400; // 1024
   
   // value (2363) used to indicate fractional size
   public static final int FRACTIONAL_SIZE = 2363;
   
   public TradeBidAskInfo()
   {
   }
   
   /**
    * Stores the given objects as they are; sizeF, isNewInfo and the broker strings keep their
    * defaults.
    */
   public TradeBidAskInfo(SymbolData inData, int inType, String inSymbol, PriceAD inPrice, LongAD inSize, int inTimeStamp, int inCenter)
   {
      setSymbolData(inData);
      setType(inType);
      setSymbol(inSymbol);
      setPrice(inPrice);
      setSize(inSize);      
      setTimeStamp(inTimeStamp);
      setCenter(inCenter);
   }   

   /**
    * Builds an update from one bar. The close becomes the price, the volume becomes the size, and
    * the tick type picks the field ids of both attributes.
    */
   public TradeBidAskInfo(BarData inData)
   {
      boolean incrementDistributionTotal = false;
      
      int type = inData.getTickType();
      setType(type);
      setSymbol(inData.getSymbolString());
      int timeStamp = (int)inData.getTimeSeconds();
      setTimeStamp(timeStamp);
      
      // field ids of the price and size attributes (trade by default)
      int fieldPrice = 116;
      int fieldVolume = 118;
      
      // Bid is tested before ask, so a type carrying both bits, such as 0x6, gets the bid ids
      // 35/112. A type matching none keeps the trade ids 116/118.
      if(isBid(type))
      {
         fieldPrice = 35;
         fieldVolume = 112;
      }
      else
      {
         if(isAsk(type))
         {
            fieldPrice = 34;
            fieldVolume = 103;
         }
         else
         {
            if(isTrade(type))
            {
               fieldPrice = 116;
               fieldVolume = 118;
            }
         }
      }
      
      PriceAD priceAD = new PriceAD(inData.getBarCollection().getSymbolData(), fieldPrice);
      priceAD.setValue(inData.getClose());
      
      LongAD sizeAD = new LongAD(inData.getBarCollection().getSymbolData(), fieldVolume);
      sizeAD.setValue(inData.getVolume());
      
      setPrice(priceAD);
      setSize(sizeAD);
      setCenter(inData.getCenter());
      
      // divide the trade size by 100 if requested
      if (incrementDistributionTotal && (fieldPrice == 116))
      {
         long currentSize = sizeAD.getLongValue();
         LongAD tempSizeAD = (LongAD)sizeAD.clone();
         tempSizeAD.setValue(currentSize/100L);
         setSize(tempSizeAD);
      }
   }

   @Override
   public TradeBidAskInfo clone()
   {
      // The copy clones price and size but shares the symbol data. It does not carry sizeF,
      // isNewInfo or the broker strings.
      TradeBidAskInfo retVal = new TradeBidAskInfo(symbolData, type, symbol, (price != null)?(PriceAD)price.clone():price, (size != null)?(LongAD)size.clone():size, timeStamp, center);
      
      return(retVal);
   }
   
   @Override
   public String toString()
   {
      // The long 1000L widens timeStamp before multiplying, because 3,000,000 seconds times 1000
      // would already exceed the int range.
      Date theTime = new Date(timeStamp * 1000L); 
      
      return(symbol + "\t " + type + "\t $" + price + "\t " + size + "\t (" + theTime + ")\t " + center);   
   }
   
   /**
    * Allows setting the symbol data this new data belongs to.
    * @param inData The symbol data that this update belongs to.
    */
   public void setSymbolData(SymbolData inData)
   {
      symbolData = inData;
   }
   
   /**
    * Get reference to symbol data this data belongs to.
    * @return The symbol data of the new data.
    */
   public SymbolData getSymbolData()
   {
      return(symbolData);
   }
   
   public void setType(int inType)
   {
      type = inType;
   }
   
   public int getType()
   {
      return(type);
   }

   public void setSymbol(String inSymbol)
   {
      symbol = inSymbol;
   }
   
   public String getSymbol()
   {
      return(symbol);
   }

   /**
    * Allows setting the price attribute.
    * @param inPrice The value to set the price to.
    */
   public void setPrice(PriceAD inPrice)
   {
      price = inPrice;
   }
   
   /**
    * Get reference to the price attribute object.
    * @return The current value of the price.
    */
   public PriceAD getPrice()
   {
      return(price);
   }
   
   /**
    * Allows setting the size attribute.
    * @param inSize The value to set size to.
    */
   public void setSize(LongAD inSize)
   {
      size = inSize;
   }

   /**
    * Get reference to the size attribute object.
    * @return The current value of the size attribute object.
    */
   
   public LongAD getSize()
   {
      return(size);
   }

   /**
    * Returns 0 when no size is set, so an absent size reads the same as a zero size.
    */
   public long getIntSize()
   {
      long temp = 0L;
      
      if(size != null)
      {
         temp = size.getLongValue();
      }
      
      return(temp);
   }
   
   /**
    * Allows setting the size fractional attribute.
    * @param inSizeF The value to set sizeF to.
    */
   public void setSizeF(DoubleAD  inSizeF)
   {
      sizeF = inSizeF;
   }

   /**
    * Get reference to the size fractional attribute object.
    * @return The current value of the size fractional attribute object.
    */
   
   public DoubleAD getSizeF()
   {
      return(sizeF);
   }
   
   /**
    * Allows setting the time stamp of when this update was generated.
    * @param inTimeStamp Time stamp (in seconds) when price was generated.
    */
   public void setTimeStamp(int inTimeStamp)
   {
      timeStamp = inTimeStamp;
   }
   
   /**
    * Allows setting the center this data came from.
    * @param inCenter The center number.
    */
   public void setCenter(int inCenter)
   {
      center = inCenter;
   }
   
   /**
    * Gets the center this data came from.
    * @return The center.
    */
   public int getCenter()
   {
      return(center);
   }

   /**
    * Get the time stamp of when the price was generated.
    * @return The time stamp.
    */
   public int getTimeStamp()
   {
      return(timeStamp);
   }
   
   public boolean isAsk()
   {
      return(isAsk(type));
   }
   
   public static boolean isAsk(int inFlag)
   {
      boolean bIsAsk = false;
      
      // Bit 0x4 counts as ask alongside ASK (0x10). The static form lets a raw type be tested
      // without an instance.
      if(((inFlag & ASK) != 0) || ((inFlag & 0x4) != 0))
      {
         bIsAsk = true;
      }
      
      return(bIsAsk);
   }
   
   public boolean isBid()
   {
      return(isBid(type));
   }
   
   public static boolean isBid(int inFlag)
   {
      boolean bIsBid = false;
      
      // Bit 0x2 counts as bid alongside BID (0x8).
      if(((inFlag & BID) != 0) || ((inFlag & 0x2) != 0))
      {
         bIsBid = true;      
      }
      
      return(bIsBid);
   }

   public boolean getIsNewInfo()
   {
      return(this.isNewInfo);
   }
   
   public void setIsNewInfo(boolean newInfo)
   {
      this.isNewInfo = newInfo;
   }
   
   public boolean isTrade()
   {
      return(isTrade(type));
   }
   
   public static boolean isTrade(int inFlag)
   {
      boolean bIsTrade = false;
      
      if((inFlag & TRADE) != 0)
      {
         bIsTrade = true;      
      }
      
      return(bIsTrade);
   }

   public boolean isFormT()
   {
      return(isFormT(type));
   }

   public static boolean isFormT(int inFlag)
   {
      boolean bIsFormT = false;
      
      if((inFlag & FORM_T) != 0)
      {
         bIsFormT = true;      
      }
      
      return(bIsFormT);
   }
   
   public boolean isECNTrade()
   {
      return(isECNTrade(type));
   }
   
   public static boolean isECNTrade(int inFlag)
   {
      boolean bIsECNT = false;
      
      if((inFlag & ECN_TRADE) != 0)
      {
         bIsECNT = true;      
      }
      
      return(bIsECNT);
   }
   
   public boolean isForVolumeOnly()
   {
      return(isForVolumeOnly(type));
   }

   public static boolean isForVolumeOnly(int inFlag)
   {
      boolean bIsVolumeOnly = false;
      
      if((inFlag & VOLUME_ONLY_TRADE) != 0)
      {
         bIsVolumeOnly = true;      
      }
      
      return(bIsVolumeOnly);
   }
   
   /**
    * Only the price decides validity; a null size still counts as valid.
    */
   public boolean isValidData()
   {
      boolean bIsValid = true;
      
      PriceAD price = getPrice();
      
      if(price == null)
      {
         bIsValid = false;
      }
      
      return(bIsValid);
   }
   
   /**
    * Resets the fields set by the full constructor, plus isNewInfo. sizeF and the broker strings
    * are left as they are.
    */
   public void free()
   {
      setSymbolData(null);
      setType(0);
      setSymbol(null);
      setPrice(null);
      setSize(null);      
      setTimeStamp(0);
      setIsNewInfo(false);
      setCenter(0);
   }

   public String getBuyBroker()
   {
      return buyBroker;
   }

   public void setBuyBroker(String buyBroker)
   {
      this.buyBroker = buyBroker;
   }

   public String getSellBroker()
   {
      return sellBroker;
   }

   public void setSellBroker(String sellBroker)
   {
      this.sellBroker = sellBroker;
   }
}
