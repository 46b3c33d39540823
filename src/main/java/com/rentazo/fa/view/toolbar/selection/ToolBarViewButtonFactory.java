/*
 * Contract for making toolbar property buttons against a toolbar and model, either new or rebuilt
 * from a named saved layout. The shown implementation needs setToolBar and setModel called before
 * either createButton, and getPrompt supplies the prompt text for the button kind.
 */
package com.rentazo.fa.view.toolbar.selection;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;

public interface ToolBarViewButtonFactory
{
	void setToolBar(ToolBar toolBar);

	void setModel(AbstractPropertyModel model);

	AbstractPropertyModel getModel();

	String getPrompt();

	AbstractPropertyButton createButton();

	AbstractPropertyButton createButton(String name, SettingsData layout);
}
