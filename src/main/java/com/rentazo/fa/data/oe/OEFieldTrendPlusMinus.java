/*
 * Shows a trend by its net amount instead of its up and down ticks, while keeping all the tick
 * tracking of the parent trend.
 */
package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * A trend shown as its signed net amount, e.g. "+1.50" or "-0.25".
 */
public class OEFieldTrendPlusMinus extends OEFieldTrend {

	private static final long serialVersionUID = 4557093962001541853L;

	public OEFieldTrendPlusMinus(OEField field) {
		super(field);
	}

	public OEFieldTrendPlusMinus(int fieldID, double number) {
		super(fieldID, number);
	}

	public OEFieldTrendPlusMinus(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldTrendPlusMinus(int fieldID, ByteBuffer buffer, int dataLen) {
		super(fieldID, buffer, dataLen);
	}

	@Override
	public String getDisplayString() {
		final double value = getDouble();
		final String text = formatDouble(value);
		// Only a positive amount gets a '+' added in front; zero and negative amounts show as
		// formatDouble gives them.
		return value > 0 ? TREND_UP_CHAR + text : text;
	}
}
