package com.rentazo.fa.view.oe.renderers;

public class StrategyCurrencyPriceOETableCellRenderer extends BaseCurrencyPriceOETableCellRenderer {

	// marks this renderer as the strategy currency price renderer before formatting
	protected String getPriceString(Object inValue) {
		strategyCurrencyPriceRenderer = true;
		// The flag is set before delegating, so the base formatter sees it even on the first call.
		return super.getPriceString(inValue);
	}
}
