package com.rentazo.activex.browser;

import ezjcom.JComActiveXObject;
import ezjcom.JComException;

/**
 * ActiveX wrapper exposing IWebBrowser and IWebBrowser2 on one object. Listeners may be of either
 * DWebBrowserEvents or DWebBrowserEvents2.
 */
public class WebBrowser extends JComActiveXObject
{
	public IWebBrowser getIWebBrowser()
	{
		return _intfIWebBrowser;
	}
	public IWebBrowser2 getIWebBrowser2()
	{
		return _intfIWebBrowser2;
	}
	/**
	 * Runs once at class load, so the native library is present before __JComCreateObject is
	 * called.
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
	public WebBrowser() throws ezjcom.JComException
	{
		this(false);
	}
	
	//We get a secondary constructor whose boolean indicates whether we want a single_threaded or multi_threaded object
	public WebBrowser(boolean isMultithread) throws ezjcom.JComException
	{
		// These steps must stay in this order: create the COM object, load each interface against
		// it, then run ActiveX setup. Any failed step throws and skips the rest.
		if( !__JComCreateObject(isMultithread) )
			throw new JComException("Object creation failed for COM object \"WebBrowser\"");
		if( !_intfIWebBrowser.__JComLoad(this) )
			throw new JComException("COM Interface \"IWebBrowser\" was not found for COM object \"WebBrowser\"");
		if( !_intfIWebBrowser2.__JComLoad(this) )
			throw new JComException("COM Interface \"IWebBrowser2\" was not found for COM object \"WebBrowser\"");
		ezJComInitActiveX();
	}

	/**
	 * Set the active X container object.
	 */
	public void setActiveXContainer(ezjcom.JComActiveXContainer cont) throws ezjcom.JComException
	{
		// The container receives this object. A null container throws NullPointerException.
		cont.setActiveX(this);
	}
	
	//Native call that creates the underlying COM object and returns a boolean indicating success or failure
	private native boolean __JComCreateObject(boolean isMultithread) throws ezjcom.JComException;
	
	//Wrapper for the COM interface returned by getIWebBrowser()
	IWebBrowser _intfIWebBrowser = new IWebBrowser();
	//Wrapper for the COM interface returned by getIWebBrowser2()
	IWebBrowser2 _intfIWebBrowser2 = new IWebBrowser2();
}
