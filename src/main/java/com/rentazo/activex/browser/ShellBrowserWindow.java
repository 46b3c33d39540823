package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Plain COM wrapper, not ActiveX, so it has no container to set and no ezJComInitActiveX step. It
 * exposes IWebBrowserApp and IWebBrowser2 over one object.
 */
public class ShellBrowserWindow extends JComObject
{
	public IWebBrowserApp getIWebBrowserApp()
	{
		return _intfIWebBrowserApp;
	}
	public IWebBrowser2 getIWebBrowser2()
	{
		return _intfIWebBrowser2;
	}
	/**
	 * Loads the native library at class load, before the native __JComCreateObject can be called.
	 */
	static
	{
		System.loadLibrary("Jshdocvw");
	}

	/**
	 * Add a com event listener
	 */
	public void addJComEventListener(com.rentazo.activex.browser.DWebBrowserEvents listener) throws ezjcom.JComException
	{
		_JComAddEventListener(listener);
	}

	/**
	 * Remove a com event listener
	 */
	public void removeJComEventListener(com.rentazo.activex.browser.DWebBrowserEvents listener) throws ezjcom.JComException
	{
		_JComRemoveEventListener(listener);
	}
	
	/**
	 * Add a com event listener
	 */
	public void addJComEventListener(com.rentazo.activex.browser.DWebBrowserEvents2 listener) throws ezjcom.JComException
	{
		_JComAddEventListener(listener);
	}

	/**
	 * Remove a com event listener
	 */
	public void removeJComEventListener(com.rentazo.activex.browser.DWebBrowserEvents2 listener) throws ezjcom.JComException
	{
		_JComRemoveEventListener(listener);
	}
	
	//We will get the default constructor for this class
	public ShellBrowserWindow() throws ezjcom.JComException
	{
		this(false);
	}
	
	//We get a secondary constructor whose boolean indicates whether we want a single_threaded or multi_threaded object
	public ShellBrowserWindow(boolean isMultithread) throws ezjcom.JComException
	{
		// The COM object is created first, and each interface then loads against it in turn. The
		// first failure throws, so IWebBrowser2 is never tried if IWebBrowserApp fails.
		if( !__JComCreateObject(isMultithread) )
			throw new JComException("Object creation failed for COM object \"ShellBrowserWindow\"");
		if( !_intfIWebBrowserApp.__JComLoad(this) )
			throw new JComException("COM Interface \"IWebBrowserApp\" was not found for COM object \"ShellBrowserWindow\"");
		if( !_intfIWebBrowser2.__JComLoad(this) )
			throw new JComException("COM Interface \"IWebBrowser2\" was not found for COM object \"ShellBrowserWindow\"");
	}

	
	//Native call that creates the underlying COM object and returns a boolean indicating success or failure
	private native boolean __JComCreateObject(boolean isMultithread) throws ezjcom.JComException;
	
	//Wrapper for the COM interface returned by getIWebBrowserApp()
	IWebBrowserApp _intfIWebBrowserApp = new IWebBrowserApp();
	//Wrapper for the COM interface returned by getIWebBrowser2()
	IWebBrowser2 _intfIWebBrowser2 = new IWebBrowser2();
}
