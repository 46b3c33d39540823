package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.mm.MMEntryGrouper;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Font;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the montage view. Each column carries a numeric ID: bid columns use 1000-1999,
 * ask columns use 3000-3999, and 2500 is the shared middle column.
 */
public class MMViewModel extends AbstractTableModel {

    // calendar spread column headers.
    public static final String BID_CP_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_CPBidHeaderString"); //$NON-NLS-1$
    public static final String ASK_CP_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_CPAskHeaderString"); //$NON-NLS-1$
    public static final String BID_CQ_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_CQBidHeaderString"); //$NON-NLS-1$
    public static final String ASK_CQ_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_CQAskHeaderString"); //$NON-NLS-1$
    public static final String BID_IP_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_IPBidHeaderString"); //$NON-NLS-1$
    public static final String ASK_IP_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_IPAskHeaderString"); //$NON-NLS-1$
    public static final String BID_IQ_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_IQBidHeaderString"); //$NON-NLS-1$
    public static final String ASK_IQ_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_IQAskHeaderString"); //$NON-NLS-1$

    // bid column headers.
    protected static final String BID_ID_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidIDHeaderString"); //$NON-NLS-1$
    protected static final String BID_PRICE_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidPriceHeaderString"); //$NON-NLS-1$
    protected static final String BID_SIZE_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidSizeHeaderString"); //$NON-NLS-1$
    protected static final String BID_TIME_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidTimeHeaderString"); //$NON-NLS-1$
    protected static final String BID_TOTALS_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidTotalsHeaderString"); //$NON-NLS-1$
    protected static final String BID_AGGR_NUMBER_HEADER_STRING = MMViewModel.theStringBundle.getString(
            "MMVM_BidAggrNumberString"); //$NON-NLS-1$
    protected static final String BID_ORDER_SIZE_HEADER_STRING = MMViewModel.theStringBundle.getString(
            "MMVM_BidOrderSizeHeaderString"); //$NON-NLS-1$
    protected static final String BID_NUM_ORDERS_HEADER_STRING = MMViewModel.theStringBundle.getString(
            "MMVM_BidNumOrdersHeaderString"); //$NON-NLS-1$
    protected static final String BID_AVG_PX_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_BidAvgPxHeaderString"); //$NON-NLS-1$

    // ask column headers.
    protected static final String ASK_ID_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_AskIDHeaderString"); //$NON-NLS-1$
    protected static final String ASK_PRICE_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_AskPriceHeaderString"); //$NON-NLS-1$
    protected static final String ASK_SIZE_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_AskSizeHeaderString"); //$NON-NLS-1$
    protected static final String ASK_TIME_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_AskTimeHeaderString"); //$NON-NLS-1$
    protected static final String ASK_TOTALS_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_AskTotalsHeaderString"); //$NON-NLS-1$
    protected static final String ASK_AGGR_NUMBER_HEADER_STRING = MMViewModel.theStringBundle.getString(
            "MMVM_AskAggrNumberString"); //$NON-NLS-1$
    protected static final String ASK_ORDER_SIZE_HEADER_STRING = MMViewModel.theStringBundle.getString(
            "MMVM_AskOrderSizeHeaderString"); //$NON-NLS-1$
    protected static final String ASK_NUM_ORDERS_HEADER_STRING = MMViewModel.theStringBundle.getString(
            "MMVM_AskNumOrdersHeaderString"); //$NON-NLS-1$
    protected static final String ASK_AVG_PX_HEADER_STRING = MMViewModel.theStringBundle.getString("MMVM_AskAvgPxHeaderString"); //$NON-NLS-1$

    // middle asian montage column header.
    public static final String ASIANMONT_PRICE_HEADER_STRING = MMViewModel.theStringBundle
            .getString("MMVM_AsianMontHeaderString"); //$NON-NLS-1$

    /**
     * Each ask ID is the matching bid ID plus 2000, for example 1110 and 3110. 2500 lies outside
     * both ranges, so isAskColumnID and isBidColumnID return false for it even though it is listed
     * here.
     */
    private static final int[] allAskIDs = {
            3000,
            3010,
            3020,
            3030,
            3040,
            3050,
            3150,
            3060,
            3070,
            3080,
            3110,
            3120,
            3130,
            3140,
            3160,
            2500
    };

    private static final int[] allBidIDs = {
            1000,
            1010,
            1020,
            1030,
            1040,
            1050,
            1150,
            1060,
            1070,
            1080,
            1110,
            1120,
            1130,
            1140,
            1160,
            2500
    };

    /**
     * Default precision until a symbol supplies its own.
     */
    private int symbolDecimalPrecision = 4;

    private MMEntryGrouper entryGrouper = new MMEntryGrouper();

    /**
     * Starts as an empty array rather than null, so the length loops are valid before any data
     * arrives.
     */
    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];

    /**
     * Empty for the same reason as the bid array.
     */
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];

    private boolean containsOrderEntries = false;

    private MMViewOptions viewOptions = new MMViewOptions();

    private Font fontDerivedFrom = null;

    /**
     * Indexed by style. Font.PLAIN, BOLD and ITALIC are 0, 1 and 2, and ITALIC|BOLD is 3, so a
     * Font style constant can be used directly as the index.
     */
    private Font derivedFonts[] = new Font[4];

    // selected orders can come from either the ask or bid side.
    private MontageEntry selectedOrder;

    private MontageEntry selectedBidOrder;

    private MontageEntry selectedAskOrder;

    public Font getDerivedFont(Font currentFont, int fontStyle) {
        // The cache is keyed on reference identity, not equals(). An equal but distinct Font
        // instance rebuilds all four entries.
        if (fontDerivedFrom != currentFont) {
            // the font has changed, get the derived fonts.
            if (currentFont != null) {
                derivedFonts[0] = currentFont.deriveFont(Font.PLAIN);
                derivedFonts[1] = currentFont.deriveFont(Font.BOLD);
                derivedFonts[2] = currentFont.deriveFont(Font.ITALIC);
                derivedFonts[3] = currentFont.deriveFont(Font.ITALIC | Font.BOLD);
            } else {
                // With no base font, every style resolves to null, including the fallback below.
                derivedFonts[0] = null;
                derivedFonts[1] = null;
                derivedFonts[2] = null;
                derivedFonts[3] = null;
            }
            fontDerivedFrom = currentFont;
        }

        // if font style is not valid, return the plain font.
        if (fontStyle >= 0 && fontStyle <= 3) {
            return derivedFonts[fontStyle];
        }
        // Out-of-range styles log a stack trace and fall back to plain, which may be null if no
        // font was given.
        Util.printStack("Unknown fontStyle: " + fontStyle); //$NON-NLS-1$
        return derivedFonts[0];
    }

    public boolean doesIncludesNYLQ(int row, int column) {
        boolean includesNYLQ = false;
        // A cell with no view entry reports false.
        MMViewEntry entry = getViewEntryAt(row, column);
        if (entry != null) {
            includesNYLQ = entry.doesIncludesNYLQ();
        }
        return includesNYLQ;
    }

    public boolean isIXP(int row, int column) {
        boolean isIXP = false;
        MMViewEntry entry = getViewEntryAt(row, column);
        if (entry != null) {
            isIXP = entry.isIXP();
            if (isIXP) {
                int columnID = getColumnID(column);
                // The IXP flag is shown only in the bid ID (1000) and ask ID (3000) columns. Other
                // cells of the same entry report false.
                if (columnID != 1000 &&
                        columnID != 3000) {
                    isIXP = false;
                }
            }
        }
        return isIXP;
    }

    public String getDestination(int row, int column) {
        String dest = null;
        // A cell with no view entry has a null destination.
        MMViewEntry entry = getViewEntryAt(row, column);
        if (entry != null) {
            dest = entry.getDestination();
        }
        return dest;
    }

    /**
     * Null-safe one-line description for logging. A null entry gives the text "null".
     */
    public static String getMontageEntryDescription(MontageEntry entry) {
        if (entry == null) {
            return "null"; //$NON-NLS-1$
        } else {
            return "ID= " + entry.getID() + //$NON-NLS-1$
                    ", aggrNum= " + entry.getAggrNum() + //$NON-NLS-1$
                    ", " + (entry.getIsSell() ? "sell" : "buy") + //$NON-NLS-1$ //$NON-NLS-2$
                    ", price=" + entry.getPrice(); //$NON-NLS-1$
        }
    }

    public void updateLastChangedTime() {
        // No-op when there is no sub-collection.
        if (getSubCollection() != null) {
            getSubCollection().updateLastChangedTime();
        }
    }

    public void updateToPreviewMode() {
        // Only a full data-changed event is fired, so the table redraws every cell in preview
        // mode.
        fireTableDataChanged();
    }

    /**
     * Debug dump of the ask side. Any exception, including a null element in the array, is caught
     * and printed, so the whole dump is lost but nothing propagates to the caller.
     */
    public void printAskSide() {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Current Asks\n"); //$NON-NLS-1$
            MMViewEntry viewEntry;
            for (int i = 0; i < askViewEntries.length; i++) {
                viewEntry = askViewEntries[i];
                String id = viewEntry.getID();
                String size = Long.toString(viewEntry.getSize());
                String time = calcTimeString(viewEntry.getTime());
                // Long.MIN_VALUE and Long.MAX_VALUE mark entries with no limit price, so they
                // print as MKT instead of a formatted dollar value.
                if (viewEntry.getPrice() != Long.MIN_VALUE && viewEntry.getPrice() != Long.MAX_VALUE) {
                    String price = NumberFormatUtil.roundDoubleToDollarDisplay(viewEntry.getPriceDouble());
                    stringBuffer.append(id + " " + price + " " + size + " " + time + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    stringBuffer.append(id + " MKT " + size + " " + time + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            StringOut.println(stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bid-side counterpart of printAskSide, with the same price and exception handling.
     */
    public void printBidSide() {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Current Bids\n"); //$NON-NLS-1$
            MMViewEntry viewEntry;
            for (int i = 0; i < bidViewEntries.length; i++) {
                viewEntry = bidViewEntries[i];
                String id = viewEntry.getID();
                String size = Long.toString(viewEntry.getSize());
                String time = calcTimeString(viewEntry.getTime());
                if (viewEntry.getPrice() != Long.MIN_VALUE && viewEntry.getPrice() != Long.MAX_VALUE) {
                    String price = NumberFormatUtil.roundDoubleToDollarDisplay(viewEntry.getPriceDouble());
                    stringBuffer.append(id + " " + price + " " + size + " " + time + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    stringBuffer.append(id + " MKT " + size + " " + time + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            StringOut.println(stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static array itself. Writing into it changes what isAskColumnID accepts
     * for every instance.
     */
    public int[] getAllAskIDs() {
        return allAskIDs;
    }

    /**
     * Same shared array caveat as the ask side; isBidColumnID reads it.
     */
    public int[] getAllBidIDs() {
        return allBidIDs;
    }

    /**
     * Matching is case-insensitive against the localized header text, and the first match wins. If
     * two headers translate to the same text, the earlier branch takes it. Returns -1 when nothing
     * matches. A null name throws.
     */
    protected int getColumnIDFromName(String columnName) {
        int returnID = -1;
        if (columnName.equalsIgnoreCase(BID_ID_HEADER_STRING)) {
            returnID = 1000;
        } else if (columnName.equalsIgnoreCase(ASK_ID_HEADER_STRING)) {
            returnID = 3000;
        } else if (columnName.equalsIgnoreCase(BID_SIZE_HEADER_STRING)) {
            returnID = 1020;
        } else if (columnName.equalsIgnoreCase(ASK_SIZE_HEADER_STRING)) {
            returnID = 3020;
        } else if (columnName.equalsIgnoreCase(BID_ORDER_SIZE_HEADER_STRING)) {
            returnID = 1060;
        } else if (columnName.equalsIgnoreCase(BID_NUM_ORDERS_HEADER_STRING)) {
            returnID = 1070;
        } else if (columnName.equalsIgnoreCase(ASK_ORDER_SIZE_HEADER_STRING)) {
            returnID = 3060;
        } else if (columnName.equalsIgnoreCase(ASK_NUM_ORDERS_HEADER_STRING)) {
            returnID = 3070;
        } else if (columnName.equalsIgnoreCase(BID_TIME_HEADER_STRING)) {
            returnID = 1030;
        } else if (columnName.equalsIgnoreCase(ASK_TIME_HEADER_STRING)) {
            returnID = 3030;
        } else if (columnName.equalsIgnoreCase(BID_PRICE_HEADER_STRING)) {
            returnID = 1010;
        } else if (columnName.equalsIgnoreCase(ASK_PRICE_HEADER_STRING)) {
            returnID = 3010;
        } else if (columnName.equalsIgnoreCase(BID_TOTALS_HEADER_STRING)) {
            returnID = 1040;
        } else if (columnName.equalsIgnoreCase(ASK_TOTALS_HEADER_STRING)) {
            returnID = 3040;
        } else if (columnName.equalsIgnoreCase(BID_AGGR_NUMBER_HEADER_STRING)) {
            returnID = 1050;
        } else if (columnName.equalsIgnoreCase(ASK_AGGR_NUMBER_HEADER_STRING)) {
            returnID = 3050;
        } else if (columnName.equalsIgnoreCase(ASIANMONT_PRICE_HEADER_STRING)) {
            returnID = 2500;
        } else if (columnName.equalsIgnoreCase(BID_CP_HEADER_STRING)) {
            returnID = 1110;
        } else if (columnName.equalsIgnoreCase(ASK_CP_HEADER_STRING)) {
            returnID = 3110;
        } else if (columnName.equalsIgnoreCase(BID_CQ_HEADER_STRING)) {
            returnID = 1120;
        } else if (columnName.equalsIgnoreCase(ASK_CQ_HEADER_STRING)) {
            returnID = 3120;
        } else if (columnName.equalsIgnoreCase(BID_IP_HEADER_STRING)) {
            returnID = 1130;
        } else if (columnName.equalsIgnoreCase(ASK_IP_HEADER_STRING)) {
            returnID = 3130;
        } else if (columnName.equalsIgnoreCase(BID_IQ_HEADER_STRING)) {
            returnID = 1140;
        } else if (columnName.equalsIgnoreCase(ASK_IQ_HEADER_STRING)) {
            returnID = 3140;
        } else if (columnName.equalsIgnoreCase(ASK_AVG_PX_HEADER_STRING)) {
            returnID = 3160;
        } else if (columnName.equalsIgnoreCase(BID_AVG_PX_HEADER_STRING)) {
            returnID = 1160;
        }
        return returnID;
    }

    /**
     * Only OEMontageEntry selections can be held orders. Each of the three selection slots is
     * checked and cleared independently through its setter.
     */
    private void unselectHeldOrders() {
        // if held orders are suppressed, be sure none are selected.
        if (viewOptions.getSpinnerOptions().isHeldSuppressed()) {
            // unselect the order if its a held order.
            if (selectedOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedOrder).isHeldOrder()) {
                    setSelectedOrder(null);
                }
            }
            if (selectedBidOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedBidOrder).isHeldOrder()) {
                    setSelectedBidOrder(null);
                }
            }
            if (selectedAskOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedAskOrder).isHeldOrder()) {
                    setSelectedAskOrder(null);
                }
            }
        }
    }

    /**
     * Same rule as unselectHeldOrders, applied to stop orders and the stop-suppression option.
     */
    private void unselectStopOrders() {
        // if stop orders are suppressed, be sure none are selected.
        if (viewOptions.getSpinnerOptions().isStopSuppressed()) {
            // unselect the order if its a stop order.
            if (selectedOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedOrder).isStopOrder()) {
                    setSelectedOrder(null);
                }
            }
            if (selectedBidOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedBidOrder).isStopOrder()) {
                    setSelectedBidOrder(null);
                }
            }
            if (selectedAskOrder instanceof OEMontageEntry) {
                if (((OEMontageEntry) selectedAskOrder).isStopOrder()) {
                    setSelectedAskOrder(null);
                }
            }
        }
    }

    /**
     * Tells the grouper whether a calendar spread column is present. IDs other than the eight
     * spread columns are ignored.
     */
    public void setGrouperCalendarSpreadColumnStatus(int columnID, boolean doesExist) {
        switch (columnID) {
            case 1110:
                entryGrouper.setCPBidColumnExists(doesExist);
                break;
            case 3110:
                entryGrouper.setCPAskColumnExists(doesExist);
                break;
            case 1120:
                entryGrouper.setCQBidColumnExists(doesExist);
                break;
            case 3120:
                entryGrouper.setCQAskColumnExists(doesExist);
                break;
            case 1130:
                entryGrouper.setIPBidColumnExists(doesExist);
                break;
            case 3130:
                entryGrouper.setIPAskColumnExists(doesExist);
                break;
            case 1140:
                entryGrouper.setIQBidColumnExists(doesExist);
                break;
            case 3140:
                entryGrouper.setIQAskColumnExists(doesExist);
                break;
        }

    }

    public static boolean isAskColumnID(int columnID) {
        // The range check rejects most IDs before the linear scan of the 16 entries.
        if (columnID >= 3000 && columnID <= 3999) {
            for (int x = 0; x < allAskIDs.length; x++) {
                int id = allAskIDs[x];
                if (columnID == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isBidColumnID(int columnID) {
        if (columnID >= 1000 && columnID <= 1999) {
            for (int x = 0; x < allBidIDs.length; x++) {
                int id = allBidIDs[x];
                if (columnID == id) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Null slots are skipped. Returns true as soon as either side holds an entry with at least one
     * order, checking bids before asks.
     */
    private boolean initHasOrderEntries() {
        // check the bid entries
        for (int i = 0; i < bidViewEntries.length; i++) {
            MMViewEntry viewEntry = bidViewEntries[i];
            if (viewEntry != null && viewEntry.getOrderCount() > 0) {
                return true;
            }
        }

        //check the ask entries
        for (int i = 0; i < askViewEntries.length; i++) {
            MMViewEntry viewEntry = askViewEntries[i];
            if (viewEntry != null && viewEntry.getOrderCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored flag. It is not recomputed from the current entries here.
     */
    public boolean hasOrderEntries() {
        return containsOrderEntries;
    }

    public int getSymbolDecimalPrecision() {
        return symbolDecimalPrecision;
    }

}
