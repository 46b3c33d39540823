package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * Whether an option order opens (0) or closes (1) a position (field 376).
 */
public class OEFieldOptionOpenClosed extends OEFieldEnumeration {

	private static final long serialVersionUID = 2994416716745183407L;

	public static final int OPEN = 0;
	public static final int CLOSE = 1;

	protected OEFieldOptionOpenClosed() {
		super();
	}

	public OEFieldOptionOpenClosed(OEField field) {
		super(field);
	}

	public OEFieldOptionOpenClosed(int fieldID, int number) {
		super(fieldID, number);
	}

	public OEFieldOptionOpenClosed(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldOptionOpenClosed(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	public boolean isOpen() {
		return getInteger() == OPEN;
	}

	public boolean isClose() {
		return getInteger() == CLOSE;
	}

	@Override
	public String getDisplayString() {
		return getDisplayString(getInteger());
	}

	/**
	 * @param value 0 or 1
	 * @return the open or close text, "" for any other value
	 */
	public static String getDisplayString(int value) {
		switch (value) {
		case OPEN:
			return OrderEntryFieldStrings.ENUM_OPEN_STRING;
		case CLOSE:
			return OrderEntryFieldStrings.ENUM_CLOSE_STRING;
		default:
			return OrderEntryFieldStrings.EMPTY_STRING;
		}
	}

	/**
	 * @param text open, opened, close or closed, in any case
	 * @return the value for the text
	 * @throws IllegalArgumentException for any other text
	 */
	public static int getType(String text) {
		if (OrderEntryFieldStrings.ENUM_OPEN_STRING.equalsIgnoreCase(text)
				|| OrderEntryFieldStrings.ENUM_OPENED_STRING.equalsIgnoreCase(text)) {
			return OPEN;
		}
		if (OrderEntryFieldStrings.ENUM_CLOSE_STRING.equalsIgnoreCase(text)
				|| OrderEntryFieldStrings.ENUM_CLOSED_STRING.equalsIgnoreCase(text)) {
			return CLOSE;
		}
		throw new IllegalArgumentException("not an open/close value: " + text);
	}
}
