package com.rentazo.resources;

import com.rentazo.connection.SymbolConstants;
import com.rentazo.util.ExchangeCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The securities and exchanges read by SecuritiesAndExchanges. Each list key (stockExchanges,
 * optionExchanges, futuresExchanges, optionFuturesExchanges, securitiesAndExchanges) holds
 * space-separated item keys. Each item key K has "KItem", its display name, and "KMetaData", an
 * ArrayList of the ExchangeCode objects it covers; "KSetID" names the order defaults set when it
 * is not K itself. "defaultExchange" is the item whose set is the general default.
 */
public class SecuritiesAndExchangesBundle extends ClassResourceBundle {

    private static final String AMERICAS = "Americas";
    private static final String EMEA = "EMEA";
    private static final String ASIA_PAC = "AsiaPac";

    /**
     * Static and declared in this class, so all instances share one table, kept apart from other
     * bundle classes.
     */
    protected static Hashtable<String, Object> objectTable;

    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    public void setObjectTable(Hashtable<String, Object> objectTable) {
        SecuritiesAndExchangesBundle.objectTable = objectTable;
    }

    /**
     * The list keys optionExchanges, futuresExchanges and optionFuturesExchanges are item keys too:
     * their items are the default sets for options, futures and options on futures. nyse and
     * nasdaq share the listed and otc sets.
     */
    public void loadObjects() {
        ExchangeCode opra = exchange("OPRA", ExchangeCode.RSI_OPRA, "Options Price Reporting Authority", "optionExchanges", AMERICAS, SymbolConstants.ITS_SOP, false);
        ExchangeCode nyse = exchange("NYSE", ExchangeCode.RSI_NYSE, "New York Stock Exchange", "nyse", AMERICAS, SymbolConstants.ITS_STK, false);
        ExchangeCode amex = exchange("AMEX", ExchangeCode.RSI_AMEX, "American Stock Exchange", "amex", AMERICAS, SymbolConstants.ITS_STK, false);
        ExchangeCode nasdaq = exchange("OTC", ExchangeCode.RSI_OTC, "NASDAQ", "nasdaq", AMERICAS, SymbolConstants.ITS_STK, false);
        ExchangeCode bulletin = exchange("3NFI", ExchangeCode.RSI_3NFI, "OTC Bulletin Board", "bulletin", AMERICAS, SymbolConstants.ITS_STK, false);
        ExchangeCode otherOTC = exchange("3NAP", ExchangeCode.RSI_3NAP, "OTC Other", "otc", AMERICAS, SymbolConstants.ITS_STK, false);
        ExchangeCode sydneyFutures = exchange("SYDNEY", ExchangeCode.SYDNEY_FUTURES, "Sydney Futures", "futuresExchanges", ASIA_PAC, SymbolConstants.ITS_FUT, true);
        ExchangeCode emeaFutures = exchange("INTL_EMEA_FUT", ExchangeCode.RSI_INTL_EMEA_FUT, "International EMEA Futures", "futuresExchanges", EMEA, SymbolConstants.ITS_FUT, true);
        ExchangeCode cmo = exchange("CMO", ExchangeCode.RSI_CMO, "CMO Options on Futures", "optionFuturesExchanges", AMERICAS, SymbolConstants.ITS_FOP, false);
        ExchangeCode cbo = exchange("CBO", ExchangeCode.RSI_CBO, "CBO Options on Futures", "optionFuturesExchanges", AMERICAS, SymbolConstants.ITS_FOP, false);
        ExchangeCode cxo = exchange("CXO", ExchangeCode.RSI_CXO, "CXO Options on Futures", "optionFuturesExchanges", AMERICAS, SymbolConstants.ITS_FOP, false);
        ExchangeCode nxo = exchange("NXO", ExchangeCode.RSI_NXO, "NXO Options on Futures", "optionFuturesExchanges", AMERICAS, SymbolConstants.ITS_FOP, false);
        ExchangeCode mio = exchange("MIO", ExchangeCode.RSI_MIO, "MIO Options on Futures", "optionFuturesExchanges", AMERICAS, SymbolConstants.ITS_FOP, false);

        loadObject("defaultExchange", "listed");

        loadObject("stockExchanges", "nyse nasdaq amex");
        loadObject("optionExchanges", "optionExchanges");
        loadObject("futuresExchanges", "futuresExchanges");
        loadObject("optionFuturesExchanges", "optionFuturesExchanges");
        // The action buttons keep one pair of actions per key of this list, in this order.
        loadObject("securitiesAndExchanges",
                "listed otc bulletin amex optionExchanges futuresExchanges optionFuturesExchanges other");

        securityAndExchange("nyse", "NYSE", nyse);
        loadObject("nyseSetID", "listed");
        securityAndExchange("nasdaq", "NASDAQ", nasdaq);
        loadObject("nasdaqSetID", "otc");
        securityAndExchange("amex", "AMEX", amex);

        securityAndExchange("listed", "Listed", nyse, amex);
        securityAndExchange("otc", "OTC", nasdaq, otherOTC);
        securityAndExchange("bulletin", "Bulletin Board", bulletin);
        securityAndExchange("optionExchanges", "OPRA", opra);
        securityAndExchange("futuresExchanges", "Futures", sydneyFutures, emeaFutures);
        securityAndExchange("optionFuturesExchanges", "Options on Futures", cmo, cbo, cxo, nxo, mio);
        securityAndExchange("other", "Other", ExchangeCode.OTHER_EXCHANGE);
    }

    private void securityAndExchange(String key, String name, ExchangeCode... exchanges) {
        loadObject(key + "Item", name);
        loadObject(key + "MetaData", new ArrayList<ExchangeCode>(Arrays.asList(exchanges)));
    }

    /**
     * An exchange as the groups see it: matched by its code, and asked for its region and the one
     * symbol type it trades.
     */
    private static ExchangeCode exchange(String name, int code, String description, String key, String region,
            int symbolType, boolean international) {
        ExchangeCode exchangeCode = new ExchangeCode(name, code, description, key, international);
        exchangeCode.setExchangeRegion(region);
        exchangeCode.addSupportedSymbolType(symbolType);
        return exchangeCode;
    }
}
