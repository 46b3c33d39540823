package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * The field count that leads every serialized message (field id 1, iOE_NUM_FIELDS). It counts the
 * type field and itself as well as the data fields.
 */
public class OEFieldNumFields extends OEFieldLong {

	private static final long serialVersionUID = -7014375297730134196L;

	/** @param numFields the count */
	public OEFieldNumFields(int numFields) {
		super(1, numFields);
	}

	public OEFieldNumFields(OEField field) {
		super(field);
	}

	public OEFieldNumFields(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldNumFields(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/** @return the count */
	public synchronized int get() {
		return getInteger();
	}

	/** @param numFields the new count */
	public synchronized void set(int numFields) {
		setInteger(numFields);
	}

	/** adds one to the count */
	public synchronized void inc() {
		setInteger(getInteger() + 1);
	}

	/** takes one from the count */
	public synchronized void dec() {
		setInteger(getInteger() - 1);
	}
}
