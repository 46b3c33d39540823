/*
 * Opens the About dialog in client mode for the master user, titled with the program name, after
 * marking the main menu popup as no longer open.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.launchbar.MainMenuPopup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AboutMenuListener implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent e) {
      // reset the main menu popup state before opening the dialog
      MainMenuPopup.setWasOpen(false);
      String title = "About " + IdeaLinkBundle.PROGRAM_NAME;
      // No reference is kept, because the dialog lays itself out and shows itself from its
      // constructor.
      new AboutDialog(AllApplet.getMainWindowContainer(), UserData.getMasterUser(), title, true);
   }

}
