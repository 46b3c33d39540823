/*
 * Hosts a pairs order ticket in a frame or modeless dialog, building a PairsTicket view from
 * click-trading, change, resend or target parameters, or a default ticket when that input is null.
 * Each public constructor runs the private one, which picks the frame type, and then one init
 * method. That method creates the view, sizes the frame, waits on an order-entry login and
 * registers for authentication and account-selection events. Authentication changes rebuild the
 * title and reapply layout accounts; linked account updates push an account into the toolbar.
 * Dispose and windowClosed unregister those listeners so a closed frame gets no further events.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.OEAccountSearch;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class PairsClickTicketFrame extends MainFrame
        implements NeboParent, AuthenticationChangedListener,
        OEViewUpdateHandler, PairsViewID {
    /* connection status messages */
    private static final String CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.connected");
    /**
     * Both status strings are used as MessageFormat patterns in authenticationChanged, with the
     * server name as argument 0 and either an empty string or "SIMULATED " as argument 1.
     */
    private static final String NOT_CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
    /**
     * Prefixed to every title passed through setTitle, including the connection status built in
     * authenticationChanged.
     */
    private static final String TITLE_STRING = IdeaLinkBundleFactory.getString("PAIRS_TicketTitleString");

    /**
     * Returned by getLayoutID to key this frame type's saved layouts.
     */
    public static final String LAYOUT_ID = "NeoPairsTicketF";
    public static final String IMAGE_PREFIX = "pairstrading";

    /* set up defaults */
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(650);
    /**
     * Scaled size bounds: doInitialSize clamps the preferred size between the default and max
     * values, and getDefaultFrameWidth/Height report the defaults.
     */
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(700);
    private static final int DEFAULT_MAX_WIDTH = ScaleUtil.deriveSize(900);
    private static final int DEFAULT_MAX_HEIGHT = ScaleUtil.deriveSize(900);

    /**
     * Null until init builds the ticket and again after dispose, which is why most delegating
     * methods check it first.
     */
    private PairsTicket view;
    /**
     * Handed to the PairsTicket when it is built; setPairsPrefs and loadLayout replace or refresh
     * it later.
     */
    private PairsTicketPrefs prefs = new PairsTicketPrefs(PairsViewType.CLICK_TRADE_TICKET);

    /**
     * Both listeners are kept so removeListeners can unregister the exact instances added; they
     * are nulled afterwards so a later call skips them.
     */
    private OEViewUpdateListener updateListener;
    private MyWindowListener windowListener;


    /**
     * constructs pairs click ticket
     *
     * @param viewType
     * @param orders
     * @param dockingState
     * @throws Exception
     */
    public PairsClickTicketFrame(PairsViewType viewType, Collection<OEMessage> orders, Set<DockingState> dockingState) throws Exception {
        // The private constructor must run first; CHANGE_TICKET selects the change path and any
        // other type, null included, opens a resend ticket.
        this(dockingState);
        if (viewType == PairsViewType.CHANGE_TICKET) {
            initChangeTicket(orders);
        } else {
            initResendTicket(orders);
        }
    }

    /**
     * constructs pairs click ticket for targets
     *
     * @param targets
     * @param openAsUnwind
     * @param dockingState
     * @throws Exception
     */
    public PairsClickTicketFrame(Collection<NTarget> targets, boolean openAsUnwind, Set<DockingState> dockingState) throws Exception {
        this(dockingState);
        initTargetTicket(targets, openAsUnwind);
    }

    /**
     * constructs pairs click ticket for click trading
     *
     * @param data
     * @param mpe
     * @param dockingState
     * @throws Exception
     */
    public PairsClickTicketFrame(ClickTradingData data, SyntheticSymbolEvent mpe, Set<DockingState> dockingState) throws Exception {
        this(dockingState);
        initClickTrading(data, mpe);
    }

    /**
     * Passes only the frame type to the superclass and builds no view, so each public constructor
     * must follow it with one of the init methods.
     */
    private PairsClickTicketFrame(Set<DockingState> dockingState) throws Exception {
        // initDefaultFrameType is static because it has to run before the superclass constructor,
        // when no instance state exists.
        super(dockingState, initDefaultFrameType());
    }

    public int getPairsViewID() {
        return hashCode();
    }

    /**
     * Before init the new prefs are simply stored and picked up when the view is created;
     * afterwards they are also forwarded to the live view.
     */
    public void setPairsPrefs(PairsTicketPrefs prefs) {
        this.prefs = prefs;
        if (view != null)
            view.setPairsPrefs(prefs);
    }

    /**
     * loads up click trading pairs ticket, or the default ticket without data
     *
     * @param data
     * @param mpe
     */
    private void initClickTrading(ClickTradingData data, SyntheticSymbolEvent mpe) {
        // A null data argument ignores mpe and opens the default ticket.
        if (data != null) {
            init(PairsViewParams.getClickTradingInstance(data, mpe));
        } else {
            initDefaultTicket();
        }
    }

    /**
     * loads up resend pairs ticket for each order
     *
     * @param orders
     */
    private void initResendTicket(Collection<OEMessage> orders) {
        if (orders != null) {
            init(PairsViewParams.getResendTicketInstance(orders));
        } else {
            initDefaultTicket();
        }
    }

    /**
     * loads up change pairs ticket for each order
     *
     * @param orders
     */
    private void initChangeTicket(Collection<OEMessage> orders) {
        if (orders != null) {
            init(PairsViewParams.getChangeTicketInstance(orders));
        } else {
            initDefaultTicket();
        }
    }

    /**
     * loads up target pairs ticket for each target
     *
     * @param targets
     * @param openAsUnwind
     */
    private void initTargetTicket(Collection<NTarget> targets, boolean openAsUnwind) {
        if (targets != null) {
            init(PairsViewParams.getTargetTicketInstance(targets, openAsUnwind));
        } else {
            initDefaultTicket();
        }
    }

    private void initDefaultTicket() {
        init(PairsViewParams.getDefaultTicketInstance());
    }

    /**
     * Order matters: the strategy cache is initialized before the ticket is built, and the view is
     * placed in its container before doInitialSize so packing measures it.
     */
    private void init(PairsViewParams viewParams) {
        try {
            PairsStrategyCache.initialize();
            view = new PairsTicket(this, viewParams, prefs);

            setViewContainer(new ViewContainer());
            getViewContainer().setView(view);

            doInitialSize();
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

            windowListener = new MyWindowListener();
            addWindowListener(windowListener);

            // Login is awaited before authenticationChanged so the title and layout accounts
            // reflect the state after the wait.
            checkSynchronousLogin(); // see if we need to wait for login
            authenticationChanged(); // update the window title

            OEServerConnectionImpl.addAuthenticationChangedListener(this);

            updateListener = new OEViewUpdateListener(this, this);
            EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);

        } catch (Exception e) {
            // The exception is logged and rethrown, so a failed build skips the window
            // registration and layout loading below.
            print("Unable to create Pairs Click Ticket frame", e);
            throw (e);
        }
        // loadLayoutAccount runs after loadDefaultLayout so the leg accounts come from the layout
        // just loaded.
        WindowManager.getInstance().addWindow(this);
        loadDefaultLayout();
        loadLayoutAccount();

    }

    private void doInitialSize() {
        // Docking frames are not packed and keep their current preferred size as the starting
        // point.
        if (!isDockingFrame()) {
            pack();
        }

        // The minimum is applied before the maximum; if deriveSize returned its input, a preferred
        // 500x1000 would become 650x900.
        Dimension pref = super.getPreferredSize();
        if (pref.width < DEFAULT_WIDTH) {
            pref.width = DEFAULT_WIDTH;
        }
        if (pref.height < DEFAULT_HEIGHT) {
            pref.height = DEFAULT_HEIGHT;
        }

        if (pref.width > DEFAULT_MAX_WIDTH) {
            pref.width = DEFAULT_MAX_WIDTH;
        }
        if (pref.height > DEFAULT_MAX_HEIGHT) {
            pref.height = DEFAULT_MAX_HEIGHT;
        }

        setSize(pref);
    }

    /**
     * When the application default is DOCKING this ticket opens as a modeless dialog instead;
     * otherwise it uses DEFAULT.
     */
    private static NFrameType initDefaultFrameType() {
        NFrameType frameType = NFrameType.DEFAULT;
        if (ILFrame.getDefaultFrameType() == NFrameType.DOCKING) {
            frameType = NFrameType.MODELESS_DIALOG;
        }
        return frameType;
    }

    @Override
    protected int getDefaultFrameHeight() {
        return DEFAULT_HEIGHT;
    }

    @Override
    protected int getDefaultFrameWidth() {
        return DEFAULT_WIDTH;
    }

    /**
     * Runs from both windowClosed and dispose; the authentication listener is removed every time,
     * while the other two are removed only if still set.
     */
    private void removeListeners() {
        print("removing listeners");

        OEServerConnectionImpl.removeAuthenticationChangedListener(this);
        if (updateListener != null) {
            EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
            updateListener = null;
        }
        if (windowListener != null) {
            removeWindowListener(windowListener);
            windowListener = null;
        }
    }

    //remove the window from the window manager when the frame gets disposed
    public void dispose() {
        // Listeners and the view are released before the frame itself, and the finally block runs
        // super.dispose even if that cleanup throws.
        try {
            removeListeners();
            WindowManager.getInstance().removeWindow(this);
            if (view != null) {
                view.cleanup();
                view.dispose();
                view = null;
            }

        } finally {
            super.dispose();
        }
    }

    /**
     * sets up the formatted title based on paramaters
     *
     * @param titleString
     */
    public void setTitle(String titleString) {
        // Everything up to and including the first "Order Entry" is dropped, so "X Order Entry -
        // Connected" becomes TITLE_STRING + " " + " - Connected".
        String strip = "Order Entry";
        if (titleString != null && titleString.indexOf(strip) > -1) {
            super.setTitle(TITLE_STRING + " " + titleString.substring(titleString.indexOf(strip) + strip.length()));
        } else {
            super.setTitle(TITLE_STRING + " " + titleString);
        }
    }


    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public void saveLayout(String layoutName, SettingsData data) {
        // Frame state is saved first, then the prefs, then the view, all under the same layout
        // name.
        super.saveLayout(layoutName, data);
        if (prefs != null) {
            prefs.saveLayout(layoutName, data);
        }
        if (view != null) {
            view.saveLayout(layoutName, data);
        }
    }

    @Override
    public void loadLayout(String layoutName, SettingsData data) {
        // After the prefs reload, setPairsPrefs pushes them into the view so it shows the loaded
        // values.
        super.loadLayout(layoutName, data);
        if (prefs != null) {
            prefs.loadLayout(layoutName, data);
        }
        if (view != null) {
            view.loadLayout(layoutName, data);
        }
        setPairsPrefs(prefs);
    }

    @Override
    public void removeDefaultLayout() {
        super.removeDefaultLayout();
    }

    /**
     * The status value is ignored.
     */
    public void setStatus(int i) {
    }

    /**
     * if the prefs have previously stored an account, load the account associated to the view
     */
    private void loadLayoutAccount() {
        // Account numbers come from the view's stored layout; only positive ones are applied, leg
        // 1 to index 0 and leg 2 to index 1. With leg values 1234 and 0, only setAccount(1234, 0)
        // runs.
        int accountNumber1 = 0;
        int accountNumber2 = 0;

        if (view != null) {
            accountNumber1 = view.getLayoutAccountNumberLeg1();
            accountNumber2 = view.getLayoutAccountNumberLeg2();
        }

        // Don't set the account number to 0 if it was not found
        view.updateAccounts();
        // The account list is refreshed just above, before any stored numbers are applied.
        if (accountNumber1 > 0) {
            view.setAccount(accountNumber1, 0);
        }
        if (accountNumber2 > 0) {
            view.setAccount(accountNumber2, 1);
        }
    }

    /**
     * With no view, the toolbar accessors return null or false and toggleToolBar does nothing.
     */
    public OEToolBar getToolBar() {
        return view == null ? null : view.getToolBar();
    }

    public boolean isToolBarVisible() {
        return view == null ? false : view.isToolBarVisible();
    }

    public void toggleToolBar() {
        if (view != null) {
            view.toggleToolBar();
        }
    }

    /**
     * if the account is linked between the window and the updated message, update the account
     *
     * @param event
     */
    public void handleUpdate(UpdateReceivedEvent event) {
        // Updates are applied only while the toolbar link button is linked; anything other than an
        // OEMessage with the matching ID is ignored.
        if (getToolBar().getLinkButton().isLinked()) {
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                // account change message: field 60 holds the account number, field 24 the display name
                if (message.getID() == 61716) {
                    OEField field = message.findField(60);
                    if (field instanceof OEFieldLong) {
                        int accountNumber = ((OEFieldLong) field).getInteger();
                        getToolBar().setAccountNumber(accountNumber);
                    } else { // fall back to the account display name
                        field = message.findField(24);
                        if (field instanceof OEFieldString) {
                            String accountName = ((OEFieldString) field).getString();
                            // A display name with no matching account leaves the toolbar
                            // unchanged, and an error reading the account number is only logged.
                            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
                            if (account != null) {
                                try {
                                    int accountNumber = account.getAccountNumber();
                                    getToolBar().setAccountNumber(accountNumber);
                                } catch (Exception e) {
                                    print("Unable to set Account in Pairs window", e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the source is an OEAccountSearch owned by this frame; any other source, null
     * included, gives false.
     */
    protected boolean cameFromSearch(Object source) {
        boolean fromSearch = false;
        if (source instanceof OEAccountSearch) {
            Object owner = ((OEAccountSearch) source).getOwner();
            fromSearch = owner == this;
        }
        return fromSearch;
    }

    protected void initDefaults() {
    }

    /**
     * Focus is set only on a hidden-to-visible change, and invokeLater defers it until the show
     * completes; repeated setVisible(true) calls do not refocus.
     */
    public void setVisible(boolean visible) {
        boolean wasVisible = super.isVisible();
        super.setVisible(visible);
        if (!wasVisible && visible) {
            SwingUtilities.invokeLater(() -> PairsClickTicketFrame.this.setInitialFocus());
        }
    }

    public void setInitialFocus() {
        if (view != null) view.setInitialFocus();
    }

    /**
     * Example: when authenticated to server S and the connected message allows clearing the
     * account, the title becomes TITLE_STRING plus CONNECTED formatted with S and "SIMULATED ".
     */
    public void authenticationChanged() {
        StringBuilder sbuf = new StringBuilder();
        boolean connected = OEServerConnection.isAuthenticated();
        String connectedStatus = connected ? CONNECTED : NOT_CONNECTED;
        String oeServer = OEServerConnection.getNServerConnectionName();
        Object[] connParameters = {oeServer, ""};
        // Authentication is checked again before the connected message is read, so the marker is
        // added only for an authenticated connection.
        if (OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage().canClearAccount()) {
            connParameters[1] = "SIMULATED ";
        }
        sbuf.append(MessageFormat.format(connectedStatus, connParameters));
        setTitle(sbuf.toString());

        // Each authentication change also reapplies the layout's leg accounts.
        loadLayoutAccount();
    }

    /**
     * Login failures are logged rather than rethrown, so the frame still opens without a
     * connection.
     */
    private void checkSynchronousLogin() {
        try {
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
        } catch (Exception e) {
            print("Error connecting to OE", e);
        }
    }

    /**
     * ClosedWindow is posted on both closing and closed, so registry listeners can get two events
     * per close; only windowClosed also removes this frame's listeners.
     */
    private class MyWindowListener extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(PairsClickTicketFrame.this, PairsClickTicketFrame.this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        }

        public void windowClosed(WindowEvent e) {
            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(PairsClickTicketFrame.this, PairsClickTicketFrame.this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
            removeListeners();
        }

        public void windowIconified(WindowEvent e) {
            super.windowIconified(e);
        }
    }

    /**
     * A null or empty message prints a blank line; any other message is prefixed with the class
     * name.
     */
    private static void print(String msg) {
        if (msg != null && msg.length() > 0) {
            StringOut.println(PairsClickTicketFrame.class.getSimpleName() + " - " + msg);
        } else {
            StringOut.println("");
        }
    }

    /**
     * The exception is printed even when the message is null or empty.
     */
    private static void print(String msg, Exception ex) {
        if (msg != null && msg.length() > 0) {
            StringOut.println(PairsClickTicketFrame.class.getSimpleName() + " - " + msg);
        }
        StringOut.printException(ex);
    }

    /**
     * A null point defaults to (100, 100). The frame is centered on the screen that contains the
     * point. Otherwise an MDI frame uses the mouse position over the main frame, and any other
     * frame uses the point itself, each shifted by (10, 15).
     */
    public void setCenterOnScreen(Point relativeScreenPoint) {
        if (relativeScreenPoint == null) {
            relativeScreenPoint = new Point(100, 100);
        }
        Point location = getCenterOnScreenPoint(getBounds(), relativeScreenPoint);

        if (location == null) {
            if (isMDIFrame()) {
                location = ILFrame.getMainFrame().getContentPane().getMousePosition();
            } else if (relativeScreenPoint != null) {
                location = relativeScreenPoint;
            }
            if (location != null) {
                // Example: a point (2000, 300) that lies on no screen, in a non-MDI frame, gives
                // location (2010, 315); a null mouse position leaves the frame where it is.
                location.setLocation(location.x + 10, location.y + 15);
            }
        }
        if (location != null) {
            setLocation(location);
        }
        // The bounds check runs after positioning, and each call then adds 30 to the current
        // width.
        ViewUtil.checkScreenBounds(this);
        Dimension dim = getSize();
        dim.width += 30;
        setSize(dim);
    }

    /**
     * Returns null when no screen device's bounds contain the point. Otherwise it centers on that
     * device; for screen bounds (0, 0, 1920, 1080) and a 650x700 frame it returns (635, 190).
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
