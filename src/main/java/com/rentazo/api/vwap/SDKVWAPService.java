package com.rentazo.api.vwap;

/**
 * The SDK's VWAP service.
 */
public interface SDKVWAPService {

	void shutdown();
}
