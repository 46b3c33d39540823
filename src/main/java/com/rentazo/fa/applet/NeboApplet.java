package com.rentazo.fa.applet;

import javax.swing.JApplet;

/**
 * The base of the main program's applet ({@link AllApplet}). The one applet created registers
 * itself here, so the views reach its root pane (to set the default button) through
 * {@link #getApplet()}.
 */
@SuppressWarnings({"deprecation", "removal"})
public abstract class NeboApplet extends JApplet
{
    private static NeboApplet applet = null;

    protected NeboApplet()
    {
        applet = this;
    }

    /**
     * @return the program's applet, null before it is created
     */
    public static NeboApplet getApplet()
    {
        return applet;
    }

    /**
     * Shows the logon window.
     */
    public abstract void showLogonFrame();
}
