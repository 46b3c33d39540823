/*
 * Pairs an action button with an NPopupButton menu arrow and keeps their borders in step. This
 * panel listens to the main button and pushes its rollover to the popup button, and it registers
 * as the popup button's rollover listener so the main button is outlined too.
 */
package com.rentazo.fa.view.tb;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Combines a button with an NPopupButton that controls
 *  the display of a popup menu.
 * Both parts paint their borders together on rollover.
 */

public class NPopupComboButton extends JPanel implements ActionListener,
		ChangeListener, NRolloverListener {
	protected JButton button;
	protected NPopupButton popupButton;
	protected JPopupMenu popupMenu;

	public NPopupComboButton(JButton inButton, JPopupMenu menu) {
		button = inButton;
		popupMenu = menu;

		// Uses the default arrow icon.
		popupButton = new NPopupButton(menu);
		popupButton.addRolloverListener(this);

		button.addChangeListener(this);
		button.addActionListener(this);

		button.setFocusPainted(false);
		button.setBorderPainted(false);

		setLayout(new BorderLayout());

		add(button, BorderLayout.CENTER);
		add(popupButton, BorderLayout.EAST);

		button.setRolloverEnabled(true);
	}

	// implements ActionListener
	public void actionPerformed(ActionEvent e) {
	}

	// implements ChangeListener
	public void stateChanged(ChangeEvent e) {
		ButtonModel bm = button.getModel();
		// Every change event sets both borders from the main button's rollover flag alone.
		if (bm.isRollover()) {
			button.setBorderPainted(true);

			popupButton.rolloverStateChanged(true);
		} else {
			button.setBorderPainted(false);

			popupButton.rolloverStateChanged(false);
		}
	}

	public JButton getButton() {
		return button;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void rolloverStateChanged(boolean rolloverState) {
		button.setBorderPainted(rolloverState);
	}
}
