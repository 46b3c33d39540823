package com.rentazo.fa.event;

import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;

import java.util.EventObject;

/**
 * A hot key was mapped to (or, with action type 1, removed from) a set of properties; posted as
 * "KeyMapEvent" to the global hot key manager.
 */
public class KeyMapEvent extends EventObject
{

    private final KeySequence keySequence;
    private final ExtendedProperties extendedProperties;
    private final int actionType;

    public KeyMapEvent(Object source, KeySequence keySequence, ExtendedProperties extendedProperties)
    {
        this(source, keySequence, extendedProperties, 0);
    }

    /**
     * @param actionType 1 removes the mapping, anything else adds it
     */
    public KeyMapEvent(Object source, KeySequence keySequence, ExtendedProperties extendedProperties, int actionType)
    {
        super(source);
        this.keySequence = keySequence;
        this.extendedProperties = extendedProperties;
        this.actionType = actionType;
    }

    public KeySequence getKeySequence()
    {
        return keySequence;
    }

    public ExtendedProperties getExtendedProperties()
    {
        return extendedProperties;
    }

    public int getActionType()
    {
        return actionType;
    }
}
