/*
 * Identifies one listener's request for channels by its ActorRef and an immutable set of queries,
 * built through Builder. equals and hashCode cover both parts, so two keys with the same listener
 * and the same queries are interchangeable. Typed getters filter the set by request class,
 * isEnabled checks whether any query names an account, and getComputeDomain derives a domain from
 * the listener actor's name.
 */
package com.rentazo.fa.data.tm.query;

import akka.actor.ActorRef;

import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.position.PositionQueryRequest;
import com.rentazo.fa.data.tm.service.traderaction.TraderActionQueryRequest;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The queries one listener of the channel registry asked for: the registry opens, or shares, one
 * channel for each of them.
 */
public final class ChannelKey implements Iterable<AbstractQueryRequest> {

    /**
     * Actor names are read as parts separated by '-'.
     */
    private static final Splitter NAME_SPLITTER = Splitter.on('-');

    private final ActorRef listenerRef;
    private final ImmutableSet<AbstractQueryRequest> queryRequests;

    private ChannelKey(ActorRef listenerRef, Set<AbstractQueryRequest> queryRequests) {
        // The builder does not check the listener, so a null one fails here at build().
        this.listenerRef = Objects.requireNonNull(listenerRef);
        // Duplicate queries collapse, and iteration keeps the order they were first added.
        this.queryRequests = ImmutableSet.copyOf(queryRequests);
    }

    public static Builder builder(ActorRef listenerRef) {
        return new Builder(listenerRef);
    }

    public ActorRef getListenerRef() {
        return listenerRef;
    }

    @Override
    public Iterator<AbstractQueryRequest> iterator() {
        return queryRequests.iterator();
    }

    /**
     * @return true if some query is about at least one account; only then are channels opened
     */
    public boolean isEnabled() {
        // For example, a position query with no accounts plus a pending query with account 5 gives
        // true; a key with no queries, or whose queries all have empty accounts, gives false.
        return queryRequests.stream().anyMatch(q -> !Iterables.isEmpty(q.getAccounts()));
    }

    /**
     * @return the compute domain of the view of the listener, as its actor name tells it; NONE for
     * a listener of no view
     */
    public ComputeDomain getComputeDomain() {
        // Given a name made of parts a-B-c where only B equals a TMView constant's name, B's
        // compute domain is returned; the first matching part wins, and the match is exact and
        // case-sensitive.
        for (String part : NAME_SPLITTER.split(listenerRef.path().name())) {
            for (TMView tmView : TMView.values()) {
                if (tmView.name().equals(part)) {
                    return tmView.getComputeDomain();
                }
            }
        }
        return ComputeDomain.NONE;
    }

    public List<PendingQueryRequest> getPendingQueryRequests() {
        return requestsOf(PendingQueryRequest.class);
    }

    public List<PortfolioQueryRequest> getPortfolioQueryRequests() {
        return requestsOf(PortfolioQueryRequest.class);
    }

    public List<PositionQueryRequest> getPositionQueryRequests() {
        return requestsOf(PositionQueryRequest.class);
    }

    public List<TraderActionQueryRequest> getTraderActionQueryRequests() {
        return requestsOf(TraderActionQueryRequest.class);
    }

    /**
     * isInstance also matches subclasses; results keep the set's order.
     */
    private <Q extends AbstractQueryRequest> List<Q> requestsOf(Class<Q> requestClass) {
        return queryRequests.stream()
                .filter(requestClass::isInstance)
                .map(requestClass::cast)
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelKey)) {
            return false;
        }
        ChannelKey other = (ChannelKey) o;
        // Set equality ignores order, so keys whose queries were added in different orders are
        // equal.
        return listenerRef.equals(other.listenerRef) && queryRequests.equals(other.queryRequests);
    }

    @Override
    public int hashCode() {
        return Objects.hash(listenerRef, queryRequests);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("listenerRef", listenerRef)
                .add("queryRequests", queryRequests)
                .toString();
    }

    public static final class Builder {
        private final ActorRef listenerRef;
        private final ImmutableSet.Builder<AbstractQueryRequest> queryRequests = ImmutableSet.builder();

        private Builder(ActorRef listenerRef) {
            this.listenerRef = listenerRef;
        }

        public Builder add(AbstractQueryRequest queryRequest) {
            queryRequests.add(queryRequest);
            return this;
        }

        public Builder addAll(Iterable<? extends AbstractQueryRequest> requests) {
            queryRequests.addAll(requests);
            return this;
        }

        /**
         * Does not reset the builder, so building again later gives the same queries plus any
         * added since.
         */
        public ChannelKey build() {
            return new ChannelKey(listenerRef, queryRequests.build());
        }
    }
}
