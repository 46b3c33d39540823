/*
 * Builds and runs an account window: a tree of accounts on the left, and on the right a summary
 * grid above a tab pane of order and position views, all fed by one OEHistoryReaderX. init()
 * creates the reader, logs in and builds the menu bar. logonDone then dispatches login messages on
 * a deferred runnable, and message ID 65 calls initComponents. initComponents builds the views
 * once through doInit under the shared semaphore, sets loggedIn and replays any layout that was
 * requested while logged out. saveLayout and loadTheLayout store per-tab column, sort, renderer,
 * torn-frame, colour and export settings as string keys, and mirror them into this frame's own
 * OrderEntryDefaults. Tabs dragged off the pane become separate frames kept in tornViews, and
 * closing such a frame puts the view back in the pane.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.settings.ProfitAndLossSecurity;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.LogonDoneEvent;
import com.rentazo.fa.event.oe.OEDataUpdateEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontDialog;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.gridtable.NGridTable;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.oe.listeners.OEFrameKeyListener;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.fa.view.oe.preferences.OEAccountPrefs;
import com.rentazo.fa.view.oe.renderers.BarGraphCellRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Processor;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabStateChangedEvent;

/**
 * Account frame that combines the tree, the summary grid and the tabbed views described above. It
 * implements the symbol, processor, tree, action-frame and logon listener interfaces by delegating
 * to the reader, the filter and the views it builds in doInit.
 */
@Deprecated
public class OEAccountTabbedFrameOriginal extends OEAccountFrame implements ActionListener, SymbolSettable, Processor, OEAccountTreeInterface,
        OEAccountActionFrame, LogonDoneListener {

    /**
     * Localized texts used only by ClearAccountActionListener, which logs the confirmation
     * question and the user's yes or no answer to StringOut.
     */
    private final static ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private final static String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private final static String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private final static String YES_STR = resources.getResourceString("Yes_Str");
    private final static String NO_STR = resources.getResourceString("No_Str");

    /**
     * Layout ID returned by getLayoutID. loadDefaultLayout appends "Default" to it to find a
     * stored default layout, and falls back to the base class ID when none exists under this one.
     */
    public static String LAYOUT_ID = "OEAccountF+";
    /**
     * Suffix added to the layout name to prefix every key this frame writes. loadTheLayout falls
     * back to OEAccountFrame.FRAME_ID when no account key is found under this prefix.
     */
    public static String FRAME_ID = ".account.frame+";

    /**
     * Created on the first MENU_ITEM_LOADDONEAWAY command and reused after that, with its account
     * reset each time; deInit closes and disposes it.
     */
    protected OEAccountLoadAway oeLDoneAway;

    /**
     * Grid whose rows come from summaryHeader and summaryView. It is the reader's summary
     * listener, is printed together with the selected tab, and saves and loads its own layout
     * under the unprefixed name.
     */
    protected OESummaryNGridTable gridTable;

    /**
     * Both tracking frames come from OEOrderTrackingFrame.getInstance in doInit. handleMessage
     * shows message 61712 in this one and message 61725 in the child one, after setting the font
     * of mainView on each.
     */
    protected OEOrderTrackingFrame trackingFrame;

    protected OEOrderTrackingFrame childTrackingFrame;

    /**
     * The six tab views below are created in doInit and added to tabViews in the fixed order log,
     * pending, history, open positions, closed positions, average. Saved layout keys use that
     * position as their index suffix.
     */
    protected OEPendingView pendingView;

    protected OEAverageView averageView;

    protected OEClosedPositionsView closPosView;

    protected OEHistoryView historyView;

    protected OELogView logView;

    protected OEOpenPositionsView openPosView;

    /**
     * First row source of gridTable. handleSumaryMessage feeds summary messages into it, and
     * headerShowing reports its visibility.
     */
    protected OESummaryHeaderView summaryHeader;

    protected OESummaryView summaryView;

    /**
     * Left side of splitPane2. Accounts are chosen through selectAccount by number or node name,
     * or through selectRow, and its selected row and node name are saved with the layout.
     */
    protected OEAccountTreeView treeView;

    /**
     * Vertical split with the scrolled summary grid above the tab pane. splitPane2 is the
     * horizontal split with the tree beside contentPanel. Their divider positions are saved under
     * SPLITPANE_ID plus 1 and 2.
     */
    protected MySplitPane splitPane;

    protected MySplitPane splitPane2;

    protected JPanel contentPanel;

    protected JPanel prefsPanel;

    /**
     * Small JWindow built in doInit holding a disabled HTML text pane that reads "Requesting data
     * from server".
     */
    protected JWindow statusPanel;

    protected JPanel summaryPane;

    /**
     * Root view handed to the ViewContainer in doInit. It holds mainPanel in the centre and the
     * toolbar at the north edge.
     */
    protected OEAccountTabbedView mainView = new OEAccountTabbedView(this);

    /**
     * BorderLayout panel whose centre holds splitPane2. Its four edges receive the action button
     * panels only when the master user has feature 19 enabled.
     */
    protected JPanel mainPanel = new JPanel();

    protected OEAccountToolBar toolBar;

    /**
     * Tab pane created in doInit. Until then it is null, so getCurrentAccountTab,
     * setCurrentAccountTab and the tab-related menu handlers must not run earlier. Its tab indexes
     * match tabViews only while no view is torn off.
     */
    private NTabbedPane jtpAccountFrame;

    /**
     * Called directly at the end of doInit with the tab pane as source, so the export and print
     * menus start in the state that fits the first selected tab.
     */
    private AccountTabbedPaneChangeListener tabChangedListener = new AccountTabbedPaneChangeListener();

    /**
     * Registered on the tab pane in doInit; each tab selection re-enables or disables the export
     * and print controls.
     */
    private AccountTabbedPanelListenerAdaptor tabbedPanelListener = new AccountTabbedPanelListenerAdaptor();

    /**
     * Size given to the summary header in doInit, 400 wide by 40 high.
     */
    private static int frameWidth = 400;

    private static int summaryHeaderHeight = 40;

    /**
     * Only ever assigned from an OEMessageAccount; setAccount leaves it unchanged for any other
     * message type.
     */
    private OEMessageAccount account = null;

    /**
     * Set true by initComponents after doInit. doReInit clears it for message IDs 7 and 61701 and
     * sets it for 65. It decides whether loadLayout applies a layout now or defers it, whether
     * selectRow acts or waits, and whether handleMessage dispatches the tracking and change
     * messages.
     */
    private boolean loggedIn = false;

    /**
     * Layout remembered by loadLayout while not logged in; the no-argument loadLayout replays it
     * once initComponents has built the views.
     */
    private AutoLoadLayoutData autoLoadLayout = null;

    // yes this is a pointer to myself
    private OEAccountTabbedFrameOriginal self = null;

    private JMenuBar menuBar;

    protected OEAccountMenu accountMenu;

    /**
     * Item listener for the link-window and link-account check box menu items; it is created in
     * init and cleared in deInit.
     */
    protected viewItemListener viewIL = null;

    /**
     * When true, authenticateToOEServer throws OEUserCancelException even after a successful
     * synchronous login.
     */
    private boolean userCanceled = false;

    /**
     * Compared with KeyEvent.getKeyCode, where the letter codes equal the uppercase characters, so
     * 'F' matches VK_F (70) and 'R' matches VK_R (82).
     */
    public static final char FIND_ACCOUNT_SHORTCUT = 'F';

    public static final char REFRESH_SHORTCUT = 'R';

    /**
     * Created the first time intAdminMenu sees a server that allows clearing the account. The null
     * check keeps repeated calls from adding a second listener to the menu.
     */
    private ClearAccountActionListener testServerClearAccountAL = null;

    /**
     * Set only while linkSet is true. getRequestBySymbol uses it in place of the typed filter
     * symbol when the filter is in linked-symbol mode.
     */
    private String linkedSymbolName = null;

    /**
     * Created lazily by getFilter and passed to the reader in init, so every user of the filter
     * must go through getFilter to share the same instance.
     */
    protected ToolBarFilterData oeFilterData;

    /**
     * Row requested by selectRow before login, or -1 for none; the no-argument loadLayout applies
     * it and resets it to -1.
     */
    protected int needSelectRow = -1;

    protected long lastRefreshSent = 0L;

    protected static final long REFRESH_SENT_TIMEOUT = 1000L;

    /**
     * Frames holding views dragged off the tab pane. A view sits either in the pane or in one of
     * these frames; closing a frame removes it from this list and reinserts its view as a tab.
     */
    protected List<OEAccountViewFrame> tornViews = new ArrayList<OEAccountViewFrame>();

    /**
     * Fixed list of views in doInit order. It is not changed by tearing off tabs, so a tabViews
     * index and a pane index can differ while any view is torn off. Layout keys always use the
     * tabViews index.
     */
    protected List<OEAccountView> tabViews = new ArrayList<OEAccountView>();

    /**
     * Row colouring settings loaded from defaults by loadColorStuff and from saved layouts by
     * loadLayoutColor; saveLayoutColor writes them back.
     */
    protected boolean colorWholeRow = true;

    protected Color rowFGColor;

    protected Color rowBGColor;

    /**
     * Obtained in doInit from OESettingsData.getClonedDefaults, or a fresh OrderEntryDefaults when
     * reading fails. It stays null until then, so the layout loaders and savers that read or write
     * it require doInit to have run.
     */
    protected OrderEntryDefaults defaults = null;

    /**
     * False until the first logon message 65 is handled. Only later 65 messages also call
     * requestOrderData after initComponents.
     */
    protected boolean notFirstTime = false;

    /**
     * When its flag is set, loadTornViews matches each restored torn frame's visibility to this
     * frame's, then clears the flag at the end of the load.
     */
    private final RequestTornViewsVisible requestTornViewsVisible = new RequestTornViewsVisible();

    /**
     * Created in init before authentication; all order, history, position and summary data reaches
     * the views through the listeners doInit registers on it.
     */
    protected OEHistoryReaderX reader;

    /**
     * Separates the pairs "column:ascending" in sort strings and "column:settings" in renderer
     * strings.
     */
    private static final String sortDelimeter = ":";

    protected static final String COMMA_STRING = ",";

    /**
     * Created in createActionButtons, so loadActionButtonPanels and doActionPanels, which use them
     * without null checks, need doInit to have run first.
     */
    protected ActionButtonListPanel leftActionPanel;

    protected ActionButtonListPanel rightActionPanel;

    protected ActionButtonListPanel topActionPanel;

    protected ActionButtonListPanel bottomActionPanel;

    /**
     * Closing the window disposes it rather than hiding it.
     */
    public OEAccountTabbedFrameOriginal() throws Exception {
        super();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * The account is stored at once, but handleAccountMessage runs only when self is already set
     * by doInit. Otherwise the stored account is used later, for example by
     * handleAccountMessage(null).
     */
    public OEAccountTabbedFrameOriginal(OEMessage account) throws Exception {
        this();

        setAccount(account);
        if (self != null) {
            handleAccountMessage(getAccount());
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public AutoLoadLayoutData getAutoLoadLayoutData() {
        return autoLoadLayout;
    }

    public OrderEntryDefaults getDefaults() {
        return defaults;
    }

    /**
     * The four list methods below delegate to the search criteria of the shared filter returned by
     * getFilter, so lists added here reach the reader's filtering.
     */
    @Override
    public void removeUserList(String key) {
        getFilter().getSearchCriteria().removeUserList(key);
    }

    @Override
    public void addUserList(String key, Collection<String> list) {
        getFilter().getSearchCriteria().addUserList(key, list);
    }

    public void removeDestinationList(String key) {
        getFilter().getSearchCriteria().removeDestinationList(key);
    }

    public void addDestinationList(String key, Collection<String> list) {
        getFilter().getSearchCriteria().addDestinationList(key, list);
    }

    @Override
    public void removeSymbolList(String key) {
        getFilter().getSearchCriteria().removeSymbolList(key);
    }

    @Override
    public void addSymbolList(String key, SymbolStringList list) {
        getFilter().getSearchCriteria().addSymbolList(key, list);
    }

    public void setTitle(String inTitle) {
        super.setTitle(inTitle);
    }

    public void setCurrentColorScheme(ColorScheme newCS) {

    }

    public void setStatus(int status) {
    }

    /**
     * Both views are created in doInit, so this must not be called before it.
     */
    public void setDestinations(JComboBox parentDest) {
        pendingView.setDestinations(parentDest);
        logView.setDestinations(parentDest);
    }

    /**
     * Messages that are not account messages do not change account but are still forwarded to the
     * reader when it exists.
     */
    public void setAccount(OEMessage message) {
        if (message instanceof OEMessageAccount) {
            account = (OEMessageAccount) message;
        }
        if (reader != null) {
            reader.setAccount(message);
        }
    }

    /**
     * Before login the tree may not exist, so the row is kept in needSelectRow and selected by the
     * no-argument loadLayout after initComponents.
     */
    public void selectRow(int rowNum) {
        if (loggedIn) {
            treeView.selectRow(rowNum);
            rowNum = -1;
        } else {
            needSelectRow = rowNum;
        }
    }

    /**
     * Returns false while the header has not been built.
     */
    public boolean headerShowing() {
        if (summaryHeader != null) {
            return summaryHeader.isVisible();
        }
        return false;
    }

    public OEMessageAccount getAccount() {
        return account;
    }

    /**
     * Returns -1 when no account is set.
     */
    public int getAccountNumber() {
        int number = -1;
        if (account != null) {
            number = getAccountNumber(account);
        }
        return number;
    }

    /**
     * When field 24 is a string, the tree selects the account by that name. Otherwise field 60 is
     * compared with the current account number, which is -99 when it cannot be read, including
     * when no account is set. The tree moves only when the numbers differ, e.g. current 1001 and
     * field 1002 selects 1002, while 1001 and 1001 does nothing.
     */
    private void setAccountNumber(OEMessage message) {
        OEMessageAccount account = getAccount();

        OEField field = message.findField(24);
        if (field instanceof OEFieldString) {
            if (treeView != null) {
                treeView.selectAccount(((OEFieldString) field).getString());
            }
        } else {
            int accountNum = -99;
            try {
                accountNum = account.getAccountNumber();
            } catch (Exception e) {
            }
            field = message.findField(60);
            if (field instanceof OEFieldLong) {
                int anum = ((OEFieldLong) field).getInteger();
                if (accountNum != anum && treeView != null) {
                    treeView.selectAccount(anum);
                }
            }
        }
    }

    /**
     * Returns the selected pane index as text, or "0" when nothing is selected. This is a pane
     * index, not a tabViews index.
     */
    public String getCurrentAccountTab() {
        String retValue = "0";
        int selectedIndex = jtpAccountFrame.getSelectedIndex();
        if (selectedIndex > -1) {
            retValue = String.valueOf(selectedIndex);
        }
        return retValue;
    }

    public void setCurrentAccountTab(String value) {
        jtpAccountFrame.setSelectedIndex(Util.parseInt(value));
    }

    /**
     * Encodes the sort state of tabViews[index] as "column:ascending", e.g. column 3 descending
     * gives "3:false". It returns an empty string when no column is sorted or the view has no
     * column model.
     */
    public String getAccountWindowColumnSort(final int index) {
        String columnSortReturnString = "";
        Object comp = tabViews.get(index);
        if (comp instanceof OEAccountView) {
            OEAccountView oeAccountView = (OEAccountView) comp;
            OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
            if (columnModel != null) {
                int sortColumnIndex = columnModel.getSortColumnIndex();
                if (sortColumnIndex != -1) {
                    boolean ascending = columnModel.getAscending();
                    columnSortReturnString = sortColumnIndex + sortDelimeter + Boolean.toString(ascending);
                }
            }
        }
        return columnSortReturnString;
    }

    /**
     * Asks the column model to notify its listeners of the current sort again; loadTheLayout calls
     * this after giving each view its defaults.
     */
    public void sortView(int index) {
        Object comp = tabViews.get(index);
        if (comp instanceof OEAccountView) {
            OEAccountView oeAccountView = (OEAccountView) comp;
            OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
            if (columnModel != null) {
                columnModel.notifySortChanged();
            }
        }
    }

    /**
     * Parses the text written by getAccountWindowColumnSort, e.g. "3:false" gives column 3,
     * descending. The table model is updated and marked for sorting before the column model fires.
     * Text without ':' is ignored, and any parse error is printed, leaving the sort unchanged.
     */
    public void setAccountWindowColumnSort(String sortString, int index) {
        try {
            Object comp = tabViews.get(index);
            if (comp instanceof OEAccountView) {
                OEAccountView oeAccountView = (OEAccountView) comp;

                final int delimeterIndex = sortString.indexOf(sortDelimeter);
                if (delimeterIndex != -1) {
                    String sortIndexString = sortString.substring(0, delimeterIndex);
                    String ascendingString = sortString.substring(delimeterIndex + 1);
                    int sortIndex = Integer.parseInt(sortIndexString);
                    boolean ascending = Boolean.parseBoolean(ascendingString);
                    OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
                    OELogTableModel tableModel = oeAccountView.getTableModel();
                    if (columnModel != null && tableModel != null) {
                        tableModel.setSortAscending(ascending);
                        tableModel.setSortColumnIndex(sortIndex);
                        tableModel.setNeedsSorting(true);
                        columnModel.setSortColumnAscending(sortIndex, ascending);
                        columnModel.notifySortChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the settings of each bar graph column as index and settings text, separated by ':'.
     * For example, bar graphs in columns 2 and 5 give "2:a:5:b". Other renderers are skipped, and
     * the result is empty when there are none.
     */
    public String getAccountWindowRendererSettings(final int index) {
        StringBuffer settingsStringBuffer = new StringBuffer();
        Object comp = tabViews.get(index);
        if (comp instanceof OEAccountView) {
            OEAccountView oeAccountView = (OEAccountView) comp;
            OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
            if (columnModel != null) {
                for (int i = 0; i < columnModel.getColumnCount(); i++) {
                    if (columnModel.getColumn(i).getCellRenderer() instanceof BarGraphCellRenderer) {
                        BarGraphCellRenderer renderer = (BarGraphCellRenderer) columnModel.getColumn(i).getCellRenderer();
                        if (settingsStringBuffer.length() > 0) {
                            settingsStringBuffer.append(sortDelimeter);
                        }
                        settingsStringBuffer.append(i + sortDelimeter + renderer.getSettingsAsString());
                    }
                }
            }
        }

        return settingsStringBuffer.toString();
    }

    /**
     * Reads the text back two tokens at a time, column index then settings. Each settings text
     * must therefore be a single token without ':'. A bad pair is logged and skipped, and an odd
     * leftover token ends the loop.
     */
    public void setAccountWindowRendererSettings(String settingsString, final int index) {
        try {
            Object comp = tabViews.get(index);
            if (comp instanceof OEAccountView) {
                OEAccountView oeAccountView = (OEAccountView) comp;
                StringTokenizer st = new StringTokenizer(settingsString, sortDelimeter);
                while (st.hasMoreTokens()) {
                    try {
                        final int columnIndex = Integer.parseInt(st.nextToken());
                        final String columnSetting = st.nextToken();
                        TableCellRenderer r = oeAccountView.getColumnModel().getColumn(columnIndex).getCellRenderer();
                        if (r instanceof BarGraphCellRenderer) {
                            ((BarGraphCellRenderer) r).setSettingsAsString(columnSetting);
                        }
                    } catch (Exception ex) {
                        System.out.println("setAccountWindowRendererSettings, " + ex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins each entry of getColumnNewOrder with commas using toString, e.g. [2, "sym", 0] gives
     * "2,sym,0"; the result is empty when the index is not a view.
     */
    public String getAccountWindowColumnOrder(final int index) {
        String retStr = "";
        Object comp = tabViews.get(index);
        if (comp instanceof OEAccountView) {
            OEAccountView oeav = (OEAccountView) comp;
            List<Object> order = oeav.getColumnNewOrder();
            Iterator<Object> iterator = order.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                String colID = obj.toString();
                retStr = retStr.concat(colID);
                if (iterator.hasNext()) {
                    retStr = retStr.concat(COMMA_STRING);
                }
            }
        }
        return retStr;
    }

    /**
     * Reads the numeric-only order form: tokens that are not integers are dropped, so "2,x,0"
     * becomes [2, 0].
     */
    public void setAccountWindowColumnOrder(final int index, final String columnOrderString) {
        List<Integer> widths = new Vector<Integer>();
        String[] widthStrings = columnOrderString.split(COMMA_STRING);
        for (String widthString : widthStrings) {
            try {
                widths.add(Integer.valueOf(widthString));
            } catch (NumberFormatException e) {
                // do not have to worry...
            }
        }
        setTableColumnOrder(index, widths);
    }

    /**
     * Reads the mixed order form written by getAccountWindowColumnOrder: integer tokens become
     * Integers and the rest stay strings, so "2,sym,0" becomes [2, "sym", 0].
     */
    public void setAccountWindowNewColumnOrder(final int index, final String newColumnOrderString) {
        List<Object> order = new Vector<Object>();
        String[] orderStrings = newColumnOrderString.split(COMMA_STRING);
        for (String orderString : orderStrings) {
            try {
                order.add(Integer.valueOf(orderString));
            } catch (NumberFormatException nfe) {
                order.add(orderString);
            }
        }
        setTableColumnNewOrder(index, order);
    }

    /**
     * Joins the column widths with commas, e.g. "80,120,60"; the result is empty when the index is
     * not a view.
     */
    public String getAccountWindowColumnLayout(final int index) {
        String retStr = OrderEntryStrings.EMPTY_STRING;
        Object comp = tabViews.get(index);
        if (comp instanceof OEAccountView) {
            OEAccountView oeav = (OEAccountView) comp;
            List<Integer> widths = oeav.getColumnWidths();
            Iterator<Integer> iterator = widths.iterator();
            while (iterator.hasNext()) {
                Integer integer = iterator.next();
                String num = integer.toString();
                retStr = retStr.concat(num);
                if (iterator.hasNext()) {
                    retStr = retStr.concat(COMMA_STRING);
                }
            }
        }
        return retStr;
    }

    /**
     * The three private setters below apply their list to tabViews[index] and do nothing when the
     * entry is not an OEAccountView.
     */
    private void setTableColumnWidths(final int index, final List<Integer> widths) {
        Object comp = tabViews.get(index);
        if (comp instanceof OEAccountView) {
            OEAccountView oeav = (OEAccountView) comp;
            oeav.setColumnWidths(widths);
        }
    }

    private void setTableColumnOrder(final int index, final List<Integer> order) {
        Object comp = tabViews.get(index);
        if (comp instanceof OEAccountView) {
            OEAccountView oeav = (OEAccountView) comp;
            oeav.setColumnOrder(order);
        }
    }

    private void setTableColumnNewOrder(final int index, final List<Object> order) {
        Object comp = tabViews.get(index);
        if (comp instanceof OEAccountView) {
            OEAccountView oeav = (OEAccountView) comp;
            oeav.setColumnNewOrder(order);
        }
    }

    /**
     * Parses comma-separated widths, dropping tokens that are not integers, so "80,,60" becomes
     * [80, 60].
     */
    public void setAccountWindowColumnLayout(final int index, final String columnLayoutString) {
        List<Integer> widths = new Vector<Integer>();
        String[] widthStrings = columnLayoutString.split(COMMA_STRING);
        for (String widthString : widthStrings) {
            try {
                widths.add(Integer.valueOf(widthString));
            } catch (NumberFormatException e) {
                // do not have to worry...
            }
        }
        setTableColumnWidths(index, widths);
    }

    /**
     * Acts only when the global shift state equals 402. It looks in master settings collection 0
     * for "<layout ID>Default", then for the base class ID plus "Default", and falls back to
     * initDefaults. Linkage is switched off and set to 0 before either stored layout is loaded;
     * nothing happens when the collection is null.
     */
    public void loadDefaultLayout() {

        int shiftState = GlobalHotKeyHandler.getShiftState();

        StringOut.println("shiftState:" + shiftState);

        if (shiftState == 402) {

            String windowID = getLayoutID();
            SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);

            if (setColl != null) {

                SettingsData settingsData = setColl.get(windowID + "Default");

                if (settingsData != null) {

                    setDoLinkage(false);
                    setLinked(0);
                    loadLayout(windowID + "Default", settingsData);

                } else {
                    windowID = super.getLayoutID();
                    settingsData = setColl.get(windowID + "Default");
                    if (settingsData != null) {
                        setDoLinkage(false);
                        setLinked(0);
                        loadLayout(windowID + "Default", settingsData);
                    } else {
                        initDefaults();
                    }
                }
            }
        }
    }

    /**
     * Replays the layout kept while logged out, if any.
     */
    private void loadLayout() {
        loadLayout(autoLoadLayout);
    }

    /**
     * The saved layout is applied only when it is marked for auto-loading, and then marked as
     * loaded so it is not applied again. A row selected before login comes next, and finally the
     * toolbar takes the window's locked state.
     */
    private void loadLayout(AutoLoadLayoutData alld) {
        if (alld != null && true == alld.autoLoad()) {
            loadLayout(alld.getName(), alld.getLayout());
            alld.setNeedsLoading(false);
        }

        if (needSelectRow > -1) {
            treeView.selectRow(needSelectRow);
            needSelectRow = -1;
        }

        if (toolBar != null) {
            toolBar.setWindowLayoutLocked(getIsLockedWindow());
        }
    }

    /**
     * Once logged in, the full layout is applied. Before that only the base class part is applied,
     * and the whole layout is kept in autoLoadLayout so initComponents can replay it after doInit
     * has built the views.
     */
    public void loadLayout(String name, SettingsData layout) {
        if (loggedIn) {
            loadTheLayout(name, layout);
        } else {
            autoLoadLayout = new AutoLoadLayoutData(name, layout);
            super.loadLayout(name, layout);
        }
    }

    /**
     * Applies a saved layout to built views in a fixed order: account selection, dividers, font,
     * link state, per-tab columns, grid, filter, fonts, torn frames, action panels, colours,
     * auto-export, profit and loss, view defaults, title, data request. It needs doInit, because
     * treeView, the splits, defaults, gridTable and the action panels are dereferenced.
     */
    protected void loadTheLayout(String name, SettingsData layout) {
        int rowNum = 0;

        super.loadLayout(name, layout);

        String layoutName = name + FRAME_ID;

        String layoutItem = layout.get(layoutName + ACCOUNT_ID);
        if (layoutItem == null) {
            layoutName = name + OEAccountFrame.FRAME_ID;
            layoutItem = layout.get(layoutName + ACCOUNT_ID);
        }
        // The account is restored by number first, then by tree node name, then by row. If none of
        // these keys exist, rowNum stays 0 and the first row is selected.
        if (layoutItem != null) {
            loadLayoutGeneral(layoutName, layout);

            if (treeView.selectAccount(USNumberFormatUtil.parseInt(layoutItem))) {
                // see if we can reselect by the previous account...
                rowNum = -1;
                needSelectRow = -1;
            } else {
                // see if we can reselect by the previous node name or row
                layoutItem = layout.get(layoutName + TREE_NODE_NAME);
                if (layoutItem != null) {
                    if (treeView.selectAccount(layoutItem)) {
                        rowNum = -1;
                    } else {
                        layoutItem = layout.get(layoutName + TREE_ROW_ID);
                        if (layoutItem != null) {
                            rowNum = USNumberFormatUtil.parseInt(layoutItem);
                        }
                    }
                }
            }
        } else {
            layoutItem = layout.get(layoutName + TREE_ROW_ID);
            if (layoutItem != null) {
                rowNum = USNumberFormatUtil.parseInt(layoutItem);
            }
        }

        // An out-of-range saved row falls back to row 0.
        if (rowNum >= 0) {
            try {
                treeView.selectRow(rowNum);
            } catch (IndexOutOfBoundsException ioobe) {
                treeView.selectRow(0);
                if (OEDebug.debug > 1) {
                    ioobe.printStackTrace();
                }
            }
        }

        layoutItem = layout.get(layoutName + SPLITPANE_ID + 1);
        if (layoutItem != null) {
            splitPane.setDividerLocation(USNumberFormatUtil.parseInt(layoutItem));
        }

        layoutItem = layout.get(layoutName + SPLITPANE_ID + 2);
        if (layoutItem != null) {
            splitPane2.setDividerLocation(USNumberFormatUtil.parseInt(layoutItem));
        }

        // now do the default font
        layoutItem = layout.get(layoutName + FONT_ID);
        if (layoutItem != null) {
            String newFontName = layoutItem;
            int newFontSize = 10, newFontStyle = 0;

            layoutItem = layout.get(layoutName + FONT_SIZE);
            if (layoutItem != null) {
                newFontSize = USNumberFormatUtil.parseInt(layoutItem);
            }

            layoutItem = layout.get(layoutName + FONT_STYLE);
            if (layoutItem != null) {
                newFontStyle = USNumberFormatUtil.parseInt(layoutItem);
            }

            accountFont = new Font(newFontName, newFontStyle, newFontSize);
            defaults.setProperty(null, "account.font.name", newFontName);
            defaults.setProperty(null, "account.font.size", String.valueOf(newFontSize));
            defaults.setProperty(null, "account.font.style", String.valueOf(newFontStyle));
        }

        // Older layouts stored the link state as a boolean: "true" maps to 1 and "false" to 0. Any
        // other text is read as an integer with the current link value as default, so "2" gives 2.
        int linkedValue = 1;
        String linkedValueString = layout.get(layoutName + WINDOW_LINKED);
        if (Boolean.TRUE.toString().equalsIgnoreCase(linkedValueString)) {
            linkedValue = 1;
        } else if (Boolean.FALSE.toString().equalsIgnoreCase(linkedValueString)) {
            linkedValue = 0;
        } else {
            // move from boolean to off/all/1
            linkedValue = layout.getInt(layoutName + WINDOW_LINKED, getLinked());
        }
        if (toolBar != null) {
            LinkButton linkbutton = toolBar.getLinkButton();
            if (linkbutton != null) {
                linkbutton.setLinked(linkedValue);
            }
        }

        // now the column layout of each tab and the current tab
        final String tabLayoutName = layoutName.concat(TAB_ID);
        for (int i = 0; i < tabViews.size(); i++) {
            layoutItem = layout.get(tabLayoutName + COLPOSNEW_ID + i);
            if (layoutItem != null) {
                setAccountWindowNewColumnOrder(i, layoutItem);
            } else {
                layoutItem = layout.get(tabLayoutName + COLPOS_ID + i);
                if (layoutItem != null) {
                    setAccountWindowColumnOrder(i, layoutItem);
                }
            }
            layoutItem = layout.get(tabLayoutName + COLWIDTH_ID + i);
            if (layoutItem != null) {
                setAccountWindowColumnLayout(i, layoutItem);
            }

            layoutItem = layout.get(tabLayoutName);
            if (layoutItem != null) {
                setCurrentAccountTab(layoutItem);
            }

            layoutItem = layout.get(tabLayoutName + COLSORTING_ID + i);
            if (layoutItem != null) {
                setAccountWindowColumnSort(layoutItem, i);
            }

            layoutItem = layout.get(tabLayoutName + COLRENDERER_ID + i);
            if (layoutItem != null) {
                setAccountWindowRendererSettings(layoutItem, i);
            }
        }

        // The grid reads its own keys under the unprefixed layout name.
        gridTable.loadLayout(name, layout);

        // next the filter
        layoutItem = layout.get(layoutName + FILTER_SYMBOL);
        if (layoutItem != null) {
            getFilter().setSymbol(layoutItem);
        }

        layoutItem = layout.get(layoutName + FILTER_REFID);
        if (layoutItem != null) {
            getFilter().setReferenceID(layoutItem);
        }

        layoutItem = layout.get(layoutName + FILTER_USERNAME);
        if (layoutItem != null) {
            getFilter().setUsername(layoutItem);
        }

        layoutItem = layout.get(layoutName + FILTER_LINKED_SYMBOL);
        if (layoutItem != null) {
            getFilter().setLinkedSymbol(Boolean.valueOf(layoutItem));
        }

        layoutItem = layout.get(layoutName + ACCOUNT_LINKED);
        if (layoutItem != null) {
            boolean linked = Boolean.valueOf(layoutItem);
            setAccountLinked(linked); // use setter to affect other link
            if (accountMenu != null) {
                accountMenu.setSelectedLinkAccountItem(linked);
            }
        }

        // Applies the font restored above, or the current one, to every component under the
        // content pane.
        changeFont(accountFont);

        // Torn frames are rebuilt only after the per-tab column settings have been applied to the
        // views they take over.
        loadTornViews(layoutName, layout);

        loadActionButtonPanels(name, layout);

        loadLayoutColor(layoutName, layout);

        loadAutoExportSettings(layoutName, layout);

        loadProfitAndLoss(layoutName, layout);

        // now give the views their defaults
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setDefaults(accountFont, defaults);
            sortView(i);
        }

        updateTitle();

        // Asks the window manager to request data for the classic account windows once the layout
        // is in place.
        WindowManager.getInstance().requestDataForAccountClassicWindows();
    }

    /**
     * Copies general flags from the layout into defaults. The log status key starts with a dot and
     * the others do not; each must match what saveLayoutGeneral writes. The four history flags are
     * then read back from defaults, so a flag missing from both is false.
     */
    protected void loadLayoutGeneral(String name, SettingsData layout) {
        String layoutItem = layout.get(name + ".account.log.status");
        if (layoutItem != null) {
            List<Integer> statusIDs = parseStatus(layoutItem);
            if (logView != null) {
                logView.setStatusFilter(statusIDs);
            }
            defaults.setProperty(null, "oe.key.order.entry.log", layoutItem);
        }

        // for pnl window
        layoutItem = layout.get(name + "account.view.pandl.lastPrePostBidAskDuring");
        if (layoutItem != null) {
            defaults.setProperty(null, "account.view.pandl.lastPrePostBidAskDuring", layoutItem);
        }

        layoutItem = layout.get(name + "account.view.pandl.bidShortAskLong");
        if (layoutItem != null) {
            defaults.setProperty(null, "account.view.pandl.bidShortAskLong", layoutItem);
        }

        layoutItem = layout.get(name + "account.view.pandl.last");
        if (layoutItem != null) {
            defaults.setProperty(null, "account.view.pandl.last", layoutItem);
        }

        layoutItem = layout.get(name + "account.view.pandl.last+");
        if (layoutItem != null) {
            defaults.setProperty(null, "account.view.pandl.last+", layoutItem);
        }

        layoutItem = layout.get(name + "account.view.show.done.away.only");
        if (layoutItem != null) {
            defaults.setProperty(null, "account.view.show.done.away.only", layoutItem);
        }

        layoutItem = layout.get(name + "account.view.show.overnight.only");
        if (layoutItem != null) {
            defaults.setProperty(null, "account.view.show.overnight.only", layoutItem);
        }
        layoutItem = layout.get(name + "account.view.group.by.symbol.side.destination");
        if (layoutItem != null) {
            defaults.setProperty(null, "account.view.group.by.symbol.side.destination", layoutItem);
        }

        layoutItem = layout.get(name + "account.view.group.by.original.order.id");
        if (layoutItem != null) {
            defaults.setProperty(null, "account.view.group.by.original.order.id", layoutItem);
        }

        // The reader is dereferenced here, so this needs init to have created it.
        OEHistoryDataX historyData = reader.getHistoryDataProducer();
        if (historyData != null) {

            boolean overNight = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
            boolean doneAway = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
            boolean groupBy = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
            boolean originalOrderID = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);

            historyData.setDefaults(overNight, doneAway, groupBy, originalOrderID);
        }

        if (openPosView != null) {
            openPosView.setPercentMenuText(getDefaults());
        }

        layoutItem = layout.get(name + "position.view.treat.sell.without.as.short");
        if (layoutItem != null) {
            defaults.setProperty(null, "position.view.treat.sell.without.as.short", layoutItem);
            if (reader != null) {
                reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));
            }
        }
        // Passes the same four flags, read again from defaults, to the reader.
        setHistoryPrefs(defaults);
    }

    /**
     * For each profit and loss security the key is name, then id, then suffix. For example, id
     * "S1" reads name + "S1account.view.pandl.mid". The "mid" suffix exists only at this
     * per-security level.
     */
    protected void loadProfitAndLoss(String name, SettingsData layout) {

        String layoutItem;
        List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();

        for (ProfitAndLossSecurity security : securities) {
            String id = security.getId();

            layoutItem = layout.get(name + id + "account.view.pandl.lastPrePostBidAskDuring");
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring", layoutItem);
            }

            layoutItem = layout.get(name + id + "account.view.pandl.bidShortAskLong");
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.bidShortAskLong", layoutItem);
            }

            layoutItem = layout.get(name + id + "account.view.pandl.last");
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.last", layoutItem);
            }

            layoutItem = layout.get(name + id + "account.view.pandl.last+");
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.last+", layoutItem);
            }

            layoutItem = layout.get(name + id + "account.view.pandl.mid");
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.mid", layoutItem);
            }
        }
    }

    /**
     * Colours parsed from the layout fall back to black and white when unreadable, and are copied
     * into defaults as RGB integers. The background key is spelled exactly as saveLayoutColor
     * writes it, so both sides must change together.
     */
    protected void loadLayoutColor(String name, SettingsData layout) {
        String layoutItem = layout.get(name + ".account.row.foreground.color");
        if (layoutItem != null) {
            setRowFGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.BLACK));
            defaults.setProperty(null, "account.view.foregroundColor", String.valueOf(getRowFGColor().getRGB()));
        }

        layoutItem = layout.get(name + ".account.row.backgrolund.color");
        if (layoutItem != null) {
            setRowBGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.WHITE));
            defaults.setProperty(null, "account.view.backgroundColor", String.valueOf(getRowBGColor().getRGB()));
        }

        layoutItem = layout.get(name + ".account.row.color.all");
        if (layoutItem != null) {
            setColorWholeRow(Boolean.valueOf(layoutItem));
            defaults.setProperty(null, "account.view.colorWholeRow", String.valueOf(getColorWholeRow()));
        }

    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Mirrors loadTheLayout: per-tab keys use the tabViews index and the current tab goes under
     * the bare tab key. Only the COLPOSNEW order form is written, and loadTheLayout still reads
     * COLPOS when COLPOSNEW is absent.
     */
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);

        String tempStr;
        String layoutName = name + FRAME_ID;

        // Writes -1 when no account is set.
        layout.put(layoutName + ACCOUNT_ID, String.valueOf(getAccountNumber()));

        if (splitPane != null) {
            layout.put(layoutName + SPLITPANE_ID + 1, String.valueOf(splitPane.getDividerLocation()));
        }

        if (splitPane2 != null) {
            layout.put(layoutName + SPLITPANE_ID + 2, String.valueOf(splitPane2.getDividerLocation()));
        }

        if (treeView != null) {
            layout.put(layoutName + TREE_ROW_ID, String.valueOf(treeView.getSelectedRow()));
            // String.valueOf turns a missing node name into the text "null".
            layout.put(layoutName + TREE_NODE_NAME, String.valueOf(treeView.getSelectedNodeName()));
        }

        if (accountFont != null) {
            layout.put(layoutName + FONT_ID, accountFont.getName());
            layout.put(layoutName + FONT_SIZE, String.valueOf(accountFont.getSize()));
            layout.put(layoutName + FONT_STYLE, String.valueOf(accountFont.getStyle()));
        }

        // now the filter
        tempStr = getFilter().getSymbol();
        if (tempStr != null) {
            layout.put(layoutName + FILTER_SYMBOL, tempStr);
        }
        tempStr = getFilter().getUsername();
        if (tempStr != null) {
            layout.put(layoutName + FILTER_USERNAME, tempStr);
        }
        tempStr = getFilter().getReferenceID();
        if (tempStr != null) {
            layout.put(layoutName + FILTER_REFID, tempStr);
        }
        layout.put(layoutName + FILTER_LINKED_SYMBOL, String.valueOf(getFilter().isLinkedSymbol()));

        layout.put(layoutName + FILTER_DISABLED, String.valueOf(getFilter().isFilterDisabled()));

        layout.put(layoutName + ACCOUNT_LINKED, String.valueOf(isAccountLinked()));

        layout.putInt(layoutName + WINDOW_LINKED, getLinked());

        if (tabViews != null) {
            String tabLayoutName = layoutName.concat(TAB_ID);
            for (int i = 0; i < tabViews.size(); i++) {
                layout.put(tabLayoutName + COLWIDTH_ID + i, getAccountWindowColumnLayout(i));
                layout.put(tabLayoutName + COLPOSNEW_ID + i, getAccountWindowColumnOrder(i));
                layout.put(tabLayoutName + COLSORTING_ID + i, getAccountWindowColumnSort(i));
                layout.put(tabLayoutName + COLRENDERER_ID + i, getAccountWindowRendererSettings(i));
            }
            layout.put(tabLayoutName, getCurrentAccountTab());
        }

        if (gridTable != null) {
            gridTable.saveLayout(name, layout);
        }

        if (tornViews != null) {
            saveTornViews(layoutName, layout);
        }

        saveActionButtonPanels(name, layout);

        saveLayoutColor(layoutName, layout);

        saveLayoutGeneral(layoutName, layout);

        saveAutoExportSettings(layoutName, layout);

        saveProfitAndLoss(layoutName, layout);
    }

    /**
     * getRowFGColor is dereferenced without a check, so loadColorStuff must have run, which doInit
     * does.
     */
    protected void saveLayoutColor(String name, SettingsData layout) {
        Color color = getRowFGColor();
        layout.put(name + ".account.row.foreground.color", String.valueOf(color.getRGB()));

        color = getRowBGColor();
        if (color != null) {
            layout.put(name + ".account.row.backgrolund.color", String.valueOf(color.getRGB()));
        }

        layout.put(name + ".account.row.color.all", String.valueOf(getColorWholeRow()));
    }

    /**
     * The status IDs are written each followed by a comma, e.g. [1, 4] gives "1,4,". An empty
     * string is written when the log view does not exist. Each flag falls back to false when
     * defaults lack it.
     */
    protected void saveLayoutGeneral(String name, SettingsData layout) {

        StringBuffer statusBuff = new StringBuffer();
        if (logView != null) {
            List<Integer> statusIDs = logView.getStatusFilter();

            Iterator<Integer> iter = statusIDs.iterator();

            while (iter.hasNext()) {
                statusBuff.append(iter.next().toString());
                statusBuff.append(COMMA_STRING);
            }

        }

        layout.put(name + ".account.log.status", statusBuff.toString());

        // added for the pnl window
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

        boolValue = defaults.getBooleanProperty(null, "position.view.treat.sell.without.as.short", false);
        layout.put(name + "position.view.treat.sell.without.as.short", String.valueOf(boolValue));

    }

    /**
     * The visibility and font values come from defaults, not from the panels, with "false",
     * "SansSerif", "10" and "0" as fallbacks. These keys use the unprefixed name, as
     * loadActionButtonPanels expects.
     */
    protected void saveActionButtonPanels(String name, SettingsData layout) {
        if (leftActionPanel != null) {
            leftActionPanel.saveLayout(name + "LeftA", layout);
        }
        if (rightActionPanel != null) {
            rightActionPanel.saveLayout(name + "RightA", layout);
        }
        if (topActionPanel != null) {
            topActionPanel.saveLayout(name + "TopA", layout);
        }
        if (bottomActionPanel != null) {
            bottomActionPanel.saveLayout(name + "BottomA", layout);
        }

        String showLeft = defaults.getProperty(null, "account.view.action.show.left", "false");
        String showRight = defaults.getProperty(null, "account.view.action.show.right", "false");
        String showTop = defaults.getProperty(null, "account.view.action.show.top", "false");
        String showBottom = defaults.getProperty(null, "account.view.action.show.bottom", "false");

        layout.put(name + "LeftA" + ".show", showLeft);
        layout.put(name + "RightA" + ".show", showRight);
        layout.put(name + "TopA" + ".show", showTop);
        layout.put(name + "BottomA" + ".show", showBottom);

        String fontName = defaults.getProperty(null, "account.view.action.font", "SansSerif");
        String fontSize = defaults.getProperty(null, "account.view.action.font.size", "10");
        String fontStyle = defaults.getProperty(null, "account.view.action.font.style", "0");

        layout.put(name + ACTION_FONT_ID, fontName);
        layout.put(name + ACTION_FONT_SIZE, fontSize);
        layout.put(name + ACTION_FONT_STYLE, fontStyle);

        fontName = defaults.getProperty(null, "account.view.action.font.list", "SansSerif");
        fontSize = defaults.getProperty(null, "account.view.action.font.list.size", "10");
        fontStyle = defaults.getProperty(null, "account.view.action.font.list.style", "0");

        layout.put(name + ACTION_FONT_LIST_ID, fontName);
        layout.put(name + ACTION_FONT_LIST_SIZE, fontSize);
        layout.put(name + ACTION_FONT_LIST_STYLE, fontStyle);
    }

    /**
     * The panels are dereferenced without checks, so they must already exist from
     * createActionButtons. Each panel reads its own keys under the unprefixed name plus LeftA,
     * RightA, TopA or BottomA.
     */
    protected void loadActionButtonPanels(String name, SettingsData layout) {
        leftActionPanel.loadLayout(name + "LeftA", layout);
        rightActionPanel.loadLayout(name + "RightA", layout);
        topActionPanel.loadLayout(name + "TopA", layout);
        bottomActionPanel.loadLayout(name + "BottomA", layout);

        String layoutItem = layout.get(name + ACTION_FONT_ID);
        if (layoutItem != null) {
            String newFontName = layoutItem;
            int newFontSize = 10, newFontStyle = 0;

            layoutItem = layout.get(name + ACTION_FONT_SIZE);
            if (layoutItem != null) {
                newFontSize = USNumberFormatUtil.parseInt(layoutItem);
            }

            layoutItem = layout.get(name + ACTION_FONT_STYLE);
            if (layoutItem != null) {
                newFontStyle = USNumberFormatUtil.parseInt(layoutItem);
            }

            defaults.setProperty(null, "account.view.action.font", newFontName);
            defaults.setProperty(null, "account.view.action.font.size", String.valueOf(newFontSize));
            defaults.setProperty(null, "account.view.action.font.style", String.valueOf(newFontStyle));
        }

        String layoutListItem = layout.get(name + ACTION_FONT_LIST_ID);
        if (layoutListItem != null) {
            String newFontName = layoutListItem;
            int newFontSize = 10, newFontStyle = 0;

            layoutItem = layout.get(name + ACTION_FONT_LIST_SIZE);
            if (layoutItem != null) {
                newFontSize = USNumberFormatUtil.parseInt(layoutItem);
            }

            layoutItem = layout.get(name + ACTION_FONT_LIST_STYLE);
            if (layoutItem != null) {
                newFontStyle = USNumberFormatUtil.parseInt(layoutItem);
            }

            defaults.setProperty(null, "account.view.action.font.list", newFontName);
            defaults.setProperty(null, "account.view.action.font.list.size", String.valueOf(newFontSize));
            defaults.setProperty(null, "account.view.action.font.list.style", String.valueOf(newFontStyle));
        }

        // The fonts are rebuilt from defaults after the updates above, so a layout without font
        // keys leaves the previous fonts in effect.
        Font actionFont = OEAccountPrefs.getDefaultFont(defaults, "account.view.action.font", "account.view.action.font.size",
                "account.view.action.font.style");

        leftActionPanel.setFont(actionFont);
        rightActionPanel.setFont(actionFont);
        topActionPanel.setFont(actionFont);
        bottomActionPanel.setFont(actionFont);

        Font actionListFont = OEAccountPrefs.getDefaultFont(defaults, "account.view.action.font.list",
                "account.view.action.font.list.size", "account.view.action.font.list.style");

        leftActionPanel.setListButtonFont(actionListFont);
        rightActionPanel.setListButtonFont(actionListFont);
        topActionPanel.setListButtonFont(actionListFont);
        bottomActionPanel.setListButtonFont(actionListFont);

        // A panel's visibility and its defaults entry change only when the layout has its show
        // key.
        boolean showPanel = false;

        layoutItem = layout.get(name + "LeftA" + ".show");
        if (layoutItem != null) {
            showPanel = Boolean.valueOf(layoutItem).booleanValue();
            leftActionPanel.setVisible(showPanel);
            defaults.setProperty(null, "account.view.action.show.left", String.valueOf(showPanel));
        }
        layoutItem = layout.get(name + "RightA" + ".show");
        if (layoutItem != null) {
            showPanel = Boolean.valueOf(layoutItem).booleanValue();
            rightActionPanel.setVisible(showPanel);
            defaults.setProperty(null, "account.view.action.show.right", String.valueOf(showPanel));
        }
        layoutItem = layout.get(name + "TopA" + ".show");
        if (layoutItem != null) {
            showPanel = Boolean.valueOf(layoutItem).booleanValue();
            topActionPanel.setVisible(showPanel);
            defaults.setProperty(null, "account.view.action.show.top", String.valueOf(showPanel));
        }
        layoutItem = layout.get(name + "BottomA" + ".show");
        if (layoutItem != null) {
            showPanel = Boolean.valueOf(layoutItem).booleanValue();
            bottomActionPanel.setVisible(showPanel);
            defaults.setProperty(null, "account.view.action.show.bottom", String.valueOf(showPanel));
        }
    }

    /**
     * Export settings are matched through the view ID saved at each index, not through the index,
     * so they reach the right view even if the tab order changes. The view's settings object is
     * updated key by key and set back; the view is skipped when no view has the saved ID.
     */
    protected void loadAutoExportSettings(String layoutName, SettingsData layout) {
        final String tabLayoutName = layoutName.concat(TAB_ID);

        for (int i = 0; i < tabViews.size(); i++) {

            AutoExportSettings exportSettings = null;

            String layoutItem = layout.get(tabLayoutName + ".tab.view.id" + i);
            if (layoutItem != null) {
                OEAccountView view = getTabView(layoutItem);
                if (view != null) {

                    exportSettings = view.getAutoExportSettings();
                    if (exportSettings != null) {
                        // load the state
                        layoutItem = layout.get(tabLayoutName + ".auto.export.on" + i);
                        if (layoutItem != null) {
                            exportSettings.setExportOn(Boolean.parseBoolean(layoutItem));
                        }

                        layoutItem = layout.get(tabLayoutName + ".auto.export.interval.selected" + i);
                        if (layoutItem != null) {
                            exportSettings.setExportIntervalSelected(Boolean.parseBoolean(layoutItem));
                        }

                        layoutItem = layout.get(tabLayoutName + ".auto.export.daily.selected" + i);
                        if (layoutItem != null) {
                            exportSettings.setExportDailySelected(Boolean.parseBoolean(layoutItem));
                        }

                        layoutItem = layout.get(tabLayoutName + ".auto.export.interval" + i);
                        if (layoutItem != null) {
                            exportSettings.setExportInterval(Long.parseLong(layoutItem));
                        }

                        layoutItem = layout.get(tabLayoutName + ".auto.export.daily" + i);
                        if (layoutItem != null) {
                            exportSettings.setExportDaily(layoutItem);
                        }

                        layoutItem = layout.get(tabLayoutName + ".auto.export.file" + i);
                        if (layoutItem != null) {
                            exportSettings.setExportFile(layoutItem);
                        }

                        layoutItem = layout.get(tabLayoutName + ".auto.export.file.filter.id" + i);
                        if (layoutItem != null) {
                            exportSettings.setFilterId(layoutItem);
                        }
                    }
                    view.setAutoExportSettings(exportSettings);
                }
            }
        }
    }

    /**
     * The daily time is stored in the default locale's medium time format, and
     * loadAutoExportSettings passes that text to setExportDaily. The view ID is stored at every
     * index even when the view has no export settings.
     */
    protected void saveAutoExportSettings(String layoutName, SettingsData layout) {

        final String tabLayoutName = layoutName.concat(TAB_ID);

        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);

        for (int i = 0; i < tabViews.size(); i++) {
            Object comp = tabViews.get(i);
            if (comp instanceof OEAccountView) {

                layout.put(tabLayoutName + ".tab.view.id" + i, tabViews.get(i).getViewID());

                OEAccountView view = (OEAccountView) comp;

                AutoExportSettings exportSettings = view.getAutoExportSettings();
                if (exportSettings != null) {
                    // save the state
                    layout.put(tabLayoutName + ".auto.export.on" + i, String.valueOf(exportSettings.isExportOn()));

                    layout.put(tabLayoutName + ".auto.export.interval.selected" + i, Boolean.toString(exportSettings.isExportIntervalSelected()));

                    layout.put(tabLayoutName + ".auto.export.interval" + i, Long.toString(exportSettings.getExportInterval()));

                    layout.put(tabLayoutName + ".auto.export.daily.selected" + i, Boolean.toString(exportSettings.isExportDailySelected()));

                    Date daily = exportSettings.getExportDaily();
                    String time = null;
                    if (daily != null) {
                        time = df.format(exportSettings.getExportDaily());
                    }
                    if (time != null) {
                        layout.put(tabLayoutName + ".auto.export.daily" + i, time);
                    }

                    File file = exportSettings.getExportFile();
                    if (file != null) {
                        layout.put(tabLayoutName + ".auto.export.file" + i, file.getPath());
                    }

                    layout.put(tabLayoutName + ".auto.export.file.filter.id" + i, Integer.toString(exportSettings.getFilterId()));
                }
            }
        }
    }

    /**
     * Writes the five per-security flags under name, id and suffix, each false when defaults lack
     * it.
     */
    protected void saveProfitAndLoss(String name, SettingsData layout) {

        List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();

        for (ProfitAndLossSecurity security : securities) {
            String id = security.getId();

            // added for the pnl window
            boolean boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring", false);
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
     * Existing torn frames are disposed and the list cleared first. For each index, key name +
     * "OEAccountVF" + TORN_VIEW + i gives the view ID of a torn view. That view is moved out of
     * the pane into a new frame, which loads its layout under name + "OEAccountVF" + view ID.
     * saveTornViews builds these prefixes from the frame's getLayoutID, so both must give the same
     * text.
     */
    protected void loadTornViews(String name, SettingsData layout) {

        for (OEAccountViewFrame oldFrame : tornViews) {
            oldFrame.dispose();
        }
        tornViews.clear();

        for (int i = 0; i < tabViews.size(); i++) {
            Object obj = tabViews.get(i);
            if (obj instanceof OEAccountView) {
                StringBuffer layoutName = new StringBuffer(name);
                layoutName.append("OEAccountVF");
                StringBuffer layoutKey = new StringBuffer(layoutName.toString());
                layoutKey.append(TORN_VIEW);
                layoutKey.append(i);
                String layoutItem = layout.get(layoutKey.toString());
                if (layoutItem != null) {
                    OEAccountView view = getTabView(layoutItem);
                    if (view != null) {
                        jtpAccountFrame.remove(view);
                        OEAccountViewFrame viewFrame = new OEAccountViewFrame(view, i);
                        viewFrame.addWindowListener(new TornWindowListener(viewFrame));
                        tornViews.add(viewFrame);
                        layoutName.append(view.getViewID());

                        viewFrame.loadLayout(layoutName.toString(), layout);
                        viewFrame.setTitle(viewFrame.getView().getViewName() + ':' + getTitle());

                        // Locked frames are only registered as locked. Other frames are registered
                        // and shown, except with a LayoutSettingsData in fast-load mode, where
                        // they are neither registered nor shown here.
                        if (viewFrame.getIsLockedWindow()) {
                            WindowManager.getInstance().registerLockedFrame(viewFrame);
                        } else {
                            if (layout instanceof LayoutSettingsData) {
                                LayoutSettingsData layoutSD = (LayoutSettingsData) layout;
                                if (!layoutSD.isFastLoad()) {
                                    WindowManager.getInstance().registerFrame(viewFrame);
                                    viewFrame.setVisible(true);
                                }
                            } else {
                                WindowManager.getInstance().registerFrame(viewFrame);
                                viewFrame.setVisible(true);
                            }
                        }

                        // Only when a caller asked for it does the torn frame take this frame's
                        // visibility; the request is cleared after the loop.
                        if (requestTornViewsVisible.getRequestTornViewsVisible()) {
                            viewFrame.setVisible(isVisible());
                        }
                    }
                }
            }
        }

        setRequestTornViewsVisible(false);
    }

    /**
     * Linear search of tabViews by view ID; returns null when no view has that ID.
     */
    private OEAccountView getTabView(String viewID) {
        OEAccountView view = null;
        for (int i = 0; i < tabViews.size(); i++) {
            Object obj = tabViews.get(i);
            if (obj instanceof OEAccountView) {
                if (((OEAccountView) obj).getViewID().equals(viewID)) {
                    view = (OEAccountView) obj;
                    break;
                }
            }
        }
        return view;
    }

    /**
     * Torn titles take the form view name, colon, parent title, and are refreshed after every
     * change to the parent title.
     */
    protected void updateTornTitles() {
        String parentTitle = getTitle();
        for (int i = 0; i < tornViews.size(); i++) {
            Object obj = tornViews.get(i);
            if (obj instanceof OEAccountViewFrame) {
                OEAccountViewFrame viewFrame = (OEAccountViewFrame) obj;
                viewFrame.setTitle(viewFrame.getView().getViewName() + ':' + parentTitle);
            }
        }
    }

    /**
     * Keys use the position in tornViews, so two torn frames write suffixes 0 and 1. loadTornViews
     * reads indexes up to tabViews.size, which covers every torn frame.
     */
    protected void saveTornViews(String name, SettingsData layout) {
        for (int i = 0; i < tornViews.size(); i++) {
            Object obj = tornViews.get(i);
            if (obj instanceof OEAccountViewFrame) {
                OEAccountViewFrame viewFrame = (OEAccountViewFrame) obj;

                StringBuffer layoutName = new StringBuffer(name);
                layoutName.append(viewFrame.getLayoutID());

                OEAccountView view = viewFrame.getView();
                if (view != null) {
                    StringBuffer layoutKey = new StringBuffer(layoutName.toString());
                    layoutKey.append(TORN_VIEW);
                    layoutKey.append(i);
                    layoutName.append(view.getViewID());
                    layout.put(layoutKey.toString(), view.getViewID());
                    viewFrame.saveLayout(layoutName.toString(), layout);
                }
            }
        }
    }

    /**
     * Set defaults dialog result into displayed tables.
     */
    public void setCurrentColumnLayout(OrderEntryDefaults props) {

        // The tab whose view ID equals "default.tab" is selected. The fallback "none" matches no
        // view and leaves the selection unchanged. The grid takes its columns from the
        // "account.view.summary.grid" keys.
        String tabID = props.getProperty(null, "default.tab", "none");

        for (int i = 0; i < tabViews.size(); i++) {
            Object comp = tabViews.get(i);
            if (comp instanceof OEAccountView) {
                OEAccountView view = (OEAccountView) comp;

                view.loadColumnDefaults(props);
                if (view.getViewID().equals(tabID)) {
                    jtpAccountFrame.setSelectedComponent(view);
                }
            }
        }

        gridTable.loadColumnDefaults(props, "account.view.summary.grid");
    }

    /**
     * Writes "<viewID>.order" and "<viewID>.widths" for each view and the same pair for the grid.
     * The selected tab's view ID is stored as "default.tab" in both the given properties and this
     * frame's defaults.
     */
    protected Properties getCurrentColumnLayout(Properties props) {
        for (int i = 0; i < tabViews.size(); i++) {
            Object comp = tabViews.get(i);
            if (comp instanceof OEAccountView) {
                OEAccountView view = (OEAccountView) comp;

                List<OELogViewItem> columnHeader = view.getColumnObjects();
                String colString = OEViewLogUtil.getColumnsByString(columnHeader.toArray());
                List<Integer> columnWidths = view.getColumnWidths();
                String widthString = OEViewLogUtil.getNumberArrayByString(columnWidths.toArray());

                props.setProperty(view.getViewID() + ".order", colString);
                props.setProperty(view.getViewID() + ".widths", widthString);
            }
        }

        // save the current tab
        int currentIndex = jtpAccountFrame.getSelectedIndex();
        if (currentIndex >= 0) {
            Component comp = jtpAccountFrame.getComponentAt(currentIndex);
            if (comp instanceof OEAccountView) {
                String viewID = ((OEAccountView) comp).getViewID();
                props.setProperty("default.tab", viewID);
                defaults.setProperty(null, "default.tab", viewID);
            }
        }

        props.setProperty("account.view.summary.grid" + ".order", gridTable.getColumnOrderAsString());
        props.setProperty("account.view.summary.grid" + ".widths", gridTable.getColumnWidthAsString());

        return props;
    }

    public Properties getSettingsProperties() {
        Properties properties = new Properties();
        return getCurrentColumnLayout(properties);
    }

    /**
     * Set listeners for edit column and save column ..
     */

    protected void initColumnMenuItemListener() {
        // One shared colMenuItemHandler serves every view's edit menu. The grid's edit item opens
        // on the grid card through SummaryMenuItemHandler, while its save-as and restore items go
        // to the shared handler, which acts only on "Select Fields...".
        ActionListener listener = new colMenuItemHandler();
        for (int i = 0; i < tabViews.size(); i++) {
            Object comp = tabViews.get(i);
            if (comp instanceof OEAccountView) {
                OEAccountView view = (OEAccountView) comp;
                view.addEditMenuActionListener(listener);
            }
        }

        gridTable.addEditMenuActionListener(new SummaryMenuItemHandler());
        gridTable.addSaveAsMenuActionListener(listener);
        gridTable.addRestoreMenuActionListener(listener);
    }

    /**
     * Adds a text area listing the account and the server commission to prefsPanel; both
     * prefsPanel and account must be set.
     */
    public void doUserPrefs() {
        JTextArea temp = new JTextArea();
        prefsPanel.add(temp);

        temp.setText("account:");
        temp.append(account.toString());

        temp.append("commission:");
        temp.append(OEServerConnection.getCommission().toString());
    }

    /**
     * Only the first set flag among overnight, done-away and group-by adds its label, checked in
     * that order. When currency adjustment is on, which is the default, the currency name follows
     * in angle brackets, taken from the global key or from "usd_key" when there is none.
     */
    protected String getViewClue() {
        StringBuffer viewClue = new StringBuffer(OrderEntryStrings.EMPTY_STRING);

        OrderEntryDefaults defaults = getDefaults();

        if (defaults != null) {
            boolean isShowOvernight = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
            boolean isShowDoneAway = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
            boolean isGroupBy = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);

            if (isShowOvernight) {
                viewClue.append(OrderEntryStrings.resourceHandler.getString("label.overnight"));
            } else if (isShowDoneAway) {
                viewClue.append(OrderEntryStrings.resourceHandler.getString("label.done.away"));
            } else if (isGroupBy) {
                viewClue.append(OrderEntryStrings.resourceHandler.getString("label.group.by"));
            }
            boolean bAdjustCurrency = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true"));
            if (bAdjustCurrency) {
                String strCurrencyTo = CurrencyBundle.getCurrencyName("usd_key");
                String currencyKey = Currencies.getGlobalCurrencyKey(defaults);
                if (currencyKey != null) {
                    strCurrencyTo = CurrencyBundle.getCurrencyName(currencyKey);
                }

                viewClue.append("<");
                viewClue.append(strCurrencyTo);
                viewClue.append(">");
            }
        }

        return viewClue.toString();
    }

    /**
     * The title is "label.account.plus.title" formatted with the account name and view clue, plus
     * the filtering label when the filter is active, plus the connection status formatted with the
     * server name. "SIMULATED " is added when the connected server allows clearing the account.
     */
    public void updateTitle() {

        StringBuffer title = new StringBuffer();
        String formatString = OrderEntryStrings.resourceHandler.getString("label.account.plus.title");
        String accountName = OrderEntryStrings.EMPTY_STRING;
        if (account != null) {
            accountName = account.getDisplayName();
        }

        String viewClue = getViewClue();

        Object[] parameters = { accountName, viewClue };

        title.append(MessageFormat.format(formatString, parameters));

        ToolBarFilterData filterData = getFilter();
        if (filterData != null) {
            if (filterData.isFilterActive()) {
                title.append(OrderEntryStrings.resourceHandler.getString("account.view.label.filtering"));
            }
        }

        if (OEServerConnection.isConnected()) {
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.connected");
        } else {
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
        }

        String oeServer = OEServerConnection.getNServerConnectionName();

        Object[] connParameters = { oeServer, OrderEntryStrings.EMPTY_STRING };

        if (OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage().canClearAccount()) {
            connParameters[1] = "SIMULATED ";
        }

        title.append(MessageFormat.format(formatString, connParameters));

        setTitle(title.toString());
    }

    /**
     * A null message falls back to the stored account, and only account messages are handled. The
     * views are refreshed before the reader handles the message, and the split and grid are shown
     * and updated afterwards, so doInit must have run. Admin menu errors are printed, not thrown.
     */
    public void handleAccountMessage(OEMessage message) {
        if (message == null)
            message = account;

        if (message instanceof OEMessageAccount) {
            setAccount(message);

            updateTitle();

            updateTornTitles();

            notifyViewsOfRefresh();

            reader.handleAccountMessage(message);
            splitPane.setVisible(true);

            gridTable.update();

            try {
                intAdminMenu(account);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The add-entry item is always shown. When authenticated, a server that allows clearing gets
     * the clear-account listener added once, and any other server has the item hidden; both menu
     * changes go through InvokeLater.
     */
    private void intAdminMenu(OEMessageAccount account) {

        accountMenu.setVisibleAddEntryMenu(true);

        if (OEServerConnection.isAuthenticated()) {

            if (OEServerConnection.getConnectedMessage().canClearAccount()) {
                if (testServerClearAccountAL == null) {
                    new InvokeLater() {
                        public void run() {
                            testServerClearAccountAL = new ClearAccountActionListener();
                            accountMenu.addClearAccountItemListener(testServerClearAccountAL);
                        }
                    }.invokeAndWait(false);
                }
            } else {

                new InvokeLater() {
                    public void run() {
                        accountMenu.hideClearAccountMenuItem();
                    }
                }.invokeAndWait(false);

            }
        }
    }

    /**
     * Asks for a yes or no confirmation, logs the question and the answer, and clears the current
     * account only on YES.
     */
    class ClearAccountActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String question = OrderEntryStrings.resourceHandler.getString("message.clear.account.verify");
            int returnValue = NOptionPane.showConfirmDialog(self.getFrame(), question,
                    OrderEntryStrings.resourceHandler.getString("message.title.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            StringOut.println(USER_VERIFICATION_PROMPT + question);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((returnValue == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            // if user selects yes ...
            if (returnValue == JOptionPane.YES_OPTION) {
                OEServerConnection.clearAccount(getAccountNumber());
            }
        }
    }

    /**
     * Returns null when the filter is disabled; otherwise returns the linked symbol in linked mode
     * or the typed filter symbol.
     */
    protected String getRequestBySymbol() {
        String symbol = null;

        ToolBarFilterData filter = getFilter();
        if (filter.isFilterDisabled() == false) {
            if (filter.isLinkedSymbol()) {
                symbol = getLinkedSymbolName();
            } else {
                symbol = filter.getSymbol();
            }
        }

        return symbol;
    }

    /**
     * The processor prints each order object and returns it unchanged; the position collection
     * dump follows between its own markers.
     */
    public void dumpServerStore() {
        Processor stringOutProcessor = new Processor() {
            public Object processObject(Object object) {
                StringOut.println(object);
                return object;
            }
        };

        StringOut.println("Cache dump begin" + getFrameID());
        reader.requestOrderData(stringOutProcessor);
        StringOut.println("Cache dump end" + getFrameID());

        // Positions data
        StringOut.println("Position Data Collection begin");
        PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
        positionDataCollection.dumpCollection();
        StringOut.println("Position Data Collection end");
    }

    public void writeSummaryMessage(OEMessage message) {
    }

    /**
     * Lazily creates the one filter instance that the reader and the search criteria share.
     */
    public ToolBarFilterData getFilter() {
        if (oeFilterData == null) {
            oeFilterData = new ToolBarFilterData();
        }
        return oeFilterData;
    }

    /**
     * Updates from the tree are ignored. Others are handled only when the account is linked or the
     * source is this frame's OEAccountSearch. The link group comes from field 65377, defaulting to
     * 1. A link value of 0 matches nothing, 1 matches every group, and any other value matches
     * only an equal group. For example, link 2 with message group 3 does not match, yet message
     * 61716 still sets the account and the search repaints.
     */
    public void handleUpdate(UpdateReceivedEvent event) {

        Object source = event.getSource();

        if (source.equals(treeView)) {
            // ignore the tree view as we keep the frame up anyway
            return;
        }
        if (isAccountLinked() || cameFromUs(source)) {

            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                int id, link = 1;

                OEFieldLong linkField = (OEFieldLong) message.findField(65377);
                if (linkField != null) {
                    link = linkField.getInteger();
                }

                boolean isLinked = (getLinked() != 0) && ((getLinked() == 1) || (getLinked() == link));

                if (isLinked || cameFromUs(source)) {
                    id = message.getID();
                    switch (id) {
                    case 61716:
                        setAccountNumber(message);
                        break;
                    default:
                        break;
                    }
                } else if (message.getID() == 61716) {
                    setAccountNumber(message);
                    if (event.getSource() instanceof OEAccountSearch) {
                        OEAccountSearch search = (OEAccountSearch) event.getSource();
                        search.repaint();
                    }
                }
            }
        }
    }

    /**
     * True only for an OEAccountSearch whose owner is this exact frame.
     */
    private boolean cameFromUs(Object source) {
        boolean fromUs = false;

        if (source instanceof OEAccountSearch) {
            Object owner = ((OEAccountSearch) source).getOwner();
            fromUs = (owner == this);
        }
        return fromUs;
    }

    /**
     * The semaphore also guards doInit, and a monitor can be entered again by the same thread.
     * loggedIn must be true before the deferred layout is replayed, because loadLayout(name,
     * layout) would otherwise just store it again.
     */
    protected void initComponents(OEMessage message) {

        try {
            synchronized (semaphore) {
                doInit(message);
                initKeyListeners();
                loggedIn = true;
                loadLayout();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is copied before use. When logged in, IDs 61712, 61717 and 61725 go to the
     * tracking frames or the change dialog and return without reaching the reader. Message 535
     * whose field 179 is 1003 and whose field 190 is false refreshes the log view, as does message
     * 7 when the log view exists. Everything else goes to the reader.
     */
    public void handleMessage(OEMessageReceivedEvent e) {

        OEMessage message = e.getMessage().copy();

        if (loggedIn) {
            int messageID = message.getID();

            switch (messageID) {
            case 61712:
                trackingFrame.setViewFont(mainView.getFont());
                trackingFrame.show(message);
                return;
            case 61717:
                handleChangeParent(message);
                return;
            case 61725:
                childTrackingFrame.setViewFont(mainView.getFont());
                childTrackingFrame.show(message);
                return;
            }
        }

        if (message.getID() == 535) {
            OEFieldLong fieldLong = message.getLong(179);
            if (null != fieldLong && 1003 == fieldLong.getDataAsInt()) {
                OEFieldBoolean fieldBoolean = message.getBoolean(190);
                if (null != fieldBoolean && !fieldBoolean.getBoolean()) {
                    logView.handleRefresh();
                }
            }
        } else if (message.getID() == 7 && logView != null) {
            logView.handleRefresh();
        }

        if (reader != null) {
            reader.handleMessage(e);
        }
    }

    /**
     * Options open OptionChangeDialog, futures open a futures change dialog, and everything else
     * opens a stock change ticket. The focus field defaults to 22. A long field 84 overrides it
     * and is removed from the message before the ticket is built. Errors while building the
     * dialogs are printed.
     */
    protected void handleChangeParentLater(OEMessage message) {
        ILFrame frame = this;
        if (isOption(message)) {
            new OptionChangeDialog(frame.getFrame(), message);
        } else if (isFutures(message)) {
            int focusFieldID = 22;
            OEField focusField = message.findField(84);
            if (focusField instanceof OEFieldLong) {
                focusFieldID = ((OEFieldLong) focusField).getInteger();
                message.deleteField(84);
            }

            try {
                FuturesChangeOrderDialog futuresDialog = new FuturesChangeOrderDialog(frame.getFrame(), null, new FuturesChangeOrderTicket(this, message, focusFieldID),
                        Dialog.ModalityType.DOCUMENT_MODAL);
                if (null != futuresDialog) {
                    futuresDialog.pack();
                    futuresDialog.setDefaultLocation(frame.getFrame());
                }
                futuresDialog.initDefaultButtons();
                futuresDialog.setVisible(true);
            } catch (Exception ex) {
                StringOut.println("Error creating Futures Change Order dialog.");
                StringOut.printException(ex);
            }
        } else {
            int focusFieldID = 22;
            OEField focusField = message.findField(84);
            if (focusField instanceof OEFieldLong) {
                focusFieldID = ((OEFieldLong) focusField).getInteger();
                message.deleteField(84);
            }
            try {
                StockChangeTicketDialog changeDialog = new StockChangeTicketDialog(frame.getFrame(), null, StockChangeTicket.createStockChangeOrderTicket(this, message,
                        focusFieldID), Dialog.ModalityType.DOCUMENT_MODAL);

                changeDialog.pack();
                changeDialog.setDefaultLocation(frame.getFrame());
                changeDialog.setVisible(true);

            } catch (Exception eParent) {
                StringOut.println("Change Dialog not able to be implemented.");
                StringOut.printException(eParent);
            }
        }
    }

    /**
     * The message travels with the InvokeMessageLater so the dialog is built when invoke runs it,
     * not in the caller's thread.
     */
    protected void handleChangeParent(final OEMessage message) {
        new InvokeMessageLater(message) {
            public void run() {
                handleChangeParentLater(getMessage());
            }
        }.invoke();
    }

    /**
     * Service names are compared without regard to case. A global defaults change copies the
     * shared values in, updates the title, menus and grid, and requests fresh data.
     */
    public void handleServiceMessage(OEServiceChangedEvent e) {
        String service = (String) e.getService();

        if (service.equalsIgnoreCase("global.defaults.changed")) {

            updateLocalDefaultsWithGlobalDefaults();

            updateTitle();

            if (openPosView != null) {
                openPosView.setPercentMenuText(defaults);
            }

            gridTable.update();

            requestOrderData();

        } else if (service.equalsIgnoreCase("DEBUG.show.message.store")) {
            dumpServerStore();
        }
    }

    /**
     * Only the currency ID, the currency-use flag and the four close-position percentages are
     * copied from the global defaults into this frame's defaults.
     */
    public void updateLocalDefaultsWithGlobalDefaults() {
        OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();

        updateClosedPercentMenuDefaults(globalDefaults);
        if (globalDefaults != null) {
            String valueStr = globalDefaults.getProperty(null, "oe.currency.string.id");
            defaults.setProperty(null, "oe.currency.string.id", valueStr);

            valueStr = globalDefaults.getProperty(null, "oe.currency.boolean.use");
            defaults.setProperty(null, "oe.currency.boolean.use", valueStr);

        }
    }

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
     * Applies visibility and fonts to all four panels, then invalidate and validate lay the frame
     * out again for the changed panel sizes.
     */
    public void doActionPanels(OrderEntryDefaults defaults) {
        boolean showLeft = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.left");
        boolean showRight = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.right");
        boolean showTop = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.top");
        boolean showBottom = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.bottom");

        Font actionFont = OEAccountPrefs.getDefaultFont(defaults, "account.view.action.font", "account.view.action.font.size",
                "account.view.action.font.style");

        Font actionListFont = OEAccountPrefs.getDefaultFont(defaults, "account.view.action.font.list",
                "account.view.action.font.list.size", "account.view.action.font.list.style");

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

        invalidate();
        validate();
    }

    /**
     * The first two panels are created with 1 and the last two with 0, all start hidden and all
     * accept AccountAction buttons. They are added to the frame only when master user feature 19
     * is enabled, but they exist either way, so later calls need no null checks.
     */
    protected void createActionButtons(OrderEntryDefaults defaults) {
        leftActionPanel = new ActionButtonListPanel(1);
        rightActionPanel = new ActionButtonListPanel(1);
        topActionPanel = new ActionButtonListPanel(0);
        bottomActionPanel = new ActionButtonListPanel(0);

        leftActionPanel.addButtonType(AccountAction.class);
        rightActionPanel.addButtonType(AccountAction.class);
        topActionPanel.addButtonType(AccountAction.class);
        bottomActionPanel.addButtonType(AccountAction.class);

        leftActionPanel.setVisible(false);
        rightActionPanel.setVisible(false);
        topActionPanel.setVisible(false);
        bottomActionPanel.setVisible(false);
        if (UserData.getMasterUser().isFeatureEnabled(19)) {
            mainPanel.add(leftActionPanel, BorderLayout.WEST);
            mainPanel.add(rightActionPanel, BorderLayout.EAST);
            mainPanel.add(topActionPanel, BorderLayout.NORTH);
            mainPanel.add(bottomActionPanel, BorderLayout.SOUTH);
        }

        doActionPanels(defaults);
    }

    /**
     * A cancelled login is rethrown as is. A set userCanceled flag also throws
     * OEUserCancelException, and a failed login throws a plain "Not Connected" exception.
     */
    protected void authenticateToOEServer() throws Exception {

        boolean connected = false;

        try {
            connected = OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
        } catch (OEUserCancelException canceled) {
            throw canceled;
        }

        if (userCanceled) {
            StringOut.println("throwing user canceled");
            throw new OEUserCancelException();
        }

        if (!connected) {
            throw new Exception("Not Connected");
        }
    }

    /**
     * The reader is created before authentication, so it exists even when login fails. Login
     * failures are reported or printed, and the menu bar is still built.
     */
    public void init() {

        try {
            reader = new OEHistoryReaderX(this, getFilter());
            authenticateToOEServer();
        } catch (OEUserCancelException oeuce) {
            Util.reportException(oeuce);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewIL = new viewItemListener();

        accountMenu = new OEAccountMenu(this);

        menuBar = accountMenu.getOEMenuBar(this, isAccountLinked());
        accountMenu.addLinkAccountItemListener(viewIL);

        readHelpURL();
        addHelpMenu(menuBar);
        this.setJMenuBar(menuBar);
    }

    /**
     * Shortcuts are checked on key release, then passed to the inherited keyPressed handler.
     * Ctrl+F opens the account search and Ctrl+R refreshes the tree's account. Consuming the event
     * stops it from being handled again. ActionEvent.CTRL_MASK has the same value as
     * InputEvent.CTRL_MASK.
     */
    public void initKeyListeners() {
        OEFrameKeyListener mmfkl = new OEFrameKeyListener() {
            public void keyPressed(KeyEvent e) {
                // this does nothing here as the checkKeyEvent is done in key release
            }

            public void keyReleased(KeyEvent e) {
                checkKeyEvent(e);
                super.keyPressed(e);
            }

            public void checkKeyEvent(KeyEvent e) {
                boolean consumed = e.isConsumed();
                if (consumed == false) {
                    switch (e.getKeyCode()) {
                    case FIND_ACCOUNT_SHORTCUT:
                        if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
                            e.consume();
                            accountMenu.findAccountMenuActionPerformed();
                        }
                        break;
                    case REFRESH_SHORTCUT:
                        if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
                            e.consume();
                            if (treeView != null) {
                                treeView.refreshAccount();
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

        };

        addViewKeyListener(mmfkl);
    }

    /**
     * Sets the account font on the component and then, recursively, on every child of each
     * container.
     */
    private void changeComponentFont(Component component) {

        component.setFont(accountFont);

        if (component instanceof NGridTable) {
        }

        if (component instanceof Container) {
            Component[] components = ((Container) component).getComponents();
            for (int i = 0; i < components.length; i++) {
                changeComponentFont(components[i]);
            }
        }
    }

    /**
     * A null font leaves the current one in place.
     */
    protected void changeFont(Font newFont) {
        if (newFont != null) {
            accountFont = newFont;
            changeComponentFont(this.getContentPane());
        }
    }

    /**
     * Dispatches menu commands by their action command text. The font dialog's callback disposes
     * the dialog before applying the new font. The entry and done-away windows are brought to the
     * front in a later event so that happens after they become visible.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals(OEAccountMenu.MENU_ITEM_FONT)) {
            new FontDialog(self.getFrame(), accountFont, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    FontDialog dialog = (FontDialog) e.getSource();
                    dialog.dispose();
                    changeFont(dialog.getNewFont());
                }
            });
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_REFRESH)) {

            if (treeView != null) {
                treeView.refreshAccount();
            }

        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_SELECTALL)) {

            if (treeView != null) {
                treeView.selectAll();
            }

        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_SELECTNONE)) {

            if (treeView != null) {
                treeView.selectNone();
            }

        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_CREATE_GROUP)) {

            if (treeView != null) {
                treeView.createGroup();
            }

        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_PRINT)) {

            doPrintSelectedPanel();

        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_EXPORT)) {
            Component comp = jtpAccountFrame.getSelectedComponent();

            if (comp instanceof OEAccountView) {
                ((OEAccountView) comp).export(ViewUtil.getRootView(comp));
            }

        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_ADDENTRY)) {
            OEAccountAddEntry oeAddEntry = new OEAccountAddEntry(getJFrame());
            try {
                oeAddEntry.initComponents();
                oeAddEntry.setAccount(getAccount());
                oeAddEntry.setVisible(true);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        oeAddEntry.toFront();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_OPTIONSDONEAWAY)) {
            OEAccountOptionsDoneAway oeODoneAway = new OEAccountOptionsDoneAway(getContentPane());
            try {
                oeODoneAway.setVisible(true);
                oeODoneAway.setAccount(getAccount());

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        oeODoneAway.toFront();
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_DONEAWAY)) {

            OEAccountDoneAway oeDoneAway = new OEAccountDoneAway(getContentPane());
            try {
                oeDoneAway.initComponents();
                oeDoneAway.setAccount(getAccount());
                oeDoneAway.setVisible(true);

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        oeDoneAway.toFront();
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_LOADDONEAWAY)) {

            // The load-away window is created once, then reused with the current account on each
            // command.
            if (oeLDoneAway == null) {
                oeLDoneAway = new OEAccountLoadAway(getAccount());
            }

            oeLDoneAway.setAccount(getAccount());
            oeLDoneAway.setVisible(true);

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    oeLDoneAway.toFront();
                }
            });

        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_FILTER)) {
        }

    }

    /**
     * Prints only when an account view tab is selected, together with the summary grid.
     */
    public void doPrintSelectedPanel() {
        Component comp = jtpAccountFrame.getSelectedComponent();
        if (comp instanceof OEAccountView) {
            OEAccountView view = (OEAccountView) comp;
            PDFPrint.instance().printOEAccountView(view.getTableView(), gridTable, view.getViewName(), true);
        }
    }

    /**
     * Builds the current column layout into properties, opens the field selector for all tab
     * views, and preselects the card of the view whose column popup menu raised the command.
     */
    class colMenuItemHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            try {
                if (cmd.equals("Select Fields...")) {
                    Properties defaults = new Properties();
                    defaults = getCurrentColumnLayout(defaults);
                    OEAccountView[] viewList = tabViews.toArray(new OEAccountView[tabViews.size()]);
                    MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, defaults);
                    Object source = e.getSource();
                    if (source instanceof JMenuItem) {
                        Object parent = ((JMenuItem) source).getParent();
                        if (parent instanceof OEAccountView.ColumnNPopupMenu) {
                            String viewID = ((OEAccountView.ColumnNPopupMenu) parent).getParentViewID();
                            colDefaults.setDefaultCard(viewID);
                        }
                    }
                    colDefaults.setVisible(true);
                }
            } catch (Exception ex) {
                StringOut.println("unable to read defaults");
                ex.printStackTrace();
            }
        }
    }

    /**
     * OK saves the choices into the frame's defaults, closes the dialog, and applies the columns
     * and default tab back to the views.
     */
    private class MyColumnFieldsParentView extends ColumnFieldsParentView {
        public MyColumnFieldsParentView(OEFieldsView[] viewList, Properties defaults) {
            super(viewList, OEAccountTabbedFrameOriginal.this.getFrame(), defaults);
            viewList = tabViews.toArray(new OEAccountView[tabViews.size()]);
        }

        public void okButtonActionPerformed(ActionEvent e) {
            OrderEntryDefaults props = OEAccountTabbedFrameOriginal.this.getDefaults();
            saveDefaults(props);
            close();
            OEAccountTabbedFrameOriginal.this.setCurrentColumnLayout(props);
        }

        public void makeDefaultButtonActionPerformed(ActionEvent e) {
        }

        public void setDefaultCard(String viewID) {
            columnDefaults.setDefaultCard(viewID);
        }
    }

    /**
     * The grid is added after the tab views as the last entry, and the dialog opens on its card,
     * set after the base initialization has built the cards.
     */
    private class SummaryMenuItemHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            try {
                if (cmd.equals("Select Fields...")) {
                    Properties defaults = new Properties();
                    defaults = getCurrentColumnLayout(defaults);
                    OEFieldsView[] viewList = new OEFieldsView[tabViews.size() + 1];
                    for (int i = 0; i < tabViews.size(); i++) {
                        viewList[i] = tabViews.get(i);
                    }
                    viewList[viewList.length - 1] = gridTable;

                    MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, defaults) {
                        public void initComponents(Properties defaults) throws Exception {
                            super.initComponents(defaults);
                            columnDefaults.setDefaultCard("account.view.summary.grid");
                        }
                    };

                    colDefaults.setVisible(true);
                }
            } catch (Exception ex) {
                StringOut.println("unable to read defaults");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Frame size comes from "account.view.width" and "account.view.height". The tree divider
     * position goes to splitPane2 and the summary divider position to splitPane.
     */
    protected void getDefaultSizeAndDividers(OrderEntryDefaults defaults) {
        String strValue = defaults.getProperty(null, "account.view.width");
        int width = USNumberFormatUtil.parseInt(strValue);

        strValue = defaults.getProperty(null, "account.view.height");
        int height = USNumberFormatUtil.parseInt(strValue);
        this.setSize(width, height);

        strValue = defaults.getProperty(null, "account.view.divider.tree");
        int value = USNumberFormatUtil.parseInt(strValue);
        splitPane2.setDividerLocation(value);

        strValue = defaults.getProperty(null, "account.view.divider.summary");
        value = USNumberFormatUtil.parseInt(strValue);
        splitPane.setDividerLocation(value);
    }

    /**
     * Reinitialize components.
     * 
     * @param loginMessage
     *            OEMessage
     */
    public void doReInit(OEMessage loginMessage) {
        // Acts only after doInit. The tree gets the message, the titles are refreshed, IDs 7 and
        // 61701 clear loggedIn, 65 sets it, and other IDs leave it unchanged.
        if (self != null) {
            treeView.writeMessage(loginMessage);
            updateTitle();
            updateTornTitles();
            switch (loginMessage.getID()) {
            case 7:
            case 61701:
                loggedIn = false;
                break;
            case 65:
                loggedIn = true;
                break;
            default:
                // do nothing
            }
        }
    }

    /**
     * Initialize components.
     * 
     * @param loginMessage
     *            OEMessage
     */
    public void doInit(OEMessage loginMessage) {

        StringOut.println("doInit before synchronized (semaphore)");

        // self makes the build happen only once; later calls are forwarded to doReInit.
        synchronized (semaphore) {

            if (self != null) {
                StringOut.println("doInit self != null");
                doReInit(loginMessage);
                return;
            }

            self = this; // YES, this is a pointer to myself

            try {
                // If reading the settings fails, a fresh defaults object is used and accountFont
                // keeps its previous value.
                defaults = OESettingsData.getClonedDefaults();
                accountFont = getDefaultFont(defaults);
            } catch (Exception e) {
                defaults = new OrderEntryDefaults();
                StringOut.println("unable to read user settings - using default set");
                e.printStackTrace();
            }

            // The status filter is parsed before the views because the log view takes it in its
            // constructor.
            List<Integer> statusIDs = parseStatus(defaults.getProperty(null, "oe.key.order.entry.log"));

            setHistoryRange(defaults);
            setNumericFormat(defaults);

            Currencies.setSystemCurrency(defaults);
            String title = OrderEntryStrings.resourceHandler.getString("label.account.plus.title");

            Object[] parameters = { OrderEntryStrings.EMPTY_STRING };
            setTitle(MessageFormat.format(title, parameters));

            loadColorStuff(defaults);

            // Disposes the views from any earlier build before creating new ones; on the first run
            // the list is empty.
            for (OEAccountView view : tabViews) {
                view.dispose();
            }
            tabViews.clear();

            pendingView = new OEPendingView(this, getFrameID());
            logView = new OELogView(this, getFrameID(), statusIDs);
            averageView = new OEAverageView(this, getFrameID());
            historyView = new OEHistoryView(this, getFrameID());
            historyView.setDefaults(accountFont, defaults);
            openPosView = new OEOpenPositionsView(this);
            closPosView = new OEClosedPositionsView(this);
            summaryView = new OESummaryView(this);

            // This order defines the tabViews index used by every saved layout key, so changing it
            // remaps saved tab settings.
            tabViews.add(logView);
            tabViews.add(pendingView);
            tabViews.add(historyView);
            tabViews.add(openPosView);
            tabViews.add(closPosView);
            tabViews.add(averageView);

            for (OEAccountView accountView : tabViews) {
                accountView.setDefaults(accountFont, defaults);
            }

            summaryView.setFont(accountFont);

            treeView = new OEAccountTreeView(this);

            trackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
            trackingFrame.setVisible(false);
            trackingFrame.setFont(accountFont);

            childTrackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
            childTrackingFrame.setIsChildFrame(true);
            childTrackingFrame.setVisible(false);
            childTrackingFrame.setFont(accountFont);

            // The header is sized 400 by 40, and the grid lists header rows before summary rows
            // with a name width of 105 and a total width of 185.
            summaryHeader = new OESummaryHeaderView(this);
            summaryHeader.setSize(new Dimension(frameWidth, summaryHeaderHeight));
            List<OESummaryGridSavable> summaryGridVector = new Vector<OESummaryGridSavable>();
            summaryGridVector.add(summaryHeader);
            summaryGridVector.add(summaryView);
            gridTable = new OESummaryNGridTable(summaryGridVector);
            gridTable.setFont(accountFont);
            gridTable.setNameWidth(105);
            gridTable.setTotalWidth(185);

            // Pending data goes to the pending view, history to the log view, position data to
            // four views and summaries to the grid.
            reader.addPendingListener(pendingView);
            reader.addHistoryListener(logView);

            reader.addPositionDataListener(openPosView);
            reader.addPositionDataListener(closPosView);
            reader.addPositionDataListener(averageView);
            reader.addPositionDataListener(historyView);

            reader.addSummaryListener(gridTable);

            jtpAccountFrame = new MyJTabbedPane();

            jtpAccountFrame.addTabListener(tabbedPanelListener);

            jtpAccountFrame.setForeground(SystemColor.controlText);

            jtpAccountFrame.setTabPlacement(SwingConstants.BOTTOM);
            jtpAccountFrame.setFont(accountFont);
            jtpAccountFrame.setVisible(true);

            // Tabs are added in tabViews order, so pane and list indexes match until a view is
            // torn off.
            for (OEAccountView view : tabViews) {
                jtpAccountFrame.addTab(view.getViewName(), view);
            }

            statusPanel = new JWindow();
            statusPanel.getContentPane().setLayout(new BorderLayout());
            JTextPane temp = new JTextPane();
            statusPanel.getContentPane().add(temp, BorderLayout.CENTER);
            statusPanel.setSize(new Dimension(400, 100));

            temp.setContentType("text/html");
            temp.setText("<html><center>Requesting data from server" + "</html>");

            temp.setEnabled(false);
            temp.setEditable(false);
            temp.setFont(FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10)));

            summaryView.setBorder(BorderFactory.createEmptyBorder());

            // The summary grid scrolls only vertically above the tab pane in splitPane. That split
            // fills contentPanel, which sits right of the tree in splitPane2, in the centre of
            // mainPanel and then mainView.
            JScrollPane summaryScroll = new JScrollPane(gridTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            splitPane = new MySplitPane(JSplitPane.VERTICAL_SPLIT, summaryScroll, jtpAccountFrame);
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(splitPane, BorderLayout.CENTER);

            splitPane2 = new MySplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, contentPanel);

            mainPanel.setLayout(new BorderLayout());
            mainPanel.add(splitPane2, BorderLayout.CENTER);

            mainView.setLayout(new BorderLayout());
            mainView.add(mainPanel, BorderLayout.CENTER);

            setViewContainer(new ViewContainer());

            getViewContainer().setView(mainView);

            addToolbar();

            initColumnMenuItemListener();

            setCurrentColumnLayout(defaults);

            // Size and dividers come from defaults only when no auto-loading layout is pending to
            // set them.
            if ((autoLoadLayout == null) || ((autoLoadLayout != null) && (false == autoLoadLayout.autoLoad()))) {
                getDefaultSizeAndDividers(defaults);
            }

            reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));

            intAdminMenu(getAccount());

            createActionButtons(defaults);

            if (isSDIFrame()) {
                mainView.requestFocusInWindow();
            }

            // update the menus for the initially selected tab
            tabChangedListener.stateChanged(new ChangeEvent(jtpAccountFrame));
        }
    }

    /**
     * Load colors into active memory.
     */
    protected void loadColorStuff(OrderEntryDefaults defaults) {
        setRowFGColor(defaults.getFGRowColor());
        setRowBGColor(defaults.getBGRowColor());

        boolean colorWholeRow = defaults.getBooleanProperty(null, "account.view.colorWholeRow", true);

        setColorWholeRow(colorWholeRow);
    }

    protected void notifyViewsOfDefaultsChange(OrderEntryDefaults defaults) {
        for (OEAccountView accountView : tabViews) {
            accountView.setDefaults(accountFont, defaults);
        }
    }

    /**
     * The summary view is refreshed before the tab views.
     */
    protected void notifyViewsOfRefresh() {
        summaryView.handleRefresh();
        for (OEAccountView accountView : tabViews) {
            accountView.handleRefresh();
        }
    }

    public void clearRowSelections() {
        for (OEAccountView accountView : tabViews) {
            accountView.clearSelectedRows();
        }
    }

    public void setRowFGColor(Color fgColor) {
        this.rowFGColor = fgColor;
    }

    public Color getRowFGColor() {
        return this.rowFGColor;
    }

    public void setRowBGColor(Color bgColor) {
        this.rowBGColor = bgColor;
    }

    public Color getRowBGColor() {
        return this.rowBGColor;
    }

    /**
     * Reads the global settings rather than this frame's defaults, and uses true when the key is
     * absent.
     */
    protected void loadColorWholeRow() {
        boolean colorWholeRow = true;

        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        String tempString = defaults.getProperty(null, "account.view.colorWholeRow");

        if (tempString != null) {
            colorWholeRow = Boolean.valueOf(tempString);
        }

        setColorWholeRow(colorWholeRow);
    }

    public void setColorWholeRow(boolean colorRow) {
        this.colorWholeRow = colorRow;
    }

    public boolean getColorWholeRow() {
        return this.colorWholeRow;
    }

    /**
     * The toolbar takes the inherited visibility flag and sits at the north edge of mainView.
     */
    protected void addToolbar() {

        toolBar = new OEAccountToolBar(mainView, null);
        toolBar.setVisible(toolBarVisible);
        mainView.add(toolBar, BorderLayout.NORTH);
    }

    public void dispose() {
        if (toolBar != null) {
            toolBar.cleanup(true);
        }

        super.dispose();
    }

    /**
     * Searches the pane by view ID and returns -1 when the view is not currently a tab, for
     * example while it is torn off.
     */
    private int getTabIndex(OEAccountView view) {
        int returnIndex = -1;
        for (int i = 0; i < jtpAccountFrame.getTabCount(); i++) {
            Component comp = jtpAccountFrame.getComponentAt(i);
            if (comp instanceof OEAccountView) {
                OEAccountView tabView = (OEAccountView) comp;
                if (tabView.getViewID().equals(view.getViewID())) {
                    returnIndex = i;
                    return returnIndex;
                }
            }
        }
        return returnIndex;
    }

    /**
     * With tabViews [log, pending, history, open, closed, average] and pending torn off,
     * reinserting history checks pending, which gives -1, then log at 0, so history goes to index
     * 1. The first view, or one with no preceding view in the pane, goes to index 0. The given
     * index is always replaced, and an out-of-range index falls back to appending.
     */
    protected void doAddTab(OEAccountView view, int index) {
        int indx = tabViews.indexOf(view);
        // insert after the nearest preceding view that is still a tab
        if (--indx >= 0) {
            for (; indx >= 0; indx--) {
                Object precedingView = tabViews.get(indx);
                index = getTabIndex((OEAccountView) precedingView);
                if (index >= 0) {
                    break;
                }
            }
            index++;
        } else {
            index = 0;
        }

        try {
            jtpAccountFrame.insertTab(view.getViewName(), null, view, null, index);
        } catch (ArrayIndexOutOfBoundsException e) {
            jtpAccountFrame.addTab(view.getViewName(), view);
        }
    }

    /**
     * Torn frames share the parent's lock state and are registered or unregistered as locked
     * frames to match.
     */
    @Override
    public void setIsLockedWindow(boolean locked) {
        super.setIsLockedWindow(locked);
        for (OEAccountViewFrame frame : tornViews) {
            frame.setIsLockedWindow(locked);
            if (locked) {
                WindowManager.getInstance().registerLockedFrame(frame);
            } else {
                WindowManager.getInstance().unregisterLockedFrame(frame);
            }
        }
    }

    /**
     * Dragging a tab and releasing it outside any tab, with the cursor over no tab, tears the
     * selected view off into its own frame. The pane also serves as the drop target and as the
     * transferred data.
     */
    private class MyJTabbedPane extends NTabbedPane implements DropTargetListener, DragSourceListener, DragGestureListener, Transferable {
        /**
         * JVM-local flavor named "Account.tab". Acceptance compares human-presentable names, so
         * any flavor with that name is accepted.
         */
        public final DataFlavor TAB_VIEW_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Account.tab");
        DataFlavor flavors[] = { TAB_VIEW_FLAVOR };

        public MyJTabbedPane() {
            DragSource dragSource = DragSource.getDefaultDragSource();
            dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);

            DropTarget dropTarget = new DropTarget(this, this);
            dropTarget.setDefaultActions(DnDConstants.ACTION_MOVE);
        }

        public void dragEnter(DragSourceDragEvent dsde) {
            if (isScreenLocationAcceptable(dsde.getLocation())) {
                dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
            } else {
                dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
            }
        }

        public void dragOver(DragSourceDragEvent dsde) {
            if (isScreenLocationAcceptable(dsde.getLocation())) {
                dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
            } else {
                dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
            }
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
            if (isScreenLocationAcceptable(dse.getLocation())) {
                dse.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
            } else {
                dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
            }
        }

        /**
         * Tears off the selected tab when the drop point is not over a tab. In an MDI frame, the
         * main frame's screen position is subtracted, e.g. (900, 500) with the main frame at (100,
         * 50) gives (800, 450).
         */
        public void dragDropEnd(DragSourceDropEvent dsde) {
            if (isScreenLocationAcceptable(dsde.getLocation())) {
                int index = jtpAccountFrame.getSelectedIndex();
                if (index >= 0) {
                    Component comp = jtpAccountFrame.getComponentAt(index);
                    if (comp instanceof OEAccountView) {
                        jtpAccountFrame.remove(comp);
                        Point newLocation = dsde.getLocation();
                        if (isMDIFrame()) {
                            JFrame mainFrame = ILFrame.getMainFrame();
                            if (null != mainFrame) {
                                Point mainFrameLocation = mainFrame.getLocationOnScreen();
                                newLocation.x -= mainFrameLocation.x;
                                newLocation.y -= mainFrameLocation.y;
                            }
                        }
                        doTearOff(comp, index, newLocation);
                    }
                }
            }
        }

        /**
         * The point is converted from screen to pane coordinates in place, and it is acceptable
         * when getTabAtPoint finds no tab there.
         */
        private boolean isScreenLocationAcceptable(Point point) {
            SwingUtilities.convertPointFromScreen(point, this);
            int tabIndex = getTabAtPoint(point);
            return tabIndex < 0;
        }

        public void dragGestureRecognized(DragGestureEvent event) {
            event.startDrag(null, this, this);
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        /**
         * Every flavor is reported as supported, and the transfer data is the pane itself.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return true;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            return this;
        }

        public void dragEnter(DropTargetDragEvent dtde) {
            if (!isDragAcceptable(dtde)) {
                dtde.rejectDrag();
            } else {
                dtde.acceptDrag(dtde.getDropAction());
            }
        }

        public void dragOver(DropTargetDragEvent dtde) {
            if (!isDragAcceptable(dtde)) {
                dtde.rejectDrag();
            } else {
                dtde.acceptDrag(dtde.getDropAction());
            }
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        public void dragExit(DropTargetEvent dte) {
        }

        /**
         * Unacceptable drops are rejected. The tear-off itself happens on the source side in
         * dragDropEnd, not here.
         */
        public void drop(DropTargetDropEvent dtde) {
            if (!isDropAcceptable(dtde)) {
                dtde.rejectDrop();
            }
        }

        public boolean isDragAcceptable(DropTargetDragEvent e) {
            if (e.isDataFlavorSupported(TAB_VIEW_FLAVOR)) {
                return isFlavorAcceptable(e.getCurrentDataFlavorsAsList(), TAB_VIEW_FLAVOR);
            }
            return false;
        }

        /**
         * Only move drops carrying the tab flavor name are acceptable.
         */
        public boolean isDropAcceptable(DropTargetDropEvent e) {
            if ((e.getDropAction() & DnDConstants.ACTION_MOVE) == 0) {
                return false;
            }
            if (e.isDataFlavorSupported(TAB_VIEW_FLAVOR)) {
                return isFlavorAcceptable(e.getCurrentDataFlavorsAsList(), TAB_VIEW_FLAVOR);
            }
            return false;
        }

        private boolean isFlavorAcceptable(List<DataFlavor> dataFlavorsList, DataFlavor flavor) {
            boolean acceptFlavor = false;
            Iterator<DataFlavor> iterator = dataFlavorsList.iterator();

            while ((iterator.hasNext()) && (acceptFlavor == false)) {
                DataFlavor dataFlavor = iterator.next();
                if (dataFlavor.getHumanPresentableName().equals(flavor.getHumanPresentableName())) {
                    acceptFlavor = true;
                }
            }
            return acceptFlavor;
        }
    }

    /**
     * index is the pane index at the moment of the drag. The new frame is placed at the drop
     * point, titled after the parent, shown, and registered as locked or normal to match this
     * frame.
     */
    private void doTearOff(Component comp, int index, Point point) {

        OEAccountViewFrame viewFrame = new OEAccountViewFrame((OEAccountView) comp, index);

        viewFrame.addWindowListener(new TornWindowListener(viewFrame));
        tornViews.add(viewFrame);

        viewFrame.setLocation(point);
        viewFrame.setTitle(viewFrame.getView().getViewName() + ':' + getTitle());
        viewFrame.setVisible(true);

        if (this.getIsLockedWindow()) {
            WindowManager.getInstance().registerLockedFrame(viewFrame);
        } else {
            WindowManager.getInstance().registerFrame(viewFrame);
        }
    }

    /**
     * The reader is shut down first. Each torn frame posts a closed event and is hidden and
     * disposed, then views, frames and menus are disposed and their fields cleared. closeFrame
     * hides this frame, posts its closed event and removes listeners, and the action panels are
     * cleaned last.
     */
    public void deInit() {

        reader.deInit();

        OEAccountViewFrame viewFrame;
        Object obj;

        for (int i = 0; i < tornViews.size(); i++) {
            obj = tornViews.get(i);
            if (obj instanceof OEAccountViewFrame) {
                viewFrame = (OEAccountViewFrame) obj;

                ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(viewFrame, viewFrame);
                EventRegistry.postEvent("ClosedWindow", cWindowEvent);

                viewFrame.hide();

                viewFrame.dispose();
                viewFrame = null;
            }
        }

        if (openPosView != null) {
            openPosView.dispose();
            openPosView = null;
        }

        if (trackingFrame != null) {
            trackingFrame.dispose();
            trackingFrame = null;
        }

        if (childTrackingFrame != null) {
            childTrackingFrame.dispose();
            childTrackingFrame = null;
        }

        // neuter
        viewIL = null;
        menuBar = null;

        if (accountMenu != null) {
            accountMenu.dispose();
            accountMenu = null;
        }

        autoLoadLayout = null;

        if (pendingView != null) {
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
            historyView.dispose();
            historyView = null;
        }

        if (closPosView != null) {
            closPosView.dispose();
            closPosView = null;
        }

        if (summaryView != null) {
            summaryView.dispose();
            summaryView = null;
        }

        if (treeView != null) {
            treeView.dispose();
            treeView = null;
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
    }

    private void closeFrame() {
        setVisible(false);
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);

        uninstallListeners();
    }

    public void show() {
        super.setVisible(true);
    }

    /**
     * Showing or hiding this frame does the same to every torn frame that is a MainFrame.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        MainFrame frame;
        Object obj;

        int numWindows = tornViews.size();

        for (int x = 0; x < numWindows; x++) {
            obj = tornViews.get(x);
            if (obj instanceof MainFrame) {
                frame = (MainFrame) obj;
                frame.setVisible(visible);
            }
        }
    }

    /**
     * The holder object doubles as the lock for this flag.
     */
    public void setRequestTornViewsVisible(boolean visible) {
        synchronized (requestTornViewsVisible) {
            requestTornViewsVisible.setTornViewsVisible(visible);
        }
    }

    /**
     * The link-window item sets linked to 1 when checked and 0 when not. The link-account item
     * sets account linking and stores it as "true" or "false" in defaults.
     */
    class viewItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            Object obj = e.getSource();

            if (obj instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) obj;

                if (menuItem.getActionCommand().equals(OEAccountMenu.MENU_ITEM_LINK_WINDOW)) {
                    int linked = 0;
                    if (menuItem.isSelected() == true) {
                        linked = 1;
                    }

                    setLinked(linked);
                } else if (menuItem.getActionCommand().equals(OEAccountMenu.MENU_ITEM_LINK_ACCOUNT)) {
                    setAccountLinked(menuItem.isSelected());
                    defaults.setProperty(null, "oe.key.account.linking", menuItem.isSelected() ? "true" : "false");
                }
            }
        }
    }

    /**
     * Split pane that lays out only when the divider is released, with one-touch expand arrows and
     * an 8-pixel divider.
     */
    private static class MySplitPane extends NSplitPane {
        public MySplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
            super(newOrientation, newLeftComponent, newRightComponent);
            setContinuousLayout(false);
            setOneTouchExpandable(true);
            setDividerSize(8);
        }
    }

    public String getLinkedSymbolName() {
        return linkedSymbolName;
    }

    /**
     * Ignored unless linkSet is true; otherwise the symbol is also pushed to the search criteria
     * and the toolbar text.
     */
    public void setLinkedSymbolName(String linkedSymbolName) {
        if (linkSet) {
            this.linkedSymbolName = linkedSymbolName;
            OESearchCriteria searchCriteria = getSearchCriteria();
            searchCriteria.setToolBarSymbol(linkedSymbolName);
            if (toolBar != null) {
                toolBar.setSymbolText(linkedSymbolName);
            }
        }
    }

    public void setSymbol(String symbol) {
        setLinkedSymbolName(symbol);
    }

    public void handleSumaryMessage(OEMessage message) {
        summaryHeader.putSummary(message);
    }

    /**
     * Disables export and print in the menu, toolbar and view when the log view is selected, and
     * enables them otherwise. AccountTabbedPaneChangeListener applies the same rules for change
     * events.
     */
    class AccountTabbedPanelListenerAdaptor extends TabAdapter {
        public void tabSelected(TabStateChangedEvent event) {
            setMenu(event);
            super.tabSelected(event);
        }

        private void setMenu(TabStateChangedEvent e) {
            if (e.getSource() instanceof NTabbedPane) {
                Component comp = jtpAccountFrame.getSelectedComponent();
                if (comp != null) {
                    boolean doEnable = true;
                    if (comp.equals(logView)) {
                        doEnable = false;
                    }
                    accountMenu.exportMenu.setEnabled(doEnable);
                    accountMenu.printMenu.setEnabled(doEnable);
                    if (toolBar != null) {
                        Component printComp = toolBar.getToolBarComponent("print");
                        if (printComp != null) {
                            printComp.setEnabled(doEnable);
                        }

                        if (comp instanceof OEAccountView) {
                            OEAccountView view = (OEAccountView) comp;
                            view.enablePrintMenu(doEnable);
                        }
                        toolBar.adjustOverflowButton();
                    }
                }
            }
        }
    }

    class AccountTabbedPaneChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() instanceof NTabbedPane) {
                Component comp = jtpAccountFrame.getSelectedComponent();
                if (comp != null) {
                    boolean doEnable = true;
                    if (comp.equals(logView)) {
                        doEnable = false;
                    }
                    accountMenu.exportMenu.setEnabled(doEnable);
                    accountMenu.printMenu.setEnabled(doEnable);
                    if (toolBar != null) {
                        Component printComp = toolBar.getToolBarComponent("print");
                        if (printComp != null) {
                            printComp.setEnabled(doEnable);
                        }

                        if (comp instanceof OEAccountView) {
                            OEAccountView view = (OEAccountView) comp;
                            view.enablePrintMenu(doEnable);
                        }
                        toolBar.adjustOverflowButton();
                    }
                }
            }
        }
    }

    /**
     * On closing, the frame is removed from tornViews and its view reinserted at the position
     * doAddTab derives from tabViews order, and then a closed event is posted.
     */
    public class TornWindowListener extends WindowAdapter {

        protected OEAccountViewFrame viewFrame;

        public TornWindowListener(OEAccountViewFrame viewFrame) {
            this.viewFrame = viewFrame;
        }

        public void windowClosing(WindowEvent e) {

            tornViews.remove(viewFrame);
            doAddTab(viewFrame.getView(), viewFrame.getTabIndex());

            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(viewFrame, viewFrame);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        }
    }

    public OEAccountTreeView getTreeView() {
        return treeView;
    }

    public OESearchCriteria getSearchCriteria() {
        return getFilter().getSearchCriteria();
    }

    /**
     * Passes the four history flags to the reader along with true.
     */
    protected void setHistoryPrefs(OrderEntryDefaults defaults) {

        if (defaults != null) {
            boolean showOvernightOnly = isShowPositionsOnly(defaults);
            boolean showDoneAwayOnly = isShowDoneAwayOnly(defaults);
            boolean keySymbolSideDest = isKeySymbolSideDest(defaults);
            boolean originalOrderID = isOriginalOrderID(defaults);

            reader.setDefaults(showOvernightOnly, showDoneAwayOnly, keySymbolSideDest, originalOrderID, true);
        }
    }

    /**
     * This helper and the four below return false when defaults is null or lacks the key.
     */
    protected boolean isShowPositionsOnly(OrderEntryDefaults defaults) {
        boolean returnBool = false;

        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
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

    protected boolean isKeySymbolSideDest(OrderEntryDefaults defaults) {
        boolean returnBool = false;

        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
        }

        return returnBool;
    }

    protected boolean isOriginalOrderID(OrderEntryDefaults defaults) {
        boolean returnBool = false;

        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);
        }

        return returnBool;
    }

    protected boolean isTreatSellAsShort(OrderEntryDefaults defaults) {
        boolean returnBool = false;

        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "position.view.treat.sell.without.as.short", false);
        }

        return returnBool;
    }

    /**
     * Collects the non-null export settings of the views in tabViews order.
     */
    protected List<AutoExportSettings> getAutoExportSettingsList() {
        ArrayList<AutoExportSettings> arrayList = new ArrayList<AutoExportSettings>();

        for (int i = 0; i < tabViews.size(); i++) {
            Object comp = tabViews.get(i);
            if (comp instanceof OEAccountView) {
                OEAccountView view = (OEAccountView) comp;
                AutoExportSettings exportSettings = view.getAutoExportSettings();
                if (exportSettings != null) {
                    arrayList.add(exportSettings);
                }
            }
        }

        return arrayList;
    }

    /**
     * Each settings object goes to the view whose ID equals the settings ID; unmatched settings
     * are skipped.
     */
    protected void updateAutoExportSettings(OrderEntryDefaults defaults) {
        List<AutoExportSettings> AutoExportSettingsList = defaults.getAutoExportSettings();

        for (AutoExportSettings settings : AutoExportSettingsList) {
            OEAccountView view = getTabView(settings.getId());
            if (view != null) {
                view.setAutoExportSettings(settings);
            }
        }
    }

    public void doPreferences() {
        doPreferences(null);
    }

    public void doPreferences(String defaultPanel) {
        doPreferences(defaultPanel, true);
    }
    
    /**
     * Current export settings go into defaults before the dialog opens. getButtonAction is read
     * right after setVisible returns, and 1 applies colours, history, font, range, panels, views,
     * reader, menus, log filter and export settings. A data request follows whenever the dialog
     * says the view needs it, and the title is always updated.
     */
    public void doPreferences(String defaultPanel, boolean refreshAccount) {
        OEAccountPrefs oeDefaults = new OEAccountPrefs(this);

        try {
            defaults.setAutoExportSettings(getAutoExportSettingsList());

            oeDefaults.initComponents(defaults);
            oeDefaults.setVisible(true);
            if (oeDefaults.getButtonAction() == 1) {
                oeDefaults.saveDefaults(defaults);
                loadColorStuff(defaults);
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
                    List<Integer> statusIDs = parseStatus(defaults.getProperty(null, "oe.key.order.entry.log"));
                    logView.setStatusFilter(statusIDs);
                }

                updateAutoExportSettings(defaults);
            }

            if (oeDefaults.viewNeedsRefresh()) {
                requestOrderData();
            }

            updateTitle();

            oeDefaults.dispose();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Row selections are cleared before the tree reloads the account.
     */
    public void refreshAccount() {
        clearRowSelections();
        treeView.refreshAccount();
    }

    /**
     * With no toolbar, the stored visibility becomes false.
     */
    public void toggleToolBar() {
        boolean showBar = true;
        if (toolBar != null) {
            showBar = !toolBar.isVisible();
            toolBar.setVisible(showBar);
            toolBar.requestSymbolTextFocus();
        } else {
            showBar = false;
        }
        toolBarVisible = showBar;
    }

    public void accountChanged(OEMessage orderMessage) {
        handleAccountMessage(orderMessage);
    }

    public Font getAccountFont() {
        return accountFont;
    }

    public OEFieldsView[] getFieldViewList() {
        return tabViews.toArray(new OEFieldsView[tabViews.size()]);
    }

    /**
     * Holds the one-shot flag that loadTornViews reads and clears.
     */
    private static class RequestTornViewsVisible {
        private boolean requestTornViewsVisible = false;

        public void setTornViewsVisible(boolean visible) {
            requestTornViewsVisible = visible;
        }

        public boolean getRequestTornViewsVisible() {
            return requestTornViewsVisible;
        }
    }

    /**
     * Views are cleared and refreshed before the reader requests the data again.
     */
    public void requestOrderData() {
        notifyViewsOfRefresh();
        reader.requestOrderData();
    }

    public void requestOrderData(Processor processor) {
        reader.requestOrderData(processor);
    }

    public void requestOrderDataSynchronous(Processor processor) {
        reader.requestOrderDataSynchronous(processor);
    }

    public Object processObject(Object object) {
        return reader.processObject(object);
    }

    /**
     * Handled later through InvokeMessageLater. IDs 7 and 61701 reinitialize, 47 and 24613 restore
     * the default cursor, 55 and 24606 show the wait cursor, and 65 runs initComponents. Only a 65
     * after the first one also requests data.
     */
    public void logonDone(LogonDoneEvent event) {

        if (event != null) {
            OEMessage message = event.getOrderMessage();
            if (message != null) {
                new InvokeMessageLater(message) {
                    public void run() {
                        OEMessage message = getMessage();
                        switch (message.getID()) {
                        case 7:
                        case 61701:
                            doReInit(getMessage());
                            break;
                        case 47:
                        case 24613:
                            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            break;
                        case 55:
                        case 24606:
                            setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            break;
                        case 65:
                            StringOut.println("OEAccount tabbed frame: logon done, initing components");
                            initComponents(getMessage());
                            if (notFirstTime) {
                                requestOrderData();
                            }
                            notFirstTime = true;
                            break;
                        default:
                            break;
                        }
                    }
                }.invokeAndWait(false);
            }
        }

    }

    /**
     * Only logon events are handled; other data updates are ignored.
     */
    public void dataUpdate(OEDataUpdateEvent updateEvent) {
        if (updateEvent instanceof LogonDoneEvent) {
            logonDone((LogonDoneEvent) updateEvent);
        }
    }

    public OESummaryView getSummaryView() {
        return summaryView;
    }

    public void exportSummaryValues(String fileName) {
        gridTable.exportSummaryValues(fileName);
    }

    public boolean displayReadOnlyAccounts() {
        return true;
    }

    public void addAccountList(String key, Collection<String> list) {
    }

    public void removeAcountList(String key, Collection<String> list) {
    }
}
