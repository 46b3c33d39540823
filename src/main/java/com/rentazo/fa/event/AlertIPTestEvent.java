package com.rentazo.fa.event;

import com.rentazo.fa.data.SettingsData;

import java.util.EventObject;

/**
 * The IP address test finished with new connection settings; posted as "AlertIPTestEvent".
 */
public class AlertIPTestEvent extends EventObject
{

    private final SettingsData newSetting;

    public AlertIPTestEvent(Object source, SettingsData newSetting)
    {
        super(source);
        this.newSetting = newSetting;
    }

    public SettingsData getNewSetting()
    {
        return newSetting;
    }
}
