/*
 * One subscriber serves one roll up query. subscribe and unsubscribe add and remove its listener
 * under a fixed event key, and handleMessage sees every message posted under that key while the
 * listener is added. handleMessage first drops messages outside the roll up id range, then
 * compares the client id with the query's.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

/**
 * Hands the position service's roll up replies (24651 to 24653) meant for one query, the ones
 * whose client id (in the type field, or 24581) is the query's, to its responder while
 * subscribed.
 */
public class POSRollupRequestSubscriber implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    /**
     * subscribe and unsubscribe must use this same key, or the listener would never be removed.
     */
    private static final String EVENT_KEY = "OMSPositionMessageReceivedEvent";

    private final POSRollupRequestResponder responder;
    private final long clientQueryID;
    private final OEMessageReceivedListener<OEMessageReceivedEvent> listener;

    public POSRollupRequestSubscriber(POSRollupRequestResponder responder, long clientQueryID) {
        this.responder = responder;
        this.clientQueryID = clientQueryID;
        this.listener = OEMessageReceivedListener.newListener(this, this);
    }

    public void subscribe() {
        EventRegistry.addListener(EVENT_KEY, listener);
    }

    public void unsubscribe() {
        EventRegistry.removeListener(EVENT_KEY, listener.getTarget());
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        // Null messages and ids outside the start-to-complete range are ignored before any field
        // is read.
        if (message == null || message.getID() < OEMessageInfo.POS_TH_ROLL_START || message.getID() > OEMessageInfo.POS_TH_ROLL_COMPLETE) {
            return;
        }
        OEFieldLong clientField = message.getLong(OEMessageInfo.POS_CLIENT_QUERY_ID);
        // The client query field wins when present. Without it the type field's data is used, so a
        // type holding 7 reaches a subscriber built with 7.
        long clientID = clientField != null ? clientField.getLongInteger() : message.getType().getDataAsInt();
        if (clientID == clientQueryID) {
            responder.respondRollupRequest(message);
        }
    }
}
