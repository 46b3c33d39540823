/*
 * Offers the urgency choices from OETargetUrgencyData in a combo box and converts between their
 * display names and wire values, treating an empty selection as no urgency.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.view.common.ui.NJComboBox;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class UrgencyComboBox extends NJComboBox<String> {
    private Vector currentItemsVector = null;
	public void resetItems() {
		this.currentItemsVector = OETargetUrgencyData.getItems();
		// Each reset installs a fresh model over the item vector fetched now, then reapplies the
		// default.
		this.setModel(new DefaultComboBoxModel(this.currentItemsVector));
		this.resetDefaultSelection();
	}

	public void resetDefaultSelection() {
	if (this.getItemCount() > 0) {
            // Index 0 is chosen first, so something stays selected if the box rejects a default
            // name that is not among the items.
            setSelectedIndex(0);
            setSelectedItem(OETargetUrgencyData.getDefaultItemDisplayName());
	} else {
            setSelectedIndex(-1);
	}
	}

	public UrgencyComboBox() {
		resetItems();
        setName("field.drUrgency");
	}
	
	public String getUrgency() {
		String urgency = (String)this.getSelectedItem();
		if (urgency != null && urgency.length() == 0)
			urgency = null;
		return urgency;
	}
	public String getSelectedWireValue() {
		String s = getUrgency();
		return OETargetUrgencyData.getWireValue(s);
	}
	public boolean containsValue(String destDisplayValue) {
		return OETargetUrgencyData.containsDisplayValue(destDisplayValue);
	}
	public static String getDisplayValue(String wireValue) {
		return OETargetUrgencyData.getDisplayValue(wireValue);
	}
	public static String getWireValue(String displayValue) {
		return OETargetUrgencyData.getWireValue(displayValue);
	}
}
