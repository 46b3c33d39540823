package com.rentazo.settingsdata.api;

import java.awt.Component;

/**
 * Shows the settings controller's messages to the user; by default they are only logged.
 */
public interface DataControllerViewAdapter {

    void processJOptionPane(String msg, String title, int paneType);

    void processJOptionPane(Component parentComponent, String msg, String title, int paneType);
}
