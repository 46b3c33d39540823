/*
 * Holds one shared window for the OE destination status display, built only once a connection to
 * the OE server exists. getOEDestStatusFrame tries a blocking login when not connected, creates
 * the frame on the first connected call, and clears the cached frame when still not connected, so
 * callers can get null. The constructor places an OEDestStatusParentView in a new ViewContainer,
 * and that view lays out the toolbar and status view in this frame's content pane. Layout loads,
 * saves and visibility changes go to the superclass first and then to the parent view, and closing
 * the window posts a "ClosedWindow" event.
 */
package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public class OEDestStatusFrame extends MainFrame implements NeboParent, WindowListener {

    public static final String LAYOUT_ID = "OEDestStatusF";

    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    static final String TITLE = theStringBundle.getString("OED_Frame_Title");

    private static final int DEFAULT_OE_DEST_FRAME_WIDTH = 200;
    private static final int DEFAULT_OE_DEST_FRAME_HEIGHT = 300;
    private static OEDestStatusFrame oeDestStatusFrame;

    private final OEDestStatusParentView parentView;

    /**
     * The ViewContainer must be set before getViewContainer().setView is called. HIDE_ON_CLOSE
     * keeps the window alive when it is closed, so the cached instance can be shown again later.
     */
    private OEDestStatusFrame() {
        setViewContainer(new ViewContainer());
        parentView = new OEDestStatusParentView(this);
        getViewContainer().setView(parentView);
        setTitle(TITLE);
        setSize(DEFAULT_OE_DEST_FRAME_WIDTH, DEFAULT_OE_DEST_FRAME_HEIGHT);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        addWindowListener(this);
    }

    public static OEDestStatusFrame getOEDestStatusFrame() {
        // The login is attempted only when there is no connection, and it runs before the cached
        // frame is touched.
        if (!OEServerConnection.isConnected())
            OEAuthenticator.synchronousLogin(null);             // login if not connected

        if (OEServerConnection.isConnected()) {                    // make sure we are connected before doing anything
            // The frame is created only on the first connected call, and later connected calls
            // reuse it.
            if (oeDestStatusFrame == null)
                oeDestStatusFrame = new OEDestStatusFrame();
        }
        else
            oeDestStatusFrame = null;

        return oeDestStatusFrame;
    }

    public void toggleToolBar() {
        parentView.toggleToolBar();
    }

    public boolean isToolBarVisible() {
        return parentView.isToolBarVisible();
    }

    public String getLayoutID() {
        return (LAYOUT_ID);
    }

    public OEDestStatusParentView getParentView() {
        return parentView;
    }

    public void setVisible(boolean aFlag) {
        // Calls that repeat the current state do nothing, so the status view's visibility
        // maintenance runs only on a real show or hide.
        if (aFlag != isVisible()) {
            super.setVisible(aFlag);
            parentView.performVisibilityMaintenance(aFlag);
        }
    }

    public void setStatus(int status) {
    }



    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        parentView.loadLayout(name, layout);
    }

    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        parentView.saveLayout(name, layout);
    }

    /**
     * Only the event is posted here. The window itself is hidden by the HIDE_ON_CLOSE default and
     * is not disposed.
     */
    public void windowClosing(WindowEvent e) {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public void windowOpened(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
}
