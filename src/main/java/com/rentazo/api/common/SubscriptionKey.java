package com.rentazo.api.common;

/**
 * Identifies a group of subscriptions, either by an allocated id or by a key the client keeps
 * across sessions. Two keys are equal when both their id and persistence key are.
 */
public class SubscriptionKey {
    private final long id;
    private final String persistenceKey;

    public SubscriptionKey(long id) {
        this.id = id;
        this.persistenceKey = null;
    }

    public SubscriptionKey(String persistenceKey) {
        this.id = 0;
        this.persistenceKey = persistenceKey;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((persistenceKey == null) ? 0 : persistenceKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SubscriptionKey other = (SubscriptionKey) obj;
        if (id != other.id) {
            return false;
        }
        return (persistenceKey == null) ? other.persistenceKey == null : persistenceKey.equals(other.persistenceKey);
    }

    @Override
    public String toString() {
        return (persistenceKey != null) ? persistenceKey : Long.toString(id);
    }
}
