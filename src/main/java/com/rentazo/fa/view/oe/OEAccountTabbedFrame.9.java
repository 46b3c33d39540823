package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.settings.ProfitAndLossSecurity;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.oe.renderers.BarGraphCellRenderer;
import com.rentazo.util.Processor;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.table.TableCellRenderer;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.TabWindow;

/**
 * Account frame that shows several account views as tabs in a docking TabWindow. Views can be torn
 * off into their own windows, which follow this frame's state and visibility.
 */
public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable, Processor,
    OEAccountActionFrame, LogonDoneListener, OEChangeParentOwner, LinkButtonChangedListener, AccountsLayerPinnable,
    HasActiveSymbol
{
  private OESummaryNGridTable gridTable;
  private OEOrderTrackingFrame orderTrackingFrame;
  private OEExecutionTrackingFrame executionTrackingFrame;
  private OEOrderTrackingFrame childTrackingFrame;
  private OEPendingView pendingView;
  private OEAverageView averageView;
  private OEClosedPositionsView closPosView;
  private OEHistoryView historyView;
  private OELogView logView;
  private OEOpenPositionsView openPosView;
  private OEAccountToolBar toolBar;
  private TabWindow tabWindow;
  private String linkedSymbolName = null;
  /**
   * Views that have been torn off into separate windows. saveTornViews writes them in this order.
   */
  private final List<OEAccountView> tornViews = new ArrayList<>();
  /**
   * Views indexed by tab position. The column layout, order, sort and renderer setters all address
   * views by this index.
   */
  private List<OEAccountView> tabViews = new ArrayList<>();
  private OrderEntryDefaults defaults = null;
  private OEHistoryReaderX reader;
  private AccountModel accountModel = new AccountModel();
  private AccountsLayerUI accountsLayerUI;
  /**
   * Row colouring applies to the whole row unless it is turned off.
   */
  private boolean colorWholeRow = true;
  private Color rowFGColor;
  private Color rowBGColor;
  private Point changeParentLastLocation;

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
    // Each status ID is followed by a comma, so IDs 2 and 5 are stored as "2,5,". The value is an
    // empty string when there is no log view or no filter. This key has a dot after name, while
    // every key below is appended to name directly.
    layout.put(name + ".account.log.status", statusBuff.toString());
    // This method and saveProfitAndLoss require defaults to be loaded already; a null defaults
    // throws here. Only saveViewNameSettings initializes it on demand.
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

  protected void saveProfitAndLoss(String name, SettingsData layout)
  {
    for(ProfitAndLossSecurity security : defaults.getProfitAndLossSecurities())
    {
      String id = security.getId();
      // The security id goes between the layout name and the key with no separator: name "L1" and
      // id "S" give "L1Saccount.view.pandl.last".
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
        // The suffix i is the position in tornViews. Null entries are skipped but still use up an
        // index, so the saved suffixes can have gaps.
        layout.put(layoutName.toString() + TORN_VIEW + i, view.getViewID());
      }
    }
  }

  protected void saveViewNameSettings(String layoutName, SettingsData layout)
  {
    if(defaults == null)
    {
      // The defaults are loaded before any view name is read. The views themselves must already
      // exist, because each saved name falls back to the current view name.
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

  @Override
  public void setAccount(OEMessage message)
  {
    // Only account messages change the queried accounts, but the reader receives every message.
    // The reader is null until it is set up.
    if(message instanceof OEMessageAccount)
    {
      accountModel.setQueryAccounts(this, (OEMessageAccount) message);
    }
    if(reader != null)
    {
      reader.setAccount(message);
    }
  }

  @Override
  public void setAccountLinked(boolean linked)
  {
    super.setAccountLinked(linked);
    // accountsLayerUI must be created before linking is changed.
    accountsLayerUI.setLinked(linked);
  }

  public void setAccountWindowColumnLayout(int index, String str)
  {
    List<Integer> widths = new Vector<>();
    // Non-numeric entries are dropped rather than kept as gaps. "100,x,80" gives [100, 80], so 80
    // goes to the second column. An out-of-range index throws from tabViews.get and is not caught.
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
    try
    {
      Object comp = tabViews.get(index);
      if(comp != null)
      {
        OEAccountView oeAccountView = (OEAccountView) comp;
        // The input must look like "3:true", meaning column 3 ascending. Without a colon nothing
        // changes. Any text other than "true" (ignoring case) sorts descending.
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
            // The table model is updated before the column model is notified, so the header change
            // is reported after the new sort is in place. When accountSortOff is set, the stored
            // sort is parsed and then ignored.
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
      // A bad index, number or cast is printed and swallowed, so a damaged layout string leaves
      // the previous sort in place.
      e.printStackTrace();
    }
  }

  public void setAccountWindowNewColumnOrder(int index, String str)
  {
    List<Object> order = new Vector<>();
    String[] orderStrings = str.split(",");
    for(String orderString : orderStrings)
    {
      try
      {
        // Unlike the width and order parsers, non-numeric entries are kept as strings, so "2,x,0"
        // gives [2, "x", 0].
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
            // Only bar-graph renderers take stored settings; other columns ignore theirs.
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

  public void setCurrentAccountTab(String tabIndex)
  {
    tabWindow.setSelectedTab(Util.parseInt(tabIndex));
  }

  @Override
  public void setCurrentColorScheme(final ColorScheme newCS)
  {
  }

  public void setCurrentColumnLayout(OrderEntryDefaults props)
  {
    // Every view loads its column defaults. A tab is selected only when a view ID equals
    // "default.tab"; the fallback "none" selects nothing.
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

  protected void setHistoryPrefs(OrderEntryDefaults defaults)
  {
    if(defaults != null)
    {
      boolean showOverNightOnly = isShowPositionsOnly(defaults);
      boolean showDoneAwayOnly = isShowDoneAwayOnly(defaults);
      boolean keySymbolSideDest = isKeySymbolSideDest(defaults);
      boolean originalOrderID = isOriginalOrderID(defaults);
      // History is set up for the original-order-ID choice before the reader gets its filters.
      // Nothing happens when defaults is null.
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

  public void setLinkedSymbolName(String linkedSymbolName)
  {
    // The symbol is taken only while linking is on. The search criteria are updated even before
    // the toolbar exists.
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

  private void setQueryHints(OrderEntryDefaults defaults)
  {
    boolean showSummary = defaults.getBooleanProperty(null, "account.view.show.summary", false);
    boolean showHistory = defaults.getBooleanProperty(null, "account.view.show.history", false);
    boolean showOpen = defaults.getBooleanProperty(null, "account.view.show.open.pos", false);
    boolean showClosed = defaults.getBooleanProperty(null, "account.view.show.closed.pos", false);
    boolean showAverage = defaults.getBooleanProperty(null, "account.view.show.average.prices", false);
    boolean showLog = defaults.getBooleanProperty(null, "account.view.show.order.log", false);

    // Only the reader is put into pending-only mode, and only when none of these six views is
    // shown. The pending view's own flag is not consulted. The reader must already exist.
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

  public void setSelectedComponent(TabWindow tabWindow, Component compIn)
  {
    // Only direct View children are checked, and the first match wins. With no match the current
    // selection is kept.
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

  private void setShowProperty(String viewName, boolean show)
  {
    OrderEntryDefaults defaults2 = getDefaults();
    String key = null;
    // The summary is matched by the toolbar's enum name and the other views by their current
    // names, checked in this order. An unmatched name writes nothing.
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
        // 0 is Frame.NORMAL, so restoring the frame also restores the torn-off windows and brings
        // them to the front. Tracking frames follow only while they are visible.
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
    // A null entry is skipped. An index outside tabViews throws to the caller.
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

  @Override
  public void setVisible(boolean visible)
  {
    if(!isDockingFrame())
    {
      // A non-docking frame is only told to change when its visibility actually differs; a docking
      // frame always passes the call on. Torn-off view windows are then matched to the same
      // visibility.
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
      // This only walks up to the outermost parent of the grid table and has no effect.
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
}
