package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * Adds no behaviour to OEFieldData, so its display string is the formatted byte string from
 * OEFieldData, not a numeric value.
 */
public class OEFieldBigInteger extends OEFieldData {
	/**
	 * Default Ctor that is <b>not</b> part of the public API.
	 * <p>
	 * Subclasses use this to get a field partially intialized, then override with the
	 * necessary values.
	 */
	protected OEFieldBigInteger() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 * 
	 * @param field
	 */
	public OEFieldBigInteger(OEField field) {
		super(field);
	}

	/**
	 * @param fieldID
	 */
	public OEFieldBigInteger(int fieldID) {
		super(fieldID);
	}
	
	/**
	 * @param fieldID
	 * @param data
	 */
	public OEFieldBigInteger(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	/**
	 * Constructor.
	 * 
	 * @param fieldID
	 *            - the field id.
	 * @param data
	 *            - the data.
	 * @param dataLen
	 *            - the number of bytes that represents the data value.
	 */
	public OEFieldBigInteger(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}
}
