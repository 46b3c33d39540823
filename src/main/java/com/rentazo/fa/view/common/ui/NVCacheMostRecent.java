package com.rentazo.fa.view.common.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A Memory Cache implementation which drops the least recently used items. Views of this object are ordered
 * from the least recently used member to the most recently used one.
 */
public class NVCacheMostRecent<KeyType, Type> implements NVCache<KeyType, Type> {
    public static final int DEFAULT_MAX_CACHE_SIZE = 100;
    public static final int DEFAULT_BLOCK_SIZE = 10;

    private final HashMap<KeyType, Type> map = new HashMap<KeyType, Type>();
    private final MyArrayList<KeyType> mostRecentlyUsedLast = new MyArrayList<KeyType>();
    private final int maxCacheSize;
    private final int blockSize;

    public NVCacheMostRecent() {
        this(DEFAULT_MAX_CACHE_SIZE, DEFAULT_BLOCK_SIZE);
    }

    /**
     * A threshold of 0 or less turns off eviction, as checkMaxCacheSize shows.
     */
    public NVCacheMostRecent(final int maxSizeThreshhold) {
        this(maxSizeThreshhold, DEFAULT_BLOCK_SIZE);
    }

    /**
     * The overage is capped at the threshold. The cache can grow to threshold plus overage and is
     * then trimmed back in one batch, e.g. with 100 and 10, the 111th entry trims it to 100.
     */
    public NVCacheMostRecent(final int maxSizeThreshhold, final int maxOverBlockSize) {
        maxCacheSize = maxSizeThreshhold;
        if (maxOverBlockSize > maxSizeThreshhold) {
            blockSize = maxSizeThreshhold;
        } else {
            blockSize = maxOverBlockSize;
        }
    }

// Performance

    /**
     * To be called when disposing; clears all cached items.
     */
    public synchronized void dispose() {
        clear();
    }

// Accessors

    public synchronized Type get(KeyType key) {
        Type object = map.get(key);
        // A stored null is still a hit and refreshes recency. Only an absent key returns early.
        if (object == null && !map.containsKey(key)) {
            return null;
        } else {
            // Moving the key to the end keeps the list ordered from least to most recently used.
            // The list remove is a linear scan.
            mostRecentlyUsedLast.remove(key);
            mostRecentlyUsedLast.add(key);
            return object;
        }
    }

// Mutators

    public synchronized void put(KeyType key, Type object) {
        map.put(key, object);
        mostRecentlyUsedLast.remove(key);
        mostRecentlyUsedLast.add(key);
        checkMaxCacheSize();
    }

    public synchronized Type remove(KeyType key) {
        final Type value = map.remove(key);
        mostRecentlyUsedLast.remove(key);
        // The hook runs even when the key was absent, with a null value. clear and eviction also
        // go through here.
        itemRemoved(key, value);
        return value;
    }

    /**
     * Allows a subclass to be notified of items that were removed from the cache
     */
    protected void itemRemoved(KeyType key, Type value) {

    }

// Views

    @Override
    public synchronized boolean containsKey(KeyType key) {
        return map.containsKey(key);
    }

    @Override
    public synchronized boolean containsValue(Type value) {
        return map.containsValue(value);
    }

    public synchronized List<KeyType> keys() {
        // This is a copy in least-to-most-recent order, so callers may iterate it while the cache
        // changes.
        return new ArrayList<KeyType>(mostRecentlyUsedLast);
    }

    public synchronized List<Type> values() {
        final ArrayList<Type> values = new ArrayList<Type>();
        for (KeyType key : mostRecentlyUsedLast) {
            values.add(map.get(key));
        }
        return values;
    }

    public synchronized void clear() {
        // Entries are removed one at a time so that itemRemoved fires for each of them.
        while (mostRecentlyUsedLast.size() > 0) {
            remove(mostRecentlyUsedLast.get(0));
        }
    }

    public synchronized boolean isEmpty() {
        return map.isEmpty();
    }

    public synchronized int size() {
        return map.size();
    }

    @Override
    public boolean equals(final Object o) {

        if (o == this) {
            return true;
        } else if (o instanceof NVCache == false) {//includes test for null argument.
            return false;
        }
        final NVCache otherCache = (NVCache) o;
        if (otherCache.size() != size()) {
            return false;
        }
        try {
            final List<KeyType> myKeys = keys();
            for (final KeyType key : myKeys) {
                // if otherMap lacks key, then its mappings are not equivalent
                if (!otherCache.containsKey(key)) {
                    return false;
                }
                // mappings are different if corresponding values are different
                final Type myValue = map.get(key);
                // get on the other cache can change that cache's recency order.
                final Type otherValue = (Type) otherCache.get(key);
                if (myValue == null) {
                    if (otherValue != null) {
                        return false;
                    }
                } else if (!myValue.equals(otherValue)) {
                    return false;
                }
            }
            return true;
        } catch (ClassCastException unused) {
            return false;
        } catch (NullPointerException unused) {
            return false;
        }

    }

    @Override
    public int hashCode() {
        // Only the mappings are hashed, not recency order, which matches equals.
        return map.hashCode();
    }

// Internal Operations

    private void checkMaxCacheSize() {
        //check to see if the block has exceeded the threshold + overage allotment
        if (maxCacheSize > 0 && mostRecentlyUsedLast.size() > maxCacheSize + blockSize) {
            //remove the least recently used items down to the threshold
            while (mostRecentlyUsedLast.size() > maxCacheSize) {
                final KeyType leastUsedKey = mostRecentlyUsedLast.get(0);
                // Each eviction calls itemRemoved.
                remove(leastUsedKey);
            }
        }
    }

    /**
     * List that exposes removeRange publicly.
     *
     * @param <E>
     */
    @SuppressWarnings("serial")
    private static class MyArrayList<E> extends ArrayList<E> {

        @Override
        public void removeRange(int fromIndex, int toIndex) {
            super.removeRange(fromIndex, toIndex);
        }

    }
}
