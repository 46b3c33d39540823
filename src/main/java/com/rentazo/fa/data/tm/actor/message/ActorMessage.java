package com.rentazo.fa.data.tm.actor.message;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * A signal of the trade manager's actors with the value it is about.
 */
public final class ActorMessage {

    public final ActorInfo info;
    public final Object value;

    private ActorMessage(ActorInfo info, Object value) {
        this.info = Objects.requireNonNull(info);
        this.value = value;
    }

    /**
     * @return a message of the signal about the value
     */
    public static ActorMessage obtain(ActorInfo info, Object value) {
        return new ActorMessage(info, value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("info", info).add("value", value).toString();
    }
}
