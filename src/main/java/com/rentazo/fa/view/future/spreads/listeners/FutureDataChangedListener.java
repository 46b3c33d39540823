package com.rentazo.fa.view.future.spreads.listeners;

import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;

/**
 * Interface to implement that listens for changes to Future or FutureSpread
 * data.
 * 
 */
public interface FutureDataChangedListener {

	/**
	 * Method called back when some part FutureContract data changes
	 */

	public void contractDataChanged(FutureContract data);

	/**
	 * Method called back when some part FutureSpread data changes.
	 */
	public void spreadDataChanged(FutureSpread data);

}
