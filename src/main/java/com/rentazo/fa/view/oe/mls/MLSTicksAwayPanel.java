/*
 * Shows, for each leg of a multi-leg order, how far the entered price is from the market in a
 * read-only table, both as a count of tick increments and as a price amount. setRow(PairsLeg, ...)
 * takes a leg with its entered and market prices and rounds the price away from the market through
 * getPriceRoundedAwayFromMarket. It then works out the ticks and amount and passes them to one of
 * the two lower setRow overloads, which update the row keyed by leg index and repaint it. The
 * isYieldTicket flag is fixed at construction and switches each step between tick arithmetic and
 * raw differences, and between formatted and plain cell values.
 */
package com.rentazo.fa.view.oe.mls;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MLSTicksAwayPanel extends JPanel {
    private static final String TITLE = "Ticks Away";
    private static final String LEG = "Leg";
    private static final String PRICE = "Price";
    private static final String TICK_INCREMENT = "Increment";
    private static final String TICKS_AWAY = "Ticks";
    private static final String AMT_AWAY = "Amount";
    private static final DecimalFormat df = new DecimalFormat("0.00######"); // 8 max
    private static final String TABLE_LID = ".ticksaway.table";


    /**
     * Column names double as the switch keys in TicksAwayRow.getValueAt, so each must stay
     * distinct and match a case there; the widths below pair with these columns by position.
     */
    XTableColumn columns[] =
            new XTableColumn[] { new XTableColumn(LEG), new XTableColumn(PRICE), new XTableColumn(TICK_INCREMENT),
                                 new XTableColumn(TICKS_AWAY), new XTableColumn(AMT_AWAY) };
    int defaultWidths[] = new int[] { 100, 80, 80, 60, 75 };

    XTableModel<TicksAwayRow> model;
    XTable table;
    private final boolean isYieldTicket;

    public MLSTicksAwayPanel(boolean isYieldTicket) {
        this.isYieldTicket = isYieldTicket;
        model = new XTableModel<TicksAwayRow>(columns);
        table = new XTable(model, defaultWidths);
        JScrollPane scrollPane = new JScrollPane(table);

        CellConstraints cc = new CellConstraints();
        setLayout(new FormLayout("default:grow", "default"));
        add(scrollPane, cc.xy(1, 1));

        setBorder(new NTitledBorder(TITLE));

        // Two placeholder rows keyed 0 and 1 exist before any data arrives; the lower setRow
        // overloads find rows by this key, so a leg number of 0 or 1 reuses its row and any other
        // number appends a new one.
        model.addRow(new TicksAwayRow(0, "", 0.0, 0.0, 0, 0.0, 22)); // leg 1
        model.addRow(new TicksAwayRow(1, "", 0.0, 0.0, 0, 0.0, 22)); // leg 2
        adjustTableSize();
    }

    /**
     * Sizes the viewport to the sum of the column widths (100+80+80+60+75 = 395) and to at most
     * seven rows of height; the two initial rows give two rows, while ten rows still give seven
     * and the rest scroll.
     */
    public void adjustTableSize() {
        int prefWidth = 0;
        for (int i : defaultWidths) {
            prefWidth += i;
        }
        int visibleRows = Math.min(model.getRowCount(), 7);
        table.setPreferredScrollableViewportSize(new Dimension(prefWidth, visibleRows * table.getRowHeight()));
    }

    /**
     * Yield tickets use an increment of one; otherwise the increment comes from the leg's symbol
     * at the entered price, or at zero when no price is given.
     */
    public void setRow(PairsLeg leg, boolean isBuyingSpread, Optional<BigDecimal> price, Optional<BigDecimal> mktPrice) {
        BigDecimal increment = isYieldTicket ?
                BigDecimal.ONE :
                MultiLegEntity.getBigDecimal(leg.getSymbolData().getTickIncrement(price.orElse(BigDecimal.ZERO).doubleValue()));

        // Without both prices the row still shows the symbol and increment, with zero price, ticks
        // and amount, and the Price cell renders as blank.
        if (price.isPresent() && mktPrice.isPresent()) {
            boolean isBuy = leg.isBuySide();
            // Handle Rounding to away from the market
            BigDecimal amountAway = new BigDecimal("0.0");
            BigDecimal ticksAway = BigDecimal.ZERO;

            if (price.get().compareTo(mktPrice.get()) != 0) {
                if (isYieldTicket) {
                    // Yield tickets keep the raw difference, fraction included, as both ticks and
                    // amount; a price 0.035 above market shows 0.035 in both columns.
                    amountAway = price.get().subtract(mktPrice.get());
                    ticksAway = amountAway;
                } else {
                    // The rounded price replaces the entered one here, so the logged price and the
                    // displayed Price both show the rounded value.
                    price = Optional.of(getPriceRoundedAwayFromMarket(leg, isBuyingSpread, price.get(), mktPrice.get()));
                    amountAway = price.get().subtract(mktPrice.get());
                    // Example: with the rounded price 0.125 above market and an increment of 0.05,
                    // 0.125 / 0.05 = 2.5 rounds HALF_UP to 3 ticks, and the amount becomes 0.05 ×
                    // 3 = 0.15, so the shown amount is a whole number of increments; below market,
                    // -2.5 becomes -3.
                    ticksAway = amountAway.divide(increment, 0, RoundingMode.HALF_UP);
                    amountAway = increment.multiply(ticksAway, MathContext.DECIMAL64);

                }
            }
            Log.calc(
                    this, "%s spread, %s leg, mkt price: %f, rounded price: %f, ticks away: %s, amountAway %f, increment: %f",
                    isBuyingSpread ? "Buying" : "Selling", (isBuy ? "buy" : "sell"), mktPrice.get(), price.get(), ticksAway, amountAway,
                    increment);
            if (isYieldTicket) {
                setRow(leg.getLegNum(), SymbolDataUtil.getDisplaySymbol(leg.getSymbolData()), price.get(), increment, ticksAway, amountAway);

            } else {
                // Only this non-yield branch hands the symbol's server and display price bases to
                // the row, which uses them when formatting Price, Increment and Amount.
                setRow(leg.getLegNum(),
                       SymbolDataUtil.getDisplaySymbol(leg.getSymbolData()),
                       price.get(),
                       increment,
                       ticksAway.intValue(),
                       amountAway,
                       leg.getSymbolData().getServerPriceBase(),
                       leg.getSymbolData().getDisplayPriceBase());
            }
        } else {
            if (isYieldTicket) {
                setRow(leg.getLegNum(), SymbolDataUtil.getDisplaySymbol(leg.getSymbolData()), BigDecimal.ZERO, increment, BigDecimal.ZERO, BigDecimal.ZERO);

            } else {
                setRow(leg.getLegNum(), SymbolDataUtil.getDisplaySymbol(leg.getSymbolData()), BigDecimal.ZERO, increment, 0, BigDecimal.ZERO,
                       leg.getSymbolData().getServerPriceBase(),
                       leg.getSymbolData().getDisplayPriceBase());
            }
        }
    }

    /*
     * Given parameters about the leg and mkt price, return adjusted price rounded
     * away from market. This does not affect the underlying price so calculations
     * will still honor the actual price and NOT the rounded price.
     */
    public BigDecimal getPriceRoundedAwayFromMarket(
            PairsLeg leg,
            boolean isBuyingSpread,
            BigDecimal price,
            BigDecimal mktPrice) {

        // The side and the direction from market set isPassive: it is true for a buy priced above
        // market or a sell priced below it, e.g. buying at 100.30 against 100.00 gives delta 1 and
        // isPassive true. The side also picks which of the two constants is passed on.
        boolean isBuy = leg.isBuySide();
        int delta = price.compareTo(mktPrice);

        if (delta != 0) {
            int bidOrAsk = isBuy ? 34 : 35;
            boolean isPassive = false;
            if ((isBuy && (delta > 0)) ||
                (!isBuy && (delta < 0))) {
                isPassive = true;
            }
            // Any exception while rounding is logged and the unrounded price is returned, so the
            // caller still gets a value.
            try {
                // Building the increment from the double's string form keeps a tick of 0.05 as
                // exactly 0.05, not the long binary expansion that BigDecimal(double) would
                // produce.
                BigDecimal increment = new BigDecimal(String.valueOf(leg.getSymbolData().getTickIncrement(price.doubleValue())));
                price = MultiLegSpread.roundToNextTick(price,
                                                       bidOrAsk,
                                                       increment,
                                                       MultiLegSpread.getDecimalsForTickIncrement(increment),
                                                       isPassive,
                                                       Log.isSet(5L));
            } catch (Exception e) {
                Log.err(this, "exception rounding away from mkt, price may be non-rounded", e);
            }
        }
        return price;
    }

    /**
     * Non-yield update: finds the row by leg index, or appends one and resizes the viewport, then
     * copies the values, sets yieldTicksAway to the same whole count, and fires an update for that
     * single row.
     */
    public void setRow(int legIndex, String symbol, BigDecimal price, BigDecimal increment, int ticksAway, BigDecimal amountAway,
                       int serverPriceBase,
                       int displayPriceBase) {
        TicksAwayRow row = model.getRowById(legIndex);
        if (row == null) {
            row = new TicksAwayRow();
            row.legIndex = legIndex;
            model.addRow(row);
            adjustTableSize();
        }

        row.symbol = symbol;
        row.price = price.doubleValue();
        row.increment = increment.doubleValue();
        row.ticksAway = ticksAway;
        row.yieldTicksAway = ticksAway;
        row.amountAway = amountAway.doubleValue();
        row.displayPriceBase = displayPriceBase;
        row.pf.setPriceBases(serverPriceBase, displayPriceBase);
        model.fireTableRowsUpdated(row.getRowIndex(), row.getRowIndex());
    }

    /**
     * Yield update: same lookup and append as above, but it stores the ticks both truncated to an
     * int and as a double, which keeps the fraction the yield Ticks column shows, and leaves the
     * price bases as they were.
     */
    public void setRow(int legIndex, String symbol, BigDecimal price, BigDecimal increment, BigDecimal ticksAway, BigDecimal amountAway) {
        TicksAwayRow row = model.getRowById(legIndex);
        if (row == null) {
            row = new TicksAwayRow();
            row.legIndex = legIndex;
            model.addRow(row);
            adjustTableSize();
        }

        row.symbol = symbol;
        row.price = price.doubleValue();
        row.increment = increment.doubleValue();
        row.ticksAway = ticksAway.intValue();
        row.yieldTicksAway = ticksAway.doubleValue();
        row.amountAway = amountAway.doubleValue();
        model.fireTableRowsUpdated(row.getRowIndex(), row.getRowIndex());
    }

    /**
     * The layout is stored under the caller's name plus a fixed suffix, so loadLayout must get the
     * same name to read it back.
     */
    public void saveLayout(String name, SettingsData layout) {
        table.saveLayout(name + TABLE_LID, layout);
    }

    public void loadLayout(String name, SettingsData layout) {
        table.loadLayout(name + TABLE_LID, layout);
    }

    /**
     * One row per leg, identified by legIndex through getRowId; the enclosing panel writes the
     * fields directly and getValueAt renders them.
     */
    class TicksAwayRow extends XTableRow {
        int legIndex;
        String symbol;
        Double price;
        Double increment;
        int ticksAway;
        double yieldTicksAway;
        Double amountAway;
        int displayPriceBase;
        UniversalNumberFormat pf = new UniversalNumberFormat();

        @Override
        public Object getRowId() {
            return legIndex;
        }

        public TicksAwayRow() {
        }

        public TicksAwayRow(int legIndex,
                            String symbol,
                            Double price,
                            Double increment,
                            int ticksAway,
                            Double amountAway,
                            int displayPriceBase) {
            this.legIndex = legIndex;
            this.symbol = symbol;
            this.price = price;
            this.increment = increment;
            this.ticksAway = ticksAway;
            this.amountAway = amountAway;
            this.displayPriceBase = displayPriceBase;
            pf.setPriceBases(-1, displayPriceBase);
        }

        @Override
        public boolean isCellEditable(XTableColumn col) {
            return false;
        }

        /**
         * Blank cells return an empty string: Price when it is NaN or zero, Increment when zero,
         * Ticks and Amount when the price is NaN or the symbol is null. Yield panels return raw
         * numbers, others return formatted text.
         */
        @Override
        public Object getValueAt(XTableColumn col) {
            switch (col.getName()) {
                case LEG: {
                    return symbol;
                }
                case PRICE: {
                    if (!price.isNaN() && price.doubleValue() != 0.0) {
                        return isYieldTicket ? price : pf.format(price);
                    }
                    return "";
                }
                case TICK_INCREMENT: {
                    if (increment.doubleValue() == 0.0) {
                        return "";
                    }
                    return isYieldTicket ? increment : pf.format(increment);
                }
                // Placeholder rows have an empty, not null, symbol, so they show 0 here instead of
                // a blank.
                case TICKS_AWAY: {
                    if (!price.isNaN() && symbol != null) {
                        Object retVal = null;
                        if (isYieldTicket) {
                            retVal = yieldTicksAway;
                        } else {
                            retVal = ticksAway;
                        }
                        return retVal;
                    } else {
                        return "";
                    }
                }
                case AMT_AWAY: {
                    if (!price.isNaN() && symbol != null) {
                        return isYieldTicket ? amountAway : pf.format(amountAway);
                    }
                    return "";
                }
            }
            return "";
        }
    }
}
