/*
 * Forwards FX risk-control messages from the OE event stream to a single subscriber as property
 * change events. Each received message is moved through InvokeLater to handleMessageEDT, which
 * publishes FX message 83 as CURRENT_VOLUMES only when its field 60 equals the account set by
 * subscribeAccount, and message 1280 as COMPANY_TIERS for any account. Delivery goes through a
 * second InvokeLater, and exceptions thrown by the subscriber are logged there instead of
 * propagating. Nothing is published until subscribe has been called.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FxRiskControlListener implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
    public final static String COMPANY_TIERS = "COMPANY_TIERS";
    public final static String CURRENT_VOLUMES = "CURRENT_VOLUMES";
    /**
     * Also the initial currentAccount; accounts are compared by equality only, so -1 matches just
     * messages whose field 60 is -1.
     */
    public final static long ALL_ACCOUNTS = -1L;
    /**
     * Only one subscriber is held; a later subscribe call replaces the earlier one.
     */
    PropertyChangeListener subscriber;
    long currentAccount = -1L;
    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    public FxRiskControlListener() {
        Log.put(this, 6, hashCode() + " created");
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    }

    public void dispose() {
        Log.put(this, 6, hashCode() + " disposed");
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        new InvokeLater(event.getMessage()) {
            @Override
            public void run() {
                handleMessageEDT((OEMessage) getObject());
            }
        }.invoke();
    }

    private void handleMessageEDT(OEMessage msg) {
        if (msg.isFx() && msg.getID() == 83) {
            long account = msg.getLongValue(60);
            if ((subscriber != null) && (currentAccount == account)) {
                new PropertyChangeEventEDT(subscriber, CURRENT_VOLUMES, msg);
            }
        } else if (msg.getID() == 1280) {
            Log.put(this, 13, "Received oe_get_fxTiers (company) message ");
            if (subscriber != null) {
                new PropertyChangeEventEDT(subscriber, COMPANY_TIERS, msg);
            }
        }
    }

    /**
     * listener must not be null, because its class name is logged before it is stored.
     */
    public void subscribe(PropertyChangeListener listener) {
        Log.put(this, 13, "Subscriber: " + listener.getClass().getSimpleName());
        subscriber = listener;
    }

    public void subscribeAccount(long account) {
        Log.put(this, 13, "Account subscribed: " + account);
        currentAccount = account;
    }

    /**
     * Builds the event with this listener as source and a null old value and publishes it from the
     * constructor, so creating an instance is enough to deliver it.
     */
    class PropertyChangeEventEDT {
        PropertyChangeListener listener;
        PropertyChangeEvent event;

        public PropertyChangeEventEDT(PropertyChangeListener listener, String type, Object newValue) {
            this.listener = listener;
            event = new PropertyChangeEvent(FxRiskControlListener.this, type, null, newValue);
            publish();
        }

        private void publish() {
            // A subscriber exception is logged with the event and the listener's class name and
            // goes no further than this runnable.
            new InvokeLater(event) {
                @Override
                public void run() {
                    try {
                        listener.propertyChange(event);
                    } catch (Exception e) {
                        Log.err(this, "Error publishing event: " + event.toString() + "\r\n to listener: " + listener.getClass().getSimpleName(), e);
                    }
                }
            }.invoke();
        }
    }
}
