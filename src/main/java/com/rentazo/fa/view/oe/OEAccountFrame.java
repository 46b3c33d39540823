/*
 * Abstract base for account windows. Construction sizes the frame, takes the theme font, registers
 * listener objects bound to this frame with EventRegistry for message, service, account-selection
 * and cursor events, and then runs the subclass init; dispose runs deInit, drops the registrations
 * and disposes the frame. It also defines the property key fragments that subclasses use for
 * layout, column, filter, colour, auto-export and P&L settings. Helper methods classify incoming
 * OEMessage objects by message ID and numbered fields, extract account numbers, and decide through
 * isForAccount whether a message belongs to the shown account or account group. The filter and
 * history-range methods work on the ToolBarFilterData that the subclass returns from getFilter.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.util.NCalendar;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * Base class for all Account Views. Basically just keeps all the Account event handlers, open/close/selected updates.
 */
public abstract class OEAccountFrame extends MainFrame implements NeboParent, WindowListener, OEViewUpdateHandler, OEMessageReceivedHandler<OEMessageReceivedEvent>, OEServiceChangedHandler, LinkedComponent {

    /**
     * Per-instance event channel name: the fixed prefix plus the creation time in milliseconds, so
     * each frame gets its own channel for message events.
     */
    protected String frameID = "OEMessageReceivedEvent" + String.valueOf(System.currentTimeMillis());

    private static final String DOT = ".";

    public static final String LAYOUT_ID = "OEAccountF";

    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    protected OEServiceChangedListener serviceChangedListener;
    protected OEViewUpdateListener updateListener;
    protected CursorStateEventListener cursorStateEventListener;

    protected Object semaphore = new Object();

    /**
     * Base size of 992 by 600 is passed through ScaleUtil.deriveSize once, at class load, and then
     * given to the MainFrame constructor.
     */
    private static int frameHeight = ScaleUtil.deriveSize(600);
    private static int frameWidth = ScaleUtil.deriveSize(992);

    protected Font accountFont = FontList.getDefaultFont();

    protected boolean accountLinked = true;

    /**
     * Key fragments start with a dot and are built by concatenation. For example, COLPOSNEW_ID is
     * ".v2.column.positions", which is a different key from COLPOS_ID ".column.positions".
     */
    public static String SHOW_ID = DOT + "showing";
    public static String TAB_ID = DOT + "tab";
    public static String FRAME_ID = DOT + "account" + DOT + "frame";
    public static String COLWIDTH_ID = DOT + "column" + DOT + "widths";
    public static String COLPOS_ID = DOT + "column" + DOT + "positions";
    public static String COLPOSNEW_ID = DOT + "v2" + DOT + "column" + DOT + "positions";
    public static String COLSORTING_ID = DOT + "v2" + DOT + "column" + DOT + "sortColumn";
    public static String COLRENDERER_ID = DOT + "v2" + DOT + "column" + DOT + "renderers";
    public static String COLFORMAT_ID = DOT + "v2" + DOT + "column" + DOT + "format";
    public static String ACCOUNT_ID = DOT + "account" + DOT + "number";
    public static String SPLITPANE_ID = DOT + "splitpane";
    public static String TREE_ROW_ID = DOT + "tree" + DOT + "row";
    public static String TREE_NODE_NAME = DOT + "tree" + DOT + "node" + DOT + "name";
    /**
     * These three font keys have no leading dot, so the ACTION_FONT_* constants below can join
     * them after ACTION_PANEL with an explicit DOT.
     */
    public static String FONT_ID = "font.name";
    public static String FONT_SIZE = "font.size";
    public static String FONT_STYLE = "font.style";

    public static String FILTER_SYMBOL = DOT + "filter" + DOT + "symbol";
    public static String FILTER_REFID = DOT + "filter" + DOT + "refid";
    public static String FILTER_USERNAME = DOT + "filter" + DOT + "username";
    public static String FILTER_LINKED_SYMBOL = DOT + "filter" + DOT + "linked" + DOT + "symbol";
    public static String FILTER_DISABLED = DOT + "filter" + DOT + "disabled";

    public static String TORN_VIEW = DOT + "torn" + DOT + "view";
    public static String ACCOUNT_LINKED = DOT + "account" + DOT + "linking";
    public static String WINDOW_LINKED = DOT + "window" + DOT + "linking";
    /**
     * Evaluates to ".window.linking.out", which is WINDOW_LINKED with a suffix.
     */
    public static final String WINDOW_LINKED_OUT = WINDOW_LINKED + ".out";

    public static final String TOP_ACTION_LID = "TopA";
    public static final String BOTTOM_ACTION_LID = "BottomA";
    public static final String RIGHT_ACTION_LID = "RightA";
    public static final String LEFT_ACTION_LID = "LeftA";
    public static final String ACTION_PANEL_SHOW = DOT + "show";
    public static final String ACTION_PANEL = DOT + "action" + DOT + "panel";
    public static final String ACTION_PANEL_LIST = ACTION_PANEL + DOT + "list";
    /**
     * Composes to ".action.panel.font.name". The list variant below composes to
     * ".action.panel.list.font.name".
     */
    public static final String ACTION_FONT_ID = ACTION_PANEL + DOT + OEAccountFrame.FONT_ID;
    public static final String ACTION_FONT_SIZE = ACTION_PANEL + DOT + OEAccountFrame.FONT_SIZE;
    public static final String ACTION_FONT_STYLE = ACTION_PANEL + DOT + OEAccountFrame.FONT_STYLE;
    public static final String ACTION_FONT_LIST_ID = ACTION_PANEL_LIST + DOT + OEAccountFrame.FONT_ID;
    public static final String ACTION_FONT_LIST_SIZE = ACTION_PANEL_LIST + DOT + OEAccountFrame.FONT_SIZE;
    public static final String ACTION_FONT_LIST_STYLE = ACTION_PANEL_LIST + DOT + OEAccountFrame.FONT_STYLE;

    public static final String ACCOUNT_ROW_FG_POS_PL_COLOR = DOT + "account" + DOT + "row" + DOT + "foreground" + DOT + "pos" + DOT + "pl" + DOT + "color";
    public static final String ACCOUNT_ROW_FG_NEG_PL_COLOR = DOT + "account" + DOT + "row" + DOT + "foreground" + DOT + "neg" + DOT + "pl" + DOT + "color";
    public static final String ACCOUNT_ROW_BG_POS_PL_COLOR = DOT + "account" + DOT + "row" + DOT + "background" + DOT + "pos" + DOT + "pl" + DOT + "color";
    public static final String ACCOUNT_ROW_BG_NEG_PL_COLOR = DOT + "account" + DOT + "row" + DOT + "background" + DOT + "neg" + DOT + "pl" + DOT + "color";
    public static final String ACCOUNT_ROW_FG_COLOR = DOT + "account" + DOT + "row" + DOT + "foreground" + DOT + "color";;
    public static final String ACCOUNT_ROW_BG_COLOR = DOT + "account" + DOT + "row" + DOT + "backgrolund" + DOT + "color";;
    public static final String ACCOUNT_ROW_COLOR_ALL = DOT + "account" + DOT + "row" + DOT + "color" + DOT + "all";
    public static final String ACCOUNT_ROW_COLOR_CUSTOM = DOT + "account" + DOT + "row" + DOT + "color" + DOT + "custom";
    public static final String ACCOUNT_LOG_STATUS = DOT + "account" + DOT + "log" + DOT + "status";

    public static final String AUTO_EXPORT_ON = DOT + "auto.export.on";
    public static final String AUTO_EXPORT_INTERVAL_SELECTED = DOT + "auto.export.interval.selected";
    public static final String AUTO_EXPORT_INTERVAL_SECONDS_SELECTED = DOT + "auto.export.interval.seconds.selected";
    public static final String AUTO_EXPORT_DAILY_SELECTED = DOT + "auto.export.daily.selected";
    public static final String AUTO_EXPORT_INTERVAL = DOT + "auto.export.interval";
    public static final String AUTO_EXPORT_INTERVAL_SECONDS = DOT + "auto.export.interval.seconds";
    public static final String AUTO_EXPORT_DAILY = DOT + "auto.export.daily";
    public static final String AUTO_EXPORT_FILE = DOT + "auto.export.file";
    public static final String AUTO_EXPORT_APPEND = DOT + "auto.export.append";
    public static final String AUTO_EXPORT_FILE_FILTER_ID = DOT + "auto.export.file.filter.id";

    public static final String TAB_NAME = DOT + "tab.name";
    public static final String TAB_VIEW_ID = DOT + "tab.view.id";
    public static final String TAB_VIEW_SIZE = DOT + "tab.view.size";

    /**
     * Unlike the fragments above, these P&L keys are complete names with no leading dot.
     */
    public static final String ACCOUNT_PANDL_LASTPREPOST_BIDASKDURING = "account.view.pandl.lastPrePostBidAskDuring";
    public static final String ACCOUNT_PANDL_BIDSHORT_ASKLONG = "account.view.pandl.bidShortAskLong";
    public static final String ACCOUNT_PANDL_LAST_ONLY = "account.view.pandl.last";
    public static final String ACCOUNT_PANDL_LAST_PLUS_ONLY = "account.view.pandl.last+";
    public static final String ACCOUNT_PANDL_MID_ONLY = "account.view.pandl.mid";

    public static final String POSITION_TREAT_SELL_WITHOUT_AS_SHORT = "position.view.treat.sell.without.as.sort";

    public static final String DOCK_LID = "DockingWindows";
    public static final String HIDE_TOOLS_LID = "HideTools";

    public static final String pendingHistoryRangeKey = "pending.history.range.key";

    /**
     * Boolean.getBoolean reads the system property "turnAccountSortOff" once, at class
     * initialisation. It is true only when that property equals "true", ignoring case.
     */
    public static boolean accountSortOff = Boolean.getBoolean("turnAccountSortOff");

    public OEAccountFrame() {
        // Uses DOCKING_LAYOUT_STATE, an unmodifiable set holding only DockingState.NOT_SET. It is
        // static, so it is initialised before any constructor runs, even though it is declared at
        // the end of the class.
        this(DOCKING_LAYOUT_STATE);
    }

    public OEAccountFrame(Set<DockingState> dockingLayoutState) {
        super("Accounts", frameWidth, frameHeight, dockingLayoutState);
        // Steps run in this order: theme font, close behaviour, event listeners, then
        // constructorInit. Any exception is printed and logged but not rethrown, so a frame can
        // still be built with only part of its setup done.
        try {
            accountFont = LAFSettings.getThemeFont();
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            installListeners();
            constructorInit();
        } catch (Exception e) {
            e.printStackTrace();
            StringOut.printException("OEAccountFrame - exception on init", e);
        }
    }

    /**
     * Hook that subclasses may override to change what runs at the end of construction. By default
     * it only calls init.
     */
    protected void constructorInit() {
        init();
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    public void readHelpURL () {
        // The help link is looked up in helpBundle by LAYOUT_ID, so every account view shares one
        // help entry.
        final String newHelpExtURL = helpBundle.getString(OEAccountFrame.LAYOUT_ID);
        setHelpExtURL(newHelpExtURL);
    }

    public String getFrameID() {
        return frameID;
    }

    public List<Integer> parseStatus(String logstatus){
        // Passes the log status string straight to OrderStatus with the flag set to true and
        // returns the resulting list of status codes.
        return OrderStatus.parseOrderLogStatusString(logstatus, true);
    }


    public boolean isAccountLinked() {
        return accountLinked;
    }

    public void setAccountLinked(boolean linked) {
        accountLinked = linked;
    }

    /**
     * Empty here; subclasses may override it.
     */
    public void setStatus(int status) {
    }

    public void dispose() {
        // deInit runs first, while the listeners are still registered. The registrations are then
        // dropped before MainFrame disposes the window.
        deInit();
        uninstallListeners();
        super.dispose();
    }

    private void installListeners() {
        // Registers five listeners, each on its own channel: this frame's own frameID, the shared
        // "OEMessageReceivedEvent" channel, service changes, account selection and cursor state.
        // Each listener object forwards to this frame's handler methods.
        this.addWindowListener(this);

        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener(getFrameID(), messageListener);

        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);

        updateListener = new OEViewUpdateListener(this, this);
        EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);

        cursorStateEventListener = new CursorStateEventListener(this);
        EventRegistry.addListener("OEAccountCursorStateEvent", cursorStateEventListener);

    }

    protected void uninstallListeners() {
        // Asks the registry to drop this frame on each of the five channels used by
        // installListeners. It then clears three of the listener fields.
        EventRegistry.removeListener(getFrameID(), this);
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
        EventRegistry.removeListener("OEAccountCursorStateEvent", this);
        messageListener = null;
        serviceChangedListener = null;
        updateListener = null;
    }

    /**
     * Called from the base constructor through constructorInit. At that point, field initialisers
     * in the subclass have not yet run, as Java runs the superclass constructor first.
     */
    abstract public void init();

    abstract public void deInit();

    abstract public boolean getColorWholeRow();

    abstract public java.awt.Color getRowBGColor();

    abstract public Color getRowFGColor();

    abstract public OrderEntryDefaults getDefaults();

    abstract public OEMessageAccount getAccount();

    abstract public void setAccount(OEMessage accountInfo);

    abstract public Properties getSettingsProperties();

    abstract public ToolBarFilterData getFilter();

    abstract public void doPrintSelectedPanel();

    abstract public void requestOrderData();

    abstract public void writeSummaryMessage(OEMessage accountInfo);

    abstract public OEFieldsView[] getFieldViewList();

    /**
     * Window-link numbers for incoming and outgoing links, both starting at 1. Only setLinked
     * records that a value was set explicitly, in linkSet.
     */
    protected int linked = 1;
    protected int linkedOut = 1;
    protected boolean linkSet = false;

    public void setLinked(int linked) {
        this.linked = linked;
        linkSet = true;
    }

    public int getLinked() {
        return linked;
    }

    public void setLinkedOut(int linked) {
        this.linkedOut = linked;
    }

    public int getLinkedOut() {
        return linkedOut;
    }

    protected boolean filteredMessage(OEMessage message) {
        // Returns true when the message, wrapped as a table row, matches the current toolbar
        // filter. A true result means the message passes the filter.
        ToolBarFilterData filterData = getFilter();
        return filterData.isMatch(new MessageTableRowAdaptor(message));
    }

    public void windowClosing(WindowEvent e) {
        // Hides the window and posts a ClosedWindow event naming this frame.
        setVisible(false);
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    protected Font getDefaultFont(OrderEntryDefaults defaults) {
        // Asks the defaults for the account font, with the theme font as the fallback argument.
        return defaults.getAccountFont(FontList.getThemeFont());
    }

    protected void setHistoryRange(OrderEntryDefaults defaults) {
        Date historyStart = null;
        // Current time, used as the history start if the stored date cannot be parsed.
        OEFieldDateTime serverStartTimeF = new OEFieldDateTime(System.currentTimeMillis());
        DateFormat df = DateFormat.getDateInstance();
        try {
            // The stored date is parsed with the default-locale date format. The calendar only
            // carries that instant, so historyStart is the parsed Date. On ParseException the
            // current time is used instead.
            final String sDate = defaults.getProperty(null, "oe.key.history.log.start.date");
            final TimeZone tz = TimeZone.getTimeZone("America/New_York");
            final GregorianCalendar startGC = new NCalendar(tz);
            startGC.setTime(df.parse(sDate));
            historyStart = startGC.getTime();
        } catch (ParseException pe) {
            final GregorianCalendar startGC = new NCalendar();
            startGC.setTime(serverStartTimeF.getDate());
            historyStart = startGC.getTime();
        }
        StringOut.println("history date " + historyStart);
        // Start and end are the same instant. For example, a stored date that parses to midnight
        // of one day gives a range under "DefaultHistoryRange" that both begins and ends at that
        // midnight. The info panels are refreshed afterwards.
        this.addHistoryRange("DefaultHistoryRange", historyStart, historyStart);
        updateInfoPanels();
    }

    public void addHistoryRange(String key, Date historyStart, Date historyEnd) {
        // Dates are stored as epoch milliseconds under the given key in the filter's search
        // criteria.
        getFilter().getSearchCriteria().addHistoryRange(key, historyStart.getTime(), historyEnd.getTime());
    }

    public void removeHistoryRange(String key) {
        OrderEntryDefaults defaults = getDefaults();
        ToolBarFilterData oeFilterData = getFilter();
        oeFilterData.getSearchCriteria().removeHistoryRange(key);
        // When the last range is removed, the default range is rebuilt from the settings, so this
        // path never leaves the search criteria empty. Any failure while doing so is logged and
        // ignored.
        if (oeFilterData.getSearchCriteria().getNumberOfRanges() == 0) {
            try {
                setHistoryRange(defaults);
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
    }

    protected void updateInfoPanels() {
    }

    protected void setNumericFormat(OrderEntryDefaults defaults) {
        // Boolean.valueOf(String) gives true only for "true" in any case. A missing or other value
        // turns each option off.
        Boolean useGroupSep = Boolean.valueOf(defaults.getProperty(null, "oe.view.numeric.format.group.separator"));
        Boolean useParenAsNeg = Boolean.valueOf(defaults.getProperty(null, "oe.view.numeric.format.neg.paren"));
        Boolean hideDecimalPrecision = Boolean.valueOf(defaults.getProperty(null, "oe.hide.decimal.precision"));
        OrderEntryDefaults.setNumericFormat(useGroupSep, useParenAsNeg, hideDecimalPrecision);
    }

    // field 245 holds the account type
    protected boolean isOption(OEMessage sourceMessage) {
        // True only when the field is an OEFieldLong holding 2 or 4. A missing field or any other
        // field type gives false.
        OEField field = sourceMessage.findField(245);
        boolean isOption = false;
        if (field instanceof OEFieldLong) {
            int fieldType = ((OEFieldLong) field).getInteger();
            if ((fieldType == 2) || (fieldType == 4)) {
                isOption = true;
            }
        }
        return isOption;
    }

    protected boolean isFutures(OEMessage sourceMessage) {
        // Same field 245 as isOption. True only when it is an OEFieldLong holding 1.
        OEField field = sourceMessage.findField(245);
        boolean isFutures = false;
        if (field instanceof OEFieldLong) {
            int fieldType = ((OEFieldLong) field).getInteger();
            if (fieldType == 1) {
                isFutures = true;
            }
        }
        return isFutures;
    }

    protected boolean isKeepAlive(OEMessage message){
        // True only when the message ID equals 54.
        return (message.getID() == 54);
    }

    protected boolean isOrderTracking(OEMessage message){
        OEField field = message.getType();
        // True only when the message's type field is an OEFieldLong with the value 1.
        if ((field instanceof OEFieldLong) && (((OEFieldLong) field).getInteger() == 1)) {
            return true;
        }
        return false;
    }

    protected boolean isDataChange(int messageID){
        // True only for message ID 72.
        return (messageID == 72);
    }

    protected boolean isMessageMarker(int messageID){
        // True for message IDs 2 and 3.
        return (messageID == 2) || (messageID == 3);
    }

    // field 60 holds the account number
    protected int getAccountNumber(OEMessage message){
        // Returns -1 when no number can be found. Account messages use their own accessor, and any
        // exception from it leaves -1. Other messages are read from field 60, but only when that
        // field is an OEFieldLong.
        int number = -1;
        if (message instanceof OEMessageAccount) {
            try {
                number = ((OEMessageAccount) message).getAccountNumber();
            } catch (Exception e) {
            }
        } else {
            OEField field = message.findField(60);
            if (field instanceof OEFieldLong) {
                number = ((OEFieldLong) field).getInteger();
            }
        }
        return number;
    }

    protected boolean accountGroupContains(int accountNumber) {
        // Scans every field 60 on the currently shown account and stops at the first OEFieldLong
        // whose value equals accountNumber. Non-long fields are skipped.
        Enumeration<OEField> enumeration = getAccount().findFields(60);
        while (enumeration.hasMoreElements()) {
            OEField oeField = enumeration.nextElement();
            if (oeField instanceof OEFieldLong) {
                if (accountNumber == ((OEFieldLong) oeField).getInteger())
                    return true;
            }
        }
        return false;
    }

    /**
     * Cases are checked in order. An equal refID and sub ID that is not a group number matches.
     * Both being zero matches. A group refID matches an equal sub ID, or a zero sub ID whose
     * message account is in the group. For a non-group refID with sub ID 0, messages with ID 55 or
     * 47 always match; any other message matches only if its account number hashes to refID.
     * Example: if refID is 7 and not a group number, sub ID is 0 and the message ID is 10, then
     * the result is true only if OEMessageAccount.hashRefID of the message's account number
     * returns 7.
     */
    protected boolean isForAccount(int refID, int messageSubID, OEMessage message) {
        boolean isForAccount = false;
        if ((refID == messageSubID) && !OEMessageAccountGroup.isGroupAccountNumber(messageSubID)) {
            isForAccount = true;
        } else if (refID == 0 && messageSubID == 0) {
            isForAccount = true;
        } else if (OEMessageAccountGroup.isGroupAccountNumber(refID)) {
            if (refID == messageSubID) {
                isForAccount = true;
            } else if ((messageSubID == 0)) {
                if (accountGroupContains(getAccountNumber(message))) isForAccount = true;
            }
        } else if (messageSubID == 0) {
            if ((message.getID() == 55) || (message.getID() == 47)) {
                isForAccount = true;
            } else {
                // Reassigns only the local parameter; the caller's value is unchanged.
                messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
                if (refID == messageSubID) isForAccount = true;
            }
        }
        return isForAccount;
    }

    /**
     * Inner listener registered on the "OEAccountCursorStateEvent" channel. It passes the cursor
     * state of OEAccountCursorStateEvent objects to the enclosing frame and ignores every other
     * event type.
     */
    public class CursorStateEventListener extends EREventListener {
        public CursorStateEventListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            if (event instanceof OEAccountCursorStateEvent) {
                OEAccountCursorStateEvent cursorEvent = (OEAccountCursorStateEvent) event;
                updateCursorState(cursorEvent.getCursorState());
            }
        }
    }

    public void updateCursorState(int cursorState) {
        // cursorState must be one of the predefined java.awt.Cursor constants.
        // Cursor.getPredefinedCursor throws IllegalArgumentException for any other value.
        setCursor(Cursor.getPredefinedCursor(cursorState));
    }

    abstract public void doPreferences();

    abstract public void doPreferences(String key);

    abstract public void doPreferences(String key, boolean enabled);

    abstract public void clearRowSelections();

    private static final Set<DockingState> DOCKING_LAYOUT_STATE = Collections.unmodifiableSet(EnumSet.of(DockingState.NOT_SET));

}
