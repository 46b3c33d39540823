/*
 * Formats the text of one price field in order-entry trade rows with 5 or 6 decimals, but only
 * when an order default set can be found for the row's message; every other cell gets an empty
 * string. getPriceString overrides the parent's price-string method. It checks the value type, the
 * row's message from tableModel and the field ID, then calls hasOrderDefaultSet. That lookup tries
 * an exchange-based key first and then two string fields of the message.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.Rounded;
import com.rentazo.fa.data.Truncated;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

public class GMIRenderer extends CurrencyPriceOETableCellRenderer {
    @Override
    protected String getPriceString(final Object inValue) {
        if (!(inValue instanceof OEFieldPrice)) return "";

        // Prices already written as fractions are left blank rather than reformatted.
        final boolean isFractionString = NumberFormatUtil.isFractionString(inValue.toString());
        if (isFractionString) return "";

        final Object obj = tableModel.getRowMessage(row);
        if (!(obj instanceof OETradeMessage)) return "";

        final OEFieldPrice priceField = (OEFieldPrice) inValue;

        // Only field ID 1294 is formatted here; other price fields in the row stay empty.
        if (priceField.getID() != 1294) return "";

        final OEMessage message = (OEMessage) obj;
        if (!hasOrderDefaultSet(message)) return "";

        final double price = priceField.getCurrencyPrice();

        // Magnitudes of 10000 or more get 5 decimals, smaller ones 6; for example -12345.6 gives 5
        // and 9999.99 gives 6.
        final int decimalPoint = Math.abs(price) >= 10000 ? 5 : 6;

        // Buy orders are cut off at the chosen decimal, while all other orders are rounded half up
        // as a currency value.
        if (message.isBuyOrder()) {
            return Truncated.of(price).asString(decimalPoint);
        }
        return Rounded.of(price).roundHalfUp().currency().asString(decimalPoint);
    }

    private final boolean hasOrderDefaultSet(final OEMessage message) {
        final OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults == null) return false;

        // The symbol lookup runs only when the exchange lookup finds nothing.
        return canFindByExchange(oeDefaults, message) || canFindBySymbol(oeDefaults, message);
    }

    private boolean canFindByExchange(final OrderEntryDefaults oeDefaults, final OEMessage message) {
        final Long exchangeID = message.getLongValue(29);
        if (exchangeID == null) return false;

        // A missing exchange field or a null key means no default set is found this way.
        final String key = OrderEntryDefaults.getSecurityAndExchangeSetID(exchangeID.intValue());
        if (key == null) return false;

        return oeDefaults.getOrderDefaultSet(key) != null;
    }

    private boolean canFindBySymbol(final OrderEntryDefaults oeDefaults, final OEMessage message) {
        final String subscribe = message.getString(787);
        final String symbol = message.getString(19);

        return oeDefaults.getOrderDefaultSet(subscribe) != null
            || oeDefaults.getOrderDefaultSet(symbol) != null;
    }

    /**
     * Shows the cell object's text, or an empty string when there is no cell object.
     */
    @Override
    public String toString() {
        return (theCellObject != null ? theCellObject.toString() : "");
    }
}
