/*
 * Combo box cell editor for a basket row's ID source. Each edit clears the items, then lists the
 * IDSources the server allows for the row's destination, resolving a custom destination to its
 * parent. The list is shown sorted, with the server's first allowed entry selected. Any item
 * change schedules a security ID reset on the event thread.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.view.IDSourceComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class NBIDSourceBasketTableCellEditor extends NBComboBoxBasketTableCellEditor {

    /**
     * The combo starts empty; its real items are set on every edit.
     */
    private static Vector<?> dummyVector = new Vector<Object>();

    public NBIDSourceBasketTableCellEditor() {
        super(new IDSourceComboBox(dummyVector));
    }

    private OEFieldDestination getDestination(String destinationString) {
        OEFieldDestination returnDest = null;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            returnDest = destinations.findDestination(destinationString);
        }
        return returnDest;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        IDSourceComboBox sourceIDCombo = (IDSourceComboBox) getComponent();
        // Cleared first, so a row with no entry, symbol data or known destination shows an empty
        // list.
        sourceIDCombo.setItems(new Vector<Object>());
        BasketEntry basketEntry = findBasketEntry(row);
        if (basketEntry != null) {
            // Blocking fetch; the combo stays empty when no symbol data comes back.
            SymbolData symbolData = basketEntry.getSymbolDataBlocking();
            if (symbolData != null) {
                String destString = getDestString(basketEntry);
                populateComboBox(symbolData, destString);
            }
        }
        return comp;
    }

    /**
     * Returns an empty string when the row has no destination attribute.
     */
    private String getDestString(BasketEntry basketEntry) {
        String destString = "";
        OEBasketAttributeData destAttribute = basketEntry.getAttribute(BasketConstants.DESTINATION);
        if (destAttribute != null) {
            destString = destAttribute.toString();
        }
        return destString;
    }

    /**
     * Populate combobox with the IDSources allowed for the given destination. The first allowed IDSource is selected.
     * 
     * @param symbolData symbol of the basket entry
     * @param destinationString destination being used for this order. Used to determine allowed IDSources
     */
    private void populateComboBox(SymbolData symbolData, String destinationString) {
        IDSourceComboBox sourceIDCombo = (IDSourceComboBox) getComponent();
        OEFieldDestination destF = null;
        // find parent dest if destination is custom dest..
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationString);
        if (customDest != null) {
            destF = customDest.getParentDest();
        }
        else {
            destF = getDestination(destinationString);
        }
        if (destF != null) {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                List<IDSource> idSources = destinations.getAllowedIDSources(destF);
                IDSource defaultIdSource = null;
                // The default is taken before sorting, so the selection follows the server's order
                // while the list is shown sorted.
                if (idSources.size() > 0) {
                    defaultIdSource = idSources.get(0);
                    Collections.sort(idSources);
                }
                sourceIDCombo.setItems(idSources);
                if (defaultIdSource != null) {
                    sourceIDCombo.setSelectedIDSources(defaultIdSource.getFullName());
                }
            }
        }
    }

    /**
     * Deferred to a later event so the combo finishes its state change before the inherited
     * resetSecurityID runs.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                resetSecurityID();
            }
        });
    }

}
