package com.rentazo.api.analytics;

/**
 * The SDK's analytics service.
 */
public interface SDKAnalyticsService {

	void shutdown();
}
