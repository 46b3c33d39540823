/*
 * Event object carrying only its source, with a fixed name string for identifying this event type.
 */
package com.rentazo.service;

import java.util.EventObject;

public class RestServiceAppServerChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public static final String EVENT_STRING = "ServicesAppServerEvent";

	public RestServiceAppServerChangeEvent(Object source) {
		super(source);
	}

}
