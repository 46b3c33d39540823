package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * The net average price of a position (field 24838): the price as 8 bytes, then a byte that is
 * non-zero when the average is taken over both sides of the position.
 */
public class OEFieldNetAveragePrice extends OEFieldPrice {

	private static final long serialVersionUID = -1093316000417612853L;

	public OEFieldNetAveragePrice(OEField field) {
		super(field);
	}

	public OEFieldNetAveragePrice(int fieldID, byte[] data) {
		super(fieldID, data);
		this.data = data;
	}

	public OEFieldNetAveragePrice(int fieldID, ByteBuffer buffer, int dataLen) {
		this(fieldID, readBytes(buffer, dataLen));
	}

	private static byte[] readBytes(ByteBuffer buffer, int dataLen) {
		final byte[] bytes = new byte[dataLen];
		buffer.get(bytes);
		return bytes;
	}

	/** @return true when the average covers buys and sells together */
	public boolean isMultiPart() {
		return data != null && data.length > 8 && data[8] != 0;
	}

	@Override
	public byte[] getData() {
		final byte[] priceBytes = super.getData();
		if (data == null || data.length <= 8) {
			return priceBytes;
		}
		final byte[] bytes = data.clone();
		System.arraycopy(priceBytes, 0, bytes, 0, 8);
		return bytes;
	}
}
