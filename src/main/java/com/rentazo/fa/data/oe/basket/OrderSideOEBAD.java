/*
 * Holds a basket order's side as one of seven single-bit integer codes and converts it to and from
 * text and to the order-entry message codes. Text comes in through setValue, which takes a number,
 * a localized label or a fixed short spelling and stores the matching bit, or keeps an
 * unrecognized spelling and stores -1; toString turns the bit back into its localized label.
 * Because each side is its own bit, matchesFilter can test a side against an OR-ed mask.
 * findOpposite and getOpposite pair each side with the side that reverses it, and the
 * message-value methods translate between the bit codes and the numeric codes used in order
 * messages.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class OrderSideOEBAD extends IntegerOEBAD
{
   /**
    * Static fields initialize in source order, so this handler must stay above the label constants
    * that read from it, and those labels must stay above the arrays that list them.
    */
   public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   /**
    * Localized display labels, each looked up from the bundle once when the class loads.
    */
   public static final String BUY_STRING = theStringBundle.getString("OSOEBAD_Buy");
   public static final String BUYCOVER_STRING = theStringBundle.getString("OSOEBAD_BuyCover");
   /**
    * The spaced spellings are only accepted as input, by setValue and the import list; toString
    * never produces them.
    */
   public static final String BUYSPACECOVER_STRING = theStringBundle.getString("OSOEBAD_Buy_Cover");
   public static final String SELL_STRING = theStringBundle.getString("OSOEBAD_Sell");
   public static final String SELLSHORT_STRING = theStringBundle.getString("OSOEBAD_SellShort");
   public static final String SELLSPACESHORT_STRING = theStringBundle.getString("OSOEBAD_Sell_Short");
   public static final String BUYMINUS_STRING = theStringBundle.getString("OSOEBAD_BuyMinus");
   public static final String SELLPLUS_STRING = theStringBundle.getString("OSOEBAD_SellPlus");
   public static final String SSHRTX_STRING = theStringBundle.getString("OSOEBAD_SellShortExempt");

   /**
    * Fixed short spellings accepted on import in every locale; every comparison against them
    * ignores case.
    */
   public static final String B_STRING = "B";
   public static final String S_STRING = "S";
   public static final String SS_STRING = "SS";
   public static final String SHORT_STRING = "Short";
   public static final String SSHORT_STRING = "SShort";
   public static final String BC_STRING = "BC";
   public static final String BCOVER_STRING = "BCover";
   public static final String SPLUS_STRING = "S+";
   public static final String BMINUS_STRING = "B-";
   public static final String SSx_STRING = "SSx";

   /**
    * Each side is a distinct bit so that several sides can be OR-ed into one filter mask for
    * matchesFilter.
    */
   public static final int BUY_ORDER_TYPE = 1;
   public static final int BUYCOVER_ORDER_TYPE = 2;
   public static final int SELL_ORDER_TYPE = 4;
   public static final int SELLSHORT_ORDER_TYPE = 8;
   public static final int BUYMINUS_ORDER_TYPE = 16;
   public static final int SELLPLUS_ORDER_TYPE = 32;
   public static final int SSHRTX_ORDER_TYPE = 64;
   /**
    * The OR of all seven bits (1+2+4+8+16+32+64), so as a mask it matches every recognized side.
    */
   public static final int ALL_SELECTED = 127;

   /**
    * All seven localized labels, in ascending bit order.
    */
   protected static String stringOptions[] =
   {
      BUY_STRING,
      BUYCOVER_STRING,
      SELL_STRING,
      SELLSHORT_STRING,
      BUYMINUS_STRING,
      SELLPLUS_STRING,
      SSHRTX_STRING
   };

   /**
    * The same labels as stringOptions without BuyMinus and SellPlus.
    */
   protected static String nbStringOptions[] =
   {
      BUY_STRING,
      BUYCOVER_STRING,
      SELL_STRING,
      SELLSHORT_STRING,
      SSHRTX_STRING
   };

   // Filtered down list of options with only plain buy and sell
   protected static String buySellOnlyStrings[] =
   {
      BUY_STRING,
      SELL_STRING
   };

   // for importing baskets
   protected static String importHeaderSpellingOptions[] =
   {
      BUY_STRING,
      BUYCOVER_STRING,
      BUYSPACECOVER_STRING,
      SELL_STRING,
      SELLSHORT_STRING,
      SELLSPACESHORT_STRING,
      BUYMINUS_STRING,
      SELLPLUS_STRING,
      SSHRTX_STRING,
      B_STRING,
      S_STRING,
      SS_STRING,
      SHORT_STRING,
      SSHORT_STRING,
      BC_STRING,
      BCOVER_STRING,
      SPLUS_STRING,
      BMINUS_STRING,
      SSx_STRING
   };

   /**
    * Text of the last unrecognized spelling given to setValue; toString returns it for any code
    * outside the seven, and it stays null until such a spelling arrives.
    */
   private String importedSide = null; // if we import an illegal order side

   public OrderSideOEBAD()
   {
      super(BasketConstants.ORDER_SIDE);
      // A new side starts as Buy, so toString yields BUY_STRING before any value is set.
      setIntValue(BUY_ORDER_TYPE); // default
   }

   public OrderSideOEBAD(final OEBasketAttributeDataID theID)
   {
      super(theID);
      setIntValue(BUY_ORDER_TYPE); // default
   }

   /**
    * These getters return the shared static arrays themselves, so writing into a returned array
    * changes the options every caller sees.
    */
   public static String[] getStringOptions()
   {
      return stringOptions;
   }

   public static String[] getNBStringOptions()
   {
      return nbStringOptions;
   }

   public static String[] getBuySellOnlyStrings()
   {
      return buySellOnlyStrings;
   }

   public static String[] getImportHeaderSpellingOptions()
   {
      return importHeaderSpellingOptions;
   }

   @Override
   public String toString()
   {
      String returnString = "";
      final int orderType = getIntValue();
      switch (orderType)
      {
         case BUY_ORDER_TYPE:
            returnString = BUY_STRING;
            break;

         case BUYCOVER_ORDER_TYPE:
            returnString = BUYCOVER_STRING;
            break;

         case SELL_ORDER_TYPE:
            returnString = SELL_STRING;
            break;

         case SELLSHORT_ORDER_TYPE:
            returnString = SELLSHORT_STRING;
            break;

         case BUYMINUS_ORDER_TYPE:
            returnString = BUYMINUS_STRING;
            break;

         case SELLPLUS_ORDER_TYPE:
            returnString = SELLPLUS_STRING;
            break;

         case SSHRTX_ORDER_TYPE:
            returnString = SSHRTX_STRING;
            break;

         default:
            // Reached for the -1 stored after an unrecognized spelling, returning that spelling;
            // for any other unlisted number this is null unless an earlier unrecognized spelling
            // was kept.
            returnString = importedSide;
            break;
      }
      return returnString;
   }

   /**
    * Works on text, not on the stored code: a label or short spelling, matched ignoring case,
    * yields the localized label of the reversing side, so "bc" matches BC_STRING and gives
    * SELLSHORT_STRING. Any text not matched, including null, gives the empty string.
    */
   public static String getOpposite(final String currentStr)
   {
      String returnStr = "";
      if (BUY_STRING.equalsIgnoreCase(currentStr) || B_STRING.equalsIgnoreCase(currentStr))
      {
         returnStr = SELL_STRING;
      }
      else if (BUYCOVER_STRING.equalsIgnoreCase(currentStr) || BC_STRING.equalsIgnoreCase(currentStr) || BCOVER_STRING.equalsIgnoreCase(currentStr))
      {
         returnStr = SELLSHORT_STRING;
      }
      else if (SELL_STRING.equalsIgnoreCase(currentStr) || S_STRING.equalsIgnoreCase(currentStr))
      {
         returnStr = BUY_STRING;
      }
      else if (SELLSHORT_STRING.equalsIgnoreCase(currentStr) || SS_STRING.equalsIgnoreCase(currentStr)
            || SHORT_STRING.equalsIgnoreCase(currentStr) || SSHORT_STRING.equalsIgnoreCase(currentStr))
      {
         returnStr = BUYCOVER_STRING;
      }
      else if (BUYMINUS_STRING.equalsIgnoreCase(currentStr) || BMINUS_STRING.equalsIgnoreCase(currentStr))
      {
         returnStr = SELLPLUS_STRING;
      }
      else if (SELLPLUS_STRING.equalsIgnoreCase(currentStr) || SPLUS_STRING.equalsIgnoreCase(currentStr))
      {
         returnStr = BUYMINUS_STRING;
      }
      else if (SSHRTX_STRING.equalsIgnoreCase(currentStr) || SSx_STRING.equalsIgnoreCase(currentStr))
      {
         // Sell-short-exempt reverses to BuyCover, the same as plain sell short, so this pairing
         // is one-way: BuyCover's opposite is SellShort.
         returnStr = BUYCOVER_STRING;
      }
      return returnStr;
   }

   /**
    * Returns the reversing code without storing it; a code outside the seven, such as -1, comes
    * back unchanged.
    */
   public int findOpposite()
   {
      final int currentOrderType = getIntValue();
      int oppositeType = currentOrderType;
      switch (currentOrderType)
      {
         case BUY_ORDER_TYPE:
            oppositeType = SELL_ORDER_TYPE;
            break;
         case BUYCOVER_ORDER_TYPE:
            oppositeType = SELLSHORT_ORDER_TYPE;
            break;
         case SELL_ORDER_TYPE:
            oppositeType = BUY_ORDER_TYPE;
            break;
         case SELLSHORT_ORDER_TYPE:
            oppositeType = BUYCOVER_ORDER_TYPE;
            break;
         // One-way pairing: applying makeOpposite twice to 64 gives 2 and then 8, not 64 again.
         case SSHRTX_ORDER_TYPE:
            oppositeType = BUYCOVER_ORDER_TYPE;
            break;
         case BUYMINUS_ORDER_TYPE:
            oppositeType = SELLPLUS_ORDER_TYPE;
            break;
         case SELLPLUS_ORDER_TYPE:
            oppositeType = BUYMINUS_ORDER_TYPE;
            break;
      }
      return oppositeType;
   }

   public void makeOpposite()
   {
      // Overwrites the stored side with its opposite; calling it on an unrecognized code leaves
      // the code as it was.
      final int opposite = findOpposite();
      setIntValue(opposite);
   }

   /**
    * Accepts a number or one of the known order side spellings. An unknown spelling is kept as the imported side.
    *
    * @param value the order side to set
    */
   @Override
   public void setValue(final String value)
   {
      try
      {
         // A numeric string is stored as given, with no check that it is one of the seven bits;
         // when the parse throws, the input is matched as text in the catch below.
         final int newValue = formatter.parse(value).intValue();
         setIntValue(newValue);
      }
      catch(Exception e)
      {
         // Null or empty input clears the value through the Integer overload instead of being
         // matched against the spellings.
         if ((value == null) || (value.length() == 0))
         {
            setValue((Integer) null);
         }
         else
         {
            // Spellings are tested in this order, ignoring case, and the first match wins; the
            // localized label and its fixed short forms all map to the same code.
            if (BUY_STRING.equalsIgnoreCase(value) || B_STRING.equalsIgnoreCase(value))
            {
               setIntValue(BUY_ORDER_TYPE);
            }
            else if (BUYCOVER_STRING.equalsIgnoreCase(value) || BUYSPACECOVER_STRING.equalsIgnoreCase(value) || BC_STRING.equalsIgnoreCase(value)
                  || BCOVER_STRING.equalsIgnoreCase(value))
            {
               setIntValue(BUYCOVER_ORDER_TYPE);
            }
            else if (SELL_STRING.equalsIgnoreCase(value) || S_STRING.equalsIgnoreCase(value))
            {
               setIntValue(SELL_ORDER_TYPE);
            }
            else if (SELLSHORT_STRING.equalsIgnoreCase(value) || SELLSPACESHORT_STRING.equalsIgnoreCase(value) || SS_STRING.equalsIgnoreCase(value)
                  || SHORT_STRING.equalsIgnoreCase(value) || SSHORT_STRING.equalsIgnoreCase(value))
            {
               setIntValue(SELLSHORT_ORDER_TYPE);
            }
            else if (BUYMINUS_STRING.equalsIgnoreCase(value) || BMINUS_STRING.equalsIgnoreCase(value))
            {
               setIntValue(BUYMINUS_ORDER_TYPE);
            }
            else if (SELLPLUS_STRING.equalsIgnoreCase(value) || SPLUS_STRING.equalsIgnoreCase(value))
            {
               setIntValue(SELLPLUS_ORDER_TYPE);
            }
            else if (SSHRTX_STRING.equalsIgnoreCase(value) || SSx_STRING.equalsIgnoreCase(value))
            {
               setIntValue(SSHRTX_ORDER_TYPE);
            }
            else
            {
               // The raw text is kept so toString can show it back, while -1 marks the code as
               // none of the seven.
               importedSide = value;
               setIntValue(-1); // how to mimic null?
            }
         }
      }
   }

   @Override
   public boolean matchesFilter(final int filterMask)
   {
      final int currentType = getIntValue();
      // Example: mask 5 (Buy|Sell) with Sell stored gives 4 & 5 = 4, a match, while BuyCover gives
      // 2 & 5 = 0, no match. A stored -1 has every bit set, so it matches any nonzero mask; a zero
      // mask matches nothing.
      final boolean matches = 0 != (currentType & filterMask);
      return (matches);
   }

   /**
    * Translates the stored bit into the order message code: Buy 1, Sell 2, SellShort 3, BuyMinus
    * 4, SellPlus 5, SellShortExempt 6, BuyCover 99. Any other stored code, including -1, falls
    * back to 1, the Buy code.
    */
   public int getOEMessageTypeValue()
   {
      int oeMessageTypeValue = 1;
      final int orderType = getIntValue();
      switch (orderType)
      {
         case BUY_ORDER_TYPE:
            oeMessageTypeValue = 1;
            break;

         case BUYCOVER_ORDER_TYPE:
            oeMessageTypeValue = 99;
            break;

         case SELL_ORDER_TYPE:
            oeMessageTypeValue = 2;
            break;

         case SELLSHORT_ORDER_TYPE:
            oeMessageTypeValue = 3;
            break;

         case BUYMINUS_ORDER_TYPE:
            oeMessageTypeValue = 4;
            break;

         case SELLPLUS_ORDER_TYPE:
            oeMessageTypeValue = 5;
            break;

         case SSHRTX_ORDER_TYPE:
            oeMessageTypeValue = 6;
            break;

      }
      return oeMessageTypeValue;
   }

   /**
    * Static form of getOEMessageTypeValue for a code not held in an instance; the two tables must
    * stay identical.
    */
   public static int convertBasketValueToOEMessageValue(final int orderType)
   {
      int oeMessageTypeValue = 1;
      switch (orderType)
      {
         case BUY_ORDER_TYPE:
            oeMessageTypeValue = 1;
            break;

         case BUYCOVER_ORDER_TYPE:
            oeMessageTypeValue = 99;
            break;

         case SELL_ORDER_TYPE:
            oeMessageTypeValue = 2;
            break;

         case SELLSHORT_ORDER_TYPE:
            oeMessageTypeValue = 3;
            break;

         case BUYMINUS_ORDER_TYPE:
            oeMessageTypeValue = 4;
            break;

         case SELLPLUS_ORDER_TYPE:
            oeMessageTypeValue = 5;
            break;

         case SSHRTX_ORDER_TYPE:
            oeMessageTypeValue = 6;
            break;

      }
      return oeMessageTypeValue;
   }

   /**
    * Inverse of convertBasketValueToOEMessageValue, so a round trip returns the input, for example
    * 8 to 3 and back to 8; any unknown message code yields BUY_ORDER_TYPE.
    */
   public static int getBasketMessageTypeValue(final int oeMessageType)
   {
      int basketMessageTypeValue = 1;
      switch (oeMessageType)
      {
         case 1: // BUY_ORDER_TYPE:
            basketMessageTypeValue = BUY_ORDER_TYPE;
            break;

         case 99: // BUYCOVER_ORDER_TYPE:
            basketMessageTypeValue = BUYCOVER_ORDER_TYPE;
            break;

         case 2: // SELL_ORDER_TYPE:
            basketMessageTypeValue = SELL_ORDER_TYPE;
            break;

         case 3: // SELLSHORT_ORDER_TYPE:
            basketMessageTypeValue = SELLSHORT_ORDER_TYPE;
            break;

         case 4: // BUYMINUS_ORDER_TYPE:
            basketMessageTypeValue = BUYMINUS_ORDER_TYPE;
            break;

         case 5: // SELLPLUS_ORDER_TYPE:
            basketMessageTypeValue = SELLPLUS_ORDER_TYPE;
            break;

         case 6: // SSHRTX_ORDER_TYPE:
            basketMessageTypeValue = SSHRTX_ORDER_TYPE;
            break;

      }
      return basketMessageTypeValue;
   }
}
