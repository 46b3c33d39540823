package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Plain COM wrapper, not ActiveX. It exposes IShellWindows and takes DShellWindowsEvents
 * listeners.
 */
public class ShellWindows extends JComObject
{
	public IShellWindows getIShellWindows()
	{
		return _intfIShellWindows;
	}
	/**
	 * Loads the native library once, before any constructor reaches the native create call.
	 */
	static
	{
		System.loadLibrary("Jshdocvw");
	}

			
	/**
	 * Add a com event listener
	 */
	public void addJComEventListener(com.rentazo.activex.browser.DShellWindowsEvents listener) throws ezjcom.JComException
	{
		_JComAddEventListener(listener);
	}

	/**
	 * Remove a com event listener
	 */
	public void removeJComEventListener(com.rentazo.activex.browser.DShellWindowsEvents listener) throws ezjcom.JComException
	{
		_JComRemoveEventListener(listener);
	}
	
	//We will get the default constructor for this class
	public ShellWindows() throws ezjcom.JComException
	{
		this(false);
	}
	
	//We get a secondary constructor whose boolean indicates whether we want a single_threaded or multi_threaded object
	public ShellWindows(boolean isMultithread) throws ezjcom.JComException
	{
		// Field initializers have already built the interface wrapper by this point. The COM
		// object must exist before that wrapper loads.
		if( !__JComCreateObject(isMultithread) )
			throw new JComException("Object creation failed for COM object \"ShellWindows\"");
		if( !_intfIShellWindows.__JComLoad(this) )
			throw new JComException("COM Interface \"IShellWindows\" was not found for COM object \"ShellWindows\"");
	}

	
	//Native call that creates the underlying COM object and returns a boolean indicating success or failure
	private native boolean __JComCreateObject(boolean isMultithread) throws ezjcom.JComException;
	
	//Wrapper for the COM interface returned by getIShellWindows()
	IShellWindows _intfIShellWindows = new IShellWindows();
}
