package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * A strategy group (field 368): its name, '~', and its id, e.g. "None~0". Shown by name.
 */
public class OEFieldStrategyGroup extends OEFieldString {

	private static final long serialVersionUID = -5838426101637441916L;

	private static final char SEPARATOR = '~';

	public OEFieldStrategyGroup(OEField field) {
		super(field);
	}

	public OEFieldStrategyGroup(int id, String str) {
		super(id, str);
	}

	public OEFieldStrategyGroup(int id, byte[] data) {
		super(id, data);
	}

	public OEFieldStrategyGroup(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/** @return the group id, 0 when the value holds none */
	public int getStrategyID() {
		final String value = getString();
		final int separator = value.lastIndexOf(SEPARATOR);
		try {
			return separator < 0 ? 0 : Integer.parseInt(value.substring(separator + 1).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String getDisplayString() {
		final String value = getString();
		final int separator = value.lastIndexOf(SEPARATOR);
		return separator < 0 ? value : value.substring(0, separator);
	}
}
