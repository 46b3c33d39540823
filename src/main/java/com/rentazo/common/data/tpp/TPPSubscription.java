package com.rentazo.common.data.tpp;

import com.rentazo.fa.data.UserAndDomain;
import com.rentazo.fa.data.crypt.CryptStore;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A subscription to a third party provider stream. The subscription makes its own kind of stream
 * and keeps it; whatever the stream delivers goes to the subscribers.
 */
public abstract class TPPSubscription {

    private static final AtomicLong nextId = new AtomicLong(1);

    private final long id = nextId.getAndIncrement();
    private final TPPSubscribers subscribers;
    private volatile TPPStream stream;

    protected TPPSubscription(TPPSubscribers subscribers) {
        this.subscribers = subscribers;
    }

    /** Makes a new stream of this subscription's kind. */
    public abstract TPPStream createTPPStream();

    public abstract UserAndDomain getUserAndDomain();

    /** The token for a request of the given kind, or null. */
    public abstract CryptStore getToken(TPPEntitlement entitlement);

    /**
     * This subscription's stream, made on first use and then kept.
     */
    public synchronized TPPStream getOrCreateStream() {
        if (stream == null) {
            stream = createTPPStream();
        }
        return stream;
    }

    /** The stream, or null before the first subscribe. */
    public TPPStream getStream() {
        return stream;
    }

    /** A number that tells this subscription apart from the others of this run. */
    public long getId() {
        return id;
    }

    /**
     * Hands a stream entry or error to the subscribers; an entry that arrives with no subscribers is
     * dropped.
     */
    public boolean notifySubscribers(Object response) {
        return subscribers != null && subscribers.handleStreamResponse(response);
    }
}
