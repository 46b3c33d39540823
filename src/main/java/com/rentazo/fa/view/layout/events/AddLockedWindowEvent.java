/*
 * Event object naming the frame to add as a locked window, with the object that raised it; the
 * frame can still be replaced after construction through setLockedFrame.
 */
package com.rentazo.fa.view.layout.events;

import com.rentazo.fa.view.ILFrame;

import java.util.EventObject;

public class AddLockedWindowEvent extends EventObject
{

	public static final String EVENT_STRING = "AddLockedWindow";
	private ILFrame lockedFrame;

	public AddLockedWindowEvent(Object aSource, ILFrame aLockedFrame)
	{
		super(aSource);
		lockedFrame = aLockedFrame;
	}

	public ILFrame getLockedFrame() {
		return lockedFrame;
	}

	public void setLockedFrame(ILFrame lockedFrame) {
		this.lockedFrame = lockedFrame;
	}

}
