/*
 * Event object naming a system status frame to remove from the locked windows; the frame can be
 * replaced after construction.
 */
package com.rentazo.fa.view.layout.events;

import com.rentazo.fa.view.systemstatus.SystemStatusFrame;

import java.util.EventObject;

public class SystemStatusRemoveLockedWindowEvent extends EventObject
{

	/**
	 * Same text as RemoveLockedWindowEvent's name string, so the name alone does not tell the two
	 * events apart.
	 */
	public static final String EVENT_STRING = "RemoveLockedWindow";

	private SystemStatusFrame lockedFrame;

	public SystemStatusRemoveLockedWindowEvent(Object aSource, SystemStatusFrame aLockedFrame)
	{
		super(aSource);
		setLockedFrame(aLockedFrame);
	}

	public SystemStatusFrame getLockedFrame()
	{
		return lockedFrame;
	}

	public void setLockedFrame(SystemStatusFrame frame)
	{
		lockedFrame = frame;
	}

}
