package com.rentazo.fa.data.oe;

/**
 * Told of the executions of an account: the order data whose action is one of those it
 * registered for.
 */
public interface OEExecutionNotifier {

    /** @return the action codes (25) wanted, sorted ascending */
    int[] getRegisteredActions();

    void notify(OETradeMessage tradeMessage);

    /** the server starts sending the account's orders again (55) */
    void clearData();

    void disconnected();
}
