package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A list of strings in one field. The first data byte holds the number of items, the rest is the
 * items, each followed by {@link #DELIMITER}, and a terminating zero byte.
 */
public class OEFieldStringList extends OEFieldString {

	private static final long serialVersionUID = 8474021385593322741L;

	/** follows every item of the list */
	public static final String DELIMITER = "~";

	protected OEFieldStringList() {
		super();
	}

	public OEFieldStringList(OEField field) {
		super(field);
	}

	public OEFieldStringList(int id, byte[] str) {
		super(id, str);
	}

	/**
	 * @param id field id
	 * @param str the items, each followed by {@link #DELIMITER}
	 * @param count number of items in str
	 */
	public OEFieldStringList(int id, String str, int count) {
		super(id);
		byte[] bytes = str.concat(nullString).getBytes(StandardCharsets.UTF_8);
		data = new byte[bytes.length + 1];
		data[0] = (byte) count;
		System.arraycopy(bytes, 0, data, 1, bytes.length);
	}

	public OEFieldStringList(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * @return the number of items, kept in the first data byte
	 */
	public int getCount() {
		return ((data != null) && (data.length > 0)) ? (data[0] & 0xFF) : 0;
	}

	/**
	 * @return the items with their delimiters, without the count byte
	 */
	@Override
	public String getString() {
		if ((data == null) || (data.length < 2)) {
			return "";
		}
		return com.rentazo.util.Util.createStringFromBytes(data, 1, StandardCharsets.UTF_8.name());
	}

	/**
	 * Stores the items, keeping the current count.
	 *
	 * @param str the items, each followed by {@link #DELIMITER}
	 */
	@Override
	public void setString(String str) {
		int count = getCount();
		byte[] bytes = str.concat(nullString).getBytes(StandardCharsets.UTF_8);
		data = new byte[bytes.length + 1];
		data[0] = (byte) count;
		System.arraycopy(bytes, 0, data, 1, bytes.length);
		hashCode = 0;
	}

	/**
	 * @return each item as a string field, numbered from 1 in list order
	 */
	public Enumeration<OEFieldString> parseField() {
		Vector<OEFieldString> items = new Vector<>();
		StringTokenizer st = new StringTokenizer(getString(), DELIMITER);
		int index = 1;
		while (st.hasMoreTokens()) {
			items.addElement(new OEFieldString(index++, st.nextToken()));
		}
		return items.elements();
	}

	@Override
	public String getDisplayString() {
		StringJoiner joiner = new StringJoiner(", ");
		Enumeration<OEFieldString> items = parseField();
		while (items.hasMoreElements()) {
			joiner.add(items.nextElement().getString());
		}
		return joiner.toString();
	}
}
