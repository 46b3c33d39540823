/*
 * Callbacks for changes to a train's text, foreground color and background color.
 */
package com.rentazo.fa.view.scrollticker;

import java.awt.Color;

public interface TrainChangeInterface {
	public void textChanged(String newText);

	public void foregroundColorChanged(Color newFGColor);

	public void backgroundColorChanged(Color newBGColor);
}
