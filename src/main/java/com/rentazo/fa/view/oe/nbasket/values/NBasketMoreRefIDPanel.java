/*
 * Shows a reference ID combo box whose checkbox is handed to the parent grid through getCheckBox
 * instead of being added here. The checkbox enables or disables the combo box. Defaults from one
 * entry or a list first refresh the combo's ID list from symbol data when some is available, then
 * choose the selection. updateBasketEntry copies the chosen ID into an entry's reference ID
 * attribute or clears it.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.RefIDComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class NBasketMoreRefIDPanel extends NPanel implements ActionListener {
    private final JCheckBox refIDCheckBox = new JCheckBox("Ref. ID", false);
    private final RefIDComboBox refIDComboBox = new RefIDComboBox();
    private CellConstraints cell = new CellConstraints();

    public NBasketMoreRefIDPanel()
    {
        init();
    }

    private void init() {
        final FormLayout layout =
                new FormLayout("fill:[100dlu, default]", "pref");

        setLayout(layout);
        add(refIDComboBox, cell.xy(1, 1));
        refIDCheckBox.addActionListener(this);
    }

    /**
     * Passing true enables the combo box; callers pass the checkbox state so the editor is usable
     * only while its row is checked.
     */
    private void setRefIDComboBoxEnabled(boolean disable) {
        refIDComboBox.setEnabled(disable);
    }

    public JCheckBox getCheckBox() {
        return refIDCheckBox;
    }

    private void setBasketAttr(final BasketEntry entry) {
        final String string = refIDComboBox.getSelectedRefID();
        // A null or empty selection removes the attribute rather than storing an empty value.
        if (string != null && string.length() > 0)
            entry.setAttributeValue(BasketConstants.REFERENCEID, string);
        else
            entry.removeAttribute(BasketConstants.REFERENCEID);
    }

    public void setSelected(final boolean isSelectAll) {
        refIDCheckBox.setSelected(isSelectAll);
        setRefIDComboBoxEnabled(isSelectAll);
    }

    public boolean isSelected() {
        return refIDCheckBox.isSelected();
    }

    public void updateBasketEntry(final BasketEntry entry) {
        setBasketAttr(entry);
    }

    /**
     * Null selects index 0. A known ID is selected; an unknown one is added and selected only when
     * OERefIDsData says the combo is editable, otherwise index 0 is used. Example: with items A
     * and B, "C" becomes a third, selected item if editable, else A is shown.
     */
    private void setDefaults(String refID) {
        if (refID == null) {
            refIDComboBox.setSelectedIndex(0);
        } else {
            boolean containsRefID = refIDComboBox.containsRefID(refID);

            if (!containsRefID && OERefIDsData.isEditableCB()) {
                refIDComboBox.addItem(refID);
                refIDComboBox.setSelectedRefID(refID);

            }
            else if (containsRefID) {
                refIDComboBox.setSelectedRefID(refID);
            }
            else {
                refIDComboBox.setSelectedIndex(0);
            }
        }

        // Changing the selection does not change enablement, so the enabled state is resynced with
        // the checkbox afterwards.
        setRefIDComboBoxEnabled(isSelected());
    }


    public void setDefault(BasketEntry entry) {
        SymbolData sd = entry.getSymbolDataNoWait();
        if(sd != null) refIDComboBox.updateDefaultRefIDList(sd);
        setDefaults(NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.REFERENCEID));
    }

    public void setDefault(BasketEntryList entryList) {
        SymbolData sd = NBasketEditValuesUtil.sameSymbolOrUnderlier(entryList);
        if(sd != null) refIDComboBox.updateDefaultRefIDList(sd);
        // A list has no single reference ID, so index 0 is always chosen.
        setDefaults(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the checkbox is registered in init, so this source check matches the only expected
        // event.
        if (e.getSource() == refIDCheckBox) setRefIDComboBoxEnabled(isSelected());
    }

}
