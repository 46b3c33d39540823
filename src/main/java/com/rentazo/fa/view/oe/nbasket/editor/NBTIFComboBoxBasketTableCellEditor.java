/*
 * Offers time-in-force choices for a basket row. It starts from every allowed option, keeps only
 * those the row's destination supports and falls back to the full list if none remain. It then
 * puts a blank entry at the top. Incoming cell values become strings to match the string items,
 * and the selected string is returned unchanged.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.TifOEBAD;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.OEView;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class NBTIFComboBoxBasketTableCellEditor extends NBComboBoxAbstractTableCellEditor {

    public NBTIFComboBoxBasketTableCellEditor() {
        super();
    }

    public NBTIFComboBoxBasketTableCellEditor(NJComboBox combo) {
        super(combo);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    protected void updateComboBoxItems(JTable table, Object value, int row, int column) {
        // Rebuilds the list for each edit, since the destination can differ from row to row.
        setComboItems(getExpireList());
    }

    private List<String> getExpireList() {
        List<String> allowedExpires = TifOEBAD.getStringOptionsNewVector();
        // Copied so that retainAll and add change only this list, not the source options.
        List<String> expires = new ArrayList<>(allowedExpires);

        if (basketEntry != null) {

            DestinationOEBAD destinationAD = (DestinationOEBAD) basketEntry.getAttribute(BasketConstants.DESTINATION);
            OEDestinations destinations = OEServerConnection.getDestinations();
            // Filtering by destination happens only when the server connection has destinations
            // and the entry has a destination value.
            if (destinations != null) {
                OEFieldDestination destination = destinationAD.getDestinationValue();
                if (destination != null) {
                    List<String> destExpires = OEView.getExpireList(destination);
                    // Allowed [A, B, C] with destination options [A, C] leaves [A, C].
                    expires.retainAll(destExpires);
                }
            }
        }
        //if nothing is left then default to allowed expires
        if (expires == null || expires.size() == 0) {
            // An empty result, such as allowed [A, B] against destination options [C], gives back
            // [A, B].
            expires.addAll(allowedExpires);
        }

        // Blank first entry
        expires.add(0, " ");

        return expires;
    }

    /**
     * Turns the cell value into a string so it can match one of the string items.
     */
    protected Object transformValueToComboItem(Object value) {
        return transformValueToString(value);
    }

    protected Object transformComboItemToValue(Object value) {
        return value;
    }
}
