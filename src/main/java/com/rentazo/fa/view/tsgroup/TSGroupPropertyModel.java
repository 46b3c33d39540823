package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.ViewPropertyModel;

public class TSGroupPropertyModel extends ViewPropertyModel
{
	private TSGroupParentView parentView;
	
	public TSGroupPropertyModel(final TSGroupParentView aParentView)
	{
		super();
		parentView = aParentView;
		
		// save the button text and symbol list name in the layout
		addToSaveList("DisText");
		// These keys are written with the button layout, so both the shown text and the list name
		// come back on load.
		addToSaveList(TSGroupPropertyButton.SYMBOL_LIST_NAME_LID);
	}
	
	public void setButton(final AbstractPropertyButton objTest)
	{
		// Forcing the update means picking the already active button still reruns its activation
		// and list lookup.
		setButton(objTest, true);
	}
	
	/**
	 * Activates the given button if it is a TSGroupPropertyButton and either
	 * forceUpdate is set or it is not already the active button.
	 */
	public void setButton(final AbstractPropertyButton objTest, final boolean forceUpdate)
	{
		// Buttons of any other type are ignored and leave activeButton unchanged.
		if (!(objTest instanceof TSGroupPropertyButton))
		{
			return;
		}
		final TSGroupPropertyButton tqButton = (TSGroupPropertyButton) objTest;
		if (forceUpdate || objTest != getActiveButton())
		{
			activeButton = objTest;
			tqButton.handleButtonActivated();
		}
	}
	
	public void removeButton(final TSGroupPropertyButton button)
	{
		if (button != null)
			button.dispose();
		// Clears activeButton only when it was the removed button.
		if (activeButton == button)
			activeButton = null;
	}
}
