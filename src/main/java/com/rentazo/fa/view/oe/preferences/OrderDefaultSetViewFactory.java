/*
 * Declares a factory that builds an OrderDefaultSetView from the order entry defaults and one
 * default set.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

public interface OrderDefaultSetViewFactory {
	public OrderDefaultSetView newOrderDefaultSetView(final OrderEntryDefaults orderDefaults, final OrderDefaultSet defaultSet);
	/**
	 * Variant of the first method that also takes an int security type.
	 */
	public OrderDefaultSetView newOrderDefaultSetView(final OrderEntryDefaults orderDefaults, final OrderDefaultSet defaultSet, final int securityType);
}
