package com.rentazo.fa.data.oc;

/**
 * Told when an option's data (its strike, expiry, underlier, greeks) was received or changed.
 */
public interface OptionDataRefreshListener {
    void dataRefreshed(OptionData optionData);
}
