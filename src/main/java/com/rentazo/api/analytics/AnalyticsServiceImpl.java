/*
 * Analytics service with no behavior of its own; shutdown and the factory link come from
 * BaseServiceImpl.
 */
package com.rentazo.api.analytics;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKAnalyticsService API interface.
 */
public class AnalyticsServiceImpl extends BaseServiceImpl implements SDKAnalyticsService {

	public AnalyticsServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
