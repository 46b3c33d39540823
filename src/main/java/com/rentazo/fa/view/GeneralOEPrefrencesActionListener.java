/*
 * Opens the general preferences dialog over the main application window each time the action
 * fires; if initComponents throws, the stack trace is printed and the dialog is still shown.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.oe.preferences.GeneralOEPrefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GeneralOEPrefrencesActionListener implements ActionListener {
	public GeneralOEPrefrencesActionListener() {
	}

	public void actionPerformed( ActionEvent actionEvent ) {
		GeneralOEPrefs oePrefs = new GeneralOEPrefs(AllApplet.getMainWindowContainer());
		try {
			oePrefs.initComponents();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		oePrefs.setVisible(true);
	}

}
