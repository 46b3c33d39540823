/*
 * Wraps an OptionData for a combo box, which shows the option's display symbol string via
 * toString.
 */
package com.rentazo.fa.view.oe.options;

import com.rentazo.fa.data.oc.OptionData;

public class OptionSymbolComboBoxItem {
	public OptionData optionData;
	public OptionSymbolComboBoxItem(OptionData optionData) {
		this.optionData = optionData;
	}
	@Override
	public String toString() {
		return optionData.getDisplaySymbolString();
	}
}
