/*
 * Top-level window that hosts one SupervisorView inside a ViewContainer and connects it to layout
 * saving, window tracking and symbol linking. initializeView first asks for OE server
 * authentication if there is no connection, then builds the view, and several getters delegate to
 * that view. dispose tears the view down before the frame itself, and a closed window posts a
 * ClosedWindow event. The supervisorView field is the shared state: it is null before
 * initializeView and after dispose.
 */
package com.rentazo.fa.view.tm.supervisor;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.TrackingMainFrame;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.resources.ResourceHandler;

import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.SwingUtilities;

public class SupervisorMainFrame extends TrackingMainFrame implements NeboParent, LinkedComponent, HasActiveSymbol {
    public static final String LAYOUT_ID = "ts";
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String TITLE = STRINGS.getString("ts.title");
    private final String frameId;
    private SupervisorView supervisorView;

    public SupervisorMainFrame() {
        // The id is the simple class name and the current time in milliseconds joined by a dot,
        // for example SupervisorMainFrame.<millis>.
        frameId = Joiner.on('.')
                .join(getClass().getSimpleName(), String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void loadLayout(String id, SettingsData settings) {
        // The frame's layout loads first and then the view's, both under the same id, and
        // supervisorView must already exist, so initializeView has to have run.
        super.loadLayout(id, settings);
        this.supervisorView.loadLayout(id, settings);
    }

    @Override
    public void saveLayout(String id, SettingsData settings) {
        super.saveLayout(id, settings);
        this.supervisorView.saveLayout(id, settings);
    }

    @Override
    protected void initializeView(boolean overrideLayout) {
        super.initializeView(overrideLayout);
        this.addWindowListener(new WindowHandler());
        this.addComponentListener(new ComponentHandler());
        // Authentication is requested before the view is built and before updateTitle, which reads
        // the connection state.
        if (!OEServerConnection.isConnected()) {
            WindowManager.authenticateToOEServer();
        }
        // The container has to be installed before the view can be placed into it.
        this.setViewContainer(new ViewContainer());
        supervisorView = new SupervisorView(overrideLayout, frameId);
        getViewContainer().setView(supervisorView);
        updateTitle();
    }

    @Override
    public void dispose() {
        // Must run on the Swing thread, as InvokeSwing checks.
        InvokeSwing.checkAccessThread();
        // Any failure during cleanup is printed and swallowed, and the finally block still
        // disposes the frame.
        try {
            if (supervisorView != null) {
                supervisorView.cleanup();
                ViewContainer vContainer = getViewContainer();
                if (vContainer != null) {
                    vContainer.removeView(supervisorView);
                    if (getContentPane() != null) {
                        getContentPane().remove(vContainer);
                    }
                }
                // With the field cleared, a repeated dispose skips cleanup and getActiveSymbolList
                // returns an empty list.
                supervisorView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.dispose();
        }
    }

    @Override
    public void updateTitle() {
        InvokeSwing.checkAccessThread();
        String mainTitle = TITLE;
        // When connected, a space and the server connection name are added after TITLE, so TITLE
        // and a connection named X give "TITLE X".
        mainTitle = OEServerConnection.isConnected() ? mainTitle + " " + OEServerConnection.getNServerConnectionName() : mainTitle;
        // TITLE_PREFIX is added only when the title does not already start with it, so the prefix
        // never appears twice.
        mainTitle = (mainTitle != null && mainTitle.startsWith(TITLE_PREFIX) ? "" : TITLE_PREFIX) + mainTitle;
        setTitle(mainTitle);
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public void setStatus(int status) {
    }

    private void doWindowClosed() {
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        // The frame is passed as both arguments of the event, which is posted under the key
        // ClosedWindow.
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    /**
     * validate and repaint are put off with invokeLater so that they run after the show event has
     * been handled.
     */
    private class ComponentHandler extends ComponentAdapter {
        @Override
        public void componentShown(final ComponentEvent evt) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    SupervisorMainFrame.this.validate();
                    SupervisorMainFrame.this.repaint();
                }
            });
        }
    }

    /**
     * Reacts to windowClosed, which AWT fires after the window is disposed, not to the close
     * request.
     */
    private class WindowHandler extends WindowAdapter {
        @Override
        public void windowClosed(WindowEvent evt) {
            doWindowClosed();
        }
    }
    @Override
    public String getFrameId() {
        return frameId;
    }

    @Override
    public Font getViewFont() {
        return supervisorView.getFont();
    }

    @Override
    public Optional<String> getHistoryDate() {
        // Absent when there are no defaults, when historical mode is off, or when the stored date
        // is null.
        TMProperties defaults = supervisorView.getDefaults();
        if (defaults == null) {
            return Optional.absent();
        }
        if (!defaults.isHistoricalDate()) {
            return Optional.absent();
        }
        return Optional.fromNullable(defaults.getHistoricalDate());
    }

    @Override
    public void setLinked(int val) {
        // nothing to do
    }

    @Override
    public int getLinked() {
        // Always reports 1, and setLinked ignores its argument, so this value never changes.
        return 1;
    }

    @Override
    public void setActiveSymbol(String subscribeStr) {
        //nothing to do here
    }

    @Override
    public List<String> getActiveSymbolList() {
        // Covers the time before initializeView and after dispose, when there is no view.
        if (supervisorView == null) {
            return ImmutableList.of();
        }
        return supervisorView.getActiveSymbolList();
    }
}
