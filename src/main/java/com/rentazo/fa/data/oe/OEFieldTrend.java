package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/**
 * The trend of a value in a row: the net of the changes added so far, and the direction of the
 * latest changes, shown as a string of up ('+') and down ('-') ticks, newest last.
 */
public class OEFieldTrend extends OEFieldDouble {

	private static final long serialVersionUID = -6287262845218651062L;

	public static final char TREND_UP_CHAR = '+';
	public static final char TREND_DOWN_CHAR = '-';

	public static final int TREND_NONE = 0;
	public static final int TREND_UP = 1;
	public static final int TREND_DOWN = 2;

	/** number of ticks kept for display */
	private static final int MAX_TICKS = 5;

	/** the latest ticks, newest last */
	private String ticks = "";

	public OEFieldTrend(OEField field) {
		super(field);
	}

	public OEFieldTrend(int fieldID, double number) {
		super(fieldID, number);
	}

	public OEFieldTrend(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldTrend(int fieldID, ByteBuffer buffer, int dataLen) {
		super(fieldID, buffer, dataLen);
	}

	/**
	 * Adds a change: a positive one ticks up, a negative one down, zero leaves the ticks alone.
	 *
	 * @param amount the change
	 */
	public synchronized void addToTrend(double amount) {
		setDouble(getDouble() + amount);
		if (amount != 0) {
			ticks = ticks + (amount > 0 ? TREND_UP_CHAR : TREND_DOWN_CHAR);
			if (ticks.length() > MAX_TICKS) {
				ticks = ticks.substring(ticks.length() - MAX_TICKS);
			}
		}
	}

	/**
	 * @return {@link #TREND_UP} or {@link #TREND_DOWN} after the latest change, {@link #TREND_NONE}
	 *         before any
	 */
	public synchronized int getTrend() {
		if (ticks.isEmpty()) {
			return TREND_NONE;
		}
		return ticks.charAt(ticks.length() - 1) == TREND_UP_CHAR ? TREND_UP : TREND_DOWN;
	}

	@Override
	public synchronized String getDisplayString() {
		return ticks;
	}
}
