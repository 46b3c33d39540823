package com.rentazo.activex.browser;

import ezjcom.JComActiveXObject;
import ezjcom.JComException;

/**
 * ActiveX wrapper exposing IShellNameSpace. Its listeners take DShellNameSpaceEvents.
 */
public class ShellNameSpace extends JComActiveXObject
{
	public IShellNameSpace getIShellNameSpace()
	{
		return _intfIShellNameSpace;
	}
	/**
	 * The native library loads once at class load, ahead of any native create call.
	 */
	static
	{
		System.loadLibrary("Jshdocvw");
	}

			
	/**
	 * Add a com event listener
	 */
	public void addJComEventListener(com.rentazo.activex.browser.DShellNameSpaceEvents listener) throws ezjcom.JComException
	{
		_JComAddEventListener(listener);
	}

	/**
	 * Remove a com event listener
	 */
	public void removeJComEventListener(com.rentazo.activex.browser.DShellNameSpaceEvents listener) throws ezjcom.JComException
	{
		_JComRemoveEventListener(listener);
	}
	
	//We will get the default constructor for this class
	public ShellNameSpace() throws ezjcom.JComException
	{
		this(false);
	}
	
	//We get a secondary constructor whose boolean indicates whether we want a single_threaded or multi_threaded object
	public ShellNameSpace(boolean isMultithread) throws ezjcom.JComException
	{
		// Creation must succeed before the interface can load against it. ezJComInitActiveX runs
		// only after both, so a failure throws before any ActiveX setup.
		if( !__JComCreateObject(isMultithread) )
			throw new JComException("Object creation failed for COM object \"ShellNameSpace\"");
		if( !_intfIShellNameSpace.__JComLoad(this) )
			throw new JComException("COM Interface \"IShellNameSpace\" was not found for COM object \"ShellNameSpace\"");
		ezJComInitActiveX();
	}

	/**
	 * Set the active X container object.
	 */
	public void setActiveXContainer(ezjcom.JComActiveXContainer cont) throws ezjcom.JComException
	{
		// A null container throws NullPointerException here.
		cont.setActiveX(this);
	}
	
	//Native call that creates the underlying COM object and returns a boolean indicating success or failure
	private native boolean __JComCreateObject(boolean isMultithread) throws ezjcom.JComException;
	
	//Wrapper for the COM interface returned by getIShellNameSpace()
	IShellNameSpace _intfIShellNameSpace = new IShellNameSpace();
}
