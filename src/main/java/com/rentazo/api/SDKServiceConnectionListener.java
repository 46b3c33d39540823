package com.rentazo.api;

/**
 * Told of every change of the SDK's server connections.
 */
public interface SDKServiceConnectionListener {
	void connectionUpdate(SDKServiceConnectionEvent event);
}
