package com.rentazo.fa.data.oe.userspread;

import java.util.EventObject;

/**
 * The saved user defined spread settings (such as the spread quote window's symbol list)
 * changed. It is posted under {@link #EVENT_KEY}; views showing those settings reload them unless
 * they are the source of the change.
 */
public class UserSpreadSettingsEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /** The event registry key the event is posted under. */
    public static final String EVENT_KEY = "UDS_SETTINGS_EVENT";

    /**
     * @param source what changed the settings
     */
    public UserSpreadSettingsEvent(Object source)
    {
        super(source);
    }
}
