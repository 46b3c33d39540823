/*
 * Adapts one SettingsData to HasASettingsData, taking the sort name and the text form from that
 * object.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataController;
import com.rentazo.settingsdata.api.HasASettingsData;

/** a minimal HasASettingsData wrapping a single SettingsData. */
public class HasASettingsDataImpl implements HasASettingsData
{
    private final SettingsData _sd;
    
    public HasASettingsDataImpl(SettingsData sd)
    {
        _sd = sd;
        
        // The field is assigned before this check, so a null argument is stored and then reaches
        // blowUpToFixThis.
        if (sd == null)
            SettingsDataController.blowUpToFixThis();
    }
    
    @Override public SettingsData getSettingsData()
    {
        return _sd;
    }

    @Override public String getSettingSortName()
    {
        return _sd.getSettingsName();
    }

    @Override public String toString()
    {
        return _sd.toString();
    }
}
