package com.rentazo.morganmarkets;

/**
 * The application as the Morgan Markets container sees it when it asks whether the user is
 * signed in.
 */
public interface MMAuthenticationProvider {

    /**
     * True once the user is logged in and the settings are loaded.
     */
    boolean isSettingsReady();
}
