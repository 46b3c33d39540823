package com.rentazo.fa.view.oe.consolidator.auxiliary.position;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.view.oe.basket.AccountBasketTableCellEditor;

/**
 * Account editor of the rebalance table. It offers the same accounts as the basket account
 * editor, but commits the chosen account itself, so the rebalance row records both the account
 * name and the account number; typed text that names no account commits nothing.
 */
public class AccountRebalanceTableCellEditor extends AccountBasketTableCellEditor {

    @Override
    public Object getCellEditorValue() {
        Object item = comboBox.getSelectedItem();
        return item instanceof OEMessageAccount ? item : null;
    }
}
