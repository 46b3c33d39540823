/*
 * Turns a menu or button action into an "OpenWindow" event posted through EventRegistry, carrying
 * the action command as the window type and the modifier keys.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.view.launchbar.MainMenuPopup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OpenWindowActionListener implements ActionListener {

  public void actionPerformed(ActionEvent ev) {
    final String actionCommand = ev.getActionCommand();
    final int modKeys = ev.getModifiers();
    openWindow(actionCommand, modKeys);

  }

  public void openWindow(String actionCommand, int modKeys) {

    // The main menu popup's open flag is cleared before the event is posted.
    MainMenuPopup.setWasOpen(false);

    OpenWindowEvent event = new OpenWindowEvent(this, actionCommand);
    event.setKeyModifier(modKeys);
    EventRegistry.postEvent("OpenWindow", event);
  }


}
