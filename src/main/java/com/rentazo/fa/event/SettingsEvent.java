package com.rentazo.fa.event;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.properties.LayoutProperties;

import java.util.EventObject;

/**
 * A setting, a list of settings or a layout was changed, or an action on one is asked for; the
 * action number says which (the window manager, for example, saves a layout on 1 and loads one on
 * 4).
 */
public class SettingsEvent extends EventObject
{

    private final String name;
    private final int action;
    private final SettingsData oldSetting;
    private final SettingsCollection newSettingsList;
    private final LayoutProperties layoutProperties;

    public SettingsEvent(Object source, String name, int action, SettingsData oldSetting)
    {
        this(source, name, action, oldSetting, null, null);
    }

    public SettingsEvent(Object source, int action, SettingsData oldSetting)
    {
        this(source, null, action, oldSetting, null, null);
    }

    public SettingsEvent(Object source, int action, SettingsCollection newSettingsList)
    {
        this(source, null, action, null, newSettingsList, null);
    }

    public SettingsEvent(Object source, int action, LayoutProperties layoutProperties)
    {
        this(source, null, action, null, null, layoutProperties);
    }

    private SettingsEvent(Object source, String name, int action, SettingsData oldSetting,
                          SettingsCollection newSettingsList, LayoutProperties layoutProperties)
    {
        super(source);
        this.name = name;
        this.action = action;
        this.oldSetting = oldSetting;
        this.newSettingsList = newSettingsList;
        this.layoutProperties = layoutProperties;
    }

    /**
     * @return the name given, else the setting's name
     */
    public String getName()
    {
        if (name == null && oldSetting != null)
        {
            return oldSetting.getName();
        }
        return name;
    }

    public int getAction()
    {
        return action;
    }

    public SettingsData getOldSetting()
    {
        return oldSetting;
    }

    public SettingsCollection getNewSettingsList()
    {
        return newSettingsList;
    }

    public LayoutProperties getLayoutProperties()
    {
        return layoutProperties;
    }
}
