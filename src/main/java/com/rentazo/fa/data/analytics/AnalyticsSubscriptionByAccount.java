/*
 * Carries the account number of a subscription to every order of that account, beside the listener
 * and field ids the base class keeps.
 */
package com.rentazo.fa.data.analytics;

import java.util.Set;

/**
 * A subscription to the analytics of every order of an account.
 */
public class AnalyticsSubscriptionByAccount extends AnalyticsSubscription
{

    private final Integer accountNumber;

    public AnalyticsSubscriptionByAccount(Integer accountNumber, AnalyticsListener listener, Set<Integer> fieldIds)
    {
        super(listener, fieldIds);
        this.accountNumber = accountNumber;
    }

    public Integer getAccountNumber()
    {
        return accountNumber;
    }

    @Override
    public String toString()
    {
        // Log text, such as "account 5 fields [7]".
        return "account " + accountNumber + " fields " + getFieldIds();
    }
}
