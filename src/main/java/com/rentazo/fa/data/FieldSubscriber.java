package com.rentazo.fa.data;

/**
 * Subscribes a field of a symbol through a service of its own, rather than through the
 * connection's field request. A FieldID holding one hands its subscribe and unsubscribe calls to
 * it; after a pass over all of a symbol's fields, each subscriber used is told once through
 * {@link #finalizeAllFieldSubscriptions}, so it can send what it collected in one request.
 */
public interface FieldSubscriber
{
    /**
     * Subscribes the field for the symbol.
     *
     * @param serverConnection the connection the symbol's data comes on
     * @param inSymbolData the symbol
     * @param fieldID the field
     * @param doFlush whether a request is flushed to the server at once
     */
    void subscribeField(NServerConnection serverConnection, SymbolData inSymbolData, FieldID fieldID, boolean doFlush);

    /**
     * Unsubscribes the field for the symbol.
     */
    void unSubscribeField(NServerConnection serverConnection, SymbolData inSymbolData, FieldID fieldID, boolean doFlush);

    /**
     * Called once after the fields of the symbol have been subscribed.
     *
     * @param symbolData the symbol
     * @param resubmitQuery whether subscriptions already made are sent again
     */
    void finalizeAllFieldSubscriptions(SymbolData symbolData, boolean resubmitQuery);
}
