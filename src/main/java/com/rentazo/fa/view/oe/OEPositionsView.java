/*
 * Shows an account's open positions in a table and keeps each row's profit, value and exposure
 * fields, plus an account summary, up to date as position messages and market data arrive.
 * Position events and writeMessage put rows into a pre-filter map keyed by the table model's
 * lookup key, and filterRows copies the rows that pass the current search criteria into the
 * visible model. Symbol updates mark symbols dirty; when the model redraws, a background worker
 * recalculates every stored row through newCalculations and calcProfitLoss, then refilters and
 * posts the summary. The summary worker totals the row fields and posts a message to the header
 * view only when a total has moved by more than 0.01. init must run before rows arrive, because it
 * creates the symbol listener that every subscription registers.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.AccountViewsDisplayStringHelper;
import com.rentazo.fa.data.oe.CurrencyConversionException;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldPutOrCall;
import com.rentazo.fa.data.oe.OEFieldQuantity;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFieldTrend;
import com.rentazo.fa.data.oe.OEFieldTrendPlusMinus;
import com.rentazo.fa.data.oe.OEFormatLogViewItem;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.PLUtil;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.fields.PositionFields;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.event.oe.TradeEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.ExportableComponent;
import com.rentazo.fa.view.TableExport;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.oe.listeners.PositionListener;
import com.rentazo.fa.view.oe.listeners.TradeListener;
import com.rentazo.fa.view.pos.PosToolBarView;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEPositionsView extends OEAccountView implements OptionDataRefreshListener, PosToolBarView, OEAccountUpdatesSymbol, PopupMenuListener,
    PositionListener, NPrintable, TradeListener, ExportableComponent, PositionDataListener {

  private static final Logger log = LoggerFactory.getLogger("oe.positions.view.filter");

  public static final String AJDUST_PROFIT_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.adjust.profit");
  public static final String PUT_STRING = OrderEntryStrings.resourceHandler.getString("field.label.put");
  public static final String CALL_STRING = OrderEntryStrings.resourceHandler.getString("field.label.call");
  public static final String POSITION_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.positions");
  public static final String EMPTY_STRING = "";
  private static final OELogViewItem[] columnfieldIDs = PositionFields.columnfieldIDs;
  private static final OELogViewItem[] allColumnfieldIDs = PositionFields.allColumnfieldIDs;
  /**
   * Columns offered by getFieldList are columnfieldIDs minus these entries, while the table itself
   * and both getAllColumnFields and getColumnFields use allColumnfieldIDs.
   */
  private static final Object[] filterExcludeIDs = PositionFields.filterExcludeList;
  protected JMenuItem adjustProfitMenu;
  protected JSeparator adjustSeparator;
  protected NewSymInfoListenerOE newSymListener;
  protected OEViewUpdateListener updateListener;
  protected OEServiceChangedListener oeServiceChangedListener;
  /**
   * These three totals hold the values from the last summary message that was built;
   * computeStockValueMessage compares fresh totals against them to decide whether a new summary is
   * worth posting.
   */
  private double portfolioStockValue = 0.0;
  private double profitLoss = 0.0;
  private double exposure = 0.0;
  /**
   * Maps each subscribed symbol string to its SymbolData; every entry has newSymListener
   * registered on the master portfolio. All access synchronizes on the map itself, and blank
   * symbols are never stored.
   */
  private final Map<String, SymbolData> subscribedSymbols = new HashMap<String, SymbolData>();
  /**
   * Symbols whose market data changed since the last recalculation pass; getRowsNeedCalculation
   * turns them into row indexes and removes the ones it handled.
   */
  private final List<String> dirtySymbols = new Vector<String>();
  /**
   * Set while a refresh cycle is running, either from field 55 of message 2 or by message 55, and
   * cleared by messages 3 and 47; while set, message 3 marks every row dirty.
   */
  private boolean refresh = false;
  protected boolean summaryNeedsUpdate = false;
  double currentProfitLossDay = 0.0;
  double currentTodaysProfit = 0.0;
  /**
   * Managed assets value included in the last posted summary; it is updated only when a summary
   * message is actually built.
   */
  double managedAssets = 0.0;
  protected PositionsTableModel positionsTableModel;
  /**
   * Holds every position row, matching the filter or not, keyed by getUniqueIdTableRow. The
   * visible model is rebuilt from this map, and PositionsTableModel.clearTable empties it as well,
   * so clearing the table drops the data for good.
   */
  private final Map<String, MessageTableRowAdaptor> preFilterDataMap = new HashMap<String, MessageTableRowAdaptor>();
  /**
   * True while a mouse button is held on either scroll bar of the table; doRedrawOfDirtyItems
   * skips recalculation for that time.
   */
  private final AtomicBoolean mouseIsDown = new AtomicBoolean(false);
  /**
   * The current summary worker, if any; postStockValueMessage starts a new one only when this is
   * null, cancelled, or done with its finished flag set.
   */
  private StockValueCalculatorSwingWorker stockValueCalculator;

  public OEPositionsView(OEAccountFrame parent) {
    super(parent, parent.getFrameID(), allColumnfieldIDs);
    // The name is built from getViewName, which returns a localized label, so the table name
    // follows the resource text.
    getTableView().setName("table." + getViewName());
  }

  @Override
  public String getViewName() {
    return POSITION_VIEW_NAME;
  }

  @Override
  public String getViewID() {
    return "position.view";
  }

  /**
   * Ignores null, empty or unknown symbols; otherwise it detaches newSymListener from the symbol's
   * portfolio data before dropping the map entry, so no further updates mark it dirty.
   */
  protected void symbolUnsubscribe(String symbol) {
    synchronized (subscribedSymbols) {
      if (symbol != null && symbol.length() > 0 && subscribedSymbols.containsKey(symbol)) {
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbols.get(symbol), newSymListener);
        subscribedSymbols.remove(symbol);
      }
    }
  }

  /**
   * subscribe to a symbol
   *
   * @param symbol string name for the symbol
   * @return the subscribed symboldata, or null if the symbol is blank and not subscribed
   */
  protected SymbolData symbolSubscribe(String symbol) {
    // Returns the existing SymbolData when the symbol is already subscribed, so duplicate calls
    // share one subscription. A blank symbol goes to the lookup branch and yields null, since
    // blank keys are never put into the map.
    SymbolData symbolData = null;
    synchronized (subscribedSymbols) {
      if (symbol.trim().length() > 0 && !subscribedSymbols.containsKey(symbol)) {
        symbolData = symbolSubscribe(new SymbologyInfo(symbol), newSymListener);
        subscribedSymbols.put(symbol, symbolData);
      } else {
        symbolData = subscribedSymbols.get(symbol);
      }
    }
    return symbolData;
  }

  /**
   * Detaches the listener from every subscribed symbol, then empties the map; writeMessage calls
   * this before clearing the table on a refresh.
   */
  public void unsubscribeAllSymbols() {
    synchronized (subscribedSymbols) {
      for (String symbol : subscribedSymbols.keySet()) {
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbols.get(symbol), newSymListener);
      }
      subscribedSymbols.clear();
    }
  }

  /**
   * Reads the string in field 388 of an option row and subscribes to it; if the field is absent or
   * not a string nothing happens. verifyOptionData and dataRefreshed are what fill that field for
   * options that arrive without it.
   */
  public void symbolSubscribeUnderLyer(OEMessage message) {
    OEField field = message.findField(388);
    if (field instanceof OEFieldString) {
      symbolSubscribe(((OEFieldString) field).getString());
    }
  }

  @Override
  protected void tradeEventUpdate(TradeEvent tradeEvent) {
  }

  public void symbolUnsubscribeUnderLyer(OEMessage message) {
    OEField field = message.findField(388);
    if (field instanceof OEFieldString) {
      symbolUnsubscribe(((OEFieldString) field).getString());
    }
  }

  /**
   * Returns a copy taken under the map's lock, so callers can iterate while other threads add or
   * remove rows.
   */
  private List<MessageTableRowAdaptor> getPreFilterDataList() {
    synchronized (preFilterDataMap) {
      return new ArrayList<MessageTableRowAdaptor>(preFilterDataMap.values());
    }
  }

  protected PositionsTableModel getPositionsTableModel() {
    return positionsTableModel;
  }

  @Override
  protected OELogTableModel createTableModel(OELogViewItem[] columnfieldIDsIn) {
    // The model is also kept in positionsTableModel, which is what getPositionsTableModel returns
    // to the rest of this view.
    positionsTableModel = new PositionsTableModel(columnfieldIDsIn);
    return positionsTableModel;
  }

  @Override
  public void init() {
    // Must be created before any subscription, because symbolSubscribe and symbolUnsubscribe pass
    // this listener to the portfolio.
    newSymListener = new NewSymInfoListenerOE();

    PositionsTableModel posTableModel = getPositionsTableModel();
    // While the draw delay is running the model holds back redraws; when it ends it fires a table
    // event of type -99, which tableChangedListener turns into a summary post.
    posTableModel.startDrawDelay(4000);
    posTableModel.addTableModelListener(new tableChangedListener());

    posTableModel.setFieldDisplayHelper(new AccountViewsDisplayStringHelper());

    // set some default portfolio fields
    FieldID fieldID = FieldIDList.get(3855);
    // Attribute 121 is the one calcLastBidAskMidPClose reads from SymbolData into field 65437, so
    // adding it as a default field ensures subscribed symbols carry it.
    UserData.getMasterUser().getPortfolio().addDefaultField(fieldID);
    fieldID = FieldIDList.get(121);
    UserData.getMasterUser().getPortfolio().addDefaultField(fieldID);

    updateListener = new OEViewUpdateListener(this, this);
    // Position updates for this view are addressed to "position.view" plus the frame ID, so views
    // in different frames receive only their own events.
    EventRegistry.addListener("position.view" + getFrameID(), updateListener);

    EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new CurrencyChangedListener(this));
    // Alignment and sort column are set only after the listeners are registered; installListeners
    // then adds the row popup entries.
    setColumnAlignments();
    setSortColumn(OEColumnFields.symbol);
    installListeners();
  }

  /**
   * Only renderers that are JLabel instances can be aligned; for each column the model header item
   * decides the justification through PositionFields.
   */
  private void setColumnAlignments() {
    OEAVTable table = getTableView();
    TableColumnModel colModel = table.getColumnModel();
    Enumeration<TableColumn> enumeration = colModel.getColumns();
    while (enumeration.hasMoreElements()) {
      TableColumn tColumn = enumeration.nextElement();
      OELogViewItem header = getPositionsTableModel().getHeaderItemAt(tColumn.getModelIndex());
      if (header != null) {
        TableCellRenderer tcr = tColumn.getCellRenderer();
        log.debug(tcr.getClass().getName());
        if (tcr instanceof JLabel) {
          JLabel fieldLabel = (JLabel) tcr;
          int colJustify = PositionFields.getColumnJustify(header);
          fieldLabel.setHorizontalAlignment(colJustify);
        }
      }
    }
  }

  protected void installListeners() {
    rowPopupMenu.addPopupMenuListener(this);

    KeyStroke ctrl_C = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
    CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
    // Binding in the ancestor-of-focused input map lets Ctrl+C copy the selection whenever focus
    // is inside the table, not only when the table itself is focused.
    tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ctrl_C, COPY_SELECTED_MENU);
    tableView.getActionMap().put(COPY_SELECTED_MENU, copyAction);
    JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
    copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
    rowPopupMenu.add(copySelectedMenuItem);

    // The separator and menu item start out visible; updateMenuItemsEnabled sets their visibility
    // each time the popup opens.
    AdjustProfitMenuItemHandler adjustMenuItemHandler = new AdjustProfitMenuItemHandler();
    adjustSeparator = new JSeparator();
    rowPopupMenu.add(adjustSeparator);
    adjustProfitMenu = new JMenuItem(AJDUST_PROFIT_MENU);
    rowPopupMenu.add(adjustProfitMenu);
    adjustProfitMenu.addActionListener(adjustMenuItemHandler);
  }

  /**
   * Shows the adjust-profit entry only when a connected message exists and it allows P&L
   * adjustment; a missing connection hides it.
   */
  protected void updateMenuItemsEnabled() {
    OEConnected connectedMessage = OEServerConnectionImpl.getConnectedMessage();
    boolean enabled = connectedMessage != null && connectedMessage.canAdjustP_L();
    adjustSeparator.setVisible(enabled);
    adjustProfitMenu.setVisible(enabled);
  }

  @Override
  public void deinit() {
    EventRegistry.removeListener("position.view" + getFrameID(), this);
    EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
    unsubscribeAllSymbols();
    newSymListener = null;
    // Ends the draw delay started in init before the base class tears down the table.
    getPositionsTableModel().endDrawDelay();
    super.deinit();
  }

  @Override
  public void doMouseReleased(MouseEvent me) {
  }

  @Override
  public void doMousePressed(MouseEvent me) {
    // A press is forwarded to the same double-click handler as a double click, so the handler
    // receives the event's click count and decides what to do.
    OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, getPositionsTableModel(), tableView);
  }

  @Override
  public void doMouseDoubleClicked(MouseEvent me) {
    OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, getPositionsTableModel(), tableView);
  }

  @Override
  public void trackExecution(int[] rows) {
    // Each selected row yields its own track message; rows with no message are skipped. Account
    // IDs come from the parent frame's account when there is a frame; with a frame but no account,
    // no account fields are added, and only without a frame does the row's own field 60 get
    // copied.
    for (int i = 0; i < rows.length; i++) {
      OEMessage message = getPositionsTableModel().getRowMessage(rows[i]);

      if (message != null) {
        OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);
        trackMessage.addField(message.findField(19));
        OEAccountFrame parentFrame = getParentFrame();
        if (parentFrame != null) {
          OEMessageAccount account = parentFrame.getAccount();
          if (account != null) {
            trackMessage.addAll(account.findFieldsVector(60));
          }
        } else {
          trackMessage.addField(message.findField(60));
        }
        OEField orderID = message.findField(253);
        if (orderID != null) {
          trackMessage.addField(orderID);
        }
        // Field 89 is always added with value 0, and addParentOrderData may append further data
        // from the row before the message is posted on the frame ID.
        trackMessage.addField(new OEFieldLong(89, 0));
        addParentOrderData(message, trackMessage);
        EventRegistry.postEvent(getFrameID(), new OEMessageReceivedEvent(this, trackMessage));
      }
    }
  }

  @Override
  public void trackOrder(int row) {
    // A row of -1 means no selection, so nothing is tracked. Otherwise it builds the same fields
    // as trackExecution but with message type 61712.
    if (row != -1) {
      OEMessage message = getPositionsTableModel().getRowMessage(row);

      if (message != null) {
        OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);
        trackMessage.addField(message.findField(19));
        OEAccountFrame parentFrame = getParentFrame();
        if (parentFrame != null) {
          OEMessageAccount account = parentFrame.getAccount();
          if (account != null) {
            trackMessage.addAll(account.findFieldsVector(60));
          }
        } else {
          trackMessage.addField(message.findField(60));
        }
        OEField orderID = message.findField(253);
        if (orderID != null) {
          trackMessage.addField(orderID);
        }
        trackMessage.addField(new OEFieldLong(89, 0));
        addParentOrderData(message, trackMessage);
        EventRegistry.postEvent(getFrameID(), new OEMessageReceivedEvent(this, trackMessage));
      }
    }
  }

  /**
   * The summaryNeedsUpdate flag is only reset here; the summary itself always goes through
   * postStockValueMessage, which may skip the request if a worker is already running.
   */
  void postSummaryMessage() {
    if (getPreFilterDataList().size() <= 0 || summaryNeedsUpdate) {
      summaryNeedsUpdate = false;
    }

    postStockValueMessage();
  }

  /**
   * Runs on the summary worker's background thread. It totals the row fields of every stored
   * position, filtered out or not, and builds summary message 61698. It returns null when stock
   * value, profit, gross exposure and managed assets have each moved by no more than 0.01 since
   * the last built summary, so unchanged data is not reposted.
   */
  private OEMessage computeStockValueMessage(OEMessageAccount account) {
    double portfolioStockValue = 0.0;
    double longValue = 0.0;
    double shortValue = 0.0;
    double profitLoss = 0.0;
    double profitLossLong = 0.0;
    double profitLossShort = 0.0;
    double optionValue = 0.0;
    double stockValue = 0.0;
    double longUnrealPLDay = 0.0;
    double shortUnrealPLDay = 0.0;
    double longSideExposure = 0.0;
    double shortSideExposure = 0.0;
    double grossExposure = 0.0;
    double longSideMktValue = 0.0;
    double shortSideMktValue = 0.0;
    double marketValue = 0.0;
    double grossMarketValue = 0.0;
    double netPercentageOfAssets = 0.0;
    double grossPercentageOfAssets = 0.0;
    // Iterates over a fresh copy of the pre-filter map, so rows added or removed meanwhile do not
    // disturb the loop.
    List<MessageTableRowAdaptor> list = Collections.synchronizedList(getPreFilterDataList());
    synchronized (list) {
      for (MessageTableRowAdaptor tableRow : list) {
        OEMessage message = tableRow.getOrderMessage();
        OEField stockValueF = message.findField(65308);

        if (stockValueF instanceof OEFieldPrice) {
          double value = ((OEFieldPrice) stockValueF).getCurrencyPrice();
          portfolioStockValue += value;

          OEField tradeTypeField = message.findField(26);
          if (tradeTypeField instanceof OEFieldTradeType) {
            int tradeType = ((OEFieldTradeType) tradeTypeField).getInteger();

            // Trade types 1, 4 and 99 count on the long side, and 2, 3, 5 and 6 on the short side,
            // while option rows go to optionValue instead. Any other type still adds to
            // portfolioStockValue but to neither side.
            switch (tradeType) {
              case 1:
              case 4:
              case 99:
                if (message.isOption()) {
                  optionValue += value;
                } else {
                  longValue += value;
                }
                break;
              case 2:
              case 3:
              case 5:
              case 6:
                if (message.isOption()) {
                  optionValue += value;
                } else {
                  shortValue += value;
                }
                break;
            }
          }
        }

        //======== Exposure  =============================
        longUnrealPLDay = 0.0;
        shortUnrealPLDay = 0.0;
        OEField field = message.findField(65393);
        if (field instanceof OEFieldPrice) {
          longUnrealPLDay = ((OEFieldPrice) field).getCurrencyPrice();
        }

        field = message.findField(65394);
        if (field instanceof OEFieldPrice) {
          shortUnrealPLDay = ((OEFieldPrice) field).getCurrencyPrice();
        }

        profitLossLong += longUnrealPLDay;
        profitLossShort += shortUnrealPLDay;

        field = message.findField(65390);
        if (field instanceof OEFieldPrice) {
          longSideExposure += ((OEFieldPrice) field).getCurrencyPrice();
        }

        field = message.findField(65391);
        if (field instanceof OEFieldPrice) {
          shortSideExposure += ((OEFieldPrice) field).getCurrencyPrice();
        }

        field = message.findField(65424);
        if (field instanceof OEFieldPrice) {
          shortSideMktValue += ((OEFieldPrice) field).getCurrencyPrice();
        }

        field = message.findField(65423);
        if (field instanceof OEFieldPrice) {
          longSideMktValue += ((OEFieldPrice) field).getCurrencyPrice();
        }
        field = message.findField(65425);
        if (field instanceof OEFieldPrice) {
          // Gross market value adds absolute values and net market value keeps signs; for rows of
          // +6000 and -2000 the gross is 8000 and the net is 4000.
          grossMarketValue += Math.abs(((OEFieldPrice) field).getCurrencyPrice());
          marketValue += ((OEFieldPrice) field).getCurrencyPrice();
        }


        field = message.findField(65321);
        if (field instanceof OEFieldPrice) {
          profitLoss += ((OEFieldPrice) field).getCurrencyPrice();
        }
      }
    }

    // Short exposure is stored negated in each row, so its absolute value is added: long 60000 and
    // short -20000 give a gross exposure of 80000.
    grossExposure = longSideExposure + Math.abs(shortSideExposure);

    // Each change is an absolute difference, so a total that goes from 100.00 to 100.005 changes
    // by 0.005 and does not, alone, cause a new summary.
    double stockValueChange = Math.abs(this.portfolioStockValue - portfolioStockValue);
    double profitLossChange = Math.abs(this.profitLoss - profitLoss);
    double exposureChange = Math.abs(exposure - grossExposure);
    double newManagedAssets = computeManagedAssets(account);
    double managedAssetChange = Math.abs(newManagedAssets - managedAssets);

    if (stockValueChange > 0.01 || profitLossChange > 0.01 || exposureChange > 0.01 || managedAssetChange > 0.01) {
      // Only when a message is built are the stored totals replaced, so small drifts keep adding
      // up against the last posted values until one crosses 0.01.
      this.portfolioStockValue = portfolioStockValue;
      this.profitLoss = profitLoss;
      this.exposure = grossExposure;

      stockValue = longValue + shortValue;

      OEMessage stockValueMessage = OEMessageFactory.createOEMessage(61698);
      if (null != account) {
        // With an account, the message type field carries the account's reference ID so the header
        // view can tell accounts apart.
        stockValueMessage.setType(new OEFieldLong(61698, account.getRefID()));
      }
      // Field 65308 is filled with longValue plus shortValue, leaving out option values, while
      // portfolioStockValue, which drives the change check, includes them.
      stockValueMessage.addField(new OEFieldDiscretePrice(65308, stockValue));
      stockValueMessage.addField(new OEFieldDiscretePrice(65367, longValue));
      stockValueMessage.addField(new OEFieldDiscretePrice(65368, shortValue));
      stockValueMessage.addField(new OEFieldDiscretePrice(65425, marketValue));
      stockValueMessage.addField(new OEFieldDiscretePrice(65044, grossMarketValue));
      stockValueMessage.addField(new OEFieldDiscretePrice(65423, longSideMktValue));
      stockValueMessage.addField(new OEFieldDiscretePrice(65424, shortSideMktValue));
      // Long minus short side values; for long 50000 and short 20000 this field gets 30000.
      stockValueMessage.addField(new OEFieldDiscretePrice(65414, longValue - shortValue));
      stockValueMessage.addField(new OEFieldDiscretePrice(65370, optionValue));
      stockValueMessage.addField(new OEFieldDiscretePrice(65374, profitLoss));
      stockValueMessage.addField(new OEFieldDiscretePrice(65400, profitLossLong));
      stockValueMessage.addField(new OEFieldDiscretePrice(65401, profitLossShort));
      stockValueMessage.addField(new OEFieldDiscretePrice(65390, longSideExposure));
      stockValueMessage.addField(new OEFieldDiscretePrice(65391, shortSideExposure));
      // Adding the negated short exposure gives net exposure: 60000 + (-20000) = 40000.
      stockValueMessage.addField(new OEFieldDiscretePrice(65392, longSideExposure + shortSideExposure));
      stockValueMessage.addField(new OEFieldDiscretePrice(65426, grossExposure));
      managedAssets = newManagedAssets;
      stockValueMessage.addField(new OEFieldDiscretePrice(65446, managedAssets));

      double basisPoints = 0.0;
      double netExposurePercent = 0.0;
      double grossExposurePercent = 0.0;
      // All ratios stay 0 when managed assets are zero, which avoids a division by zero. For
      // profit 500 and assets 100000, basisPoints is 0.005 (not scaled), net exposure 40000 gives
      // 40 percent, and gross 80000 gives 80 percent.
      if (managedAssets != 0.0) {
        basisPoints = profitLoss / managedAssets;
        netExposurePercent = (longSideExposure + shortSideExposure) / managedAssets * 100;
        grossExposurePercent = grossExposure / managedAssets * 100;
        netPercentageOfAssets = marketValue / managedAssets * 100.0;
        grossPercentageOfAssets = grossMarketValue / managedAssets * 100.0;
      }

      stockValueMessage.addField(new OEFieldPrice(894, basisPoints));
      stockValueMessage.addField(new OEFieldPrice(65028, netExposurePercent));
      stockValueMessage.addField(new OEFieldPrice(65029, grossExposurePercent));
      stockValueMessage.addField(new OEFieldPrice(65043, grossPercentageOfAssets));
      stockValueMessage.addField(new OEFieldPrice(65042, netPercentageOfAssets));
      return stockValueMessage;
    } else {
      return null;
    }
  }


  private void postStockValueMessage() {
    // At most one summary worker runs at a time; requests made while one is running are dropped,
    // not queued. The finished check keeps a new worker from starting before done has run on the
    // event thread.
    if (stockValueCalculator == null || stockValueCalculator.isCancelled() || (stockValueCalculator.isDone() && stockValueCalculator.isFinished())) {
      OEMessageAccount accountMessage = parent.getAccount();
      stockValueCalculator = new StockValueCalculatorSwingWorker(accountMessage);
      stockValueCalculator.execute();
    }
  }

  /**
   * Builds the summary off the event thread and posts it from done, to the header view's ID plus
   * this frame's ID.
   */
  class StockValueCalculatorSwingWorker extends SwingWorker<OEMessage, Object> {
    final AtomicBoolean finished = new AtomicBoolean(false);
    final OEMessageAccount accountMessage;

    public StockValueCalculatorSwingWorker(final OEMessageAccount accountMessage) {
      this.accountMessage = accountMessage;
    }

    @Override
    protected OEMessage doInBackground() throws Exception {
      return computeStockValueMessage(accountMessage);
    }

    @Override
    protected void done() {
      try {
        if (!isCancelled()) {
          OEMessage stockValueMessage = get();

          // A null result means nothing changed enough, so nothing is posted.
          if (stockValueMessage != null) {
            UpdateReceivedEvent summaryEvent = new UpdateReceivedEvent(this, stockValueMessage);
            EventRegistry.postEvent(OEPositionHeaderView.getViewID() + getFrameID(), summaryEvent);
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
      } finally {
        // Set whether or not get() threw. The flag gates the start of the next worker in
        // postStockValueMessage.
        finished.set(true);
      }
    }

    public boolean isFinished() {
      return finished.get();
    }
  }

  /**
   * Sums the asset values of every account whose ID appears in field 60 of the message; IDs with
   * no known account are skipped, and a null message gives 0.
   */
  private double computeManagedAssets(OEMessageAccount message) {
    double rValue = 0.0;
    if (message != null) {
      Collection<OEField> accountsVector = message.findFieldsVector(60);
      for (OEField accountField : accountsVector) {
        long accountId = ((OEFieldLong) accountField).getLongInteger();
        OEMessageAccount tmpAccount = OEServerConnectionImpl.getAccountCollection().findAccount(accountId);
        if (tmpAccount != null) {
          double value = tmpAccount.getAssetValue();
          //////////////////////////////
          //convert to system currency
          //////////////////////////////
          String fromCurrency = CurrencyBundle.getSymbolKey("usd_key");
          try {
            value = Currencies.convertCurrency(value, fromCurrency, OEFieldPrice.getSystemCurrency());
          } catch (CurrencySubscriptionException e) {
            StringOut.print(e.getMessage());
          }
          ///////////////////////////////
          rValue += value;
        }
      }
    }
    return rValue;
  }

  @Override
  public NIntVector getRowsNeedCalculation(NIntVector dirtyRows) {
    // Works on a snapshot of the dirty symbols and removes only that snapshot at the end, so a
    // symbol marked dirty during the loop stays for the next pass.
    if (dirtySymbols != null) {
      List<String> symbols = new ArrayList<String>(dirtySymbols);
      int i = 0;
      // The index counts positions in the pre-filter list copy, not in the visible, filtered
      // model. Any row whose full symbol is in the snapshot is added once to the incoming dirty
      // rows.
      for (MessageTableRowAdaptor row : getPreFilterDataList()) {

        OEMessage tableMessage = row.getOrderMessage();
        String item = OEUtil.getFullSymbol(tableMessage);
        if (symbols.contains(item)) {
          if (!dirtyRows.contains(i)) {
            dirtyRows.add(i);
          }
        }
        i++;
      }
      dirtySymbols.removeAll(symbols);
    }
    return dirtyRows;
  }

  /**
   * Uses the first share field found, in the order of OEColumnFields.shareIDs, and writes quantity
   * times the attribute 116 price into field 65381. With 200 shares at 12.50 the field gets 2500.
   * If the price attribute or every share field is missing, nothing is written.
   */
  protected static void calcValue(SymbolData symbolData, OEMessage message) {
    PriceAD lastTrade = (PriceAD) symbolData.getAttribute(116);
    if (lastTrade != null) {
      OEFieldLong sharesField = null;

      for (int i = 0; i < OEColumnFields.shareIDs.length && sharesField == null; i++) {
        sharesField = (OEFieldLong) message.findField(OEColumnFields.shareIDs[i]);
      }

      if (sharesField != null) {
        double lastPrice = lastTrade.getDoubleValue();

        int quantity = sharesField.getInteger();
        double value = quantity * lastPrice;
        modifyLargeDouble(message, 65381, value, false);
      }
    }
  }

  /**
   * Rewrites fields 65388 and 65389 as quantity fields and stores the net of the two in 65284 as
   * an absolute quantity with a negative flag. For 300 and 500, the net is 300 - 500 = -200, so
   * 65284 holds 200 marked negative.
   */
  protected void addPL(OEMessage message) {
    int currentPosition = 0;

    OEFieldLong fieldLong = message.getLong(65388);
    if (fieldLong != null) {
      message.replaceField(new OEFieldQuantity(65388, fieldLong.getInteger(), false, message.isOption()));
      currentPosition += fieldLong.getInteger();
    }
    fieldLong = message.getLong(65389);
    if (fieldLong != null) {
      message.replaceField(new OEFieldQuantity(65389, fieldLong.getInteger(), false, message.isOption()));
      currentPosition -= fieldLong.getInteger();
    }
    message.replaceField(new OEFieldQuantity(65284, Math.abs(currentPosition), currentPosition < 0, message.isOption()));
  }

  /**
   * Only message 24635 needs fields filled in; other message IDs pass through unchanged.
   */
  protected void computeMissingFields(OEMessage message) {
    switch (message.getID()) {
      case 24635:
        addPL(message);
        break;

    }
  }

  public void addRow(MessageTableRowAdaptor newRowAdaptor) {
    OEMessage message = newRowAdaptor.getOrderMessage();
    // A row with the same lookup key replaces the old one: the old row is removed from both the
    // map and the model, and the view is refiltered before the new row is added.
    String lookupId = getUniqueIdTableRow(newRowAdaptor);
    MessageTableRowAdaptor oldRowAdaptor = preFilterDataMap.get(lookupId);
    if (oldRowAdaptor != null) {
      removeRow(oldRowAdaptor);
      filterRows();
    }
    // Calculations work on a deep copy that replaces the adaptor's message, so later field changes
    // do not touch the message the event carried.
    OEMessage newMessage = message.deepCopy();
    computeMissingFields(newMessage);
    newRowAdaptor.setOrderMessage(newMessage);
    synchronized (preFilterDataMap) {
      preFilterDataMap.put(lookupId, newRowAdaptor);
    }
    // Only the toolbar filter is checked here, whereas filterRows also applies the action filter;
    // the next filterRows call brings the model in line with both.
    if (matchesFilter(newRowAdaptor)) {
      getPositionsTableModel().addRow(newRowAdaptor, true);
    }
  }

  /**
   * Removes the row from the pre-filter map and from the visible model; a key that is not present
   * simply leaves the map unchanged.
   */
  public void removeRow(MessageTableRowAdaptor rowAdaptor) {
    String lookupId = getUniqueIdTableRow(rowAdaptor);
    synchronized (preFilterDataMap) {
      preFilterDataMap.remove(lookupId);
    }
    getPositionsTableModel().deleteRow(rowAdaptor);
  }

  private boolean matchesFilter(MessageTableRowAdaptor rowAdaptor) {

    OESearchCriteria searchCriteria = getOESearchCriteria();
    return searchCriteria.matchesToolBarSettings(rowAdaptor);
  }

  /**
   * Rebuilds the visible rows from every stored row that passes both the toolbar and action
   * filters, then selects the previously selected row again if it is still present. Nothing
   * happens before the table exists.
   */
  protected void filterRows() {
    if (tableView == null) {
      return;
    }

    PositionsTableModel tableModel = getPositionsTableModel();
    MessageTableRowAdaptor selectedItem = tableModel.getRow(tableView.getSelectedRow());
    OESearchCriteria searchCriteria = getOESearchCriteria();
    List<MessageTableRowAdaptor> filterItems = getPreFilterDataList();
    List<MessageTableRowAdaptor> modifyRowList = new ArrayList<MessageTableRowAdaptor>();

    for (MessageTableRowAdaptor rowAdaptor : filterItems) {
      OEMessage oeMessage = rowAdaptor.getOrderMessage();
      if ((searchCriteria.matchesToolBarSettings(rowAdaptor)) &&
          searchCriteria.isActionFilterMatch((oeMessage))) {
        modifyRowList.add(rowAdaptor);
      }
    }

    // swapFilteredData clears only the model's own rows, not the pre-filter map, then adds, sorts
    // and fires one data-changed event.
    tableModel.swapFilteredData(modifyRowList);

    // Selection changes are marked as adjusting so listeners see a single change when the
    // selection is restored.
    tableView.getSelectionModel().setValueIsAdjusting(true);
    if (selectedItem != null) {
      try {
        // When the old selection is not found or the lookup fails, the exception is caught and
        // logged with the row data and the key field IDs, and the table is left without a
        // selection.
        int rowToSelect = tableModel.findRow(selectedItem);
        tableView.getSelectionModel().addSelectionInterval(rowToSelect, rowToSelect);
      } catch (Exception ex) {
        if (selectedItem != null) {
          String messageString = selectedItem.toString(2);
          StringOut.println("OEPositionsView filterRows, row lookup keys : ");
          Object[] keyParts = getKeyIDParts();
          for (Object obj : keyParts) {
            StringOut.println("key part message info id = " + obj.toString());
          }
          StringOut.println("Exception thrown in table model 'findRow' message data was");
          StringOut.println(messageString);
        }
        StringOut.printException("OEPositionsView filterRows,in table model 'findRow' exception was ", ex);
      }
    }
    tableView.getSelectionModel().setValueIsAdjusting(false);
  }

  public OESearchCriteria getOESearchCriteria() {
    return parent.getFilter().getSearchCriteria();
  }

  public void newAddPositionMessage(MessageTableRowAdaptor rowAdaptor) {

    OEMessage message = rowAdaptor.getOrderMessage();
    // Locks the table model while the row is written and its symbol subscribed. The row's symbol
    // is then marked dirty so the next recalculation pass fills its computed fields.
    synchronized (tableModel) {
      String symbol = OEUtil.getFullSymbol(message);

      writeMessage(rowAdaptor);

      SymbolData symbolData = symbolSubscribe(symbol);
      rowAdaptor.setSymbolData(symbolData);

      // Options also subscribe to their underlying symbol, whose data computeExposureLong and
      // computeExposureShort use for option rows.
      if (message.isOption()) {
        symbolSubscribeUnderLyer(message);
      }

      newUpdateSymbol(symbol);
    }
  }

  @Override
  public void writeMessage(MessageTableRowAdaptor rowAdaptor) {
    OEMessage message = rowAdaptor.getOrderMessage();
    // Message types drive the refresh cycle: 2 may start a refresh and clear the table, 3 and 47
    // end it, and 55 clears and starts one. Types listed in the middle group are position rows.
    // Whatever the type, a summary is requested at the end.
    switch (message.getID()) {
      case 2:
        OEField field = message.findField(55);
        if (field instanceof OEFieldLong) {
          // The refresh flag is replaced only when field 55 is a long field; a value of 1 starts a
          // refresh, and any other value stops one.
          refresh = 1 == ((OEFieldLong) field).getInteger();
        }
        if (refresh) {
          unsubscribeAllSymbols();
          getPositionsTableModel().clearTable();
        }
        break;
      case 3:
        sort(OEColumnFields.symbol);
        // At the end of a refresh every row is marked dirty so the next pass recalculates all of
        // them.
        if (refresh) {
          refresh = false;
          getPositionsTableModel().setAllDirty();
        }
        getPositionsTableModel().fireTableDataChanged();
        refresh = false;
        postSummaryMessage();
        break;
      case 16:
      case 89:
      case 24586:
      case 24587:
      case 24621:
      case 24635:
      case 61696:
      case 61697:
      case 61705:
      case 61706:
        // After the row is stored, an option with no underlying symbol asks for its option data.
        addRow(rowAdaptor);
        verifyOptionData(message);
        break;
      case 47:
        StringOut.println("refresh done - open pos view");
        refresh = false;
        getPositionsTableModel().setAllDirty();
        getPositionsTableModel().fireTableDataChanged();
        break;
      case 55:
        StringOut.println("clear order data - open pos view");
        unsubscribeAllSymbols();
        getPositionsTableModel().clearTable();
        refresh = true;
        break;
    }
    postSummaryMessage();
  }

  /**
   * Copies the attribute 116, 35, 34 and 121 prices into row fields 65397 to 65399 and 65437,
   * skipping any attribute that is missing. A null pointer from the symbol data is caught and only
   * logged.
   */
  private void calcLastBidAskMidPClose(OEMessage message, SymbolData sd) {
    try {
      if (message != null && sd != null) {
        PriceAD lastAD = ((PriceAD) sd.getAttribute(116));
        PriceAD bidAD = ((PriceAD) sd.getAttribute(35));
        PriceAD askAD = ((PriceAD) sd.getAttribute(34));
        PriceAD pcloseAD = ((PriceAD) sd.getAttribute(121));
        if (lastAD != null) {
          modifyDouble(message, 65397, lastAD.getDoubleValue());
        }
        if (bidAD != null) {
          modifyDouble(message, 65398, bidAD.getDoubleValue());
        }
        if (askAD != null) {
          modifyDouble(message, 65399, askAD.getDoubleValue());
        }
        if (askAD != null && bidAD != null) {
          // The mid price needs both prices and is rounded to 4 decimals by formatting and parsing
          // back: bid 10.01 and ask 10.02 give 10.015.
          modifyDouble(message, 65436, Util.parseDouble(NumberFormatUtil.roundDoubleTo((askAD.getDoubleValue() + bidAD.getDoubleValue()) / 2.0, 4)));
        }
        if (pcloseAD != null) {
          modifyDouble(message, 65437, pcloseAD.getDoubleValue());
        }
      }
    } catch (NullPointerException npe) {
      StringOut.println("OEPositionsView null pointer exception - cant get info for symbol");
    }
  }

  /**
   * Multiplies the quantity in field 65284 by the given price; the result is 0 if the message is
   * null or the field is missing or not a long field.
   */
  private double computeStockValue(OEMessage message, double last) {
    double stockValue = 0.0;
    if (message != null) {
      OEField sharesTradeF = message.findField(65284); //sharesTrade;
      if (sharesTradeF instanceof OEFieldLong) {
        int sharesTrade = ((OEFieldLong) sharesTradeF).getInteger();
        stockValue = sharesTrade * last;
      }
    }
    return stockValue;
  }

  /**
   * Long exposure for non-options uses attribute 35 of the row's own symbol. For options it uses
   * the underlying symbol and applies only to calls with side 1 and puts with side 2 or 3; other
   * options get 0. If the given quantity is not positive, field 65284 is used instead. For 100
   * units at 50.00 the result is 5000.
   */
  private double computeExposureLong(int quantity, OEMessage message, SymbolData symbolData, SymbolData underlyer) {
    int attribute = -1;
    double exposure = 0.0;

    if (message != null) {
      SymbolData sd = symbolData;
      if (message.isOption()) {
        sd = underlyer;
        OEFieldPutOrCall putCall = (OEFieldPutOrCall) message.findField(378);
        OEFieldTradeType sideF = (OEFieldTradeType) message.findField(26);
        if (sideF != null) {
          int side = sideF.getInteger();
          if (putCall != null) {
            if ((putCall.isCall() && (side == 1)) ||
                !putCall.isCall() && ((side == 2) || side == 3)) {
              attribute = 35;
              if (quantity <= 0) {
                OEField sharesTradeF = message.findField(65284); //sharesTrade;
                if (sharesTradeF instanceof OEFieldLong) {
                  quantity = ((OEFieldLong) sharesTradeF).getInteger();
                }
              }

            }
          }
        }
      } else {
        attribute = 35;
      }

      if (attribute != -1) {
        PriceAD priceAD = ViewUtil.getPriceAttribute(attribute, sd, parent.getDefaults());
        double last = 0.0;
        if (priceAD != null) {
          last = priceAD.getDoubleValue();
        }
        if (quantity > 0) {
          exposure = quantity * last;
        }
      }
    }
    return exposure;
  }

  /**
   * Mirrors computeExposureLong with attribute 34 and opposite option cases: puts with side 1 and
   * calls with side 2 or 3. The result is positive here and is negated by calcProfitLoss before it
   * is stored.
   */
  private double computeExposureShort(int quantity, OEMessage message, SymbolData symbolData, SymbolData underlyer) {
    int attribute = -1;
    double exposure = 0.0;

    if (message != null) {
      SymbolData sd = symbolData;
      if (message.isOption()) {
        sd = underlyer;
        OEFieldPutOrCall putCall = (OEFieldPutOrCall) message.findField(378);
        OEFieldTradeType sideF = (OEFieldTradeType) message.findField(26);
        if (sideF != null) {
          int side = sideF.getInteger();
          if (putCall != null) {
            if ((!putCall.isCall() && (side == 1)) ||
                (putCall.isCall() && ((side == 2) || side == 3))) {
              attribute = 34;
              if (quantity <= 0) {
                OEField sharesTradeF = message.findField(65284); //sharesTrade;
                if (sharesTradeF instanceof OEFieldLong) {
                  quantity = ((OEFieldLong) sharesTradeF).getInteger();
                }
              }

            }
          }
        }
      } else {
        attribute = 34;
      }

      if (attribute != -1) {
        PriceAD priceAD = ViewUtil.getPriceAttribute(attribute, sd, parent.getDefaults());
        double last = 0.0;
        if (priceAD != null) {
          last = priceAD.getDoubleValue();
        }
        if (quantity > 0) {
          exposure = quantity * last;
        }
      }
    }
    return exposure;
  }

  /**
   * Returns profit as a percent of cost, or 0 when cost is zero: profit 1000 on cost 5000 gives
   * 20.
   */
  private double calcReturn(double profit, double cost) {
    double percentReturn = 0.0;
    if (cost != 0.0) {
      percentReturn = (profit / cost) * 100.0;
    }
    return percentReturn;
  }

  /**
   * Needs symbol data and a trade message; without symbol data the row is silently left unchanged.
   * Profit is calculated first, because it also fills the last, bid, ask, mid and close fields;
   * the value and description fields come after.
   */
  private void calculateFields(OEMessageAccount selectedAccount, MessageTableRowAdaptor tableRow, SymbolData symbolData, SymbolData underlyer) {
    if (tableRow != null) {
      if (symbolData != null) {
        OEMessage oeMessage = tableRow.getOrderMessage();
        if (oeMessage instanceof OETradeMessage) {
          calcProfitLoss(selectedAccount, symbolData, underlyer, (OETradeMessage) oeMessage);
          calcValue(symbolData, oeMessage);
          String underlyerString = null;
          if (underlyer != null) {
            underlyerString = underlyer.getSubscribedSymbolString();
          }

          insertSecurityDescription(symbolData, underlyerString, oeMessage);
        } else {
          log.warn("WARNING: obj NOT instance of OETradeMessage");
        }
      }
    } else {
      log.warn("WARNING: calculateFields invalid row");
    }
  }

  private void insertSecurityDescription(SymbolData symbolData, String underlyer, OEMessage message) {
    boolean doInsert = false;

    // The description is added once; after that the field exists and this method does nothing.
    OEFieldString securityDescriptionField = (OEFieldString) message.findField(65412);
    if (securityDescriptionField == null) {
      String securityDescription = null;

      StringAD securityDescriptionAD = (StringAD) symbolData.getAttribute(3906);
      if (securityDescriptionAD != null) {
        securityDescription = securityDescriptionAD.toString();
        if (securityDescription != null && securityDescription.length() > 0) {
          doInsert = true;
        }
      } else {
        // When the symbol data has no description yet, the description field is subscribed so a
        // later pass can add it.
        symbolData.subscribeFID(FieldIDList.get(3906));
      }

      if (doInsert) {
        securityDescriptionField = new OEFieldString(65412, securityDescription);
        message.addField(securityDescriptionField);
      }
    }
  }


  /**
   * Computes the day's profit for one side: today's shares against the entry price, plus overnight
   * shares against the previous close. Entry and last are converted from the symbol currency to
   * toCurrency, and the result is converted back. Only when that last conversion fails after an
   * earlier one also failed does it throw, carrying the unconverted result as the suspect value.
   */
  protected double computeDayPL(double entryPriceDay, double last,
                                int todaysPos, int overNightPos,
                                boolean isAShort,
                                SymbolData symbolData,
                                String toCurrency) throws CurrencyConversionException {
    double dayPL = 0.0;
    boolean currencyConversionFailed = false;
    String symbolCurrency = Currencies.getCurrencyString(symbolData);
    String marketSymbol = symbolData.getSubscribedSymbolString();
    double pclose = Currencies.getPCloseCurrency(symbolData, toCurrency);
    double tickIncrement = 1.0;
    double tickValue = 1.0;

    // Options compare overnight shares against the CMID price instead of the previous close;
    // futures-related symbols scale the price difference by tick increment and tick value.
    if (symbolData.isOption()) {
      pclose = Currencies.getCMIDCurrency(symbolData, toCurrency);
    } else if (SymbolDataUtil.isFuturesRelated(symbolData)) {
      tickIncrement = symbolData.getTickIncrement(entryPriceDay);
      tickValue = PLUtil.getTickValue(symbolData);
    }

    try {
      entryPriceDay = Currencies.convertCurrency(entryPriceDay, marketSymbol, symbolCurrency, toCurrency);
    } catch (CurrencySubscriptionException e) {
      currencyConversionFailed = true;
    }

    try {
      last = Currencies.convertCurrency(last, marketSymbol, symbolCurrency, toCurrency);
    } catch (CurrencySubscriptionException e) {
      currencyConversionFailed = true;
    }

    // Long with entry 10, last 12, close 11, 100 shares today and 50 overnight gives (12 - 10) x
    // 100 + (12 - 11) x 50 = 250; the same numbers as a short give -250. For a future with a tick
    // increment of 0.25 and tick value of 12.5, each price point is worth 50 per unit.
    if (isAShort) {
      // todays profit is the difference between entry price and last price;
      // overnight profit is the difference between previous close and last price
      dayPL = (entryPriceDay - last) / tickIncrement * tickValue * todaysPos + ((pclose - last) / tickIncrement * tickValue * overNightPos);
    } else {
      dayPL = (last - entryPriceDay) / tickIncrement * tickValue * todaysPos + ((last - pclose) / tickIncrement * tickValue * overNightPos);
    }

    try {
      dayPL = Currencies.convertCurrency(dayPL, marketSymbol, toCurrency, symbolCurrency);
    } catch (CurrencySubscriptionException e) {
      if (currencyConversionFailed) {
        throw new CurrencyConversionException(dayPL);
      }
    }
    return dayPL;
  }


  /**
   * Fills all computed profit, value, average price, exposure and trend fields of one row. Values
   * that came from a failed currency conversion are still written, but flagged as tainted through
   * modifyLargeDouble, and the flags spread to every total built from them.
   */
  private void calcProfitLoss(OEMessageAccount selectedAccount, SymbolData symbolData, SymbolData underlyer, OETradeMessage message) {
    calcLastBidAskMidPClose(message, symbolData);
    // A failed cost conversion still gives a value to work with; the taint is carried to the stock
    // values and percent return. The entry price falls back the same way, but its taint is not
    // tracked.
    boolean costTainted = false;
    double cost;
    try {
      cost = OEUtil.getCost(message, symbolData);
    } catch (CurrencyConversionException e1) {
      cost = e1.getSuspectValue();
      costTainted = true;
    }

    double entryPriceDay; // used for days profit
    try {
      entryPriceDay = OEUtil.getEntryPrice(message, symbolData);
    } catch (CurrencyConversionException e1) {
      entryPriceDay = e1.getSuspectValue();
    }

    int position = 0;
    OEFieldLong posField = (OEFieldLong) message.findField(65284);
    if (posField != null) {
      position = ((OEFieldLong) message.findField(65284)).getInteger();
    }

    int shortSideOverNightPos = 0;
    int longSideOverNightPos = 0;
    int shortSideTodaysPos = 0;
    int longSideTodaysPos = 0;

    OEField field = message.findField(65383);
    if (field instanceof OEFieldLong) {
      longSideOverNightPos = ((OEFieldLong) field).getInteger();
    }

    // The overnight short count falls back to field 24851 only when 65384 is missing, and that
    // fallback is multiplied by 100 for options; a 65384 field of another type leaves the count at
    // 0.
    field = message.findField(65384);
    if (field instanceof OEFieldLong) {
      shortSideOverNightPos = ((OEFieldLong) field).getInteger();
    } else if (field == null) {
      field = message.findField(24851);
      if (field instanceof OEFieldLong) {
        shortSideOverNightPos = ((OEFieldLong) field).getInteger();
        if (message.isOption()) {
          shortSideOverNightPos *= 100;
        }
      }
    }

    // Today's counts are total minus overnight: a long total of 300 with 100 overnight leaves 200
    // bought today.
    field = message.findField(65389);
    if (field instanceof OEFieldLong) {
      shortSideTodaysPos = ((OEFieldLong) field).getInteger() - shortSideOverNightPos;
    }

    field = message.findField(65388);
    if (field instanceof OEFieldLong) {
      longSideTodaysPos = ((OEFieldLong) field).getInteger() - longSideOverNightPos;
    }


    //////////////////////////////////////
    // Realized Profit and Loss
    /////////////////////////////////////
    double soldSideRealPL = 0.0;
    double soldEntryPrice = 0.0;
    double soldExitPrice = 0.0;
    double soldSidePosition = 0.0;
    double shortSideRealPL = 0.0;
    double shortEntryPrice = 0.0;
    double shortExitPrice = 0.0;
    double shortSidePosition = 0.0;

    double soldtickIncrement = 1.0;
    double shorttickIncrement = 1.0;
    double tickValue = 1.0;

    // Realized profit is first derived from entry, exit and count per side, and later replaced by
    // fields 65395 and 65396 when they are present.
    field = message.findField(65416);
    if (field instanceof OEFieldDouble) {
      soldEntryPrice = ((OEFieldDouble) field).getDouble();
    }

    field = message.findField(65415);
    if (field instanceof OEFieldDouble) {
      soldExitPrice = ((OEFieldDouble) field).getDouble();
    }

    field = message.findField(65387);
    if (field instanceof OEFieldLong) {
      soldSidePosition = ((OEFieldLong) field).getInteger();
    }

    field = message.findField(65418);
    if (field instanceof OEFieldDouble) {
      shortEntryPrice = ((OEFieldDouble) field).getDouble();
    }


    field = message.findField(65421);
    if (field instanceof OEFieldDouble) {
      shortExitPrice = ((OEFieldDouble) field).getDouble();
    }

    field = message.findField(65419);
    if (field instanceof OEFieldLong) {
      shortSidePosition = ((OEFieldLong) field).getInteger();
    }

    // Realized profit uses tick scaling for every futures-related symbol, whereas the unrealized
    // part below scales only when isFuture is true.
    if (SymbolDataUtil.isFuturesRelated(symbolData)) {
      soldtickIncrement = symbolData.getTickIncrement(soldEntryPrice);
      shorttickIncrement = symbolData.getTickIncrement(shortEntryPrice);
      tickValue = PLUtil.getTickValue(symbolData);
    }

    // Without tick scaling, sold at an exit of 12 after entering at 10 with 100 units gives (12 -
    // 10) x 100 = 200.
    soldSideRealPL = ((soldExitPrice - soldEntryPrice) / soldtickIncrement * tickValue) * soldSidePosition;
    shortSideRealPL = ((shortExitPrice - shortEntryPrice) / shorttickIncrement * tickValue) * shortSidePosition;

    field = message.findField(65395);
    if (field instanceof OEFieldDouble) {
      soldSideRealPL = ((OEFieldDouble) field).getDouble();
    }

    field = message.findField(65396);
    if (field instanceof OEFieldDouble) {
      shortSideRealPL = ((OEFieldDouble) field).getDouble();
    }
    /////////////////////////////////////

    double last = 0.0;
    double shortStockValue = 0.0;
    double longStockValue = 0.0;
    double shortMktValue = 0.0;
    double longMktValue = 0.0;
    double longPandL = 0.0;
    double shortPandL = 0.0;
    double totalUnrealPL = 0.0;
    double dayPL = 0.0;
    boolean dayPLTainted = false;
    double totalPL = 0.0;
    double totalDayPL = 0.0;
    double longUnrealPLDay = 0.0;
    double shortUnrealPLDay = 0.0;
    double exposureShort = 0.0;
    double exposureLong = 0.0;


    // These sums equal the totals in fields 65389 and 65388 whenever those fields are present, and
    // those fields then replace the sums.
    int shortPosition = shortSideTodaysPos + shortSideOverNightPos;
    int longPosition = longSideTodaysPos + longSideOverNightPos;

    field = message.findField(65389);
    if (field instanceof OEFieldLong) {
      shortPosition = ((OEFieldLong) field).getInteger();
    }

    field = message.findField(65388);
    if (field instanceof OEFieldLong) {
      longPosition = ((OEFieldLong) field).getInteger();
    }


    double avePriceShort = 0.0;
    double avePriceLong = 0.0;
    double longSideFees = 0.0;
    double shortSideFees = 0.0;
    // The manual profit adjustment for this account and symbol is stored in field 65413 and added
    // to the day total.
    double plAdjust = computePLAdjust(selectedAccount, message);

    OEFieldDouble plAdjustF = new OEFieldDouble(65413, plAdjust);
    message.replaceField(plAdjustF);

    String systemCurrency = getGlobalCurrencyName();

    double tickIncrement = 1.0;
    if (symbolData.isFuture()) {
      tickIncrement = symbolData.getTickIncrement(entryPriceDay);
      tickValue = PLUtil.getTickValue(symbolData);
    }

    // The short side is priced from attribute 34 and the long side from attribute 35, each read
    // through the view's defaults.
    PriceAD priceAD = ViewUtil.getPriceAttribute(34, symbolData, parent.getDefaults());
    if (priceAD != null) {
      last = priceAD.getDoubleValue();
    }

    // The dayPL variable is reused for both sides, so after both blocks it holds the long side
    // when there is a long position, and the short side otherwise; that value goes into field
    // 65320.
    if (shortPosition > 0) {
      try {
        dayPL = computeDayPL(entryPriceDay, last, shortSideTodaysPos, shortSideOverNightPos, true, symbolData, systemCurrency);
      } catch (CurrencyConversionException e) {
        dayPL = e.getSuspectValue();
        dayPLTainted = true;
      }

      shortUnrealPLDay = dayPL;
      shortStockValue = computeStockValue(message, last);
      shortMktValue = shortStockValue;

      // shortpl = (cost - current market value) * tickValue / tickIncrement
      shortPandL = (cost - shortStockValue) * tickValue / tickIncrement;

      // With cost 5000 and current value 4000, the short profit is 1000 and the stored short value
      // becomes 1000 + 5000 = 6000. The average price is cost divided by the short count, so 5000
      // over 100 gives 50.
      shortStockValue = shortPandL + cost;

      // average price is cost / shortPosition
      avePriceShort = cost / shortPosition;

      // With no long side, the position quantity is rewritten with the negative flag, and options
      // also get field 65369 in the same form.
      if (longPosition <= 0) {
        message.replaceField(new OEFieldQuantity(65284, position, true, message.isOption()));
        if (message.isOption()) {
          message.replaceField(new OEFieldQuantity(65369, position, true, message.isOption()));
        }
      }

      // Field 24852 is added to each side that holds a position, so a row with both sides counts
      // it on both.
      OEFieldDouble feeField = message.getDouble(24852);
      if (feeField != null) {
        shortSideFees += feeField.getDouble();
      }
    }
    priceAD = ViewUtil.getPriceAttribute(35, symbolData, parent.getDefaults());
    if (priceAD != null) {
      last = priceAD.getDoubleValue();
    }

    if (longPosition > 0) {
      try {
        dayPL = computeDayPL(entryPriceDay, last, longSideTodaysPos, longSideOverNightPos, false, symbolData, systemCurrency);
      } catch (CurrencyConversionException e) {
        dayPL = e.getSuspectValue();
        dayPLTainted = true;
      }
      longUnrealPLDay = dayPL;
      longStockValue = computeStockValue(message, last);
      longMktValue = longStockValue;
      // With cost 5000 and current value 6000, the long profit is 1000 before any tick scaling.
      longPandL = ((longStockValue - cost) * tickValue / tickIncrement);

      // average price is cost / longPosition
      avePriceLong = cost / longPosition;

      OEFieldDouble feeField = message.getDouble(24852);
      if (feeField != null) {
        longSideFees += feeField.getDouble();
      }

    }

    // Sold and covered day profits keep their suspect values when conversion fails, but those
    // failures do not taint the totals.
    double closedDayPL;
    try {
      closedDayPL = computeSoldSideDayPL(message, symbolData, systemCurrency);
    } catch (CurrencyConversionException e) {
      closedDayPL = e.getSuspectValue();
    }

    double coveredDayPL;
    try {
      coveredDayPL = computeCoveredDayPL(message, symbolData, systemCurrency);
    } catch (CurrencyConversionException e) {
      coveredDayPL = e.getSuspectValue();
    }

    exposureShort = computeExposureShort(shortPosition, message, symbolData, underlyer);
    exposureLong = computeExposureLong(longPosition, message, symbolData, underlyer);

    // Fees come from three fields, are converted from USD to the symbol currency, and are
    // subtracted from the day total; a failed conversion keeps them unconverted and does not taint
    // the result.
    double fees = computeFees(message);

    String baseCurrency = message.getString(348);
    String symbolCurrency = Currencies.getCurrencyString(symbolData);
    String marketSymbol = message.getSymbol();
    String currencyNameUSD = CurrencyBundle.getCurrencyName("usd_key");
    try {
      fees = Currencies.convertCurrency(fees, marketSymbol, currencyNameUSD, symbolCurrency);
    } catch (CurrencySubscriptionException ignored) {
    }

    boolean longSideFeesTainted = false;
    try {
      longSideFees = Currencies.convertCurrency(longSideFees, marketSymbol, currencyNameUSD, symbolCurrency);
    } catch (CurrencySubscriptionException e) {
      longSideFeesTainted = true;
    }

    boolean shortSideFeesTainted = false;
    try {
      shortSideFees = Currencies.convertCurrency(shortSideFees, marketSymbol, currencyNameUSD, symbolCurrency);
    } catch (CurrencySubscriptionException e) {
      shortSideFeesTainted = true;
    }

    // Open profit is the sum of both unrealized sides. The total uses both sides' day profits plus
    // realized profits. The day total adds sold and covered day profits and the adjustment, then
    // subtracts fees: 250 + 0 + 40 + 0 + 10 - 5 = 295.
    totalUnrealPL = shortPandL + longPandL;
    totalPL = longUnrealPLDay + shortUnrealPLDay + soldSideRealPL + shortSideRealPL;
    totalDayPL = longUnrealPLDay + shortUnrealPLDay + closedDayPL + coveredDayPL + plAdjust - fees;
    double percentreturn = calcReturn(totalUnrealPL, cost);


    // Totals, values, average prices and day profits are converted from the symbol currency to the
    // row's currency in field 348; a failed conversion keeps the unconverted value and, except for
    // average prices, marks it tainted.
    boolean totalPLTainted = dayPLTainted;
    try {
      totalPL = Currencies.convertCurrency(totalPL, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException e) {
      totalPLTainted = true;
    }

    boolean totalDayPLTainted = dayPLTainted;
    try {
      totalDayPL = Currencies.convertCurrency(totalDayPL, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException e) {
      totalDayPLTainted = true;
    }

    boolean shortStockValueTainted = costTainted;
    try {
      shortStockValue = Currencies.convertCurrency(shortStockValue, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException e) {
      shortStockValueTainted = true;
    }

    boolean longStockValueTainted = costTainted;
    try {
      longStockValue = Currencies.convertCurrency(longStockValue, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException e) {
      longStockValueTainted = true;
    }

    boolean percentreturnTainted = costTainted || dayPLTainted;

    try {
      avePriceShort = Currencies.convertCurrency(avePriceShort, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException ignored) {
    }

    try {
      avePriceLong = Currencies.convertCurrency(avePriceLong, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException ignored) {
    }

    boolean longUnrealPLDayTainted = dayPLTainted;
    try {
      longUnrealPLDay = Currencies.convertCurrency(longUnrealPLDay, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException e) {
      longUnrealPLDayTainted = true;
    }

    boolean shortUnrealPLDayTainted = dayPLTainted;
    try {
      shortUnrealPLDay = Currencies.convertCurrency(shortUnrealPLDay, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException e) {
      shortUnrealPLDayTainted = true;
    }

    // Average prices are written only when non-zero, so a side with no position keeps any value
    // already in the row.
    if (avePriceShort != 0.0) {
      // =========== Average short price =============================
      modifyDouble(message, 65406, avePriceShort);
    }

    if (avePriceLong != 0.0) {
      // ============= Average long price ===============================
      modifyDouble(message, 65407, avePriceLong);
    }

    // Each side's day profit is written net of that side's fees; the summary later reads these
    // fields as profit per side.
    modifyLargeDouble(message, 65393, longUnrealPLDay - longSideFees, longUnrealPLDayTainted || longSideFeesTainted);
    modifyLargeDouble(message, 65394, shortUnrealPLDay - shortSideFees, shortUnrealPLDayTainted || shortSideFeesTainted);

    modifyLargeDouble(message, 65321, totalDayPL, totalDayPLTainted);
    modifyLargeDouble(message, 65299, totalPL, totalPLTainted); // P & L total
    modifyLargeDouble(message, 65307, totalUnrealPL, dayPLTainted); // P & L open
    modifyLargeDouble(message, 65320, dayPL, dayPLTainted); // P & L day
    modifyLargeDouble(message, 65368, shortStockValue, shortStockValueTainted);  // Value short
    modifyLargeDouble(message, 65367, longStockValue, longStockValueTainted);  // Value long
    // The total value field sums both sides and counts as tainted when either side is.
    modifyLargeDouble(message, 65308, shortStockValue + longStockValue, shortStockValueTainted || longStockValueTainted);  // Value total
    // The short market value is stored negated, so net market value is long plus negative short:
    // 6000 and 2000 give 4000.
    modifyLargeDouble(message, 65424, -shortMktValue, false);  // short Mkt Value
    modifyLargeDouble(message, 65423, longMktValue, false);  // long Mkt Value
    double marketValue = longMktValue + -shortMktValue;
    modifyLargeDouble(message, 65425, marketValue, false); // Mkt Value
    // % of assets
    double managedAssets = computeManagedAssets(selectedAccount);
    if (managedAssets > 0) {
      double percentageOfAssets = (Math.abs(marketValue) / managedAssets) * 100.0;
      modifyLargeDouble(message, 65041, percentageOfAssets, false);
    } else {
      message.deleteAllField(65041);
    }
    modifyLargeDouble(message, 65306, percentreturn, percentreturnTainted); // % Return

    // exposure
    modifyLargeDouble(message, 65390, exposureLong, false);
    modifyLargeDouble(message, 65391, -exposureShort, false);
    modifyLargeDouble(message, 65392, exposureLong + -exposureShort, false);

    if (symbolData != null) {
      PriceAD lastAD = ((PriceAD) symbolData.getAttribute(116));
      if (lastAD != null) {
        modifyPrice(message, symbolData, 65408, lastAD.getDoubleValue()); //Last
      }
    }
    // The day total is added to both trend fields after all other fields, and the renderer colours
    // rows from field 65402.
    adjustTrend(message, totalDayPL);
  }

  /**
   * Day profit of positions sold today, priced at the long formula with today's part being sold
   * count minus overnight sold count; option counts are multiplied by 100. With no sold count, or
   * a count of 0 or less, the result is 0. Conversion failures propagate to the caller.
   */
  protected double computeSoldSideDayPL(OEMessage message,
                                        SymbolData symbolData,
                                        String systemCurrency) throws CurrencyConversionException {
    //////////////////////////////////////
    // Closed Day Profit
    /////////////////////////////////////
    int soldPositionDay = 0;
    OEFieldLong field = message.getLong(65387);
    if (field != null) {
      soldPositionDay = field.getInteger();
      if (symbolData.isOption()) {
        soldPositionDay *= 100;
      }
    }

    double closedDayPL = 0.0;
    if (soldPositionDay > 0) {
      double soldSideExitPrice = 0.0;
      OEFieldDouble soldSideExitPriceF = message.getDouble(65415);
      if (soldSideExitPriceF != null) {
        soldSideExitPrice = soldSideExitPriceF.getDouble();
      }

      double soldSideEntryPrice = 0.0;
      OEFieldDouble soldSideEntryPriceF = message.getDouble(65416);
      if (soldSideEntryPriceF != null) {
        soldSideEntryPrice = soldSideEntryPriceF.getDouble();
      }

      int overnightSoldPos = 0;
      OEFieldLong overnightSoldPosF = message.getLong(65417);
      if (overnightSoldPosF != null) {
        overnightSoldPos = overnightSoldPosF.getInteger();
      }

      closedDayPL = computeDayPL(soldSideEntryPrice, soldSideExitPrice, soldPositionDay - overnightSoldPos,
          overnightSoldPos, false, symbolData, systemCurrency);
    }
    return closedDayPL;
  }

  /**
   * Sums fields 65309, 206 and 205, each counted only when present; a row with none has fees of 0.
   */
  protected double computeFees(OEMessage message) {
    double fees = 0.0;
    OEFieldDouble feeField = message.getDouble(65309);
    if (feeField != null) {
      fees += feeField.getDouble();
    }
    feeField = message.getDouble(206);
    if (feeField != null) {
      fees += feeField.getDouble();
    }
    feeField = message.getDouble(205);
    if (feeField != null) {
      fees += feeField.getDouble();
    }
    return fees;
  }

  /**
   * Day profit of shorts covered today, computed with the long formula and negated, which gives
   * the short direction. A failed conversion is rethrown with the negated suspect value so the
   * caller gets the sign it expects.
   */
  protected double computeCoveredDayPL(OEMessage message,
                                       SymbolData symbolData,
                                       String systemCurrency) throws CurrencyConversionException {
    //////////////////////////////////////
    // Covered Day Profit
    /////////////////////////////////////
    int coveredPositionDay = 0;
    OEFieldLong field = message.getLong(65419);
    if (field != null) {
      coveredPositionDay = field.getInteger();
      if (symbolData.isOption()) {
        coveredPositionDay *= 100;
      }
    }

    double coveredDayPL = 0.0;
    if (coveredPositionDay > 0) {
      double coveredExitPrice = 0.0;
      OEFieldDouble coveredExitPriceF = message.getDouble(65421);
      if (coveredExitPriceF != null) {
        coveredExitPrice = coveredExitPriceF.getDouble();
      }

      double coveredEntryPrice = 0.0;
      OEFieldDouble coveredEntryPriceF = message.getDouble(65418);
      if (coveredEntryPriceF != null) {
        coveredEntryPrice = coveredEntryPriceF.getDouble();
      }

      int overnightCoveredPos = 0;
      OEFieldLong overnightCoveredPosF = message.getLong(65420);
      if (overnightCoveredPosF != null) {
        overnightCoveredPos = overnightCoveredPosF.getInteger();
      }

      try {
        coveredDayPL = -computeDayPL(coveredEntryPrice, coveredExitPrice,
            coveredPositionDay - overnightCoveredPos,
            overnightCoveredPos, false, symbolData, systemCurrency);
      } catch (CurrencyConversionException e) {
        coveredDayPL = -e.getSuspectValue();
        throw new CurrencyConversionException(coveredDayPL);
      }
    }
    return coveredDayPL;
  }

  /**
   * Asks the adjustment collection for this account number and symbol; any exception, or a missing
   * symbol or account, gives 0.
   */
  protected double computePLAdjust(OEMessageAccount selectedAccount, OEMessage message) {
    double adjustValue = 0.0;
    String symbol = message.getSymbol();
    OEMessageAccount account = selectedAccount;
    if (symbol != null && account != null) {
      try {
        adjustValue = OEServerConnectionImpl.getAjustCollection().getAdjustValue(account.getAccountNumber(), symbol);
      } catch (Exception e) {
        // do nothing
      }
    }
    return adjustValue;
  }


  ////////////////////////////////
  // cycle frame change events
  ////////////////////////////////
  public boolean isCycleQtyToOrder() {
    // These cycle settings come from a tabbed parent frame; any other parent gives false.
    if (parent instanceof OEAccountTabbedFrame) {
      return ((OEAccountTabbedFrame) parent).isCycleQtyToOrder();
    }
    return false;
  }

  public boolean isCycleContraSideToOrder() {
    if (parent instanceof OEAccountTabbedFrame) {
      return ((OEAccountTabbedFrame) parent).isCycleContraSideToOrder();
    }
    return false;
  }

  public boolean isCycleRefIdToOrder() {
    if (parent instanceof OEAccountTabbedFrame) {
      return ((OEAccountTabbedFrame) parent).isCycleRefIdToOrder();
    }
    return false;
  }

  public boolean isCycleAcctToOrder() {
    if (parent instanceof OEAccountTabbedFrame) {
      return ((OEAccountTabbedFrame) parent).isCycleAcctToOrder();
    }
    return false;
  }

  ///////////////////////////////////

  private void adjustTrend(OEMessage message, double trendAmount) {
    // Each pass adds the given amount to the existing trend fields or to new ones starting at 0.0,
    // then puts them back with replaceField, so the trend accumulates across recalculations.
    OEFieldTrendPlusMinus trendPMField = null;
    OEField field = message.findField(65454);
    if (field instanceof OEFieldTrendPlusMinus) {
      trendPMField = (OEFieldTrendPlusMinus) field;
    } else {
      trendPMField = new OEFieldTrendPlusMinus(65454, 0.0);
    }
    trendPMField.addToTrend(trendAmount);
    message.replaceField(trendPMField);

    OEFieldTrend trendField = null;
    field = message.findField(65402);
    if (field instanceof OEFieldTrend) {
      trendField = (OEFieldTrend) field;
    } else {
      trendField = new OEFieldTrend(65402, 0.0);
    }
    trendField.addToTrend(trendAmount);
    message.replaceField(trendField);
  }

  /**
   * Looks symbol data up in the master portfolio without subscribing; options also look up the
   * symbol in field 388. If the symbol is not in the portfolio, calculateFields leaves the row
   * unchanged.
   */
  private void newCalculations(OEMessageAccount selectedAccount, MessageTableRowAdaptor tableRow) {
    if (tableRow != null) {
      OEMessage message = tableRow.getOrderMessage();
      if (message != null) {
        String symbol = OEUtil.getFullSymbol(message);
        if (symbol != null) {
          SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
          SymbolData underlyerSD = null;
          if (message.isOption()) {
            OEField field = message.findField(388);
            if (field instanceof OEFieldString) {
              underlyerSD = UserData.getMasterUser().getPortfolio().getSymbol(((OEFieldString) field).getString());
            }
          }
          calculateFields(selectedAccount, tableRow, symbolData, underlyerSD);
        }
      }
    }
  }

  @Override
  public void newUpdateSymbol(String symbol) {
    // A symbol is recorded once until the next pass removes it, so repeated updates in between
    // cost nothing more.
    if (!dirtySymbols.contains(symbol)) {
      dirtySymbols.add(symbol);
    }
  }

  @Override
  protected Object[] getKeyIDParts() {
    // Field IDs that make up a row's key; filterRows prints them when a row lookup fails.
    return new Object[]{19, 29, 348};
  }

  public OEMessage getSelectedMessage() {
    OEMessage rowMessage = null;
    int selectedRow = tableView.getSelectedRow();
    if (selectedRow > -1) {
      OEMessage oeMessage = getPositionsTableModel().getRowMessage(selectedRow);
      if (oeMessage != null) {
        rowMessage = oeMessage;
      }
    }
    return rowMessage;
  }

  /**
   * Options without an underlying symbol request their option data with this view as the listener;
   * dataRefreshed fills the missing fields when the data arrives.
   */
  protected void verifyOptionData(OEMessage message) {
    if (message.isOption()) {
      OEField underlyer = message.findField(388);
      if (underlyer == null) {
        OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
        if (ocPortfolio != null) {
          ocPortfolio.requestOrphanOptionData(OEUtil.getFullSymbol(message), true, this, OEUtil.getFullSymbol(message, true));
        }
      }
    }
  }

  @Override
  public void dataRefreshed(OptionData optionData) {
    // A failed lookup is ignored without unsubscribing, so the request stays registered.
    if (optionData.getError() != 0) {
      return;
    }
    OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
    // unsubscribe
    ocPortfolio.unsubscribeOrphanOptionData(optionData, this);

    String symbol = optionData.getTSymInfo().getSymbol();
    // Only the first row whose field 19 matches the option symbol is updated, and the exchange is
    // set only when the underlying symbol reports a non-zero exchange.
    int row = getPositionsTableModel().findRow(19, symbol);
    if (row >= 0) {
      OEMessage tableMessage = getPositionsTableModel().getRowMessage(row);

      tableMessage.replaceField(new OEFieldString(388, optionData.getUnderlier()));

      SymbolData underlierSymbolData = optionData.getUnderlierSymbolData();
      if (underlierSymbolData != null) {
        int underlierExchange = underlierSymbolData.getExchangeInt();
        if (underlierExchange != 0) {
          tableMessage.replaceField(new OEFieldExchange(694, underlierExchange));
        }
      }

      tableMessage.replaceField(new OEFieldDouble(379, optionData.getStrikePrice()));
      tableMessage.replaceField(new OEFieldPutOrCall(378, optionData.isCall()));
      tableMessage.replaceField(new OEFieldString(377, optionData.getExpireMonthOEString()));
      tableMessage.replaceField(new OEFieldString(836, optionData.getExpireDayOEString()));
    }
  }

  @Override
  public OELogViewItem[] getFieldList() {
    // Removes each excluded entry from a copy of the column list, then sorts what is left using
    // OELogViewItem's natural order.
    List<OELogViewItem> filterList = new ArrayList<OELogViewItem>(Arrays.asList(columnfieldIDs));
    for (Object entry : filterExcludeIDs) {
      filterList.remove(entry);
    }
    Collections.sort(filterList);
    return filterList.toArray(new OELogViewItem[0]);
  }

  @Override
  public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent cyclEvent) {
  }

  @Override
  public View getContainerView() {
    return this;
  }

  @Override
  public void setInitialFocus() {
    parent.setInitialFocus();
  }

  @Override
  public void setLinked(int linked) {
    parent.setLinked(linked);
  }

  @Override
  public int getLinked() {
    return parent.getLinked();
  }

  @Override
  public void resetFilters() {
    // Clears the criteria without refiltering; clearAllFilters does the same and then rebuilds the
    // rows and banners.
    OESearchCriteria search = parent.getFilter().getSearchCriteria();
    search.clear();
  }

  @Override
  public void clearAllFilters() {
    OESearchCriteria search = parent.getFilter().getSearchCriteria();
    search.clear();
    filterRows();
    checkBanners();
  }

  @Override
  public void setSearchCriteria(SymbolData symbolData, String symbolString, String userString, OELogViewItem fieldItem, String fieldValueString) {
    OESearchCriteria search = parent.getFilter().getSearchCriteria();

    // When every text is blank the criteria are cleared; otherwise all texts are uppercased before
    // use. A field filter applies only when an item and value are given and the item reports at
    // least one type.
    if (symbolString.trim().length() == 0 && userString.trim().length() == 0 && fieldValueString.trim().length() == 0) {
      search.clear();
    } else {
      symbolString = symbolString.toUpperCase();
      userString = userString.toUpperCase();
      fieldValueString = fieldValueString.toUpperCase();
      search.setToolBarSymbol(symbolString);
      search.setToolBarUserName(userString);
      search.setToolBarSymbolData(symbolData);

      if (fieldItem != null && fieldValueString != null && fieldValueString.trim().length() > 0) {
        int[] typeList = fieldItem.getAllTypes();
        if (typeList.length > 0) {
          search.setFilter(fieldItem, fieldValueString);
        }
      }
    }
    filterRows();
    checkBanners();
  }

  /**
   * Both column accessors return the full column list.
   */
  @Override
  public Object[] getAllColumnFields() {
    return allColumnfieldIDs;
  }

  @Override
  public Object[] getColumnFields() {
    return allColumnfieldIDs;
  }


  /**
   * Event type -99 is the signal from the draw delay ending, and it triggers a summary post.
   */
  class tableChangedListener implements TableModelListener {
    @Override
    public void tableChanged(TableModelEvent event) {
      // -99 signals that the draw delay has finished
      if (event.getType() == -99) {
        postStockValueMessage();
      }
    }
  }

  @Override
  public JScrollPane createTable() {

    // Rows are coloured from the trend field: trend 1 uses the buy colour, trend 2 the sell
    // colour, and anything else or no trend uses the row background. Selected rows get a derived
    // selection colour.
    cellRenderer = new OEColorRenderer() {

      @Override
      protected Color getColor(OEMessage items) {
        Color color;
        OEFieldTrend trend = (OEFieldTrend) items.findField(65402);

        if (trend != null) {
          int currentTrend = trend.getTrend();

          if (currentTrend == 1) {
            color = OEColorDefaults.getBuyColor();
          } else if (currentTrend == 2) {
            color = OEColorDefaults.getSellColor();
          } else {
            color = parent.getRowBGColor();
          }

        } else {
          color = parent.getRowBGColor();
        }

        if (isSelected) {
          color = ViewUtil.deriveSelectedColor(color);
        }
        return color;
      }

      @Override
      public void setValue(Object value) {

        super.setValue(value);

        // When whole-row colouring is off, only columns for field 19 and 65321 take the trend
        // colour; the rest use plain foreground and background swapped by selection.
        boolean doColor = true;
        if (!parent.getColorWholeRow()) {
          TableColumn tc = tableView.getColumnModel().getColumn(col);
          OELogViewItem headerItem = getPositionsTableModel().getHeaderItemAt(tc.getModelIndex());
          if (headerItem != null) {
            int columnType = headerItem.getMessageInfoID();
            switch (columnType) {
              case 19:
              case 65321: // day pl
                doColor = true;
                break;
              default:
                doColor = false;
                break;
            }
          }
        }

        if (doColor) {
          Color rowColor = Color.lightGray;
          // A row without a message is painted light gray.
          OEMessage oeMessage = getPositionsTableModel().getRowMessage(row);
          if (oeMessage != null) {
            rowColor = getColor(oeMessage);
          }
          setBackground(rowColor);
          setForeground(isSelected ? parent.getRowBGColor() : parent.getRowFGColor());
          setBorder(noFocusBorder);
        } else {
          setBackground(isSelected ? parent.getRowFGColor() : parent.getRowBGColor());
          setForeground(isSelected ? parent.getRowBGColor() : parent.getRowFGColor());
        }
      }
    };

    tableView = new OEAVTable(this, tableModel);
    columnModel = new OESortTableColumnModel(tableView, tableModel, parent.getDefaults(), true);
    tableView.setColumnModel(columnModel);
    tableView.createDefaultColumnsFromModel();
    tableView.setShowGrid(true);
    tableView.setIntercellSpacing(new Dimension(1, 1));
    tableView.setGridColor(Color.GRAY);

    tableView.addMouseListener(xMouseListener);
    tableView.setFont(accountViewFont);

    header = tableView.getTableHeader();
    header.addMouseListener(headerMouseListener);
    // Sort changes are announced under the column model's string form, so the listener here reacts
    // only to this table's column model.
    EventRegistry.addListener(tableView.getColumnModel().toString(), new SortChangedListener(this));
    tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tableView.setRowHeight(18);
    tableView.setAutoCreateColumnsFromModel(true);
    tableView.setColumnSelectionAllowed(false);
    tableView.setRowSelectionAllowed(true);
    tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    tableView.setAutoscrolls(true);
    JScrollPane scrollPane = new JScrollPane(tableView);
    scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

    // Holding a scroll bar pauses recalculation, so rows are not recalculated while the user
    // drags.
    MouseDownListner listener = new MouseDownListner();
    scrollPane.getVerticalScrollBar().addMouseListener(listener);
    scrollPane.getHorizontalScrollBar().addMouseListener(listener);

    return scrollPane;
  }

  /**
   * Shows the adjust-profit entries only for a plain account with exactly one account ID in field
   * 60; root and group accounts, or no parent or account, hide them.
   */
  public void adjustProfitMenu() {
    boolean visible = false;
    if (parent != null) {
      OEMessageAccount accountInfo = parent.getAccount();
      if (!(accountInfo instanceof OEMessageAccountRoot) && !(accountInfo instanceof OEMessageAccountGroup)) {
        if (accountInfo != null) {
          Collection<OEField> accounts = accountInfo.findFieldsVector(60);
          visible = (accounts != null) && accounts.size() == 1;
        }
      } else {
        visible = false;
      }
    }

    if (adjustProfitMenu != null) {
      adjustSeparator.setVisible(visible);
      adjustProfitMenu.setVisible(visible);
    }
  }

  /**
   * Opens the adjustment dialog for the parent account and the currently selected row message,
   * which is null when nothing is selected.
   */
  class AdjustProfitMenuItemHandler implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      JMenuItem menuItem = (JMenuItem) e.getSource();
      if (menuItem.equals(adjustProfitMenu)) {
        OEAdjustProfitDialog dialog = new OEAdjustProfitDialog(parent.getFrame());
        dialog.init();
        OEMessage message = getSelectedMessage();
        OEMessageAccount account = parent.getAccount();
        dialog.showIt(account, message);
      }
    }
  }

  @Override
  public OEAccountFrame getParentFrame() {
    return parent;
  }

  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    updateMenuItemsEnabled();
  }

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }

  @Override
  public void popupMenuCanceled(PopupMenuEvent e) {
  }

  /**
   * When the service defaults change, every formatted column header takes the new defaults and
   * display name, and all rows are marked dirty so values are redrawn.
   */
  private class CurrencyChangedListener extends EREventListener {
    public CurrencyChangedListener(Object target) {
      super(target);
    }

    @Override
    public void doEvent(EventObject event) {
      if (event instanceof OEServiceChangedEvent) {
        OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
        OrderEntryDefaults newDefaults = (OrderEntryDefaults) oeEvent.getChangeItem();
        Enumeration<TableColumn> enumeration = columnModel.getColumns();
        while (enumeration.hasMoreElements()) {
          TableColumn column = enumeration.nextElement();
          Object headerObj = tableModel.getHeaderItemAt(column.getModelIndex());
          if (headerObj instanceof OEFormatLogViewItem) {
            OEFormatLogViewItem lvItem = (OEFormatLogViewItem) headerObj;
            lvItem.setOEDefaults(newDefaults);
            column.setHeaderValue(lvItem.getDisplayName());
            header.repaint();
            tableModel.setAllDirty();
          }
        }
      }
    }
  }


  @Override
  public void print(boolean showPreview) {
    parent.doPrintSelectedPanel();
  }

  @Override
  protected void handleRefresh() {
    // Clearing through the positions model also empties the pre-filter map, so the refresh starts
    // from an empty view.
    getPositionsTableModel().clearTable();
    checkBanners();
  }

  @Override
  public int getQueryType() {
    return 32;
  }

  /**
   * Accepts only the listed position message IDs; anything else is rejected.
   */
  @Override
  public boolean validateMessage(OEMessage message) {
    boolean isValid = false;
    switch (message.getID()) {
      case 24576:
      case 24586:
      case 24587:
      case 24605:
      case 24606:
      case 24613:
      case 24621:
      case 24635:
        isValid = true;
    }
    return isValid;
  }

  @Override
  public void positionEventUpdate(final PositionEvent positionEvent) {
    MessageTableRowAdaptor rowAdaptor = positionEvent.getMessageTableRowAdaptor();
    if (rowAdaptor != null) {
      OEMessage message = rowAdaptor.getOrderMessage();
      if (message != null) {
        switch (message.getID()) {
          case 24576:
            removeRow(rowAdaptor);
            break;
          case 24586:
            newAddPositionMessage(rowAdaptor);
            break;
          case 24613:
            break;
          case 24587:
            newAddPositionMessage(rowAdaptor);
            break;
          case 24621:
            newAddPositionMessage(rowAdaptor);
            break;
          case 24635:
            newAddPositionMessage(rowAdaptor);
            break;
          case 24606:
            handleRefresh();
            break;
          default:
            final String text = "Message type " + message.getID() + " not supported";
            System.out.println("****** " + text);
            throw new RuntimeException(text);
        }
      }
    }
  }

  @Override
  public void queryUpdate(PositionEvent obj) {
    dataUpdate(obj);
  }

  /**
   * The key comes from the positions model and is the one used for the pre-filter map, so addRow
   * and removeRow match rows the way the model does.
   */
  public String getUniqueIdTableRow(MessageTableRowAdaptor tableRow) {
    return getPositionsTableModel().getLookupKey(tableRow);
  }

  class NewSymInfoListenerOE extends SymbolListener {
    public NewSymInfoListenerOE() {
    }

    @Override
    public void doSymbol(String inSymbol) {
      // Only changes whose type mask has bit 1 or bit 0x80 set mark the symbol dirty; other
      // changes are ignored.
      if ((getChangeTypeMask() & 1) > 0 || (getChangeTypeMask() & 0x80) > 0) {
        newUpdateSymbol(inSymbol);
      }
    }
  }

  /**
   * Adds positions behaviour to the log table model: refiltering that keeps the pre-filter map,
   * dirty rows that include rows for dirty symbols, and recalculation off the event thread.
   */
  class PositionsTableModel extends OELogTableModel {
    private DoRowCalcSwingWorker doRowCalculator;

    public PositionsTableModel(OELogViewItem[] items) {
      super(items);
    }

    /**
     * Calls the base clearTable, because this class's own clearTable would also empty the
     * pre-filter map that the rows come from.
     */
    public void swapFilteredData(List<MessageTableRowAdaptor> modifyRowList) {
      super.clearTable();
      for (MessageTableRowAdaptor rowAdaptor : modifyRowList) {
        addRow(rowAdaptor, false);
      }
      doSort();
      fireTableDataChanged();
    }

    @Override
    public void clearTable() {
      // The view's stored rows go with the table, so a later refilter starts from nothing.
      super.clearTable();
      synchronized (preFilterDataMap) {
        preFilterDataMap.clear();
      }
    }


    protected void doRowCalc(OEMessageAccount selectedAccount, MessageTableRowAdaptor rowAdaptor) {
      newCalculations(selectedAccount, rowAdaptor);
    }

    @Override
    protected NIntVector getDirtyRows() {
      // Rows the base model reports as dirty are merged with rows whose symbols changed.
      return getRowsNeedCalculation(super.getDirtyRows());
    }

    @Override
    protected void doRedrawOfDirtyItems() {
      // Redraw is skipped while a scroll bar is held, and at most one recalculation worker runs at
      // a time; requests in between are dropped.
      if (!mouseIsDown.get()) {
        if (doRowCalculator == null || doRowCalculator.isCancelled() || (doRowCalculator.isDone() && doRowCalculator.isFinished())) {
          doRowCalculator = new DoRowCalcSwingWorker(parent.getAccount());
          doRowCalculator.execute();
        }
      }
    }

    /**
     * Recalculates every stored row, not only the dirty ones, on a background thread, then
     * refilters, posts the summary and lets the base model redraw on the event thread.
     */
    class DoRowCalcSwingWorker extends SwingWorker<Object, Object> {
      private final AtomicBoolean finished = new AtomicBoolean(false);
      private final OEMessageAccount selectedAccount;

      public DoRowCalcSwingWorker(final OEMessageAccount selectedAccount) {
        this.selectedAccount = selectedAccount;
      }

      @Override
      protected Object doInBackground() throws Exception {
        // Works on a copy of the pre-filter rows, so rows added meanwhile wait for the next pass.
        List<MessageTableRowAdaptor> rowList = getPreFilterDataList();
        for (MessageTableRowAdaptor messageRow : rowList) {
          doRowCalc(selectedAccount, messageRow);
        }
        return null;
      }

      @Override
      protected void done() {
        OEPositionsView.this.filterRows();
        OEPositionsView.this.postStockValueMessage();
        // The base redraw runs only after the rows are calculated and refiltered, and finished is
        // set last so no new worker starts before this finishes.
        PositionsTableModel.super.doRedrawOfDirtyItems();

        finished.set(true);
      }

      public boolean isFinished() {
        return finished.get();
      }
    }

  }

  @Override
  public void lostConnection() {
  }

  /**
   * Get the table model for exporting.
   *
   * @return the table model of this view
   */
  @Override
  public TableModel getExportableTableModel() {
    return super.getTableModel();
  }

  /**
   * Get the table for exporting.
   *
   * @return the table of this view
   */
  @Override
  public JTable getExportableTable() {
    return super.getTableView();
  }

  /**
   * Export the table of this view.
   */
  @Override
  public void export() {
    new TableExport(this, getExportableTableModel(), getExportableTable());
  }

  /**
   * Tracks whether a mouse button is down on a scroll bar, for doRedrawOfDirtyItems.
   */
  private class MouseDownListner extends MouseAdapter {
    @Override
    public void mousePressed(MouseEvent e) {
      mouseIsDown.set(true);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      mouseIsDown.set(false);
    }
  }

  @Override
  public TableModel getExportableTableModelSelected() {
    return null;
  }

  @Override
  public List<String> getActiveSymbolList() {
    // Returns null, not an empty list, when no row is selected; selected rows without a symbol are
    // left out.
    ArrayList<String> retval = null;
    int[] selectedRows = tableView.getSelectedRows();
    final int len = selectedRows.length;
    if (len > 0) {
      retval = new ArrayList<String>(len);

      for (int ii = 0; ii < len; ii++) {
        String subscribeStr = tableModel.getSymbol(selectedRows[ii]);
        if (subscribeStr != null) {
          retval.add(subscribeStr);
        }
      }
    }

    return retval;
  }

  @Override
  protected void _calculateFields(OEMessage oeMessage, SymbolData symbolData) {
    // currently this does nothing
  }

  @Override
  protected void _calculateFieldsDone() {
    // currently this does nothing
  }
}
