package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Plain COM wrapper with the single interface IShellUIHelper. It takes no event listeners and
 * needs no ActiveX setup.
 */
public class ShellUIHelper extends JComObject
{
	public IShellUIHelper getIShellUIHelper()
	{
		return _intfIShellUIHelper;
	}
	static
	{
		System.loadLibrary("Jshdocvw");
	}

			
	//We will get the default constructor for this class
	public ShellUIHelper() throws ezjcom.JComException
	{
		this(false);
	}
	
	//We get a secondary constructor whose boolean indicates whether we want a single_threaded or multi_threaded object
	public ShellUIHelper(boolean isMultithread) throws ezjcom.JComException
	{
		// Interface loading depends on the object this call creates, so the two checks cannot
		// swap.
		if( !__JComCreateObject(isMultithread) )
			throw new JComException("Object creation failed for COM object \"ShellUIHelper\"");
		if( !_intfIShellUIHelper.__JComLoad(this) )
			throw new JComException("COM Interface \"IShellUIHelper\" was not found for COM object \"ShellUIHelper\"");
	}

	
	//Native call that creates the underlying COM object and returns a boolean indicating success or failure
	private native boolean __JComCreateObject(boolean isMultithread) throws ezjcom.JComException;
	
	//Wrapper for the COM interface returned by getIShellUIHelper()
	IShellUIHelper _intfIShellUIHelper = new IShellUIHelper();
}
