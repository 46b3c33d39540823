package com.rentazo.api;

/**
 * Told of state changes of the SDK services.
 */
public interface SDKServiceEventListener {
	void serviceEvent(SDKServiceEvent event);
}
