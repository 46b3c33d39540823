package com.rentazo.api.pending;

/**
 * The SDK's service of pending orders.
 */
public interface SDKPendingOrderService {

	void shutdown();
}
