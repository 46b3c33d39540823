/*
 * Displays a double field with up to 16 fraction digits. getDisplayFormat returns this class's own
 * static format, which the inherited getDisplayString locks and formats with, while decoding,
 * encoding and comparisons stay as in OEFieldDouble.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.StrictRoundDecimalFormat;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

/**
 * Field that has 16 decimals of precision.
 */

public class OEFieldDoubleFullPrecision extends OEFieldDouble {
	private static DecimalFormat fullPrecisionFormat = new StrictRoundDecimalFormat();

	static {		
		fullPrecisionFormat.applyPattern(GROUP_NEGATIVE_AS_MINUS);
		// Set after applyPattern, which resets the fraction digit limits, so the pattern's 9-digit
		// maximum is raised to 16 here.
		fullPrecisionFormat.setMaximumFractionDigits(16);
		fullPrecisionFormat.setMinimumFractionDigits(2);
	} 

	public OEFieldDoubleFullPrecision() {
	}

	public OEFieldDoubleFullPrecision(OEField field) {
		super(field);
	}

	public OEFieldDoubleFullPrecision(int fieldID, double number) {
		super(fieldID, number);
	}

	public OEFieldDoubleFullPrecision(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldDoubleFullPrecision(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}
	
	/** @param pattern DecimalFormat pattern. */
	public static void applyPattern(String pattern) {
		// Static, so it hides OEFieldDouble.applyPattern; neither method touches the other's
		// formats.
		synchronized (fullPrecisionFormat) {
			fullPrecisionFormat.applyPattern(pattern);
		}
	}

	@Override
	protected DecimalFormat getDisplayFormat() {      
		return fullPrecisionFormat;
	}
}
