/*
 * Builds an account window whose order log, pending, history, open position, closed position and
 * average price tables are tabs in an InfoNode docking tree, beside a summary grid and a pinnable
 * Accounts panel. doInit creates those views, registers them with one OEHistoryReaderX and builds
 * the docking tree. An AccountModel decides which accounts are queried, and its handler passes
 * each change to the reader, the title and the views. Layouts are cached until logon, then
 * loadTheLayout restores columns, filters, colors and the serialized docking tree that saveLayout
 * writes. Server messages reach handleMessage, which sends them to tracking and review windows or
 * to the reader.
 */
package com.rentazo.fa.view.oe;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsSubscription;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontDialog;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.review.frame.ReviewFrames;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;
import net.infonode.tabbedpanel.TabbedPanel;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.event.oe.LogonDoneEvent;
import com.rentazo.fa.event.oe.OEDataUpdateEvent;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.action.ActionToggleButtonPanel;
import com.rentazo.fa.view.oe.preferences.OEAccountPrefs;
import com.rentazo.fa.view.util.NeoAccountWindowMenuUtil;
import java.awt.Insets;
import javax.swing.SwingConstants;
import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.theme.RoundedViewBorder;
import net.infonode.docking.util.DockingUtil;
import net.infonode.gui.colorprovider.FixedColorProvider;
import net.infonode.gui.componentpainter.SolidColorComponentPainter;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.data.oe.connection.SettingsDataHelper;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.oe.renderers.BarGraphCellRenderer;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import net.miginfocom.swing.MigLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OETrackingMessageReceivedEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.listeners.OEFrameKeyListener;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.util.Util;
import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconInfoProvider;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.oe.settings.ProfitAndLossSecurity;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Set;
import net.infonode.gui.componentpainter.RectangleComponentPainter;
import net.infonode.util.FilteredObjectInputStream;
import java.awt.Cursor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Date;
import javax.swing.JFrame;
import net.infonode.docking.properties.DockingWindowProperties;
import java.awt.Container;
import java.util.StringTokenizer;
import javax.swing.JComboBox;
import javax.swing.table.TableCellRenderer;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.analytics.AnalyticsSubscriptionByAccount;
import com.rentazo.fa.data.oe.AnalyticsLogViewItem;
import com.rentazo.fa.data.oe.CustomMDLogViewItem;
import com.rentazo.fa.data.oe.DerivedAnalyticsLogViewItem;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.view.NTabbedPane;
import javax.swing.AbstractAction;
import javax.swing.event.ChangeListener;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import javax.swing.JRootPane;
import net.infonode.docking.OperationAbortedException;

/**
 * tabViews is the working list of tab views, and its index i names every per-tab layout key, such
 * as column widths, sort or auto-export settings. Any reorder done through preserveViewOrder
 * therefore changes which view a saved index points to. viewMapAll and accountViews hold the
 * InfoNode View wrappers around the same components, and the semaphore field used by doInit and
 * initComponents keeps the two from building the frame at the same time.
 */
public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable, Processor,
        OEAccountActionFrame, LogonDoneListener, OEChangeParentOwner, LinkButtonChangedListener, AccountsLayerPinnable,
        HasActiveSymbol {
    /**
     * Same literal that getLayoutID returns; doInit joins it with the default layout id to find
     * this window's stored auto-export flag.
     */
    public static final String LAYOUT_ID = "OEAccountF+";
    /**
     * Ctrl+R is handled in initKeyListeners, which tests KeyEvent.VK_R directly instead of reading
     * this constant.
     */
    public static final char REFRESH_SHORTCUT = 'R';

    public static final long REFRESH_SENT_TIMEOUT = 1000;
    public static final char FIND_ACCOUNT_SHORTCUT = 'F';
    protected static final String COMMA_STRING = ",";
    /**
     * Handler for IdeaLinkBundle strings; the prompt, response and yes/no texts below are read
     * from it once, when the class loads.
     */
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

    // message displayed to user when verifying actions
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources
            .getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");
    /**
     * MessageFormat pattern that doOkClicked fills with the newline-separated names of views left
     * with no selected field.
     */
    private static final String LEAVE_ONE_ITEM_MSG = resources
            .getString("oc.fields.leave.one.item.message");
    // layout parsing and creating information
    private static final String FRAME_ID = ".account.frame+";
    private static final String COLUMN_FORMAT_LID = "FieldFormat";
    // view ids
    private static final String ACCOUNTS_VIEW_ID = "Accounts";
    /**
     * Name passed to findTabWindow when the docking tree is re-read from a saved layout.
     */
    private static final String TAB_WINDOW_ID = "account.views.tab.window";
    private static final String SPLIT_PANE_ID = "split.window";
    private static final String SPLIT_PANE2_ID = "split.window.2";
    /**
     * Width given to the summary header in doInit together with DEFAULT_SUMMARY_HEADER_HEIGHT,
     * before the header goes into the summary grid.
     */
    private static final int DEFAULT_FRAME_WIDTH = 400;
    private static final int DEFAULT_SUMMARY_HEADER_HEIGHT = 40;
    /**
     * Separator in the saved sort string "<columnIndex>:<ascending>", for example "3:true";
     * getAccountWindowColumnSort and setAccountWindowColumnSort write and read the colon as a
     * literal.
     */
    private static final String sortDelimeter = ":";
    /**
     * Called directly at the end of doInit with the tab window as source, so the print controls
     * match the first selected tab without waiting for a real tab change.
     */
    private final AccountTabbedPaneChangeListener tabChangedListener = new AccountTabbedPaneChangeListener();
    /**
     * List of views in the order they appear in the user's most recently loaded layout for this page.
     */
    private final ArrayList<OEAccountView> viewsInLayoutOrder = new ArrayList<OEAccountView>();
    /**
     * Registered on accountModel in doInit and removed in deInit; it reacts to every change of the
     * queried accounts.
     */
    private final AccountModelHandler accountListener = new AccountModelHandler();
    /**
     * The four action panels are built in createActionButtons and saved and loaded under the name
     * suffixes LeftA, RightA, TopA and BottomA.
     */
    protected ActionButtonListPanel leftActionPanel;
    protected ActionButtonListPanel rightActionPanel;
    protected ActionButtonListPanel topActionPanel;
    protected ActionButtonListPanel bottomActionPanel;
    private OEAccountLoadAway oeLDoneAway;
    /** proliferates dashboard, contingent orders, etc. */
    private OESummaryNGridTable gridTable;
    /** proliferates order tracking */
    private OEOrderTrackingFrame orderTrackingFrame;
    /** proliferates execution tracking */
    private OEExecutionTrackingFrame executionTrackingFrame;
    /** proliferates order preview */
    private ReviewFrames reviewFrames;
    /** the frame displayed when showing form with reference id */
    private OEOrderTrackingFrame childTrackingFrame;
    /**
     * Also receives analytics field updates through analyticsListener, which deInit detaches
     * before disposing the view.
     */
    private OEPendingView pendingView; // table to display pending information
    private OEAverageView averageView; // table displaying average information
    private OEClosedPositionsView closPosView;
    /**
     * loadLayout() passes the current font and defaults to this view again after each cached
     * layout load.
     */
    private OEHistoryView historyView;
    private OELogView logView; // table displaying order log information
    /** A member variable cache of the open position view; leave null if open positions view is not present */
    private OEOpenPositionsView openPosView;
    /**
     * Both summary parts are stored in gridTable's savable list, header first, and cleared
     * together by clearSummaryDisplay.
     */
    private OESummaryHeaderView summaryHeader;
    private OESummaryView summaryView;

    /**
     * Vertical split with the Summary view above the tab window; saveLayout stores its divider in
     * pixels of the frame height.
     */
    private SplitWindow splitPane;//the split pane for docking code
    /**
     * Horizontal split with the Accounts view on the left at a quarter of the width; its divider
     * is saved in pixels of the frame width.
     */
    private SplitWindow splitPane2;//the split pane for docking code
    private JPanel prefsPanel;
    /**
     * Top-level view; doInit puts mainPanel inside it and later adds a JLayer around mainPanel,
     * and the toolbar goes to its north edge for frames that do not dock.
     */
    private OEAccountTabbedView mainView = new OEAccountTabbedView(this);
    /**
     * BorderLayout panel holding the root window in its center and, when feature 19 is on, the
     * four action panels on its edges.
     */
    private JPanel mainPanel = new JPanel();

    private OEAccountToolBar toolBar; // toolbar containing buttons for order entry functions
	private TabWindow tabWindow;//the tab window for docking code
	private RootWindow rootWindow;//the root window for docking code
    /**
     * Layout handed to loadLayout before logon; initComponents loads it once the components exist
     * and the frame is logged in.
     */
    private AutoLoadLayoutData autoLoadLayout = null;
    /**
     * Set once by the first doInit; a non-null value tells later doInit calls to run only
     * doReInit.
     */
    private OEAccountTabbedFrame self = null;
    private JMenuBar menuBar;
    private OEAccountMenu accountMenu;
    /**
     * Listener behind the clear-account menu item; intAdminMenu adds it once and removes it when
     * the server no longer allows clearing.
     */
    private ClearAccountActionListener testServerClearAccountAL = null;
    private String linkedSymbolName = null;
    /**
     * Created lazily by getFilter and shared with the reader, so both see the same search
     * criteria.
     */
    private ToolBarFilterData oeFilterData;
  /**
   * Tab views currently undocked into floating windows; the docking listener adds and removes
   * entries, and setState and setVisible apply to their windows as well.
   */
  private final List<OEAccountView> tornViews = new ArrayList<>();
  /**
   * Replaced by a new list in init when logon fails; doInit fills it in the default order log,
   * pending, history, open, closed, average.
   */
  private List<OEAccountView> tabViews = new ArrayList<>();
    /**
     * This frame's copy of the order entry settings; preferences and layouts write into it, and
     * updateLocalDefaultsWithGlobalDefaults copies selected global keys into it.
     */
    private OrderEntryDefaults defaults = null;
    private OEHistoryReaderX reader;
    private OEAccountViewAnalyticsListener analyticsListener;
    /**
     * Every docking view of the frame: the tab views at indices 0 to n-1, then Accounts at n and
     * Summary at n+1.
     */
    private ViewMap viewMapAll = new ViewMap();
    /**
     * Only the tab views, at the same indices they had in tabViews when the root window was built;
     * getCurrentAccountTab and setCurrentAccountTab index into it.
     */
    private ViewMap accountViews = new ViewMap();
    /**
     * Added as super objects of the root window's properties and removed again in deInit, so the
     * themes stop applying to the root.
     */
    private RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
    private NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
    /**
     * Two separate instances are used: this one listens on the tab window, dockingWindowListener
     * on the root window.
     */
    private MyDockingWindowListener dockingTabWindowListener;
    private MyDockingWindowListener dockingWindowListener;
    /**
     * Current analytics subscription; subscribeAnalyticsFields replaces it when the field set or
     * first account changes, and closeFrame releases it.
     */
    private AnalyticsSubscription analyticsSubscription = null;
    private AccountModel accountModel = new AccountModel();
    /** Decorator for indicating that <code>this</code> is a member of the Accounts Layer. */
    private AccountsLayerUI accountsLayerUI;
    /**
     * The four cycle flags are read from preferences in doPreferences and from layout keys in
     * loadLayoutGeneral, and are exposed through the isCycle getters.
     */
    private boolean cycleQtyToOrder = false;
    private boolean cycleContraSideToOrder = false;
    private boolean cycleRefIdToOrder = false;
    private boolean cycleAcctToOrder = false;
    /**
     * Decides whether loadLayout applies a layout at once or caches it in autoLoadLayout until
     * initComponents runs.
     */
    private boolean loggedIn = false;
    /**
     * True when the Select Fields dialog was opened from the summary grid; then the grid is
     * checked in validateCurrentColumnLayout and reloaded on OK.
     */
    private boolean summaryTabShown = true;
    /**
     * False until the first logon-complete message has been handled; it keeps later logons from
     * reloading the cached layout and makes them request data instead.
     */
    private boolean notFirstTime = false;
  private boolean colorWholeRow = true;
    private Color rowFGColor;
    private Color rowBGColor;
    /**
     * The last place changeParentDialog was dismissed
     */
    private Point changeParentLastLocation;
    private String subscribedSymbolString = null;
    /**
     * Fallback source of active symbols in getActiveSymbolList when the toolbar has no subscribed
     * symbol.
     */
    private OEAccountView currentView = null;

    /**
     * Constructor.
     */
    public OEAccountTabbedFrame() {
        super();
        // init creates the reader and tries a blocking logon of up to 15000 ms; when that fails it
        // resets the model, panels and tab views and builds the components without a logon
        // message.
        init();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Constructor.
     */
    public OEAccountTabbedFrame(OEMessage account) throws Exception {
        this();
        // setAccount hands the message to the account model and the reader; getAccount then
        // rebuilds the account message from the model for handleAccountMessage.
        setAccount(account);
        handleAccountMessage(getAccount());
    }

    /**
     * Dispatches menu and toolbar commands by action command text. A failed connection check ends
     * every command here, the font and print commands included.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!ViewUtil.checkAndDisplayOEConnection(this.getFrame())) {
            return;
        }
        String cmd = e.getActionCommand();
        if (cmd.equals(OEAccountMenu.MENU_ITEM_FONT)) {
            // The dialog callback disposes the dialog first and then applies its font; changeFont
            // ignores a null font, so a cancelled choice keeps the old one.
            new FontDialog(self.getFrame(), accountFont, dialogEvent -> {
                FontDialog dialog = (FontDialog) dialogEvent.getSource();
                dialog.dispose();
                changeFont(dialog.getNewFont());
            });
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_REFRESH)) {
            if (accountModel != null) {
                // Re-subscribes to the selected accounts with the forcing flag set to true, as
                // Ctrl+R does with false.
                accountModel.subscribeToSelectedAccounts(this, true);
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_SELECTALL)) {
            if (accountModel != null) {
                // Selects every account the model knows as the query set.
                accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_SELECTNONE)) {
            if (accountModel != null) {
                accountModel.clearQueryAccounts(this);
            }
        }
        else if (cmd.equals(OEAccountMenu.MENU_ITEM_CREATE_GROUP)) {
            accountsLayerUI.createGroup();
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_PRINT)) {
            doPrintSelectedPanel();
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_EXPORT)) {
            doExport();
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_ADDENTRY)) {
            // Each of the entry dialogs is centered on this frame, shown, and brought to the front
            // again on a later pass of the event queue.
            OEAccountAddEntry oeAddEntry = new OEAccountAddEntry(this.getFrame());
            try {
                oeAddEntry.initComponents();
                oeAddEntry.setAccount(getAccount());
                ViewUtil.centerDialogOnParentFrame(oeAddEntry, this);
                oeAddEntry.setVisible(true);
                SwingUtilities.invokeLater(() -> oeAddEntry.toFront());
            } catch (Exception e1) {
                StringOut.printException(e1);
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_OPTIONSDONEAWAY)) {
            OEAccountOptionsDoneAway oeODoneAway = new OEAccountOptionsDoneAway(this.getContentPane());
            try {
                oeODoneAway.setAccount(this.getAccount());
                ViewUtil.centerDialogOnParentFrame(oeODoneAway, this);
                oeODoneAway.setVisible(true);
                SwingUtilities.invokeLater(() -> oeODoneAway.toFront());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_DONEAWAY)) {
            OEAccountDoneAway oeDoneAway = new OEAccountDoneAway(this.getContentPane());
            try {
                oeDoneAway.initComponents();
                oeDoneAway.setAccount(getAccount());
                ViewUtil.centerDialogOnParentFrame(oeDoneAway, this);
                oeDoneAway.setVisible(true);
                SwingUtilities.invokeLater(() -> oeDoneAway.toFront());
            } catch (Exception ex) {
                StringOut.printException(ex);
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_LOADDONEAWAY)) {
            // A null file result skips the import.
            String fileData = ViewUtil.fileDialog(mainView);
            if (fileData != null) {
                DoneAwayImporter.INSTANCE.importData(mainView, fileData);
            }
        }
        else if (cmd.equals(OEAccountMenu.MENU_ITEM_FOCUS_SYMBOL_TEXT) && !cmd.equals(OEAccountMenu.MENU_ITEM_FILTER)) {
            // Moves keyboard focus to the toolbar's symbol field.
            this.toolBar.requestFocusOnSymbol();
        }
    }

    /**
     * Add a destination list to search criteria of current view
     */
    @Override
    public void addDestinationList(String key, Collection<String> list) {
        getFilter().getSearchCriteria().addDestinationList(key, list);
    }

    /**
     * Add an account list to search criteria of current view
     */
    @Override
    public void addAccountList(String key, Collection<String> list) {
        // The subscribed names are read before the new list is merged into the criteria, then the
        // union of all criteria accounts and those names becomes the selection. Example:
        // subscribed A and new list X=[B,C] give A, B and C, plus any accounts of other criteria
        // lists.
        List<String> selectedAccounts = accountModel.getSubscribedAccountNames();
        getFilter().getSearchCriteria().addAccountList(key, list);
        Collection<String> searchAccounts = getFilter().getSearchCriteria().getAllAccountsAsList();
        searchAccounts.addAll(selectedAccounts);
        accountModel.setSelectedAccountsString(this, searchAccounts);
    }

    /**
     * Add a symbol list to search criteria of current view
     */
    @Override
    public void addSymbolList(String key, SymbolStringList list) {
        getFilter().getSearchCriteria().addSymbolList(key, list);
    }

    /**
     * register to receive notice of tab movement
     */
    private void addTabMovementListener() {
        // Walks the tab window's direct Swing children; each TabbedPanel gets a one-pixel border
        // in the window border color and a listener that rebuilds tabViews from the docking tree
        // when a tab is added, removed, dropped or moved. Tab selection leaves the order alone.
        if (this.tabWindow != null) {
            int childCount = this.tabWindow.getComponentCount();
            for (int i = 0; i < childCount; i++) {
                Component child = this.tabWindow.getComponent(i);
                if (child instanceof TabbedPanel) {
                    TabbedPanel tabbedPanel = (TabbedPanel) child;
                    Color windowBorderColor = LAFSettings.getWindowBorderColor();
                    tabbedPanel.getProperties().getContentPanelProperties().getComponentProperties()
                            .setBorder(BorderFactory.createLineBorder(windowBorderColor, 1));
                    tabbedPanel.addTabListener(new TabAdapter() {
                        @Override
                        public void tabAdded(TabEvent event) {
                            preserveViewOrder();
                        }

                        @Override
                        public void tabRemoved(TabRemovedEvent event) {
                            preserveViewOrder();
                        }

                        @Override
                        public void tabSelected(TabStateChangedEvent event) {
                        }

                        @Override
                        public void tabDropped(TabDragEvent event) {
                            preserveViewOrder();
                        }

                        @Override
                        public void tabMoved(TabEvent event) {
                            preserveViewOrder();

                        }
                    });
                }
            }
        }
    }

    /**
     * The toolbar goes into the view container for docking frames and north of mainView otherwise.
     * It must be created after accountsLayerUI exists, because a pinned layer disables and
     * releases the toolbar's account selector.
     */
    protected void addToolbar() {
        this.toolBar = new OEAccountToolBar(this.mainView, this.accountModel);
        if (this.subscribedSymbolString != null)
            this.toolBar.setSymbolText(this.subscribedSymbolString);
        this.toolBar.setVisible(this.toolBarVisible);
        if (isDockingFrame()) {
            getViewContainer().setToolBar(this.toolBar);
        } else {
            mainView.add(toolBar, BorderLayout.NORTH);
        }
        this.toolBar.getLinkButton().addLinkButtonChangedListener(this);
        if (this.accountsLayerUI.isPinned()) {
            this.toolBar.getAccountSelect().setEnabled(false);
            this.toolBar.getAccountSelect().setReleasedState();
        }
        this.toolBar.updateFont();
    }

    /**
     * Add a username list to search criteria of current view
     */
    @Override
    public void addUserList(String key, Collection<String> list) {
        getFilter().getSearchCriteria().addUserList(key, list);
    }

    /**
     * Blocks for up to 15000 ms while logging on; throwing when not connected lets init fall back
     * to building the frame without a logon.
     */
    public static void authenticateToOEServer() throws Exception {
        boolean connected = OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
        if (!connected) {
            throw new Exception("Not Connected");
        }
    }

    /**
     * True only for an OEAccountSearch whose owner is this frame; handleUpdate accepts such
     * updates even when accounts are not linked.
     */
    private boolean cameFromSearch(Object source) {
        boolean fromUs = false;
        if (source instanceof OEAccountSearch) {
            Object owner = ((OEAccountSearch) source).getOwner();
            fromUs = (owner == this);
        }
        return fromUs;
    }

    /**
     * True when the source is this frame's own account model, or a component whose enclosing
     * ILFrame is this frame; handleUpdate uses it to ignore its own linked updates.
     */
    private boolean cameFromUs(Object source) {
        boolean fromUs = false;
        if (source instanceof AccountModel) {
            AccountModel srcAccountModel = (AccountModel) source;
            if (srcAccountModel == this.accountModel) {
                fromUs = true;
            }
        } else if (source instanceof Component) {
            ILFrame parentILFrame = ViewUtil.getILFrame((Component) source);
            if (parentILFrame == this) {
                fromUs = true;
            }
        }
        return fromUs;
    }

    public void changeFont() {
        View.changeFontStatic(getContentPane(), this.accountFont);
    }

    /**
     * A null font leaves accountFont and the components unchanged.
     */
    public void changeFont(Font newFont) {
        if (newFont != null) {
            this.accountFont = newFont;
            View.changeFontStatic(getContentPane(), this.accountFont);
        }
    }

    /**
     * Clear row selections.
     */
    @Override
    public void clearRowSelections() {
        // Clears the row selection of each tab view; refreshAccount calls this before
        // re-subscribing.
        for (OEAccountView accountView : this.tabViews) {
            accountView.clearSelectedRows();
        }
    }

    private void clearSummaryDisplay() {
        // Both parts must exist, since the header and body are cleared as a pair.
        if (this.summaryHeader != null && this.summaryView != null) {
            this.summaryHeader.clearAllHeaderFields();
            this.summaryView.clearData();
        }
    }

    private void closeFrame() {
        // Hides the frame, posts a ClosedWindow event for other windows, removes listeners and
        // releases the analytics subscription; deInit calls it after the views are disposed.
        setVisible(false);
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        uninstallListeners();
        // Release the analytics subscription.
        AnalyticsFactory.getInstance().unsubscribe(analyticsSubscription);
        analyticsSubscription = null;
    }

    // Applies the defaults' show setting and tab title to each known view.
    private void closeShowViews(OrderEntryDefaults defaults2) {
        // Each view is matched by its shown name against the Summary name and then against each
        // tab view's name. The first match picks the show key and the stored tab title, which
        // falls back to the current name, and closeShowViewNow applies them.
        net.infonode.docking.View view;
        String viewName;
        String key;
        String tabTitleName;
        for (int i = 0; i < viewMapAll.getViewCount(); i++) {
            view = viewMapAll.getView(i);
            if (view != null) {
                viewName = getViewName(view);
                if (viewName != null && !viewName.isEmpty()) {
                    key = null;
                    tabTitleName = null;
                    if (viewName.equals(OEAccountToolBar.AccountView.SUMMARY.getName())) {
                        key = "account.view.show.summary";
                        tabTitleName = defaults2.getProperty(null, "account.view.summary.name", viewName);
                    } else if (viewName.equals(logView.getViewName())) {
                        key = "account.view.show.order.log";
                        tabTitleName = defaults2.getProperty(null, "account.view.order.log.name", viewName);
                    } else if (viewName.equals(pendingView.getViewName())) {
                        key = "account.view.show.pending";
                        tabTitleName = defaults2.getProperty(null, "account.view.orders.pending.name", viewName);
                    } else if (viewName.equals(historyView.getViewName())) {
                        key = "account.view.show.history";
                        tabTitleName = defaults2.getProperty(null, "account.view.trade.history.name", viewName);
                    } else if (viewName.equals(openPosView.getViewName())) {
                        key = "account.view.show.open.pos";
                        tabTitleName = defaults2.getProperty(null, "account.view.open.positions.name", viewName);
                    } else if (viewName.equals(closPosView.getViewName())) {
                        key = "account.view.show.closed.pos";
                        tabTitleName = defaults2.getProperty(null, "account.view.closed.positions.name", viewName);
                    } else if (viewName.equals(averageView.getViewName())) {
                        key = "account.view.show.average.prices";
                        tabTitleName = defaults2.getProperty(null, "account.view.average.prices.name", viewName);
                    }
                    if (key != null) {
                        closeShowViewNow(key, defaults2, view, tabTitleName);
                    }
                }
            }
        }

    }

    /**
     * Returns the name shown for the passed view
     */
    public static String getViewName(net.infonode.docking.View view) {
        // The Summary view is tested first because it wraps a scroll pane around the grid instead
        // of an OEAccountView. Other components that are not OEAccountView fall back to the
        // docking view's title.
        Component comp = null;
        String viewName = null;
        if (view != null) {
            if (isSummaryView(view)) {
                viewName = OEAccountToolBar.AccountView.SUMMARY.getName();
            } else {
                comp = view.getComponent();
                if (comp != null && comp instanceof OEAccountView) {
                    viewName = ((OEAccountView) comp).getViewName();
                } else {
                    viewName = view.getTitle();
                }
            }
        }
        return viewName;
    }

    /**
     * An OEAccountView is never a summary. A docking View is unwrapped to its component, and its
     * title equal to Summary in any case marks it, unless the component is an OEAccountView. A
     * JScrollPane is unwrapped to its viewport view, and an OESummaryNGridTable there also counts.
     * The Summary view built in createRootWindow passes both tests: titled Summary and wrapping
     * the grid in a scroll pane.
     */
    private static boolean isSummaryView(Component comp) {
        // It isn't a summary view if....
        if (comp != null && !(comp instanceof OEAccountView)) {
            String viewName = null;
            // If we have a view, we can get the name from it.
            if (comp instanceof net.infonode.docking.View) {
                viewName = ((net.infonode.docking.View) comp).getTitle();
                comp = ((net.infonode.docking.View) comp).getComponent();
            }
            if (comp instanceof OEAccountView) {
                return false;
            } else if (viewName != null && viewName.equalsIgnoreCase(OEAccountToolBar.AccountView.SUMMARY.getName())) {
                return true;
            }
            // If we have a scroll pane get the component out of it.
            if (comp instanceof JScrollPane) {
                comp = ((JScrollPane) comp).getViewport().getView();
            }
            // Is it a summary table?
            if (comp instanceof OESummaryNGridTable) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Asks for confirmation, writes the prompt and the answer to the log, and on Yes sends a clear
     * request to the server for each queried account.
     */
    class ClearAccountActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String question = OrderEntryStrings.resourceHandler.getString("message.clear.account.verify");
            int returnValue = NOptionPane.showConfirmDialog(self.getFrame(), question,
                    OrderEntryStrings.resourceHandler.getString("message.title.warning"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            StringOut.println(USER_VERIFICATION_PROMPT + question);
            StringOut.println(USER_VERIFICATION_RESPONSE
                    + ((returnValue == JOptionPane.OK_OPTION) ? YES_STR : NO_STR));
            if (returnValue == JOptionPane.OK_OPTION) {
                for (AccountNode node : accountModel.getQueryAccounts()) {
                    OEServerConnection.clearAccount(node.getAccountNumber());
                }
            }
        }
    }

    /**
     * Carries the pieces built by createRootWindow back to doInit, which copies them into the
     * matching fields.
     */
    private static class RootWindowPanels {
        RootWindow root;
        TabWindow tab;
        SplitWindow split1;
        SplitWindow split2;
        ViewMap allMap;
        ViewMap accounts;
    }

    /**
     * Bound to Ctrl+H in initKeyListeners for frames that do not dock; it flips the root's title
     * bar setting and applies it to each view that is not floating.
     */
    class ToggleTitleHeaderAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent evt) {
            StringOut.println("ToggleTitleHeader.actionPerformed");
            boolean visible = rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
            rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().setVisible(!visible);
            // Views inside floating windows are collected from the direct children of each
            // floating window's content.
            List<net.infonode.docking.View> floatingViews = new ArrayList<net.infonode.docking.View>();
            for (int j = 0; j < rootWindow.getChildWindowCount(); j++) {
                DockingWindow window = rootWindow.getChildWindow(j);
                if (window instanceof FloatingWindow) {
                    DockingWindow dWindow = ((FloatingWindow) window).getWindow();
                    for (int childIndex = 0; childIndex < dWindow.getChildWindowCount(); childIndex++) {
                        DockingWindow childWindow = dWindow.getChildWindow(childIndex);
                        if (childWindow instanceof net.infonode.docking.View) {
                            floatingViews.add((net.infonode.docking.View) childWindow);
                        }
                    }
                }
            }
            // floating views keep their title bars
            for (int i = 0; i < viewMapAll.getViewCount(); i++) {
                net.infonode.docking.View view = viewMapAll.getView(i);
                // A view whose properties cannot be changed is skipped so the other views still
                // toggle.
                try {
                    if (!floatingViews.contains(view)) {
                        view.getViewProperties().getViewTitleBarProperties().setVisible(!visible);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

        }
    }

    /**
     * Finds the docking view whose shown name matches the enum's name; when none is found the view
     * is not in this layout and nothing changes. Otherwise the enum picks the show key and stored
     * title and closeShowViewNow applies them.
     */
    private void closeShowView(OrderEntryDefaults defaults, boolean show, OEAccountToolBar.AccountView accountView) {
        net.infonode.docking.View view = null;
        for (int i = 0; i < this.viewMapAll.getViewCount(); i++) {
            net.infonode.docking.View tempView = this.viewMapAll.getView(i);
            String viewName = getViewName(tempView);
            if (viewName != null && viewName.equals(accountView.getName())) {
                view = tempView;
                break;
            }
        }
        if (view == null) {
            // view is not part of the frame layout
            return;
        }
        String key = null;
        String tabTitleName = null;

        switch (accountView) {
            case SUMMARY:
                key = "account.view.show.summary";
                tabTitleName =
                        defaults.getProperty(null, "account.view.summary.name", OEAccountToolBar.AccountView.SUMMARY.getName());
                break;
            case ORDER_LOG:
                key = "account.view.show.order.log";
                tabTitleName =
                        defaults.getProperty(null, "account.view.order.log.name", OEAccountToolBar.AccountView.ORDER_LOG.getName());
                break;
            case ORDERS_PENDING:
                key = "account.view.show.pending";
                tabTitleName =
                        defaults.getProperty(null, "account.view.orders.pending.name",
                                OEAccountToolBar.AccountView.ORDERS_PENDING.getName()
                        );
                break;
            case TRADE_HISTORY:
                key = "account.view.show.history";
                tabTitleName =
                        defaults.getProperty(null, "account.view.trade.history.name",
                                OEAccountToolBar.AccountView.TRADE_HISTORY.getName()
                        );
                break;
            case OPEN_POSITIONS:
                key = "account.view.show.open.pos";
                tabTitleName =
                        defaults.getProperty(null, "account.view.open.positions.name",
                                OEAccountToolBar.AccountView.OPEN_POSITIONS.getName()
                        );
                break;
            case CLOSED_POSITIONS:
                key = "account.view.show.closed.pos";
                tabTitleName =
                        defaults.getProperty(null, "account.view.closed.positions.name",
                                OEAccountToolBar.AccountView.CLOSED_POSITIONS.getName()
                        );
                break;
            case AVERAGE_PRICES:
                key = "account.view.show.average.prices";
                tabTitleName =
                        defaults.getProperty(null, "account.view.average.prices.name",
                                OEAccountToolBar.AccountView.AVERAGE_PRICES.getName()
                        );
                break;
            // Any other enum value sets no key, so the view is left as it is.
            default:
                break;
        }
        if (key != null) {
            closeShowViewNow(key, defaults, view, tabTitleName);
        }
    }

    private void closeShowViewNow(String key, OrderEntryDefaults defaults, net.infonode.docking.View view, String tabTitleName) {
        // A missing show key is first written as true, so views default to shown. The title is set
        // in either case; the view is then closed when the key is false, or restored with its
        // title bar matching the root's current setting. Example: history with no stored key gets
        // true and is restored.
        if (key != null && key.length() > 0) {
            String prop = defaults.getProperty(null, key);
            if (prop == null) {
                defaults.setProperty(null, key, "true");
            }
            view.getViewProperties().setTitle(tabTitleName);
            if (!defaults.getBooleanProperty(null, key, false)) {
                view.close();
            } else {
                boolean visible =
                        this.rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
                view.restore();
                view.getViewProperties().getViewTitleBarProperties().setVisible(visible);
            }
        }
    }

    @Override
    public void constructorInit() {
    }

    /**
     * All four panels accept AccountAction buttons and start hidden. They are added to mainPanel's
     * edges only when feature 19 is on, but doActionPanels sets their visibility and fonts in
     * either case.
     */
    protected void createActionButtons(OrderEntryDefaults defaults) {
        // Create action panels
        leftActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
        rightActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
        topActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);
        bottomActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);

        // add button types to each panel
        leftActionPanel.addButtonType(AccountAction.class);
        rightActionPanel.addButtonType(AccountAction.class);
        topActionPanel.addButtonType(AccountAction.class);
        bottomActionPanel.addButtonType(AccountAction.class);

        // set all panels to not visible
        leftActionPanel.setVisible(false);
        rightActionPanel.setVisible(false);
        topActionPanel.setVisible(false);
        bottomActionPanel.setVisible(false);
        if (UserData.getMasterUser().isFeatureEnabled(19)) {
            // add all panels to real border layout manager on the screen
            mainPanel.add(leftActionPanel, BorderLayout.WEST);
            mainPanel.add(rightActionPanel, BorderLayout.EAST);
            mainPanel.add(topActionPanel, BorderLayout.NORTH);
            mainPanel.add(bottomActionPanel, BorderLayout.SOUTH);
        }
        doActionPanels(defaults);
    }

    public void setLocked(boolean locked) {
    }

    /**
     * Wraps each tab view in a docking View at index i of both maps, then adds Accounts and
     * Summary to the full map only. With the views from doInit, accountViews holds indices 0 to 5,
     * Accounts is index 6 in viewMapAll and Summary index 7. The tree is Accounts to the left of a
     * split whose top is Summary and bottom is the tab window.
     */
    private OEAccountTabbedFrame.RootWindowPanels createRootWindow(OEAccountTabbedFrame.RootWindowPanels rwp) {
        rwp.allMap = new ViewMap();
        rwp.accounts = new ViewMap();
        ArrayList<DockingWindow> tabArray = new ArrayList<>();
        for (int i = 0; i < this.tabViews.size(); i++) {
            OEAccountView view = this.tabViews.get(i);
            net.infonode.docking.View idtView = new net.infonode.docking.View(view.getViewName(), null, view);
            try {
                // Tab views may be torn off only when floating windows are allowed, which is
                // whenever the frame is not MDI.
                idtView.getWindowProperties().setUndockEnabled(isFloatingWindows());
            } catch (Exception e) {
                StringOut.printException(e);
            }
            tabArray.add(idtView);
            rwp.allMap.addView(i, idtView);
            rwp.accounts.addView(i, idtView);
        }
        int index = this.tabViews.size();
        net.infonode.docking.View idtAccountsView = new net.infonode.docking.View("Accounts", null, accountsLayerUI.getPinnedPanel());
        idtAccountsView.getWindowProperties().setCloseEnabled(true);
        idtAccountsView.getWindowProperties().setUndockEnabled(true);
        // Closing the Accounts view unpins the layer, re-enables the toolbar selector and resets
        // edit state; restoring it pins the layer and disables the selector again.
        idtAccountsView.addListener(new DockingWindowAdapter() {
            @Override
            public void windowClosed(DockingWindow window) {
                OEAccountTabbedFrame.this.accountsLayerUI.setPinned(false);
                OEAccountTabbedFrame.this.toolBar.getAccountSelect().setEnabled(true);
                OEAccountTabbedFrame.this.toolBar.getAccountSelect().setToggleSelected(false);
                OEAccountTabbedFrame.this.accountsLayerUI.resetEditState();
            }

            @Override
            public void windowRestored(DockingWindow window) {
                OEAccountTabbedFrame.this.accountsLayerUI.setPinned(true);
                OEAccountTabbedFrame.this.toolBar.getAccountSelect().setEnabled(false);
            }
        });
        rwp.allMap.addView(index++, idtAccountsView);

        // The grid scrolls only vertically, and the viewport takes the grid's background so the
        // area below the rows matches it.
        JScrollPane summaryScroll = new JScrollPane(gridTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        summaryScroll.getViewport().setBackground(gridTable.getBackground());
        net.infonode.docking.View idtSummaryView = new net.infonode.docking.View("Summary", null, summaryScroll);
        rwp.allMap.addView(index++, idtSummaryView);

        rwp.root = DockingUtil.createRootWindow(rwp.allMap, true);

        this.dockingTabWindowListener = new MyDockingWindowListener();
        this.dockingWindowListener = new MyDockingWindowListener();

        // The tab window holds the tab views in tabViews order; the tab window listener is added
        // here and removed in deInit.
        rwp.tab = new TabWindow(tabArray.toArray(new DockingWindow[tabArray.size()]));
        rwp.tab.addListener(this.dockingTabWindowListener);
        rwp.split1 = new SplitWindow(false, idtSummaryView, rwp.tab);
        // Horizontal split giving the Accounts view a quarter of the width and the summary/tab
        // split the rest.
        rwp.split2 = new SplitWindow(true, 0.25f, idtAccountsView, rwp.split1);
        rwp.root.setWindow(rwp.split2);
        rwp.root.addListener(this.dockingWindowListener);

        // New instances are created here, and deInit later removes these same objects from the
        // root's super objects.
        this.titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
        this.titleBarStyleProperties.setRecursiveTabsEnabled(false);

        // The theme and title bar style are chained in as super objects, so values set directly on
        // properties3 take precedence over them.
        RootWindowProperties properties3 = new RootWindowProperties();

        this.currentTheme = new NShapedGradientDockingTheme();
        properties3.addSuperObject(this.currentTheme.getRootWindowProperties());
        properties3.addSuperObject(this.titleBarStyleProperties);
        properties3.getFloatingWindowProperties().setUseFrame(true);
        // The root-wide undock default follows isFloatingWindows, the same rule as the per-view
        // setting above.
        properties3.getDockingWindowProperties().setUndockEnabled(isFloatingWindows());

        applyDockingTileStyle(properties3);
        properties3.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getComponentProperties().setInsets(new Insets(0, 1, 1, 1));
        properties3.getSplitWindowProperties().setDividerSize(6);
        properties3.getSplitWindowProperties().setContinuousLayoutEnabled(false);

        // The inner split and the tab window cannot be undocked; the outer split may be undocked
        // and closed.
        rwp.split1.getWindowProperties().setUndockEnabled(false);
        rwp.split2.getWindowProperties().setUndockEnabled(true);
        rwp.split2.getWindowProperties().setCloseEnabled(true);
        rwp.tab.getWindowProperties().setUndockEnabled(false);

        rwp.root.getRootWindowProperties().addSuperObject(properties3);

        // The right-click window menu is built from this frame, the root, the full view map and
        // the current defaults.
        rwp.root.setPopupMenuFactory(
                NeoAccountWindowMenuUtil.createWindowMenuFactory(this, rwp.root, rwp.allMap, defaults, true));
        return rwp;
    }

    /**
     * Applies the tile style to a properties object: gap color between tiles, panel
     * background, and rounded or square tile borders depending on the look and feel.
     */
    private void applyDockingTileStyle(RootWindowProperties properties) {
        // gaps between tiles use the theme's adjusted background color
        Color gapColor = NShapedGradientDockingTheme.adjustBackgroundColor();
        // The area behind the tiles is painted in the gap color and each shaped panel in the
        // look-and-feel panel background.
        properties.getWindowAreaShapedPanelProperties().setComponentPainter(new SolidColorComponentPainter(new FixedColorProvider(gapColor)));
        properties.getShapedPanelProperties().setComponentPainter(new SolidColorComponentPainter(new FixedColorProvider(LAFSettings.getPanelBgColor())));
        // rounded tiles when the look and feel asks for them, square otherwise
        int cornerRadius = LAFSettings.isDockingTileRounded() ? 6 : 0;
        properties.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getComponentProperties()
                .setBorder(new RoundedViewBorder(gapColor, cornerRadius));
    }

    /**
     * Shows or hides the view title bars according to the current arrange mode.
     * Undocked views always have their title bar hidden.
     */
    private void applyArrangeModeTitleBarVisibility() {
        // Does nothing before the root window exists.
        if (this.rootWindow == null) {
            return;
        }
        // One flag from DockingLayout decides the root default and the per-view setting.
        boolean visible = !DockingLayout.isTitleBarsHidden();
        this.rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().setVisible(visible);
        if (this.viewMapAll == null) {
            return;
        }
        for (int i = 0; i < this.viewMapAll.getViewCount(); i++) {
            net.infonode.docking.View view = this.viewMapAll.getViewAtIndex(i);
            // Only views in the root window: a closed one (such as the Accounts view while it is
            // not pinned) has no root to take its title bar buttons from, and a title bar built
            // for it fails on the missing buttons. A view restored later takes the root's setting.
            if (view != null && view.getRootWindow() != null) {
                view.getViewProperties().getViewTitleBarProperties().setVisible(view.isUndocked() ? false : visible);
            }
        }
    }

    /**
     * Only logon-complete events are handled; other data updates are ignored here.
     */
    @Override
    public void dataUpdate(OEDataUpdateEvent updateEvent) {
        if (updateEvent instanceof LogonDoneEvent) {
            logonDone((LogonDoneEvent) updateEvent);
        }
    }

    /**
     * Returns at once when no root window exists, so a call before doInit or a second call does
     * nothing. Otherwise it detaches the docking listeners, disposes each view and tracking frame,
     * releases the frame through closeFrame, docks floating windows back, and drops the docking
     * references so the frame can be collected.
     */
    @Override
    public void deInit() {
        if (this.rootWindow == null) {
            return;
        }
        this.rootWindow.removeListener(this.dockingWindowListener);
        if (this.tabWindow != null) {
            this.tabWindow.removeListener(this.dockingTabWindowListener);
        }

        reader.deInit();
        tornViews.clear();
        if (openPosView != null) {
            openPosView.dispose();
            openPosView = null;
        }
        if (executionTrackingFrame != null) {
            executionTrackingFrame.dispose();
            executionTrackingFrame = null;
        }
        if (orderTrackingFrame != null) {
            orderTrackingFrame.dispose();
            orderTrackingFrame = null;
        }
        if (childTrackingFrame != null) {
            childTrackingFrame.dispose();
            childTrackingFrame = null;
        }

        menuBar = null;
        if (accountMenu != null) {
            accountMenu.dispose();
            accountMenu = null;
        }

        autoLoadLayout = null;

        if (pendingView != null) {
            // The analytics listener lets go of the pending view before the view is disposed; the
            // history view gets the same treatment below.
            if (analyticsListener != null) {
                analyticsListener.removeFieldUpdateListener(pendingView);
            }
            pendingView.dispose();
            pendingView = null;
        }
        if (logView != null) {
            logView.dispose();
            logView = null;
        }
        if (averageView != null) {
            averageView.dispose();
            averageView = null;
        }
        if (historyView != null) {
            if (analyticsListener != null) {
                analyticsListener.removeFieldUpdateListener(historyView);
            }
            historyView.dispose();
            historyView = null;
        }
        if (analyticsListener != null) {
            analyticsListener.dispose();
            analyticsListener = null;
        }

        if (closPosView != null) {
            closPosView.dispose();
            closPosView = null;
        }
        if (summaryView != null) {
            summaryView.dispose();
            summaryView = null;
        }

        // The model is disposed but the field keeps it; the accounts layer releases its resources
        // with it.
        if (accountModel != null) {
            accountModel.removeAccountModelListener(accountListener);
            accountModel.dispose();
            accountsLayerUI.cleanup();
        }
        if (summaryHeader != null) {
            summaryHeader.dispose();
            summaryHeader = null;
        }

        if (oeLDoneAway != null) {
            oeLDoneAway.close();
            oeLDoneAway.dispose();
        }

        closeFrame();

        if (leftActionPanel != null) {
            leftActionPanel.cleanup();
        }
        if (rightActionPanel != null) {
            rightActionPanel.cleanup();
        }
        if (topActionPanel != null) {
            topActionPanel.cleanup();
        }
        if (bottomActionPanel != null) {
            bottomActionPanel.cleanup();
        }

        // Floating windows are collected first and docked afterwards, since docking one changes
        // the root's child windows that the loop counts.
        List<FloatingWindow> windowsToReDock = new ArrayList<>();
        if (this.rootWindow != null) {
            for (int i = 0; i < this.rootWindow.getChildWindowCount(); i++) {
                DockingWindow childWindow = this.rootWindow.getChildWindow(i);
                if (childWindow instanceof FloatingWindow) {
                    windowsToReDock.add((FloatingWindow) childWindow);
                }
            }
        }
        for (FloatingWindow window : windowsToReDock) {
            window.dock();
        }

        for (int i = 0; i < viewMapAll.getViewCount(); i++) {
            viewMapAll.removeView(i);
        }

        // The theme and title bar objects added in createRootWindow are removed before the root is
        // emptied and taken out of mainPanel.
        if (this.rootWindow != null) {
            RootWindowProperties props = this.rootWindow.getRootWindowProperties();
            props.removeSuperObject(this.currentTheme.getRootWindowProperties());
            props.removeSuperObject(this.titleBarStyleProperties);
            this.rootWindow.removeAll();
            this.mainPanel.remove(this.rootWindow);
        }
        this.mainView.remove(this.mainPanel);
        this.rootWindow = null;
        this.tabWindow = null;
        this.splitPane = null;
        this.splitPane2 = null;
        this.viewMapAll = null;
        this.accountViews = null;
        this.mainPanel = null;
    }

    /**
     * When the current layout is a fast-load layout the frame is only hidden and super.dispose is
     * skipped; without a current layout it is disposed normally.
     */
    @Override
    public void dispose() {
        if (toolBar != null) {
            toolBar.getLinkButton().removeLinkButtonChangedListener(this);
            toolBar.cleanup(true);
        }
        SettingsData layout = WindowManager.getInstance().getCurrentLayout();
        if (layout != null) {
            if (((LayoutSettingsData) layout).isFastLoad()) {
                setVisible(false);
            } else {
                super.dispose();
            }
        } else {
            super.dispose();
        }
    }

    /**
     * Stops each toggle button that belongs to an account-selection action in all four panels; the
     * account model handler calls this when another source changes the query accounts.
     */
    public void unselectAccountActionButtons() {
        unselectAccountActionButtons(leftActionPanel);
        unselectAccountActionButtons(rightActionPanel);
        unselectAccountActionButtons(topActionPanel);
        unselectAccountActionButtons(bottomActionPanel);
    }

    private void unselectAccountActionButtons(ActionButtonListPanel actionPanel) {
        ArrayList<ActionButtonPanel> buttonPanels = actionPanel.getButtonPanels();
        for (ActionButtonPanel buttonPanel : buttonPanels) {
            if (buttonPanel instanceof ActionToggleButtonPanel) {
                ActionToggleButtonPanel toggleButtonPanel = (ActionToggleButtonPanel) buttonPanel;
                if (toggleButtonPanel.isAccountSelectionAction()) {
                    toggleButtonPanel.stopAction();
                }
            }
        }
    }

    /**
     * Reads the four show flags and two fonts from the defaults, with accountFont as the fallback
     * font, applies them to all panels and lays the frame out again.
     */
    public void doActionPanels(OrderEntryDefaults defaults) {
        boolean showLeft = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.left");
        boolean showRight = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.right");
        boolean showTop = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.top");
        boolean showBottom = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.bottom");
        // action buttons
        Font actionFont = defaults.getFont(
                "account.view.action.font",
                "account.view.action.font.style",
                "account.view.action.font.size",
                this.accountFont
        );

        Font actionListFont = defaults.getFont(
                "account.view.action.font.list",
                "account.view.action.font.list.style",
                "account.view.action.font.list.size",
                this.accountFont
        );
        leftActionPanel.setVisible(showLeft);
        rightActionPanel.setVisible(showRight);
        topActionPanel.setVisible(showTop);
        bottomActionPanel.setVisible(showBottom);
        leftActionPanel.setFont(actionFont);
        rightActionPanel.setFont(actionFont);
        topActionPanel.setFont(actionFont);
        bottomActionPanel.setFont(actionFont);
        leftActionPanel.setListButtonFont(actionListFont);
        rightActionPanel.setListButtonFont(actionListFont);
        topActionPanel.setListButtonFont(actionListFont);
        bottomActionPanel.setListButtonFont(actionListFont);

        this.invalidate();
        this.validate();
    }

    /**
     * Lets the user pick which tab view to export, with the currently selected view preselected;
     * cancelling exports nothing.
     */
    protected void doExport() {
        OEAccountView accountView = getUserSelectedView("Export", getTabAccountViews(), guessSelectedView());
        if (accountView != null) {
            accountView.export(ViewUtil.getRootView(accountView));
        }
    }

  /**
   * Runs under the semaphore. The first call sets self and builds everything; later calls hand a
   * non-null logon message to doReInit and return. The order matters: defaults before views, views
   * before the reader listeners, accountsLayerUI before the root window and toolbar, and the root
   * window before closeShowViews.
   */
  public void doInit(OEMessage logonMessage) {
    StringOut.println("doInit before synchronized (semaphore)");
    synchronized (semaphore) {
      if (self != null) {
        StringOut.println("doInit self != null");
        if (logonMessage != null) {
          doReInit(logonMessage);
        }
        return;
      }
      self = this;

      try {
        // A failure to read the settings falls back to a fresh OrderEntryDefaults, so init still
        // completes.
        defaults = OESettingsData.getClonedDefaults();
      } catch (Exception e2) {
        defaults = new OrderEntryDefaults();
        StringOut.println("unable to read user settings - using default set");
        e2.printStackTrace();
      }

      defaults.putAccountFont(accountFont);

      List<Integer> statusIDs;
      {
        String logStateListString = defaults.getProperty(null, "oe.key.order.entry.log");
        // The log view starts filtered by the status IDs stored under oe.key.order.entry.log.
        statusIDs = parseStatus(logStateListString);
      }

      // When connected, the summary parts are built without a frame ID and the title shows an
      // empty account; offline they get the frame ID and updateTitle builds the title.
      if (OEServerConnection.isConnected()) {
        setHistoryRange(defaults);
        summaryView = new OESummaryView(this);
        summaryHeader = new OESummaryHeaderView(this);
        setTitle(MessageFormat.format(OrderEntryStrings.resourceHandler.getString("label.account.plus.title"), OrderEntryStrings.EMPTY_STRING));
      }
      else {
        summaryView = new OESummaryView(this, getFrameID());
        summaryHeader = new OESummaryHeaderView(this, getFrameID());
        updateTitle();
      }
      setNumericFormat(defaults);

      Currencies.setSystemCurrency(defaults);
      {
        boolean is24HourNotation = defaults.getBooleanProperty(null, "preference.defaults.displayTime24HourNotation", false);
        OrderEntryDefaults.setTimeHourFormat(is24HourNotation);
      }
      loadColorStuff(defaults);

      // dispose the previous tab views before creating new ones
      for (Object elementView : tabViews) {
        OEAccountView tabView = (OEAccountView) elementView;
        tabView.dispose();
      }
      tabViews.clear();

      logView = new OELogView(this, getFrameID(), statusIDs);
      pendingView = new OEPendingView(this, getFrameID());
      averageView = new OEAverageView(this, getFrameID());
      historyView = new OEHistoryView(this, getFrameID());
      historyView.setDefaults(accountFont, defaults);
      openPosView = new OEOpenPositionsView(this);
      closPosView = new OEClosedPositionsView(this);
      // Summary column IDs are set up before the grid is built from the summary parts below.
      SummaryFields.initAllColumnIDs();
      SummaryFields.initBodyColumnfieldIDs();

      // This order is the default index order of the tab views until a layout order replaces it.
      tabViews.add(logView);
      tabViews.add(pendingView);
      tabViews.add(historyView);
      tabViews.add(openPosView);
      tabViews.add(closPosView);
      tabViews.add(averageView);

      // One-time auto-export setup for this layout: switches export off on every tab.
      final String runonceword = "AUTOSAVE_RUNONCE";
      String windowID = getLayoutID();
      String defaultLayoutID = getDefaultLid();
      // Looks up layout data under the window ID joined with the default layout ID; when none
      // exists, a new SettingsData is created so the one-time flag can still be written.
      SettingsData layoutData = SettingsDataHelper.getInstance().requestLayoutSettingsData(windowID + defaultLayoutID);
      if (layoutData == null) {
        layoutData = new SettingsData(1, windowID + defaultLayoutID);
      }

      // Runs only while the AUTOSAVE_RUNONCE flag is false and feature 64 is on; the flag is set
      // before the loop, so later inits skip this block even when offline.
      if (!layoutData.getBoolean(runonceword, false) && UserData.getMasterUser().isFeatureEnabled(64)) {
        layoutData.putBoolean(runonceword, true);
        for (OEAccountView view : tabViews) {
          final AutoExportSettings settings = view.getAutoExportSettings();
          if (OEServerConnection.isConnected()) {
            if (settings.isExportOn()) {
              settings.setExportOn(false);
            }
            view.setAutoExportSettings(settings);
          }
        }
        saveAutoExportSettings(windowID + defaultLayoutID, layoutData);
      }

      for (Object elementView : tabViews) {
        OEAccountView tabView = (OEAccountView) elementView;
        tabView.setDefaults(accountFont, defaults);
      }

      // The grid shows the header above the summary body, with a 105-pixel name column and a
      // 185-pixel total width.
      summaryView.setFont(accountFont);
      summaryHeader.setSize(new Dimension(DEFAULT_FRAME_WIDTH, DEFAULT_SUMMARY_HEADER_HEIGHT));

      List<OESummaryGridSavable> summaryGridVector = new Vector<>();
      summaryGridVector.add(summaryHeader);
      summaryGridVector.add(summaryView);

      gridTable = new OESummaryNGridTable(summaryGridVector);
      gridTable.setFont(accountFont);
      gridTable.setNameWidth(105);
      gridTable.setTotalWidth(185);
      {
        // Grid colors come from the BG and FG entries of the current scheme; without a scheme the
        // grid keeps its own.
        ColorScheme cs = LAFSettings.getColorScheme();
        if (cs != null) {
          gridTable.setBackground(cs.getColor("BG"));
          gridTable.setForeground(cs.getColor("FG"));
        }
      }
      // One analytics listener is built on the reader and forwards field updates to the pending
      // and history views.
      analyticsListener = new OEAccountViewAnalyticsListener(reader);
      analyticsListener.addFieldUpdateListener(pendingView);
      analyticsListener.addFieldUpdateListener(historyView);

      // Each view subscribes to the reader for its data kind; the history view receives both
      // position data and analytics.
      reader.addPendingDataListener(pendingView);
      reader.addHistoryListener(logView);
      reader.addPositionDataListener(openPosView);
      reader.addPositionDataListener(closPosView);
      reader.addPositionDataListener(averageView);
      reader.addPositionDataListener(historyView);
      reader.addAnalyticsListener(pendingView);
      reader.addAnalyticsListener(historyView);
      AnalyticsFactory.getInstance().getFieldDefinitions(analyticsListener);

      reader.addSummaryListener(gridTable);
      // Must exist before createRootWindow, whose Accounts view shows the layer's pinned panel.
      accountsLayerUI = new AccountsLayerUI(accountModel);

      RootWindowPanels rwp = createRootWindow(new RootWindowPanels());
      rootWindow = rwp.root;
      // The window that holds the root gets icons only when it has none of its own.
      Component comp2 = SwingUtilities.getRoot(rootWindow);
      if (comp2 instanceof Window) {
        Window win2 = (Window) comp2;
        setIconImages2(win2);
      }

      tabWindow = rwp.tab;
      splitPane = rwp.split1;
      splitPane2 = rwp.split2;
      viewMapAll = rwp.allMap;
      accountViews = rwp.accounts;

      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(rootWindow, BorderLayout.CENTER);

      mainView.setLayout(new BorderLayout());
      mainView.add(mainPanel, BorderLayout.CENTER);
      // Frames that do not dock get their own ViewContainer before mainView is set on it.
      if (!isDockingFrame()) {
        setViewContainer(new ViewContainer());
      }
      getViewContainer().setView(mainView);

      addToolbar();
      loadSearchFilterViews(defaults);
      // Column menus, column defaults and the admin menu are set up only when connected, since
      // they need the server's field definitions and account.
      if (OEServerConnection.isConnected()) {
        initColumnMenuItemListener();
        setCurrentColumnLayout(defaults);
        intAdminMenu(getAccount());
      }
      if (summaryTabShown) {
        gridTable.setDefaultOrder(gridTable.getNameValuePairsOrder());
        gridTable.update();
      }

      // Size and dividers come from the defaults unless an auto-load layout will set them.
      if (autoLoadLayout == null || !autoLoadLayout.autoLoad()) {
        getDefaultSizeAndDividers(defaults);
      }

      reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));
      createActionButtons(defaults);

      // The handler is registered before the account provider is set on the model.
      accountModel.addAccountModelListener(accountListener);
      NeoAccountProvider accountProvider = new NeoAccountProvider();
      accountModel.setAccountProvider(accountProvider, false);

      // mainPanel is wrapped in a JLayer whose UI starts pinned and drives the toolbar selector;
      // the layer then takes the center of mainView.
      JLayer<JComponent> layer = new JLayer<>(mainPanel);
      accountsLayerUI.setPinnedParent(this);
      accountsLayerUI.setView(mainView);
      layer.setUI(accountsLayerUI);
      accountsLayerUI.setPinned(true);
      accountsLayerUI.register(toolBar.getAccountSelect());
      toolBar.getAccountSelect().setEnabled(false);
      mainView.add(layer, BorderLayout.CENTER);

      if (isSDIFrame()) {
        mainView.requestFocusInWindow();
      }

      // The stored show flags decide which views open, and then which data the reader queries.
      closeShowViews(defaults);
      setQueryHints(defaults);

      // When connected and a cached layout listed a tab order, tabViews is replaced by that order,
      // then the print controls are synced to the selected tab.
      if (OEServerConnection.isConnected()) {
        getViewOrderFromLayout();
        if (viewsInLayoutOrder.size() > 0) {
          tabViews.clear();
          tabViews.addAll(viewsInLayoutOrder);
        }

        tabChangedListener.stateChanged(new ChangeEvent(tabWindow));
      }
    } // synchronized
  }

  /**
   * Keeps the window's own icons; otherwise it uses this frame's icons, and the program icons when
   * the frame has none.
   */
  private void setIconImages2(Window win2) {
    List<Image> iconList = win2.getIconImages();
    if (iconList == null || iconList.isEmpty()) {
      iconList = getIconImages();
      if (iconList == null || iconList.isEmpty()) {
        iconList = ImageUtil.getProgramIcons();
      }
      win2.setIconImages(iconList);
    }
  }

  @Override
  public void doPreferences() {
    doPreferences(null);
  }

  @Override
  public void doPreferences(String defaultPanel) {
    doPreferences(defaultPanel, true);
  }

  /**
   * Opens the preferences dialog on the current defaults, auto-export settings included. When
   * getButtonAction returns 1, the edited defaults are saved and pushed to colors, filters,
   * history, fonts, action panels, views, the reader, the cycle flags and the view visibility, and
   * the subscribed accounts are queried again. A refresh request and the title update happen
   * whichever button closed the dialog.
   */
  @Override
  public void doPreferences(String defaultPanel, boolean refreshAccount) {
    OEAccountPrefs prefsView = new OEAccountPrefs(this);
    try {
      defaults.setAutoExportSettings(getAutoExportSettingsList());
      defaults.putAccountFont(accountFont);
      prefsView.initComponents(defaults);
      prefsView.selectPanel(defaultPanel);
      SettingsDialog aDialog = new SettingsDialog(getJFrame(), getContentPane(), prefsView);

      aDialog.setVisible(true);
      if (prefsView.getButtonAction() == 1) {
        prefsView.saveDefaults(defaults);
        loadColorStuff(defaults);
        loadSearchFilterViews(defaults);
        setHistoryPrefs(defaults);
        changeFont(getDefaultFont(defaults));
        setHistoryRange(defaults);
        doActionPanels(defaults);
        notifyViewsOfDefaultsChange(defaults);
        reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));
        if (openPosView != null) {
          openPosView.setPercentMenuText(defaults);
        }
        if (logView != null) {
          String logStateListString = defaults.getProperty(null, "oe.key.order.entry.log");
          List<Integer> statusIDs = parseStatus(logStateListString);
          logView.setStatusFilter(statusIDs);
        }
        cycleQtyToOrder = defaults.getBooleanProperty(null, "oe.key.cycle.qty.to.order", false);
        cycleContraSideToOrder = defaults.getBooleanProperty(null, "oe.key.cycle.contraSide.to.order", false);
        cycleRefIdToOrder = defaults.getBooleanProperty(null, "oe.key.cycle.position.refId.to.order", false);
        cycleAcctToOrder = defaults.getBooleanProperty(null, "oe.key.cycle.position.account.to.order", false);
        updateAutoExportSettings(defaults);
        closeShowViews(defaults);
        preserveViewOrder();
        setQueryHints(defaults);
        accountModel.querySubscribedAccounts();
      }
      if (prefsView.viewNeedsRefresh())
        requestOrderData();

      updateTitle();
      prefsView.dispose();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The chosen view prints together with the summary grid.
   */
  @Override
  public void doPrintSelectedPanel() {
    OEAccountView accountView = getUserSelectedView("Print", getTabAccountViews(), guessSelectedView());
    if (accountView != null) {
      accountView.printAccountView(gridTable);
    }
  }

  /**
   * Refreshes the title and admin menu, then message ID 7 or 61701 marks the frame logged out and
   * clears the summary, while ID 65 marks it logged in; other IDs leave the flag alone.
   */
  public void doReInit(OEMessage logonMessage) {
    if (self != null) {
      updateTitle();
      updateTornTitles();
      intAdminMenu(getAccount());
      switch (logonMessage.getID()) {
        case 7:
        case 61701:
          loggedIn = false;
          clearSummaryDisplay();
          break;

        case 65:
          loggedIn = true;
          break;

        default:
          break;
      }
    }
  }

  public void doUserPrefs() {
    JTextArea temp = new JTextArea();
    prefsPanel.add(temp);
    temp.setText("account:");
    OEMessageAccount account = accountModel.getQueryAccountsAsMessage();
    if (account != null) {
      temp.append(account.toString());
    }
    temp.append("commission:");
    temp.append(OEServerConnection.getCommission().toString());
  }

  /**
   * A pass-through processor prints each stored order object between begin and end markers, then
   * the shared position collection is dumped; triggered by the DEBUG.show.message.store service.
   */
  public void dumpServerStore() {
    Processor stringOutProcessor = object -> {
      StringOut.println(object);
      return object;
    };
    StringOut.println("Cache dump begin" + getFrameID());
    reader.requestOrderData(stringOutProcessor);
    StringOut.println("Cache dump end" + getFrameID());

    StringOut.println("Position Data Collection begin");
    PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
    positionDataCollection.dumpCollection();
    StringOut.println("Position Data Collection end");
  }

  /**
   * doEnable stays true here, so the print menu item and toolbar print control are enabled. comp
   * only picks whose own print menu is updated: the log view when closing leaves it first in order
   * or as the selected tab, or when the view being shown is the log view.
   */
  private void enableMenuItems(String viewName, boolean closing) {
    boolean doEnable = true;
    OEAccountView comp = null;

    if (closing) {
      DockingWindow selectedTab = tabWindow.getSelectedWindow();
      ArrayList<net.infonode.docking.View> viewOrder = new ArrayList<>();
      getViewOrder(rootWindow, viewOrder);
      if (!viewOrder.isEmpty()) {
        Object firstTab = viewOrder.get(0).getComponent();
        if (firstTab instanceof OEAccountView && (logView.getViewName().equals(((OEAccountView) firstTab).getViewName())
            || null != selectedTab && selectedTab.getTitle().equals(logView.getViewName()))) {
          comp = logView;
        }
      }
    } else if (viewName.equals(logView.getViewName())) {
      comp = logView;
    }

    accountMenu.printMenu.setEnabled(doEnable);

    if (toolBar != null) {
      Component printComp = toolBar.getToolBarComponent("print");
      if (printComp != null) {
        printComp.setEnabled(doEnable);
      }

      if (comp != null) {
        comp.enablePrintMenu(doEnable);
      }
      toolBar.adjustOverflowButton();
    }
  }

  /**
   * Applies the floating-window rule to each tab view's docking wrapper, logging any view that
   * rejects it.
   */
  private void enableTearout() {
    for (int i = 0; i < accountViews.getViewCount(); i++) {
      net.infonode.docking.View view = accountViews.getView(i);
      try {
        view.getWindowProperties().setUndockEnabled(isFloatingWindows());
      } catch (Exception e) {
        StringOut.printException(e);
      }
    }
  }

  public void exportSummaryValues(String fileName) {
    gridTable.exportSummaryValues(fileName);
  }

  /**
   * Returns the first direct child that is a SplitWindow, or null when there is none.
   */
  private SplitWindow findSplitWindow(DockingWindow rootWindow2, String name) {
    SplitWindow returnWindow = null;
    for (int i = 0; i < rootWindow2.getChildWindowCount(); i++) {
      DockingWindow window = rootWindow2.getChildWindow(i);
      if (window instanceof SplitWindow) {
        returnWindow = (SplitWindow) window;
        break;
      }
    }
    return returnWindow;
  }

  /**
   * Depth-first search. A TabWindow titled Summary or Accounts is skipped, and any other non-tab
   * child is searched in turn; the first match ends the search.
   */
  private TabWindow findTabWindow(DockingWindow dockingWindow, String name) {
    TabWindow returnWindow = null;
    for (int i = 0; i < dockingWindow.getChildWindowCount(); i++) {
      DockingWindow window = dockingWindow.getChildWindow(i);
      if (window instanceof TabWindow) {
        if (!window.getTitle().equals("Summary") && !window.getTitle().equals("Accounts")) {
          returnWindow = (TabWindow) window;
          break;
        }
      } else {
        returnWindow = findTabWindow(window, name);
        if (returnWindow != null) {
          break;
        }
      }
    }
    return returnWindow;
  }

  /**
   * More than one subscribed name gives the combined query message; exactly one gives the first
   * query node's own message; none gives null.
   */
  @Override
  public OEMessageAccount getAccount() {
    int size = accountModel.getSubscribedAccountNames().size();
    if (size > 1) {
      return accountModel.getQueryAccountsAsMessage();
    } else if (size == 1) {
      Iterator iterator = accountModel.getQueryAccounts().iterator();
      if (iterator.hasNext()) {
        AccountNode node = (AccountNode) iterator.next();
        return node.getMessage();
      }
    }
    return null;
  }

  public Font getAccountFont() {
    return accountFont;
  }

  /**
   * A selected account group takes precedence over the query accounts, so the title can show the
   * group.
   */
  public OEMessageAccount getAccountForDisplay() {
    AccountNode grp = accountModel.getSelectedGroup();
    if (grp != null) {
      return grp.getMessage();
    } else {
      return getAccount();
    }
  }

  public OEAccountMenu getAccountMenu() {
    return accountMenu;
  }

  /**
   * Joins the view's column widths with commas, for example widths 80, 120 and 60 give
   * "80,120,60"; a view with no columns gives an empty string.
   */
  public String getAccountWindowColumnLayout(int index) {
    StringBuilder resultBuffer = new StringBuilder(OrderEntryStrings.EMPTY_STRING);
    Object comp = tabViews.get(index);
    if (comp != null) {
      OEAccountView oeav = (OEAccountView) comp;
      for (Iterator<Integer> iterator = oeav.getColumnWidths().iterator(); iterator.hasNext();) {
        Integer integer = iterator.next();
        String num = integer.toString();
        resultBuffer.append(num);
        if (iterator.hasNext()) {
          resultBuffer.append(",");
        }
      }
    }
    return resultBuffer.toString();
  }

  /**
   * Joins each column ID's text with commas in the view's current order;
   * setAccountWindowNewColumnOrder reads this form back.
   */
  public String getAccountWindowColumnOrder(int index) {
    StringBuilder resultBuffer = new StringBuilder();
    Object comp = tabViews.get(index);
    if (comp != null) {
      OEAccountView oeav = (OEAccountView) comp;
      List<Object> order = oeav.getColumnNewOrder();
      for (Iterator<Object> iterator = order.iterator(); iterator.hasNext();) {
        Object obj = iterator.next();
        String colID = obj.toString();
        resultBuffer.append(colID);
        if (iterator.hasNext()) {
          resultBuffer.append(",");
        }
      }
    }
    return resultBuffer.toString();
  }

  /**
   * Returns "<index>:<ascending>" such as "2:false", or an empty string when no column is sorted,
   * since the model reports -1 then.
   */
  public String getAccountWindowColumnSort(int index) {
    String columnSortReturnString = "";

    Object comp = tabViews.get(index);
    if (comp != null) {
      OEAccountView oeAccountView = (OEAccountView) comp;

      OESortTableColumnModel columnModel = oeAccountView.getColumnModel();

      if (columnModel != null) {
        int sortColumnIndex = columnModel.getSortColumnIndex();

        if (sortColumnIndex != -1) {
          boolean ascending = columnModel.getAscending();
          columnSortReturnString = sortColumnIndex+":"+Boolean.toString(ascending);
        }
      }
    }

    return columnSortReturnString;
  }

	/**
	 * Only columns drawn by BarGraphCellRenderer are written, each as "i:settings", joined by
	 * colons; columns 1 and 4 give "1:s1:4:s4". setAccountWindowRendererSettings splits on every
	 * colon and reads tokens in pairs, so the settings text itself must hold no colon.
	 */
	public String getAccountWindowRendererSettings(int index) {
        StringBuilder settingsStringBuffer = new StringBuilder();
        Object comp = tabViews.get(index);
        if(comp != null){
            OEAccountView oeAccountView = (OEAccountView)comp;
            OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
            if(columnModel != null){
                for(int i = 0; i < columnModel.getColumnCount(); i++){
                    if(columnModel.getColumn(i).getCellRenderer() instanceof BarGraphCellRenderer){
                       BarGraphCellRenderer renderer =  (BarGraphCellRenderer)columnModel.getColumn(i).getCellRenderer();
                       if(settingsStringBuffer.length() > 0){
                           settingsStringBuffer.append(":");
                       }
                       settingsStringBuffer.append(i).append(":").append(renderer.getSettingsAsString());
                    }
                }
            }
        }
        return settingsStringBuffer.toString();
    }

	/**
	 * Collects the auto-export settings of the tab views in tab order, skipping views that have
	 * none.
	 */
	protected List<AutoExportSettings> getAutoExportSettingsList()
	{
		ArrayList<AutoExportSettings> arrayList = new ArrayList<>();
		for(OEAccountView view : tabViews)
		{
			AutoExportSettings exportSettings = view.getAutoExportSettings();
			if(exportSettings != null)
			{
				arrayList.add(exportSettings);
			}
		}
		return arrayList;
	}

	public AutoLoadLayoutData getAutoLoadLayoutData()
	{
		return this.autoLoadLayout;
	}

	@Override
	public boolean getColorWholeRow() {
		return colorWholeRow;
	}

	/**
	 * Returns null when the child at that index is not a docking View.
	 */
	public Component getComponentAt(TabWindow tabWindow, int currentIndex)
	{
		Component rValue = null;
		DockingWindow dWindow = tabWindow.getChildWindow(currentIndex);
		if (dWindow instanceof net.infonode.docking.View)
		{
			rValue = ((net.infonode.docking.View) dWindow).getComponent();
		}

		return rValue;
	}

	/**
	 * Finds the selected tab's position in accountViews; no tab window, a selection that is not a
	 * View, or no match all give 0.
	 */
	private int getCurrentAccountTab()
	{
		int retValue = 0;
		int selectedIndex  = - 1;
	   if ( tabWindow != null )
	   {
		   DockingWindow window = tabWindow.getSelectedWindow();
		   if ( window instanceof net.infonode.docking.View )
		   {
			  for ( int i = 0 ; i < accountViews.getViewCount() ; i++ )
			  {
			  	net.infonode.docking.View view = accountViews.getView(i);
				if (view.equals(window))
				{
					selectedIndex = i;
					break;
				}
			  }
		   }
	   }
		if(selectedIndex > -1)
		{
			retValue =   selectedIndex ;
		}
		return retValue;
	}

	/**
	 * Writes "<viewID>.order" and "<viewID>.widths" for each tab view, "default.tab" for the
	 * selected tab view (also into the defaults), and the summary grid order and widths.
	 */
	protected Properties getCurrentColumnLayout(Properties props)
	{
		for (OEAccountView tabView : tabViews)
		{
			Object comp = tabView;
			if (comp != null)
			{
				OEAccountView view = (OEAccountView) comp;
				List<OELogViewItem> columnHeader = view.getColumnObjects();
				String colString = OEViewLogUtil.getColumnsByString(columnHeader.toArray());
				List<Integer> columnWidths = view.getColumnWidths();
				String widthString = OEViewLogUtil.getNumberArrayByString(columnWidths.toArray());
				props.setProperty(view.getViewID() + ".order", colString);
				props.setProperty(view.getViewID() + ".widths", widthString);
			}
		}
		int currentIndex = getSelectedIndex(tabWindow);
		if (currentIndex >= 0)
		{
			Component comp = getComponentAt(tabWindow, currentIndex);
			if (comp instanceof OEAccountView)
			{
				String viewID = ((OEAccountView) comp).getViewID();
				props.setProperty("default.tab", viewID);
				defaults.setProperty(null, "default.tab", viewID);
			}
		}
		props.setProperty("account.view.summary.grid.order", gridTable.getColumnOrderAsString());
		props.setProperty("account.view.summary.grid.widths", gridTable.getColumnWidthAsString());
		return props;
	}

	/**
	 * The frame size comes from the width and height defaults scaled by ScaleUtil. Dividers are
	 * stored in pixels and become fractions of the new size: a tree divider of 200 on an 800-pixel
	 * width gives 0.25 for splitPane2, and a summary divider of 150 on a 600-pixel height gives
	 * 0.25 for splitPane.
	 */
	protected void getDefaultSizeAndDividers(OrderEntryDefaults defaults)
	{
		String strValue = defaults.getProperty(null, "account.view.width");
		int width = USNumberFormatUtil.parseInt(strValue);
		strValue = defaults.getProperty(null, "account.view.height");
		int height = USNumberFormatUtil.parseInt(strValue);
		setSize(ScaleUtil.deriveSize(width), ScaleUtil.deriveSize(height));

		strValue = defaults.getProperty(null, "account.view.divider.tree");
		int value = USNumberFormatUtil.parseInt(strValue);
		Dimension windowSize = getSize();
		float dividerPercent = (float) value / (float) windowSize.getWidth();
		splitPane2.setDividerLocation(dividerPercent);

		strValue = defaults.getProperty(null, "account.view.divider.summary");
		value = USNumberFormatUtil.parseInt(strValue);
		dividerPercent = (float) value / (float) windowSize.getHeight();
		splitPane.setDividerLocation(dividerPercent);
	}

	@Override
    public OrderEntryDefaults getDefaults() {
		return defaults ;
	}

	/**
	 * A docked view is found among the tab window's children and gets the view's bounds; dWindow
	 * is reset after each miss, so it stays null when no child matches. Then the floating windows
	 * are searched.
	 */
	public DockingWindow getDockingWindowForAccountView(TabWindow tabWindow, OEAccountView view)
	{
		DockingWindow dWindow = null;
		for (int i = 0 ; i < tabWindow.getChildWindowCount() ; i++ )
		{
		    dWindow = tabWindow.getChildWindow(i);
		    if ( dWindow instanceof net.infonode.docking.View )
		    {
				Component comp = ((net.infonode.docking.View) dWindow).getComponent();
				if (comp.equals(view))
				{
					dWindow.setBounds(view.getBounds());
					break;
				}
		    }
		    dWindow = null;
		}
		if (dWindow == null)
		{
			dWindow = getFloatingWindowForAccountView(tabWindow, view);
		}
		return dWindow;
	}

	/**
	 * Builds the execution-tracking filter: field 248 carries the account count, and each account
	 * field is followed by field 24 of the matching account when the collection has it. One
	 * default destination, refID, order ID, a non-zero exchange and issuer are added when set.
	 * When no default destination or user name is given, every listed destination and each
	 * distinct listed user name are added instead.
	 */
	private OEMessage getExecutionTrackingFilterCriteria()
	{
		OEMessage message = OEMessageFactory.createOEMessage();
		ToolBarFilterData toolbarFilterData = getFilter();
		OESearchCriteria searchCriteria = toolbarFilterData.getSearchCriteria();
		OEMessageAccount messageAccount = getAccount();
		Collection<OEField> accountNumbers = OEUtil.validateAccounts(messageAccount.findFieldsVector(60));
		message.addField(new OEFieldLong(248, accountNumbers.size()));
		OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
		for (OEField field : accountNumbers)
		{
			message.addField(field);
			OEMessageAccount anotherMessageAccount = accountCollection.getAccount(field.getDataAsInt());
			if (anotherMessageAccount != null)
			{
				OEField accountField = anotherMessageAccount.findField(24);
				message.addField(accountField);
			}
		}
		String dest = searchCriteria.getDefaultDest();
		if ((dest != null) && (dest.trim().length() > 0))
		{
			message.addField(new OEFieldString(42, dest));
		}
		else
		{
			// no single destination given: add all listed destinations to be filtered on the server
			Map<String, Collection<String>> destsMap = searchCriteria.getDestinationList();
			for (Collection<String> destsCollection : destsMap.values())
			{
				for (String destString : destsCollection)
				{
					message.addField(new OEFieldString(42, destString));
				}
			}
		}
		String refID = searchCriteria.getDefaultUserData();
		if ((refID != null) && (refID.trim().length() > 0))
		{
			message.addField(new OEFieldString(104, refID));
		}
		String orderID = searchCriteria.getDefaultMainOrderID();
		if ((orderID != null) && (orderID.trim().length() > 0))
		{
			message.addField(new OEFieldString(253, orderID));
		}
		int exchangeInt = searchCriteria.getDefaultExchangeInt();
		if (exchangeInt != 0)
		{
			message.addField(new OEFieldLong(29, exchangeInt));
		}
		String issuerStr = searchCriteria.getDefaultIssuer();
		if ((issuerStr != null) && (issuerStr.trim().length() > 0))
		{
			message.addField(new OEFieldString(882, issuerStr));
		}
		String userName = searchCriteria.getDefaultUserName();
		if ((userName != null) && (userName.trim().length() > 0))
		{
			message.addField(new OEFieldString(9, userName));
		}
		else
		{
			Map<String, Collection<String>> usersMap = searchCriteria.getUserList();
			HashSet<String> distinctNames = new HashSet<>();
			for (Collection<String> usersCollection : usersMap.values())
			{
				List<String> addedUsers = usersCollection.stream().collect(Collectors.toList());
				distinctNames.addAll(addedUsers);
			}
			for (String distinctName : distinctNames)
			{
				message.addField(new OEFieldString(9, distinctName));
			}
		}
		return message;
	}

	@Override
    public OEFieldsView[] getFieldViewList() {
		return getTabFieldViews(0);
	}

	@Override
    public ToolBarFilterData getFilter() {
		if (oeFilterData == null)
		{
			oeFilterData = new ToolBarFilterData();
		}
		return oeFilterData;
	}

	/**
	 * Searches only the direct children of each floating window's content and returns the floating
	 * window itself, or null when the tab window has no root.
	 */
	public DockingWindow getFloatingWindowForAccountView(TabWindow tabWindow, OEAccountView view)
	{
		RootWindow rootWindow = tabWindow.getRootWindow();
		if ( rootWindow == null )
			return null;

		for (int i = 0 ; i < rootWindow.getChildWindowCount() ; i++ )
		{
			DockingWindow dWindow = rootWindow.getChildWindow(i);
			if(dWindow instanceof FloatingWindow){
				DockingWindow dWindowChild = ((FloatingWindow)dWindow).getWindow();
				for (int j = 0 ; j < dWindowChild.getChildWindowCount() ; j++ )
				{
					DockingWindow dWindowChildChild = dWindowChild.getChildWindow(j);
					if ( dWindowChildChild instanceof net.infonode.docking.View ){
						Component comp = ( (net.infonode.docking.View) dWindowChildChild).getComponent();
						if(comp.equals(view)){
							return dWindow;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Follows last-focused children down the tree until a View is reached; returns null when the
	 * chain ends without one.
	 */
	public net.infonode.docking.View getLastFocusedView(DockingWindow dockingWindow)
	{
		net.infonode.docking.View rValue = null;
		DockingWindow window =  dockingWindow == null? null:dockingWindow.getLastFocusedChildWindow();
		if ( window instanceof net.infonode.docking.View )
		{
			rValue = (net.infonode.docking.View) window;
		}
		else if ( window != null )
		{
			rValue = getLastFocusedView(window);
		}
		return rValue;
	}

	/**
	 * returns the layout ID of this frame
	 */
	@Override
    public String getLayoutID()
	{
		return "OEAccountF+";
	}

	public String getLinkedSymbolName() {
		return linkedSymbolName;
	}

	@Override
    public boolean getPinned()
	{
		return accountsLayerUI.isPinned();
	}

	/**
	 * Returns null when the history start is today; otherwise rebuilds the date from calendar
	 * parts, adding 1 to the month because GregorianCalendar months start at 0 (March gives 2,
	 * stored as 3).
	 */
	private OEFieldDateTime getQueryHistoryDate()
	{
		OEFieldDateTime historyDate = null;
		ToolBarFilterData filterData = getFilter();
		if (filterData != null)
		{
			OEFieldDateTime dateTime = new OEFieldDateTime(filterData.getSearchCriteria().getHistoryStart());
			historyDate = dateTime.isTodayActual() ? null : dateTime;
			if (historyDate != null)
			{
				GregorianCalendar gcNow = new GregorianCalendar();
				gcNow.setTime(historyDate.getDate());
				int year = gcNow.get(GregorianCalendar.YEAR);
				int month = gcNow.get(GregorianCalendar.MONTH);
				int day = gcNow.get(GregorianCalendar.DAY_OF_MONTH);
				int hour = gcNow.get(GregorianCalendar.HOUR_OF_DAY);
				int min = gcNow.get(GregorianCalendar.MINUTE);
				int sec = gcNow.get(GregorianCalendar.SECOND);
				historyDate = new OEFieldDateTime(year, month+1, day, hour, min, sec);
			}
		}
		return historyDate;
	}

	/**
	 * Returns null while the filter is disabled; otherwise the linked symbol when linking is on,
	 * else the filter's own symbol.
	 */
	protected String getRequestBySymbol()
	{
		String symbol = null;
		ToolBarFilterData filter = getFilter();
		if (!filter.isFilterDisabled())
		{
			if (filter.isLinkedSymbol())
			{
				symbol = getLinkedSymbolName();
			}
			else
			{
				symbol = filter.getSymbol();
			}
		}
		return symbol;
	}

	@Override
    public Color getRowBGColor() {
		return rowBGColor;
	}

	@Override
    public Color getRowFGColor() {
		return rowFGColor;
	}

	public OESearchCriteria getSearchCriteria()
	{
		return getFilter().getSearchCriteria();
	}

	public Component getSelectedComponent()
	{
		Component comp = null;
		net.infonode.docking.View view = getLastFocusedView(rootWindow);
		if (view != null)
			comp = view.getComponent();
		return comp;
	}

	/**
	 * Returns -1 when no tab is selected.
	 */
	public int getSelectedIndex(TabWindow tabWindow)
	{
		int selectedIndex = -1;
		DockingWindow dWindow = tabWindow.getSelectedWindow();
		if (dWindow != null)
		{
			selectedIndex  = tabWindow.getChildWindowIndex(dWindow);
		}

		return selectedIndex;
	}

	/**
	 * Looks up "<layoutID>Default" in settings collection 0; a null frame, empty ID, missing
	 * collection or missing entry all give absent.
	 */
	private <E extends NPopup> Optional<SettingsData> getSettingsData(E trackingFrame) {

		Optional<String> name = getSettingsDataName(trackingFrame);
		if(!name.isPresent()) return Optional.absent();

		SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);

		if(setColl == null)return Optional.absent();
		return Optional.fromNullable(setColl.get(name.get()));
	}

	private <E extends NPopup> Optional<String> getSettingsDataName(E trackingFrame) {
		if(trackingFrame == null) return Optional.absent();

		String windowID = trackingFrame.getLayoutID();
		if(Strings.isNullOrEmpty(windowID)) return Optional.absent();

		return Optional.of( Joiner.on("").join(windowID,"Default"));
	}

	@Override
	public Properties getSettingsProperties() {
		Properties properties = new Properties() ;
		return getCurrentColumnLayout(properties);
	}

	public OESummaryView getSummaryView() {
		return summaryView;
	}

	public OEAccountView[] getTabAccountViews() {
		return getTabAccountViews(0);
	}

	/**
	 * Refreshes tabViews from the docking tree first, so the array follows the current tab order.
	 * addSize leaves extra null slots at the end; the summary handler passes 1 and puts the grid
	 * in the last slot.
	 */
	private OEAccountView[] getTabAccountViews(int addSize) {
  	preserveViewOrder();
		return tabViews.toArray(new OEAccountView[tabViews.size() + addSize]);
	}

	public OEFieldsView[] getTabFieldViews(int addSize) {
  	preserveViewOrder();
		return tabViews.toArray(new OEFieldsView[tabViews.size() + addSize]);
	}

	/**
	 * Returns the first tab view with this view ID, or null.
	 */
	private OEAccountView getTabView(String viewID)
	{
		OEAccountView view = null;
		for (OEAccountView tabView : tabViews)
		{
			Object obj = tabView;
			if ((obj != null) && (((OEAccountView) obj).getViewID().equals(viewID)))
			{
				view = (OEAccountView) obj;
				break;
			}
		}
		return view;
	}

	private TabWindow getTabWindow(RootWindow root)
	{
		TabWindow tWindow = null;
		for (int i = 0 ; i < root.getChildWindowCount() ; i++ )
		{
			DockingWindow child = root.getChildWindow(i);
			if ( child instanceof TabWindow ){
				tWindow = (TabWindow)child;
				break;
			}
		}

		return tWindow;
	}

	public OEAccountToolBar getToolBar()
	{
		return toolBar;
	}

	@Override
    public OEAccountTreeView getTreeView() {
		return null;
	}

	/**
	 * Shows one radio button per view, with the hinted view preselected. OK returns the view whose
	 * name matches the selected button; Cancel, closing the dialog, or OK with nothing selected
	 * gives null.
	 */
	private OEAccountView getUserSelectedView(String taskLabel, OEAccountView[] accountViews, OEAccountView selectedViewHint)
	{
		OEAccountView selectedView = null;
		int returnOption;
		JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0"));
		panel.add(new JLabel("Select which View to " + taskLabel), "wrap, gapafter 20");
		ButtonGroup buttonGroup = new ButtonGroup();
		for (OEAccountView accountView : accountViews)
		{
			JRadioButton button = new JRadioButton(accountView.getViewName());
			buttonGroup.add(button);
			if ((selectedViewHint != null) && (selectedViewHint.getViewName().equals(accountView.getViewName())))
			{
				button.setSelected(true);
			}
			panel.add(button, "wrap, gapbefore 10");
		}
		JOptionPane jp = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dlg = jp.createDialog(getFrame(), taskLabel + " View");
		dlg.setIconImages(getIconImages());
		dlg.setVisible(true);
		// A null value means the dialog was closed without a button and counts as cancel.
		returnOption = jp.getValue() != null ? ((Integer) jp.getValue()).intValue() : JOptionPane.CANCEL_OPTION;
		if (returnOption == JOptionPane.YES_OPTION)
		{
			String selectedButtonString = "";
			Enumeration<AbstractButton> e = buttonGroup.getElements();
			while (e.hasMoreElements())
			{
				AbstractButton button = e.nextElement();
				if (button.isSelected())
				{
					selectedButtonString = button.getText();
					break;
				}
			}
			for (OEAccountView accountView : accountViews)
			{
				if (selectedButtonString.equals(accountView.getViewName()))
				{
					selectedView = accountView;
					return selectedView;
				}
			}
		}
		return selectedView;
	}

	/**
	 * Appends at most one of the overnight, done-away or group-by labels, in that priority. When
	 * currency use is on, which is the default, it adds the currency name in angle brackets, USD
	 * unless a global currency key is set; overnight with currency on gives the overnight label
	 * followed by "<" + name + ">".
	 */
	protected String getViewClue()
	{
		boolean isShowOvernight;
		boolean isShowDoneAway;
		boolean isGroupBy;
		StringBuilder viewClue = new StringBuilder(OrderEntryStrings.EMPTY_STRING);
		OrderEntryDefaults defaults = getDefaults();
		if (defaults != null)
		{
		  isShowOvernight = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
		  isShowDoneAway = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
		  isGroupBy = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
		  if (isShowOvernight)
		  {
			  viewClue.append(OrderEntryStrings.resourceHandler.getString("label.overnight"));
		  }
		  else if(isShowDoneAway)
		  {
			  viewClue.append(OrderEntryStrings.resourceHandler.getString("label.done.away"));
		  }
		  else if(isGroupBy)
		  {
			  viewClue.append(OrderEntryStrings.resourceHandler.getString("label.group.by"));
		  }
		  boolean bAdjustCurrency = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true"));
		  if (bAdjustCurrency)
		  {
			  String strCurrencyTo = CurrencyBundle.getCurrencyName("usd_key");
			  String currencyKey = Currencies.getGlobalCurrencyKey(defaults);
			  if (currencyKey != null)
			  {
				  strCurrencyTo = CurrencyBundle.getCurrencyName(currencyKey);
			  }
			  viewClue.append('<');
			  viewClue.append(strCurrencyTo);
			  viewClue.append('>');
        }
		}

		return viewClue.toString();
	}

	/**
	 * Depth-first, child by child, adding every View except those titled Summary or Accounts;
	 * floating windows are children of the root, so their views are included.
	 */
	private void getViewOrder(DockingWindow dockingWindow, List<net.infonode.docking.View> viewOrder)
	{
      if ( null != dockingWindow ){
        for ( int i = 0 ; i < dockingWindow.getChildWindowCount() ; i++ )
        {
          DockingWindow window = dockingWindow.getChildWindow(i);
          if ( window instanceof net.infonode.docking.View ){
             //this window is one that contains tab views. Skip others
            if (!window.getTitle().equals("Summary") && !window.getTitle().equals("Accounts")) {
                viewOrder.add((net.infonode.docking.View)window);
            }
          } else {
            getViewOrder(window, viewOrder);
          }
        }
      }
	}

    /**
     * Reads the view ID from the column popup menu that owns the clicked item and opens Select
     * Fields on that view.
     */
    class SelectFieldsActionListener2 implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ev) {
            Object src = ev.getSource();
            if (src instanceof JMenuItem) {
                Object parent = ((JMenuItem) src).getParent();
                if (parent instanceof OEAccountView.ColumnNPopupMenu) {
                    String viewID = ((OEAccountView.ColumnNPopupMenu) parent).getParentViewID();
                    doSelectFields(viewID);
                }
            }
        }
    }

    /**
     * doClose tells the settings dialog through verifyDoClose whether it may close after OK.
     */
    class MyColumnFieldsParentView extends ColumnFieldsParentViewGlassPanel {
        boolean doClose = true;

        public MyColumnFieldsParentView(OEFieldsView[] viewList, Properties defaults) {
            super(viewList, OEAccountTabbedFrame.this.getFrame(), defaults);
        }

        // The next two empty methods are needed for compatibility with the base class and do nothing themselves

        @Override
        public void doCancelClicked() {
        }

        @Override
        public void dispose() {
        }

        /**
         * Saves the choices into the frame's defaults, then checks that each view keeps at least
         * one field. When valid the dialog closes and the column layout and summary grid are
         * reloaded; otherwise a warning lists the offending views and the dialog stays open.
         */
        @Override
        public void doOkClicked() {
            OrderEntryDefaults props = OEAccountTabbedFrame.this.getDefaults();
            saveDefaults(props);
            String tabs = OEAccountTabbedFrame.this.validateCurrentColumnLayout(props);
            if (tabs.length() == 0) {
                doClose = true;
                close();
                OEAccountTabbedFrame.this.setCurrentColumnLayout(props);
                if (OEAccountTabbedFrame.this.summaryTabShown) {
                    OEAccountTabbedFrame.this.gridTable.loadColumnDefaults(props, "account.view.summary.grid");
                }
            } else {
                doClose = false;
                Object[] args = { tabs };
                String message = MessageFormat.format(LEAVE_ONE_ITEM_MSG, args);
                JOptionPane.showMessageDialog(this, message, "Select Fields", JOptionPane.WARNING_MESSAGE);
            }
        }


        public void setDefaultCard(String viewID) {
            columnDefaults.setDefaultCard(viewID);
        }

        @Override
        public boolean verifyDoClose() {
            return doClose;
        }
    }

    /**
     * Handle menu requests for Summary View
     * <p/>
     * Only the 'Select Fields...' menu item is handled.
     */
    class SummaryMenuItemHandler implements ActionListener {

        /**
         * Invoked when an action occurs. Defines the actions to be taken to match a menu selection
         *
         * @param e event that spawned this action
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens Select Fields with the summary grid appended after the tab views, starting on
            // the grid's card; summaryTabShown makes validation include the grid.
            String cmd = e.getActionCommand(); // get the text string of the selected menu object

            try {
                if (cmd.equals("Select Fields...")) {
                    summaryTabShown = true;

                    Properties defaults = getCurrentColumnLayout(new Properties());
                    OEFieldsView[] viewList = getTabFieldViews(1);
                    viewList[viewList.length - 1] = gridTable;

                    MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, defaults) {
                        @Override
                        public void initComponents(Properties defaults) throws Exception {
                            super.initComponents(defaults);
                            columnDefaults.setDefaultCard("account.view.summary.grid");
                        }
                    };
                    colDefaults.setTitle("Select Fields");

                    SettingsDialog aDialog = new SettingsDialog(getJFrame(), getContentPane(), colDefaults);
                    aDialog.setVisible(true);

                }
            }
            // catch any exception and just put the message in the log, don't notify the user of the problem
            catch (Exception ex) {
                StringOut.println("unable to read defaults");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Disables the print menu and toolbar print control while the order log is the selected view,
     * and enables them for any other view.
     */
    class AccountTabbedPaneChangeListener implements ChangeListener {

        /**
         * Defines what to do when the selected tab changes
         *
         * @param e event that spawned this action
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() instanceof NTabbedPane || e.getSource() instanceof TabWindow) { // did a tab get selected ?
                Component comp = getSelectedComponent(); // get the tab that was selected
                if (comp != null) { // does this actually exist ?
                    boolean doEnable = true; // set the default : the Print menu item will be ENABLED, unless set otherwise below
                    if (comp.equals(logView)) { // is the viewer selected the Log View ?
                        doEnable = false; // then DISABLE the Print menu item
                    }
                    accountMenu.printMenu.setEnabled(doEnable);

                    if (toolBar != null) { // Tool Bar exists ?
                        Component printComp = toolBar.getToolBarComponent("print");
                        if (printComp != null)
                        {
                            printComp.setEnabled(doEnable); // then disable or enable the Print Component to match the Print menu
                        }

                        if (comp instanceof OEAccountView) {
                            OEAccountView view = (OEAccountView) comp;
                            view.enablePrintMenu(doEnable); // disable or enable its Print menu item
                        }
                        toolBar.adjustOverflowButton(); // adjust the toolbar's overflow button
                    }
                }
            }
        }
    }

    /**
     * Reads "<layout>.account.frame+<TAB_ID>.tab.view.id<i>" for i up to the number of tab views;
     * if ...id0 is the pending view's ID, pending comes first. IDs that match no view are skipped.
     */
    private void getViewOrderFromLayout() {
        if (autoLoadLayout != null) {
            String tabLayoutName = "" + autoLoadLayout.getName() + ".account.frame+" + TAB_ID + ".tab.view.id";
            for (int i = 0; i < tabViews.size(); i++) {
                SettingsData sd = autoLoadLayout.getLayout();
                String layoutItem = (sd == null) ? null : sd.get(tabLayoutName + i, false);
                if (layoutItem != null) {
                    OEAccountView view = getTabView(layoutItem);
                    if (view != null) {
                        viewsInLayoutOrder.add(view);
                    }
                }
            }
        }
    }

    /**
     * Starts from the focused docking view's component. When the tab window's selected tab holds a
     * different OEAccountView, the guess is dropped and null is returned.
     */
    public OEAccountView guessSelectedView() {
        // check the selected view in the generic window first.
        OEAccountView retval = null;
        Component comp = getSelectedComponent();
        if (comp instanceof OEAccountView) {
            retval = (OEAccountView) comp;
        }
        
        // now check the selected tab if using tab windows
        DockingWindow selectedTab = tabWindow == null ? null : tabWindow.getSelectedWindow(); 
        if (selectedTab != null) {
            Component tabComp = ((net.infonode.docking.View)selectedTab).getComponent();
            if (tabComp instanceof OEAccountView) {
                if (retval != null
                        && (selectedTab.getComponentCount() == 1)
                        && (! retval.getViewName().equals(((OEAccountView) tabComp).getViewName()))) {
                    retval = null;
                }
            }
        }
        return retval;
    }

    /**
     * Stores the account, refreshes the titles and views, passes the account to the reader,
     * updates the grid and admin menu, and re-subscribes analytics fields. A null message does
     * nothing.
     */
    public void handleAccountMessage(OEMessageAccount message) {
        if (message != null) {
            setAccount(message);
            updateTitle();
            updateTornTitles();
            notifyViewsOfRefresh();
            reader.handleAccountMessage(message);
            gridTable.update();
            try {
                intAdminMenu(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subscribeAnalyticsFields();
        }
    }

    /**
     * Defers the ticket to handleChangeParentLater through InvokeMessageLater, carrying the
     * message with it.
     */
    protected void handleChangeParent(final OEMessage message) {
        new InvokeMessageLater(message) {
            @Override
            public void run() {
                handleChangeParentLater(getMessage());
            }
        }.invoke();
    }

    /**
     * Option messages get an option dialog, futures a futures ticket, anything else a stock
     * ticket. For tickets, a long in field 84 overrides the focus field, which is 22 otherwise,
     * and is deleted before the ticket is built. Tickets open at the last dismissed location when
     * known, else near the pending view.
     */
    protected void handleChangeParentLater(OEMessage message) {
        OEAccountView tabView = getTabView("account.view.pending");
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        boolean centerOnScreen = oeDefaults.getBooleanProperty(null, "preference.defaults.changeOrder.centerTicketOnScreen", false);

        JDialog dialog = null;
        if (isOption(message)) {
            dialog = new OptionChangeDialog(tabView, message, false);
        } else if(isFutures(message)){
            int focusFieldID = 22;
            OEField focusField = message.findField(84);
            if (focusField instanceof OEFieldLong) {
                focusFieldID = ((OEFieldLong) focusField).getInteger();
                message.deleteField(84);
            }
            
            // create and show the ticket here
            try {
                FuturesChangeOrderDialog futuresDialog = new FuturesChangeOrderDialog(
                     tabView, this, new FuturesChangeOrderTicket(this, message, focusFieldID),
                        Dialog.ModalityType.DOCUMENT_MODAL);
                futuresDialog.initDefaultButtons();
                futuresDialog.pack();
                if (changeParentLastLocation == null) {
                    futuresDialog.setDefaultLocation(tabView);
                } else {
                    futuresDialog.setLocation(changeParentLastLocation);
                }
                futuresDialog.checkLocationInScreen();
                dialog = futuresDialog;
            } catch (Exception ex) {
                StringOut.println("Error creating Futures Change Order dialog.");
                StringOut.printException(ex);
            }
        }else { // default - just use for stock change tickets
            // construct dialog here
            int focusFieldID = 22;
            OEField focusField = message.findField(84);
            if(focusField instanceof OEFieldLong) {
                focusFieldID = ((OEFieldLong)focusField).getInteger();
                message.deleteField(84);
            }
            try {
                StockChangeTicketDialog changeDialog = new StockChangeTicketDialog(tabView,
                                    this,
                                    StockChangeTicket.createStockChangeOrderTicket(this, message, focusFieldID),
                                    Dialog.ModalityType.DOCUMENT_MODAL);
                changeDialog.pack();
                if(changeParentLastLocation == null){
                    changeDialog.setDefaultLocation(tabView);
                }else{
                    changeDialog.setLocation(changeParentLastLocation);
                }
                changeDialog.checkLocationInScreen();
                dialog = changeDialog;
            } catch (Exception eParent) {
                StringOut.println("Change Dialog not able to be implemented.");
                StringOut.printException(eParent);
            }
        }
        // The timer starts before setVisible because a DOCUMENT_MODAL dialog blocks in setVisible;
        // 200 ms after showing, the dialog's position is checked once against the screen.
        if (dialog != null) {
            if (centerOnScreen) {
                Point point = tabView.getLocationOnScreen();
                ViewUtil.centerOnScreen(dialog, point);
            }
            final JDialog dialogF = dialog;
            Timer timer = new Timer(200, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    NDialog.checkLocationInScreen(dialogF);
                }
            });
            timer.setRepeats(false);
            timer.start();
            dialog.setVisible(true);
        }
    }

    /**
     * Works on a copy of the message. While logged in, IDs 61712, 61725 and 61765 open tracking
     * windows and return without the reader; 1339 goes to review frames and then on. ID 535 with
     * field 179 equal to 1003 and boolean 190 false refreshes the log, ID 7 refreshes each tab
     * view, and the reader gets every message that did not return early.
     */
    @Override
    public void handleMessage(OEMessageReceivedEvent e) {
        final OEMessage message = e.getMessage().copy();
        int msgID = message.getID();
        if (loggedIn) {
            switch (msgID) {
                case 1339:
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            reviewFrames.handleReviewMessage(message, accountFont);
                        }
                    });
                    break;
                case 61712:
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The shared tracking frame is hidden while its font and stored layout
                            // are applied, then shown with the message.
                            orderTrackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
                            orderTrackingFrame.setVisible(false);
                            orderTrackingFrame.setFont(accountFont);
                            loadTrackingLayout();
                            orderTrackingFrame.setViewFont(mainView.getFont());
                            orderTrackingFrame.show(message);
                        }
                    });
                    return;
                case 61725:
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // A previous child tracking frame is disposed before a new one is
                            // created and marked as a child.
                            if (childTrackingFrame != null) {
                                childTrackingFrame.dispose();
                                childTrackingFrame = null;
                            }

                            childTrackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
                            childTrackingFrame.setIsChildFrame(true);
                            childTrackingFrame.setVisible(false);
                            childTrackingFrame.setFont(accountFont);
                            loadTrackingLayout();
                            childTrackingFrame.setViewFont(mainView.getFont());
                            childTrackingFrame.show(message);
                        }
                    });
                    return;
                case 61765:
                    if (e instanceof OETrackingMessageReceivedEvent) {
                        handleTrackExecutionEvent((OETrackingMessageReceivedEvent) e);
                    }
                    return;
                default:
                    break;
            }
        }

        if (msgID == 535) {
            OEFieldLong fieldLong = message.getLong(179);
            if (fieldLong != null && fieldLong.getDataAsInt() == 1003) {
                OEFieldBoolean fieldBoolean = message.getBoolean(190);
                if (fieldBoolean != null) {
                    if (!fieldBoolean.getBoolean()) {
                        logView.handleRefresh();
                    }
                }
            }
        } else if (msgID == 7) {
            // Refreshes every tab view through InvokeLater.
            new InvokeLater() {
                @Override
                public void run() {
                    for (OEAccountView accountView : tabViews) {
                        accountView.handleRefresh();

                    }
                }
            }.invoke();
        }

        if (reader != null) {
            reader.handleMessage(e);
        }
    }

    /**
     * A global defaults change copies selected global keys into this frame's defaults and then
     * refreshes the title, percent menu and grid and requests data again.
     */
    @Override
    public void handleServiceMessage(OEServiceChangedEvent e) {
        String service = (String) e.getService();

        if (service.equalsIgnoreCase("global.defaults.changed")) {
            InvokeSwing.now(new Runnable() {
                @Override
                public void run() {
                    updateLocalDefaultsWithGlobalDefaults();
                    updateTitle();
                    if (openPosView != null) {
                        openPosView.setPercentMenuText(defaults);
                    }
                    gridTable.update();
                    requestOrderData();
                }
            });
        } else if (service.equalsIgnoreCase("DEBUG.show.message.store")) {
            dumpServerStore();
        }
    }

    /**
     * Runs on the Swing thread. An empty message list is ignored. The history date becomes null
     * for today, and the filter comes from the toolbar criteria. A visible tracking frame gets the
     * messages added; a hidden one is disposed and replaced, and a missing one is created.
     */
    private void handleTrackExecutionEvent(final OETrackingMessageReceivedEvent trackEvent) {
        if (trackEvent == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                int posQueryKey = trackEvent.getPosQueryKey();
                ArrayList<OEMessage> messages = trackEvent.getMessages();
                if (messages == null || messages.size() == 0) {
                    return;
                }
                OEFieldDateTime queryHistoryDate = getQueryHistoryDate();
                if (queryHistoryDate != null) {
                    if (queryHistoryDate.isToday()) {
                        queryHistoryDate = null;
                    }
                }
                OEMessage filterCriteria = getExecutionTrackingFilterCriteria();

                OEExecutionTrackingInfo info = new OEExecutionTrackingInfo();
                info.setFilterCriteria(filterCriteria);
                info.setHistoricalDate(queryHistoryDate);
                info.setPosQueryKey(posQueryKey);

                if (executionTrackingFrame != null) {
                    if (executionTrackingFrame.isVisible()) {
                        executionTrackingFrame.addToShow(messages, info);
                    } else {
                        executionTrackingFrame.dispose();
                        executionTrackingFrame = null;
                        executionTrackingFrame = new OEExecutionTrackingFrame(getJFrame());
                        executionTrackingFrame.setVisible(false);
                        loadTrackingLayout();
                        executionTrackingFrame.show(messages, info);
                    }
                } else {
                    executionTrackingFrame = new OEExecutionTrackingFrame(getJFrame());
                    executionTrackingFrame.setVisible(false);
                    loadTrackingLayout();
                    executionTrackingFrame.show(messages, info);
                }
            }

        });
    }

    /**
     * Accepts account updates from other linked windows, or from this frame's own search even when
     * unlinked; only message ID 61716 changes the account selection.
     */
    @Override
    public void handleUpdate(UpdateReceivedEvent event) {
        Object source = event.getSource();
        if ((isAccountLinked() && !cameFromUs(source)) || cameFromSearch(source)) {
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                if (message.getID() == 61716) {
                    accountModel.handleCycledAccountSelect(message, source);
                    updateTitle();
                }
            }
        }
    }

    /**
     * True only when the summary header exists and is visible.
     */
    public boolean headerShowing() {
        boolean retval = false;
        if ((summaryHeader != null) && summaryHeader.isVisible()) {
            retval = true;
        }
        return retval;
    }

    /**
     * After the logon attempt, the menu bar is built from the linked state, the help menu is added
     * and the review frames are created for this frame.
     */
    @Override
    public void init() {
        try {
            reader = new OEHistoryReaderX(this, getFilter());
            authenticateToOEServer();
        } catch (Exception e) {
            Util.reportException(e);
            tabViews = new ArrayList<OEAccountView>();
            accountModel = new AccountModel();
            mainPanel = new JPanel();
            mainView = new OEAccountTabbedView(this);
            initComponents(null);
        }

        accountMenu = new OEAccountMenu(this);
        menuBar = accountMenu.getOEMenuBar(this, isAccountLinked(), false);
        readHelpURL();
        addHelpMenu(menuBar);
        setJMenuBar(menuBar);
        reviewFrames = ReviewFrames.buildFor(this.getJFrame());
    }

    /**
     * Every tab view's edit menu opens Select Fields through one shared listener; the grid's edit
     * menu uses the summary handler, and its save-as and restore menus use the shared listener.
     */
    protected void initColumnMenuItemListener() {
        ActionListener listener = new SelectFieldsActionListener2();
        for (OEAccountView tabView : tabViews) {
            Object comp = tabView;
            if (comp != null) {
                OEAccountView view = (OEAccountView) comp;
                view.addEditMenuActionListener(listener);
            }
        }
        gridTable.addEditMenuActionListener(new SummaryMenuItemHandler());
        gridTable.addSaveAsMenuActionListener(listener);
        gridTable.addRestoreMenuActionListener(listener);
    }

    /**
     * Builds the frame and key listeners, marks it logged in, and loads the cached layout only on
     * the first logon; exceptions are printed rather than thrown.
     */
    protected void initComponents(OEMessage message) {
        try {
            synchronized (semaphore) {
                doInit(message);
                initKeyListeners();
                loggedIn = true;
                if (!notFirstTime) {
                    loadLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ctrl+H toggles title bars only in frames that do not dock. The view key listener acts on key
     * release: Ctrl+F is consumed with no action, and Ctrl+R re-subscribes to the selected
     * accounts without the forcing flag before the base handler runs.
     */
    public void initKeyListeners() {
        if (getRootPane() != null) {
            ActionMap rootActionMap = getRootPane().getActionMap();
            InputMap focusedWindowInputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

            if (!isDockingFrame()) {
                rootActionMap.put("toggleTitleHeader", new ToggleTitleHeaderAction()); //$NON-NLS-1$
                KeyStroke toggleToolBarKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK);
                focusedWindowInputMap.put(toggleToolBarKeyStroke, "toggleTitleHeader"); //$NON-NLS-1$
            }
        }

        // Ctrl+F is swallowed; Ctrl+R re-subscribes to the selected accounts
        addViewKeyListener(new OEFrameKeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                checkKeyEvent(e);
                super.keyPressed(e);
            }

            public void checkKeyEvent(KeyEvent e) {
                boolean consumed = e.isConsumed();
                if (consumed) {
                    return;
                }
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_F:
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                            e.consume();
                        }
                        break;
                    case KeyEvent.VK_R:
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                            e.consume();
                            if (accountModel != null) {
                                accountModel.subscribeToSelectedAccounts(this, false);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }

        });
    }

    protected void initKeyboardShortcuts(JComponent component) {
        // shortcuts are handled by the view key listener in initKeyListeners()
    }

    /**
     * The add-entry item is shown in any case. When authenticated and the server allows clearing
     * accounts, the clear listener is added once; otherwise the item is hidden and any listener
     * removed. Both changes run through InvokeLater.
     */
    private void intAdminMenu(OEMessageAccount account) {
        accountMenu.setVisibleAddEntryMenu(true);
        if (OEServerConnection.isAuthenticated()) {
            if (OEServerConnection.getConnectedMessage().canClearAccount()) {
                if (testServerClearAccountAL == null) {
                    new InvokeLater() {
                        @Override
                        public void run() {
                            testServerClearAccountAL = new ClearAccountActionListener();
                            accountMenu.addClearAccountItemListener(testServerClearAccountAL);
                        }
                    }.invokeAndWait(false);
                }
            } else {
                new InvokeLater() {
                    @Override
                    public void run() {
                        accountMenu.hideClearAccountMenuItem();
                        if (testServerClearAccountAL != null) {
                            accountMenu.removeClearAccountItemListener(testServerClearAccountAL);
                            testServerClearAccountAL = null;
                        }
                    }
                }.invokeAndWait(false);
            }
        }
    }

    /**
     * Returns false until the accounts layer exists.
     */
    @Override
    public boolean isAccountLinked() {
        boolean retVal = false;
        if (accountsLayerUI != null) {
            retVal = accountsLayerUI.isLinked();
        }
        return retVal;
    }

    public boolean isCycleRefIdToOrder() {
        return cycleRefIdToOrder;
    }

    public boolean isCycleAcctToOrder() {
        return cycleAcctToOrder;
    }

    public boolean isCycleContraSideToOrder() {
        return cycleContraSideToOrder;
    }

    public boolean isCycleQtyToOrder() {
        return cycleQtyToOrder;
    }

    /**
     * Floating views are allowed whenever the frame is not MDI.
     */
    private boolean isFloatingWindows() {
        return !isMDIFrame();
    }

    protected boolean isKeySymbolSideDest(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
        }
        return returnBool;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    protected boolean isOriginalOrderID(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);
        }
        return returnBool;
    }

    /**
     * Basket orders show in the pending view unless the key is set to false; with null defaults
     * the answer is false.
     */
    protected boolean isShowBasketInPendingVeiw(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.pending.show.basket.orders", true);
        }
        return returnBool;
    }

    protected boolean isShowDoneAwayOnly(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
        }
        return returnBool;
    }

    protected boolean isShowPositionsOnly(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
        }
        return returnBool;
    }

    public boolean isSingleClickCycling() {
        return UserData.isEnableSingleClickCycling();
    }

    protected boolean isTreatSellAsShort(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "position.view.treat.sell.without.as.short", false);
        }
        return returnBool;
    }

   /**
    * A positive link value also sets the linked-out value to the same number.
    */
   @Override
   public void linkButtonChanged(LinkButton linkButton, int newValue)
   {
      setLinked(newValue);
      if (newValue > 0)
      {
	// this window just got linked, assume linked out
	setLinkedOut(newValue);
      }
   }

   /**
    * Loads formatting hints for each column from "<name>FieldFormat<i>" and sets them on the
    * view's table; a view with no column model is skipped.
    */
   public void loadAccountWindowColumnFormatSettings(String name, SettingsData layout, int index)
   {
      Object comp = tabViews.get(index);

      if (comp != null)
      {
	OEAccountView oeAccountView = (OEAccountView) comp;
	OESortTableColumnModel columnModel = oeAccountView.getColumnModel();

	if (columnModel != null)
	{
	  for (int i = 0; i < columnModel.getColumnCount(); i++)
	  {
	    columnModel.getColumn(i);

	    FieldFormattingHints hints = new FieldFormattingHints();
	    hints.loadLayout(name + "FieldFormat" + i, layout);

	    oeAccountView.getTableView().setFormattingHints(i, hints);
	  }
	}
      }
   }

   /**
    * Loads each panel's layout under its suffix, reads both fonts with accountFont as fallback and
    * writes them into the defaults, then applies them. Show flags change visibility and defaults
    * only when the layout holds them.
    */
   protected void loadActionButtonPanels(String name, SettingsData layout)
   {
      leftActionPanel.loadLayout(name + "LeftA", layout);
      rightActionPanel.loadLayout(name + "RightA", layout);
      topActionPanel.loadLayout(name + "TopA", layout);
      bottomActionPanel.loadLayout(name + "BottomA", layout);

      Font font = SettingsData.getLayoutFont(layout,
	 name + ACTION_FONT_ID, name + ACTION_FONT_STYLE, name + ACTION_FONT_SIZE, accountFont, true);


      defaults.putFont("account.view.action.font",
	 "account.view.action.font.style",
	 "account.view.action.font.size",
	 font);

      Font listFont = SettingsData.getLayoutFont(layout, name + ACTION_FONT_LIST_ID, name + ACTION_FONT_LIST_STYLE, name + ACTION_FONT_LIST_SIZE, accountFont, true);

      defaults.putFont("account.view.action.font.list",
	 "account.view.action.font.list.style",
	 "account.view.action.font.list.size",
	 listFont);

      leftActionPanel.setFont(font);
      rightActionPanel.setFont(font);
      topActionPanel.setFont(font);
      bottomActionPanel.setFont(font);

      leftActionPanel.setListButtonFont(listFont);
      rightActionPanel.setListButtonFont(listFont);
      topActionPanel.setListButtonFont(listFont);
      bottomActionPanel.setListButtonFont(listFont);

      String layoutItem = SettingsData.getLayout(layout, name + "LeftA" + ".show");
      if (layoutItem != null)
      {
	boolean showPanel = Boolean.valueOf(layoutItem).booleanValue();
	leftActionPanel.setVisible(showPanel);
	defaults.setProperty(null, "account.view.action.show.left", String.valueOf(showPanel));
      }
      layoutItem = SettingsData.getLayout(layout, name + "RightA" + ".show");
      if (layoutItem != null)
      {
	boolean showPanel = Boolean.valueOf(layoutItem).booleanValue();
	rightActionPanel.setVisible(showPanel);
	defaults.setProperty(null, "account.view.action.show.right", String.valueOf(showPanel));
      }

      layoutItem = SettingsData.getLayout(layout, name + "TopA" + ".show");
      if (layoutItem != null)
      {
	boolean showPanel = Boolean.valueOf(layoutItem).booleanValue();
	topActionPanel.setVisible(showPanel);
	defaults.setProperty(null, "account.view.action.show.top", String.valueOf(showPanel));
      }

      layoutItem = SettingsData.getLayout(layout, name + "BottomA" + ".show");
      if (layoutItem != null)
      {
	boolean showPanel = Boolean.valueOf(layoutItem).booleanValue();
	bottomActionPanel.setVisible(showPanel);
	defaults.setProperty(null, "account.view.action.show.bottom", String.valueOf(showPanel));
      }


      setLocked(OESettingsData.isLockedOrderPanel());
   }

   /**
    * Reads the per-index auto-export keys into each view's settings; keys missing from the layout
    * leave the current value. A non-numeric interval throws NumberFormatException out of this
    * method, and the append-timestamp flag defaults to false.
    */
   protected void loadAutoExportSettings(String name, SettingsData layout)
   {
      String tabLayoutName = name.concat(TAB_ID);
      for (int i = 0; i < tabViews.size(); i++)
      {
	OEAccountView view = tabViews.get(i);
	if (view != null)
	{
	  SettingsData.getLayout(layout, tabLayoutName + ".tab.view.id" + i);
	  AutoExportSettings exportSettings = view.getAutoExportSettings();
	  if (exportSettings != null)
	  {
	    String layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.on" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportOn(Boolean.parseBoolean(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.interval.selected" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportIntervalSelected(Boolean.parseBoolean(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.interval.seconds.selected" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportIntervalSecondsSelected(Boolean.parseBoolean(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.daily.selected" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportDailySelected(Boolean.parseBoolean(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.interval" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportInterval(Long.parseLong(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.interval.seconds" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportIntervalSeconds(Long.parseLong(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.daily" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportDaily(layoutItem);
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.file" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportFile(layoutItem);
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.file.filter.id" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setFilterId(layoutItem);
	    }

	    boolean append = SettingsData.getLayoutBoolean(layout, tabLayoutName + ".auto.export.append" + i, false);
	    exportSettings.setAppendTimeStamp(append);
	  }

	  view.setAutoExportSettings(exportSettings);
	}
      }
   }

   /**
    * Loads row colors and the whole-row flag from the given defaults, the flag defaulting to true.
    */
   protected void loadColorStuff(OrderEntryDefaults defaults)
   {
      setRowFGColor(defaults.getFGRowColor());
      setRowBGColor(defaults.getBGRowColor());
      boolean colorWholeRow = defaults.getBooleanProperty(null, "account.view.colorWholeRow", true);
      setColorWholeRow(colorWholeRow);
   }

   /**
    * Reads the flag from the global defaults rather than this frame's copy.
    */
   protected void loadColorWholeRow()
   {
      // colorWholeRow defaults to true
      boolean colorWholeRow = true;
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      String tempString = defaults.getProperty(null, "account.view.colorWholeRow");
      if (tempString != null)
      {
	colorWholeRow = Boolean.valueOf(tempString).booleanValue();
      }
      setColorWholeRow(colorWholeRow);
   }

   /**
    * Acts only when GlobalHotKeyHandler reports shift state 402. It tries "<layoutID>Default" for
    * this window, then the base class's layout ID, and otherwise initDefaults; a found layout
    * loads with linking reset to 0.
    */
   @Override
   public void loadDefaultLayout()
   {
      int shiftState = GlobalHotKeyHandler.getShiftState();
      StringOut.println("shiftState:" + shiftState);
      if (shiftState == 402)
      {
	// try this window's default layout, then the superclass one, then the built-in defaults
	String windowID = getLayoutID();
	SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
	if (setColl != null)
	{
	  SettingsData settingsData = setColl.get(windowID + "Default");
	  if (settingsData != null)
	  {
	    setDoLinkage(false);
	    setLinked(0);
	    loadLayout(windowID + "Default", settingsData);
	  }
	  else
	  {
	    windowID = super.getLayoutID();
	    settingsData = setColl.get(windowID + "Default");
	    if (settingsData != null)
	    {
	      setDoLinkage(false);
	      setLinked(0);
	      loadLayout(windowID + "Default", settingsData);
	    }
	    else
	    {
	      initDefaults();
	    }
	  }
	}
      }
   }

   /**
    * After the cached layout loads, the history view is given the current font and defaults again.
    */
   private void loadLayout()
   {

      loadLayout(autoLoadLayout);
      historyView.setDefaults(accountFont, defaults);
   }

   /**
    * A null cache unpins the Accounts view and resets the history options, with grouping by
    * original order ID turned on. A cache not marked for auto-load is not applied, but the account
    * provider is still subscribed and the selected accounts re-subscribed with both flags true.
    */
   private void loadLayout(AutoLoadLayoutData alld)
   {
      if (alld != null)
      {
	if (alld.autoLoad())
	{
	  loadLayout(alld.getName(), alld.getLayout());
	  alld.setNeedsLoading(false);
	}
      }
      else
      {
	// no cached layout: unpin the accounts view and reset the history view options
	unPinAccountsView();
	defaults.setProperty(null, "account.view.show.overnight.only", "false");
	defaults.setProperty(null, "account.view.show.done.away.only", "false");
	defaults.setProperty(null, "account.view.group.by.symbol.side.destination", "false");
	defaults.setProperty(null, "account.view.group.by.original.order.id", "true");
      }
      PosReconInfoProvider.getInstance().querySodReconInfo(this);

      if (toolBar != null)
      {
	toolBar.setWindowLayoutLocked(getIsLockedWindow());
	checkBanners();
      }


      // subscription happens each time the layout is read
      accountModel.getAccountProvider().subscribe();

      accountModel.subscribeToSelectedAccounts(this, true, true);

      if (alld != null)
      {
	loadActionButtonPanels(alld.getName(), alld.getLayout());
      }
   }

   /**
    * Runs later on the Swing thread, and only while connected.
    */
   public void checkBanners()
   {
      SwingUtilities.invokeLater(() ->
      {
	if (OEServerConnection.isConnected())
	{
	  for (OEAccountView accountView : tabViews)
	  {
	    accountView.checkBanners();
	  }
	}
      });
   }

   /**
    * Before logon the layout is cached and only the base class part is applied; initComponents
    * applies the rest after logon.
    */
   @Override
   public void loadLayout(String name, SettingsData layout)
   {
      // before logging in, let the superclass handle the load;
      // once logged in, load the whole layout.
      if (loggedIn)
      {
	loadTheLayout(name, layout);
      }
      else
      {
	// cache the layout so the rest can be loaded after logging in
	autoLoadLayout = new AutoLoadLayoutData(name, layout);

	super.loadLayout(name, layout);
      }
   }

   /**
    * Keys missing from the layout leave the current values. The background key is spelled exactly
    * as saveLayoutColor writes it, so the two must change together. Parsed colors fall back to
    * black foreground and white background.
    */
   protected void loadLayoutColor(String name, SettingsData layout)
   {
      String layoutItem = SettingsData.getLayout(layout, name + ".account.row.foreground.color");
      if (layoutItem != null)
      {
	setRowFGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.BLACK));
	defaults.setProperty(null, "account.view.foregroundColor", String.valueOf(getRowFGColor().getRGB()));
      }

      layoutItem = SettingsData.getLayout(layout, name + ".account.row.backgrolund.color");
      if (layoutItem != null)
      {
	setRowBGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.WHITE));
	defaults.setProperty(null, "account.view.backgroundColor", String.valueOf(getRowBGColor().getRGB()));
      }
      layoutItem = SettingsData.getLayout(layout, name + ".account.row.color.all");
      if (layoutItem != null)
      {
	setColorWholeRow(Boolean.valueOf(layoutItem).booleanValue());
	defaults.setProperty(null, "account.view.colorWholeRow", String.valueOf(getColorWholeRow()));
      }
      layoutItem = SettingsData.getLayout(layout, name + ".account.row.color.custom");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.colorCustomRow", layoutItem);
      }
   }

   /**
    * Keys are appended straight to name, so "X.account.frame+" with the overnight key becomes
    * "X.account.frame+account.view.show.overnight.only". Each present key is copied into the
    * defaults, and then the reader's history producer gets the four grouping flags.
    */
   protected void loadLayoutGeneral(String name, SettingsData layout)
   {
      String layoutItem = SettingsData.getLayout(layout, name + ".account.log.status");
      if (layoutItem != null)
      {
	List<Integer> statusIDs = parseStatus(layoutItem);
	if (logView != null)
	{
	  logView.setStatusFilter(statusIDs);
	}
	defaults.setProperty(null, "oe.key.order.entry.log", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.pandl.lastPrePostBidAskDuring");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.pandl.lastPrePostBidAskDuring", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.pandl.bidShortAskLong");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.pandl.bidShortAskLong", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.pandl.last");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.pandl.last", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.pandl.last+");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.pandl.last+", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.done.away.only");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.done.away.only", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.overnight.only");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.overnight.only", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.group.by.symbol.side.destination");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.group.by.symbol.side.destination", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.group.by.original.order.id");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.group.by.original.order.id", layoutItem);
      }

      OEHistoryDataX historyData = reader.getHistoryDataProducer();
      if (historyData != null)
      {
	boolean overNight = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
	boolean doneAway = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
	boolean groupBy = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
	boolean originalOrderID = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);
	historyData.setDefaults(overNight, doneAway, groupBy, originalOrderID);
      }
      if (openPosView != null)
      {
	openPosView.setPercentMenuText(getDefaults());
      }

      // This flag is written into the defaults on every load, false when the layout lacks it.
      boolean topDownLog = SettingsData.getLayoutBoolean(layout, name + "order.log.new.entries.at.top",
	 false);
      defaults.setBooleanProperty(null, "order.log.new.entries.at.top", topDownLog);

      layoutItem = SettingsData.getLayout(layout, name + "position.view.treat.sell.without.as.short");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "position.view.treat.sell.without.as.short", layoutItem);
	if (reader != null)
	{
	  reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));
	}
      }

      setHistoryPrefs(defaults);

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.username");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.username", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.dest");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.dest", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.refid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.refid", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.mainorderid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.mainorderid", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.exchange");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.exchange", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.banners");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.banners", layoutItem);
      }

      // Only the presence of the key triggers the migration check, which then reads its boolean
      // value.
      layoutItem = SettingsData.getLayout(layout, name + "oe.key.single.click.cycling");
      if (layoutItem != null)
      {
	boolean singleClick = SettingsData.getLayoutBoolean(layout, name + "oe.key.single.click.cycling",
	   false);
	UserData.checkMigrateSingleClickCycling(singleClick, AllApplet.getMainWindowContainer());
      }

      layoutItem = SettingsData.getLayout(layout, name + "oe.key.cycle.qty.to.order");
      if (layoutItem != null)
      {
	cycleQtyToOrder = SettingsData.getLayoutBoolean(layout, name + "oe.key.cycle.qty.to.order",
	   false);
	defaults.setBooleanProperty(null, "oe.key.cycle.qty.to.order", cycleQtyToOrder);
      }

      layoutItem = SettingsData.getLayout(layout, name + "oe.key.cycle.contraSide.to.order");
      if (layoutItem != null)
      {
	cycleContraSideToOrder = SettingsData.getLayoutBoolean(layout, name + "oe.key.cycle.contraSide.to.order",
	   false);
	defaults.setBooleanProperty(null, "oe.key.cycle.contraSide.to.order", cycleContraSideToOrder);
      }

      layoutItem = SettingsData.getLayout(layout, name + "oe.key.cycle.position.refId.to.order");
      if (layoutItem != null)
      {
	cycleRefIdToOrder = SettingsData.getLayoutBoolean(layout, name + "oe.key.cycle.position.refId.to.order",
	   false);
	defaults.setBooleanProperty(null, "oe.key.cycle.position.refId.to.order", cycleRefIdToOrder);
      }

      layoutItem = SettingsData.getLayout(layout, name + "oe.key.cycle.position.account.to.order");
      if (layoutItem != null)
      {
	cycleAcctToOrder = SettingsData.getLayoutBoolean(layout, name + "oe.key.cycle.position.account.to.order",
	   false);
	defaults.setBooleanProperty(null, "oe.key.cycle.position.account.to.order", cycleAcctToOrder);
      }

      layoutItem = SettingsData.getLayout(layout, name + "oev.pref.views.show.banners.lid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "oev.pref.views.show.banners.lid", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.summary");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.summary", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.order.log");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.order.log", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.pending");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.pending", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.history");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.history", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.open.pos");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.open.pos", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.closed.pos");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.closed.pos", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.average.prices");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.average.prices", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.horz.grid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.horz.grid", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.vert.grid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.vert.grid", layoutItem);
      }
   }

    /**
     * Selects the query accounts from a layout saved in the legacy format
     * (account number or tree node name).
     *
     * @param layoutName	 the layout name prefix
     * @param layout	 the layout settings
     */
    public void loadLegacyLayoutAccount(String layoutName, SettingsData layout) {
        // Tries the saved account number first; if no node has it, the saved tree node name
        // selects each node with that display name. A group node contributes its accounts and a
        // node with no accounts is added itself. With nothing found, the query set becomes empty.
        Set<AccountNode> selectedAccounts = Sets.newHashSet();
        final String layoutItem = SettingsData.getLayout(layout, layoutName + ACCOUNT_ID);
        if (null != layoutItem) {
            int layoutAcctNum = USNumberFormatUtil.parseInt(layoutItem);
            AccountNode node = accountModel.findNodeByAccountNumber(layoutAcctNum);
            if (null != node) {
                selectedAccounts.add(node);
            } else {
                final String layoutItem1 = SettingsData.getLayout(layout, layoutName + TREE_NODE_NAME);
                if (null != layoutItem1) {

                    final List<AccountNode> allAccts = accountModel.getAllAccounts();
                    for (AccountNode tempnode : allAccts) {
                        if (tempnode.getDisplayName().equals(layoutItem1)) {
                            if (0 == tempnode.getAccounts().size()) {
                                selectedAccounts.add(tempnode);
                            } else {
                                selectedAccounts.addAll(tempnode.getAccounts().stream().collect(Collectors.toList()));
                            }
                        }
                    }
                }
            }
        }

        accountModel.setQueryAccounts(this, ImmutableList.copyOf(selectedAccounts));
    }

    /**
     * Profit and loss keys are stored per security, with the security ID between the layout name
     * and the key.
     */
    protected void loadProfitAndLoss(String name, SettingsData layout) {
        // load the values into the defaults class with the
        // SecurityID prefixed to the key
        List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();
        for (ProfitAndLossSecurity security : securities) {
            String id = security.getId();
            String layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.lastPrePostBidAskDuring");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring", layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.bidShortAskLong");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.bidShortAskLong", layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.last");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.last", layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.last+");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.last+", layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, name + id + "account.view.pandl.mid");
            if (layoutItem != null) {
                // set a specific default using a null keyName and a prefixed key
                defaults.setProperty(null, id + "account.view.pandl.mid", layoutItem);
            }
        }
    }

    /**
     * Username, destination, refID and banner filters default to shown; main order ID, exchange
     * and both history modes default to hidden.
     */
    protected void loadSearchFilterViews(OrderEntryDefaults defaults) {
        boolean isUserName = defaults.getBooleanProperty(null, "account.view.filter.show.username", true);
        boolean isDest = defaults.getBooleanProperty(null, "account.view.filter.show.dest", true);
        boolean isRefId = defaults.getBooleanProperty(null, "account.view.filter.show.refid", true);
        boolean isMainOrderId = defaults.getBooleanProperty(null, "account.view.filter.show.mainorderid", false);
        boolean isExchange = defaults.getBooleanProperty(null, "account.view.filter.show.exchange", false);
        boolean isBanners = defaults.getBooleanProperty(null, "account.view.filter.show.banners", true);
        boolean isShowOverNight = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
        boolean isShowDoneAway = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
        toolBar.setVisibleFilterComponents(isUserName, isDest, isRefId, isMainOrderId, isExchange, isBanners, isShowOverNight, isShowDoneAway);
    }

    /**
     * Applies the base class layout, then this frame's keys under "<name>.account.frame+".
     * Dividers stored in pixels become fractions: 300 on a 600-pixel height gives 0.5. After
     * columns, filters and the toolbar come the saved docking tree, docking floaters when floating
     * is off, the show flags, the account selection and the pin state.
     */
    protected void loadTheLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        boolean bWait = false;
        final String layoutName = name + ".account.frame+";

        String layoutItem = SettingsData.getLayout(layout, layoutName + SPLITPANE_ID + 1);

        if (null != layoutItem && null != splitPane) {
            int dividerPoints = USNumberFormatUtil.parseInt(layoutItem);
            Dimension windowSize = this.getSize();
            float dividerPercent = (float) dividerPoints / (float) windowSize.getHeight();
            splitPane.setDividerLocation(dividerPercent);
        }

		layoutItem = SettingsData.getLayout(layout, layoutName + SPLITPANE_ID + 2);//split pane 2 divides the width
		if (null != layoutItem && null != splitPane2) {
            int dividerPoints = Util.parseInt(layoutItem);
            Dimension windowSize = this.getSize();
            float dividerPercent = (float) dividerPoints / (float) windowSize.getWidth();
            splitPane2.setDividerLocation(dividerPercent);
        }

        // The frame font falls back to the theme font when the layout has none, and becomes the
        // defaults' font too.
        accountFont = layout.getFont(layoutName, LAFSettings.getThemeFont(), false);
        defaults.setFont(accountFont);

		String linkedValueString = SettingsData.getLayout(layout, (layoutName + WINDOW_LINKED));
        int linkedValue;
        final LinkButton linkbutton = toolBar.getLinkButton();
        // The linked key may hold "true" or "false" from older layouts, read as 1 and 0, or an
        // int, which falls back to the current linked value.
        if (Boolean.TRUE.toString().equalsIgnoreCase(linkedValueString)) {
            linkedValue = 1;
        } else if (Boolean.FALSE.toString().equalsIgnoreCase(linkedValueString)) {
            linkedValue = 0;
        } else {
            linkedValue = layout.getInt((layoutName + WINDOW_LINKED), getLinked());
        }
        if (null != toolBar) {
            if (null != linkbutton) {
                linkbutton.setLinked(linkedValue);
            }
        }

		int linkedOutValue = SettingsData.getLayoutInt(layout, (layoutName + ".window.linking.out"), getLinkedOut());
		setLinkedOut(linkedOutValue);
		assert linkbutton != null;
		linkbutton.setRawLinkedValue(linkedOutValue);

        final String tabLayoutName = layoutName.concat(TAB_ID);
        int i;
        // For each index, the newer column order key wins over the older one, then widths, sort,
        // renderer settings and formats are applied to the view at that index.
        for (i = 0; i < tabViews.size(); i++) {
            layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLPOSNEW_ID + i);//load new way of columns
            if (null != layoutItem) {
                setAccountWindowNewColumnOrder(i, layoutItem);
            } else {//otherwise load old
                layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLPOS_ID + i);
                if (null != layoutItem) {
                    setAccountWindowColumnOrder(i, layoutItem);
                }
            }


            layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLWIDTH_ID + i);
            if (null != layoutItem) {
                setAccountWindowColumnLayout(i, layoutItem);
            }
            // The selected tab is stored under the bare tab key as an index into accountViews.
            layoutItem = SettingsData.getLayout(layout, tabLayoutName);
            if (null != layoutItem) {
                setCurrentAccountTab(layoutItem);
            }

            layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLSORTING_ID + i);
            if (null != layoutItem) {
                setAccountWindowColumnSort(layoutItem, i);
            }

            layoutItem = SettingsData.getLayout(layout, tabLayoutName + COLRENDERER_ID + i);
            if (null != layoutItem) {
                setAccountWindowRendererSettings(layoutItem, i);
            }

            loadAccountWindowColumnFormatSettings(tabLayoutName + COLFORMAT_ID + i, layout, i);
        }

        this.gridTable.loadLayout(name, layout);

        layoutItem = SettingsData.getLayout(layout, layoutName + FILTER_SYMBOL);
        if (null != layoutItem) {
            this.getFilter().setSymbol(layoutItem);
        }

        layoutItem = SettingsData.getLayout(layout, layoutName + FILTER_REFID);
        if (null != layoutItem) {
            this.getFilter().setReferenceID(layoutItem);
        }

        layoutItem = SettingsData.getLayout(layout, layoutName + FILTER_USERNAME);
        if (null != layoutItem) {
            this.getFilter().setUsername(layoutItem);
        }

        // Linked Symbols
        layoutItem = SettingsData.getLayout(layout, layoutName + FILTER_LINKED_SYMBOL);
        if (null != layoutItem) {
            this.getFilter().setLinkedSymbol(Boolean.valueOf(layoutItem));
        }

        // Account linked
        layoutItem = SettingsData.getLayout(layout, layoutName + ACCOUNT_LINKED);
        if (null != layoutItem) {
            boolean linked = Boolean.valueOf(layoutItem);
            setAccountLinked(linked);
            if (null != accountMenu) {
                accountMenu.setSelectedLinkAccountItem(linked);
            }
        }

        this.changeFont(accountFont);

        loadTornViews(layoutName, layout);
        this.loadLayoutColor(layoutName, layout);
        this.loadProfitAndLoss(layoutName, layout);
        this.loadAutoExportSettings(layoutName, layout);
        this.loadViewNameSettings(layoutName, layout);

        if (null != this.toolBar) {
            // The toolbar reports whether its restored state calls for a search, which runs only
            // after the menu bar visibility has been set.
            final boolean doSearch = toolBar.loadLayoutFromToolbar(layout, layoutName);
            String hideToolsStr = (SettingsData.getLayout(layout, (name + "HideTools")));
            if (hideToolsStr != null) {
                // Only "true" in any case, after trimming, hides the tools; any other stored text
                // shows them.
                boolean hideTools = (hideToolsStr.trim()).compareToIgnoreCase("true") == 0;
                toolBar.setToolsHidden(hideTools);
            }// else don't change since hide wasn't stored
            if (null != menuBar) {
                menuBar.setVisible(isToolBarVisible());
            }
            if (doSearch) {
                this.toolBar.doSearch();
            }
        }

        this.loadLayoutGeneral(layoutName, layout);
        if (null != this.toolBar) {
            this.toolBar.updateViewMenuWithPrefs(this.defaults);
        }
        this.updateTitle();

        final String dockingLayout = SettingsData.getLayout(layout, name + "DockingWindows");
        if (null != dockingLayout) {//restore the saved docking window layout
            // The tree was written by saveLayout with the basic Base64 encoder; the MIME decoder
            // reads that form as well.
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.getMimeDecoder().decode(dockingLayout));
            try {
                rootWindow.read(FilteredObjectInputStream.create(bis));
                // After the read, the split and tab references point to windows of the new tree;
                // when a split is missing, the tab window is searched from the closest level that
                // exists.
                splitPane2 = findSplitWindow(rootWindow, "split.window");
                if (splitPane2 == null) {
                    tabWindow = findTabWindow(rootWindow, "account.views.tab.window");
                } else {
                    splitPane = findSplitWindow(splitPane2, "split.window.2");
                    if (splitPane == null) {
                        tabWindow = findTabWindow(rootWindow, "account.views.tab.window");
                    } else {
                        tabWindow = findTabWindow(splitPane, "account.views.tab.window");
                        if (tabWindow == null) {
                            tabWindow = findTabWindow(splitPane2, "account.views.tab.window");
                        }
                    }
                }
                RootWindowProperties properties = new RootWindowProperties();
                NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
                properties.addSuperObject(currentTheme.getRootWindowProperties());

                applyDockingTileStyle(properties);

                rootWindow.getRootWindowProperties().addSuperObject(properties);
                // The tile style is applied to both the new theme properties and the root's own
                // properties, so the root's own values match the theme.
                applyDockingTileStyle(rootWindow.getRootWindowProperties());
                properties.getDragRectangleShapedPanelProperties().setComponentPainter(new RectangleComponentPainter(Color.YELLOW, 5));
                // A fast-load layout that is not the current window layout leaves this frame
                // hidden.
                boolean test2 = !layout.equals(WindowManager.getInstance().getCurrentLayout());
                if (test2 && (layout instanceof LayoutSettingsData) && (((LayoutSettingsData) layout).isFastLoad())) {
                    this.setVisible(false);
                }
            } catch (IOException | NullPointerException e) {
                // A damaged or empty tree only logs its message; the tree built in doInit stays in
                // use.
                StringOut.println(e.getMessage());
            }
        }

        //dock any floating windows when floating windows are disabled
        if (!isFloatingWindows()) {
            // Undocked windows are collected first and docked afterwards, since docking changes
            // the root's child list.
            List<DockingWindow> floaters = new ArrayList<DockingWindow>();
            final int count = rootWindow.getChildWindowCount();
            for (int i2 = 0; i2 < count; i2++) {
                DockingWindow window = rootWindow.getChildWindow(i2);
                if (window.isUndocked()) {
                    floaters.add(window);
                }
            }

            for (DockingWindow window : floaters) {
                window.dock();
            }
        }

        //record which views are shown
        enableTearout();
        // Each view's restorable state is written back as its show flag, the Summary view under
        // its own key.
        for (int i2 = 0; i2 < viewMapAll.getViewCount(); i2++) {
            net.infonode.docking.View view = viewMapAll.getViewAtIndex(i2);
            final Component comp = view.getComponent();
            if (comp instanceof OEFieldsView) {
                OEFieldsView aView = (OEFieldsView) comp;
                setShowProperty(aView.getViewName(), view.isRestorable());
            } else if ((view.getTitle()).equals("Summary")) {
                defaults.setProperty(null, "account.view.show.summary", String.valueOf(view.isRestorable()));
            }
        }

        addTabMovementListener();
        loadSearchFilterViews(defaults);
        setQueryHints(defaults);

        accountModel.setFrameLID(name);
        accountsLayerUI.removeTreeListeners();
        accountModel.loadLayout(layout);
        // A layout with no subscribed account numbers is read in the legacy form, by account
        // number or tree node name.
        if (0 == accountModel.getSubscribedAccountNumbers().size()) {
            loadLegacyLayoutAccount(layoutName, layout);
        }
        // Views in the saved tab order get fresh defaults and re-sort with their restored sort
        // column.
        for (OEAccountView view : viewsInLayoutOrder) {
            view.setDefaults(accountFont, defaults);
            sortView(view);
        }
        loadTrackingLayout();

        accountsLayerUI.loadLayout(layoutName,layout);
        accountsLayerUI.addTreeListeners();
        this.updateTitle();

        // The saved pin state decides whether the Accounts view is restored or closed.
        if (accountsLayerUI.isPinned()) {
            this.pinAccountsView();
        } else {
            this.unPinAccountsView();
        }

        applyArrangeModeTitleBarVisibility();

    }

	/**
	 * Only when floating windows are allowed. For each tab view it looks up
	 * "<name>OEAccountVF<viewID><TORN_VIEW><j>" for j from 0 and stops at the first hit.
	 * saveTornViews writes the torn view's own ID there, so a hit undocks that view with its saved
	 * bounds.
	 */
	protected void loadTornViews(String name, SettingsData layout) {
		tornViews.clear();
		if (isFloatingWindows()) {
            for (int i = 0; i < tabViews.size(); i++) {
                Object obj = tabViews.get(i);
                if (obj != null) {
                    StringBuilder layoutName = new StringBuilder(name);
                    layoutName.append("OEAccountVF");
                    String viewID = ((OEAccountView) obj).getViewID();
                    String layoutItem = null;
                    for (int j = 0; j < tabViews.size() && layoutItem == null; j++) {
                        layoutItem = SettingsData.getLayout(layout, layoutName.toString() + viewID + TORN_VIEW + j);
                    }
					if (layoutItem != null) {
						OEAccountView view = getTabView(layoutItem);
						if (view != null) {
							loadUndockedLayout(view, layoutName + layoutItem, layout);
						}
					}
				}
			}
		}
		setVisible(isVisible());
	}//end of loadTornViews

	/**
	 * Each tracking frame that exists loads "<its layout ID>Default" from settings collection 0
	 * when such an entry is stored.
	 */
	private void loadTrackingLayout() {
		if (executionTrackingFrame != null) {
			String windowID = executionTrackingFrame.getLayoutID();
			// see if one with the windowID name exists
			SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
			if (setColl != null) {
				SettingsData settingsData = setColl.get(windowID + "Default");
				if (settingsData != null) {
					executionTrackingFrame.loadLayout(windowID + "Default", settingsData);
				}
			}
		}
		if (orderTrackingFrame != null) {
			String windowID = orderTrackingFrame.getLayoutID();
			// see if one with the windowID name exists
			SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
			if (setColl != null) {
				SettingsData settingsData = setColl.get(windowID + "Default");
				if (settingsData != null) {
					orderTrackingFrame.loadLayout(windowID + "Default", settingsData);
				}
			}
		}
		if (childTrackingFrame != null) {
			String windowID = childTrackingFrame.getLayoutID();
			// see if one with the windowID name exists
			SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
			if (setColl != null) {
				SettingsData settingsData = setColl.get(windowID + "Default");
				if (settingsData != null) {
					childTrackingFrame.loadLayout(windowID + "Default", settingsData);
				}
			}
		}
	}//end of loadTrackingLayout

    /**
     * Load the layout of a torn-off view and undock it
     *
     * @param view a value of type 'OEAccountView'
     * @param name a value of type 'String'
     * @param layout a value of type 'SettingsData'
     */
    public void loadUndockedLayout(OEAccountView view, String name, SettingsData layout)
    {
        // Bounds default to thousandths of the screen size: x of 250 on a 1920-pixel screen gives
        // 480. A negative x or y becomes 20. The view is sized, undocked at that point and
        // recorded as torn; a layout without properties throws, and the exception is printed.
        boolean savedAsPercent = (SettingsData.getLayoutBoolean(layout, (name + "SavedPercent"), true));
        try {
            Properties props = layout.getProperties();
            if (props == null)
            {
                throw new NullPointerException("Could not read layout");
            }
            Dimension windowSize = this.getSize();
            int x = SettingsData.getLayoutInt(layout, name + "WX", getX());
            int y = SettingsData.getLayoutInt(layout, name + "WY", getY());
            int height = SettingsData.getLayoutInt(layout, name + "WH", windowSize.height);
            int width = SettingsData.getLayoutInt(layout, name + "WW", windowSize.width);
            toolBarVisible = SettingsData.getLayoutBoolean(layout, name + "TBVisible", true);

            if (savedAsPercent)
            {//bounds are stored in thousandths of the screen size
                Dimension screenSize = ILFrame.getScreenSize();

                x = (int) ((x / 1000f) * screenSize.getWidth());
                y = (int) ((y / 1000f) * screenSize.getHeight());
                if (x < 0)
                {
                    x = 20;
                }
                if (y < 0)
                {
                    y = 20;
                }
                width = (int) ((width / 1000f) * screenSize.getWidth());
                height = (int) ((height / 1000f) * screenSize.getHeight());
            }
            view.setBounds(x, y, width, height);
            view.setPreferredSize(new Dimension(width, height));
            this.undock(this.tabWindow, view, new Point(x, y));//this undocks the views that were taken off the docking pane
            this.initKeyboardShortcuts(view);
            if (!tornViews.contains(view))
            {
                tornViews.add(view);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }//end of loadUndockedLayout

    /**
     * Stored tab titles go into the defaults; a missing title falls back to the view's current
     * name, and the Summary title to the Summary enum name.
     */
    protected void loadViewNameSettings(String layoutName, SettingsData layout)
    {
        final String tabLayoutName = layoutName.concat(TAB_ID + ".");
        String viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.order.log.name");
        if (null == viewName)
        {
            viewName = logView.getViewName();
        }
        defaults.setProperty(null, "account.view.order.log.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.summary.name");
        if (null == viewName)
        {
            viewName = OEAccountToolBar.AccountView.SUMMARY.getName();
        }
        defaults.setProperty(null, "account.view.summary.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.orders.pending.name");
        if (null == viewName)
        {
            viewName = pendingView.getViewName();
        }
        defaults.setProperty(null, "account.view.orders.pending.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.trade.history.name");
        if (null == viewName)
        {
            viewName = historyView.getViewName();
        }
        defaults.setProperty(null, "account.view.trade.history.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.open.positions.name");
        if (null == viewName)
        {
            viewName = openPosView.getViewName();
        }
        defaults.setProperty(null, "account.view.open.positions.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.closed.positions.name");
        if (null == viewName)
        {
            viewName = closPosView.getViewName();
        }
        defaults.setProperty(null, "account.view.closed.positions.name", viewName);

        viewName = SettingsData.getLayout(layout, tabLayoutName + "account.view.average.prices.name");
        if (null == viewName)
        {
            viewName = averageView.getViewName();
        }
        defaults.setProperty(null, "account.view.average.prices.name", viewName);
    }

    /**
     * Runs through InvokeMessageLater. IDs 47 and 24613 restore the default cursor, 55 and 24606
     * show the wait cursor, and 65 builds the components. A null event or message is ignored.
     */
    public void logonDone(final LogonDoneEvent event) {
        if (event == null)
            return;

        final OEMessage message = event.getOrderMessage();
        if (message != null) {
            new InvokeMessageLater(message) {
                @Override
                public void run() {
                    OEMessage message = getMessage();
                    switch (message.getID()) {
                        case 47:
                        case 24613:
                        {
                            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            break;
                        }

                        case 55:
                        case 24606:
                            setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            break;
                        case 65:
                            StringOut.println("OEAccount tabbed frame: logon done, initing components");
                            initComponents(getMessage());
                            // the first logon is not followed by a data request, later ones are
                            if (notFirstTime)
                                SwingUtilities.invokeLater(() -> requestOrderData());
                            notFirstTime = true;
                            break;
                    }
                }
            }.invoke(false);
        }
    }

    /**
     * Passes the frame font and defaults to each tab view.
     */
    protected void notifyViewsOfDefaultsChange(OrderEntryDefaults defaults) {
        for (OEAccountView accountView : tabViews) {
            accountView.setDefaults(accountFont, defaults);
        }
    }

    /**
     * Through InvokeLater, the summary view refreshes, the header clears, and each tab view
     * refreshes.
     */
    protected void notifyViewsOfRefresh() {
        new InvokeLater() {
            @Override
            public void run() {
                summaryView.handleRefresh();
                summaryHeader.clearData();

                for (OEAccountView accountView : tabViews) {
                    accountView.handleRefresh();
                }
            }
        }.invoke();
    }

    /**
     * Pins the "Accounts" view: disables minimizing and maximizing it, restores it, moves the
     * split pane 2 divider away from the edge if needed, enables closing and disables the
     * account selector in the tool bar.
     */
    @Override
    public void pinAccountsView() {
        // Disables minimize and maximize, restores the view and widens the split to a quarter when
        // its divider is below 0.05, so the restored panel is not squeezed to the edge.
        for (int r = 0; r < viewMapAll.getViewCount(); r++) {
            net.infonode.docking.View view = viewMapAll.getView(r);
            if (view.toString().equals("Accounts")) {
                DockingWindowProperties props = view.getWindowProperties();
                props.setMinimizeEnabled(false);
                props.setMaximizeEnabled(false);
                view.restore();
                if (splitPane2 != null && splitPane2.getDividerLocation() < 0.05F)
                    splitPane2.setDividerLocation(0.25F);
                view.getWindowProperties().setCloseEnabled(true);
                toolBar.getAccountSelect().setEnabled(false);
                break;
            }
        }
    }

    /**
     * Rebuilds tabViews in docking-tree order; only views found in the tree are kept, so a view
     * not reachable from the root drops out. Dragging history in front of log gives [history, log,
     * ...] and shifts the indices used by layout keys. An empty order leaves the list unchanged.
     */
    private void preserveViewOrder() {
        ArrayList<net.infonode.docking.View> viewOrder = new ArrayList<net.infonode.docking.View>();
        getViewOrder(rootWindow, viewOrder);

        if (viewOrder.size() > 0) {
            tabViews.clear();
            for (net.infonode.docking.View view : viewOrder) {
                Object component = view.getComponent();
                if ((component instanceof OEAccountView))
                    tabViews.add((OEAccountView) component);
            }
        }
    }

    /**
     * The reader handles the processed object.
     */
    @Override
    public Object processObject(Object object) {
        return reader.processObject(object);
    }

    /**
     * Clears row selections, re-subscribes with forcing and resets the analytics factory.
     */
    public void refreshAccount() {
        //clear table selections
        clearRowSelections();
        //resub for accounts and reload settings
        accountModel.subscribeToSelectedAccounts(this, true);
        AnalyticsFactory.getInstance().reset();
    }

    /**
     * Does nothing before the log view exists.
     */
    public void refreshLogView() {
        if (logView != null) {
            setQueryHints(defaults);
            requestOrderData();
        }
    }

    @Override
    public void removeDestinationList(String key) {
        getFilter().getSearchCriteria().removeDestinationList(key);
    }

    /**
     * Notifies the account filter that an account list has been removed
     *
     * @param key          list name
     * @param accountList  accounts of the removed list
     */
    @Override
    public void removeAcountList(String key, Collection<String> accountList) {
        // Removes the list from the criteria, then the selection becomes the subscribed names
        // minus that list's accounts, plus those still in other criteria lists. Selected {A,B,C},
        // removing [B,C] while another list holds C, leaves {A,C}.
        getFilter().getSearchCriteria().removeAccountList(key);
        // get all the accounts for the removed list.  Remove them from the selected
        Set<String> selectedAccounts = new HashSet<String>(accountModel.getSubscribedAccountNames());
        Collection<String> searchAccounts = getFilter().getSearchCriteria().getAllAccountsAsList();
        selectedAccounts.removeAll(accountList);
        selectedAccounts.addAll(searchAccounts);
        accountModel.setSelectedAccountsString(this, selectedAccounts);
    }

    @Override
    public void removeSymbolList(String key) {
        getFilter().getSearchCriteria().removeSymbolList(key);
    }

    @Override
    public void removeUserList(String key) {
        getFilter().getSearchCriteria().removeUserList(key);
    }

    /**
     * After normal focus, the pending view's window is brought to the front and its first row
     * selected.
     */
    @Override
    public void requestFocus() {
        super.requestFocus();
        if (pendingView != null) {

            DockingWindow dWindow = getDockingWindowForAccountView(tabWindow, pendingView);
            if (dWindow != null) {
                JFrame frame = ViewUtil.getJFrame(dWindow);
                frame.toFront();
            }
            pendingView.requestFocusAndSelectFirstRow();
        }
    }

    /**
     * Views refresh before the reader asks for data again.
     */
    @Override
    public void requestOrderData() {
        notifyViewsOfRefresh();
        reader.requestOrderData();
    }

    /**
     * Requests order data for the given processor
     *
     * @param processor receiver of the data
     */
    public void requestOrderData(Processor processor) {
        reader.requestOrderData(processor);
    }

    /**
     * saves the column formatting hints of the account view at the given tab index
     *
     * @param name   prefix for the view
     * @param layout layout to be saved
     * @param index  index of the view in the tab views
     */
    public void saveAccountWindowColumnFormatSettings(String name, SettingsData layout, int index) {
        // Hints are saved only for columns that have them, under "<name>FieldFormat<i>".
        Object comp = tabViews.get(index);
        if (comp != null) {
            OEAccountView oeAccountView = (OEAccountView) comp;

            OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
            if (columnModel != null)
                for (int i = 0; i < columnModel.getColumnCount(); i++) {
                    if (oeAccountView.getTableView().getFormattingHints(i) != null)
                        oeAccountView.getTableView().getFormattingHints(i).saveLayout(name + "FieldFormat" + i, layout);
                }
        }
    }

    /**
     * When no defaults exist yet, doInit runs first to create them. Show flags default to "false"
     * and fonts to accountFont.
     */
    protected void saveActionButtonPanels(String name, SettingsData layout) {
        if (defaults == null)
            doInit(null); // load defaults
        if (leftActionPanel != null)
            leftActionPanel.saveLayout(name + "LeftA", layout);
        if (rightActionPanel != null)
            rightActionPanel.saveLayout(name + "RightA", layout);
        if (topActionPanel != null)
            topActionPanel.saveLayout(name + "TopA", layout);
        if (bottomActionPanel != null)
            bottomActionPanel.saveLayout(name + "BottomA", layout);

        String showLeft = defaults.getProperty(null, "account.view.action.show.left", "false");
        String showRight = defaults.getProperty(null, "account.view.action.show.right", "false");
        String showTop = defaults.getProperty(null, "account.view.action.show.top", "false");
        String showBottom = defaults.getProperty(null, "account.view.action.show.bottom", "false");

        layout.put(name + "LeftA" + ".show", showLeft);
        layout.put(name + "RightA" + ".show", showRight);
        layout.put(name + "TopA" + ".show", showTop);
        layout.put(name + "BottomA" + ".show", showBottom);

        Font font = defaults.getFont("account.view.action.font", "account.view.action.font.style", "account.view.action.font.size", accountFont);
        layout.putFont(name + ACTION_FONT_ID, name + ACTION_FONT_STYLE, name + ACTION_FONT_SIZE, font);
        font = defaults.getFont("account.view.action.font.list", "account.view.action.font.list.style", "account.view.action.font.list.size", accountFont);
        layout.putFont(name + ACTION_FONT_LIST_ID, name + ACTION_FONT_LIST_STYLE, name + ACTION_FONT_LIST_SIZE, font);
    }

    /**
     * Stores each tab view's ID under ".tab.view.id<i>", which getViewOrderFromLayout reads back
     * as the tab order, with its export settings. The daily time uses the default locale's medium
     * time format, and missing daily time or file are not written.
     */
    protected void saveAutoExportSettings(String layoutName, SettingsData layout) {
        layoutName = layoutName.concat(TAB_ID);

        OEAccountView view;
        AutoExportSettings exportSettings;
        DateFormat df = DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
        Date daily;

        for (int i = 0; i < tabViews.size(); i++) {
            view = tabViews.get(i);
            layout.put(layoutName + ".tab.view.id" + i, view.getViewID());
            exportSettings = view.getAutoExportSettings();
            String time = null;
            if (exportSettings != null) {
                layout.put(layoutName + ".auto.export.on" + i, String.valueOf(exportSettings.isExportOn()));
                layout.put(layoutName + ".auto.export.interval.selected" + i, Boolean.toString(exportSettings.isExportIntervalSelected()));
                layout.put(layoutName + ".auto.export.interval" + i, Long.toString(exportSettings.getExportInterval()));
                layout.put(layoutName + ".auto.export.interval.seconds.selected" + i, Boolean.toString(exportSettings.isExportIntervalSecondsSelected()));
                layout.put(layoutName + ".auto.export.interval.seconds" + i, Long.toString(exportSettings.getExportIntervalSeconds()));
                layout.put(layoutName + ".auto.export.daily.selected" + i, Boolean.toString(exportSettings.isExportDailySelected()));
                daily = exportSettings.getExportDaily();
                if (daily != null)
                    time = df.format(exportSettings.getExportDaily());
                if (time != null)
                    layout.put(layoutName + ".auto.export.daily" + i, time);
                File file = exportSettings.getExportFile();
                if (file != null)
                    layout.put(layoutName + ".auto.export.file" + i, file.getPath());
                layout.put(layoutName + ".auto.export.file.filter.id" + i, Integer.toString(exportSettings.getFilterId()));
                layout.putBoolean(layoutName + ".auto.export.append" + i, exportSettings.isAppendTimeStamp());
            }
        }
    }

    /**
     * Saves the base class layout, then dividers as pixels, for example 0.3 of a 700-pixel height
     * gives 210, fonts, filters, links and per-tab column settings. The docking tree goes last as
     * Base64 text, followed by the account model and accounts layer.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);

        String layoutName = name + ".account.frame+";
        float dividerLocationPercent;
        Dimension size;
        int dividerPixels;

        if (splitPane != null) {
            dividerLocationPercent = splitPane.getDividerLocation();
            size = getSize();
            dividerPixels = (int) (dividerLocationPercent * size.height);
            layout.put(layoutName + SPLITPANE_ID + 1, String.valueOf(dividerPixels));
        }

        if (splitPane2 != null) {
            dividerLocationPercent = splitPane2.getDividerLocation();
            size = getSize();
            dividerPixels = (int) (dividerLocationPercent * size.width);
            layout.put(layoutName + SPLITPANE_ID + 2, String.valueOf(dividerPixels));
        }

        if (accountFont != null)
            layout.putFont(layoutName, accountFont);
        if (toolBar != null) {
            toolBar.saveToolbarToLayout(layout, layoutName);
            boolean hideTools = toolBar.isToolsHidden();
            layout.put(name + "HideTools", Boolean.valueOf(hideTools).toString());
        }

        String tempStr = getFilter().getSymbol();
        if (tempStr != null)
            layout.put(layoutName + FILTER_SYMBOL, tempStr);

        tempStr = getFilter().getUsername();
        if (tempStr != null)
            layout.put(layoutName + FILTER_USERNAME, tempStr);

        tempStr = getFilter().getReferenceID();
        if (tempStr != null)
            layout.put(layoutName + FILTER_REFID, tempStr);

        layout.put(layoutName + FILTER_LINKED_SYMBOL, String.valueOf(getFilter().isLinkedSymbol()));

        layout.put(layoutName + FILTER_DISABLED, String.valueOf(getFilter().isFilterDisabled()));

        layout.put(layoutName + ACCOUNT_LINKED, String.valueOf(isAccountLinked()));
        layout.putInt(layoutName + WINDOW_LINKED, getLinked());
        layout.putInt(layoutName + ".window.linking.out", getLinkedOut());

        if (tabViews != null) {
            // Indices below must match the current tab order, the same order the tree is saved in.
            preserveViewOrder(); // views may have been moved, so save them in their current order

            String tabLayoutName = layoutName.concat(TAB_ID);
            for (int i = 0; i < tabViews.size(); i++) {
                layout.put(tabLayoutName + COLWIDTH_ID + i, getAccountWindowColumnLayout(i));
                layout.put(tabLayoutName + COLPOSNEW_ID + i, getAccountWindowColumnOrder(i));
                layout.put(tabLayoutName + COLSORTING_ID + i, getAccountWindowColumnSort(i));
                layout.put(tabLayoutName + COLRENDERER_ID + i, getAccountWindowRendererSettings(i));
                saveAccountWindowColumnFormatSettings(tabLayoutName + COLFORMAT_ID + i, layout, i);
            }

            // The selected tab is saved as an index into accountViews.
            layout.put(tabLayoutName, String.valueOf(getCurrentAccountTab()));
        }

        if (gridTable != null)
            gridTable.saveLayout(name, layout);

        if (tornViews != null)
            saveTornViews(layoutName, layout);

        saveActionButtonPanels(name, layout);
        saveLayoutColor(layoutName, layout);
        saveLayoutGeneral(layoutName, layout);
        saveAutoExportSettings(layoutName, layout);
        saveProfitAndLoss(layoutName, layout);
        saveViewNameSettings(layoutName, layout);
        if (executionTrackingFrame != null) {
            String windowID = executionTrackingFrame.getLayoutID() + "Default";
            executionTrackingFrame.saveLayout(windowID, layout);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            // A failure while writing the tree is printed and the DockingWindows key is left
            // unwritten.
            ObjectOutputStream out = new ObjectOutputStream(bos);
            rootWindow.write(out);

            out.flush();
            String dockingLayout = Base64.getEncoder().encodeToString(bos.toByteArray());
            if (dockingLayout != null)
                layout.put(name + "DockingWindows", dockingLayout);

        } catch (IOException e) {
            e.printStackTrace();
        }

        accountModel.saveLayout(name, layout);
        accountsLayerUI.saveLayout(layoutName, layout);
    }

    /**
     * The custom-row key is saved as a boolean string, while loadLayoutColor copies the stored
     * text into the defaults as it is.
     */
    protected void saveLayoutColor(String name, SettingsData layout) {
        Color color = getRowFGColor();
        if (color != null)
            layout.put(name + ".account.row.foreground.color", String.valueOf(color.getRGB()));
        color = getRowBGColor();
        if (color != null)
            layout.put(name + ".account.row.backgrolund.color", String.valueOf(color.getRGB()));
        layout.put(name + ".account.row.color.all", String.valueOf(getColorWholeRow()));
        boolean colorCustomRow = defaults.getBooleanProperty(null, "account.view.colorCustomRow", false);
        layout.put(name + ".account.row.color.custom", String.valueOf(colorCustomRow));
    }

  /**
   * The status list is written with a trailing comma, for example "1,2,5,". The other flags are
   * copied from the defaults with the same fallbacks the readers use.
   */
  protected void saveLayoutGeneral(String name, SettingsData layout)
  {
    StringBuilder statusBuff = new StringBuilder();
    if(logView != null)
    {
      List<Integer> statusIDs = logView.getStatusFilter();
      for(Integer statusID : statusIDs)
      {
        statusBuff.append(statusID.toString());
        statusBuff.append(",");
      }
    }
    layout.put(name + ".account.log.status", statusBuff.toString());
    boolean boolValue = defaults.getBooleanProperty(null, "account.view.pandl.lastPrePostBidAskDuring", false);
    layout.put(name + "account.view.pandl.lastPrePostBidAskDuring", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.pandl.bidShortAskLong", false);
    layout.put(name + "account.view.pandl.bidShortAskLong", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.pandl.last", false);
    layout.put(name + "account.view.pandl.last", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.pandl.last+", false);
    layout.put(name + "account.view.pandl.last+", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
    layout.put(name + "account.view.show.done.away.only", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
    layout.put(name + "account.view.show.overnight.only", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
    layout.put(name + "account.view.group.by.symbol.side.destination", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);
    layout.put(name + "account.view.group.by.original.order.id", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "order.log.new.entries.at.top", false);
    layout.putBoolean(name + "order.log.new.entries.at.top", boolValue);
    boolValue = defaults.getBooleanProperty(null, "position.view.treat.sell.without.as.short", false);
    layout.put(name + "position.view.treat.sell.without.as.short", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.filter.show.username", true);
    layout.put(name + "account.view.filter.show.username", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.filter.show.dest", true);
    layout.put(name + "account.view.filter.show.dest", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.filter.show.refid", true);
    layout.put(name + "account.view.filter.show.refid", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.filter.show.mainorderid", false);
    layout.put(name + "account.view.filter.show.mainorderid", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.filter.show.exchange", false);
    layout.put(name + "account.view.filter.show.exchange", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "account.view.filter.show.banners", true);
    layout.put(name + "account.view.filter.show.banners", String.valueOf(boolValue));
    boolValue = defaults.getBooleanProperty(null, "oe.key.cycle.qty.to.order", false);
    layout.putBoolean(name + "oe.key.cycle.qty.to.order", boolValue);
    boolValue = defaults.getBooleanProperty(null, "oe.key.cycle.contraSide.to.order", false);
    layout.putBoolean(name + "oe.key.cycle.contraSide.to.order", boolValue);
    boolValue = defaults.getBooleanProperty(null, "oe.key.cycle.position.refId.to.order", false);
    layout.putBoolean(name + "oe.key.cycle.position.refId.to.order", boolValue);
    boolValue = defaults.getBooleanProperty(null, "oe.key.cycle.position.account.to.order", false);
    layout.putBoolean(name + "oe.key.cycle.position.account.to.order", boolValue);
    boolValue = defaults.getBooleanProperty(null, "oev.pref.views.show.banners.lid", true);
    layout.putBoolean(name + "oev.pref.views.show.banners.lid", boolValue);
    boolValue = defaults.getBooleanProperty(null, "account.view.show.summary", false);
    layout.putBoolean(name + "account.view.show.summary", boolValue);
    boolValue = defaults.getBooleanProperty(null, "account.view.show.order.log", false);
    layout.putBoolean(name + "account.view.show.order.log", boolValue);
    boolValue = defaults.getBooleanProperty(null, "account.view.show.pending", false);
    layout.putBoolean(name + "account.view.show.pending", boolValue);
    boolValue = defaults.getBooleanProperty(null, "account.view.show.history", false);
    layout.putBoolean(name + "account.view.show.history", boolValue);
    boolValue = defaults.getBooleanProperty(null, "account.view.show.open.pos", false);
    layout.putBoolean(name + "account.view.show.open.pos", boolValue);
    boolValue = defaults.getBooleanProperty(null, "account.view.show.closed.pos", false);
    layout.putBoolean(name + "account.view.show.closed.pos", boolValue);
    boolValue = defaults.getBooleanProperty(null, "account.view.show.average.prices", false);
    layout.putBoolean(name + "account.view.show.average.prices", boolValue);
    boolValue = defaults.getBooleanProperty(null, "account.view.show.horz.grid", false);
    layout.putBoolean(name + "account.view.show.horz.grid", boolValue);
    boolValue = defaults.getBooleanProperty(null, "account.view.show.vert.grid", false);
    layout.putBoolean(name + "account.view.show.vert.grid", boolValue);
  }

  /**
   * Writes five profit and loss flags per security, with the security ID between the name and the
   * key, as loadProfitAndLoss reads them.
   */
  protected void saveProfitAndLoss(String name, SettingsData layout)
  {
    for(ProfitAndLossSecurity security : defaults.getProfitAndLossSecurities())
    {
      String id = security.getId();
      boolean boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring",
          false);
      layout.put(name + id + "account.view.pandl.lastPrePostBidAskDuring", String.valueOf(boolValue));
      boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.bidShortAskLong", false);
      layout.put(name + id + "account.view.pandl.bidShortAskLong", String.valueOf(boolValue));
      boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.last", false);
      layout.put(name + id + "account.view.pandl.last", String.valueOf(boolValue));
      boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.last+", false);
      layout.put(name + id + "account.view.pandl.last+", String.valueOf(boolValue));
      boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.mid", false);
      layout.put(name + id + "account.view.pandl.mid", String.valueOf(boolValue));
    }
  }

  /**
   * Each torn view's own ID is stored under a key built from its ID and its position in tornViews.
   */
  protected void saveTornViews(String name, SettingsData layout)
  {
    for(int i = 0; i < tornViews.size(); i++)
    {
      Object obj = tornViews.get(i);
      if(obj != null)
      {
        StringBuilder layoutName = new StringBuilder(name);
        layoutName.append("OEAccountVF");
        OEAccountView view = (OEAccountView) obj;
        layoutName.append(view.getViewID());
        layout.put(layoutName.toString() + TORN_VIEW + i, view.getViewID());
      }
    }
  }

  /**
   * Writes each stored tab title, falling back to the view's current name; defaults are created
   * first when missing.
   */
  protected void saveViewNameSettings(String layoutName, SettingsData layout)
  {
    if(defaults == null)
    {
      doInit(null);
    }
    String tabLayoutName = layoutName.concat(TAB_ID + ".");
    String viewName = defaults.getProperty(null, "account.view.order.log.name", logView.getViewName());
    layout.put(tabLayoutName + "account.view.order.log.name", viewName);
    viewName = defaults.getProperty(null, "account.view.summary.name",
        OEAccountToolBar.AccountView.SUMMARY.getName());
    layout.put(tabLayoutName + "account.view.summary.name", viewName);
    viewName = defaults.getProperty(null, "account.view.orders.pending.name", pendingView.getViewName());
    layout.put(tabLayoutName + "account.view.orders.pending.name", viewName);
    viewName = defaults.getProperty(null, "account.view.trade.history.name", historyView.getViewName());
    layout.put(tabLayoutName + "account.view.trade.history.name", viewName);
    viewName = defaults.getProperty(null, "account.view.open.positions.name", openPosView.getViewName());
    layout.put(tabLayoutName + "account.view.open.positions.name", viewName);
    viewName = defaults.getProperty(null, "account.view.closed.positions.name", closPosView.getViewName());
    layout.put(tabLayoutName + "account.view.closed.positions.name", viewName);
    viewName = defaults.getProperty(null, "account.view.average.prices.name", averageView.getViewName());
    layout.put(tabLayoutName + "account.view.average.prices.name", viewName);
  }

  /**
   * Only an account message changes the model's query accounts, but the reader gets any message.
   */
  @Override
  public void setAccount(OEMessage message)
  {
    if(message instanceof OEMessageAccount)
    {
      accountModel.setQueryAccounts(this, (OEMessageAccount) message);
    }
    if(reader != null)
    {
      reader.setAccount(message);
    }
  }

  /**
   * Keeps the base class flag and the accounts layer's linked state in step.
   */
  @Override
  public void setAccountLinked(boolean linked)
  {
    super.setAccountLinked(linked);
    accountsLayerUI.setLinked(linked);
  }

  /**
   * Non-numeric entries are skipped, so "80,x,60" sets the widths 80 and 60.
   */
  public void setAccountWindowColumnLayout(int index, String str)
  {
    List<Integer> widths = new Vector<>();
    String[] widthStrings = str.split(",");
    for(String widthString : widthStrings)
    {
      try
      {
        widths.add(Integer.valueOf(widthString));
      }
      catch(NumberFormatException e)
      {
        // non-numeric entries are skipped
      }
    }
    setTableColumnWidths(index, widths);
  }

  /**
   * Same parsing as the widths: non-numeric entries are dropped before the order is applied.
   */
  public void setAccountWindowColumnOrder(int index, String str)
  {
    List<Integer> widths = new Vector<>();
    String[] widthStrings = str.split(",");
    for(String widthString : widthStrings)
    {
      try
      {
        widths.add(Integer.valueOf(widthString));
      }
      catch(NumberFormatException e)
      {
        // non-numeric entries are skipped
      }
    }
    setTableColumnOrder(index, widths);
  }

  // sortString has the form "<columnIndex>:<ascending>"
  public void setAccountWindowColumnSort(String sortString, int index)
  {
    // Parses "<index>:<ascending>" and applies it to both the table model and the column model,
    // unless sorting is switched off or a model is missing. A string with no colon is ignored, and
    // a bad index is printed.
    try
    {
      Object comp = tabViews.get(index);
      if(comp != null)
      {
        OEAccountView oeAccountView = (OEAccountView) comp;
        int delimeterIndex = sortString.indexOf(":");
        if(delimeterIndex != -1)
        {
          String sortIndexString = sortString.substring(0, delimeterIndex);
          String ascendingString = sortString.substring(delimeterIndex + 1);
          int sortIndex = Integer.parseInt(sortIndexString);
          boolean ascending = Boolean.parseBoolean(ascendingString);
          OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
          OELogTableModel tableModel = oeAccountView.getTableModel();
          if(!OEAccountFrame.accountSortOff && columnModel != null && tableModel != null)
          {
            tableModel.setSortAscending(ascending);
            tableModel.setSortColumnIndex(sortIndex);
            tableModel.setNeedsSorting(true);
            columnModel.setSortColumnAscending(sortIndex, ascending);
            columnModel.notifySortChanged();
          }
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Numeric entries become Integers and any other text stays a String ID, so "3,symbol,5" gives
   * [3, "symbol", 5].
   */
  public void setAccountWindowNewColumnOrder(int index, String str)
  {
    List<Object> order = new Vector<>();
    String[] orderStrings = str.split(",");
    for(String orderString : orderStrings)
    {
      try
      {
        order.add(Integer.valueOf(orderString));
      }
      catch(NumberFormatException nfe)
      {
        order.add(orderString);
      }
    }
    setTableColumnNewOrder(index, order);
  }

  // settingsString holds pairs "<columnIndex>:<rendererSettings>"
  public void setAccountWindowRendererSettings(String settingsString, int index)
  {
    // Reads tokens in pairs of column index and settings; a bad pair only logs and the next pair
    // is tried.
    try
    {
      Object comp = tabViews.get(index);
      if(comp != null)
      {
        OEAccountView oeAccountView = (OEAccountView) comp;
        StringTokenizer st = new StringTokenizer(settingsString, ":");
        while(st.hasMoreTokens())
        {
          try
          {
            int columnIndex = Integer.parseInt(st.nextToken());
            String columnSetting = st.nextToken();
            TableCellRenderer r = oeAccountView.getColumnModel().getColumn(columnIndex).getCellRenderer();
            if(r instanceof BarGraphCellRenderer)
            {
              ((BarGraphCellRenderer) r).setSettingsAsString(columnSetting);
            }
          }
          catch(Exception ex)
          {
            System.out.println("setAccountWindowRendererSettings, " + ex);
          }
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void setColorWholeRow(boolean colorRow)
  {
    colorWholeRow = colorRow;
  }

  /**
   * The index points into accountViews; an index with no view leaves the selection unchanged.
   */
  public void setCurrentAccountTab(String tabIndex)
  {
    net.infonode.docking.View view = accountViews.getView(Util.parseInt(tabIndex));
    if (view != null)
    {
      setSelectedComponent(tabWindow, view.getComponent());
    }
  }

  @Override
  public void setCurrentColorScheme(final ColorScheme newCS)
  {
  }

  /**
   * Loads column defaults into each tab view and selects the one whose ID matches default.tab; the
   * fallback "none" matches no view.
   */
  public void setCurrentColumnLayout(OrderEntryDefaults props)
  {
    String tabID = props.getProperty(null, "default.tab", "none");
    for(OEAccountView tabView : tabViews)
    {
      final Object comp = tabView;
      if(comp == null)
      {
        continue;
      }
      OEAccountView view = (OEAccountView)comp;
      view.loadColumnDefaults(props);
      if(view.getViewID().equals(tabID))
      {
        setSelectedComponent(tabWindow, view);
      }
    }
  }

  public void setDestinations(JComboBox parentDest)
  {
    pendingView.setDestinations(parentDest);
    logView.setDestinations(parentDest);
  }

  /**
   * Does nothing for null defaults. The history view is told whether grouping by original order ID
   * is on, and the reader gets all five history flags.
   */
  protected void setHistoryPrefs(OrderEntryDefaults defaults)
  {
    if(defaults != null)
    {
      boolean showOverNightOnly = isShowPositionsOnly(defaults);
      boolean showDoneAwayOnly = isShowDoneAwayOnly(defaults);
      boolean keySymbolSideDest = isKeySymbolSideDest(defaults);
      boolean originalOrderID = isOriginalOrderID(defaults);
      historyView.postLoadLayoutInit(originalOrderID);
      boolean showBasketOrder = isShowBasketInPendingVeiw(defaults);
      reader.setDefaults(showOverNightOnly, showDoneAwayOnly,
                         keySymbolSideDest, originalOrderID,
                         showBasketOrder);
    }
  }

  @Override
  public void setInitialFocus()
  {
    toolBar.requestSymbolTextFocus();
  }

  @Override
  public void setLastLocation(Point point)
  {
    changeParentLastLocation = point;
  }

  /**
   * Acts only while linkSet is true; then the symbol goes to the search criteria and the toolbar
   * text.
   */
  public void setLinkedSymbolName(String linkedSymbolName)
  {
    if(linkSet)
    {
      this.linkedSymbolName = linkedSymbolName;
      OESearchCriteria searchCriteria = getSearchCriteria();
      searchCriteria.setToolBarSymbol(linkedSymbolName);
      if(toolBar != null)
      {
        toolBar.setSymbolText(linkedSymbolName);
      }
    }
  }

  /**
   * The reader is put in pending-only mode when none of the summary, history, open, closed,
   * average or log flags is true; the pending flag plays no part. All six false gives pendingOnly
   * true.
   */
  private void setQueryHints(OrderEntryDefaults defaults)
  {
    boolean showSummary = defaults.getBooleanProperty(null, "account.view.show.summary", false);
    boolean showHistory = defaults.getBooleanProperty(null, "account.view.show.history", false);
    boolean showOpen = defaults.getBooleanProperty(null, "account.view.show.open.pos", false);
    boolean showClosed = defaults.getBooleanProperty(null, "account.view.show.closed.pos", false);
    boolean showAverage = defaults.getBooleanProperty(null, "account.view.show.average.prices", false);
    boolean showLog = defaults.getBooleanProperty(null, "account.view.show.order.log", false);

    boolean pendingOnly = (!showSummary && !showHistory && !showOpen && !showClosed && !showAverage && !showLog);
    reader.setPendingOnly (pendingOnly);
    if (logView != null)
    {
      logView.setShowLog(showLog);
    }
  }

  public void setRowBGColor(Color bgColor)
  {
    rowBGColor = bgColor;
  }

  public void setRowFGColor(Color fgColor)
  {
    rowFGColor = fgColor;
  }

  /**
   * Selects the tab whose component equals the given one; no match leaves the selection unchanged.
   */
  public void setSelectedComponent(TabWindow tabWindow, Component compIn)
  {
    for(int i = 0; i < tabWindow.getChildWindowCount(); i ++)
    {
      DockingWindow dWindow = tabWindow.getChildWindow(i);
      if(dWindow instanceof net.infonode.docking.View)
      {
        Component comp = ((net.infonode.docking.View)dWindow).getComponent();
        if(comp.equals(compIn))
        {
          tabWindow.setSelectedTab(i);
          return;
        }
      }
    }
  }

  /**
   * Maps a shown name to its show key in the same order as closeShowViews; an unknown name writes
   * nothing.
   */
  private void setShowProperty(String viewName, boolean show)
  {
    OrderEntryDefaults defaults2 = getDefaults();
    String key = null;
    if(viewName.equals(OEAccountToolBar.AccountView.SUMMARY.getName()))
    {
      key = "account.view.show.summary";
    }
    else if(viewName.equals(logView.getViewName()))
    {
      key = "account.view.show.order.log";
    }
    else if(viewName.equals(pendingView.getViewName()))
    {
      key = "account.view.show.pending";
    }
    else if(viewName.equals(historyView.getViewName()))
    {
      key = "account.view.show.history";
    }
    else if(viewName.equals(openPosView.getViewName()))
    {
      key = "account.view.show.open.pos";
    }
    else if(viewName.equals(closPosView.getViewName()))
    {
      key = "account.view.show.closed.pos";
    }
    else if(viewName.equals(averageView.getViewName()))
    {
      key = "account.view.show.average.prices";
    }
    if(key != null)
    {
      defaults2.setProperty(null, key, String.valueOf(show));
    }
  }

  /**
   * Each torn view's frame takes the same state and comes to the front when the state is 0,
   * Frame.NORMAL; visible tracking frames take the state too.
   */
  @Override
  public void setState(int state)
  {
    super.setState(state);
    for(OEAccountView view : tornViews)
    {
      DockingWindow dWindow = getDockingWindowForAccountView(tabWindow, view);
      if(dWindow != null)
      {
        JFrame frame = ViewUtil.getJFrame(dWindow);
        frame.setState(state);
        if(state == 0)
        {
          frame.toFront();
        }
      }
    }
    if(executionTrackingFrame != null && executionTrackingFrame.isVisible())
    {
      executionTrackingFrame.setState(state);
    }
    if(orderTrackingFrame != null && orderTrackingFrame.isVisible())
    {
      orderTrackingFrame.setState(state);
    }
    if(childTrackingFrame != null && childTrackingFrame.isVisible())
    {
      childTrackingFrame.setState(state);
    }
  }

  @Override
  public void setStatus(int status)
  {
  }

  @Override
  public void setSymbol(String symbol)
  {
    setLinkedSymbolName(symbol);
  }

  private void setTableColumnNewOrder(int index, List<Object> order)
  {
    Object comp = tabViews.get(index);
    if(comp == null)
    {
      return;
    }
    OEAccountView oeav = (OEAccountView) comp;
    oeav.setColumnNewOrder(order);
  }

  private void setTableColumnOrder(int index, List<Integer> order)
  {
    Object comp = tabViews.get(index);
    if(comp == null)
    {
      return;
    }
    OEAccountView oeav = (OEAccountView) comp;
    oeav.setColumnOrder(order);
  }

  private void setTableColumnWidths(int index, List<Integer> widths)
  {
    Object comp = tabViews.get(index);
    if(comp == null)
    {
      return;
    }
    OEAccountView oeav = (OEAccountView) comp;
    oeav.setColumnWidths(widths);
  }

  /**
   * Frames that do not dock call the base only when visibility changes. Torn views' top-level
   * windows follow the requested visibility.
   */
  @Override
  public void setVisible(boolean visible)
  {
    if(!isDockingFrame())
    {
      if(isVisible() != visible)
      {
        super.setVisible(visible);
      }
    }
    else
    {
      super.setVisible(visible);
    }
    for(OEAccountView view : tornViews)
    {
      DockingWindow dWindow = getDockingWindowForAccountView(tabWindow, view);
      Container cont = dWindow == null ? null : dWindow.getTopLevelAncestor();
      if(cont != null && cont.isVisible() != visible)
      {
        cont.setVisible(visible);
      }
    }
    if(!isMDIFrame() && gridTable != null)
    {
      for(Component comp = gridTable; comp.getParent() != null; comp = comp.getParent())
      {
      }
    }
  }

  @Override
  public void show()
  {
    super.setVisible(true);
  }

    /**
     * Re-applies the column model's sort; a view without a column model is left as it is.
     */
    public void sortView(OEAccountView oeAccountView) {
        OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
        if (columnModel != null) {
            columnModel.notifySortChanged();
        }
    }

    /**
     * With market data enabled, collects analytics field IDs from the columns of each tab view,
     * derived and custom columns included. A new subscription is made only when the field set or
     * the first query account differs from the current one, so repeated calls with the same set
     * and account do nothing.
     */
    public void subscribeAnalyticsFields() {
        if (UserData.getMasterUser().isMarketDataDisabled() == false) {

            Set<Integer> fids = new HashSet<Integer>();
            for (OEFieldsView view : getFieldViewList()) {
                if (view instanceof OEAccountView) {
                    for (Object colObject : ((OEAccountView) view).getColumnObjects()) {
                        if (colObject instanceof AnalyticsLogViewItem) {
                            int[] fieldIDs = ((AnalyticsLogViewItem) colObject).getAnalyticsFieldIds();
                            if (fieldIDs != null) {
                                for (int fid : fieldIDs)
                                    fids.add(fid);
                            }
                        } else if (colObject instanceof DerivedAnalyticsLogViewItem) {
                            int[] fieldIDs = ((DerivedAnalyticsLogViewItem) colObject).getAnalyticsFieldIds();
                            if (fieldIDs != null) {
                                for (int fid : fieldIDs)
                                    fids.add(fid);
                            }
                        } else if (colObject instanceof CustomMDLogViewItem) {
                            List<AnalyticsLogViewItem> analyticsFields = ((CustomMDLogViewItem) colObject).getCustomFieldID().getAnalyticsFieldList();
                            for (AnalyticsLogViewItem analyticsField : analyticsFields) {
                                int[] fieldIDs = analyticsField.getAnalyticsFieldIds();
                                if (fieldIDs != null) {
                                    for (int fid : fieldIDs)
                                        fids.add(fid);
                                }
                            }
                        }
                    }
                }
            }
            // with feature 110 enabled, also subscribe the init and completion time fields
            if (UserData.getMasterUser().isFeatureEnabled(110)) {
                Integer fids_initTime = 5;
                Integer fids_compTime = 6;
                fids.add(fids_initTime);
                fids.add(fids_compTime);
            }

            List<AccountNode> nodes = accountModel.getQueryAccounts();
            if (nodes.size() > 0 && fids.size() > 0) {

                int newAccountNumber = nodes.get(0).getAccountNumber();
                if (analyticsSubscription == null || !analyticsSubscription.getFieldIds().equals(fids) ||
                        ((AnalyticsSubscriptionByAccount) analyticsSubscription).getAccountNumber() != newAccountNumber) {
                    AnalyticsFactory.getInstance().unsubscribe(analyticsSubscription);

                    AnalyticsSubscription aSubs[] = AnalyticsFactory.getInstance().subscribeAccount(accountModel.getQueryAccountsAsMessage(),
                            analyticsListener,
                            fids);
                    analyticsSubscription = null;
                    if (aSubs != null) {
                        analyticsSubscription = aSubs[0];
                    }
                }
            }
        }
    }

    /**
     * Only an unpinned layer shows or hides its overlay.
     */
    public void toggleAccountOverlay() {
        if (accountsLayerUI != null && accountsLayerUI.isPinned() == false) {
            accountsLayerUI.toggleDisplay();
        }
    }

    /**
     * The menu bar follows the toolbar's visibility; with no toolbar the flag becomes false.
     */
    @Override
    public void toggleToolBar() {
        boolean showBar = false;
        if (toolBar != null) {
            showBar = !toolBar.isVisible();
            toolBar.setVisible(showBar);
            toolBar.requestSymbolTextFocus();
            menuBar.setVisible(showBar);
        }
        toolBarVisible = showBar;
    }

    /**
     * Closes the Accounts view, unpins the layer and re-enables the toolbar selector, deselected.
     */
    @Override
    public void unPinAccountsView() {
        for (int r = 0; r < viewMapAll.getViewCount(); r++) {
            net.infonode.docking.View view = viewMapAll.getView(r);
            if ((view.toString()).equals("Accounts")) {
                view.close();
                accountsLayerUI.setPinned(false);
                view.getWindowProperties().setCloseEnabled(true);
                toolBar.getAccountSelect().setEnabled(true);
                toolBar.getAccountSelect().setToggleSelected(false);
                break;
            }
        }
    }

    /**
     * Returns null when the view has no docking window.
     */
    public FloatingWindow undock(TabWindow tabWindow, OEAccountView view, Point location) {
        DockingWindow window = getDockingWindowForAccountView(tabWindow, view);
        if (window != null) {
            return window.undock(location);
        }
        return null;
    }

    /**
     * Matches each settings entry to a tab view by ID; entries with no matching view are ignored.
     */
    protected void updateAutoExportSettings(OrderEntryDefaults defaults) {
        for (AutoExportSettings settings : defaults.getAutoExportSettings()) {
            OEAccountView view = getTabView(settings.getId());
            if (view != null) {
                view.setAutoExportSettings(settings);
            }
        }
    }

    /**
     * Copies the four close-position percent keys from the global defaults, including null values.
     */
    protected void updateClosedPercentMenuDefaults(OrderEntryDefaults globalDefaults) {

        if (globalDefaults != null) {
            String percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent1");
            defaults.setProperty(null, "account.view.closePosition.percent1", percentStr);
            percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent2");
            defaults.setProperty(null, "account.view.closePosition.percent2", percentStr);
            percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent3");
            defaults.setProperty(null, "account.view.closePosition.percent3", percentStr);
            percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent4");
            defaults.setProperty(null, "account.view.closePosition.percent4", percentStr);
        }
    }

    /**
     * After the base update, each tab view rechecks its history banner.
     */
    @Override
    protected void updateInfoPanels() {
        super.updateInfoPanels();
        for (OEAccountView view : tabViews) {
            view.checkHistoryBanner();
        }
    }

    /**
     * Copies the close percents, currency ID, currency use flag and cancel menu item setting from
     * the global defaults.
     */
    public void updateLocalDefaultsWithGlobalDefaults() {

        OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();

        updateClosedPercentMenuDefaults(globalDefaults);
        if (globalDefaults != null) {

            String valueStr = globalDefaults.getProperty(null, "oe.currency.string.id");
            defaults.setProperty(null, "oe.currency.string.id", valueStr);

            valueStr = globalDefaults.getProperty(null, "oe.currency.boolean.use");
            defaults.setProperty(null, "oe.currency.boolean.use", valueStr);

            valueStr = globalDefaults.getProperty(null, "preference.defaults.account.remove.cancel.menuItems");
            defaults.setProperty(null, "preference.defaults.account.remove.cancel.menuItems", valueStr);
        }
    }

    /**
     * Reorders and redraws the grid, then has the average and pending views post fresh summary
     * data.
     */
    public void updateSummaryView() {
        gridTable.updateDefaultOrder();
        gridTable.update();
        averageView.postSummaryMessage();
        pendingView.postSummaryData();
    }

    /**
     * Updates the title of the window based on selected account, view, filter status, and connectivity status
     */
    @Override
    public void updateTitle() {

        // The account name comes from the group or query account, with "Group..." shown as
        // Multi-Accounts, and fills the title pattern with the view clue. A filtering note is
        // added when the filter is active, then the connection text with the server name and
        // "SIMULATED " when the server allows clearing accounts.
        StringBuilder title = new StringBuilder(); // build the title of the frame
        String formatString = OrderEntryStrings.resourceHandler.getString("label.account.plus.title");
        String accountName = OrderEntryStrings.EMPTY_STRING; // initialize account name to empty

        OEMessageAccount account = getAccountForDisplay(); // get the current account
        if (account != null) {
            accountName = account.getDisplayName(); // get its display name from OEMessageAccount object

            if (accountName.equals("Group...")) { // is an account group selected ?
                accountName = "Multi-Accounts"; // set accountName to Multi-Accounts
            }
        }

        String viewClue = getViewClue(); // get the view indicator

        Object[] bannerParameters = { accountName, viewClue }; // set up the formatting parameters
        title.append(MessageFormat.format(formatString, bannerParameters)); // fill in the account and view type
        // now add filter status
        ToolBarFilterData filterData = getFilter();
        if (filterData != null && filterData.isFilterActive()) {
            title.append(OrderEntryStrings.resourceHandler.getString("account.view.label.filtering"));
        }

        // add the connectivity status
        if (OEServerConnection.isConnected()) { // are we connected ?
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.connected");
        } else {
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
        }
        String oeServer = OEServerConnection.getNServerConnectionName(); // get the current OE server name
        Object[] connParameters = { oeServer, OrderEntryStrings.EMPTY_STRING }; // set up the formatting parameters

        // if we are authenticated, check if this is a Clear Simulated Environment
        if (OEServerConnection.isAuthenticated()) {
            OEConnected oeConnect = OEServerConnection.getConnectedMessage();
            if (oeConnect != null) {
                if (oeConnect.canClearAccount()) {
                    connParameters[1] = "SIMULATED ";
                }
            }
        }

        title.append(MessageFormat.format(formatString, connParameters));
        setTitle(title.toString());


    }

    protected void updateTornTitles() {
        for (OEAccountView tornView : tornViews) {
            Object parent = tornView;
            if (parent != null) {
                OEAccountView parentView = (OEAccountView) parent;
            }
        }
    }

    /**
     * Returns the names of views with no selected field, one per line, with the grid checked only
     * when opened from the summary; an empty result means the choice is valid.
     */
    public String validateCurrentColumnLayout(OrderEntryDefaults props) {
        StringBuilder tabs = new StringBuilder();
        tabViews.stream().filter(tabView -> tabView != null).forEach(tabView -> {
            OEAccountView view = tabView;
            if (view.doesSelectedFieldsHaveItem(props) == false) {
                if (tabs.length() > 0)
                    tabs.append("\n");
                tabs.append(view.getViewName());
            }
        });
        if (summaryTabShown && gridTable.doesSelectedFieldsHaveItem(props, "account.view.summary.grid") == false) {
            if (tabs.length() > 0)
                tabs.append("\n");
            tabs.append(gridTable.getViewName());
        }
        return tabs.toString();
    }

    @Override
    public void writeSummaryMessage(OEMessage message) {
        // ignore for now
    }

    public void setCurrentView(OEAccountView view) {
        currentView = view;
    }

    /**
     * The toolbar's subscribed symbol wins as a one-item list; otherwise the current view's list,
     * or null when there is none.
     */
    @Override
    public List<String> getActiveSymbolList() {
        List<String> retval = null;
        SymbolData sd = toolBar == null ? null : toolBar.getActiveSymbolData();
        String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
        if (sdStr != null) {
            retval = new ArrayList<String>(1);
            retval.add(sdStr);
        } else {
            retval = currentView == null ? null : currentView.getActiveSymbolList();
        }
        return retval;
    }

    @Override
    public void setActiveSymbol(String value) {
        return;
    }

    /**
     * A missing view ID opens the history view's card. The summary grid is left out, and after
     * setVisible returns the analytics fields are subscribed again for any changed columns.
     */
    public void doSelectFields(String viewID) {
        try {
            if (viewID == null || viewID.isEmpty())
                viewID = "account.view.history";

            summaryTabShown = false;
            preserveViewOrder();
            Properties defaults = getCurrentColumnLayout(new Properties());
            OEAccountView[] viewList = getTabAccountViews();

            MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, defaults);
            colDefaults.setDefaultCard(viewID);
            colDefaults.setTitle("Select Fields");

            SettingsDialog aDialog = new SettingsDialog(getJFrame(), getContentPane(), colDefaults);
            aDialog.setVisible(true);
            subscribeAnalyticsFields();
        } catch (Exception ex) {
            StringOut.println("unable to read defaults");
            ex.printStackTrace();
        }
    }

    /**
     * Shared logic for the tab window and root listeners: it records show flags, print state, torn
     * views and title bars as views close, dock, restore, show or undock.
     */
    class MyDockingWindowListener extends DockingWindowAdapter {

        /**
         * Walks up the parents until a FloatingWindow is found, or returns null at the top.
         */
        public FloatingWindow getFloatingWindow(DockingWindow window) {
            if (window == null) {
                return null;
            }
            if (window instanceof FloatingWindow) {
                return (FloatingWindow) window;
            }
            return getFloatingWindow(window.getWindowParent());
        }

        /**
         * A closed tab view or Summary view has its show flag set to false while connected, and
         * its print controls updated. The show menu and tab order are then refreshed.
         */
        @Override
        public void windowClosed(DockingWindow window) {
            super.windowClosed(window);

            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;

                Component comp = view.getComponent();

                if (comp instanceof OEFieldsView) {

                    OEFieldsView aView = (OEFieldsView) comp;

                    if (OEServerConnection.isConnected()) {
                        setShowProperty(aView.getViewName(), false);
                    }

                    enableMenuItems(aView.getViewName(), true);
                } else if (view.getTitle().equals("Summary")) {

                    if (OEServerConnection.isConnected()) {
                        setShowProperty(view.getTitle(), false);
                    }

                    enableMenuItems(view.getTitle(), true);
                }
            }

            OESummaryView summary = getSummaryView();
            boolean summaryIsShowing =
                    (summary != null) && summary.isVisible() && !OrderEntryStrings.TAB_SHOW_SUMMARY.equalsIgnoreCase(window.getTitle());
            updateShowMenu(getTabAccountViews(), summaryIsShowing);

            // Make sure the same order is preserved while closing.
            preserveViewOrder();
        }

        /**
         * A floating window that closes is docked back instead of being lost.
         */
        @Override
        public void windowClosing(DockingWindow dockingWindow) throws OperationAbortedException {
            super.windowClosing(dockingWindow);
            // bring closing windows back into the window
            if (dockingWindow instanceof FloatingWindow) {
                dockingWindow.dock();
            }
        }

        /**
         * A docked view takes the root's title bar setting and is no longer counted as torn.
         */
        @Override
        public void windowDocked(DockingWindow window) {
            super.windowDocked(window);

            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;

                boolean visible =
                        rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
                view.getViewProperties().getViewTitleBarProperties().setVisible(visible);

                Component comp = view.getComponent();

                if (comp instanceof OEAccountView) {
                    OEAccountView aView = (OEAccountView) comp;
                    if (tornViews.contains(aView)) {
                        tornViews.remove(comp);
                    }
                }
            }
        }

        /**
         * A window removed from inside a floating window is docked back into the frame.
         */
        @Override
        public void windowRemoved(DockingWindow removedFromWindow, DockingWindow removedWindow) {
            super.windowRemoved(removedFromWindow, removedWindow);

            FloatingWindow floatingWindow = getFloatingWindow(removedFromWindow);
            if (floatingWindow != null) {
                removedWindow.dock();
            }
        }

        /**
         * A restored view takes the root's title bar setting.
         */
        @Override
        public void windowRestored(DockingWindow window) {
            super.windowRestored(window);
            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;
                boolean visible =
                        rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
                view.getViewProperties().getViewTitleBarProperties().setVisible(visible);
            }
        }

        /**
         * Showing a view sets its show flag while connected and updates print controls. A table
         * header is revalidated and repainted so its columns draw at the shown size. For a tab
         * window, each child view is handled the same way and the tab order is refreshed.
         */
        @Override
        public void windowShown(DockingWindow window) {
            super.windowShown(window);

            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;

                Component comp = view.getComponent();

                if (comp instanceof OEFieldsView) {
                    OEFieldsView aView = (OEFieldsView) comp;

                    if (OEServerConnection.isConnected()) {
                        setShowProperty(aView.getViewName(), true);
                    }

                    enableMenuItems(aView.getViewName(), false);

                    if (comp instanceof OEAccountView) {
                        ((OEAccountView) comp).getTableView().getTableHeader().revalidate();
                        ((OEAccountView) comp).getTableView().getTableHeader().repaint();
                    }
                } else if (view.getTitle().equals("Summary")) {
                    if (OEServerConnection.isConnected()) {
                        setShowProperty(view.getTitle(), true);
                    }

                    enableMenuItems(view.getTitle(), false);
                }
            } else if (window instanceof TabWindow) {
                for (int i = 0; i < window.getChildWindowCount(); i++) {
                    DockingWindow dWindow = window.getChildWindow(i);

                    if (dWindow instanceof net.infonode.docking.View) {
                        net.infonode.docking.View view = (net.infonode.docking.View) dWindow;

                        Component comp = view.getComponent();

                        if (comp instanceof OEFieldsView) {
                            OEFieldsView aView = (OEFieldsView) comp;

                            if (OEServerConnection.isConnected()) {
                                setShowProperty(aView.getViewName(), true);
                            }

                            enableMenuItems(aView.getViewName(), false);
                        } else if (view.getTitle().equals("Summary")) {
                            if (OEServerConnection.isConnected()) {
                                setShowProperty(view.getTitle(), true);
                            }

                            enableMenuItems(view.getTitle(), false);
                        }
                    }
                }
                // Make sure the same order is preserved while showing.
                preserveViewOrder();
            }
        }

        /**
         * An undocked view hides its title bar, and a tab view is recorded as torn. Its floating
         * window may be closed, which docks it back, takes the frame's icons and gets the view
         * keyboard shortcuts; a floating tab window gets the same close and shortcut handling.
         */
        @Override
        public void windowUndocked(DockingWindow window) {
            super.windowUndocked(window);

            if (window instanceof net.infonode.docking.View) {
                net.infonode.docking.View view = (net.infonode.docking.View) window;
                view.getViewProperties().getViewTitleBarProperties().setVisible(false);

                Component comp = view.getComponent();
                if (comp instanceof OEAccountView) {
                    OEAccountView aView = (OEAccountView) comp;
                    if (!tornViews.contains(aView)) {
                        tornViews.add((OEAccountView) comp);
                    }

                    FloatingWindow floatingWindow = getFloatingWindow(window);
                    if (floatingWindow != null) {
                        floatingWindow.getWindowProperties().setCloseEnabled(true);
                        JRootPane rootPane = floatingWindow.getRootPane();
                        Container rootParent = rootPane.getParent();

                        if (rootParent instanceof Window) {
                            Window parentWindow = (Window) rootParent;
                            List<Image> parentIcons = OEAccountTabbedFrame.this.getIconImages();
                            parentWindow.setIconImages(parentIcons);
                        }

                        floatingWindow.addListener(new DockingWindowAdapter() {

                            @Override
                            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                                window.dock();
                            }
                        });

                        initKeyboardShortcuts(floatingWindow);
                    }
                } else {
                    FloatingWindow floatingWindow = getFloatingWindow(window);
                    if (floatingWindow != null) {
                        floatingWindow.getWindowProperties().setCloseEnabled(true);
                        JRootPane rootPane = floatingWindow.getRootPane();
                        Container rootParent = rootPane.getParent();

                        if (rootParent instanceof Window) {
                            Window parentWindow = (Window) rootParent;
                            List<Image> parentIcons = OEAccountTabbedFrame.this.getIconImages();
                            parentWindow.setIconImages(parentIcons);
                        }

                        floatingWindow.addListener(new DockingWindowAdapter() {
                            @Override
                            public void windowClosing(DockingWindow window) throws OperationAbortedException {
                                window.dock();
                            }
                        });

                        initKeyboardShortcuts(floatingWindow);
                    }
                }
            } else if (window instanceof TabWindow) {
                FloatingWindow floatingWindow = getFloatingWindow(window);
                if (floatingWindow != null) {
                    floatingWindow.getWindowProperties().setCloseEnabled(true);
                    floatingWindow.addListener(new DockingWindowAdapter() {
                        @Override
                        public void windowClosing(DockingWindow window) throws OperationAbortedException {
                            window.dock();
                        }
                    });

                    initKeyboardShortcuts(floatingWindow);
                }
            }
        }
    }

    /**
     * Listens for query account changes and forwards them to the title, views, reader and
     * analytics subscription.
     */
    private class AccountModelHandler extends AccountModelAdapter {
        /*
         * Called when the queried accounts of the account model change; refreshes titles and views
         * and passes the new account query on to the history reader.
         */
        @Override
        public void accountQueryChanged(Collection<AccountNode> queryAccountNodes, Object source) {
            // With no query message, only titles and views refresh; with no account fields, the
            // reader also gets the message but the menus and analytics are left as they are.
            OEMessageAccount message = accountModel.getQueryAccountsAsMessage();
            if (message == null) {
                updateTitle();
                updateTornTitles();
                notifyViewsOfRefresh();
                return;
            }

            Collection<OEField> accountNumbers = message.findFieldsVector(60);

            if (accountNumbers.size() == 0) {
                updateTitle();
                updateTornTitles();
                notifyViewsOfRefresh();
                reader.handleAccountMessage(message);
                return;
            }
            // A change from any other source stops account-selection action buttons, so they no
            // longer act on the old selection.
            if (source == null || !(source instanceof OEAccountTabbedFrame)) {
                unselectAccountActionButtons();
            }
            updateTitle();
            updateTornTitles();
            notifyViewsOfRefresh();
            reader.handleAccountMessage(message);
            try {
                intAdminMenu(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subscribeAnalyticsFields();
        }

        /**
         * A new server connection name only changes the title.
         */
        @Override
        public void serverConnectionName(String serverConnectionName) {
            updateTitle();
        }
    }

    /**
     * Records the new show flag and then opens or closes the matching docking view.
     */
    public void doToggleViewAction(boolean showView, OEAccountToolBar.AccountView toggledView) {
        updateViewPrefs(showView, toggledView);
    }

    private void updateViewPrefs(boolean showView, OEAccountToolBar.AccountView view) {
        String viewName = view.getName();
        setShowProperty(viewName, showView);
        closeShowView(defaults, showView, view);
    }

    public void updateToolbarMenu(String viewName, String title) {
        toolBar.updateTabName(viewName, title);
    }

    public boolean getAccountsLinked() {
        return accountsLayerUI.isLinked();
    }

    /**
     * The toolbar's view menu lists the tab views and marks whether the summary is showing.
     */
    public void updateShowMenu(OEAccountView[] oeViews, boolean isSummaryShowing) {
        toolBar.updateViewMenu(oeViews, isSummaryShowing);
    }

}
