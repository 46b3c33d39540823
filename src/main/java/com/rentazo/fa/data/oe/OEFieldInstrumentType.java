/*
 * Holds an order's instrument type as an integer field, with a constructor that sets the id to
 * 1344 and a display that ignores the shared long-field number format.
 */
package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * The instrument type of an order's symbol (field 1344).
 */
public class OEFieldInstrumentType extends OEFieldLong {

	private static final long serialVersionUID = 6670312049848117224L;

	public static final int FIELD_ID = 1344;

	public OEFieldInstrumentType(OEField field) {
		super(field);
	}

	/** @param instrumentType the instrument type */
	public OEFieldInstrumentType(int instrumentType) {
		super(FIELD_ID, instrumentType);
	}

	public OEFieldInstrumentType(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldInstrumentType(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	@Override
	public String getDisplayString() {
		// Shown as a plain int with no grouping separators; empty data shows "" rather than the 0
		// that byteToInt would return.
		return (data == null || data.length == 0) ? "" : String.valueOf(getInteger());
	}
}
