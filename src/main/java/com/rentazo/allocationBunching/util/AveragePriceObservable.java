/*
 * Tells observers whether the average price is valid, passing Boolean.TRUE or Boolean.FALSE as the
 * update argument.
 */
package com.rentazo.allocationBunching.util;

import java.util.Observable;

public final class AveragePriceObservable extends Observable {

	public void averagePriceInvalid() {
		setChanged();
		notifyObservers(Boolean.FALSE);
	}

	public void averagePriceValid() {
		setChanged();
		notifyObservers(Boolean.TRUE);
	}
}
