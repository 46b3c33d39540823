/*
 * Hands out FX order default set views through one lazily created factory: the holder class is
 * initialized only on the first getInstance call, so the instance is created once without locking.
 * Each call builds a new view, and the security type argument is ignored.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

public class FXOrderDefaultSetViewFactory implements OrderDefaultSetViewFactory {

	private static final class LazyInitializationHolder {
		private static final FXOrderDefaultSetViewFactory singleton = new FXOrderDefaultSetViewFactory();
	}

	public static FXOrderDefaultSetViewFactory getInstance() {
		return LazyInitializationHolder.singleton;
	}

	private FXOrderDefaultSetViewFactory(){
		// Singleton
	}

	@Override
	public OrderDefaultSetView newOrderDefaultSetView(OrderEntryDefaults defaults, OrderDefaultSet defaultSet) {
		return new FXOrderDefaultSetView(defaults, defaultSet);
	}

	@Override
	public OrderDefaultSetView newOrderDefaultSetView(OrderEntryDefaults defaults, OrderDefaultSet defaultSet, int securityType) {
		return new FXOrderDefaultSetView(defaults, defaultSet);
	}

}
