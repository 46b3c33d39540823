package com.rentazo.fa.view.oe;

import com.google.common.collect.Maps;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.oe.helpers.JPMSAnalyticsHelper;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action to submit pre trade Analytics request
 */
public class JPMSPreTradeAnalyticsAction extends AbstractAction {

    /**
     * Creates pre trade analytics request action instance.
     *
     * @param table      table containing orders for which pre trade analytics reports are requested
     * @param actionName string representation of the action to assign the Action.NAME property to.
     */
    public JPMSPreTradeAnalyticsAction(TMTable table, String actionName) {
        this.table = table;
        putValue(NAME, actionName);
    }

    public void actionPerformed(ActionEvent e) {
        // get selected orders for which to provision a pre trade report
        List<TargetCalculatorProvider> provList = TMTableUtil.getSelectedTargetCalculators(table);
        // An empty selection returns at once, with no request and no warning.
        Map<SymbolData, OEMessage> orders = Maps.newHashMap();
        if (provList.isEmpty()) { //if none were selected, perform no action
            return;
        }
        //from each of the selected orders, get the message and symbol data to add to the order to create pre-trade requests for
        String portfolioName = null;
        for (TargetCalculatorProvider prov : provList) {
            OEMessage msg = prov.getOrderMessage().toOEMessage();
            SymbolData sd = prov.getSymbolData();
            // Only stock symbols that have both a message and symbol data are sent; other selected
            // orders are dropped silently.
            if (msg != null && sd != null && sd.isStock()) {
                // get portfolio name from the first valid message
                if (portfolioName == null) {
                    // Taken once, from the first accepted order in selection order; differing
                    // values in later orders are ignored.
                    portfolioName = msg.getString(717);
                }
                // Keyed by SymbolData, so a later order with an equal key replaces an earlier one.
                orders.put(sd, msg);
            }
        }
        if (orders.size() > 0) { // if there are any orders to send, send them out
            JPMSAnalyticsHelper.createAndSendPreTradeAnalyticsRequest(TMTableUtil.getParentContainer(table), orders, portfolioName);
        } else {
            // Shown only when something was selected but nothing qualified.
            JOptionPane.showMessageDialog(TMTableUtil.getParentContainer(table), "No valid Trades selected for Post-Trade Analytics.", "J.P. Morgan Pre-Trade Analytics", JOptionPane.WARNING_MESSAGE);
        }
    }

    private TMTable table;
}
