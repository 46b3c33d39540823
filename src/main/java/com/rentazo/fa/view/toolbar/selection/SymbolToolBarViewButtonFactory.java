/*
 * Builds LinkedSymbolPropertyButton instances for one toolbar and model, either as new buttons or
 * from a saved layout. setToolBar and setModel must both be called first, or either createButton
 * throws IllegalArgumentException. The future-as-issuer and indicator flags are fixed at
 * construction and applied to every button made, and the toolbar's last button passes its display
 * settings on to each new button.
 */
package com.rentazo.fa.view.toolbar.selection;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;

public class SymbolToolBarViewButtonFactory implements ToolBarViewButtonFactory
{
	private ToolBar toolBar;
    private AbstractPropertyModel model;
	private final boolean dispalyFutureAsIssuer;
    private final boolean doSSXIndicator;

	public SymbolToolBarViewButtonFactory(boolean displayFutureAsIssuer, boolean newDoSSXIndicator)
	{
		super();
		this.dispalyFutureAsIssuer = displayFutureAsIssuer;
        this.doSSXIndicator = newDoSSXIndicator;

    }

	@Override
	public void setToolBar(ToolBar toolBar)
	{
		this.toolBar = toolBar;
	}

	@Override
	public void setModel(AbstractPropertyModel model)
	{
		this.model = model;
	}

	@Override
	public AbstractPropertyModel getModel()
	{
		return model;
	}

	@Override
	public String getPrompt()
	{
		return LinkedPropertyPrompts.PROMPT_SYMBOL;
	}

	@Override
	public LinkedPropertyButton createButton()
	{
		if (toolBar == null || model == null)
		{
			throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
		}

        LinkedSymbolPropertyButton button = new LinkedSymbolPropertyButton(toolBar, model);
        // New buttons start unlinked with linked value 1.
        button.setLinkedOn(false);
        button.setLinkedValue(1);
        button.setDisplayFutureAsIssuer(dispalyFutureAsIssuer);
        button.setDoSSXIndicator(doSSXIndicator);

        // take the display settings from the last button
        LinkedSymbolPropertyButton lastButton = (LinkedSymbolPropertyButton) toolBar.getPropertyButton(toolBar.getPropertyButtonCount() - 1);
        if (lastButton != null)
        {
            button.setDisplayFlagIcon(lastButton.isDisplayFlagIcon());
            button.setDisplayTextAs(lastButton.getDisplayTextAs());
        }
        return button;
    }

	@Override
	public LinkedPropertyButton createButton(String name, SettingsData layout)
	{
		if (toolBar == null || model == null)
		{
			throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
		}
        LinkedSymbolPropertyButton button = new LinkedSymbolPropertyButton(toolBar, model);
		// The layout is loaded before the two factory flags are set. These flags are not among the
		// keys this button's saveLayout writes, so they always come from the factory.
		button.loadLayout(name, layout);
		button.setDisplayFutureAsIssuer(dispalyFutureAsIssuer);
		button.setDoSSXIndicator(doSSXIndicator);

		return button;
	}

}
