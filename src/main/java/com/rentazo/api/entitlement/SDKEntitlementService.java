package com.rentazo.api.entitlement;

/**
 * The SDK's entitlement service.
 */
public interface SDKEntitlementService {

	void shutdown();
}
