/*
 * Callback that stores a track's settings as the defaults.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.view.scrollticker.data.TrackModel;

public interface TickerSettingsHandler 
{
    public void saveDefaultSettings(TrackModel trackData);
}
