/*
 * Builds the symbol buttons for the futures spreads toolbar. Callers must call setToolBar and
 * setModel first, because the shared builder throws IllegalArgumentException until both are set.
 * Each button receives the issuer and SSX flags and the defaults passed to the constructor. It
 * also copies its flag-icon and text-display settings from the toolbar's last button, or falls
 * back to showing the flag with display type 2. The no-argument createButton then starts the
 * button unlinked, while createButton(name, layout) restores it from saved settings.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyPrompts;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;

public class FutureSpreadsToolBarViewButtonFactory implements ToolBarViewButtonFactory
{
	/**
	 * Set through setToolBar rather than the constructor; must be non-null before any button is
	 * created.
	 */
	private ToolBar	toolBar;
	private AbstractPropertyModel model;
	/**
	 * Passed unchanged to every button this factory creates, as is doSSXIndicator.
	 */
	private final boolean dispalyFutureAsIssuer;
	private final boolean doSSXIndicator;
	private FutureSpreadDefaults defaults;

	public FutureSpreadsToolBarViewButtonFactory(boolean dispalyFutureAsIssuer, boolean doSSXIndicator, FutureSpreadDefaults defaults)
	{
		this.dispalyFutureAsIssuer = dispalyFutureAsIssuer;
		this.doSSXIndicator = doSSXIndicator;
		this.defaults = defaults;
	}

	@Override
	public void setToolBar(final ToolBar toolBar)
	{
		this.toolBar = toolBar;
	}

	@Override
	public void setModel(final AbstractPropertyModel model)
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

	/**
	 * Shared by both createButton overloads so that setup, flag copying and the null check stay
	 * the same for each path.
	 */
	private LinkedPropertyButton createButton2()
	{
		if(toolBar == null || model == null)
			throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
		
		FutureSpreadsSymbolPropertyButton button = new FutureSpreadsSymbolPropertyButton(toolBar, model, defaults);
		button.setDisplayFutureAsIssuer(dispalyFutureAsIssuer);
		button.setDoSSXIndicator(doSSXIndicator);
		
		// Fallback display settings, used only when the toolbar yields no last button to copy
		// from.
		boolean showFlag = true;
		int displayType = 2;
		// The newest button sits at index count minus one and is cast to the spreads button type,
		// so new buttons follow what the user last chose on this toolbar.
		FutureSpreadsSymbolPropertyButton lastButton = (FutureSpreadsSymbolPropertyButton) toolBar.getPropertyButton(toolBar.getPropertyButtonCount() - 1);
		if(lastButton != null)
		{
			showFlag = lastButton.isDisplayFlagIcon();
			displayType = lastButton.getDisplayTextAs();
		}
		button.setDisplayFlagIcon(showFlag);
		button.setDisplayTextAs(displayType);

		return button;
	}
	
	@Override
	public LinkedPropertyButton createButton()
	{
		LinkedPropertyButton button = createButton2();
		
		// A fresh button starts unlinked, with linked value 1 ready if linking is turned on.
		button.setLinkedOn(false);
		button.setLinkedValue(1);

		return button;
	}

	@Override
	public LinkedPropertyButton createButton(String name, SettingsData layout)
	{
		LinkedPropertyButton button = createButton2();
		
		// The layout is loaded after the copied display settings, so any value the layout sets
		// replaces them.
		button.loadLayout(name, layout);
		
		return button;
	}
}
