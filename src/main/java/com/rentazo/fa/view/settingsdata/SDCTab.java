package com.rentazo.fa.view.settingsdata;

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
}
