/*
 * Callback contract with a single method that returns focus.
 */
package com.rentazo.fa.clicktrading;

public interface KeyboardTradingFocusHandler {

	void returnFocus();

}
