package com.rentazo.fa.data.tm.bus;

/**
 * The topics of the {@link ErrorBus}: where in the trade manager an error came from.
 */
public enum ErrorTopic {
    SYMBOL_DATA,
    ORDER_MESSAGE,
    ORDER_SERVICE,
    SYSTEM_STATUS
}
