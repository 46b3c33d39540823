/*
 * Event object naming a system status frame to add as a locked window; the frame can be replaced
 * after construction.
 */
package com.rentazo.fa.view.layout.events;

import com.rentazo.fa.view.systemstatus.SystemStatusFrame;

import java.util.EventObject;

public class SystemStatusAddLockedWindowEvent extends EventObject
{

	/**
	 * Same text as AddLockedWindowEvent's name string, so the name alone does not tell the two
	 * events apart.
	 */
	public static final String EVENT_STRING = "AddLockedWindow";

	private SystemStatusFrame lockedFrame;

	public SystemStatusAddLockedWindowEvent(Object aSource, SystemStatusFrame aLockedFrame)
	{
		super(aSource);
		setLockedFrame(aLockedFrame);
	}

	public SystemStatusFrame getLockedFrame()
	{
		return lockedFrame;
	}

	public void setLockedFrame(SystemStatusFrame aLockedFrame)
	{
		lockedFrame = aLockedFrame;
	}

}
