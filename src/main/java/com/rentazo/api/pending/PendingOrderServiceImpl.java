/*
 * A pending order service that declares no members of its own, so the shutdown the interface
 * requires is inherited from BaseServiceImpl.
 */
package com.rentazo.api.pending;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKPendingOrderService API interface.
 */
public class PendingOrderServiceImpl extends BaseServiceImpl implements SDKPendingOrderService {

	public PendingOrderServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
