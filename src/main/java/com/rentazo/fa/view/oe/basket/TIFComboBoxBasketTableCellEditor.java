/*
 * A combo box cell editor for time-in-force values whose choices depend on the row's destination.
 * Each time editing starts, it takes the row's basket entry and reads its destination attribute.
 * When server destinations are loaded and that destination has a value, the box items are replaced
 * with the destination's expire list, sorted in natural String order. Otherwise the items set up
 * by the superclass remain.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.view.oe.OEView;

import java.awt.Component;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;

public class TIFComboBoxBasketTableCellEditor extends ComboBoxBasketTableCellEditor {
	public TIFComboBoxBasketTableCellEditor() {
	}

	public TIFComboBoxBasketTableCellEditor(String options[]) {
		super(options);
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
																							 boolean isSelected, int row, int column) {
		// The superclass call comes first, so the component returned is the same combo box that is
		// refilled below.
		Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		BasketEntry basketEntry = findBasketEntry(row);

		if (basketEntry != null) {
			DestinationOEBAD destinationAD =
							( DestinationOEBAD ) basketEntry.getAttribute(BasketConstants.DESTINATION);
			OEDestinations destinations = OEServerConnection.getDestinations();

			if (destinations != null) {
				OEFieldDestination destination = destinationAD.getDestinationValue();

				if (destination != null) {
					populateComboBox(destination);
				}
			}
		}

		return comp;
	}

	// fills the combo box with the sorted TIF values of the destination
	protected void populateComboBox(OEFieldDestination destination) {
		Vector<String> expireList = OEView.getExpireList(destination);
		JComboBox comboBox = ( JComboBox ) getComponent();

		// Sorts the returned vector in place before it is copied into the box.
		Collections.sort(expireList);

		// Clears the box; setOptions clears it again before adding items.
		comboBox.removeAllItems();
		setOptions(expireList);
	}

	protected void setOptions(Vector<String> options) {
		// A null list leaves the current items unchanged.
		if (options != null) {
			JComboBox comboBox = ( JComboBox ) getComponent();

			comboBox.removeAllItems();

			for (int i = 0; i < options.size(); i++) {
				comboBox.addItem(options.elementAt(i));
			}
		}
	}
}
