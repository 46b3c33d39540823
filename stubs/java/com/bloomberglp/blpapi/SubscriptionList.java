/*
 * Stand-in for com.bloomberglp.blpapi.SubscriptionList (the client library of a market data
 * server that cannot be had here), written for this project from its callers. The whole package
 * answers from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The subscriptions handed to the session in one call.
 */
public class SubscriptionList
{
    private final List<Subscription> subscriptions = new ArrayList<Subscription>();

    public void add(Subscription subscription)
    {
        subscriptions.add(subscription);
    }

    List<Subscription> list()
    {
        return Collections.unmodifiableList(subscriptions);
    }
}
