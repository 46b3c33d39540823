package com.rentazo.fa.data.oe;

import com.rentazo.connection.SymbolConstants;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.user.UserEntitlements;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;

import java.util.List;

/**
 * Questions about exchanges asked when entering orders: which exchange a symbol trades on, and
 * whether it is a listed, OTC, futures or forex market.
 */
public final class ExchangeUtil {

    /** market data entitlement holding the list of exchanges the user is entitled to */
    private static final int ENTITLED_EXCHANGES = 14;

    private ExchangeUtil() {
    }

    /** @return the exchange of this code, or null when it is unknown */
    public static ExchangeCode getExchangeCode(int exchange) {
        return ExchangeCode.getExchangeCodeFromList(exchange);
    }

    /** @return the exchange code the symbol trades on */
    public static int getExchangeCode(SymbolData symbolData) {
        return symbolData.getExchangeInt();
    }

    /** @return the exchange code named in a subscribe string, 0 when it names none */
    public static int getExchangeCode(String symbol) {
        return ExchangeCode.getExchangeCode(new SymbologyInfo(symbol).getExchangeCode());
    }

    /** @return the exchange's market of its securities and exchanges set, or null */
    private static SecurityAndExchange getSecurityAndExchange(int exchange) {
        return SecuritiesAndExchanges.getSecurityAndExchange(exchange);
    }

    /**
     * @param setIDOrSymbol the id of an order default set, or a subscribe string
     * @return true when it is a listed market
     */
    public static boolean isListed(String setIDOrSymbol) {
        SecurityAndExchange market = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setIDOrSymbol);
        if (market == null) {
            market = getSecurityAndExchange(getExchangeCode(setIDOrSymbol));
        }
        return market != null && market.isListedExchange();
    }

    public static boolean isListed(SymbolData symbolData) {
        final SecurityAndExchange market = getSecurityAndExchange(symbolData.getExchangeInt());
        return market != null && market.isListedExchange();
    }

    public static boolean isOTC(SymbolData symbolData) {
        final SecurityAndExchange market = getSecurityAndExchange(symbolData.getExchangeInt());
        return market != null && market.isOTCExchange();
    }

    /** @return true when the order default set of this id is for a futures market */
    public static boolean isFuture(String setID) {
        final SecurityAndExchange market = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID);
        return market != null && market.isFuturesSupported();
    }

    /** @return true when the exchange of this name trades currency pairs */
    public static boolean isForex(String exchangeName) {
        final ExchangeCode exchangeCode = ExchangeCode.getExchangeCodeFromName(exchangeName);
        return exchangeCode != null && exchangeCode.isSymbolTypeSupported(SymbolConstants.ITS_FOREX);
    }

    /** @return true when the user's market data entitlements include the exchange */
    public static boolean isEntitledExchange(int exchange) {
        final UserEntitlements entitlements = UserData.getMasterUser().getUserEntitlements();
        if (entitlements == null) {
            return false;
        }
        final Object exchanges = entitlements.getMDEntitlement(ENTITLED_EXCHANGES);
        return exchanges instanceof List && ((List<?>) exchanges).contains(Integer.valueOf(exchange));
    }

    /** @return the primary market listing of the symbol, or null when it is not loaded */
    public static String getPrimaryMktListing(String symbol) {
        final SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
        return symbolData == null ? null : symbolData.getPrimaryMktListing();
    }
}
