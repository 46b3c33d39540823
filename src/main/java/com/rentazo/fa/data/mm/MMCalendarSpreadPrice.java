package com.rentazo.fa.data.mm;

/**
 * One price of a calendar spread worked out from its legs: an implied price, or the calculated
 * best of the implied and the exchange's own price, with its quantity and side.
 */
public class MMCalendarSpreadPrice {

	private final boolean isBid;
	private final double price;
	private final long quantity;
	private final boolean isCalculated;

	public MMCalendarSpreadPrice(boolean isBid, double price, long quantity, boolean isCalculated) {
		this.isBid = isBid;
		this.price = price;
		this.quantity = quantity;
		this.isCalculated = isCalculated;
	}

	public boolean isBid() {
		return isBid;
	}

	public double getPrice() {
		return price;
	}

	public long getQuantity() {
		return quantity;
	}

	/**
	 * @return true for the calculated best price, false for the implied price
	 */
	public boolean isCalculated() {
		return isCalculated;
	}

	@Override
	public String toString() {
		return (isBid ? "bid " : "ask ") + (isCalculated ? "calculated " : "implied ") + quantity + " @ " + price;
	}
}
