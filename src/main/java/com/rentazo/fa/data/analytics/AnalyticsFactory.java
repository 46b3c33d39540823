package com.rentazo.fa.data.analytics;

/**
 * Hands out the analytics service.
 */
public final class AnalyticsFactory
{

    private AnalyticsFactory()
    {
    }

    /**
     * @return the one analytics service of the program
     */
    public static Analytics getInstance()
    {
        return AnalyticsImpl.getInstance();
    }
}
