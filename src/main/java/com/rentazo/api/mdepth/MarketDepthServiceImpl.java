/*
 * Binds the market depth service interface to the shared base service, passing the owning factory
 * up; it declares no members of its own.
 */
package com.rentazo.api.mdepth;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKMarketDepthService API interface.
 */
public class MarketDepthServiceImpl extends BaseServiceImpl implements SDKMarketDepthService {

	public MarketDepthServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
