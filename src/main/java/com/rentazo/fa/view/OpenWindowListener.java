package com.rentazo.fa.view;

import com.rentazo.event.EREventListener;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.event.OpenWindowEvent;

import java.util.EventObject;

/**
 * Listens for OpenWindowEvent.
 * The event indicates that the window for the specified window type of the event should be launched.
 */
public class OpenWindowListener extends EREventListener {

    public OpenWindowListener(Object target) {
        super(target);
    }

    /**
     * This is called from the GUI Thread
     *
     * @param e The OpenWindowEvent from the other thread
     */

    private void openWindow(OpenWindowEvent e) {
        final String windowType = e.getWindowType();
        WindowManager.getInstance().launchWindow(windowType, e);
    }

    public void doEvent(EventObject e) {
        // Any event other than an OpenWindowEvent throws ClassCastException here.
        doEvent((OpenWindowEvent) e);
    }

    public void doEvent(OpenWindowEvent e) {
        // The event travels into the deferred task through getObject, and the window is launched
        // there rather than on the posting thread.
        new InvokeLater(e) {
            public void run() {
                final OpenWindowEvent e;
                e = (OpenWindowEvent) getObject();
                OpenWindowListener.this.openWindow(e);
            }
        }.invoke();
    }
}
