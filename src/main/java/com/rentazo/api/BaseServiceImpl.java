package com.rentazo.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of every SDK service: each service is created by the SDKServiceFactory it works for and
 * reaches the program's server connections through it.
 */
public class BaseServiceImpl {

	/**
	 * The factory that created the service. It stays set after shutdown, so work already queued
	 * by a service can still release what it holds.
	 */
	protected final SDKServiceFactory factory;

	private final AtomicBoolean serviceShutdown = new AtomicBoolean(false);

	public BaseServiceImpl(SDKServiceFactory factory) {
		this.factory = factory;
	}

	public SDKServiceFactory getSDKServiceFactory() {
		return factory;
	}

	/**
	 * Marks the service as shut down. The factory drops its reference to the service at the same
	 * time and builds a new one on the next request.
	 */
	public void shutdown() {
		serviceShutdown.set(true);
	}

	protected boolean isShutdown() {
		return serviceShutdown.get();
	}
}
