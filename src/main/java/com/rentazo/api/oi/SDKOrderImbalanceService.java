package com.rentazo.api.oi;

/**
 * The SDK's order imbalance service.
 */
public interface SDKOrderImbalanceService {
	void shutdown();
}
