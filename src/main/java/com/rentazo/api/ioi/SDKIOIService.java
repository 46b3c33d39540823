package com.rentazo.api.ioi;

/**
 * The SDK's IOI service.
 */
public interface SDKIOIService {

	void shutdown();
}
