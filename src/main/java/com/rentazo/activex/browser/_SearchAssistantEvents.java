package com.rentazo.activex.browser;

import ezjcom.JComException;

/**
 * Subclass this and implement both callbacks.
 */
public abstract class _SearchAssistantEvents extends ezjcom.JComEventListener
{
	static
	{
		System.loadLibrary("Jshdocvw");
	}
			
	//////Members of interface

	public abstract void OnNextMenuSelect(
		int  NextIndex	);

	public abstract void OnNewSearch(
			);


		
	//We will get the default constructor for this class
	public _SearchAssistantEvents() throws ezjcom.JComException
	{
		// Runs in this base constructor, before any subclass field initializers have run.
		__JComEventListenerInit();
	}

	

	//Native "__JComEventListenerInit" method used to connect this listener to a com object
	private native boolean __JComEventListenerInit() throws ezjcom.JComException;
}
