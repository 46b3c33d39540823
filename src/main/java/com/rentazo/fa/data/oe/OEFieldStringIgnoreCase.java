/*
 * Keeps a string field's value as stored and shown, but every comparison inherited from the string
 * field compares upper-cased copies, so "abc" and "ABC" are equal.
 */
package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * A string field whose comparisons ignore case.
 */
public class OEFieldStringIgnoreCase extends OEFieldString {

	private static final long serialVersionUID = -4213541934370914725L;

	protected OEFieldStringIgnoreCase() {
		super();
	}

	public OEFieldStringIgnoreCase(OEField field) {
		super(field);
	}

	public OEFieldStringIgnoreCase(int id, String str) {
		super(id, str);
	}

	public OEFieldStringIgnoreCase(int id, byte[] str) {
		super(id, str);
	}

	public OEFieldStringIgnoreCase(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	@Override
	protected String getStringForSorting() {
		// Locale.ROOT keeps the upper-casing the same whatever the default locale is.
		return getString().toUpperCase(Locale.ROOT);
	}
}
