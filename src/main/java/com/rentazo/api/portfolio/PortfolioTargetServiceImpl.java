/*
 * A portfolio target service that only passes its factory to BaseServiceImpl, which supplies the
 * shutdown method the interface requires.
 */
package com.rentazo.api.portfolio;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;

/**
 * Implements the SDKPortfolioTargetService API interface.
 */
public class PortfolioTargetServiceImpl extends BaseServiceImpl implements SDKPortfolioTargetService {

    public PortfolioTargetServiceImpl(SDKServiceFactory factory) {
        super(factory);
    }
}
