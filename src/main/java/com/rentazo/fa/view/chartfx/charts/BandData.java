package com.rentazo.fa.view.chartfx.charts;

/**
 * Where the extra value field returns between 2 values
 */
public class BandData {
	
	/**
	 * Upper and lower values of one band point, fixed once constructed.
	 */
	private double upperBand;
	private double lowerBand;
	
	public BandData(double upperBand, double lowerband) {
		super();
		this.upperBand = upperBand;
		this.lowerBand = lowerband;
	}
	
	public double getUpperBand() { return this.upperBand; }
	
	public double getLowerBand() { return this.lowerBand; }
	
}
