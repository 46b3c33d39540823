package com.rentazo.fa.data;

/**
 * Told when the subscription of a symbol failed.
 */
public interface SubscriptionFailedListener
{
    void subscriptionFailed(String inSubscribeString);
}
