package com.rentazo.fa.data.analytics;

import com.rentazo.fa.data.oe.OEField;

import java.util.Map;

/**
 * Receives analytics: the values of its subscriptions, and the field definitions it asked for.
 */
public interface AnalyticsListener
{

    /**
     * @param data an {@link AnalyticsField}, an {@link OEField} of an initial value, or a list of
     *            initial values
     */
    void analyticsDataReceived(Object data);

    void analyticsFieldDefinitionsReceived(Map<Integer, AnalyticsField> fields);
}
