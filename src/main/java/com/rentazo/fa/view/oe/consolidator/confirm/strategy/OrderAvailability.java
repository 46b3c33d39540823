/*
 * Filters order rows on two flags: a row's checked state must equal keepChecked, and the row must
 * be enabled unless keepDisabled is set. Both flags start false, so by default only unchecked,
 * enabled rows are available.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.strategy;

import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;

public class OrderAvailability {
	private boolean keepChecked;
	private boolean keepDisabled;

	public OrderAvailability() {
		setKeepChecked(false);
		setKeepDisabled(false);
	}

	public boolean isKeepChecked() {
		return keepChecked;
	}

	public void setKeepChecked(boolean checked) {
		keepChecked = checked;
	}

	public boolean isKeepDisabled() {
		return keepDisabled;
	}

	public void setKeepDisabled(boolean disabled) {
		keepDisabled = disabled;
	}

	/**
	 * Both tests must pass, so with keepChecked true and keepDisabled false a checked but disabled
	 * row is rejected.
	 */
	public boolean isAvailable(OrderConfirmRow data) {
		boolean acceptChecked = isAvailableOnCheckedState(data);
		boolean acceptEnabled = isAvailableOnEnabledState(data);
		return acceptChecked && acceptEnabled;
	}

	/** Accepts checked rows when keepChecked is set, otherwise unchecked rows */
	private boolean isAvailableOnCheckedState(OrderConfirmRow data) {
		boolean checked = data.isChecked();
		return keepChecked ? checked : !checked;
	}

	private boolean isAvailableOnEnabledState(OrderConfirmRow data) {
		boolean enabled = data.isEnabled();
		return keepDisabled ? true : enabled;
	}

}
