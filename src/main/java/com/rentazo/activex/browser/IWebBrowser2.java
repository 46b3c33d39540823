/*
 * Wraps a larger COM browser interface for Java. It has the same navigation, refresh and geometry
 * calls as IWebBrowser and adds window control, named properties, command status and execution,
 * browser bars, ready state and a set of boolean window flags. Every method except the
 * constructors is native, backed by the Jshdocvw library loaded at class initialization, and acts
 * on the COM object bound to this wrapper. That object is bound either by the checking constructor
 * or by InternetExplorer, which builds an empty wrapper and binds it to the object it has just
 * created. Commands are passed as OLECMDID and OLECMDEXECOPT objects and reported as OLECMDF
 * objects rather than raw ints.
 */
package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IWebBrowser2 extends JComObject
{
    static { System.loadLibrary( "Jshdocvw" ); }

    /**
     * Unbound wrapper; InternetExplorer makes its copy this way as a field initializer and
     * attaches it with __JComLoad inside its own constructor.
     */
    public IWebBrowser2() { super(); }

    /**
     * Refuses objects that lack this interface by throwing an unchecked ClassCastException when
     * __JComLoad returns false; failures inside the COM call surface as JComException instead.
     */
    public IWebBrowser2( JComObject o )
            throws JComException
    {
        if ( !__JComLoad(o) )
                throw new java.lang.ClassCastException( "Object/interface passed does not support \"IWebBrowser2\"" );
    }

    /**
     * Package-private hook used both by the constructor above and by InternetExplorer to attach
     * this wrapper to an already created COM object.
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
     * The number of trailing underscores is the number of optional arguments added after the URL,
     * always in the order Flags, TargetFrameName, PostData, Headers.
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
     * Refresh with an explicit level variant, where Refresh2 passes none.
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
     * Takes int arrays rather than plain ints, which is the usual JNI way to let native code hand
     * values back through arguments; read the arrays after the call.
     */
    public native void ClientToWindow(
            int[] __Ezj_pcx,
            int[] __Ezj_pcy)
            throws JComException;

    /**
     * Stores a variant under a string name on the bound object, and GetProperty reads it back by
     * the same name. The value lives on the COM side, not in this wrapper.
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
     * Unlike the other bar settings, the toolbar setting is an int, not a boolean.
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

    /**
     * Navigate2 follows the Navigate underscore scheme, but the URL is a JComVariant rather than a
     * String, so callers must wrap it before the call.
     */
    public native void Navigate2(
            JComVariant __Ezj_URL)
            throws JComException;

    public native void Navigate2_(
            JComVariant __Ezj_URL,
            JComVariant __Ezj_Flags)
            throws JComException;

    public native void Navigate2__(
            JComVariant __Ezj_URL,
            JComVariant __Ezj_Flags,
            JComVariant __Ezj_TargetFrameName)
            throws JComException;

    public native void Navigate2___(
            JComVariant __Ezj_URL,
            JComVariant __Ezj_Flags,
            JComVariant __Ezj_TargetFrameName,
            JComVariant __Ezj_PostData)
            throws JComException;

    public native void Navigate2____(
            JComVariant __Ezj_URL,
            JComVariant __Ezj_Flags,
            JComVariant __Ezj_TargetFrameName,
            JComVariant __Ezj_PostData,
            JComVariant __Ezj_Headers)
            throws JComException;

    /**
     * Returns the status of one command as an OLECMDF. The result may be a separate object that is
     * not one of the named constants, so compare it with equals or test bits of
     * getEnumeratedIntValue rather than using ==.
     */
    public native OLECMDF QueryStatusWB(
            OLECMDID iCmd)
            throws JComException;

    /**
     * The ExecWB family runs one command with an execution option. ExecWB_ adds an input variant,
     * and ExecWB__ adds a variant array through which the native side can return output.
     */
    public native void ExecWB(
            OLECMDID iCmd,
            OLECMDEXECOPT nCmdexecopt)
            throws JComException;

    public native void ExecWB_(
            OLECMDID iCmd,
            OLECMDEXECOPT nCmdexecopt,
            JComVariant pvaIn)
            throws JComException;

    public native void ExecWB__(
            OLECMDID iCmd,
            OLECMDEXECOPT nCmdexecopt,
            JComVariant pvaIn,
            JComVariant[] pvaOut)
            throws JComException;

    /**
     * ShowBrowserBar uses the same scheme: the id variant, then optionally the show variant, then
     * the size variant.
     */
    public native void ShowBrowserBar(
            JComVariant pvaClsid)
            throws JComException;

    public native void ShowBrowserBar_(
            JComVariant pvaClsid,
            JComVariant pvarShow)
            throws JComException;

    public native void ShowBrowserBar__(
            JComVariant pvaClsid,
            JComVariant pvarShow,
            JComVariant pvarSize)
            throws JComException;

    public native tagREADYSTATE getReadyState()
            throws JComException;

    /**
     * Each boolean getter/setter pair from here on reads or writes one flag on the COM object at
     * the moment of the call; the wrapper keeps no copy.
     */
    public native boolean getOffline()
            throws JComException;

    public native void setOffline(
            boolean __Ezj_pbOffline)
            throws JComException;

    public native boolean getSilent()
            throws JComException;

    public native void setSilent(
            boolean __Ezj_pbSilent)
            throws JComException;

    public native boolean getRegisterAsBrowser()
            throws JComException;

    public native void setRegisterAsBrowser(
            boolean __Ezj_pbRegister)
            throws JComException;

    public native boolean getRegisterAsDropTarget()
            throws JComException;

    public native void setRegisterAsDropTarget(
            boolean __Ezj_pbRegister)
            throws JComException;

    public native boolean getTheaterMode()
            throws JComException;

    public native void setTheaterMode(
            boolean __Ezj_pbRegister)
            throws JComException;

    public native boolean getAddressBar()
            throws JComException;

    public native void setAddressBar(
            boolean __Ezj_Value)
            throws JComException;

    public native boolean getResizable()
            throws JComException;

    public native void setResizable(
            boolean __Ezj_Value)
            throws JComException;

}
