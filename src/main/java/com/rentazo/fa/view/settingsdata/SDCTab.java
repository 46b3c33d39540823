package com.rentazo.fa.view.settingsdata;

import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.List;

/**
 * A tab of the settings data copy panel: it loads the source and destination settings, tracks
 * whether the user changed anything, and resets its move buttons.
 */
public interface SDCTab {

    String getTabText();

    /**
     * Loads the side or sides given from the selected settings.
     */
    void load(SDAdminTab.RESET_VALUE resetValue);

    void resetMoveButtons();

    boolean wasChangeMade();

    void clearChangeMade();

    /**
     * Records items the user moved: added to the destination when isAddList, else removed.
     */
    void setChangeMade(List<HasASettingsData> list, boolean isAddList);

    /**
     * Restores both sides' settings as loaded and loads them again.
     */
    void doResetButtonAction();

    void setUses2017Tables(boolean uses2017Tables);

    void setSettingsDataContainer(SettingsDataContainer sdc);

    SettingsDataContainer getSettingsDataContainer();
}
