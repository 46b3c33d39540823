/*
 * Keeps a group of toggle-mode shelf buttons in which this class tracks one selected button, keyed
 * by the hash code of each button's component. Clicks and select(String) both go through the
 * private select(int), which deselects and reverse-animates the old button before selecting and
 * forward-animating the new one.
 */
package com.rentazo.fa.view.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import org.jdesktop.swingx.JXButton;

public class ShelfButtonGroup
{
	private Map<Integer, ShelfButton> buttonList = new HashMap<Integer, ShelfButton>();
	ShelfButton selectedButton;

	/**
	 * Adds a button to the group, keyed by the hash code of its component.
	 * 
	 * @param shelfButton
	 */
	public void add(final ShelfButton shelfButton)
	{
		buttonList.put(shelfButton.getComponent().hashCode(), shelfButton);
		shelfButton.setToggleMode(true);
		shelfButton.getComponent().addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent evt)
			{
				((JXButton)evt.getSource()).getText();
				// The event source is the component whose hash code was used as the key in add, so
				// the lookup finds this button.
				select(evt.getSource().hashCode());
			}
		});
	}

	public void clear()
	{
		buttonList.clear();
		selectedButton = null;
	}

	/**
	 * @param text
	 */
	public void select(final String text)
	{
		for(final ShelfButton b : buttonList.values())
		{
			if(b.getText().equals(text))
			{
				select(b.getComponent().hashCode());
				// Only the first button with matching text, in HashMap order, is selected and
				// fired; no match does nothing.
				b.fireAction();
				return;
			}
		}
	}

	/**
	 * @param hashCode
	 */
	private void select(final int hashCode)
	{
		if(selectedButton != null)
		{
			// Selecting the current button again returns early, so it is not deselected and
			// re-animated.
			if(selectedButton.getComponent().hashCode() == hashCode)
				return;
			selectedButton.setSelected(false);
			selectedButton.doReverseAnimation();
		}
		// An unknown hash code leaves selectedButton null, so nothing remains selected.
		selectedButton = buttonList.get(hashCode);
		if(selectedButton != null)
		{
			selectedButton.setSelected(true);
			selectedButton.doForwardAnimation();
		}
	}
}
