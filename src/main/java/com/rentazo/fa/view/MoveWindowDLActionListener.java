/*
 * On every action event, runs ViewUtil.moveAllWindowsOnScreen, ignoring the event's details.
 */
package com.rentazo.fa.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MoveWindowDLActionListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		ViewUtil.moveAllWindowsOnScreen();
	}

}
