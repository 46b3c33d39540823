package com.rentazo.fa.data.oe;

/**
 * Turns a field of a message into the text shown for it.
 */
public interface OEFieldDisplayHelper {

	/**
	 * @param sourceMessage the message the field belongs to
	 * @param field the field, may be null
	 * @return the text to show
	 */
	String getDisplayString(OrderMessage sourceMessage, OEField field);
}
