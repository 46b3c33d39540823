/*
 * Single-method contract for opening an order-entry ticket from click-trading data.
 */
package com.rentazo.fa.clicktrading;

public interface ClickTradingLauncher {

	void launch();

}
