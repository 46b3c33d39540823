package com.rentazo.fa.data.oe;

import com.rentazo.util.Debug;

import java.nio.ByteBuffer;

/**
 * This class wrappers a field of data.
 * 
 */
public class OEFieldData extends OEField {
	/**
	 * Default ctor that is <b>not</b> part of the public API.
	 * <p>
	 * Subclasses use this to get a field partially intialized, then override with the
	 * necessary values.
	 */
	protected OEFieldData() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 * 
	 * @param field
	 */
	public OEFieldData(OEField field) {
		super(field);
	}

	/**
	 * @param fieldID
	 */
	public OEFieldData(int fieldID) {
		super(fieldID);
	}

	/**
	 * Constructor.
	 * 
	 * @param fieldID
	 *            Field ID to assign to the field.
	 * @param data
	 *            Data to assign to the field.
	 */
	public OEFieldData(int fieldID, byte[] data) {
		super(fieldID, data);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param fieldID
	 *            Field ID to assign to the field.
	 * @param data
	 *            Data to assign to the field.
	 * @param dataLen
	 *            The number of bytes of the data to use as the value.
	 */
	public OEFieldData(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * Returns the formatted string of bytes contained by this field.
	 */
	@Override
	public String getDisplayString() {
		// Null data displays as an empty string. Otherwise the whole array from offset 0 is
		// formatted, so an empty array is passed with length 0.
		if (this.data != null) {
			return Debug.calcByteString(this.data, 0, this.data.length, 32);
		}
		return "";
	}
}
