/*
 * Opens a floating order ticket for an option spread built from a list of target orders.
 * launchTicket wraps each order in an NTarget and builds a TargetOptionStrategyModel. A background
 * thread polls the model for up to about two seconds, then creates, places and shows the frame on
 * the Swing event thread. While open, the frame is registered with WindowManager and as an
 * authentication listener, and dispose undoes both. authenticationChanged keeps the title and the
 * ticket's executable state in step with the server login, and the "RENAMED_TITLE" prefix lets
 * updateTitle pass a finished title through setTitle unchanged.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.options.strategy.generator.TargetOptionStrategyModel;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

public class TargetOptionStrategyFrame extends MainFrame implements NeboParent, AuthenticationChangedListener {
    /**
     * Passed to the superclass by the private constructor, so the frame always opens as a floating
     * window.
     */
    private static final Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

    private static final String TITLE_STRING = theStringBundle.getString("TgtOptStrat_TitleString");

    /**
     * Saved default layouts are looked up under this ID plus "Default", e.g.
     * "TargetOptionStrategyFDefault".
     */
    public static final String LAYOUT_ID = "TargetOptionStrategyF";

    /**
     * Set in the private constructor once the ticket is built; dispose checks it for null because
     * setup can fail before it is assigned.
     */
    private TargetOptionStrategyTicket view;

    /**
     * Launch an option spread from a set of target orders. Note that the ticket object is
     * asynchronous upon load, so we need to wait until it exists to launch it.
     * @param targetMessages a list of target orders
     * @param parentScreenPoint the parent window's screen location
     */
    public static void launchTicket(List<OrderMessage> targetMessages, final Point parentScreenPoint) {
        // Convert OrderMessage objects into NTarget objects
        List<NTarget> targets = new ArrayList<>();
        // Each order becomes one NTarget, in the same order as the input list.
        for (OrderMessage targetMessage : targetMessages) {
            NTarget target = new NTarget(targetMessage);
            targets.add(target);
        }

        // Create the strategy model object, which also does some parsing & subscribing
        final TargetOptionStrategyModel strategyModel = new TargetOptionStrategyModel("Targets Spread", targets);

        // Start a thread to listen for the model to be ready, then activate the ticket
        Thread isReadyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                long elapsedTime = 0;
                // The loop ends when the model is ready or after about 2000 ms; e.g. a model that
                // never becomes ready is polled about 20 times at 100 ms, then the loop breaks and
                // the ticket is still built with the model as it stands.
                while (!strategyModel.isReady()) {
                    try {
                        // Poll every 100 msec
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is printed and polling simply goes on until the model is
                        // ready or the time limit is reached.
                        e.printStackTrace();
                    }

                    elapsedTime = (System.currentTimeMillis() - startTime);
                    if (elapsedTime >= 2000) {
                        // Give up waiting
                        break;
                    }

                }

                // Create and show the ticket in the event queue
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Built on the event thread with mode 0 and the saved default layout
                            // check turned on.
                            TargetOptionStrategyFrame frame = new TargetOptionStrategyFrame(strategyModel, 0, true);
                            frame.setCenterOnScreen(parentScreenPoint);
                            frame.setVisible(true);
                        } catch (Exception e) {
                            // A failed constructor has already logged and disposed the half-built
                            // frame, so only the trace is printed here.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Kick off the thread
        isReadyThread.start();
    }

    public TargetOptionStrategyFrame(TargetOptionStrategyModel strategyModel, int mode, boolean loadDefaultLayout)
            throws Exception {
        // All building happens in the private constructor; this one only adds the default layout
        // check.
        this(strategyModel, mode, DOCKING_LAYOUT_STATE);

        // Check the layout settings for a docking default and if one exists, don't link windows
        if (loadDefaultLayout) {
            String windowID = getLayoutID();

            // Settings collection 0 of the master user is searched for an entry named after the
            // layout ID plus "Default"; finding one turns off window linkage.
            SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
            if (setColl != null) {
                SettingsData settingsData = setColl.get(windowID + "Default");

                if (settingsData != null) {
                    this.setDoLinkage(false);
                }
            }
        }
    }

    private TargetOptionStrategyFrame(TargetOptionStrategyModel strategyModel, int mode, Set<DockingState> dockingState)
            throws Exception {
        super(dockingState);
        // Failures during setup are logged here, the half-built frame is disposed, and the
        // failure is rethrown, so the caller does not get a frame object when the ticket could not
        // be built.
        try {
            // The container must exist before setView is called on it below.
            this.setViewContainer(new ViewContainer());

            // The model is attached to the ticket before the ticket becomes the frame's view.
            TargetOptionStrategyTicket ticket = new TargetOptionStrategyTicket(this, mode);
            ticket.setOptionStrategy(strategyModel);
            view = ticket;

            this.getViewContainer().setView(view);

            view.setLocked(OESettingsData.isLockedOrderPanel());

            // Paired with removeWindow in dispose.
            WindowManager.getInstance().addWindow(this);

            // Called once directly to set the first title and executable state, because the
            // listener is only added at the end of setup.
            authenticationChanged();
            if (!isDockingFrame()) {
                pack();
            }

            Dimension dim = this.getPreferredSize();
            // Widens a narrow frame using scaled sizes: with a theme font of size 13 the width
            // becomes deriveSize(1150); with size 12 or less it becomes deriveSize(1100). Frames
            // already at least deriveSize(1000) wide keep their width.
            if (dim.width < ScaleUtil.deriveSize(1000)) {
                // Larger theme fonts need a wider frame
                Font font = LAFSettings.getThemeFont();
                if (font.getSize() > 12)
                    dim.width = ScaleUtil.deriveSize(1150);
                else
                    dim.width = ScaleUtil.deriveSize(1100);
            }
            // Height is raised to at least deriveSize(440).
            if (dim.height < ScaleUtil.deriveSize(440))
                dim.height = ScaleUtil.deriveSize(440);
            this.setSize(dim);
            view.setInitialFocus();
            // Closing the window runs dispose, which unregisters the frame and disposes the
            // ticket.
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // Registered as the last setup step; dispose removes it again.
            OEServerConnectionImpl.addAuthenticationChangedListener(this);
        } catch (Exception e) {
            StringOut.println("Unable to create target option strategy frame");
            StringOut.printException(e);
            dispose();
            throw e;
        }
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public void setTitle(String titleString) {
        // A "RENAMED_TITLE" prefix marks a finished title: the prefix is cut off and the rest is
        // used as is.
        if (titleString != null && titleString.startsWith("RENAMED_TITLE")) {
            super.setTitle(titleString.substring("RENAMED_TITLE".length()));
        } else {
            String strip = "Order Entry";
            // Everything after "Order Entry" is kept and put after TITLE_STRING; e.g. "Order Entry
            // - X" gives TITLE_STRING + "  - X".
            if (titleString != null && titleString.indexOf(strip) > -1) {
                super.setTitle(TITLE_STRING + " " + titleString.substring(titleString.indexOf(strip) + strip.length()));
            } else {
                super.setTitle(TITLE_STRING + " " + titleString);
            }
        }
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        // The frame's own layout is saved first, then the ticket saves its layout under the same
        // name and settings.
        super.saveLayout(name, layout);
        view.saveLayout(name, layout);
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        view.loadLayout(name, layout);
    }

    @Override
    public void removeDefaultLayout() {
        super.removeDefaultLayout();
    }

    /**
     * Intentionally does nothing; this frame shows no status.
     */
    @Override
    public void setStatus(int status) {
        // DUMMY METHOD
    }

    @Override
    public boolean isToolBarVisible() {
        return view.isToolBarVisible();
    }

    @Override
    public void toggleToolBar() {
        view.toggleToolBar();
    }

    @Override
    public void authenticationChanged() {
        // The resource string is used as a MessageFormat pattern, with argument 0 set to the
        // server connection name and argument 1 set to "SIMULATED " or "".
        String connectedStatus = OrderEntryStrings.EMPTY_STRING;
        if (OEServerConnection.isAuthenticated()) {
            connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.connected");
        } else {
            connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
        }
        // Display the correct connection name
        String oeServer = OEServerConnection.getNServerConnectionName();
        Object connParameters[] = { oeServer, "" };

        if (OEServerConnection.isAuthenticated()) {
            // We need to check if user is logged into simulated account; Show simulated server info to user based on
            // clearance
            if (OEServerConnection.getConnectedMessage().canClearAccount()) {
                connParameters[1] = "SIMULATED ";
            }

        }
        StringBuffer sbuf = new StringBuffer(MessageFormat.format(connectedStatus, connParameters));

        // Goes through setTitle, so TITLE_STRING is prefixed and any "Order Entry" prefix is
        // stripped.
        setTitle(sbuf.toString());

        // Orders can be sent from the ticket only while the server connection is authenticated.
        if (OEServerConnection.isAuthenticated()) {
            // make the order ticket executable only while authenticated
            view.setExecutable(true);
        } else {
            view.setExecutable(false);
        }
    }

    @Override
    public void dispose() {
        // Undoes the registrations made in the constructor, disposes the ticket only if it was
        // built, and posts the "ClosedWindow" event before the window itself is released.
        WindowManager.getInstance().removeWindow(this);
        OEServerConnectionImpl.removeAuthenticationChangedListener(this);
        if (view != null) {
            view.dispose();
        }
        EventRegistry.postEvent("ClosedWindow", new ClosedWindowEvent(this, this));

        super.dispose();
    }

    @Override
    public void updateTitle() {
        String hyphens = " --";
        String strip = "Order Entry";
        String oldTitle = getTitle();
        String dockedWindowTitle = null;

        // Removes every "Order Entry" from the title; the text has no regex metacharacters, so
        // replaceAll matches it literally.
        oldTitle = oldTitle.replaceAll(strip, "");

        int indexOfHyphens = -1;
        // When the title contains " --", the part from the hyphens onward is handed to
        // DockingLayout to build the docked title; otherwise the stripped old title is used.
        if ((indexOfHyphens = oldTitle.indexOf(hyphens)) != -1) {
            dockedWindowTitle = DockingLayout.getDockingWindowTitle(this, oldTitle.substring(indexOfHyphens), hyphens
                    .length(), true);
        }

        // The new title is prefixed with "RENAMED_TITLE" so that setTitle uses it verbatim and
        // does not add TITLE_STRING again.
        setTitle("RENAMED_TITLE" + (dockedWindowTitle != null ? dockedWindowTitle : oldTitle));
    }

    public void setCenterOnScreen(Point relativeScreenPoint) {
        // A null point falls back to screen position (100, 100).
        if (relativeScreenPoint == null) {
            relativeScreenPoint = new Point(100, 100);
        }

        // Centers the frame on the monitor containing the point; null means no monitor contains
        // it, and the fallbacks below apply.
        Point location = getCenterOnScreenPoint(this.getBounds(), relativeScreenPoint);
        if (location == null) {
            // Get location to center the frame on the screen
            if (this.isMDIFrame()) {
                location = ILFrame.getMainFrame().getContentPane().getMousePosition();
            } else if (relativeScreenPoint != null) {
                location = relativeScreenPoint;
            }

            if (location != null) {
                // Fallback positions are shifted by 10 px right and 15 px down.
                location.setLocation(location.x + 10, location.y + 15);
            }
        }

        if (location != null) {
            setLocation(location);
        }
        // Pad the frame width after positioning
        Dimension dim = this.getSize();
        dim.width += 30;
        this.setSize(dim);
    }

    /**
     * Uses the bounds of the first screen device whose default configuration contains the point.
     * E.g. a screen at (1920, 0) sized 1920x1080 and a frame sized 1100x440 give x = 1920 + 410 =
     * 2330 and y = 0 + 320 = 320. Returns null when no device contains the point.
     */
    private static Point getCenterOnScreenPoint(Rectangle bounds, Point relativeScreenPoint) {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenBounds = env.getMaximumWindowBounds();

        GraphicsDevice[] deviceList = env.getScreenDevices();
        boolean found = false;
        for (GraphicsDevice gd : deviceList) {
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            Rectangle vSpace = gc.getBounds();
            if (vSpace.contains(relativeScreenPoint.x, relativeScreenPoint.y)) {
                screenBounds = gc.getBounds();
                found = true;
                break;
            }
        }

        if (found) {
            int x = screenBounds.x + (screenBounds.width - bounds.width) / 2;
            int y = screenBounds.y + (screenBounds.height - bounds.height) / 2;
            return new Point(x, y);
        }

        return null;

    }

}
