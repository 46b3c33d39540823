/*
 * Keeps a per-symbol table of HazyItem rows that come from two feeds: hazy strings carried in OE
 * server messages, and pending orders reported by the shared pending-orders list. Each new row,
 * refresh and title change is pushed to the HazyListener given at construction. Incoming OE
 * messages reach handleMessage through the registered listener, are deferred through InvokeLater,
 * and are then dispatched by message ID in handleMessageNow. The hazy server subscription is
 * shared by all instances through a static count guarded by the class lock, while the tradeable
 * feed is per instance through listener registration. The two show flags drive the subscribe and
 * unsubscribe calls, and loadLayout and saveLayout persist them along with the source type and
 * colors.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.hazy.HazyParsedData;
import com.rentazo.fa.data.hazy.HazyParser;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

/**
 * A class to manage a collection of <code>HazyItem</code>.
 * To subscribe to this data fetch, use the static method
 * <code><i>subscribeHazyData</i></code>.<br>
 * To stop this data fetch, call <code><i>unsubscribeHazyData</i></code>.<br>
 * Each of these will increment and decrement, respectively, the counter
 * of the amount of objects subscribed to this data.
 * When the count goes to zero, an unsubscribe message is sent
 * to the OE server.
 *
 */
public class HazyData implements OEMessageReceivedHandler<OEMessageReceivedEvent>, OEPendingOrdersListener {
    /**
     * Key suffixes appended to the name passed to loadLayout and saveLayout, so the name "Hazy1"
     * stores the hazy flag under "Hazy1ShowHazy"; the tradeable flag is stored under the "ShowAll"
     * suffix.
     */
    private static final String SHOW_HAZY_LID = "ShowHazy";
    private static final String SHOW_TRADEABLE_LID = "ShowAll";
    private static final String SOURCE_TYPE_LID = "SourceType";

    /**
     * Starting value for the row source in parsePendingData, before the user or account field
     * replaces it.
     */
    public static final String EMPTY_STRING = "";
    public static final String OPEN_STRING = "Open";
    public static final String CLOSED_STRING = "Close";

    public static final int DEFAULT_MAX_ACCOUNTS = 5000;

    /**
     * Values for sourceType: USERNAME_TYPE makes pending-order rows show field 9, and any other
     * value makes them show field 24.
     */
    public static final int USERNAME_TYPE = 1;
    public static final int ACCOUNT_TYPE = 2;

    /**
     * The parent frame we get updates to
     */
    private HazyListener hazyView;

    /**
     * Registered under "OEMessageReceivedEvent" in initOEListeners; cleanup removes this same
     * instance, so it must not be replaced in between.
     */
    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    /**
     * Is the connection to OE active?
     */
    private boolean isOEConnected = false;

    /**
     * Maps a row's alternate symbol string to a LinkedHashSet of its items, so each symbol keeps
     * insertion order and an item equal to one already stored is neither added nor announced
     * again.
     */
    private HashMap<Object, Collection<HazyItem>> dataTable;

    /**
     * A static counter. If no objects anywhere subscribe
     * to this data, then we no longer receive this data.
     */
    private static int hazySubCount = 0;

    /**
     * A flag to keep track of if we want this message type
     * or not.
     */
    private boolean showTradeableData = false;
    /**
     * Changed only through setShowHazyData, so the shared subscription count moves only when this
     * flag actually flips.
     */
    private boolean showHazyData = false;
    private int sourceType = USERNAME_TYPE;

    /**
     * Default row colors: the foreground is the executed-buy trade row color, and the background
     * is the text foreground when compareBrightness returns true, otherwise the text background.
     */
    private Color fgColor = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED);
    private Color bgColor = HazyColorProperties.compareBrightness(fgColor, LAFSettings.getTextFgColor())
            ? LAFSettings.getTextFgColor() : LAFSettings.getTextBgColor();
    private Color symSideFgColor = fgColor;
    /**
     * One instance shared by every new HazyItem; setColorProperties replaces it and pushes it to
     * the stored items.
     */
    private HazyColorProperties colorProperties = new HazyColorProperties(true, fgColor, bgColor, symSideFgColor);

    /**
     * Create a new data class, tied to the specified window
     */
    public HazyData(HazyListener listener) {
        // The view is set before init because init registers for messages and logs in, and the
        // handled replies call back into hazyView.
        hazyView = listener;
        init();
    }

    public void init() {
        dataTable = new HashMap<Object, Collection<HazyItem>>();
        initOEListeners();
    }

    protected void initOEListeners() {
        // The listener is registered before the login so the replies that follow it, such as
        // message 65, reach handleMessageNow.
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        try {
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
        } catch (OEUserCancelException oeuce) {
            // Both failure branches let construction finish with the connected flag still false;
            // only a user cancel is passed to the exception reporter.
            Util.reportException(oeuce);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on the first login reply after a disconnect: it clears the view and re-requests
     * each shown feed. Further replies do nothing until message 7 or 61701 resets the flag.
     */
    protected void loginDone() {
        if (!isOEConnected()) {
            setOEConnected(true);
            refreshAllData();
        }
    }

    public boolean isOEConnected() {
        return isOEConnected;
    }

    private void setOEConnected(boolean isConnected) {
        isOEConnected = isConnected;
    }

    /**
     * Subscribe to the hazy data. If there were no previous subscribers,
     * then a Hazy Subscription message is sent.
     * There is a counter maintained so we don't remove the subscription
     * until there are no more people
     * referencing it. If we are already subscribed, then refresh
     * the hazy data.
     */
    public synchronized static void subscribeHazyData() {
        // When the server is not connected, nothing is sent and the count is not raised. For
        // example, with the count at 0 the first caller sends message 394 and the count becomes 1;
        // a second caller sends only a refresh, and the count becomes 2.
        if (OEServerConnection.isConnected()) {
            if (hazySubCount == 0) {
                OEMessage hazyMessage = OEMessageFactory.createOEMessage(394);
                hazyMessage.addField(OESettingsData.getIDNum());
                hazyMessage.addField(new OEFieldLong(51/*ConnID*/, OEServerConnection.getConnectionID()));

                OEServerConnection.sendMessage(hazyMessage);

            } else {
                refreshHazyData();
            }
            hazySubCount++;
        }
    }

    /**
     * Unsubscribe from the hazy data. If this is the last subscriber,
     * then send a Hazy unsubscription message to OE.<br>
     * The subscriber counter never goes below zero.
     */
    public synchronized static void unsubscribeHazyData() {
        // With the count at 2, the first call lowers it to 1 and sends nothing, and the second
        // lowers it to 0 and sends message 392. A call made when the count is already 0 also sends
        // message 392.
        if (OEServerConnection.isConnected()) {
            if (hazySubCount > 0) {
                hazySubCount--;
            }

            // only send unsubscribe message if there are no more subscribers
            if (hazySubCount == 0) {
                OEMessage hazyMessage = OEMessageFactory.createOEMessage(392);
                hazyMessage.addField(OESettingsData.getIDNum());
                hazyMessage.addField(new OEFieldLong(51/*ConnID*/, OEServerConnection.getConnectionID()));
                OEServerConnection.sendMessage(hazyMessage);
            }
        }
    }

    /**
     * Per instance and not counted: it adds this object to the master pending list, then asks for
     * current trade data and pending orders.
     */
    public synchronized void subscribeTradeableData() {
        OEPendingOrdersCollection.getMasterList().addListener(this);
        refreshTradeableData();
    }

    public synchronized void unsubscribeTradeableData() {
        OEPendingOrdersCollection pendingOrders = OEPendingOrdersCollection.getMasterList();
        pendingOrders.removeListener(this);
    }

    public synchronized static void refreshTradeableData() {
        if (OEServerConnection.isConnected()) {
            // request trade data with message type 15
            OEMessage hazyMessage = OEMessageFactory.createOEMessage();
            // The message type is set from field 15 with value 0 rather than passed to the factory
            // as in the hazy requests.
            OEFieldLong typeRefID = new OEFieldLong(15/*MTRefID*/, 0);
            hazyMessage.addField(OESettingsData.getIDNum());
            hazyMessage.addField(new OEFieldLong(51/*ConnID*/, OEServerConnection.getConnectionID()));
            hazyMessage.setType(typeRefID);
            OEServerConnection.sendMessage(hazyMessage);
        }

        // get the pending messages
        OEPendingOrdersCollection.getMasterList().sendGlobalRefresh();
    }

    public synchronized static void refreshHazyData() {
        // The message is built on every call but sent only while connected.
        OEMessage hazyMessage = OEMessageFactory.createOEMessage(393);
        if (OEServerConnection.isConnected()) {
            hazyMessage.addField(OESettingsData.getIDNum());
            hazyMessage.addField(new OEFieldLong(51/*ConnID*/, OEServerConnection.getConnectionID()));
            OEServerConnection.sendMessage(hazyMessage);
        }
    }

    public synchronized static int getHazySubscriptionCount() {
        return hazySubCount;
    }

    /**
     * The message listener is removed first. Each feed is unsubscribed only if its flag is on,
     * which matches what setShowHazyData and setShowTradeableData subscribed, so the shared count
     * stays balanced.
     */
    public void cleanup() {
        //unsubscribe from everything and remove all OE listeners
        EventRegistry.removeListener("OEMessageReceivedEvent", messageListener);

        if (getShowHazyData()) {
            unsubscribeHazyData();
        }
        if (getShowTradeableData()) {
            unsubscribeTradeableData();
        }
    }

    protected void notifyDataAdded(HazyItem hazyItem) {
        hazyView.hazyItemAdded(hazyItem);
    }

    /**
     * Clears only the view's rows; dataTable keeps its contents.
     */
    protected void notifyGlobalRefresh() {
        hazyView.clearAllData();
    }

    protected void notifyUpdateTitle() {
        hazyView.updateTitle();
    }

    protected void notifyDataCollectionRefresh(List<HazyItem> dataList) {
        hazyView.updateDataList(dataList);
    }

    /**
     * Hazy rows are built with the flag true, pending-order rows with false; the preferred symbol
     * set here becomes the row's table key.
     */
    protected HazyItem createHazyItem(OEFieldString hazyData) {
        HazyParsedData parsedData = HazyParser.parseHazyData(hazyData);
        HazyItem hazyItem = new HazyItem(colorProperties, true, parsedData.getSymbol(), parsedData.getSide(), parsedData.getSource(),
                parsedData.getTime(), parsedData.getStatus(), parsedData.getId());
        hazyItem.setAltSymbolString(parsedData.getPreferredSymbol());
        hazyItem.setAltColumnList(parsedData.getAltColumnList());
        return hazyItem;
    }

    protected void parsePendingData(OrderMessage message) {
        // Field 570 is preferred; when it is empty, the order's own symbol is upper-cased, so
        // "ibm" becomes "IBM".
        String symbol = OEUtil.getFieldDisplayString(message, 570 /*AltSymbol*/);
        if (symbol == null || symbol.length() <= 0) {
            symbol = message.getSymbol().toUpperCase();
        }
        String source = EMPTY_STRING;
        if (getSourceType() == USERNAME_TYPE) {
            source = OEUtil.getFieldDisplayString(message, 9 /*User*/);
        } else {
            source = OEUtil.getFieldDisplayString(message, 24 /*Account*/);
        }
        long timeInMillis = message.getDateTime().getTime();
        Date time = new Date(timeInMillis);
        String side = OEUtil.getFieldDisplayString(message, 26 /*Side*/);
        String status = OEUtil.getFieldDisplayString(message, 25);
        String id = OEUtil.getFieldDisplayString(message, 253);

        HazyItem hazyItem = new HazyItem(colorProperties, false, symbol, side, source, time, status, id);
        hazyItem.setAltSymbolMessage(message);
        hazyItem.setAltColumnMessage(message);
        // The table key is the string the item reports after setAltSymbolMessage, not necessarily
        // the local symbol chosen above.
        putHazyItem(hazyItem.getAltSymbolString(), hazyItem);
    }

    /**
     * The event is handed to the InvokeLater object and read back in run, so all table changes
     * made for a message happen in handleMessageNow.
     */
    public void handleMessage(OEMessageReceivedEvent event) {
        // notify the window of this event
        new InvokeLater(event) {
            public void run() {
                OEMessageReceivedEvent event = (OEMessageReceivedEvent) getObject();
                handleMessageNow(event);
            }
        }.invoke();
    }
    
    public void handleMessageNow(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();

        switch (message.getID()) {
            // Marks the connection lost and updates the title; stored rows stay until the next
            // login refresh.
            case 7:
            case 61701:
                setOEConnected(false);
                notifyUpdateTitle();
                break;

            case 16:
                // Only when tradeable data is shown, and only an action field whose integer is 3
                // adds a row; other actions, or a field that is not an OEFieldAction, are ignored.
                if (getShowTradeableData()) {
                    OEField field = message.findField(25/*Action*/);
                    int fieldID;
                    if (field instanceof OEFieldAction) {
                        fieldID = ((OEFieldAction) field).getInteger();
                        switch (fieldID) {
                            case 3:
                                parsePendingData(message);
                                break;
                        }
                    }
                }
                break;

            case 65:
                // set a flag indicating that we can now
                // talk to the OE server
                loginDone();

                // account listener?
                Object source = event.getSource();
                // An event from OEView.AccountListener stops here after loginDone; any other
                // source falls through to case 52 and also updates the title.
                if (source instanceof OEView.AccountListener) {
                    // don't refresh all if processing the account listener event
                    // otherwise let it fall thru...
                    break;
                }    // else, let it fall thru

            case 52:
                notifyUpdateTitle();
                break;

            case 394:
                // Repeated fields 430 are read first, then 371. Each non-null field is parsed into
                // a row and stored under its alternate symbol.
                if (getShowHazyData()) {
                    Vector<OEField> hazyVector = message.findFieldsVector(430);
                    for (OEField field : hazyVector) {
                        OEFieldString hazyField = (OEFieldString) field;
                        if (hazyField != null) {
                            HazyItem item = createHazyItem(hazyField);
                            putHazyItem(item.getAltSymbolString(), item);
                        }
                    }

                    hazyVector = message.findFieldsVector(371);
                    for (OEField field : hazyVector) {
                        OEFieldString hazyField = (OEFieldString) field;
                        if (hazyField != null) {
                            HazyItem item = createHazyItem(hazyField);
                            putHazyItem(item.getAltSymbolString(), item);
                        }
                    }
                }
                break;

            case 776:
                // With a subscription already counted, only a refresh is sent, so the shared
                // count stays balanced.
                if (getShowHazyData()) {
                    if (getHazySubscriptionCount() > 0) {
                        refreshHazyData();
                    } else {
                        subscribeHazyData();
                    }
                }
                break;

            case 61700:
                notifyUpdateTitle();
                break;
        }
    }

    /**
     * Returns a new list that flattens every symbol's set; the order within a symbol is insertion
     * order, but the order across symbols follows the HashMap. Changing the list does not change
     * the table.
     */
    public Collection<HazyItem> getHazyCollection() {
        List<HazyItem> hazyList = new ArrayList<HazyItem>();

        Collection<Collection<HazyItem>> hazySymbolCollection = dataTable.values();
        for (Iterator<Collection<HazyItem>> iterator = hazySymbolCollection.iterator(); iterator.hasNext();) {
            Collection<HazyItem> list = iterator.next();
            hazyList.addAll(list);
        }

        return hazyList;
    }

    /**
     * symbolName must not be null. A blank name returns a copy of all rows. Any other name returns
     * the table's own set, so changes to it alter the table, or null when the symbol is unknown.
     */
    public Collection<HazyItem> getHazyList(String symbolName) {
        symbolName = symbolName.trim();
        Collection<HazyItem> values;

        if (symbolName.length() > 0) {
            values = dataTable.get(symbolName);
        } else {
            values = getHazyCollection();
        }
        return values;
    }

    /**
     * Returns false when the symbol has no set or the item is not in it. An emptied set stays in
     * the table, and the view is not told.
     */
    public boolean removeHazyItem(Object symbolName, Object hazyItem) {
        boolean removeSuccess = false;

        // find the symbol's list
        Collection<HazyItem> valueList = dataTable.get(symbolName);

        if (valueList != null) {
            removeSuccess = valueList.remove(hazyItem);
        }
        return removeSuccess;
    }

    /**
     * Drops the symbol's whole set and returns it, or null if the symbol had none.
     */
    public Collection<HazyItem> removeHazyList(String symbolName) {
        return dataTable.remove(symbolName);
    }

    public void putHazyItem(String symbolName, HazyItem hazyItem) {
        // find the symbol's list
        Collection<HazyItem> valueList = dataTable.get(symbolName);

        // The first item for a symbol creates its set.
        if (valueList == null) {
            valueList = new LinkedHashSet<HazyItem>();
            dataTable.put(symbolName, valueList);
        }
        boolean itemAdded = valueList.add(hazyItem);
        // Only a newly added item is announced, so storing a duplicate does not notify the view
        // twice.
        if (itemAdded) {
            notifyDataAdded(hazyItem);
        }
    }

    /**
     * Empties each set and then the map, without notifying the view.
     */
    public synchronized void clearAllData() {
        for (Collection<HazyItem> hazyCollection : dataTable.values()) {
            hazyCollection.clear();
            hazyCollection = null;
        }
        dataTable.clear();
    }

    /**
     * The view is cleared before the requests go out, so the rows that come back are shown into an
     * empty view.
     */
    protected synchronized void refreshAllData() {
        notifyGlobalRefresh();
        if (getShowHazyData()) {
            refreshHazyData();
        }
        if (getShowTradeableData()) {
            refreshTradeableData();
        }
    }

    public synchronized void refreshData(String rootSymbolString) {
        // Null or empty refreshes all rows. An unknown symbol sends no notification. Unlike
        // getHazyList, the symbol is not trimmed.
        if (rootSymbolString == null || rootSymbolString.length() == 0) {
            // refresh everything
            List<HazyItem> dataList = new ArrayList<HazyItem>();

            Collection<Collection<HazyItem>> hazySymbolCollection = dataTable.values();
            for (Iterator<Collection<HazyItem>> iterator = hazySymbolCollection.iterator(); iterator.hasNext();) {
                Collection<HazyItem> hazyItemList = iterator.next();
                dataList.addAll(hazyItemList);
            }
            notifyDataCollectionRefresh(dataList);
        } else {
            Collection<HazyItem> hazyItemList = dataTable.get(rootSymbolString);
            if (hazyItemList != null) {
                List<HazyItem> dataList = new ArrayList<HazyItem>(hazyItemList);
                notifyDataCollectionRefresh(dataList);
            }
        }
    }

    public void setShowTradeableData(boolean showTradeable) {
        // Acts only on a change, so setting true twice adds this object to the pending list only
        // once.
        if (showTradeableData != showTradeable) {
            showTradeableData = showTradeable;
            if (showTradeableData) {
                subscribeTradeableData();
            } else {
                unsubscribeTradeableData();
            }
        }
    }

    public void setShowHazyData(boolean showHazy) {
        // The same guard means each instance adds at most one to the shared hazy count.
        if (showHazyData != showHazy) {
            showHazyData = showHazy;
            if (showHazyData) {
                subscribeHazyData();
            } else {
                unsubscribeHazyData();
            }
        }
    }

    private void updateColorProperties(HazyColorProperties colorProperties) {
        for (Collection<HazyItem> hazyCollection : dataTable.values()) {
            for (HazyItem item : hazyCollection) {
                item.setColorProperties(colorProperties);
            }
        }
    }

    /**
     * Stored first so rows created later also get the new properties, then applied to every stored
     * row.
     */
    public void setColorProperties(HazyColorProperties colorProperties) {
        this.colorProperties = colorProperties;
        updateColorProperties(colorProperties);
    }

    public HazyColorProperties getColorProperties() {
        return colorProperties;
    }

    /**
     * Not checked; any value other than USERNAME_TYPE selects the account field.
     */
    public void setSourceType(int type) {
        sourceType = type;
    }

    public boolean getShowTradeableData() {
        return showTradeableData;
    }

    public boolean getShowHazyData() {
        return showHazyData;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void loadLayout(String name, SettingsData layout) {
        // Missing keys default to showing both feeds, with username as the source.
        boolean showHazy = layout.getBoolean(name + SHOW_HAZY_LID, true);
        boolean showTradeable = layout.getBoolean(name + SHOW_TRADEABLE_LID, true);
        int sourceType = layout.getInt(name + SOURCE_TYPE_LID, USERNAME_TYPE);

        // The source type and colors are set before the flags, because turning a flag on
        // subscribes, and rows that arrive afterwards should use the loaded values.
        setSourceType(sourceType);
        setColorProperties(HazyColorProperties.loadColorProperties(name, layout));
        setShowHazyData(showHazy);
        setShowTradeableData(showTradeable);
    }

    /**
     * Writes the same keys loadLayout reads, plus the color properties under the same name.
     */
    public void saveLayout(String name, SettingsData layout) {
        layout.putBoolean(name + SHOW_HAZY_LID, getShowHazyData());
        layout.putBoolean(name + SHOW_TRADEABLE_LID, getShowTradeableData());
        layout.putInt(name + SOURCE_TYPE_LID, getSourceType());
        getColorProperties().saveColorProperties(name, layout);
    }

    /**
     * Each pending order added to the master list becomes a row.
     */
    @Override
    public void addedPendingOrder(OrderMessage orderMessage) {
        parsePendingData(orderMessage);
    }

    /**
     * Removed and updated orders leave their rows in place; rows leave the table only through
     * removeHazyItem, removeHazyList or clearAllData.
     */
    @Override
    public void removedPendingOrder(OrderMessage orderMessage) {
        // do nothing for removal.
    }

    @Override
    public void updatedPendingOrder(OrderMessage orderMessage) {
        // we don't care if they are updated.
    }
}
