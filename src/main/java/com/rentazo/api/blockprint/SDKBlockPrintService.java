package com.rentazo.api.blockprint;

/**
 * The SDK's block print service.
 */
public interface SDKBlockPrintService {

	void shutdown();
}
