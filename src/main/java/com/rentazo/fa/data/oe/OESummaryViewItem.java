package com.rentazo.fa.data.oe;

/**
 * A value of a summary header: its header text and the field that holds and formats the value,
 * keyed by the field's id.
 */
public class OESummaryViewItem {

	private final String headerText;

	private final OEField field;

	/**
	 * @param headerText the text shown for the value
	 * @param field an empty field of the value's id and type
	 */
	public OESummaryViewItem(String headerText, OEField field) {
		this.headerText = headerText;
		this.field = field;
	}

	/** @return the id of the value's field */
	public int getMessageInfoID() {
		return field.getID();
	}

	@Override
	public String toString() {
		return headerText;
	}

	/**
	 * The column choosers keep a summary value as its header text, and take the value out of
	 * their lists by this item: it matches an item or a text of the same header text.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && headerText.equals(o.toString());
	}

	@Override
	public int hashCode() {
		return headerText.hashCode();
	}
}
