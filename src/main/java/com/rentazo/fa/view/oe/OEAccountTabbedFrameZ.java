/*
 * Shows one order-entry account in a window: an account tree on the left, a summary grid above,
 * and six tabbed table views below, all fed by one OEHistoryReader. The constructor enforces a
 * limit on open instances. init() creates the reader, authenticates and builds the menu. The later
 * logon-done event runs initComponents, which builds every view and wires it to the reader through
 * doInit, then applies any layout stored while logged out. saveLayout and loadTheLayout write and
 * read the same keyed strings: tree selection, dividers, font, per-tab columns, filters, torn-off
 * tab windows, action panels, colours and export settings. The loaded values are mirrored into the
 * frame's own cloned OrderEntryDefaults, which the views and menus read.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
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
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.gridtable.NGridTable;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.oe.listeners.OEFrameKeyListener;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.fa.view.oe.preferences.OEAccountPrefs;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Acts as the order-data Processor by handing objects to the reader, and as the LogonDoneListener
 * that starts view construction once the server login completes.
 */
@SuppressWarnings("serial")
@Deprecated
public class OEAccountTabbedFrameZ extends OEAccountFrame implements ActionListener, Processor, OEAccountTreeInterface, OEAccountActionFrame,
    LogonDoneListener {
  /**
   * All resource strings below are resolved once, when the class loads, and are used only for the
   * console log of the clear-account confirmation.
   */
  private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
  private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
  private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
  private static final String YES_STR = resources.getResourceString("Yes_Str");
  private static final String NO_STR = resources.getResourceString("No_Str");

  /**
   * Used as the fallback text when an action-panel show flag is missing from the defaults, so
   * saved layouts record "false" rather than nothing.
   */
  private static final String FALSE = "false";
  private static final String EMPTY_STRING = "";

  // for keeping track of (currently) non-locked windows
  private static int instanceCount = 0;

  /**
   * The limit is 10 when CompanyBrand.isSAC() is true, otherwise 1, and the static block below can
   * replace it; for example, starting the JVM with -Daccounts=3 allows three windows.
   */
  public static int MAX_NUMBER_OF_ALLOWED_INSTANCES = CompanyBrand.isSAC() ? 10 : 1;
  static {
    // Integer.getInteger reads a system property and returns null when the property is absent or
    // not a decodable integer, so a bad value leaves the branded default in place.
    Integer tempInt = Integer.getInteger("accounts");
    if (tempInt != null) {
      MAX_NUMBER_OF_ALLOWED_INSTANCES = tempInt.intValue();
    }
  }

  /**
   * Created on the first load-done-away menu command and reused afterwards; deInit closes and
   * disposes it.
   */
  protected OEAccountLoadAway oeLDoneAway;
  /**
   * Top half of the vertical split; the reader pushes summary updates into it, and it is also
   * handed to the print and field-selection dialogs.
   */
  protected OESummaryNGridTable gridTable;
  protected OEOrderTrackingFrame orderTrackingFrame;
  protected OEExecutionTrackingFrame executionTrackingFrame;
  protected OEPendingView pendingView;
  protected OEAverageViewZ averageView;
  protected OEClosedPositionsView closPosView;
  protected OEHistoryView historyView;
  protected OELogViewZ logView;
  protected OEOpenPositionsView openPosView;
  protected OESummaryHeaderView summaryHeader;
  protected OESummaryView summaryView;
  protected OEAccountTreeView treeView;

  /**
   * splitPane divides the summary grid (top) from the tab pane (bottom), and splitPane2 divides
   * the tree (left) from that content; their divider positions are saved as SPLITPANE_ID with "1"
   * and "2" appended.
   */
  protected MySplitPane splitPane;
  protected MySplitPane splitPane2;
  protected JPanel contentPanel;

  protected JPanel prefsPanel;
  protected JWindow statusPanel;
  protected JPanel summaryPane;
  /**
   * Built when the field initialises, but its content panel and tool bar are only added in doInit
   * and addToolbar.
   */
  protected OEAccountTabbedView mainView = new OEAccountTabbedView(this);
  protected JPanel mainPanel = new JPanel();
  protected OEAccountToolBar toolBar;
  /**
   * Holds only the docked views; a torn-off view is removed from here and lives in an
   * OEAccountViewFrame listed in tornViews until its window closes.
   */
  private NTabbedPane jtpAccountFrame;

  /**
   * Fixed size given to the summary header when doInit creates it.
   */
  private static int frameWidth = 400;
  private static int summaryHeaderHeight = 40;

  /**
   * Replaced only by messages that are OEMessageAccount instances; getAccountNumber returns -1
   * while it is null.
   */
  private OEMessageAccount account = null;
  /**
   * Decides whether layouts, row selections and incoming messages are acted on now or deferred;
   * initComponents sets it true, and doReInit sets it from the login message ID.
   */
  private boolean loggedIn = false;

  /**
   * A layout requested before login is parked here and applied by the no-argument loadLayout once
   * initComponents has run; deInit drops it.
   */
  private AutoLoadLayoutData autoLoadLayout = null;
  /**
   * Non-null once doInit has built the components, so a second doInit turns into doReInit; the
   * clear-account and font dialogs also use it as their parent frame.
   */
  private OEAccountTabbedFrameZ self = null;

  private JMenuBar menuBar;
  protected OEAccountMenu accountMenu;
  /**
   * Receives the link-window and link-account check box changes from the account menu; created in
   * init().
   */
  protected viewItemListener viewIL = null;

  // users can cancel the account screen during launch, this will @ least prevent
  // keyboard shortcuts from launching another instance of the account window
  private boolean userCanceled = false;

  // keyboard shortcuts
  public static final char FIND_ACCOUNT_SHORTCUT = 'F';
  /**
   * The key listener in initKeyListeners checks VK_F and VK_R with Ctrl directly rather than
   * reading these constants.
   */
  public static final char REFRESH_SHORTCUT = 'R';

  // debugging - test server only
  private ClearAccountActionListener testServerClearAccountAL = null;

  /**
   * linked symbol
   */
  private String linkedSymbolName = null;
  /**
   * Created on first use by getFilter, so the user, destination and symbol list methods below do
   * not need to check for null.
   */
  protected ToolBarFilterData oeFilterData;

  // tree row to select once logged in
  protected int needSelectRow = -1;

  /*
   * this is for disabling auto-refresh after (user) sending a refresh request
   */
  protected long lastRefreshSent = 0;
  /**
   * 2 * 500 evaluates to 1000, paired with lastRefreshSent above.
   */
  protected static final long REFRESH_SENT_TIMEOUT = 2 * 500;

  /**
   * tabViews keeps all six views in a fixed order whether they are docked or torn off, so per-tab
   * layout keys suffixed with a tab index keep their meaning; tornViews lists only the frames
   * currently torn off.
   */
  protected List<OEAccountViewFrame> tornViews = new ArrayList<OEAccountViewFrame>();
  protected List<OEAccountView> tabViews = new ArrayList<OEAccountView>();

  // color stuff
  protected boolean colorWholeRow = true;
  protected Color rowFGColor;
  protected Color rowBGColor;
  // local defaults
  protected OrderEntryDefaults defaults = null;

  /**
   * Requests that torn frames restored by the next loadTornViews follow this frame's visibility;
   * loadTornViews clears it when it finishes, so one request covers one layout load.
   */
  private final RequestTornViewsVisible requestTornViewsVisible = new RequestTornViewsVisible();
  protected LogonDoneListener logonDoneListener;

  /**
   * Created in init() before authentication; doInit and the layout methods call it without a null
   * check, so init() must run first.
   */
  protected OEHistoryReader reader;
  /**
   * Joins column index and direction in saved sort strings, for example "3:true" for column 3
   * ascending.
   */
  private static final String sortDelimeter = ":"; // delimeter for column sort
  protected static final String COMMA_STRING = ",";

  // action panels
  protected ActionButtonListPanel leftActionPanel;
  /**
   * All four panels are created in createActionButtons, called from doInit; loadActionButtonPanels
   * and doActionPanels use them without null checks, so they need doInit to have run.
   */
  protected ActionButtonListPanel rightActionPanel;
  protected ActionButtonListPanel topActionPanel;
  protected ActionButtonListPanel bottomActionPanel;

  /**
   * constructor
   */
  public OEAccountTabbedFrameZ() throws Exception {
    super();
    // Counts instances of this class among the frames WindowManager reports, both unlocked and
    // locked.
    int count = 0;

    WindowManager windowManager = WindowManager.getInstance();
    ILFrame[] frames = windowManager.getCurrentFrames();
    for (ILFrame frame : frames) {
      if (frame instanceof OEAccountTabbedFrameZ) {
        ++count;
      }
    }

    ILFrame[] lockedFrames = windowManager.getCurrentLockedFrames();
    for (ILFrame frame : lockedFrames) {
      if (frame instanceof OEAccountTabbedFrameZ) {
        ++count;
      }
    }

    // With the limit at 1 and one window already registered, count is 1, which is not below 1, so
    // the existing windows are made visible, a warning is shown and the constructor throws; the
    // caller never gets an object.
    if (count < MAX_NUMBER_OF_ALLOWED_INSTANCES) {
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      StringOut.println("Launching instance " + count + " of account window");
      // go ahead with launch request
    } else {
      for (ILFrame frame : lockedFrames) {
        if (frame instanceof OEAccountTabbedFrameZ) {
          frame.setVisible(true);
        }
      }

      for (ILFrame frame : frames) {
        if (frame instanceof OEAccountTabbedFrameZ) {
          frame.setVisible(true);
        }
      }
      String errorMessage = "Account Window failed to open. You cannot open more than " +
                            count + " Account Window(s).";
      JOptionPane.showMessageDialog(getFrame(), errorMessage,
                                    OrderEntryStrings.resourceHandler.getString("message.title.warning"), JOptionPane.WARNING_MESSAGE);

      // Posts the same warning text through the server-message channel, in addition to the dialog
      // shown above.
      OEServerConnection.postServerMessageEvent(8, 10, errorMessage);

      // this is the path of nullifying constructor
      throw new Exception("account window instance count exceeded");
    }
  }

  /**
   * constructor
   * 
   * @param account
   */
  public OEAccountTabbedFrameZ(OEMessage account) throws Exception {
    // this() runs the instance-limit check first, so if that throws, no account is set; a
    // non-account message is ignored by handleAccountMessage.
    this();
    setAccount(account);
    handleAccountMessage(getAccount());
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
   * These six methods edit the lists on the filter's search criteria; getFilter creates the filter
   * if needed, so they work before login.
   */
  public void removeUserList(String key) {
    getFilter().getSearchCriteria().removeUserList(key);
  }

  public void addUserList(String key, Collection<String> list) {
    getFilter().getSearchCriteria().addUserList(key, list);
  }

  public void removeDestinationList(String key) {
    getFilter().getSearchCriteria().removeDestinationList(key);
  }

  public void addDestinationList(String key, Collection<String> list) {
    getFilter().getSearchCriteria().addDestinationList(key, list);
  }

  public void removeSymbolList(String key) {
    getFilter().getSearchCriteria().removeSymbolList(key);
  }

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
   * Both views are created in doInit, so this must not be called before the components exist.
   */
  public void setDestinations(JComboBox parentDest) {
    pendingView.setDestinations(parentDest);
    logView.setDestinations(parentDest);
  }

  /**
   * A message of another type leaves the stored account as it was but is still passed to the
   * reader, as is a null message.
   */
  public void setAccount(OEMessage message) {
    if (message instanceof OEMessageAccount) {
      account = (OEMessageAccount) message;
    }
    // set it on the reader before we get an account refresh this is erally for our
    // first time through - if we call init() with out an account message.
    if (reader != null) {
      reader.setAccount(message);
    }
  }

  /**
   * Before login the row is kept in needSelectRow, and the no-argument loadLayout selects it and
   * resets it to -1 after initComponents.
   */
  public void selectRow(int rowNum) {
    if (loggedIn) {
      treeView.selectRow(rowNum);
      rowNum = -1;
    } else {
      needSelectRow = rowNum;
    }
  }

  public boolean headerShowing() {
    if (summaryHeader != null) {
      return summaryHeader.isVisible();
    }
    return false;
  }

  public OEMessageAccount getAccount() {
    return account;
  }

  public int getAccountNumber() {
    int number = -1;
    if (account != null) {
      number = getAccountNumber(account);
    }
    return number;
  }

  /**
   * A string field with ID 24 selects the tree node by name. Otherwise field 60 gives an account
   * number, which is selected only when it differs from the current one; for example, current 1234
   * and field value 1234 causes no reselection. When there is no current account, the number stays
   * -99 and any field 60 value is selected.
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
        if (accountNum != anum) {
          treeView.selectAccount(anum);
        }
      }
    }
  }

  // Accessors for current tab index
  public String getCurrentAccountTab() {
    // Returned as text because saveLayout stores it directly; "0" when no tab is selected.
    String retValue = "0";
    int selectedIndex = jtpAccountFrame.getSelectedIndex();
    if (selectedIndex > -1) {
      retValue = String.valueOf(selectedIndex);
    }
    return retValue;
  }

  public void setCurrentAccountTab(String tabIndex) {
    jtpAccountFrame.setSelectedIndex(Util.parseInt(tabIndex));
  }

  //---------------------------------------Misc. management methods -----------

  public String getAccountWindowColumnSort(int index) {
    // Builds "index:ascending" from the tab's column model, for example "2:false" for a descending
    // sort on column 2. Returns an empty string when the view has no column model or is unsorted
    // (index -1). An index outside tabViews makes List.get throw.
    String columnSortReturnString = EMPTY_STRING;

    Object comp = tabViews.get(index);
    if (comp instanceof OEAccountView) {
      OEAccountView oeAccountView = (OEAccountView) comp;
      OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
      if (columnModel != null) {

        int sortColumnIndex = columnModel.getSortColumnIndex();
        if (sortColumnIndex != -1) {
          boolean ascending = columnModel.getAscending();
          columnSortReturnString = Integer.toString(sortColumnIndex) + sortDelimeter + Boolean.toString(ascending);
        }
      }
    }
    return columnSortReturnString;
  }

  /**
   * Fires a sort-changed notice with the column model's current state so the view re-sorts;
   * loadTheLayout calls it for every tab after the defaults are pushed.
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
   * Parses strings written by getAccountWindowColumnSort: "2:false" gives column 2, descending. A
   * string without ':' is ignored. A non-numeric index throws NumberFormatException, which is
   * caught and printed below. Boolean.parseBoolean treats anything other than "true" (in any case)
   * as false.
   */
  public void setAccountWindowColumnSort(String sortString, int index) {
    try {
      Object comp = tabViews.get(index);
      if (comp instanceof OEAccountView) {
        int sortIndex;
        boolean ascending;
        OEAccountView oeAccountView = (OEAccountView) comp;

        int delimeterIndex = sortString.indexOf(sortDelimeter);
        if (delimeterIndex != -1) {
          String sortIndexString = sortString.substring(0, delimeterIndex);
          String ascendingString = sortString.substring(delimeterIndex + 1);

          sortIndex = Integer.parseInt(sortIndexString);
          ascending = Boolean.parseBoolean(ascendingString);

          OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
          OELogTableModel tableModel = oeAccountView.getTableModel();
          if (columnModel != null && tableModel != null) {

            // sync model and table with stored info before forcing out to table
            tableModel.setSortAscending(ascending);
            tableModel.setSortColumnIndex(sortIndex);
            tableModel.setNeedsSorting(true);

            // notify the column model of the layout sort state
            columnModel.setSortColumnAscending(sortIndex, ascending);
            columnModel.notifySortChanged();

          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //---------------------------------------End Misc. management methods -----------

  // Accessors for Account columns by tab
  public String getAccountWindowColumnOrder(int index) {
    // Joins the view's column identifiers with commas, for example [3, "sym", 5] becomes
    // "3,sym,5"; saveLayout stores this under the COLPOSNEW key.
    String retStr = EMPTY_STRING;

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
   * Reads the older, purely numeric column order; tokens that are not integers are dropped
   * silently, so "1,x,4" becomes [1, 4]. The list is named widths but holds column order.
   */
  public void setAccountWindowColumnOrder(int index, String str) {
    Vector<Integer> widths = new Vector<Integer>();
    StringTokenizer st = new StringTokenizer(str, COMMA_STRING);
    while (st.hasMoreTokens()) {
      try {
        widths.addElement(new Integer(st.nextToken()));
      } catch (NumberFormatException nfe) {}
    }
    setTableColumnOrder(index, widths);
  }

  /**
   * Reads the newer order format: integer tokens become Integer and others stay String, so
   * "3,sym,5" becomes [3, "sym", 5], the inverse of getAccountWindowColumnOrder.
   */
  public void setAccountWindowNewColumnOrder(int index, String str) {
    Vector<Object> order = new Vector<Object>();
    StringTokenizer st = new StringTokenizer(str, COMMA_STRING);
    while (st.hasMoreTokens()) {
      String colID = st.nextToken();
      try {
        order.addElement(Integer.valueOf(colID));
      } catch (NumberFormatException nfe) {
        order.addElement(colID);
      }
    }
    setTableColumnNewOrder(index, order);
  }

  /**
   * Joins the view's column widths with commas, for example [80, 120] becomes "80,120".
   */
  public String getAccountWindowColumnLayout(int index) {
    String retStr = EMPTY_STRING;

    Object comp = tabViews.get(index);
    if (comp instanceof OEAccountView) {
      OEAccountView oeav = (OEAccountView) comp;
      List<Integer> widths = oeav.getColumnWidths(); // get list of column widths
      for (Iterator<Integer> iterator = widths.iterator(); iterator.hasNext();) {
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

  private void setTableColumnWidths(int index, List<Integer> widths) {
    Object comp = tabViews.get(index);
    if (comp instanceof OEAccountView) {
      OEAccountView oeav = (OEAccountView) comp;
      oeav.setColumnWidths(widths);
    }
  }

  private void setTableColumnOrder(int index, List<Integer> order) {
    Object comp = tabViews.get(index);
    if (comp instanceof OEAccountView) {
      OEAccountView oeav = (OEAccountView) comp;
      oeav.setColumnOrder(order);
    }
  }

  private void setTableColumnNewOrder(int index, List<Object> order) {
    Object comp = tabViews.get(index);
    if (comp instanceof OEAccountView) {
      OEAccountView oeav = (OEAccountView) comp;
      oeav.setColumnNewOrder(order);
    }
  }

  /**
   * StringTokenizer skips empty tokens, and bad numbers are dropped, so "80,,120" and "80,x,120"
   * both give [80, 120].
   */
  public void setAccountWindowColumnLayout(int index, String str) {
    Vector<Integer> widths = new Vector<Integer>();
    StringTokenizer st = new StringTokenizer(str, COMMA_STRING);
    while (st.hasMoreTokens()) {
      try {
        widths.addElement(new Integer(st.nextToken()));
      } catch (NumberFormatException nfe) {}
    }
    setTableColumnWidths(index, widths);
  }

  /**
   * Called from initComponents once loggedIn is true, so a layout parked before login goes through
   * the full loadTheLayout path.
   */
  private void loadLayout() {
    loadLayout(autoLoadLayout);
  }

  /**
   * Applies the parked layout only when its autoLoad() is true and then marks it loaded; the row
   * queued by selectRow and the tool bar's lock state are applied whether or not a layout was
   * parked.
   */
  private void loadLayout(AutoLoadLayoutData alld) {
    if (alld != null) {
      if (true == alld.autoLoad()) {
        loadLayout(alld.getName(), alld.getLayout());
        alld.setNeedsLoading(false);
      }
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
   * Before login only the superclass part of the layout can be applied, because the tree, tabs and
   * panels do not exist yet; the full layout is kept for loadLayout() to apply after init.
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
   * Restores in this order: superclass, tree selection, dividers, font, link state, per-tab
   * columns and sort, summary grid, filter, account link, torn views, action panels, colours,
   * general flags, auto export and profit-and-loss. Many of these also write into defaults, so the
   * tab views receive their defaults last, then re-sort, and the title is rebuilt.
   */
  protected void loadTheLayout(String name, SettingsData layout) {
    int rowNum = 0;

    super.loadLayout(name, layout);

    String layoutName = name + FRAME_ID;

    // Tree selection falls back from the saved account number, to the saved node name, to the
    // saved row. For example, if account 555 and the node name are both absent from the tree and
    // row 3 was saved, row 3 is selected. If neither the account nor the name matches and no row
    // was saved, rowNum stays 0 and row 0 is selected.
    String layoutItem = layout.get(layoutName + ACCOUNT_ID);
    if (layoutItem != null) {
      if (treeView.selectAccount(USNumberFormatUtil.parseInt(layoutItem))) {
        rowNum = -1;
        needSelectRow = -1;
      } else {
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
    if (rowNum >= 0) {
      try {
        treeView.selectRow(rowNum);
      }
      // we might not have that many rows in the tree - be safe!!
      catch (IndexOutOfBoundsException ioobe) {
        treeView.selectRow(0);
        if (OEDebug.debug > 1) {
          ioobe.printStackTrace();
        }
      }
    }

    // String concatenation appends the digit, giving keys such as layoutName + SPLITPANE_ID + "1".
    layoutItem = layout.get(layoutName + SPLITPANE_ID + 1);
    if (layoutItem != null) {
      splitPane.setDividerLocation(USNumberFormatUtil.parseInt(layoutItem));
    }

    layoutItem = layout.get(layoutName + SPLITPANE_ID + 2);
    if (layoutItem != null) {
      splitPane2.setDividerLocation(USNumberFormatUtil.parseInt(layoutItem));
    }

    // The font size defaults to 10 and the style to plain when only the name was saved; the result
    // is also written to defaults so the preferences dialog shows it.
    layoutItem = layout.get(layoutName + FONT_ID);
    if (layoutItem != null) {
      String newFontName = layoutItem;
      int newFontSize = 10;
      int newFontStyle = Font.PLAIN;

      layoutItem = layout.get(layoutName + FONT_SIZE);
      if (layoutItem != null) {
        newFontSize = USNumberFormatUtil.parseInt(layoutItem);
      }

      layoutItem = layout.get(layoutName + FONT_STYLE);
      if (layoutItem != null) {
        newFontStyle = USNumberFormatUtil.parseInt(layoutItem);
      }

      accountFont = new Font(newFontName, newFontStyle, newFontSize);
      // put the new account font info into the default set - but if the defaults are
      // loaded after the layout, this will be meaningless.
      defaults.setProperty(null, "account.font.name", newFontName);
      defaults.setProperty(null, "account.font.size", String.valueOf(newFontSize));
      defaults.setProperty(null, "account.font.style", String.valueOf(newFontStyle));
    }
    // Accepts both the boolean and numeric forms of the link state: "true" gives 1, "false" gives
    // 0, and anything else is read as an integer with the current getLinked() as fallback, so "2"
    // gives 2.
    int linkedValue = 1;
    String linkedValueString = layout.get(layoutName + WINDOW_LINKED);
    if (Boolean.TRUE.toString().equalsIgnoreCase(linkedValueString)) {
      linkedValue = 1;
    } else if (Boolean.FALSE.toString().equalsIgnoreCase(linkedValueString)) {
      linkedValue = 0;
    } else {
      linkedValue = layout.getInt(layoutName + WINDOW_LINKED, getLinked());
    }
    if (toolBar != null) {
      LinkButton linkbutton = toolBar.getLinkButton();
      if (linkbutton != null) {
        linkbutton.setLinked(linkedValue);
      }
    }

    // For each tab index, the new column order is preferred over the old one, widths follow, and
    // the sort is applied last so it refers to the restored columns.
    String tabLayoutName = layoutName.concat(TAB_ID);
    for (int i = 0; i < tabViews.size(); i++) {
      layoutItem = layout.get(tabLayoutName + COLPOSNEW_ID + i);
      if (layoutItem != null) {
        setAccountWindowNewColumnOrder(i, layoutItem);
      } else { // use Old column order if new order isn't present.
        layoutItem = layout.get(tabLayoutName + COLPOS_ID + i);
        if (layoutItem != null) {
          setAccountWindowColumnOrder(i, layoutItem);
        }
      }

      layoutItem = layout.get(tabLayoutName + COLWIDTH_ID + i);
      if (layoutItem != null) {
        setAccountWindowColumnLayout(i, layoutItem);
      }

      // The selected-tab key has no index suffix, so the same saved value is applied on each pass
      // of the loop.
      layoutItem = layout.get(tabLayoutName);
      if (layoutItem != null) {
        setCurrentAccountTab(layoutItem);
      }
      // load column sort from layout
      layoutItem = layout.get(tabLayoutName + COLSORTING_ID + i);
      if (layoutItem != null) {
        setAccountWindowColumnSort(layoutItem, i);
      }
    }

    // The grid receives the raw layout name, not layoutName, matching the key gridTable.saveLayout
    // uses in saveLayout.
    gridTable.loadLayout(name, layout);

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
      boolean linked = Boolean.valueOf(layoutItem).booleanValue();
      setAccountLinked(linked);
      // now sync up the menustate.
      if (accountMenu != null) {
        accountMenu.setSelectedLinkAccountItem(linked);
      }
    }

    // make sure all components know the new font. This is because when the user
    // selects a new font after the layout is loaded, the new font takes effect,
    // and when the
    // layout is saved, the OLD font is saved with it. So when that layout is loaded,
    // the old font
    // is selected.... and here is where it is overridden by the new (user selected) font
    // still needs to be there to support the auto-load feature for layouts from external
    // components links etc.

    changeFont(accountFont);

    // Re-docks any currently torn frames before tearing off the views the layout lists, so the
    // torn state is the same as the layout's.
    loadTornViews(layoutName, layout);

    // load action panels
    loadActionButtonPanels(name, layout);

    loadLayoutColor(layoutName, layout);
    loadLayoutGeneral(layoutName, layout);

    loadAutoExportSettings(layoutName, layout);
    loadProfitAndLoss(layoutName, layout);
    // force notification to our views - we save the defaults when the prefs instance is
    // destroyed
    for (int i = 0; i < tabViews.size(); i++) {
      // Pushed after every layout value has been written into defaults, so each view sees the
      // final font and flags; sortView then re-applies the restored sort.
      tabViews.get(i).setDefaults(accountFont, defaults);
      sortView(i); // force re-sort
    }
    updateTitle();
  }

  /**
   * Keys here must match saveLayoutGeneral character for character: the log status key begins with
   * a dot, and the other keys are appended to the name directly, for example name +
   * "account.view.pandl.last".
   */
  protected void loadLayoutGeneral(String name, SettingsData layout) {
    String layoutItem = layout.get(name + ".account.log.status");
    if (layoutItem != null) {
      List<Integer> statusIDs = parseStatus(layoutItem);
      if (logView != null) {
        logView.setStatusFilter(statusIDs);
      }
      // The log status list is also mirrored into the defaults key that doInit and doPreferences
      // parse for the log view.
      defaults.setProperty(null, "oe.key.order.entry.log", layoutItem);
    }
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

    // The history producer gets its three filter flags from defaults after they have been updated
    // from the layout, each flag defaulting to false.
    OEHistoryData historyData = reader.getHistoryDataProducer();
    if (historyData != null) {
      boolean overNight = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
      boolean doneAway = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
      boolean groupBy = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
      historyData.setDefaults(overNight, doneAway, groupBy);
    }

    if (openPosView != null) {
      openPosView.setPercentMenuText(getDefaults());
    }
    // The treat-sell-as-short flag is pushed straight to the reader as well as stored in defaults.
    layoutItem = layout.get(name + "position.view.treat.sell.without.as.short");
    if (layoutItem != null) {
      defaults.setProperty(null, "position.view.treat.sell.without.as.short", layoutItem);
      if (reader != null) {
        reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));
      }
    }
  }

  /**
   * Per-security keys combine the security id with the same suffixes used globally; for an id X,
   * the layout key is name + X + "account.view.pandl.mid" and the defaults key is X +
   * "account.view.pandl.mid".
   */
  protected void loadProfitAndLoss(String name, SettingsData layout) {
    List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();
    for (ProfitAndLossSecurity security : securities) {
      String id = security.getId();
      String layoutItem = layout.get(name + id + "account.view.pandl.lastPrePostBidAskDuring");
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
   * Each stored colour is parsed with a fallback (black foreground, white background) and mirrored
   * into defaults as its RGB integer text. The keys must be spelled exactly as saveLayoutColor
   * writes them.
   */
  protected void loadLayoutColor(String name, SettingsData layout) {// color stuff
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
      setColorWholeRow(Boolean.valueOf(layoutItem).booleanValue());
      defaults.setProperty(null, "account.view.colorWholeRow", String.valueOf(getColorWholeRow()));
    }

  }

  /**
   * Writes the same keys loadTheLayout reads, using the same layoutName = name + FRAME_ID prefix.
   */
  public void saveLayout(String name, SettingsData layout) {
    super.saveLayout(name, layout);
    String layoutName = name + FRAME_ID;

    // Writes -1 when no account is set; on load, a failed account lookup falls back to node name
    // and row.
    layout.put(layoutName + ACCOUNT_ID, String.valueOf(getAccountNumber()));

    if (splitPane != null) {
      layout.put(layoutName + SPLITPANE_ID + 1, String.valueOf(splitPane.getDividerLocation()));
    }

    if (splitPane2 != null) {
      layout.put(layoutName + SPLITPANE_ID + 2, String.valueOf(splitPane2.getDividerLocation()));
    }

    if (treeView != null) {
      // String.valueOf turns a null node name into the text "null", which loadTheLayout then tries
      // as a node name.
      layout.put(layoutName + TREE_ROW_ID, String.valueOf(treeView.getSelectedRow()));
      layout.put(layoutName + TREE_NODE_NAME, String.valueOf(treeView.getSelectedNodeName()));
    }

    if (accountFont != null) {
      layout.put(layoutName + FONT_ID, accountFont.getName());
      layout.put(layoutName + FONT_SIZE, String.valueOf(accountFont.getSize()));
      layout.put(layoutName + FONT_STYLE, String.valueOf(accountFont.getStyle()));
    }

    String tempStr = getFilter().getSymbol();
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

    layout.put(layoutName + ACCOUNT_LINKED, String.valueOf(isAccountLinked())); // yes linked to
                                                                                // accounts or not.
    layout.putInt(layoutName + WINDOW_LINKED, getLinked());

    // Per-tab keys use the position in tabViews, which does not change when a tab is torn off, so
    // a torn view's columns are still saved.
    if (tabViews != null) {
      String tabLayoutName = layoutName.concat(TAB_ID);
      for (int i = 0; i < tabViews.size(); i++) {
        layout.put(tabLayoutName + COLWIDTH_ID + i, getAccountWindowColumnLayout(i));
        layout.put(tabLayoutName + COLPOSNEW_ID + i, getAccountWindowColumnOrder(i));
        layout.put(tabLayoutName + COLSORTING_ID + i, getAccountWindowColumnSort(i));
      }
      layout.put(tabLayoutName, getCurrentAccountTab());
    }

    if (gridTable != null) {
      gridTable.saveLayout(name, layout);
    }
    if (tornViews != null) {
      saveTornViews(layoutName, layout);
    }

    // save action panels
    saveActionButtonPanels(name, layout);

    // save color stuff
    saveLayoutColor(layoutName, layout);
    saveLayoutGeneral(layoutName, layout);

    saveAutoExportSettings(layoutName, layout);
    saveProfitAndLoss(layoutName, layout);
  }

  /**
   * getRowFGColor is used without a null check, so this relies on doInit or a layout having set
   * the colour; the background is skipped when null.
   */
  protected void saveLayoutColor(String name, SettingsData layout) {// color stuff
    Color color = getRowFGColor();
    layout.put(name + ".account.row.foreground.color", String.valueOf(color.getRGB()));

    color = getRowBGColor();
    if (color != null) {
      layout.put(name + ".account.row.backgrolund.color", String.valueOf(color.getRGB()));
    }

    layout.put(name + ".account.row.color.all", String.valueOf(getColorWholeRow()));

  }

  /**
   * Each status ID is followed by a comma, so [1, 4] is written as "1,4,"; an empty string is
   * written when the log view does not exist.
   */
  protected void saveLayoutGeneral(String name, SettingsData layout) {
    StringBuffer statusBuff = new StringBuffer();
    if (logView != null) {
      Iterator<Integer> iterator = logView.getStatusFilter().iterator();
      while (iterator.hasNext()) {
        Integer entry = iterator.next();
        statusBuff.append(entry.toString()).append(COMMA_STRING);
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

    boolValue = defaults.getBooleanProperty(null, "position.view.treat.sell.without.as.short", false);
    layout.put(name + "position.view.treat.sell.without.as.short", String.valueOf(boolValue));
  }

  /**
   * Each panel saves under name plus its side suffix; the show flags and fonts are copied from
   * defaults, with "false", SansSerif, 10 and style 0 as fallbacks when unset.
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

    String showLeft = defaults.getProperty(null, "account.view.action.show.left", FALSE);
    String showRight = defaults.getProperty(null, "account.view.action.show.right", FALSE);
    String showTop = defaults.getProperty(null, "account.view.action.show.top", FALSE);
    String showBottom = defaults.getProperty(null, "account.view.action.show.bottom", FALSE);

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

    String fontListName = defaults.getProperty(null, "account.view.action.font.list", "SansSerif");
    String fontListSize = defaults.getProperty(null, "account.view.action.font.list.size", "10");
    String fontListStyle = defaults.getProperty(null, "account.view.action.font.list.style", "0");

    layout.put(name + ACTION_FONT_LIST_ID, fontListName);
    layout.put(name + ACTION_FONT_LIST_SIZE, fontListSize);
    layout.put(name + ACTION_FONT_LIST_STYLE, fontListStyle);

  }

  /**
   * The panels' own layouts load first; then fonts are rebuilt from defaults whether or not the
   * layout had font keys, and each panel's visibility changes only when its show key is present.
   */
  protected void loadActionButtonPanels(String name, SettingsData layout) {
    leftActionPanel.loadLayout(name + "LeftA", layout);
    rightActionPanel.loadLayout(name + "RightA", layout);
    topActionPanel.loadLayout(name + "TopA", layout);
    bottomActionPanel.loadLayout(name + "BottomA", layout);

    /**
     * set defaults for action panel fonts
     */
    String layoutItem = layout.get(name + ACTION_FONT_ID);
    if (layoutItem != null) {
      String newFontName = layoutItem;
      int newFontSize = 10;
      int newFontStyle = Font.PLAIN;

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

    /**
     * set default fonts for the action panel lists note: action lists are drop down lists
     */
    String layoutListItem = layout.get(name + ACTION_FONT_LIST_ID);
    if (layoutListItem != null) {
      String newFontName = layoutListItem;
      int newFontSize = 10;
      int newFontStyle = Font.PLAIN;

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

    Font actionFont = OEAccountPrefs.getDefaultFont(defaults, "account.view.action.font", "account.view.action.font.size",
        "account.view.action.font.style");
    leftActionPanel.setFont(actionFont);
    rightActionPanel.setFont(actionFont);
    topActionPanel.setFont(actionFont);
    bottomActionPanel.setFont(actionFont);

    // set the list fonts
    Font actionListFont = OEAccountPrefs.getDefaultFont(defaults, "account.view.action.font.list",
        "account.view.action.font.list.size", "account.view.action.font.list.style");
    leftActionPanel.setListButtonFont(actionListFont);
    rightActionPanel.setListButtonFont(actionListFont);
    topActionPanel.setListButtonFont(actionListFont);
    bottomActionPanel.setListButtonFont(actionListFont);

    // Each side below is read independently; a missing key leaves that panel's visibility as
    // doActionPanels set it.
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
   * Views are found by the view ID saved with each index rather than by the index itself, so
   * settings reach the right view even if tab order differs. A non-numeric interval makes
   * Long.parseLong throw, and that is not caught here.
   */
  protected void loadAutoExportSettings(String layoutName, SettingsData layout) {

    String tabLayoutName = layoutName.concat(TAB_ID);

    String layoutItem = null;
    for (int i = 0; i < tabViews.size(); i++) {
      AutoExportSettings exportSettings = null;
      layoutItem = layout.get(tabLayoutName + ".tab.view.id" + i);
      if (layoutItem != null) {
        OEAccountView view = getTabView(layoutItem);
        if (view != null) {
          exportSettings = view.getAutoExportSettings();
          if (exportSettings != null) {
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
          // Passes back the view's own settings object, now updated, or null when the view had
          // none.
          view.setAutoExportSettings(exportSettings);
        }
      }
    }
  }

  /**
   * Records each tab's view ID next to its settings so loadAutoExportSettings can match by ID; the
   * daily time is written only when set, and the file path only when a file is chosen.
   */
  protected void saveAutoExportSettings(String layoutName, SettingsData layout) {
    String tabLayoutName = layoutName.concat(TAB_ID);

    // A medium time format in the default locale; the daily value is saved in this form and given
    // back to setExportDaily as text on load.
    DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    for (int i = 0; i < tabViews.size(); i++) {
      Object comp = tabViews.get(i);
      if (comp instanceof OEAccountView) {
        layout.put(tabLayoutName + ".tab.view.id" + i, tabViews.get(i).getViewID());
        OEAccountView view = (OEAccountView) comp;
        AutoExportSettings exportSettings = view.getAutoExportSettings();
        if (exportSettings != null) {
          layout.put(tabLayoutName + ".auto.export.on" + i, String.valueOf(exportSettings.isExportOn()));
          layout.put(tabLayoutName + ".auto.export.interval.selected" + i,
              Boolean.toString(exportSettings.isExportIntervalSelected()));
          layout.put(tabLayoutName + ".auto.export.interval" + i, Long.toString(exportSettings.getExportInterval()));
          layout.put(tabLayoutName + ".auto.export.daily.selected" + i,
              Boolean.toString(exportSettings.isExportDailySelected()));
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
          layout.put(tabLayoutName + ".auto.export.file.filter.id" + i,
              Integer.toString(exportSettings.getFilterId()));
        }
      }
    }
  }

  /**
   * Mirror of loadProfitAndLoss: for each configured security, five flags are written, each read
   * from defaults with false as default.
   */
  protected void saveProfitAndLoss(String name, SettingsData layout) {

    List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();
    for (ProfitAndLossSecurity security : securities) {
      String id = security.getId();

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
   * First re-docks every torn frame at its remembered index and disposes it, so the tab pane
   * starts with all views docked. Then, for each index, the key name + "OEAccountVF" + TORN_VIEW +
   * i names a view to tear off again; that prefix must equal the layout ID saveTornViews writes
   * under.
   */
  protected void loadTornViews(String name, SettingsData layout) {
    for (OEAccountViewFrame entry : tornViews) {
      doAddTab(entry.getView(), entry.getTabIndex());
      entry.dispose();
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
            // remove tabbed view and set tabbedView to null - set the correct index
            jtpAccountFrame.remove(view);
            OEAccountViewFrame viewFrame = new OEAccountViewFrame(view, i);
            viewFrame.addWindowListener(new TornWindowListener(viewFrame));
            tornViews.add(viewFrame);

            layoutName.append(view.getViewID());
            viewFrame.loadLayout(layoutName.toString(), layout);
            viewFrame.setTitle(viewFrame.getView().getViewName() + ":" + getTitle());

            // Locked frames are registered as locked. Unlocked ones are registered and shown,
            // except during a fast-load layout, where they are neither registered nor shown here.
            if (viewFrame.getIsLockedWindow()) {
              WindowManager.getInstance().registerLockedFrame(viewFrame);
            } else {
              // allow fastLoad to platform services work correctly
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
            // When visibility was requested, the restored frame follows this frame's visibility,
            // overriding the show above.
            if (requestTornViewsVisible.getRequestTornViewsVisible()) {
              viewFrame.setVisible(isVisible());
            }
          }
        }
      }
    }
    // The request applies to one layout load only.
    setRequestTornViewsVisible(false);
  }

  /**
   * Linear search by view ID; returns null when no tab view has that ID.
   */
  private OEAccountView getTabView(String viewID) {
    OEAccountView view = null;
    for (int i = 0; i < tabViews.size(); i++) {
      Object obj = tabViews.get(i);
      if ((obj instanceof OEAccountView) && ((OEAccountView) obj).getViewID().equals(viewID)) {
        view = (OEAccountView) obj;
        break;
      }
    }
    return view;
  }

  /**
   * Torn window titles take the form "view name:parent title" and must be refreshed whenever this
   * frame's title changes.
   */
  protected void updateTornTitles() {
	String parentTitle = getTitle();
    for (int i = 0; i < tornViews.size(); i++) {
      Object obj = tornViews.get(i);
      if (obj instanceof OEAccountViewFrame) {
        OEAccountViewFrame viewFrame = (OEAccountViewFrame) obj;
        viewFrame.setTitle(viewFrame.getView().getViewName() + ":" + parentTitle);
      }
    }
  }

  /**
   * For the i-th torn frame, the key name + layoutID + TORN_VIEW + i stores the view ID, and the
   * frame's own layout goes under name + layoutID + viewID.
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
   * Every view reloads its column setup from the properties; the view whose ID equals
   * "default.tab" becomes the selected tab, and the fallback "none" selects nothing new. The grid
   * reads keys with the "account.view.summary.grid" prefix.
   */
  public void setCurrentColumnLayout(OrderEntryDefaults props) {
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
   * Writes each view's column order and widths under viewID + ".order" and ".widths". The selected
   * tab's ID is written as "default.tab" both to props and to the frame's defaults.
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

    int currentIndex = jtpAccountFrame.getSelectedIndex();
    if (currentIndex >= 0) {
      Component comp = jtpAccountFrame.getComponentAt(currentIndex);
      if (comp instanceof OEAccountView) {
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
   * A fresh snapshot of the current column setup, used as settings properties.
   */
  public Properties getSettingsProperties() {
    Properties properties = new Properties();
    properties = getCurrentColumnLayout(properties);
    return properties;
  }

  /**
   * One field-selection handler is shared by every view's edit menu and the grid's save-as and
   * restore items; the grid's edit item gets the summary handler, which opens the dialog on the
   * grid's card.
   */
  protected void initColumnMenuItemListener() {
    ActionListener listener = new colMenuItemHandler();
    for (int i = 0; i < tabViews.size(); i++) {
      Object comp = tabViews.get(i);
      if (comp instanceof OEAccountView) {
        OEAccountView view = (OEAccountView) comp;
        view.addEditMenuActionListener(listener);
      }
    }
    gridTable.addEditMenuActionListener(new summaryMenuItemHandler());
    gridTable.addSaveAsMenuActionListener(listener);
    gridTable.addRestoreMenuActionListener(listener);
  }

  @SuppressWarnings("unused")
  public void doUserPrefs() {
    JTextArea temp = new JTextArea();
    prefsPanel.add(temp);
    temp.setText("account:");
    temp.append(account.toString());
    temp.append("commission:");
    temp.append(OEServerConnection.getCommission().toString());
  }

  /**
   * Only one of overnight, done away or group-by labels is added, in that priority, followed by
   * "<currency name>" when currency adjustment is on (default "true"). For example, overnight on
   * with a currency key set gives the overnight label then "<name>"; with no key, the US dollar
   * name is used.
   */
  protected String getViewClue() {
    StringBuffer viewClue = new StringBuffer("");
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
        viewClue.append("<").append(strCurrencyTo).append(">");
      }
    }
    return viewClue.toString();
  }

  /**
   * The title is the account format filled with display name and view clue, then the filtering
   * label if the filter is active, then the connection status filled with the server name and an
   * optional marker.
   */
  public void updateTitle() {
    StringBuffer title = new StringBuffer();
    String formatString = OrderEntryStrings.resourceHandler.getString("label.account.title");
    String accountName = OrderEntryStrings.EMPTY_STRING;
    if (account != null) {
      accountName = account.getDisplayName();
    }

    String viewClue = getViewClue();

    Object[] parameters = new Object[] { accountName, viewClue };
    title.append(MessageFormat.format(formatString, parameters));

    ToolBarFilterData filterData = getFilter();
    if (filterData != null && filterData.isFilterActive()) {
      title.append(OrderEntryStrings.resourceHandler.getString("account.view.label.filtering"));
    }

    if (OEServerConnection.isConnected()) {
      formatString = OrderEntryStrings.resourceHandler.getString("label.status.connected");
    } else {
      formatString = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
    }

    String oeServer = OEServerConnection.getNServerConnectionName();

    Object[] connParameters = new Object[] { oeServer, EMPTY_STRING };

    // The marker is filled only when authenticated and the connected message allows clearing the
    // account; otherwise it stays empty.
    if (OEServerConnection.isAuthenticated()) {
      if (OEServerConnection.getConnectedMessage().canClearAccount()) {
        // TODO: localize
        connParameters[1] = "SIMULATED ";
      }
    }
    title.append(MessageFormat.format(formatString, connParameters));
    setTitle(title.toString());
  }

  /**
   * Only account messages are handled. The new account is stored before titles and refreshes so
   * they use it, then the reader gets the message, the grid updates, and the admin menu is set up;
   * a failure there is printed and does not stop the rest.
   */
  public void handleAccountMessage(OEMessage message) {
    if (message instanceof OEMessageAccount) {
      setAccount(message);
      updateTitle();

      updateTornTitles();
      notifyViewsOfRefresh();
      reader.handleAccountMessage(message);

      // assures we paint it correctly - TODO : do we really need to make the
      // component visible here ???
      splitPane.setVisible(true);
      gridTable.update();
      try {
        intAdminMenu();
      } catch (Exception e) {
        e.printStackTrace();

      }
    }
  }

  /**
   * The clear-account listener is added once per frame (the field guards repeats), and the item is
   * hidden when clearing is not allowed; when not authenticated, neither happens. Both menu
   * changes run through InvokeLater.
   */
  private void intAdminMenu() {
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
   * Returns null when the filter is disabled; otherwise returns the linked symbol or the typed
   * symbol, depending on the filter's linked flag.
   */
  protected String getRequestBySymbol() {
    String symbol = null;
    ToolBarFilterData filter = getFilter();
    if (!filter.isFilterDisabled()) {
      if (filter.isLinkedSymbol()) {
        symbol = getLinkedSymbolName();
      } else {
        symbol = filter.getSymbol();
      }
    }
    return symbol;
  }

  /**
   * Each stored order object is printed by the processor between begin and end markers tagged with
   * this frame's ID.
   */
  public void dumpServerStore() {
    Processor processor = new Processor() {
      public Object processObject(Object object) {
        StringOut.println(object);
        return object;
      }
    };
    StringOut.println("Cache dump begin" + getFrameID());
    reader.requestOrderData(processor);
    StringOut.println("Cache dump end" + getFrameID());
  }

  public void writeSummaryMessage(OEMessage message) {
  }

  public ToolBarFilterData getFilter() {
    if (oeFilterData == null) {
      oeFilterData = new ToolBarFilterData();
    }
    return oeFilterData;
  }

  /**
   * Events from this frame's own tree are dropped. Others are considered only when accounts are
   * linked or the source is an account search owned by this frame. The link group comes from field
   * 65377, default 1. getLinked() 0 means unlinked, 1 means any group, and other values must
   * match. For example, getLinked() 2 and message group 3 is not linked, yet a message with ID
   * 61716 still selects its account through the second branch and repaints the search.
   */
  public void handleUpdate(UpdateReceivedEvent event) {
    // updates from our own tree view are ignored
    Object source = event.getSource();
    if (source.equals(treeView)) {
      return;
    }

    if (isAccountLinked() || cameFromUs(source)) {
      Object obj = event.getUpdate();
      if (obj instanceof OEMessage) {
        OEMessage message = (OEMessage) obj;
        int link = 1;
        OEFieldLong linkField = (OEFieldLong) message.findField(65377);
        if (linkField != null) {
          link = linkField.getInteger();
        }
        boolean isLinked = true;
        if (getLinked() == 0 || (getLinked() != 1 && getLinked() != link)) {
          isLinked = false;
        }
        if (isLinked || cameFromUs(source)) {
          switch (message.getID()) {
          case 61716:
            setAccountNumber(message);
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

  // return true if object originated from within this enviroment
  private boolean cameFromUs(Object source) {
    boolean fromUs = false;
    if (source instanceof OEAccountSearch) {
      Object owner = ((OEAccountSearch) source).getOwner();
      fromUs = owner == this;
    }
    return fromUs;
  }

  /**
   * Runs under the superclass semaphore. loggedIn is set before loadLayout so the parked layout
   * goes through loadTheLayout rather than being stored again. Failures are printed and leave
   * loggedIn as it was when doInit throws first.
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
   * Works on a copy of the message. Before login every message goes to the reader. After login,
   * IDs 61712, 61765 and 61717 are handled by the order tracking frame, the execution tracking
   * frame and the change dialog, and are not passed to the reader.
   */
  public void handleMessage(OEMessageReceivedEvent e) {
    if (loggedIn) {
      OEMessage message = e.getMessage().copy();

      switch (message.getID()) {
      case 61712:
        orderTrackingFrame.setViewFont(mainView.getFont());
        orderTrackingFrame.show(message);
        return;

      case 61765:
        executionTrackingFrame.show(message);
        return;

      case 61717:
        handleChangeParent(message);
        return; // not you
      }
    }

    if (reader != null) {
      reader.handleMessage(e);
    }
  }

  /**
   * Option-strategy messages open nothing. Options get OptionChangeDialog. Futures and stock
   * tickets take their focus field from field 84 (default 22) and delete field 84 so the ticket
   * does not see it again. For example, field 84 holding 31 focuses field 31.
   */
  protected void handleChangeParentLater(OEMessage message) {
    ILFrame frame = this;
    if (!message.isOptionStrategy()) {
      if (isOption(message)) {
        new OptionChangeDialog(frame.getFrame(), message);
      } else if (isFutures(message)) {
        int focusFieldID = 22;
        OEField focusField = message.findField(84);
        // find the field that the user has selected to modify from a drop down list
        // lets get the ID (from the tag) so we can set the focus to the appropriate field
        // when this dialog is displayed.
        if (focusField instanceof OEFieldLong) {
          focusFieldID = ((OEFieldLong) focusField).getInteger();
          message.deleteField(84); // that field is now used
        }

        try {
          FuturesChangeOrderDialog futuresDialog =
              new FuturesChangeOrderDialog(frame.getFrame(), null, new FuturesChangeOrderTicket(this, message, focusFieldID),
                  Dialog.ModalityType.DOCUMENT_MODAL);

          if (futuresDialog != null) {
            futuresDialog.pack();
            futuresDialog.setDefaultLocation(frame.getFrame());
          }
          futuresDialog.initDefaultButtons();
          futuresDialog.setVisible(true);
        } catch (Exception ex) {
          StringOut.println("Error creating Futures Change Order dialog.");
          StringOut.printException(ex);
        }

      } else { // stock change ticket
        int focusFieldID = 22;
        OEField focusField = message.findField(84);
        // we need to specify a focus field only when this change dialog is displayed.
        // if the focus field is null we can assume push the focus specified by the tag.
        // we only have one instance of this tag at any time and if it exists it will
        // probably be different than the previous message.
        if (focusField instanceof OEFieldLong) {
          focusFieldID = ((OEFieldLong) focusField).getInteger();
          message.deleteField(84); // that field is now used
        }

        try {
          StockChangeTicketDialog changeDialog =
              new StockChangeTicketDialog(frame.getFrame(), null,
                  StockChangeTicket.createStockChangeOrderTicket(this, message, focusFieldID), Dialog.ModalityType.DOCUMENT_MODAL);
          changeDialog.pack();
          changeDialog.setDefaultLocation(frame.getFrame());
          changeDialog.setVisible(true);

        } catch (Exception eParent) {
          StringOut.println("Change Dialog not able to be implemented.");
          StringOut.printException(eParent);
        }
      }
    }
  }

  /**
   * Defers the dialog through InvokeMessageLater so it is built outside the calling thread.
   */
  protected void handleChangeParent(OEMessage message) {
    new InvokeMessageLater(message) {
      public void run() {
        handleChangeParentLater(getMessage());
      }
    }.invoke();
  }

  /**
   * The service value is cast to String, so a non-string service throws ClassCastException. A
   * global defaults change re-syncs local defaults, title, percent menu and grid, then re-requests
   * order data.
   */
  public void handleServiceMessage(OEServiceChangedEvent e) {
    String service = (String) e.getService();
    if (service.equalsIgnoreCase("global.defaults.changed")) {
      updateLocalDefaultsWithGlobalDefaults();
      updateTitle(); // handle currency change
      if (openPosView != null) {
        openPosView.setPercentMenuText(defaults); // update the percent menu for pulldown
      }
      gridTable.update();
      requestOrderData();
    } else if (service.equalsIgnoreCase("DEBUG.show.message.store")) {
      dumpServerStore();
    }
  }

  /**
   * Copies the close-position percentages and both currency keys from the global defaults into
   * this frame's clone; the other local settings are left alone.
   */
  public void updateLocalDefaultsWithGlobalDefaults() {
    OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
    updateClosedPercentMenuDefaults(globalDefaults);

    // get and up currency settings
    if (globalDefaults != null) {
      String valueStr = globalDefaults.getProperty(null, "oe.currency.string.id");
      defaults.setProperty(null, "oe.currency.string.id", valueStr);
      valueStr = globalDefaults.getProperty(null, "oe.currency.boolean.use");
      defaults.setProperty(null, "oe.currency.boolean.use", valueStr);
    }

  }

  // sync up the percent ID's if the global ones have changed.
  protected void updateClosedPercentMenuDefaults(OrderEntryDefaults globalDefaults) {
    // Each of the four percentages is copied even when null, replacing the local value.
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
   * Applies visibility and both fonts from the given defaults to all four panels, then invalidate
   * and validate re-run the layout so shown or hidden panels take or give up space.
   */
  public void doActionPanels(OrderEntryDefaults defaults) {
    boolean showLeft = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.left");
    boolean showRight = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.right");
    boolean showTop = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.top");
    boolean showBottom = OEAccountPrefs.getDefaultBoolean(defaults, null, "account.view.action.show.bottom");

    Font actionFont =
        OEAccountPrefs.getDefaultFont(defaults, "account.view.action.font", "account.view.action.font.size",
            "account.view.action.font.style");
    Font actionListFont =
        OEAccountPrefs.getDefaultFont(defaults, "account.view.action.font.list", "account.view.action.font.list.size",
            "account.view.action.font.list.style");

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
   * All four panels are created and start hidden even when feature 19 is off; they are then just
   * not added to mainPanel, so later calls on them do not hit null.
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
    // set defaults
    doActionPanels(defaults);
  }

  public void initReader() throws Exception {
  }

  /**
   * A cancel from the login dialog is rethrown unchanged; a cancel flagged by the user during
   * launch is also raised as OEUserCancelException, and a failed connection becomes a plain
   * Exception.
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
   * The reader is created before authentication, so it exists even when login fails or is
   * cancelled; those exceptions are reported, and the menu bar is still built.
   */
  public void init() {
    try {
      reader = new OEHistoryReader(this, getFilter());
      authenticateToOEServer();
    } catch (OEUserCancelException oeuce) {
      Util.reportException(oeuce);
    } catch (Exception ex) {
      ex.printStackTrace();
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
   * Handles the shortcuts on key release: Ctrl+F opens the find-account action and Ctrl+R
   * refreshes the tree's account. Each consumes the event, so a handler that runs later sees it as
   * consumed, and then the release is passed on to the base listener's keyPressed.
   */
  public void initKeyListeners() {
    // add KeyListener here for accounts
    OEFrameKeyListener mmfkl = new OEFrameKeyListener() {
      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
        checkKeyEvent(e);
        super.keyPressed(e);
      }

      public void checkKeyEvent(KeyEvent e) {
        boolean consumed = e.isConsumed();
        if (!consumed) {
          switch (e.getKeyCode()) {
          case KeyEvent.VK_F: {
            if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
              e.consume();
              accountMenu.findAccountMenuActionPerformed();
            }
            break;
          }

          case KeyEvent.VK_R: {
            if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
              e.consume();
              if (treeView != null) {

                treeView.refreshAccount();

              }
            }
            break;
          }
          }
        }
      }
    };

    // TODO: add KL to individual panel components!

    addViewKeyListener(mmfkl);
  }

  /**
   * The question and the user's yes or no answer are printed to the log before acting; only yes
   * clears, and it clears getAccountNumber(), which is -1 when no account is set.
   */
  class ClearAccountActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String question = OrderEntryStrings.resourceHandler.getString("message.clear.account.verify");
      int returnValue =
          JOptionPane.showConfirmDialog(OEAccountTabbedFrameZ.this.self.getFrame(), question,
              OrderEntryStrings.resourceHandler.getString("message.title.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      // TODO: log
      StringOut.println(USER_VERIFICATION_PROMPT + question);
      StringOut.println(USER_VERIFICATION_RESPONSE + (returnValue == JOptionPane.YES_OPTION ? YES_STR : NO_STR));
      if (returnValue == JOptionPane.YES_OPTION) {
        OEServerConnection.clearAccount(getAccountNumber());
      }
    }
  }

  /**
   * Applies accountFont to the component and, recursively, to every child of each container.
   */
  private void changeComponentFont(Component component) {
    component.setFont(accountFont);

    if (component instanceof NGridTable) {
      // do this when we have a custom scrollbar
    }

    if (component instanceof Container) {
      Component[] components = ((Container) component).getComponents();
      for (int i = 0; i < components.length; i++) {
        changeComponentFont(components[i]);
      }
    }
  }

  /**
   * change font for this instance
   * 
   * @param newFont
   */
  protected void changeFont(Font newFont) {
    // A null font, for example from a cancelled dialog, leaves the current font in place.
    if (newFont != null) {
      accountFont = newFont;
      changeComponentFont(getContentPane());
    }
  }

  /**
   * Dispatches menu commands by comparing the action command text; commands that match none are
   * ignored.
   */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    if (cmd.equals(OEAccountMenu.MENU_ITEM_FONT)) {
      // The dialog calls back with itself as the source; it is disposed before the chosen font is
      // applied to the whole content pane.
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
    }

    else if (cmd.equals(OEAccountMenu.MENU_ITEM_PRINT)) {
      doPrintSelectedPanel();
    }

    else if (cmd.equals(OEAccountMenu.MENU_ITEM_EXPORT)) {
      Component comp = jtpAccountFrame.getSelectedComponent();
      if (comp instanceof OEAccountView) {
        ((OEAccountView) comp).export(ViewUtil.getRootView(comp));
      }

    } else if (cmd.equals(OEAccountMenu.MENU_ITEM_ADDENTRY)) {
      // The dialog is told the current account after initComponents; toFront is deferred to the
      // event queue so it runs after the show has been processed.
      OEAccountAddEntry oeAddEntry = new OEAccountAddEntry(getJFrame());
      try {
        oeAddEntry.initComponents();
        // Added this in so that it will know which account we currently on
        oeAddEntry.setAccount(getAccount());
        oeAddEntry.setVisible(true);
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            oeAddEntry.toFront();
          }
        });
      } catch (Exception e1) {
        StringOut.printException(e1);
        JOptionPane.showMessageDialog(getFrame(), e1.toString(),
            OrderEntryStrings.resourceHandler.getString("message.title.warning"), JOptionPane.WARNING_MESSAGE);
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
      } catch (Exception e1) {
      }
    } else if (cmd.equals(OEAccountMenu.MENU_ITEM_LOADDONEAWAY)) {
      // Built once and reused; each open passes the current account again before showing.
      if (oeLDoneAway == null) {
        oeLDoneAway = new OEAccountLoadAway(); // this will only be called once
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
   * Prints only a docked, selected tab together with the summary grid, under the view's name.
   */
  public void doPrintSelectedPanel() {
    Component comp = jtpAccountFrame.getSelectedComponent();
    if (comp instanceof OEAccountView) {
      OEAccountView view = (OEAccountView) comp;
      PDFPrint.instance().printOEAccountView(view.getTableView(), gridTable, view.getViewName(), true);
    }
  }

  /**
   * Snapshots the current column layout into fresh properties and opens the field-selection dialog
   * for all tab views, starting on the card of the view whose popup menu fired.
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
   * OK writes the dialog's choices into this frame's defaults, closes, and re-applies them to
   * every view; the make-default button does nothing here.
   */
  class MyColumnFieldsParentView extends ColumnFieldsParentView {
    public MyColumnFieldsParentView(OEFieldsView[] viewList, Properties defaults) {
      super(viewList, OEAccountTabbedFrameZ.this.getFrame(), defaults);
    }

    public void okButtonActionPerformed(ActionEvent e) {
      OrderEntryDefaults props = OEAccountTabbedFrameZ.this.getDefaults();
      saveDefaults(props);
      close();
      OEAccountTabbedFrameZ.this.setCurrentColumnLayout(props);
    }

    public void makeDefaultButtonActionPerformed(ActionEvent e) {

    }

    public void setDefaultCard(String viewID) {
      columnDefaults.setDefaultCard(viewID);
    }
  }

  /**
   * Opens the same dialog but with the summary grid added as an extra view, starting on the grid's
   * card.
   */
  class summaryMenuItemHandler implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      try {
        if (cmd.equals("Select Fields...")) {
          Properties defaults = new Properties();
          defaults = getCurrentColumnLayout(defaults);

          // The array has one spare slot; List.toArray fills the first slots and sets the slot
          // after the last element to null, which is then replaced by the grid.
          OEFieldsView[] viewList = tabViews.toArray(new OEFieldsView[tabViews.size() + 1]);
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
   * get values from default set and adjust dialog sizes and dividers
   * 
   * @param defaults
   */
  protected void getDefaultSizeAndDividers(OrderEntryDefaults defaults) {
    // Size and both dividers are read from defaults; doInit calls this only when no auto-load
    // layout is pending.
    String strValue = defaults.getProperty(null, "account.view.width");
    int width = USNumberFormatUtil.parseInt(strValue);
    strValue = defaults.getProperty(null, "account.view.height");
    int height = USNumberFormatUtil.parseInt(strValue);
    setSize(width, height);

    // tree view horizontal divider
    strValue = defaults.getProperty(null, "account.view.divider.tree"); // 2
    int value = USNumberFormatUtil.parseInt(strValue);
    splitPane2.setDividerLocation(value);

    // summary view vertical divider
    strValue = defaults.getProperty(null, "account.view.divider.summary"); // 1
    value = USNumberFormatUtil.parseInt(strValue);
    splitPane.setDividerLocation(value);
  }

  /**
   * Does nothing before doInit has run. After that, the login message goes to the tree and titles
   * are rebuilt; IDs 7 and 61701 clear loggedIn, 65 sets it, and any other ID leaves it unchanged.
   */
  public void doReInit(OEMessage loginMessage) {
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
        break;
      }
    }
  }

  /**
   * Builds the frame's components once. Within this method, defaults, colours and fonts come
   * first, then the six tab views, tree, tracking frames, summary grid and reader wiring, then the
   * split panes, tool bar, column layout, sizes, admin menu and action panels.
   */
  public void doInit(OEMessage loginMessage) {
    StringOut.println("doInit before synchronized (semaphore)");
    synchronized (semaphore) {

      if (self != null) {
        StringOut.println("doInit self != null");
        doReInit(loginMessage);
        return;
      }
      self = this;

      try {
        // A cloned copy, so edits here do not change the global settings. If cloning fails, a
        // fresh default set is used and accountFont keeps whatever value it had.
        defaults = OESettingsData.getClonedDefaults();
        accountFont = getDefaultFont(defaults);
      } catch (Exception e) {
        defaults = new OrderEntryDefaults();
        StringOut.println("unable to read user settings - using default set");
        e.printStackTrace();
      }
      // This window always shows every tab (the tool bar's Show items start checked), but the
      // orders pending, trade history and open positions views it shares with Account+ act only
      // while their show preference is on; a missing one is taken as on, as Account+ writes it.
      for (String showKey : new String[] { OrderEntryDefaults.ACCOUNT_SHOW_PENDING, OrderEntryDefaults.ACCOUNT_SHOW_HISTORY,
          OrderEntryDefaults.ACCOUNT_SHOW_OPEN_POS }) {
        if (defaults.getProperty(null, showKey) == null) {
          defaults.setProperty(null, showKey, "true");
        }
      }
      // Parsed before the views are built, so the log view is created with its status filter.
      List<Integer> statusIDs = parseStatus(defaults.getProperty(null, "oe.key.order.entry.log"));
      setHistoryRange(defaults); // default in the date filter
      setNumericFormat(defaults); // set thousand and decimal numeric conversions
      Currencies.setSystemCurrency(defaults); // set the default global currency. ATTENTION: this is a static call... it will affect all instances

      // this is necessary in case we had an auto-load layout with regard to currencies
      String title = OrderEntryStrings.resourceHandler.getString("label.account.title");
      Object[] parameters = { OrderEntryStrings.EMPTY_STRING };
      setTitle(MessageFormat.format(title, parameters));

      // color stuff
      loadColorStuff(defaults);

      // clear out anything in account views - reInit case
      for (OEAccountView view : tabViews) {
        view.dispose();
      }
      tabViews.clear();

      // The views are created here; the list order below sets the tab order.
      pendingView = new OEPendingView(this, getFrameID());
      logView = new OELogViewZ(this, getFrameID(), statusIDs);
      averageView = new OEAverageViewZ(this, getFrameID());
      historyView = new OEHistoryView(this, getFrameID());
      historyView.setDefaults(accountFont, defaults);
      // position views
      openPosView = new OEOpenPositionsView(this);
      closPosView = new OEClosedPositionsView(this);
      summaryView = new OESummaryView(this);

      // Fixes the tab indexes used by every per-tab layout key: 0 log, 1 pending, 2 history, 3
      // open positions, 4 closed positions, 5 average. The summary view is not a tab.
      tabViews.add(logView);
      tabViews.add(pendingView);
      tabViews.add(historyView);
      tabViews.add(openPosView);
      tabViews.add(closPosView);
      tabViews.add(averageView);

      // notify the tabbed views of the defaults - others will only get notified if they
      // are torn
      for (OEAccountView accountView : tabViews) {
        accountView.setDefaults(accountFont, defaults);
      }
      summaryView.setFont(accountFont);
      // account tree - left side of UI
      treeView = new OEAccountTreeView(this);
      // execution tracking frame
      executionTrackingFrame = new OEExecutionTrackingFrame(getJFrame());
      executionTrackingFrame.setVisible(false);
      executionTrackingFrame.setFont(accountFont);

      // order tracking
      orderTrackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
      orderTrackingFrame.setVisible(false);
      orderTrackingFrame.setFont(accountFont);

      // summary header - list of buttons - totals value
      summaryHeader = new OESummaryHeaderView(this);
      summaryHeader.setSize(new Dimension(frameWidth, summaryHeaderHeight));

      // scrollpane for total / summary info
      List<OESummaryGridSavable> summaryGridVector = new Vector<OESummaryGridSavable>();
      summaryGridVector.add(summaryHeader);
      summaryGridVector.add(summaryView);

      // summary total table ( currently Positions )
      gridTable = new OESummaryNGridTable(summaryGridVector);
      gridTable.setFont(accountFont);
      gridTable.setNameWidth(105);
      gridTable.setTotalWidth(185);

      // The reader pushes each data kind to its views: history to log and average, pending orders
      // to pending, positions to open and closed, summaries to the grid, and executions to the
      // history view, which also reads the history producer.
      reader.addHistoryListener(logView);
      reader.addHistoryListener(averageView);
      reader.addPendingListener(pendingView);
      reader.addPositionListener(openPosView);
      reader.addPositionListener(closPosView);
      reader.addSummaryListener(gridTable);

      OEHistoryData dataProducer = reader.getHistoryDataProducer();
      historyView.setListOwner(dataProducer);
      reader.addExecutionHistoryListener(historyView);

      // The tab pane is also a drag source and drop target, so tabs can be dragged out into their
      // own windows.
      jtpAccountFrame = new MyJTabbedPane();
      // color stuff
      /*
       * this will inherit from the panel that we are in when a tabbed view has the focus
       * on it, it will get the bg color from the platform color scheme. If the account
       * color setting is changed, the bg will still be set accordingly.
       */
      jtpAccountFrame.setForeground(SystemColor.controlText);
      jtpAccountFrame.setTabPlacement(SwingConstants.BOTTOM);
      jtpAccountFrame.setFont(accountFont);
      jtpAccountFrame.setVisible(true);
      // add the views to the tabbed pane
      for (int i = 0; i < tabViews.size(); i++) {
        OEAccountView view = tabViews.get(i);
        jtpAccountFrame.addTab(view.getViewName(), view);
      }

      // status panel
      statusPanel = new JWindow();
      statusPanel.getContentPane().setLayout(new BorderLayout());
      JTextPane temp = new JTextPane();
      statusPanel.getContentPane().add(temp, BorderLayout.CENTER);
      statusPanel.setSize(new Dimension(400, 100));
      temp.setContentType("text/html");
      temp.setText("<html><center>Requesting data from server</html>");
      temp.setEnabled(false);
      temp.setEditable(false);
      temp.setFont(FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10)));

      summaryView.setBorder(BorderFactory.createEmptyBorder());

      // The grid scrolls vertically only.
      JScrollPane summaryScroll =
          new JScrollPane(gridTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

      // split summary / account interface pane
      splitPane = new MySplitPane(JSplitPane.VERTICAL_SPLIT, summaryScroll, jtpAccountFrame);
      // content panel - account interface / summary
      contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout());
      contentPanel.add(splitPane, BorderLayout.CENTER);

      // split tree view / content interface panel
      splitPane2 = new MySplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, contentPanel);
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(splitPane2, BorderLayout.CENTER);

      mainView.setLayout(new BorderLayout());
      mainView.add(mainPanel, BorderLayout.CENTER);

      setViewContainer(new ViewContainer());
      getViewContainer().setView(mainView);

      addToolbar();
      // add listener to account columns
      initColumnMenuItemListener();

      // set account columns order and width from loaded defaults
      setCurrentColumnLayout(defaults);

      // if the autoLoadLayout == null, this would be a totally new instance and we can set
      // the divider locations. BUT if we dont set them here, then its not a totally new
      // instance and if the layout is being loaded from a Platform thing
      // DO NOT set these dividers because they will override the values in the layout.

      if (autoLoadLayout == null || (autoLoadLayout != null && false == autoLoadLayout.autoLoad())) {
        getDefaultSizeAndDividers(defaults);
      }

      // The reader is told how to treat sells when no position exists, before any layout changes
      // that flag.
      reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));

      // intialize admin menu
      intAdminMenu();

      // initialize and load action panels
      createActionButtons(defaults);

      // Focus is requested once the whole frame is built.
      requestFocus();
    }
  }

  /**
   * Row colours come from the defaults; coloring the whole row defaults to true when the key is
   * absent.
   */
  protected void loadColorStuff(OrderEntryDefaults defaults) {// color stuff
    setRowFGColor(defaults.getFGRowColor());
    setRowBGColor(defaults.getBGRowColor());

    boolean colorWholeRow = defaults.getBooleanProperty(null, "account.view.colorWholeRow", true);
    setColorWholeRow(colorWholeRow);
  }

  /**
   * this is done in case the defaults change -- we should have a set of defaults for each
   * view.
   */
  protected void notifyViewsOfDefaultsChange(OrderEntryDefaults defaults) {
    // Only the six tab views are notified; the summary view and grid keep their settings.
    for (OEAccountView accountView : tabViews) {
      accountView.setDefaults(accountFont, defaults);
    }
  }

  /**
   * The summary view refreshes before the tab views.
   */
  protected void notifyViewsOfRefresh() {
    // notify summary and tab views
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

  // color stuff
  public void setRowFGColor(Color fgColor) {
    rowFGColor = fgColor;
  }

  public Color getRowFGColor() {
    return rowFGColor;
  }

  public void setRowBGColor(Color bgColor) {
    rowBGColor = bgColor;
  }

  public Color getRowBGColor() {
    return rowBGColor;
  }

  /**
   * Reads the global defaults rather than this frame's clone, with true as the value when unset.
   */
  protected void loadColorWholeRow() {
    boolean colorWholeRow = true;
    OrderEntryDefaults defaults = OESettingsData.getDefaults();
    String tempString = defaults.getProperty(null, "account.view.colorWholeRow");
    if (tempString != null) {
      colorWholeRow = Boolean.valueOf(tempString).booleanValue();
    }
    setColorWholeRow(colorWholeRow);
  }

  public void setColorWholeRow(boolean colorRow) {
    colorWholeRow = colorRow;
  }

  public boolean getColorWholeRow() {
    return colorWholeRow;
  }

  /**
   * add toolbar to the frame
   */
  protected void addToolbar() {
    // Visibility follows toolBarVisible, which toggleToolBar keeps in step.
    toolBar = new OEAccountToolBar(mainView, null);
    toolBar.setVisible(toolBarVisible);
    mainView.add(toolBar, BorderLayout.NORTH);
    toolBar.requestSymbolTextFocus();
  }

  public void dispose() {
    if (toolBar != null) {
      // The tool bar is cleaned up before the superclass disposes the window.
      toolBar.cleanup(true);
    }
    super.dispose();
  }

  /**
   * Finds a view's position in the tab pane by view ID; returns -1 when the view is torn off.
   */
  private int getTabIndex(OEAccountView view) {
    int returnIndex = -1;
    for (int i = 0; i < jtpAccountFrame.getTabCount(); i++) {
      Component comp = jtpAccountFrame.getComponentAt(i);
      if (comp instanceof OEAccountView) {
        OEAccountView tabView = (OEAccountView) comp;
        if (tabView.getViewID().equals(view.getViewID())) {
          returnIndex = i;
          break;
        }
      }
    }
    return returnIndex;
  }

  /**
   * Ignores the passed index and inserts just after the nearest earlier view in tabViews that is
   * still docked. For example, with order log, pending, history and pending torn off, re-docking
   * history checks pending (-1), then log (0), and inserts at 1. With no earlier docked view the
   * search ends at -1 and ++index gives 0. An out-of-range insert falls back to appending.
   */
  protected void doAddTab(OEAccountView view, int index) {
    int indx = tabViews.indexOf(view);
    --indx;
    if (indx >= 0) {
      while (indx >= 0) {
        Object precedingView = tabViews.get(indx);
        index = getTabIndex((OEAccountView) precedingView);
        if (index >= 0) {
          break;
        }
        --indx;
      }
      ++index;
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
   * Lock state is copied to each torn frame and its WindowManager registration is switched to
   * match.
   */
  public void setIsLockedWindow(boolean locked) {
    super.setIsLockedWindow(locked);
    for (OEAccountViewFrame entry : tornViews) {
      MainFrame frame = entry;
      frame.setIsLockedWindow(locked);
      if (locked) {
        WindowManager.getInstance().registerLockedFrame(frame);
      } else {
        WindowManager.getInstance().unregisterLockedFrame(frame);
      }
    }
  }

  /**
   * The new window remembers its tab index for re-docking, takes the drop point as its location,
   * and is registered as locked or unlocked to match this frame.
   */
  private void doTearOff(Component comp, int index, Point point) {
    OEAccountViewFrame viewFrame = new OEAccountViewFrame((OEAccountView) comp, index);
    viewFrame.addWindowListener(new TornWindowListener(viewFrame));
    tornViews.add(viewFrame);

    viewFrame.setLocation(point);
    viewFrame.setTitle(viewFrame.getView().getViewName() + ":" + getTitle());
    viewFrame.setVisible(true);

    if (getIsLockedWindow()) {
      WindowManager.getInstance().registerLockedFrame(viewFrame);
    } else {
      WindowManager.getInstance().registerFrame(viewFrame);
    }
  }

  /**
   * Stops the reader first so no updates reach views being disposed. Then it closes torn frames
   * (each posting ClosedWindow), disposes and clears the views and frames, hides this frame and
   * removes its listeners, and finally cleans up the action panels.
   */
  public void deInit() {
    // clear up history reader
    reader.deInit();

    // tabbed frames
    for (int i = 0; i < tornViews.size(); i++) {
      Object obj = tornViews.get(i);
      if (obj instanceof OEAccountViewFrame) {
        OEAccountViewFrame viewFrame = (OEAccountViewFrame) obj;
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

    if (executionTrackingFrame != null) {
      executionTrackingFrame.dispose();
      executionTrackingFrame = null;
    }

    if (orderTrackingFrame != null) {
      orderTrackingFrame.dispose();
      orderTrackingFrame = null;
    }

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

  /**
   * Hides the frame, announces its close through the event registry, and removes its listeners.
   */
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
   * Torn-off views show and hide together with this frame.
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);

    int numWindows = tornViews.size();
    for (int x = 0; x < numWindows; x++) {
      Object obj = tornViews.get(x);
      if (obj instanceof MainFrame) {
        MainFrame frame = (MainFrame) obj;
        frame.setVisible(visible);
      }
    }
  }

  /**
   * The holder object itself serves as the lock for the flag.
   */
  public void setRequestTornViewsVisible(boolean visible) {
    synchronized (requestTornViewsVisible) {
      requestTornViewsVisible.setTornViewsVisible(visible);
    }
  }

  /**
   * sets frame link status
   */
  class viewItemListener implements ItemListener {
    /**
     * Link window sets 1 (link to any window) when checked and 0 otherwise. Link account sets the
     * flag and records it under "oe.key.account.linking" in defaults.
     */
    public void itemStateChanged(ItemEvent e) {
      Object obj = e.getSource();
      if (obj instanceof JCheckBoxMenuItem) {
        JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) obj;
        if (menuItem.getActionCommand().equals(OEAccountMenu.MENU_ITEM_LINK_WINDOW)) {
          // 0 = off, 1 = link to any window, 2..NLINK = link to specific window
          int linked = 0;
          if (menuItem.isSelected()) {
            linked = 1;
          }
          OEAccountTabbedFrameZ.this.setLinked(linked);
        } else if (menuItem.getActionCommand().equals(OEAccountMenu.MENU_ITEM_LINK_ACCOUNT)) {
          OEAccountTabbedFrameZ.this.setAccountLinked(menuItem.isSelected());
          OEAccountTabbedFrameZ.this.defaults.setProperty(null, "oe.key.account.linking", (menuItem.isSelected() ? "true" : "false"));
        }
      }
    }
  }

  /**
   * Dividers move on release rather than while dragging, can be collapsed with one click, and are
   * 8 pixels wide.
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

  public void setLinkedSymbolName(String linkedSymbolName) {
    // Ignored while linkSet is false; otherwise the search criteria's tool bar symbol and the tool
    // bar text are updated together.
    if (linkSet) {
      this.linkedSymbolName = linkedSymbolName;
      // keep the symbol field on the OESearchCriteria in sync with the linked symbol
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
    // summaryHeader is created in doInit, so this needs init to have run.
    summaryHeader.putSummary(message);
  }

  /**
   * inner class for dragging tabbed panes
   */
  private class MyJTabbedPane extends NTabbedPane implements DropTargetListener, DragSourceListener, DragGestureListener, Transferable {
    /**
     * A JVM-local object flavor; drops are matched on its presentable name "Account.tab", not on
     * its MIME type.
     */
    public final DataFlavor TAB_VIEW_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Account.tab");
    DataFlavor flavors[] = { TAB_VIEW_FLAVOR };

    public MyJTabbedPane() {
      DragSource dragSource = DragSource.getDefaultDragSource();
      dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
      DropTarget dropTarget = new DropTarget(this, this);
      dropTarget.setDefaultActions(DnDConstants.ACTION_MOVE);
    }

    /**
     * Shows the move-drop cursor while the pointer is away from the tab headers and the no-drop
     * cursor while over one.
     */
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
    };

    public void dragExit(DragSourceEvent dse) {
      if (isScreenLocationAcceptable(dse.getLocation())) {
        dse.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
      } else {
        dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
      }
    }

    /**
     * Tears off the selected tab when the drag ends away from the headers. In an MDI frame, the
     * screen point is shifted by the main frame's origin; for example, a drop at (900, 500) with
     * the frame at (100, 50) places the window at (800, 450).
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
      if (isScreenLocationAcceptable(dsde.getLocation())) {
        int index = jtpAccountFrame.getSelectedIndex();
        if (index >= 0) {
          Component comp = jtpAccountFrame.getComponentAt(index);
          if (comp instanceof OEAccountView) {
            jtpAccountFrame.remove(comp);

            Point newLocation = dsde.getLocation();

            // MDI Frame case: location is relative to the main frame
            if (isMDIFrame()) {
              // null cases can occur, so defend against them
              JFrame mainFrame = ILFrame.getMainFrame();
              if (mainFrame != null) {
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
     * convertPointFromScreen changes the given point in place to pane coordinates; any
     * non-negative tab index means the point is over a header, which is not acceptable.
     */
    private boolean isScreenLocationAcceptable(Point point) {
      boolean isAcceptable = true;
      SwingUtilities.convertPointFromScreen(point, this);
      int tabIndex = getTabAtPoint(point);
      if (tabIndex >= 0) {
        isAcceptable = false;
      }
      return isAcceptable;
    }

    public void dragGestureRecognized(DragGestureEvent event) {
      // Starts the drag with the platform default cursor and this pane as both the transferred
      // data and the source listener.
      event.startDrag(null, this, this);
    }

    public DataFlavor[] getTransferDataFlavors() {
      return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
      // Every flavor is reported as supported, and the data handed over is the pane itself.
      return true;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      return this;
    }

    public void dragEnter(DropTargetDragEvent dtde) {
      // Accepts drags only when the offered flavors include one with the tab flavor's presentable
      // name.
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

    ;

    public void dragExit(DropTargetEvent dte) {
    }

    ;

    public void drop(DropTargetDropEvent dtde) {

      // An unacceptable drop is rejected; an acceptable one is neither accepted nor rejected here,
      // because the tear-off happens on the source side in dragDropEnd.
      if (!isDropAcceptable(dtde)) {
        dtde.rejectDrop();
      }

    }

    public boolean isDragAcceptable(DropTargetDragEvent e) {
      // Get the type of object being transferred and determine
      // whether it is appropriate.
      if (e.isDataFlavorSupported(TAB_VIEW_FLAVOR)) {
        return isFlavorAcceptable(e.getCurrentDataFlavorsAsList(), TAB_VIEW_FLAVOR);
      } else {
        return false; // Return false instead of allowing inherited behavior
      }
    }

    public boolean isDropAcceptable(DropTargetDropEvent e) {
      // Check the drop action
      if ((e.getDropAction() & DnDConstants.ACTION_MOVE) == 0) {
        return false;
      }
      if (e.isDataFlavorSupported(TAB_VIEW_FLAVOR)) {
        return isFlavorAcceptable(e.getCurrentDataFlavorsAsList(), TAB_VIEW_FLAVOR);
      } else {
        return false; // Return false instead of allowing inherited behavior
      }
    }

    /**
     * Matches by human-presentable name, so any flavor named "Account.tab" qualifies whatever its
     * MIME type.
     */
    private boolean isFlavorAcceptable(List<DataFlavor> dataFlavorsList, DataFlavor flavor) {
      boolean acceptFlavor = false;

      for (int i = 0; i < dataFlavorsList.size(); i++) {
        Object obj = dataFlavorsList.get(i);
        if (obj instanceof DataFlavor) {
          DataFlavor dataFlavor = (DataFlavor) obj;
          if (dataFlavor.getHumanPresentableName().equals(flavor.getHumanPresentableName())) {
            acceptFlavor = true;
            break;
          }
        }
      }
      return acceptFlavor;
    }
  }

  /**
   * inner class for tracking the close of tornOut tabs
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

  protected void setHistoryPrefs(OrderEntryDefaults defaults) {
    // The reader's history producer gets the overnight, done-away and group-by flags; a null
    // defaults does nothing.
    if (defaults != null) {
      boolean showOverNightOnly = isShowPositionsOnly(defaults);
      boolean showDoneAwayOnly = isShowDoneAwayOnly(defaults);
      boolean keySymbolSideDest = isKeySymbolSideDest(defaults);
      OEHistoryData historyData = reader.getHistoryDataProducer();
      historyData.setDefaults(showOverNightOnly, showDoneAwayOnly, keySymbolSideDest);
    }
  }

  /**
   * These four helpers each return false when defaults is null or the key is unset.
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

  protected boolean isTreatSellAsShort(OrderEntryDefaults defaults) {
    boolean returnBool = false;
    if (defaults != null) {
      returnBool = defaults.getBooleanProperty(null, "position.view.treat.sell.without.as.short", false);
    }
    return returnBool;
  }

  /**
   * Collects export settings from the tab views, skipping views that have none, so preferences can
   * edit them.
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

  protected void updateAutoExportSettings(OrderEntryDefaults defaults) {
    // Settings are matched to views by ID; settings whose ID matches no view are skipped.
    List<AutoExportSettings> AutoExportSettingsList = defaults.getAutoExportSettings();

    for (AutoExportSettings settings : AutoExportSettingsList) {
      OEAccountView view = getTabView(settings.getId());
      if (view != null) {
        view.setAutoExportSettings(settings);
      }
    }
  }

  public void doPreferences() {
    // The short forms open the preferences dialog with no preselected panel and a refresh flag of
    // true.
    doPreferences(null);
  }

  public void doPreferences(String defaultPanel) {
    doPreferences(defaultPanel, true);
  }

  public void doPreferences(String defaultPanel, boolean refreshAccount) {
    // Export settings are copied into defaults before the dialog opens, and getButtonAction is
    // read once setVisible returns. Only action 1 applies the changes to colours, history, font,
    // date range, panels, views, reader, percent menu, log filter and export settings. A data
    // refresh and title update follow whichever button was used.
    OEAccountPrefs oeDefaults = new OEAccountPrefs(this);
    try {

      defaults.setAutoExportSettings(getAutoExportSettingsList());
      oeDefaults.initComponents(defaults);
      oeDefaults.selectPanel(defaultPanel);
      SettingsDialog aDialog = new SettingsDialog(getJFrame(), getContentPane(), oeDefaults);
      aDialog.setVisible(true);

      // semantics for Settings ( or any other dialog ) has changed so have to check for
      // before or after messages
      if (oeDefaults.getButtonAction() == 1) {

        oeDefaults.saveDefaults(defaults);
        loadColorStuff(defaults);

        // sync up the current history prefs
        setHistoryPrefs(defaults);

        changeFont(getDefaultFont(defaults));
        setHistoryRange(defaults); // default in the date filter
        doActionPanels(defaults);
        notifyViewsOfDefaultsChange(defaults);
        reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));

        if (openPosView != null) {
          openPosView.setPercentMenuText(defaults); // update the percent menu for pulldown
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
      oeDefaults.dispose(); // causes cleanup
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void refreshAccount() {
    // Row selections are cleared before the tree re-requests the account.
    clearRowSelections();
    treeView.refreshAccount();
  }

  public void toggleToolBar() {
    // Without a tool bar, the remembered visibility becomes false.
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
   * Holds the torn-view visibility request and doubles as its lock in setRequestTornViewsVisible.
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

  public void requestOrderData() {
    reader.requestOrderData();
  }

  public void requestOrderData(Processor processor) {
    reader.requestOrderData(processor);
  }

  public void requestOrderDataSynchronous(Processor processor) {
    reader.requestOrderDataSynchronous(processor);
  }

  public Object processObject(Object object) {
    // Objects handed to this frame as a Processor are passed straight to the reader.
    return reader.processObject(object); // to history data listner
  }

  public void logonDone(LogonDoneEvent event) {
    // Runs the dispatch through InvokeMessageLater and waits for it. IDs 7 and 61701 reinitialise,
    // 65 builds the components, 47 restores the default cursor, 55 shows the wait cursor, and
    // other IDs are ignored.
    if (event != null) {
      OEMessage message = event.getOrderMessage();

      if (message != null) {
        new InvokeMessageLater(message) { // protect synchronization

          public void run() {
            OEMessage message = getMessage();

            switch (message.getID()) {
            case 7:
            case 61701:
              // keep view active on auto-time out
              doReInit(getMessage());
              break;

            case 65:
              StringOut.println("OEAccount tabbed frame: logon done, initing components");
              initComponents(getMessage());
              break;

            case 47:
              OEAccountTabbedFrameZ.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
              break;

            case 55:
              OEAccountTabbedFrameZ.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
              break;
            default:
              break;
            }
          }
        }.invokeAndWait(false); // must wait for protection
      }
    }
  }

  public void dataUpdate(OEDataUpdateEvent updateEvent) {
    // Only logon-done updates are acted on; other data updates are ignored.
    if (updateEvent instanceof LogonDoneEvent) {
      logonDone((LogonDoneEvent) updateEvent);
    }
  }

  public void windowClosing(WindowEvent e) {
    // Logs the decremented static count before the superclass handles the close.
    --instanceCount;
    StringOut.println("account window closed " + instanceCount + " instance(s) open");
    super.windowClosing(e);
  }

  public void windowClosed(WindowEvent e) {
  }

  public OEHistoryReader getReader() {
    return reader;
  }

  // serializes summary data in the account
  public void exportSummaryValues(String fileName) {
    gridTable.exportSummaryValues(fileName);
  }

  @Override
  public boolean displayReadOnlyAccounts() {
    // This frame lists read-only accounts in its tree.
    return true;
  }

  @Override
  public void setInitialFocus() {
    // setInitialFocus to toolbar
    toolBar.requestSymbolTextFocus();
  }

  // tree events - supplied for interface compliance
  public void addAccountList(String key, Collection<String> list) {}

  /**
   * The tree's list events are accepted and ignored here.
   */
  public void removeAcountList(String key, Collection<String> list) {}


}
