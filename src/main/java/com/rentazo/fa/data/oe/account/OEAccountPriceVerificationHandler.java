/*
 * Checks inbound order-entry messages against current market data. It posts a "ServerMessage"
 * event when the order price differs from the market price by more than the configured inbound
 * price percent. handleMessage forwards a message only while that check is enabled in the loaded
 * defaults. handlePendingMessage then registers a one-shot PriceVerifierSymbolListener on the
 * master user's portfolio for the message's symbol. When symbol data arrives, the listener reads
 * the order price and calls verifyPrice, which picks a market price, computes the percentage gap
 * and formats the warning. All steps share the defaults, which are replaced whenever a service
 * change event arrives.
 */
package com.rentazo.fa.data.oe.account;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;

/**
 * Handler for verifying the price of an incoming message and posting a server message if the delta between the order price and the market price is greater than a percentage defined in the defaults
 */
public class OEAccountPriceVerificationHandler implements OEMessageReceivedHandler, OEServiceChangedHandler
{
   /**
    * Shared bundle that supplies both the far-from-market wording and the full warning pattern
    * used in verifyPrice.
    */
   public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   protected static final String EMPTY_STRING = "";
   /**
    * Shown in place of a numeric percentage when the master user has market data disabled.
    */
   private static final String FAR_STRING = theStringBundle.getString("OEPrice_TradedAwayFromMarketError_far");
   /**
    * Percent sign of the default locale, appended to the rounded percentage in the warning text.
    */
   private static final char PERCENT_CHAR = DecimalFormatSymbols.getInstance().getPercent();
   /**
    * Read by every check and replaced on each service change, so a listener that fires later sees
    * the newest settings.
    */
   OrderEntryDefaults defaults = null;
   /**
    * Pending messages are verified only while this is at least 1; it starts at 1 and can be
    * overridden by the "history" system property.
    */
   protected int historyLevel = 1;

   public OEAccountPriceVerificationHandler()
   {
      defaults = loadDefaults();

      // Integer.getInteger returns null when the "history" property is unset or not a valid
      // integer, so the default of 1 stays.
      Integer historyLvl = Integer.getInteger("history");
      if (historyLvl != null)
      {
         historyLevel = historyLvl;
      }
   }

   /**
    * Overridable hook that returns the current defaults from OESettingsData; it is called at
    * construction and on every service change.
    */
   protected OrderEntryDefaults loadDefaults()
   {
      OrderEntryDefaults defaults = null;
      defaults = OESettingsData.getDefaults();
      return defaults;
   }

   @Override
   public void handleMessage(OEMessageReceivedEvent event)
   {
      // When inbound price verification is off, all work is skipped, including symbol
      // subscriptions.
      if (OESettingsData.isRequireInboundPricePercent(defaults))
      {
         handlePendingMessage(event.getMessage());
      }
   }

   @Override
   public void handleServiceMessage(OEServiceChangedEvent event)
   {
      // reload defaults if get update request
      defaults = loadDefaults();
   }

   /**
    * Requests symbol data for the message's symbol when its action needs price verification.
    */
   public void handlePendingMessage(OEMessage message)
   {
      // Field 25 carries the action; only an OEFieldAction on a message with ID 0x10 is considered
      // below.
      OEField field = message.findField(25);

      if (historyLevel >= 1)
      {
         if (field instanceof OEFieldAction && message.getID() == 0x10)
         {
            int fieldID = ((OEFieldAction) field).getInteger();
            // Only action values 15, 99, 0xff23 and 0xff24 trigger a price check; every other
            // value is ignored.
            switch (fieldID)
            {
               case 15:
               case 99:
               case 0xff23:
               case 0xff24:
                  String symbolString = OEUtil.getFullSymbol(message);

                  // Each qualifying message gets its own listener, which keeps the message and the
                  // action value until symbol data is delivered.
                  PriceVerifierSymbolListener symbolListener = new PriceVerifierSymbolListener(message, fieldID);
                  // Registration requests the symbol data; the result comes back through
                  // symbolChanged, where the price check is made.
                  UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbolString), symbolListener);
                  break;
               default:
                  break;
            }
         }
         else if (message.getID() == 7)
         {

         }
      }
   }

   /**
    * One-shot listener that ties a pending message to the symbol data requested for it.
    */
   class PriceVerifierSymbolListener implements NSymbolChangedListener
   {

      private OEMessage message;
      private int fieldID;

      public PriceVerifierSymbolListener(OEMessage message, int fieldID)
      {
         this.message = message;
         this.fieldID = fieldID;
      }

      /**
       * Re-reads the verification flag from the current defaults, because they may have changed
       * since registration. Future spread outright messages are exempt. Field 62 must be an
       * OEFieldDouble holding the order price; otherwise nothing is checked.
       */
      public void doPriceStuff(SymbolData symbolData)
      {
         boolean bRequirePriceVeri = OESettingsData.isRequireInboundPricePercent(defaults);
         if (message.isFutureSpread() && message.isFutureSpreadOutright())
         {
            bRequirePriceVeri = false;
         }
         OEField priceField = message.findField(62);
         if (bRequirePriceVeri && priceField != null && priceField instanceof OEFieldDouble)
         {
            String oeUserName = message.getUsername();
            OEFieldDouble fieldDouble = (OEFieldDouble) priceField;
            verifyPrice(symbolData, fieldDouble.getDouble(), oeUserName, message);
         }
      }

      @Override
      public int getChangeTypeMask()
      {
         return 1;
      }

      @Override
      public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
      {
         // The price is checked only for an error-free event of type 1. In every case the listener
         // removes itself afterwards, so it handles at most one callback.
         if (event.getError() == 0)
         {
            if (event.getType() == 1)
            {
               doPriceStuff(event.getSymbolData());
            }
         }
         UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
      }
   }

   /**
    * Chooses a market price from symbolData and posts a warning if the order price differs from it
    * by more than the configured percent. For options, when the market is open and a message is
    * given, buy types use attribute 34 and sell types use attribute 35. Non-options use attribute
    * 202. A missing attribute leaves the market price at 0, which suppresses the warning.
    */
   protected void verifyPrice(SymbolData symbolData, double price, String msgUserName, OEMessage message)
   {
      double marketPrice = 0;
      if (symbolData != null && symbolData.isRequestComplete())
      {
         if (symbolData.isOption())
         {
            if (symbolData.isMarketOpen() && message != null)
            {
               int tradeType = message.getTradeType();
               if (OEFieldTradeType.isBuyType(tradeType))
               {
                  PriceAD priceAD = (PriceAD) symbolData.getAttribute(34);
                  if (priceAD != null)
                  {
                     marketPrice = priceAD.getDoubleValue();
                  }

               }
               else if (OEFieldTradeType.isSellType(tradeType))
               {
                  PriceAD priceAD = (PriceAD) symbolData.getAttribute(35);
                  if (priceAD != null)
                  {
                     marketPrice = priceAD.getDoubleValue();
                  }
               }
            }
            // Values within 1e-9 of zero count as no price, so a closed market, another trade type
            // or a missing quote falls back to attribute 116 here.
            if (Math.abs(marketPrice) < 1e-9)
            {
               PriceAD priceAD = (PriceAD) symbolData.getAttribute(116);
               if (priceAD != null)
               {
                  marketPrice = priceAD.getDoubleValue();
               }
            }
         }
         else
         {
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(202);
            if (priceAD != null)
            {
               marketPrice = priceAD.getDoubleValue();
            }
         }

         double percentPrice = OESettingsData.getInboundPricePercent(defaults);
         double deltaPercent = 0;
         // Guarding the division avoids dividing by zero; with a market price of 50 and an order
         // price of 45, the delta is abs(5 / 50) * 100 = 10 percent.
         if (Math.abs(marketPrice) > 1e-9)
         {
            deltaPercent = Math.abs((marketPrice - price) / marketPrice) * 100;
         }

         // With a setting of 5, the 10 percent example posts a warning; a delta exactly equal to
         // the setting does not.
         if (deltaPercent > percentPrice && Math.abs(marketPrice) > 1e-9)
         {
            // Rounded to a whole number for display, so 10.4 shows as 10 and 10.5 shows as 11.
            long roundedPercent = Math.round(deltaPercent);

            String priceString = NumberFormatUtil.roundDoubleToDollarDisplay(price, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());

            // Uses the message's alternate ID in the portfolio's default symbology, and falls back
            // to the display symbol when that ID is null or empty.
            String symbologySymbol = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
            String symbolString = ((OETradeMessage) message).getAlternateID(symbologySymbol);
            if (((symbolString == null) || (symbolString.length() == 0)) && (symbolData != null))
            {
               symbolString = symbolData.getDisplaySymbolString();
            }
            Object[] parameters;
            // Without market data, the exact percentage is replaced by the generic far-from-market
            // wording.
            if (UserData.getMasterUser().isMarketDataDisabled())
            {
               parameters = new Object[]{symbolString, priceString, FAR_STRING};
            }
            else
            {
               parameters = new Object[]{symbolString, priceString, Long.toString(roundedPercent) + PERCENT_CHAR};
            }
            String errorMessage = MessageFormat.format(theStringBundle.getString("OEPrice_TradedAwayFromMarketError"), parameters);

            String userName = OEServerConnection.getOEUserID();
            ServerMessageEvent serverMessageEvent;
            // A case-insensitive match with the connected OE user selects 40 rather than 30 as the
            // fourth event argument, so the user's own orders are posted differently from other
            // users' orders.
            if (msgUserName.equalsIgnoreCase(userName))
            {
               serverMessageEvent = new ServerMessageEvent(this, 8, 17, 40, errorMessage);
            }
            else
            {
               serverMessageEvent = new ServerMessageEvent(this, 8, 17, 30, errorMessage);
            }
            EventRegistry.postEvent("ServerMessage", serverMessageEvent);
         }
      }
      else if (symbolData == null)
      {
         // Missing or incomplete symbol data only logs a line; no server message is posted.
         StringOut.println("Error: Missing symbol data in OEAccountPriceVerificationHandler.verifyPrice.");
      }
      else
      {
         StringOut.println("No data for symbol " + symbolData.getDisplaySymbolString());
      }
   }


   class SymbolCount
   {
      SymbolData symbolData;
      int count;
   }
}
