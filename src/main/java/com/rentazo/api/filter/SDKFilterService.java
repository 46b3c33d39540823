package com.rentazo.api.filter;

/**
 * The SDK's filter service.
 */
public interface SDKFilterService {

	void shutdown();
}
