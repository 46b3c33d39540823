/*
 * Shows user spread requests in a table placed above a view of ready spreads, and moves each
 * request from one status to the next. A spread made in the builder dialog is wrapped with its
 * request message and registered with UserSpreadService. It then goes through addOrUpdateSpread,
 * whose state check does one of three things: it sends the create request, it asks for a symbol by
 * datafeed ID, or it hands the spread to the ready view. Service callbacks (this view is the
 * service's listener) re-enter the same path, so each response advances the same wrapper object.
 * The field prefs is shared by the pending table's filter, its renderer fonts and the builder.
 * saveLayout and loadLayout store the split divider and the pending columns under keys built from
 * one name prefix.
 */
package com.rentazo.fa.view.oe.userspread;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.userspread.UDSNameADCache;
import com.rentazo.fa.data.oe.userspread.UserSpreadConstants;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.userspread.actions.UserSpreadActionCreateSpread;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilderDialog;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadSubscriber;
import com.rentazo.fa.view.oe.userspread.data.LegMarketData;
import com.rentazo.fa.view.oe.userspread.data.UDSBuilderParams;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadPlusOEMessage;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;
import com.rentazo.fa.view.oe.userspread.services.UserSpreadService;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.fa.view.toolbar.HudFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * The view registers itself as the UDSEventListener of the UserSpreadService it creates in init.
 * Service events therefore arrive through clearSpreads, addOrUpdateSpread(spreadPlus, isNew) and
 * requestSymbolComplete, and each one ends in the same state check as spreads created locally.
 */
@SuppressWarnings("serial")
public class UserSpreadView extends View implements UserSpreadService.UDSEventListener {

    /**
     * Static, so it is loaded once for all views; addToolbar uses it to add the "oebToolBar"
     * resource tools.
     */
    private static final ResourceHandler toolbarResourceHandler = ResourceManager.getResourceHandler(UserSpreadBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Used as the title of every builder dialog opened by launchSpreadBuilder.
     */
    private static final String CREATE_USER_DEFINED_SPREAD = "Create User Defined Strategy";
    private static final String CREATE_NEW_UDS = "Create New UDS";
    private static final String COPY_SYMBOL = "Copy Symbol";
    private static final String COPY_REQUEST_ID = "Copy Request ID";
    private static final String COPY_DATAFEED_ID = "Copy Datafeed ID";
    private static final String COPY_SUMMARY = "Copy Summary";
    private static final String RETRY_SYMBOL_LOOKUP = "Retry Symbol Lookup";
    private static final String DEBUG_ORDER_MENU = "Show OE Message (Debug)";
    /**
     * The two tab titles are used only when showHistory is true; otherwise there is no tabbed pane
     * at all.
     */
    private static final String UDS_REQUESTS_TAB = "UDS Requests";
    private static final String HISTORY_TAB = "History";

    // layout
    private static final String SPLIT_DIVIDER_LOCATION_LID          = ".splitLocation";
    /**
     * Key suffixes appended to the prefix that the caller passes in. For prefix "uds", the divider
     * is stored under "uds.splitLocation", and the width of view column 2 of the pending table
     * under "uds.pending.Column2.Width".
     */
    private static final String NUM_COLUMNS_LID                     = ".NumColumns";
    private static final String COLUMN_LID                          = ".Column";
    private static final String COLUMN_NAME_LID                     = ".PropertyName";
    private static final String COLUMN_WIDTH_LID                    = ".Width";

    /**
     * SimpleDateFormat keeps mutable state, so each view holds its own instances, and
     * PendingTableModel picks one of them when it is built. A time at 2 PM shows as "14:…" with
     * the first pattern and as "02:… PM" with the second; there are two spaces before the date
     * part.
     */
    private final SimpleDateFormat dateTime24HourFormat = new SimpleDateFormat("HH:mm:ss  M/d/yy");
    private final SimpleDateFormat dateTime12HourFormat = new SimpleDateFormat("hh:mm:ss  a M/d/yy");

    /**
     * One constraints object, set again by each xy call before it is passed to add in
     * initComponents and addToolbar.
     */
    private CellConstraints cell = new CellConstraints();
    private JButton createSpreadButton;
    private NTabbedPane tabbedPane;
    private PendingView pendingView;
    private UserSpreadQWView readyQWView;
    private JSplitPane splitpane;
    private UserSpreadHistoryView historyView;
    /**
     * Read once from the system property "showUDSHistory" and false when the property is absent.
     * It decides whether historyView and the tabbed pane are created, which is why every use of
     * historyView checks it for null.
     */
    private boolean showHistory = Boolean.parseBoolean(System.getProperty("showUDSHistory", Boolean.FALSE.toString()));
    private UserSpreadFrame parentFrame;
    /**
     * Starts as a default instance until setUserSpreadPrefs or loadLayout replaces it. The pending
     * table's filter and the builder read this field at the time they run, so a replacement takes
     * effect on the next refresh.
     */
    private UserSpreadPrefs prefs = new UserSpreadPrefs();
    private UserSpreadSubscriber symbolManager;
    private UserSpreadService userSpreadService;
    /**
     * Null until doActionRecreateNewSpreads runs. It is set back to null once
     * updateRecreateHandler finds it disposed.
     */
    private UserSpreadRecreateHandler recreateHandler;


    /**
     * The parent is registered as the main frame before init builds the components and services.
     */
    public UserSpreadView(UserSpreadFrame parent) {
        parentFrame = parent;
        setMainFrame(parentFrame);

        init();
    }

    public UserSpreadPrefs getUserSpreadPrefs() {
        return prefs;
    }

    /**
     * Replaces prefs and applies them again: the font goes to this view and to the create button,
     * and the pending table is refreshed. That refresh makes the row filter re-read the
     * hide-complete preference. loadLayout also calls this method, so each layout load can
     * schedule the expired-leg check again.
     */
    public void setUserSpreadPrefs(UserSpreadPrefs prefs) {
        this.prefs = prefs;

        changeFont(prefs.getViewFont());
        pendingView.preferencesChanged();
        createSpreadButton.setFont(prefs.getViewFont());

        // check existing spreads on an initial preferences set for the view - some time delay to ensure other stuff has loaded properly
        if (prefs.isDeleteSpreadIfExpiredLegs()) {
            // A one-shot Swing Timer fires once, on the event thread, after 3000 ms; only then
            // does the ready view check its spreads for expired legs.
            Timer timer = new Timer(3000, e -> readyQWView.checkRemoveExpiredSpreads());
            timer.setRepeats(false);
            timer.start();
        }
    }

    /**
     * The row is inserted or refreshed before the state check runs, so fireSpreadUpdated inside
     * checkSpreadNextState finds the row when it repaints the new status.
     */
    public void addOrUpdateSpread(UserSpreadPlusOEMessage spreadPlus) {
        pendingView.addOrUpdateSpread(spreadPlus);
        checkSpreadNextState(spreadPlus);
    }

    /**
     * The pending table is always updated. The history view is told only when the caller asks for
     * it and the history tab exists.
     */
    public void notifyUserNoteUpdated(String clientRefID, String note, boolean notifyHistoryView) {
        pendingView.setUserNoteUpdated(clientRefID, note);
        // future - support updating past History tab
        if (notifyHistoryView && historyView != null)
            historyView.notifyUserNoteUpdatedLater(clientRefID, note);
    }

    /**
     * Applies the status rules to one spread. First the request ID is copied into the spread and
     * the spread is updated from its message, and the history cache is refreshed. After that, at
     * most one of three branches acts, tried in this order: a known subscribe symbol sends the
     * spread to the ready view; a datafeed ID with status OE_APPROVED or OE_REJECTED starts a
     * symbol lookup; status NEW sends the create request. For example, a NEW spread with no symbol
     * and no datafeed ID becomes CLIENT_SENT and is sent. A later OE_APPROVED reply that carries a
     * datafeed ID makes it MD_PENDING and triggers requestSymbol.
     */
    private void checkSpreadNextState(UserSpreadPlusOEMessage spreadPlus) {
        if (spreadPlus != null) {
            spreadPlus.getSpread().setRequestOrderID(spreadPlus.getRequestID());
            spreadPlus.getSpread().updateFromMessage(spreadPlus.getMessage(), false);
            UserSpreadHistoryCache.getSingleton().addOrUpdate(spreadPlus);

            boolean handled = false;
            UserSpreadStatus status = spreadPlus.getStatus();
            // The status is read once. A null status, ERRORS or MD_ERROR skips every branch, so a
            // failed spread is neither sent again nor looked up again.
            if (status != null && status != UserSpreadStatus.ERRORS && status != UserSpreadStatus.MD_ERROR) {
                if (!handled) {
                    // check for existing symbol - like spread from another view
                    String symbol = spreadPlus.getSubscribeSymbol();
                    // A non-empty subscribe symbol wins over the status, so a spread that already
                    // has a symbol, for example one from another view, goes straight to the ready
                    // view.
                    if (symbol != null && !symbol.isEmpty()) {
                        readyQWView.addUserSpread(spreadPlus.getSpread());
                        handled = true;
                    }
                }

                if (!handled) {
                    String datafeedID = spreadPlus.getDatafeedID();
                    // Both OE_APPROVED and OE_REJECTED start the lookup when a datafeed ID is
                    // present. The table and the cache are updated to MD_PENDING before the
                    // request goes out, so they already show the new state when the answer
                    // arrives.
                    if (datafeedID != null && !datafeedID.isEmpty() && (status == UserSpreadStatus.OE_APPROVED || status == UserSpreadStatus.OE_REJECTED)) {
                        spreadPlus.setStatus(UserSpreadStatus.MD_PENDING);
                        pendingView.fireSpreadUpdated(spreadPlus);
                        UserSpreadHistoryCache.getSingleton().addOrUpdate(spreadPlus);
                        requestSymbol(spreadPlus);
                        handled = true;
                    }
                }

                // The table and the history cache show CLIENT_SENT before sendCreateSpreadRequest
                // is called.
                if (!handled && status == UserSpreadStatus.NEW) {
                    spreadPlus.setStatus(UserSpreadStatus.CLIENT_SENT);
                    pendingView.fireSpreadUpdated(spreadPlus);
                    UserSpreadHistoryCache.getSingleton().addOrUpdate(spreadPlus);
                    userSpreadService.sendCreateSpreadRequest(spreadPlus);
                    handled = true;
                }
            }
        }
    }

    /**
     * The exchange comes from the wrapper's strategy exchange. The answer comes back
     * asynchronously through requestSymbolComplete.
     */
    private void requestSymbol(UserSpreadPlusOEMessage spreadPlus) {
        UserSpread spread = spreadPlus.getSpread();
        int exchange = spreadPlus.getStrategyExchange();
        UserSpreadUtils.println("Requesting symbol for UDS Datafeed ID [" + spread.getDatafeedID() + "]");

        userSpreadService.requestSymbol(spreadPlus, exchange);
    }

    /**
     * Does nothing when the wrapper or its spread is null.
     */
    public void subscribeLegMarketData(UserSpreadPlusOEMessage spreadPlus) {
        if (spreadPlus != null && spreadPlus.getSpread() != null) {
            subscribeLegMarketData(spreadPlus.getSpread());
        }
    }

    public void subscribeLegMarketData(UserSpread spread) {
        if (spread != null) {
            // do in a standard way once the user defined spread marketdata is defined
            for (final UserSpreadLeg leg : spread.getLegs()) {
                // One subscription per leg. Each callback stores the returned market data on its
                // own leg, because the loop variable is final and captured per iteration.
                symbolManager.subscribeLegMarketData(leg.getLegSymbolSubscribeString(), false, new RequestCompleteListener<LegMarketData>() {
                    @Override
                    public void handleRequestComplete(LegMarketData legMarketData, int ccode) {
                        leg.setLegMarketData(legMarketData, true);
                    }
                });
            }
        }
    }

    /**
     * The history cache singleton is touched before any component is built. The subscriber and the
     * service are created after initComponents, and both take this view, so nothing run during
     * component construction may use symbolManager or userSpreadService.
     */
    public void init() {
        UserSpreadHistoryCache.getSingleton();
        initComponents();

        symbolManager = new UserSpreadSubscriber(this);
        userSpreadService = new UserSpreadService(this);
    }

    @Override
    public void clearSpreads() {
        pendingView.clearSpreads();
    }

    @Override
    public void removeSpread(String clientRef) {

    }

    /**
     * On the first sight of a spread from the service, its legs are subscribed before the shared
     * state check runs. The recreate handler is told after the table and status have been updated.
     */
    @Override
    public void addOrUpdateSpread(UserSpreadPlusOEMessage spreadPlus, boolean isNew) {
        if (isNew) {
            subscribeLegMarketData(spreadPlus);
        }

        addOrUpdateSpread(spreadPlus);
        updateRecreateHandler(spreadPlus);
    }

    /**
     * The service's answer is moved onto the event thread before any table work. A ccode of 0 sets
     * MD_COMPLETE and any other value sets MD_ERROR. The spread then goes through
     * addOrUpdateSpread again, where MD_ERROR stops further steps and MD_COMPLETE lets a spread
     * with a symbol reach the ready view.
     */
    @Override
    public void requestSymbolComplete(final UserSpreadPlusOEMessage spreadPlus, final int ccode) {
        SwingUtilities.invokeLater(() -> {
            UserSpread spread = spreadPlus.getSpread();
            if (ccode == 0) {
                UserSpreadUtils.println("UDS Datafeed ID [" + spread.getDatafeedID() + "] = Symbol [" + spread.getSymbolSubscribeString() + "]");
                spread.setStatus(UserSpreadStatus.MD_COMPLETE);
            } else {
                UserSpreadUtils.println("UDS Datafeed ID [" + spread.getDatafeedID() + "]");
                spread.setStatus(UserSpreadStatus.MD_ERROR);
            }

            addOrUpdateSpread(spreadPlus);
            updateRecreateHandler(spreadPlus);
        });
    }

    /**
     * A handler that reports itself disposed is dropped here, so later updates skip it without
     * checking again.
     */
    private void updateRecreateHandler(UserSpreadPlusOEMessage spreadPlus) {
        if (recreateHandler != null) {
            if (recreateHandler.isDisposed()) recreateHandler = null;
            else {
                recreateHandler.handleSpreadUpdate(spreadPlus);
            }
        }
    }

    /**
     * The subscriber and the service are disposed first, then the pending and ready views, and the
     * history view only if it was created.
     */
    @Override
    public void cleanup() {
        symbolManager.dispose();
        userSpreadService.dispose();

        pendingView.dispose();
        readyQWView.dispose();

        if (historyView != null)
            historyView.dispose();
    }

    /**
     * Without history, pendingView sits directly in the top half of the split. With history, it
     * shares a tabbed pane with historyView. A resize weight of 0.4 gives the top 40% of any extra
     * height: growing the view by 100 px adds 40 px on top and 60 px below. The font is applied
     * last, so it also reaches the toolbar that addToolbar has just added.
     */
    private void initComponents() {
        pendingView = new PendingView();
        readyQWView = new UserSpreadQWView(this);

        if (showHistory) {
            historyView = new UserSpreadHistoryView(this);
            tabbedPane = new NTabbedPane();
            tabbedPane.add(UDS_REQUESTS_TAB, pendingView);
            tabbedPane.add(HISTORY_TAB, historyView);

            splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedPane, readyQWView);
        } else {
            splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pendingView, readyQWView);
        }

        splitpane.setDividerSize(ScaleUtil.deriveSize(6));
        splitpane.setResizeWeight(0.4);

        JPanel panel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
        panel.add(splitpane, cell.xy(1, 1));

        setLayout(new BorderLayout());
        add(panel);
        addToolbar();

        changeFont(prefs.getViewFont());
    }

    public void doActionSelectFields() {
        readyQWView.selectQWBasicFields();
    }

    /**
     * A null initial spread opens the builder empty. The overloads below first turn a symbol, a
     * message or an existing spread into the spread the builder loads.
     */
    public void doActionCreateSpread() {
        launchSpreadBuilder(null);
    }

    public void doActionCreateSpreadFrom(SymbolData existingSymbolData) {
        UserSpread spread = UserSpreadUtils.createUserSpread(existingSymbolData);
        launchSpreadBuilder(spread);
    }

    public void doActionCreateSpreadFrom(OEMessage spreadMessage) {
        UserSpread spread = UserSpreadUtils.createUserSpread(spreadMessage);
        launchSpreadBuilder(spread);
    }

    public void doActionCreateSpreadFrom(UserSpread origSpread) {
        UserSpread spread = new UserSpread(origSpread, true);
        launchSpreadBuilder(spread);
    }

    /**
     * Runs on a new background thread. The builder is opened on the event thread only when the
     * covered spread was built with ccode 0; for any other code nothing is shown from here.
     */
    public void doActionCreateCoveredSpreadFrom(final SymbolData existingSymbolData) {
        Thread thread = new Thread(() -> {
            final UserSpread spread = new UserSpread();
            UserSpreadUtils.createCoveredSpread(UserSpreadView.this, spread, existingSymbolData, (notUsed, ccode) -> {
                // async - already handled by request complete listener
                if (ccode == 0) {
                    SwingUtilities.invokeLater(() -> launchSpreadBuilder(spread));
                }
            });
        });
        thread.start();
    }

    /**
     * Only one recreate handler is kept: any earlier one is disposed before the new one starts.
     * Later spread updates reach it through updateRecreateHandler.
     */
    public void doActionRecreateNewSpreads(List<String> symbols) {
        if (recreateHandler != null) {
            recreateHandler.dispose();
        }

        recreateHandler = new UserSpreadRecreateHandler();
        recreateHandler.recreateNewSpreads(this, symbols);
    }

    /**
     * The dialog gets the frame, this view, the current prefs and the optional start spread. Its
     * listener adds and sends a non-null result; a null result adds nothing.
     */
    private void launchSpreadBuilder(UserSpread initSpread) {
        UDSBuilderParams params = new UDSBuilderParams();
        params.setParentFrame(parentFrame);
        params.setParentView(this);
        params.setPrefs(prefs);
        params.setInitialSpreadToLoad(initSpread);

        new UserSpreadBuilderDialog(View.getParentFrame(params.getParentView()), CREATE_USER_DEFINED_SPREAD, params, new RequestCompleteListener<UserSpread>() {
            @Override
            public void handleRequestComplete(UserSpread spread, int ccode) {
                if (spread != null) {
                    addToPendingViewAndSend(spread);
                }
            }
        });
    }

    /**
     * getNewSpreadRequestMessage fills the errors list. Any entry marks the spread ERRORS, but the
     * wrapper is returned in both cases so the spread still shows up in the pending table.
     */
    UserSpreadPlusOEMessage createUserSpreadPlusOEMessage(UserSpread spread) {
        ArrayList<String> errors = new ArrayList<>();
        OEMessage message = UserSpreadUtils.getNewSpreadRequestMessage(spread, errors);
        if (!errors.isEmpty()) {
            spread.setStatus(UserSpreadStatus.ERRORS);
        }

        return new UserSpreadPlusOEMessage(spread, message);
    }

    void addToPendingViewAndSend(final UserSpread spread) {
        final UserSpreadPlusOEMessage spreadPlus = createUserSpreadPlusOEMessage(spread);
        addToPendingViewAndSend(spreadPlus);
    }

    /**
     * Posted to the event thread. The service registers the wrapper as pending before
     * addOrUpdateSpread, which may send the create request, runs.
     */
    void addToPendingViewAndSend(final UserSpreadPlusOEMessage spreadPlus) {
        SwingUtilities.invokeLater(() -> {
            userSpreadService.addToPending(spreadPlus);
            addOrUpdateSpread(spreadPlus);
        });
    }

    /**
     * Writes the prefs, the divider position under name + ".splitLocation", and each sub-view
     * under name + ".pending", ".ready" and ".history"; the history part is written only if that
     * view exists.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        if (prefs != null)
            prefs.saveLayout(name, layout);

        int splitLocation = splitpane.getDividerLocation();
        layout.putInt(name + SPLIT_DIVIDER_LOCATION_LID, splitLocation);

        if (pendingView != null) {
            pendingView.saveLayout(name + ".pending", layout);
        }

        if (readyQWView != null)
            readyQWView.saveLayout(name + ".ready", layout);

        if (historyView != null)
            historyView.saveLayout(name + ".history", layout);
    }

    /**
     * Sub-view layouts are loaded before setUserSpreadPrefs applies the fonts again. The divider
     * default of -1 means a missing key leaves the divider alone; a stored value is set later on
     * the event thread, after this layout pass.
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        if (prefs != null) {
            prefs.loadLayout(name, layout);
        }

        if (pendingView != null) {
            pendingView.loadLayout(name + ".pending", layout);
        }

        if (readyQWView != null)
            readyQWView.loadLayout(name + ".ready", layout);

        if (historyView != null)
            historyView.loadLayout(name + ".history", layout);

        setUserSpreadPrefs(prefs);

        int splitLocation = layout.getInt(name + SPLIT_DIVIDER_LOCATION_LID, -1);
        if (splitLocation != -1) {
            SwingUtilities.invokeLater(() -> splitpane.setDividerLocation(splitLocation));
        }
    }

    /**
     * The create button and a spacer label go into a right-side panel. The spacer's minimum width
     * is 10 and its preferred width 80, both scaled by ScaleUtil, and 5dlu gaps separate the
     * cells. The toolbar is placed at NORTH of this view's BorderLayout.
     */
    private void addToolbar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.addResourceTools(toolbarResourceHandler, "oebToolBar");
        toolBar.setFloatable(false);

        createSpreadButton = createButton("createSpreadBtn", new UserSpreadActionCreateSpread(this));
        JLabel spacingLabel = new JLabel(" ");
        spacingLabel.setMinimumSize(new Dimension(ScaleUtil.deriveSize(10), 10));
        spacingLabel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(80), 10));

        JPanel rpanel = new JPanel(new FormLayout("5dlu, default, 5dlu, default", "fill:default"));
        rpanel.add(createSpreadButton, cell.xy(2, 1));
        rpanel.add(spacingLabel, cell.xy(4, 1));

        toolBar.addRight(rpanel);
        setToolBar(toolBar);
        add(toolBar, BorderLayout.NORTH);

        toolBar.updateFont();

    }

    /**
     * Flips toolbar visibility and records the wanted state on the parent frame.
     */
    @Override
    public void toggleToolBar() {
        boolean showBar = !toolBar.isVisible();
        toolBar.setVisible(showBar);
        parentFrame.setWantToolBarVisible(showBar);
    }

    @Override
    public boolean isToolBarVisible() {
        return toolBar.isVisible();
    }

    /**
     * Table of request wrappers with the newest first, a right-click menu of copy and retry
     * actions, hover popups for long cells, and saving and loading of column order and width.
     */
    private class PendingView extends JPanel implements ListSelectionListener, ClipboardOwner {
        private PendingCellRenderer pendingRenderer = new PendingCellRenderer();
        private PendingPopupRenderer pendingPopupRenderer = new PendingPopupRenderer();

        private PendingTableModel pendingTableModel;
        private JTable pendingTable;
        private MouseAdapter tableMouseListener = new TableMouseListener();

        private JPopupMenu tablePopupMenu;
        private JMenuItem debugOrderMenuItem;
        private JMenuItem createNewSpreadMenuItem;
        private JMenuItem copyRequestIDMenuItem;
        private JMenuItem copyDatafeedIDMenuItem;
        private JMenuItem copySymbolMenuItem;
        private JMenuItem copySpreadSummaryMenuItem;
        private JMenuItem retrySymbolLookupMenuItem;

        /**
         * The table must exist before the popup menu and mouse listener are attached.
         */
        PendingView() {
            initComponents();
            initTablePopupMenu();

            pendingTable.addMouseListener(tableMouseListener);

            setBorder(ViewDefaults.getTitleBorder("User Strategy Requests"));
        }

        /**
         * fireTableDataChanged makes the row sorter run the filter again, so a change to the
         * hide-complete preference shows or hides finished rows.
         */
        public void preferencesChanged() {
            pendingTableModel.fireTableDataChanged();
        }

        /**
         * Removes the selection listener and the table mouse listener that this view added.
         */
        public void dispose() {
            pendingTable.getSelectionModel().removeListSelectionListener(this);
            pendingTable.removeMouseListener(tableMouseListener);
        }

        public void clearSpreads() {
            pendingTableModel.clearObjectList();
        }

        private void initTablePopupMenu() {
            final JPopupMenu popup = new JPopupMenu();

            // Any value of the system property "DebugOEMessages" adds the debug item at the top,
            // followed by a separator.
            if (System.getProperty("DebugOEMessages") != null) {
                // append debug menu option
                debugOrderMenuItem = new JMenuItem(DEBUG_ORDER_MENU);
                popup.add(debugOrderMenuItem);
                debugOrderMenuItem.addActionListener(e -> debugShowOEMessageAction());
                popup.addSeparator();
            }

            copyRequestIDMenuItem = new JMenuItem(COPY_REQUEST_ID);
            popup.add(copyRequestIDMenuItem);
            copyRequestIDMenuItem.addActionListener(e -> copyRequestIDAction());

            copyDatafeedIDMenuItem = new JMenuItem(COPY_DATAFEED_ID);
            popup.add(copyDatafeedIDMenuItem);
            copyDatafeedIDMenuItem.addActionListener(e -> copyDatafeedIDAction());

            copySymbolMenuItem = new JMenuItem(COPY_SYMBOL);
            popup.add(copySymbolMenuItem);
            copySymbolMenuItem.addActionListener(e -> copySymbolAction());

            copySpreadSummaryMenuItem = new JMenuItem(COPY_SUMMARY);
            popup.add(copySpreadSummaryMenuItem);
            copySpreadSummaryMenuItem.addActionListener(e -> copySpreadSummaryAction());

            popup.addSeparator();

            retrySymbolLookupMenuItem = new JMenuItem(RETRY_SYMBOL_LOOKUP);
            popup.add(retrySymbolLookupMenuItem);
            retrySymbolLookupMenuItem.addActionListener(e -> retrySymbolLookupAction());

            createNewSpreadMenuItem = new JMenuItem(CREATE_NEW_UDS);
            popup.add(createNewSpreadMenuItem);
            createNewSpreadMenuItem.addActionListener(e -> createNewUserSpreadAction());

            tablePopupMenu = popup;
        }

        /**
         * Runs just before the menu is shown. Copy items are enabled only for non-empty values,
         * retry needs a non-empty datafeed ID, and Create New UDS needs a spread. For a row with a
         * datafeed ID but no request ID, Copy Request ID is disabled and Retry is enabled.
         */
        private void updatePopupMenuState() {
            UserSpreadPlusOEMessage spreadPlus = getSelectedPendingSpreadPlus();

            boolean hasRequestID = false;
            boolean hasDatafeedID = false;
            boolean hasSymbol = false;
            boolean hasSpread = false;

            if (spreadPlus != null) {
                String requestID = spreadPlus.getRequestID();
                String datafeedID = spreadPlus.getDatafeedID();
                String symbol = spreadPlus.getSymbolDisplayString();

                hasRequestID = requestID != null && !requestID.isEmpty();
                hasDatafeedID = datafeedID != null && !datafeedID.isEmpty();
                hasSymbol = symbol != null && !symbol.isEmpty();
                hasSpread = spreadPlus.getSpread() != null;
            }

            copyRequestIDMenuItem.setEnabled(hasRequestID);
            copyDatafeedIDMenuItem.setEnabled(hasDatafeedID);
            copySymbolMenuItem.setEnabled(hasSymbol);

            copySpreadSummaryMenuItem.setEnabled(true);
            retrySymbolLookupMenuItem.setEnabled(hasDatafeedID);
            createNewSpreadMenuItem.setEnabled(hasSpread);
        }

        /**
         * Opens the debug dialog only when a row is selected and its wrapper carries a message.
         */
        private void debugShowOEMessageAction() {
            OEMessage message = null;
            UserSpreadPlusOEMessage spreadPlus = getSelectedPendingSpreadPlus();
            if (spreadPlus != null) {
                message = spreadPlus.getMessage();
            }
            if (message != null)
                OEUtil.showInDebugDialog(UserSpreadView.this, message);
        }

        /**
         * Opens the builder on a copy made from the selected row's spread, through
         * doActionCreateSpreadFrom(UserSpread).
         */
        private void createNewUserSpreadAction() {
            UserSpread origSpread = null;
            UserSpreadPlusOEMessage spreadPlus = getSelectedPendingSpreadPlus();
            if (spreadPlus != null) {
                origSpread = spreadPlus.getSpread();
            }

            if (origSpread != null) {
                doActionCreateSpreadFrom(origSpread);
            }
        }

        private void copySpreadSummaryAction() {
            UserSpreadPlusOEMessage spreadPlus = getSelectedPendingSpreadPlus();
            if (spreadPlus != null)
                postToClipboard(spreadPlus.getSpreadSummaryString(), this);
        }

        private void copySymbolAction() {
            UserSpreadPlusOEMessage spreadPlus = getSelectedPendingSpreadPlus();
            if (spreadPlus != null)
                postToClipboard(spreadPlus.getSymbolDisplayString(), this);
        }

        private void copyDatafeedIDAction() {
            UserSpreadPlusOEMessage spreadPlus = getSelectedPendingSpreadPlus();
            if (spreadPlus != null)
                postToClipboard(spreadPlus.getDatafeedID(), this);
        }

        private void copyRequestIDAction() {
            UserSpreadPlusOEMessage spreadPlus = getSelectedPendingSpreadPlus();
            if (spreadPlus != null)
                postToClipboard(spreadPlus.getRequestID(), this);
        }

        /**
         * Needs only a non-null datafeed ID. The row shows MD_PENDING before the lookup is sent
         * again, and the result returns through requestSymbolComplete like a first lookup.
         */
        private void retrySymbolLookupAction() {
            UserSpread origSpread = null;
            UserSpreadPlusOEMessage spreadPlus = getSelectedPendingSpreadPlus();
            if (spreadPlus != null) {
                origSpread = spreadPlus.getSpread();
            }
            if (origSpread != null) {
                String datafeedID = origSpread.getDatafeedID();
                if (datafeedID != null) {
                    origSpread.setStatus(UserSpreadStatus.MD_PENDING);
                    fireSpreadUpdated(spreadPlus);
                    requestSymbol(spreadPlus);
                }
            }
        }

        /**
         * A view row is converted to a model row because the filter can hide rows. With two
         * completed rows hidden above it, view row 0 can be model row 2.
         */
        private UserSpreadPlusOEMessage getSelectedPendingSpreadPlus() {
            UserSpreadPlusOEMessage spreadPlus = null;
            int row = pendingTable.getSelectedRow();
            if (row != -1) {
                int mrow = pendingTable.convertRowIndexToModel(row);
                spreadPlus = pendingTableModel.getObjectAt(mrow);
            }

            return spreadPlus;
        }

        /**
         * A wrapper already in the model, found by getObjectIndex, gets a row refresh. A new one
         * is inserted at model index 0, so the newest request is at the top.
         */
        public void addOrUpdateSpread(UserSpreadPlusOEMessage spreadPlus) {
            int row = pendingTableModel.getObjectIndex(spreadPlus);
            if (row != -1) {
                pendingTableModel.fireTableRowsUpdated(row, row);
            } else {
                pendingTableModel.insertObject(0, spreadPlus);
            }

            // A row update alone does not make TableRowSorter filter again unless sortsOnUpdates
            // is set. A full data change does, which lets a row that just reached MD_COMPLETE
            // disappear when completed spreads are hidden.
            if (spreadPlus.getStatus() == UserSpreadStatus.MD_COMPLETE && prefs != null && prefs.isHideCompleteSpreads()) {
                pendingTableModel.fireTableDataChanged();
            }

        }

        public void setUserNoteUpdated(String clientRefId, String note) {
            pendingTableModel.setUserNoteUpdated(clientRefId, note);
        }

        /**
         * Repaints one row. A wrapper not in the model is ignored.
         */
        public void fireSpreadUpdated(UserSpreadPlusOEMessage spreadPlus) {
            int row = pendingTableModel.getObjectIndex(spreadPlus);
            if (row != -1) {
                pendingTableModel.fireTableRowsUpdated(row, row);
            }
        }

        private void initComponents() {

            // creates table model and sets model to table
            pendingTableModel = new PendingTableModel();
            // Fonts installed by the look and feel arrive as FontUIResource. Only an explicitly
            // set font recomputes the row height and sizes the view to 5 rows.
            pendingTable = new JTable(pendingTableModel) {
                @Override
                public void setFont(Font font) {
                    super.setFont(font);
                    if (!(font instanceof FontUIResource)) {
                        NSwingUtils.initPreferredRowHeight(this, -2);
                        NSwingUtils.setPreferredViewRows(this, 5);
                    }
                }
            };
            pendingTable.setName("pendingTable");
            NSwingUtils.showGrid(pendingTable, false);
            pendingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            pendingTable.setDefaultRenderer(Object.class, pendingRenderer);
            pendingTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            // filter completes
            RowFilter<? super PendingTableModel, ? super Integer> filter = new RowFilter<PendingTableModel, Integer>() {
                // Hides rows whose status is MD_COMPLETE only while the preference asks for it; it
                // reads prefs on every call. The entry identifier is the model row index.
                @Override
                public boolean include(Entry<? extends PendingTableModel, ? extends Integer> entry) {
                    boolean show = true;
                    if (prefs != null && prefs.isHideCompleteSpreads()) {
                        PendingTableModel model = entry.getModel();
                        UserSpreadPlusOEMessage spreadPlus = model.getObjectAt(entry.getIdentifier().intValue());
                        UserSpreadStatus status = spreadPlus.getStatus();
                        if (status != null && status == UserSpreadStatus.MD_COMPLETE) {

                            show = false;
                        }
                    }
                    return show;
                }
            };
            // No column can be sorted, so the sorter is used only for filtering and rows keep the
            // model's newest-first order.
            TableRowSorter<PendingTableModel> sorter = new TableRowSorter<PendingTableModel>(pendingTableModel) {
                @Override
                public boolean isSortable(int column) {
                    return false;
                }
            };

            sorter.setRowFilter(filter);
            pendingTable.setRowSorter(sorter);
            sorter.getSortsOnUpdates();

            // add popup renderer
            pendingTable.addMouseListener(pendingPopupRenderer);
            // The popup renderer listens to mouse moves on the table. The display names registered
            // below must match the column headers, because mouseMoved compares them with
            // table.getColumnName.
            pendingTable.addMouseMotionListener(pendingPopupRenderer);
            pendingPopupRenderer.addColumnName(PendingField.LegSummary.getDisplayName());
            pendingPopupRenderer.addColumnName(PendingField.StatusInfo.getDisplayName());
            // The popup renderer is also installed as the cell renderer of these two columns,
            // which is how it learns which table to query.
            int c = pendingTableModel.getPropertyColumn(PendingField.StatusInfo.propertyName);
            TableColumn tcol = pendingTable.getColumnModel().getColumn(c);
            tcol.setCellRenderer(pendingPopupRenderer);
            c = pendingTableModel.getPropertyColumn(PendingField.LegSummary.propertyName);
            tcol = pendingTable.getColumnModel().getColumn(c);
            tcol.setCellRenderer(pendingPopupRenderer);

            // Scaled 100 by 100 preferred viewport size.
            pendingTable.setPreferredScrollableViewportSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(100)));

            JScrollPane pendingTableScroll = new JScrollPane(pendingTable);
            if (LAFSettings.isNimbusLookAndFeel()) {
                pendingTableScroll.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
            }

            pendingTableScroll.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());

            setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 3dlu"));
            add(pendingTableScroll, "2,2");

            // Selection events come to this view's valueChanged.
            pendingTable.getSelectionModel().addListSelectionListener(this);

            // The font is set after the renderers are installed, so the setFont override sets the
            // row height for it.
            pendingTable.setFont(prefs.getViewFont());

            // Columns are first sized from each field's preferred width; loadLayout may replace
            // these widths later.
            pendingTableModel.initColumnWidths(pendingTable);
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
        }

        public void loadLayout(String name, SettingsData layout) {
            loadLayoutColumns(name, layout);
        }

        public void saveLayout(String name, SettingsData layout) {
            saveLayoutColumns(name, layout);
        }

        /**
         * Stores the column count, then for each view column its property name and current width.
         * convertColumnIndexToModel keeps the property right after the user drags columns: if
         * Status is dragged first, name + ".Column0.PropertyName" holds "status".
         */
        private void saveLayoutColumns(String name, SettingsData layout) {
            TableColumnModel columnModel = pendingTable.getColumnModel();
            String columnName;
            String columnPrefix;
            int numOfColumns = pendingTable.getColumnCount();
            int columnWidth;

            layout.putInt(name + NUM_COLUMNS_LID, numOfColumns);
            for (int c = 0; c < numOfColumns; c++) {
                int modelColumn = pendingTable.convertColumnIndexToModel(c);

                TableColumn tc = columnModel.getColumn(c);
                columnPrefix = name + COLUMN_LID + c;

                columnWidth = tc.getWidth();
                columnName = pendingTableModel.getColumnProperty(modelColumn);

                layout.put(columnPrefix + COLUMN_NAME_LID, columnName);
                layout.putInt(columnPrefix + COLUMN_WIDTH_LID, columnWidth);
            }
        }

        /**
         * A count of 0 or a missing count keeps the default columns. A saved width below 0 or
         * above the scaled 1000 is discarded, and an unknown or unused property is skipped. For
         * example, a saved list of timestamp at 110, status at -5 and an unknown name gives
         * [DateTime, Status] with only timestamp keeping its width. The other used fields are then
         * appended, and Status gets its default of 100.
         */
        private void loadLayoutColumns(String name, SettingsData layout) {
            int numColumns = layout.getInt(name + NUM_COLUMNS_LID, 0);
            if (numColumns > 0) {
                List<PendingField> fields = new ArrayList<>();
                HashMap<String, Integer> widthMap = new HashMap<>();

                for (int i = 0; i < numColumns; i++) {
                    String columnPrefix = name + COLUMN_LID + i;
                    int width = layout.getInt(columnPrefix + COLUMN_WIDTH_LID, -1);
                    String property = layout.get(columnPrefix + COLUMN_NAME_LID);
                    if (width < 0 || width > ScaleUtil.deriveSize(1000))
                        width = -1;

                    PendingField field = null;
                    if (property != null) {
                        field = PendingField.lookupProperty(property);
                    }
                    if (field != null) {
                        fields.add(field);
                        if (width != -1) {
                            widthMap.put(field.getPropertyName(), width);
                        }
                    }
                }

                for (PendingField field : PendingField.getFieldList()) {
                    // Any used field missing from the saved list is appended after the saved
                    // order, with its default width when no saved width exists.
                    if (field.isUsed()) {
                        // if required, append basic fields - usually this is new fields introduced from a prefs file that has not saved it yet
                        if (!fields.contains(field))
                            fields.add(field);

                        // start with default - future maybe remember this with full layout
                        if (!widthMap.containsKey(field.getPropertyName()))
                            widthMap.put(field.getPropertyName(), field.getPreferredWidth());
                    }
                }

                // setColumns followed by a structure change rebuilds the TableColumn objects. That
                // drops the custom cell renderers, which is why the popup renderer is installed
                // again just below.
                pendingTableModel.setColumns(PendingField.getDisplayNames(fields), PendingField.getPropertyNames(fields));
                pendingTableModel.fireTableStructureChanged();

                // the recreated popup columns need the popup renderer again
                for (PendingField popupField : new PendingField[] {PendingField.StatusInfo, PendingField.LegSummary}) {
                    int pc = pendingTableModel.getPropertyColumn(popupField.propertyName);
                    pendingTable.getColumnModel().getColumn(pc).setCellRenderer(pendingPopupRenderer);
                }

                // set preferred widths
                for (int c = 0; c < fields.size(); c++) {
                    // Width index c matches column c because each field in the list is used, so
                    // every entry of fields becomes a column in the same order.
                    PendingField field = fields.get(c);
                    Integer width = widthMap.get(field.getPropertyName());
                    if (width != null) {
                        TableColumn tc = pendingTable.getColumnModel().getColumn(c);
                        tc.setPreferredWidth(width);
                    }
                }
            }
        }

        private class TableMouseListener extends MouseAdapter {
            /**
             * A left double-click opens the builder on the selected row, later on the event
             * thread. Any other click is checked as a popup trigger.
             */
            @Override
            public void mouseClicked(MouseEvent me) {
                if (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1) {
                    SwingUtilities.invokeLater(PendingView.this::createNewUserSpreadAction);
                } else {
                    checkShowPopup(me);
                }
            }

            @Override
            public void mousePressed(MouseEvent me) {
                checkShowPopup(me);
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                checkShowPopup(me);
            }

            /**
             * Pressed, released and clicked all call this, because the event that counts as the
             * popup trigger differs between platforms. The row under the pointer is selected
             * first, so the menu acts on that row.
             */
            private void checkShowPopup(MouseEvent me) {
                if (me.isPopupTrigger() && tablePopupMenu != null) {
                    checkRowSelected(me);
                    updatePopupMenuState();
                    tablePopupMenu.show(me.getComponent(), me.getX(), me.getY());
                }
            }

            /**
             * In single-selection mode the clicked row always becomes the selection. In other
             * modes, without Shift or Ctrl, an existing selection that includes the clicked row is
             * kept and any other click selects just that row. A point outside any row changes
             * nothing.
             */
            private void checkRowSelected(MouseEvent me) {
                Object src = me.getSource();

                if (src instanceof JTable) {
                    JTable table = (JTable) src;
                    int mode = table.getSelectionModel().getSelectionMode();
                    if (mode == ListSelectionModel.SINGLE_SELECTION) {
                        int row = table.rowAtPoint(me.getPoint());
                        if (row >= 0) {
                            table.setRowSelectionInterval(row, row);
                        }
                    } else if (!me.isShiftDown() && !me.isControlDown()) {
                        int row = table.rowAtPoint(me.getPoint());
                        if (row >= 0) {
                            boolean inSelection = false;
                            int[] rows = table.getSelectedRows();
                            for (int row1 : rows) {
                                if (row == row1) {
                                    inSelection = true;
                                }
                            }
                            if (!inSelection) {
                                table.setRowSelectionInterval(row, row);
                            }
                        }
                    }
                }
            }
        }

        // TODO: handle clipboard ownership?
        @Override
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }

    }

    /**
     * Builds columns from the used fields. The 12-hour or 24-hour time format is chosen once here
     * from the order entry default "preference.defaults.displayTime24HourNotation", which falls
     * back to false (12-hour).
     */
    private class PendingTableModel extends ArrayListTableModel<UserSpreadPlusOEMessage> {
        private SimpleDateFormat dateTimeFormatter = dateTime12HourFormat;
        private JTable table;

        public PendingTableModel() {
            setColumns(PendingField.getDisplayNames(), PendingField.getPropertyNames());
            setDefaultEditable(false);

            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            boolean is24HrFormat = defaults.getBooleanProperty(null, "preference.defaults.displayTime24HourNotation", false);
            dateTimeFormatter = is24HrFormat ? dateTime24HourFormat : dateTime12HourFormat;
        }

        void setTable(JTable table) {
            this.table = table;
        }

        @Override
        public void initColumnWidths(JTable table) {
            for (PendingField field : PendingField.getFieldList()) {
                initColumnWidth(table, field);
            }
        }

        /**
         * getPropertyColumn gives a negative index for a field that is not a column, and such a
         * field is skipped. Leg Summary passes 200 and 300, its preferred width and that width
         * plus 100.
         */
        private void initColumnWidth(JTable table, PendingField field) {
            int c = getPropertyColumn(field.getPropertyName());
            if (c >= 0) {
                NSwingUtils.setColumnPreferredWidth(table, c, field.getPreferredWidth(), field.getPreferredWidth() + 100);
            }
        }

        /**
         * A timestamp of 0 leaves the time cell null and blank. A property name no branch knows
         * also gives null.
         */
        @Override
        protected Object getPropertyValue(UserSpreadPlusOEMessage spreadPlus, String property) {
            Object value = null;

            if (PendingField.DateTime.getPropertyName().equals(property)) {
                long stamp = spreadPlus.getRequestTimestamp();
                if (stamp != 0) {
                    value = dateTimeFormatter.format(new Date(stamp));
                }
            } else if (PendingField.ClientID.getPropertyName().equals(property)) {
                value = spreadPlus.getClientRefID();
            } else if (PendingField.RequestID.getPropertyName().equals(property)) {
                value = spreadPlus.getRequestID();
            } else if (PendingField.DatafeedID.getPropertyName().equals(property)) {
                value = spreadPlus.getDatafeedID();
            } else if (PendingField.Status.getPropertyName().equals(property)) {
                value = spreadPlus.getStatusDisplay();
            } else if (PendingField.StatusInfo.getPropertyName().equals(property)) {
                value = spreadPlus.getStatusInfo();
            } else if (PendingField.LegSummary.getPropertyName().equals(property)) {
                value = spreadPlus.getLegsSummary();
            } else if (PendingField.UserNote.getPropertyName().equals(property)) {
                value = getUserNote(spreadPlus);
            }

            return value;
        }

        @Override
        protected void setPropertyValue(UserSpreadPlusOEMessage obj, String property, Object value) {
        }

        /**
         * Finds the first wrapper whose client ref ID matches, ignoring case, sets its note and
         * refreshes that model row. With no match nothing changes.
         */
        public void setUserNoteUpdated(String clientRefId, String note) {
            List<UserSpreadPlusOEMessage> list = getObjectListNoCopy();
            int mrow = 0;
            for (UserSpreadPlusOEMessage spreadPlus : list) {
                if (spreadPlus.getClientRefID().equalsIgnoreCase(clientRefId)) {
                    spreadPlus.getSpread().setUserNote(note);
                    fireTableRowsUpdated(mrow, mrow);
                    break;
                }
                mrow++;
            }
        }

        /**
         * The note comes from the first of three sources that gives one: the spread's own note,
         * then the history cache by client ref ID, then the name cache by subscribe symbol. When
         * all three are empty or null the note is "". A spread with no note of its own but a
         * cached note for its client ref ID shows the cached note.
         */
        private String getUserNote(UserSpreadPlusOEMessage spreadPlus) {
            String note = spreadPlus.getSpread().getUserNote();
            if (note == null || note.isEmpty()) {
                UserSpreadHistoryCache cache = UserSpreadHistoryCache.getSingleton();
                note = cache.getUserNote(spreadPlus.getClientRefID());
                if (note == null || note.isEmpty()) {
                    UDSNameADCache nameCache = UDSNameADCache.getSingleton();
                    note = nameCache.getUdsNameForSymbol(spreadPlus.getSubscribeSymbol());
                    if (note == null) note = "";
                }
            }

            return note;
        }
    }

    /**
     * The first flag decides whether a field becomes a column. ClientID is false, so every list
     * and lookup below leaves it out, and UserNote depends on
     * UserSpreadConstants.UDS_NAME_NOTE_ENABLED. The number is the default preferred column width.
     */
    private enum PendingField {
        DateTime(                            true, "Time-Date", "timestamp", 110),
        LegSummary(                          true, "Leg Summary", "legSummary", 200),
        ClientID(                            false, "Client ID", "clientId", 70),
        RequestID(                           true, "Request ID", "requestId", 100),
        DatafeedID(                          true, "Datafeed ID", "datafeedId", 130),
        Status(                              true, "Status", "status", 100),
        StatusInfo(                          true, "Status Info", "statusInfo", 300),
        UserNote(                            UserSpreadConstants.UDS_NAME_NOTE_ENABLED, "UDS Name/Note", "userNote", 200);

        private final boolean isUsed;
        private final String displayName;
        private final String propertyName;
        private final int preferredWidth;

        PendingField(boolean defaultField, String displayName, String propertyName, int prefWidth) {
            this.isUsed = defaultField;
            this.displayName = displayName;
            this.propertyName = propertyName;
            this.preferredWidth = prefWidth;
        }

        public boolean isUsed() {
            return isUsed;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public int getPreferredWidth() {
            return  preferredWidth;
        }

        /**
         * Declaration order gives the default column order. The display-name and property-name
         * lists stay parallel because both apply the same filter to the same input.
         */
        public static List<String> getDisplayNames() {
            ArrayList<String> list = new ArrayList<>();
            for (PendingField field : PendingField.values()) {
                if (field.isUsed())
                    list.add(field.getDisplayName());
            }
            return list;
        }

        /**
         * Keeps the caller's order and drops unused fields, matching getPropertyNames(fields) so
         * that names and properties line up.
         */
        public static List<String> getDisplayNames(List<PendingField> fields) {
            ArrayList<String> list = new ArrayList<>();
            for (PendingField field : fields) {
                if (field.isUsed())
                    list.add(field.getDisplayName());
            }
            return list;
        }

        public static List<String> getPropertyNames() {
            ArrayList<String> list = new ArrayList<>();
            for (PendingField field : PendingField.values()) {
                if (field.isUsed())
                    list.add(field.getPropertyName());
            }
            return list;
        }

        public static List<String> getPropertyNames(List<PendingField> fields) {
            ArrayList<String> list = new ArrayList<>();
            for (PendingField field : fields) {
                if (field.isUsed())
                    list.add(field.getPropertyName());
            }
            return list;
        }

        /**
         * Used fields in declaration order. loadLayoutColumns uses it to append any field missing
         * from a saved layout.
         */
        public static List<PendingField> getFieldList() {
            ArrayList<PendingField> list = new ArrayList<>();
            for (PendingField field : PendingField.values()) {
                if (field.isUsed())
                    list.add(field);
            }
            return list;
        }

        /**
         * Case-insensitive match on the property name. Null or empty input, and names of unused
         * fields, return null.
         */
        public static PendingField lookupProperty(String property) {
            PendingField foundField = null;
            if (property != null && !property.isEmpty()) {
                for (PendingField field : PendingField.values()) {
                    if (field.isUsed() && property.equalsIgnoreCase(field.getPropertyName())) {
                        foundField = field;
                        break;
                    }
                }
            }

            return foundField;
        }
    }

    /**
     * Colors are read from the LAF settings for every cell, so a color scheme change shows on the
     * next repaint. Each cell is left aligned and uses the table's font.
     */
    private static class PendingCellRenderer extends DefaultTableCellRenderer {
        private Color fgColor;
        private Color bgColor;
        private Color fgColorSelected;
        private Color bgColorSelected;

        private Font tableFont = null;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {

            // Striping follows the view row, so rows hidden by the filter do not break the
            // alternation. Row 0 gives (0+1)%2 = 1 and uses the odd color; row 1 gives 0 and uses
            // the even color.
            initColors(table, row);

            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (comp instanceof JLabel) {
                JLabel label = (JLabel) comp;
                label.setHorizontalAlignment(SwingConstants.LEFT);
            }

            if (isSelected) {
                comp.setForeground(fgColorSelected);
                comp.setBackground(bgColorSelected);
            } else {
                comp.setForeground(fgColor);
                comp.setBackground(bgColor);
            }

            Font font = table.getFont();
            setTableFont(font);
            comp.setFont(font);


            return comp;
        }

        private void setTableFont(Font font) {
            if (tableFont == null || !tableFont.equals(font)) {
                tableFont = font;
            }
        }

        private void initColors(JTable table, int row) {
            this.fgColor = LAFSettings.getColorScheme().getForegroundColor();
            this.bgColor = (row + 1) % 2 == 0 ? LAFSettings.getColorScheme().getBackgroundColorEven() : LAFSettings.getColorScheme().getBackgroundColorOdd();

            this.fgColorSelected = LAFSettings.getSelectedTextFgColor();
            this.bgColorSelected = LAFSettings.getSelectedTextBgColor();
        }
    }

    /**
     * Acts as both cell renderer and mouse listener. Rendering records the table, and mouse moves
     * over a registered column show the full cell text in a popup. activeRow and activeCol hold
     * the cell whose popup is open, so moving inside one cell does not rebuild it.
     */
    private static class PendingPopupRenderer extends PendingCellRenderer implements MouseListener, MouseMotionListener {
        private final PopupFactory factory =  PopupFactory.getSharedInstance();
        private int          activeCol = 0;
        private int          activeRow = 0;
        private JTable       table     = null;
        private Popup        popup     = null;
        private HashSet<String>     columnNames = new HashSet<String>();

        private PendingPopupRenderer() {
            super();
        }

        public void addColumnName(String columnName) {
            columnNames.add(columnName);
        }

        /**
         * Each render call records the table that mouseMoved and createPopup query.
         */
        public Component getTableCellRendererComponent(JTable tab, Object val, boolean isSel, boolean hasFoc, int row, int col) {
            table = tab;
            return super.getTableCellRendererComponent(tab, val, isSel, hasFoc, row, col);
        }

        public void mouseClicked(MouseEvent event)  {}
        /**
         * Resetting both to -1 makes the first move after entering the table count as a new cell.
         */
        public void mouseEntered(MouseEvent event)  {
            activeCol = -1;
            activeRow = -1;
        }
        /**
         * Leaving the table hides any open popup.
         */
        public void mouseExited(MouseEvent event)   {
            if (popup != null) {
                popup.hide();
                popup = null;
            }

        }
        public void mousePressed(MouseEvent event)  {}
        public void mouseReleased(MouseEvent event) {}

        public void mouseDragged(MouseEvent event) {}

        /**
         * Column and row are view indices, which is what getColumnName and getValueAt take.
         * Leaving every cell hides the popup and resets the active cell. Entering a new cell hides
         * the old popup, and a new one is shown only for String values in registered columns.
         * Exceptions are printed, not thrown.
         */
        public void mouseMoved(MouseEvent event) {
            int col = table.columnAtPoint(event.getPoint());
            int row = table.rowAtPoint(event.getPoint());
            if ((col >= 0 && row >= 0) && (col < table.getColumnCount() && row < table.getRowCount())) {
                if (col != activeCol || row != activeRow) {
                    if (popup != null) {
                        popup.hide();
                        popup = null;
                    }
                    activeCol = col;
                    activeRow = row;

                    try {
                        String columnName = table.getColumnName(col);
                        if (columnNames.contains(columnName)) {
                            Object cellValue = table.getValueAt(row, col);
                            if (cellValue instanceof String) {
                                String value = (String) cellValue;
                                popup = createPopup(columnName, value, event.getXOnScreen(), event.getYOnScreen());
                                popup.show();
                            }
                        }
                    } catch(Exception e) {
                        UserSpreadUtils.printException(e);
                    }
                }
            } else {
                if (popup != null) {
                    popup.hide();
                    popup = null;
                }
                activeCol = -1;
                activeRow = -1;
            }
        }

        /**
         * Uses the table font, or the theme font when none is available. The column name is shown
         * in brackets above the text. HudFrame builds the visual, and ILFrame places it from the
         * content size so the popup fits near the pointer.
         */
        private Popup createPopup(String columnName, String text, int x, int y) {
            Font font = null;
            if (table != null)
                font = table.getFont();
            if (font == null)
                font =  LAFSettings.getThemeFont();

            NLabel title = new NLabel("[ " + columnName + " ]");
            title.setFont(font);

            NLabel info = new NLabel(text);
            info.setFont(font);

            JPanel contentPanel = new JPanel(new FormLayout("3dlu, center:[80dlu,default]:grow, 3dlu", "3dlu, default, 5dlu, default, 5dlu"));
            contentPanel.add(title,"2,2");
            contentPanel.add(info, "2,4");

            HudFrame hudFrame = HudFrame.getVisualRepresentation(contentPanel, x, y);

            Point popupLoc = ILFrame.getLocationForPopup(x, y, hudFrame.getContentPane().getSize());

            return factory.getPopup(this, hudFrame.getContentPane(), popupLoc.x, popupLoc.y);
        }
    }

    /**
     * Null or empty text leaves the system clipboard untouched. The owner is passed to setContents
     * and is notified when its contents are replaced.
     */
    static void postToClipboard(String text, ClipboardOwner owner) {
        if (text != null && text.length() > 0) {
            StringSelection stringSelection = new StringSelection(text);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, owner);
        }
    }

    /**
     * The button's text comes from the action and gets one trailing space. qaName becomes the
     * component name, and the foreground uses the toolbar color.
     */
    static JButton createButton(String qaName, Action action) {
        GridButton gridButton = new GridButton("");
        JButton button = gridButton.getComponent();
        button.setAction(action);
        button.setText(button.getText() + " ");
        button.setName(qaName);
        button.setForeground(LAFSettings.getToolBarFgColor());

        return button;
    }
}
