/*
 * Binds the history service interface to the shared base service, passing the owning factory up;
 * it declares no members of its own.
 */
package com.rentazo.api.history;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKHistoryService API interface.
 */
public class HistoryServiceImpl extends BaseServiceImpl implements SDKHistoryService {

	public HistoryServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
