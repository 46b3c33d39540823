/*
 * Provides the revert step for the base tab by calling resetSettings(true) on each selected
 * container and returning its messages.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.List;

/**
 * Revert the user's settings to 7.x state.
 */
public class SDAdminTabRevertUsersTo75 extends SDAdminTabRevertUsersBase
{
    public SDAdminTabRevertUsersTo75(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle, String desc)
    {
        super(sdcTabs, tabText, panelTitle, desc);
    }

    @Override
    protected List<String> doRevert(SettingsDataContainer sdc)
    {
        return sdc.resetSettings(true);
    }
}
