/*
 * Hosts a depth ticket view in a main frame, either inside a docking container or as a standalone
 * window whose content pane holds the view. Construction logs in to the order entry server when
 * needed, builds the view, sets title and size, and installs a window listener. Most parent
 * callbacks (layout, toolbar, symbol, focus, title) are forwarded to the view. Window closing and
 * the Escape shortcut both post a ClosedWindow event rather than disposing directly. dispose runs
 * its teardown once, guarded by an atomic flag that deferred tasks also check before touching the
 * view.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Wrapper frame used to associate a main frame with a depth ticket view
 * 
 */
public class DepthTicketFrame extends MainFrame implements NeboParent
{
    /** The Constant LAYOUT_ID. */
    public final static String LAYOUT_ID = "DepthTicketF";

    private final static String CLOSE_WINDOW = "closeWindow"; //$NON-NLS-1$

    /**
     * Default docking state holding only NOT_SET; wrapped as unmodifiable so the shared constant
     * cannot be changed by a frame.
     */
    private final static Set<DockingState> DOCKING_LAYOUT_STATE =
            Collections.unmodifiableSet(EnumSet.of(DockingState.NOT_SET));

    private DepthTicketView view;

    /**
     * Base size of 740 by 700, scaled by ScaleUtil, applied by setSize at the end of the
     * constructor.
     */
    private int defaultFrameWidth = ScaleUtil.deriveSize(740);
    private int defaultFrameHeight = ScaleUtil.deriveSize(700);

    private boolean userCanceled = false;

    private CloseWindowAction closeWindowAction = new CloseWindowAction();

    private WindowAdapter windowListener = null;
    /**
     * Set to true exactly once by dispose; deferred runnables read it so they skip the view after
     * cleanupView has cleared it.
     */
    private AtomicBoolean disposedAtomic = new AtomicBoolean(false);

    /**
     * Instantiates a new depth trading ticket frame
     * 
     * @throws Exception the exception
     */
    public DepthTicketFrame() throws Exception
    {
        this(DOCKING_LAYOUT_STATE);
    }

    /**
     * Instantiates a new depth trading ticket frame.
     * 
     * @param dockingLayoutState the docking layout state
     * @throws Exception
     */
    public DepthTicketFrame(final Set<DockingState> dockingLayoutState) throws Exception
    {
        super(dockingLayoutState);

        // Login failures, including a user cancel, are only logged here, so the frame still builds
        // its view when authentication does not succeed.
        if (!OEServerConnection.isAuthenticated())
            {
                try
                {
                    authenticateToOEServer();
                }
                catch (final Exception e)
                {
                    StringOut.printException(e);
                }
            }

        view = new DepthTicketView(this);
        // A docking frame already has a container and only needs the view set in it; a standalone
        // frame creates its own container and places the view at the center of the content pane.
        if (isDockingFrame())
            {
                getViewContainer().setView(view);
            }
        else
            {
                setViewContainer(new ViewContainer());
                getViewContainer().setView(view);
                getContentPane().setLayout(new BorderLayout());
                getContentPane().add(view, BorderLayout.CENTER);
            }
        setTitle(view.computeTitle());
        // do not pack.
        if (!isDockingFrame())
            {
                // pack is overridden below as a no-op, so this call changes nothing; the frame's
                // size comes from setSize at the end of the constructor.
                pack();
            }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Window closing posts the same ClosedWindow event, with this frame as both arguments, as
        // the Escape action, so both close paths go through the event registry.
        windowListener = new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent event)
            {
                final ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(DepthTicketFrame.this, DepthTicketFrame.this);
                EventRegistry.postEvent("ClosedWindow", cWindowEvent);
            }
        };
        addWindowListener(windowListener);
        setSize(defaultFrameWidth, defaultFrameHeight);
    }

    /**
     * Gets the OEView of the depth of market view
     *
     * @return the oE view
     */
    public OEView getTicketOEView()
    {
        // Returns null once dispose has run, because cleanupView clears the view.
        if (view != null)
            {
                return view.getTicketOEView();
            }
        return null;
    }

    /*-
     * (non-Javadoc)
     *
     * @see java.awt.Window#pack()
     */
    @Override
    public void pack()
    {
        // do nothing
    }

    /**
     * Authenticate to oe server.
     * 
     * @throws Exception
     */
    protected void authenticateToOEServer() throws Exception
    {
        boolean connected = false;

        try
        {
            // Blocks until the login helper returns, using the main window container; a cancel is
            // rethrown unchanged and any other exception from the call propagates as well.
            connected = OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
        }
        catch (final OEUserCancelException canceled)
        {
            throw canceled;
        }

        if (userCanceled)
            {
                StringOut.println("throwing user canceled");
                throw new OEUserCancelException();
            }

        // A completed login that reports no connection is turned into an exception, which the
        // constructor logs.
        if (!connected)
            {
                throw new Exception("Not Connected");
            }

    }

    /**
     * Bound to the Escape key; it only posts the ClosedWindow event and leaves disposal to
     * whatever handles that event.
     */
    private class CloseWindowAction extends AbstractAction
    {
        @Override
        public void actionPerformed(final ActionEvent evt)
        {

            final ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(DepthTicketFrame.this, DepthTicketFrame.this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        }
    }

    /** Init the escape key to close the window */
    public void initEscapeKeyboardShortcut()
    {
        ActionMap rootActionMap = null;
        InputMap focusedWindowInputMap = null;

        // A docking frame binds the key on the active component, where it fires while focus is
        // inside that component; a standalone frame binds on the root pane so Escape works
        // anywhere in the window. The active component must be a JComponent or the cast fails.
        if (isDockingFrame())
            {
                final JComponent view = (JComponent) getActiveComp();
                rootActionMap = view.getActionMap();
                focusedWindowInputMap = view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
        else
            {
                rootActionMap = getRootPane().getActionMap();
                focusedWindowInputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        // put the details in the action map
        // get the root pane action map
        rootActionMap.put(DepthTicketFrame.CLOSE_WINDOW, closeWindowAction);

        // Register the escape keystroke
        final KeyStroke toggleToolBarKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // The Escape keystroke with no modifiers maps to the CLOSE_WINDOW key, which the action
        // map resolves to closeWindowAction.
        focusedWindowInputMap.put(toggleToolBarKeyStroke, DepthTicketFrame.CLOSE_WINDOW);
    }

    /**
     * Mirrors initEscapeKeyboardShortcut and picks the maps the same way; in docking mode it uses
     * whichever component is active when dispose runs.
     */
    private void removeEscapeKeyboardShortcut()
    {
        ActionMap rootActionMap = null;
        InputMap focusedWindowInputMap = null;

        if (isDockingFrame())
            {
                final JComponent view = (JComponent) getActiveComp();
                rootActionMap = view.getActionMap();
                focusedWindowInputMap = view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
        else
            {
                rootActionMap = getRootPane().getActionMap();
                focusedWindowInputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        // remove the close action from the action map
        rootActionMap.remove(DepthTicketFrame.CLOSE_WINDOW);

        // remove the details from the input map
        // get the window input map
        final KeyStroke toggleToolBarKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        focusedWindowInputMap.remove(toggleToolBarKeyStroke);

        closeWindowAction = null;
    }

    @Override
    public void dispose()
    {
        // compareAndSet lets only the first call run the teardown, even if dispose is called
        // repeatedly or from several threads; the view is cleaned up before the shortcut and
        // listener are removed and the window itself is disposed.
        if (disposedAtomic.compareAndSet(false, true))
            {
                cleanupView();
                removeEscapeKeyboardShortcut();
                if (windowListener != null)
                    {
                        removeWindowListener(windowListener);
                        windowListener = null;
                    }
                super.dispose();
            }
    }

    /**
     * Disposes and drops the view; after this, forwarding methods that use view without a null
     * check must not be called.
     */
    private void cleanupView()
    {
        view.dispose();
        view = null;
    }

    /*-
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.NeboParent#getLayoutID()
     */
    @Override
    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    public void setOEDefaults(final OEMessage message)
    {

    }

    @Override
    public void setStatus(final int status)
    {
        // do nothing
    }

    /*-
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.NeboParent#changeSymbol(java.lang.String,
     * com.rentazo.fa.event.CycleEventManager.CycleWindowEvent)
     */
    @Override
    public void changeSymbol(final String symbolText, final CycleEventManager.CycleWindowEvent event)
    {
        // A cycle is handled only when the event exists, is a basic cycle or an order ticket
        // action, and accepts the view's current link setting. The handling itself runs later and
        // is skipped if the frame was disposed in between.
        if ( (event != null) &&
                (event.isBasicCycleType() || event.cycleType.equals(CycleEventManager.CycleType.ORDER_TICKET_ACTION)) &&
                event.shouldHandleCycle(view.getLinked()))
            {
                new InvokeLater() {
                    @Override
                    public void run()
                    {
                        if (!disposedAtomic.get())
                            {
                                view.handleCycleInEvent(event);
                            }
                    }
                }.invoke();
            }
    }

    /*-
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.NeboParent#setSwappableDestination(java.lang.String)
     */
    @Override
    public void setSwappableDestination(final String destDisName)
    {
        // The swappable setters do nothing once the view has been cleared by dispose.
        if (view != null)
            {
                view.setSwappableDestination(destDisName);
            }
    }

    /*-
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.NeboParent#setSwappableAccount(java.lang.String)
     */
    @Override
    public void setSwappableAccount(final String accountName)
    {
        if (view != null)
            {
                view.setSwappableAccount(accountName);
            }
    }

    @Override
    public void setSwappableSymbol(final SymbolData symbolData)
    {
        if (view != null)
            {
                view.setSwappableSymbol(symbolData);
            }
    }

    @Override
    public void loadLayout(final String layoutName, final SettingsData layout)
    {
        // The frame's own layout is loaded first, then the view's; the toolbar wish and title are
        // refreshed only after both have loaded.
        super.loadLayout(layoutName, layout);
        view.loadLayout(layoutName, layout);
        setWantToolBarVisible(isToolBarVisible());
        updateTitle();
    }

    @Override
    public void saveLayout(final String layoutName, final SettingsData layout)
    {
        // Saves in the same order as loadLayout: frame settings first, then the view's.
        super.saveLayout(layoutName, layout);
        view.saveLayout(layoutName, layout);
    }

    @Override
    public void saveDefaultLayout()
    {
        super.saveDefaultLayout();
        view.saveDefaultLayout();
    }

    @Override
    public void removeDefaultLayout()
    {
        super.removeDefaultLayout();
        view.removeDefaultLayout();
    }

    @Override
    public void toggleToolBar(final Object source)
    {
        // Toolbar toggles go only to the view; the frame's own toolbar handling is not called.
        view.toggleToolBar(source);
    }

    @Override
    public void toggleToolBar()
    {
        view.toggleToolBar();
    }

    /*-
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.NeboParent#getSymbolData()
     */
    @Override
    public SymbolData getSymbolData()
    {
        return view.getSymbolData();
    }

    public SymbolData getActionButtonSymbolData()
    {
        return view.getActionButtonSymbolData();
    }

    @Override
    public void updateTitle()
    {
        view.updateTitle();
    }

    /*-
     * (non-Javadoc)
     * 
     * @see java.awt.Window#setTitle(java.lang.String)
     */
    @Override
    public void setTitle(final String title)
    {
        super.setTitle(title);
    }

    /*-
     * (non-Javadoc)
     * 
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(final boolean value)
    {
        super.setVisible(value);
        // The title refresh is queued on the event thread after the visibility change and is
        // skipped if the frame is disposed before it runs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                if (!disposedAtomic.get())
                {
                    updateTitle();
                }
            }
        });
    }

    @Override
    public void commitSymbol()
    {
        view.commitSymbol();
    }

    protected void requestSymbolFocus()
    {
        view.requestSymbolFocus();
    }

    @Override
    public void setInitialFocus()
    {
        // Initial focus is delegated to the view's choice of best focus target.
        view.setBestFocus();
    }

}
