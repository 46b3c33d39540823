/*
 * Edits a basket row's sub-account with a combo box. The items come from the row's entry: its
 * symbol, destination and account. Reading the edited value has a side effect: when the selection
 * is a SubAccount, its three custom texts and its memo are copied onto the same entry. basketEntry
 * and comboBox are inherited and shared with the parent editor.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.basket.AccountOEBAD;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.oe.SubAccountComboBox;

import java.awt.Component;

import javax.swing.JTable;

public class NBSubAccountComboBoxTableCellEditor extends NBComboBoxAbstractTableCellEditor {

    /**
     * Kept with its own type so populateSubAccountCombo can be called on it; it is the same object
     * the parent stores as comboBox.
     */
    private final SubAccountComboBox subAccountComboBox;

    public NBSubAccountComboBoxTableCellEditor() {
        this(new SubAccountComboBox());
    }

    public NBSubAccountComboBoxTableCellEditor(SubAccountComboBox subAccountCombo) {
        super(subAccountCombo);
        subAccountComboBox = subAccountCombo;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    protected void updateComboBoxItems(JTable table, Object value, int row, int column) {
        // With no entry for the row, the combo keeps the items it already has.
        if (basketEntry != null) {
            SymbolData symbolData = basketEntry.getRealSymbolDataNoWait();
            DestinationOEBAD destinationOEBAD =
                    (DestinationOEBAD) basketEntry.getAttribute(BasketConstants.DESTINATION);
            AccountOEBAD accountOEBAD = (AccountOEBAD) basketEntry.getAttribute(BasketConstants.ACCOUNT);
            subAccountComboBox.populateSubAccountCombo(symbolData,
                    OESettingsData.getDefaults(), destinationOEBAD, accountOEBAD, false, null);
        }
    }

    /**
     * The cell value and the combo item are the same object, so neither direction converts
     * anything.
     */
    protected Object transformValueToComboItem(Object value) {
        return value;
    }

    protected Object transformComboItemToValue(Object value) {
        return value;
    }

    public Object getCellEditorValue() {
        // The superclass result is discarded; the value comes from the combo's current selection.
        super.getCellEditorValue();
        Object subAccount = comboBox.getSelectedItem();
        if (subAccount != null) {
            if (subAccount instanceof SubAccount) {
                updateRelatedFields((SubAccount) subAccount);
            }
            // The cell stores the item's text, not the SubAccount object.
            return subAccount.toString();
        }
        // Returns null when nothing is selected.
        return null;
    }

    /**
     * Each of the four fields is set when the sub-account has a value and removed when it is null,
     * so choosing a sub-account with no memo also clears any memo left by an earlier choice.
     */
    private void updateRelatedFields(SubAccount subAccount) {
        if (subAccount == null) {
            basketEntry.removeAttribute(BasketConstants.CUSTOMTEXT1);
            basketEntry.removeAttribute(BasketConstants.CUSTOMTEXT2);
            basketEntry.removeAttribute(BasketConstants.CUSTOMTEXT3);
            basketEntry.removeAttribute(BasketConstants.MEMO);
        } else {
            String text1 = subAccount.getCustomText1();
            if (text1 == null) {
                basketEntry.removeAttribute(BasketConstants.CUSTOMTEXT1);
            } else {
                basketEntry.setAttributeValue(BasketConstants.CUSTOMTEXT1, text1);
            }
            String text2 = subAccount.getCustomText2();
            if (text2 == null) {
                basketEntry.removeAttribute(BasketConstants.CUSTOMTEXT2);
            } else {
                basketEntry.setAttributeValue(BasketConstants.CUSTOMTEXT2, text2);
            }
            String text3 = subAccount.getCustomText3();
            if (text3 == null) {
                basketEntry.removeAttribute(BasketConstants.CUSTOMTEXT3);
            } else {
                basketEntry.setAttributeValue(BasketConstants.CUSTOMTEXT3, text3);
            }
            String memo = subAccount.getMemo();
            if (memo == null) {
                basketEntry.removeAttribute(BasketConstants.MEMO);
            } else {
                basketEntry.setAttributeValue(BasketConstants.MEMO, memo);
            }
        }
    }

}
