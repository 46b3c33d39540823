/*
 * Tracks the smallest and largest values passed to set, starting from zero. min and max follow
 * them only while isTableValues is true.
 */
package com.rentazo.fa.view.oe.renderers;

class BarGraphRangeAggregator
{
	boolean isTableValues = true;
	double tableMin = 0;
	double tableMax = 0;

	double min = 0;
	double max = 0;

	public void set(double x)
	{
		if (x < tableMin)
		{
			tableMin = x;
			if (isTableValues)
			{
				min = x;
			}
		}
		if (x > tableMax)
		{
			tableMax = x;
			if (isTableValues)
			{
				max = x;
			}
		}
	}
}
