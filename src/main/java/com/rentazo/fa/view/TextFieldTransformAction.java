package com.rentazo.fa.view;

import java.util.HashSet;
import java.util.Set;

/**
 * The key set starts empty and getKeys returns the field itself, so subclasses and callers fill it
 * in place.
 */
public abstract class TextFieldTransformAction<T>
{
    Set<Character> keys;
    {
        keys = new HashSet<Character>();
    }

    /**
     * Returns the set of keys that are treated as "special keys".
     *
     * @return the keys
     */
    public Set<Character> getKeys()
    {
        return keys;
    }

    /**
     * Transforms the input value and returns the transformed value.
     *
     * @param value the input value
     * @return the transformed value
     */
    public abstract T transformValue(T value);
}
