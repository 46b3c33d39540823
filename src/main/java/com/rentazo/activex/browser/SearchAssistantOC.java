package com.rentazo.activex.browser;

import ezjcom.JComActiveXObject;
import ezjcom.JComException;

/**
 * ActiveX wrapper exposing one interface, ISearchAssistantOC3; its events reach
 * _SearchAssistantEvents listeners.
 */
public class SearchAssistantOC extends JComActiveXObject
{
	public ISearchAssistantOC3 getISearchAssistantOC3()
	{
		return _intfISearchAssistantOC3;
	}
	/**
	 * Runs once at class load, so the native library is present before any constructor calls
	 * __JComCreateObject.
	 */
	static
	{
		System.loadLibrary("Jshdocvw");
	}

	/**
	 * Add a com event listener
	 */
	public void addJComEventListener(com.rentazo.activex.browser._SearchAssistantEvents listener) throws ezjcom.JComException
	{
		_JComAddEventListener(listener);
	}

	/**
	 * Remove a com event listener
	 */
	public void removeJComEventListener(com.rentazo.activex.browser._SearchAssistantEvents listener) throws ezjcom.JComException
	{
		_JComRemoveEventListener(listener);
	}
	
	//We will get the default constructor for this class
	public SearchAssistantOC() throws ezjcom.JComException
	{
		this(false);
	}
	
	//We get a secondary constructor whose boolean indicates whether we want a single_threaded or multi_threaded object
	public SearchAssistantOC(boolean isMultithread) throws ezjcom.JComException
	{
		// Order matters: the interface can only load against a COM object that already exists, and
		// ActiveX setup runs last, only after both steps succeeded.
		if( !__JComCreateObject(isMultithread) )
			throw new JComException("Object creation failed for COM object \"SearchAssistantOC\"");
		if( !_intfISearchAssistantOC3.__JComLoad(this) )
			throw new JComException("COM Interface \"ISearchAssistantOC3\" was not found for COM object \"SearchAssistantOC\"");
		ezJComInitActiveX();
	}

	/**
	 * Set the active X container object.
	 */
	public void setActiveXContainer(ezjcom.JComActiveXContainer cont) throws ezjcom.JComException
	{
		cont.setActiveX(this);
	}
	
	//Native call that creates the underlying COM object and returns a boolean indicating success or failure
	private native boolean __JComCreateObject(boolean isMultithread) throws ezjcom.JComException;
	
	//Wrapper for the COM interface returned by getISearchAssistantOC3()
	ISearchAssistantOC3 _intfISearchAssistantOC3 = new ISearchAssistantOC3();
}
