/*
 * Callback for adding a future spread from a contract symbol, start and end month-year values, and
 * defaults.
 */
package com.rentazo.fa.view.future.spreads.listeners;

import com.rentazo.fa.view.future.spreads.FutureSpreadDefaults;

public interface AddNewFutureSpreadListener {
	public void addNewFuture(String contractSymbol, int startMonthYear,
			int endMonthYear, FutureSpreadDefaults defaults);
}
