package com.rentazo.api.orders;

import com.rentazo.fa.data.oe.OEFieldOrderType;

/**
 * The order types an SDK order can have, with the prices each one takes.
 */
public enum OrderTypeEnum {
    MARKET(0, false, true, false),
    LIMIT(1, true, false, false),
    STOP(2, false, true, true),
    STOP_LIMIT(3, true, false, true),
    MOC(4, false, true, false),
    LOC(10, true, false, false);

    private final int systemID;
    private final boolean limitPrice;
    private final boolean marketPrice;
    private final boolean stopPrice;

    OrderTypeEnum(int systemID, boolean limitPrice, boolean marketPrice, boolean stopPrice) {
        this.systemID = systemID;
        this.limitPrice = limitPrice;
        this.marketPrice = marketPrice;
        this.stopPrice = stopPrice;
    }

    /**
     * Returns the value of the order type field (27) for this type.
     */
    public int getSystemID() {
        return systemID;
    }

    public String getDisplayName() {
        return OEFieldOrderType.mapOrderTypeName(systemID);
    }

    public boolean isLimitPrice() {
        return limitPrice;
    }

    public boolean isMarketPrice() {
        return marketPrice;
    }

    public boolean isStopPrice() {
        return stopPrice;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
