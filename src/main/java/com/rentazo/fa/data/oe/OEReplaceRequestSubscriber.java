/*
 * Passes the order server's target replace and cancel requests to a responder while subscribed.
 * One listener wraps this handler; subscribe registers it under both event keys, unsubscribe
 * removes it from both, and handleMessage lets through only the two request types.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

/**
 * Hands the target replace (782) and cancel (805) requests the order server sends, from the
 * target service or the order entry service, to its responder while subscribed.
 */
public class OEReplaceRequestSubscriber implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    /**
     * Both keys get the same listener, so a request on either event stream reaches the responder.
     */
    private static final String[] EVENT_KEYS = { "TMSMessageReceivedEvent", "OEMessageReceivedEvent" };

    private final OEReplaceRequestResponder responder;
    private final OEMessageReceivedListener<OEMessageReceivedEvent> listener;

    public OEReplaceRequestSubscriber(OEReplaceRequestResponder responder) {
        this.responder = responder;
        this.listener = OEMessageReceivedListener.newListener(this, this);
    }

    public void subscribe() {
        for (String key : EVENT_KEYS) {
            EventRegistry.addListener(key, listener);
        }
    }

    public void unsubscribe() {
        for (String key : EVENT_KEYS) {
            // Removal goes by the listener's target, not by the listener object that subscribe
            // added.
            EventRegistry.removeListener(key, listener.getTarget());
        }
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        // Null messages and every other message type are dropped here.
        if (message != null && (message.getID() == OEMessageInfo.OE_TARGET_REPLACE_REQUEST
                || message.getID() == OEMessageInfo.OE_TARGET_CANCEL_REQUEST)) {
            responder.respondReplaceRequest(message);
        }
    }
}
