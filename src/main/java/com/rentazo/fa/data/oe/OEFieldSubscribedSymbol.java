/*
 * Stores a symbol's subscribe string as a plain string field and changes only how it is shown: the
 * display text comes from parsing the string with SymbologyInfo.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.event.SymbologyInfo;

import java.nio.ByteBuffer;

/**
 * The subscribe string of an order's symbol (fields 570, 787), shown as the symbol it names.
 */
public class OEFieldSubscribedSymbol extends OEFieldString {

	private static final long serialVersionUID = -2911346207815236020L;

	public OEFieldSubscribedSymbol(OEField field) {
		super(field);
	}

	public OEFieldSubscribedSymbol(int id, String subscribeString) {
		super(id, subscribeString);
	}

	public OEFieldSubscribedSymbol(int id, byte[] data) {
		super(id, data);
	}

	public OEFieldSubscribedSymbol(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	@Override
	public String getDisplayString() {
		final String subscribeString = getString();
		// A field without data reads as an empty string, which is returned as it is instead of
		// being parsed.
		if (subscribeString.isEmpty()) {
			return subscribeString;
		}
		return new SymbologyInfo(subscribeString).getDisplayString();
	}
}
