package com.rentazo.fa.view.mm;

import com.rentazo.fa.view.ioi.notify.IOINotifyDialog;
import com.rentazo.fa.view.ioi.notify.IOINotifyTable;
import com.rentazo.fa.view.ioi.notify.IOINotifyViewTable;

/**
 * The IOI notify dialog of one side (buy or sell) of the market maker's IOI panel.
 */
public class MMIOINotifyDialog extends IOINotifyDialog {

    private static final String BUY_TITLE = "IOI Notify - Buy";
    private static final String SELL_TITLE = "IOI Notify - Sell";

    public MMIOINotifyDialog(MMIOIPanel owner, boolean buySide) {
        super(owner, buySide ? BUY_TITLE : SELL_TITLE);
    }

    @Override
    public IOINotifyTable createTable() {
        return new IOINotifyViewTable();
    }

    public IOINotifyTable getTable() {
        return table;
    }

    /**
     * Empties the table of its messages.
     */
    public void clearTable() {
        table.removeAllMessages();
    }
}
