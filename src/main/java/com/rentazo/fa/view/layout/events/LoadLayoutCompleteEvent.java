package com.rentazo.fa.view.layout.events;

import java.util.EventObject;

/**
 * Marker event with no payload beyond the source it was raised from.
 */
public class LoadLayoutCompleteEvent extends EventObject
{
	public static final String EVENT_STRING = "LoadLayoutComplete";

	/**
	 * Constructs a prototypical LoadLayoutCompleteEvent.
	 * 
	 * @param aSource The object on which the Event initially occurred.
	 */
	public LoadLayoutCompleteEvent(Object aSource)
	{
		super(aSource);
	}
}
