/*
 * Defines the launch bar's special main-menu feature: initFeature sets its type and fixed ID
 * before calling init. All three name getters return the same "Menu" label.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.MainFrame;

public class MainMenuFeature extends MenuFeature {
    public static final String STRING_ID = "MainMenu";
    public static final String IMAGE_PREFIX = "menu";
    public static final String LONG_NAME = "Menu";

    public MainMenuFeature() {
    }

    /**
     * Sets the SPECIAL type and the fixed ID -4, then calls init().
     */
    public void initFeature() {
        setType(MenuFeature.FeatureType.SPECIAL);
        setID(-4);
        init();

    }

    public MainFrame buildFrame() {
        return null;
    }

    public String getShortName() {
        return LONG_NAME;
    }

    public String getLongName() {
        return LONG_NAME;
    }

    public String getTooltip() {
        return LONG_NAME;
    }

    public String getLayoutID() {
        return STRING_ID;
    }

    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    public String getCompleteDescription() {
        return "Main Menu.";
    }

    public String getTags() {
        return "MAIN, MENU";
    }
}
