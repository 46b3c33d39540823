package com.rentazo.fa.data.plugin;

import java.util.EventObject;

/**
 * Posted (under "NeoPluginNamedListChangedEvent") when plugins are added to, removed from or
 * renamed in a named plugin list.
 */
public class NeoPluginNamedListChangedEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public static final String EVENT_NAME = NeoPluginNamedListChangedEvent.class.getSimpleName();

    public NeoPluginNamedListChangedEvent(NeoPluginNamedList namedList)
    {
        super(namedList);
    }

    /**
     * @return the list that changed
     */
    public NeoPluginNamedList getNamedList()
    {
        return (NeoPluginNamedList) getSource();
    }
}
