/*
 * Turns one open order action that is marked for splitting into several actions, one for each
 * order the user builds in a splitting dialog.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.view.oe.split.OrderSplittingDialog;

public class OrderSplittling {

    /**
     * Shows the splitting dialog for an open order action flagged for splitting.
     * @return one action per split order, or an empty array if nothing was split
     */
    public static NeoPlugin[] userSplitAction(NeoPlugin splitAction) {
        NeoPlugin[] sActions = new NeoPlugin[0];
        // Actions that are not order actions, and completed orders, return the empty array.
        if (!(splitAction instanceof OrderAction) || ((OrderAction) splitAction).isOrderCompleted()) {
            return sActions;
        }
        PluginAttributes pluginAttributes = splitAction.getAdditionalAttributes();
        Object split = pluginAttributes.get(343);
        // Goes on only when attribute 343 is the Integer 7; any other value or type, including
        // null, returns the empty array.
        if (!((split instanceof Integer) && (((Integer) split).intValue() == 7))) return sActions;
        OEMessage message = (splitAction instanceof OrderAction) ? ((OrderAction) splitAction).createOEMessage() : null;
        SymbolData symbolData = null;
        if (message != null) {
            OrderAttributes attributes = (OrderAttributes) splitAction.getAttributes();
            if (attributes != null) {
                // The symbol data under key 65335 goes to the dialog and later into every split
                // action; if it is absent it stays null.
                Object temp = attributes.get(65335);
                if (temp instanceof SymbolData) {
                    symbolData = (SymbolData) temp;
                }
            }
            OrderSplittingDialog dialog = new OrderSplittingDialog(null, message, symbolData);
            // If send was not pressed, the empty array is returned.
            if (dialog.sendIsPressed()) {
                OEMessage[] splitOrders = dialog.getOrders();
                // Each split order gets its own clone of the original action. Example: a dialog
                // returning 3 orders yields 3 clones, each with attributes built from its own
                // order without permissions.
                sActions = new NeoPlugin[splitOrders.length];
                for (int i = 0; i < splitOrders.length; i++) {
                    if (sActions[i] == null)
                        sActions[i] = splitAction.clone();
                    OrderAttributes oeAttributes = OrderAttributeFactory.createOrderAttributesNoPermissions(splitOrders[i]);
                    // The fresh attributes get the original symbol data under 65335, even when it
                    // is null.
                    oeAttributes.put(Integer.valueOf(65335), symbolData);
                    // set the order attributes for the plugins
                    sActions[i].setAttributes(oeAttributes);
                }
            }
        }
        return sActions;
    }
}
