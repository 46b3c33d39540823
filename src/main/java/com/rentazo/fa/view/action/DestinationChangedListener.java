/*
 * Callback that receives a DestinationChangedEvent.
 */
package com.rentazo.fa.view.action;

public interface DestinationChangedListener {

	public void destinationChanged(DestinationChangedEvent evt);

}
