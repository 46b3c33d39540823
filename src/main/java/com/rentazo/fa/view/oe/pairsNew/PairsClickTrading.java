/*
 * Turns a click on a pairs quote column into a pairs click-trade ticket. The public doClickTrade
 * keeps only the bid, ask, setup and unwind columns and resolves the click-trade settings, mouse
 * button, price and side. It packs these into an immutable PairsClickTradeData through the
 * Builder. launchClickTrade then opens a floating PairsClickTicketFrame for the monitored pair,
 * placed at the cursor or at screen centre. The ticket is not opened when the user's features
 * allow only the legacy pair click-trading.
 */
package com.rentazo.fa.view.oe.pairsNew;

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
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ScreenBoundsUtil;
import com.rentazo.util.StringOut;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EnumSet;
import java.util.Set;

public class PairsClickTrading {
    /**
     * Docking states handed to every ticket frame this class opens, so tickets always open
     * floating.
     */
    private static final Set<DockingState> dockingState = EnumSet.of(DockingState.OPEN_AS_FLOATING);

    private static final ImmutableSet<String> BID_COLUMNS = ImmutableSet.of("Bid", "BSize");

    private static final ImmutableSet<String> ASK_COLUMNS = ImmutableSet.of("Ask", "ASize");

    private static final ImmutableSet<String> PAIR_COLUMNS = ImmutableSet.of("Pair Setup", "Pair Unwind");

    /**
     * Union of the bid, ask and pair columns; a click in any other column is ignored before any
     * settings lookup.
     */
    private static final ImmutableSet<String> VALID_COLUMNS
        = ImmutableSet.<String>builder().addAll(BID_COLUMNS).addAll(ASK_COLUMNS).addAll(PAIR_COLUMNS).build();

    /**
     * A null data argument is a no-op. For plain ClickTradingData a price of -1 becomes null, so
     * the price is later read from the symbol's quote attributes. A PairsClickTradeData price is
     * passed through unchanged.
     */
    public static void doClickTrade(final ClickTradingData data, final Level level) {
        if (data == null) return;

        final Double price
            = !(data instanceof PairsClickTradeData) && data.getPrice() == -1 ? null : data.getPrice();

        doClickTrade(data.getParentFrame(), data.getMouseEvent(), data.getSymbolData(), data.getOEDefaults(),
            data.getColumnName(), price, level);
    }

    private static void doClickTrade(
        final ILFrame frame,
        final MouseEvent mouseEvent,
        final SymbolData symbolData,
        final OrderEntryDefaults oeDefaults,
        final String columnName,
        final Double price,
        final Level level) {

        // The column name is matched case-sensitively here, although the setup and unwind checks
        // below use equalsIgnoreCase.
        if (!VALID_COLUMNS.contains(columnName)) return;

        String finalColumnName = columnName;
        boolean isSetupUnwind = false;
        int side = 0;

        // Setup and unwind have their own settings entries under Bid and Ask, and a fixed side: 1
        // for setup, 2 for unwind. Plain Bid/Ask columns get their side from the click defaults
        // further down.
        if ("Pair Setup".equalsIgnoreCase(columnName)) {
            finalColumnName = "Bid";
            side = 1;
            isSetupUnwind = true;
        } else if ("Pair Unwind".equalsIgnoreCase(columnName)) {
            finalColumnName = "Ask";
            side = 2;
            isSetupUnwind = true;
        }

        // Settings are looked up with the mapped column name, but the data built below keeps the
        // original column name, such as "Pair Setup".
        final ClickTradeSettings settings = ClickTradeSettings.settingsFor(ClickTradeType.MLS, level, finalColumnName);

        final MouseClick click = MouseClick.getMouseClick(mouseEvent);

        if (settings.isDisabled(oeDefaults, click)) return;

        // Ask-type columns read attribute 34 and the others read 35. These are used only when no
        // explicit price was given.
        final int priceAttribute
            = settings.getColumnData().isAskType() ? 34 : 35;

        // The fallback parse can still yield null, for example on a missing attribute or
        // unparseable text. The data object then stores NaN.
        final Double orderPrice = price == null ? tryParsePrice(symbolData.getAttribute(priceAttribute)) : price;

        final ClickTradingDefaults wrapper = new ClickTradingDefaults(level, oeDefaults);
        wrapper.setMLS();
        wrapper.setLeftRightClick(mouseEvent);

        // For Bid/Ask clicks the side depends on the column and on which mouse button the wrapper
        // recorded, so setLeftRightClick must run before this call.
        if (!isSetupUnwind) side = wrapper.getSideForColumn(columnName);

        // The Builder rejects a null frame, mouse event, symbol, defaults or column name with a
        // NullPointerException. Size is never set here, so it is stored as Long.MIN_VALUE.
        final PairsClickTradeData data = clickTradeBuilder().addParentFrame(frame)
            .addMouseEvent(mouseEvent)
            .addSymbolData(symbolData).isAlsoLoad(false).addPrice(orderPrice).addSide(side).addColumnName(columnName)
            .addOEDefaults(oeDefaults).build();

        launchClickTrade(data);

    }

    /**
     * Reads the formatted text of a quote attribute; a missing attribute gives null instead of an
     * exception.
     */
    private static Double tryParsePrice(final SymbolAttributeData data) {
        if (data == null) return null;
        return tryParsePrice(data.getFormattedString());
    }

    /**
     * Strips thousands separators before parsing, so "1,234.50" gives 1234.5. Null becomes "" and
     * yields null, as does any other text Doubles.tryParse rejects.
     */
    private static Double tryParsePrice(final String priceString) {
        return Doubles.tryParse(Strings.nullToEmpty(priceString).replaceAll(",", ""));
    }

    private static boolean legacyOnlyEnabled() {
        // True only when feature 147 is on and feature 57 is off; every other combination lets the
        // ticket open.
        final boolean hasLegacyFeature = UserData.getMasterUser().isFeatureEnabled(147);
        final boolean hasPairFeature = UserData.getMasterUser().isFeatureEnabled(57);
        return hasLegacyFeature && !hasPairFeature;
    }

    private static void launchClickTrade(final PairsClickTradeData data) {
        // Looks up the pair by its display symbol. Side 1 makes a BUY event and any other side
        // value makes a SELL event.
        final MonitoredPair pair = MonitoredPairMgr.getPair(data.getSymbolData().getDisplaySymbolString());
        final SyntheticSymbolEvent.Type eventType = data.getSideType()
            == 1 ? SyntheticSymbolEvent.Type.BUY : SyntheticSymbolEvent.Type.SELL;
        final SyntheticSymbolEvent mpe = new SyntheticSymbolEvent(pair, -1, eventType);

        // Bail if only the legacy pair click-trading is on, otherwise open click trade
        if (legacyOnlyEnabled()) return;

        // Any failure from here on is logged and swallowed, so a bad click never propagates to the
        // caller's mouse handler. This includes building the frame, a failed MainFrame cast in
        // getClickTradingLocation, or a null event while centring.
        try {
            final PairsClickTicketFrame frame = new PairsClickTicketFrame(data, mpe, dockingState);

            if (isCenterOnScreen(data)) {
                frame.setCenterOnScreen(data.getMouseEvent().getLocationOnScreen());
            } else {
                Point location = getClickTradingLocation(data);

                // A null location leaves the frame at its default position rather than failing.
                if (location != null) {
                    frame.setLocation(location);
                    ScreenBoundsUtil.checkScreenBoundsFrame(frame, location);
                }
            }

            frame.setVisible(true);

            final int lockPanelMode = OESettingsData.getLockedOrderPanelMode();

            // When order panel is locked in
            if (lockPanelMode == 2) {
                frame.getViewContainer().delayLock();
            }
        } catch (final Exception e) {
            StringOut.println("Exception opening Pairs Ticket Frame via click-trading", e);
        }
    }

    private static final Builder clickTradeBuilder() {
        return new Builder();
    }

    /**
     * In an MDI frame the position comes from the main frame's content pane, which Swing gives
     * relative to that pane and which is null when the pointer is outside it. Otherwise it is the
     * event's screen point.
     */
    private static Point getClickTradingLocation(final PairsClickTradeData data) {
        Point location;
        final MouseEvent mouseEvent = data.getMouseEvent();
        final MainFrame frame = (MainFrame) data.getParentFrame();

        // Location on Screen
        location = null;

        if (frame.isMDIFrame()) {
            location = ILFrame.getMainFrame().getContentPane().getMousePosition();
        } else if (mouseEvent != null) {
            location = mouseEvent.getLocationOnScreen();
        }

        if (location != null) {
            // Moves the ticket off the pointer, for example (200, 300) becomes (210, 315).
            location.setLocation(location.x + 10, location.y + 15); // Offset from mouse location
        }

        return location;
    }

    private static boolean isCenterOnScreen(final PairsClickTradeData data) {
        final OrderEntryDefaults defaults = data.getOEDefaults();
        final int ticketPlacement = defaults.getIntProperty(null, "click.trading.ticketPlacement", 0); // 0 = Cursor location; 1 = Center of Screen
        return ticketPlacement == 1;
    }

    /**
     * Immutable snapshot of one pairs click. Null price and size are stored as NaN and
     * Long.MIN_VALUE, so the primitive getters never unbox null.
     */
    private static final class PairsClickTradeData extends ClickTradingData {
        private final Double price;

        private final Long size;

        private final boolean isAlsoLoad; // is this click trade also a load

        private final int side;

        private PairsClickTradeData(final Builder builder) {
            this(builder.parentFrame, builder.mouseEvent, builder.symbolData, builder.defaults, builder.columnName,
                builder.price, builder.size, builder.isAlsoLoad, builder.side);
        }

        private PairsClickTradeData(
            final ILFrame parentFrame,
            final MouseEvent mouseEvent,
            final SymbolData symbolData,
            final OrderEntryDefaults defaults,
            final String columnName,
            final Double price,
            final Long size,
            final boolean isAlsoLoad,
            final int side) {

            super(parentFrame, mouseEvent, symbolData, defaults, columnName);
            this.price = price == null ? Double.NaN : price;
            this.size = size == null ? Long.MIN_VALUE : size;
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

        @Override
        public String toString() {
            // The side is not included in this output.
            return MoreObjects.toStringHelper(this).add("size", size).add("price", price).add("isAlsoLoad", isAlsoLoad)
                .add("column name", getColumnName()).toString();
        }
    }

    /**
     * A simple builder for {@link PairsClickTradeData}
     */
    private static final class Builder {
        /**
         * Only the five fields checked in build are required. Price and size may stay null, and
         * side defaults to 0 when addSide is not called.
         */
        ILFrame parentFrame = null;

        MouseEvent mouseEvent = null;

        SymbolData symbolData = null;

        OrderEntryDefaults defaults = null;

        String columnName = null;

        Double price = null;

        Long size = null;

        Boolean isAlsoLoad = false;

        int side;

        private PairsClickTradeData build() {
            Preconditions.checkNotNull(parentFrame, "parentFrame is required");
            Preconditions.checkNotNull(mouseEvent, "mouseEvent is required");
            Preconditions.checkNotNull(symbolData, "symbolData is required");
            Preconditions.checkNotNull(defaults, "defaults is required");
            Preconditions.checkNotNull(columnName, "columnName is required");
            return new PairsClickTradeData(this);
        }

        private Builder addParentFrame(final ILFrame parentFrame) {
            this.parentFrame = parentFrame;
            return this;
        }

        private Builder addMouseEvent(final MouseEvent mouseEvent) {
            this.mouseEvent = mouseEvent;
            return this;
        }

        private Builder addSide(final int side) {
            this.side = side;
            return this;
        }

        private Builder addSymbolData(final SymbolData symbolData) {
            this.symbolData = symbolData;
            return this;
        }

        private Builder isAlsoLoad(final boolean isAlsoLoad) {
            this.isAlsoLoad = isAlsoLoad;
            return this;
        }

        private Builder addOEDefaults(final OrderEntryDefaults defaults) {
            this.defaults = defaults;
            return this;
        }

        private Builder addColumnName(final String columnName) {
            this.columnName = columnName;
            return this;
        }

        private Builder addPrice(final Double price) {
            this.price = price;
            return this;
        }

        private Builder addSize(final Long size) {
            this.size = size;
            return this;
        }
    }
}
