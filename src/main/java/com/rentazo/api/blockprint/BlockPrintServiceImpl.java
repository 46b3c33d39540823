/*
 * Block print service with no behavior of its own; shutdown and the factory link come from
 * BaseServiceImpl.
 */
package com.rentazo.api.blockprint;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKBlockPrintService API interface.
 */
public class BlockPrintServiceImpl extends BaseServiceImpl implements SDKBlockPrintService {

	public BlockPrintServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}
}
