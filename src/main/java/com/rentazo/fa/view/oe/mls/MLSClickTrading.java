/*
 * Turns a click on a bid, ask or mid column of a multi-leg spread view into an opened spread order
 * frame. doMLSClickTrade drops unknown columns, unsupported mid columns and clicks whose settings
 * are disabled. It then resolves a price (the argument, then the mid attribute, then the bid/ask
 * attribute) and packs it with the side into MLSClickTradeData through Builder before calling
 * launchMLSClickTrade. Both launch methods share the static lastClickMLSFrame and dispose the
 * previously opened frame before creating a new one.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Doubles;
import com.rentazo.fa.clicktrading.ClickTradeSettings;
import com.rentazo.fa.clicktrading.ClickTradeType;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.clicktrading.MouseClick;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.util.StringOut;

import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.SwingUtilities;

public class MLSClickTrading {
    /**
     * Docking state given to frames opened by launchMLSClickTrade; the Level II launch passes null
     * instead.
     */
    private static final Set<DockingState> dockingState = EnumSet.of(DockingState.OPEN_AS_FLOATING);
    /**
     * The frame opened by the latest launch, kept only so the next launch can dispose it.
     */
    private static MLSFrame lastClickMLSFrame;
    public static final ImmutableSet<String> BID_COLUMNS =
            ImmutableSet.of("Bid", "BSize", "MidBid MLS");

    public static final ImmutableSet<String> ASK_COLUMNS =
            ImmutableSet.of("Ask", "ASize", "MidAsk MLS");

    /**
     * Union of the bid and ask columns; any other column name makes doMLSClickTrade return without
     * doing anything.
     */
    public static final ImmutableSet<String> VALID_COLUMNS =
            ImmutableSet.<String>builder()
                    .addAll(BID_COLUMNS)
                    .addAll(ASK_COLUMNS)
                    .build();

    public static void doMLSClickTrade(ILFrame frame, MouseEvent mouseEvent, SymbolData symbolData, OrderEntryDefaults oeDefaults,
                                       String columnName, Double price, Level level) {
        if (!VALID_COLUMNS.contains(columnName)) {
            return;
        }

        // Mid columns act only when the symbol's spread reports support for mid bid and mid ask
        // prices.
        if ("MidBid MLS".equalsIgnoreCase(columnName) ||
                "MidAsk MLS".equalsIgnoreCase(columnName)) {
            MultiLegSpread spread = MultiLegSpreadMgr.getMultiLegSpread(symbolData);
            if (!MultiLegSpread.supportsMidBidAndMidAsk(spread)) {
                return;
            }
        }

        ClickTradeSettings settings = ClickTradeSettings.settingsFor(ClickTradeType.MLS, level, columnName);

        MouseClick click = MouseClick.getMouseClick(mouseEvent);
        // Settings are looked up by trade type, level and column, and the mouse button decides
        // whether this particular click is disabled.
        if (settings.isDisabled(oeDefaults, click)) {
            return;
        }

        // Attribute ids: 34/35 are the ask/bid prices, 4160/4159 the mid ask/mid bid prices
        int priceAttrFirst = -1;
        // The ask-type flag of the column data picks 34 or 35 as the fallback attribute. For
        // "MidAsk MLS" with no price given, 4160 is tried first and 34 or 35 only if that yields
        // nothing.
        int priceAttribute = (settings.getColumnData().isAskType()) ? 34 : 35;
        if ("MidAsk MLS".equals(columnName)) {
            priceAttrFirst = 4160;
        } else if ("MidBid MLS".equals(columnName)) {
            priceAttrFirst = 4159;
        }

        // A price supplied by the caller always wins; the mid attribute is read only for the two
        // mid columns.
        if (priceAttrFirst != -1 && price == null) {
            price = tryParsePrice(symbolData.getAttribute(priceAttrFirst));
        }

        // If this still gives null, the data built below stores NaN, and the launch then opens the
        // frame without the click data.
        if (price == null) {
            price = tryParsePrice(symbolData.getAttribute(priceAttribute));
        }

        ClickTradingDefaults wrapper = new ClickTradingDefaults(level, oeDefaults);
        wrapper.setMLS();
        wrapper.setLeftRightClick(mouseEvent);

        int side = wrapper.getSideForColumn(columnName);

        // Size is never set here, so the built data reports Long.MIN_VALUE, and isAlsoLoad is
        // always false on this path.
        ClickTradingData data = clickTradeBuilder().addParentFrame(frame)
                .addMouseEvent(mouseEvent)
                .addSymbolData(symbolData)
                .isAlsoLoad(false)
                .addPrice(price)
                .addSide(side)
                .addColumnName(columnName)
                .addOEDefaults(oeDefaults)
                .build();

        launchMLSClickTrade(data);
    }

    /**
     * Re-entry point for data already built, for example by Builder, which re-runs every check and
     * lookup above.
     */
    public static void doMLSClickTrade(ClickTradingData data, Level level) {
        if (data == null) {
            return;
        }

        // For MLSClickTradeData the stored price is passed as is, even when it is NaN, so no
        // attribute lookup happens. For other data, -1 means no price and becomes null. For
        // example, a plain ClickTradingData with price -1 gets its price from the symbol
        // attributes.
        Double price = (data instanceof MLSClickTradeData || data.getPrice() != -1) ? data.getPrice() : null;

        doMLSClickTrade(data.getParentFrame(), data.getMouseEvent(), data.getSymbolData(),
                data.getOEDefaults(), data.getColumnName(), price, level);
    }

    /**
     * Returns null when the attribute is missing or its formatted text does not parse.
     */
    private static Double tryParsePrice(SymbolAttributeData data) {
        if (data == null) {
            return null;
        }
        return parseDoubleString(data.getFormattedString());
    }

    /**
     * Parses with the default-locale NumberFormat, so grouping separators are accepted and parsing
     * stops at the first character that is not part of a number. A ParseException is logged and
     * the method returns null.
     */
    public static Double parseDoubleString(String priceString) {
        Double result = null;
        try {
            result = NumberFormat.getInstance().parse(priceString).doubleValue();
        } catch (ParseException e) {
            StringOut.printException(e);
        }
        return result;
    }

    /**
     * Strips commas and returns null instead of throwing: "1,234.5" gives 1234.5, while null
     * becomes "" and gives null.
     */
    public static Double tryParseMLSPrice(String priceString) {
        return Doubles.tryParse(Strings.nullToEmpty(priceString).replaceAll(",", ""));
    }

    public static void launchMLSClickTrade(ClickTradingData data) {
        MultiLegSpread spread = MultiLegSpreadMgr.getSpread(data.getSymbolData().getDisplaySymbolString());
        // A side type of 1 means BUY; any other value, including the Builder default of 0, means
        // SELL.
        SyntheticSymbolEvent.Type eventType = (data.getSideType() == 1) ? SyntheticSymbolEvent.Type.BUY : SyntheticSymbolEvent.Type.SELL;
        SyntheticSymbolEvent mpe = new SyntheticSymbolEvent(spread, -1, eventType);

        // The old frame is cleared and disposed before construction, so if the new frame fails to
        // build, no frame stays tracked.
        MLSFrame mlsFrame = lastClickMLSFrame;
        lastClickMLSFrame = null;
        if (mlsFrame != null) {
            mlsFrame.dispose();
        }

        try {
            // A non-finite price (the NaN default or an infinity) opens the frame from the parent
            // frame alone; otherwise the whole click data is handed to the frame.
            mlsFrame = (!Doubles.isFinite(data.getPrice())) ? new MLSFrame(data.getParentFrame(), mpe, dockingState, true) :
                    new MLSFrame(data, mpe, dockingState, true);

            lastClickMLSFrame = mlsFrame;
            final MLSFrame mlsFrameFinal = mlsFrame;
            // The frame is shown later on the Swing event thread. When the locked order panel mode
            // is 2, the view container's lock is delayed after the frame is shown.
            SwingUtilities.invokeLater(() -> {
                mlsFrameFinal.setVisible(true);

                int lockPanelMode = OESettingsData.getLockedOrderPanelMode();
                if (lockPanelMode == 2) {
                    mlsFrameFinal.getViewContainer().delayLock();
                }
            });
        } catch (Exception e) {
            StringOut.printException("Exception opening MLS Frame via click-trading", e);
        }
    }

    /**
     * Same disposal and tracking as launchMLSClickTrade, but with no docking state and false as
     * the last flag. The frame is shown on the calling thread, and lock mode is not consulted.
     */
    public static void launchMLSClickTradeLevelII(ClickTradingData data) {
        MultiLegSpread spread = MultiLegSpreadMgr.getSpread(data.getSymbolData().getDisplaySymbolString());

        SyntheticSymbolEvent.Type eventType = (data.getSideType() == 1)
                ? SyntheticSymbolEvent.Type.BUY
                : SyntheticSymbolEvent.Type.SELL;

        SyntheticSymbolEvent mpe = new SyntheticSymbolEvent(spread, -1, eventType);
        MLSFrame mlsFrame = lastClickMLSFrame;

        lastClickMLSFrame = null;
        if (mlsFrame != null) {
            mlsFrame.dispose();
        }

        try {
            mlsFrame = (!Doubles.isFinite(data.getPrice())) ? new MLSFrame(data.getParentFrame(), mpe, null, false) :
                    new MLSFrame(data, mpe, null, false);

            lastClickMLSFrame = mlsFrame;
            mlsFrame.setVisible(true);
        } catch (Exception e) {
            StringOut.println("Exception opening MLS Frame via click-trading", e);
        }
    }

    public static final Builder clickTradeBuilder() {
        return new Builder();
    }

    /**
     * Rejects the NaN that MLSClickTradeData stores for a missing price, as well as infinities.
     */
    public static boolean isValidPrice(double price) {
        return Doubles.isFinite(price);
    }

    /**
     * Long.MIN_VALUE is the marker MLSClickTradeData stores when no size was given.
     */
    public static boolean isValidSize(long size) {
        return Long.MIN_VALUE != size;
    }

    /**
     * Collects click fields for MLSClickTradeData. Frame, event, symbol, defaults and column are
     * required. Price and size may stay null, and side stays 0 unless addSide is called.
     */
    public static final class Builder {
        ILFrame parentFrame = null;
        MouseEvent mouseEvent = null;
        SymbolData symbolData = null;
        OrderEntryDefaults defaults = null;
        String columnName = null;
        Double price = null;
        Long size = null;
        Boolean isAlsoLoad = false;
        int side;

        public ClickTradingData build() {
            // Each check throws NullPointerException with the given message as soon as a required
            // field is missing.
            Preconditions.checkNotNull(parentFrame, "parentFrame is required");
            Preconditions.checkNotNull(mouseEvent, "mouseEvent is required");
            Preconditions.checkNotNull(symbolData, "symbolData is required");
            Preconditions.checkNotNull(defaults, "defaults is required");
            Preconditions.checkNotNull(columnName, "columnName is required");

            return new MLSClickTradeData(this);
        }

        public Builder addParentFrame(ILFrame parentFrame) {
            this.parentFrame = parentFrame;
            return this;
        }

        public Builder addMouseEvent(MouseEvent mouseEvent) {
            this.mouseEvent = mouseEvent;
            return this;
        }

        public Builder addSide(int side) {
            this.side = side;
            return this;
        }

        public Builder addSymbolData(SymbolData symbolData) {
            this.symbolData = symbolData;
            return this;
        }


        public Builder isAlsoLoad(boolean isAlsoLoad) {
            this.isAlsoLoad = isAlsoLoad;
            return this;
        }

        public Builder addOEDefaults(OrderEntryDefaults defaults) {
            this.defaults = defaults;
            return this;
        }

        public Builder addColumnName(String columnName) {
            this.columnName = columnName;
            return this;
        }

        public Builder addPrice(Double price) {
            this.price = price;
            return this;
        }

        public Builder addSize(Long size) {
            this.size = size;
            return this;
        }
    }

    /**
     * Adds price, size, load flag and side to the base click data, turning nulls into primitive
     * markers so the getters never unbox null.
     */
    public static final class MLSClickTradeData extends ClickTradingData {
        private final Double price;
        private final Long size;
        private final boolean isAlsoLoad;
        private final int side;

        private MLSClickTradeData(final Builder builder) {
            this(builder.parentFrame,
                    builder.mouseEvent,
                    builder.symbolData,
                    builder.defaults,
                    builder.columnName,
                    builder.price,
                    builder.size,
                    builder.isAlsoLoad,
                    builder.side);
        }

        private MLSClickTradeData(ILFrame parentFrame, MouseEvent mouseEvent, SymbolData symbolData, OrderEntryDefaults defaults,
                                  String columnName, Double price, Long size, boolean isAlsoLoad, int side) {
            super(parentFrame, mouseEvent, symbolData, defaults, columnName);
            // A null price becomes NaN and a null size becomes Long.MIN_VALUE, which isValidPrice
            // and isValidSize then report as invalid.
            this.price = (price == null) ? Double.NaN : price.doubleValue();
            this.size = (size == null) ? Long.MIN_VALUE : size.longValue();
            this.isAlsoLoad = isAlsoLoad;
            this.side = side;
        }

        @Override
        public double getPrice() {
            return price;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public boolean isAlsoLoad() {
            return isAlsoLoad;
        }

        @Override
        public int getSideType() {
            return side;
        }

        /**
         * Side, frame and symbol are not included in this text.
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("size", size)
                    .add("price", price)
                    .add("isAlsoLoad", isAlsoLoad)
                    .add("column name", getColumnName())
                    .toString();
        }
    }

}
