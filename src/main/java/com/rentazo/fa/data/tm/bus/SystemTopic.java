package com.rentazo.fa.data.tm.bus;

/**
 * The topics of the {@link SystemBus}: changes of the system settings the trade manager follows.
 */
public enum SystemTopic {
    FIELDS,
    CURRENCY,
    SYMBOLOGY,
    PROFIT_LOSS,
    IS_KEEP_CANCELED_TARGETS
}
