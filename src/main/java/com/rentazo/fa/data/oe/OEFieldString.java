package com.rentazo.fa.data.oe;

import com.rentazo.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * OEFieldString A string field within the Open Equities structures.
 *
 * The data holds the UTF-8 bytes of the string followed by a terminating zero byte
 * ({@link OEField#nullString}); reading stops at the first zero byte.
 */
public class OEFieldString extends OEField {

	private static final long serialVersionUID = 3342193873154718424L;

	/**
	 * Default ctor that is <b>not</b> part of the public API.
	 */
	protected OEFieldString() {
		super();
	}

	/**
	 * Allow copy up ctor.
	 *
	 * @param field
	 */
	public OEFieldString(OEField field) {
		super(field);
	}

	/**
	 * A field with no data.
	 *
	 * @param id field id
	 */
	public OEFieldString(int id) {
		super(id);
	}

	/**
	 * @param id field id
	 * @param str value, null leaves the field without data
	 */
	public OEFieldString(int id, String str) {
		super(id);
		if (str != null) {
			setString(str);
		}
	}

	/**
	 * @param id field id
	 * @param str zero terminated bytes of the value
	 */
	public OEFieldString(int id, byte[] str) {
		super(id, str);
	}

	/**
	 * @param fieldID field id
	 * @param data buffer holding the value
	 * @param dataLen number of bytes of the value
	 */
	public OEFieldString(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	/**
	 * @return the value, "" when there is no data
	 */
	public String getString() {
		return Util.createStringFromBytes(getData(), 0, StandardCharsets.UTF_8.name());
	}

	/**
	 * @param str the new value, stored zero terminated
	 */
	public void setString(String str) {
		byte[] bytes = (str == null ? "" : str).getBytes(StandardCharsets.UTF_8);
		byte[] newData = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, newData, 0, bytes.length);
		data = newData;
		hashCode = 0;
	}

	/**
	 * Moves this field to another id.
	 *
	 * @param id the new field id
	 * @return this field
	 */
	public OEFieldString setFieldID(int id) {
		fieldId = OEFieldIDs.valueOf(id);
		hashCode = 0;
		return this;
	}

	@Override
	public String getDisplayString() {
		return getString();
	}

	/**
	 * @return the string compared by the comparison methods
	 */
	protected String getStringForSorting() {
		return getString();
	}

	private int compareString(Comparable<?> inSortable) {
		String other = ((OEFieldString) inSortable).getStringForSorting();
		return getStringForSorting().compareTo(other);
	}

	@Override
	public boolean isLessThan(Comparable inSortable) {
		return (inSortable instanceof OEFieldString) && compareString(inSortable) < 0;
	}

	@Override
	public boolean isGreaterThan(Comparable inSortable) {
		return (inSortable instanceof OEFieldString) && compareString(inSortable) > 0;
	}

	@Override
	public boolean isLessThanOrEqualTo(Comparable inSortable) {
		return (inSortable instanceof OEFieldString) && compareString(inSortable) <= 0;
	}

	@Override
	public boolean isGreaterThanOrEqualTo(Comparable inSortable) {
		return (inSortable instanceof OEFieldString) && compareString(inSortable) >= 0;
	}

	@Override
	public boolean isEqualTo(Comparable inSortable) {
		return (inSortable instanceof OEFieldString) && compareString(inSortable) == 0;
	}
}
