/*
 * Creates a browser COM object from Java and exposes it through two interface wrappers and through
 * event listener registration. The constructor first creates the object natively and then binds
 * the IWebBrowserApp and IWebBrowser2 wrappers to it. It throws JComException if creation or
 * either binding fails. Listeners are added to and removed from this object itself, not from the
 * wrappers.
 */
package com.rentazo.activex.browser;

import ezjcom.JComException;
import ezjcom.JComObject;

public class InternetExplorer extends JComObject
{
    public InternetExplorer() throws JComException { this(false); }
    public InternetExplorer( boolean newInstance ) throws JComException {
        super();

        // Field initializers run right after super(), so both wrapper fields already exist before
        // they are bound below. The static block has loaded the native library before any
        // constructor runs.
        if ( !__JComCreateObject(newInstance) )
                throw new JComException( "Object creation failed for COM object \"InternetExplorer\"" );
        if ( !_intfIWebBrowserApp.__JComLoad(this) )
                throw new JComException( "COM Interface \"IWebBrowserApp\" was not found for COM object \"InternetExplorer\"" );
        if ( !_intfIWebBrowser2.__JComLoad(this) )
                throw new JComException( "COM Interface \"IWebBrowser2\" was not found for COM object \"InternetExplorer\"" );
    }

    private native boolean __JComCreateObject(boolean newInstance) throws JComException;

    static { System.loadLibrary( "Jshdocvw" ); }

    /**
     * Both wrappers start unbound, and the getters return these same instances for the life of
     * this object.
     */
    IWebBrowserApp _intfIWebBrowserApp = new IWebBrowserApp();
    IWebBrowser2 _intfIWebBrowser2 = new IWebBrowser2();

    public IWebBrowserApp   getIWebBrowserApp() { return _intfIWebBrowserApp; }
    public IWebBrowser2     getIWebBrowser2() { return _intfIWebBrowser2; }

    public void addJComEventListener( DWebBrowserEvents eventListener )
            throws JComException
    {
        this._JComAddEventListener( eventListener );
    }

    public void removeJComEventListener( DWebBrowserEvents eventListener )
            throws JComException
    {
        this._JComRemoveEventListener( eventListener );
    }

    public void addJComEventListener( DWebBrowserEvents2 eventListener )
            throws JComException
    {
        this._JComAddEventListener( eventListener );
    }

    public void removeJComEventListener( DWebBrowserEvents2 eventListener )
            throws JComException
    {
        this._JComRemoveEventListener( eventListener );
    }
}
