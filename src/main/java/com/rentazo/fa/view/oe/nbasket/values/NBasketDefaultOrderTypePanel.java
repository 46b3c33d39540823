/*
 * Builds a checkbox-gated combo box of order types that shows a default for one or many basket
 * entries and writes the chosen type back to an entry. setDefault reads the entries' current order
 * type and selects it, falling back to a blank first item, while setSelected and the checkbox
 * listener keep the combo enabled only while the checkbox is ticked. updateOrderType applies the
 * selection only if it matches an order type that OEView lists for the entry's destination and
 * symbol, and then refreshes the entry's pricing fields.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.NBasketEntryUtil;
import com.rentazo.fa.data.oe.basket.OrderTypeOEBAD;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.OEView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Thus class creates the  panel used to select a default order 
 * type for a group of selected rows in the Basket appliacation
 **/
public class NBasketDefaultOrderTypePanel extends NPanel implements ActionListener {

	// the check box used when open the basket set defaults dialog 
	private final JCheckBox orderTypeCheckBox = new JCheckBox("Order Type", true);

	// the drop down box with all the possible order types
	private JComboBox<String> orderTypeComboBox;

	// used for layout
	private CellConstraints cell = new CellConstraints();

	/**
	 * Constructor used to initialize the panel
	 **/
	public NBasketDefaultOrderTypePanel() {
		init();
	}

	private void init() {
		populateComboBox();

		// Sizes the combo from a ten-character prototype string, so its width does not depend on
		// the longest order type name.
		orderTypeComboBox.setPrototypeDisplayValue("mmmmmmmmmm");

		FormLayout layout = new FormLayout("left:default", "pref");

		setLayout(layout);

		add(orderTypeComboBox, cell.xy(1, 1));

		orderTypeCheckBox.addActionListener(this);
	}

	private void populateComboBox() {
		orderTypeComboBox = new NJComboBox<String>(OrderTypeOEBAD.getStringNewOptions());
		// The blank item at index 0 stands for no common default; setComboBox falls back to it
		// when the entries give no order type.
		orderTypeComboBox.insertItemAt(" ", 0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == orderTypeCheckBox) {
			// By the time the action fires the checkbox already holds its new state, so the
			// combo's enabled state follows the tick.
			orderTypeComboBox.setEnabled(isSelected());
		}
	}

	public boolean isSelected() {
		return orderTypeCheckBox.isSelected();
	}

	public void setSelected(boolean isSelectAll) {
		orderTypeCheckBox.setSelected(isSelectAll);
		orderTypeComboBox.setEnabled(isSelectAll);
	}

	public JCheckBox getCheckBox() {
		return orderTypeCheckBox;
	}

	public String getSelectedOrderType() {
		return (String)orderTypeComboBox.getSelectedItem();
	}

	/**
	 * Returns null when the server has no destinations, the entry has no destination or symbol
	 * data, or no listed order type matches; for example, a selection of "Limit" matches a display
	 * string of "LIMIT" because the comparison ignores case.
	 */
	private String getOrderType(BasketEntry entry) {
		String selectedOrderType = getSelectedOrderType();
		String orderType = null;

		DestinationOEBAD destinationAD = (DestinationOEBAD)entry.getAttribute(BasketConstants.DESTINATION);
		OEDestinations destinations = OEServerConnection.getDestinations();

		if (destinations != null) {
			OEFieldDestination destination = destinationAD.getDestinationValue();
			SymbolData symbolData = entry.getSymbolDataNoWait();

			if (destination == null || symbolData == null) {
				return orderType;
			} else {
				List<OEFieldOrderType> orderTypesList = OEView.getOrderTypeList(destination, symbolData, true);
				Iterator<OEFieldOrderType> iterator = orderTypesList.iterator();
				while (iterator.hasNext()) {
					OEFieldOrderType fieldOrderType = iterator.next();
					if (fieldOrderType.getDisplayString().equalsIgnoreCase(selectedOrderType)) {
						// /this is a valid order type for this destination and symbol
						// use it
						orderType = selectedOrderType;
						break;
					}
				}
			}
		}
		return orderType;
	}

	public boolean updateOrderType(BasketEntry basketEntry) {

		String orderType = getOrderType(basketEntry);
		boolean isChanged = true;

		// A null order type leaves the entry untouched and returns false so the caller can tell
		// the value was not applied.
		if (orderType != null) {

			OrderTypeOEBAD orderTypeOEBAD = (OrderTypeOEBAD)basketEntry.getAttribute(BasketConstants.ORDER_TYPE);
			orderTypeOEBAD.setValue(orderType);

			// update the pricing fields for the new order type
			NBasketEntryUtil.updatePricingFieldsFromOrderType(basketEntry);
			// Runs after the pricing fields have been rebuilt from the new order type, so the
			// legacy fields are copied from the updated values.
			NBasketEntryUtil.updateLegacyPricingFieldsWithNew(basketEntry, false);
		} else {
			isChanged = false;
		}
		return isChanged;
	}

	public void setDefault(BasketEntry entry) {
		String orderType = NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.ORDER_TYPE);
		setComboBox(orderType);
	}

	public void setDefault(BasketEntryList entryList) {
		String account = NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.ORDER_TYPE);
		setComboBox(account);
	}

	private void setComboBox(String orderType) {
		if (orderType != null) {
			orderTypeComboBox.setSelectedItem(orderType);
		} else {
			orderTypeComboBox.setSelectedIndex(0);
		}

		// Re-applies the enabled state because a default may be loaded after the checkbox has
		// changed.
		orderTypeComboBox.setEnabled(isSelected());
	}
}
