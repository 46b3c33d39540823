package com.rentazo.util;

import java.util.Hashtable;

/**
 * A Hashtable keyed by int, so callers need not box their keys.
 */
public class IntHashtable extends Hashtable<Object, Object> {

    private static final long serialVersionUID = 1L;

    public IntHashtable() {
        super();
    }

    public IntHashtable(int initialCapacity) {
        super(initialCapacity);
    }

    public Object get(int key) {
        return super.get(key);
    }

    public Object put(int key, Object value) {
        return super.put(key, value);
    }

    public Object remove(int key) {
        return super.remove(key);
    }

    public boolean containsKey(int key) {
        return super.containsKey(key);
    }
}
