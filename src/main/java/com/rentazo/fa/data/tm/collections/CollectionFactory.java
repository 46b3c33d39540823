package com.rentazo.fa.data.tm.collections;

import com.google.common.cache.CacheBuilder;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Creation patterns for factoring common data collections
 */
public class CollectionFactory {
    /**
     * Create a weak concurrent hash set
     *
     * @param <E> the type of the element to track
     * @return the weak referenced concurrent map as a set
     */
    public static <E> Set<E> createWeakConcurrentHashSet() {
        // Weak keys make the set compare elements by identity. An entry disappears once its
        // element is otherwise unreachable.
        return Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());
    }

    public static <E> Set<E> createWeakIdentityHashSetWithExpiration(int numSeconds) {
        // Entries expire after numSeconds without access, or earlier once collected. Weak keys
        // again mean identity comparison.
        return Collections.newSetFromMap(CacheBuilder.newBuilder()
                .expireAfterAccess(numSeconds, TimeUnit.SECONDS)
                .concurrencyLevel(1)
                .weakKeys()
                .weakValues()
                .<E, Boolean>build().asMap());
    }

    /**
     * Create a new synchronized set multimap of type K, V
     *
     * @param <K> the key type
     * @param <V> the value type
     * @return the synchronized multimap
     */
    public static <K, V> SetMultimap<K, V> createSynchronizedSetMultimap() {
        // Individual calls are synchronized, but iterating a view still needs manual
        // synchronization on the returned multimap.
        return Multimaps.synchronizedSetMultimap(HashMultimap.<K, V>create());
    }
}
