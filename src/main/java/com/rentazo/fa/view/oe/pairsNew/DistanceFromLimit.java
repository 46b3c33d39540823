/*
 * Private string constants for distance labels measured from limit, unwind and setup levels, plus
 * passive and aggressive suffixes; the class declares nothing else.
 */
package com.rentazo.fa.view.oe.pairsNew;

public class DistanceFromLimit
{
	private static final String DISTANCE_FROM_LIMIT = "Distance from Limit";
	private static final String DISTANCE_FROM_UNWIND = "Distance from Unwind";
	private static final String DISTANCE_FROM_SETUP = "Distance from Setup";
	private static final String PASSIVE = " (passive) ";
	private static final String AGGRESSIVE = " (aggressive) ";
	private static final String SETUP_STR = "Setup";
	private static final String UNWIND_STR = "Unwind";
	private static final String LIMIT_STR = "Limit";
}
