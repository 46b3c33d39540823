package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.data.oe.connection.SettingsDataHelper;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.oe.preferences.OEAccountPrefs;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.util.ViewMap;

@SuppressWarnings({"SerializableHasSerializationMethods"})
public class OEAccountTabbedFrame
        extends OEAccountFrame
        implements ActionListener, SymbolSettable, Processor, OEAccountActionFrame, LogonDoneListener, OEChangeParentOwner,
                   LinkButtonChangedListener, AccountsLayerPinnable, HasActiveSymbol {

  private static final class RootWindowPanels {

    RootWindow      root;
    TabWindow       tab;
    SplitWindow     split1;
    SplitWindow     split2;
    ViewMap         allMap;
    ViewMap         accounts;
  }

  private final AccountTabbedPaneChangeListener tabChangedListener    = new AccountTabbedPaneChangeListener();

  private final ArrayList<OEAccountView>        viewsInLayoutOrder    = new ArrayList<>();

  private final AccountModelHandler             accountListener       = new AccountModelHandler();

  private       OEOpenPositionsView             openPosView;

  private       OEClosedPositionsView           closPosView;

  private       OEPendingView                   pendingView;

  private       OEAverageView                   averageView;

  private       OELogView                       logView;

  private       OESummaryView                   summaryView;

  private       OEHistoryView                   historyView;

  private       OESummaryHeaderView             summaryHeader;

  private       OESummaryNGridTable             gridTable;

  private       JPanel                          prefsPanel;

  private       OEAccountTabbedView             mainView              = new OEAccountTabbedView(this);

  private       JPanel                          mainPanel             = new JPanel();

  private       OEAccountToolBar                toolBar;

  private       RootWindow                      rootWindow;

  private       TabWindow                       tabWindow;

  private       SplitWindow                     splitPane;

  private       SplitWindow                     splitPane2;

  private       AutoLoadLayoutData              autoLoadLayout        = null;

  private       OEAccountTabbedFrame            self                  = null;

  private       OrderEntryDefaults              defaults              = null;

  private       OEHistoryReaderX                reader;

  private       OEAccountViewAnalyticsListener  analyticsListener;

  private       OEAccountMenu                   accountMenu;

  private       ViewMap                         viewMapAll            = new ViewMap();

  private       List<OEAccountView>             tabViews              = new ArrayList<>();

  private       ViewMap                         accountViews          = new ViewMap();

  private       AccountModel                    accountModel          = new AccountModel();

  private       AccountsLayerUI                 accountsLayerUI;

  private       boolean                         cycleQtyToOrder       = false;

  private       boolean                         cycleContraSideToOrder= false;

  private       boolean                         cycleRefIdToOrder     = false;

  private       boolean                         cycleAcctToOrder      = false;

  private       boolean                         loggedIn              = false;

  private       boolean                         summaryTabShown       = true;

  // Runs once per frame, guarded by self under semaphore. A later call only refreshes through
  // doReInit, and only when a logon message is passed; a null message makes it do nothing.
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
      // Set before the build-up below, so a re-entrant or later call takes the early-return branch
      // above.
      self = this;

      try {
        // If the stored settings cannot be read, a fresh OrderEntryDefaults is used, so everything
        // below still has a non-null defaults object.
        defaults = OESettingsData.getClonedDefaults();
      } catch (Exception e2) {
        defaults = new OrderEntryDefaults();
        StringOut.println("unable to read user settings - using default set");
        e2.printStackTrace();
      }

      defaults.putAccountFont(accountFont);

      // Parsed before the views are built because the OELogView constructor takes the status
      // filter.
      List<Integer> statusIDs;
      {
        String logStateListString = defaults.getProperty(null, "oe.key.order.entry.log");
        statusIDs = parseStatus(logStateListString);
      }

      // With a server connection the summary views are built without a frame ID and the title uses
      // the plain account label; otherwise they are bound to this frame's ID.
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
      SummaryFields.initAllColumnIDs();
      SummaryFields.initBodyColumnfieldIDs();

      // This order (log, pending, history, open, closed, average) is the index order used by the
      // getAccountWindowColumn* methods. It stays that way unless a connected layout later
      // supplies its own order.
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
      SettingsData layoutData = SettingsDataHelper.getInstance().requestLayoutSettingsData(windowID + defaultLayoutID);
      if (layoutData == null) {
        layoutData = new SettingsData(1, windowID + defaultLayoutID);
      }

      // The run-once flag lives in the layout settings keyed by window ID plus default layout ID.
      // It is set before the loop, so the block never runs again for that key, even if no export
      // was switched off because the connection was down.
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

      // Runs after the auto-export pass, so each view receives its defaults with export settings
      // already adjusted.
      for (Object elementView : tabViews) {
        OEAccountView tabView = (OEAccountView) elementView;
        tabView.setDefaults(accountFont, defaults);
      }

      summaryView.setFont(accountFont);
      summaryHeader.setSize(new Dimension(400, 40));

      List<OESummaryGridSavable> summaryGridVector = new Vector<>();
      summaryGridVector.add(summaryHeader);
      summaryGridVector.add(summaryView);

      gridTable = new OESummaryNGridTable(summaryGridVector);
      gridTable.setFont(accountFont);
      gridTable.setNameWidth(105);
      gridTable.setTotalWidth(185);
      {
        ColorScheme cs = LAFSettings.getColorScheme();
        if (cs != null) {
          gridTable.setBackground(cs.getColor("BG"));
          gridTable.setForeground(cs.getColor("FG"));
        }
      }
      // The listener must exist before getFieldDefinitions is called, because that call is handed
      // the listener. Pending and history views get analytics both directly from the reader and
      // through this listener.
      analyticsListener = new OEAccountViewAnalyticsListener(reader);
      analyticsListener.addFieldUpdateListener(pendingView);
      analyticsListener.addFieldUpdateListener(historyView);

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
      accountsLayerUI = new AccountsLayerUI(accountModel);

      // createRootWindow fills a RootWindowPanels holder; its parts are copied into fields that
      // the tab, split and tear-out code below relies on.
      RootWindowPanels rwp = createRootWindow(new RootWindowPanels());
      rootWindow = rwp.root;
      Component comp2 = rootWindow.getTopLevelComponent();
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
      if (!isDockingFrame()) {
        setViewContainer(new ViewContainer());
      }
      getViewContainer().setView(mainView);

      addToolbar();
      loadSearchFilterViews(defaults);
      if (OEServerConnection.isConnected()) {
        initColumnMenuItemListener();
        setCurrentColumnLayout(defaults);
        intAdminMenu(getAccount());
      }
      if (summaryTabShown) {
        gridTable.setDefaultOrder(gridTable.getNameValuePairsOrder());
        gridTable.update();
      }

      // Default size and divider positions apply only when no layout is loaded automatically;
      // otherwise they would overwrite the loaded layout.
      if (autoLoadLayout == null || !autoLoadLayout.autoLoad()) {
        getDefaultSizeAndDividers(defaults);
      }

      reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));
      createActionButtons(defaults);

      accountModel.addAccountModelListener(accountListener);
      NeoAccountProvider accountProvider = new NeoAccountProvider();
      accountModel.setAccountProvider(accountProvider, false);

      // The JLayer takes mainPanel as its view, which moves mainPanel out of mainView. The layer
      // then becomes mainView's center component, with the accounts overlay drawn over the docking
      // area.
      JLayer<JComponent> layer = new JLayer<>(mainPanel);
      accountsLayerUI.setPinnedParent(this);
      accountsLayerUI.setView(mainView);
      layer.setUI(accountsLayerUI);
      accountsLayerUI.setPinned(true);
      accountsLayerUI.register(toolBar.getAccountSelect());
      // The account selector starts disabled once it is registered with the overlay.
      toolBar.getAccountSelect().setEnabled(false);
      mainView.add(layer, BorderLayout.CENTER);

      if (isSDIFrame()) {
        mainView.requestFocusInWindow();
      }

      closeShowViews(defaults);
      setQueryHints(defaults);

      if (OEServerConnection.isConnected()) {
        getViewOrderFromLayout();
        // An empty layout order keeps the default tabViews order set above.
        if (viewsInLayoutOrder.size() > 0) {
          tabViews.clear();
          tabViews.addAll(viewsInLayoutOrder);
        }

        // Fired by hand so the state that follows the selected tab matches the initial selection;
        // no real tab change has happened yet.
        tabChangedListener.stateChanged(new ChangeEvent(tabWindow));
      }
    } // synchronized
  }

  // Copies icons only when the docking top-level window has none. It takes this frame's icons
  // first and falls back to the program icons.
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
      // Only a button action of 1 saves the edited defaults and applies them. saveDefaults must
      // run first, since every step after it reads the updated defaults.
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
        // Keeps the user's tab order across the show/close changes just made by closeShowViews.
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

  @Override
  public void doPrintSelectedPanel() {
    OEAccountView accountView = getUserSelectedView("Print", getTabAccountViews(), guessSelectedView());
    if (accountView != null) {
      accountView.printAccountView(gridTable);
    }
  }

  public void doReInit(OEMessage logonMessage) {
    // logonMessage must not be null. IDs 7 and 61701 mark the frame logged out and clear the
    // summary, 65 marks it logged in, and any other ID changes only titles and the admin menu.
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

  public void dumpServerStore() {
    // Prints each cached item and returns it unchanged.
    Processor stringOutProcessor = object -> {
      StringOut.println((Object) object);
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

  // Print is always enabled. Only the log view gets its own print menu enabled: when closing, that
  // happens if it is the first docked view or the selected tab; otherwise, if viewName is its
  // name. Requires logView to be built.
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

  private void enableTearout() {
    for (int i = 0; i < accountViews.getViewCount(); i++) {
      net.infonode.docking.View view = accountViews.getView(i);
      // A failure on one view is logged so the remaining views still get updated.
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

  // Returns the first direct child that is a SplitWindow, or null; it does not search deeper.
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

  // Depth-first search for the first TabWindow not titled "Summary" or "Accounts", or null if
  // none. A skipped TabWindow is not searched further.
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

  @Override
  public OEMessageAccount getAccount() {
    // More than one subscribed account gives the combined query message; exactly one gives the
    // message of the first query account. With none, or with no query accounts, the result is
    // null.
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

  public OEMessageAccount getAccountForDisplay() {
    // A selected group takes precedence over the subscribed accounts.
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

  // index is a position in tabViews and must be in range. Example: widths 80, 120, 60 give
  // "80,120,60"; no widths give an empty string.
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

  // Same index rule as the column layout. Column IDs are joined with commas in their current
  // display order.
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

  // Format is "column:ascending", for example "2:true" for column 2 ascending. The result is empty
  // when there is no column model or no sort column (-1).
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
}
