package com.rentazo.fa.data.oe.basket;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * The orders sent from baskets, as the order server reports them (order data, message 16), keyed
 * by their basket order ID (field 543). Entries waiting for their order register a done listener,
 * which is told once the order has no shares left working.
 */
public class BasketOrdersCollection {
    protected static final int ORDER_DATA_MESSAGE = 16;
    protected static final int BASKET_ORDER_ID_FIELD = 543;
    protected static final int SHARES_CUMULATIVE_FIELD = 438;

    private static BasketOrdersCollection masterList = null;

    protected final Map<String, OEMessage> orders = new HashMap<String, OEMessage>();
    protected final Map<String, BasketOrderDoneListener> doneListeners = new HashMap<String, BasketOrderDoneListener>();

    public static synchronized BasketOrdersCollection getMasterList() {
        if (masterList == null) {
            masterList = new BasketOrdersCollection();
            EventRegistry.addListener("OEMessageReceivedEvent", new OrderMessageListener(masterList));
        }
        return masterList;
    }

    protected BasketOrdersCollection() {
    }

    private static class OrderMessageListener extends EREventListener {
        OrderMessageListener(BasketOrdersCollection collection) {
            super(collection);
        }

        @Override
        public void doEvent(EventObject event) {
            if (event instanceof OEMessageReceivedEvent) {
                OEMessage message = ((OEMessageReceivedEvent) event).getMessage();
                if ((message != null) && (message.getID() == ORDER_DATA_MESSAGE)) {
                    ((BasketOrdersCollection) getTarget()).update(message);
                }
            }
        }
    }

    /**
     * Keeps the latest report of a basket order and tells its listener when the order is done.
     */
    protected void update(OEMessage message) {
        String orderID = findBasketOrderID(message);
        if (orderID != null) {
            BasketOrderDoneListener listener = null;
            synchronized (this) {
                orders.put(orderID, message);
                if (!message.isPending()) {
                    listener = doneListeners.remove(orderID);
                }
            }
            if (listener != null) {
                listener.doBasketOrderDone();
            }
        }
    }

    protected static String findBasketOrderID(OEMessage message) {
        String orderID = null;
        OEField field = message.findField(BASKET_ORDER_ID_FIELD);
        if (field instanceof OEFieldString) {
            orderID = ((OEFieldString) field).getString();
        }
        return orderID;
    }

    /**
     * When the order is already known to be done, the listener is told at once.
     */
    public void setOrderDoneListener(String orderID, BasketOrderDoneListener listener) {
        boolean alreadyDone = false;
        synchronized (this) {
            OEMessage message = orders.get(orderID);
            if ((message != null) && !message.isPending()) {
                alreadyDone = true;
            } else {
                doneListeners.put(orderID, listener);
            }
        }
        if (alreadyDone) {
            listener.doBasketOrderDone();
        }
    }

    public synchronized void removeOrderDoneListener(String orderID, BasketOrderDoneListener listener) {
        if (doneListeners.get(orderID) == listener) {
            doneListeners.remove(orderID);
        }
    }

    /**
     * The latest report of the order, or null when none has come.
     */
    public synchronized OEMessage getOEMessage(BasketID basketID) {
        return (basketID == null) ? null : orders.get(basketID.getOrderID());
    }

    /**
     * True once the order has been reported with no shares left working.
     */
    public boolean isOrderDone(BasketID basketID) {
        OEMessage message = getOEMessage(basketID);
        return (message != null) && !message.isPending();
    }

    /**
     * Shares filled so far, from the latest report; 0 when none has come.
     */
    public int getExecutedAmount(BasketID basketID) {
        int executed = 0;
        OEMessage message = getOEMessage(basketID);
        if (message != null) {
            OEField field = message.findField(SHARES_CUMULATIVE_FIELD);
            if (field instanceof OEFieldLong) {
                executed = ((OEFieldLong) field).getInteger();
            }
        }
        return executed;
    }
}
