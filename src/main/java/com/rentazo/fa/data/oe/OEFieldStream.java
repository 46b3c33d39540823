package com.rentazo.fa.data.oe;

/**
 * A source of serialized fields: each read takes one field (length, id and data) off the stream.
 */
public interface OEFieldStream {

	/**
	 * @return the next field, or null when no complete field is left
	 */
	OEField readField();

	/**
	 * @return how many bytes have been read so far
	 */
	int getReadPosition();
}
