package com.rentazo.fa.data.oe;

import com.rentazo.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The type of a destination (fields 216 and 349): the type as 4 bytes, then the zero terminated
 * destination name.
 */
public class OEFieldDestinationTypeInfo extends OEField {

	private static final long serialVersionUID = -4452081446036436021L;

	public OEFieldDestinationTypeInfo(OEField field) {
		super(field);
	}

	public OEFieldDestinationTypeInfo(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldDestinationTypeInfo(int fieldID, ByteBuffer buffer, int dataLen) {
		super(fieldID, buffer, dataLen);
	}

	/**
	 * @param fieldID field id
	 * @param destination destination name
	 * @param type its type
	 */
	public OEFieldDestinationTypeInfo(int fieldID, String destination, int type) {
		super(fieldID, encode(destination, type));
	}

	private static byte[] encode(String destination, int type) {
		final byte[] name = destination.getBytes(StandardCharsets.UTF_8);
		final byte[] bytes = new byte[4 + name.length + 1];
		System.arraycopy(int4byte(type), 0, bytes, 0, 4);
		System.arraycopy(name, 0, bytes, 4, name.length);
		return bytes;
	}

	/** @return the destination's type */
	public int getType() {
		if (data == null || data.length < 4) {
			return 0;
		}
		return byteToInt(new byte[] { data[0], data[1], data[2], data[3] });
	}

	/** @return the destination's name */
	public String getDestination() {
		if (data == null || data.length <= 4) {
			return "";
		}
		return Util.createStringFromBytes(data, 4, StandardCharsets.UTF_8.name());
	}

	@Override
	public String getDisplayString() {
		return getDestination();
	}
}
