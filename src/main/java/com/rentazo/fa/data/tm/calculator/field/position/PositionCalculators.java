package com.rentazo.fa.data.tm.calculator.field.position;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.settings.ProfitAndLossSecurity;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.layout.TMLayout;

import java.util.List;

/**
 * The prices and fees positions are valued with. Positions are valued as the profit and loss
 * settings of the order entry defaults say (per kind of security: the last trade, the mid, the
 * last plus, or the closing bid or ask); the trade manager keeps its own copy of those defaults,
 * which each layout can set.
 */
public final class PositionCalculators {

    /** The market price the server sends with a position. */
    static final int POSITION_MARKET_PRICE = 65347;
    /** The fees of the open side of a position. */
    static final int POS_TOTAL_FEES = 24594;
    /** The mid price attribute. */
    static final int MID_PRICE = 3851;

    /** The profit and loss settings, each saved per kind of security. */
    static final List<String> PROFIT_AND_LOSS_KEYS = ImmutableList.of(
            OrderEntryDefaults.PANDL_LASTPREPOST_BIDASKDURING,
            OrderEntryDefaults.PANDL_BIDSHORT_ASKLONG,
            OrderEntryDefaults.PANDL_LAST_ONLY,
            OrderEntryDefaults.PANDL_MID_ONLY,
            OrderEntryDefaults.PANDL_LAST_PLUS_ONLY);

    private PositionCalculators() {
    }

    private static final class LazyDefaults {
        static final OrderEntryDefaults POSITION_DEFAULTS = OESettingsData.getClonedDefaults();
    }

    /**
     * @return the trade manager's copy of the order entry settings, which positions are valued
     * with; always the same instance, so the settings edited or loaded into it take effect
     */
    public static OrderEntryDefaults getPositionClonedOrderEntryDefaults() {
        return LazyDefaults.POSITION_DEFAULTS;
    }

    /**
     * Loads the profit and loss settings a layout saved into the defaults; those the layout has
     * none of are left as they are.
     *
     * @return true if the layout had any
     */
    public static boolean loadProfitAndLoss(String layoutName, SettingsData settingsData, OrderEntryDefaults defaults) {
        boolean isLoaded = false;
        for (ProfitAndLossSecurity security : defaults.getProfitAndLossSecurities()) {
            for (String key : PROFIT_AND_LOSS_KEYS) {
                String property = security.getId() + key;
                String value = settingsData.get(TMLayout.lid(layoutName, property));
                if (value != null) {
                    defaults.setProperty(null, property, value);
                    isLoaded = true;
                }
            }
        }
        return isLoaded;
    }

    /**
     * Saves the profit and loss settings of the defaults in the layout.
     */
    public static void saveProfitAndLoss(String layoutName, SettingsData settingsData, OrderEntryDefaults defaults) {
        for (ProfitAndLossSecurity security : defaults.getProfitAndLossSecurities()) {
            for (String key : PROFIT_AND_LOSS_KEYS) {
                String property = security.getId() + key;
                String value = defaults.getProperty(null, property);
                if (value != null) {
                    settingsData.put(TMLayout.lid(layoutName, property), value);
                }
            }
        }
    }

    /**
     * @return the market price the server sent with the position, else the last trade of the symbol
     */
    public static double oePriceOrLast(SymbolData symbolData, OrderMessage message) {
        final double oePrice = OrderMessages.getDouble(message, POSITION_MARKET_PRICE, 0.0);
        if (oePrice > 0.0 || symbolData == null) {
            return oePrice;
        }
        return Calculators.last(symbolData);
    }

    /**
     * @return the market price the server sent with the position, else the price it closes at: the
     * bid for a long position and the ask for a short one, the last trade when there is no quote
     */
    public static double oePriceOrBidAsk(SymbolData symbolData, OrderMessage message) {
        final double oePrice = OrderMessages.getDouble(message, POSITION_MARKET_PRICE, 0.0);
        if (oePrice > 0.0 || symbolData == null) {
            return oePrice;
        }
        return closingPrice(symbolData, message);
    }

    /**
     * @return the market price the server sent with the position, else the price the defaults' profit
     * and loss setting for the symbol's kind of security values it at: the last trade, the mid, the
     * last plus, or the closing bid or ask (outside market hours the last trade, when the setting
     * says so)
     */
    public static double oePriceOrBidAsk(SymbolData symbolData, OrderMessage message, OrderEntryDefaults defaults) {
        final double oePrice = OrderMessages.getDouble(message, POSITION_MARKET_PRICE, 0.0);
        if (oePrice > 0.0 || symbolData == null || defaults == null) {
            return oePriceOrBidAsk(symbolData, message);
        }
        final String id = OrderEntryDefaults.getProfitAndLossCalculationId(symbolData.getSubscribedSymbolString());
        final boolean isLastOnly = isSet(defaults, id, OrderEntryDefaults.PANDL_LAST_ONLY);
        final boolean isMidOnly = isSet(defaults, id, OrderEntryDefaults.PANDL_MID_ONLY);
        final boolean isLastPlus = isSet(defaults, id, OrderEntryDefaults.PANDL_LAST_PLUS_ONLY);
        final boolean isBidShortAskLong = isSet(defaults, id, OrderEntryDefaults.PANDL_BIDSHORT_ASKLONG);
        // the last trade outside market hours and the closing price during them, also when nothing is set
        final boolean isLastPrePostBidAskDuring = Boolean.parseBoolean(defaults.getProperty(null,
                id + OrderEntryDefaults.PANDL_LASTPREPOST_BIDASKDURING, Boolean.FALSE.toString()))
                || !(isLastOnly || isMidOnly || isLastPlus || isBidShortAskLong);

        final double price;
        if (isLastPrePostBidAskDuring) {
            price = symbolData.isMarketOpen() ? closingPrice(symbolData, message) : Calculators.last(symbolData);
        } else if (isLastOnly) {
            price = Calculators.last(symbolData);
        } else if (isMidOnly) {
            price = Calculators.getPrice(symbolData, MID_PRICE, 0.0);
        } else if (isLastPlus) {
            price = Calculators.lastPlus(symbolData);
        } else {
            price = closingPrice(symbolData, message);
        }
        return price > 0.0 ? price : Calculators.last(symbolData);
    }

    /**
     * @return the fees charged on the open side of the position; 0 when there are none
     */
    public static double openSideFees(OrderMessage message) {
        return OrderMessages.getDouble(message, POS_TOTAL_FEES, 0.0);
    }

    private static double closingPrice(SymbolData symbolData, OrderMessage message) {
        // a row's side is told by its open short (65389) and long (65388) shares, as 65284 is unsigned
        final boolean isShort = OrderMessages.getInteger(message, OEFieldIDs.iOE_SHORTSIDE_POSITION, 0)
                > OrderMessages.getInteger(message, OEFieldIDs.iOE_LONGSIDE_POSITION, 0);
        final double closingPrice = isShort ? Calculators.bask(symbolData) : Calculators.bbid(symbolData);
        return closingPrice > 0.0 ? closingPrice : Calculators.last(symbolData);
    }

    private static boolean isSet(OrderEntryDefaults defaults, String id, String key) {
        return Boolean.parseBoolean(defaults.getProperty(null, id + key, Boolean.FALSE.toString()));
    }
}
