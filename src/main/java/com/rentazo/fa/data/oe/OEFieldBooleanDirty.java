package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * Instance of a OEFieldBoolean (long) field that assesses its "dirty" status by whether
 * the long value is 1 (dirty) or not.
 *
 */
public class OEFieldBooleanDirty extends OEFieldBoolean {

	/**
	 * These shadow the parent's private strings and are seen only by this class's
	 * getDisplayString, so a clean field shows an empty string.
	 */
	private String TRUE_STRING = OrderEntryFieldStrings.BOOLEAN_TRUE_STRING;

	private String FALSE_STRING = OrderEntryFieldStrings.EMPTY_STRING;

	/**
	 * Default Ctor that is <b>not</b> part of the public API.
	 * <p>
	 * Subclasses use this to get a field partially intialized, then override with the
	 * necessary values.
	 */
	protected OEFieldBooleanDirty() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 * 
	 * @param field
	 */
	public OEFieldBooleanDirty(OEField field) {
		super(field);
	}

	/**
	 * @param fieldID
	 * @param bool
	 */
	public OEFieldBooleanDirty(int fieldID, boolean bool) {
		super(fieldID, bool);
	}

	/**
	 * @param fieldID
	 * @param data
	 */
	public OEFieldBooleanDirty(int fieldID, byte[] data) {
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
	public OEFieldBooleanDirty(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * Returns the true string if the value is 1, and an empty string otherwise.
	 */
	@Override
	public String getDisplayString() {
		// Any value other than 1, including -1, shows the empty string. The result is also left in
		// the inherited returnValue.
		if (OEFieldBoolean.TRUE == this.getInteger()) {
			returnValue = TRUE_STRING;
		} else {
			returnValue = FALSE_STRING;
		}
		return returnValue;
	}

	/**
	 * Return the "dirty" status of the field: dirty when the value is 1.
	 * 
	 * @return The dirty status.
	 */
	public boolean isDirty() {
		// Same test as getBoolean: only 1 counts as dirty, so 0 and -1 are both clean.
		if (this.getInteger() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/** 
	 * Set the "dirty" status of the field. 
	 * 
	 * @param value 
	 * 			true stores 1, false stores 0
	*/
	 
	public void setDirty(boolean value) {
		if (value) {
			setInteger(OEFieldBoolean.TRUE);
		} else {
			setInteger(OEFieldBoolean.FALSE);
		}
	}
}
