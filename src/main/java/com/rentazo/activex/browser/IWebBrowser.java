/*
 * Exposes a COM browser interface to Java as a wrapper whose methods, apart from the constructors,
 * are all native and implemented in the Jshdocvw library, which the static block loads when the
 * class initializes. An instance is either created empty or bound to an existing COM object by the
 * checking constructor. Once bound, each navigation, refresh, stop and property call is forwarded
 * to that object, and COM failures come back as JComException. The Navigate variants differ only
 * in how many optional arguments they pass.
 */
package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IWebBrowser extends JComObject
{
    static { System.loadLibrary( "Jshdocvw" ); }

    /**
     * Creates a wrapper with no COM object behind it; in this class only __JComLoad attaches one.
     */
    public IWebBrowser() { super(); }

    /**
     * Binds to the interface on an existing COM object. A false result from __JComLoad means the
     * object does not offer the interface, and that case is raised as an unchecked
     * ClassCastException. Errors inside the COM call itself surface as the declared JComException.
     */
    public IWebBrowser( JComObject o )
            throws JComException
    {
        if ( !__JComLoad(o) )
                throw new java.lang.ClassCastException( "Object/interface passed does not support \"IWebBrowser\"" );
    }

    /**
     * Package-private, so only code in this package can bind a wrapper directly; the constructor
     * treats false as "interface not supported".
     */
    native boolean __JComLoad( JComObject o )
            throws JComException;

    public native void GoBack()
            throws JComException;

    public native void GoForward()
            throws JComException;

    public native void GoHome()
            throws JComException;

    public native void GoSearch()
            throws JComException;

    /**
     * The Navigate family is one call with optional trailing arguments. Each extra underscore in
     * the name adds the next argument in the order Flags, TargetFrameName, PostData, Headers. For
     * example, Navigate___ passes the URL, flags, target frame and post data but no headers.
     */
    public native void Navigate(
            String __Ezj_URL)
            throws JComException;

    public native void Navigate_(
            String __Ezj_URL,
            JComVariant __Ezj_Flags)
            throws JComException;

    public native void Navigate__(
            String __Ezj_URL,
            JComVariant __Ezj_Flags,
            JComVariant __Ezj_TargetFrameName)
            throws JComException;

    public native void Navigate___(
            String __Ezj_URL,
            JComVariant __Ezj_Flags,
            JComVariant __Ezj_TargetFrameName,
            JComVariant __Ezj_PostData)
            throws JComException;

    public native void Navigate____(
            String __Ezj_URL,
            JComVariant __Ezj_Flags,
            JComVariant __Ezj_TargetFrameName,
            JComVariant __Ezj_PostData,
            JComVariant __Ezj_Headers)
            throws JComException;

    public native void Refresh()
            throws JComException;

    public native void Refresh2()
            throws JComException;

    /**
     * Same refresh with an explicit level variant; Refresh2 sends none.
     */
    public native void Refresh2_(
            JComVariant __Ezj_Level)
            throws JComException;

    public native void Stop()
            throws JComException;

    public native JComObject getApplication()
            throws JComException;

    public native JComObject getParent()
            throws JComException;

    public native JComObject getContainer()
            throws JComException;

    public native JComObject getDocument()
            throws JComException;

    public native boolean getTopLevelContainer()
            throws JComException;

    public native String getType()
            throws JComException;

    /**
     * Position and size are read and written on the COM side at each call; this wrapper has no
     * fields, so nothing is cached.
     */
    public native int getLeft()
            throws JComException;

    public native void setLeft(
            int __Ezj_Value)
            throws JComException;

    public native int getTop()
            throws JComException;

    public native void setTop(
            int __Ezj_Value)
            throws JComException;

    public native int getWidth()
            throws JComException;

    public native void setWidth(
            int __Ezj_Value)
            throws JComException;

    public native int getHeight()
            throws JComException;

    public native void setHeight(
            int __Ezj_Value)
            throws JComException;

    public native String getLocationName()
            throws JComException;

    public native String getLocationURL()
            throws JComException;

    public native boolean getBusy()
            throws JComException;

}
