package com.rentazo.fa.clicktrading;

import java.awt.event.MouseEvent;

/**
 * Reduces a mouse event to a side: BUTTON1 is LEFT and every other button, middle included, is
 * RIGHT.
 */
public enum MouseClick {

	LEFT,
	RIGHT;

	public static MouseClick getMouseClick(final MouseEvent event) {
		if (MouseEvent.BUTTON1 == event.getButton()) {
			return LEFT;
		}

		return RIGHT;
	}

}
