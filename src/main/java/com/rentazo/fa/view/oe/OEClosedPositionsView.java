/*
 * Shows an account's closed positions in a table. Update events go through handleUpdate and
 * handleUpdateZ to writeMessage, which, based on the message ID, starts or ends a stream, clears
 * the table or adds rows through addRow. Each new non-blank symbol is subscribed once, and each
 * symbol-change callback marks that symbol dirty, so getRowsNeedCalculation hands its rows to
 * performRowCalculation. performRowCalculation recomputes day and total profit and loss, and cost
 * for futures, through the global currency. When the table model fires its -99 event, the per-row
 * figures are summed and posted to the summary header view for the same frame if they moved by
 * more than 0.01.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.AccountViewsDisplayStringHelper;
import com.rentazo.fa.data.oe.CurrencyConversionException;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.CustomMDLogViewItem;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.PLUtil;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.fields.CloseFields;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.oe.listeners.PositionListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * State here is shared between event handlers: the add paths lock tableModel, and the subscribe
 * and unsubscribe paths lock subscribedSymbols.
 */
public class OEClosedPositionsView extends OEAccountView implements OEAccountUpdatesSymbol, PositionListener, PositionDataListener {
  public static String CLOSE_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.closed.positions");
  /**
   * Static, and reassigned whenever a custom field is added or removed, so every instance sees the
   * same column list; it is kept equal to CloseFields.allColumnfieldIDs.
   */
  private static OELogViewItem[] allColumnfieldIDs = CloseFields.allColumnfieldIDs;
  private static OELogViewItem[] columnfieldIDs = CloseFields.columnfieldIDs;
  protected NewSymInfoListenerOE newSymListener;
  protected OEViewUpdateListener updateListener;
  /**
   * Set by a message of ID 2 whose field 55 holds 1 and reset by a message of ID 3; while it is
   * true, addRow appends rows without looking for an existing row.
   */
  private boolean refresh = false;
  /**
   * Symbols this view has subscribed; it stops a symbol being subscribed twice and is the lock for
   * both subscribe and unsubscribe.
   */
  private Vector<String> subscribedSymbols = new Vector<String>();
  /**
   * Symbols whose data changed since the last calculation pass; newUpdateSymbol fills it and
   * getRowsNeedCalculation drains it.
   */
  private Vector<String> dirtySymbols = new Vector<String>();
  /**
   * Totals last posted; postDayProfitMessage compares fresh sums against these so unchanged
   * figures are not posted again.
   */
  double currentProfitLossDay = 0.0;
  double currentTodaysProfit = 0.0;
  /**
   * Cleared by a refresh and by message 24631, set again by message 24613; while false, addRow
   * does not flag the model for sorting.
   */
  private boolean allowSort = true;

  /**
   * Constructor.
   * @param parent - the associated account frame.
   */
  public OEClosedPositionsView(OEAccountFrame parent) {
    // Passes the current static column list, which already holds any custom columns added earlier.
    super(parent, parent.getFrameID(), allColumnfieldIDs);
    tableView.setName("oe.accountplus.table.closed.positions");
  }

  /**
   * <p>
   * Symbol Database subscriber
   * </p>
   * @param symbol - the subscribed symbol.
   */

  protected SymbolData symbolSubscribe(String symbol) {
    // Subscribes only on the first request for a non-blank symbol; on later requests, or when
    // subscribing returns null, the symbol data is read from the master user's portfolio instead,
    // so a second addRow for the same symbol skips subscribing.
    SymbolData symbolData = null;
    synchronized(subscribedSymbols) {
      // A blank symbol is never subscribed or recorded, but it still reaches the portfolio lookup
      // below.
      if(symbol.trim().length() > 0 && !subscribedSymbols.contains(symbol)) {
        symbolData = symbolSubscribe(new SymbologyInfo(symbol), newSymListener);
        // Recorded whether or not subscribing returned data, so the symbol is not subscribed again
        // on later calls.
        subscribedSymbols.addElement(symbol);
      }

      if(symbolData == null) {
        symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
      }
    }
    return symbolData;
  }

  /**
   * <p>
   * Symbol Database unsubscriber
   * </p>
   * @param symbol - the unsubscribed symbol.
   */

  protected void symbolUnsubscribe(String symbol) {
    // Only symbols recorded by symbolSubscribe are handled; the listener is detached only when the
    // portfolio still has the symbol, but the record is dropped either way.
    synchronized(subscribedSymbols) {
      if(symbol != null && symbol.length() > 0 && subscribedSymbols.contains(symbol)) {
        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
        if(symbolData != null)
          UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, newSymListener);
        subscribedSymbols.removeElement(symbol);
      }
    }
  }

  /**
   * Detaches newSymListener from every recorded symbol and empties the given vector in place,
   * returning that same vector; callers run it before clearing the table so symbols of removed
   * rows stop marking anything dirty.
   */
  private Vector<String> unsubscribAllSymbols(Vector<String> subscribedSymbols) {
    synchronized(subscribedSymbols) {
      for(String symbol : subscribedSymbols) {
        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
        if(symbolData != null)
          UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, newSymListener);
      }
      subscribedSymbols.clear();
    }
    return subscribedSymbols;
  }

  /**
   * @return - get the window title
   */

  public String getViewName() {
    return CLOSE_VIEW_NAME;
  }

  /**
   * Also the prefix of the per-frame event name under which init registers the update listener.
   */
  public String getViewID() {
    return "account.view.orders.closed";
  }

  /**
   * Must run before rows arrive: it creates newSymListener, which symbolSubscribe hands to every
   * subscription, and starts the draw delay that deinit ends.
   */
  public void init() {
    updateListener = new OEViewUpdateListener(this, this);
    EventRegistry.addListener(getViewID() + getFrameID(), updateListener);

    long timerDelay = 4000;
    try {
      // The system property oeSortDelay gives the delay in seconds, so oeSortDelay=2 gives 2000
      // ms; when it is absent, Long.getLong returns null, unboxing throws, and the catch keeps
      // 4000 ms.
      timerDelay = Long.getLong("oeSortDelay").longValue() * 1000;
    } catch(Exception ex) {
      timerDelay = 4000; // just in case
    }
    tableModel.startDrawDelay(timerDelay);

    // posts the day P&L totals when the model fires its -99 event
    tableModel.addTableModelListener(new tableChangedListener());
    tableModel.setFieldDisplayHelper(new AccountViewsDisplayStringHelper());

    newSymListener = new NewSymInfoListenerOE();

    // The same key stroke is bound to the copy action across the table while any child has focus,
    // and it is shown as the accelerator of the popup menu item.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, 2);
    CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
    tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
    tableView.getActionMap().put(COPY_SELECTED_MENU, copyAction);

    JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
    copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, 2));
    rowPopupMenu.add(copySelectedMenuItem);

    // The initial sort uses the symbol column, which is also the column sorted at each stream end.
    setSortColumn(OEColumnFields.symbol);
    EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new CurrencyChangedListener(this));

    //custom field listeners
    EventRegistry.addListener(CustomFieldID.EVENT_STRING, new CustomFieldAddListener(this));
    EventRegistry.addListener(CustomFieldID.EVENT_DELETE_STRING, new CustomFieldDeleteListener(this));

    // Adds columns for the custom fields FieldIDList already holds.
    addCustomFields();
  }

  public void deinit()
  {
    // Runs while newSymListener is still set, because unsubscribAllSymbols detaches that listener
    // from each symbol; nulling it first would pass null to the portfolio.
    unsubscribAllSymbols(subscribedSymbols);

    newSymListener = null;
    EventRegistry.removeListener(getViewID() + getFrameID(), this);
    EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
    //remove custom field subscriptions
    EventRegistry.removeListener(CustomFieldID.EVENT_STRING, this);
    EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);

    // Stops the delay started in init before the base class deinit runs.
    tableModel.endDrawDelay();
    super.deinit();
  }

  public void addCustomField(CustomFieldID customField) {
    // Rebuilds the column list as a new array of the current columns plus one for this field, then
    // reapplies the cached order and widths so existing columns keep their layout.
    List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
    for(OELogViewItem item : CloseFields.allColumnfieldIDs)
      updatedColumns.add(item);

    CustomMDLogViewItem newField = new CustomMDLogViewItem(customField.getID(), customField.getID(),
        2, customField.getTitle(), getOECustomFieldRenderer(customField.getExpressionFormat()));
    newField.setRequestFromServer(customField.getRequestFromServer());
    newField.setFieldSubscriber(customField.getFieldSubscriber());
    newField.setType(customField.getType());

    if(customField instanceof CustomFieldID) {
      newField.setCustomFieldID(customField);
    }

    // Column IDs stay unique: if a header with this ID exists, nothing is added and the array
    // written below is a copy of the current one.
    if(!tableHeaderHash.containsKey(newField.getID())) {
      tableHeaderMaster.add(newField);
      tableHeaderHash.put(newField.getID(), newField);
      updatedColumns.add(newField);
    }

    // Writes both the static field and CloseFields.allColumnfieldIDs, so any code reading either
    // sees the new columns.
    allColumnfieldIDs = CloseFields.allColumnfieldIDs = updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);

    setColumnNewOrder(cachedOrder);
    // A NullPointerException from setting widths is only printed, so the column order applied just
    // before stays in effect.
    try {
      setColumnWidths(cachedWidths);
    } catch(NullPointerException npe) {
      StringOut.println(npe.getMessage());
    }
  }

  public void addCustomFields() {
    // Same steps as addCustomField for each field FieldIDList returns; each listed field must be a
    // CustomFieldID, since the cast that reads its expression format runs before the instanceof
    // test.
    List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
    for(OELogViewItem item : CloseFields.allColumnfieldIDs)
      updatedColumns.add(item);

    FieldID[] customFields = FieldIDList.elements(2);
    for(FieldID customField : customFields) {
      CustomMDLogViewItem newField = new CustomMDLogViewItem(customField.getID(), customField.getID(),
          2, customField.getTitle(), getOECustomFieldRenderer(((CustomFieldID)customField).getExpressionFormat()));
      newField.setRequestFromServer(customField.getRequestFromServer());
      newField.setFieldSubscriber(customField.getFieldSubscriber());
      newField.setType(customField.getType());

      if(customField instanceof CustomFieldID) {
        newField.setCustomFieldID((CustomFieldID) customField);
      }

      // Calling this again adds nothing for fields already shown, because the header hash check
      // skips them.
      if(!tableHeaderHash.containsKey(newField.getID())) {
        tableHeaderMaster.add(newField);
        tableHeaderHash.put(newField.getID(), newField);
        updatedColumns.add(newField);
      }
    }

    allColumnfieldIDs = CloseFields.allColumnfieldIDs = updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);

    setColumnNewOrder(cachedOrder);
    try {
      setColumnWidths(cachedWidths);
    } catch(NullPointerException npe) {
      StringOut.println(npe.getMessage());
    }
  }

  public void removeCustomField(int customFieldID) {
    // Keeps every non-custom column and each custom column that has a CustomFieldID with a
    // different ID; dropped columns are also taken out of cachedOrder. For example, with custom
    // columns 7 and 9, removeCustomField(9) keeps 7 and removes the name of 9.
    List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
    for(OELogViewItem item : CloseFields.allColumnfieldIDs) {
      if(item instanceof CustomMDLogViewItem) {
        CustomMDLogViewItem customMDItem = (CustomMDLogViewItem) item;
        CustomFieldID itemCustomID = customMDItem.getCustomFieldID();
        if(itemCustomID != null && itemCustomID.getID() != customFieldID) {
          updatedColumns.add(item);
        } else if(cachedOrder.contains(item.toString())) { //remove the custom field from the cached order
          cachedOrder.remove(item.toString());
        }
      } else {
        updatedColumns.add(item);
      }
    }

    allColumnfieldIDs = CloseFields.allColumnfieldIDs = updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);

    setColumnNewOrder(cachedOrder);
    try {
      setColumnWidths(cachedWidths);
    } catch(NullPointerException npe) {
      StringOut.println(npe.getMessage());
    }
  }

  /**
   * Gets called whenever a mouse button is released on the table
   * view. Does nothing.
   * @param me the mouse event
   */

  public void doMouseReleased(MouseEvent me) {
  }

  /**
   * Gets called whenever a mouse button is pressed on the table
   * view. In single click cycling mode it acts like a double click.
   * @param me the mouse event
   */

  public void doMousePressed(MouseEvent me) {
    // Acts only when the parent is a tabbed frame in single-click cycling mode; otherwise a press
    // does nothing here.
    if(parent instanceof OEAccountTabbedFrame && ((OEAccountTabbedFrame) parent).isSingleClickCycling())
      OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
  }

  public void doMouseDoubleClicked(MouseEvent me) {
    OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
  }

  /**
   * For a row in the table of filled trades, track
   * that fill in the main blotter.
   */

  public void trackExecution(int[] rows) {
    // Builds one track message per given row and passes each to directHandleMessage; rows without
    // a message are skipped.
    for(int i = 0; i < rows.length; i++) {
      OEMessage message = tableModel.getRowMessage(rows[i]);
      if(message != null) {
        OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);
        OEField orderID = message.findField(253);
        // The field with ID 253 is copied only when present, while fields 19 and 60 are added as
        // they are found.
        if(orderID != null)
          trackMessage.addField(orderID);
        trackMessage.addField(message.findField(19));
        trackMessage.addField(message.findField(60));

        addParentOrderData(message, trackMessage);

        OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
        directHandleMessage(trackEvent);
      }
    }
  }

  /**
   * Given a row in the table of fills, go to the
   * original order and put the order in track mode.
   */

  public void trackOrder(int row) {
    // Negative rows are ignored; unlike trackExecution this handles one row, uses message ID 61712
    // and copies no field 253.
    if(row > -1) {
      OEMessage message = tableModel.getRowMessage(row);
      if(message != null) {
        OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);
        trackMessage.addField(message.findField(19));
        trackMessage.addField(message.findField(60));
        addParentOrderData(message, trackMessage);

        OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
        directHandleMessage(trackEvent);
      }
    }
  }

  /**
   * Delete the row in the table that matches the passed in row adaptor.
   * Return the row number just in case a caller wants it.
   * @return int
   */

  private int removeFromTable(MessageTableRowAdaptor rowAdaptor) {
    return tableModel.deleteRow(rowAdaptor, false);
  }

  /**
   * Add a closed message to the table. Rows without a position
   * and without position info are removed instead.
   * @param rowAdaptor MessageTableRowAdaptor
   */

  public void newAddClosedMessage(MessageTableRowAdaptor rowAdaptor) {
    // Does nothing while the model is null; otherwise the delete or write, the subscription and
    // the dirty marking run under the model lock that addClosedMessage also takes.
    if(tableModel != null)
      synchronized(tableModel) {
        OEMessage message = rowAdaptor.getOrderMessage();
        String symbol = OEUtil.getFullSymbol(message, message.isOption());
        // A row with neither a position nor position info is deleted; any other row is written,
        // its symbol subscribed if new and marked dirty, so the next calculation pass recomputes
        // it.
        if(!rowAdaptor.hasPosition() && !rowAdaptor.isPositionInfo()) {
          removeFromTable(rowAdaptor);
        } else {
          writeMessage(rowAdaptor);
          symbolSubscribe(symbol);
          newUpdateSymbol(symbol);
        }
      }
  }

  /**
   * When a closed message arrives, handle it.
   * @param message OEMessage
   */

  public void addClosedMessage(OEMessage message) {
    // Messages without a position leave the table untouched, unlike in newAddClosedMessage, which
    // deletes their row; no symbol is subscribed here.
    synchronized(tableModel) {
      MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);
      //replace any existing row for a message that has a position
      if(rowAdaptor.hasPosition()) {
        tableModel.deleteRow(rowAdaptor);
        writeMessage(rowAdaptor);
      }
    }
  }

  private void updateLeaves(OEMessage message) {
    // Copies only field 65284, the position count calcProfitLoss reads, into the row already in
    // the table, and only when it is an OEFieldLong; an update with no matching row is dropped.
    int row = findRowInTable(message);
    if(row > -1) {
      OEMessage rowItem = tableModel.getRowMessage(row);
      if(rowItem != null) {
        OEField position = message.findField(65284);
        if(position instanceof OEFieldLong) {
          rowItem.replaceField(position);
        }
      }
    }
  }

  protected void updateLeavesLater(final OEMessage message) {
    // Calls updateLeaves at once on the calling thread.
    updateLeaves(message);
  }

  private void postDayProfitMessage() {
    // only post the totals when they have changed
    double profitLoss = 0.0;
    double todaysProfit = 0.0;
    double dayProfitValueChange, profitLossChange;

    //check to see if table model is null
    if(tableModel == null)
      return;

    // Sums over all rows the day P&L field written by calcProfitLoss and the total P&L field;
    // price fields add their currency price, plain doubles add their value, and other types add
    // nothing.
    for(MessageTableRowAdaptor row : tableModel.getRows()) {
      if(row == null)
        continue;
      OEMessage message = row.getOrderMessage();
      OEField field = message.findField(65321);
      if(field instanceof OEFieldPrice)
        profitLoss += ((OEFieldPrice) field).getCurrencyPrice();
      else if(field instanceof OEFieldDouble)
        profitLoss += ((OEFieldDouble) field).getDouble();

      field = message.findField(65299);
      // A row without field 65299 uses 24597 instead; a row with neither adds nothing to that sum.
      if(field == null)
        field = message.findField(24597);
      if(field instanceof OEFieldPrice)
        todaysProfit += ((OEFieldPrice) field).getCurrencyPrice();
      else if(field instanceof OEFieldDouble)
        todaysProfit += ((OEFieldDouble) field).getDouble();
    }

    // Each stored total is paired with its fresh sum, and a move above 0.01 in either posts both:
    // with stored 100.00 and 50.00 and fresh sums 100.005 and 50.02, the changes are 0.005 and
    // 0.02, so both are posted and stored.
    dayProfitValueChange = Math.abs(currentProfitLossDay - profitLoss);
    profitLossChange = Math.abs(currentTodaysProfit - todaysProfit);

    if(dayProfitValueChange > 0.01 || profitLossChange > 0.01) {
      currentProfitLossDay = profitLoss;
      currentTodaysProfit = todaysProfit;

      // The 65321 sum is sent under 65321 and the 65299 sum under 65313, to the summary header
      // view registered for this frame.
      OEMessage dayPLMessage = OEMessageFactory.createOEMessage(61698);
      dayPLMessage.addField(new OEFieldDouble(65321, profitLoss));
      dayPLMessage.addField(new OEFieldDouble(65313, todaysProfit));

      UpdateReceivedEvent summaryEvent = new UpdateReceivedEvent(this, dayPLMessage);
      EventRegistry.postEvent(OESummaryHeaderView.getViewID() + getFrameID(), summaryEvent);
    }
  }

  /**
   * The handler for message updates.
   * @param event UpdateReceivedEvent
   */

  public void handleUpdateZ(UpdateReceivedEvent event) {
    // From a vector, only IDs 61696 and 61706 go to newAddClosedMessage and 61697 to writeMessage;
    // a single message is written only for IDs 2 and 3. Anything else is ignored.
    Object obj = event.getUpdate();
    if(obj instanceof Vector) {
      for(Enumeration<?> enumeration = ((Vector<?>) obj).elements(); enumeration.hasMoreElements(); ) {
        Object itemObj = enumeration.nextElement();
        if(itemObj instanceof OEMessage) {
          OEMessage message = (OEMessage) itemObj;
          switch(message.getID()) {
            case 61696:
            case 61706:
              newAddClosedMessage(new MessageTableRowAdaptor(message));
              break;
            case 61697:
              writeMessage(new MessageTableRowAdaptor(message));
              break;
          }

        }

      }
    } else if(obj instanceof OEMessage) {
      OEMessage message = (OEMessage) obj;
      switch(message.getID()) {
        case 2:
        case 3:
          writeMessage(new MessageTableRowAdaptor(message));
          break;
      }
    }
  }

  /**
   * Update a message based on the contents in update.
   * Update is either a row adaptor, an OEMessage or a Vector
   * of OEMessages.
   * @param event UpdateReceivedEvent
   */

  public void handleUpdate(UpdateReceivedEvent event) {
    // Row adaptors go straight to newAddClosedMessage; a null update is ignored, and any other
    // unknown type throws, so a new kind of update must be added here.
    Object object = event.getUpdate();
    if(object instanceof MessageTableRowAdaptor)
      newAddClosedMessage((MessageTableRowAdaptor) object);

    else if(object instanceof Vector)
      handleUpdateZ(event);

    else if(object instanceof OEMessage)
      handleUpdateZ(event);

    else if(object != null)
      throw new RuntimeException(object.toString() + " (" + object.getClass().getName() + ") not expected");
  }

  /**
   * Clear the order data.
   */

  public void clearTable() {
    // Unsubscribes first, so callbacks for symbols of cleared rows stop adding dirty symbols; the
    // zero totals then pass the change check and are posted only if the stored totals were not
    // already zero.
    unsubscribAllSymbols(subscribedSymbols);
    tableModel.clearTable();
    // an empty table fires no recalculation, so its zero totals are posted here
    postDayProfitMessage();
  }

  /**
   * Add a row to the data table.
   * @param message OEMessage
   */

  public void addRow(OEMessage message) {
    // The computed field is added before the adaptor is built, so the row carries it.
    addComputables(message);

    MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);

    int row = 0;
    // Outside a refresh, a message matching an existing row is appended to it and that row is
    // flagged dirty, while a new message gets a new row; during a refresh, rows are added without
    // lookup or dirty flag, and the stream end flags every row instead.
    if(!refresh) {
      row = findRowInTable(rowAdaptor);
      if(row >= 0) {
        OEMessage tableMessage = tableModel.getRowMessage(row);
        if(tableMessage != null)
          tableMessage.append(message);
      } else {
        row = tableModel.addRow(rowAdaptor, true);
      }

      tableModel.setRowDirty(row);
    } else {
      tableModel.addRow(rowAdaptor, false);
    }

// check and see if we have a subscribed symbol to go with it
    String symbol = OEUtil.getFullSymbol(message, message.isOption());
    SymbolData symbolData = symbolSubscribe(symbol);

    // The row is linked to symbol data only when that data has symbology info; newCalcProfitLoss
    // still looks the symbol up in the portfolio on each pass.
    if(symbolData != null && symbolData.getSymbologyInfo() != null) {
      rowAdaptor.setSymbolData(symbolData);
    }

    // Sorting is left to the model; while a refresh or a 24631 message has cleared allowSort, rows
    // arrive unflagged until message 24613 sorts by symbol.
    if(allowSort) {
      tableModel.setNeedsSorting(true);
    }
  }

  private void addComputables(OEMessage message) {
    // copy the currency price of field 24595 into field 62
    OEFieldPrice priceField = message.getPrice(24595);
    // A message without field 24595 gets no field 62.
    if(priceField != null) {
      double currencyPrice = priceField.getCurrencyPrice();
      message.addField(new OEFieldPrice(62, currencyPrice));
    }
  }

  public void addRowLater(final OEMessage message)
  {
    addRow(message);
  }

  /**
   * A sort of controller.  Based on the message coming in
   * figure out the view table fork.
   * @param rowAdaptor MessageTableRowAdaptor
   */

  public void writeMessage(MessageTableRowAdaptor rowAdaptor) {
    OEMessage message = rowAdaptor.getOrderMessage();
    // IDs not listed below are ignored.
    int type = message.getID();
    switch(type) {
      // beginning of the execution stream
      case 2: {
        // refresh becomes true only when field 55 is an OEFieldLong holding 1, and false for any
        // other long value; a missing field or one of another type leaves refresh as it was.
        OEField field = message.findField(55);
        if(field instanceof OEFieldLong)
          refresh = 1 == ((OEFieldLong) field).getInteger();

        if(refresh) {
          // handleRefresh clears the table only for tabbed frame parents.
          handleRefresh();
        }
        break;
      }
      // end of the execution stream
      case 3:
        // After sorting, every row is flagged dirty if this was a refresh, because refresh-mode
        // addRow flags none; refresh is reset last so later rows take the merge path in addRow.
        sort(OEColumnFields.symbol);
        if(refresh) {
          tableModel.setAllDirty();
        }
        tableModel.fireTableDataChanged();
        refresh = false;
        break;
      case 16:
      case 24587:
      case 24596:
      case 24597:
      case 24598:
      case 61696:
      case 61706: {
        // When field 24615 is present, field 65297 is removed before the row is stored.
        if(message.findField(24615) != null)
          message.deleteField(65297);

        addRowLater(message);
        break;
      }
      case 55:
        StringOut.println("clear order data - closed pos view");
        // Clears both rows and subscriptions and posts zero totals if they changed.
        clearTable();
        break;
      case 24613:
        sort(OEColumnFields.symbol);
        // Sorting turns back on after the symbol sort, ending the unsorted stretch a 24631 message
        // began.
        allowSort = true;
        break;
      case 24631:
        allowSort = false;
        clearTable();
        break;
      case 61697:
        updateLeavesLater(message);
        break;
    }
  }

  public NIntVector getRowsNeedCalculation(NIntVector dirtyRows) {
    // Adds to the given dirty rows every row whose symbol changed since the last call, without
    // duplicates, then empties dirtySymbols so each change causes one pass; if rows 0 and 2 hold a
    // dirty symbol and dirtyRows already has 2, only 0 is added.
    if(dirtySymbols != null && tableModel != null) {
      for(int i = 0; i < tableModel.getRowCount(); i++) {
        String item = tableModel.getSymbol(i);
        if(dirtySymbols.contains(item) && !dirtyRows.contains(i))
          dirtyRows.add(i);
      }
      dirtySymbols.clear();
    }
    return dirtyRows;
  }

  public void performRowCalculation(int row) {
    newCalcProfitLoss(row);
  }

  private void newCalcProfitLoss(int row) {
    if(row > -1) {
      // Only OETradeMessage rows with a symbol are calculated; calculateFields is called even when
      // the portfolio has no entry for the symbol, and _calculateFields then skips it.
      OEMessage message = tableModel.getRowMessage(row);
      if(message != null && message instanceof OETradeMessage) {
        String symbol = OEUtil.getFullSymbol(message);
        if(symbol != null) {
          SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
          calculateFields((OETradeMessage) message, symbolData);
        }
      }
    }
  }

  protected void _calculateFields(OEMessage message, SymbolData symbolData) {
    // The cast relies on the message being an OETradeMessage, which newCalcProfitLoss checks
    // before calling calculateFields.
    if(message != null && symbolData != null)
      calcProfitLoss((OETradeMessage) message, symbolData);
  }

  protected void _calculateFieldsDone()    //nothing to do
  {
  }

  protected double computeDayPL(double exitPrice, double entryPriceDay, int todaysPos, int overNightPos, SymbolData symbolData, String toCurrency)
      throws CurrencyConversionException {
    // Converts entry and exit prices into toCurrency, computes P&L in ticks and converts the
    // result back to the instrument currency. A failed conversion does not stop the work: the
    // unconverted value is used for that step, and a CurrencyConversionException carrying the
    // result is thrown at the end, which calcProfitLoss stores as tainted.
    double dayPL = 0.0;
    String symbolCurrency = Currencies.getCurrencyString(symbolData); //currency of instrument
    String marketSymbol = symbolData.getSubscribedSymbolString();

    // Overnight units are measured from this previous close; for options the value from
    // getCMIDCurrency replaces it.
    double pclose = Currencies.getPCloseCurrency(symbolData, toCurrency);

    // Tick increment and value stay 1 except for futures-related instruments. With increment 0.25
    // and tick value 12.5, entry 100, exit 101 and 2 units today give (1 / 0.25) * 12.5 * 2 = 100.
    double tickIncrement = 1.0;
    double tickValue = 1.0;
    if(symbolData.isOption()) {
      pclose = Currencies.getCMIDCurrency(symbolData, toCurrency);
    }
    else if(SymbolDataUtil.isFuturesRelated(symbolData)) {
      tickIncrement = symbolData.getTickIncrement(entryPriceDay);
      tickValue = PLUtil.getTickValue(symbolData);
    }
    //we need to take currencyConversion into account for the P&L calculations
    boolean currencyConversionFailed = false;

    try {
      entryPriceDay = Currencies.convertCurrency(entryPriceDay, marketSymbol, symbolCurrency, toCurrency);
    } catch(CurrencySubscriptionException e1) {
      currencyConversionFailed = true;
    }

    try {
      exitPrice = Currencies.convertCurrency(exitPrice, marketSymbol, symbolCurrency, toCurrency);
    } catch(CurrencySubscriptionException e1) {
      currencyConversionFailed = true;
    }

    // Today's units use the day entry price and overnight units use pclose; with no tick scaling,
    // exit 105, entry 100, pclose 102, 3 today and 2 overnight give 5 * 3 + 3 * 2 = 21.
    dayPL =
        ((exitPrice - entryPriceDay) / tickIncrement) * tickValue * todaysPos + ((exitPrice - pclose) / tickIncrement) * tickValue * overNightPos;

    try {
      dayPL = Currencies.convertCurrency(dayPL, marketSymbol, toCurrency, symbolCurrency); // convert whole expression back to the instrument currency
    } catch(CurrencySubscriptionException e1) {
      currencyConversionFailed = true;
    }

    if(currencyConversionFailed)
      throw new CurrencyConversionException(dayPL);
    return dayPL;
  }

  protected double computePL(double exitPrice, double entryPriceDay, int todaysPos, SymbolData symbolData, String toCurrency)
      throws CurrencyConversionException {
    // Same conversions and tick scaling as computeDayPL but for one quantity from the given entry
    // price, ((exit - entry) / tickIncrement) * tickValue * todaysPos, also thrown with its result
    // when any conversion fails.
    double dayPL = 0.0;
    String symbolCurrency = Currencies.getCurrencyString(symbolData); //currency of instrument
    String marketSymbol = symbolData.getSubscribedSymbolString();

    double pclose = Currencies.getPCloseCurrency(symbolData, toCurrency);

    double tickIncrement = 1.0;
    double tickValue = 1.0;
    if(symbolData.isOption()) {
      pclose = Currencies.getCMIDCurrency(symbolData, toCurrency);
    }
    else if(SymbolDataUtil.isFuturesRelated(symbolData)) {
      tickIncrement = symbolData.getTickIncrement(entryPriceDay);
      tickValue = PLUtil.getTickValue(symbolData);
    }

    //we need to take currencyConversion into account for the P&L calculations
    boolean currencyConversionFailed = false;

    try {
      entryPriceDay = Currencies.convertCurrency(entryPriceDay, marketSymbol, symbolCurrency, toCurrency);
    } catch(CurrencySubscriptionException e) {
      currencyConversionFailed = true;
    }

    try {
      exitPrice = Currencies.convertCurrency(exitPrice, marketSymbol, symbolCurrency, toCurrency);
    } catch(CurrencySubscriptionException e) {
      currencyConversionFailed = true;
    }

    dayPL = ((exitPrice - entryPriceDay) / tickIncrement) * tickValue * todaysPos;

    try {
      dayPL = Currencies.convertCurrency(dayPL, marketSymbol, toCurrency, symbolCurrency);
    } catch(CurrencySubscriptionException e) {
      currencyConversionFailed = true;
    }

    if(currencyConversionFailed)
      throw new CurrencyConversionException(dayPL);
    return dayPL;
  }

  /**
   * Calculate profit and loss and store the results in the message.
   * @param message OETradeMessage
   * @param symbolData SymbolData
   */

  private void calcProfitLoss(final OETradeMessage message, final SymbolData symbolData) {
    // Carry is the overnight part of the position, and a missing or non-long 65319 counts as zero;
    // pos 10 with carry 4 gives 6 units at today's entry and 4 from the previous close.
    int pos = ((OEFieldLong) message.findField(65284)).getInteger();
    OEField carryF = message.findField(65319);
    int carry = 0;
    if(carryF instanceof OEFieldLong) {
      carry = ((OEFieldLong) carryF).getInteger();
    }

    boolean currencyConversionFailed = false;

    double exit;
    double entryPriceDay;
    try {
      entryPriceDay = OEUtil.getEntryPrice(message, symbolData);
      // An entry price of exactly 0 falls back to field 24601 when that field exists; a conversion
      // failure keeps the suspect value and taints the day P&L.
      if(entryPriceDay == 0.0 && message.getDouble(24601) != null)
        entryPriceDay = message.getDouble(24601).getDouble();
    } catch(CurrencyConversionException e) {
      entryPriceDay = e.getSuspectValue();
      currencyConversionFailed = true;
    }

    boolean exitConversionFailed = false;
    try {
      exit = OEUtil.getExitPrice(message, symbolData);
    } catch(CurrencyConversionException e) {
      exit = e.getSuspectValue();
      currencyConversionFailed = true;
      exitConversionFailed = true;
    }

    // Both P&L computations convert through this global currency and back to the instrument
    // currency.
    String systemCurrency = getGlobalCurrencyName();

    double dayPL;
    try {
      dayPL = computeDayPL(exit, entryPriceDay, pos - carry, carry, symbolData, systemCurrency);
    } catch(CurrencyConversionException e) {
      dayPL = e.getSuspectValue();
      currencyConversionFailed = true;
    }

    boolean isCover = false;
    // Field 26 holding 99 sets isCover, while isShort also needs getTradeType to return 3; either
    // one negates both P&L figures.
    OEField field = message.findField(26);
    if(field instanceof OEFieldTradeType) {
      isCover = ((OEFieldTradeType) field).getInteger() == 99;
    }
    boolean isShort = message.isShort();
    int side = message.getTradeType();
    isShort = isShort && side == 3;
    //P&L is negated for short sales and covers
    if((isShort || isCover) && dayPL != 0.0)
      dayPL = -dayPL;

    // day profit loss is for this day only, while profit loss reflects the total position in the instrument
    String baseCurrency = message.getString(348);
    String marketSymbol = message.getSymbol();
    // Stored even when a conversion failed, with setTainted marking the value as suspect; both
    // fields carry the message symbol and field 348 as base currency.
    OEFieldPrice dayPLField = new OEFieldDiscretePrice(65321, dayPL, marketSymbol, baseCurrency);
    dayPLField.setTainted(currencyConversionFailed);
    message.replaceField(dayPLField);

    // Reset so that a failed day P&L conversion does not taint the total P&L field, unless the
    // exit price it shares is suspect.
    currencyConversionFailed = exitConversionFailed;
    double pl;
    try {
      // The total uses field 24601 as entry price for the whole position; when that field is
      // missing, the total is 0 and tainted.
      double aveEntryPrice = OEUtil.getCurrencyPrice(24601, message, symbolData);
      pl = computePL(exit, aveEntryPrice, pos, symbolData, systemCurrency);
    } catch(CurrencyConversionException e) {
      pl = e.getSuspectValue();
      currencyConversionFailed = true;
    } catch(NoSuchFieldException e) {
      pl = 0.0; // 0 not recoverable
      currencyConversionFailed = true;
    }

    // The zero check keeps a zero result from turning into negative zero.
    if((isShort || isCover) && pl != 0.0)
      pl = -pl;

    OEFieldPrice plField = new OEFieldDiscretePrice(65299, pl, marketSymbol, baseCurrency);
    plField.setTainted(currencyConversionFailed);
    message.replaceField(plField);

    // Cost is filled only for futures-related instruments, and an existing 65193 field is left
    // untouched; only futures proper get tick scaling, so cost 2 with increment 0.25 and value
    // 12.5 gives 100.
    if(SymbolDataUtil.isFuturesRelated(symbolData)) {
      OEField costFutureField = message.findField(65193);
      if(costFutureField == null) {
        double tickIncrement = 1.0;
        double tickValue = 1.0;
        if(symbolData.isFuture()) {
          tickIncrement = symbolData.getTickIncrement(entryPriceDay);
          tickValue = PLUtil.getTickValue(symbolData);
        }
        boolean costTainted = false;
        double cost;
        try {
          cost = OEUtil.getCost(message, symbolData);
        } catch(CurrencyConversionException e) {
          costTainted = true;
          cost = e.getSuspectValue();
        }
        cost = (cost / tickIncrement) * tickValue;
        OEFieldPrice costField = new OEFieldDiscretePrice(65193, cost, marketSymbol, baseCurrency);
        costField.setTainted(costTainted);
        message.replaceField(costField);
      }
    }
  }

  /**
   * Return the key used to identify the entries
   * in the hash table.  The classes need not be Comparable,
   * just has to implement .equals and .hashCode
   * @return Object[]
   */

  protected Object[] getKeyIDParts() {
    return new Object[] {
        19,
        26,
        29,
    };
  }

  public void newUpdateSymbol(String symbol) {
    // Duplicates are ignored, so a symbol that changes many times between passes recalculates its
    // rows once.
    if(!dirtySymbols.contains(symbol)) {
      dirtySymbols.add(symbol);
    }
  }

  class NewSymInfoListenerOE implements NSymbolChangedListener {
    public NewSymInfoListenerOE() {
    }

    public int getChangeTypeMask() {
      return 128;
    }

    public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
      // The subscribed string must equal what tableModel.getSymbol returns for the row, or
      // getRowsNeedCalculation will not find the rows.
      newUpdateSymbol(symbologyInfo.getSubscribedString());
    }

  }

  class tableChangedListener implements TableModelListener {
    public void tableChanged(TableModelEvent event) {
      // Every other model event, including inserts and updates, is ignored here.
      if(event.getType() == -99)
      {
        postDayProfitMessage();
      }
    }
  }

  public Object[] getAllColumnFields() {
    // Returns the static list that custom field changes replace; columnfieldIDs below is not
    // rebuilt by them.
    return allColumnfieldIDs;
  }

  public OELogViewItem[] getColumnFields() {
    return columnfieldIDs;
  }

  protected void positionEventUpdate(PositionEvent positionEvent) {
    // Event types 1 and 3 both pass their wrapped update to handleUpdate; other types and a
    // missing update are ignored.
    if(positionEvent != null) {
      if(positionEvent.getEventType() == 1) {
        UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();
        if(receivedEvent != null)
          handleUpdate(receivedEvent);
      } else if(positionEvent.getEventType() == 3) {
        UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();
        if(receivedEvent != null)
          handleUpdate(receivedEvent);
      }
    }
  }

  protected void handleRefresh() {
    // Only the two tabbed frame types clear the table and switch sorting off; for any other
    // parent, a refresh leaves existing rows in place.
    checkBanners();

    if(parent instanceof OEAccountTabbedFrameZ) {
      allowSort = false;
      clearTable();
    }

    if(parent instanceof OEAccountTabbedFrame) {
      allowSort = false;
      clearTable();
    }
  }

  public int getQueryType() {
    return 2;
  }

  public boolean validateMessage(OEMessage message) {
    // Accepts exactly these five message IDs; every other ID is rejected.
    switch(message.getID()) {
      case 24587:
      case 24605:
      case 24606:
      case 24613:
      case 24631:
        return true;
      default:
        return false;
    }
  }

  public void queryUpdate(PositionEvent positionEvent) {
    dataUpdate(positionEvent);
  }

  public void lostConnection() {
    // Clearing is queued on the Swing event thread because it empties the table model.
    SwingUtilities.invokeLater(() -> clearTable());
  }

  /**
   * @return - get the active symbol list.
   */

  public List<String> getActiveSymbolList() {
    // Returns null, not an empty list, when no row is selected; selected rows without a symbol are
    // skipped, so the list can be shorter than the selection.
    ArrayList<String> retval = null;
    int[] selectedRows = tableView.getSelectedRows();
    int len = selectedRows.length;
    if(len > 0) {
      retval = new ArrayList<String>(len);
      for(int ii = 0; ii < len; ii++) {
        String subscribeStr = tableModel.getSymbol(selectedRows[ii]);
        if(subscribeStr != null)
          retval.add(subscribeStr);
      }
    }
    return retval;
  }
}
