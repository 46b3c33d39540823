package com.rentazo.api.mdepth;

/**
 * The SDK's market depth service.
 */
public interface SDKMarketDepthService {

	void shutdown();
}
