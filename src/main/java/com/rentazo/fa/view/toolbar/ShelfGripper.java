/*
 * Builds a label with a move cursor whose icon is a 4 by 20 Gripper, colored from the
 * look-and-feel panel background.
 */
package com.rentazo.fa.view.toolbar;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class ShelfGripper
{
	public static final Cursor cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor cursorMove = new Cursor(Cursor.MOVE_CURSOR);
	private JLabel fComponent;

	/**
	 * Constructor
	 */
	public ShelfGripper()
	{
		fComponent = createGripper();
	}

	/**
	 * Creates the component
	 * @return
	 */
	private JLabel createGripper()
	{
		UIDefaults uiDefaults = UIManager.getDefaults();
		Color shadowColor = Color.BLACK;
		Color bgColor = uiDefaults.getColor("Panel.background");

		// Falls back to gray when the look and feel defines no panel background.
		if(bgColor == null)
		{
			bgColor = Color.GRAY;
		}
		Color topColor = bgColor.brighter();

		// On a black background a black shadow would not show, so the shadow becomes the
		// brightened background and the highlight a darkened white.
		if(shadowColor.equals(bgColor))
		{
			shadowColor = bgColor.brighter();
			topColor = Color.WHITE.darker();
		}

		JLabel label = new JLabel();
		label.setIcon(new Gripper(4, 20, topColor, shadowColor, null));
		label.setCursor(cursorMove);

		return label;

	}

	/**
	 * Retrieves the component instance
	 * @return
	 */
	public JLabel getComponent()
	{
		return fComponent;
	}
}
