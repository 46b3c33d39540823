/*
 * Edits the time-in-force (expire) value of basket entries through a combo box whose first item is
 * a blank and whose other items are the TIF option strings. Its enabling check box is handed out
 * by getCheckBox rather than laid out here. Defaults come from one entry or a list, and a null
 * default shows as the blank. updateTIF writes the selection into an entry only when the entry's
 * destination allows that expiry, and returns whether it wrote.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.TifOEBAD;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.OEView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;

public class NBasketMoreExpirePanel extends NPanel implements ActionListener {
    private final JCheckBox tifCheckBox = new JCheckBox("Expire (TIF)", false);
    private final NJComboBox<String> expireComboBox = new NJComboBox<String>();
    private CellConstraints cell = new CellConstraints();

    public NBasketMoreExpirePanel() {
        init();
    }

    private void init() {
        populateExpireList();
        FormLayout layout = new FormLayout("fill:[100dlu, default]", "pref"); //$NON-NLS-1$ //$NON-NLS-2$
        setLayout(layout);
        add(expireComboBox, cell.xy(1, 1));
        tifCheckBox.addActionListener(this);
    }

    private void setTIFComboBoxEnabled(boolean selected) {
        expireComboBox.setEnabled(selected);
    }

    public JCheckBox getCheckBox() {
        return tifCheckBox;
    }

    /**
     * sets the TIF field in the BasketEntry
     *
     * @param entry BasketEntry
     * @return true if TIF value changed, false if TIF value not changed
     */
    private boolean setTIF(BasketEntry entry) {
        return getTIF(entry);
    }

    /**
     * Reads the combo box and validates the choice per entry. The entry must carry a DESTINATION
     * attribute of type DestinationOEBAD, whose value picks the allowed expiry list. The blank at
     * index 0 leaves selectedStr null, so it is written only if the allowed list contains null.
     * Example: if the selection is a TIF that is not in the destination's list, the entry keeps
     * its old TIF and the method returns false.
     */
    private boolean getTIF(BasketEntry entry) {
        int selectedIndex = expireComboBox.getSelectedIndex();
        String selectedStr = null;
        boolean isChanged = true;
        if (selectedIndex > 0) {
            selectedStr = expireComboBox.getItemAt(selectedIndex);
        }

        DestinationOEBAD destinationOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
        List<String> allowedExpires = OEView.getExpireList(destinationOEBAD.getDestinationValue());

        if (allowedExpires.contains(selectedStr)) {
            entry.setAttributeValue(BasketConstants.TIF, selectedStr);
        } else {
            isChanged = false;
        }
        return isChanged;
    }

    private void populateExpireList() {
        String[] allExpires = TifOEBAD.getStringOptionsNew();
        // Index 0 is a blank placeholder, which getTIF treats as no selection and setDefaults
        // selects for a null default.
        expireComboBox.addItem(" "); //$NON-NLS-1$
        for (String TIF : allExpires) {
            expireComboBox.addItem(TIF);
        }
    }

    public void setSelected(boolean isSelectAll) {
        tifCheckBox.setSelected(isSelectAll);
        setTIFComboBoxEnabled(isSelectAll);
    }

    public boolean isSelected() {
        return tifCheckBox.isSelected();
    }

    public boolean updateTIF(BasketEntry entry) {
        return setTIF(entry);
    }

    public void setDefault(BasketEntry entry) {
        setDefaults(NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.TIF));
    }

    public void setDefault(BasketEntryList entryList) {
        setDefaults(NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.TIF));
    }

    /**
     * The enabled state follows the check box, so loading a default never unlocks the combo box by
     * itself.
     */
    private void setDefaults(String expireValue) {
        if (expireValue == null) {
            expireComboBox.setSelectedIndex(0);
        } else {
            expireComboBox.setSelectedItem(expireValue);
        }

        setTIFComboBoxEnabled(isSelected());
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == tifCheckBox) {
            setTIFComboBoxEnabled(isSelected());
        }
    }
}
