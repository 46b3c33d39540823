/*
 * Holds the rows and columns of a Swing time-and-sales table, one row per TradeBidAskInfo, newest
 * row at index 0. Each row is a TSModelData whose display strings are computed once when it is
 * built; a parallel list keeps each row's trade price for the previous-price lookup. Columns are
 * integer IDs kept in columnIDs, and getValueAt maps a view column to an ID that the row's
 * getValue resolves. Row changes only set bDataChanged; a Swing Timer started by the constructor
 * fires one full data-changed event on a tick where that flag is set and bIgnoreChange is false,
 * so a burst of updates repaints once. Column changes fire structure events at once, and cleanup
 * stops the timer.
 */
package com.rentazo.fa.view.ts;

import com.rentazo.fa.data.BidAskSizeAD;
import com.rentazo.fa.data.CenterCode;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.PCDate;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;

public class TSViewTableModel extends AbstractTableModel implements
        TableColumnModelListener {

    /**
     * Shared handler for the localized header texts, looked up once when the class loads.
     */
    protected static final ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler(IdeaLinkBundle.class,
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());

    /**
     * Header texts; getColumnNameFromID maps each column ID to one of these.
     */
    public static final String TIME_COLUMN = theStringBundle
            .getString("TS_TimeColumn");

    public static final String TRADE_PRICE_COLUMN = theStringBundle
            .getString("TS_TradePriceColumn");

    public static final String TRADE_SIZE_COLUMN = theStringBundle
            .getString("TS_TradeSizeColumn");

    public static final String TRADE_SIZE_F_COLUMN = theStringBundle
            .getString("TS_TradeSizeFColumn");

    public static final String TRADE_EXCHANGE_COLUMN = theStringBundle
            .getString("TS_TradeExchangeColumn");

    public static final String BID_PRICE_COLUMN = theStringBundle
            .getString("TS_BidPriceColumn");

    public static final String BID_EXCHANGE_COLUMN = theStringBundle
            .getString("TS_BidExchangeColumn");

    public static final String BID_BROKER_COLUMN = theStringBundle
            .getString("TS_BidBrokerColumn");

    public static final String ASK_PRICE_COLUMN = theStringBundle
            .getString("TS_AskPriceColumn");

    public static final String ASK_EXCHANGE_COLUMN = theStringBundle
            .getString("TS_AskExchangeColumn");

    public static final String ASK_BROKER_COLUMN = theStringBundle
            .getString("TS_AskBrokerColumn");

    public static final String BSAS_COLUMN = theStringBundle
            .getString("TS_BSASColumn");

    public static final String TYPE_COLUMN = theStringBundle
            .getString("TS_TypeColumn");

    public static final String CENTER_COLUMN = theStringBundle
            .getString("TS_CenterColumn");

    public static final String COLON = ":";

    /**
     * ZERO_STRING pads one-digit minutes and seconds and stands in for missing bid or ask sizes.
     */
    protected static final String ZERO_STRING = "0";

    /**
     * Shown instead of the PriceAD text when a trade-type price is exactly 0.0.
     */
    protected static final String ZERO_PRICE_STRING = "0.00";

    /**
     * Separator between bid size and ask size in the bsas string, as in "100x300".
     */
    protected static final String X_STRING = "x";

    /**
     * Column IDs are the values stored in columnIDs, not column positions; getValue and
     * getColumnNameFromID switch on them, and an ID outside 1 to 14 yields "" or null there.
     */
    public static final int TIME_ID = 1;

    public static final int TRADE_PRICE_ID = 2;

    public static final int TRADE_SIZE_ID = 3;

    public static final int TRADE_EXCHANGE_ID = 4;

    public static final int BID_PRICE_ID = 5;

    public static final int BID_EXCHANGE_ID = 6;

    public static final int ASK_PRICE_ID = 7;

    public static final int ASK_EXCHANGE_ID = 8;

    public static final int BSAS_ID = 9;

    public static final int TYPE_ID = 10;

    public static final int CENTER_ID = 11;

    public static final int BID_BROKER_ID = 12;

    public static final int ASK_BROKER_ID = 13;

    public static final int TRADE_SIZE_F_ID = 14;

    /**
     * Type codes shown in the Type column; calculateValues picks one from the first
     * TradeBidAskInfo predicate that is true.
     */
    protected static final String TRADE_STRING = "T";

    protected static final String FORMT_STRING = "T+";

    protected static final String ECN_STRING = "ECN";

    protected static final String VOLUME_STRING = "V";

    protected static final String BID_STRING = "B";

    protected static final String ASK_STRING = "A";

    protected static final String EMPTY_STRING = "";

    protected static final String S_STRING = "s";

    /**
     * Timer delay in milliseconds used when the model starts; MIN_SLEEP_TIME is passed with it to
     * UserData.getSleepTime on each tick.
     */
    protected static final int SLEEP_TIME = 600;

    protected static final int MIN_SLEEP_TIME = 50;

    // two parallel lists: the strings are used for the display and
    // the doubles for finding the previous trade prices
    protected ArrayList<TSModelData> stringArray = new ArrayList<TSModelData>();

    /**
     * Entry i is the trade price given with row i of stringArray; entries are null for the empty
     * slots made by setRowCapacity.
     */
    protected ArrayList<Double> numberArray = new ArrayList<Double>();

    // for synchronizing, we use the string array (so we can never have them
    // get out of sync)

    protected boolean bDataChanged = true;

    /**
     * While true, timer ticks fire nothing but leave bDataChanged set, so the pending change fires
     * on the first tick after it is cleared.
     */
    protected boolean bIgnoreChange = false;

    protected RedrawRowsActionListener redrawActionListener;

    /**
     * Created and started by initRedrawRow; RedrawRowsActionListener may change its delay while it
     * runs.
     */
    protected Timer redrawTimer;

    /**
     * Position in this vector is the model column index; addColumn and addColumnAt keep each ID at
     * most once.
     */
    protected Vector<Integer> columnIDs = new Vector<Integer>();

    /**
     * Source of the symbol data used for center display names and returned by getSymbolData.
     */
    private TSView tsView;

    /**
     * The redraw timer starts here and keeps ticking until cleanup stops it.
     */
    public TSViewTableModel(final TSView tsViewIn) {

        tsView = tsViewIn;
        initRedrawRow();
    }

    @Override
    public Object getValueAt(final int row, final int column) {

        Object returnValue = null;

        // Rows past the end, and slots that are still null, both give null; a negative row throws
        // from ArrayList.get.
        int size = getRowCount();
        // rows past the end yield null
        if (row < size) {
            final TSModelData modelData = stringArray.get(row);
            if (modelData != null) {
                // Vector.elementAt throws if the view asks for a column index past the end of
                // columnIDs.
                final int columnID = getColumnID(column);
                returnValue = modelData.getValue(columnID);
            }
        }

        return returnValue;

    }

    /**
     * Enumerates the live vector, so column changes made while enumerating affect it.
     */
    public Enumeration<Integer> columnElements() {

        return columnIDs.elements();
    }

    /**
     * Returns the live vector, not a copy; changes made through it fire no table events.
     */
    public Vector<Integer> getColumnIDs() {

        return columnIDs;
    }

    /**
     * Unboxes the stored Integer; an index out of range throws ArrayIndexOutOfBoundsException.
     */
    public int getColumnID(final int column) {

        final Integer columnID = columnIDs.elementAt(column);
        return columnID;
    }

    /**
     * Appends only when the ID is absent, so adding an existing column fires nothing.
     */
    public void addColumn(final int columnID) {

        final boolean columnExists = columnExists(columnID);
        if (!columnExists) {
            columnIDs.addElement(columnID);

            fireTableStructureChanged();
        }
    }

    /**
     * Empties the ID list and fires a structure change so the table drops every column.
     */
    public void deleteAllColumns() {

        columnIDs.setSize(0);
        fireTableStructureChanged();
    }

    /**
     * An ID that is not present is ignored and fires no event.
     */
    public void removeColumn(final int columnID) {

        final int columnIndex = columnIndex(columnID);

        if (columnIndex != -1) {
            // remove the column
            columnIDs.removeElementAt(columnIndex);

            fireTableStructureChanged();

        }
    }

    /**
     * An index past the end is clamped to an append, e.g. with 3 columns and index 7 the ID goes
     * in at 3; a negative index throws from insertElementAt.
     */
    public void addColumnAt(final int columnID, int index) {

        final boolean columnExists = columnExists(columnID);
        if (!columnExists) {
            if (index >= columnIDs.size()) {
                index = columnIDs.size();
            }

            columnIDs.insertElementAt(columnID, index);
            fireTableStructureChanged();
        }
    }

    /**
     * Linear search that stops at the first match; the comparison unboxes the Integer so IDs match
     * by value, and null entries are skipped.
     */
    protected int columnIndex(final int columnID) {

        int foundIndex = -1;

        for (int i = 0; i < columnIDs.size() && foundIndex == -1; i++) {
            final Integer cIDInteger = columnIDs.elementAt(i);
            if (cIDInteger != null) {
                if (cIDInteger == columnID) {
                    foundIndex = i;
                }
            }
        }

        return foundIndex;

    }

    protected boolean columnExists(final int columnID) {

        boolean bExists = false;

        final int columnIndex = columnIndex(columnID);
        if (columnIndex != -1) {
            bExists = true;
        }

        return bExists;
    }

    /**
     * Maps a column ID to its localized header; an unknown ID leaves null.
     */
    protected String getColumnNameFromID(final int columnID) {

        String returnValue = null;

        switch (columnID) {
            case TIME_ID:
                returnValue = TIME_COLUMN;
                break;
            case TRADE_PRICE_ID:
                returnValue = TRADE_PRICE_COLUMN;
                break;
            case TRADE_SIZE_ID:
                returnValue = TRADE_SIZE_COLUMN;
                break;
            case TRADE_EXCHANGE_ID:
                returnValue = TRADE_EXCHANGE_COLUMN;
                break;
            case BID_PRICE_ID:
                returnValue = BID_PRICE_COLUMN;
                break;
            case BID_EXCHANGE_ID:
                returnValue = BID_EXCHANGE_COLUMN;
                break;
            case ASK_PRICE_ID:
                returnValue = ASK_PRICE_COLUMN;
                break;
            case ASK_EXCHANGE_ID:
                returnValue = ASK_EXCHANGE_COLUMN;
                break;
            case BSAS_ID:
                returnValue = BSAS_COLUMN;
                break;
            case TYPE_ID:
                returnValue = TYPE_COLUMN;
                break;
            case CENTER_ID:
                returnValue = CENTER_COLUMN;
                break;
            case BID_BROKER_ID:
                returnValue = BID_BROKER_COLUMN;
                break;

            case ASK_BROKER_ID:
                returnValue = ASK_BROKER_COLUMN;
                break;
            case TRADE_SIZE_F_ID:
                returnValue = TRADE_SIZE_F_COLUMN;
                break;

        }

        return returnValue;
    }

    @Override
    public String getColumnName(final int column) {

        return getColumnNameFromID(getColumnID(column));
    }

    @Override
    public int getColumnCount() {

        int numOfColumns = 0;

        // Guards against a null list and reports zero columns then.
        if (columnIDs != null) {
            numOfColumns = columnIDs.size();
        }

        return numOfColumns;
    }

    /**
     * Unlike removeAll, this fires the row-deletion event at once instead of waiting for the
     * timer, and does not take the stringArray lock; an empty model fires nothing.
     */
    public void removeAllRows() {

        int oldSize = stringArray.size();
        if (oldSize != 0) {
            stringArray.clear();
            numberArray.clear();

            fireTableRowsDeleted(0, oldSize - 1);
        }

    }

    @Override
    public int getRowCount() {

        return stringArray.size();
    }

    /**
     * Row 0 is the newest row because addRow inserts at the front; an empty model gives 0.
     */
    public int getFirstRowTime() {

        int time = 0;

        final int length = stringArray.size();

        if (length > 0) {
            final TSModelData data = stringArray.get(0);
            time = data.timeStamp;
        }

        return time;
    }

    /**
     * The last row is the oldest; an empty model or a null placeholder slot gives 0.
     */
    public int getLastRowTime() {

        int time = 0;

        final int length = stringArray.size();

        if (length > 0) {
            final TSModelData data = stringArray.get(length - 1);
            if (data != null) {
                time = data.timeStamp;
            }
        }

        return time;
    }

    // We are dumb models, so don't allow edits
    @Override
    public boolean isCellEditable(final int row, final int column) {

        return false;
    }

    /**
     * Inserts at index 0 so the newest entry shows on top, and updates both lists under one lock
     * so their indexes stay aligned.
     */
    public TSModelData addRow(final TradeBidAskInfo tradeInfo,
            final double tradePrice) {

        TSModelData modelData = null;

        synchronized (stringArray) {
            modelData = new TSModelData(tradeInfo);
            // Run before the insert, so the search from index 0 covers only older rows and fills
            // in the side of the quote this entry lacks.
            if (tradeInfo.isBid() || tradeInfo.isAsk()) {
                modelData.bsas = findBidsAndAsks(0, modelData);
            }

            stringArray.add(0, modelData);
            numberArray.add(0, Double.valueOf(tradePrice));
            // No event is fired here; the next timer tick sees the flag and refreshes the table.
            bDataChanged = true;
        }

        return modelData;
    }

    // not synchronized on stringArray
    public TSModelData setRowUnsafe(final TradeBidAskInfo tradeInfo,
            final double tradePrice, final int row) {

        // Replaces an existing slot in place without taking the stringArray lock; the row must
        // already exist, for example a placeholder from setRowCapacity, or ArrayList.set throws.
        TSModelData modelData = null;

        modelData = new TSModelData(tradeInfo);
        if (tradeInfo.isBid() || tradeInfo.isAsk()) {
            // Starts at row + 1 so only the rows below, which are older, are searched for the
            // missing bid or ask.
            modelData.bsas = findBidsAndAsks(row + 1, modelData);
        }

        stringArray.set(row, modelData);
        numberArray.set(row, Double.valueOf(tradePrice));
        bDataChanged = true;

        return modelData;
    }

    // set an empty background capacity
    public void setRowCapacity(final int capacity) {

        // Replaces both lists with new ones holding capacity null entries, so getRowCount returns
        // capacity at once and setRowUnsafe can fill slots; no event is fired and bDataChanged is
        // not touched.
        stringArray = new ArrayList<TSModelData>(capacity);
        numberArray = new ArrayList<Double>(capacity);
        final TSModelData dummyData = new TSModelData(new TradeBidAskInfo());
        final Double dummyInteger = Double.valueOf(0);

        for (int i = 0; i < capacity; i++) {
            stringArray.add(i, null);
            numberArray.add(i, null);
        }

    }

    /**
     * Removes the same index from both lists under the lock so they stay aligned; the refresh
     * waits for the timer.
     */
    public void removeRow(final int index) {

        synchronized (stringArray) {
            stringArray.remove(index);
            numberArray.remove(index);

            bDataChanged = true;
        }

    }

    public void removeAll() {

        synchronized (stringArray) {
            stringArray.clear();
            numberArray.clear();

            bDataChanged = true;
        }

    }

    /**
     * On an empty model the index is -1 and ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void removeLastRow() {

        removeRow(stringArray.size() - 1);
    }

    /**
     * Returns the row's type code, or null when the row is past the end or still a null slot.
     */
    public String getType(final int rowNum) {

        final TSModelData modelData = getRow(rowNum);
        if (modelData != null) {
            return modelData.getValue(TYPE_ID);
        }

        return null;
    }

    public String getCenter(final int rowNum) {

        final TSModelData modelData = getRow(rowNum);
        if (modelData != null) {
            return modelData.getValue(CENTER_ID);
        }

        return null;
    }

    /**
     * Returns the raw center code stored on the row, or 0 when there is no row.
     */
    public int getCenterChar(final int rowNum) {

        final TSModelData modelData = getRow(rowNum);
        if (modelData != null) {
            return modelData.getCenterChar();
        }

        return 0;
    }

    /**
     * Reads numberArray directly, so an out-of-range row throws; a null slot gives
     * Double.MAX_VALUE, which stands for no price here.
     */
    public double getTradePrice(final int rowNum) {

        final Double doubleVal = numberArray.get(rowNum);
        if (doubleVal != null) {
            return doubleVal.doubleValue();
        }

        return Double.MAX_VALUE;
    }

    /**
     * Scans older rows from rowNum + 1 and skips nulls and MAX_VALUE markers; e.g. with prices
     * [10.5, null, 10.4] and rowNum 0 it skips index 1 and returns 10.4, and it returns MAX_VALUE
     * when no older price exists.
     */
    public double getPreviousTradePrice(int rowNum) {

        final int numItems = numberArray.size();

        for (rowNum++; rowNum < numItems; rowNum++) {
            final Double doubleVal = numberArray.get(rowNum);
            if (doubleVal != null
                    && doubleVal.doubleValue() != Double.MAX_VALUE) {
                return doubleVal.doubleValue();
            }
        }

        return Double.MAX_VALUE;
    }

    public TSModelData getRow(final int row) {

        TSModelData modelData = null;

        // Rows past the end give null; a negative row throws from ArrayList.get.
        int size = getRowCount();
        // rows past the end yield null
        if (row < size) {
            modelData = stringArray.get(row);
        }

        return modelData;
    }

    /**
     * Called by the timer listener; a data-changed event makes the table reread every cell.
     */
    public void fireTableChanged() {

        super.fireTableDataChanged();
    }

    /**
     * The column model listener methods do nothing; column changes reach this model only through
     * addColumn, addColumnAt, removeColumn and deleteAllColumns.
     */
    @Override
    public void columnAdded(final TableColumnModelEvent e) {

    }

    @Override
    public void columnMarginChanged(final ChangeEvent e) {

    }

    @Override
    public void columnMoved(final TableColumnModelEvent e) {

    }

    @Override
    public void columnRemoved(final TableColumnModelEvent e) {

    }

    @Override
    public void columnSelectionChanged(final ListSelectionEvent e) {

    }

    /**
     * Fills in whichever side of a bid or ask entry is empty from the nearest older row, then
     * returns the combined bid and ask size string. The entry passed in is changed in place: its
     * price, price double and size for that side are copied from the row found.
     */
    protected String findBidsAndAsks(final int currentIndex,
            final TSModelData inModelData) {

        String returnString = null;

        // The test is on an empty price but the search matches the first row with a non-empty
        // size, and copies that row's price together with its size.
        if (EMPTY_STRING.equals(inModelData.bidPrice)) {
            String foundString = null;
            TSModelData modelData;
            // The search stops at the first match, so only the nearest older row with that side is
            // used; null placeholder slots are skipped.
            for (int i = currentIndex; (i < stringArray.size())
                    && (foundString == null); i++) {
                modelData = stringArray.get(i);

                if (modelData != null) {
                    if (!modelData.bidSize.equals(EMPTY_STRING)) {
                        foundString = modelData.bidSize;
                        inModelData.bidPrice = modelData.bidPrice;
                        inModelData.bidPriceDouble = modelData.bidPriceDouble;
                    }
                }
            }

            if (foundString != null) {
                inModelData.bidSize = foundString;
            }
        }

        if (EMPTY_STRING.equals(inModelData.askPrice)) {
            String foundString = null;
            TSModelData modelData;
            for (int i = currentIndex; (i < stringArray.size())
                    && (foundString == null); i++) {
                modelData = stringArray.get(i);

                if (modelData != null) {
                    if (!modelData.askSize.equals(EMPTY_STRING)) {
                        foundString = modelData.askSize;
                        inModelData.askPrice = modelData.askPrice;
                        inModelData.askPriceDouble = modelData.askPriceDouble;
                    }
                }
            }

            if (foundString != null) {
                inModelData.askSize = foundString;
            }
        }

        // A side with no size in the entry and none in any older row shows as "0".
        if (EMPTY_STRING.equals(inModelData.bidSize)) {
            inModelData.bidSize = ZERO_STRING;
        }

        if (EMPTY_STRING.equals(inModelData.askSize)) {
            inModelData.askSize = ZERO_STRING;
        }

        // For example bid size 100 with ask size 300 found in an older row gives "100x300"; with
        // no ask found it gives "100x0".
        returnString = inModelData.bidSize + X_STRING + inModelData.askSize;

        return returnString;
    }

    /**
     * Once the timer is stopped, row changes no longer reach the table unless fireTableChanged is
     * called directly.
     */
    public void cleanup() {

        if (redrawTimer != null) {
            redrawTimer.stop();
        }
    }

    /**
     * One row's display values, all computed once in the constructor; it is an inner class so
     * calculateValues can read the outer model's tsView. A field left as "" means that column does
     * not apply to the row's type.
     */
    class TSModelData {

        public String time = EMPTY_STRING;

        /**
         * Stays Integer.MIN_VALUE only until calculateValues copies the timestamp from the trade
         * info.
         */
        public int timeStamp = Integer.MIN_VALUE;

        public String tradePrice = EMPTY_STRING;

        public String tradeSize = EMPTY_STRING;

        public String tradeSizeF = EMPTY_STRING;

        public String tradeExchange = EMPTY_STRING;

        public String bidPrice = EMPTY_STRING;

        /**
         * Double.MIN_VALUE is the smallest positive double, not the most negative one; it remains
         * when no bid price was set.
         */
        public double bidPriceDouble = Double.MIN_VALUE;

        public String bidSize = EMPTY_STRING;

        public String bidExchange = EMPTY_STRING;

        public String bidBroker = EMPTY_STRING;

        public String askPrice = EMPTY_STRING;

        public double askPriceDouble = Double.MIN_VALUE;

        public String askSize = EMPTY_STRING;

        public String askExchange = EMPTY_STRING;

        public String askBroker = EMPTY_STRING;

        public String bsas = EMPTY_STRING;

        public String type = EMPTY_STRING;

        public String center = EMPTY_STRING;

        /**
         * Raw center code from the trade info, kept as an int so getCenterChar can return it
         * unchanged.
         */
        public int centerChar = 0;

        public TSModelData(final TradeBidAskInfo tradeInfo) {

            calculateValues(tradeInfo);
        }

        public int getCenterChar() {

            return centerChar;
        }

        /**
         * Sets time and center for every row, then fills the fields for the first type that
         * matches in the order trade, bid, ask, Form T, ECN, volume-only. Each branch reads price
         * and size from the trade info and falls back to attributes of the symbol data when either
         * is missing; if no type matches, only time and center are set.
         */
        public void calculateValues(final TradeBidAskInfo tradeInfo) {

            PriceAD priceAD = tradeInfo.getPrice();
            LongAD sizeAD = tradeInfo.getSize();
            final SymbolData symbolData = tradeInfo.getSymbolData();
            timeStamp = tradeInfo.getTimeStamp();

            time = calcTimeString(timeStamp);

            BidAskSizeAD bsasAD = null;
            final DoubleAD tradeSizeFAD = tradeInfo.getSizeF();

            if (symbolData != null) {
                // Read from the symbol data up front but used only by the bid and ask branches,
                // where addRow and setRowUnsafe later overwrite bsas with the findBidsAndAsks
                // result.
                bsasAD = (BidAskSizeAD) symbolData
                        .getAttribute(3846);
            }

            // The center shows first as the raw code turned into a one-character string; it is
            // replaced by CenterCode's display name when the view has symbol data and that name is
            // non-empty.
            centerChar = tradeInfo.getCenter();
            final char centerCh = (char) centerChar;
            final char[] centerCharArray = { centerCh };
            center = new String(centerCharArray);
            if (tsView.getSymbolData() != null) {
                // The exchange comes from the view's symbol data, not from the symbol data carried
                // by this trade info.
                final String newCenter = CenterCode.getDisplayName(tsView
                        .getSymbolData().getExchangeInt(), centerChar);
                if (newCenter != null && newCenter.length() > 0) {
                    center = newCenter;
                }
            }
            if (tradeInfo.isTrade()) {
                type = TRADE_STRING;

                if (priceAD == null) {
                    if (symbolData != null) {
                        priceAD = (PriceAD) symbolData
                                .getAttribute(116);
                    }
                }
                if (sizeAD == null) {
                    if (symbolData != null) {
                        sizeAD = (LongAD) symbolData
                                .getAttribute(3842);
                    }
                }

                if (priceAD != null) {
                    final double price = priceAD.getDoubleValue();
                    // A zero price shows as "0.00" rather than the PriceAD's own text.
                    tradePrice = price == 0.0 ? ZERO_PRICE_STRING : priceAD
                            .toString();
                }
                if (sizeAD != null) {
                    tradeSize = getDisplaySizeString(sizeAD);
                }

                // Brokers are filled only for plain trades; the other types leave them empty.
                bidBroker = tradeInfo.getBuyBroker();
                askBroker = tradeInfo.getSellBroker();

                if (tradeSizeFAD != null) {
                    tradeSizeF = tradeSizeFAD.getFormattedString();
                }
            } else if (tradeInfo.isBid()) {
                // Bid rows keep the price both as text and as a double so findBidsAndAsks can copy
                // both to later ask rows.
                type = BID_STRING;

                if (priceAD == null) {
                    if (symbolData != null) {
                        priceAD = (PriceAD) symbolData
                                .getAttribute(35);
                    }
                }
                if (sizeAD == null) {
                    if (symbolData != null) {
                        sizeAD = (LongAD) symbolData
                                .getAttribute(112);
                    }
                }

                if (priceAD != null) {
                    // Bid and ask sizes use the LongAD text directly, so the divide-by-100 setting
                    // does not apply to them.
                    bidPrice = priceAD.toString();
                    bidPriceDouble = priceAD.getDoubleValue();
                }
                if (sizeAD != null) {
                    bidSize = sizeAD.toString();
                }
                if (bsasAD != null) {
                    bsas = bsasAD.toString();
                }
            } else if (tradeInfo.isAsk()) {
                type = ASK_STRING;

                if (priceAD == null) {
                    if (symbolData != null) {
                        priceAD = (PriceAD) symbolData
                                .getAttribute(34);
                    }
                }
                if (sizeAD == null) {
                    if (symbolData != null) {
                        sizeAD = (LongAD) symbolData
                                .getAttribute(103);
                    }
                }

                if (priceAD != null) {
                    askPrice = priceAD.toString();
                    askPriceDouble = priceAD.getDoubleValue();
                }
                if (sizeAD != null) {
                    askSize = sizeAD.toString();
                }
                if (bsasAD != null) {
                    bsas = bsasAD.toString();
                }
            } else if (tradeInfo.isFormT()) {
                // Form T rows are filled like plain trades but without brokers.
                type = FORMT_STRING;

                if (priceAD == null) {
                    if (symbolData != null) {
                        priceAD = (PriceAD) symbolData
                                .getAttribute(202);
                    }
                }
                if (sizeAD == null) {
                    if (symbolData != null) {
                        sizeAD = (LongAD) symbolData
                                .getAttribute(3864);
                    }
                }

                if (priceAD != null) {
                    final double price = priceAD.getDoubleValue();
                    tradePrice = price == 0.0 ? ZERO_PRICE_STRING : priceAD
                            .toString();
                }
                if (sizeAD != null) {
                    tradeSize = getDisplaySizeString(sizeAD);
                }

                if (tradeSizeFAD != null) {
                    tradeSizeF = tradeSizeFAD.getFormattedString();
                }
            } else if (tradeInfo.isECNTrade()) {
                // ECN rows set price and size only, with no fractional size.
                type = ECN_STRING;

                if (priceAD == null) {
                    if (symbolData != null) {
                        priceAD = (PriceAD) symbolData
                                .getAttribute(212);
                    }
                }
                if (sizeAD == null) {
                    if (symbolData != null) {
                        sizeAD = (LongAD) symbolData
                                .getAttribute(215);
                    }
                }

                if (priceAD != null) {
                    final double price = priceAD.getDoubleValue();
                    tradePrice = price == 0.0 ? ZERO_PRICE_STRING : priceAD
                            .toString();
                }
                if (sizeAD != null) {
                    tradeSize = getDisplaySizeString(sizeAD);
                }

            } else if (tradeInfo.isForVolumeOnly()) {
                // Volume-only rows use the same fallback attributes as plain trades.
                type = VOLUME_STRING;

                if (priceAD == null) {
                    if (symbolData != null) {
                        priceAD = (PriceAD) symbolData
                                .getAttribute(116);
                    }
                }
                if (sizeAD == null) {
                    if (symbolData != null) {
                        sizeAD = (LongAD) symbolData
                                .getAttribute(3842);
                    }
                }

                if (priceAD != null) {
                    final double price = priceAD.getDoubleValue();
                    tradePrice = price == 0.0 ? ZERO_PRICE_STRING : priceAD
                            .toString();
                }
                if (sizeAD != null) {
                    tradeSize = getDisplaySizeString(sizeAD);
                }

                if (tradeSizeFAD != null) {
                    tradeSizeF = tradeSizeFAD.getFormattedString();
                }
            }
        }

        /**
         * Returns the field for a column ID; an unknown ID gives "".
         */
        public String getValue(final int columnID) {

            String returnValue = EMPTY_STRING;

            switch (columnID) {
                case TIME_ID:
                    returnValue = time;
                    break;
                case TRADE_PRICE_ID:
                    returnValue = tradePrice;
                    break;
                case TRADE_SIZE_ID:
                    returnValue = tradeSize;
                    break;
                case TRADE_EXCHANGE_ID:
                    returnValue = tradeExchange;
                    break;
                case BID_PRICE_ID:
                    returnValue = bidPrice;
                    break;
                case BID_EXCHANGE_ID:
                    returnValue = bidExchange;
                    break;
                case ASK_PRICE_ID:
                    returnValue = askPrice;
                    break;
                case ASK_EXCHANGE_ID:
                    returnValue = askExchange;
                    break;
                case BSAS_ID:
                    returnValue = bsas;
                    break;
                case TYPE_ID:
                    returnValue = type;
                    break;
                case CENTER_ID:
                    returnValue = center;
                    break;
                case BID_BROKER_ID:
                    returnValue = bidBroker;
                    break;
                case ASK_BROKER_ID:
                    returnValue = askBroker;
                    break;
                case TRADE_SIZE_F_ID:
                    returnValue = tradeSizeF;
                    break;
            }

            return returnValue;
        }
    }

    /**
     * Timer action that runs on the event dispatch thread, since javax.swing.Timer delivers its
     * actions there. Each tick first refreshes the delay from the user setting, then fires one
     * table refresh if rows changed.
     */
    class RedrawRowsActionListener implements ActionListener {

        /**
         * Last delay applied to the timer, so setDelay is called only when the user setting
         * changes.
         */
        protected int sleepTime = SLEEP_TIME;

        protected TSViewTableModel model;

        public RedrawRowsActionListener(final TSViewTableModel model) {

            this.model = model;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {

            // Checked on every tick, so a new user delay takes effect on the next interval.
            checkSleepTime();
            if (!bIgnoreChange) {
                // The flag is cleared before firing, so a change made during the refresh is kept
                // for the next tick.
                if (bDataChanged) {
                    // Clearing the flag before firing means a row added while the table redraws
                    // sets it again and is picked up on the following tick.
                    bDataChanged = false;
                    model.fireTableChanged();
                }
            }
        }

        protected void checkSleepTime() {

            final int newSleepTime = UserData.getSleepTime(SLEEP_TIME,
                    MIN_SLEEP_TIME);
            // For example a change from 600 to 200 makes each later tick come 200 ms apart.
            if (sleepTime != newSleepTime) {
                sleepTime = newSleepTime;

                if (redrawTimer != null) {
                    redrawTimer.setDelay(sleepTime);
                }
            }
        }

    }

    /**
     * The first tick comes after SLEEP_TIME ms and the timer then repeats, since Swing timers
     * repeat by default.
     */
    protected void initRedrawRow() {

        redrawActionListener = new RedrawRowsActionListener(this);

        redrawTimer = new Timer(SLEEP_TIME, redrawActionListener);

        redrawTimer.start();
    }

    /**
     * Builds 24-hour H:MM:SS text; minutes and seconds are padded to two digits but the hour is
     * not, e.g. hour 9, minute 5, second 7 gives "9:05:07".
     */
    protected static String calcTimeString(final int timeStamp) {

        final PCDate date = new PCDate(timeStamp);
        final String hourString = Integer.toString(date.get(Calendar.HOUR_OF_DAY));
        String minString = Integer.toString(date.get(Calendar.MINUTE));
        String secondString = Integer.toString(date.get(Calendar.SECOND));

        if (minString.length() == 1) {
            minString = ZERO_STRING + minString;
        }

        if (secondString.length() == 1) {
            secondString = ZERO_STRING + secondString;
        }

        // always uses 24-hour time
        return hourString + COLON + minString + COLON
                + secondString;
    }

    /**
     * When true, trade-type sizes show in units of 100; rows already built keep the text computed
     * when they were created.
     */
    private boolean sizeDivideBy100 = false;

    protected boolean isSizeDivideBy100() {

        return sizeDivideBy100;
    }

    protected void setSizeDivideBy100(final boolean sizeDivideBy100) {

        this.sizeDivideBy100 = sizeDivideBy100;
    }

    /**
     * Defaults to 3 and is only stored and returned through its getter and setter.
     */
    private double blockPercent = 3;

    protected double getBlockPercent() {

        return blockPercent;
    }

    protected void setBlockPercent(final double blockPercent) {

        this.blockPercent = blockPercent;
    }

    /**
     * Integer division truncates and any result at or below zero becomes 1, e.g. 250 shows as 2,
     * and 50 or 0 shows as 1.
     */
    protected String getDisplaySizeString(final LongAD sizeAD) {

        String sizeString = null;

        if (!isSizeDivideBy100()) {
            sizeString = sizeAD.toString();
        } else {
            long size = sizeAD.getLongValue();
            size = size / 100;
            if (size <= 0) {
                size = 1;
            }
            sizeString = Long.toString(size);
        }

        return sizeString;
    }

    /**
     * @return Return the bIgnoreChange.
     */
    public boolean getIgnoreChange() {

        return bIgnoreChange;
    }

    /**
     * @param ignoreChange
     *            The bIgnoreChange to set.
     */
    public void setIgnoreChange(final boolean ignoreChange) {

        // Setting true pauses refreshes while changes pile up in bDataChanged; setting false lets
        // the next tick fire them all at once.
        bIgnoreChange = ignoreChange;
    }

    /**
     * Delegates to the view and gives null when there is none.
     */
    public com.rentazo.fa.data.SymbolData getSymbolData() {

        if (tsView != null) {
            return tsView.getSymbolData();
        }
        return null;
    }

}
