package com.rentazo.api;

/**
 * A change of a server connection. The event types follow the connection statuses the factory
 * passes on: 1, 2, 3 and 5 as the connection reports them, and 4 for connection status 6.
 */
public class SDKServiceConnectionEvent {
	private final int eventType;
	private final SDKServerInfo serverInfo;

	public SDKServiceConnectionEvent(int eventType, SDKServerInfo serverInfo) {
		this.eventType = eventType;
		this.serverInfo = serverInfo;
	}

	public int getEventType() {
		return eventType;
	}

	public SDKServerInfo getServerInfo() {
		return serverInfo;
	}
}
