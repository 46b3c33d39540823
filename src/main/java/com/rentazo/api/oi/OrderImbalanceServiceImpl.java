/*
 * Binds the order imbalance service interface to the shared base service, passing the owning
 * factory up; it declares no members of its own.
 */
package com.rentazo.api.oi;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKOrderImbalanceService API interface.
 */
public class OrderImbalanceServiceImpl extends BaseServiceImpl implements SDKOrderImbalanceService {

	public OrderImbalanceServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
