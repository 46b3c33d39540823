/*
 * Runs a window that tracks executions: a tracking view beside a dockable accounts panel, inside
 * an InfoNode root window, with a toolbar above and an accounts overlay layer on top. The selected
 * accounts and the toolbar criteria are turned into two things at once: a position query message
 * and an OEExecutionTrackingFilter. PositionService submits the query, collects the streamed
 * results for each request, and on completion hands the filtered list to the view on the Swing
 * thread. Live messages from the event registry are matched against currentFilter and appended to
 * the view. Other updates start a fresh search. Construction needs a successful synchronous login,
 * and layouts persist the font, the account state and a Base64-serialized docking arrangement.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.Savable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEFrameKeyListener;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.properties.DockingWindowProperties;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.StringViewMap;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;

/**
 * The inner AccountManager and PositionService classes read and write this frame's fields directly
 * (view, toolBar, currentFilter, rootWindow). Those fields must therefore exist before either
 * helper is used.
 */
public class OEExecutionTrackingParentFrame extends MainFrame implements NeboParent, LinkedComponent,
    LinkButtonChangedListener, OEViewUpdateHandler, OEMessageReceivedHandler<OEMessageReceivedEvent>, HasActiveSymbol {
    /** Default Frame Title */
    public static final String TITLE = "Track Executions";
    /**
     * Returned by getLayoutID and also used as the prefix of frameID.
     */
    public static final String LAYOUT_ID = "TrackExecF";
    /**
     * Static and assigned once when the class loads, so every instance created in the same JVM
     * passes the same id to its OEExecutionTrackingView. The field is not final, so other code may
     * reassign it.
     */
    public static String frameID = LAYOUT_ID + System.currentTimeMillis();

    /** Docking Window Layout ID. */
    private static final String DOCK_LID = "DockingWindows";

    /**
     * Key of the tracking view in the view map; the docking view is also created with this string
     * as its title.
     */
    private static final String TRACKING_VIEW = "TrackExec";
    /**
     * Key of the account view in the view map, and also the title given to the account dock view
     * by AccountManager.
     */
    private static final String ACCOUNTS_VIEW = "Accounts";

    /**
     * Compared against KeyEvent.getKeyCode() while Ctrl is held. The char 'F' has the same value
     * as KeyEvent.VK_F, so Ctrl+F opens the account search, and the same holds for Ctrl+R with
     * REFRESH_SHORTCUT.
     */
    private static final char FIND_ACCOUNT_SHORTCUT = 'F';
    private static final char REFRESH_SHORTCUT = 'R';

    /**
     * Created in initComponents. Several methods guard against it being null, because dispose and
     * the toolbar queries can run before or after it exists.
     */
    private OEExecutionTrackingView view;
    private OEExecutionTrackingToolBar toolBar;
    /**
     * Created lazily by getFilter; its search criteria feed every query built by doFilterSearch
     * and addSymbolsToFilterSearch.
     */
    private ToolBarFilterData oeFilterData;
    private AccountManager accountManager;
    private RootWindow rootWindow;
    private StringViewMap viewMap;
    private SplitWindow splitWindow;
    private View mainView = new View();
    private JPanel mainPanel = new JPanel(new BorderLayout());
    /**
     * Last font applied by changeFont. saveLayout writes it only when it is non-null, so a null
     * font passed to changeFont also stops the font from being saved.
     */
    private Font viewFont = LAFSettings.getThemeFont();
    /**
     * Stays null until doInit has logged in successfully; every search path calls it without a
     * null check.
     */
    private PositionService positionService = null;
    private OEMessageReceivedListener<?> messageListener;
    private OEViewUpdateListener updateListener;
    /**
     * Criteria that live messages and final result lists are matched against. doFilterSearch swaps
     * in a new instance, while addSymbolsToFilterSearch adds to the current one in place.
     */
    private OEExecutionTrackingFilter currentFilter = new OEExecutionTrackingFilter();
    private BanneredPanel bannerPanel;

    /**
     * The close handler posts a ClosedWindow event carrying this frame as both source and window.
     * doInit throws when login fails, so the registry listeners below are only registered for a
     * frame that finished initialising.
     */
    public OEExecutionTrackingParentFrame() {
        setTitle(TITLE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                final ClosedWindowEvent event = new ClosedWindowEvent(OEExecutionTrackingParentFrame.this, OEExecutionTrackingParentFrame.this);
                EventRegistry.postEvent("ClosedWindow", event);
            }
        });

        // Closing the window disposes it, which runs the dispose override below and releases its
        // listeners, requests and views.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        doInit();

        // Registered after doInit, so incoming messages and account selections always find view,
        // toolBar and accountManager already built.
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        updateListener = new OEViewUpdateListener(this, this);
        EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
    }

    /**
     * Order matters here: login first, then the position service, then the components. The toggle
     * state and key handling need accountManager and toolBar, which initComponents creates.
     */
    private void doInit() {
        final boolean connected = authenticate();
        if (!connected) {
            throw new RuntimeException("Not Connected");
        }

        // Created before any search can run; doFilterSearch and addSymbolsToFilterSearch call it
        // without checking for null.
        positionService = new PositionService();

        initComponents();
        accountManager.updateAccountToggleState();

        addViewKeyListener(new OEFrameKeyListener() {
            @Override
            public void keyPressed(final KeyEvent e) {
                checkKeyEvent(e);
                super.keyPressed(e);
            }

            public void checkKeyEvent(final KeyEvent e) {
                // Events that another handler already used are skipped. A matching shortcut is
                // consumed before its action runs, so later handling can tell it was taken.
                if (e.isConsumed() == false) {
                    if (e.isControlDown()) {
                        switch (e.getKeyCode()) {
                            case FIND_ACCOUNT_SHORTCUT: {
                                e.consume();
                                accountManager.findAccountAction();
                                break;
                            }
                            case REFRESH_SHORTCUT: {
                                e.consume();
                                accountManager.refreshAccounts();
                                break;
                            }
                        }
                    }
                }
            }
        });

        readHelpURL();
        changeFont(LAFSettings.getThemeFont());

    }

    /**
     * Login blocks for up to 15 * 1000 = 15000 ms. A false result and a thrown exception both end
     * as false, with the failure reported through Util.reportException.
     */
    private boolean authenticate() {
        boolean connected = false;
        Exception ex = null;
        try {
            final long connectionTimeout = 15 * 1000L;
            connected = OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), connectionTimeout);
        } catch (final Exception e) {
            ex = e;
        }

        if (!connected) {
            // A login that returned false without throwing still gets an exception built here, so
            // the failure is always reported.
            if (ex == null) {
                ex = new Exception("Not Connected");
            }
            Util.reportException(ex);
        }

        return connected;
    }

    /**
     * Applies the font to the content pane (skipping the tracking view), to the accounts layer and
     * to the banner panel. A null font only clears viewFont and leaves the components as they are.
     */
    public void changeFont(final Font font) {
        viewFont = font;
        if (font != null) {
            viewFont = font;
            final List<Component> excludeComps = new ArrayList<>();
            // The tracking view is excluded in both calls, so it keeps its own font when the rest
            // of the frame changes.
            excludeComps.add(view);
            View.changeFontStatic(getContentPane(), font, excludeComps);
            if (accountManager != null) {
                accountManager.changeFont(font);
            }
            if (bannerPanel != null) {
                View.changeFontStatic(bannerPanel, font, excludeComps);
            }
        }
    }

    /**
     * Build order is required: the toolbar must exist before AccountManager, whose constructor
     * registers toolBar.getAccountSelect(). AccountManager must exist before its dock view is put
     * into the view map, the split window and the JLayer.
     */
    private void initComponents() {
        view = new OEExecutionTrackingView(getJFrame(), frameID, true);

        bannerPanel = view.getBanneredPanel();
        toolBar = new OEExecutionTrackingToolBar(this, view);
        // toolBarVisible is an inherited field; the toolbar starts in whatever visibility state
        // the parent frame holds.
        toolBar.setVisible(toolBarVisible);
        toolBar.getLinkButton().addLinkButtonChangedListener(this);

        // Ensure that the view and JFrame know about the toolbar so that linking
        // works and is paid attention to.
        view.setToolBar(toolBar);
        view.setOEExecutionTrackingParentFrame(this);

        // The account manager builds the account dock view and the overlay UI that the docking
        // setup and the JLayer below depend on.
        this.accountManager = new AccountManager(ACCOUNTS_VIEW, view);

        // create the InfoNode docking views
        final net.infonode.docking.View mainDockingView = new net.infonode.docking.View(TRACKING_VIEW, null, view);

        // The dock view is the one AccountManager built around the pinned accounts panel, so its
        // listener keeps the pin state in step with docking changes.
        final net.infonode.docking.View accountDockingView = accountManager.getAccountDockView();

        // create the view map
        viewMap = new StringViewMap();
        // The two string keys let the root window's serialized layout refer to these views by
        // name, which is how loadLayout reattaches the same two views.
        viewMap.addView(TRACKING_VIEW, mainDockingView);
        viewMap.addView(ACCOUNTS_VIEW, accountDockingView);

        // The theme's root properties are layered underneath as a super object, and the title bar
        // style is applied on top of them.
        RootWindowProperties rootProperties = new RootWindowProperties();

        final NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
        rootProperties.addSuperObject(currentTheme.getRootWindowProperties());
        PropertiesUtil.setTitleBarStyle(rootProperties);

        // Floating windows for this root window are not created as frames.
        rootProperties.getFloatingWindowProperties().setUseFrame(false);

        // Always only show the views in one tab - no close options
        mainDockingView.getWindowProperties().setCloseEnabled(false);
        // The tracking view can never be closed, maximized, minimized or undocked, so it always
        // fills its side of the split.
        mainDockingView.getWindowProperties().setMaximizeEnabled(false);
        mainDockingView.getWindowProperties().setMinimizeEnabled(false);
        mainDockingView.getWindowProperties().setUndockEnabled(false);
        mainDockingView.getWindowProperties().setUndockOnDropEnabled(false);

        // Account View gets other properties - can be floated or docked.
        // No maximizing.
        accountDockingView.getWindowProperties().setCloseEnabled(true);
        accountDockingView.getWindowProperties().setRestoreEnabled(true);
        accountDockingView.getWindowProperties().setMaximizeEnabled(false);
        accountDockingView.getWindowProperties().setMinimizeEnabled(false);
        accountDockingView.getWindowProperties().setDockEnabled(true);
        accountDockingView.getWindowProperties().setDragEnabled(true);
        accountDockingView.getWindowProperties().setUndockEnabled(true);
        accountDockingView.getWindowProperties().setUndockOnDropEnabled(true);

        // create the RootWindow
        rootWindow = DockingUtil.createRootWindow(viewMap, true);
        // Theme-based properties are added as a super object, so values set directly on the root
        // window's own properties still take precedence.
        rootWindow.getRootWindowProperties().addSuperObject(rootProperties);

        rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
        rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
        rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);

        // Clicking the user banner toggles the accounts overlay. AccountManager only does this
        // while the accounts view is unpinned, so the click does nothing while the panel is
        // docked.
        final MouseAdapter openAccountMouse = new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (accountManager != null) {
                    accountManager.toggleAccountOverlay();
                }
            }
        };

        bannerPanel.addMouseListener2(openAccountMouse, BanneredPanel.BannerType.USER);

        // Horizontal split with the accounts view on the left at 0.2 of the width and the tracking
        // view on the right.
        splitWindow = new SplitWindow(true, 0.2f, accountDockingView, mainDockingView);
        rootWindow.setWindow(splitWindow);

        // create the main panel and initialize the layout
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(rootWindow, BorderLayout.CENTER);

        // The JLayer wraps the whole docking area so AccountsLayerUI can draw the accounts overlay
        // over it when the panel is not pinned.
        final JLayer<JComponent> layer = new JLayer<JComponent>(mainPanel);
        layer.setUI(accountManager.getAccountsLayerUI());

        mainView.setLayout(new BorderLayout());
        mainView.add(toolBar, BorderLayout.NORTH);
        mainView.add(layer, BorderLayout.CENTER);

        // If we are not a docking frame, set up our own view container for
        // the mainView to live in; otherwise use the super's view container.
        if (!isDockingFrame()) {
            // The frame's own view container is replaced only when this frame is not docked
            // elsewhere.
            setViewContainer(new ViewContainer());
        }
        getViewContainer().setView(mainView);
    }

    /**
     * Teardown order: unregister from the event registry, release the account model, cancel the
     * position requests and stop the executor, detach from the link button, clean up the view, and
     * finally dispose the frame itself.
     */
    @Override
    public void dispose() {
        if (messageListener != null) {
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            messageListener = null;
        }
        if (updateListener != null) {
            EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
            updateListener = null;
        }

        if (accountManager != null) {
            accountManager.dispose();
        }
        if (positionService != null) {
            positionService.dispose();
        }
        if (toolBar != null) {
            toolBar.getLinkButton().removeLinkButtonChangedListener(this);
            toolBar.cleanup();
        }
        if (view != null) {
            view.cleanup();
            view.dispose();
        }

        super.dispose();
    }

    /**
     * Only two message ids are handled. Id 16 is appended to the view when it matches
     * currentFilter, and id 7 starts a complete new search; every other id is ignored. Matching
     * runs on the calling thread, while only the view update is posted to the Swing thread.
     */
    @Override
    public void handleMessage(final OEMessageReceivedEvent e) {
        final OEMessage message = e.getMessage();
        if (message.getID() == 16) {
            if ((currentFilter != null) && currentFilter.isMatch(message)) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        view.addToShow(message, null);
                    }
                });
            }
        } else if (message.getID() == 7) {
            doFilterSearch();
        }
    }

    /**
     * Applies the same test as handleMessage without touching the view. Returns false for a null
     * message, any id other than 16, or a missing filter.
     */
    public boolean isCurrentFilterMatch(final OEMessage message) {
        boolean isMatch = false;
        if ((message != null) && (message.getID() == 16) && (currentFilter != null)) {
            isMatch = currentFilter.isMatch(message);
        }
        return isMatch;

    }

    /**
     * The account manager sees the update first, since it may change the account selection. The
     * search then reruns whether or not anything changed.
     */
    @Override
    public void handleUpdate(final UpdateReceivedEvent event) {
        if (accountManager != null) {
            accountManager.handleUpdate(event);
        }
        doFilterSearch();
    }

    @Override
    public void updateTitle() {
        // Builds the title as TITLE, then the account part, then the connection part. For example,
        // with account ABC selected the title begins "Track Executions <ABC>" followed by the
        // formatted connection label.
        final StringBuilder title = new StringBuilder(TITLE);
        title.append(getTitleAccounts());
        title.append(getTitleOEConnection());

        setTitle(title.toString());
    }

    /**
     * Returns " <name>" for the displayed account, or a single space when there is no manager, no
     * account message, or an empty name. A group whose display name is "Group..." is shown as
     * "Multi-Accounts".
     */
    private String getTitleAccounts() {
        String str = " "; // leading space on account message

        if (accountManager != null) {
            final OEMessageAccount accountMessage = accountManager.getAccountsForDisplay();

            String accountName = null;

            if (accountMessage != null) {
                accountName = accountMessage.getDisplayName();
                if (accountName.equals("Group...")) {
                    accountName = "Multi-Accounts";
                }
            }

            if ((accountName != null) && (accountName.length() > 0)) {
                str = " <" + accountName + ">";
            }
        }
        return str;
    }

    /**
     * Formats a localized status pattern with {0} as the server connection name and {1} as either
     * "SIMULATED " or an empty string. "SIMULATED " is only used when the connection is
     * authenticated and the connected message reports canClearAccount.
     */
    private String getTitleOEConnection() {
        final String oeServer = OEServerConnection.getNServerConnectionName();

        final Object connParameters[] = { oeServer, "" };

        if (OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage().canClearAccount()) {
            connParameters[1] = "SIMULATED ";
        }

        String formatString = null;

        if (OEServerConnection.isConnected()) {
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.connected");
        } else {
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
        }

        return MessageFormat.format(formatString, connParameters);

    }

    public void toggleAccountOverlay() {
        if (accountManager != null) {
            accountManager.toggleAccountOverlay();
        }
    }

    /**
     * Creates the filter data on first use and returns the same instance afterwards; it never
     * returns null.
     */
    public ToolBarFilterData getFilter() {
        if (oeFilterData == null) {
            oeFilterData = new ToolBarFilterData();
        }

        return oeFilterData;
    }

    /**
     * Refreshes the view based on the current criteria.
     */
    public void doFilterSearch() {
        getFilter();
        if (oeFilterData == null) {
            return;
        }

        new InvokeLater() {
            @Override
            public void run() {
                final OESearchCriteria searchCriteria = oeFilterData.getSearchCriteria();

                // While disconnected, the user banner is shown, the filter banner is refreshed and
                // the view is emptied; no query is sent.
                if (!OEServerConnection.isConnected()) {
                    updateAccountBanner(false);
                    updateFilterBanner();

                    view.show((List<OEMessage>) null, null);
                    return;
                }

                final OEMessage message = OEMessageFactory.createOEMessage();
                // A fresh filter is filled alongside the message, so the query and the later
                // matching of results use the same criteria.
                final OEExecutionTrackingFilter filter = new OEExecutionTrackingFilter();

                initPositionQueryMessage(searchCriteria, message, filter, true);

                // The presence of fields 19, 882 and 60, as added by initPositionQueryMessage,
                // decides below whether a query is sent at all.
                final boolean hasSymbol = message.containsOEField(19);
                final boolean hasIssuer = message.containsOEField(882);
                final boolean hasAccount = message.containsOEField(60);

                // The user banner appears only when no account field went into the message.
                updateAccountBanner(hasAccount);
                updateFilterBanner();

                // A query needs an account plus a symbol or an issuer. For example, with an
                // account selected, no toolbar symbol and issuer "X", field 882 is present and the
                // query runs. With an account but no symbol, issuer or hotlist entry, the view is
                // cleared instead.
                if (hasAccount && (hasSymbol || hasIssuer)) {
                    // The new filter is installed before the subscription, so results of this
                    // query are matched against the new criteria. The old filter is cleared only
                    // after it has been replaced.
                    final OEExecutionTrackingFilter prevFilter = currentFilter;

                    currentFilter = filter;
                    if (prevFilter != null) {
                        prevFilter.clear();
                    }

                    // Query type 4 matches PositionRequest.getQueryType. Passing true cancels
                    // earlier requests and makes the final results replace the view's contents.
                    final PositionQuery query = new PositionQuery(message, 4);
                    positionService.subscribeTradeHistory(query, true);
                } else {
                    // No account, or neither symbol nor issuer: clear the view
                    positionService.clearActiveRequests();
                    view.show((List<OEMessage>) null, null);
                }
            }

        }.invoke();
    }

    /**
     * Extends the running search with extra symbols instead of replacing it. The current filter is
     * reused and added to, issuer and hotlist criteria are left out, and earlier requests keep
     * running, so these results are appended. A null or empty list returns at once.
     */
    public void addSymbolsToFilterSearch(final List<SymbolData> symbolDataList) {
        if ((symbolDataList == null) || symbolDataList.isEmpty()) {
            return;
        }

        getFilter();
        if (oeFilterData == null) {
            return;
        }

        new InvokeLater() {
            @Override
            public void run() {
                final OESearchCriteria searchCriteria = oeFilterData.getSearchCriteria();

                if (!OEServerConnection.isConnected()) {
                    updateAccountBanner(false);
                    updateFilterBanner();

                    view.show((List<OEMessage>) null, null);
                    return;
                }

                final OEMessage message = OEMessageFactory.createOEMessage();
                // The live filter is shared on purpose: symbols added here widen the criteria that
                // incoming messages and every pending result list are matched against.
                final OEExecutionTrackingFilter filter = currentFilter;

                // Passing false adds only accounts, destination, user data and user name; the
                // symbols come from the list below.
                initPositionQueryMessage(searchCriteria, message, filter, false);

                // Each non-blank symbol becomes a field 19 and a filter entry, while blank or null
                // symbols are skipped. For example, [("ABC", exchange 5), ("", 3)] adds one field
                // for ABC and exchange 5 to the filter. An exchange id of 0 is not added as an
                // exchange but is still passed with the symbol.
                for (final SymbolData symbolData : symbolDataList) {
                    final String symbol = symbolData.getRentazoSymbol();
                    if ((symbol != null) && (symbol.trim().length() > 0)) {
                        message.addField(new OEFieldString(19, symbol));

                        final int exchangeID = symbolData.getExchangeInt();
                        if (exchangeID != 0) {
                            filter.addExchange(exchangeID);
                        }

                        filter.addSymbol(symbol);
                        filter.addPipeSymbolWithExchange(symbol, exchangeID);
                    }
                }

                final boolean hasSymbol = message.containsOEField(19);
                final boolean hasAccount = message.containsOEField(60);

                updateAccountBanner(hasAccount);
                updateFilterBanner();

                // Unlike doFilterSearch, an issuer cannot stand in for a symbol here. Without an
                // account and at least one symbol, nothing is sent and the view stays as it is.
                if (hasAccount && hasSymbol) {
                    final PositionQuery query = new PositionQuery(message, 4);
                    positionService.subscribeTradeHistory(query, false);
                }
            }

        }.invoke();
    }

    /**
     * Fills the query message and the filter in parallel from the account selection and the search
     * criteria. Any text criterion that is null or only whitespace is left out of both.
     */
    private void initPositionQueryMessage(final OESearchCriteria searchCriteria, final OEMessage message, final OEExecutionTrackingFilter filter,
        final boolean includeSymbolsIssuerExchange) {
        // With no account manager, or no accounts to display, the message gets no account fields.
        final OEMessageAccount accountMessage = accountManager != null ? accountManager.getAccountsForDisplay() : null;

        // Account Filter
        if (accountMessage != null) {
            final Collection<OEField> accountNumbers = accountMessage.findFieldsVector(60);

            // A count field comes first, then each account field copied as is. For example, three
            // account fields give field 248 = 3 followed by three field-60 entries, and the filter
            // receives each account's int value.
            if (accountNumbers.size() != 0) {
                message.addField(new OEFieldLong(248, accountNumbers.size()));

                for (final OEField entry : accountNumbers) {
                    message.addField(entry);
                    filter.addAccount(entry.getDataAsInt());
                }
            }
        }

        // Destination Filter
        final String dest = searchCriteria.getDefaultDest();
        if ((dest != null) && (dest.trim().length() > 0)) {
            message.addField(new OEFieldString(42, dest));
            filter.addDestination(dest);
        }

        // User Data Filter
        final String refID = searchCriteria.getDefaultUserData();
        if ((refID != null) && (refID.trim().length() > 0)) {
            message.addField(new OEFieldString(104, refID));
            filter.addRefID(refID);
        }

        // User Name Filter
        final String userName = searchCriteria.getDefaultUserName();
        if ((userName != null) && (userName.trim().length() > 0)) {
            message.addField(new OEFieldString(9, userName));
            filter.addUserName(userName);
        }

        // Symbol Filter
        if (includeSymbolsIssuerExchange) {
            // The symbols set prevents adding the same symbol twice when the toolbar symbol also
            // appears in the hotlist. The exchanges set collects ids that are pushed into the
            // filter only at the end.
            final HashSet<String> symbols = new HashSet<>();
            final HashSet<Integer> exchanges = new HashSet<>();

            final SymbolData symbolData = searchCriteria.getToolBarSymbolData();
            String toolBarSymbol = null;

            if (symbolData != null) {
                toolBarSymbol = symbolData.getRentazoSymbol();
            }

            // symbolData is non-null whenever toolBarSymbol is set, so reading its exchange below
            // cannot fail.
            if ((toolBarSymbol != null) && (toolBarSymbol.trim().length() > 0)) {
                message.addField(new OEFieldString(19, toolBarSymbol));
                symbols.add(toolBarSymbol);

                // An exchange id of 0 is treated as no exchange and is not collected.
                final int exchangeID = symbolData.getExchangeInt();
                if (exchangeID != 0) {
                    exchanges.add(exchangeID);
                }

                filter.addSymbol(toolBarSymbol);
                filter.addPipeSymbolWithExchange(toolBarSymbol, exchangeID);

            }

            // Issuer Filter
            if (symbols.isEmpty()) {
                // Only include issuer if a symbol wasnt set.
                final String issuer = searchCriteria.getDefaultIssuer();
                // The issuer test happens before the hotlist is read, so hotlist symbols can still
                // be added next to an issuer; only a toolbar symbol excludes it.
                if ((issuer != null) && (issuer.trim().length() > 0)) {
                    message.addField(new OEFieldString(882, issuer));
                    filter.addIssuer(issuer);
                }
            }

            // Symbol (hotlist) Filter
            final List<TSymInfo> allSymbolListTSymInfo = view.getAllSymbolsTSymInfo();
            // Example: toolbar symbol ABC and hotlist [ABC, DEF] give one field 19 for ABC and one
            // for DEF. The pipe-symbol entry is still added to the filter for each hotlist item,
            // including ABC.
            if ((allSymbolListTSymInfo != null) && !allSymbolListTSymInfo.isEmpty()) {
                for (final TSymInfo info : allSymbolListTSymInfo) {
                    final String listSymbol = info.getSymbol();

                    if (!symbols.contains(listSymbol)) {
                        symbols.add(listSymbol);
                        message.addField(new OEFieldString(19, listSymbol));

                        filter.addSymbol(listSymbol);
                    }

                    final int exchangeID = info.getExchangeInt();
                    if (exchangeID != 0) {
                        exchanges.add(exchangeID);
                    }

                    filter.addPipeSymbolWithExchange(info);
                }
            }

            // Every field 29 is removed after all fields above have been added. Exchange ids are
            // recorded only on the filter, never as message fields.
            message.deleteAllField(29);

            for (final Integer exchangeID : exchanges) {
                filter.addExchange(exchangeID);
            }
        }
    }

    /**
     * The user banner is visible exactly when the query carries no account.
     */
    private void updateAccountBanner(final boolean hasAccount) {
        bannerPanel.setUserVisible(!hasAccount);
    }

    /**
     * When the toolbar asks for it, the banner shows the toolbar string and the view string joined
     * by a comma and two spaces; otherwise the banner is hidden and cleared. Nothing happens
     * before the toolbar exists.
     */
    public void updateFilterBanner() {
        if (toolBar != null) {
            final boolean showFilterBanner = toolBar.isShowFilterBanner();
            if (showFilterBanner) {
                String filterStr = toolBar.getBannerString() + ",  " + view.getBannerString();
                bannerPanel.setDisplayFilterBanner(true);
                if ((filterStr != null) && (filterStr.length() > 0)) {
                    bannerPanel.setFilterString(filterStr);
                    bannerPanel.checkFilterBanner();
                } else {
                    filterStr = "";
                    bannerPanel.setFilterString(filterStr);
                    bannerPanel.checkFilterBanner();
                }
            } else {
                bannerPanel.setDisplayFilterBanner(false);
                bannerPanel.setFilterString("");
                bannerPanel.hideBanners();
            }
        }
    }

    /**
     * Reports false until the view exists, and after that defers to the view.
     */
    @Override
    public boolean isToolBarVisible() {
        if (view != null) {
            return view.isToolBarVisible();
        }
        return false;
    }

    @Override
    public void toggleToolBar() {
        if (view != null) {
            view.toggleToolBar();
        }
    }

    /**
     * Resets the view's defaults and then reruns the search with them.
     */
    @Override
    public void initDefaults() {
        if (view != null) {
            view.initDefaults();
        }
        doFilterSearch();
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Restores state in dependency order: the parent frame, then the docking arrangement, then the
     * split window reference, then the account manager. The account manager checks whether the
     * account dock view is undocked, which the docking read has just set. The view and the font
     * come last.
     */
    @Override
    public void loadLayout(final String name, final SettingsData layout) {

        super.loadLayout(name, layout);

        final String dockingLayout = layout.get(name + DOCK_LID);
        if (dockingLayout != null) {
            // The key is name + "DockingWindows". The MIME decoder also accepts the unbroken
            // output of the basic encoder that saveLayout uses.
            final ByteArrayInputStream bis = new ByteArrayInputStream(Base64.getMimeDecoder().decode(dockingLayout));
            try {
                rootWindow.read(FilteredObjectInputStream.create(bis));

                // The theme properties are added to the root window again after reading.
                final RootWindowProperties properties = new RootWindowProperties();
                final NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
                properties.addSuperObject(currentTheme.getRootWindowProperties());

                rootWindow.getRootWindowProperties().addSuperObject(properties);
            } catch (final Exception e) {
            }
        }

        // The root window's child may be a new SplitWindow after reading, so the field is pointed
        // at the first one found. If none exists, the previous reference stays.
        for (int r = 0; r < rootWindow.getChildWindowCount(); r++) {
            final DockingWindow win = rootWindow.getChildWindow(r);
            if (win instanceof SplitWindow) {
                splitWindow = (SplitWindow) win;
                break;
            }
        }

        if (accountManager != null) {
            accountManager.loadLayout(name, layout);
        }
        if (view != null) {
            view.loadLayout(name, layout);
        }

        // Falls back to the theme font when the layout has none.
        final Font font = layout.getFont(name, LAFSettings.getThemeFont());
        if (font != null) {
            changeFont(font);
        }
    }

    /**
     * Mirrors loadLayout: parent frame, font, accounts, view, then the docking arrangement
     * serialized and Base64 encoded under name + "DockingWindows". If writing throws an
     * IOException, the trace is printed and that key is not written.
     */
    @Override
    public void saveLayout(final String name, final SettingsData layout) {

        super.saveLayout(name, layout);

        if (viewFont != null) {
            layout.putFont(name, viewFont);
        }
        if (accountManager != null) {
            accountManager.saveLayout(name, layout);
        }
        if (view != null) {
            view.saveLayout(name, layout);
        }

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            final ObjectOutputStream out = new ObjectOutputStream(bos);
            rootWindow.write(out);
            out.flush();

            final String dockingLayout = Base64.getEncoder().encodeToString(bos.toByteArray());
            if (dockingLayout != null) {
                layout.put(name + DOCK_LID, dockingLayout);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status changes are ignored by this frame.
     */
    @Override
    public void setStatus(final int status) {
    }

    public void readHelpURL() {
    }

    /**
     * Link value kept by setLinked; getLinked reports 0 instead while the toolbar does not exist.
     */
    private int linked = 1;

    private int linkedOut = 0;

    @Override
    public void linkButtonChanged(final LinkButton linkButton, final int newValue) {

    }

    /**
     * Stores the value and pushes it to the toolbar's link button when one exists.
     */
    @Override
    public void setLinked(final int linked) {
        this.linked = linked;

        if (toolBar != null) {
            toolBar.getLinkButton().setLinked(linked);
        }
    }

    @Override
    public int getLinked() {
        if (toolBar == null) {
            return 0;
        }
        return linked;
    }

    public void setLinkedOut(final int linked) {
        linkedOut = linked;
    }

    public int getLinkedOut() {
        return linkedOut;
    }

    /**
     * Returns a one-element list with the toolbar's active symbol string, or null (not an empty
     * list) when there is no toolbar or no symbol.
     */
    @Override
    public List<String> getActiveSymbolList() {
        List<String> retval = null;
        final String sdStr = toolBar == null ? null : toolBar.getActiveSymbolDataString();
        if (sdStr != null) {
            retval = new ArrayList<>(1);
            retval.add(sdStr);
        }
        return retval;
    }

    /**
     * Requires the toolbar created in initComponents.
     */
    @Override
    public void setActiveSymbol(final String value) {
        toolBar.setSymbolText(value);
    }

    /**
     * Ties the account model, the accounts overlay UI and the account dock view together. Pinned
     * means the dock view is shown and the toolbar toggle is disabled; unpinned means the dock
     * view is closed and the toggle shows the overlay. Model changes to the query accounts update
     * the title and rerun the outer search.
     */
    private class AccountManager extends AccountModelAdapter implements AccountsLayerPinnable, Savable {
        /**
         * Layout keys are built as name + ".Accounts", and the link flag as name +
         * ".Accounts.linking".
         */
        private static final String ACCOUNTS_LID = ".Accounts";
        private static final String ACCOUNT_LINKED = ".linking";
        private boolean accountLinked = true;

        private AccountModel accountModel = new AccountModel();
        private AccountsLayerUI accountsLayerUI = new AccountsLayerUI(accountModel);
        private net.infonode.docking.View accountDockView;

        /**
         * Reads the outer toolBar, so it must be created after the toolbar exists. The UI starts
         * pinned. When account selection is disabled, every account is queried at once.
         */
        public AccountManager(final String viewName, final OEExecutionTrackingView view) {
            accountsLayerUI.setPinnedParent(this);
            accountsLayerUI.setView(view);
            accountsLayerUI.setPinned(true);
            accountsLayerUI.register(toolBar.getAccountSelect());

            initAccountDockingView(viewName, accountsLayerUI);

            accountModel.addAccountModelListener(this);

            final NeoAccountProvider accountProvider = new NeoAccountProvider();
            accountModel.setAccountProvider(accountProvider);

            if (AccountModel.isAccountsSelectionDisabled()) {
                accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
            }
        }

        /**
         * Keeps the pin flag, the toolbar toggle and the title bar in step with docking changes.
         * Closing the view means unpinned, restoring it means pinned, and a floating account view
         * is docked back instead of closing.
         */
        private void initAccountDockingView(final String viewName, final AccountsLayerUI accountsLayerUI) {
            accountDockView = new net.infonode.docking.View(viewName, null, accountsLayerUI.getPinnedPanel());
            accountDockView.addListener(new DockingWindowAdapter() {
                @Override
                public void windowClosed(final DockingWindow window) {
                    accountsLayerUI.setPinned(false);
                    updateAccountToggleState();
                    accountsLayerUI.resetEditState();
                }

                @Override
                public void windowRestored(final DockingWindow window) {
                    accountsLayerUI.setPinned(true);
                    updateAccountToggleState();
                    // A restored view copies the root window's title bar visibility, matching the
                    // other docked views.
                    if (window == accountDockView) {
                        final boolean visible = rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
                        accountDockView.getViewProperties().getViewTitleBarProperties().setVisible(visible);
                    }
                }

                // When the window something was removed from lies inside a floating window, the
                // removed window is docked back into the main layout.
                @Override
                public void windowRemoved(final DockingWindow removedFromWindow, final DockingWindow removedWindow) {
                    final FloatingWindow floatingWindow = getFloatingWindow(removedFromWindow);
                    if (floatingWindow != null) {
                        removedWindow.dock();
                    }
                }

                // Closing the floating account view docks it instead; nothing here aborts the
                // operation.
                @Override
                public void windowClosing(final DockingWindow window) throws OperationAbortedException {
                    if ((window instanceof FloatingWindow) && (window == accountDockView)) {
                        window.dock();
                    }
                }

                @Override
                public void windowDocked(final DockingWindow window) {
                    if (window == accountDockView) {
                        final boolean visible = rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
                        accountDockView.getViewProperties().getViewTitleBarProperties().setVisible(visible);
                        updateAccountToggleState();
                    }

                }

                // A floating account view hides its title bar and allows closing. Its top-level
                // window gets the frame's icons, and a one-shot listener docks it on close and
                // then removes itself.
                @Override
                public void windowUndocked(final DockingWindow window) {
                    if (window == accountDockView) {
                        accountDockView.getViewProperties().getViewTitleBarProperties().setVisible(false);

                        final FloatingWindow floatingWindow = getFloatingWindow(window);

                        if (floatingWindow != null) {
                            floatingWindow.getWindowProperties().setCloseEnabled(true);
                            final JRootPane rootPane = floatingWindow.getRootPane();
                            final Container rootParent = rootPane.getParent();
                            if (rootParent instanceof Window) {
                                final Window parentWindow = (Window) rootParent;
                                final List<Image> parentIcons = OEExecutionTrackingParentFrame.this.getIconImages();
                                parentWindow.setIconImages(parentIcons);
                            }

                            floatingWindow.addListener(new DockingWindowAdapter() {
                                @Override
                                public void windowClosing(final DockingWindow window) throws OperationAbortedException {
                                    window.dock();
                                    floatingWindow.removeListener(this);
                                }
                            });
                        }

                        updateAccountToggleState();
                    }
                }
            });
        }

        /**
         * Walks up the parent chain until it finds a FloatingWindow. It returns null once it
         * passes the root without finding one.
         */
        private FloatingWindow getFloatingWindow(final DockingWindow window) {
            if (window == null) {
                return null;
            }

            if (window instanceof FloatingWindow) {
                return (FloatingWindow) window;
            }
            return getFloatingWindow(window.getWindowParent());
        }

        /**
         * Opens an account search owned by this manager; cameFromSearch relies on that owner. The
         * search is centered on the frame and starts with the current link state, and failures are
         * printed.
         */
        private void findAccountAction() {
            final OEAccountSearch searchAccounts = new OEAccountSearch(this);
            try {
                searchAccounts.initComponents();
                searchAccounts.setParentAccountLinked(accountsLayerUI.isLinked());

                ViewUtil.centerFrameOnParent(searchAccounts, OEExecutionTrackingParentFrame.this);

                searchAccounts.setVisible(true);
            } catch (final Exception ex) {
                StringOut.printException(ex);
            }
        }

        public void changeFont(final Font font) {
            if (accountsLayerUI != null) {
                accountsLayerUI.setFont(font);
            }
        }

        /**
         * Re-subscribes to the currently selected accounts through the model.
         */
        public void refreshAccounts() {
            accountModel.subscribeToSelectedAccounts(this, false);
        }

        public net.infonode.docking.View getAccountDockView() {
            return accountDockView;
        }

        public AccountsLayerUI getAccountsLayerUI() {
            return accountsLayerUI;
        }

        /**
         * Stops listening before disposing the model, so the model's own teardown cannot call back
         * into this manager. The overlay UI is cleaned up last.
         */
        public void dispose() {
            if (accountModel != null) {
                accountModel.removeAccountModelListener(this);
                accountModel.dispose();
                accountsLayerUI.cleanup();
            }
        }

        @Override
        public void saveLayout(String name, final SettingsData layout) {
            // For example, layout name "Main" stores the model and UI under "Main.Accounts" and
            // the link flag under "Main.Accounts.linking".
            name += ACCOUNTS_LID;
            accountModel.saveLayout(name, layout);
            accountsLayerUI.saveLayout(name, layout);

            layout.putBoolean(name + ACCOUNT_LINKED, isAccountLinked());
            if (accountDockView != null) {
            }
        }

        /**
         * Returns null while the account view is docked.
         */
        private FloatingWindow getAccountFloatingWindow() {
            FloatingWindow window = null;
            if (accountDockView.isUndocked()) {
                window = getFloatingWindow(accountDockView);
            }
            return window;
        }

        @Override
        public void loadLayout(String name, final SettingsData layout) {
            // The tree listeners are detached for the whole restore and attached again after it.
            name += ACCOUNTS_LID;
            accountModel.setFrameLID(name);
            accountModel.loadLayout(layout);
            accountsLayerUI.removeTreeListeners();
            // When selection is disabled, the saved selection is not used: the panel is unpinned
            // and every account is queried.
            if (AccountModel.isAccountsSelectionDisabled()) {
                unPinAccountsView();

                accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
            } else {
                // A view restored as floating gets the same one-shot dock-on-close listener that
                // windowUndocked adds.
                final FloatingWindow floatingWindow = getAccountFloatingWindow();
                if (floatingWindow != null) {
                    floatingWindow.addListener(new DockingWindowAdapter() {
                        @Override
                        public void windowClosing(final DockingWindow window) throws OperationAbortedException {
                            window.dock();
                            floatingWindow.removeListener(this);
                        }
                    });
                }
                accountModel.loadLayout(layout);
                accountsLayerUI.loadLayout(name, layout);

                // For example, a layout saved unpinned while docked closes the dock view; a
                // floating or pinned layout restores it.
                if (!accountsLayerUI.isPinned() && (floatingWindow == null)) {
                    unPinAccountsView();
                } else {
                    pinAccountsView();
                }
            }
            accountsLayerUI.addTreeListeners();
            if (accountDockView != null) {
            }
            // The link flag defaults to true when the layout has none.
            setAccountLinked(layout.getBoolean(name + ACCOUNT_LINKED, true));
            updateAccountToggleState();
        }

        /**
         * A new account query updates the title and reruns the outer search. Through
         * handleAccountMessage, an OEMessageAccount also triggers a search first.
         */
        @Override
        public void accountQueryChanged(final Collection<AccountNode> queryAccountNodes, final Object source) {
            final OEMessageAccount message = accountModel.getQueryAccountsAsMessage();
            handleAccountMessage(message);
            OEExecutionTrackingParentFrame.this.updateTitle();
            OEExecutionTrackingParentFrame.this.doFilterSearch();
        }

        @Override
        public void serverConnectionName(final String serverConnectionName) {
            OEExecutionTrackingParentFrame.this.updateTitle();
        }

        /**
         * The overlay UI holds the live link state; the field is only used when there is no UI.
         */
        public boolean isAccountLinked() {
            if (accountsLayerUI != null) {
                return accountsLayerUI.isLinked();
            }
            return accountLinked;
        }

        public void setAccountLinked(final boolean linked) {
            accountLinked = linked;
            accountsLayerUI.setLinked(linked);
        }

        /**
         * Only toggles while unpinned; when pinned, the docked panel is already showing.
         */
        public void toggleAccountOverlay() {
            if ((accountsLayerUI != null) && !accountsLayerUI.isPinned()) {
                accountsLayerUI.toggleDisplay();
            }
        }

        /**
         * Only OEMessageAccount instances trigger a search; null and other message types are
         * ignored.
         */
        public void handleAccountMessage(final OEMessage message) {
            if (message instanceof OEMessageAccount) {
                OEExecutionTrackingParentFrame.this.doFilterSearch();
            }
        }

        /**
         * Pinned disables the toolbar toggle and shows it selected; unpinned enables it and shows
         * it unselected. Nothing happens before the toolbar exists.
         */
        public void updateAccountToggleState() {
            if ((toolBar != null) && (toolBar.getAccountSelect() != null)) {
                if (accountsLayerUI.isPinned()) {
                    toolBar.getAccountSelect().setEnabled(false);
                    toolBar.getAccountSelect().setToggleSelected(true);
                } else {
                    toolBar.getAccountSelect().setEnabled(true);
                    toolBar.getAccountSelect().setToggleSelected(false);
                }
            }
        }

        /**
         * Order of preference: the selected group's message, then the combined query message when
         * more than one account is subscribed, then the first query account's message when exactly
         * one is subscribed. Otherwise it returns null, including when that one subscription has
         * no query node.
         */
        public OEMessageAccount getAccountsForDisplay() {
            final AccountNode grp = accountModel.getSelectedGroup();
            if (grp != null) {
                return grp.getMessage();
            } else {
                final int size = accountModel.getSubscribedAccountNames().size();
                if (size > 1) {
                    return accountModel.getQueryAccountsAsMessage();
                } else if (size == 1) {
                    for (final AccountNode node : accountModel.getQueryAccounts()) {
                        return node.getMessage();
                    }
                }
            }
            return null;
        }

        /**
         * Takes updates from other windows while linked, and always takes them from this manager's
         * own search dialog. Only an OEMessage with id 61716 is passed on to the model.
         */
        public void handleUpdate(final UpdateReceivedEvent event) {
            Object obj;

            final Object source = event.getSource();
            if (((isAccountLinked() && !cameFromUs(source))) || cameFromSearch(source)) {
                obj = event.getUpdate();
                if (obj instanceof OEMessage) {
                    final OEMessage message = (OEMessage) obj;
                    if (message.getID() == 61716) {
                        accountModel.handleCycledAccountSelect(message, source);
                    }
                }
            }

        }

        private boolean cameFromSearch(final Object source) {
            // determine if the source is an account search owned by this manager
            boolean fromUs = false;

            if (source instanceof OEAccountSearch) {
                final Object owner = ((OEAccountSearch) source).getOwner();

                fromUs = (owner == this);
            }

            return fromUs;
        }

        /**
         * An update comes from this window when its source is this manager's model, or a component
         * whose frame is this one.
         */
        private boolean cameFromUs(final Object source) {
            // determine if the source is from this window
            boolean fromUs = false;

            if (source instanceof AccountModel) {
                final AccountModel srcAccountModel = (AccountModel) source;
                if (srcAccountModel == accountModel) {
                    fromUs = true;
                }
            } else if (source instanceof Component) {
                final ILFrame parentILFrame = ViewUtil.getILFrame((Component) source);
                if (parentILFrame == OEExecutionTrackingParentFrame.this) {
                    fromUs = true;
                }
            }

            return fromUs;
        }

        /**
         * Closing the dock view also fires windowClosed, which sets the same unpinned state.
         */
        @Override
        public void unPinAccountsView() {
            if (accountDockView != null) {
                accountDockView.close();

                accountsLayerUI.setPinned(false);
                updateAccountToggleState();
            }
        }

        /**
         * Minimize and maximize are disabled again before restoring; the restore fires
         * windowRestored, which marks the panel as pinned.
         */
        @Override
        public void pinAccountsView() {
            if (accountDockView != null) {
                final DockingWindowProperties props = accountDockView.getWindowProperties();
                props.setMinimizeEnabled(false);
                props.setMaximizeEnabled(false);
                accountDockView.restore();
                updateAccountToggleState();
            }
        }

        @Override
        public boolean getPinned() {
            return accountsLayerUI.isPinned();
        }

    }

    /**
     * Tracks the live position requests under requestLock. Each request subscribes to
     * PositionDataCollection, collects positions between a start and a complete message, and posts
     * one results event. After dispose, no new subscriptions are accepted.
     */
    private class PositionService {
        private final Object requestLock = new Object();

        /**
         * Guarded by requestLock; requests are disposed outside the lock.
         */
        private final List<PositionRequest> activeRequests = new ArrayList<>();

        /**
         * A single thread hands every results event, in the order it was submitted, to the Swing
         * event thread, where the event runs.
         */
        private final ExecutorService eventExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(getClass().getSimpleName() + "PostEvent"));
        /**
         * Set once by dispose; subscribeTradeHistory checks it first.
         */
        private AtomicBoolean shutdown = new AtomicBoolean(false);

        public PositionService() {
        }

        private void debug(final String text) {
            StringOut.println(text);
        }

        /**
         * compareAndSet makes teardown run once. ExecutorService.shutdown lets tasks already
         * queued finish but rejects new ones, and postNotificationTask catches that rejection.
         */
        public void dispose() {
            if (shutdown.compareAndSet(false, true)) {
                eventExecutor.shutdown();
                clearActiveRequests();
            }
        }

        /**
         * Clearing and adding happen under one lock, so no clear running at the same time can
         * leave the old and new requests both active. The subscription is submitted after the lock
         * is released.
         */
        public void subscribeTradeHistory(final PositionQuery query, final boolean doClearPrevious) {
            if (shutdown.get()) {
                StringOut.stackTrace("subscribeTradeHistory called after service was shutdown.");
                return;
            }

            final PositionRequest request = new PositionRequest(query, doClearPrevious);

            synchronized (requestLock) {
                if (doClearPrevious) {
                    clearActiveRequests();
                }
                activeRequests.add(request);
            }
            request.subscribePositions();
        }

        /**
         * Copies and empties the list under the lock, then disposes each request outside it.
         * Disposing unsubscribes each request from further updates.
         */
        public void clearActiveRequests() {
            final List<PositionRequest> activeList = new ArrayList<>();
            synchronized (requestLock) {
                activeList.addAll(activeRequests);
                activeRequests.clear();
            }
            if (!activeList.isEmpty()) {
                for (final PositionRequest request : activeList) {
                    request.dispose();
                }
            }
        }

        /**
         * Removes a finished request. Disposing it again is harmless because dispose runs only
         * once.
         */
        public void positionRequestComplete(final PositionRequest request) {
            if (request == null) {
                return;
            }
            synchronized (requestLock) {
                activeRequests.remove(request);
            }
            request.dispose();
        }

        /**
         * Lifecycle: subscribePositions submits the query; a start message clears the map and
         * opens the refresh; history messages add entries by key and clear messages remove them;
         * the complete message posts a snapshot, disposes the request and removes it from the
         * service.
         */
        private class PositionRequest implements PositionDataListener {
            /**
             * Positions keyed by getPositionMessageKey; set to null by dispose.
             */
            private ConcurrentHashMap<Object, OEMessage> positionsMap = new ConcurrentHashMap<>();

            private PositionQuery query = null;
            /**
             * Chooses whether the posted results replace the view's contents or are appended to
             * them.
             */
            private boolean clearPrevious = true;
            private AtomicBoolean inRefresh = new AtomicBoolean(false);
            private AtomicBoolean disposed = new AtomicBoolean(false);
            private AtomicBoolean unsubscribed = new AtomicBoolean(false);

            PositionRequest(final PositionQuery query, final boolean clearPrevious) {
                this.query = query;

                this.clearPrevious = clearPrevious;
            }

            /**
             * Resets the modifiers to 0 and then adds the 18432 constant on the query object
             * itself, so the query passed to the constructor is changed in place.
             */
            protected PositionQuery createPositionQuery() {
                final long thRollupModifiers = 18432L;

                query.setModifier(0L);
                query.addModifier(thRollupModifiers);
                // Each search is a query of its own, so replies to one it replaced cannot reach it.
                query.setForceSDKNewQuery(true);
                return query;
            }

            @Override
            public int getQueryType() {
                // Matches the type 4 that the frame passes when building each PositionQuery.
                return 4;
            }

            /**
             * Removes this listener from PositionDataCollection at most once, even if called
             * repeatedly.
             */
            public void unsubscribe() {
                if (unsubscribed.compareAndSet(false, true)) {
                    final List<PositionDataListener> list = new ArrayList<>();
                    list.add(this);
                    final PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
                    positionDataCollection.removeListeners(list);
                }
            }

            public void dispose() {
                // getAndSet makes dispose run only once. After it, positionsMap is null, so every
                // method that touches the map reads it once into a local and checks it first.
                if (!disposed.getAndSet(true)) {
                    unsubscribe();
                    positionsMap.clear();
                    positionsMap = null;
                }
            }

            public void subscribePositions() {
                // A request disposed before it was submitted never reaches PositionDataCollection.
                if (disposed.get()) {
                    return;
                }

                final PositionQuery query = createPositionQuery();

                query.setModifier(query.getModifier());

                final OEMessage queryMessage = query.getQueryMessage();
                // Logs the outgoing query message.
                StringOut.println(queryMessage.toString(2));
                final PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
                positionDataCollection.submitQuery(query, this);
            }

            // //// PositionDataListener Interface Implementation ///////

            @Override
            public void queryUpdate(final PositionEvent positionEvent) {
                handlePositionEvent(positionEvent);
            }

            @Override
            public boolean validateMessage(final OEMessage message) {
                // Accepts only the four message ids that handlePositionMessage acts on, and
                // nothing at all after dispose.
                boolean isValid = false;

                if (!disposed.get()) {
                    switch (message.getID()) {
                        case 24576:
                        case 24589:
                        case 24613:
                        case 24631:
                            isValid = true;
                            break;
                        default:
                            isValid = false;
                            break;
                    }
                }

                return isValid;
            }

            @Override
            public void lostConnection() {
            }

            // //// Message Parser Methods //////

            private void handlePositionEvent(final PositionEvent positionEvent) {
                // Unwraps the update: a MessageTableRowAdaptor yields its order message, an
                // OEMessage is used directly, any other non-null object is logged, and null is
                // ignored.
                if (disposed.get()) {
                    return;
                }

                if (positionEvent != null) {
                    final UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();
                    if (receivedEvent != null) {
                        final Object object = receivedEvent.getUpdate();
                        if (object instanceof MessageTableRowAdaptor) {
                            final OEMessage message = ((MessageTableRowAdaptor) object).getOrderMessage();
                            handlePositionMessage(message);
                        } else if (object instanceof OEMessage) {
                            handlePositionMessage((OEMessage) object);
                        } else if (object != null) {
                            debug("PositionEvent - " + object.toString() + " (" + object.getClass().getName() + ") not expected");
                        }
                    }
                }
            }

            private void handlePositionMessage(final OEMessage message) {
                if (disposed.get()) {
                    return;
                }

                // Dispatches on the message type id; each case is named in its debug text.
                switch (message.getType().getID()) {
                    case 24613:
                        debug("POS_QUERY_COMPLETE");
                        StringOut.println(message.toString(2));
                        handleQueryComplete();
                        break;
                    case 24631:
                        debug("POS_QUERY_START");
                        StringOut.println(message.toString(2));
                        handleQueryStart();
                        break;
                    case 24589:
                        debug("POS_HISTORY");
                        handleAddPosition(message);
                        break;
                    case 24576:
                        debug("POS_CLEAR_POSITION");
                        handleClearPosition(message);
                        break;
                    default:
                        debug("OEMessage getType() == " + message.getType().getID());
                }
            }

            private void handleQueryStart() {
                final ConcurrentHashMap<Object, OEMessage> map = positionsMap;
                if (disposed.get() || (map == null)) {
                    return;
                }

                // Opens the refresh window; history and clear messages are ignored until this
                // runs.
                inRefresh.set(true);
                map.clear();
            }

            private void handleQueryComplete() {
                final ConcurrentHashMap<Object, OEMessage> map = positionsMap;
                if (disposed.get() || (map == null)) {
                    return;
                }

                // Posts a snapshot of the map before disposing, because dispose clears the map.
                // For example, start, history A, history B, clear A, complete posts [B].
                inRefresh.set(false);
                final List<OEMessage> positionsList = new ArrayList<>(map.values());
                final PositionResultsEvent event = new PositionResultsEvent(positionsList, clearPrevious);
                postNotificationTask(event);
                dispose();
                positionRequestComplete(this);
            }

            private void handleAddPosition(final OEMessage message) {
                final ConcurrentHashMap<Object, OEMessage> map = positionsMap;
                if (disposed.get() || (map == null)) {
                    return;
                }

                // Messages arriving outside a start/complete window are dropped.
                if (!inRefresh.get()) {
                    return;
                }

                final Object key = getPositionMessageKey(message);

                if (key != null) {
                    map.put(key, message);
                }
            }

            private void handleClearPosition(final OEMessage message) {
                final ConcurrentHashMap<Object, OEMessage> map = positionsMap;
                if (disposed.get() || (map == null)) {
                    return;
                }

                if (!inRefresh.get()) {
                    return;
                }

                final Object key = getPositionMessageKey(message);

                if (key != null) {
                    map.remove(key);
                }
            }

            /**
             * The key is the string in field 24585, or the symbol with exchange when that field is
             * absent. An empty key becomes null, and such messages are never stored or removed.
             */
            private Object getPositionMessageKey(final OEMessage message) {
                String key = null;

                if (message != null) {
                    key = message.getString(24585);
                    if (key == null) {
                        key = message.getSymbolWithExchange();
                    }
                }

                if ((key != null) && (key.length() == 0)) {
                    key = null;
                }

                return key;
            }

            /**
             * The single-thread executor passes each event to SwingUtilities.invokeLater in
             * submission order, so results reach the view in the order their requests completed.
             */
            private void postNotificationTask(final PositionResultsEvent event) {
                if (disposed.get()) {
                    return;
                }

                try {
                    eventExecutor.execute(() -> SwingUtilities.invokeLater(event));
                } catch (final Exception ex) {
                    // Should never get here in normal conditions.
                    StringOut.println("Error! - Position Notification task exception");
                    StringOut.printException(ex);
                }
            }

        }

        /**
         * Runs on the Swing thread. It matches against currentFilter as it stands at run time, not
         * when the event was created, and a null filter lets every message through. Only Error is
         * caught here, and a RuntimeException still propagates.
         */
        public class PositionResultsEvent implements Runnable {
            private final List<OEMessage> positionList;
            private final boolean clearPrevious;

            PositionResultsEvent(final List<OEMessage> positionList, final boolean clearPrevious) {
                this.positionList = positionList;
                this.clearPrevious = clearPrevious;
            }

            @Override
            public void run() {
                try {
                    final List<OEMessage> filteredList = new ArrayList<>();
                    for (final OEMessage message : positionList) {
                        if ((currentFilter != null) && !currentFilter.isMatch(message)) {
                            continue;
                        }
                        filteredList.add(message);
                    }
                    // Replaces the view's contents for a full search and appends for a symbol
                    // addition.
                    if (clearPrevious) {
                        view.show(filteredList, null);
                    } else {
                        view.addToShow(filteredList, null);
                    }
                } catch (final Error err) {
                    StringOut.printException(err);
                }
            }
        }

    }

}
