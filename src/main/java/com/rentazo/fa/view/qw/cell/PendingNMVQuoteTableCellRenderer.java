/*
 * Draws the net value of pending orders for the row's security, counting only orders on accounts
 * listed in the market.data.accounts.list setting. Buys add and sells subtract their leavesField
 * quantity times a price. That price is the row's attribute 116 trade price for orders shown as
 * market, and the order's entry price otherwise. The net is converted to the system currency,
 * formatted through OEDataUtil and drawn right aligned; a cell whose value is not SymbolData draws
 * 0.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeAD;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

public class PendingNMVQuoteTableCellRenderer extends QuoteTableCellRenderer
{
    public void drawString(Graphics g)
    {
        double value = 0.0d;
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // Fallback source currency for the conversion; each matching order below replaces it, so
        // the last matching order decides which currency the net is converted from.
        String baseCurrency = Currencies.getCurrencyByID("usd_key").getName();

        if (theCellValue instanceof SymbolData)
        {
            // calculate the NMV based on the logged in accounts that the pending working orders
            // exist on for the given security.
            SymbolData symbolData = (SymbolData) theCellValue;
            // The setting is split on the pipe character, and an order whose field 24 string is
            // not in this list is ignored.
            List<String> accountList = defaults.getStringListProperty(null, "market.data.accounts.list", "|");
            List<OrderMessage> pendingList = OEPendingOrdersCollection.getMasterList().getSnapShot();
            if (pendingList != null && pendingList.size() > 0)
            {
                for (OrderMessage pendingOrder : pendingList)
                {
                    OEFieldString account = (OEFieldString) pendingOrder.findField(24);
                    if (account != null && accountList.contains(account.getString()))
                    {
                        String symbol = pendingOrder.getSymbol();
                        // Symbols are matched ignoring case against the row's symbology symbol
                        // string.
                        if (symbolData.getSymbologyInfo().getSymbologySymbolString().equalsIgnoreCase(symbol))
                        {
                            baseCurrency = pendingOrder.getCurrencySymbol();
                            OEFieldLong leavesField = pendingOrder.getLong(37);
                            int orderType = pendingOrder.getOrderType();
                            // The trade type decides the sign of each order's contribution.
                            TradeType tradeType = TradeType.fromValue(pendingOrder.getTradeType());
                            if (OEFieldOrderType.isDisplayAsMKT(orderType))
                            {
                                TradeAD tradeAD = (TradeAD) symbolData.getAttribute(116);
                                if (leavesField != null && tradeAD != null)
                                {
                                    // Example: a buy of 100 and a sell of 40, both at 10, net 1000
                                    // - 400 = 600; any trade type that isSell rejects counts as a
                                    // buy.
                                    if (TradeType.isSell(tradeType))
                                    {
                                        value -= leavesField.getLongInteger() * tradeAD.getDoubleValue();
                                    }
                                    else
                                    {
                                        value += leavesField.getLongInteger() * tradeAD.getDoubleValue();
                                    }
                                }
                            }
                            else
                            {
                                OEFieldPrice entryPrice = pendingOrder.getPrice(61);
                                // For priced orders the price field's currency overrides the order
                                // currency set just above.
                                baseCurrency = entryPrice.getCurrencySymbol();
                                if (leavesField != null)
                                {
                                    if (TradeType.isSell(tradeType))
                                    {
                                        value -= leavesField.getLongInteger() * entryPrice.getDouble();
                                    }
                                    else
                                    {
                                        value += leavesField.getLongInteger() * entryPrice.getDouble();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Convert to system currency
        if (value != 0)
        {
            String symbolString = ((SymbolData) theCellValue).getSymbologyInfo().getSubscribedString();
            String convertToCurrency = Currencies.getSystemCurrencySymbol(defaults);
            try
            {
                value = Currencies.convertCurrency(value, symbolString, baseCurrency, convertToCurrency);
            }
            catch (CurrencySubscriptionException e)
            {
                e.printStackTrace();
            }
        }
        String cellString = OEDataUtil.formatDoubleIgnoreParenthesis(value, 2, 2);
        Color fgColor = colorScheme.getColor("FG");
        g.setColor(fgColor);
        drawAlignedString((Graphics2D) g, cellString, AlignmentHint.RIGHT);
    }

    /* (non-Javadoc)
    * @see com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer#getCellText()
    */
    String getCellText()
    {
        return null;
    }

}
