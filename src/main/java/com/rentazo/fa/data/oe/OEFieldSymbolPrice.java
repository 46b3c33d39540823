/*
 * Packs a price and a symbol into one field: eight price bytes, then the symbol's UTF-8 bytes and
 * a zero terminator. encode builds that layout, and the getters read it back.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A symbol with a price (field 504): the price as 8 bytes, then the zero terminated symbol.
 */
public class OEFieldSymbolPrice extends OEField {

	private static final long serialVersionUID = 712519606283717440L;

	public OEFieldSymbolPrice(OEField field) {
		super(field);
	}

	public OEFieldSymbolPrice(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldSymbolPrice(int fieldID, ByteBuffer buffer, int dataLen) {
		super(fieldID, buffer, dataLen);
	}

	/**
	 * @param fieldID field id
	 * @param symbol the symbol
	 * @param price its price
	 */
	public OEFieldSymbolPrice(int fieldID, String symbol, double price) {
		super(fieldID, encode(symbol, price));
	}

	private static byte[] encode(String symbol, double price) {
		final byte[] symbolBytes = symbol.getBytes(StandardCharsets.UTF_8);
		// For "AB" the array is 8 + 2 + 1 = 11 bytes; the last byte stays zero from array creation
		// and ends the symbol.
		final byte[] bytes = new byte[8 + symbolBytes.length + 1];
		System.arraycopy(OEFieldDouble.doubleToByte(price), 0, bytes, 0, 8);
		System.arraycopy(symbolBytes, 0, bytes, 8, symbolBytes.length);
		return bytes;
	}

	public double getPrice() {
		return OEFieldDouble.getDouble(data);
	}

	public String getSymbol() {
		// Eight bytes or fewer hold no symbol, so this returns empty rather than reading past the
		// price.
		if (data == null || data.length <= 8) {
			return "";
		}
		return Util.createStringFromBytes(data, 8, StandardCharsets.UTF_8.name());
	}

	@Override
	public String getDisplayString() {
		return getSymbol() + " " + OEFieldDouble.formatDouble(getPrice());
	}
}
