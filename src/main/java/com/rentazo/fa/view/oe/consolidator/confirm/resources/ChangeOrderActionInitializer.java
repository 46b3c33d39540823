/*
 * Order-action setup for rows whose controller mode is 9: after the base initialization it strips
 * field 25 from the row's forwarding message, and its order-type step writes the controller's mode
 * into field 25 instead.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.resources;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;

public class ChangeOrderActionInitializer extends OrderActionInitializer {

    @Override
    public void initialize(OrderConfirmRow order) {
        super.initialize(order);
        removeOrderActionType(order);
    }

    private void removeOrderActionType(OrderConfirmRow order) {
        order.getForwardingMessage().removeField(25);
    }

    @Override
    protected void createOrderType(OrderConfirmRow order) {
        int mode = order.getController().getMode();
        order.getForwardingMessage().replaceField(new OEFieldLong(25, mode));
    }

}
