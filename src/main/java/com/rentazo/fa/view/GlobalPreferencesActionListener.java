/*
 * Opens the global preferences dialog over the main application window on each action; an
 * exception from initDialog is printed and the dialog is still made visible.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.preferences.PreferencesDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GlobalPreferencesActionListener implements ActionListener {
    public GlobalPreferencesActionListener() {
    }

    public void actionPerformed( ActionEvent actionEvent ) {
        PreferencesDialog oePrefs = new PreferencesDialog(AllApplet.getMainWindowContainer());
        try {
            oePrefs.initDialog();
        }catch (Exception ex){
        	ex.printStackTrace();
        }
        oePrefs.setVisible(true);
    }

}
