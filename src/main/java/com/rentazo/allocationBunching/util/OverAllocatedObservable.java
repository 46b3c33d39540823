/*
 * Passes an over-allocation flag to observers; setChanged must come before notifyObservers, or
 * java.util.Observable sends nothing.
 */
package com.rentazo.allocationBunching.util;

import java.util.Observable;

public final class OverAllocatedObservable extends Observable {

	public void setOverAllocated(Boolean isOverAllocated) {
		setChanged();
		notifyObservers(isOverAllocated);
	}
}
