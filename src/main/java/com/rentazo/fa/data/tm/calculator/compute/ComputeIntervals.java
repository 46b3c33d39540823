package com.rentazo.fa.data.tm.calculator.compute;

import akka.actor.ActorRef;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Intervals, in milliseconds, that replace those of the system compute profile for some steps of
 * the computation; for all views, or for the view of one channel.
 */
public final class ComputeIntervals {

    /** No interval replaced. */
    public static final ComputeIntervals EMTPY = builder().build();

    private final ImmutableMap<ComputeProfile.ProfileId, Long> intervals;
    private final Optional<ActorRef> queryRef;

    private ComputeIntervals(Builder builder) {
        this.intervals = ImmutableMap.copyOf(builder.intervals);
        this.queryRef = builder.queryRef;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return the interval that replaces the profile's for the step, if there is one
     */
    public Optional<Long> getInterval(ComputeProfile.ProfileId profileId) {
        return Optional.ofNullable(intervals.get(profileId));
    }

    /**
     * @return the channel of the view the intervals are for, empty for all views
     */
    public Optional<ActorRef> getQueryRef() {
        return queryRef;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("intervals", intervals).add("queryRef", queryRef).toString();
    }

    public static final class Builder {
        private final Map<ComputeProfile.ProfileId, Long> intervals = new EnumMap<>(ComputeProfile.ProfileId.class);
        private Optional<ActorRef> queryRef = Optional.empty();

        private Builder() {
        }

        public Builder addInterval(ComputeProfile.ProfileId profileId, long interval) {
            intervals.put(Objects.requireNonNull(profileId), interval);
            return this;
        }

        public Builder queryRef(Optional<ActorRef> queryRef) {
            this.queryRef = Objects.requireNonNull(queryRef);
            return this;
        }

        public ComputeIntervals build() {
            return new ComputeIntervals(this);
        }
    }
}
