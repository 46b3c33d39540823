package com.rentazo.fa.view.common.ui;

import java.util.List;

/**
 * Interface for a reusable implementation of a memory cache.
 */
public interface NVCache<KeyType, ValueType> {
// Accessors

    /**
     * Returns the number of key/value mappings in this cache.
     *
     * @return the number of key-value mappings in this cache
     */
    public int size();

    /**
     * Returns true if this cache contains no key-value mappings.
     */
    public boolean isEmpty();

    /**
     * Returns true if this cache contains a mapping for the specified key.
     *
     * @param key The key whose presence in this cache is to be tested
     * @return true if this cache contains a mapping for the specified key.
     */
    public boolean containsKey(KeyType key);

    /**
     * Returns true if this cache maps one or more keys to the specified value.
     *
     * @param value value whose presence in this cache is to be tested
     * @return true if this cache maps one or more keys to the specified value
     */
    public boolean containsValue(ValueType value);

// Mutators

    /**
     * Returns the value to which the specified key is mapped, or null if this cache contains no mapping for the key.
     *
     * @param key the key whose associated value is to be returned
     */
    public ValueType get(KeyType key);

    /**
     * Associates the specified value with the specified key in this cache.
     *
     * @param key   key with which the specified value is to be associated
     * @param value value to be associated with the specified key
     */
    public void put(KeyType key, ValueType value);

    /**
     * Removes the mapping for this key from this cache if present.
     *
     * @param key key whose mapping is to be removed from the cache
     * @return previous value associated with specified key, or null if there was no mapping for key.
     */
    public ValueType remove(KeyType key);

    /**
     * Removes all mappings from this cache.
     */
    public void clear();

// Views

    /**
     * Returns a list of the keys contained in this cache.
     */
    public List<KeyType> keys();

    /**
     * Returns a list of the values contained in this cache.
     */
    public List<ValueType> values();

    /**
     * Releases all cached objects.
     */
    public void dispose();

    //Compare
    @Override
    public boolean equals(Object o);

    /**
     * Returns a hash code for this cache.
     */
    @Override
    public int hashCode();
}
