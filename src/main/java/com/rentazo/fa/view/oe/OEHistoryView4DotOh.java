/*
 * Keeps an account's order history table: writeMessage takes each incoming message, adds computed
 * commission, position and total price, sums it into a history map and running totals, and parks
 * it by side in temporary buy, sell and short lists. doLists then merges the temporary lists into
 * the main ones. It matches buys against earlier shorts and sells against earlier buys, cutting
 * positions in place and building closed-trade copies with profit. cancelMessage reverses a busted
 * trade against the same lists and history map, and writeMessage and doLists are synchronized on
 * the view. A one-second Swing timer redraws the table after either entry point marks it dirty,
 * and trade, position and summary listeners can be registered.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.AccountViewsDisplayStringHelper;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldQuantity;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFilterVector;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.HistoryFields;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.event.oe.TradeEvent;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.listeners.PositionListener;
import com.rentazo.fa.view.oe.listeners.SummaryListener;
import com.rentazo.fa.view.oe.listeners.TradeListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The view is its own popup menu listener, so enableDoneAwayMenus runs each time the row popup is
 * about to show. It also holds its own position, summary and trade listener lists for the notifier
 * interfaces.
 */
public class OEHistoryView4DotOh extends OEAccountView implements OEListOwner, PopupMenuListener, PositionNotifier, SummaryNotifier, TradedNotifier
{
    /**
     * Menu labels and the tab name come from the order entry resource bundle and are read once,
     * when the class loads.
     */
    public static String EDIT_DONE_AWAY_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.edit.done.away");
    public static String REMOVE_DONE_AWAY_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.remove.done.away");
    public static String HISTORY_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.history");
    
    /**
     * Text and title for the yes/no dialog shown before a done-away entry is removed.
     */
    private static final String CONFIRM_REMOVE_DONE_AWAY = OrderEntryStrings.resourceHandler.getString("message.confirm.remove.done.away");
    private static final String CONFIRM_REMOVE_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.confirm.done.away");

    /**
     * Shared column sets from HistoryFields. The full set is passed to the superclass constructor,
     * and both sets are returned by getAllColumnFields and getColumnFields.
     */
    private static OELogViewItem []allColumnfieldIDs =  HistoryFields.allColumnfieldIDs;
    private static OELogViewItem []columnfieldIDs = HistoryFields.columnfieldIDs;

    /**
     * Running totals. sumTotals adds to them and subtractTotals takes away, only for messages that
     * pass isFiltered. The buy and sell counts move through incTradesExecuted instead. Message ID
     * 55 resets every one of them to zero.
     */
    private int totalBuys = 0;
    private int totalSells = 0;
    private double totalCommission = 0.0;
    private double totalMiscFee = 0.0;
    private int totalPosition = 0;
    private int totalOptionsContracts = 0;
    private int totalEquitiesPosition = 0;
    
    /**
     * True from message ID 55 until message ID 47. While it is set, cancelMessage skips doLists,
     * so a refresh in progress is not matched trade by trade.
     */
    private boolean refresh = false;
    
    /**
     * The main lists are grouped by getMessageKey and filled by doLists from the Temp lists. They
     * hold the same message objects as the Temp lists until doLists clears those, so a position
     * cut made through one list shows through the other.
     */
    private HashVector buyList = new HashVector();
    private HashVector sellList = new HashVector();
    private HashVector shortList = new HashVector();
    /**
     * writeMessage and cancelMessage work on these lists between doLists passes. doLists walks
     * them to find the trades that are new since the last pass.
     */
    private HashVector buyListTemp = new HashVector();
    private HashVector sellListTemp = new HashVector();
    private HashVector shortListTemp = new HashVector();
    /**
     * Closed-trade copies built by coverSell, coverShort and coverSellShort. doLists clears all
     * three at the end of every pass, so they hold results only while a pass runs.
     */
    private HashVector closedList = new HashVector();
    private OEFilterVector buyCoverList = new OEFilterVector();
    private OEFilterVector shortToSellList = new OEFilterVector();
    
    private Map<String,OEMessage> closedHash = new Hashtable<String,OEMessage>();
    private Map<String,OEMessage> shortToSellHash = new Hashtable<String,OEMessage>();
    private Map<String,OEMessage> coverHash = new Hashtable<String,OEMessage>();
    
    /**
     * historyHash holds one summed deep copy per getKey key. historyHashKeys keeps those keys in
     * first-seen order so that getTraded can walk them. changedKeys collects the getMessageKey
     * keys touched by a cancel and is emptied by doLists.
     */
    private Map<String,OEMessage> historyHash = new Hashtable<String,OEMessage>();
    private Vector<String> historyHashKeys = new Vector<String>();
    private Vector<String> changedKeys = new Vector<String>();
    
    /**
     * Overwritten by sumTotals from fields 180 and 191 of each filtered message, so the last
     * filtered message that carries them wins. subtractTotals never restores them.
     */
    protected double currentBuyingPower = 0.0;
    protected double intraDayBuyingPower = 0.0;
    protected OEMessageAccount accountInfo = null;
 
    private OEAccountFrame parent = null;
    
    private MultiLinedInfoFrame infoFrame;
    
    /**
     * The timer below fires this listener every 1000 ms. writeMessage and cancelMessage set its
     * dirty flag so the list is redrawn on the next tick.
     */
    private OEListRedrawActionListener redrawActionListener = new OEListRedrawActionListener();
    private HistoryListSelectionListener historyListSelectionListener;
    private Timer redrawTimer;
    
    
    /**
     * Mode flags read from the frame defaults in the constructor and in setDefaults. They change
     * how getKey builds keys, what allow and isFiltered accept, whether message ID 89 is handled,
     * and whether the done-away menu items show.
     */
    protected boolean showOverNightOnly = false;
    protected boolean showDoneAwayOnly = false;
    protected boolean keySymbolSideDest = false;
    
    /**
     * Created by initPopup and null until init runs, which is why enableDoneAwayMenus checks each
     * one before use.
     */
    JSeparator doneAwaySeparator;
    JMenuItem editDoneAwayMenu;
    JMenuItem removeDoneAwayMenu;
    
    /**
     * Plain ArrayLists with no locking. The notify methods call listeners in the order they were
     * added.
     */
    ArrayList<PositionListener> positionListeners = new ArrayList<PositionListener>();
    ArrayList<SummaryListener> summaryListeners = new ArrayList<SummaryListener>();
    ArrayList<TradeListener> tradeListeners = new ArrayList<TradeListener>();
    
    /**
     * The redraw timer starts here, before init runs. The three mode flags are read only after
     * parent is stored, because the is... helpers return false while parent is null.
     */
    public OEHistoryView4DotOh(OEAccountFrame parent, String frameID)
    {
        super(parent,frameID, allColumnfieldIDs );
        this.parent = parent;
       
        infoFrame  = new MultiLinedInfoFrame(parent.getJFrame());
        redrawTimer = new Timer(1000, redrawActionListener);
        redrawActionListener.setListOwner(this);
        redrawTimer.start();
        setAllowRightClickToSelectRows(false);
        showOverNightOnly = isShowPositionsOnly();
        showDoneAwayOnly = isShowDoneAwayOnly();
        keySymbolSideDest = isKeySymbolSideDest();
    }
    
    /**
     * Re-reads the mode flags after the superclass applies new defaults, so a change in the
     * settings takes effect without rebuilding the view.
     */
    public void setDefaults(Font table, OrderEntryDefaults inDefaults)
    {
        super.setDefaults(table, inDefaults);
        showOverNightOnly = isShowPositionsOnly();
        showDoneAwayOnly = isShowDoneAwayOnly();
        keySymbolSideDest = isKeySymbolSideDest();
    }
    
    public String getViewName()
    {
        return HISTORY_VIEW_NAME;
    }
    
    public String getViewID()
    {
        return "account.view.history";
    }
    
    /**
     * Must run after the table exists. It reaches the selection model through getTableView and
     * adds items to rowPopupMenu, which initPopup uses. The selection listener is created only on
     * the first call.
     */
    public void init()
    {
        if (historyListSelectionListener == null)
            historyListSelectionListener = new HistoryListSelectionListener();
        
        tableModel.setFieldDisplayHelper(new AccountViewsDisplayStringHelper());
        addListSelectionListener(historyListSelectionListener);
        
        initPopup();
    }

    /**
     * Stops the timer before anything else is torn down so no redraw fires during teardown. The
     * info frame is hidden, disposed and nulled before the superclass deinit runs.
     */
    public void deinit()
    {
        redrawTimer.stop();
        removeListSelectionListener(historyListSelectionListener);
        if (infoFrame != null)
        {
            infoFrame.setVisible(false);
            infoFrame.dispose();
            infoFrame = null;
        }
        super.deinit();
    }
    
    /**
     * Listeners go on the table's selection model, not on the table, so they receive
     * ListSelectionEvents from row selection.
     */
    public void addListSelectionListener(ListSelectionListener lslNew)
    {
        getTableView().getSelectionModel().addListSelectionListener(lslNew);
    }
    
    public void removeListSelectionListener(ListSelectionListener lslNew)
    {
        getTableView().getSelectionModel().removeListSelectionListener(lslNew);
    }
    
    /**
     * Multiple interval selection lets the user pick scattered rows, which
     * tableListSelectionChange sums into the info frame.
     */
    public JScrollPane createTable() 
    {
        JScrollPane scrollPane = super.createTable();
        getTableView().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return scrollPane;
    }
    
    public void doMouseReleased(MouseEvent me) { }
    public void doMousePressed(MouseEvent me) { }
    
    /**
     * Double clicks go to the shared account view handler with this view's model and table.
     */
    public void doMouseDoubleClicked(MouseEvent me)
    {
        OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);    
    }

    
    /**
     * With two or more rows selected, builds one summary entry per symbol and trade type and shows
     * them in the info frame. With exactly one row, the frame is hidden. With no rows, the frame
     * is left as it was. Rows that are not OETradeMessage are skipped.
     */
    private void tableListSelectionChange()
    {
        Vector<OEMessage> rowList = getSelectedRowVector();
        List<OETradeMessage> displayList = new ArrayList<OETradeMessage>();
        int numItems = rowList.size();
        
        if (numItems > 1)
        {
            for (int j = 0; j < numItems; j++)
            {
                Object obj = rowList.get(j);
                
                if (obj instanceof OETradeMessage)
                {
                    OETradeMessage currentEntry = (OETradeMessage) obj;
                    
                    if (currentEntry != null)
                    {
                        // The first entry with the same symbol and trade type absorbs the row.
                        // Otherwise a new summary entry starts from it.
                        OETradeMessage sumEntry = matchOrder(displayList, currentEntry.getSymbol(), currentEntry.getTType());
                        
                        if (sumEntry == null)
                        {
                            sumEntry = createNewDisplayList(currentEntry);
                            displayList.add(sumEntry);
                        }
                        else
                            addToDisplayList(currentEntry, sumEntry);
                    }
                }
            }
            
            // The frame is given the view's current font before its contents, then made visible.
            infoFrame.setViewFont(getFont());
            infoFrame.setDisplayInfo(displayList);
            infoFrame.setVisible(true);
        }
        else if (numItems == 1)
        { 
            infoFrame.setVisible(false);
        }
    }
    
    /**
     * Folds one trade into a summary entry and recomputes the average price from the summed cost.
     * Example: a summary of 100 shares at 10 has cost 1000; adding 50 shares at 16 gives cost 800
     * + 1000 = 1800 over 150 shares, so the price field becomes 1800 / 150 = 12.
     */
    private void addToDisplayList(OETradeMessage currentEntry, OETradeMessage sumEntry)
    {
        OEFieldLong sumShares = (OEFieldLong) sumEntry.findField(65284);
        OEFieldLong currentContracts = currentEntry.getLong(65369);
        // Contracts are summed through OEUtil.sumField. Shares are summed by hand into setPosition
        // just below.
        OEUtil.sumField(sumEntry, 65369, currentContracts);
        
        OEFieldLong currentShares = (OEFieldLong) currentEntry.findField(65284);
        int numShares = sumShares.getInteger() + currentShares.getInteger();
        sumEntry.setPosition(numShares);
        
        OEFieldDouble currentPrice = (OEFieldDouble) currentEntry.findField(68);
        double tradeCost = currentPrice.getDouble() * currentShares.getInteger();
        
        
        OEFieldDouble sumCost = (OEFieldDouble) sumEntry.findField(65297);
        tradeCost = tradeCost + sumCost.getDouble();
        sumEntry.setCost(tradeCost);
        
        // Average price over the summed shares
        OEFieldPrice priceField = new OEFieldPrice(68, tradeCost / numShares);
        sumEntry.replaceField(priceField);     
    }
    
    /**
     * Starts a summary entry from one trade. It takes the symbol field 19, every field 571, the
     * side field 26 and field 25, plus the shares (65284) and price (68). The cost is seeded as
     * shares times price, which is the base addToDisplayList later adds to.
     */
    private OETradeMessage createNewDisplayList(OETradeMessage currentEntry)
    {
        OEFieldLong shares = (OEFieldLong) currentEntry.findField(65284);
        OEFieldDouble price = (OEFieldDouble) currentEntry.findField(68);
        OEFieldLong contracts = currentEntry.getLong(65369);
        int numContracts = 0;
        
        if (contracts != null)
            numContracts = contracts.getInteger();
        
        OETradeMessage sumEntry = OEMessageFactory.createOETradeMessage();
        
        sumEntry.addField(currentEntry.findField(19));
        sumEntry.addAll(currentEntry.findFieldsVector(571));
        sumEntry.addField(currentEntry.findField(26));
        sumEntry.addField(currentEntry.findField(25));
        
        // The contracts field is added only when the trade carries a positive count, so non-option
        // summaries have none.
        if (numContracts > 0)
            sumEntry.addField(new OEFieldLong(65369, numContracts));
        
        sumEntry.addField(shares);
        sumEntry.addField(price);
        
        sumEntry.setCost(shares.getInteger() * price.getDouble());
        
        return sumEntry;
    }
    
    /**
     * Selected view rows are passed straight to tableModel.getRowMessage. Rows with no message are
     * dropped, so the result can be shorter than the selection.
     */
    public Vector<OEMessage> getSelectedRowVector()
    {
        OEAccountView.OEAVTable theTableView = this.getTableView();
        Vector<OEMessage> rowVector = new Vector<OEMessage>();
        int[] rowIdxList = theTableView.getSelectedRows();

        for (int i : rowIdxList)
        {

            OEMessage message = tableModel.getRowMessage(i);

            if (message != null)
            {
                rowVector.addElement(message);
            }
        }

        return rowVector;
    }
    
    /**
     * Linear scan that returns the first entry whose symbol compares equal and whose trade type
     * field equals the given one, or null when none does.
     */
    private OETradeMessage matchOrder(List<OETradeMessage>  matchList, String symbol, OEFieldTradeType tradeType)
    {
        Iterator<OETradeMessage> it = matchList.iterator();
        
        while (it.hasNext())
        {
            OETradeMessage tradeMessage = it.next();
            String matchSymbol = tradeMessage.getSymbol();
            
            if (matchSymbol.compareTo(symbol) == 0 && tradeType.equals(tradeMessage.getTType()) )
                return tradeMessage;
        }
        
        return null;
    }
    
    /**
     * For each given row, posts a message of ID 61765 under this frame's ID. It carries the row's
     * order ID 253 when present, fields 19 and 60, and whatever addParentOrderData adds. Rows with
     * no message are skipped.
     */
    public void trackExecution(int[] rows)
    {
        for (int i = 0; i < rows.length; i++)
        {
            OEMessage message = tableModel.getRowMessage(rows[i]);
          
            if (message != null)
            {
                OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);
                OEField orderID = message.findField(253);
                
                if (orderID != null)
                {
                    trackMessage.addField(orderID); 
                }
              
                trackMessage.addField(message.findField(19));
                trackMessage.addField(message.findField(60));
                this.addParentOrderData(message, trackMessage);
                OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
                EventRegistry.postEvent(this.getFrameID(), trackEvent);
            }
        }
    }
    
    /**
     * Posts a message of ID 61712 for one row. A negative row, meaning nothing is selected, does
     * nothing.
     */
    public void trackOrder(int row)
    {
        if (row > -1)
        {
            OEMessage message = tableModel.getRowMessage(row);
           
            if (message != null)
            {
                OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);
                OEField orderID = message.findField(253);
                
                if (orderID != null)
                {
                    // Field 262 gets the display string of order ID 253, and the 253 field itself
                    // is added as well. Both are added only when the row has an order ID.
                    OEField targetID = new OEFieldString(262, orderID.getDisplayString());
                    trackMessage.addField(targetID);
                    trackMessage.addField(orderID);  
                }
                
                trackMessage.addField(message.findField(19));
                trackMessage.addField(message.findField(60));
                OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
                EventRegistry.postEvent(this.getFrameID(), trackEvent);
            }
        }
    }
    
    public void trackReviews(int[] rows) 
    { 
        
    }
        
    /**
     * The done-away menu items show only when a connected message exists, it allows done-away
     * edits, and the view is in done-away-only mode. Otherwise all three are hidden.
     */
    protected void enableDoneAwayMenus()
    {
        OEConnected connectedMessage = OEServerConnectionImpl.getConnectedMessage();
        boolean visible = (connectedMessage != null && connectedMessage.canEditDoneAway() && showDoneAwayOnly);

        if (doneAwaySeparator != null)
            doneAwaySeparator.setVisible(visible);

        if (editDoneAwayMenu != null)
            editDoneAwayMenu.setVisible(visible);

        if (removeDoneAwayMenu != null)
            removeDoneAwayMenu.setVisible(visible);
    }

    /**
     * Appends a separator and two done-away items to the row popup. Both items share one handler,
     * which tells them apart by the event source. The view registers itself as popup listener so
     * visibility is re-checked before each showing.
     */
    private void initPopup()
    {
        rowPopupMenu.addPopupMenuListener(this);
        EditDoneAwayMenuItemHandler doneAwayItemHandler = new EditDoneAwayMenuItemHandler();
        doneAwaySeparator = new JSeparator();
        rowPopupMenu.add(doneAwaySeparator);
        
        editDoneAwayMenu = new JMenuItem(EDIT_DONE_AWAY_MENU);
        rowPopupMenu.add(editDoneAwayMenu);
        editDoneAwayMenu.addActionListener(doneAwayItemHandler);
        
        removeDoneAwayMenu = new JMenuItem(REMOVE_DONE_AWAY_MENU);
        rowPopupMenu.add(removeDoneAwayMenu);
        removeDoneAwayMenu.addActionListener(doneAwayItemHandler);
    }
    
    /**
     * Handles both done-away items. Edit opens an option or non-option dialog for the selected
     * row. Remove asks for confirmation and then sends a removal request for the row's order ID.
     */
    class EditDoneAwayMenuItemHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JMenuItem menuItem = (JMenuItem) e.getSource();

            if (menuItem.equals(editDoneAwayMenu))
            {
                OEMessage message = getSelectedMessage();

                if (message != null)
                {
                    // Option rows get the option dialog, with no initComponents step. Other rows
                    // use OEAccountDoneAway in EDIT mode, which needs initComponents before the
                    // account and position are set.
                    if (message.isOption())
                    {
                        EditOptionDoneAway oeOptionsDoneAway = new EditOptionDoneAway(parent.getContentPane());
                        oeOptionsDoneAway.setAccount(parent.getAccount());
                        oeOptionsDoneAway.setupPosition(message);
                        oeOptionsDoneAway.setVisible(true);
                    }
                    else
                    {
                        OEAccountDoneAway oeDoneAway = new OEAccountDoneAway(parent.getContentPane(), OEAccountDoneAway.MODE.EDIT, null, message);

                        // Any exception while building the dialog is printed and the dialog is not
                        // shown.
                        try
                        {
                            oeDoneAway.initComponents();
                            oeDoneAway.setAccount(parent.getAccount());
                            oeDoneAway.setupPosition(message);
                            oeDoneAway.setVisible(true);
                        }
                        catch (Exception ex)
                        {
                            StringOut.printException(ex);
                        }
                    }
                }
            }
            else if (menuItem.equals(removeDoneAwayMenu))
            {
                OEMessage message = getSelectedMessage();

                if (message != null)
                {
                    // Get current done away id.
                    OEField orderID = message.findField(17);
                    OEMessageAccount account = parent.getAccount();

                    // The removal needs field 17 to be an OEFieldOrderID and an account on the
                    // parent frame. Otherwise the click does nothing and no dialog appears.
                    if (orderID instanceof OEFieldOrderID && account!= null)
                    {
                        int option = JOptionPane.showConfirmDialog(parent.getFrame(), CONFIRM_REMOVE_DONE_AWAY,
                                                                   CONFIRM_REMOVE_TITLE, JOptionPane.YES_NO_OPTION);
                        
                        if (option == JOptionPane.YES_OPTION)
                        {
                            try
                            {
                                // The exchange comes from field 29, cast to OEFieldLong. A failure
                                // here or in the removal request is printed and goes no further.
                                OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
                                OEServerConnectionImpl.removeDoneAway(account.getAccountNumber(), (OEFieldOrderID) orderID, message.getSymbol(), exchangeField.getInteger(), null);
                            }
                            catch (Exception e1)
                            {
                                StringOut.printException(e1);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reverses the sumTotals additions for a filtered message: position 65284, commission 65309,
     * field 131, and either options contracts 65369 or equities position 65376. The buying power
     * values are not touched.
     */
    private void subtractTotals(OEMessage message)
    {
        if (isFiltered(message))
        {
            OEField field = message.findField(65284);

            if (field instanceof OEFieldLong)
            {
                totalPosition -= ((OEFieldLong) field).getInteger();
            }

            field = message.findField(65309);

            if (field instanceof OEFieldDouble)
            {
                totalCommission -= ((OEFieldDouble) field).getDouble();
            }

            field = message.findField(131);

            if (field instanceof OEFieldDouble)
            {
                totalMiscFee -= ((OEFieldDouble) field).getDouble();
            }

            if (message.isOption())
            {
                field = message.findField(65369);

                if (field instanceof OEFieldLong)
                {
                    totalOptionsContracts -= ((OEFieldLong) field).getInteger();
                }
            }
            else
            {
                field = message.findField(65376);

                if (field instanceof OEFieldLong)
                {
                    totalEquitiesPosition -= ((OEFieldLong) field).getInteger();
                }
            }
        }
    }
    
    /**
     * Adds a filtered message into the running totals. Each field counts only when present with
     * the expected field type, so a missing field adds nothing. Options add field 65369 to the
     * contract total; everything else adds field 65376 to the equities total.
     */
    private void sumTotals(OEMessage message)
    {
        if (isFiltered(message))
        {
            OEField field = message.findField(65284);

            if (field instanceof OEFieldLong)
            {
                totalPosition += ((OEFieldLong) field).getInteger();
            }

            field = message.findField(65309);

            if (field instanceof OEFieldDouble)
            {
                totalCommission += ((OEFieldDouble) field).getDouble();
            }

            field = message.findField(131);

            if (field instanceof OEFieldDouble)
            {
                totalMiscFee += ((OEFieldDouble) field).getDouble();
            }

            // Buying power is replaced, not summed.
            field = message.findField(180);

            if (field instanceof OEFieldDouble)
            {
                currentBuyingPower = ((OEFieldDouble) field).getDouble();
            }

            field = message.findField(191);

            if (field instanceof OEFieldDouble)
            {
                intraDayBuyingPower = ((OEFieldDouble) field).getDouble();
            }

            if (message.isOption())
            {
                field = message.findField(65369);

                if (field instanceof OEFieldLong)
                {
                    totalOptionsContracts += ((OEFieldLong) field).getInteger();
                }
            }
            else
            {
                field = message.findField(65376);

                if (field instanceof OEFieldLong)
                {
                    totalEquitiesPosition += ((OEFieldLong) field).getInteger();
                }
            }
        }
    }
    
    /**
     * Returns null when the field is missing or is not an OEFieldDouble. The subtract methods pass
     * that null straight to OEMessage.subtractField.
     */
    private OEFieldDouble findDoubleField(int fieldID, OEMessage message)
    {
        OEField field = message.findField(fieldID);
        
        if (field instanceof OEFieldDouble)
            return (OEFieldDouble) field;
        
        return null;
    }
    
    private OEFieldLong findLongField(int fieldID, OEMessage message)
    {
        return findLongField(fieldID, message, false);
    }
            
    /**
     * With createIfNull, a missing or mistyped field comes back as a new zero-valued field with
     * that ID, so the caller always has a left-hand operand.
     */
    private OEFieldLong findLongField(int fieldID, OEMessage message, boolean createIfNull)
    {
        OEField field = message.findField(fieldID);
        
        if (field instanceof OEFieldLong)
            return (OEFieldLong) field;
        
        if (createIfNull)
            return new OEFieldLong(fieldID, 0);
        
        return null;
    }
    
    /**
     * Keeps the later of the two timestamps on messageA. When A is before B, B's date-time field
     * replaces A's; otherwise A keeps its own.
     */
    private void addAfter(OEMessage messageA, OEMessage messageB)
    {
        if ( messageA.isBefore(messageB))
        {
            messageA.replaceField(messageB.getDateTime());
        }
    }
    
    /**
     * Subtracts a bust message's amounts from the list entry it matched, field by field. For
     * fields 65319 and 65378, messageA gets a zero field when it lacks one, so there is always a
     * field to subtract from.
     */
    private void subtractFields(OEMessage messageA, OEMessage messageB)
    {
        addAfter(messageA, messageB);
        messageA.subtractField(findDoubleField(65321, messageA) , findDoubleField(65321, messageB) );
        messageA.subtractField(findDoubleField(65299, messageA) , findDoubleField(65299, messageB) );
        messageA.subtractField(findDoubleField(65322, messageA) , findDoubleField(65322, messageB) );
        messageA.subtractField(findDoubleField(65298, messageA), findDoubleField(65298, messageB) );
        messageA.subtractField(findLongField(65319, messageA, true), findLongField(65319, messageB) );
        messageA.subtractField(findLongField(65378, messageA, true), findLongField(65378, messageB) );
        messageA.subtractField(findLongField(65284, messageA), findLongField(65284, messageB) );
        messageA.subtractField(findLongField(65376, messageA), findLongField(65376, messageB) );
        messageA.subtractField(findLongField(65369, messageA), findLongField(65369, messageB) );
        messageA.subtractField(findDoubleField(65309, messageA) , findDoubleField(65309, messageB) );
        messageA.subtractField(findDoubleField(65297, messageA) , findDoubleField(65297, messageB) );
        messageA.subtractField(findDoubleField(131, messageA), findDoubleField(131, messageB) );
    }
    
    /**
     * Same as subtractFields, plus fields 62, 205 and 206. It is used on historyHash entries,
     * which addClosedPosFields builds by summing those same fields.
     */
    private void subtractHistoryFields(OEMessage messageA, OEMessage messageB)
    {
        addAfter(messageA, messageB);
        messageA.subtractField(findDoubleField(65321, messageA) , findDoubleField(65321, messageB) );
        messageA.subtractField(findDoubleField(65299, messageA) , findDoubleField(65299, messageB) );
        messageA.subtractField(findDoubleField(65322, messageA) , findDoubleField(65322, messageB) );
        messageA.subtractField(findDoubleField(65298, messageA), findDoubleField(65298, messageB) );
        messageA.subtractField(findDoubleField(62, messageA), findDoubleField(62, messageB) );
        messageA.subtractField(findLongField(65319, messageA, true), findLongField(65319, messageB) );
        messageA.subtractField(findLongField(65378, messageA, true), findLongField(65378, messageB) );
        messageA.subtractField(findLongField(65284, messageA), findLongField(65284, messageB) );
        messageA.subtractField(findLongField(65376, messageA), findLongField(65376, messageB) );
        messageA.subtractField(findLongField(65369, messageA), findLongField(65369, messageB) );
        messageA.subtractField(findDoubleField(65309, messageA) , findDoubleField(65309, messageB) );
        messageA.subtractField(findDoubleField(65297, messageA) , findDoubleField(65297, messageB) );
        messageA.subtractField(findDoubleField(205, messageA), findDoubleField(205, messageB) );
        messageA.subtractField(findDoubleField(206, messageA), findDoubleField(206, messageB) );
        messageA.subtractField(findDoubleField(131, messageA), findDoubleField(131, messageB) );
    }
    
    /**
     * Sums messageB into the history entry messageA for every amount field, keeps the later
     * timestamp, and replaces field 25 with messageB's. The entry ends up holding the latest
     * message's field 25 beside the summed totals.
     */
    private void addClosedPosFields(OEMessage messageA, OEMessage messageB)
    {
        
        addAfter(messageA, messageB); 
        OEUtil.sumField(messageA, 65321, messageB.findField(65321));
        OEUtil.sumField(messageA, 65299, messageB.findField(65299));
        OEUtil.sumField(messageA, 65322, messageB.findField(65322));
        OEUtil.sumField(messageA, 65298, messageB.findField(65298));
        OEUtil.sumField(messageA, 62, messageB.findField(62));
        OEUtil.sumField(messageA, 65319, messageB.findField(65319));
        OEUtil.sumField(messageA, 65378, messageB.findField(65378));
        OEUtil.sumField(messageA, 65284, messageB.findField(65284));
        OEUtil.sumField(messageA, 65369, messageB.findField(65369));
        OEUtil.sumField(messageA, 65376, messageB.findField(65376));
        OEUtil.sumField(messageA, 65309, messageB.findField(65309));
        OEUtil.sumField(messageA, 65297, messageB.findField(65297));
        OEUtil.sumField(messageA, 205, messageB.findField(205));
        OEUtil.sumField(messageA, 206, messageB.findField(206));
        OEUtil.sumField(messageA, 131, messageB.findField(131));
        messageA.replaceField(messageB.findField(25) );
    }
    
    /**
     * Copies the position (65284) into field 65319, which printList labels carry. For options it
     * also copies the contract count 65369 into 65378. The message is changed in place and
     * returned.
     */
    private OEMessage addCarryPosition(OEMessage message)
    {
        OEField posF = message.findField(65284);
        
        if (posF instanceof OEFieldLong)
        {   
            int carry = ((OEFieldLong) posF).getInteger();
            message.replaceField(new OEFieldLong(65319, carry));    
        }
        
        if (message.isOption())
        {
            OEField options = message.findField(65369);

            if (options instanceof OEFieldLong)
            {
               message.replaceField(new OEFieldLong(65378, ((OEFieldLong) options).getInteger()));
            }
        }
        
        return message;
    }
    
    /**
     * Adds computed fields to an OETradeMessage in place and returns the same object; other
     * message types pass through unchanged. Commission, position and total price are replaced with
     * freshly computed fields.
     */
    private OEMessage addComputables(OEMessage message)
    {   
        if (message instanceof OETradeMessage)
        {
            message.replaceField(((OETradeMessage) message).computeCommission());
            OEFieldLong position = ((OETradeMessage) message).computePosition();

            if (message.isOption())
            {

                // Only when no contract count is present is the computed position taken as
                // contracts and then scaled by the contract multiplier. Example: a position of 2
                // with a multiplier of 100 stores 2 in 65369 and 200 as the position. When 65369
                // already exists, the position stays unscaled.
                if (message.findField(65369) == null)
                {
                    message.replaceField(new OEFieldLong(65369, position.getInteger()));
                    int multiplier = OEUtil.getOptionsContractMultiplier(message);
                    position.setInteger(position.getInteger() * multiplier);
                }
            }
            else
            {
                // Non-options record their position in 65376, the field summed into
                // totalEquitiesPosition.
                message.addField(new OEFieldLong(65376, position.getInteger()));
            }
            
            message.replaceField(position);
            message.replaceField(((OETradeMessage) message).computeTotalPrice());
        }
        
        return message;
    }
    
    /**
     * Only OEMessageAccount instances are kept. Anything else leaves the previous account info.
     */
    public void setAccountInfo(OEMessage message)
    {
        if (message instanceof OEMessageAccount)
            accountInfo = (OEMessageAccount) message;
    }
    
    /**
     * Returns the trade count adjusted by the action in field 25, and only for filtered messages.
     * Actions 65315 and 65316 add one, action 15 subtracts one, and action 13 subtracts one only
     * when field 37 equals field 22. Example: a count of 4 with action 13, field 37 = 100 and
     * field 22 = 100 gives 3. With field 37 = 40, it stays 4.
     */
    private int incTradesExecuted(int trades, OEField actionF, OEMessage message)
    {
        int increment = 0;
        
        if (actionF instanceof OEFieldAction && isFiltered(message))
        {
            OEFieldAction action = (OEFieldAction) actionF;

            switch (action.getInteger())
            {
            case 65315:
            case 65316:
                { 
                    increment = 1;
                    break;
                }
            case 15:
                { 
                    increment = -1;
                    break;
                }
            case 13:
                {
                    // Only counts as undone when the leaves quantity equals the order quantity
                    OEFieldLong sharesLeavesField = message.getLong(37);
                    OEFieldLong sharesField =  message.getLong(22);
                    
                    if(sharesLeavesField != null && sharesField != null && sharesLeavesField.getInteger() == sharesField.getInteger()){
                            increment = -1;
                    }
                    break;
                    
                }
                default:
            }
        }
        
        return trades + increment;
    }
    
    /**
     * Fallback match for a bust that carries no execution IDs: same order ID 253, same field 36
     * and same trade price. A missing 253 or 36 on m1 makes this throw, which the caller's catch
     * turns into no match.
     */
    private boolean isEqual(OEMessage m1, OEMessage m2) throws Exception{
        boolean retValue = false;
        OEFieldOrderID clientID_m1 = (OEFieldOrderID) m1.findField(253);
        OEFieldLong size_m1 = (OEFieldLong) m1.findField(36);
        double priceM1 = m1.findTradePrice();
        
        OEFieldOrderID clientID_m2 = (OEFieldOrderID) m2.findField(253);
        OEFieldLong size_m2 = (OEFieldLong) m2.findField(36);
        double priceM2 = m2.findTradePrice();
        retValue = (clientID_m1.equals(clientID_m2) && size_m1.equals(size_m2) && priceM1 == priceM2);
        return retValue;
    }
    
    /**
     * Matches by execution ID when both are present: the bust's field 219 against the trade's
     * field 218. Otherwise it falls back to isEqual.
     */
    private boolean findTrade(OEMessage undoMessage, OEMessage tradeMessage) throws Exception
    {
        boolean retBool = false;
        String execRefID = undoMessage.getString(219);
        String execID = tradeMessage.getString(218);
        
        if (execRefID != null && execID != null)
        {
            retBool = execRefID.equals(execID); 
        }
        else
        {
            retBool = isEqual(undoMessage, tradeMessage);
        }
        
        // A trade whose position is already zero, because it has been fully closed or busted,
        // never matches. When the field is missing, the match is not vetoed here.
        OEField positionField = tradeMessage.findField(65284);
        
        if (positionField instanceof OEFieldLong)
        {
            retBool = retBool && (((OEFieldLong) positionField).getInteger() > 0);
        }
        
        return retBool;
    }
    
    /**
     * Sets the day's traded quantity in a field chosen by side. Sides 2 and 5 go to 65387, sides 3
     * and 6 to 65386 (printList's trade short), side 99 is skipped, and any other side goes to
     * 65385 (trade long). Example: side 5 with position 300 sets 65387 to 300.
     */
    protected void addTodaysTrade(int side, OEMessage message, OEFieldLong posF)
    {
        switch (side)
        {
        case 2:
        case 5:
        {
            message.replaceField(new OEFieldQuantity(65387, posF.getInteger(), false, message.isOption()));
            break;
        }
        case 3:
        case 6:
        {
            message.replaceField(new OEFieldQuantity(65386, posF.getInteger(), false, message.isOption()));
            break;
        }
        case 99:
        {
            break;
        }
        default:
        {
            message.replaceField(new OEFieldQuantity(65385, posF.getInteger(), false, message.isOption()));
            break;
        }
        }
    }
    
    /**
     * Same side mapping as addTodaysTrade, but the quantity is added to the existing field through
     * OEUtil.sumField. Example: 65385 at 100 plus a side 1 trade of 50 becomes 150.
     */
    protected void sumTodaysTrade(int side, OEMessage message, OEFieldLong posF)
    {
        switch (side)
        {
        case 2:
        case 5:
        {
            OEUtil.sumField(message, 65387, new OEFieldQuantity(65387, posF.getInteger(), false, message.isOption()));
            break;
        }
        case 3:
        case 6:
        {
            OEUtil.sumField(message, 65386, new OEFieldQuantity(65386, posF.getInteger(), false, message.isOption()));
            break;
        }
        case 99:
        {
            break;
        }
        default:
        {
            OEUtil.sumField(message, 65385, new OEFieldQuantity(65385, posF.getInteger(), false, message.isOption()));
            break;
        }
        }
    }
            
    /**
     * Key for the buy, sell and short lists: symbol, then security type from field 245 (3 when
     * absent), then currency from field 348 (the name CurrencyBundle returns for usd_key when
     * absent). Example: symbol ABC, no field 245, field 348 = EUR gives ABC3EUR. A field 245 that
     * is not an OEFieldLong makes the cast throw.
     */
    private String getMessageKey(OEMessage message)
    {
        int securityType = 3;
        String currency = CurrencyBundle.getCurrencyName("usd_key");
        OEField field = message.findField(245);

        if (field != null)
            securityType = ((OEFieldLong) field).getInteger();

        field = message.findField(348);

        if (field != null)
            currency = ((OEFieldString) field).getString();

        String symbol = message.getSymbol();

        return symbol + String.valueOf(securityType) + currency;
    }
    
    /**
     * Finds the first entry under the bust's key that findTrade accepts and subtracts the bust's
     * amounts from it. The entry stays in the list with reduced fields. The key is recorded in
     * changedKeys. Returns the entry, or null when nothing matched or findTrade threw.
     */
    private Object removeMessage(HashVector hash, OEMessage undoMessage)
    {
        String key = getMessageKey(undoMessage);
        OEMessage message = null;
        
        try
        {
            Enumeration<OEMessage> enumeration = hash.elements(key);

            while (enumeration.hasMoreElements())
            {
                message = enumeration.nextElement();

                if (findTrade(undoMessage, message))
                {
                    subtractFields(message, undoMessage);
                    
                    if ( ! changedKeys.contains(key))
                        changedKeys.add(key);
                    
                    return message;
                }
                else
                    message = null;
            }
        }
        catch (Exception ex)
        {
            StringOut.println("bust trade not found! " + undoMessage);
            ex.printStackTrace();
            message = null;
        }
        
        return message;
    }
    
    /**
     * The temporary list is searched first, so a bust of a trade not yet merged by doLists hits
     * that copy. Returns true when either list held a match.
     */
    private boolean removeMessage(HashVector first, HashVector second, OEMessage undoMessage)
    {
        Object removedObject = removeMessage(first, undoMessage);

        if (removedObject == null)
            removedObject = removeMessage(second, undoMessage);

        return (removedObject != null);
    }
    
    /**
     * Reverses a busted trade. The side picks which pair of lists to search: sides 2 and 5 use the
     * sell lists, 3 and 6 the short lists, 99 none, and any other side the buy lists. Counts and
     * totals change only when a match was found. Messages without an OETradeType side field are
     * returned untouched.
     */
    public OEMessage cancelMessage(OEMessage message)
    {
        OEField actionF = message.findField(25);
        OEField sideF = message.findField(26);
        
        if (sideF instanceof OEFieldTradeType)
        {
            boolean removed = false;
            int side = ((OEFieldTradeType) sideF).getInteger();
            // addComputables changes message in place, so cancelMessage and message are the same
            // object from here on.
            OEMessage cancelMessage = addComputables(message);

            switch (side)
            {
            case 2:
            case 5:
            {
                removed = removeMessage(sellListTemp, sellList, cancelMessage);
                
                if (removed)
                    totalSells = incTradesExecuted(totalSells, actionF, message);
                
                break;
            }
            case 3:
            case 6:
            {
                removed = removeMessage(shortListTemp, shortList, cancelMessage);
                
                if (removed)
                    totalSells = incTradesExecuted(totalSells, actionF, message);
                
                break;
            }
            case 99:
            {
                break;
            }
            default:
            {
                removed = removeMessage(buyListTemp, buyList, cancelMessage);
                
                if (removed)
                    totalBuys = incTradesExecuted(totalBuys, actionF, message);
                
                break;
            }
            }
            
            if (removed)
                subtractTotals(cancelMessage);
           
            // The history entry is reduced even when no list entry matched. A missing key only
            // logs a line.
            removeFromHistoryHash(historyHash, cancelMessage);
            
            // Outside a refresh, the lists are recomputed at once and the table scrolls to the
            // newest row.
            if ( ! refresh)
            {
                doLists("from cancelMessage");
                scrollToBottom();
            }

            redrawActionListener.setDirty(true);
        }
        
        return message;
    }
    
    /**
     * History key, built one of three ways. In done-away-only mode it is the display string of
     * field 17 alone. With keySymbolSideDest it is symbol + side + destination (field 42) +
     * security type. Otherwise it is symbol + ref ID (field 104) + side + security type +
     * currency. Example of the last: XYZ, no 104, side 1, type 3, USD name gives XYZ13 followed by
     * the currency name.
     */
    private String getKey(OEMessage messageIn)
    {
        OEField field = messageIn.findField(19);
        String symbol = ((OEFieldString) field).getString();

        field = messageIn.findField(104);
        String refID = "";

        String currency = CurrencyBundle.getCurrencyName("usd_key");

        if (field instanceof OEFieldString)
            refID = ((OEFieldString) field).getString();

        field = messageIn.findField(26);
        // Field 26 is cast to OEFieldLong without a check, so every message reaching here must
        // carry a side.
        int side = ((OEFieldLong) field).getInteger();

        int securityType = 3;
        field = messageIn.findField(245);

        if (field != null)
        {
            securityType = ((OEFieldLong) field).getInteger();
        }

        field = messageIn.findField(348);

        if (field != null)
        {
            currency = ((OEFieldString) field).getString();
        }

        String key = "";

        if (showDoneAwayOnly)
        {
            String clientID = "";
            field = messageIn.findField(17);

            if (field != null)
            {
                clientID = ((OEFieldString) field).getDisplayString();
            }

            key = clientID;
        }
        else if (keySymbolSideDest)
        {
            String dest = "";
            field = messageIn.findField(42);

            if (field != null)
            {
                dest = ((OEFieldString) field).getDisplayString();
            }

            key = symbol + String.valueOf(side) + dest + String.valueOf(securityType);
        }
        else
        {
            key = symbol + refID + String.valueOf(side) + String.valueOf(securityType) + currency;
        }

        return key;
    }
    
    /**
     * Subtracts the bust from the history entry under the same getKey key and returns that key.
     */
    private String removeFromHistoryHash(Map<String,OEMessage> hash, OEMessage cancelMessage)
    {
        String key = getKey(cancelMessage);

        if (hash.containsKey(key))
        {
            OEMessage message = hash.get(key);
            subtractHistoryFields(message, cancelMessage);
        }
        else
        {
            StringOut.println("remove from history hash- bust message not found! " + cancelMessage);
        }

        return key;
    }
    
    /**
     * The first message for a key is stored as a deepCopy, so later summing changes the copy and
     * not the list message. Later messages are summed into it by addClosedPosFields.
     */
    private String addToHistoryHash(Map<String,OEMessage> hash, OEMessage messageIn)
    {
        String key = getKey(messageIn);

        if (hash.containsKey(key))
        {
            OEMessage message = hash.get(key);
            addClosedPosFields(message, messageIn);
        }
        else
            hash.put(key, messageIn.deepCopy());
        
        return key;
    }
    
    /**
     * Only filtered messages reach the history map. A key is appended to historyHashKeys once,
     * which fixes the order getTraded reports in.
     */
    private void addMessageToHistory(OEMessage message)
    {
        if (isFiltered(message))
        {
            String key = addToHistoryHash(historyHash, message);
            

            if ( ! historyHashKeys.contains(key))
                historyHashKeys.add(key);
        }
    }
    
    /**
     * Both special modes bypass the parent frame's filter and accept every message. Otherwise the
     * parent frame decides.
     */
    public boolean isFiltered(OEMessage message)
    {
        if (showDoneAwayOnly || showOverNightOnly)
            return true;
        
        return parent.filteredMessage(message);
    }
    
    /**
     * Reads the overnight-only flag from the frame defaults. It is false when parent or its
     * defaults are null.
     */
    protected boolean isShowPositionsOnly()
    {
        boolean returnBool = false;

        if (parent != null)
        {
            OrderEntryDefaults defaults = parent.getDefaults();

            if (defaults != null)
            {
                returnBool = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
            }
        }

        return returnBool;
    }
    
    /**
     * Reads the done-away-only flag, defaulting to false the same way.
     */
    protected boolean isShowDoneAwayOnly()
    {
        boolean returnBool = false;

        if (parent != null)
        {
            OrderEntryDefaults defaults = parent.getDefaults();

            if (defaults != null)
            {
                returnBool = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
            }
        }

        return returnBool;
    }
    
    /**
     * Reads the group-by symbol, side and destination flag that getKey uses, defaulting to false.
     */
    protected boolean isKeySymbolSideDest()
    {
        boolean returnBool = false;

        if (parent != null)
        {
            OrderEntryDefaults defaults = parent.getDefaults();

            if (defaults != null)
            {
                returnBool = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
            }
        }

        return returnBool;
    }
    
    /**
     * Gate for message ID 16. Overnight-only mode rejects all of them. Done-away-only mode accepts
     * only done-away messages. Otherwise every message passes.
     */
    protected boolean allow(OEMessage message)
    {
        boolean allowIt = ! showOverNightOnly;
        if (allowIt && showDoneAwayOnly)
            allowIt = message.isDoneAway();
        return allowIt;
    }
    
    
   
    /**
     * Entry point for each table row message, synchronized with doLists. Message ID 16 adds a
     * trade to history, counts and a Temp list. 47 runs doLists and ends the refresh. 55 starts a
     * refresh and clears everything. 75 stores account info. 89 adds a carried position to a Temp
     * list. Every call marks the view dirty, whatever the ID.
     */
    public synchronized void writeMessage(MessageTableRowAdaptor rowAdaptor)
    {
        OEMessage message = rowAdaptor.getOrderMessage();
        int type = message.getID();
        switch (type)
        {
            case 16:
            {
              
                if (allow(message))
                {
                    
                    // historyMessage and message are the same object, since addComputables returns
                    // its argument after adding fields.
                    OEMessage historyMessage = addComputables(message);
                    addMessageToHistory(historyMessage);
                    OEField actionF = message.findField(25);
                    OEField sideF = message.findField(26);
                    // The list key is taken after addComputables, from the same message that goes
                    // into history.
                    String key = getMessageKey(historyMessage);
                    if (sideF instanceof OEFieldTradeType)
                    {
                        int side = ((OEFieldTradeType) sideF).getInteger();
                        switch (side)
                        {
                            case 2:
                            case 5:
                                {
                                    totalSells = incTradesExecuted(totalSells, actionF, message);
                                    sellListTemp.addElement(key, historyMessage);
                                    break;
                                }
                            case 3:
                            case 6:
                                {
                                    totalSells = incTradesExecuted(totalSells, actionF, message);
                                    shortListTemp.addElement(key, historyMessage);
                                    break;
                                }
                            case 99:
                                {
                                    break;
                                }
                            default:
                                {
                                    totalBuys = incTradesExecuted(totalBuys, actionF, message);
                                    buyListTemp.addElement(key, historyMessage);
                                    break;
                                }
                        }
                    }
                    
                    // Totals are summed for every allowed message, including side 99 and messages
                    // without a trade type field. sumTotals applies its own isFiltered check.
                    sumTotals(historyMessage);
                }
                
                break;
            }
            case 47:
            {
                // Totals and lists are settled only here. A refresh leaves the new trades in the
                // Temp lists until this message arrives.
                sumTotals(message);
                this.doLists("from OEMessageInfo.OE_REQ_DONE");
                this.scrollToBottom();
                refresh = false;
                break;
            }
            case 55:
            {
            
                // Starts a refresh: totals, counts and every list and map are emptied before the
                // new messages arrive. changedKeys is not cleared here; doLists empties it.
                refresh = true;
                tableModel.clearTable();
                totalSells = 0;
                totalBuys = 0;
                totalCommission = 0.0;
                totalMiscFee = 0.0;
                totalPosition = 0;
                totalOptionsContracts = 0;
                totalEquitiesPosition = 0;
                
                closedList.clear();
                buyList.clear();
                sellList.clear();
                shortList.clear();
                buyCoverList.clear();
                shortToSellList.clear();
                buyListTemp.clear();
                sellListTemp.clear();
                shortListTemp.clear();
                closedHash.clear();
                shortToSellHash.clear();
                coverHash.clear();
                historyHash.clear();
                historyHashKeys.clear();
                
                break;   
            }
            case 75:
            { 
                setAccountInfo(message);
                break;
            }
            case 89:
            {
                // Carried positions are ignored in done-away-only mode. Otherwise they get
                // computed fields and a carry copy and go to a Temp list, but they add nothing to
                // counts, totals or history.
                if ( ! showDoneAwayOnly)
                {

                    OEMessage historyMessage = OEHistoryView4DotOh.this.addComputables(message);
                    OEHistoryView4DotOh.this.addCarryPosition(historyMessage);
                    OEField sideF = message.findField(26);
                    String key = OEHistoryView4DotOh.this.getMessageKey(historyMessage);
                    if (sideF instanceof OEFieldTradeType)
                    {
                        int side = ((OEFieldTradeType) sideF).getInteger();
                        switch (side)
                        {
                            case 2:
                            case 5:
                                {
                                    sellListTemp.addElement(key, message);
                                    break;
                                }
                            case 3:
                            case 6:
                                {
                                    shortListTemp.addElement(key, message);
                                    break;
                                }
                            case 99:
                                {
                                    break;
                                }
                            default:
                                {
                                    buyListTemp.addElement(key, message);
                                    break;
                                }
                        }
                    }

                }
                break;
            }
            default:
            {
            }
        } 
        redrawActionListener.setDirty(true);
    }
    
    
    /**
     * True only when both symbol fields are OEFieldString and compare equal. A missing symbol on
     * either side never matches.
     */
    private boolean symbolsMatch(OEMessage messageA, OEMessage messageB)
    {
        boolean returnValue = false;   

        OEField symbolA =  messageA.findField(19);
        OEField symbolB =  messageB.findField(19);

        if (symbolA instanceof OEFieldString && symbolB instanceof OEFieldString)
            if (((OEFieldString)symbolA).compareTo(symbolB) == 0)
                returnValue = true;

        return returnValue;

    }
    
    /**
     * Returns 0 when field 65284 is missing or not an OEFieldLong. The cover loops read that 0 as
     * nothing left to match.
     */
    private int getPosition(OEMessage message)
    {
        int position = 0;

        OEField field = message.findField(65284);

        if (field instanceof OEFieldLong)
            position = ((OEFieldLong) field).getInteger();

        return position;
    }
    
    /**
     * Prefers an OEFieldPrice's base price over its plain double value, and returns 0.0 when the
     * field is missing or of another type.
     */
    private double getBasePrice(int fieldID, OEMessage message)
    {
        double price = 0.0;
        
        OEField field = message.findField(fieldID);
        
        if (field instanceof OEFieldPrice)
        {
            price = ((OEFieldPrice) field).getBasePrice();
        }
        else if (field instanceof OEFieldDouble)
        { 
            price = ((OEFieldDouble) field).getDouble();
        }
        
        return price;
    }
    
    private OEFieldDouble computeProfit(OEMessage message)
    {
        return computeProfit(message, false);
    }
    
    /**
     * Profit field 65299 is (exit price 62 − entry price 65298) × position, or the negated value
     * for short covers. Example: 100 at entry 10 and exit 12 gives 1200 − 1000 = 200. With
     * sellShort, it gives 1000 − 1200 = −200.
     */
    private OEFieldDouble computeProfit(OEMessage message, boolean sellShort)
    {
        int pos = getPosition(message);
        double exitPrice = getBasePrice(62,message);
        double entryPrice = getBasePrice(65298,message);
        double earnings = exitPrice * pos;
        double purchaseAmount = entryPrice * pos;
        
        if (sellShort)
            return new OEFieldPrice(65299, purchaseAmount - earnings, message);
        
        return new OEFieldPrice(65299, earnings - purchaseAmount, message);
    }
    
    /**
     * Uses a buy to cover earlier short entries under the same key, oldest first in list order.
     * Each match adds a closed copy of the buy with trade type 99 and the short's price as entry.
     * Returns the buy quantity still uncovered. Example: buy 150 against a short of 100 closes 100
     * (buyPos 50), then a short of 80 drops to 30 and buyPos becomes 0.
     */
    private int coverShort(OEMessage message, Vector<OEMessage> buyCoverList)
    {
        int buyPos = getPosition(message);
        Enumeration<OEMessage> enumeration = shortList.elements(getMessageKey(message));
        
        while (enumeration.hasMoreElements())
        {
            OEMessage shortMessage = enumeration.nextElement();
            
            // Only shorts timed before the buy and still open are covered. The symbol check
            // repeats the key match on the raw symbol field.
            if (symbolsMatch(shortMessage, message) && shortMessage.isBefore(message))
            {
                int shortPos = getPosition(shortMessage);
               
                if (shortPos >  0)
                {
                    // An exact match zeroes the short and stops. The buy's own position field is
                    // not changed, but the return of 0 lets doShorts drop the buy.
                    if (shortPos == buyPos)
                    {
                        OEMessage closedMessage = message.copy();
                        closedMessage.replaceField(new OEFieldTradeType(99));
                        closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, shortMessage), closedMessage));
                        closedMessage.replaceField(addOverNight(buyPos, shortMessage));
                        closedMessage.replaceField(computeProfit(closedMessage, true));
                        closedMessage.replaceField(new OEFieldDateTime(65314,shortMessage.findField(110).getData()));
                        buyCoverList.addElement(closedMessage);
                        shortMessage.replaceField( new OEFieldLong(65284, 0));
                        shortMessage.replaceField(subtractOverNight(buyPos, shortMessage));
                        buyPos = 0;
                        break;
                    }
                    else if (shortPos > buyPos)
                    {
                        // The short keeps the remainder. The closed copy gets position buyPos
                        // before profit is computed, and the buy is fully used.
                        if (buyPos > 0)
                        {
                            shortMessage.replaceField( new OEFieldLong(65284, shortPos - buyPos));
                            shortMessage.replaceField(subtractOverNight(buyPos, shortMessage));

                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldTradeType(99));
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, shortMessage),closedMessage));
                            closedMessage.replaceField(addOverNight(buyPos, shortMessage));
                            closedMessage.replaceField(new OEFieldLong(65284, buyPos));
                            OEField temp = shortMessage.findField(110);
                            closedMessage.replaceField(new OEFieldDateTime(65314,temp.getData()));
                            closedMessage.replaceField(computeProfit(closedMessage, true));
                            buyCoverList.addElement(closedMessage);
                            buyPos = 0;
                            break;
                        }
                    }
                    else
                    {
                        // The buy outlives this short. The closed copy takes the short's full
                        // position, the loop goes on with the rest, and the buy's position field
                        // is cut to match.
                        if (shortPos < buyPos)
                        {
                            buyPos = buyPos - shortPos; 
                            
                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldTradeType(99));
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, shortMessage), closedMessage));
                            closedMessage.replaceField(addOverNight(shortPos, shortMessage));
                            closedMessage.replaceField(shortMessage.findField(65284));
                            closedMessage.replaceField(computeProfit(closedMessage, true));
                            // Commission and field 131 are dropped from partial-close copies, so
                            // only the copy made in the branch that finishes the buy keeps the
                            // buy's commission and fee.
                            closedMessage.deleteField(65309);
                            closedMessage.deleteField(131);
                            OEField temp = shortMessage.findField(110);
                            closedMessage.replaceField(new OEFieldDateTime(65314,temp.getData()));
                            buyCoverList.addElement(closedMessage);

                            shortMessage.replaceField( new OEFieldLong(65284, 0));

                            shortMessage.replaceField(subtractOverNight(shortPos, shortMessage));
                            message.replaceField(new OEFieldLong(65284, buyPos));
                        }
                    }
                }
                
            }
        }
        return buyPos;
    }
    
    /**
     * Returns a carry field of pos only when the matched entry is a carried position (message ID
     * 89). Otherwise it returns null.
     */
    private OEFieldLong addOverNight(int pos, OEMessage buyMessage)
    {
        OEFieldLong returnField = null;
        boolean isOverNight = (buyMessage.getID() == 89);
        
        if (isOverNight)
            returnField = new OEFieldLong(65319, pos);
        
        return returnField;
    }
    
    /**
     * For a carried entry, lowers its carry field by pos. Example: carry 100 and pos 30 give 70. A
     * result below zero, a missing carry field or a non-carried entry gives null.
     */
    private OEFieldLong subtractOverNight(int pos, OEMessage buyMessage)
    {
        OEFieldLong returnField = null;
        boolean isOverNight = (buyMessage.getID() == 89);
        
        if (isOverNight)
        {
            OEField field = buyMessage.findField(65319);
            
            if (field instanceof OEFieldLong)
            {
                int overNight = ((OEFieldLong) field).getInteger();
                overNight = overNight - pos;
                
                if (overNight >= 0)
                    returnField = new OEFieldLong(65319, overNight);
            }
        }
        
        return returnField;
    }
    
    /**
     * Matches a short-list message against earlier buyList entries the same way coverSell does,
     * writing closed copies into a plain Vector. In the partial branch the copy also takes the
     * buy's field 87 and trade type 2. Returns the quantity still unmatched.
     */
    private int coverSellShort(OEMessage message, Vector<OEMessage> closedList)
    {
        int sellPos = getPosition(message);
        Enumeration<OEMessage> enumeration = buyList.elements(getMessageKey(message));
        
        while (enumeration.hasMoreElements())
        {
            OEMessage buyMessage = enumeration.nextElement();
            
            if (symbolsMatch(buyMessage, message) && buyMessage.isBefore(message))
            {
                int buyPos = getPosition(buyMessage);
                
                if (buyPos > 0)
                {
                    if (buyPos == sellPos)
                    {
                        OEMessage closedMessage = message.copy();
                        closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62,buyMessage),closedMessage));
                        closedMessage.replaceField(addOverNight(sellPos, buyMessage));
                        OEField temp = buyMessage.findField(110);
                        closedMessage.replaceField(new OEFieldDateTime(65314,temp.getData()));
                        closedMessage.replaceField(new OEFieldLong(65284, sellPos));
                        closedMessage.replaceField(computeProfit(closedMessage));
                        closedList.addElement(closedMessage);
                        buyMessage.replaceField( new OEFieldLong(65284, 0));
                        buyMessage.replaceField(subtractOverNight(sellPos, buyMessage));
                        sellPos = 0;
                        message.replaceField(new OEFieldLong(65284, sellPos));
                        break;
                    }
                    else if (buyPos > sellPos)
                    {
                        buyMessage.replaceField( new OEFieldLong(65284, buyPos - sellPos));
                        buyMessage.replaceField(subtractOverNight(sellPos, buyMessage));
                        
                        OEMessage closedMessage = message.copy();
                        closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage),closedMessage));
                        closedMessage.replaceField(addOverNight(sellPos, buyMessage));
                        closedMessage.replaceField(new OEFieldLong(65284, sellPos));
                        OEField temp = buyMessage.findField(110);
                        closedMessage.replaceField(new OEFieldDateTime(65314,temp.getData()));

                        closedMessage.replaceField(computeProfit(closedMessage));
                        closedList.addElement(closedMessage);
                        sellPos = 0;
                        message.replaceField(new OEFieldLong(65284, sellPos));
                        break;
                    }
                    else
                    {
                        if (buyPos < sellPos && sellPos > 0)
                        {
                            sellPos = sellPos - buyPos; 

                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62,buyMessage), closedMessage));
                            closedMessage.replaceField(addOverNight(buyPos, buyMessage));
                            closedMessage.replaceField(buyMessage.findField(65284));
                            closedMessage.replaceField(computeProfit(closedMessage));
                            closedMessage.deleteField(65309);
                            closedMessage.deleteField(131);
                            OEField temp = buyMessage.findField(110);
                            closedMessage.replaceField(new OEFieldDateTime(65314,temp.getData()));
                            closedMessage.replaceField(buyMessage.findField(87));
                            closedMessage.replaceField(new OEFieldTradeType(2));
                            closedList.addElement(closedMessage);

                            buyMessage.replaceField( new OEFieldLong(65284, 0));
                            buyMessage.replaceField(subtractOverNight(buyPos, buyMessage));
                            message.replaceField(new OEFieldLong(65284, sellPos));
                        }
                    }
                }
            }
        }
        return sellPos;
    }
    
    /**
     * Closes a sell against earlier buys under the same key, in list order. Example: sell 150
     * against buys of 100 and 100 first closes 100 (sellPos 50, buy zeroed, fees removed from that
     * copy). Then the second buy drops to 50 and a closed copy of 50 is added. Returns 0, and the
     * sell's own position is rewritten at each step.
     */
    private int coverSell(OEMessage message, HashVector closedList)
    {
        int sellPos = getPosition(message);
        // The closed copies go into closedList under the sell's key, the same key used to look up
        // the buys.
        String key = getMessageKey(message);
        
        Enumeration<OEMessage> enumeration = buyList.elements(getMessageKey(message));
        
        while (enumeration.hasMoreElements())
        {
            OEMessage buyMessage = enumeration.nextElement();
            
            if (symbolsMatch(buyMessage, message) && buyMessage.isBefore(message))
            {
                int buyPos = getPosition(buyMessage);
            
                if (buyPos > 0)
                {
                    if (buyPos == sellPos)
                    {
                        OEMessage closedMessage = message.copy();
                        closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage),closedMessage));
                        closedMessage.replaceField(addOverNight(sellPos, buyMessage));
                        OEField temp = buyMessage.findField(110);
                        closedMessage.replaceField(new OEFieldDateTime(65314,temp.getData()));
                        closedMessage.replaceField(new OEFieldLong(65284, sellPos));
                        closedMessage.replaceField(computeProfit(closedMessage));
                        closedList.addElement(key, closedMessage);
                        buyMessage.replaceField( new OEFieldLong(65284, 0));
                        buyMessage.replaceField(subtractOverNight(sellPos, buyMessage));
                        sellPos = 0;
                        message.replaceField(new OEFieldLong(65284, sellPos));
                        break;
                    }
                    else if (buyPos > sellPos)
                    {
                        buyMessage.replaceField( new OEFieldLong(65284, buyPos - sellPos));
                        buyMessage.replaceField(subtractOverNight(sellPos, buyMessage));

                        OEMessage closedMessage = message.copy();
                        closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage),closedMessage));
                        closedMessage.replaceField(addOverNight(sellPos, buyMessage));
                        closedMessage.replaceField(new OEFieldLong(65284, sellPos));
                        OEField temp = buyMessage.findField(110);
                        closedMessage.replaceField(new OEFieldDateTime(65314,temp.getData()));

                        closedMessage.replaceField(computeProfit(closedMessage));
                        closedList.addElement(key, closedMessage);
                        sellPos = 0;
                        message.replaceField(new OEFieldLong(65284, sellPos));
                        break;
                    }
                    else
                    {
                        if (buyPos < sellPos && sellPos > 0)
                        {
                            sellPos = sellPos - buyPos; // quantity still left to close
                           
                            OEMessage closedMessage = message.copy();
                            closedMessage.replaceField(new OEFieldPrice(65298, getBasePrice(62, buyMessage),closedMessage));
                            closedMessage.replaceField(addOverNight(buyPos, buyMessage));
                            closedMessage.replaceField(buyMessage.findField(65284));
                            closedMessage.replaceField(computeProfit(closedMessage));
                            closedMessage.deleteField(65309);
                            closedMessage.deleteField(131);
                            OEField temp = buyMessage.findField(110);
                            closedMessage.replaceField(new OEFieldDateTime(65314,temp.getData()));

                            closedList.addElement(key, closedMessage);

                            buyMessage.replaceField (new OEFieldLong(65284, 0));
                            buyMessage.replaceField(subtractOverNight(buyPos, buyMessage));
                            
                            message.replaceField(new OEFieldLong(65284, sellPos));
                        }
                    }
                }
            }
        }
        return sellPos;
    }
    
    /**
     * Runs every buy added since the last pass through coverShort. Buys fully used are removed
     * from both buy lists, so doClosed cannot match a sell against them afterwards.
     */
    private void doShorts()
    {
        Collection<OEMessage> buysToRemove = new ArrayList<OEMessage>();
        Enumeration<OEMessage> enumeration = buyListTemp.elements();

        while (enumeration.hasMoreElements())
        {
            OEMessage buyMessage = enumeration.nextElement();
            int remainder = coverShort(buyMessage, buyCoverList);

            if (remainder == 0)
                buysToRemove.add(buyMessage);
        }

        buyList.removeAll(buysToRemove);
        buyListTemp.removeAll(buysToRemove);
    }
    
    /**
     * Matches the new short entries against buys. Fully matched ones leave only shortListTemp;
     * shortList keeps them with their zeroed positions.
     */
    private void doClosedShorts()
    {
        Collection<OEMessage> sellsToRemove = new ArrayList<OEMessage>();
        Enumeration<OEMessage> enumeration = shortListTemp.elements();
        
        while (enumeration.hasMoreElements())
        {
            OEMessage sellMessage = enumeration.nextElement();
            int remainder = coverSellShort(sellMessage, shortToSellList);
            
            if (remainder == 0)
                sellsToRemove.add(sellMessage);
        }
        
        shortListTemp.removeAll(sellsToRemove);
    }
    
    /**
     * Matches each new sell against earlier buys and removes the fully closed sells from both sell
     * lists. Returns false as soon as any sell is left with a remainder, which makes doLists treat
     * the sells as shorts.
     */
    private boolean doClosed() 
    {
        boolean retBool = true;
        Collection<OEMessage> sellsToRemove = new ArrayList<OEMessage>();
        Enumeration<OEMessage> enumeration = sellListTemp.elements();
        
        while (enumeration.hasMoreElements())
        {
            OEMessage sellMessage = enumeration.nextElement();
            int remainder = coverSell(sellMessage, closedList);
            
            if (remainder == 0)
            {
                sellsToRemove.add(sellMessage);
            }
            else
                retBool = false;
        }
        
        sellList.removeAll(sellsToRemove);
        sellListTemp.removeAll(sellsToRemove);
        return retBool;
    }
    
    /**
     * Positions frames always treat unmatched sells as shorts. Other frames follow the
     * position.view.treat.sell.without.as.short default, which is false when absent.
     */
    protected boolean isTreatSellsAsShort()
    {
        boolean returnBool = false;

        if (parent != null)
        {
           if (parent instanceof OEPositionsFrame)
            {
                returnBool = true;
            }
           else
           {
                OrderEntryDefaults defaults = parent.getDefaults();

                if (defaults != null)
                {
                    returnBool = defaults.getBooleanProperty(null, "position.view.treat.sell.without.as.short", false);
                }
           }
        }

        return returnBool;
    }
    
    /**
     * When enabled, sets the trade type field of each trade-type-2 message in the list to 3 in
     * place. Messages that are not OETradeMessage are skipped through the caught
     * ClassCastException.
     */
    protected void convertSellsToShort(HashVector list)
    {
        if (isTreatSellsAsShort())
        {
            Enumeration<OEMessage> enumeration = list.elements();
            while (enumeration.hasMoreElements())
            {
                try
                {
                    // Convert from trade message to sell short trade message.
                    OETradeMessage message = (OETradeMessage) enumeration.nextElement();

                    if (message.getTradeType() == 2)
                    {
                        OEFieldTradeType tradeType = message.getTType();
                        tradeType.setInteger(3);
                    }
                }
                catch (ClassCastException e)
                {
                    // Do nothing.
                }
            }
        }
    }
    
    /**
     * Recomputes open and closed positions after new or busted trades. It merges the Temp lists,
     * covers shorts with buys, then closes sells against buys. If any sell is left, all sells move
     * to the short lists and buys cover again. The order matters, because buys used up by shorts
     * are gone before sells are matched.
     */
    public synchronized void doLists(String from)
    {
       
        // The Temp lists are merged but not cleared yet, because the cover steps below walk them
        // to find this pass's new trades.
        buyList.addAll(buyListTemp);
        sellList.addAll(sellListTemp);
        shortList.addAll(shortListTemp);

        printlists("1 before doShorts()");
        doShorts();
        printlists("3 before doClosed()");
        // Any sell left over means selling more than was bought. The whole sell list becomes
        // shorts, converted first when isTreatSellsAsShort allows.
        if(!doClosed()){
            convertSellsToShort(sellList);
            shortList.addAll(sellList);
            sellList.clear();
            
            shortListTemp.addAll(sellListTemp);
            sellListTemp.clear();
            doShorts();
        }
        
        printlists("2 before doClosedShorts()");
        doClosedShorts();
        printlists("4 before selllist > 0");
        // A second catch for sells that remain after the short step. They move to the short lists
        // without conversion and buys cover once more.
        if (sellList.size() > 0)
        {
           
            shortList.addAll(sellList);
            sellList.clear();
            
            shortListTemp.addAll(sellListTemp);
            sellListTemp.clear();
            doShorts();
            
        }

        printlists("5 before rolling lists");        
        printlists("6 after rolling lists");
        // Clears the Temp lists, the closed-copy lists and changedKeys, so the next pass sees only
        // messages that arrive after this one. The main lists keep their entries.
        buyListTemp.clear();
        sellListTemp.clear();
        shortListTemp.clear();
        closedList.clear();
        shortToSellList.clear();
        buyCoverList.clear();
        changedKeys.clear();
        tableModel.fireTableDataChanged();
    }
    
    /**
     * Builds the traded summary only when someone is listening, since getTraded walks every
     * history entry.
     */
    protected void notifyTraded()
    {
        if ( ! tradeListeners.isEmpty())
        {
            Map<String, OEMessage> traded = getTraded(new Hashtable<String, OEMessage>(), historyHashKeys, historyHash);
            notifyTradeListeners(new TradeEvent(traded));
        }
    }
    
    /**
     * Collapses history entries into one message of ID 61718 per symbol + field 29 + currency
     * symbol. The day's quantity is summed into 65385, 65386 or 65387 by side. The given map is
     * cleared first and returned filled. An entry whose side cannot be read is skipped, with a
     * stack trace only at debug levels above 1.
     */
    protected Map<String, OEMessage> getTraded(Map<String, OEMessage> tradedHash, Collection<String> keyList, Map<String, OEMessage> theList)
    {
        tradedHash.clear();
        Iterator<String> iterator = keyList.iterator();

        while (iterator.hasNext())
        {
            String key = iterator.next();
            OEMessage historyMessage = theList.get(key);

            if (historyMessage != null)
            {
                // Field 29 is appended through its string form, so two entries share a summary
                // only when that text matches as well.
                StringBuilder uniqueID = new StringBuilder(historyMessage.getSymbol());
                uniqueID.append(historyMessage.findField(29));
                uniqueID.append(historyMessage.getCurrencySymbol());

                String uniqueSymbol = uniqueID.toString();
                OEFieldLong positionF = historyMessage.getLong(65284);

                try
                {
                    int side = historyMessage.getTradeType();

                    if (tradedHash.containsKey(uniqueSymbol))
                    {
                        OEMessage messageFound = tradedHash.get(uniqueSymbol);

                        if (messageFound != null)
                        {
                            sumTodaysTrade(side, messageFound, positionF);
                        }
                    }
                    else
                    {
                        // The first entry for a symbol copies the identifying fields 19, 29, 348,
                        // 245 and 1344. Later entries only add their quantity.
                        OEMessage message = OEMessageFactory.createOEMessage(61718);

                        message.addField(historyMessage.findField(19));
                        message.addField(historyMessage.findField(29));
                        message.addField(historyMessage.findField(348));
                        message.addField(historyMessage.findField(245));
                        message.addField(historyMessage.findField(1344));

                        addTodaysTrade(side, message, positionF);
                        tradedHash.put(uniqueSymbol, message);
                    }
                }
                catch (Exception e)
                {
                    if (OEDebug.debug > 1)
                        e.printStackTrace();
                }
            }
        }
        
        return tradedHash;
        
    }
    
    /**
     * True while a refresh started by message ID 55 is in progress.
     */
    public boolean isRefreshing()
    {
        return refresh;
    }
    
    /**
     * Field IDs returned as key parts. getKey in this class builds its keys from 19, 104, 26, 245
     * and 348 instead.
     */
    protected Object[] getKeyIDParts()
    {
        return new Object [] { 19, 26, 104, 1344, 245};
    }
    /**
     * Dumps every list only when the debug level is above 2, so the calls in doLists cost nothing
     * at normal levels.
     */
    private void printlists(String text)
    {
        if (OEDebug.debug > 2)
        {
            StringOut.println(text + "**********************************************************************************");
            printList("buy positions", buyList);
            printList("closed positions",closedList);
            printList("sell positions", sellList);
            printList("short positions", shortList);
            printList("buy cover positions", buyCoverList);
            printList("shorts to sell", shortToSellList);
            printList("buy temp", buyListTemp);
            printList("short temp", shortListTemp);
            printList("sell temp", sellListTemp);
        }
    }
    
    /**
     * Prints one line per message, with fields labelled by this method. Objects that are not a
     * Hashtable, Vector or HashVector print only the headers.
     */
    private void printList(String title, Object theList)
    {
        StringOut.println(title);
        Enumeration<?> enumeration = null;
        OEMessage message;

        if (theList instanceof Hashtable)
        {
            enumeration = ((Hashtable<?,?>) theList).elements();
        }
        else if (theList instanceof Vector)
            enumeration = ((Vector<?>)theList).elements();
        else if (theList instanceof HashVector)
            enumeration = ((HashVector) theList).elements();
        
        if (enumeration != null)
        {
            while (enumeration.hasMoreElements())
            {
                message = (OEMessage )enumeration.nextElement();
                StringOut.print("\tId = " + message.getID());
                StringOut.print(", symbol = " + OEUtil.getFieldDisplayString(message, 19));
                StringOut.print(", entry price = " + OEUtil.getFieldDisplayString(message, 65298));
                StringOut.print(", exit price = " + OEUtil.getFieldDisplayString(message, 62));
                StringOut.print(", position = " + OEUtil.getFieldDisplayString(message, 65284));
                StringOut.print(", trade long = " + OEUtil.getFieldDisplayString(message, 65385));
                StringOut.print(", trade short= " + OEUtil.getFieldDisplayString(message, 65386));
                StringOut.print(", carry = " + OEUtil.getFieldDisplayString(message, 65319));
                StringOut.print(", profit = " + OEUtil.getFieldDisplayString(message, 65299));
                StringOut.print(", commission = " + OEUtil.getFieldDisplayString(message, 65309));
                StringOut.print(", type = " + OEUtil.getFieldDisplayString(message, 26));
                StringOut.print(", atype = " + OEUtil.getFieldDisplayString(message, 17));
                StringOut.println("");
            }
        }
        
        StringOut.println("***********************************************************************************");
    }
    
    /**
     * Uses the table's lead selected row. Returns null when nothing is selected or the row has no
     * message.
     */
    public OEMessage getSelectedMessage()
    {
        OEMessage rowMessage = null;
        int selectedRow = tableView.getSelectedRow();

        if (selectedRow > -1)
        {
            Object obj = tableModel.getRowMessage(selectedRow);

            if (obj != null)
            {
                rowMessage = (OEMessage) obj;
            }
        }

        return rowMessage;
    }
    
    // Messages grouped into lists by message key
    private static class HashVector
    {
        /**
         * Each key maps to its own OEFilterVector. The same message object may appear under one
         * key in several HashVectors at once.
         */
        private Map<String, OEFilterVector> map = new Hashtable<String,OEFilterVector>();
        private OEFilterVector masterList = new OEFilterVector();
        /**
         * Returned by getList for unknown keys so callers always get an enumeration. Nothing is
         * ever added to it.
         */
        private OEFilterVector emptyList = new OEFilterVector();

        public Enumeration<OEMessage> elements(Object key)
        {
            return getList(key).elements();
        }
        
        /**
         * Clears only the key map. masterList is rebuilt on the next elements() or size() call
         * anyway.
         */
        public void clear()
        {
            map.clear();
        }
        
        public OEFilterVector get(Object key)
        {
            return map.get(key);
        }

        public Iterator<String> keyIterator()
        {
            return map.keySet().iterator();
        }

        public void addElement(String key, OEMessage message)
        {
            put(key, message);
        }

        /**
         * Appends to the key's list, creating the list on first use. Duplicates are kept, so
         * adding a message twice lists it twice.
         */
        public OEMessage put(String key, OEMessage message)
        {
            if (map.containsKey(key))
            {
                OEFilterVector list = map.get(key);
                list.addElement(message);
            }
            else
            {
                OEFilterVector newList = new OEFilterVector();
                newList.addElement(message);
                map.put(key, newList);
            }

            return message;
        }

        private OEFilterVector getList(Object key)
        {
            OEFilterVector filterVector = map.get(key);
            if (filterVector == null)
                filterVector = emptyList;
            return filterVector;
        }

        /**
         * masterList is shared and rebuilt from every key list on each call, so elements() and
         * size() always reflect the current map.
         */
        private OEFilterVector getMasterList()
        {
            masterList.clear();
            for (Iterator<OEFilterVector> iterator = map.values().iterator(); iterator.hasNext();)
            {
                OEFilterVector filterVector = iterator.next();
                masterList.addAll(filterVector);
            }
            return masterList;
        }

        public Enumeration<OEMessage> elements()
        {
            return getMasterList().elements();
        }

        public int size()
        {
            return getMasterList().size();
        }

        /**
         * Removes the given messages from every key's list. Keys whose lists become empty stay in
         * the map.
         */
        public void removeAll(Collection<OEMessage> c)
        {
            for (Iterator<OEFilterVector> iterator = map.values().iterator(); iterator.hasNext();)
            {
                OEFilterVector filterVector = iterator.next();
                filterVector.removeAll(c);
            }
        }

        /**
         * Appends each of the other HashVector's key lists to the matching list here, or copies it
         * into a new list for a new key. The messages themselves are shared. Returns true when the
         * source had at least one key, even an empty one.
         */
        public boolean addAll(HashVector hash)
        {
            Iterator<String> iterator = hash.keyIterator();
            boolean retBool = iterator.hasNext();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                OEFilterVector itemsToAdd = hash.get(key);

                if (map.containsKey(key))
                {
                    OEFilterVector filterVector = get(key);

                    if (filterVector != null)
                        filterVector.addAll(itemsToAdd);
                }
                else
                {
                    OEFilterVector newList = new OEFilterVector(itemsToAdd);
                    map.put(key, newList);
                }
            }

            return retBool;
        }
    }
    
    /**
     * Forwards selection changes to tableListSelectionChange once the user finishes adjusting.
     */
    class HistoryListSelectionListener implements ListSelectionListener
    {       
        public void valueChanged(ListSelectionEvent e)
        {
            // Skipping adjusting events avoids rebuilding the info frame on every row during a
            // drag.
            if ( ! e.getValueIsAdjusting())
            {
                tableListSelectionChange();
            }
        }
    }
    
    public Object[] getAllColumnFields()
    {
        return allColumnfieldIDs;
    }
    
    public OELogViewItem [] getColumnFields()
    {
        return columnfieldIDs;
    }

    /**
     * Re-checks the done-away conditions each time the popup opens, so a change in connection or
     * mode shows up without rebuilding the menu.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        enableDoneAwayMenus();
    }
    
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }

    public void popupMenuCanceled(PopupMenuEvent e) { }
    
    public void addPositionListener(PositionListener listener)
    {
        positionListeners.add(listener);
    }
    
    public void removePositionListener(PositionListener listener)
    {
        positionListeners.remove(listener);
    }
    
    /**
     * Calls each position listener in registration order on the calling thread.
     */
    public void notifyPositionListeners(PositionEvent event)
    {
        for (PositionListener listener : positionListeners)
        {
            listener.dataUpdate(event);
        }
    }
    
    public void addSummaryListener(SummaryListener listener)
    {
        summaryListeners.add(listener);
        
    }
    public void removeSummaryListener(SummaryListener listener)
    {
        summaryListeners.remove(listener);
    }
    
    /**
     * Calls each summary listener in registration order on the calling thread.
     */
    public void notifySummaryListeners(SummaryEvent event)
    {
        for (SummaryListener listener : summaryListeners)
        {
            listener.dataUpdate(event);
        }
    }
    
    /**
     * Calls each trade listener in registration order. notifyTraded is the caller that builds the
     * event.
     */
    public void notifyTradeListeners(TradeEvent event)
    {
        for (TradeListener listener : tradeListeners)
        {
            listener.dataUpdate(event);
        }
    }
    
    public void addTradedListener(TradeListener listener)
    {
        tradeListeners.add(listener);
    }
    
    public void removeTradedListener(TradeListener listener)
    {
        tradeListeners.remove(listener);
    }

    @Override
    protected void handleRefresh()
    {
    }

    @Override
    protected void _calculateFields(OEMessage message, SymbolData symbolData)
    {
    }

    @Override
    protected void _calculateFieldsDone()
    {
    }
}
