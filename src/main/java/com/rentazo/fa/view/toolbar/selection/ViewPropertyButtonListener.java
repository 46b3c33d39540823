package com.rentazo.fa.view.toolbar.selection;

/**
 * ViewPropertyButtonListener is notified when the property button changes.
 */
public interface ViewPropertyButtonListener
{
	/**
	 * Called with the newly selected and deselected buttons; either may be null.
	 */
	void buttonChanged(PropertyButtonChangeEvent event);
}
