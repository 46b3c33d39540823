package com.rentazo.fa.data;

/**
 * Told that an object it watches has changed.
 */
public interface GenericChangedListener
{
    void changed(Object inObjectChanged);
}
