package com.rentazo.fa.view.oe.consolidator.confirm.models;

import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroupStrategy;
import com.rentazo.fa.view.oe.consolidator.confirm.strategy.OrderAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State of one confirm session: the action mode (1 execute, 4 cancel, 9 replace), the grouping
 * strategy, and the latest row of every order, keyed by the order message it confirms. Rows are
 * rebuilt when orders are regrouped or merged; the key stays with the message, so the newest row
 * replaces the older one.
 */
public class OrderConfirmModel {
    private int mode = 1;
    private ActionGroupStrategy groupingStrategy;
    private final LinkedHashMap<String, OrderConfirmRow> ordersByKey = new LinkedHashMap<String, OrderConfirmRow>();
    private final Map<OrderConfirmMessage, String> keys = new IdentityHashMap<OrderConfirmMessage, String>();
    private int nextKey = 1;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ActionGroupStrategy getGroupingStrategy() {
        return groupingStrategy;
    }

    public void setGroupingStrategy(ActionGroupStrategy groupingStrategy) {
        this.groupingStrategy = groupingStrategy;
    }

    /**
     * Records the row as the current one of its order.
     */
    public void addOrder(OrderConfirmRow order) {
        String key = getOrderKey(order);
        if (key != null) {
            ordersByKey.put(key, order);
        }
    }

    public HashMap<String, OrderConfirmRow> getOrdersByKey() {
        return ordersByKey;
    }

    /**
     * Returns the key of the order message; each message gets its own key the first time it is
     * asked for. A null message has no key.
     */
    public String getOrderKey(OrderConfirmMessage target) {
        if (target == null) {
            return null;
        }
        String key = keys.get(target);
        if (key == null) {
            key = String.valueOf(nextKey++);
            keys.put(target, key);
        }
        return key;
    }

    public String getOrderKey(OrderConfirmRow order) {
        return order == null ? null : getOrderKey(order.getForwardingMessage());
    }

    /**
     * Returns the current rows that are enabled and not checked, in the order they were added.
     */
    public List<OrderConfirmRow> getAvailableOrders() {
        OrderAvailability availability = new OrderAvailability();
        List<OrderConfirmRow> available = new ArrayList<OrderConfirmRow>(ordersByKey.size());
        for (OrderConfirmRow order : ordersByKey.values()) {
            if (availability.isAvailable(order)) {
                available.add(order);
            }
        }
        return available;
    }

    /**
     * Returns the current rows that are selected in the tables.
     */
    public List<OrderConfirmRow> getSelectedOrderConfirmRows() {
        return getSelectedOrderConfirmRows(new ArrayList<OrderConfirmRow>(ordersByKey.values()));
    }

    /**
     * Returns the selected rows of the given list, keeping their order.
     */
    public static List<OrderConfirmRow> getSelectedOrderConfirmRows(List<OrderConfirmRow> orders) {
        List<OrderConfirmRow> selected = new ArrayList<OrderConfirmRow>();
        for (OrderConfirmRow order : orders) {
            if (order != null && order.isSelected()) {
                selected.add(order);
            }
        }
        return selected;
    }

    public void cleanup() {
        ordersByKey.clear();
        keys.clear();
        groupingStrategy = null;
    }
}
