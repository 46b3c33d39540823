/*
 * Provides the revert step for the base tab by calling resetSettings(false) on each selected
 * container and returning its messages.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.List;

/**
 * Revert the users' settings to 2017.x state.
 */
public class SDAdminTabRevertUsersTo2017 extends SDAdminTabRevertUsersBase
{
    public SDAdminTabRevertUsersTo2017(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, String desc)
    {
        super(sdcTabs, tabText, panelTitle, desc);
    }

    @Override
    protected List<String> doRevert(SettingsDataContainer sdc)
    {
        return sdc.resetSettings(false);
    }
}
