package com.rentazo.fa.view.oe.basket;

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

public class IDSourceBasketTableCellEditor extends ComboBoxBasketTableCellEditor {

    // dummy vector is empty vector to take the place of whatever default
    // vector we get sent in the
    // call to super()
    protected static Vector<?> dummyVector = new Vector<Object>();

    public IDSourceBasketTableCellEditor() {
        // The superclass gets an empty list. The real items are supplied per row in
        // getTableCellEditorComponent.
        super(new IDSourceComboBox(dummyVector));
    }

    /**
     * Returns null when no destinations are available from the server connection or no destination
     * matches.
     */
    protected OEFieldDestination getDestination(String destinationString) {
        OEFieldDestination returnDest = null;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            returnDest = destinations.findDestination(destinationString);
        }
        return returnDest;
    }

    /**
     * Overridden to replace vector and pick off security id
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The items are cleared first, so a row with no entry, no symbol data or no usable
        // destination shows an empty list instead of the previous row's sources.
        IDSourceComboBox sourceIDCombo = (IDSourceComboBox) getComponent();
        // clear the items
        sourceIDCombo.setItems((Vector<?>) new Vector<Object>());
        // pick off security id
        BasketEntry basketEntry = findBasketEntry(row);
        if (basketEntry != null) {
            SymbolData symbolData = basketEntry.getSymbolDataBlocking();
            if (symbolData != null) {
                String destString = getDestString(basketEntry);
                populateComboBox(symbolData, destString);
            }
        }
        if (value instanceof OEBasketAttributeData && ((OEBasketAttributeData) value).getValue() != null) {
            // select the stored source again now that this row's items are present
            sourceIDCombo.setSelectedItem(((OEBasketAttributeData) value).getValue());
        }
        return comp;
    }

    /**
     * Returns an empty string when the entry has no destination attribute.
     */
    private String getDestString(BasketEntry basketEntry) {
        String destString = "";
        OEBasketAttributeData destAttribute = basketEntry.getAttribute(BasketConstants.DESTINATION);
        if (destAttribute != null) {
            destString = destAttribute.toString();
        }
        return destString;
    }

    protected void populateComboBox(SymbolData symbolData, String destinationString) {
        IDSourceComboBox sourceIDCombo = (IDSourceComboBox) getComponent();
        OEFieldDestination destF = null;
        // see if destination is a custom destination
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationString);
        // A custom destination takes its allowed ID sources from its parent destination.
        if (customDest != null) {
            destF = customDest.getParentDest();
        } else {
            destF = getDestination(destinationString);
        }
        if (destF != null) {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                List<IDSource> idSources = destinations.getAllowedIDSources(destF);
                IDSource defaultIdSource = null;
                // The default is taken before sorting, so it is the first source in the
                // destination's own order rather than the first in sorted order. An empty list
                // leaves the combo box empty with nothing selected.
                if (idSources.size() > 0) {
                    // get defaultIdsource if id Sources available
                    defaultIdSource = idSources.get(0);
                    // make sure are sorted before populating comboBox
                    Collections.sort(idSources);
                }
                sourceIDCombo.setItems(idSources);
                if (defaultIdSource != null) {
                    // set the default source
                    sourceIDCombo.setSelectedIDSources(defaultIdSource.getFullName());
                }
            }
        }
    }

    /**
     * Called when combo box item is selected. Resets the security id on the
     * event thread.
     */
    public void itemStateChanged(ItemEvent e) {
        // The reset is queued on the event thread so it runs after the current selection event has
        // finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                resetSecurityID();
            }
        });
    }

}
