/*
 * Supplies the two currency lookups used by the basket summary: the currency totals are shown in,
 * and the currency a symbol trades in. Both are stateless static methods and return null when
 * nothing can be resolved.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

public class NBasketSummaryUtil
{
    /**
     * Resolves the global currency key from the order-entry defaults into a Currency by ID, and
     * falls back to a lookup by name when the defaults, key or ID give nothing.
     */
    public static Currency getDefaultCurrency()
    {
        Currency defaultCurrency = null;
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults != null)
        {
            String oeCurrencyKey = Currencies.getGlobalCurrencyKey(oeDefaults);

            if (oeCurrencyKey != null)
            {
                defaultCurrency = Currencies.getCurrencyByID(oeCurrencyKey);
            }
        }

        // if there is still no default currency found, use USD
        if (defaultCurrency == null)
            defaultCurrency = Currencies.getCurrencyByName("USD");

        return defaultCurrency;
    }

    /**
     * Returns null if the symbol data, the attribute or its formatted string is missing; otherwise
     * it is upper-cased, so "eur" becomes "EUR" before the panel looks it up by name.
     */
    public static String getSymbolCurrencyName(SymbolData symbolData)
    {
        String currency = null;

        if (symbolData != null)
        {
            // attribute 258 holds the symbol's currency name
            final SymbolAttributeData symbolAttribute = symbolData.getAttribute(258);
            if (symbolAttribute != null)
            {
                String formattedString = symbolAttribute.getFormattedString();
                if (formattedString != null)
                    currency = formattedString.toUpperCase();
            }
        }

        return currency;
    }
}
