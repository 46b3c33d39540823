package com.rentazo.fa.data;

/**
 * Told when a settings record has been read from the server.
 */
public interface NSettingsPopulatedListener
{
    void settingPopulated(SettingsData inSettingsData);
}
