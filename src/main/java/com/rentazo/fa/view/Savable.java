package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsData;

/**
 * Interface to be implemented by components that can save and load their layout.
 */
public interface Savable
{
    /**
     * Saves the layout of the component to the layout object.  All non-transient properties that
     * are part of the state should be captured in this layout.
     * @param prefix The prefix that should be added for the key name of all properties that are added.  This prefix allows
     * the SettingsData to be used for every layout object without changing the data that is saved.  This means a frame can have
     * multiple occurrences and still save data.
     * @param settings The settings data that is used to store the component data.
     */
    public void saveLayout(String prefix, SettingsData settings);

    /**
     * Resets the properties stored in the settings to their corresponding properties on the component.  All non-transient
     * properties on the component should be loaded from the SettingsData object.  Any property not accessible from the component
     * should be stored by the view internally.
     * @param prefix The prefix on the settings keys to identify this object.
     * @param settings The SettingsData object containing the data to be loaded into the component.
     */
    public void loadLayout(String prefix, SettingsData settings);
}
