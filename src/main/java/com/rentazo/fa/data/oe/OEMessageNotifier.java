package com.rentazo.fa.data.oe;

/**
 * Receives the order messages it lets through.
 */
public interface OEMessageNotifier {

    /** @return true for a message this notifier wants */
    boolean allowMessage(OEMessage message);

    void notify(OEMessage message);

    /** the connection to the order server was lost */
    void disconnected(OEMessage message);
}
