package com.rentazo.fa.view.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class ShelfButtonSymbolToggle extends ShelfButton implements ActionListener
{
	/**
	 * Enum to represent the current state of this toggle button
	 */
	public enum ButtonState
	{
		SYMBOL, ISSUER;
	}

	/**
	 * The string value for symbol
	 */
	public static String STRING_SYMBOL = "Symbol";

	/**
	 * The string value for issuer
	 */
	public static String STRING_ISSURE = "Issuer";

	/**
	 * The current state of this toggle button
	 */
	private ButtonState currentState = ButtonState.SYMBOL;

	/**
	 * Constructs a symbol toggle button
	 */
	public ShelfButtonSymbolToggle()
	{
		super(STRING_SYMBOL);
		getComponent().setHorizontalTextPosition(SwingConstants.CENTER);
		// The button listens to itself, so every click flips the state.
		addActionListener(this);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent action)
	{
		toggleButton();
	}

	/**
	 * Switches the toggle button between the symbol and issuer states
	 */
	public void toggleButton()
	{
		switch(currentState)
		{
			case SYMBOL:
				currentState = ButtonState.ISSUER;
				setText(getButtonStateText());
				break;

			case ISSUER:
				currentState = ButtonState.SYMBOL;
				setText(getButtonStateText());
				break;

			default:
				break;
		}
		// The image effects are rebuilt from the new text after every state change.
		initImageEffects(null, getText());
	}

	/**
	 * Sets the toggle button to the new state
	 * 
	 * @param stringState
	 *            The string state of this toggle button
	 */
	public void setButtonState(final String stringState)
	{
		// Matching ignores case. Any other text, including null, falls back to SYMBOL.
		if(STRING_ISSURE.equalsIgnoreCase(stringState))
			currentState = ButtonState.ISSUER;
		else
			currentState = ButtonState.SYMBOL;

		setText(getButtonStateText());
		initImageEffects(null, getText());
	}

	/**
	 * Set the state of the symbol toggle button
	 * @param state
	 */
	public void setButtonState(final ButtonState state)
	{
		// The state must not be null, because the switch in getButtonStateText throws a
		// NullPointerException on a null enum.
		currentState = state;
		setText(getButtonStateText());
		initImageEffects(null, getText());
	}

	/**
	 * Retrieves the current state of the button
	 * 
	 * @return
	 */
	public ButtonState getButtonState()
	{
		return currentState;
	}

	/**
	 * Retrieves the string according to the current state of the button
	 * 
	 * @return Symbol or Issuer
	 */
	public String getButtonStateText()
	{
		// Every state other than ISSUER yields the symbol text.
		String retVal = STRING_SYMBOL;

		switch(currentState)
		{
			case ISSUER:
				retVal = STRING_ISSURE;
				break;

			default:
				break;
		}

		return retVal;
	}
}
