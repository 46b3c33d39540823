/*
 * Turns the stored number of an option's exercise style into the text shown for it. The number is
 * read through the enumeration base class, and every constructor only passes its arguments up.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.OptionExerciseTypeAD;

import java.nio.ByteBuffer;

/**
 * The exercise style of an option order (field 1397): 0 European, 1 American.
 */
public class OEFieldOptionExerciseType extends OEFieldEnumeration {

	private static final long serialVersionUID = -378421307626424216L;

	public static final int EUROPEAN = 0;
	public static final int AMERICAN = 1;

	public OEFieldOptionExerciseType(OEField field) {
		super(field);
	}

	public OEFieldOptionExerciseType(int fieldID, int number) {
		super(fieldID, number);
	}

	public OEFieldOptionExerciseType(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldOptionExerciseType(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	@Override
	public String getDisplayString() {
		// A value other than 0 or 1, such as 2, falls to the default and shows as unknown rather
		// than failing.
		switch (getInteger()) {
		case EUROPEAN:
			return OptionExerciseTypeAD.EUROPEAN;
		case AMERICAN:
			return OptionExerciseTypeAD.AMERICAN;
		default:
			return OptionExerciseTypeAD.UNKNOWN;
		}
	}
}
