package com.rentazo.fa.data.plugin.aggregationGroupPosition;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;

/**
 * An order checked against the aggregation group's position, with the quantities read for the
 * check. An order larger than what is left of the position is split in two: the part the position
 * covers (a sell of a long position, a cover of a short one) and the rest, which opens a position
 * the other way (a short sale, a buy).
 */
public class AGPositionPendingQuantityData {
    private static final int BUY = 1;
    private static final int SELL = 2;
    private static final int SELL_SHORT = 3;
    private static final int BUY_TO_COVER = 99;

    private final OEMessage orderData;
    private final SymbolData symbolData;

    private long startingLongQuantity;
    private long tradedNetQuantity;
    private long pendingSellQuantity;
    private long pendingLongQuantity;
    private long pendingShortQuantity;
    private long remainingQuantity;

    public AGPositionPendingQuantityData(OEMessage orderData, SymbolData symbolData) {
        this.orderData = orderData;
        this.symbolData = symbolData;
    }

    public OEMessage getOrderData() {
        return orderData;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * @return the order's trade type (26)
     */
    public int getSide() {
        return orderData.getTradeType();
    }

    /**
     * @return the order's quantity
     */
    public long getOrderQty() {
        return orderData.getNumShares();
    }

    /**
     * Splits the order at the remaining quantity of the position. The first order keeps the
     * order's own id and takes the remaining quantity, with the side that closes the position; the
     * second gets a new id and the rest, with the side that opens one. An order that fits in the
     * remaining quantity, or whose side does not split, is returned alone.
     *
     * @return the orders to send
     */
    public OEMessage[] splitOrder(OEMessage message) {
        long orderQty = message.getNumShares();
        if (remainingQuantity <= 0 || remainingQuantity >= orderQty) {
            return new OEMessage[] { message };
        }
        int side = message.getTradeType();
        int closingSide;
        int openingSide;
        if (side == SELL || side == SELL_SHORT) {
            closingSide = SELL;
            openingSide = SELL_SHORT;
        } else if (side == BUY || side == BUY_TO_COVER) {
            closingSide = BUY_TO_COVER;
            openingSide = BUY;
        } else {
            return new OEMessage[] { message };
        }

        OEMessage closing = message.copy();
        closing.replaceField(new OEFieldTradeType(closingSide));
        closing.setNumShares((int) remainingQuantity);

        OEMessage opening = message.copy();
        opening.replaceField(new OEFieldTradeType(openingSide));
        opening.setNumShares((int) (orderQty - remainingQuantity));
        opening.replaceField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));

        return new OEMessage[] { closing, opening };
    }

    public void setStartingLongQuantity(long startingLongQuantity) {
        this.startingLongQuantity = startingLongQuantity;
    }

    public void setTradedNetQuantity(long tradedNetQuantity) {
        this.tradedNetQuantity = tradedNetQuantity;
    }

    public void setPendingSellQuantity(long pendingSellQuantity) {
        this.pendingSellQuantity = pendingSellQuantity;
    }

    public void setPendingLongQuantity(long pendingLongQuantity) {
        this.pendingLongQuantity = pendingLongQuantity;
    }

    public void setPendingShortQuantity(long pendingShortQuantity) {
        this.pendingShortQuantity = pendingShortQuantity;
    }

    public void setRemainingQuantity(long remainingQuantity) {
        this.remainingQuantity = remainingQuantity;
    }
}
