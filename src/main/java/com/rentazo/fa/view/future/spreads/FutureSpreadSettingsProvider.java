/*
 * Declares the one method through which an implementer hands out its FutureSpreadDefaults.
 */
package com.rentazo.fa.view.future.spreads;

public interface FutureSpreadSettingsProvider {
	public FutureSpreadDefaults getDefaultSettings();
}
