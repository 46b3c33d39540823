package com.rentazo.fa.view.oe.renderers;

public class StrategyExecutionPriceOETableCellRenderer extends BaseCurrencyPriceOETableCellRenderer {

	// marks this renderer as the strategy execution price renderer before formatting
	protected String getPriceString(Object inValue) {
		strategyExecutionPriceRenderer = true;
		// The flag is set before delegating, so the base formatter sees it even on the first call.
		return super.getPriceString(inValue);
	}
}
