/*
 * Binds the entitlement service interface to the shared base service, passing the owning factory
 * up; it declares no members of its own.
 */
package com.rentazo.api.entitlement;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKEntitlementService API interface.
 */
public class EntitlementServiceImpl extends BaseServiceImpl implements SDKEntitlementService {

	public EntitlementServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
