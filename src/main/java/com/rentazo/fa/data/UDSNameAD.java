package com.rentazo.fa.data;

import com.rentazo.fa.data.oe.userspread.UDSNameADCache;
import com.rentazo.fa.data.oe.userspread.UserSpreadConstants;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.util.StringOut;

import java.util.concurrent.CompletableFuture;

public class UDSNameAD extends StringAD
{
   public UDSNameAD()
   {
   }

   /**
    * Constructor.
    * 
    * @param inID The attribute ID.
    */
   public UDSNameAD(int inID)
   {
      super(inID);
   }

   /**
    * Constructor.
    * 
    * @param parent Parent symbol data this attribute belongs to.
    * @param inID The attribute ID.
    */
   public UDSNameAD(SymbolData parent, int inID)
   {
      super(parent, inID);
   }

   @Override
   public String getValue()
   {
      // A null value means no lookup has started. The first qualifying call still returns null,
      // and the name arrives later.
      String returnValue = value;

      if (value == null)
      {
         SymbolData symbolData = getParent();

         if (symbolData != null && symbolData.isRequestCompleteBasic())
         {
            // Setting an empty string first makes later calls skip this block, so the lookup
            // starts at most once.
            setValue("");

            if (UserSpreadConstants.UDS_NAME_NOTE_ENABLED)
            {
               int ccode = symbolData.getResolveErrorCode();

               boolean shouldLookupUDS = (ccode == 0 && symbolData.isFutureOptionSpread() && UserSpreadDataUtils.isEnableUserDefinedSpread(symbolData)) || (ccode == 0x1100 && UserSpreadDataUtils.isUserDefinedSpreadsExchange(symbolData.getExchangeInt()));

               // if symbol was resolved successfully and is a future option spread, look up the
               // user defined spread name
               //
               // or,
               //
               // if symbol failed to resolve with a ccode of 0x1100 and the exchange supports
               // user defined spreads then this symbol might be a user defined spread.
               if (shouldLookupUDS)
               {
                  String rentazoSymbol = symbolData.getRentazoSymbol();

                  if (rentazoSymbol == null)
                  {
                     // Falls back to the string form of attribute 3841 when the parent has no
                     // symbol.
                     SymbolAttributeData symbolAD = symbolData.getAttribute(3841);

                     if (symbolAD != null)
                     {
                        rentazoSymbol = symbolAD.toString();
                     }
                  }

                  initValueAsyncLater(rentazoSymbol);
               }
            }
         }
      }

      return returnValue;

   }

   /**
    * Runs the lookup off the calling thread. A thrown exception or a null result becomes an empty
    * name, which is still stored.
    */
   private void initValueAsyncLater(String rentazoSymbolIn)
   {
      CompletableFuture.supplyAsync(() -> {
         String note = "";
         try
         {
            note = UDSNameADCache.getSingleton().getUdsNameForSymbol(rentazoSymbolIn);
         }
         catch (Exception ex)
         {
            StringOut.printException(ex);
         }

         if (note == null)
         {
            note = "";
         }

         return note;
      }).thenAccept(note -> {
         setValue(note);
         // Listeners are told only when a non-empty name arrives.
         if (!note.isEmpty())
         {
            doNotifySymbolChanged();
         }
      });

   }

   private void doNotifySymbolChanged()
   {
      SymbolData parentSD = getParent();
      if (parentSD != null)
      {
         parentSD.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, parentSD));
      }
   }

}
