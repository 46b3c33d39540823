package com.rentazo.fa.data.oe.helpers;

/**
 * The quantities that decide how much of a symbol an account may still short within its
 * aggregation group: the starting short quantity, what was already traded and what is pending
 * short, and when the reserve feature is on the long positions that can be sold first (firm gross
 * long, account long, the firm position and the pending sells).
 *
 * Quantities are kept as longs and handed out as ints, the way the confirm rows show them; values
 * beyond the int range are clamped.
 *
 * The remaining quantity follows AGShortableQuantityHelper: starting less traded less pending
 * short (less pending sells for a sell); once any reserve quantity was set, that figure is then
 * bounded with AGShortableQuantityHelper.getMaxReserveShortableQuantity.
 */
public class ShortabilityQuantities {
    private final boolean isSell;

    private long startingQty;
    private long tradedQty;
    private long pendingQty;

    private boolean reserveSet;
    private long firmLongQty;
    private long acctLongQty;
    private long acctPendingSellQty;
    private long acctPendingShortQty;
    private long firmPosition;
    private long pendingSellQty;

    /**
     * @param isSell true for a sell (which may close long positions), false for a short sale
     */
    public ShortabilityQuantities(boolean isSell) {
        this.isSell = isSell;
    }

    public boolean isSell() {
        return isSell;
    }

    public int getStartingQty() {
        return clamp(startingQty);
    }

    public void setStartingQty(long startingQty) {
        this.startingQty = startingQty;
    }

    public int getTradedQty() {
        return clamp(tradedQty);
    }

    public void setTradedQty(long tradedQty) {
        this.tradedQty = tradedQty;
    }

    public int getPendingQty() {
        return clamp(pendingQty);
    }

    public void setPendingQty(long pendingQty) {
        this.pendingQty = pendingQty;
    }

    /** The firm's gross long quantity. */
    public int getFirmLongQty() {
        return clamp(firmLongQty);
    }

    public void setFirmLongQty(long firmLongQty) {
        this.firmLongQty = firmLongQty;
        reserveSet = true;
    }

    /** The account's long quantity. */
    public int getAcctLongQty() {
        return clamp(acctLongQty);
    }

    public void setAcctLong(long acctLong) {
        this.acctLongQty = acctLong;
        reserveSet = true;
    }

    public void setAcctPendingSell(long acctPendingSell) {
        this.acctPendingSellQty = acctPendingSell;
        reserveSet = true;
    }

    public void setAcctPendingShort(long acctPendingShort) {
        this.acctPendingShortQty = acctPendingShort;
        reserveSet = true;
    }

    public void setFirmPosition(long firmPosition) {
        this.firmPosition = firmPosition;
        reserveSet = true;
    }

    public void setPendingSellQty(long pendingSellQty) {
        this.pendingSellQty = pendingSellQty;
        reserveSet = true;
    }

    /**
     * The quantity that can still be shorted (or, for a sell with reserve, sold), 0 while nothing
     * was filled in.
     */
    public int getRemainingQty() {
        long remaining = startingQty - tradedQty - pendingQty;
        if (reserveSet) {
            if (isSell)
                remaining -= pendingSellQty;
            remaining = AGShortableQuantityHelper.getMaxReserveShortableQuantity(remaining, firmLongQty, acctLongQty,
                    acctPendingSellQty, acctPendingShortQty, firmPosition, pendingSellQty, isSell);
        }
        return clamp(remaining);
    }

    private static int clamp(long value) {
        if (value > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        if (value < Integer.MIN_VALUE)
            return Integer.MIN_VALUE;
        return (int) value;
    }
}
