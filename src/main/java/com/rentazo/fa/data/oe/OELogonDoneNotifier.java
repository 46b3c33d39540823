package com.rentazo.fa.data.oe;

/**
 * Told when the order server login completes, fails or drops.
 */
public interface OELogonDoneNotifier {

    void notifyLogonDone(OEMessage message);

    void notifyLogonFailed(OEMessage message);

    void notifyDisconnect(OEMessage message);
}
