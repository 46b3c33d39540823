package com.rentazo.fa.data.oe;

/**
 * Told of the hazy account notifications of a symbol it subscribed to through
 * HazyAccountSubscriptionManager: an id text (the account shown for a quote) added or removed on
 * one side of the symbol.
 */
public interface HazyAccountMessageReceivedHandler
{
    /**
     * @param symbol the symbol the notification is for
     * @param side the side, "B" or "S"
     * @param idText the account text the notification carries
     * @param action what happened to it, such as "Add" or "Remove"
     */
    void handleMessage(String symbol, String side, String idText, String action);
}
