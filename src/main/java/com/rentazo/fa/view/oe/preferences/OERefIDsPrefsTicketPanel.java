/*
 * Adds a reference-ID display checkbox to the shared reference-ID preferences panel, backed by the
 * order-entry defaults passed to the constructor. loadCurrentSettings copies the stored display
 * flag into the checkbox. saveSettings writes the flag and the list's default ID to both the given
 * defaults and the global defaults, stores the global set, then saves the ID list.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JPanel;

public class OERefIDsPrefsTicketPanel extends OERefIDsPrefsPanel {

    OrderEntryDefaults defaults = null;

    public OERefIDsPrefsTicketPanel(OrderEntryDefaults useTheseDefaults) {
        super();
        defaults = useTheseDefaults;
        init();
    }

    protected void loadCurrentSettings() {
        super.loadCurrentSettings();

        // A missing property reads as false, so the checkbox starts cleared.
        boolean boolValue = defaults.getBooleanProperty(null,"oe.key.refrence.id.display",false);
        displayRefIDCB.setSelected(boolValue);
    }

    protected JPanel createCheckBoxPanel() {
        JPanel mainPanel = null;

        // Only two of the four grid rows are filled: the strut, then the checkbox.
        mainPanel = new JPanel(new GridLayout(4, 1));
        mainPanel.add(Box.createHorizontalStrut(5));
        mainPanel.add(displayRefIDCB);

        return mainPanel;
    }

    public void saveSettings(OrderEntryDefaults localDefaults) {
        // The cast assumes the list still holds the base panel's model, otherwise it throws
        // ClassCastException.
        OERefIDsPrefsPanel.OERefIDListModel listModel = (OERefIDsPrefsPanel.OERefIDListModel) refIDsList.getModel();
        int numRefIDs = listModel.getSize();
        String[] refIDStrings = new String[numRefIDs];
        for (int i = 0; i < numRefIDs; i++) {
            refIDStrings[i] = listModel.getString(i);
        }
        // Stored as the text "true" or "false", which loadCurrentSettings reads back as a boolean.
        localDefaults.setProperty(null, "oe.key.refrence.id.display", Boolean.toString(displayRefIDCB.isSelected()));

		saveReferenceID(localDefaults, listModel.getDefaultID());

        OrderEntryDefaults globalDefault = OESettingsData.getDefaults();
        globalDefault.setProperty(null, "oe.key.refrence.id.display", Boolean.toString(displayRefIDCB.isSelected()));
        saveReferenceID(globalDefault,listModel.getDefaultID());
        // The reference IDs are saved even if storing the global defaults fails
        try {
            OESettingsData.setDefaults(globalDefault);
        } finally {
            OERefIDsData.saveRefIDs(refIDStrings);
        }

    }

}
