/*
 * Keeps one row per symbol and adjusted side, and adds up signed executed quantity and
 * quantity-weighted price from trade messages so each row can show a running average price.
 * addTradeSummary filters each message and maps its trade type to a summary side with
 * getAdjustedSide. It then finds or creates the row with getEntryFromSide, adds to that row's
 * totals and fires a data change. getValueAt and the two color methods read the shared entries
 * list by row index, and the view's renderer calls the color methods while painting. clear drops
 * every row, while zeroOutQuantities keeps the rows and resets their totals.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSubscribedSymbol;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.util.Util;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model summarizing executed quantity and average price per symbol and side.
 */
public class OETrackingSummaryTableModel extends DefaultTableModel {
    /**
     * Column titles are indexed by the *_ID constants below; getColumnName falls back to the
     * default lettered name for any index outside this list.
     */
    protected Vector<String> headers = new Vector<String>(Arrays.asList(OrderEntryStrings.LABEL_SYMBOL,
            OrderEntryStrings.LABEL_SIDE, OrderEntryStrings.LABEL_EXEC_QTY, OrderEntryStrings.LABEL_AVERAGE_PRICE));
    /**
     * Row storage, where a row's table index equals its position here; rows are only appended by
     * getEntryFromSide or removed all at once by clear.
     */
    private Vector<OETrackingSummaryEntry> entries = new Vector<OETrackingSummaryEntry>();
    protected static final int SYMBOL_ID = 0;
    protected static final int SIDE_ID = 1;
    /**
     * The view also uses this to give the quantity column its wider default width, and the
     * renderer treats it as the first right-aligned model column.
     */
    public static final int QUANITY_ID = 2;
    protected static final int AVG_PRICE_ID = 3;
    /**
     * Locale-default formatter, used only for the quantity column when grouping separators are
     * turned on.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private boolean useGroupSep = false;

    public OETrackingSummaryTableModel(OETrackingSummaryView view) {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        if (defaults != null) {
            // Boolean.valueOf yields true only for the text "true" in any case, so a missing
            // property leaves grouping off.
            useGroupSep = Boolean.valueOf(defaults.getProperty(null, "oe.view.numeric.format.group.separator")).booleanValue();
        }
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        if (entries != null) {
            return entries.size();
        }
        return 0;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return 4;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        //TODO: see if the synch really needed
        synchronized (this) {
            if ((column >= 0) && (column < headers.size())) {
                return headers.get(column);
            }
        }
        return super.getColumnName(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Out-of-range rows and unmatched columns return null, which the table renders as an empty
        // cell.
        if ((row >= 0) && (row < entries.size())) {
            OETrackingSummaryEntry entry = entries.get(row);
            if (entry != null) {
                switch (column) {
                case SYMBOL_ID:
                    return entry.getDisplaySymbol();
                case SIDE_ID:
                    return entry.getSideString();
                case QUANITY_ID:
                    // With grouping on, the cell holds a formatted String such as 1,500 in an
                    // English locale; otherwise it holds the raw long, so the cell's type depends
                    // on the setting.
                    if (useGroupSep) {
                        return numberFormat.format(entry.getTotalQuanity());
                    } else {
                        return entry.getTotalQuanity();
                    }
                case AVG_PRICE_ID:
                    // Precision comes from the row's exchange settings; for example, an average of
                    // 11.333333 with precision 2 is rounded to 11.33 before it is formatted.
                    int precision = entry.getDecimalPrecision();
                    double price = Util.strictRound(entry.getAveragePrice(), precision);
                    return NumberFormatUtil.roundDoubleTo(price, precision);
                }
            }
        }
        return null;
    }

    public Color getBackgroundColorAt(int rowIndex, int columnIndex) {
        if ((rowIndex >= 0) && (rowIndex < entries.size())) {
            OETrackingSummaryEntry entry = entries.get(rowIndex);
            // Keys are built from the executed status plus the side name; a row whose side is not
            // one of the four summary codes falls through to white.
            switch (entry.getSide()) {
            case 1:
                return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "."
                        + OrderEntryStrings.BUY_STRING);
            case 2:
                return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "."
                        + OrderEntryStrings.SELL_STRING);
            case 3:
                return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "."
                        + OrderEntryStrings.SSHORT_STRING);
            case 99:
                return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "."
                        + OrderEntryStrings.BCOVER_STRING);
            }
        }
        return Color.white;
    }

    public Color getForegroundColorAt(int rowIndex, int columnIndex) {
        if ((rowIndex >= 0) && (rowIndex < entries.size())) {
            OETrackingSummaryEntry entry = entries.get(rowIndex);
            // Stays null for unknown sides, which skips the look-and-feel lookup and yields black.
            LAFOrderColors.SideEnum sideEnum = null;
            switch (entry.getSide()) {
            case 1:
                sideEnum = LAFOrderColors.SideEnum.BUY;
                break;
            case 2:
                sideEnum = LAFOrderColors.SideEnum.SELL;
                break;
            case 3:
                sideEnum = LAFOrderColors.SideEnum.SELLSHORT;
                break;
            case 99:
                sideEnum = LAFOrderColors.SideEnum.BUYCOVER;
                break;
            }
            if (sideEnum != null) {
                return LAFSettings.getOrderColors().getTradeRowFgColor(sideEnum,
                        LAFOrderColors.OrderStatusEnum.EXECUTED);
            }
        }
        return Color.BLACK;
    }

    /**
     * @see javax.swing.table.TableModel#isCellEditable(int, int)   
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public void clear() {
        // The size is captured before clearing so the deletion event can cover rows 0 to size-1;
        // an empty model fires nothing.
        int size = entries.size();
        entries.clear();
        if (size > 0) {
            fireTableRowsDeleted(0, size - 1);
        }
    }

    public void updateTable() {
        // The structure change lets the table rebuild its columns, and the data change then
        // refreshes all rows.
        fireTableStructureChanged();
        fireTableDataChanged();
    }

    public void addTradeSummary(OEMessage message) {
        if (message instanceof OETradeMessage) {
            OETradeMessage tradeMessage = (OETradeMessage) message;
            tradeMessage.getAction();
            // A reject or cancel still passes the filter below, but its quantity is subtracted
            // rather than added.
            boolean canceled = tradeMessage.isRejectCancel();

            if (tradeMessage.isATrade() || tradeMessage.isAPosition() || tradeMessage.isOrder() || canceled) {

                OEFieldTradeType tradeType = (OEFieldTradeType) message.findField(26);
                // Any message whose side maps to 0 is dropped without touching the table.
                int side = getAdjustedSide(tradeType.getInteger(), tradeMessage.getLong(87));

                if (side != 0) {
                    OETrackingSummaryEntry entry = getEntryFromSide(side, message);
                    if (entry != null) {
                        int qty;
                        // The computed position field takes precedence; the message's plain
                        // position is used only when computePosition returns null.
                        OEFieldLong qtyField = tradeMessage.computePosition();
                        if (qtyField != null) {
                            qty = qtyField.getInteger();
                        } else {
                            qty = tradeMessage.getPosition();
                        }

                        // Price fields are tried in a fixed order, 62 then 24601 then 61, and the
                        // first one present is used.
                        OEFieldPrice priceField = message.getPrice(62);
                        if (priceField == null) {
                            priceField = message.getPrice(24601);
                        }
                        if (priceField == null) {
                            priceField = message.getPrice(61);
                        }

                        // Totals grow by the quantity and by quantity times price. Buying 100 at
                        // 10.0 and then 50 at 13.0 gives 150 and 1650, an average of 11.0.
                        // Cancelling the second fill subtracts 50 and 650, which brings the
                        // average back to 10.0.
                        if (!canceled) {
                            entry.incQuanityAndPrice(qty, priceField.getBasePrice());
                        } else {
                            entry.incQuanityAndPrice(-qty, priceField.getBasePrice());
                        }
                    }
                    // Fired whenever the side was recognized, even if no entry was found.
                    fireTableDataChanged();
                }
            }
        }

    }

    /**
     * Every row keeps its symbol and side, but its totals are reset; no table event is fired here.
     */
    public void zeroOutQuantities() {
        for (OETrackingSummaryEntry entry : entries) {
            entry.zeroOutPriceAndQuantity();
        }
    }

    private OETrackingSummaryEntry getEntryFromSide(int side, OEMessage message) {
        // The lookup compares field 19 case-insensitively against each row's stored symbol, which
        // came from getSymbol when the row was created; a null field 19 matches only rows with a
        // null symbol.
        String symbol = message.getString(19);
        OETrackingSummaryEntry result = null;
        for (OETrackingSummaryEntry entry : entries) {
            if ((symbol == null ? entry.getSymbol() == null : symbol.equalsIgnoreCase(entry.getSymbol())) && (entry.getSide() == side)) {
                result = entry;
                break;
            }
        }

        if (result == null) {
            // New rows are appended at the end, so existing row indexes never shift; side is set
            // here because the constructor leaves it at 0.
            result = new OETrackingSummaryEntry(message);
            result.side = side;
            entries.add(result);
        }

        return result;
    }

    // Maps the trade side to a summary side; buys on account type 4 count as covers.
    private int getAdjustedSide(int side, OEFieldLong accountType) {

        // Codes 1/4, 2/5 and 3/6 each collapse into one summary side and 99 passes through
        // unchanged; any other value returns 0, so the caller ignores the message.
        switch (side) {
        case 1:
        case 4:
            if (accountType.getLongInteger() == 4L) {
                return 99;
            } else {
                return 1;
            }
        case 2:
        case 5:
            return 2;
        case 3:
        case 6:
            return 3;
        case 99:
            return 99;
        default:
            return 0;
        }
    }

    /**
     * Display text is chosen in this order: the execution view's preferred string, then the
     * subscribed-symbol field's display string, then a display string built from field 787. If
     * none is present the result is null, and getDisplaySymbol then shows the raw symbol.
     */
    private static String getSymbolDisplay(OEMessage message) {
        String displaySymbol = null;
        String symbology = null;
        displaySymbol = OEExecutionTrackingView.getPreferredSymbolDisplayString(message.getSymbol(), message);
        if (displaySymbol == null) {
            OEFieldSubscribedSymbol subscribeField = (OEFieldSubscribedSymbol) message.findField(570);
            if (subscribeField != null) {
                displaySymbol = subscribeField.getDisplayString();
            } else {
                OEFieldString subscribeString = (OEFieldString) message.findField(787);
                if (subscribeString != null) {
                    String sub = subscribeString.getString();
                    SymbologyInfo symInfo = new SymbologyInfo(sub);
                    displaySymbol = symInfo.getDisplayString();
                }
            }
        }
        return displaySymbol;
    }

    /**
     * One summary row; its totals start at zero and change only through incQuanityAndPrice and
     * zeroOutPriceAndQuantity.
     */
    private static class OETrackingSummaryEntry {
        private int side = 0;
        /**
         * Signed running total, since cancels add negative quantities.
         */
        private long totalQuantity = 0;
        /**
         * Sum of price times quantity, not a price; dividing it by totalQuantity gives the
         * average.
         */
        private double totalPrice = 0;
        private String symbol = null;
        private String displaySymbol = null;
        /**
         * Key into the order defaults used by getDecimalPrecision; it stays null when the message
         * has no field 29.
         */
        private String securityAndExchangeSetKey = null;

        public OETrackingSummaryEntry(OEMessage message) {
            symbol = message.getSymbol();
            displaySymbol = OETrackingSummaryTableModel.getSymbolDisplay(message);

            OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
            if (exchangeField != null) {
                int exchange = exchangeField.getInteger();
                // The future check comes first, then option, then future option, with stock
                // exchanges as the fallback, so a message that matches several checks uses the
                // first one.
                if (message.isFuture()) {
                    securityAndExchangeSetKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchange,
                            "futuresExchanges");
                } else if (message.isOption()) {
                    securityAndExchangeSetKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchange,
                            "optionExchanges");
                } else if (message.isFutureOption()) {
                    securityAndExchangeSetKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchange,
                            "optionFuturesExchanges");
                } else {
                    securityAndExchangeSetKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchange,
                            "stockExchanges");
                }
            }
        }

        public long getTotalQuanity() {
            return totalQuantity;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getDisplaySymbol() {
            if (displaySymbol == null) {
                return symbol;
            }
            return displaySymbol;
        }

        public double getAveragePrice() {
            return (totalPrice / totalQuantity);
        }

        /**
         * Returns 6 when there are no defaults or no matching default set, and 9 when the set
         * exists but lacks the precision property; the defaults are re-read on each call.
         */
        public int getDecimalPrecision() {
            int precision = 6;
            OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();
            if (oeDefaults != null) {
                OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet(securityAndExchangeSetKey);
                if (orderDefaultSet != null) {
                    precision = orderDefaultSet.getIntProperty("oe.default.decimal.precision", 9);
                }
            }
            return precision;
        }

        public int getSide() {
            return side;
        }

        public String getSideString() {
            switch (side) {
            case 1:
                return OrderEntryStrings.BOUGHT_STRING;
            case 2:
                return OrderEntryStrings.SOLD_STRING;
            case 3:
                return OrderEntryStrings.SHORTED_STRING;
            case 99:
                return OrderEntryStrings.COVERED_STRING;
            }
            // Shown for sides outside the four summary codes.
            return "None";
        }

        public void incQuanityAndPrice(int qty, double price) {
            totalQuantity += qty;
            totalPrice += price * qty;
        }

        public void zeroOutPriceAndQuantity() {
            totalQuantity = 0;
            totalPrice = 0;
        }
    }
}
