package com.rentazo.fa.view.mm;
import com.rentazo.fa.data.HideTrailingDecimals;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PCDate;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import java.util.Calendar;
import javax.swing.table.AbstractTableModel;

/**
 * Table model showing bid and ask arrays side by side, where one row index addresses both arrays.
 * The arrays start empty, so every getter returns its default until data is set.
 */
public class MMViewModel extends AbstractTableModel {

    private SymbolData symbolData;
    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];
    private MMViewOptions viewOptions = new MMViewOptions();
    /**
     * These fields cache getAskLength's trimmed ask length together with the array lengths it was
     * computed from.
     */
    private int cachedAskLength = 0;
    private int cachedBidLength = 0;
    private int savedAskLength = 0;
    public static final String COLON = ":";
    private static final String NUM_COLUMNS_LID = "NumCol";
    private static final String COLUMNS_NUM_LID = "Col";
    private static final String COLUMN_WIDTH_LID = "ColWidth";
    private static final String COLUMN_FORMAT_LID = "ColFormat";
    private MontageEntry selectedOrder;
    private MontageEntry lastRemovedOrder;
    private MontageEntry selectedBidOrder;
    private MontageEntry selectedAskOrder;

    public int getAskLength() {
        int askCenter = askViewEntries.length;
        // Trimming only applies to an Asian montage with collapsed orders and at least one bid
        // row. Otherwise every ask row, dummy rows included, counts.
        if (isAsianMontage() && viewOptions.getGroupCriterea().isCollapseOrders()
                && bidViewEntries.length > 0) {
            // The saved length is reused while neither array length changes, so new prices with
            // the same row counts keep the previous trimmed length until a row is added or
            // removed.
            if (askCenter != cachedAskLength || cachedBidLength != bidViewEntries.length) {
                cachedAskLength = askViewEntries.length;
                cachedBidLength = bidViewEntries.length;
                // The first bid row is the fallback best bid. The loop below replaces it with the
                // first later non-dummy row whose number of entries exceeds its order count.
                long bestBid = bidViewEntries[0].getPrice();
                for (int i = 1; i < bidViewEntries.length; i++) {
                    MMViewEntry bidViewAt = bidViewEntries[i];
                    if (!bidViewAt.isDummyEntry()) {
                        if (bidViewAt.getNumberOfEntries() > bidViewAt.getOrderCount()) {
                            bestBid = bidViewAt.getPrice();
                            break;
                        }
                    }
                }
                // Scan from the bottom of the ask array upward. Rows below the last non-dummy ask
                // priced at or above bestBid (or at the MKT price) are cut off. For example, with
                // five ask rows where index 3 is that row, the length becomes 4 and row 4 is
                // hidden.
                for (int i = (askCenter - 1); i >= 0; i--) {
                    if (!askViewEntries[i].isDummyEntry()) {
                        // a market (MKT) ask price also ends the visible ask rows
                        if((askViewEntries[i].getPrice() >= bestBid) || (askViewEntries[i].getPrice() == Long.MIN_VALUE)) {
                            // If no ask row qualifies, askCenter keeps the full array length and
                            // savedAskLength is left unchanged.
                            askCenter = i + 1;
                            savedAskLength = askCenter;
                            break;
                        }
                    }
                }
            } else {
                askCenter = savedAskLength;
            }
        }
        return askCenter;
    }

    public int getBidLength() {
        return bidViewEntries.length;
    }

    public double getAskPriceDouble(int row) {
        // The default equals the raw long 2147483646 as a double. getValueAt compares against it
        // to tell a blank ask row from a priced one.
        double askPrice = 2.147483646E09;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            long lPrice = askViewEntries[row].getPrice();
            // these raw prices keep the default value
            if (lPrice != 2147483646L && lPrice != 2147483645L) {
                askPrice = askViewEntries[row].getPriceDouble();
            }
        }
        return askPrice;
    }

    public long getAskPrice(int row) {
        // Returns the raw default 2147483646 for missing or dummy rows, and the raw price, MKT
        // value included, for the rest.
        long askPrice = 2147483646L;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askPrice = askViewEntries[row].getPrice();
        }
        return askPrice;
    }

    public long getAskSize(int row) {
        long askSize = 0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askSize = askViewEntries[row].getSize();
        }
        return askSize;
    }

    public int getAskTime(int row) {
        int askTime = 0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askTime = askViewEntries[row].getTime();
        }
        return askTime;
    }

    public long getAskTotalSize(int row) {
        long askSize = 0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askSize = askViewEntries[row].getTotalSize();
        }
        return askSize;
    }

    public double getAskAvgPx(int row) {
        double askAvgPx = 0.0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askAvgPx = askViewEntries[row].getAvgPx();
        }
        return askAvgPx;
    }

    public double getAskTotalValue(int row) {
        double askTotalValue = 0.0;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            askTotalValue = askViewEntries[row].getTotalValue();
        }
        return askTotalValue;
    }

    public String getAskID(int row) {
        String id = "";
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            id = askViewEntries[row].getID();
        }
        return id;
    }

    public int getAskServerPriceBase(int row) {
        // 44 is the price base reported when no usable ask row exists.
        int priceBase = 44;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            priceBase = askViewEntries[row].getServerPriceBase();
        }
        return priceBase;
    }

    public int getAskDisplayPriceBase(int row) {
        int priceBase = 44;
        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
            priceBase = askViewEntries[row].getDisplayPriceBase();
        }
        return priceBase;
    }

    public double getBidPriceDouble(int row) {
        double bidPrice = 0.0;
        // The bid getters check only the upper bound, so the row must not be negative. Unlike the
        // ask getters, they return a dummy row's own values.
        if (row < bidViewEntries.length) {
            bidPrice = bidViewEntries[row].getPriceDouble();
        }
        return bidPrice;
    }

    public long getBidPrice(int row) {
        long bidPrice = 0L;
        if (row < bidViewEntries.length) {
            bidPrice = bidViewEntries[row].getPrice();
        }
        return bidPrice;
    }

    public long getBidSize(int row) {
        long bidSize = 0L;
        if (row < bidViewEntries.length) {
            bidSize = bidViewEntries[row].getSize();
        }
        return bidSize;
    }

    public long getBidTotalSize(int row) {
        long bidSize = 0L;
        if (row < bidViewEntries.length) {
            bidSize = bidViewEntries[row].getTotalSize();
        }
        return bidSize;
    }

    public double getBidAvgPx(int row) {
        double bidAvgPx = 0.0;
        // The average price and total value are the only bid values zeroed for dummy rows.
        if (row < bidViewEntries.length && !bidViewEntries[row].isDummyEntry()) {
            bidAvgPx = bidViewEntries[row].getAvgPx();
        }
        return bidAvgPx;

    }

    public double getBidTotalValue(int row) {
        double bidTotalValue = 0.0;
        if (row < bidViewEntries.length && !bidViewEntries[row].isDummyEntry()) {
            bidTotalValue = bidViewEntries[row].getTotalValue();
        }
        return bidTotalValue;

    }

    public int getBidTime(int row) {
        int bidTime = 0;
        if (row < bidViewEntries.length) {
            bidTime = bidViewEntries[row].getTime();
        }
        return bidTime;
    }

    public String getBidID(int row) {
        String id = "";
        if (row < bidViewEntries.length) {
            id = bidViewEntries[row].getID();
        }
        return id;
    }

    public int getBidServerPriceBase(int row) {
        int priceBase = 44;
        if (row < bidViewEntries.length) {
            priceBase = bidViewEntries[row].getServerPriceBase();
        }
        return priceBase;
    }

    public int getBidDisplayPriceBase(int row) {
        int priceBase = 44;
        if (row < bidViewEntries.length) {
            priceBase = bidViewEntries[row].getDisplayPriceBase();
        }
        return priceBase;
    }

    private static String calcTimeString(int timeStamp) {
        PCDate date = new PCDate(timeStamp);
        String hourString = Integer.toString(date.get(Calendar.HOUR_OF_DAY));
        String minString = Integer.toString(date.get(Calendar.MINUTE));
        String secondString = Integer.toString(date.get(Calendar.SECOND));
        // Minutes and seconds are padded to two digits but the hour is not. For example, 9:05:07
        // is built from hour 9, minute 5 and second 7.
        if (minString.length() == 1) {
            minString = "0" + minString;
        }
        if (secondString.length() == 1) {
            secondString = "0" + secondString;
        }
        String timeString = hourString + COLON + minString + COLON + secondString;
        return timeString;
    }

    public MMViewEntry getViewEntryAt(int row, int column) {
        int columnID = getColumnID(column);
        return getViewEntryAtColumnID(row, columnID, false);
    }

    public MMViewEntry getViewEntryAtColumnID(int row, int columnID) {
        return getViewEntryAtColumnID(row, columnID, false);
    }

    public MMViewEntry getViewEntryAtColumnID(int row, int columnID, boolean bidOnly) {
        MMViewEntry viewEntry = null;
        // Column ID 2500 shows both sides in one cell. The order of preference is: the ask row
        // holding the selected order, then a bid row holding any order, then a non-dummy ask row,
        // then the bid row at the same index.
        if (columnID == 2500) {
            // if the ask row holds the user's selected order then use this askViewEntry
            if (row >= 0 && row < askViewEntries.length && askViewEntries[row].isIncludesOrder()
                    && selectedOrder instanceof OEMontageEntry
                    && askViewEntries[row].containsOrder((OEMontageEntry) selectedOrder)) {
                viewEntry = askViewEntries[row];
            }
            // otherwise use order from bid row, even if there is exchange data in the ask row, because orders are
            // painted on top of exchange data.
            else if (row >= 0 && row < bidViewEntries.length && bidViewEntries[row].isIncludesOrder()) {
                viewEntry = bidViewEntries[row];
            }
            else if (row >= 0 && row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
                viewEntry = askViewEntries[row];
            }
            else if (row >= 0 && row < bidViewEntries.length) {
                viewEntry = bidViewEntries[row];
            }
        }
        else if (isBidColumnID(columnID)) {
            // In an Asian montage a bid column falls back to a non-dummy ask row at the same index
            // when the bid row is a dummy. bidOnly blocks that fallback, and a dummy bid row is
            // returned only as a last resort.
            if (isAsianMontage()) {
                if (row >= 0 && row < bidViewEntries.length && !bidViewEntries[row].isDummyEntry()) {
                    viewEntry = bidViewEntries[row];
                }
                else if (row >= 0 && row < askViewEntries.length && !askViewEntries[row].isDummyEntry() && !bidOnly) {
                    viewEntry = askViewEntries[row];
                }
                else if (row >= 0 && row < bidViewEntries.length) {
                    viewEntry = bidViewEntries[row];
                }
            }
            else if (row >= 0 && row < bidViewEntries.length) {
                viewEntry = bidViewEntries[row];
            }
        }
        else if (isAskColumnID(columnID)) {
            if (row >= 0 && row < askViewEntries.length) {
                viewEntry = askViewEntries[row];
            }
            else if (isAsianMontage() && row >= 0 && row < bidViewEntries.length) {
                viewEntry = bidViewEntries[row];
            }
        }
        // Returns null for a negative row or one past every array that the column may use.
        return viewEntry;
    }

    /**
     * Search for oppositeview entry. When a click on bid happens search for ask view entry at
     * the same index or vice versa.
     *
     * @param row view entry row
     * @param column view entry column
     * @return oppositeViewEntry
     */
    public MMViewEntry getOppositeViewEntryAt(int row, int column) {
        MMViewEntry viewEntry = null;
        int columnID = getColumnID(column);
        // Only column ID 2500 has an opposite entry. Its branches follow the same bid-order, then
        // non-dummy-ask tests as getViewEntryAtColumnID. Every other column yields null.
        switch (columnID) {
            case 2500:
                if (row >= 0 && row < bidViewEntries.length && bidViewEntries[row].isIncludesOrder()) {
                    if (row < askViewEntries.length) {
                        viewEntry = askViewEntries[row];
                    }
                } else if (row >= 0 && row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
                    if (row < bidViewEntries.length) {
                        viewEntry = bidViewEntries[row];
                    }
                } else if (row >= 0 && row < askViewEntries.length) {
                    viewEntry = askViewEntries[row];
                }
                break;
            default:
                break;
        }
        return viewEntry;
    }

    public int getStyle(int row, int column) {
        int returnStyle = 0;
        MMViewEntry viewEntry = getViewEntryAt(row, column);
        if (viewEntry != null) {
            returnStyle = viewEntry.getStyle();
        }
        return returnStyle;
    }

    public boolean verifyData(double price, int row) {
        boolean dataVerified = false;
        boolean rowValid = row < bidViewEntries.length;
        if (isAsianMontage()) {
            // In an Asian montage the row also needs a non-dummy entry from this lookup with
            // bidOnly set, so an ask row at that index cannot make the bid data count as verified.
            MMViewEntry viewEntry = getViewEntryAtColumnID(row, 1020, true);
            rowValid &= viewEntry != null && !viewEntry.isDummyEntry();
        }
        if (rowValid) {
            // a price of zero is only verified for futures related symbols
            if (price == 0) {
                if (SymbolDataUtil.isFuturesRelated(symbolData)) {
                    dataVerified = true;
                }
            } else {
                dataVerified = true;
            }
        }
        return dataVerified;
    }

    @Override
    public Object getValueAt(int row, int column) {
        String returnValue = "";
        if (row >= 0 && column >= 0) {
            MMViewEntry entry = getViewEntryAt(row, column);
            try {
                // Every side value is read before the switch so each case can test it. All these
                // getters return defaults for rows past their array, so reading them is harmless
                // for rows that exist on one side only.
                double bidPrice = getBidPriceDouble(row);
                long bidSize = getBidSize(row);
                double askPrice = getAskPriceDouble(row);
                long askSize = getAskSize(row);
                int columnID = getColumnID(column);
                boolean bidDataVerified = verifyData(bidPrice, row);
                switch (columnID) {
                    case 1000:
                        if (bidDataVerified) {
                            returnValue = getBidID(row);
                        }
                        break;
                    case 1010:
                        if (bidDataVerified) {
                            // Long.MAX_VALUE marks a market bid and Long.MIN_VALUE a market ask.
                            // Both are shown as MKT before any number formatting.
                            if (getBidPrice(row) == Long.MAX_VALUE) {
                                returnValue = "MKT";
                                break;
                            }
                            // A precomputed price string is shown as given, skipping rounding and
                            // trailing-decimal hiding.
                            if (entry.isPrecomputedPrice()) {
                                returnValue = entry.getPriceString();
                                break;
                            }
                            returnValue = NumberFormatUtil.roundDoubleToDollarDisplay(bidPrice,
                                    getBidServerPriceBase(row), getBidDisplayPriceBase(row));
                            if (HideTrailingDecimals.isHideTrailingDecimals(bidPrice, symbolData,
                                    getBidDisplayPriceBase(row))) {
                                returnValue = HideTrailingDecimals.convertToWholeNum(returnValue);
                            }
                        }
                        break;
                    case 1020:
                        if (bidDataVerified) {
                            returnValue = getSizeFromValue(bidSize, entry, columnExists(1060));
                        }
                        break;
                    case 1030:
                        if (bidDataVerified) {
                            int bidTime = getBidTime(row);
                            returnValue = calcTimeString(bidTime);
                        }
                        break;
                    case 1040:
                        if (bidDataVerified) {
                            returnValue = getDisplayedBidTotalSize(row);
                        }
                        break;
                    case 1050:
                        // The aggregate number, mask and position columns skip the verified-data
                        // and default-price checks, so they also show values for dummy rows.
                        if (row < bidViewEntries.length && bidViewEntries[row] != null
                                && bidViewEntries[row].getAggrNum() != null) {
                            returnValue = bidViewEntries[row].getAggrNum().toString();
                        }
                        break;
                    case 1060:
                        if (bidDataVerified) {
                            returnValue = getOrderSize(entry);
                        }
                        break;
                    case 1070:
                        if (bidDataVerified) {
                            returnValue = getNumOrders(entry);
                        }
                        break;
                    case 1080:
                        if (row < bidViewEntries.length && bidViewEntries[row] != null) {
                            returnValue = bidViewEntries[row].getMask();
                        }
                        break;
                    case 1110:
                        if (entry != null && bidDataVerified) {
                            returnValue = entry.getCalendarSpreadData().getCPBidString();
                        }
                        break;
                    case 1120:
                        if (entry != null && bidDataVerified) {
                            returnValue = entry.getCalendarSpreadData().getCQBid();
                        }
                        break;
                    case 1130:
                        if (entry != null && bidDataVerified) {
                            returnValue = entry.getCalendarSpreadData().getIPBidString();
                        }
                        break;
                    case 1140:
                        if (entry != null && bidDataVerified) {
                            boolean showIQ = false;
                            double bidIP = entry.getCalendarSpreadData().getIPBid();
                            // The implied quantity is shown only when the implied price exactly
                            // equals attribute 35 as a double. A missing attribute leaves the cell
                            // empty.
                            PriceAD bestBidAttribute = (PriceAD) symbolData.getAttribute(35);
                            if (bestBidAttribute != null) {
                                double bestBidPrice = bestBidAttribute.getDoubleValue();
                                if (bidIP == bestBidPrice) {
                                    showIQ = true;
                                }
                            }
                            if (showIQ) {
                                returnValue = entry.getCalendarSpreadData().getIQBid();
                            }
                        }
                        break;
                    case 1150:
                        if (row < bidViewEntries.length && bidViewEntries[row] != null) {
                            returnValue = Integer.toString(bidViewEntries[row].getPosition());
                        }
                        break;
                    case 1160:
                        if (bidDataVerified) {
                            returnValue = getDisplayedBidAvgPx(row);
                        }
                        break;
                    case 2500:
                        if (row < askViewEntries.length && !askViewEntries[row].isDummyEntry()) {
                            if (getAskPrice(row) == Long.MIN_VALUE) {
                                returnValue = "MKT";
                                break;
                            }
                            // In column ID 2500 a non-dummy ask row always wins over the bid, even
                            // when its price is the default and the cell stays empty.
                            if (askPrice != 2.147483646E09) {
                                returnValue = NumberFormatUtil.roundDoubleToDollarDisplay(askPrice,
                                        getAskServerPriceBase(row), getAskDisplayPriceBase(row));
                                if (HideTrailingDecimals.isHideTrailingDecimals(askPrice, symbolData,
                                        getAskDisplayPriceBase(row))) {
                                    returnValue = HideTrailingDecimals.convertToWholeNum(returnValue);
                                }
                            }
                            break;
                        }
                        // The bid price appears here only when the ask row is missing or a dummy.
                        if (getBidPrice(row) == Long.MAX_VALUE) {
                            returnValue = "MKT";
                            break;
                        }
                        if (bidDataVerified) {
                            returnValue = NumberFormatUtil.roundDoubleToDollarDisplay(bidPrice,
                                    getBidServerPriceBase(row), getBidDisplayPriceBase(row));
                            if (HideTrailingDecimals.isHideTrailingDecimals(bidPrice, symbolData,
                                    getBidDisplayPriceBase(row))) {
                                returnValue = HideTrailingDecimals.convertToWholeNum(returnValue);
                            }
                        }
                        break;
                    case 3000:
                        // Each ask column is blank when askPrice still holds the default. That
                        // covers a missing row, a dummy row and raw prices 2147483646 and
                        // 2147483645.
                        if (askPrice != 2.147483646E09) {
                            returnValue = getAskID(row);
                        }
                        break;
                    case 3010:
                        if (askPrice != 2.147483646E09) {
                            if (getAskPrice(row) == Long.MIN_VALUE) {
                                returnValue = "MKT";
                                break;
                            }
                            if (entry.isPrecomputedPrice()) {
                                returnValue = entry.getPriceString();
                                break;
                            }
                            returnValue = NumberFormatUtil.roundDoubleToDollarDisplay(askPrice,
                                    getAskServerPriceBase(row), getAskDisplayPriceBase(row));
                            if (HideTrailingDecimals.isHideTrailingDecimals(askPrice, symbolData,
                                    getAskDisplayPriceBase(row))) {
                                returnValue = HideTrailingDecimals.convertToWholeNum(returnValue);
                            }
                        }
                        break;
                    case 3020:
                        if (askPrice != 2.147483646E09) {
                            returnValue = getSizeFromValue(askSize, entry, columnExists(3060));
                        }
                        break;
                    case 3030:
                        if (askPrice != 2.147483646E09) {
                            int askTime = getAskTime(row);
                            returnValue = calcTimeString(askTime);
                        }
                        break;
                    case 3040:
                        if (askPrice != 2.147483646E09) {
                            returnValue = getDisplayedAskTotalSize(row);
                        }
                        break;
                    case 3050:
                        if (row < askViewEntries.length && askViewEntries[row] != null
                                && askViewEntries[row].getAggrNum() != null) {
                            returnValue = askViewEntries[row].getAggrNum().toString();
                        }
                        break;
                    case 3060:
                        if (askPrice != 2.147483646E09) {
                            returnValue = getOrderSize(entry);
                        }
                        break;
                    case 3070:
                        if (askPrice != 2.147483646E09) {
                            returnValue = getNumOrders(entry);
                        }
                        break;
                    case 3080:
                        if (row < askViewEntries.length && askViewEntries[row] != null) {
                            returnValue = askViewEntries[row].getMask();
                        }
                        break;
                    case 3110:
                        if (entry != null && askPrice != 2.147483646E09) {
                            returnValue = entry.getCalendarSpreadData().getCPAskString();
                        }
                        break;
                    case 3120:
                        if (entry != null && askPrice != 2.147483646E09) {
                            returnValue = entry.getCalendarSpreadData().getCQAsk();
                        }
                        break;
                    case 3130:
                        if (entry != null && askPrice != 2.147483646E09) {
                            returnValue = entry.getCalendarSpreadData().getIPAskString();
                        }
                        break;
                    case 3140:
                        if (entry != null && askPrice != 2.147483646E09) {
                            boolean showIQ = false;
                            double askIP = entry.getCalendarSpreadData().getIPAsk();
                            PriceAD bestAskAttribute = (PriceAD) symbolData.getAttribute(34);
                            if (bestAskAttribute != null) {
                                double bestAskPrice = bestAskAttribute.getDoubleValue();
                                if (askIP == bestAskPrice) {
                                    showIQ = true;
                                }
                            }
                            if (showIQ) {
                                returnValue = entry.getCalendarSpreadData().getIQAsk();
                            }
                        }
                        break;
                    case 3150:
                        if (row < askViewEntries.length && askViewEntries[row] != null) {
                            returnValue = Integer.toString(askViewEntries[row].getPosition());
                        }
                        break;
                    case 3160:
                        if (askPrice != 2.147483646E09) {
                            returnValue = getDisplayedAskAvgPx(row);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception in a case, including a null entry reaching isPrecomputedPrice, is
                // printed. The cell then shows whatever returnValue held at that point, usually
                // the empty string.
                e.printStackTrace();
            }
            // symbol field rows only show the id, price and calendar spread columns
            if (entry != null && entry.isSymbolFieldFlag()) {
                int columnID = getColumnID(column);
                if (!returnValue.isEmpty() && columnID != 2500 && columnID != 3000 && columnID != 1000
                        && columnID != 3010 && columnID != 1010 && columnID != 1110 && columnID != 1120
                        && columnID != 1130 && columnID != 1140 && columnID != 3110 && columnID != 3120
                        && columnID != 3130 && columnID != 3140) {
                    returnValue = " ";
                }
            }
        }
        return returnValue;
    }

}
