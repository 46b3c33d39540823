package com.rentazo.script.scriptengine.providers;

/**
 * The provider of a field no data source knows: its value is always null.
 */
public class NullValueProvider<T> implements ValueProvider<T> {

    @Override
    public Object getValue(T data) {
        return null;
    }
}
