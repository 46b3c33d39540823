/*
 * Listener subclass of EREventListener whose doEvent ignores every event it receives. It stores
 * only its source.
 */
package com.rentazo.service;

import com.rentazo.event.EREventListener;

import java.util.EventObject;

public class RestServiceAppServerChangeListener extends EREventListener{
	
	protected static final String EVENT_STRING = "ServicesAppServerChangeListener";

	public RestServiceAppServerChangeListener(Object source) {
		super(source);
		
	}
	
	/**
	 * Does nothing with the event, so registering this listener has no effect beyond what
	 * EREventListener itself does.
	 */
	@Override
	public void doEvent(EventObject event) {
		//Nothing to do.
		

	}

}
