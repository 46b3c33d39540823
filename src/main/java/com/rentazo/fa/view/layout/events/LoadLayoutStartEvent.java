package com.rentazo.fa.view.layout.events;

import java.util.EventObject;

public class LoadLayoutStartEvent extends EventObject
{
	public static final String EVENT_STRING = "LoadLayoutStarted";
	
	/**
	 * Defaults to false. Only setDockingLayout changes it, since the constructor takes just the
	 * source.
	 */
	private boolean isDockingLayout; 
	
	/**
	 * Constructs a prototypical LoadLayoutStarted Event.
	 * 
	 * @param aSource The object on which the Event initially occurred.
	 */
	public LoadLayoutStartEvent(Object aSource)
	{
		super(aSource);
	}
	
	public void setDockingLayout(boolean value)
	{
		isDockingLayout = value; 
	}
	
	public boolean isDockingLayout()
	{
		return isDockingLayout;
	}
}
