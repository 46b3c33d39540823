package com.rentazo.activex.browser;

import ezjcom.JComActiveXObject;
import ezjcom.JComException;

/**
 * ActiveX wrapper with the same interfaces and event types as WebBrowser, each held in its own
 * field.
 */
public class WebBrowser_V1 extends JComActiveXObject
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
	 * Loads the native library at class load, ahead of the first native create call.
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
	public WebBrowser_V1() throws ezjcom.JComException
	{
		// The no-argument form passes false. Use the boolean constructor for the other threading
		// mode.
		this(false);
	}
	
	//We get a secondary constructor whose boolean indicates whether we want a single_threaded or multi_threaded object
	public WebBrowser_V1(boolean isMultithread) throws ezjcom.JComException
	{
		// Each interface loads against the object just created, so creation comes first.
		// ezJComInitActiveX runs last, only after both interfaces have loaded.
		if( !__JComCreateObject(isMultithread) )
			throw new JComException("Object creation failed for COM object \"WebBrowser_V1\"");
		if( !_intfIWebBrowser.__JComLoad(this) )
			throw new JComException("COM Interface \"IWebBrowser\" was not found for COM object \"WebBrowser_V1\"");
		if( !_intfIWebBrowser2.__JComLoad(this) )
			throw new JComException("COM Interface \"IWebBrowser2\" was not found for COM object \"WebBrowser_V1\"");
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
	
	//Wrapper for the COM interface returned by getIWebBrowser()
	IWebBrowser _intfIWebBrowser = new IWebBrowser();
	//Wrapper for the COM interface returned by getIWebBrowser2()
	IWebBrowser2 _intfIWebBrowser2 = new IWebBrowser2();
}
