package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * The market data color packs changed; tables repaint their colors.
 */
public class ColorPackSettingsEvent extends EventObject
{

    public ColorPackSettingsEvent(Object source)
    {
        super(source);
    }
}
