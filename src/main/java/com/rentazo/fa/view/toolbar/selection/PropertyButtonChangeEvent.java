/*
 * Immutable record of the button that became selected and the one that lost selection, either of
 * which may be null.
 */
package com.rentazo.fa.view.toolbar.selection;

public class PropertyButtonChangeEvent
{
	private final LinkedPropertyButton newButton;
	private final LinkedPropertyButton oldButton;

	public PropertyButtonChangeEvent(LinkedPropertyButton newSelectedButton, LinkedPropertyButton newDeselectedButton)
	{
		newButton = newSelectedButton;
		oldButton = newDeselectedButton;
	}

	public LinkedPropertyButton getNewButton()
	{
		return newButton;
	}

	public LinkedPropertyButton getOldButton()
	{
		return oldButton;
	}

	@Override
    public String toString()
	{
		// Null buttons print as the literal "null" rather than failing on the label.
		Object newText = newButton == null ? "null" : newButton.buttonLabel.getText();
		Object oldText = oldButton == null ? "null" : oldButton.buttonLabel.getText();
		return "PropertyButtonChangeEvent, new: " + newText + ", old: " + oldText;
	}
}
