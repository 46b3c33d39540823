/*
 * Menu action that collects the main order id of each selected order in the account view and opens
 * the alerts-on-orders dialog for them, or shows a warning when none is selected.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.alert.AlertsOnOrderDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class EditAlertsOnOrdersAction extends AbstractAction {
    private OEAccountView accountView;

    public EditAlertsOnOrdersAction(OEAccountView accountView) {
        super.putValue(Action.NAME, OrderEntryStrings.EDIT_ALERTS_ON_ORDERS);
        this.accountView = accountView;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<String> orderIdList = new ArrayList<>();

        List<OEMessage> messageList = accountView.getSelectedRowList();
        for (OEMessage message : messageList) {
            // Null entries in the selection are skipped, so a selection holding only nulls ends in
            // the warning.
            if (message != null) {
                // Field 253 holds the main order id
                String mainOrderId = message.getString(253);
                orderIdList.add(mainOrderId);
            }
        }
        if (!orderIdList.isEmpty()) {
            new AlertsOnOrderDialog(accountView, orderIdList);
        } else {

            JOptionPane.showMessageDialog(accountView, "No orders were selected to view alerts on.", "", JOptionPane.WARNING_MESSAGE);
        }

    }
}
