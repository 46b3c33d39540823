/*
 * Default per-row setup hook: initialize and createOrderType do nothing here and are overridden
 * per mode, while the helpers read row UI values by integer key.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.resources;

import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;

public class OrderActionInitializer {

    public void initialize(OrderConfirmRow order) {

    }

    protected boolean columnExists(OrderConfirmRow order, int key) {
        return order.getUiValue(Integer.valueOf(key)) != null;
    }

    protected boolean orderTypeExists(OrderConfirmRow order) {
        int type = getIntValue(order, 25);

        return type > 0;
    }

    protected void createOrderType(OrderConfirmRow order) {
    }

    protected int getIntValue(OrderConfirmRow order, int key) {
        Object value = order.getUiValue(Integer.valueOf(key));
        // Any non-Integer value, including null or a Long, reads as -1, so orderTypeExists is
        // false for it.
        return (value instanceof Integer) ? ((Integer) value).intValue() : -1;
    }
}
