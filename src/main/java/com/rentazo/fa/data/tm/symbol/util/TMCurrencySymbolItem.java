/*
 * Supplies the exchange rate for a currency symbol from its symbol data. Attribute 116 is returned
 * directly when currency conversion is off or when the symbol's currency, attribute 258, equals
 * the system currency; otherwise the rate comes from TMCurrencies for the two currencies.
 */
package com.rentazo.fa.data.tm.symbol.util;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CurrencySymbolItem;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.tm.calculator.field.currency.TMCurrencies;

public class TMCurrencySymbolItem extends CurrencySymbolItem {


    public TMCurrencySymbolItem() {
        super(null);
    }

    @Override
    public double getExchangeRate() {

        // Any failure, including a missing attribute or a value that is not a NumberAD, is printed
        // and yields 0 instead of propagating.
        double exchangeRate = 0;
        try {
            exchangeRate = getExchangeRate(116, getSymbolData());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exchangeRate;
    }

    private static final FieldID LAST_FIELD = FieldIDList.get(116);
    private static double getExchangeRate(int symbolAttributeID, SymbolData symbolData) throws Exception {

        NumberAD lastAD = (NumberAD)symbolData.getAttribute(symbolAttributeID);
        if(lastAD == null) {
            throw new NoSuchFieldException("Unable to locate 'last' from symbol data: "+symbolAttributeID);
        }
        double last = lastAD.getDoubleValue();

        // if currency conversion is not enabled,
        // return the last trade price
        if(OEFieldPrice.doConvertCurrency() ==false) {
            return last;
        }
        SymbolAttributeData sad = symbolData.getAttribute(258);
        if(sad == null) {
            throw new NoSuchFieldException("Unable to locate 'currency' from symbol data: 258");
        }
        String symbolCurrency = sad.getFormattedString();
        String systemCurrency = OEFieldPrice.getSystemCurrency();
        // if the symbol currency and the system currency match,
        // return the last trade price
        if(symbolCurrency.equals(systemCurrency)) {
            return last;
        }

        // Reached only when the currencies differ; the rate is looked up with LAST_FIELD rather
        // than derived from the value read above.
        return TMCurrencies.getExchangeRate(symbolCurrency, systemCurrency, LAST_FIELD);

    }
}
