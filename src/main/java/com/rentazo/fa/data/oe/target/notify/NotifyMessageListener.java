package com.rentazo.fa.data.oe.target.notify;

/**
 * Told as notifications come and go.
 */
public interface NotifyMessageListener {

    void addNotify(NotifyMessage notifyMessage);

    void removeNotify(NotifyMessage notifyMessage);
}
