/*
 * Adapts one FxTrade to an XTable row. getValueAt maps a column name to a trade field as text,
 * formatting the amount for the trade's currency, and only the "ACTION" column is editable.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.msg.FxTrading.FxTrade;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;

public class FxTradeRow  extends XTableRow {
    /**
     * Column names matched through isNamed in getValueAt.
     */
    public static final String ACCOUNT = "Account";
    public static final String SIDE = "Side";
    public static final String CCY = "Ccy";
    public static final String AMOUNT = "Amount";
    public static final String CONTRA = "Contra Ccy";
    public static final String TENOR = "Tenor";
    private FxTrade trade;
    
    public FxTradeRow(FxTrade trade) {
        this.trade = trade;
    }

    /**
     * The id comes from the row's hashCode rather than from the trade, so setTrade leaves it
     * unchanged.
     */
    public Object getRowId() {
        return this.hashCode();
    }

    public boolean isCellEditable(XTableColumn col) {
        //noinspection SimplifiableIfStatement
        if (col.isNamed("ACTION")) {
            return true;
        }
        return false;
    }

    public Object getValueAt(XTableColumn col) {
        Object value = null;
        if (col.isNamed(ACCOUNT)) {
            value = trade.getAccountName();
        }
        else if (col.isNamed(SIDE)) {
            value = trade.getSide();
        }
        else if (col.isNamed(AMOUNT)) {
            value = Ccy.formatAmount(trade.getFxCcy(), trade.getFxCcyAmount());
        }
        else if (col.isNamed(CCY)) {
            value = trade.getFxCcy();
        }
        else if (col.isNamed(CONTRA)) {
            value = trade.getFxContraCcy();
        }
        else if (col.isNamed(TENOR)) {
            value = trade.getTenor();
        }
        // An unmatched column or a null field yields "" rather than null.
        return value==null? "":value.toString();
    }

    public FxTrade getTrade() {
        return trade;
    }

    /**
     * Lets an existing row show an updated trade.
     */
    public void setTrade(FxTrade trade) {
        this.trade = trade;
    }

}
