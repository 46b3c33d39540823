package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * The option display settings (colors, types) changed; the source is the settings.
 */
public class OptionDisplaySettingsEvent extends EventObject
{

    public OptionDisplaySettingsEvent(Object source)
    {
        super(source);
    }
}
