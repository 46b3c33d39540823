package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.view.depthtrade.prefs.DepthOrderInfoProvider;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 *
 * We have rows that can display MM information, MLS information, or both
 * on a single row.
 *
 */


public class DepthTableRow {
    /**
     * Both constructors give this the symbol's server and display price bases, and it then turns
     * the price into priceString and back.
     */
    private UniversalNumberFormat universalNF = new UniversalNumberFormat();
    /**
     * For a priced row this is the value parsed back from priceString, so it matches the displayed
     * text rather than the raw input. Arrow rows hold plus or minus Double.MAX_VALUE, and other
     * non-priced rows hold -1.0.
     */
    protected final double price;
    private String priceString;
    /**
     * Column text, read and written by property name through getValueAt and setValueAt. Each field
     * stays null until it is first set.
     */
    private String info, askSize, bidSize, askTotals, bidTotals, askOrder, bidOrder;
    /**
     * Counted by getViewEntryCount along with the bid and ask entries.
     */
    private MMViewEntry marketEntry;

    /**
     * Orders of a parent row, keyed by the field-17 string. getOrders picks buyOrders for trade
     * types 1 and 99 and sellOrders for 2 and 3.
     */
    private final Map<String, OEMessage> buyOrders = new ConcurrentHashMap<>();
    private final Map<String, OEMessage> sellOrders = new ConcurrentHashMap<>();

    /**
     * On a child row that shows a single order, setChildOrder clears this map and then puts that
     * one order in it. Its contents move into a multiple-child map once a second order is added.
     */
    private final Map<String, OEMessage> childOrderMap = new ConcurrentHashMap<>(1);
    /**
     * Used instead of childOrderMap after the row becomes a multiple-order child row, one map for
     * each side.
     */
    private final Map<String, OEMessage> multipleChildBuyMap = new ConcurrentHashMap<>();
    private final Map<String, OEMessage> multipleChildSellMap = new ConcurrentHashMap<>();
    /**
     * Handed out for the side a single child row does not show, so callers get an empty map
     * instead of null.
     */
    private final Map<String, OEMessage> emptyMap = new ConcurrentHashMap<>(0);
    /**
     * On a parent row, maps each child order's key to the rank of the child row that shows it.
     * documentChildRow fills it, called from the child rows.
     */
    private final Map<String, Integer> childOrderRowsOfParent = new ConcurrentHashMap<>();

    /**
     * Stays -1 until setRowIndex is called. It appears only in log lines and in toString.
     */
    int rowIndex = -1;

    private boolean isChildOrderRow = false;

    private boolean isMultipleOrderChildRow = false;

    /**
     * Side of the order passed to setChildOrder. Sides 1 and 99 put the row on the buy column and
     * 2 and 3 on the sell column; any other value leaves both columns empty.
     */
    private int childOrderSide = -1;
    /**
     * Set only the first time setChildOrder runs. Later calls keep the first parent.
     */
    private Optional<DepthTableRow> parentRow = Optional.empty();

    private String EMPTY_STRING = "";

    private SymbolData symbolData;

    /**
     * Starts true so a new row is reported once. Changed column text and changed attribute flags
     * set it again.
     */
    private AtomicBoolean isDirty = new AtomicBoolean(true);

    /**
     * On a parent row, the child orders in the order setChildOrders received them. Index 0 is
     * treated as the oldest and the last index as the youngest.
     */
    private ArrayList<OEMessage> thisRowsChildOrders = new ArrayList<>(1);

    /**
     * Returned by the level and replaceable-order getters when there is nothing to report.
     */
    private ArrayList<OEMessage> emptyArray = new ArrayList<>(0);

    private boolean isInSpread = false;

    /**
     * Marker flags for the price level. Each setter marks the row dirty only when the value
     * actually changes.
     */
    private boolean isLastPlus = false;
    private boolean isHigh = false;
    private boolean isLow = false;
    private boolean isOpen = false;
    private boolean  isPClose = false;
    private boolean isLimitUp = false;
    private boolean isLimitDown = false;
    private boolean  isLast = false;


    /**
     * Set through setViewEntry. A child row with a parent ignores its own copies in getViewEntry
     * and asks the parent instead.
     */
    private MMViewEntry bidViewEntry;
    private MMViewEntry askViewEntry;

    //ChildOrderRowRank: Where a child order row is placed relative to other rows
    //Used to determine what the row number (with parent and sibling rows) is of a row

    private int childOrderRowRank = -1;

    private boolean isArrowRow = false;

    private boolean isEmptyFillerRow = false;
    //MLS Properties

    private boolean onlyHasEditableMLSOrders = false; //can we change the orders
    private boolean onlyHasUneditableMLSOrders = false; //can we change the orders
    private boolean onlyHasOutrightOrders = true;//by default we assume we only have non-MLS

    /**
     * Formats inPrice with the symbol's price bases, then parses that text back to get price. If
     * parsing throws, the stack trace is printed and inPrice is kept unchanged.
     */
    public DepthTableRow(SymbolData symbolData, double inPrice) {
        this.symbolData = symbolData;
        universalNF.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
        this.priceString = universalNF.format(Double.valueOf(inPrice));
        double tmpPrice = inPrice;
        try {
            Number priceNumber = universalNF.parse(priceString);
            tmpPrice = priceNumber.doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        price = tmpPrice;
    }

    /**
     * Passes isUpArrow as false, so an arrow row built here is a down arrow priced at
     * -Double.MAX_VALUE.
     */
    public DepthTableRow(SymbolData symbolData, boolean isArrowRow) {
        this(symbolData, isArrowRow, false);
    }

    /***
     * Creates an arrow row priced at Double.MAX_VALUE for an up arrow and -Double.MAX_VALUE for a down arrow;
     * a row that is not an arrow row gets the price -1.0.
     */
    public DepthTableRow(SymbolData symbolData, boolean isArrowRow, boolean isUpArrow) {
        this.isArrowRow = isArrowRow;
        if (isArrowRow) {
            price = (isUpArrow ? Double.MAX_VALUE : -Double.MAX_VALUE);
        } else {
            price = -1.0;
        }
        this.symbolData = symbolData;
        universalNF.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
        // The empty text makes getValueAt("price") show nothing for arrow and filler rows.
        this.priceString = EMPTY_STRING;
    }

    public boolean isEmptyFillerRow() {
        return isEmptyFillerRow;
    }

    public void setEmptyFillerRow(boolean emptyFillerRow) {
        isEmptyFillerRow = emptyFillerRow;
    }

    protected boolean isInMarketSpread() {
        return isInSpread;
    }

    protected void setIsInMarketSpread(boolean inSpread) {
        this.isInSpread = inSpread;
    }

    protected boolean isChildRow() {
        return isChildOrderRow;
    }

    protected boolean isArrowRow() {
        return isArrowRow;
    }


    protected Optional<DepthTableRow> getParentRow() {
        return parentRow;
    }

    /**
     * Uses hashCode, which this class does not override, so the id identifies the instance and not
     * the price. Two rows at the same price get different ids.
     */
    public Object getRowId() {
        return hashCode();
    }

    protected SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * Known properties return their text, which can be null if never set. Any other property
     * returns a single space.
     */
    public Object getValueAt(String property) {
        // Off the event dispatch thread this only prints a note and then carries on.
        if (!SwingUtilities.isEventDispatchThread()) {
            System.out.println("Not on dispatch thread");
        }
        switch (property) {
            case "price":
                return priceString;
            case "info":
                return info;
            case "asize":
                return askSize;
            case "bsize":
                return bidSize;
            case "aTotals":
                return askTotals;
            case "bTotals":
                return bidTotals;
            case "sellOrders":
                return askOrder;
            case "buyOrders":
                return bidOrder;
        }
        return " ";
    }

    /**
     * Stores value.toString(), so a null value throws NullPointerException. "price" has no case
     * here, so it falls to the default branch and only prints a message.
     */
    public void setValueAt(Object value, String property) {
        if (!SwingUtilities.isEventDispatchThread()) {
            System.out.println("Not on dispatch thread");
        }
        switch (property) {
            case "info":
                info = value.toString();
                break;
            case "asize":
                askSize = value.toString();
                // Runs after setAskViewEntry has already stored the new entry, so the text is
                // checked against that entry. A mismatch is only printed.
                if (askViewEntry != null) {
                    long entrySizeLong = askViewEntry.getSize();
                    String entrySize = String.valueOf(entrySizeLong);
                    if (askSize != null && askSize.length() > 0 && !askSize.equals(entrySize)) {
                        System.out.println("Ask size off " + priceString + " entry : " + entrySize + " row: " + askSize);
                    }
                }
                break;
            case "bsize":
                bidSize = value.toString();
                break;
            case "bTotals":
                bidTotals = value.toString();
                break;
            case "aTotals":
                askTotals = value.toString();
                break;
            case "sellOrders":
                askOrder = value.toString();
                break;
            case "buyOrders":
                bidOrder = value.toString();
                break;
            default:
                System.out.println("DepthTableRow.setValueAt() not implemented for column " + property);
                break;
        }
    }

    /**
     * Goes through getOrders, so on a child row this clears whichever child map each side resolves
     * to, not the parent maps.
     */
    protected synchronized void clearAllOrders() {
        getOrders(2).clear();
        getOrders(1).clear();
    }

    protected synchronized void clearBidBuyOrders() {
        getOrders(1).clear();
    }

    protected synchronized void clearAskSellOrders() {
        getOrders(2).clear();
    }

    /**
     * A message with no field-17 key, or whose field 26 is not a trade-type field, is ignored. For
     * an unsupported trade type getOrders logs an error and returns null, which the null check
     * skips. A second message with the same key replaces the first.
     */
    protected synchronized void putOrder(OEMessage message) {
        String orderID = message.getString(17);
        if (orderID != null) {
            OEField field = message.findField(26);
            if (field instanceof OEFieldTradeType) {
                int tradeType = ((OEFieldTradeType) field).getInteger();
                Map<String, OEMessage> orders = getOrders(tradeType);
                if (orders != null) {
                    orders.put(orderID, message);
                    Log.put(this, 8L,
                            rowIndex + ": put " + field.getDisplayString() + " order: " + orderID);
                }
            }
        }
    }

    /**
     * Uses the same key and trade-type lookup as putOrder, so the message only needs matching
     * fields 17 and 26, not to be the stored instance.
     */
    protected synchronized void removeOrder(OEMessage message) {
        String orderID = message.getString(17);
        if (orderID != null) {
            OEField field = message.findField(26);
            if (field instanceof OEFieldTradeType) {
                int tradeType = ((OEFieldTradeType) field).getInteger();
                getOrders(tradeType).remove(orderID);
                Log.put(this, 8L,
                        rowIndex + ": removed " + field.getDisplayString() + " order: " + orderID);
            }
        }
    }

    /**
     * Chooses the map the same way getSellOrdersMap does: the multiple sell map, the single child
     * map for sides 2 and 3, or the parent's sell map. A child row on the buy side gets an empty
     * string.
     */
    protected String getAskOrders(String orderFormatStringOutright, String orderFormatStringMLSChild) {
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return getOrdersString(multipleChildSellMap, orderFormatStringOutright, orderFormatStringMLSChild);
            } else if (this.childOrderSide == 2 || this.childOrderSide == 3) {
                return getOrdersString(childOrderMap, orderFormatStringOutright, orderFormatStringMLSChild);
            } else {
                return EMPTY_STRING;
            }
        } else {
            return getOrdersString(getOrders(2), orderFormatStringOutright, orderFormatStringMLSChild);
        }
    }

    /**
     * Buy-side mirror of getAskOrders: the single child map is used for sides 1 and 99.
     */
    protected String getBidOrders(String orderFormatStringOutright, String orderFormatStringMLSChild) {
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return getOrdersString(multipleChildBuyMap, orderFormatStringOutright, orderFormatStringMLSChild);
            } else if (this.childOrderSide == 1 || this.childOrderSide == 99) {
                return getOrdersString(childOrderMap, orderFormatStringOutright, orderFormatStringMLSChild);
            } else {
                return EMPTY_STRING;
            }
        } else {
            return getOrdersString(getOrders(1), orderFormatStringOutright, orderFormatStringMLSChild);
        }
    }

    /**
     * Turns this row into a child row for the given parent and rank. The parent records the order
     * key against the rank only on the first link. childOrderMap is then reset to hold just this
     * order, so a repeated call swaps the shown order.
     */
    protected void setChildOrder(OEMessage order, DepthTableRow depthTableRow, int childRowRank) {
        isChildOrderRow = true;
        childOrderSide = order.getSide();
        childOrderRowRank = childRowRank;
        if (!parentRow.isPresent()) {
            parentRow = Optional.of(depthTableRow);
            parentRow.get().documentChildRow(order.getString(17), childOrderRowRank);
        }

        childOrderMap.clear();
        childOrderMap.put(order.getString(17), order);
    }

    /**
     * Called on the parent by its child rows. Adding the same order key again overwrites its rank.
     */
    protected void documentChildRow(String orderID, int childOrderRowRank) {
        this.childOrderRowsOfParent.put(orderID, childOrderRowRank);
    }

    protected Map<String, Integer> getChildOrderRows() {
        return this.childOrderRowsOfParent;
    }


    protected void clearChildRowsOfParent() {
        this.childOrderRowsOfParent.clear();
    }

    /**
     * Works only on rows that are already child rows; on other rows it does nothing. parentRow
     * must have been set by setChildOrder first, or parentRow.get() throws NoSuchElementException.
     * The single order moves to its side's multiple map, and then putOrder files the new order by
     * its trade type. Because isMultipleOrderChildRow is now true, getOrders sends it to a
     * multiple map.
     */
    public void addMultipleOrdersToChildRow(OEMessage childOrder) {
        if (isChildOrderRow) {
            this.isMultipleOrderChildRow = true;
            if (!childOrderMap.isEmpty()) {
                //Now that we have multiple orders, we must update the multiple order map, and clear the childMap
                //There should only be one thing in it
                if (this.childOrderSide == 1 || this.childOrderSide == 99) {
                    // For example, a child row created for a side-99 order moves that order into
                    // multipleChildBuyMap.
                    multipleChildBuyMap.putAll(childOrderMap);
                } else if (this.childOrderSide == 2 || this.childOrderSide == 3) {
                    multipleChildSellMap.putAll(childOrderMap);
                }
                childOrderMap.clear();
            }
            //Record this order's row with the parent
            parentRow.get().documentChildRow(childOrder.getString(17), childOrderRowRank);
            putOrder(childOrder);
        }
    }


    /**
     * An empty map gives an empty string. If either MLS-only flag is set, the MLS child format
     * replaces the outright one. The null test is on the outright format, and a null there selects
     * the legacy text.
     */
    private String getOrdersString(Map<String, OEMessage> orders, String orderFormatStringOutright, String orderFormatStringMLSChild) {
        String retStr = EMPTY_STRING;
        if (orders.size() > 0) {
            Collection<OEMessage> messageList = orders.values();
            String useFormatString = orderFormatStringOutright;
            if (onlyHasEditableMLSOrders || onlyHasUneditableMLSOrders) {
                useFormatString = orderFormatStringMLSChild;
            }

            if (orderFormatStringOutright != null) {
                retStr = DepthOrderInfoProvider.formatOrderString(useFormatString, messageList);
            } else {
                //This is the legacy way to display orders.

                int leaves = 0;
                int filled = 0;
                int total = 0;
                for (OEMessage message : messageList) {
                    OEFieldLong originalQtyField = message.getLong(22);
                    if (originalQtyField != null) {
                        total += originalQtyField.getInteger();
                    }
                    OEFieldLong fieldLeaves = (OEFieldLong) message.findField(37);
                    if (fieldLeaves != null && fieldLeaves.getInteger() > 0) {
                        leaves += fieldLeaves.getInteger();
                    }

                    // Recomputed on every pass, so only the value after the last order is kept.
                    filled = total - leaves;
                }
                retStr = leaves + "(" + filled + "/" + total + ")";


            }

        }
        return retStr;
    }

    /**
     * Returns a new list, so callers can change it without touching the row's maps.
     */
    protected ArrayList<OEMessage> getBuyOrders() {
        return new ArrayList<>(getBuyOrdersMap().values());
    }


    protected ArrayList<OEMessage> getSellOrders() {
        return new ArrayList<>(getSellOrdersMap().values());
    }

    /**
     * Returns the live values view of the map, so it shows later puts and removes.
     */
    protected Collection<OEMessage> getBuyOrdersNoCopy() {
        return getBuyOrdersMap().values();
    }

    protected Collection<OEMessage> getSellOrdersNoCopy() {
        return getSellOrdersMap().values();
    }

    /**
     * A multiple child row returns its buy map. A single child row returns childOrderMap for sides
     * 1 and 99 and emptyMap for any other side. A parent row returns buyOrders.
     */
    protected Map<String, OEMessage> getBuyOrdersMap() {
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return multipleChildBuyMap;
            } else if (this.childOrderSide == 1 || this.childOrderSide == 99) {
                return childOrderMap;
            } else {
                return emptyMap;
            }
        } else {
            return buyOrders;
        }
    }

    protected Map<String, OEMessage> getSellOrdersMap() {
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return multipleChildSellMap;
            } else if (this.childOrderSide == 2 || this.childOrderSide == 3) {
                return childOrderMap;
            } else {
                return emptyMap;
            }
        } else {
            return sellOrders;
        }
    }

    /**
     * Counts only the orders this row shows.
     */
    protected int getRowBuyOrderCount() {
        //count of buy orders on this row
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return multipleChildBuyMap.size();
            } else if (this.childOrderSide == 1 || this.childOrderSide == 99) {
                return childOrderMap.size();
            } else {
                return 0;
            }
        } else {
            return buyOrders.size();
        }
    }

    /**
     * Unlike the row count, a single child row reports all buy orders at its parent's level.
     * Multiple child rows still report only their own map.
     */
    protected int getLevelBuyOrderCount() {
        //count of buy orders on this level
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return multipleChildBuyMap.size();
            } else if (parentRow.isPresent()) {
                return parentRow.get().getBuyOrders().size();
            } else {
                return 0;
            }
        } else {
            return buyOrders.size();
        }
    }

    /**
     * Same choice as getLevelBuyOrderCount, but returns copied orders: the row's own orders, the
     * parent's orders, or an empty list for a child row without a parent.
     */
    protected Collection<OEMessage> getLevelBuyOrders() {
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return getBuyOrders();
            } else if (parentRow.isPresent()) {
                return parentRow.get().getBuyOrders();

            } else {
                return emptyArray;
            }
        } else {
            return getBuyOrders();
        }
    }

    /**
     * A parent row returns all its buy orders. For a child row: a multiple row that is
     * editable-MLS or outright returns its own orders. Otherwise editable-MLS rows take the
     * parent's changeable MLS orders, uneditable-MLS rows get nothing, and outright rows take the
     * parent's outright orders.
     */
    protected Collection<OEMessage> getLevelReplaceableBuyOrders() {
        if (isChildOrderRow) {
            // -If we are a multi order row, we either only have outright and can change
            if (this.isMultipleOrderChildRow) {
                if (onlyHasEditableMLSOrders || onlyHasOutrightOrders) {
                    return this.getBuyOrders();
                }
            }
            if (onlyHasEditableMLSOrders) {
                //We only have MLS, so we need the parents MLS orders
                return parentRow.get().getAllMLSReplaceableBuyOrders();
            } else if (onlyHasUneditableMLSOrders) {
                return emptyArray;
            } else if (onlyHasOutrightOrders && parentRow.isPresent()) {
                return parentRow.get().getOutrightBuyOrders();

            }
            return emptyArray;
        }

        return getBuyOrders();

    }

    /**
     * Keeps buy orders that have a field-1578 string and report canDoChangeOrder.
     */
    protected Collection<OEMessage> getAllMLSReplaceableBuyOrders() {
        return getBuyOrders().stream()
                .filter(order -> {
                    OEFieldString mlsTarget = order.getOEFieldString(1578);
                    if (mlsTarget != null && order.canDoChangeOrder()) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
    }


    /**
     * Orders without a field-1578 string count as outright here.
     */
    protected Collection<OEMessage> getOutrightBuyOrders() {
        return getBuyOrders().stream()
                .filter(order -> order.getOEFieldString(1578) == null)
                .collect(Collectors.toList());
    }


    protected int getRowSellOrderCount() {
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return multipleChildSellMap.size();
            } else if (this.childOrderSide == 2 || this.childOrderSide == 3) {
                return childOrderMap.size();
            } else {
                return 0;
            }
        } else {
            return sellOrders.size();
        }
    }

    protected int getLevelSellOrderCount() {
        //count of sell orders on this level
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return multipleChildSellMap.size();
            } else if (parentRow.isPresent()) {
                return parentRow.get().getSellOrders().size();
            } else {
                return 0;
            }
        } else {
            return sellOrders.size();
        }
    }

    protected Collection<OEMessage> getLevelSellOrders() {
        if (isChildOrderRow) {
            if (this.isMultipleOrderChildRow) {
                return getSellOrders();
            } else if (parentRow.isPresent()) {
                return parentRow.get().getSellOrders();

            } else {
                return emptyArray;
            }
        } else {
            return getSellOrders();
        }
    }

    /**
     * Sell-side mirror of getLevelReplaceableBuyOrders, with the same branch order.
     */
    protected Collection<OEMessage> getLevelReplaceableSellOrders() {
        if (isChildOrderRow) {
            // -If we are a multi order row, we either only have outright and can change
            if (this.isMultipleOrderChildRow) {
                if (onlyHasEditableMLSOrders || onlyHasOutrightOrders) {
                    return this.getSellOrders();
                }
            }

            if (onlyHasEditableMLSOrders) {
                //We only have MLS, so we need the parents MLS orders
                return parentRow.get().getAllMLSReplaceableSellOrders();
            } else if (onlyHasUneditableMLSOrders) {
                return emptyArray;
            } else if (onlyHasOutrightOrders && parentRow.isPresent()) {
                //We only have non-MLS, so we return the parent's non-MLS orders
                return parentRow.get().getOutrightSellOrders();
            }
            return emptyArray;

        }
        return getSellOrders();

    }

    /**
     * Same filter as getAllMLSReplaceableBuyOrders, applied to sell orders.
     */
    protected Collection<OEMessage> getAllMLSReplaceableSellOrders() {
        return getSellOrders().stream()
                .filter(order -> {
                    OEFieldString mlsTarget = order.getOEFieldString(1578);
                    if (mlsTarget != null && order.canDoChangeOrder()) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
    }

    protected Collection<OEMessage> getOutrightSellOrders() {
        return getSellOrders().stream()
                .filter(order -> order.getOEFieldString(1578) == null)
                .collect(Collectors.toList());
    }


    /**
     * Matches by the field-253 string, not the field-17 key. A row with no orders, a null order,
     * or an order with a null or empty field 253 gives false. Buy orders are checked before sell
     * orders, each resolved for the row's child state.
     */
    protected boolean containsOrder(OEMessage order) {
        if (!hasOrders()) {
            return false;
        }
        if (order == null) {
            return false;
        }
        String mainOrderID = order.getStringValue(253);
        if (mainOrderID == null || mainOrderID.length() == 0) {
            return false;
        }

        for (OEMessage rowOrder : getBuyOrders()) {
            if (Util.equals(mainOrderID, rowOrder.getStringValue(Integer.valueOf(253)))) {
                return true;
            }
        }

        for (OEMessage rowOrder : getSellOrders()) {
            if (Util.equals(mainOrderID, rowOrder.getStringValue(Integer.valueOf(253)))) {
                return true;
            }
        }

        return false;
    }

    /**
     * The central routing rule that putOrder, removeOrder and the clear methods follow. Trade
     * types 2 and 3 select a sell map and 1 and 99 a buy map. For child rows the choice falls back
     * to emptyMap when the single child order is on the other side.
     */
    private Map<String, OEMessage> getOrders(int tradeType) {

        switch (tradeType) {
            case 2:
            case 3:
                if (isChildOrderRow) {
                    if (this.isMultipleOrderChildRow) {
                        return multipleChildSellMap;
                    } else if (this.childOrderSide == 2 || this.childOrderSide == 3) {
                        return childOrderMap;
                    } else {
                        return emptyMap;
                    }
                } else {
                    return sellOrders;
                }

            case 1:
            case 99:
                if (isChildOrderRow) {
                    if (this.isMultipleOrderChildRow) {
                        return multipleChildBuyMap;
                    } else if (this.childOrderSide == 1 || this.childOrderSide == 99) {
                        return childOrderMap;
                    } else {
                        return emptyMap;
                    }
                } else {
                    return buyOrders;
                }

            // Any other trade type is logged and yields null.
            default:
                Log.err(this, "unsupported trade type: " + tradeType);
                return null;
        }
    }

    /**
     * A single child row with an order returns true at once. A multiple child row checks its two
     * maps. Any row that reaches the last test is judged by the parent-row maps.
     */
    protected boolean hasOrders() {
        if (isChildOrderRow && !childOrderMap.isEmpty()) {
            return true;
        } else if (isChildOrderRow && isMultipleOrderChildRow) {
            return !multipleChildBuyMap.isEmpty() || !multipleChildSellMap.isEmpty();
        } else if (!buyOrders.isEmpty() || !sellOrders.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * A null old value, meaning text never set, always counts as a change. Example: old "100", new
     * "100" returns false and leaves the dirty flag alone, while new "120" stores it, marks the
     * row dirty and returns true.
     */
    protected boolean updateIfChanged(String newValue, String property) {
        boolean changed = false;
        String oldValue = (String) getValueAt(property);
        if (oldValue == null || oldValue.compareTo(newValue) != 0) {
            setValueAt(newValue, property);
            isDirty.set(true);
            changed = true;
        }
        return changed;
    }

    /**
     * A child row with a parent delegates entirely, so children show the parent's sizes. bsize and
     * bTotals share the bid entry, and asize and aTotals share the ask entry.
     */
    protected MMViewEntry getViewEntry(String property) {
        if (isChildOrderRow && parentRow.isPresent()) {
            return parentRow.get().getViewEntry(property);
        } else if ("bsize".equals(property) || "bTotals".equals(property)) {
            return bidViewEntry;
        } else if ("asize".equals(property) || "aTotals".equals(property)) {
            return askViewEntry;
        } else {
            return null;
        }
    }

    protected int getViewEntryCount() {
        int entryCount = 0;
        if (bidViewEntry != null) {
            entryCount++;
        }
        if (askViewEntry != null) {
            entryCount++;
        }
        if (marketEntry != null) {
            entryCount++;
        }
        return entryCount;
    }

    /**
     * Only "bsize" and "asize" are acted on. Any other property does nothing.
     */
    protected void setViewEntry(MMViewEntry viewEntry, String property, String orderFormatString,
            String orderFormatStringMLSChild) {


        if ("bsize".equals(property)) {

            setBidViewEntry(viewEntry, orderFormatString, orderFormatStringMLSChild);

        } else if ("asize".equals(property)) {

            setAskViewEntry(viewEntry, orderFormatString, orderFormatStringMLSChild);
        }
    }

    /**
     * A null entry clears the ask size, totals and order text, then empties the sell-side map. On
     * a child row that map is the child's own map for that side.
     */
    private void setAskViewEntry(MMViewEntry viewEntry, String orderFormatString,
            String orderFormatStringMLSChild) {
        askViewEntry = viewEntry;
        if (viewEntry == null) {
            updateIfChanged("", "asize"); // clear ask size
            updateIfChanged("", "aTotals"); // clear ask total size
            updateIfChanged("", "sellOrders"); // clear entrant orders
            this.clearAskSellOrders();
        } else {
            // Only parent rows load the entry's montage orders. putOrder adds or overwrites and
            // never removes, so orders that have left the entry stay in the map unless a null
            // entry clears them first.
            if (viewEntry.getOrderCount() > 0 && !isChildOrderRow) {
                ArrayList<OEMontageEntry> orderEntries = viewEntry.getOrderEntries();
                orderEntries.forEach(entry -> putOrder(entry.getMessage()));
                updateIfChanged(getAskOrders(orderFormatString, orderFormatStringMLSChild), "sellOrders"); // set sellOrders
            }
            // With size 0, the existing asize and aTotals text stays as it was.
            if (viewEntry.getSize() > 0) {
                setEntrySize(String.valueOf(viewEntry.getSize()), "asize");
                setEntrySize(String.valueOf(viewEntry.getTotalSize()), "aTotals");
            }
        }
    }

    /**
     * Bid-side mirror of setAskViewEntry, writing bsize, bTotals and buyOrders and clearing the
     * buy-side map on null.
     */
    private void setBidViewEntry(MMViewEntry viewEntry,String orderFormatString,
            String orderFormatStringMLSChild) {
        bidViewEntry = viewEntry;
        if (viewEntry == null) {
            updateIfChanged("", "bsize"); // clear bid size
            updateIfChanged("", "bTotals"); // clear bid total size
            updateIfChanged("", "buyOrders"); // clear entrant orders
            this.clearBidBuyOrders();
        } else {
            if (viewEntry.getOrderCount() > 0 && !isChildOrderRow) {
                ArrayList<OEMontageEntry> orderEntries = viewEntry.getOrderEntries();
                orderEntries.forEach(entry -> putOrder(entry.getMessage()));
                updateIfChanged(getBidOrders(orderFormatString, orderFormatStringMLSChild), "buyOrders"); // set buyOrders
            }
            if (viewEntry.getSize() > 0) {
                setEntrySize(String.valueOf(viewEntry.getSize()), "bsize");
                setEntrySize(String.valueOf(viewEntry.getTotalSize()),"bTotals");
            }
        }
    }

    /**
     * On a child row, only the row holding the parent's oldest child order writes, and it updates
     * the parent's text before its own. Every other child returns with no change. A parent row
     * updates only itself.
     */
    private void setEntrySize(String newSize, String property) {
        DepthTableRow parentRow = null;
        if (isChildRow()) {
            if (!this.isOldestChildOfParent()) {
                return;
            }
            parentRow = this.getParentRow().get();
        }

        if (parentRow != null) {
            parentRow.updateIfChanged(newSize, property);
        }
        updateIfChanged(newSize, property);
    }

    /**
     * Does nothing unless this is a child row with a parent. Because the row is a child, the
     * view-entry setters skip order loading, and a null parent entry clears this row's own order
     * map for that side.
     */
    protected void matchAllParentMMEntries(String orderFormatString, String  orderFormatStringMLSChild) {
        if (isChildRow() && parentRow.isPresent()) {
            DepthTableRow parent = parentRow.get();
            setAskViewEntry(parent.getViewEntry("asize"), orderFormatString, orderFormatStringMLSChild);
            setBidViewEntry(parent.getViewEntry("bsize"), orderFormatString, orderFormatStringMLSChild);

            setLastPlus(parent.isLastPlus);
            setLast(parent.isLast);
            setHigh(parent.isHigh);
            setLow(parent.isLow);
            setOpen(parent.isOpen);
            setPClose(parent.isPClose);
            setLimitDown(parent.isLimitDown);
            setLimitUp(parent.isLimitUp);

            // A null parent info becomes "" so updateIfChanged never calls compareTo with null.
            String parentInfo = parent.info == null ? "" : parent.info;
            updateIfChanged(parentInfo, "info");
        }
    }

    /**
     * True only when the parent's first child order's key is in this row's buy or sell map for its
     * current child state. A row without a parent, or a parent without child orders, gives false.
     */
    boolean isOldestChildOfParent() {
        if (this.getParentRow().isPresent()) {
            Optional<OEMessage> firstChildOrder = this.getParentRow().get().getOldestChildsOrder();
            if (firstChildOrder.isPresent()) {
                String firstOrderID = firstChildOrder.get().getString(17);
                if (this.getBuyOrdersMap().containsKey(firstOrderID) || this.getSellOrdersMap().containsKey(firstOrderID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test as isOldestChildOfParent, using the parent's last child order.
     */
    boolean isYoungestChildOfParent() {
        if (this.getParentRow().isPresent()) {
            Optional<OEMessage> lastChildOrder = this.getParentRow().get().getYoungestChildsOrder();
            if (lastChildOrder.isPresent()) {
                String lastOrderID = lastChildOrder.get().getString(17);
                if (this.getBuyOrdersMap().containsKey(lastOrderID) || this.getSellOrdersMap().containsKey(lastOrderID)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected double getPrice() {
        return price;
    }

    /**
     * Arrow rows always show empty price text, whatever priceString holds.
     */
    protected String getPriceString() {
        if (isArrowRow)
            return EMPTY_STRING;
        return priceString;
    }

    protected String getInfo() {
        return info;
    }

    /**
     * The number comes from the view entry, not the text, but only while the ask text is
     * non-empty. A child row reads its parent's entry through getViewEntry.
     */
    protected long getAskSizeLong() {

        if (this.hasAskSize()) {
            MMViewEntry entry = this.getViewEntry("asize");
            return entry == null?0:entry.getSize();
        } else {
            return 0;
        }
    }

    /**
     * aTotals resolves to the ask entry, and its total size is returned.
     */
    protected long getAskTotalsSizeLong() {

        if (this.hasAskTotalsSize()) {
            MMViewEntry entry = this.getViewEntry("aTotals");
            return entry == null?0:entry.getTotalSize();
        } else {
            return 0;
        }
    }

    protected String getAskSize() {
        return askSize;
    }

    protected String getAskTotals() {
        return askTotals;
    }

    protected boolean hasAskSize() {
        return (askSize != null && askSize.length() > 0);
    }


    protected boolean hasAskTotalsSize() {
        return (askTotals != null && askTotals.length() > 0);
    }

    /**
     * Bid-side mirror of getAskSizeLong.
     */
    protected long getBidSizeLong() {
        if (this.hasBidSize()) {
            MMViewEntry entry = this.getViewEntry("bsize");
            return entry == null?0:entry.getSize();
        } else {
            return 0;
        }
    }

    protected long getBidTotalsSizeLong() {
        if (this.hasBidTotalsSize()) {
            MMViewEntry entry = this.getViewEntry("bTotals");
            return entry == null?0:entry.getTotalSize();
        } else {
            return 0;
        }
    }

    protected String getBidSize() {
        return bidSize;
    }

    protected String getBidTotals() {
        return bidTotals;
    }

    protected boolean hasBidSize() {
        return (bidSize != null && bidSize.length() > 0);
    }

    protected boolean hasBidTotalsSize() {
        return (bidTotals != null && bidTotals.length() > 0);
    }

    protected String getAskOrder() {
        return askOrder;
    }

    protected String getBidOrder() {
        return bidOrder;
    }

    protected void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    protected int getRowIndex() {
        return rowIndex;
    }

    /**
     * Reads and resets the flag in one atomic step, so each change is reported once.
     */
    public boolean getAndClearDirty() {
        return isDirty.getAndSet(false);
    }

    /**
     * Ignored on child rows. Otherwise the list is replaced in the given order, and that order
     * decides which child is oldest and which is youngest.
     */
    protected void setChildOrders(List<OEMessage> orders) {
        if (!isChildOrderRow) {
            thisRowsChildOrders.clear();
            thisRowsChildOrders.addAll(orders);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    protected ArrayList<OEMessage> getChildOrders() {
        return thisRowsChildOrders;
    }

    protected Optional<OEMessage> getOldestChildsOrder() {
        if (!thisRowsChildOrders.isEmpty()) {
            return Optional.of(thisRowsChildOrders.get(0));
        }
        return Optional.empty();
    }

    protected Optional<OEMessage> getYoungestChildsOrder() {
        if (!thisRowsChildOrders.isEmpty()) {
            return Optional.of(thisRowsChildOrders.get(thisRowsChildOrders.size() - 1));
        }
        return Optional.empty();
    }

    /**
     * Returns the stored message whose field-17 key equals the given order's, or null if none.
     * putOrder overwrites by key, so this is the last message stored for that order.
     */
    protected OEMessage getLatestOEMessageForOrder(OEMessage order) {
        String orderKey = order.getString(17);
        OEMessage mostRecentMessage = null;
        ArrayList<OEMessage> ordersToCheck = new ArrayList<>();
        ordersToCheck.addAll(getBuyOrders());
        ordersToCheck.addAll(getSellOrders());
        for (OEMessage message : ordersToCheck) {
            if (Util.equals(orderKey, message.getString(17))) {
                mostRecentMessage = message;
                break;
            }
        }

        return mostRecentMessage;
    }


    /**
     * True only if every order on the row has field 1581 set to true. A missing field or false
     * ends the scan. A row with no orders returns true.
     */
    public boolean onlyHasReplaceEligibleMLSOrders() {
        boolean onlyHasReplaceEligibleMLSOrders = true;
        ArrayList<OEMessage> allOrders = new ArrayList<>();
        this.getBuyOrders(allOrders);
        this.getSellOrders(allOrders);
        Boolean replaceEligible = true;
        for (OEMessage order : allOrders) {
            replaceEligible = order.getBooleanValue(1581);
            if (replaceEligible == null || !replaceEligible) {
                onlyHasReplaceEligibleMLSOrders = false;
                break;
            }
        }
        return onlyHasReplaceEligibleMLSOrders;
    }


    /**
     * True as soon as OEMessageUtil reports any buy or sell order as an MLS child order.
     */
    public boolean hasMLSOrders() {
        boolean hasMLSChildOrders = false;
        ArrayList<OEMessage> allOrders = new ArrayList<>();
        this.getBuyOrders(allOrders);
        this.getSellOrders(allOrders);
        for (OEMessage order : allOrders) {
            if (OEMessageUtil.isMLSChildOrder(order)) {
                hasMLSChildOrders = true;
                break;
            }
        }
        return hasMLSChildOrders;
    }

    /**
     * True if any order on the given side reports canCancel. The side is passed to getOrdersList,
     * so child rows accept only 1 or 2, while parent rows also accept 99 and 3.
     */
    public boolean canCancelOneOrMoreOrders(int side) {
        boolean canCancelOneOrMoreOrders = false;
        ArrayList<OEMessage> orders = new ArrayList<>();
        getOrdersList(orders, side);
        for (OEMessage order : orders) {
            if (order.canCancel()) {
                canCancelOneOrMoreOrders = true;
                break;
            }
        }
        return canCancelOneOrMoreOrders;
    }

    protected List<OEMessage> getBuyOrders(List<OEMessage> list) {
        return getOrdersList(list, 1);
    }

    protected List<OEMessage> getSellOrders(List<OEMessage> list) {
        return getOrdersList(list, 2);
    }

    /**
     * Appends to the list it is given, or to a new one if that is null, and returns it, so calls
     * can collect both sides into one list. A child row only handles sides 1 and 2, and any other
     * side adds nothing. A parent row maps 1 and 99 to buys and 2 and 3 to sells.
     */
    private List<OEMessage> getOrdersList(List<OEMessage> list, int side) {
        Collection<OEMessage> messages = null;
        if (isChildOrderRow) {
            if (side == 1) {
                if (isMultipleOrderChildRow) {
                    messages = multipleChildBuyMap.values();
                } else if (this.childOrderSide == 1 || this.childOrderSide == 99) {
                    messages = childOrderMap.values();
                }
            } else if (side == 2) {
                if (isMultipleOrderChildRow) {
                    messages = multipleChildSellMap.values();
                } else if ((this.childOrderSide == 2 || this.childOrderSide == 3)) {
                    messages = childOrderMap.values();
                }
            } else {
                messages = emptyMap.values();
            }
        } else {
            if (side == 1 || side == 99) {
                messages = buyOrders.values();
            } else if (side == 2 || side == 3) {
                messages = sellOrders.values();
            }
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        if (messages != null && messages.size() > 0) {
            list.addAll(messages);
        }
        return list;
    }

    /**
     * Each setter marks the row dirty only for flags that were set before.
     */
    protected void clearAllAttributes() {
        setLastPlus(false);
        setLast(false);
        setHigh(false);
        setLow(false);
        setOpen(false);
        setPClose(false);
        setLimitDown(false);
        setLimitUp(false);

    }

    /**
     * True if any of the eight marker flags is set.
     */
    protected boolean hasAnyAttribute() {
        return (isLastPlus() || isLow() || isHigh() ||  isLast()||  isOpen() ||  isPClose()||  isLimitUp() ||  isLimitDown());
    }

    protected boolean isLastPlus() {
        return isLastPlus;
    }

    /**
     * Every flag setter stores the value and sets the dirty flag only when the value differs from
     * the previous one.
     */
    protected void setLastPlus(boolean lastPlus) {
        boolean prev = this.isLastPlus;
        isLastPlus = lastPlus;
        if (prev != lastPlus) {
            isDirty.set(true);
        }
    }

    protected boolean isHigh() {
        return isHigh;
    }

    protected void setHigh(boolean high) {
        boolean prev = this.isHigh;
        isHigh = high;
        if (prev != high) {
            isDirty.set(true);
        }
    }

    protected boolean isLow() {
        return isLow;
    }

    protected void setLow(boolean low) {
        boolean prev = this.isLow;
        isLow = low;
        if (prev != low) {
            isDirty.set(true);
        }

    }

    protected boolean isLast() {
        return isLast;
    }

    protected void setLast(boolean last) {
        boolean prev = this.isLast;
        isLast = last;
        if (prev != last) {
            isDirty.set(true);
        }
    }

    protected boolean isOpen() {
        return isOpen;
    }

    protected void setOpen(boolean open) {
        boolean prev = this.isOpen;
        isOpen = open;
        if (prev != open) {
            isDirty.set(true);
        }
    }

    protected boolean isPClose() {
        return isPClose;
    }

    protected void setPClose(boolean PClose) {
        boolean prev = this.isPClose;
        isPClose = PClose;
        if (prev != PClose) {
            isDirty.set(true);
        }
    }

    protected boolean isLimitUp() {
        return isLimitUp;
    }

    protected void setLimitUp(boolean limitUp) {
        boolean prev = this.isLimitUp;
        isLimitUp = limitUp;
        if (prev != limitUp) {
            isDirty.set(true);
        }
    }

    protected boolean isLimitDown() {
        return isLimitDown;
    }

    protected void setLimitDown(boolean limitDown) {
        boolean prev = this.isLimitDown;
        isLimitDown = limitDown;
        if (prev != limitDown) {
            isDirty.set(true);
        }
    }

    protected int getRowRank() {
        return childOrderRowRank;
    }

    /**
     * Makes editable MLS the only true flag, which switches getOrdersString to the MLS child
     * format.
     */
    public void setIsChangeableMLSOrdersOnly() {
        this.onlyHasEditableMLSOrders = true;
        this.onlyHasOutrightOrders = false;
        this.onlyHasUneditableMLSOrders = false;
    }

    /**
     * Makes uneditable MLS the only true flag, so the replaceable-order getters fall through to an
     * empty list unless the row is a multiple child row with another qualifying flag.
     */
    public void setIsUnchangeableMLSOrdersOnly() {
        this.onlyHasUneditableMLSOrders = true;
        this.onlyHasOutrightOrders = false;
        this.onlyHasEditableMLSOrders = false;
    }

    @Override
    public String toString() {
        // Sizes appear only when they are neither empty nor "0", and each order count appears only
        // when it is above zero.
        StringBuilder sb = new StringBuilder("DepthTableRow[");
        sb.append("rowIndex=").append(rowIndex);
        sb.append(", priceString=").append(priceString);
        if (isNonZeroSize(askSize)) {
            sb.append(", askSize=").append(askSize);
        }
        if (isNonZeroSize(bidSize)) {
            sb.append(", bidSize=").append(bidSize);
        }
        if (childOrderMap.size() > 0) {
            sb.append(", childOrderCount=").append(childOrderMap.size());
        }
        if (multipleChildBuyMap.size() > 0) {
            sb.append(", multipleChildBuyCount=").append(multipleChildBuyMap.size());
        }
        if (multipleChildSellMap.size() > 0) {
            sb.append(", multipleChildSellCount=").append(multipleChildSellMap.size());
        }
        if (buyOrders.size() > 0) {
            sb.append(", buyOrderCount=").append(buyOrders.size());
        }
        if (sellOrders.size() > 0) {
            sb.append(", sellOrderCount=").append(sellOrders.size());
        }
        sb.append("]");
        return sb.toString();
    }

    private boolean isNonZeroSize(String sizeStr) {
        return sizeStr != null && !sizeStr.isEmpty() && !"0".equals(sizeStr);
    }
}
