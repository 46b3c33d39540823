/*
 * Menu action that shows the disclaimers again: it marks the main menu popup as closed, then later
 * on the event thread runs disclaimer processing for the master user through a viewer built in
 * help mode.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.Disclaimers;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.launchbar.MainMenuPopup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class DisclaimerMenuListener implements ActionListener {
	
	public void actionPerformed(ActionEvent e) {
		MainMenuPopup.setWasOpen(false);
		SwingUtilities.invokeLater(() -> Disclaimers.processDisclaimers(new DisclaimerViewerImpl(true), (UserData) UserData.getMasterUser()));
	}

}
