package com.rentazo.fa.view.tb;

/**
 * Implements a listener interface for notifying of rollover events.
 */

public interface NRolloverListener {
	/**
	 * Receives true when rollover starts and false when it ends.
	 */
	public void rolloverStateChanged(boolean rolloverState);
}
