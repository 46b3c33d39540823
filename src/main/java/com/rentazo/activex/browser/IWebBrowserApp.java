/*
 * Wraps the application-level COM browser interface. It offers the IWebBrowser navigation, refresh
 * and geometry calls plus quitting, client-to-window sizing, named properties and window and bar
 * settings. It lacks the Navigate2, command, browser-bar and ready-state calls that IWebBrowser2
 * adds. Every method except the constructors is native, backed by the Jshdocvw library loaded at
 * class initialization, and acts on whichever COM object this wrapper is bound to.
 * InternetExplorer holds one of these, made empty and bound in its constructor; other callers bind
 * one through the checking constructor.
 */
package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IWebBrowserApp extends JComObject
{
    static { System.loadLibrary( "Jshdocvw" ); }

    /**
     * Unbound wrapper; InternetExplorer creates its instance this way and binds it afterwards with
     * __JComLoad.
     */
    public IWebBrowserApp() { super(); }

    /**
     * Throws an unchecked ClassCastException when __JComLoad reports that the object does not
     * offer this interface; COM errors during the attempt arrive as JComException.
     */
    public IWebBrowserApp( JComObject o )
            throws JComException
    {
        if ( !__JComLoad(o) )
                throw new java.lang.ClassCastException( "Object/interface passed does not support \"IWebBrowserApp\"" );
    }

    /**
     * Package-private so InternetExplorer, in the same package, can bind the instance it holds to
     * the object it created.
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
     * Each extra underscore in the name appends the next optional argument, in the order Flags,
     * TargetFrameName, PostData, Headers.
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
     * Passes an explicit level variant, where Refresh2 passes none.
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

    public native void Quit()
            throws JComException;

    /**
     * The arrays let native code return values through the arguments, so read them after the call.
     */
    public native void ClientToWindow(
            int[] __Ezj_pcx,
            int[] __Ezj_pcy)
            throws JComException;

    /**
     * Pairs with GetProperty to store and fetch a variant by name on the bound COM object; this
     * wrapper holds no copy.
     */
    public native void PutProperty(
            String __Ezj_Property,
            JComVariant __Ezj_vtValue)
            throws JComException;

    public native JComVariant GetProperty(
            String __Ezj_Property)
            throws JComException;

    public native String getName()
            throws JComException;

    public native int getHWND()
            throws JComException;

    public native String getFullName()
            throws JComException;

    public native String getPath()
            throws JComException;

    public native boolean getVisible()
            throws JComException;

    public native void setVisible(
            boolean __Ezj_Value)
            throws JComException;

    public native boolean getStatusBar()
            throws JComException;

    public native void setStatusBar(
            boolean __Ezj_Value)
            throws JComException;

    public native String getStatusText()
            throws JComException;

    public native void setStatusText(
            String __Ezj_Value)
            throws JComException;

    /**
     * The toolbar setting is an int, unlike the boolean status bar and menu bar settings.
     */
    public native int getToolBar()
            throws JComException;

    public native void setToolBar(
            int __Ezj_Value)
            throws JComException;

    public native boolean getMenuBar()
            throws JComException;

    public native void setMenuBar(
            boolean __Ezj_Value)
            throws JComException;

    public native boolean getFullScreen()
            throws JComException;

    public native void setFullScreen(
            boolean __Ezj_Value)
            throws JComException;

}
