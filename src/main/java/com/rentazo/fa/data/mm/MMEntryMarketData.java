package com.rentazo.fa.data.mm;

/**
 * A montage row for a price of the symbol itself (last, open, high, low...), shown among the
 * depth entries at its price. The row is labelled by the field's name and keyed by its field id.
 */
public class MMEntryMarketData extends MMEntry {

	/** set once the grouper has given the row its place in the montage */
	private boolean isPlaced;

	public MMEntryMarketData(String label) {
		setID(label);
		setClippable(false);
	}

	public void setAggrNum(int fieldID) {
		this.aggrNum = Integer.valueOf(fieldID);
	}

	public boolean getIsPlaced() {
		return isPlaced;
	}

	public void setIsPlaced(boolean isPlaced) {
		this.isPlaced = isPlaced;
	}

	/**
	 * A price row is never removed by its size.
	 */
	@Override
	public boolean isRemoveRequest() {
		return false;
	}
}
