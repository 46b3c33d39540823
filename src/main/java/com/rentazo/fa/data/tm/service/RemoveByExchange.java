package com.rentazo.fa.data.tm.service;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Asks a channel to drop the order messages of the exchanges, which the service no longer serves.
 */
public final class RemoveByExchange extends ForwardingSet<Integer> {

    private final ImmutableSet<Integer> exchangeIds;

    private RemoveByExchange(Set<Integer> exchangeIds) {
        this.exchangeIds = ImmutableSet.copyOf(exchangeIds);
    }

    public static RemoveByExchange of(Set<Integer> exchangeIds) {
        return new RemoveByExchange(exchangeIds);
    }

    @Override
    protected Set<Integer> delegate() {
        return exchangeIds;
    }
}
