package com.rentazo.fa.data;

/**
 * Opens the window a URL given to the program names.
 */
public interface LaunchWindowFromURLListener
{
    void doLaunchWindowFromURLListener(String inURL);
}
