package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessageAccount;

/**
 * A short sale of a hard (or easy) to borrow symbol, with the locate and approval code the user
 * enters for it.
 */
public class BasketHTBRow {
    protected final SymbolData symbol;
    protected final OEMessageAccount account;
    protected String shortLocate;
    protected String approvalCode;

    public BasketHTBRow(SymbolData symbol, OEMessageAccount account) {
        this.symbol = symbol;
        this.account = account;
    }

    public SymbolData getSymbol() {
        return symbol;
    }

    public OEMessageAccount getAccount() {
        return account;
    }

    public String getShortLocate() {
        return shortLocate;
    }

    public void setShortLocate(String shortLocate) {
        this.shortLocate = shortLocate;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }
}
