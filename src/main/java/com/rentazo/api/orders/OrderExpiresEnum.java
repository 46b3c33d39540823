package com.rentazo.api.orders;

import com.rentazo.fa.data.oe.OrderTerm;

/**
 * The expirations (terms) of an order, each the SDK name of one of the order server's terms.
 */
public enum OrderExpiresEnum {
    DAY(OrderTerm.DAY),
    GTC(OrderTerm.GTC),
    OPG(OrderTerm.OPG),
    FOK(OrderTerm.FOK),
    IOC(OrderTerm.IOC),
    GTD(OrderTerm.GTD),
    GTX(OrderTerm.GTX),
    DAY_PLUS(OrderTerm.DAY_PLUS),
    GTT(OrderTerm.GTT),
    NOW(OrderTerm.NOW),
    EXP(OrderTerm.EXP),
    P_EXCH(OrderTerm.P_EXCH),
    PRE_REG(OrderTerm.PRE_REG),
    REG(OrderTerm.REG),
    AFTER_HOURS(OrderTerm.AFTER_HOURS),
    PRE_OPEN(OrderTerm.PRE_OPEN),
    FAK(OrderTerm.FAK);

    private final OrderTerm term;

    OrderExpiresEnum(OrderTerm term) {
        this.term = term;
    }

    /**
     * Returns the value of the order term field (31) for this expiration.
     */
    public int getSystemID() {
        return term.getValue();
    }

    public String getDisplayName() {
        return term.getName();
    }
}
