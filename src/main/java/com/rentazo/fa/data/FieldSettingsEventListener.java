package com.rentazo.fa.data;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.util.StringOut;

import java.util.EventObject;

/**
 * Keeps the custom fields in step with the user's custom column settings (settings type 4).
 * When that list of settings has been read (action 5), the custom fields are built from the
 * master user's list, once (until {@link FieldIDList#reloadCustomFields()} asks for it again);
 * when one custom column setting changed (action 7), the custom field saved in it reads its
 * definition again. Registered by {@link FieldIDList} with its array of field lists as
 * target.
 */
public class FieldSettingsEventListener extends EREventListener
{
    /** The settings type holding the custom columns. */
    private static final int CUSTOM_COLUMN_SETTINGS_TYPE = 4;
    /** A list of settings was read or changed. */
    private static final int ACTION_LIST_CHANGED = 5;
    /** One setting changed. */
    private static final int ACTION_SETTING_CHANGED = 7;

    private final FieldList[] fieldLists;

    public FieldSettingsEventListener(FieldList[] fieldLists)
    {
        super(fieldLists);
        this.fieldLists = fieldLists;
    }

    @Override
    public void doEvent(EventObject event)
    {
        if (event instanceof SettingsEvent)
        {
            doEvent((SettingsEvent) event);
        }
    }

    public void doEvent(SettingsEvent event)
    {
        if (event.getAction() == ACTION_LIST_CHANGED)
        {
            SettingsCollection settingsList = event.getNewSettingsList();
            DataSource masterUser = UserData.getMasterUser();
            if (settingsList != null && settingsList.getType() == CUSTOM_COLUMN_SETTINGS_TYPE && masterUser != null)
            {
                initCustomFields(masterUser);
            }
        }
        else if (event.getAction() == ACTION_SETTING_CHANGED)
        {
            SettingsData setting = event.getOldSetting();
            if (setting != null && setting.getType() == CUSTOM_COLUMN_SETTINGS_TYPE)
            {
                resetCustomField(setting);
            }
        }
    }

    /**
     * The settings bodies may have to be asked of the server, and the event can come on the
     * thread that reads the server's replies; so the fields are built on a thread of their own.
     */
    private static void initCustomFields(DataSource masterUser)
    {
        Thread thread = new Thread(() -> {
            try
            {
                FieldIDList.initCustomFields(masterUser);
            }
            catch (RuntimeException e)
            {
                StringOut.printException(e);
            }
        }, "FieldSettingsEventListener.initCustomFields");
        thread.setDaemon(true);
        thread.start();
    }

    private void resetCustomField(SettingsData setting)
    {
        FieldList customFields = fieldLists[FieldIDList.CUSTOM_FIELD_TYPE];
        if (customFields == null)
        {
            return;
        }
        String name = setting.getName();
        for (FieldID fieldID : customFields.getOriginalOrderList())
        {
            if (fieldID instanceof CustomFieldID)
            {
                CustomFieldID customField = (CustomFieldID) fieldID;
                SettingsData fieldSetting = customField.getSettingsData();
                if (fieldSetting == setting || (fieldSetting != null && name != null && name.equals(fieldSetting.getName())))
                {
                    customField.setSettingsData(setting);
                    customField.resetLoaded();
                }
            }
        }
    }
}
