package com.rentazo.fa.view.oe.consolidator.confirm.models;

/**
 * Holds the mode, step and value of a modification. A new instance has mode 0, so isModifyQuantity
 * reports true until setMode is called.
 */
public class OrderModificationModel {
	// ========== Constants ============================================================================================
	/** By quantity step mode constant: shares */
	public static final int MODIFY_SHARES = 0;

	/** By quantity step mode constant: percent */
	public static final int MODIFY_PERCENT = 1;

	/** By quantity step mode constant: tick */
	public static final int MODIFY_TICK = 2;

	/** By quantity step mode constant: basis points */
	public static final int MODIFY_BPS = 3;

	/** Modification mode constant: quantity */
	public static final int MODIFY_BY_QUANTITY_MODE = 0;

	/** Modification mode constant: price */
	public static final int MODIFY_BY_PRICE_MODE = 1;

	// ========== Fields ===============================================================================================
	private int mode;
	/**
	 * Step is a double, and the isModifyBy* checks compare it exactly against the constants 0 to
	 * 3. For example, 1.0 matches percent, while 1.5 matches none of them.
	 */
	private double step;
	private double value;

	// ========== Methods ==============================================================================================
	/** Returns the modification mode
	 * @return int */
	public int getMode() {
		return mode;
	}

	public void setMode(final int mode) {
		this.mode = mode;
	}

	/** Returns the modification step (increment/decrement) amount
	 * @return double */
	public double getStep() {
		return step;
	}

	public void setStep(final double step) {
		this.step = step;
	}

	public double getValue() {
		return value;
	}

	public void setValue(final double value) {
		this.value = value;
	}

	public boolean isModifyQuantity() {
		return getMode() == MODIFY_BY_QUANTITY_MODE;
	}

	public boolean isModifyPrice() {
		return getMode() == MODIFY_BY_PRICE_MODE;
	}

	public boolean isModifyByPercent() {
		return getStep() == MODIFY_PERCENT;
	}

	public boolean isModifyByShares() {
		return getStep() == MODIFY_SHARES;
	}

	public boolean isModifyByTick() {
		return getStep() == MODIFY_TICK;
	}

	public boolean isModifyByBps() {
		return getStep() == MODIFY_BPS;
	}
}
