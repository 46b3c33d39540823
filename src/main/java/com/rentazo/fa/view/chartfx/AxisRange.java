/*
 * Holds the upper bound, lower bound and tick spacing for an axis, fixed at construction; the
 * constructor takes upper before lower.
 */
package com.rentazo.fa.view.chartfx;

public class AxisRange {
	private double upper;
	private double lower;
	private double tick;

	public AxisRange(double upper, double lower, double tick) {
		this.upper = upper;
		this.lower = lower;
		this.tick = tick;
	}

	public double getUpper() {
		return upper;
	}

	public double getLower() {
		return lower;
	}

	public double getTick() {
		return tick;
	}
}
