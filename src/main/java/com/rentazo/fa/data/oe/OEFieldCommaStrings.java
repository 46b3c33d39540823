package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class OEFieldCommaStrings extends OEFieldString {
	/**
	 * StringTokenizer treats each character as a separate delimiter, so both commas and NUL
	 * characters split the value. The field is public and per instance.
	 */
	public String DELIMITER = ",\0";

	/**
	 * Default Ctor that is <b>not</b> part of the public API.
	 * <p>
	 * Subclasses use this to get a field partially initialized, then override with the
	 * necessary values.
	 */
	protected OEFieldCommaStrings() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 * 
	 * @param field
	 */
	public OEFieldCommaStrings(OEField field) {
		super(field);
	}

	public OEFieldCommaStrings(int id, byte[] str) {
		super(id, str);
	}

	public OEFieldCommaStrings(int id, String str) {
		super(id, str);
	}

	/**
	 * Constructor.
	 * 
	 * @param fieldID
	 *            - the field id.
	 * @param data
	 *            - the data.
	 * @param dataLen
	 *            - the length of the data.
	 */
	public OEFieldCommaStrings(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * Parses the comma delimited string into its sub elements and returns them in an
	 * enumeration of string objects.
	 */
	public Enumeration<String> parseField() {
		return this.parseFieldVector().elements();
	}

	/**
	 * Parses the comma delimited string into its sub elements and returns them in vector
	 * of string objects.
	 */
	public Vector<String> parseFieldVector() {
		Vector<String> items = new Vector<String>();

		// Decodes the bytes with the platform default charset.
		String str = new String(getData());

		// Empty tokens are dropped and spaces are kept, so "a,,b\0 c" gives "a", "b" and " c".
		// Empty data gives an empty vector.
		StringTokenizer st = new StringTokenizer(str, DELIMITER);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			items.addElement(token);
		}

		return items;
	}
}
