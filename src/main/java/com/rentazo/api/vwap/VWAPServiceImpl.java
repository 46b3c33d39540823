/*
 * Passes the factory to BaseServiceImpl and adds nothing, so shutdown() is inherited from the base
 * class.
 */
package com.rentazo.api.vwap;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKVWAPService API interface.
 */
public class VWAPServiceImpl extends BaseServiceImpl implements SDKVWAPService {

	public VWAPServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
