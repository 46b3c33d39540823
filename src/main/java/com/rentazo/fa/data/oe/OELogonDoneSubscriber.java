package com.rentazo.fa.data.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

/**
 * Passes the order server's login results to a notifier: logon done (65), logon failed (61701),
 * and disconnect (7) or logoff (12). Subclasses narrow the messages passed on through
 * {@link #allowMessage(OEMessage)}.
 */
public class OELogonDoneSubscriber implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    private final OELogonDoneNotifier notifier;

    private final OEMessageReceivedListener<OEMessageReceivedEvent> listener;

    public OELogonDoneSubscriber(OELogonDoneNotifier notifier) {
        this.notifier = notifier;
        this.listener = OEMessageReceivedListener.newListener(this, this);
    }

    /** starts passing on the login results */
    public void subscribe() {
        EventRegistry.addListener(OEMessageReceivedEvent.getKey(), listener);
    }

    /** stops passing on the login results */
    public void unsubscribe() {
        EventRegistry.removeListener(OEMessageReceivedEvent.getKey(), listener);
    }

    /** @return true for a message to pass on */
    public boolean allowMessage(OEMessage message) {
        return message != null;
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        final OEMessage message = event.getMessage();
        if (!allowMessage(message)) {
            return;
        }
        switch (message.getID()) {
        case 65:
            notifier.notifyLogonDone(message);
            break;
        case 61701:
            notifier.notifyLogonFailed(message);
            break;
        case 7:
        case 12:
            notifier.notifyDisconnect(message);
            break;
        default:
            break;
        }
    }
}
