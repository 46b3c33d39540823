/*
 * Holds one price boundary with its increment; rules order by boundary alone, so sorting a list of
 * them puts boundaries in ascending order.
 */
package com.rentazo.util;

public class IncrementRule implements Comparable<IncrementRule> {
	private double boundry;
	private double increment;
	public IncrementRule(double boundry, double increment) {
		setBoundry(boundry);
		setIncrement(increment);
	}
	
	public void dumpRule(StringBuffer stringBuffer) {
		stringBuffer.append("\t\tboundry:" + boundry + "\tincrement:" + increment + "\n");
	}
	
	public double getBoundry() {
		return boundry;
	}
	public void setBoundry(double boundry) {
		this.boundry = boundry;
	}
	public double getIncrement() {
		return increment;
	}
	public void setIncrement(double increment) {
		this.increment = increment;
	}
	
	/**
	 * Rules with equal boundaries compare as 0 even when their increments differ.
	 */
	public int compareTo(IncrementRule o) {
		if (this.boundry < o.boundry)
			return -1;
		else if (this.boundry > o.boundry)
			return 1;
		else
			return 0;
	}
}
