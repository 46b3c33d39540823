package com.rentazo.fa.view.oe;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderStatus;

import java.awt.Color;

/**
 * Resolves a row color from a message's side and status. The last side, status and color are
 * cached, so consecutive messages with the same pair skip the lookup. DEFAULT_INSTANCE is shared,
 * so its cache changes with every caller.
 */
public class SideColors
{

    public static final SideColors DEFAULT_INSTANCE = new SideColors();
    private final static String DEFAULT_STRING = "default";

    private final AccountPlusViewType viewType;
    private Optional<String> side;
    private Optional<String> status;
    private Optional<Color> sideColor;

    public SideColors(final AccountPlusViewType viewType)
    {
        // A null view type is treated as NONE.
        this.viewType = viewType == null ? AccountPlusViewType.NONE : viewType;
        this.side = Optional.absent();
        this.status = Optional.absent();
        this.sideColor = Optional.absent();
    }

    private SideColors()
    {
        this(AccountPlusViewType.NONE);
    }

    /**
     * Returns the {@link Color} for an {@link OEMessage} defined by its side and status. Successive requests with the same
     * side and status return the previously found color without a new lookup.
     * 
     * @param message
     *            the message to examine
     * @return the color associated with the side and status of the message; white if the message is <code>null</code> or
     *         no color is defined.
     */
    public Color findSideColor(final OEMessage message)
    {

        if (message == null) {
            return Color.WHITE;
        }

        String side = getSide(message);
        String status = getStatus(message);

        // The cache only matches after a first lookup has stored both values.
        if (isSameTradeType(side, status)) {
            return getCurrentColor();
        }

        // Need to update the sides/status
        this.side = Optional.of(side);
        this.status = Optional.of(status);

        // The key is status then side, e.g. status "S" and side "B" give "S.B". The set drops a
        // duplicate, so equal status and side give just "S".
        final String sideType = Joiner.on(".").join(ImmutableSet.of(status, side));

        // A missing color is cached as absent too and reads as white.
        this.sideColor = Optional.fromNullable(OEColorDefaults.getColor(sideType));
        return getCurrentColor();
    }

    /**
     * Returns the current color for this SideColor instance.
     * 
     * @return the current color for this SideColor instance.
     */
    public final Color getCurrentColor()
    {
        return this.sideColor.isPresent() ? this.sideColor.get() : Color.WHITE;
    }

    private final boolean isSameTradeType(final String side, final String status)
    {
        if (this.side.isPresent() && this.status.isPresent()) {
            return this.side.get().equals(side) && this.status.get().equals(status);
        }
        return false;
    }

    private final String getSide(final OEMessage message)
    {
        final OEField oeField = message.findField(26);
        // A missing or non-trade-type field 26 yields the "default" side.
        if (!(oeField instanceof OEFieldTradeType)) {
            return DEFAULT_STRING;
        }

        OEFieldTradeType tradeType = (OEFieldTradeType) oeField;
        String side = DEFAULT_STRING;
        switch (tradeType.getInteger()) {
        case 1:
        case 4:
        case 7:
            side = tradeType.getDisplayString(message.isTradeFilled(), message.isShort());
            break;
        case 3:
        case 6:
            side = OrderEntryFieldStrings.SSHORT_STRING;
            break;
        case 2:
        case 5:
            side = OrderEntryFieldStrings.SELL_STRING;
            break;
        case 99:
            side = OrderEntryStrings.BCOVER_STRING;
            break;
        default:
            side = oeField.getDisplayString();
            break;
        }
        // BOUGHT is folded into BUY, ignoring case, so both share one color key.
        if (OrderEntryFieldStrings.BOUGHT_STRING.equalsIgnoreCase(side)) {
            side = OrderEntryFieldStrings.BUY_STRING;
        }


        return side;

    }

    @SuppressWarnings("deprecation")
    private final String getStatus(final OEMessage message)
    {
        final OEField oeField = message.findField(25);

        /* explicitly check the class that uses this value for view types that specify they use the executed colors */
        if (this.viewType.doesUseExecutedColors()) {
            return OrderEntryFieldStrings.STATUS_EXECUTED;
        }

        if (oeField instanceof OEFieldAction) {
            OEFieldAction action = (OEFieldAction) oeField;
            // Action 15 maps to replaced before any order status lookup.
            if (action.getInteger() == 15) {
                return OrderEntryFieldStrings.STATUS_REPLACED;
            }
            // Returns orderStatus
            OrderStatus oStatus = OrderStatus.getOrderStatusByID(action.getInteger());
            if (oStatus != null) {
                return oStatus.getKeyName();
            }
        }

        /* determine if this message should yield the executed state */
        if (message instanceof OEPositionMessage) {
            return OrderEntryFieldStrings.STATUS_EXECUTED;
        }

        if (message instanceof OETradeMessage) {
            return OrderEntryFieldStrings.STATUS_EXECUTED;
        }

        return DEFAULT_STRING;
    }
}
