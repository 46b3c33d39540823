/*
 * Works out the market value of a trade bid/ask row and writes it back into the row as numbers,
 * display strings and currency units. updateMarketValue is the entry point: it checks the price,
 * picks a preferred currency, and values the trade as price times size. Futures are instead valued
 * through tick value and tick increment, and options through getOptionPremiumValue, which reads
 * the contract attributes and passes the chosen multiplier to getPremiumString. When the trading
 * currency differs from the preferred one, the price is converted and valued again for the
 * preferred fields. Any failure leaves the row's value fields reset.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.OEUtil;

import java.text.DecimalFormat;

/**
 * provides util method to calculate mkt value for a symbol data and display
 * 
 */

public class TSGroupRowMktValueCalculator
{

    /**
     * Fills the symbol-currency value fields and copies them into the preferred fields. It
     * overwrites the preferred fields only when a currency conversion actually changed the price.
     */
    public static void updateMarketValue (TSGroupRowData data)
    {

        // Rows other than trade bid/ask rows, and rows with no symbol, are left untouched rather
        // than reset.
        if (data == null || !data.isTradeBidAskRow() || data.getSymbolData() == null)
        {
            return;
        }

        DecimalFormat decimalFormat = new DecimalFormat ("#,##0");

        SymbolData currentSymbolData = data.getSymbolData();
        double inPrice = data.getTradePriceDouble ();
        long inSize = data.getTradeSizeLong ();
        String prefCurrencyName = null;

        // The preferred currency is the USD bundle key unless the system adjusts currency, in
        // which case the system currency is used.
        if ( ! OEFieldPrice.isSystemAdjustCurrency () )
        {
            prefCurrencyName = CurrencyBundle.getSymbolKey("usd_key");
        }
        else
        {
            prefCurrencyName = OEFieldPrice.getSystemCurrency ();
        }
               
        Currency prefCurrency = Currencies.getCurrencyByName (prefCurrencyName);
        String prefCurrencyUnit = "";
        String tradingCurrencyName = getCurrency (currentSymbolData);
        Currency tradingCurrency = Currencies.getCurrencyByName (tradingCurrencyName);
        String tradingCurrencyUnit = "";
        // A currency that is not found, or whose ID is "none_key", shows an empty unit string in
        // the display text.
        if ( prefCurrency != null && !"none_key".equals (prefCurrency.getID ()) )
        {
            prefCurrencyUnit = prefCurrency.getName ();
        }
        if ( tradingCurrency != null && !"none_key".equals (tradingCurrency.getID ()) )
        {
            tradingCurrencyUnit = tradingCurrency.getName ();
        }
        // Conversion needs both currencies to be known and different, and the trading currency
        // must not be "none_key".
        boolean convertCurrency = prefCurrency != null && tradingCurrency != null && (tradingCurrency.compareTo (prefCurrency) != 0) && !"none_key".equals (tradingCurrency.getID ());
        boolean isFutureInstrumentType = false;
        boolean isOptionInstrumentType = false;
        double tickIncrement = 0.0, tickValue = 0.0;
        // A zero or negative price blocks the calculation, and the row's value fields end up
        // reset.
        boolean shouldCalculate = inPrice > 0.0;
        String toolTipReason = shouldCalculate ? "" : "Value not available - Price is missing or not positive";
        
        //need additional checking only for futures because if tick increment and tick values are missing, 
        //we can't calculate them per contract unlike options, stocks        
        if (currentSymbolData != null)
        {
            isOptionInstrumentType = currentSymbolData.isOption ();
            isFutureInstrumentType = SymbolDataUtil.isFuturesRelated (currentSymbolData);
            if (isFutureInstrumentType)
            {
                tickValue = OEUtil.getTickValue (currentSymbolData);
                tickIncrement = currentSymbolData.getTickIncrement (inPrice);
                               
                // Futures cannot be valued without a positive tick value and tick increment. This
                // reason is appended to the tooltip text, but the text is not stored on the row
                // here.
                if (tickValue <= 0.0 || tickIncrement <= 0.0)
                {
                    shouldCalculate = false;
                    toolTipReason = toolTipReason.equals ("") ? "Value not available - Tick Value or Tick Increment is missing" : toolTipReason + "; Tick Value or Tick Increment is missing";
                    
                }

            }
        }
        
        if (shouldCalculate)
        {
            try
            {
                boolean forexSupported = false;
                // Default valuation for anything other than futures and options; price 12.5 with
                // size 100 gives 1250.
                double tradingCurrencyValue = inPrice * inSize;
                double prefCurrencyValue = 0;
                if (isFutureInstrumentType && tickIncrement != 0.0 && tickValue != 0.0)
                {
                    // Counts the ticks in the price and multiplies by the tick value. For example,
                    // price 4500, increment 0.25, tick value 12.5 and size 2 gives 18000 ticks *
                    // 12.5 * 2 = 450000.
                    tradingCurrencyValue = ((inPrice / tickIncrement) * tickValue) * inSize;
                }
                else if (isOptionInstrumentType)
                {
                    // For options, the premium value replaces price times size. It is 0 when no
                    // premium rule applies.
                    tradingCurrencyValue = getOptionPremiumValue (currentSymbolData, inPrice, inSize);
                }

                if (convertCurrency)
                {
                    double adjPrice = inPrice;
                    try
                    {
                        // Only the price is converted, and the value is then recomputed with the
                        // same instrument rule. A subscription exception leaves adjPrice equal to
                        // inPrice.
                        adjPrice = Currencies.convertCurrency (inPrice, currentSymbolData.getSubscribedSymbolString (), tradingCurrency.getName (), prefCurrencyName);
                    }
                    catch (CurrencySubscriptionException cs)
                    {
                        //many will be expected and handled 
                    }
                    // An unchanged price is taken to mean that no forex rate was applied, so the
                    // preferred fields keep the symbol-currency values.
                    if (adjPrice == inPrice)
                    {
                        forexSupported = false;
                    }
                    else
                    {
                        forexSupported = true;
                        if (isFutureInstrumentType && tickIncrement != 0.0 && tickValue != 0.0)
                        {
                            prefCurrencyValue = ((adjPrice / tickIncrement) * tickValue) * inSize;
                        }
                        else if (isOptionInstrumentType)
                        {
                            prefCurrencyValue = getOptionPremiumValue (currentSymbolData, adjPrice, inSize);
                        }
                        else
                        {
                            prefCurrencyValue = adjPrice * inSize;
                        }
                    }
                }
                
                // The "#,##0" pattern rounds to whole units with grouping separators, so 450000.4
                // is shown as "450,000".
                String valueStr = decimalFormat.format (tradingCurrencyValue);
                
                data.setValueSymbolDouble (tradingCurrencyValue);
                data.setValueSymbol (valueStr + "  (" + tradingCurrencyUnit + ")");
                data.setValueSymbolCurrency (tradingCurrencyUnit);
                
                // The preferred fields default to the symbol-currency values so they are filled
                // even when no conversion happens.
                data.setValuePrefDouble (data.getValueSymbolDouble ());
                data.setValuePref (data.getValueSymbol ());
                data.setValuePrefCurrency (data.getValueSymbolCurrency ());
                
                if (convertCurrency && forexSupported)
                {
                    valueStr = decimalFormat.format (prefCurrencyValue);
                    data.setValuePrefDouble (prefCurrencyValue);
                    data.setValuePref (valueStr + "  (" + prefCurrencyUnit + ")");
                    data.setValuePrefCurrency (prefCurrencyUnit);
                }
                    
            }
            catch (Exception ex)
            {
                // Any exception during valuation or conversion clears every value field instead of
                // leaving them partly written.
                data.resetValueFields ();
            }
        }
        else
        {
            data.resetValueFields ();
        }
    }

    /**
     * Returns the upper-cased formatted string of attribute 258, or null when the symbol, the
     * attribute or its string is missing.
     */
    private static String getCurrency (SymbolData symbolData)
    {
        String symbolCurrency = null;
        if (symbolData != null)
        {
            // currency attribute
            SymbolAttributeData sad = symbolData.getAttribute (258);
            if (sad != null)
            {
                String formattedString = sad.getFormattedString ();
                if (formattedString != null)
                {
                    symbolCurrency = formattedString.toUpperCase ();
                }
            }
        }
        return symbolCurrency;
    }
    
  /**
   * Values an option trade by price times a contract multiplier times the number of contracts,
   * which is truncated to int. Returns 0 when no multiplier rule applies.
   */
  private static double getOptionPremiumValue (SymbolData symbolData, double price, double numberOfContracts) {
      
        double premiumPrice = 0;

        SymbolAttributeData sad;
        String currency = null;

        boolean isMultiDelivery = true;
        boolean isBinary = false;
        boolean haveContractSize = true;

        // Get Currency
        sad = symbolData.getAttribute (258);
        if (sad != null)
        {
            String currencyString = sad.getFormattedString ();
            if (currencyString != null)
            {
                currency = currencyString.toUpperCase ();
            }
        }

        // Determine if the contract is an isMultiDelivery or not. Defaults to
        // isMultiDelivery if we cannot determine the OptionType.
        OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute (3868);
        if (optionDataAD != null)
        {
            OptionData optionData = (OptionData) optionDataAD.getValue ();
            if (optionData != null)
            {
                int optionType = optionData.getOptionType ();
                // Multi-delivery stays true when the option data is missing. Type 3 counts as both
                // multi-delivery and binary, and type 4 as multi-delivery only.
                isMultiDelivery = optionType == 3
                        || optionType == 4;
                isBinary = optionType == 3;
            }
        }

        // If not an isMultiDelivery, determine the Premium Multiplier
        int contractSizeInt = 0;
        Double contractSizeDbl = null;
        int premiumMultiplier = 0;
        int strikeQuantity = 0;
        double strikeMultiplier = 0;
        
        // Binary options skip all attribute reads. Because they also fail both premium conditions
        // below, their premium is always 0.
        if (!isBinary)
        {
            IntegerAD contractSizeAD = (IntegerAD) symbolData.getAttribute (1795);
            LongAD contractSizeAD64 = (LongAD) symbolData.getAttribute (1796);
            IntegerAD premiumMultiplierAD = (IntegerAD) symbolData.getAttribute (2345);
            IntegerAD strikeQuantityAD = (IntegerAD) symbolData.getAttribute (2344);
            IntegerAD strikeMultiplierAD = (IntegerAD) symbolData.getAttribute (2346);

            if (SymbolDataUtil.isContractSizeDouble (symbolData))
            {
                contractSizeDbl = SymbolDataUtil.getContractSizeDouble (symbolData);
            }
            else
            {
                int contractSize = 0;
                if (contractSizeAD != null)
                {
                    contractSize = contractSizeAD.getIntValue ();
                }
                else
                    if (contractSizeAD64 != null)
                    {
                        // The 64-bit contract size is narrowed to int, and it is consulted only
                        // when the 32-bit attribute is absent.
                        contractSize = (int) contractSizeAD64.getLongValue ();
                    }
                if (contractSize <= 0)
                {
                    haveContractSize = false;
                }
                else
                {
                    contractSizeInt = contractSize;
                }
            }

            // Premium multiplier, strike quantity and strike multiplier are read only for
            // single-delivery options. Negative values are clamped to 0.
            if (!isMultiDelivery)
            {
                if (premiumMultiplierAD != null)
                {
                    premiumMultiplier = premiumMultiplierAD.getIntValue ();
                    if (premiumMultiplier < 0)
                    {
                        premiumMultiplier = 0;
                    }
                }

                if (strikeQuantityAD != null)
                {
                    strikeQuantity = strikeQuantityAD.getIntValue ();
                    if (strikeQuantity < 0)
                    {
                        strikeQuantity = 0;
                    }
                }

                if (strikeMultiplierAD != null)
                {
                    strikeMultiplier = strikeMultiplierAD.getIntValue ();
                    if (strikeMultiplier < 0)
                    {
                        strikeMultiplier = 0;
                    }
                }
            }
        }

        // Calc Premium
        boolean doContractSizeCalc = ((contractSizeDbl != null) || haveContractSize) && !isMultiDelivery
                && !isBinary && strikeMultiplier < 1 && premiumMultiplier < 1
                && symbolData.isOptionNonOPRA ();

        // The contract-size path applies to non-OPRA single-delivery options that have a contract
        // size but no strike or premium multiplier of 1 or more.
        if (doContractSizeCalc)
        {
            if (contractSizeDbl == null)
            {
                contractSizeDbl = (double) contractSizeInt;
            }
            // Prices quoted in the gbx currency are divided by that unit's dependent fixed ratio.
            Currency gbxUnit = Currencies.getCurrencyByID ("gbx_key");
            String gbxString = gbxUnit.getName ();

            if (currency != null && currency.equalsIgnoreCase (gbxString))
            {
                currency = Currencies.getCurrencyByID ("gbp_key").getName ();
                double fixedRatio = gbxUnit.getDependentFixedRatio();
                // For example, price 2.5, 3 contracts, contract size 1000 and ratio 100 give 2.5 *
                // 1000 * 3 / 100 = 75.
                premiumPrice = getPremiumString(price, (int) numberOfContracts,
                        contractSizeDbl, fixedRatio);
            }
            else
            {
                premiumPrice = getPremiumString(price, (int) numberOfContracts,
                        contractSizeDbl, 0.0);
            }
        }
        else
            if (!isMultiDelivery && !isBinary && haveContractSize
                    && !(strikeMultiplier < 1) && premiumMultiplier >= 1)
            {
                // When a strike multiplier and a premium multiplier of at least 1 are both set,
                // the premium multiplier replaces the contract size, with no ratio applied.
                premiumPrice = getPremiumString (price, (int) numberOfContracts,
                        premiumMultiplier, 0.0);
            }

        return premiumPrice;
    }
        
  /**
   * Multiplies price, multiplier and contract count. A fixedRatio of 0 means no division.
   */
  private static double getPremiumString (double price,
                                        int numberOfContracts,
                                        double premiumMultiplier,
                                        double fixedRatio)
    {
        
        double premiumPrice = 0.0;
        // A zero price short-circuits to 0.
        if (price != 0)
        {
            if (fixedRatio != 0.0)
            {
                premiumPrice = price * premiumMultiplier * numberOfContracts / fixedRatio;
            }
            else
            {
                premiumPrice = price * premiumMultiplier * numberOfContracts;
            }
        }

        return premiumPrice;
    }
}
