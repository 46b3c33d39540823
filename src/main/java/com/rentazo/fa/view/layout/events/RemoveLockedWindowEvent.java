/*
 * Event object naming the frame to remove from the locked windows, plus a windowClosing flag the
 * sender can set after construction.
 */
package com.rentazo.fa.view.layout.events;

import com.rentazo.fa.view.ILFrame;

import java.util.EventObject;

public class RemoveLockedWindowEvent extends EventObject
{

	public static final String EVENT_STRING = "RemoveLockedWindow";

	private ILFrame lockedFrame;

	/**
	 * Starts false, so the event reports no closing unless setWindowClosing(true) is called.
	 */
	private boolean windowClosing = false;

	public RemoveLockedWindowEvent(Object aSource, ILFrame aLockedFrame)
	{
		super(aSource);
		setLockedFrame(aLockedFrame);
	}

	public ILFrame getLockedFrame()
	{
		return lockedFrame;
	}

	public void setLockedFrame(ILFrame aLockedFrame)
	{
		lockedFrame = aLockedFrame;
	}

	public void setWindowClosing(final boolean inWindowClosing)
	{
		windowClosing = inWindowClosing;
	}

	public boolean getWindowClosing()
	{
		return windowClosing;
	}

}
