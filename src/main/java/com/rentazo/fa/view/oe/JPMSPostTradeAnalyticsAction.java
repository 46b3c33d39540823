/*
 * Swing action that gathers the pending orders selected in a TMTable and keeps those that are
 * stocks with one of four listed order status codes. It passes them, keyed by symbol, with a
 * portfolio name to JPMSAnalyticsHelper, which builds and sends a post-trade analytics request.
 * When nothing qualifies, a warning dialog is shown instead, and when nothing is selected, the
 * action returns without any dialog.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.Maps;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.view.oe.helpers.JPMSAnalyticsHelper;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class JPMSPostTradeAnalyticsAction extends AbstractAction {
    private TMTable table;

    public JPMSPostTradeAnalyticsAction(TMTable table, String title) {
        this.table = table;
        this.putValue(NAME, title);
    }

    public void actionPerformed(ActionEvent e) {
        //get only selected PENDING orders
        Collection<OrderCalculatorProvider> orders = TMTableUtil.getSelectedPendingCalculatorProviders(this.table);

        // Keyed by symbol, so two qualifying orders for the same symbol leave only the later one.
        Map<SymbolData, OEMessage> messageMap = Maps.newHashMap();

        if (orders.isEmpty())
            return;
        String portfolioName = null;
        //verify valid orders
        for (OrderCalculatorProvider order : orders) {
            // Orders lacking a message or symbol data are skipped.
            OEMessage message = order.getOrderMessage().toOEMessage();
            SymbolData symbolData = order.getSymbolData();
            if (message != null && symbolData != null) {
                boolean addToMap = false;
                if (symbolData.isStock()) {
                    // field 25: order status
                    OEFieldAction ordStatus = (OEFieldAction) message.findField(25);
                    if (ordStatus != null) {
                        int statusInt = ordStatus.getInteger();
                        // Only these status codes qualify, and the fall-through into default has
                        // no effect.
                        switch (statusInt) {
                            case 6:
                            case 65113:
                            case 65315:
                            case 65316:
                                addToMap = true;
                            default:
                        }
                    }
                }
                if (addToMap) {
                    // The portfolio name comes from field 717 of the first qualifying message;
                    // later messages are not checked.
                    if (portfolioName == null) {
                        portfolioName = message.getString(717);
                    }
                    messageMap.put(symbolData, message);
                }
            }
        }
        if (messageMap.size() > 0) {
            JPMSAnalyticsHelper.createAndSendPostTradeAnalyticsRequest(TMTableUtil.getParentContainer(this.table),
                                                                       messageMap, portfolioName);
        } else {
            JOptionPane.showMessageDialog(TMTableUtil.getParentContainer(this.table),
                                          "No valid Trades selected for Post-Trade Analytics.", "J.P. Morgan Pre-Trade Analytics",
                                          JOptionPane.WARNING_MESSAGE);
        }
    }
}
