package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * An alternate id of an order's symbol (field 571, repeated per symbology). The value is a piped
 * symbology string, as SymbologyInfo reads it: the symbology source (e.g. "S" for Sedol, "BLT"
 * for Bloomberg), '|', the symbol in that symbology, and optionally '|' and the symbol type,
 * exchange, center and country (the hard to borrow lists send their symbols this way, exchange
 * included). A value without a '|' is a symbol alone.
 */
public class OEFieldSymbolAltId extends OEFieldString {

	private static final long serialVersionUID = 4126391770838853547L;

	public static final int FIELD_ID = 571;

	private static final char SEPARATOR = '|';

	public OEFieldSymbolAltId(OEField field) {
		super(field);
	}

	/**
	 * @param sourceID symbology source
	 * @param symbol symbol in that symbology
	 */
	public OEFieldSymbolAltId(String sourceID, String symbol) {
		super(FIELD_ID, sourceID + SEPARATOR + symbol);
	}

	public OEFieldSymbolAltId(int id, byte[] data) {
		super(id, data);
	}

	public OEFieldSymbolAltId(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/** @return the symbology source, "" when there is none */
	public String getSourceID() {
		final String value = getString();
		final int separator = value.indexOf(SEPARATOR);
		return separator < 0 ? "" : value.substring(0, separator);
	}

	/** @return the symbol in the source's symbology (the second element of the piped string) */
	public String getSymbol() {
		final String value = getString();
		final int start = value.indexOf(SEPARATOR) + 1;
		final int end = value.indexOf(SEPARATOR, start);
		return end < 0 ? value.substring(start) : value.substring(start, end);
	}

	@Override
	public String getDisplayString() {
		return getSymbol();
	}

	/**
	 * @param columnFieldID id of an alternate id display column (szOE_AltID_...)
	 * @return the symbology source shown by that column, or null for any other id
	 */
	public static String mapSourceID(int columnFieldID) {
		switch (columnFieldID) {
		case 65440:
			return "T";
		case 65441:
			return "S";
		case 65442:
			return "GLA";
		case 65443:
			return "P";
		case 65444:
			return "R";
		case 65445:
			return "I";
		case 65455:
			return "BLT";
		case 64790:
			return "BGID";
		default:
			return null;
		}
	}
}
