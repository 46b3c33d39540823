package com.rentazo.fa.data;

import com.rentazo.connection.NRequestListener;

import java.util.List;

/**
 * Told the names of the settings of a type the server holds for a user.
 */
public interface NSettingsListResultsListener extends NRequestListener
{
    void settingsListResult(int inError, int inType, List<String> inNames);
}
