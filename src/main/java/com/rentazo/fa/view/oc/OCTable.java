/*
 * A quote table that lists option contracts for one side of an option chain and is paired with an
 * opposite table through setOppositeTable. While column sync is on, column edits made here are
 * mirrored onto that opposite table, and also onto the quick access tables when the linked
 * component is an OCView. The opposite table's own events are blocked during the mirror so nothing
 * echoes back. Right-clicks build a context menu, unless click trading applies to the column under
 * the pointer. Ctrl+C copies the selected option's cycle string to the clipboard, and symbol
 * cycling goes through the toolbar found by walking up the parent frame. Column sync needs
 * setOppositeTable to be called first, because the opposite table is used without a null check.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.NBloombergConnection;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.qw.ChangeAllFieldEvent;
import com.rentazo.fa.event.qw.ChangeOneFieldEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.mls.MLSViewUtil;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyGenerator;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.rfq.RequestForQuoteUtils;
import com.rentazo.fa.view.qw.QWTable;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OCTable extends QWTable implements ActionListener {

  /**
   * Bound in the constructor to CopyOptionSymbolAction through the table's input and action maps,
   * under the key COPY_OPTION_ACTION.
   */
  private static final KeyStroke COPY_OPTION_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
  private static final String COPY_OPTION_ACTION = "copyOptionSymbolAction";

  Logger log = LoggerFactory.getLogger(OCTable.class);
  protected LinkedComponent linkedComponent;
  /**
   * The table on the other side of the chain that receives mirrored column changes; it must be set
   * before any sync happens.
   */
  protected OCTable oppositeTable;
  private boolean isColumnSync = true;
  private boolean isShowingQuickAccess = false;
  /**
   * Field IDs turned into the default columns by getDefaultFields; like the width array in
   * getDefaultColumnWidths, it has five entries.
   */
  private static int[] defaultOCFieldIDs = { 3852, 116, 35, 34, 3870 };
  /**
   * Passed to OptionStrategyGenerator when the popup is shown; it stays null until setOptionChain
   * is called.
   */
  OptionChain optionChain = null;
  /**
   * Passed as it stands to OptionStrategyGenerator.showPopUp; it may be null if it was never set.
   */
  private Supplier<CreateTargetDialog> createTargetDialogSupplier = null;

  // whether the popup also offers the option data menu
  private boolean showOptionDataMenu = Boolean.getBoolean("DebugOEMessages");

  /**
   * With showScrollBar false only the vertical bar is hidden, so the table can still scroll, while
   * the horizontal bar is always shown. Selection is limited to a single row.
   */
  public OCTable(boolean showScrollBar, LinkedComponent linkedComponent) {
    super(false, true, false, true, 0, null, false);
    this.linkedComponent = linkedComponent;
    setWindowID("OCF");
    this.setCanSort(false);
    JScrollPane scrollPane = getScrollpane();
    if (!showScrollBar) {
      //we need to not show the scrollbar but we still need to scroll
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }
    getScrollpane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    ListSelectionModel selectionModel = getTable().getSelectionModel();
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // filter fields should not be enabled unless the frame using the table
    // specifically asks for the capability
    super.setShowFilterFields(false);
    super.setDefaultFieldListID(3);
    this.getTable().addMouseListener(new OCTableMouseListener());
    JTable t = this.getTable();
    QuoteTableModel qtm = this.getModel();
    int c = qtm.findSymbolColumn();
    // A negative result means the model has no symbol column, and the width is left alone.
    if (c >= 0) {
      c = t.convertColumnIndexToModel(c);
      TableColumn tc = t.getColumnModel().getColumn(c);
      tc.setPreferredWidth(110);
    }
    // Every drag over the table and every drop onto it is rejected, and setDragEnabled(false)
    // stops drags from starting here, so rows can be neither dropped in nor dragged out.
    t.setDropTarget(new DropTarget(t, new DropTargetAdapter() {
      @Override
      public void drop(DropTargetDropEvent dtde) {
        dtde.rejectDrop();
      }

      @Override
      public void dragOver(DropTargetDragEvent dtde) {
        dtde.rejectDrag();
      }
    }));
    t.setDragEnabled(false);
    // Registers this table so that its ChangeOneFieldEvent and ChangeAllFieldEvent column events
    // reach actionPerformed, which mirrors them to the opposite table.
    this.addActionListener(this);

    // The no-argument getInputMap is the WHEN_FOCUSED map, so Ctrl+C copies only while the table
    // has keyboard focus.
    ActionMap amap = t.getActionMap();
    amap.put(COPY_OPTION_ACTION, new CopyOptionSymbolAction());
    InputMap imap = t.getInputMap();
    imap.put(COPY_OPTION_ACCELERATOR, COPY_OPTION_ACTION);
  }

  @Override
  public void cleanup(boolean stopThread) {
    // Clearing the link first makes every later instanceof OCView check false, so nothing more is
    // forwarded to the view once cleanup has started.
    linkedComponent = null;
    super.cleanup(stopThread);
  }

  @Override
  protected List<ILFieldID> getDefaultFields() {
    return FieldIDList.createFieldList(defaultOCFieldIDs);
  }

  @Override
  protected int[] getDefaultColumnWidths() {
    int[] defaultWidths = { 172, 51, 60, 60, 60 };
    return defaultWidths;
  }

  @Override
  public void setFont(Font inFont) {
    // Font changes go through setTableFont instead of the component's own font.
    setTableFont(inFont);
  }

  /**
   * Any index outside 0 to rowCount-1, including -1, clears the selection instead of reaching
   * setRowSelectionInterval; for example, with 5 rows, setSelectedRow(5) clears it.
   */
  public void setSelectedRow(int selectedRow) {
    if ((selectedRow >= 0) && (selectedRow < getTable().getRowCount())) {
      getTable().setRowSelectionInterval(selectedRow, selectedRow);
    } else {
      getTable().clearSelection();
    }
  }

  public int getSelectedRow() {
    return getTable().getSelectedRow();
  }

  public void addListSelectionListener(ListSelectionListener listener) {
    ListSelectionModel selectionModel = getTable().getSelectionModel();
    selectionModel.addListSelectionListener(listener);
  }

  public void removeListSelectionListener(ListSelectionListener listener) {
    ListSelectionModel selectionModel = getTable().getSelectionModel();
    selectionModel.removeListSelectionListener(listener);
  }

  @Override
  public int getLinked() {
    // Stays 0 when no toolbar can be found along the parent chain.
    int linkedValue = 0;

    // if the table is showing the quick access options table then always use
    // the
    // parent ILFrame of the main table instead of the quick access table.
    ToolBar tb = this.getToolBarToCheckLinking();
    if (tb != null) {
      linkedValue = tb.getLinked();
    }
    return (linkedValue);
  }

  /**
   * Walks from the parent ILFrame to its view container, then its view, then its toolbar, and
   * returns null as soon as any step is missing. In quick access mode, when this component has no
   * ILFrame parent, the lookup starts from the inner JTable instead.
   */
  protected ToolBar getToolBarToCheckLinking() {
    ToolBar toolBar = null;
    ILFrame parent = View.getParentILFrame(this);
    if (isShowingQuickAccess && parent == null) {
      parent = View.getParentILFrame(this.getTable());
    }
    if (parent != null) {
      ViewContainer vc = parent.getViewContainer();
      if (vc != null) {
        View parentView = vc.getView();
        if (parentView != null) {
          toolBar = parentView.getToolBar();
        }
      }
    }
    return toolBar;

  }

  /**
   * A null symbol does nothing. When Bloomberg is connected with options market data enabled, a
   * symbol on an exchange the master user isn't authorized for, and not yet subscribed through
   * Bloomberg, has its orphan option subscription renewed before the cycle. The cycle is sent only
   * for a non-empty subscribed symbol string.
   */
  @Override
  protected void cycleWindows(SymbolData sd) {
    if (sd != null) {

      if (UserDataImpl.isBloombergConnected()) {
        if (NBloombergConnection.isBloombergOptionsMDEnabled()) {
          if (!UserData.getMasterUser().isAuthorizedExchange(sd.getExchangeInt())) {
            if (!sd.isSubscribedThroughBloomberg()) {
              // We are primary set but not bloomberg set!
              // See if we need to subscribe
              UserData.getMasterUser().getPortfolio().renewOrphanOptionSubscription(sd);
            }
          }
        }
      }

      String cycleSymbolString = sd.getSubscribedSymbolString();
      if ((cycleSymbolString != null) && (cycleSymbolString.length() > 0)) {
        CycleEventManager.cycle(getToolBarToCheckLinking(), cycleSymbolString);
      }
    }
  }

  @Override
  protected void applyNewFIDs(List<ILFieldID> newFids) {
    // By default, field changes are also pushed to the opposite side.
    applyNewFIDs(newFids, true);
  }

  // Handles the column sync capability of OC outbound linkage
  protected void applyNewFIDs(List<ILFieldID> newFids, boolean applyToOtherSide) {
    // The mirrored call passes applyToOtherSide as false, so the opposite table doesn't push the
    // fields straight back and the two tables don't recurse into each other.
    super.applyNewFIDs(newFids);
    if (applyToOtherSide) {
      if (isColumnSync()) {
        getOppositeTable().applyNewFIDs(newFids, false);
        if (linkedComponent instanceof OCView) {
          ((OCView) linkedComponent).applyNewQuickAccessFIDs(newFids, this, getOppositeTable());
        }
      }
    }
  }

  /**
   * Calls the superclass directly, so the fields change on this table only, with no mirroring to
   * the opposite table or to the quick access tables.
   */
  protected void applyQuickAccessFIDs(List<ILFieldID> newFids) {
    super.applyNewFIDs(newFids);
  }

  /**
   * Returns null when no row is selected or when the model has no symbol at the selected row.
   */
  public String getCurrentSelectedSymbolString() {
    String selectedSymbolString = null;
    int selectedRow = this.getSelectedRow();
    if (selectedRow != -1) {
      SymbolData symbolData = this.getModel().getSymbolAt(selectedRow);
      if (symbolData != null) {
        selectedSymbolString = symbolData.getSubscribedSymbolString();
      }
    }
    return selectedSymbolString;
  }

  public OCTable getOppositeTable() {
    return oppositeTable;
  }

  public void setOppositeTable(OCTable oppositeTable) {
    this.oppositeTable = oppositeTable;
  }

  @Override
  public boolean getShowOptions() {
    return true;
  }

  /**
   * Mirrors column edits only while column sync is on. For a single-field event, ID 1 deletes the
   * column at fromIndex on the opposite table and ID 2 moves it from fromIndex to toIndex; other
   * IDs change nothing there but are still forwarded to an OCView. For a change to all fields, the
   * opposite table takes this table's widths for its own column IDs.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    StringOut.println("actionPerformed, evt= " + evt.toString());
    if (isColumnSync()) {
      if (evt instanceof ChangeOneFieldEvent) {
        ChangeOneFieldEvent cofe = (ChangeOneFieldEvent) evt;
        int eventID = cofe.getID();
        // The opposite table's column IDs and widths are captured before the change, so that
        // widths can be restored after a delete and handed unchanged to the quick access tables.
        List<ILFieldID> oldColumnIds = getOppositeTable().getModel().getColumnIDs();
        Map<String, Integer> oldColumnSizes = getOppositeTable().getColumnSizes(oldColumnIds);
        if (eventID == 1) {
          // Blocking action events on the opposite table keeps its own actionPerformed from
          // mirroring this change back onto this table.
          getOppositeTable().setActionEventsBlocked(true);
          getOppositeTable().deleteColumn(cofe.getFromIndex());
          // Column resizing may change if column is removed
          getOppositeTable().resizeColumns(oldColumnIds, oldColumnSizes);
          getOppositeTable().setActionEventsBlocked(false);
        } else if (eventID == 2) {
          getOppositeTable().setActionEventsBlocked(true);
          getOppositeTable().moveColumn(cofe.getFromIndex(), cofe.getToIndex());
          getOppositeTable().setActionEventsBlocked(false);
        }
        if (linkedComponent instanceof OCView) {
          ((OCView) linkedComponent).applyQuickTablesActionEvent(evt, oldColumnIds, oldColumnSizes, this,
              getOppositeTable());
        }
      } else if (evt instanceof ChangeAllFieldEvent) {
        List<ILFieldID> columnIds = getOppositeTable().getModel().getColumnIDs();
        // The widths are read from this table but looked up by the opposite table's column IDs, so
        // both sides end up with equal widths for each field.
        getOppositeTable().resizeColumns(columnIds, this.getColumnSizes(columnIds));
        // Only ID 1 of a change to all fields is forwarded to the quick access tables; the width
        // copy above runs for every ID.
        if (evt.getID() == 1) {
          if (linkedComponent instanceof OCView) {
            ((OCView) linkedComponent).applyQuickTablesActionEvent(evt, columnIds, this.getColumnSizes(columnIds),
                this, getOppositeTable());
          }
        }
      }
    }
  }

  public boolean isColumnSync() {
    return isColumnSync;
  }

  public void setColumnSync(boolean isColumnSync) {
    this.isColumnSync = isColumnSync;
  }

  public boolean isShowingQuickAccess() {
    return isShowingQuickAccess;
  }

  public void setShowingQuickAccess(boolean isShowingQuickAccess) {
    this.isShowingQuickAccess = isShowingQuickAccess;
  }

  /**
   * Always builds an OCQuoteTableModel, which the cast in setHideFutureOptionRows depends on.
   */
  @Override
  protected QuoteTableModel getQuoteTableModel(List<ILFieldID> inColumnIDs, boolean isEditable, String[] symbols,
      QWTable table) {
    return new OCQuoteTableModel(inColumnIDs, isEditable, symbols, table);
  }

  public void setHideFutureOptionRows(boolean hideRows) {
    ((OCQuoteTableModel) this.getModel()).setHideFutureOptionRows(hideRows);
  }

  public void setOptionChain(OptionChain optionChain) {
    this.optionChain = optionChain;
  }

  public void setCreateTargetDialogSupplier(Supplier<CreateTargetDialog> createTargetDialogSupplier) {
    this.createTargetDialogSupplier = createTargetDialogSupplier;
  }

  /**
   * Uses the header's preferred height, not its current on-screen height.
   */
  public int getTableHeaderHeight() {
    Dimension dim = getTable().getTableHeader().getPreferredSize();
    return dim.height;
  }

  /**
   * Both press and release call showPopup because, in Swing, the popup trigger arrives on press on
   * some platforms and on release on others.
   */
  class OCTableMouseListener extends MouseAdapter {

    @Override
    public void mousePressed(final MouseEvent e) {
      showPopup(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
      showPopup(e);
    }

    /**
     * If click trading is enabled and the column under the pointer is enabled for it for this
     * row's symbol, no menu is shown. Otherwise, on a popup trigger, the clicked row is selected
     * and a menu is built. It holds any Bloomberg on-demand subscribe entries, then any spread,
     * RFQ and MLS entries, and OptionStrategyGenerator shows it at the click point.
     */
    private void showPopup(final MouseEvent e) {

      final int row = getTable().rowAtPoint(e.getPoint());
      SymbolData symbol = getModel().getSymbolAt(row);

      // Check for Click trading first
      boolean clickTradingEnabledForColumn = false;
      // The defaults are read from a fresh clone on every mouse press and release.
      OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
      if (ClickTradingUtil.isClickTradingEnabled(defaultsClone)) {
        int columnIndex = getTable().columnAtPoint(e.getPoint());
        String columnName = (String) getTable().getColumnModel().getColumn(columnIndex).getHeaderValue();
        clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName, symbol);
      }

      if (!clickTradingEnabledForColumn) {
        if (e.isPopupTrigger()){
          // Selecting the clicked row matters because the subscribe actions act on the table's
          // selected row, not on the symbol captured here.
          int mode = getTable().getSelectionModel().getSelectionMode();
          if ((mode == ListSelectionModel.SINGLE_SELECTION) && (row >= 0)) {
            setSelectedRow(row);
          }

          JPopupMenu popup = new JPopupMenu();

          // Option MD on Demand subscription (Bloomberg only)
          if (UserDataImpl.isBloombergConnected()) {
            if (NBloombergConnection.isBloombergOptionsMDEnabled()) {
              if ((symbol != null) && !UserData.getMasterUser().isAuthorizedExchange(symbol.getExchangeInt())) {
                JMenuItem subscribeOmDemandMenuItem = getSubscribeSingleOnDemandMenuItem(symbol);
                popup.add(subscribeOmDemandMenuItem);
                JMenu subscribeOmDemandMenu = getSubscribeOnDemandMenu(symbol);
                if (subscribeOmDemandMenu != null) {
                  popup.add(subscribeOmDemandMenu);
                  popup.addSeparator();
                }
              }
            }
          }

          // In quick access mode the inner JTable is passed as the menu owner instead of this
          // component.
          JMenuItem createSpreadMenuItem = UserSpreadUtils
              .getOptionsViewUserSpreadMenuItem(isShowingQuickAccess ? getTable() : OCTable.this, symbol);
          JMenuItem coveredSpreadMenuItem = UserSpreadUtils
              .getOptionsViewCoveredSpreadMenuItem(isShowingQuickAccess ? getTable() : OCTable.this, symbol);
          JMenuItem requestForQuoteMenuItem = getRequestForQuoteMenuItem(symbol);
          JMenuItem createMLSOptionsMenuItem = getCreateMLSOptionsMenuItem(symbol);
          // The separator is added only when at least one of the four items exists, so the menu
          // never opens with a bare separator.
          if (createSpreadMenuItem != null || coveredSpreadMenuItem != null || requestForQuoteMenuItem != null
              || createMLSOptionsMenuItem != null) {
            if (createSpreadMenuItem != null) {
              popup.add(createSpreadMenuItem);
            }
            if (coveredSpreadMenuItem != null) {
              popup.add(coveredSpreadMenuItem);
            }
            if (requestForQuoteMenuItem != null) {
              popup.add(requestForQuoteMenuItem);
            }
            if (createMLSOptionsMenuItem != null) {
              popup.add(createMLSOptionsMenuItem);
            }
            popup.addSeparator();
          }
          OptionStrategyGenerator.showPopUp(popup, OCTable.this, e.getX(), e.getY(), optionChain, symbol, null,
              createTargetDialogSupplier, true, showOptionDataMenu);
        }
      }
    }

    private JMenuItem getRequestForQuoteMenuItem(SymbolData symbolData) {
      JMenuItem menuItem = null;
      // Returns null unless request for quote is enabled for the symbol and the symbol is non-null
      // and valid.
      if (RequestForQuoteUtils.isEnabledForRequestForQuote(symbolData)) {
        if ((symbolData != null) && symbolData.isSymbolValid()) {
          RequestForQuoteAction requestForQuoteAction = new RequestForQuoteAction(symbolData);
          menuItem = new JMenuItem(requestForQuoteAction);
        }
      }
      return menuItem;
    }

    private JMenuItem getCreateMLSOptionsMenuItem(SymbolData symbolData) {
      JMenuItem menuItem = null;

      // Both feature flags must be enabled for the master user, and the symbol must be valid;
      // otherwise the result is null.
      if (UserData.getMasterUser().isFeatureEnabled(104) && UserData.getMasterUser().isFeatureEnabled(175)) {
        if ((symbolData != null) && symbolData.isSymbolValid()) {
          CreateMLSAction action = new CreateMLSAction(symbolData);
          menuItem = new JMenuItem(action);
        }
      }
      return menuItem;
    }

    private JMenuItem getSubscribeSingleOnDemandMenuItem(SymbolData symbolData) {
      // A count of 0 subscribes only the selected row and gives the item its single-contract
      // label.
      SubscribeOptionSymbolsAction action = new SubscribeOptionSymbolsAction(0);
      return new JMenuItem(action);
    }

    /**
     * Offers counts 2, 4, 6, 8 and 10 around the selected row. It returns null for a null or
     * invalid symbol, and in that case no separator is added either.
     */
    private JMenu getSubscribeOnDemandMenu(SymbolData symbolData) {
      JMenu mainMenu = null;
      if ((symbolData != null) && symbolData.isSymbolValid()) {
        mainMenu = new JMenu("Subscribe Multiple Contracts");
        SubscribeOptionSymbolsAction action = new SubscribeOptionSymbolsAction(2);
        JMenuItem subMi = new JMenuItem(action);
        mainMenu.add(subMi);
        action = new SubscribeOptionSymbolsAction(4);
        subMi = new JMenuItem(action);
        mainMenu.add(subMi);
        action = new SubscribeOptionSymbolsAction(6);
        subMi = new JMenuItem(action);
        mainMenu.add(subMi);
        action = new SubscribeOptionSymbolsAction(8);
        subMi = new JMenuItem(action);
        mainMenu.add(subMi);
        action = new SubscribeOptionSymbolsAction(10);
        subMi = new JMenuItem(action);

        mainMenu.add(subMi);
      }
      return mainMenu;
    }
  }

  private class RequestForQuoteAction extends AbstractAction {
    SymbolData symbolData = null;

    public RequestForQuoteAction(SymbolData symbolData) {
      this.symbolData = symbolData;
      putValue(Action.NAME, "Request For Quote");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      RequestForQuoteUtils.handleRequestForQuote(OCTable.this, symbolData);
    }
  }

  private class SubscribeOptionSymbolsAction extends AbstractAction {
    int numContracts = 0;

    /**
     * A count of 0 gives the label "Subscribe Option to Market Data"; any other count gives
     * "Selected + n".
     */
    public SubscribeOptionSymbolsAction(int numContracts) {
      this.numContracts = numContracts;
      putValue(Action.NAME, numContracts == 0 ? "Subscribe Option to Market Data" : "Selected + " + numContracts);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Uses the table's current selection, which showPopup set to the right-clicked row.
      int row = getTable().getSelectedRow();
      if (row < 0) {
        // ignore if none is selected
        return;
      }
      PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();
      List<SymbolData> symbolDatas = new ArrayList<>();
      SymbolData optionSD = getModel().getSymbolAt(row);
      symbolDatas.add(optionSD);

      // Half of the count is taken from the rows below the selection and half from the rows above,
      // interleaved. For example, with row 10 selected and a count of 4, rows 10, 11, 9, 12 and 8
      // are subscribed, 5 in all. Integer division would drop one from an odd count, but the menu
      // offers only even counts.
      if (numContracts > 0) {
        for (int i = 1; i <= (numContracts / 2); i++) {
          symbolDatas.add(getModel().getSymbolAt(row + i));
          symbolDatas.add(getModel().getSymbolAt(row - i));
        }
      }

      StringOut.println("Subscribing to " + symbolDatas.size() + " optionDatas");
      symbolDatas.forEach(portfolioData::renewOrphanOptionSubscription);
    }
  }

  private class CreateMLSAction extends AbstractAction {
    private SymbolData symbolData;

    public CreateMLSAction(SymbolData sd) {
      this.symbolData = sd;
      putValue(Action.NAME, "Create MultiLeg Spread (MLS)");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      List<String> symbols = new ArrayList<>();
      // Center code, country code and symbol type are blanked on the info object before the
      // subscribed string is built from it. The setup view is then launched with no owning OCView.
      SymbologyInfo info = symbolData.getRentazoTrueSymbologyInfo();
      info.setCenterCode("");
      info.setCountryCode("");
      info.setSymbolType("");
      String symbol = info.getSubscribedString();
      symbols.add(symbol);

      MLSViewUtil.launchCreateMLSSetupView((OCView) null, symbols, true);
    }
  }

  private class CopyOptionSymbolAction extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Does nothing when no row is selected. Otherwise it copies the portfolio's cycle string for
      // the selected option, and only when that string is not empty.
      int row = getTable().getSelectedRow();
      if (row < 0) {
        // ignore if none is selected
        return;
      }
      SymbolData optionSymbolData = getModel().getSymbolAt(row);

      String optionString = UserData.getMasterUser().getPortfolio().getCycleString(optionSymbolData);
      if (!Util.isEmpty(optionString)) {
        StringSelection ss = new StringSelection(optionString);
        // The StringSelection is passed as both the clipboard contents and the clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
      }
    }
  }
}
