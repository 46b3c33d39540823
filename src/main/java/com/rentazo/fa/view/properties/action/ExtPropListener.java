/*
 * Callbacks reporting that an ExtendedProperties object received a new key sequence or a new
 * function value.
 */
package com.rentazo.fa.view.properties.action;

import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;

public interface ExtPropListener
{
    public void keySequenceChanged( ExtendedProperties eProps, KeySequence keySequence );

    public void functionValueChanged( ExtendedProperties eProps, Object newValue );
}
