/*
 * Declares what a settings source must expose beyond its panels: the font, global properties and
 * default properties, plus calls to commit settings, refresh banners and reach its view.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.layout.GlobalProperties;
import com.rentazo.fa.view.View;

import java.awt.Font;

public interface TMSettingsProvider extends TMPanelsProvider {

    Font getFont();

    void setFont(Font f);

    GlobalProperties getGlobalProperties();

    void setGlobalProperties(GlobalProperties toogleSettingsBuilder);

    TMProperties getDefaults();

    void commitSettings();

    void updateAllBanners();

    View getView();

}
