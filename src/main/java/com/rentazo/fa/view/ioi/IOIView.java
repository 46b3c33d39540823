/*
 * Hosts the IOI table window: a toolbar with a symbol field, a link button, quantity, broker and
 * group search panels, and Search and Clear buttons sits above an IOITablePanel. The preferences
 * that drive the table's IOISubCollection filter live here too: sectors, brokers, exchanges, a
 * message type mask and an IOIGroupList. The constructor builds the widgets and then starts the OE
 * connection. OEAuthenticationHandler's connectionOpened and connectionExists callbacks run
 * initEventListeners, which registers the message, group, pending and service-status listeners
 * once and pushes the preferences into the filter. Preference setters only record changes and
 * raise the *Changed flags, and applySearchChanges later rebuilds the filter when any flag is set.
 * Incoming data goes to IOIViewMessageHandler for service status and the broker and sector lists,
 * while the table's two notify listeners decide whether to open the notify dialog or the
 * escalation dialog.
 */
package com.rentazo.fa.view.ioi;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedEvent;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.ExchangeSelectionUtil;
import com.rentazo.fa.data.ioi.IOICollection;
import com.rentazo.fa.data.ioi.IOIConstants;
import com.rentazo.fa.data.ioi.IOIFilter;
import com.rentazo.fa.data.ioi.IOISubCollection;
import com.rentazo.fa.data.ioi.PendingIOIMessageListener;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandler;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandlerFactory;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldCalendar;
import com.rentazo.fa.data.ioi.message.IOIFieldString;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.ioi.message.IOIMessageFactory;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.OEPendingSymbolFilter;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.GroupListEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.ioi.IOIActionListener;
import com.rentazo.fa.event.ioi.IOIEvent;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.ioi.notify.ClonedTableProperties;
import com.rentazo.fa.view.ioi.notify.IOINotifyDialog;
import com.rentazo.fa.view.ioi.notify.IOINotifyListener;
import com.rentazo.fa.view.ioi.notify.IOINotifyViewDialog;
import com.rentazo.fa.view.ioi.notify.IOISubscriberPreDialog;
import com.rentazo.fa.view.ioi.preferences.IOIGroupEntry;
import com.rentazo.fa.view.ioi.preferences.IOIGroupList;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each interface is served by one member here: symbolChanged for the symbol field,
 * getLinked/setLinked for LinkedComponent, pendingListChanged for PendingIOIMessageListener and
 * updateGlobalGroup for GlobalGroupResultListener.
 */
public class IOIView
        extends View
        implements SymbolTextFieldChangedListener, LinkedComponent, PendingIOIMessageListener, GlobalGroupResultListener {
    /**
     * Named loggers are used rather than class-based ones: view events go to IOI.View, and the
     * received broker and sector list messages go to IOI.Message at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger("IOI.View");
    private static final Logger msgLog = LoggerFactory.getLogger("IOI.Message");

    // resources
    private static final ResourceHandler stringBundle = IOIFrame.stringBundle;
    /**
     * Both bundles are shared with IOIFrame, and every string below is read from them once, when
     * the class loads.
     */
    private static final ResourceHandler resourceBundle = IOIFrame.resourceBundle;
    private static final String SEARCH_STRING = resourceBundle.getString("IOI_Search");
    private static final String CLEAR_STRING = resourceBundle.getString("IOI_Clear");
    private static final String CONNECTION_ERROR = resourceBundle.getString("IOIConnectionError");
    private static final String CONNECTION_MESSAGE = resourceBundle.getString("IOIConnectionMessage");
    private static final String OE_CONNECTED_TITLE = resourceBundle.getString("IOIOEConnectedTitle");
    private static final String OE_DISCONNECTED_TITLE = resourceBundle.getString("IOIOEDisconnectedTitle");

    /**
     * Serves as the default for system property and settings lookups, and as the text that
     * doSymbolFilter treats as no symbol.
     */
    private static final String EMPTY_STRING = "";

    // default groups in ioi preferences
    private static final String BROKER = resourceBundle.getResourceString("IOI_Broker_Title");
    /**
     * Display titles of the static preference groups; setGroupNotify compares group entry names to
     * these case-insensitively and swaps in the matching type string declared below.
     */
    private static final String INTERNAL = resourceBundle.getResourceString("IOI_Internal_Title");
    private static final String WEB = resourceBundle.getResourceString("IOI_Web_Title");
    private static final String ADVERTISE = resourceBundle.getResourceString("IOI_Advertise_Title");
    private static final String ACTIONABLE = resourceBundle.getResourceString("IOI_Actionable_Title");

    // discrete type strings
    private static final String BROKER_TYPE = IOIConstants.IOI_BROKER_TYPE_STRING;
    /**
     * IOINotifyMessageHandler compares these type strings, case-insensitively, with a message's
     * field 618; ACTIONABLE_TYPE also lets escalation accept any message for which isActionable is
     * true.
     */
    private static final String INTERNAL_TYPE = IOIConstants.IOI_INTERNAL_TYPE_STRING;
    private static final String WEB_TYPE = IOIConstants.IOI_WEB_TYPE_STRING;
    private static final String ADVERTISE_TYPE = IOIConstants.IOI_TRADE_AD_TYPE_STRING;
    private static final String ACTIONABLE_TYPE = IOIConstants.IOI_ACTIONABLE_TYPE_STRING;

    /**
     * Suffixes appended to the window name to form settings keys, and indexed entries also append
     * the list index; for name "W", the third sector is stored under "WIOISectorName2".
     */
    private static final String SYMBOL_STRING_LID = "Symbol";
    private static final String IOI_GROUP_LID = "IOIGroups";
    private static final String IOI_NUM_SECTOR_LID = "IOINumSector";
    private static final String IOI_SECTOR_NAME_LID = "IOISectorName";
    private static final String IOI_NUM_BROKER_LID = "IOINumBroker";
    private static final String IOI_BROKER_NAME_LID = "IOIBrokerName";
    private static final String IOI_BROKERS_SHOW_LID = "IOIBrokersShow";
    private static final String IOI_BROKERS_DISPLAY_LID = "IOIBrokersDisplay";
    private static final String IOI_SECTORS_SHOW_LID = "IOISectorsShow";
    private static final String IOI_SECTORS_DISPLAY_LID = "IOISectorsDisplay";
    private static final String IOI_MSG_TYPES_LID = "IOIMsgTypes";
    private static final String IOI_UNRESOLVED_LID = "IOIUnresolved";
    private static final String IOI_PREFERRED_SYMBOL_LID = "IOIPreferredSymbol";
    private static final String IOI_NUM_EXCHANGE_LID = "IOINumExchange";
    private static final String IOI_EXCHANGE_LID = "IOIExchange";
    private static final String IOI_ALL_EXCHANGE_LID = "IOIExchangeAll";
    private static final String HIDE_TOOLS_LID = "HideTools";

    /**
     * Keys that pair the InputMap entries with the ActionMap entries set up in initKeyEvents.
     */
    private static final String ENTER_KEY_ACTION = "EnterKeyAction";
    private static final String CONSOLE_KEY_ACTION = "ConsoleKeyAction";
    private static final String JUMP_KEY_DOWN = "JumpKeyDown";
    private static final String JUMP_KEY_UP = "JumpKeyUp";
    private static final String CLEAR_KEY_ACTION = "ClearKeyAction";

    // for laying out the tool bar
    private static final int GAP_SIZE = 4;

    /**
     * Suffixes under which the three search panels store their own layout entries, appended to the
     * window name in loadLayout and saveLayout.
     */
    private static final String BROKERQ_LID = ".brokerq";
    private static final String QWATCHQ_LID = ".qwatchq";
    private static final String SIZEQ_LID = ".sizeq";

    // widgets
    private SymbolTextField symbolTextField;
    private NColoredButton startSearch;
    private NColoredButton clearSearch;
    private JPanel mainPanel;
    private IOITablePanel ioiTablePanel;

    /**
     * The size panel has no action listener, so its string is read only when another trigger runs
     * doSymbolFilter; the broker and group panels refilter on their own actions.
     */
    private IOISearchPanel sizeQuery;
    private IOISearchPanel brokerQuery;
    private IOISearchPanel qwatchQuery;
    /**
     * These are held in fields so that doClearSymbol can detach and then reattach the same
     * listener instances around clearing the search strings.
     */
    private ActionListener brokerListener;
    private ActionListener qwatchListener;

    // current properties
    private Font currentFont;
    /**
     * initView takes this snapshot right after the table is built, before loadLayout can change
     * the columns, and getDefaultColumnList returns it.
     */
    private IOIFieldHeader[] defaultColumnList;

    // listener to respond to ioi events
    private final IOIViewMessageHandler ioiListener = new IOIViewMessageHandler();

    // ioi preferences
    private final List<IOIField> completeSectorList = new ArrayList<IOIField>();  // complete list of sectors
    /**
     * Not final: setSelectedSectors swaps in a new list when the selection changes, so a reference
     * obtained earlier from getUserSectorList then points at the old list. loadLayout instead
     * clears and refills it in place.
     */
    private List<IOIField> userSectorList = new ArrayList<IOIField>();                    // sectors checked off by user

    /**
     * Final and refilled in place when the sector or broker list message arrives, so a reference
     * from getCompleteBrokerList keeps seeing the newest contents.
     */
    private final List<IOIField> completeBrokerList = new ArrayList<IOIField>(); // complete list of brokers
    private List<IOIField> userBrokerList = new ArrayList<IOIField>();                    // brokers checked off by user

    /**
     * Starts as a mutable copy of ExchangeSelectionUtil.DEFAULT_LIST, wrapped in an ArrayList so
     * that loadLayout can clear it and isExchangeListChanged can sort it.
     */
    private List<ExchangeCode> userExchangeList = new ArrayList<ExchangeCode>(Arrays.asList(ExchangeSelectionUtil.DEFAULT_LIST)); // exchanges checked off by user

    /**
     * Holds two kinds of keys: symbol display strings from notify-enabled groups, and message type
     * strings from static groups. IOINotifyMessageHandler compares types case-insensitively by
     * iterating, but looks up symbols with an exact contains.
     */
    private final Set<String> groupNotifyLookup = new HashSet<String>();      // list of symbols lookup for enabling group notification
    private IOIGroupList ioiGroupList = new IOIGroupList();
    /**
     * Passed to IOIFilter.setMsgTypesFilter and cloned into the notify dialog. 55 is also the
     * fallback that loadLayout uses when the key is missing.
     */
    private int msgTypes = 55;                              // message types to filter

    private boolean showBrokers = false;
    private boolean showSectors = false;
    private boolean displayAllBrokers = true;
    private boolean displayAllSectors = true;
    private boolean unresolvedTrade = false;
    private boolean preferredSymbolSAC = false;
    /**
     * Set only by setGroupNotify, when a PENDING group entry has notify enabled; it gates both
     * pendingListChanged and the pending check in the notify handler.
     */
    private boolean pendingPopup = false;
    /**
     * Starts false, but loadUserExchangeLayout falls back to true when the layout has no entry for
     * it.
     */
    private boolean displayAllExchanges = false;

    /**
     * getNotifyInstance creates this lazily, and cleanup disposes of it and sets it back to null.
     */
    private volatile IOINotifyViewDialog ioiNotify;

    /**
     * Set once, at the end of the first connected initEventListeners call. Until then,
     * doSymbolFilter(SymbolData) does nothing and loadLayout skips its deferred filter refresh.
     */
    private volatile boolean ioiViewInitialized = false;
    /**
     * Set when the broker list message arrives; once it is true, initEventListeners no longer
     * requests the broker and sector lists.
     */
    private volatile boolean haveBrokerList = false;
// broker list has changed flag

    boolean brokerListChanged = false;
// sector list has changed flag

    boolean sectorListChanged = false;
// message type filter has changed

    boolean msgTypesChanged = false;
// exchange list has changed flag

    boolean exchangeListChanged = false;
    /**
     * Installed on the global KeyboardFocusManager, which keeps a reference to it, so cleanup must
     * remove it or it keeps dispatching keys to a disposed view.
     */
    private KeyEventDispatcher tableKeyEventDispatcher;

    private final OEAuthenticationHelper oeAuthenticationHelper;
    /**
     * The same instance is given to startConnection and to removeOEListener in cleanup.
     */
    private final OEAuthenticationHandler oeAuthenticationHandler = new OEAuthenticationHandler();
    /**
     * Removed from the keyboard focus manager in cleanup only when it is non-null.
     */
    private PropertyChangeListener propertyChangeListener;
    /**
     * Keyed by group name, so that removeDynamicListListeners detaches exactly the listener added
     * for each global or customer-field group; a second put for the same name replaces the stored
     * listener.
     */
    private final HashMap<String, DynamicListListener> dynamicListListenersMap = new HashMap<>();

    /**
     * The portfolio subscription in doSymbolFilter is added with this listener and later removed
     * with it.
     */
    private final IOISymbolChangeListener ioiSymbolChangedListener = new IOISymbolChangeListener();
    /**
     * The symbol currently subscribed through the portfolio; it is replaced or cleared on every
     * doSymbolFilter(String) call.
     */
    private SymbolData currentSymbolData = null;

    /**
     * Created in initEventListeners and registered under "ServerMessage"; cleanup unregisters it
     * and sets it to null.
     */
    private IOIServiceUpDownListener ioiServiceUpDownListener;

    /**
     * construct the IOI View: build the components and start the order entry connection.
     */
    public IOIView() {
        // initComponents must run first, because initView reads the table's headers and the Search
        // button's height. The connection is started last, since its callbacks reach
        // initEventListeners, which uses the table.
        initComponents();
        initView();

        // OEAuthenticationHandler receives the connection callbacks; connectionOpened and
        // connectionExists both queue initEventListeners.
        oeAuthenticationHelper = OEAuthenticationHelper.getInstance();
        oeAuthenticationHelper.registerRefresh(this);
        oeAuthenticationHelper.startConnection(this, oeAuthenticationHandler);

        log.debug("Initialized IOI View");
    }

    /**
     * return the IOI message currently selected in the table.
     */
    public IOIMessage getSelectedIOIMessage() {
        // Delegates to the table, so the result is whatever row the table has selected.
        return ioiTablePanel.getSelectedIOIMessage();
    }

    /**
     * indicate whether the ioi handler is connected, showing the error dialog if it isn't and silent is false.
     */
    public static boolean isIOIServiceAvailable(boolean silent) {
        // The handler is chosen by whether the master user has feature 51 enabled, the same choice
        // made in initEventListeners, cleanup and handleConnectionReset; when there is no handler,
        // this reports disconnected.
        boolean connected = false;

        IOIMessageHandler handler = IOIMessageHandlerFactory.getHandler(UserData.getMasterUser().isFeatureEnabled(Integer.valueOf(51)));
        if (handler != null)
            connected = handler.isConnected();

        // The dialog is raised only when disconnected and silent is false; the no-argument
        // overload passes true, so it never shows the dialog.
        if (!connected && !silent)
            showConnectionErrorDialog();

        return connected;
    }
    
    /**
     * indicate whether the ioi handler is connected, without showing the error dialog.
     */
    public static boolean isIOIServiceAvailable() {
        return isIOIServiceAvailable(true);
    }
    
    /**
     * on the swing thread, show the connection error dialog for SAC, otherwise ask the window
     * manager to authenticate to the OE server.
     */
    public static void showConnectionErrorDialog() {
        // Queued with invokeLater, so this may be called from any thread and the dialog or
        // authentication still runs on the Swing thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Under SAC the message lists primary and secondary host:port taken from system
                // properties, which are empty when unset. With only IOIHost=h1 and IOIPort=9000
                // set, the text ends with "- h1 : 9000", a newline and "-  : ".
                if (CompanyBrand.isSAC()) {
                    String primaryHost = System.getProperty("IOIHost", EMPTY_STRING);
                    String primaryPort = System.getProperty("IOIPort", EMPTY_STRING);
                    String secondaryHost = System.getProperty("SecIOIHost", EMPTY_STRING);
                    String secondaryPort = System.getProperty("SecIOIPort", EMPTY_STRING);

                    StringBuffer connectionMsg = new StringBuffer(CONNECTION_MESSAGE);
                    connectionMsg.append("- ");
                    connectionMsg.append(primaryHost);
                    connectionMsg.append(" : ");
                    connectionMsg.append(primaryPort);
                    connectionMsg.append("\n");
                    connectionMsg.append("- ");
                    connectionMsg.append(secondaryHost);
                    connectionMsg.append(" : ");
                    connectionMsg.append(secondaryPort);

                    JOptionPane.showMessageDialog(AllApplet.getAllApplet(), connectionMsg.toString(), CONNECTION_ERROR, JOptionPane.ERROR_MESSAGE);
                } else {
                    // Outside SAC no dialog appears; the window manager is asked to authenticate
                    // to the OE server instead.
                    WindowManager.authenticateToOEServer();
                }
            }
        });
    }

    /**
     * once the ioi handler is connected, set up the listeners for ioi messages, group changes, pending
     * ioi's and service status, then update the account and user name filters.
     */
    private void initEventListeners() {
        // Does nothing while there is no connected handler. Each connect callback calls this
        // again, so listener setup happens on the first connected call.
        IOIMessageHandler handler = IOIMessageHandlerFactory.getHandler(UserData.getMasterUser().isFeatureEnabled(Integer.valueOf(51)));
        if (handler != null && handler.isConnected()) {
            // This guard keeps listeners from being added twice when several connectionOpened or
            // connectionExists callbacks arrive.
            if (!ioiViewInitialized) {                    // only want to do this stuff once
                handler.addIOIListener(ioiListener);

                // Both lists are requested until the broker list has been received; receiving the
                // sector list alone does not stop the requests.
                if (!haveBrokerList) {
                    IOIMessage msg = IOIMessageFactory.createBrokerListRequest();
                    handler.sendMessage(msg);
                    msg = IOIMessageFactory.createSectorListRequest();
                    handler.sendMessage(msg);
                }

                addGroupEventRegistryListeners();

                // Passing true makes the table wait for a global refresh before the filtered data
                // is fetched.
                initDataFilter(true);

                IOICollection.getInstance().addPendingListener(this);

                // set up the service watchdog
                ioiServiceUpDownListener = new IOIServiceUpDownListener(this);
                EventRegistry.addListener("ServerMessage", ioiServiceUpDownListener);
    
                // Set only after every registration above, so the Swing runnables gated on it
                // never run against a half-initialized view.
                ioiViewInitialized = true;
            }

            // These run on every connected call, reconnects included, unlike the one-time block
            // above.
            IOICollection.getInstance().updateAccountFilter();
            IOICollection.getInstance().updateUserNamesFilter();
        }
    }

    /**
     * called by the ioi collection when the pending ioi's change.  when pending popups are enabled
     * the pending messages are added to the notify dialog.
     */
    @Override
    public void pendingListChanged(Collection<IOIMessage> pendingSymbolIOIs) {
        // Ignored unless a pending group has notify enabled; the incoming collection can also
        // contain messages whose isPending is false, and these are dropped.
        if (pendingPopup) {
            ArrayList<IOIMessage> pendingList = new ArrayList<IOIMessage>();
            for (IOIMessage message : pendingSymbolIOIs) {
                if (message.isPending())
                    pendingList.add(message);
            }

            // An empty result opens no dialog; otherwise getNotifyInstance makes the dialog
            // visible before the list is added.
            if (pendingList.size() > 0) {
                new InvokeSwing<ArrayList<IOIMessage>>(pendingList) {
                    public void run() {
                        ArrayList<IOIMessage> pendingList = getData();

                        IOINotifyDialog notifyDialog = getNotifyInstance();
                        notifyDialog.addMessageList(pendingList);
                    }
                }.invoke();
            }
        }
    }

    /**
     * save the default column headers, size the search panels to the button height and set up
     * the key bindings.
     */
    private void initView() {
        // Read before any layout is loaded, so these are the table's initial headers.
        defaultColumnList = ioiTablePanel.getColumnHeaders();

        // The three search panels are capped at the Search button's preferred height so the
        // toolbar row stays even.
        int height = startSearch.getPreferredSize().height;
        sizeQuery.setMaxHeight(height);
        brokerQuery.setMaxHeight(height);
        qwatchQuery.setMaxHeight(height);

        initKeyEvents();
    }

    /**
     * layout the gui for the view: the tool bar on top and the ioi table in the center.
     */
    private void initComponents() {
        // The toolbar is built before the table, which is then placed in the center of the same
        // main panel below it.
        setLayout(new BorderLayout());

        mainPanel = new JPanel(new BorderLayout());

        initToolBar();

        // The table is handed the view itself at construction.
        ioiTablePanel = new IOITablePanel(this);

        // register a listener to respond to notify requests
        ioiTablePanel.addNotifyListener(new IOINotifyMessageHandler());
        // Every message added to the table reaches both listeners: the first decides whether the
        // notify popup opens, the second checks escalation against pending orders.
        ioiTablePanel.addNotifyListener(new IOIEnhancedNotifyMessageHandler());
        mainPanel.add(ioiTablePanel, BorderLayout.CENTER);
        add(mainPanel, BorderLayout.CENTER);

        // The overridden setFont runs here with the table already built, so the theme font reaches
        // both the view and the table.
        setFont(FontList.getThemeFont());
    }

    /**
     * bind the enter, clear, jump and console keys and install the key event dispatcher.
     */
    private void initKeyEvents() {
        // Enter anywhere inside the toolbar runs doSymbolFilter with the field's current subscribe
        // string; the Search button additionally commits the typed text first.
        ActionMap actionMap = toolBar.getActionMap();
        actionMap.put(ENTER_KEY_ACTION, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doSymbolFilter();
            }
        });

        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        InputMap inputMap = toolBar.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(keyStroke, ENTER_KEY_ACTION);

        // The clear action is bound on the view itself and triggered by Escape or Delete anywhere
        // in the window, because of WHEN_IN_FOCUSED_WINDOW below.
        actionMap = getActionMap();
        actionMap.put(CLEAR_KEY_ACTION, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                doClearSymbol();
            }
        });

        // Ctrl with either the normal or the keypad arrow maps to the same jump key names.
        KeyStroke jumpKeyDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK);
        KeyStroke jumpKeyKpDown = KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, KeyEvent.CTRL_MASK);
        KeyStroke jumpKeyUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK);
        KeyStroke jumpKeyKpUp = KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, KeyEvent.CTRL_MASK);
        KeyStroke clearKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        KeyStroke clearKeyAlt = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

        inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(jumpKeyDown, JUMP_KEY_DOWN);
        inputMap.put(jumpKeyKpDown, JUMP_KEY_DOWN);
        inputMap.put(jumpKeyUp, JUMP_KEY_UP);
        inputMap.put(jumpKeyKpUp, JUMP_KEY_UP);
        inputMap.put(clearKey, CLEAR_KEY_ACTION);
        inputMap.put(clearKeyAlt, CLEAR_KEY_ACTION);

        // Ctrl+Alt+back quote, on key press, is bound while focus is inside the table to an action
        // that does nothing, so the table takes no other action for that keystroke.
        KeyStroke consoleKey = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false);
        inputMap = ioiTablePanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(consoleKey, CONSOLE_KEY_ACTION);

        actionMap = ioiTablePanel.getActionMap();
        actionMap.put(CONSOLE_KEY_ACTION, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // do nothing
            }
        });

        // The dispatcher sees every key event in the application and filters by focus owner
        // itself.
        tableKeyEventDispatcher = new IOIKeyEventDispatcher();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tableKeyEventDispatcher);
    }

    /**
     * build the tool bar with the symbol field, link button, search panels and buttons.
     */
    private void initToolBar() {
        // Assigns the view's toolBar, which initKeyEvents, saveLayout and the key dispatcher use
        // afterwards.
        toolBar = new ToolBar(this);
        toolBar.setFloatable(false);

        JLabel label = new JLabel(stringBundle.getString("Symbol_lbl"));
        toolBar.add(label);

        symbolTextField = new SymbolTextField();
        symbolTextField.setName("field.symbol");
        // With fire-on-lost-focus, leaving the field also reports the symbol through
        // symbolChanged.
        symbolTextField.setFireOnLostFocus(true);
        symbolTextField.addSymbolTextFieldChangedListener(this);
        symbolTextField.setRequestFocusEnabled(true);
        symbolTextField.setSelectAllOnFocusGained(true);

        // The editor is detached from its own key events; IOIKeyEventDispatcher calls keyReleased
        // on it directly whenever the editor owns the focus.
        final SymbolTextField.SymbolComboBoxEditor editor = (SymbolTextField.SymbolComboBoxEditor) symbolTextField.getKeyListener();
        editor.removeKeyListener(editor);

        toolBar.add(symbolTextField);
        toolBar.addSeparator();

        LinkButton linkButton = new LinkButton(this);
        linkButton.setName("link.ioi");
        toolBar.add(linkButton, true);

        // The field is given the toolbar and the link button; getLinked and setLinked later reach
        // the link value through this field.
        symbolTextField.setToolBar(toolBar);
        symbolTextField.setLinkButton(linkButton);

        sizeQuery = new IOISearchPanel(IOISearchPanel.IOIFilterType.QUANTITY);
        sizeQuery.setOpaque(false);

        brokerQuery = new IOISearchPanel(IOISearchPanel.IOIFilterType.BROKER);
        brokerQuery.setOpaque(false);
        // The broker and group panels refilter on their actions; doClearSymbol depends on these
        // two fields to detach the same instances.
        brokerQuery.addActionListener(brokerListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSymbolFilter();
            }
        });

        qwatchQuery = new IOISearchPanel(IOISearchPanel.IOIFilterType.QWATCH);
        qwatchQuery.setOpaque(false);
        qwatchQuery.addActionListener(qwatchListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSymbolFilter();
            }
        });
        
        startSearch = new NColoredButton(SEARCH_STRING);
        startSearch.setName("button.search");
        startSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The raw editor text is read because it may not yet be committed; setText commits
                // it before the filter runs.
                String symbolString = ((JTextField) symbolTextField.getKeyListener()).getText();
                symbolTextField.setText(symbolString, true, true);
                doSymbolFilter();
            }
        });

        clearSearch = new NColoredButton(CLEAR_STRING);
        clearSearch.setName("button.clear");
        clearSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing leaves focus on the Clear button, so focus is sent back to the symbol
                // field.
                doClearSymbol();
                symbolTextField.requestFocus();
            }
        });

        // Fixed GAP_SIZE struts separate the size, broker, group, Search and Clear controls,
        // followed by the resource tools.
        toolBar.add(Box.createHorizontalStrut(GAP_SIZE));
        toolBar.add(sizeQuery);
        toolBar.add(Box.createHorizontalStrut(GAP_SIZE));
        toolBar.add(brokerQuery);
        toolBar.add(Box.createHorizontalStrut(GAP_SIZE));
        toolBar.add(qwatchQuery);
        toolBar.add(Box.createHorizontalStrut(GAP_SIZE));
        toolBar.add(startSearch);

        toolBar.add(Box.createHorizontalStrut(GAP_SIZE));
        toolBar.add(clearSearch);

        toolBar.add(Box.createHorizontalStrut(GAP_SIZE));
        toolBar.addResourceTools(resourceBundle, "IOIToolBar");

        toolBar.updateFont();
        mainPanel.add(toolBar, BorderLayout.NORTH);
    }

    /**
     * push the broker, sector, exchange and message type settings into the sub collection filter
     * and refresh the data.
     */
    private void initDataFilter(boolean newWindow) {
        // Only a new window or a reset connection waits for the global refresh; loadLayout's
        // deferred call passes false.
        if (newWindow)
            ioiTablePanel.waitForGlobalRefresh();

        // The sub collection is keyed by the table panel, which cleanup unregisters.
        IOISubCollection subCollection = IOICollection.getInstance().getSubCollection(ioiTablePanel);
        IOIFilter filter = subCollection.getFilter();

        // Each list is sent together with its display-all flag; applySearchChanges repeats these
        // four calls after clearing the table.
        filter.setBrokerFilter(getUserBrokerList(), getDisplayAllBrokers());
        filter.setSectorFilter(getUserSectorList(), getDisplayAllSectors());
        filter.setExchangeFilter(getUserExchangeList(), getDisplayAllExchanges());
        filter.setMsgTypesFilter(getMsgTypes());

        // Refresh and Filter
        subCollection.getFilteredData();
    }

    /**
     * on the swing thread, apply the symbol filter for the symbol currently in the symbol field.
     */
    private void doSymbolFilter() {
        // Queued so the field is read on the Swing thread; the null check covers a runnable that
        // runs after cleanup has set the field to null.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String symbolSubscribeString;
                if (symbolTextField != null) {
                    symbolSubscribeString = symbolTextField.getCurrentSubscribeString();
                    doSymbolFilter(symbolSubscribeString);
                }
            }
        });
    }

    /**
     * subscribe to the given symbol, replacing the previous subscription, and apply the toolbar
     * filter for it.  an empty symbol applies the filter without a symbol.
     */
    private synchronized void doSymbolFilter(String symbolSubscribeString) {
        // Synchronized so that concurrent callers never hold two subscriptions. The previous
        // symbol's listener is removed before the new one is added, leaving at most one registered
        // per view.
        if (currentSymbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currentSymbolData, ioiSymbolChangedListener);
            currentSymbolData = null;
        }

        // A null or empty string applies the toolbar filter with a null symbol, so only the
        // broker, group and size strings take effect.
        if (symbolSubscribeString != null && !symbolSubscribeString.isEmpty()) {
            SymbologyInfo symInfo = new SymbologyInfo(symbolSubscribeString);
            ArrayList<FieldID> extraFieldsNeeded = null;
            // Under SAC two extra fields are requested with the subscription; other brands pass
            // null.
            if (CompanyBrand.isSAC()) {
                extraFieldsNeeded = new ArrayList<FieldID>();
                extraFieldsNeeded.add(FieldIDList.get(30112, 4));
                extraFieldsNeeded.add(FieldIDList.get(30113, 4));
            }

            // If the portfolio returns null, no filter is applied and currentSymbolData stays
            // null, although the previous subscription has already been dropped.
            currentSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, extraFieldsNeeded, ioiSymbolChangedListener);
            if (currentSymbolData != null)
                doSymbolFilter(currentSymbolData);
        } else
            doSymbolFilter((SymbolData) null);
    }

    /**
     * on the swing thread, apply the toolbar search fields and the given symbol to the table filter.
     */
    private void doSymbolFilter(final SymbolData symbolData) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Before the view is initialized, and after cleanup, this does nothing.
                if (ioiViewInitialized && symbolTextField != null) {
                    // The text is rewritten only when the subscribed string differs from the
                    // field's, for example when a typed symbol resolves to another form.
                    if (symbolData != null && !symbolData.getSubscribedSymbolString().equals(symbolTextField.getCurrentSubscribeString()))
                        symbolTextField.setText(symbolData.getSubscribedSymbolString(), false);

                    symbolTextField.selectAll();

                    // All four toolbar matches are set before applyToolbarFilter, so a single pass
                    // applies them together.
                    ioiTablePanel.setToolbarBrokerMatch(brokerQuery.getSearchString());
                    ioiTablePanel.setToolbarGroupMatch(qwatchQuery.getSearchString());
                    ioiTablePanel.setToolbarSymbolMatch(symbolData);
                    ioiTablePanel.setToolbarQuantityMatch(sizeQuery.getSearchString());
                    ioiTablePanel.applyToolbarFilter();

                    // SAC also refreshes the brokers text for the symbol, which is null when no
                    // symbol is set.
                    if (CompanyBrand.isSAC()) {
                        ioiTablePanel.setSACBrokersText(symbolData);
                    }
                }
            }
        });
    }

    /**
     * clear the symbol and the search fields and reapply the empty filter.  the search panel
     * listeners are detached while clearing.
     */
    private void doClearSymbol() {
        // The broker and group listeners are detached so that clearing their panels cannot trigger
        // their own doSymbolFilter calls; a single queued filter pass follows once all three are
        // cleared.
        symbolTextField.setText(EMPTY_STRING);

        brokerQuery.removeActionListener(brokerListener);
        qwatchQuery.removeActionListener(qwatchListener);
        sizeQuery.clearSearchString();
        brokerQuery.clearSearchString();
        qwatchQuery.clearSearchString();

        doSymbolFilter();

        brokerQuery.addActionListener(brokerListener);
        qwatchQuery.addActionListener(qwatchListener);
    }

    /**
     * responds to a change in the symbol string by applying the symbol filter.
     */
    public void symbolChanged(String newSubscribeSymbol) {
        // Runs the synchronized subscription path on the caller's thread; the filter itself is
        // then queued to the Swing thread.
        doSymbolFilter(newSubscribeSymbol);
    }

    /**
     * release the dialogs, listeners and components of the view.
     */
    public void cleanup() {
        // Teardown order matters: the table, dialog, key dispatcher and symbol field are released
        // first, then handler, collection, registry and group listeners. The fields set to null
        // here make later queued runnables skip their work.
        ioiTablePanel.cleanup();
        if (ioiNotify != null) {
            ioiNotify.dispose();
            ioiNotify = null;
        }

        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tableKeyEventDispatcher);
        tableKeyEventDispatcher = null;

        symbolTextField.removeSymbolTextFieldChangedListener(this);
        symbolTextField.dispose();
        symbolTextField = null;

        toolBar = null;

        // The handler is chosen by feature 51 again, so it matches the one that initEventListeners
        // added ioiListener to, provided the feature has not changed.
        IOIMessageHandler handler = IOIMessageHandlerFactory.getHandler(UserData.getMasterUser().isFeatureEnabled(Integer.valueOf(51)));
        if (handler != null)
            handler.removeIOIListener(ioiListener);

        IOICollection.getInstance().removePendingListener(this);

        IOICollection.getInstance().unregisterSubscriber(ioiTablePanel);

        // This removal and the ServerMessage removal below both pass the view, which is the target
        // both EREventListeners were built with.
        removeGroupEventRegistryListeners();
        removeDynamicListListeners(ioiGroupList);

        if (oeAuthenticationHelper != null) {
            oeAuthenticationHelper.removeOEListener(oeAuthenticationHandler);
        }

        if (propertyChangeListener != null)
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(propertyChangeListener);

        if (ioiServiceUpDownListener != null) {
            EventRegistry.removeListener("ServerMessage", ioiServiceUpDownListener.getTarget());
            ioiServiceUpDownListener = null;
        }

        if (ioiNotify != null)
            ioiNotify.dispose();
    }

    /**
     * read the view settings from the layout.  the basic geometry is handled by super.
     */
    public void loadLayout(String name, SettingsData layout) {
        // The base class restores the basic geometry first; the link value is reset to 0 and then
        // set from the layout after the symbol and font are loaded.
        super.loadLayout(name, layout);
        setLinked(0);

        ioiTablePanel.loadLayout(name, layout);

        String newSymbol = layout.get(name + SYMBOL_STRING_LID);
        setSymbol(newSymbol);

        // Assigned directly rather than through setMsgTypes, so msgTypesChanged is left as it was.
        msgTypes = layout.getInt(name + IOI_MSG_TYPES_LID, 55);

        // A font that fails to load is printed and skipped, leaving the current font in place.
        try {
            Font newFont = layout.getFont(name, FontList.getThemeFont());
            setFont(newFont);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int linkedValue = getLinkedValue(name, layout);
        setLinked(linkedValue);

        // The key has no separator, so name "W" reads "Wshow_toolbar". A missing key keeps the
        // current visibility, and any value other than "true", case-insensitive, hides the
        // toolbar.
        final String showToolbar = layout.get(name + "show_toolbar");
        if (showToolbar != null) {
            if (showToolbar.compareToIgnoreCase("true") == 0) {
                showToolBar();
            } else {
                hideToolBar();
            }
        }

        final String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
        if (hideToolsStr != null) {
            boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
            toolBar.setToolsHidden(hideTools);
        }

        toolBar.loadLayout(name, layout);

        // A new local list shadows the field; setGroupList moves the dynamic listeners onto it,
        // rebuilds the notify lookup and refilters.
        IOIGroupList ioiGroupList = new IOIGroupList();
        ioiGroupList.loadLayout(name + IOI_GROUP_LID, layout);
        setGroupList(ioiGroupList);

        // The three user lists are refilled in place and no *Changed flag is raised; the load
        // helpers also set the show and display-all flags as a side effect.
        userSectorList.clear();
        userSectorList.addAll(loadUserSectorLayout(name, layout));

        userBrokerList.clear();
        userBrokerList.addAll(loadUserBrokerLayout(name, layout));

        userExchangeList.clear();
        userExchangeList.addAll(loadUserExchangeLayout(name, layout));

        setUnresolvedTrade(layout.getBoolean(name + IOI_UNRESOLVED_LID, false));
        setPreferredSymbolSAC(layout.getBoolean(name + IOI_PREFERRED_SYMBOL_LID, false));

        brokerQuery.loadLayout(name + BROKERQ_LID, layout);
        qwatchQuery.loadLayout(name + QWATCHQ_LID, layout);
        sizeQuery.loadLayout(name + SIZEQ_LID, layout);

        // Queued so that every setting above is in place first; before the view is initialized
        // this is skipped, and initEventListeners applies the settings later.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (ioiViewInitialized)
                    initDataFilter(false);
            }
        });
    }

    /**
     * save the view settings to the layout.  the basic geometry is handled by super.
     */
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        ioiTablePanel.saveLayout(name, layout);

        layout.put(name + "Linked", Integer.toString(getLinked()));
        // The current subscribe string is saved, and loadLayout passes it back to setSymbol.
        layout.put(name + SYMBOL_STRING_LID, symbolTextField.getCurrentSubscribeString());
        layout.put(name + IOI_MSG_TYPES_LID, Integer.toString(msgTypes));
        layout.putFont(name, getFont());

        // Written as the literal strings "true" and "false", which the case-insensitive compare in
        // loadLayout reads back.
        if (!isToolBarVisible())
            layout.put(name + "show_toolbar", "false");
        else
            layout.put(name + "show_toolbar", "true");

        boolean hideTools = toolBar.isToolsHidden();
        layout.put(name + HIDE_TOOLS_LID, (hideTools) ? "true" : "false");

        brokerQuery.saveLayout(name + BROKERQ_LID, layout);
        qwatchQuery.saveLayout(name + QWATCHQ_LID, layout);
        sizeQuery.saveLayout(name + SIZEQ_LID, layout);

        // Group entries are stored under the window name plus "IOIGroups", the same key that
        // loadLayout reads.
        IOIGroupList groupList = getGroupList();
        groupList.saveLayout(name + IOI_GROUP_LID, layout);

        saveUserSectorLayout(name, layout);
        saveUserBrokerLayout(name, layout);
        saveUserExchangeLayout(name, layout);
        layout.putBoolean(name + IOI_UNRESOLVED_LID, isUnresolvedTrade());
        layout.putBoolean(name + IOI_PREFERRED_SYMBOL_LID, getPreferredSymbolSAC());
    }

    /**
     * put the initial focus in the symbol text field.
     */
    public void setInitialFocus() {
        symbolTextField.requestFocusInWindow();
    }

    /**
     * Save the sectors layout parameters
     * @param name the name of the window
     * @param layout the layout to save to
     */
    private void saveUserSectorLayout(String name, SettingsData layout) {
        // Writes the count, then one name per index: two sectors give IOINumSector=2,
        // IOISectorName0 and IOISectorName1. Entries above the count left from an earlier save are
        // not read back, because loading stops at the count.
        int numEntries = userSectorList.size();
        layout.putInt(name + IOI_NUM_SECTOR_LID, numEntries);

        for (int index = 0; index < userSectorList.size(); index++) {
            IOIField field = userSectorList.get(index);
            layout.put(name + IOI_SECTOR_NAME_LID + (index), (String) field.getData());
        }

        layout.putBoolean(name + IOI_SECTORS_SHOW_LID, getShowSectors());
        layout.putBoolean(name + IOI_SECTORS_DISPLAY_LID, getDisplayAllSectors());
    }

    /**
     * Load the sectors layout parameters
     * @param name the name of the window
     * @param layout the layout to load from
     */
    private List<IOIFieldString> loadUserSectorLayout(String name, SettingsData layout) {
        // Sets the show and display-all sector flags as a side effect; display-all falls back to
        // true.
        setShowSectors(layout.getBoolean(name + IOI_SECTORS_SHOW_LID, false));
        setDisplayAllSectors(layout.getBoolean(name + IOI_SECTORS_DISPLAY_LID, true));

        ArrayList<IOIFieldString> fieldList = new ArrayList<IOIFieldString>();

        // A missing name is skipped, so the returned list can be shorter than the stored count;
        // entries are built with tag 628, the same tag setSelectedSectors uses.
        int numEntries = layout.getInt(name + IOI_NUM_SECTOR_LID, 0);
        for (int index = 0; index < numEntries; index++) {
            String sectorName = layout.get(name + IOI_SECTOR_NAME_LID + (index));
            if (sectorName != null) {
                IOIFieldString field = new IOIFieldString(628, sectorName);
                fieldList.add(field);
            }
        }

        return fieldList;
    }

    /**
     * Save the user broker selection to the layout.
     */
    private void saveUserBrokerLayout(String name, SettingsData layout) {
        // Same count-then-indexed scheme as the sector list; each broker's data is cast to String,
        // so only string broker fields can be saved.
        int numEntries = userBrokerList.size();
        layout.putInt(name + IOI_NUM_BROKER_LID, numEntries);

        for (int index = 0; index < userBrokerList.size(); index++) {
            IOIField field = userBrokerList.get(index);
            layout.put(name + IOI_BROKER_NAME_LID + (index), (String) field.getData());
        }

        layout.putBoolean(name + IOI_BROKERS_SHOW_LID, getShowBrokers());
        layout.putBoolean(name + IOI_BROKERS_DISPLAY_LID, getDisplayAllBrokers());
    }

    /**
     * Load the user broker selection from the layout.
     */
    private List<IOIFieldString> loadUserBrokerLayout(String name, SettingsData layout) {
        // Also sets the show and display-all broker flags; entries are built with tag 625, which
        // the notify and escalation checks read from messages.
        setShowBrokers(layout.getBoolean(name + IOI_BROKERS_SHOW_LID, false));
        setDisplayAllBrokers(layout.getBoolean(name + IOI_BROKERS_DISPLAY_LID, true));

        ArrayList<IOIFieldString> fieldList = new ArrayList<IOIFieldString>();

        int numEntries = layout.getInt(name + IOI_NUM_BROKER_LID, 0);
        for (int index = 0; index < numEntries; index++) {
            String brokerName = layout.get(name + IOI_BROKER_NAME_LID + (index));
            if (brokerName != null) {
                IOIFieldString field = new IOIFieldString(625, brokerName);
                fieldList.add(field);
            }
        }

        return fieldList;
    }

    /**
     * Save the user exchange selection to the layout.
     */
    private void saveUserExchangeLayout(String name, SettingsData layout) {
        // Exchanges are saved as their integer codes, indexed like the sector and broker lists.
        ExchangeCode exCode;

        int numEntries = userExchangeList.size();
        layout.putInt(name + IOI_NUM_EXCHANGE_LID, numEntries);

        for (int index = 0; index < userExchangeList.size(); index++) {
            exCode = userExchangeList.get(index);
            int code = exCode.getExchangeCodeInt();
            layout.putInt(name + IOI_EXCHANGE_LID + (index), code);
        }

        layout.putBoolean(name + IOI_ALL_EXCHANGE_LID, getDisplayAllExchanges());
    }

    /**
     * Load the user exchange selection from the layout.  unknown exchange codes become the
     * other exchange.
     */
    private List<ExchangeCode> loadUserExchangeLayout(String name, SettingsData layout) {
        // Display-all falls back to true here, although the field itself starts out false.
        setDisplayAllExchanges(layout.getBoolean(name + IOI_ALL_EXCHANGE_LID, true));
        ArrayList<ExchangeCode> exchangeList = new ArrayList<ExchangeCode>();

        int numEntries = layout.getInt(name + IOI_NUM_EXCHANGE_LID, 0);
        for (int index = 0; index < numEntries; index++) {
            // A missing key reads as 0. When getExchangeCode returns null for the value read,
            // OTHER_EXCHANGE is used instead, so the list holds exactly numEntries items.
            ExchangeCode exchange = ExchangeCode.getExchangeCode(layout.getInt(name + IOI_EXCHANGE_LID + (index), 0));
            if (exchange == null)
                exchange = ExchangeSelectionUtil.OTHER_EXCHANGE;

            exchangeList.add(exchange);
        }

        return exchangeList;
    }

    /**
     * Fetch the Linked Value from the Linked Component
     */
    @Override
    public int getLinked() {
        // The link value lives on the symbol field's link button, so this needs the field that
        // cleanup sets to null.
        return symbolTextField.getLinkButton().getLinkedValue();
    }

    /**
     * Set the link value on the link button
     */
    @Override
    public void setLinked(int linked) {
        symbolTextField.getLinkButton().setLinked(linked);
    }

    /**
     * does nothing for this view.
     */
    @Override
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
    }

    /**
     * set the message type mask used to filter the ioi's, flagging whether it changed.
     */
    public void setMsgTypes(int msgTypes) {
        // The flag is reset on every call and reflects only that call: setMsgTypes(7) followed by
        // another setMsgTypes(7) leaves it false.
        msgTypesChanged = false;

        if (this.msgTypes != msgTypes) {
            this.msgTypes = msgTypes;
            msgTypesChanged = true;
        }
    }

    public int getMsgTypes() {
        return msgTypes;
    }

    /**
     * Set the font of the view and the table
     * @param font font to use
     */
    public void setFont(Font font) {
        // The table is null until initComponents builds it, so earlier calls set only the view's
        // font.
        currentFont = font;

        if (ioiTablePanel != null)
            ioiTablePanel.setFont(currentFont);

        super.setFont(currentFont);
    }

    /**
     * Returns the view font, defaulting to the component font
     */
    public Font getFont() {
        // The superclass font is adopted the first time no font has been set.
        if (currentFont == null)
            currentFont = super.getFont();

        return currentFont;
    }

    /**
     * replace the ioi group list, moving the dynamic group listeners from the old list to the new one,
     * and update the search panel, the notify lookup and the filter.
     */
    public void setGroupList(IOIGroupList ioiGroupList) {
        // Listeners are removed from the old list, held in the field, before the swap and then
        // added for the new list. When called with the same list, as groupChanged does, they are
        // removed and re-added.
        removeDynamicListListeners(this.ioiGroupList);

        ioiTablePanel.clearGroupMatcher();
        this.ioiGroupList = ioiGroupList;

        addDynamicListListener(ioiGroupList);

        updateLists(ioiGroupList);
    }


    /**
     * Each entry name is looked up as a GroupList in settings collection 2; only global and
     * customer-field groups have listeners, and each one is removed from the map as it is
     * detached.
     */
    private void removeDynamicListListeners(IOIGroupList ioiGroupList) {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(2);
        List<IOIGroupEntry> groupEntryList = ioiGroupList.getGroupEntryList();
        for (IOIGroupEntry groupEntry : groupEntryList) {
            GroupList groupList = (GroupList) settingsCollection.get(groupEntry.getName());
            if (groupList != null) {
                if (groupList.isGlobalGroup()) {
                    GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
                    if (globalGroup != null) {
                        DynamicListListener listener = dynamicListListenersMap.remove(groupList.getName());
                        if (listener != null) {
                            globalGroup.removeResultListener(listener);
                        }
                    }
                } else if (groupList.isCustomerFieldGroup()) {
                    DynamicListListener listener = dynamicListListenersMap.remove(groupList.getName());
                    if (listener != null) {
                        CustomerFieldGroups.getInstance().removeSymbolListChangedListener(groupList.getCustomerFieldID(), listener);
                    }
                }
            }
        }
    }

    /**
     * A global group missing from the repository is created and registered there, so other users
     * of that name get the same GlobalGroup. Each global or customer-field group gets a fresh
     * listener, keyed by group name.
     */
    private void addDynamicListListener(IOIGroupList ioiGroupList) {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(2);
        List<IOIGroupEntry> groupEntryList = ioiGroupList.getGroupEntryList();
        for (IOIGroupEntry groupEntry : groupEntryList) {
            GroupList groupList = (GroupList) settingsCollection.get(groupEntry.getName());
            if (groupList != null) {
                if (groupList.isGlobalGroup()) {
                    GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
                    if (globalGroup == null) {
                        globalGroup = new GlobalGroup(groupList);
                        GlobalGroupRepository.INSTANCE.addGlobalGroup(groupList.getName(), globalGroup);
                    }
                    if (globalGroup != null) {
                        DynamicListListener listener = new DynamicListListener();
                        dynamicListListenersMap.put(groupList.getName(), listener);
                        globalGroup.addResultListener(listener);
                    }
                } else if (groupList.isCustomerFieldGroup()) {
                    DynamicListListener listener = new DynamicListListener();
                    dynamicListListenersMap.put(groupList.getName(), listener);
                    CustomerFieldGroups.getInstance().addSymbolListChangedListener(groupList.getCustomerFieldID(), listener);
                }
            }
        }
    }

    /**
     * Both callbacks ignore their argument and rebuild from the ioiGroupList field as it stands
     * when the callback fires.
     */
    private class DynamicListListener implements GlobalGroupResultListener, CustomerFieldSymbolListChangedListener {
        /**
         * update the lists when a global group changes.
         * @param groupList the list of symbols in the group
         */
        @Override
        public void updateGlobalGroup(GroupList groupList) {
            updateLists(ioiGroupList);
        }

        /**
         * update the lists when a customer field group changes.
         * @param event list of symbols in the group
         */
        @Override
        public void customerFieldSymbolListChanged(CustomerFieldSymbolListChangedEvent event) {
            updateLists(ioiGroupList);
        }
    }

    /**
     * Hands the list to the group search panel, rebuilds the notify lookup and queues a refilter.
     */
    private void updateLists(IOIGroupList ioiGroupList) {
        qwatchQuery.setGroupList(ioiGroupList);

        setGroupNotify(ioiGroupList);

        doSymbolFilter();
    }

    /**
     * build the lookup of symbols and message types whose ioi's pop the notify dialog, and
     * whether pending ioi's pop it.
     */
    private void setGroupNotify(IOIGroupList ioiGroupList) {
        // Rebuilt from scratch: the lookup is cleared and pendingPopup reset, so a group whose
        // notify was turned off drops out.
        DataSource userData = UserData.getMasterUser();
        SettingsCollection settingsCollection = userData.getSettingsCollection(2);
        List<IOIGroupEntry> groupEntryList = ioiGroupList.getGroupEntryList();

        groupNotifyLookup.clear();
        pendingPopup = false;

        // One SymbologyInfo is reused for every symbol, only to turn each stored string into its
        // display string.
        SymbologyInfo symbologyInfo = new SymbologyInfo();

        for (IOIGroupEntry groupEntry : groupEntryList) {
            if (groupEntry.getShowNotify()) {
                // A name found in the settings collection counts as a symbol group, checked before
                // the STATIC and PENDING types. A static title such as the web title is replaced
                // by WEB_TYPE, and an unmatched static name is added unchanged.
                GroupList groupList = (GroupList) settingsCollection.get(groupEntry.getName());
                if (groupList != null) {
                    Vector<String> symbolList = groupList.getSymbolList();
                    for (String symbolString : symbolList) {
                        // the lookup is keyed by the display string of the symbol
                        symbologyInfo.setSymbologyString(symbolString);
                        String symbolDisplay = symbologyInfo.getDisplayString();
                        groupNotifyLookup.add(symbolDisplay);
                    }

                    log.info("Notify dialog enabled for group: " + groupEntry.getName());
                } else if (groupEntry.getGroupType() == IOIGroupEntry.GroupType.STATIC) {
                    // lookup static group info
                    String groupName = groupEntry.getName();

                    // replace name with ioi type string, user defined names are different
                    // than the internal names.
                    if (groupName.equalsIgnoreCase(BROKER)) {
                        groupName = BROKER_TYPE;
                    } else if (groupName.equalsIgnoreCase(INTERNAL)) {
                        groupName = INTERNAL_TYPE;
                    } else if (groupName.equalsIgnoreCase(WEB)) {
                        groupName = WEB_TYPE;
                    } else if (groupName.equalsIgnoreCase(ADVERTISE)) {
                        groupName = ADVERTISE_TYPE;
                    } else if (groupName.equalsIgnoreCase(ACTIONABLE)) {
                        groupName = ACTIONABLE_TYPE;
                    }

                    groupNotifyLookup.add(groupName);
                    log.info("Notify dialog enabled for group: " + groupName);
                } else if (groupEntry.getGroupType() == IOIGroupEntry.GroupType.PENDING) {
                    pendingPopup = true;
                    log.info("Notify dialog enabled for group: Pending");
                }
            }
        }
    }
    
    /**
     * return the group list that is being matched.
     */
    public IOIGroupList getGroupList() {
        return ioiGroupList;
    }

    /**
     * set the selected sectors and flag whether the selection changed.
     */
    public void setSelectedSectors(String[] selectedSectors, boolean displayAllSectors) {
        // Change detection runs in three steps. A different display-all flag counts as a change;
        // otherwise a different size does; otherwise both lists are sorted and compared. Old
        // [Tech, Energy] and new [Energy, Tech] compare equal, so the old list is kept.
        List<IOIField> newSectorList = new ArrayList<IOIField>();
        sectorListChanged = false;

        for (String selectedSector : selectedSectors) {
            newSectorList.add(new IOIFieldString(628, selectedSector));
        }

        if (getDisplayAllSectors() != displayAllSectors) {
            sectorListChanged = true;
        } else {
            if (selectedSectors.length != userSectorList.size()) {
                sectorListChanged = true;
            } else {
                sectorListChanged = isSectorListChanged(newSectorList);
            }
        }

        // The list is replaced only on change, whereas the display-all flag below is updated on
        // every call.
        if (sectorListChanged)
            userSectorList = newSectorList;

        setDisplayAllSectors(displayAllSectors);
    }

    /**
     * set the selected exchanges and flag whether the selection changed.
     */
    public void setSelectedExchanges(ExchangeCode[] selectedExchanges, boolean displayAllExchanges) {
        // Uses the same three-step change detection as setSelectedSectors, applied to exchange
        // codes.
        List<ExchangeCode> newExchangeList = new ArrayList<ExchangeCode>();
        exchangeListChanged = false;

        for (ExchangeCode exchange : selectedExchanges) {
            newExchangeList.add(exchange);
        }

        if (getDisplayAllExchanges() != displayAllExchanges) {
            exchangeListChanged = true;
        } else {
            if (selectedExchanges.length != userExchangeList.size()) {
                exchangeListChanged = true;
            } else {
                exchangeListChanged = isExchangeListChanged(newExchangeList);
            }
        }

        if (exchangeListChanged)
            userExchangeList = newExchangeList;

        setDisplayAllExchanges(displayAllExchanges);
    }

    /**
     * compare the user sector list with a new list of the same size, sorting both first.
     */
    private boolean isSectorListChanged(List<IOIField> newSectorList) {
        // Sorts the user list in place, which also changes the order saveUserSectorLayout writes.
        // The caller makes sure both lists have the same size, since the loop indexes the new list
        // by the user list's size.
        boolean sectorListChanged = false;

        // sort the two sector lists
        Collections.sort(userSectorList, new Comparator<IOIField>() {
            @Override
            public int compare(IOIField someField, IOIField anotherField) {
                return ((String) someField.getData()).compareTo((String) anotherField.getData());
            }
        });

        Collections.sort(newSectorList, new Comparator<IOIField>() {
            @Override
            public int compare(IOIField someField, IOIField anotherField) {
                return ((String) someField.getData()).compareTo((String) anotherField.getData());
            }
        });

        // compare lists one-by-one
        for (int index = 0; index < userSectorList.size(); index++) {
            String oldSector = (String) userSectorList.get(index).getData();
            String newSector = (String) newSectorList.get(index).getData();

            if (!oldSector.equals(newSector)) {
                sectorListChanged = true;
                break;
            }
        }

        return sectorListChanged;
    }

    /**
     * compare the user exchange list with a new list of the same size, sorting both first.
     */
    private boolean isExchangeListChanged(List<ExchangeCode> newExchangeList) {
        // Sorts both lists by ExchangeCode's natural order and compares them with equals; the
        // sizes are already known to match.
        boolean exchangeListChanged = false;

        // sort the two exchange lists
        Collections.sort(userExchangeList);
        Collections.sort(newExchangeList);

        // compare lists one-by-one
        for (int index = 0; index < userExchangeList.size(); index++) {
            ExchangeCode oldExchange = userExchangeList.get(index);
            ExchangeCode newExchange = newExchangeList.get(index);

            if (!oldExchange.equals(newExchange)) {
                exchangeListChanged = true;
                break;
            }
        }

        return exchangeListChanged;
    }

    /**
     * set the selected brokers and flag whether the selection changed.
     */
    public void setSelectedBrokers(String[] selectedBrokers, boolean displayAllBrokers) {
        // Uses the same three-step change detection as sectors, with broker fields built on tag
        // 625.
        List<IOIField> newBrokerList = new ArrayList<IOIField>();
        brokerListChanged = false;

        for (String selectedBroker : selectedBrokers) {
            newBrokerList.add(new IOIFieldString(625, selectedBroker));
        }

        if (getDisplayAllBrokers() != displayAllBrokers) {
            brokerListChanged = true;
        } else {
            if (selectedBrokers.length != userBrokerList.size()) {
                brokerListChanged = true;
            } else {
                brokerListChanged = isBrokerListChanged(newBrokerList);
            }
        }

        if (brokerListChanged)
            userBrokerList = newBrokerList;

        setDisplayAllBrokers(displayAllBrokers);
    }

    /**
     * compare the user broker list with a new list of the same size, sorting both first.
     */
    private boolean isBrokerListChanged(List<IOIField> newBrokerList) {
        // Sorts the user broker list in place by name before the pairwise compare, and relies on
        // the caller's equal-size check.
        boolean brokerListChanged = false;

        // sort the two broker lists
        Collections.sort(userBrokerList, new Comparator<IOIField>() {
            @Override
            public int compare(IOIField someField, IOIField anotherField) {
                return ((String) someField.getData()).compareTo((String) anotherField.getData());
            }
        });

        Collections.sort(newBrokerList, new Comparator<IOIField>() {
            @Override
            public int compare(IOIField someField, IOIField anotherField) {
                return ((String) someField.getData()).compareTo((String) anotherField.getData());
            }
        });

        // compare lists one-by-one
        for (int index = 0; index < userBrokerList.size(); index++) {
            String oldBroker = (String) userBrokerList.get(index).getData();
            String newBroker = (String) newBrokerList.get(index).getData();

            if (!oldBroker.equals(newBroker)) {
                brokerListChanged = true;
                break;
            }
        }

        return brokerListChanged;
    }

    /**
     * when any of the search settings changed, clear the table and reapply the filter.
     */
    public void applySearchChanges() {
        // changes were made, apply them
        if (brokerListChanged
                || sectorListChanged
                || exchangeListChanged
                || msgTypesChanged) {
            // Runs only when a setter raised a flag. Unlike initDataFilter, it clears the table
            // first and does not wait for a global refresh. The flags stay set until the next call
            // of each setter.
            IOISubCollection subCollection = IOICollection.getInstance().getSubCollection(ioiTablePanel);
            ioiTablePanel.clearTable();

            IOIFilter filter = subCollection.getFilter();
            filter.setBrokerFilter(getUserBrokerList(), getDisplayAllBrokers());
            filter.setSectorFilter(getUserSectorList(), getDisplayAllSectors());
            filter.setExchangeFilter(getUserExchangeList(), getDisplayAllExchanges());
            filter.setMsgTypesFilter(getMsgTypes());

            // Refresh and Filter
            subCollection.getFilteredData();
        }
    }

    /**
     * should broker matches pop the notify dialog
     */
    public void setShowBrokers(boolean showBrokers) {
        this.showBrokers = showBrokers;
    }

    /**
     * match all brokers instead of the user selection
     */
    public void setDisplayAllBrokers(boolean allBrokers) {
        displayAllBrokers = allBrokers;
    }

    /**
     * should sector matches pop the notify dialog
     */
    public void setShowSectors(boolean showSectors) {
        this.showSectors = showSectors;
    }

    /**
     * match all sectors instead of the user selection
     */
    public void setDisplayAllSectors(boolean allSectors) {
        displayAllSectors = allSectors;
    }

    /**
     * match all exchanges instead of the user selection
     */
    public void setDisplayAllExchanges(boolean allExchanges) {
        displayAllExchanges = allExchanges;
    }

    /**
     * should the table allow unresolved trades.  only honored for SAC.
     */
    public void setUnresolvedTrade(boolean inUnresolvedTrade) {
        // Outside SAC the value is forced to false, but the table is told the result on every
        // call.
        if (CompanyBrand.isSAC()) {
            unresolvedTrade = inUnresolvedTrade;
        } else {
            unresolvedTrade = false;
        }

        ioiTablePanel.setTableAllowUnresolved(unresolvedTrade);
    }
    
    /**
     * does the table allow unresolved trades.  always false outside SAC.
     */
    public boolean isUnresolvedTrade() {
        if (CompanyBrand.isSAC()) {
            return unresolvedTrade;
        }

        return false;
    }

    /**
     * use the preferred symbol in the ioi collection.  only honored for SAC.
     */
    public void setPreferredSymbolSAC(boolean preferredSymbol) {
        // Outside SAC the call is ignored entirely; the setting is pushed into IOICollection's
        // static preferred-symbol switch.
        if (CompanyBrand.isSAC()) {
            preferredSymbolSAC = preferredSymbol;
            IOICollection.setDoPreferredSymbolSAC(preferredSymbol);
        }
    }
   
    /**
     * Returns the live list, which is refilled in place whenever the sector list message arrives.
     */
    public List<IOIField> getCompleteSectorList() {
        return completeSectorList;
    }

    /**
     * the contents of the user sector list
     */
    public List<IOIField> getUserSectorList() {
        return userSectorList;
    }

    /**
     * whether all sectors are matched
     */
    public boolean getDisplayAllSectors() {
        return displayAllSectors;
    }

    /**
     * whether all exchanges are matched
     */
    public boolean getDisplayAllExchanges() {
        return displayAllExchanges;
    }

    /**
     * the contents of the user exchange list
     */
    public List<ExchangeCode> getUserExchangeList() {
        return userExchangeList;
    }

    public List<IOIField> getCompleteBrokerList() {
        return completeBrokerList;
    }

    /**
     * the contents of the user brokers list
     */
    public List<IOIField> getUserBrokerList() {
        return userBrokerList;
    }

    /**
     * whether all brokers are matched
     */
    public boolean getDisplayAllBrokers() {
        return displayAllBrokers;
    }

    /**
     * whether broker matches pop the notify dialog
     */
    public boolean getShowBrokers() {
        return showBrokers;
    }

    /**
     * whether sector matches pop the notify dialog
     */
    public boolean getShowSectors() {
        return showSectors;
    }

    /**
     * listen for group list changes and deletes.
     */
    public void addGroupEventRegistryListeners() {
        // Each call registers a new listener; initEventListeners calls it once, inside its
        // one-time block.
        EventRegistry.addListener("GroupListEvent", new GroupListChangedListener(this));
    }

    /**
     * stop listening for group list changes and deletes.
     */
    public void removeGroupEventRegistryListeners() {
        // Removal is keyed by the view, which is the target of the registered
        // GroupListChangedListener.
        EventRegistry.removeListener("GroupListEvent", this);
    }

    /**
     * reapply the group list when one of its groups changed.
     */
    public void groupChanged(GroupList inGroupList) {
        // Only a group in this view's list triggers work; reapplying the same list re-registers
        // its listeners, rebuilds the notify lookup and refilters.
        if (ioiGroupList.containsGroup(inGroupList.getName())) {
            setGroupList(ioiGroupList);
            ioiTablePanel.repaint();
        }
    }

    /**
     * remove a deleted group from the group list and reapply it
     */
    public void groupDeleted(String groupName) {
        // Removes the first entry with the deleted name, then reapplies the list as groupChanged
        // does.
        if (ioiGroupList.containsGroup(groupName)) {
            List<IOIGroupEntry> groupEntryList = ioiGroupList.getGroupEntryList();
            for (IOIGroupEntry groupEntry : groupEntryList) {
                String name = groupEntry.getName();
                if (groupName.equals(name)) {
                    ioiGroupList.removeSymbol(groupEntry);
                    break;
                }
            }

            setGroupList(ioiGroupList);
            ioiTablePanel.repaint();
        }
    }

    /**
     * create the notify dialog if needed, copy the table columns and message types to it and show it.
     */
    public IOINotifyDialog getNotifyInstance() {
        // Every call copies the table's current columns and message mask into the dialog and makes
        // it visible, so calling this shows the dialog.
        if (ioiNotify == null) {
            ioiNotify = new IOINotifyViewDialog(this);
        }

        ClonedTableProperties clonedProperties = new ClonedTableProperties();
        clonedProperties.setColumnList(ioiTablePanel.getColumnHeaders());
        clonedProperties.setMsgTypes(msgTypes);
        ioiNotify.applyClonedProperties(clonedProperties);

        if (!ioiNotify.isVisible())
            ioiNotify.setVisible(true);

        return ioiNotify;
    }

    /**
     * a listener for ioi data: tracks the service status and keeps the broker and sector lists.
     */
    class IOIViewMessageHandler implements IOIActionListener {
        /**
         * notification that a new message has come in
         */
        public void handleIOIMessage(IOIMessage msg) {
            // Only three message ids are handled and all others are ignored. For 535, an OE
            // message whose long field 179 equals 1011 and whose boolean 190 is present reports
            // the service down or up.
            switch (msg.getMsgId()) {
                case 535:
                    OEMessage oeMessage = msg.getOEMessage();
                    if (oeMessage != null) {
                        OEFieldLong serviceTypeField = oeMessage.getLong(179);
                        if (serviceTypeField != null && serviceTypeField.getDataAsInt() == 1011) {
                            OEFieldBoolean serviceAvailable = oeMessage.getBoolean(190);
                            if (serviceAvailable != null) {
                                StringOut.println("---IOI Service3---");
                                if (!serviceAvailable.getBoolean()) {
                                    handleConnectionLost();
                                    StringOut.println("---IOI Service3--- Received Connection Lost---");
                                } else {
                                    handleConnectionReset();
                                    StringOut.println("---IOI Service3--- Received Connection Reset---");
                                }
                            }
                        }
                    }
                    break;

                // Replaces the complete sector list with every field 628 in the message; it does
                // not set haveBrokerList.
                case 1008:
                    completeSectorList.clear();
                    completeSectorList.addAll(msg.getFields(628));
                    msgLog.debug("Received Sector List " + msg.toString());
                    break;

                // The broker list is copied into an array inside the Swing runnable, so the panel
                // receives the list's contents at run time rather than at arrival.
                case 1013:
                    haveBrokerList = true;
                    completeBrokerList.clear();
                    completeBrokerList.addAll(msg.getFields(625));

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            brokerQuery.setBrokerList(completeBrokerList.toArray(new IOIField[completeBrokerList.size()]));
                        }
                    });

                    msgLog.debug("Received Broker List " + msg.toString());
                    break;
            }
        }

        /**
         * clear the table when the connection is lost.
         */
        @Override
        public void handleConnectionLost() {
            // Only the table is cleared; the preferences and subscriptions stay as they are.
            ioiTablePanel.clearTable();
        }

        /**
         * clear the table, request the broker and sector lists and restart the sub collection.
         */
        @Override
        public void handleConnectionReset() {
            // After clearing, both lists are requested again and the sub collection is restarted
            // with a wait for the global refresh.
            ioiTablePanel.clearTable();

            IOIMessageHandler handler = IOIMessageHandlerFactory.getHandler(UserData.getMasterUser().isFeatureEnabled(Integer.valueOf(51)));

            // request broker list
            IOIMessage msg = IOIMessageFactory.createBrokerListRequest();
            handler.sendMessage(msg);

            // request sector list
            msg = IOIMessageFactory.createSectorListRequest();
            handler.sendMessage(msg);

            // re-start the sub collection
            initDataFilter(true);
        }

        @Override
        public void handleIOIEvent(IOIEvent event) {
        }
    }

    /**
     * forwards group list changes and deletes to the view.
     */
    class GroupListChangedListener extends EREventListener {
        /**
         * The view is passed as the target; removeGroupEventRegistryListeners later unregisters by
         * that same object.
         */
        public GroupListChangedListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            if (event instanceof GroupListEvent) {
                doEvent((GroupListEvent) event);
            }
        }

        public void doEvent(GroupListEvent event) {
            // Change events go to groupChanged with the full GroupList, while delete events carry
            // only the group name.
            if (event.isGroupListChangedEvent()) {
                GroupList groupList = event.getGroupList();
                log.debug("GroupListChanged:" + groupList.getName());
                groupChanged(groupList);
            } else if (event.isGroupListDeletedEvent()) {
                groupDeleted(event.getGroupName());
            }
        }
    }

    /**
     * the column headers currently in the table.
     */
    public IOIFieldHeader[] getSelectedColumnList() {
        return ioiTablePanel.getColumnHeaders();
    }

    /**
     * the column headers as they were when the view was created.
     */
    public IOIFieldHeader[] getDefaultColumnList() {
        return defaultColumnList;
    }

    /**
     * sets the column headers of the table
     */
    public void setSelectedColumnList(IOIFieldHeader[] columnList) {
        ioiTablePanel.setColumnHeaders(columnList);
    }

    /**
     * on the swing thread, refresh the ioi data and request the broker and sector lists.  shows the
     * connection error dialog when there is no handler.
     */
    public static void forceRefresh2() {
        // refreshData supplies the handler used for the list requests; a null handler shows the
        // connection error path instead.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                IOIMessageHandler handler = IOICollection.getInstance().refreshData();
                if (handler != null) {
                    // request broker list
                    IOIMessage msg = IOIMessageFactory.createBrokerListRequest();
                    handler.sendMessage(msg);

                    // request sector list
                    msg = IOIMessageFactory.createSectorListRequest();
                    handler.sendMessage(msg);
                } else {
                    showConnectionErrorDialog();
                }
            }
        });
    }
    /**
     * clear the table, refresh the ioi data and restart the sub collection.
     */
    public void forceRefresh() {
        // The table is cleared at once. forceRefresh2's runnable is queued before this method's
        // own, and invokeLater runs them in that order, so the list requests go out before the
        // filter restarts.
        ioiTablePanel.clearTable();
        forceRefresh2();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                IOIMessageHandler handler = IOICollection.getInstance().refreshData();
                if (handler != null) {
                    // re-start the sub collection
                    initDataFilter(true);
                }
            }
        });
    }

    /**
     * routes key events from the tool bar and the table to the symbol editor.
     */
    private class IOIKeyEventDispatcher implements KeyEventDispatcher {
        /**
         * handle unconsumed key events while the focus is in the tool bar or the table.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            // Returning true stops any further dispatch of the event. Only unconsumed events are
            // examined, and only while focus is inside the toolbar or the table.
            boolean consumed = false;

            if (!e.isConsumed()) {
                Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                if (toolBar.isAncestorOf(focusOwner) || ioiTablePanel.isAncestorOf(focusOwner))
                    consumed = handleKeyEvent(e, focusOwner);
            }

            return consumed;
        }

        /**
         * pass key releases to the symbol editor when it has the focus; otherwise, outside the search
         * panels, forward enter, backspace and typed keys to the symbol editor.
         */
        private boolean handleKeyEvent(KeyEvent keyEvent, Component focusOwner) {
            boolean handledEvent = false;
            // When the symbol editor has focus it gets keyReleased for every event type, and false
            // is returned, so normal dispatch continues. Focus inside a search panel also leaves
            // the event alone.
            if (focusOwner instanceof SymbolTextField.SymbolComboBoxEditor) {
                ((SymbolTextField.SymbolComboBoxEditor) focusOwner).keyReleased(keyEvent);
            } else if (focusOwner.getParent() instanceof IOISearchPanel) {
                // do nothing
            } else {
                // With focus elsewhere, for example on the table, Enter moves focus to the symbol
                // editor and replays there, and backspace and typed characters are replayed to the
                // editor. Typing over the table therefore edits the symbol field, and these events
                // are consumed.
                if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
                    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                        SymbolTextField.SymbolComboBoxEditor editor = (SymbolTextField.SymbolComboBoxEditor) symbolTextField.getKeyListener();
                        editor.requestFocus();
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(editor, keyEvent);
                        handledEvent = true;
                    } else if (keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                        SymbolTextField.SymbolComboBoxEditor editor = (SymbolTextField.SymbolComboBoxEditor) symbolTextField.getKeyListener();
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(editor, keyEvent);
                        handledEvent = true;
                    }
                } else if (keyEvent.getID() == KeyEvent.KEY_TYPED) {
                    SymbolTextField.SymbolComboBoxEditor editor = (SymbolTextField.SymbolComboBoxEditor) symbolTextField.getKeyListener();
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(editor, keyEvent);
                    handledEvent = true;
                }
            }

            return handledEvent;
        }
    }

    /**
     * pops the notify dialog for messages matching the broker, sector, type, symbol group or
     * pending settings.
     */
    private class IOINotifyMessageHandler implements IOINotifyListener {
        /**
         * The checks run in order (broker, sector, type, symbol group, pending) and stop at the
         * first match. With showBrokers on, display-all off and a user list of [X], a message
         * whose field 625 is X opens the popup.
         */
        public void messageAdded(IOIMessage newMessage) {
            boolean doNotify = false;

            // --- get broker
            if (showBrokers) {
                IOIField field = newMessage.getField(625);
                if (field != null && field.getDataType() == IOIField.DataType.STRING) {
                    IOIFieldString brokerField = (IOIFieldString) field;
                    String brokerName = brokerField.getData();

                    List<IOIField> fieldList = (getDisplayAllBrokers()) ? getCompleteBrokerList() : getUserBrokerList();
                    for (IOIField userBroker : fieldList) {
                        if (userBroker.getData().equals(brokerName)) {
                            doNotify = true;
                            break;
                        }
                    }
                }
            }

            // --- get sector
            if (!doNotify && showSectors) {
                // The sector list used is the complete list when display-all is on, otherwise the
                // user's selection; names must match exactly.
                IOIField field = newMessage.getField(628);
                if (field != null && field.getDataType() == IOIField.DataType.STRING) {
                    IOIFieldString sectorField = (IOIFieldString) field;
                    String sectorName = sectorField.getData();

                    List<IOIField> fieldList = (getDisplayAllSectors()) ? getCompleteSectorList() : getUserSectorList();
                    for (IOIField userSector : fieldList) {
                        if (userSector.getData().equals(sectorName)) {
                            doNotify = true;
                            break;
                        }
                    }
                }
            }

            // --- get discrete type
            if (!doNotify) {
                // The lookup holds symbols and type strings together, and type names are matched
                // case-insensitively by iterating over it.
                IOIField typeField = newMessage.getField(618);
                if (typeField != null && typeField.getDataType() == IOIField.DataType.STRING) {
                    String typeName = ((IOIFieldString) typeField).getData();

                    for (String groupNotifyName : groupNotifyLookup) {
                        if (groupNotifyName.equalsIgnoreCase(typeName)) {
                            doNotify = true;
                            break;
                        }
                    }
                }
            }

            // check for symbol
            if (!doNotify) {
                // Field 623 is looked up exactly against the display strings that setGroupNotify
                // collected from notify-enabled groups.
                IOIField field = newMessage.getField(623);
                if (field != null && field.getDataType() == IOIField.DataType.STRING) {
                    IOIFieldString symbolField = (IOIFieldString) field;
                    String symbolDisplay = symbolField.getData();
                    if (groupNotifyLookup.contains(symbolDisplay))
                        doNotify = true;
                }
            }

            // --- pending orders
            if (!doNotify) {
                // Pending messages open the popup only when a PENDING group has notify enabled.
                if (pendingPopup && newMessage.isPending()) {
                    doNotify = true;
                }
            }

            // cycle the results last
            if (doNotify) {
                // getNotifyInstance and addMessage run through InvokeSwing, with the message
                // carried as its data.
                new InvokeSwing<IOIMessage>(newMessage) {
                    public void run() {
                        IOIMessage newMessage = getData();
                        StringOut.println("IOI Notify: ");
                        StringOut.println(newMessage.toString());

                        IOINotifyDialog notifyDialog = getNotifyInstance();
                        notifyDialog.addMessage(newMessage);
                    }
                }.invoke();
            }
        }
    }

    /**
     * when escalation is enabled, opens the escalation dialog for recent ioi's of the configured types
     * that match pending orders by side, notional, account and user.
     */
    private class IOIEnhancedNotifyMessageHandler implements IOINotifyListener {
        /**
         * The escalation switch is read from the order entry defaults for every added message;
         * when it is off, nothing is collected.
         */
        public void messageAdded(IOIMessage ioiMessage) {
            Collection<OrderMessage> escalatedPM = new ArrayList<>();

            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            boolean isEscalation = defaults.getBooleanProperty(null, "ioi.is.escalation.", false);
            if (isEscalation) {
                long transTime = 0;
                IOIFieldCalendar field = (IOIFieldCalendar) ioiMessage.getField(629);
                if (field != null) {
                    transTime = field.getData().getTimeInMillis();
                }

                long sysTime = System.currentTimeMillis();
                
                long thirtySec = 30*1000;
                // Only messages stamped within 30 seconds of now qualify. A missing field 629
                // leaves transTime at 0, so the age is huge and the message is skipped. A message
                // 40 seconds old gives 40000 > 30000 and is also skipped.
                if ((sysTime - transTime) <= thirtySec) {
                    List<String> ioiTypelist = new ArrayList<String>();
                    // Types come from a comma-separated setting and are uppercased; an empty
                    // setting yields an empty list, so no message qualifies.
                    String ioiTypeStr = defaults.getProperty(null, "ioi.escalation.group.list", EMPTY_STRING);
                    StringTokenizer st = new StringTokenizer(ioiTypeStr, ",");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        ioiTypelist.add(token.toUpperCase());
                    }

                    String msgType = EMPTY_STRING;
                    IOIField mfield = ioiMessage.getField(618);
                    if (mfield != null) {
                        msgType = mfield.getData().toString();
                    }

                    // A message qualifies when its type is listed, or when the actionable type is
                    // listed and isActionable is true, whatever its type.
                    if (ioiTypelist.contains(msgType.toUpperCase()) || (ioiTypelist.contains(ACTIONABLE_TYPE.toUpperCase()) && ioiMessage.isActionable())) {
                        // Pending orders for the same symbol are gathered first; validateBroker
                        // can reject the whole message before any order is checked.
                        Collection<OrderMessage> pendingMessages = getPendingList(ioiMessage);
                        if (validateBroker(ioiMessage, pendingMessages)) {
                            for (OrderMessage pendingMessage : pendingMessages) {
                                if (validateSide(ioiMessage, pendingMessage)) {
                                    if (validateNotional(ioiMessage, pendingMessage)) {
                                        if (validateAccount(pendingMessage) && validateUser(pendingMessage)) {
                                            escalatedPM.add(pendingMessage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Orders that pass every check are carried with the message into the escalation
            // dialog, built through InvokeSwing.
            if (escalatedPM.size() > 0) {
                TransportObject transportObject = new TransportObject(ioiMessage, escalatedPM);
                new InvokeSwing<TransportObject>(transportObject) {
                    public void run() {
                        TransportObject tObject = getData();
                        StringOut.println("Escalted IOI Notify: ");
                        StringOut.println(tObject.ioiMessage.toString());
                        for (OrderMessage message : tObject.escalated)
                            StringOut.println(message.toString());

                        new IOISubscriberPreDialog(ioiTablePanel, tObject.ioiMessage, tObject.escalated);
                    }
                }.invoke();
            }
        }

        /**
         * Accounts come from a comma-separated setting and are uppercased. An empty setting
         * accepts every order; otherwise field 24, uppercased, must be in the list, so "a" matches
         * the setting "A,B".
         */
        private boolean validateAccount(OrderMessage pendingMessage) {
            boolean validAccount = false;
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            String accountsString = defaults.getProperty(null, "ioi.data.accounts.list", EMPTY_STRING);
            List<String> accounts = new ArrayList<>();
            StringTokenizer st = new StringTokenizer(accountsString, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                accounts.add(token.toUpperCase());
            }

            if (accounts.size() == 0) {
                validAccount = true;
            } else {
                OEFieldString accountField = (OEFieldString) pendingMessage.findField(24);
                if (accountField != null) {
                    if ((accountField.getString() != null) && accounts.contains(accountField.getString().toUpperCase())) {
                        validAccount = true;
                    }
                }
            }
            return validAccount;
        }

        /**
         * An empty default user name list accepts every order; otherwise the order's username must
         * match an entry exactly, case included.
         */
        private boolean validateUser(OrderMessage pendingMessage) {
            boolean validUser = true;
            List<String> userNameList = OEPendingSymbolFilter.getDefaultUserNames();
            if (userNameList.size() > 0) {
                String userName = pendingMessage.getUsername();
                validUser = userNameList.contains(userName);
            }
            return validUser;
        }

        /**
         * Filters the master pending orders by exact symbol equality with the IOI message's
         * symbol.
         */
        private Collection<OrderMessage> getPendingList(IOIMessage ioiMessage) {
            return OEPendingOrdersCollection.getMasterList().getPendingOrders()
                                            .stream()
                                            .filter(m -> m.getSymbol().equals(ioiMessage.getSymbol()))
                                            .collect(Collectors.toList());
        }

        /**
         * Packs the message and its escalated orders into a single object, because InvokeSwing
         * carries one data value.
         */
        class TransportObject {
            IOIMessage ioiMessage;
            Collection<OrderMessage> escalated;

            public TransportObject(IOIMessage ioiMessage, Collection<OrderMessage> escalated) {
                this.ioiMessage = ioiMessage;
                this.escalated = escalated;
            }
        }

        /**
         * Starts valid only if there is at least one pending order. When field 625 is present and
         * any order's destination equals that broker, the whole message is rejected.
         */
        private boolean validateBroker(IOIMessage ioiMessage, Collection<OrderMessage> pendingMessages) {
            boolean valid = pendingMessages.size() > 0;
            IOIField brokerField = ioiMessage.getField(625);
            if (brokerField != null) {
                String broker = brokerField.getData().toString();
                for (OrderMessage message : pendingMessages) {
                    String destination = message.getDestination();
                    if (destination.equals(broker)) {
                        valid = false;
                        break;
                    }
                }
            }
            return valid;
        }

        /**
         * Notional is leaves (field 37) times the currency price (field 61), compared with the
         * "ioi.escalation.leaves" setting. Its fallback is 2,000,000 converted from the default
         * currency to the system currency. With equal currencies, 10000 × 250 = 2,500,000 passes.
         * An unconverted price or any exception yields false.
         */
        private boolean validateNotional(IOIMessage ioiMessage, OrderMessage message) {
            boolean returnValue = false;
            if (message != null) {
                try {
                    long leaves = message.getLongValue(37);
                    OEFieldPrice price = (OEFieldPrice) message.getOEField(61);
                    double value = leaves * price.getCurrencyPrice();
                    String systemCurrency = OEFieldPrice.getSystemCurrency();
                    String usdCurrency = Currencies.getDefaultCurrencyName();
                    double defaultAmount = Currencies.convertCurrency(2000000d, usdCurrency, systemCurrency);

                    OrderEntryDefaults defaults = OESettingsData.getDefaults();
                    Double escalationLeavesAmount = defaults.getDoubleProperty(null, "ioi.escalation.leaves", defaultAmount);

                    if (price.isConverted()) {
                        returnValue = value >= escalationLeavesAmount;
                    } else
                        StringOut.stackTrace("currency symbol not subscribed!");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return returnValue;
        }

        /**
         * The side is parsed from field 619 as an int. Trade types 1 and 99 require side 2, types
         * 2 and 3 require side 1, and any other trade type or a parse failure gives false.
         */
        private boolean validateSide(IOIMessage ioiMessage, OrderMessage pendingMessage) {
            boolean valid = false;
            try {
                IOIField sideField = ioiMessage.getField(619);
                int side = Integer.valueOf(sideField.getData().toString());
                int tradeType = pendingMessage.getTradeType();
                switch (tradeType) {
                    case 1:
                    case 99:
                        valid = (side == 2);
                        break;
                    case 2:
                    case 3:
                        valid = (side == 1);
                        break;
                }
            } catch (Exception e) {
            }
            return valid;
        }

        private boolean validateSymbol(IOIMessage ioiMessage, OEMessage pendingMessage) {
            boolean valid = false;
            try {
                valid = ioiMessage.getSymbol().equals(pendingMessage.getSymbol());
            } catch (Exception e) {
            }
            return valid;
        }
    }

    /**
     * updates the frame title on OE connection changes and sets up the listeners once connected.
     */
    private class OEAuthenticationHandler implements OEConnectionListener {
        /**
         * The title read first is discarded; the title is rebuilt from IOIFrame.TITLE plus the
         * disconnected suffix.
         */
        @Override
        public void connectionClosed() {
            ILFrame parentFrame = View.getParentILFrame(IOIView.this);
            if (parentFrame != null) {
                String title = parentFrame.getTitle();
                title = IOIFrame.TITLE + OE_DISCONNECTED_TITLE;
                parentFrame.setTitle(title);
            }
        }


        /**
         * initEventListeners is queued on the Swing thread, while the title is set on the caller's
         * thread with the server name appended.
         */
        @Override
        public void connectionOpened(String serverConnectionName) {
            log.info("IOI connected to " + serverConnectionName);

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    initEventListeners();
                }
            });

            ILFrame parentFrame = View.getParentILFrame(IOIView.this);
            if (parentFrame != null) {
                String title = parentFrame.getTitle();
                title = IOIFrame.TITLE + OE_CONNECTED_TITLE + serverConnectionName;
                parentFrame.setTitle(title);
            }
        }

        /**
         * Same title as connectionOpened; it also obtains the pending orders collection before
         * queueing initEventListeners.
         */
        @Override
        public void connectionExists(String serverConnectionName) {
            ILFrame parentFrame = View.getParentILFrame(IOIView.this);
            if (parentFrame != null) {
                String title = parentFrame.getTitle();
                title = IOIFrame.TITLE + OE_CONNECTED_TITLE + serverConnectionName;
                parentFrame.setTitle(title);
            }

            OEPendingOrdersCollection.getInstance();

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    initEventListeners();
                }
            });
        }

        @Override
        public void userInfoReceived(OEMessage message) {
        }

        @Override
        public void serviceUpdate(OEMessage message) {
        }
    }

    public boolean getPreferredSymbolSAC() {
        return preferredSymbolSAC;
    }


    @Override
    public void targetChanged(NTarget newTarget) {
    }

    /**
     * reapply the toolbar filter without a symbol when a global group changes.
     */
    @Override
    public void updateGlobalGroup(GroupList groupList) {
        // The toolbar filter is reapplied with a null symbol, which clears the symbol match
        // although the field's text is left unchanged.
        doSymbolFilter((SymbolData) null);
    }


    /**
     * returns the subscribed symbol string of the current symbol, or null if there is none.
     */
    public List<String> getActiveSymbolDataList() {
        // Returns null rather than an empty list when there is no subscribed symbol, and a
        // one-element list otherwise.
        ArrayList<String> retval = null;

        String sdStr = (currentSymbolData == null) ? null : currentSymbolData.getSubscribedSymbolString();
        if (sdStr != null) {
            retval = new ArrayList<String>(1);
            retval.add(sdStr);
        }

        return retval;
    }

    /**
     * Reports change mask 1 and ignores its callbacks; doSymbolFilter adds and removes the
     * portfolio subscription with this instance.
     */
    private class IOISymbolChangeListener implements NSymbolChangedListener {
        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // nothing to do
        }
    }


    /**
     * watches the ioi service status messages and clears or resets the view as the service goes
     * down or up.
     */
    class IOIServiceUpDownListener extends EREventListener {
        /**
         * Mirrors the 535 status handling in IOIViewMessageHandler, but receives it as
         * ServerMessage registry events with message id 8 that carry an OEMessage. It calls the
         * same handleConnectionLost and handleConnectionReset on ioiListener.
         */
        public IOIServiceUpDownListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            if (event instanceof ServerMessageEvent) {
                doEvent((ServerMessageEvent) event);
            }
        }

        public void doEvent(ServerMessageEvent event) {
            if (event.getMessageID() == 8) {
                if (event.getAffectedResource() instanceof OEMessage) {
                    OEMessage message = (OEMessage) event.getAffectedResource();

                    if (message.getID() == 535) {
                        OEFieldLong serviceTypeField = message.getLong(179);
                        if (serviceTypeField != null && serviceTypeField.getDataAsInt() == 1011) {
                            OEFieldBoolean serviceAvailable = message.getBoolean(190);
                            if (serviceAvailable != null) {
                                StringOut.println("---IOI Service4---");
                                if (!serviceAvailable.getBoolean()) {
                                    StringOut.println("---IOI Service4--- Received Connection Lost---");
                                    ioiListener.handleConnectionLost();
                                } else {
                                    StringOut.println("---IOI Service4--- Received Connection Reset---");
                                    ioiListener.handleConnectionReset();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
