package com.rentazo.fa.data.layout;

import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;

/**
 * Told of the changes of the global hot key map.
 */
public interface KeyMapListener {

    void addedKeySequence(KeySequence keySequence, ExtendedProperties extendedProperties);

    void removedKeySequence(KeySequence keySequence, ExtendedProperties extendedProperties);

    void clearAllKeySequences();
}
