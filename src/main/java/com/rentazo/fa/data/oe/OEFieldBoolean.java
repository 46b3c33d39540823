package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * Stored as an integer value: TRUE is 1, FALSE is 0 and NONE is -1.
 */
public class OEFieldBoolean extends OEFieldLong {

	private static final long serialVersionUID = 2031017700013141008L;

	public static final int TRUE = 1;

	public static final int FALSE = 0;

	public static final int NONE = -1;

	/**
	 * Private, so subclasses that declare their own TRUE_STRING or FALSE_STRING do not change this
	 * getDisplayString. They must override it to use their own strings.
	 */
	private String TRUE_STRING = OrderEntryFieldStrings.BOOLEAN_TRUE_STRING;

	private String FALSE_STRING = OrderEntryFieldStrings.BOOLEAN_FALSE_STRING;

	protected String returnValue = "";

	/**
	 * Default ctor that is <b>not</b> part of the public API.
	 * <p>
	 * Subclasses use this to get a field partially initialized, then override with the
	 * necessary values.
	 */
	protected OEFieldBoolean() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 * 
	 * @param field
	 */
	public OEFieldBoolean(OEField field) {
		super(field);
	}

	/**
	 * @param fieldID
	 * @param bool
	 */
	public OEFieldBoolean(int fieldID, boolean bool) {
		super(fieldID, (bool == true ? OEFieldBoolean.TRUE : OEFieldBoolean.FALSE));
	}

	/**
	 * @param fieldID
	 * @param data
	 */
	public OEFieldBoolean(int fieldID, byte[] data) {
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
	public OEFieldBoolean(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * Get a user friendly display string.
	 */
	@Override
	public String getDisplayString() {
		// Any value other than 1, including NONE (-1), displays as FALSE_STRING.
		return (OEFieldBoolean.TRUE == this.getInteger() ? TRUE_STRING : FALSE_STRING);
	}

	/**
	 * Get the boolean value represented by this field.
	 * 
	 * @return The boolean value.
	 */
	public boolean getBoolean() {
		// Likewise, NONE (-1) and every value other than 1 read as false.
		if (OEFieldBoolean.TRUE == this.getInteger()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set the field's boolean value.
	 * 
	 * @param bool
	 *            The boolean value to set.
	 */
	public void setBoolean(boolean bool) {
		int i = (bool == true ? OEFieldBoolean.TRUE : OEFieldBoolean.FALSE);
		this.setInteger(i);
	}
}
