/*
 * Binds the IOI service interface to the shared base service, passing the owning factory up; it
 * declares no members of its own.
 */
package com.rentazo.api.ioi;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKIOIService API interface.
 */
public class IOIServiceImpl extends BaseServiceImpl implements SDKIOIService {

	public IOIServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
