/*
 * Logs each message and then shows it in a modal Swing message dialog of the given pane type.
 */
package com.rentazo.fa.view.util;

import com.rentazo.settingsdata.api.DataControllerViewAdapter;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DataControllerViewImpl implements DataControllerViewAdapter {
	@Override
	public void processJOptionPane(Component parentComponent, String msg, String title, int paneType){
		LogFile2.println(msg);
		// showMessageDialog blocks the calling thread until the user dismisses the dialog.
		JOptionPane.showMessageDialog(parentComponent, msg, title, paneType);
	}

	@Override
	public void processJOptionPane(String msg, String title, int paneType) {
		LogFile2.println(msg);
		// A null parent makes Swing use a default frame, so the dialog is not tied to any window.
		JOptionPane.showMessageDialog(null, msg, title, paneType);
	}
}
