/*
 * Opens a new Market Data Preferences dialog over the application's main window each time its
 * action fires.
 */
package com.rentazo.fa.view.preferences;

import com.rentazo.fa.applet.AllApplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MDPrefsActionListener implements ActionListener
{
    public MDPrefsActionListener()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
        MDPrefsDialog mdPrefs = new MDPrefsDialog(AllApplet.getMainWindowContainer());
        mdPrefs.setVisible(true);
    }
}
