package com.rentazo.fa.view.oe.pretrade.alert;

import com.rentazo.fa.data.SymbolData;

import javax.swing.JComponent;

/**
 * Interface for pretrade alerts, holds 3 methods that need to 
 * be implemented to interact with the PretradeMonitor.
 */
public interface PretradeAlertListener 
{
	public SymbolData getPretradeSymbolData();
	public JComponent getPretradeOrderSizeComponent();
	/**
	 * Invoked on the Swing event thread once per timer pass that trips.
	 */
	public void firePretradeAlert();
}
