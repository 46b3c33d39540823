/*
 * Tracks which services started when the singleton was built and re-initialises them after an app
 * server change. Construction sets up the customer-rules base URL if that service is enabled and,
 * only then, registers a listener for CycleServicesAppServerEvent. On each CycleAppServerEvent the
 * listener may request a new OAuth token, then redoes URL setup and posts a change event per
 * running service.
 */
package com.rentazo.fa.view.services;

import com.rentazo.event.CycleAppServerEvent;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.service.RestServiceAppServerChangeEvent;
import com.rentazo.service.customerrules.CustomerRulesService;
import com.rentazo.util.StringOut;

import java.util.EventObject;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceAppManager {
	private enum Services {
		CUSTOMER_RULES,
		CLIENT_LOGGING
	}

	/**
	 * Copy-on-write, so doEvent iterates a snapshot unaffected by concurrent adds; a repeated add
	 * keeps one entry.
	 */
	private final CopyOnWriteArraySet<Services> serviceRunning = new CopyOnWriteArraySet<Services>();
	/**
	 * One-shot flag: when true, the next cycle event skips the OAuth token request and resets it
	 * to false.
	 */
	private static AtomicBoolean isHtmlWindowTriggered = new AtomicBoolean(false);

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialisation
	 * makes that happen once.
	 */
	private static final class LazyInitializationHolder {
		private static final ServiceAppManager managerInstance = new ServiceAppManager();
	}

	public static ServiceAppManager getInstance() {
		return LazyInitializationHolder.managerInstance;
	}

	private ServiceAppManager() {
		initServices();
	}

	private void initServices() {
		boolean isServiceRuning = false;
		if (CustomerRulesService.isEnableService()) {
			ServiceHTMLGenerator.initCustomerRulesService();
			this.serviceRunning.add(Services.CUSTOMER_RULES);
			isServiceRuning = true;
		}

		if (isServiceRuning) {
			addEventListeners();
		}
	}

	private void addEventListeners() {
		EventRegistry.addListener("CycleServicesAppServerEvent", new ServiceAppManager.CycleServicesAppServerListener(this));
	}

	public void setIsHtmlWindowTriggered(boolean value) {
		isHtmlWindowTriggered.set(value);
	}

	public class CycleServicesAppServerListener extends EREventListener {
		public CycleServicesAppServerListener(Object target) {
			super(target);
		}

		@Override
		public void doEvent(EventObject event) {
			if (event instanceof CycleAppServerEvent) {
				// Defers handling through InvokeLater, whose run method calls the typed overload
				// below.
				new InvokeLater(event) {
					public void run() {
						CycleServicesAppServerListener.this.doEvent((CycleAppServerEvent)event);
					}
				}.invoke();
			}
		}

		public void doEvent(CycleAppServerEvent event) {

			try {
				Iterator<Services> iterator = ServiceAppManager.this.serviceRunning.iterator();
				// This check only gates the token request and consumes nothing, so the while loop
				// still visits every service.
				if (iterator.hasNext()) {
					// getAndSet is evaluated first and always clears the flag; when it was true,
					// isSharedLogin is never checked and no token is requested.
					if (!ServiceAppManager.isHtmlWindowTriggered.getAndSet(false) && UserData.getMasterUser().isSharedLogin()) {
						StringOut.println("CUSTOM", "SERVICES", "App Server Change getting new auth token");
						UserData.getMasterUser().getCurrentServerConnection().sendOAuthTokenRequest();
					}
				}

				while (iterator.hasNext()) {
					Services servicesToReset = iterator.next();
					StringOut.println("CUSTOM", "SERVICES", "App Server Change for service : " + servicesToReset);
					reInintServiceHTMLGenerator(servicesToReset);
				}
			} catch (Exception e) {
				StringOut.printException(e);
			}
		}

		private void reInintServiceHTMLGenerator(Services servicesToReset) {
			switch (servicesToReset) {
			case CUSTOMER_RULES:
				ServiceHTMLGenerator.initCustomerRulesService();
				EventRegistry.postEvent("CustomerRulesAppServerChangeListener", new RestServiceAppServerChangeEvent(CustomerRulesService.getInstance()));
				break;
			default:
				break;
			}

		}
	}
}
