package com.rentazo.fa.data.analytics;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A listener's subscription to some analytics fields; ended with {@link #drop()}.
 */
public abstract class AnalyticsSubscription
{

    private final AnalyticsListener listener;
    private final Set<Integer> fieldIds;

    protected AnalyticsSubscription(AnalyticsListener listener, Set<Integer> fieldIds)
    {
        this.listener = listener;
        this.fieldIds = fieldIds == null ? Collections.<Integer>emptySet() : Collections.unmodifiableSet(new HashSet<Integer>(fieldIds));
    }

    public AnalyticsListener getListener()
    {
        return listener;
    }

    /**
     * @return the ids of the fields subscribed
     */
    public Set<Integer> getFieldIds()
    {
        return fieldIds;
    }

    /**
     * Ends this subscription.
     */
    public void drop()
    {
        AnalyticsFactory.getInstance().unsubscribe(this);
    }
}
