/*
 * Menu action that clears the main menu popup's open flag and then opens an IPDialog over the main
 * window container.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.launchbar.MainMenuPopup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class IPMenuListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        MainMenuPopup.setWasOpen(false);
        new IPDialog(AllApplet.getMainWindowContainer());
    }

}
