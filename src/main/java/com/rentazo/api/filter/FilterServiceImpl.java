/*
 * Binds the filter service interface to the shared base service, passing the owning factory up; it
 * declares no members of its own.
 */
package com.rentazo.api.filter;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKFilterService API interface.
 */
public class FilterServiceImpl extends BaseServiceImpl implements SDKFilterService {

	public FilterServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
