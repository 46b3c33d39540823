package com.rentazo.util;

/**
 * Receives the objects of a collection one at a time, for example each order a history reader
 * holds.
 */
public interface Processor {

    /**
     * @return the object, or what replaces it
     */
    Object processObject(Object object);
}
