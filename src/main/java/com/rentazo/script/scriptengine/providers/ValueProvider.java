package com.rentazo.script.scriptengine.providers;

/**
 * Gives the value of one script field for a data object.
 */
public interface ValueProvider<T> {

    Object getValue(T data);
}
