package com.rentazo.api;

/**
 * A state change of the SDK services. Type 1 tells that the exchange list is complete.
 */
public class SDKServiceEvent {
	private final int eventType;

	public SDKServiceEvent(int eventType) {
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
