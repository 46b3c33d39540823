package com.rentazo.api.portfolio;

/**
 * The SDK's portfolio target service.
 */
public interface SDKPortfolioTargetService {

    void shutdown();
}
