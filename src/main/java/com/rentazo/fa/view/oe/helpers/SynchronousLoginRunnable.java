/*
 * Runnable that performs a synchronous order-entry login. It passes the credentials, parent
 * container, extra component, connection flavor and wait time captured at construction to
 * OEAuthenticator.actualSynchronousLogin, with the last flag set to true.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfo;

import java.awt.Container;

import javax.swing.JComponent;

class SynchronousLoginRunnable implements Runnable {
    protected OEAuthentificationInfo loginCredentials;
    protected Container parent;
    protected JComponent additionalComponent;
    protected String oeServerConnectionFlavor;
    protected long waitTime;

    public SynchronousLoginRunnable(OEAuthentificationInfo loginCredentials, Container parent, JComponent additionalComponent, String oeServerConnectionFlavor, long waitTime) {
        this.loginCredentials = loginCredentials;
        this.parent = parent;
        this.additionalComponent = additionalComponent;
        this.oeServerConnectionFlavor = oeServerConnectionFlavor;
        this.waitTime = waitTime;
    }

    @Override
    public void run() {
        // Any exception is printed and swallowed. run() therefore always returns normally, and the
        // thread or executor that runs it gets no failure signal.
        try {
            OEAuthenticator.actualSynchronousLogin(loginCredentials, parent, additionalComponent, oeServerConnectionFlavor, waitTime, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
