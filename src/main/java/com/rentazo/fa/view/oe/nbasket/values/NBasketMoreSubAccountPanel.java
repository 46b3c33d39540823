/*
 * Edits the sub-account, memo and three custom text attributes of basket entries. The panel itself
 * holds only the sub-account combo box; its checkbox and the four text panels with their
 * checkboxes are exposed through getters so the parent grid can place them on their own rows. The
 * combo box is filled once at construction from the first non-empty entry, and choosing a sub
 * account refills the memo and custom text fields from it. Defaults are applied with the combo
 * listener detached so that loading them does not trigger that refill.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.SubAccountComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JCheckBox;

public class NBasketMoreSubAccountPanel extends NPanel implements ActionListener {
    private final JCheckBox subAccountcheckBox = new JCheckBox("Sub Account", false);
    private final SubAccountComboBox subAccountComboBox = new SubAccountComboBox();
    /**
     * Read only by populateComboBox during construction.
     */
    private final BasketEntryList entryList;
    private final NBasketMoreTextPanel memoPanel = new NBasketMoreTextPanel(BasketConstants.MEMO, "Memo");
    private final NBasketMoreTextPanel customText1Panel = new NBasketMoreTextPanel(BasketConstants.CUSTOMTEXT1, "CustomText1");
    private final NBasketMoreTextPanel customText2Panel = new NBasketMoreTextPanel(BasketConstants.CUSTOMTEXT2, "CustomText2");
    private final NBasketMoreTextPanel customText3Panel = new NBasketMoreTextPanel(BasketConstants.CUSTOMTEXT3, "CustomText3");

    private CellConstraints cell = new CellConstraints();

    public NBasketMoreSubAccountPanel(final BasketEntryList entryList) {
        this.entryList = entryList;
        init();
    }

    public NBasketMoreTextPanel getMemoPanel() {
        return memoPanel;
    }

    public NBasketMoreTextPanel getCustomText1Panel() {
        return customText1Panel;
    }

    public NBasketMoreTextPanel getCustomText2Panel() {
        return customText2Panel;
    }

    public NBasketMoreTextPanel getCustomText3Panel() {
        return customText3Panel;
    }

    private void init() {
        // Filled before the combo box is added and before its listener is attached, so populating
        // it cannot call updateRelatedFields.
        populateComboBox();
        final FormLayout layout =
                new FormLayout("fill:[100dlu, default]", "pref");

        setLayout(layout);
        add(subAccountComboBox, cell.xy(1, 1));
        subAccountcheckBox.addActionListener(this);
        subAccountComboBox.addActionListener(this);

    }

    /**
     * Only the first entry whose isEmpty is false supplies symbol data and the loop stops there;
     * with no such entry the combo box stays unfilled.
     */
    private void populateComboBox() {
        final Iterator<BasketEntry> basketIterator = entryList.iterator();
        while (basketIterator.hasNext()) {
            final BasketEntry entry = basketIterator.next();
            if (!entry.isEmpty()) {
                SymbolData symbolData = entry.getRealSymbolDataNoWait();
                subAccountComboBox.populateSubAccountCombo(symbolData, OESettingsData.getDefaults(), null, null, false, null);
                break;
            }
        }
    }

    public JCheckBox getSubAccountCheckBox() {
        return subAccountcheckBox;
    }

    public JCheckBox getMemoCheckBox() {
        return memoPanel.getCheckBox();
    }

    public JCheckBox getCustomText1CheckBox() {
        return customText1Panel.getCheckBox();
    }

    public JCheckBox getCustomText2CheckBox() {
        return customText2Panel.getCheckBox();
    }

    public JCheckBox getCustomText3CheckBox() {
        return customText3Panel.getCheckBox();
    }


    /**
     * Index 0 and -1 (no selection) both remove the attribute and count as success. A higher index
     * stores the item's text only when validSubBasket accepts it for this entry; otherwise the
     * entry is left unchanged. Example: index 3 holding an item validSubBasket rejects returns
     * false.
     */
    private boolean setBasketAttr(final BasketEntry entry) {
        int index = subAccountComboBox.getSelectedIndex();
        boolean wasUpdated = true;
        if (index > 0) {
            if (NBasketEditValuesUtil.validSubBasket(entry, subAccountComboBox.getItemAt(index).toString()))
                entry.setAttributeValue(BasketConstants.SUB_ACCOUNT, subAccountComboBox.getItemAt(index).toString());
            else
                wasUpdated = false;
        } else
            entry.removeAttribute(BasketConstants.SUB_ACCOUNT);
        return wasUpdated;
    }

    /**
     * Cascades the select-all state to the combo box's enablement and to all four text panels.
     */
    public void setSelected(final boolean isSelectAll) {
        subAccountcheckBox.setSelected(isSelectAll);
        setSubAccountComboBoxEnabled(isSelectAll);
        memoPanel.setSelected(isSelectAll);
        customText1Panel.setSelected(isSelectAll);
        customText2Panel.setSelected(isSelectAll);
        customText3Panel.setSelected(isSelectAll);
    }

    public boolean isSubAccountSelected() {
        return subAccountcheckBox.isSelected();
    }

    private void setSubAccountComboBoxEnabled(boolean disable) {
        subAccountComboBox.setEnabled(disable);
    }

    public boolean updateBasketEntry(final BasketEntry entry) {
        boolean updateCompleted = true;
        // An entry whose symbol does not support sub accounts is reported as not updated, and its
        // attribute is left untouched.
        if (NBasketEditValuesUtil.supportSubAccounts(entry.getRealSymbolDataNoWait()))
            updateCompleted = setBasketAttr(entry);
        else
            updateCompleted = false;
        return updateCompleted;
    }


    /**
     * The stored value is matched first as a display name, then as a name. If neither finds a sub
     * account, index 0 is chosen when the combo has any items.
     */
    private void setDefaults(String subAccnt, String memo, String custTxt1, String custTxt2, String custTxt3) {
        boolean isSubAccntNotSet = true;

        if (subAccnt != null) {
            SubAccount sub = OESubAccountsData.getSubAccountByDisplayName(subAccnt);
            if (sub == null) sub = OESubAccountsData.getSubAccountByName(subAccnt);
            if (sub != null) {
                subAccountComboBox.setSelectedItem(sub);
                isSubAccntNotSet = false;
            }
        }

        if (isSubAccntNotSet && subAccountComboBox.getItemCount() > 0)
            subAccountComboBox.setSelectedIndex(0);

        memoPanel.setDefaults(memo);


        customText1Panel.setDefaults(custTxt1);
        customText2Panel.setDefaults(custTxt2);
        customText3Panel.setDefaults(custTxt3);

        // The combo box ends disabled whatever the checkbox state, until the checkbox is clicked
        // or setSelected runs.
        subAccountComboBox.setEnabled(false);
    }

    public void setDefault(BasketEntry entry) {
        // A programmatic selection makes JComboBox fire an action event. That would run
        // updateRelatedFields and overwrite the memo and custom text defaults with the sub
        // account's own values, so the listener is detached here and re-attached afterwards.
        subAccountComboBox.removeActionListener(this);

        String subAccnt = NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.SUB_ACCOUNT);
        String memo = NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.MEMO);
        String custText1 = NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.CUSTOMTEXT1);
        String custText2 = NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.CUSTOMTEXT2);
        String custText3 = NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.CUSTOMTEXT3);
        setDefaults(subAccnt, memo, custText1, custText2, custText3);

        subAccountComboBox.addActionListener(this);
    }

    public void setDefault(BasketEntryList entryList) {
        subAccountComboBox.removeActionListener(this);

        // Same sequence as the single-entry form, with each value taken from the whole list by
        // getDefaultStr.
        String subAccnt = NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.SUB_ACCOUNT);
        String memo = NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.MEMO);
        String custText1 = NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.CUSTOMTEXT1);
        String custText2 = NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.CUSTOMTEXT2);
        String custText3 = NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.CUSTOMTEXT3);
        setDefaults(subAccnt, memo, custText1, custText2, custText3);

        subAccountComboBox.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == subAccountcheckBox) setSubAccountComboBoxEnabled(isSubAccountSelected());
        // The combo box sends an event here on every selection made while the listener is
        // attached.
        if (e.getSource() == subAccountComboBox) updateRelatedFields();
    }

    private void updateRelatedFields() {
        // The cast requires every combo item to be a SubAccount. Each text panel's checkbox is set
        // to the sub-account checkbox state before its text is replaced with the chosen sub
        // account's value.
        final SubAccount subAccount = (SubAccount) subAccountComboBox.getSelectedItem();
        customText1Panel.setSelected(isSubAccountSelected());
        customText2Panel.setSelected(isSubAccountSelected());
        customText3Panel.setSelected(isSubAccountSelected());
        memoPanel.setSelected(isSubAccountSelected());

        final String text1 = subAccount.getCustomText1();
        customText1Panel.setTextField(text1);
        final String text2 = subAccount.getCustomText2();
        customText2Panel.setTextField(text2);
        final String text3 = subAccount.getCustomText3();
        customText3Panel.setTextField(text3);
        final String memo = subAccount.getMemo();
        memoPanel.setTextField(memo);
    }


    public boolean isMemoSelected() {
        return memoPanel.isSelected();
    }

    public boolean isCustomText1Selected() {
        return customText1Panel.isSelected();
    }

    public boolean isCustomText2Selected() {
        return customText2Panel.isSelected();
    }

    public boolean isCustomText3Selected() {
        return customText3Panel.isSelected();
    }

    /**
     * Always returns true, unlike updateBasketEntry, which can report a rejected sub account.
     */
    public boolean updateMemoBasketEntry(final BasketEntry entry) {
        memoPanel.updateBasketEntry(entry);
        return true;
    }

    public boolean updateCustomText1BasketEntry(final BasketEntry entry) {
        customText1Panel.updateBasketEntry(entry);
        return true;
    }

    public boolean updateCustomText2BasketEntry(final BasketEntry entry) {
        customText2Panel.updateBasketEntry(entry);
        return true;
    }

    public boolean updateCustomText3BasketEntry(final BasketEntry entry) {
        customText3Panel.updateBasketEntry(entry);
        return true;
    }

}
