package com.rentazo.api.history;

/**
 * The SDK's history service.
 */
public interface SDKHistoryService {

	void shutdown();
}
