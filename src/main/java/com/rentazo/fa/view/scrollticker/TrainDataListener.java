package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.scrollticker.datacarriers.FieldCarrier;

/**
 * Receives symbol data to build data carriers, and each carrier's initialization.
 */
public interface TrainDataListener {
	/**
	 * Creates a new data carrier for the given symbol data.
	 * 
	 * @param symbolData
	 *            SymbolData
	 */
	public void createNewDataCar(SymbolData symbolData);

	public void dataInitialized(FieldCarrier carrier);
}
