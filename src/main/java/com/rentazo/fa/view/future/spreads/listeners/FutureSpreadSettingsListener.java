package com.rentazo.fa.view.future.spreads.listeners;

import java.util.Properties;

/**
 * Receives the complete settings as Properties on each change.
 */
public interface FutureSpreadSettingsListener {

	/**
	 * Method called back when future spread settings change
	 */

	public void settingsChanged(Properties futureSpreadSettings);
}
